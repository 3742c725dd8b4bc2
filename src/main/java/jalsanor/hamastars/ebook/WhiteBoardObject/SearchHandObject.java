package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 全文檢索結果的指示手: a blinking hand put on the page where a search hit starts (left, top of its
 * first text scope). The point is in the coordinates of the page's text positions
 * (TextPositionList Width/Height), else of the section (Bounds.Size), and is scaled to the page.
 */
public class SearchHandObject extends ImageView implements ScaleAbleObject {
	final String DEV = "SearchHandObject";
	private static final int HAND_WIDTH = 28, HAND_HEIGHT = 34;
	protected HashMap<String, Object> attributeDictionary;
	private HashMap<String, Object> textPositionDictionaryArrayAttribute;
	public RelativeLayout.LayoutParams layoutParams;
	private double scaleX, scaleY;

	public SearchHandObject(Context context) {
		super(context);
		Bitmap hand = LoadAssetsImage.loadBitmap("handhints.png");
		if (hand != null) {
			setImageBitmap(hand);
		}
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	public void setTextPositionDictionaryArrayAttribute(HashMap<String, Object> attribute) {
		textPositionDictionaryArrayAttribute = attribute;
	}

	private static double size(HashMap<String, Object> dict, String[] keys) {
		if (dict == null) {
			return 0;
		}
		for (String key : keys) {
			Object value = dict.get(key);
			if (value != null) {
				try {
					return Double.parseDouble(value.toString());
				} catch (NumberFormatException e) {
				}
			}
		}
		return 0;
	}

	/** Puts the hand at text point x, y on a page of width x height. */
	public void initial(int width, int height, int x, int y) {
		String[] widthKeys = {"Width", "PageWidth", "Bounds.Size.Width", "InitialTargetSize.Width"};
		String[] heightKeys = {"Height", "PageHeight", "Bounds.Size.Height", "InitialTargetSize.Height"};
		double sourceWidth = size(textPositionDictionaryArrayAttribute, widthKeys);
		double sourceHeight = size(textPositionDictionaryArrayAttribute, heightKeys);
		if (sourceWidth <= 0 || sourceHeight <= 0) {
			sourceWidth = size(attributeDictionary, widthKeys);
			sourceHeight = size(attributeDictionary, heightKeys);
		}
		if (sourceWidth <= 0 || sourceHeight <= 0) {
			sourceWidth = width;
			sourceHeight = height;
		}
		scaleX = x / sourceWidth;
		scaleY = y / sourceHeight;
		layoutParams = new RelativeLayout.LayoutParams(HAND_WIDTH, HAND_HEIGHT);
		reScaling(width, height);

		AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
		blink.setDuration(500);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(5);
		startAnimation(blink);
	}

	@Override
	public void reScaling(int width, int height) {
		if (layoutParams == null) {
			return;
		}
		// The finger tip (top centre of the hand) points at the hit.
		layoutParams.leftMargin = (int) (width * scaleX) - HAND_WIDTH / 2;
		layoutParams.topMargin = (int) (height * scaleY);
		setLayoutParams(layoutParams);
	}
}
