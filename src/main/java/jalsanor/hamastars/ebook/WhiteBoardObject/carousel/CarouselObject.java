package jalsanor.hamastars.ebook.WhiteBoardObject.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow.CoverFlow;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow.CustomCoverFlowAdapter;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 旋轉木馬物件 ("CarouselObjectFormatter"): the pictures of XFileNameList on an endless carousel
 * (a cover flow that wraps round); the reader swipes it round, and with PlayingInterval > 0 it turns
 * to the next picture by itself every PlayingInterval ms.
 */
public class CarouselObject extends RelativeLayout implements ScaleAbleObject, ReleaseAbleObject, WhiteboardObject, ActionObject {
	final String DEV = "CarouselObject";
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public ImageSection imageSection;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private double scaleX, scaleY, scaleW, scaleH;
	private CoverFlow coverFlow;
	private CustomCoverFlowAdapter adapter;
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private long interval = 0;
	private boolean running = false;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (running && coverFlow != null) {
				coverFlow.setSelection(coverFlow.getSelectedItemPosition() + 1, true);
				handler.postDelayed(this, interval);
			}
		}
	};

	public CarouselObject(Context context) {
		super(context);
	}

	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	public void setAttributeDictionary(HashMap<String, Object> dict) {
		attributeDictionary = dict;
	}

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

		Object list = attributeDictionary.get("XFileNameList");
		if (list instanceof List) {
			for (Object item : (List<?>) list) {
				Object name = item instanceof HashMap ? ((HashMap<?, ?>) item).get("XFileName") : item;
				if (name == null || name.toString().equals("")) {
					continue;
				}
				try {
					Bitmap bitmap = Main.loader.LoadImage(name.toString());
					if (bitmap != null) {
						bitmaps.add(bitmap);
					}
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, "parseXml", "LoadImage " + e.toString());
				}
			}
		}
		if (attributeDictionary.get("PlayingInterval") != null) {
			try {
				interval = (long) Double.parseDouble(attributeDictionary.get("PlayingInterval").toString());
			} catch (NumberFormatException e) {
				interval = 0;
			}
		}
		removeAllViews();
		if (!bitmaps.isEmpty()) {
			Drawable[] images = new Drawable[bitmaps.size()];
			for (int i = 0; i < images.length; i++) {
				images[i] = new BitmapDrawable(getResources(), bitmaps.get(i));
			}
			coverFlow = new CoverFlow(getContext());
			coverFlow.tilt = 30;
			coverFlow.setCustomSpacing(-0.3f);
			adapter = new CustomCoverFlowAdapter();
			adapter.coverFlow = coverFlow;
			adapter.imageArray = images;
			adapter.isInfiniteScrollEnabled = images.length > 1;
			addView(coverFlow, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			reScaling(parentWidth, parentHeight);
			coverFlow.setAdapter(adapter);
			coverFlow.setSelection(adapter.isInfiniteScrollEnabled
					? Integer.MAX_VALUE / 2 - ((Integer.MAX_VALUE / 2) % images.length) : 0);
			if (interval > 0) {
				startAction();
			}
		} else {
			reScaling(parentWidth, parentHeight);
		}
	}

	@Override
	public void startAction() {
		if (!running && interval > 0 && coverFlow != null && bitmaps.size() > 1) {
			running = true;
			handler.postDelayed(turn, interval);
		}
	}

	@Override
	public void stopAction() {
		running = false;
		handler.removeCallbacks(turn);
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
		if (adapter != null && !bitmaps.isEmpty()) {
			// Each picture takes the carousel's height, at its own proportion.
			Bitmap first = bitmaps.get(0);
			adapter.imageHeight = layoutParams.height;
			adapter.imageWidth = Math.max(1, layoutParams.height * first.getWidth() / Math.max(1, first.getHeight()));
			coverFlow.childWidth = -1;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void release() {
		stopAction();
		removeAllViews();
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
