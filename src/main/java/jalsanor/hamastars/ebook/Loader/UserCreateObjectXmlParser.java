package jalsanor.hamastars.ebook.Loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the whole-book notes XML that Controller.saveUserCreateObject writes:
 * ProcedureSliceList / ProcedureSlice page="n" / UserCreateObjectList / UserCreateObject, each
 * object's attributes plus optional Points and StickyDraw.IntegerPathList children. The result
 * maps the page string to that page's list of object maps, read the same way as
 * SingleUserCreateObjectXmlParser reads one object.
 */
public class UserCreateObjectXmlParser extends DefaultHandler {
	private HashMap<String, List<HashMap<String, Object>>> hashTable;
	private List<HashMap<String, Object>> objectList;
	private HashMap<String, Object> objectDictionary;
	private List<int[]> integerPathList;
	private ArrayList<Integer> pointArray;
	private String page;

	/**
	 * Whether the notes carry the book's purchased patch. The notes format in this tree defines
	 * no patch marker, so this purchase unlock is never granted by a notes file.
	 */
	public boolean hasPatch = false;
	/** True once the file holds at least one user-created object. */
	public boolean hasNote = false;

	public UserCreateObjectXmlParser(Context context) {
	}

	@Override
	public void startDocument() throws SAXException {
		hashTable = new HashMap<String, List<HashMap<String, Object>>>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		if (qName.equals("ProcedureSlice")) {
			page = attributes.getValue("page");
			objectList = new ArrayList<HashMap<String, Object>>();
		} else if (qName.equals("UserCreateObject")) {
			objectDictionary = attributeToHashTable(attributes);
		} else if (qName.equals("Points")) {
			pointArray = new ArrayList<Integer>();
		} else if (qName.equals("Point")) {
			if (pointArray != null) {
				pointArray.add((int) Double.parseDouble(attributes.getValue("X")));
				pointArray.add((int) Double.parseDouble(attributes.getValue("Y")));
			}
		} else if (qName.equals("StickyDraw.IntegerPathList")) {
			integerPathList = new ArrayList<int[]>();
		} else if (qName.equals("IntegerPath")) {
			pointArray = new ArrayList<Integer>();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals("Points")) {
			if (objectDictionary != null && pointArray != null)
				objectDictionary.put("Points", toIntArray(pointArray));
			pointArray = null;
		} else if (qName.equals("IntegerPath")) {
			if (integerPathList != null && pointArray != null)
				integerPathList.add(toIntArray(pointArray));
			pointArray = null;
		} else if (qName.equals("StickyDraw.IntegerPathList")) {
			if (objectDictionary != null && integerPathList != null)
				objectDictionary.put("StickyDraw.IntegerPathList", integerPathList);
			integerPathList = null;
		} else if (qName.equals("UserCreateObject")) {
			// An empty element still takes its place, so list positions match the saved order.
			if (objectList != null) {
				objectList.add(objectDictionary != null ? objectDictionary : new HashMap<String, Object>());
				hasNote = true;
			}
			objectDictionary = null;
		} else if (qName.equals("ProcedureSlice")) {
			if (page != null && objectList != null)
				hashTable.put(page, objectList);
			page = null;
			objectList = null;
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	private static int[] toIntArray(List<Integer> list) {
		int[] xy = new int[list.size()];
		for (int i = 0; i < list.size(); i++)
			xy[i] = list.get(i).intValue();
		return xy;
	}

	/** StickyViewVisibility becomes a Boolean ("true" only); every other attribute stays a string. */
	private HashMap<String, Object> attributeToHashTable(Attributes attributes) {
		HashMap<String, Object> dictionary = new HashMap<String, Object>();
		for (int i = 0; i < attributes.getLength(); i++) {
			if (attributes.getQName(i).equals("StickyViewVisibility")) {
				dictionary.put(attributes.getQName(i), attributes.getValue(i).equals("true"));
			} else {
				dictionary.put(attributes.getQName(i), attributes.getValue(i));
			}
		}
		return dictionary;
	}

	public HashMap<String, List<HashMap<String, Object>>> getHashTable() {
		if (hashTable == null)
			hashTable = new HashMap<String, List<HashMap<String, Object>>>();
		return hashTable;
	}
}
