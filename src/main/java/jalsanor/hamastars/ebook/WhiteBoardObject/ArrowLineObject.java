/*
 * Draws a straight line with an arrowhead at its start point inside a transparent child view
 * placed on a whiteboard page. The caller sets the attribute map and then calls initial, which
 * runs parseXml to turn the page-relative bounds into fractions of the initial target size and
 * build the line in view-local coordinates. reScaling applies those fractions to a new page size
 * and scales the stored paths by the same ratio. dispatchDraw builds new paints on every pass and
 * strokes the line with a dash effect and the arrowhead with a stamped shape.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class ArrowLineObject extends RelativeLayout implements ScaleAbleObject, WhiteboardObject{
	final String DEV = "ArrowLineObject";
	protected HashMap<String,Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	private double scaleX,scaleY,scaleW,scaleH;
	public Path path,path2,originPath,originPath2;
	public Paint paint,paint2;
	public double strokewidth;
	public int color;
	public int parentWidth = 0;
	public int parentHeight = 0;
	public PathEffect mEffect;
	public PathEffect mEffect2;
	public float d;
	public String patheffectname;
	public double resacleX,rescaleY;
	public ArrowLineObject(Context context) {
		super(context);
	}
	public void setAttributeDictionary(
			HashMap<String,Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
		
	}
	public void initial(int parentWidth,int parentHeight)
	{
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	
	}
	/**
	 * The line is drawn after the children, so it sits above any child content. Any failure while
	 * building the paints or drawing is logged and that frame's line is skipped.
	 */
	@Override
	public void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		
		try
		{
			pathEffect(patheffectname);
			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth((float)strokewidth);
			paint.setPathEffect(mEffect);
			
			// The arrow shape is stamped at phase 0, which is the line's first point, and turned
			// to follow the line's direction. The 10000 advance means a second stamp appears only
			// on a line at least that long.
			mEffect2 = new PathDashPathEffect(arrowPath(), 10000f, 0f,PathDashPathEffect.Style.ROTATE);
			paint2 = new Paint();
			paint2.setStyle(Paint.Style.STROKE);
			paint2.setStrokeWidth((float)strokewidth);
			paint2.setPathEffect(mEffect2);
			
			setColor();
			
			canvas.drawPath(path, paint);
			canvas.drawPath(path2, paint2);
			
		}
		catch(Exception e)
		{
			 DebugMessage.errorLog(DEV, "dispatchDraw", "Exception = "+e.toString());
		}
			
			
		
	}
	/**
	 * Maps the dash style name to a dash interval array and stores it in mEffect. An unknown name
	 * leaves mEffect unchanged. A null name, as when the map had no DashSytle key, makes equals
	 * throw, and that is caught and logged.
	 */
	public void pathEffect(String patheffectname)
	{
		try
		{
			if(patheffectname.equals("Solid"))
			{
				
				// An interval of 1 on and 0 off draws a line with no gaps.
				mEffect = new DashPathEffect(new float[]{1,0},0);
			}
			else if(patheffectname.equals("DashDotDot"))
			{
				mEffect = new DashPathEffect(new float[]{2,0.5f,0.5f,0.5f,0.5f,0.5f},0);
			}
			else if(patheffectname.equals("Dot"))
			{
				mEffect = new DashPathEffect(new float[]{2,0.5f},0);
			}
			else if(patheffectname.equals("Dash"))
			{
				mEffect = new DashPathEffect(new float[]{0.5f,0.5f},0);
			}
			else if(patheffectname.equals("DashDot"))
			{
				mEffect = new DashPathEffect(new float[]{2,0.5f,0.5f,0.5f},0);	
			}
		}
		catch(Exception e)
		{
			 DebugMessage.errorLog(DEV, "pathEffect", "Exception = "+e.toString());
		}	
		
	
	}
	public void setColor()
	{
		paint.setColor(color);
		paint2.setColor(color);
		
	}
	public void parseXml()
	{
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		
		if(Config.useSAXPaser)
		{	
			// The bounds origin is kept in startX and startY so the line's points can be shifted
			// into this view's own coordinates.
			startX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
			startY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
			
			scaleX = startX / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleY = startY / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			
			scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
					/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
					/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		}
		// Each fraction times the parent size gives pixels. For example, X 150 over an initial
		// width 600 gives 0.25, so a 1200-wide parent gives a left margin of 300.
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		
		this.setLayoutParams(layoutParams);
		this.setBackgroundColor(Color.TRANSPARENT);
		
		if(Config.useSAXPaser)
		{
			strokewidth=Double.parseDouble(attributeDictionary.get("PixelSize").toString());		//set strokewidth
			color=Integer.parseInt(attributeDictionary.get("ForeColor").toString());
			// The key is looked up with this exact spelling, and without it patheffectname keeps
			// its earlier value.
			if(attributeDictionary.containsKey("DashSytle"))
			{
				patheffectname=attributeDictionary.get("DashSytle").toString();
			}
			// The value is expected to hold x1, y1, x2, y2 in initial target units, and the first
			// point becomes the arrow's tip.
			int points[]=(int[])attributeDictionary.get("Points");
			originPath = new Path();
			originPath.moveTo((float)(points[0]-startX), (float)(points[1]-startY));									//set line size 
			originPath.lineTo((float)(points[2]-startX), (float)(points[3]-startY));
			
			originPath2 = new Path();
			originPath2.moveTo((float)(points[0]-startX), (float)(points[1]-startY));									//set line size 
			originPath2.lineTo((float)(points[2]-startX), (float)(points[3]-startY));
		
			double sizeX = 0;
			sizeX= Math.abs(points[0]-points[2]);
			
			// Each side of the point extent is raised to at least 6 units, so a flat or vertical
			// line still gets a view with some thickness. For example, points (10,20) to (12,80)
			// give sizeX 2, raised to 6, and sizeY 60.
			if(sizeX <6)
			{
				
				sizeX =6;
			}
			double sizeY = 0;
			sizeY= Math.abs(points[1]-points[3]);				
			if(sizeY <6)
			{
				sizeY =6;
			}
			scaleW = sizeX / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
			scaleH = sizeY
					/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
			
			layoutParams.width = (int) (parentWidth * scaleW);
			layoutParams.height = (int) (parentHeight * scaleH);
			
		}
		 // The drawable paths start as copies of the origin paths, so reScaling can always
		 // transform from the unscaled shape instead of compounding scales.
		 path = new Path();
		 
				 
		 path.set(originPath);
		 path2 = new Path();
		 path2.set(originPath2);				//set arrowline dash path 
		 

	}
	/**
	 * Builds an open V whose point is at the origin and which opens toward positive x, scaled by
	 * the stroke width w. For w = 4 the arms end at (6, 8) and (6, -8), since 1.5 × 4 = 6 and 4 ×
	 * √4 = 8.
	 */
	public Path arrowPath()
	{
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo((float)(strokewidth/2.0+strokewidth), (float)strokewidth*(float)Math.sqrt((float)strokewidth));
		path.lineTo((float)(strokewidth/2.0+strokewidth), (float)-(strokewidth*(float)Math.sqrt((float)strokewidth)));
		return path;
	}
	/**
	 * initial must run first, because this uses the fractions and layoutParams it sets. The parent
	 * size given here is not stored.
	 */
	@Override
	public void reScaling(int width,int height)
	{
	
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);

		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		DebugMessage.informationLog(DEV, "reScaling",
				"layoutParams = " 
		+ layoutParams.leftMargin + ", " + layoutParams.topMargin + ", " + layoutParams.width + ", " + layoutParams.height);
		
		

		Matrix matrix = new Matrix();
		// The path is scaled by the ratio of the new page size to the initial target size, so
		// the line's drawn size follows the page size.
		matrix.setScale((float)(width / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())),
				(float)(height / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())));
		
		 path.set(originPath);
		 path.transform(matrix);
		 path2.set(originPath2);

		 path2.transform(matrix);
		
	
		 
	}
	@Override
	public String getIdentifier() {
		
		return attributeDictionary.get("Identifier").toString();
	}
	@Override
	public int getLayerIndex() {
		
		// A missing LayerIndex puts the line on layer 0.
		if(attributeDictionary.containsKey("LayerIndex"))
		{
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());	
		}
		else
			return 0;
		
	
	}
	
	double startX,startY;
	

}
