/*
 * SAX handler that turns a quiz history document into a list holding one attribute map per Quiz
 * element.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocalRQHistoryPaser extends DefaultHandler {

	String DEV = "LocalRQHistoryPaser";
	private Context activity;
	
	private List<Object> historyList;

	
	public LocalRQHistoryPaser(Context activity)
	{
		this.activity = activity;
	}

	/**
	 * Null until a QuizHistory element has been parsed.
	 */
	public List<Object> getHistoryList()
	{
		return historyList;
	}
	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		

	}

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
		
		// A QuizHistory element starts a new list and discards any earlier one. A Quiz element
		// that comes before any QuizHistory finds the list still null. Text and end tags are
		// ignored.
		if(qName.equals("QuizHistory"))
		{
			historyList = new ArrayList<Object>();
		}
		else if(qName.equals("Quiz"))
		{
			historyList.add(attributeToHashMap(attributes));
		}
        
		
	}
	

	/**
	 * Maps each attribute's qualified name to its string value, with no type conversion.
	 */
	private HashMap<String, Object> attributeToHashMap(Attributes attribute)
	{
		HashMap<String, Object> modelMap = new HashMap<String, Object>();
		int attrCount = attribute.getLength();
		for (short i=0; i < attrCount; i++) {
			modelMap.put(attribute.getQName(i), attribute.getValue(i));	
		}
		return modelMap;
	}
	

}
