/*
 * A red freehand stroke on a fixed-layout page. drawLine copies absolute points, builds a Path
 * from them offset by the view's own margins, and requests a redraw. addIntoNoteDictionary saves
 * the geometry, the parent note view size and the points as comma-separated X and Y strings.
 * reScale parses those strings, multiplies them by the base-class ratios and passes them back
 * through drawLine. dispatchDraw paints the path over any children.
 */
package jalsanor.hamastars.ebook.EPubReader.Content.Note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

public class BrushObject extends NoteObject {
	private EPubContentLoader contentLoader = null;
	
	private Path drawingPath = null;
	private Paint drawingPaint = null;
	
	private List<float[]> drawingPoints = null;
	/**
	 * The stroke is one and a half times the device's pen size.
	 */
	private float strokeWidth = CheckDeviceLayout.getPenSizeByDeviceDpi() * 1.5f;
	
	public BrushObject(Context context, EPubContentLoader noteLoader){
		super(context, noteLoader);
		
		drawingPath = new Path();
		
		drawingPaint = new Paint();
		drawingPaint.setStyle(Paint.Style.STROKE);
		drawingPaint.setStrokeWidth(strokeWidth);
		drawingPaint.setColor(Color.RED);
		
		drawingPoints = new ArrayList<float[]>();
	}
	
	public void drawLine(List<float[]> drawingPointList){			
		// The margins position the view inside its parent, so the view must already have
		// FrameLayout params.
		int leftMargin = ((FrameLayout.LayoutParams)getLayoutParams()).leftMargin;
		int topMargin = ((FrameLayout.LayoutParams)getLayoutParams()).topMargin;
		
		// Each call replaces the previous stroke instead of extending it.
		drawingPoints.clear();
		
		drawingPath.reset();
		for(int i = 0 ; i < drawingPointList.size() ; i++){
			drawingPoints.add(drawingPointList.get(i));
			
			if (i == 0)
			{
				// Subtracting the margins turns parent coordinates into view-local ones, e.g.
				// point (300,220) with margins (250,200) is drawn at (50,20). The first point
				// starts the path and each later point adds a segment.
				drawingPath.moveTo(drawingPointList.get(i)[0] - leftMargin,drawingPointList.get(i)[1] - topMargin);
			}
			else
			{
				drawingPath.lineTo(drawingPointList.get(i)[0] - leftMargin,drawingPointList.get(i)[1] - topMargin);
			}
		}
		
		invalidate();
		
		// The caller's list is emptied, but the point arrays have already been copied into
		// drawingPoints, so the stroke keeps them.
		drawingPointList.clear();
	}
	
	public void addIntoNoteDictionary(EPubContentLoader contentLoader) {

		// Brush notes always go into the fixed-layout per-page list, whatever the value of
		// fullScreenType.
		EPubReader.fixedLayoutNoteController.getDictionaryListOfPage(contentLoader.currentPage).add(attributeDictionary);
		
		attributeDictionary.put("Name", "brush"); 
		attributeDictionary.put("Identifier", UUID.randomUUID().toString());

		// Together with Width, Height and the parent size, these fill the six keys that
		// NoteObject.reScale needs to restore the geometry.
		attributeDictionary.put("positionX", ((FrameLayout.LayoutParams)getLayoutParams()).leftMargin);
		attributeDictionary.put("positionY", ((FrameLayout.LayoutParams)getLayoutParams()).topMargin);

		attributeDictionary.put("Width", getLayoutParams().width);
		attributeDictionary.put("Height", getLayoutParams().height);
		

		attributeDictionary.put("ParentWidth", contentLoader.noteView.getLayoutParams().width );
		attributeDictionary.put("ParentHeight", contentLoader.noteView.getLayoutParams().height );	

		// Points (10,5) and (20,8) give "10.0,20.0" here and "5.0,8.0" below. An empty stroke
		// gives empty strings.
		String temp = "";
		for (int i = 0; i < drawingPoints.size();++i)
		{
			if (i > 0)
			{
				temp += ",";
			}
			
			temp += drawingPoints.get(i)[0];
		}
		attributeDictionary.put("XDrawingPoints", temp);
		
		temp = "";
		for (int i = 0; i < drawingPoints.size();++i)
		{
			if (i > 0)
			{
				temp += ",";
			}
			
			temp += drawingPoints.get(i)[1];
		}
		attributeDictionary.put("YDrawingPoints", temp);		
	}

	@Override
	public void reScale(int parentWidth, int parentHeight) {
		super.reScale(parentWidth, parentHeight);
		
		// Both keys must exist, and the Y string must hold at least as many values as the X
		// string, because it is indexed by the X count.
		String[] xDrawingPoints = attributeDictionary.get("XDrawingPoints").toString().split(",");
		String[] yDrawingPoints = attributeDictionary.get("YDrawingPoints").toString().split(",");

		List<float[]> drawingPointList = new ArrayList<float[]>();
		for (int i = 0; i< xDrawingPoints.length; ++i){
			// Stored coordinates are in the saved parent's space; with a ratio of 1.5, x = 100
			// becomes 150. super.reScale has already scaled the margins the same way.
			float[] point = {Float.parseFloat(xDrawingPoints[i]) * widthScaledRatio, Float.parseFloat(yDrawingPoints[i])  * heightScaledRatio};
			drawingPointList.add(point);
		}
		
		drawLine(drawingPointList);
	}

	@Override
	public void release() {
		super.release();
		
		if (drawingPath != null)
		{
			drawingPath.reset();
			drawingPath = null;
		}
		
		if (drawingPaint != null)
		{
			drawingPaint.reset();
			drawingPaint = null;
		}
		
		if (drawingPoints != null)
		{
			drawingPoints.clear();
			drawingPoints = null;
		}
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// The base class draws first, so the stroke appears above any child views.
		super.dispatchDraw(canvas);
		
		// After release the path and paint are null, so drawing skips the stroke.
		if (drawingPath != null){
			if (drawingPaint != null){
				
				canvas.drawPath(drawingPath, drawingPaint);
			}
		}
	}
}
