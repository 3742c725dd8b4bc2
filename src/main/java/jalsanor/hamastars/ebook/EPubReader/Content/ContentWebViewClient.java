/*
 * Routes link clicks and page-load callbacks for the reader's web views. A clicked URL that
 * matches one of the book's page URLs goes to the shared loading-page controller with an updated
 * current page number; every other URL opens a synchronisation activity, with the raw URL passed
 * under the key NAVIGATETO. Page callbacks reset the view's loaded flag and content height when a
 * load starts. When a load finishes, they request the content height through JavaScript, continue
 * with a queued URL after a blank page, classify fragment URLs as same-page or different-page
 * footnotes, inject highlights and reflowable CSS outside full screen, and finally report the load
 * to the loaded-page controller.
 */
package jalsanor.hamastars.ebook.EPubReader.Content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;

public class ContentWebViewClient extends WebViewClient {

    private EPubContentLoader contentLoader = null;
    private Context context = null;

    public ContentWebViewClient(EPubContentLoader contentLoader, Context context) {
        super();
        this.contentLoader = contentLoader;
        this.context = context;
    }

    /**
     * overriding default method in order to handle page changing.
     *
     * @see WebViewClient#shouldOverrideUrlLoading(WebView, String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // If decoding throws, both exceptions are swallowed and the raw URL is used, so a
        // malformed percent sequence simply stays undecoded.
        String decodedUrl = url;
        try {
            // 將url中的編碼字元解碼
            decodedUrl = URLDecoder.decode(url, "UTF-8");

        } catch (UnsupportedEncodingException e) {

        } catch (IllegalArgumentException e) {

        }
        // 判断url是否是要跳到我們的頁面(需要加載頁面) 或 是外部連結
        if (EPubUtility.isFilePageUrl(decodedUrl) >= 0) {
            EPubReader.loadingPageController.onPageChangingStarted();

            // 設定捲動位置
            contentLoader.setScrollXPosition(EPubGlobalValue.scrollXOffset, false);

            // The page index is zero-based and currentPage is one-based. For example, a URL
            // matching the third list entry gives 2 + 1 = 3, while no match gives -1 + 1 = 0.
            contentLoader.currentPage = EPubUtility.urlToFilePageIndex(decodedUrl) + 1;
            EPubReader.loadingPageController.checkPreLoadingIsDoneOrNot(contentLoader, decodedUrl);

        } else {
            Intent it = new Intent();
            it.setClass(context, SyncWebviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("NAVIGATETO", url);
            it.putExtras(bundle);
            context.startActivity(it);

        }

        // Both branches return true, so the WebView itself never navigates on a click; loading is
        // left to the controller or to the started activity.
        return true;
    }


    /**
     * Clearing isPageLoaded here lets onPageFinished tell a freshly loaded page from a fragment
     * jump inside a page that is already loaded.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        ((EPubWebView) view).isPageLoaded = false;
        ((EPubWebView) view).currentContentHeight = 0;

    }


    /**
     * overriding default method in order to handle page loading status.
     *
     * @param view Webview object
     * @param url  url which is finished to load
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        (((EPubWebView) view)).currentContentHeight = 0;
        EPubReader.javascriptController.getContentHeight(((EPubWebView) view));

        // A blank page serves as a cleared stage: if a URL was queued in nextLoadedUrl it is
        // loaded now, and the rest of the finish handling is skipped for the blank page.
        if (url.equals("about:blank")) {
            if (!((EPubWebView) view).nextLoadedUrl.equals("")) {

                EPubReader.loadingPageController.loadFilePage(contentLoader, (EPubWebView) view, ((EPubWebView) view).nextLoadedUrl);

            }
            return;
        }

        // A fragment URL counts as a footnote jump. If the view was already marked loaded, the
        // jump stayed on the same page, so the horizontal scroll is also released from its fixed
        // position.
        if (url.contains("#")) {
            if (((EPubWebView) view).isPageLoaded) {
                contentLoader.jumpPageType = EPubReader.JumpPageType.samePageFootnote;
                contentLoader.isScrollXFixed = false;
            } else {
                contentLoader.jumpPageType = EPubReader.JumpPageType.differentPageFootnote;
            }

        }


        // Highlights and CSS are injected only in normal mode (fullScreenType 0), and they are
        // skipped for same-page footnotes.
        if (EPubGlobalValue.fullScreenType == 0 && !contentLoader.jumpPageType.equals(EPubReader.JumpPageType.samePageFootnote)) {

            // 把書籤字串透過javascrit放到頁面中

            EPubReader.reFlowableNoteController.loadHighlightOfFilePage((EPubWebView) view);

            // 設定document.body的style屬性值
            EPubReader.javascriptController.setReflowableCSS(((EPubWebView) view));

        }

        ((EPubWebView) view).isPageLoaded = true;
        EPubReader.loadedPageController.checkPageLoaded(contentLoader, url);

    }
}
