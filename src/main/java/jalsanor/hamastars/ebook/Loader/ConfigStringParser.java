package jalsanor.hamastars.ebook.Loader;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Maps <string name="key"> to its text in Dic, which stays null until startDocument runs.
 */
public class ConfigStringParser extends DefaultHandler {
	public HashMap<String, String> Dic = null;

	private String attributesName = null;
	private String data = null;
	private StringBuffer buf = null;

	@Override
	public void startDocument() throws SAXException {
		buf = new StringBuffer();
		Dic = new HashMap<String, String>();
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endPrefixMapping(String prefix) {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (qName.equals("string")) {
			attributesName = attributes.getValue("name");
			// format: <string name="key">data</string>
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Runs for every closing tag, not only string, and stores the current name and data pair
		// again.
		Dic.put(attributesName, data);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String restName = buf.append(ch, start, length).toString();
		buf.replace(0, buf.length(), "");// clear last buffer

		// Keeps only the latest chunk, so if SAX splits an element's text, only its final part is
		// stored.
		data = restName;
	}

	private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
		HashMap<String, Object> dic = new HashMap<String, Object>();
		for (int i = 0; i < attributes.getLength(); i++) {
			dic.put(attributes.getQName(i), attributes.getValue(i));
		}
		return dic;
	}
}
