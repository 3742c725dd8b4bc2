/*
 * Collects the departments of a sign-in list XML document while SAX parsing. The SignInList root
 * element creates signInList, and each Department element adds a map of its attributes, such as
 * Name, to it. Meeting and Device elements and all text are not recorded, so after parsing
 * signInList holds only department attribute maps, in document order.
 */
package jalsanor.hamastars.executiveyuan.xmlparser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//<SignInList>
//<Department Name="640xba">
//	<Meeting Name="640xba">
//		<Device Code="640xba" Status="Registered" RegisterSequence="1" />
//		<Device Code="6412db" Status="Unlisted" />
//		<Device Code="301305" Status="Unregistered" />
//	</Meeting>
//</Department>
//</SignInList>
public class SignInListXmlParser extends DefaultHandler{
	
	private StringBuffer buf;
	
	/**
	 * Null until the SignInList start tag is seen, so a Department must come inside that root; a
	 * second SignInList element would start a new, empty list.
	 */
	public ArrayList<Object> signInList;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equals("SignInList")) {
			this.signInList = new ArrayList<Object>();
		}
		else if (qName.equals("Department")) {
			HashMap<String, Object> tmpDepartmentDictionary = attributeToHashMap(attributes);
			// Each Department adds its own map, so two departments with the same Name give two
			// entries.
			this.signInList.add(tmpDepartmentDictionary);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endPrefixMapping(String prefix) {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
	}
	/**
	 * 將屬性(String..) 回覆成 Map
	 */
	private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
		HashMap<String, Object> dataDictionary = new HashMap<String, Object>();
		// Keys are qualified attribute names and values are their strings; an element with no
		// attributes gives an empty map.
		for (short i = 0; i < attributes.getLength(); i++) {
			String name = attributes.getQName(i);
			String string = attributes.getValue(i);
			dataDictionary.put(name, string);
		}
		return dataDictionary;
	}

}
