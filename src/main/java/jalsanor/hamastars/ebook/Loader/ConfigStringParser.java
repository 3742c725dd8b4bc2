/*
 * A SAX handler that maps each `<string name="key">` element's text to its name in Dic. Dic is
 * rebuilt at startDocument and holds the finished map after parsing. Elements with other names are
 * ignored, but their text still collects in buf until the next string element clears it.
 */
package jalsanor.hamastars.ebook.Loader;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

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
			// Clears the whitespace and other text gathered since the last element, so only this
			// element's content is stored.
			buf.setLength(0);
			// format: <string name="key">data</string>
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Stores the name and data pair when a string element closes.
		if (qName.equals("string")) {
			// A missing name attribute gives a null key, which HashMap accepts. A repeated name
			// keeps the last value.
			data = buf.toString();
			Dic.put(attributesName, data);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// Collects every chunk, so text that SAX splits is stored whole.
		buf.append(ch, start, length);
	}

	/**
	 * Copies every attribute as qualified name to value; attributes with the same qualified name
	 * keep the last value.
	 */
	private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
		HashMap<String, Object> dic = new HashMap<String, Object>();
		for (int i = 0; i < attributes.getLength(); i++) {
			dic.put(attributes.getQName(i), attributes.getValue(i));
		}
		return dic;
	}
}
