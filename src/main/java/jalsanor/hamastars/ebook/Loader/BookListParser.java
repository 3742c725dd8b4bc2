/*
 * SAX handler that gathers each Book element's attributes into booklist, keyed by the file name
 * taken from its FilePath attribute. Each startElement for Book turns the attributes into a string
 * map and stores it. Other elements and the document events only log or do nothing. Run it through
 * a SAX parser first, then read booklist.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BookListParser extends DefaultHandler {
	final String	DEV = "BookListParser";
	Context			context;		//应用程序内容
	public HashMap<String, HashMap<String, String>> booklist;
	public BookListParser(Context context) 
	{
		Log.d(DEV, "BookListParser");
		this.context = context;
		booklist = new HashMap<String, HashMap<String, String>>();
	}
	//!< 当文档开始时
    @Override
    public void startDocument() throws SAXException {
    	Log.d(DEV, "startDocument");
    	
    }
    //!< 当文档结束时
    @Override
    public void endDocument() throws SAXException {
    	Log.d(DEV, "endDocument");
    }
	//!< 当元素开始时
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException 
    {
    	// Two Books whose FilePath values end in the same file name share a key, so the later one
    	// replaces the earlier. A Book with no FilePath passes null to getNameByPath, which throws
    	// a NullPointerException.
    	if(qName.equals("Book")) {		// Book 元素
    		HashMap<String, String> attributedic = attributeToHashMap(attributes);
    		booklist.put(getNameByPath(attributedic.get("FilePath")) , attributedic);
    	}
    }
    //!< 当元素结束时
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException 
    {
    }

    //!< 万能的属性转换字典函数
    private HashMap<String, String> attributeToHashMap(Attributes attributes)
	{
		int i;
		HashMap<String, String> attributedic = new HashMap<String, String>();
		for (i = 0; i < attributes.getLength(); i++) {
			attributedic.put(attributes.getQName(i), attributes.getValue(i));
		}
		return attributedic;
	}
	private String getNameByPath(String fulname)
	{
		// Keeps the text after the last slash: "books/a/b.xml" gives "b.xml". With no slash,
		// lastIndexOf returns -1, so the start index is 0 and the whole string is kept.
		return fulname.substring(fulname.lastIndexOf("/")+1, fulname.length());
	}
}
