package jalsanor.hamastars.ebook.Window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A framed window: a nine-slice background (four corners, four sides and the centre, each a
 * bitmap or a plain colour) around content that the caller adds with RelativeLayout params.
 * setPand gives the thickness of the frame's left, top, right and bottom bands; the title sits in
 * the top band. setWindowSize fixes the window's size.
 */
public class CustomWindow extends RelativeLayout {

	private static final int LEFT_TOP = 0, TOP = 1, RIGHT_TOP = 2, LEFT = 3, CENTER = 4, RIGHT = 5,
			LEFT_BOTTOM = 6, BOTTOM = 7, RIGHT_BOTTOM = 8;

	/** Frame colour used for a band with neither a bitmap nor a colour of its own. */
	static final int DEFAULT_FRAME_COLOR = Color.parseColor("#385b77");

	private final Bitmap[] sliceBitmaps = new Bitmap[9];
	private final Integer[] sliceColors = new Integer[9];

	private int padLeft, padTop, padRight, padBottom;
	private int windowWidth = -1, windowHeight = -1;
	private boolean isSetup = false;

	private TextView titleView;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint fill = new Paint();
	private final Rect dst = new Rect();

	public CustomWindow(Context context) {
		super(context);
		setWillNotDraw(false);
		sliceColors[CENTER] = Color.WHITE;
	}

	public void setLeftTopBackGround(Bitmap b) { setSlice(LEFT_TOP, b); }
	public void setTopBackGround(Bitmap b) { setSlice(TOP, b); }
	public void setRightTopBackGround(Bitmap b) { setSlice(RIGHT_TOP, b); }
	public void setLeftBackGround(Bitmap b) { setSlice(LEFT, b); }
	public void setCenterBackGround(Bitmap b) { setSlice(CENTER, b); }
	public void setRightBackGround(Bitmap b) { setSlice(RIGHT, b); }
	public void setLeftBottomBackGround(Bitmap b) { setSlice(LEFT_BOTTOM, b); }
	public void setBottomBackGround(Bitmap b) { setSlice(BOTTOM, b); }
	public void setRightBottomBackGround(Bitmap b) { setSlice(RIGHT_BOTTOM, b); }

	public void setCenterBackGroundColor(int color) { setSliceColor(CENTER, color); }
	public void setLeftBackGroundColor(int color) { setSliceColor(LEFT, color); }
	public void setRightBackGroundColor(int color) { setSliceColor(RIGHT, color); }

	private void setSlice(int index, Bitmap b) {
		sliceBitmaps[index] = b;
		invalidate();
	}

	private void setSliceColor(int index, int color) {
		sliceBitmaps[index] = null;
		sliceColors[index] = color;
		invalidate();
	}

	/**
	 * Thickness of the frame's left, top, right and bottom bands.
	 */
	public void setPand(int left, int top, int right, int bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
		if (titleView != null) {
			titleView.getLayoutParams().height = padTop;
			titleView.setPadding(padLeft, 0, padRight, 0);
		}
		requestLayout();
		invalidate();
	}

	public void setWindowSize(int width, int height) {
		windowWidth = width;
		windowHeight = height;
		requestLayout();
		invalidate();
	}

	/**
	 * A setup window keeps every touch on it, so nothing behind the window reacts.
	 */
	public void setIsSetup(boolean isSetup) {
		this.isSetup = isSetup;
	}

	public void setTitle(String title, float textSize) {
		setTitle(title, textSize, Gravity.CENTER, Color.WHITE);
	}

	public void setTitle(String title, float textSize, int gravity, int color) {
		if (titleView == null) {
			titleView = new TextView(getContext());
			titleView.setSingleLine(true);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, padTop);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(titleView, lp);
		}
		titleView.setPadding(padLeft, 0, padRight, 0);
		titleView.setText(title);
		titleView.setTextSize(textSize);
		titleView.setGravity(gravity);
		titleView.setTextColor(color);
	}

	/**
	 * Takes the window off the screen.
	 */
	public void closeWindow() {
		setVisibility(GONE);
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (windowWidth > 0) widthMeasureSpec = MeasureSpec.makeMeasureSpec(windowWidth, MeasureSpec.EXACTLY);
		if (windowHeight > 0) heightMeasureSpec = MeasureSpec.makeMeasureSpec(windowHeight, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int l = Math.min(padLeft, w), r = Math.max(w - padRight, l);
		int t = Math.min(padTop, h), b = Math.max(h - padBottom, t);
		drawSlice(canvas, LEFT_TOP, 0, 0, l, t);
		drawSlice(canvas, TOP, l, 0, r, t);
		drawSlice(canvas, RIGHT_TOP, r, 0, w, t);
		drawSlice(canvas, LEFT, 0, t, l, b);
		drawSlice(canvas, CENTER, l, t, r, b);
		drawSlice(canvas, RIGHT, r, t, w, b);
		drawSlice(canvas, LEFT_BOTTOM, 0, b, l, h);
		drawSlice(canvas, BOTTOM, l, b, r, h);
		drawSlice(canvas, RIGHT_BOTTOM, r, b, w, h);
		super.onDraw(canvas);
	}

	private void drawSlice(Canvas canvas, int index, int left, int top, int right, int bottom) {
		if (right <= left || bottom <= top) return;
		dst.set(left, top, right, bottom);
		Bitmap bitmap = sliceBitmaps[index];
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, null, dst, paint);
		} else {
			Integer color = sliceColors[index];
			fill.setColor(color != null ? color : DEFAULT_FRAME_COLOR);
			canvas.drawRect(dst, fill);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isSetup) return true;
		return super.onTouchEvent(event);
	}
}
