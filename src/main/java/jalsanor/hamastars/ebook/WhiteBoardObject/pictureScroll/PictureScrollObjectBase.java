package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ScrollViewListener;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.PageObjectBase;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * 圖片捲軸物件 ("PictureScrollObjectFormatter" with ScrollType "Default"): a strip of the pictures of
 * XFileNameList (or the single XFileName) in a scroll view inside the object's bounds, horizontal
 * unless Orientation is "vertical". Each picture fills the strip's height (horizontal) or width
 * (vertical). With Wrap "1" and more than one picture the strip wraps round: a copy of the last
 * picture is put first and copies of the first pictures trail, and the scroll position jumps by one
 * full cycle at the ends (logic taken over from the GoEzB EmbeddedObject picture scroll).
 */
public class PictureScrollObjectBase extends PageObjectBase implements ScrollViewListener {
	final String DEV = "PictureScrollObject";
	public ImageSection imageSection;

	protected boolean isVertical = false;
	protected boolean wrap = false;
	protected String playingInterval = "33";
	protected List<Bitmap> imageList = new ArrayList<Bitmap>();
	protected CustomScrollView scrollView = null;
	protected CustomHorizontalScrollView horizontalScrollView = null;
	public LinearLayout pictureListContainer = null;
	/** width, height of one picture in the strip */
	protected int[] pictureSize = new int[2];
	private boolean scrollIsLoopJump = false;

	public PictureScrollObjectBase(Context context) {
		super(context);
	}

	public void setImageSection(ImageSection imageSection) {
		this.imageSection = imageSection;
	}

	/**
	 * Places the object on the page; parseXml then builds the strip.
	 */
	public void intital(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		placeOnPage();
	}

	/** The picture names: XFileNameList entries (names or maps with XFileName), else XFileName. */
	protected List<String> getFileNames() {
		List<String> names = new ArrayList<String>();
		Object list = attributeDictionary.get("XFileNameList");
		if (list instanceof List) {
			for (Object item : (List<?>) list) {
				if (item instanceof HashMap) {
					Object name = ((HashMap<?, ?>) item).get("XFileName");
					if (name == null) {
						name = ((HashMap<?, ?>) item).get("ImagePath");
					}
					if (name != null && !name.toString().equals("")) {
						names.add(name.toString());
					}
				} else if (item != null && !item.toString().equals("")) {
					names.add(item.toString());
				}
			}
		}
		if (names.isEmpty() && attributeDictionary.get("XFileName") != null
				&& !attributeDictionary.get("XFileName").toString().equals("")) {
			names.add(attributeDictionary.get("XFileName").toString());
		}
		return names;
	}

	public void parseXml() {
		if (attributeDictionary.get("Orientation") != null) {
			isVertical = attributeDictionary.get("Orientation").toString().equalsIgnoreCase("vertical");
		}
		if (attributeDictionary.get("Wrap") != null) {
			String w = attributeDictionary.get("Wrap").toString();
			wrap = w.equals("1") || w.equalsIgnoreCase("true");
		}
		if (attributeDictionary.get("PlayingInterval") != null) {
			playingInterval = attributeDictionary.get("PlayingInterval").toString();
		}

		releaseImages();
		for (String name : getFileNames()) {
			Bitmap bitmap = null;
			try {
				bitmap = Main.loader.LoadImage(name);
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, "parseXml", "LoadImage " + name + " " + e.toString());
			}
			if (bitmap != null) {
				imageList.add(bitmap);
			}
		}

