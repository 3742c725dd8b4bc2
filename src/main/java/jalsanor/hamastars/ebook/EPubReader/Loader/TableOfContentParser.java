/*
 * Builds the book's table of contents from either an NCX file or an EPUB 3 navigation document,
 * choosing between them by the manifest that OPFParser stored in
 * EPubReader.ePubBookProperty.opfResult. getToc scans the manifest, records which format it picked
 * in isTocNcx, and delegates: the NCX path returns a flat list of entries, while the nav path
 * builds a tree in which each entry may hold a nextLayer list. Each entry is a map with title and
 * href, and the href is prefixed with the OPF folder path.
 */
package jalsanor.hamastars.ebook.EPubReader.Loader;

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

public class TableOfContentParser {
    private final String TAG = "TableOfContentParser";
    
    public TableOfContentParser() {

    }
    
    /**
     * Turns off external entities and external DTD loading one feature at a time, so an
     * unsupported feature does not stop the rest.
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
    
    /**
     * Requires opfResult to be filled first; otherwise the lookup throws NullPointerException.
     * Manifest items are checked in order, and the first whose href is exactly toc.ncx or whose
     * properties value is exactly nav decides the format. A toc.ncx stored in a subfolder, or a
     * properties list like "nav scripted", does not match. Returns null when neither is found.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<HashMap<String, Object>> getToc() throws Exception {
        ArrayList<HashMap<String, String>> itemList = (ArrayList<HashMap<String, String>>) EPubReader.ePubBookProperty.opfResult
                .get("manifestItemList");
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).containsKey("href")
                    && itemList.get(i).get("href").equals("toc.ncx")) {
                EPubReader.ePubBookProperty.isTocNcx = true;
                // The folder path is joined by plain concatenation, so it must already end with a
                // separator.
                return getTocNcx(EPubReader.ePubBookProperty.opfFileFolderPath
                        + "toc.ncx");
            } else if (itemList.get(i).containsKey("properties")
                    && itemList.get(i).get("properties").equals("nav")) {
                EPubReader.ePubBookProperty.isTocNcx = false;    
                return getTocNav(EPubReader.ePubBookProperty.opfFileFolderPath
                        + itemList.get(i).get("href"));
            }
        }
        
        return null;
    }
    
    /**
     * getElementsByTagName returns every navPoint at any depth in document order, so nested
     * entries follow their parent in one flat list with no nesting recorded.
     */
    private static ArrayList<HashMap<String, Object>> getTocNcx(
            String tocNcxFilePath) throws Exception {
        ArrayList<HashMap<String, Object>> tocItemList = new ArrayList<HashMap<String, Object>>();
        
        FileInputStream tocNcxInputStream = new FileInputStream(tocNcxFilePath);
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                .newInstance();
        disableExternalEntities(dbFactory);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(tocNcxInputStream);
        Element root = doc.getDocumentElement();
        
        NodeList navPointNodeList = root.getElementsByTagName("navPoint");
        for (int i = 0; i < navPointNodeList.getLength(); i++) {  
            HashMap<String, Object> temp = new HashMap<String, Object>();
            // getAttribute returns an empty string when playOrder is absent, so the playOrder key
            // is always present.
            String playOrder = ((Element) navPointNodeList.item(i))
                    .getAttribute("playOrder");
            temp.put("playOrder", playOrder);
            
            NodeList navPointItems = navPointNodeList.item(i).getChildNodes();
            for (int j = 0; j < navPointItems.getLength(); j++) {
                if (navPointItems.item(j).getNodeName().equals("navLabel")) {
                    NodeList navLabelItems = navPointItems.item(j)
                            .getChildNodes();
                    // Only the first text child of navLabel is used as the title.
                    for (int k = 0; k < navLabelItems.getLength(); k++) {
                        if (navLabelItems.item(k).getNodeName().equals("text")) {
                            String title = navLabelItems.item(k)
                                    .getTextContent();
                            temp.put("title", title);
                            break;
                        }
                    }
                } else if (navPointItems.item(j).getNodeName()
                        .equals("content")) {
                    Element t = ((Element) navPointItems.item(j));
                    String href = t.getAttribute("src");                  
                    // A content src like chapter1.xhtml#s2 becomes the OPF folder path plus that
                    // string, with the fragment included.
                    href = EPubReader.ePubBookProperty.opfFileFolderPath + href;
                    temp.put("href", href);                 
                }
            }
            // An entry lacking navLabel or content is still added, just without a title or href.
            tocItemList.add(temp);
        }
        return tocItemList;
    }
    
