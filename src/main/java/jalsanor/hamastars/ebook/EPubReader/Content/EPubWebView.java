/*
 * Extends WebView with the state the reader needs: a two-step reload through about:blank, cached
 * content sizes, and a single scroll listener. reloadPage stores the target in nextLoadedUrl, and
 * the page client loads it once the blank page finishes. getContentHeight returns whatever
 * currentContentHeight holds when the call returns, which is why callers poll it until it is
 * positive.
 */
package jalsanor.hamastars.ebook.EPubReader.Content;

import android.content.Context;
import android.webkit.WebView;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;

public class EPubWebView extends WebView {

    private OnScrollChangedCallback onScrollChangedCallback;

    public boolean isPageLoaded = true;
    public String nextLoadedUrl = "";
    public int currentContentWidth = 0;
    public int currentContentHeight = 0;

    public EPubWebView(Context context) {
        super(context);
    }

    /**
     * A null URL is ignored; mode 0 uses scale 100 and other modes fit to width with scale 1.
     */
    public void reloadPage(String url) {
        if (url != null) {
            nextLoadedUrl = url;

            if (EPubGlobalValue.fullScreenType == 0)
                setInitialScale(100);
            else
                setInitialScale(1);
            loadUrl("about:blank");
        }
    }

    /**
     * Width is the horizontal scroll range, cached in currentContentWidth for later reads.
     */
    public int getContentWidth() {
        currentContentWidth = this.computeHorizontalScrollRange();
        return currentContentWidth;
    }

    public int getContentHeight() {
        EPubReader.javascriptController.getContentHeight(this);
        return currentContentHeight;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // Only one listener is held; setting another replaces it, and null disables forwarding.
        if (onScrollChangedCallback != null)
            onScrollChangedCallback.onScroll(x, y, oldX, oldY);
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        public void onScroll(int dx, int dy, int olddx, int olddy);
    }
}
