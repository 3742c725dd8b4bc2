package jalsanor.hamastars.ebook.EventFunction;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 拖曳配對 (MouseDragDrop) 頁面 MotherBoard 的觸控事件.<br>
 * 從一個配對物件按下並拖曳時, 由物件中心拉一條線到手指 (MotherBoard.setLinePath, 限制在頁面範圍內),
 * 放開在另一個物件上時交給頁面判斷對錯 (starDrag / endDrag / verifyOperation).<br>
 * 不是從物件開始的手勢: 左右滑動翻頁, 兩指縮放書本, 放大後單指拖曳移動畫面.
 */
public class GestureEventFunction implements View.OnTouchListener, GestureDetector.OnGestureListener {
	final String DEV = "GestureEventFunction";
	static final double MIN_SCALE = 1.0;
	static final double MAX_SCALE = 4.0;
	private int boundWidth = 0, boundHeight = 0;
	private int page = 0;
	private GestureDetector gestureDetector;
	private InteractiveTouchRectangleObject dragFromObject = null;
	private boolean isZooming = false;
	private float oldDist = 1f;
	private double startScale = 1.0;
	private float lastX, lastY;

	public GestureEventFunction() {
	}

	/**
	 * 連線可以拉到的範圍 (頁面的寬高)
	 */
	public void setMotherBoardBound(int width, int height) {
		this.boundWidth = width;
		this.boundHeight = height;
	}

	/**
	 * 這個 MotherBoard 是第幾頁
	 */
	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(view.getContext(), this);
		}
		MotherBoard motherBoard = (view instanceof MotherBoard) ? (MotherBoard) view : null;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isZooming = false;
				lastX = event.getRawX();
				lastY = event.getRawY();
				dragFromObject = null;
				if (motherBoard != null && isDragDropEnable()) {
					MouseDragDropProcedureSlice slice = getSlice();
					if (slice != null) {
						// 上一次的終點不可以擋住這次的起點
						slice.endDrag((InteractionObject) null);
						InteractionObject object = slice.getTouchRectangleObject(x, y, "From");
						if (object instanceof InteractiveTouchRectangleObject
								&& !((InteractiveTouchRectangleObject) object).hasPicture) {
							dragFromObject = (InteractiveTouchRectangleObject) object;
							slice.starDrag(dragFromObject);
							Point center = dragFromObject.getCenter();
							motherBoard.setLinePath(center.x, center.y, clampX(x), clampY(y));
						}
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (dragFromObject == null && event.getPointerCount() >= 2) {
					oldDist = spacing(event);
					if (oldDist > 10f) {
						isZooming = true;
						startScale = Main.controller.motherBoardContainer.getScaleRatio();
						Main.controller.motherBoardContainer.reSizeStart();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragFromObject != null && motherBoard != null) {
					Point center = dragFromObject.getCenter();
					motherBoard.setLinePath(center.x, center.y, clampX(x), clampY(y));
				} else if (isZooming && event.getPointerCount() >= 2) {
					double scale = startScale * spacing(event) / oldDist;
					scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
					Main.controller.motherBoardContainer.reSizeBook(scale);
				} else if (!isZooming && Main.controller.motherBoardContainer.getScaleRatio() > 1.0
						&& Main.ScrollView != null) {
					// 放大時拖曳移動畫面
					Main.ScrollView.scrollBy((int) (lastX - event.getRawX()), (int) (lastY - event.getRawY()));
				}
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (isZooming) {
					isZooming = false;
					Main.controller.motherBoardContainer.reSizeEnd();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragFromObject != null) {
					if (motherBoard != null) {
						motherBoard.clearLinePath();
					}
					MouseDragDropProcedureSlice slice = getSlice();
					if (slice != null) {
						InteractionObject toObject = slice.getTouchRectangleObject(clampX(x), clampY(y), "To");
						slice.endDrag(toObject);
						if (toObject != null) {
							DebugMessage.informationLog(DEV, "onTouch", "drag " + dragFromObject.getIdentifier()
									+ " -> " + toObject.getIdentifier());
							if (Main.controller.recordState == GlobalSetting.RecordState.on) {
								slice.verifyOperationNewOP();
							} else {
								slice.verifyOperation();
							}
						}
					}
					dragFromObject = null;
					return true;
				}
				if (isZooming) {
					isZooming = false;
					Main.controller.motherBoardContainer.reSizeEnd();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (dragFromObject != null && motherBoard != null) {
					motherBoard.clearLinePath();
				}
				dragFromObject = null;
				isZooming = false;
				break;
			default:
				break;
		}
		if (dragFromObject == null && !isZooming) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * 雙頁模式時依左右頁各自的開關, 單頁模式一律可以拖曳
	 */
	private boolean isDragDropEnable() {
		if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage
				|| Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
			if (page % 2 == 0) {
				return Main.controller.doublePageRightMotherBoardMouseDragDropEventEnable;
			} else {
				return Main.controller.doublePageLeftMotherBoardMouseDragDropEventEnable;
			}
		}
		return true;
	}

	private MouseDragDropProcedureSlice getSlice() {
		GeneralProcedureSlice slice = Main.controller.getIndexProcedureSlice(page);
		if (slice instanceof MouseDragDropProcedureSlice) {
			return (MouseDragDropProcedureSlice) slice;
		}
		return null;
	}

	private float clampX(float x) {
		if (boundWidth <= 0)
			return x;
		return Math.max(0, Math.min(boundWidth, x));
	}

	private float clampY(float y) {
		if (boundHeight <= 0)
			return y;
		return Math.max(0, Math.min(boundHeight, y));
	}

	private float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 未放大時左右滑動翻頁: 由右往左滑在 TurnLeft 的書是下一頁, TurnRight 的書是上一頁
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		if (Main.controller.motherBoardContainer.getScaleRatio() > 1.0) {
			return false;
		}
		float dpi = CheckDeviceLayout.scaledRatioByDpi();
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (Math.abs(dx) < dpi * 40 || Math.abs(dy) > Math.abs(dx)) {
			return false;
		}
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
}
