/*
 * Keeps one hidden, zero-sized WebView that loads the alert page with JavaScript on and acts as a
 * two-way message channel. The page sends messages by calling alert(); CustomWebChromeClient
 * confirms each one and hands its text to handleMessage. A message has the form "Title:Body",
 * where the body holds comma-separated fields. TimeStart, TimeAlert and TimeStop drive the
 * CountingDownView on Main, Ques can show the student's answer prompt, and Ans updates the
 * teacher's student state view. sendInform goes the other way and calls the page's Send function.
 */
package jalsanor.hamastars.ebook.Web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Iterator;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.CountingDownView;

public class WebViewForAlertInform extends WebView {
	private static final String TAG = "WebViewForAlertInform";
	/**
	 * Shared by every caller of getSelf; release() clears the page but leaves this reference set.
	 */
	public static WebViewForAlertInform webViewForAlertInform = null;
	private Context context = null;
	private Handler logoutHandler = null;
	private int logoutValue = 0;
		
	/**
	 * Only the first call's context is used; later calls return the existing view and ignore their
	 * argument.
	 */
	public static WebViewForAlertInform getSelf(Context context) {
		// 若未建立過WebViewForAlert物件時
		if (webViewForAlertInform == null) {
			webViewForAlertInform = new WebViewForAlertInform(context);
			// A 0x0 size keeps the view invisible when it is added to a RelativeLayout, while its
			// page can still run scripts.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(0, 0);
			webViewForAlertInform.setLayoutParams(param);			
		}
		return webViewForAlertInform;
	}
	
    @SuppressLint("SetJavaScriptEnabled")
	public WebViewForAlertInform(Context context) {
        super(context);
		this.context = context;
		// JavaScript must be on, or the page cannot run and no alert() messages arrive.
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new CustomWebViewClient());	
		setWebChromeClient(new CustomWebChromeClient());
		
