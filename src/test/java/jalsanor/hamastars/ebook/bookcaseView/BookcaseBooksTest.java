package jalsanor.hamastars.ebook.bookcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.EventFunction.BookImageDragEventFuntion;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.SaxXmlParser;
import jalsanor.hamastars.ebook.Loader.SaxXmlParserConference;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The bookcase lists the books a test wrote into its category folder, searches them, moves one to
 * another shelf and deletes one. The bookcase's trial check (FliperBookCase.ini) stays in force:
 * the test starts behind it, doing the app-wide setup as MainActivity does and then the part of
 * ini() that follows the check, and then drives the bookcase's own methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class BookcaseBooksTest {
    /** the app's Config (the name Config is Robolectric's annotation here) */
    static class C extends jalsanor.hamastars.ebook.Loader.Config {
    }

    private FliperBookCase bookcase;

    @After
    public void tearDown() {
        FliperBookCase.bookList = null;
        FliperBookCase.bookCache = null;
        FliperBookCase.fliperBookCase = null;
        resetCommonThread();
        GlobalSetting.dataOpenHelper = null;
    }

    /**
     * CommonThread keeps its looper thread and handlers in static fields for the app's whole run;
     * an earlier test in this JVM may have left them (ended, or replaced by its own handler). They
     * are put back to the fresh start's state: the old looper thread ended, none yet.
     */
    public static void resetCommonThread() {
        Handler child = CommonThread.ChildHandler;
        if (child != null && child.getLooper() != Looper.getMainLooper())
            child.getLooper().quitSafely();
        CommonThread.ChildHandler = null;
        CommonThread.UIhandler = null;
        ReflectionHelpers.setStaticField(CommonThread.class, "ChildThread", null);
    }

    /** What MainActivity sets up for the app, and ini() before the trial check. */
    public static FliperBookCase startBehindTheTrialCheck() throws Exception {
        FliperBookCase fb = Robolectric.buildActivity(FliperBookCase.class).get();
        C.assetManager = fb.getAssets();
        C.PackageName = fb.getPackageName();
        C.setPlatForm(android.os.Build.VERSION.SDK_INT, fb);
        C.setVersion(fb.getPackageName(), fb);
        C.setDirectoryPath(fb.getPackageName(), fb);
        C.setStrings(fb);
        C.RootDirectoryPath = C.ModifyRootDirectoryPath + "/"
                + C.defaultBookCaseCategoryType;
        GlobalSetting.valueHasBeenReseted = false;
        DownloadQueue.downloadURLQueue = new ArrayList<DownloadingBook>();
        new CheckDeviceLayout(fb);
        GlobalSetting.dataOpenHelper = new SellingDataOpenHelper(fb, C.dbName);
        return fb;
    }

    /** ini() after the trial check: the selected category (the default one, made if missing) names the shelf folder. */
    public static File categoryFolder(FliperBookCase fb) {
        SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper,
                GlobalSetting.latestSelectedBookCaseCategoryID);
        if (categoryData == null) {
            categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, C.defaultBookCaseCategoryID);
            if (categoryData == null) {
                categoryData = new SellingCategoryData(C.defaultBookCaseCategoryID, GlobalSetting.bookCaseTitleName, "", "",
                        C.defaultBookCaseCategoryType, 0, "N", "", C.depCode, "F", -1, -1, C.defaultBookFolderName, "Y", "Y", GlobalSetting.Account);
                SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, categoryData);
            }
            GlobalSetting.latestSelectedBookCaseCategoryType = C.defaultBookCaseCategoryType;
            GlobalSetting.latestSelectedBookCaseCategoryID = C.defaultBookCaseCategoryID;
        }
        fb.currentCategoryFolderName = categoryData.getFoldName();
        C.RootDirectoryPath = C.ModifyRootDirectoryPath + "/" + fb.currentCategoryFolderName;
        C.NewRootDirectoryPath = C.RootDirectoryPath;
        File root = new File(C.SDCardRoot + File.separator + C.RootDirectoryPath + File.separator);
        root.mkdirs();
        return root;
    }

    /** The part of FliperBookCase.ini() after the trial check that the book jobs need. */
    public static void buildBookcase(FliperBookCase fb, File rootDirectory) throws Exception {
        fb.activity = fb;
        GlobalSetting.currentActivity = fb;
        fb.filperbookcase = new RelativeLayout(fb);
        fb.setContentView(fb.filperbookcase);
        C.ScreenWidth = Utility.getScreenSize(fb)[0];
        C.ScreenHeight = Utility.getScreenSize(fb)[1];
        FliperBookCase.fliperBookCase = fb;
        BookImageDragEventFuntion.activity = fb;
        set(fb, "scaledRatio", CheckDeviceLayout.scaledRatioByDpi());
        FliperBookCase.bookCache = new BookCache();
        FliperBookCase.layerHeight = (int) (FliperBookCase.bookCache.bookHeight * 1.3F);
        fb.RootDirectory = rootDirectory;
        fb.SaxFactory = SAXParserFactory.newInstance();
        fb.SaxParser = fb.SaxFactory.newSAXParser();
        fb.saxHandler = new SaxXmlParser();
        fb.saxConferenceHandler = new SaxXmlParserConference();
        new BookEventFunction(fb);
        if (C.bookCaseNormalViewEnable) {
            ViewFlipper flipper = new ViewFlipper(fb);
            fb.filperbookcase.addView(flipper);
            set(fb, "flipper", flipper);
        }
        ViewFlipper flipperDetail = new ViewFlipper(fb);
        fb.filperbookcase.addView(flipperDetail);
        set(fb, "flipperDetail", flipperDetail);
        FliperBookCase.loader = new Loader(fb);
        if (C.bookCaseNormalViewEnable) {
            FliperBookCase.movingBook = fb.new MovingBook(fb);
            fb.filperbookcase.addView(FliperBookCase.movingBook);
        }
        resetCommonThread();
        set(fb, "commonThread", new CommonThread(fb.filperbookcase, fb));
        // its looper thread makes ChildHandler once it runs
        final Thread childThread = ReflectionHelpers.getStaticField(CommonThread.class, "ChildThread");
        waitFor(() -> CommonThread.ChildHandler != null && CommonThread.ChildHandler.getLooper().getThread() == childThread);
        call(fb, "buildBar");
        fb.pd = new ProgressDialog(fb);
        // the loading thread's work of ini(): list, reload, build
        fb.loadBookList();
        call(fb, "reloadAllBook");
        fb.buildBookCase();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void writeBook(File shelf, String folder, String name, String author) throws Exception {
        File book = new File(shelf, folder);
        new File(book, "Resource").mkdirs();
        FileWriter w = new FileWriter(new File(book, "index.dat"));
        w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><Project Version=\"1.3\" Identifier=\"" + folder + "\">"
                + "<ProjectMetadata Name=\"" + name + "\" Author=\"" + author + "\" Purpose=\"p\" Introduction=\"i\"/></Project>");
        w.close();
    }

    public static List<String> names(List<BookXmlData> list) {
        List<String> out = new ArrayList<String>();
        for (BookXmlData d : list) out.add(d.BookName);
        return out;
    }

    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void listsSearchesMovesAndDeletesTheBooksOnTheShelf() throws Exception {
        bookcase = startBehindTheTrialCheck();
        // the trial check itself still refuses: a past date
        assertFalse(new java.util.Date().before(C.getDate(
                C.getTryBookCaseDate())));

        File shelf = categoryFolder(bookcase);
        // one shelf full and two more books on the next one
        BookCache cache = new BookCache();
        int perShelf = Utility.getScreenSize(bookcase)[0] / (cache.bookHeight + cache.imageGap * 2);
        final int count = perShelf + 2;
        writeBook(shelf, "b1", "Apple Tales", "Ann");
        writeBook(shelf, "b2", "Birds", "Bob");
        writeBook(shelf, "b3", "Cats and Apples", "Cid");
        for (int i = 4; i <= count; i++) writeBook(shelf, "b" + i, "Volume " + i, "Dan");
        buildBookcase(bookcase, shelf);

        // listed: the case's list, booklist.dat and the SQLite Books table
        assertEquals(count, bookcase.XmlList.size());
        assertTrue(names(bookcase.XmlList).containsAll(java.util.Arrays.asList("Apple Tales", "Birds", "Cats and Apples")));
        FliperBookCase.bookList.WriteBackXmlFile();
        BookListXml stored = new BookListXml(shelf.getAbsolutePath() + "/booklist.dat");
        assertEquals(count, stored.BookNumber());
        SellingBookData row = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, new File(shelf, "b2").getAbsolutePath());
        assertNotNull(row);
        assertEquals("Birds", row.getBookName());

        // search
        bookcase.buildSearchedBook("Apple");
        waitFor(() -> bookcase.XmlList.size() == 2);
        assertFalse(names(bookcase.XmlList).contains("Birds"));
        bookcase.removeSearchedBook();
        waitFor(() -> bookcase.XmlList.size() == count);

        // move the first book one shelf down (a drag of one layer's height)
        final BookXmlData first = bookcase.XmlList.get(0);
        FliperBookCase.movingBook.setImage(first);
        FliperBookCase.movingBook.setBeginPos(10, 10);
        FliperBookCase.movingBook.finishMoving(10, 10 + FliperBookCase.layerHeight);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(perShelf, (int) (Integer) get(bookcase, "layerBookNum"));
        assertEquals(first.FilePath, FliperBookCase.bookList.getBook(perShelf).FilePath);
        assertEquals(first.FilePath, bookcase.XmlList.get(perShelf).FilePath);

        // delete: long click on the cover, confirm
        BookXmlData victim = null;
        for (BookXmlData d : bookcase.XmlList) if (d.BookName.equals("Birds")) victim = d;
        android.view.View cover = new android.view.View(bookcase);
        cover.setTag(victim);
        BookEventFunction.BookLongClickOption.onLongClick(cover);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(shelf, "b2").exists());
        assertEquals(count - 1, bookcase.XmlList.size());
        assertFalse(names(bookcase.XmlList).contains("Birds"));
        assertFalse(FliperBookCase.bookList.isInBookCase(new File(shelf, "b2").getAbsolutePath()));
        assertNull(SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, new File(shelf, "b2").getAbsolutePath()));
    }

    /**
     * The bookcase closed and opened again in the same process lists its books from booklist.dat
     * (FliperBookCase.preLoadBookList reads no index.dat): the names stay, and its search bar finds them.
     */
    @Test
    public void aReopenedBookcaseListsAndFindsItsBooksByName() throws Exception {
        bookcase = startBehindTheTrialCheck();
        File shelf = categoryFolder(bookcase);
        writeBook(shelf, "b1", "Starfish Tales", "Ann");
        writeBook(shelf, "b2", "Birds", "Bob");
        writeBook(shelf, "b3", "Star Maps", "Cid");
        buildBookcase(bookcase, shelf);
        List<String> first = names(bookcase.XmlList);

        bookcase = startBehindTheTrialCheck();
        buildBookcase(bookcase, categoryFolder(bookcase));
        assertEquals(first, names(bookcase.XmlList));
        assertTrue(first.containsAll(java.util.Arrays.asList("Starfish Tales", "Birds", "Star Maps")));

        SearchBar bar = (SearchBar) jalsanor.hamastars.ebook.EventFunction.WhiteboardToolsTest.find(bookcase.filperbookcase, v -> v instanceof SearchBar);
        bar.editTextKeyword.setText("Star");
        bar.btnViewSearch.performClick();
        waitFor(() -> bookcase.XmlList.size() == 2);
        assertFalse(names(bookcase.XmlList).contains("Birds"));
    }

    /**
     * A book dragged on the shelf (a long press on its cover, moved over another cover and let go)
     * keeps its new place when the bookcase is opened again: booklist.dat keeps the order.
     */
    @Test
    public void aBookDraggedOnTheShelfKeepsItsPlaceWhenReopened() throws Exception {
        bookcase = startBehindTheTrialCheck();
        File shelf = categoryFolder(bookcase);
        String[] titles = { "Paper Boats", "Kites", "Lanterns", "Origami", "Pinwheels" };
        for (int i = 0; i < titles.length; i++) writeBook(shelf, "b" + i, titles[i], "Ann");
        buildBookcase(bookcase, shelf);
        List<String> order = names(bookcase.XmlList);
        View root = bookcase.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(C.ScreenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(C.ScreenHeight, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, C.ScreenWidth, C.ScreenHeight);
        // the finger on the first cover, held, moved over the fourth one and lifted
        int[] from = centre(cover(root, order.get(0))), to = centre(cover(root, order.get(3)));
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, to[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, to[0], to[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> moved = names(bookcase.XmlList);
        assertFalse(order.equals(moved));

        bookcase = startBehindTheTrialCheck();
        buildBookcase(bookcase, categoryFolder(bookcase));
        assertEquals(moved, names(bookcase.XmlList));
    }

    static View cover(View root, String name) {
        return jalsanor.hamastars.ebook.EventFunction.WhiteboardToolsTest.find(root,
                v -> v instanceof android.widget.ImageView && v.getTag() instanceof BookXmlData && name.equals(((BookXmlData) v.getTag()).BookName));
    }

    /** the view's centre on the screen laid out above (less its parents' scrolling); StartApp's drag uses it too */
    public static int[] centre(View v) {
        int[] at = { v.getWidth() / 2, v.getHeight() / 2 };
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            at[0] += p.getLeft() - (p == v ? 0 : p.getScrollX());
            at[1] += p.getTop() - (p == v ? 0 : p.getScrollY());
        }
        return at;
    }

    /**
     * A meeting-type bookcase (Config.meetingVersion 1.1) whose selected category has no row yet
     * shelves the book in its room's folder and writes it to the database under that category.
     */
    @Test
    public void aMeetingBookcaseWithoutItsCategoryRowShelvesItsBook() throws Exception {
        bookcase = startBehindTheTrialCheck();
        String version = C.meetingVersion, room = GlobalSetting.meetingRoomID;
        C.meetingVersion = "1.1";
        GlobalSetting.meetingRoomID = "7";
        try {
            // ini()'s meeting branch: the room's book folder, no category looked up or made
            C.RootDirectoryPath = C.BaseTargetDirectoryPath + "/" + GlobalSetting.meetingRoomID + "/" + C.defaultBookFolderName;
            File shelf = new File(C.SDCardRoot + File.separator + C.RootDirectoryPath + File.separator);
            writeBook(shelf, "m1", "Minutes", "Ann");
            assertNull(SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID));
            buildBookcase(bookcase, shelf);
            assertEquals(java.util.Arrays.asList("Minutes"), names(bookcase.XmlList));
            SellingBookData row = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, new File(shelf, "m1").getAbsolutePath());
            assertEquals(GlobalSetting.latestSelectedBookCaseCategoryID, row.getCategoryID());
            assertEquals(GlobalSetting.latestSelectedBookCaseCategoryType, row.getCategoryType());
        } finally {
            C.meetingVersion = version;
            GlobalSetting.meetingRoomID = room;
        }
    }

    /** A book refused at startBook's trial check does not keep the next one from reaching it. */
    @Test
    public void aRefusedBookLeavesTheNextOneToOpen() throws Exception {
        bookcase = startBehindTheTrialCheck();
        File shelf = categoryFolder(bookcase);
        writeBook(shelf, "b1", "One", "Ann");
        writeBook(shelf, "b2", "Two", "Bob");
        jalsanor.hamastars.ebook.Main.isOpening = false;
        for (String book : new String[] { "b1", "b2" }) {
            ShadowToast.reset();
            OpenBookOperation.getSelf().startBook(bookcase, new File(shelf, book).getAbsolutePath());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("超過使用日期", ((android.widget.TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        }
    }

    /** With the shelf ordered by the books' positions, two books of the same position both stand on it. */
    @Test
    public void twoBooksOfOnePositionBothStandOnTheShelf() throws Exception {
        buildTwoBooksWith("bookCasePositionByIndex", true);
        assertTrue(names(bookcase.XmlList).containsAll(java.util.Arrays.asList("One", "Two")));
    }

    /** With the normal view off (its switch then left off the bar) the bookcase opens in the detail view with its books. */
    @Test
    public void withTheNormalViewOffTheBookcaseOpensInTheDetailViewWithItsBooks() throws Exception {
        buildTwoBooksWith("bookCaseNormalViewEnable", false);
        ViewFlipper detail = (ViewFlipper) get(bookcase, "flipperDetail");
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertNotNull(jalsanor.hamastars.ebook.EventFunction.WhiteboardToolsTest.find(detail,
                v -> v.getTag() instanceof BookXmlData && "Two".equals(((BookXmlData) v.getTag()).BookName)));
    }

    /** The FileProvider that PDF, office and video books and the camera hand their files on through serves the shelf's books. */
    @Test
    public void fileProviderServesAFileOfABookOnTheShelf() throws Exception {
        bookcase = startBehindTheTrialCheck();
        File pdf = new File(categoryFolder(bookcase), "Guide/Guide.pdf");
        pdf.getParentFile().mkdirs();
        pdf.createNewFile();
        android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(bookcase, bookcase.getPackageName() + ".provider", pdf);
        assertTrue(uri.toString().endsWith("/Guide/Guide.pdf"));
    }

    /** With downloadPutFirst a book added to the list goes first and the books already listed each move one place back. */
    @Test
    public void aBookPutFirstMovesTheListedBooksBack() throws Exception {
        bookcase = startBehindTheTrialCheck();
        File shelf = categoryFolder(bookcase);
        BookListXml list = new BookListXml(shelf.getAbsolutePath() + "/booklist.dat");
        BookXmlData old = new BookXmlData();
        old.FilePath = new File(shelf, "old").getAbsolutePath();
        list.AppendBook(old);
        assertEquals(1, old.Position);
        BookXmlData added = new BookXmlData();
        added.FilePath = new File(shelf, "new").getAbsolutePath();
        boolean putFirst = C.downloadPutFirst;
        C.downloadPutFirst = true;
        try {
            list.AppendBook(added);
        } finally {
            C.downloadPutFirst = putFirst;
        }
        assertEquals(added, list.getBookByPos(1));
        assertEquals(old, list.getBookByPos(2));
    }

    /** The shelf of two books, One and Two, built with a Config switch turned to the value given, then put back. */
    private void buildTwoBooksWith(String configSwitch, boolean value) throws Exception {
        bookcase = startBehindTheTrialCheck();
        File shelf = categoryFolder(bookcase);
        writeBook(shelf, "b1", "One", "Ann");
        writeBook(shelf, "b2", "Two", "Bob");
        Class<?> config = jalsanor.hamastars.ebook.Loader.Config.class;
        boolean was = ReflectionHelpers.getStaticField(config, configSwitch);
        ReflectionHelpers.setStaticField(config, configSwitch, value);
        try {
            buildBookcase(bookcase, shelf);
        } finally {
            ReflectionHelpers.setStaticField(config, configSwitch, was);
        }
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = FliperBookCase.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static Object get(Object o, String name) throws Exception {
        Field f = FliperBookCase.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void call(Object o, String name) throws Exception {
        Method m = FliperBookCase.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(o);
    }

    /** A book list read without the bookcase's loader (FliperBookCase.loader) drops the listed book whose folder is gone. */
    @Test
    public void aListReadWithoutTheBookcaseLoaderDropsAGoneBook() throws Exception {
        bookcase = startBehindTheTrialCheck();
        File shelf = categoryFolder(bookcase);
        writeBook(shelf, "Kept", "Kept", "Ann");
        String kept = new File(shelf, "Kept").getAbsolutePath(), gone = new File(shelf, "Gone").getAbsolutePath();
        FileWriter w = new FileWriter(new File(shelf, "booklist.dat"));
        w.write("<BookList BookNum=\"2\"><Book FilePath=\"" + kept + "\" Position=\"1\"/><Book FilePath=\"" + gone + "\" Position=\"2\"/></BookList>");
        w.close();
        Loader shared = FliperBookCase.loader;
        FliperBookCase.loader = null;
        try {
            BookListXml list = new BookListXml(shelf.getAbsolutePath() + "/booklist.dat");
            assertTrue(list.isInBookCase(kept));
            assertFalse(list.isInBookCase(gone));
        } finally {
            FliperBookCase.loader = shared;
        }
    }
}
