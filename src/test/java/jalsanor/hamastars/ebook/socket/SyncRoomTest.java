package jalsanor.hamastars.ebook.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import syncrelay.SyncRelay;

/**
 * The app's sync service joins a room on the classroom sync relay together with another member
 * (a second copy of the app, played here through the app's own MessagePackage on a socket): the
 * app's page turn reaches the member, and after the host hands the sender role over, the member's
 * page turn arrives at the app as the MAIN_RECEIVER broadcast that the reader applies; when the
 * member opens its shared browser, the app opens its own to follow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SyncRoomTest {

    private ServiceController<ServiceManager> service;

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        SyncRelay.stop();
    }

    @Test
    public void pageTurnsGoBothWaysThroughTheRoom() throws Exception {
        Activity activity = relayWithRoomSeven();

        final List<Bundle> fromService = new ArrayList<Bundle>();
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getExtras() != null) fromService.add(intent.getExtras());
            }
        }, new IntentFilter(jalsanor.hamastars.ebook.Loader.Config.PackageName + "MAIN_RECEIVER"));

        // the sync button starts the service, which connects, logs in and enters room 7
        service = Robolectric.buildService(ServiceManager.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> stateReceived(fromService, 1)); // first in the room: sender
        assertNotNull(GlobalSetting.UID);

        // a second member enters the same room
        Peer peer = new Peer(jalsanor.hamastars.ebook.Loader.Config.screenSyncHostPort);
        peer.send(connection(GlobalSetting.ScreenSyncMessage.connectionMessageRequestVerification,
                ByteBuffer.allocate(8).putDouble(1.6).array()));
        MessagePackage login = new MessagePackage();
        login.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageUpdateInfo,
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><UserInfo><Account>student</Account><Device>AndroidPad</Device></UserInfo>");
        peer.send(login);
        MessagePackage enter = new MessagePackage();
        enter.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, "7");
        peer.send(enter);
        String peerUid = null;
        for (MessagePackage mp : peer.readAll()) {
            for (InnerMessagePackage item : mp.list) {
                if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeSetUID) peerUid = item.SetUID;
            }
        }
        assertNotNull(peerUid);

        // the app turns to page 4, as Controller.jumpPage does when it is the sender
        MessagePackage jump = new MessagePackage();
        jump.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage, "4");
        MessagePackageController.sendMessageToServer(activity, jump);
        shadowOf(Looper.getMainLooper()).idle();
        InnerMessagePackage turn = peer.waitForScreenSync(1012);
        assertEquals("4", turn.syncMessagePackage.optionMsg);

        // the host hands the sender role to the member, as the console's authority button does
        MessagePackage pass = new MessagePackage();
        pass.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncState,
                DataTypeOperation.combineTwoByte(DataTypeOperation.intToByteArray(1), peerUid.getBytes()));
        MessagePackageController.sendMessageToServer(activity, pass);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> stateReceived(fromService, 2)); // the app now follows

        // the member turns to page 2; the app's service hands the turn to the reader
        MessagePackage peerJump = new MessagePackage();
        peerJump.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage, "2");
        peer.send(peerJump);
        waitFor(() -> {
            for (Bundle b : fromService) {
                if ("1012".equals(b.getString("Message")) && "2".equals(b.getString("optionMsg"))
                        && peerUidEquals(b)) return true;
            }
            return false;
        });

        // the member opens its shared browser (its toolbar's browser button); the app's browser follows
        MessagePackage openBrowser = new MessagePackage();
        openBrowser.addMessageDataTypeApplicationSyncMessage("WEB_OPENBROWSER");
        peer.send(openBrowser);
        waitFor(() -> {
            for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
                if (next.getComponent().getClassName().equals(SyncWebviewActivity.class.getName())) return next.getBooleanExtra("syncEnable", false);
            }
            return false;
        });
        peer.close();
    }

    /** The relay ends the connection (an orderly close): the service's receive thread stops reading. */
    @Test
    public void relayClosingTheConnectionEndsTheReceiveThread() throws Exception {
        serviceInRoomSeven(); // logged in and reading
        Field field = ServiceManager.class.getDeclaredField("tcpSocketServiceThread");
        field.setAccessible(true);
        Thread receiving = (Thread) field.get(service.get());
        assertTrue(receiving.isAlive());

        SyncRelay.stop();
        waitFor(() -> !receiving.isAlive());
    }

    /** Starts the relay with room 7 and points the app at it, as the teacher about to join it. */
    private static Activity relayWithRoomSeven() throws Exception {
        int port = SyncRelay.start(0, "7:Class 7");
        jalsanor.hamastars.ebook.Loader.Config.screenSyncHostIP = "127.0.0.1";
        jalsanor.hamastars.ebook.Loader.Config.screenSyncHostPort = port;
        jalsanor.hamastars.ebook.Loader.Config.screenSyncVersion = 1.6;

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalSetting.currentActivity = activity;
        GlobalSetting.Account = "teacher";
        GlobalSetting.UID = null;
        GlobalSetting.meetingRoomID = "7";
        GlobalSetting.isAutoSync = true;
        return activity;
    }

    private static boolean peerUidEquals(Bundle b) {
        return b.getString("UID") != null && !b.getString("UID").equals(GlobalSetting.UID);
    }

    private static boolean stateReceived(List<Bundle> bundles, int state) {
        for (Bundle b : bundles) {
            if ("112".equals(b.getString("Message")) && b.getByteArray("ByteArray") != null
                    && DataTypeOperation.byteArrayToInt(b.getByteArray("ByteArray"), 0) == state) return true;
        }
        return false;
    }

    private static MessagePackage connection(GlobalSetting.ScreenSyncMessage type, byte[] content) {
        MessagePackage mp = new MessagePackage();
        mp.addMessageDataTypeConnectionMessage(type, content);
        return mp;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** The other member of the room: a socket that speaks through the app's MessagePackage. */
    private static class Peer {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;

        Peer(int port) throws Exception {
            socket = new Socket("127.0.0.1", port);
            socket.setSoTimeout(500);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        void send(MessagePackage mp) throws Exception {
            out.write(mp.ToBytes());
            out.flush();
        }

        MessagePackage read() throws Exception {
            int total = in.readInt();
            byte[] b = new byte[total];
            System.arraycopy(DataTypeOperation.intToByteArray(total), 0, b, 0, 4);
            in.readFully(b, 4, total - 4);
            return new MessagePackage(b);
        }

        List<MessagePackage> readAll() throws Exception {
            List<MessagePackage> all = new ArrayList<MessagePackage>();
            while (true) {
                try {
                    all.add(read());
                } catch (SocketTimeoutException e) {
                    return all;
                }
            }
        }

        InnerMessagePackage waitForScreenSync(int contentType) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    MessagePackage mp = read();
                    for (InnerMessagePackage item : mp.list) {
                        if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage
                                && item.syncMessagePackage.contentType == contentType) return item;
                    }
                } catch (SocketTimeoutException e) {
                    // nothing yet
                }
            }
            throw new AssertionError("no screen sync " + contentType + " reached the member");
        }

        void close() throws Exception {
            socket.close();
        }
    }

    /** The service stops while it listens for the desktop capture: its UDP thread ends. */
    @Test
    public void theServiceStopsWhileListeningForTheDesktopCapture() throws Exception {
        Thread listening = listenForTheDesktopCapture();

        service.destroy();
        service = null;
        waitFor(() -> !listening.isAlive());
    }

    /**
     * The desktop capture comes over UDP, each frame in fragments: a frame whose fragment was
     * lost is skipped when the next frame begins, and the next whole frame is shown.
     */
    @Test
    public void aFrameMissingAFragmentIsSkippedAndTheNextWholeOneShown() throws Exception {
        listenForTheDesktopCapture();
        GlobalSetting.desktopSyncImageByte = null;

        try (java.net.DatagramSocket capture = new java.net.DatagramSocket()) {
            capture.send(captureFragment(1, 2, 0, "a")); // frame 1 loses its fragment 1
            capture.send(captureFragment(2, 2, 0, "b"));
            capture.send(captureFragment(2, 2, 1, "c"));
            capture.send(captureFragment(3, 2, 0, "d"));
        }
        waitFor(() -> GlobalSetting.desktopSyncImageByte != null);
        assertEquals("bc", new String(GlobalSetting.desktopSyncImageByte));
    }

    /** A capture fragment longer than one datagram comes in 8 KB datagrams (as SendUDPMsg sends): they are joined. */
    @Test
    public void aFragmentLongerThanOneDatagramIsJoined() throws Exception {
        listenForTheDesktopCapture();
        GlobalSetting.desktopSyncImageByte = null;
        String image = new String(new char[10000]).replace('\0', 'x');

        java.net.DatagramPacket whole = captureFragment(1, 1, 0, image);
        try (java.net.DatagramSocket capture = new java.net.DatagramSocket()) {
            capture.send(new java.net.DatagramPacket(whole.getData(), 0, 8192, whole.getSocketAddress()));
            capture.send(new java.net.DatagramPacket(whole.getData(), 8192, whole.getLength() - 8192, whole.getSocketAddress()));
            capture.send(captureFragment(2, 1, 0, "y"));
        }
        waitFor(() -> GlobalSetting.desktopSyncImageByte != null);
        assertEquals(image, new String(GlobalSetting.desktopSyncImageByte));
    }

    /** The sync host cannot be looked up (no network): the hole punching waits for its next round instead of spinning. */
    @Test
    public void holePunchingWaitsWhenTheHostLookupFails() throws Exception {
        listenForTheDesktopCapture();
        String host = jalsanor.hamastars.ebook.Loader.Config.screenSyncHostIP;
        jalsanor.hamastars.ebook.Loader.Config.screenSyncHostIP = "sync.invalid";
        try {
            GlobalSetting.currentActivity.sendBroadcast(new Intent(jalsanor.hamastars.ebook.Loader.Config.PackageName + "SERVICE_RECEIVER").putExtra("StartHolePunching", ""));
            waitFor(() -> service.get().punchingThread != null && service.get().punchingThread.getState() == Thread.State.TIMED_WAITING);
        } finally {
            service.get().stopPunchingThread();
            jalsanor.hamastars.ebook.Loader.Config.screenSyncHostIP = host;
        }
    }

    /** The service stops while it punches holes for the video panel: the hole punching stops with it. */
    @Test
    public void theServiceStopsWhileHolePunching() throws Exception {
        listenForTheDesktopCapture();
        GlobalSetting.currentActivity.sendBroadcast(new Intent(jalsanor.hamastars.ebook.Loader.Config.PackageName + "SERVICE_RECEIVER").putExtra("StartHolePunching", ""));
        waitFor(() -> service.get().punchingThread != null);
        Thread punching = service.get().punchingThread;

        service.destroy();
        service = null;
        waitFor(() -> !punching.isAlive());
    }

    /** Sync stopped and started again: only the running service takes the screen-sync view's request to listen. */
    @Test
    public void syncStoppedAndStartedAgainListensForTheDesktopCapture() throws Exception {
        serviceInRoomSeven();
        service.destroy();

        listenForTheDesktopCapture();
    }

    /** The service started again while running (a room chosen) and then stopped holds no wake lock. */
    @Test
    public void aServiceStartedTwiceHoldsNoWakeLockOnceStopped() throws Exception {
        serviceInRoomSeven();
        android.os.PowerManager.WakeLock first = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
        service.startCommand(0, 2);
        service.destroy();
        service = null;
        assertFalse(first.isHeld());
    }

    /** The UDP listening stopped (StopUDPThread) and asked for again: the new UDP thread takes the port and receives the desktop capture. */
    @Test
    public void udpListeningStoppedAndStartedAgainReceivesTheDesktopCapture() throws Exception {
        listenForTheDesktopCapture();
        socketMessage("StopUDPThread");
        shadowOf(Looper.getMainLooper()).idle();

        askToListen(GlobalSetting.currentActivity);
        GlobalSetting.desktopSyncImageByte = null;
        try (java.net.DatagramSocket capture = new java.net.DatagramSocket()) {
            capture.send(captureFragment(1, 1, 0, "a"));
            capture.send(captureFragment(2, 1, 0, "b"));
        }
        waitFor(() -> GlobalSetting.desktopSyncImageByte != null);
        assertEquals("a", new String(GlobalSetting.desktopSyncImageByte));
    }

    /**
     * The connection to the sync server fails (the service tears itself down) and the retry
     * dialog starts the service again: the screen-sync view's request to listen is taken again.
     */
    @Test
    public void syncStartedAgainAfterAFailedConnectionListensForTheDesktopCapture() throws Exception {
        listenForTheDesktopCapture();
        connectionFails();

        service.startCommand(0, 2);
        waitFor(() -> GlobalSetting.UID != null);
        askToListen(GlobalSetting.currentActivity);
    }

    /** The video panel opens in the room and starts the audio receiver: it waits for sound instead of its thread dying. */
    @Test
    public void theVideoPanelsAudioReceiverWaitsForSound() throws Exception {
        Activity activity = serviceInRoomSeven();
        Thread receiver = startTheAudioReceiver(activity);
        waitFor(() -> receiver.getState() == Thread.State.WAITING || !receiver.isAlive());
        assertTrue(receiver.isAlive());

        activity.sendBroadcast(new Intent(jalsanor.hamastars.ebook.Loader.Config.PackageName + "SERVICE_RECEIVER").putExtra("AudioReceiver", "End"));
        waitFor(() -> !receiver.isAlive());
    }

    /** The service stops while the video panel's audio receiver waits for sound: the receiver stops with it. */
    @Test
    public void theServiceStopsWhileTheAudioReceiverWaits() throws Exception {
        Thread receiver = startTheAudioReceiver(serviceInRoomSeven());
        waitFor(() -> receiver.getState() == Thread.State.WAITING);

        service.destroy();
        service = null;
        waitFor(() -> !receiver.isAlive());
    }

    /** The connection fails while the video panel's audio receiver waits, and the retry starts sync again: the panel's audio receiver starts again. */
    @Test
    public void syncStartedAgainAfterAFailedConnectionStartsTheAudioReceiver() throws Exception {
        Activity activity = serviceInRoomSeven();
        Thread first = startTheAudioReceiver(activity);
        connectionFails();
        waitFor(() -> !first.isAlive());

        service.startCommand(0, 2);
        waitFor(() -> GlobalSetting.UID != null);
        assertNotNull(startTheAudioReceiver(activity));
    }

    /** The connection to the sync server fails: the service tears itself down (Socket_Failed) and its receive thread ends. */
    private void connectionFails() throws Exception {
        Field field = ServiceManager.class.getDeclaredField("tcpSocketServiceThread");
        field.setAccessible(true);
        Thread receiving = (Thread) field.get(service.get());
        socketMessage("Socket_Failed");
        waitFor(() -> !receiving.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ServiceManager.isRunning);
    }

    /** A message of the service's socket handler (sendSocketMessage), as its own threads send it. */
    private void socketMessage(String type) throws Exception {
        java.lang.reflect.Method message = ServiceManager.class.getDeclaredMethod("sendSocketMessage", String.class, String.class, byte[].class);
        message.setAccessible(true);
        message.invoke(service.get(), type, "", null);
    }

    /** The video panel's request to start the audio receiver (WebCamView); returns the service's receiver thread. */
    private Thread startTheAudioReceiver(Activity activity) {
        activity.sendBroadcast(new Intent(jalsanor.hamastars.ebook.Loader.Config.PackageName + "SERVICE_RECEIVER").putExtra("AudioReceiver", "Start"));
        shadowOf(Looper.getMainLooper()).idle();
        return service.get().audioReceiverThread;
    }

    /** The service started (as the sync button starts it) and logged in to room 7; returns the app's activity. */
    private Activity serviceInRoomSeven() throws Exception {
        Activity activity = relayWithRoomSeven();
        service = Robolectric.buildService(ServiceManager.class, new Intent()).create().startCommand(0, 1);
        waitFor(() -> GlobalSetting.UID != null);
        return activity;
    }

    /**
     * The service in room 7, asked to listen for the desktop capture as the screen-sync view asks
     * it (WebCamView.startUDPService); returns its UDP thread once its socket is open.
     */
    private Thread listenForTheDesktopCapture() throws Exception {
        return askToListen(serviceInRoomSeven());
    }

    /** The screen-sync view's request to listen, sent to the running service; returns its UDP thread once its socket is open. */
    private Thread askToListen(Activity activity) throws Exception {
        activity.sendBroadcast(new Intent(jalsanor.hamastars.ebook.Loader.Config.PackageName + "SERVICE_RECEIVER").putExtra("StartUDPThread", ""));
        Field pool = ServiceManager.class.getDeclaredField("UDPThreadPool");
        pool.setAccessible(true);
        java.util.Map<?, ?> threads = (java.util.Map<?, ?>) pool.get(service.get());
        waitFor(() -> {
            Object thread = threads.get(jalsanor.hamastars.ebook.Loader.Config.screenSyncHostPort);
            return thread != null && ((ServiceManager.UDPThread) thread).UDPSocket != null;
        });
        return (Thread) threads.get(jalsanor.hamastars.ebook.Loader.Config.screenSyncHostPort);
    }

    /** One UDP fragment of a desktop capture frame, as the capturing desktop sends it to the app. */
    private static java.net.DatagramPacket captureFragment(int frame, int fragments, int index, String bytes) {
        MessagePackage mp = new MessagePackage();
        mp.list.add(new InnerMessagePackage(GlobalSetting.MessageDataType.intfromMessage(GlobalSetting.MessageDataType.messageDataTypeUdpSplitInfo),
                ByteBuffer.allocate(12).putInt(frame).putInt(fragments).putInt(index).array()));
        mp.addMessageDataTypeDestopCaptureImage(bytes.getBytes());
        byte[] b = mp.ToBytes();
        return new java.net.DatagramPacket(b, b.length, new java.net.InetSocketAddress("127.0.0.1", jalsanor.hamastars.ebook.Loader.Config.screenSyncHostPort));
    }
}
