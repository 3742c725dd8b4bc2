package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 連續動畫圖片物件 ("SequenseAnimationPictureObjectFormatter"): the pictures of its
 * SequenseAnimationPictureList shown one after another as a frame animation, each for its own
 * "Duration" (ms) or the object's "PlayingInterval" (default 100 ms), round and round. It starts
 * when the page starts (startAction) and a tap pauses or resumes it.
 */
public class SequenseAnimationPictureObject extends RelativeLayout implements ScaleAbleObject, ReleaseAbleObject,
		WhiteboardObject, ActionObject {
	final String DEV = "SequenseAnimationPictureObject";
	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private double scaleX, scaleY, scaleW, scaleH;
	private final ImageView frameView;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Long> durations = new ArrayList<Long>();
	private int currentFrame = 0;
	private boolean playing = false;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (!playing || frames.isEmpty()) {
				return;
			}
			currentFrame = (currentFrame + 1) % frames.size();
			frameView.setImageBitmap(frames.get(currentFrame));
			handler.postDelayed(this, durations.get(currentFrame));
		}
	};

	public SequenseAnimationPictureObject(Context context) {
		super(context);
		frameView = new ImageView(context);
		frameView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(frameView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playing) {
					stopAction();
				} else {
					startAction();
				}
			}
		});
	}

	public void setAttributeDictionary(HashMap<String, Object> dict) {
		attributeDictionary = dict;
	}

	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	private static long number(Object value, long defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return (long) Double.parseDouble(value.toString());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void parseXml() {
		double targetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double targetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / targetWidth;
		scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / targetHeight;
		scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / targetWidth;
		scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / targetHeight;
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		reScaling(parentWidth, parentHeight);

		long interval = Math.max(16, number(attributeDictionary.get("PlayingInterval"), 100));
		Object list = attributeDictionary.get("SequenseAnimationPictureList");
		if (list instanceof List) {
			for (Object item : (List<?>) list) {
				if (!(item instanceof HashMap) || ((HashMap<?, ?>) item).get("XFileName") == null) {
					continue;
				}
				HashMap<?, ?> map = (HashMap<?, ?>) item;
				try {
					Bitmap bitmap = Main.loader.LoadImage(map.get("XFileName").toString());
					if (bitmap != null) {
						frames.add(bitmap);
						durations.add(Math.max(16, number(map.get("Duration"), interval)));
					}
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, "parseXml", "LoadImage " + e.toString());
				}
			}
		}
		if (!frames.isEmpty()) {
			frameView.setImageBitmap(frames.get(0));
		}
		startAction();
	}

	@Override
	public void startAction() {
		if (!playing && frames.size() > 1) {
			playing = true;
			handler.postDelayed(nextFrame, durations.get(currentFrame));
		}
	}

	@Override
	public void stopAction() {
		playing = false;
		handler.removeCallbacks(nextFrame);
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

	@Override
	public void release() {
		stopAction();
		frameView.setImageBitmap(null);
		for (Bitmap bitmap : frames) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		frames.clear();
		durations.clear();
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
