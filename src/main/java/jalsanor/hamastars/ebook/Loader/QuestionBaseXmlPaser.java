/*
 * Builds one nested map for a question bank from SAX events. The root QuestionBase map gets its
 * attributes, and the TrueFalse and SingleChoice sections each get a map holding a list of
 * question maps. Each SingleChoiceQuestion holds its own list of Choice maps. Open tags fill the
 * current section and question through shared fields, and the closing QuestionBase tag links the
 * section maps into the root, so the result is complete only after the whole document has been
 * parsed.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QuestionBaseXmlPaser extends DefaultHandler
{
	String DEV="QuestionBaseXmlPaser";
	private Context activity;
	
	private HashMap<String,Object> QuestionBaseDictionary=null; 

	private HashMap<String,Object> trueFalseDictionary=null; 
	private HashMap<String,Object> singleChoiceDictionary=null; 
	private HashMap<String,Object> multipleChoiceDictionary=null; 
	
	private List<HashMap<String,Object>> trueFalseList=null;
	private List<Object> singleChoiceList=null;
	private List<Object> multipleChoiceList=null;
	/**
	 * This is the choice list of the latest SingleChoiceQuestion, and each Choice element is
	 * appended to whichever question opened last.
	 */
	private List<HashMap<String,Object>> ChoiceList=null;
	
	private HashMap<String,Object> Choice=null;
	
	
	public QuestionBaseXmlPaser(Context act)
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
		if (qName.equals("QuestionBase"))
		{
			QuestionBaseDictionary=attributeToHashMap(atts);
			
		}
		else if (qName.equals("TrueFalse"))
		{
			trueFalseDictionary=attributeToHashMap(atts);
			trueFalseList=new ArrayList<HashMap<String,Object>>();
			trueFalseDictionary.put("trueFalseList", trueFalseList);
		}
		else if (qName.equals("SingleChoice"))
		{
			singleChoiceDictionary=attributeToHashMap(atts);
			singleChoiceList=new ArrayList<Object>();
			singleChoiceDictionary.put("singleChoiceList", singleChoiceList);
		}
		else if (qName.equals("MultipleChoice"))
		{
			// MultipleChoice keeps only its attributes, and no question list is made for it.
			multipleChoiceDictionary=attributeToHashMap(atts);
		}
		
		else if (qName.equals("TrueFalseQuestion"))
		{
			// A TrueFalseQuestion needs an open TrueFalse section, since its list is created only
			// there; the same holds for SingleChoiceQuestion and SingleChoice, and for Choice and
			// SingleChoiceQuestion.
			HashMap<String,Object> TrueFalse=attributeToHashMap(atts);
			trueFalseList.add(TrueFalse);
		}
		
		else if (qName.equals("SingleChoiceQuestion"))
		{
			HashMap<String,Object> SingleChoice=attributeToHashMap(atts);
			
			ChoiceList=new ArrayList<HashMap<String,Object>>();
			SingleChoice.put("ChoiceList", ChoiceList);
			
			singleChoiceList.add(SingleChoice);
			
		}
		
		else if (qName.equals("Choice"))
		{
			Choice=attributeToHashMap(atts);
			ChoiceList.add(Choice);
		}
		
	}
	
	public void endElement(String namespaceURI, String localName, String qName)throws SAXException 
	{
		if (qName.equals("QuestionBase"))
		{
			// Sections that never appeared stay null and add no key. Section fields keep their
			// values across parses until release() clears them.
			if (trueFalseDictionary!=null)
				QuestionBaseDictionary.put("trueFalseDictionary", trueFalseDictionary);
			if (singleChoiceDictionary!=null)
				QuestionBaseDictionary.put("singleChoiceDictionary", singleChoiceDictionary);
			if (multipleChoiceDictionary!=null)
				QuestionBaseDictionary.put("multipleChoiceDictionary", multipleChoiceDictionary);
		}
	}
	
	public void characters(char ch[], int start, int length)throws SAXException
	{
		
	}
	
	private HashMap<String,Object> attributeToHashMap(Attributes attrs)
	{
		HashMap<String,Object> item=new HashMap<String,Object>();
		for (short i=0;i<attrs.getLength();i++)
		{
			String name=attrs.getQName(i);
			String value=attrs.getValue(i);
			item.put(name, value);
		}
		return item;
	}
	
	public HashMap<String,Object> getQuestionBaseDictionary()
	{
		return QuestionBaseDictionary;
	}
	
	/**
	 * Drops every reference so the built maps can be collected; getQuestionBaseDictionary returns
	 * null afterwards.
	 */
	public void release()
	{		
		QuestionBaseDictionary=null; 
		trueFalseDictionary=null; 
		singleChoiceDictionary=null; 
		multipleChoiceDictionary=null; 
		trueFalseList=null;
		singleChoiceList=null;
		multipleChoiceList=null;
		ChoiceList=null;
		Choice=null;
	}
	
}
