package jalsanor.hamastars.magicvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jalsanor.hamastars.magicvr.Network.MultiPlayerRoom;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import vrserver.VrServer;

/**
 * A two-player VR book opened the way startBook opens it: the connection dialog is filled with
 * the VR server stand-in's address, the player meets a second player in the lobby, they chat,
 * the server's startGame opens the VR activity, and their loading state passes through the
 * server until the game begins.
 */
@RunWith(RobolectricTestRunner.class)
public class VrLobbyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Socket otherPlayer;
    private Thread readerThread;
    private volatile boolean stopped = false;
    private final java.util.concurrent.BlockingQueue<String> lines = new java.util.concurrent.LinkedBlockingQueue<>();
    private ActivityController<JMonkeyMain> vr;

    @After
    public void tearDown() throws Exception {
        if (vr != null) {
            vr.pause().stop().destroy();
        }
        stopped = true;
        if (otherPlayer != null) {
            otherPlayer.close();
        }
        if (readerThread != null) {
            readerThread.join(2000);
        }
        // This player's connection: its TCP reader ends when the socket closes, its UDP reader
        // when the UDP sockets close.
        if (GlobalData.client != null && GlobalData.client.tcpClient != null && GlobalData.client.tcpClient.getIsConnected()) {
            GlobalData.client.tcpClient.disconnect();
        }
        if (GlobalData.client != null && GlobalData.client.udpClient != null) {
            GlobalData.client.udpClient.close();
        }
        VrServer.stop();
    }

    @Test
    public void twoPlayersMeetInTheLobbyChatAndStart() throws Exception {
        File project = tmp.newFolder("WelleRo", "ebook", "Books", "vrduo");
        writeProject(project);
        int tcpPort = freePort();
        int udpPort = freeUdpPort();
        VrServer.startDelayMs = 3000;
        VrServer server = VrServer.start(tcpPort, udpPort, VrServer.readPlayerIds(new File(project, "Player.dat")));

        // BGM="none": the scene's music file does not exist, as MediaPlayer reports on a device.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(project, "none").getAbsolutePath()),
                new java.io.IOException("No such file"));
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // A fresh process: nothing left from an earlier book.
        GlobalData.currentGameState = ConstantValue.GameState.NONE;
        GlobalData.client = null;
        GlobalData.multiPlayerRoom = null;
        GlobalData.selfPlayer = null;

        GlobalData.projectPath = project.getAbsolutePath();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // The connection dialog: server address and ports.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("a two-player book asks for the server", dialog);
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        assertEquals(3, fields.size());
        fields.get(0).setText("127.0.0.1");
        fields.get(1).setText(String.valueOf(tcpPort));
        fields.get(2).setText(String.valueOf(udpPort));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The lobby is shown and this player is seated first (host).
        waitFor(() -> GlobalData.multiPlayerRoom != null && server.getLog().contains("tcp:confirmPlayerAccount"), 10000);
        assertEquals(ConstantValue.GameState.MULTIPLAYER_ROOM, GlobalData.currentGameState);
        waitFor(() -> "PL-1".equals(GlobalData.playerID), 10000);

        // The second player joins and says hello.
        otherPlayer = new Socket("127.0.0.1", tcpPort);
        otherPlayer.setSoTimeout(250);
        PrintStream out = new PrintStream(otherPlayer.getOutputStream(), true, "UTF-8");
        InputStream in = otherPlayer.getInputStream();
        readerThread = new Thread(() -> {
            // Reads in bounded waits until tearDown; a partial line is kept between waits.
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try {
                while (!stopped) {
                    int n;
                    try {
                        n = in.read(buffer);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    if (n < 0) {
                        break;
                    }
                    for (int i = 0; i < n; i++) {
                        if (buffer[i] == '\n') {
                            lines.add(new String(pending.toByteArray(), StandardCharsets.UTF_8));
                            pending.reset();
                        } else {
                            pending.write(buffer[i]);
                        }
                    }
                }
            } catch (java.io.IOException e) {
                // socket closed at the end of the test
            }
        });
        readerThread.setDaemon(true);
        readerThread.start();
        out.println("{\"Type\":\"confirmPlayerAccount\",\"Content\":{\"Account\":\"guest-two\",\"IsHost\":\"N\",\"IP\":\"127.0.0.1\"}}");
        String list = nextLine("playerList");
        assertTrue(list, list.contains("\"PL-2\"") && list.contains("guest-two"));
        waitFor(() -> GlobalData.playerList.get(1).getIsConnected(), 10000);
        out.println("{\"Type\":\"sendChatInRoom\",\"Content\":{\"PlayerID\":\"PL-2\",\"Message\":\"hello from two\"}}");
        MultiPlayerRoom room = GlobalData.multiPlayerRoom;
        waitFor(() -> hasText(room, "hello from two"), 10000);

        // This player answers through the room's chat field and send button.
        List<EditText> chatFields = new ArrayList<>();
        collect(room, EditText.class, chatFields);
        chatFields.get(0).setText("hi two");
        List<Button> buttons = new ArrayList<>();
        collect(room, Button.class, buttons);
        Button send = null;
        for (Button b : buttons) {
            if (b.getText().toString().equals(jalsanor.hamastars.magicvr.Utility.Utility.getString("send", "送出"))) {
                send = b;
            }
        }
        assertNotNull(send);
        send.performClick();
        String line = nextLine("sendChatInRoom");
        assertTrue(line, line.contains("hi two") && line.contains("PL-1"));

        // The room is full: the server starts the game and the VR activity opens.
        nextLine("startGame");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(JMonkeyMain.class.getName(), next.getComponent().getClassName());
        assertTrue(server.isStarted());

        // In the game the players pass their loading state through the server.
        vr = Robolectric.buildActivity(JMonkeyMain.class, next).setup();
        line = nextLine("loadingFinished");
        assertTrue(line, line.contains("PL-1"));
        waitFor(() -> server.getLog().contains("udp:loadingProgress"), 10000);
        out.println("{\"Type\":\"loadingFinished\",\"Content\":{\"PlayerID\":\"PL-2\"}}");
        waitFor(() -> GlobalData.currentGameState == ConstantValue.GameState.IN_GAME
                && GlobalData.playerList.get(1).getIsLoaded(), 10000);
    }

    /** The next message of the given type that the other player receives (the UI keeps running). */
    private String nextLine(String type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String line = lines.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (line != null && line.contains("\"" + type + "\"")) {
                return line;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no " + type + " message reached the other player");
    }

    private static boolean hasText(View view, String text) {
        List<TextView> texts = new ArrayList<>();
        collect(view, TextView.class, texts);
        for (TextView t : texts) {
            if (t.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static int freeUdpPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void writeProject(File dir) throws Exception {
        write(new File(dir, "Index.dat"), "<Project Identifier=\"P-0002\" Name=\"Duo\" Watermark=\"\" ScenesFilePath=\"Scenes.xml\""
                + " PlayerFilePath=\"Player.xml\" ResourceFilePath=\"Resource.xml\" VariableFilePath=\"Variable.xml\""
                + " EventFilePath=\"Event.xml\"/>");
        write(new File(dir, "Scenes.dat"), "<ScenesList><Scenes Identifier=\"S-1\" Name=\"Room\" Sort=\"1\" SkyFilePath=\"Resources/Image/sky.jpg\""
                + " GroundFilePath=\"water\" BGM=\"none\"><Storyboard Identifier=\"SB-1\" Name=\"Start\" Sort=\"1\"/></Scenes></ScenesList>");
        StringBuilder players = new StringBuilder("<PlayerList>");
        for (String id : Arrays.asList("PL-1", "PL-2")) {
            players.append("<Player Identifier=\"").append(id).append("\" Name=\"").append(id).append("\" Type=\"Player\" Color=\"0,1,0,1\">")
                    .append("<CameraList><Camera ScenesID=\"S-1\" StoryboardID=\"SB-1\" Location.X=\"0\" Location.Y=\"0\" Location.Z=\"0\"")
                    .append(" Vector.X=\"0\" Vector.Y=\"0\" Vector.Z=\"-1\"/></CameraList></Player>");
        }
        write(new File(dir, "Player.dat"), players.append("</PlayerList>").toString());
        write(new File(dir, "Resource.dat"), "<ResourceList/>");
        write(new File(dir, "Variable.dat"), "<VariableList/>");
        write(new File(dir, "Event.dat"), "<EventList/>");
    }

    private static void write(File file, String xml) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
        out.close();
    }
}
