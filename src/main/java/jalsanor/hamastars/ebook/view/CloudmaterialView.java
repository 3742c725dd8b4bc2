/*
 * Shows a login page in a web view over a translucent black overlay and fetches images when the
 * page navigates to a URL whose query carries CloudMaterialDownload. MyWebView reports URLs to the
 * handler as message 0. The handler parses the query and starts a worker thread, which resolves
 * each comma-separated id through a web service, caches and copies the image file, and posts
 * messages back. Messages 1 and 2 show and hide the progress dialog, 3 passes a copied file path
 * to imageSection, and 4 hides this view. start must be called to load the page, and imageSection
 * must be set before a download runs.
 */
package jalsanor.hamastars.ebook.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.MyWebView;
import jalsanor.hamastars.ebook.utility.WebService;

public class CloudmaterialView extends RelativeLayout{
	final String DEV = "CloudmaterialView";
	
	final String url = Config.HOST_URL + "Login.aspx";
	
	Context context;
	CloudmaterialView cloudmaterialView;
	MyWebView webview;
	ProgressDialog pd;
	RelativeLayout.LayoutParams webviewParams;
	public ImageSection imageSection;
	
	public CloudmaterialView(Context context) {
		super(context);
		this.context = context;
		cloudmaterialView = this;
		webview = new MyWebView(context);
		// handler is a field initializer, which runs before this constructor body, so it is
		// already non-null here.
		webview.setHandler(handler);
		webview.setPadding(100, 50, 100, 50);
		// webview
		WebSettings settings = webview.getSettings();
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		
		// High and medium densities use MEDIUM zoom, low uses CLOSE, and any other density keeps
		// the MEDIUM default.
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			Log.d(DEV, "DENSITY_HIGH");
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			Log.d(DEV, "DENSITY_MEDIUM");
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_LOW:
			Log.d(DEV, "DENSITY_LOW");
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		default:
			break;
		}
		settings.setDefaultZoom(zoomDensity);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		webviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		webviewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(webview, webviewParams);
		this.setBackgroundColor(Color.BLACK);
		// Alpha 150 of 255 keeps the content behind the overlay partly visible.
		this.getBackground().setAlpha(150);
		
