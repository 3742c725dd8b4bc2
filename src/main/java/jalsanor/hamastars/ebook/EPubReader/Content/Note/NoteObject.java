/*
 * A base FrameLayout for page notes. It holds the owning loader and a string-keyed attribute map
 * that subclasses fill and note controllers store. reScale restores the view's size and position
 * for a new parent size from the values saved in that map. hitTest checks the view's margin-based
 * rectangle against a given one, and release detaches the view from the loader's note view.
 */
package jalsanor.hamastars.ebook.EPubReader.Content.Note;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;

public class NoteObject extends FrameLayout {

	protected EPubContentLoader contentLoader = null;
	/**
	 * setAttributeDictionary can replace this map; reScale reads values through toString and
	 * parses them as floats.
	 */
	protected HashMap<String, Object> attributeDictionary = null;
	
	/**
	 * The ratios start at 1 and are recomputed only when reScale finds all six geometry keys.
	 */
	protected float widthScaledRatio = 1.0f;
	protected float heightScaledRatio = 1.0f;
	
	protected int parentWidth = 0;
	protected int parentHeight = 0;
	
	public NoteObject(Context context, EPubContentLoader noteLoader){
		super(context);
		
		this.contentLoader = noteLoader;
		this.attributeDictionary = new HashMap<String, Object>();
	}
	
	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary){
		this.attributeDictionary = attributeDictionary;
	}
	
	public void reScale(int parentWidth, int parentHeight){
		
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		
		// If any key is missing, the layout params and the previous ratios are left unchanged.
		if ( attributeDictionary.containsKey("ParentWidth") &&  attributeDictionary.containsKey("ParentHeight") &&  attributeDictionary.containsKey("Width") &&  attributeDictionary.containsKey("Height") &&  attributeDictionary.containsKey("positionX") &&  attributeDictionary.containsKey("positionY"))
		{
			// Each ratio is the current size divided by the saved one, e.g. 1200 / 800 = 1.5, so a
			// saved Width of 100 and positionX of 40 become a width of 150 and a left margin of
			// 60. The int casts truncate.
			widthScaledRatio =  parentWidth / Float.parseFloat(attributeDictionary.get("ParentWidth").toString());
			heightScaledRatio =  parentHeight / Float.parseFloat(attributeDictionary.get("ParentHeight").toString());
			
			FrameLayout.LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams2.width = (int)(Float.parseFloat( attributeDictionary.get("Width").toString() ) * widthScaledRatio);	
			layoutParams2.height = (int)(Float.parseFloat( attributeDictionary.get("Height").toString() ) * heightScaledRatio);
			
			layoutParams2.leftMargin = (int)(Float.parseFloat( attributeDictionary.get("positionX").toString() ) * widthScaledRatio);
			
			layoutParams2.topMargin = (int)(Float.parseFloat( attributeDictionary.get("positionY").toString() ) * heightScaledRatio);
			
			layoutParams2.bottomMargin = Integer.MIN_VALUE + 1;
			layoutParams2.rightMargin =  Integer.MIN_VALUE + 1;
			
			setLayoutParams(layoutParams2);	
		}		
	}
	
	public boolean hitTest(Rect rect){
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		// The rectangle is built from margins plus the layout width and height, so it is in the
		// parent's coordinates.
		Rect NoteRect = new Rect(layoutParams.leftMargin , layoutParams.topMargin ,layoutParams.leftMargin+ layoutParams.width, layoutParams.topMargin + layoutParams.height);
				
		// Rect.intersect also shrinks NoteRect to the overlap; only the returned flag is used
		// here.
		if (NoteRect.intersect(rect) == true)
		{
			return true;
		}
		
		return false;
	}

	public void release(){
		attributeDictionary = null;
		removeAllViews();
		
		// The removal uses contentLoader, so the loader is cleared only afterwards. Once the map
		// is null, reScale can no longer be called.
		contentLoader.noteView.removeView(this);
		
		contentLoader = null;
	}

}
