/*
 * Tests MainFrame's File > Save end to end: it sets the Asset_ID field, clicks the menu item, and
 * expects Temp.xml in the working directory to hold that value on its AMS element.
 */
package com.n2b.ADI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class MainFrameTest {
    @Test
    public void fileSaveWritesThePackageFieldsToTempXml() throws Exception {
        // MainFrame is a Swing window, so the test is skipped, not failed, where no display
        // exists.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        MainFrame frame = new MainFrame();
        File temp = new File("Temp.xml");
        try {
            // Index 8 of Package.AMS_FIELDS is Asset_ID, the attribute the assertion reads back.
            frame.m_package.m_fields[8].setText("ASSET0000000000000001");
            frame.menuFileSave.doClick();
            Element ams = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(temp)
                    .getElementsByTagName("AMS").item(0);
            assertEquals("ASSET0000000000000001", ams.getAttribute("Asset_ID"));
        } finally {
            // The finally block disposes the frame and deletes Temp.xml even when parsing or the
            // assertion fails.
            frame.dispose();
            temp.delete();
        }
    }
}
