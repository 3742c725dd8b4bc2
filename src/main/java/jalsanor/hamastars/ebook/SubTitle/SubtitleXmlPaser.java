/*
 * SAX handler that turns a subtitle XML document into a page-number-to-text map and keeps the lang
 * attribute of the Wellero.Subtitle element. Each ProcedureSlice's value and page attributes are
 * read at its start tag and stored when its end tag arrives. Elements are matched by qName.
 */
package jalsanor.hamastars.ebook.SubTitle;

import android.content.Context;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SubtitleXmlPaser extends DefaultHandler 
{
	private static final String		TAG					= "SubtitleXmlPaser";
	private HashMap<Integer,String>	subtitleDictionary	= null;
	private String                  language            ="";
	private int						page				= 0;
	private String 					subtitle 		    = "";

	public SubtitleXmlPaser(Context context) 
	{
		subtitleDictionary = new HashMap<Integer,String>();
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
		if(name.equals("ProcedureSlice"))
		{
			// A repeated page number overwrites the earlier text.
			subtitleDictionary.put(page, subtitle);		
		}
	}

	@Override
	public void startDocument() throws SAXException 
	{
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException 
	{
		if ( name.equals("Wellero.Subtitle") )
		{
			// getValue returns null when lang is absent.
			language = attributes.getValue("lang");
		}
		else if ( name.equals("ProcedureSlice") )
		{
			subtitle = attributes.getValue("value");
			// A missing or non-numeric page attribute makes parseInt throw, which ends the parse;
			// pages stored before that remain in the map.
			page = Integer.parseInt(attributes.getValue("page"));
		}
	}

	public HashMap<Integer,String> getSubtitleDictionary()
	{
		return this.subtitleDictionary;
	}
	
	public String getLanguage()
	{
		return this.language;
	}
}
