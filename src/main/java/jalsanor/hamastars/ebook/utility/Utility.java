/*
 * Static helpers for the e-book reader: capturing a view or window into a bitmap or PNG file,
 * reading localized strings from Config.StringsDic, path and network checks, mapping pages to
 * image sections in Main.controller, parsing link strings and simple XML tags, filtering book and
 * category folders, point geometry, opening the shared SQLite helpers, reading an encrypted editor
 * version from index.dat, and showing or hiding a waiting dialog. The GlobalSetting static fields
 * dataOpenHelper, ePubDatabaseOpenHelper and progressDialog hold the state these methods share.
 * initSQLite fills each helper only while its field is null, and showWaitingMessage creates the
 * dialog on show and clears the field on close, so show and close calls are meant to be paired.
 * Many methods cast their Context to Activity, so callers must pass an Activity.
 */
package jalsanor.hamastars.ebook.utility;

import static jalsanor.hamastars.ebook.utility.GlobalSetting.dataOpenHelper;
import static jalsanor.hamastars.ebook.utility.GlobalSetting.ePubDatabaseOpenHelper;
import static jalsanor.hamastars.ebook.utility.GlobalSetting.progressDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.EPubReader.Database.EPubDatabaseOpenHelper;
import jalsanor.hamastars.ebook.EnAndDecryption.AESEncryptor;
import jalsanor.hamastars.ebook.EnAndDecryption.FakeCoder;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.IndexXmlPaser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.QuestionType;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * 功能:
 * - 截取佈局介面並將其存檔成圖片(PNG)
 */
public class Utility {

	public Utility() {
	}

	/**
	 * Tag passed as the first argument to every DebugMessage log call in this class.
	 */
	private static final String DEV = "Utility";
	
	// 抓取目前的頁面畫面
	public static Bitmap captureContentToBitmap(Activity currentActivity) {
		// 取得完整的 layout View
		View view = currentActivity.getWindow().getDecorView();
		// 創建空白Bitmap
		Bitmap captureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// 創建一個 Canvas 來執行截圖動作
		Canvas canvas = new Canvas(captureBitmap);
		// 將截圖更新至 imageBitmap
		view.draw(canvas);
		
		// The bitmap matches the decor view size and is the caller's to recycle; if the window is
		// not laid out yet, its width or height is zero and Bitmap.createBitmap throws
		// IllegalArgumentException.
		return captureBitmap;
	}

	// 抓取指定 view 裡的 bitmap, size 為 cropRect
	public static Bitmap getScreenshot(View view, Rect cropRect, Bitmap.Config config) {
		// 創建空白Bitmap
		Bitmap captureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
		// 創建一個 Canvas 來執行截圖動作
		Canvas canvas = new Canvas(captureBitmap);
		// 將截圖更新至 imageBitmap
		view.draw(canvas);
		
		Bitmap out = null;
		
		if (cropRect != null) {
			// Negative edges are clamped to 0 before subtracting, so a rect from left -50 to right
			// 300 gives width 300 starting at x 0.
			int w = Math.max(0, cropRect.right) - Math.max(0, cropRect.left);
			int h = Math.max(0, cropRect.bottom) - Math.max(0, cropRect.top);
		
			// Ratio is capped at 1 so the crop never enlarges; if the crop is wider or taller than
			// the captured bitmap space left after its offset it is scaled down to fit. Example:
			// bitmap 800 wide, crop 1000 wide at left 0 gives ratio 0.8 and an 800-pixel crop. A
			// crop with zero width or height divides by zero here and yields infinity, which the
			// cap then turns into 1; the output is kept at least one pixel in each direction.
			float ratio = Math.min(1, (float) (captureBitmap.getWidth() - Math.max(0, cropRect.left)) / w);
			ratio = Math.min(ratio, (float) (captureBitmap.getHeight() - Math.max(0, cropRect.top)) / h);
			
			// The clamped top-left corner is kept and one ratio scales both sides, so the aspect
			// ratio holds: bitmap 800x600, crop (100,100)-(1000,400) gives w 900, h 300, ratio
			// 700/900, about 0.78, and a 700x233 result.
			out = Bitmap.createBitmap(captureBitmap, Math.max(0, cropRect.left), Math.max(0, cropRect.top), Math.max(1, (int) (w * ratio)), Math.max(1, (int) (h * ratio)));		
		} else {
			// With no crop, the output covers the whole captured view.
			out = Bitmap.createBitmap(captureBitmap, 0, 0, view.getWidth(), view.getHeight());
		}
		
		// The full capture is recycled once the output has been cut from it, so only out is
		// returned.
		captureBitmap.recycle();
		
		return out;
	}

