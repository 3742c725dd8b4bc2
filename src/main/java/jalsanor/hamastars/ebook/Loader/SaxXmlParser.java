/*
 * Fills one BookXmlData record with a book's name, author, purpose and introduction, taken from
 * the attributes of any ProjectMetadata element in a SAX stream. Callers read the values through
 * the getters after parsing, and attributes on other elements are ignored.
 */
package jalsanor.hamastars.ebook.Loader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.BookCache;

public class SaxXmlParser extends DefaultHandler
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
		// If ProjectMetadata occurs more than once, later attributes overwrite earlier ones, and
		// an attribute that is absent leaves the earlier value in place.
		if (qName.compareTo("ProjectMetadata") == 0)
		{
			for (int i = 0; i < atts.getLength(); i++)
			{
				if (atts.getLocalName(i).equals("Name"))
				{
					book.BookName = atts.getValue(i);
				}
				else if (atts.getLocalName(i).equals("Author"))
				{
					book.Author = atts.getValue(i);
				}
				else if (atts.getLocalName(i).equals("Purpose"))
				{
					// The Purpose attribute is stored in the Outline field, which getBookPurpose
					// reads back.
					book.Outline = atts.getValue(i);
				}
				else if (atts.getLocalName(i).equals("Introduction"))
				{
					book.Introduction = atts.getValue(i);
				}
			}
		}
	
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
	{
		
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

	/**
	 * BookID and IsBookMark are not set by this handler, so their getters return whatever the book
	 * object already held.
	 */
	public String getBookID()
	{

		return book.BookID;
	}

	public String getBookName()
	{
		
		return book.BookName;
	}

	public String getBookAuthor()
	{
		return book.Author;
	}

	public String getBookPurpose()
	{
		return book.Outline;
	}
	

	public String getBookIntroduction()
	{
		return book.Introduction;
	}

	public boolean getIsBookMark()
	{
		return book.IsBookMark;
	}

	@Override
	public void endDocument() throws SAXException
	{
	}
}
