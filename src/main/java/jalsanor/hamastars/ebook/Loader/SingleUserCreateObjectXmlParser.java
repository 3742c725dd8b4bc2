/*
 * SAX handler that turns one serialized user-created object into a dictionary. The
 * UserCreateObject element's attributes become its entries, and a Points element adds a flat int
 * array under "Points". A StickyDraw.IntegerPathList element adds a list holding one int array per
 * IntegerPath. Point elements under Points and IntegerPath share the pointArray buffer, which each
 * Points or IntegerPath start resets.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SingleUserCreateObjectXmlParser extends DefaultHandler {
	 private HashMap<String, Object> objectDictionary;
	 private List<int[]> integerPathList;
	 private ArrayList<Integer> pointArray;
	
	public SingleUserCreateObjectXmlParser(Context context) {
	}
	
	@Override
	public void startDocument() throws SAXException {}
 
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		
    	// A later UserCreateObject replaces the dictionary, so getObjectDictionary returns only
    	// the last one.
    	if (qName.equals("UserCreateObject")) {
    		objectDictionary = attributeToHashTable(attributes);
    	} else if (qName.equals("Points")) {
    		pointArray = new ArrayList<Integer>();
    	} else if (qName.equals("Point")) {
    		// Coordinates are parsed as double, truncated toward zero and appended X then Y;
    		// X="12.7" Y="-3.9" adds 12 and -3.
    		pointArray.add((int)Double.parseDouble(attributes.getValue("X")));
    		pointArray.add((int)Double.parseDouble(attributes.getValue("Y")));
        } else if (qName.equals("StickyDraw.IntegerPathList")) {
        	integerPathList = new ArrayList<int[]>();
    	} else if (qName.equals("IntegerPath")) {
    		pointArray = new ArrayList<Integer>();
    	}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
    	if (qName.equals("Points")) {
    		// A Points element that closes before any UserCreateObject is dropped.
    		if (objectDictionary != null && pointArray != null) {
    			int[] pointXY = new int[pointArray.size()];
    			for (int i = 0; i < pointArray.size(); i++) {
    				pointXY[i] = pointArray.get(i).intValue();
    			}
    			objectDictionary.put("Points", pointXY);
    		}
    	} 
    	if (qName.equals("StickyDraw.IntegerPathList")) {
    		if (objectDictionary != null && integerPathList != null) {
    			objectDictionary.put("StickyDraw.IntegerPathList", integerPathList);
    		}
    	} 
    	if (qName.equals("IntegerPath")) {
    		if (objectDictionary != null && pointArray != null) {
    			// Each path becomes [x0, y0, x1, y1, ...] built from the Point elements inside it.
    			int[] pointXY = new int[pointArray.size()];
    			for (int i = 0; i < pointArray.size(); i++) {
    				pointXY[i] = pointArray.get(i).intValue();
    			}
    			if (integerPathList != null) {
    				integerPathList.add(pointXY);
    			}
    		}
    	}
    }

	@Override
	public void endDocument() throws SAXException {}

	private HashMap<String, Object> attributeToHashTable(Attributes attributes) {
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        for (int i = 0; i < attributes.getLength(); i++) {
            // StickyViewVisibility 轉成 Boolean，其餘保留字串
        	if(attributes.getQName(i).equals("StickyViewVisibility")) {
        		// Only the exact string "true" maps to Boolean true; "True" or "1" gives false.
        		if(attributes.getValue(i).equals("true")) {
        			attributeDictionary.put(attributes.getQName(i), true);
        		} else {
        			attributeDictionary.put(attributes.getQName(i), false);
        		}
        	} else {
        		attributeDictionary.put(attributes.getQName(i), attributes.getValue(i));	
        	}
        }
        return attributeDictionary;
    }

	public HashMap<String, Object> getObjectDictionary() {
		return objectDictionary;
	}

}
