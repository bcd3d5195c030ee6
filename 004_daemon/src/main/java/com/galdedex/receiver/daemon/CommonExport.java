/*
 * Gives export classes a shared way to run an external command and wait for its exit code, and to
 * strip encryption suffixes from file names. sysexec drains the child's output and error streams
 * on separate threads while it waits. It logs the exit code and returns it.
 */
package com.galdedex.receiver.daemon;

import com.galdedex.receiver.util.StreamReaderThread;
import com.galdedex.receiver.util.StringTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class CommonExport {
	private static final Logger log = Logger.getLogger(CommonExport.class);

	public static int sysexec(String[] syscmd) throws IOException, InterruptedException {
		int result = 0;
		Process proc = null;
		String[] copy = new String[syscmd.length];
		System.arraycopy(syscmd, 0, copy, 0, syscmd.length);
		// Each argument is quoted for the log only: ["cp","a b"] becomes "\"cp\" \"a b\"".
		String cmd = '"' + StringTools.join(copy, "\" \"") + '"';

		try {
			proc = Runtime.getRuntime().exec(syscmd);
			// Both streams are drained so the child cannot block on a full output pipe before
			// waitFor returns.
			StreamReaderThread inSrt = new StreamReaderThread(proc.getInputStream());
			inSrt.start();
			StreamReaderThread errSrt = new StreamReaderThread(proc.getErrorStream());
			errSrt.start();
			proc.waitFor();
			result = proc.exitValue();
			log.debug("sysexec(" + cmd + ") result=" + result);

			// A nonzero exit is logged and returned; it is not thrown.
			if (result != 0) {
				log.error(String.format("sysexec returned [%s]: %s", result, Package.toUtf8(cmd)));
			}
		} catch (UnsupportedEncodingException uee) {
			log.debug(uee);
			throw uee;
		} catch (InterruptedException ie) {
			log.debug(ie);
			throw ie;
		} catch (IOException ioe) {
			log.debug(ioe);
			throw ioe;
		} finally {
			// Closing the child's input is best effort. Any error is ignored, including the one
			// raised when exec failed and proc is still null.
			try {
				proc.getOutputStream().close();
			} catch (Exception ignore) {
				// Suppress exception
			}
		}

		return result;
	}

	protected static String exportName(String file) {
		// Removes a trailing ".uenc" or ".enc" only: "movie.ts.uenc" becomes "movie.ts", and
		// "a.enc.ts" is left unchanged.
		return file.replaceFirst(String.format("%s$|%s$", "\\.uenc", "\\.enc"), "");
	}

}
