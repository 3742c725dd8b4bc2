/*
 * Stores a page's drawings as a list of attribute maps together with the parent width and height
 * at capture time, and later rebuilds drawable objects from those maps. The constructor reads
 * every note's attributes at once, so the snapshot does not depend on the source collection
 * afterwards.
 */
package jalsanor.hamastars.ebook.view.multidraw;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;

public class FrameDrawingData
{
	private int parentWidth = 0;
	private int parentHeight = 0;
	/**
	 * Holds one map per note, in the same order as the collection passed to the constructor.
	 */
	private LinkedList<HashMap<String, Object>> attributeCollection = new LinkedList<HashMap<String, Object>>();
	
	public FrameDrawingData(LinkedList<UserCreateObject> NoteCollection, int parentWidth, int parentHeight)
	{
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		for (UserCreateObject item : NoteCollection)
		{
			this.attributeCollection.add(item.getAttribute());
		}
	}
	
	public List<HashMap<String, Object>> getAttributeCollection()
	{
		return this.attributeCollection;
	}

	/**
	 * Every call builds new objects, and each map becomes a BrushObject whatever kind of
	 * UserCreateObject produced it; initital and reScaling both receive the stored parent size.
	 */
	public LinkedList<UserCreateObject> getUserCreateObjectCollection(Context context)
	{
		LinkedList<UserCreateObject> userCreateObjects = new LinkedList<UserCreateObject>();

		for(HashMap<String, Object> item: this.attributeCollection)
		{
			BrushObject brush = new BrushObject(context);
			brush.setAttributeDictionary(item);
			brush.initital(this.parentWidth, this.parentHeight);
			brush.reScaling(this.parentWidth, this.parentHeight);
			userCreateObjects.add(brush);
		}
		
		return userCreateObjects;
	}
}
