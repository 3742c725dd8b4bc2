package jalsanor.hamastars.ebook.Thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import stubserver.StubServer;

/** The account login of the bookcase: a SOAP call to the account service answers the bookcase's handler. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginThreadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String hostUrl = Config.HOST_URL;
    private final String rootDirectoryPath = Config.RootDirectoryPath;

    @After
    public void tearDown() {
        StubServer.stop();
        GlobalSetting.isLogIn = false;
        GlobalSetting.Account = "";
        GlobalSetting.PassWord = "";
        Config.HOST_URL = hostUrl;
        Config.RootDirectoryPath = rootDirectoryPath;
    }

    @Test
    public void loginAnswersTheBookcaseAndKeepsTheAccount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File data = folder.newFolder("stubdata");
        new File(data, "users").mkdirs();
        FileWriter w = new FileWriter(new File(data, "users/alice.properties"));
        w.write("password=secret\nname=Alice\n");
        w.close();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        StubServer.start(port, data);
        Config.HOST_URL = "http://127.0.0.1:" + port + "/";
        Config.RootDirectoryPath = folder.getRoot().getAbsolutePath();

        final List<Integer> bookcase = new ArrayList<Integer>();
        Handler bookcaseHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                bookcase.add(msg.what);
            }
        };

        // wrong password: refused, the bookcase hears LOGIN_CANCEL (2)
        GlobalSetting.Account = "alice";
        GlobalSetting.PassWord = "wrong";
        LoginThread refused = new LoginThread(context);
        refused.setFliperCaseLoginHandler(bookcaseHandler);
        refused.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalSetting.isLogIn);
        assertEquals(2, (int) bookcase.get(0));
        assertEquals(1, context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).getInt("ErrorCount", 0));

        // right password: logged in, the button turns to logout (3), the account is kept for offline login
        GlobalSetting.PassWord = "secret";
        LoginThread ok = new LoginThread(context);
        ok.setFliperCaseLoginHandler(bookcaseHandler);
        ok.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GlobalSetting.isLogIn);
        assertEquals(3, (int) bookcase.get(1));
        assertEquals("alice", context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).getString("Account", ""));
        assertEquals(0, context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).getInt("ErrorCount", -1));
    }
}