		removeAllViews();
		pictureListContainer = new LinearLayout(getContext());
		if (isVertical) {
			pictureListContainer.setOrientation(LinearLayout.VERTICAL);
			scrollView = new CustomScrollView(getContext());
			scrollView.setVerticalScrollBarEnabled(false);
			addView(scrollView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			scrollView.addView(pictureListContainer);
			scrollView.setScrollViewListener(this);
		} else {
			pictureListContainer.setOrientation(LinearLayout.HORIZONTAL);
			horizontalScrollView = new CustomHorizontalScrollView(getContext());
			horizontalScrollView.setHorizontalScrollBarEnabled(false);
			addView(horizontalScrollView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			horizontalScrollView.addView(pictureListContainer);
			horizontalScrollView.setScrollViewListener(this);
		}
		loadImages(layoutParams.width, layoutParams.height);
	}

	protected boolean isWrapping() {
		return wrap && imageList.size() > 1;
	}

	/** Fills the strip for a box of width x height. */
	protected void loadImages(int width, int height) {
		pictureListContainer.removeAllViews();
		if (imageList.isEmpty()) {
			return;
		}
		computePictureSize(width, height);
		if (isWrapping()) {
			addPicture(imageList.get(imageList.size() - 1));
		}
		for (Bitmap bitmap : imageList) {
			addPicture(bitmap);
		}
		if (isWrapping()) {
			// Enough trailing copies to fill one view length after the last picture.
			int viewLength = isVertical ? height : width;
			int pictureLength = Math.max(1, isVertical ? pictureSize[1] : pictureSize[0]);
			for (int i = 0, j = 0; viewLength > pictureLength * j; j++) {
				addPicture(imageList.get(i));
				i = (i + 1) % imageList.size();
			}
			scrollToPicture(1);
		}
	}

	protected void computePictureSize(int width, int height) {
		Bitmap first = imageList.get(0);
		if (isVertical) {
			pictureSize[0] = width;
			pictureSize[1] = Math.max(1, (int) ((float) width * first.getHeight() / first.getWidth()));
		} else {
			pictureSize[0] = Math.max(1, (int) ((float) height * first.getWidth() / first.getHeight()));
			pictureSize[1] = height;
		}
	}

	private void addPicture(Bitmap bitmap) {
		ImageView picture = new ImageView(getContext());
		picture.setScaleType(ImageView.ScaleType.FIT_XY);
		picture.setImageBitmap(bitmap);
		pictureListContainer.addView(picture, new LinearLayout.LayoutParams(pictureSize[0], pictureSize[1]));
	}

	/** Scrolls so that picture index (of the strip's children) is at the start. */
	protected void scrollToPicture(final int index) {
		post(new Runnable() {
			@Override
			public void run() {
				scrollIsLoopJump = true;
				if (isVertical && scrollView != null) {
					scrollView.scrollTo(0, index * pictureSize[1]);
				} else if (horizontalScrollView != null) {
					horizontalScrollView.scrollTo(index * pictureSize[0], 0);
				}
			}
		});
	}

	protected int getScrollPosition() {
		if (isVertical) {
			return scrollView != null ? scrollView.getScrollY() : 0;
		}
		return horizontalScrollView != null ? horizontalScrollView.getScrollX() : 0;
	}

	/** Resizes the pictures to fit a box of params' size, keeping the scroll position in step. */
	public void reScalingImageByParams(ViewGroup.LayoutParams params) {
		if (pictureListContainer == null || imageList.isEmpty() || params.width <= 0 || params.height <= 0) {
			return;
		}
		int oldLength = Math.max(1, isVertical ? pictureSize[1] : pictureSize[0]);
		int position = getScrollPosition();
		computePictureSize(params.width, params.height);
		for (int i = 0; i < pictureListContainer.getChildCount(); i++) {
			pictureListContainer.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(pictureSize[0], pictureSize[1]));
		}
		final int newPosition = (int) ((float) position * (isVertical ? pictureSize[1] : pictureSize[0]) / oldLength);
		post(new Runnable() {
			@Override
			public void run() {
				scrollIsLoopJump = true;
				if (isVertical && scrollView != null) {
					scrollView.scrollTo(0, newPosition);
				} else if (horizontalScrollView != null) {
					horizontalScrollView.scrollTo(newPosition, 0);
				}
			}
		});
	}

