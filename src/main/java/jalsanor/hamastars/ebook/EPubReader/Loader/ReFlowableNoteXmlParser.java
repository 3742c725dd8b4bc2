/*
 * Collects note records for reflowable books from a SAX stream, grouping them under the
 * htmlFilePath of the enclosing ProcedureSlice. A slice selects or creates the list for its file,
 * each following Note adds its attributes as one map to the current list, and getNoteDictionary
 * returns the live map after parsing.
 */
package jalsanor.hamastars.ebook.EPubReader.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReFlowableNoteXmlParser extends DefaultHandler {
    private HashMap<String, List<HashMap<String, Object>>> noteDictionary = new HashMap<String, List<HashMap<String, Object>>>();
    private HashMap<String, Object> note;
    private List<HashMap<String, Object>> noteDictionaryPerFilePage;
    
    public ReFlowableNoteXmlParser(Context c) {

    }
    
    @Override
    public void startDocument() throws SAXException {
        
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        
        if(qName.equals("ProcedureSlice")) {
            // A slice without htmlFilePath yields a null key, which HashMap accepts.
            String htmlFilePath = attributes.getValue("htmlFilePath");
            // Only a file path not yet present gets a new list; otherwise the current list stays
            // the one last created.
            if(noteDictionary.get(htmlFilePath) == null) {
                noteDictionaryPerFilePage = new ArrayList<HashMap<String, Object>>();
                noteDictionary.put(htmlFilePath, noteDictionaryPerFilePage);
            }
        }
        // Notes before the first slice are ignored, since no list exists yet.
        if(qName.equals("Note") && noteDictionaryPerFilePage != null) {
            note = attributeToHashTable(attributes);
            noteDictionaryPerFilePage.add(note);
        }
    }
    
    /**
     * Copies each attribute under its qualified name, so id="2" becomes {id=2}.
     */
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
    
    public HashMap<String, List<HashMap<String, Object>>> getNoteDictionary() {
        return noteDictionary;
    }
    
}
