/*
 * Hosts a Summernote rich-text editor in a WebView loaded from the app assets, with a
 * confirm/cancel toolbar placed into a layout the caller supplies. Content goes in through
 * setHtmlText, which injects escaped JavaScript. It comes back through getHtmlText, which asks the
 * page to call the window.android bridge and then briefly polls the htmlText field that the bridge
 * writes. previousHtmlText holds the restore point: loading and confirming (toolbar button or a
 * page alert) set it, and cancel restores it and notifies cancelHandler. The toolbar appears only
 * after setToolBarParent is called.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;

public class SummerNoteText extends WebView {

    private String DEV = "SummerNoteText";
    /**
     * Written by the JavaScript bridge and read by getHtmlText; while a read is pending it holds a
     * marker value.
     */
    private String htmlText = "";
    private View toolBarParent = null;
    /**
     * Starts null and is passed unchanged as the Message object on every confirm.
     */
    private HashMap<String,String> textAttr = null;

    private EditTextToolBar editTextToolBar;
    ImageSection imageSection;

    private Handler confirmHandler, cancelHandler;
    /**
     * Content that cancel restores; set when content is loaded and again on each confirm.
     */
    private String previousHtmlText;

    private Context context;
    protected HashMap<String, Object> attributeDictionary;

    public SummerNoteText(Context context) {
        super(context);
        this.context = context;
        enable_summernote();
    }

    public SummerNoteText(Context context, AttributeSet attrs) {
        super(context, attrs);
        enable_summernote();
    }

    public SummerNoteText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        enable_summernote();
    }

    /**
     * The toolbar is created on first use; it is moved out of any previous parent before being added
     * here, since a view may have only one parent.
     */
    public void setToolBarParent(ViewGroup toolBarParent){
        this.toolBarParent = toolBarParent;
        if (editTextToolBar == null){
            editTextToolBar = new EditTextToolBar(context);
        }
        if (editTextToolBar.getParent() != null){
            ((ViewGroup)editTextToolBar.getParent()).removeView(editTextToolBar);
        }
        toolBarParent.addView(editTextToolBar);
        // Raises the toolbar above the sibling views already in the new parent.
        editTextToolBar.bringToFront();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void enable_summernote(){

        //set web view
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page scripts reach this object as window.android; getHtmlText depends on that name to
        // receive the editor HTML.
        addJavascriptInterface(new MyJavaScriptInterface(), "android");
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        if(Build.VERSION.SDK_INT>=16) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        //load summernote.html (html file with summernote editor from assets directory)
        loadUrl("file:///android_asset/summernote/summernote.html");

        setWebChromeClient( new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                result.cancel();
                if (confirmHandler != null){
                    Message message1 = new Message();
                    message1.obj = textAttr;
                    confirmHandler.sendMessage(message1);
                }
                previousHtmlText = getHtmlText();

                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true claims the request, so the WebView opens no file chooser of its
                // own.
                return true;
            }
        });
    }

    //create the js interface
    class MyJavaScriptInterface {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getText(String html) {
            // Called from page JavaScript; overwriting the marker set in getHtmlText is what ends
            // that method's wait.
            htmlText = html;
        }
    }

    //load the given html content into the editor
    public void setHtmlText(final String html){

        //apply the content again once the page has finished loading
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //set editor content to html string
                setHtmlText(html);
            }
        });

        // reset empties the editor before code() inserts the new content.
        loadUrl("javascript:$('#summernote').summernote('reset');");
        // The html goes inside a single-quoted JS string, so backslashes are doubled first, then
        // quotes, newlines and carriage returns are escaped; doubling backslashes last would also
        // double the escapes just added. Example: a'b\c becomes a\'b\\c.
        loadUrl("javascript:$('#summernote').summernote('code', '" + html.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "');");

        // The new content becomes the cancel target at once, even before the page has applied it.
        setPreviousHtmlText(html);

    }

    public String getHtmlText(){

        //call the javascript function that get the editor
        String _return = "P/%TE5XpkAijBc%LjA;_-pZcbiU25E6feX5y/n6qxCTmhprLrqC3H%^hU!%q2,k'm`SHheoW^'mQ~zW93,C?~GtYk!wi/&'3KxW8"; //something that can't be the intended return value
        // The marker lets the loop tell a missing reply apart from any real reply, including an
        // empty editor.
        htmlText = _return;

        // Passes the innerHTML of the first .note-editable element to
        // MyJavaScriptInterface.getText.
        loadUrl("javascript:window.android.getText(document.getElementsByClassName('note-editable')[0].innerHTML);");

        //wait briefly for the javascript callback to return
        try {
            int timer=0;
            // With timer < 1 the loop sleeps at most once, so the wait is bounded at about 50 ms.
            while (htmlText.equals(_return) && timer < 1) {

                Thread.sleep(50);
                timer += 1;
            }
        } catch (Exception e) {
            // An interrupted sleep makes this message the returned text instead of editor HTML.
            htmlText = "Unable get the Text";
        }

        //nothing came back in time: return an empty string
        if (htmlText.equals(_return)) {
            htmlText = "";
        }
        return htmlText;
    }

    public void setPreviousHtmlText(String previousHtmlText) {
        this.previousHtmlText = previousHtmlText;
    }

    public String getPreviousHtmlText() {
        return this.previousHtmlText;
    }

    public void setConfirmHandler(Handler confirmClick){
        this.confirmHandler = confirmClick;
    }

    public void setCancelHandler(Handler cancelClick){
        this.cancelHandler = cancelClick;
    }
    /**
     * Vertical container: a right-aligned horizontal row holding the confirm and cancel buttons,
     * followed by a divider whose height is 1 scaled by the device DPI ratio.
     */
    public class EditTextToolBar extends LinearLayout{
        private LinearLayout baseLayout = null;
        private int buttonSize = (int) (CheckDeviceLayout.scaledRatioByDpi()*40);
        private Button confirmButton = null;
        private Button cancelButton = null;

        public EditTextToolBar(Context context){
            super(context);
            this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            this.setBackgroundColor(Color.TRANSPARENT);
            this.bringToFront();
            this.setOrientation(LinearLayout.VERTICAL);

            baseLayout = new LinearLayout(SummerNoteText.this.context);
            baseLayout.setOrientation(LinearLayout.HORIZONTAL);
            baseLayout.setGravity(Gravity.RIGHT);
            this.addView(baseLayout);

            View devivder = new View(SummerNoteText.this.context);
            devivder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (CheckDeviceLayout.scaledRatioByDpi()*1)));
            this.addView(devivder);

            confirmButton = new Button(SummerNoteText.this.context);
            confirmButton.setText(Utility.getString("okMsg","確定"));
            baseLayout.addView(confirmButton);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (confirmHandler != null){
                        Message msg = new Message();
                        msg.obj = textAttr;
                        confirmHandler.sendMessage(msg);
                    }
                    // Confirm order: notify the handler, then store the content read back from the
                    // page as the new cancel target, then show a notice dialog.
                    previousHtmlText = getHtmlText();
                    new AlertDialog.Builder(SummerNoteText.this.context).setTitle("編輯").setMessage("已變更文字").show();
                }
            });

            cancelButton = new Button(SummerNoteText.this.context);
            cancelButton.setText(Utility.getString("cancelMsg","取消"));
            baseLayout.addView(cancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With no stored content there is nothing to restore, but cancelHandler is
                    // still notified.
                    if (previousHtmlText !=  null) {
                        DebugMessage.errorLog("SummerNote", "cancel", previousHtmlText);
                        setHtmlText(previousHtmlText);
                    }
                    if (cancelHandler != null){
                        // Sends what = 0 with no payload.
                        cancelHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }
}
