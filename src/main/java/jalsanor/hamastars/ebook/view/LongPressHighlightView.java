/*
 * Paints a white glow that fades to transparent over a 50-pixel radius around the most recent
 * long-press point. The constructor installs a LongPressEventFunction, given this view, as the
 * touch listener. Each setLongPoint call stores a new centre and invalidates the view, so
 * dispatchDraw repaints at that spot.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.EventFunction.LongPressEventFunction;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 利用dispatchDraw的方式，以長按點為圓心繪製圓形的光暈漸消效果。<br>
 * 觸控事件交由<code>LongPressEventFunction</code>處理，透過{@link #setLongPoint(Point)}更新圓心並重繪。
 */
public class LongPressHighlightView extends RelativeLayout{
	final String DEV = "LongPressHighlightView";
	Context context;
	private Point point;
	public LongPressEventFunction longPressEventFunction;
	
	private Paint paint;
	RadialGradient gradient;
	
	public LongPressHighlightView(Context context) {
		super(context);
		this.context = context;
		longPressEventFunction = new LongPressEventFunction(context, this);
		this.setOnTouchListener(longPressEventFunction);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setDither(true);
	}
	
	/**
	 * Replaces the centre and schedules a redraw; passing null clears the glow on the next draw.
	 */
	public void setLongPoint(Point p){
		this.point = p;
		invalidate();
	}
	
	@Override
	public void dispatchDraw(Canvas canvas){  
		if(point != null){
			DebugMessage.informationLog(DEV, "dispatchDraw", "dispatchDraw point.x="+point.x+"  point.y="+point.y);	
	        
			// The gradient radius equals the circle radius, so the colour reaches full
			// transparency exactly at the circle's edge; a new shader is built on every draw.
			this.gradient = new RadialGradient(point.x, point.y, 50F, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP);  
			this.paint.setShader(gradient);
			canvas.drawCircle(point.x, point.y, 50F, paint); 
		}	
	}
	
}
