package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;

/**
 * Shared part of the page objects placed by their BoundaryPoint.Bounds (panorama, rotation image,
 * picture scroll): the attribute map, the bounds scaled to the page, and the delete protocol.
 */
public abstract class PageObjectBase extends RelativeLayout implements ScaleAbleObject, ReleaseAbleObject,
		WhiteboardObject, UserCreateObject {
	public int page;
	public HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	protected double scaleX, scaleY, scaleW, scaleH;
	private boolean shouldDelete = false;

	public PageObjectBase(Context context) {
		super(context);
	}

	public void setAttributeDictionary(HashMap<String, Object> dict) {
		attributeDictionary = dict;
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		return attributeDictionary;
	}

	/** Reads the bounds relative to InitialTargetSize and places the object on the parent page. */
	protected void placeOnPage() {
		double targetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double targetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / targetWidth;
		scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / targetHeight;
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / targetWidth;
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / targetHeight;
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scaleBounds(parentWidth, parentHeight);
		setLayoutParams(layoutParams);
	}

	/** Sets layoutParams to the bounds on a page of width x height and keeps that page size. */
	protected void scaleBounds(int width, int height) {
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		parentWidth = width;
		parentHeight = height;
	}

	@Override
	public void reScaling(int width, int height) {
		if (layoutParams == null) {
			return;
		}
		scaleBounds(width, height);
		setLayoutParams(layoutParams);
	}

	@Override
	public String getIdentifier() {
		return attributeDictionary != null && attributeDictionary.get("Identifier") != null
				? attributeDictionary.get("Identifier").toString() : null;
	}

	@Override
	public int getLayerIndex() {
		if (attributeDictionary != null && attributeDictionary.containsKey("LayerIndex")) {
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		return 0;
	}

	@Override
	public String getXFileName() {
		return attributeDictionary.get("XFileName") != null ? attributeDictionary.get("XFileName").toString() : "";
	}

	@Override
	public void setXFileName(String xFileName) {
		attributeDictionary.put("XFileName", xFileName);
	}

	@Override
	public void erase() {
		release();
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void hitTest(Rect rect) {
		if (layoutParams != null && Rect.intersects(rect, new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height))) {
			shouldDelete = true;
		}
	}

	@Override
	public boolean deleteAsk() {
		return shouldDelete;
	}

	@Override
	public void cancleDelete() {
		shouldDelete = false;
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}

	@Override
	public void setShouldDelete(boolean del) {
		shouldDelete = del;
	}
}
