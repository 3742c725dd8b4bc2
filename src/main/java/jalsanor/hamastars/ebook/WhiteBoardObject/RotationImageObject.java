package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 360度旋轉圖片物件 ("RotationImageObjectFormatter"): the pictures of XFileNameList are the frames
 * of an object turned round; dragging sideways across the object steps through them (a drag over
 * the object's whole width runs through every frame once). With Looping "1" the frames wrap round,
 * otherwise they stop at the first and last.
 */
public class RotationImageObject extends PageObjectBase {
	final String DEV = "RotationImageObject";
	public ImageSection imageSection;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private ImageView frameView;
	private int currentFrame = 0;
	private boolean looping = true;
	private float lastX;
	private float dragRemainder = 0;

	public RotationImageObject(Context context) {
		super(context);
		frameView = new ImageView(context);
		frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(frameView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	public void parseXml() {
		placeOnPage();

		if (attributeDictionary.get("Looping") != null) {
			String value = attributeDictionary.get("Looping").toString();
			looping = value.equals("1") || value.equalsIgnoreCase("true");
		}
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
						frames.add(bitmap);
					}
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, "parseXml", "LoadImage " + name + " " + e.toString());
				}
			}
		}
		showFrame(0);
	}

	public int getCurrentFrame() {
		return currentFrame;
	}

	private void showFrame(int index) {
		if (frames.isEmpty()) {
			return;
		}
		if (looping) {
			index = ((index % frames.size()) + frames.size()) % frames.size();
		} else {
			index = Math.max(0, Math.min(frames.size() - 1, index));
		}
		currentFrame = index;
		frameView.setImageBitmap(frames.get(index));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (frames.size() < 2) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				dragRemainder = 0;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				float step = Math.max(1f, (float) Math.max(1, layoutParams.width) / frames.size());
				dragRemainder += event.getX() - lastX;
				lastX = event.getX();
				int frameSteps = (int) (dragRemainder / step);
				if (frameSteps != 0) {
					dragRemainder -= frameSteps * step;
					showFrame(currentFrame + frameSteps);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void release() {
		frameView.setImageBitmap(null);
		for (Bitmap bitmap : frames) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		frames.clear();
	}
}
