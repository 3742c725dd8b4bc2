package jalsanor.hamastars.ebook.EventFunction;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * ImageSection 八個調整點 (rectAdjustmentPoints) 共用的觸控事件, 用來調整目前的框選範圍
 * (imageSectionDrawView.rect): 截圖分享的範圍, 遮罩的範圍, 或編輯中影片的位置與大小.<br>
 * 調整點的編號由 indexOfRectAdjustmentPoints 查出: 0 1 2 在上緣, 3 4 在左右, 5 6 7 在下緣;
 * 0 3 5 移動左邊, 0 1 2 移動上邊, 2 4 7 移動右邊, 5 6 7 移動下邊 (與 DialogFrameObject 相同).
 * 拖曳以按下時的範圍加上手指的總位移計算.
 */
public class RectAdjustmentPointEventFunction implements View.OnTouchListener {
	final String DEV = "RectAdjustmentPointEventFunction";
	private int downX, downY;
	private Rect downRect = null;
	private Rect adjustedRect = null;
	private int indexOfPoint = -1;
	private VideoObjectV3 videoObject = null;

	public RectAdjustmentPointEventFunction() {
	}

	/**
	 * 影片編輯時調整點改變的是這個影片物件的位置與大小
	 */
	public void setVideoObject(VideoObjectV3 videoObject) {
		this.videoObject = videoObject;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ImageSection imageSection = findImageSection(view);
		if (imageSection == null || imageSection.imageSectionDrawView == null
				|| imageSection.indexOfRectAdjustmentPoints == null) {
			return false;
		}
		int currentX = (int) event.getRawX();
		int currentY = (int) event.getRawY();
		int minSize = (int) (28 * CheckDeviceLayout.scaledRatioByDpi());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (imageSection.imageSectionDrawView.rect == null) {
					return false;
				}
				Integer index = imageSection.indexOfRectAdjustmentPoints.get(view);
				indexOfPoint = index == null ? -1 : index;
				downX = currentX;
				downY = currentY;
				downRect = new Rect(imageSection.imageSectionDrawView.rect);
				adjustedRect = new Rect(downRect);
				if (Main.ScrollView != null)
					Main.ScrollView.setScrollEnable(false);
				break;
			case MotionEvent.ACTION_MOVE:
				if (downRect == null || indexOfPoint < 0) {
					break;
				}
				int dx = currentX - downX;
				int dy = currentY - downY;
				adjustedRect = new Rect(downRect);
				if (indexOfPoint == 0 || indexOfPoint == 3 || indexOfPoint == 5) {
					adjustedRect.left = Math.max(0, Math.min(downRect.left + dx, downRect.right - minSize));
				}
				if (indexOfPoint == 0 || indexOfPoint == 1 || indexOfPoint == 2) {
					adjustedRect.top = Math.max(0, Math.min(downRect.top + dy, downRect.bottom - minSize));
				}
				if (indexOfPoint == 2 || indexOfPoint == 4 || indexOfPoint == 7) {
					int right = Math.max(downRect.right + dx, downRect.left + minSize);
					if (imageSection.getWidth() > 0) {
						right = Math.min(right, imageSection.getWidth());
					}
					adjustedRect.right = right;
				}
				if (indexOfPoint == 5 || indexOfPoint == 6 || indexOfPoint == 7) {
					int bottom = Math.max(downRect.bottom + dy, downRect.top + minSize);
					if (imageSection.getHeight() > 0) {
						bottom = Math.min(bottom, imageSection.getHeight());
					}
					adjustedRect.bottom = bottom;
				}
				applyRect(imageSection, adjustedRect);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (Main.ScrollView != null)
					Main.ScrollView.setScrollEnable(
							Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.none);
				if (downRect == null || adjustedRect == null) {
					break;
				}
				applyRect(imageSection, adjustedRect);
				DebugMessage.informationLog(DEV, "onTouch", "point " + indexOfPoint + " -> " + adjustedRect.toShortString());
				downRect = null;
				indexOfPoint = -1;
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * 重新畫出範圍並移動調整點, 同時更新截圖範圍; 影片編輯中則一併改變影片的位置與大小
	 */
	private void applyRect(ImageSection imageSection, Rect rect) {
		imageSection.drawScreenshotSection(new Rect(rect));
		imageSection.screenshotRect = new Rect(rect);
		VideoObjectV3 target = editingVideoObject();
		if (target != null) {
			target.setSize(new Rect(rect));
		}
	}

	private VideoObjectV3 editingVideoObject() {
		if (Main.controller.videoEditConfirmLayout != null
				&& Main.controller.videoEditConfirmLayout.getVisibility() == View.VISIBLE
				&& Main.controller.videoEditConfirmLayout.videoObjectV3 != null) {
			return Main.controller.videoEditConfirmLayout.videoObjectV3;
		}
		if (Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.mask
				|| Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.shareScreenshotToSocialNetwork) {
			return null;
		}
		if (GlobalSetting.isEditBook) {
			return videoObject;
		}
		return null;
	}

	private ImageSection findImageSection(View view) {
		ViewParent p = view.getParent();
		while (p != null) {
			if (p instanceof ImageSection) {
				return (ImageSection) p;
			}
			p = p.getParent();
		}
		return null;
	}
}
