/*
 * Shows a horizontal row of four buttons for screenshot work: taking a picture, picking an image
 * from an album, toggling screen sync, and closing the board. Button sizes and spacing depend on
 * platform and screen density and are fixed at construction. The board works through the shared
 * Main.controller: building it at once sets the screenshot state to Send and sends the
 * show-screenshot sync message, and reset paints the sync button from that state. The listeners
 * change controller state, send sync messages or start an activity, and call reset where the sync
 * state may have changed.
 */
package jalsanor.hamastars.ebook.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.UUID;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class ScreenShotButtonBoard extends RelativeLayout {

	final String DEV = "ScreenShotButtonBoard";
	Context context;
	Button takenPicBtn;
	Button openAlbumBtn;
	Button syncBtn;
	Button closeBtn;

	/**
	 * Pixel sizes and left offsets of the buttons; each offset is a button width plus a gap of one
	 * tenth of it, so at the base size 100 + 10 gives 110, then 220 and 330.
	 */
	int btnWidth;
	int btnHeight;
	int btnWidth2;

	int x1;
	int x2;
	int x3;

	public ScreenShotButtonBoard(Context context) {
		super(context);
		this.context = context;
		setBackgroundResource(R.drawable.syncbg);
		// The density checks run from highest down, so 320 dpi and above takes the doubled sizes
		// before the 1.5 times branch is tested; there 1.5 times 45 is 67.5, stored as 67. Tablets
		// below 240 dpi and all other platforms use the base sizes.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {

			this.btnWidth = 100;
			this.btnHeight = 45;
			this.btnWidth2 = 60;

			this.x1 = 110;
			this.x2 = 220;
			this.x3 = 330;
			if (Config.device_screenLayoutDpi >= 320) {
				this.btnWidth = 200;
				this.btnHeight = 90;
				this.btnWidth2 = 120;

				this.x1 = 220;
				this.x2 = 440;
				this.x3 = 660;

			} else if (Config.device_screenLayoutDpi >= 240) {
				this.btnWidth = 150;
				this.btnHeight = 67;
				this.btnWidth2 = 90;

				this.x1 = 165;
				this.x2 = 330;
				this.x3 = 495;
			}

		} else {
			this.btnWidth = 100;
			this.btnHeight = 45;
			this.btnWidth2 = 60;

			this.x1 = 110;
			this.x2 = 220;
			this.x3 = 330;
		}

		initial();
	}

	/**
	 * Send and Receiver both count as active sync and get the selected background; any other state
	 * gets the unselected one.
	 */
	public void reset() {

		if (Main.controller.getScreenShotState() == GlobalSetting.ScreenShotState.Send) {
			syncBtn.setBackgroundResource(R.drawable.syncbtn_selected);

		} else if (Main.controller.getScreenShotState() == GlobalSetting.ScreenShotState.Receiver) {
			syncBtn.setBackgroundResource(R.drawable.syncbtn_selected);

		} else {
			syncBtn.setBackgroundResource(R.drawable.syncbtn_unselected);
		}

	}

	/**
	 * For the first three buttons the label comes from one dictionary key, with a fallback key
	 * used when the first is missing.
	 */
	private void initial() {
		if (Config.StringsDic.containsKey("takenPic")) {
			takenPicBtn = getButton(Config.StringsDic.get("takenPic"), 0, 0,
					btnWidth, btnHeight);
		} else {
			takenPicBtn = getButton(Config.StringsDic.get("photo"), 0, 0,
					btnWidth, btnHeight);
		}
		if (Config.StringsDic.containsKey("openAlbum")) {
			openAlbumBtn = getButton(Config.StringsDic.get("openAlbum"), x1, 0,
					btnWidth, btnHeight);
		} else {
			openAlbumBtn = getButton(Config.StringsDic.get("photoAlbum"), x1, 0,
					btnWidth, btnHeight);
		}
		if (Config.StringsDic.containsKey("sync")) {
			syncBtn = getButton(Config.StringsDic.get("sync"), x2, 0, btnWidth,
					btnHeight);
		} else {
			syncBtn = getButton(Config.StringsDic.get("synchronize"), x2, 0,
					btnWidth, btnHeight);
		}
		if (Config.StringsDic.containsKey("closeMsg")) {
			closeBtn = getButton(Config.StringsDic.get("closeMsg"), x3, 0,
					btnWidth, btnHeight);
		} else {
			closeBtn = getButton(Config.StringsDic.get("closeMsg"), x3, 0,
					btnWidth, btnHeight);
		}
		addView(takenPicBtn);
		addView(openAlbumBtn);
		addView(syncBtn);
		addView(closeBtn);

		takenPicBtn.setOnClickListener(takenPicBtnListener);
		openAlbumBtn.setOnClickListener(openAlbumBtnListener);
		syncBtn.setOnClickListener(syncBtnListener);
		closeBtn.setOnClickListener(closeBtnListener);

		// Opening the board starts sync right away: state Send, the show-screenshot message, then
		// reset marks the sync button selected.
		Main.controller.setScreenShotState(GlobalSetting.ScreenShotState.Send);
		Main.controller.sendScreenSyncMessageShowScreenshot();
		reset();
	}

	View.OnClickListener takenPicBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Main.controller.takenPictureController();
		}
	};

	View.OnClickListener openAlbumBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Builds a file path under the resource directory named from the current slice and a
			// random UUID, such as 3_<uuid>.dat, and stores it on the controller with x and y set
			// to -1 before the pick activity starts.
			String targetDirectoryPath = Config.getTargetDirectoryPath()
					+ File.separator + Config.ResourceDirectoryPath
					+ File.separator;
			String pictureName = Main.controller.CurrentSlice + "_"
					+ UUID.randomUUID().toString() + ".dat";
			File picFile = new File(targetDirectoryPath + pictureName);
			String picPath = picFile.getAbsolutePath();
			Main.controller.externalPicturePath = picPath;
			Main.controller.externalPictureX = -1;
			Main.controller.externalPictureY = -1;
			// The action is the app's package name plus .ACTION_PICK; context must be an Activity
			// for this cast, and the result comes back through onActivityResult with request code
			// 200.
			Intent i = new Intent(context.getPackageName() + ".ACTION_PICK");
			((Activity) context).startActivityForResult(i, 200);
		}
	};

	View.OnClickListener syncBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// On the sending device the button toggles: from Close it asks for confirmation before
			// turning sync back on, and from any other state it closes sync and sends the hide
			// message. On any other device it only closes locally and clears the screenshot view.
			if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) {

				if (Main.controller.getScreenShotState() == GlobalSetting.ScreenShotState.Close) {
					final AlertMessage alertMessage = new AlertMessage(context);
					if (Config.StringsDic.containsKey("openScreenshotSync")) {
						alertMessage.setTitle(Config.StringsDic
								.get("openScreenshotSync"));
					} else {
						alertMessage.setTitle("是否開啟此畫面同步?");
					}
					alertMessage.createAlertDialog();

					alertMessage.getAlertDialog().setNegativeButton(
							Config.StringsDic.get("cancelMsg"), null);
					String submitString = Utility.getString("submit", "確定");
					alertMessage.getAlertDialog().setPositiveButton(
							submitString,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Main.controller
											.setScreenShotState(GlobalSetting.ScreenShotState.Send);
									Main.controller
											.sendScreenSyncMessageShowScreenshot();
									reset();

								}
							});
					// The dialog can't be dismissed by back or an outside touch, so the user must
					// choose; Cancel leaves the state at Close.
					alertMessage.getAlertDialog().setCancelable(false);
					alertMessage.getAlertDialog().show();
				} else {
					Main.controller
							.setScreenShotState(GlobalSetting.ScreenShotState.Close);
					Main.controller.sendScreenSyncMessageHideScreenshot();
				}

			} else {
				Main.controller
						.setScreenShotState(GlobalSetting.ScreenShotState.Close);
				Main.controller.screenshotView.setImage(-1, null);
			}

			// In the confirmation path this runs before the user answers, so the button stays
			// unselected until the positive callback calls reset again.
			reset();

		}
	};

	View.OnClickListener closeBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hides the board the controller holds, guarded against null, then turns the screen
			// button state off and has the button controller update its screenshot state.
			if (Main.controller.screenShotButtonBoard != null) {
				Main.controller.screenShotButtonBoard.setVisibility(View.GONE);
			}
			Main.controller.setScreenButtonState(GlobalSetting.ScreenButtonState.off);
			Main.controller.buttonController.screenShotStateControl();

		}
	};

	/**
	 * Every button gets top margin 0 and is placed only by its left margin inside this
	 * RelativeLayout, which puts the four in one row.
	 */
	private Button getButton(String text, int leftMargin, int topMargin,
			int w, int h) {
		Button b = new Button(context);
		b.setText(text);
		b.setTextColor(Color.WHITE);
		b.setPadding(1, 1, 1, 1);
		b.setBackgroundResource(R.drawable.syncbtn_unselected);
		LayoutParams params = new LayoutParams(w, h);
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		b.setLayoutParams(params);
		return b;
	}

}
