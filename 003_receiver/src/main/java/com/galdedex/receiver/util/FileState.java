/*
 * Records a file's size, last-modified time and directory flag as a serializable snapshot, so it
 * can be compared with a live File or another snapshot. It can also be written to a compact text
 * form and read back with parse.
 */
package com.galdedex.receiver.util;

import java.io.File;
import java.io.Serializable;

public class FileState implements Serializable {  
	private static final long serialVersionUID = 1L;
    private static final String DATE_FMT = "%tY/%<tm/%<td %<tH:%<tM:%<tS.%<tL";	
    private long size;
	private long time;
    private boolean dir;

    /**
     * If node is null or does not exist, set is never called and the fields stay at 0, 0 and
     * false.
     */
    public FileState(File node) {
       if (node != null && node.exists())
    	   set(node.length(), node.lastModified(), node.isDirectory());   	   
    }
    
    public FileState(FileState fs) {
       set(fs.getSize(), fs.getTime(), fs.getDir());   	   
    }
    
    public FileState(long size, long time, boolean isDirectory) {
 	   set(size, time, isDirectory);
    }    
    
    public void set(long size, long time, boolean isDirectory) {
 	   this.size = size;
 	   this.time = time;
 	   this.dir = isDirectory;
    }    
    
    /**
     * A missing file never matches, even a snapshot made from a missing file whose fields are all
     * zero.
     */
    public boolean equals(File node) {
    	if (node == null || !node.exists())
    		return false;
    	return (time == node.lastModified() && size == node.length() && dir == node.isDirectory());
    }	
    
	@Override
	public boolean equals(Object o) {
		// A non-FileState argument returns false; null goes to equals(FileState) and
		// returns false.
		if (o != null && !(o instanceof FileState))
			return false;
		return this.equals((FileState) o);
	}   
	
	@Override
	public int hashCode() {
		// Hashes the same three fields that the equals methods compare, so equal snapshots give
		// equal hash codes.
		int h = (int) (time ^ (time >>> 32));
		h = 31 * h + (int) (size ^ (size >>> 32));
		return 31 * h + (dir ? 1 : 0);
	}
	
    public boolean equals(FileState fs) {
    	if (fs == null)
    		return false;
    	return (time == fs.getTime() && size == fs.getSize() && dir == fs.getDir());
    }
    
    public long getTime() { return time; }
    public long getSize() { return size; }
    public boolean getDir() { return dir; }

     
    @Override
    public String toString() { 
        // Shows the time as year/month/day hours:minutes:seconds.millis, the size right-aligned in
        // 12 columns, and the kind padded or cut to 10 characters.
        return String.format(DATE_FMT + " %12d %-10.10s", 
                             time, size, dir ? "directory" : "file"); 
   } 
    
    /**
     * For example, time 255, size 10 and a plain file give "ff:10:f", because the time is written
     * in base 16 and the size in base 10.
     */
    public String text() { 
        return Long.toString(time,16) + ":" + size + ":" + (dir ? "d" : "f"); 
    }      
    
    public static FileState parse(String text) {
    	// The split limit of 3 keeps any further colons inside s[2], and then s[2] no longer
    	// equals "d". Any kind other than exactly "d" is read as a file.
    	String[] s = text.split(":" ,3);
        long time = Long.valueOf(s[0], 16);
        long size = Long.valueOf(s[1]);
        boolean dir = s[2].equals("d");
        return new FileState(size, time, dir);
    }
}
