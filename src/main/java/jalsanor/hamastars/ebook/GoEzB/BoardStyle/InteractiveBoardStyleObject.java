/*
 * Places a board style on a whiteboard page as a background image with one EmbeddedObject slot per
 * rectangle of the style, and keeps its position and size in an attribute map. The constructor
 * builds the slots and background. initial applies the stored bounds as RelativeLayout parameters,
 * and reScaling later rescales those same parameters, so initial has to run first. Size changes
 * reach every embedded object through setSize, and start and stop calls go to them in slot order.
 * release recycles the bitmaps and drops all references.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class InteractiveBoardStyleObject extends FrameLayout implements ReleaseAbleObject, ScaleAbleObject, UserCreateObject, WhiteboardObject, ActionObject
{
	public ImageSection imageSection = null;
	/**
	 * Last parent size given to initial or reScaling.
	 */
	public int parentWidth = 0;
	public int parentHeight = 0;
	private boolean shouldDelete = false;
	/**
	 * Held by reference, not copied; every bounds and size lookup parses its String form.
	 */
	private HashMap<String, Object> attributeDictionary = null;
	public InteractiveBoardStyle.BoardStyle interactiveBoardStyleInfo = null;
	public List<EmbeddedObject> embeddedObjectList = null;
    private Bitmap backgroundBitmap = null;
	private FrameLayout background = null;
	public FrameLayout alphaDraggedInteractiveObject = null;
	private RelativeLayout.LayoutParams currentLayoutParams = null;

	public InteractiveBoardStyleObject(Context context, HashMap<String,Object> dic, ImageSection imageSection) 
	{
        super(context);
        this.imageSection = imageSection;
        // StyleID must parse as an integer, else NumberFormatException; an unknown ID leaves the
        // object with no slots, attributes or background.
        interactiveBoardStyleInfo = InteractiveBoardStyle.getSelf().styleInfo.get(Integer.parseInt(dic.get("StyleID").toString()));
        if( interactiveBoardStyleInfo == null )
        	return;
        embeddedObjectList = new ArrayList<EmbeddedObject>();
        
        // Stored before the background load because the non-edit branch reads FileName from it.
        setAttributeDictionary( dic );
        // One embedded object per rectangle of the style
        for( int i = 0 ; i < interactiveBoardStyleInfo.rectList.size() ; i++ )
        	addEmbeddedObject( new EmbeddedObject( context ),i);
        		
        // In edit mode the background comes from the style assets, otherwise from the book file
        if( GlobalSetting.isEditBook )
        	backgroundBitmap = LoadAssetsImage.loadBitmap( InteractiveBoardStyle.getSelf().styleInfo.get( Integer.parseInt(dic.get("StyleID").toString()) ).backgroundFile, Bitmap.Config.ARGB_8888);
        else
        	backgroundBitmap = Main.loader.LoadImage( attributeDictionary.get("FileName").toString() );
        if( backgroundBitmap != null )
        {
        	// Added after the embedded objects, so in FrameLayout drawing order it is drawn above
        	// them.
        	background = new FrameLayout( context );
        	background.setBackground( new BitmapDrawable( null, backgroundBitmap ) );
        	addView( background, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
        }
	}
	
	public void initial( int width, int height )
	{
		parentWidth = width;
		parentHeight = height;
    	// Uses the stored bounds as absolute pixels, without scaling to the parent size.
    	currentLayoutParams = new RelativeLayout.LayoutParams( Integer.parseInt( attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString() ),
    													Integer.parseInt( attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString() ) );
        currentLayoutParams.leftMargin = Integer.parseInt( attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString() );
        currentLayoutParams.topMargin = Integer.parseInt( attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString() );
        setLayoutParams( currentLayoutParams );
        if( embeddedObjectList != null )
        	for( int i = 0 ; i < embeddedObjectList.size() ; i++ )
        		embeddedObjectList.get(i).setSize();
	}
	
	public void addEmbeddedObject( EmbeddedObject object , int objectIndex )
	{
		// The index is the rectangle's position in the style's rectList.
		object.initial( objectIndex , this );
		addView(object);
		embeddedObjectList.add(object);
	}
	
	// Returns the slot index of the embedded object in the comma-separated ID list, or -1
	public int getIndexFromEmbeddedObjectDictionary( HashMap<String,Object> dic )
	{
		// Matching is exact per comma-separated token with no trimming, and the first match wins:
		// with list "a,b,c" and Identifier "b" the result is 1.
		String[] IDList = getAttribute().get("EmbeddedObjectIDList").toString().split(",");
		for( int i = 0 ; i < IDList.length ; i++ )
			if( dic.get("Identifier").toString().equals( IDList[i] ) )
				return i;
		return -1;
	}

	@Override
	public void hitTest( Rect rect )
	{
		
	}

	@Override
	public void setXFileName( String fileName )
	{
		
	}

	@Override
	public void release()
	{
		imageSection = null;
		// The drag overlay's bitmap is recycled, and the overlay detached, only when its
		// background holds one.
		if( alphaDraggedInteractiveObject != null && alphaDraggedInteractiveObject.getBackground()  != null )
			if( ((BitmapDrawable)alphaDraggedInteractiveObject.getBackground()).getBitmap() != null )
			{
				((BitmapDrawable)alphaDraggedInteractiveObject.getBackground()).getBitmap().recycle();
				alphaDraggedInteractiveObject.removeAllViews();
				alphaDraggedInteractiveObject = null;
			}
		if( embeddedObjectList != null )
		{
			for( int i = 0 ; i < embeddedObjectList.size() ; i++ )
				embeddedObjectList.get(i).release();
			embeddedObjectList.clear();
			embeddedObjectList = null;
		}
		interactiveBoardStyleInfo = null;
		currentLayoutParams = null;
		attributeDictionary = null;
		// Recycled after the embedded objects are released; the background view itself is dropped
		// with removeAllViews below.
		if( backgroundBitmap != null )
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		background = null;
		removeAllViews();
	}

	@Override
	public void erase()
	{
		
	}

	@Override
	public void reScaling( int parentWidth, int parentHeight )
	{
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		
		// Scales each axis separately against the size the bounds were authored for: target
		// 1024x768 and parent 2048x1536 give ratios of 2, so bounds 100x50 at (10,20) become
		// 200x100 at (20,40).
		float widthRatio = (float)parentWidth / Float.parseFloat( attributeDictionary.get("InitialTargetSize.Width").toString() );
		float heightRatio = (float)parentHeight / Float.parseFloat( attributeDictionary.get("InitialTargetSize.Height").toString() );
		// Edits the params object created in initial in place rather than setting new ones.
		currentLayoutParams.width = (int)( Integer.parseInt( attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString() ) * widthRatio );
		currentLayoutParams.height = (int)( Integer.parseInt( attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString() ) * heightRatio );

        currentLayoutParams.leftMargin = (int)( Integer.parseInt( attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString() ) * widthRatio );
        currentLayoutParams.topMargin = (int)( Integer.parseInt( attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString() ) * heightRatio );
        		
        // Slots are resized after the new bounds are written.
        if( embeddedObjectList != null )
        	for( int i = 0 ; i < embeddedObjectList.size() ; i++ )
        		embeddedObjectList.get(i).setSize();
	}

	@Override
	public String getXFileName()
	{
		return null;
	}

	@Override
	public void cancleDelete()
	{
		
	}

	@Override
	public boolean deleteAsk()
	{
		return false;
	}

	@Override
	public void setAttributeDictionary( HashMap<String, Object> attr )
	{
		attributeDictionary = attr;
	}

	@Override
	public HashMap<String, Object> getAttribute()
	{
		return attributeDictionary;
	}

	@Override
	public boolean shouldDelete()
	{
		// Only a stored flag; deleteAsk always returns false and cancleDelete does nothing.
		return shouldDelete;
	}

	@Override
	public void setShouldDelete( boolean shouldDelete )
	{
		this.shouldDelete = shouldDelete;
	}

	@Override
	public String getIdentifier()
	{
		return attributeDictionary.get("Identifier").toString();
	}

	@Override
	public int getLayerIndex()
	{
		// Objects without a LayerIndex default to layer 0.
		if( attributeDictionary.containsKey("LayerIndex") )
			return Integer.parseInt( attributeDictionary.get("LayerIndex").toString() );
		return 0;
	}

	@Override
	public void startAction()
	{
		// Forwarded to each slot in index order; stopAction below does the same.
		for( int i = 0 ; i < embeddedObjectList.size() ; i++ )
			embeddedObjectList.get(i).startAction();
	}

	@Override
	public void stopAction()
	{
		for( int i = 0 ; i < embeddedObjectList.size() ; i++ )
			embeddedObjectList.get(i).stopAction();
	}
}
