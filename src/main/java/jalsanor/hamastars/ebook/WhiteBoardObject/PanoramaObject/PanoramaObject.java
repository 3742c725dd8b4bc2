package jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.PageObjectBase;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 環景物件 ("PanoramaObjectFormatter"): the side faces of a cube panorama (XFileNameList entries
 * with Position Front, Right, Back, Left; Top and Bottom are not shown) are joined into one band
 * round the viewer, which the object pans: the reader drags sideways to look round, and with
 * PlayMode "Auto" it turns by itself every AutoplayInterval ms.
 */
public class PanoramaObject extends PageObjectBase implements ActionObject {
	final String DEV = "PanoramaObject";
	private static final String[] SIDE_FACES = {"Front", "Right", "Back", "Left"};
	private final List<Bitmap> faces = new ArrayList<Bitmap>();
	/** pan offset in face widths, 0 .. faces.size() */
	private float pan = 0;
	private float lastX;
	private boolean autoPlay = false;
	private long autoplayInterval = 500;
	private boolean running = false;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable autoTurn = new Runnable() {
		@Override
		public void run() {
			if (running) {
				turn(0.05f);
				handler.postDelayed(this, autoplayInterval);
			}
		}
	};

	public PanoramaObject(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	public void parseXml() {
		placeOnPage();

		if (attributeDictionary.get("PlayMode") != null) {
			autoPlay = attributeDictionary.get("PlayMode").toString().equalsIgnoreCase("Auto");
		}
		if (attributeDictionary.get("AutoplayInterval") != null) {
			try {
				autoplayInterval = Math.max(16, (long) Double.parseDouble(attributeDictionary.get("AutoplayInterval").toString()));
			} catch (NumberFormatException e) {
			}
		}
		HashMap<String, String> byPosition = new HashMap<String, String>();
		List<String> unplaced = new ArrayList<String>();
		Object list = attributeDictionary.get("XFileNameList");
		if (list instanceof List) {
			for (Object item : (List<?>) list) {
				if (!(item instanceof HashMap) || ((HashMap<?, ?>) item).get("XFileName") == null) {
					continue;
				}
				HashMap<?, ?> map = (HashMap<?, ?>) item;
				if (map.get("Position") != null) {
					byPosition.put(map.get("Position").toString(), map.get("XFileName").toString());
				} else {
					unplaced.add(map.get("XFileName").toString());
				}
			}
		}
		List<String> names = new ArrayList<String>();
		for (String face : SIDE_FACES) {
			if (byPosition.containsKey(face)) {
				names.add(byPosition.get(face));
			}
		}
		names.addAll(unplaced);
		for (String name : names) {
			try {
				Bitmap bitmap = Main.loader.LoadImage(name);
				if (bitmap != null) {
					faces.add(bitmap);
				}
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, "parseXml", "LoadImage " + name + " " + e.toString());
			}
		}
		if (autoPlay) {
			startAction();
		}
	}

	/** Turns the view by delta face widths (positive: to the right). */
	private void turn(float delta) {
		if (faces.isEmpty()) {
			return;
		}
		pan = ((pan + delta) % faces.size() + faces.size()) % faces.size();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (faces.isEmpty() || w == 0 || h == 0) {
			return;
		}
		// Each face fills the view; the band is drawn from the face under the left edge onwards.
		int first = (int) Math.floor(pan);
		float offset = (pan - first) * w;
		for (int i = 0; i <= 1; i++) {
			Bitmap face = faces.get((first + i) % faces.size());
			float left = i * w - offset;
			canvas.drawBitmap(face, null, new RectF(left, 0, left + w, h), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (getWidth() > 0) {
					turn((lastX - event.getX()) / getWidth());
				}
				lastX = event.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void startAction() {
		if (!running) {
			running = true;
			handler.postDelayed(autoTurn, autoplayInterval);
		}
	}

	@Override
	public void stopAction() {
		running = false;
		handler.removeCallbacks(autoTurn);
	}

	@Override
	public void release() {
		stopAction();
		for (Bitmap bitmap : faces) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		faces.clear();
	}
}
