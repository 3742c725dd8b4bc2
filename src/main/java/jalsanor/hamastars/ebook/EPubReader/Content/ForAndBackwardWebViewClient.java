/*
 * Tracks page loads for the preload WebViews. onPageStarted clears isPageLoaded, and only the
 * final step of the background thread sets it again for a real page. When about:blank finishes,
 * the URL saved by EPubWebView.reloadPage is loaded, completing the two-step reload. For any other
 * page a thread waits 300 ms; in full-screen mode 0 it reapplies highlights and reflowable CSS on
 * the UI thread and then polls the content height. Audio is stopped on each finished page and
 * autoplay audio restarts on the first pane's current WebView.
 */
package jalsanor.hamastars.ebook.EPubReader.Content;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class ForAndBackwardWebViewClient extends WebViewClient {

    private EPubContentLoader contentLoader = null;
    /**
     * Written by runnables on the UI thread and read by the polling loop on the background thread.
     */
    private int contentHeight = 0;

    public ForAndBackwardWebViewClient(EPubContentLoader contentLoader) {
        this.contentLoader = contentLoader;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        ((EPubWebView)webView).isPageLoaded = false;
        ((EPubWebView)webView).currentContentHeight = 0;
    }

    @Override
    public void onPageFinished(final WebView webView, String url) {
        ((EPubWebView)webView).currentContentHeight = 0;
        //取得頁面內容高度
        EPubReader.javascriptController.getContentHeight((EPubWebView)webView);
        //關閉音效
        EPubReader.javascriptController.stopPageMusic((EPubWebView)webView);
        //開啟音效
        if (!EPubGlobalValue.autoPlayAudioID.equals(""))
            EPubReader.javascriptController.playPageMusic(EPubGlobalValue.firstWebView.currentContent);

        //空白頁載入完成後，進行下一頁面的載入作業
        if (url.equals("about:blank")) {
            // With an empty nextLoadedUrl nothing is loaded, and isPageLoaded stays false because
            // this branch never sets it.
            if (!((EPubWebView)webView).nextLoadedUrl.equals(""))
                EPubReader.loadingPageController.loadFilePage(contentLoader, ((EPubWebView)webView), ((EPubWebView)webView).nextLoadedUrl);
        }
        else {
            //進行重排註記 及 CSS設定
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Gives the page time to settle before highlights, CSS and height are
                        // requested.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                    //fullScreenType 為 0 時進入以下處理
                    if (EPubGlobalValue.fullScreenType == 0) {
                        GlobalSetting.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EPubReader.reFlowableNoteController.loadHighlightOfFilePage((EPubWebView) webView);

                                //重載註記樣式 及 排版CSS
                                EPubReader.javascriptController.setReflowableCSS((EPubWebView)webView);
                            }
                        });
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }

                        //取得頁面內容高度，最多重試 21 次
                        contentHeight = 0;
                        // Stops once the height is positive and at most 10 px over the view
                        // height: with webViewHeight 800, 805 ends the loop, while 1200 keeps it
                        // going for all 21 passes of about 100 ms each.
                        for (int i = 0; i <= 20; i++) {
                            if (contentHeight > 0 && (contentHeight - EPubGlobalValue.webViewHeight) <= 10)
                                break;

                            GlobalSetting.currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The value read each pass may come from an earlier posted
                                    // runnable, since the loop does not wait for this one.
                                    contentHeight = ((EPubWebView) webView).getContentHeight();
                                }
                            });
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    ((EPubWebView)webView).isPageLoaded = true;
                }
            }).start();
        }
    }
}
