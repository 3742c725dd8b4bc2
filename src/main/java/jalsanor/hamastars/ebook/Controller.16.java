package jalsanor.hamastars.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.RelativeLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import org.xmlpull.v1.XmlSerializer;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TeachingCloud.View.CreateExamBoard;
import jalsanor.hamastars.ebook.Web.UpLoaderInfo;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoginDialog;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.ebook.view.ScreenShotButtonBoard;
import jalsanor.hamastars.ebook.view.UploadBookVIew;

public class Controller {

	public List<GeneralProcedureSlice> ProcedureSliceList;
	public ImageSection imageSection;
	public int CurrentSlice = 0;
	public HashMap<String, View> thumbnailView;
	public Handler publishHandler;
	public SingleRowMenuAdapter singleRowMenuAdapter = null;
	public RelativeLayout mainLayout;
	public ScreenShotButtonBoard screenShotButtonBoard;	
	public List<File> shouldBeDeletedExternalFileList;
	public List<UserCreateObject> shouldBeDeletedUserCreateObjectList;
	public CreateExamBoard createExamBoard;
	ProgressDialog	pd;
	String DEV = "Controller";
	String cate,apaZipFilePath,ipaZipFilePath,newName;
	private Context activity;

	public void minusPage()
	{
		//在第二頁以後才能執行 , 最後一頁不允許刪除	
		if( ProcedureSliceList.size() <= 1) {
			new ToastMsg(activity, "至少需一頁，無法刪除");
			return;
		}
		else {
			// Only inner pages can be deleted: the first and last slices are fixed, and the book
			// never drops below one page.
			if(CurrentSlice == ProcedureSliceList.size() - 1) {
				new ToastMsg(activity, "頁尾無法刪除");
				return;
			}
			else if (CurrentSlice == 0) {
				new ToastMsg(activity, "頁首無法刪除");
				return;
			}
		}
		
		//警告視窗OK後 才是真正的刪除步驟
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("確認刪除第 " + (CurrentSlice + 1) + "頁" );
		builder.setPositiveButton( jalsanor.hamastars.ebook.utility.Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ToastMsg(activity, "刪除第" + (CurrentSlice + 1) + "頁");
				
				DebugMessage.informationLog(DEV, "minusPage", "刪除第" + (CurrentSlice + 1) + "頁");
				//先將user create object的index設定為待刪除
				for ( int i = 0 ; i < imageSection.userCreateObjectList.size() ; i ++ ) {
					shouldBeDeletedUserCreateObjectList.add( (UserCreateObject) imageSection.userCreateObjectList.get(i) );
				}
				
				for ( int i = 0 ; i < imageSection.whiteBoardObjectList.size() ; i ++ ) {
					shouldBeDeletedUserCreateObjectList.add( (UserCreateObject)imageSection.whiteBoardObjectList.get(i) );
				}
				
				//建立刪除圖檔的索引(除非InnerPage不刪實體檔), 再將procedure中刪除索引
				String tempName = ProcedureSliceList.get(CurrentSlice).sectionDictionary.get("ImageFileName").toString();
				// The image file is queued for deletion only when no other slice uses an image
				// with the same base name, so shared images survive. InnerPage images are never
				// queued.
				if(tempName.contains("InnerPage") == false) {
					String bareName = tempName.substring(0,tempName.lastIndexOf("."));
					for ( int i = 0 ; i < ProcedureSliceList.size() ; i ++ ) {
						if( i != CurrentSlice) {
							tempName = ProcedureSliceList.get(i).sectionDictionary.get("ImageFileName").toString();
							if(bareName.equals(tempName.substring(0,tempName.lastIndexOf("."))))
								break;
						}
						
						// This runs only when the scan reaches the last index without hitting the
						// break, meaning no other slice matched.
						if( i == ProcedureSliceList.size() - 1) 
							shouldBeDeletedExternalFileList.add(new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + ProcedureSliceList.get(CurrentSlice).sectionDictionary.get("ImageFileName").toString()));
					}					
				}
				ProcedureSliceList.remove(CurrentSlice);
				setProcedureSliceList(ProcedureSliceList);
				
				//重整tag與index
				for( int i = 0 ; i < ProcedureSliceList.size() ; i ++ ) {					
					GeneralProcedureSlice currentSlice = ProcedureSliceList.get(i);	
					if (currentSlice.motherboard != null)
						currentSlice.motherboard.touchPlayMediaLayout.setTag(i);
					
					currentSlice.sliceIndex = i;					
				}
				
				//跳換頁
				if(  ProcedureSliceList.size() > CurrentSlice ) {
					Log.i(DEV, "jumpPage " + (CurrentSlice-1));
					jumpPage(  CurrentSlice-1 );
				}
				
				else {
					Log.i(DEV, "jumpPage to " + (ProcedureSliceList.size()-1));
					CurrentSlice = ProcedureSliceList.size() - 1;
					jumpPage(  CurrentSlice );
				}

				// Cached thumbnails are keyed to the old page order, so they are cleared before
				// the menu redraws.
				singleRowMenuAdapter.thumbnailView.clear();
				singleRowMenuAdapter.notifyDataSetChanged();
			}
		});
		
		builder.setNegativeButton( jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "取消"), null);

		builder.show();
	}
	

	public void startLogin()
	{
		boolean islogin = GlobalSetting.isLogIn;
		if(islogin)
		{
			exportEBookDialog();
		}
		else
		{
			LoginDialog loginDialog = new LoginDialog(activity);
			loginDialog.setHandler(publishHandler);
			loginDialog.NormalDialog(null);
			loginDialog.showLoginDialog();

		}
	}

	public void CheckEbookExistAndUpload()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				publishHandler.sendEmptyMessage(34);
			}
		}).start();
	}

	public void exportEBookDialog()
	{
		pd = new ProgressDialog( activity );
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle("匯出檔案");
		pd.setMessage("壓縮中...");
		pd.setCancelable(false);
		pd.setMax(100);
		if(Config.uploadAPACid)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			final UploadBookVIew uploadBookVIew = new UploadBookVIew(activity); //自訂對話方塊
			builder.setTitle("電子書發佈");
			builder.setView(uploadBookVIew);
			builder.setPositiveButton(jalsanor.hamastars.ebook.utility.Utility.getString("okMsg", "確定"),	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cate=uploadBookVIew.cate;
					GlobalSetting.resDictionary.clear();
					// Export runs off the UI thread. Progress goes through publishHandler as
					// message 7 with a percent string (10, 20, 20–60, 60, 100). Message 4 is sent
					// at the start, and messages 3, 8 and 5 are sent at the end.
					new Thread(new Runnable() {
						@Override
						public void run() {
							publishHandler.sendEmptyMessage(4);
							saveIndexXML();
							publishHandler.sendMessage(getMessage(7, "10"));
							((Activity) activity).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									saveUserCreateObject(false);
								}
							});
							publishHandler.sendMessage(getMessage(7, "20"));
							apaZipFilePath=ipaZipFilePath=null;
							startExportBook();
							publishHandler.sendMessage(getMessage(7, "100"));
							publishHandler.sendEmptyMessage(3);
							publishHandler.sendEmptyMessage(8);
							publishHandler.sendMessage(getMessage(5,""));

						}

					}).start();

				}
			});
			builder.setNegativeButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "取消"), null);
			builder.show();
		}
		else
		{
			// Both branches clear resDictionary before exporting, so only entries added during
			// this run decide which resources are exported.
			GlobalSetting.resDictionary.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					publishHandler.sendEmptyMessage(4);
					saveIndexXML();
					publishHandler.sendMessage(getMessage(7, "10"));
					saveUserCreateObject(false);
					publishHandler.sendMessage(getMessage(7, "20"));
					apaZipFilePath=ipaZipFilePath=null;
					startExportBook();
					publishHandler.sendMessage(getMessage(7, "100"));
					publishHandler.sendEmptyMessage(3);
					publishHandler.sendEmptyMessage(8);
					publishHandler.sendMessage(getMessage(5,""));
				}

			}).start();
		}
	}
	private Message getMessage(int what,Object obj)
	{
		Message msg=new Message();
		msg.what=what;
		msg.obj=obj;
		return msg;
	}

	private void callTransWebservice(final ArrayList<UpLoaderInfo> list)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<list.size();i++)
				{
					UpLoaderInfo upLoaderInfo= list.get(i);
					WebService re1 = new WebService(Config.HOST_URL + "webservice/TransformService.asmx","noTrans");
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("AuthorName", GlobalSetting.newBookAuthor);
					map.put("BookName", GlobalSetting.newBookName);
					map.put("PC", "false");
					map.put("WP7", "false");
					// Any type other than "Android電子書" is treated as the iOS package.
					if(upLoaderInfo.type.equals("Android電子書"))
					{
						map.put("FileName", newName+".apa");
						map.put("motherboard", "apa");
						map.put("tableteios", "false");
						map.put("tableteandroid", "true");
					}
					else
					{
						map.put("FileName", newName+".ipa");
						map.put("motherboard", "ipa");
						map.put("tableteios", "true");
						map.put("tableteandroid", "false");
					}
					map.put("phoneios", "false");
					map.put("phoneandroid", "false");
					// A cate that is missing or not numeric is sent as category 0.
					try
					{
						map.put("cate", Integer.valueOf(cate));
					}
					catch(Exception e)
					{
						map.put("cate", 0);
					}
					map.put("userid", GlobalSetting.Account);
					map.put("purpose", GlobalSetting.newBookPurpose);
					map.put("introduction", GlobalSetting.newBookIntroduction);
					String report=re1.getWebServiceReportString(map);
					Log.d(DEV,"report="+report);
				}
				// Message 32 is sent once after all requests, whatever each report said.
				publishHandler.sendEmptyMessage(32);
			}
		}).start();

	}

	public String startExportBook() {
		
		DebugMessage.informationLog(DEV, "startExportBook", "Config.TargetDirectoryPath = " + Config.getTargetDirectoryPath());
		
		// The folder name is the current epoch milliseconds mod 10^9, so up to nine digits. Two
		// exports in the same millisecond share a folder, and the name repeats about every 11.6
		// days.
		newName = Long.toString( new Date().getTime() % 1000000000 );
		File destFile; 
		String resourceDirectory;		
		
		//建立存放匯出電子書資料的資料夾
    	resourceDirectory = Config.getTargetDirectoryPath() + File.separator + newName + "/" + Config.ResourceDirectoryPath;
    	destFile = new File(resourceDirectory);
    	// If a folder with this name already exists, it is wiped and recreated, so no files from
    	// an earlier export get packed into this one.
    	if( destFile.exists() == false ) 
    		destFile.mkdirs();
    	else {
    		FileOperation.delFolder( Config.getTargetDirectoryPath() + File.separator + newName + "/" );   		
    		if( destFile.exists() == false)
    			destFile.mkdirs();    			
    	}
    	
    	//1.复制resource中的图片文件至额外目录中
		File folder = new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath);
		// listFiles returns null if the resource folder is missing or unreadable, so the loop
		// below would throw; the export assumes the folder exists.
		File[] files = folder.listFiles();
		float progress;
		for( int i = 0 ; i < files.length ; i++ )  {	
    		Log.i(DEV, "oriRes: " + files[i].getName());
    		// lastIndexOf returns -1 for a name with no dot, and substring then throws, so every
    		// file in the resource folder must have an extension.
    		String fileUUID = files[i].getName().substring(0, files[i].getName().lastIndexOf(".") );
    		// Only resources named in resDictionary are exported, under their mapped names. The
    		// four page templates are copied as .jpg, and any other file is deleted from the
    		// source folder, not just skipped.
    		if( GlobalSetting.resDictionary.containsKey(fileUUID) == true ) {
    			FileOperation.copyFile(files[i].getAbsolutePath(), Config.getTargetDirectoryPath() + File.separator + newName + "/" + Config.ResourceDirectoryPath + "/" + GlobalSetting.resDictionary.get(fileUUID));
    		}
    		else {
	    		if( fileUUID.equals("HomePage") || fileUUID.equals("InnerPage") || fileUUID.equals("EndPage") || fileUUID.equals("TitlePage") ) {
	    			FileOperation.copyFile(files[i].getAbsolutePath(), Config.getTargetDirectoryPath() + File.separator + newName + "/" + Config.ResourceDirectoryPath + "/" + fileUUID + ".jpg");
	    		}
	    		else
	    			files[i].delete();
    		}
    		// Copying takes the progress bar from 20 to 60: with 10 files, file index 5 reports 20
    		// + 40*5/10 = 40. The fixed "60" is sent after the loop.
    		progress = 20 + (float)(40*i)/files.length;
    		publishHandler.sendMessage(getMessage(7, String.valueOf(progress)));
    	}
		FileOperation.copyFileAccurate(Config.getTargetDirectoryPath() + File.separator +  "index.dat",  Config.getTargetDirectoryPath() + File.separator + newName + "/index.xml");
    	File doneFile = new File( Config.getTargetDirectoryPath() + File.separator + newName + "/" + Config.doneEditBook);
    	try {
    		doneFile.createNewFile();    		
    	}
    	catch (IOException ex) { ;}

    	publishHandler.sendMessage(getMessage(7, "60"));
    	
    	String destinationFileName = "create" + newName + ".aio";
		// This local shadows the field of the same name. The next line copies it into the field so
		// that other code can find the upload archive.
		String apaZipFilePath=Config.getTargetDirectoryPath() + File.separator + "upload.zip";
    	String contenetFilePath = Config.getTargetDirectoryPath() + File.separator + "content.xml";
		this.apaZipFilePath=apaZipFilePath;
    	
    	XmlSerializer  serializer=Xml.newSerializer();
    	StringWriter  writer=new StringWriter();
    	
    	try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "root");
			
			serializer.startTag("", "userdata");
			serializer.startTag("", "LoginID");
			serializer.text(GlobalSetting.Account);
			serializer.endTag("", "LoginID");
			serializer.startTag("", "PassWord");
			// The password is written through CipherUtility.getEncodePassword, not as the raw
			// GlobalSetting value.
			serializer.text(CipherUtility.getEncodePassword(GlobalSetting.PassWord));
			serializer.endTag("", "PassWord");
			
			serializer.endTag("", "userdata");
			
			serializer.startTag("", "BookFileData");
			serializer.startTag("", "FromName");
			serializer.text("GoEzB");
			serializer.endTag("", "FromName");
    		
			serializer.startTag("", "FileName");
			serializer.text(destinationFileName);
			serializer.endTag("", "FileName");
			serializer.startTag("", "CategoryID");
			// cate is set only when the upload dialog is confirmed. In the path that skips the
			// dialog it can still be null here.
			serializer.text(cate);
			serializer.endTag("", "CategoryID");
    		
			serializer.startTag("", "BookName");
			serializer.text(GlobalSetting.newBookName);
			serializer.endTag("", "BookName");
			serializer.startTag("", "AuthorName");
			serializer.text(GlobalSetting.newBookAuthor);
			serializer.endTag("", "AuthorName");
			
			serializer.startTag("", "purpose");
			serializer.text(GlobalSetting.newBookPurpose);
			serializer.endTag("", "purpose");
			
			serializer.startTag("", "introduction");
			serializer.text(GlobalSetting.newBookIntroduction);
			serializer.endTag("", "introduction");
			
			serializer.endTag("", "BookFileData");
			
			serializer.endTag("", "root");
			serializer.endDocument();
			
			Writer	fw=new FileWriter(contenetFilePath);
			fw.write(writer.toString());
			fw.close();
			
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "startExportBook", "IOException: " + e.toString());
		}
		
		try {
			
			//將所有要之檔案壓縮成一個zip檔案即可
			ZipFile zipFile  = new ZipFile( Config.getTargetDirectoryPath() + File.separator + destinationFileName);
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); 
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); 
	
			ArrayList<File> fileList = new ArrayList<File>();
			File tmpFile;
			File folder1 = new File(Config.getTargetDirectoryPath() + File.separator + newName );
			File[] files3 = folder1.listFiles();		
	    	for( int i = 0 ; i < files3.length ; i++ )  {
	    		if ( files3[i].isDirectory() == true )
	        		zipFile.addFolder(files3[i].getAbsolutePath(), parameters);
	    		else {
	        		tmpFile = files3[i];
	        		fileList.add(tmpFile);	  		    			
	        	}
	    	}    	
	    	zipFile.addFiles(fileList, parameters);

	    	ZipFile zipFile2  = new ZipFile(apaZipFilePath);
	    	ZipParameters parameters2 = new ZipParameters();
			parameters2.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters2.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

			ArrayList<File> fileList2 = new ArrayList<File>();
			File apa = new File(Config.getTargetDirectoryPath() + File.separator + destinationFileName );
			fileList2.add(apa);		    	
			File conentXml = new File(contenetFilePath);
			fileList2.add(conentXml);
			zipFile2.addFiles(fileList2, parameters2);

		} catch (ZipException e1) {
			DebugMessage.errorLog(DEV, "startExportBook", "Exception = " + e1.toString());
		}
        
		// The intermediate files are removed even if zipping failed, so on a ZipException the
		// returned path may point to a missing or partial archive.
		FileOperation.delFile(Config.getTargetDirectoryPath() + File.separator + destinationFileName );
		FileOperation.delFile(Config.getTargetDirectoryPath() + File.separator + "content.xml" );
		FileOperation.delFolder( Config.getTargetDirectoryPath() + File.separator + newName  );
		
		return apaZipFilePath;
	}

		
	
	
	//-------------------------------------------------------------
	// 函式名稱：getFileWithExtendsionName
	//
	// 傳入參數：
	//      原始路徑檔名(字串)
	// 傳回參數：
	//      去除副檔名後，自最後一個"/"起的檔名(字串)
	// 功能說明：去除傳入檔名中的副檔名與附加路徑
	//-------------------------------------------------------------
	private String getFileWithExtendsionName(String destinationFileName) {
		int idx = destinationFileName.lastIndexOf(".");
		// Requiring idx > 0 leaves a name that starts with a dot unchanged. The slice taken at the
		// last "/" keeps the slash: "a/b.txt" gives "/b".
		if( idx > 0)
			destinationFileName = destinationFileName.substring(0, idx);

		idx = destinationFileName.lastIndexOf("/");
		if( idx > 0)
			destinationFileName = destinationFileName.substring(idx, destinationFileName.length() );

		return destinationFileName;
		
	}

	public void updateBookMarkInBookCase()
	{
		// Book covers are keyed by target directory path. Nothing is sent if this book has no
		// cover entry.
		FliperBookCase.ImgObjPackage bookCoverObjPg = FliperBookCase.ImgObjDic.get(Config.getTargetDirectoryPath());
		if( bookCoverObjPg != null) {
			Message msg = CommonThread.ChildHandler.obtainMessage(17,bookCoverObjPg);
			CommonThread.ChildHandler.sendMessage(msg);
		}
		
	}

	public void showScreenShotButtonBoard()
	{
		// The board is created and attached to mainLayout only once, then reused, and later calls
		// only show it.
		if(screenShotButtonBoard==null)
		{
			screenShotButtonBoard=new ScreenShotButtonBoard(activity);
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mainLayout.addView(screenShotButtonBoard, layoutParams);
		}
		screenShotButtonBoard.setVisibility(View.VISIBLE);
	}

	public void hideScreenShotButtonBoard()
	{
		if(screenShotButtonBoard!=null)
		{
			// Hiding also resets the board, so the next show starts with a fresh state.
			screenShotButtonBoard.reset();
			screenShotButtonBoard.setVisibility(View.GONE);
		}
	}



	public void showCreateExamBoard()
	{
		// Each call after the first toggles the board's visibility instead of always showing it.
		if(createExamBoard==null)
		{
			createExamBoard=new CreateExamBoard(activity);
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mainLayout.addView(createExamBoard, layoutParams);
			createExamBoard.setVisibility(View.VISIBLE);
		}
		else
		{
			if(createExamBoard.getVisibility()==View.VISIBLE)
			{
				createExamBoard.setVisibility(View.GONE);
			}
			else
			{
				createExamBoard.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideCreateExamBoard()
	{
		if(createExamBoard!=null)
		{
			createExamBoard.reset();
			createExamBoard.setVisibility(View.GONE);
		}
	}
}
