/*
 * SAX handler that turns a login response into public fields: the State and Name attributes of
 * LoginState, and a list of meetings, each a map of its attributes. Element order matters.
 * MeetingData creates the list, and each Meeting appends a map that becomes the current one.
 * AttendList and DownloadFileList then attach new lists to the current meeting under the keys
 * "AttendList" and "downloadFileList", and the Attend and File elements that follow fill those
 * lists. Only start tags carry data; text content and end tags add nothing.
 */
package jalsanor.hamastars.executiveyuan.xmlparser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ControlYuanLoginDataXmlParser extends DefaultHandler {

	public String loginState;
	public ArrayList<Object> meetingDataList;
	private HashMap<String, Object> meetingDataDictionary;
	private ArrayList<Object> attendList;
	public ArrayList<HashMap<String, Object>> downloadFileList;
	public String Name;
	public ArrayList<HashMap<String, Object>> buttonList;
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
		super.endElement(uri, localName, qName);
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
	 * Any of these cases throws NullPointerException because it meets a null field: a Meeting
	 * before MeetingData, or an AttendList, DownloadFileList, Attend or File before its parent.
	 */
	@SuppressWarnings("null")
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		if (qName.equals("LoginState")) {
			this.loginState = attributes.getValue("State");
			this.Name = attributes.getValue("Name");
			return;
		}
		if (qName.equals("MeetingData")) {
			meetingDataList = new ArrayList<Object>();
			return;
		}
		if (qName.equals("Meeting")) {
			// Stays the current meeting until the next Meeting start tag, since end tags do not
			// reset it.
			meetingDataDictionary = this.attributeToHashMap(attributes);
			meetingDataList.add(meetingDataDictionary);
			return;
		}
		if (qName.equals("AttendList")) {
    
			attendList = new ArrayList<Object>();
			meetingDataDictionary.put("AttendList", attendList);

			return;
		}
		if (qName.equals("Attend")) {
			attendList.add(this.attributeToHashMap(attributes));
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
		// Maps each attribute's qualified name to its string value; an element without attributes
		// yields an empty map.
		HashMap<String, Object> returnDictionary = new HashMap<String, Object>();
		for (short index = 0; index < attributes.getLength(); index++) {
			returnDictionary.put(attributes.getQName(index),attributes.getValue(index));
		}
		return returnDictionary;
	}
}
