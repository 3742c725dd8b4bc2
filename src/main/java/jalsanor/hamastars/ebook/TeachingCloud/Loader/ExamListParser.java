/*
 * SAX handler that builds a nested tree from document order. Each Exam map holds its attributes
 * plus "QuestionList", and each Question map holds its attributes plus "AnswerList", a list of
 * Answer attribute maps. Every child attaches to the most recently opened parent, so a Question
 * needs an earlier Exam and an Answer needs an earlier Question. For example, <ExamList><Exam
 * id="1"><Question q="a"><Answer x="y"/></Question></Exam></ExamList> yields [{id=1,
 * QuestionList=[{q=a, AnswerList=[{x=y}]}]}].
 */
package jalsanor.hamastars.ebook.TeachingCloud.Loader;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ExamListParser extends DefaultHandler{
	private HashMap<String,Object> exam;
	private HashMap<String,Object> question;
	private HashMap<String,Object> answer;
	
	private ArrayList<HashMap<String,Object>> examList;
	private ArrayList<HashMap<String,Object>> questionList;
	private ArrayList<HashMap<String,Object>> answerList;
	final String DEV = "ExamListParser";
	public ExamListParser()
	{
		Log.d(DEV, "ExamListParser");
	}
	
	@Override
	public void startDocument() throws SAXException
	{
		Log.d(DEV, "startDocument");
	}
	
	@Override
	public void endDocument() throws SAXException
	{
		Log.d(DEV, "endDocument");
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{
		if ( qName.equals("ExamList") )
		{
			examList = new ArrayList<HashMap<String,Object>>();
		}
		else if ( qName.equals("Exam") )
		{
			exam = attributeToHashMap( attributes );
			questionList = new ArrayList<HashMap<String,Object>>();
			// The empty list is put in the map before it is filled, so later Question elements
			// appear in it through the shared reference; an Exam attribute named QuestionList is
			// overwritten.
			exam.put("QuestionList", questionList);
			examList.add( exam );
		}
		else if ( qName.equals("Question") )
		{
			question = attributeToHashMap( attributes );
			answerList = new ArrayList<HashMap<String,Object>>();
			// As with exams, an attribute named AnswerList on a Question is replaced by the new
			// list.
			question.put("AnswerList", answerList);
			questionList.add( question );
		}
		else if ( qName.equals("Answer") )
		{
			answer = attributeToHashMap( attributes );
			answerList.add( answer );
		}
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
	
	public ArrayList<HashMap<String,Object>> getExamList()
	{
		return examList;
	}
}
