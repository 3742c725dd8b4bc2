/*
 * Keeps each reflowable page's notes in memory, keyed by page path, loads them from an XML file
 * and saves them back, and replays them onto pages. loadNoteDictionary fills the map from the
 * file. addHightlight and deleteHighlight append highlight records with a rising sequence number.
 * loadHighlightOfFilePage replays a page's highlight records in sequence order through the
 * javascript controller, and loadNoteOfPage draws bookmark views for bookmarks that fall in the
 * visible range. saveNote writes the whole map back as XML, and release drops the map and the
 * context.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.content.Context;
import android.util.Xml;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.Content.EPubWebView;
import jalsanor.hamastars.ebook.EPubReader.Content.Note.BookmarkObject;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.EPubReader.Loader.ReFlowableNoteXmlParser;
import jalsanor.hamastars.ebook.Loader.Config;

public class ReFlowableNoteController {
    
    private Context context=null;
    public String notePath="";
    private String TAG="ReFlowableNoteController";
    
    /**
     * Maps a page path to that page's note records, and stays null until the first lookup or load.
     * Each record maps attribute names such as Name, Identifier, Sequence, IsAdd, Segment or
     * Location to values, which saveNote writes out through toString.
     */
    public HashMap<String,List<HashMap<String,Object>>> noteDictionary=null;
    
    public ReFlowableNoteController(Context context){
        this.context=context;        
        // saveNote rebuilds this same path itself rather than reading this field.
        notePath=Config.getTargetDirectoryPath()+File.separator+"reFlowableUserNote.xml";
    }
    
    /**
     * 該方法會根據傳入的路徑取得該路徑的筆記清單。
     * 如果找不到該路徑的清單，此方法會將會建立一個筆記清單給該路徑
     * @param path  該筆記清單對應的html路徑
     * @return  該路徑的筆記清單。
     */
    public List<HashMap<String,Object>> getDictionaryListOfFilePage(String path){
        // Creating the map lazily lets lookups work even when loadNoteDictionary never ran or
        // found no file.
        if(noteDictionary==null)
            noteDictionary=new HashMap<String,List<HashMap<String,Object>>>();
        if(noteDictionary.containsKey(path))
            return noteDictionary.get(path);
        // The new empty list is stored in the map before it is returned, so records that callers
        // append to it are kept and later saved.
        List<HashMap<String,Object>> newNoteList=new ArrayList<HashMap<String,Object>>();
        noteDictionary.put(path, newNoteList);
        return newNoteList;
    }
    
    /**
     * 該方法會根據reFlowableUserNote.xml的內容，建立筆記字典。
     */
    public void loadNoteDictionary(){
        SAXParserFactory factory=null;
        SAXParser parser=null;
        ReFlowableNoteXmlParser xmlNoteParser=null;
        try {
            factory=SAXParserFactory.newInstance();
            parser=factory.newSAXParser();
            xmlNoteParser=new ReFlowableNoteXmlParser(context);
            File file=new File(notePath);
            // With no file there are no saved notes, and the map is left as it was, possibly still
            // null.
            if(!file.exists())
                return ;
            parser.parse(file, xmlNoteParser);
            // This replaces the whole map, so any records added before loading are discarded.
            noteDictionary=xmlNoteParser.getNoteDictionary();
        } catch (ParserConfigurationException e) {            
            EPubUtility.logMsg(TAG,"loadNoteDictionary","ParserConfigurationException: "+e.toString());
        } catch (SAXException e) {
            EPubUtility.logMsg(TAG,"loadNoteDictionary","SAXException: "+e.toString());
            // A file that fails to parse is renamed with a .bak suffix, so later loads do not fail
            // on it again and the next saveNote does not overwrite it.
            new File(notePath).renameTo(new File(notePath+".bak"));
        } catch (IOException e) {
            EPubUtility.logMsg(TAG,"loadNoteDictionary","IOException: "+e.toString());
            new File(notePath).renameTo(new File(notePath+".bak"));
        }
         
    }
    
    /**
     * 該方法會將該網頁對應的筆記加到網頁中。目前只會處理Highlight部分。
     * @param view  含有網頁內容的WebView物件
     */
    public void loadHighlightOfFilePage(EPubWebView view){
        String path=view.getUrl();
        if(path!=null){
            path=path.replace("file://","");
            path=path.replace(EPubReader.ePubBookProperty.opfFileFolderPath,"");
            List<HashMap<String,Object>> noteList=getDictionaryListOfFilePage(path);
            List<HashMap<String,Object>> highlightOrder=new ArrayList<HashMap<String,Object>>();
            int index;
            // Order highlight notes
            for(index=0;index<noteList.size();index++){
                // This is an insertion sort by Sequence. Each highlight record goes before the
                // first ordered record with a larger sequence, or else at the end, so equal
                // sequences keep their list order. For example, sequences 2, 0, 1 give [2], then
                // [0,2], then [0,1,2].
                if(noteList.get(index).get("Name").equals("highlight")){
                    if(highlightOrder.size()==0)
                        highlightOrder.add(noteList.get(index));
                    else{
                        int index2;
                        for(index2=0;index2<highlightOrder.size();index2++){
                            if(Integer.parseInt(noteList.get(index).get("Sequence").toString())<Integer.parseInt(highlightOrder.get(index2).get("Sequence").toString())){
                                highlightOrder.add(index2,noteList.get(index));
                                break;
                            }else if(index2==(highlightOrder.size()-1)){
                                highlightOrder.add(noteList.get(index));
                                break;                                
                            }
                        }
                    }                    
                }
            }
            // Apply highlight order from the above sort operation
            for(index=0;index<highlightOrder.size();index++){
                // Adds and deletes are replayed in sequence order because a delete record must run
                // after the add it removes.
                if(highlightOrder.get(index).get("IsAdd").equals("1"))// Add notes
                    EPubReader.javascriptController.addHighlightByNote(view,highlightOrder.get(index));
                else
                    EPubReader.javascriptController.deleteHighlight(view,highlightOrder.get(index).get("Identifier").toString(),highlightOrder.get(index).get("Segment").toString());//Remove notes
            }
            
        }
        
    }
    /**
     * 該方法將頁面相關的筆記加到該頁面中。目前僅以Bookmark的形式呈現。
     * @param loader    頁面對應的EPubContentLoader物件
     */
    public void loadNoteOfPage(EPubContentLoader loader){
        List<HashMap<String,Object>> noteList=null;
        float leftPageOffset;
        float rightPageOffset;
        float current;
        int bookmarkSize;
        noteList=getDictionaryListOfFilePage(loader.getHrefPath());
        for(int index=0;index<noteList.size();index++){
            if(noteList.get(index).get("Name").equals("bookmark") ){
                // Visible range of the page as a fraction of the content width
                leftPageOffset=(float)loader.scrollPosition/(float)loader.currentContent.getContentWidth();
                rightPageOffset=(float)(loader.scrollPosition+EPubGlobalValue.webViewWidth)/(float)loader.currentContent.getContentWidth();
                current=Float.parseFloat(noteList.get(index).get("Location").toString());
                // Each bookmark in range adds its own view, so several bookmarks on one page stack
                // at the same right-aligned spot.
                if(leftPageOffset<=current&&current<rightPageOffset){//Add bookmark graph on the content view
                    // The bookmark icon is square, a ninth of the shorter view side; for example,
                    // a 1080x1920 view gives 120.
                    bookmarkSize=Math.min(EPubGlobalValue.webViewHeight, EPubGlobalValue.webViewWidth)/9;
                    BookmarkObject bo=new BookmarkObject(context,loader);
                    FrameLayout.LayoutParams fl=new FrameLayout.LayoutParams(bookmarkSize,bookmarkSize);
                    fl.gravity=Gravity.RIGHT;
                    loader.noteView.addView(bo,fl);
                }                
            }            
        }
    }
    /**
     * 該方法會將highlight筆記加到筆記清單中。
     * @param loader 內容載入器
     * @param identifier 筆記標示符
     */
    public void addHightlight(EPubContentLoader loader,String identifier){
        
        // The maximum is read through the shared EPubReader.reFlowableNoteController instance,
        // while the new record is appended through this object at dl below.
        List<HashMap<String,Object>> noteList=EPubReader.reFlowableNoteController.getDictionaryListOfFilePage(loader.getHrefPath());        
        // Starting at -1 gives the first highlight on a page sequence 0; with existing sequences 0
        // and 3, the new one gets 4.
        int maxHighlightSequence=-1;
        for(int index=0;index<noteList.size();index++){
            if(noteList.get(index).get("Name").toString().equals("highlight")){
                if(noteList.get(index).containsKey("Sequence")){
                    if(Integer.parseInt(noteList.get(index).get("Sequence").toString())>maxHighlightSequence)
                        maxHighlightSequence=Integer.parseInt(noteList.get(index).get("Sequence").toString());
                }
            }
        }
        // Create highlight note
        HashMap<String,Object> highlightNote=new HashMap<String,Object>();
        highlightNote.put("Name", "highlight");                       
        highlightNote.put("Identifier", identifier); 
        highlightNote.put("NoteText", "");
        highlightNote.put("IsAdd", "1");
        // The sequence is stored as an Integer, and readers parse it through toString, so a string
        // value works the same way.
        highlightNote.put("Sequence",++maxHighlightSequence);
        List<HashMap<String,Object>> dl=getDictionaryListOfFilePage(loader.getHrefPath());
        dl.add(highlightNote);
    }
    /**
     * 該方法會將highlight筆記從筆記清單中刪除。
     * @param loader 內容載入器
     * @param identifier 筆記標示符
     * @param segment 選取範圍
     */
    public void deleteHighlight(EPubContentLoader loader,String identifier,String segment){
        
        // Adds and deletes share one sequence counter per page, so their records interleave in a
        // single replay order.
        List<HashMap<String,Object>> noteList=EPubReader.reFlowableNoteController.getDictionaryListOfFilePage(loader.getHrefPath());        
        int maxHighlightSequence=-1;
        for(int index=0;index<noteList.size();index++){
            if(noteList.get(index).get("Name").toString().equals("highlight")){
                if(noteList.get(index).containsKey("Sequence")){
                    if(Integer.parseInt(noteList.get(index).get("Sequence").toString())>maxHighlightSequence)
                        maxHighlightSequence=Integer.parseInt(noteList.get(index).get("Sequence").toString());
                }
            }
        }
        // Create highlight note
        HashMap<String,Object> highlightNote=new HashMap<String,Object>();
        highlightNote.put("Name", "highlight");                       
        highlightNote.put("Identifier", identifier); 
        highlightNote.put("NoteText", "");
        // IsAdd "0" marks a removal record. The earlier add is kept, and the two cancel out when
        // replayed in order.
        highlightNote.put("IsAdd", "0");
        highlightNote.put("Sequence",++maxHighlightSequence);
        // Segment is kept because the replay passes it to the javascript deleteHighlight call to
        // target the selection.
        highlightNote.put("Segment", segment);
        List<HashMap<String,Object>> dl=getDictionaryListOfFilePage(loader.getHrefPath());
        dl.add(highlightNote);
    }
    /**
     * 該方法會將現有的筆記儲存到reFlowableUserNote.xml中
     */
    public void saveNote(){
        // The whole document is built in a string first, so a serializer error thrown before the
        // file is opened leaves the existing file untouched.
        XmlSerializer serializer=Xml.newSerializer();
        StringWriter writer=new StringWriter();
        FileWriter fw=null;
        
        
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "ProcedureSliceList");
            if(noteDictionary!=null){
                for(String key:noteDictionary.keySet()){
                    List<HashMap<String,Object>> noteList=noteDictionary.get(key);                
                    // Pages with empty lists are skipped, so lookups that only created empty lists
                    // leave nothing in the file.
                    if(noteList.size()>0){
                        serializer.startTag("","ProcedureSlice");
                        serializer.attribute("", "htmlFilePath", key);
                        serializer.startTag("", "NoteList");
                        for(int index=0;index<noteList.size();index++){
                            HashMap<String,Object> note=noteList.get(index);
                            serializer.startTag("", "Note");
                            for(String noteKey:note.keySet()){
                                // Each record key becomes an attribute name, so keys must be
                                // usable as XML attribute names.
                                serializer.attribute("",noteKey,note.get(noteKey).toString());
                            }
                            serializer.endTag("","Note");
                        }
                        serializer.endTag("", "NoteList");
                        serializer.endTag("","ProcedureSlice");
                    }
                }
            }
            serializer.endTag("", "ProcedureSliceList");            
            serializer.endDocument();
            // This is the same path that the constructor stores in notePath.
            fw=new FileWriter(Config.getTargetDirectoryPath()+File.separator+"reFlowableUserNote.xml");
            fw.write(writer.toString());
            fw.close();
            
        } catch (IllegalArgumentException e) {
            EPubUtility.logMsg(TAG,"saveNote","IllegalArgumentException: "+e.toString());
        } catch (IllegalStateException e) {
            EPubUtility.logMsg(TAG,"saveNote","IllegalStateException: "+e.toString());
        } catch (IOException e) {
            EPubUtility.logMsg(TAG,"saveNote","IOException: "+e.toString());
        }        
        
    }
    /**
     * 該方法將所有類別中的參考和釋放其所擁有的物件
     */
    public void release(){
        // After release, a later lookup starts a new empty map.
        context=null;
        if(noteDictionary!=null){
            noteDictionary.clear();
            noteDictionary=null;            
        }
    }
}
