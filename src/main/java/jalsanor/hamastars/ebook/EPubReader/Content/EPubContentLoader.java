/*
 * Manages one reader pane as three stacked EPubWebViews: a visible current page and two hidden
 * ones that preload the next and previous file pages, with a NoteView overlay on top. The current
 * WebView uses ContentWebViewClient and reports every scroll to the content controller, while the
 * forward and backward WebViews share one ForAndBackwardWebViewClient. When a preload message
 * reaches checkPreLoadingIsDoneHandler, its URL's file page index is compared with
 * forwardContentPage - 1 and backwardContentPage - 1, the loaded page controller swaps WebViews,
 * and follow-up work is chosen by full-screen mode and orientation. Scroll state such as
 * scrollPosition and isScrollXDecided is shared with those controllers. release must be the last
 * call, since it nulls every view field.
 */
package jalsanor.hamastars.ebook.EPubReader.Content;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jalsanor.hamastars.ebook.EPubReader.Content.Note.NoteView;
import jalsanor.hamastars.ebook.EPubReader.Controller.JavascriptInterface;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.Loader.Config;

public class EPubContentLoader extends FrameLayout {

    private static final String TAG = "EPubContentLoader";

    /**
     * Self-reference used by the touch listener, scroll callback and handler to pass this loader
     * to controllers; release sets it to null, so a touch arriving afterwards would record null as
     * the touched loader.
     */
    private EPubContentLoader ePubContentLoader = null;
    private Context context = null;

    //WebView 位置
    public EPubWebView forwardContent = null;        //順向跳頁 用以載入下一頁內容
    public EPubWebView currentContent = null;        //目前頁面
    public EPubWebView backwardContent = null;       //逆向跳頁 用以載入上一頁內容

    /**
     * Page numbers here are 1-based against the page URL list: getHrefPath reads index currentPage
     * - 1, and the handler matches file page index forwardContentPage - 1.
     */
    public int currentPage = 0;                      //目前頁面在index中的位置
    /**
     * While this is -1, the handler would need file page index -2 to match it, and such indexes
     * are filtered out by the >= 0 check, so no forward switch can happen.
     */
    public int forwardContentPage = -1;              //下一頁在index中的位置
    public int backwardContentPage = -1;             //上一頁在index中的位置

    public FrameLayout contentContainer = null;
    public ContentWebViewClient contentWebViewClient = null;
    public ForAndBackwardWebViewClient forAndBackwardWebViewClient = null;

    //註記文字部分
    public NoteView noteView = null;
    /**
     * This is the recorded offset, not a value read back from the WebView; it differs from the
     * real scrollX when setScrollXPosition is called with doScrollX false.
     */
    public int scrollPosition = 0;                   //記錄scrollX的位置

    public boolean isScrollXDecided = false;                //判斷是否已經決定過ScrollX的位置
    public boolean isScrollXFixed = false;                  //紀錄ScrollX有無修正過
    public boolean isScrollXFixingEnabled = true;           //判斷是否需要修正ScrollX
    public boolean isContinuousPage = false;                //是否有連續頁

    public EPubReader.JumpPageType jumpPageType = EPubReader.JumpPageType.none;   //如有跳頁的話 要依照不同的跳頁情況做不同的處理
    public String searchKeyword = "";                       //搜尋關鍵字（只有在搜尋時才用得到）
    public int searchIndex = -1;                            //搜尋出來的結果的索引（只有在搜尋時才用得到）

    public int webViewContentWidth = 0;
    public int webViewContentHeight = 0;

