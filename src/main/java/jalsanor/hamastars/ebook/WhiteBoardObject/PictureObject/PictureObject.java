package jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 圖片物件 ("PictureObjectFormatter", and "StampObjectFormatter" with isStamp): shows the book
 * resource XFileName in the bounds given by the index XML. A picture may be hidden while it serves
 * as the page background (hideToBackGround / showFromBackGround), and pictures added in edit mode
 * are kept with the user's unsaved objects.
 */
public class PictureObject extends RelativeLayout implements ScaleAbleObject, ReleaseAbleObject, WhiteboardObject,
		UserCreateObject, LayerAbleChangedObject {
	final String DEV = "PictureObject";
	public HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public ImageSection imageSection;
	public MotherBoard motherBoard;
	public boolean isStamp = false;
	public String identifier = "";
	/**圖檔名稱 (XFileName)*/
	public String imagePath = "";
	public ImageView pictureImage;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private double scaleX, scaleY, scaleW, scaleH;
	private Bitmap bitmap;
	private boolean shouldDelete = false;

	public PictureObject(Context context) {
		super(context);
		pictureImage = new ImageView(context);
		pictureImage.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(pictureImage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAttributeDictionary(HashMap<String, Object> dict) {
		attributeDictionary = dict;
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		return attributeDictionary;
	}

	/**
	 * The page size must be set before parseXml, because the layout is computed from it.
	 */
	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	public void parseXml() {
		double targetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double targetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / targetWidth;
		scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / targetHeight;
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / targetWidth;
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / targetHeight;

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		setLayoutParams(layoutParams);

		if (attributeDictionary.containsKey("Identifier")) {
			identifier = attributeDictionary.get("Identifier").toString();
		}
		if (attributeDictionary.containsKey("XFileName") && attributeDictionary.get("XFileName") != null) {
			imagePath = attributeDictionary.get("XFileName").toString();
		}
		if (!imagePath.equals("")) {
			try {
				bitmap = Main.loader.LoadImage(imagePath);
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, "parseXml", "LoadImage " + imagePath + " Exception = " + e.toString());
			}
			if (bitmap != null) {
				pictureImage.setImageBitmap(bitmap);
			}
		}
		if (attributeDictionary.containsKey("Alpha")) {
			try {
				setAlpha(Float.parseFloat(attributeDictionary.get("Alpha").toString()));
			} catch (NumberFormatException e) {
			}
		}
		if (attributeDictionary.containsKey("Rotate")) {
			try {
				setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
			} catch (NumberFormatException e) {
			}
		}
		if (attributeDictionary.containsKey("Visibility") && attributeDictionary.get("Visibility").toString().equals("false")) {
			setVisibility(View.GONE);
		}
	}

	@Override
	public void reScaling(int width, int height) {
		if (layoutParams == null) {
			return;
		}
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin = (int) (height * scaleY);
		layoutParams.width = (int) (width * scaleW);
		layoutParams.height = (int) (height * scaleH);
		parentWidth = width;
		parentHeight = height;
		setLayoutParams(layoutParams);
	}

	/**
	 * 圖片作為頁面背景時隱藏
	 */
	public void hideToBackGround() {
		attributeDictionary.put("Visibility", "false");
		setVisibility(View.GONE);
		invalidate();
	}

	public void showFromBackGround() {
		attributeDictionary.put("Visibility", "true");
		setVisibility(View.VISIBLE);
		invalidate();
	}

	@Override
	public void release() {
		pictureImage.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public int getLayerIndex() {
		if (attributeDictionary != null && attributeDictionary.containsKey("LayerIndex")) {
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}
		return 0;
	}

	@Override
	public void setLayerIndex(int index) {
		attributeDictionary.put("LayerIndex", index);
	}

	@Override
	public String getXFileName() {
		return imagePath;
	}

	@Override
	public void setXFileName(String xFileName) {
		imagePath = xFileName;
		attributeDictionary.put("XFileName", xFileName);
	}

	/**
	 * 橡皮擦: the picture is marked for deletion when the eraser rectangle touches it.
	 */
	@Override
	public void hitTest(Rect rect) {
		if (layoutParams == null || getVisibility() != View.VISIBLE) {
			return;
		}
		Rect thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);
		if (Rect.intersects(thisRect, rect)) {
			shouldDelete = true;
		}
	}

	@Override
	public void erase() {
		release();
		if (getParent() != null) {
			((android.view.ViewGroup) getParent()).removeView(this);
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
