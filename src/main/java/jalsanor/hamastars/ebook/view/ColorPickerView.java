package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour field of pickerWidth x pickerHeight pixels. The upper part runs through the hues from
 * left to right, from white at the top through the pure hue in its middle to black at its
 * bottom; the strip below it runs from black on the left to white on the right. Touching it picks
 * the colour under the finger and hands it to mListener: while the finger moves when
 * isNotifyWhileMoving, otherwise when it is lifted.
 */
public class ColorPickerView extends View {

	public ColorPickerDialog.OnColorChangedListener mListener = null;

	private int pickerWidth = 0;
	private int pickerHeight = 0;
	private int hueAreaHeight = 0;
	private boolean isNotifyWhileMoving = true;
	private Bitmap colorBitmap = null;
	private Paint bitmapPaint = null;
	private Paint markerPaint = null;
	private float markerX = -1;
	private float markerY = -1;
	private int currentColor = Color.BLACK;

	public ColorPickerView(Context context, int width, int height, boolean isNotifyWhileMoving) {
		super(context);
		this.pickerWidth = Math.max(width, 2);
		this.pickerHeight = Math.max(height, 5);
		this.isNotifyWhileMoving = isNotifyWhileMoving;
		// four fifths for the hues, one fifth for the grey strip
		this.hueAreaHeight = this.pickerHeight * 4 / 5;

		bitmapPaint = new Paint();
		markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(3);

		int[] pixels = new int[pickerWidth * pickerHeight];
		for (int y = 0; y < pickerHeight; y++)
			for (int x = 0; x < pickerWidth; x++)
				pixels[y * pickerWidth + x] = colorAt(x, y);
		colorBitmap = Bitmap.createBitmap(pixels, pickerWidth, pickerHeight, Bitmap.Config.ARGB_8888);
	}

	/** The colour shown at (x, y) of the field, opaque. */
	public int colorAt(float x, float y) {
		x = Math.max(0, Math.min(x, pickerWidth - 1));
		y = Math.max(0, Math.min(y, pickerHeight - 1));
		if (y >= hueAreaHeight) {
			int grey = Math.round(255f * x / (pickerWidth - 1));
			return Color.rgb(grey, grey, grey);
		}
		float hue = 360f * x / pickerWidth;
		int[] pure = hueToRgb(hue);
		float half = (hueAreaHeight - 1) / 2f;
		int r, g, b;
		if (half <= 0) {
			r = pure[0]; g = pure[1]; b = pure[2];
		} else if (y <= half) {
			// white to the pure hue
			float t = y / half;
			r = Math.round(255 + (pure[0] - 255) * t);
			g = Math.round(255 + (pure[1] - 255) * t);
			b = Math.round(255 + (pure[2] - 255) * t);
		} else {
			// the pure hue to black
			float t = (y - half) / half;
			r = Math.round(pure[0] * (1 - t));
			g = Math.round(pure[1] * (1 - t));
			b = Math.round(pure[2] * (1 - t));
		}
		return Color.rgb(clamp(r), clamp(g), clamp(b));
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}

	/** Fully saturated, full-value colour of a hue in degrees. */
	private static int[] hueToRgb(float hue) {
		float h = (hue % 360f) / 60f;
		int sector = (int) Math.floor(h);
		float f = h - sector;
		int rise = Math.round(255 * f);
		int fall = Math.round(255 * (1 - f));
		switch (sector) {
		case 0: return new int[]{255, rise, 0};
		case 1: return new int[]{fall, 255, 0};
		case 2: return new int[]{0, 255, rise};
		case 3: return new int[]{0, fall, 255};
		case 4: return new int[]{rise, 0, 255};
		default: return new int[]{255, 0, fall};
		}
	}

	public int getColor() {
		return currentColor;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(pickerWidth, widthMeasureSpec), resolveSize(pickerHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (colorBitmap != null)
			canvas.drawBitmap(colorBitmap, 0, 0, bitmapPaint);
		if (markerX >= 0 && markerY >= 0) {
			// a ring that stays visible on light and dark colours
			markerPaint.setColor(Color.WHITE);
			canvas.drawCircle(markerX, markerY, 8, markerPaint);
			markerPaint.setColor(Color.BLACK);
			canvas.drawCircle(markerX, markerY, 11, markerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = Math.max(0, Math.min(event.getX(), pickerWidth - 1));
		float y = Math.max(0, Math.min(event.getY(), pickerHeight - 1));
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			pick(x, y);
			if (isNotifyWhileMoving && mListener != null)
				mListener.colorChanged(currentColor);
			return true;
		case MotionEvent.ACTION_UP:
			pick(x, y);
			if (mListener != null)
				mListener.colorChanged(currentColor);
			return true;
		}
		return true;
	}

	private void pick(float x, float y) {
		markerX = x;
		markerY = y;
		currentColor = colorAt(x, y);
		invalidate();
	}
}
