/*
 * Runs a SAX parse of one file, passes each event to the handler it is given, and reports success
 * as a boolean. The parsed results live wherever that handler stores them.
 */
package jalsanor.hamastars.magicvr.XmlParser;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlReader {

    public boolean parseXml(String filePath, DefaultHandler handler){
        SAXParser parser = null;
        boolean r = true;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Turning off the external general and parameter entity features stops the parser from
            // loading outside content. A factory that rejects either setting still parses.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // parser keeps its defaults when these features are unsupported
            }
            parser = factory.newSAXParser();
            File f = new File(filePath);
            // A missing file is logged and returns false before any parsing starts.
            if (!f.exists()){
                Log.e("XmlReader", "XML file not found!");
                return false;
            }
            // The stream closes even when the handler or parser throws. Only
            // ParserConfigurationException, SAXException and IOException become a false result;
            // unchecked exceptions from the handler propagate to the caller.
            try (FileInputStream in = new FileInputStream(f)) {
                parser.parse(in, handler);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.e("XmlReader", "ParserConfigurationException " + e.toString());
            r = false;
        } catch (SAXException e) {
            e.printStackTrace();
            Log.e("XmlReader", "SAXException " + e.toString());
            r = false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("XmlReader", "IOException " + e.toString());
            r = false;
        }
        return r;
    }
}
