/*
 * SAX handler that collects the UserID attribute of each Student element into a list in document
 * order. Duplicates are kept. The list is created once per instance and never cleared, so parsing
 * twice with the same handler appends to it.
 */
package jalsanor.hamastars.ebook.TeachingCloud.Loader;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NonAnsweredStudentListParser extends DefaultHandler
{
	private String						userID						= "";
	private List<String>				nonAnsweredStudentList    	= new ArrayList<String>();
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException 
	{
		if ( name.equals("Student") )
		{
			// The UserID is read at the start tag; the entry is added at the end tag, both matched
			// by qName.
			userID = attributes.getValue("UserID");
		}
	}


	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
	}

	@Override
	public void endDocument() throws SAXException 
	{
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException 
	{		
		if(name.equals("Student"))
		{
			// A Student without UserID adds null, because getValue returns null for a missing
			// attribute.
			nonAnsweredStudentList.add(userID);			
		}
	}

	@Override
	public void startDocument() throws SAXException 
	{
	}


	public List<String> getNonAnsweredStudentList()
	{
		return nonAnsweredStudentList;
	}	
		
}
