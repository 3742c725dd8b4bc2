/*
 * Full-screen activity that shows an HTML5 book in a WebView and links it to screen
 * synchronization. onCreate reads the page URL and an optional pending sync string from the
 * intent. When the page finishes loading, that string goes once to the page's RcvCPac2 function;
 * otherwise an observing device asks the server for the current page. Page script reaches the
 * activity through the "android" bridge, whose eff forwards decoded page jumps when this device
 * leads and whose rtexit runs exit. A broadcast receiver registered only when sync is enabled
 * delivers sync messages, and exit announces the return to the bookcase before closing.
 */
package jalsanor.hamastars.ebook;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.socket.WebEBookBroadcastReceiver;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class WebEBookWebReader extends Activity {

    /**
     * Self reference that the inner classes use to send messages and to finish the activity.
     */
    private WebEBookWebReader webEBook = null;
    private RelativeLayout mainLayout = null;
    private WebView webView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here and in onResume, so GlobalSetting.currentActivity points at this activity on
        // creation and whenever it returns to the front.
        GlobalSetting.currentActivity = this;

        webEBook = this;

        // Android requires window features to be requested before setContentView is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Layout
        {
            mainLayout = new RelativeLayout(this);
            mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            setContentView(mainLayout);
        }

        //WebView
        {
            webView = new WebView(this);
            webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            mainLayout.addView(webView);

            webView.getSettings().setBuiltInZoomControls(false);
            // Wide viewport with overview mode loads the page zoomed out to fit the screen width.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setVerticalScrollbarOverlay(true);
            webView.setScrollbarFadingEnabled(true);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Lets page audio or video start without a tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            // Page script reaches these methods as window.android.rtexit() and
            // window.android.eff(...).
            webView.addJavascriptInterface(new JSInterface(), "android");

            webView.setWebViewClient(new CustomWebViewClient());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return false; // 支援 alert() 函數
                }
            });
        }

        //接收參數
        {
            if (getIntent() != null && getIntent().getExtras() != null) {
                // Stored before the URL is loaded, so onPageFinished finds it when the page
                // completes.
                if (getIntent().getExtras().getString("syncStringToHtml5") != null) {
                    syncStringToHtml5 = getIntent().getExtras().getString("syncStringToHtml5");
                }

                if (getIntent().getExtras().getString("bookUrl") != null) {
                    loadUrl(getIntent().getExtras().getString("bookUrl"));
                }
            }
        }

        if (Config.screenSynchronousEnable) {
            try {
                //註冊同步廣播接收器
                webEBookBroadcastReceiver = new WebEBookBroadcastReceiver(this);
                // Listens for the action Config.PackageName + "MAIN_RECEIVER"; any failure is
                // ignored and leaves the field null.
                registerReceiver(webEBookBroadcastReceiver, new IntentFilter(Config.PackageName + "MAIN_RECEIVER"));
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        GlobalSetting.currentActivity = this;

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //Exit
    public void exit() {
        if (Config.screenSynchronousEnable) {

            // Only a sending or observable device tells the others to return to the bookcase.
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
                    || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
                MessagePackage messagePackage = new MessagePackage();
                messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase, "");
                MessagePackageController.sendMessageToServer(webEBook, messagePackage);
            }

            try {
                // Wrapped because unregisterReceiver throws if registration in onCreate did not
                // happen.
                unregisterReceiver(webEBookBroadcastReceiver);
            } catch (Exception e) {
            }
        }

        webEBook.finish();
    }

    //WebView
    public void loadUrl(String url) {

        // javascript: URLs run script in the current page, so they do not replace the recorded
        // page URL.
        if (!url.startsWith("javascript:")) {
            currentUrl = url;
        }

        webView.loadUrl(url);
    }

    /**
     * 取得目前網頁的 URL
     */
    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Empty until the first loadUrl call with a non-script URL.
     */
    private String currentUrl = "";

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            //HTML5 Synchronous
            if (syncStringToHtml5 != null && !syncStringToHtml5.equals("")) {
                // escape so the value stays inside the JS string literal
                String escaped = syncStringToHtml5.replace("\\", "\\\\").replace("'", "\\'");
                // Example: the value a'b becomes javascript:RcvCPac2('a\'b'). Clearing the value
                // afterwards means only the first finished load delivers it; later loads take the
                // else branch.
                loadUrl("javascript:RcvCPac2('" + escaped + "')");
                syncStringToHtml5 = "";
            } else {
                // A device that is neither sender nor observable requests the current page index
                // after each load.
                if (Config.screenSynchronousEnable) {
                    //網頁載入完成送出網頁目前號碼需求
                    //只有觀察者執行
                    if (GlobalSetting.screenSynState != GlobalSetting.ScreenSynState.screenSynStateSender &&
                            GlobalSetting.screenSynObserveState != GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {

                        MessagePackage messagePackage = new MessagePackage();
                        messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPageIndex, "");
                        MessagePackageController.sendMessageToServer(webEBook, messagePackage);
                    }
                }
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    //JavascriptInterface
    private class JSInterface {

        @JavascriptInterface
        public void rtexit() {
            // exit sends the return-to-bookcase message when needed and finishes the activity.
            exit();
        }

        @JavascriptInterface
        public void eff(String actionStr) {

            // Commands arrive as "[scmd]" plus Base64 text, e.g. "[scmd]Z290bzEy" decodes to
            // "goto12", and a leading or observable device forwards page index "12" as a jump;
            // text without the prefix or other commands is ignored.
            if (actionStr.startsWith("[scmd]")) {//Screen Sync指令
                actionStr = actionStr.replace("[scmd]", "");
                // The decoded bytes are turned into text with the platform default charset.
                actionStr = new String(Base64.decode(actionStr, Base64.DEFAULT));

                if (Config.screenSynchronousEnable) {
                    if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender ||
                            GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
                        if (actionStr.startsWith("goto")) {
                            // replace removes every "goto" in the text, and the rest is sent
                            // unchanged as the page index.
                            String pageIndex = actionStr.replace("goto", "");
                            MessagePackage messagePackage = new MessagePackage();
                            messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage, pageIndex);
                            MessagePackageController.sendMessageToServer(webEBook, messagePackage);
                        }
                    }
                }
            }
        }
    }

    //HTML5 Synchronous
    private String syncStringToHtml5 = "";

    /**
     * The next onPageFinished passes this value to the page and then clears it.
     */
    public void setSyncStringToHtml5(String str) {
        syncStringToHtml5 = str;
    }

    //screen Synchronous
    //Broadcast Receiver
    private WebEBookBroadcastReceiver webEBookBroadcastReceiver = null;
}
