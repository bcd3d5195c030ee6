/*
 * Non-blocking exclusive lock on a named file through a FileChannel lock. The open
 * RandomAccessFile and the FileLock stay in fields between lock and unlock. After a successful
 * lock, the file is deleted when the JVM exits.
 */
package com.galdedex.receiver.backend;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.apache.log4j.Logger;

public class ReceiverLock
{
     Logger log = Logger.getLogger(ReceiverLock.class);
     
     protected String filename = null;
     protected RandomAccessFile file = null;
     protected FileLock lock = null;
     
    /** Creates a new instance of ReceiverLock with the specified name */
    public ReceiverLock(String _filename) 
    {
        filename = _filename;
    }

    /** Locks the ReceiverLock
     * @return <code>true</code> if successful; <code>false</code> otherwise.
     */
    public boolean lock() 
    {
        boolean retval = false;;
        try 
        {
            // Closing an earlier handle first also releases any lock taken through it, so each
            // call starts from a fresh file and channel.
            if (file != null) 
            {
                file.close();
            }
            File lfile = new File(filename);
            // Mode "rw" creates the file if it does not exist.
            file = new RandomAccessFile(lfile,"rw");
            FileChannel lockfile = file.getChannel();
            
            // Locks the file
            lock = lockfile.tryLock();
            // tryLock returns null without waiting when another program holds the lock. A second
            // lock inside this JVM throws instead, lands in the generic catch and gives false.
            if (lock != null)
            {
                if (lock.isValid())
                {
                    lfile.deleteOnExit();
                    retval = true;
                }
            }
            else
            {
                file.close();
                file = null;
            }
        }
        catch (IOException ex) 
        {
            log.error("IO error: " + ex.getMessage());
        }
        catch (Exception ex) 
        {
            log.error("Error: " + ex.getMessage());
        }
        return retval;
    }

    /** Unlocks the ReceiverLock
     * @return <code>true</code> if successful; <code>false</code> otherwise.
     */
    public boolean unlock() 
    {
        boolean retval = false;
        // Only a held, still-valid lock counts. A second unlock after a successful one finds the
        // released lock invalid and returns false.
        if (lock != null)
        {
            if (lock.isValid())
            {
                try 
                {
                    lock.release();
                    // retval is set before the file is closed, so an error from close is logged
                    // but the method still returns true.
                    retval = true;
                    if (file != null) 
                    {
                        file.close();
                    }
                }
                catch (IOException ex) 
                {
                    log.error("IO error: " + ex.getMessage());
                }
                catch (Exception ex) 
                {
                    log.error("Error: " + ex.getMessage());
                }
            }
        }
        return retval;
    }
}
