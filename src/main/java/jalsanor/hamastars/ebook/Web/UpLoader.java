/*
 * Uploads local files to HTTP endpoints as POST bodies on a background thread and reports progress
 * through a main-thread Handler that drives a ProgressDialog. That Handler finishes with a result
 * dialog or a message to finishHandler. Callers queue files with addUploadData and then call an
 * uploadFile overload; uploadNoteFile and uploadEPubNoteFile instead prepare and send one note
 * XML. Each entry point first calls initialHandler and builds pd. The worker then posts what 0
 * (show), 4 (label), 2 (percent), and finally 1 (result) or 3 (dismiss only). doUpload shares
 * state with the threads only through fields: filename, uploadURL, the isNote/isEyNote/isLargeFile
 * flags, isTerminating, ServiceResponse and serviceResponseString.
 */
package jalsanor.hamastars.ebook.Web;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.Gravity;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class UpLoader {
	/**
	 * Tag passed as the first argument of every DebugMessage log call in this class.
	 */
	String DEV="UpLoader";
	Context activity;
	/**
	 * Both uploadFile overloads overwrite this with each queued entry's URL before calling
	 * doUpload, so after a batch it holds the last entry's URL.
	 */
	public String uploadURL=Config.noteUploadURL;
	
	// 儲存上傳用
	private String uploadName;
	/**
	 * userEnterName and Identifier are only used to build generated file names when uploadName is
	 * null or empty.
	 */
	private String userEnterName;
	private String Identifier;
        
	ProgressDialog pd;
	/**
	 * Result of the most recent doUpload. Batch loops overwrite it for each file, so the what 1
	 * handler sees only the last file's outcome.
	 */
	boolean ServiceResponse;
	/**
	 * isNote, isEyNote and isLargeFile pick the multipart framing, streaming mode and headers in
	 * doUpload. Each entry point sets only some of them; the rest keep earlier values.
	 */
	boolean isNote=false;
	boolean isEyNote=false;
	boolean isLargeFile=false;
	/**
	 * Read only by the no-argument uploadFile, which deletes each source file after its upload
	 * whether it succeeded or not.
	 */
	private boolean deleteFileAfterUpload = false;

	/**
	 * Appended after the boundary in the eyNote and large-file Content-Type headers and in the
	 * eyNote body framing lines.
	 */
	private final String sp="7dd19a1a5a0d2c";
	private final String end = "\r\n";
	private final String twoHyphens = "--";
	
	// 儲存回應訊息
	private String serviceResponseString="";

	public Handler progressHandler;

	/**
	 * The context is used for the ProgressDialog and the result AlertDialogs.
	 */
	public UpLoader(Context Activity) {
		this.activity=Activity;
	}
	
	public void setNeedDeleteFile(boolean needDeleteFile)
	{
		this.deleteFileAfterUpload = needDeleteFile;
	}
	
	/**
	 * One queued upload. type is only shown in the dialog's "Uploading <type>..." label.
	 */
	public class UpLoaderInfo
	{
            UpLoaderInfo(String FilePath,String Url,String type)
            {
                this.filePath=FilePath;
                this.uploadURL=Url;
                this.type=type;
            }
            public String filePath="";
            public String uploadURL="";
            public String type="";
	}
	
	/**
	 * Both uploadFile overloads read this queue in order. Nothing here removes entries, so calling
	 * again re-sends them. The success dialog also passes the list to finishHandler as what 18.
	 */
	public ArrayList<UpLoaderInfo> list=new ArrayList<UpLoaderInfo>();

	public void addUploadData(String FilePath,String Url,String type)
	{
            this.list.add(new UpLoaderInfo(FilePath,Url,type));
	}
	// 設定上傳資料
	public void setUpLoadURL(String UploadURL)
	{
            this.uploadURL=UploadURL;
	}
        
	public String getProjectID()
	{
            return this.Identifier;
	}		

	public void setIdentifier(String identifier)
	{
		this.Identifier=identifier;
	}		

	// ==============================================================================
	// file upload to site
	// ==============================================================================
	public void uploadFile() {
		initialHandler();
		isNote=false;
		// The dialog is configured here but only shown when the worker's what 0 message reaches
		// the handler.
		pd = new ProgressDialog(activity);; 			
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle("發佈至雲端平台");
		pd.setMessage("上傳中...");
		pd.setCancelable(false);
		pd.setMax(100);
		new Thread() {
			public void run() {							
				// A Handler processes messages in the order they are sent, so posting 0 first
				// shows the dialog before any label or progress update.
				handler.sendEmptyMessage(0);
				for(int i=0;i<list.size();i++)
				{
					String sourceFileUri=list.get(i).filePath;
					// doUpload reads the uploadURL field, not a parameter, so the field must be
					// set before each call.
					uploadURL=list.get(i).uploadURL;	
					
					Message msg=new Message();
					msg.what=4;
					msg.obj=list.get(i).type;
					handler.sendMessage(msg);
					
					// For example, "/sdcard/books/a.epub" gives "a.epub". Without a separator
					// lastIndexOf returns -1, so the whole path is kept. doUpload puts this field
					// into Content-Disposition.
					filename = sourceFileUri.substring(sourceFileUri.lastIndexOf(File.separator) + 1,sourceFileUri.length()); // 截取出档案名称
					ServiceResponse=doUpload(sourceFileUri);
					
					if(deleteFileAfterUpload)
                    {
                        File file = new File(sourceFileUri);
                        file.delete();
                    }
                    
					DebugMessage.informationLog(DEV,"uploadFile().Thread","ServiceResponse="+ServiceResponse);
				}
				// Sent once after all entries; the handler picks the success or failure path from
				// ServiceResponse.
				handler.sendEmptyMessage(1);
			}
		}.start();		
	}

	/**
	 * Set by the Cancel button. doUpload checks it after each chunk and returns false once the
	 * response has been read.
	 */
	boolean isTerminating = false;
	Thread uploadFileThread;
	/**
	 * Unlike the no-argument version, this overload supports a caller title and message, an
	 * optional Cancel button, and the eyNote and large-file modes. It never deletes files.
	 */
	public void uploadFile(final String titleMsg, final String alertMsg,
            final boolean cancelEnable,boolean isthis_isEyNote,boolean isLargeFile) {
		initialHandler();
		isNote = false;
        isEyNote = isthis_isEyNote;
        this.isLargeFile = isLargeFile;
		pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle(titleMsg);
		pd.setMessage(alertMsg);
		pd.setCancelable(false);
		pd.setMax(100);
		if (cancelEnable) {
			String cancelMSG = "取消";
			// Falls back to the built-in label when the strings dictionary has no "cancelMsg"
			// entry.
			if(Config.StringsDic.containsKey("cancelMsg")) {
				cancelMSG = Config.StringsDic.get("cancelMsg");
			}
			pd.setButton(cancelMSG, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The flag is what the upload loops poll. The interrupt only marks the worker
					// thread.
					isTerminating = true;
					uploadFileThread.interrupt();
				}
			});
		}

		// Cleared before the thread starts so a cancel from an earlier run does not stop this one
		// at its first chunk.
		isTerminating = false;
		uploadFileThread = new Thread() {
			public void run() {
				handler.sendEmptyMessage(0);
				for(int i=0;i<list.size();i++)
				{
					String sourceFileUri=list.get(i).filePath;
					uploadURL=list.get(i).uploadURL;	
					
					// The per-file "Uploading ..." label replaces the dialog message, so it is
					// only posted when the caller gave no message of its own.
					if (alertMsg == null || alertMsg.equals("")) {
						Message msg=new Message();
						msg.what=4;
						msg.obj=list.get(i).type;
						handler.sendMessage(msg);						
					}
					filename = sourceFileUri.substring(sourceFileUri.lastIndexOf("/") + 1, sourceFileUri.length()); // 截取出檔案名稱
					ServiceResponse = doUpload(sourceFileUri); // 檔案上傳
					DebugMessage.informationLog(DEV, "uploadFile(X).uploadFileThread", "ServiceResponse=" + ServiceResponse);
					
				}
				handler.sendEmptyMessage(1);
			}
		};
		uploadFileThread.start();
	}
        
	/**
	 * Written by the worker threads just before each doUpload and read there for the multipart
	 * file name.
	 */
	String filename;
	/**
	 * Sets isNote, so doUpload wraps the file in a multipart header and trailer and sends an
	 * explicit Content-Length.
	 */
	public void uploadNoteFile(final GlobalSetting.NoteSource noteSource) {
            initialHandler();
            isNote = true;
            pd = new ProgressDialog(activity);;
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage(Config.StringsDic.get("dataUploadPleaseWaitMSg"));
            pd.setCancelable(false);
            pd.setMax(100);
            new Thread() {
                public void run() {
                    handler.sendEmptyMessage(0);

                    String sourceFileUri = null;
                    // The file that writeUploadXML writes (chosen as it chooses: the overwrite setting,
                    // then the note source); it must produce it before doUpload opens it.
                    if(Config.isSaveAlwaysOverwriteUserCreateXML){
                        sourceFileUri = Config.getTargetDirectoryPath() + "/userCreateObjectDictionaryUPLOAD.xml";
                    }
                    else if(noteSource == GlobalSetting.NoteSource.local){
                        sourceFileUri = Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName + File.separator + Main.currentNoteID + File.separator + Config.userCreateObjectDictionaryFileName + ".xml";
                    }
                    else{
                        sourceFileUri = Config.getTargetDirectoryPath() + "/downloadSaveFile.xml";
                    }
                    String dirName;
                    Main.controller.writeUploadXML();
                    // now is 14 digits, from year to seconds, giving generated names a per-second
                    // suffix.
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String now = sdf.format(calendar.getTime());
                    // A non-empty name from setUploadName always wins over the generated one.
                    if (uploadName != null && !uploadName.equals("")) {
                        filename = uploadName;
                    }else
                    {
                        if(Config.isTeachingCloud){
                            // Takes the last path segment of the target directory; for
                            // ".../books/abc" dirName is "abc", so the name becomes
                            // "android_abc_<user>_<now>.xml".
                            dirName = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/")+1, Config.getTargetDirectoryPath().length());
                            filename = "android_" + dirName + "_" + userEnterName + "_" + now + ".xml";
                        }else{
                            // If Identifier or userEnterName was never set, string concatenation
                            // inserts the text "null".
                            filename = "android_" + Identifier + "_" + userEnterName + "_" + now + ".xml";
                        }
                    }
                   
                    DebugMessage.informationLog(DEV, "uploadNoteFile.Thread", "filename=" + filename);
                    ServiceResponse = doUpload(sourceFileUri); // 檔案上傳
                    DebugMessage.informationLog(DEV, "uploadNoteFile.Thread", "webServiceResult=" + ServiceResponse);
                    handler.sendEmptyMessage(1);
                }
            }.start();
	}

