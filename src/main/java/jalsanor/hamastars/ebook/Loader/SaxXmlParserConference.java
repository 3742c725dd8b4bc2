/*
 * Reads the attributes of Book elements from a SAX stream into one BookXmlData record: room name,
 * category name, attachment name and a numeric position. Each value is exposed by a getter after
 * parsing.
 */
package jalsanor.hamastars.ebook.Loader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.BookCache;

public class SaxXmlParserConference extends DefaultHandler
{

	public BookCache.BookXmlData book = new BookCache.BookXmlData();
	
	private StringBuffer buf;

	@Override
	public void startDocument() throws SAXException
	{

		buf = new StringBuffer();
	}

	@Override
	public void endPrefixMapping(String prefix)
	{

	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException
	{
		// Each Book element overwrites only the fields it carries, so with several Book elements
		// the last one wins for each attribute.
		if (qName.compareTo("Book") == 0)
		{
			for (int i = 0; i < atts.getLength(); i++)
			{
				if (atts.getLocalName(i).equals("RoomName"))
				{
					book.RoomName = atts.getValue(i);
				}
				else if (atts.getLocalName(i).equals("CategoryName"))
				{
					book.CategoryName = atts.getValue(i);
				}
				else if (atts.getLocalName(i).equals("AttachName"))
				{
					book.AttachName = atts.getValue(i);
				}
				else if (atts.getLocalName(i).equals("Position"))
				{
					// Integer.valueOf throws NumberFormatException on text that is not a whole
					// number, such as "2.5", and that exception ends the parse.
					book.Position = Integer.valueOf(atts.getValue(i));
				}
			}
		}
	
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
	{
		
		// The buffer is reset at every closing tag, so it only ever holds the text seen since the
		// last end tag.
		buf.setLength(0);
	}

	@Override
	public void characters(char[] chars, int start, int length) throws SAXException
	{
		buf.append(chars, start, length);
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
	{
	}

	public String getRoomName()
	{

		return book.RoomName;
	}

	public String getCategoryName()
	{
		
		return book.CategoryName;
	}

	public String getAttachName()
	{
		return book.AttachName;
	}

	public int getPosition()
	{
		return book.Position;
	}

	@Override
	public void endDocument() throws SAXException
	{
	}


}
