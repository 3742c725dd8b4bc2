package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jalsanor.hamastars.ebook.GoogleDrive.DriveServiceHelper;
import jalsanor.hamastars.ebook.GoogleDrive.GoogleAccountBasedActivity;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Youtube.GoogleAccount;
import jalsanor.hamastars.ebook.Youtube.UploadVideoToYoutube;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.magicvr.Utility.Speech.SpeechToText;

/**
 * The outside services' stand-ins in the server: the notes' Drive calls (DriveServiceHelper), the
 * YouTube video upload (UploadVideoToYoutube) and the speech to text of the VR viewer (SpeechToText),
 * each through the app's own client code pointed at 127.0.0.1 by Config.HOST_URL.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {
    static final int PORT = 18097;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String host = Config.HOST_URL;
    private File data;
    private Activity activity;

    /** Google's token service can't be reached here: the account's token is a fixed stand-in. */
    static class SignedInCredential extends GoogleAccountCredential {
        SignedInCredential(Activity activity) {
            super(activity, "oauth2:https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/youtube.upload");
        }

        @Override
        public String getToken() {
            return "stand-in-token";
        }
    }

    @Before
    public void setUp() throws Exception {
        data = folder.newFolder("stubdata");
        StubServer.start(PORT, data);
        Config.HOST_URL = "http://127.0.0.1:" + PORT + "/";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
        Config.HOST_URL = host;
        GlobalSetting.currentActivity = null;
        GoogleAccount.googleCredential = null;
        GoogleAccount.googleAccountName = null;
        GoogleAccountBasedActivity.CURRENT_FOLDER_ID = null;
    }

    static <T> T result(Task<T> task) throws Exception {
        for (int i = 0; i < 200 && !task.isComplete(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(task.isComplete());
        if (task.getException() != null) throw task.getException();
        return task.getResult();
    }

    @Test
    public void notesZipGoesToDriveAndComesBack() throws Exception {
        // as GoogleAccountBasedActivity builds the service once the account is signed in
        Drive drive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), new SignedInCredential(activity))
                .setRootUrl(Config.HOST_URL).build();
        DriveServiceHelper helper = new DriveServiceHelper(drive);

        GoogleAccountBasedActivity.CURRENT_FOLDER_ID = "root";
        String folderId = result(helper.createFile("application/vnd.google-apps.folder", "notes"));
        GoogleAccountBasedActivity.CURRENT_FOLDER_ID = folderId;
        File zip = folder.newFile("Fables.zip");
        Files.write(zip.toPath(), new byte[] { 'P', 'K', 3, 4, 9, 9 });
        String fileId = result(helper.uploadFile("application/zip", zip.getAbsolutePath()));

        FileList root = result(helper.queryFiles(null));
        assertEquals(1, root.getFiles().size());
        assertEquals("notes", root.getFiles().get(0).getName());
        FileList inFolder = result(helper.queryFiles(folderId));
        assertEquals(1, inFolder.getFiles().size());
        assertEquals("Fables.zip", inFolder.getFiles().get(0).getName());

        File back = result(helper.readFile(fileId, folder.newFolder("download").getAbsolutePath()));
        assertEquals("Fables.zip", back.getName());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(back.toPath())));
    }

    @Test
    public void recordedVideoIsUploadedToYoutube() throws Exception {
        GlobalSetting.currentActivity = activity;
        GoogleAccount.googleCredential = new SignedInCredential(activity);
        GoogleAccount.googleAccountName = "reader@example.com";
        File video = folder.newFile("lesson.mp4");
        Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });

        UploadVideoToYoutube.getSelf().prepareForVideoUploading(Uri.fromFile(video), "Lesson 1", "read aloud");
        Toast toast = null;
        for (int i = 0; i < 200 && (toast = ShadowToast.getLatestToast()) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("上傳成功", ShadowToast.getTextOfLatestToast());

        Properties stored = new Properties();
        stored.load(new java.io.FileInputStream(new File(data, "youtube/v1.properties")));
        assertEquals("Lesson 1", stored.getProperty("title"));
        assertEquals("unlisted", stored.getProperty("privacyStatus"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(data, "youtube/v1.data").toPath())));
    }

    @Test
    public void speechIsAnsweredFromItsTranscriptOrNotAtAll() throws Exception {
        File wav = folder.newFile("said.wav");
        Files.write(wav.toPath(), "RIFF....WAVEfmt hello".getBytes("ISO-8859-1"));
        assertEquals("", SpeechToText.postSpeech(wav)); // no transcript kept: NoMatch

        File transcript = new File(data, "speech/transcripts/" + OutsideServices.sha256(Files.readAllBytes(wav.toPath())) + ".txt");
        transcript.getParentFile().mkdirs();
        Files.write(transcript.toPath(), "開始遊戲".getBytes("UTF-8"));
        assertEquals("開始遊戲", SpeechToText.postSpeech(wav));
        assertEquals(2, new File(data, "speech/received").list().length);
    }
}
