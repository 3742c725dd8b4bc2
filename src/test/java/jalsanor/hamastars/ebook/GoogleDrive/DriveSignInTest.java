package jalsanor.hamastars.ebook.GoogleDrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The notes' Google Drive screen asks Google sign-in for an account. Here no Google account can
 * be had: the sign-in screen (its stand-in, this test) answers without one, and the Drive screen
 * shows that the sign-in failed and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSignInTest {

    @Test
    public void driveScreenWithoutAGoogleAccountShowsTheFailedSignIn() {
        DownloadNoteActivity screen = Robolectric.buildActivity(DownloadNoteActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertNotNull(signIn);
        assertEquals(GoogleAccountBasedActivity.REQUEST_CODE_SIGN_IN, signIn.requestCode);
        assertTrue(signIn.intent.getComponent().getClassName().contains("SignInHubActivity"));

        // the sign-in screen closes without an account
        shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登入失敗", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(screen.isFinishing());
    }

    /** The notes' zip to upload stays for the upload screen recreated on a rotation, and goes when the screen closes. */
    @Test
    public void uploadScreenKeepsItsZipWhenRotated() throws Exception {
        File zip = File.createTempFile("notes", ".zip");
        ActivityController<UploadNoteActivity> screen = Robolectric.buildActivity(UploadNoteActivity.class,
                new Intent().putExtra("zipFilePath", zip.getAbsolutePath())).setup();
        screen.recreate();
        assertTrue(zip.exists());
        screen.get().finish();
        screen.pause().stop().destroy();
        assertFalse(zip.exists());
    }
}
