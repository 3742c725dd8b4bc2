package jalsanor.hamastars.ebook.NoteManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalsanor.hamastars.ebook.EPubReader.Controller.NetNoteController;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.bookcaseView.BookcaseBooksTest;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import stubserver.StubServer;

/**
 * A reader's notes are uploaded (UpLoader.uploadEPubNoteFile, as the EPUB reader sends them) and
 * the book's note list is read back from the server (NetNoteController, the EPUB reader's note
 * list), against StubServer. In the reader, a pen note goes up with the upload button, and a
 * refused upload says so.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteUploadAndListTest {
    static final int PORT = 18096;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String uploadUrl = Config.noteUploadURL;
    private final String listUrl = Config.noteListURL;
    private final String host = Config.HOST_URL;

    @After
    public void tearDown() {
        StubServer.stop();
        Config.noteUploadURL = uploadUrl;
        Config.noteListURL = listUrl;
        Config.HOST_URL = host;
        Config.IsGoEzB_BookCase = false;
        GlobalSetting.isLogIn = false;
        GlobalSetting.Account = "";
        GlobalSetting.PassWord = "";
        EPubGlobalValue.fullScreenType = 0;
        FliperBookCase.fliperBookCase = null;
        GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
        GlobalSetting.setFileExporting(false);
    }

    @Test
    public void uploadedNoteIsInTheBooksNoteList() throws Exception {
        File data = folder.newFolder("stubdata");
        new File(data, "users").mkdirs();
        write(new File(data, "users/ann.properties"), "password=pw1\nname=Ann\n");
        StubServer.start(PORT, data);
        String base = "http://127.0.0.1:" + PORT + "/";
        Config.noteUploadURL = base + "app/NoteUpload.aspx";
        Config.noteListURL = base + "webservice/NoteListService.asmx";

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Config.setStrings(activity);
        GlobalSetting.Account = "ann";
        GlobalSetting.PassWord = "pw1";
        GlobalSetting.isLogIn = true;
        // the open book and the notes the reader saved in it
        File book = folder.newFolder("Fables");
        Config.setTargetDirectoryPath(book.getAbsolutePath());
        EPubGlobalValue.fullScreenType = 1;
        // as FixedLayoutNoteController writes them
        write(new File(book, "fixedLayoutUserNote.xml"), "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>"
                + "<ProcedureSliceList><ProcedureSlice page=\"3\"><NoteList><Note text=\"remember this\" /></NoteList></ProcedureSlice></ProcedureSliceList>");

        UpLoader upLoader = new UpLoader(activity);
        upLoader.setIdentifier("Fables");
        upLoader.setUserEnterName("chapter1");
        upLoader.uploadEPubNoteFile();
        File notes = new File(data, "notes/ann/Fables");
        for (int i = 0; i < 100 && (notes.list() == null || notes.list().length < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String stored = null;
        for (String f : notes.list()) if (f.endsWith(".xml")) stored = f;
        assertNotNull(stored);
        assertTrue(stored.startsWith("android_-_Fables_-_chapter1_-_"));

        // the note list of the book, read back as the EPUB reader asks for it
        HashMap<String, Object> note = new NetNoteController(activity).getNetNoteInformation();
        assertNotNull(note);
        assertEquals(base + "files/notes/ann/Fables/" + stored, note.get("path"));
        assertEquals("Ann", note.get("author"));
        String content = new String(new URL(note.get("path").toString()).openStream().readAllBytes(), "UTF-8");
        assertTrue(content, content.contains("<LoginID>ann</LoginID>") && content.contains("remember this"));
    }

    /**
     * In the reader, a pen stroke is uploaded with the upload button (25): the note dialog's OK
     * sends the note file to the server, which keeps it under the account and the app says
     * 上傳成功; with a wrong password the server refuses it and the app says 上傳失敗.
     */
    @Test
    public void readerNoteIsUploadedWithTheUploadButton() throws Exception {
        File data = folder.newFolder("stubdata");
        new File(data, "users").mkdirs();
        write(new File(data, "users/ann.properties"), "password=pw1\nname=Ann\n");
        StubServer.start(18252, data);
        Config.noteUploadURL = "http://127.0.0.1:18252/app/NoteUpload.aspx";
        Activity app = jalsanor.hamastars.ebook.BookOpening.startApp();
        File book = jalsanor.hamastars.ebook.BookOpening.newBook("Noted");
        jalsanor.hamastars.ebook.BookOpening.open(app, book, 4, null);
        GlobalSetting.Account = "ann"; // logged in
        GlobalSetting.PassWord = "pw1";
        GlobalSetting.isLogIn = true;

        penStroke();

        assertEquals("上傳成功", uploadNote());
        File notes = new File(data, "notes/ann/Noted");
        String stored = null;
        for (String f : notes.list()) if (f.endsWith(".xml")) stored = f;
        String content = new String(java.nio.file.Files.readAllBytes(new File(notes, stored).toPath()), "UTF-8");
        assertTrue(content, content.contains("<LoginID>ann</LoginID>") && content.contains("BrushObjectFormatter"));

        GlobalSetting.PassWord = "wrong";
        assertEquals("上傳失敗", uploadNote());
    }

    /**
     * A note saved as a new note (SaveNewNoteView: copyExternalUserCreateObject, then the save)
     * after one of two recordings that share a sound file is deleted: the kept recording keeps
     * the copy of the file it is given, and the old note's file stays.
     */
    @Test
    public void aNoteSavedAsNewKeepsTheFileOfTheRecordingLeft() throws Exception {
        Activity app = jalsanor.hamastars.ebook.BookOpening.startApp();
        File book = jalsanor.hamastars.ebook.BookOpening.newBook("Recorded");
        File resource = new File(book, Config.ResourceDirectoryPath);
        write(new File(resource, "rec.dat"), "sound");
        String bounds = " BoundaryPoint.Bounds.Location.X=\"10\" BoundaryPoint.Bounds.Location.Y=\"10\" BoundaryPoint.Bounds.Size.Width=\"40\""
                + " BoundaryPoint.Bounds.Size.Height=\"40\" InitialTargetSize.Width=\"1024\" InitialTargetSize.Height=\"768\" LayerIndex=\"3\"";
        saveNotes(book, 0,
                "<UserCreateObject FormatterType=\"Wellero.AddIns.Whiteboard.AudioMemoObjectFormatter\" Identifier=\"kept\" XFileName=\"rec.dat\"" + bounds + "/>"
                + "<UserCreateObject FormatterType=\"Wellero.AddIns.Whiteboard.AudioMemoObjectFormatter\" Identifier=\"gone\" XFileName=\"rec.dat\"" + bounds + "/>");
        jalsanor.hamastars.ebook.BookOpening.open(app, book, 5, null);
        ImageSection page = (ImageSection) Main.controller.getIndexProcedureSlice(0).motherboard.section;
        jalsanor.hamastars.ebook.BookOpening.waitFor(() -> page.userCreateObjectList.size() == 2);
        jalsanor.hamastars.ebook.Interface.UserCreateObject kept = page.userCreateObjectList.get(0);
        assertEquals("kept", kept.getIdentifier());

        page.delete(page.userCreateObjectList.get(1));
        Main.controller.copyExternalUserCreateObject();
        Main.controller.saveUserCreateObject(false);
        String copy = kept.getAttribute().get("XFileName").toString();
        assertTrue(copy, !copy.equals("rec.dat") && new File(resource, copy).exists());
        assertTrue(new File(resource, "rec.dat").exists());
    }

    /**
     * 筆記管理's export (匯出列印「含註記」, 25): 送出 with no e-mail asks for one; with one, the noted
     * page is zipped with the book's index and uploaded to app/FileUpload.aspx, which keeps the zip
     * under the account with the e-mail.
     */
    @Test
    public void notedPagesAreExportedToTheEmail() throws Exception {
        File data = folder.newFolder("stubdata");
        StubServer.start(18330, data);
        Config.HOST_URL = "http://127.0.0.1:18330/";
        Activity app = jalsanor.hamastars.ebook.BookOpening.startApp();
        File book = jalsanor.hamastars.ebook.BookOpening.newBook("Exported");
        jalsanor.hamastars.ebook.BookOpening.open(app, book, 5, null);
        GlobalSetting.Account = "ann"; // logged in
        penStroke();

        Main.controller.buttonController.exportFileButton.performClick();
        View form = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View send = find(form, v -> v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals("送出"));
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("請輸入Email", ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString());
        ((android.widget.EditText) find(form, v -> v instanceof android.widget.EditText)).setText("ann@example.com");
        send.performClick();

        assertEquals("上傳成功", answer());
        File zip = new File(data, "uploads/ann/Exported.zip");
        java.util.List<String> entries = new java.util.ArrayList<>();
        try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip)) {
            z.stream().forEach(e -> entries.add(e.getName()));
        }
        assertTrue(entries.toString(), entries.contains("Exported/index.xml") && entries.stream().anyMatch(e -> e.endsWith(".png") || e.endsWith(".jpg")));
        assertEquals("Exported.zip\tann@example.com", new String(java.nio.file.Files.readAllBytes(new File(data, "uploads/ann/mail.log").toPath()), "UTF-8").trim());
    }

    /** The export started on a book with no notes ends: its progress dialog closes and the pages draw as usual again. */
    @Test
    public void anExportWithNoNotesEnds() throws Exception {
        Activity app = jalsanor.hamastars.ebook.BookOpening.startApp();
        jalsanor.hamastars.ebook.BookOpening.open(app, jalsanor.hamastars.ebook.BookOpening.newBook("Unnoted"), 5, null);
        GlobalSetting.Account = "ann"; // logged in
        Main.controller.buttonController.exportFileButton.performClick();
        View form = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.widget.EditText) find(form, v -> v instanceof android.widget.EditText)).setText("ann@example.com");
        find(form, v -> v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals("送出")).performClick();
        jalsanor.hamastars.ebook.BookOpening.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() && !GlobalSetting.isFileExporting());
    }

    /** An export larger than the upload's 512 KB chunk (FileExportView's upload mode) arrives byte for byte. */
    @Test
    public void anExportOfSeveralChunksArrivesWhole() throws Exception {
        File data = folder.newFolder("stubdata");
        StubServer.start(18360, data);
        Activity app = jalsanor.hamastars.ebook.BookOpening.startApp();
        byte[] bytes = new byte[1300 * 1024];
        new java.util.Random(1).nextBytes(bytes);
        File zip = folder.newFile("Big.zip");
        java.nio.file.Files.write(zip.toPath(), bytes);
        UpLoader uploader = new UpLoader(app);
        uploader.addUploadData(zip.getPath(), "http://127.0.0.1:18360/app/FileUpload.aspx?a=ann&e=ann@example.com", "");
        uploader.uploadFile("上傳檔案中", "進度", true, true, false);
        assertEquals("上傳成功", answer());
        assertTrue(java.util.Arrays.equals(bytes, java.nio.file.Files.readAllBytes(new File(data, "uploads/ann/Big.zip").toPath())));
    }

    /**
     * A book being authored (the GoEzB variant, the bookcase's IsGoEzB_BookCase) is published with
     * the save button's "發佈至雲端平台": the packed book reaches the server under the account; a
     * refused upload (wrong password) says so. OK on 上傳成功 asks TransformService.asmx noTrans to
     * publish the book and reopens the editor (25). The book keeps the files of its stamp and
     * slideshow, the packed book holds them and the reopened editor shows the stamp (29).
     */
    @Test
    public void authoredBookIsPublishedToTheServer() throws Exception {
        File data = folder.newFolder("stubdata");
        new File(data, "users").mkdirs();
        write(new File(data, "users/ann.properties"), "password=pw1\nname=Ann\n");
        StubServer.start(18253, data);
        Config.HOST_URL = "http://127.0.0.1:18253/";
        Activity app = jalsanor.hamastars.ebook.BookOpening.startApp();
        // the authoring bookcase, behind its trial check, opens the editor
        FliperBookCase bookcase = BookcaseBooksTest.startBehindTheTrialCheck();
        BookcaseBooksTest.buildBookcase(bookcase, BookcaseBooksTest.categoryFolder(bookcase));
        File book = jalsanor.hamastars.ebook.BookOpening.newBook("Authored");
        new File(book, Config.isEditBook).createNewFile();
        Config.IsGoEzB_BookCase = true;
        Main editing = jalsanor.hamastars.ebook.BookOpening.open(app, book, 3, null).get();
        GlobalSetting.Account = "ann"; // logged in
        GlobalSetting.PassWord = "wrong";
        GlobalSetting.isLogIn = true;
        // on the cover, as WhiteboardToolsTest and BoardStyleBookTest place them: a stamp and a slideshow of two pictures
        View page = (View) Main.controller.getIndexProcedureSlice(0).motherboard.section;
        Main.controller.buttonController.stampButton.performClick();
        View stamps = Main.controller.goezbController.stampSelectionView;
        jalsanor.hamastars.ebook.BookOpening.waitFor(() -> find(stamps, v -> v.getClass().getSimpleName().equals("ChoiceView")) != null
                && find(stamps, v -> v instanceof android.widget.ProgressBar && v.isShown()) == null);
        find(stamps, v -> v.getClass().getSimpleName().equals("ChoiceView")).performClick();
        find(stamps, v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().endsWith("〉")).performClick();
        jalsanor.hamastars.ebook.EventFunction.WhiteboardToolsTest.tap(page, 200, 60);
        jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();
        Main.controller.buttonController.slideShowButton.performClick();
        jalsanor.hamastars.ebook.EventFunction.WhiteboardToolsTest.tap(page, 100, 100);
        String[] pictures = { new File(book, "s1.jpg").getPath(), new File(book, "s2.jpg").getPath() };
        for (String picture : pictures)
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
                android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
        shadowOf(editing).receiveResult(shadowOf(editing).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new android.content.Intent().putExtra("all_path", pictures));
        Main.controller.goezbController.slideShowObjectSettingView.okButtonListener.onClick(null);
        java.util.List<String> files = Arrays.asList(new File(book, Config.ResourceDirectoryPath).list());
        assertTrue(files.toString(), files.contains("stamp01.dat") && files.size() >= 3);

        assertEquals("上傳失敗", publish());
        GlobalSetting.PassWord = "pw1";
        assertEquals("上傳成功", publish());
        String[] uploads = new File(data, "uploads/ann").list();
        assertEquals(1, uploads.length);
        assertTrue(uploads[0].endsWith(".zip"));
        // the book keeps its files, and the packed book (the .aio in the upload) holds them
        assertEquals(new java.util.TreeSet<>(files), new java.util.TreeSet<>(Arrays.asList(new File(book, Config.ResourceDirectoryPath).list())));
        File packed = folder.newFile("packed.aio");
        try (ZipFile upload = new ZipFile(new File(data, "uploads/ann/" + uploads[0]))) {
            java.nio.file.Files.copy(upload.getInputStream(upload.stream().filter(e -> e.getName().endsWith(".aio")).findFirst().get()),
                    packed.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        try (ZipFile aio = new ZipFile(packed)) {
            for (String file : files)
                assertNotNull(file, aio.getEntry("Resource/" + file));
        }

        jalsanor.hamastars.ebook.Controller editor = Main.controller;
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        File published = new File(data, "uploads/transform/1.properties");
        jalsanor.hamastars.ebook.BookOpening.waitFor(() -> published.exists() && Main.controller != editor
                && Main.controller.ProcedureSliceList != null && Main.controller.getIndexProcedureSlice(0) != null);
        String record = new String(java.nio.file.Files.readAllBytes(published.toPath()), "UTF-8");
        assertTrue(record, record.contains("userid=ann") && record.contains("tableteandroid=true") && record.matches("(?s).*FileName=\\d+\\.apa.*"));
        // the editor started again shows the stamp
        assertTrue(((ImageSection) Main.controller.getIndexProcedureSlice(0).motherboard.section).whiteBoardObjectList.stream()
                .anyMatch(o -> o instanceof PictureObject && ((PictureObject) o).pictureImage.getDrawable() != null));
    }

    private static String publish() throws Exception {
        org.robolectric.shadows.ShadowDialog.reset();
        Main.controller.buttonController.saveButton.performClick();
        Main.controller.saveView2.uploadRadioButton.performClick();
        find(Main.controller.saveView2, v -> v instanceof jalsanor.hamastars.ebook.view.BlackTextButton && v.hasOnClickListeners()
                && find(v, t -> t instanceof android.widget.TextView && ((android.widget.TextView) t).getText().toString().equals("確定")) != null).performClick();
        return answer();
    }

    /** A red pen stroke across the first page. */
    private static void penStroke() {
        Main.controller.buttonController.drawButton_red.performClick();
        View page = (View) Main.controller.getIndexProcedureSlice(0).motherboard.section;
        long down = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 40, 40, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_MOVE, 120, 90, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100, android.view.MotionEvent.ACTION_UP, 200, 160, 0));
    }

    /** Clicks the upload button, confirms the note dialog and returns the title of the answer. */
    private static String uploadNote() throws Exception {
        org.robolectric.shadows.ShadowDialog.reset();
        Main.controller.buttonController.uploadButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog form = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) find(form.getWindow().getDecorView(), v -> v instanceof android.widget.EditText)).setText("chapter1"); // the note's name
        form.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return answer();
    }

    /** The title of the dialog with which the app answers an upload. */
    private static String answer() throws Exception {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
                View custom = find(d.getWindow().getDecorView(), v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith("上傳"));
                if (custom != null) return ((android.widget.TextView) custom).getText().toString();
            }
        }
        throw new AssertionError("no answer");
    }

    private static View find(View v, java.util.function.Predicate<View> test) {
        if (test.test(v)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View t = find(((android.view.ViewGroup) v).getChildAt(i), test);
                if (t != null) return t;
            }
        return null;
    }

    /** The book's saved notes (note 1, the current one): these user objects on this page. */
    private static void saveNotes(File book, int page, String objects) throws Exception {
        new File(book, Config.userCreateObjectDirectoryName + "/1").mkdirs();
        write(new File(book, Config.userCreateObjectDirectoryName + "/" + Config.currentNoteFileName), "1");
        write(new File(book, Config.userCreateObjectDirectoryName + "/1/userCreateObjectDictionary.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ProcedureSliceList><ProcedureSlice page=\"" + page + "\"><UserCreateObjectList>" + objects
                + "</UserCreateObjectList></ProcedureSlice></ProcedureSliceList>");
    }

    static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /** An upload started with no progress message (its dialog then names the file's kind) arrives. */
    @Test
    public void anUploadWithoutAProgressMessageArrives() throws Exception {
        File data = folder.newFolder("stubdata");
        StubServer.start(18362, data);
        Activity app = jalsanor.hamastars.ebook.BookOpening.startApp();
        File zip = folder.newFile("Small.zip");
        java.nio.file.Files.write(zip.toPath(), new byte[] { 1, 2, 3 });
        UpLoader uploader = new UpLoader(app);
        uploader.addUploadData(zip.getPath(), "http://127.0.0.1:18362/app/FileUpload.aspx?a=ann&e=ann@example.com", "notes");
        uploader.uploadFile("上傳檔案中", null, true, true, false);
        assertEquals("上傳成功", answer());
        assertTrue(new File(data, "uploads/ann/Small.zip").exists());
    }

    /**
     * The room's sender opens a book: its notes go to the room (the sync book note) from every
     * page, here a pen stroke on the last page only.
     */
    @Test
    public void theSendersNotesGoToTheRoomFromEveryPage() throws Exception {
        Activity app = jalsanor.hamastars.ebook.BookOpening.startApp();
        File book = jalsanor.hamastars.ebook.BookOpening.newBook("Shared");
        saveNotes(book, 2,
                "<UserCreateObject FormatterType=\"Wellero.AddIns.Whiteboard.BrushObjectFormatter\" Identifier=\"b1\" BrushType=\"arbitrarily\" PixelSize=\"4\""
                + " ForeColor=\"-65536\" LayerIndex=\"3\"" + jalsanor.hamastars.ebook.BookOpening.bounds(0, 0, 1024, 768)
                + "><Points><Point X=\"100\" Y=\"100\"/><Point X=\"500\" Y=\"300\"/></Points></UserCreateObject>");
        GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateSender; // the first in the room

        jalsanor.hamastars.ebook.BookOpening.open(app, book, 6, null);
        String notes = sentToTheRoom(app, 1100); // SyncBookNote
        assertNotNull(notes);
        assertTrue(notes, notes.contains("<ProcedureSlice page=\"2\">") && notes.contains("Identifier=\"b1\""));
    }

    /**
     * The room's sender has typed a text note with quotes, an ampersand and an angle bracket: the
     * book's notes (on opening) and the page's notes (after a pen stroke) reach the room as XML
     * that reads back the text as typed.
     */
    @Test
    public void aTypedTextReachesTheRoomAsTyped() throws Exception {
        Activity app = jalsanor.hamastars.ebook.BookOpening.startApp();
        File book = jalsanor.hamastars.ebook.BookOpening.newBook("Typed");
        saveNotes(book, 0,
                "<UserCreateObject FormatterType=\"Wellero.AddIns.Whiteboard.EditTextObjectFormatter\" Identifier=\"t1\" LayerIndex=\"3\""
                + " Contents=\"Tom &amp; Jerry say &quot;a &lt; b&quot;\"" + jalsanor.hamastars.ebook.BookOpening.bounds(100, 100, 300, 80) + "/>");
        GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateSender; // the first in the room

        jalsanor.hamastars.ebook.BookOpening.open(app, book, 7, null);
        penStroke();
        for (int type : new int[] { 1100, 1101 }) { // SyncBookNote, SyncPageNote
            String notes = sentToTheRoom(app, type);
            org.w3c.dom.NodeList objects = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader(notes))).getElementsByTagName("UserCreateObject");
            assertEquals(notes, "Tom & Jerry say \"a < b\"", ((org.w3c.dom.Element) objects.item(0)).getAttribute("Contents"));
        }
    }

    /** The last message of the given sync type (contentType) the app sent to the room. */
    private static String sentToTheRoom(Activity app, int type) {
        String sent = null;
        for (android.content.Intent i : shadowOf(app.getApplication()).getBroadcastIntents()) {
            byte[] bytes = i.getByteArrayExtra("MessagePackgaeByte");
            if (bytes == null) continue;
            for (jalsanor.hamastars.ebook.socket.InnerMessagePackage item : new jalsanor.hamastars.ebook.socket.MessagePackage(bytes).list) {
                if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage
                        && item.syncMessagePackage.contentType == type) sent = item.syncMessagePackage.optionMsg;
            }
        }
        return sent;
    }
}
