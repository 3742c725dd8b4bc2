package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 書櫃上拖曳書本改變順序的觸控事件 (裝在書本封面上).<br>
 * 長按封面後移動手指即開始拖曳: 半透明的書本 (FliperBookCase.movingBook) 跟著手指移動,
 * 放開時由 movingBook.finishMoving 依移動的格數調整書本順序. 長按後沒有移動就放開,
 * 則當作一般的長按 (書本的長按選項). 一般點擊照常開書.
 */
public class BookImageDragEventFuntion implements View.OnTouchListener {
	final String DEV = "BookImageDragEventFuntion";
	/** 目前的書櫃, 由 FliperBookCase 建立時設定 */
	public static FliperBookCase activity;
	RelativeLayout bookLayout;
	Context context;
	GestureDetector gestureDetector;
	View touchedView;
	boolean isArmed = false;
	boolean isDragging = false;
	float downRawX, downRawY;
	int touchSlop;

	public BookImageDragEventFuntion(RelativeLayout bookLayout, Context context) {
		this.bookLayout = bookLayout;
		this.context = context;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				// 取消封面自己的長按, 改由這裡決定是拖曳還是長按選項
				isArmed = true;
				if (touchedView != null) {
					touchedView.cancelLongPress();
					if (touchedView.getParent() != null) {
						touchedView.getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touchedView = v;
		gestureDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isArmed = false;
				isDragging = false;
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				return false;
			case MotionEvent.ACTION_MOVE:
				if (isDragging) {
					moveTo(event.getRawX(), event.getRawY());
					return true;
				}
				if (isArmed && (Math.abs(event.getRawX() - downRawX) > touchSlop
						|| Math.abs(event.getRawY() - downRawY) > touchSlop)) {
					startDrag(v);
					moveTo(event.getRawX(), event.getRawY());
					return true;
				}
				return isArmed;
			case MotionEvent.ACTION_UP:
				if (isDragging) {
					finishDrag(event.getRawX(), event.getRawY());
					return true;
				}
				if (isArmed) {
					isArmed = false;
					v.setPressed(false);
					v.performLongClick();
					return true;
				}
				return false;
			case MotionEvent.ACTION_CANCEL:
				if (isDragging) {
					FliperBookCase.movingBook.setVisibility(View.INVISIBLE);
				}
				isDragging = false;
				isArmed = false;
				return false;
			default:
				return isDragging;
		}
	}

	private void startDrag(View v) {
		if (activity == null || FliperBookCase.movingBook == null || !(bookLayout.getTag() instanceof BookXmlData)) {
			return;
		}
		isDragging = true;
		v.setPressed(false);
		BookXmlData data = (BookXmlData) bookLayout.getTag();
		DebugMessage.informationLog(DEV, "startDrag", "book=" + data.BookName);
		FliperBookCase.movingBook.setImage(data);
		FliperBookCase.movingBook.setBeginPos(downRawX, downRawY);
		FliperBookCase.movingBook.setVisibility(View.VISIBLE);
		FliperBookCase.movingBook.bringToFront();
	}

	/**
	 * movingBook 在書櫃最外層 (filperbookcase) 裡, 把螢幕座標換成該 layout 內的座標
	 */
	private void moveTo(float rawX, float rawY) {
		if (!isDragging) {
			return;
		}
		int[] location = new int[2];
		if (activity.filperbookcase != null) {
			activity.filperbookcase.getLocationOnScreen(location);
		}
		FliperBookCase.movingBook.updateXY((int) rawX - location[0], (int) rawY - location[1]);
	}

	private void finishDrag(float rawX, float rawY) {
		isDragging = false;
		isArmed = false;
		FliperBookCase.movingBook.setVisibility(View.INVISIBLE);
		DebugMessage.informationLog(DEV, "finishDrag", "dx=" + (rawX - downRawX) + " dy=" + (rawY - downRawY));
		FliperBookCase.movingBook.finishMoving(rawX, rawY);
	}
}
