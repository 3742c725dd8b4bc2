package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.view.LongPressHighlightView;

/**
 * LongPressHighlightView 的觸控事件: 長按時以長按點為圓心顯示光暈 (setLongPoint),
 * 拖曳時光暈跟著手指, 放開後光暈消失.
 */
public class LongPressEventFunction implements View.OnTouchListener {
	final String DEV = "LongPressEventFunction";
	Context context;
	LongPressHighlightView longPressHighlightView;
	GestureDetector gestureDetector;
	boolean isLongPressing = false;

	public LongPressEventFunction(Context context, LongPressHighlightView longPressHighlightView) {
		this.context = context;
		this.longPressHighlightView = longPressHighlightView;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				DebugMessage.informationLog(DEV, "onLongPress", "x=" + e.getX() + " y=" + e.getY());
				isLongPressing = true;
				LongPressEventFunction.this.longPressHighlightView.setLongPoint(new Point((int) e.getX(), (int) e.getY()));
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isLongPressing = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (isLongPressing) {
					longPressHighlightView.setLongPoint(new Point((int) event.getX(), (int) event.getY()));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isLongPressing = false;
				longPressHighlightView.setLongPoint(null);
				break;
			default:
				break;
		}
		return true;
	}
}
