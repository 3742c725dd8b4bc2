/*
 * Draws a single horizontal line with an anti-aliased stroke; the colour and width setters
 * invalidate so the line redraws at once.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;

public class ImmediatePaintView extends RelativeLayout{
	final String DEV="ImmediatePaintView";
	Context context = null;
	private Paint paint = null;
	public ImmediatePaintView(Context context) {
		super(context);
		this.context=context;
		// A layout with no background skips onDraw unless it is told it draws.
		setWillNotDraw(false);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}
	public void setStrokeWidth(float strokeWidth){
		paint.setStrokeWidth(strokeWidth);
		this.invalidate();
	}
	public void setPaintColor(int color){
		paint.setColor(color);
		this.invalidate();
	}
	/**
	 * Vertical pixel position of the line; it is set directly with no invalidate, so a caller must
	 * request a redraw.
	 */
	int centerY =0;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The line spans x 0 to 700 pixels whatever the view's width.
		canvas.drawLine(0, centerY, 700, centerY, paint);
	}
}
