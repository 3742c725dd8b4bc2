package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 畫筆 / 螢光筆的觸控事件: 按下與移動時組成路徑並畫在 ImageSection 的 imageSectionDrawView 上,
 * 放開時以收集到的點新增 BrushObject 後清掉暫存路徑.<br>
 * Main.controller.drawPaint.type 為 "rect" 或 "circle" 時只記錄起點與終點, 畫出矩形或橢圓.<br>
 * CrossPageMotherBoard 會直接呼叫 TouchDown / TouchUp / onTouch, 把一筆畫分到左右兩頁.
 */
public class DrawingEventFunction implements View.OnTouchListener {
	String DEV = "DrawingEventFunction";
	Context context;
	/** 目前這一筆的路徑, 座標為 imageSectionDrawView 要畫的座標 */
	Path linePath;
	/** 目前這一筆的點, 交給 addBrushObject */
	List<PointF> points;
	/** 矩形 / 圓形筆刷的起點 */
	PointF startPoint;
	/** 這一筆畫在哪個 section, 放開時要加到同一個 section */
	ImageSection currentImageSection;

	public DrawingEventFunction(Context context) {
		this.context = context;
		linePath = new Path();
		points = new ArrayList<PointF>();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!(view instanceof ImageSection)) {
			return false;
		}
		ImageSection imageSection = (ImageSection) view;
		// 跨頁手寫時事件來自跨頁板, 右頁收到的是整個跨頁板的座標, 要扣掉左頁的寬度
		float offsetX = 0;
		if (Config.TwoPageCorssNoteEnable && Main.controller.motherBoardContainer != null
				&& Main.controller.motherBoardContainer.getCrossPageMotherBoard() != null
				&& Main.controller.motherBoardContainer.getCrossPageMotherBoard().isShown()) {
			offsetX = GlobalSetting.drawOffsetX;
		}
		float x = event.getX() - offsetX;
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				TouchDown(imageSection, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (currentImageSection != imageSection) {
					// 從別的頁面移過來, 從這裡開始新的一筆
					TouchDown(imageSection, x, y);
				} else {
					TouchMove(imageSection, x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				TouchUp(imageSection, x, y);
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * 開始一筆新的畫線
	 */
	public void TouchDown(ImageSection imageSection, float x, float y) {
		DebugMessage.informationLog(DEV, "TouchDown", "x=" + x + " y=" + y);
		currentImageSection = imageSection;
		linePath = new Path();
		points = new ArrayList<PointF>();
		PointF p = toPathPoint(x, y);
		startPoint = p;
		linePath.moveTo(p.x, p.y);
		points.add(p);
		imageSection.setNewPath(linePath);
	}

	void TouchMove(ImageSection imageSection, float x, float y) {
		if (linePath == null || points == null || startPoint == null) {
			TouchDown(imageSection, x, y);
			return;
		}
		PointF p = toPathPoint(x, y);
		String type = brushType();
		if (type.equals("rect") || type.equals("circle")) {
			// 形狀筆刷只保留起點與目前的點
			linePath.reset();
			RectF r = new RectF(Math.min(startPoint.x, p.x), Math.min(startPoint.y, p.y),
					Math.max(startPoint.x, p.x), Math.max(startPoint.y, p.y));
			if (type.equals("rect")) {
				linePath.addRect(r, Path.Direction.CW);
			} else {
				linePath.addOval(r, Path.Direction.CW);
			}
			if (points.size() > 1) {
				points.set(1, p);
			} else {
				points.add(p);
			}
		} else {
			PointF last = points.get(points.size() - 1);
			// 以二次曲線連到前後兩點的中點, 線條比較平順
			linePath.quadTo(last.x, last.y, (last.x + p.x) / 2, (last.y + p.y) / 2);
			points.add(p);
		}
		imageSection.setPath(linePath);
	}

	/**
	 * 結束這一筆: 至少有兩個點時新增畫筆物件, 然後清除暫存路徑
	 */
	public void TouchUp(ImageSection imageSection, float x, float y) {
		DebugMessage.informationLog(DEV, "TouchUp", "x=" + x + " y=" + y);
		if (imageSection == null) {
			return;
		}
		if (currentImageSection != imageSection || points == null || points.size() == 0) {
			// 沒有在這一頁按下, 沒有可以加入的筆畫
			return;
		}
		TouchMove(imageSection, x, y);
		List<PointF> brushPoints = points;
		String type = brushType();
		if (type.equals("rect") || type.equals("circle")) {
			if (brushPoints.size() > 2) {
				brushPoints = brushPoints.subList(0, 2);
			}
		}
		if (brushPoints.size() > 1) {
			addStroke(imageSection, new ArrayList<PointF>(brushPoints));
		}
		imageSection.clearLinePath();
		points = new ArrayList<PointF>();
		linePath = new Path();
		startPoint = null;
		currentImageSection = null;
	}

	/**
	 * 把完成的一筆加到頁面上, 畫筆為 BrushObject
	 */
	protected void addStroke(ImageSection imageSection, List<PointF> strokePoints) {
		imageSection.addBrushObject(strokePoints);
	}

	/**
	 * brushNewVer 時 imageSectionDrawView 會把路徑乘上縮放比例再畫, BrushObject 也不再除以比例,
	 * 所以點要先換回未縮放的座標.
	 */
	PointF toPathPoint(float x, float y) {
		if (Config.brushNewVer) {
			double ratio = Main.controller.motherBoardContainer.getScaleRatio();
			return new PointF((float) (x / ratio), (float) (y / ratio));
		}
		return new PointF(x, y);
	}

	protected String brushType() {
		if (Main.controller.drawPaint != null && Main.controller.drawPaint.type != null) {
			return Main.controller.drawPaint.type;
		}
		return "";
	}
}
