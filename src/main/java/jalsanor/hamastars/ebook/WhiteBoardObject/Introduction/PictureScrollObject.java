package jalsanor.hamastars.ebook.WhiteBoardObject.Introduction;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 介紹視窗 (IntroductionView) 裡的圖片捲軸: the picture(s) of PathFileName (names separated by
 * ',' ';' or '|') side by side in a horizontal strip inside the image box of the window. With
 * setLooping() the strip scrolls by itself and wraps round; mHandler message 1 steps the loop,
 * message 2 stops it (sent when the window closes).
 */
public class PictureScrollObject extends RelativeLayout implements ScaleAbleObject {
	final String DEV = "PictureScrollObject";
	public static final int MSG_STEP = 1;
	public static final int MSG_STOP = 2;
	private static final long STEP_INTERVAL = 33;

	protected HashMap<String, Object> attributeDictionary;
	public RelativeLayout.LayoutParams layoutParams;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private String path = "";
	/** false: the pictures keep their proportion inside the box height; true: each fills the box */
	private boolean useSize = true;
	private boolean looping = false;
	private double boxX, boxY, boxWidth, boxHeight;
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private HorizontalScrollView scrollView;
	private LinearLayout container;

	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_STEP) {
				if (looping && scrollView != null && container != null) {
					int cycle = container.getWidth() / 2;
					int x = scrollView.getScrollX() + Math.max(1, parentWidth / 1024);
					if (cycle > 0 && x >= cycle) {
						x -= cycle;
					}
					scrollView.scrollTo(x, 0);
					sendEmptyMessageDelayed(MSG_STEP, STEP_INTERVAL);
				}
			} else if (msg.what == MSG_STOP) {
				looping = false;
				removeMessages(MSG_STEP);
			}
		}
	};

	public PictureScrollObject(Context context) {
		super(context);
	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	public void setUseSizeDisable() {
		useSize = false;
	}

	public void setPath(String path) {
		this.path = path == null ? "" : path;
	}

	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}

	/**
	 * The image box in pixels of the current window (x, y, width, height).
	 */
	public void parseXml(double x, double y, double width, double height) {
		boxX = x;
		boxY = y;
		boxWidth = width;
		boxHeight = height;
		layoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
		layoutParams.leftMargin = (int) x;
		layoutParams.topMargin = (int) y;
		setLayoutParams(layoutParams);

		for (String name : path.split("[,;|]")) {
			name = name.trim();
			if (name.equals("")) {
				continue;
			}
			try {
				Bitmap bitmap = Main.loader.LoadImage(name);
				if (bitmap != null) {
					bitmaps.add(bitmap);
				}
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, "parseXml", "LoadImage " + name + " " + e.toString());
			}
		}
		scrollView = new HorizontalScrollView(getContext());
		scrollView.setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.HORIZONTAL);
		scrollView.addView(container);
		addView(scrollView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		fillPictures();
	}

	private void fillPictures() {
		container.removeAllViews();
		int copies = looping ? 2 : 1;
		for (int c = 0; c < copies; c++) {
			for (Bitmap bitmap : bitmaps) {
				ImageView picture = new ImageView(getContext());
				int height = layoutParams.height;
				int width = useSize ? layoutParams.width
						: Math.max(1, (int) ((float) height * bitmap.getWidth() / bitmap.getHeight()));
				picture.setScaleType(useSize ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
				picture.setImageBitmap(bitmap);
				container.addView(picture, new LinearLayout.LayoutParams(width, height));
			}
		}
	}

	/** Auto-scrolls the strip round and round (two copies side by side, jumping back one cycle). */
	public void setLooping() {
		looping = true;
		if (container != null) {
			fillPictures();
		}
		mHandler.removeMessages(MSG_STEP);
		mHandler.sendEmptyMessageDelayed(MSG_STEP, STEP_INTERVAL);
	}

	@Override
	public void reScaling(int width, int height) {
		if (layoutParams == null || parentWidth == 0 || parentHeight == 0) {
			return;
		}
		double rx = (double) width / parentWidth;
		double ry = (double) height / parentHeight;
		layoutParams.leftMargin = (int) (boxX * rx);
		layoutParams.topMargin = (int) (boxY * ry);
		layoutParams.width = (int) (boxWidth * rx);
		layoutParams.height = (int) (boxHeight * ry);
		setLayoutParams(layoutParams);
		if (container != null) {
			fillPictures();
		}
	}

	public void release() {
		mHandler.sendEmptyMessage(MSG_STOP);
		if (container != null) {
			container.removeAllViews();
		}
		removeAllViews();
		for (Bitmap bitmap : bitmaps) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
	}
}
