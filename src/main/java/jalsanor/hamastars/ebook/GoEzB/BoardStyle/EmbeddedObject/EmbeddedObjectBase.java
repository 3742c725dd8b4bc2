/*
 * Base view for an embedded whiteboard object: a FrameLayout that keeps the Android context, the
 * EmbeddedObject it displays, and a list of bitmaps that subclasses fill. release() drops the
 * context and object references and recycles every bitmap in the list, so nothing may draw those
 * bitmaps after it runs.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 白板物件基礎類別
 */
public class EmbeddedObjectBase extends FrameLayout
{
	//*********************************************************************************************
	//*** [Instance Variables] ********************************************************************
	//*********************************************************************************************
	
	protected Context context = null;
	/**
	 * Model whose attribute dictionary the subclasses read; null after release(), so code that can
	 * run after release() has to check it.
	 */
	protected EmbeddedObject embeddedObject = null;
	
	/**
	 * Bitmaps drawn by this view; release() recycles each one, so they must not be shared with a
	 * view that outlives this one.
	 */
	public List<Bitmap> imageList = null;
	
	//*********************************************************************************************
	//*** [Init Method] **************************************************************************
	//*********************************************************************************************
	public EmbeddedObjectBase(Context context,EmbeddedObject embeddedObject)
	{
		// 1. Inherit FrameLayout
		super(context);
		
		// 2. Settings
			// 2-1. Set Context
		this.context = context;
		
			// 2-2. Set embedded object
		this.embeddedObject = embeddedObject;
                
			// 2-3. Create image list
		imageList = new ArrayList<Bitmap>();
	}
	
	//*********************************************************************************************
	//*** [Public Method] *************************************************************************
	//*********************************************************************************************
	public void release()
	{
		// 1. Settings
			// 1-1. Set context to null
		context = null;
		
			// 1-2. Set embeddedObject to null
		embeddedObject = null;
		
			// 1-3. Release image list
		if(imageList != null)
		{
			for(int i=0;i<imageList.size();i++)
				imageList.get(i).recycle();
			imageList.clear();
			// Nulling the list makes a second release() call skip the loop instead of recycling
			// the same bitmaps again.
			imageList = null;
		}
	}
}
