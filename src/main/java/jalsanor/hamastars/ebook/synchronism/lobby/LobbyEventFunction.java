/*
 * Holds the click and touch listeners for the lobby and console pages, all working through the
 * static LobbyActivity.lobbyController and the global GlobalSetting and Config state. Entering a
 * room starts the ServiceManager service; a background thread then waits for it to connect before
 * sending leave-room and enter-room requests. Other listeners leave rooms, hand over or drop sync
 * control, observe a client, disconnect, or close the activity. Requests are built as
 * MessagePackage objects and sent with MessagePackageController, mostly in the connection-message
 * form when Config.screenSyncVersion is at least 1.6 and in the screen-sync form otherwise.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.utility.DataTypeOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public class LobbyEventFunction {
    final String DEV = "LobbyEventFunction";
    Context context;

    public LobbyEventFunction(Context context) {
        this.context = context;
    }

    /**
     * The button tag is a semicolon-separated string: room id, room name, begin time, then
     * optionally host and port. It must hold at least three fields. When a fourth field is present
     * and non-empty, a fifth must hold an integer, or Integer.parseInt throws. For a tag of
     * id;name;time;host;port, the host and port replace Config's sync host before connecting.
     */
    public View.OnClickListener enterRoomButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            String[] tagParams = v.getTag().toString().split(";");
            if (tagParams.length > 3 && !tagParams[3].equals("")) {
                Config.screenSyncHostIP = tagParams[3];
                Config.screenSyncHostPort = Integer.parseInt(tagParams[4]);
            }
            // Any existing connection is torn down first. This also leaves
            // ServiceManager.isConnected false, so the wait below ends only when the new service
            // connects.
            LobbyActivity.lobbyController.disconnect();
            GlobalSetting.meetingRoomID = tagParams[0];
            GlobalSetting.meetingRoomName = tagParams[1];
            GlobalSetting.meetingRoomBeginTime = tagParams[2];
            final Intent serviceIntent = new Intent(context, ServiceManager.class);
            serviceIntent.putExtra("isGetRoomListFromSyncServerEnabled", Config.isGetRoomListFromSyncServerEnabled);
            context.startService(serviceIntent);
            // This flag keeps the wait thread running; lobbybackBtnListener and showLobbyView
            // clear it to cancel the wait.
            GlobalSetting.isInWaitFlag = true;

            // Wait in the background until the service connects, then enter the room on the UI thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int loopCount = 0;
                    // Polls every 900 ms. loopCount passes 400 after 401 sleeps, so the wait gives
                    // up after about 361 seconds. If the flag is cleared or time runs out without
                    // a connection, the room is never entered.
                    while (ServiceManager.isConnected == false && GlobalSetting.isInWaitFlag) {
                        try {
                            Thread.sleep(900);
                        } catch (InterruptedException e) {
                        }
                        loopCount++;
                        if (loopCount > 400) break;
                    }
                    // enterRoom sends messages and switches views, so it is posted to the UI
                    // thread.
                    if(ServiceManager.isConnected) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enterRoom(tagParams);
                            }
                        });
                    }
                }
            }).start();
        }
    };

    /**
     * Cancels any pending room-entry wait, unregisters the lobby broadcast receiver and closes the
     * activity with a slide animation. The IllegalArgumentException thrown for a receiver that is
     * not registered is ignored. The view argument is never read, which is why enterRoom can call
     * this with null.
     */
    public View.OnClickListener lobbybackBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            GlobalSetting.isInWaitFlag = false;
            if (LobbyActivity.lobbyController.lobbyBroadcastReceiver != null) {
                try {
                    context.unregisterReceiver(LobbyActivity.lobbyController.lobbyBroadcastReceiver);
                } catch (IllegalArgumentException e) {

                }
            }

            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    };

    /**
     * Gives pressed feedback by tinting the button background. Both arrays are 4x5 ColorMatrix
     * values: the first is the identity plus an offset of 50 on red, green and blue, lightening
     * the background on touch-down, and the second is the plain identity, restoring it on
     * touch-up. Any failure, such as a view with no background, is ignored. Returning false leaves
     * the event for the view's click listener.
     */
    public View.OnTouchListener TouchLight = new View.OnTouchListener() {
        public final float[] BT_SELECTED = new float[]{1, 0, 0, 0, 50, 0, 1, 0, 0, 50, 0, 0, 1, 0, 50, 0, 0, 0, 1, 0};
        public final float[] BT_NOT_SELECTED = new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};

        public boolean onTouch(View v, MotionEvent event) {
            Drawable drawable;

            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    drawable = v.getBackground();
                    drawable.setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
                    v.setBackgroundDrawable(drawable);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    drawable = v.getBackground();
                    drawable.setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
                    v.setBackgroundDrawable(drawable);
                }
            } catch (Exception ex) {

            }
            return false;
        }
    };

    /**
     * A sender may not leave and only gets a notice. Otherwise, when rooms come from the web
     * service the whole connection is closed. When they come from the sync server, only a
     * leave-room request is sent and the connection stays open for the next room list request. In
     * both cases the room id is cleared, firstTimeScreenSyn is reset and the lobby is shown.
     */
    public View.OnClickListener exitSyncAndBackToLobbyButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage(Config.StringsDic.get("sendcannotstop"));
                alertDialog.setPositiveButton(Config.StringsDic.get("okMsg"), null);
                alertDialog.show();
            } else {
                if (!LobbyActivity.lobbyController.isGetRoomListFromSyncServerEnabled) {
                    LobbyActivity.lobbyController.disconnect();
                } else {
                    MessagePackage message = new MessagePackage();
                    if (Config.screenSyncVersion >= 1.6) {
                        message.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestLeaveRoom, "");
                    } else {
                        message.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestLeaveRoom, "");
                    }
                    MessagePackageController.sendMessageToServer(context, message);
                }

                GlobalSetting.firstTimeScreenSyn = true;
                GlobalSetting.meetingRoomID = null;
                LobbyActivity.lobbyController.showLobbyView(false);
            }
        }
    };

    public View.OnClickListener backToLobbyBtn = new View.OnClickListener() {
        public void onClick(View v) {
            LobbyActivity.lobbyController.showLobbyView(false);
        }
    };

    public View.OnClickListener consoleViewCloseListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (LobbyActivity.lobbyController.lobbyBroadcastReceiver != null) {
                try {
                    context.unregisterReceiver(LobbyActivity.lobbyController.lobbyBroadcastReceiver);
                } catch (IllegalArgumentException e) {

                }
            }
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    };

    /**
     * When the tag is set, it is a list of strings, and an empty list means a full disconnect and
     * close. A null tag or a non-empty list instead writes back the restore file and closes the
     * activity with a slide animation. For a receiver, it then asks the server again for the book
     * name, browser URL, browser scroll and desktop capture. These four requests do not depend on
     * screenSyncVersion.
     */
    public View.OnClickListener exitConsoleViewButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getTag() != null) {
                ArrayList<String> tag = (ArrayList<String>) v.getTag();
                if (tag == null || tag.size() == 0) {
                    LobbyActivity.lobbyController.disconnect();
                    ((Activity) context).finish();
                    return;
                }
            }
            Config.writeBackRestoreFile();
            ((Activity) context).finish();

            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateReceiver) {
                MessagePackage message1 = new MessagePackage();
                message1.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
                MessagePackageController.sendMessageToServer(context, message1);

                message1 = new MessagePackage();
                message1.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL, "");
                MessagePackageController.sendMessageToServer(context, message1);

                message1 = new MessagePackage();
                message1.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll, "");
                MessagePackageController.sendMessageToServer(context, message1);

                message1 = new MessagePackage();
                message1.addMessageDataTypeMediaStreamMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestDestopCapture, "");
                MessagePackageController.sendMessageToServer(context, message1);
            }
        }
    };

    /**
     * Closes the console; a receiver first asks the server for the book name.
     */
    public View.OnClickListener startSyncBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateReceiver) {
                MessagePackage message1 = new MessagePackage();
                message1.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
                MessagePackageController.sendMessageToServer(context, message1);
            }
            ((Activity) context).finish();

            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    };


    /**
     * The tag holds a client UID. The payload is action code 1 as bytes followed by the UID's
     * bytes in the platform default charset. A waiting message is shown when the UID is this
     * device's own or this device is currently the sender. The console's info request is then sent
     * again.
     */
    public View.OnClickListener passAuthBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            byte[] action = DataTypeOperation.intToByteArray(1);
            String clientUID = v.getTag().toString();

            byte[] clientUIDByte = clientUID.getBytes();

            if (clientUID.equals(GlobalSetting.UID)) {
                Utility.showWaitingMessage(context, 1, Utility.getString("switchsyncauth", "切換主控權"), true);
            } else if (GlobalSetting.screenSynState.equals(GlobalSetting.ScreenSynState.screenSynStateSender)) {
                Utility.showWaitingMessage(context, 1, Utility.getString("switchsyncauth", "切換主控權"), true);
            }

            MessagePackage message = new MessagePackage();
            if (Config.screenSyncVersion >= 1.6) {
                message.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncState, DataTypeOperation.combineTwoByte(action, clientUIDByte));
            } else {
                message.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestSyncState, DataTypeOperation.combineTwoByte(action, clientUIDByte));
            }
            MessagePackageController.sendMessageToServer(context, message);

            LobbyActivity.lobbyController.consoleView.sendInfoRequest();
        }
    };

    /**
     * Sends the same request as passAuthBtnListener but with action code 2, and shows the waiting
     * message only when the UID is this device's own.
     */
    public View.OnClickListener passCloseAuthBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            byte[] action = DataTypeOperation.intToByteArray(2);
            String clientUID = v.getTag().toString();

            byte[] clientUIDByte = clientUID.getBytes();

            if (clientUID.equals(GlobalSetting.UID)) {
                Utility.showWaitingMessage(context, 1, Utility.getString("switchsyncauth", "切換主控權"), true);
            }

            MessagePackage message = new MessagePackage();
            if (Config.screenSyncVersion >= 1.6) {
                message.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncState, DataTypeOperation.combineTwoByte(action, clientUIDByte));
            } else {
                message.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestSyncState, DataTypeOperation.combineTwoByte(action, clientUIDByte));
            }
            MessagePackageController.sendMessageToServer(context, message);

            LobbyActivity.lobbyController.consoleView.sendInfoRequest();
        }
    };

    /**
     * Sends an observe request carrying the tagged client UID, closes the activity and shows a
     * monitoring toast.
     */
    public View.OnClickListener passObserveBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            byte[] clientUIDByte = v.getTag().toString().getBytes();

            MessagePackage message = new MessagePackage();
            if (Config.screenSyncVersion >= 1.6) {
                message.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestObserve, clientUIDByte);
            } else {
                message.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestObserve, clientUIDByte);
            }
            MessagePackageController.sendMessageToServer(context, message);
            ((Activity) context).finish();
            new ToastMsg(context, Utility.getString("nonitoring", "監看中") + "...", 30);
        }
    };

    /**
     * A sender is told it cannot stop syncing; anyone else gets the controller's confirmation
     * dialog.
     */
    public View.OnClickListener disconnectAlertMessage = new View.OnClickListener() {
        public void onClick(View v) {
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) {
                new ToastMsg(context, Utility.getString("sendcannotstop", "發送端不可中斷同步"), 30);
            } else {
                LobbyActivity.lobbyController.disconnectAlertMessage();
            }
        }
    };

    /**
     * Resets sync state and stops the service without sending any leave or close message. It then
     * shows the lobby page with an empty room list and auto-enter turned off. If stopping throws a
     * NullPointerException, the UID is still cleared at the end.
     */
    public View.OnClickListener disconnectBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
            GlobalSetting.isInWaitFlag = false;

            try {
                stopService();
            } catch (NullPointerException e) {

            }

            LobbyActivity.lobbyController.viewFlipper.setDisplayedChild(0);
            LobbyActivity.lobbyController.lobbyView.autoEnterRoom = false;
            LobbyActivity.lobbyController.lobbyView.setRoomList(null);
            LobbyActivity.lobbyController.lobbyView.updateContentView();
            GlobalSetting.UID = null;
        }
    };

    /**
     * Clearing currentActivity makes roomListHandler ignore later room lists, since its instanceof
     * check fails on null. The activity is finished, and a broadcast to the action
     * Config.PackageName plus MAIN_RECEIVER carries serviceMessageDownloadAllBook in its Message
     * extra.
     */
    public View.OnClickListener downloadBookBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            GlobalSetting.currentActivity = null;
            ((Activity) context).finish();

            Intent mrControl = new Intent(Config.PackageName + "MAIN_RECEIVER");
            Bundle mrControlBld = new Bundle();
            mrControlBld.putString("Message", GlobalSetting.serviceMessageDownloadAllBook);
            mrControl.putExtras(mrControlBld);
            ((Activity) context).sendBroadcast(mrControl);
        }
    };


    /**
     * Leaves whatever room the server holds this client in, then requests entry to the room id in
     * tagParams[0]. Under enforced sync a non-host never sees the console, because the lobby
     * activity is closed at once; everyone else is shown the console page.
     */
    private void enterRoom(String[] tagParams) {
        MessagePackage message = new MessagePackage();
        if (Config.screenSyncVersion >= 1.6) {
            message.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestLeaveRoom, "");
        } else {
            message.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestLeaveRoom, "");
        }
        MessagePackageController.sendMessageToServer(context, message);

        message = new MessagePackage();
        if (Config.screenSyncVersion >= 1.6) {
            message.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, tagParams[0]);
        } else {
            message.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, tagParams[0]);
        }
        MessagePackageController.sendMessageToServer(context, message);
        if (Config.isEnforcementSync && GlobalSetting.screenSynHostState == GlobalSetting.ScreenSynHostState.screenSyncStateNonHost) {
            lobbybackBtnListener.onClick(null);
        } else {
            LobbyActivity.lobbyController.showConsoleView();
        }
    }

    /**
     * Stops the ServiceManager service and clears this device's UID; callers catch a
     * NullPointerException from it.
     */
    private void stopService() {
        Intent serviceIntent;

        serviceIntent = new Intent(context, ServiceManager.class);
        context.stopService(serviceIntent);
        GlobalSetting.UID = null;
    }


}
