/*
 * Runs the client side of a screen-sync session as an Android service. A worker thread opens a TCP
 * connection to the configured sync server, sends a version check, then either asks to resume the
 * session by UID or logs in and enters a room, and then loops reading length-prefixed packages.
 * Incoming packages go through executeMessageV2, which handles UIDs and book-sync payloads itself
 * and posts the rest to socketHandler on the main thread, where they become broadcasts to the
 * app's MAIN_RECEIVER. Outgoing requests arrive as broadcasts to serviceReceiver and leave over
 * TCP, or over UDP (video, audio, hole punching) through per-port UDPThread sockets, which also
 * receive streams and desktop-capture fragments. Two connection-check schemes, a delayed Handler
 * message or a Timer, restart the worker when the server goes quiet, and much of the state (UID,
 * room, wait flags) lives in static GlobalSetting and Config fields shared with the rest of the
 * app.
 */
package jalsanor.hamastars.ebook.socket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.util.ByteArrayBuffer;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.synchronism.AudioReceiver;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.synchronism.lobby.LobbyActivity;
import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileLog;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class ServiceManager extends Service {

    static final String DEV = "ServiceManager";

    /**
     * Set to this in onStart, so that executeMessageV2 can build WebEbookServiceManager with the
     * service instance from the reader thread.
     */
    private ServiceManager serviceManager = null;
    /**
     * Connect-and-receive loop built by initial(). Every connection or reconnection starts a fresh
     * Thread around this same Runnable, so it must not keep per-run state outside the fields it
     * resets at the top.
     */
    private Runnable tcpSocketService;
    /**
     * Thread currently running tcpSocketService. restartThreadToReconnect and the connection-check
     * handler replace it, and onDestroy interrupts it.
     */
    private Thread tcpSocketServiceThread;

    /**
     * Becomes true only after the login or reconnection requests have been queued. It goes back to
     * false at the start of each connect attempt, in each failure branch and in onDestroy. The
     * wait thread in syncRoomListHandler polls it.
     */
    public static boolean isConnected = false;
    /**
     * True from a successful onStart until onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * Set by showReconnectWaitingDialog and by both reconnection-request paths, and nothing in
     * this class clears it. Once it is set, a connect timeout shows the retry dialog instead of
     * trying once more automatically.
     */
    public static boolean isReconnect = false;
    /**
     * UDP receiver threads keyed by local port. The pool is created in onStart and filled by the
     * StartUDPThread message. Send methods look up the thread by port because they send through
     * that thread's own DatagramSocket.
     */
    private HashMap<Integer, UDPThread> UDPThreadPool;
    UDPThread udpMessageThread;
    /**
     * Stops a second StartUDPThread from creating another thread for the same port. StopUDPThread
     * and onDestroy clear it.
     */
    public boolean udpThreadTag;

    /**
     * The single audio thread used when audioMethodV2 is on, started and ended by the
     * AudioReceiver broadcast.
     */
    AudioReceiverThread audioReceiverThread;
    /**
     * Stops a repeated AudioReceiver Start from launching a second thread while one is running.
     */
    public boolean audioReceiverThreadTag;
    /**
     * Per-sender audio threads keyed by remote UID, used when multiThreadAudioStream is on.
     * onStart creates the table only when video streaming is also enabled.
     */
    Hashtable<String, AudioReceiverThread> audioThreadDic;
    /**
     * When true, the AudioReceiver broadcast drives audioReceiverThread, and single-stream audio
     * is queued in audioByteList rather than handed straight to audioReceiver.
     */
    public boolean audioMethodV2 = true;

    // ==================
    private OutputStream dout;
    /**
     * Input side of the current socket, read only by ReceiveMsg3. dout above is the output side.
     * It stays null until the first successful connect, and sendMessagePackageByte drops packages
     * while it is null.
     */
    private InputStream inputStream;
    /**
     * A new Socket is made on every connect attempt, and the previous one is closed first. Closing
     * it from another thread makes the blocked read in ReceiveMsg3 fail, which is how onDestroy
     * and the first-generation connection check stop the receive loop.
     */
    private Socket socket;
    /**
     * Partial wake lock, taken once in onStart and released in onDestroy. It keeps the CPU running
     * so the socket threads go on working while the screen is off.
     */
    private PowerManager.WakeLock wakeLock;
    final boolean UDPLogEnable = true;
    final boolean splitUDPEnable = true;
    /**
     * Count of datagrams sent by SendUDPMsg, used only to log every 50th one. onStart and
     * onDestroy reset it.
     */
    private long UDPpackageCount = 0;
    final int baseRadix = 10;

    final int receiveKBPerTimes = 512;
    final int screenShotSynTimer = 3;
    final int reconnectTime = 15;
    /**
     * Connect timeout in milliseconds for Socket.connect. Going past it raises the
     * SocketTimeoutException handled in tcpSocketService.
     */
    final int socketTimeout = 15000; // millisecond
    /**
     * Per-sender AudioReceiver instances keyed by sender UID, for the path used when
     * audioMethodV2, Config.singleAudio and multiThreadAudioStream are all off.
     */
    private HashMap<String, AudioReceiver> audioReceiverPool;
    /**
     * Shared receiver for single-stream audio. The singleAudio path uses it, and so does
     * AudioReceiverThread when multiThreadAudioStream is off.
     */
    AudioReceiver audioReceiver = null;

    private final int checkDelayTime = 1000 * 5;
    private final int checkCounts = 120;
    /**
     * System.nanoTime of the last connection-check ping, or 0 when no check is pending.
     * connctionCheckHandler measures the silence against it.
     */
    public long preConnectionTime = 0;
    /**
     * onDestroy sets this before closing the socket. The worker's SocketException handler then
     * reports failure instead of scheduling a reconnection.
     */
    boolean onDestroyTAG = false;
    /**
     * When true, the next run of tcpSocketService sends a reconnection request with the stored UID
     * instead of logging in. The runnable clears it once that request is queued.
     */
    boolean reConnect;
    /**
     * Largest piece, 8192 bytes, that the send methods put in one datagram. isValidSplitCount also
     * uses it as a bound.
     */
    private final int UDPPacketSize = 8 * 1024;

    // ==================
    private long connectionCheckCount = 0;

    /**
     * Outgoing TCP queue shared by the writer threads of sendMessagePackageByte. It is created
     * lazily as a CopyOnWriteArrayList, so one thread can add while another drains.
     */
    private List<byte[]> byteArray = null;
    /**
     * Built on the first package when Config.isOpenBookByHtml5 is on. From then on it decides
     * whether each package has been handled.
     */
    private WebEbookServiceManager webEbookServiceManager = null;
    /**
     * Listener for MAIN_RECEIVER broadcasts. It is registered at most once per service instance in
     * onStart and unregistered in onDestroy.
     */
    private ConferenceReceiver conferenceReceiver = null;

    /**
     * Set before a forced restart (connection-check timeout or timer), so the SocketException that
     * follows takes the retry-dialog branch. That branch clears it again.
     */
    boolean disconnectByConnection = false;

    /**
     * Handles a room list delivered as a HashMap holding a "context" and a "roomList" of HashMaps.
     * With Config.isNeedRoomIDEnterSync on, it looks for the room whose RoomID equals
     * GlobalSetting.meetingRoomID, copies its name and begin time, and starts this service against
     * that room's sync server. Otherwise it gives the list to the lobby view when the lobby is
     * showing.
     */
    @SuppressLint("HandlerLeak")
    public static Handler syncRoomListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages without an obj are ignored. Any failed cast or missing value below is
            // caught by the outer catch and logged.
            if (msg.obj != null) {
                try {
                    HashMap data = (HashMap) msg.obj;
                    final Context context = (Context) data.get("context");
                    ArrayList roomList = (ArrayList) data.get("roomList");
                    if (Config.isNeedRoomIDEnterSync) {
                        boolean isRoomFound = false;
                        for (Object item : roomList) {
                            HashMap room = (HashMap) item;
                            // Rooms without a RoomID, or with a different one, are skipped. The
                            // break after the match ends the loop, so a later duplicate of the
                            // same ID is never read.
                            if (!room.containsKey("RoomID") || !GlobalSetting.meetingRoomID.equals(((String) room.get("RoomID")).toString())) {
                                continue;
                            }
                            isRoomFound = true;
                            if (room.containsKey("RoomName")) {
                                GlobalSetting.meetingRoomName = ((String) room.get("RoomName")).toString();
                            }
                            if (room.containsKey("BeginTime")) {
                                GlobalSetting.meetingRoomBeginTime = ((String) room.get("BeginTime")).toString();
                            }
                            if (room.containsKey("EndTime")) {
                                ((String) room.get("EndTime")).toString();
                            }
                            String syncServerIP;
                            if (room.containsKey("SyncServer_IP")) {
                                syncServerIP = ((String) room.get("SyncServer_IP")).toString();
                            } else {
                                syncServerIP = "";
                            }
                            String syncServerPort;
                            if (room.containsKey("SyncServer_port")) {
                                syncServerPort = ((String) room.get("SyncServer_port")).toString();
                            } else {
                                syncServerPort = "";
                            }
                            // The room counts as found even when its address or port is missing.
                            // In that case no alert is shown and the service is not started.
                            if (!syncServerIP.equals("") && !syncServerPort.equals("")) {
                                try {
                                    Config.screenSyncHostIP = syncServerIP;
                                    // parseInt throws on a non-numeric port. The catch below logs
                                    // it before any service start or waiting message.
                                    Config.screenSyncHostPort = Integer.parseInt(syncServerPort);
                                    Intent intent = new Intent(context, ServiceManager.class);
                                    // The service gets only the room-list setting as an extra. The
                                    // connection itself uses the static Config host and port set
                                    // just above.
                                    intent.putExtra("isGetRoomListFromSyncServerEnabled", Config.isGetRoomListFromSyncServerEnabled);
                                    context.startService(intent);
                                    // The service clears isInWaitFlag when a connect attempt ends,
                                    // whether it succeeded or failed, which lets the wait thread
                                    // below stop early.
                                    GlobalSetting.isInWaitFlag = true;
                                    Utility.showWaitingMessage(context, 1, Utility.getString("synchronizing", "\u540c\u6b65\u4e2d"), false);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // wait at most about 10 seconds for the connection
                                            int waitCount = 0;
                                            // Polls every 100 ms and stops as soon as the service
                                            // reports a connection or clears the wait flag. The
                                            // waiting message is hidden however the loop ended.
                                            while (!isConnected && GlobalSetting.isInWaitFlag) {
                                                try {
                                                    Thread.sleep(100);
                                                } catch (InterruptedException e) {
                                                }
                                                if (++waitCount > 100) {
                                                    break;
                                                }
                                            }
                                            Utility.showWaitingMessage(context, 0, "", false);
                                        }
                                    }).start();
                                } catch (Exception e) {
                                    DebugMessage.errorLog(DEV, "syncRoomListHandler", "Exception: " + e.toString());
                                }
                            }
                            break;
                        }
                        // Reached when no room matched, including for an empty list. The alert
                        // tells the user that no sync information exists for the room.
                        if (!isRoomFound) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(Utility.getString("noSyncInfoAlert",
                                    "\u7121\u540c\u6b65\u8cc7\u8a0a\uff0c\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u6216\u5148\u9032\u884c\u7c3d\u5230"));
                            builder.setNeutralButton(Utility.getString("okMsg", "\u78ba\u5b9a"), null);
                            builder.show();
                        }
                        // With room-ID entry enabled, this handler never updates the lobby view.
                        return;
                    }
                    // The list is shown only while the lobby is the current activity. context must
                    // then be an Activity, because it is cast to one to run the view update on the
                    // UI thread.
                    if (GlobalSetting.currentActivity instanceof LobbyActivity) {
                        LobbyActivity.lobbyController.lobbyView.setRoomList(roomList);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LobbyActivity.lobbyController.lobbyView.updateContentView();
                            }
                        });
                    }
                } catch (Exception e) {
                    DebugMessage.errorLog(DEV, "syncRoomListHandler", "Exception: " + e.toString());
                }
            }
        }
    };

    /**
     * Only started, never bound: onBind returns null, so bindService clients get no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * First-generation connection check, used when Config.connectionCheckTimerV2 is off. Each ping
     * schedules this message ConnectionCheckTimeOut seconds later. When it fires, it forces a
     * reconnect if the time since the latest ping is past the timeout. Example with a 30 s timeout
     * and pings at t=0 and t=20 s: the first message fires at 30 s, sees 10 s and does nothing. If
     * no ping follows, the second fires at 50 s, sees just over 30000 ms, and restarts the
     * connection.
     */
    Handler connctionCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long interval = System.nanoTime();
            // The nanoTime difference divided by 1e6 gives milliseconds, compared with the timeout
            // in seconds times 1000. A preConnectionTime of 0 means no ping is outstanding.
            if ((preConnectionTime != 0) && ((double) ((interval - preConnectionTime) / 1000000.0f)) > GlobalSetting.ConnectionCheckTimeOut * 1000) {
                // Skipped while the service is being destroyed, so teardown does not start a new
                // connection.
                if (!onDestroyTAG) {
                    Log.i("ServiceManager", "Connection Check Timeout 重連");
                    showReconnectWaitingDialog();
                    disconnectByConnection = true;

                    // 沒回應，要執行重連
                    try {
                        // Closing the socket makes the old worker's blocked read fail. The new
                        // worker started below then connects again.
                        socket.close();

                    } catch (Exception e) {
                        Log.e("ServiceManager", "connctionCheckHandler " + e.toString());
                    }
                    // The old thread is interrupted and dropped before its replacement starts.
                    // removeCallbacks matters only if tcpSocketService had ever been posted to
                    // socketHandler.
                    if (tcpSocketServiceThread != null) {
                        tcpSocketServiceThread.interrupt();
                        tcpSocketServiceThread = null;
                        socketHandler.removeCallbacks(tcpSocketService);
                    }
                    // reConnect makes the new run send a reconnection request with the stored UID
                    // instead of a fresh login.
                    reConnect = true;
                    GlobalSetting.clickSynBtn = false;

                    tcpSocketServiceThread = new Thread(tcpSocketService);
                    tcpSocketServiceThread.start();

                    // Cleared so that delayed check messages left from earlier pings do nothing
                    // until the server pings again.
                    preConnectionTime = 0;// 歸0

                }
            }
        }
    };

    /**
     * Second-generation connection check, used with Config.connectionCheckTimerV2. It starts when
     * the server sends its check interval. Restarts, socket failures and onDestroy cancel it.
     * Because it is static, a new service instance sees and replaces the old timer.
     */
    public static Timer connectionCheckTimer;

    /**
     * Runs on the Timer's own thread once per check interval. executeMessageV2 counts every
     * received package in connectionCheckCount. A tick that finds the count above zero resets it.
     * A tick that finds zero, meaning nothing arrived for a whole interval, asks the main thread
     * to restart. Example with a 30 s interval: packages at 5 s and 12 s let the 30 s tick reset
     * the count, and silence until 60 s makes that tick trigger a reconnect.
     */
    public class connectionCheckTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.d("connectionCheckTimer", "connectionCheckCount=" + connectionCheckCount);
            if (connectionCheckCount > 0) {
                connectionCheckCount = 0;
            } else {
                connectionCheckTimerTaskHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Runs on the main thread, so the restart happens there and not on the Timer thread.
     */
    private Handler connectionCheckTimerTaskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("connectionCheckTimer", " 【Reconnection Start】");
            FileLog.appendLog("觸發 connectionCheckTimerTaskHandler 強制中斷socket後重啟");
            restartThreadToReconnect();
        }
    };

    /**
     * Forces a new connection without closing the old socket itself. It cancels the timer (a new
     * one starts when the server resends its interval), shows the waiting dialog, interrupts the
     * old worker, and starts a new one on tcpSocketService. That worker closes the previous socket
     * before connecting and, because reConnect is set, asks to resume with the stored UID. The
     * received-package count is reset so the next timer starts from zero.
     */
    private void restartThreadToReconnect() {
        if (connectionCheckTimer != null) {
            connectionCheckTimer.cancel();
            connectionCheckTimer.purge();
            connectionCheckTimer = null;
        }

        showReconnectWaitingDialog();
        disconnectByConnection = true;

        if (tcpSocketServiceThread != null) {
            tcpSocketServiceThread.interrupt();
            tcpSocketServiceThread = null;
            socketHandler.removeCallbacks(tcpSocketService);
        }
        reConnect = true;
        GlobalSetting.clickSynBtn = false;

        tcpSocketServiceThread = new Thread(tcpSocketService);
        tcpSocketServiceThread.start();

        connectionCheckCount = 0;
    }

    /**
     * The worker posts here after a first connect timeout, so the restart runs on the main thread
     * rather than inside the failing worker.
     */
    private Handler reconnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(DEV, " 【Reconnection Start】");
            FileLog.appendLog("觸發 reconnectHandler 強制中斷socket後重啟");
            restartThreadToReconnect();
        }
    };

    /**
     * Main-thread dispatcher for work posted by the socket and UDP threads, chosen by the "type"
     * string in the message data (see sendSocketMessage). The three failure types broadcast an
     * error to MAIN_RECEIVER and call onDestroy directly to release sockets, threads and
     * receivers. The lobby and console types only broadcast. The UDP types start or stop the
     * receiver thread, and Operation_MessagePlusV2 interprets a parsed MessagePackage.
     */
    @SuppressLint("HandlerLeak")
    private Handler socketHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message posted here needs a type, because each test dereferences
            // getString("type"). A type no branch knows is ignored.
            if (msg.getData().getString("type").equals("SocketTimeoutException")) {
                Log.e(DEV, "handleMessage msg = SocketTimeoutException");

                Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.socketTimeoutException));
                intent.putExtras(bundle);
                sendBroadcast(intent);
                // Runs the same teardown as when the system destroys the service. The service
                // object itself is not stopped by this call.
                onDestroy();
            } else if (msg.getData().getString("type").equals("Socket_Reconnection")) {
                Log.e(DEV, "handleMessage msg = Socket_Reconnection");

                Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncSocketFailed));
                intent.putExtras(bundle);
                sendBroadcast(intent);
                onDestroy();

            } else if (msg.getData().getString("type").equals("Socket_Failed")) {
                Log.e(DEV, "handleMessage msg = Socket_Failed");

                Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncSocketFailed));
                intent.putExtras(bundle);
                sendBroadcast(intent);
                onDestroy();

            } else if (msg.getData().getString("type").equals("StartLobby")) {
                Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putString("Message", GlobalSetting.serviceMessageLobbyStart);
                intent.putExtras(bundle);
                sendBroadcast(intent);

            } else if (msg.getData().getString("type").equals("StartConsole")) {
                Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putString("Message", GlobalSetting.serviceMessageLobbyStartConsoleView);
                intent.putExtras(bundle);
                sendBroadcast(intent);

            } else if (msg.getData().getString("type").equals("StartUDPThread")) {
                // Only one UDP thread runs at a time. It binds the local port equal to the
                // server's sync port, and the send methods find it in UDPThreadPool under that
                // same port.
                if (udpThreadTag) {
                    Log.d(DEV, "UDP Thread already on");
                    return;
                }
                udpThreadTag = true;
                UDPThread udpMessageThread = new UDPThread();
                udpMessageThread.port = Config.screenSyncHostPort;
                udpMessageThread.start();
                UDPThreadPool.put(Config.screenSyncHostPort, udpMessageThread);

            } else if (msg.getData().getString("type").equals("StopUDPThread")) {
                // Closing each socket first makes a blocked receive fail, after which the thread's
                // loop sees the closed socket and returns. couldUse and the interrupt cover a
                // thread caught between receives.
                udpThreadTag = false;
                Set<Integer> set = UDPThreadPool.keySet();
                for (Integer integer : set) {
                    UDPThread temp = UDPThreadPool.get(integer);
                    if (temp != null) {
                        if (temp.UDPSocket != null)
                            temp.UDPSocket.close();
                        temp.interrupt();
                        temp.couldUse = false;
                    }
                }
                UDPThreadPool.clear();
            } else if (msg.getData().getString("type").equals("Operation_MessagePlusV2")) {
                // Built by executeMessageV2 from one TCP package. The package-level fields read
                // below are attached to every broadcast made for its items.
                MessagePackage message = (MessagePackage) msg.obj;

                String bookPageIndex = message.getBookPageIndex();
                String playedAnimations = message.getPlayedAnimations();
                String browserURLString = message.getBrowserURL();
                String browserScrollString = message.getBrowserScroll();
                String scalAndScrollMotherBoardString = message.getScalAndScrollMotherBoard();
                String bookVersion = message.getBookVersion();
                String uid = message.getUID();
                String bookName = message.getBookName();
                String freeSwitchAccountString = message.getFreeSwitchAccountString();
                byte[] byteImage = message.getScreenshotImageByte();
                for (int i = 0; i < message.list.size(); i++) {
                    InnerMessagePackage item = message.list.get(i);
                    // Screen-sync, connection, media-stream and browser-sync items share one path.
                    // Browser items keep their content type and option in BrowserSyncMessage, the
                    // others in syncMessagePackage.
                    if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage || item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeConnectionMessage
                            || item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeMediaStreamMessage || item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage) {
                        // 先定義GlobalSetting.ScreenSyncMessage的contentType
                        String optionMsg = null;
                        GlobalSetting.ScreenSyncMessage type;
                        if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage) {
                            optionMsg = item.BrowserSyncMessage.optionMsg;
                            type = GlobalSetting.ScreenSyncMessage.fromInteger(item.BrowserSyncMessage.contentType);
                        } else {
                            optionMsg = item.syncMessagePackage.optionMsg;
                            type = GlobalSetting.ScreenSyncMessage.fromInteger(item.syncMessagePackage.contentType);
                        }

                        // A connection-check ping: its time is recorded for the first-generation
                        // check, and the whole package goes back to the server as the reply.
                        if (type == GlobalSetting.ScreenSyncMessage.screenSyncMessageConnectionCheck || type == GlobalSetting.ScreenSyncMessage.connectionMessageConnectionCheck) {
                            preConnectionTime = System.nanoTime();
                            // With the timer scheme on, the received-package counter in
                            // executeMessageV2 covers liveness, so no delayed message is
                            // scheduled.
                            if (!Config.connectionCheckTimerV2) {
                                connctionCheckHandler.sendEmptyMessageDelayed(0, GlobalSetting.ConnectionCheckTimeOut * 1000);
                            }

                            if (Config.detectingTouchTimeOut) {
                                // 回傳connection check時,reset 開會時的Touch Timeout timer
                                GlobalSetting.meetingHubTouchTimeoutCountdown = 1800;
                                Log.d(DEV, "ResetTouchTimeoutTimer");
                            }

                            // The received package itself is written back unchanged as the answer
                            // to the ping.
                            sendMessagePackage(message);

                            // While this device leads the sync or is observable, each ping also
                            // resends the current page's note. Counts 0 to 3 each send once, so at
                            // most four resends happen before the count reaches 4 and this stops.
                            if (GlobalSetting.currentActivity instanceof Main) {
                                if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
                                    if (GlobalSetting.bookStateRepeatlyConfirmCount < 4) {
                                        int count = GlobalSetting.bookStateRepeatlyConfirmCount;
                                        Main.controller.imageSection.sendSinglePageNote();
                                        GlobalSetting.bookStateRepeatlyConfirmCount = count + 1;

                                    }
                                }
                            }
                        } else if (type == GlobalSetting.ScreenSyncMessage.screenSyncMessageConnectionCheckTimeOut || type == GlobalSetting.ScreenSyncMessage.connectionMessageConnectionCheckTimeOut) {

                            // The new interval in seconds is the first four payload bytes, read
                            // big-endian. Bytes 00 00 00 1E give 30, which means a check every
                            // 30000 ms.
                            int tempInt = DataTypeOperation.byteArrayToInt(item.syncMessagePackage.byteMsg, 0);
                            Log.i(DEV, "screenSyncMessageConnectionCheckTimeOut Str Value=" + tempInt);
                            GlobalSetting.ConnectionCheckTimeOut = tempInt;
                            Log.i(DEV, "screenSyncMessageConnectionCheckTimeOut Value=" + GlobalSetting.ConnectionCheckTimeOut);
                            // The timer is rebuilt each time, so a changed interval takes effect
                            // and an older timer cannot also fire. The daemon flag keeps it from
                            // holding the process alive.
                            if (Config.connectionCheckTimerV2) {
                                Log.d("connectionCheckTimer", "period=" + (GlobalSetting.ConnectionCheckTimeOut));
                                connectionCheckCount = 0;
                                Log.d("connectionCheckTimer", "start connectionCheckTimer");
                                if (connectionCheckTimer != null) {
                                    connectionCheckTimer.cancel();
                                    connectionCheckTimer.purge();
                                    connectionCheckTimer = null;
                                }
                                connectionCheckTimer = new Timer(true);

                                // An interval of 0 leaves the new timer with no task, which turns
                                // the timer-based check off until the server sends a non-zero
                                // interval.
                                if (GlobalSetting.ConnectionCheckTimeOut != 0)
                                    connectionCheckTimer.schedule(new connectionCheckTimerTask(), GlobalSetting.ConnectionCheckTimeOut * 1000, GlobalSetting.ConnectionCheckTimeOut * 1000);

                            }

                        } else if (type == GlobalSetting.ScreenSyncMessage.screenSyncMessageInfoLost || type == GlobalSetting.ScreenSyncMessage.connectionMessageInfoLost) {
                            serverLostUIDandReUpdate();// 重新送出連線資訊
                        } else {

                            // Any other message becomes one broadcast per item. Message carries
                            // the content type as a decimal string, optionMsg and UID travel with
                            // it, and each package-level field is added only when the package held
                            // one.
                            if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage) {
                                String optionMsg2 = item.BrowserSyncMessage.optionMsg;
                                Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                                Bundle bundle = new Bundle();
                                bundle.putString("Message", String.valueOf(item.BrowserSyncMessage.contentType));
                                bundle.putString("optionMsg", item.BrowserSyncMessage.optionMsg);
                                bundle.putString("UID", uid);
                                if (bookPageIndex != null) {
                                    bundle.putString("BookPageIndex", bookPageIndex);
                                }
                                if (bookName != null) {
                                    bundle.putString("BookName", bookName);
                                }

                                if (browserURLString != null) {
                                    bundle.putString("BrowserURLString", browserURLString);
                                }
                                if (browserScrollString != null) {
                                    bundle.putString("BrowserScrollString", browserScrollString);
                                }
                                if (bookVersion != null) {
                                    bundle.putString("BookVersion", bookVersion);
                                }
                                if (item.BrowserSyncMessage.byteMsg != null) {
                                    bundle.putByteArray("ByteArray", item.BrowserSyncMessage.byteMsg);
                                    // IntData holds the first four payload bytes read as a
                                    // big-endian int, next to the raw bytes in ByteArray.
                                    bundle.putInt("IntData", DataTypeOperation.byteArrayToInt(item.BrowserSyncMessage.byteMsg, 0));
                                }

                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            } else {
                                Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                                Bundle bundle = new Bundle();
                                bundle.putString("Message", String.valueOf(item.syncMessagePackage.contentType));
                                bundle.putString("optionMsg", item.syncMessagePackage.optionMsg);
                                bundle.putString("UID", uid);
                                if (bookName != null) {
                                    bundle.putString("BookName", bookName);
                                }
                                if (bookPageIndex != null) {
                                    bundle.putString("BookPageIndex", bookPageIndex);
                                }
                                if (playedAnimations != null) {
                                    bundle.putString("AnimationsString", playedAnimations);
                                }
                                if (browserURLString != null) {
                                    bundle.putString("BrowserURLString", browserURLString);
                                }
                                if (browserScrollString != null) {
                                    bundle.putString("BrowserScrollString", browserScrollString);
                                }
                                if (scalAndScrollMotherBoardString != null) {
                                    bundle.putString("ScalAndScrollMotherBoardString", scalAndScrollMotherBoardString);
                                }

                                if (bookVersion != null) {
                                    bundle.putString("BookVersion", bookVersion);
                                }
                                if (freeSwitchAccountString != null) {
                                    bundle.putString("freeSwitchAccountString", freeSwitchAccountString);
                                }
                                // Only a flag travels in the broadcast. The screenshot bytes are
                                // left in GlobalSetting.ScreenshotImageByte for the receiver to
                                // read.
                                if (byteImage != null) {
                                    bundle.putBoolean("ContainScreenshotImageString", true);
                                    GlobalSetting.ScreenshotImageByte = byteImage;
                                }
                                if (item.syncMessagePackage.byteMsg != null) {
                                    bundle.putByteArray("ByteArray", item.syncMessagePackage.byteMsg);
                                    bundle.putInt("IntData", DataTypeOperation.byteArrayToInt(item.syncMessagePackage.byteMsg, 0));
                                }
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }

                        }
                    } else if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingData) {
                        // A note-drawing item carries its data as a string, which is sent as the
                        // optionMsg of a draw message.
                        Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                        Bundle bundle = new Bundle();
                        bundle.putString("Message", String.valueOf(GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.noteSyncMessageDraw)));
                        bundle.putString("optionMsg", item.NoteSyncDrawingData);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                    }
                }

            } else if (msg.getData().getString("type").equals("Error_Message")) {
                // Error codes from executeMessageV2 reach the UI here. Clearing isInWaitFlag also
                // ends the room-list wait thread.
                String myMsg = msg.getData().getString("msg");
                Log.d(DEV, "Error_Message myMsg=" + myMsg);
                Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putString("ErrorMessage", myMsg);
                intent.putExtras(bundle);
                sendBroadcast(intent);

                GlobalSetting.isInWaitFlag = false;
            }
        }
    };
    /**
     * Fragment slots and serial number of the desktop-capture frame being assembled by
     * destopCaptureCombineControl. A serial of -1 means no fragment has been seen yet.
     */
    private byte[][] splitByteArray = null;
    private int preMessageSerialNum = -1;

    /**
     * Runs on every startService call. It registers the command receiver, creates the
     * MAIN_RECEIVER listener once and takes the wake lock once. It then resets the UDP and audio
     * pools, builds tcpSocketService and starts a worker thread on it. An exception is only
     * logged, so a failure before the thread starts leaves no connect attempt running.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // executeMessageV2 needs this reference when it creates WebEbookServiceManager on the
        // reader thread.
        serviceManager = this;
        try {
            Log.d(DEV, "Service Start startId:" + startId);
            // Commands from the rest of the app arrive on SERVICE_RECEIVER. onDestroy unregisters
            // this receiver and ignores the error if it is already gone.
            registerReceiver(serviceReceiver, new IntentFilter(Config.PackageName + "SERVICE_RECEIVER"));
            if (conferenceReceiver == null) {
                // opens the lobby or enters the only room when the room list comes, opens the console for the host
                conferenceReceiver = new ConferenceReceiver(GlobalSetting.currentActivity);
                // Refreshes the sync button image on request, but only when the main controller,
                // its button controller and the button all exist.
                conferenceReceiver.buttonImageControlHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (Main.controller != null && Main.controller.buttonController != null && Main.controller.buttonController.synButton != null) {
                            Main.controller.buttonController.buttonImageControl(Main.controller.buttonController.synButton);
                        }
                    }
                };
                // Lets the receiver stop this service through the system, which ends in onDestroy.
                conferenceReceiver.stopServiceHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        stopSelf();
                    }
                };
                // Registered on the application context, so onDestroy must unregister it from that
                // same context.
                getApplicationContext().registerReceiver(conferenceReceiver, new IntentFilter(Config.PackageName + "MAIN_RECEIVER"));
            }
            // A connect started from onStart never takes the reConnect branch. It either resumes
            // with a still valid UID or logs in.
            reConnect = false;

            // Fresh pools on each start, so StartUDPThread and the pooled audio path begin empty.
            UDPThreadPool = new HashMap<Integer, UDPThread>();
            audioReceiverPool = new HashMap<String, AudioReceiver>();

            // Taken only once. A later onStart finds the lock already held and leaves it alone, so
            // the single release in onDestroy balances it.
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ServiceManager.class.getName());
                wakeLock.acquire();
            }

            UDPpackageCount = 0;
            // Must run before the worker thread starts, because it creates the Runnable that
            // thread executes.
            initial();

            // The audio queues exist only with video streaming enabled. The per-UID tables also
            // need multiThreadAudioStream, and the code that uses them relies on both flags.
            if (Config.videoStreamEnable) {
                audioByteList = Collections.synchronizedList(new ArrayList<byte[]>());
                if (Config.multiThreadAudioStream) {
                    audioByteListDic = new Hashtable<String, List<byte[]>>();
                    audioThreadDic = new Hashtable<String, AudioReceiverThread>();
                }
            }

            // Cleared so that a previous onDestroy does not turn this connection's socket errors
            // into a final failure.
            onDestroyTAG = false;
            Utility.showWaitingMessage(GlobalSetting.currentActivity, 1, Utility.getString("connectionIn", "連線中，請稍候..."), true);
            tcpSocketServiceThread = new Thread(tcpSocketService);
            tcpSocketServiceThread.start();
            isRunning = true;
            super.onStart(intent, startId);
        } catch (Exception e) {
            Log.e(DEV, "onStart " + e.toString());
        }
    }

    /**
     * Tears the connection down, both when the system destroys the service and when socketHandler
     * calls it after a socket failure, so every step must cope with state that is already
     * released. onDestroyTAG is set first so the worker, whose read fails once the socket closes,
     * reports failure instead of retrying.
     */
    @Override
    public void onDestroy() {
        Log.d(DEV, "Service onDestroy");
        onDestroyTAG = true;
        UDPpackageCount = 0;
        // Removes any posting of the connect Runnable before interrupting the worker.
        socketHandler.removeCallbacks(tcpSocketService);
        if (tcpSocketServiceThread != null)
            tcpSocketServiceThread.interrupt();

        if (connectionCheckTimer != null) {
            Log.d("connectionCheckTimer", "onDestroy connectionCheckTimer cancel");
            connectionCheckTimer.cancel();
            connectionCheckTimer = null;
        }
        // With no connection made yet, socket is still null, and the catch absorbs the resulting
        // exception.
        try {
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        // No ping is pending any more, so a late first-generation check message does nothing.
        preConnectionTime = 0;

        // Each UDP socket is closed, which unblocks its receiving thread. A failure on one entry
        // is logged and the loop moves on to the next.
        if (UDPThreadPool != null) {
            Set<Integer> tempKey = UDPThreadPool.keySet();
            for (int key : tempKey) {
                try {
                    UDPThreadPool.get(key).UDPSocket.close();
                    UDPThreadPool.get(key).UDPSocket.disconnect();
                    UDPThreadPool.get(key).interrupt();
                } catch (Exception e) {
                    Log.e(DEV, e.toString());
                }

            }
            UDPThreadPool.clear();
            UDPThreadPool = null;
        }
        udpThreadTag = false;
        // Hole punching sends through the UDP sockets just closed, so it is stopped as well.
        stopPunchingThread();
        audioReceiverThreadTag = false;
        if (audioReceiverThread != null) {
            audioReceiverThread.interrupt();
            audioReceiverThread.couldUse = false;
            audioReceiverThread = null;
        }
        // The per-UID tables are touched only when onStart could have created them, which needs
        // both flags.
        if (Config.videoStreamEnable && Config.multiThreadAudioStream) {
            if (audioByteListDic != null)
                audioByteListDic.clear();
            if (audioThreadDic != null)
                audioThreadDic.clear();
        }
        if (conferenceReceiver != null) {
            getApplicationContext().unregisterReceiver(conferenceReceiver);
            conferenceReceiver = null;
        }
        try {
            unregisterReceiver(serviceReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered by an earlier onDestroy (the service calls it itself on a lost connection)
        }
        // The UID is dropped, so a later start cannot resume by UID. The room ID is kept in
        // meetingRoomIDtemp, which serverLostUIDandReUpdate uses when meetingRoomID is null.
        GlobalSetting.UID = null;
        if (GlobalSetting.meetingRoomID != null) {
            GlobalSetting.meetingRoomIDtemp = GlobalSetting.meetingRoomID;
        }
        isRunning = false;
        isConnected = false;
        super.onDestroy();
    }

    /**
     * Broadcasts the request to show the reconnect-waiting dialog and marks the session as
     * reconnecting through isReconnect.
     */
    private void showReconnectWaitingDialog() {
        Log.d(DEV, "showReconnectWaitingDialog");
        isReconnect = true;
        Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
        Bundle bundle = new Bundle();
        bundle.putBoolean("ReconnectWaitingDialog", true);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Broadcasts the request to hide the reconnect-waiting dialog.
     */
    private void hideReconnectWaitingDialog() {
        Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
        Bundle bundle = new Bundle();
        bundle.putBoolean("ReconnectWaitingDialog", false);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Hides the waiting dialog, then asks the UI to show a retry dialog with message.
     */
    private void showRetryDialog(String message) {
        hideReconnectWaitingDialog();
        Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
        Bundle bundle = new Bundle();
        bundle.putString("RetryDialog", message);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Builds the connect-and-receive Runnable. One run closes any earlier socket, connects with a
     * 15-second timeout and sends the version check. It then resumes by UID or logs in and enters
     * a room, marks the service connected, and reads packages until the socket closes. Every
     * failure branch except a first connect timeout ends by posting a failure type to
     * socketHandler, which calls onDestroy, and the socket-error branches also show a retry
     * dialog. A first connect timeout instead schedules one restart through reconnectHandler.
     */
    private void initial() {
        tcpSocketService = new Runnable() {
            @Override
            public void run() {
                // Cleared at the start so that waiters never take a half-open attempt for a
                // connection.
                isConnected = false;
                Log.d(DEV, "connect to server");
                FileLog.appendLog("start connect to server...");
                // The previous connection is closed here rather than by the callers that start a
                // new worker, so restartThreadToReconnect only has to start this Runnable.
                if (socket != null) {
                    try {
                        Log.d(DEV, "before socket connect, found socket is not null, so close socket");
                        FileLog.appendLog("before socket connect, found socket is not null, so close socket");
                        socket.close();
                        Log.d(DEV, "socket.close()");
                    } catch (IOException e) {
                        Log.d(DEV, "before socket connect, socket close IOException  " + e.toString());
                        FileLog.appendLog("before socket connect, close socket IOException  " + e.toString());
                    }
                }
                socket = null;
                try {
                    FileLog.appendLog("connect to ip=" + Config.screenSyncHostIP + "  port=" + Config.screenSyncHostPort);
                    // With no host there is nothing to connect to, so onDestroy releases the
                    // service's resources and the run ends.
                    if (Config.screenSyncHostIP == null) {
                        onDestroy();
                        return;
                    }
                    try {
                        // Short pause before connecting. An interrupt from a restart only cuts it
                        // short.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    socket = new Socket();
                    // Blocks for up to socketTimeout (15000 ms). A timeout throws
                    // SocketTimeoutException, a refused or unreachable host throws a
                    // SocketException subclass, and an unresolvable name throws
                    // UnknownHostException, each handled in its own catch below.
                    socket.connect(new InetSocketAddress(Config.screenSyncHostIP, Config.screenSyncHostPort), socketTimeout);
                    if (socket != null) {
                        FileLog.appendLog("socket connect success IP=" + Config.screenSyncHostIP + " Port=" + Config.screenSyncHostPort);
                        dout = socket.getOutputStream();
                        inputStream = socket.getInputStream();
                        Log.d(DEV, "scrrenSyncVersion=" + Config.screenSyncVersion);
                        // The protocol version goes out as the 8 big-endian bytes of the double;
                        // see DoubleToArray.
                        byte[] versionByte = DoubleToArray(Config.screenSyncVersion);
                        MessagePackage messageVerification = new MessagePackage();
                        // With Config.screenSyncVersion at 1.6 or above, requests use
                        // connection-message types, and below it screen-sync types. The same
                        // choice repeats for every request below.
                        if (Config.screenSyncVersion >= 1.6) {
                            messageVerification.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestVerification, versionByte);
                        } else {
                            messageVerification.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestVerification, versionByte);
                        }
                        // Queued ahead of the login or reconnection request. The writer sends in
                        // queue order, so the server sees the version first.
                        sendMessagePackage(messageVerification);
                        Log.d(DEV, "GlobalSetting.UID=" + GlobalSetting.UID);

                        // a still valid UID requests reconnection instead of a new login
                        boolean isRequestReconnection = false;
                        // A stored UID that has passed GlobalSetting.UIDValidTime is dropped here.
                        // The code then falls through to the reConnect or login branches, just as
                        // with no UID at all.
                        if (GlobalSetting.UID != null && !GlobalSetting.UID.equals("")) {
                            boolean canRequestReconnection = false;
                            try {
                                long currentTime = System.currentTimeMillis();
                                // UIDValidTime is a wall-clock time in milliseconds, and a value
                                // equal to now already counts as expired.
                                if (GlobalSetting.UIDValidTime <= currentTime) {
                                    Log.d(DEV, "UID\u6642\u9593\u5df2\u904e\u671f\u4e86 " + GlobalSetting.UIDValidTime + "  currentTime=" + currentTime);
                                    GlobalSetting.UID = null;
                                } else {
                                    Log.i(DEV, "\u3010screenSyncMessageRequestReconnection\u3011");
                                    FileLog.appendLog("\u5b58\u5728UID= " + GlobalSetting.UID + " RequestReconnection");
                                    // reConnect is cleared because this resume request already
                                    // covers a forced restart.
                                    reConnect = false;
                                    isReconnect = true;
                                    GlobalSetting.clickSynBtn = false;
                                    canRequestReconnection = true;
                                }
                            } catch (Exception e) {
                                sendSocketMessage("Socket_Failed", "", null);
                            }
                            if (canRequestReconnection) {
                                isRequestReconnection = true;
                                try {
                                    Log.d(DEV, "\u767c\u9001UID=" + GlobalSetting.UID);
                                    MessagePackage messageReconnection = new MessagePackage();
                                    if (Config.screenSyncVersion >= 1.6) {
                                        messageReconnection.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestReconnection, GlobalSetting.UID);
                                    } else {
                                        messageReconnection.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestReconnection, GlobalSetting.UID);
                                    }
                                    sendMessagePackage(messageReconnection);
                                } catch (Exception e) {
                                    sendSocketMessage("Socket_Failed", "", null);
                                }
                            }
                        }

                        // Reached when no usable UID exists. A forced restart (reConnect) still
                        // sends a reconnection request carrying whatever GlobalSetting.UID holds
                        // now. Otherwise one of three logins follows: auto-sync, a preset initial
                        // room, or the normal login.
                        if (!isRequestReconnection) {
                            if (reConnect) {
                                try {
                                    Log.i(DEV, "\u3010screenSyncMessageRequestReconnection\u3011");
                                    reConnect = false;
                                    isReconnect = true;
                                    GlobalSetting.clickSynBtn = false;
                                    Log.d(DEV, "\u767c\u9001UID=" + GlobalSetting.UID);
                                    FileLog.appendLog("\u5c6c\u65bc reConnect UID= " + GlobalSetting.UID + " RequestReconnection");
                                    MessagePackage messageReconnection = new MessagePackage();
                                    if (Config.screenSyncVersion >= 1.6) {
                                        messageReconnection.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestReconnection, GlobalSetting.UID);
                                    } else {
                                        messageReconnection.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestReconnection, GlobalSetting.UID);
                                    }
                                    sendMessagePackage(messageReconnection);
                                } catch (Exception e) {
                                    sendSocketMessage("Socket_Failed", "", null);
                                }
                            } else if (GlobalSetting.isAutoSync) {
                                // Auto-sync logs in and enters meetingRoomID. It then asks for
                                // room info, the book name, the browser URL and scroll, and
                                // desktop capture. The flag is cleared so later connections take
                                // the other branches.
                                Log.d(DEV, "Login by isAutoSync");
                                // The login is a small XML UserInfo document with the account and
                                // the device kind, Phone or Pad depending on Config.platForm.
                                String userInfo = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<UserInfo><Account>" + GlobalSetting.Account + "</Account>";
                                if (Config.platForm == GlobalSetting.PlatForm.Phone) {
                                    userInfo = userInfo + "<Device>" + "AndroidPhone" + "</Device></UserInfo>";
                                } else {
                                    userInfo = userInfo + "<Device>" + "AndroidPad" + "</Device></UserInfo>";
                                }
                                MessagePackage messageLogin = new MessagePackage();
                                if (Config.screenSyncVersion >= 1.6) {
                                    messageLogin.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageUpdateInfo, userInfo);
                                } else {
                                    messageLogin.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageUpdateInfo, userInfo);
                                }
                                sendMessagePackage(messageLogin);

                                String meetingRoomID = GlobalSetting.meetingRoomID;
                                MessagePackage messageEnterRoom = new MessagePackage();
                                if (Config.screenSyncVersion >= 1.6) {
                                    messageEnterRoom.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, meetingRoomID);
                                } else {
                                    messageEnterRoom.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, meetingRoomID);
                                }
                                sendMessagePackage(messageEnterRoom);

                                MessagePackage messageRoomInfo = new MessagePackage();
                                if (Config.screenSyncVersion >= 1.6) {
                                    messageRoomInfo.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount, GlobalSetting.Account);
                                } else {
                                    messageRoomInfo.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount, GlobalSetting.Account);
                                }
                                sendMessagePackage(messageRoomInfo);

                                MessagePackage messageGetBookName = new MessagePackage();
                                messageGetBookName.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
                                sendMessagePackage(messageGetBookName);

                                MessagePackage messageGetURL = new MessagePackage();
                                messageGetURL.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL, "");
                                sendMessagePackage(messageGetURL);

                                MessagePackage messageGetBrowserScroll = new MessagePackage();
                                messageGetBrowserScroll.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll, "");
                                sendMessagePackage(messageGetBrowserScroll);

                                MessagePackage messageDesktopCapture = new MessagePackage();
                                messageDesktopCapture.addMessageDataTypeMediaStreamMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestDestopCapture, null);
                                sendMessagePackage(messageDesktopCapture);
                                GlobalSetting.isAutoSync = false;
                            } else if (GlobalSetting.initialMeetingRoomID != null && !GlobalSetting.initialMeetingRoomID.equals("")) {
                                // A preset initial room also sends the display name in UserName,
                                // and it enters that room instead of meetingRoomID.
                                Log.d(DEV, "Login by initialMeetingRoomID " + GlobalSetting.initialMeetingRoomID);
                                String userInfo = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<UserInfo><Account>" + GlobalSetting.Account + "</Account><UserName>" + GlobalSetting.AccountName + "</UserName>";
                                if (Config.platForm == GlobalSetting.PlatForm.Phone) {
                                    userInfo = userInfo + "<Device>" + "AndroidPhone" + "</Device></UserInfo>";
                                } else {
                                    userInfo = userInfo + "<Device>" + "AndroidPad" + "</Device></UserInfo>";
                                }
                                MessagePackage messageLogin = new MessagePackage();
                                if (Config.screenSyncVersion >= 1.6) {
                                    messageLogin.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageUpdateInfo, userInfo);
                                } else {
                                    messageLogin.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageUpdateInfo, userInfo);
                                }
                                sendMessagePackage(messageLogin);

                                String initialMeetingRoomID = GlobalSetting.initialMeetingRoomID;
                                MessagePackage messageEnterRoom = new MessagePackage();
                                if (Config.screenSyncVersion >= 1.6) {
                                    messageEnterRoom.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, initialMeetingRoomID);
                                } else {
                                    messageEnterRoom.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, initialMeetingRoomID);
                                }
                                sendMessagePackage(messageEnterRoom);
                                GlobalSetting.isAutoSync = false;
                            } else {
                                // Normal login: after UpdateInfo it either asks the server for the
                                // account's room list or enters meetingRoomID directly. With
                                // neither available it shows an error dialog and stays connected
                                // without a room.
                                Log.d(DEV, "Login by normal");
                                String userInfo = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<UserInfo><Account>" + GlobalSetting.Account + "</Account>";
                                if (Config.platForm == GlobalSetting.PlatForm.Phone) {
                                    userInfo = userInfo + "<Device>" + "AndroidPhone" + "</Device></UserInfo>";
                                } else {
                                    userInfo = userInfo + "<Device>" + "AndroidPad" + "</Device></UserInfo>";
                                }
                                MessagePackage messageLogin = new MessagePackage();
                                if (Config.screenSyncVersion >= 1.6) {
                                    messageLogin.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageUpdateInfo, userInfo);
                                } else {
                                    messageLogin.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageUpdateInfo, userInfo);
                                }
                                sendMessagePackage(messageLogin);

                                if (Config.isGetRoomListFromSyncServerEnabled) {
                                    MessagePackage messageRoomInfo = new MessagePackage();
                                    if (Config.screenSyncVersion >= 1.6) {
                                        messageRoomInfo.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount, GlobalSetting.Account);
                                    } else {
                                        messageRoomInfo.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount, GlobalSetting.Account);
                                    }
                                    sendMessagePackage(messageRoomInfo);
                                } else if (GlobalSetting.meetingRoomID != null) {
                                    MessagePackage messageEnterRoom = new MessagePackage();
                                    if (Config.screenSyncVersion >= 1.6) {
                                        messageEnterRoom.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, GlobalSetting.meetingRoomID);
                                    } else {
                                        messageEnterRoom.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, GlobalSetting.meetingRoomID);
                                    }
                                    sendMessagePackage(messageEnterRoom);
                                } else {
                                    // Dialogs need the UI thread, and this code runs on the
                                    // worker.
                                    GlobalSetting.currentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSetting.currentActivity);
                                            builder.setTitle(Utility.getString("error", "\u932f\u8aa4"));
                                            builder.setMessage("\u672a\u9078\u64c7\u6703\u8b70");
                                            builder.setNegativeButton(Utility.getString("okMsg", "\u78ba\u5b9a"), null);
                                            builder.show();
                                        }
                                    });
                                }
                            }
                        }
                        // Reached only after every request above has been queued. The retry count,
                        // waiting message and reconnect dialog are reset to show a live
                        // connection.
                        GlobalSetting.reconnectTimes = 0;
                        isConnected = true;
                        Utility.showWaitingMessage(GlobalSetting.currentActivity, 0, "", true);
                        hideReconnectWaitingDialog();
                        GlobalSetting.isInWaitFlag = false;
                        FileLog.appendLog("socket start receive Package");
                        // Each ReceiveMsg3 call reads until end of stream or an exception. The
                        // loop ends once the socket is closed, either by ReceiveMsg3 at end of
                        // stream or by another thread.
                        while (socket != null && !socket.isClosed()) {
                            ReceiveMsg3();
                        }
                        FileLog.appendLog("socket receive Package end because socket is null or Closed");
                    } else {
                        FileLog.appendLog("socket connect failed because socket is null");
                        Log.d(DEV, "socket is null");
                        sendSocketMessage("SocketTimeoutException", "", null);
                        Utility.showWaitingMessage(GlobalSetting.currentActivity, 0, "", true);
                        isConnected = false;
                        GlobalSetting.isInWaitFlag = false;
                    }
                } catch (UnknownHostException e) {
                    // Name resolution failed. This is reported like a timeout, so socketHandler
                    // broadcasts it and calls onDestroy.
                    isConnected = false;
                    GlobalSetting.isInWaitFlag = false;
                    Log.e(DEV, "UnknownHostException " + e.toString());
                    FileLog.appendLog("socket connect failed because UnknownHostException " + e.toString());
                    sendSocketMessage("SocketTimeoutException", "", null);
                    Utility.showWaitingMessage(GlobalSetting.currentActivity, 0, "", true);
                } catch (SocketException e) {
                    // Socket errors, including the failed read when another thread closes the
                    // socket during the receive loop.
                    isConnected = false;
                    FileLog.appendLog("SocketException " + e.toString());
                    Log.e(DEV, "SocketException " + e.toString());
                    // A forced restart caused this error. The branch reports failure, counts the
                    // attempt and offers a retry, skipping the sync-state broadcast below.
                    if (disconnectByConnection) {
                        disconnectByConnection = false;
                        sendSocketMessage("Socket_Failed", "", null);
                        GlobalSetting.reconnectTimes++;
                        showRetryDialog("\u540c\u6b65\u4f3a\u670d\u5668\u7121\u56de\u61c9\n" + e.getMessage());
                        GlobalSetting.isInWaitFlag = false;
                        return;
                    }
                    // Tells the UI the sync state is now 0, sent as a 4-byte big-endian zero in
                    // ByteArray.
                    Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                    Bundle bundle = new Bundle();
                    if (Config.screenSyncVersion >= 1.6) {
                        bundle.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.connectionMessageSetSyncState));
                    } else {
                        bundle.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageSetSyncState));
                    }
                    bundle.putByteArray("ByteArray", IntToByte(0));
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                    Log.d(DEV, "onDestroyTAG=" + onDestroyTAG);
                    // onDestroy closed the socket. Failure is reported once, and the flag is reset
                    // for a later start.
                    if (onDestroyTAG) {
                        onDestroyTAG = false;
                        preConnectionTime = 0;
                        sendSocketMessage("Socket_Failed", "", null);
                        GlobalSetting.isInWaitFlag = false;
                    } else {
                        // Otherwise the network was lost. After a short pause the next run is
                        // marked as a reconnection, the retry count rises, the timer stops and the
                        // user gets a retry dialog. Socket_Failed still makes socketHandler call
                        // onDestroy.
                        try {
                            Thread.sleep(500);
                            reConnect = true;
                        } catch (Exception e1) {
                            Log.e(DEV, "net disconnect, and retry socket connect again " + e1.toString());
                        }
                        GlobalSetting.reconnectTimes++;
                        DebugMessage.informationLog(DEV, "initial", "SocketException\uff0creconnectTimes = " + GlobalSetting.reconnectTimes);
                        if (connectionCheckTimer != null) {
                            Log.d("connectionCheckTimer", "onDestroy connectionCheckTimer cancel");
                            connectionCheckTimer.cancel();
                            connectionCheckTimer = null;
                        }
                        sendSocketMessage("Socket_Failed", "", null);
                        showRetryDialog(Utility.getString("networkError",
                                "\u8f09\u5177\u7121\u9023\u7db2\u8def:\u8acb\u6aa2\u67e5\u7576\u524d\u662f\u5426\u5df2\u9023\u4e0a\u7db2\u8def")
                                + "\n" + e.getMessage());
                        GlobalSetting.isInWaitFlag = false;
                    }
                } catch (SocketTimeoutException e) {
                    // Comes from the 15-second connect. No read timeout is set on the socket, so
                    // reads never end here.
                    isConnected = false;
                    Log.e(DEV, "zzz SocketTimeoutException " + e.toString());
                    FileLog.appendLog("SocketTimeoutException e=" + e.toString());
                    if (connectionCheckTimer != null) {
                        Log.d("connectionCheckTimer", "onDestroy connectionCheckTimer cancel");
                        connectionCheckTimer.cancel();
                        connectionCheckTimer = null;
                        FileLog.appendLog("stop ServiceManager.connectionCheckTimer");
                    }
                    GlobalSetting.reconnectTimes++;
                    DebugMessage.informationLog(DEV, "initial", "SocketTimeoutException\uff0creconnectTimes = " + GlobalSetting.reconnectTimes);
                    // After a restart or a UID resume, isReconnect is already true, so a timeout
                    // gives up with a retry dialog. A first timeout instead posts one automatic
                    // restart, which sets isReconnect through showReconnectWaitingDialog, so a
                    // second timeout gives up.
                    if (isReconnect) {
                        showRetryDialog(Utility.getString("connectTimeout", "\u9023\u7dda\u903e\u6642\uff0c\u8acb\u91cd\u65b0\u9023\u7dda") + "\n" + e.getMessage());
                        sendSocketMessage("Socket_Failed", "", null);
                        GlobalSetting.isInWaitFlag = false;
                    } else {
                        GlobalSetting.isInWaitFlag = true;
                        reconnectHandler.sendEmptyMessage(0);
                    }
                } catch (IOException e) {
                    // Any other I/O failure, such as a read error from ReceiveMsg3 that is not a
                    // SocketException, ends the connection through socketHandler's timeout branch.
                    FileLog.appendLog("Socket IOException e=" + e.toString());
                    isConnected = false;
                    GlobalSetting.isInWaitFlag = false;
                    Log.e(DEV, "aaa IOException " + e.toString());
                    Log.d(DEV, "onDestroyTAG=" + onDestroyTAG);
                    onDestroyTAG = false;
                    preConnectionTime = 0;
                    sendSocketMessage("SocketTimeoutException", "", null);
                    Utility.showWaitingMessage(GlobalSetting.currentActivity, 0, "", true);
                }
            }
        };
    }

    /**
     * Turns app broadcasts on SERVICE_RECEIVER into outgoing traffic and audio or UDP control. In
     * the if-else chain the first matching key wins. The Message block after it is tested
     * separately, so one intent can trigger both unless an earlier branch returned. Intents that
     * fail GlobalSetting.verifyIntent are ignored.
     */
    private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!GlobalSetting.verifyIntent(context, intent)) {
                return;
            }
            if (intent.getExtras() != null) {
                // A fully built package is queued unchanged, and the return skips the Message
                // block below.
                if (intent.getByteArrayExtra("MessagePackgaeByte") != null) {
                    sendMessagePackageByte(intent.getByteArrayExtra("MessagePackgaeByte"));
                    return;
                } else if (intent.getExtras().containsKey("BookSyncMessage")) {
                    // Frames a book-sync string by hand as total length, entry length, entry type,
                    // then the bytes. Example: a 5-byte string gives 17, 13, the type and the 5
                    // bytes, 17 bytes in all, so the first field counts the whole frame including
                    // itself.
                    String str = intent.getExtras().getString("BookSyncMessage");
                    // getBytes uses the platform default charset, UTF-8 on Android, so every
                    // length here is a byte count, not a character count.
                    byte[] b = str.getBytes();
                    ByteArrayBuffer buffer = new ByteArrayBuffer(1024);

                    // messageBody Length
                    buffer.append(IntToByte(b.length + 12), 0, 4);

                    // data Length
                    buffer.append(IntToByte(b.length + 8), 0, 4);

                    // data Type
                    buffer.append(IntToByte(Integer.parseInt(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeBookSyncMessage))), 0, 4);

                    // data
                    buffer.append(b, 0, b.length);

                    // Written straight to the socket stream rather than through the send queue,
                    // and skipped when no connection has been made yet.
                    try {
                        if (dout != null && buffer.toByteArray() != null)
                            dout.write(buffer.toByteArray());
                        Log.i(DEV, "send TCP BookSyncMessage totalLength=" + (b.length + 12) + ", " + str);
                    } catch (IOException e) {
                        Log.e(DEV, "Send BookSyncMessage Error: " + e.toString());
                    }

                } else if (intent.getExtras().containsKey("StreamMessage")) {
                    // A media-stream control message: an outer media-stream entry whose content is
                    // an inner entry carrying the stream message number, plus an optional UID
                    // entry.
                    try {
                        DebugMessage.informationLog(DEV, "serviceReceiver", "StreamMessage = " + intent.getExtras().getString("StreamMessage"));
                        ArrayList<PackageData> dataChainlist = new ArrayList<PackageData>();
                        PackageData packageData = new PackageData();
                        dataChainlist.add(packageData);

                        // Header
                        packageData.length = 16;
                        // The outer length 16 is its own 8 header bytes plus the inner entry's 8.
                        // Payload bytes added below go into both lengths, so the outer stays 8
                        // more than the inner.
                        packageData.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeMediaStreamMessage));

                        packageData.contain = new PackageData();
                        ((PackageData) packageData.contain).length = 8;
                        ((PackageData) packageData.contain).type = Integer.valueOf(intent.getExtras().getString("StreamMessage"));

                        // The inner entry's content is either a sender UID string or raw option
                        // bytes. The UID wins when both are present.
                        if (intent.getExtras().containsKey("SenderUID")) {
                            String senderUID = intent.getExtras().getString("SenderUID");
                            Log.i(DEV, "senderUID = " + senderUID + "  length=" + senderUID.getBytes().length);
                            ((PackageData) packageData.contain).contain = intent.getExtras().getString("SenderUID");
                            packageData.length += intent.getExtras().getString("SenderUID").getBytes().length;
                            ((PackageData) packageData.contain).length += intent.getExtras().getString("SenderUID").getBytes().length;
                        } else if (intent.getExtras().containsKey("ByteOptionMsg")) {
                            byte[] byteOptionMsg = intent.getExtras().getByteArray("ByteOptionMsg");
                            Log.d(DEV, "byteOptionMsg = " + new String(byteOptionMsg));
                            ((PackageData) packageData.contain).contain = byteOptionMsg;
                            packageData.length += byteOptionMsg.length;
                            ((PackageData) packageData.contain).length += byteOptionMsg.length;

                        }

                        // Only the presence of MessageDataTypeUID matters, not its value. It
                        // appends this device's UID as a separate entry, so GlobalSetting.UID must
                        // be set by then.
                        if (intent.getExtras().containsKey("MessageDataTypeUID")) {
                            PackageData packageData1 = new PackageData();
                            packageData1.length = GlobalSetting.UID.getBytes().length + 8;
                            packageData1.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeUID));
                            packageData1.contain = GlobalSetting.UID;
                            dataChainlist.add(packageData1);
                        }
                        // SendMultiMsg adds the total-length prefix and writes to the current
                        // socket stream.
                        SendMultiMsg(socket, dataChainlist);
                    } catch (Exception e) {
                        Log.e(DEV, "serviceReceiver StreamMessage Error " + e.toString());
                    }
                } else if (intent.getExtras().containsKey("StartUDPThread")) {
                    // UDP Socket Port
                    int udpPort = Config.screenSyncHostPort;
                    // Routed through socketHandler so the UDP thread is created on the main
                    // thread, where udpThreadTag blocks duplicates. That handler reads the port
                    // from Config, not from this string.
                    sendSocketMessage("StartUDPThread", String.valueOf(udpPort), null);

                } else if (intent.getExtras().containsKey("VideoStream")) {

                    try {
                        // A video frame goes over UDP to the server's sync port as a video entry
                        // followed by this device's UID entry. Each entry's length is its payload
                        // plus 8 header bytes.
                        byte[] bb = intent.getExtras().getByteArray("VideoStream");

                        ArrayList<PackageData> dataChainlist = new ArrayList<PackageData>();
                        PackageData packageData = new PackageData();
                        packageData.length = bb.length + 8;
                        packageData.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeVideo));
                        packageData.contain = bb;
                        dataChainlist.add(packageData);

                        PackageData packageData1 = new PackageData();
                        packageData1.length = GlobalSetting.UID.getBytes().length + 8;
                        packageData1.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeUID));
                        packageData1.contain = GlobalSetting.UID;
                        dataChainlist.add(packageData1);

                        SendUDPMsg(Config.screenSyncHostPort, dataChainlist);

                    } catch (Exception e) {
                        Log.e(DEV, "serviceReceiver VideoStream Error " + e.toString());
                    }
                } else if (intent.getExtras().containsKey("AudioStream")) {
                    try {
                        // Audio uses the same layout with the audio type. It goes to the port
                        // given in the intent, which needs a UDPThread registered under that port.
                        byte[] bb = intent.getExtras().getByteArray("AudioStream");

                        ArrayList<PackageData> dataChainlist = new ArrayList<PackageData>();
                        PackageData packageData = new PackageData();
                        packageData.length = bb.length + 8;
                        packageData.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeAudio));
                        packageData.contain = bb;
                        dataChainlist.add(packageData);

                        PackageData packageData1 = new PackageData();
                        packageData1.length = GlobalSetting.UID.getBytes().length + 8;
                        packageData1.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeUID));
                        packageData1.contain = GlobalSetting.UID;
                        dataChainlist.add(packageData1);
                        SendUDPMsg(intent.getExtras().getInt("port"), dataChainlist);
                    } catch (Exception e) {
                        Log.e(DEV, "serviceReceiver AudioStream Error " + e.toString());
                    }
                } else if (intent.getExtras().containsKey("StartHolePunching")) {
                    // Hole punching sends a UDP package every 10 seconds until StopHolePunching
                    // arrives.
                    startPunchingThread();

                } else if (intent.getExtras().containsKey("StopHolePunching")) {
                    stopPunchingThread();

                } else if (intent.getExtras().containsKey("AudioReceiver")) {
                    // Start and End drive one of three audio schemes, chosen first by
                    // audioMethodV2 and then by Config.singleAudio. End with audioMethodV2 off
                    // stops the single receiver and, when singleAudio is off, every pooled
                    // receiver as well.
                    String type = intent.getExtras().getString("AudioReceiver");
                    if (type.equals("Start")) {
                        if (audioMethodV2) {
                            if (audioReceiverThreadTag) {
                                Log.d(DEV, "audioReceiver Thread already on");
                                // This return also skips the Message block below.
                                return;
                            }
                            audioReceiverThreadTag = true;
                            audioReceiverThread = new AudioReceiverThread();
                            int udpPort = Config.screenSyncHostPort;
                            audioReceiverThread.port = udpPort;
                            audioReceiverThread.start();
                        } else if (Config.singleAudio) {
                            if (audioReceiver == null) {
                                audioReceiver = new AudioReceiver();
                            }
                            if (!audioReceiver.isReceiving) {
                                Log.d(DEV, "audioReceiver Start");
                                audioReceiver.startReceive();
                            }
                        }
                    } else if (type.equals("End")) {
                        if (audioMethodV2) {
                            audioReceiverThreadTag = false;
                            if (audioReceiverThread != null) {
                                // The interrupt wakes the thread from audioByteList.wait, which
                                // makes it leave its loop and stop the shared receiver.
                                audioReceiverThread.interrupt();
                                audioReceiverThread.couldUse = false;
                                audioReceiverThread = null;
                            }
                        } else {
                            if (audioReceiver != null) {
                                audioReceiver.stopReceive();
                                audioReceiver = null;
                            }
                            if (!Config.singleAudio) {
                                if (audioReceiverPool != null) {
                                    Set<String> iterator = audioReceiverPool.keySet();
                                    for (String string : iterator) {
                                        audioReceiverPool.get(string).stopReceive();
                                    }
                                    audioReceiverPool.clear();
                                    audioReceiverPool = null;
                                }
                            }
                        }
                    }

                } else if (intent.getExtras().containsKey("MultiAudioReceiver")) {
                    // Opens or closes the audio thread for one remote UID. audioThreadDic exists
                    // only when onStart saw both videoStreamEnable and multiThreadAudioStream on.
                    String type = intent.getExtras().getString("MultiAudioReceiver");
                    String UID = intent.getExtras().getString("UID");
                    if (type.equals("Open")) {
                        // A repeated Open is ignored, so each UID has at most one thread.
                        // executeUDPMessage uses the same table and also creates threads for
                        // unknown senders.
                        if (!audioThreadDic.containsKey(UID)) {
                            AudioReceiverThread streamTemp = new AudioReceiverThread();
                            streamTemp.UID = UID;
                            streamTemp.start();
                            audioThreadDic.put(UID, streamTemp);
                        } else {
                            Log.d("0521", "Open:audioThreadDic already contain " + UID);
                        }

                    } else if (type.equals("Close")) {
                        if (audioThreadDic.containsKey(UID)) {
                            AudioReceiverThread streamTemp = audioThreadDic.get(UID);
                            // couldUse ends the thread's polling loop at its next check, and the
                            // interrupt cuts its 200 ms sleep short.
                            streamTemp.couldUse = false;
                            streamTemp.interrupt();
                            audioThreadDic.remove(UID);
                        } else {
                            Log.d("0521", "Close: audioThreadDic dosen't contain " + UID);
                        }
                    }
                    Log.d("0521", "=========== audioThreadDic ===========");
                    Iterator<String> iter = audioThreadDic.keySet().iterator();
                    int count = 1;

                    while (iter.hasNext()) {
                        String key = iter.next();
                        Log.d("0521", "audioThreadDic " + count + " => " + key);
                        count++;
                    }
                    Log.d("0521", "=================================");

                }
                // Generic sync message, with Message holding the content type as a decimal string.
                // With BookVersion, a book-version entry follows. With ExtraType, an extra entry
                // of that type follows. Otherwise a MessagePackage is built and queued.
                if (intent.getExtras().containsKey("Message")) {
                    if (intent.getExtras().containsKey("BookVersion")) {
                        String bookVersion = intent.getExtras().getString("BookVersion");
                        try {
                            ArrayList<PackageData> dataChainlist = new ArrayList<PackageData>();
                            PackageData packageData = new PackageData();
                            packageData.length = 16;
                            packageData.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage));
                            // The outer entry's type defaults to screen sync, but the intent may
                            // override it.
                            if (intent.getExtras().containsKey("MessageDataType"))
                                packageData.type = intent.getExtras().getInt("MessageDataType");

                            packageData.contain = new PackageData();
                            ((PackageData) packageData.contain).length = 8;
                            ((PackageData) packageData.contain).type = Integer.valueOf(intent.getExtras().getString("Message"));

                            // An option, given as bytes or as a string, becomes the inner content,
                            // and its byte count is added to both lengths.
                            if (intent.getExtras().containsKey("ByteOptionMsg")) {

                                byte[] byteOptionMsg = intent.getExtras().getByteArray("ByteOptionMsg");
                                ((PackageData) packageData.contain).contain = byteOptionMsg;
                                packageData.length += byteOptionMsg.length;
                                ((PackageData) packageData.contain).length += byteOptionMsg.length;

                            }

                            if (intent.getExtras().containsKey("OptionMsg")) {
                                String opt = intent.getExtras().getString("OptionMsg");
                                ((PackageData) packageData.contain).contain = opt;
                                packageData.length += opt.getBytes().length;
                                ((PackageData) packageData.contain).length += opt.getBytes().length;

                            }

                            dataChainlist.add(packageData);

                            PackageData packageData1 = new PackageData();
                            // The book-version entry is its payload plus the 8 header bytes.
                            packageData1.length = bookVersion.getBytes().length + 8;
                            packageData1.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeBookVersion));
                            packageData1.contain = bookVersion;
                            dataChainlist.add(packageData1);
                            SendMultiMsg(socket, dataChainlist);

                        } catch (Exception e) {
                            Log.e(DEV, "serviceReceiver StreamMessage Error " + e.toString());
                        }
                    } else if (intent.getExtras().containsKey("ExtraType")) {
                        // ExtraType names the type of a second entry, whose payload is the stored
                        // screenshot, Base64 of ExtraMsgByte, or ExtraString. It starts as an
                        // empty 8-byte entry.
                        int ExtraType = intent.getExtras().getInt("ExtraType");
                        ArrayList<PackageData> dataChainlist = new ArrayList<PackageData>();
                        PackageData packageData = new PackageData();
                        packageData.length = 16;
                        packageData.type = Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage));
                        if (intent.getExtras().containsKey("MessageDataType"))
                            packageData.type = intent.getExtras().getInt("MessageDataType");

                        packageData.contain = new PackageData();
                        ((PackageData) packageData.contain).length = 8;
                        ((PackageData) packageData.contain).type = Integer.valueOf(intent.getExtras().getString("Message"));

                        if (intent.getExtras().containsKey("ByteOptionMsg")) {

                            byte[] byteOptionMsg = intent.getExtras().getByteArray("ByteOptionMsg");
                            ((PackageData) packageData.contain).contain = byteOptionMsg;
                            packageData.length += byteOptionMsg.length;
                            ((PackageData) packageData.contain).length += byteOptionMsg.length;

                        }

                        if (intent.getExtras().containsKey("OptionMsg")) {
                            String opt = intent.getExtras().getString("OptionMsg");
                            ((PackageData) packageData.contain).contain = opt;
                            packageData.length += opt.getBytes().length;
                            ((PackageData) packageData.contain).length += opt.getBytes().length;

                        }

                        dataChainlist.add(packageData);

                        PackageData packageData1 = new PackageData();
                        packageData1.length = 8;
                        packageData1.type = ExtraType;
                        // HasExtraString refers to the screenshot kept in
                        // GlobalSetting.ScreenshotImageByte, which must be set whenever the flag
                        // is true.
                        if (intent.getExtras().containsKey("HasExtraString") && intent.getExtras().getBoolean("HasExtraString")) {
                            packageData1.length += GlobalSetting.ScreenshotImageByte.length;
                            packageData1.contain = GlobalSetting.ScreenshotImageByte;
                        }
                        if (intent.getExtras().containsKey("ExtraMsgByte")) {
                            // Base64.DEFAULT inserts line breaks, so the payload length is taken
                            // from the encoded string with those breaks included.
                            String String64 = Base64.encodeToString(intent.getExtras().getByteArray("ExtraMsgByte"), Base64.DEFAULT);
                            packageData1.length += String64.getBytes().length;
                            packageData1.contain = String64;

                        }
                        if (intent.getExtras().containsKey("ExtraString")) {
                            String thisExtraString = intent.getExtras().getString("ExtraString");
                            // An empty ExtraString adds nothing and leaves the entry's length at
                            // 8.
                            if (thisExtraString != null && !thisExtraString.equals("")) {
                                packageData1.length += thisExtraString.getBytes().length;
                                packageData1.contain = thisExtraString;
                            }

                        }
                        dataChainlist.add(packageData1);

                        SendMultiMsg(socket, dataChainlist);
                    } else {
                        // With neither BookVersion nor ExtraType, ByteOptionMsg wins over
                        // OptionMsg. With neither option, the package is queued without a message
                        // item.
                        String msg = intent.getExtras().getString("Message");
                        String optionMsg = intent.getExtras().getString("OptionMsg");

                        MessagePackage messagePackage = new MessagePackage();

                        if (intent.getExtras().containsKey("ByteOptionMsg")) {
                            messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.fromInteger(Integer.parseInt(msg)), intent.getExtras().getByteArray("ByteOptionMsg"));

                        } else if (optionMsg != null) {
                            messagePackage.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.fromInteger(Integer.valueOf(msg)), optionMsg);
                        }

                        sendMessagePackage(messagePackage);
                    }
                }

            } else {
                Log.d(DEV, "intent.getExtras() is null");
            }
        }
    };

    /**
     * Joins the entries' bytes behind a 4-byte big-endian total, which is 4 plus the sum of the
     * entries' length fields. Example: length fields 21 and 20 give a total of 45. The header is
     * right only if each length field equals the size of that entry's getByte output. display
     * collects type numbers and string contents for the log line only.
     */
    private void SendMultiMsg(final Socket socket, ArrayList<PackageData> dataChainlist) {
        ByteArrayBuffer byteBuffer = new ByteArrayBuffer(1024);
        StringBuffer display = new StringBuffer();
        int length = 4;
        for (int i = 0; i < dataChainlist.size(); i++) {
            PackageData temp = dataChainlist.get(i);
            length += temp.length;
            byteBuffer.append(temp.getByte(), 0, temp.getByte().length);

            display.append(String.valueOf(temp.type) + ";");
            if (temp.contain != null) {
                if (temp.contain instanceof PackageData) {
                    display.append(String.valueOf(((PackageData) temp.contain).type) + ";");
                } else if (temp.contain instanceof String) {
                    display.append("  " + (String) temp.contain);
                }

            }
        }
        // combineTwoByte copies header and body into one array, so a single write sends the whole
        // frame.
        byte[] data = combineTwoByte(IntToByte(length), byteBuffer.toByteArray());
        try {
            // Runs on the caller's thread and writes directly, not through the queue that
            // sendMessagePackageByte uses.
            dout.write(data);
            Log.i(DEV, "send TCP StreamMessage totalLength=" + length + ", " + display);

        } catch (IOException e) {
            Log.e(DEV, "SendMsg3 " + e.toString());
        }
    }

    /**
     * Serializes the package and queues it for the TCP writer.
     */
    private void sendMessagePackage(MessagePackage messagePackage) {
        sendMessagePackageByte(messagePackage.ToBytes());
    }

    /**
     * Queues one package and starts a writer thread. Each writer locks the shared list and writes
     * from its head until the list is empty. The first writer to get the lock therefore sends
     * everything queued so far, in order, and later writers find an empty list and exit. Packages
     * passed while dout is null, before the first connect, are dropped.
     */
    private void sendMessagePackageByte(final byte[] messagePackage) {
        if (messagePackage != null) {
            if (dout != null) {
                if (byteArray == null) {
                    byteArray = new CopyOnWriteArrayList<byte[]>();
                }
                // Added before the thread starts, so the order of calls is the order on the wire
                // even if the threads run in another order.
                byteArray.add(messagePackage);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            synchronized (byteArray) {

                                while (byteArray.size() > 0) {
                                    dout.write(byteArray.get(0));
                                    Log.i(DEV, "send TCP message, length = " + byteArray.get(0).length);
                                    // Removed only after a successful write. After an IOException
                                    // the package stays at the head, and the next writer tries it
                                    // first.
                                    byteArray.remove(0);

                                }

                            }
                        } catch (IOException e) {
                            DebugMessage.errorLog(DEV, "sendMessagePackageByte", "IOException: " + e.toString());
                        } catch (Exception e) {
                            DebugMessage.errorLog(DEV, "sendMessagePackageByte", "Exception: " + e.toString());
                        }
                    }
                }).start();

            }
        }
    }

    /**
     * Serializes a package and sends it over UDP to the server's sync port in pieces of up to 8192
     * bytes.
     */
    private void sendUDPMessagePackage(MessagePackage messagePackage) {
        sendUDPMessagePackageByte(messagePackage.ToBytes());
    }

    /**
     * Cuts the package into datagrams of at most UDPPacketSize bytes and sends them through the
     * UDPThread socket registered for the server's port. Example with 20000 bytes: pieces 0–8191
     * and 8192–16383, then M shrinks to 3616 for 16384–19999. The next M is 0, subByte returns
     * null and the loop ends. A missing thread or socket throws NullPointerException, which is
     * logged and stops the loop.
     */
    private void sendUDPMessagePackageByte(byte[] messagePackage) {
        int pos = 0;
        int M = UDPPacketSize;
        // An empty package gives null here, and nothing is sent.
        byte[] b = subByte(messagePackage, pos, M);
        if (b == null) {
            Log.d(DEV, "b == null");
            return;
        }
        while (b != null) {
            try {
                DatagramPacket socketpacket = new DatagramPacket(b, b.length, InetAddress.getByName(Config.screenSyncHostIP), Config.screenSyncHostPort);
                if (UDPThreadPool.get(Config.screenSyncHostPort) == null) {
                    Log.e(DEV, "UDPThreadPool.get(port) is null");
                }
                if (UDPThreadPool.get(Config.screenSyncHostPort).UDPSocket == null) {
                    Log.e(DEV, "UDPThreadPool.get(port).UDPSocket is null");
                }
                UDPThreadPool.get(Config.screenSyncHostPort).UDPSocket.send(socketpacket);
                pos += M;

                if (pos + M > messagePackage.length) {
                    // 當餘數小於M UDPPacketSize
                    M = messagePackage.length - pos;
                }

                b = subByte(messagePackage, pos, M);
            } catch (NullPointerException e) {
                Log.d(DEV, "sendUDPMessagePackageByte e=" + e.toString());
                b = null;
            } catch (IOException e) {
                Log.d(DEV, "IOException sendUDPMessagePackageByte e=" + e.toString());
                b = null;
            }
        }
    }

    /**
     * Builds the same length-prefixed frame as SendMultiMsg and sends it over UDP to port, in
     * pieces of at most UDPPacketSize bytes, through the socket of the UDPThread registered under
     * that port. It returns as soon as pos reaches the end of the frame. Example: a 9000-byte
     * frame goes out as 8192 bytes, then M becomes 808 for the last piece.
     */
    private void SendUDPMsg(final int port, ArrayList<PackageData> dataList) {
        if (dataList == null) {
            return;
        }

        try {
            ByteArrayBuffer byteBuffer = new ByteArrayBuffer(1024);

            int index = 0;

            StringBuffer display = new StringBuffer();
            int length = 4;
            for (int i = 0; i < dataList.size(); i++) {
                PackageData packageData = dataList.get(i);

                display.append(packageData.type + ";");

                length += packageData.length;
                // index stays 0, so each entry is appended whole.
                byteBuffer.append(packageData.getByte(), index, packageData.getByte().length);
            }

            byte[] data = combineTwoByte(IntToByte(length), byteBuffer.toByteArray());

            int pos = 0;
            int M = UDPPacketSize;

            byte[] b = subByte(data, pos, M);
            if (b == null) {
                Log.d(DEV, "b == null");
                return;
            }
            while (b != null) {
                DatagramPacket socketpacket = new DatagramPacket(b, b.length, InetAddress.getByName(Config.screenSyncHostIP), port);
                try {
                    if (UDPThreadPool.get(port) == null) {
                        Log.e(DEV, "UDPThreadPool.get(port) is null");
                    }
                    if (UDPThreadPool.get(port).UDPSocket == null) {
                        Log.e(DEV, "UDPThreadPool.get(port).UDPSocket is null");
                    }
                    UDPThreadPool.get(port).UDPSocket.send(socketpacket);
                    // Logs every 50th datagram, labelled video or audio according to the type
                    // numbers collected in display.
                    if (UDPpackageCount % 50 == 0) {
                        if (display.toString().contains("1002")) {
                            Log.i(DEV, "send Vidoe UDP message, " + UDPpackageCount + ", length = " + b.length);
                        } else if (display.toString().contains("1003")) {
                            Log.i(DEV, "send Audio UDP message, " + UDPpackageCount + ", length = " + b.length);
                        }
                    }
                    UDPpackageCount++;
                    pos += M;
                    // Once pos reaches the end, the whole frame has been sent.
                    if (pos < data.length) {
                        // 當餘數小於M
                        // UDPPacketSize
                        if (pos + M > data.length) {
                            M = data.length - pos;
                        }
                        b = subByte(data, pos, M);
                    } else {
                        return;
                    }
                } catch (NullPointerException e) {
                    // A port with no registered UDPThread, or one whose socket is null, ends the
                    // send after logging.
                    Log.d(DEV, "SendUDPMsg e=" + e.toString());
                    return;
                }
            }
        } catch (IOException e) {
            Log.e(DEV, "SendUDPMsg  " + e.toString());
        }
    }

    /**
     * Reads the socket stream in blocks of up to 512 KB and splits the bytes into packages. The
     * first four bytes of each package give its length, counting those four bytes. Example: 30
     * bytes buffered with a length field of 20 means bytes 0–19 are handled and 10 are kept; if
     * their length field says 25, the loop waits for more. It returns only at end of stream, and
     * read errors go to tcpSocketService's catches.
     */
    private void ReceiveMsg3() throws IOException {
        DebugMessage.functionLog(DEV, "ReceiveMsg3");

        // Allocated on each call. The method keeps reading until the stream ends, so this normally
        // happens once per connection.
        byte[] bytearray = new byte[512 * 1024];
        ByteArrayBuffer byteBuffer = new ByteArrayBuffer(1024);
        int bytelen;
        byte[] MessagePackage2 = null;
        while (true) {
            bytelen = inputStream.read(bytearray, 0, bytearray.length);

            if (bytelen > 0) {
                // byteBuffer is only a staging copy. The bytes left over from earlier reads live
                // in MessagePackage2.
                byteBuffer.append(bytearray, 0, bytelen);
                MessagePackage2 = combineTwoByte(MessagePackage2, byteBuffer.toByteArray());
                byteBuffer.clear();

                // handle every complete package, keep the rest for the next read
                while (MessagePackage2 != null && MessagePackage2.length >= 4) {
                    int messageLength = byteArrayToInt(MessagePackage2, 0);
                    if (MessagePackage2.length >= messageLength) {
                        // Each complete package is handled on this reader thread, both as Base64
                        // text and as a parsed MessagePackage. Only the HTML5 path uses the text.
                        executeMessageV2(Base64.encodeToString(subByte(MessagePackage2, 4, messageLength), Base64.DEFAULT), new MessagePackage(subByte(MessagePackage2, 0, messageLength)));

                        // The remainder becomes the new buffer. With nothing left, subByte returns
                        // null and the inner loop ends.
                        MessagePackage2 = subByte(MessagePackage2, messageLength, MessagePackage2.length - messageLength);
                    } else {
                        break;
                    }
                }

            } else {
                // end of stream: the server closed the connection. Closing the stream closes the
                // socket, which ends the receive loop; the connection check, which then hears no
                // more pings, reconnects as it does for a silent server.
                inputStream.close();
                return;
            }
        }
    }

    /**
     * Handles one package on the reader thread in three passes. An error-code item ends the work
     * at once, after a re-login for the reconnection errors and an error broadcast. Next, unless
     * books open in HTML5, the package's book name is compared with the open book to see whether
     * the UI must first switch books; with HTML5 the web manager decides instead. For packages not
     * handled there, UID and book or application sync items are processed here and the rest go to
     * socketHandler as Operation_MessagePlusV2.
     */
    private void executeMessageV2(final String base64MessagePackage, final MessagePackage message) {
        // Any package counts as a sign of life for the timer-based connection check.
        connectionCheckCount++;
        for (int i = 0; i < message.list.size(); i++) {
            InnerMessagePackage item = message.list.get(i);

            if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeErrorCode) {
                Log.e(DEV, "errorCode=" + item.errorCode);
                // For these two reconnection error codes, a fresh login and room entry are sent
                // before the error reaches the UI.
                if (GlobalSetting.ErrorCode.requestReconnectionFailed == GlobalSetting.ErrorCode.fromInteger(item.errorCode) || GlobalSetting.ErrorCode.reconnectionRequestUIDNotFound == GlobalSetting.ErrorCode.fromInteger(item.errorCode)) {
                    serverLostUIDandReUpdate();// 重新送出連線資訊
                }

                sendSocketMessage("Error_Message", String.valueOf(item.errorCode), null);

                // Only the first error-code item is handled, and the rest of the package is
                // dropped.
                return;
            }
        }

        boolean executeMethod = false;
        if (!Config.isOpenBookByHtml5) {

            String packageBookName = null;
            String thisBookName = Config.getCurrentBookName();
            boolean isNeedBookName = false;
            boolean isNeedBookCaseMessage = false;
            boolean isNeedOpenBook = false;

            // The first book-name item that matches a case decides. A different book open in the
            // reader or the sync webview sets isNeedBookName, the same book sets isNeedOpenBook
            // for normal sync, and any other activity sets isNeedBookCaseMessage.
            for (int i = 0; i < message.list.size(); i++) {
                InnerMessagePackage item = message.list.get(i);
                if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookName) {
                    packageBookName = item.bookName;
                    // Example: the reader shows "A" and the package names "B", so isNeedBookName
                    // is set. In a non-reader activity such as the bookcase, any name sets
                    // isNeedBookCaseMessage once the first two tests fail.
                    if (thisBookName != null && !thisBookName.equals("") && !packageBookName.equals(thisBookName) && (GlobalSetting.currentActivity instanceof Main || GlobalSetting.currentActivity instanceof SyncWebviewActivity)) {
                        // 如果在別本書中
                        isNeedBookName = true;
                        break;
                    } else if (thisBookName != null && packageBookName.equals(thisBookName) && (GlobalSetting.currentActivity instanceof Main || GlobalSetting.currentActivity instanceof SyncWebviewActivity)) {
                        isNeedOpenBook = true;
                        break;
                    } else if (!(GlobalSetting.currentActivity instanceof Main)) {
                        isNeedBookCaseMessage = true;
                        break;
                    }
                }
            }
            // Another book is open. For each screen-sync item outside the listed request types,
            // and for each note-drawing item, the UI is told to open the package's book. Any
            // screen-sync or note item marks the package as handled, so nothing else runs for it.
            if (isNeedBookName) {
                Log.d(DEV, "目前在別本書中 currentBookName=" + thisBookName + "   封包書名=" + packageBookName);

                executeMethod = false;
                for (int i = 0; i < message.list.size(); i++) {
                    InnerMessagePackage item = message.list.get(i);
                    if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage) {
                        if (item.syncMessagePackage == null) {
                            continue;
                        }

                        GlobalSetting.ScreenSyncMessage type;
                        type = GlobalSetting.ScreenSyncMessage.fromInteger(item.syncMessagePackage.contentType);
                        Log.d(DEV, "contentType " + item.syncMessagePackage.contentType);
                        // Request types (page index, notes, scaling, scrolling, animations, return
                        // to bookcase, screenshot, browser URL and scroll) do not trigger opening
                        // the book.
                        if (type != GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPageIndex && type != GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookNote && type != GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleMothBoard && type != GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScrollMotherBoard && type != GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleAndScrollMotherBoard && type != GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPlayedAnimations && type != GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase && type != GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScreenshot && type != GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL && type != GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll) {
                            Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                            Bundle bundle = new Bundle();
                            bundle.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageOpenBook));
                            bundle.putString("optionMsg", packageBookName);
                            bundle.putString("BookVersion", message.getBookVersion());
                            intent.putExtras(bundle);
                            sendBroadcast(intent);
                        }
                        executeMethod = true;

                    } else if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingData) {
                        if (item.NoteSyncDrawingData == null) {
                            continue;
                        }

                        Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                        Bundle bundle = new Bundle();
                        bundle.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageOpenBook));
                        bundle.putString("optionMsg", packageBookName);
                        bundle.putString("BookVersion", message.getBookVersion());
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        executeMethod = true;
                    }
                }
            } else if (isNeedBookCaseMessage) {
                // Outside the reader, unless the package asks to return to the bookcase, an
                // open-book item for the package's book is appended. The whole package is then
                // posted, so the UI gets its items followed by the open-book message.
                DebugMessage.informationLog(DEV, "executeMessageV2", "在書櫃中,    封包書名=" + packageBookName);
                executeMethod = false;
                for (int j = 0; j < message.list.size(); j++) {
                    InnerMessagePackage item = message.list.get(j);
                    if (item.messageDataType.equals(GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage)) {
                        if (item.syncMessagePackage != null && GlobalSetting.ScreenSyncMessage.fromInteger(item.syncMessagePackage.contentType) == GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase) {
                            executeMethod = true;
                            break;
                        }
                    }
                }

                if (!executeMethod) {
                    InnerMessagePackage newItem = new InnerMessagePackage();
                    message.list.add(newItem);
                    newItem.messageDataType = GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage;
                    // The new item's syncMessagePackage is written without a null check, so
                    // InnerMessagePackage must supply one.
                    newItem.syncMessagePackage.contentType = Integer.parseInt(GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageOpenBook));
                    newItem.syncMessagePackage.optionMsg = packageBookName;
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("type", "Operation_MessagePlusV2");
                    msg.obj = message;
                    msg.setData(data);
                    socketHandler.sendMessage(msg);
                    executeMethod = true;
                }
            } else if (isNeedOpenBook) {
                // 目前的 currentBookName 與 SERVER 書名相同,則執行一般狀態同步
                executeMethod = false;
            }

        } else {
            // For HTML5 books, the web manager receives both forms of the package and reports
            // whether it consumed it.
            if (webEbookServiceManager == null) {
                webEbookServiceManager = new WebEbookServiceManager(serviceManager);
            }
            webEbookServiceManager.setMessagePackage(message);
            webEbookServiceManager.setSyncStringToHtml5(base64MessagePackage);

            executeMethod = webEbookServiceManager.receivePackage();
        }

        // Not handled above. UID assignments and book or application sync strings are dealt with
        // on this thread. Any displayable item sends the whole package to socketHandler, which
        // walks all its items again.
        if (!executeMethod) {
            boolean isNoExcecuteMessage = false;
            for (int i = 0; i < message.list.size(); i++) {

                InnerMessagePackage item = message.list.get(i);
                if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage || item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeConnectionMessage || item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeMediaStreamMessage || item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBrowserSyncMessage || item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeNoteSyncDrawingData) {
                    isNoExcecuteMessage = true;

                } else if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeSetUID) {
                    // The server-assigned UID is kept for later reconnection requests and UDP
                    // entries, together with the time it arrived.
                    GlobalSetting.UID = item.SetUID;
                    GlobalSetting.UIDStartTime = System.currentTimeMillis();
                    Log.d(DEV, "Receive TCP Message Set UID=" + item.SetUID);
                } else if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeBookSyncMessage) {

                    Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                    Bundle bundle = new Bundle();
                    // The byte payload becomes a string in the platform charset before it is
                    // broadcast.
                    bundle.putString("BookSyncMessage", new String(item.BookSyncMessage));
                    if (message.getBookPageIndex() != null) {
                        bundle.putString("BookPageIndex", message.getBookPageIndex());
                    }
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                } else if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeApplicationSyncMessage) {

                    Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                    Bundle bundle = new Bundle();
                    bundle.putString("ApplicationSyncMessage", new String(item.ApplicationSyncMessage));
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                }
            }

            if (isNoExcecuteMessage) {
                // 執行相關訊息
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("type", "Operation_MessagePlusV2");
                msg.obj = message;
                msg.setData(data);
                socketHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Starts the session over on the current connection. It drops the UID and sends a login. When
     * a room is known, it also enters it and asks for the book name and the sync state.
     * meetingRoomIDtemp, saved by onDestroy, stands in when meetingRoomID is null; with neither,
     * only the login is sent.
     */
    private void serverLostUIDandReUpdate() {
        Log.e(DEV, "【serverLostUIDandReUpdate】");
        GlobalSetting.isRestore = false;
        GlobalSetting.UID = null;

        // reLogin
        String userInfo = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<UserInfo><Account>" + GlobalSetting.Account + "</Account>";

        if (Config.platForm == GlobalSetting.PlatForm.Phone) {
            userInfo = userInfo + "<Device>" + "AndroidPhone" + "</Device></UserInfo>";
        } else {
            userInfo = userInfo + "<Device>" + "AndroidPad" + "</Device></UserInfo>";
        }
        MessagePackage messageLogin = new MessagePackage();
        if (Config.screenSyncVersion >= 1.6) {
            messageLogin.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageUpdateInfo, userInfo);
        } else {
            messageLogin.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageUpdateInfo, userInfo);
        }

        sendMessagePackage(messageLogin);

        String requestEnterRoomID = GlobalSetting.meetingRoomID;
        if (requestEnterRoomID == null) {
            // 繼續重連
            requestEnterRoomID = GlobalSetting.meetingRoomIDtemp;
        }

        if (requestEnterRoomID != null) {
            // requestEnterRoom
            MessagePackage messageOpenBook = new MessagePackage();
            if (Config.screenSyncVersion >= 1.6) {
                messageOpenBook.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, requestEnterRoomID);
            } else {
                messageOpenBook.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, requestEnterRoomID);
            }

            sendMessagePackage(messageOpenBook);

            MessagePackage messageGetBookName = new MessagePackage();
            messageGetBookName.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
            sendMessagePackage(messageGetBookName);

            MessagePackage message = new MessagePackage();
            message.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncInfo, "");
            sendMessagePackage(message);
        }
    } // end serverLostUIDandReUpdate

    /**
     * Returns byteOne followed by byteTwo in a new array. With byteOne null it returns byteTwo
     * itself, not a copy, and byteTwo must not be null when byteOne is set. Example: [1,2] and [3]
     * give [1,2,3].
     */
    public byte[] combineTwoByte(byte[] byteOne, byte[] byteTwo) {
        // 合併第一筆及第二筆的資料
        byte[] byteThree = null;
        if (byteOne == null)
            byteThree = byteTwo;
        else {
            byteThree = new byte[byteOne.length + byteTwo.length];
            for (int i = 0; i < byteThree.length; i++) {
                byteThree[i] = i < byteOne.length ? byteOne[i] : byteTwo[i - byteOne.length];
            }
        }
        return byteThree;
    }

    /**
     * Copies M bytes from startLocation, cut down to what the array holds. It returns null when M
     * is not positive or startLocation is at or past the end. Example: a 10-byte array with start
     * 8 and M 5 gives 2 bytes, indexes 8 and 9.
     */
    private byte[] subByte(byte[] b, int startLocation, int M) {
        if (M <= 0)
            return null;

        if (b.length <= startLocation)
            return null;

        if (startLocation + M >= b.length)
            M = b.length - startLocation;
        byte[] myByte = null;
        try {
            myByte = new byte[M];
            for (int j = startLocation; j < startLocation + M; j++) {
                myByte[j - startLocation] = b[j];
            }
        } catch (Exception e) {
        }
        return myByte;
    }

    /**
     * Big-endian, most significant byte first: 300 gives 00 00 01 2C, and byteArrayToInt turns it
     * back into 300.
     */
    public byte[] IntToByte(int value) {

        byte[] buf = new byte[4]; // 因為 int 32 bits = 4 bytes

        buf[0] = (byte) ((value & 0xFF000000) >>> 24);
        buf[1] = (byte) ((value & 0x00FF0000) >>> 16);
        buf[2] = (byte) ((value & 0x0000FF00) >>> 8);
        buf[3] = (byte) (value & 0x000000FF);

        return buf;
    }

    // double to byte
    public byte[] DoubleToArray(double l) {
        // Writes the IEEE 754 bit pattern of l, most significant byte first. For example, 1.0
        // (bits 3FF0000000000000) gives 3F F0 00 00 00 00 00 00.
        byte[] b = new byte[8];
        long temp = Double.doubleToLongBits(l);
        b[7] = (byte) (temp & 0xff);
        b[6] = (byte) ((temp >> 8) & 0xff);
        b[5] = (byte) ((temp >> 16) & 0xff);
        b[4] = (byte) ((temp >> 24) & 0xff);
        b[3] = (byte) ((temp >> 32) & 0xff);
        b[2] = (byte) ((temp >> 40) & 0xff);
        b[1] = (byte) ((temp >> 48) & 0xff);
        b[0] = (byte) ((temp >> 56) & 0xff);
        return b;
    }

    /**
     * Reads four bytes at offset as a big-endian int. Masking each byte with 0xFF stops sign
     * extension, and a first byte of 0x80 or more gives a negative result; for example, FF FF FF
     * FF is -1. The array must hold offset + 4 bytes.
     */
    public static int byteArrayToInt(byte[] b, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * Posts a typed request to socketHandler so that it runs on the main thread. contain, when
     * given, travels as ByteArray, and msg travels as "msg".
     */
    private void sendSocketMessage(String type, String msg, byte[] contain) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("msg", msg);

        if (contain != null) {

            data.putByteArray("ByteArray", contain);
        }
        message.setData(data);
        socketHandler.sendMessage(message);
    }

    /**
     * Feeds received audio bytes to an AudioReceiver. With multiThreadAudioStream, each instance
     * owns a receiver for one sender UID and polls its own audioBytelist every 200 ms. Otherwise
     * it feeds the shared audioReceiver from audioByteList and waits until executeUDPMessage adds
     * data and notifies. Clearing couldUse and interrupting ends the loop, after which the
     * receiver in use is stopped and released.
     */
    class AudioReceiverThread extends Thread {
        public int port = Config.screenSyncHostPort;
        public boolean couldUse = true;
        AudioReceiver receiver;
        public String UID;
        /**
         * Filled from the UDP thread and drained here. synchronizedList locks on the list itself,
         * the same monitor the drain loop holds, so adds and removals never interleave.
         */
        List<byte[]> audioBytelist = Collections.synchronizedList(new ArrayList<byte[]>());

        @Override
        public void run() {

            Log.d(DEV, "AudioReceiverThread start UID=" + UID);
            if (Config.multiThreadAudioStream) {
                if (receiver == null) {
                    receiver = new AudioReceiver();
                }
                if (!receiver.isReceiving) {
                    Log.d(DEV, "audioReceiver Start");
                    receiver.startReceive();
                }

            } else {
                if (audioReceiver == null) {
                    audioReceiver = new AudioReceiver();
                }
                if (!audioReceiver.isReceiving) {
                    Log.d(DEV, "audioReceiver Start");
                    audioReceiver.startReceive();
                }
            }

            if (Config.multiThreadAudioStream) {
                while (couldUse) {

                    synchronized (audioBytelist) {
                        // Everything queued so far is handed to the receiver before the thread
                        // sleeps again.
                        while (!audioBytelist.isEmpty()) {
                            Log.d(DEV, "Thread consume Audio " + UID + " " + audioBytelist.get(0).length);
                            receiver.getByteFromRemote(audioBytelist.get(0));
                            audioBytelist.remove(0);
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                }
            } else {
                // The label lets an interrupted wait leave both loops at once.
                receiving:
                while (couldUse) {

                    synchronized (audioByteList) {
                        // Waits on the list's own monitor, which executeUDPMessage also holds for
                        // add and notify, so no notification is lost between the empty check and
                        // the wait.
                        while (audioByteList.isEmpty()) {
                            try {
                                audioByteList.wait();
                            } catch (Exception e) {
                                Log.e(DEV, e.toString());
                                break receiving; // "End" interrupts the wait: stop receiving
                            }
                        }
                        audioReceiver.getByteFromRemote(audioByteList.get(0));
                        audioByteList.remove(0);
                    }
                }
            }
            // In single mode this stops and nulls the shared audioReceiver, which the singleAudio
            // path also uses.
            if (Config.multiThreadAudioStream) {
                if (receiver != null) {
                    receiver.stopReceive();
                    receiver = null;
                }
            } else {
                if (audioReceiver != null) {
                    audioReceiver.stopReceive();
                    audioReceiver = null;
                }
            }

            Log.d(DEV, "AudioReceiverThread Finish UID = " + UID);
        }
    }// end AudioReceiverThread

    /**
     * Audio queue for the single-stream V2 path: executeUDPMessage adds and notifies, and
     * AudioReceiverThread waits and hands the bytes to audioReceiver. onStart replaces it when
     * video streaming is enabled.
     */
    List<byte[]> audioByteList = Collections.synchronizedList(new ArrayList<byte[]>());
    /**
     * Per-UID audio queues, created in onStart with multi-thread audio on and cleared in
     * onDestroy.
     */
    Hashtable<String, List<byte[]>> audioByteListDic;

    /**
     * Binds a DatagramSocket to port and rebuilds packages that span several datagrams, using the
     * same 4-byte length header as TCP. Its socket is also the one the send methods use, so
     * sending to a port needs this thread registered under that port in UDPThreadPool. The loop
     * ends when the socket is closed or couldUse is cleared.
     */
    class UDPThread extends Thread {
        public int port = Config.screenSyncHostPort;
        public boolean couldUse = true;
        public DatagramSocket UDPSocket;

        @Override
        public void run() {
            Log.i(DEV, "initial UDP Thread,  Each Package Size = " + UDPPacketSize);

            try {
                // If the bind fails, UDPSocket stays null and the loop below returns at once.
                UDPSocket = new DatagramSocket(port);

            } catch (Exception e) {
                Log.e(DEV, e.toString());
            }

            // Receive buffer reused for every datagram. Each datagram is copied out by its length
            // before the next receive.
            byte[] message = new byte[33768];
            DatagramPacket p = new DatagramPacket(message, message.length);

            byte[] u = null;
            while (true) {
                if (UDPSocket == null || UDPSocket.isClosed()) {
                    return;
                }

                p = new DatagramPacket(message, message.length);

                if (couldUse) {

                    try {
                        // Blocks until a datagram arrives. Closing the socket from another thread
                        // makes this throw, and the next pass sees the closed socket and returns.
                        UDPSocket.receive(p);
                    } catch (Exception e) {
                    }
                    // Appends the datagram to the pending bytes. Example: a 20000-byte package
                    // sent in 8192-byte pieces is complete after the third datagram.
                    u = combineTwoByte(u, Arrays.copyOf(p.getData(), p.getLength()));

                    // only the first package of the buffer is handled, the rest is dropped
                    if (u != null && u.length >= 4) {
                        int messageLengthTemp = byteArrayToInt(u, 0);
                        // A zero or negative length, which a first byte of 0x80 or more produces,
                        // discards the pending bytes so the next datagram starts a new package.
                        if (messageLengthTemp <= 0) {
                            u = null;
                        } else if (u.length >= messageLengthTemp) {
                            if (u.length == messageLengthTemp) {
                                executeUDPMessage(u);
                            } else {
                                executeUDPMessage(subByte(u, 0, messageLengthTemp));
                            }
                            u = null;
                        }
                    }

                } else {
                    return;
                }
            } // end while true

        }// end run

        /**
         * The UDP thread's own serial and slot state, separate from the service fields of the same
         * names that destopCaptureCombineControl uses.
         */
        private int preMessageSerialNum = -1;
        byte[][] splitByteArray = null;

        public void executeSplitUDPMessage(byte[] data) {
            if (data == null) {
                return;
            }
            MessagePackage message = new MessagePackage(data);

            int mySerialNum = -1;
            int totalSplitNum = -1;
            int splitNum = -1;

            for (int i = 0; i < message.list.size(); i++) {
                InnerMessagePackage item = message.list.get(i);
                if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeUdpSplitInfo) {
                    mySerialNum = item.splitInfo.serialNum;
                    totalSplitNum = item.splitInfo.totalSplitNum;
                    splitNum = item.splitInfo.splitNum;
                }
            }

            if (!isValidSplitCount(totalSplitNum)) {
                return;
            }

            if (preMessageSerialNum == -1) {
                preMessageSerialNum = mySerialNum;
                splitByteArray = new byte[totalSplitNum][];
            }

            // 是否接受完所有的分割資料
            if (mySerialNum > preMessageSerialNum) {
                preMessageSerialNum = mySerialNum;
                boolean mayBeFinish = true;
                if ((splitByteArray != null)) {
                    for (byte[] item : splitByteArray) {
                        if (item == null) {
                            mayBeFinish = false;
                            break;
                        }
                    } // end for
                } else {
                    mayBeFinish = false;
                }

                if (mayBeFinish) {
                    // 1、將所有資料合併
                    byte[] combineDesktopImageByte = new byte[0];
                    for (int index = 0; index < splitByteArray.length; index++) {
                        combineDesktopImageByte = combineTwoByte(combineDesktopImageByte, splitByteArray[index]);
                    }
                }

                // 合併結束時,同時也重新計算下一筆
                splitByteArray = new byte[totalSplitNum][];
            }
        }

        /**
         * Dispatches one complete UDP package. A desktop-capture package goes to the frame
         * rebuilder. Otherwise the package is parsed again as a UDPMessagePackage: its type
         * selects video or audio, contain holds the media bytes and contain2 the sender's UID as
         * text.
         */
        public void executeUDPMessage(byte[] data) {
            if (data == null) {
                return;
            }
            MessagePackage message = new MessagePackage(data);

            for (int i = 0; i < message.list.size(); i++) {
                InnerMessagePackage item = message.list.get(i);
                if (item.messageDataType == GlobalSetting.MessageDataType.messageDataTypeDestopCaptureImage) {
                    destopCaptureCombineControl(message);
                    return;
                }
            }

            UDPMessagePackage data2 = new UDPMessagePackage(data, true);

            // Video is shown only from the sender currently being watched,
            // GlobalSetting.currentStreamUID.
            if (data2.type == Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeVideo))) {
                if (GlobalSetting.currentStreamUID != null && GlobalSetting.currentStreamUID.equals(new String(data2.contain2))) {
                    Log.d(DEV, "executeUDPMessage messageDataTypeVideo " + data.length);
                    Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                    Bundle bundle = new Bundle();
                    bundle.putString("VideoStream", String.valueOf(data2.type));
                    bundle.putByteArray("ByteArray", data2.contain);
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                }
            } else if (data2.type == Integer.valueOf(GlobalSetting.MessageDataType.fromMessage(GlobalSetting.MessageDataType.messageDataTypeAudio))) {
                // Audio goes to per-sender threads, to the V2 shared queue (current stream only),
                // to the single receiver, or to per-sender receivers. multiThreadAudioStream,
                // audioMethodV2 and Config.singleAudio choose among them, checked in that order.
                if (Config.multiThreadAudioStream) {
                    // 判斷在得到聲音存入相關thread
                    String UIDTemp = new String(data2.contain2);
                    Log.d(DEV, "socket receive Audio from " + UIDTemp + " " + data.length);
                    // Packets that carry this device's own UID are skipped.
                    if (!UIDTemp.equals(GlobalSetting.UID)) {
                        // 不是自己的聲音
                        if (!audioThreadDic.containsKey(UIDTemp)) {
                            // audioReceiver不在,就新增
                            AudioReceiverThread streamTemp = new AudioReceiverThread();
                            streamTemp.UID = UIDTemp;
                            // The first packet is queued before the thread starts, so the thread's
                            // first pass picks it up.
                            streamTemp.audioBytelist.add(data2.contain);
                            streamTemp.start();
                            audioThreadDic.put(UIDTemp, streamTemp);

                            Log.d("0521", "=========== executeUDPMessage  audioThreadDic ===========");
                            Iterator<String> iter = audioThreadDic.keySet().iterator();
                            int count = 1;

                            while (iter.hasNext()) {
                                String key = iter.next();
                                Log.d("0521", "audioThreadDic " + count + " => " + key);
                                count++;
                            }
                            Log.d("0521", "=================================");
                        } else {
                            // 有此userID的audioReceiver,可以繼續使用
                            audioThreadDic.get(UIDTemp).audioBytelist.add(data2.contain);
                        }
                    }

                } else {

                    if (audioMethodV2) {

                        if (GlobalSetting.currentStreamUID != null && GlobalSetting.currentStreamUID.equals(new String(data2.contain2))) {
                            // Adding and notifying under the list's monitor wakes the
                            // AudioReceiverThread waiting on it.
                            synchronized (audioByteList) {
                                audioByteList.add(data2.contain);
                                audioByteList.notify();
                            }
                        }
                    } else {
                        // The single path feeds the shared receiver directly, and only once the
                        // Start broadcast has created it.
                        if (Config.singleAudio) {
                            if (GlobalSetting.currentStreamUID != null && GlobalSetting.currentStreamUID.equals(new String(data2.contain2))) {
                                Log.d(DEV, "executeUDPMessage messageDataTypeAudio " + data.length);
                                if (audioReceiver != null) {
                                    audioReceiver.getByteFromRemote(data2.contain);
                                }
                            }
                        } else {
                            // One AudioReceiver per remote UID, created and started on that
                            // sender's first packet. The catch logs failures such as a missing UID
                            // or pool.
                            try {

                                String userID = new String(data2.contain2);
                                if (!GlobalSetting.UID.equals(userID)) {
                                    AudioReceiver audioTemp;
                                    if (!audioReceiverPool.containsKey(userID)) {
                                        audioTemp = new AudioReceiver();
                                        audioTemp.startReceive();
                                        audioTemp.userID = userID;
                                        audioReceiverPool.put(userID, audioTemp);

                                        audioTemp.getByteFromRemote(data2.contain);
                                    } else {
                                        audioTemp = audioReceiverPool.get(userID);
                                        audioTemp.getByteFromRemote(data2.contain);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(DEV, e.toString());
                            }

                        }
                    }

                }
            }
        }
    }// end UDP

    /**
     * Starts at most one thread, which sends a hole-punching package with this device's UID to the
     * server's UDP port every 10 seconds so the server can reach this device's UDP socket. It
     * needs the UDP thread registered for the host port; otherwise each send only logs a failure.
     */
    public void startPunchingThread() {

        if (punchingThread == null) {
            punchingThreadEnable = true;
            punchingThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (punchingThreadEnable) {

                        try {

                            Log.d(DEV, "send HolePunching");
                            MessagePackage message = new MessagePackage();
                            message.addMessageDataTypeHolePunching();
                            message.addMessageDataTypeUID(GlobalSetting.UID);
                            sendUDPMessagePackage(message);
                            // stopPunchingThread's interrupt cuts this sleep short. The exception
                            // is swallowed, and the loop checks the flag again.
                            Thread.sleep(10 * 1000);
                        } catch (Exception e) {

                        }
                    }
                    if (!punchingThreadEnable) {
                        Thread.interrupted();
                    }
                }
            });
            punchingThread.start();
        }
    }

    public Thread punchingThread;

    /**
     * Clears the flag first so the woken thread leaves its loop. The reference is dropped, so a
     * later start creates a new thread.
     */
    public void stopPunchingThread() {
        punchingThreadEnable = false;
        if (punchingThread != null) {
            punchingThread.interrupt();
            punchingThread = null;
        }
    }

    public boolean punchingThreadEnable = false;

    /**
     * Rebuilds desktop-capture frames sent as UDP fragments. Each fragment carries a frame serial
     * number, the fragment count and its own index. Fragments are kept in splitByteArray, and a
     * frame is published only when a fragment with a higher serial arrives and every slot of the
     * previous frame is filled. Example: frame 5 comes as parts 0, 1 and 2. The first part of
     * frame 6 makes frame 5 be joined, stored in GlobalSetting.desktopSyncImageByte and announced;
     * the slots are then reset to frame 6's count and its part is stored. Had part 1 been lost,
     * frame 5 would be dropped.
     */
    private void destopCaptureCombineControl(MessagePackage message) {
        int mySerialNum = -1;
        int totalSplitNum = -1;
        int splitNum = -1;

        byte[] destopCaptureCombineImage = null;
        for (int i = 0; i < message.list.size(); i++) {
            InnerMessagePackage item2 = message.list.get(i);
            if (item2.messageDataType == GlobalSetting.MessageDataType.messageDataTypeUdpSplitInfo) {
                mySerialNum = item2.splitInfo.serialNum;
                totalSplitNum = item2.splitInfo.totalSplitNum;
                splitNum = item2.splitInfo.splitNum;
            } else if (item2.messageDataType == GlobalSetting.MessageDataType.messageDataTypeDestopCaptureImage) {
                destopCaptureCombineImage = item2.desktopImageByte;
            }
        }

        Log.d("ServiceManager[UDP]", "destopCaptureCombineControl 接收到 messageSerialNum:" + mySerialNum + " totalSplitNum:" + totalSplitNum + " splitSerialNum:" + splitNum);
        if (!isValidSplitCount(totalSplitNum)) {
            return;
        }
        // The very first fragment seen sets the current serial and sizes the slots.
        if (preMessageSerialNum == -1) {
            preMessageSerialNum = mySerialNum;
            splitByteArray = new byte[totalSplitNum][];
        }

        if (mySerialNum > preMessageSerialNum) {
            preMessageSerialNum = mySerialNum;
            // Arrays.asList(...).contains(null) is true while any slot is still empty.
            if (splitByteArray != null && !Arrays.asList(splitByteArray).contains(null)) {
                byte[] combineDesktopImageByte = new byte[0];
                for (int index = 0; index < splitByteArray.length; index++) {
                    combineDesktopImageByte = combineTwoByte(combineDesktopImageByte, splitByteArray[index]);
                }

                GlobalSetting.desktopSyncImageByte = combineDesktopImageByte;
                Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                Bundle bundle = new Bundle();
                // The image is not in the broadcast; receivers read it from
                // GlobalSetting.desktopSyncImageByte.
                bundle.putString("SetDesktopSync", "Show");
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
            splitByteArray = new byte[totalSplitNum][];
        }

        // Fragments with no image bytes or with an index outside the slots are ignored, so a bad
        // index cannot throw.
        if (destopCaptureCombineImage != null && splitByteArray != null && splitNum >= 0 && splitNum < splitByteArray.length) {
            splitByteArray[splitNum] = destopCaptureCombineImage;
        }

    }

    /**
     * Rejects -1 (no split info found) and any count above Integer.MAX_VALUE / 8192 = 262143,
     * which keeps the slot array bounded.
     */
    private boolean isValidSplitCount(int totalSplitNum) {
        // the combined data length is an int, so it can hold at most this many packets
        return totalSplitNum >= 0 && totalSplitNum <= Integer.MAX_VALUE / UDPPacketSize;
    }
}
