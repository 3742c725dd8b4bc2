/*
 * SAX handler that keeps the attributes of a Group element as a map keyed by qualified name.
 * getGroup returns null when the document has no Group element.
 */
package jalsanor.hamastars.ebook.TeachingCloud.Loader;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GroupDataParser extends DefaultHandler{
	private HashMap<String,Object> group;
	
	public GroupDataParser()
	{
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{
		if ( qName.equals("Group") )
		{
			// Each later Group element replaces the previous map, so only the last one is kept.
			group = attributeToHashMap( attributes );
		}
	}
	
	@Override
	public void endDocument() throws SAXException
	{
		
	}
	
	@Override
	public void startDocument() throws SAXException
	{
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		
	}
	
	private HashMap<String,Object> attributeToHashMap(Attributes attributes)
	{
		HashMap<String,Object> map = new HashMap<String,Object>();
		
		for ( short i = 0 ; i < attributes.getLength() ; ++ i )
		{
			map.put( attributes.getQName(i) , attributes.getValue(i) );
		}
		
		return map;
	}
	
	public HashMap<String,Object> getGroup()
	{
		return group;
	}
}
