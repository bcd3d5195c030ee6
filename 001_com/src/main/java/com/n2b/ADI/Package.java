package com.n2b.ADI;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The fields of an ADI package (the attributes of its AMS element), one label and text field each;
 * save writes them out as ADI XML.
 */
public class Package extends JPanel
{
	static final String[] AMS_FIELDS = { "Provider", "Product", "Asset_Name", "Version_Major", "Version_Minor",
			"Description", "Creation_Date", "Provider_ID", "Asset_ID", "Asset_Class" };

	JTextField[] m_fields = new JTextField[AMS_FIELDS.length];

	public Package() {
		super(new GridLayout(0, 2));
		for (int i = 0; i < AMS_FIELDS.length; i++) {
			add(new JLabel(AMS_FIELDS[i]));
			add(m_fields[i] = new JTextField());
		}
	}

	/**
	 * Shows the package AMS of an ADI document in the fields; null (nothing open) empties them.
	 */
	public void showAll(Document adi, MainFrame frame) {
		Element ams = adi == null ? null : (Element) adi.getElementsByTagName("AMS").item(0);
		for (int i = 0; i < AMS_FIELDS.length; i++)
			m_fields[i].setText(ams == null ? "" : ams.getAttribute(AMS_FIELDS[i]));
		frame.validate();
	}

	/**
	 * Writes the fields as ADI XML: ADI/Metadata/AMS with one attribute per field.
	 */
	public void save(String file) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element metadata = (Element) doc.appendChild(doc.createElement("ADI")).appendChild(doc.createElement("Metadata"));
			Element ams = (Element) metadata.appendChild(doc.createElement("AMS"));
			for (int i = 0; i < AMS_FIELDS.length; i++)
				ams.setAttribute(AMS_FIELDS[i], m_fields[i].getText());
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(new File(file)));
		}
		catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Could not save " + file + ": " + e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
		}
	}
}
