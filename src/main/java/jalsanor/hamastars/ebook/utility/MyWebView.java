/*
 * A WebView that runs JavaScript on a transparent, software-rendered background and reports each
 * link navigation to a Handler. When a navigation is intercepted, the inner client loads the URL
 * and posts it under "URL" in a message with what 0.
 */
package jalsanor.hamastars.ebook.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import jalsanor.hamastars.ebook.Web.DownLoader;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebView extends WebView {

	public Handler handler;
	String DEV = "MyWebView";
	Context context;
	DownLoader downloader;
	String downloadPath = null;
	AbsoluteLayout.LayoutParams webviewLayout;
	String returnUrl = null;

	public MyWebView(Context context) {
		super(context);
		
		this.context = context;
		setWebView();
		
	}

	/**
	 * Must be set before the first link navigation, because sendMessage posts to this handler
	 * directly.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public void updateURL(String url) {
		DebugMessage.informationLog(DEV, "updateURL", "updateURL url="+url);
		this.loadUrl(url);
	}
	
	public void setWebView(){
		this.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.getSettings().setJavaScriptEnabled(true);
		this.setWebViewClient(new MyWebViewClient());
		// Progress updates are received but ignored.
		this.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
			
		});
	}
	
	private class MyWebViewClient extends WebViewClient {
		
		/**
		 * Loads the URL in this view, posts it to the handler, and returns false so the WebView
		 * also continues the navigation itself.
		 */
		@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
				DebugMessage.informationLog(DEV, "setWebView.setWebViewClient.shouldOverrideUrlLoading", "shouldOverrideUrlLoading url="+url);
				sendMessage(url);
				
	            return false;
			}
	}
	
	/**
	 * Each navigation produces a new Message with what 0 and a Bundle holding the URL under key
	 * "URL".
	 */
	private void sendMessage(String url) {
		Message msg = new Message();
		msg.what = 0;
		Bundle data = new Bundle();
		DebugMessage.informationLog(DEV, "sendMessage", "sendMessage url="+url);
		data.putString("URL", url);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public void getMessage() {
		
	}
}
