/*
 * Turns synchronisation broadcasts into UI actions: a reconnect spinner, a retry alert, or command
 * strings posted to the static handler. onReceive first requires GlobalSetting.verifyIntent to
 * pass and the extras to be non-null, then tests extras keys in a fixed order. The waiting-dialog
 * and retry keys end handling early, while the book-sync and "Message" branches can both run for
 * one intent. Commands are "WEB_NAVIGATETO:" plus a URL, "WEB_SCROLLTO:" plus the option text,
 * "WEB_OPENBROWSER" or "WEB_CLOSEBROWSER", and are dropped while syncWebviewReceicerHandler is
 * null. The constructor builds the spinner dialog once and every branch reuses it.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;
import jalsanor.hamastars.ebook.utility.Utility;

public class SyncWebviewActivityReceicer extends BroadcastReceiver {
	/**
	 * Read only in the scroll-browser branch, to compare its currentURL with the incoming URL, so
	 * it has to be assigned before such a message arrives.
	 */
	public SyncWebviewActivity syncWebviewActivity;
	/**
	 * Used both to build the spinner dialog and to start or stop ServiceManager.
	 */
	Context activity;
	/**
	 * Keeps the latest retry dialog so that a later connection-success message can dismiss it.
	 */
	AlertDialog alertDialog;
	ProgressDialog progressdialog;
	final String DEV = "SyncWebviewActivityReceicer";
	/**
	 * Static, so every receiver instance posts its commands to the same handler; other code sets
	 * it.
	 */
	public static Handler syncWebviewReceicerHandler;

	public SyncWebviewActivityReceicer(Context activity) {
		Log.d(DEV, "SyncWebviewActivityReceicer BroadcastReceiver construct  ID="
				+ System.nanoTime());
		this.activity = activity;
		// Building the dialog here means progressdialog already exists when onReceive shows or
		// hides it.
		createUI();
	}

	/**
	 * The cancel button ends synchronisation altogether: it resets the sync state to none, stops
	 * ServiceManager, cancels the connection-check timer, clears the wait flag and redraws the
	 * sync button.
	 */
	public void createUI() {
		progressdialog = new ProgressDialog(activity);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setTitle("");
		progressdialog
				.setMessage("\u91CD\u65B0\u9023\u7DDA\u4E2D\uFF0C\u8ACB\u7A0D\u5019...");
		progressdialog.setIndeterminate(false);
		progressdialog.setButton(Utility.getString("cancelMsg", "取消"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Errors are only logged, so dialog.cancel below still closes the spinner.
				try {
					Log.e(DEV, "GlobalSetting.screenSynSocketClosed");
					GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
					Intent mIntent = new Intent(activity, ServiceManager.class);
					activity.stopService(mIntent);
					if (ServiceManager.connectionCheckTimer != null) {
						Log.d("connectionCheckTimer",
								"onDestroy connectionCheckTimer cancel");
						ServiceManager.connectionCheckTimer.cancel();
						// Cleared so that later null checks treat the timer as gone.
						ServiceManager.connectionCheckTimer = null;
					}
					GlobalSetting.isInWaitFlag = false;
					// Each link of the chain is checked because the controller or its button may
					// not exist yet.
					if (Main.controller != null) {
						if (Main.controller.buttonController != null) {
							if (Main.controller.buttonController.synButton != null) {
								Main.controller.buttonController
										.buttonImageControl(Main.controller.buttonController.synButton);
							}
						}
					}
				} catch (Exception e) {
					Log.e(DEV, "SyncWebviewActivityReceicer onReceive e="
							+ e.toString() + ", " + e.getMessage());
				}
				dialog.cancel();
			}
		});
	};

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!GlobalSetting.verifyIntent(context, intent)) {
			return;
		}
		if (intent.getExtras() == null) {
			Log.w(DEV, "intent.getExtras() is null, return");
			return;
		}

		// Below this version the raw JSON string is passed on unchanged and handling stops; newer
		// versions skip this key and carry on to the checks below.
		if (Config.screenSyncVersion < 1.6) {
			if (intent.getExtras().containsKey("ApplicationSyncMessage")) {
				String screenSyncJsonOBJ = intent.getExtras().getString(
						"ApplicationSyncMessage");
				try {
					if (syncWebviewReceicerHandler != null) {
						Message msg = new Message();
						msg.obj = screenSyncJsonOBJ;
						syncWebviewReceicerHandler.sendMessage(msg);

					}
				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}
				return;
			}
		}

		// True shows the spinner; false hides it and clears the wait flag, but only when it is
		// currently showing.
		if (intent.getExtras().containsKey("ReconnectWaitingDialog")) {

			if (intent.getExtras().getBoolean("ReconnectWaitingDialog")) {
				progressdialog.show();
			} else {
				if (progressdialog != null) {
					if (progressdialog.isShowing()) {
						// Hidden rather than dismissed, so the same dialog can be shown again by a
						// later broadcast or retry.
						progressdialog.hide();
						GlobalSetting.isInWaitFlag = false;
					}
				}
			}
			return;
		} else if (intent.getExtras().containsKey("RetryDialog")) {

			// The extra's text becomes the alert title; a new dialog replaces the stored one on
			// each broadcast.
			String message = intent.getExtras().getString("RetryDialog");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(message);

			alertDialog = builder.create();
			// A null listener means this button only closes the alert.
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					Config.StringsDic.get("cancelMsg"),
					(DialogInterface.OnClickListener) null);
			// -2 is the negative button slot. Retry shows the spinner, sets the wait flag, and
			// starts ServiceManager in reconnect mode only when it is not already running.
			alertDialog.setButton(-2, Utility.getString("retry", "重試"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (!progressdialog.isShowing()) {
								progressdialog
										.setMessage("\u91CD\u65B0\u9023\u7DDA\u4E2D\uFF0C\u8ACB\u7A0D\u5019...");
								progressdialog.show();
							}
							GlobalSetting.isInWaitFlag = true;
							if (!ServiceManager.isRunning) {
								Intent intent = new Intent(activity,
										ServiceManager.class);
								ServiceManager.isReconnect = true;
								activity.startService(intent);
							}
						}
					});
			// Not cancelable, so the user has to leave the alert through one of its two buttons.
			alertDialog.setCancelable(false);
			alertDialog.show();

			return;
		}

		// A non-empty URL navigates there; a missing, null or empty URL closes the browser, but
		// only when the web view is ready or is the current activity. There is no return here, so
		// a "Message" extra in the same intent is handled as well.
		if (intent.getExtras().containsKey("BookSyncMessage")) {
			Log.d(DEV, "SyncWebActivity get BookSyncMessage ");
			if (intent.getExtras().containsKey("BrowserURLString")) {
				String BrowserURLString = intent.getExtras().getString(
						"BrowserURLString");
				Log.d(DEV,
						"SyncWebActivity get connectionMessageRequestSyncInfo BrowserURLString="
								+ BrowserURLString);
				if (BrowserURLString != null && !BrowserURLString.equals("")) {
					String msgStr = "WEB_NAVIGATETO:" + BrowserURLString;
					if (syncWebviewReceicerHandler != null) {
						Message msg = new Message();
						msg.obj = msgStr;
						syncWebviewReceicerHandler.sendMessage(msg);
					}
				} else {
					if (SyncWebviewActivity.isReady || GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
						if (syncWebviewReceicerHandler != null) {
							Message msg = new Message();
							msg.obj = "WEB_CLOSEBROWSER";
							syncWebviewReceicerHandler.sendMessage(msg);
						}
					}
				}
			} else {
				if (SyncWebviewActivity.isReady || GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
					if (syncWebviewReceicerHandler != null) {
						Message msg = new Message();
						msg.obj = "WEB_CLOSEBROWSER";
						syncWebviewReceicerHandler.sendMessage(msg);
					}
				}
			}
		}
		if (intent.getExtras().containsKey("Message")) {

			// Integer.valueOf throws NumberFormatException when the value is missing or not
			// numeric.
			String value = intent.getExtras().getString("Message");
			String otpstr = intent.getExtras().getString("optionMsg");
			ScreenSyncMessage screenSyncMessage = ScreenSyncMessage
					.fromInteger(Integer.valueOf(value));
			// A successful connection hides the spinner and dismisses any retry alert; exceptions
			// from dismiss are swallowed.
			if (screenSyncMessage == ScreenSyncMessage.connectionMessageConnectionSuccess) {
				if (progressdialog != null) {

					if (progressdialog.isShowing()) {
						progressdialog.hide();
					}
				}
				if (alertDialog != null) {
					try {
						alertDialog.dismiss();
					} catch (Exception e) {

					}
				}
			}

			// Matched either by the parsed enum or by the raw value string equalling the constant
			// in GlobalSetting.
			if (screenSyncMessage == ScreenSyncMessage.screenSyncMessageRetuenBookcase
					|| value
							.equals(GlobalSetting.screenSynScreenShotReturnBookCase)) {
				Log.i(DEV, "SyncWebviewActivityReceicer get screenSyncMessageRetuenBookcase");
				if (syncWebviewReceicerHandler != null) {
					Message msg = new Message();
					msg.obj = "WEB_CLOSEBROWSER";
					syncWebviewReceicerHandler.sendMessage(msg);
				}
			}

			// These page and book events follow the same URL rule as BookSyncMessage, navigating
			// or closing the browser.
			if (screenSyncMessage == ScreenSyncMessage.connectionMessageRequestSyncInfo
					|| screenSyncMessage == ScreenSyncMessage.screenSyncMessagePrevPage
					|| screenSyncMessage == ScreenSyncMessage.screenSyncMessageNextPage
					|| screenSyncMessage == ScreenSyncMessage.screenSyncMessageJumpPage
					|| screenSyncMessage == ScreenSyncMessage.screenSyncMessageScaleAndScrollMotherBoard
					|| screenSyncMessage == ScreenSyncMessage.screenSyncMessagePlayAnimation
					|| screenSyncMessage == ScreenSyncMessage.screenSyncMessageSyncBookNote
					|| screenSyncMessage == ScreenSyncMessage.screenSyncMessageSyncPageNote
					|| screenSyncMessage == ScreenSyncMessage.screenSyncMessageStartExam
					|| screenSyncMessage == ScreenSyncMessage.screenSyncMessageEndExam) {
				Log.d(DEV, "SyncWebActivity get connectionMessageRequestSyncInfo ");
				if (intent.getExtras().containsKey("BrowserURLString")) {
					String BrowserURLString = intent.getExtras().getString(
							"BrowserURLString");
					Log.d(DEV,
							"SyncWebActivity get connectionMessageRequestSyncInfo BrowserURLString="
									+ BrowserURLString);
					if (BrowserURLString != null
							&& !BrowserURLString.equals("")) {
						String msgStr = "WEB_NAVIGATETO:" + BrowserURLString;
						if (syncWebviewReceicerHandler != null) {
							Message msg = new Message();
							msg.obj = msgStr;
							syncWebviewReceicerHandler.sendMessage(msg);
						}
					} else {
						if (SyncWebviewActivity.isReady || GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
							if (syncWebviewReceicerHandler != null) {
								Message msg = new Message();
								msg.obj = "WEB_CLOSEBROWSER";
								syncWebviewReceicerHandler.sendMessage(msg);
							}
						}
					}
				} else {
					if (SyncWebviewActivity.isReady || GlobalSetting.currentActivity instanceof SyncWebviewActivity) {
						if (syncWebviewReceicerHandler != null) {
							Message msg = new Message();
							msg.obj = "WEB_CLOSEBROWSER";
							syncWebviewReceicerHandler.sendMessage(msg);
						}
					}
				}
			}
			if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageRequestURL
					|| screenSyncMessage == ScreenSyncMessage.browserSyncMessageRequestBrowserScroll
					|| screenSyncMessage == ScreenSyncMessage.browserSyncMessageOpenBrowser
					|| screenSyncMessage == ScreenSyncMessage.browserSyncMessageCloseBrowser
					|| screenSyncMessage == ScreenSyncMessage.browserSyncMessageNavigateToURL
					|| screenSyncMessage == ScreenSyncMessage.browserSyncMessageScrollBrowser) {
				Log.d(DEV, "screenSyncMessage=" + screenSyncMessage);
				String msgStr = "";
				// Only a scroll message that carries a URL can turn into navigation. A null or
				// empty URL that differs from currentURL sends nothing and still returns.
				if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageScrollBrowser
						&& intent.getExtras().containsKey("BrowserURLString")) {
					String BrowserURLString = intent.getExtras().getString(
							"BrowserURLString");
					Log.d(DEV, "Pre=" + syncWebviewActivity.currentURL
							+ "  BrowserURLString=" + BrowserURLString);
					// A different page is showing: navigate there instead of scrolling
					if (!syncWebviewActivity.currentURL
							.equals(BrowserURLString)) {
						Log.d(DEV,
								"SyncWebActivity get browserSyncMessageScrollBrowser BrowserURLString="
										+ BrowserURLString);
						if (BrowserURLString != null
								&& !BrowserURLString.equals("")) {
							msgStr = "WEB_NAVIGATETO:" + BrowserURLString;
							if (syncWebviewReceicerHandler != null) {
								Message msg = new Message();
								msg.obj = msgStr;
								syncWebviewReceicerHandler.sendMessage(msg);
							}
						}
						return;
					}
				}

				// The option text is the payload: for example, a request-scroll message with
				// optionMsg "120" posts "WEB_SCROLLTO:120", and both URL messages put optionMsg
				// after "WEB_NAVIGATETO:".
				if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageRequestURL)
					msgStr = "WEB_NAVIGATETO:" + otpstr;
				else if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageRequestBrowserScroll)
					msgStr = "WEB_SCROLLTO:" + otpstr;
				else if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageOpenBrowser)
					msgStr = "WEB_OPENBROWSER";
				else if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageCloseBrowser)
					msgStr = "WEB_CLOSEBROWSER";
				else if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageNavigateToURL)
					msgStr = "WEB_NAVIGATETO:" + otpstr;
				else if (screenSyncMessage == ScreenSyncMessage.browserSyncMessageScrollBrowser)
					msgStr = "WEB_SCROLLTO:" + otpstr;
				try {
					if (syncWebviewReceicerHandler != null) {
						Message msg = new Message();
						msg.obj = msgStr;
						syncWebviewReceicerHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					Log.e(DEV, e.toString());
				}
			}
		}
	}
}
