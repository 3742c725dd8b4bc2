/*
 * Takes a path handed to the app by an Intent, classifies it by file extension against the Config
 * lists, and then either shows an error dialog, starts a download of a web URL, or imports a local
 * file through DownLoader. Every accepted path goes through handleTheReceivedPath, which creates
 * the shared static DownloadQueue.downloadURLQueue if needed before anything is queued. Entries
 * are added only by insertIntoDownloadingQueue, which skips URLs already queued (compared
 * case-insensitively) and picks a folder from the selected bookcase category. fixUrl, urlParse and
 * getExtension rewrite URLs by removing the app schemes, the "?rurl=" return address, "?uid="
 * parameters and query strings.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting.EBookFileExtensionType;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;

/**
 * 從外部程式解析下載連結
 */

public class ImportingBookOperation {
	private static final String TAG="ImportingBookOperation";

	
	/**
	 * 將從外部程式傳過來的路徑做解析判斷後進行檔案下載或者是開啟檔案
	 */
	public static void determineAppOpeningReason(final Intent data,final Context c) {	
		// Three sources are tried by intent type: ACTION_VIEW stream or data, an
		// "importedFilePath" extra, or a "uri" extra; if none yields a path nothing happens.
		DebugMessage.functionLog(TAG, "determineAppOpeningReason");
		
		final String action = data.getAction();
		DebugMessage.informationLog(TAG, "determineAppOpeningReason", "action = " + action);
		if (Intent.ACTION_VIEW.equals(action)) {
			DebugMessage.informationLog(TAG, "determineAppOpeningReason", "程式是由使用者執行檔案所開啟");
			Uri uri = null;
			// For ACTION_VIEW the EXTRA_STREAM extra takes precedence and the intent data is only
			// a fallback.
			if (data.getExtras() != null) {
				uri = (Uri) data.getExtras().get(Intent.EXTRA_STREAM);
			}
			if (uri == null) {
				uri = data.getData();
			}
			if (uri != null) {
				handleTheReceivedPath(uri.toString(), c);
			}
		} else if ((data.getExtras()!=null)&&(data.getExtras().containsKey("importedFilePath"))) {
			DebugMessage.informationLog(TAG, "determineAppOpeningReason", "程式是由使用者執行檔案所開啟");
			handleTheReceivedPath(data.getExtras().getString("importedFilePath"), c);
		} else {
			DebugMessage.informationLog(TAG, "determineAppOpeningReason", "程式是由使用者執行程式所開啟");
			if (data.getExtras()!=null && data.getExtras().containsKey("uri")) {
				handleTheReceivedPath(data.getExtras().get("uri").toString(), c);
			}
		}
	}
	
	/**
	 * 檢查是否具備電子書格式的權限
	 */
	public static EBookFileExtensionType checkPermission(String extensionName) {
		DebugMessage.functionLog(TAG,"EBookFileExtensionType");
		EBookFileExtensionType permissionCheckresult;
		// Matches are exact string comparisons tried in order, so the first match wins;
		// getExtension lowercases first. With this flag on, OptionFileExtension counts as a
		// hamaEBook; with it off, it becomes nonSupportedHamaEBook, which handleTheReceivedPath
		// rejects with a dialog.
		if (Config.ignoreDownloadingBookExtensionName) {
			if (extensionName.equals(Config.FinalFileExtension) || extensionName.equals(Config.FileExtension) || extensionName.equals(Config.OptionFileExtension)) {
					permissionCheckresult = EBookFileExtensionType.hamaEBook;
			} else if (Config.otherEBookExtension.contains(extensionName)) {
				permissionCheckresult = EBookFileExtensionType.nonHamaEBook;
			} else if (Config.otherFileExtension.contains(extensionName)) {
				permissionCheckresult = EBookFileExtensionType.supportedNonEBook;
			} else {
				permissionCheckresult = EBookFileExtensionType.nonSupported;
			}
		} else {
			if (extensionName.equals(Config.FinalFileExtension) || extensionName.equals(Config.FileExtension)) {
					permissionCheckresult = EBookFileExtensionType.hamaEBook;
			} else if (extensionName.equals(Config.OptionFileExtension)) {
				permissionCheckresult = EBookFileExtensionType.nonSupportedHamaEBook;
			} else if (Config.otherEBookExtension.contains(extensionName)) {
				permissionCheckresult = EBookFileExtensionType.nonHamaEBook;
			} else if (Config.otherFileExtension.contains(extensionName)) {
				permissionCheckresult = EBookFileExtensionType.supportedNonEBook;
			} else {
				permissionCheckresult = EBookFileExtensionType.nonSupported;
			}
		}
		return permissionCheckresult;
	}
	/**
	 *  取得副檔名
	 */
	public static String getExtension(final String url) {
		DebugMessage.functionLog(TAG, "getExtension");
		try {
			String extension;
			if (url.contains("?")) {
				final String tmp = url.substring(0, url.indexOf("?"));
				extension = tmp.substring(tmp.lastIndexOf(".") + 1);
			} else {
				extension = url.substring(url.lastIndexOf(".") + 1);
			}
			DebugMessage.informationLog(TAG, "getExtension", "extension = " + extension);
			return extension.toLowerCase();
		} catch (final Exception e) {
			DebugMessage.errorLog(TAG, "getExtension", "Exception: " + e.toString());
			return "";
		}
	}	

/**
 * 透過各種管道接收的網址做相應的處理
 */
	
