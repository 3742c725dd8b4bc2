/*
 * A SAX handler that turns each `Conference` element's attributes into a map and collects the maps
 * in order. The list is created when a `TodayMeetings` element opens. getRoomList returns the list
 * after parsing.
 */
package jalsanor.hamastars.ebook.Loader;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DynamicConferenceListParser extends DefaultHandler {
	
	
	private ArrayList<HashMap<String, String>> roomList;
	private HashMap<String, String> room;
	
	
	
	@Override
	public void endDocument() throws SAXException {
	

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if(qName.equals("TodayMeetings"))
		{
		    // Each TodayMeetings start replaces the list, so with two such elements only the
		    // Conference entries after the second are kept. A Conference met before any
		    // TodayMeetings finds roomList null.
		    roomList=new ArrayList<HashMap<String,String>>();
		}
		else if(qName.equals("Conference"))
		{
			room=attributeToHashMap(attributes);
			 roomList.add(room);
		}
		

	}
	

	private HashMap<String, String> attributeToHashMap(Attributes attributes)
	{
		HashMap<String, String> dic=new HashMap<String, String>();
		for(int i=0;i<attributes.getLength();i++)
		{
			dic.put(attributes.getQName(i), attributes.getValue(i));
		}
		return dic;
		
	}
	

	/**
	 * Returns null if the document had no TodayMeetings element.
	 */
	public ArrayList<HashMap<String, String>> getRoomList() {
		
		return roomList;
	}


}
