/*
 * Turns a property-group XML document into nested maps and lists while SAX parsing. Each
 * PropertyFile element becomes a map of its attributes, appended to propertyFileList. Each
 * MeetingFileInfo element becomes a map appended to the meeting list stored under
 * "meetingFileList" in the latest PropertyFile map. The current lists live in fields across
 * callbacks, so PropertyFiles must open before its PropertyFile children, and each PropertyFile
 * before its MeetingFileInfo children. Other elements and all text are ignored, and results are
 * read from the public fields after parsing.
 */
package jalsanor.hamastars.executiveyuan.xmlparser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// <CitySection>
//		<City Name="台北市">
//			<Department Name="教育">
//				<GroupFiles>
//					<GroupFile RootXMLFilePath="D://XML//Exhibition.xml" />
//				</GroupFiles>
//				<PropertyFiles>
//					<PropertyFile PropertyFilePath="拉拉山//" PropertyName="拉拉山森林遊樂區" />
//				</PropertyFiles>
//			</Department>
//		</City>
//</CitySection>
public class PropertyGroupXmlParser extends DefaultHandler {

	/**
	 * Holds the attributes of the most recent PropertyFiles element.
	 */
	public HashMap<String, Object> rootDictionary;
	public HashMap<String, Object> propertyFileDictionary;
	public ArrayList<Object> propertyFileList;
	public ArrayList<Object> meetingFileList;

	public PropertyGroupXmlParser() {
		super();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equals("PropertyFiles")) {
			rootDictionary = attributeToHashMap(attributes);
			// A later PropertyFiles element replaces this list rather than adding to the earlier
			// one.
			propertyFileList = new ArrayList<Object>();
		}
		else if (qName.equals("PropertyFile")) {
			propertyFileDictionary = attributeToHashMap(attributes);
			propertyFileList.add(propertyFileDictionary);

			// The same list object is stored in the map and kept in the field, so later
			// MeetingFileInfo maps appear inside this property's map.
			meetingFileList = new ArrayList<Object>();
			propertyFileDictionary.put("meetingFileList", meetingFileList);
		}
		else if (qName.equals("MeetingFileInfo")) {
			HashMap<String, Object> meetingFileDictionary = attributeToHashMap(attributes);
			meetingFileList.add(meetingFileDictionary);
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
		// attributes yields an empty map.
		for (short i = 0; i < attributes.getLength(); i++) {
			String name = attributes.getQName(i);
			String string = attributes.getValue(i);
			dataDictionary.put(name, string);
		}
		return dataDictionary;
	}

}