/**
 * Builds uploadedNote.xml from the account data plus the ProcedureSliceList part of the reader's
 * saved notes, then uploads it as a note. It posts what 3 instead of a result when the file is
 * absent.
 */
public void uploadEPubNoteFile() {
        initialHandler();
        isNote = true;
        pd = new ProgressDialog(activity);;
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(Config.StringsDic.get("dataUploadPleaseWaitMSg"));
        pd.setCancelable(false);
        pd.setMax(100);

        new Thread() {
                public void run() {
                    handler.sendEmptyMessage(0);

                    String sourceFileUri = null;
                    sourceFileUri = Config.getTargetDirectoryPath() + File.separator + "uploadedNote.xml";
                    
                    String descriptionFileUrl ;
                    // fullScreenType 0 reads the reflowable notes file; any other value reads the
                    // fixed-layout file. Both branches keep only the text from the first
                    // "<ProcedureSliceList" to the end of the file, or an empty string when the
                    // file or the tag is missing.
                    if(EPubGlobalValue.fullScreenType==0){
                        
                        File eyNoteFile=new File(Config.getTargetDirectoryPath() + File.separator+"reFlowableUserNote.xml");
            			
            			String document="";
            			
            			if(eyNoteFile.exists())
            			{
            				//eyNote xml Exist,Start Merge to uploadedNote.xml
            				document=FileOperation.readDataFromFile(	
            						Config.getTargetDirectoryPath() + File.separator+"reFlowableUserNote.xml");
            				
            				if(document.contains("<ProcedureSliceList"))
            				{
            					int i=document.indexOf("<ProcedureSliceList");
            					// The tail runs to the end of the file, so everything after the
            					// tag in the source document goes with it.
            					descriptionFileUrl = document.substring(i);
            				}
            				else
            				{
            					descriptionFileUrl = "";
            				}
            			}
            			else
            			{
            				descriptionFileUrl = "";
            			}
                        
                    }else{
                        
                        File eyNoteFile=new File(Config.getTargetDirectoryPath() + File.separator+"fixedLayoutUserNote.xml");
                        String document="";
                        if(eyNoteFile.exists())
                        {
                                //eyNote xml Exist,Start Merge to uploadedNote.xml
                                document=FileOperation.readDataFromFile(	
                                                Config.getTargetDirectoryPath() + File.separator+"fixedLayoutUserNote.xml");
                                if(document.contains("<ProcedureSliceList"))
                                {
                                        int i=document.indexOf("<ProcedureSliceList");
                                        descriptionFileUrl = document.substring(i);
                                }
                                else
                                {
                                        descriptionFileUrl = "";
                                }
                        }
                        else
                        {
                                descriptionFileUrl = "";
                        }
                    }
                    
                    
                    
                    XmlSerializer serializer = null;
                    StringWriter writer = null;
                    String fullDocument ="";
                    try {
                            serializer = Xml.newSerializer();
                            writer = new StringWriter();
                            serializer.setOutput(writer);
							// The second argument writes standalone="yes" into the XML
							// declaration.
							serializer.startDocument("UTF-8",true);
							
							serializer.startTag("", "Note");
							{
								serializer.startTag("", "UserData");
								{
									serializer.startTag("", "LoginID");
									serializer.text(GlobalSetting.Account);
									serializer.endTag("", "LoginID");
									
									serializer.startTag("", "PassWord");
									
									// The password goes through CipherUtility.getEncodePassword,
									// and only its result is written into the document.
									String encodePWD=CipherUtility.getEncodePassword(GlobalSetting.PassWord);
									serializer.text(encodePWD);
									serializer.endTag("", "PassWord");
									
									serializer.startTag("", "FileName");
									
									String bookName=Config._TargetDirectoryPath;
									// Keeps only the last path segment of the book directory as
									// FileName.
									bookName=bookName.substring(bookName.lastIndexOf("/")+1);
									serializer.text(bookName);
									serializer.endTag("", "FileName");
									
								}
								serializer.endTag("", "UserData");
							}
							serializer.endTag("", "Note");
							serializer.endDocument();
                            // The serializer output ends with "</Note>", so the tail is spliced in
                            // just before it. For example, "<Note><UserData>…</UserData></Note>"
                            // plus tail T becomes "<Note><UserData>…</UserData>T</Note>".
                            if(descriptionFileUrl.equals(""))
                                    fullDocument=writer.toString();
                            else
                            {
                                    int contentIdx=writer.toString().lastIndexOf("</Note>");
                                    fullDocument=writer.toString().substring(0,contentIdx) + descriptionFileUrl + "</Note>";
                            }                            
                            
                            // FileWriter uses the platform default charset, which is UTF-8 on
                            // Android, matching the declared encoding.
                            Writer fr = new FileWriter(sourceFileUri); 
                            fr.write(fullDocument);
                            fr.close(); 

                    } catch (IllegalArgumentException e) {
                            // Each failure is only logged; the existence check below then decides
                            // whether anything is sent.
                            DebugMessage.errorLog(DEV, "uploadNoteFile.Thread", "IllegalArgumentException: " + e.toString());
                    } catch (IllegalStateException e) {
                            DebugMessage.errorLog(DEV, "uploadNoteFile.Thread", "IllegalStateException: " + e.toString());
                    } catch (IOException e) {
                            DebugMessage.errorLog(DEV, "uploadNoteFile.Thread", "IOException: " + e.toString());
                    }
                    
                    
                    File file = new File(sourceFileUri);
                    // When the file is missing, what 3 only dismisses the progress dialog. No
                    // result dialog appears and finishHandler gets no message.
                    if (file.exists())
                    {
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
                        String now = sdf.format(calendar.getTime());
                        if (uploadName != null && !uploadName.equals("")) {
                            filename = uploadName;
                        }else
                        {
                            // Generated note names here use "_-_" as the separator, unlike
                            // uploadNoteFile's "_".
                            filename = "android_-_" + Identifier + "_-_" + userEnterName + "_-_" + now + ".xml";
                        }
                       

                        DebugMessage.informationLog(DEV, "uploadNoteFile.Thread", "filename=" + filename);
                        ServiceResponse = doUpload(sourceFileUri); // 檔案上傳
                        DebugMessage.informationLog(DEV, "uploadNoteFile.Thread", "webServiceResult=" + ServiceResponse);
                        handler.sendEmptyMessage(1);
                    }
                   else 
                    {
                            handler.sendEmptyMessage(3);
                    }
               
                }
            }.start();
    }


	/**
	 * Returns true only when the status is 200, the body contains "success", "Finish" or "true",
	 * and no cancel was requested. Any file, URL or I/O failure returns false.
	 */
	private boolean doUpload(String pathToOurFile) {

		// The eyNote mode uses its own boundary text, and its header and body lines also add sp.
		String boundary = "THIS_IS_BOUNDARY";
		if(this.isEyNote){
			boundary = "---------------------------";
		}

		DebugMessage.informationLog(DEV,"doUpload","FilePath="+pathToOurFile);
		DebugMessage.informationLog(DEV,"doUpload","uploadURL="+this.uploadURL);

		String uploadServerUri = this.uploadURL;

		HttpURLConnection httpUrlConnection = null;

		File file = new File(pathToOurFile); // 要上傳的檔案

		try {

			DebugMessage.informationLog(DEV,"doUpload","isNote="+this.isNote);

			FileInputStream fileInputStream=null;

			try {
				fileInputStream = new FileInputStream(file);
			} catch (Exception ex) {
				DebugMessage.errorLog(DEV,"doUpload","Exception = " + ex.toString());     
			}
			if (fileInputStream == null) {
				// Returns before any connection is opened; the caller still posts what 1, so the
				// failure path runs.
				return false;
			}

			URL url = new URL(uploadServerUri);
			httpUrlConnection = (HttpURLConnection) url.openConnection();// 開啟一個 HttpURLConnection 實例

			DebugMessage.informationLog(DEV,"doUpload","filename="+ this.filename);
			StringBuilder contentDispositionBuilder = new StringBuilder();
			// Multipart header: "--" plus boundary and CRLF, a Content-Disposition line with the
			// file name, a Content-Type line, then a blank line. The non-eyNote path only sends it
			// for notes.
			contentDispositionBuilder.append(twoHyphens + boundary + end);
			contentDispositionBuilder.append("Content-Disposition: form-data; filename=\"" + this.filename + "\"" + end);
			contentDispositionBuilder.append("Content-Type:multipart/form-data" + end + end);
			String contentDisposition = contentDispositionBuilder.toString();

			byte[] toBeUpload = contentDisposition.getBytes();

			// Closing part: CRLF then "--" + boundary + "--" + CRLF; with the default boundary
			// that is 2 + 2 + 16 + 2 + 2 = 24 bytes.
			StringBuilder endBuilder = new StringBuilder();
			endBuilder.append(end);
			endBuilder.append(twoHyphens + boundary + twoHyphens + end);
			String uploadEnd = endBuilder.toString();

			byte[] uploadEndByte = uploadEnd.getBytes();

			httpUrlConnection.setDoOutput(true);

			if(this.isEyNote){
				httpUrlConnection.setUseCaches( false );
				// A chunk length of 0 lets HttpURLConnection choose its default chunk size, so the
				// body is streamed and not buffered in memory.
				httpUrlConnection.setChunkedStreamingMode(0);
				httpUrlConnection.setRequestMethod( "POST" );
				httpUrlConnection.setRequestProperty("Connection","Keep-Alive");	httpUrlConnection.setRequestProperty("Charset","UTF-8");
				httpUrlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary="+boundary+ sp );
			}
			else if(this.isLargeFile){
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoInput(true);
				// The large-file mode streams in 1024-byte chunks.
				httpUrlConnection.setChunkedStreamingMode(1024);
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
				httpUrlConnection.setRequestProperty("Charset", "UTF-8");
				httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary="
						+ boundary + sp);
			}else{
				// With no streaming mode set, HttpURLConnection buffers the whole body before
				// sending. setDoOutput(true) makes it send a POST.
				httpUrlConnection.setUseCaches(true);
			}

			if(this.isNote)
			{
				httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// Content-Length is header bytes plus file size plus trailer bytes; for a 100-byte
				// header and a 2000-byte file that is 100 + 2000 + 24 = 2124.
				httpUrlConnection.setRequestProperty("Content-Length",String.valueOf(toBeUpload.length + file.length() + uploadEndByte.length));
			}

			// The default path reads at most 1024 bytes at a time, sized from available(); the
			// eyNote path uses a fixed 512 KiB buffer.
			int bytesAvailable = Math.min(fileInputStream.available(), 1024); // available()仅仅返回可以读的容量，而不是文件的总容量
			if(this.isEyNote){
				bytesAvailable = 512 * 1024;
			}

			byte[] buffer = new byte[bytesAvailable];

			long fileSize = file.length(); // 取得檔案大小
			/* 設定每次寫入 1024 bytes */

			// Initialize progress
			int progress=0;
			int lastProgress=-1;
			long totalread=0;
			int serverResponseCode=0;
			
			// eyNote framing: a line of boundary + "--" + sp, a form-data part named "file" with
			// the file name, a blank line, the raw bytes, then CRLF and boundary + "--" + sp +
			// "--".
			if(this.isEyNote){
				BufferedInputStream origin = new BufferedInputStream(fileInputStream);				       	      
				 DataOutputStream dos =new DataOutputStream(httpUrlConnection.getOutputStream());                                       
				//分块上传文件		 
				dos.writeBytes(boundary+"--" + sp + end); 							    
				dos.writeBytes("Content-Disposition: form-data; " + "name=\"file\"; filename=\""+ this.filename + "\"" + end); 
				dos.writeBytes(end);
				
				
			    while ((serverResponseCode = origin.read(buffer)) != -1) { //serverResponseCode is bytes read
			       dos.write(buffer,0,serverResponseCode);                                   
			       // Progress counts a full buffer for each read; a 1 MiB file takes two 512 KiB
			       // reads and reports 50 and then 100.
			       totalread=totalread+bytesAvailable;			       
			       progress = (int) (100L * totalread / fileSize);
			       // A message is only sent when the integer percent rises, so at most about 101
			       // progress messages go out.
			       if ( progress > lastProgress ){
			    	   lastProgress = progress;
			    	   Message msg = new Message();
			    	   msg.what = 2;
			    	   msg.obj = String.valueOf(progress);
			    	   handler.sendMessage(msg);
			    	   }
			    	   // A cancel stops reading after the current chunk, but the streams are still
			    	   // closed and the closing line is still written.
			    	   if(isTerminating)
			    		   break;                    
	              }
			    origin.close();
			    fileInputStream.close();
			    dos.writeBytes(end);
			    dos.write((boundary+"--" + sp + "--"+end).getBytes());
			    dos.flush();			    
			}
			else{
				//可以讀取的檔案，分段取得內容
				OutputStream out =new BufferedOutputStream(httpUrlConnection.getOutputStream());
				if(isNote){
					out.write(toBeUpload);// 寫出是關鍵，伺服器端以此來替別說不同檔案的上传字段
				}
				// Read file
				int bufferSize = fileInputStream.read(buffer, 0, bytesAvailable);
				DebugMessage.informationLog(DEV,"doUpload","上傳檔案大小"+fileSize);
				int totalWritten=0;
				int totalRead2write=0;
				progress=0;
				lastProgress=-1;
				
				while (bufferSize > 0) {
					out.write(buffer, 0, bytesAvailable);
					totalWritten=totalWritten+bytesAvailable;
					totalRead2write=totalRead2write+buffer.length;
					
					bytesAvailable = Math.min(fileInputStream.available(), 1024);
					buffer = new byte[bytesAvailable];
					bufferSize = fileInputStream.read(buffer, 0, bytesAvailable);					
					// totalread counts the chunk just read ahead, not what was written. For a
					// 3000-byte file, percent goes 34 (1024 of 3000) and then 65 (1976 of 3000),
					// and the loop ends. The message after the response sets 100.
					totalread=totalread+bytesAvailable;
				
					//Configure when to notify/publish progress
					progress = (int) (100L * totalread / fileSize);
					if ( progress > lastProgress ){
						lastProgress = progress;
						Message msg = new Message();
						msg.what = 2;
						msg.obj = String.valueOf(progress);
						handler.sendMessage(msg);
			    	   }
					if(isTerminating)
						break;
				}
				DebugMessage.informationLog(DEV,"doUpload","寫出檔案大小 bufferSize=" + totalWritten  + "  buffer.length=" + totalRead2write);

				// The trailer is only written in note mode, matching the header written earlier.
				if(isNote){
					out.write(uploadEndByte);
				}
				// close streams
				try {
					out.flush();
					out.close();
				} catch (Exception e) {
					DebugMessage.errorLog(DEV,"doUpload","Exception = " + e.toString());     
				}
			}			
			
			// Cleared first so a failed request cannot leave an earlier response text in place.
			serviceResponseString = ""; // 儲存回應訊息
			// getResponseCode completes the request. getInputStream throws IOException for status
			// 400 and above, which ends in the IOException catch and returns false.
			int responseCode = httpUrlConnection.getResponseCode();
			DebugMessage.informationLog(DEV,"doUpload","status = " + Integer.toString(responseCode));
			DataInputStream inStream = new DataInputStream(httpUrlConnection.getInputStream());
			serviceResponseString = this.convertStreamToString(inStream);
			DebugMessage.informationLog(DEV,"doUpload","response=" + serviceResponseString);

			int serverCode = httpUrlConnection.getResponseCode();
			//關閉連線
			httpUrlConnection.disconnect();

			// The bar is set to 100 after the server responds, even when the upload was cancelled.
			Message msg = new Message();
			msg.what = 2;
			msg.obj = "100";
			handler.sendMessage(msg);
			
			if (isTerminating) {
				return false;
			}

			// The keyword checks are case-sensitive substring matches on the whole response body.
			if (serverCode == 200
					&& (serviceResponseString.contains("success")
							|| serviceResponseString.contains("Finish") || serviceResponseString
						.contains("true"))) {
				DebugMessage.informationLog(DEV,"doUpload","(true)ServerCode= " + serverCode);
				return true;
			} else {
				DebugMessage.informationLog(DEV,"doUpload","(false)ServerCode= " + serverCode);
				return false;
			}

		} catch (FileNotFoundException e) {
			DebugMessage.errorLog(DEV,"doUpload","FileNotFoundException " + e.toString());
			return false;
		} catch (MalformedURLException e) {
			DebugMessage.errorLog(DEV,"doUpload","MalformedURLException " + e.toString());
			return false;
		} catch (IOException e) {
			DebugMessage.errorLog(DEV,"doUpload","IOException " + e.toString());
			return false;
		}
	}

	// Message handler to set progress of the upload
	Handler handler;

	/**
	 * The OK button forwards to finishHandler: what 18 with the upload list when Main.controller
	 * exists, otherwise what 1. Nothing is sent if finishHandler is null.
	 */
	private void uploadSuccessMsg() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		String title=Config.StringsDic.get("uploadSuccess");
		TextView titleTv=new TextView(activity);
		titleTv.setText(title);
		titleTv.setGravity(Gravity.CENTER);
		
		dialog.setCustomTitle(titleTv);
		String okMSG=Config.StringsDic.get("okMsg");
		
		dialog.setPositiveButton(okMSG,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,final int which) {	
						if(finishHandler!=null){							
							
							if(Main.controller!=null)
							{
								Message msg=new Message();
								msg.what=18;
								msg.obj=list;
								finishHandler.sendMessage(msg);		
							}
							else{
								finishHandler.sendEmptyMessage(1);														
							}
						}
					}
				});

		dialog.show();
	}

	/**
	 * The failure dialog's OK button has no listener, so it only closes the dialog and notifies no
	 * one.
	 */
	private void uploadFailedMsg() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		String title=Config.StringsDic.get("uploadFailed");
		
		TextView titleTv=new TextView(activity);
		titleTv.setText(title);
		titleTv.setGravity(Gravity.CENTER);
		
		dialog.setCustomTitle(titleTv);

		String okMSG=Config.StringsDic.get("okMsg");
				
		dialog.setPositiveButton(okMSG,null);

		dialog.show();
	}

	// 儲存上傳用
	public void setUploadName(String fileName) {
		// A non-empty value replaces the generated name in both note uploads. It is never cleared
		// here, so it also applies to later note uploads.
		this.uploadName = fileName;
	}

	public void setUserEnterName(String name) {
		this.userEnterName = name;
	}

	public String getUserEnterName() {
		return this.userEnterName;
	}
	
	/**
	 * Receives what 1 or 0 with the response text when successWithMessage or failWithMessage is
	 * false, or what 18 or 1 from the success dialog's button.
	 */
	public Handler finishHandler;

	/**
	 * Reads the response line by line and adds "\n" after each line, so non-empty output always
	 * ends with a newline. A read error is printed, the text read so far is returned, and the
	 * stream is always closed.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	private void initialHandler() {
		// A Handler built with no Looper argument binds to the calling thread's Looper, so every
		// entry point must run on a thread that has one, normally the UI thread. Each call
		// replaces the previous handler.
		this.handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        switch (msg.what) {
                            case 0:
                            //正在連線
                            pd.show();
                            break;

                            case 1:
                            // upload finished
                            try {
                                pd.dismiss();// 關閉ProgressDialog
                                // successWithMessage and failWithMessage pick between showing a
                                // dialog and forwarding the result to finishHandler.
                                if (ServiceResponse) {
                                    if (successWithMessage) {
                                        uploadSuccessMsg();
                                        // The login flag is only set on the success path that
                                        // shows a dialog.
                                        GlobalSetting.isLogIn = true;
                                    } else {
                                        if (finishHandler != null) {
                                            Message msg_return = new Message();
                                            msg_return.obj = serviceResponseString;
                                            msg_return.what = 1;
                                            finishHandler.sendMessage(msg_return);
                                        }
                                    }

                                } else {
                                    if (failWithMessage) {
                                        uploadFailedMsg();
                                    } else {
                                        if (finishHandler != null) {
                                            Message msg_return = new Message();
                                            msg_return.obj = serviceResponseString;
                                            msg_return.what = 0;
                                            finishHandler.sendMessage(msg_return);
                                        }
                                    }

                                }

                            } catch (Exception e) {
                            }

                            break;

                            case 2:
                            try {
                                // A progress text that is not an integer is ignored, and the bar
                                // stays where it was.
                                pd.setProgress(Integer.parseInt(msg.obj.toString()));
                            } catch (NumberFormatException e) {
                            }
                            break;

                            case 3:
                            try {
                                // Only closes the dialog; ServiceResponse is not consulted.
                                pd.dismiss();// 關閉ProgressDialog	
                            } catch (Exception e) {
                            }
                            break;
							
                            case 4:
                            // Last case in the switch, so the missing break has no effect.
                            pd.setMessage("Uploading "+msg.obj.toString()+"...");
                        }
                        super.handleMessage(msg);
                    }                  
				
		};
	}

	/**
	 * Both flags default to true, so results appear as dialogs unless a caller turns them off to
	 * get finishHandler messages instead.
	 */
	public boolean successWithMessage = true, failWithMessage=true;
}
