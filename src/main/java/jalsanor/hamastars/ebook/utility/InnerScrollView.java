package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView inside another one. While it can still scroll in the direction of the drag it
 * keeps the touches from its parentScrollView; at its top or bottom end it passes the drag on to
 * the parent.
 */
public class InnerScrollView extends ScrollView {

	public ScrollView parentScrollView;

	private float lastY;

	public InnerScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			setParentScrollAble(false);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				setParentScrollAble(false);
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				int dy = (int) (lastY - y);
				lastY = y;
				// dy > 0 drags the content up (scrolls down).
				if (!canScrollVertically(dy > 0 ? 1 : -1)) {
					setParentScrollAble(true);
					if (parentScrollView != null) parentScrollView.scrollBy(0, dy);
					return true;
				}
				setParentScrollAble(false);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setParentScrollAble(true);
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void setParentScrollAble(boolean flag) {
		if (parentScrollView != null) parentScrollView.requestDisallowInterceptTouchEvent(!flag);
	}
}
