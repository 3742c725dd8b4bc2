/*
 * Collects the attributes of an ebookhub XML document into maps during SAX parsing. The attributes
 * of the ebookhub element become the root map. The attributes of a MeetingFileInfo element become
 * a nested map stored in the root under the key MeetingFileInfo. getEbookhub returns the root
 * after parsing, or null if no ebookhub element was seen.
 */
package jalsanor.hamastars.ebook.MeetingHub.Loader;

import android.content.Context;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConferenceFileXMLParser extends DefaultHandler 
{
	String DEV = "WebServiceXMLParser";
	private Context activity;
	private HashMap<String,Object> ebookhub = null;
	private HashMap<String,Object> meetingFileInfo;
	private String Name;

	@Override
	public void startDocument() throws SAXException
	{
		
	}

	@Override
	public void endDocument() throws SAXException
	{
	}

	
	private boolean inTextPosition = false;
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// ebookhub
		if ( qName.equals("ebookhub") )
		{
			ebookhub = attributeToHashMap(attributes);
		}
		else if ( qName.equals("MeetingFileInfo") )
		{
			meetingFileInfo = attributeToHashMap(attributes);
			// Needs an ebookhub element earlier in the document, because the root map stays null
			// until one is read; a later MeetingFileInfo replaces the earlier entry under the same
			// key.
			ebookhub.put("MeetingFileInfo", meetingFileInfo);
		}
	}

	private HashMap<String,Object> attributeToHashMap(Attributes attributes)
	{
		HashMap<String,Object> hashMap = new HashMap<String,Object>();
		for ( short i = 0 ; i < attributes.getLength() ; i++ )
		{
			String qName = attributes.getQName(i);
			String value = attributes.getValue(i);
			hashMap.put(qName, value);
		}
		return hashMap;
	}

	public HashMap<String,Object> getEbookhub()
	{
		return ebookhub;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
	}

	public ConferenceFileXMLParser(Context context)
	{
		this.activity = context;
	}
}
