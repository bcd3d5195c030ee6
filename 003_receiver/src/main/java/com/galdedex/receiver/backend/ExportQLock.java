/*
 * Exclusive lock on one fixed file path, built on ReceiverLock: the constructor gives the path to
 * the parent and creates the file if it is absent, and lock and unlock pass straight through.
 */
package com.galdedex.receiver.backend;

import java.io.File;
import java.io.IOException;

public class ExportQLock extends ReceiverLock
{
     private static final String fileName = "/opt/cms-dr/lock/.exportqlock";
     public ExportQLock() throws IOException 
     {
         super(ExportQLock.fileName);
         this.init();
     }
     
     private void init() throws IOException 
     {
         File lockFile = new File(ExportQLock.fileName);
         if (!lockFile.exists()) 
         {
             lockFile.createNewFile();
         }
     }
     
     public boolean lock() 
     {
         return super.lock();
     }
     
     public boolean unlock() 
     {
         return super.unlock();
     }
}
