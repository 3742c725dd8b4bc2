package jalsanor.hamastars.ebook.WhiteBoardObject.Introduction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollObjectBase;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 介紹面板 (Version 3.0) that an IntroductionObject opens: a layer over the page holding the window
 * (Window.Location / Window.Size, BackgroundImage), its title, text and close button, and the
 * objects of introductionObjectDictionaryArray (pictures, picture scrolls, hyperlinks, attached
 * files, videos, rotation images and nested introductions), whose locations are relative to the
 * window. Taps on the children are mirrored to synced screens as "identifier:message" through the
 * IntroductionObject; startSync routes such a message back to the child.
 */
public class IntroductionViewVer3 extends RelativeLayout implements ScaleAbleObject, ReleaseAbleObject {
	final String DEV = "IntroductionViewVer3";
	public ImageSection imageSection;
	public int page;
	public String parentIdentifier = "";
	/**開啟這個面板的物件*/
	public IntroductionObject introductionObject;
	public View closeButton;
	public RelativeLayout.LayoutParams layoutParams;
	public ViewGroup parentView;
	public int parentWidth = 0;
	public int parentHeight = 0;

	protected HashMap<String, Object> attributeDictionary;
	private List<VideoObjectInterface> VideoObjectListV2;
	private final List<View> childObjects = new ArrayList<View>();
	private double outX = 0, outY = 0;
	private int outParentWidth = 0, outParentHeight = 0;
	private int level = 1;
	private double targetWidth, targetHeight;
	private double windowX, windowY, windowWidth, windowHeight;
	private ImageView windowView;
	private TextView titleView;
	private ScrollView textScroll;
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public IntroductionViewVer3(Context context) {
		super(context);
	}

