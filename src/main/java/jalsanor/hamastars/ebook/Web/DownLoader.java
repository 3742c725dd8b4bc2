/*
 * Fetches e-book archives, option files, note-save XML files and plain documents from a URL or a
 * local path, stores them under the zip root, and hands them on for unzipping, copying or opening.
 * Without sync download, a download method sets the static Config.TargetFile, shows a modal
 * progress dialog and runs the single downloadThread. With sync download, a MyDownloadThread takes
 * its URL from DownloadQueue.downloadURLQueue (the head, or the matching entry in offset mode) and
 * may resume by byte range. Both threads report through sendMessage to one Handler, which
 * dispatches on the Bundle's data and type strings to unzip, copy, parse notes, update bookcase
 * progress views or start the next queued task. The fields encodedUrl, FileName, bookName,
 * categoryName, bookPath, TargetDirectoryPath and localZippedBookWithEncodedPath are shared
 * between dialog listeners, threads and handler, so setPath (through a constructor) must run
 * before the download methods that read FileName or bookName.
 */
package jalsanor.hamastars.ebook.Web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.Loader.FixedLayoutNoteXmlParser;
import jalsanor.hamastars.ebook.EPubReader.Loader.ReFlowableNoteXmlParser;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.ExternalStorage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * One instance serves one download request, because downloadThread is a single Thread object and
 * can only be started once; queued sync downloads create a fresh DownLoader for each following
 * task.
 */
public class DownLoader {
	
	/**
	 * Tag passed as the first argument of every DebugMessage log call in this class.
	 */
	private static final String DEV="DownLoader";
	
	/**
	 * Used to build dialogs, toasts and intents, and cast to Activity when the handler or
	 * downloadSaveFileToSDCard finishes the screen, so it must be an Activity whenever those paths
	 * run.
	 */
	private Context context = null;
	/**
	 * Parsed booklist.dat state shared by modifyBookListFile and WriteBackXmlFile;
	 * WriteBackXmlFile serializes whatever modifyBookListFile last loaded, so the two must be
	 * called in that order.
	 */
	private Element XmlRootElement;
	private Document BookListDocument;
	/**
	 * booklist.dat file that WriteBackXmlFile writes to; set only by modifyBookListFile.
	 */
	private File XmlFile;
	private NodeList BookNodeList;
	/**
	 * BookNum attribute read from the booklist root before it is written back one lower.
	 */
	private int BookNum;
	/**
	 * Category folder names shown by chooseCategory; the index the user taps in that dialog is
	 * looked up here by onSelectedCategory.
	 */
	private String[] ListStr;
	/**
	 * Scratch value in checkExistInOtherCategory: each database book's file name reduced to its
	 * base name for comparison.
	 */
	private String fileName;
	/**
	 * True while a note-save XML is being fetched; the "Downloading complete" branch then parses
	 * or relaunches instead of unzipping, and the NonSyn branches skip their unzip steps.
	 */
	private boolean downloadXMLFile = false; 
	/**
	 * Together with downloadXMLFile, selects the per-book note file (parsed in place) over the
	 * per-category one (which relaunches Main).
	 */
	private boolean downloadXMLFileByBook = false;
	/**
	 * Course id taken from the URL by downloadSaveFileToSDCard and placed in the note return URL.
	 */
	private int bid;
	String cookie = "";
	/**
	 * Copied onto the Unzipper in the non-sync archive branch of the handler.
	 */
	public boolean isNotOpenBook = false;
	
	/**
	 * 下載進度條
	 */
	public ProgressDialog progressDialog;
	
	/**
	 * 目標電子檔連結, URLEncoder.Encode 過的
	 */
	private String encodedUrl = "";
	
	/**
	 * 封面圖檔連結
	 */
	private String coverURL = "";
	
	/**
	 * 重新開啟本地端 APP 的網址
	 */
	private String returnURL = "";
	
	/**
	 * 目標電子書本地端壓縮檔，資料夾名 URLDecoder.Decode 回正常語系的檔名
	 */
	private File localZippedBookWithEncodedPath = null;
	
	/**
	 * 下載到 Books 下的哪個資料夾？ 
	 */
	private String categoryName = "";
	
	/**
	 * 目前已存在的類別資料夾路徑
	 */
	private String categoryPath = "";
	
	/**
	 * 目前已存在的電子書路徑
	 */
	private String bookPath = "";
	
	/**
	 * 目標電子書 decode 過的檔名
	 */
	private String bookName = "";
	
	/**
	 * 下載下來的檔案名，不具任何副檔名，例如 HTMLEBook_MIP_20140326100736
	 */
	String FileName;
	
	/**
	 * 解壓後電子書的目標目錄，例如 Books/HTMLEBook_MIP_20140326100736
	 */
	String TargetDirectoryPath;
	
	/**
	 * Runs when the user taps a folder in the chooseCategory dialog: it removes any copy of the
	 * book that checkExistInOtherCategory found in another category, points
	 * Config.RootDirectoryPath at the chosen folder, then starts the download that suits the
	 * current mode.
	 */
	DialogInterface.OnClickListener onSelectedCategory = new DialogInterface.OnClickListener() {
		
		// i is the tapped row, which indexes ListStr in the same order chooseCategory filled it.
		public void onClick(DialogInterface dialog, int i) {
			// delete book from other category && update BookList.dat
			DebugMessage.informationLog(DEV,"onSelectedCategory.onClick","in onSelectedCategory");
			// bookPath is non-empty only when checkExistInOtherCategory matched the book in
			// another folder, so a plain first-time download skips the delete and booklist update.
			if (bookPath != null && bookPath != ""){
				// Parent folder of the old copy; for example a bookPath ending in
				// "/Books/Math/Algebra" yields a categoryPath ending in "/Books/Math", where
				// booklist.dat is then edited.
				categoryPath = bookPath.substring(0, bookPath.lastIndexOf(File.separator));
				deleteOriginalFile(bookPath);
				
				DebugMessage.informationLog(DEV,"onSelectedCategory.onClick","NewUnzip : booklist.dat in "+categoryPath+"  被移除的:"+bookPath);
				modifyBookListFile(categoryPath+"/booklist.dat", bookPath);
			}else
				DebugMessage.informationLog(DEV,"onSelectedCategory.onClick","downloadDirectoryChange : fileAbsolutePath=空 ");
			
			// changed download directory
			categoryName = ListStr[i];
			DebugMessage.informationLog(DEV,"onSelectedCategory.onClick","cateName : ListStr[i]="+ListStr[i]);
				// In eBag mode with a custom folder, RootDirectoryPath keeps only its prefix up to
				// the length of NewRootDirectoryPath's last '/', and the category is put after
				// that, so the new folder is a sibling of the default one. In other modes the
				// category is appended to the current root.
				if (Config.isEBag && !Config.isEBagDownloadFromDefaultFolder) {
					Config.RootDirectoryPath = Config.RootDirectoryPath.substring(0,Config.NewRootDirectoryPath.lastIndexOf("/")) + "/" + categoryName;
					DebugMessage.informationLog(DEV,"onSelectedCategory.onClick","downloadDirectoryChange : Config.RootDirectoryPath= "+Config.RootDirectoryPath);
				}
				else
					Config.RootDirectoryPath =  Config.RootDirectoryPath + "/" + categoryName;
			
			// Sync mode hands the work to a background MyDownloadThread and goes straight back to
			// the bookcase; the other branch blocks the screen with the progress dialog until the
			// handler reports the result.
			if (Config.eBookHubSynDownload && !Config.isEBag) {
				uploadSuccessMsg();
				new MyDownloadThread().start();
				
				// The false flag is passed the same way everywhere a sync download has only just
				// been queued, while the true flag is used after finished or removed tasks.
				ImportingBookOperation.backToBookCase(context, returnURL, false);
			}
			else {
				createUI();
				downloadThread.start();
			}
		}
	};
	
	/**
	 * 無同步下的下載執行緒，下載完成或失敗後才通知 handler
	 */
	private Thread downloadThread = new Thread() {
		// Requires Config.TargetFile to have been set by a download method; every download goes
		// into that file and progress is reported through the handler.
		public void run() {
			try {				
					// Process-wide system property that stops HttpURLConnection from reusing
					// pooled connections for this and later requests.
					System.setProperty("http.keepAlive", "false");
					// 檔名做 URL 編碼
					DebugMessage.informationLog(DEV,"downloadThread","start downloadThread old method");
					String encoding = "UTF-8";
					// Only the last path segment is URL-encoded, so the slashes of the host and
					// folders stay intact; for example "…/books/my book.zip" becomes
					// "…/books/my+book.zip".
					String downloadUrl=encodedUrl.substring(encodedUrl.lastIndexOf("/") + 1,encodedUrl.length());
					downloadUrl=URLEncoder.encode(downloadUrl, encoding);
					encodedUrl = encodedUrl.substring(0, encodedUrl.lastIndexOf("/")) +"/" +  downloadUrl;
					// Extra parameters are appended after encoding so their '?', '=' and '&'
					// characters are not escaped.
					if(GlobalSetting.urlParams!=null)
						encodedUrl+=GlobalSetting.urlParams;
					DebugMessage.informationLog(DEV,"downloadThread","encodedUrl" + encodedUrl);
				
					// The encoded URL is written back to the field, so the thread must not be run
					// twice on the same instance or the name would be encoded a second time.
					URL url = new URL(encodedUrl);
					URLConnection conn = url.openConnection();
					// Caching is turned off so a re-download after "file already exists" really
					// fetches the file again.
					conn.setUseCaches(false);
					
					DebugMessage.informationLog(DEV,"downloadThread","cookie set = " + (cookie != null && cookie.length() > 0));
					conn.connect();			
					
					
					// Creates the empty target if it is missing; FileOutputStream below truncates
					// an existing file, so an earlier copy is overwritten from byte zero.
					Config.TargetFile.createNewFile();
					FileOutputStream outputStream = new FileOutputStream(Config.TargetFile);
					DebugMessage.informationLog(DEV,"downloadThread","Config.TargetFile= " + Config.TargetFile);
					
					InputStream inputStream = conn.getInputStream();
					// getContentLength is -1 when the server sends no length. The resulting
					// "max-1" is only four characters long, so the handler's max branch (which
					// needs more than four) skips it and the final branch ignores it when parseInt
					// fails.
					int totalSize = conn.getContentLength();
					DebugMessage.informationLog(DEV,"downloadThread","totalSize= " + totalSize);
					
					// Sets the dialog's maximum before any progress value arrives, so the byte
					// counts sent below are read against the full size.
					sendMessage("max" + totalSize);
					
					// Reads 1 KB at a time; each chunk is written at once, so memory use does not
					// grow with file size.
					byte[] data = new byte[1024];
					int downloadedSize = 0;
					int i = 0;
					
					while(true) {
						int bytes = inputStream.read(data);
						// Ends at end of stream, or when the dialog's Cancel button has
						// interrupted this thread; a read of zero bytes also ends the loop.
						if(bytes <= 0 || this.isInterrupted())
							break;
						
						outputStream.write(data, 0, bytes);
						downloadedSize += bytes;
						
						// 為了減少迭代進度呼叫，所以只有在 i 為 10 的倍數時才呼叫
						i++;
						// Progress is posted once every ten chunks, about every 10 KB, so the UI
						// queue is not flooded with one message per kilobyte.
						if(i % 10 == 0) 
							sendMessage(String.valueOf(downloadedSize));
					}
					outputStream.close();
					
					// An interrupted loop reports failure, which makes the handler delete the
					// partial Config.TargetFile and drop FileName from the queue.
					if(!this.isInterrupted())
						sendMessage("Downloading complete");
					else
						sendMessage("Downloading failed");

				}catch(MalformedURLException e) {
					// Both error paths report failure and also dismiss the dialog here, so the
					// handler's own dismiss finds it already closed.
					DebugMessage.errorLog(DEV,"downloadThread","MalformedURLException" + ": " + e.toString());
					sendMessage("Downloading failed");
					if (progressDialog != null)
					progressDialog.dismiss();
				} catch(IOException e) {
					DebugMessage.errorLog(DEV,"downloadThread","IOException" + ": " + e.toString());
					sendMessage("Downloading failed");
					if (progressDialog != null)
					progressDialog.dismiss();
				}
			}
		};
		
