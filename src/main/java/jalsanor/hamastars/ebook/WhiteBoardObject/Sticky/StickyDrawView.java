package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * 便利貼的手繪內容: the reader draws with a finger in the body of a drawing sticky note. Each
 * stroke is kept in the attribute "StickyDraw.IntegerPathList" as a flat x,y int array in pixels
 * of the note at the size given by BoundaryPoint.Bounds.Size (the form the note XML and the dual
 * sync use), and the page note is sent after every stroke.
 */
public class StickyDrawView extends View {
	/** Insets of the body on the 400x326 reference note, as in StickyTextView. */
	private static final int TOP = 42, LEFT = 12, RIGHT = 12, BOTTOM = 16, REF_WIDTH = 400, REF_HEIGHT = 326;
	private RelativeLayout.LayoutParams layout;
	protected HashMap<String, Object> attributeDictionary;
	private ImageSection imageSection;
	private final Paint paint = new Paint();
	private final List<int[]> pathList = new ArrayList<int[]>();
	private List<Integer> currentStroke = null;
	/** current note size */
	private int noteWidth = REF_WIDTH, noteHeight = REF_HEIGHT;

	public StickyDrawView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		layout = new RelativeLayout.LayoutParams(REF_WIDTH - LEFT - RIGHT, REF_HEIGHT - TOP - BOTTOM);
		layout.leftMargin = LEFT;
		layout.topMargin = TOP;
		setLayoutParams(layout);
	}

	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
		Object saved = attributeDictionary.get("StickyDraw.IntegerPathList");
		if (!(saved instanceof List)) {
			attributeDictionary.put("StickyDraw.IntegerPathList", pathList);
		}
	}

	/** Restores the strokes saved with the note. */
	public void initialFromDic() {
		Object saved = attributeDictionary.get("StickyDraw.IntegerPathList");
		pathList.clear();
		if (saved instanceof List) {
			for (Object path : (List<?>) saved) {
				if (path instanceof int[]) {
					pathList.add((int[]) path);
				}
			}
		}
		attributeDictionary.put("StickyDraw.IntegerPathList", pathList);
		invalidate();
	}

	/** The saved size the stroke coordinates refer to. */
	private float savedWidth() {
		Object w = attributeDictionary == null ? null : attributeDictionary.get("BoundaryPoint.Bounds.Size.Width");
		return w == null ? noteWidth : Math.max(1f, Float.parseFloat(w.toString()));
	}

	private float savedHeight() {
		Object h = attributeDictionary == null ? null : attributeDictionary.get("BoundaryPoint.Bounds.Size.Height");
		return h == null ? noteHeight : Math.max(1f, Float.parseFloat(h.toString()));
	}

	/**
	 * Follows the note's new size; the strokes are drawn scaled from the saved size either way.
	 * fromBtn is true when the note is laid out again (page rescale, restore), false while the
	 * reader resizes it; in both cases only the body box changes here.
	 */
	public void reScaling(int width, int height, boolean fromBtn) {
		noteWidth = Math.max(1, width);
		noteHeight = Math.max(1, height);
		layout.leftMargin = LEFT * noteWidth / REF_WIDTH;
		layout.topMargin = TOP * noteHeight / REF_HEIGHT;
		layout.width = noteWidth * (REF_WIDTH - LEFT - RIGHT) / REF_WIDTH;
		layout.height = noteHeight * (REF_HEIGHT - TOP - BOTTOM) / REF_HEIGHT;
		setLayoutParams(layout);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float sx = noteWidth / savedWidth();
		float sy = noteHeight / savedHeight();
		for (int[] points : pathList) {
			drawStroke(canvas, points, points.length / 2, sx, sy);
		}
		if (currentStroke != null && currentStroke.size() >= 2) {
			int[] points = new int[currentStroke.size()];
			for (int i = 0; i < points.length; i++) {
				points[i] = currentStroke.get(i);
			}
			drawStroke(canvas, points, points.length / 2, sx, sy);
		}
	}

	private void drawStroke(Canvas canvas, int[] points, int count, float sx, float sy) {
		if (count == 0) {
			return;
		}
		Path path = new Path();
		path.moveTo(points[0] * sx, points[1] * sy);
		if (count == 1) {
			path.lineTo(points[0] * sx + 0.1f, points[1] * sy);
		}
		for (int i = 1; i < count; i++) {
			path.lineTo(points[i * 2] * sx, points[i * 2 + 1] * sy);
		}
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float sx = noteWidth / savedWidth();
		float sy = noteHeight / savedHeight();
		int x = (int) (event.getX() / sx);
		int y = (int) (event.getY() / sy);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				currentStroke = new ArrayList<Integer>();
				currentStroke.add(x);
				currentStroke.add(y);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (currentStroke != null) {
					currentStroke.add(x);
					currentStroke.add(y);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				if (currentStroke != null && currentStroke.size() >= 2) {
					int[] points = new int[currentStroke.size()];
					for (int i = 0; i < points.length; i++) {
						points[i] = currentStroke.get(i);
					}
					pathList.add(points);
					if (attributeDictionary != null) {
						attributeDictionary.put("StickyDraw.IntegerPathList", pathList);
					}
					if (imageSection != null) {
						imageSection.sendSinglePageNote();
					}
				}
				currentStroke = null;
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}

	/** True when something is drawn, so closing the note asks first. */
	public boolean getNeedAsk() {
		return !pathList.isEmpty();
	}

	public void release() {
		currentStroke = null;
		setOnTouchListener(null);
	}
}
