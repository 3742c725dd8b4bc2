/*
 * Handles MAIN_RECEIVER broadcasts for the lobby, dropping any intent that
 * GlobalSetting.verifyIntent rejects. A "RetryDialog" extra opens a non-cancelable dialog whose
 * retry button restarts ServiceManager in reconnect mode. Otherwise a numeric "Message" extra is
 * mapped to a GlobalSetting.ScreenSyncMessage and dispatched. User counts go to the console view,
 * room lists are parsed from the "optionMsg" XML into the lobby view, sync-state bytes update
 * GlobalSetting, and a lobby-start message asks the lobby view for info. View updates go through
 * the static LobbyActivity.lobbyController, so that field must be set before such broadcasts
 * arrive.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class LobbyBroadcastReceiver extends BroadcastReceiver {
    final String DEV = "LobbyBroadcastReceiver";
    /**
     * Used to start and stop ServiceManager; dialogs and outgoing broadcasts use the context
     * passed to onReceive.
     */
    Context activity;
    public LobbyBroadcastReceiver(Context activity){
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!GlobalSetting.verifyIntent(context, intent)) return;
        if(intent.getExtras()!= null) {
            // RetryDialog takes precedence, so an intent carrying both extras only shows the
            // dialog.
            if(intent.getExtras().containsKey("RetryDialog")){
                // No dialog is shown while Main is the current activity.
                if(!(GlobalSetting.currentActivity instanceof Main)) {
                    String title = intent.getExtras().getString("RetryDialog");
                    AlertMessage alertMsg = new AlertMessage(context);
                    alertMsg.setTitle(title);
                    alertMsg.createAlertDialog();
                    // The positive button is labelled cancel and has no listener, so it only
                    // dismisses the dialog.
                    alertMsg.getAlertDialog().setPositiveButton(Utility.getString("cancelMsg", "取消"), null);
                    alertMsg.getAlertDialog().setNegativeButton("重試", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            GlobalSetting.isInWaitFlag = true;
                            // isInWaitFlag is set on every retry, but the service is started with
                            // isReconnect only when it is not already running.
                            if (ServiceManager.isRunning == false) {

                                Intent intent = new Intent(activity, ServiceManager.class);
                                ServiceManager.isReconnect = true;
                                activity.startService(intent);
                            }

                        }
                    });
                    alertMsg.getAlertDialog().setCancelable(false);
                    alertMsg.getAlertDialog().show();
                }

            } else
            if(intent.getExtras().containsKey("Message")){
                String temp = intent.getExtras().getString("Message");
                DebugMessage.errorLog("Lobby","func1",temp);
                String message = intent.getExtras().getString("optionMsg");
                // temp holds the numeric message code as a string, and optionMsg carries that
                // message's payload, such as room-list XML.
                GlobalSetting.ScreenSyncMessage messageInt = GlobalSetting.ScreenSyncMessage.fromInteger(Integer.valueOf(temp));

                if(temp != null)
                    Log.d(DEV, "Message "+Integer.valueOf(temp));
                // A null code is only logged. In the branches below, each screen-sync message and
                // its connection counterpart are handled the same way.
                if(temp == null){
                    Log.d(DEV, "Message is null");
                }
                else if(messageInt == GlobalSetting.ScreenSyncMessage.screenSyncMessageGetAllUserInfo ||
                        messageInt == GlobalSetting.ScreenSyncMessage.connectionMessageGetAllUserInfo) {
                    // 更新 login console 畫面上的使用者數量
                    LobbyActivity.lobbyController.consoleView.updateContentView(message);
                    DebugMessage.errorLog("Lobby","func", message);



                }else if(messageInt == GlobalSetting.ScreenSyncMessage.screenSyncMessageGetAllRoomInfo ||
                        messageInt == GlobalSetting.ScreenSyncMessage.connectionMessageGetAllRoomInfo) {
                    // 更新房間列表

                    Log.e(DEV, "RoomInfoList xml= " + message);
                    //parse xml string
                    ArrayList<HashMap<String, String>> roomList = parseXMLString(message);

                    // The view is given the list even when it is null or empty, before the empty
                    // case below stops the service.
                    LobbyActivity.lobbyController.lobbyView.setRoomList(roomList);
                    LobbyActivity.lobbyController.lobbyView.updateContentView();
                    Log.d(DEV, "list size="+(roomList == null ? 0 : roomList.size()));

                    // A null list means no <RoomInfoList> opening tag was found, e.g. for the
                    // self-closing <RoomInfoList />. With no rooms, ServiceManager is stopped and
                    // the wait, initial-room and restore state is cleared.
                    if(roomList==null || roomList.size() < 1) {
                        try {
                            Log.e(DEV,"此帳號無房間  <RoomInfoList />");
                            Intent intent2 = new Intent(activity, ServiceManager.class);
                            activity.stopService(intent2);
                            GlobalSetting.isInWaitFlag = false;
                            GlobalSetting.initialMeetingRoomID = null;
                            GlobalSetting.isRestore = false;

                        } catch (Exception e) {
                            Log.e(DEV, e.toString());
                        }
                    }

                } else if (messageInt == GlobalSetting.ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount ||
                        messageInt == GlobalSetting.ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount) {
                    Log.d(DEV, "RoomInfoListWithAccount xml= "+message);
                    // Unlike the all-rooms branch, the view is updated only when at least one room
                    // was parsed; otherwise the service is stopped and the same global state is
                    // cleared.
                    ArrayList<HashMap<String, String>> roomList = parseXMLString(message);
                    //可以直接用list來顯示
                    if(roomList == null || roomList.size() < 1){
                        try {
                            Intent intent1 = new Intent(activity, ServiceManager.class);
                            activity.stopService(intent1);
                            GlobalSetting.isInWaitFlag = false;
                            GlobalSetting.initialMeetingRoomID = null;
                            GlobalSetting.isRestore = false;
                        } catch (Exception e) {
                            Log.e(DEV,e.toString());
                        }
                    }else {
                        LobbyActivity.lobbyController.lobbyView.setRoomList(roomList);
                        LobbyActivity.lobbyController.lobbyView.updateContentView();
                    }
                }else if(temp.equals(GlobalSetting.serviceMessageLobbyStart)) {
                    // The lobby-start message is matched by its string value rather than by the
                    // enum.
                    LobbyActivity.lobbyController.lobbyView.sendInfoRequest(true);

                }else if(messageInt == GlobalSetting.ScreenSyncMessage.screenSyncMessageSetSyncState ||
                        messageInt == GlobalSetting.ScreenSyncMessage.connectionMessageSetSyncState ){
                    // The new state arrives as bytes, and ServiceManager.byteArrayToInt reads an
                    // int starting at offset 0.
                    byte[] msg = intent.getExtras().getByteArray("ByteArray");

                    if(msg != null) {
                        Log.d(DEV,"screenSyncMessageSetSyncState");
                        int intValue = ServiceManager.byteArrayToInt(msg, 0);

                        GlobalSetting.ScreenSynState screenSynState = GlobalSetting.ScreenSynState.fromInteger(intValue);

                        // None also resets the host role to non-host, while sender, receiver and
                        // stop-receiving change only screenSynState.
                        if(screenSynState == GlobalSetting.ScreenSynState.screenSynStateNone) {
                            GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
                            GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateNonHost;
                        }else if(screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender){
                            GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateSender;
                        }else if(screenSynState == GlobalSetting.ScreenSynState.screenSynStateReceiver){
                            GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateReceiver;
                        }else if(screenSynState == GlobalSetting.ScreenSynState.screenSyncStateStopRecevingMessage) {
                            GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSyncStateStopRecevingMessage;
                        }

                        // Host and non-host values change only the host role and leave
                        // screenSynState as it was.
                        if(screenSynState == GlobalSetting.ScreenSynState.screenSyncStateHost){
                            GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateHost;

                        }else if(screenSynState == GlobalSetting.ScreenSynState.screenSyncStateNonHost){
                            GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateNonHost;
                        }
                    }

                    // This check also runs when no bytes arrived, using the state already stored.
                    // A sender re-broadcasts a SendAllBookInfo request on the same MAIN_RECEIVER
                    // action.
                    if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender){


                        Intent intent1 = new Intent(Config.PackageName + "MAIN_RECEIVER");
                        Bundle bundle = new Bundle();
                        bundle.putString("Message", GlobalSetting.serviceMessageSendAllBookInfo);
                        intent1.putExtras(bundle);
                        context.sendBroadcast(intent1);

                    }

                    // The wait flag is cleared for every SetSyncState message, whatever state was
                    // received.
                    GlobalSetting.isInWaitFlag = false;

                }else if(messageInt == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllVideoStreamList){
                    // Stream-list requests are only logged here.
                    Log.d(DEV,"streamSyncMessageRequestAllVideoStreamList optionMsg="+ message);

                } else if(messageInt == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllAudioStreamList){
                    Log.d(DEV,"streamSyncMessageRequestAllAudioStreamList optionMsg="+ message);

                }

            }
        }
    }

    /**
     * Scans the XML text by string search, not with a parser. Each <RoomInfo> block yields a map
     * of RoomID, RoomName, UserCount and BeginTime, each taken from the first occurrence of its
     * tag after the cursor. Returns null for null input, or when the text holds neither a
     * <RoomInfoList> opening tag nor a room.
     */
    private ArrayList<HashMap<String, String>> parseXMLString(String xmlString){
        if(xmlString == null){
            return null;
        }
        ArrayList<HashMap<String, String>> roomList = null;
        String cursorString = xmlString;

        // Each pass cuts the text up to the end of the tag it handled, so the loop ends when the
        // text is used up or no <RoomInfo> remains.
        while(cursorString.length() >0){
            // The list tag is checked first; "<RoomInfoList>" does not match "<RoomInfo>" because
            // the next character is L.
            if(cursorString.indexOf("<RoomInfoList>") >-1){
                roomList = new ArrayList();

                cursorString = cursorString.substring(cursorString.indexOf("<RoomInfoList>")+"<RoomInfoList>".length(), cursorString.length());
                continue;
            }else if( cursorString.indexOf("<RoomInfo>")>-1 ){
                HashMap<String, String> room = new HashMap<String, String>();
                // The end index is one before the slash, which is the < of the closing tag and is
                // excluded, e.g. <RoomID>7</RoomID> yields "7".
                String roomID = cursorString.substring(cursorString.indexOf("<RoomID>")+"<RoomID>".length(), cursorString.indexOf("/RoomID")-1);
                room.put("RoomID",roomID);
                String roomName = cursorString.substring(cursorString.indexOf("<RoomName>") + "<RoomName>".length(), cursorString.indexOf("/RoomName") - 1);
                room.put("RoomName", roomName);
                String userCount = cursorString.substring(cursorString.indexOf("<UserCount>") + "<UserCount>".length(), cursorString.indexOf("/UserCount") - 1);
                room.put("UserCount", userCount);
                String BeginTime = cursorString.substring(cursorString.indexOf("<BeginTime>") + "<BeginTime>".length(), cursorString.indexOf("/BeginTime") - 1);
                room.put("BeginTime", BeginTime);

                // Moves past this room's closing tag so the next pass reads the next room's
                // fields.
                cursorString = cursorString.substring( cursorString.indexOf("</RoomInfo>")+"</RoomInfo>".length(),  cursorString.length());

                roomList.add(room);

            }else {
                break;

            }
        }
        return  roomList;
    }
}
