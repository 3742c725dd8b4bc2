/*
 * Draws a temporary overlay on a page section: a filled rectangle with a dashed border, a one-shot
 * dashed oval, or a freehand stroke path. eraseSection, drawCircle, setPath and setNewPath store
 * the shape and call invalidate, and dispatchDraw picks its branch from the stored state. A
 * non-null rect always takes priority, so paths show only while rect is null. Path color and width
 * are read at draw time from the shared controller, while rectangle and oval colors come from
 * setColor and setFillColor.
 */
package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class ImageSectionDrawView extends RelativeLayout {	
	final String DEV = "ImageSectionDrawView";
    public Rect rect;
    public int fillColor = 0;
    private Context context = null;
    private Paint paint;
    private Path linePath;
    private int color;
    private PathEffect effect;
    private boolean drawNewPath = false;
    private boolean isCircle = false;
    private PointF initialPoint = null;
    public Path pathTemp;
    private Matrix matrix;
    
    public ImageSectionDrawView(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
        // Dash intervals in pixels: 2 on, 0.5 off, 0.5 on, 0.5 off, repeating from phase 0.
        effect = new DashPathEffect(new float[] { 2, 0.5f, 0.5f, 0.5f }, 0);
        
        if (Config.brushNewVer) {
	        pathTemp = new Path();
	        matrix = new Matrix();        
	        matrix.setScale(1, 1, 0, 0);
        }
    }
    
    /**
     * The path branch of dispatchDraw sets the width again on every stroke, so a value set here
     * lasts only until the next path is drawn.
     */
    public void setStrokeWidth(int width) {
    	paint.setStrokeWidth(width);
    }

    public void dispatchDraw(Canvas canvas) {
        if (rect != null) {
            if (isCircle) {
                // Cleared at once, so any later redraw with the same rect draws the filled
                // rectangle instead of the oval.
                isCircle = false;
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(effect);
                paint.setColor(color);                
                canvas.drawOval(new RectF(rect), paint);
            }
            else {
	            // Fill first, then the dashed border on top; a fillColor of 0 gives a fully
	            // transparent fill.
	            paint.setStyle(Paint.Style.FILL);
	            paint.setColor(fillColor);
	            canvas.drawRect(rect, paint);
	
	            paint.setStyle(Paint.Style.STROKE);
	            paint.setPathEffect(effect);
	            paint.setColor(color);
	            canvas.drawRect(rect, paint);
            }
        }
        else {
            if (linePath != null && !linePath.isEmpty()) {
                paint.setStyle(Paint.Style.STROKE);
                // For black, blue and user-defined pens the width is drawPaint.fontSize, the
                // highlighter uses highlighterSize, and the red default uses the device-dpi pen
                // size.
                if (Main.controller.drawColor == GlobalSetting.DrawColor.black) {
                    paint.setColor(Color.BLACK);               
                    paint.setStrokeWidth(Main.controller.drawPaint.fontSize);
                } 
                else if (Main.controller.drawColor == GlobalSetting.DrawColor.blue) {
                    paint.setColor(Color.BLUE);                   
                    paint.setStrokeWidth(Main.controller.drawPaint.fontSize);
                }
                else if (Main.controller.drawColor == GlobalSetting.DrawColor.userDefined) {
                	if (Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.highlighter) {
                        paint.setColor(Main.controller.drawPaint.highlighterColor);
                        paint.setStrokeWidth(Main.controller.drawPaint.highlighterSize);
                	}
                	else {
	                    paint.setColor(Main.controller.drawPaint.color);               	
	                    paint.setStrokeWidth(Main.controller.drawPaint.fontSize);	                 
                	}
                }
                else {
                	paint.setColor(Color.RED);                    
                    paint.setStrokeWidth(CheckDeviceLayout.getPenSizeByDeviceDpi());
                }
                // The dash effect set by the rect branches stays on the shared Paint, so it is
                // cleared here to keep strokes solid.
                paint.setPathEffect(null);
                
                if (Config.brushNewVer) {
	                // linePath keeps unscaled coordinates, and a copy is scaled about the origin.
	                // For example, ratio 1.5 moves (100, 40) to (150, 60).
	                pathTemp.set(linePath);
	                matrix.setScale((float)Main.controller.motherBoardContainer.getScaleRatio(), (float)Main.controller.motherBoardContainer.getScaleRatio());
	                pathTemp.transform(matrix);	                
	                canvas.drawPath(pathTemp, paint);
                }
                else {
                 	if (drawNewPath) {
                		canvas.drawColor(Color.TRANSPARENT);
                	}
                	drawNewPath = false;
                	
                	canvas.drawPath(linePath, paint);
                }
            } 
            else {
                canvas.drawColor(Color.TRANSPARENT);
                // A later rectangle then has no fill unless setFillColor is called again.
                fillColor = 0;
            }
        }        
    }

    public void setEffect(PathEffect effect) {
        this.effect = effect;        
    }

    /**
     * Stores the caller's Path object itself, so later edits to it show on the next redraw.
     */
    public void setPath(Path path) {
        linePath = path;
        invalidate();
    }    

    public void setNewPath(Path path) {
        linePath = path;
        drawNewPath = true;
        invalidate();
    }
    
    public void setColor(int color) {
        this.color = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    /**
     * reset empties the same object the caller holds, and the empty path then takes the branch
     * that resets fillColor.
     */
    public void clearLinePath() {
        if (linePath != null) {
            linePath.reset();
        }
        invalidate();
    }

    /**
     * Passing null switches the view back to path drawing.
     */
    public void eraseSection(Rect rect) {
        this.rect = rect;
        invalidate();  
    }

    public void drawCircle(Rect rect, PointF point) {
        this.rect = rect;
        isCircle = true;
        initialPoint = point;
        invalidate();          
    }    
}
