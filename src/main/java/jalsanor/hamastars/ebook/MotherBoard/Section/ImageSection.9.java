package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionView;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import jalsanor.hamastars.ebook.WhiteBoardObject.SearchHandObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ImageSection extends Section {
	public List<UserCreateObject> userCreateObjectList;
	public ArrayList<Object> whiteBoardObjectList;
	public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
	public List<VideoObjectInterface> VideoObjectListV2;
	public ImageSectionDrawView imageSectionDrawView;
	public HashMap<ImageView, Integer> indexOfRectAdjustmentPoints;
	public RelativeLayout layoutForRectAdjustmentPoint = null;
	public ImageView[] rectAdjustmentPoints = null;
	public Rect screenshotRect;
	private Bitmap originImage;
	private TextView centerTextWaterMark = null;
	private float textWaterMarkTextSize = 110.0F;
	String DEV = "ImageSection";

	public String imagePath = "";
	public int page;
	public RelativeLayout.LayoutParams layoutParams;
	RelativeLayout.LayoutParams TrialParams;
	public RelativeLayout.LayoutParams linearLayoutParams;
	double trailScaleW, trailScaleH;
	double topMarginScale;
	private Context context;

	public LinearImageSection linearLayout;

	@Override
	public void addExternalVideo(String fullFileName) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		retriever.setDataSource(fullFileName);
		Bitmap bitmap = retriever.getFrameAtTime();
		// a is half the shorter side of the section. The default box is 5a/4 by a. For example, an
		// 800x600 section gives a = 300 and a 375x300 box, which is kept when no frame can be
		// read.
		int a = Math.min(layoutParams.width, layoutParams.height) / 2;
		Rect r;
		r = new Rect(0, 0, 5 * a / 4, a);
		if (bitmap != null) {
			// The longer side of the first frame is fitted to a and the other side keeps the
			// aspect ratio. For example, a 1920x1080 frame with a = 300 gives 300x168.
			if (bitmap.getWidth() > bitmap.getHeight()) {
				r.right = a;
				r.bottom = (int) (r.right * ((float) bitmap.getHeight() / bitmap
						.getWidth()));
			} else {
				r.bottom = a;
				r.right = (int) (r.bottom * ((float) bitmap.getWidth() / bitmap
						.getHeight()));
			}
		}
		// The file name after the last "/" must contain a dot. Its extension is replaced by ".dat"
		// to name the stored video.
		String FileName = fullFileName.substring(
				fullFileName.lastIndexOf("/") + 1, fullFileName.length());
		String TargetVideoName = FileName
				.substring(0, FileName.lastIndexOf(".")) + ".dat";

		HashMap<String, Object> videoAttributeDic = new HashMap<String, Object>();
		videoAttributeDic.put("FormatterType",
				"Wellero.AddIns.Whiteboard.VideoObjectFormatter");

		// Both coordinates at -1 mean no target point, so the box is centred in the section.
		// Otherwise it is centred on that point and may extend past the section edges.
		if (Main.controller.externalPictureX == -1
				&& Main.controller.externalPictureY == -1) {
			videoAttributeDic.put("BoundaryPoint.Bounds.Location.X",
					(layoutParams.width - r.width()) / 2);
			videoAttributeDic.put("BoundaryPoint.Bounds.Location.Y",
					(layoutParams.height - r.height()) / 2);
		} else {
			videoAttributeDic.put("BoundaryPoint.Bounds.Location.X",
					(Main.controller.externalPictureX - r.width() / 2));
			videoAttributeDic.put("BoundaryPoint.Bounds.Location.Y",
					Main.controller.externalPictureY - r.height() / 2);
		}

		videoAttributeDic.put("BoundaryPoint.Bounds.Size.Width", r.width());
		videoAttributeDic.put("BoundaryPoint.Bounds.Size.Height", r.height());

		videoAttributeDic.put("InitialTargetSize.Width", layoutParams.width);
		videoAttributeDic.put("InitialTargetSize.Height", layoutParams.height);
		videoAttributeDic.put("Identifier", UUID.randomUUID().toString());
		videoAttributeDic.put("VideoFileName", TargetVideoName);
		videoAttributeDic.put("AutoPlay", "0");
		videoAttributeDic.put("SliderBar", "true");
		videoAttributeDic.put("isFadeout", "false");
		VideoObjectV3 object = new VideoObjectV3(context);
		object.imageSection = this;
		object.setAttributeDictionary(videoAttributeDic);
		object.setParent(layoutParams.width, layoutParams.height);

		object.parseXml();

		object.page = page;
		VideoObjectListV2.add(object);

		addViewByLayer(object, videoAttributeDic);		

		// In edit mode the object becomes a whiteboard object with a red selection frame and
		// handles. In reading mode it is stored as a user note and the thumbnail hint is
		// refreshed.
		if (GlobalSetting.isEditBook) {
			whiteBoardObjectList.add(object);
			whiteboardObjectDictionaryArray.add(videoAttributeDic);

			// The draw view is created once and reused for later videos in this section.
			if (imageSectionDrawView == null) {
				imageSectionDrawView = new ImageSectionDrawView(context);
				addView(imageSectionDrawView, new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			}
			imageSectionDrawView.setVisibility(View.VISIBLE);

			// The eight handles and their index map are built only the first time. The map lets
			// the shared touch listener tell which handle was touched.
			if (layoutForRectAdjustmentPoint == null) {

				layoutForRectAdjustmentPoint = new RelativeLayout(context);
				addView(layoutForRectAdjustmentPoint, new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				rectAdjustmentPoints = new ImageView[8];
				indexOfRectAdjustmentPoints = new HashMap<ImageView, Integer>();
				for (int i = 0; i < rectAdjustmentPoints.length; i++) {
					rectAdjustmentPoints[i] = new ImageView(context);
					rectAdjustmentPoints[i]
							.setImageDrawable(new BitmapDrawable(null,
									LoadAssetsImage
											.loadBitmap("adjustmentPoint.png")));
					rectAdjustmentPoints[i].setScaleType(ImageView.ScaleType.FIT_XY);
					rectAdjustmentPoints[i]
							.setOnTouchListener(Main.controller.rectAdjustmentPointEventFunction);
					layoutForRectAdjustmentPoint
							.addView(rectAdjustmentPoints[i]);

					indexOfRectAdjustmentPoints.put(rectAdjustmentPoints[i], i);
				}

				Main.controller.rectAdjustmentPointEventFunction
						.setVideoObject(object);
			}

			layoutForRectAdjustmentPoint.setVisibility(View.VISIBLE);

			// The frame stroke is 3 scaled by density: 4.5 by default, 6 from xhigh and 12 from
			// xxhigh.
			float ratio = 1.5f;
			if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH)
				ratio = 4;
			else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
				ratio = 2;
			// The frame is a box of size r centred in the section, whatever location was stored
			// above.
			imageSectionDrawView.rect = new Rect(
					(layoutParams.width - r.width()) / 2,
					(layoutParams.height - r.height()) / 2, (layoutParams.width - r.width()) / 2
							+ r.width(), (layoutParams.height - r.height()) / 2
							+ r.height());
			imageSectionDrawView.setStrokeWidth((int) (3 * ratio));
			imageSectionDrawView.setColor(Color.RED);
			imageSectionDrawView.bringToFront();
			layoutForRectAdjustmentPoint.bringToFront();
			drawScreenshotSection(imageSectionDrawView.rect);
			// This is a copy, so later changes to the draw view's rect do not move screenshotRect.
			screenshotRect = new Rect(imageSectionDrawView.rect);
		} else {
			userCreateObjectList.add(object);
			sendSinglePageNote();
			updateGalleryImageByNotes();
		}
		// The object is recorded as unsaved in both modes.
		Main.controller.unsavedExternalUserCreateObjectList.add(object);
	}

	@Override
	public void addAudioMemoObject(String fullFileName) {
		String FileName = fullFileName.substring(
				fullFileName.lastIndexOf("/") + 1, fullFileName.length());
		String TargetAudioName = FileName
				.substring(0, FileName.lastIndexOf(".")) + ".mp3";
		// The icon is a square sized by density: 100 from xhigh, 75 from high, 50 otherwise. The
		// starting 75x100 is always overwritten.
		int w = 75;
		int h = 100;
		if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
			w = h = 100;
		else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
			w = h = 75;
		else
			w = h = 50;

		HashMap<String, Object> attributeDic = new HashMap<String, Object>();
		if (GlobalSetting.isEditBook) {
			attributeDic
					.put("FormatterType",
							"Wellero.AddIns.Whiteboard.AdditionalFileObjectFormatter");
			attributeDic.put("BoundaryPoint.Bounds.Location.X",
					(layoutParams.width - w) / 2);
			attributeDic.put("BoundaryPoint.Bounds.Location.Y",
					(layoutParams.height - h) / 2);
			attributeDic.put("BoundaryPoint.Bounds.Size.Width", w);
			attributeDic.put("BoundaryPoint.Bounds.Size.Height", h);
			attributeDic.put("InitialTargetSize.Width", layoutParams.width);
			attributeDic.put("InitialTargetSize.Height", layoutParams.height);
			attributeDic.put("Identifier", UUID.randomUUID().toString());
			attributeDic.put("PathFileName", TargetAudioName);
			attributeDic.put("PathFileNameMapping", TargetAudioName);
			attributeDic.put("BackColor", "-16776961");
			attributeDic.put("Name", "xxx");

			attributeDic.put("PixelSize", "3.0000");
			attributeDic.put("Scale.X", "1");
			attributeDic.put("Scale.Y", "1");
			attributeDic.put("_CustomerCusor", "radioButtonDefault");
			attributeDic.put("IsSelected", "0");
			attributeDic.put("OrderIndex", "1");
			attributeDic.put("Visible", "0");

			attributeDic.put("BorderStyle", "Solid");
			attributeDic.put("ShapeStyle", "Rectangle");
			attributeDic.put("BorderWidth", "3.0000");
			attributeDic.put("BorderColor", "16777215");
			attributeDic.put("ForeColor", "0");
			attributeDic.put("Brush", "16777215");
			attributeDic.put("RectangleOrderIndex", "0");
			attributeDic.put("Alpha", "1");
			attributeDic.put("Rotate", "0");
			attributeDic.put("BackgroundXFileName", "");
			attributeDic.put("Background", "false");
			attributeDic.put("IsSetLocation", "0");
			attributeDic.put("AdditionalFileObjectXmlVersion", "1.1");
			attributeDic.put("PlayingStateShow", "0");
			attributeDic.put("SingleSelect", "1");
			attributeDic.put("Fadeout", "0");

			String backgroundXfileName = "pic" + Main.controller.CurrentSlice
					+ "_" + UUID.randomUUID().toString() + ".dat";
			// The recording icon is copied into the resource directory under a unique
			// "pic<slice>_<uuid>.dat" name. That name is what BackgroundXFileName points to.
			FileOperation.copyAssetsFile("drawable" + File.separator
					+ "objectIcon" + File.separator + "type"
					+ Integer.toString(GlobalSetting.toolBarButtonVersion)
					+ File.separator + "recording.png",
					Config.getTargetDirectoryPath()
					 + File.separator
							+ Config.ResourceDirectoryPath + File.separator
							+ backgroundXfileName);

			AdditionalFileObject object = new AdditionalFileObject(context);
			object.page = this.page;
			// This replaces the empty placeholder set above. It has to be in the map before
			// setAttributeDictionary hands the map to the object.
			attributeDic.put("BackgroundXFileName", backgroundXfileName);			
			object.setAttributeDictionary(attributeDic);
			object.setThisRelativeLayout(this);
			object.initial(layoutParams.width, layoutParams.height);

			object.AdditionalFileInitial();
			object.setBackground(new BitmapDrawable(
					null,
					LoadAssetsImage.loadBitmap("objectIcon" + File.separator
							+ "type"
							+ Integer
									.toString(GlobalSetting.toolBarButtonVersion)
							+ File.separator + "recording.png")));
			object.parentParams = "";
			// The parent view and video list are handed over only when additional files open
			// without an intent.
			if (Config.additionalFileNotUseIntent) {
				if (Config.isParentViewMethodEnable)
					object.setParentView(this);
				object.setVideoObjectListV2(VideoObjectListV2);
			}
			object.setImageSection(this);
			addViewByLayer(object, attributeDic);
			whiteBoardObjectList.add(object);
			whiteboardObjectDictionaryArray.add(attributeDic);
			Main.controller.unsavedExternalUserCreateObjectList.add(object);
		} else {
			attributeDic.put("FormatterType",
					"Wellero.AddIns.Whiteboard.AudioMemoObjectFormatter");
			attributeDic.put("BoundaryPoint.Bounds.Location.X",
					(layoutParams.width - w) / 2);
			attributeDic.put("BoundaryPoint.Bounds.Location.Y",
					(layoutParams.height - h) / 2);
			attributeDic.put("BoundaryPoint.Bounds.Size.Width", w);
			attributeDic.put("BoundaryPoint.Bounds.Size.Height", h);
			attributeDic.put("InitialTargetSize.Width", layoutParams.width);
			attributeDic.put("InitialTargetSize.Height", layoutParams.height);
			attributeDic.put("Identifier", UUID.randomUUID().toString());
			attributeDic.put("XFileName", TargetAudioName);

			AudioMemoObject object = new AudioMemoObject(context);
			object.imageSection = this;
			object.setAttributeDictionary(attributeDic);
			object.intital(layoutParams.width, layoutParams.height);
			addViewByLayer(object, attributeDic);
			Main.controller.unsavedExternalUserCreateObjectList.add(object);

			userCreateObjectList.add(object);
			sendSinglePageNote();
			updateGalleryImageByNotes();
		}
	}

	/**
	 * Builds the attribute map for an interactive board style object, counts one more use of the
	 * style and stores the map. In edit mode the map goes to the target slice; otherwise it goes
	 * to this section. Only edit mode gets full-section bounds and a layer index.
	 */
	public HashMap<String, Object> addInteractiveBoardStyleObject(boolean isEditBook,
			int styleId, int targetSlice, String thumbnailPath) {
		HashMap<String, Object> interactiveBoardAttributeDic = new HashMap<String, Object>();
		interactiveBoardAttributeDic
				.put("FormatterType",
						"Wellero.AddIns.Whiteboard.InteractiveBoardStyleObjectFormatter");
		if (isEditBook) {
			interactiveBoardAttributeDic.put("BoundaryPoint.Bounds.Location.X",
					0);
			interactiveBoardAttributeDic.put("BoundaryPoint.Bounds.Location.Y",
					0);
			interactiveBoardAttributeDic.put("BoundaryPoint.Bounds.Size.Width",
					layoutParams.width);
			interactiveBoardAttributeDic.put(
					"BoundaryPoint.Bounds.Size.Height", layoutParams.height);
		}

		interactiveBoardAttributeDic.put("InitialTargetSize.Width",
				layoutParams.width);
		interactiveBoardAttributeDic.put("InitialTargetSize.Height",
				layoutParams.height);
		interactiveBoardAttributeDic.put("Identifier", UUID.randomUUID()
				.toString());
		interactiveBoardAttributeDic.put("FullType",
				InteractiveBoardStyle.getSelf().styleInfo.get(styleId).fullType);
		interactiveBoardAttributeDic.put("StyleID", styleId);

		// one empty slot per embedded rectangle, comma separated
		String EmbeddedObjectIDList = " ";
		for (int i = 1; i < InteractiveBoardStyle.getSelf().styleInfo.get(
				styleId).rectList.size(); i++)
			EmbeddedObjectIDList = EmbeddedObjectIDList + ", ";
		interactiveBoardAttributeDic.put("EmbeddedObjectIDList",
				EmbeddedObjectIDList);
		interactiveBoardAttributeDic.put("FileName", thumbnailPath
				.substring(thumbnailPath.lastIndexOf(File.separator) + 1));

		// styleUsedNumber must already hold a count for styleId, because a missing entry makes the
		// unboxing in the +1 throw.
		InteractiveBoardStyle.getSelf().styleUsedNumber.put(
				styleId,
				InteractiveBoardStyle.getSelf().styleUsedNumber.get(styleId) + 1);

		if (isEditBook) {
			interactiveBoardAttributeDic.put("LayerIndex", 0);
			Main.controller.ProcedureSliceList.get(targetSlice).whiteboardObjectDictionaryArray
					.add(interactiveBoardAttributeDic);
		} else {
			this.whiteboardObjectDictionaryArray
					.add(interactiveBoardAttributeDic);
		}

		return interactiveBoardAttributeDic;
	}

	/**
	 * Only the image bounds are decoded, not the pixels. For keyed-in pictures the longer side
	 * becomes half the shorter screen side. Otherwise the longer side is set to 200.
	 */
	private Rect getPictureSize(String filePath, boolean isKeyIn) {
		Log.d(DEV, "getPictureSize filePath " + filePath);
		int Maxw = 100;
		int Maxh = 80;

		int a;
		Rect r = new Rect(0, 0, Maxw, Maxh);
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;

		a = Math.min(Config.ScreenWidth, Config.ScreenHeight) / 2;
		BitmapFactory.decodeFile(filePath, op);
		if (op != null) {
			Log.d(DEV, "bitmap!=null");
			if (op.outWidth > op.outHeight) {
				if (isKeyIn) {
					r.right = a;
					r.bottom = (int) (r.right * ((float) op.outHeight / op.outWidth));
				} else {
					r.right = 200;
					r.bottom = (int) (a * ((float) op.outHeight / op.outWidth));
				}
			} else {
				if (isKeyIn) {
					r.bottom = a;
					r.right = (int) (r.bottom * ((float) op.outWidth / op.outHeight));
				} else {
					r.bottom = 200;
					r.right = (int) (200 * ((float) op.outWidth / op.outHeight));
				}
			}
		}
		Log.d(DEV, "rect ->" + r.width() + "  " + r.height());
		return r;
	}

	/**
	 * The thumbnail note hint is on while this page has at least one user note and off when it has
	 * none. Nothing happens when the hint is disabled.
	 */
	public void updateGalleryImageByNotes() {
		if (Config.notesGalleryHintEnable) {
			if (userCreateObjectList.size() > 0) {
				Main.controller.updateThumbnailViewByNote(page, true);
			} else {
				Main.controller.updateThumbnailViewByNote(page, false);
			}
		}
	}

	// 存檔

	public void saveWB() {
		// getAttribute is called only for what it does to each object; the returned maps are
		// dropped.
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof UserCreateObject) {
				((UserCreateObject) whiteBoardObjectList.get(i)).getAttribute();
			}
		}
	}

	/**
	 * Returns one attribute map per user note in list order, or null if any object throws.
	 */
	@Override
	public List<HashMap<String, Object>> save() {
		try {
			List<HashMap<String, Object>> notesObjectList = new ArrayList<HashMap<String, Object>>();

			for (UserCreateObject object : userCreateObjectList) {
				HashMap<String, Object> notesObjectDic = object.getAttribute();

				notesObjectList.add(notesObjectDic);
			}

			return notesObjectList;
		} catch (Exception e) {
			Log.e(DEV, e.toString());
			return null;
		}
	}

	@Override
	public void reScaling(int newSizeX, int newSizeY) {
		// The top margin keeps its fraction of the height, so a scale of 0.1 at a height of 1000
		// gives 100.
		if (linearLayoutParams != null)
			linearLayoutParams.topMargin = (int) (topMarginScale * newSizeY);
		if (Config.isOnlyOneSection) {
			layoutParams.leftMargin = 0;
			layoutParams.topMargin = 0;
			layoutParams.width = newSizeX;
			layoutParams.height = newSizeY;

			// The trial overlay keeps its fraction of the section size. With isControlYuan it is
			// also re-centred.
			if (TrialParams != null) {
				if (Config.isControlYuan) {
					TrialParams.width = (int) (trailScaleW * layoutParams.width);
					TrialParams.height = (int) (trailScaleH * layoutParams.height);
					TrialParams.leftMargin = (newSizeX - TrialParams.width) / 2;
					TrialParams.topMargin = (newSizeY - TrialParams.height) / 2;
				} else {
					TrialParams.width = (int) (trailScaleW * layoutParams.width);
					TrialParams.height = (int) (trailScaleH * layoutParams.height);
				}
			}

			this.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		}
		// Children that are not ScaleAbleObject throw ClassCastException and are skipped.
		for (int i = 0; i < this.getChildCount(); i++) {
			try {
				((ScaleAbleObject) this.getChildAt(i)).reScaling(newSizeX,
						newSizeY);
			} catch (Exception e) {

			}
		}
		// The watermark text size follows the motherboard size computed from the new layout size.
		if (centerTextWaterMark != null) {
			centerTextWaterMark
					.setTextSize((float) (textWaterMarkTextSize
							* CheckDeviceLayout.getMotherBoardSize(context,
									layoutParams.width, layoutParams.height) / 10.0));
		}
	}

	@Override
	public void release() {
		// Children are released before removeAllViews because once removed they can no longer be
		// reached through getChildAt.
		super.release();

		this.setBackground(null);
		Main.controller.imageCache.release(this);

		releaseTextViewObject();
		for (int i = 0; i < getChildCount(); i++) {
			try {
				((ReleaseAbleObject) getChildAt(i)).release();
			} catch (ClassCastException e) {

			}
		}

		if (Config.imageViewPlusScrollView)
			linearLayout.release();
		this.removeAllViews();
		// The original bitmap is recycled only after the views that could draw it are removed.
		if (originImage != null)
			originImage.recycle();
		releaseIntroductionView();
		System.gc();
	}

	@Override
	public void releaseWhiteboardObject() {
		super.releaseWhiteboardObject();
		Log.d(DEV, "ImageSection release " + imagePath);
		releaseTextViewObject();
		releaseIntroductionView();
		for (int i = 0; i < getChildCount(); i++) {
			try {
				((ReleaseAbleObject) getChildAt(i)).release();
			} catch (ClassCastException e) {

			}
		}

		if (Config.imageViewPlusScrollView)
			linearLayout.release();
		this.removeAllViews();
		System.gc();
	}

	@Override
	public void releaseSearchObject() {
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i) instanceof SearchHandObject) {
				Log.d("imagesection", "release childAt " + i
						+ " because it it a SearchHintObject");
				// Stepping i back keeps the child that shifted into slot i from being skipped.
				this.removeViewAt(i);
				i--;
			}
		}
	}

	@Override
	public void releaseIntroductionView() {
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i) instanceof IntroductionView) {
				Log.d("imagesection", "release childAt " + i
						+ " because it it a IntroductionObject");

				// Message 2 stops the picture scroll before the view is removed.
				Message m = new Message();
				if (((IntroductionView) this.getChildAt(i)).pictureScrollObject != null) {
					// tells the picture scroll thread to stop
					m.what = 2;
					((IntroductionView) this.getChildAt(i)).pictureScrollObject.mHandler
							.sendMessage(m);
				}
				this.removeViewAt(i);
				i--;
			} else if (this.getChildAt(i) instanceof IntroductionViewVer3) {
				Log.d("imagesection", "release childAt " + i
						+ " because it it a IntroductionViewVer3");				
				((IntroductionViewVer3) this.getChildAt(i)).release();
			}
		}
	}

	@Override
	public void releaseAdditionalFileObject(String exceptionFilePath) {
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i) instanceof AdditionalFileObject) {
				// Objects with no file path, and the one whose path equals exceptionFilePath, are
				// left unreleased.
				if (((AdditionalFileObject) this.getChildAt(i)).filePath != null) {
					if (!((AdditionalFileObject) this.getChildAt(i)).filePath
							.equals(exceptionFilePath)) {
						((AdditionalFileObject) this.getChildAt(i)).release();
					}
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a group discussion, screenshot answer or whiteboard overlay is visible, touches
		// are never intercepted.
		if ((Main.controller.groupDiscussImageSection != null && Main.controller.groupDiscussImageSection
				.getVisibility() == View.VISIBLE)
				|| (Main.controller.teachingCloudController != null
						&& Main.controller.teachingCloudController.screenShotAnswerImageSection != null && Main.controller.teachingCloudController.screenShotAnswerImageSection
						.getVisibility() == View.VISIBLE)
				|| (Main.controller.teachingCloudController != null
						&& Main.controller.teachingCloudController.whiteBoardView != null && Main.controller.teachingCloudController.whiteBoardView
						.getVisibility() == View.VISIBLE)) {
			return false;
		}
		// In the none, mask and screenshot-share states children get the touch. In every other
		// state this section takes it.
		if (Main.controller.currentTouchState
				.equals(GlobalSetting.CurrentTouchState.none)
				|| Main.controller.currentTouchState
						.equals(GlobalSetting.CurrentTouchState.mask)
				|| Main.controller.currentTouchState
						.equals(GlobalSetting.CurrentTouchState.shareScreenshotToSocialNetwork))
			return false;
		else
			return true;
	}
}
