package jalsanor.hamastars.ebook.Loader.booksetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalsanor.hamastars.ebook.Loader.Config;

/** Bookmarks, hidden pages and the last reading page survive closing and reopening a book. */
@RunWith(RobolectricTestRunner.class)
public class BookSettingControllerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String targetDirectoryPath = Config.getTargetDirectoryPath();

    @After
    public void restore() {
        Config.setTargetDirectoryPath(targetDirectoryPath);
    }

    @Test
    public void settingsSurviveReopeningTheBook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Config.setTargetDirectoryPath(folder.getRoot().getAbsolutePath());

        // first opening: the reader marks pages, then closes the book (Main.exit)
        BookSettingController first = new BookSettingController(context);
        first.loadXML(10);
        assertFalse(first.hasBookMark());
        first.addBookMarkPage(7);
        first.addBookMarkPage(2);
        first.addHiddenPage(4);
        first.setLastReadingPage(5);
        first.saveXML();

        // second opening (Main.parseXmlRunnable)
        BookSettingController second = new BookSettingController(context);
        second.loadXML(10);
        assertTrue(second.hasBookMark());
        assertTrue(second.isBookMarkPageExist(2));
        assertTrue(second.isBookMarkPageExist(7));
        assertFalse(second.isBookMarkPageExist(4));
        assertTrue(second.isHiddenPage(4));
        assertEquals(5, second.getLastReadingPage());

        second.removeBookMarkPage(7);
        second.removeHiddenPage(4);
        second.saveXML();

        // a book that now has fewer pages keeps only the marks that still exist
        BookSettingController third = new BookSettingController(context);
        third.loadXML(3);
        assertTrue(third.isBookMarkPageExist(2));
        assertFalse(third.isBookMarkPageExist(7));
        assertFalse(third.isHiddenPage(4));
        assertEquals(0, third.getLastReadingPage());
    }
}
