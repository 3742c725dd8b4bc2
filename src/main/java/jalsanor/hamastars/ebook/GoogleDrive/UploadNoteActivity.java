package jalsanor.hamastars.ebook.GoogleDrive;

import android.os.Bundle;

import java.io.File;

import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Lets the user browse Drive folders and upload the zip named by the "zipFilePath" extra.
 */
public class UploadNoteActivity extends GoogleAccountBasedActivity {
    private static final String TAG = "UploadNoteActivity";

    public String zipFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry the "zipFilePath" extra.
        zipFilePath = this.getIntent().getExtras().getString("zipFilePath");
        driveFileListView = new DriveFileListView(this,true);
        setContentView(driveFileListView);
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalSetting.currentActivity = this;
    }

    @Override
    protected void signInSuccess() {
        if (driveServiceHelper != null) {
            // Browsing starts at the root folder after sign-in.
            query(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The local zip is removed when the activity is destroyed, even if no upload was
        // attempted; a configuration change keeps it for the recreated activity.
        File file = new File(zipFilePath);
        if (file.exists() && !isChangingConfigurations())
        {
            file.delete();
        }
    }
}
