package jalsanor.hamastars.ebook.synchronism.lobby;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import syncrelay.SyncRelay;

/**
 * The reader's sync button starts the sync service and then opens the lobby; the lobby lists the
 * rooms that the sync server holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LobbyActivityTest {

    private ServiceController<ServiceManager> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        SyncRelay.stop();
    }

    @Test
    public void lobbyListsTheServersRooms() throws Exception {
        int port = SyncRelay.start(0, "3:Math lesson", "4:Art lesson");
        jalsanor.hamastars.ebook.Loader.Config.screenSyncHostIP = "127.0.0.1";
        jalsanor.hamastars.ebook.Loader.Config.screenSyncHostPort = port;
        GlobalSetting.valueHasBeenReseted = false;
        GlobalSetting.Account = "teacher";
        GlobalSetting.isAutoSync = false;
        GlobalSetting.initialMeetingRoomID = null;
        GlobalSetting.UID = null;
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        jalsanor.hamastars.ebook.Loader.Config.setVersion(reader.getPackageName(), reader); // the shipped settings
        GlobalSetting.currentActivity = reader;

        // first press of the sync button: the service connects and logs in
        service = Robolectric.buildService(ServiceManager.class, new Intent()).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (GlobalSetting.UID == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ServiceManager.isConnected);

        // second press: the lobby opens on the room list
        Intent intent = new Intent(reader, LobbyActivity.class);
        intent.putExtra("ShowWhich", "LobbyView");
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class, intent).setup().get();
        View root = lobby.findViewById(android.R.id.content);
        end = System.currentTimeMillis() + 10000;
        while (!(hasText(root, "Math lesson") && hasText(root, "Art lesson")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(hasText(root, "Math lesson"));
        assertTrue(hasText(root, "Art lesson"));
        lobby.finish();
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
