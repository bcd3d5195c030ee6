package com.galdedex.receiver.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;


/**
 * This class implements several methods to detect/check the encoding 
 * of an XML file. 
 * 
 */
public class EncodingUtils {

	private static final Logger log = Logger.getLogger(EncodingUtils.class.getName());

	private EncodingUtils() {
		// EMPTY - prevents instances from being created
	}
	
	/**
	 * Transform an MIME standard encoding scheme name into
	 * a legal Java encoding scheme name.
	 * Note: although the names are not case sensitive, the
	 * argument you'll get back is uppercase. i.e. "utf-8"
	 * becomes "UTF-8", "iso-latin-1" becomes "ISO-LATIN-1",
	 * etc...
	 * 
	 * @param str		encoding scheme name.
	 * @return String
	 */
	private static String normalize(String str) {
		// Example: "utf_8" becomes "UTF-8", and "iso latin 1" becomes "ISO-LATIN-1".
		return str.toUpperCase().replace(' ', '-').replace('_', '-');
	}
	
	/**
	 * Get the Encoding used in XML without checking if the file
	 * exists. This method explicitly check the "encoding" property
	 * used in the declaration an XML file.
	 * 
	 * @param path		path/filename of the XML file.
	 * @return String
	 * @exception 		IOException
	 */
	public static String getEncoding(String path) throws IOException {
		String retval = null;
		// parseEncoding scans the raw byte buffer, not the decoded chars, so only an
		// ASCII-compatible declaration is recognized.
		CharsetDecoder conv = StandardCharsets.ISO_8859_1.newDecoder();
		File xmlFile = new File(path);
		// AutoStreamReader is an inner class, so it needs an enclosing EncodingUtils, which is
		// created here through the private constructor.
		AutoStreamReader reader = (new EncodingUtils()).new AutoStreamReader(new FileInputStream(xmlFile), conv);
		// Reading one char fills the byte buffer with the first block of the file; parseEncoding
		// works on that block only.
		reader.read();			
		// Throws RuntimeException, not IOException, when no declaration or encoding attribute is
		// found.
		retval = EncodingUtils.normalize(reader.parseEncoding());		
		reader.close(); reader = null; conv = null; xmlFile = null;
		log.debug("Going to return retval");
		return retval;		
	}	
	
	private  class AutoStreamReader
    {
		private CharsetDecoder converter;
		private InputStream in;
		private static final int defaultByteBufferSize = 8192;
		private byte[] buffer;
		private int nBytes = 0;
		private int nextByte = 0;
		private char cb[] = new char[1];
		
		public AutoStreamReader(InputStream in, CharsetDecoder btc) {
			this.in = in;
			buffer = new byte[defaultByteBufferSize];
			converter = btc;			
		}

		public int read() throws IOException {		
			if (read(cb, 0, 1) == -1)
				return -1;
			else
				return cb[0];
		}

		public int read(char cbuf[], int off, int len) throws IOException {
			if (in != null) {
				// The stream is closed after the first fill, so at most 8192 bytes of the file
				// are ever read.
				try {
					nBytes = in.read(buffer);
				} catch (IOException e) {
					nBytes = -1;
				}
				nextByte = 0;
				in.close();
				in = null;
			}
			if (nextByte >= nBytes) {
				return -1;
			}
			CharBuffer out = CharBuffer.wrap(cbuf, off, len);
			ByteBuffer bytes = ByteBuffer.wrap(buffer, nextByte, nBytes - nextByte);
			converter.decode(bytes, out, false);
			nextByte = bytes.position();
			return out.position() - off;
		}

		/**
		 * Close the input file stream.
		 */
		public void close() {
           	try {
				if (in != null) {
                    in.close();
					in = null;
					buffer = null;
					cb = null;
					converter = null;
				}
			} catch (IOException e) {
				log.error("Error - IOException",e);
			}
		}
   
		// ---------------------------------------------------------------------------------------		
		int getpos = 0, ch;
		/**
		 * Reads raw signed bytes; past the array end ch becomes -1, while unfilled slots within
		 * the buffer read as 0.
		 */
		private void get() {
			try {
				ch = buffer[getpos++];				
			} catch(ArrayIndexOutOfBoundsException e) {
				ch = -1;
			}
		}
		
		private void skip() {
	    	// Any value up to 32 counts as whitespace, including negative bytes 0x80 to 0xFE, so a
	    	// UTF-8 byte order mark before '<' is passed over.
	    	while (ch != -1 && ch <= 32) {      
	    		get();      
	    	}
		}
		private String readname() {
			skip();
			StringBuffer s = new StringBuffer();
			// Names hold ASCII letters only; a digit, '-' or ':' ends a name.
			while ((ch >= 97 && ch <= 122) ||
				   (ch >= 65 && ch <= 90))  {              
				s.append((char) ch);
		        get();
		    }
			skip();
			return s.toString();  
		}
		private String readstring() {
			skip();
			StringBuffer s = new StringBuffer();
			if (ch == '\'' || ch == '\"') {
				int match = ch;
				get();
				// An unterminated quote runs to the end of the buffer.
				while (ch != -1 && ch != match) {
					s.append((char)ch);
					get();
				}
				if (ch == match)
					get();
				skip();
			}
			return s.toString();  
		}

		public String parseEncoding() throws IOException {
			getpos = 0;
			get();
			skip();
			// The byte after '<', normally '?', is skipped unread, so "<?xml" yields the name
			// "xml".
			if (ch == '<') {
				get();
			    get();
				String tagname = readname();
		    	if (!tagname.equalsIgnoreCase("xml"))
		    		throw new RuntimeException("Reached position '" + getpos + "' without finding xml decl.");
		    	// Stops at the first non-letter, such as '?'; an attribute without '=' also ends
		    	// the search.
		    	while (ch != -1 && (
		    			(ch >= 97 && ch <= 122) ||
		    			(ch >= 65 && ch <= 90)))  {              
		    		String n = readname();
		    		if (ch != '=')
		    			break;
		    		get();
	    			String val = readstring();                                        
		    		// The first non-empty encoding value is returned as written: encoding='utf-8'
		    		// gives "utf-8", which getEncoding turns into "UTF-8".
		    		if (n.equalsIgnoreCase("encoding") && !val.equals(""))
		    			return val;
		    	}
			}
		    throw new RuntimeException("Reached position '" + getpos + "' without finding xml decl.");  
		}
    }		
	
	public static void main(String[] args) {
		try {
			System.out.println(getEncoding("C:\\tmp\\sample\\test\\ADI_utf8_noBom_singlequotes_spaced_oneline.XML"));			
		} catch (UnsupportedEncodingException e) {
			log.error("Error - UnsupportedEncodingException",e);
		} catch(FileNotFoundException e) {				
			log.error("Error - FileNotFoundException",e);
		} catch (IOException e) {			
			log.error("Error - IOException",e);
		}
	}
}
