package jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 可變動畫區域 ("MutableAnimationAreaObjectFormatter"): an area holding the pictures of its
 * MutableAnimationPictureObjectArray (each with its own bounds on the page and XFileName). The
 * reader moves the pictures about with a finger, but only inside the area.
 */
public class MutableAnimationAreaObject extends RelativeLayout implements ScaleAbleObject, ReleaseAbleObject, WhiteboardObject {
	final String DEV = "MutableAnimationAreaObject";
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private double scaleX, scaleY, scaleW, scaleH;
	private final List<ImageView> pictures = new ArrayList<ImageView>();
	/** per picture: x, y (fractions of the area), w, h (fractions of the page) */
	private final List<double[]> pictureScales = new ArrayList<double[]>();
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public MutableAnimationAreaObject(Context context) {
		super(context);
		setClipChildren(true);
	}

	public void setAttributeDictionary(HashMap<String, Object> dict) {
		attributeDictionary = dict;
	}

	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	private static double number(HashMap<?, ?> dict, String key) {
		Object value = dict.get(key);
		return value == null ? 0 : Double.parseDouble(value.toString());
	}

	public void parseXml() {
		double targetWidth = number(attributeDictionary, "InitialTargetSize.Width");
		double targetHeight = number(attributeDictionary, "InitialTargetSize.Height");
		double areaX = number(attributeDictionary, "BoundaryPoint.Bounds.Location.X");
		double areaY = number(attributeDictionary, "BoundaryPoint.Bounds.Location.Y");
		double areaW = number(attributeDictionary, "BoundaryPoint.Bounds.Size.Width");
		double areaH = number(attributeDictionary, "BoundaryPoint.Bounds.Size.Height");
		scaleX = areaX / targetWidth;
		scaleY = areaY / targetHeight;
		scaleW = areaW / targetWidth;
		scaleH = areaH / targetHeight;
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Object list = attributeDictionary.get("MutableAnimationPictureObjectArray");
		if (list instanceof List) {
			for (Object item : (List<?>) list) {
				if (!(item instanceof HashMap) || ((HashMap<?, ?>) item).get("XFileName") == null) {
					continue;
				}
				HashMap<?, ?> map = (HashMap<?, ?>) item;
				Bitmap bitmap = null;
				try {
					bitmap = Main.loader.LoadImage(map.get("XFileName").toString());
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, "parseXml", "LoadImage " + e.toString());
				}
				if (bitmap == null) {
					continue;
				}
				bitmaps.add(bitmap);
				double tw = map.get("InitialTargetSize.Width") != null ? number(map, "InitialTargetSize.Width") : targetWidth;
				double th = map.get("InitialTargetSize.Height") != null ? number(map, "InitialTargetSize.Height") : targetHeight;
				double[] s = new double[4];
				s[0] = areaW <= 0 ? 0 : (number(map, "BoundaryPoint.Bounds.Location.X") / tw * targetWidth - areaX) / areaW;
				s[1] = areaH <= 0 ? 0 : (number(map, "BoundaryPoint.Bounds.Location.Y") / th * targetHeight - areaY) / areaH;
				s[2] = number(map, "BoundaryPoint.Bounds.Size.Width") / tw;
				s[3] = number(map, "BoundaryPoint.Bounds.Size.Height") / th;
				ImageView picture = new ImageView(getContext());
				picture.setScaleType(ImageView.ScaleType.FIT_XY);
				picture.setImageBitmap(bitmap);
				picture.setOnTouchListener(dragListener);
				addView(picture, new RelativeLayout.LayoutParams(0, 0));
				pictures.add(picture);
				pictureScales.add(s);
			}
		}
		reScaling(parentWidth, parentHeight);
	}

	private final View.OnTouchListener dragListener = new View.OnTouchListener() {
		private float lastX, lastY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int index = pictures.indexOf(v);
			if (index < 0) {
				return false;
			}
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getRawX();
					lastY = event.getRawY();
					v.bringToFront();
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				case MotionEvent.ACTION_MOVE:
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
					int areaWidth = Math.max(1, layoutParams.width);
					int areaHeight = Math.max(1, layoutParams.height);
					lp.leftMargin = Math.max(0, Math.min(areaWidth - lp.width, lp.leftMargin + (int) (event.getRawX() - lastX)));
					lp.topMargin = Math.max(0, Math.min(areaHeight - lp.height, lp.topMargin + (int) (event.getRawY() - lastY)));
					lastX = event.getRawX();
					lastY = event.getRawY();
					double[] s = pictureScales.get(index);
					s[0] = (double) lp.leftMargin / areaWidth;
					s[1] = (double) lp.topMargin / areaHeight;
					v.setLayoutParams(lp);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					getParent().requestDisallowInterceptTouchEvent(false);
					return true;
			}
			return false;
		}
	};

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
		for (int i = 0; i < pictures.size(); i++) {
			double[] s = pictureScales.get(i);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pictures.get(i).getLayoutParams();
			lp.leftMargin = (int) (s[0] * layoutParams.width);
			lp.topMargin = (int) (s[1] * layoutParams.height);
			lp.width = (int) (s[2] * width);
			lp.height = (int) (s[3] * height);
			pictures.get(i).setLayoutParams(lp);
		}
	}

	@Override
	public void release() {
		for (ImageView picture : pictures) {
			picture.setImageBitmap(null);
		}
		for (Bitmap bitmap : bitmaps) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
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
}
