package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 書櫃頁面的觸控事件: 左右滑動切換到下一個 / 上一個書櫃 (FliperBookCase.FlingNext / FlingPrev).
 * 回傳 false, 書櫃本身 (ScrollView) 的上下捲動照常進行.
 */
public class FlingBookCaseEventFunction implements View.OnTouchListener {
	final String DEV = "FlingBookCaseEventFunction";
	Context context;
	GestureDetector gestureDetector;

	public FlingBookCaseEventFunction(Context context) {
		this.context = context;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null || !(FlingBookCaseEventFunction.this.context instanceof FliperBookCase)) {
					return false;
				}
				float dpi = CheckDeviceLayout.scaledRatioByDpi();
				float dx = e2.getRawX() - e1.getRawX();
				float dy = e2.getRawY() - e1.getRawY();
				if (Math.abs(dx) < dpi * 60 || Math.abs(dy) > Math.abs(dx)) {
					return false;
				}
				FliperBookCase fliperBookCase = (FliperBookCase) FlingBookCaseEventFunction.this.context;
				if (dx < 0) {
					DebugMessage.functionLog(DEV, "FlingNext");
					fliperBookCase.FlingNext();
				} else {
					DebugMessage.functionLog(DEV, "FlingPrev");
					fliperBookCase.FlingPrev();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return false;
	}
}
