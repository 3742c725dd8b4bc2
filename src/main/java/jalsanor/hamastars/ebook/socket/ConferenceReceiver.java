/*
 * Turns broadcasts from the sync service and other screens into UI actions and changes to shared
 * sync state: reconnect and retry dialogs, lobby and console launches, opening or downloading the
 * book the sender is showing, forwarding web-browser sync commands, and feeding the webcam view.
 * onReceive reads the intent extras in a fixed order: a lobby filter first, then the reconnect and
 * retry keys, application, book and desktop sync keys, an error code, the large "Message"
 * dispatch, and last the view, service and open-book keys, returning early at many points. Most
 * state is static and shared through GlobalSetting, Config, ServiceManager, SyncWebviewActivity
 * and Main. Handlers in public fields belong to the owner and carry requests back to it. Outgoing
 * requests go to the server through MessagePackageController, and notices to Main go out as
 * broadcasts on the Config.PackageName + "MAIN_RECEIVER" action.
 */
package jalsanor.hamastars.ebook.socket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MeetingHub.Loader.ConferenceFileXMLParser;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.screenshot.FullScreenActivity;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.synchronism.lobby.LobbyActivity;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

/**
 * Several paths cast the stored context to Activity (overridePendingTransition, runOnUiThread,
 * sendBroadcast), so the receiver has to be built with an Activity, not an application or service
 * context.
 */
public class ConferenceReceiver extends BroadcastReceiver{
	/**
	 * Log tag used for every log line of this receiver except a few that use their own tags.
	 */
	final String DEV 			="ConferenceReceiver";

	/**
	 * Handlers are filled in by whoever owns the receiver. registerLinphoneHandler,
	 * meetingHubHandler and screenShotHandler are null-checked before use, but stopServiceHandler,
	 * buttonImageControlHandler and downloadHandler are called directly, so the owner has to set
	 * those three before a message that reaches them arrives, or sendEmptyMessage/sendMessage
	 * throws NullPointerException.
	 */
	public Handler stopServiceHandler 			= null;
	public Handler buttonImageControlHandler 	= null;
	public Handler downloadHandler				= null;
	public Handler meetingHubHandler 			= null;
	public Handler screenShotHandler 			= null;
	public Handler registerLinphoneHandler 		= null;
	/**
	 * The screen this receiver was built with; dialogs, startActivity, startService and
	 * stopService all go through it, not through the context handed to onReceive.
	 */
	Context 	   activity;
	/**
	 * Taken once at construction and only written to the log, so log lines from different receiver
	 * instances can be told apart.
	 */
	long randomNum = System.nanoTime();
	/**
	 * Kept in a field so a later connectionMessageConnectionSuccess can dismiss the retry alert
	 * built in the RetryDialog branch.
	 */
	AlertDialog alertDialog;
	/**
	 * Built once in createUI and then only shown, hidden or given a new message; it is never
	 * recreated, so every reconnect path reuses this one dialog.
	 */
	ProgressDialog progressdialog;
	/**
	 * SystemClock.elapsedRealtime() of the last "book not downloaded" toast; used to allow at most
	 * one such toast every 5 seconds.
	 */
	private long latestDownloadAlertTime = 0;
	/**
	 * Copied into every LobbyActivity launch as the "isConsoleViewBackToLobby" extra; defaults to
	 * true until the owner calls the setter.
	 */
	private boolean isConsoleViewBackToLobby = true;


	/**
	 * createUI runs here, so progressdialog is non-null for the rest of the receiver's life and
	 * the null checks on it below are only defensive.
	 */
	public ConferenceReceiver(Context context){

		activity		= context;
		Log.d(DEV, "MyBroadcastReceiver construct id ="+randomNum);
		createUI();
	}


	/**
	 * Takes effect on the next lobby or console launch, since the value is read when each Intent
	 * is built.
	 */
	public void setIsConsoleViewBackToLobby(boolean bool) {
		isConsoleViewBackToLobby = bool;
	}

	/**
	 * The dialog is not cancelable by back press or touch, so its Cancel button is the only way
	 * for the user to leave a reconnect wait from this dialog.
	 */
	public void createUI(){
		progressdialog = new ProgressDialog(activity);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setTitle("");
		progressdialog.setMessage(Utility.getString("reConnection", "重新連線中，請稍候..."));
		progressdialog.setIndeterminate(false);
		progressdialog.setCancelable(false);
		progressdialog.setButton(Utility.getString("cancelMsg", "取消"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				try{

					Log.e(DEV, "GlobalSetting.screenSynSocketClosed");
					// Resetting the retry count means a later RetryDialog starts again with three
					// automatic attempts before the manual retry alert.
					GlobalSetting.reconnectTimes=0;
					GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
					Intent intent = new Intent(activity,ServiceManager.class);
					activity.stopService(intent);

					// connectionCheckTimer is static on ServiceManager; it is cancelled and set to
					// null so stopServer and later code see no timer left running.
					if (ServiceManager.connectionCheckTimer !=null){
						Log.d("connectionCheckTimer", "onDestroy connectionCheckTimer cancel");
						ServiceManager.connectionCheckTimer.cancel();
						ServiceManager.connectionCheckTimer = null;
					}
					GlobalSetting.isInWaitFlag=false;
					// Message 0 asks the owner to refresh the sync button image now that the state
					// is screenSynStateNone.
					buttonImageControlHandler.sendEmptyMessage(0);
				}catch(Exception e){
					Log.e(DEV,"ConferenceReceiver onReceive e="+e.toString()+", "+e.getMessage());
				}
				// Sits outside the try, so the dialog closes even when stopping the service or the
				// handler call threw.
				dialog.cancel();
			}
		});
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Any intent that GlobalSetting.verifyIntent rejects is dropped before a single extra is
		// read.
		if (!GlobalSetting.verifyIntent(context, intent)){
			return;
		}
		if(intent.getExtras()!=null && intent.getExtras().containsKey("freeSwitchAccountString")){
            // The extra holds a decimal integer string that becomes the handler message's what
            // value, e.g. "2" sends what = 2; parseInt throws on anything else and nothing here
            // catches it.
            int postion = Integer.parseInt(intent.getExtras().getString("freeSwitchAccountString"));
            Log.d(DEV, "freeSwitch : " + String.valueOf(postion));
            if(registerLinphoneHandler!=null){
                registerLinphoneHandler.sendEmptyMessage(postion);
            }
        }

		/**
		 *
		 * 檢查如果人在Lobby大廳中 這邊要過濾一下業務邏輯
		 */
		boolean isNotCareLobby = (GlobalSetting.currentActivity!=null)&&(GlobalSetting.currentActivity instanceof LobbyActivity);
		// Set to true when the lobby filter decides this message must go no further once the
		// reconnect and retry keys below have had their turn.
		boolean takeNext = false;
		// Only while LobbyActivity is the current screen; elsewhere this whole block is skipped
		// and takeNext stays false.
		if (isNotCareLobby){
			if (intent.getExtras() != null){
				// 如果是要秀進度
				if (intent.getExtras().containsKey("ReconnectWaitingDialog")){
					// In the lobby the wait indicator is Utility.showWaitingMessage on the lobby
					// screen rather than progressdialog, and the method returns so the
					// conference-side handling below never sees this key.
					if (intent.getExtras().getBoolean("ReconnectWaitingDialog")){
						Utility.showWaitingMessage(GlobalSetting.currentActivity, 1, Utility.getString("reConnection", "重新連線中，請稍候..."), false);
					}else{
						Utility.showWaitingMessage(GlobalSetting.currentActivity, 0, "", false);
					}
					return;
				}else{
					try{
						// Missing or non-numeric "Message" makes Integer.valueOf throw; the catch
						// sets takeNext to false, so such intents still pass through the lobby
						// filter.
						GlobalSetting.ScreenSyncMessage msg =  GlobalSetting.ScreenSyncMessage.fromInteger(Integer.valueOf(intent.getExtras().getString("Message")));
						if (msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount || msg == GlobalSetting.ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount ){
							// 如果是拿註冊的房間資料 那三個變數由最新一筆註冊資料封入
							ArrayList<HashMap<String,String>> roomList =  parseXMLString(intent.getExtras().getString("optionMsg"));
							// A null optionMsg yields a null list from parseXMLString, and the
							// exception from size() lands in the catch below, which lets the
							// message through instead of storing room data.
							if (roomList.size() >= 1){
								GlobalSetting.meetingRoomName = roomList.get(0).get("RoomName").toString();
								GlobalSetting.meetingRoomID = roomList.get(0).get("RoomID").toString();
								GlobalSetting.meetingRoomBeginTime = roomList.get(0).get("BeginTime").toString();
							}
						}else{
							Log.d(DEV, "正在Lobby大廳中 此receiver不接收訊息");
						}

						// Sender changes reach the webcam view even while in the lobby; failures
						// are swallowed so they cannot stop the filter decision below.
						if (msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageSenderChanged || msg == GlobalSetting.ScreenSyncMessage.connectionMessageSenderChanged){
							try{
								if(intent.getExtras().containsKey("optionMsg")){

									String sender = intent.getExtras().getString("optionMsg");
									if(GlobalSetting.webCamView!=null){
										GlobalSetting.webCamView.senderChanged(sender);
									}
								}
							}catch(Exception e){

							}
						}

						// 只有設定同步狀態的訊息在大廳中繼續往下處理
						if(msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageSetSyncState){
							// Both sync-state message types are allowed through so the lobby still
							// tracks sender, receiver and host state; every other message is
							// dropped.
							takeNext = false;
						}else if(msg == GlobalSetting.ScreenSyncMessage.connectionMessageSetSyncState){
							takeNext = false;
						}else{
							takeNext = true;
						}
					}catch (Exception e){
						takeNext	 = false;
					}
				}
			}else{
				Log.d(DEV, "正在Lobby大廳中 此receiver不接收訊息");
				// An extras-less intent is marked to drop, but the null check just below returns
				// for it anyway.
				takeNext	 = true;
			}
		}


