/*
 * SAX handler that attaches searchable text positions to already loaded slices. The n-th
 * ProcedureSlice element in the document is matched to the n-th entry of the given list. The
 * TextPosition entries inside it are handed to that slice when the element closes. Collection runs
 * only while the controller's searchEngineButton exists; otherwise slices are counted but receive
 * nothing. Each position is a map of its left and top attributes plus its text under "content",
 * and the TextPositionList's attributes go along as a separate map.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;

public class TextLocationXmlPaser extends DefaultHandler {

    String DEV = "IndexXmlPaser";

    private List<HashMap<String, Object>> textPositionDictionaryArray;
    private HashMap<String, Object> textPositionDictionary;
    private HashMap<String, Object> textPositionDictionaryArrayAttribute;
    private Context activity;
    private List<GeneralProcedureSlice> ProcedureSliceList;
    private GeneralProcedureSlice procedureSlice = null;

    /**
     * Index of the next slice to match; it advances at each ProcedureSlice start.
     */
    private int count;
    private boolean inTextPosition = false;
    int index = 0;

    public TextLocationXmlPaser(Context activity, List<GeneralProcedureSlice> procedureSliceList) {

        this.activity = activity;
        count = 0;
        ProcedureSliceList = procedureSliceList;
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

        if (name.compareTo("ProcedureSlice") == 0) {
            // The document must not hold more ProcedureSlice elements than the list has entries,
            // or get throws IndexOutOfBoundsException.
            procedureSlice = ProcedureSliceList.get(count);
            count++;
        } else if (name.compareTo("TextPositionList") == 0) {
            // The button is checked anew at every event, so positions are only gathered while it
            // exists.
            if (Main.controller.buttonController.searchEngineButton != null) {
                textPositionDictionaryArray = new ArrayList<HashMap<String, Object>>();
                textPositionDictionaryArrayAttribute = attributeToHashMap(attributes);
            }
        } else if (name.compareTo("TextPosition") == 0) {
            if (Main.controller.buttonController.searchEngineButton != null) {
                textPositionDictionary = PDFTextattributeToHashMap(attributes);
                inTextPosition = true;
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (inTextPosition) {
            // Each text chunk is kept whole and overwrites the previous one.
            textPositionDictionary.put("content", new String(ch, start, length));
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (name.equals("TextPosition")) {
            if (Main.controller.buttonController.searchEngineButton != null) {
                inTextPosition = false;
                // Positions with no text are dropped, since an empty element triggers no
                // characters call.
                if (textPositionDictionary.containsKey("content")) {
                    textPositionDictionaryArray.add(textPositionDictionary);
                }
            }
        } else if (name.compareTo("ProcedureSlice") == 0) {
            // The array is reset after each slice, so a slice with no TextPositionList gets none.
            if (textPositionDictionaryArray != null && !textPositionDictionaryArray.isEmpty()) {
                procedureSlice.setTextPositionDictionaryArray(textPositionDictionaryArray);
                procedureSlice.setTextPositionDictionaryArrayAttribute(textPositionDictionaryArrayAttribute);
            }
            textPositionDictionaryArray = null;
            textPositionDictionaryArrayAttribute = null;
        }
    }

    private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        for (short i = 0; i < attributes.getLength(); i++) {
            attributeDictionary.put(attributes.getQName(i), attributes.getValue(i));

        }
        return attributeDictionary;
    }

    private HashMap<String, Object> PDFTextattributeToHashMap(Attributes attributes) {
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        for (short i = 0; i < attributes.getLength(); i++) {

            // Only left and top are kept, as strings; other attributes are discarded.
            if (attributes.getQName(i).equals("left") || attributes.getQName(i).equals("top"))
                attributeDictionary.put(attributes.getQName(i), attributes.getValue(i));

        }
        return attributeDictionary;
    }

    /**
     * True once any TextPosition has been read, since the field is never cleared afterwards.
     */
    public boolean hasTextPositionDictionary() {
        return textPositionDictionary != null;
    }

}
