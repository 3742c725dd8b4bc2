/*
 * Finds the book's OPF package file, reads the identifier, title and author from its parsed
 * result, and turns the spine into lists of absolute page file paths. The calls must come in
 * order: setBookFolderPath first, then opfParse (which sets opfFilePath and opfFileFolderPath),
 * then setPageUrlList, because each step reads fields the step before it writes. Both page lists
 * stay null until setPageUrlList runs. When the spine has non-linear items, an index into one list
 * does not match the same page in the other.
 */
package jalsanor.hamastars.ebook.EPubReader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jalsanor.hamastars.ebook.EPubReader.Loader.OPFParser;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class EPubBookProperty {
    private final static String TAG = "EPubBookProperty";
    private String bookFolderPath = null;
    public String opfFilePath = null;
    public String opfFileFolderPath = null;
    private List<String> pageUrlList = null;//pages marked linear="no" are not added to this list
    private List<String> allPageUrlList = null;//all pages will add to this list
    public HashMap<String, Object> opfResult = null;
    public ArrayList<HashMap<String, Object>> tocResult = null;
    public boolean isTocNcx = false;
    public String bookID = "";
    public String bookTitle = "";
    public String bookAuthor = "";

    //locate the opf file inside the book folder, parse it and read the book metadata
    public void opfParse() {
        //opfFilePath = full path of the opf file
        //opfFileFolderPath = the folder containing the opf file, ending with a separator
        opfFilePath = EPubUtility.getOpfFilePath(bookFolderPath);
        // Keeps everything up to and including the last separator, so "/book/OEBPS/content.opf"
        // gives "/book/OEBPS/". Hrefs are later appended straight onto this prefix. A path with no
        // separator gives an empty prefix.
        opfFileFolderPath = opfFilePath.substring(0, opfFilePath.lastIndexOf(File.separator) + 1);
        OPFParser parser = new OPFParser();
        parser.parse();
        //retrieve the metadatas
        HashMap<String, HashMap<String, Object>> metadataList = (HashMap<String, HashMap<String, Object>>) opfResult.get("metadataItemList");
        Set<String> keyset=metadataList.keySet();
        for (String key : keyset) {
            if (key.equals("dc:identifier")) {bookID = (String) metadataList.get(key).get("TextContent");}
            if (key.equals("dc:title")) {bookTitle = (String) metadataList.get(key).get("TextContent");}
            if (key.equals("dc:creator")) {bookAuthor = (String) metadataList.get(key).get("TextContent");}
        }
    }

    //build the page url lists from the spine items of the OPF result
    public void setPageUrlList() {
        DebugMessage.functionLog(TAG,"setPageUrlList");
        try {
            File opfFile = new File(opfFilePath);
            ArrayList<HashMap<String, Object>> manifestList = (ArrayList) opfResult.get("manifestItemList");//all manifest items
            ArrayList<HashMap<String, Object>> spineList = (ArrayList) opfResult.get("spineItemList");//reading order, referencing manifest ids
            String currentPageUrl = "";
            pageUrlList = new ArrayList<String>();
            allPageUrlList = new ArrayList<String>();
            // For each spine entry with an idref, the manifest is scanned in order for the item
            // with that id. The inner break stops at the first match, so a duplicate id uses only
            // its first manifest entry, and a spine entry with no match adds nothing.
            for (int i = 0; i < spineList.size(); i++) {
                if (spineList.get(i).containsKey("idref")) {
                    for (int j = 0; j < manifestList.size(); j++) {
                        if (manifestList.get(j).get("id").equals(spineList.get(i).get("idref"))) {//find the manifest item matching the spine idref
                            String currentPageHref = manifestList.get(j).get("href").toString();
                            currentPageUrl = opfFileFolderPath + currentPageHref;
                            try {
                                // Hrefs can be percent-encoded, so "Text/ch%201.xhtml" becomes
                                // "Text/ch 1.xhtml" to give a real file path. If decoding fails,
                                // the undecoded path is kept.
                                currentPageUrl = URLDecoder.decode(currentPageUrl, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                            // An href that resolves outside the book folder, for example through
                            // "../", is left out of both lists.
                            if (!isInsideBookFolder(currentPageUrl)) {
                                break;
                            }

                            //ignore non-linear pages
                            if (!spineList.get(i).containsKey("linear") || !spineList.get(i).get("linear").equals("no")) {
                                pageUrlList.add(currentPageUrl);
                            }
                            allPageUrlList.add(currentPageUrl);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing key in opfResult, is only logged. Entries added
            // before the failure stay in the lists.
            DebugMessage.informationLog(TAG,"setPageUrlList" ,e.getMessage());
        }
    }


    public void setBookFolderPath(String path) {
        bookFolderPath = path;
    }

    private boolean isInsideBookFolder(String path) throws IOException {
        // Falls back to the OPF folder when no book folder was set. Canonical paths resolve ".."
        // and symbolic links, so the comparison is made on real locations.
        String base = new File(bookFolderPath != null ? bookFolderPath : opfFileFolderPath).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Comparing against the base plus a separator keeps "/books/a" from accepting
        // "/books/ab/page.xhtml".
        String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(basePrefix);
    }

    public List<String> getPageUrlList() {
        return pageUrlList;
    }

    public List<String> getAllPageUrlList() {
        return allPageUrlList;
    }
}