		// From here on every branch reads extras, so an intent without them ends here whatever
		// screen is current.
		if(intent.getExtras()==null){
			Log.w(DEV,"intent.getExtras() is null, return");
			return;
		}
		if (intent.getExtras().containsKey("ReconnectWaitingDialog")){
			Log.d(DEV,"Receive ReconnectWaitingDialog");
			// Reconnect progress is shown only on conference screens; Main, the lobby and the sync
			// web view are ignored here.
			if (GlobalSetting.currentActivity instanceof jalsanor.hamastars.ebook.Main||
					GlobalSetting.currentActivity instanceof LobbyActivity ||
					GlobalSetting.currentActivity instanceof SyncWebviewActivity	){
				Log.d(DEV,"currentActivity not in conference, return");
				return;
			}

			boolean flag = intent.getExtras().getBoolean("ReconnectWaitingDialog");
			Log.d(DEV,"progressdialog show = "+flag);
			if (flag){
				if (progressdialog != null)
					progressdialog.show();
				// The "no sync yet" alert is hidden so it does not sit over the reconnect progress
				// dialog.
				if(GlobalSetting.CheckExistRoomSenderalert!=null){
					GlobalSetting.CheckExistRoomSenderalert.hide();
				}
			}else{
				if (progressdialog != null && progressdialog.isShowing()){
					progressdialog.hide();
					// isInWaitFlag is cleared only when the dialog was actually showing.
					GlobalSetting.isInWaitFlag=false;
				}
			}
			return;
		}
		// The extra's value is the title used for the manual retry alert.
		if (intent.getExtras().containsKey("RetryDialog")){
			if (GlobalSetting.currentActivity instanceof jalsanor.hamastars.ebook.Main	||
					GlobalSetting.currentActivity instanceof LobbyActivity ||
					GlobalSetting.currentActivity instanceof SyncWebviewActivity	){
				return;
			}
			
			String title = intent.getExtras().getString("RetryDialog");
			// This receiver only reads reconnectTimes here; e.g. with 2 it restarts the service
			// quietly behind the progress dialog, with 3 or more it shows the retry alert instead.
			if(GlobalSetting.reconnectTimes<3){
				if (progressdialog !=null ){
					progressdialog.setMessage(Utility.getString("reConnection", "重新連線中，請稍候..."));
					progressdialog.show();
				}
				
				// isRunning is set false before startService so the restarted service is not
				// treated as already running.
				ServiceManager.isRunning=false;
				GlobalSetting.isInWaitFlag=true;
				Intent x = new Intent(activity, ServiceManager.class);
				x.putExtra("isGetRoomListFromSyncServerEnabled", Config.isGetRoomListFromSyncServerEnabled);
				activity.startService(x);
			}else{
				if (progressdialog != null && progressdialog.isShowing()){
					progressdialog.hide();
				}
				final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(title);
				alertDialog = alert.create();
				// The positive button has no listener and only closes the alert, leaving the
				// service stopped.
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Config.StringsDic.get("cancelMsg"), (DialogInterface.OnClickListener) null);
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, Utility.getString("retry", "重試"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								GlobalSetting.isInWaitFlag=true;
								ServiceManager.isRunning=false;
								// Because isRunning is set false just above, this block runs on
								// every tap.
								if(!ServiceManager.isRunning){
									// A manual retry restores the count to zero, giving three more
									// automatic attempts after it.
									GlobalSetting.reconnectTimes = 0;
                                    progressdialog.setMessage(Utility.getString("reConnection", "重新連線中，請稍候..."));
									progressdialog.show();
									Intent x = new Intent(activity, ServiceManager.class);
									// A manual retry always passes false, unlike the automatic
									// path which passes Config.isGetRoomListFromSyncServerEnabled.
									x.putExtra("isGetRoomListFromSyncServerEnabled", false);
                                    activity.startService(x);
								}

							}
						});
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
			return;
		}

		// Applied only after the reconnect and retry keys so those still work; everything the
		// lobby filter marked as not for the lobby stops here.
		if(takeNext){
			return;
		}

		if(intent.getExtras()==null){
			Log.w(DEV,"intent.getExtras() is null, return");
			return;
		}
		
		// When the book screen or the sync web view is already current, the message is only queued
		// for a web view that is not ready yet; otherwise a browser is opened or signalled.
		if (intent.getExtras().containsKey("ApplicationSyncMessage")){
				
			if ((GlobalSetting.currentActivity instanceof Main) ||
					(GlobalSetting.currentActivity instanceof SyncWebviewActivity)	){
			
				if(GlobalSetting.currentActivity instanceof SyncWebviewActivity	){
					
					// Messages sit in the static MessageBuffer while isReady is false, so a web
					// view that is still starting does not lose them.
					if (!SyncWebviewActivity.isReady){
						String applicationSyncMessage = intent.getExtras().getString("ApplicationSyncMessage");
						SyncWebviewActivity.MessageBuffer.add(applicationSyncMessage);
						Log.d(DEV,"SyncWebviewActivity but not Ready, MessageBuffer add "+applicationSyncMessage);
					}
				}
				return;
			}else{
				String applicationSyncMessage = intent.getExtras().getString("ApplicationSyncMessage");
				Log.d(DEV,"applicationSyncMessage="+applicationSyncMessage);
				try{
					
					if(applicationSyncMessage.equals("WEB_OPENBROWSER")){
						Intent browserIntent  = new Intent();
						// In MeetingHub mode the browser is reached by broadcast; e.g. a
						// BrowserURLString of "page" is sent as "WEB_NAVIGATETO:page", and an
						// empty one as just "WEB_NAVIGATETO:".
						if (Config.isMeetingHub){		
							browserIntent.setAction("android.intent.action.OpenWebBrowser");
							browserIntent.putExtra("ApplicationSyncMessage", applicationSyncMessage);
							browserIntent.putExtra("BrowserURLString", "WEB_NAVIGATETO:"+intent.getExtras().getString("BrowserURLString",""));
							activity.sendBroadcast(browserIntent);
						}else{
							if ((GlobalSetting.currentActivity instanceof Main ) ||
									(GlobalSetting.currentActivity instanceof SyncWebviewActivity)	){
								
								if(GlobalSetting.currentActivity instanceof SyncWebviewActivity	){
									
									if (!SyncWebviewActivity.isReady){
										SyncWebviewActivity.MessageBuffer.add(applicationSyncMessage);
										Log.d(DEV,"SyncWebviewActivity but not Ready, MessageBuffer add "+applicationSyncMessage);
									}
								}
								
							}else{
								// setIsOpening(true) is set before startActivity so a second
								// broadcast arriving before the web view is up does not launch
								// another instance.
								if (!SyncWebviewActivity.isReady && SyncWebviewActivity.getIsOpening()==false){

									SyncWebviewActivity.setIsOpening(true);
									browserIntent.setClass(activity, SyncWebviewActivity.class);
									Bundle syncOption = new Bundle();
									syncOption.putBoolean("syncEnable", true);
									browserIntent.putExtras(syncOption);
									activity.startActivity(browserIntent);

								}
							}
					}


					}else{
						// For any message other than WEB_OPENBROWSER the web view is launched if
						// not already opening and the message is buffered, so it is replayed into
						// the new screen rather than lost.
						Intent browserIntent   = new Intent();
						if (Config.isMeetingHub){

							browserIntent.setAction("android.intent.action.OpenWebBrowser");
							browserIntent.putExtra("isWEB_OPENBROWSER", false);
							browserIntent.putExtra("ApplicationSyncMessage", applicationSyncMessage);
							browserIntent.putExtra("BrowserURLString", "WEB_NAVIGATETO:"+intent.getExtras().getString("BrowserURLString",""));
							activity.sendBroadcast(browserIntent);
						}else{
							if (SyncWebviewActivity.getIsOpening()==false){

								SyncWebviewActivity.setIsOpening(true);
								browserIntent.setClass(activity, SyncWebviewActivity.class);
								Bundle syncOption = new Bundle();
								syncOption.putBoolean("syncEnable", true);
								browserIntent.putExtras(syncOption);
								activity.startActivity(browserIntent);
							}
							if (!SyncWebviewActivity.isReady){
								SyncWebviewActivity.MessageBuffer.add(applicationSyncMessage);
								Log.d(DEV,"MessageBuffer add "+applicationSyncMessage);
							}
						}
						
					}
							
				}catch(Exception e){
					Log.e(DEV,e.toString());
				}
				return;
			}

		}else if (intent.getExtras().containsKey("BookSyncMessage")){
			Log.d(DEV,"BookSyncMessage="+intent.getExtras().getString("BookSyncMessage"));
			return;
		}else if (intent.getExtras().containsKey("SetDesktopSync")){
			if (intent.getExtras().getString("SetDesktopSync").equals("Start")){
				if (screenShotHandler != null)
					screenShotHandler.sendEmptyMessage(1);
			}else if(intent.getExtras().getString("SetDesktopSync").equals("Stop")){
				if (screenShotHandler != null)
					screenShotHandler.sendEmptyMessage(0);
			}else if(intent.getExtras().getString("SetDesktopSync").equals("Show")){
				if (screenShotHandler != null)
					screenShotHandler.sendEmptyMessage(2);
			}
		}
		
		// ErrorMessage carries a decimal error code string; it is turned into an alert only while
		// some screen is current.
		String errorMessage = intent.getExtras().getString("ErrorMessage");
		if (errorMessage != null){
			if (GlobalSetting.currentActivity!=null){
				errorAlertMessage(Integer.valueOf(errorMessage));
			}
		}
		
		// Intents without "Message" can still carry a video frame, which goes to the webcam view
		// as the raw "ByteArray" extra.
		if (!intent.getExtras().containsKey("Message")){
			if (intent.getExtras().containsKey("VideoStream")){
				try{

					if(GlobalSetting.webCamView!=null) {
						GlobalSetting.webCamView.updateVideoData(intent.getExtras().getByteArray("ByteArray"));
					}
				}catch(Exception e){

					Log.e(DEV,e.toString());

				}
			}
		}else{
			String message       = intent.getExtras().getString("Message");
			// optionMsg is the message's payload: a book name, room XML, URL fragment, user id or
			// list text depending on the message type.
			String optionMessage = intent.getExtras().getString("optionMsg");
			
			if (message == null) {
				Log.d(DEV,"Message is null");
				return;
			}else{
				Log.d(DEV,"Conference receiver Message= "+message);
				// Integer.valueOf runs before any branch, so every Message value, including the
				// string constants compared near the end of this chain, has to parse as an integer
				// or this throws out of onReceive.
				GlobalSetting.ScreenSyncMessage msg = GlobalSetting.ScreenSyncMessage.fromInteger(Integer.valueOf(message));
				if (msg == GlobalSetting.ScreenSyncMessage.screenSyncSocketFailed) {
					Log.e(DEV, "screenSyncSocketFailed");
					GlobalSetting.screenSynState= GlobalSetting.ScreenSynState.screenSynStateNone;
					// A failed socket drops the local state to none and asks the owner to redraw
					// the sync button.
					buttonImageControlHandler.sendEmptyMessage(0);

				}else if (msg == GlobalSetting.ScreenSyncMessage.socketTimeoutException) {
					// The timeout alert uses the receiver's own context, so it appears on
					// whichever screen built this receiver.
					final AlertDialog.Builder alert = new AlertDialog.Builder(
							activity);
					alert.setTitle(Utility.getString("connectTimeout", "連線逾時，請重新連線"));
					alert.setNeutralButton(Utility.getString("okMsg", "確定"), null);
					alert.show();

				}else if (msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageSenderChanged || msg == GlobalSetting.ScreenSyncMessage.connectionMessageSenderChanged){

					// A new sender makes the "sync has not started" alert obsolete, so it is
					// dismissed.
					if(GlobalSetting.CheckExistRoomSenderalert!=null){
						GlobalSetting.CheckExistRoomSenderalert.dismiss();
					}

				}else if (msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestReconnection || msg == GlobalSetting.ScreenSyncMessage.connectionMessageRequestReconnection) {

					// 重新連線後向伺服器重新請求同步資訊
					sendMessageToService(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, null, null);
					// After a reconnect the client asks again for the book name, sync info,
					// browser URL, browser scroll and desktop capture, in that order, so it can
					// catch up with whatever the sender is showing.
					GlobalSetting.isRestore = false;

					MessagePackage syncInfoPkg = new MessagePackage();
					syncInfoPkg.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncInfo, "");
					MessagePackageController.sendMessageToServer(context, syncInfoPkg);

					MessagePackage browserPkg = new MessagePackage();
					browserPkg.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL, "");
					MessagePackageController.sendMessageToServer(context, browserPkg);

					MessagePackage browserPkgScroll = new MessagePackage();
					browserPkgScroll.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll, "");
					MessagePackageController.sendMessageToServer(context, browserPkgScroll);

					MessagePackage desktopPkg = new MessagePackage();
					desktopPkg.addMessageDataTypeMediaStreamMessage(GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestDestopCapture, "");
					MessagePackageController.sendMessageToServer(context, desktopPkg);

				}else if(msg == GlobalSetting.ScreenSyncMessage.connectionMessageConnectionSuccess){
					// A successful connection closes both the reconnect progress and any retry
					// alert; dismiss is wrapped because the alert's window may already be gone.
					if (progressdialog != null && progressdialog.isShowing()){
						progressdialog.hide();
					}
					if (alertDialog != null){
						try{alertDialog.dismiss();}catch(Exception e){}
					}
					
				}else if (msg == GlobalSetting.ScreenSyncMessage.connectionMessageCheckExistRoomSender){

					// Outside the book screens the check is acted on only by non-host clients, and
					// only when the server reports no sender as "0", "false" or "False".
					if ((GlobalSetting.currentActivity instanceof Main) ||
							 (GlobalSetting.currentActivity instanceof LobbyActivity) ||
							(GlobalSetting.currentActivity instanceof  SyncWebviewActivity)
					){
						return;
					}else{
						if(GlobalSetting.screenSynHostState ==  GlobalSetting.ScreenSynHostState.screenSyncStateNonHost){
							if (optionMessage.equals("0") || optionMessage.equals("false") || optionMessage.equals("False")	){
								
								final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
								alert.setTitle("目前尚未開始同步簡報，請稍後或自行翻閱資料");
								// The alert is stored globally so a later sender change, book open
								// or reconnect dialog can hide or dismiss it.
								GlobalSetting.CheckExistRoomSenderalert= alert.create();
								GlobalSetting.CheckExistRoomSenderalert.setButton(AlertDialog.BUTTON_POSITIVE, Utility.getString("okMsg", "確定"), (DialogInterface.OnClickListener) null);
				 				GlobalSetting.CheckExistRoomSenderalert.show();
							}
						}
					}
					
				}else if (msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageGetRoomInfoWithAccount || msg == GlobalSetting.ScreenSyncMessage.connectionMessageGetRoomInfoWithAccount ){
					// A null or empty room list does nothing; exactly one room is entered at once
					// and its name, id and begin time stored, while two or more open the lobby for
					// the user to choose.
					ArrayList<HashMap<String,String>> roomList = parseXMLString(optionMessage);
					if (roomList != null && roomList.size() >= 1){
						if (roomList.size() == 1){
							// 只有一間會議 直接進入
							MessagePackage pkg = new MessagePackage();
							// Servers at version 1.6 or above take enter-room as a connection
							// message, older ones as a screen-sync message; e.g. 1.5 uses the
							// screen-sync type.
							if (Config.screenSyncVersion >= 1.6){
								pkg.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, roomList.get(0).get("RoomID").toString());
							}else{
								pkg.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, roomList.get(0).get("RoomID").toString());
							}
							MessagePackageController.sendMessageToServer(context, pkg);
							GlobalSetting.meetingRoomName = roomList.get(0).get("RoomName").toString();
							GlobalSetting.meetingRoomID = roomList.get(0).get("RoomID").toString();
							GlobalSetting.meetingRoomBeginTime = roomList.get(0).get("BeginTime").toString();
						}else{
							openLobbyView(activity);
						}
					}
				}else if (msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageOpenBook ||
						  msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName) {
					if(msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageOpenBook){
						Log.d(DEV,"screenSyncMessageOpenBook "+optionMessage);
					}else if(msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName){
						Log.d(DEV,"screenSyncMessageRequestBookName "+optionMessage);
					}
					Log.d("abbcc", "ConferenceReceiver 接收到 " + optionMessage);
					
					
					if (optionMessage == null) {
						return;
					}
					/* 從sender 來的書 他的版本號*/
					String openBookVersion = intent.getExtras().getString("BookVersion");
					/* 自己本地端該書的版本號*/
					String receiverVersion = OpenBookOperation.getSelf().getBookVersion(optionMessage);
					/* 以這本書的book name 去找到他在本地端的所在路徑 沒有找到path就會是空或null*/
					String path = getBookPathByBookName(optionMessage);

					if(GlobalSetting.CheckExistRoomSenderalert!=null){
						GlobalSetting.CheckExistRoomSenderalert.dismiss();
					}

					Log.d(DEV,"版本確認 "+openBookVersion +" > "+receiverVersion);
					// A missing or unparsable sender version stays 0, so it never counts as newer
					// than the local copy.
					float sender_version = 0;
					try{
						sender_version = Float.parseFloat(openBookVersion);
					}catch (Exception e){
						Log.d(DEV,"Float.parseFloat Error "+e.toString());
					}
					/* 確定sender要上的書是新版 那我本地端就不存這本舊書 */
					if( sender_version > Float.parseFloat(receiverVersion)   ){
						// path 清空
						Log.d(DEV,"sender端的書是新版本 ");
						FileOperation.delFolder(path);
						OpenBookOperation.getSelf().removeBookFromRoomList(optionMessage);
						path = null;
					}
					// isDownloading is a global guard: while set, further open-book requests are
					// dropped so the same book is not downloaded twice at once.
					if(GlobalSetting.isDownloading){
						Log.d(DEV,"正在下載書本中..");
						return;
					}else{
						Log.w(DEV,"not in downloading..");

						Log.d(DEV,"path="+path);
						
						if (path == null || path.equals("")) {
							// The flag is raised before handing off to downloadHandler, and
							// lowered again at once when auto-download is off.
							GlobalSetting.isDownloading = true;
							Log.d(DEV,"跑下載書本..");
							if(Config.autoDownloadingBookWhenSynchronized){
								if(!Config.isKaohsiungCity) {
									// Main is first told to go back to the bookcase, except in
									// isKaohsiungCity mode; the download handler then gets the
									// book name as the message's obj.
									sendMessageToMain(GlobalSetting.screenSynScreenShotReturnBookCase, null, null);
								}
								Message msg1 = new Message();
								msg1.obj =optionMessage;
								downloadHandler.sendMessage(msg1);
							}else{
								Log.i(DEV,"沒書 並不要下載 不理會動作");
								// Throttles the toast to one per 5000 ms; e.g. requests 3 seconds
								// apart give a single toast, requests 6 seconds apart give two.
								long diff = SystemClock.elapsedRealtime() - latestDownloadAlertTime;
								if (diff > 5*1000){
									// unit is miliseconds
									latestDownloadAlertTime  =SystemClock.elapsedRealtime();
									new ToastMsg(context, Utility.getString("syncBookUndownloadMsg","您尚未下載此書籍，目前無法跟隨主控畫面"));
								}
								GlobalSetting.isDownloading = false;
							}
							
							return;
						}
						Log.d(DEV,"Config.TargetDirectoryPath=" + Config.getTargetDirectoryPath());
						
						// A trailing slash is stripped so the current path compares equal to the
						// absolute path found on disk, e.g. "/root/user/I00003/" becomes
						// "/root/user/I00003".
						String currentPath = Config.getTargetDirectoryPath();
						if (currentPath != null && currentPath.endsWith("/")){
							currentPath = currentPath.substring(0, currentPath.length()-1);
						}
						
						File indexFile = new File(currentPath+"/"+"index.dat");
						
						Log.i(DEV,"path="+path+" vs.  currentPath="+currentPath);
						// Already showing this exact book in Main, so only the current book info
						// is requested from Main instead of reopening.
						if (path.equals(currentPath)  && (GlobalSetting.currentActivity instanceof Main)){
							Log.d(DEV,"已在此書本內 "+currentPath);
							sendMessageToMain(GlobalSetting.serviceMessageRequestBookInfo, null, null);
							// Another book with an index.dat is open on the book or web screen, so
							// the book is switched rather than opened fresh.
							return;
						}else if (currentPath != null && !currentPath.equals("") && indexFile.exists() &&  
								  (GlobalSetting.currentActivity instanceof Main || GlobalSetting.currentActivity instanceof SyncWebviewActivity)){
							/**
							 * 表示書是存在的 而且在同個dir下
							 */
							
							Log.d(DEV,"在其他本書中 "+currentPath);
							Log.d("20140212", "conferenceReceiver  在其他本書中");

							if(!Config.isKaohsiungCity){
								if(GlobalSetting.currentActivity instanceof Main || GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
									sendMessageToMain(GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase), null, null);

								}
							}
							/** 批次要換一本書 需要針對message來做一個假象 假象直接回去下面設定 等一秒後蹦回架上 然後再去下same 這一本書*/
							if(!Config.isKaohsiungCity) {
								// Main gets one second to leave the current book before the book
								// name is sent back to the server, which brings this switch
								// request round again.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										sendMessageToService(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, optionMessage, null);
									}
								}, 1000);
							} else {
								// In isKaohsiungCity mode the open flag is cleared and the new
								// book is opened directly, skipping the bookcase round trip.
								jalsanor.hamastars.ebook.Main.isOpening = false;
								openBook(path);
							}
						}else{

							//DB operation
							// UI打開書是透過路徑打開，就從DB抓出來打開
							SellingBookData launchBook = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, path);
							if (launchBook == null) {
								//可能是路徑改變所以也許拿可以去抓檔名
								String fileName = path.substring(path.lastIndexOf("/")+1);
								launchBook =  SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, fileName);
							}

							if (launchBook == null) {
								SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
								int bookID = (int) (new Date().getTime() % 100000);
								String LogInGUID = GlobalSetting.Account;
								launchBook = new SellingBookData(bookID,"", categoryData.getCategoryID(), categoryData.getCateType(),"", "", "", 0, "", "", "" , path  , "0" , LogInGUID, "", "",false, "Y", "N", "1","","");
								SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, launchBook);
							}
							/**************************************************************/
							if( launchBook != null  ){
								// Books marked as deleted on the server are opened only in
								// MeetingHub mode.
								if(launchBook.isDeletedOnServer().equals("N") || Config.isMeetingHub) {

									final String finalPath = path;
									// Runs on the worker thread below, so the open is posted to
									// the UI thread; once opened, an observable client echoes the
									// open-book message back to the server.
									final Runnable successRunnable = new Runnable() {
										@Override
										public void run() {

											((Activity) activity).runOnUiThread(new Runnable() {
												@Override
												public void run() {

													openBook(finalPath);

													if (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {

														sendMessageToService(GlobalSetting.ScreenSyncMessage.screenSyncMessageOpenBook, optionMessage, null);
													}
												}
											});
										}
									};

									// The watermark lookup is a web service call, so it runs off
									// the main thread, and the book opens only after it finishes.
									new Thread(new Runnable() {
										@Override
										public void run() {
											// 先向webService查詢浮水印設定 抓到值再存起來

											WebService webService = new WebService(Config.conferenceWebServiceURL, Config.conferenceWebServiceMethod);

											String path1 = finalPath;
											String FileWithExtension = "";
											// Takes the last path segment and appends
											// Config.FileExtension, e.g. "/root/user/I00003"
											// becomes "I00003." followed by that extension.
											if(path1.contains(File.separator)){
												FileWithExtension = path1.substring(path1.lastIndexOf(File.separator) + 1);
											} else {
												FileWithExtension = path1;
											}

											FileWithExtension =  FileWithExtension	+ "." + Config.FileExtension;

											String xResult = webService.getWebServiceReportString("FileName", FileWithExtension);
											// An "Error" reply skips the preference updates but
											// still falls through to successRunnable, so the book
											// opens either way.
											if (xResult.equals("Error")) {
											} else {
												/********* XML part for Config ****************/
												HashMap<String, Object> xData = handleWebserviceStr(xResult);
												if (xData != null) {
													if (xData.containsKey("WaterMarkAlpha")) {
													/*put in shard preference--*/
														SharedPreferences prefconfig = (activity).getSharedPreferences(Config.sharedPreferenceName, activity.MODE_PRIVATE);
														SharedPreferences.Editor configEditor = prefconfig.edit();
														String alpha = xData.get("WaterMarkAlpha").toString();
														// Values above 1 are read as percentages, e.g. 50
														// becomes 0.5 while 0.5 is stored unchanged; exactly
														// 1 also stays 1.
														float finalAlpha = Float.parseFloat(alpha);
														//大於1表示已經換慣成百分比
														if (finalAlpha > 1) {
															finalAlpha = finalAlpha / 100;
														}
														configEditor.putFloat("WaterMarkAlpha", finalAlpha);
														configEditor.commit();
													}
													if (xData.containsKey("WatermarkText")) {
														SharedPreferences prefconfig = (activity).getSharedPreferences(Config.sharedPreferenceName, activity.MODE_PRIVATE);
														SharedPreferences.Editor configEditor = prefconfig.edit();
														configEditor.putString("WatermarkText", xData.get("WatermarkText").toString());
														configEditor.commit();
													}
												}
											}
											// Runs after both preference commits, and also when
											// the lookup failed or returned nothing usable.
											successRunnable.run();
										}
									}).start();




								}
							}
						}
					}
				}else if (msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase){
					// Going back to the bookcase stops the full-screen screenshot view, but only
					// while screenshot sync is enabled.
					if (GlobalSetting.screenSynScreenShotEnable){
						FullScreenActivity.fullScreenController.onStop();
					}
				} else if (msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageSetSyncState || msg == GlobalSetting.ScreenSyncMessage.connectionMessageSetSyncState){

					// The first four bytes of ByteArray, read by ServiceManager.byteArrayToInt at
					// offset 0, give the new state; without that array no state changes, though
					// the checks after this block still run.
					byte[] data = intent.getExtras().getByteArray("ByteArray");
					if (data != null) {
						GlobalSetting.ScreenSynState synState = GlobalSetting.ScreenSynState.fromInteger(ServiceManager.byteArrayToInt(data, 0));
						Log.d(DEV,"改變狀態 "+ServiceManager.byteArrayToInt(data, 0));
						Utility.showWaitingMessage(activity, 0, "", false);
						// Leaving sync resets all three state fields and marks the next sync as a
						// first one.
						if (synState == GlobalSetting.ScreenSynState.screenSynStateNone){
							GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
							GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateNonHost;
							GlobalSetting.screenSynObserveState = GlobalSetting.ScreenSynObserveState.screenSyncStateNone;
							GlobalSetting.firstTimeScreenSyn = true;
							if(meetingHubHandler!=null)
								meetingHubHandler.sendEmptyMessage(0);
						}else if (synState == GlobalSetting.ScreenSynState.screenSynStateSender){
							GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateSender;
							if(meetingHubHandler!=null)
								meetingHubHandler.sendEmptyMessage(0);
						}else if (synState == GlobalSetting.ScreenSynState.screenSynStateReceiver){
							
							GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateReceiver;
							// The meeting hub handler gets 1 for receiver mode and 0 for none,
							// sender and stop-receiving.
							if(meetingHubHandler!=null)
								meetingHubHandler.sendEmptyMessage(1);


							//Executive 不需要因為切換模式 執行收到的同步操作
							if(!Config.isExecutiveYuanV2 && !(GlobalSetting.currentActivity instanceof LobbyActivity)
									&& !(GlobalSetting.currentActivity instanceof Main )) {
								MessagePackage pkg = new MessagePackage();
								pkg.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
								MessagePackageController.sendMessageToServer(context, pkg);

								MessagePackage browserPkg = new MessagePackage();
								browserPkg.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL, "");
								MessagePackageController.sendMessageToServer(context, browserPkg);

								MessagePackage browserPkgScroll = new MessagePackage();
								browserPkgScroll.addMessageDataTypeBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll, "");
								MessagePackageController.sendMessageToServer(context, browserPkgScroll);
							}

						}else if (synState == GlobalSetting.ScreenSynState.screenSyncStateStopRecevingMessage){

							GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSyncStateStopRecevingMessage;
							if(meetingHubHandler!=null)
								meetingHubHandler.sendEmptyMessage(0);

						}else if(synState == GlobalSetting.ScreenSynState.screenSyncStateHost){
							GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateHost;
						}else if(synState == GlobalSetting.ScreenSynState.screenSyncStateNonHost){
							GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateNonHost;
						}else if(synState == GlobalSetting.ScreenSynState.screenSyncStateObserver){
							GlobalSetting.screenSynObserveState = GlobalSetting.ScreenSynObserveState.screenSyncStateObserver;
						}else if(synState == GlobalSetting.ScreenSynState.screenSyncStateObservable){
							GlobalSetting.screenSynObserveState = GlobalSetting.ScreenSynObserveState.screenSyncStateObservable;
						}

						// 更新同步按鈕圖示
						try{
							// Each level is checked for null and any failure is swallowed, since
							// the book screen's controller may not exist yet.
							if (Main.controller != null){
								if (Main.controller.buttonController != null){
									if (Main.controller.buttonController.synButton != null){
										Main.controller.buttonController.buttonImageControl(Main.controller.buttonController.synButton);
									}
								}
							}
						}catch(Exception e){

						}


						// Becoming host normally opens the console view; after a reconnect only
						// the book name is requested, so the user stays where they are.
						if(synState == GlobalSetting.ScreenSynState.screenSyncStateHost)
						{

							// 重新連線時不開啟控制台 改為請求書名
							if (!ServiceManager.isReconnect) {
								Log.d(DEV, "改變狀態 is " + 4 + " ==> show ConsolwView");
								Intent i = new Intent();
								i.setClass(activity, LobbyActivity.class);
								i.putExtra("ShowWhich", "ConsoleView");
								i.putExtra("isConsoleViewBackToLobby", isConsoleViewBackToLobby);
								activity.startActivity(i);
								((Activity)activity).overridePendingTransition( R.anim.slide_in_right,R.anim.slide_out_left);

							}else {
								Log.d(DEV, "改變狀態 is " + 4 + " and isReconnect");
								MessagePackage pkg = new MessagePackage();
								pkg.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
								MessagePackageController.sendMessageToServer(context, pkg);
							}
					}

						// isReconnect is cleared after any state message that carried data, so
						// only the first one after a reconnect takes the reconnect path.
						ServiceManager.isReconnect = false;

					}
					// A sender on the book screen pushes all its book info, and a sender in the
					// sync browser asks Main's receiver to resend the browser state.
					if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender){
						if (GlobalSetting.currentActivity instanceof Main) {
							sendMessageToMain(GlobalSetting.serviceMessageSendAllBookInfo, null, null);
						}
						else if(GlobalSetting.isInSyncWebBrowser){
							// Update sender browser state
							Intent sendCurrentBrowserState = new Intent(Config.PackageName+"MAIN_RECEIVER");
							Bundle b = new Bundle();
							b.putString("SendCurrentBrowserState", " ");
							sendCurrentBrowserState.putExtras(b);
							((Activity)activity).sendBroadcast(sendCurrentBrowserState);
						}
					}

					// An observable client on the book screen also sends its full book info.
					if (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
						if (GlobalSetting.currentActivity instanceof Main){
							sendMessageToMain(GlobalSetting.serviceMessageSendAllBookInfo, null,null);
						}
					}
					
					// The button refresh and wait-flag reset run for every state message, with or
					// without data.
					buttonImageControlHandler.sendEmptyMessage(0);
					GlobalSetting.isInWaitFlag=false;

					/*
					 *	斷訊後 自取要確定連現在無誤 立馬寫設定檔備存
					 */
					try{
						// The restore file is rewritten only while logged in, and any failure is
						// ignored so it cannot stop the state update.
						if (GlobalSetting.isLogIn){
							Config.writeBackRestoreFile();
						}
					}catch (Exception e){

					}
				}else if (msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncScreenShot){
					// Screenshot bytes reach the full-screen view only while screenshot sync is
					// enabled.
					if (GlobalSetting.screenSynScreenShotEnable){
						FullScreenActivity.fullScreenController.updateBackGround(intent.getExtras().getByteArray("ByteArray"));
					}
				}else if (message.equals(GlobalSetting.screenSynSocketClosed)){
					try{
						Log.e(DEV, "GlobalSetting.screenSynSocketClosed");
						GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
						Intent childIntent = new Intent(context, ServiceManager.class);
						childIntent.putExtra("isGetRoomListFromSyncServerEnabled", false);
						context.stopService(childIntent);
						GlobalSetting.isInWaitFlag=false;
						buttonImageControlHandler.sendEmptyMessage(0);
					}catch(Exception e){
						Log.e(DEV,"ConferenceReceiver onReceive e="+e.toString()+", "+e.getMessage());
					}
				}else if (message.equals(GlobalSetting.serviceMessageLobbyStart)){
					openLobbyView(activity);
				}else if (message.equals(GlobalSetting.serviceMessageLobbyStartConsoleView)){
					openConsoleView(activity);
				}else if (message.equals(GlobalSetting.serviceMessageDownloadAllBook)){
					// 下載全部書本的訊息在此不處理
				}else	if (msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageSenderChanged || msg == GlobalSetting.ScreenSyncMessage.connectionMessageSenderChanged ){
					
					try{
						if(GlobalSetting.webCamView!=null) {
							GlobalSetting.webCamView.senderChanged(optionMessage);
						}
					}catch(Exception e){

					}
					
				}else if (msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom || msg == GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom ){
					GlobalSetting.meetingRoomID = optionMessage;
				}else if (msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL || 
						  msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll || 
						  msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageOpenBrowser || 
						  msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser || 
						  msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL || 
						  msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser){
						// Browser sync commands are ignored while the lobby is showing.
						if ((GlobalSetting.currentActivity instanceof jalsanor.hamastars.ebook.synchronism.lobby.LobbyActivity)){
							Log.i(DEV,"現在在大廳, 不接收網頁同步指令");
							return;
						}else{
					
						
							// Commands become the text protocol of the web view: URL and navigate
							// give "WEB_NAVIGATETO:" plus the payload, both scroll types give
							// "WEB_SCROLLTO:" plus the payload, e.g. "p" gives "WEB_NAVIGATETO:p",
							// and open and close use fixed words.
							String browserSync = "";
							if (msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL){
								
								 browserSync = "WEB_NAVIGATETO:"+optionMessage;
								
							}else if (msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll){
								
								browserSync = "WEB_SCROLLTO:"+optionMessage;
								
							}else if (msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageOpenBrowser){
								browserSync = "WEB_OPENBROWSER";
								
								
							}else if (msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser){
								
								browserSync = "WEB_CLOSEBROWSER";
								
								
							}else if (msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL){
								
								browserSync = "WEB_NAVIGATETO:"+optionMessage;

							}else if (msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser){
								
								browserSync = "WEB_SCROLLTO:"+optionMessage;
								
							}else{
								
								browserSync = "";
								
							}
							// A command tagged with a book name is followed only on the book or
							// web screen; elsewhere it is dropped.
							if (intent.getExtras().containsKey("BookName")){
								Log.i(DEV,"網頁同步書名" + intent.getExtras().getString("BookName"));
								if((GlobalSetting.currentActivity instanceof Main) || (GlobalSetting.currentActivity instanceof SyncWebviewActivity)	){
									Log.i(DEV,"目前書名"+Config.getCurrentBookName());
									// When the sender is in another book, the catch-up URL and
									// scroll requests are dropped, while other commands first
									// switch books: back to the bookcase, then the book name goes
									// to the server after 500 ms.
									if(Config.getCurrentBookName()!=null&&!intent.getExtras().getString("BookName").equals(Config.getCurrentBookName())){							
										if(msg != GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL && msg != GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll){

											if ((GlobalSetting.currentActivity instanceof Main) || (GlobalSetting.currentActivity instanceof SyncWebviewActivity)	){

												sendMessageToMain(GlobalSetting.ScreenSyncMessage.fromMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase), null,null);
											}
											Handler handler = new Handler();
											handler.postDelayed(new Runnable(){
												public void run() {
													sendMessageToService(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, optionMessage, null);	
												}
											}, 500);
										}
										
										return;
									}
								
								}else{
									Log.i(DEV,"Package contain BookName "+intent.getExtras().getString("BookName")+ " and not in Main or SyncWeb Activity, return this message.");
									return;
								}
							}
							
							
							try{
								if(browserSync.equals("WEB_OPENBROWSER")){
									
									Intent browserIntent  = new Intent();
									
									if (Config.isMeetingHub){		
									
										// In MeetingHub mode, opening the browser is forwarded
										// only when a URL came with it.
										if(!intent.getExtras().getString("BrowserURLString","").equals("")){
												
												browserIntent.setAction("android.intent.action.OpenWebBrowser");
												browserIntent.putExtra("ApplicationSyncMessage", browserSync);
												browserIntent.putExtra("BrowserURLString", "WEB_NAVIGATETO:"+intent.getExtras().getString("BrowserURLString",""));
												activity.sendBroadcast(browserIntent);
												
										}
									}else{
										if ((GlobalSetting.currentActivity instanceof Main )	
												||(GlobalSetting.currentActivity instanceof SyncWebviewActivity)	){

											if(GlobalSetting.currentActivity instanceof SyncWebviewActivity	){
												
												if (!SyncWebviewActivity.isReady){
													SyncWebviewActivity.MessageBuffer.add(browserSync);
													Log.d(DEV,"SyncWebviewActivity but not Ready, MessageBuffer add "+browserSync);
												}
											}
											return;
											
										}else{
											if (!SyncWebviewActivity.isReady && SyncWebviewActivity.getIsOpening()==false){

												SyncWebviewActivity.setIsOpening(true);
												browserIntent.setClass(activity, SyncWebviewActivity.class);
												Bundle syncOption = new Bundle();
												syncOption.putBoolean("syncEnable", true);
												browserIntent.putExtras(syncOption);
												activity.startActivity(browserIntent);
											}
										}
									}
									
								}else{
									Intent browserIntent   = new Intent();
									if (Config.isMeetingHub){		

										// Navigation takes its URL from browserSync itself;
										// setPackage keeps the broadcast inside this app's own
										// package.
										if (browserSync.contains("WEB_NAVIGATETO:") ){
											browserIntent.setAction("android.intent.action.OpenWebBrowser");
											browserIntent.setPackage(context.getPackageName());
											browserIntent.putExtra("isWEB_OPENBROWSER", false);
											browserIntent.putExtra("ApplicationSyncMessage", browserSync);
											browserIntent.putExtra("BrowserURLString", browserSync);
											if (msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll){
												browserIntent.putExtra("isBrowserSyncMessageRequestBrowserScroll", true);
											}
											
											if (browserSync.contains("WEB_SCROLLTO:")){
												browserIntent.putExtra("BrowserScrollString", browserSync);
												browserIntent.putExtra("isBrowserSyncMessageRequestBrowserScroll", true);
											}
											activity.sendBroadcast(browserIntent);
										}else{
											// For scroll and close commands, a supplied URL is
											// sent as a navigation with the command attached;
											// without a URL only scrolls are forwarded, so a bare
											// close is dropped in MeetingHub mode.
											if(!intent.getExtras().getString("BrowserURLString","").equals("")){
												
												browserIntent.setAction("android.intent.action.OpenWebBrowser");
												browserIntent.setPackage(context.getPackageName());
												browserIntent.putExtra("isWEB_OPENBROWSER", false);
												browserIntent.putExtra("ApplicationSyncMessage", browserSync);
												browserIntent.putExtra("BrowserURLString", "WEB_NAVIGATETO:"+intent.getExtras().getString("BrowserURLString",""));
												if (msg == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll){
													browserIntent.putExtra("isBrowserSyncMessageRequestBrowserScroll", true);
												}
												
												if (browserSync.contains("WEB_SCROLLTO:")){
													browserIntent.putExtra("BrowserScrollString", browserSync);
													browserIntent.putExtra("isBrowserSyncMessageRequestBrowserScroll", true);
												}
												activity.sendBroadcast(browserIntent);
											}else{
												
												if (browserSync.contains("WEB_SCROLLTO:")){
													browserIntent.setAction("android.intent.action.OpenWebBrowser");
													browserIntent.setPackage(context.getPackageName());
													browserIntent.putExtra("isWEB_OPENBROWSER", false);
													browserIntent.putExtra("BrowserScrollString", browserSync);
													browserIntent.putExtra("isBrowserSyncMessageRequestBrowserScroll", true);
													activity.sendBroadcast(browserIntent);
												}
												
											}
										}
									}else{

										// Outside MeetingHub mode the web view is launched if not
										// already opening, and the command is buffered until it
										// reports ready.
										if (SyncWebviewActivity.getIsOpening()==false){

											SyncWebviewActivity.setIsOpening(true);
											browserIntent.setClass(activity, SyncWebviewActivity.class);
											Bundle syncOption = new Bundle();
											syncOption.putBoolean("syncEnable", true);
											browserIntent.putExtras(syncOption);
											activity.startActivity(browserIntent);
										}
										if (!SyncWebviewActivity.isReady){
											SyncWebviewActivity.MessageBuffer.add(browserSync);
											Log.d(DEV,"MessageBuffer add "+browserSync);
										}
									}
									
								}
								
							}catch(Exception e){
								Log.e(DEV,e.toString());
							}	
						
						}
				}else if (msg == GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncInfo) {
					
					
					// Sync info without a BookName means the sender is not in a book, so a client
					// on the book screen closes it.
					if (intent.getExtras().containsKey("BookName")){
						Log.d(DEV, "BookName" + intent.getExtras().getString("BookName"));
					}else{
						Log.d(DEV, "目前發送端沒有在書本裡, 告知退出書本");
						if (GlobalSetting.currentActivity instanceof Main){	
							Log.d(DEV, "退出書本");
							GlobalSetting.currentActivity.finish();
						}
					}
					
				}else if(msg == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllUserStreamStateInfo){

					// All three stream-list messages hand the raw payload text to the webcam view,
					// with failures swallowed.
					Log.d(DEV, "streamSyncMessageRequestAllVideoStreamList optionMsg=" + optionMessage);
					try{
						if(GlobalSetting.webCamView!=null) {
							GlobalSetting.webCamView.updateList(optionMessage);
						}
					}catch(Exception e){

					}
				}
				else if(msg == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllAudioStreamList){

					Log.d(DEV, "streamSyncMessageRequestAllVideoStreamList optionMsg=" + optionMessage);
					try{
						if(GlobalSetting.webCamView!=null) {
							GlobalSetting.webCamView.updateList(optionMessage);
						}
					}catch(Exception e){

					}
				}else if(msg == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllVideoStreamList){

					Log.d(DEV, "streamSyncMessageRequestAllVideoStreamList optionMsg=" + optionMessage);
					try{
						if(GlobalSetting.webCamView!=null) {
							GlobalSetting.webCamView.updateList(optionMessage);
						}
					}catch(Exception e){

					}
				} else if(msg ==GlobalSetting.ScreenSyncMessage.streamSyncMessageReloadAllUserStreamStateInfo){
					Log.d(DEV, "streamSyncMessageReloadAllUserStreamStateInfo ");
					try{
						// A reload request is answered by asking the server for every user's
						// stream state.
						MessagePackage reqAllUserStreamStateInfoPkg = new MessagePackage();
						reqAllUserStreamStateInfoPkg.addMessageDataTypeMediaStreamMessage( GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllUserStreamStateInfo, "");
						MessagePackageController.sendMessageToServer(context, reqAllUserStreamStateInfoPkg);
					}catch(Exception e){
					}
				}
				else if(msg ==GlobalSetting.ScreenSyncMessage.streamSyncMessageReloadAllUserStreamStateInfo){

				}else if(msg == GlobalSetting.ScreenSyncMessage.streamSyncMessageConversationRequest)
				{
					try{
						// The UID extra is preferred; when it is null or empty the payload is used
						// as the user id, the same rule for all five conversation messages.
						String optionUID = intent.getExtras().getString("UID");
						if(optionUID == null || optionUID.equals("")){
							optionUID = optionMessage;
						}
						if(GlobalSetting.webCamView!=null) {
							GlobalSetting.webCamView.receiveConversationRequest(optionUID);
						}
					}catch(Exception e){

					}

				}else if(msg == GlobalSetting.ScreenSyncMessage.streamSyncMessageConversationCancel)
				{
					try{
						String optionUID = intent.getExtras().getString("UID");
						if(optionUID == null || optionUID.equals("")){
							optionUID = optionMessage;
						}
						if(GlobalSetting.webCamView!=null) {
							GlobalSetting.webCamView.receiveConversationCancel(optionUID);
						}
					}catch(Exception e){

					}

				}else if(msg == GlobalSetting.ScreenSyncMessage.streamSyncMessageConversationEnd)
				{
					try{
						String optionUID = intent.getExtras().getString("UID");
						if(optionUID == null || optionUID.equals("")){
							optionUID = optionMessage;
						}
						if(GlobalSetting.webCamView!=null) {
							GlobalSetting.webCamView.receiveConversationEnd(optionUID);
						}
					}catch(Exception e){

					}
				}else if(msg == GlobalSetting.ScreenSyncMessage.streamSyncMessageConversationAccept)
				{
					try{
						String optionUID = intent.getExtras().getString("UID");
						if(optionUID == null || optionUID.equals("")){
							optionUID = optionMessage;
						}
						if(GlobalSetting.webCamView!=null) {
							GlobalSetting.webCamView.receiveConversationAccept(optionUID);
						}
					}catch(Exception e){

					}
				}else if(msg == GlobalSetting.ScreenSyncMessage.streamSyncMessageConversationDenied)
				{
					try{
						String optionUID = intent.getExtras().getString("UID");
						if(optionUID == null || optionUID.equals("")){
							optionUID = optionMessage;
						}
						if(GlobalSetting.webCamView!=null) {
							GlobalSetting.webCamView.receiveConversationDenied(optionUID);
						}
					}catch(Exception e){

					}

				}else if(msg == GlobalSetting.ScreenSyncMessage.screenSyncMessageUIDValidTime ||
						msg == GlobalSetting.ScreenSyncMessage.connectionMessageUIDValidTime ){
					// IntData gives seconds; UIDValidTime is then overwritten with an absolute
					// expiry in ms, e.g. a start of 1,000,000 ms and 60 s give 1,060,000 ms. The
					// long casts keep large values, such as 3,000,000 s, from overflowing int when
					// multiplied by 1000.
					GlobalSetting.UIDValidTime = intent.getExtras().getInt("IntData");
					Log.i(DEV, "UIDValidTime =" + GlobalSetting.UIDValidTime);
					long addTime = (long)GlobalSetting.UIDValidTime*(long)1000;
					long validTime = GlobalSetting.UIDStartTime + addTime;
					Log.i(DEV, "validTime =" + validTime + " msec");

					GlobalSetting.UIDValidTime = validTime;

					try{
						if(GlobalSetting.isLogIn){
							Config.writeBackRestoreFile();
						}
					}catch(Exception e){

					}
				}
			}
		}
		// These keys are checked only when no earlier branch returned, and only one of them is
		// acted on per intent.
		if (intent.getExtras().containsKey("LobbyView")){
			Log.d(DEV,"LobbyView");
			openLobbyView(activity);
		}else if (intent.getExtras().containsKey("ConsoleView")){
			Log.d(DEV,"ConsoleView");
			openConsoleView(activity);
		}else if(intent.getExtras().containsKey("StartServiceManager"))
		{	
			Log.d(DEV,"StartServiceManager");
			// The wait flag is raised in every case; a stopped service is started with room list
			// fetching off, otherwise the current mode decides what happens.
			GlobalSetting.isInWaitFlag=true;

			if(!ServiceManager.isRunning){
				Log.i(DEV,"startService");
				ServiceManager.isReconnect = false;

				Intent x = new Intent(activity, ServiceManager.class);
				x.putExtra("isGetRoomListFromSyncServerEnabled", false);
				activity.startService(x);
			}else{

				if(Config.isExecutiveYuanV2){
					if(GlobalSetting.screenSynHostState == GlobalSetting.ScreenSynHostState.screenSyncStateHost){

						// A host goes to the lobby when not syncing and to the console view when
						// already in a sync state.
						if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateNone) {
							openLobbyView(activity);
						}else{
							openConsoleView(activity);
						}

					}else if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateReceiver){

						// A receiver asking again leaves sync: the service stops and the UID,
						// state and host fields are cleared.
						Intent childIntent = new Intent(context,ServiceManager.class);
						childIntent.putExtra("isGetRoomListFromSyncServerEnabled", false);
						context.stopService(childIntent);
						GlobalSetting.UID = null;

						GlobalSetting.isInWaitFlag=false;
						GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;

						GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateNonHost;


					}else if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender){

						new ToastMsg(context,Config.StringsDic.get("sendcannotstop"), 30);
					}else if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateNone){
						// With no sync state, the client asks to enter the initial meeting room,
						// using the same version rule as above, then asks for the book name.
						MessagePackage pkg = new MessagePackage();
						if (Config.screenSyncVersion >= 1.6){
							pkg.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageRequestEnterRoom, GlobalSetting.initialMeetingRoomID.getBytes());
						}else{
							pkg.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestEnterRoom, GlobalSetting.initialMeetingRoomID.getBytes());
						}
						MessagePackageController.sendMessageToServer(context, pkg);

						MessagePackage bookNamepkg = new MessagePackage();
						bookNamepkg.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName, "");
						MessagePackageController.sendMessageToServer(context, bookNamepkg);
					}
				}else {
					// Outside ExecutiveYuanV2 mode, a request while the service is already running
					// just opens the lobby view.
					Intent i = new Intent();
					i.setClass(context, LobbyActivity.class);
					i.putExtra("ShowWhich", "LobbyView");
					i.putExtra("isConsoleViewBackToLobby", isConsoleViewBackToLobby);
					activity.startActivity(i);
					((Activity) activity).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
			((Activity)activity).overridePendingTransition( R.anim.slide_in_right,R.anim.slide_out_left);

		}else if ( intent.getExtras().containsKey("StopService")){

			// Stopping is left to the owner's handler, which must be set before this key arrives.
			stopServiceHandler.sendEmptyMessage(0);
		}else if (intent.getExtras().containsKey("OpenBook")){


			// The book folder is found differently per mode: a file-name search under
			// BaseTargetDirectoryPath, the two-level search, or the one-level normal search; a
			// null or empty result makes openBook do nothing.
			String bookName = intent.getExtras().getString("BookName");
			String v = "";
			// 依模式找出書本路徑
			if(Config.isMeetingHub){
				if(Config.isExecutiveYuan) {
					File f = new File(Config.BaseTargetDirectoryPath);
					v = FileOperation.getFilePathByFileName( f, bookName );

				}else{
					v = getBookPathByBookName(bookName);
				}
			}else{
				v = getBookPathByBookNameOnNormal(bookName);
			}
			openBook(v);
		}
	}

	/**
	 * Opens LobbyActivity showing the lobby view; the context must be an Activity because of the
	 * transition call.
	 */
	public void openLobbyView(Context context){

		Intent x = new Intent();
		x.setClass(context, LobbyActivity.class);
		x.putExtra("ShowWhich", "LobbyView");
		x.putExtra("isConsoleViewBackToLobby", isConsoleViewBackToLobby);
		context.startActivity(x);
		((Activity)context).overridePendingTransition( R.anim.slide_in_right,R.anim.slide_out_left);

	}
	/**
	 * Same launch as openLobbyView but asks LobbyActivity to show the console view.
	 */
	public void openConsoleView(Context context){
		Intent x = new Intent();
		x.setClass(context, LobbyActivity.class);	
		x.putExtra("ShowWhich", "ConsoleView");
		x.putExtra("isConsoleViewBackToLobby", isConsoleViewBackToLobby);
		context.startActivity(x);
		((Activity)context).overridePendingTransition( R.anim.slide_in_right,R.anim.slide_out_left);
	}
	/**
	 * 開啟書本的方法 等與User 去書櫃 點開啟書本異曲同工 都是用Main()
	 * @param path 有可能會出錯 所以處理一下為空的狀況 return
	 */
	public void openBook(String path){
		
		// Opening stops on an empty path, while Main is already opening a book, or when the same
		// path is already shown in Main.
		if( path == null ||  path.equals("")){
			Log.e(DEV,"open Book failed because path is null or empty ");
			return;
		}
		if( jalsanor.hamastars.ebook.Main.isOpening){
			Log.e(DEV,"open Book failed because jalsanor.hamastars.ebook.Main.isOpening.");
			return;
		}
		if( Config.getTargetDirectoryPath() == path  && (GlobalSetting.currentActivity instanceof Main)){
			Log.e(DEV,"open Book failed because it is already in book.");
			return;
		}
		// The target directory is set before startBook, so code that reads
		// Config.getTargetDirectoryPath during the open sees the new book.
		Config.setTargetDirectoryPath(path);
		Log.i(DEV, "open Book, TargetDirectoryPath="+Config.getTargetDirectoryPath());
		OpenBookOperation.getSelf().startBook(activity, path);
	
	}

	/**
	 * 以bookname搜下列路徑單找目標書 找到就拿去給其他用
	 * @param bookName ex. I00003  絕對不要帶副檔名 所以不要出現. 不然換傳回來NULL
	 * @return 目前僅會回單本資料夾路徑
	 */
	private String getBookPathByBookName(String bookName){

		// Searches two levels under each user folder of the root, skipping "Download", and returns
		// the first name match in listFiles order, e.g. "I00003" matches root/user/I00003 or
		// root/user/group/I00003; the name must be a bare folder name.
		File temp = null;
		/* 為避免 更動到SDCARD 這個變數的值  用暫存的接 改完後Config reset路徑 再切回去
		* */
		String tmpRootDirectoryPath = Config.ModifyRootDirectoryPath;
		if(Config.isTeachingCloud){
			Config.resetDirectoryPath();
		}
		temp = new File(Config.SDCardRoot+"/"+Config.ModifyRootDirectoryPath);

		/*
		回復 全域變數 一致性
		* */
		Config.ModifyRootDirectoryPath = tmpRootDirectoryPath;

		if(temp.exists()){

			/**
			 * user 資料夾
			 */
			File[] user = temp.listFiles();
			for(int i = 0;i < user.length;i++) {
				String usrStr = user[i].getAbsolutePath();
				// The last path segment is the folder name, used both for the "Download" skip and
				// for the match.
				String usrCStr = usrStr.substring(usrStr.lastIndexOf('/')+1, usrStr.length());// download
				if (usrCStr.equals("Download")) continue;

				if(user[i].isDirectory()){
					File indexFile = new File(user[i].getAbsolutePath());
					File[] x = indexFile.listFiles();
					// listFiles gives null for entries it cannot read, so those are skipped at
					// this level.
					if(x!=null){
						for(int y=0;y<x.length;y++){
							String str = x[y].getAbsolutePath();
							String s = str.substring(str.lastIndexOf('/')+1, str.length());

							if(s.equals(bookName)){
								return x[y].getAbsolutePath();
							}else{
								if(x[y].isDirectory()){
									File[] z = x[y].listFiles();
									for(int t=0;t < z.length;t++){
										String strx = z[t].getAbsolutePath();
										String sx = strx.substring(strx.lastIndexOf('/')+1, strx.length());
										if(sx.equals(bookName)){
											return z[t].getAbsolutePath();
										}
									}

								}
							}

						}
					}




				}

			}


		}else{
			Log.d(DEV, "getBookPathByBookName  temp not exist");
		}

		// In teaching-cloud mode a second fixed root under SDCardRoot is searched the same way
		// when the first gave no match.
		if(Config.isTeachingCloud){
			temp = new File(Config.SDCardRoot+"/WelleRo/TeachingCloudSelling");
			if(temp.exists()){
				/**
				 * user 資料夾
				 */
				File[] user = temp.listFiles();
				for(int i = 0;i < user.length;i++) {
					String usrStr = user[i].getAbsolutePath();
					String usrCStr = usrStr.substring(usrStr.lastIndexOf('/')+1, usrStr.length());// download
					if (usrCStr.equals("Download")) continue;

					if(user[i].isDirectory()){
						File indexFile = new File(user[i].getAbsolutePath());
						File[] x = indexFile.listFiles();
						if(x!=null){
							for(int y=0;y<x.length;y++){
								String str = x[y].getAbsolutePath();
								String s = str.substring(str.lastIndexOf('/')+1, str.length());

								if(s.equals(bookName)){
									return x[y].getAbsolutePath();
								}else{
									if(x[y].isDirectory()){
										File[] z = x[y].listFiles();
										for(int t=0;t < z.length;t++){
											String strx = z[t].getAbsolutePath();
											String sx = strx.substring(strx.lastIndexOf('/')+1, strx.length());
											if(sx.equals(bookName)){
												return z[t].getAbsolutePath();
											}
										}

									}
								}

							}
						}




					}

				}
			}else{
				Log.d(DEV, "getBookPathByBookName  temp2 not exist");
			}
		}







		// Null means no match in any searched root; callers treat null like an empty path.
		return null;
    }

	/**
	 * 依據 BOOKNAME 到 路徑內去找是否已經下載起來
	 * 此方法僅針對 一般單機作業 搜索路徑 (非雲端作業)
     */
	private String getBookPathByBookNameOnNormal(String bookName){

		// One level only: each user folder except "Download", matched case-insensitively, is
		// searched for a direct child directory with exactly the book's name.
		File temp = new File(Config.SDCardRoot+ File.separator+Config.ModifyRootDirectoryPath);
		if(!temp.exists()){
			Log.d(DEV, temp.getAbsolutePath()+" not exist.");
			return null;
		}
		File[] usr = temp.listFiles();

		for(int i = 0;i < usr.length;i++){

			if( usr[i].getName().equalsIgnoreCase("Download")){
				continue;
			}
			if(usr[i].isDirectory()){
				File[] b = usr[i].listFiles();
				for(File x:b){
					if(x.isDirectory() && x.getName().equals(bookName)){
						return x.getAbsolutePath();
					}
				}

			}
		}

		// Null when the root is missing or no user folder holds the book.
		return null;
	}

    /**
     * Every message sent this way is wrapped as a screen-sync message with the payload text.
     */
    private void sendMessageToService(GlobalSetting.ScreenSyncMessage msg, String optionMessage, byte[] data){
		MessagePackage pkg = new MessagePackage();
		pkg.addMessageDataTypeScreenSyncMessage(msg, optionMessage);
		MessagePackageController.sendMessageToServer(activity, pkg);
	}

	/**
	 * Main's receiver gets the text under "Message" and, when given, the options under
	 * "OptionMsg".
	 */
	private void sendMessageToMain(String _msg, String _options, byte[] data){
		String packageName =Config.PackageName;
		Intent i = new Intent(packageName+"MAIN_RECEIVER");
		Bundle b = new Bundle();
		b.putString("Message",_msg);
		if (_options != null)
			b.putString("OptionMsg", _options);
		i.putExtras(b);
		((Activity)activity).sendBroadcast(i);
	}
	
	/**
	 * Error Alert Message
	 */
	private void errorAlertMessage(int code){
		// Only some codes show an alert; the other three are only logged, and both room-not-found
		// codes also stop the service.
		final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setPositiveButton("OK",null);
		GlobalSetting.ErrorCode errCode=GlobalSetting.ErrorCode.fromInteger(code);
		if (errCode == GlobalSetting.ErrorCode.unverifiedConnection) {
			alert.setTitle("Unverified Connection");
			alert.show();
		} else if (errCode == GlobalSetting.ErrorCode.errorVersion) {
			alert.setTitle("Error Version");
			alert.show();
		} else if (errCode == GlobalSetting.ErrorCode.unknowRequest) {
			Log.e(DEV, "Unknow Request");
		} else if (errCode == GlobalSetting.ErrorCode.permissionDenied) {
			Log.e(DEV, "Permission Denied");
		} else if (errCode == GlobalSetting.ErrorCode.errorRequest) {
			Log.e(DEV, "Error Request");
		} else if (errCode == GlobalSetting.ErrorCode.noRoomAvailable) {
			Log.e(DEV, Utility.getString("noRoomAvailable", "無此會議"));
			alert.setTitle(Utility.getString("noRoomAvailable", "無此會議"));
			alert.show();

			stopServer();

		} else if (errCode == GlobalSetting.ErrorCode.noSuchRoomAvailable) {

			alert.setTitle(Utility.getString("noRoomAvailable", "無此會議"));
			alert.show();
			stopServer();
		}
	}


	/**
	 * Stops the service, cancelling the shared connection check timer first, then clears the wait
	 * flag and asks the owner to redraw the sync button.
	 */
	private void stopServer(){

		try{

			if (ServiceManager.connectionCheckTimer !=null){
				Log.d("connectionCheckTimer", "onDestroy connectionCheckTimer cancel");
				ServiceManager.connectionCheckTimer.cancel();
				ServiceManager.connectionCheckTimer = null;
			}
		}catch(Exception e){
			Log.e(DEV,e.toString());
		}
		Intent intent = new Intent(activity,ServiceManager.class);
		activity.stopService(intent);
		GlobalSetting.isInWaitFlag=false;
		buttonImageControlHandler.sendEmptyMessage(0);
	}
	/**
	 * Scans the XML as plain text rather than parsing it. Null input, empty input or text without
	 * RoomInfoList gives null; each RoomInfo becomes a map of RoomID, RoomName, UserCount and
	 * BeginTime.
	 */
	private  ArrayList<HashMap<String, String>> parseXMLString(String xmlString){
		Log.d(DEV, "parseXMLString xmlString=" + xmlString);
		ArrayList<HashMap<String, String>> roomList = null;
		
		String xml = xmlString;
		if (xml == null) return null;
		while (xml.length()>0)
		{
			if (xml.indexOf("<RoomInfoList>") > -1) {
				// 放 room 之前先得塞room List
				roomList = new ArrayList<HashMap<String, String>>();
				// Moves past the list tag so later searches see only the room entries.
				xml = xml.substring(xml.indexOf("<RoomInfoList>")+"<RoomInfoList>".length(), xml.length());
				continue;
			}
			if (xml.indexOf("<RoomInfo>") <= -1) {
				// 沒有房間資料了
				break;
			}
			HashMap<String, String> room = new HashMap<String, String>();
			
			// Each value runs from the end of the opening tag to one before "/Tag", the "<" of the
			// closing tag, e.g. "<RoomID>12</RoomID>" gives "12".
			room.put("RoomID", xml.substring(xml.indexOf("<RoomID>") + "<RoomID>".length(),xml.indexOf("/RoomID") - 1));
			room.put("RoomName", xml.substring(xml.indexOf("<RoomName>") + "<RoomName>".length(),xml.indexOf("/RoomName") - 1));
			room.put("UserCount", xml.substring(xml.indexOf("<UserCount>") + "<UserCount>".length(),xml.indexOf("/UserCount") - 1));
			room.put("BeginTime", xml.substring(xml.indexOf("<BeginTime>") + "<BeginTime>".length(),xml.indexOf("/BeginTime") - 1));
			
			// The text is cut just after this room's closing tag, so the next round's
			// first-occurrence searches land on the next room.
			xml = xml.substring(xml.indexOf("</RoomInfo>") + "</RoomInfo>".length(), xml.length());
			roomList.add(room);
		}
		return roomList;
	}
	/**
	 * Writes the reply to received.xml, parses it with ConferenceFileXMLParser, and returns the
	 * MeetingFileInfo map with a computed "Path" entry added, or null on any parse failure.
	 */
	private HashMap<String, Object> handleWebserviceStr(String str){

		String xmlPath		= Config.SDCardRoot+"/"+ Config.RootDirectoryPath+"/received.xml";
		File   indexXMLFile = new File(xmlPath);
		// Old content is deleted first, so a failed write leaves no file and parsing fails with
		// null rather than reading a stale reply.
		if (indexXMLFile.exists()){
			indexXMLFile.delete();
		}
		File dir = new File(Config.SDCardRoot+"/"+ Config.RootDirectoryPath);
		if (!dir.exists()){
			dir.mkdirs();
		}
		
		Log.d(DEV,"XMLpath="+xmlPath);
		Log.d(DEV,"str="+str);
		
		// getBytes uses the platform default charset for the file's bytes.
		byte[] buf = str.getBytes();

        try {
        	FileOutputStream f = new FileOutputStream(xmlPath);    
        	f.write(buf);
        	f.close();
            }
        catch (FileNotFoundException e) {
        	e.printStackTrace();
            }
        catch (IOException e) {
        	e.printStackTrace();
            }
        
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// External entities are turned off when the parser supports it; otherwise the defaults
		// stay.
		try {
			// 不解析外部實體
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 解析器不支援時維持預設
		}
		ConferenceFileXMLParser handler  = new ConferenceFileXMLParser(activity);

        try {    
            //取得SAXParser物件
            SAXParser parser = factory.newSAXParser();
            
            //開始剖析XML檔案
            parser.parse(new File(xmlPath),handler);    
        }catch (ParserConfigurationException e) {
        	return null;
        }catch (SAXException e){
        	return null;
        }catch (IOException e){
        	return null;
        }

        // Without a MeetingFileInfo element there is no map and null is returned.
        HashMap<String, Object> map = (HashMap<String, Object>)handler.getEbookhub().get("MeetingFileInfo");
        if (map == null){
        	return null;
        }
        String url =  map.get("eBookUrl").toString();
        
        // The file name is the URL's last segment without its extension, e.g. ".../I00003.zip"
        // gives "I00003".
        String fileName = url.substring(url.lastIndexOf("/")+1,url.lastIndexOf("."));
        String path = "";
        // Meeting versions "1.1" and "1.2" keep books under the room's Books folder; every other
        // version keeps them directly under the root directory.
        if (Config.meetingVersion.equals("1.1") || Config.meetingVersion.equals("1.2")){
        	path = Config.BaseTargetDirectoryPath+"/"+map.get("RoomID").toString()+"/Books/"+fileName;	
        }else{
        	path = Config.SDCardRoot+"/"+ Config.RootDirectoryPath+"/"+fileName;
        }
        map.put("Path",path);
        return map;
	}
}
