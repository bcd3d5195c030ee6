package com.galdedex.receiver.backend;

/**
 * A container that holds two values
 * @param m_time the time of the timer at which TimeCountPair to be used
 * @param m_msgCount the message count at which TimerCountPair to be used
 */
public final class TimeCountPair
{
    /**
     * Time in milliseconds (long value)
     */
    private long m_time = 0;
    
    /**
     * Message count (int value)
     */
    private int m_msgCount = 0;
    
    /**
     * Creates a new instance of TimeCountPair
     */
    public TimeCountPair()
    {
    }

    /**
     * Creates a new instance of TimeCountPair with given time (in milliseconds)
     * parameters.
     * @param time the time in milliseconds
     */
    public TimeCountPair(long time)
    {
        // Only a time is given, so the count is zero, the same as with the default constructor.
        m_time = time;
        m_msgCount = 0;
    }
    
    /**
     * Creates a new instance of TimeCountPair with given time (in milliseconds)
     * parameters.
     * @param time the time in milliseconds
     * @param msgCount value of this pair's message count value
     */
    public TimeCountPair(long time,
        int msgCount)
    {
        // No range check: negative times or counts are stored as given.
        m_time = time;
        m_msgCount = msgCount;
    }
    
    /**
     * Gets the time in milliseconds
     * @return time in milliseconds
     */
    public long getTime()
    {
        return m_time;
    }
    
    /**
     * Gets the message count
     * @return message count value
     */
    public int getMessageCount()
    {
        return m_msgCount;
    }
    
    /**
     * Sets this Time value
     * @param time time to set
     */
    public void setTime(long time)
    {
        // The setters change the pair in place. The class is final but still mutable, so a pair
        // shared between holders changes for all of them.
        m_time = time;
    }
    
    /**
     * Sets this message count
     * @param msgCount message count to set
     */
    public void setMessageCount(int msgCount)
    {
        m_msgCount = msgCount;
    }
}