    public EPubContentLoader(Context context) {
        super(context);
        this.context = context;
        ePubContentLoader = this;

        contentContainer = new FrameLayout(context);
        addView(contentContainer);

        //內容WebView設定
        forwardContent = new EPubWebView(context);
        currentContent = new EPubWebView(context);
        backwardContent = new EPubWebView(context);

        initialWebView(forwardContent);
        initialWebView(currentContent);
        initialWebView(backwardContent);

        // The current WebView is added first, so the hidden preload WebViews sit above it in the
        // container but are invisible.
        contentContainer.addView(currentContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentWebViewClient = new ContentWebViewClient(this, context);
        currentContent.setWebViewClient(contentWebViewClient);
        // Every scroll of the visible page goes to the content controller along with this loader,
        // so the controller knows which pane moved.
        currentContent.setOnScrollChangedCallback(new EPubWebView.OnScrollChangedCallback() {
            public void onScroll(int dx, int dy, int olddx, int olddy) {
                EPubReader.contentController.currentContentScrollEvent(ePubContentLoader, dx, dy, olddx, olddy);
            }
        });

        forAndBackwardWebViewClient = new ForAndBackwardWebViewClient(this);
        contentContainer.addView(forwardContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        forwardContent.setVisibility(INVISIBLE);
        forwardContent.setWebViewClient(forAndBackwardWebViewClient);

        contentContainer.addView(backwardContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        backwardContent.setVisibility(INVISIBLE);
        backwardContent.setWebViewClient(forAndBackwardWebViewClient);

        //註記文字部分
        noteView = new NoteView(context, this);
        noteView.setVisibility(GONE);
        // The note view is added to the outer frame after the container, so when shown it covers
        // all three WebViews.
        addView(noteView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    //WebView 初始設定
    private void initialWebView(EPubWebView webView) {
        webView.setScrollbarFadingEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOnTouchListener(bookContentTouch);
        // The JSInterface object is registered only on API 23 and later; on older versions page
        // scripts cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            webView.addJavascriptInterface(new JavascriptInterface(context), "JSInterface");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setTextZoom(EPubGlobalValue.textSizeScale);
        // Initial scale 1 percent together with wide viewport and overview mode lets the page zoom
        // out to fit; EPubWebView.reloadPage may later reset it to 100 in full-screen mode 0.
        webView.setInitialScale(1);
    }

    /**
     * Integer.MAX_VALUE means "scroll to the end" only when doScrollX is true: with content width
     * 3000 and webViewWidth 1000 the offset becomes 2000. Otherwise the value is stored as given
     * and the WebView is not moved, but isScrollXDecided is set either way.
     */
    public void setScrollXPosition(int ScrollXPoint, boolean doScrollX) {
        isScrollXDecided = true;
        if (ScrollXPoint >= Integer.MAX_VALUE && doScrollX)
            scrollPosition = currentContent.getContentWidth() - EPubGlobalValue.webViewWidth;
        else
            scrollPosition = ScrollXPoint;
        if (doScrollX)
            currentContent.setScrollX(scrollPosition);
    }

    //判斷當前WebView的ScrollX是否已在內容最底部（或差距不到半個畫面寬）
    public boolean isContextFinished() {
        // Any non-zero full-screen mode counts as finished.
        if (EPubGlobalValue.fullScreenType != 0)
            return true;

        // Content width is re-read from the WebView's horizontal scroll range on each call.
        if ((scrollPosition + EPubGlobalValue.webViewWidth) >= currentContent.getContentWidth())
            return true;
        // Reached only when the right edge is short of the end, so this tests whether fewer than
        // half a screen remains: offset 1600, width 1000, content 3000 leaves 400, below 500, so
        // true.
        return Math.abs((scrollPosition + EPubGlobalValue.webViewWidth) - currentContent.getContentWidth()) < (EPubGlobalValue.webViewWidth / 2);
    }

    //回傳現在網頁的檔案名稱
    public String getHrefPath() {
        // Requires currentPage >= 1; the OPF folder prefix is removed from the stored URL to leave
        // a path relative to it.
        return EPubReader.ePubBookProperty.getPageUrlList().get(currentPage - 1).replace(EPubReader.ePubBookProperty.opfFileFolderPath, "");
    }

    /**
     * Views are detached before the WebViews are destroyed; afterwards every view and client field
     * is null.
     */
    public void release() {
        removeAllViews();
        contentContainer.removeAllViews();
        noteView.release();
        noteView = null;
        ePubContentLoader = null;
        context = null;
        forwardContent.destroy();
        forwardContent = null;
        currentContent.destroy();
        currentContent = null;
        backwardContent.destroy();
        backwardContent = null;
        contentContainer = null;
        contentWebViewClient = null;
        forAndBackwardWebViewClient = null;
    }

    //WebView的touch事件
    public View.OnTouchListener bookContentTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Masking drops the pointer index so multi-touch actions match the cases. Returning
            // true consumes the event before the WebView handles it: moves and second fingers are
            // swallowed only in full-screen mode 0, and every unlisted action, such as cancel, is
            // always swallowed.
            switch (motionEvent.getAction() & (MotionEvent.ACTION_MASK)) {
                case MotionEvent.ACTION_DOWN:
                    // Down events record which pane was last touched and still reach the WebView.
                    EPubGlobalValue.currentTouchedContentLoader = ePubContentLoader;
                    return false;
                case MotionEvent.ACTION_UP:
                    return false;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_HOVER_MOVE:
                    return EPubGlobalValue.fullScreenType == 0;
                default:
                    return true;
            }
        }
    };

    //判斷預載的檔案頁是否已載入完成，並依全螢幕模式做後續處理（主要是從 ForAndBackwardWebViewClient 送出）
    public Handler checkPreLoadingIsDoneHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a Bundle holding the URL under "url"; if decoding fails, the raw URL
            // is kept.
            String url = (String) ((Bundle)(msg.obj)).get("url");
            EPubUtility.logMsg(TAG, "checkPreLoadingIsDoneHandler", "進行檔案頁預載的判斷: " + url);
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            } catch (IllegalArgumentException e) {
            }

            String currenctURL = "";
            if (currentContent != null && currentContent.getUrl() != null) {
                try {
                    currenctURL = URLDecoder.decode(currentContent.getUrl(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    currenctURL = "";
                }
            }

            boolean isLoadingDone = false;
            // A negative index skips matching entirely and falls through to loading the URL into
            // the current WebView.
            int filePageNumber = EPubUtility.urlToFilePageIndex(url);
            if (filePageNumber >= 0) {
                // A URL the current WebView already shows counts as done with no swap; otherwise,
                // with forwardContentPage 5, file page index 4 swaps in the forward WebView.
                if (!currenctURL.contains(url)) {
                    if (filePageNumber == forwardContentPage - 1) {
                        isLoadingDone = true;
                        EPubReader.loadedPageController.switchWebView(ePubContentLoader, true);
                    }
                    else if (filePageNumber == backwardContentPage - 1) {
                        isLoadingDone = true;
                        EPubReader.loadedPageController.switchWebView(ePubContentLoader, false);
                    }
                }
                else
                    isLoadingDone = true;

                if (isLoadingDone) {
                    if (ePubContentLoader.equals(EPubReader.ePubBookContent.firstWebView))
                        EPubUtility.logMsg(TAG, "checkPreLoadingIsDoneHandler", "firstWebView 成功預載");
                    else
                        EPubUtility.logMsg(TAG, "checkPreLoadingIsDoneHandler", "secondWebView 成功預載");

                    // Mode 0: an anchor URL reloads into the current WebView with scroll
                    // undecided, search scrolls to the keyword, landscape hands off to double-page
                    // loading, and portrait restores the saved offset and ends the page change.
                    if (EPubGlobalValue.fullScreenType == 0) {
                        if (url.contains("#")) {
                            ePubContentLoader.isScrollXDecided = false;
                            EPubReader.loadingPageController.loadFilePage(ePubContentLoader, currentContent, url);
                        } else if (ePubContentLoader.jumpPageType == EPubReader.JumpPageType.search) {
                            //把載入完成的WebView作為搜尋使用時 進行關鍵字搜尋
                            EPubReader.javascriptController.scrollToKeyword(ePubContentLoader.currentContent);
                        } else if (Config.ScreenWidth > Config.ScreenHeight) {
                            if (ePubContentLoader.equals(EPubGlobalValue.firstWebView))
                                EPubReader.loadDoublePage.firstWebViewDidLoadNewPage();
                            else
                                EPubReader.loadDoublePage.secondWebViewDidLoadNewPage();
                        } else {
                            setScrollXPosition(scrollPosition, true);
                            //換頁行為完全結束
                            EPubReader.loadedPageController.onPageChangingFinished();
                        }
                    } else if (EPubGlobalValue.fullScreenType == 2) {
                        if (ePubContentLoader.equals(EPubReader.ePubBookContent.firstWebView))
                            EPubReader.loadDoublePage.firstWebViewDidLoadNewPage();
                        else
                            EPubReader.loadDoublePage.secondWebViewDidLoadNewPage();
                    } else {
                        EPubGlobalValue.firstWebView.setScrollXPosition(EPubGlobalValue.firstWebView.scrollPosition, true);
                        //換頁行為完全結束
                        EPubReader.loadedPageController.onPageChangingFinished();
                    }
                }
            }

            // All three branches load the URL into the current WebView; only the anchor case also
            // clears isScrollXDecided so a new offset is chosen.
            if (!isLoadingDone) {
                if (url.contains("#")) {
                    ePubContentLoader.isScrollXDecided = false;
                    EPubReader.loadingPageController.loadFilePage(ePubContentLoader, currentContent, url);
                } else if (ePubContentLoader.jumpPageType == EPubReader.JumpPageType.search) {
                    EPubReader.loadingPageController.loadFilePage(ePubContentLoader, currentContent, url);
                } else {
                    EPubReader.loadingPageController.loadFilePage(ePubContentLoader, currentContent, url);
                }
            }
        }
    };
}
