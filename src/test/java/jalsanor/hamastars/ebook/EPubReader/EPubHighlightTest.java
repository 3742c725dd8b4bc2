package jalsanor.hamastars.ebook.EPubReader;

import static jalsanor.hamastars.ebook.EPubReader.EPubBookOpening.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Text selected on a page is highlighted from the selection menu's "highlight" item, a note is
 * written for the highlight, the notes are saved, and after the book is opened again the
 * highlight is put back into the page and tapping it shows the note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowPageEngine.class)
public class EPubHighlightTest {

    @Test
    public void highlightNoteIsReadBackAfterReopening() throws Exception {
        File book = writeBook("hl", false);
        ActivityController<EPubReader> reader = open(book);

        // the user selects text in the page: the web view starts its selection action mode
        ActionMode mode = EPubGlobalValue.currentTouchedContentLoader.currentContent.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode m) { }
        }, ActionMode.TYPE_FLOATING);
        assertNotNull(mode);
        MenuItem highlight = mode.getMenu().findItem(0);
        assertEquals(Utility.getString("highlight", "標記"), highlight.getTitle().toString());
        mode.getMenu().performIdentifierAction(0, 0);
        idle();
        String script = null;
        for (String s : ShadowPageEngine.scripts) if (s.contains("JSInterface.setHighlightRange")) script = s;
        assertNotNull(script);

        // the page's script reports the highlighted range back
        List<HashMap<String, Object>> notes = EPubReader.reFlowableNoteController.getDictionaryListOfFilePage("ch1.xhtml");
        String id = notes.get(0).get("Identifier").toString();
        assertTrue(script.contains(id));
        jsInterface().setHighlightRange(id, "1-0:4;1-0:9", "1", "river");

        // a tap on the highlight opens its note; the user writes one and confirms
        jsInterface().highlightClick(id + "-0", "1");
        idle();
        View noteView = EPubReader.ePubBookContent.highlightNoteView;
        assertEquals(View.VISIBLE, noteView.getVisibility());
        findEditText(noteView).setText("Check the mill's age");
        clickText(noteView, Utility.getString("okMsg", "確定"));
        EPubReader.ePubToolBar.toolBarButton.saveButton.performClick();
        idle();
        close(reader);

        // opened again: the highlight goes back into the page and its note is there
        ShadowPageEngine.scripts.clear();
        reader = open(book);
        boolean restored = false;
        for (String s : ShadowPageEngine.scripts) restored |= s.contains(id);
        assertTrue("the saved highlight is put back into the page", restored);
        jsInterface().highlightClick(id + "-0", "1");
        idle();
        assertEquals("Check the mill's age", findEditText(EPubReader.ePubBookContent.highlightNoteView).getText().toString());
        close(reader);
    }
}
