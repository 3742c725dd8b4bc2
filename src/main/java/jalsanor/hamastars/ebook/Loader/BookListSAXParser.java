/*
 * SAX handler that builds bookList as an ordered list of attribute maps, one for each Book
 * element. A BookList element starts a fresh list. The document must therefore open BookList
 * before any Book, or the add reaches a null list. All other callbacks do nothing.
 */
package jalsanor.hamastars.ebook.Loader;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BookListSAXParser extends DefaultHandler{

	public ArrayList<HashMap<String, String>> bookList;
	public BookListSAXParser(){
		
	}
	public void startDocument() throws SAXException {

	}

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startElement(String uri, String localName,
                    String qName, Attributes attributes) throws SAXException {
    	
    	// Each BookList element replaces the list, so only the Books after the last BookList are
    	// kept.
    	if(qName.equals("BookList")){
    		bookList = new ArrayList<HashMap<String, String>>();
    	}
    	else if(qName.equals("Book")){
    		attributeToHashMap(attributes);
    		bookList.add(attributeToHashMap(attributes));
    	}
    }
    
    /**
     * Copies each attribute into a new map keyed by its qualified name. Values stay strings, and
     * the attribute order is not kept.
     */
    private HashMap<String, String> attributeToHashMap(Attributes attributes)
	{
		int i;
		HashMap<String, String> attributedic = new HashMap<String, String>();
		for (i = 0; i < attributes.getLength(); i++) {
			attributedic.put(attributes.getQName(i), attributes.getValue(i));
		}
		return attributedic;
	}
    @Override
    public void endElement(String uri, String localName,
                    String qName) throws SAXException {

    }

    @Override
    public void characters(char[] ch, int start, int length)
                    throws SAXException {

    }


    @Override
    public void endPrefixMapping(String prefix) {

    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
           
    }
}
