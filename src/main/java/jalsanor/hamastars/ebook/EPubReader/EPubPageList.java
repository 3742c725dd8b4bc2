/*
 * Counts how many screens each book page splits into and drives the page seek bar. For reflowable
 * books, threadStart starts a worker thread that loads one page from the linear page list into
 * this view's own WebView. The worker waits for the load, the CSS and the layout, then sends a
 * message. The handler stores that page's screen count, adds it to totalPage, updates nowPage and
 * the seek bar, and calls threadStart again for the next index. Fixed-layout books skip measuring
 * and count one screen per page.
 */
package jalsanor.hamastars.ebook.EPubReader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubWebView;
import jalsanor.hamastars.ebook.EPubReader.Controller.JavascriptInterface;
import jalsanor.hamastars.ebook.Loader.Config;

public class EPubPageList extends FrameLayout {
    private EPubWebView webView = null;
    /**
     * Index into the linear page list of the page being measured. It only moves forward in the
     * handler and returns to 0 in resetPageList.
     */
    private int currentLoadedPageIndex = 0;
    private CreateThumbnailRunnable createThumbnailRunnable = null;
    private Thread createThumbnailThread = null;
    private Context context = null;
    private FrameLayout.LayoutParams webViewLayoutParams = null;
    /**
     * Set on the UI thread by onPageFinished and polled by the worker thread.
     */
    private boolean pageIsLoaded = false;
    public int[] totalPageArray = null;//store every single html page's total sub pages
    private boolean reCountTotalPage = false; // set when the total page has to be counted again
    /**
     * False until the worker has sized the WebView. restartHandler resets it so a new view size is
     * picked up.
     */
    private boolean layoutHasBeenSet = false;
    /**
     * Cleared by distoryThread so a message still in flight does nothing.
     */
    private boolean isThreadEnabled = true;
    /**
     * Shared counters: the sum of all measured screen counts, and the screen the reader is on,
     * counted from 1.
     */
    public static int totalPage = 0;
    public static int nowPage = 0;


    public EPubPageList(Context c) {
        super(c);
        context = c;
        // Sized from the linear page list, the one the worker loads from, so non-linear pages are
        // not counted.
        totalPageArray = new int[EPubReader.ePubBookProperty.getPageUrlList().size()];

        webView = new EPubWebView(c);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Exposes a JavascriptInterface object to page scripts under the name JSInterface.
        webView.addJavascriptInterface(new JavascriptInterface(c), "JSInterface");
        // Wide viewport, overview mode and a scale of 1 suit fixed-layout pages. threadStart turns
        // these off for reflowable books.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setInitialScale(1);
        this.addView(webView);
        currentLoadedPageIndex = 0;
    }

    public void threadStart() {
        // Fixed-layout pages are one screen each, so totalPage is simply the page count and
        // nowPage is the first view's currentPage. No thread is started.
        if (EPubGlobalValue.fullScreenType != 0) {
            for (int i = 0; i < totalPageArray.length; i++) {
                totalPageArray[i] = 1;
            }
            totalPage = EPubReader.ePubBookProperty.getPageUrlList().size();
            nowPage = EPubGlobalValue.firstWebView.currentPage;
            EPubReader.pageSeekBar.setMax(totalPage); // slider can drag on totalpages
            EPubReader.pageSeekBar.setProgress(nowPage); // current page shown by the seek bar
            EPubReader.seekBarPageView.setText(seekBarTextFormat(nowPage) + " / " + totalPage);
            return;
        }
        // Reflowable pages are laid out at the view's own width and at 100 percent scale, so
        // content width divided by view width gives a screen count. A new thread is started for
        // every page.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.setInitialScale(100);
        createThumbnailRunnable = new CreateThumbnailRunnable();
        createThumbnailThread = new Thread(createThumbnailRunnable);
        createThumbnailThread.start();
    }

    public void distoryThread() {
        // Cleared first so a queued message is ignored by the handler. Interrupting the thread
        // makes its load and CSS waits return early, and the worker's webView null checks stop its
        // later steps.
        isThreadEnabled = false;
        createThumbnailHandler.removeCallbacks(createThumbnailRunnable);
        createThumbnailRunnable = null;
        if (createThumbnailThread != null) {
            createThumbnailThread.interrupt();
            createThumbnailThread = null;
        }
        resetPageList();
        webView.destroy();
        webView = null;
    }

    private void resetPageList() {
        currentLoadedPageIndex = 0;
        // nowPage is not reset here; the seek bar only gets progress 0 until the next count.
        totalPageArray = new int[EPubReader.ePubBookProperty.getPageUrlList().size()];
        totalPage = 0;
        EPubReader.pageSeekBar.setProgress(0);
    }

    public void restartHandler() {
        // The flag makes the next handler message start over from page 0 instead of storing a
        // count measured with old settings. If every page has already been counted, no message is
        // coming, so counting restarts here directly.
        reCountTotalPage = true;
        layoutHasBeenSet = false;
        if (currentLoadedPageIndex == EPubReader.ePubBookProperty.getPageUrlList().size()) {
            resetPageList();
            reCountTotalPage = false;
            threadStart();
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            pageIsLoaded = true;
        }
    }

