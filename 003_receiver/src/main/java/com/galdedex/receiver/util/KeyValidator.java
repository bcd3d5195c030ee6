/*
 * Checks that an encrypted key file can be handled by an eltk file. Both files are read with
 * TLVReader, given ':' and ISO-8859-1. Their PROVIDER values must match, and the key file's
 * VERSION must appear among the eltk file's VERSION entries. A failure returns false and stores a
 * reason that getErrorMessage returns afterwards.
 */
package com.galdedex.receiver.util;

import java.util.ArrayList;

public class KeyValidator {
    private String keyFileName = null;
    private String eltkFileName = null;
    private String errorMessage = null;

    public static String PROVIDER = "PROVIDER";
    public static String VERSION = "VERSION";
    public static final String ENCODING = "ISO-8859-1";
    
    public KeyValidator(String keyFileName, String eltkFileName) {
        this.keyFileName = keyFileName;
        this.eltkFileName = eltkFileName;
        // Stays empty until a call to validate fails; a later successful call does not reset it.
        this.errorMessage = "";
    }

    public boolean validate() {
        System.out.println("Validating... Key File " + keyFileName + ". Eltk File " + eltkFileName);
        boolean result = false;

        // read the key file
        TLVReader rdr = new TLVReader(keyFileName, ":", ENCODING);
        if(rdr.read(false) == false) {
            errorMessage = "Error: Failed to read key file " + keyFileName;
            return result;
        }

        // read the eltk file
        TLVReader rdr1 = new TLVReader(eltkFileName, ":", ENCODING);
        if(rdr1.read(false) == false) {
            errorMessage = "Error: Failed to read eltk file " + eltkFileName;
            return result;
        }

        ArrayList<TLVElement>keyElementList = rdr.getElementList();
        ArrayList<TLVElement>eltkElementList = rdr1.getElementList();

        // getValue returns "" when a tag is absent, so a PROVIDER missing from both files counts
        // as a match.
        String keyProvider = getValue(keyElementList, PROVIDER);
        String eltkProvider = getValue(eltkElementList, PROVIDER);

        // make sure providers match
        if(!keyProvider.equals(eltkProvider)) {
            errorMessage = "Error: Providers do not match. Encrypted with " + keyProvider +
                        " keys. Catcher contains decryption keys for " + eltkProvider + ".";
            return result;
        }

        String keyVersion = getValue(keyElementList, VERSION);
        // Only the key file's first VERSION is used, but every VERSION in the eltk file is
        // checked. For example, key VERSION 3 against eltk VERSIONs 2 and 3 gives true.
        if(keyVersionExists(eltkElementList, keyVersion) == true) {
            result = true;
        } else {
            errorMessage = "Error: Decryption key for version "+keyVersion+ " not found. Content encrypted with key version "+keyVersion+".";
            System.out.println(errorMessage);
        }
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
    
    /**
     * Scans the list in order and returns the value of the first element whose tag matches, or ""
     * if none does.
     */
    private String getValue(ArrayList list, String tag) {
        int len = list.size();
        String value = "";
        for(int i = 0; i < len; i++) {
            TLVElement e = (TLVElement) list.get(i);
            if(e.getTag().equals(tag)) {
                value = e.getValue();
                break;
            }
        }
        return value;
    }

    private boolean keyVersionExists(ArrayList list, String keyVersion) {
        boolean result  = false;
        int len = list.size();
        for(int i = 0; i < len; i++) {
            TLVElement e = (TLVElement)list.get(i);
            if(e.getTag().equals("VERSION") && e.getValue().equals(keyVersion)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
