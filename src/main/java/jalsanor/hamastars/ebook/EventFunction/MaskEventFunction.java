package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.InitialLayoutView;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.view.MaskConfirmLayout;

/**
 * 遮罩的觸控事件, 裝在 ImageSection 的 layoutForRectAdjustmentPoint 上: 拖曳拉出遮罩範圍
 * (imageSectionDrawView.rect, 以黃色填滿), 放開後顯示八個調整點與 MaskConfirmLayout,
 * 按確定時由 ImageSection.addMaskObject() 依這個範圍新增遮罩.
 */
public class MaskEventFunction implements View.OnTouchListener {
	final String DEV = "MaskEventFunction";
	Context context;
	int downX, downY;
	boolean isDown = false;

	public MaskEventFunction(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!(view.getParent() instanceof ImageSection)) {
			return false;
		}
		ImageSection imageSection = (ImageSection) view.getParent();
		if (imageSection.imageSectionDrawView == null) {
			return false;
		}
		int x = clamp((int) event.getX(), view.getWidth());
		int y = clamp((int) event.getY(), view.getHeight());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isDown = true;
				downX = x;
				downY = y;
				hideAdjustmentPoints(imageSection);
				imageSection.drawEraseSection(new Rect(x, y, x, y));
				break;
			case MotionEvent.ACTION_MOVE:
				if (isDown) {
					imageSection.drawEraseSection(new Rect(Math.min(downX, x), Math.min(downY, y),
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
					// 範圍太小不成立, 等待重新拖曳
					imageSection.imageSectionDrawView.rect = new Rect();
					imageSection.drawEraseSection(imageSection.imageSectionDrawView.rect);
					break;
				}
				DebugMessage.informationLog(DEV, "onTouch", "mask rect " + rect.toShortString());
				// 放好八個調整點並畫出範圍 (drawScreenshotSection 也會設定 imageSectionDrawView.rect)
				if (imageSection.rectAdjustmentPoints != null) {
					for (int i = 0; i < imageSection.rectAdjustmentPoints.length; i++) {
						imageSection.rectAdjustmentPoints[i].setVisibility(View.VISIBLE);
					}
					imageSection.drawScreenshotSection(rect);
				} else {
					imageSection.drawEraseSection(rect);
				}
				Main.controller.imageSection = imageSection;
				showMaskConfirmLayout();
				break;
			case MotionEvent.ACTION_CANCEL:
				isDown = false;
				break;
			default:
				break;
		}
		return true;
	}

	private void showMaskConfirmLayout() {
		if (Main.controller.maskConfirmLayout == null) {
			Main.controller.maskConfirmLayout = new MaskConfirmLayout(context);
			Main.mainLayout.addView(Main.controller.maskConfirmLayout);
			InitialLayoutView.getSelf().replaceMaskConfirmLayout();
		}
		Main.controller.maskConfirmLayout.setVisibility(View.VISIBLE);
		Main.controller.maskConfirmLayout.bringToFront();
	}

	private void hideAdjustmentPoints(ImageSection imageSection) {
		if (imageSection.rectAdjustmentPoints != null) {
			for (int i = 0; i < imageSection.rectAdjustmentPoints.length; i++) {
				imageSection.rectAdjustmentPoints[i].setVisibility(View.GONE);
			}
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
