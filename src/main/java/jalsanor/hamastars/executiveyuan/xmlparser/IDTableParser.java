package jalsanor.hamastars.executiveyuan.xmlparser;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads IDTable.dat, &lt;Root&gt;&lt;ID RoomID="" EncodedID=""/&gt;...&lt;/Root&gt;, into RoomIDTable
 * (RoomID to EncodedID). The table is created at the Root element, so a file without it leaves
 * the table null.
 */
public class IDTableParser extends DefaultHandler {
	public HashMap<String, String> RoomIDTable = null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equals("Root")) {
			RoomIDTable = new HashMap<String, String>();
		} else if (qName.equals("ID") && RoomIDTable != null) {
			String roomID = attributes.getValue("RoomID");
			String encodedID = attributes.getValue("EncodedID");
			if (roomID != null && encodedID != null)
				RoomIDTable.put(roomID, encodedID);
		}
	}
}
