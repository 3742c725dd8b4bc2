/*
 * Plain picture view that adds no behaviour to EmbeddedObjectBase; its release() only defers to
 * the base, which clears the references and recycles the bitmaps.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import android.content.Context;

public class PictureObject extends EmbeddedObjectBase
{
	public PictureObject(Context context,EmbeddedObject embeddedObject)
	{
		// 1. Constructor for base class
		super(context,embeddedObject);
	}
	
	//*********************************************************************************************
	//*** [Public Method] *************************************************************************
	//*********************************************************************************************
	public void release()
	{
		super.release();
	}
}
