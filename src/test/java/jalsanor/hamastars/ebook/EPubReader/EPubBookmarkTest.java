package jalsanor.hamastars.ebook.EPubReader;

import static jalsanor.hamastars.ebook.EPubReader.EPubBookOpening.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.utility.Utility;

/**
 * A page of an EPUB is bookmarked from the tool bar (named after the page's title), the notes are
 * saved, and after the book is closed and opened again the bookmark tab lists it and leads back
 * to that page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowPageEngine.class)
public class EPubBookmarkTest {

    @Test
    @SuppressWarnings("unchecked")
    public void bookmarkIsFoundAgainAfterReopening() throws Exception {
        File book = writeBook("bm", false);
        ActivityController<EPubReader> reader = open(book);

        // the bookmark button asks the page for its title, then for the bookmark's name
        EPubReader.ePubToolBar.toolBarButton.bookMarkButton.performClick();
        assertTrue(lastScript().contains("JSInterface.getHtmlTitle"));
        jsInterface().getHtmlTitle("One");
        idle();
        assertEquals(View.VISIBLE, EPubReader.ePubBookContent.bookmarkTitleView.getVisibility());
        clickText(EPubReader.ePubBookContent.bookmarkTitleView, Utility.getString("okMsg", "確定"));
        String title = EPubReader.reFlowableNoteController.getDictionaryListOfFilePage("ch1.xhtml").get(0).get("Title").toString();
        assertTrue(title.startsWith("One - "));

        // saved from the tool bar, then the book is closed and opened again
        EPubReader.ePubToolBar.toolBarButton.saveButton.performClick();
        idle();
        close(reader);
        reader = open(book);

        // the bookmark tab of the table of contents lists it, and it leads back to chapter one
        EPubReader.ePubToolBar.toolBarButton.jumpPageButton.performClick();
        clickText(EPubReader.ePubTableOfContent, Utility.getString("bookmark", "書籤"));
        TextView row = findText(EPubReader.ePubTableOfContent, title);
        assertNotNull(row);
        row.performClick();
        waitFor(() -> EPubReader.progressCircleLayout.getVisibility() == View.GONE);
        assertEquals(1, EPubGlobalValue.firstWebView.currentPage);
        assertTrue(EPubGlobalValue.firstWebView.currentContent.getUrl().endsWith("ch1.xhtml"));
        close(reader);
    }

}
