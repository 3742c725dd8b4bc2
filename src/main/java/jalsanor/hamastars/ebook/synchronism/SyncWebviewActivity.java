/*
 * Shows an in-app web browser that can mirror its page address and scroll position to other
 * devices over a screen-sync message channel, and can apply such messages received from them.
 * onCreate reads the intent extras, builds the layout, attaches WebView callbacks that send URL
 * changes and relative scroll positions, and registers a broadcast receiver whose handler passes
 * incoming strings to syncApplicationSyncMessage. After that it replays any strings queued in the
 * static MessageBuffer. The static flags isOpening, isReady and isScreenCaptured are shared by
 * every instance, and isReady is set only in onResume, so callbacks send nothing before the
 * activity has resumed.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public class SyncWebviewActivity extends Activity {
	
	private final String DEV="SyncWebviewActivity";
	private WebView webView;
	private ImageButton browser_back,browser_up,browser_down,browser_copy_url,browser_save,browser_capture;
	/**
	 * Set true in onCreate and false in onDestroy or on a remote close message; read and written
	 * through the static accessors below.
	 */
	private static boolean isOpening=false;
	private Context context;
	private LayoutInflater inflater=null;
    private LinearLayout baseLayout, mainLayout;
    private EditText urledittext;
    /**
     * Overwritten in onCreate from the "syncEnable" extra, which leaves it false when the extra is
     * absent; it also decides what onKeyDown returns.
     */
    public boolean syncEnable=true;
    
	
	/************
	 * SYN
	 */
	private Bundle bundle;
	private SyncWebviewActivity syncWebviewActivity;
	/**
	 * Taken from the "NAVIGATETO" extra; the save button also falls back to it when the WebView
	 * has no URL yet.
	 */
	private String navigateToURL=null;
	/**
	 * Last URL loaded or finished; NAVIGATETO compares against it so that a repeated or echoed
	 * navigate message does not reload the same page.
	 */
	public String currentURL="";
	private SyncWebviewActivityReceicer syncWebviewActivityReceicer;
	/**
	 * Static queue of sync strings; onCreate posts each entry to the handler in order and then
	 * clears it, and onDestroy clears it as well.
	 */
	public static ArrayList<String> MessageBuffer=new ArrayList<String>();
	/**
	 * True from onResume until onDestroy (onPause does not reset it); it gates the outgoing sync
	 * messages in the page, touch and exit callbacks.
	 */
	public static boolean isReady;
	/**
	 * Reset in onCreate and set by the first capture tap, so repeated taps take only one
	 * screenshot per opening.
	 */
	private static boolean isScreenCaptured = false;
	
	public static boolean getIsOpening() {
		return isOpening;
	}

	public static void setIsOpening(boolean isOpening) {
		SyncWebviewActivity.isOpening = isOpening;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When global values have been reset, the app is restarted instead of building this
		// screen, and the rest of onCreate is skipped.
		if(GlobalSetting.valueHasBeenReseted)
		{
			Utility.restartApp(this);
			return;
		}
		GlobalSetting.currentActivity=this;
		syncWebviewActivity=this;
		this.context=this;
		setIsOpening(true);
		isScreenCaptured = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.bundle = getIntent().getExtras();
		
		if ( bundle != null && bundle.containsKey("syncEnable") && bundle.getBoolean("syncEnable") ) {
			syncEnable = true;
		}
		else {
			syncEnable = false;
		}
		
		if ( (bundle != null) && (bundle.containsKey("NAVIGATETO")) )
		{
			navigateToURL = bundle.getString("NAVIGATETO");
		}
		
		// The open message depends only on sync state, so it goes out before any layout exists.
		if ( syncEnable && Config.browserSyncMessageEnable )
		{
			sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageOpenBrowser, "");
		}
		
		mainLayout=new LinearLayout(this);
		this.setContentView(mainLayout);
		inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
    	
		// Both layout variants must contain every view id looked up below, since the casts and
		// listeners assume they exist.
		if(Config.isExecutiveYuanV2)
		{
			baseLayout=(LinearLayout)inflater.inflate(R.layout.syncwebview2, null);
		}else
		{
			baseLayout=(LinearLayout)inflater.inflate(R.layout.syncwebview, null);
		}
    	mainLayout.addView(baseLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
    	mainLayout.setBackgroundColor(Color.WHITE);
    	
    	browser_up = (ImageButton)findViewById(R.id.browser_up);
    	browser_down = (ImageButton)findViewById(R.id.browser_down);
		browser_back = (ImageButton)findViewById(R.id.browser_back);
		browser_copy_url = (ImageButton)findViewById(R.id.browser_copy_url);
		browser_save = (ImageButton)findViewById(R.id.browser_save);
		browser_capture = (ImageButton)findViewById(R.id.browser_capture);
		urledittext=(EditText)findViewById(R.id.urledittext);
		webView = (WebView)findViewById(R.id.webView);

		urledittext.setSingleLine(true);
		urledittext.setTextColor(Color.BLACK);
		// Because it is not focusable, the field by default only displays the URL that the page
		// callbacks write into it.
		urledittext.setFocusable(false);
		Utility.hideKeyboard(context);
		
		
		webView.getSettings().setJavaScriptEnabled( true );
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setWebChromeClient( new WebChromeClient() );
		webView.setWebViewClient( new WebViewClient() {
			// Both onPageStarted and onPageFinished send the navigate message, so one navigation
			// may be announced twice; the receiving side skips loadUrl when the URL equals its
			// currentURL.
			public void onPageStarted( WebView view, String url, Bitmap favicon ) {
				Log.d(DEV, "onPageStarted url=" + url);
				urledittext.setText(url);
				
				if (syncEnable && isReady && Config.browserSyncMessageEnable) {
					sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL, url);
				}
			}
			
			
			
			public void onPageFinished( WebView view, String url ) {
				Log.d(DEV, "onPageFinished url=" + url);
				urledittext.setText(url);
				
				if (syncEnable && isReady && Config.browserSyncMessageEnable) {
					sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL, url);
				}
				
				// Unlike the other messages, this scroll request is sent regardless of syncEnable,
				// isReady or the sync state checked in sendBrowserSyncMessage.
				currentURL = url;
				MessagePackage messagePackage = new MessagePackage();
				messagePackage.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll, "");
				MessagePackageController.sendMessageToServer(context, messagePackage);
				
				
				
			}
			
			// The error dialog cannot be cancelled with back; only its OK button dismisses it.
			public void onReceivedError(WebView view, int errorCode,String description,
					String failingUrl) {
				
				AlertDialog noInternetAlert = new AlertDialog.Builder( context ).create();
				noInternetAlert.setTitle("onReceivedError");
				noInternetAlert.setCancelable( false );
				noInternetAlert.setMessage("No connection " + description + "\n"
						+ "failingUrl=" + failingUrl + "\n"
						+ "errorCode=" + errorCode);
				noInternetAlert.setButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	dialog.dismiss();
				    }
				});
				noInternetAlert.show();
				
			}
			
		});
		
		webView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger lift, the scroll offset is turned into a fraction and divided by a
				// density factor. For example, a content height of 2000, scrollY 1200 and an xhdpi
				// screen give 1200/2000 = 0.6, then 0.3, sent as "x;0.3". A zero width or height
				// gives Infinity or NaN from the double division.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					int width = webView.getMeasuredWidth(); 
					int height = webView.getContentHeight();
					int contentX = webView.getScrollX(); // in screen pixels
					int contentY = webView.getScrollY(); // in screen pixels
					
					
					
					Log.d(DEV, "webview height = " + height + ",   " + "width = " + width + " " + "x=" + contentX + "  " + "y=" + contentY);
					if (syncEnable && isReady) {
						double relativeX = ((double)contentX)/((double)width);
						double relativeY = ((double)contentY)/((double)height);
						if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
							relativeX = relativeX/2;
							relativeY = relativeY/2;
						}
						else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH) {
							relativeX = relativeX/1.5;
							relativeY = relativeY/1.5;
						}
						
						
							
						if (Config.browserSyncMessageEnable)
							sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser, "" + relativeX + ";" + relativeY);
					}
				}
				// Returning false lets the WebView still handle the touch for scrolling and links.
				return false;
			}
		});
		
		initialListener();
		// The receiver reaches this screen through the static handler field, which onDestroy sets
		// back to null; a registration failure is only logged.
		this.syncWebviewActivityReceicer = new SyncWebviewActivityReceicer(this);
		SyncWebviewActivityReceicer.syncWebviewReceicerHandler = this.syncWebviewReceicerHandler;
		this.syncWebviewActivityReceicer.syncWebviewActivity = this;
		try {
			registerReceiver(syncWebviewActivityReceicer, new IntentFilter(Config.PackageName + "MAIN_RECEIVER" ));
		}
		catch (Exception e) {
			Log.e(DEV, e.toString());
		}
		
		
		// For "about:blank", NAVIGATETO returns early because the address has no http or https
		// scheme, so nothing is loaded in that case.
		if (navigateToURL != null) {
			NAVIGATETO(navigateToURL);
		}
		else {
			NAVIGATETO("about:blank");
		}
		
		
		Log.d(DEV, "MessageBuffer size " + MessageBuffer.size());
		// Buffered strings are posted rather than handled at once, so they run in their original
		// order after onCreate has returned.
		if (MessageBuffer.size() > 0) {
			for (int i=0; i<MessageBuffer.size(); i++) {
				Message message = new Message();
				message.obj = MessageBuffer.get(i);
				syncWebviewReceicerHandler.sendMessage(message);
				Log.d(DEV, "MessageBuffer send " + message.obj);
			}
			MessageBuffer.clear();
		}
		
		
		
		// A HyperLinkObject shows the copy button only when the target edit text exists, a
		// WebSearchObject shows save and capture, and any other case, including a missing bundle
		// or key, hides all three.
		if (bundle != null) {
			if (bundle.containsKey("object") ) {
				if ( bundle.getString("object").equals( "HyperLinkObject" ) ) {
					if ( Main.editTextInHyperLinkObjectForURL != null )
						browser_copy_url.setVisibility(View.VISIBLE);
					else
						browser_copy_url.setVisibility(View.GONE);
					browser_save.setVisibility(View.GONE);
					browser_capture.setVisibility(View.GONE);
					
				}
				else if (bundle.getString("object").equals("WebSearchObject")) {
					browser_copy_url.setVisibility(View.GONE);
					browser_save.setVisibility(View.VISIBLE);
					browser_capture.setVisibility(View.VISIBLE);
				}
				else {
					browser_copy_url.setVisibility(View.GONE);
					browser_save.setVisibility(View.GONE);
					browser_capture.setVisibility(View.GONE);
				}
			}
			else {
				browser_copy_url.setVisibility(View.GONE);
				browser_save.setVisibility(View.GONE);
				browser_capture.setVisibility(View.GONE);
			}
		}
		else {
			browser_copy_url.setVisibility(View.GONE);
			browser_save.setVisibility(View.GONE);
			browser_capture.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(GlobalSetting.valueHasBeenReseted)
		{
			Utility.restartApp(this);
			return;
		}
		GlobalSetting.currentActivity=this;
		GlobalSetting.isAppGoBackground=false;
		// Setting isReady here rather than in onCreate keeps page events from the first load,
		// before resume, from being sent.
		isReady = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		GlobalSetting.isAppGoBackground=true;
	}


	@Override
	public void onBackPressed() {
		exitEvent();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(DEV, "onKeyDown event=" + event);
		if (event != null) {
	        switch(keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        		exitEvent();
	            return syncEnable;
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	            return syncEnable;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	            return syncEnable;
	        case KeyEvent.KEYCODE_DPAD_UP:
	            return syncEnable;
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        		return syncEnable;
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        	return syncEnable;
	        case KeyEvent.KEYCODE_BUTTON_A:
	        	return syncEnable;
	        default:
	        	return syncEnable;
	        }
		}
		else {
			return syncEnable;
		}
		
	}
	
	
	
	///////////////////////////////////////
	////////////////SYN////////////////////
	///////////////////////////////////////
	
    public Handler syncWebviewReceicerHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		syncApplicationSyncMessage( msg.obj.toString() );
    	}
    };
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("LifeCycle","onDestroy");
		// Teardown clears the ready flag and the buffer, detaches the handler from the receiver,
		// unregisters it while ignoring errors, blanks the page and clears isOpening.
		isReady = false;
		MessageBuffer.clear();
		SyncWebviewActivityReceicer.syncWebviewReceicerHandler=null;
		try
		{
			context.unregisterReceiver(syncWebviewActivityReceicer);
		}catch(Exception e){}
		Log.i("20140212", "SyncWebActivity onDestroy");
		if (webView != null)
			webView.loadUrl("about:blank");
		setIsOpening( false );
	}
	
	/**
	 * finish() does not stop this method, so the close message is still sent, and isReady is still
	 * true because onDestroy runs later.
	 */
	private void exitEvent() {
			syncWebviewActivity.finish();
		if ( syncEnable && isReady && Config.browserSyncMessageEnable) {
			sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser, "");
		}
	}
    
    
    /**
     * Loads the default URL directly, which skips NAVIGATETO, so no sync message is sent and
     * currentURL is not updated.
     */
    public void reset()
    {
    	webView.loadUrl( Config.defaultSyncWebUrl );
    }
    
    
    private void initialListener()
    {
		// The outer layout consumes every touch that reaches it.
		mainLayout.setOnTouchListener( new OnTouchListener() {
			public boolean onTouch( View v, MotionEvent e ) {
				return true;
			}
		} );
	    
	    urledittext.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String searchTxt = urledittext.getText().toString();
					if (searchTxt.indexOf("http://") == 0 || searchTxt.indexOf("https://") == 0)
						webView.loadUrl( urledittext.getText().toString() );
					else
						webView.loadUrl( "http://" + urledittext.getText().toString() );
					return true;
				}
				return false;
			}
		});
	    
	    browser_copy_url.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes the WebView's current URL into the hyperlink editor field, if there is
				// one, and closes the browser.
				if ( Main.editTextInHyperLinkObjectForURL != null ) {
					Main.editTextInHyperLinkObjectForURL.setText( webView.getUrl() );
				}
				finish();
			}
		});
	    
	    browser_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DebugMessage.functionLog( "SyncWebviewActivity", "browser_save" );
				String url = webView.getUrl();
				if ( url == null ) {
					url = navigateToURL;
				}
				// Needs the "action" extra. After the first save under "new", the action switches
				// to "edit", so later taps update the object instead of adding another.
				if ( bundle.getString("action").equals("new") ) {
					bundle.putString( "action", "edit" );
					Main.controller.webSearchDialogView.addWebSearchObject( Main.controller.webSearchDialogView.editText.getText().toString(), url );
				}
				else if ( bundle.getString("action").equals("edit") && Main.controller.webSearchDialogView.getWebSearchObject() != null ) {
					Main.controller.webSearchDialogView.getWebSearchObject().setSearchUrl( url );
				}
				new ToastMsg(context,  Utility.getString("saveMsg", "儲存成功"));
			}
		});
	    
	    browser_capture.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves a WebView screenshot as <slice>_<uuid>.dat in the resource directory, adds
				// it at the centre of the image section, and closes.
				if (isScreenCaptured == false) {
					isScreenCaptured = true;
					Bitmap bitmap = Utility.getScreenshot(webView, null, Bitmap.Config.ARGB_8888);
					File file = BitmapOperation.saveBitmapToFile(bitmap, Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator, Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat");
					Main.controller.externalPictureX = Main.controller.imageSection.getWidth()/2;
					Main.controller.externalPictureY = Main.controller.imageSection.getHeight()/2;
					Main.controller.imageSection.addExternalPicture(file.getAbsolutePath());
					new ToastMsg(context,  Utility.getString("capturingSucceeded", "擷取成功"));
					finish();
				}
			}
		});
	    
	    // browser_up goes back in history and browser_down goes forward; browser_back closes the
	    // screen like exitEvent.
	    browser_up.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 webView.goBack();
			}
		});
	    
	    browser_down.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 webView.goForward();
			}
		});
	    
	    browser_back.setOnClickListener(new OnClickListener() {
			public void onClick( View v ) {
				syncWebviewActivity.finish();
				
				if (syncEnable && isReady && Config.browserSyncMessageEnable) {
					sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser, "");
				}
			}
		});
    }
    
    
    public void NAVIGATETO(String url) {
	
    	if (url.indexOf("http://") != -1 && url.indexOf("http://") != 0) {
    		url = url.substring(url.indexOf("http://"));
    	}
    	else if (url.indexOf("https://") != -1 && url.indexOf("https://") != 0) {
    		url = url.substring(url.indexOf("https://"));
    	}
    	if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
    		return;
    	}
    
    	Log.i(DEV, "NAVIGATETO url="+ url);
    	
    	
    	
		if (url.equals(currentURL) == false ) {
			webView.loadUrl(url);
			currentURL = url;
		}
		
		// Sent even when the URL matched currentURL, so a navigate message received from a peer is
		// passed on again whenever this device's sync state allows sending.
		if (syncEnable && isReady && Config.browserSyncMessageEnable) {
			sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL, url);
		}
    }
    
    /**
     * Reverses the touch-listener maths: fraction times size, then times the local density factor.
     * For example, y = 0.3 with a content height of 2000 on xhdpi gives 600 * 2 = 1200.
     */
    public void SCROLLTO(double x, double y) {
    	int height = webView.getContentHeight();
    	int scrollX_pos = (int)(webView.getMeasuredWidth() * x);
    	int scrollY_pos = (int)(height * y);
    	
    	if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_XHIGH) {
    		webView.scrollTo(scrollX_pos * 2, scrollY_pos * 2);
    	}
    	else if (Config.device_screenLayoutDpi >= DisplayMetrics.DENSITY_HIGH) {
    		webView.scrollTo((int)(scrollX_pos * 1.5), (int)(scrollY_pos * 1.5));
    	}
    	else {
    		webView.scrollTo(scrollX_pos, scrollY_pos);
    	}
    }
    
    public void sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage browserSyncMessage, String synString)
	{
		// Sends only when this device is the sync sender or is observable; otherwise the message
		// is dropped without notice.
		if ((GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender)
				|| (GlobalSetting.screenSynObserveState==GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
		{
			Log.i("SYNC", "sendBrowserSyncMessage " + synString);
			MessagePackage messagePackage = new MessagePackage();
    		messagePackage.addMessageDataTypeBrowserSyncMessage(browserSyncMessage, synString);
    		MessagePackageController.sendMessageToServer(context, messagePackage);
		}
	}
    
    
    
    
    
    public void syncApplicationSyncMessage(String message)
	{
    	Log.i(DEV, "syncApplicationSyncMessage " + message);
		// "WEB_OPENBROWSER" is ignored, "WEB_NAVIGATETO:" has its 15-character prefix removed
		// before NAVIGATETO, and a scroll message parses the text after the last colon, so
		// "WEB_SCROLLTO:0.0;0.3" scrolls to 0.0, 0.3.
		if(message.equals("WEB_OPENBROWSER"))
		{
			;//NOP
		}else if(message.equals("WEB_CLOSEBROWSER"))
		{
			((Activity) context).finish();
			((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			// Cleared here right away, since onDestroy runs only later.
			SyncWebviewActivity.setIsOpening(false);
			Log.i("20140212", "SyncWebActivity finish");
		}
		else if ((message.indexOf("WEB_NAVIGATETO:")) == 0) {
			NAVIGATETO(message.substring(15, message.length()));
		}
		else if ((message.indexOf("WEB_SCROLLTO")) == 0) {
			String[] s = message.substring(message.lastIndexOf(":") + 1, message.length()).split(";");
			// Fewer than two parts, or a number that fails to parse, is logged and ignored rather
			// than thrown.
			if (s.length < 2) {
				Log.w(DEV, "syncApplicationSyncMessage malformed scroll message " + message);
				return;
			}
			try {
				SCROLLTO(Double.parseDouble(s[0]), Double.parseDouble(s[1]));
			}
			catch (NumberFormatException e) {
				Log.w(DEV, "syncApplicationSyncMessage malformed scroll message " + message);
			}
		}
	}
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
    	// Touches are still delivered to the views, and the active time is stamped only while
    	// logged in; the method returns false whatever the views did with the event.
    	super.dispatchTouchEvent(event);
    	if(GlobalSetting.isLogIn)
    		GlobalSetting.appActiveTime = (new Date()).getTime();
    	return false;
    }
    
    
}