	public static void handleTheReceivedPath(final String encodedPath,
			final Context c) {
		DebugMessage.informationLog(TAG, "handleTheReceivedPath", "encodedPath = "+ encodedPath);
		// A null path is dropped silently with no dialog.
		if (encodedPath == null) {
			return;
		}
		final String extensionName = getExtension(encodedPath);
		/*
		 * 如果副檔名合法才繼續執行
		 */
		final EBookFileExtensionType permissionCheckresult = checkPermission(extensionName);
			
		// Both rejected types show a dialog whose button closes the activity; nothing is queued.
		if (permissionCheckresult.
				equals(GlobalSetting.EBookFileExtensionType.nonSupported)
				|| permissionCheckresult
						.equals(GlobalSetting.EBookFileExtensionType.nonSupportedHamaEBook)) {
			alertMessageForNonSupportedFile(extensionName, permissionCheckresult, c);
		} else {
			// The queue must exist before insertIntoDownloadingQueue, which synchronizes on it and
			// would fail on null.
			if (DownloadQueue.downloadURLQueue == null) {
				DownloadQueue.downloadURLQueue = new ArrayList<DownloadingBook>();
			}
			DebugMessage.informationLog(TAG, "handleTheReceivedPath", "Config.RootDirectoryPath(書櫃路徑) = "+ Config.RootDirectoryPath);
			/*
			 * 判斷是網址或是本機檔案
			 */
			if (Utility.isInternetPath(encodedPath)) {
				DebugMessage.informationLog(TAG, "handleTheReceivedPath", "程式是透過網址所開啟");
				prepareForDownloadingFile(encodedPath, c);
			} else {
				DebugMessage.informationLog(TAG, "handleTheReceivedPath", "程式是透過本機檔案開啟");
				// Removing the scheme turns a file URI into a plain filesystem path for
				// DownLoader.
				final String filePath = encodedPath.replace("file://", "");
				if (permissionCheckresult.equals(GlobalSetting.EBookFileExtensionType.hamaEBook)) {
					importingLocalEBook(filePath, c, true);
				} else if (permissionCheckresult.equals(GlobalSetting.EBookFileExtensionType.nonHamaEBook)) {
					// Non-Hama e-books first trigger the background expiry-date refresh, then take
					// the same import path with false instead of true.
					validationService(c);
					importingLocalEBook(filePath, c, false);
				} else {
					importingLocalSupportedNonEBook(filePath, c);

				}
			}

		}
	}
	/**
	 * 警告訊息，表示不是支援的檔案
	 */
	public static void alertMessageForNonSupportedFile(final String originExtension, EBookFileExtensionType eBookPermissionCheck,final Context c){
	    DebugMessage.functionLog(TAG, "alertMessageForNonSupportedFile");
	    final Context context = c;
	    final AlertDialog.Builder builder = new AlertDialog.Builder(c);
		/*
		 * 不是可支援的檔案
		 */
	    if(eBookPermissionCheck.equals(GlobalSetting.EBookFileExtensionType.nonSupported))
		{

			builder.setTitle(Utility.getString("nonSupportedFile", "不支援此檔案格式"));
			
		}
		/*
		 * 不是此平台版本或不屬於此應用程式
		 */
	    else if(eBookPermissionCheck.equals(GlobalSetting.EBookFileExtensionType.nonSupportedHamaEBook)){
		// The message names the other platform: a tablet build says the file is only for
		// "AndroidPhone", and any other build says "AndroidTablet".
		String Platform = Config.platForm.equals(PlatForm.Tablet)?"AndroidPhone":"AndroidTablet";
		builder.setTitle(Utility.getString("fileVersionErrorMsg","檔案版本錯誤!"));
		builder.setMessage(Utility.getString("fileOnlySupport","檔案只適用於") +" "+ Platform);
		
		}
	    // The context must be an Activity, since the OK button casts it and finishes it.
	    builder.setPositiveButton(
				Utility.getString("okMsg", "確定"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((Activity) context).finish();
					}
				});
	   builder.create().show();
	}
	/**
	 * 開啟本機的電子書
	 */
	public static void importingLocalEBook(final String encodedUrl,
			final Context c, boolean checkEpubIsEncrypted) {
		DebugMessage.functionLog(TAG, "importingLocalBook");
		DebugMessage.informationLog(TAG, "importingLocalBook", "encodedUrl = "+ encodedUrl);
		final String extensionName = getExtension(encodedUrl);
		final DownLoader downloader = new DownLoader(c, encodedUrl);
		// The queue entry is added before the download starts. The second flag passed to
		// downloadToSDCard is true only when offset download is enabled and creating a temp
		// directory is disabled.
		insertIntoDownloadingQueue(
				encodedUrl,
				GlobalSetting.latestSelectedBookCaseCategoryID, c, "");
		downloader.downloadToSDCard(true, Config.isEnableOffsetDownload
				&& !Config.isCreateTempDirectoryOnDownloading,
				extensionName);
	}
	/**
	 * 重新下載本機中受支援的非電子書類型
	 */
	public static void importingLocalSupportedNonEBook(final String encodedUrl,final Context c){
		DebugMessage.functionLog(TAG, "importingLocalSupportedNonEBook");
		DebugMessage.informationLog(TAG, "importingLocalSupportedNonEBook", "encodedUrl = "+ encodedUrl);
		final String extensionName = getExtension(encodedUrl);
		final DownLoader downloader= new DownLoader(c, encodedUrl);
		// XML files are saved directly without a queue entry; other supported files are queued and
		// go through downloadPDF.
		if (extensionName.equals("xml") ){
			downloader.downloadSaveFileToSDCard();
		}
		else {
		insertIntoDownloadingQueue(encodedUrl,
				GlobalSetting.latestSelectedBookCaseCategoryID, c, "");
		downloader.downloadPDF(true, extensionName);
		}
		
	}