	/**
	 * The containsKey check means a key mapped to null returns null instead of def.
	 */
	public static String  getString(String key, String def) {
		if (Config.StringsDic.containsKey(key)) {
			return Config.StringsDic.get(key);
		}
		else {
			return def;
		}
	}
	
	
	/**
	 * Only these three prefixes count as local, so a relative path or an empty string counts as
	 * internet; a null path throws NullPointerException.
	 */
	public static Boolean isInternetPath(String imagePath) {
		if ( imagePath.startsWith("file://") || imagePath.startsWith(File.separator) || imagePath.startsWith("content://") ) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * No active network (getActiveNetworkInfo returns null) gives false, and a network still
	 * connecting already counts as connected.
	 */
	public static boolean isConnectingToNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Saves the decor view as ARGB_4444 to sdcard/pic/<current millis>.png; the folder is not
	 * created here, so if it is missing the stream constructor throws, and the catch below prints
	 * and swallows the error.
	 */
	public static void captureContentToFile(Activity currentActivity) {

		// Both logs measure from this same start in microseconds (nanoseconds / 1000), so the
		// second time includes drawing and PNG compression.
		long start = System.nanoTime();
		
		// 取得完整的 layout View
		View view = currentActivity.getWindow().getDecorView();
		// 創建空白Bitmap
		Bitmap captureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
		// 創建一個 Canvas 來執行截圖動作
		Canvas canvas = new Canvas(captureBitmap);
		// 將截圖更新至 imageBitmap
		view.draw(canvas);
		
		long end = System.nanoTime();
		DebugMessage.informationLog(DEV, "captureContentToFile", "消耗時間1: " + ((end - start) / 1000 ) + "微秒");
      
        try {
        	// 創建圖片名稱
        	String fileName = (new StringBuilder()).append(String.valueOf(System.currentTimeMillis())).append(".png").toString();
            // 將 Bitmap 寫入檔案
            FileOutputStream fos = new FileOutputStream("sdcard/pic/" + fileName);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            captureBitmap.compress(CompressFormat.PNG, 90, fos);
            fos.close();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
		end = System.nanoTime();
		DebugMessage.informationLog(DEV, "captureContentToFile", "消耗時間2: " + ((end - start) / 1000 ) + "微秒");

	}
	
	public static void clearBookTouchState() {
		DebugMessage.functionLog(DEV, "clearBookTouchState");
		// The state is set before adjustTouchState is called, so the controller adjusts with it
		// already at none.
		Main.controller.currentTouchState = CurrentTouchState.none;
		Main.controller.adjustTouchState();
	}

	/**
	 * Scans every key of indexOfImageSection for the page and returns null when the page has no
	 * image section.
	 */
	public static ImageSection getImageSectionFromPage(int pageIndex) {
		for(int key: Main.controller.indexOfImageSection.keySet()) {
			if(key == pageIndex) {
				return Main.controller.indexOfImageSection.get(key);
			}
		}
		return null;
	}
	
	/**
	 * Reverse lookup by equals; if one section is stored under several pages, the key returned is
	 * whichever the key set yields first, and -1 means no match.
	 */
	public static int getPageFromImageSection(ImageSection imageSection) {
		for(int key: Main.controller.indexOfImageSection.keySet()) {
			ImageSection is = Main.controller.indexOfImageSection.get(key);
			if(is.equals(imageSection)) {
				return key;
			}
		}
		return -1;
	}
	
	public static void hideKeyboard(Context context) {
		View view = ((Activity)context).getCurrentFocus();
		IBinder token = null;
		
		// Does nothing when no view has focus or the focused view has no window token.
		if (view != null && (token = view.getWindowToken()) != null) {
			InputMethodManager imm = (InputMethodManager) ((Activity)context).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static double getDistance(double x1, double y1, double x2, double y2) {	
		// Euclidean distance, e.g. (0,0) to (3,4) gives 5.
		return Math.sqrt((x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2));
	}

	// 連環問題的連結設定用字串解析
	public static void setToolBarButtonArrays(String linksStr, HashMap<Integer, List<Integer>> linkSettingList) {
		
		// 如果沒有資料，保持空白
		if(linksStr == null) return;
		
		// 如果有資料，安排內容
		String linksString[] = linksStr.split(";");

		// Expected format is question:index-index separated by ';', e.g. "3:1-2;5:4" puts 3 ->
		// [1,2] and 5 -> [4]; a segment without ':' throws ArrayIndexOutOfBoundsException and a
		// non-number throws NumberFormatException.
		for (int i = 0; i < linksString.length; i++) {
			String questionNoStr = linksString[i].split(":")[0];
			String linkIndexsStr[] = linksString[i].split(":")[1].split("-");
			List<Integer> buttonList = new ArrayList<Integer>();
			for (int j = 0; j < linkIndexsStr.length; j++) {
				buttonList.add(Integer.valueOf(linkIndexsStr[j]));
			}
			// A question number seen again overwrites the earlier list, including any entry
			// already in the map.
			linkSettingList.put(Integer.valueOf(questionNoStr), buttonList);
		}
	}
	
	/**
	 * Returns the default display size in pixels as {width, height}; the context must be an
	 * Activity.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] {dm.widthPixels, dm.heightPixels};
	}
	
	public static BlackTextButton createBarButton(Context context, RelativeLayout mainLayout, String buttonName, OnClickListener listener, LinearLayout parent) {
		
		BlackTextButton barButton = new BlackTextButton(context, buttonName);
		barButton.setParentSize(10,  100); // 因為是用 LinearLayout layout，所以直接設定此寬高即可
		barButton.setParentBoundedSize(1000,  (int)(78.0 * CheckDeviceLayout.scaledRatioByDpi()));
		barButton.setButtonWidth(-1); // 寬度自動填滿
		barButton.setOnClickListener(listener);
		// The button is added before measuring so the layout's measured height includes it.
		parent.addView(barButton);

		// measure(0, 0) passes UNSPECIFIED specs, so mainLayout reports the height it wants rather
		// than one bounded by its parent.
		mainLayout.measure(0, 0);
		float buttonHeight = mainLayout.getMeasuredHeight();
		// The measured pixel height is divided by the DPI ratio for the button height, and 55% of
		// it becomes the text size, e.g. 100 px gives text from 55 px converted to sp.
		barButton.setButtonHeight((int)Math.floor(buttonHeight / CheckDeviceLayout.scaledRatioByDpi()));
		barButton.setTextSize(UnitOperation.pixel2Sp(context, buttonHeight * 0.55f));
		
		return barButton;
		
	}

	/**
	 * 輸入Xml字串和 tagName 可以取得 tagName 內對應的值
	 * 
	 * @param xmlString Xmle 字串
	 * @param tagName 要取內容值的 tagName
	 * @return 該 TagName 內對應的值
	 */
	public static String getValueOfTagInXml(String xmlString, String tagName) {
		// Only an opening tag written exactly as <tag> matches, so a tag with attributes returns
		// "".
		if(xmlString.contains("<" + tagName + ">")) {
			// Skips tagName.length()+2 characters for '<' and '>'; "<a><v>12</v></a>" with tag v
			// leaves "12</v></a>", cut below to "12".
			String result = xmlString.substring(xmlString.indexOf("<" + tagName + ">") + tagName.length()+2);
			// A missing closing tag makes indexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException.
			return result.substring(0, result.indexOf("</" + tagName + ">"));				
		} else {
			return "";
		}
		
	}
	
	// 由 index 轉成對應的 QuestionType
	public static QuestionType intToQuestionType(int index) {
		
		// Any index not equal to one of these six ordinals, negative ones included, falls through
		// to none.
		if(index == QuestionType.none.ordinal()) return QuestionType.none;
		if(index == QuestionType.ox.ordinal()) return QuestionType.ox;
		if(index == QuestionType.singleChoice.ordinal()) return QuestionType.singleChoice;
		if(index == QuestionType.multipleChoice.ordinal()) return QuestionType.multipleChoice;
		if(index == QuestionType.shortTextAnswer.ordinal()) return QuestionType.shortTextAnswer;
		if(index == QuestionType.screenshot.ordinal()) return QuestionType.screenshot;

		return QuestionType.none;
	}
	
	// 初始化資料庫資訊
	public static void initSQLite(Context context, boolean isDebug, String factor) {
		
		// 初始化 selling bookcase 的 sqlite3
		if(dataOpenHelper == null) {
			// Each helper is created only while its field is null, so the isDebug rebuild and the
			// default category check run only on the first call per process.
			dataOpenHelper = new SellingDataOpenHelper(context, factor);
			SQLiteDatabase dataDb = dataOpenHelper.getWritableDatabase();
			// Sets the locale the database uses for localized collation.
			dataDb.setLocale(Locale.TAIWAN);
			
			// 清空並且重新建置
			if(isDebug == true){
				// In debug mode the selling tables are wiped and recreated before the default
				// category check below, so the rebuilt table gets that category again.
				dataOpenHelper.reBuildTable(dataDb); // Debug 用
			}
			dataDb.close();

			// 新增預設的書籍類別
			if(SellingDataOperator.Category.getCategoryByCategoryID(dataOpenHelper, Config.defaultBookCaseCategoryID) == null) {
				SellingCategoryData categoryData = new SellingCategoryData(Config.defaultBookCaseCategoryID, Config.defaultBookCategoryName, "", "", 
						Config.defaultBookCaseCategoryType, -1, "N",  "", Config.depCode, "F", -1,  -1, Config.defaultBookFolderName, "Y", "Y", GlobalSetting.Account);
				SellingDataOperator.Category.insertEBookCate(dataOpenHelper, categoryData);
			}
		}
		
		// 初始化 EPUB 的 sqlite3
		if(ePubDatabaseOpenHelper == null) {
			ePubDatabaseOpenHelper = new EPubDatabaseOpenHelper(context);
			SQLiteDatabase ePubDb = ePubDatabaseOpenHelper.getWritableDatabase();
			ePubDb.setLocale(Locale.TAIWAN);
			ePubDb.close();
		}
		
	}

	// 重啟程式
	public static void restartApp(Context context) {
		
		// Launches the app's own launch intent with CLEAR_TOP, then finishes the calling activity.
		Intent i = ((Activity)context).getBaseContext().getPackageManager().getLaunchIntentForPackage(((Activity)context).getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Activity)context).startActivity(i);
		((Activity)context).finish();
        		
	}
	
	// 檢查此資料夾是否是 "目前所選 Category" 的書籍
	public static boolean isBookFolder(File file) {
		// A directory counts as a book folder unless its name is reserved; the last segment of
		// ZipRootDirectoryPath is also reserved, e.g. "root/Zip" gives "Zip", and a path with no
		// '/' uses the whole string.
		if(
				file.getName().equals("Log") == false &&
				file.getName().equals("Download") == false &&
				file.getName().equals(Config.ZipRootDirectoryPath.substring(Config.ZipRootDirectoryPath.lastIndexOf("/") + 1, Config.ZipRootDirectoryPath.length())) == false &&
				file.getName().equals("imagecache") == false &&
				file.getName().equals("AssignRead") == false &&
				file.getName().equals("nonBookFolder") == false &&
				file.getName().equals("ImportedFile") == false &&
				file.isDirectory() == true
			)
		{
			return true;
		}
		else {
			return false;
		}
	}
	
	// 檢查 category 是否可以在我的書籍這裡顯示
	public static boolean isCategoryCanBeShown(String currentCategory, SellingCategoryData scd) {
		// The path is joined by plain concatenation, so currentCategory must end with a separator
		// for the directory check to find the folder.
		File file = new File(currentCategory + scd.getFoldName());
		if(
				scd.getFoldName().equals("Log") == false &&
				scd.getFoldName().equals(Config.ZipRootDirectoryPath.substring(Config.ZipRootDirectoryPath.lastIndexOf("/") + 1, Config.ZipRootDirectoryPath.length())) == false &&
				file.isDirectory() == true &&
				scd.getFoldName().equals("imagecache") == false &&
				scd.getFoldName().equals("ImportedFile") == false &&
				scd.getCateType().equals("GoEzB") == false &&		// 不含 GoEzB 的書
				scd.getCateType().equals("AssignRead") == false &&	// 不含指定閱讀的書
				scd.getCateType().equals("Video") == false && 		// 不含 Video 類別
				scd.getCateType().equals("Sale") == false			// 不含 Sale 類別
			)
		{
			return true;
		}
		else {
			return false;
		}
	}
	
	// 檢查此資料夾是不是書籍目錄
	public static boolean isCategoryDirectory(String directoryPath) {
		
		// True only for an existing directory whose name contains "_Category_" anywhere.
		File directory = new File(directoryPath);
		
		// 檢查是否為目錄式資料夾
		if(		directory.exists() == true && 
				directory.isDirectory() == true &&
				directory.getName().contains("_Category_")
			)
		{
			return true;
		}
		else {
			return false;
		}
		
	}

    /**
     * 兩點間的角度，範圍在 0 到 360 之間 (target 會被改為相對於 source 的座標)
     * @param source
     * @param target
     * @return The angle between source point and the target point. 
     */
    public static double getAngle(Point source, Point target) {

    	// The caller's target Point is changed in place to its offset from source.
    	target.x -= source.x;
    	target.y -= source.y;
    	
        // A target equal to source gives 0/0, so theta is NaN, the clamps are skipped and the
        // method returns NaN.
        double theta = target.x / Math.sqrt(target.x * target.x + target.y * target.y);

        // Clamping keeps rounding from pushing the cosine past [-1,1], where acos would return
        // NaN.
        if (theta < -1.0)
        {
            theta = -1.0;
        }
        else if (theta > 1.0)
        {
            theta = 1.0;
        }
        
        double dblAngle =  Math.acos( theta ) * 180 / Math.PI;
        // acos yields 0 to 180, and y <= 0 flips the sign before wrapping into 0 to 360: offset
        // (0,-5) gives -90, then 270; offset (-3,0) gives 180.
        if(target.y <= 0) {
        	dblAngle = -dblAngle;
        }
        return (dblAngle + 360) % 360;
    }

    // 從書本資料夾內的 index.dat 取得編輯器版本資訊
    public static String getBookEditorInformation(final Context context, String folderName, boolean isShowMsg) {
    	
		// 取得目前資料夾內容
		File[] fileList = (new File(folderName)).listFiles(); 
		
		// listFiles returns null when folderName is not a readable directory, and then the method
		// returns "".
		if(fileList != null) {
			for (int i = 0; i < fileList.length; i ++) {
				// 取得檔案名稱
				String fileName = fileList[i].getAbsolutePath().substring(fileList[i].getAbsolutePath().lastIndexOf('/')+1,fileList[i].getAbsolutePath().length());
				if(fileName.contains("index.dat")) {
				    
				    try {
		            	SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		            	// 不處理外部實體
		            	parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		            	parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	                    SAXParser parser = parserFactory.newSAXParser();
	                    IndexXmlPaser indexXmlParser = new IndexXmlPaser(context);
	    				String indexFilePath = folderName + File.separator + "index.dat";
	    				File indexFile = new File(indexFilePath);
	    				FileInputStream isdata = new FileInputStream(indexFile);
	                    
	    				try {
	    					parser.parse(isdata, indexXmlParser);
	    					
	    					// The AES key is obtained through FakeCoder and used to decrypt the
	    					// editor version that IndexXmlPaser read from the file.
	    					String deskey = FakeCoder.dec(FakeCoder.enc("YOUR_DECRYPTION_KEY"));
	    					// key
	    					String editorVersion = AESEncryptor.decrpytString(indexXmlParser.getEditorVersion(), deskey);
	
	    					// When isShowMsg is set, a dialog shows "Editor " plus the version,
	    					// with localized title and button text.
	    					if(isShowMsg == true) {
		    					// 顯示相關訊息
				    			AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    			builder.setTitle(getString("information", "資訊"));
				    			builder.setMessage("Editor " + editorVersion);
				    			builder.setPositiveButton(getString("okMsg", "確定"), null);
				    			builder.show();
	    					}
	    					
	    					return editorVersion;
	    				}
	    				catch (Exception e) {
	    					// Parse or decrypt failures are logged here, and the loop moves on to
	    					// the next entry.
	    					DebugMessage.errorLog(DEV, "書本資訊", "Exception: " + e.toString());
	    				}
	    				
		            }
		            catch (ParserConfigurationException e) {
		            	DebugMessage.errorLog(DEV, "書本資訊", "ParserConfigurationException " + e.toString());
	                }
	                catch (SAXException e) {
		            	DebugMessage.errorLog(DEV, "書本資訊", "SAXException " + e.toString());
	                }
		            catch (IOException e) {
		            	DebugMessage.errorLog(DEV, "書本資訊", "IOException " + e.toString());
		            }
				}
			}
		}
		
		return "";
    }
    
    // 顯示或關閉等待訊息視窗 (messageType 1: 顯示, 0: 關閉)
	public static void showWaitingMessage(final Context context, final int messageType, final String presetMessage, final boolean isCancelable) {
		
		// runOnUiThread below lets background threads call this; the context must be an Activity.
		if(context == null) return; // 若傳進來的 context 若為無值，則直接 return
		
		((Activity)context).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				try {
					// 顯示 ProgressDialog
					if(messageType == 1) {
						// An existing dialog is reused, so isCancelable only takes effect when a
						// new dialog is created, while the message is replaced on every show.
						if(progressDialog == null) {
							progressDialog = new ProgressDialog(context);
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.setCancelable(isCancelable);
						}
						if(presetMessage != null && presetMessage.equals("") == false) {
							progressDialog.setMessage(presetMessage);
						}
						else {
							progressDialog.setMessage(getString("loadingpleasewait","載入中，請稍候！"));
						}
						progressDialog.show();
					}
					
					// 關閉 ProgressDialog
					if(messageType == 0 && progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
				catch (Exception e) {
					// Exceptions from showing or dismissing the dialog are logged and not
					// rethrown.
					DebugMessage.errorLog(DEV, "showWaitingMessage", "Exceptioin: " + e.toString());
				}
			}
		});
		
	}
	
}
