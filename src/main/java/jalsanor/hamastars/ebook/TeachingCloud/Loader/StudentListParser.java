/*
 * SAX handler that maps each Student's UserID to its UserName, keeping document order through a
 * LinkedHashMap. Both attributes are read at the start tag and stored at the matching end tag.
 */
package jalsanor.hamastars.ebook.TeachingCloud.Loader;

import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StudentListParser extends DefaultHandler{

	private String						userID			= "";
	private String						userName		= "";
	private LinkedHashMap<String, String>	studentList   	= new LinkedHashMap<String, String>();
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException 
	{
		if ( name.equals("Student") )
		{
			userID = attributes.getValue("UserID");
			userName = attributes.getValue("UserName");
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
			// A repeated UserID keeps its first position but takes the latest name, since put on
			// an existing key does not change LinkedHashMap order.
			studentList.put(userID, userName);			
		}
	}

	@Override
	public void startDocument() throws SAXException 
	{
	}
	
	public LinkedHashMap<String, String> getStudentList()
	{
		return studentList;
	}
}
