/*
 * Places an image or animated GIF inside its parent using bounds stored as fractions of an initial
 * target size, and later resizes it from those fractions. setAttributeDictionary must run before
 * intital, which records the parent size and then calls parseXml. parseXml computes the scale
 * ratios kept in fields, adds relative ratios to each animation list entry, and loads the resource
 * either as GIF bytes or as a still background. reScaling reuses the stored ratios for a new
 * parent size, and release removes the GIF child and releases the Utility helper.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Utility;

public class AnimationPictureObject extends WhiteBoardObjectBase implements ScaleAbleObject, ReleaseAbleObject, AnimationObject {
	protected HashMap<String, Object> attributeDictionary;
	private HashMap<String, Object> animationListAttribute;
	private List<HashMap<String, Object>> animationList;
	public RelativeLayout.LayoutParams layoutParams;
	/**
	 * Gif檔的 View
	 */
	private GifView gifView;
	private FrameLayout.LayoutParams gifViewLayoutParams;

	/**
	 * Fractions of the initial target size; parseXml and reScaling multiply them by the parent's
	 * width or height to get pixels.
	 */
	private double scaleX;
	private double scaleY;
	private double scaleW;
	private double scaleH;
	public int parentWidth = 0;
	public int parentHeight = 0;
	private Context context;
	private Utility utility;

	public AnimationPictureObject(Context context){
		super(context);
		this.context =context;
		utility = new Utility();
	}

	/**
	 * The parent size is stored first because parseXml turns the ratios into margins and sizes
	 * from it; if no dictionary has been set, parseXml throws a NullPointerException.
	 */
	public void intital(int parentWidth,int parentHeight){
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	public void setAttributeDictionary(HashMap<String, Object> dictionary) {
		this.attributeDictionary = dictionary;
	}

	public void parseXml() {
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.animationListAttribute = (HashMap<String, Object>) attributeDictionary.get("animationListAttribute");
		this.animationList = (List<HashMap<String, Object>>) attributeDictionary.get("animationList");
		double originX =  Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
		double originY =  Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
		double targetWidth = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
		double targetHeight = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
		double initialWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double initialHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

		// Clamping keeps scaleX and scaleY below 1 so the margin stays inside the parent; with
		// initialWidth 1024 and originX 1024, originX becomes 1023.9 and a parent 800 wide gives
		// leftMargin 799.
		if(originX >= initialWidth){
			originX = initialWidth-0.1;
		}
		if(originY >= initialHeight){
			originY = initialHeight-0.1;
		}
		// With originX 256 and initialWidth 1024, scaleX is 0.25, so a parent 800 wide gives
		// leftMargin 200.
		scaleX = originX / initialWidth;
		scaleY = originY / initialHeight;
		scaleW = targetWidth / initialWidth;
		scaleH = targetHeight / initialHeight;
		layoutParams.leftMargin = (int)(parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);

		setLayoutParams(layoutParams);

		if (animationList != null && animationList.size() > 0) {
			for (int i = 0; i < animationList.size(); i++) {
				HashMap<String, Object> animationListItem = animationList.get(i);
				double animationListItemX = Double.parseDouble(animationListItem.get("X").toString());
				// Entry positions are stored relative to this object's possibly clamped origin;
				// item X 512 with originX 256 and initialWidth 1024 gives scaleX 0.25.
				animationListItem.put("scaleX", (animationListItemX - originX) / initialWidth);
				double animationListItemY = Double.parseDouble(animationListItem.get("Y").toString());
				animationListItem.put("scaleY", (animationListItemY - originY) / initialHeight);
				double animationListItemWidth = Double.parseDouble(animationListItem.get("Width").toString());
				animationListItem.put("scaleW", animationListItemWidth / initialWidth);
				double animationListItemHeight = Double.parseDouble(animationListItem.get("Height").toString());
				animationListItem.put("scaleH", animationListItemHeight / initialHeight);
			}
		}
		byte[] arr = null;
		// The extension is the text after the last dot, or the whole name when there is no dot;
		// the comparison below is case-sensitive, so a ".GIF" name takes the still-image branch.
		String fileExtend = attributeDictionary.get("XFileName").toString().substring(
				attributeDictionary.get("XFileName").toString().lastIndexOf(".") + 1,
				attributeDictionary.get("XFileName").toString().length());

		if(attributeDictionary.get("XFileName") != null && !attributeDictionary.get("XFileName").toString().equals("") && fileExtend.equals("gif")){
			// Single-book resources without expansion files are read from the app assets; all
			// other configurations read from the target directory on storage.
			if(Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable){
				InputStream inputStream;
				try {
					inputStream = Config.assetManager.open(Config.singleBookRootPath+"Resource/"+attributeDictionary.get("XFileName").toString());
					arr = utility.getBytesFromInputStream(inputStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else {
				// the gif data is stored next to the resource under a .dat extension
				String filePath = Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath+File.separator+attributeDictionary.get("XFileName").toString();
				File file = new File(filePath.substring(0, filePath.lastIndexOf("."))+".dat");
				arr = utility.getBytesFromFile(file);
			}
			// When the bytes cannot be read, the resource is shown as a still background and the
			// method returns early, so attributes are not set on this path.
			if(arr == null){
				setBackgroundDrawable(new BitmapDrawable(Main.loader.LoadImage (attributeDictionary.get("XFileName").toString())));
				parentParams = new FrameLayout.LayoutParams(parentWidth,parentHeight);
				return;
			}
			// The GIF child gets the same pixel size as this object, and its layout params are
			// kept so reScaling can resize it.
			gifView = new GifView(context);
			gifViewLayoutParams = new FrameLayout.LayoutParams(layoutParams.width,layoutParams.height);
			gifView.setLayoutParams(gifViewLayoutParams);
			gifView.setGifImage(arr);
			gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
			addView(gifView,gifViewLayoutParams);
		}else {
			setBackground(new BitmapDrawable(null,Main.loader.LoadImage (attributeDictionary.get("XFileName").toString())));
		}

		// parentParams spans the whole parent and is resized in place by reScaling.
		parentParams = new FrameLayout.LayoutParams(parentWidth,parentHeight);

		setAttributes(attributeDictionary);

	}
	@Override
	public void startAnimation(String animationUid) {
		super.startAnimation(animationUid);
	}

	@Override
	public void startGroupAnimation(String animationUid) {

	}

	@Override
	public void stopAnimation() {

	}

	@Override
	public void reScaling(int width, int height) {
		// Only the stored ratios are reapplied; resizing the parent from 800 to 1600 wide moves
		// leftMargin from 200 to 400.
		layoutParams.leftMargin = (int) (width * scaleX);
		layoutParams.topMargin  = (int) (height * scaleY);
		layoutParams.width = (int)(width * scaleW);
		layoutParams.height = (int)(height * scaleH);

		// gifViewLayoutParams stays null when the resource was shown as a still background.
		if (gifViewLayoutParams != null) {
			gifViewLayoutParams.width = layoutParams.width;
			gifViewLayoutParams.height = layoutParams.height;
		}
		this.parentWidth = width;
		this.parentHeight = height;
		parentParams.width = parentWidth;
		parentParams.height = parentHeight;
		utility.reScaling(width, height);
		// The params object is handed back to the first child so the new width and height take
		// effect in its layout.
		if (gifViewLayoutParams != null && getChildAt(0) != null) {
			getChildAt(0).setLayoutParams(gifViewLayoutParams);
		}
	}

	@Override
	public void release() {
		// Child views are removed before the GifView is destroyed and its reference cleared, and
		// the helper is released last.
		this.removeAllViews();
		if(gifView!=null){
			gifView.destroy();
			gifView = null;
		}
		utility.release();
	}

}
