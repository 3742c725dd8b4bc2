package jalsanor.hamastars.ebook.NoteManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.HashMap;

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
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import stubserver.StubServer;

/**
 * A reader's notes are uploaded (UpLoader.uploadEPubNoteFile, as the EPUB reader sends them) and
 * the book's note list is read back from the server (NetNoteController, the EPUB reader's note
 * list), against StubServer.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteUploadAndListTest {
    static final int PORT = 18096;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String uploadUrl = Config.noteUploadURL;
    private final String listUrl = Config.noteListURL;

    @After
    public void tearDown() {
        StubServer.stop();
        Config.noteUploadURL = uploadUrl;
        Config.noteListURL = listUrl;
        GlobalSetting.isLogIn = false;
        GlobalSetting.Account = "";
        GlobalSetting.PassWord = "";
        EPubGlobalValue.fullScreenType = 0;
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

    static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }
}
