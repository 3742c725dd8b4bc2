/*
 * Drives the lobby screens: it builds a lobby view and a console view, switches a shared
 * ViewFlipper between the lobby, console, video-sender and audio-sender pages, and tears down the
 * sync connection. Room lists come either from the sync server through the lobby view or from a
 * web service call, and a handler pushes received lists into the lobby view on the UI thread. Much
 * of the state lives in static GlobalSetting and Config fields and in the static
 * LobbyActivity.lobbyController, which the event listeners also use. The viewFlipper field is not
 * set here and must be assigned before any show method runs.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.synchronism.WebService.GetConferenceData;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class LobbyController {
    final String DEV = "LobbyController";
    public LobbyView lobbyView;
    public ViewFlipper viewFlipper;
    public ConsoleView consoleView;
    public LobbyBroadcastReceiver lobbyBroadcastReceiver;
    public boolean isGetRoomListFromSyncServerEnabled = true;
    public String getRoomListWebServiceUrl = "";
    public String getRoomListWebServiceMethod = "";

    Context context;

    /**
     * Takes a room list of string maps from msg.obj and applies it to the lobby view of the static
     * LobbyActivity.lobbyController, which need not be this instance. Nothing happens when obj is
     * null or the current activity is not a LobbyActivity, and an object of the wrong type is
     * caught and logged. The redraw is posted to the UI thread because this Handler runs on the
     * Looper of whichever thread built the controller.
     */
    private Handler roomListHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                try {
                    ArrayList<HashMap<String, String>> myRoomList = (ArrayList<HashMap<String, String>>) msg.obj;
                    if (GlobalSetting.currentActivity instanceof LobbyActivity) {
                        LobbyActivity.lobbyController.lobbyView.setRoomList(myRoomList);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LobbyActivity.lobbyController.lobbyView.updateContentView();
                            }
                        });
                    }
                } catch (Exception e) {
                    DebugMessage.errorLog(DEV, "roomListHandler", "Exception: " + e.toString());
                }
            }
        }
    };

    public LobbyController(Context context, boolean isHost) {
        this.context = context;
        lobbyView = new LobbyView(context);
        consoleView = new ConsoleView(context, isHost);
    }

    /**
     * Must run after the constructor and before any view is shown; both views are sized to the
     * full screen from Config.
     */
    public void initial() {
        lobbyView.initial(Config.ScreenWidth, Config.ScreenHeight);
        consoleView.initial(Config.ScreenWidth, Config.ScreenHeight);
    }

    /**
     * The URL and method fields must be set first. It shows a waiting message and passes
     * ServiceManager.syncRoomListHandler to receive the rooms for the current account.
     */
    private void getRoomList() {
        GetConferenceData sendData = new GetConferenceData(context);
        sendData.setUrl(getRoomListWebServiceUrl);
        sendData.setMethodName(getRoomListWebServiceMethod);
        Utility.showWaitingMessage(context, 1, "", true);
        sendData.getMeetingsOnLogin(GlobalSetting.Account, ServiceManager.syncRoomListHandler);
    }

    /**
     * Clearing the wait flag stops any pending room-entry wait thread. The room list source
     * follows isGetRoomListFromSyncServerEnabled, and isFormConnection is passed only to the
     * sync-server request.
     */
    public void showLobbyView(boolean isFormConnection) {
        GlobalSetting.isInWaitFlag = false;
        if (isGetRoomListFromSyncServerEnabled) {
            lobbyView.sendInfoRequest(isFormConnection);
        } else {
            getRoomList();
        }
        viewFlipper.setDisplayedChild(0);
    }

    public void showConsoleView() {
        consoleView.sendInfoRequest();
        viewFlipper.setDisplayedChild(1);
    }

    public void showVideoSenderView() {
        Log.d(DEV, "showVideoSenderView");
        viewFlipper.setDisplayedChild(2);
    }

    public void showAudioSenderView() {
        Log.d(DEV, "showAudioSenderView");
        viewFlipper.setDisplayedChild(3);
    }

    /**
     * Does nothing unless connected. It sends a leave-room request and then a close-connection
     * request, in the connection-message form when screenSyncVersion is at least 1.6 and in the
     * screen-sync form otherwise. It then resets sync state, marks the service disconnected, stops
     * it and deletes the restore file.
     */
    public void disconnect() {
        if (ServiceManager.isConnected) {
            MessagePackage message = new MessagePackage();
            if(Config.screenSyncVersion >= 1.6) {
                message.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestLeaveRoom, "");
            } else {
                message.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestLeaveRoom, "");
            }
            MessagePackageController.sendMessageToServer(context, message);

            message = new MessagePackage();
            if (Config.screenSyncVersion >= 1.6) {
                message.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageCloseConnection, "");
            } else {
                message.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageCloseConnection, "");
            }
            MessagePackageController.sendMessageToServer(context, message);
            GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
            GlobalSetting.isInWaitFlag = false;

            Intent serviceIntent;
            ServiceManager.isConnected = false;

            // A NullPointerException from stopping the service is ignored, so the restore file is
            // still removed.
            try {
                serviceIntent = new Intent(context, ServiceManager.class);
                context.stopService(serviceIntent);
            } catch (NullPointerException e) {

            }

            File restoreFile = new File(Config.restoreFilePath);
            if (restoreFile.exists()) {
                restoreFile.delete();
            }
        }
    }

    /**
     * On OK it sends only a close-connection request with no leave-room, resets sync state, stops
     * the service, deletes the restore file and finishes the activity. Unlike disconnect, it
     * neither checks nor clears ServiceManager.isConnected.
     */
    public void disconnectAlertMessage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(Utility.getString("suretodisconnect", "是否中斷同步"));
        dialog.setNegativeButton("Cancel", null);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessagePackage message = new MessagePackage();
                if (Config.screenSyncVersion >= 1.6) {
                    message.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageCloseConnection, "");
                } else {
                    message.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageCloseConnection, "");
                }
                MessagePackageController.sendMessageToServer(context, message);

                GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
                GlobalSetting.isInWaitFlag = false;

                try {
                    Intent serviceIntent = new Intent(context, ServiceManager.class);
                    context.stopService(serviceIntent);
                    GlobalSetting.UID = null;
                } catch (NullPointerException e) {

                }

                File restoreFile = new File(Config.restoreFilePath);
                if (restoreFile.exists()) {
                    restoreFile.delete();
                }

                ((Activity) context).finish();
            }
        });
        dialog.show();
    }
}
