/*
 * Checks KeyValidator's match between a package key file and a list of accepted keys, each written
 * as lines of the form NAME:<length>:<value>. In every line shown, the middle number equals the
 * value's length. Validation passes when both providers agree and the key's version is among the
 * listed versions; otherwise it fails with the message checked in each test.
 */
package com.galdedex.receiver.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyValidatorTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String write(String name, String text) throws Exception {
        File f = dir.newFile(name);
        // ISO-8859-1 writes one byte per character, so the lengths in the lines equal byte counts.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f.getPath();
    }

    @Test
    public void sameProviderAndListedVersionPass() throws Exception {
        String key = write("pkg.key", "PROVIDER:4:acme\nVERSION:1:2\n");
        String eltk = write("catcher.eltk", "PROVIDER:4:acme\nVERSION:1:1\nVERSION:1:2\n");
        KeyValidator v = new KeyValidator(key, eltk);
        assertTrue(v.validate());
        // A passing validation leaves an empty error message.
        assertEquals("", v.getErrorMessage());
    }

    @Test
    public void unlistedVersionFailsWithItsMessage() throws Exception {
        String key = write("pkg.key", "PROVIDER:4:acme\nVERSION:1:3\n");
        String eltk = write("catcher.eltk", "PROVIDER:4:acme\nVERSION:1:1\nVERSION:1:2\n");
        KeyValidator v = new KeyValidator(key, eltk);
        assertFalse(v.validate());
        // Version 3 is absent from the list (1 and 2), and the message names it twice.
        assertEquals("Error: Decryption key for version 3 not found. Content encrypted with key version 3.", v.getErrorMessage());
    }

    @Test
    public void otherProviderFails() throws Exception {
        String key = write("pkg.key", "PROVIDER:4:acme\nVERSION:1:2\n");
        String eltk = write("catcher.eltk", "PROVIDER:5:other\nVERSION:1:2\n");
        KeyValidator v = new KeyValidator(key, eltk);
        assertFalse(v.validate());
        // The provider mismatch is reported before any version comparison.
        assertTrue(v.getErrorMessage().startsWith("Error: Providers do not match."));
    }
}
