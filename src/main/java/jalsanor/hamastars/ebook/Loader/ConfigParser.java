/*
 * A SAX handler that collects the text of each `bool` and `string` element into Dic, keyed by its
 * name attribute. Both kinds are stored as String values. Read Dic after parsing finishes.
 */
package jalsanor.hamastars.ebook.Loader;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigParser extends DefaultHandler {
	public HashMap<String, Object> Dic;
	final String DEV="ConfigParser";
	
	String attributesName;
	String data;
	StringBuffer buf; 
	
	
	
	@Override
	public void endDocument() throws SAXException {
	

	}

	@Override
	public void endPrefixMapping(String prefix) {

	}

	@Override
	public void startDocument() throws SAXException {
		// Fresh per document, so reusing the handler discards the previous results.
		buf=new StringBuffer();
		Dic=new HashMap<String, Object>();
	

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Resets data so that text gathered before this element is not stored with it.
		if(qName.equals("bool"))
		{
		    data="";
			attributesName=attributes.getValue("name");
		}
		else if(qName.equals("string"))
		{
		    data="";
			attributesName=attributes.getValue("name");
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		
		// A bool is kept as its text, such as "true", and not as a Boolean. A repeated name
		// overwrites the earlier value.
		if(qName.equals("bool"))
			Dic.put(attributesName, data);
		else if(qName.equals("string"))
			Dic.put(attributesName, data);

	}
	


	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// buf is emptied after each chunk, so only data accumulates, which joins split chunks.
		// Text outside elements also lands in data until the next start resets it.
		String restName = buf.append(ch, start, length).toString();
		data+=restName;
		
		buf.replace(0, buf.length(), "");

	}
	

	private HashMap<String, Object> attributeToHashMap(Attributes attributes)
	{
		HashMap<String, Object> dic=new HashMap<String, Object>();
		for(int i=0;i<attributes.getLength();i++)
		{
			dic.put(attributes.getQName(i), attributes.getValue(i));
		}
		return dic;
		
	}
	

}
