/*
 * Turns broadcast intents into actions on the shared reader state in Main.controller and
 * GlobalSetting: wait and retry dialogs, error alerts, page jumps, zoom and scroll, animations,
 * notes, screenshots, web-view and drawing-board sync, and stream updates. onReceive checks extras
 * keys in a fixed order. The wait-dialog, retry, application-sync and book-sync keys each end the
 * call. ErrorMessage, BookVersion and BookPageIndex fall through, so one intent can carry several
 * parts. A "Message" code then goes through a long if/else chain, and raw video data is handled
 * only when there is no Message key. Many handlers relay the same message to the server through
 * MessagePackageController when GlobalSetting marks this device as observable.
 */
package jalsanor.hamastars.ebook.socket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.synchronism.lobby.LobbyActivity;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * One instance owns a single ProgressDialog built at construction and reuses it for every connect
 * and reconnect wait. Every handler reads or writes static state such as Main.controller and the
 * GlobalSetting sync fields rather than fields of its own.
 */
public class EBookBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Shared by the connect and reconnect waits and by the Retry button. onReceive calls
	 * setMessage and show on it without a null check, so it relies on createUI having run in the
	 * constructor.
	 */
	ProgressDialog progressdialog;

	final String DEV = "EBookBroadcastReceiver";
	/**
	 * Context passed at construction. It is the parent for the spinner and the error alerts, and
	 * it starts and stops ServiceManager and SyncWebviewActivity. Several branches cast it to
	 * Activity and finish it, and those casts throw ClassCastException for any other kind of
	 * Context.
	 */
	Context activity;
	/**
	 * Holds only the most recent retry dialog, so a later connection-success message can dismiss
	 * it. Each RetryDialog broadcast replaces the reference.
	 */
	AlertDialog alertDialog;

	/**
	 * The dialog is built here, before any broadcast can arrive, so onReceive can show and hide it
	 * directly.
	 */
	public EBookBroadcastReceiver(Context activity) {

		// The nanoTime suffix tells apart the log lines of different receiver instances.
		Log.d(DEV, "Main BroadcastReceiver construct " + " ID="
				+ System.nanoTime());
		this.activity = activity;
		createUI();
	}

	public void createUI() {

		// The message set here is overwritten before each show in onReceive, with either the
		// connecting text or the reconnecting text.
		progressdialog = new ProgressDialog(activity);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setTitle("");
		progressdialog.setMessage("重新連線中，請稍候...");
		progressdialog.setIndeterminate(false);

		// The cancel button ends synchronisation entirely rather than just closing the dialog. The
		// button label comes from Utility.getString, which is given a fallback text.
		progressdialog.setButton(Utility.getString("cancelMsg", "取消"),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any failure in the teardown is only logged, so dialog.cancel() below
						// still runs and the spinner never stays stuck on screen.
						try {
							Log.e(DEV, "GlobalSetting.screenSynSocketClosed");
							// The state is reset first, so anything reading screenSynState during
							// the rest of the teardown already sees that no sync is active.
							GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
							// The timer is nulled after it is cancelled, so this check, and any
							// other null check on the same static field, treats it as gone on a
							// later cancel.
							if (ServiceManager.connectionCheckTimer != null) {
								Log.d("connectionCheckTimer",
										"onDestroy connectionCheckTimer cancel");
								ServiceManager.connectionCheckTimer.cancel();
								ServiceManager.connectionCheckTimer = null;
							}
							// ServiceManager is stopped through the same activity context that
							// starts it in the Retry handler.
							Intent intent = new Intent(activity,
									ServiceManager.class);
							activity.stopService(intent);
							// Clearing the wait flag here matches what the hide branches do when a
							// wait ends normally.
							GlobalSetting.isInWaitFlag = false;

							// Every link of the chain is null-checked because the controller and
							// its buttons may not exist yet. When they do, the sync button image
							// is refreshed to match the reset state.
							if (Main.controller != null
									&& Main.controller.buttonController != null
									&& Main.controller.buttonController.synButton != null)
								Main.controller.buttonController
										.buttonImageControl(Main.controller.buttonController.synButton);

						} catch (Exception e) {
							Log.e(DEV,
									"EBookBroadcastReceiver onReceive e="
											+ e.toString() + ", "
											+ e.getMessage());
						}

						dialog.cancel();
					}
				});

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Intents that GlobalSetting.verifyIntent rejects are dropped before any extras are read.
		if (!GlobalSetting.verifyIntent(context, intent))
			return;

		// Every later branch reads extras, so an intent without a bundle stops here.
		if (intent.getExtras() == null) {
			return;
		}

		// Reconnect wait toggle. true shows the spinner with the reconnecting text; false hides it
		// and clears isInWaitFlag, but only if it was showing. Nothing is done while
		// SyncWebviewActivity is the current activity. The return means any other keys in the same
		// intent are ignored.
		if (intent.getExtras().containsKey("ReconnectWaitingDialog")) {
			if (GlobalSetting.currentActivity instanceof SyncWebviewActivity)
				return;

			if (intent.getExtras().getBoolean("ReconnectWaitingDialog")) {
				progressdialog.setMessage("重新連線中，請稍候...");
				progressdialog.show();
			} else {
				if (progressdialog != null && progressdialog.isShowing()) {
					// hide() keeps the dialog object usable, so the same spinner can be shown
					// again by the next wait broadcast.
					progressdialog.hide();
					GlobalSetting.isInWaitFlag = false;
				}
			}

			return;
		}

		// Same toggle as the reconnect branch, with the connecting text instead. It has the same
		// web-view exclusion and the same early return.
		if (intent.getExtras().containsKey("ConnectWaitingDialog")) {
			if (GlobalSetting.currentActivity instanceof SyncWebviewActivity)
				return;

			if (intent.getExtras().getBoolean("ConnectWaitingDialog")) {
				progressdialog.setMessage("連線中，請稍候...");
				progressdialog.show();
			} else {
				if (progressdialog != null && progressdialog.isShowing()) {
					progressdialog.hide();
					GlobalSetting.isInWaitFlag = false;
				}
			}

			return;
		}

		// Builds a fresh alert titled with the RetryDialog text. The positive button has a null
		// listener and only closes the alert. The negative "Retry" button puts the app back into a
		// wait and restarts the service.
		if (intent.getExtras().containsKey("RetryDialog")) {
			if (GlobalSetting.currentActivity instanceof SyncWebviewActivity)
				return;

			String retryTitle = intent.getExtras().getString("RetryDialog");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(retryTitle);

			alertDialog = builder.create();
			// The positive label is looked up in Config.StringsDic with no fallback, unlike the
			// labels that go through Utility.getString.
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					Config.StringsDic.get("cancelMsg"),
					(DialogInterface.OnClickListener) null);

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Retry",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The spinner is shown only if it is not already up, so repeated Retry
							// taps don't stack show calls. The wait flag is set on every tap.
							if (!progressdialog.isShowing()) {
								progressdialog.setMessage("重新連線中，請稍候...");
								progressdialog.show();
							}
							GlobalSetting.isInWaitFlag = true;
							// The service is started only when ServiceManager.isRunning is false,
							// so a tap while it runs just shows the spinner. isReconnect is set
							// before startService is called.
							if (!ServiceManager.isRunning) {
								Intent intent = new Intent(activity,
										ServiceManager.class);
								ServiceManager.isReconnect = true;
								activity.startService(intent);
							}
						}
					});
			// With cancelable set to false, back or outside taps do nothing; the alert closes
			// through a button or through the alertDialog.dismiss() in the connection-success
			// handler.
			alertDialog.setCancelable(false);
			alertDialog.show();
			return;
		}

		// This branch does not return, so an intent carrying an error code still goes on to the
		// BookVersion, page and Message handling below.
		String errorMessage = intent.getExtras().getString("ErrorMessage");

		if (errorMessage != null) {
			// Integer.valueOf is not guarded here, so a non-numeric code throws
			// NumberFormatException and ends onReceive before anything below runs.
			this.errorAlertMessage(Integer.valueOf(errorMessage));

		}

		// Version gate: the whole intent is dropped when the sender's book version is lower than
		// the local one. For example, sender "1.2" against local "1.5" returns here, while "2.0"
		// against "1.5" carries on. An equal version also carries on.
		if (intent.getExtras().containsKey("BookVersion")) {
			String senderBookVersion = intent.getExtras().getString(
					"BookVersion");
			String receiverBookVersion = OpenBookOperation.getSelf()
					.getBookVersion(Config.getCurrentBookName());
			Log.d(DEV, "版本確認 " + senderBookVersion + " > "
					+ receiverBookVersion);

			// Stays 0 when the sender's text does not parse, so any positive local version then
			// drops the intent.
			float senderVersion = 0;
			try {
				senderVersion = Float.parseFloat(senderBookVersion);
			} catch (Exception e) {
				Log.d(DEV, "Float.parseFloat Error " + e.toString());
			}

			// Only the sender side is protected by a try; the local version is parsed inline.
			if (senderVersion < Float.parseFloat(receiverBookVersion)) {
				Log.d(DEV, "目前的書比Sender端的書還要新, 不處理此指令");
				return;
			}
		}

		// Set only in the block below. The screenshot handlers read it later, so it stays null
		// unless the intent has BookPageIndex and its Message is not one of the four
		// page-navigation codes.
		String bookPageIndex = null;
		if (intent.getExtras().containsKey("BookPageIndex")) {

			GlobalSetting.ScreenSyncMessage message = null;

			if (intent.getExtras().containsKey("Message")) {
				String messageString = intent.getExtras().getString("Message");
				String optionMsg = intent.getExtras().getString("optionMsg");
				message = GlobalSetting.ScreenSyncMessage
						.fromInteger(Integer.valueOf(messageString));
			}

			// The jump to BookPageIndex is skipped for prev, next, jump and request-index
			// messages, because their own handlers in the Message chain move the page using
			// optionMsg. A missing Message key leaves message null, and the jump is then applied.
			if (message == null
					|| (!(message == GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage
							|| message == GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage
							|| message == GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage || message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPageIndex))) {

				bookPageIndex = intent.getExtras().getString("BookPageIndex");

				try {
					// The page is changed only when the index differs from
					// Main.controller.CurrentSlice. A bad number or a null controller is only
					// logged.
					if (Integer.valueOf(bookPageIndex) != Main.controller.CurrentSlice)
						Main.controller.jumpPage(Integer.valueOf(bookPageIndex));

				} catch (Exception e) {
					Log.e(DEV, "BookPageIndex jumpPage Error: " + e.toString());
				}
			}
		}

		// Second pass over BookPageIndex for view geometry. ScalAndScrollMotherBoardString has the
		// form "ratio;{x,y}". For example, "1.5;{0.2,0.3}" resizes to 1.5, loads the origin image
		// because 1.5 > 1 (when Config.loadScaleImage is set), then scrolls to 0.2, 0.3. Any parse
		// or index failure is swallowed silently.
		if (intent.getExtras().containsKey("BookPageIndex")) {
			if (intent.getExtras().containsKey("ScalAndScrollMotherBoardString")) {
				String string = intent.getExtras().getString(
						"ScalAndScrollMotherBoardString");

				String scaleRatioString;
				String scrollString;
				String[] scaleAndScrollString = string.split(";");

				try {

					scaleRatioString = scaleAndScrollString[0];
					Main.controller.motherBoardContainer.reSizeBook(Double
							.parseDouble(scaleRatioString));
					// Below 1 loads thumbnails and above 1 loads full images. At exactly 1 neither
					// loader is called.
					if (Main.controller.motherBoardContainer.getScaleRatio() < 1) {
						if (Config.loadScaleImage)
							Main.controller.motherBoardContainer
									.loadThumbImage();
					} else if (Main.controller.motherBoardContainer
							.getScaleRatio() > 1) {
						if (Config.loadScaleImage)
							Main.controller.motherBoardContainer
									.loadOriginImage();
					}

					scrollString = scaleAndScrollString[1];
					// Keeps only the text between the first "{" and the first "}", so "{0.2,0.3}"
					// becomes "0.2,0.3" before it is split on the comma.
					scrollString = scrollString.substring(
							scrollString.indexOf("{") + 1,
							scrollString.indexOf("}"));
					String[] scrollStringArray = scrollString.split(",");
					double xDouble = Double.parseDouble(scrollStringArray[0]);
					double yDouble = Double.parseDouble(scrollStringArray[1]);

					Main.controller.motherBoardContainer.synScrollTo(xDouble,
							yDouble);

				} catch (Exception e) {

				}

			} else {
				// When there is no scale string and Config.isExecutiveYuanV2 is set, the view is
				// reset to scale 1.0 and scrolled to 0, 0. Failures are ignored.
				if (Config.isExecutiveYuanV2){
					try {
						Main.controller.motherBoardContainer.reSizeBook(1.0);
						Main.controller.motherBoardContainer.synScrollTo(0, 0);
					} catch (Exception e) {
					}
				}
				
			}
		}

		// Application-level web commands. WEB_OPENBROWSER launches SyncWebviewActivity only if it
		// is neither ready nor already opening. Any other command launches it if it is not
		// opening, and is added to MessageBuffer while the activity is not ready. When the
		// activity is already ready, the command is only logged here.
		if (intent.getExtras().containsKey("ApplicationSyncMessage")) {

			String applicationSyncMessage = intent.getExtras().getString(
					"ApplicationSyncMessage");

			// WEB_SCROLLTO commands are left out of this log line; every other command is logged.
			if (!applicationSyncMessage.contains("WEB_SCROLLTO"))
				Log.d(DEV, "applicationSyncMessage=" + applicationSyncMessage);

			try {

				if (applicationSyncMessage.equals("WEB_OPENBROWSER")) {
					if (!SyncWebviewActivity.isReady
							&& !SyncWebviewActivity.getIsOpening()) {
						// setIsOpening(true) is called before startActivity, so a second broadcast
						// that arrives before the activity is ready sees the flag and does not
						// launch another copy.
						SyncWebviewActivity.setIsOpening(true);

						Intent syncIntent = new Intent();
						syncIntent.setClass(activity,
								SyncWebviewActivity.class);

						// syncEnable=true is the only extra handed to SyncWebviewActivity.
						Bundle bundle = new Bundle();
						bundle.putBoolean("syncEnable", true);
						syncIntent.putExtras(bundle);
						activity.startActivity(syncIntent);
					}
				} else {
					Log.i(DEV, "SyncWebviewActivity.isOpening = "
							+ SyncWebviewActivity.getIsOpening());
					if (!SyncWebviewActivity.getIsOpening()) {
						SyncWebviewActivity.setIsOpening(true);

						Intent syncIntent = new Intent();
						syncIntent.setClass(activity,
								SyncWebviewActivity.class);

						Bundle bundle = new Bundle();
						bundle.putBoolean("syncEnable", true);
						syncIntent.putExtras(bundle);
						activity.startActivity(syncIntent);

					}

					if (SyncWebviewActivity.isReady) {
						Log.d(DEV, "SyncWebviewActivity is Ready.");
					} else {
						// Commands that arrive before the web view reports ready are buffered in
						// order, instead of being dropped.
						SyncWebviewActivity.MessageBuffer
								.add(applicationSyncMessage);
						Log.d(DEV, "MessageBuffer add" + " "
								+ applicationSyncMessage);
					}
				}
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}

			return;
		}

		// Whiteboard object sync in the form "index,name,rest". For example, "3,pen,a,b" splits
		// into four fields, field 2 is rejoined to "a,b", and the call is syncWhiteBoradObject(3,
		// "pen", "a,b"). Fewer than three fields, or a non-numeric index, throws and is logged.
		// The original string is relayed when this device is observable.
		if (intent.getExtras().containsKey("BookSyncMessage")) {

			String bookSyncMessageString = intent.getExtras().getString(
					"BookSyncMessage");

			Log.d(DEV, "BookSyncMessage=" + bookSyncMessageString);

			try {
				String[] bookSyncMessageStringArray = bookSyncMessageString
						.split(",");

				// the third field may itself contain commas, so rejoin the rest
				for (int i = 3; i < bookSyncMessageStringArray.length; i++)
					bookSyncMessageStringArray[2] += ","
							+ bookSyncMessageStringArray[i];

				Main.controller.syncWhiteBoradObject(
						Integer.parseInt(bookSyncMessageStringArray[0]),
						bookSyncMessageStringArray[1],
						bookSyncMessageStringArray[2]);

				// The relay sends the untouched bookSyncMessageString, not the rejoined fields.
				if (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
					MessagePackage syncPackage = new MessagePackage();
					syncPackage
							.addMessageDataTypeBookSyncMessage(bookSyncMessageString);

					MessagePackageController.sendMessageToServer(context,syncPackage);
				}
			} catch (Exception e) {
				Log.e(DEV, e.toString());
			}

			return;
		}

		// Numbered screen-sync messages. The three ifs for connection success, empty room and
		// sender change run on their own. The if/else chain starting at the return-to-bookcase
		// test then handles at most one message kind. optionMsg carries the per-message argument.
		if (intent.getExtras().containsKey("Message")) {

			String messageString = intent.getExtras().getString("Message");
			String optionMsg = intent.getExtras().getString("optionMsg");

			// A Message key with a null value stops here, before any parsing.
			if (messageString == null) {
				Log.d(DEV, "Message is null");
				return;
			}

			Log.d(DEV, "Message= " + messageString);
			// messageString is either an integer code or a text command such as "SendShot". A text
			// command leaves message null and is matched by the string comparisons further down.
			GlobalSetting.ScreenSyncMessage message = null;
			try {
				message = GlobalSetting.ScreenSyncMessage
						.fromInteger(Integer.valueOf(messageString));
			} catch (NumberFormatException e) {
				Log.d(DEV, "Message is not numeric: " + messageString);
			}

			// Replays already-played animations on the current slice with playSkipAnimation. For a
			// PlayAnimation message whose last entry equals optionMsg, that last entry is left
			// out. For example, "a1;a2;a3" with optionMsg "a3" skip-plays a1 and a2, and the
			// PlayAnimation handler further down then plays a3 with playAnimation.
			if (intent.getExtras().containsKey("AnimationsString")) {
				String messageDataTypePlayedAnimationsString = intent
						.getExtras().getString("AnimationsString");

				try {

					Log.i(DEV,
							"messageDataTypePlayedAnimations  AnimationsString "
									+ messageDataTypePlayedAnimationsString);

					String[] messageDataTypePlayedAnimationsArray = (messageDataTypePlayedAnimationsString
							.split(";"));
					boolean isJumpPageSync = false;

					// isJumpPageSync can only be true for screenSyncMessagePlayAnimation. Every
					// other message replays the full list.
					isJumpPageSync = ((message == GlobalSetting.ScreenSyncMessage.screenSyncMessagePlayAnimation
							&& ((messageDataTypePlayedAnimationsArray[messageDataTypePlayedAnimationsArray.length - 1] != null) && (messageDataTypePlayedAnimationsArray[messageDataTypePlayedAnimationsArray.length - 1]
							.equals(optionMsg)))) ? true: false);

					if (isJumpPageSync) {
						
						 for (int i = 0; i < messageDataTypePlayedAnimationsArray.length - 1; i++){
				                Main.controller.currentProcedureSlice().playSkipAnimation(messageDataTypePlayedAnimationsArray[i]);
						 }
					} else {
						for (int i = 0; i < messageDataTypePlayedAnimationsArray.length; i++){
			                Main.controller.currentProcedureSlice().playSkipAnimation(messageDataTypePlayedAnimationsArray[i]);
						 }
					}
				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}

			}

			// Connection success hides the wait spinner and dismisses the last retry alert. A
			// failing dismiss is ignored. This is a standalone if, so the chain below still runs
			// for the same message.
			if (message == GlobalSetting.ScreenSyncMessage.connectionMessageConnectionSuccess) {
				if (progressdialog != null && progressdialog.isShowing())
					progressdialog.hide();

				if (alertDialog != null) {
					try {
						alertDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}

			// On a non-host device, an optionMsg of "0", "false" or "False" means there is no
			// sender. The alert is stored in GlobalSetting.CheckExistRoomSenderalert so that the
			// sender-change check below can dismiss it later.
			if (message == GlobalSetting.ScreenSyncMessage.connectionMessageCheckExistRoomSender
					&& GlobalSetting.screenSynHostState == GlobalSetting.ScreenSynHostState.screenSyncStateNonHost) {

				if (optionMsg.equals("0") || optionMsg.equals("false")
						|| optionMsg.equals("False")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("目前尚未開始同步簡報，請稍後或自行翻閱資料");

					GlobalSetting.CheckExistRoomSenderalert = builder.create();
					GlobalSetting.CheckExistRoomSenderalert.setButton(AlertDialog.BUTTON_POSITIVE,
							Utility.getString("okMsg", "確定"),
							(DialogInterface.OnClickListener) null);
					GlobalSetting.CheckExistRoomSenderalert.show();

				}
			}

			// Either sender-changed code closes the pending no-sender alert, if one was ever
			// created.
			if ((message == GlobalSetting.ScreenSyncMessage.screenSyncMessageSenderChanged || (message == GlobalSetting.ScreenSyncMessage.connectionMessageSenderChanged))
					&& GlobalSetting.CheckExistRoomSenderalert != null) {

				GlobalSetting.CheckExistRoomSenderalert.dismiss();
			}

			// Return to the bookcase. This branch matches either the enum code or the screenshot
			// string constant. It clears Main.isOpening, finishes the sync web view if it is
			// current, releases the controller, finishes the host activity with a slide animation,
			// and relays the message when this device is observable. The release happens before
			// the finish.
			if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase
					|| messageString
							.equals(GlobalSetting.screenSynScreenShotReturnBookCase)) {
				Main.isOpening = false;

				if (GlobalSetting.currentActivity instanceof SyncWebviewActivity) {

					GlobalSetting.currentActivity.finish();
				}

				try {
					Main.controller.release();
				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}
				((Activity) activity).finish();
				((Activity) activity).overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);

				if (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
					MessagePackage nextPagePackage = new MessagePackage();
					nextPagePackage
							.addMessageDataTypeScreenSyncMessage(
									GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase,
									"");
					MessagePackageController.sendMessageToServer(context,nextPagePackage);
				}

			} else if (messageString
					.equals(GlobalSetting.serviceMessageRequestBookInfo)) {
				try {
					Log.d(DEV, "請求所有Book Info");
					Main.controller.requestAllBookInfo();
				} catch (Exception e) {
				}
			}

			else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage) {

				try {
					// optionMsg is parsed as an integer and passed to prevPage. A non-numeric
					// value or a missing controller is ignored silently.
					Main.controller.prevPage(
							Integer.valueOf(optionMsg).intValue());
				} catch (Exception e) {
				}

			} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage) {

				Log.d(DEV, " screenSynNextPage " + optionMsg);

				try {
					// Same parsing and silent failure as prevPage.
					Main.controller.nextPage(
							Integer.valueOf(optionMsg).intValue());
				} catch (Exception e) {
				}
			} else if ((message == GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage || message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPageIndex)) {
				try {
					// Jump and request-page-index are both applied as a jump to the page in
					// optionMsg.
					Main.controller.jumpPage(Integer.valueOf(optionMsg));
				} catch (Exception e) {
				}
			} else if ((message == GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote || message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookNote)) {
				// optionMsg is the whole-book note string, the form that getWholeBookNoteXMLString
				// produces on the sender in the book-info branch below. It is relayed with the
				// same message code it arrived with, whether Sync or Request.
				try {

					if (Main.controller!=null){
						Main.controller .changeNoteSourceByString(optionMsg);
					}else{
						Log.e(DEV, "screenSynChangeNote Main.controller is null");
					}
					if (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
						MessagePackage nextPagePackage = new MessagePackage();
						nextPagePackage.addMessageDataTypeScreenSyncMessage(
								message, optionMsg);

						MessagePackageController.sendMessageToServer(context,nextPagePackage);
					}
				} catch (Exception e) {
				}
			} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncPageNote) {
				// 加入單張頁面筆記同步
				try {
					// Single-page note sync. Unlike the whole-book case, failures here are logged
					// and the relay always uses the SyncPageNote code.
					Main.controller.changeSinglePageNoteByString(optionMsg);
					if (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
						MessagePackage nextPagePackage = new MessagePackage();
						nextPagePackage
								.addMessageDataTypeScreenSyncMessage(
										GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncPageNote,
										optionMsg);
						MessagePackageController.sendMessageToServer(context,nextPagePackage);
					}
				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}
			} else if ((message == GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleMothBoard)||(message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleMothBoard)) {
				// Applies the zoom ratio in optionMsg with the same thumbnail and origin
				// thresholds as above. The relay always sends the Scale code, even when a Request
				// code arrived.
				try {
					Main.controller.motherBoardContainer
							.reSizeBook(Double.parseDouble(optionMsg));
					if (Main.controller.motherBoardContainer.getScaleRatio() < 1) {
						if (Config.loadScaleImage)
							Main.controller.motherBoardContainer
									.loadThumbImage();
					} else if (Main.controller.motherBoardContainer
							.getScaleRatio() > 1) {
						if (Config.loadScaleImage)
							Main.controller.motherBoardContainer
									.loadOriginImage();
					}

					if (GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
						MessagePackage nextPagePackage = new MessagePackage();
						nextPagePackage
								.addMessageDataTypeScreenSyncMessage(
										GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleMothBoard,
										optionMsg);
						MessagePackageController.sendMessageToServer(context,nextPagePackage);
					}
				} catch (Exception e) {
				}

			} else if ((message == GlobalSetting.ScreenSyncMessage.screenSyncMessageScrollMotherBoard)||(message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScrollMotherBoard)) {
				// optionMsg is "{x,y}". For example, "{0.25,0.5}" scrolls to 0.25, 0.5. Nothing is
				// relayed.
				try {
					Log.d(DEV, "screenSyncMessageScrollMotherBoard "+optionMsg);
					optionMsg = optionMsg.substring(optionMsg.indexOf("{")+1, optionMsg.indexOf("}"));
					String[] scrollStringArray = optionMsg.split(",");
					
					double webViewScrollX = Double
							.parseDouble(scrollStringArray[0]);
					double webViewScrollY = Double
							.parseDouble(scrollStringArray[1]);

					Main.controller.motherBoardContainer.synScrollTo(
							webViewScrollX, webViewScrollY);
				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}

			} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleAndScrollMotherBoard||(message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleAndScrollMotherBoard)) {
				// Combined "ratio;{x,y}" form, parsed the same way as the BookPageIndex string
				// above. Failures are swallowed without a log.
				try {
					Log.d(DEV, "screenSyncMessageScaleAndScrollMotherBoard "+optionMsg);
					String[] scrollStringArray = optionMsg.split(";");

					Main.controller.motherBoardContainer
							.reSizeBook(Double.parseDouble(scrollStringArray[0]));
					if (Main.controller.motherBoardContainer.getScaleRatio() < 1) {
						if (Config.loadScaleImage)
							Main.controller.motherBoardContainer
									.loadThumbImage();
					} else if (Main.controller.motherBoardContainer
							.getScaleRatio() > 1) {
						if (Config.loadScaleImage)
							Main.controller.motherBoardContainer
									.loadOriginImage();
					}

					double webViewScrollX = 0;
					double webViewScrollY = 0;

					optionMsg = scrollStringArray[1];
					optionMsg = optionMsg.substring(optionMsg.indexOf("{")+1, optionMsg.indexOf("}"));
					scrollStringArray = optionMsg.split(",");
					webViewScrollX = Double
							.parseDouble(scrollStringArray[0]);
					webViewScrollY = Double
							.parseDouble(scrollStringArray[1]);

					Main.controller.motherBoardContainer.synScrollTo(
							webViewScrollX, webViewScrollY);
				} catch (Exception e) {
				}

			} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPlayedAnimations) {
				// Skip-plays every semicolon-separated entry of optionMsg, with no last-entry
				// exception.
				try {

					Log.i(DEV,
							"screenSyncMessageRequestPlayedAnimations "
									+ optionMsg);

					String[] messagePlayedAnimationsArray = (optionMsg
							.split(";"));
					for (int i = 0; i < messagePlayedAnimationsArray.length; i++){
		                Main.controller.currentProcedureSlice().playSkipAnimation(messagePlayedAnimationsArray[i]);
					 }

				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}

			} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScreenshot) {

				// Draws the stored screenshot bytes from GlobalSetting.ScreenshotImageByte at
				// bookPageIndex. It does nothing unless the intent also carried BookPageIndex and
				// the bytes have been set.
				try {

					Log.i(DEV,
							"screenSyncMessageRequestScreenshot BookPageIndex = "
									+ bookPageIndex);

					if (bookPageIndex != null
							&& GlobalSetting.ScreenshotImageByte != null) {

						byte[] picByte = GlobalSetting.ScreenshotImageByte;

						if (picByte != null) {
							Log.i(DEV, "picByte " + picByte.length);
						} else {
							Log.i(DEV, "picByte is null");
						}

						Main.controller.screenshotView.setImage(
								Integer.parseInt(bookPageIndex), picByte);

					}

				} catch (Exception e) {
					Log.e(DEV, "screenSyncMessageRequestScreenshot "
							+ e.toString());
				}

			} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessagePlayAnimation) {
				// Plays one animation normally. It pairs with the AnimationsString handling above,
				// which leaves this entry out of the skip replay.
				try {
					Log.d(DEV, "screenSyncMessagePlayAnimation " + optionMsg);
					Main.controller.currentProcedureSlice().playAnimation(optionMsg);

				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}

			} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageShowScreenshot) {

				// Like the request case, but it also marks this device as Receiver unless it is
				// currently in the Send state, and it resets the screenshot button board.
				try {

					Log.i(DEV,
							"screenSyncMessageRequestScreenshot BookPageIndex = "
									+ bookPageIndex);

					if (bookPageIndex != null
							&& GlobalSetting.ScreenshotImageByte != null) {

						byte[] picByte = GlobalSetting.ScreenshotImageByte;
						Main.controller.screenshotView.setImage(
								Integer.parseInt(bookPageIndex), picByte);

						if (Main.controller.getScreenShotState() != GlobalSetting.ScreenShotState.Send)
							Main.controller
									.setScreenShotState(GlobalSetting.ScreenShotState.Receiver);

						Main.controller.screenShotButtonBoard.reset();
					}

				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}

			} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageHideScreenshot) {

				// Clears the screenshot at bookPageIndex by passing null bytes, and sets the state
				// to Close.
				try {

					Log.i(DEV,
							"screenSyncMessageHideScreenshot BookPageIndex = "
									+ bookPageIndex);

					if (bookPageIndex != null) {
						Main.controller.screenshotView.setImage(
								Integer.parseInt(bookPageIndex), null);
						Main.controller
								.setScreenShotState(GlobalSetting.ScreenShotState.Close);

						Main.controller.screenShotButtonBoard.reset();
					}

				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}

			} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookState) {

			} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageScreenImageSyncMode) {
				Log.d(DEV, "screenSyncMessageScreenImageSyncMode ");
				// Starts a screenshot only when screenshots are enabled and the last path segment
				// of the open book's directory equals optionMsg. For example, "/sdcard/books/abc"
				// gives "abc". Unlike the RequestSyncInfo branch, a trailing slash is not stripped
				// here.
				if (Config.screenSynScreenShotEnable) {
					String targetDirectoryPath = Config.getTargetDirectoryPath();
					String fileName = targetDirectoryPath.substring(targetDirectoryPath.lastIndexOf("/") + 1,
							targetDirectoryPath.length());

					Log.d(DEV, "fileName=" + fileName + "   optionMsg="
							+ optionMsg);
					if (fileName.equals(optionMsg)) {
						Log.d(DEV, "start ScreenShot");
						boolean flag = false;
						// a missing controller skips the screenshot instead of retrying
						while (!flag) {
							// The loop makes at most one attempt: success breaks out, and a
							// NullPointerException sets the flag that ends it.
							try {

								Main.controller.startScreenShot();
								break;
							} catch (NullPointerException e) {
								Log.e(DEV, "startScreenShot " + e.toString());
								flag = true;
							}
						}
					}
				}

			} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageStartExam) {
				// optionMsg is "uid;page". The exam id is stored on the controller and the view
				// jumps to the page. Page turning is enabled once both have been applied.
				try {
					String s[] = optionMsg.split(";");
					String examUid = s[0];
					String pageNumber = s[1];

					Main.controller.examUID = examUid;
					Main.controller.jumpPage(Integer.valueOf(pageNumber));
					Log.d(DEV, "examUID=" + examUid + "   pageNum="
							+ pageNumber);
					Main.TurnPageEnable = true;
				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}

			}

			else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageEndExam) {
				try {
					// Ending an exam only turns page turning back on.
					Main.TurnPageEnable = true;
				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}

			} else if (messageString.equals("SendShot")) {

				// Only a device in the sender state, with screen sync enabled, answers SendShot.
				if (Config.screenSynchronousEnable
						&& GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender)
					Main.controller.sendScreenShot();

			} else if (messageString
					.equals(GlobalSetting.serviceMessageSendAllBookInfo)) {

				// Sends the full current view to the other side: the open book's directory name,
				// then the current slice as a jump, the whole-book notes, and finally zoom and
				// scroll. Config.screenSyncVersion decides whether zoom and scroll go as one
				// combined message or as two separate ones.
				Log.d(DEV, "收到 serviceMessageSendAllBookInfo "
						+ GlobalSetting.serviceMessageSendAllBookInfo);
				String targetDirectoryPath = Config.getTargetDirectoryPath();
				String fileName = targetDirectoryPath.substring(targetDirectoryPath.lastIndexOf("/") + 1,
						targetDirectoryPath.length());

				MessagePackage bookNamePackage = new MessagePackage();
				bookNamePackage
						.addMessageDataTypeScreenSyncMessage(
								GlobalSetting.ScreenSyncMessage.screenSyncMessageOpenBook,
								fileName);
				MessagePackageController.sendMessageToServer(context,bookNamePackage);

				Main.controller.sendBroadcast(
						GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage,
						String.valueOf(Main.controller.CurrentSlice));

				Main.controller
						.sendBroadcast(
								GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote,
								Main.controller.getWholeBookNoteXMLString());

				if (Config.screenSyncVersion >= 1.6){

					if (Config.motherboardContainerLayoutFix){
						// Scroll is sent as a fraction of the layout size times the ratio. For
						// example, scrollX 300 over width 1200 at ratio 2 gives 0.5. This branch
						// divides by getLayerWidth instead of getWidth. A zero size gives Infinity
						// or NaN rather than an exception, because the division is done in double.
						double webViewScrollX = Main.ScrollView.getScrollX()
								/ (double) Main.controller.motherBoardContainer
										.getLayerWidth()
								* Main.controller.motherBoardContainer
										.getScaleRatio();
						double webViewScrollY = Main.ScrollView.getScrollY()
								/ (double) Main.controller.motherBoardContainer
										.getHeight()
								* Main.controller.motherBoardContainer
										.getScaleRatio();
						Log.d(DEV, "{" + webViewScrollX + "," + webViewScrollY
								+ "}");

						Main.controller
								.sendBroadcast(
										GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleAndScrollMotherBoard,
										String.valueOf(Main.controller.motherBoardContainer
												.getScaleRatio())
												+ ";"
												+ "{"
												+ webViewScrollX
												+ ","
												+ webViewScrollY
												+ "}");
					}else{
						// Same formula, using getWidth for the horizontal size.
						double webViewScrollX = Main.ScrollView.getScrollX()
								/ (double) Main.controller.motherBoardContainer
										.getWidth()
								* Main.controller.motherBoardContainer
										.getScaleRatio();
						double webViewScrollY = Main.ScrollView.getScrollY()
								/ (double) Main.controller.motherBoardContainer
										.getHeight()
								* Main.controller.motherBoardContainer
										.getScaleRatio();
						Log.d(DEV, "{" + webViewScrollX + "," + webViewScrollY
								+ "}");

						Main.controller
								.sendBroadcast(
										GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleAndScrollMotherBoard,
										String.valueOf(Main.controller.motherBoardContainer
												.getScaleRatio())
												+ ";"
												+ "{"
												+ webViewScrollX
												+ ","
												+ webViewScrollY
												+ "}");
					}

				} else {
					// Older protocol: zoom and scroll are sent separately, using the same
					// fractional scroll formula.
					Main.controller
							.sendBroadcast(
									GlobalSetting.ScreenSyncMessage.screenSyncMessageScaleMothBoard,
									String.valueOf(Main.controller.motherBoardContainer
											.getScaleRatio()));

					double webViewScrollX = Main.ScrollView.getScrollX()
							/ (double) Main.controller.motherBoardContainer
									.getWidth()
							* Main.controller.motherBoardContainer
									.getScaleRatio();
					double webViewScrollY = Main.ScrollView.getScrollY()
							/ (double) Main.controller.motherBoardContainer
									.getHeight()
							* Main.controller.motherBoardContainer
									.getScaleRatio();

					Main.controller
							.sendBroadcast(
									GlobalSetting.ScreenSyncMessage.screenSyncMessageScrollMotherBoard,
									"{" + webViewScrollX + ","
											+ webViewScrollY + "}");
				}

			} else if (message == GlobalSetting.ScreenSyncMessage.screenSyncMessageSetSyncState
					|| message == GlobalSetting.ScreenSyncMessage.connectionMessageSetSyncState) {

				// 改變狀態
				Log.d(DEV, "改變狀態");
				// The new state is an integer read by ServiceManager.byteArrayToInt from the start
				// of ByteArray. Each state value touches only its own group of fields: sync role,
				// host role or observe role.
				byte[] byteArray = intent.getExtras().getByteArray("ByteArray");

				if (byteArray != null) {
					GlobalSetting.ScreenSynState state = GlobalSetting.ScreenSynState
							.fromInteger(ServiceManager
									.byteArrayToInt(byteArray, 0));
					Log.d(DEV, "ScreenState = "
							+ ServiceManager.byteArrayToInt(byteArray, 0));

					// None resets all three role fields and sets firstTimeScreenSyn again.
					if (state == GlobalSetting.ScreenSynState.screenSynStateNone) {

						GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
						GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateNonHost;
						GlobalSetting.screenSynObserveState = GlobalSetting.ScreenSynObserveState.screenSyncStateNone;
						GlobalSetting.firstTimeScreenSyn = true;

					} else if (state == GlobalSetting.ScreenSynState.screenSynStateSender) {

						Main.TurnPageEnable = true;
						GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateSender;

					} else if (state == GlobalSetting.ScreenSynState.screenSynStateReceiver) {

						GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateReceiver;

						// 詢問BookName
						Log.d(DEV, "screenSyncMessageRequestBookName");
						// A new receiver asks the server for the book name, the browser URL and
						// the browser scroll, in that order.
						MessagePackage bookNamePackage = new MessagePackage();
						bookNamePackage
								.addMessageDataTypeScreenSyncMessage(
										GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookName,
										"");
						MessagePackageController.sendMessageToServer(context,bookNamePackage);

						MessagePackage browserPackage = new MessagePackage();
						browserPackage
								.addMessageDataTypeBrowserSyncMessage(
										GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL,
										"");
						MessagePackageController.sendMessageToServer(context,browserPackage);

						MessagePackage browserPackage2 = new MessagePackage();
						browserPackage2
								.addMessageDataTypeBrowserSyncMessage(
										GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll,
										"");
						MessagePackageController.sendMessageToServer(context,browserPackage2);

					} else if (state == GlobalSetting.ScreenSynState.screenSyncStateHost) {

						GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateHost;

					} else if (state == GlobalSetting.ScreenSynState.screenSyncStateNonHost) {

						GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateNonHost;

					} else if (state == GlobalSetting.ScreenSynState.screenSyncStateObserver) {

						GlobalSetting.screenSynObserveState = GlobalSetting.ScreenSynObserveState.screenSyncStateObserver;

					} else if (state == GlobalSetting.ScreenSynState.screenSyncStateObservable) {

						GlobalSetting.screenSynObserveState = GlobalSetting.ScreenSynObserveState.screenSyncStateObservable;

					}

					// The sync button image is refreshed to match the new state, with each link
					// null-checked and any failure ignored.
					try {
						if (Main.controller!=null&&
								Main.controller.buttonController!=null&&
								Main.controller.buttonController.synButton!=null)
							Main.controller.buttonController
									.buttonImageControl(Main.controller.buttonController.synButton);
					} catch (Exception e) {
					}
				}

				// The wait flag is cleared even when no byte array came with the message.
				GlobalSetting.isInWaitFlag = false;
			} else if (message == GlobalSetting.ScreenSyncMessage.connectionMessageRequestSyncInfo) {
				// Decides whether this device is showing the book named in the sync info. With no
				// BookName extra, or a null target path, it counts as being in the bookcase. A
				// directory name different from BookName counts as another book. In either case
				// the controller is released, the activity is finished, and onReceive returns.
				String bookName = null;
				boolean isInOtherBook = false;
				boolean isInBookCase = false;

				if (intent.getExtras().containsKey("BookName")) {
					bookName = intent.getExtras().getString("BookName");

					String currentBookName = null;

					String targetDirectoryPath = Config.getTargetDirectoryPath();
					Log.i("20140212", "EBookBroadcastReceiver"
							+ "packageBookName=" + bookName + " path="
							+ Config.getTargetDirectoryPath());
					if (targetDirectoryPath != null) {
						// A trailing slash is stripped first, so "/x/books/abc/" still yields
						// "abc" below.
						if (targetDirectoryPath.endsWith("/")) {
							targetDirectoryPath = targetDirectoryPath
									.substring(0, targetDirectoryPath.length() - 1);
						}

						currentBookName = targetDirectoryPath.substring(targetDirectoryPath.lastIndexOf("/") + 1,
								targetDirectoryPath.length());
					}

					if (currentBookName == null || (currentBookName != null && currentBookName.equals(""))) {

						if (currentBookName != null
								&& !bookName.equals(currentBookName)) {
							isInOtherBook = true;
						} else if (currentBookName != null
								&& bookName.equals(currentBookName)) {

						} else if (currentBookName == null) {
							isInBookCase = true;
						}
					} else {
						if (currentBookName != null
								&& !bookName.equals(currentBookName)) {
							isInOtherBook = true;
						}

						if (currentBookName != null
								&& bookName.equals(currentBookName)) {

						} else if (currentBookName == null) {
							isInBookCase = true;
						}
					}
				} else {
					isInBookCase = true;
				}

				// Release happens before finish, and the return stops any further handling of this
				// intent.
				if (isInOtherBook || isInBookCase) {
					Log.i("20140212",
							"EBookBroadcastReceiver isInOtherBook or isInBookCase");

					try {
						Main.controller.release();
					} catch (Exception e) {
						Log.e(DEV, e.toString());
					}

					((Activity) activity).finish();

					return;
				} else if (intent.getExtras().containsKey("BookName")) {
				}
			} else if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL
					|| message == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll
					|| message == GlobalSetting.ScreenSyncMessage.browserSyncMessageOpenBrowser
					|| message == GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser
					|| message == GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL
					|| message == GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser) {

				// Web-sync commands are ignored while the lobby is the current activity.
				if (GlobalSetting.currentActivity instanceof LobbyActivity) {
					Log.i(DEV, "現在在大廳, 不接收網頁同步指令");
					return;
				}

				String message2 = "";

				// Maps each browser code to the text command format used by SyncWebviewActivity.
				// Request-URL and navigate both become WEB_NAVIGATETO, and request-scroll and
				// scroll both become WEB_SCROLLTO.
				if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestURL)
					message2 = "WEB_NAVIGATETO:" + optionMsg;
				else if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageRequestBrowserScroll)
					message2 = "WEB_SCROLLTO:" + optionMsg;
				else if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageOpenBrowser)
					message2 = "WEB_OPENBROWSER";
				else if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageCloseBrowser)
					message2 = "WEB_CLOSEBROWSER";
				else if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageNavigateToURL)
					message2 = "WEB_NAVIGATETO:" + optionMsg;
				else if (message == GlobalSetting.ScreenSyncMessage.browserSyncMessageScrollBrowser)
					message2 = "WEB_SCROLLTO:" + optionMsg;

				Log.d("20140212", "EBookBroadcast收到網頁同步指令 " + message2);

				try {
					// A browser command with no BookName extra releases the controller and closes
					// the reader, with the same slide animation as returning to the bookcase.
					if (!intent.getExtras().containsKey("BookName")) {

						try {
							Main.controller.release();
						} catch (Exception e) {
							Log.e(DEV, e.toString());
						}

						((Activity) activity).finish();

						((Activity) activity).overridePendingTransition(
								android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);

						return;
					}

					Log.i(DEV, "網頁同步書名"
							+ intent.getExtras().getString("BookName"));
					Log.i(DEV, "目前書名" + Config.getCurrentBookName());

					// The command is dropped when it is for a different book. A null current book
					// name lets it through.
					if (Config.getCurrentBookName() != null
							&& !intent.getExtras().getString("BookName")
									.equals(Config.getCurrentBookName())) {
						return;
					}

					// From here on this follows the ApplicationSyncMessage logic: launch once, and
					// buffer while not ready.
					if (message2.equals("WEB_OPENBROWSER")) {
						if (!SyncWebviewActivity.isReady
								&& !SyncWebviewActivity.getIsOpening()) {
							SyncWebviewActivity.setIsOpening(true);

							Intent syncIntent = new Intent();
							syncIntent.setClass(activity,
									SyncWebviewActivity.class);

							Bundle bundle = new Bundle();
							bundle.putBoolean("syncEnable", true);
							syncIntent.putExtras(bundle);
							activity.startActivity(syncIntent);

						}
					} else {
						Log.i(DEV, "SyncWebviewActivity.isOpening = "
								+ SyncWebviewActivity.getIsOpening());
						Log.d("20140212",
								"SyncWebviewActivity.isOpening = "
										+ SyncWebviewActivity.getIsOpening());
						if (!SyncWebviewActivity.getIsOpening()) {
							SyncWebviewActivity.setIsOpening(true);

							Intent syncIntent = new Intent();
							syncIntent.setClass(activity,
									SyncWebviewActivity.class);

							Bundle bundle = new Bundle();
							bundle.putBoolean("syncEnable", true);
							syncIntent.putExtras(bundle);
							activity.startActivity(syncIntent);

						}

						if (!SyncWebviewActivity.isReady) {
							// While the web view is not ready, a scroll command that comes with a
							// non-empty BrowserURLString is buffered as WEB_NAVIGATETO with that
							// URL, in place of the scroll.
							if (message2.contains("WEB_SCROLLTO:")) {
								String url = intent.getExtras().getString(
										"BrowserURLString");
								if (url != null && !url.equals("")) {
									message2 = "WEB_NAVIGATETO:" + url;
									SyncWebviewActivity.MessageBuffer
											.add(message2);
									Log.d(DEV, "MessageBuffer add" + " "
											+ message2);
								} else {
									SyncWebviewActivity.MessageBuffer
											.add(message2);
									Log.d(DEV, "MessageBuffer add" + " "
											+ message2);
								}
							} else {
								SyncWebviewActivity.MessageBuffer
										.add(message2);
								Log.d(DEV, "MessageBuffer add" + " " + message2);
							}
							Log.d(DEV, "MessageBuffer add" + " " + message2);
						}

					}

				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}

			} else if (message == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllUserStreamStateInfo) {

				Log.d(DEV,
						"streamSyncMessageRequestAllVideoStreamList optionMsg="
								+ optionMsg);

				// All three stream-list messages hand optionMsg to webCamView.updateList when a
				// view is registered.
				if (GlobalSetting.webCamView != null)
					GlobalSetting.webCamView.updateList(optionMsg);

			} else if (message == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllAudioStreamList) {

				Log.d(DEV,
						"streamSyncMessageRequestAllVideoStreamList optionMsg="
								+ optionMsg);

				try {
					if (GlobalSetting.webCamView != null)
						GlobalSetting.webCamView.updateList(optionMsg);
				} catch (Exception e) {
				}
			} else if (message == GlobalSetting.ScreenSyncMessage.streamSyncMessageRequestAllVideoStreamList) {

				Log.d(DEV,
						"streamSyncMessageRequestAllVideoStreamList optionMsg="
								+ optionMsg);

				try {
					if (GlobalSetting.webCamView != null)
						GlobalSetting.webCamView.updateList(optionMsg);
				} catch (Exception e) {
				}
			}

			else if (message == GlobalSetting.ScreenSyncMessage.noteSyncMessageDraw) {

				// Adds a single drawing action described by optionMsg to the dual sync controller.
				Main.controller.dualSyncController
						.addSingleActionByString(optionMsg);

			} else if (message == GlobalSetting.ScreenSyncMessage.noteSyncMessageStartSyncNote) {
				try {

					// Start and Show both open the drawing board with the receiver's activity
					// context; End and Hide both close it.
					Main.controller.multiDrawController
							.openDrawingBoard(activity);

				} catch (Exception e) {
				}
			} else if (message == GlobalSetting.ScreenSyncMessage.noteSyncMessageEndSyncNote) {
				try {

					Main.controller.multiDrawController
							.closeDrawingBoard();
				} catch (Exception e) {
				}
			} else if (message == GlobalSetting.ScreenSyncMessage.noteSyncMessageShowDrawingBoard) {
				try {
					Main.controller.multiDrawController
							.openDrawingBoard(activity);
				} catch (Exception e) {
				}
			} else if (message == GlobalSetting.ScreenSyncMessage.noteSyncMessageHideDrawingBoard) {

				try {
					Main.controller.multiDrawController
							.closeDrawingBoard();
				} catch (Exception e) {
				}
			}

		} else if (intent.getExtras().containsKey("VideoStream")) {

			// Reached only when the intent has no Message key. The raw ByteArray extra is handed
			// to the webcam view.
			try {

				if (GlobalSetting.webCamView != null)
					GlobalSetting.webCamView.updateVideoData(intent.getExtras()
							.getByteArray("ByteArray"));

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Looks for an entry named inputBookName under SDCardRoot/ModifyRootDirectoryPath. It checks
	 * the children of every top-level directory except "Download", and the grandchildren inside
	 * those children that are directories. It returns the absolute path of the first match, file
	 * or directory, or null. For example, root/A/name or root/A/B/name can match, but root/name
	 * cannot. The search order follows File.listFiles, which guarantees no ordering.
	 */
	public String getBookPathByBookName(String inputBookName) {
		String currentBookPath = null;

		String bookLocalPath = Config.SDCardRoot + "/"
				+ Config.ModifyRootDirectoryPath;
		File tempFile = new File(bookLocalPath);

		if (tempFile.exists()) {
			File[] firstTemp = tempFile.listFiles();
			for (int i = 0; i < firstTemp.length; i++) {
				String fileName = firstTemp[i].getAbsolutePath();
				fileName = fileName.substring(fileName.lastIndexOf('/') + 1,
						fileName.length());

				// "Download" is skipped only at the top level; deeper entries with that name are
				// still searched.
				if (!fileName.equals("Download")) {

					if (firstTemp[i].isDirectory()) {

						File[] content = new File(
								firstTemp[i].getAbsolutePath()).listFiles();

						if (content != null) {
							for (int j = 0; j < content.length; j++) {
								fileName = content[j].getAbsolutePath();
								fileName = fileName.substring(
										fileName.lastIndexOf('/') + 1,
										fileName.length());

								// Names are compared exactly against the last path segment, so the
								// match is case-sensitive.
								if (fileName.equals(inputBookName)) {
									currentBookPath = content[j]
											.getAbsolutePath();
									return currentBookPath;
								} else if (content[j].isDirectory()) {

									File[] subContent = content[j].listFiles();

									for (int k = 0; k < subContent.length; k++) {
										fileName = subContent[k]
												.getAbsolutePath();
										fileName = fileName.substring(
												fileName.lastIndexOf('/') + 1,
												fileName.length());

										if (fileName.equals(inputBookName)) {
											currentBookPath = subContent[k]
													.getAbsolutePath();
											return currentBookPath;
										}
									}
								}
							}
						}

					}
				}
			}
		} else {
			Log.d(DEV, "getBookPathByBookName  temp not exist");
		}

		return null;
	}

	/**
	 * Shows an OK-only alert for three error codes: unverified connection, wrong version and no
	 * room available. permissionDenied, noSuchRoomAvailable and any unmapped code show nothing.
	 * The constructor's context is used here, not the broadcast's context.
	 */
	private void errorAlertMessage(int errorNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setPositiveButton("OK", null);

		GlobalSetting.ErrorCode error = GlobalSetting.ErrorCode
				.fromInteger(errorNumber);

		if (error == GlobalSetting.ErrorCode.unverifiedConnection) {
			builder.setTitle("Unverified Connection");
			builder.show();
		} else if (error == GlobalSetting.ErrorCode.errorVersion) {
			builder.setTitle("Error Version");
			builder.show();
		}

		else if (error == GlobalSetting.ErrorCode.permissionDenied) {

		} else if (error == GlobalSetting.ErrorCode.noRoomAvailable) {
			builder.setTitle(Utility.getString("noRoomAvailable", "無此會議"));
			builder.show();
		}

		else if (error == GlobalSetting.ErrorCode.noSuchRoomAvailable) {

		}
	}

}
