/*
 * Downloads a batch of meeting-room books, unpacks each into its own folder under the room's Books
 * directory and records it in the selling-book database, while a progress dialog follows along.
 * Callers set the web book list, the room info and optionally the list of books needing update,
 * then call batchDownload. For each chosen entry it writes a received.xml describing the item,
 * calls downloadBook to fetch the archive into a Download folder, then calls unzipBook to extract
 * it. unzipBook reads received.xml back through ConferenceFileXMLParser to fill the database row,
 * so that file must be written before each unzip. All progress goes out as messages to
 * batchDownloadHandler, whose four message codes drive the dialog.
 */
package jalsanor.hamastars.ebook.MeetingHub.Web;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MeetingHub.Loader.ConferenceFileXMLParser;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class MeetingHubDownloader {

	private final static String TAG = "MeetingHubDownloader";
	/**
	 * These four codes are the what values batchDownloadHandler understands: INITIAL creates and
	 * shows the dialog, SET sets its percentage, DISMISS closes it, and UPDATE changes its text
	 * and resets the bar to zero.
	 */
	private final int INITIAL_PROGRESS_DIALOG = 0;
	private final int SET_PROGRESS            = 1;
	private final int DISMISS_PROGRESS_DIALOG = 2;
	private final int UPDATE_PROGRESS_DIALOG = 3;
	/**
	 * Used both to build the progress dialog and to construct the XML parser in unzipBook.
	 */
	private Context context = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * When non-null, only web entries whose computed book path is contained in one of these
	 * records' file paths are downloaded; null lets every entry through to the version check.
	 */
	private List<SellingBookData> needUpdatedBookList = null;	
	/**
	 * Each map holds one book's attributes; eBookUrl, CategoryName and AttachName are read without
	 * a key check, and batchDownload sets this field to null when it finishes, so it must be set
	 * again before another batch.
	 */
	private ArrayList<HashMap<String, Object>> webBookList = null;	
	/**
	 * Must hold RoomName; it fills the room name for every downloaded item and for received.xml
	 * when an entry has none.
	 */
	private HashMap<String, Object> roomInfo = null;
	
	public MeetingHubDownloader(Context context){		
		this.context = context;		
	}
	
	/**
	 * Runs the whole batch synchronously on the calling thread, blocking on network and disk I/O,
	 * and only talks to the dialog through handler messages.
	 */
	public void batchDownload(){
		
		GlobalSetting.isDownloading = true;
		
		Bundle bundle = new Bundle();
	    bundle.putString("message", Utility.getString("multiDownloadPreparing","批次下載準備中..."));
	    // The dialog's maximum is 100 because both download and unzip report whole percentages.
	    bundle.putInt("max", 100);
	    Message message = new Message();
	    message.what = INITIAL_PROGRESS_DIALOG;
	    message.setData(bundle);	    
	    batchDownloadHandler.sendMessage(message);
		
		SellingBookData hadSellBook = null;
		
		for(int i=0;i<webBookList.size();i++){
			
			String bookName = webBookList.get(i).get("eBookUrl").toString().substring(webBookList.get(i).get("eBookUrl").toString().lastIndexOf('/')+1,webBookList.get(i).get("eBookUrl").toString().lastIndexOf('.'));
			// Each book lives in BaseTargetDirectoryPath/meetingRoomID/Books/bookName; this path
			// is both the unzip target and the key matched against update records.
			String bookPath = Config.BaseTargetDirectoryPath +File.separator +GlobalSetting.meetingRoomID + File.separator + "Books" +File.separator +bookName;
			boolean downloadBook = true;
			
			if(needUpdatedBookList != null){
					
				downloadBook = false;
				for(int j=0;j<needUpdatedBookList.size();j++)
					if(needUpdatedBookList.get(j).getFilePath().contains(bookPath)){
						hadSellBook = needUpdatedBookList.get(j);
						downloadBook = true;
						break;
					}
							
			}	
			
			if(downloadBook){		
				
				float webVersion = 0f;
				float bookVersion = 0f;
											
				// Versions are compared only when no update record was matched; with no Version
				// key webVersion stays 0, while the local version string must parse as a float.
				if(hadSellBook == null){
					
					if(webBookList.get(i).containsKey("Version"))
						webVersion = Float.parseFloat(webBookList.get(i).get("Version").toString());
					
					bookVersion = Float.parseFloat(OpenBookOperation.getSelf().getBookVersion(bookName));							
				}
				
				// An update record forces replacement whatever the versions; otherwise e.g. web
				// "2.1" against local "2.0" gives true and "2.0" against "2.0" gives false.
				boolean replaceBook = webVersion>bookVersion || hadSellBook != null;
				
				File bookSource = new File(bookPath);
				// An entry is fetched when it must be replaced or its folder does not exist yet;
				// an existing folder at the same or a newer version is left alone.
				if(replaceBook || !bookSource.exists()){
					
					String receivedPath ;
					receivedPath = Config.SDCardRoot +File.separator+ Config.RootDirectoryPath +File.separator +"received.xml";
					
					if(!new File(Config.SDCardRoot +File.separator+ Config.RootDirectoryPath).exists())
						new File(Config.SDCardRoot +File.separator+ Config.RootDirectoryPath).mkdirs();
					
					// Builds <ebookhub><MeetingFileInfo .../></ebookhub> with every key of this
					// entry as an attribute, adding RoomName from roomInfo when the entry lacks
					// it.
					XmlSerializer serializer = Xml.newSerializer();
					StringWriter writer = new StringWriter();
					
					try {
						serializer.setOutput(writer);
					    serializer.startDocument("UTF-8", true);
					    serializer.startTag("", "ebookhub");
					    serializer.startTag("", "MeetingFileInfo");
					    
					    Iterator<String> iter = webBookList.get(i).keySet().iterator();
					    boolean findRoomName = false;
					    while(iter.hasNext())
					    {
					    	String key = iter.next();
					    	if(key.equals("RoomName"))
					    		findRoomName = true;
					    	serializer.attribute("", key , webBookList.get(i).get(key).toString());
					    }
					    
					    if(!findRoomName)
					    	serializer.attribute("", "RoomName" , roomInfo.get("RoomName").toString());
					    
					    serializer.endTag("", "MeetingFileInfo");
					    serializer.endTag("", "ebookhub");
					    serializer.endDocument();
					    
	            		// Overwrites any earlier received.xml so it describes the current entry;
	            		// an IOException is only logged and the loop carries on.
	            		FileWriter fw = new FileWriter(receivedPath);
	            		fw.write(writer.toString());
	            		fw.close();
	            		
					} catch (IOException e) {
						DebugMessage.errorLog(TAG, "okButtonListener", "IOException: "+e.toString());
					}
		          	
		          	// Collects the values written into index2.dat after unzipping; Version and
		          	// WaterMarkAlpha are stored only when the entry has them.
		          	HashMap<String,String> downloadBookItem = new HashMap<String,String>();
		          	downloadBookItem.put("RoomName", roomInfo.get("RoomName").toString());
		          	downloadBookItem.put("CategoryName", webBookList.get(i).get("CategoryName").toString());
		          	downloadBookItem.put("AttachName", webBookList.get(i).get("AttachName").toString());
		          
		          	if(webBookList.get(i).containsKey("Version"))
		          		downloadBookItem.put("Version", webBookList.get(i).get("Version").toString());
		          	if(webBookList.get(i).containsKey("WaterMarkAlpha"))
		          		downloadBookItem.put("WaterMarkAlpha", webBookList.get(i).get("WaterMarkAlpha").toString());
		          	
		          	// UPDATE_PROGRESS_DIALOG swaps the text and resets the bar to 0 before
		          	// downloadBook starts sending percentages.
		          	bundle = new Bundle();
					bundle.putString("message",webBookList.get(i).get("AttachName").toString()+" "+Utility.getString("downloadingMsg", "下載中..."));
					bundle.putInt("max", 100);
					message = new Message();
					message.what = UPDATE_PROGRESS_DIALOG;
					message.setData(bundle);
					batchDownloadHandler.sendMessage(message);
		          	
		          	// The archive is saved under the Download folder as bookName plus the URL's
		          	// extension; null means the download failed and this entry is skipped.
		          	File downloadFile = downloadBook(webBookList.get(i).get("eBookUrl").toString(), Config.BaseTargetDirectoryPath +File.separator+"Download", bookName, batchDownloadHandler);
						
		          	if(downloadFile != null){
		          		
		          		// The old folder, room-list entry and database record are removed only
		          		// after a successful download, so a failed download leaves the previous
		          		// copy in place.
		          		if(replaceBook){
		          			FileOperation.delFolder(bookPath);
		          			OpenBookOperation.getSelf().removeBookFromRoomList(bookName);
		          			if(hadSellBook!=null)
		          				SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper,hadSellBook.getBookID());
		          		}
		          		
		          		bundle = new Bundle();
						bundle.putString("message",webBookList.get(i).get("AttachName").toString()+" "+Config.StringsDic.get("unzippingMsg"));
						bundle.putInt("max", 100);
						message = new Message();
						message.what = UPDATE_PROGRESS_DIALOG;
						message.setData(bundle);
						batchDownloadHandler.sendMessage(message);
												
		          		// unzipBook also inserts the new database row, reading its fields from the
		          		// received.xml written above.
		          		unzipBook(downloadFile, bookPath, batchDownloadHandler);
		          		
		          		// index2.dat holds a single Book element with the room, category and
		          		// attach names and Position 0, written into the freshly unzipped folder.
		          		String booksXML = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>";
						booksXML +=  "<Book ";
						booksXML +=  "RoomName=" + "\"" + downloadBookItem.get("RoomName")+ "\" ";
						booksXML +=  "CategoryName=" + "\"" + downloadBookItem.get("CategoryName") + "\" ";
						booksXML +=  "AttachName=" + "\"" + downloadBookItem.get("AttachName") + "\" ";
						booksXML +=  "Position=" + "\"" + 0 + "\" />";
								
						String indexPath = bookPath + "/index2.dat";
						
						// Any existing index2.dat is deleted first so the stream starts from an
						// empty file.
						if(new File(indexPath).exists())
							new File(indexPath).delete();
						
						try {
							FileOutputStream fileos = new FileOutputStream(indexPath);
							fileos.write(booksXML.getBytes());
							fileos.close();
							
						} catch (FileNotFoundException e) {
							DebugMessage.errorLog(TAG, "okButtonListener", "FileNotFoundException: "+e.toString());
						} catch (IOException e) {
							DebugMessage.errorLog(TAG, "okButtonListener", "IOException: "+e.toString());
						}
		          	}	          		
				}									
			}			
		}
		
		// Clearing the list means a second batchDownload call needs setWebBookList first; the
		// dismiss message closes the dialog after the last entry.
		webBookList = null;
		batchDownloadHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}
	
	/**
	 * Streams the URL's body into bookPath/bookName plus the URL extension, sending SET_PROGRESS
	 * each time the whole percentage rises, and returns the file, or null after logging a
	 * MalformedURLException or IOException.
	 */
	private File downloadBook(String bookUrl,String bookPath,String bookName,Handler apporxDownloadHandler){	
				
		try {  
			
			if(!new File(bookPath).exists())		          	 
				new File(bookPath).mkdirs();
			
		    URL url = new URL(bookUrl);  
		      
		    URLConnection conn = url.openConnection();  
		    conn.connect();         
		      
		    // The extension keeps its dot, e.g. ".zip", and comes from the last '.' anywhere in
		    // the URL.
		    String endfix = bookUrl.substring(bookUrl.lastIndexOf('.'));
		    
		    File retFile = new File(bookPath,bookName+endfix);
		    
		    // A file left from an earlier attempt is removed so the new download starts empty.
		    if(retFile.exists())
		    	retFile.delete();
		    
		    retFile.createNewFile();
		    		    
		    InputStream is = conn.getInputStream();  
		    FileOutputStream os = new FileOutputStream(retFile);  
		      
		    byte[] buf = new byte[1024];  
		    int total = 0; 
		    int prvProgress = -1;
		    int progress = 0;
		    int read = 0;  
		      
		    // The length comes from the Content-Length header and is the divisor for the
		    // percentage below.
		    int length = conn.getContentLength(); 
		      
		    while((read = is.read(buf)) > 0){  
		        os.write(buf, 0, read); 
		        
		        total += read;		             
	            // Multiplying by 100L keeps total*100 in long arithmetic so large files don't
	            // overflow int, e.g. 524288 of 1048576 bytes gives 50.
	            progress = (int)((total * 100L) / length);
	                        	
	            // Messages go out only when the percentage grows, capping them at about one per
	            // percent instead of one per 1 KB read.
	            if(progress > prvProgress){
	            	prvProgress = progress;
	            	Bundle bundle = new Bundle();
	        	    bundle.putInt("progress", progress);
	        	    Message message = new Message();
	        	    message.setData(bundle);
	        	    message.what = SET_PROGRESS;
	        	    apporxDownloadHandler.sendMessage(message);     	
	            }
		    }  
		      
		    os.close();  
		    is.close();	
		    
		    return retFile;
		    
		} catch (MalformedURLException e) {  
		    DebugMessage.errorLog(TAG, "downloadBook", "MalformedURLException: "+e.toString());
		} catch (IOException e) {  
			DebugMessage.errorLog(TAG, "downloadBook", "IOException: "+e.toString());
		} 
		
		return null;
	}
	
	
	/**
	 * Extracts the archive into bookPath with renamed extensions, reports per-entry progress,
	 * deletes the archive, then inserts a SellingBookData row built from received.xml; on file,
	 * I/O or zip errors it logs and deletes the whole book folder, and no row is inserted.
	 */
	@SuppressWarnings("unchecked")
	private void unzipBook(File downloadFile,String bookPath,Handler apporxDownloadHandler){	
		int totalEntries=0;
		int progress =0;
		
		File folder = new File(bookPath);
		
		if(!folder.exists())
			folder.mkdirs();
		
		try {  			          
            String fileZip = downloadFile.getAbsolutePath();
            ZipFile zipFile = new ZipFile(fileZip);
            List<FileHeader> fileHeaders = (List<FileHeader>) zipFile .getFileHeaders();
            // The entry count is the divisor for unzip progress.
            totalEntries = fileHeaders.size();
            
            if (zipFile.isEncrypted()) 
            	zipFile.setPassword(Config.cipKey);
            
            // The canonical folder path is the reference for checking that each entry stays inside
            // the book folder.
            String folderCanonicalPath = folder.getCanonicalPath();
            
            for (int i = 0; i < fileHeaders.size(); i++) {
                FileHeader fileHeader = fileHeaders.get(i);
                if (fileHeader != null) {
                	
              		String tempPath = bookPath + File.separator + fileHeader.getFileName();
              		
      				// index.html is skipped when the folder already holds an index.dat.
      				if(tempPath.endsWith("index.html")){
      					boolean dat = new File(bookPath+File.separator+"index.dat").exists();		
      					if(dat) continue;
      				}
      				
      				// index.xml and textlocation.xml become .dat and other .xml names stay; any
      				// other path with a dot gets .dat unless its extension is swf, iset, fset or
      				// fset2, e.g. page1.jpg becomes page1.dat while intro.swf is kept.
      				if(tempPath.endsWith(".xml")){ 
      					
      					if(tempPath.endsWith("index.xml") || tempPath.endsWith("textlocation.xml"))
      						tempPath = tempPath.substring(0,tempPath.lastIndexOf('.'))+".dat";
      					
      				}					
      				else{ 
      					if(tempPath.contains("."))
      						if(tempPath.substring(tempPath.lastIndexOf('.') + 1).compareTo("swf") != 0)
      							if(tempPath.substring(tempPath.lastIndexOf('.') + 1).compareTo("iset") != 0)
      								if(tempPath.substring(tempPath.lastIndexOf('.') + 1).compareTo("fset") != 0)
      									if(tempPath.substring(tempPath.lastIndexOf('.') + 1).compareTo("fset2") != 0)
      										tempPath = tempPath.substring(0,tempPath.lastIndexOf('.'))+".dat";  				
      				} 
      				
                    File target = new File(tempPath);
                    // An entry whose resolved path is neither the folder nor under it, e.g.
                    // "../other/file", is logged and skipped without being written.
                    String targetCanonicalPath = target.getCanonicalPath();
                    if (!targetCanonicalPath.equals(folderCanonicalPath)
                    		&& !targetCanonicalPath.startsWith(folderCanonicalPath + File.separator)) {
                    	DebugMessage.errorLog(TAG, "unzipBook", "Entry outside book folder: "+fileHeader.getFileName());
                    	continue;
                    }
                    
                    if (fileHeader.isDirectory())
                        target.mkdirs();
                    
                    else{
                    	// The parent directory is cut at the last '/' and created first so
                    	// FileOutputStream can open the file.
                    	String temp = target.getAbsolutePath().substring(0, target.getAbsolutePath().lastIndexOf('/'));
                    	File targetfolder = new File(temp);
                    	
                    	if(!targetfolder.exists())
                    		targetfolder.mkdirs();
                    	
                    	ZipInputStream is = zipFile.getInputStream(fileHeader);
                    	OutputStream os = new FileOutputStream(target);

                    	byte[] buff = new byte[2048];
                        int readLen = -1;

                        while ((readLen = is.read(buff)) != -1)
                            os.write(buff, 0, readLen);

                        os.close();                        
                        if (is != null)
                            is.close();

                        // Copies the archive entry's stored file attributes onto the extracted
                        // file.
                        UnzipUtil.applyFileAttributes(fileHeader, target);
                    }
                    
                    // Only entries that reach this point are counted, so skipped entries keep the
                    // bar below 100; e.g. 3 of 4 processed gives 75.
                    progress++; 
                    
                    int progressTemp = (100*progress/totalEntries);
                         	
                	Bundle bundle = new Bundle();
    	    	    bundle.putInt("progress", progressTemp);
    	    	    Message message = new Message();
    	    	    message.setData(bundle);
    	    	    message.what = SET_PROGRESS;
    	    	    apporxDownloadHandler.sendMessage(message);     	
                }               
            }
            
            // The archive is deleted only after every entry has been handled without an exception.
            downloadFile.delete();  
            
			String categoryName = "";
			String bookID = "";
			int catID = -1;
			String roomName = "";
			String attachName = "";
			String version = "";
			// The key is current milliseconds modulo 100000, so it lies between 0 and 99999.
			int bookKey = (int)((new Date().getTime()%100000));
			
			// received.xml was written by batchDownload for this same entry just before the
			// download.
			if(new File(Config.SDCardRoot +"/"+ Config.RootDirectoryPath +"/"+"received.xml").exists()){
				SAXParserFactory spf = SAXParserFactory.newInstance();            	         	
	        	ConferenceFileXMLParser xmldata = new ConferenceFileXMLParser(this.context);
	        	try {
		            SAXParser parser = spf.newSAXParser();
		        	parser.parse(new File(Config.SDCardRoot +"/"+ Config.RootDirectoryPath +"/"+"received.xml"),xmldata);
	        	} catch (ParserConfigurationException e) {
	        		DebugMessage.errorLog(TAG, "handleMessage", "ParserConfigurationException  "+e.toString());
	        	} catch (SAXException e) {
	        		DebugMessage.errorLog(TAG, "handleMessage", "SAXException  "+e.toString());
	        	} catch (IOException e) {
	        		DebugMessage.errorLog(TAG, "handleMessage", "IOException  "+e.toString());
	        	}
	        	
	        	// Each missing attribute falls back to an empty string or -1; Outline is stored as
	        	// the book description.
	        	HashMap<String,Object> fileConfig = (HashMap<String,Object>) xmldata.getEbookhub().get("MeetingFileInfo");
	        	
	               if(fileConfig!=null){
	               	
	               	if(fileConfig.containsKey("BookID")){
	               		bookID = fileConfig.get("BookID").toString();               		
	               	}else
	               		bookID = "";
	               	
	               	if(fileConfig.containsKey("CategoryID")){
	               		// CategoryID must be integer text here, as parseInt is not guarded.
	               		catID = Integer.parseInt(fileConfig.get("CategoryID").toString());               		
	               	}else
	               		catID = -1;
	               	
	               	if(fileConfig.containsKey("RoomName")){
	               		roomName = fileConfig.get("RoomName").toString();               		
	               	}else
	               		roomName = "";
	               	
	               	if(fileConfig.containsKey("AttachName")){
	               		attachName = fileConfig.get("AttachName").toString();               		
	               	}else
	               		attachName = "";
	               	
	               	if(fileConfig.containsKey("Version")){
	               		version = fileConfig.get("Version").toString();               		
	               	}else
	               		version = "";
	               	
	               	if(fileConfig.containsKey("Outline")){
	               		categoryName = fileConfig.get("Outline").toString();               		
	               	}else
	               		categoryName = "";		               	
	               	
	               }
	               
			}else{					
				roomName = "";
				categoryName = "";
				attachName = "";
				version = "";
				catID = -1;				
			}				
		
			// The row records the book folder, price "0", the current account as owner, and the
			// room, attach name and version read above.
			SellingBookData newData = new SellingBookData (
					bookKey, 								//書籍key值
					bookID, 								//bookID
					catID, 									//Category ID
					"", 									//Category名稱
					"", 									//coverUrl
					"", 									//封面本地路徑
					"", 									//電子書平台取得書籍圖像的網址
					0, 									  	//書籍編號
					"", 									//書籍語言
					categoryName, 						    //書籍簡介
					"", 									//出版日期
					bookPath, 								//書籍儲存的資料夾位置(每個電子書都有一個及格位置)
					"0", 									//書籍價錢
					GlobalSetting.Account, 	   			 	//購買者的會員名稱
					roomName, 								//Name of the playing room
					attachName, 							// The selected file of the playing room
					false, 						     		//是否為電子書
					"Y", 								  	//書的閱後是否留存
					"N", 									//書是否透過電子書平台購買取得
					"1",                                    //電子書平台傳回的utf-8型別的電子書編號
					"",				   						//電子書平台傳回的msg.obj.toString()字串下載電子書路徑
					version					 				//Version
					);			
										
			// Inserting only after extraction succeeds means a failed unzip never leaves a
			// database row behind.
			SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, newData);				
			
        } catch (FileNotFoundException e) {	
			// Each failure path removes the partly extracted folder so no half-built book remains.
			DebugMessage.errorLog(TAG, "unzipBook", "FileNotFoundException: "+e.toString());
			FileOperation.delFolder(bookPath);
		} catch (IOException e) {
			DebugMessage.errorLog(TAG, "unzipBook", "IOException: "+e.toString());
			FileOperation.delFolder(bookPath);
        } catch (ZipException e) {
        	DebugMessage.errorLog(TAG, "unzipBook", "ZipException: "+e.toString());
        	FileOperation.delFolder(bookPath);
        }		
	}
	
	/**
	 * Optional: when set, only matching books are downloaded and they are always replaced.
	 */
	public void setNeedUpdatedBookList(List<SellingBookData> list){
		this.needUpdatedBookList = list;
	}
	
	/**
	 * Must be set before batchDownload, which iterates this list and clears it afterwards.
	 */
	public void setWebBookList(ArrayList<HashMap<String, Object>> list){
		this.webBookList = list;
	}
	
	/**
	 * Must be set before batchDownload; it must contain RoomName.
	 */
	public void setRoomInfo(HashMap<String, Object> info){
		this.roomInfo = info;
	}
	
	/**
	 * A Handler created without a Looper argument binds to the looper of the thread constructing
	 * this object, so the dialog is touched on that thread even when batchDownload runs on another
	 * one.
	 */
	private Handler batchDownloadHandler = new Handler(new Handler.Callback() {

	public boolean handleMessage(Message msg) {
		 
			if(msg.what == INITIAL_PROGRESS_DIALOG){
				
				try {
					// The dialog cannot be cancelled by the user; if creating or showing it
					// throws, the error is only logged and the null checks below make later
					// messages do nothing.
					progressDialog = new ProgressDialog(context);
		            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);	      
		            progressDialog.setMessage(msg.getData().getString("message"));
		            progressDialog.setMax(msg.getData().getInt("max"));
		            progressDialog.setCancelable(false);
		            progressDialog.show();
					
				} catch (Exception e) {
					DebugMessage.errorLog(TAG, "batchDownloadHandler", "Exception: "+e.toString());
				}
				
				
			}
			else if(msg.what == SET_PROGRESS){
				if(progressDialog != null)
					progressDialog.setProgress(msg.getData().getInt("progress"));
			}
			else if(msg.what == DISMISS_PROGRESS_DIALOG){
				if(progressDialog != null)
					progressDialog.dismiss();
			}
			else if(msg.what == UPDATE_PROGRESS_DIALOG){
				if(progressDialog != null){
					progressDialog.setMessage(msg.getData().getString("message"));
					// The bar restarts at zero for each new phase, download or unzip, of each
					// book.
					progressDialog.setProgress(0);
				}	   
			}
		
		    // Returning true marks every message as handled.
		    return true;		    
		  }
		});
	
}
