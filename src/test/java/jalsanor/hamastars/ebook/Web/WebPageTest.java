package jalsanor.hamastars.ebook.Web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jalsanor.hamastars.ebook.utility.GlobalSetting;

/** WebPage opens an HTML5 book's index.html, as OpenBookOperation.startBook hands it over. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensTheHtml5BooksIndexPage() throws Exception {
        File book = folder.newFolder("html5book");
        FileWriter w = new FileWriter(new File(book, "index.html"));
        w.write("<html><body><h1>Chapter 1</h1></body></html>");
        w.close();
        // what OpenBookOperation.startBook sets before starting WebPage
        GlobalSetting.webURL = "file://" + book.getAbsolutePath() + File.separator + "index.html";

        ActivityController<WebPage> controller = Robolectric.buildActivity(WebPage.class).setup();
        WebPage page = controller.get();
        ViewGroup content = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals("file://" + book.getAbsolutePath() + "/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // leaving the book closes the page and forgets its address
        controller.pause().stop().destroy();
        assertEquals(null, GlobalSetting.webURL);
    }
}