	/**
	 * Only the first nav element is read, whatever its type; a document with no nav makes item(0)
	 * return null, and the next call throws NullPointerException.
	 */
	private static ArrayList<HashMap<String, Object>> getTocNav(
            String tocNavFilePath) throws Exception {       
        FileInputStream tocNavInputStream = new FileInputStream(tocNavFilePath);
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                .newInstance();
        disableExternalEntities(dbFactory);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.parse(tocNavInputStream);
        Element root = doc.getDocumentElement();             
        NodeList navNodeList = root.getElementsByTagName("nav");
                      
        NodeList navChildNodeList = navNodeList.item(0).getChildNodes();
        return getTocNavTree(navChildNodeList);
    }
    
    /**
     * Returns the entries of the first ol among the given nodes, or null when there is none or
     * that ol carries a hidden attribute. For <li><a
     * href="c1.xhtml">One</a><ol><li><span>Part</span></li></ol></li>, the result is one map with
     * title One, href set to folder plus c1.xhtml, and a nextLayer holding one map with title Part
     * and no href.
     */
    private static ArrayList<HashMap<String, Object>> getTocNavTree(
            NodeList navChildNodeList) throws Exception {
    	ArrayList<HashMap<String, Object>> tocTreeList = null;
        
        if( navChildNodeList != null && navChildNodeList.getLength() > 0 ) {
        	for (int i = 0; i < navChildNodeList.getLength(); i++) {
        		// The first ol found ends the scan: a hidden one returns null at once, and any
        		// later ol siblings are never read.
        		if (navChildNodeList.item(i).getNodeName().equals("ol")) {
        			if(((Element)navChildNodeList.item(i)).hasAttribute("hidden")) {
        				tocTreeList = null;
        				return tocTreeList;
        			}
        			
        			tocTreeList = new ArrayList<HashMap<String, Object>>();
        			NodeList olChildNodeList = navChildNodeList.item(i).getChildNodes();          
        			for (int j = 0; j < olChildNodeList.getLength(); j++) {
        				if (olChildNodeList.item(j).getNodeName().equals("li")) {
        					HashMap<String, Object> tocTree = new HashMap<String, Object>();
        					NodeList liChildNodeList = olChildNodeList.item(j).getChildNodes();
        					for (int k = 0; k < liChildNodeList.getLength(); k++) {
        						// The first a or span child decides the entry: an a gives both
        						// href and title, while a span gives a title only.
        						if (liChildNodeList.item(k).getNodeName().equals("a")) {
        							Element t = ((Element) liChildNodeList.item(k));
        							String href = t.getAttribute("href");                  
        							href = EPubReader.ePubBookProperty.opfFileFolderPath + href;
        							tocTree.put("href", href);
        							// getTextContent joins all text under the link, including the
        							// text of nested elements.
        							String title = liChildNodeList.item(k).getTextContent();
        							tocTree.put("title", title);
        							break;
        						} else if(liChildNodeList.item(k).getNodeName().equals("span")) {
        							String title = liChildNodeList.item(k).getTextContent();
        							tocTree.put("title", title);
        							break;
        						}
        					}
                    
        					// recursive: nested <ol> inside this <li>
        					ArrayList<HashMap<String, Object>> nextLayer = getTocNavTree( liChildNodeList );
        					// A null result means the li has no nested ol, so no nextLayer key is
        					// set.
        					if(nextLayer != null)
        						tocTree.put("nextLayer", nextLayer);
        					tocTreeList.add(tocTree);        		
        				}
    				}
        			return tocTreeList;
        		}
        	}
        }
        
        return tocTreeList;
    }
        
}
