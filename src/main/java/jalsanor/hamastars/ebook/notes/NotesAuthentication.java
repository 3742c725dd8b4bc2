/*
 * Shows a login dialog, sends the entered or stored account details to a SOAP web service, and
 * turns the XML reply into a note list for the main controller. createDialog builds the dialog and
 * its fields. Its OK button copies the fields into GlobalSetting and starts a worker thread, which
 * calls getWebServiceReport and posts message codes to the handler on the thread that built this
 * object. The handler shows or hides the spinner and reports a failed call; on success it writes
 * the reply to a file, parses it with SAX and passes the result on. The shared webServiceResult
 * field carries the reply from the worker thread to the handler.
 */
package jalsanor.hamastars.ebook.notes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.StringXMLParser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class NotesAuthentication {
	String DEV = "NotesAutxxxion";
    private ProgressDialog progressDialog = null;
    
    /**
     * Timeout in milliseconds handed to HttpTransportSE for each call.
     */
    private final int timeout = 5000;
    private final String NAMESPACE = "http://tempuri.org/";
    
    /**
     * Endpoint, SOAP action and method name start from Config values and can be replaced through
     * initialParams before a request is sent.
     */
    private String URL = Config.noteListURL;
    private String MemberLogin_SOAP_ACTION = Config.noteListURL;
    private String SetRegistrationExtension_METHOD_NAME = Config.noteListMethod;
    
    private SoapObject request;
    
    private Context activity;
    private String passString;
    
    private CustomEditText accEdit;
    private CustomEditText passEdit;
    
    public AlertDialog.Builder builder; 

	int labelWidth ;
	int labelHeight;
	int editWidth;
	int editHeight;
	int labelTextSize;
	int editTextSize;
	int lineGap;
    
    RelativeLayout view;
    
    private final int windowWidth = 400;
    
    String webServiceResult;
    private List<Object> noteList;
    
    NotesAuthentication authentication;
    
    public NotesAuthentication(Context activity)
    {
    	this.activity = activity;
    	authentication = this;
    	
    	// Build.VERSION.SDK is a string, so it is parsed; API levels above 10 get one set of sizes
    	// and older levels get the other.
    	int sdkVer = Integer.valueOf(Build.VERSION.SDK);
    	
    	if(sdkVer > 10)
    	{
    		//3.0up
    		labelWidth = 60;
    		labelHeight = 40;
    		editWidth = 230;
    		editHeight = 40;
    		labelTextSize = 20;
    		editTextSize = 15;  
    		lineGap = 5;
    	}
    	else
    	{
    		//2.0
    		labelWidth = 80;
    		labelHeight = 40;
    		editWidth = 150;
    		editHeight = 50;
    		labelTextSize = 15;
    		editTextSize = 12;
    		lineGap = 5;
    	}
    	
    	
    	// The spinner dialog is created once and reused for every request; handler codes 101 and
    	// 100 show and dismiss it.
    	progressDialog = new ProgressDialog(this.activity);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.setMessage(Utility.getString("loadingpleasewait","載入中，請稍候！"));
    }
    
    public void initialParams(String url, String methodAction, String methodName)
    {
    	URL = url;
    	MemberLogin_SOAP_ACTION = methodAction;
    	SetRegistrationExtension_METHOD_NAME = methodName;
    	
    	Log.d(DEV,"WebService URL = " + URL);
    	Log.d(DEV,"WebService METHOD = " + SetRegistrationExtension_METHOD_NAME);
    }
    
    /**
     * Must run before show, since show uses the builder created here; the dialog is not
     * cancelable, so it closes only through its two buttons.
     */
    public void createDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);   
    	builder.setCancelable(false);
    	this.builder = builder;
    	
    	this.ViewBuild();
    	
    }
    
    /**
     * Fills this.builder, so createDialog must have set one first; it also creates accEdit and
     * passEdit, which getPassString, getaccEdit and getpassEdit read.
     */
    public void ViewBuild()
    {   
    	//base
    	LinearLayout base = new LinearLayout(activity);   
    	// The dialog body is fixed at windowWidth pixels wide, and its height fits its two rows.
    	LinearLayout.LayoutParams baseParam = new LinearLayout.LayoutParams(windowWidth, LayoutParams.WRAP_CONTENT);
    	base.setOrientation(LinearLayout.VERTICAL);
    	base.setLayoutParams(baseParam);
    	
		//account 
    	LinearLayout accountLayout = new LinearLayout(activity);
		LinearLayout passwordLayout = new LinearLayout(activity);
		
		accountLayout.setOrientation(LinearLayout.HORIZONTAL);
		passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Labels come from Config.StringsDic keys, padded with two spaces on each side and cut
		// with an ellipsis if they don't fit on one line.
		String msg = Config.StringsDic.get("account");
		TextView label = new TextView(activity);
		label.setText("  "+msg+"  ");	
		label.setTextSize(20);
		label.setSingleLine(true);
		label.setEllipsize(TextUtils.TruncateAt.END);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setPadding(5, 5, 5, 5);
		LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		accEdit = new CustomEditText(activity);
		accEdit.setTextSize(15);
		accEdit.setPadding(5,5,5,5);
		// Fields are prefilled with the last stored account and password, so a repeat login needs
		// no typing.
		accEdit.setText(GlobalSetting.Account);
		accountLayout.addView(label,labelParam);
		accountLayout.addView(accEdit, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		//password
		msg = Config.StringsDic.get("password");
		label = new TextView(activity);
		label.setText("  "+msg+"  ");	
		label.setTextSize(20);
		label.setSingleLine(true);
		label.setEllipsize(TextUtils.TruncateAt.END);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setPadding(5, 5, 5, 5);
		labelParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		passEdit = new CustomEditText(activity);
		passEdit.setTextSize(15);
		passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passEdit.setText(GlobalSetting.PassWord);
		passEdit.setPadding(5,5,5,5);
		passwordLayout.addView(label,labelParam);
		passwordLayout.addView(passEdit, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			
		base.addView(accountLayout);
		base.addView(passwordLayout);

    	builder.setView(base);
    	builder.setPositiveButton(Config.StringsDic.get("okMsg"), OK);
    	builder.setNegativeButton(Config.StringsDic.get("cancelMsg"),Cancle);
    }
    
    /**
     * Stores what was typed in GlobalSetting before starting the request, so later requests can
     * reuse it.
     */
    public DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener(){
	    public void onClick(DialogInterface Dialog, int which) 
	    {
	    	Log.d(DEV,"click OK");
	    	
	    	GlobalSetting.Account = accEdit.getText().toString();
	    	GlobalSetting.PassWord = passEdit.getText().toString();
	    	
	    	parserData();
	    }
    };
    
    /**
     * Dropping the builder means createDialog must run again before show can be called.
     */
    public DialogInterface.OnClickListener Cancle = new DialogInterface.OnClickListener(){
	    public void onClick(DialogInterface Dialog, int which) 
	    {
	    	Log.d(DEV,"click Cancle");
			builder = null;
	    }
    };
    
    
    public void parserData()
    {
    	startAuthentication();
    }

    /**
     * Variant for callers that handle the outcome themselves. The internal handler only shows and
     * hides the spinner, while outterHandler receives what 0 on failure, or what 1 with the reply
     * text in obj.
     */
    public void startAuthentication(final Handler outterHandler, final String fileName)
    {
        new Thread(new Runnable(){

            public void run()
            {
            	handler.sendEmptyMessage(101);     //startLoading

            	webServiceResult = getWebServiceReport(fileName);         //get the webservice report.
                
                // Dismissal of the spinner is posted before the outcome is sent to outterHandler.
                handler.sendEmptyMessage(100);
                if ( webServiceResult.equals("Error") )
                {
                	outterHandler.sendEmptyMessage(0);    //loginerror
                }
                else
                {
                	Message msg = new Message();
                	msg.what = 1;
                	msg.obj = webServiceResult;
                	outterHandler.sendMessage(msg);
                }
                
            }
        }).start();
    }
    
    /**
     * Used by the dialog's OK button. The empty file name makes getPassString derive one from the
     * target directory, and results go to the internal handler, which shows either the error alert
     * or the note list.
     */
    public void startAuthentication(){
        new Thread(new Runnable(){

            public void run()
            {
            	handler.sendEmptyMessage(101);     //startLoading

                webServiceResult = getWebServiceReport("");         //get the webservice report.
            
                if ( webServiceResult.equals("Error") )
                	handler.sendEmptyMessage(0);    //loginerror
                else
                {
                	Message msg = new Message();
                	msg.what = 1;
                	msg.obj = webServiceResult;
                	handler.sendMessage(msg);
                }
                
            }
        }).start();
    }
    
    /**
     * Returns the reply text, or the string "Error" whenever the call fails or gives no response.
     */
    private String getWebServiceReport(String fileName)
    {
        String result = null;
        
        // The request wraps one property, doc, which holds the XML built by getPassString, under
        // the tempuri namespace.
        request = new SoapObject(NAMESPACE, SetRegistrationExtension_METHOD_NAME);
        request.addProperty("doc", getPassString(fileName));  //set the passString
        
        // Uses a SOAP 1.2 envelope with dotNet set, so ksoap2 writes parameters in the form .NET
        // services read.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER12);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE ht = new HttpTransportSE(URL,timeout);

        try {

            ht.call(MemberLogin_SOAP_ACTION, envelope);
            // A reply that is not a SoapPrimitive throws ClassCastException here and lands in the
            // Throwable catch, which yields "Error".
            SoapPrimitive so = (SoapPrimitive)envelope.getResponse();    //get the result
            if( so != null )
                result = so.toString();

        } catch (IOException e) {
            e.printStackTrace();
            
            Log.e(DEV,"IOException:"+e.toString());
            
            result = null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.e(DEV,"XmlPullParserException"+e.toString());
            
            result = null;
        } catch (Throwable e) {
        	 e.printStackTrace();
             Log.e(DEV,"Throwable"+e.toString());
             
             result = null;
        }

        
        if( result == null )
            result = "Error";

        return result;
        
    }
    
    /**
     * Created in a field initializer with no Looper argument, so it is bound to the thread that
     * constructs this object. That thread needs a Looper, normally the UI thread, for the dialogs
     * shown here to work.
     */
    private Handler handler = new Handler(){
        
    	public void handleMessage(Message msg){
            
        	switch(msg.what){             
			// Failed call: hides the spinner and shows a non-cancelable alert whose OK button only
			// closes it.
			case 0:
                progressDialog.dismiss();        //the first step is dismissing the dialog
                
    		    AlertMessage alert = new AlertMessage(activity);
    			alert.setTitle( Config.StringsDic.get("loginerror") );
    			alert.createAlertDialog();
    			alert.getAlertDialog().setPositiveButton( Config.StringsDic.get("okMsg"), null);
    			alert.getAlertDialog().setCancelable(false);
    			alert.getAlertDialog().show();
                break;
            
            case 1:    	
                progressDialog.dismiss();
                
                // Marking the login as done makes later getPassString calls use the stored
                // GlobalSetting account instead of the dialog fields.
                GlobalSetting.isLogIn = true;
                
                String path = Config.getTargetDirectoryPath()+"/received.xml";
                // The parser reads from a file, so the reply is first written to received.xml in
                // the target directory; getBytes uses the platform default charset. If writing
                // fails, the error is only printed, and the parse that follows fails and is
                // logged.
                byte[] buf = webServiceResult.getBytes();
        		try {
        			FileOutputStream writer = new FileOutputStream(path);
        			writer.write(buf);
        			writer.close();
        		} catch (FileNotFoundException e1) {
        			e1.printStackTrace();
        		} catch (IOException e1) {
        			e1.printStackTrace();
        		}
        		
        		StringXMLParser parser = new StringXMLParser(activity);
        		SAXParserFactory localSAXParserFactory = SAXParserFactory.newInstance();
        		SAXParser localSAXParser;
				try {
					localSAXParser = localSAXParserFactory.newSAXParser();
					localSAXParser.parse(new File(path), parser);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					Log.e(DEV,"ParserConfigurationException  "+e.toString());
				} catch (SAXException e) {
					e.printStackTrace();
					Log.e(DEV,"SAXException  "+e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(DEV,"IOException  "+e.toString());
				}
    		    // getNoteList is read whether or not parsing raised an exception.
    		    noteList  = parser.getNoteList();
    			
    		    Main.controller.showNoteList(noteList);
    		    // The temporary file is removed once the list has been handed over.
    		    File f = new File(path);
    		    if( f.exists() )
    		    	f.delete();
    		    
                break;
            
            // Codes 100 and 101 only dismiss and show the spinner for the worker threads.
            case 100:
                progressDialog.dismiss();
                break;
                
            case 101:
                progressDialog.show();
                break;
            
            }
        }
        
    };
    
    /**
     * getPassString rebuilds passString on every call, so a value set here is replaced at the next
     * request.
     */
    public void setPassString(String ps)
    {
    	 passString = ps;
    }
    
    /**
     * Builds the XML sent as doc. An empty fileName is replaced by the last segment of the target
     * directory plus ".apa", so a target of /sdcard/books/abc gives abc.apa.
     */
    public String getPassString(String fileName)
    {
    	if( fileName.equals(""))
    		fileName = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/")+1, Config.getTargetDirectoryPath().length())+".apa";
    	
    	// user-supplied values are escaped so they cannot alter the request XML
        if( GlobalSetting.isLogIn )
        {
        	// Once logged in, stored GlobalSetting values are sent, and the MAC element is added
        	// only when Config.isControlYuan is set. Before login the text comes from the dialog
        	// fields, so ViewBuild must have run. The password goes through
        	// CipherUtility.getEncodePassword rather than htmlEncode.
        	if( Config.isControlYuan){

            	passString =  "<Book><Account>"+TextUtils.htmlEncode(GlobalSetting.Account)+"</Account><PassWord>"+CipherUtility.getEncodePassword(GlobalSetting.PassWord)+
    		    "</PassWord><Device>apa</Device><MAC>"+GlobalSetting.MacAddress+"</MAC><FileName>"+TextUtils.htmlEncode(fileName)+"</FileName></Book>";
    		}
        	else
        		passString =  "<Book><Account>"+TextUtils.htmlEncode(GlobalSetting.Account)+"</Account><PassWord>"+CipherUtility.getEncodePassword(GlobalSetting.PassWord)+
		    "</PassWord><Device>apa</Device><FileName>"+TextUtils.htmlEncode(fileName)+"</FileName></Book>";
        }
        else
        {
	        passString =  "<Book><Account>"+TextUtils.htmlEncode(accEdit.getText().toString())+"</Account><PassWord>"+CipherUtility.getEncodePassword(passEdit.getText().toString())+
		    "</PassWord><Device>apa</Device><FileName>"+TextUtils.htmlEncode(fileName)+"</FileName></Book>";
        }
	        
        return passString;
    }

    /**
     * Both getters read the dialog fields and need ViewBuild to have run first.
     */
    public String getaccEdit()
    {
    	return accEdit.getText().toString();
    }
    
    public String getpassEdit()
    {
    	return passEdit.getText().toString();
    }
    
    /**
     * Shows the dialog built by createDialog; the builder is null before that call and after
     * Cancel.
     */
    public void show()
    {
    	builder.show();
    }
    
    public List<Object> parserDataAndGetList()
    {

    	return null;
    }
}
