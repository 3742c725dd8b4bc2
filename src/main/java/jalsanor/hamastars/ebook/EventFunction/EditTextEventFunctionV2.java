package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 文字方塊的觸控事件: 拖曳拉出一個矩形 (以 drawEditTextSection 畫出框線), 放開時在矩形的位置
 * 新增文字方塊 (EditTextObjectV2). 只點一下時以預設大小放在點的位置. 新增後結束文字方塊模式.
 */
public class EditTextEventFunctionV2 implements View.OnTouchListener {
	final String DEV = "EditTextEventFunctionV2";
	Context context;
	int downX, downY;
	boolean isDown = false;
	Rect editRect;

	public EditTextEventFunctionV2(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!(view instanceof ImageSection)) {
			return false;
		}
		ImageSection imageSection = (ImageSection) view;
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isDown = true;
				downX = x;
				downY = y;
				editRect = new Rect(x, y, x, y);
				imageSection.drawEditTextSection(editRect);
				break;
			case MotionEvent.ACTION_MOVE:
				if (isDown) {
					editRect = new Rect(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
					imageSection.drawEditTextSection(editRect);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!isDown) {
					break;
				}
				isDown = false;
				editRect = new Rect(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
				imageSection.drawEditTextSection(null);
				float ratio = CheckDeviceLayout.scaledRatioByDpi();
				int minSize = (int) (30 * ratio);
				if (editRect.width() < minSize || editRect.height() < minSize) {
					// 只點一下: 以預設大小 200x80 放在點的位置
					editRect = new Rect(downX, downY, downX + (int) (200 * ratio), downY + (int) (80 * ratio));
				}
				DebugMessage.informationLog(DEV, "onTouch", "addEditTextObject " + editRect.toShortString());
				imageSection.addEditTextObject(editRect);
				Utility.clearBookTouchState();
				if (Main.controller.buttonController.textboxButton != null)
					Main.controller.buttonController.textboxButton.changeToUnPressedImage();
				if (Main.controller.buttonController.editTextButton != null)
					Main.controller.buttonController.editTextButton.changeToUnPressedImage();
				break;
			case MotionEvent.ACTION_CANCEL:
				isDown = false;
				imageSection.drawEditTextSection(null);
				break;
			default:
				break;
		}
		return true;
	}
}
