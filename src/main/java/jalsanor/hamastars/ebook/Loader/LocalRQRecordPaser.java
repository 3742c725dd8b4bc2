/*
 * SAX handler that reads a question set. The attributes of the Questions element become
 * questionDic, and each Question element adds its own attribute map to questionList.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocalRQRecordPaser extends DefaultHandler {

	String DEV = "QuestionBaseXmlPaser";
	private Context activity;
	
	private ArrayList<Object> questionList;
	private HashMap<String, Object> questionDic;
	
	public LocalRQRecordPaser(Context activity)
	{
		this.activity = activity;
	}

	/**
	 * Both results stay null until a Questions element has been parsed.
	 */
	public ArrayList<Object> getQuestionList()
	{
		return questionList;
	}
	public HashMap<String, Object> getQuestionDic()
	{
		return questionDic;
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
		
		// A Questions element resets both results, so only the last one in a document is kept. A
		// Question element that comes before it finds the list null.
		if(qName.equals("Questions"))
		{
			questionDic = attributeToHashMap(attributes);
			questionList = new ArrayList<Object>();

		}
		else if(qName.equals("Question"))
		{
			questionList.add(attributeToHashMap(attributes));	
		}
		
	}
	

	/**
	 * Values are copied as strings keyed by qualified name, with no conversion.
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
