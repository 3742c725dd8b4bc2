package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 互動題物件 (點選題的矩形等) 的觸控事件: 物件本身的點擊照常作用, 但在物件上左右滑動時
 * 視為翻頁, 並吃掉這次的點擊, 讓蓋滿頁面的題目物件不會擋住翻頁.
 */
public class InteractiveObjectFlingEventFunction implements View.OnTouchListener {
	final String DEV = "InteractiveObjectFlingEventFunction";
	Context context;
	GestureDetector gestureDetector;
	boolean flung = false;

	public InteractiveObjectFlingEventFunction(Context context) {
		this.context = context;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dpi = CheckDeviceLayout.scaledRatioByDpi();
				float dx = e2.getRawX() - e1.getRawX();
				float dy = e2.getRawY() - e1.getRawY();
				if (Math.abs(dx) < dpi * 40 || Math.abs(dy) > Math.abs(dx)) {
					return false;
				}
				if (Main.controller.motherBoardContainer.getScaleRatio() > 1.0) {
					return false;
				}
				flung = true;
				boolean rightToLeft = dx < 0;
				boolean next = (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) == rightToLeft;
				DebugMessage.informationLog(DEV, "onFling", next ? "next page" : "previous page");
				if (next) {
					Main.controller.nextPageWithCustomBehavior();
				} else {
					Main.controller.prevPageWithCustomBehavior();
				}
				return true;
			}
		});
	}

	/**
	 * 回傳 false 讓物件自己處理點擊; 判定為滑動翻頁時回傳 true, 物件就收不到放開, 也不會觸發點擊.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			flung = false;
		}
		gestureDetector.onTouchEvent(event);
		if (flung && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			view.setPressed(false);
			view.cancelLongPress();
			return true;
		}
		return false;
	}
}