		/**
		 * The no-argument Handler binds to the Looper of the thread that builds this DownLoader,
		 * so instances must be created on a thread with a Looper (normally the UI thread) for the
		 * dialog and view updates here to run there.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler()
		{
			// Messages sent with one argument carry an empty type, so they can only match the data
			// tests at the top or fall into the final progress branch; typed messages are matched
			// further down by their type string.
			public void handleMessage(android.os.Message msg)
			{
				// Both strings lead to opening the book folder: "Directly start" comes from the
				// Cancel buttons of the "already exists" dialogs, and "Unzipping complete" opens
				// the book only when Config.openBookOnUnzipped is set.
				if(msg.getData().getString("data").equals("Unzipping complete") || msg.getData().getString("data").equals("Directly start"))
				{
					String removingRawUrlPath = null;
					// "Directly start" pops the head of the queue because that entry is served
					// from disk, keeping its raw URL to read a page number, and points the target
					// directory at root/category/FileName.
					if (msg.getData().getString("data").equals("Directly start")) {
						DebugMessage.informationLog(DEV,"handler","直接開啟書本");
						if (DownloadQueue.downloadURLQueue.size() > 0){
							removingRawUrlPath = DownloadQueue.downloadURLQueue.get(0).getRawUrlPath();
							DownloadQueue.downloadURLQueue.remove(0);
						}
						// Built from ModifyRootDirectoryPath and categoryName, which
						// checkExistInOtherCategory may have set to the folder where the existing
						// copy lives.
						Config.setTargetDirectoryPath(Config.SDCardRoot+File.separator+Config.ModifyRootDirectoryPath+File.separator+categoryName+File.separator+FileName);
						DebugMessage.informationLog(DEV,"handler","In DownLoader TargetDirectoryPath==="+ Config.getTargetDirectoryPath());
						DebugMessage.informationLog(DEV,"handler","removingRawUrlPath null is " + String.valueOf(removingRawUrlPath==null));
					}
					
					// Nothing opens unless the book folder exists; a missing folder is only
					// logged, and the activity may still be finished below.
					if (new File(Config.getTargetDirectoryPath()).exists()){
						
						// For "Unzipping complete" with openBookOnUnzipped off, the else branch
						// below returns to the bookcase instead of opening the book.
						if(msg.getData().getString("data").equals("Directly start") || 
								(msg.getData().getString("data").equals("Unzipping complete") && Config.openBookOnUnzipped)) {
							
							// A page parameter in the raw URL opens the book at that page; without
							// a raw URL the book opens at its start.
							if (removingRawUrlPath != null && removingRawUrlPath.length() > 0) {
								DebugMessage.informationLog(DEV,"handler","removingRawUrlPath = " + removingRawUrlPath);
								String jumpPage = ""; /* 頁碼從 1 開始算 */
								try {
									// Takes the text after "page=" up to the next '&'; for
									// "…?id=3&page=12&x=1" this gives "12", and JumpPage becomes
									// 11 because the bundle value counts from 0. When "page=" is
									// absent, indexOf gives -1, the substring starts at index 4,
									// parseInt then fails, and JumpPage is 0.
									jumpPage = removingRawUrlPath.substring(removingRawUrlPath.indexOf("page=") + 5);
									if (jumpPage.indexOf('&') != -1)
										jumpPage = jumpPage.substring(0, jumpPage.indexOf('&'));
								} catch (Exception e) {
									jumpPage = "1";
								}
								// An exception from a raw URL shorter than four characters sets
								// "1", which also gives JumpPage 0.
								Bundle bundle = new Bundle();
								try {
									DebugMessage.informationLog(DEV,"handler","JumpPage is " + jumpPage + " - 1");
									bundle.putInt("JumpPage", Integer.parseInt(jumpPage) - 1);
								} catch (NumberFormatException e) {
									DebugMessage.informationLog(DEV,"handler","JumpPage parseInt exception.");
									bundle.putInt("JumpPage", 0);
								}
								//跳頁
								OpenBookOperation.getSelf().startBook(context, Config.getTargetDirectoryPath(), bundle);
							}
							else
								OpenBookOperation.getSelf().startBook(context,Config.getTargetDirectoryPath(),null);
						}
						else {
							// Hands control back to the bookcase when the unzip finished but
							// automatic opening is off.
							ImportingBookOperation.backToBookCase(context, returnURL, false);
						}
					}
					else {
						DebugMessage.informationLog(DEV,"handler","intoFile : 不存在A");
					}
					
					// Applies to both the open and the bookcase cases, closing the screen that
					// started the download.
					if (Config.downloadBookWithFinish)
						((Activity)context).finish();
				}
				else if (msg.getData().getString("data").equals("Downloading failed")){
					// Failure path for downloadThread: it closes the dialog, removes the partial
					// file and queue entry, and lets an open reader carry on.
					if(progressDialog != null)
						progressDialog.dismiss();
					DebugMessage.informationLog(DEV,"handler","Downloading failed");
					// Sets the property again so any retry also avoids pooled connections.
					System.setProperty("http.keepAlive", "false");
					
					// 下載失敗時刪除已下載的檔案，並移出下載佇列
					DebugMessage.errorLog(DEV,"handler","Config.TargetFile.getAbsolutePath() = " + Config.TargetFile.getAbsolutePath());
					// Removes the partial download so a later "already exists" check does not
					// treat it as a complete file.
					deleteOriginalFile(Config.TargetFile.getAbsolutePath());
					DownloadQueue.deleteFileName(FileName);
					
					// A note download started from the reader has paused content loading;
					// reloading local notes and resuming lets the book open without the server
					// notes.
					if (GlobalSetting.currentActivity.getClass().equals(EPubReader.class)) {
						EPubReader.contentController.loadLocalNote();
						EPubReader.loadingPageController.startLoadBookContent();
					}
				}
				else if (msg.getData().getString("data").equals("Downloading complete")){
					// Success path for downloadThread: note files are parsed or trigger a
					// relaunch, and anything else is unzipped.
					if(progressDialog != null) {
						try {
							// 關閉對話框時的例外不影響後續流程
							progressDialog.dismiss();
						} catch (Exception e) {
							
						}
					}
					DebugMessage.informationLog(DEV,"handler","Downloading complete");
					// xml 檔不需解壓，直接解析 downloadSaveFile.xml
					if ((downloadXMLFile)&&(downloadXMLFileByBook)){//同步下開啟上次紀錄
						downloadXMLFile = false;
						downloadXMLFileByBook = false;
						// Looks for the fixed name downloadSaveFile.xml, while the download
						// methods name the file with Config.XMLFileExtension, so the two only meet
						// when that extension is xml.
						File xmlFile = new File(Config.getTargetDirectoryPath()+"/downloadSaveFile.xml");
						if (xmlFile.exists()){
							SAXParserFactory spf = SAXParserFactory.newInstance();
							try {
								// In Main, the parsed table and patch flag replace the
								// controller's notes and the note source switches to local before
								// changeNoteSource refreshes the view.
								if (GlobalSetting.currentActivity.getClass().equals(Main.class)) {
									UserCreateObjectXmlParser xmlParser = new UserCreateObjectXmlParser(context);
									
									SAXParser parser = spf.newSAXParser();
									parser.parse(xmlFile, xmlParser);
									Main.controller.hasPatch = xmlParser.hasPatch;
									Main.controller.downloadSaveHashtable = xmlParser.getHashTable();
									Main.controller.noteSource = GlobalSetting.NoteSource.local;
									
									Main.controller.changeNoteSource();
								}
								else if (GlobalSetting.currentActivity.getClass().equals(EPubReader.class)) {
									SAXParser parser = spf.newSAXParser();
									
									// fullScreenType 0 selects the reflowable note parser, whose
									// dictionary is stored directly; any other value uses the
									// fixed-layout parser, whose dictionary goes through
									// changeNoteSource.
									if (EPubGlobalValue.fullScreenType == 0) {
										ReFlowableNoteXmlParser xmlParser = new ReFlowableNoteXmlParser(context);																		
										parser.parse(xmlFile, xmlParser);
										EPubReader.reFlowableNoteController.noteDictionary = xmlParser.getNoteDictionary();
									}
									else {
										FixedLayoutNoteXmlParser xmlParser = new FixedLayoutNoteXmlParser(context);
										parser.parse(xmlFile, xmlParser);
										EPubReader.fixedLayoutNoteController.changeNoteSource(xmlParser.getNoteDictionary());
									}
									
									// Content loading resumes only after the notes are in place,
									// so the pages draw with the downloaded notes.
									EPubReader.loadingPageController.startLoadBookContent();
								}
							} 
							catch (ParserConfigurationException e) {
								DebugMessage.errorLog(DEV,"handler","ParserConfigurationException " + e.toString());
							} 
							catch (SAXException e) {
								DebugMessage.errorLog(DEV,"handler","SAXException " + e.toString());
							} 
							catch (IOException e) {
								DebugMessage.errorLog(DEV,"handler","IOException " + e.toString());
							}
							
							// During screen sync, the sender or an observable device broadcasts
							// the raw note XML so other devices get the same notes.
							if (Config.screenSynchronousEnable && 
								(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender ||
								 GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
								Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote, FileOperation.readDataFromFile(xmlFile.getAbsolutePath()));
						}
					}
					else if(downloadXMLFile && (!downloadXMLFileByBook)){
						// Per-category note file: it was saved into root/category, and Main is
						// restarted with the return URL and DownloadXml flag to pick it up.
						Config.setTargetDirectoryPath(Config.SDCardRoot+File.separator+Config.RootDirectoryPath+File.separator+categoryName);
						DebugMessage.informationLog(DEV,"handler","saveFileDownload : Config.TargetDirectoryPath = "+ Config.getTargetDirectoryPath());
						File TargetFile = new File(Config.getTargetDirectoryPath());
						if ( TargetFile.exists()){	
							Intent intent = new Intent();
							intent.setClass(context, Main.class);
							// "rurl" and "DownloadXml" are the extras this path passes to Main.
							intent.putExtra("rurl", returnURL);
							intent.putExtra("DownloadXml", true);
							context.startActivity(intent);
							((Activity)context).finish();
						}
						else {
							DebugMessage.informationLog(DEV,"handler","intoFile : 不存在B");
						}
						
						((Activity)context).finish();
						
						downloadXMLFile = false;
					}
					else{	
						// Any other completed file is an archive; the Unzipper gets its path,
						// cover and return URL, and the isNotOpenBook flag decides for it whether
						// to open the result.
						DebugMessage.informationLog(DEV,"handler","eBagDownload : Config.TargetFile.getAbsolutePath() = " + Config.TargetFile.getAbsolutePath());
						Unzipper uz = new Unzipper(context);
						// Forwarded so a caller that set isNotOpenBook can stop the book opening
						// once unzipping is done.
						uz.isNotOpenBook=isNotOpenBook;
						uz.setReturnURL(returnURL);
						uz.setPath(Config.TargetFile.getAbsolutePath());
						uz.setCoverURL(coverURL);
						uz.unZipFile();
					}
				}
				else if(msg.getData().getString("data").length() > 4 && 
						msg.getData().getString("data").substring(0, 3).equals("max"))
					progressDialog.setMax(Integer.parseInt(msg.getData().getString("data").substring(3)));
				//無同步下 直接複製 pdf
				else if(msg.getData().getString("type").equals("NonSyn PDFDownloading complete")) {
					// Sync completion for documents that are not archives: data holds the
					// extension. The file is copied into the book folder, a title-page image is
					// written, bookcase progress bars are hidden, the next queued task starts and
					// the zip-root copy is deleted.
					DebugMessage.informationLog(DEV,"handler","NonSyn PDF Downloading complete");
					long tType = (new Date()).getTime()%10000;
					// The book folder may not exist yet, because documents are never unzipped into
					// it.
					File tempfile = new File(TargetDirectoryPath);
					if (!tempfile.exists()) {
						tempfile.mkdirs();
					}
					// An empty .nomedia file asks Android's media scanner to skip the folder, so
					// images and videos inside the book do not show up in galleries.
					File tempfile2 = new File(TargetDirectoryPath+File.separator+".nomedia");
					if (!tempfile2.exists()) {
						try {
							tempfile2.createNewFile();
						} catch (IOException e) {
						}
					}
					// The file keeps its downloaded name, such as Algebra.pdf, inside the book
					// folder.
					String name = localZippedBookWithEncodedPath.getName();
					DebugMessage.informationLog(DEV,"handler","PDF 下載完畢, 複製檔案中: from="+localZippedBookWithEncodedPath.getAbsolutePath()+"  To="+TargetDirectoryPath+File.separator+name);
					// The file is copied rather than moved; the zip-root original is deleted near
					// the end of this branch.
					FileOperation.copyFile(localZippedBookWithEncodedPath.getAbsolutePath(), TargetDirectoryPath+File.separator+name);
					
					/*
					 * deal with Resource
					 */
					File resourceTEMP = new File(TargetDirectoryPath+"/Resource/TEMP");
					// Deletes the placeholder that createTempFile left while the book waited in
					// the queue.
					if (resourceTEMP.exists()) resourceTEMP.delete();
					
					/* titlePage */
					String extension = msg.getData().getString("data");
					InputStream titlePageInputStream = null;
					AssetManager tempManager=Config.assetManager;
					try {
						if (extension != null) {
							// Picks a bundled title image by extension: pdf, spreadsheet, slides
							// and word documents each have their own asset, and any unknown type
							// gets the waiting image.
							if (extension.equals("pdf")) 
								titlePageInputStream=tempManager.open("drawable/titlepage_pdf.png");
							else if ((extension.equals("xls")) || (extension.equals("xlsx"))) 
								titlePageInputStream=tempManager.open("drawable/titlepage_xls.png");
							else if ((extension.equals("ppt")) || (extension.equals("pptx"))) 
								titlePageInputStream=tempManager.open("drawable/titlepage_ppt.png");
							else if ((extension.equals("doc")) || (extension.equals("docx"))) 
								titlePageInputStream=tempManager.open("drawable/titlepage_word.png");
							else if ((extension.equals("mp4")) || 
								 	 (extension.equals("wmv")) || 
									 (extension.equals("mpeg")) || 
									 (extension.equals("3gpp"))) {
								// Videos use a frame of their own as the title page; it is saved
								// straight to Resource/titlePage.dat, so the stream stays null and
								// the copy below is skipped. A null frame or any exception falls
								// back to the video asset.
								try {
									MediaMetadataRetriever media = new MediaMetadataRetriever();
									media.setDataSource(TargetDirectoryPath+File.separator+name);
									// The no-argument form returns a frame the platform picks as
									// representative.
									Bitmap bmp = media.getFrameAtTime();
									media.release();
									if (bmp != null)
										BitmapOperation.saveBitmapToFile(bmp, TargetDirectoryPath+"/Resource/", "titlePage.dat");
									else
										titlePageInputStream=tempManager.open("drawable/titlepage_video.png");
								} catch (Exception e) {
									titlePageInputStream=tempManager.open("drawable/titlepage_video.png");
								}
							}
							else if ((extension.equals("png")) || 
									 (extension.equals("jpg")) || 
									 (extension.equals("jpeg")) || 
									 (extension.equals("bmp"))) {
								// Images become their own title page: the copied file is renamed
								// to .pdiact (for example photo.jpg becomes photo.pdiact) and that
								// file is then copied to titlePage.dat.
								File source = new File(TargetDirectoryPath+File.separator+name);
								File pdiact = new File(TargetDirectoryPath+File.separator+name.substring(0,name.lastIndexOf("."))+".pdiact");
								source.renameTo(pdiact);
								titlePageInputStream = new FileInputStream(pdiact.getAbsolutePath());
							}
							else 
								titlePageInputStream=tempManager.open("drawable/titlepage_waiting.png");
							
							
							// Resource is created with mkdir, not mkdirs, which is enough because
							// the book folder was made at the start of this branch.
							if (titlePageInputStream != null) {
								File temp = new File(TargetDirectoryPath+"/Resource/");
								if (!temp.exists()) temp.mkdir();
								FileOperation.copyFile(titlePageInputStream , new FileOutputStream(TargetDirectoryPath+"/Resource/titlePage.dat"));
							}
						}
					} catch (IOException e) {
						DebugMessage.errorLog(DEV,"handler","IOException="+e.getMessage());
					}
					
					// Bookcase thumbnails are keyed by book folder path, so this lookup only finds
					// a package for a book shown on the shelf.
					FliperBookCase.ImgObjPackage imgPack = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
					if(imgPack!=null)
					{
						// The main-view bars are only touched when the normal bookcase view is on;
						// the detail bars are hidden in every case.
						if(Config.bookCaseNormalViewEnable)
						{
							if(imgPack.progressBar!=null)
								imgPack.progressBar.setVisibility(android.view.View.INVISIBLE);
							
							if(imgPack.progressBarInverse!=null)
								imgPack.progressBarInverse.setVisibility(android.view.View.INVISIBLE);
						}
						if(imgPack.progressBar_detail!=null)
							imgPack.progressBar_detail.setVisibility(android.view.View.INVISIBLE);
							
						if(imgPack.progressBarInverse_detail!=null)
							imgPack.progressBarInverse_detail.setVisibility(android.view.View.INVISIBLE);
							
						CommonThread.ChildHandler.sendMessage(CommonThread.ChildHandler.obtainMessage(6, imgPack));
					}
					// Locks the queue while the finished head is removed and the next task is
					// launched, so the size test and the removal see the same list.
					synchronized (DownloadQueue.downloadURLQueue) {
						if (DownloadQueue.downloadURLQueue.size() > 0){
							// Index 0 is the task that just finished, since tasks run from the
							// head.
							DownloadQueue.downloadURLQueue.remove(0);
							DebugMessage.informationLog(DEV, "handler", "Queue : SynUnzipping complete: downloadURLQueue num="+DownloadQueue.downloadURLQueue.size());
							// A new DownLoader is needed because its thread fields belong to one
							// task; its MyDownloadThread has no URL and so takes the new head.
							DownLoader dl = new DownLoader(context);
							dl.startMyDownloadThread();
						}
					}
					// The copy inside the book folder is now the only one kept.
					if (localZippedBookWithEncodedPath.exists())
						localZippedBookWithEncodedPath.delete();
					// Returns with the true flag, the same value used when a failed task is
					// removed from the queue.
					ImportingBookOperation.backToBookCase(context,returnURL,true);
				}
				//解壓一般電子書
				else if(msg.getData().getString("type").equals("NonSyn Downloading complete")) {
					// Sync completion for a regular archive: data holds the source URL, and the
					// archive is unzipped into TargetDirectoryPath as long as no note file is
					// being fetched.
					DebugMessage.informationLog(DEV,"handler","NonSyn Downloading complete");
					
					File tempfile2 = new File(TargetDirectoryPath+File.separator+".nomedia");
					if (!tempfile2.exists()) {
						try {
							tempfile2.createNewFile();
						} catch (IOException e) {
						}
					}
					
					// While a note XML download is flagged, the completion is not treated as a
					// book archive.
					if(!downloadXMLFile){
						DebugMessage.informationLog(DEV,"handler","===TargetFile.getAbsolutePath()==" + localZippedBookWithEncodedPath.getAbsolutePath() + "   "  + TargetDirectoryPath);
						// setCoverURL and setDownloadingPath are called after singleunZipFile
						// here, while the HTML5 branch sets no cover at all.
						Unzipper uz = new Unzipper(context);
						uz.setReturnURL(returnURL);
						uz.setPath(localZippedBookWithEncodedPath.getAbsolutePath());
						uz.singleunZipFile(TargetDirectoryPath);
						uz.setCoverURL(coverURL);
						uz.setDownloadingPath(msg.getData().getString("data"));
					}
				}
				else if(msg.getData().getString("type").equals("downloadprogress")){
					try{
						// data is a whole percentage from 0 to 100; a value that does not parse is
						// ignored by the empty catch.
						int percent = Integer.parseInt(msg.getData().getString("data"));
						
						FliperBookCase.ImgObjPackage imgPack = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
						
						if(imgPack!=null)
						{
							if(imgPack.progressBar!=null)
							{
							
								// Half the bar height, so every corner is fully rounded; integer
								// division first, so a 25-pixel bar gets radius 12.
								final float radii = imgPack.progressBar.getHeight()/2;
								float[] f={radii,radii,radii,radii,radii,radii,radii,radii};
								
								// A new rounded green drawable is built on each update and applied
								// to the bar.
								ShapeDrawable sd2=new ShapeDrawable(new RoundRectShape(f , null, null));
								
								sd2.getPaint().setColor(0xFF00FF00);
								
								// ClipDrawable reveals its content from the left in proportion to
								// the level that setProgress drives, giving a bar that fills as
								// the percentage rises.
								ClipDrawable d2=new ClipDrawable(sd2, Gravity.LEFT, ClipDrawable.HORIZONTAL);
								
								imgPack.progressBar.setProgressDrawable(d2);
								imgPack.progressBar.setVisibility(android.view.View.VISIBLE);
								imgPack.progressBar.setProgress(percent);
							}
								
							if(imgPack.progressBar_detail!=null)
							{
								final float radii = imgPack.progressBar_detail.getHeight()/2;
								float[] f={radii,radii,radii,radii,radii,radii,radii,radii};
									
								ShapeDrawable sd2=new ShapeDrawable(new RoundRectShape(f , null, null));
								
								sd2.getPaint().setColor(0xFF00FF00);
									
								ClipDrawable d2=new ClipDrawable(sd2, Gravity.LEFT, ClipDrawable.HORIZONTAL);
									
								imgPack.progressBar_detail.setProgressDrawable(d2);
								imgPack.progressBar_detail.setVisibility(android.view.View.VISIBLE);
								imgPack.progressBar_detail.setProgress(percent);
							}
						}
							
					
					}catch(NumberFormatException e)
					{}
				}
				else if(msg.getData().getString("type").equals("NonSyn Downloading HTML5 complete")) {
					// HTML5 packages are unzipped with the extra false flag and get no cover URL.
					DebugMessage.informationLog(DEV,"handler","NonSyn Downloading HTML5 complete");
					if(!downloadXMLFile){
						DebugMessage.informationLog(DEV,"handler","===TargetFile.getAbsolutePath()==" + localZippedBookWithEncodedPath.getAbsolutePath() + "   "  + TargetDirectoryPath);
						
						File tempfile2 = new File(TargetDirectoryPath+File.separator+".nomedia");
						if (!tempfile2.exists()) {
							try {
								tempfile2.createNewFile();
							} catch (IOException e) {
							}
						}
						
						Unzipper uz = new Unzipper(context);
						uz.setReturnURL(returnURL);
						uz.setPath(localZippedBookWithEncodedPath.getAbsolutePath());
						// The false flag passed to singleunZipFile is what separates this call
						// from the archive branch.
						uz.singleunZipFile(TargetDirectoryPath,false);
						uz.setDownloadingPath(msg.getData().getString("data"));
					}
				}
				else if(msg.getData().getString("type").equals("NonSyn Downloading epub complete")){
					// EPUB: the downloaded file is first copied whole into the book folder with an
					// .epub name, then also unzipped there, so both the package and its extracted
					// contents are present.
					DebugMessage.informationLog(DEV,"handler","NonSyn Downloading epub complete");
					if(!downloadXMLFile){
						DebugMessage.informationLog(DEV,"handler","===TargetFile.getAbsolutePath()==" + localZippedBookWithEncodedPath.getAbsolutePath() + "   "  + TargetDirectoryPath);				
						try{
							
							File tempfile = new File(TargetDirectoryPath);
							if (tempfile.exists() == false) {
								tempfile.mkdirs();
							}
							
							InputStream inStream = new FileInputStream(new File(localZippedBookWithEncodedPath.getAbsolutePath()));
							// Replaces only the last extension; for example "Novel.zip" becomes
							// "Novel.epub", and "Novel.epub" keeps its name.
							OutputStream fs = new FileOutputStream(new File(TargetDirectoryPath + File.separator + localZippedBookWithEncodedPath.getName().substring(0 ,localZippedBookWithEncodedPath.getName().lastIndexOf('.'))+".epub"));  
							
							//Transfer bytes from in to out  
							byte[] buffer=new byte[1024];  
							int hasRead=0;  
							// Plain 1 KB copy loop that stops when read returns zero or -1.
							while((hasRead=inStream.read(buffer))>0){  
							fs.write(buffer,0,hasRead);  
							}  
							inStream.close();
							fs.close();
							
							DebugMessage.informationLog(DEV,"handler","Copy epub file finished.");
							
							File tempfile2 = new File(TargetDirectoryPath+File.separator+".nomedia");
							if (!tempfile2.exists()) 
								tempfile2.createNewFile();
							
							// Unzipping runs only if the copy above succeeded; any exception skips
							// it and is only logged.
							Unzipper uz = new Unzipper(context);
							uz.setReturnURL(returnURL);
							uz.setPath(localZippedBookWithEncodedPath.getAbsolutePath());
							uz.singleunZipFile(TargetDirectoryPath,false);
							uz.setDownloadingPath(msg.getData().getString("data"));
						}catch(FileNotFoundException e){
							DebugMessage.errorLog(DEV,"handler","epub FileNotFoundException occur. -> " + e.getMessage());
						}catch(IOException e){
							DebugMessage.errorLog(DEV,"handler","epub IOException occur. -> " + e.getMessage());
						}catch(Exception e){
							DebugMessage.errorLog(DEV,"handler","epub Exception occur. -> " + e.getMessage());
						}
					}
				}
				else if(msg.getData().getString("type").equals("changeButtonToDownload")){
					// Sent when an offset download pauses or loses its socket: the state buttons
					// show the download icon and get the resume listeners, the detail button gets
					// its resume text, and the queue is told nothing is downloading.
					FliperBookCase.ImgObjPackage imgPack = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
					
					if(imgPack!=null)
					{
						if(imgPack.stateImg!=null)
						{
							// The same asset is loaded for both state images, and each gets its
							// own resume listener.
							imgPack.stateImg.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png",Bitmap.Config.ARGB_8888)));
							imgPack.stateImg.setOnClickListener(imgPack.resumeDownloadListener);
						}
						
						if(imgPack.stateImg_detail!=null)
						{
							imgPack.stateImg_detail.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_download.png",Bitmap.Config.ARGB_8888)));
							imgPack.stateImg_detail.setOnClickListener(imgPack.resumeDownloadListener_detail);
						}
						
						if(imgPack.downloadBtn_detail!=null)
						{
							imgPack.downloadBtn_detail.setText("下載");
							imgPack.downloadBtn_detail.setOnClickListener(imgPack.resumeDownloadListener_detail);
						}
					
					}
					
					// Clears the active-download state so restart or a later task can begin.
					DownloadQueue.stopDownload();
				}
				else if(msg.getData().getString("type").equals("changeButtonToPause")){	
					// Sent when an offset download starts reading: the buttons change to the
					// cancel icon and pause listeners, so a tap calls pause on the running thread.
					FliperBookCase.ImgObjPackage imgPack = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
					
					if(imgPack!=null)
					{
						if(imgPack.stateImg!=null)
						{
							imgPack.stateImg.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png",Bitmap.Config.ARGB_8888)));
							imgPack.stateImg.setOnClickListener(imgPack.pauseDownloadListener);
						}
						
						if(imgPack.stateImg_detail!=null)
						{
							imgPack.stateImg_detail.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("book_canceldownload.png",Bitmap.Config.ARGB_8888)));
							imgPack.stateImg_detail.setOnClickListener(imgPack.pauseDownloadListener_detail);
						}
						
						if(imgPack.downloadBtn_detail!=null)
						{
							imgPack.downloadBtn_detail.setText("暫停");
							imgPack.downloadBtn_detail.setOnClickListener(imgPack.pauseDownloadListener_detail);
						}
					}
				}
				else if(msg.getData().getString("type").equals("hideStateButton")){	
					// Sent after a file finishes downloading from the internet: the state buttons
					// and detail button are hidden and the inverse progress bars are shown for the
					// unzip step.
					FliperBookCase.ImgObjPackage imgPack = FliperBookCase.ImgObjDic.get(TargetDirectoryPath);
					
					if(imgPack!=null)
					{
						if(imgPack.stateImg!=null)
							imgPack.stateImg.setVisibility(android.view.View.GONE);
						
						if(imgPack.stateImg_detail!=null)
							imgPack.stateImg_detail.setVisibility(android.view.View.GONE);
						
						// progressBarInverse is shown here and hidden again in the document branch
						// once copying is done.
						if(imgPack.progressBarInverse!=null)
							imgPack.progressBarInverse.setVisibility(android.view.View.VISIBLE);
						
						if(imgPack.progressBarInverse_detail!=null)
							imgPack.progressBarInverse_detail.setVisibility(android.view.View.VISIBLE);
						
						if(imgPack.downloadBtn_detail!=null)
							imgPack.downloadBtn_detail.setVisibility(android.view.View.GONE);
						

					}
				}
				else if(msg.getData().getString("type").equals("downloadCancel")){
					// Sent when the queue entry at the task's position no longer names the file
					// being written. The download is stopped and the task now at the head is
					// started.
					DownloadQueue.stopDownload();
					// In offset mode the head's own stored thread is reused: it is restarted if
					// paused, otherwise started.
					if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading) {
						DebugMessage.informationLog(DEV,"handler","Offset download is enable.");
						if (DownloadQueue.downloadURLQueue.size() > 0){
							// 目前列隊的第一首
							Thread downloadThread = DownloadQueue.downloadURLQueue.get(0).getDownloadThread();
							
							// Only a MyDownloadThread has pause state; any other stored thread is
							// just logged.
							if (downloadThread != null && downloadThread instanceof MyDownloadThread) {
								DebugMessage.informationLog(DEV,"handler","DownLoader.handler -> downloadThread is not null.");
								// downloadThread 是否為暫停中，如果是暫停再重新下載
								MyDownloadThread thread = (MyDownloadThread)downloadThread;
								
								// restart runs the download on a new Thread, because a Thread
								// object that has already run cannot be started again.
								if (thread.isPause())
									thread.restart();
								else
									thread.start();
							}
							else
								DebugMessage.informationLog(DEV,"handler","DownLoader.handler -> downloadThread is null.");
						}
					}
					else {
						// Without offset download, tasks keep no thread, so a new DownLoader is
						// created to take the head.
						DebugMessage.informationLog(DEV,"handler","Offset download is disable.");
						if (DownloadQueue.downloadURLQueue.size() > 0){
							DownLoader dl = new DownLoader(context);
							dl.startMyDownloadThread();
						}
					}
				}
				else {
					try {
						// Remaining messages are byte counts from downloadThread; strings that do
						// not parse, such as "max-1", are dropped here.
						progressDialog.setProgress(Integer.parseInt(msg.getData().getString("data")));
					} catch (NumberFormatException e) {
					}
				}
				super.handleMessage(msg);
			}
		};
		
		/**
		 * Bare form used to continue the queue; its MyDownloadThread reads the URL from
		 * DownloadQueue, so no setPath call is needed.
		 */
		public DownLoader(Context context) {
			super();
			this.context = context;
		}
		
		/**
		 * Resets the Config directory paths before making sure the zip root exists; the
		 * constructor that also takes a return URL below keeps the current paths.
		 */
		public DownLoader(Context context, String se) {
			super();
			this.context = context;
			setPath(se);
			// Runs before the directory reset, so it only parses the URL and touches no paths.
			Config.resetDirectoryPath();
			Config.ZipRootDriectory = new File(Config.ZipRootDirectoryPath);
			if(!Config.ZipRootDriectory.exists())
				Config.ZipRootDriectory.mkdirs();
		}
		
		/**
		 * Keeps the Config paths as they are, so a category chosen earlier in RootDirectoryPath
		 * still applies.
		 */
		public DownLoader(Context context, String se, String returnURL) {
			super();
			this.context = context;
			this.returnURL = returnURL;
			setPath(se);
			Config.ZipRootDriectory = new File(Config.ZipRootDirectoryPath);
			if(!Config.ZipRootDriectory.exists())
				Config.ZipRootDriectory.mkdirs();
		}
		
		/**
		 * Stores the raw URL for the request and takes the book's base name from the decoded form;
		 * "…/books/My%20Book.zip" gives FileName and bookName "My Book". The URL must have a '.'
		 * after its last '/', otherwise the substring calls throw.
		 */
		public void setPath(String se) {
			this.encodedUrl = se;
			
			String decodedUrl = se;
			try{
				// If decoding fails, the raw URL is used unchanged, so the names may keep percent
				// escapes.
				decodedUrl = URLDecoder.decode(se,"UTF-8");
				DebugMessage.informationLog(DEV,"setPath","decodedUrl = " + decodedUrl);
			}catch(UnsupportedEncodingException e1){
				DebugMessage.errorLog(DEV,"setPath",e1.toString());
			}
			
			// FileName and bookName start out equal; doingDownload can later reset bookName for
			// token URLs.
			this.FileName = decodedUrl.substring(decodedUrl.lastIndexOf('/') + 1, decodedUrl.lastIndexOf('.'));
			
			this.bookName = decodedUrl.substring(decodedUrl.lastIndexOf('/') + 1, decodedUrl.lastIndexOf('.'));
		}
		
		public void setCookie(String cookie) {
			this.cookie = cookie;
		}
		
		/**
		 * Shows a horizontal progress dialog that cannot be dismissed by back or an outside tap;
		 * its max and progress come through the handler.
		 */
		public void createUI() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(Config.StringsDic.get("downloadingMsg"));
			// Because the dialog is not cancelable, its Cancel button is the only way to stop
			// downloadThread.
			progressDialog.setCancelable(false);
			// Interrupting only sets a flag, and the read loop in downloadThread checks it after
			// each 1 KB chunk, then reports failure.
			progressDialog.setButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					if(downloadThread.isAlive())
						downloadThread.interrupt();
				}
			});
			progressDialog.show();
		}
		
		/**
		 * 下載選項檔 (OptionFileExtension) 到外接儲存裝置
		 */
		public void downloadOptionToSDCard() {
			// Sync mode records the target in the instance field for MyDownloadThread; non-sync
			// mode sets the static Config.TargetFile that downloadThread writes. Both are named
			// FileName plus the option extension in the zip root.
			if(Config.eBookHubSynDownload)
				localZippedBookWithEncodedPath=new File(Config.ZipRootDirectoryPath, FileName + "." + Config.OptionFileExtension);
			else
				Config.TargetFile=new File(Config.ZipRootDirectoryPath, FileName + "." + Config.OptionFileExtension);	
			
			// Each mode asks first: a missing file shows a warning whose OK starts the download,
			// and an existing file offers a re-download on OK or opening the existing book on
			// Cancel.
			if(Config.eBookHubSynDownload){
				// In eBag mode with a custom folder, OK opens the category picker first, and its
				// listener starts the download.
				if (!localZippedBookWithEncodedPath.exists()){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    builder.setTitle(Config.StringsDic.get("warningMsg"));
					builder.setMessage(Config.StringsDic.get("warningTextMsg"));
					builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (Config.isEBag) {
								DebugMessage.informationLog(DEV,"downloadOptionToSDCard.builder.setPositiveButton.onClick","eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
								if (!Config.isEBagDownloadFromDefaultFolder)
									chooseCategory();
							    else{
							    	uploadSuccessMsg();
									new MyDownloadThread().start();
									ImportingBookOperation.backToBookCase(context,returnURL,false);
								}
							}
							else {
								uploadSuccessMsg();
								new MyDownloadThread().start();
								
								ImportingBookOperation.backToBookCase(context,returnURL,false);
							}
						}
					});

					builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else {
					// The existing file is offered for re-download or for opening as is.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(Config.StringsDic.get("fileAlreadyExistsMsg"));
					builder.setMessage(Config.StringsDic.get("fileAlreadyExistsTextMsg"));
					builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which){
							uploadSuccessMsg();
							new MyDownloadThread().start();			    			
			    			ImportingBookOperation.backToBookCase(context,returnURL,false);
						}
					});

					// Cancel opens the copy already on the device through the handler's "Directly
					// start" path.
					builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							// That path also pops the queue head and builds the book folder from
							// categoryName and FileName.
							sendMessage("Directly start");
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			else {
				// Same choices as the sync branch, but the download runs in the foreground with
				// the progress dialog.
				if (!Config.TargetFile.exists()){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    builder.setTitle(Config.StringsDic.get("warningMsg"));
					builder.setMessage(Config.StringsDic.get("warningTextMsg"));
					builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							if(Config.isEBag) {
								DebugMessage.informationLog(DEV,"downloadOptionToSDCard.builder.setPositiveButton.onClick","eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
								if (!Config.isEBagDownloadFromDefaultFolder)
									chooseCategory();
								else{
									createUI();
									downloadThread.start();
								}
							}
							else {
								createUI();
								downloadThread.start();
							}
						}
					});

					builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else {
					// OK overwrites the existing Config.TargetFile, because downloadThread
					// truncates it.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(Config.StringsDic.get("fileAlreadyExistsMsg"));
					builder.setMessage(Config.StringsDic.get("fileAlreadyExistsTextMsg"));
					builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							createUI();
							downloadThread.start();	
						}
					});

					builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							// Cancel opens the existing copy instead of downloading.
							sendMessage("Directly start");
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}
		
		/**
		 * 下載該書的註記存檔 downloadSaveFile
		 */
		public void downloadSaveFileToSDCardByBook() {
			// FileName must hold at least two underscores; for "Math_Algebra_20140326" the title
			// is "Algebra" and categoryName is "Math". With only one underscore the start index
			// passes the end and substring throws.
			String title = FileName.substring(FileName.indexOf("_")+1,FileName.lastIndexOf("_"));
			DebugMessage.informationLog(DEV, "downloadSaveFileToSDCardByBook", "UserEnterName="+title);
			
			// Prefix before the first underscore, so "Math_Algebra_20140326" gives "Math".
			categoryName = FileName.substring(0,FileName.indexOf("_"));
			// Saved inside the book folder that Config's target path already points at, so an open
			// book must have set it before this call.
			Config.TargetFile=new File(Config.getTargetDirectoryPath() + "/downloadSaveFile." + Config.XMLFileExtension);
			DebugMessage.informationLog(DEV, "downloadSaveFileToSDCardByBook", "Config.TargetFile=" + Config.TargetFile);
			// Both flags make the handler parse the file in place when it completes.
			downloadXMLFile = true;
			downloadXMLFileByBook = true;
			
			createUI();
			downloadThread.start();
		}
		
		/**
		 * 下載類別資料夾的註記存檔 downloadSaveFile
		 */
		public void downloadSaveFileToSDCard() {
			// The course id sits between the last "course/" and the last '/';
			// "…/course/42/Math_Notes_1.xml" gives "42", so bid becomes 42 and the return URL ends
			// in "note.aspx?bid=42". A non-numeric id makes parseInt throw.
			int start = encodedUrl.lastIndexOf("course/")+ 7;
			int end = encodedUrl.lastIndexOf("/");
			String Id = encodedUrl.substring(start, end);
			// The id must be numeric, or parseInt throws before anything else runs.
			bid = Integer.parseInt(Id);	
			returnURL = Config.HOST_URL + "library/note.aspx?bid=" + bid ;
			// The category comes from the file name prefix, as in the per-book method, and is
			// searched for one level below each root folder.
			categoryName = FileName.substring(0,FileName.indexOf("_"));
			String title = FileName.substring(FileName.indexOf("_")+1,FileName.lastIndexOf("_"));
			DebugMessage.informationLog(DEV, "downloadSaveFileToSDCard", "UserEnterName = " + title);
			
			String path = Config.SDCardRoot+"/" +Config.ModifyRootDirectoryPath;
			DebugMessage.informationLog(DEV, "downloadSaveFileToSDCard", "ModifyRootDirectoryPath = " + Config.ModifyRootDirectoryPath);
			
			File rootDic = new File(path);
			boolean exist = false;
			// Checks every folder directly under the modify root for a child named after the
			// category, and stops at the first match.
			for (int i = 0 ; i < rootDic.listFiles().length ; i++){
				if (rootDic.listFiles()[i].isDirectory()) {
					DebugMessage.informationLog(DEV, "downloadSaveFileToSDCard", "rootDic AbsolutePath--> " + rootDic.listFiles()[i].getAbsolutePath());
					// Only categories one level below a root folder count; a category at the root
					// itself is not found.
					File tempSource =  new File(rootDic.listFiles()[i].getAbsolutePath() + "/" + categoryName);
					if (tempSource.exists()){
						exist = true;
						break;
					}
					else
						exist = false;
				}
			}
			if (exist) DebugMessage.informationLog(DEV, "downloadSaveFileToSDCard", "本資料夾是存在的");
			else DebugMessage.informationLog(DEV, "downloadSaveFileToSDCard", "本資料夾不存在");
			// Without the category folder, the notes have nowhere to go: a large centered toast
			// asks for the book to be downloaded first and the web page screen opens.
			if (!exist) {
				Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
				TextView v = new TextView(context);
				v.setText(Config.StringsDic.get("pleaseDownTheBook"));
				v.setTextColor(Color.BLACK);
				v.setTextSize(40);
				v.setGravity(Gravity.CENTER);
				v.setBackgroundColor(Color.TRANSPARENT);
				toast.setView(v);
				// toast show in center
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				// The current activity is finished so back navigation does not return to it.
				Intent intent = new Intent();
				intent.setClass(context, WebPage.class);
				context.startActivity(intent);
				((Activity)context).finish();
			}
			else {
				// The file goes straight into root/category under the fixed name downloadSaveFile;
				// the handler's per-category branch then restarts Main.
				Config.TargetFile=new File(Config.SDCardRoot + "/" +Config.RootDirectoryPath + "/" + categoryName + "/downloadSaveFile." + Config.XMLFileExtension);
				DebugMessage.informationLog(DEV, "downloadSaveFileToSDCard", "Config.TargetFile = " + Config.TargetFile);
				downloadXMLFile = true;
				
				createUI();
				downloadThread.start();
			}
		}
		
		/**
		 * 下載 PDF 或手工具書本
		 */
		public void downloadPDF(boolean checkExist,String extension) {
			// Handles documents that are not books (PDF and other single files): the target path
			// is chosen by mode, a copy in another category stops the request, and in sync mode a
			// MyDownloadThread is queued. In non-sync mode nothing more happens after the
			// existence check.
			DebugMessage.functionLog(DEV, "downloadPDF");
			if(Config.eBookHubSynDownload){
				localZippedBookWithEncodedPath = new File(Config.ZipRootDirectoryPath, FileName + "." + extension);
				DebugMessage.informationLog(DEV, "downloadPDF", "localZippedBookWithEncodedPath = " + localZippedBookWithEncodedPath.getAbsolutePath());
			}
			else {
				Config.TargetFile=new File(Config.ZipRootDirectoryPath, FileName + "." + extension);
				DebugMessage.informationLog(DEV, "downloadPDF", "Config.TargetFile = " + Config.TargetFile.getAbsolutePath());
			}
			
			// checkExistInOtherCategory shows its own dialog or opens the book and returns true,
			// and this method then stops.
			if (checkExist) {
				if (checkExistInOtherCategory(FileName, true,extension))
				{
					DebugMessage.informationLog(DEV, "downloadPDF", "此書已存在");
					return;
				}
				else
					DebugMessage.informationLog(DEV, "downloadPDF", "此書不存在");
			}
		
			// Any earlier partial file is deleted so the new download starts from an empty file.
			if(Config.eBookHubSynDownload){	 //有同步下
				if (localZippedBookWithEncodedPath.exists())
					localZippedBookWithEncodedPath.delete();
				
				uploadSuccessMsg();
				DebugMessage.informationLog(DEV, "downloadPDF", "下載佇列數 = " + DownloadQueue.downloadURLQueue.size());
				// A queue of size 0 or 1 means no task is ahead of this one, so it starts now;
				// otherwise it waits and a TEMP placeholder can be made in its book folder.
				if (DownloadQueue.downloadURLQueue.size() < 2)
					new MyDownloadThread().start();
				else
					if (Config.isCreateTempDirectoryOnDownloading)
						createTempFile(Config.SDCardRoot+File.separator+Config.RootDirectoryPath+File.separator+FileName+File.separator+"Resource/TEMP");
				
				// The queue must already hold this request as its last entry, because it is read
				// with size minus one.
				DebugMessage.informationLog(DEV, "downloadPDF", DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getCategoryFolderName());
				
				// The category of the just-queued book is made the bookcase selection, so the user
				// lands on the shelf that will receive it.
				SellingCategoryData category = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper,DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getCategoryFolderName());
				GlobalSetting.latestSelectedBookCaseCategoryID = category.getCategoryID();
				GlobalSetting.latestSelectedBookCaseCategoryType = category.getCateType();
				ImportingBookOperation.backToBookCase(context,returnURL,true);
			}
		}
		
		/**
		 * 下載電子書
		 * @param checkExist 是否檢查本機上已有此書
		 * @param enableOffsetDownload 是否支援續傳
		 */
		public void downloadToSDCard(boolean checkExist, boolean enableOffsetDownload,String Extension) { 
			// Main entry for e-book archives. It picks the local archive path from bookName, may
			// stop for a copy in another category or for no network, and then either queues a sync
			// MyDownloadThread (with optional byte-range resume) or runs the foreground
			// downloadThread.
			DebugMessage.functionLog(DEV, "downloadToSDCard");
			if(Config.eBookHubSynDownload) {       
				// The archive name uses the decoded book name plus the given extension, for
				// example "My Book.zip" in the zip root.
				localZippedBookWithEncodedPath = new File(Config.ZipRootDirectoryPath, bookName + "." + Extension);       //有同步下
				DebugMessage.informationLog(DEV, "downloadToSDCard", "電子書壓縮檔在本機端的路徑 = " + localZippedBookWithEncodedPath.getAbsolutePath());
			}
			else {
				Config.TargetFile=new File(Config.ZipRootDirectoryPath, bookName + "." + Extension);		   
				DebugMessage.informationLog(DEV, "downloadToSDCard", "電子書壓縮檔在本機端的路徑 = " + Config.TargetFile.getAbsolutePath());
			}
			
			// When a copy exists in another category, checkExistInOtherCategory has already
			// removed the queue entry and shown or opened the book.
			if (checkExist) {
				if (checkExistInOtherCategory(bookName, true,Extension)){
					DebugMessage.informationLog(DEV, "downloadToSDCard", "此書已存在");
					return;
				}
				else {
					DebugMessage.informationLog(DEV, "downloadToSDCard", "此書不存在");
					
					// Offline with a remote head entry: the entry is dropped and a network-failure
					// toast is shown. Entries whose URL contains the external storage path are
					// local files and continue offline.
					if ((Utility.isConnectingToNetwork(context) == false) &&
						(DownloadQueue.downloadURLQueue.size() > 0) &&
						(DownloadQueue.downloadURLQueue.get(0).getUrlPath().contains(Environment.getExternalStorageDirectory().getAbsolutePath()) == false)) {
						// Only the head is removed, although the new request was appended at the
						// end.
						DownloadQueue.downloadURLQueue.remove(0);
						
						new ToastMsg(context, Config.StringsDic.get("networkFail"));
						return;
					}
				}
			}
			// Sync branch: the existence of the local archive decides between a first download and
			// a re-download.
			if(Config.eBookHubSynDownload){
				DebugMessage.informationLog(DEV, "downloadToSDCard", "eBookHubSynDownload");
				// No local archive yet, so this is a first download.
				if(!localZippedBookWithEncodedPath.exists()) {
					DebugMessage.informationLog(DEV, "downloadToSDCard", "檔案未下載完");
					
					// eBag with a custom folder defers everything to the category picker; with the
					// default folder the download starts without a queue URL.
					if (Config.isEBag) {
						DebugMessage.informationLog(DEV, "downloadToSDCard", "eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
						if (!Config.isEBagDownloadFromDefaultFolder) {
							DebugMessage.informationLog(DEV, "downloadToSDCard", "!Config.isEBagDownloadFromDefaultFolder");
							chooseCategory();
						}
						else{
							uploadSuccessMsg();
	
							new MyDownloadThread(enableOffsetDownload,"").start();
							ImportingBookOperation.backToBookCase(context, returnURL, false);
						}
					}
					else {
						uploadSuccessMsg();
						
						DebugMessage.informationLog(DEV, "downloadToSDCard", "下載佇列數 = " + DownloadQueue.downloadURLQueue.size());
						// A size below 2 means this request is the only queued one and may start
						// at once.
						if (DownloadQueue.downloadURLQueue.size() < 2){
							// With offset download and no temp placeholders, the thread is stored
							// on the queue item so later pause, resume and cancel handling can
							// find it; it is only created if none is stored yet.
							if ((Config.isEnableOffsetDownload) && (!Config.isCreateTempDirectoryOnDownloading)) {
								// Reads the last entry, which is the one this call appended.
								if(DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getDownloadThread() == null)
								{
									DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).setDownloadThread( //就是用 MyDownloadThread
										new MyDownloadThread(
												enableOffsetDownload,
												DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath()));
								}
								
								// Starts the stored thread; its run method still pauses itself if
								// another book is downloading.
								DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getDownloadThread().start();
							}
							else
								new MyDownloadThread(enableOffsetDownload, DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath()).start();
						}
						else
							if (Config.isCreateTempDirectoryOnDownloading)
								createTempFile(Config.SDCardRoot+File.separator+Config.RootDirectoryPath+File.separator+FileName+File.separator+"Resource/TEMP");
							else if(Config.isEnableOffsetDownload){
								// Later entries in offset mode also get a stored thread, but it is
								// started only when no book is downloading; otherwise it waits
								// until restart is called.
								if(DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getDownloadThread() == null)
								{
									DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).setDownloadThread(
										new MyDownloadThread(
												enableOffsetDownload,
												DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath()));
								}

								// Avoids two books writing at once; the waiting thread stays
								// unstarted, not paused.
								if(!DownloadQueue.isHaveBookDownloading())
									DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getDownloadThread().start();
							}
						
						/**
						 * 更新下載次數
						 */
						updateDownloadCount(DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath());
						
						// Points the bookcase at the category of the newly queued book before
						// returning to it.
						SellingCategoryData category = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper,DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getCategoryFolderName());
						GlobalSetting.latestSelectedBookCaseCategoryID = category.getCategoryID();
						GlobalSetting.latestSelectedBookCaseCategoryType = category.getCateType();
						
						ImportingBookOperation.backToBookCase(context, returnURL, false);
					}
				}
				else {
					// The archive already exists locally. In offset mode it is fetched again
					// through forceStart; then, depending on
					// Config.duplicateDownloadAlertMessageEnable, the user is asked or the archive
					// is deleted and downloaded again.
					DebugMessage.informationLog(DEV, "downloadToSDCard", "檔案存在");
					// This block and the alert block below it are not exclusive, so in offset mode
					// both can run.
					if ((Config.isEnableOffsetDownload) && (!Config.isCreateTempDirectoryOnDownloading)) {
						DebugMessage.informationLog(DEV, "downloadToSDCard", "Offset download is enable, redownload file.");
						
						DebugMessage.informationLog(DEV, "downloadToSDCard", "有開啟續傳，重新下載檔案");
						uploadSuccessMsg();

						DebugMessage.informationLog(DEV, "downloadToSDCard", "下載佇列數 = " + DownloadQueue.downloadURLQueue.size());
						// forceStart calls doingDownload with false, which skips the "file already
						// exists" shortcut so the archive is really fetched again.
						if (DownloadQueue.downloadURLQueue.size() < 2){
							if(DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getDownloadThread() == null)
							{
								DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).setDownloadThread(
									new MyDownloadThread(
											enableOffsetDownload,
											DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath()));
							}
							
							((MyDownloadThread)DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getDownloadThread()).forceStart();
						}
						else
							if (Config.isCreateTempDirectoryOnDownloading)
								createTempFile(Config.SDCardRoot+File.separator+Config.RootDirectoryPath+File.separator+FileName+File.separator+"Resource/TEMP");
						
						/**
						 * 更新下載次數
						 */
						updateDownloadCount(DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath());
						
						SellingCategoryData category = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper,DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getCategoryFolderName());
						GlobalSetting.latestSelectedBookCaseCategoryID = category.getCategoryID();
						GlobalSetting.latestSelectedBookCaseCategoryType = category.getCateType();
						
						ImportingBookOperation.backToBookCase(context, returnURL, false);
					}
					
					// With the alert on, OK re-downloads (or opens the category picker for eBag)
					// and Cancel opens the existing copy through "Directly start".
					if(Config.duplicateDownloadAlertMessageEnable) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(Config.StringsDic.get("fileAlreadyExistsMsg"));
						builder.setMessage(Config.StringsDic.get("fileAlreadyExistsTextMsg"));
						builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (Config.isEBag) {
									DebugMessage.informationLog(DEV, "downloadToSDCard.builder.setPositiveButton.onClick", "eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
									if (!Config.isEBagDownloadFromDefaultFolder)
										chooseCategory();
									else{
										uploadSuccessMsg();
										
										new MyDownloadThread(enableOffsetDownload,"").start();
										ImportingBookOperation.backToBookCase(context,returnURL,false);
									}
								}
								else {
									uploadSuccessMsg();
									
									if (DownloadQueue.downloadURLQueue.size() < 2)
										new MyDownloadThread(enableOffsetDownload, DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath()).start();
									else
										if (Config.isCreateTempDirectoryOnDownloading)
											createTempFile(Config.SDCardRoot+File.separator+Config.RootDirectoryPath+File.separator+FileName+File.separator+"Resource/TEMP");
									
									ImportingBookOperation.backToBookCase(context,returnURL,false);
								}
							}
						});
			            
			            // Cancel uses the existing local book rather than downloading.
			            builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								sendMessage("Directly start");
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}else{
						DebugMessage.informationLog(DEV, "downloadToSDCard", "TargetDirectoryPath = " + Config.getTargetDirectoryPath());
						
						// Without the alert, the old archive is deleted at once and downloaded
						// fresh.
						localZippedBookWithEncodedPath.delete();
						
						uploadSuccessMsg();
						// Starts at once when nothing else is queued, otherwise leaves a TEMP
						// placeholder for the waiting book.
						if (DownloadQueue.downloadURLQueue.size() < 2)
							new MyDownloadThread(enableOffsetDownload, DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath()).start();
						else
							if (Config.isCreateTempDirectoryOnDownloading)
								createTempFile(Config.SDCardRoot+File.separator+Config.RootDirectoryPath+File.separator+FileName+File.separator+"Resource/TEMP");
						
						updateDownloadCount(DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getUrlPath());
						
						SellingCategoryData category = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper,DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1).getCategoryFolderName());
						GlobalSetting.latestSelectedBookCaseCategoryID = category.getCategoryID();
						GlobalSetting.latestSelectedBookCaseCategoryType = category.getCateType();
						
						ImportingBookOperation.backToBookCase(context,returnURL,false);
					}
				}
			}
			else {
				// Foreground branch: only a checked request with an existing Config.TargetFile
				// asks the user; every other case starts the dialog download, going through the
				// category picker for eBag with a custom folder.
				DebugMessage.informationLog(DEV, "downloadToSDCard", "Non eBookHubSynDownload");
				// Without checkExist an existing archive is overwritten without asking.
				if (checkExist){
					if (Config.TargetFile.exists()){
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(Config.StringsDic.get("fileAlreadyExistsMsg"));
						builder.setMessage(Config.StringsDic.get("fileAlreadyExistsTextMsg"));
						builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (Config.isEBag) {
									DebugMessage.informationLog(DEV, "downloadToSDCard.builder.setPositiveButton.onClick", "eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
									if (!Config.isEBagDownloadFromDefaultFolder)
										chooseCategory();
									else{
										createUI();
										downloadThread.start();
									}
								}
								else {
									createUI();
									downloadThread.start();
								}
							}
						});

						builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								sendMessage("Directly start");
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else {
						if (Config.isEBag) {
							DebugMessage.informationLog(DEV, "downloadToSDCard", "eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
							if (!Config.isEBagDownloadFromDefaultFolder)
								chooseCategory();
							else{
								createUI();
								downloadThread.start();
							}
						}
						else {
							createUI();
							downloadThread.start();
						}
					}
				}
				else {
					// Unchecked requests skip the existence dialog but still honour the eBag
					// category choice.
					if (Config.isEBag) {
						DebugMessage.informationLog(DEV, "downloadToSDCard", "eBagDownload = " + Config.isEBagDownloadFromDefaultFolder);
						if (!Config.isEBagDownloadFromDefaultFolder)
							chooseCategory();
						else{
							createUI();
							downloadThread.start();
						}
					}
					else {
						createUI();
						downloadThread.start();
					}
				}
			}
		}
		
		/**
		 * 檢查此書是不是已存在在別的類別資料夾裡，並於事後提示移除
		 * @param filePath - 目標電子書的 DecodedURL，不帶任何副檔名，例如：HTMLEBook_MIP_20140130165858
		 * @return 如果存在別的資料夾，就會彈出確認視窗，然後回傳 true，不管最後使用者按取消或確認。<br/>
		 * 					如果不存在，就回傳 false。
		 */
		private boolean checkExistInOtherCategory(String filePath, boolean checkAlertMsg,String extension) {
			// Scans every book in the database for one whose base file name equals filePath,
			// ignoring case, and whose folder exists and is not empty. On a match it removes the
			// last queue entry and either opens the book directly or asks the user, then returns
			// true. The fields fileName, categoryName and bookPath are overwritten on each pass,
			// and the dialog buttons read them when clicked.
			DebugMessage.functionLog(DEV, "checkExistInOtherCategory");
			
			ArrayList<SellingBookData> arrBook = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper);
			
			// An empty database skips the loop and the method returns false.
			for(int i=0;i<arrBook.size();i++) {
				fileName = arrBook.get(i).getFilePath();
				// Strips the extension before the folders, so "Books/Math/HTMLEBook_MIP_1.zip"
				// becomes "Books/Math/HTMLEBook_MIP_1" and then "HTMLEBook_MIP_1" at the next
				// step.
				if (fileName.contains(".")) fileName = fileName.substring(0,fileName.lastIndexOf("."));
				// Keeps only the name after the last separator.
				if (fileName.contains(File.separator)) fileName = fileName.substring(fileName.lastIndexOf(File.separator)+1);
				
				// Resolves the book's category id to its folder name, which becomes part of the
				// expected book path.
				categoryName = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, arrBook.get(i).getCategoryID()).getFoldName();
				
				// Expected folder of the existing copy: modify root, then category folder, then
				// base name.
				bookPath = Config.SDCardRoot+File.separator+Config.ModifyRootDirectoryPath + File.separator+categoryName+ File.separator+fileName;
				// Both a name match and an existing folder are required; a matching name with no
				// folder resets bookPath to empty.
				if (fileName.equalsIgnoreCase(filePath) && (new File(bookPath)).exists()){
					// An empty folder counts as not downloaded, so the request goes ahead.
					if ((new File(bookPath)).listFiles().length > 0) {
						DebugMessage.informationLog(DEV,"checkExistInOtherCategory", "書本已存在");
						// The request was appended last, so it is removed here because the
						// existing copy will be used or replaced through the dialog.
						DownloadQueue.downloadURLQueue.remove(DownloadQueue.downloadURLQueue.size()-1);
						
						// Without the duplicate alert, the existing copy is opened at once and its
						// category is selected on the bookcase.
						if (Config.duplicateDownloadAlertMessageEnable == false) {
							Config.setTargetDirectoryPath(bookPath);
							DebugMessage.informationLog(DEV,"checkExistInOtherCategory", "書本路徑 = " + Config.getTargetDirectoryPath());
							
							GlobalSetting.latestSelectedBookCaseCategoryID = arrBook.get(i).getCategoryID();
							// Documents of the supportedNonEBook type are not opened; the user is
							// only returned to the bookcase.
							if (!ImportingBookOperation.checkPermission(extension).equals(GlobalSetting.EBookFileExtensionType.supportedNonEBook))
								sendMessage("Directly start");
							ImportingBookOperation.backToBookCase(context, returnURL, false);
							return true;
						}
						
						// The message names the category that already holds the book.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
					    builder.setTitle(Config.StringsDic.get("fileAlreadyExistsMsg"));		
					    builder.setMessage(Config.StringsDic.get("exist2Msg") + categoryName + " " + Config.StringsDic.get("fileAlreadyExistsTextMsg"));		

						builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// eBag goes to the category picker, whose listener deletes the old
								// copy at bookPath and downloads into the chosen folder.
								if(Config.isEBag)
									chooseCategory();
								else {
									// Elsewhere the old copy is deleted and the book is downloaded
									// again, in the background or with the dialog depending on the
									// mode.
									deleteOriginalFile(bookPath);        // delete book from other category
									
									if (Config.eBookHubSynDownload) {
										uploadSuccessMsg();
										
										new MyDownloadThread().start();
										GlobalSetting.latestSelectedBookCaseCategoryID = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper,categoryName).getCategoryID();
										ImportingBookOperation.backToBookCase(context, returnURL, false);
									}
									else {
										createUI();
										downloadThread.start();
									}
								}
							}
						});

						// Cancel keeps the existing copy: the target path is pointed at it, its
						// category is selected and "Directly start" opens it.
						builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Config.setTargetDirectoryPath(bookPath);
								DebugMessage.informationLog(DEV, "checkExistInOtherCategory", "書本路徑 = " + Config.getTargetDirectoryPath());
								
								ImportingBookOperation.backToBookCase(context, returnURL, false);
								GlobalSetting.latestSelectedBookCaseCategoryID = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper,categoryName).getCategoryID();
								sendMessage("Directly start");
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();		
						alert.show();
						
						// Returns true whichever button is pressed later, so callers always stop
						// their own flow.
						return true;
					} else			
						bookPath = "";
				}else			
					bookPath = "";
			}
			// Reached when no database book matched; bookPath is then empty, which
			// onSelectedCategory reads as nothing to delete.
			return false;
		}
		
		/**
		 * Lists the category folders under the modify root, leaving out two reserved names, and
		 * shows them as a pick list handled by onSelectedCategory.
		 */
		private void chooseCategory() {
			AlertDialog.Builder  builder = new AlertDialog.Builder(context);
			builder.setTitle(Config.StringsDic.get("chooseCategoryMsg"));			
			builder.setNeutralButton(Config.StringsDic.get("cancelMsg"), null);
			
			// A missing root folder gives a null listing, and the method returns without any
			// dialog.
			File ListFiles[] = new File(Config.SDCardRoot.getAbsoluteFile()+File.separator+Config.ModifyRootDirectoryPath).listFiles();
			if(ListFiles == null)
				return;
			
			// First pass counts the matching folders so ListStr can be sized exactly; the second
			// pass fills it in the same order.
			int num = 0;
			for(int i = 0;i < ListFiles.length;i++) {
				if(ListFiles[i].isDirectory()) {
					String sth = ListFiles[i].toString();
					String cateName = sth.substring(sth.lastIndexOf("/") + 1, sth.length());
					if( (!cateName.equals("Download")) && 
						(!cateName.equals("電子書籤")) ) 
							num++;
				}
			}
			
			// The counting pass and the filling pass test the same folders against the same
			// excluded names, so the two pass counts agree.
			ListStr = new String[num];
			
			int tempi = 0;
			for(int i = 0;i < ListFiles.length;i++) {
				if(ListFiles[i].isDirectory()) {
					String sth = ListFiles[i].toString();
					String cateName = sth.substring(sth.lastIndexOf("/") + 1, sth.length());
					if( (!cateName.equals("Download")) && 
						(!cateName.equals("電子書籤")) ) {
						DebugMessage.informationLog(DEV,"chooseCategory", "792 cateName="+cateName);
						ListStr[tempi++] = cateName;
					}
				}
			}

			// The listener gets the row index, which lines up with ListStr.
			builder.setItems(ListStr, onSelectedCategory);
			builder.show();
		}
		
		/**
		 * Removes the first Book element whose FilePath attribute equals filePath from the given
		 * booklist file, lowers the root's BookNum by one and writes the file back. A missing file
		 * or a failed load leaves everything unchanged.
		 */
		protected void modifyBookListFile(String path,String filePath){
			XmlFile = new File(path);
			
			if (!XmlFile.exists())
				return;
			
			// Loaded through the bookcase's shared loader; a null result skips the edit.
			BookListDocument = FliperBookCase.loader.LoadXML(XmlFile);
			if(BookListDocument != null){
				XmlRootElement = BookListDocument.getDocumentElement();
				// The root is detached while the edit runs and is attached again before saving, so
				// the document written out has it as its only root.
				BookListDocument.removeChild(XmlRootElement);
				
				BookNodeList = XmlRootElement.getElementsByTagName("Book");
				for(int i = 0;i < BookNodeList.getLength();i++) {
					if (((Element) BookNodeList.item(i)).getAttribute("FilePath").equals(filePath)) {
						((Element) BookNodeList.item(i)).getParentNode().removeChild(BookNodeList.item(i));
						break;
					}
				}
				// BookNum must be numeric, otherwise parseInt throws before the file is written;
				// "5" becomes "4".
				BookNum = Integer.parseInt(XmlRootElement.getAttribute("BookNum"));
				XmlRootElement.setAttribute("BookNum", String.valueOf(BookNum - 1));
				
				// Reattaches the edited root before serializing.
				BookListDocument.appendChild(XmlRootElement);
				WriteBackXmlFile();
			}
		}
		
		/**
		 * Serializes BookListDocument to text and overwrites XmlFile; both fields come from the
		 * last modifyBookListFile call.
		 */
		public void WriteBackXmlFile(){
			DOMSource domSource;
			try{
				domSource = new DOMSource(BookListDocument);
				TransformerFactory tfac = TransformerFactory.newInstance();
				Transformer tf = tfac.newTransformer();
				
				tf.setOutputProperty(OutputKeys.METHOD, "xml");
				tf.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				// Processor-specific property that sets four spaces per indent level alongside
				// INDENT yes.
				tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","4");
				tf.setOutputProperty(OutputKeys.INDENT, "yes");

				StringWriter stwriter = new StringWriter();
				StreamResult streamResult = new StreamResult(stwriter);
				
				tf.transform(domSource, streamResult);
				
				String docXmlText = stwriter.toString();
				// The whole text is written in one call, replacing the earlier file contents.
				if(!XmlFile.exists())
					XmlFile.createNewFile();
				
				FileWriter fileWriter = new FileWriter(XmlFile);
				fileWriter.write(docXmlText);
				fileWriter.close();
			}catch(TransformerConfigurationException e){
				e.printStackTrace();
			}catch(TransformerException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		
		/**
		 * 刪除指定路徑的書本
		 * @param filePath
		 * @return 刪除成功回傳 true
		 */
		private boolean deleteOriginalFile(String filePath){
			// Delegates the removal of the book folder to BookEventFunction.deleteBook and only
			// logs the outcome.
			DebugMessage.informationLog(DEV, "deleteOriginalFile", "fileAbsolutePath= " + filePath);
			
			if (BookEventFunction.deleteBook(filePath)) {	
				DebugMessage.informationLog(DEV, "deleteOriginalFile", "刪除成功");
				return true;
			}
			return false;
		}
		
		/**
		 * 開始下載任務
		 */
		public void startMyDownloadThread() {
			// The new thread starts with an empty URL, so getQueuePosition falls back to index 0
			// and it downloads the head of the queue.
			new MyDownloadThread().start();
		}
		
		/**
		 * Untyped message: the handler matches these by their data string, for example
		 * "Downloading complete" or a byte count.
		 */
		private void sendMessage(String message) {
			Bundle b = new Bundle();
			b.putString("type", "");
			b.putString("data", message);
			
			android.os.Message msg = new android.os.Message();
			msg.setData(b);
			
			// Posts to the handler's thread, so background threads can call this safely to reach
			// the UI.
			handler.sendMessage(msg);
		}
		
		/**
		 * Typed message: the handler matches the type, and data carries a payload such as a
		 * percentage, an extension or a URL.
		 */
		private void sendMessage(String type, String message) {
			Bundle b = new Bundle();
			b.putString("type", type);
			b.putString("data", message);
			
			android.os.Message msg = new android.os.Message();
			msg.setData(b);
			
			handler.sendMessage(msg);
		}
		
		/**
		 * Reports whether the folder holds a child named name: with kind "Dic" directory names
		 * must match exactly; with "File" file names are compared without their last extension, so
		 * "Book1.zip" matches "Book1". Any other kind, or a missing folder, gives false.
		 */
		public static boolean isExist(String name, String TargetRootDriectory, String kind) {
			// 先拿欲下載的資料夾下所有本機端檔與資料夾陣列
			File[] TargetRootDriectoryFile = (new File(TargetRootDriectory)).listFiles();
			
			DebugMessage.informationLog(DEV, "isExist", "TargetRootDriectory= " + TargetRootDriectory);
			
			// listFiles returns null for a missing or unreadable folder, which is why both
			// branches test for it.
			if (kind.equals("Dic")){
				if(TargetRootDriectoryFile!=null) {
					for (int i = 0 ; i <TargetRootDriectoryFile.length ; i++){
						String splitDecodeString="";
						if(TargetRootDriectoryFile[i].isDirectory()){
							splitDecodeString=TargetRootDriectoryFile[i].getName();
							DebugMessage.informationLog(DEV, "isExist", "Local Dic Name="+splitDecodeString);
							if (splitDecodeString.equals(name)){
								DebugMessage.informationLog(DEV, "isExist", "Local Dic Name=" + splitDecodeString +" 重複");
								return true;
							}
						}
					}
				}
			}
			else if (kind.equals("File")){
				// Only regular files are compared here; folders with the same name are ignored.
				if(TargetRootDriectoryFile!=null) {
					for (int i = 0 ; i <TargetRootDriectoryFile.length ; i++){
						String splitDecodeString = "";
						if(TargetRootDriectoryFile[i].isFile()){
							splitDecodeString = TargetRootDriectoryFile[i].getName();
							DebugMessage.informationLog(DEV, "isExist", "Local File Name=" + splitDecodeString);
							// Drops the last extension, so "a.b.zip" is compared as "a.b".
							splitDecodeString = splitDecodeString.substring(0, splitDecodeString.lastIndexOf("."));
							if (splitDecodeString.equals(name)){
								DebugMessage.informationLog(DEV, "isExist", "Local File Name=" + splitDecodeString +" 重複");
								return true;
							}
						}
					}
				}
			}
			// No match, or a kind other than "Dic" or "File".
			return  false;
		}
		
		/**
		 * Creates an empty placeholder file and its parent folders, doing nothing if it exists;
		 * the document completion branch later deletes the Resource/TEMP placeholder.
		 */
		public static void createTempFile(String filePath) {
			File temp = new File(filePath);
			if (temp.exists()) return;
			try {
				// The parent is the part before the last '/'; ".../Math/Algebra/Resource/TEMP"
				// gives ".../Math/Algebra/Resource".
				File file = new File(filePath.substring(0, filePath.lastIndexOf("/")));
				if (!file.exists())	file.mkdirs();
				temp.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				DebugMessage.errorLog(DEV, "createTempFile", "IOException = createTempFile: " + e.getMessage() + "\n");
			}
		}
		
		private void uploadSuccessMsg() {
			TextView view = new TextView(context);
			view.setText(Config.StringsDic.get("synStartDownload"));
			view.setGravity(Gravity.CENTER);
		}
		
		/**
		 * Reports one download to the counting web service, in the background, for URLs whose file
		 * name ends in apa, aph or aio, and only when the service is enabled and an account and
		 * password are set.
		 */
		private void updateDownloadCount(final String urlPath) {
			if (Config.enableBookDownloadCountService == false) return;
			// Each guard returns silently, so a skipped report never affects the download.
			if (urlPath.isEmpty()) return;
			
			String fileName = "";
			
			try {
				// Takes the last path segment and cuts query parts; "…/Book1.apa?x=1&y=2" becomes
				// "Book1.apa?x=1", then "Book1.apa".
				fileName = urlPath.substring(urlPath.lastIndexOf('/')+1,urlPath.length());
				if (fileName.lastIndexOf('&') > 0)
					fileName = fileName.substring(0, fileName.lastIndexOf('&'));
				if (fileName.lastIndexOf('?') > 0)
					fileName = fileName.substring(0, fileName.lastIndexOf('?'));
			}
			catch (Exception e) { }
			
			// An empty name, for example from a URL ending in '/', skips the report.
			if (fileName.isEmpty()) return;
			
			DebugMessage.informationLog(DEV, "updateDownloadCount", "DownLoader.updateDownloadCount fileName = " + fileName);
			
			String extName = "";
			
			try {
				extName = fileName.substring(fileName.lastIndexOf('.')+1);
			}
			catch (Exception e) { }
			
			if (extName.isEmpty()) return;
			
			DebugMessage.informationLog(DEV, "updateDownloadCount", "DownLoader.updateDownloadCount extension = " + extName);
			
			// Extensions are compared ignoring case, so "APA" also counts.
			if ((extName.equalsIgnoreCase("apa")) || 
				(extName.equalsIgnoreCase("aph")) || 
				(extName.equalsIgnoreCase("aio"))) {} else return;			
			
			// The service is called with the stored account, so reports are skipped when either
			// credential is empty.
			if (GlobalSetting.Account.isEmpty() || GlobalSetting.PassWord.isEmpty()) return;
			
			DebugMessage.informationLog(DEV, "updateDownloadCount", "DownLoader.updateDownloadCount start -> UID = " + GlobalSetting.Account + ", fileName = " + fileName);
			
			// Copied into a final local so the background Runnable can read it.
			final String updatingFileName = fileName;
			
			// Network calls run off the calling thread; the response is only logged and nothing
			// waits for it.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("UID",GlobalSetting.Account);
					parameters.put("PWD",GlobalSetting.PassWord);
					parameters.put("Token","");
					parameters.put("FileName",updatingFileName);
					WebService webTask = new WebService(Config.BookDownloadCountServiceURL, Config.BookDownloadCountServiceMethod);
					String response = webTask.getWebServiceReportString(parameters);
					DebugMessage.informationLog(DEV, "updateDownloadCount.Thread", "DownLoader.updateDownloadCount response = " + response);
				}
			});
			
			thread.start();
		}
	
	/**
	 * One sync download task. It records a byte offset and total size so an interrupted range
	 * download can resume, and flags for paused, finished and downloaded; it is stored on its
	 * queue item so the handler and queue can pause, restart or start it.
	 */
	public class MyDownloadThread extends Thread {
			
		private int TotalSize; // 檔案總大小
		private int DownloadOffset; // 斷點下載的位移
		private boolean IsEnableOffsetDownload; // 是否啟用斷點下載功能
		private boolean IsDownloaded; // 是否已下載
		private boolean IsFinish; // 是否下載完成
		private boolean IsPause; // 是否暫停下載
		private final boolean EnableSynchronousWritten = false; // 同步寫入法，未啟用
		private String DownloadUrlPath; // 目前的下載任務路徑

		/**
		 * Plain task: no resume, not paused, URL taken from the queue head.
		 */
		public MyDownloadThread() {
			this.TotalSize = 0;
			this.DownloadOffset = 0;
			this.IsEnableOffsetDownload = false;
			this.IsDownloaded = false;
			this.IsFinish = false;
			this.IsPause = false;
			this.DownloadUrlPath = "";
		}
		
		/**
		 * Recreates a task from a saved offset and size; it starts paused, so restart rather than
		 * start continues it.
		 */
		public MyDownloadThread(int downloadOffset, int totalSize, String urlPath) {
			this.DownloadOffset = downloadOffset;
			this.TotalSize = totalSize;
			this.IsEnableOffsetDownload = true;
			this.IsPause = true; // 產生時是暫停狀態，等待下載
			this.IsDownloaded = false;
			this.IsFinish = false;
			this.DownloadUrlPath = urlPath;
		}
		
		/**
		 * Task with a given URL; enableOffsetDownload picks range download with RandomAccessFile
		 * over a plain stream copy.
		 */
		public MyDownloadThread(boolean enableOffsetDownload, String urlPath) {
			this.TotalSize = 0;
			this.DownloadOffset = 0;
			this.IsEnableOffsetDownload = enableOffsetDownload;
			this.IsDownloaded = false;
			this.IsFinish = false;
			this.IsPause = false;
			this.DownloadUrlPath = urlPath;
		}
		
		public boolean isFinish() {
			return this.IsFinish;
		}
		
		public boolean isPause() {
			return this.IsPause;
		}
		
		public boolean isDownloaded() {
			return this.IsDownloaded;
		}
		
		public int getTotalSize() {
			return this.TotalSize;
		}
		
		public String getDownloadUrl() {
			return DownloadUrlPath;
		}
		
		/**
		 * Only sets the flag; the range loop checks it after each chunk, stops there and keeps
		 * DownloadOffset for restart.
		 */
		public void pause() {
			DebugMessage.informationLog(DEV, "MyDownloadThread.pause", "set pause is true.");
			this.IsPause = true;
		}
		
		/**
		 * Continues a paused, unfinished task from DownloadOffset, unless another book is
		 * downloading, in which case it stays paused.
		 */
		public void restart() {
			if (!this.IsFinish)
				if (this.IsPause){
					if(DownloadQueue.isHaveBookDownloading())
						return;
					
					DebugMessage.informationLog(DEV, "MyDownloadThread.restart", "thread restarting.");
					this.IsPause = false;
					// Runs the work on a fresh Thread, because this Thread object may already have
					// run and Java cannot start a thread twice.
					Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								doingDownload(false); // 重新執行下載
							}
						});
					thread.start();
				}
		}
		
		/**
		 * Like restart but with no pause or finish check; it is used to fetch an archive that
		 * already exists locally.
		 */
		public void forceStart() {
			DebugMessage.informationLog(DEV, "MyDownloadThread.forceStart", "forceStart.");
			
			// Still declines while another book is downloading.
			if(DownloadQueue.isHaveBookDownloading())
				return;
			
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					doingDownload(false); // 重新執行下載
				}
			});
			
			thread.start();
		}
		
		public boolean isEnableOffsetDownload() {
			return this.IsEnableOffsetDownload;
		}
		
		public int getDownloadOffset() {
			return this.DownloadOffset;
		}
		
		/**
		 * Normal start: it yields to an active download by marking itself paused, so a later
		 * restart can pick it up.
		 */
		public void run() {
			// The task is not queued to retry by itself here; only the queue-handling paths
			// restart it.
			if(DownloadQueue.isHaveBookDownloading())
			{
				this.IsPause = true; // 已有下載中的任務，暫停此任務並等待下次開始
				return;
			}
			
			// Passing Config.isEnableOffsetDownload turns on the shortcut that skips files already
			// in the zip root.
			doingDownload(Config.isEnableOffsetDownload);
		};
		
		/**
		 * With offset download and no temp placeholders, the task finds its own entry by URL,
		 * ignoring case; a missing URL falls back to 0. In all other setups tasks run strictly
		 * from the head.
		 */
		private int getQueuePosition() {
			if ((Config.isEnableOffsetDownload) && (!Config.isCreateTempDirectoryOnDownloading)){
				for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++)
					// 找出該筆下載任務在佇列中的位置
					if (DownloadQueue.downloadURLQueue.get(i).getUrlPath().equalsIgnoreCase(DownloadUrlPath))
						return i;
				return 0;
			}
			else
				return 0;
		}
		
		/**
		 * Downloads the queue entry at this task's position into the zip root, or copies a local
		 * file there, then sets TargetDirectoryPath and posts a completion message typed by file
		 * kind. It returns early when the entry is missing, the download is paused or failed, or
		 * storage is short.
		 */
		private void doingDownload(boolean enableOffsetDownload) {
			String tempStr = "";
			
			DebugMessage.informationLog(DEV,"doingDownload","***********************************************");
			
			// Looked up on each run, because the queue may have shifted since the task was made.
			int position = getQueuePosition();
			
			DebugMessage.informationLog(DEV,"doingDownload","downloadURLQueue size : " + DownloadQueue.downloadURLQueue.size() + ", current position : " + position);
			
			// A queue shorter than the position means the entry is gone, and the task does
			// nothing.
			if (DownloadQueue.downloadURLQueue.size() > position) {
				// Registers this thread on its entry, unless one is already stored, so the handler
				// can pause or restart it.
				if (DownloadQueue.downloadURLQueue.get(position).getDownloadThread() == null)
					DownloadQueue.downloadURLQueue.get(position).setDownloadThread(this);
				else
					DebugMessage.informationLog(DEV,"doingDownload","Download thread already exist.");
				
				// URL and cover are re-read from the queue, overriding anything setPath stored.
				coverURL = DownloadQueue.downloadURLQueue.get(position).getCoverImageUrlPath();
				encodedUrl = DownloadQueue.downloadURLQueue.get(position).getUrlPath();
				
				// encodedBookName 僅用來判斷檔案是否已下載，不用來當作存放資料夾名稱
				String encodedBookName;
				// Token URLs name the book in the segment before "/download?";
				// "…/files/My%20Book/download?token=t" gives encodedBookName "My%20Book" and
				// bookName "My Book".
				if (encodedUrl.contains("?token=")) {
					tempStr = encodedUrl.substring(0, encodedUrl.indexOf("/download?"));
					encodedBookName = tempStr.substring(tempStr.lastIndexOf('/') + 1);
					
					try {
						String decodedUrl = URLDecoder.decode(encodedUrl, "UTF-8");
						tempStr = decodedUrl.substring(0, decodedUrl.indexOf("/download?"));
						bookName = tempStr.substring(tempStr.lastIndexOf('/') + 1);
						DebugMessage.informationLog(DEV,"doingDownload","encodedBookName = " + encodedBookName + ", bookName = " + bookName);
					} catch (UnsupportedEncodingException e) {
						DebugMessage.errorLog(DEV,"doingDownload","UnsupportedEncodingException: " + e.toString());
					}
				}
				else {
					// Otherwise the name sits between the last '/' and the last '.';
					// "…/My%20Book.zip" gives "My%20Book" and "My Book".
					encodedBookName = encodedUrl.substring(encodedUrl.lastIndexOf('/') + 1, encodedUrl.lastIndexOf('.'));
					
					try{
						String decodedUrl = URLDecoder.decode(encodedUrl, "UTF-8");
						bookName = decodedUrl.substring(decodedUrl.lastIndexOf('/') + 1, decodedUrl.lastIndexOf('.'));
					}catch(UnsupportedEncodingException e){
						DebugMessage.errorLog(DEV,"doingDownload","UnsupportedEncodingException: " + e.toString());
					}
				}
				
				// tempFileExt stays empty for plain book archives; isPDFType marks every
				// single-file document, not just PDF.
				String tempFileExt = "";
				boolean isPDFType = false;
				
				// With the web API on, or a URL ending in a known book extension or "aca", the
				// kind is not taken from the URL; web API downloads read it later from
				// Content-Disposition.
				if (Config.isWebAPIEnabled || 
					encodedUrl.endsWith(Config.FileExtension) || 
					encodedUrl.endsWith(Config.OptionFileExtension) || 
					encodedUrl.endsWith(Config.FinalFileExtension) || 
					encodedUrl.endsWith("aca")) {}
				else if (encodedUrl.contains(Config.FileExtension + "?")) {
					tempFileExt = Config.FileExtension;
				}
				else if (encodedUrl.contains(Config.OptionFileExtension + "?")) {
					tempFileExt = Config.OptionFileExtension;
				}
				else if (encodedUrl.contains(Config.FinalFileExtension + "?")) {
					tempFileExt = Config.FinalFileExtension;
				}
				else if (encodedUrl.contains(".html5")) {
					tempFileExt = "html5";
				}
				else if (encodedUrl.contains(".epub")) {
					tempFileExt = "epub";
				}
				else { /* PDF (.pdf) */
					// Any other URL is treated as a document and its extension is the text after
					// the last '.'; "…/report.docx" gives "docx".
					tempFileExt = encodedUrl.substring(encodedUrl.lastIndexOf('.') + 1, encodedUrl.length());
					isPDFType = true;
				}
				
				// Remote URLs are downloaded; anything else is a local file that is copied in the
				// else branch at the end.
				if (Utility.isInternetPath(encodedUrl)) { /* 直接拿 URL 做判斷 */
					DebugMessage.informationLog(DEV,"doingDownload","書是從網路下載的");
					
					try {
						// In offset mode an archive whose encoded base name already exists in the
						// zip root is not fetched again. Only the target folder is set and the
						// task waits three seconds, and because IsFinish stays false the method
						// ends at the finish check.
						if (enableOffsetDownload && isExist(encodedBookName, Config.ZipRootDirectoryPath, "File")) {
							DebugMessage.informationLog(DEV,"doingDownload",FileName + " already exist");
							if (Config.isMeetingHub)
								TargetDirectoryPath = Config.BaseTargetDirectoryPath+File.separator+GlobalSetting.meetingRoomID + "/Books/" + bookName;
							else
								TargetDirectoryPath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator + bookName;
							DebugMessage.informationLog(DEV,"doingDownload","RootDirectoryPath = "+Config.RootDirectoryPath);
		
							// 檔案已下載，延遲 3 秒
							try {
								// Blocks this worker thread only, never the UI.
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else {
							// The first connection serves the plain download and provides the size
							// and headers; range downloads open a second connection below.
							URL url = new URL(encodedUrl);
							URLConnection conn = url.openConnection();
							
							// With the web API, the login token is sent as the Authorization
							// header on each connection.
							if (Config.isWebAPIEnabled)
								conn.setRequestProperty("Authorization", GlobalSetting.loginToken);
								
							conn.connect();
							
							InputStream inputStream;
							
							// A FileNotFoundException, which HttpURLConnection raises for a
							// missing resource, removes the entry, clears the downloading flag and
							// returns to the bookcase. Other errors leave the stream null.
							try {
								inputStream = conn.getInputStream();
							}
							catch (Exception e) {
								DebugMessage.errorLog(DEV,"doingDownload","Exception: " + e.toString());
								
								if (e.toString().contains("FileNotFoundException")) {
									DownloadQueue.downloadURLQueue.remove(position);
									DownloadQueue.isHaveBookDownloading = false;
									
									ImportingBookOperation.backToBookCase(context, returnURL, true);
									return;
								}
								else {
									inputStream = null;
								}
							}
							
							// getContentLength is -1 when the server gives no length.
							TotalSize = conn.getContentLength(); // 取得檔案總大小
							// Requires three times the file size free; a 100 MB file needs 300 MB.
							// Otherwise the task is removed and the download flag cleared.
							if (!ExternalStorage.isFreeStorageSpaceEnough(GlobalSetting.currentActivity, TotalSize*3)) {
								// 儲存空間不足，移除此下載任務
								DownloadQueue.downloadURLQueue.remove(position);
								DownloadQueue.isHaveBookDownloading = false;
								inputStream.close();
								return;
							}
							// The TEMP placeholder goes into the entry's own category folder, not
							// the current root folder.
							if (Config.isCreateTempDirectoryOnDownloading)
								createTempFile(Config.SDCardRoot+File.separator+Config.RootDirectoryPath.substring(0, Config.RootDirectoryPath.lastIndexOf(File.separator)+1)+DownloadQueue.downloadURLQueue.get(position).getCategoryFolderName()+File.separator+bookName+File.separator+"Resource/TEMP");
							
							// The target folder swaps the last part of RootDirectoryPath for the
							// entry's category folder; with "App/Books/Default", category "Math"
							// and book "Algebra" it becomes SDCardRoot/App/Books/Math/Algebra.
							// Meeting-hub builds use a per-room folder instead.
							if (Config.isMeetingHub)
								TargetDirectoryPath = Config.BaseTargetDirectoryPath+File.separator+GlobalSetting.meetingRoomID + "/Books/" + bookName;
							else
								TargetDirectoryPath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath.substring(0, Config.RootDirectoryPath.lastIndexOf(File.separator)+1)+DownloadQueue.downloadURLQueue.get(position).getCategoryFolderName()+File.separator+bookName;
							DebugMessage.informationLog(DEV,"doingDownload","RootDirectoryPath = " + Config.RootDirectoryPath);
							
							if (GlobalSetting.urlParams != null) encodedUrl += GlobalSetting.urlParams;
							
							DebugMessage.informationLog(DEV,"doingDownload","Ready to download, offset download = " + IsEnableOffsetDownload);
							
							// Marks a book as downloading before the first bytes are written; run,
							// restart and forceStart check that state.
							DownloadQueue.beginDownload();
							
							/* 這邊進行下載資訊設置 */
							if (Config.isWebAPIEnabled) {
								// 由 Content-Disposition 取得此檔案的副檔名
								String contentDisposition = conn.getHeaderFields().get("Content-Disposition").toString();
								// Takes the text between "filename=" and the next ';';
								// "[attachment; filename=Book1.pdf; size=9]" gives "Book1.pdf",
								// which the checks below turn into "pdf" with isPDFType set.
								tempFileExt = contentDisposition.substring(contentDisposition.indexOf("filename=") + 9, contentDisposition.indexOf(";", contentDisposition.indexOf("filename=")));
								 
								if (tempFileExt.contains(Config.FileExtension))
									tempFileExt = Config.FileExtension;
								else if (tempFileExt.contains(Config.OptionFileExtension))
									tempFileExt = Config.OptionFileExtension;
								else if (tempFileExt.contains(Config.FinalFileExtension))
									tempFileExt = Config.FinalFileExtension;
								else if (tempFileExt.contains(".html5"))
									tempFileExt = "html5";
								else if (tempFileExt.contains(".epub"))
									tempFileExt = "epub";
								else { /* PDF (.pdf) */
									tempFileExt = tempFileExt.substring(tempFileExt.lastIndexOf('.') + 1);
									isPDFType = true;
								}
							}
							// Range download: a second connection asks for the bytes from
							// DownloadOffset to TotalSize and writes them at the same offset in
							// the local file, so a resumed task appends to what it already has.
							if (IsEnableOffsetDownload) {
								DebugMessage.informationLog(DEV,"doingDownload","Offset download starting.");
								
								// Times out after 5 s connecting or 8 s without data; a
								// SocketException then pauses the task instead of deleting it.
								HttpURLConnection conn1 = (HttpURLConnection) url.openConnection();   
								// 设置连接主机超时（单位：毫秒） 
								conn1.setConnectTimeout(5000);   
								conn1.setReadTimeout(8000);   
								conn1.setRequestMethod("GET");            
								// For offset 40960 and size 100000 the header is
								// "bytes=40960-100000".
								conn1.setRequestProperty("Range", "bytes="+this.DownloadOffset+"-"+this.TotalSize);            
								if (Config.isWebAPIEnabled)
									conn1.setRequestProperty("Authorization", GlobalSetting.loginToken);
								
								InputStream is = conn1.getInputStream();
								
								DebugMessage.informationLog(DEV,"doingDownload","httpConnection init complete, Range = " + this.DownloadOffset + " to " + this.TotalSize);   
								
								// Documents keep their own extension; every other kind is saved
								// with Config.FileExtension.
								localZippedBookWithEncodedPath = new File(Config.ZipRootDirectoryPath, bookName + "." + ((isPDFType) ? tempFileExt : Config.FileExtension));

								RandomAccessFile randomFile = new RandomAccessFile(localZippedBookWithEncodedPath,"rw");    
								
								// Continues the write where the last run stopped; a new task
								// starts at 0.
								randomFile.seek(this.DownloadOffset);
								
								// Reads up to 20 KB per read.
								byte[] readbyte = new byte[20*1024];       
								
								int readsize = 0; //readsize:每次读取的流的长度    
								int lastper=-1;
								
								// Changes the bookcase button to pause before data arrives, so the
								// user can pause the running transfer.
								sendMessage("changeButtonToPause","");
								
								while (true) { /* 這邊進行檔案讀寫動作 */  
									 readsize = is.read(readbyte, 0 , 20*1024); //每次读20K   
									 if(readsize == -1){       //采集完毕，退出while循环      
										break;    
									 }
									 
									 randomFile.write(readbyte, 0, readsize);       //在缓存数组里的内容写入到文件中  
									 this.DownloadOffset += readsize;        // 累加目前下載的大小
									
									 // Percent of the whole file; 51200 of 102400 bytes gives 50.
									 int per=(int)(((float)this.DownloadOffset/this.TotalSize)*100); //下载百分比  
									
									 
									 // Only rising values are posted, so at most about 101
									 // progress messages per download.
									 if(per>lastper)
									 {
										 sendMessage("downloadprogress",String.valueOf(per));  
										 lastper=per;
									 }
									// 如果设置暂停就跳过下载  
									 if (IsPause) {
										 // The partial file and offset stay, and the bookcase
										 // button changes back to download for resuming.
										 DebugMessage.informationLog(DEV,"doingDownload","Pause download, offset = " + this.DownloadOffset);
										 sendMessage("changeButtonToDownload","");
										 break;  
									 }  
								}
								
								// Streams are closed on both normal end and pause.
								randomFile.close();  
								is.close(); 
								conn1.disconnect();
								
								// A paused task is not finished, so the method returns at the
								// finish check and sends no completion.
								if (!IsPause) IsFinish = true;
							}
							else { /* 傳統的下載動作 */
								DebugMessage.informationLog(DEV,"doingDownload","Normal download starting.");
								
								DownloadQueue.downloadURLQueue.get(position).getCoverImageUrlPath();
								
								// Without the web API, the local extension comes from the URL;
								// with it, from the Content-Disposition header.
								if (Config.isWebAPIEnabled == false)
									localZippedBookWithEncodedPath = new File(Config.ZipRootDirectoryPath, bookName + "." + ImportingBookOperation.getExtension(encodedUrl));
								else
									localZippedBookWithEncodedPath = new File(Config.ZipRootDirectoryPath, bookName + "." + tempFileExt);
								
								// The FileOutputStream below truncates any existing file, so a
								// plain download always starts from byte zero.
								localZippedBookWithEncodedPath.createNewFile();
								FileOutputStream outputStream = new FileOutputStream(localZippedBookWithEncodedPath);
								// Base name of the local file, such as "Algebra" for
								// ".../Algebra.zip", compared with the queue entry on every chunk.
								String downloadingFileName = localZippedBookWithEncodedPath.toString().substring(localZippedBookWithEncodedPath.toString().lastIndexOf("/") + 1, localZippedBookWithEncodedPath.toString().lastIndexOf("."));
								
								DebugMessage.informationLog(DEV,"doingDownload","TargetFile= " + localZippedBookWithEncodedPath.getAbsolutePath());
								long per=0;
								byte[] data = new byte[1024];
								int lastper=-1;
								
								// Writes each 1 KB chunk only while the queue entry at this
								// position still names this file; if the queue changed,
								// "downloadCancel" is sent and the method returns, leaving the
								// partial file.
								while(true) {
									int bytes = inputStream.read(data);
									if (bytes <= 0) break;
									
									// 佇列中的任務已不是這本書時，取消下載
									if(DownloadQueue.downloadURLQueue.get(position).getBookFileName().equalsIgnoreCase(downloadingFileName))
										outputStream.write(data, 0, bytes);
									else
									{
										sendMessage("downloadCancel","");
										return;
									}
									
									// per is a long so per*100 does not overflow; a
									// 30,000,000-byte file gives 3,000,000,000, more than an int
									// can hold.
									per+=bytes;
									long tempNum = per*100;
									// Whole percent of TotalSize, posted only when it rises.
									int tempPer = (int)(tempNum/TotalSize);
									
									if (tempPer > lastper) {
										sendMessage("downloadprogress",String.valueOf(tempPer));
										lastper=tempPer;
									}
								}
								
								// Finishing the loop marks the task done whether or not the length
								// matched.
								outputStream.close();
								inputStream.close();
								IsFinish = true;
							}
						}
					}catch(MalformedURLException e) {
						// Each error clears the downloading state and removes the task by book
						// name. The return runs only when a dialog exists, but IsFinish is false
						// either way, so the method stops at the finish check.
						DebugMessage.errorLog(DEV,"doingDownload","MalformedURLException: " + e.toString());
						DownloadQueue.stopDownload();
						DownloadQueue.deleteFileName(bookName);
						e.printStackTrace();
						if (progressDialog != null) {
							progressDialog.dismiss();
							return;
						}
					}catch(SocketException e) {
						// A dropped connection in offset mode keeps the task and its offset and
						// shows the resume button; in plain mode the task is removed like any
						// other failure.
						DebugMessage.errorLog(DEV,"doingDownload","SocketException: " + e.toString());
						DownloadQueue.stopDownload();
						
						// A paused task keeps its queue entry and DownloadOffset, so restart
						// resumes the range download.
						if (IsEnableOffsetDownload) {
							this.IsPause = true;
							DebugMessage.informationLog(DEV,"doingDownload","Pause download, offset = " + this.DownloadOffset);
							sendMessage("changeButtonToDownload","");
						}
						else
							DownloadQueue.deleteFileName(bookName);
						
						e.printStackTrace();
						if (progressDialog != null) {
							progressDialog.dismiss();
							return;
						}
					}catch(IOException e) {
						// Other I/O errors always remove the task, even in offset mode.
						DebugMessage.errorLog(DEV,"doingDownload","IOException: " + e.toString());
						DownloadQueue.stopDownload();
						DownloadQueue.deleteFileName(bookName);
						e.printStackTrace();
						if (progressDialog != null) {
							progressDialog.dismiss();
							return;
						}
					}catch(Exception e){
						// Catches runtime errors from the string and header parsing above and
						// removes the task.
						DownloadQueue.stopDownload();
						DownloadQueue.deleteFileName(bookName);
						e.printStackTrace();
						DebugMessage.errorLog(DEV,"doingDownload","Exception: " + e.toString());
						if (progressDialog != null) {
							progressDialog.dismiss();
							return;
						}
					}
				}else{  // 直接從本地端讀檔  
					// Local source: the path is decoded and resolved from a content URI to a file
					// path, the file is copied into the zip root under bookName and its own
					// extension, and the task finishes without any network use.
					DebugMessage.informationLog(DEV,"doingDownload","書是從本機端開啟的");
					// Uses the one-argument decode, which relies on the platform default charset.
					encodedUrl = URLDecoder.decode(encodedUrl);
					// Turns a content or file URI into a file path that copyFile can read.
					encodedUrl = FileOperation.getRealPathFromURI(context, Uri.parse(encodedUrl));
					
					// Keeps the source extension, so "/…/Download/Algebra.zip" is copied to the
					// zip root as bookName plus ".zip".
					localZippedBookWithEncodedPath=new File(Config.ZipRootDirectoryPath, bookName + encodedUrl.substring(encodedUrl.lastIndexOf('.')));
					FileOperation.copyFile(encodedUrl ,localZippedBookWithEncodedPath.getAbsolutePath());
					// Local books go under NewRootDirectoryPath rather than a queue entry's
					// category folder.
					TargetDirectoryPath = Config.SDCardRoot + File.separator + Config.NewRootDirectoryPath + File.separator + bookName;
					DebugMessage.informationLog(DEV,"doingDownload","解壓後的書本要放置的資料夾路徑 = " + TargetDirectoryPath);
					IsFinish = true;							
				}
				
				// Paused, failed and already-present tasks end here without any completion
				// message.
				if (IsFinish == false) return;
				
				// Set only after a completed transfer or copy; read through isDownloaded.
				IsDownloaded = true; // 已下載
				
				// Only internet downloads had a state button to hide.
				if (Utility.isInternetPath(encodedUrl)) sendMessage("hideStateButton","");
				
				// Types other than the three book extensions and zip have no unzip step, so the
				// active download is cleared now; book archives skip this call.
				if (!tempFileExt.equalsIgnoreCase(Config.FileExtension) && 
					!tempFileExt.equalsIgnoreCase(Config.OptionFileExtension) && 
					!tempFileExt.equalsIgnoreCase(Config.FinalFileExtension) && 
					!tempFileExt.equalsIgnoreCase("zip"))
					DownloadQueue.stopDownload();
				
				// 依檔案類型通知 handler
				if (isPDFType)                          //PDF download型
					sendMessage("NonSyn PDFDownloading complete",tempFileExt);
				else if(tempFileExt.equalsIgnoreCase("html5"))		//HTML5 download型
					sendMessage("NonSyn Downloading HTML5 complete", encodedUrl);
				else if(tempFileExt.equalsIgnoreCase("epub"))				//直接複製 EPUB
					sendMessage("NonSyn Downloading epub complete", encodedUrl);
				else                                    //其他   download型
					sendMessage("NonSyn Downloading complete", encodedUrl);
			}
		}
	}
}
