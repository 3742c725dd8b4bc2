package jalsanor.hamastars.ebook.EventFunction;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import jalsanor.hamastars.ebook.Controller;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoard.Section.VideoSection;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 閱讀器畫面上各個按鈕 / 清單 / 對話框共用的點擊事件, 由 Controller 建立一份
 * (Main.controller.clickFunction), 各個 view 直接取用其中的 listener.
 */
public class ClickFunction {
	final String DEV = "ClickFunction";
	Context context;
	Controller controller;

	public ClickFunction(Context context, Controller controller) {
		this.context = context;
		this.controller = controller;
	}

	/**
	 * 縮圖列 / 縮圖格: 點選第 position 張縮圖跳到該頁
	 */
	public AdapterView.OnItemClickListener GalleryClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DebugMessage.informationLog(DEV, "GalleryClick", "position=" + position);
			controller.jumpPage(position);
		}
	};

	/**
	 * 影片頁的控制列: 按鈕在 VideoScrollBar 裡, VideoScrollBar 在 VideoSection 裡
	 */
	public View.OnClickListener VideoBarPlay = new View.OnClickListener() {
		public void onClick(View v) {
			VideoSection section = findVideoSection(v);
			if (section != null) {
				section.startMedia();
			}
		}
	};

	public View.OnClickListener VideoBarPause = new View.OnClickListener() {
		public void onClick(View v) {
			VideoSection section = findVideoSection(v);
			if (section != null) {
				section.pauseVideo();
			}
		}
	};

	public View.OnClickListener VideoBarStop = new View.OnClickListener() {
		public void onClick(View v) {
			VideoSection section = findVideoSection(v);
			if (section != null) {
				section.stopMedia();
				if (section.videoView != null) {
					section.videoView.seekTo(0);
				}
			}
		}
	};

	private VideoSection findVideoSection(View v) {
		ViewParent p = v.getParent();
		while (p != null) {
			if (p instanceof VideoSection) {
				return (VideoSection) p;
			}
			p = p.getParent();
		}
		return null;
	}

	/**
	 * 提示訊息 (存檔 / 刪除成功) 的確定鈕: 關閉並釋放訊息
	 */
	public DialogInterface.OnClickListener alertMessageClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (controller.alertMessage != null) {
				controller.alertMessage.release();
			}
		}
	};

	/**
	 * 答錯訊息: 關閉訊息畫面
	 */
	public DialogInterface.OnClickListener MessageOnly = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (controller.errorMessageDialog != null) {
				controller.errorMessageDialog.release();
				controller.errorMessageDialog = null;
			}
		}
	};

	/**
	 * 以外部程式開啟附件檔, view 的 tag 是附件檔名 (PathFileName)
	 */
	public View.OnClickListener AdditionalFileOpenByOutterAPP = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getTag() == null) {
				return;
			}
			String fileName = v.getTag().toString();
			File file = new File(Config.getTargetDirectoryPath() + File.separator
					+ Config.ResourceDirectoryPath + File.separator + fileName);
			if (!file.exists()) {
				file = new File(Config.getTargetDirectoryPath() + File.separator + fileName);
			}
			DebugMessage.informationLog(DEV, "AdditionalFileOpenByOutterAPP", "file=" + file.getAbsolutePath());
			if (!file.exists()) {
				Toast.makeText(context, Utility.getString("fileNotExist", "檔案不存在"), Toast.LENGTH_SHORT).show();
				return;
			}
			String ext = "";
			if (fileName.lastIndexOf('.') >= 0) {
				ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
			}
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (mimeType == null) {
				mimeType = "*/*";
			}
			try {
				Uri uri = FileProvider.getUriForFile(context,
						context.getApplicationContext().getPackageName() + ".provider", file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, mimeType);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(context, Utility.getString("noneSuitableReader", "找不到適合的閱讀器"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 超連結類型的選項 (tag 0 一般網址, 1 Google 地圖, 2 Youtube)
	 */
	public View.OnClickListener hyperlinkTypeChoiceClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int index = 0;
			if (v.getTag() != null) {
				try {
					index = Integer.parseInt(v.getTag().toString());
				} catch (NumberFormatException e) {
					index = 0;
				}
			}
			GlobalSetting.TypeOfHyperlink[] types = GlobalSetting.TypeOfHyperlink.values();
			if (index < 0 || index >= types.length) {
				index = 0;
			}
			controller.typeOfHyperlink = types[index].toString();
			DebugMessage.informationLog(DEV, "hyperlinkTypeChoiceClickListener", "type=" + controller.typeOfHyperlink);
		}
	};

	/**
	 * 計時器縮小: 隱藏計時器, 改顯示可拖曳的小圖示
	 */
	public View.OnClickListener CountingDownMinButton = new View.OnClickListener() {
		public void onClick(View v) {
			if (controller.countingDownLayout != null) {
				controller.countingDownLayout.setVisibility(View.GONE);
			}
			if (controller.countingDownMinLayout != null) {
				if (controller.countingDownMinLayout.getParent() == null && controller.countingDownLayoutContainer != null) {
					controller.countingDownLayoutContainer.addView(controller.countingDownMinLayout);
				}
				controller.countingDownMinLayout.setVisibility(View.VISIBLE);
				controller.countingDownMinLayout.bringToFront();
			}
		}
	};

	/**
	 * 計時器放大: 收起小圖示, 顯示完整的計時器
	 */
	public void CountingDownMaxButton() {
		if (controller.countingDownMinLayout != null) {
			controller.countingDownMinLayout.setVisibility(View.GONE);
		}
		if (controller.countingDownLayout != null) {
			controller.countingDownLayout.setVisibility(View.VISIBLE);
			controller.countingDownLayout.bringToFront();
		}
	}

	/**
	 * 測驗回前頁 (訂正) 畫面縮小
	 */
	public View.OnClickListener examWrongQuestionMinButton = new View.OnClickListener() {
		public void onClick(View v) {
			if (controller.examRevisedView != null) {
				controller.examRevisedView.setVisibility(View.GONE);
			}
			if (controller.examRevisedMinView != null) {
				if (controller.examRevisedMinView.getParent() == null && controller.examRevisedViewContainer != null) {
					controller.examRevisedViewContainer.addView(controller.examRevisedMinView);
				}
				controller.examRevisedMinView.setVisibility(View.VISIBLE);
				controller.examRevisedMinView.bringToFront();
			}
		}
	};

	public void examWrongQuestionMaxButton() {
		if (controller.examRevisedMinView != null) {
			controller.examRevisedMinView.setVisibility(View.GONE);
		}
		if (controller.examRevisedView != null) {
			if (controller.examRevisedView.getParent() == null && controller.examRevisedViewContainer != null) {
				controller.examRevisedViewContainer.addView(controller.examRevisedView);
			}
			controller.examRevisedView.setVisibility(View.VISIBLE);
			controller.examRevisedView.bringToFront();
		}
	}

	/**
	 * 錯題重作畫面: 關閉 / 縮小成圖示 / 從圖示放大
	 */
	public View.OnClickListener wrongQuestionCloseButton = new View.OnClickListener() {
		public void onClick(View v) {
			detach(controller.wrongQuestionView);
			detach(controller.wrongQuestionMinView);
		}
	};

	public View.OnClickListener wrongQuestionMinButton = new View.OnClickListener() {
		public void onClick(View v) {
			detach(controller.wrongQuestionView);
			if (controller.wrongQuestionMinView != null && controller.wrongQuestionViewContainer != null) {
				if (controller.wrongQuestionMinView.getParent() == null) {
					controller.wrongQuestionViewContainer.addView(controller.wrongQuestionMinView);
				}
				controller.wrongQuestionMinView.setVisibility(View.VISIBLE);
				controller.wrongQuestionViewContainer.bringToFront();
			}
		}
	};

	public View.OnClickListener wrongQuestionMaxButton = new View.OnClickListener() {
		public void onClick(View v) {
			detach(controller.wrongQuestionMinView);
			if (controller.wrongQuestionView != null && controller.wrongQuestionViewContainer != null) {
				if (controller.wrongQuestionView.getParent() == null) {
					controller.wrongQuestionViewContainer.addView(controller.wrongQuestionView);
				}
				controller.wrongQuestionView.setVisibility(View.VISIBLE);
				controller.wrongQuestionViewContainer.bringToFront();
			}
		}
	};

	private void detach(View view) {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/*
	 * 截圖分享: 全螢幕或框選範圍 -> 選擇分享方式 (Line / Facebook / E-mail) -> 分享
	 */

	/**
	 * 分享整個畫面: 清除框選範圍, 直接選擇分享方式
	 */
	public View.OnClickListener shareFullScreenButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			controller.cancelSelectingSubScreenAndSharingToSocialNetwork();
			controller.screenshotChoice = GlobalSetting.ScreenshotChoice.fullScreen;
			clearSubScreenSelection(true);
			if (controller.subScreenshotConfirmLayout != null) {
				controller.subScreenshotConfirmLayout.setVisibility(View.GONE);
			}
			if (controller.screenshotChoiceLayout != null) {
				controller.screenshotChoiceLayout.setVisibility(View.GONE);
			}
			showSocialShareChoice();
		}
	};

	/**
	 * 框選分享: 開關框選模式, 框選由 ShareScreenshotToSocialNetworkEventFunction 處理
	 */
	public View.OnClickListener shareSubScreenButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (controller.screenshotChoice == GlobalSetting.ScreenshotChoice.subScreen) {
				controller.cancelSelectingSubScreenAndSharingToSocialNetwork();
				clearSubScreenSelection(true);
				if (controller.subScreenshotConfirmLayout != null) {
					controller.subScreenshotConfirmLayout.setVisibility(View.GONE);
				}
			} else {
				controller.readyForSelectingSubScreenAndSharingToSocialNetwork();
			}
		}
	};

	/**
	 * 確定框選範圍: 保留 screenshotRect, 收起框線後選擇分享方式
	 */
	public View.OnClickListener confirmShareSubScreenshotButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (controller.imageSection == null || controller.imageSection.screenshotRect == null) {
				return;
			}
			clearSubScreenSelection(false);
			if (controller.subScreenshotConfirmLayout != null) {
				controller.subScreenshotConfirmLayout.setVisibility(View.GONE);
			}
			if (controller.screenshotChoiceLayout != null) {
				controller.screenshotChoiceLayout.setVisibility(View.GONE);
			}
			showSocialShareChoice();
		}
	};

	/**
	 * 取消框選範圍, 可以重新框選
	 */
	public View.OnClickListener cancelShareSubScreenshotButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			clearSubScreenSelection(true);
			if (controller.subScreenshotConfirmLayout != null) {
				controller.subScreenshotConfirmLayout.setVisibility(View.GONE);
			}
		}
	};

	public View.OnClickListener shareScreenshotViaLineButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			controller.shareScreenshotToLine((Activity) context);
			finishSharing();
		}
	};

	public View.OnClickListener shareScreenshotViaEmailButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			controller.sharedMessage = getSharedMessage();
			controller.shareScreenshotViaEmail();
			finishSharing();
		}
	};

	/**
	 * Facebook 分享: 把截圖與訊息交給 Facebook 程式 (沒有安裝時提示)
	 */
	public View.OnClickListener shareScreenshotViaFacebookButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			controller.sharedMessage = getSharedMessage();
			ImageSection imageSection = controller.imageSection;
			if (imageSection != null) {
				if (controller.screenshotChoice == GlobalSetting.ScreenshotChoice.fullScreen) {
					imageSection.screenshotRect = null;
				}
				Bitmap screenshotBitmap = Utility.getScreenshot(imageSection, imageSection.screenshotRect,
						Bitmap.Config.ARGB_8888);
				File file = BitmapOperation.saveBitmapToFile(screenshotBitmap,
						Config.SDCardRoot.getAbsolutePath(), "Screenshot.png");
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage("com.facebook.katana");
				intent.setType("image/*");
				if (file != null) {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				}
				intent.putExtra(Intent.EXTRA_TEXT, controller.sharedMessage);
				try {
					((Activity) context).startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, Utility.getString("FacebookAPPInstallMsg", "請先安裝Facebook"),
							Toast.LENGTH_SHORT).show();
				}
			}
			finishSharing();
		}
	};

	/**
	 * 分享方式 / 分享訊息視窗的取消鈕: 回到最初的截圖選項
	 */
	public View.OnClickListener closeInputSharedMessageWindowButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (controller.socialShareChoiceView != null) {
				controller.socialShareChoiceView.setVisibility(View.GONE);
			}
			if (controller.inputSharedMessageLayout != null) {
				controller.inputSharedMessageLayout.setVisibility(View.GONE);
			}
			controller.returnToInitialStateOfShareScreenshot();
		}
	};

	private String getSharedMessage() {
		if (controller.inputSharedMessageLayout != null
				&& controller.inputSharedMessageLayout.shareMessageEditView != null
				&& controller.inputSharedMessageLayout.shareMessageEditView.getText() != null) {
			return controller.inputSharedMessageLayout.shareMessageEditView.getText().toString();
		}
		return "";
	}

	private void showSocialShareChoice() {
		if (controller.socialShareChoiceView != null) {
			controller.socialShareChoiceView.setVisibility(View.VISIBLE);
			controller.socialShareChoiceView.bringToFront();
		}
	}

	/**
	 * 收起框線與八個調整點; clearRect 為 true 時連框選範圍也清掉
	 */
	private void clearSubScreenSelection(boolean clearRect) {
		ImageSection imageSection = controller.imageSection;
		if (imageSection == null) {
			return;
		}
		if (clearRect) {
			imageSection.screenshotRect = null;
		}
		imageSection.drawEraseSection(null);
		if (imageSection.rectAdjustmentPoints != null) {
			for (int i = 0; i < imageSection.rectAdjustmentPoints.length; i++) {
				imageSection.rectAdjustmentPoints[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 分享完成: 關閉分享視窗並結束截圖分享模式
	 */
	private void finishSharing() {
		if (controller.socialShareChoiceView != null) {
			controller.socialShareChoiceView.setVisibility(View.GONE);
		}
		if (controller.inputSharedMessageLayout != null) {
			controller.inputSharedMessageLayout.setVisibility(View.GONE);
		}
		if (controller.subScreenshotConfirmLayout != null) {
			controller.subScreenshotConfirmLayout.setVisibility(View.GONE);
		}
		if (controller.screenshotChoiceLayout != null) {
			controller.screenshotChoiceLayout.setVisibility(View.GONE);
		}
		clearSubScreenSelection(true);
		if (controller.imageSection != null && controller.imageSection.layoutForRectAdjustmentPoint != null) {
			controller.imageSection.layoutForRectAdjustmentPoint.setVisibility(View.GONE);
		}
		controller.screenshotChoice = GlobalSetting.ScreenshotChoice.none;
		if (controller.currentTouchState == GlobalSetting.CurrentTouchState.shareScreenshotToSocialNetwork) {
			Utility.clearBookTouchState();
		}
		if (controller.buttonController != null && controller.buttonController.shareScreenshotToSocialNetworkButton != null) {
			controller.buttonController.shareScreenshotToSocialNetworkButton.changeToUnPressedImage();
		}
	}
}