    private class CreateThumbnailRunnable implements Runnable {
        @Override
        public void run() {
            // Only the first page of a count sets up the view. It applies the text zoom, waits
            // until the shared view width is set, copies the shared view size onto this WebView,
            // and then waits 300 ms.
            if (!layoutHasBeenSet) {
                layoutHasBeenSet = true;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
                    }
                });

                while (EPubGlobalValue.webViewWidth == 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }

                webViewLayoutParams = new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setLayoutParams(webViewLayoutParams);
                    }
                });


                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }
            // Cleared before loadUrl is posted so a finish event from the previous page cannot end
            // the wait.
            pageIsLoaded = false;
            if (webView != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            // The index is read when the UI runnable runs, not when it is posted.
                            // It only changes in the handler, after this worker has sent its
                            // message.
                            webView.loadUrl("file://" + EPubReader.ePubBookProperty.getPageUrlList().get(currentLoadedPageIndex));
                        }
                    }
                });
                while (!pageIsLoaded) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt from distoryThread ends the worker here without sending a
                        // message.
                        return;
                    }
                }
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }

            if (webView != null) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Applies the reflowable CSS before measuring. The worker then waits until
                        // both reading views report their current content as loaded.
                        EPubReader.javascriptController.setReflowableCSS(webView);
                    }
                });
                while (!EPubReader.ePubBookContent.firstWebView.currentContent.isPageLoaded || !EPubReader.ePubBookContent.secondWebView.currentContent.isPageLoaded) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            // wait until the content height fits the view height, at most 16 tries
            int i = 0;
            try {
                // Polls every 100 ms while the content has no height yet, or while its scaled
                // height is more than 10 pixels above the view height. For example, 2000 * 1.0 -
                // 1200 = 800 keeps waiting. After the limit it measures anyway, and any exception
                // also ends the wait.
                while (webView != null && (webView.getContentHeight() <= 0 || webView.getContentHeight() * webView.getScale() - EPubGlobalValue.webViewHeight > 10)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    i++;
                    if (i > 15) {
                        break;
                    }
                }
            } catch (Exception e) {
            }
            if (webView != null) {
                // Hands off to the handler, which runs on the Looper of the thread that
                // constructed this view. There getContentWidth is read and the seek bar is
                // updated.
                createThumbnailHandler.sendMessage(new Message());
            }
        }
    }

    public Handler createThumbnailHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isThreadEnabled) {
                if (reCountTotalPage) {
                    resetPageList();
                    reCountTotalPage = false;
                    threadStart();
                } else {
                    // nowPage is recomputed only once the pages before the first view's current
                    // page have been counted, since it sums their counts.
                    if (currentLoadedPageIndex >= (EPubReader.ePubBookContent.firstWebView.currentPage - 1)) {
                        // In landscape, with the second view on its first page and not scrolled
                        // past the offset, the reader is on screen 1.
                        if (Config.ScreenWidth > Config.ScreenHeight && EPubGlobalValue.secondWebView.currentPage == 1 && EPubGlobalValue.secondWebView.scrollPosition <= EPubGlobalValue.scrollXOffset) {
                            nowPage = 1;
                        } else {
                            // The screen within the current page comes from the scroll position,
                            // plus the counts of all earlier pages. For width 1000, offset 0,
                            // scroll 2000 on page 3 with earlier counts 4 and 6: ceil(2.0) + 1 =
                            // 3, then 3 + 4 + 6 = 13.
                            nowPage = (int) Math.ceil((float) (EPubGlobalValue.firstWebView.scrollPosition - EPubGlobalValue.scrollXOffset) / EPubGlobalValue.webViewWidth) + 1;
                            if (nowPage == 0) nowPage = 1;
                            for (int i = 0; i < EPubReader.ePubBookContent.firstWebView.currentPage - 1; i++) {
                                nowPage += totalPageArray[i];
                            }
                        }

                    }

                    // Rounded ratio of content width to view width, so 5000 / 1000 gives 5 screens
                    // for this page.
                    totalPageArray[currentLoadedPageIndex] = Math.round(webView.getContentWidth() / (float) EPubGlobalValue.webViewWidth);
                    totalPage += totalPageArray[currentLoadedPageIndex];

                    EPubReader.pageSeekBar.setMax(totalPage);
                    EPubReader.pageSeekBar.setProgress(nowPage);
                    EPubReader.seekBarPageView.setText(seekBarTextFormat(nowPage) + " / " + totalPage);
                    currentLoadedPageIndex++;
                    // Chains to the next page. After the last one the index equals the list size,
                    // which restartHandler checks.
                    if (currentLoadedPageIndex < EPubReader.ePubBookProperty.getPageUrlList().size()) {
                        threadStart();
                    }
                }
            }
        }
    };

    /**
     * Zero-pads the value to the number of digits in totalPage, up to five, so 7 of 250 gives
     * "007".
     */
    public String seekBarTextFormat(int seekBarValue) {
        if (totalPage < 10) {
            return String.format("%01d", seekBarValue);
        } else if (totalPage < 100) {
            return String.format("%02d", seekBarValue);
        } else if (totalPage < 1000) {
            return String.format("%03d", seekBarValue);
        } else if (totalPage < 10000) {
            return String.format("%04d", seekBarValue);
        } else {
            return String.format("%05d", seekBarValue);
        }
    }
}
