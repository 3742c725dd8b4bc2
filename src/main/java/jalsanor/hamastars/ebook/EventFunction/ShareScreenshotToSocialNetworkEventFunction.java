package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 截圖分享的框選事件, 裝在 ImageSection 的 layoutForRectAdjustmentPoint 上. 只有在選了「擷取分享」
 * (Controller.readyForSelectingSubScreenAndSharingToSocialNetwork, screenshotChoice 為 subScreen)
 * 時作用: 拖曳拉出範圍, drawScreenshotSection 畫出紅框並放好八個調整點, 放開後記成
 * screenshotRect 並顯示 SubScreenshotConfirmLayout.
 */
public class ShareScreenshotToSocialNetworkEventFunction implements View.OnTouchListener {
	final String DEV = "ShareScreenshotToSocialNetworkEventFunction";
	Context context;
	int downX, downY;
	boolean isDown = false;

	public ShareScreenshotToSocialNetworkEventFunction(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (Main.controller.screenshotChoice != GlobalSetting.ScreenshotChoice.subScreen) {
			return false;
		}
		if (!(view.getParent() instanceof ImageSection)) {
			return false;
		}
		ImageSection imageSection = (ImageSection) view.getParent();
		if (imageSection.imageSectionDrawView == null || imageSection.rectAdjustmentPoints == null) {
			return false;
		}
		int x = clamp((int) event.getX(), view.getWidth());
		int y = clamp((int) event.getY(), view.getHeight());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isDown = true;
				downX = x;
				downY = y;
				Main.controller.imageSection = imageSection;
				imageSection.screenshotRect = null;
				if (Main.controller.subScreenshotConfirmLayout != null) {
					Main.controller.subScreenshotConfirmLayout.setVisibility(View.GONE);
				}
				setAdjustmentPointsVisibility(imageSection, View.VISIBLE);
				imageSection.drawScreenshotSection(new Rect(x, y, x, y));
				break;
			case MotionEvent.ACTION_MOVE:
				if (isDown) {
					imageSection.drawScreenshotSection(new Rect(Math.min(downX, x), Math.min(downY, y),
							Math.max(downX, x), Math.max(downY, y)));
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!isDown) {
					break;
				}
				isDown = false;
				Rect rect = new Rect(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
				int minSize = (int) (20 * CheckDeviceLayout.scaledRatioByDpi());
				if (rect.width() < minSize || rect.height() < minSize) {
					// 範圍太小, 清掉重新框選
					setAdjustmentPointsVisibility(imageSection, View.GONE);
					imageSection.drawEraseSection(null);
					break;
				}
				DebugMessage.informationLog(DEV, "onTouch", "screenshot rect " + rect.toShortString());
				imageSection.drawScreenshotSection(rect);
				imageSection.screenshotRect = new Rect(rect);
				if (Main.controller.subScreenshotConfirmLayout != null) {
					Main.controller.subScreenshotConfirmLayout.setVisibility(View.VISIBLE);
					Main.controller.subScreenshotConfirmLayout.bringToFront();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				isDown = false;
				break;
			default:
				break;
		}
		return true;
	}

	private void setAdjustmentPointsVisibility(ImageSection imageSection, int visibility) {
		for (int i = 0; i < imageSection.rectAdjustmentPoints.length; i++) {
			imageSection.rectAdjustmentPoints[i].setVisibility(visibility);
		}
	}

	private int clamp(int value, int max) {
		if (value < 0)
			return 0;
		if (max > 0 && value > max)
			return max;
		return value;
	}
}
