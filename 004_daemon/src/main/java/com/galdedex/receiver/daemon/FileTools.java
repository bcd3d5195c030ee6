package com.galdedex.receiver.daemon;

import com.galdedex.receiver.util.FileState;
import com.galdedex.receiver.util.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Common file utilities.
 */
public class FileTools {
	private static final int BUFFERSIZE = 512000;
	private static final Logger log = Logger.getLogger(FileTools.class);

	private static final String REMOVE_COMMAND = "/opt/cms-dr/bin/deleteFile.sh";
	
	/**
	 * False when either argument is null or src does not exist; otherwise the result of
	 * File.renameTo.
	 */
	public static boolean rename(File src, File dst) {
		boolean result = false;
		if (src != null && dst != null) {
			if (src.exists()) {
				result = src.renameTo(dst);
			}
		}
		log.debug("FileTools.rename(" + src + ", " + dst + ")=" + result);
		return result;
	}
	
	/**
	 * Generates a hash from file metadata
	 */
	public static int hash(File node) {
		// -1 marks a null, missing or unreadable node.
		if ((node == null) || !node.exists() || !node.canRead()) {
			return -1;
		}
		StringBuffer sb = new StringBuffer();
		// One line per file with length and lastModified as 16-wide hex plus the canonical path,
		// so a change in size, time or any path changes the hash.
		for (File f : find(node)) {
			sb.append(String.format("%16x %16x %s%n", f.length(), f.lastModified(), canonize(f).getPath()));
		}
		return sb.toString().hashCode();
	}
	
	/**
	 * Returns an array of all files below the given node. If node is a file, an array containing only node is
	 * returned. If node does not exist or is null, null will be returned.
	 */
	public static ArrayList<File> find(File node) {
		// Pre-order: node itself first, then each child's subtree in listFiles order. Entries that
		// vanish while walking are skipped.
		ArrayList<File> result = null;
		if ((node != null) && node.exists()) {
			result = new ArrayList<File>();
			result.add(node);
			File[] children = node.listFiles();
			if (node.isDirectory() && (children != null)) {
				for (File f : children) {
					ArrayList<File> sub = find(f);
					if (sub != null) {
						result.addAll(sub);
					}
				}
			}
		}
		return result;
	}