	public void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
	}

	public void setOutXY(double x, double y) {
		outX = x;
		outY = y;
	}

	public void setOutParent(int width, int height) {
		outParentWidth = width;
		outParentHeight = height;
	}

	public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
		this.attributeDictionary = attributeDictionary;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setIntro(IntroductionObject intro) {
		introductionObject = intro;
	}

	public void setVideoObjectListV2(List<VideoObjectInterface> videoObjectListV2) {
		VideoObjectListV2 = videoObjectListV2;
	}

	private double number(String key, double defaultValue) {
		Object value = attributeDictionary.get(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value.toString());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private String text(String key) {
		Object value = attributeDictionary.get(key);
		return value == null ? "" : value.toString();
	}

	/** Pixel rect (x, y, w, h in design units) inside the window. */
	private RelativeLayout.LayoutParams windowChildParams(double x, double y, double w, double h) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (w / targetWidth * parentWidth),
				(int) (h / targetHeight * parentHeight));
		lp.leftMargin = (int) ((windowX + outX + x) / targetWidth * parentWidth);
		lp.topMargin = (int) ((windowY + outY + y) / targetHeight * parentHeight);
		return lp;
	}

	/**
	 * Builds the panel for a page of parentWidth x parentHeight.
	 */
	public void initial(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		layoutParams = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
		setLayoutParams(layoutParams);
		removeAllViews();
		childObjects.clear();

		targetWidth = number("InitialTargetSize.Width", parentWidth);
		targetHeight = number("InitialTargetSize.Height", parentHeight);
		windowWidth = number("Window.Size.Width", targetWidth / 2);
		windowHeight = number("Window.Size.Height", targetHeight / 2);
		windowX = number("Window.Location.X", -1);
		windowY = number("Window.Location.Y", -1);
		// A window without a location is centred on the page.
		if (windowX < 0 || windowY < 0) {
			windowX = targetWidth / 2 - windowWidth / 2 - outX;
			windowY = targetHeight / 2 - windowHeight / 2 - outY;
		}

		windowView = new ImageView(getContext());
		windowView.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap background = loadImage(text("BackgroundImage"));
		if (background == null) {
			background = LoadAssetsImage.loadBitmap("introviewbg.png");
		}
		if (background != null) {
			windowView.setImageBitmap(background);
		} else {
			windowView.setBackgroundColor(Color.WHITE);
		}
		// Taps on the window do not reach the page under it.
		windowView.setClickable(true);
		addView(windowView, windowChildParams(0, 0, windowWidth, windowHeight));

		if (!text("Title").equals("")) {
			titleView = new TextView(getContext());
			titleView.setText(text("Title"));
			double fontSize = number("TitleFontSize", 0);
			titleView.setTextSize((float) (fontSize == 0 ? 20 : fontSize));
			int titleColor = (int) number("TitleFontColor", 0);
			titleView.setTextColor(titleColor == 0 ? Color.BLACK : titleColor);
			titleView.setTypeface(null, Typeface.BOLD);
			titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			addView(titleView, windowChildParams(number("Title.Location.X", 0), number("Title.Location.Y", 0),
					number("Title.Size.Width", windowWidth), number("Title.Size.Height", windowHeight / 10)));
		}
		if (!text("Text").equals("")) {
			textScroll = new ScrollView(getContext());
			TextView textView = new TextView(getContext());
			textView.setText(text("Text"));
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(14);
			textScroll.addView(textView);
			addView(textScroll, windowChildParams(number("Text.Location.X", 0), number("Text.Location.Y", windowHeight / 10),
					number("Text.Size.Width", windowWidth), number("Text.Size.Height", windowHeight / 3)));
		}

		buildChildren();

		ImageView close = new ImageView(getContext());
		close.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap closeBitmap = loadImage(text("CloseButtonImage"));
		if (closeBitmap == null) {
			closeBitmap = LoadAssetsImage.loadBitmap("introclosebtn.png");
		}
		if (closeBitmap != null) {
			close.setImageBitmap(closeBitmap);
		} else {
			close.setBackgroundColor(Color.DKGRAY);
		}
		double closeW = number("CloseButton.Size.Width", 40);
		double closeH = number("CloseButton.Size.Height", 40);
		addView(close, windowChildParams(number("CloseButton.Location.X", windowWidth - closeW),
				number("CloseButton.Location.Y", 0), closeW, closeH));
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (introductionObject != null) {
					introductionObject.closeIntroductionViewVer3(true);
				} else {
					release();
				}
			}
		});
		closeButton = close;
	}

	private Bitmap loadImage(String name) {
		if (name == null || name.equals("")) {
			return null;
		}
		try {
			Bitmap bitmap = Main.loader.LoadImage(name);
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			DebugMessage.errorLog(DEV, "loadImage", name + " " + e.toString());
			return null;
		}
	}

	/** A copy of dict with its location moved from the window to the page. */
	private HashMap<String, Object> onPage(HashMap<String, Object> dict) {
		HashMap<String, Object> copy = new HashMap<String, Object>(dict);
		copy.put("BoundaryPoint.Bounds.Location.X", number(dict, "BoundaryPoint.Bounds.Location.X") + windowX + outX);
		copy.put("BoundaryPoint.Bounds.Location.Y", number(dict, "BoundaryPoint.Bounds.Location.Y") + windowY + outY);
		return copy;
	}

	private static double number(HashMap<String, Object> dict, String key) {
		Object value = dict.get(key);
		return value == null ? 0 : Double.parseDouble(value.toString());
	}

	private void buildChildren() {
		Object list = attributeDictionary.get("introductionObjectDictionaryArray");
		if (!(list instanceof List)) {
			return;
		}
		for (Object item : (List<?>) list) {
			if (!(item instanceof HashMap)) {
				continue;
			}
			HashMap<String, Object> dict = (HashMap<String, Object>) item;
			if (!dict.containsKey("InitialTargetSize.Width")) {
				dict.put("InitialTargetSize.Width", targetWidth);
				dict.put("InitialTargetSize.Height", targetHeight);
			}
			String type = dict.get("FormatterType") == null ? "" : dict.get("FormatterType").toString();
			try {
				View child = buildChild(type, dict);
				if (child != null) {
					addView(child);
					childObjects.add(child);
				}
			} catch (Exception e) {
				DebugMessage.errorLog(DEV, "buildChildren", type + " " + e.toString());
			}
		}
	}

	private View buildChild(String type, HashMap<String, Object> dict) {
		Context context = getContext();
		if (type.endsWith("IntroductionIntroductionObjectFormatter")) {
			IntroductionObject obj = new IntroductionObject(context);
			obj.imageSection = imageSection;
			obj.page = page;
			obj.parentIdentifier = introductionObject != null ? introductionObject.Identifier : parentIdentifier;
			obj.setAttributeDictionary(dict);
			obj.setOutXY(windowX + outX, windowY + outY);
			obj.setOutParent(outParentWidth, outParentHeight);
			obj.setLevel(level + 1);
			obj.initial(parentWidth, parentHeight);
			obj.setParentView(parentView);
			obj.setVideoObjectListV2(VideoObjectListV2);
			return obj;
		} else if (type.endsWith("HyperLinkObjectFormatter")) {
			HyperLinkObject obj = new HyperLinkObject(context);
			obj.page = page;
			obj.introductionViewVer3 = this;
			obj.setAttributeDictionary(dict);
			obj.setOutXY(windowX + outX, windowY + outY);
			obj.initial(parentWidth, parentHeight);
			return obj;
		} else if (type.endsWith("AdditionalFileObjectFormatter")) {
			AdditionalFileObject obj = new AdditionalFileObject(context);
			obj.page = page;
			obj.setAttributeDictionary(dict);
			obj.setOutXY(windowX + outX, windowY + outY);
			obj.setThisRelativeLayout(imageSection);
			obj.initial(parentWidth, parentHeight);
			obj.AdditionalFileInitial();
			obj.setParentView(this);
			obj.setVideoObjectListV2(VideoObjectListV2);
			obj.setImageSection(imageSection);
			return obj;
		} else if (type.endsWith("VideoObjectFormatter")) {
			VideoObjectV2 obj = new VideoObjectV2(context);
			obj.imageSection = imageSection;
			obj.introductionViewVer3 = this;
			obj.setPage(page);
			obj.setAttributeDictionary(dict);
			obj.setOutXY(windowX + outX, windowY + outY);
			obj.setParent(parentWidth, parentHeight);
			obj.parseXml();
			if (VideoObjectListV2 != null) {
				VideoObjectListV2.add(obj);
			}
			return obj;
		} else if (type.endsWith("PictureScrollObjectFormatter")) {
			HashMap<String, Object> pageDict = onPage(dict);
			PictureScrollObjectBase obj;
			if ("true".equals(String.valueOf(dict.get("Paging")))) {
				obj = new PictureScrollPagingObject(context);
			} else if ("true".equals(String.valueOf(dict.get("Looping")))) {
				obj = new PictureScrollLoopingObject(context);
			} else {
				obj = new PictureScrollNormalObject(context);
			}
			obj.page = page;
			obj.setImageSection(imageSection);
			obj.setAttributeDictionary(pageDict);
			obj.intital(parentWidth, parentHeight);
			obj.parseXml();
			return obj;
		} else if (type.endsWith("RotationImageObjectFormatter")) {
			RotationImageObject obj = new RotationImageObject(context);
			obj.setImageSection(imageSection);
			obj.page = page;
			obj.setAttributeDictionary(onPage(dict));
			obj.intital(parentWidth, parentHeight);
			return obj;
		} else if (type.endsWith("PictureObjectFormatter")) {
			PictureObject obj = new PictureObject(context);
			obj.imageSection = imageSection;
			obj.setAttributeDictionary(onPage(dict));
			obj.intital(parentWidth, parentHeight);
			return obj;
		}
		DebugMessage.informationLog(DEV, "buildChild", "not shown in the panel: " + type);
		return null;
	}

	/** Starts what plays by itself: looping picture scrolls and auto-play videos. */
	public void startAction() {
		for (View child : childObjects) {
			if (child instanceof ActionObject) {
				((ActionObject) child).startAction();
			} else if (child instanceof VideoObjectInterface && ((VideoObjectInterface) child).AutoPlay()) {
				((VideoObjectInterface) child).startVideo();
			}
		}
	}

	/** A message "identifier:command" from a synced screen, for one of the panel's objects. */
	public void startSync(String params) {
		int index = params.indexOf(":");
		if (index < 0) {
			return;
		}
		String identifier = params.substring(0, index);
		String command = params.substring(index + 1);
		for (View child : childObjects) {
			if (child instanceof SyncAbleObject && identifier.equals(((SyncAbleObject) child).getIdentifier())) {
				((SyncAbleObject) child).startSync(command);
			}
		}
	}

	/** Sends a child's message through the object that opened the panel. */
	public void sendBookSyncMessage(String msg) {
		if (introductionObject != null) {
			introductionObject.sendBookSyncMessage(msg);
		}
	}

	@Override
	public void reScaling(int width, int height) {
		// The panel is rebuilt for the new page size.
		for (View child : childObjects) {
			if (child instanceof ScaleAbleObject) {
				((ScaleAbleObject) child).reScaling(width, height);
			}
		}
		double rx = parentWidth == 0 ? 1 : (double) width / parentWidth;
		double ry = parentHeight == 0 ? 1 : (double) height / parentHeight;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (childObjects.contains(child) || !(child.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
				continue;
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
			lp.leftMargin = (int) (lp.leftMargin * rx);
			lp.topMargin = (int) (lp.topMargin * ry);
			lp.width = (int) (lp.width * rx);
			lp.height = (int) (lp.height * ry);
			child.setLayoutParams(lp);
		}
		parentWidth = width;
		parentHeight = height;
		layoutParams.width = width;
		layoutParams.height = height;
		setLayoutParams(layoutParams);
	}

	@Override
	public void release() {
		for (View child : childObjects) {
			if (child instanceof IntroductionObject) {
				((IntroductionObject) child).closeIntroductionViewVer3(true);
			} else if (child instanceof ActionObject) {
				((ActionObject) child).stopAction();
			}
			if (child instanceof VideoObjectInterface) {
				if (VideoObjectListV2 != null) {
					VideoObjectListV2.remove(child);
				}
				((VideoObjectInterface) child).release();
			} else if (child instanceof ReleaseAbleObject) {
				((ReleaseAbleObject) child).release();
			} else if (child instanceof PictureObject) {
				((PictureObject) child).release();
			}
		}
		childObjects.clear();
		removeAllViews();
		for (Bitmap bitmap : bitmaps) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
		if (introductionObject != null) {
			introductionObject.visible = false;
		}
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
