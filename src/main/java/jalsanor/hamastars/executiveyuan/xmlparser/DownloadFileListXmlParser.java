/*
 * SAX handler that collects the attribute maps of File elements into downloadFileList and keeps
 * the attributes of the last Meeting seen in meetingDic. Each DownloadFileList or DownloadFileInfo
 * start tag replaces the list with a new empty one, so only the File elements after the last such
 * tag remain.
 */
package jalsanor.hamastars.executiveyuan.xmlparser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * parser file list for downloading files
 *
 */
public class DownloadFileListXmlParser extends DefaultHandler {
	
	public HashMap<String, Object> meetingDic;
	public ArrayList<HashMap<String, Object>> downloadFileList;
	@SuppressWarnings("unused")
	private StringBuffer buf;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endPrefixMapping(String prefix) {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		if (qName.equals("Meeting")) {
			// This branch has no return, but Meeting matches none of the checks below it, so the
			// method ends anyway.
			meetingDic = this.attributeToHashMap(attributes);
		}
		
		if (qName.equals("DownloadFileList")) {
			
			downloadFileList = new ArrayList<HashMap<String,Object>>();
			
			return;
		}
		if (qName.equals("DownloadFileInfo")) {
			// For example, two files, then a DownloadFileInfo, then one more file leaves a list
			// holding one entry.
			downloadFileList = new ArrayList<HashMap<String, Object>>();
			return;
		}
		
		if (qName.equals("File")) {
			// A File that comes before either list tag throws NullPointerException, because the
			// list is still null.
			downloadFileList.add(this.attributeToHashMap(attributes));
			return;
		}

	}

	// transform attributes to hashmap
	private HashMap<String, Object> attributeToHashMap(Attributes attributes) {
		HashMap<String, Object> returnDictionary = new HashMap<String, Object>();
		for (short index = 0; index < attributes.getLength(); index++) {
			returnDictionary.put(attributes.getQName(index),attributes.getValue(index));
		}
		return returnDictionary;
	}
}
