/*
 * Parses a conference-room XML document with SAX into room attributes and a list of file entries.
 * A ConferenceFiles element starts a fresh list, stores all of its attributes in roomInfo, and
 * pulls out RoomName and WaterMarkAlpha. Each following MeetingFileInfo element adds a map of its
 * attributes to that list. After parsing, callers read getConferenceFilesList, roomInfo, RoomName
 * and getWaterMarkAlpha.
 */
package jalsanor.hamastars.ebook.MeetingHub.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConferenceRoomAndFilesXmlParser extends DefaultHandler
{
	final String DEV = "ConferenceFilesXmlParser";
	private ArrayList<HashMap<String, Object>> conferenceFilesList = null;
	private HashMap<String, Object> MeetingFileInfo;
	public HashMap<String, Object> roomInfo = null;
	public String RoomName;
	private Context activity;
	/**
	 * Default alpha, used when the document has no WaterMarkAlpha attribute.
	 */
	private float WaterMarkAlpha = (float)0.25;

	@Override
	public void startDocument() throws SAXException
	{
	}

	@Override
	public void endDocument() throws SAXException
	{
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// ConferenceFiles
		if (qName.equals("ConferenceFiles"))
		{
			conferenceFilesList = new ArrayList<HashMap<String, Object>>();
			roomInfo = attributeToHashMap(attributes);
			// Matches attributes by local name, whereas attributeToHashMap keys them by qualified
			// name.
			for ( int i = 0 ; i < attributes.getLength() ; i++ )
			{
				if ( attributes.getLocalName(i).equals("RoomName") )
				{
					RoomName = attributes.getValue(i);
				}
				else if ( attributes.getLocalName(i).equals("WaterMarkAlpha") )
				{
					// Float.valueOf throws NumberFormatException on a non-numeric value, and that
					// exception ends the parse.
					WaterMarkAlpha = Float.valueOf(attributes.getValue(i));
				}
			}
		}
		// MeetingFileInfo
		else if (qName.equals("MeetingFileInfo"))
		{
			MeetingFileInfo = attributeToHashMap(attributes);
			// Requires a preceding ConferenceFiles element, since that element creates the list.
			conferenceFilesList.add(MeetingFileInfo);
		}
	}

	private HashMap<String, Object> attributeToHashMap(Attributes attributes)
	{
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		for (short i = 0; i < attributes.getLength(); i++)
		{
			String qName = attributes.getQName(i);
			String value = attributes.getValue(i);
			hashMap.put(qName, value);
		}
		return hashMap;
	}

	
	public ArrayList<HashMap<String, Object>> getConferenceFilesList()
	{
		return conferenceFilesList;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
	}

	// Values of 1 or more are treated as percentages
	public float getWaterMarkAlpha()
	{
		// For example, 0.4 is returned as is, 40 becomes 0.4, and exactly 1 becomes 0.01.
		if ( WaterMarkAlpha < 1 )
			return WaterMarkAlpha;
		else
			return WaterMarkAlpha / 100;
	}

	public ConferenceRoomAndFilesXmlParser(Context context)
	{
		activity = context;
	}
}
