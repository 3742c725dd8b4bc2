package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 橡皮擦的觸控事件: 按下的點與目前的點圍成一個矩形, 拖曳時畫在 imageSectionDrawView 上,
 * 並讓矩形碰到的筆記標示為待刪除 (prePareErase). 放開時清掉矩形並呼叫 erase() 詢問是否刪除.<br>
 * CrossPageMotherBoard 在跨頁模式直接呼叫 TouchDown / TouchScroll / TouchUp.
 */
public class EraseEventFunction implements View.OnTouchListener {
	final String DEV = "EraseEventFunction";
	Context context;
	int downX, downY;
	boolean isDown = false;
	Rect eraseRect;

	public EraseEventFunction(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!(view instanceof ImageSection)) {
			return false;
		}
		ImageSection imageSection = (ImageSection) view;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				TouchDown(imageSection, event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				TouchScroll(imageSection, event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				TouchScroll(imageSection, event.getX(), event.getY());
				TouchUp(imageSection);
				break;
			case MotionEvent.ACTION_CANCEL:
				TouchUp(imageSection);
				break;
			default:
				break;
		}
		return true;
	}

	public void TouchDown(ImageSection imageSection, float x, float y) {
		DebugMessage.informationLog(DEV, "TouchDown", "x=" + x + " y=" + y);
		downX = (int) x;
		downY = (int) y;
		isDown = true;
		eraseRect = new Rect(downX, downY, downX, downY);
		if (imageSection != null) {
			imageSection.drawEraseSection(eraseRect);
		}
	}

	/**
	 * 更新擦除範圍, 範圍內的物件立即標示為待刪除
	 */
	public void TouchScroll(ImageSection imageSection, float x, float y) {
		if (!isDown || imageSection == null) {
			return;
		}
		eraseRect = new Rect(Math.min(downX, (int) x), Math.min(downY, (int) y),
				Math.max(downX, (int) x), Math.max(downY, (int) y));
		imageSection.drawEraseSection(eraseRect);
		imageSection.prePareErase(eraseRect);
	}

	/**
	 * 放開時清除矩形並交給 ImageSection.erase(): 有標示的物件會詢問是否刪除
	 */
	public void TouchUp(ImageSection imageSection) {
		DebugMessage.functionLog(DEV, "TouchUp");
		if (!isDown) {
			return;
		}
		isDown = false;
		if (imageSection == null) {
			return;
		}
		if (eraseRect != null) {
			imageSection.prePareErase(eraseRect);
		}
		imageSection.drawEraseSection(null);
		eraseRect = null;
		imageSection.erase();
	}
}