/**
 * 透過網址下載檔案
 */
	public static void prepareForDownloadingFile(String url,final Context c) {
		DebugMessage.functionLog(TAG, "prepareForDownloadingFile");
		DebugMessage.informationLog(TAG, "prepareForDownloadingFile", "encodedUrl = "+ url);
		/*
		 * 離開用的網址，直接回到書櫃
		 */
		if(url.equals(Config.urlSchemesOut))
		{
			// An exact match with Config.urlSchemesOut skips downloading: it opens the bookcase
			// and finishes the current activity.
			Intent i = new Intent();
    		i.setClass(c, FliperBookCase.class);
    		c.startActivity(i);
			((Activity)c).finish();
    		return;
		}
		String newUrl = fixUrl(url);
		if(newUrl.contains("www.dropbox.com"))
		{
			newUrl = newUrl.substring(0,newUrl.indexOf("www.dropbox.com")) + "dl.dropbox.com" + newUrl.substring(newUrl.indexOf("www.dropbox.com")+15);
		}
		// path[0] holds the optional return URL and path[1] the file URL; with an empty file URL
		// there is nothing to download.
		final String path[] = urlParse(newUrl,true);

		if ((path[1] == null) || path[1].equals("")) {
			return;
		}
		final String extension = getExtension(path[1]);


		final DownLoader downloader;
		// The three-argument DownLoader is used only when a "?rurl=" return address was present.
		if ((path[0] != null) && !path[0].equals("")) {

			downloader = new DownLoader(c, path[1], path[0]);

		} else {
			downloader = new DownLoader(c, path[1]);
		}

			DebugMessage.informationLog(TAG, "prepareForDownloadingFile","加入下載項目");
			insertIntoDownloadingQueue(path[1], GlobalSetting.latestSelectedBookCaseCategoryID, c, newUrl);
			// After the insert, a size below 2 means this is the only queued item, so its download
			// starts at once; with two or more entries nothing starts here.
			if (DownloadQueue.downloadURLQueue.size() < 2) {
				DebugMessage.informationLog(TAG, "prepareForDownloadingFile","DownloadQueue.downloadURLQueue.size() < 2");
				downloader.downloadToSDCard(true, false ,extension);
			} else {
				DebugMessage.informationLog(TAG, "prepareForDownloadingFile","DownloadQueue.downloadURLQueue.size() >= 2");
			}
		// XML files also get downloadSaveFileToSDCard, after the queue step above.
		if (extension.equals("xml")) {
			downloader.downloadSaveFileToSDCard();
		}
	}
	/**
	 * 將檔案放入下載序列
	 */
	public static void insertIntoDownloadingQueue(String url, int categoryID, Context c, String SourceURL) {
		// A URL already in the queue is not added again; isInDownloadingQueue also shows the
		// "downloading" toast.
		if (isInDownloadingQueue(url, c)) {
			return;
		}
		synchronized (DownloadQueue.downloadURLQueue) {
			SellingCategoryData category = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, categoryID);
			// An unknown category resets the directory path and falls back to
			// Config.defaultBookFolderName.
			if (category == null) {
				/*
				 * 找不到分類時重設路徑並放入預設資料夾
				 */
				Config.resetDirectoryPath();
				DownloadQueue.downloadURLQueue.add(new DownloadingBook(url,Config.defaultBookFolderName, SourceURL));
			} else {
				DownloadQueue.downloadURLQueue.add(new DownloadingBook(url,category.getFoldName(), SourceURL));
			}
			DebugMessage.informationLog(TAG, "insertIntoDownloadingQueue", "downloadURLQueue size = "+ DownloadQueue.downloadURLQueue.size());
		}
	}
	/**
	 * 將檔案放入下載序列
	 */
	public static void insertIntoDownloadingQueue(String url, int categoryID, Context c, String SourceURL, String ReturnURL) {
		// Same as the overload above, but the queued DownloadingBook also carries ReturnURL.
		if (isInDownloadingQueue(url, c)) {
			return;
		}
		synchronized (DownloadQueue.downloadURLQueue) {
			SellingCategoryData category = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, categoryID);
			if (category == null) {
				/*
				 * 找不到分類時重設路徑並放入預設資料夾
				 */
				Config.resetDirectoryPath();
				DownloadQueue.downloadURLQueue.add(new DownloadingBook(url,Config.defaultBookFolderName, SourceURL, ReturnURL));
			} else {
				DownloadQueue.downloadURLQueue.add(new DownloadingBook(url,category.getFoldName(), SourceURL, ReturnURL));
			}
			DebugMessage.informationLog(TAG, "insertIntoDownloadingQueue", "downloadURLQueue size = "+ DownloadQueue.downloadURLQueue.size());
		}
	}	
	
