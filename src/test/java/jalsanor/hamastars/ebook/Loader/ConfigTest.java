package jalsanor.hamastars.ebook.Loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalsanor.hamastars.ebook.synchronism.RestoreFile;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/** Config's set-up as the launcher runs it, and what the rest of the app reads from it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void setVersionAndSetStringsLoadTheShippedAssets() {
        Config.isOnlyOneSection = false;
        Config.setVersion(context.getPackageName(), context);
        assertTrue(Config.isOnlyOneSection);
        assertEquals("1.3", Config.indexXmlVersion);
        assertEquals("true", Config.configDic.get("useSAXPaser"));

        Config.setStrings(context);
        assertEquals("登入成功", Utility.getString("loginsuccess", "x"));
        assertEquals("預設", Utility.getString("noSuchKey", "預設"));
    }

    @Test
    public void directoriesFollowTheStorageRoot() {
        Config.setDirectoryPath(context.getPackageName(), context);
        assertEquals(new File(context.getExternalFilesDir(""), "Sanmin"), Config.SDCardRoot);
        assertEquals(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + "Download",
                Config.ZipRootDirectoryPath);
        Config.setTargetDirectoryPath(Config.SDCardRoot + "/" + Config.RootDirectoryPath + "/MyBook/");
        assertEquals("MyBook", Config.getCurrentBookName());
    }

    @Test
    public void trialDateIsPast() {
        assertFalse(new Date().before(Config.getDate(Config.getTryBookCaseDate())));
    }

    @Test
    public void restoreFileKeepsTheSyncLogin() throws Exception {
        Config.setDirectoryPath(context.getPackageName(), context);
        GlobalSetting.Account = "teacher";
        GlobalSetting.meetingRoomID = "7";
        GlobalSetting.isLogIn = true;
        Config.writeBackRestoreFile();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(Config.restoreFilePath))) {
            RestoreFile restore = (RestoreFile) in.readObject();
            assertEquals("teacher", restore.Account);
            assertEquals("7", restore.meetingRoomID);
            assertTrue(restore.isLogIn);
        }
    }
}