		// pd
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("下載圖片中");
		pd.setCancelable(false);
		
	}
	public void start(){
		webview.updateURL(url);
	}
	/**
	 * Returns the Src attribute of the first Image element. A null response, or a missing Image
	 * element (item(0) is then null), throws inside the try, so the method returns null. A missing
	 * attribute yields an empty string, which the caller also skips.
	 */
	private String xmlStringPaser(String xmlString){
		Log.d(DEV , "xmlString=" + xmlString);
		StringReader is;
		InputSource inputSource;
		DocumentBuilderFactory dbf = null;
		dbf = DocumentBuilderFactory.newInstance();
		// the response never needs a DOCTYPE; rejecting it blocks external entities
		try{
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			Log.e(DEV, e.toString());
		}
		dbf.setExpandEntityReferences(false);
		try{
			is = new StringReader(xmlString);
			inputSource = new InputSource(is);
			DocumentBuilder db = dbf.newDocumentBuilder();					      
			Document d =db.parse(inputSource);
			Element root = d.getDocumentElement();
			String result = null;
			if(root != null){
				Log.d(DEV , "root!=null");
				NodeList imageList = root.getElementsByTagName("Image");
				Log.d(DEV , "ImageList = " + imageList.toString());
				Element image = (Element)imageList.item(0);
				result = image.getAttribute("Src");
			}
			return result;
		} catch (Exception e) {  
			Log.e(DEV, e.toString());  
			return null;
	    } 

	}
	/**
	 * Splits key=value pairs on '&'; a later duplicate key overwrites an earlier one. The loop
	 * ends when no '=' remains. Text up to a '&' placed before the next '=' is skipped.
	 */
	private HashMap<String, String> getParams(String paramsString){
		
		HashMap<String, String> result = new HashMap<String, String>();
		// Example: a=1&b=2 takes the & branch and stores a → 1, leaving b=2. The last-pair branch
		// then stores b → 2 and empties the string, which ends the loop.
		while(paramsString.contains("=")){
			Log.d(DEV , "paramsString=" + paramsString);
			if(paramsString.contains("&")){
				if(paramsString.indexOf("&") < paramsString.indexOf("=")){
					paramsString = paramsString.substring(paramsString.indexOf("&") + 1);
					continue;
				}
				String key = paramsString.substring(0, paramsString.indexOf("="));
				String value = paramsString.substring(paramsString.indexOf("=") + 1, paramsString.indexOf("&"));
				paramsString = paramsString.substring(paramsString.indexOf("&") + 1 , paramsString.length());
				result.put(key, value);
			}else{
				String key = paramsString.substring(0, paramsString.indexOf("="));
				String value = paramsString.substring(paramsString.indexOf("=") + 1, paramsString.length());
				paramsString = "";
				result.put(key, value);
			}
		}
		return result;
	}
	
    /**
     * Created without a Looper, this handler runs on the thread that constructs the view, so the
     * worker thread reaches the dialog, imageSection and visibility only through these messages.
     */
    private  Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	switch(msg.what){
        	case 0:
        		Bundle bundle = msg.getData(); 
        		if(bundle!=null){
        			String url = bundle.getString("URL");
        			Log.d(DEV, "url=" + url);
        			if(url!=null){
        				if(url.contains("?")){
        					// Only the text after the last "?" is parsed.
        					String paramsString = url.substring(url.lastIndexOf("?") + 1, url.length());
        					HashMap<String , String> hash = getParams(paramsString);
        					if(hash.containsKey("CloudMaterialDownload")){
        						Log.d(DEV, "hash.containsKey  CloudMaterialDownload");
        						final String valuetemp = hash.get("CloudMaterialDownload");
        						Thread thread = new Thread(new Runnable() {
									
									@Override
									public void run() {
										Log.d(DEV, "start Thread valuetemp="+ valuetemp);
										
										
										// Queued in order: the progress dialog shows, then the
										// overlay hides, before any download starts.
										handler.sendEmptyMessage(1);
										handler.sendEmptyMessage(4);
										String[] splitedValuetemp = valuetemp.split(",");
										
										for(int i = 0 ; i < splitedValuetemp.length ; i++){
											// A fresh UUID per id under the current slice's name
											// keeps copies of repeated ids from overwriting each
											// other.
											String URLString = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator ;
											String destFilePath = new File(URLString + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat").getAbsolutePath();
											WebService webService = new WebService(Config.GetDownloadXMLURL, Config.GetDownloadXMLMethod);
											// Each id is requested in turn on this thread; a null
											// or empty Src skips that id and sends no message 3.
											String responseString = webService.getWebServiceReportString("DownloadString", splitedValuetemp[i]);
											String fileUrl = xmlStringPaser(responseString);
											Log.d(DEV, "url=" + fileUrl);
						    				if(fileUrl!=null && !fileUrl.equals("")){
						    					String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
						    					Log.d(DEV, "fileName=" + fileName);
						    					
						    					File file = new File(Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath + "/" + fileName);
						    					Log.d(DEV, "Config.ModifyRootDirectoryPath=" + Config.ModifyRootDirectoryPath);
						    					// The cache is keyed by file name alone, so an
						    					// existing file with that name is reused without
						    					// downloading.
						    					if(!file.exists())
						    						FileOperation.getUrlImageSaveToFile(fileUrl, Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath + "/" + fileName);
						    					
						    					// copy the cached image into the book's resource directory
						    					FileOperation.copyFile(Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath + "/" + fileName, destFilePath);
						    					Message msg = new Message();
												msg.what = 3;
												msg.obj = destFilePath ;
												handler.sendMessage(msg);
						    				}
										}
										
										// Sent once the loop finishes, however many ids were
										// skipped.
										handler.sendEmptyMessage(2);
										
									}
								});
        						thread.start();
        						
        					}
        				}
        			}
        		}
        		break;
        	case 1:
        		pd.show();
        		break;
        	case 2:
        		pd.hide();
        		break;
        	case 3:
        		String picturePath = (String)msg.obj;
        		// imageSection must already be set, or this throws NullPointerException.
        		imageSection.addExternalPicture(picturePath);
        		break;
        	case 4:
        		cloudmaterialView.setVisibility(View.GONE);
        		break;
        	}
        }
        
    };
}
