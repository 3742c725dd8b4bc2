/*
 * Hosts a WebView on a whiteboard page, placed by fractions of the design size. It loads either an
 * HTML snippet or, for YouTube embeds, the extracted src URL. The caller sets the attribute
 * dictionary, calls intital with the parent size, then calls one of the parseXml overloads, which
 * builds layoutParams and creates the WebView. startAction then loads the content, and release
 * stops it. Every link followed inside the page goes through loadurl. When progressDialogEnable is
 * true, a Handler shows a spinner on message 0 and hides it on message 1 once progress reaches
 * 100.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class HtmlScriptObject extends RelativeLayout implements ActionObject,ScaleAbleObject,ReleaseAbleObject,WhiteboardObject{

  protected HashMap<String, Object> attributeDictionary;
  public int parentWidth = 0;
  public int parentHeight = 0;
  public RelativeLayout.LayoutParams layoutParams;
  WebView webview;
  ProgressDialog pd ;
  private double scaleX,scaleY,scaleW,scaleH;
  Context context;
  private String htmlDocument;
  String DEV="HtmlScriptObject";
  /**
   * Offsets in design units added to the location before dividing. Set them with setOutXY before
   * parseXml() for them to take effect.
   */
  double outX=0,outY=0;
  private boolean progressDialogEnable = false;
  
  private Button CloseButton;
  /**
   * On a tablet with a YouTube document, reloads the extracted src URL. Otherwise url stays empty
   * and loadUrl receives that empty string. If extraction throws, url keeps the document text with
   * allowfullscreen removed, and if no src= is found it is null.
   */
  public OnClickListener CloseView = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String url="";
				if(Config.platForm == GlobalSetting.PlatForm.Tablet)
				{	
					if(htmlDocument.contains("www.youtube.com")){
				        	url=htmlDocument.replace("allowfullscreen","");
				    	try {
				    		url = DecodeUtobeUrl(url);
				    		DebugMessage.informationLog(DEV, "CloseView", "Url = "+url);
				    	} catch (Exception e) {
				    		e.printStackTrace();
		    				DebugMessage.informationLog(DEV, "CloseView", "Error");
				    	}
						webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				}
				webview.loadUrl(url);
			
		}
	};


  public HtmlScriptObject(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.TRANSPARENT);
		setBackgroundResource(0);
	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
    this.attributeDictionary = attributeDictionary;
  }

  /**
   * The handler must exist before loadurl or onProgressChanged send messages, so call intital
   * before parseXml. A no-argument Handler binds to the calling thread's Looper.
   */
  public void intital(int parentWidth, int parentHeight) {
	  if(progressDialogEnable)
			initialHandler();
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		}

  /**
   * Scale fractions and htmlDocument are set only on the SAX path; otherwise they keep earlier
   * values, which are 0 and null on a new object. Example: X 200, outX 50 and
   * InitialTargetSize.Width 1000 give scaleX 0.25, and a parent 800 wide then gives leftMargin
   * 200.
   */
  public void parseXml() {
	  
	    layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);				
		if(Config.useSAXPaser==true)
		{
			scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+outX)/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+outY)/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			htmlDocument = attributeDictionary.get("htmlDocument").toString();
		}
		layoutParams.leftMargin = (int)(parentWidth * scaleX);
		layoutParams.topMargin = (int)(parentHeight * scaleY);
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int)(parentHeight * scaleH);
		setWebView();
	}
  
  /**
   * Works like parseXml(), but x, y, width and height come from the caller in design units. Only
   * InitialTargetSize is read from the dictionary, and outX and outY are not added.
   */
  public void parseXml(double width,double height,double x,double y,String html) {
	  
	    layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);				
		if(Config.useSAXPaser==true)
		{
			scaleX = x/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleY = y/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			scaleW = width/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = height/Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			htmlDocument = html;
		}
		layoutParams.leftMargin = (int)(parentWidth * scaleX);
		layoutParams.topMargin = (int)(parentHeight * scaleY);
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int)(parentHeight * scaleH);
		setWebView();
	}
  
  /**
   * Uses the caller's layout params as given and leaves the scale fractions untouched, so a later
   * reScaling computes from whatever fractions were stored before.
   */
  public void parseXml(RelativeLayout.LayoutParams layoutParams,String html){

	  this.layoutParams = layoutParams;
	  htmlDocument = html;
	  setWebView();
  }
  
  /**
   * Each call creates a new WebView and adds it with layoutParams, so the margins place the
   * WebView inside this layout. JavaScript is on and script-opened windows are off.
   */
  public void setWebView()
  {
	  	webview = new WebView(context);
	  	webview.setBackgroundColor(Color.TRANSPARENT);
	  	WebSettings settings = webview.getSettings();
	  	settings.setJavaScriptEnabled(true);
	  	settings.setJavaScriptCanOpenWindowsAutomatically(false);
	  	settings.setSupportZoom(true);
		webview.setClickable(true);
		DebugMessage.informationLog(DEV, "setWebView", "file://" + Config.getTargetDirectoryPath());
			
        addView(webview,layoutParams);
        
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                loadurl(view,url);
                DebugMessage.informationLog(DEV, "setWebView.setWebViewClient", "url=" + url);
                
                // Returning true stops the WebView from loading the link itself; loadurl loads it
                // instead.
                return true;
            }

        });
        
        webview.setWebChromeClient(new WebChromeClient()
        {
        	@Override
        	public void onProgressChanged(WebView view, int progress) 
        	{
        		// Message 1 hides the spinner once the page reports full progress.
        		if(progress == 100 && progressDialogEnable)
        		{
        			handler.sendEmptyMessage(1);
        		}
                super.onProgressChanged(view,progress);
            }
        });
      if(progressDialogEnable)
      {
    	  pd = new ProgressDialog(context );
    	  pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	  pd.setMessage(Utility.getString("loadingpleasewait", "載入中，請稍候！"));
      }
    	  
       
  }
   

  
  // Returns the value of the first src="..." attribute, or null if there is none
  public String DecodeUtobeUrl(String string) throws SAXException, ParserConfigurationException, IOException
	{
  	// Example: a document containing src="a/b" gives a/b. The text after the first src=" is cut at
  	// the next quote; with no closing quote, substring(0, -1) throws
  	// StringIndexOutOfBoundsException.
  	String str = null;
  	DebugMessage.informationLog(DEV, "DecodeUtobeUrl", "1 string=" + string);
  	if(string.contains("src="))
  	{
  		String regexString = "src=\"";
  		str = string.substring(string.indexOf(regexString) + regexString.length(), string.length());
  		DebugMessage.informationLog(DEV, "DecodeUtobeUrl", "2 str=" + str);
  		
  		regexString = "\"";
  		str = str.substring(0, str.indexOf(regexString));
  		DebugMessage.informationLog(DEV, "DecodeUtobeUrl", "str=" + str);
  	}
  
  	return str;

	}
   
 public void loadurl(final WebView view,final String url)
    {
            // Posts message 0 to show the dialog through the handler, because the dialog must be
            // shown on the thread that owns the handler; the WebView, too, loads on its own thread.
            new Thread(){
                    public void run() {
                    	if(progressDialogEnable)
                        handler.sendEmptyMessage(0);
                        // view.post runs loadUrl on the thread that owns the WebView rather than
                        // on the new thread.
                        view.post(new Runnable() {
                            public void run() {
                                view.loadUrl(url);
                            }
                        });
                    }
            }.start();
    }
  
  public void initialHandler()
   {
   	handler = new Handler() { 
               @Override
               public void handleMessage(Message msg) {
            	   // Messages are ignored if the handler's thread is interrupted. pd must already
            	   // exist, which setWebView ensures when progressDialogEnable is true.
            	   if( !Thread.currentThread().isInterrupted() ){
            		   switch(msg.what){ 
            		   case 0: 
              			
                           pd.show(); 
                           break; 
            		   case 1: 
                           pd.hide(); 
                           break; 
            		   }
            		      }
                       super.handleMessage(msg); 
            		   } 

               };
   }
  
  Handler handler;

	@Override
	public void release() {
		
		// Stops any load and drops the WebView and the dialog. Calling startAction or CloseView
		// after this would dereference a null webview.
		if(webview!=null) 
		{
			webview.stopLoading();
			webview.removeAllViews();
			webview=null;
		}
		if(pd!=null){
		pd.dismiss();
		pd=null;
		}
	}

	@Override
	public void reScaling(int width, int height) {
		    // Edits the same params object the WebView was added with, so the WebView's position
		    // and size change. parentWidth and parentHeight are not updated here. Example: scaleW
		    // 0.5 with width 1200 gives 600.
		    layoutParams.leftMargin = (int)(width * scaleX);
		    layoutParams.topMargin = (int)(height * scaleY);
		    layoutParams.width = (int)(width * scaleW);
		    layoutParams.height = (int)(height * scaleH);
	}
 
	public void setOutXY(double outX,double outY)
	{
		this.outX = outX;
		this.outY = outY;
	}

	@Override
	public void startAction() {
		String url="";
		// allowfullscreen is removed before extraction, and any exception from it is swallowed,
		// which leaves url null.
		if(htmlDocument.contains("www.youtube.com")){
			String html = htmlDocument.replace("allowfullscreen","");
			url = null;
			try {
				url = DecodeUtobeUrl(html);
			} catch (Exception e) {
			}
		}
		// When a YouTube src is found, ?autoplay=1 is appended to it. A null url or any other
		// document is loaded as HTML text with loadData.
		if(htmlDocument.contains("www.youtube.com") && url != null)
		{
			webview.loadUrl(url+"?autoplay=1");
		}
		else
		{
			webview.loadData(htmlDocument, "text/html", "utf-8");
		}
	}

	@Override
	public void stopAction() {
		
		
	}
	@Override
	public String getIdentifier() {
		return attributeDictionary.get("Identifier").toString();
	}

	@Override
	public int getLayerIndex() {
		// A missing LayerIndex means layer 0; a non-numeric one throws NumberFormatException.
		if(attributeDictionary.containsKey("LayerIndex"))
		{
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		return 0;
	}
}
