/*
 * Collects note records from a SAX stream and groups them by the page number of the enclosing
 * ProcedureSlice element. startElement does all the work: a slice selects or creates the list for
 * its page, and each following Note appends its attributes to the current list. getNoteDictionary
 * returns the live map once parsing has finished.
 */
package jalsanor.hamastars.ebook.EPubReader.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FixedLayoutNoteXmlParser extends DefaultHandler {
    /**
     * Maps each page number to the notes read for it, kept in document order.
     */
    private HashMap<Integer, List<HashMap<String, Object>>> noteDictionary = new HashMap<Integer, List<HashMap<String, Object>>>();
    private HashMap<String, Object> note;
    private List<HashMap<String, Object>> noteDictionaryPerPage;
    
    public FixedLayoutNoteXmlParser(Context c) {

    }
    
    @Override
    public void startDocument() throws SAXException {
        
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        
        if(qName.equals("ProcedureSlice")) {
            // A missing or non-numeric page attribute makes Integer.parseInt throw
            // NumberFormatException, which ends the parse.
            Integer page = Integer.parseInt(attributes.getValue("page"));           
            // Only a page not seen before gets a new list; for a page already present, the current
            // list is left as it was.
            if(noteDictionary.get(page) == null) {
                noteDictionaryPerPage = new ArrayList<HashMap<String, Object>>();
                noteDictionary.put(page, noteDictionaryPerPage);
            }
        }
        else if(qName.equals("Note") && noteDictionaryPerPage != null) {
            note = attributeToHashTable(attributes);
            noteDictionaryPerPage.add(note);
        }
    }
    
    private HashMap<String, Object> attributeToHashTable(Attributes attribute) {
        HashMap<String, Object> h = new HashMap<String, Object>();
        for(int i = 0; i < attribute.getLength(); i++)
            h.put(attribute.getQName(i), attribute.getValue(i));
        return h;
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
    }
    
    @Override
    public void endDocument() throws SAXException {
    }
    
    public HashMap<Integer, List<HashMap<String, Object>>> getNoteDictionary() {
        return noteDictionary;
    }
    
}
