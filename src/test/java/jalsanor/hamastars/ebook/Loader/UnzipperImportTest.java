package jalsanor.hamastars.ebook.Loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;

/**
 * A zipped book is unpacked into the bookcase folder by Unzipper (as DownLoader hands it a
 * downloaded or imported archive) and lands in the bookcase's book list and booklist.dat.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UnzipperImportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final File sdCardRoot = Config.SDCardRoot;
    private final String rootDirectoryPath = Config.RootDirectoryPath;

    @After
    public void restore() {
        Config.SDCardRoot = sdCardRoot;
        Config.RootDirectoryPath = rootDirectoryPath;
        FliperBookCase.bookList = null;
        CommonThread.ChildHandler = null;
    }

    @Test
    public void zippedBookIsUnpackedAndListedInTheBookcase() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Config.assetManager = activity.getAssets();
        Config.setVersion(activity.getPackageName(), activity); // the shipped settings: booklist.dat written on every change
        Config.SDCardRoot = folder.getRoot();
        Config.RootDirectoryPath = "Books";
        File shelf = new File(folder.getRoot(), "Books");
        shelf.mkdirs();

        // the book archive: index.xml and its cover
        File zip = new File(folder.getRoot(), "MyBook." + Config.FileExtension);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("index.xml"));
        out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><Project Version=\"1.3\" BackgroundMusicVolume=\"1\" Identifier=\"B-0001\">"
                + "<ProjectMetadata Name=\"My Book\" Author=\"Ann\" Purpose=\"p\" Introduction=\"i\"/></Project>").getBytes("UTF-8"));
        out.closeEntry();
        out.putNextEntry(new ZipEntry("Resource/TitlePage.jpg"));
        out.write(new byte[]{1, 2, 3, 4});
        out.closeEntry();
        out.close();

        // the bookcase's list and its loader thread, as FliperBookCase sets them up
        FliperBookCase.bookList = new BookListXml(shelf.getAbsolutePath() + "/booklist.dat");
        final List<Message> loader = new ArrayList<Message>();
        CommonThread.ChildHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                loader.add(Message.obtain(msg));
            }
        };

        String target = shelf.getAbsolutePath() + File.separator + "MyBook";
        Unzipper unzipper = new Unzipper(activity);
        unzipper.setPath(zip.getAbsolutePath());
        unzipper.singleunZipFile(target);

        for (int i = 0; i < 200 && !FliperBookCase.bookList.isInBookCase(target); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(FliperBookCase.bookList.isInBookCase(target));
        assertTrue(new File(target, "index.dat").exists());
        assertTrue(new File(target, "Resource/TitlePage.dat").exists() || new File(target, "Resource/TitlePage.jpg").exists());

        // the book list on storage holds it too, and the bookcase's loader was told to show it
        BookListXml reread = new BookListXml(shelf.getAbsolutePath() + "/booklist.dat");
        assertTrue(reread.isInBookCase(target));
        assertEquals(1, loader.size());
        assertEquals(18, loader.get(0).what);
        assertNotNull(((BookCache.BookXmlData) loader.get(0).obj).FilePath);
    }

    /** Cancel in the unzip dialog stops the unpacking and takes away the half-unpacked folder. */
    @Test
    public void cancelStopsTheUnzippingAndRemovesTheHalfUnpackedBook() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Config.setStrings(activity);
        Config.SDCardRoot = folder.getRoot();
        Config.RootDirectoryPath = "Books";
        // a book of many pages, so that the unpacking is still running when cancel is pressed
        File zip = new File(folder.getRoot(), "Big." + Config.FileExtension);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (int i = 0; i < 3000; i++) {
            out.putNextEntry(new ZipEntry("page" + i + ".jpg"));
            out.write(new byte[]{1, 2, 3, 4});
            out.closeEntry();
        }
        out.close();

        Unzipper unzipper = new Unzipper(activity);
        unzipper.setPath(zip.getAbsolutePath());
        unzipper.unZipFile();
        File book = new File(folder.getRoot(), "Books/Big");
        for (int i = 0; i < 2000 && (book.list() == null || book.list().length == 0); i++) {
            Thread.sleep(1);
        }
        unzipper.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        for (int i = 0; i < 200 && book.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(book.exists());
        assertTrue(zip.exists());
    }
}
