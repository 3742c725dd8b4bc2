/*
 * SAX handler that turns a meeting list response into meetingListList, with one attribute map per
 * Meeting. A DownloadFileList creates a new list and stores it in the current meeting's map under
 * "downloadFileList", and File entries append to it. The public downloadFileList field refers to
 * the most recent such list. MeetingList must open before any Meeting, and a Meeting before its
 * DownloadFileList, or a null field is dereferenced.
 */
package jalsanor.hamastars.executiveyuan.xmlparser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyMeetingListXmlParser extends DefaultHandler {
	
	public ArrayList<Object> meetingListList;
	public ArrayList<HashMap<String, Object>> downloadFileList;
	private HashMap<String, Object> meetingDataDictionary;
	@SuppressWarnings("unused")
	private StringBuffer buf;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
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

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				
		if (qName.equals("MeetingList")) {
			meetingListList = new ArrayList<Object>();
			return;
		}
		if (qName.equals("Meeting")) {
			// Stays the current meeting until the next Meeting start tag; end tags do not clear
			// it, so a DownloadFileList that appears after a meeting closes still attaches to it.
			meetingDataDictionary = this.attributeToHashMap(attributes);
			meetingListList.add(meetingDataDictionary);
			return;
		}
		if (qName.equals("DownloadFileList")) {
			downloadFileList = new ArrayList<HashMap<String,Object>>();
			meetingDataDictionary.put("downloadFileList", downloadFileList);
			return;
		}
		if (qName.equals("File")) {
			downloadFileList.add(this.attributeToHashMap(attributes));
			return;
		}

	}

	// transform attributes to hashmap
	private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
		// Keys are qualified attribute names and values are the attribute strings; an element
		// without attributes gives an empty map.
		HashMap<String, Object> returnDictionary = new HashMap<String, Object>();
		for (short index = 0; index < attributes.getLength(); index++) {
			returnDictionary.put(attributes.getQName(index),attributes.getValue(index));
		}
		return returnDictionary;
	}
}