	/**
	 * True if the contents of infile were copied to outfile.
	 */
	public static boolean cat(File infile, File outfile) {
		boolean result = true;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(infile);
			result = cat(fis, new FileOutputStream(outfile), infile.length());
		} catch (FileNotFoundException e) {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
					System.err.println("cat(): Exception" + ioe);
				}
			}
			result = false;
		}
		return result;
	}

	/**
	 * True if all bytes from fis were copied to fos.
	 */
	public static boolean cat(FileInputStream fis, FileOutputStream fos, long size) {
		byte[] buffer = new byte[BUFFERSIZE];
		boolean result = true;
		long a;
		long b;
		long bytesRead = 0;
		try {
			// Copies until size bytes are written, reading at most BUFFERSIZE per pass. Example: a
			// 600000-byte file is read as 512000 and then 88000 bytes.
			while (((a = fis.available()) > -1) && (bytesRead < size)) {
				b = fis.read(buffer, 0, (a > BUFFERSIZE ? BUFFERSIZE : (int) a));
				if (b <= 0) {
					result = false;
					break;
				}
				// Writes only the count actually returned by read, which can be less than
				// requested.
				fos.write(buffer, 0, (int) b);
				bytesRead += b;
			}
		} catch (Exception e) {
			System.err.println("Exception: " + e.getMessage());
			System.err.println(StringTools.stackTrace(e));
			result = false;
		} finally {
			// Both streams are closed here whether or not the copy succeeded, so callers must not
			// reuse them.
			try {
				fos.flush();
				fos.close();
				fis.close();
			} catch (IOException e) {
				System.err.println("cat(): Exception" + e);
			}
		}
		return result;
	}

	/**
	 * Returns true if dest is src, or a file or directory contained in src. Otherwise, returns false.
	 */
	public static boolean contains(File src, File dest) {
		boolean result = false;
		File node = dest;
		// Walks dest's parent chain. File.equals compares pathnames, so src and dest must be in
		// the same form, both absolute or both relative.
		while (node != null) {
			if (node.equals(src)) {
				result = true;
				break;
			}
			node = node.getParentFile();
		}
		return result;
	}

	/**
	 * Pre-check for copy. The contains test stops a directory being copied into itself, which
	 * would recurse without end.
	 */
	private static boolean canCopy(File src, File dest) {
		if (dest == null || src == null) {
			return false;
		}
		if (!src.exists()) {
			return false;
		}
		if (contains(src, dest)) {
			return false;
		}
		// A missing dest is allowed when its parent is missing, because copy creates it, or when
		// the parent is writable.
		if (!dest.exists()) {
			if (!dest.getAbsoluteFile().getParentFile().exists()) {
				return true;
			}
			if (dest.getAbsoluteFile().getParentFile().canWrite()) {
				return true;
			}
			return false;
		}
		if (!src.canRead()) {
			return false;
		}
		if (!dest.canWrite()) {
			return false;
		}
		if (dest.isFile()) {
			if (src.isFile()) {
				return true;
			}
			return false;
		}
		// An existing directory as dest means src lands inside it under its own name.
		if (src.isFile()) {
			return canCopy(src, new File(dest, src.getName()));
		}
		for (File f : src.listFiles()) {
			if (!canCopy(f, new File(dest, src.getName()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies src to dest
	 */
	public static boolean copy(File src, File dest) {
		// Missing dest becomes the copy of src. An existing file is overwritten only by a file. An
		// existing directory receives src as dest/src.getName().
		if (!canCopy(src, dest)) {
			return false;
		}
		try {
			if (!dest.exists()) {
				dest.getAbsoluteFile().getParentFile().mkdirs();
				if (src.isFile()) {
					if (dest.createNewFile()) {
						return cat(src, dest);
					}
					return false;
				}
				if (dest.mkdir()) {
					// dest was just created, so each child is copied to its own new path beside
					// its siblings.
					for (File f : src.listFiles()) {
						File nf = new File(dest, f.getName());
						if (!copy(f, nf)) {
							return false;
						}
					}
					return true;
				}
				return false;
			}
			if (dest.isFile()) {
				if (src.isFile()) {
					return cat(src, dest);
				}
				return false;
			}
			if (dest.isDirectory()) {
				if (src.isFile()) {
					File f = new File(dest, src.getName());
					if (!f.isFile()) {
						if (f.createNewFile()) {
							return cat(src, f);
						}
						return false;
					}
					return cat(src, f);
				} else {
					File nf = new File(dest, src.getName());
					if (nf.isFile()) {
						return false;
					}
					if (!nf.exists() && !nf.mkdir()) {
						return false;
					}
					for (File f : src.listFiles()) {
						// nf exists as a directory here, so each child is placed inside it.
						if (!copy(f, nf)) {
							return false;
						}
					}
					return true;
				}
			}
		} catch (IOException ioe) {
			return false;
		}
		return false;
	}

	/**
	 * Removes a file or directory using the external delete script.
	 * 
	 * @param f
	 *            can be a file or a directory.
	 * @return True if the delete script succeeded, otherwise false.
	 */
	public static boolean remove(File f) {
		// f must not be null. The result is true only when the script exits with status 0.
		log.info("remove(" + f.getPath() + ")");
		boolean result = false;
		try {
			String[] args = new String[] { REMOVE_COMMAND, f.getPath() };
			result = (CommonExport.sysexec(args) == 0);
		} catch (Exception e) {
			log.error(String.format("remove(%s): %s - cause: %s", f.getPath(), e.getMessage(), e.getCause()));
			result = false;
		}
		log.info("remove(" + f.getPath() + ")=" + result);
		// Debug trace records which caller asked for the removal.
		log.debug(StringTools.stackTrace(new Exception("TraceException")));
		return result;
	}

	/**
	 * Returns the size of a file or directory
	 */
	public static long size(File node) {
		// node must exist: find returns null for a missing node.
		long size = 0;
		for (File f : find(node)) {
			size += f.length();
		}
		return size;
	}

	/**
	 * Returns the files below node with node's parent removed from the path.
	 */
	public static ArrayList<String> paths(File node) {
		ArrayList<String> result = null;
		if (node == null) {
			return null;
		}
		ArrayList<File> files = find(node);
		if (files != null) {
			result = new ArrayList<String>();
			// The first entry is node, so base is its parent and each path keeps a leading
			// separator. Example: node /data/pkg gives "/pkg/a.ts" for /data/pkg/a.ts. node must
			// have a parent.
			String base = files.get(0).getParentFile().getPath();
			for (File f : files) {
				result.add(f.getPath().substring(base.length()));
			}
		}
		return result;
	}

	/**
	 * Returns the datetime of the most-recently modified file/directory
	 */
	public static long datetime(File node) {
		long time = 0;
		for (File f : find(node)) {
			if (f.lastModified() > time) {
				time = f.lastModified();
			}
		}
		return time;
	}

	/**
	 * Returns the canonical form of all files below node. If node is a file, it will be the only
	 * file in the returned ArrayList.
	 */
	public static ArrayList<File> findfiles(File node) {
		// Never null. Holds files only, no directories, and unreadable directories are skipped
		// without notice.
		ArrayList<File> result = new ArrayList<File>();
		if (node == null) {
			return result;
		}
		if (node.isFile()) {
			result.add(canonize(node));
		}
		if (node.isDirectory() && node.canRead()) {
			for (File f : node.listFiles()) {
				result.addAll(findfiles(f));
			}
		}
		return result;
	}

	/**
	 * Returns the canonical form of the files and subdirectories directly below node. If node is not a readable
	 * directory, it will be the only file in the returned ArrayList. Returns null if node is null or does not exist.
	 */
	public static ArrayList<File> list(File node) {
		ArrayList<File> result = null;
		if ((node != null) && (node.exists())) {
			result = new ArrayList<File>();
			if (node.isDirectory() && node.canRead()) {
				for (File f : node.listFiles()) {
					result.add(canonize(f));
				}
			} else {
				result.add(canonize(node));
			}
		}
		return result;
	}

	public static File canonize(File f) {
		// Falls back to the given File when canonical resolution fails.
		File result = null;
		try {
			result = f.getCanonicalFile();
		} catch (IOException e) {
			result = f;
		}
		return result;
	}

	/**
	 * Returns a Hashtable of File=FileState objects for the given ArrayList of files.
	 */
	public static Hashtable<File, FileState> filestate(ArrayList<File> files) {
		// Null only for a null list. Files that no longer exist are left out.
		Hashtable<File, FileState> result = null;
		if (files != null) {
			result = new Hashtable<File, FileState>();
			for (File f : files) {
				if (f.exists()) {
					result.put(f, new FileState(f));
				}
			}
		}
		return result;
	}

	/**
	 * Reads file into a string. If null or does not exist, an empty string is returned.
	 */
	public static String read(File f) throws IOException {
		String result = "";
		if ((f == null) || !f.exists()) {
			return result;
		}
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		FileInputStream fis = new FileInputStream(f);
		byte[] b = new byte[4096];
		// Bytes are decoded with the platform default charset.
		while (fis.available() >= b.length) {
			fis.read(b);
			sb.write(b);
		}
		int l = fis.available();
		fis.read(b, 0, l);
		fis.close();
		sb.write(b, 0, l);
		return new String(sb.toByteArray());
	}

	/**
	 * Writes a string to a file
	 */
	public static void write(File f, String s) throws IOException {
		if ((f == null) || (s == null)) {
			return;
		}
		// Truncates an existing file. Uses the platform default charset.
		FileWriter fw = new FileWriter(f);
		fw.write(s);
		fw.close();
		return;
	}

	/**
	 * Persists an object to a file.
	 */
	public static synchronized <O extends Object> void persist(O o, File f) throws IOException {
		// Serializes to f.tmp first, so a failure while writing leaves the previous f in place.
		// Synchronized with load on the class.
		File tfile = new File(f.getPath() + ".tmp");
		FileOutputStream fos = new FileOutputStream(tfile);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(o);
			oos.close();
		} finally {
			fos.close();
		}
		if (f.exists()) {
			log.info(f + ".delete()");
			f.delete();
		}
		tfile.renameTo(f);
	}

	/**
	 * Loads an object from file. If the file does not exist, is unreadable or empty, null is returned.
	 * 
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <O extends Object> O load(File f, O o) throws IOException, ClassNotFoundException {
		O result = null;
		// The second argument only fixes the return type and is not read. An empty file gives null
		// rather than an EOF error.
		if (f.exists() && f.canRead() && (f.length() > 0)) {
			FileInputStream fis = new FileInputStream(f);
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				result = (O) ois.readObject();
				ois.close();
			} finally {
				fis.close();
			}
		}
		return result;
	}

	public static Properties properties(File f) throws FileNotFoundException, IOException {
		Properties result = new Properties();
		FileInputStream fis = new FileInputStream(f);
		try {
			result.load(fis);
		} finally {
			fis.close();
		}
		return result;
	}

	/**
	 * Checks to see if the parent directory of <f> is readable. If not, it will return false. Also returns false if <f> is
	 * null. Returns true otherwise.
	 */
	public static boolean isMounted(File f) throws IOException {
		// f needs a parent path. A readable parent is taken to mean the mount is present.
		boolean result = true;
		if (f == null) {
			result = false;
		} else if (!f.getParentFile().canRead()) {
			result = false;
		}
		return result;
	}

	/**
	 * Tests methods.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("Usage: com.ttv.assetmanager.FileTools copy path1 path2");
			System.out.println("Usage: com.ttv.assetmanager.FileTools find path1...");
			System.out.println("Usage: com.ttv.assetmanager.FileTools contains path1 path2");
			System.exit(1);
		}
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(args));
		// Commands are consumed left to right and can be chained, e.g. "find a copy b c".
		while (list.size() > 0) {
			String arg = list.get(0);
			list.remove(0);
			if ("find".equals(arg)) {
				String fmFile = list.get(0);
				list.remove(0);
				ArrayList<File> files = find(new File(fmFile));
				if (files != null) {
					for (File f : find(new File(fmFile))) {
						System.out.println("find(fmFile): " + f);
					}
				}
			}
			if ("contains".equals(arg)) {
				String fmFile = list.get(0);
				list.remove(0);
				String toFile = list.get(0);
				list.remove(0);
				boolean result = contains(new File(fmFile), new File(toFile));
				System.out.println("contains(" + fmFile + ", " + toFile + ")=" + result);
			}
			if ("copy".equals(arg)) {
				String fmFile = list.get(0);
				list.remove(0);
				String toFile = list.get(0);
				list.remove(0);
				boolean result = copy(new File(fmFile), new File(toFile));
				System.out.println("copy(" + fmFile + ", " + toFile + ")=" + result);
			}
		}
	}

}
