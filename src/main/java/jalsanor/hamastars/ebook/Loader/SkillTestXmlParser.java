/*
 * SAX handler that builds a language, class and level tree from element attributes. Datas starts
 * the top list, each Lang map gets a "ClassList" and each Class map gets a "LevelList". Each Level
 * is a plain attribute map. Children attach to the most recently started parent, so the tree
 * follows document nesting order; text and end tags are ignored.
 */
package jalsanor.hamastars.ebook.Loader;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SkillTestXmlParser extends DefaultHandler {
    private ArrayList<Object> langList;
    private HashMap<String, Object> LangDictionary;
    private ArrayList<Object> classList;
    private HashMap<String, Object> classDictionary;
    private ArrayList<HashMap<String, Object>> levelList;
    
    public SkillTestXmlParser() {
    }

    @Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
    	if (qName.equals("Datas")) {
    		langList = new ArrayList<Object>();
    	} else if(qName.equals("Lang")) {
			LangDictionary = attributeToHashMap(attributes);
			// Relies on Datas having started first, since langList is created only there.
			langList.add(LangDictionary);
			
			//Class list
			classList = new ArrayList<Object>();
			LangDictionary.put("ClassList", classList);
		} else if (qName.equals("Class")) {
			classDictionary = attributeToHashMap(attributes);
			// Attaches to the class list of the last Lang opened.
			classList.add(classDictionary);
			
			//Level list
			levelList = new ArrayList<HashMap<String,Object>>();
			classDictionary.put("LevelList", levelList);
		} else if(qName.equals("Level")) {
			HashMap<String, Object> arribute = attributeToHashMap(attributes);
			levelList.add(arribute);
		} 
    }

    @Override
	public void characters(char[] ch, int start, int length) throws SAXException { }

	@Override
	public void endDocument() throws SAXException { }

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException { }

	@Override
	public void endPrefixMapping(String arg0) { }

	@Override
	public void startDocument() throws SAXException { }

	@Override
	public void startPrefixMapping(String arg0, String arg1) { }
	
    private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        for (short i = 0; i < attributes.getLength(); i++) {
            // Every value is kept as a string keyed by its qualified name.
            attributeDictionary.put(attributes.getQName(i), attributes.getValue(i));
        }
        return attributeDictionary;
    }
    
	public ArrayList<Object> getLangList() {
		// Null until a Datas element has been parsed.
		return langList;
	}
}
