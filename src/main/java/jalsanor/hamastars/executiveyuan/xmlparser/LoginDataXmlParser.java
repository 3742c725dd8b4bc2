/*
 * SAX handler that builds a login response into LoginResult, a map with the keys "LoginState",
 * "MeetingData", "DownloadFileList" and "HtmlContent", and also exposes parts of it as public
 * fields. The LoginResult element must come first, because later branches put entries into that
 * map. MeetingData yields an attribute map that holds a "meetingDataList"; Data and Meeting
 * entries go into that list. Each Meeting's AttendList and Attend entries nest inside that
 * meeting's map. endElement clears the current meeting and the current attend list, so attend
 * entries are not attached to a meeting that has already closed.
 */
package jalsanor.hamastars.executiveyuan.xmlparser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class LoginDataXmlParser extends DefaultHandler {

	/**
	 * Top-level result; the LoginResult start tag creates it, and the later branches fill it.
	 */
	public HashMap<String, Object> LoginResult;
	private HashMap<String, Object> loginStateDictionary;
	public String loginState;
	public HashMap<String, Object> meetingDataDic;
	public ArrayList<HashMap<String, Object>> downloadFileList;
	public ArrayList<HashMap<String, Object>> htmlContentList;
	private ArrayList<Object> meetingDataList;
	private HashMap<String, Object> meetingDataDictionary;
	private ArrayList<Object> attendList;
	public ArrayList<HashMap<String, Object>> buttonList;
	public String Name;
	public String Email;
	public String Message;
	@SuppressWarnings("unused")
	private StringBuffer buf;
	final String DEV = "LoginDataXmlParser";

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Once a Meeting closes, an AttendList that follows outside any meeting is still created
		// and filled, but it is not attached anywhere.
		if (qName.equals("Meeting")) {
			meetingDataDictionary = null;
		}
		if (qName.equals("AttendList")) {
			attendList = null;
		}
	}
      
	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		super.endPrefixMapping(prefix);
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		super.startPrefixMapping(prefix, uri);
	}


	@SuppressWarnings({ "unchecked", "null" })
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		// A new map each time, so a second LoginResult element discards what was collected under
		// the first.
		if (qName.equals("LoginResult")) {
			LoginResult = new HashMap<String, Object>();
			return;
		}
		
		// Login State
		if (qName.equals("LoginState")) {
			loginStateDictionary = this.attributeToHashMap(attributes);
			// The same attribute values live both in loginStateDictionary and in the four string
			// fields.
			this.loginState = attributes.getValue("State");
			this.Name = attributes.getValue("Name");
			this.Email =attributes.getValue("Email");
			this.Message = attributes.getValue("Message");
			LoginResult.put("LoginState", loginStateDictionary);
			return;
		}
		
		// Button List
		if (qName.equals("EnableButtonList")) {
			// EnableButtonList must come before its Button entries. buttonList is not stored in
			// LoginResult and is read only through the public field.
			buttonList = new ArrayList<>();
			return;
		}
		if (qName.equals("Button")) {
			buttonList.add(this.attributeToHashMap(attributes));
			return;
		}
		
		// Meeting Data
		if (qName.equals("MeetingData")) {
			// The raw ID goes to RoomIDConverter.saveID, and the map then stores the value
			// returned by getEncodeID in its place, so readers of LoginResult see only that value.
			meetingDataDic = this.attributeToHashMap(attributes);
			meetingDataList = new ArrayList<Object>();
			meetingDataDic.put("meetingDataList", meetingDataList);
			LoginResult.put("MeetingData", meetingDataDic);
			if(meetingDataDic != null){
				if(meetingDataDic.containsKey("ID")){
					//暫存房號
					RoomIDConverter.saveID(meetingDataDic.get("ID").toString());
					//Encode "ID"
					meetingDataDic.put("ID",RoomIDConverter.getEncodeID(meetingDataDic.get("ID").toString()));
				}
			}
			return;
		}
		
		// Data
		if (qName.equals("Data")) {
			// Data and Meeting entries share one list in document order; both need MeetingData to
			// come first, or the list is null.
			meetingDataList.add(this.attributeToHashMap(attributes));
			return;
		}

		// Meeting
		if (qName.equals("Meeting")) {
			DebugMessage.informationLog(DEV, "startElement", "Meeting");
			meetingDataDictionary = this.attributeToHashMap(attributes);
			meetingDataList.add(meetingDataDictionary);
			return;
		}

		// Attend List
		if (qName.equals("AttendList")) {
			DebugMessage.informationLog(DEV, "startElement", "AttendList");
			attendList = new ArrayList<Object>();
			// Null when the AttendList is not inside an open Meeting.
			if(meetingDataDictionary != null){
				meetingDataDictionary.put("AttendList", attendList);
			}
			return;
		}

		// Attend
		if (qName.equals("Attend")) {
			if(attendList != null){
				attendList.add(this.attributeToHashMap(attributes));
			}
			return;
		}
		
		// Download File List
		if (qName.equals("DownloadFileList")) {
			// The list is also stored in LoginResult, so File entries added later show up there
			// too; the same holds for HtmlContent and ContentFile.
			downloadFileList = new ArrayList<HashMap<String, Object>>();
			LoginResult.put("DownloadFileList", downloadFileList);
			return;
		}

		// File
		if (qName.equals("File")) {
			downloadFileList.add(this.attributeToHashMap(attributes));
			return;
		}
		
		
		// HtmlContent
		if (qName.equals("HtmlContent")) {
			htmlContentList = new ArrayList<HashMap<String, Object>>();
			LoginResult.put("HtmlContent", htmlContentList);
			return;
		}

		// ContentFile
		if (qName.equals("ContentFile")) {
			htmlContentList.add(this.attributeToHashMap(attributes));
			return;
		}
	}

	// transform attributes to hashmap
	private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
		// Keys are qualified attribute names and values are the attribute strings.
		HashMap<String, Object> returnDictionary = new HashMap<String, Object>();
		for (short index = 0; index < attributes.getLength(); index++) {
			returnDictionary.put(attributes.getQName(index), attributes.getValue(index));
		}
		return returnDictionary;
	}
}
