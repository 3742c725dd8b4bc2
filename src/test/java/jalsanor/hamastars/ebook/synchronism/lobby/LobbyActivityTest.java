package jalsanor.hamastars.ebook.synchronism.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.BookOpening;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.socket.InnerMessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import syncrelay.SyncRelay;
import wellero.app.activity.MainActivity;

/**
 * One press on the reader's sync button starts the sync service; once it has logged in to the
 * sync server, the room list it gets opens the lobby, which lists the server's rooms. Entering a
 * room there makes the app the room's sender, and the reader hands its book on to the room.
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
    public void syncButtonOpensTheLobbyWithTheServersRooms() throws Exception {
        MainActivity app = BookOpening.startApp();
        int port = SyncRelay.start(0, "3:Math lesson", "4:Art lesson");
        jalsanor.hamastars.ebook.Loader.Config.screenSyncHostPort = port;
        GlobalSetting.isLogIn = true; // what the sign-in leaves behind
        GlobalSetting.Account = "teacher";
        Main reader = BookOpening.open(app, BookOpening.newBook("lesson"), 41, null).get();

        Main.controller.buttonController.synButton.performClick();
        Intent started = shadowOf(app.getApplication()).getNextStartedService();
        assertEquals(ServiceManager.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(ServiceManager.class, started).create().startCommand(0, 1);
        BookOpening.waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent lobbyIntent = shadowOf(reader).getNextStartedActivity();
        assertEquals(LobbyActivity.class.getName(), lobbyIntent.getComponent().getClassName());
        assertEquals("LobbyView", lobbyIntent.getStringExtra("ShowWhich"));

        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class, lobbyIntent).setup().get();
        View root = lobby.findViewById(android.R.id.content);
        BookOpening.waitFor(() -> hasText(root, "Math lesson") && hasText(root, "Art lesson"));

        // entering a room: the service connects again and enters it; the first one in the room
        // leads, so the reader hands its open book on to the room
        View room = find(root, v -> v.getTag() != null && v.getTag().toString().startsWith("3;"));
        room.performClick();
        service.destroy(); // the lobby stopped the service before starting it again
        service = Robolectric.buildService(ServiceManager.class, shadowOf(app.getApplication()).getNextStartedService())
                .create().startCommand(0, 2);
        BookOpening.waitFor(() -> sentToServer(app, "lesson"));
        assertEquals(GlobalSetting.ScreenSynState.screenSynStateSender, GlobalSetting.screenSynState);
        lobby.finish();
    }

    /** The reader's book went to the sync service as the room's open book. */
    private static boolean sentToServer(MainActivity app, String bookName) {
        for (Intent i : shadowOf(app.getApplication()).getBroadcastIntents()) {
            byte[] bytes = i.getByteArrayExtra("MessagePackgaeByte");
            if (bytes == null) continue;
            for (InnerMessagePackage item : new MessagePackage(bytes).list) {
                if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage
                        && item.syncMessagePackage.contentType == 1000 && bookName.equals(item.syncMessagePackage.optionMsg)) return true;
            }
        }
        return false;
    }

    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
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
