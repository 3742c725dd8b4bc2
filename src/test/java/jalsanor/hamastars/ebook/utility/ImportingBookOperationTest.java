package jalsanor.hamastars.ebook.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jalsanor.hamastars.ebook.Loader.Config;

/** A file another app opens with the bookcase (FliperBookCase passes its intent on), of a type the app does not take. */
@RunWith(RobolectricTestRunner.class)
public class ImportingBookOperationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
}
