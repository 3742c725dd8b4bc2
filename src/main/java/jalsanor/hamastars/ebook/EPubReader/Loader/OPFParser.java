/*
 * Reads the OPF package document named in the shared book properties with a DOM parser and stores
 * three collections in opfResult: metadata children keyed by element name, manifest item
 * attributes, and spine itemref attributes. parse takes its path from EPubReader.ePubBookProperty
 * and writes its result back there, so it must run before any code that reads opfResult, such as
 * the table-of-contents loader. Any failure is logged and swallowed.
 */
package jalsanor.hamastars.ebook.EPubReader.Loader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class OPFParser {
    private final String TAG = "OPFParser";
    
    public void parse() {
        DebugMessage.functionLog(TAG, "parse");
        try {
            File opf = new File(EPubReader.ePubBookProperty.opfFilePath);
            // Keyed by node name, so a repeated element such as two dc:creator entries keeps only
            // the last one's map.
            HashMap<String, Object> metadataItemList = new HashMap<String, Object>();
            ArrayList<HashMap<String, String>> manifestItemList = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> spineItemList = new ArrayList<HashMap<String, String>>();
            FileInputStream opfInput;
            
            opfInput = new FileInputStream(opf);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            // Entity and external DTD loading are turned off before the builder is created,
            // because factory features apply to builders made afterwards.
            disableExternalEntities(dbFactory);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(opfInput);
            Element root = doc.getDocumentElement();
            
            NodeList metadataNodeList = root.getElementsByTagName("metadata");
            // getElementsByTagName matches every metadata element at any depth, and each one is
            // walked in turn.
            for (int i = 0; i < metadataNodeList.getLength(); i++) {
                NodeList metadataItems = ((Element) metadataNodeList.item(i))
                        .getChildNodes();
                // getChildNodes includes the whitespace text nodes between elements, so this loop
                // visits those as well.
                for (int j = 0; j < metadataItems.getLength(); j++) {
                    HashMap<String, String> temp = new HashMap<String, String>();
                    // Only element nodes carry attributes; text and comment nodes return null here
                    // and add nothing.
                    if (metadataItems.item(j).getAttributes() != null) {
                        for (int k = 0; k < metadataItems.item(j)
                                .getAttributes().getLength(); k++) {
                            temp.put(metadataItems.item(j).getAttributes()
                                    .item(k).getNodeName(), metadataItems
                                    .item(j).getAttributes().item(k)
                                    .getNodeValue());
                        }
                    }
                    // Text is stored under TextContent only when non-empty; a whitespace-only text
                    // node passes this test and is stored under the key #text, each such node
                    // replacing the previous one.
                    if(!(metadataItems.item(j).getTextContent() == null || metadataItems.item(j).getTextContent().equals(""))) {
                    	temp.put("TextContent", metadataItems.item(j).getTextContent());
                    }
                    metadataItemList.put(metadataItems.item(j).getNodeName(), temp);
                }
            }
            
            NodeList manifestNodeList = root.getElementsByTagName("manifest");
            for (int i = 0; i < manifestNodeList.getLength(); i++) {
                NodeList manifestItems = ((Element) manifestNodeList.item(i))
                        .getChildNodes();
                for (int j = 0; j < manifestItems.getLength(); j++) {
                    // Unlike metadata, only item children are kept here, so whitespace text nodes
                    // are skipped.
                    if (manifestItems.item(j).getNodeName().equals("item")) {
                        HashMap<String, String> temp = new HashMap<String, String>();
                        if (manifestItems.item(j).getAttributes() != null) {
                            for (int k = 0; k < manifestItems.item(j)
                                    .getAttributes().getLength(); k++) {
                                temp.put(manifestItems.item(j).getAttributes()
                                        .item(k).getNodeName(), manifestItems
                                        .item(j).getAttributes().item(k)
                                        .getNodeValue());
                            }
                        }
                        // Each map holds the item's attributes by name, e.g. id, href and
                        // media-type, plus properties when present; TableOfContentParser looks up
                        // href and properties in these maps.
                        manifestItemList.add(temp);
                    }
                }
            }
            
            NodeList spineNodeList = root.getElementsByTagName("spine");
            for (int i = 0; i < spineNodeList.getLength(); i++) {
                NodeList spineItems = ((Element) spineNodeList.item(i))
                        .getChildNodes();
                for (int j = 0; j < spineItems.getLength(); j++) {
                    // Spine order is kept: itemref entries are appended in document order, each
                    // map holding attributes such as idref.
                    if (spineItems.item(j).getNodeName().equals("itemref")) {
                        HashMap<String, String> temp = new HashMap<String, String>();
                        if (spineItems.item(j).getAttributes() != null) {
                            for (int k = 0; k < spineItems.item(j)
                                    .getAttributes().getLength(); k++) {
                                temp.put(spineItems.item(j).getAttributes()
                                        .item(k).getNodeName(), spineItems
                                        .item(j).getAttributes().item(k)
                                        .getNodeValue());
                            }
                        }
                        spineItemList.add(temp);
                    }
                }
            }
            
            // opfResult is replaced only after all three sections have parsed, so after an
            // exception any earlier value stays in place.
            EPubReader.ePubBookProperty.opfResult = new HashMap<String, Object>();
            EPubReader.ePubBookProperty.opfResult.put("metadataItemList", metadataItemList);
            EPubReader.ePubBookProperty.opfResult.put("manifestItemList", manifestItemList);
            EPubReader.ePubBookProperty.opfResult.put("spineItemList", spineItemList);
            
        } catch (Exception e) {
            DebugMessage.errorLog(TAG, "parse", "Exception: " + e.toString());
        }
    }
    
    /**
     * Each feature is set separately, so an implementation that rejects one still gets the others
     * disabled.
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd" };
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser implementation
            }
        }
    }
}
