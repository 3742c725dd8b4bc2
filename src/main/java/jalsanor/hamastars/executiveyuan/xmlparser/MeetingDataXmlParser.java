/*
 * SAX handler that reads the State attribute of LoginState and builds meetingDataList, with one
 * attribute map per Meeting under MeetingData. AttendList and Attend entries nest into the current
 * meeting's map under "AttendList". Download files go to the standalone downloadFileList field
 * instead of to any meeting. Each DownloadFileList tag replaces that field, so only the files
 * after the last such tag remain. Parents must come before their children, or the branch
 * dereferences a null field.
 */
package jalsanor.hamastars.executiveyuan.xmlparser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * get meeting data from login data
 */
public class MeetingDataXmlParser extends DefaultHandler {

	public String loginState;	
	public ArrayList<Object> meetingDataList;
	private HashMap<String, Object> meetingDataDictionary;
	private ArrayList<Object> attendList;
	public ArrayList<HashMap<String, Object>> downloadFileList;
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

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		if (qName.equals("LoginState")) {
            this.loginState = attributes.getValue("State");
            return;
        }
		if (qName.equals("MeetingData")) {
			meetingDataList = new ArrayList<Object>();
			return;
		}
		if (qName.equals("Meeting")) {
			// Stays the current meeting for later AttendList tags until the next Meeting, since
			// end tags do not reset it.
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
			// For example, two meetings with one file each leave a single entry: the second
			// meeting's file.
			downloadFileList = new ArrayList<HashMap<String, Object>>();
			return;
		}
		if (qName.equals("File")) {
			downloadFileList.add(this.attributeToHashMap(attributes));
			return;
		}

	}

	// transform attributes to hashmap
	private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
		// Keys are qualified attribute names and values are the attribute strings.
		HashMap<String, Object> returnDictionary = new HashMap<String, Object>();
		for (short index = 0; index < attributes.getLength(); index++) {
			returnDictionary.put(attributes.getQName(index),attributes.getValue(index));
		}
		return returnDictionary;
	}
}