	/** Gives the scroll view the size of params (full screen or back on the page). */
	public void setScrollParams(ViewGroup.LayoutParams params) {
		View scroller = isVertical ? scrollView : horizontalScrollView;
		if (scroller != null) {
			ViewGroup.LayoutParams lp = scroller.getLayoutParams();
			lp.width = params.width;
			lp.height = params.height;
			scroller.setLayoutParams(lp);
		}
	}

	@Override
	public void reScaling(int width, int height) {
		if (layoutParams == null) {
			return;
		}
		scaleBounds(width, height);
		reScalingImageByParams(layoutParams);
		RelativeLayout.LayoutParams fill = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View scroller = isVertical ? scrollView : horizontalScrollView;
		if (scroller != null) {
			scroller.setLayoutParams(fill);
		}
		setLayoutParams(layoutParams);
	}

	@Override
	public void onScrollChanged(ScrollView view, int x, int y, int oldX, int oldY) {
		if (isWrapping()) {
			if (scrollIsLoopJump) {
				scrollIsLoopJump = false;
			} else if (y < pictureSize[1] && y < oldY) {
				scrollIsLoopJump = true;
				view.scrollTo(0, y + pictureSize[1] * imageList.size());
			} else if (y > pictureSize[1] * imageList.size() && oldY < y) {
				scrollIsLoopJump = true;
				view.scrollTo(0, y - pictureSize[1] * imageList.size());
			}
		}
	}

	@Override
	public void onHorizontalScrollChanged(HorizontalScrollView view, int x, int y, int oldX, int oldY) {
		if (isWrapping()) {
			if (scrollIsLoopJump) {
				scrollIsLoopJump = false;
			} else if (x < pictureSize[0] && x < oldX) {
				scrollIsLoopJump = true;
				view.scrollTo(x + pictureSize[0] * imageList.size(), 0);
			} else if (x > pictureSize[0] * imageList.size() && oldX < x) {
				scrollIsLoopJump = true;
				view.scrollTo(x - pictureSize[0] * imageList.size(), 0);
			}
		}
	}

	private void releaseImages() {
		if (pictureListContainer != null) {
			for (int i = 0; i < pictureListContainer.getChildCount(); i++) {
				((ImageView) pictureListContainer.getChildAt(i)).setImageBitmap(null);
			}
		}
		for (Bitmap bitmap : imageList) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		imageList.clear();
	}

	@Override
	public void release() {
		releaseImages();
		if (pictureListContainer != null) {
			pictureListContainer.removeAllViews();
		}
		removeAllViews();
		scrollView = null;
		horizontalScrollView = null;
		pictureListContainer = null;
	}

	public class CustomScrollView extends ScrollView {
		private ScrollViewListener scrollViewListener = null;

		public CustomScrollView(Context context) {
			super(context);
		}

		public CustomScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setScrollViewListener(ScrollViewListener scrollViewListener) {
			this.scrollViewListener = scrollViewListener;
		}

		@Override
		protected void onScrollChanged(int x, int y, int oldX, int oldY) {
			super.onScrollChanged(x, y, oldX, oldY);
			if (scrollViewListener != null) {
				scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
			}
		}
	}

	public class CustomHorizontalScrollView extends HorizontalScrollView {
		private ScrollViewListener scrollViewListener = null;

		public CustomHorizontalScrollView(Context context) {
			super(context);
		}

		public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setScrollViewListener(ScrollViewListener scrollViewListener) {
			this.scrollViewListener = scrollViewListener;
		}

		@Override
		protected void onScrollChanged(int x, int y, int oldX, int oldY) {
			super.onScrollChanged(x, y, oldX, oldY);
			if (scrollViewListener != null) {
				scrollViewListener.onHorizontalScrollChanged(this, x, y, oldX, oldY);
			}
		}
	}
}
