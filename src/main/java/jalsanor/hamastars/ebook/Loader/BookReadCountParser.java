package jalsanor.hamastars.ebook.Loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.BookCache;

/**
 * SAX handler that reads a login ID, a password and a list of books from one document. Text is
 * buffered only between the LoginID or PassWord start and end tags, because the isText flag gates
 * characters(). endElement then copies the buffer into the matching field and empties it. Each
 * Book element's attributes become a string map appended to books, which a Books element must
 * create first. getBooks hands that list back after parsing.
 */
public class BookReadCountParser extends DefaultHandler {
	private StringBuffer buf;
	private boolean isText=false;
	public String	PassWord;
	public String 	LoginID;
	public List<HashMap<String, String>> books;
	public BookCache.BookXmlData book;
	
	public BookReadCountParser()
	{
		book = new BookCache.BookXmlData();
	}	
	
    @Override
    public void startDocument() throws SAXException {
        // Recreated for each document, so text left from an earlier parse is dropped.
        buf = new StringBuffer();
    }
	
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        
    	if (qName.equals("LoginID")) { 
        	isText=true;
        } else if (qName.equals("PassWord")) { 
        	isText=true;
        } 
        else if (qName.equals("Books")) { 
        	// A later Books element replaces the list, discarding the books read before it.
        	books = new ArrayList<HashMap<String, String>>();
        } 
        else if (qName.equals("Book")) { 	
    		books.add(attributeToHashTableByString(attributes));
        }
    }
	
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
    	if (qName.equals("LoginID")) {
    		isText=false;
    		LoginID = buf.toString();
    		// Emptying the buffer stops LoginID text from being prefixed to the PassWord value.
    		buf.setLength(0);
       } else if (qName.equals("PassWord")) {
       		isText=false;
       		PassWord = buf.toString();
       		buf.setLength(0);
       }
    }
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (isText) {
        	// A parser may deliver one element's text in several chunks, so each chunk is appended
        	// rather than assigned.
        	buf.append(ch, start, length);
        }
    }
    
    //!< 万能的属性转换字典函数
    private HashMap<String, Object> attributeToHashTable(Attributes attributes)
	{
		int i;
		HashMap<String, Object> attributedic = new HashMap<String, Object>();
		for (i = 0; i < attributes.getLength(); i++) {
			attributedic.put(attributes.getQName(i), attributes.getValue(i));
		}
		return attributedic;
	}
    
    //!< 万能的属性转换字典函数
    private HashMap<String, String> attributeToHashTableByString(Attributes attributes)
	{
		int i;
		HashMap<String, String> attributedic = new HashMap<String, String>();
		for (i = 0; i < attributes.getLength(); i++) {
			attributedic.put(attributes.getQName(i), attributes.getValue(i));
		}
		return attributedic;
	}
    
    /**
     * Returns null if the document had no Books element.
     */
    public List<HashMap<String, String>> getBooks(){
    	return this.books;
    }
}
