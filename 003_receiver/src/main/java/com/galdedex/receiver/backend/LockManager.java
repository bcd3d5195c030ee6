/*
 * Single shared entry point for locking and unlocking the export queue. One ExportQLock is created
 * on first use by either method and kept in a static field. Every failure is logged and returned
 * as false rather than thrown.
 */
package com.galdedex.receiver.backend;

import org.apache.log4j.Logger;

public class LockManager 
{
    private static final Logger log = Logger.getLogger(LockManager.class.getName());
    
    private static LockManager instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LockManager getInstance() 
    {
        if (instance == null)
        {
            instance = new LockManager();
        }
        
        return instance;
    }

    /**
     * Tries to lock the ExportQueue.
     */
    public boolean lockExportQueue() 
    {
        boolean result = true;
        try 
        {
            if (LockManager.exportQLock == null) 
            {
                LockManager.exportQLock = new ExportQLock();
            }
            result = LockManager.exportQLock.lock();
        }
        catch (Exception e) 
        {
            log.error("Exception while locking the Export Queue", e);
            result = false;
        }
        return result;
    }

    /**
     * Unlocks the ExportQueue.
     */
    public boolean unlockExportQueue() 
    {
        boolean result = true;
        try 
        {
            // Unlocking through a freshly created ExportQLock returns false, since that object has
            // not taken the file lock yet.
            if (LockManager.exportQLock == null) 
            {
                LockManager.exportQLock = new ExportQLock();
            }
            // Any exception while unlocking is logged and reported as false.
            result = LockManager.exportQLock.unlock();
        }
        catch (Exception e) 
        {
            log.error("Exception while unlocking the Export Queue", e);
            result = false;
        }
        return result;
    }
    
    private static ExportQLock exportQLock = null;
}
