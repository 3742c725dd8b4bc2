package jalsanor.hamastars.ebook.EPubReader;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's page engine for the reader's web views (test side): a page load reports
 * onPageStarted/onPageFinished to the view's client as a browser does, and a "javascript:" URL
 * runs in the page without changing the page's URL; the scripts are kept so a test can answer
 * through the page's JSInterface what the script would have answered.
 */
@Implements(WebView.class)
public class ShadowPageEngine extends ShadowWebView {
    public static final List<String> scripts = new ArrayList<String>();

    @RealObject
    private WebView webView;

    /** The page's scroll range: one column as wide as the view, as a short reflowed page has. */
    @Implementation
    protected int computeHorizontalScrollRange() {
        return webView.getWidth();
    }

    @Implementation
    @Override
    protected void loadUrl(final String url, Map<String, String> headers) {
        if (url.startsWith("javascript:")) {
            scripts.add(url);
            return;
        }
        super.loadUrl(url, headers);
        final WebViewClient client = getWebViewClient();
        if (client != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    client.onPageStarted(webView, url, null);
                    client.onPageFinished(webView, url);
                }
            });
        }
    }
}
