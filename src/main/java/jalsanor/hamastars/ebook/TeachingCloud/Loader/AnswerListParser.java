/*
 * SAX handler that collects each Answer element as a map of all its attributes, keyed by qualified
 * name, with string values. The list is created only at an AnswerList start tag. An Answer must
 * therefore come after one, and a document with no AnswerList returns null from getAnswerList.
 */
package jalsanor.hamastars.ebook.TeachingCloud.Loader;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AnswerListParser extends DefaultHandler{
	
	private HashMap<String,Object> answer;
	private ArrayList<HashMap<String,Object>> answerList;
	
	public AnswerListParser()
	{
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if ( qName.equals("AnswerList") )
		{
			// A second AnswerList element starts a fresh list, dropping the answers collected
			// before it.
			answerList = new ArrayList<HashMap<String,Object>>();
		}
		else if ( qName.equals("Answer") )
		{
			answer = attributeToHashMap( attributes );
			answerList.add( answer );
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
	
	public ArrayList<HashMap<String,Object>> getAnswerList()
	{
		return answerList;
	}
}
