package jalsanor.hamastars.ebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;

/**
 * 可上下左右捲動的容器, 放置書頁容器(MotherBoardContainer)
 * A FrameLayout that scrolls its one child (the page container) in both directions at once, so a
 * zoomed page can be dragged and flung around. It must extend FrameLayout directly: the page
 * containers check its superclass to pick FrameLayout.LayoutParams.
 * Whiteboard objects switch scrolling off with setScrollEnable(false) while they are dragged.
 */
public class TwoDScrollView extends FrameLayout {

	private boolean scrollEnable = true;
	private boolean isBeingDragged = false;
	private float lastMotionX;
	private float lastMotionY;
	private int activePointerId = -1;
	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minimumVelocity;
	private final int maximumVelocity;

	public TwoDScrollView(Context context) {
		this(context, null);
	}

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		setFocusable(true);
		setWillNotDraw(false);
	}

	/**
	 * true: 可用手指捲動; false: 停止捲動(例如拖曳白板物件時)
	 */
	public void setScrollEnable(boolean enable) {
		scrollEnable = enable;
		if (!enable) {
			isBeingDragged = false;
			if (!scroller.isFinished())
				scroller.abortAnimation();
		}
	}

	/**
	 * 回到左上角 (翻頁時保留縮放比例的情況)
	 */
	public void moveToLeft_Top() {
		if (!scroller.isFinished())
			scroller.abortAnimation();
		super.scrollTo(0, 0);
	}

	/**
	 * Scrolls without keeping the position inside the child, for positions computed before the
	 * child has been laid out at its new size.
	 */
	public void superScrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	/**
	 * Scrolls to a position received from screen sync. The sender sends the scroll as a fraction of
	 * the container size times its scale ratio (scrollX 300 over width 1000 at ratio 2 gives 0.6),
	 * so the same size and ratio here turn it back into pixels.
	 */
	public void superScrollTo(double scrollRatioX, double scrollRatioY) {
		MotherBoardContainer container = Main.controller.motherBoardContainer;
		double scaleRatio = container.getScaleRatio();
		int width = Config.motherboardContainerLayoutFix ? container.getLayerWidth() : container.getWidth();
		int height = container.getHeight();
		super.scrollTo((int) (scrollRatioX * width / scaleRatio), (int) (scrollRatioY * height / scaleRatio));
	}

	/**
	 * Keeps the position inside the child: 0 to the part of the child that does not fit.
	 */
	@Override
	public void scrollTo(int x, int y) {
		x = clamp(x, getScrollRangeX());
		y = clamp(y, getScrollRangeY());
		if (x != getScrollX() || y != getScrollY())
			super.scrollTo(x, y);
	}

	private static int clamp(int value, int max) {
		if (value > max)
			return max;
		if (value < 0)
			return 0;
		return value;
	}

	/**
	 * The child's size is read from its layout params when they hold a fixed size, because the
	 * containers change them right before scrolling, ahead of the next layout pass.
	 */
	private int getChildExtent(boolean horizontal) {
		if (getChildCount() == 0)
			return 0;
		View child = getChildAt(0);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int size = horizontal ? child.getWidth() : child.getHeight();
		int start = 0;
		int end = 0;
		if (params != null) {
			int fixed = horizontal ? params.width : params.height;
			if (fixed >= 0)
				size = fixed;
			if (params instanceof MarginLayoutParams) {
				MarginLayoutParams margin = (MarginLayoutParams) params;
				start = horizontal ? margin.leftMargin : margin.topMargin;
				end = horizontal ? margin.rightMargin : margin.bottomMargin;
			}
		}
		if (horizontal)
			return getPaddingLeft() + start + size + end + getPaddingRight();
		return getPaddingTop() + start + size + end + getPaddingBottom();
	}

	private int getScrollRangeX() {
		return Math.max(0, getChildExtent(true) - getWidth());
	}

	private int getScrollRangeY() {
		return Math.max(0, getChildExtent(false) - getHeight());
	}

	private boolean canScroll() {
		return getScrollRangeX() > 0 || getScrollRangeY() > 0;
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
		// A wrap_content child may grow past this view in both directions.
		int childWidthMeasureSpec = params.width == LayoutParams.WRAP_CONTENT
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight()
						+ params.leftMargin + params.rightMargin + widthUsed, params.width);
		int childHeightMeasureSpec = params.height == LayoutParams.WRAP_CONTENT
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom()
						+ params.topMargin + params.bottomMargin + heightUsed, params.height);
		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A child that became smaller must not leave the view scrolled past its edge.
		scrollTo(getScrollX(), getScrollY());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollEnable || !canScroll())
			return false;
		// Two fingers belong to the page's zoom gesture.
		if (ev.getPointerCount() > 1) {
			isBeingDragged = false;
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			activePointerId = ev.getPointerId(0);
			// A touch during a fling stops it and keeps the stream for scrolling.
			isBeingDragged = !scroller.isFinished();
			if (isBeingDragged)
				scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0)
				break;
			float x = ev.getX(index);
			float y = ev.getY(index);
			if ((Math.abs(x - lastMotionX) > touchSlop && getScrollRangeX() > 0)
					|| (Math.abs(y - lastMotionY) > touchSlop && getScrollRangeY() > 0)) {
				isBeingDragged = true;
				lastMotionX = x;
				lastMotionY = y;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			activePointerId = -1;
			break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollEnable || !canScroll()) {
			isBeingDragged = false;
			return false;
		}
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			activePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE:
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0)
				break;
			float x = ev.getX(index);
			float y = ev.getY(index);
			int deltaX = (int) (lastMotionX - x);
			int deltaY = (int) (lastMotionY - y);
			if (!isBeingDragged && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
				isBeingDragged = true;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (isBeingDragged) {
				lastMotionX = x;
				lastMotionY = y;
				scrollBy(deltaX, deltaY);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When the tracked finger lifts, another one takes over.
			int upIndex = ev.getActionIndex();
			if (ev.getPointerId(upIndex) == activePointerId) {
				int newIndex = upIndex == 0 ? 1 : 0;
				lastMotionX = ev.getX(newIndex);
				lastMotionY = ev.getY(newIndex);
				activePointerId = ev.getPointerId(newIndex);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
				int velocityY = (int) velocityTracker.getYVelocity(activePointerId);
				if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity)
					fling(-velocityX, -velocityY);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	private void endDrag() {
		isBeingDragged = false;
		activePointerId = -1;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void fling(int velocityX, int velocityY) {
		scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getScrollRangeX(), 0,
				getScrollRangeY());
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
}