		// 下達網址
		loadUrl(Config.ALERT_URL);
    }
    
    private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Opens every link inside this same view; returning true tells WebView the load has
			// been handled here.
			view.loadUrl(url);
			return true;
		}
				
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			// The load is held until the user picks a button, which calls proceed() or cancel() on
			// the handler.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("SSL Handler");
			builder.setPositiveButton("continue", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
	       				handler.proceed();
					}
	      		}
			);
			builder.setNegativeButton("cancel", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
	            		handler.cancel();
					}
	      		}
			);
			builder.create().show();  
		}
	}
    
    private class CustomWebChromeClient extends WebChromeClient{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			DebugMessage.informationLog(TAG, "onJsAlert", message);
			// The result is confirmed before handling so the page's alert() call returns at once;
			// returning true stops WebView from showing its own dialog.
			result.confirm();
			handleMessage(message);
			return true;
        }
	}
    
    /**
     * 讓WebView讀取網址
     */
	public void loadUrlWithParameter(HashMap<String, String> paramters) {
		// The first pair gets "?" and each later pair gets "&". For example {a=1, b=2} gives
		// "?a=1&b=2", though HashMap order is not fixed. An empty map loads the bare ALERT_URL.
		String urlExtension = "";
		Iterator<String> iterator = paramters.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = paramters.get(key);
			if (urlExtension.equals("")) {
				urlExtension = "?" + key + "=" + value;
			}
			else {
				urlExtension += "&" + key + "=" + value;
			}
		}
		loadUrl(Config.ALERT_URL + urlExtension);
	}
	
	/**
	 * Send inform to other client
	 */
    public void sendInform(String message) {
    	// Escaping keeps the message inside the single-quoted literal, so it's becomes it\'s.
    	loadUrl("javascript:Send('" + escapeJs(message) + "');");
	}

	// 將字串轉義後放入JavaScript的字串常值中
	private static String escapeJs(String text) {
		if (text == null) return null;
		// Backslashes are doubled first so the backslashes added by the later replacements are not
		// doubled again.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
    
    public void setLogoutHandler(Handler logoutHandler, int logoutValue) {
    	this.logoutHandler = logoutHandler;
    	this.logoutValue = logoutValue;
	}
	
	/**
	 * 釋放物件
	 */
	public void release() {
		clearHistory();
		clearCache(true);
		loadUrl("about:blank");
		freeMemory();
	}

	/**
	 * Only the text before the first colon and the text between the first and second colon are
	 * used. "TimeStart:12,1,300" gives title "TimeStart" and body "12,1,300"; "Ques:" splits to
	 * one part and is ignored.
	 */
	private void handleMessage(String message) {
		if (!message.contains(":")) return;
		if (message.split(":").length <= 1) return;
		String messageTitle = message.split(":")[0];
		String messageBody = message.split(":")[1];

		Log.e("RoomID", " " + GlobalSetting.meetingRoomID);

		// 檢查收到的訊息裡面的RoomID和現在的RoomID
		if (messageTitle.equals("TimeStart")) {
			// Body fields are room id, counting type and timer value. Nothing happens unless the
			// room matches, the value is above 0 and Main is the current activity.
			String RoomID = messageBody.split(",")[0];

			// Missing fields or non-numeric text throw here and are only logged, so a malformed
			// message changes nothing.
			try {
				if (GlobalSetting.meetingRoomID.equals(RoomID) && Long.parseLong(messageBody.split(",")[2]) > 0 && GlobalSetting.currentActivity instanceof Main) {

					// The view is created and added to Main's layout once; after that it is shown
					// again and brought above the other views.
					if (Main.main.countingDownView == null) {
						Main.main.countingDownView = new CountingDownView(context);
						Main.mainLayout.addView(Main.main.countingDownView);
					} else {
						Main.main.countingDownView.setVisibility(View.VISIBLE);
						Main.main.countingDownView.bringToFront();
					}

					// Type 0 starts from 0 even though a positive value was still required:
					// "TimeStart:12,0,300" calls setTimer(0, false).
					if (Integer.parseInt(messageBody.split(",")[1]) == 0)
						Main.main.countingDownView.setTimer(0, false);
					else
						Main.main.countingDownView.setTimer(Long.parseLong(messageBody.split(",")[2]), false);

					Main.main.countingDownView.setCountingType(Integer.parseInt(messageBody.split(",")[1]));
					Main.main.countingDownView.startTimer();
				}

			} catch (Exception doe) {
				DebugMessage.errorLog(TAG, "handleMessage", "Exception: " + doe.toString());
			}

		} else if (messageTitle.equals("TimeAlert")) {

			String RoomID = messageBody.split(",")[0];

			try {
				if (GlobalSetting.meetingRoomID.equals(RoomID) && Long.parseLong(messageBody.split(",")[2]) > 0 && GlobalSetting.currentActivity instanceof Main) {

					if (Main.main.countingDownView == null) {
						Main.main.countingDownView = new CountingDownView(context);
						Main.mainLayout.addView(Main.main.countingDownView);
					} else {
						Main.main.countingDownView.setVisibility(View.VISIBLE);
						Main.main.countingDownView.bringToFront();
					}

					// TimeAlert always uses the given value and passes true where TimeStart passes
					// false.
					Main.main.countingDownView.setTimer(Long.parseLong(messageBody.split(",")[2]), true);
					Main.main.countingDownView.setCountingType(Integer.parseInt(messageBody.split(",")[1]));
					Main.main.countingDownView.startTimer();
				}

			} catch (Exception doe) {
				DebugMessage.errorLog(TAG, "handleMessage", "Exception: " + doe.toString());
			}

		} else if (messageTitle.equals("TimeStop")) {
			String RoomID = messageBody.split(",")[0];
			try {
				if (GlobalSetting.meetingRoomID.equals(RoomID) && GlobalSetting.currentActivity instanceof Main) {
					// Stops only a view that exists and is counting, so a stray TimeStop is
					// harmless.
					if (Main.main.countingDownView != null && Main.main.countingDownView.isCounting)
						Main.main.countingDownView.stopTimer();
				}
			} catch (Exception doe) {
				DebugMessage.errorLog(TAG, "handleMessage", "Exception: " + doe.toString());
			}
		} else if (messageTitle.equals("Ques")) {
			// Only students react. The body is "classroomID,bookFolderName", and a non-numeric id
			// throws out of this method.
			if (GlobalSetting.teachingCloudLoginType.equals(GlobalSetting.TeachingCloudLoginType.Student)) {
				if (!messageBody.contains(",")) return;
				if (messageBody.split(",").length < 2) return;
				int classroomID = Integer.parseInt(messageBody.split(",")[0]);
				String bookFolderName = messageBody.split(",")[1];
				if (Config.getTargetDirectoryPath() == null) return;
				String editingFolderName = Config.getTargetDirectoryPath();
				// Trailing slashes are stripped before taking the last path segment, so
				// "/books/BookA/" gives "BookA". That name is compared to the message
				// case-insensitively.
				while (editingFolderName.endsWith("/")) {
					editingFolderName = editingFolderName.substring(0, editingFolderName.length() - 1);
				}
				editingFolderName = editingFolderName.substring(editingFolderName.lastIndexOf("/") + 1, editingFolderName.length());
				if (editingFolderName.compareToIgnoreCase(bookFolderName) == 0 && classroomID == GlobalSetting.teachingCloudClassID) {
					//Check if current book is the same book with taken book.
					Main.controller.teachingCloudController.startAnswerConfirmView.show();
				}
			}
		} else if (messageTitle.equals("Ans")) {
			// Only a teacher with a controller and a visible state view reacts; the whole body is
			// passed on as the student identifier.
			if (GlobalSetting.teachingCloudLoginType.equals(GlobalSetting.TeachingCloudLoginType.Teacher) &&
					Main.controller != null &&
					Main.controller.teachingCloudController.studentAnswerStateView.getVisibility() == View.VISIBLE) {
				Main.controller.teachingCloudController.studentAnswerStateView.changeStudentStateToAnswered(messageBody);
			}
		}
	}
}
