/*
 * An embedded browser panel whose local navigation, scrolling and closing are broadcast to other
 * devices through Main.controller, and which applies NAVIGATETO and SCROLLTO commands received
 * from them. Config.browserSyncMessageEnable chooses between dedicated browser sync messages and
 * plain application messages with a WEB_ prefix, and syncEnable gates every outgoing message.
 * Scroll positions travel as fractions of the view width and content height, so each device maps
 * them onto its own size.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class SyncWebView extends RelativeLayout{

	final String DEV = "SyncWebAView";
	LayoutInflater inflater = null;
	EditText urledittext;
	WebView webView1;
	LinearLayout baseLayout;
	Button browser_up,browser_down,browser_back;
	/**
	 * Self reference used by the anonymous listeners, where this is the listener.
	 */
	SyncWebView syncWebView;
	Context context;
	/**
	 * When false, navigation, scrolling and closing still happen locally but no message is sent.
	 */
	public boolean syncEnable=true;
	// hides the soft keyboard once editing of the url is done
	public TextView.OnEditorActionListener onEditorActionListener=new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			urledittext.clearFocus();
			InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(urledittext.getWindowToken(), 0);
			return true;
		}
	};
	public SyncWebView(Context context) {
			super(context);
			this.context=context;
			syncWebView=this;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Config.isExecutiveYuanV2 chooses between two layouts; both must provide the button,
			// url field and webView ids looked up below.
			if(Config.isExecutiveYuanV2)
				baseLayout = (LinearLayout)inflater.inflate(R.layout.syncwebview2, null);
			else
				baseLayout = (LinearLayout)inflater.inflate(R.layout.syncwebview, null);
			addView(baseLayout,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			setBackgroundColor(Color.WHITE);

			browser_up=(Button)findViewById(R.id.browser_up);
			browser_down=(Button)findViewById(R.id.browser_down);
			browser_back=(Button)findViewById(R.id.browser_back);
			urledittext=(EditText)findViewById(R.id.urledittext);
			webView1=(WebView)findViewById(R.id.webView);
			urledittext.setSingleLine(true);
			webView1.getSettings().setJavaScriptEnabled(true);
			webView1.getSettings().setUserAgentString("Mozilla/5.0");
			// Both page callbacks copy the url into the edit text and send it, so one load with
			// syncEnable on sends the navigate message twice, once at start and once at finish.
			webView1.setWebViewClient(new WebViewClient() {	
				  @Override
				  public void onPageStarted(WebView view, String url, Bitmap facIcon) {
					  Log.d(DEV,"onPageStarted url="+url);
					  urledittext.setText(url);
					  if(syncEnable)
					  {
						  if (Config.browserSyncMessageEnable) 
							  Main.controller.sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL, url);
						  else
							  Main.controller.sendApplicationSyncMessage("WEB_NAVIGATETO:"+url);
					  }
				  }

				  @Override
				  public void onPageFinished(WebView view, String url) {
					  Log.d(DEV,"onPageFinished url="+url);
					  urledittext.setText(url);
					  if(syncEnable)
					  {
						  if (Config.browserSyncMessageEnable) 
							  Main.controller.sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL, url);
						  else
							  Main.controller.sendApplicationSyncMessage("WEB_NAVIGATETO:"+url);
					  }
				  }

			});
			initialListener();
			
			// The client is set before this first load, so with syncEnable still at its default of
			// true the default page is broadcast as well.
			webView1.loadUrl(Config.defaultSyncWebUrl);
			webView1.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Scroll is reported only when a finger lifts; returning false lets the
					// WebView handle the touch and scroll normally.
					if(arg1.getAction()==MotionEvent.ACTION_UP)
					{
						int measuringWidth = webView1.getMeasuredWidth();
						int contentHeight =  webView1.getContentHeight();
						int curScrollX = webView1.getScrollX();
						int curScrollY = webView1.getScrollY();
						
						Log.d(DEV,"webview height = "+contentHeight+",   width = "+measuringWidth+" x="+curScrollX+"  y="+curScrollY);
						
						if(syncEnable)
						{
							// For scrollY 500 over a content height of 2000 the Y fraction is
							// 0.25, and the pair is sent as "x;y"; a content height or measured
							// width of 0 makes the double division give Infinity or NaN rather
							// than throw.
							double widthScale=(double)curScrollX/(double)measuringWidth;
							double heightScale=(double)curScrollY/(double)contentHeight;
							if (Config.browserSyncMessageEnable) 
								Main.controller.sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser, ""+widthScale+";"+heightScale);
							else
								Main.controller.sendApplicationSyncMessage("WEB_SCROLLTO:"+widthScale+";"+heightScale);
						}
					}
					return false;
				}
			});
		}
	public void reset()
	{
		webView1.loadUrl(Config.defaultSyncWebUrl);
	}
	private void initialListener()
	{
		// Consuming every touch on the container keeps taps from reaching views behind the panel.
		this.setOnTouchListener(new OnTouchListener() {		
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		urledittext.setOnKeyListener(new OnKeyListener() {		
			@Override
			public boolean onKey(View arg0, int keycode, KeyEvent keyevent) {
				if (keyevent.getAction()==KeyEvent.ACTION_DOWN&&keycode==KeyEvent.KEYCODE_ENTER)
				{				
					String url=urledittext.getText().toString();
					if(url.indexOf("http://")==0||url.indexOf("https://")==0)
						webView1.loadUrl(urledittext.getText().toString());
					else				
						webView1.loadUrl("http://"+urledittext.getText().toString());
					
					return true;
				}				
				return false;
			}
		});
		browser_up.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// browser_up moves back in history and browser_down moves forward.
				webView1.goBack();
			}
		});
		browser_down.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				webView1.goForward();		
			}
		});
		browser_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closing only hides the panel, and the page stays loaded for the next time it is
				// shown.
				syncWebView.setVisibility(View.GONE);
				if(syncEnable)
				{
					if (Config.browserSyncMessageEnable)
						Main.controller.sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser, "");
					else
						Main.controller.sendApplicationSyncMessage("WEB_CLOSEBROWSER");
				}

			}
		});
	}


	public void NAVIGATETO(String url)
	{
		Log.i(DEV,"url="+url);
		// Only http and https urls are loaded; loading one triggers onPageStarted, which sends it
		// on again if syncEnable is true.
		if(!isWebUrl(url))
		{
			Log.w(DEV,"NAVIGATETO ignored, unsupported url");
			return;
		}
		webView1.loadUrl(url);
	}
	private boolean isWebUrl(String url)
	{
		if(url==null)
			return false;
		// The scheme is compared without regard to case after trimming; a bare host such as
		// example.org has no scheme and is rejected.
		String scheme=Uri.parse(url.trim()).getScheme();
		return scheme!=null&&(scheme.equalsIgnoreCase("http")||scheme.equalsIgnoreCase("https"));
	}
	public void SCROLLTO(double curScrollXScale,double curScrollYScale)
	{
		// Reverses the fraction from the touch listener against this view's own sizes: 0.25 with a
		// local content height of 3000 scrolls to y 750.
		int measuringHeight=webView1.getContentHeight();
		int measuringWidth=(int)(webView1.getMeasuredWidth()*curScrollXScale);
		int measuringHeightSync=(int)(measuringHeight*curScrollYScale);
		Log.i(DEV,"Receive SCROLLTO "+curScrollXScale+","+curScrollYScale);
		webView1.scrollTo(measuringWidth, measuringHeightSync);
	}
}
