package jalsanor.hamastars.executiveyuan.xmlparser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.EnAndDecryption.MD5;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class RoomIDConverter {

	private static final String DEV = "RoomIDConverter"; // For Debug Message
	/**
	 * Maps the plain room ID to its encoded form; getRoomID searches the values, so it is linear
	 * in table size.
	 */
	public static HashMap<String, String> RoomIDTable; // RoomID =>
														// EncodedID
	public static String rootXMLPath;
	public static int Max = 0;
	private static boolean loadFailed = false; // Keep an unreadable table file from being overwritten

	/**
	 * Replaces the shared static table and path, so every static method acts on whichever instance
	 * was made last.
	 */
	public RoomIDConverter(String rootXMLPath) {
		RoomIDConverter.rootXMLPath = rootXMLPath;
		RoomIDTable = new HashMap<String, String>();
		loadFailed = false;
		File IDTableFile = new File(rootXMLPath + File.separator + "IDTable.dat");
		if (IDTableFile.exists()) {
			loadFile();
		}
		else {
			RoomIDTable = new HashMap<String, String>();
		}
	}

	/**
	 * Get The Room ID by EncodeID From RoomIDTable
	 * 
	 * @param encodedID
	 * @return roomID
	 */
	public static String getRoomID(String encodedID) {
		// Returns an empty string, not null, when no entry has this encoded ID; with duplicate
		// encoded IDs the match depends on HashMap order.
		String roomId = "";
		for (String id : RoomIDTable.keySet()) {
			if (RoomIDTable.get(id).equals(encodedID)) {
				roomId = id;
				break;
			}
		}
		return roomId;
	}

	/**
	 * Get the Encoded ID by RoomId From RoomIDTable
	 * 
	 * @param roomID
	 * @return encodeID
	 */
	public static String getEncodeID(String roomID) {
		return RoomIDTable.get(roomID);
	}

	/**
	 * Save theID in RoomIDTable if it doesn't exist yet.
	 * 
	 * @param roomID
	 */
	public static void saveID(String roomID) {
		// An existing ID is never re-encoded, even if the encoding setting changed after it was
		// stored.
		if (Config.roomIDEncode.equals("Default")) {
			if (!RoomIDTable.containsKey(roomID)) {
				RoomIDTable.put(roomID, roomID);
				saveFile();
			}
		}
		else if (Config.roomIDEncode.equals("MD5")) {
			if (!RoomIDTable.containsKey(roomID)) {
				RoomIDTable.put(roomID, MD5.md5(roomID));
				saveFile();
			}
		}
		else if (Config.roomIDEncode.equals("SerialNum")) {
			if (!RoomIDTable.containsKey(roomID)) {
				// The serial is the table size (or Max if larger) plus one, counted before the
				// put, e.g. 3 stored IDs give "4".
				RoomIDTable.put(roomID, getMax() + "");
				saveFile();
			}
		}
		else { // Default Setting
			if (!RoomIDTable.containsKey(roomID)) {
				RoomIDTable.put(roomID, roomID);
				saveFile();
			}
		}
	}

	/**
	 * Write the RoomIDTable to IDTable.dat as XML.
	 */
	private static void saveFile() {
		if (loadFailed) {
			DebugMessage.errorLog(DEV, "saveFile", "IDTable.dat could not be loaded; not overwriting it");
			return;
		}
		StringBuffer tmpXml = new StringBuffer();
		tmpXml.append("<Root>");
		for (String id : RoomIDTable.keySet()) {
			// IDs are written without XML escaping, so a quote or an ampersand in an ID produces a
			// file that loadFile may fail to parse.
			tmpXml.append("<ID RoomID=\"" + id + "\" " + " EncodedID=" + "\"" + RoomIDTable.get(id) + "\" />");
		}

		tmpXml.append("</Root>");
		byte xmlByte[] = tmpXml.toString().getBytes();
		try {
			// Rewrites the whole file on every new ID; a write failure is only logged, so the
			// table in memory and the file can diverge.
			FileOutputStream os = new FileOutputStream(rootXMLPath + File.separator + "IDTable.dat");
			os.write(xmlByte);
			os.close();
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "saveFile", "Exception = " + e.toString());
		}
	}

	/**
	 * Load the RoomIDTABLE
	 */
	private static void loadFile() {
		File RoomIDTableFile = new File(rootXMLPath + File.separator + "IDTable.dat");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Do not resolve external entities in the table file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// Parser does not support these features; keep its defaults
		}
		IDTableParser ItIDTparser = new IDTableParser();
		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(RoomIDTableFile, ItIDTparser);
			// On a parse error the table keeps its previous contents, which is the empty map set
			// by the constructor.
			RoomIDTable = ItIDTparser.RoomIDTable;
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "loadFile", "Exception = " + e.toString());
			loadFailed = true;
		}
		// Guards against the parser leaving its table null, for example when the root element is
		// missing.
		if (RoomIDTable == null) {
			RoomIDTable = new HashMap<String, String>();
		}
	}

	private static int getMax() {
		int i = 0;
		for (String EncodedID : RoomIDTable.keySet()) {
			i++;
		}
		i = Math.max(i, Max);
		return i + 1;
	}
}
