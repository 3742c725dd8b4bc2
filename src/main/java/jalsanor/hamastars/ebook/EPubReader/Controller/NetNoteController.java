/*
 * Decides, when a book opens, whether to download the reader's notes from a server or load the
 * local note file. getNetNote asks getNetNoteInformation for the server record, which holds a path
 * and a date. It compares that date with the local note file's modification time. It then either
 * loads local notes and starts content loading, asks the user on the UI thread, or calls
 * startToGetNoteXmlList to download. notePathUrl carries the server path from getNetNote to the
 * download step.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.StringXMLParser;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

public class NetNoteController {

	private static final String TAG = "NetNoteController";
	private Context context = null;
	/**
	 * Empty until getNetNote finds a server record with both "path" and "date";
	 * startToGetNoteXmlList hands it to DownLoader, so it must be set first.
	 */
	private String notePathUrl = "";
	public NetNoteController(Context context){
		this.context = context;
	}
	
	/**
	 * Loads local notes whenever the record is missing, its date fails to parse, or the local file
	 * is not older. It downloads without asking when no local file exists, and shows a prompt when
	 * the server copy is newer.
	 */
	public void getNetNote(){
		final HashMap<String, Object> note = getNetNoteInformation();
		boolean loadLocalNote = true;
		if((note != null) && (note.containsKey("path")) && (note.containsKey("date"))){
			//伺服器上有記錄筆記
			notePathUrl = note.get("path").toString();
			// The pattern has a slash after the day, so the server string must match it exactly; a
			// ParseException falls through to the local load at the end.
			SimpleDateFormat sdfSource = new SimpleDateFormat( "yyyy/MM/dd/ HH:mm:ss", Locale.TAIWAN );
			
			try {
				Date netNoteDate = sdfSource.parse(note.get("date").toString());
				
				File checkFile;
				// fullScreenType 0 checks the reflowable note controller's path; any other value
				// checks the fixed-layout one.
				if(EPubGlobalValue.fullScreenType == 0){
					checkFile = new File(EPubReader.reFlowableNoteController.notePath);					
				}else{
					checkFile = new File(EPubReader.fixedLayoutNoteController.notePath);
				}
				
				if(checkFile.exists()){
				
					// Compares against the file's last-modified time; an equal or earlier server
					// date skips the prompt and leaves the local load to run.
					if(netNoteDate.after(new Date(checkFile.lastModified()))){
						//detect if web note is newer than local note, ask user to download from web or not.
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder dialog = new AlertDialog.Builder(context);
								dialog.setTitle(Utility.getString("confirm", "確認"));
								dialog.setMessage(Utility.getString("downloadNoteAlert1", "下載註記?") + "(" + note.get("date").toString() + ")" +
										Utility.getString("downloadNoteAlert2", ""));
								dialog.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {	
										
										startToGetNoteXmlList();
									}
								});
								
								dialog.setNegativeButton(Utility.getString("cancelMsg", "取消"), new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										EPubReader.contentController.loadLocalNote();
										EPubReader.loadingPageController.startLoadBookContent();
									}
								});
								
								// Not cancelable, so the user must press one of the two buttons,
								// each of which continues the loading.
								dialog.setCancelable(false);
								dialog.show();
							}
						});
						// Cleared so the fallback below does not load local notes while the dialog
						// is still waiting for an answer.
						loadLocalNote = false;
					}
				
				}else{
					startToGetNoteXmlList();
					loadLocalNote = false;
				}
				
			} catch (ParseException e) {
				DebugMessage.errorLog(TAG, "getNetNote", "ParseException: " + e.toString() );
			}
		}
		
		if(loadLocalNote){
			EPubReader.contentController.loadLocalNote();
			EPubReader.loadingPageController.startLoadBookContent();
		}
	}

	/**
	 * 取得伺服器上筆記的路徑與日期
	 */
	public HashMap<String, Object> getNetNoteInformation(){
		// The book name is the last segment of the target directory plus ".epub", for example
		// ".../books/abc" gives "abc.epub".
		String bookName = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1,
				Config.getTargetDirectoryPath().length()) + ".epub";
		String sendName ="<Book>"+
				"<Account>"+GlobalSetting.Account+"</Account>"+
				"<PassWord>"+CipherUtility.getEncodePassword(GlobalSetting.PassWord)+"</PassWord>"+
				"<FileName>"+bookName+"</FileName>"+
				"</Book>";
		
		WebService webService = new WebService(Config.noteListURL,Config.noteListMethod); // 註記
		String resultStr = webService.getWebServiceReportString("doc", sendName);
		
		// The web service returns "false" or "Error" as failure markers; anything else is parsed
		// as XML.
		if ((!resultStr.equals("false")) && (!resultStr.equals("Error"))) {
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			// 不解析外部實體
			try {
				// A failure to disable external entities is only logged, and parsing still goes
				// ahead.
				saxPF.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxPF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				DebugMessage.errorLog(TAG, "getNetNoteInformation", e.toString());
			}

			StringXMLParser offlineHelpHandler = new StringXMLParser(context);
			try {
				SAXParser saxP = saxPF.newSAXParser();
				saxP.parse(new ByteArrayInputStream(resultStr.getBytes()), offlineHelpHandler);
			
				List<Object> list = offlineHelpHandler.getNoteList();
				if((list != null) && (list.size() > 0)){
					// Only the first entry is used; the unchecked cast assumes the handler's note
					// list holds maps.
					return (HashMap<String, Object>) list.get(0);
				}
			} catch (ParserConfigurationException e) {
				DebugMessage.errorLog(TAG, "noteXmlListParserHandler", e.toString());
			} catch (SAXException e) {
				DebugMessage.errorLog(TAG, "noteXmlListParserHandler", e.toString());
			} catch (IOException e) {
				DebugMessage.errorLog(TAG, "noteXmlListParserHandler", e.toString());
			}
		}
		// Null on any failure or an empty list, which getNetNote treats as having no server note.
		return null;
	}

	/**
	 * 開始下載伺服器上的筆記
	 */
	public void startToGetNoteXmlList() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				// Built and started on the UI thread with the server path stored earlier by
				// getNetNote.
				DownLoader downLoader = new DownLoader(context, notePathUrl);
				downLoader.downloadSaveFileToSDCardByBook();
			}
		});
	}
}
