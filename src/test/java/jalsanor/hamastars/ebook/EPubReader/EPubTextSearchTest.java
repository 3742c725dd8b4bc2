package jalsanor.hamastars.ebook.EPubReader;

import static jalsanor.hamastars.ebook.EPubReader.EPubBookOpening.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.EPubReader.View.TextSearchView;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The full-text search of an EPUB, from the tool bar's search button: a word found in both
 * chapters lists one row for each hit, with the matching line, and a row opens its chapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowPageEngine.class)
public class EPubTextSearchTest {

    @Test
    public void searchListsTheHitsOfEveryChapter() throws Exception {
        File book = writeBook("search", false);
        ActivityController<EPubReader> reader = open(book);

        List<TextView> hits = searchRiver(2);
        assertTrue(hits.get(0).getText().toString().contains("The river runs past the old mill."));
        assertTrue(hits.get(1).getText().toString().contains("Boats on the river carry grain."));

        // the second hit opens chapter two at the word
        hits.get(1).performClick();
        waitFor(() -> EPubGlobalValue.firstWebView.currentContent.getUrl() != null
                && EPubGlobalValue.firstWebView.currentContent.getUrl().endsWith("ch2.xhtml"));
        assertEquals("River", EPubGlobalValue.searchKeyword);
        assertEquals(View.GONE, EPubReader.ePubTableOfContent.getVisibility());
        close(reader);
    }

    @Test
    public void searchStillIndexesTheChaptersAfterAMissingOne() throws Exception {
        File book = writeBook("searchgap", false);
        assertTrue(new File(book, "OEBPS/ch1.xhtml").delete());
        ActivityController<EPubReader> reader = open(book);

        List<TextView> hits = searchRiver(1);
        assertTrue(hits.get(0).getText().toString().contains("Boats on the river carry grain."));
        close(reader);
    }

    /** Types "River" into the reader's text search, taps 搜全文 and waits for the given number of hits. */
    private static List<TextView> searchRiver(int count) throws Exception {
        EPubReader.ePubToolBar.toolBarButton.searchEngineButton.performClick();
        idle();
        TextSearchView searchView = find(EPubReader.ePubTableOfContent, TextSearchView.class);
        assertEquals(View.VISIBLE, searchView.getVisibility());
        findEditText(searchView).setText("River");
        clickText(searchView, Utility.getString("textSearch", "搜全文"));

        List<TextView> hits = new ArrayList<TextView>();
        waitFor(() -> {
            hits.clear();
            collectHits(EPubReader.ePubTableOfContent, "river", hits);
            return hits.size() == count;
        });
        return hits;
    }

    private static void collectHits(View root, String word, List<TextView> hits) {
        if (root instanceof TextView && !(root.getParent() instanceof TextSearchView)
                && root.getTag() != null && ((TextView) root).getText().toString().toLowerCase().contains(word)) {
            hits.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collectHits(((ViewGroup) root).getChildAt(i), word, hits);
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
