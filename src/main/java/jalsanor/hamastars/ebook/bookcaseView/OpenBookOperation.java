/*
 * Opens a book folder on the device by checking access rules, then picking a viewer from the files
 * it contains. Callers reach one shared instance through getSelf, and each startBook overload
 * stores the given context so dialog callbacks and worker threads can use it later. The overloads
 * narrow down to the four-argument startBook: the BookXmlData entry may first ask the server or
 * compare an expiry date, and the path-based ones find or insert a SellingBookData record. The
 * four-argument form checks the trial date, the validation date and the owner accounts before it
 * scans the folder and starts an activity or an external app. Separately, getBookVersion and
 * removeBookFromRoomList walk the nested room list held in GlobalSetting.RoomList.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.ImageViewer.ImageViewer;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.BookOperationRecord;
import jalsanor.hamastars.ebook.utility.DateOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.SharedPreferencesOperation;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.magicvr.MainActivity;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class OpenBookOperation {
	/**
	 * Shared instance, created lazily by getSelf and never replaced afterwards.
	 */
	private static OpenBookOperation openBookOperation = null;
	/**
	 * Context from the most recent startBook call. Dialog listeners and background runnables read
	 * it when they run, so a later call changes which context they use.
	 */
	private Context context = null;
	
	/**
	 * Name of the file being looked at in the folder scan. It is overwritten for every entry
	 * visited, and the PDF button listener and the image branch read it after the loop has ended.
	 */
	private String fileName = null;
	private static final String DEV = "OpenBookOperation";
	
	
	/**
	 * Returns the single instance, creating it on the first call.
	 */
	public static OpenBookOperation getSelf(){
		if(openBookOperation==null){
			openBookOperation= new OpenBookOperation();
		}
		return openBookOperation;
	}
	
	/**
	 * Reads the saved validation date and reports expiry. A null, empty or past date counts as
	 * expired. When Config.validationservice is off the result stays true, but the only callers
	 * check that flag first.
	 */
	private boolean isExpiredDateByWebServie(Context context){
		boolean isExpired = true;
		if(Config.validationservice){
			String	Date = SharedPreferencesOperation.loadValidationDate(context);
			Log.d(DEV, "Date=" + Date);
			if (Date == null || Date.equals("")  || DateOperation.isExpiredDate(Date)) {
				isExpired = true;
			} else{
				isExpired = false;
			} 
		}
		
		return isExpired;
	}
	/**
	 * Convenience form that passes a null extra bundle, so the three-argument overload looks up or
	 * creates the book record from the path.
	 */
	public void startBook(Context context, String path){
		DebugMessage.functionLog(DEV, "startBook(path)");
		startBook(context, path, null);
	}
	
	/**
	 * Opens a bookcase entry after an optional expiry check. When expiry checking is on, the
	 * device is online and a user is logged in, the server decides. Otherwise the local
	 * expiredDate string decides, and with checking off the file path opens directly.
	 */
	public void startBook(Context context, final BookCache.BookXmlData data){
		DebugMessage.functionLog(DEV, "startBook(data)");
		
		this.context = context;
		if(Config.isBookExpiredDateEnabled){		
			if(Utility.isConnectingToNetwork(context) &&
					GlobalSetting.isLogIn == true){
				// Request parameters for the read-time service: the book id as MID and the
				// logged-in account as UID.
				final HashMap finalDictionary = new HashMap();
				finalDictionary.put("MID", data.BookID);				
				finalDictionary.put("UID", GlobalSetting.Account);	
				
				// Shows the progress dialog before the worker starts. Each result branch hides it
				// again on the UI thread.
				createUI(context); 
				
				new Thread(new Runnable() {
					@Override
					public void run() {      
						
						try{
							WebService service = new WebService(Config.HOST_URL + "webservice/ReadTime.asmx","GetReadTimeByString");
							String finalResult="";
							finalResult=service.getWebServiceReportString(finalDictionary);
							// Only a reply equal to "true", ignoring case, opens the book. Any
							// other reply, and any exception, shows the out-of-date dialog
							// instead.
							if(finalResult.equalsIgnoreCase("true")){
								((Activity)openBookOperation.context).runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.hide();
										String bookPath=data.FilePath;
										// Reopens by file path, so the path overload looks up the
										// book record again.
										startBook(openBookOperation.context,bookPath, null);
									}
								});

							}else{
								((Activity)openBookOperation.context).runOnUiThread(new Runnable() {
									public void run() {
										progressDialog.hide();
										AlertDialog.Builder builder =new AlertDialog.Builder(openBookOperation.context);
										builder.setTitle(Utility.getString("bookOutOfDateMsg","此書本已過期"));
										builder.setPositiveButton(Utility.getString("okMsg","確定"), null);
										builder.show();
									}
								});
							}
						}catch(Exception e1){
							DebugMessage.errorLog(DEV, "GetReadTimeByString", "Exception: " + e1.toString());
							((Activity)openBookOperation.context).runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.hide();
									AlertDialog.Builder builder =new AlertDialog.Builder(openBookOperation.context);
									builder.setTitle(Utility.getString("bookOutOfDateMsg","此書本已過期"));
									builder.setPositiveButton(Utility.getString("okMsg","確定"), null);
									builder.show();
								}
							}); 
						}
					}
				}).start();
			}else{
				Date currentDate = new Date();
				// Offline fallback compares today against expiredDate in year/month/day form, for
				// example "yyyy/MM/dd". The book opens only while today is strictly before that
				// date.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
				
				try {
					Date expiredDate = dateFormat.parse(data.expiredDate);
					if(currentDate.before(expiredDate)){
						startBook(context, data.FilePath, null);
					} else {
						new ToastMsg(context, Utility.getString("bookOutOfDateMsg", "此書本已過期"));
					}
				} catch (ParseException e) {
					DebugMessage.errorLog(DEV, "startBook", "ParseException: " + e.toString());
					startBook(context, data.FilePath, null);
				}
			}
		}else{
			startBook(context, data.FilePath, null);
		}		
	}
	
	/**
	 * Resolves the book record in order: first by bookID, then by the file name after the last
	 * separator in path, and finally by inserting a new record.
	 */
	public void startBook(Context context, String path, int bookID, Bundle extraBundle){
		DebugMessage.functionLog(DEV, "startBook(path, bookID, extendBundle)");
		this.context = context;
		SellingBookData book = null;
		
		book = SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, bookID);

		if(book == null){
			book = SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, 
					path.substring(path.lastIndexOf(File.separator) + 1));
		}
		
		if(book == null){
			SellingCategoryData latestSelectedCategory = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, 
					GlobalSetting.latestSelectedBookCaseCategoryID);
			// The new record gets an id taken from the clock, so its value is the current time in
			// milliseconds modulo 100000. A time ending in ...123456 gives 23456, which means it
			// stays in the range 0 to 99999.
			Date now = new Date();
			int tempBookID = (int) (now.getTime() % 100000);
			// The new record is placed in the category last selected in the bookcase, and it
			// stores the path and the current account.
			book = new SellingBookData(tempBookID, "", latestSelectedCategory.getCategoryID(), latestSelectedCategory.getCateType(),
				"", "", "", 0, "", "", "", path, "0", GlobalSetting.Account, "", "", false, "Y", "N", "1", "", "");
			SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, book); 
		}
		
		startBook(context, path, book, extraBundle);
	}
	
	/**
	 * Same lookup as the bookID overload, but it starts from the file name only. The last segment
	 * of "/x/y/Book1" is "Book1"; if no record has that name, a new record is inserted and passed
	 * on.
	 */
	public void startBook(Context context, String path, Bundle extraBundle){
		DebugMessage.functionLog(DEV, "startBook(path, extendBundle)");
		this.context = context;
		SellingBookData book = null;
		
		book = SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, 
				path.substring(path.lastIndexOf(File.separator) + 1));
		if(book == null){
			SellingCategoryData latestSelectedCategory = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, 
					GlobalSetting.latestSelectedBookCaseCategoryID);
			Date now = new Date();
			int tempBookID = (int) (now.getTime() % 100000);
			book = new SellingBookData(tempBookID, "", latestSelectedCategory.getCategoryID(), latestSelectedCategory.getCateType(),
				"", "", "", 0, "", "", "", path, "0", GlobalSetting.Account, "", "", false, "Y", "N", "1", "", "");
			SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, book); 
		}
		
		startBook(context, path, book, extraBundle);
	}
	
	/**
	 * Runs all the access checks in order and returns early on the first one that fails: an
	 * already-opening Main, an empty path, the trial date, validation expiry, then the book's
	 * owners. After that it looks for a subtitle file, logs the open on a worker thread, and
	 * dispatches on the folder's file types.
	 */
	public void startBook(Context context, final String path, final SellingBookData bookData, Bundle extraBundle) {
		DebugMessage.functionLog(DEV, "startBook");
		
		this.context = context;
		
		// Main.isOpening is set where Main is started and cleared when it closes.
		if(Main.isOpening == true) return;
		
		// A null or empty path shows a failure toast. The path text is appended to the message, so
		// a null path shows as "null".
		if (path == null || path.equals("")){
			Toast.makeText(
					this.context,
					Utility.getString("accessEbookFail", "電子書開啟失敗 ")
							+ path, Toast.LENGTH_SHORT).show();
			return;
		}	
		Date nowDate = new Date();
		Log.e("ConfigBookCaseDate()", Config.getTryBookCaseDate()+"");
		// The app stops opening books once the current time reaches the configured trial date. The
		// empty branch means "still within the trial".
		if (nowDate.before(Config.getDate(Config.getTryBookCaseDate()))) {
			
		} else {
			new ToastMsg(this.context, Utility.getString("tryVerMsg", "超過使用日期"));
			return;
		}	
		//檢查電子書驗證是否已過期
		if(Config.validationservice){						
			final boolean  isExpire= isExpiredDateByWebServie(this.context);
			// When expired, the user may start a new validation. reVerify fetches a fresh date and
			// calls startBook again if it is now valid; cancel does nothing.
			if (isExpire) {
				AlertDialog.Builder isExpirebUilder = new AlertDialog.Builder(
					this.context);
				isExpirebUilder.setTitle("電子書已過期或尚未驗證，是否重新驗證");
				AlertDialog isExpirefieAlertDialog = isExpirebUilder.create();
				isExpirefieAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						Utility.getString("okMsg", "確定"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								reVerify(OpenBookOperation.this.context, path);
							}
						});
				isExpirefieAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
						Utility.getString("cancelMsg", "取消"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				isExpirefieAlertDialog.show();
				return;
			}
		}
		//判斷使用者
		if(bookData!=null && Config.isOpenBookWithAccountEnabled == true){
			// String.split drops trailing empty strings, so "a;b;" becomes ["a","b"], and those
			// two accounts are the allowed ones.
			String[] owners = bookData.getOwners().split(";");
			loop1 : for(int i = 0; i < owners.length; i++) {
				if(owners[i].equals("")) {
					break loop1;
				}
				if(i == owners.length - 1) {
					if(GlobalSetting.isLogIn==true && GlobalSetting.Account!=null) {
						//判斷登入者是否為指定帳號
						loop2 : for(int j = 0; j < owners.length; j++) {
							if(owners[j].equals(GlobalSetting.Account)) {
								break loop2;
							}
							if(j == owners.length - 1) {
								//顯示
								new AlertDialog.Builder(this.context)
								.setMessage(Utility.getString("pleaseLoginByTheBookAccount", "請用本書指定之帳號密碼登入"))
								.setPositiveButton(Utility.getString("okMsg", "確定"), null)
								.show();
								return;
							}
						}
					} else {
						//顯示
						new AlertDialog.Builder(this.context)
						.setMessage(Utility.getString("pleaseLoginByTheAccount", "請用指定之帳號密碼登入"))
						.setPositiveButton(Utility.getString("okMsg", "確定"), null)
						.show();
						return ;
					}
				}
			}
		}
		// Marks the book as having subtitles when any XML file in the folder has a name containing
		// "Subtitle.". The flag is later passed to Main in the extras.
		boolean hasSubtitle = false;
		File[] files = new File(path).listFiles();
		if(files != null){
			for (int i = 0; i < files.length; i++) {
				String absoluteFilePath = files[i].getAbsolutePath();
				fileName = absoluteFilePath.substring(absoluteFilePath.lastIndexOf('/')+1,absoluteFilePath.length());
				String extName = ImportingBookOperation.getExtension(absoluteFilePath);
				if(extName.equals("xml") && fileName.contains("Subtitle.")){
					hasSubtitle = true;
					break;
				}
			}
		}
		
		// The open is recorded on a separate thread, so the network post does not delay opening
		// the book.
		new Thread(new Runnable() {
			public void run() { // 紀錄開關書
				BookOperationRecord.postUrl = Config.HOST_URL + "api/app/BookStatistics.ashx";
				BookOperationRecord.openRecord(bookData);
			}
		}).start();
		Intent it = new Intent();
		Bundle bundle = null;
		// Sets the shared target directory. Every branch below builds file paths from it, and so
		// does any activity that reads it later.
		Config.setTargetDirectoryPath(path);
		File[] currentFiles = new File(Config.getTargetDirectoryPath()).listFiles();
		boolean isWebPage = false;
		String webPageName = "";
		boolean isImage = false;
		String prefileName = "";
		// A path that is not a readable directory gives a null listing, and the method then ends
		// without opening anything.
		if(currentFiles == null) return;
		// Goes through the entries in the order listFiles returns them. The first PDF, Office,
		// swf, video, epub, cipher-xml or index.dat file ends the loop. An index.html file, an
		// image or a hamaarmap file only records what was found, and scanning continues.
		for (int i = 0; i < currentFiles.length; i++) {
			String absoluteFilePath = currentFiles[i].getAbsolutePath();
			fileName = absoluteFilePath.substring(absoluteFilePath.lastIndexOf('/')+1,absoluteFilePath.length());
			String extName = ImportingBookOperation.getExtension(absoluteFilePath);
			if (!currentFiles[i].isDirectory()) {
				// prefileName is the lower-cased base name without its extension, for example
				// "/b/Index.dat" gives "index". It is updated only for entries with a dot after
				// position 0, so it can keep the value from an earlier file.
				if (absoluteFilePath.lastIndexOf(".") > 0) {
					try {
						prefileName = absoluteFilePath.substring(
								absoluteFilePath.lastIndexOf("/") + 1,
								absoluteFilePath.lastIndexOf("."))
								.toLowerCase();
					} catch (Exception e) {
						prefileName = absoluteFilePath.substring(
								absoluteFilePath.lastIndexOf("/") + 1,
								absoluteFilePath.length()).toLowerCase();
					}
				}
				Log.d(DEV, "prefileName=" + prefileName+" extName="+extName);
				// PDFs open only after the user confirms. The listener builds the file path from
				// the fileName field when it is clicked, and shares the file through the app's
				// FileProvider with read permission granted.
				if(extName.equals("pdf")){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(Utility.getString("PleaseUseAdobeToOpenTheFile", "請用Adobe Reader開啟檔案"));
					builder.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								File file = new File(Config.getTargetDirectoryPath()+File.separator+fileName);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri uri = FileProvider.getUriForFile(OpenBookOperation.this.context,OpenBookOperation.this.context.getApplicationContext().getPackageName()+".provider",file);
								intent.setDataAndType(uri, "application/pdf");
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								OpenBookOperation.this.context.startActivity(intent);
								
							} catch (Exception e) {
								Toast.makeText(OpenBookOperation.this.context, Utility.getString("noneSuitableReader", "找不到適合的閱讀器"), Toast.LENGTH_SHORT).show();
							}
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					isImage = false;
					break;
				}else if(extName.equals("doc") || extName.equals("docx")){
					try {
						File file = new File(Config.getTargetDirectoryPath()+File.separator+fileName);
						it = new Intent(Intent.ACTION_VIEW);
						Uri uri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider",file);
						it.setDataAndType(uri, "application/msword");
						it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(it);
						
					} catch (Exception e) {
						Toast.makeText(context, Utility.getString("noneSuitableReader", "找不到適合的閱讀器"), Toast.LENGTH_SHORT).show();
					}
					isImage = false;
					break;
				}else if(extName.equals("xls") || extName.equals("xlsx")){
					try {
						File file = new File(Config.getTargetDirectoryPath()+File.separator+fileName);
						it = new Intent(Intent.ACTION_VIEW);
						Uri uri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider",file);
						it.setDataAndType(uri, "application/vnd.ms-excel");
						it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(it);
					} catch (Exception e) {
						Toast.makeText(context, Utility.getString("noneSuitableReader", "找不到適合的閱讀器"), Toast.LENGTH_SHORT).show();
					}
					isImage = false;
					break;
				}else if(extName.equals("ppt") || extName.equals("pptx")){
					try {
						File file = new File(Config.getTargetDirectoryPath()+File.separator+fileName);
						it = new Intent(Intent.ACTION_VIEW);
						Uri uri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider",file);
						it.setDataAndType(uri, "application/vnd.ms-powerpoint");
						it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(it);
					} catch (Exception e) {
						Toast.makeText(context, Utility.getString("noneSuitableReader", "找不到適合的閱讀器"), Toast.LENGTH_SHORT).show();
					}
					isImage = false;
					break;
				} else if(extName.equals("swf")){
					String filePath = Config.getTargetDirectoryPath()+File.separator+fileName;
					File WelleRoPath = new File(Environment.getExternalStorageDirectory() + File.separator + "WelleRo");
					if(!WelleRoPath.exists()){
						WelleRoPath.mkdirs();
					}
					File paramFile = new File(WelleRoPath.getAbsolutePath()+File.separator+"swfParam");
					if(paramFile.exists()){
						paramFile.delete();
					}
					try {
						paramFile.createNewFile();
					} catch (IOException e) {
						DebugMessage.errorLog(DEV, "openBook.swf", "IOException: " + e.toString());
						
					}
					FileOperation.writeStringToFile(paramFile.getAbsolutePath(), "screenSize#"+Config.ScreenWidth+","+Config.ScreenHeight+";filePath#file://"+filePath);
					boolean ifInstall;
					PackageManager pm = context.getPackageManager();
					// getPackageInfo throws NameNotFoundException when the package is missing, and
					// this is used as the installed test.
					try {
						pm.getPackageInfo(
								"air.wellero.SWFPlayer",
								PackageManager.GET_ACTIVITIES);
						ifInstall = true;
					} catch (PackageManager.NameNotFoundException e) {
						ifInstall = false;
					}
					if (ifInstall) {
						Intent intent = context.getPackageManager().getLaunchIntentForPackage("air.wellero.SWFPlayer");
						context.startActivity(intent);
					} else {
						AlertDialog.Builder putUpAlert = new AlertDialog.Builder(
							context);
						putUpAlert.setTitle("尚未安裝相對應播放器，是否安裝?");
						putUpAlert.setNeutralButton(Utility.getString("noMsg", "否"),
									null);
						putUpAlert.setPositiveButton(Utility.getString("yesMsg", "是"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
											int which) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									// Offers the player's store page, but only through an activity
									// belonging to the store package; other resolvers are ignored.
									intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=air.wellero.SWFPlayer"));
									List<ResolveInfo> list = OpenBookOperation.this.context
										.getPackageManager()
										.queryIntentActivities(intent, 0);
									if (!list.isEmpty()) {
										for (ResolveInfo resolveInfo : list) 
											if (resolveInfo.activityInfo.packageName.contains("com.android.vending")) {
												intent.setPackage(resolveInfo.activityInfo.packageName);
												OpenBookOperation.this.context.startActivity(Intent.createChooser(intent, "選擇"));
												break;
											}
									}
								}
							});
						putUpAlert.show();
					}
					isImage = false;
					break;
				}else if(extName.equals("hamaarmap")) {
					
					Log.e("RootDirectoryPath", " "+Config.ModifyRootDirectoryPath);
					// Writes the map file's full path to an ARPath file under the app's root
					// folder, then launches the external AR app. There is no break here, so the
					// scan continues with the next entry.
					FileOperation.writeStringToFile(
							Config.SDCardRoot+File.separator+ Config.ModifyRootDirectoryPath +File.separator+"ARPath" ,
										absoluteFilePath);
					it = context.getPackageManager().getLaunchIntentForPackage("com.Wellero.MagicAR");
					
					// 開啟程式.
					if (it != null) {
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					} else {
						Toast.makeText(context, Utility.getString(
							"noneSuitableReader", "找不到適合的閱讀器"), Toast.LENGTH_SHORT).show();
					}
				}else if(FileOperation.isVideo(absoluteFilePath)){
					File file = new File(Config.getTargetDirectoryPath()+File.separator+fileName);
					it = new Intent(Intent.ACTION_VIEW);
					Uri uri = FileProvider.getUriForFile(context,context.getPackageName()+".provider",file);
					it.setDataAndType(uri, "video/*");
					it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(it);
					isImage = false;
					break;
				}
				
				else if (extName.equals("epub")){
					DebugMessage.informationLog(DEV, "startBook", "書本路徑 = " + Config.getTargetDirectoryPath() + File.separator);
					// EPUB books go to the in-app reader with the book id and the folder path
					// ending in a separator. bookData is dereferenced here, so this branch expects
					// a record.
					it = new Intent(context, EPubReader.class);
					bundle = new Bundle();
					bundle.putInt("bookID", bookData.getBookID());
					bundle.putString("filePath", Config.getTargetDirectoryPath() + File.separator);
					it.putExtras(bundle);
					context.startActivity(it);
					isImage = false;
					break;
				}
				else if (extName.equals("html") && prefileName.equals("index")) {
					webPageName = fileName;
					isWebPage = true;
					isImage = false;
				} else if (extName.equals("xml") && Config.isTellaraCipher) {
					// Main.isOpening is set before the start, so that repeated taps return early
					// at the top of this method.
					Main.isOpening = true;
					it.setClass(context, Main.class);
					((Activity) context).startActivityForResult(it, 1);
					isImage = false;
					break;
				} else if (extName.equals("dat") && prefileName.equals("index")) {
					// An index.dat file opens the animated project viewer when any .dat file's
					// name contains Event, Resource, Scenes or variable. Otherwise it opens the
					// page reader in Main.
					boolean isFlashBook = false;
					for (int j = 0; j < currentFiles.length; j++) {
						if (!currentFiles[j].isDirectory()) {
							String eachFileExtName = ImportingBookOperation.getExtension(currentFiles[j].getAbsolutePath());
							String eachFileName = currentFiles[j].getAbsolutePath().substring(currentFiles[j].getAbsolutePath().lastIndexOf('/') + 1, currentFiles[j].getAbsolutePath().length());
							if (eachFileExtName.equals("dat")&& (
								eachFileName.contains("Event")||
								eachFileName.contains("Resource")||
								eachFileName.contains("Scenes")	||
								eachFileName.contains("variable") )){
								isFlashBook = true;
								break;
							}
						}
					}
					if (isFlashBook) {
						GlobalData.projectPath = path;
						it.setClass(context, MainActivity.class);
						context.startActivity(it);
					} else {
						Log.d(DEV, "open path = " + path);
						// The extras may come from the caller, such as a JumpPage entry. The
						// subtitle flag and the book id are added to them.
						if (extraBundle == null)
							extraBundle = new Bundle();
						extraBundle.putBoolean("hasSubtitle", hasSubtitle);
						
						if (bookData != null) 
							extraBundle.putInt("bookID", bookData.getBookID());
						
						it.putExtras(extraBundle);
						
						// With random questions enabled, a QuestionBase.dat file chooses the
						// question activity, and its absence chooses Main. Both paths return
						// before the screen-sync message below.
						if(Config.randomQuestion){
							if(new File(Config.getTargetDirectoryPath()+File.separator+"QuestionBase.dat").exists()){
								it.setClass(context, RandomQuestionMain.class);
								context.startActivity(it);
								return;
							}else{
								Main.isOpening = true;
								it.setClass(context, Main.class);
								context.startActivity(it);
								return;
							}
						}
							
						if (extraBundle.containsKey("JumpPage"))
							Log.d(DEV, "extraBundle targetPage = " + extraBundle.getInt("JumpPage"));
						else
							Log.d(DEV, "extraBundle not contain JumpPage");
						
						Main.isOpening = true;
						// Both branches start Main for a result with request code 1, which needs
						// the context to be an Activity.
						if(Config.isKaohsiungCity && context instanceof Main){
							DebugMessage.errorLog("Open", "startBook", "go go go~");
							it.setClass(context, Main.class);
							((Activity) context).startActivityForResult(it, 1);
						}else{
							it.setClass(context, Main.class);
							((Activity) context).startActivityForResult(it, 1);
						}
						//螢幕同步功能
						Log.d(DEV, "open Config.screenSynchronousEnable = " + Config.screenSynchronousEnable + " GlobalSetting.screenSynState = " + GlobalSetting.screenSynState);
						// When screen sync is on and this device sends or is being observed, the
						// other devices are told which book opened. The message carries the folder
						// name and its version from the room list.
						if(Config.screenSynchronousEnable && 
								(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
							String bookname = path.substring(path.lastIndexOf("/")+1, path.length());
							String bookVersion = OpenBookOperation.getBookVersion(bookname);
							
							MessagePackage msgPackage = new MessagePackage();
							msgPackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageOpenBook, bookname);
							msgPackage.addMessageDataTypeBookVersion(bookVersion);
							
							MessagePackageController.sendMessageToServer(context, msgPackage);
						}
					}
					isImage = false;
					isWebPage = false;
					break;
				} else if(FileOperation.isImage(absoluteFilePath)){
					isImage = true;
				}
					
			}
		}
		
		// Leftover flags after the scan: a web page takes priority over images, and both are
		// ignored if a break branch already started something.
		if(isWebPage){
			GlobalSetting.webURL = "file://" + Config.getTargetDirectoryPath() + File.separator + webPageName;
			it.setClass(context, WebPage.class);
			context.startActivity(it);
		} else if(isImage){
			// fileName here is the last entry the loop visited, because this branch is only
			// reached when no break happened.
			File file = new File(Config.getTargetDirectoryPath()+File.separator+fileName);
			if(bookData != null){
				GlobalSetting.bookCaseTitleName = bookData.getBookName();
			}else{
				GlobalSetting.bookCaseTitleName = fileName;
			}
			
			ArrayList<String> allBookCover = new ArrayList<String>();
			int allBookCoverIndex = 0;
			// Builds the swipe list for the image viewer from the first image found in each book
			// of the same category.
			SellingBookData currentClickBook = SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, bookData.getBookID());
			if(currentClickBook == null){
				allBookCover.add(file.getAbsolutePath());
			}else{
				int latestSelectedCategoryID = SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, bookData.getBookID()).getCategoryID();
				SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, bookData.getBookID()).outValues();
				List<SellingBookData> selectedBooks = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper, latestSelectedCategoryID);
	    		
				for(int i = 0; i<selectedBooks.size(); i++){
					String eachBookPath = selectedBooks.get(i).getFilePath();
					String fileName = "";
					File eachBookfile = null;
					// Books stored on the device use their own path as the folder. Image books not
					// deleted on the server use root/categoryID/name-without-extension instead.
					if (eachBookPath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())){
						// 有存在在本機端
						fileName = eachBookPath.substring(eachBookPath.lastIndexOf(File.separator)+1);
						eachBookfile = new File(eachBookPath);
					}else if(FileOperation.isImage(eachBookPath)&&selectedBooks.get(i).isDeletedOnServer().equals("N")){
						fileName = eachBookPath.substring(eachBookPath.lastIndexOf(File.separator)+1,eachBookPath.lastIndexOf('.'));
						eachBookfile = new File(Config.SDCardRoot+File.separator+Config.ModifyRootDirectoryPath+File.separator+latestSelectedCategoryID+File.separator+fileName+File.separator);
					}
					if(eachBookfile != null){
						File[] eachBookFiles = eachBookfile.listFiles();
						if(eachBookFiles == null) continue;
						for (int j = 0; j < eachBookFiles.length; j++) {
							if(FileOperation.isImage(eachBookFiles[j].getAbsolutePath())){
								allBookCover.add(eachBookFiles[j].getAbsolutePath());
								// The starting page is the position of the book whose folder name
								// equals prefileName. If none matches, it stays 0.
								if(prefileName.equals(fileName)){
									allBookCoverIndex = allBookCover.size() - 1;
								}
								break;
							}
						}
					}
				}
			}
			it = new Intent();
			bundle = new Bundle();
			bundle.putString("imageFilePath",file.getAbsolutePath());
			it.setClass(context, ImageViewer.class);
			it.putExtras(bundle);
			it.putExtra("currentPage", allBookCoverIndex);
			it.putStringArrayListExtra("coverList", allBookCover);
			context.startActivity(it);
		}
	}
	
	/**
	 * Finds a book's version in the nested room list: rooms contain CategoryList, which holds
	 * BookList entries. The extension is stripped first, so "Math101.zip" is matched as "Math101".
	 * The first entry whose Path contains that text and that has a Version key wins. An empty
	 * Version, and no match at all, both give "0".
	 */
	public static String getBookVersion(String bookname){
		if(bookname.contains(".")){
			bookname = bookname.substring(0, bookname.lastIndexOf("."));
		}
		Log.i(DEV, "getBookVersion bookName = "+bookname);

		if(GlobalSetting.RoomList != null){
			for(int i = 0; i<GlobalSetting.RoomList.size(); i++){
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) GlobalSetting.RoomList.get(i);
				Set<String> keys = hashMap.keySet();
				for(String  key : keys)
				{
					if(key.equals("CategoryList")){
							ArrayList<Object> bookArray = (ArrayList<Object>) hashMap.get("CategoryList");
						for(int j=0; j<bookArray.size(); j++){
							@SuppressWarnings("unchecked")
							HashMap<String, Object> bookMap = (HashMap<String, Object>) bookArray.get(j);
							Set<String> bookKeys = bookMap.keySet();
							for(String bookKey : bookKeys){
								if(bookKey.equals("BookList")){
									ArrayList<Object> chapterArray = (ArrayList<Object>) bookMap.get(bookKey);
									for(int k=0; k<chapterArray.size(); k++){
										@SuppressWarnings("unchecked")
										HashMap<String, Object> chapterMap = (HashMap<String, Object>) chapterArray.get(k);
										// This is a substring test, so a name such as "Math1" also
										// matches a path containing "Math101".
										if(chapterMap.get("Path").toString().contains(bookname) && chapterMap.containsKey("Version")){
											if(chapterMap.get("Version").toString().length() == 0){
												return "0";
											}else{
												return chapterMap.get("Version").toString();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			Log.e(DEV, "GlobalSetting.RoomList is null");
		}
		return "0";
	}
	
	/**
	 * Removes every BookList entry whose Path contains the name without its extension. The lists
	 * are changed in place, so the shared room list itself changes.
	 */
	public void removeBookFromRoomList(String bookname){
		if(bookname.contains(".")){
			bookname = bookname.substring(0, bookname.lastIndexOf("."));
		}

		if(GlobalSetting.RoomList==null) return;
		for(int i = 0; i<GlobalSetting.RoomList.size(); i++){
			@SuppressWarnings("unchecked")
			HashMap<String, Object> hashMap = (HashMap<String, Object>) GlobalSetting.RoomList.get(i);
			Set<String> keys = hashMap.keySet();
			for(String key : keys){
				if(key.equals("CategoryList")){
						ArrayList<Object> bookArray = (ArrayList<Object>) hashMap.get("CategoryList");
					for(int j=0; j<bookArray.size(); j++){
						@SuppressWarnings("unchecked")
						HashMap<String, Object> bookMap = (HashMap<String, Object>) bookArray.get(j);
						Set<String> bookKeys = bookMap.keySet();
						for(String bookKey : bookKeys){
							if(bookKey.equals("BookList")){
								ArrayList<Object> chapterArray = (ArrayList<Object>) bookMap.get(bookKey);
								for(int k=0; k<chapterArray.size(); k++){
									@SuppressWarnings("unchecked")
									HashMap<String, Object> chapterMap = (HashMap<String, Object>) chapterArray.get(k);
									if(chapterMap.get("Path").toString().contains(bookname)){
										chapterArray.remove(k);
										// Stepping k back after a removal makes the next turn look
										// at the element that moved into slot k. Without it, the
										// entry right after each removed one would be skipped.
										k--;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fetches a new expiry date on a worker thread and reports through a Handler on the calling
	 * thread. It is called from a dialog click, so that is the UI thread. Messages arrive in the
	 * order 1 (show progress), 0 (check again and reopen) and 2 (hide progress).
	 */
	private void reVerify(final Context context, final String path) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
					{
						String path = msg.getData().getString("path");
						Context context = (Context) msg.obj;
						// The date was saved just before this message was sent, so this check
						// reads the fresh server value.
						boolean isExpire = isExpiredDateByWebServie(context);
						Log.d(DEV, "isExpiredDateByWebServie=" + isExpire);
						if (isExpire) {
							Toast.makeText(context, Utility.getString("", "重新驗證失敗，請確認已連上網路或延長試用日期"),
									Toast.LENGTH_SHORT).show();
		
						} else {
							// Reopens with the path only, so the book record is looked up by file
							// name again.
							startBook(context, path);
						}
						break;
					}
					case 1:
					{
						Context context = (Context) msg.obj;
						// createUI does nothing once the dialog exists, so a hidden dialog has to
						// be shown explicitly.
						if (progressDialog == null) {
							createUI(context);
						} else {
							progressDialog.show();
						}
						break;
					}
					case 2:
					{
						if (progressDialog != null) progressDialog.hide();
						break;
					}
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msgStart = new Message();
				msgStart.what = 1;
				msgStart.obj = context;
				handler.sendMessage(msgStart);

				WebService hamaWebService = new WebService(Config.HOST_URL
						+ "webservice/validationservice.asmx", "GetExpiryDate");
				// The timeout is 20 seconds, given in milliseconds.
				hamaWebService.setTimeout(1000 * 20);
				String result = hamaWebService.getWebServiceReportString(
						"result", "");
				// The server reply is stored as it is, whatever it holds. An empty or unparseable
				// value then makes the next check treat the book as expired or not according to
				// DateOperation.
				SharedPreferencesOperation.saveValidationDate(context, result);

				Message msg = new Message();
				Bundle extras = new Bundle();
				extras.putString("path", path);
				msg.setData(extras);
				msg.obj = context;
				msg.what = 0;
				handler.sendMessage(msg);

				Message msgEnd = new Message();
				msgEnd.what = 2;
				handler.sendMessage(msgEnd);
			}
		}).start();
	}

	/**
	 * Single progress dialog shared by the server checks. It is created once by createUI and
	 * afterwards only shown or hidden.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Builds, shows and stores the non-cancelable "verifying" dialog on the first call only. Later
	 * calls leave the existing dialog as it is, whether it is showing or hidden.
	 */
	public void createUI(Context context) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(android.R.attr.progressBarStyleLargeInverse);
			progressDialog.setMessage(Utility
					.getString("verifing", "驗証中"));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

	}

}
