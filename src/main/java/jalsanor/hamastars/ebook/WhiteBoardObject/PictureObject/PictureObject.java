package jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.PageObjectBase;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 圖片物件 ("PictureObjectFormatter", and "StampObjectFormatter" with isStamp): shows the book
 * resource XFileName in the bounds given by the index XML. A picture may be hidden while it serves
 * as the page background (hideToBackGround / showFromBackGround), and pictures added in edit mode
 * are kept with the user's unsaved objects.
 */
public class PictureObject extends PageObjectBase implements LayerAbleChangedObject {
	final String DEV = "PictureObject";
	public ImageSection imageSection;
	public MotherBoard motherBoard;
	public boolean isStamp = false;
	public String identifier = "";
	/**圖檔名稱 (XFileName)*/
	public String imagePath = "";
	public ImageView pictureImage;
	private Bitmap bitmap;

	public PictureObject(Context context) {
		super(context);
		pictureImage = new ImageView(context);
		pictureImage.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(pictureImage, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
		placeOnPage();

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
		if (getVisibility() == View.VISIBLE) {
			super.hitTest(rect);
		}
	}
}
