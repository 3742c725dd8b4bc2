/*
 * Records reading events by running script in a hidden singleton WebView that loads the host's
 * tincan page. Each public event method does nothing unless the user is logged in. If the page is
 * loaded, the method injects one script: initalJSString builds a fresh TincanRecorder, and the
 * matching recorder method is then called. If the page is still loading, only the command name and
 * its parameters as strings are stored. onPageFinished replays that command and clears it. getSelf
 * updates the book fields and reloads the page, and release destroys the view.
 */
package jalsanor.hamastars.ebook.Web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class WebViewForTincan extends WebView {
	private static final String TAG = "WebViewForTincan";
    public static WebViewForTincan webViewForTincan = null;
    
    private Context context = null;
    private boolean isPageReady = false;	// 記錄頁面是否已經載入完畢
    /**
     * Single pending slot: a newer call made before the page is ready replaces the older one, and
     * only the last is replayed.
     */
    private String commandString = "";	// 記錄需傳送的指令函式名字
    /**
     * Parameters are kept as strings and parsed back to ints on replay where the method needs
     * them.
     */
    private List<String> commanParamList = null;	// 記錄需指令之輸入參數
    private String bookName = "";	// 記錄書名
    private String bookNetID = "";	// 記錄書編號

    /**
     * Each call marks the page not ready and reloads it. The context must be an Activity because
     * it is cast to run the load on the UI thread.
     */
    public static WebViewForTincan getSelf(Context context, final String bookName, final String bookNetID) {
        // 若未建立過WebViewForTincan物件時
        if (webViewForTincan == null) {
        	webViewForTincan = new WebViewForTincan(context);
        	webViewForTincan.setVisibility(View.INVISIBLE);
        }
        
        // 更新參數
        webViewForTincan.bookName = bookName;
        webViewForTincan.bookNetID = bookNetID;
        
        // 重設isPageReady參數
    	webViewForTincan.isPageReady = false;

		// 下達網址；網址後加上隨機的UUID
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The random UUID makes every request URL distinct.
				webViewForTincan.loadUrl(Config.HOST_URL + "tincanpage.aspx?" + UUID.randomUUID().toString());
			}
		});
        
    	return webViewForTincan;
    }

    @SuppressLint("SetJavaScriptEnabled")
	public WebViewForTincan(Context context) {
        super(context);
        
		this.context = context;
		getSettings().setJavaScriptEnabled(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		setWebViewClient(new CustomWebViewClient());
		setWebChromeClient(new WebChromeClient());
		commanParamList = new ArrayList<String>();
	}
	
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Any navigation makes later events queue until the page finishes.
			isPageReady = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			isPageReady = true;
			// isPageReady is already true here, so each replayed method takes its inject branch
			// instead of queueing again.
			if (commandString.equals("closeBook"))
				closeBook();
			else if (commandString.equals("changePage"))
				changePage(Integer.parseInt(commanParamList.get(0)), Integer.parseInt(commanParamList.get(1)));
			else if (commandString.equals("addBookmark"))
				addBookmark(Integer.parseInt(commanParamList.get(0)), Integer.parseInt(commanParamList.get(1)));
			else if (commandString.equals("addNote"))
				addNote(Integer.parseInt(commanParamList.get(0)), Integer.parseInt(commanParamList.get(1)), commanParamList.get(2));
			else if (commandString.equals("searched"))
				searched(commanParamList.get(0));
			else if (commandString.equals("addNoteReflowable"))
				addNoteReflowable(commanParamList.get(0), commanParamList.get(1));

			// Cleared after the replay so a later page finish does not send the same event twice.
			commandString = "";
	        view.clearCache(true);
		}
	}

    // 將字串轉義後放入JavaScript的字串常值中
    private static String escapeJs(String text) {
    	if (text == null) return null;
    	// Backslashes are doubled first so escapes added by the later replacements are not
    	// doubled.
    	return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
    			.replace("\n", "\\n").replace("\r", "\\r");
    }

    // 數字直接作為參數，其餘以轉義後的字串常值傳入
    private static String jsArgument(String value) {
    	// Digit-only ids go in as bare JavaScript numbers and anything else as an escaped string:
    	// "1024" stays 1024, while "A-1" becomes "A-1" in quotes. Null is returned as is and
    	// appears as the text null.
    	if (value == null || value.matches("\\d*")) return value;
    	return "\"" + escapeJs(value) + "\"";
    }

    /**
     * 取代TincanRecorder初始化時的相關指令
     */
    private String initalJSString() {
    	// The platform label depends on Config.isTablet.
    	String deviceString = "";
    	if (Config.isTablet(context))
    		deviceString = "Android-Pad";
    	else
    		deviceString = "Android-Phone";
    	
    	// Prepended to every event script, so each event builds a new recorder, looks up the book
    	// by bookNetID and sets the actor from GlobalSetting.
    	String jsString = 
    			"recorder = new TincanRecorder();" + 
    			"recorder.init();" + 
    			"var result = recorder.GetBookInfo(" + jsArgument(bookNetID) + ");" + 
    			"recorder.CommomInfo.bookId = result.bookId;" + 
    			"recorder.CommomInfo.categoryName = result.categoryName;" +
    			"recorder.CommomInfo.bookName = \"" + escapeJs(bookName) + "\";" +
    			"recorder.CommomInfo.platform = \"" + deviceString + "\";" + 
    			"recorder.SetActor(\"" + escapeJs(String.valueOf(GlobalSetting.UID)) + "\", \"" + escapeJs(String.valueOf(GlobalSetting.UserName)) + "\");";
    	
    	return jsString;
    }

    /**
     * 以書籍開啟時間設定startDateTime後呼叫recorder.OpenBook()
     */
    public void closeBook() {
		// When logged out the event is dropped, not queued.
		if (GlobalSetting.isLogIn) {
			// 確認頁面是否準備完畢
			if (!isPageReady) {
		    	commandString = "closeBook";
			}
			else {
				String jsString =
			    	"(function openBook() {" +
			        initalJSString() +
			        "recorder.CommomInfo.startDateTime = new Date(\"" + EPubGlobalValue.bookOpenDate + "\");" +
			    	"recorder.OpenBook();" + 
			    	"})()";		
		    
				loadUrl("javascript:" + jsString);
			}
		}
    }
 
    public void changePage(int page, int action) {
		if (GlobalSetting.isLogIn) {
			// 確認頁面是否準備完畢
			if (!isPageReady) {
				commandString = "changePage";
				// Cleared before adding so that index 0 and index 1 hold this call's page and
				// action.
				commanParamList.clear();
				commanParamList.add(Integer.toString(page));
				commanParamList.add(Integer.toString(action));
			}
			else {
		        String jsString =
			    	"(function changePage() {" +
			        initalJSString() +
			    	"recorder.ReadBook(\"" + page + "\", \"" + action + "\");" + 
			    	"})()";		
		    
				loadUrl("javascript:" + jsString);		
			}
		}
    }

    /**
     * 
     * @param page 書籤加在第幾頁
     */
    public void addBookmark(int page, int category) {
		if (GlobalSetting.isLogIn) {
			// 確認頁面是否準備完畢
			if (!isPageReady) {
				commandString = "addBookmark";
				commanParamList.clear();
				commanParamList.add(Integer.toString(page));
				commanParamList.add(Integer.toString(category));
			}
			else {
				String jsString =
				    "(function addBookmark() {" +
				    initalJSString() +
				    "recorder.AddBookmark(\"" + page + "\", \"" + category + "\");" + 
				    "})()";	
	    		
				loadUrl("javascript:" + jsString);
			}
		}
    }
    
    public void addNote(int page, int note, String refText) {
    	if (GlobalSetting.isLogIn) {
    		// 確認頁面是否準備完畢
        	if (!isPageReady) {
        		commandString = "addNote";
        		commanParamList.clear();
        		commanParamList.add(Integer.toString(page));
        		commanParamList.add(Integer.toString(note));
        		// The note text is stored raw and escaped only when the script is built.
        		commanParamList.add(refText);
        	}
        	else {
		    	String jsString =
		    		"(function addNote() {" +
		    		initalJSString() +
		    		"recorder.AddNote(\"" + page + "\", \"" + note + "\", \"" + escapeJs(refText) + "\");" + 
		    		"})()";
		    
		    	loadUrl("javascript:" + jsString);
        	}
    	}
    }
    
    public void searched(String keyword) {
		if (GlobalSetting.isLogIn) {
			// 確認頁面是否準備完畢
			if (!isPageReady) {
				commandString = "searched";
				commanParamList.clear();
				commanParamList.add(keyword);
			}
			else {
		    	String jsString =
		    		"(function searched() {" +
		    		initalJSString() +
		    		"recorder.Searched(\"" + escapeJs(keyword) + "\");" + 
		    		"})()";

		    	loadUrl("javascript:" + jsString);
			}
		}
    }
    
    public void addNoteReflowable(String bookPercentage, String refFrom) {
		if (GlobalSetting.isLogIn) {
			// 確認頁面是否準備完畢
			if (!isPageReady) {
				commandString = "addNoteReflowable";
				commanParamList.clear();
				commanParamList.add(bookPercentage);
				commanParamList.add(refFrom);
			}
			else {
		    	String jsString =
		    		"(function addNoteReflowable() {" +
		    		initalJSString() +
		    		"recorder.AddNoteReflowable(\"" + escapeJs(bookPercentage) + "\", \"" + escapeJs(refFrom) + "\");" + 
		    		"recorder.highlighted(\"" + escapeJs(bookPercentage) + "\", \"" + escapeJs(refFrom) + "\");" + 
		    		"})()";
		    
		    	loadUrl("javascript:" + jsString);
			}
		}
    }
    
	/**
	 * 記憶體回收(置空)
	 */
    public void release() {
		// After release the list is null, so the queueing branches need a new instance from
		// getSelf.
		if (commanParamList != null) {
			commanParamList.clear();
			commanParamList = null;
		}
		clearCache(true);
		destroy();
		// The static reference is cleared only if it still points here, so the next getSelf
		// creates a new view.
		if (webViewForTincan == this)
			webViewForTincan = null;
    }

}
