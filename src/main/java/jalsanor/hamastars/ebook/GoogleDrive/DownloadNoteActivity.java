/*
 * Hosts a DriveFileListView in download mode and, once sign-in succeeds, requests a listing with a
 * null folder id, which the list view treats as the drive's top level.
 */
package jalsanor.hamastars.ebook.GoogleDrive;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class DownloadNoteActivity extends GoogleAccountBasedActivity {

    /** The Constant TAG. */
    private static final String TAG = "DownloadNoteActivity";

    /** The context. */
    private Context context = null;

    // 最外層容器
    /** The main layout. */
    private LinearLayout mainLayout = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Passing false selects download mode: the view adds the download button and lets file
        // rows be selected.
        driveFileListView = new DriveFileListView(this,false);
        setContentView(driveFileListView);
    }

    /**
     * 覆寫onResume.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Records this screen as the current activity every time it comes back to the foreground.
        GlobalSetting.currentActivity = this;

    }

    @Override
    protected void signInSuccess() {
        if (driveServiceHelper != null) {
            query(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
