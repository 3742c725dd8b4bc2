/*
 * SAX handler that collects every Note element under NoteList as a map of its attributes, with all
 * values kept as strings; element text is ignored.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StringXMLParser extends DefaultHandler {

    String DEV = "StringXMLParser";
    private List<Object> noteList = null;
    private HashMap<String, Object> note;
    private boolean inTextPosition = false;
    
    private String Name;
    
    private Context activity;

    public StringXMLParser(Context activity) {

        this.activity = activity;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {

        if (name.equals("NoteList")) {
            noteList = new ArrayList<Object>();
        } else if (name.equals("Note")) {
            note = attributeToHashMap(attributes);
            // Relies on NoteList having started first, since noteList is created only there; a
            // second NoteList starts a fresh list.
            noteList.add(note);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
    }

    private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        for (short i = 0; i < attributes.getLength(); i++) {
            attributeDictionary.put(attributes.getQName(i), attributes.getValue(i));
        }
        return attributeDictionary;
    }

    // 取得noteList
    public List<Object> getNoteList() {
        // Null if the document had no NoteList.
        return noteList;
    }

}