/**
 * 確認檔案是否已在下載序列中
 */
	static public boolean isInDownloadingQueue(final String encodedUrl,final Context c) {

		// A null or empty queue counts as not queued; matching uses equalsIgnoreCase on the stored
		// URL path.
		if ((DownloadQueue.downloadURLQueue!=null)&&(DownloadQueue.downloadURLQueue.size() > 0)) {
			for (final DownloadingBook downloadParameters : DownloadQueue.downloadURLQueue) {
				if ((downloadParameters.getUrlPath()).equalsIgnoreCase(encodedUrl)) {
					Toast.makeText(
							c,
							Utility.getString("fileDownloading", "檔案下載中"),
							Toast.LENGTH_SHORT).show();
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 在背景向伺服器取得新的驗證到期日並儲存
	 */
	private static void validationService(final Context context)
	{
		// Runs only when Config.validationservice is on and the stored date passes both checks
		// below. The web service call runs on a new thread with a 20000 ms timeout so the caller
		// is not blocked, and its result string overwrites the stored date.
		if(Config.validationservice)
		{
			final String ExpreiedDate = SharedPreferencesOperation.loadValidationDate(context);
			if(((ExpreiedDate==null)||(ExpreiedDate.equals("")))&&(DateOperation.isExpiredDate(ExpreiedDate)))
			{
					new Thread(new Runnable(){
						@Override
						public void run() {
							WebService Service = new WebService(Config.HOST_URL+"webservice/validationservice.asmx", "GetExpiryDate");
							Service.setTimeout(20000);
							String NewExpreiedDate = Service.getWebServiceReportString("result", "");
							SharedPreferencesOperation.saveValidationDate(context, NewExpreiedDate);
							
						}					
					}).start();				
			}
			
		}
	}
	/**
	 * 判斷網址是否合法或需要進行修改
	 */
	static public String fixUrl(String url)
	{
		DebugMessage.functionLog(TAG, "fixUrl");
		String newUrl; 
		newUrl = url.replace(Config.urlSchemes, "");
		if(!newUrl.startsWith("http"))
			newUrl = Config.urlSchemes+"http://"+newUrl;
		else
			newUrl = url;
		if (!newUrl.equals(url)) {
			DebugMessage.informationLog(TAG, "fixUrl", "新 url = "+ newUrl);
		} 
		return newUrl;
		
	}
	
	/**
	 * 將網址解析並返回
	 */
	static public String[] urlParse(String encodedUrl,boolean returnUrlNeed) {
		DebugMessage.functionLog(TAG, "urlParse");
		DebugMessage.informationLog(TAG, "urlParse", "原encodedUrl = "+encodedUrl);
		// urlSchemes is tried first; urlSchemes2 is only stripped when it is non-empty and
		// urlSchemes did not match.
		if (encodedUrl.startsWith(Config.urlSchemes)) {
			encodedUrl = encodedUrl.replace(Config.urlSchemes, "");
		} else if (!Config.urlSchemes2.equals("")
				&& encodedUrl.startsWith(Config.urlSchemes2)) {
			encodedUrl = encodedUrl.replace(Config.urlSchemes2, "");
		}
		DebugMessage.informationLog(TAG, "urlParse", "修正protocol後的encodedUrl = "+ encodedUrl);
		final String[] return_path = new String[2];
		return_path[1] = encodedUrl;
		return_path[0] = "";
		int startIndex;
		if ((startIndex = encodedUrl.indexOf("?rurl=")) == -1) {
			if ((startIndex = encodedUrl.indexOf("?uid=")) != -1) {
				return_path[1] = encodedUrl.substring(0, startIndex);
				GlobalSetting.urlParams=encodedUrl.substring(startIndex, encodedUrl.length());
				DebugMessage.informationLog(TAG, "urlParse","url的其它參數 = "+ GlobalSetting.urlParams);
			}
		} else {
			return_path[1] = encodedUrl.substring(0, startIndex);
			if (returnUrlNeed) {
				startIndex += 6;
				return_path[0] = encodedUrl.substring(startIndex,
						encodedUrl.length());
			}
		}
		DebugMessage.informationLog(TAG, "urlParse", "returnUrl = "+ return_path[0]);
		DebugMessage.informationLog(TAG, "urlParse", "encodedUrl = "+return_path[1]);
		return return_path;
	}
	/**
	 * 重新進入書櫃
	 */
	public static void backToBookCase(Context context, String url, boolean finish)
	{
		DebugMessage.functionLog(TAG, "backToBookCase");
		// The URL reaches the bookcase as the "rurl" extra. The calling activity is finished only
		// when Config.downloadBookWithFinish is set and the caller is not FliperBookCase itself.
		final Intent i = new Intent();
		i.setClass(context, FliperBookCase.class);
		final Bundle b = new Bundle();		
		b.putString("rurl",url);
		i.putExtras(b);
		context.startActivity(i);
		if(Config.downloadBookWithFinish)
		{
			if(!(context.getClass().equals(FliperBookCase.class)))
			{
		    ((Activity) context).finish();
			}
		}
	}

}
