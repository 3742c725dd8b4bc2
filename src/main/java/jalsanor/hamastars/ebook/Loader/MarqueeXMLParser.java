/*
 * Collects marquee messages from an XML stream through SAX callbacks: the root HamaeBook element
 * starts a fresh list, and each MarqueeMessage element adds one map of its attributes. The list is
 * read afterwards through getMarqueeList, and text content and end tags are ignored.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MarqueeXMLParser extends DefaultHandler
{
	String DEV="MarqueeXMLParser";
	private Context activity=null;
	private HashMap<String,Object> marquee=null;
	private List<Object> marqueeList=null;
	
	public MarqueeXMLParser(Context act)
	{
		activity=act;
	}
	
	public void startDocument() throws SAXException 
	{
		
	}	
	public void endDocument() throws SAXException 
	{
		
	}
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)throws SAXException 
	{
		// A MarqueeMessage must come after HamaeBook has opened, because the list exists only once
		// this branch has run.
		if (qName.equals("HamaeBook"))
		{
			marqueeList=new ArrayList<Object>();
		}
		else if (qName.equals("MarqueeMessage"))
		{
			marquee=attributeToHashMap(atts);
			marqueeList.add(marquee);
		}
	}
	
	public void endElement(String namespaceURI, String localName, String qName)throws SAXException 
	{
	}
	
	public void characters(char ch[], int start, int length)throws SAXException
	{
		
	}
	
	private HashMap<String,Object> attributeToHashMap(Attributes attrs)
	{
		HashMap<String,Object> item=new HashMap<String,Object>();
		// Keys are qualified attribute names and values are always strings, so callers must parse
		// any number they need.
		for (short i=0;i<attrs.getLength();i++)
		{
			String name=attrs.getQName(i);
			String value=attrs.getValue(i);
			item.put(name, value);
		}
		return item;
	}
	
	public List<Object> getMarqueeList()
	{
		return marqueeList;
	}
}
