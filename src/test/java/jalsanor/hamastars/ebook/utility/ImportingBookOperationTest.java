package jalsanor.hamastars.ebook.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.BookOpening;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import stubserver.StubServer;

/** A file another app opens with the bookcase (FliperBookCase passes its intent on). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "xlarge-land")
public class ImportingBookOperationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        FliperBookCase.bookList = null;
        FliperBookCase.bookCache = null;
        FliperBookCase.fliperBookCase = null;
        BookcaseBooksTest.resetCommonThread();
        GlobalSetting.dataOpenHelper = null;
    }

    @Test
    public void unsupportedFileOpenedFromAnotherAppIsRefusedAndClosesTheScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Config.setStrings(activity);
        File file = tmp.newFile("lesson.xyz");

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        ImportingBookOperation.determineAppOpeningReason(view, activity);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不支援此檔案格式", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** After a download that fails (its server is gone) and a file that is no book, a book file opened with the bookcase lands on the shelf and opens. */
    @Test
    public void bookFileOpenedAfterAFailedDownloadStandsOnTheShelfAndOpens() throws Exception {
        Activity launcher = BookOpening.startApp();
        // the bookcase, open behind its trial check (see BookcaseBooksTest)
        FliperBookCase bookcase = Robolectric.buildActivity(FliperBookCase.class).get();
        File shelf = BookcaseBooksTest.categoryFolder(bookcase);
        BookcaseBooksTest.buildBookcase(bookcase, shelf);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000); // the device's free space

        ImportingBookOperation.handleTheReceivedPath("http://127.0.0.1:18214/books/Gone." + Config.FileExtension, bookcase);
        BookcaseBooksTest.waitFor(() -> DownloadQueue.downloadURLQueue.isEmpty());
        // and a file that is no book
        File notes = tmp.newFile("Notes." + Config.FileExtension);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(notes))) {
            out.putNextEntry(new ZipEntry("notes.txt"));
            out.closeEntry();
        }
        ImportingBookOperation.determineAppOpeningReason(new Intent(Intent.ACTION_VIEW, Uri.fromFile(notes)), bookcase);
        BookcaseBooksTest.waitFor(() -> DownloadQueue.downloadURLQueue.isEmpty());

        // the book file: a one-page book as the authoring tool zips it
        File zip = tmp.newFile("Lesson." + Config.FileExtension);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.xml"));
            out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><Project Version=\"1.3\" Identifier=\"L-1\" BackgroundMusicVolume=\"100\">"
                    + "<ProjectMetadata Name=\"First Lesson\" Author=\"Ann\" Purpose=\"\" Introduction=\"\"/><ProcedureSliceList><ProcedureSlice"
                    + " SliceIdentifier=\"p1\" PlayBackgroundMusic=\"1\" BackgroundMusicVolume=\"100\" CustomNextProcedureSliceIndex=\"-1\" CorrectMode=\"Default\""
                    + " ErrorMode=\"Default\" TargetBoundSize=\"0\" IsChapter=\"0\" IntervalSeconds=\"0\" Description=\"\""
                    + " FormatterType=\"Wellero.Project.GeneralProcedureSliceFormatter\"><Motherboard Bounds.Location.X=\"0\" Bounds.Location.Y=\"0\""
                    + " Bounds.Size.Width=\"1024\" Bounds.Size.Height=\"768\" FormatterType=\"Wellero.Project.MotherboardFormatter\"/>"
                    + "<MotherboardSectionObject Identifier=\"s1\" ImageFileName=\"HomePage.jpg\" Bounds.Location.X=\"0\" Bounds.Location.Y=\"0\""
                    + " Bounds.Size.Width=\"1024\" Bounds.Size.Height=\"768\" InitialTargetSize.Width=\"1024\" InitialTargetSize.Height=\"768\""
                    + " FormatterType=\"Wellero.AddIns.Motherboard.ImageSectionObjectFormatter\"/><WhiteboardObjectList/></ProcedureSlice>"
                    + "</ProcedureSliceList></Project>").getBytes("UTF-8"));
            out.closeEntry();
        }
        ImportingBookOperation.determineAppOpeningReason(new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip)), bookcase);

        final File book = new File(shelf, "Lesson");
        BookcaseBooksTest.waitFor(() -> SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, book.getAbsolutePath()) != null);
        SellingBookData row = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, book.getAbsolutePath());
        assertEquals("First Lesson", row.getBookName());
        assertTrue(BookcaseBooksTest.names(bookcase.XmlList).contains("First Lesson"));
        BookOpening.open(launcher, book, row.getBookID(), null);
        assertEquals(book.getAbsolutePath(), Config.getTargetDirectoryPath());
    }

    /**
     * Two books downloaded one after the other, the first one's archive broken inside: the
     * bookcase says so, removes what it unpacked of it, and downloads the second onto the shelf.
     */
    @Test
    public void aDownloadThatBreaksWhileUnpackingLeavesTheNextToLand() throws Exception {
        File data = tmp.newFolder("stubdata");
        new File(data, "books").mkdirs();
        byte[] index = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Project Version=\"1.3\" BackgroundMusicVolume=\"1\" Identifier=\"B\">"
                + "<ProjectMetadata Name=\"Aesop Fables\" Author=\"Aesop\" Purpose=\"p\" Introduction=\"i\"/></Project>").getBytes("UTF-8");
        byte[] page = "the first page of the book".getBytes("UTF-8");
        for (String name : new String[] { "Broken", "Fables" }) {
            File book = new File(data, "books/" + name + "." + Config.FileExtension);
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(book))) {
                out.putNextEntry(new ZipEntry("index.xml"));
                out.write(index);
                ZipEntry stored = new ZipEntry("Resource/Page.jpg");
                stored.setMethod(ZipEntry.STORED);
                stored.setSize(page.length);
                CRC32 crc = new CRC32();
                crc.update(page);
                stored.setCrc(crc.getValue());
                out.putNextEntry(stored);
                out.write(page);
            }
        }
        // a byte of the first book's page goes bad
        File broken = new File(data, "books/Broken." + Config.FileExtension);
        byte[] bytes = Files.readAllBytes(broken.toPath());
        bytes[new String(bytes, "ISO-8859-1").indexOf("first page")] = 'F';
        Files.write(broken.toPath(), bytes);
        StubServer.start(18217, data);
        try {
            BookOpening.startApp();
            FliperBookCase bookcase = Robolectric.buildActivity(FliperBookCase.class).get();
            File shelf = BookcaseBooksTest.categoryFolder(bookcase);
            BookcaseBooksTest.buildBookcase(bookcase, shelf);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000); // the device's free space

            ImportingBookOperation.handleTheReceivedPath("http://127.0.0.1:18217/files/books/Broken." + Config.FileExtension, bookcase);
            ImportingBookOperation.handleTheReceivedPath("http://127.0.0.1:18217/files/books/Fables." + Config.FileExtension, bookcase);
            final File fables = new File(shelf, "Fables");
            BookcaseBooksTest.waitFor(() -> FliperBookCase.bookList.isInBookCase(fables.getAbsolutePath()));
            assertTrue(ShadowToast.showedToast("unzipping error!"));
            assertFalse(new File(shelf, "Broken").exists());
            assertTrue(DownloadQueue.downloadURLQueue.isEmpty());
        } finally {
            StubServer.stop();
        }
    }
}
