package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.multidraw.MultiDrawingBoard;

/**
 * 多元繪圖板 (Controller.multiDrawingBoard) 的觸控事件: 一般為手繪, 放開時以 addBrushNote 加入筆記;
 * 橡皮擦狀態時拉出擦除範圍, 標示範圍內的筆記並在放開時 erase().
 */
public class MultiDrawingEventFunction implements View.OnTouchListener {
	final String DEV = "MultiDrawingEventFunction";
	Context context;
	Path brushPath;
	List<PointF> points;
	int downX, downY;
	boolean isDown = false;

	public MultiDrawingEventFunction(Context context) {
		this.context = context;
		brushPath = new Path();
		points = new ArrayList<PointF>();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		MultiDrawingBoard board;
		if (view instanceof MultiDrawingBoard) {
			board = (MultiDrawingBoard) view;
		} else if (Main.controller.multiDrawingBoard != null) {
			board = Main.controller.multiDrawingBoard;
		} else {
			return false;
		}
		boolean eraseMode = Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isDown = true;
				downX = (int) x;
				downY = (int) y;
				if (eraseMode) {
					board.getUserDrawingView().drawEraseRectangle(new Rect(downX, downY, downX, downY));
				} else {
					brushPath = new Path();
					points = new ArrayList<PointF>();
					brushPath.moveTo(x, y);
					points.add(new PointF(x, y));
					board.getUserDrawingView().drawBrushPath(brushPath);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isDown) {
					break;
				}
				if (eraseMode) {
					Rect rect = eraseRect((int) x, (int) y);
					board.getUserDrawingView().drawEraseRectangle(rect);
					board.preparingErase(rect);
				} else {
					PointF last = points.get(points.size() - 1);
					brushPath.quadTo(last.x, last.y, (last.x + x) / 2, (last.y + y) / 2);
					points.add(new PointF(x, y));
					board.getUserDrawingView().drawBrushPath(brushPath);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!isDown) {
					break;
				}
				isDown = false;
				if (eraseMode) {
					board.preparingErase(eraseRect((int) x, (int) y));
					board.getUserDrawingView().drawEraseRectangle(null);
					if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
						board.erase();
					}
				} else {
					points.add(new PointF(x, y));
					if (points.size() > 1 && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
						DebugMessage.informationLog(DEV, "onTouch", "addBrushNote points=" + points.size());
						board.addBrushNote(new ArrayList<PointF>(points));
					}
					board.getUserDrawingView().clearBrushPath();
					points = new ArrayList<PointF>();
				}
				break;
			default:
				break;
		}
		return true;
	}

	private Rect eraseRect(int x, int y) {
		return new Rect(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y));
	}
}
