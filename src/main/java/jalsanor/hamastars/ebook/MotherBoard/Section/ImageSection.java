package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ant.liao.GifView;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.DrawingEventFunction;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationGroup;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationSet;
import jalsanor.hamastars.ebook.WhiteBoardObject.AnimationPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.PictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.TextViewObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.WhiteBoardObject.affect.AffectObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileExportData;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import jalsanor.hamastars.ebook.InteractionObject.EssayQuestionObjectFormatter;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.JumpRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import java.io.File;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.AnnotationObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.BrushObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.MarkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sticky.StickyObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyleObject;
import jalsanor.hamastars.ebook.InteractionObject.AnimationGroupPlayerObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Animation.AnimationList;
import jalsanor.hamastars.ebook.WhiteBoardObject.ArrowLineObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.DialogFrameObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EllipseObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ErasingPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.ExamFinishRectangleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.HtmlScriptObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.LineObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.MaskObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PictureObject.MutableAnimationAreaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQResetObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RandomQuestion.RQSendObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SequenseAnimationPictureObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SequensePlayObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SlideshowObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.TextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.affect.AffectFinishObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.carousel.CarouselObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow.CoverFlowObject;
import jalsanor.hamastars.ebook.Interface.AnimationObject;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.WhiteBoardObjectBase;
import android.graphics.PointF;
import java.util.Timer;
import java.util.TimerTask;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import java.util.UUID;
import jalsanor.hamastars.ebook.utility.FileOperation;
import android.graphics.Matrix;
import jalsanor.hamastars.ebook.WhiteBoardObject.SearchHandObject;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionView;
import jalsanor.hamastars.ebook.WhiteBoardObject.Introduction.IntroductionViewVer3;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView.ScaleType;
import jalsanor.hamastars.ebook.EventFunction.EraseEventFunction;
import jalsanor.hamastars.ebook.EventFunction.SlideShowAddEventFunction;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import android.animation.ObjectAnimator;
import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.TinCan.NoteJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import lombok.SneakyThrows;

/**
 * 圖片用的
 * 一次一張圖
 *
 */
/**
 * Creates and places stickies, web searches, text boxes, dialog frames, hyperlinks,
 * rotation, slideshow and panorama objects on a page, and opens the picture import chooser.
 */
/**
 * 
 * 此類別是主要主板底下的部分，主要是繼承Section並實作出圖象的部分，
 * ImageSection的Initialization處理為ImageSection只放置背景圖片，而像是動畫影片文字等
 * 等都是Object加上去的。
 *
 */
public class ImageSection extends Section {

	/** Log tag */
	String DEV = "ImageSection";

	/**
	 * Background file name taken from the section dictionary's ImageFileName. An empty value means
	 * there is no background, and both load methods then paint plain white. The background swap
	 * methods change it, and it is mirrored into the view tag.
	 */
	public String imagePath = "";

	/**
	 * Spinner dialog driven by handler messages 0 (show) and 1 (hide) while addPictureScrollObject
	 * copies and stitches files on a worker thread. It is not cancelable, so it stays on screen
	 * until message 1 arrives.
	 */
	ProgressDialog pd;

	/**
	 * Sets up one page, and the order matters. The background is chosen first, then loadBoundary
	 * fills layoutParams. Everything after that reads this size: the watermark images, the
	 * scrollable linear child, and the objects loaded later by the load methods.
	 */
	public ImageSection(Context context, HashMap<String, Object> sectionDictionary, List<HashMap<String, Object>> interactionObjectDictionaryArray,
			List<HashMap<String, Object>> whiteboardObjectDictionaryArray, List<HashMap<String, Object>> userCreateObjectDictionaryArray, HashMap<String, Object> textPositionDictionaryArrayAttribute, HashMap<String, RecordData> recordDictionary,
			MotherBoard motherBoard, int page, Handler handler) {
		super(context);
		DebugMessage.informationLog(DEV, "ImageSection", "建立新ImageSection");
		this.context = context;
		this.motherBoard = motherBoard;
		this.page = page;

		// Registers this page in the controller's page index, keyed by page number. The check is
		// on the instance, so a second section built for the same page is still put under that
		// page key.
		if (!Main.controller.indexOfImageSection.containsValue(this)) {
			Main.controller.indexOfImageSection.put(new Integer(page), this);
		}
		// Refreshes the controller's current section from the current slice. That slice may be a
		// different page from the one being built here.
		Main.controller.imageSection = Utility.getImageSectionFromPage(Main.controller.CurrentSlice);

		// 與浮水印開放日期做比較
		Date nowDate = new Date();
		Log.i(DEV, "isWaterMarkOpenDate nowDate:" + nowDate.toString() + " openDate:" + Config.getDate(Config.getwaterMarkOpenDate()).toString() + " lineDate:" + nowDate.before(Config.getDate(Config.getwaterMarkOpenDate())));
		// True while the current time is earlier than the configured watermark open date. The
		// later watermark steps and every re-stacking method hide the corner watermark while it
		// holds.
		beforeWaterMarkOpenDate = nowDate.before(Config.getDate(Config.getwaterMarkOpenDate()));

		// Self reference used by the handler's picture-scroll code and by objects given
		// imageSection, so they reach this page from inside anonymous classes.
		imageSection = this;
		// Layers start at zero. addViewByLayer and the bring methods raise layerMax, and the
		// re-stacking loops walk layers 0 through layerMax.
		this.layerIndex = 0;
		this.layerMax = 0;

		this.sectionDictionary = sectionDictionary;

		this.whiteboardObjectDictionaryArray = whiteboardObjectDictionaryArray;
		this.interactionObjectDictionaryArray = interactionObjectDictionaryArray;
		this.userCreateObjectDictionaryArray = userCreateObjectDictionaryArray;
		// Created here because loadUserCreateObject, removeUserCreateObject, save and
		// addViewByLayer use these collections without null checks.
		userCreateObjectList = new ArrayList<UserCreateObject>();
		whiteboardObjectLayerDic = new HashMap<Integer, ArrayList<View>>();

		this.recordDictionary = recordDictionary;
		this.textPositionDictionaryArrayAttribute = textPositionDictionaryArrayAttribute;

		// ImageFileName is optional. Without it imagePath stays empty, the view tag is the empty
		// string, and the background becomes white.
		if (sectionDictionary.containsKey("ImageFileName")) {
			// Get the imagePath and set the attribute.
			imagePath = sectionDictionary.get("ImageFileName").toString();

		}
		// The tag holds the background path, and both background swap methods keep it in step with
		// imagePath.
		this.setTag(imagePath);

		// This handler later gets one message from sendFinishHandlerMsg, with what set to the page
		// number and obj carrying the export data.
		this.loadBackgroundFinishHandler = handler;

		// With a container scale ratio of exactly 1 and no file export running, only the cached
		// thumbnail is shown. Any other ratio, or an export, loads the full image from the loader
		// at once.
		if (Main.controller.motherBoardContainer.getScaleRatio() == 1 && !GlobalSetting.isFileExporting()) {// thumbnail
			Log.i("20140212", "page=" + page + " loadBackgroundImage");
			loadBackgroundImage();
		} else {
			Log.i("20140212", "page=" + page + " loadOriginImage");
			loadOriginImage();
		}

		// 設定ImageSection的大小
		loadBoundary();
		// 將永久浮水印加入原圖上
		if (Config.isPermanentWatermarkEnabled)
			loadPermanentWatermark();
		// Expire-day watermarks are skipped in edit mode. loadCSIMPicture below runs in every case
		// and may assign a new view to TrialPicture, so the later hiding rules apply to whichever
		// view was made last.
		if (Config.isCheckExpireDayPicture && !GlobalSetting.isEditBook)// check expire day pic
			loadExpireDayPicture();
		// 將原圖加上CSIM浮水印
		loadCSIMPicture();

		// Add for Focus the imagesection
		this.setFocusable(true);
		// Being focusable in touch mode lets requestFocus in initialUserCreateObjectDicArr take
		// focus even while the user is touching the screen.
		this.setFocusableInTouchMode(true);
		// Add layout with ImageSectionDrawView
		if (Config.imageViewPlusScrollView) {
			// With imageViewPlusScrollView on, a LinearImageSection child hosts the scrollable
			// content. It is sized from layoutParams, so loadBoundary must already have run.
			linearLayout = new LinearImageSection(context);
			linearLayout.initial(this.layoutParams.width, this.layoutParams.height);
			// Set linearLayout position.
			int Top;
			int Height;
			// ImageLinearLayoutTop and ImageLinearLayoutHeight default to 0 when absent. Present
			// values are cast straight to Integer, so these keys must hold Integer objects, not
			// strings.
			if (sectionDictionary.containsKey("ImageLinearLayoutTop")) {
				Top = ((Integer) sectionDictionary.get("ImageLinearLayoutTop")).intValue();
			} else {
				Top = 0;
			}
			if (sectionDictionary.containsKey("ImageLinearLayoutHeight")) {
				Height = ((Integer) sectionDictionary.get("ImageLinearLayoutHeight")).intValue();
			} else {
				Height = 0;
			}
			// The linear child spans the full width at the stored height. A missing height gives
			// it a height of 0.
			linearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Height);
			linearLayoutParams.topMargin = Top;
			// Keeps the top margin as a fraction of the section height so reScaling can rebuild
			// it. For example, a top of 150 on a height of 600 gives 0.25, and a new height of 800
			// then gives a margin of 200.
			topMarginScale = (double) Top / (double) this.layoutParams.height;
			addView(linearLayout, linearLayoutParams);
		}

		// Built once here and reused by every picture-scroll import on this page.
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(Config.StringsDic.get("onProcessing") + "...");
		pd.setCancelable(false);

	}

	/**
	 * Raises the scrollable linear child above the other children. It does nothing when
	 * imageViewPlusScrollView was off at construction and no linear child exists.
	 */
	public void setLinearBringToFront() {

		if (linearLayout != null) {
			linearLayout.bringToFront();
		}
	}

	/**
	 * 架設一個新userobject dictionary
	 * 
	 * @param userCreateObject
	 */
	@Override
	public void initialUserCreateObjectDicArr(List<HashMap<String, Object>> userCreateObject) {

		Log.d(DEV, "ImageSection initialUserCreateObjectDicArr");

		// Old note views must be detached before the array is replaced, because
		// removeUserCreateObject walks userCreateObjectList to find them. Clearing the list
		// afterwards lets loadUserCreateObject rebuild from the new dictionaries without keeping
		// stale entries.
		removeUserCreateObject();
		this.userCreateObjectDictionaryArray = userCreateObject;		
		this.userCreateObjectList.clear();
		loadUserCreateObject();
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Invalidating, focusing and requesting layout make the rebuilt notes draw and take input
		// at once.
		this.invalidate();
		this.requestFocus();
		this.requestLayout();

	}

	/**
	 * Undoes changeBackGroundImagePath. It shows the picture object that had been used as
	 * background again, restores the saved original file name or drops ImageFileName, reloads the
	 * full image, and refreshes the page thumbnail. Nothing happens when no BackGroundObjectID is
	 * stored.
	 */
	public void clearBackgroundImage() {
		if (sectionDictionary.containsKey("BackGroundObjectID")) {
			try {
				// A missing object, or any error while showing it, is ignored so that the
				// background reset still goes ahead.
				PictureObject obj = getPictureObjectById(sectionDictionary.get("BackGroundObjectID").toString());
				if (obj != null)
					obj.showFromBackGround();
			} catch (Exception e) {

			}
			new ToastMsg(context, Config.StringsDic.get("clearBackground"));

			sectionDictionary.remove("BackGroundObjectID");
			// The key spelled OrigianlImageFileName must match the one written by
			// changeBackGroundImagePath. Removing it returns the saved value, or null if the first
			// swap had no ImageFileName.
			Object originalName = sectionDictionary.remove("OrigianlImageFileName");
			if (originalName != null) {
				sectionDictionary.put("ImageFileName", originalName);
			} else {
				sectionDictionary.remove("ImageFileName");
			}
			// With no saved original the path becomes empty, so loadOriginImage paints white and
			// returns null.
			imagePath = originalName != null ? originalName.toString() : "";
			this.setTag(imagePath);
			// Clearing the cached full image forces loadOriginImage to read the file again instead
			// of reusing the old bitmap.
			originImage = null;
			Bitmap image = loadOriginImage();
			// The returned bitmap, which may be null, is handed to the index creator as the
			// thumbnail of the current slice.
			IndexCreator.addToThumbnail(Main.controller.currentProcedureSlice(), image);

			// Dropping this page's cached thumbnail view makes the menu adapter build it again.
			udpateThumbNail();

			this.requestLayout();
		}

	}

	/**
	 * Uses a picture object's image as the page background. The first swap saves the original
	 * ImageFileName. A later swap with a different object shows the previously used object again.
	 * The chosen object is hidden, its path stored, and both thumbnail and full image reloaded. A
	 * null path does nothing, but obj must not be null.
	 */
	public void changeBackGroundImagePath(String path, PictureObject obj) {
		if (path == null)
			return;
		// 如果還沒換背景過，把原背景存起來
		if (sectionDictionary.containsKey("BackGroundObjectID")) {
			String id = sectionDictionary.get("BackGroundObjectID").toString();
			// The same object was chosen again, so there is nothing to restore. The empty branch
			// falls through to storing it once more.
			if (obj.getIdentifier().equals(id))
				;
			else {
				PictureObject obj2 = getPictureObjectById(id);
				if (obj2 != null)
					obj2.showFromBackGround();
			}
		} else
			sectionDictionary.put("OrigianlImageFileName", sectionDictionary.get("ImageFileName"));

		sectionDictionary.put("BackGroundObjectID", obj.getIdentifier());
		obj.hideToBackGround();

		new ToastMsg(context, Config.StringsDic.get("changeBackground"));
		sectionDictionary.put("ImageFileName", path);
		imagePath = path;
		this.setTag(imagePath);
		originImage = null;
		// The thumbnail is fetched from the image cache with true as second argument, while
		// loadBackgroundImage passes false.
		thumbImage = Main.controller.imageCache.cachedImage(this, true);
		Bitmap image = loadOriginImage();
		IndexCreator.addToThumbnail(Main.controller.currentProcedureSlice(), image);

		udpateThumbNail();
		((View) this.getParent()).requestLayout();
		((View) this.getParent()).invalidate();

	}

	/**
	 * Linear scan over direct children only. A child whose identifier lookup throws is skipped,
	 * and null is returned when nothing matches, so callers check for it.
	 */
	private PictureObject getPictureObjectById(String id) {
		for (int i = 0; i < this.getChildCount(); i++) {
			try {
				if ((getChildAt(i) instanceof PictureObject) && ((PictureObject) getChildAt(i)).getIdentifier().equals(id)) {
					return (PictureObject) getChildAt(i);
				}
			} catch (Exception e) {

			}
		}
		return null;
	}

	/**
	 * Acts only when the adapter's thumbnail map exists and holds this page, keyed by the page
	 * number as a string. Removing the entry and notifying the adapter makes the thumbnail list
	 * redraw that page.
	 */
	public void udpateThumbNail() {
		if (Main.controller.singleRowMenuAdapter.thumbnailView != null && Main.controller.singleRowMenuAdapter.thumbnailView.containsKey(String.valueOf(page))) {
			Log.d("ThumbNail", "GlobalSetting.thumbnailView remove " + page);
			Main.controller.singleRowMenuAdapter.thumbnailView.remove(String.valueOf(page));
			Main.controller.singleRowMenuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Connectors created at run time by addConnectorObject. The list is created lazily and is null
	 * until the first connector; resetPlusInteraction detaches and clears them.
	 */
	public List<ConnectorObject> plusInteractionObjectList;
	/** 此頁的所有有互動的object */
	public List<InteractionObject> interactionObjectList;

	private Context context;

	/** 此頁的所有互動的物件的的屬性對話盒 */
	private List<HashMap<String, Object>> interactionObjectDictionaryArray;

	/**
	 * Authored whiteboard object dictionaries for this page. Edit-mode add methods append new
	 * dictionaries here, and delete removes entries by Identifier.
	 */
	public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
	/**
	 * Note dictionaries read by loadUserCreateObject and replaced by
	 * initialUserCreateObjectDicArr.
	 */
	public List<HashMap<String, Object>> userCreateObjectDictionaryArray;
	/**
	 * Live note objects. save() returns their attributes in this order, and
	 * updateGalleryImageByNotes marks the page as having notes when the list is non-empty.
	 */
	public List<UserCreateObject> userCreateObjectList;
	/** for view layer adjust */
	// 所有的layer會有一個hash(Layer Index為Key，view list為value)
	public HashMap<Integer, ArrayList<View>> whiteboardObjectLayerDic;
	/**
	 * Full-size background, cached until releaseOriginImage or a background change sets it to
	 * null.
	 */
	private Bitmap originImage;
	/**
	 * Set by loadInteractionObject when it builds a limited-range object; gethasLimitedObject
	 * reports it.
	 */
	public boolean hasLimitedObject = false;
	public boolean firstAddStickyTopToolBar = true;
	/**
	 * Set at the start of playAdditionalFileObject. The walk in that method returns early wherever
	 * it reads false.
	 */
	public boolean isPlayingAdditionalFileObject = false;

	/**
	 * Overlay layout that holds the eight resize handles. It is created lazily by enableDraw in
	 * the screenshot-share and mask modes, and by addExternalVideo in edit mode.
	 */
	public RelativeLayout layoutForRectAdjustmentPoint = null; // 調整方體點用
	/**
	 * The handles in a fixed order, laid out by drawScreenshotSection: 0 to 2 along the top from
	 * left to right, 3 and 4 at the middle left and right, and 5 to 7 along the bottom.
	 */
	public ImageView[] rectAdjustmentPoints = null;
	/**
	 * Maps each handle view back to its index 0 to 7, so a touch listener shared by all handles
	 * can tell which one was touched.
	 */
	public HashMap<ImageView, Integer> indexOfRectAdjustmentPoints;
	// animation
	public AnimationGroup animationGroup = null;
	/**
	 * Cached thumbnail bitmap. getImage returns it, and the Bitmap overload of updateBackGround
	 * replaces it.
	 */
	private Bitmap thumbImage;

	/**
	 * GIF view attached as a child by the GifView overload of updateBackGround.
	 */
	private GifView GIFthumbImage;
	private GifView GIForiginImage;

	/**
	 * Slice type given to loadInteractionObject. It decides what each touch-rectangle or essay
	 * dictionary becomes, and it is copied onto touch rectangles built later in
	 * loadWhiteBoardObject.
	 */
	public String procdureSliceType;

	public Handler loadBackgroundFinishHandler;

	/**
	 * Touch rectangles collected while loading so they can be raised above the other children when
	 * validCorrectAndErrorRectangle is set. Created lazily on the first add.
	 */
	private ArrayList<InteractiveTouchRectangleObject> tempInteractiveTouchRectangleObjectList;

	/**
	 * Animation picture objects built by loadWhiteBoardObject; the list is recreated on each call
	 * of that method.
	 */
	public List<AnimationPictureObject> AnimationPictureObjectList;
	/**
	 * Text views for random questions. Both whiteboard load methods add to it, and
	 * releaseTextViewObject and switchLanguage walk it.
	 */
	public List<TextViewObject> TextViewObjectList;
	/**
	 * Every video on the page, V2 or V3. Autoplay, stop, release and position queries run over
	 * this list, and loadUserCreateObject and addExternalVideo append to it, so
	 * loadWhiteBoardObject must create it first.
	 */
	public List<VideoObjectInterface> VideoObjectListV2;

	/**
	 * Record data shared with interactive objects through setRecordDictionary; addRecordToDic
	 * writes into the same map.
	 */
	public HashMap<String, RecordData> recordDictionary;
	/**
	 * Text position data handed to the search hand object.
	 */
	public HashMap<String, Object> textPositionDictionaryArrayAttribute;
	private boolean beforeWaterMarkOpenDate = false;
	/**
	 * True once the full background has been applied. The Bitmap overload of updateBackGround then
	 * stores a late thumbnail without drawing it. releaseOriginImage resets the flag.
	 */
	private boolean loadOriImgOK = false;

	/**
	 * Receives a thumbnail. It always replaces thumbImage, but draws it only while the full image
	 * has not been applied. The parent is also asked to lay out and redraw.
	 */
	public void updateBackGround(Bitmap b) {
		Log.d(DEV, "updateBackGround page " + page + " update " + imagePath);
		thumbImage = b;

		if (!loadOriImgOK)
			this.setBackground(new BitmapDrawable(null, thumbImage));
		this.requestLayout();
		this.invalidate();
		((View) this.getParent()).requestLayout();
		((View) this.getParent()).invalidate();
		Log.d("0619", "updateBackGround parent invalidate");

	}

	public void updateBackGround(GifView b) {
		Log.d("imagesection", "GifView update " + imagePath);
		GIFthumbImage = b;
		// Removing before adding moves the GIF view to the end of the child list, so it draws
		// above earlier children, and a repeated call does not try to add a view that already has
		// this parent.
		this.removeView(GIFthumbImage);
		this.addView(GIFthumbImage);
		this.invalidate();
	}

	/**
	 * Shows the cached thumbnail when the cache has one. A cache miss, or an empty path, leaves a
	 * white background instead.
	 */
	public void loadBackgroundImage() {
		Log.d(DEV, "page " + page + " loadBackgroundImage");
		if (!imagePath.equals("")) {
			Log.d(DEV, "load thumb " + imagePath);
			thumbImage = Main.controller.imageCache.cachedImage(this, false);

			if (thumbImage != null) {
				Log.d(DEV, "thumbImage not null");
				this.setBackground(new BitmapDrawable(null, thumbImage));
				this.requestLayout();
			} else {// 沒有縮圖，設為預設的白色
				setBackgroundColor(Color.WHITE);
				Log.d(DEV, "thumbImage is null, start load");
			}

		} else {
			setBackgroundColor(Color.WHITE);
			Log.e(DEV, "imagePath is empty");
		}
	}

	// 將載入原圖完成消息傳給 loadBackgroundFinishHandler
	private void sendFinishHandlerMsg() {
		// Posts the load-finished message. what is the page number, and obj carries the image
		// path, the owning mother board and this section. The parent, when present, is cast to
		// MotherBoard, so an attached section must sit directly inside one; an unattached section
		// sends the board given at construction.
		DebugMessage.functionLog(DEV, "sendFinishHandlerMsg");
		if (loadBackgroundFinishHandler != null) {
			Message msg = new Message();
			msg.what = page;

			FileExportData obj = new FileExportData();
			obj.imagePath = imagePath;
			if (this.getParent() != null) {
				obj.motherBoard = (MotherBoard) this.getParent();
			} else {
				obj.motherBoard = motherBoard;
			}
			obj.imageSection = this;
			msg.obj = obj;

			loadBackgroundFinishHandler.sendMessage(msg);
		}
	}

	/**
	 * Loads the full image through the loader only once and caches it in originImage, and later
	 * calls reuse it until it is cleared. It sets the bitmap as background and returns it. An
	 * empty path gives a white background and null.
	 */
	public Bitmap loadOriginImage() {
		Log.d(DEV, page + " loadOriginImage imagePath = " + imagePath);
		if (!imagePath.equals("")) {
			Log.d("imagesection", "load origin " + imagePath);
			if (originImage == null) {
				originImage = Main.loader.LoadImage(imagePath);
			}

			this.setBackgroundColor(Color.WHITE);
			this.setBackground(new BitmapDrawable(null, originImage));
			// Marks the full image as applied, so a later thumbnail in updateBackGround is stored
			// but not drawn over it.
			loadOriImgOK = true;
			this.invalidate();

			return originImage;
		} else {
			setBackgroundColor(Color.WHITE);
			Log.e(DEV, "imagePath is empty");
			return null;
		}
	}

	/**
	 * Recycles the cached full image and clears the flag. The next loadOriginImage reloads it from
	 * file, and until then an incoming thumbnail may be drawn again.
	 */
	public void releaseOriginImage() {
		if (originImage != null) {
			originImage.recycle();
			originImage = null;
			loadOriImgOK = false;
		}
	}

	/**
	 * Present only when imageViewPlusScrollView was on at construction; several methods use it
	 * under that same flag without a null check.
	 */
	public LinearImageSection linearLayout;
	/**
	 * layoutParams holds the section bounds from loadBoundary. Nearly every object is initialised
	 * with its width and height as the reference size.
	 */
	public RelativeLayout.LayoutParams layoutParams, linearLayoutParams;
	double topMarginScale;

	/**
	 * Builds layoutParams. On the SAX parser path the position comes from Bounds.Location,
	 * defaulting to 0, and the size from InitialTargetSize when present, otherwise from
	 * Bounds.Size, which must then exist and parse as an integer. Without the SAX parser all four
	 * values come from the book XML decoder.
	 */
	public void loadBoundary() {
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (Config.useSAXPaser) {
			// If XML has the tag for ImageBound
			if (sectionDictionary.containsKey("Bounds.Location.X")) {
				layoutParams.leftMargin = Integer.parseInt(sectionDictionary.get("Bounds.Location.X").toString());
			} else {
				layoutParams.leftMargin = 0;
			}
			if (sectionDictionary.containsKey("Bounds.Location.Y")) {
				layoutParams.topMargin = Integer.parseInt(sectionDictionary.get("Bounds.Location.Y").toString());
			} else {
				layoutParams.topMargin = 0;
			}

			if (sectionDictionary.containsKey("InitialTargetSize.Height")) {
				layoutParams.height = Integer.parseInt(sectionDictionary.get("InitialTargetSize.Height").toString());
			} else {
				layoutParams.height = Integer.parseInt(sectionDictionary.get("Bounds.Size.Height").toString());
			}
			if (sectionDictionary.containsKey("InitialTargetSize.Width")) {
				layoutParams.width = Integer.parseInt(sectionDictionary.get("InitialTargetSize.Width").toString());
			} else {
				layoutParams.width = Integer.parseInt(sectionDictionary.get("Bounds.Size.Width").toString());
			}

		} else {
			layoutParams.leftMargin = Main.bookXmlDecoder.getSectionBoundX();
			layoutParams.topMargin = Main.bookXmlDecoder.getSectionBoundY();
			layoutParams.height = Main.bookXmlDecoder.getSectionBoundHeight();
			layoutParams.width = Main.bookXmlDecoder.getSectionBoundWidth();
		}

		// Applying the params gives the view its size before any child object is created from it.
		this.setLayoutParams(layoutParams);

	}

	/**
	 * Both arguments are ignored. The method only makes sure the note list exists and returns that
	 * same list.
	 */
	public List<UserCreateObject> setUserCreateObjectList(String indexString, int COMEFROM) {
		if (userCreateObjectList == null)
			userCreateObjectList = new ArrayList<UserCreateObject>();
		return userCreateObjectList;
	}

	/**
	 * Stores or replaces the record under its index string, in the same map that the interactive
	 * objects were given.
	 */
	public void addRecordToDic(String indexStr, RecordData recordData) {
		recordDictionary.put(indexStr, recordData);
	}

	/** 頁面編號 */
	public int sliceIndex, page;

	//為了截圖需要記錄所有的物件
	public ArrayList<Object> whiteBoardObjectList;
	/**
	 * Overlay for pen strokes, eraser areas and selection rectangles. enableDraw and
	 * addExternalVideo create it lazily, so most callers check it for null first.
	 */
	public ImageSectionDrawView imageSectionDrawView;
	public SurfaceHolder mSurfaceHolder;
	public RelativeLayout thisRelativeLayout;
	/**
	 * Click highlight image, created on first use by setHighlight.
	 */
	private ImageView highlightView;
	RelativeLayout.LayoutParams highlightViewParams;

	/**
	 * Layout params of the corner watermark. reScaling resizes them with trailScaleW and
	 * trailScaleH.
	 */
	RelativeLayout.LayoutParams TrialParams;
	/**
	 * The watermark's size as a fraction of the section. For example, a 200 px wide image on a
	 * 1000 px section gives 0.2, so a 1500 px section later gets a 300 px wide mark.
	 */
	double trailScaleH;
	double trailScaleW;

	/**
	 * Affect objects of this page. loadWhiteBoardObject creates the list, and it is used to count
	 * selections and collect selected identifiers.
	 */
	private List<AffectObject> affectObjectList;
	/** 
	 * 範本的 water mark 圖示 
	 * 利用層級 Layout Relative 做疊加
	 */
	private ImageView TrialPicture = null;
	/**
	 * Full-section image watermark; adjustLayer and adjustLayerByBringToFront keep it on top.
	 */
	private ImageView CenterTrialPicture = null;
	/** 中間的浮水印 */
	private TextView centerTextWaterMark = null;
	/**
	 * Values of every affect selection, in order. affectAction joins the newest ones into
	 * affectMsgStr, and clearAffectedObjectState empties the list.
	 */
	public List<String> affectMessageStr = new ArrayList<String>();
	public String identifier;

	public String affectMsgStr;

	/**
	 * Base size of the diagonal text watermark. It is multiplied by the mother board size factor
	 * and divided by 10, so a factor of 10 keeps 110.
	 */
	private float textWaterMarkTextSize = 110f;

	public Path linePath;
	public Paint paint;
	public DrawingEventFunction drawingEventFunction;
	/**
	 * Copy of the selection rectangle made when a video is added in edit mode.
	 */
	public Rect screenshotRect;
	/**
	 * Board passed at construction. It is used when the section has no parent yet, and for
	 * initialising picture-based touch rectangles.
	 */
	MotherBoard motherBoard;

	ImageSection imageSection;
	int layerIndex, layerMax;
	public ScrollView thisScorllView;

	/**
	 * Runs animation sets on the handler's thread after the delay given to sendMessageDelayed.
	 * what 1 plays a set normally, 3 jumps it to its end state, and 2 does nothing. arg1 and arg2
	 * carry the touch point of group-triggered sets.
	 */
	private Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Point SourcePoint = new Point();

			// Both coordinates must be non-zero to be copied, so a touch at x 0 or y 0 is treated
			// like no touch point and stays at (0,0).
			if (msg.arg1 != 0 && msg.arg2 != 0) {

				SourcePoint.x = msg.arg1;
				SourcePoint.y = msg.arg2;

			}

			switch (msg.what) {
			case 1:
				playAnimationWithAnimationSet((AnimationSet) msg.obj, false, SourcePoint);
				break;

			case 2:

				break;

			case 3:
				playAnimationWithAnimationSet((AnimationSet) msg.obj, true, SourcePoint);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The set most recently scheduled. groupPlayAnimation uses it to snap the previous set to its
	 * end when animationSkip is on.
	 */
	AnimationSet preAnimationSet = null;

	// 送出截圖同步訊息並停止截圖計時器
	private Handler screenShotTimerTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The controller timer is cancelled after its first tick. The repeating schedule in
			// sendSinglePageNote therefore fires once, 600 ms after it starts, unless this handler
			// runs late. Errors, such as a timer already cleared, are swallowed.
			try {
				Main.controller.sendScreenSyncMessageShowScreenshot();
				Main.controller.screenShotTimer.cancel();
				Main.controller.screenShotTimer.purge();
				Main.controller.screenShotTimer = null;
			} catch (Exception e) {

			}
		}
	};

	// 0: 顯示處理中對話框, 1: 隱藏對話框, 2: 依屬性加入圖片捲動物件
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler is created on the thread that builds the section, so messages posted
			// from the picture-scroll worker thread run there.
			switch (msg.what) {
			case 0:
				pd.show();
				break;
			case 1:
				pd.hide();
				break;
			case 2:
				// Message 2 carries the dictionary built by addPictureScrollObject. Paging and
				// Looping must both be present, since equals is called on their values. Paging
				// wins over Looping, and only the looping object is started at once. Each object
				// is also listed as an unsaved external object.
				HashMap obj = (HashMap) msg.obj;
				if (obj.get("Paging").equals("true")) {
					PictureScrollPagingObject object = new PictureScrollPagingObject(context);
					object.page = page;
					object.setImageSection(imageSection);
					object.setAttributeDictionary(obj);
					object.intital(layoutParams.width, layoutParams.height);
					object.parseXml();
					addViewByLayer(object, obj);
					whiteBoardObjectList.add(object);
					Main.controller.unsavedExternalUserCreateObjectList.add(object);
				} else if (obj.get("Looping").equals("true")) {
					PictureScrollLoopingObject object = new PictureScrollLoopingObject(context);
					object.page = page;
					object.setImageSection(imageSection);
					object.setAttributeDictionary(obj);
					object.intital(layoutParams.width, layoutParams.height);
					object.parseXml();
					addViewByLayer(object, obj);
					whiteBoardObjectList.add(object);
					Main.controller.unsavedExternalUserCreateObjectList.add(object);
					object.startAction();
				} else {
					PictureScrollNormalObject object = new PictureScrollNormalObject(context);
					object.page = page;
					object.setImageSection(imageSection);
					object.setAttributeDictionary(obj);
					object.intital(layoutParams.width, layoutParams.height);
					object.parseXml();
					addViewByLayer(object, obj);
					whiteBoardObjectList.add(object);
					Main.controller.unsavedExternalUserCreateObjectList.add(object);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds interaction objects from their dictionaries, on the SAX path only, dispatching on
	 * FormatterType and, for touch rectangles and essays, on the slice type. It stores the slice
	 * type and index for later use, starts a fresh interactionObjectList on every call, and
	 * returns it. With no dictionaries the list is empty but not null, which hasPicID and
	 * isPicInConnector rely on.
	 */
	public List<InteractionObject> loadInteractionObject(String procdureSliceType,int sliceIndex){
		this.procdureSliceType = procdureSliceType;
		this.sliceIndex = sliceIndex;
		interactionObjectList = new ArrayList<InteractionObject>();

		if(Config.useSAXPaser && interactionObjectDictionaryArray != null){
			for (int i = 0; i < interactionObjectDictionaryArray.size(); i++) {
				// A dictionary without FormatterType throws here. Unknown types build nothing.
				String formatterType = interactionObjectDictionaryArray.get(i).get("FormatterType").toString();
				if (formatterType.equals("Wellero.AddIns.Whiteboard.JumpRectangleObjectFormatter") == true) {
					// Jump rectangles are layered and listed but get no record dictionary and no
					// page.
					JumpRectangleObject jumpRectangleObject = new JumpRectangleObject(context);
					jumpRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
					jumpRectangleObject.FormatterType = formatterType;
					jumpRectangleObject.initial(layoutParams.width, layoutParams.height);
					addViewByLayer(jumpRectangleObject, interactionObjectDictionaryArray.get(i));
					interactionObjectList.add(jumpRectangleObject);
				} else if (formatterType.equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter") == true) {
					// Connectors are listed so that isPicInConnector can later find the pictures
					// they link through From and To.
					ConnectorObject connectorObject = new ConnectorObject(context);
					connectorObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
					connectorObject.FormatterType = formatterType;
					connectorObject.intital(layoutParams.width, layoutParams.height);
					addViewByLayer(connectorObject, interactionObjectDictionaryArray.get(i));
					interactionObjectList.add(connectorObject);
				} else if (formatterType.equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter") == true) {
					// On interactive slices touch rectangles become input rectangles, which also
					// carry the slice index. On slice types not named in this chain they build
					// nothing at all.
					if (procdureSliceType.equals("Wellero.Project.InteractiveProcedureSliceFormatter") == true) {
						InteractiveInputRectangleObject interactiveInputRectangleObject = new InteractiveInputRectangleObject(context);
						interactiveInputRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
						interactiveInputRectangleObject.setRecordDictionary(recordDictionary);
						interactiveInputRectangleObject.FormatterType = formatterType;
						interactiveInputRectangleObject.procdureSliceType = procdureSliceType;
						interactiveInputRectangleObject.sliceIndex = sliceIndex;
						interactiveInputRectangleObject.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(interactiveInputRectangleObject, interactionObjectDictionaryArray.get(i));
						interactionObjectList.add(interactiveInputRectangleObject);
					} else if (procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") == true
							|| procdureSliceType.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter") == true) {
						// General and drag-drop slices keep touch rectangles. With the scroll view
						// option they go into the linear child instead of the layer map and are
						// not collected for raising.
						InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
						interactiveTouchRectangleObject.page = page;
						interactiveTouchRectangleObject.imageSection = this;
						interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
						interactiveTouchRectangleObject.FormatterType = formatterType;
						interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
						interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
						interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);
						if(Config.imageViewPlusScrollView){
							linearLayout.addView(interactiveTouchRectangleObject, true);
						} else {
							addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
							
						}
						interactionObjectList.add(interactiveTouchRectangleObject);
						if(Config.imageViewPlusScrollView == false){
							addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
						}
					} else if (procdureSliceType.equals("Wellero.Project.ExamProcedureSliceFormatter") == true) {
						// Exam slices need InteractiveType. The correct-rect and connector types
						// become touch rectangles, the input type becomes an input rectangle, and
						// a missing or other type builds nothing.
						if (interactionObjectDictionaryArray.get(i).containsKey("InteractiveType") == true) {
							String interactiveType = interactionObjectDictionaryArray.get(i).get("InteractiveType").toString();
							if (interactiveType.equals("InteractiveCorrectRect") == true
									|| interactiveType.equals("InteractiveConnector") == true) {
								InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
								interactiveTouchRectangleObject.page = page;
								interactiveTouchRectangleObject.imageSection = this;
								interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
								interactiveTouchRectangleObject.FormatterType = formatterType;
								interactiveTouchRectangleObject.interactiveType = interactiveType;
								interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
								interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
								interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);
								addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
								interactionObjectList.add(interactiveTouchRectangleObject);
								
								addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
							} else if (interactiveType.equals("InteractiveInput") == true) {
								InteractiveInputRectangleObject interactiveInputRectangleObject = new InteractiveInputRectangleObject(context);
								interactiveInputRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
								interactiveInputRectangleObject.setRecordDictionary(recordDictionary);
								interactiveInputRectangleObject.FormatterType = formatterType;
								interactiveInputRectangleObject.procdureSliceType = procdureSliceType;
								interactiveInputRectangleObject.sliceIndex = sliceIndex;
								interactiveInputRectangleObject.initial(layoutParams.width, layoutParams.height);
								addViewByLayer(interactiveInputRectangleObject, interactionObjectDictionaryArray.get(i));
								interactionObjectList.add(interactiveInputRectangleObject);
							}
						}
					}
				} else if (formatterType.equals("Wellero.AddIns.Whiteboard.EssayQuestionObjectFormatter") == true) {
					// Essay questions become essay objects on interactive slices and plain touch
					// rectangles on every other slice type.
					if (procdureSliceType.equals("Wellero.Project.InteractiveProcedureSliceFormatter") == true) {
						EssayQuestionObjectFormatter essayQuestionObjectFormatter = new EssayQuestionObjectFormatter(context);
						essayQuestionObjectFormatter.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
						essayQuestionObjectFormatter.setRecordDictionary(recordDictionary);
						essayQuestionObjectFormatter.FormatterType = formatterType;
						essayQuestionObjectFormatter.procdureSliceType = procdureSliceType;
						essayQuestionObjectFormatter.sliceIndex = sliceIndex;
						essayQuestionObjectFormatter.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(essayQuestionObjectFormatter, interactionObjectDictionaryArray.get(i));
						interactionObjectList.add(essayQuestionObjectFormatter);
					} else {
						// Same construction as the general-slice touch rectangle, placed in the
						// linear child when the scroll view option is on.
						InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
						interactiveTouchRectangleObject.page = page;
						interactiveTouchRectangleObject.imageSection = this;
						interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
						interactiveTouchRectangleObject.FormatterType = formatterType;
						interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
						interactiveTouchRectangleObject.setRecordDictionary(recordDictionary);
						interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);
						if(Config.imageViewPlusScrollView){
							linearLayout.addView(interactiveTouchRectangleObject, true);
						} else {
							addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
						}
						interactionObjectList.add(interactiveTouchRectangleObject);
						
						if(Config.imageViewPlusScrollView == false){
							addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
						}
					}
				} else if(formatterType.equals("Wellero.AddIns.Whiteboard.TouchRectangleObjectFormatter") == true){
					Log.d("kkk","Wellero.AddIns.Whiteboard.TouchRectangleObjectFormatter");
					// Plain touch-rectangle dictionaries get no page and no record dictionary, and
					// always go through the layer map.
					InteractiveTouchRectangleObject interactiveTouchRectangleObject = new InteractiveTouchRectangleObject(context);
					interactiveTouchRectangleObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
					interactiveTouchRectangleObject.FormatterType = formatterType;
					interactiveTouchRectangleObject.imageSection = this;
					interactiveTouchRectangleObject.procdureSliceType = procdureSliceType;
					interactiveTouchRectangleObject.initial(layoutParams.width, layoutParams.height);
					addViewByLayer(interactiveTouchRectangleObject, interactionObjectDictionaryArray.get(i));
					interactionObjectList.add(interactiveTouchRectangleObject);
					addToInteractiveTouchRectangleObjectList(interactiveTouchRectangleObject);
				}
				else if(formatterType.equals("Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter") == true){
					/** 新增本物件 */
					LimitedRangeObject limitedRangeObject = new LimitedRangeObject(context);
					// Limited-range objects follow the scroll view option like touch rectangles,
					// and set hasLimitedObject.
					limitedRangeObject.setAttributeDictionary(interactionObjectDictionaryArray.get(i));
					limitedRangeObject.FormatterType = formatterType;
					limitedRangeObject.page = page;
					limitedRangeObject.procdureSliceType = procdureSliceType;
					limitedRangeObject.sliceIndex = sliceIndex;
					limitedRangeObject.initial(layoutParams.width, layoutParams.height);
					if(Config.imageViewPlusScrollView){
						Log.d(DEV,"add LimitedRangeObject");
						linearLayout.addView(limitedRangeObject, true);					
					}else{
						addViewByLayer(limitedRangeObject, interactionObjectDictionaryArray.get(i));
					}
					
					interactionObjectList.add(limitedRangeObject);
					hasLimitedObject = true;
				}
			}
			
			// After all objects exist, the collected touch rectangles are moved to the end of the
			// child list so they draw above the rest and get touches first. A later full re-stack
			// by adjustLayer orders children by layer again.
			if(Config.validCorrectAndErrorRectangle == true && tempInteractiveTouchRectangleObjectList != null){
				for (int k = 0; k < tempInteractiveTouchRectangleObjectList.size(); k++) {
					tempInteractiveTouchRectangleObjectList.get(k).bringToFront();
				}
			}
		}
		
		return interactionObjectList;
	}

	/**
	 * Returns whether a picture object in the list has the given identifier.
	 */
	public boolean hasID(String id,List<PictureObject> mList){
		// Stops at the first match. An empty list gives false, and any exception, such as an entry
		// whose identifier is null, also gives false.
		try {
			boolean hasID = false;
			for(int i=0;i< mList.size();i++){
				if(mList.get(i).identifier.equals(id)){
					hasID = true;
					return hasID;
				}else{
					hasID = false;
				}
			}
			return hasID;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Returns whether an interactive touch rectangle in the list has the given identifier.
	 */
	public boolean hasPicID(String id,List<InteractionObject> mList){
		// Only entries with the interactive touch rectangle formatter type that really are touch
		// rectangles are compared. loadWhiteBoardObject uses it to avoid building a second touch
		// rectangle for a picture already present.
		boolean hasID = false;
		
		for(int i=0;i< mList.size();i++){
			if(mList.get(i).getFormatterType().equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")){
				if(mList.get(i) instanceof InteractiveTouchRectangleObject){
					if(((InteractiveTouchRectangleObject) mList.get(i)).identifier.equals(id)){
						hasID = true;
						break;
					}else{
						hasID = false;
					}
				}
			}
		}
		return hasID;
	}
	
	/**
	 * The list is created on first use, and duplicates are not checked.
	 */
	private void addToInteractiveTouchRectangleObjectList(InteractiveTouchRectangleObject interactiveTouchRectangleObject){
		if(tempInteractiveTouchRectangleObjectList == null){
			tempInteractiveTouchRectangleObjectList = new ArrayList<InteractiveTouchRectangleObject>();
		}
		tempInteractiveTouchRectangleObjectList.add(interactiveTouchRectangleObject);
	}
	
	public boolean gethasLimitedObject(){
		return hasLimitedObject;
	}

	/***
	 * 浮水印位置
	 */
	public void loadPermanentWatermark() {
		/*浮水印位置*/
		TrialPicture = new ImageView(context);
		// Places the asset watermark at the top right, with margins of 5 scaled by screen density.
		// The trailScale values record its size relative to the section so reScaling can keep the
		// ratio; layoutParams must already be set.
		TrialParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TrialParams.rightMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
		TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		TrialParams.topMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
		Bitmap TrialBitmap = LoadAssetsImage.loadBitmap("watermark.png");
		TrialPicture.setImageBitmap(TrialBitmap);
		
		trailScaleW = TrialBitmap.getWidth() / (double) layoutParams.width;
		trailScaleH = TrialBitmap.getHeight() / (double) layoutParams.height;
		
		TrialPicture.setLayoutParams(TrialParams);
		TrialPicture.setVisibility(View.VISIBLE);
		TrialPicture.bringToFront();
		addView(TrialPicture);
	}
	/**
	 * Adds a corner watermark chosen by GlobalSetting.CheckExpireDay and the controller's
	 * watermark type. A value of 1, or 2 with Default, puts the asset or a decoded custom image at
	 * the top right. A value of 2 with Custom places the decoded image by the configured
	 * alignment. Any other case adds the reader mark at the bottom right when enableJARwaterMark
	 * is on. It then adds a centre watermark, either an image or diagonal text.
	 */
	public void loadExpireDayPicture(){
		// length is the density ratio divided by 10, times the device size, and custom margins are
		// three times it. For example, a ratio of 2 and a size of 10 give 2.0, so the margin is 6
		// px.
		float length = (float) ((CheckDeviceLayout.scaledRatioByDpi() / 10.0F)*(CheckDeviceLayout.getDeviceSize(context)));
		Log.d("CheckExpireDay","Config.CheckExpireDay="+GlobalSetting.CheckExpireDay+"" +" WatermarkType="+Main.controller.WatermarkType);
		if((GlobalSetting.CheckExpireDay==1)||(GlobalSetting.CheckExpireDay==2&&Main.controller.WatermarkType.equals("Default"))){// CSM default
			Log.d("CheckExpireDay","本書為試用版"+" MODE="+Main.controller.playMode.toString()+" page="+page);
			// Only even pages get it in the two double-page modes, every page gets it in
			// single-page mode, and no page gets it in any other mode.
			if((page%2==0&&(Main.controller.playMode == GlobalSetting.PlayMode.doublePage|| Main.controller.playMode ==GlobalSetting.PlayMode.doublePageExam)) || Main.controller.playMode ==GlobalSetting.PlayMode.singlePage){
				TrialPicture = new ImageView(context);
				TrialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				TrialParams.rightMargin = 5;
				TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				TrialParams.topMargin = 5;

				if (GlobalSetting.CheckExpireDay == 1) {// 預設的
					Bitmap TrialBitmap = LoadAssetsImage.loadBitmap("watermark.png");
					TrialPicture.setImageBitmap(TrialBitmap);
					trailScaleW = TrialBitmap.getWidth()
							/ (double) layoutParams.width;
					trailScaleH = TrialBitmap.getHeight()
							/ (double) layoutParams.height;
				} else {
					// The lookup key is the controller's watermark string without its first five
					// characters. The base64 text stored under that key is decoded into a bitmap,
					// and a missing key leaves the view without an image.
					String Bate64FileName = Main.controller.WatermarkStr
							.substring(5);
					if (Main.controller.watermarkImageHashMap
							.containsKey(Bate64FileName)) {
						byte[] decodedString;
						String Bate64 = Main.controller.watermarkImageHashMap
								.get(Bate64FileName);
						try {
							decodedString = Base64.decode(Bate64,
									Base64.DEFAULT);
							Bitmap decodedByte = BitmapFactory
									.decodeStream(new ByteArrayInputStream(
											decodedString));
							// A failed decode leaves the view empty and keeps the previous scale
							// factors; any exception is logged and the view is still added.
							if (decodedByte != null) {
								TrialPicture.setBackground(new BitmapDrawable(
										null, decodedByte));

								trailScaleW = decodedByte.getWidth()
										/ (double) layoutParams.width;
								trailScaleH = decodedByte.getHeight()
										/ (double) layoutParams.height;
							}
						} catch (Exception e) {
							DebugMessage.errorLog(DEV, "loadExpireDayPicture",
									"Exception: " + e.toString());
						}
					}
				}
				TrialPicture.setLayoutParams(TrialParams);
				TrialPicture.setVisibility(View.VISIBLE);
				TrialPicture.bringToFront();
				addView(TrialPicture);
			}
		} else if(GlobalSetting.CheckExpireDay==2&&Main.controller.WatermarkType.equals("Custom")){// 客戶自定
			Log.d("CheckExpireDay","本書為試用版"+" MODE="+Main.controller.playMode.toString()+" page="+page);
			// Uses the same page rule as the default case: even pages in double-page modes, every
			// page in single-page mode.
			if((page%2==0&&(Main.controller.playMode == GlobalSetting.PlayMode.doublePage|| Main.controller.playMode ==GlobalSetting.PlayMode.doublePageExam)) || Main.controller.playMode ==GlobalSetting.PlayMode.singlePage){
				TrialPicture = new ImageView(context);
				TrialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				Log.d("CheckExpireDay",Main.controller.WatermarkHorizontalAlignment+" "+Main.controller.WatermarkVerticalAlignment);
				// An alignment other than Left or Right, or other than Top or Bottom, leaves that
				// axis with no margin at the top-left start.
				if(Main.controller.WatermarkHorizontalAlignment.equals("Left")){
					TrialParams.leftMargin = (int)(length*3);
				}else if(Main.controller.WatermarkHorizontalAlignment.equals("Right")){
					TrialParams.rightMargin = (int)(length*3);
					TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				if(Main.controller.WatermarkVerticalAlignment.equals("Top")){
					TrialParams.topMargin = (int)(length*3);
				}else if(Main.controller.WatermarkVerticalAlignment.equals("Bottom")){
					TrialParams.bottomMargin = (int)(length*3);
					TrialParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				
				
				
				String Bate64FileName = Main.controller.WatermarkStr.substring(5);
				if (Main.controller.watermarkImageHashMap.containsKey(Bate64FileName)) {
					byte[] decodedString;
					String Bate64 = Main.controller.watermarkImageHashMap.get(Bate64FileName);
					try {
						decodedString = Base64.decode(Bate64, Base64.DEFAULT);
						Bitmap decodedByte = BitmapFactory.decodeStream(new ByteArrayInputStream(decodedString));
						if (decodedByte != null){
							TrialPicture.setBackground(new BitmapDrawable(null, decodedByte));
							
							trailScaleW = decodedByte.getWidth() / (double) layoutParams.width;
							trailScaleH = decodedByte.getHeight() / (double) layoutParams.height;
						}
					} catch (Exception e) {
						String msg = "Exception: "+ e.toString();
						DebugMessage.errorLog(DEV, "loadExpireDayPicture",msg);
					}
				}
				
				TrialPicture.setLayoutParams(TrialParams);
				TrialPicture.setVisibility(View.VISIBLE);
				TrialPicture.bringToFront();
				addView(TrialPicture);
			}
		} else { // CSM ,非試用的版
			// For books that are not in trial, the reader mark is added only when
			// enableJARwaterMark is on, and it goes to the bottom right with margins of 5.
			if(Config.enableJARwaterMark) {
				Log.d("CheckExpireDay","本書為正式版, 且開啟JAR版浮水印");
				if((page%2==0&&(Main.controller.playMode == GlobalSetting.PlayMode.doublePage|| Main.controller.playMode ==GlobalSetting.PlayMode.doublePageExam)) || Main.controller.playMode ==GlobalSetting.PlayMode.singlePage){
					TrialPicture = new ImageView(context);
					TrialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					TrialParams.rightMargin = 5;
					TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					TrialParams.bottomMargin = 5;
					TrialParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	
					Bitmap TrialBitmap = LoadAssetsImage.loadBitmap("wellero_reader.png");
					trailScaleW = TrialBitmap.getWidth() / (double) layoutParams.width;
					trailScaleH = TrialBitmap.getHeight() / (double) layoutParams.height;
					TrialPicture.setImageBitmap(TrialBitmap);
					TrialPicture.setLayoutParams(TrialParams);
					TrialPicture.setVisibility(View.VISIBLE);
					TrialPicture.bringToFront();
					addView(TrialPicture);
				}
			}
		}

		// Whatever was added stays attached but is hidden while watermarks are disabled or the
		// open date has not yet come.
		if ((TrialPicture != null) && (Config.enableWatermark == false || beforeWaterMarkOpenDate == true)) {
			TrialPicture.setVisibility(View.GONE);
		}
		
		Log.i(DEV, "Show Center Water");
		if(Config.getEnableCenterWatermark() ==true){
			
			// A non-empty centre watermark string selects a decoded image that fills the section,
			// scaled to fit inside it. Otherwise a rotated text watermark is built from
			// preferences and account data.
			if(Main.controller.CenterWatermarkStr.equals("")==false){
				DebugMessage.informationLog(DEV, "loadCSIMPicture", "Show center water with ebook editor");
				String Bate64FileName = Main.controller.CenterWatermarkStr.substring(5);
				CenterTrialPicture = new ImageView(context);
				CenterTrialPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if (Main.controller.watermarkImageHashMap.containsKey(Bate64FileName)) {
					DebugMessage.informationLog(DEV, "loadCSIMPicture", "Have Bate64 data:"+ Bate64FileName);
					byte[] decodedString;
					String Bate64 = Main.controller.watermarkImageHashMap.get(Bate64FileName);
					decodedString = Base64.decode(Bate64, Base64.DEFAULT);
					Bitmap TrialBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(decodedString));
					CenterTrialPicture.setImageBitmap(TrialBitmap);
				}
				
				RelativeLayout.LayoutParams tempLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				addView(CenterTrialPicture, tempLayoutParams);
				CenterTrialPicture.setVisibility(View.VISIBLE);
			}else{
				/** 中間的浮水印 */
				SharedPreferences settings = context.getSharedPreferences( Config.sharedPreferenceName, Context.MODE_PRIVATE);
				// The alpha comes from shared preferences and defaults to 0.25. The saved text may
				// be replaced by the mode rules that follow.
				float alpha = settings.getFloat("WaterMarkAlpha", 0.25f);
				String text = settings.getString("WatermarkText", "");
				
				// In meeting mode, a package whose name contains a fixed fragment always shows
				// room name, e-mail and time. Other meeting packages use the saved text, or
				// account, time and room when it is empty. Outside meeting mode the text is always
				// account and time, and the saved text is ignored.
				if(Config.isMeetingHub){
					if(context.getPackageName().contains("conference.taipei")){
						text = Main.bookData.getRoomName() + "\n"+ GlobalSetting.EMail + "\n" + new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss",Locale.TAIWAN).format(new Date(System.currentTimeMillis()));
					}else{
						if(text.equals("")){
							text = GlobalSetting.Account + "\n"+ new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss",Locale.TAIWAN).format(new Date(System.currentTimeMillis())) + "\n" + Main.bookData.getRoomName();	
						}
					}
				}else{
					text = GlobalSetting.Account + "\n"+ new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss",Locale.TAIWAN).format(new Date(System.currentTimeMillis()));
				}
				centerTextWaterMark = new TextView(context);
				// Text size is the base 110 times the board size factor divided by 10, and
				// reScaling recomputes it the same way. The view is turned -45 degrees and centred
				// over the whole section.
				centerTextWaterMark.setTextSize((float)(textWaterMarkTextSize * CheckDeviceLayout.getMotherBoardSize(context, layoutParams.width, layoutParams.height)/10.0));
				centerTextWaterMark.setAlpha(alpha);
				centerTextWaterMark.setRotation(-45);
				centerTextWaterMark.setTextColor(Color.BLACK);
				centerTextWaterMark.setGravity(Gravity.CENTER);
				centerTextWaterMark.setBackgroundColor(Color.TRANSPARENT);
				centerTextWaterMark.setText(text);
				
				RelativeLayout.LayoutParams tempLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				tempLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				addView(centerTextWaterMark, tempLayoutParams);
				centerTextWaterMark.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * For non-zero isCSIM values up to 18, in single-page or exam mode, adds a fixed 175 by 109
	 * corner mark whose asset depends on the value being 17, 18 or anything else. It then applies
	 * the usual hiding rule, and adds a full-section image watermark when a centre watermark
	 * string exists and the centre watermark is enabled.
	 */
	public void loadCSIMPicture(){
		//資服竟賽版顯示浮水印
		if(GlobalSetting.isCSIM != 0 && GlobalSetting.isCSIM <= 18){
			Log.d("CheckExpireDay", "本書非資服競賽版 MODE=" + Main.controller.playMode.toString()+ " page="+Main.controller.CurrentSlice+ " sheet="+Main.controller.CurrentSheet);
			if(Main.controller.playMode == GlobalSetting.PlayMode.singlePage || Main.controller.playMode == GlobalSetting.PlayMode.exam){
			TrialPicture = new ImageView(context);
			TrialParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			TrialParams.width = 175;
			TrialParams.height = 109;
			TrialParams.rightMargin = 5;
			TrialParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			TrialParams.topMargin = 5;
			
			if(GlobalSetting.isCSIM == 17)  TrialPicture.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("watermark_csim17.png")));
			else if(GlobalSetting.isCSIM == 18)  TrialPicture.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("watermark_csim18.png")));
			else  TrialPicture.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("watermark.png")));
			TrialPicture.setLayoutParams(TrialParams);
			TrialPicture.setVisibility(View.VISIBLE);
			TrialPicture.bringToFront();
			addView(TrialPicture);
			}
		}else{
			Log.d("CheckExpireDay", "本書非資服競賽版");
		}
		// This check applies to whichever TrialPicture was created last, including a view made by
		// loadExpireDayPicture or loadPermanentWatermark when this method made none.
		if(TrialPicture != null){
			if(Config.enableWatermark == false || beforeWaterMarkOpenDate == true) {
			TrialPicture.setVisibility(View.GONE);
			}
		}
		Log.i(DEV, "Show Center Water");
		//顯示中央浮水印
		if(Main.controller.CenterWatermarkStr.equals("") == false && Config.getEnableCenterWatermark()){
			// This can add a second centre image after loadExpireDayPicture added one.
			// CenterTrialPicture then refers only to the newer view, which is the one the layer
			// methods keep on top.
			Log.i(DEV, "Have Show Center Water");
			String watermarkUid = Main.controller.CenterWatermarkStr.substring(5);
			CenterTrialPicture = new ImageView(context);
			CenterTrialPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if(Main.controller.watermarkImageHashMap.containsKey(watermarkUid)){
				Log.i(DEV, "Have Bate64 data:"+watermarkUid);
				byte[] decodeByte = Base64.decode(Main.controller.watermarkImageHashMap.get(watermarkUid), 0);
				Bitmap bitMap = BitmapFactory.decodeStream(new ByteArrayInputStream(decodeByte));
				CenterTrialPicture.setImageBitmap(bitMap);
			}
			addView(CenterTrialPicture, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			CenterTrialPicture.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Builds note objects from userCreateObjectDictionaryArray by FormatterType, skipping
	 * dictionaries without one. Media notes are built only when their file, or a .dat file with
	 * the same base name, exists. Mark dictionaries create no view: they set text on marks already
	 * in whiteBoardObjectList, so loadWhiteBoardObject must run first. Every note is then shown or
	 * hidden and rescaled, and the gallery hint refreshed.
	 */
	public void loadUserCreateObject(){
		if(userCreateObjectDictionaryArray != null){
			Log.d(DEV, "userCreateObjectDictionaryArray size = "+ userCreateObjectDictionaryArray.size());
			for(HashMap<String, Object> map : userCreateObjectDictionaryArray){
				if(map.containsKey("FormatterType") == false)
					continue;
				Log.d(DEV, "FormatterType = "+ map.get("FormatterType").toString());
				// Brushes, stickies, web searches, hyperlinks and edit texts are built, layered
				// and listed as notes without any file check.
				if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.BrushObjectFormatter")){
					Log.d(DEV, "add BrushObject");
					BrushObject brobj = new BrushObject(context);
					brobj.setAttributeDictionary(map);
					brobj.initital(layoutParams.width,layoutParams.height);
					addViewByLayer(brobj, map);
					userCreateObjectList.add(brobj);
				
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.StickyObjectFormatter")){
					Log.d(DEV, "add StickyObject");
					StickyObject stickyObj = new StickyObject(context);
					stickyObj.setImageSection(this);
					stickyObj.setAttributeDictionary(map);
					stickyObj.initial(layoutParams.width,layoutParams.height);
					addViewByLayer(stickyObj, map);
					userCreateObjectList.add(stickyObj);
					
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.WebSearchObjectFormatter")){
					Log.d(DEV, "add WebSearchObject");
					WebSearchObject webSearchObj = new WebSearchObject(context,this);
					webSearchObj.setAttributeDictionary(map);
					webSearchObj.initial(layoutParams.width,layoutParams.height);
					addViewByLayer(webSearchObj, map);
					userCreateObjectList.add(webSearchObj);
					
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.HyperLinkObjectFormatter")){
					Log.d(DEV, "add HyperLinkObject");
					HyperLinkObject hyperLinkObj = new HyperLinkObject(context);
					hyperLinkObj.setAttributeDictionary(map);
					hyperLinkObj.setImageSection(this);
					hyperLinkObj.initial(layoutParams.width,layoutParams.height);
					addViewByLayer(hyperLinkObj, map);
					userCreateObjectList.add(hyperLinkObj);
					
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.EditTextObjectFormatter")){
					// Edit-text notes use the V2 class, which removeUserCreateObject also
					// recognises.
					EditTextObjectV2 edittextobj = new EditTextObjectV2(context);
					edittextobj.setAttributeDictionary(map);
					edittextobj.setImageSection(this);
					edittextobj.initial(layoutParams.width,layoutParams.height);
					addViewByLayer(edittextobj, map);
					userCreateObjectList.add(edittextobj);
					
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.MarkObjectFormatter")){//標籤
					//找出標籤物件
					for(int i = 0; i < whiteBoardObjectList.size(); i++){
						// Each mark whose identifier matches gets the saved MarkContent; the
						// dictionary must carry Identifier and MarkContent.
						if(whiteBoardObjectList.get(i) instanceof MarkObject){
							MarkObject markOj = (MarkObject)whiteBoardObjectList.get(i);
							if(markOj.getIdentifier().equals(map.get("Identifier").toString())){
								markOj.setText(map.get("MarkContent").toString());
							}
						}
					}
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.AnnotationObjectFormatter")){//註解物件
					// Annotation objects are layered using the object's own attribute dictionary
					// after setAttributeDictionary.
					AnnotationObject annObj = new AnnotationObject(context);
					annObj.setAttributeDictionary(map);
					annObj.setImageSection(this);
					annObj.initial(layoutParams.width,layoutParams.height);
					addViewByLayer(annObj, annObj.attributeDictionary);
					userCreateObjectList.add(annObj);
					
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.PhotoObjectFormatter")){//照片物件
					// A photo counts as present when it carries base64 data, or when XFileName has
					// an extension and the file or its .dat twin exists; a name without a dot
					// means no photo. It is added only if initialisation gave it a background.
					boolean exist = false;
					if(map.containsKey("XFileNameBase64"))
						exist = true;
					else if(map.containsKey("XFileName")){
						if(map.get("XFileName").toString().contains(".")){
							//檢查檔案是否存在
							String filePath = Main.loader.LoadMedia(map.get("XFileName").toString());
							File file = new File(filePath);
							if(file.exists() == false){
								// For example, a missing photo_1.jpg leads to a check for
								// photo_1.dat in the same folder.
								String datFile = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
								File file2 = new File(datFile);
								exist = file2.exists();
							}else{
								exist = true;
							}
						}
					}
					if(exist){					
						PhotoObject photoObj = new PhotoObject(context);
						photoObj.imageSection = this;
						photoObj.setAttributeDictionary(map);
						photoObj.initial(layoutParams.width,layoutParams.height);
						if(photoObj.getBackground() !=null){
							addViewByLayer(photoObj, map);
							userCreateObjectList.add(photoObj);
							Log.d(DEV,"add PhotoObject success");
						}
					}
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.VideoObjectFormatter")){//影片物件
					Log.d(DEV,"add VideoObjectFormatter");
					// Videos count as present when no VideoFileName is given; otherwise the same
					// .dat fallback applies. Accepted videos are added to VideoObjectListV2, which
					// therefore must already exist.
					boolean exist = true;
					if(map.containsKey("VideoFileName")){
						Log.d(DEV,"VideoFileName "+map.get("VideoFileName").toString());
						String filePath = Main.loader.LoadMedia(map.get("VideoFileName").toString());
						Log.d(DEV,"filePath = "+filePath);
						File file = new File(filePath);
						if(file.exists() == false){
							String datFile = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
							File file2 = new File(datFile);
							exist = file2.exists();
						}
					}
					Log.d(DEV,"add VideoObjectFormatter exist="+exist);
					if(exist){	
						VideoObjectV3 videoObject=new VideoObjectV3(context);
						videoObject.imageSection = this;
						
						videoObject.setAttributeDictionary(map);
						videoObject.setParent(layoutParams.width,layoutParams.height);
						videoObject.parseXml();
						videoObject.page = this.page;
						VideoObjectListV2.add(videoObject);
						addViewByLayer(videoObject, map);
						userCreateObjectList.add(videoObject);
						Log.d(DEV,"add VideoObject success");
					}
					
				}else if(map.get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.AudioMemoObjectFormatter")){//錄音物件
					Log.d(DEV,"add AudioMemoObjectFormatter");
					// Audio memos count as present without XFileName; otherwise the same .dat
					// fallback applies.
					boolean exist = true;
					if(map.containsKey("XFileName")){
						String filePath = Main.loader.LoadMedia(map.get("XFileName").toString());
						File file = new File(filePath);
						if(file.exists() == false){
							String datFile = filePath.substring(0, filePath.lastIndexOf(".")) + ".dat";
							File file2 = new File(datFile);
							exist = file2.exists();
						}
					}
					
					if(exist){	
						AudioMemoObject audioObject=new AudioMemoObject(context);
						audioObject.imageSection = this;
						audioObject.setAttributeDictionary(map);
						audioObject.intital(layoutParams.width,layoutParams.height);
						addViewByLayer(audioObject, map);
						userCreateObjectList.add(audioObject);
					}
					
				}
			}
			for(int i = 0; i < userCreateObjectList.size(); i++){
				// The controller's note flag hides every note. When notes are shown, photos whose
				// Visibility attribute is false are sent behind instead.
				if(Main.controller.isNoteHidden){
					((View)userCreateObjectList.get(i)).setVisibility(View.GONE);
				}else{
					((View)userCreateObjectList.get(i)).setVisibility(View.VISIBLE);
					if(userCreateObjectList.get(i) instanceof PhotoObject){
						if(userCreateObjectList.get(i).getAttribute().containsKey("Visibility") &&
								userCreateObjectList.get(i).getAttribute().get("Visibility").equals("false")){
							((PhotoObject)userCreateObjectList.get(i)).hideToBackGround();
						}
					}
				}
				// Rescaling is tried on every note. Notes that are not ScaleAbleObject throw on
				// the cast, which is logged and ignored.
				try{
					((ScaleAbleObject)userCreateObjectList.get(i)).reScaling(layoutParams.width,layoutParams.height);
				}catch(Exception e){
					Log.d(DEV,"ScaleAbleObject error: "+e.toString());
				}
			}
		}else{
			Log.d(DEV, "userCreateObjectDictionaryArray is null");
		}
		
		// Runs even when there are no dictionaries, so the gallery hint always reflects the
		// current list.
		this.updateGalleryImageByNotes();
	}
	

	
	/**
	 * Detaches every note view of the known note classes and removes any view of those classes
	 * from the layer map, so they are also gone from later re-stacking. This includes authored
	 * whiteboard objects of the same classes. userCreateObjectList itself is not cleared here.
	 */
	public void removeUserCreateObject(){
		Log.d("changeNoteSource","ImageSection removeUserCreateObject");
		for(int i = 0; i < userCreateObjectList.size(); i++){
			UserCreateObject userCreateObject = userCreateObjectList.get(i);
			if(userCreateObject instanceof BrushObject){
				this.removeView((BrushObject)userCreateObject);
				Log.d("changeNoteSource","remove BrushObject View "+i);
			}else if(userCreateObject instanceof StickyObject){
				this.removeView((StickyObject)userCreateObject);
				Log.d("changeNoteSource","remove StickyObject View "+i);
			}else if(userCreateObject instanceof WebSearchObject){
				this.removeView((WebSearchObject)userCreateObject);
				Log.d("changeNoteSource","remove WebSearchObject View "+i);
			}else if(userCreateObject instanceof HyperLinkObject){
				this.removeView((HyperLinkObject)userCreateObject);
			}else if(userCreateObject instanceof EditTextObject){
				this.removeView((EditTextObject)userCreateObject);
			}else if(userCreateObject instanceof PhotoObject){
				this.removeView((PhotoObject)userCreateObject);
			}else if(userCreateObject instanceof VideoObjectV3){
				this.removeView((VideoObjectV3)userCreateObject);
			}else if(userCreateObject instanceof AudioMemoObject){
				this.removeView((AudioMemoObject)userCreateObject);
			}else if(userCreateObject instanceof AnnotationObject){
				this.removeView((AnnotationObject)userCreateObject);
			}else if(userCreateObject instanceof EditTextObjectV2){
				this.removeView((EditTextObjectV2)userCreateObject);
			}
		}
		ArrayList<View> layerArrayList;
	    for(int layer : whiteboardObjectLayerDic.keySet()){
	    	layerArrayList = whiteboardObjectLayerDic.get(layer);
	    	for(int i = 0; i < layerArrayList.size(); i++){
	    		if(layerArrayList.get(i) instanceof BrushObject||
	    				layerArrayList.get(i) instanceof StickyObject||
	    				layerArrayList.get(i) instanceof WebSearchObject||
	    				layerArrayList.get(i) instanceof HyperLinkObject||
	    				layerArrayList.get(i) instanceof EditTextObject||
	    				layerArrayList.get(i) instanceof PhotoObject||
	    				layerArrayList.get(i) instanceof VideoObjectV3||
	    				layerArrayList.get(i) instanceof AudioMemoObject||
	    				layerArrayList.get(i) instanceof AnnotationObject||
	    				layerArrayList.get(i) instanceof EditTextObjectV2) {
	    			// Stepping the index back after a removal keeps the next element from being
	    			// skipped.
	    			layerArrayList.remove(i);
	    			i--;
	    		}
	    	}
	    }
	}
	
	public void hideUserCreateObject(){
		// Acts on every loaded slice, not just this page, by casting each slice's section to
		// ImageSection and hiding its notes. Any exception, such as a section of another type,
		// ends the whole loop and is only logged.
		try{
			for(int i = 0; i < Main.controller.ProcedureSliceList.size(); i++){
				if(Main.controller.ProcedureSliceList.get(i).isLoaded){
					for(int j = 0; j < ((ImageSection)Main.controller.ProcedureSliceList.get(i).motherboard.section).userCreateObjectList.size(); j++){
						((View)((ImageSection)Main.controller.ProcedureSliceList.get(i).motherboard.section).userCreateObjectList.get(j)).setVisibility(View.GONE);
					}
				}
			}
		}catch(Exception e){
			DebugMessage.errorLog(DEV, "hideUserCreateObject", "Exception: "+e.toString());
		}
	}

	public void showUserCreateObject(){
		// Mirror of hideUserCreateObject: makes the notes of every loaded slice visible again,
		// with the same failure behaviour.
		try{
			for(int i = 0; i < Main.controller.ProcedureSliceList.size(); i++){
				if(Main.controller.ProcedureSliceList.get(i).isLoaded){
					for(int j = 0; j < ((ImageSection)Main.controller.ProcedureSliceList.get(i).motherboard.section).userCreateObjectList.size(); j++){
						((View)((ImageSection)Main.controller.ProcedureSliceList.get(i).motherboard.section).userCreateObjectList.get(j)).setVisibility(View.VISIBLE);
					}
				}
			}
		}catch(Exception e){
			DebugMessage.errorLog(DEV, "showUserCreateObject", "Exception: "+e.toString());
		}
	}
	
	
	@Override
	public String getIdentifier() {
		return this.identifier;
	}

	@Override
	public Bitmap getImage() {
		// Returns the thumbnail, not the full image, so it may be null before the cache supplies
		// one.
		return thumbImage;
	}

	@Override
	public String getImagePath() {
		return imagePath;
	}
	
	
	public void loadWhiteBoardObjectToLinearLayout(){
		// Used with the scroll view option only, since linearLayout exists only then. It builds
		// text views of type TextViewObjectFormatter2, and only with randomQuestion on, placing
		// them in the linear child. An existing text view list is kept so loadWhiteBoardObject can
		// add to it.
		linearLayout.setParent(layoutParams.width, layoutParams.height);
		if(TextViewObjectList == null)
			TextViewObjectList = new ArrayList<>();
		if(this.whiteboardObjectDictionaryArray != null){
			for(int i = 0; i < whiteboardObjectDictionaryArray.size(); i++){
				
				if(whiteboardObjectDictionaryArray.get(i).get("FormatterType").toString().equals("Wellero.AddIns.Whiteboard.TextViewObjectFormatter2")){
					if(Config.randomQuestion == true){
						TextViewObject textViewObj = new TextViewObject(context);
						textViewObj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						textViewObj.intital(layoutParams.width,layoutParams.height);
						linearLayout.addView(textViewObj,true);
						
						TextViewObjectList.add(textViewObj);
					}
				}
			}
		}
	}

	public void loadWhiteBoardObject() {
		// Creates fresh lists for whiteboard, animation picture, video and affect objects, keeping
		// TextViewObjectList, and does so even off the SAX path. On that path one view is built
		// per dictionary by FormatterType. Several types depend on Config feature flags, and
		// picture-like objects whose image did not load are released instead of added.
		// interactionObjectList must already exist.
		whiteBoardObjectList = new ArrayList<Object>();
		if (TextViewObjectList == null) {
			TextViewObjectList = new ArrayList<TextViewObject>();
		}
		AnimationPictureObjectList = new ArrayList<AnimationPictureObject>();
		VideoObjectListV2 = new ArrayList<VideoObjectInterface>();
		affectObjectList = new ArrayList<AffectObject>();
		if (Config.useSAXPaser) {
			if (whiteboardObjectDictionaryArray != null) {
				for (int i = 0; i < whiteboardObjectDictionaryArray.size(); i++) {
					// A dictionary without FormatterType throws here; unknown types are skipped.
					String FormatterType = whiteboardObjectDictionaryArray.get(i).get("FormatterType").toString();
					if (FormatterType.equals("Wellero.AddIns.Whiteboard.EllipseObjectFormatter")) {
						EllipseObject obj = new EllipseObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.LineObjectFormatter")) {
						LineObject obj = new LineObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.ArrowLineObjectFormatter")) {
						ArrowLineObject obj = new ArrowLineObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.RectangleObjectFormatter")) {
						RectangleObject obj = new RectangleObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.PictureObjectFormatter")) {
						// With InteractivePictureMoveEnable a picture becomes a draggable touch
						// rectangle when isPictureDragObject is 1, or when it is 0 and
						// IsErrorChoose is present with the value 1. Pictures linked by a
						// connector also become touch rectangles, and all others stay plain
						// pictures.
						if (Config.InteractivePictureMoveEnable) {
							String identifier = "";
							if (whiteboardObjectDictionaryArray.get(i).containsKey("Identifier")) {
								identifier = whiteboardObjectDictionaryArray.get(i).get("Identifier").toString();
							}
							String isPictureDragObject = "";
							if (whiteboardObjectDictionaryArray.get(i).containsKey("isPictureDragObject")) {
								isPictureDragObject = whiteboardObjectDictionaryArray.get(i).get("isPictureDragObject").toString();
							}
							if (whiteboardObjectDictionaryArray.get(i).containsKey("IsErrorChoose") && isPictureDragObject.equals("0")) {
								isPictureDragObject = whiteboardObjectDictionaryArray.get(i).get("IsErrorChoose").toString();
							}
							if (isPictureDragObject.equals("1")) {
								Log.d(DEV, "new InteractiveObj isPictureDragObject id=" + whiteboardObjectDictionaryArray.get(i).get("Identifier").toString());
								InteractiveTouchRectangleObject obj = new InteractiveTouchRectangleObject(context);
								obj.page = page;
								obj.imageSection = this;
								obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
								obj.FormatterType = "Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter";
								obj.procdureSliceType = procdureSliceType;

								obj.setRecordDictionary(recordDictionary);
								obj.initial(layoutParams.width, layoutParams.height);
								obj.initialPicture(motherBoard);
								// Skips pictures that already have a touch rectangle with the same
								// identifier among the interaction objects, so each picture is
								// built once.
								if (!hasPicID(obj.identifier, interactionObjectList)) {
									addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
									interactionObjectList.add(obj);
									addToInteractiveTouchRectangleObjectList(obj);
									whiteBoardObjectList.add(obj);
								}
							} else if (isPicInConnector(identifier)) {
								// Pictures at either end of a connector become touch rectangles
								// too, so connectors can attach to them; these get no record
								// dictionary.
								Log.d(DEV, "new InteractiveObj isPicInConnector id=" + whiteboardObjectDictionaryArray.get(i).get("Identifier").toString());
								InteractiveTouchRectangleObject obj = new InteractiveTouchRectangleObject(context);
								obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
								obj.FormatterType = "Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter";
								obj.procdureSliceType = procdureSliceType;
								obj.page = page;
								obj.imageSection = this;
								obj.initial(layoutParams.width, layoutParams.height);
								obj.initialPicture(motherBoard);
								if (!hasPicID(obj.identifier, interactionObjectList)) {
									addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
									interactionObjectList.add(obj);
									addToInteractiveTouchRectangleObjectList(obj);

									whiteBoardObjectList.add(obj);
								}

							} else {

								// Scans the animation groups of the previous, current and next
								// slices, clamped to the slice list, with page counted from 1. For
								// example, page 1 of 5 checks slices 1 and 2. Setting j to 9999
								// ends the set loop once an animation list names this picture.
								for (int k = Math.max(1, page - 1); k <= Math.min(Main.controller.ProcedureSliceList.size(), page + 1); k++) {
									if (Main.controller.ProcedureSliceList.get(k - 1).animationGroup != null) {
										if (Main.controller.ProcedureSliceList.get(k - 1).animationGroup.animationSetArray != null) {
											ArrayList<AnimationSet> animationSetArray = Main.controller.ProcedureSliceList.get(k - 1).animationGroup.animationSetArray;
											for (int j = 0; j < animationSetArray.size(); j++) {
												if (animationSetArray.get(j).animationListArray != null) {
													ArrayList<AnimationList> arr = animationSetArray.get(j).animationListArray;
													for (int c = 0; c < arr.size(); c++) {
														if (arr.get(c).attributes.get("WhiteboardObjectIdentifier").toString()
																.equals(whiteboardObjectDictionaryArray.get(i).get("Identifier"))) {
															j = 9999;
															break;
														}
													}
												}
											}
										}
									}
								}

								PictureObject obj = new PictureObject(context);
								obj.imageSection = this;
								obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
								obj.intital(layoutParams.width, layoutParams.height);
								// A picture whose image did not load is released and left out of
								// the page.
								if (obj.pictureImage.getDrawable() != null) {
									addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
									whiteBoardObjectList.add(obj);
								} else {
									obj.release();
								}
							}
						} else {
							PictureObject obj = new PictureObject(context);
							obj.imageSection = this;
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							if (obj.pictureImage.getDrawable() != null) {
								addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
								whiteBoardObjectList.add(obj);
							} else {
								obj.release();
							}
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.StampObjectFormatter")) {
						PictureObject obj = new PictureObject(context);
						// Stamps are pictures flagged isStamp before initialisation, with the same
						// release rule when the image is missing.
						obj.isStamp = true;
						obj.imageSection = this;
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						if (obj.pictureImage.getDrawable() != null) {
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						} else {
							obj.release();
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.TextObjectFormatter")) {
						// Text objects exist only when isTextObjectEnable is on; otherwise their
						// dictionaries build nothing.
						if (Config.isTextObjectEnable) {
							TextObject obj = new TextObject(context);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.MarkObjectFormatter")) {
						MarkObject obj = new MarkObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.imageSection = imageSection;
						obj.intital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.TextViewObjectFormatter")) {
						// Random-question text views go both into the text view list and into
						// whiteBoardObjectList.
						if (Config.randomQuestion) {
							TextViewObject obj = new TextViewObject(context);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							TextViewObjectList.add(obj);
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.EditTextObjectFormatter")) {
						EditTextObject obj = new EditTextObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.setImageSection(this);
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.BrushObjectFormatter")) {
						BrushObject obj = new BrushObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.VideoObjectFormatter")) {
						// Edit mode builds VideoObjectV3 and reading mode builds VideoObjectV2.
						// Both go into VideoObjectListV2 for autoplay, stop and release.
						if (GlobalSetting.isEditBook) {
							VideoObjectV3 obj = new VideoObjectV3(context);
							obj.imageSection = this;
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.setParent(layoutParams.width, layoutParams.height);
							obj.parseXml();
							obj.page = page;
							VideoObjectListV2.add(obj);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						} else {
							VideoObjectV2 obj = new VideoObjectV2(context);
							obj.imageSection = this;
							obj.setPage(page);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.setParent(layoutParams.width, layoutParams.height);
							obj.parseXml();
							VideoObjectListV2.add(obj);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AdditionalFileObjectFormatter")) {
						AdditionalFileObject obj = new AdditionalFileObject(context);
						obj.page = page;
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.setThisRelativeLayout(this);
						obj.initial(layoutParams.width, layoutParams.height);
						obj.AdditionalFileInitial();

						// With additionalFileNotUseIntent the object shares this page's video
						// list, and it also gets this view as parent view when
						// isParentViewMethodEnable is set.
						obj.parentParams = "";
						if (Config.additionalFileNotUseIntent) {
							if (Config.isParentViewMethodEnable) {
								obj.setParentView(this);
							}
							obj.setVideoObjectListV2(VideoObjectListV2);
						}
						obj.setImageSection(this);

						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.RotationImageObjectFormatter")) {
						// Rotation, slideshow and panorama objects are each built only while their
						// Config flag is on.
						if (Config.isRotationImageEnable) {
							RotationImageObject obj = new RotationImageObject(context);
							obj.setImageSection(this);
							obj.page = page;
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.SlideshowObjectFormatter")) {
						if (Config.isSlideshowObjectEnable) {
							SlideshowObject obj = new SlideshowObject(context);
							obj.imageSection = this;
							obj.setPage(page);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.PanoramaObjectFormatter")) {
						if (Config.isPanoramaObjectEnable) {
							PanoramaObject obj = new PanoramaObject(context);
							obj.page = page;
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.WebSearchObjectFormatter")) {
						WebSearchObject obj = new WebSearchObject(context, this);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.MaskingRectangleObjectFormatter")) {
						// Mask objects get page and section so they can be restored by
						// reStoreObject.
						MaskObject obj = new MaskObject(context);
						obj.page = page;
						obj.imageSection = this;
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AnimationPictureObjectFormatter")) {
						// Without isAnimationPictureEnable these dictionaries build nothing. A
						// drag flag of 1 gives a touch rectangle marked as an animation picture;
						// other values give an animation picture that is also listed for
						// animation.
						if (Config.isAnimationPictureEnable) {
							String isPictureDragObject = "";
							if (whiteboardObjectDictionaryArray.get(i).containsKey("isPictureDragObject")) {
								isPictureDragObject = whiteboardObjectDictionaryArray.get(i).get("isPictureDragObject").toString();
							}
							if (isPictureDragObject.equals("1")) {
								Log.d(DEV, "new InteractiveObj isPictureDragObject id=" + whiteboardObjectDictionaryArray.get(i).get("Identifier").toString());
								InteractiveTouchRectangleObject obj = new InteractiveTouchRectangleObject(context);
								obj.isAnimationPicture = true;
								obj.page = page;
								obj.imageSection = this;
								obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
								obj.FormatterType = "Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter";
								obj.procdureSliceType = procdureSliceType;

								obj.setRecordDictionary(recordDictionary);
								obj.initial(layoutParams.width, layoutParams.height);
								obj.initialPicture(motherBoard);
								if (!hasPicID(obj.identifier, interactionObjectList)) {
									addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
									interactionObjectList.add(obj);
									addToInteractiveTouchRectangleObjectList(obj);
									whiteBoardObjectList.add(obj);
								}
							} else {
								AnimationPictureObject obj = new AnimationPictureObject(context);
								obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
								obj.intital(layoutParams.width, layoutParams.height);
								addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
								whiteBoardObjectList.add(obj);
								AnimationPictureObjectList.add(obj);
							}
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.IntroductionObjectFormatter")) {
						// Introduction objects receive the section size twice, as outer parent
						// size and as reference size, and share the page's video list.
						IntroductionObject obj = new IntroductionObject(context);
						obj.imageSection = this;
						obj.page = page;
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.setOutParent(layoutParams.width, layoutParams.height);
						obj.initial(layoutParams.width, layoutParams.height);
						obj.setParentView(this);
						obj.setVideoObjectListV2(VideoObjectListV2);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.PictureScrollObjectFormatter")) {
						// A ScrollType other than Default picks cover flow. Otherwise Paging true
						// picks paging, started from its end, then Looping true picks looping, and
						// anything else the normal scroller. Missing keys fall through to the next
						// choice.
						if (whiteboardObjectDictionaryArray.get(i).containsKey("ScrollType") && !whiteboardObjectDictionaryArray.get(i).get("ScrollType").equals("Default")) {
							CoverFlowObject obj = new CoverFlowObject(context);
							obj.page = page;
							obj.setImageSection(this);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							obj.parseXml();
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						} else if (whiteboardObjectDictionaryArray.get(i).containsKey("Paging") && whiteboardObjectDictionaryArray.get(i).get("Paging").equals("true")) {
							PictureScrollPagingObject obj = new PictureScrollPagingObject(context);
							obj.page = page;
							obj.setImageSection(this);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							obj.parseXml();
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
							obj.StartFromEnd();
						} else if (whiteboardObjectDictionaryArray.get(i).containsKey("Looping") && whiteboardObjectDictionaryArray.get(i).get("Looping").equals("true")) {
							PictureScrollLoopingObject obj = new PictureScrollLoopingObject(context);
							obj.page = page;
							obj.setImageSection(this);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							obj.parseXml();
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						} else {
							PictureScrollNormalObject obj = new PictureScrollNormalObject(context);
							obj.page = page;
							obj.setImageSection(this);
							obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
							obj.intital(layoutParams.width, layoutParams.height);
							obj.parseXml();
							addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
							whiteBoardObjectList.add(obj);
						}
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.HtmlScriptObjectFormatter")) {
						HtmlScriptObject obj = new HtmlScriptObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						obj.parseXml();
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.RQSendObjectFormatter")) {
						// Random-question send and reset objects are added directly with addView,
						// outside the layer map and whiteBoardObjectList; switchLanguage finds the
						// send objects among the children.
						Log.d(DEV, "add RandomQuestionFinalSectionObjectFormatter");
						RQSendObject obj = new RQSendObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						obj.parseXml();
						addView(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.RQResetObjectFormatter")) {
						Log.d(DEV, "add RandomQuestionFinalSectionObjectFormatter");
						RQResetObject obj = new RQResetObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						obj.parseXml();
						addView(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.SequencePlayObjectFormatter")) {
						SequensePlayObject obj = new SequensePlayObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.SequenseAnimationPictureObjectFormatter")) {
						SequenseAnimationPictureObject obj = new SequenseAnimationPictureObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.MutableAnimationAreaObjectFormatter")) {
						MutableAnimationAreaObject obj = new MutableAnimationAreaObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AnimationGroupPlayerObjectFormatter")) {
						AnimationGroupPlayerObject obj = new AnimationGroupPlayerObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.FormatterType = FormatterType;
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.ErasingPictureObjectFormatter")) {
						ErasingPictureObject obj = new ErasingPictureObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.imageSection = this;
						obj.page = page;
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.CarouselObjectFormatter")) {
						CarouselObject obj = new CarouselObject(context);
						obj.setImageSection(this);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.intital(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.ExamFinishRectangleObjectFormatter")) {
						ExamFinishRectangleObject obj = new ExamFinishRectangleObject(context);
						// ExamFinishRectangleObject receives the whole dictionary array plus the
						// index rather than a single dictionary.
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray, i);
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.HyperLinkObjectFormatter")) {
						HyperLinkObject obj = new HyperLinkObject(context);
						obj.page = page;
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.EditTextObjectFormatter")) {
						EditTextObject obj = new EditTextObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.DialogFrameObjectFormatter")) {
						DialogFrameObject obj = new DialogFrameObject(context);
						obj.setImageSection(this);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AffectObjectFormatter")) {
						AffectObject obj = new AffectObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.imageSection = imageSection;
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
						affectObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.AffectFinishObjectFormatter")) {
						AffectFinishObject obj = new AffectFinishObject(context);
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						obj.imageSection = imageSection;
						obj.initial(layoutParams.width, layoutParams.height);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyleObjectFormatter")) {
						// Board style objects are attached before initial is called. Embedded
						// objects that come later in the array look up this board by its
						// Identifier.
						InteractiveBoardStyleObject obj = new InteractiveBoardStyleObject(context, whiteboardObjectDictionaryArray.get(i), this);
						addViewByLayer(obj, whiteboardObjectDictionaryArray.get(i));
						obj.initial(layoutParams.width, layoutParams.height);
						whiteBoardObjectList.add(obj);
					} else if (FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyle.PictureObjectFormatter")
							|| FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyle.PictureScrollObjectFormatter")
							|| FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyle.SlideShowObjectFormatter")
							|| FormatterType.equals("Wellero.AddIns.Whiteboard.InteractiveBoardStyle.RotationObjectFormatter")) {

						// An embedded object takes its slot from the board whose Identifier equals
						// its BoardIdentifier, so the board must appear earlier in the array.
						// Every earlier entry is cast to UserCreateObject during the search, and
						// when no board matches, a new EmbeddedObject is created at the last
						// entry.
						EmbeddedObject obj = null;
						for (int j = 0; j < whiteBoardObjectList.size(); j++) {
							if (((UserCreateObject) whiteBoardObjectList.get(j)).getAttribute().get("Identifier").toString().equals(whiteboardObjectDictionaryArray.get(i).get("BoardIdentifier").toString())) {
								int index = ((InteractiveBoardStyleObject) whiteBoardObjectList.get(j)).getIndexFromEmbeddedObjectDictionary(whiteboardObjectDictionaryArray.get(i));
								obj = ((InteractiveBoardStyleObject) whiteBoardObjectList.get(j)).embeddedObjectList.get(index);
								break;
							} else if (j == whiteBoardObjectList.size() - 1) {
								// no board with this identifier: use a new embedded object
								obj = new EmbeddedObject(context);
							}
						}
						obj.setAttributeDictionary(whiteboardObjectDictionaryArray.get(i));
						whiteBoardObjectList.add(obj);
						// The embedded object controller then loads the object's own content from
						// the dictionary.
						Main.controller.goezbController.embeddedObjectController.loadEmbeddedObjectyXML(obj);
					}
				}
			} else{
				Log.d(DEV,"whiteboardObjectDictionaryArray is null");
			}
		}
	}

	// 尋找所有呈現的ConnectorObject
	public boolean isPicInConnector(String PicName) {
		// True when the name equals the From or To of any connector. Entries with the connector
		// formatter type are cast to ConnectorObject, and interactionObjectList must not be null.
		boolean res = false;

		ConnectorObject tmpCo;

		for (int i = 0; i < interactionObjectList.size(); i++) {
			if (interactionObjectList.get(i).getFormatterType().equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
				tmpCo = (ConnectorObject) interactionObjectList.get(i);

				if (PicName.equals(tmpCo.From)) {
					res = true;
					break;
				}

				if (PicName.equals(tmpCo.To)) {
					res = true;
					break;
				}
			}
		}

		return res;
	}


	//確認QuestionObject的拖動範圍是否有碰觸到InteractiveTouchRectangleObject
	public InteractiveTouchRectangleObject isPicIntersectInteractTouchObject(HashMap<String, Object> attributeDictionary) {
		// Builds the question's rectangle from its BoundaryPoint bounds and returns the first
		// touch rectangle whose bounds overlap it. For example, (10,10) size 50 and (40,40) size
		// 20 overlap, because the first reaches 60. On a hit the question's XFileName is copied
		// into that rectangle's dictionary; no hit returns null.
		int leftPicQuestion = Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
		int topPicQuestion = Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
		int rightPicQuestion = Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) + leftPicQuestion;
		int bottomPicQuestion = Integer.parseInt(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) + topPicQuestion;

		Rect rectQ = new Rect(leftPicQuestion, topPicQuestion, rightPicQuestion, bottomPicQuestion);

		for (int i = 0; i < interactionObjectList.size(); i++) {
			if (interactionObjectList.get(i).getFormatterType().equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
				HashMap<String, Object> attributeDictionaryI = ((InteractiveTouchRectangleObject) interactionObjectList.get(i)).attributeDictionary;

				int leftI = Integer.parseInt(attributeDictionaryI.get("BoundaryPoint.Bounds.Location.X").toString());
				int topI = Integer.parseInt(attributeDictionaryI.get("BoundaryPoint.Bounds.Location.Y").toString());
				int rightI = Integer.parseInt(attributeDictionaryI.get("BoundaryPoint.Bounds.Size.Width").toString()) + leftI;
				int bottomI = Integer.parseInt(attributeDictionaryI.get("BoundaryPoint.Bounds.Size.Height").toString()) + topI;

				Rect rectI = new Rect(leftI, topI, rightI, bottomI);

				if (Rect.intersects(rectQ, rectI)) {
					attributeDictionaryI.put("XFileName",attributeDictionary.get("XFileName"));
					return ((InteractiveTouchRectangleObject) interactionObjectList.get(i));
				}
			}
		}

		return null;
	}

	/**
	 * Does nothing unless layer indexing is on and the property map has LayerIndex. It then
	 * removes every occurrence of the item, compared by identity, from that layer's list; the view
	 * itself stays attached.
	 */
	public void removeViewFromLayerDic(Object item, Object WhiteboardObjectProperty) {

		if (!Config.layerIndexEnable) {
			return;
		}

		HashMap<String, Object> _dic = (HashMap<String, Object>) WhiteboardObjectProperty;

		if (_dic.containsKey("LayerIndex") == false) {
			return;
		}

		int layer = Integer.valueOf(_dic.get("LayerIndex").toString());

		ArrayList<View> vector;

		if (whiteboardObjectLayerDic.containsKey(layer)) {

			vector = whiteboardObjectLayerDic.get(layer);

			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i) == item) {
					vector.remove(i);
					i--;
				}
			}
		}

	}

	/**
	 * With layer indexing on and LayerIndex present, the view is only recorded in the layer map,
	 * not attached, so adjustLayer must run before it shows. Otherwise the view is attached at
	 * once, a missing LayerIndex is written back into the dictionary, and the view is recorded
	 * under its layer. layerMax always tracks the largest layer seen.
	 */
	public void addViewByLayer(Object item, Object WhiteboardObjectProperty) {
		if (Config.layerIndexEnable) {
			HashMap<String, Object> _dic = (HashMap<String, Object>) WhiteboardObjectProperty;
			if (_dic.containsKey("LayerIndex")) {
				int layer = Integer.valueOf(_dic.get("LayerIndex").toString());
				if (whiteboardObjectLayerDic.containsKey(layer)) {
					whiteboardObjectLayerDic.get(layer).add((View) item);
				}
				else {
					whiteboardObjectLayerDic.put(layer, new ArrayList<View>());
					whiteboardObjectLayerDic.get(layer).add((View) item);
				}
				if (layer > layerMax) {
					layerMax = layer;
				}
				return;
			}
		}

		addView((View) item);
		HashMap<String, Object> _dic = (HashMap<String, Object>) WhiteboardObjectProperty;
		int layer = 0;
		if (_dic.containsKey("LayerIndex") == false) {

			// This first write of the child count is replaced a few lines below by the computed
			// layer.
			_dic.put("LayerIndex", getChildCount());
			int maxLayer = -1;
			// The new layer is one above the highest layer reported by WhiteboardObject children.
			// For example, layers 0, 2 and 5 give 6, and with no WhiteboardObject children four
			// children give 4.
			for (int index = 0; index < getChildCount(); index++) {
				if (getChildAt(index) instanceof WhiteboardObject) {
					// Children whose layer lookup throws are left out of the maximum.
					try {
						WhiteboardObject view = (WhiteboardObject) getChildAt(index);
						if (maxLayer < view.getLayerIndex()) {
							maxLayer = view.getLayerIndex();
						}
					} catch (Exception ex) {

					}
				}
			}
			if (maxLayer == -1) {
				layer = getChildCount();
			} else {
				layer = maxLayer + 1;
			}
			_dic.put("LayerIndex", layer);
		} else {
			layer = Integer.valueOf(_dic.get("LayerIndex").toString());
		}
		if (layer > layerMax) {
			layerMax = layer;
		}
		if (whiteboardObjectLayerDic.containsKey(layer)) {
			whiteboardObjectLayerDic.get(layer).add((View) item);
		} else {
			whiteboardObjectLayerDic.put(layer, new ArrayList<View>());
			whiteboardObjectLayerDic.get(layer).add((View) item);
		}
		if (_dic.get("Identifier") != null) {
			Log.i("LayerIndex", _dic.get("Identifier").toString() + "  index=" + layer);
		}

	}

	// 移到最上層
	public void bringToFront(View targetView) {


		// Moves the target to one above the current maximum unless it is already at or above it,
		// then re-stacks. For example, with layerMax 4 a view at layer 2 moves to 5. layerMax
		// grows by one on every call, and the target must implement LayerAbleChangedObject.
		int maxLayer = layerMax;
		LayerAbleChangedObject layeredTarget = null;
		layeredTarget = ((LayerAbleChangedObject) targetView);
		if (layeredTarget.getLayerIndex() < maxLayer) {
			Log.d(DEV, "移到最上層  targetView from " + layeredTarget.getLayerIndex() + " to " + (maxLayer + 1));
			layeredTarget.setLayerIndex(maxLayer + 1);
		}

		if (layerMax < maxLayer + 1) {
			layerMax = maxLayer + 1;
		}
		updateLayer();
	}

	// 上移一層
	public void bringForward(View targetView) {


		// Finds the nearest layer above the target among the other layered children, up to
		// layerMax, and swaps the two indices. For example, a target at 2 with others at 3 and 5
		// swaps with the view at 3. With nothing above, only the re-stacking happens.
		View viewAbove = null;
		int to = layerMax;
		int from = ((LayerAbleChangedObject) targetView).getLayerIndex();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view != targetView) {
				if (view instanceof LayerAbleChangedObject) {
					if (((LayerAbleChangedObject) view).getLayerIndex() > from
							&& ((LayerAbleChangedObject) view).getLayerIndex() <= to) {
						viewAbove = view;
						to = ((LayerAbleChangedObject) view).getLayerIndex();
					}
				}
			}
		}
		if (viewAbove != null) {
			Log.d(DEV, "上移一層  targetView from " + from + " to " + to);
			((LayerAbleChangedObject) viewAbove).setLayerIndex(from);
			((LayerAbleChangedObject) targetView).setLayerIndex(to);
		}
		updateLayer();
	}

	// 下移一層
	public void bringBackward(View targetView) {

		// Mirror of bringForward: swaps with the nearest layer below the target. The search starts
		// at -1 so a view at layer 0 can be found.
		int from = ((LayerAbleChangedObject) targetView).getLayerIndex();
		View viewBelow = null;
		int to = -1;

		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view != targetView) {
				if (view instanceof LayerAbleChangedObject) {
					if (((LayerAbleChangedObject) view).getLayerIndex() < from
							&& ((LayerAbleChangedObject) view).getLayerIndex() > to) {
						viewBelow = view;
						to = ((LayerAbleChangedObject) view).getLayerIndex();
					}
				}
			}
		}
		if (viewBelow != null) {
			Log.d(DEV, "下移一層  targetView from " + from + " to " + to);
			((LayerAbleChangedObject) viewBelow).setLayerIndex(from);
			((LayerAbleChangedObject) targetView).setLayerIndex(to);
		}
		updateLayer();
	}

	// 移到最下層
	public void bringToBack(View targetView) {

		// A target at layer 0 stays where it is. Otherwise every other layered child moves up by
		// one, the target takes layer 0, and layerMax grows by one so the top view is still
		// walked.
		if (((LayerAbleChangedObject) targetView).getLayerIndex() == 0) {
			Log.d(DEV, "已經是最底層");
			return;
		}

		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view != targetView) {
				if (view instanceof LayerAbleChangedObject) {
					((LayerAbleChangedObject) view).setLayerIndex(((LayerAbleChangedObject) view).getLayerIndex() + 1);
				}
			}
		}
		Log.d(DEV, "移到最下層  targetView from " + ((LayerAbleChangedObject) targetView).getLayerIndex() + " to " + 0);
		((LayerAbleChangedObject) targetView).setLayerIndex(0);
		layerMax++;
		updateLayer();
	}

	/**
	 * Rebuilds the layer map from the indices the children report, detaches all children, and
	 * re-attaches the layered ones from layer 0 to layerMax. The corner watermark goes back on
	 * top, and the draw overlay and handle layout return when the mask confirm bar is visible.
	 * Children that are not LayerAbleChangedObject, or whose index exceeds layerMax, are not
	 * re-attached.
	 */
	public void updateLayer() {
		whiteboardObjectLayerDic.clear();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);

			if (view instanceof LayerAbleChangedObject) {
				LayerAbleChangedObject targetV = (LayerAbleChangedObject) view;

				int layer = targetV.getLayerIndex();
				if (whiteboardObjectLayerDic.containsKey(layer)) {
					whiteboardObjectLayerDic.get(layer).add(view);
				} else {
					whiteboardObjectLayerDic.put(layer, new ArrayList<View>());
					whiteboardObjectLayerDic.get(layer).add(view);
				}
			}

		}

		this.removeAllViews();

		for (int i = 0; i < layerMax + 1; i++) {
			if (whiteboardObjectLayerDic.containsKey(i)) {
				ArrayList<View> vector = whiteboardObjectLayerDic.get(i);
				for (int j = 0; j < vector.size(); j++) {
					this.addView(vector.get(j));
				}
			}
		}

		// The corner watermark is re-attached if the rebuild dropped it, then raised so it stays
		// above every object.
		if (TrialPicture != null) {
			if (TrialPicture.getParent() == null) {
				addView(TrialPicture);
			}
			TrialPicture.bringToFront();
		}

		if (TrialPicture != null) {
			if (Config.enableWatermark == false || beforeWaterMarkOpenDate == true) {
				TrialPicture.setVisibility(View.GONE);
			}
		}

		// 如果畫面上被打開了功能選單，需要將畫筆層移到最上層
		if (Main.controller.maskConfirmLayout != null && Main.controller.maskConfirmLayout.getVisibility() == View.VISIBLE) {
			if (imageSectionDrawView != null) {
				if (imageSectionDrawView.getParent() == null) {
					addView(imageSectionDrawView);
				}
			}

			if (layoutForRectAdjustmentPoint != null) {
				if (layoutForRectAdjustmentPoint.getParent() == null) {
					addView(layoutForRectAdjustmentPoint);
				}
			}
		}

	}

	/**
	 * Unlike adjustLayer, this keeps children attached. Layered views are attached when detached,
	 * or else moved to the end, in layer order, so the final order follows the layers without a
	 * full rebuild. Watermarks are then raised, and the centre image is hidden when disabled.
	 */
	public void adjustLayerByBringToFront() {

		if (Config.layerIndexEnable) {

			for (int i = 0; i < layerMax + 1; i++) {
				if (whiteboardObjectLayerDic.containsKey(i)) {
					ArrayList<View> vector = whiteboardObjectLayerDic.get(i);
					for (int j = 0; j < vector.size(); j++) {
						if (vector.get(j).getParent() == null) {
							this.addView(vector.get(j));
						}
						else {
							vector.get(j).bringToFront();
							vector.get(j).invalidate();
						}
					}
				}
			}
		}

		if (TrialPicture != null) {
			if (TrialPicture.getParent() == null) {
				addView(TrialPicture);
			}
			TrialPicture.bringToFront();
		}

		if (TrialPicture != null) {
			if (Config.enableWatermark == false || beforeWaterMarkOpenDate == true) {
				TrialPicture.setVisibility(View.GONE);
			}
		}

		if (CenterTrialPicture != null) {
			if (CenterTrialPicture.getParent() == null) {
				addView(CenterTrialPicture);
			}
			CenterTrialPicture.bringToFront();
		}

		if (CenterTrialPicture != null) {
			if (Config.getEnableCenterWatermark() == false) {
				CenterTrialPicture.setVisibility(View.GONE);
			}
		}

		if (centerTextWaterMark != null) {
			if (centerTextWaterMark.getParent() == null) {
				addView(centerTextWaterMark);
			}
			centerTextWaterMark.bringToFront();
		}

	}

	/**
	 * Posts this page's finish message to the handler given at construction.
	 */
	public void loadAllFinish() {
		sendFinishHandlerMsg();
	}

	/**
	 * With layer indexing on, detaches all children and re-attaches the mapped views in layer
	 * order. Connectors are held back and added last so they sit above everything else. This is
	 * the step that attaches views addViewByLayer only recorded. Children that are not in the map
	 * are not re-attached. Watermarks then follow on top.
	 */
	public void adjustLayer() {

		if (Config.layerIndexEnable) {

			this.removeAllViews();

			ArrayList<View> connectorObjects = new ArrayList<View>();

			for (int i = 0; i < layerMax + 1; i++) {
				if (whiteboardObjectLayerDic.containsKey(i)) {
					ArrayList<View> vector = whiteboardObjectLayerDic.get(i);
					for (int j = 0; j < vector.size(); j++) {
						if (vector.get(j) instanceof ConnectorObject) {
							connectorObjects.add((vector.get(j)));
						} else {
							this.addView(vector.get(j));
						}
					}
				}
			}
			// ConnectorObject 放在最上層
			for (View v : connectorObjects) {
				this.addView(v);
			}

		}

		if (TrialPicture != null) {
			if (TrialPicture.getParent() == null) {
				addView(TrialPicture);
			}
			TrialPicture.bringToFront();
		}

		if (TrialPicture != null) {
			if (Config.enableWatermark == false || beforeWaterMarkOpenDate == true) {
				TrialPicture.setVisibility(View.GONE);
			}
		}

		if (CenterTrialPicture != null) {
			if (CenterTrialPicture.getParent() == null) {
				addView(CenterTrialPicture);
			}
			CenterTrialPicture.bringToFront();
		}

		if (CenterTrialPicture != null) {
			if (Config.getEnableCenterWatermark() == false) {
				CenterTrialPicture.setVisibility(View.GONE);
			}
		}

		if (centerTextWaterMark != null) {
			if (centerTextWaterMark.getParent() == null) {
				addView(centerTextWaterMark);
			}
			centerTextWaterMark.bringToFront();
		}

	}

	/**
	 * Both autoplay methods do the same thing: they call AutoPlay on each listed video, and skip
	 * the call while the list is null before loadWhiteBoardObject.
	 */
	@Override
	public void autoPlayMedia() {
		if (VideoObjectListV2 != null) {
			for (VideoObjectInterface ele : VideoObjectListV2) {
				ele.AutoPlay();
			}
		}

	}

	@Override
	public void autoPlayMovie() {
		if (VideoObjectListV2 != null) {
			for (VideoObjectInterface ele : VideoObjectListV2) {
				ele.AutoPlay();
			}
		}
	}

	/**
	 * Resets the animation group when there is one; otherwise each WhiteBoardObjectBase resets its
	 * own animation. Skipped entirely when animation is disabled.
	 */
	public void resetAnimation() {
		if (Config.enableAnimation == false) {
			return;
		}

		if (animationGroup != null) {
			animationGroup.reset();
		} else {
			for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
				if (this.whiteBoardObjectList.get(i) instanceof WhiteBoardObjectBase) {
					((WhiteBoardObjectBase) this.whiteBoardObjectList.get(i)).resetAnimation();
				}
			}
		}
	}

	/**
	 * Starts the Shake animation on every child that implements AnimationObject. A failure on one
	 * child is ignored so the rest still run.
	 */
	public void deviceShakeBegan() {
		for (int i = 0; i < getChildCount(); i++) {
			try {
				View targetViewTemp = getChildAt(i);
				if (targetViewTemp instanceof AnimationObject) {
					((AnimationObject) targetViewTemp).startAnimation("Shake");
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Same as deviceShakeBegan with the Blow animation, and it does not check whether animation is
	 * enabled.
	 */
	public void playBlowAnimation() {
		for (int i = 0; i < getChildCount(); i++) {
			try {
				View targetViewTemp = getChildAt(i);
				if (targetViewTemp instanceof AnimationObject) {
					((AnimationObject) targetViewTemp).startAnimation("Blow");
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Starts the Play animation on every AnimationObject child, but only while animation is
	 * enabled.
	 */
	public void playAnimation() {
		if (Config.enableAnimation == false) {
			return;
		}

		Log.i(DEV, page + " playAnimation");

		for (int i = 0; i < getChildCount(); i++) {
			try {
				View targetViewTemp = getChildAt(i);
				if (targetViewTemp instanceof AnimationObject) {
					((AnimationObject) targetViewTemp).startAnimation("Play");
				}
			} catch (Exception ex) {

			}
		}

	}

	/**
	 * Finds the set by identifier, jumps it to its end state, and advances the played-sequence
	 * counter for sequenced sets, those whose sequence is not -1, so the next auto set can start.
	 * Only the first match is used.
	 */
	public void skipAnimationSet(String animationSetName) {

		if (Config.enableAnimation == false) {
			return;
		}

		if (animationGroup != null) {

			if (animationGroup.animationSetArray == null) {
				return;
			}

			for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {

				AnimationSet currentSet = animationGroup.animationSetArray.get(i);

				if (currentSet.getIdentifier().equals(animationSetName)) {
					playAnimationWithAnimationSet(currentSet, true, null);

					if (currentSet.getSequence() != -1) {
						animationGroup._animationPlayedSequence++;
					}

					break;
				}

			}
		}
	}

	/**
	 * Closes any open additional files, then opens the file after startAt in fileNames, or the
	 * first file when startAt is empty, in sequence-play mode. If startAt is the last name nothing
	 * opens. A null whiteBoardObjectList clears the playing flag and returns.
	 */
	public void playAdditionalFileObject(ArrayList<String> fileNames, String startAt) {
		this.closeAdditionalFileObject();
		this.isPlayingAdditionalFileObject = true;
		if (this.whiteBoardObjectList != null) {
			if (this.isPlayingAdditionalFileObject == false) {
				return;
			}
		} else {
			this.isPlayingAdditionalFileObject = false;
			return;
		}

		int startIndex = 0;

		if (startAt.isEmpty() == false) {
			// For example, names a, b, c with startAt b give index 2, so c opens; startAt c
			// returns at once. A startAt not in the list starts from a.
			for (int k = 0; k < fileNames.size(); k++) {
				if (fileNames.get(k).equals(startAt)) {
					if (k == fileNames.size() - 1) {
						// 已經是最後一個了
						return;
					}
					startIndex = k + 1;
				}
			}
		}

		for (int j = 0; j < this.whiteBoardObjectList.size(); j++) {
			Object tempObject = this.whiteBoardObjectList.get(j);
			if (tempObject instanceof AdditionalFileObject) {
				if (this.isPlayingAdditionalFileObject == false) {
					return;
				}
				AdditionalFileObject additionalFileObject = (AdditionalFileObject) tempObject;
				// Only the first additional file whose Identifier matches the chosen name is
				// opened, with the full name list passed on so it can continue the sequence.
				if (additionalFileObject.Identifier.equals(fileNames.get(startIndex))) {
					if (this.isPlayingAdditionalFileObject == false) {
						return;
					}
					additionalFileObject.isShowPlayingState = true;
					additionalFileObject.openAdditionalFileBySequensePlay(false, fileNames);
					break;
				} else {
					if (this.isPlayingAdditionalFileObject == false) {
						return;
					}
				}
			} else {
				if (this.isPlayingAdditionalFileObject == false) {
					return;
				}
			}
		}

	}

	/**
	 * Closes every additional file object that reports itself open, passing false to
	 * closeAdditionalFile.
	 */
	public void closeAdditionalFileObject() {
		if (this.whiteBoardObjectList != null) {
			for (int j = 0; j < this.whiteBoardObjectList.size(); j++) {
				Object tempObject = this.whiteBoardObjectList.get(j);
				if (tempObject instanceof AdditionalFileObject) {
					AdditionalFileObject additionalFileObject = (AdditionalFileObject) tempObject;
					if(additionalFileObject.isOpening) {
						additionalFileObject.closeAdditionalFile(false);
					}	
				}
			}
		}

	}

	// 查詢指定的動畫組合(animationSet)是否正在播放
	public boolean isAnimationPlaying(String animationSetName) {
		// Returns the isPlaying flag of the first set with the name, and false when the group, its
		// set list or the name is missing.
		if (animationGroup == null || animationGroup.animationSetArray == null) {
			return false;
		}

		for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
			AnimationSet currentSet = animationGroup.animationSetArray.get(i);
			if (currentSet.getIdentifier().equals(animationSetName)) {

				return currentSet.isPlaying;

			}
		}

		return false;

	}

	/**
	 * Plays a named set only if it is not already playing. Sets with sequence numbers 0 up to its
	 * own sequence minus one are first jumped to their end state, using the first set found for
	 * each number. The set then plays and the counter moves one past it. For example, sequence 2
	 * jumps sets 0 and 1, plays 2 and leaves the counter at 3; sequence -1 skips nothing and
	 * leaves -1.
	 */
	public void playAnimationSet(String animationSetName) {

		if (Config.enableAnimation == false) {
			return;
		}

		if (animationGroup != null) {

			if (animationGroup.animationSetArray == null) {
				return;
			}

			Log.i(DEV, page + " animationGroup.animationSetArray size = " + animationGroup.animationSetArray.size());

			for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {

				AnimationSet currentSet = animationGroup.animationSetArray.get(i);

				Log.d(DEV, "Set Identifier=" + currentSet.getIdentifier());
				if (currentSet.getIdentifier().equals(animationSetName) && currentSet.isPlaying == false) {
					// Setting isPlaying before playing blocks a second call with the same name
					// until something resets the flag.
					currentSet.isPlaying = true;

					// 先略過序列在此動畫組合之前的動畫
					for (int k = 0; k < currentSet.getSequence(); k++) {
						Log.d("1118", "sequence=" + k);

						for (int j = 0; j < animationGroup.animationSetArray.size(); j++) {
							AnimationSet skipSet = animationGroup.animationSetArray.get(j);
							if (skipSet.getSequence() == k) {
								Log.d("1118",
										"skip=" + skipSet.getSequence() + "  " + skipSet.getIdentifier());
								playAnimationWithAnimationSet(skipSet, true, null);
								break;
							}
						}
					}

					playAnimationWithAnimationSet(currentSet, false, null);

					animationGroup._animationPlayedSequence = currentSet.getSequence();

					if (currentSet.getSequence() != -1) {
						animationGroup._animationPlayedSequence++;
					}

					break;
				}

			}
		}

	}
	
	/**
	 * Timer tasks run on the timer's own thread, so this task only posts an empty message; the
	 * controller work runs in screenShotTimerTaskHandler.
	 */
	public class screenShotTimerTask extends TimerTask{
		@Override
		public void run() {
			screenShotTimerTaskHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Schedules at most one Auto set per call: the first one that is unsequenced or matches the
	 * played-sequence counter. Nothing is scheduled if the group is animating and this set waits
	 * for all to complete. The set is posted after its start time in seconds times 1000, so 1.5
	 * gives 1500 ms.
	 */
	public void autoPlayAnimation() {
		if(!Config.enableAnimation)
			return;
		
		Log.i(DEV, page + " autoPlayAnimation");

		if (animationGroup != null) {
			if (animationGroup.animationSetArray == null) {
				return;
			}
			Log.i(DEV, page + " animationGroup.animationSetArray size = "
					+ animationGroup.animationSetArray.size());
			for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
				AnimationSet animationSet = animationGroup.animationSetArray
						.get(i);
				Log.i(DEV, page + " " + animationSet.getStartType() + ", "
						+ animationSet.getSequence() + " "
						+ animationGroup._animationPlayedSequence);
				if (animationSet.getStartType().equals("Auto")) {
					if (animationSet.getSequence() == -1
							|| (animationSet.getSequence() >= 0 && animationSet
									.getSequence() == animationGroup._animationPlayedSequence)) {
						Log.i(DEV, page + " isAnimating="
								+ animationGroup.isAnimating());
						if (animationGroup.isAnimating()
								&& animationSet.waitAllComplete()) {
							break;
						}
						Log.i(DEV, page + " start PlayAnimation");
						preAnimationSet = animationSet;

						// A repeat of -1 schedules on every call without counting down. A positive
						// repeat is decremented each time, and at 0 the set is no longer posted,
						// but the sequence counter below still advances.
						if (animationSet.repeat - 1 >= 0
								|| animationSet.repeat == -1) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = animationSet;
							animationHandler.sendMessageDelayed(msg,
									(long) (animationSet.getStartTime() * 1000));
							if (animationSet.repeat > 0) {
								animationSet.repeat--;
							}
						}
						if (animationSet.getSequence() != -1) {
							animationGroup._animationPlayedSequence++;
						}
						break;

					}
				}
			}
			return;
		}
		// Without an animation group each whiteboard object starts its Auto animation. Objects
		// that are not AnimationObject throw on the cast and are skipped.
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			try {
				((AnimationObject) whiteBoardObjectList.get(i))
						.startAnimation("Auto");
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Starts the controller's microphone once if any WhiteBoardObjectBase needs it. Other entries
	 * throw on the cast and are skipped.
	 */
	public void autoStartMicrophone() {
		for(int i=0; i<whiteBoardObjectList.size(); i++){
			try{
				if (((WhiteBoardObjectBase) whiteBoardObjectList.get(i)).needMicrophone) {
					Main.controller.microphoneStart();
					break;
				}
			}
			catch(Exception e){
			}
		}
	}
	
	/**
	 * Same as autoStartMicrophone for objects that need the sensor, starting the gravity sensor
	 * once.
	 */
	public void autoStartSensor() {
		for(int i=0; i<whiteBoardObjectList.size(); i++){
			try{
				if (((WhiteBoardObjectBase) whiteBoardObjectList.get(i)).needSenser) {
					Main.controller.gravitySensorStart();
					break;
				}
			}
			catch(Exception e){
			}
		}
	}
	
	// animation判斷
	public boolean hasNextGroupAnimation(String groupIdentifier) {
		// True when the group is animating, or when a Group-started set with this group identifier
		// is unsequenced or next in sequence. An empty set list gives false even while animating,
		// because the animating check sits inside the loop.
		if (animationGroup != null) {


			for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {
				AnimationSet animationSet = animationGroup.animationSetArray
						.get(i);
				Log.i(DEV, page + " " + animationSet.getStartType() + ", "
						+ animationSet.getSequence() + " "
						+ animationGroup._animationPlayedSequence);
				if (animationGroup.isAnimating()) {
					return true;
				}
				if (((animationSet.getStartType().equals("Group")))
						&& animationSet.getGroupIdentifier().equals(
								groupIdentifier)) {
					if (animationSet.getSequence() == -1
							|| (animationSet.getSequence() >= 0 && animationSet
									.getSequence() == animationGroup._animationPlayedSequence)) {
						return true;
					}
				}

			}
		}
		return false;
	}

	// 產生動畫
	public void groupPlayAnimation(String groupIdentifier, Point point) {
		// Runs on a touch of a group. It finds the first Group or Auto set for the identifier that
		// is unsequenced or next in sequence, and schedules it with the touch point in arg1 and
		// arg2, so point must not be null. If the group is busy and the set waits for completion,
		// then with animationSkip the previous set is first snapped to its end; without it nothing
		// plays.
		if(!Config.enableAnimation){
			return;
		}
		Log.i(DEV, page + " groupPlayAnimation " + groupIdentifier);

		if (animationGroup != null) {

			for (int i = 0; i < animationGroup.animationSetArray.size(); i++) {

				AnimationSet animationSet = animationGroup.animationSetArray
						.get(i);
				if ((animationSet.getStartType().equals("Group") || animationSet
						.getStartType().equals("Auto"))
						&& animationSet.getGroupIdentifier().equals(
								groupIdentifier)
						&& (animationSet.getSequence() == -1
							|| (animationSet.getSequence() >= 0 && animationSet
									.getSequence() == animationGroup._animationPlayedSequence))) {
						if (animationGroup.isAnimating()
								&& animationSet.waitAllComplete()) {

							// Skip path: every list of the previous set is finished at once, then
							// the new set is scheduled like the normal path below. For a sequenced
							// set the counter advances here.
							if (Config.animationSkip) {
								if (animationGroup.getAnimatingObject() != null
										&& preAnimationSet != null) {
									for (int j = 0; j < preAnimationSet.animationListArray
											.size(); j++) {
										AnimationList animationList = preAnimationSet.animationListArray
												.get(j);

										Object obj = getObjectWithIdentifier(animationList
												.getWhiteboardObjectIdentifier());
										if (obj != null
												&& obj instanceof WhiteBoardObjectBase) {
											WhiteBoardObjectBase tmpAnimatingObject = (WhiteBoardObjectBase) obj;
											tmpAnimatingObject.playAnimationWithAnimationListImmediateToFinal(animationList);
										}
									}
								}
								// 跳到結尾
								preAnimationSet = animationSet;

								if (animationSet.repeat - 1 >= 0
										|| animationSet.repeat == -1) {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = animationSet;
									msg.arg1 = point.x;
									msg.arg2 = point.y;
									animationHandler.sendMessageDelayed(msg,
											(long) (animationSet
													.getStartTime() * 1000));
									if (animationSet.repeat > 0) {
										animationSet.repeat--;
									}

								}
								if (animationSet.getSequence() != -1) {
									animationGroup._animationPlayedSequence++;
									break;
								}
							}

							break;

						}
						Log.i(DEV, page + " animationSet.repeat="
								+ animationSet.repeat);
						// Normal path: remember the set, post it after its start time, and count
						// down its repeats the same way as autoPlayAnimation.
						preAnimationSet = animationSet;

						if (animationSet.repeat - 1 >= 0
								|| animationSet.repeat == -1) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = animationSet;
							msg.arg1 = point.x;
							msg.arg2 = point.y;
							animationHandler.sendMessageDelayed(msg,
									(long) (animationSet.getStartTime() * 1000));
							if (animationSet.repeat > 0) {
								animationSet.repeat--;
							}

						}
						if (animationSet.getSequence() != -1) {
							animationGroup._animationPlayedSequence++;
						}
						break;

				} else {
						// Sets that do not match still snap the previous set to its end when
						// animationSkip is on, so one touch can finish earlier animations even
						// when nothing new starts.
						if (Config.animationSkip) {
							Log.e(DEV, "aaa  " + animationSet.getSequence()
									+ " "
									+ (animationGroup._animationPlayedSequence - 1));
							if (animationGroup.getAnimatingObject() != null
									&& preAnimationSet != null) {
								for (int j = 0; j < preAnimationSet.animationListArray
										.size(); j++) {
									AnimationList animationList = preAnimationSet.animationListArray
											.get(j);

									Object obj = getObjectWithIdentifier(animationList
											.getWhiteboardObjectIdentifier());
									if (obj != null
											&& obj instanceof WhiteBoardObjectBase) {
										WhiteBoardObjectBase tmpAnimatingObject = (WhiteBoardObjectBase) obj;
										Log.d(DEV,
												"playAnimationWithAnimationListImmediateToFinal");
										tmpAnimatingObject.playAnimationWithAnimationListImmediateToFinal(animationList);
									}
								}
							}
						}
				}
			}
			return;
		}
		// Without an animation group each whiteboard object runs its own group animation for the
		// identifier; objects that are not AnimationObject are skipped.
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			try{
				((AnimationObject) whiteBoardObjectList.get(i))
					.startGroupAnimation(groupIdentifier);
			}
			catch(Exception e){
				
			}
		}
	}

	// 真正動畫內容
	public void playAnimationWithAnimationSet(AnimationSet animationSet,
			boolean immediate, Point point) {
		// Broadcasts the set's identifier for screen sync, then finds the target whiteboard object
		// for each animation list and either jumps it to the final state or plays it. The touch
		// point is passed only for sets started by click. Sets that wait for all to complete reset
		// the group's object list and add each started object to it, so animationGroup must exist
		// for them.
		if(!Config.enableAnimation){
			return;
		}
		if (animationSet.attributes.containsKey("Identifier")) {
			sendScreenSyncMessagePlayAnimation(animationSet.attributes.get(
					"Identifier").toString());
		}
		if (animationSet.waitAllComplete()) {
			animationGroup.animationObjectArray = null;
			animationGroup.animationObjectArray = new ArrayList<Object>();
		}
		for (int j = 0; j < animationSet.animationListArray.size(); j++) {
			AnimationList animationList = animationSet.animationListArray
					.get(j);

			Object obj = getObjectWithIdentifier(animationList
					.getWhiteboardObjectIdentifier());
			if (obj != null) {
				// check obj is or not WhiteBoardObjectBase
				if (obj instanceof WhiteBoardObjectBase) {
					WhiteBoardObjectBase tmpAnimatingObject = (WhiteBoardObjectBase) obj;
					if (immediate) {
						Log.d(DEV, "playAnimationWithAnimationListImmediateToFinal");
						tmpAnimatingObject.playAnimationWithAnimationListImmediateToFinal(animationList);
					} else {
						if (animationSet.getPlayFromClick()) {
							tmpAnimatingObject.playAnimationWithAnimationList(
									animationList, point, animationSet);
						} else {
							tmpAnimatingObject.playAnimationWithAnimationList(
									animationList, null, animationSet);
						}
					}

					if (animationSet.waitAllComplete()) {
						animationGroup.animationObjectArray
								.add(tmpAnimatingObject);
					}
				} else {
					Log.e(DEV, "obj is exist, animation whiteboardObject "
							+ animationList.getWhiteboardObjectIdentifier()
							+ " not found");
				}
			} else {
				Log.e(DEV, "obj is null, animation whiteboardObject "
						+ animationList.getWhiteboardObjectIdentifier()
						+ " not found");
			}

		}
	}
	
	/**
	 * Resets the group when present and stops each object's animation in both cases; the two
	 * branches differ only in that reset.
	 */
	public void stopAnimation() {
		if (animationGroup != null) {
			animationGroup.reset();
			for (int i = 0; i < whiteBoardObjectList.size(); i++) {
				try{
					((AnimationObject) whiteBoardObjectList.get(i))
							.stopAnimation();
				} catch(Exception e){
					
				}
			}
			return;
		}

		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			try{
				((AnimationObject) whiteBoardObjectList.get(i))
					.stopAnimation();
			} catch (Exception e){
				
			}
		}
	}

	/**
	 * Linear search of whiteBoardObjectList for a WhiteBoardObjectBase with the identifier,
	 * returning null when none matches. Objects held only in userCreateObjectList are not found.
	 */
	public Object getObjectWithIdentifier(String Identifier) {
		Object obj = null;
		for (int j = 0; j < whiteBoardObjectList.size(); j++) {
			if (whiteBoardObjectList.get(j) instanceof WhiteBoardObjectBase) {
				if (((WhiteBoardObjectBase) whiteBoardObjectList.get(j))
						.getIdentifier().equals(Identifier)) {
					obj = whiteBoardObjectList.get(j);
					break;
				}
			}
		}
		return obj;
	}

	// animation 結束

	
	@Override
	public List<RelativeLayout.LayoutParams> getVideoPosition() {
		// Layout params of V2 and V3 videos in list order. Returns null, not an empty list, before
		// the video list exists.
		if (VideoObjectListV2 != null) {
			List<RelativeLayout.LayoutParams> ll = new ArrayList<RelativeLayout.LayoutParams>();
			for (VideoObjectInterface o : VideoObjectListV2) {
				if (o instanceof VideoObjectV2) {
					ll.add((RelativeLayout.LayoutParams) ((VideoObjectV2) o).getLayoutParams());

				} else if (o instanceof VideoObjectV3) {
					ll.add((RelativeLayout.LayoutParams) ((VideoObjectV3) o)
							.getLayoutParams());
				}
			}
			return ll;
		}
		return null;
	}

	@Override
	public void stopMedia() {
		if (VideoObjectListV2 != null) {
			for (VideoObjectInterface o : VideoObjectListV2) {
				o.stopVideo();
			}
		}
	}

	@Override
	public void releaseVideo() {
		// Releases videos only when VideoReScale is off; releaseMedia releases them in every case.
		if (VideoObjectListV2 != null) {
			for (VideoObjectInterface o : VideoObjectListV2) {
				if (!Config.VideoReScale) {
					o.release();
				}
			}
		}
	}

	@Override
	public void releaseMedia() {
		if (VideoObjectListV2 != null) {
			for (VideoObjectInterface o : VideoObjectListV2) {
				o.release();
			}
		}
	}
	
	/**
	 * 釋放AdditionalFile
	 */
	@Override
	public void releaseAdditionalObject(){
		// Releases additional file objects among the direct children only; the views stay
		// attached.
		for(int i=0; i<this.getChildCount(); i++){
			if(this.getChildAt(i) instanceof AdditionalFileObject){
				Log.d(DEV, "release AdditionalFileObject 加在ImageSection的View");
				((AdditionalFileObject)this.getChildAt(i)).release();
			}
		}
	}
	
	@Override
	public void reStoreObject(){
		// Asks mask and erasing picture children to restore their state.
		for(int i=0; i<this.getChildCount(); i++){
			if(this.getChildAt(i) instanceof MaskObject){
				((MaskObject)this.getChildAt(i)).restore();
			}
			else if(this.getChildAt(i) instanceof ErasingPictureObject){
				((ErasingPictureObject)this.getChildAt(i)).restore();
			}
		}
	}
	
	public void releaseTextViewObject(){
		if (TextViewObjectList != null) {
			for (TextViewObject object : TextViewObjectList) {
				object.release();
			}
		}
	}
	
	/**
	 * 發出同動
	 * 觸發播放動畫 identifier 是被触发动画的 identifier
	 */
	public void sendScreenSyncMessagePlayAnimation(String identifier){
		// Broadcasts only with screen sync on and this device acting as sender or observable.
		if (Config.screenSynchronousEnable) {
			if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
				Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessagePlayAnimation, identifier);
			}
		}
	}
	
	/**
	 * Cancel and purge drop any scheduled tick, and clearing the field lets a new timer be
	 * created.
	 */
	public void stopScreenShotTimer(){
		if (Main.controller.screenShotTimer != null) {
			Main.controller.screenShotTimer.cancel();
			Main.controller.screenShotTimer.purge();
			Main.controller.screenShotTimer = null;
		}
	}
	
	/**
	 * 發出同動
	 * 同步NOTE singleSlicePageNoteString 只有當前Page的notes
	 */
	public void sendSinglePageNote(){
		// When sending or observable, broadcasts this page's notes built from save(). If a
		// screenshot button exists and the screenshot state is Send, the screenshot timer is
		// restarted: first tick after 600 ms, then every 10 s, although the handler cancels it
		// after the first tick.
		Log.d(DEV,"sendSinglePageNote");
		if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
			String singleSlicePageNoteString = Main.controller.getSinglePageNoteStringbyList(save(), page);
			Main.controller.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncPageNote, singleSlicePageNoteString);
			if(Main.controller.buttonController.screenshotImageButton != null){ //被同步ScreenShot
				Log.d(DEV,"sendSinglePageNote screenShotState="+Main.controller.getScreenShotState());
				if(Main.controller.getScreenShotState() == GlobalSetting.ScreenShotState.Send){
					Log.d(DEV,"sendSinglePageNote Main.controller.screenShotState="+Main.controller.getScreenShotState());
					stopScreenShotTimer(); //先停後開
					Main.controller.screenShotTimer = new Timer(true);
					Main.controller.screenShotTimer.schedule(new screenShotTimerTask(), 600, 10000); // 延遲等notes drawout
				}
			}
		}
	}
	/**
	 * 回傳Object
	 */
	public Object getWhiteBoardObjectByObjectID(String id){
		// Finds an additional-file, introduction or hyperlink object by identifier; other types
		// are ignored, and null means no match.
		Object obj = null;
		for(int i=0; i<whiteBoardObjectList.size(); i++){
			if(whiteBoardObjectList.get(i) instanceof AdditionalFileObject){
				if(((AdditionalFileObject)whiteBoardObjectList.get(i)).Identifier.equals(id)){
					obj = whiteBoardObjectList.get(i);
					break;
				}
			}
			else if(whiteBoardObjectList.get(i) instanceof IntroductionObject){
				if(((IntroductionObject)whiteBoardObjectList.get(i)).Identifier.equals(id)){
					obj = whiteBoardObjectList.get(i);
					break;
				}
			}
			else if(whiteBoardObjectList.get(i) instanceof HyperLinkObject){
				if(((HyperLinkObject)whiteBoardObjectList.get(i)).identifier.equals(id)){
					obj = whiteBoardObjectList.get(i);
					break;
				}
			}
		}
		
		return obj;
	}
	
	/**
	 * 取得additionalFileOpening狀態
	 */
	public boolean getAdditionalFileObjectState(String id){
		// Open state of the first additional file with the identifier; false when none matches or
		// its comparison throws.
		boolean tmpState = false;
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof AdditionalFileObject) {
				AdditionalFileObject getObject = ((AdditionalFileObject) whiteBoardObjectList.get(i));
				try {
					if(id.equals(getObject.Identifier)){
						tmpState = getObject.isOpening;
						break;
					}
				} catch (Exception e) {
				}
			}
		}
		return tmpState;
	}
	
	/**
	 * 打開additionalFileObject
	 */
	public void openAdditionalFileObject(String id) {
		// An empty id does nothing. Every matching object that is not open is opened; the loop
		// does not stop after the first match.
		if (id.equals("")) {
			return;
		}
		Log.d(DEV, DEV + ".openAdditionalFileObject Identifier = " + id);

		// 打開額外檔案用
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof AdditionalFileObject) {
				AdditionalFileObject getObject = ((AdditionalFileObject) whiteBoardObjectList.get(i));
				try {
					if (id.equals(getObject.Identifier)) {
						if (!getObject.isOpening) {
							getObject.openAdditionalFile(false);
						}
					}
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * 關閉additionalFileObjetc
	 */
	public void closeAdditionalFileObject(String id) {
		// Mirror of openAdditionalFileObject: every matching object that is open is closed.
		if (id.equals("")) {
			return;
		}
		Log.d(DEV, DEV + ".closeAdditionalFileObject Identifier = " + id);

		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof AdditionalFileObject) {
				AdditionalFileObject getObject = ((AdditionalFileObject) whiteBoardObjectList.get(i));
				try {
					if (id.equals(getObject.Identifier)) {
						if (getObject.isOpening) {
							getObject.closeAdditionalFile(false);
						}
					}
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * 檢查IntroductionObject狀態
	 * 
	 * @return 是否顯示
	 */
	public boolean getIntroductionObjectState(String id) {
		// The visible flag of the first introduction object with the identifier; false for an
		// empty or unknown id.
		boolean state = false;
		if(id.equals("")){
			return state;
		}
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof IntroductionObject) {
				IntroductionObject io = (IntroductionObject)whiteBoardObjectList.get(i);
				try {
					if (id.equals(io.Identifier)) {
						state = io.visible;
						break;
					}
				} catch (Exception e) {
				}
			}
		}

		return state;
	}
	
	/**
	 * 打開IntroductionObject
	 */
	public void openIntroductionObject(String id, boolean isAnimated){
		// Opens the first matching introduction object with the version-3 view; an empty id does
		// nothing.
		if(id.equals("")){
			return;
		}
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof IntroductionObject) {
				IntroductionObject io = (IntroductionObject)whiteBoardObjectList.get(i);
				try {
					if (id.equals(io.Identifier)) {
						io.openIntroductionViewVer3(isAnimated);
						break;
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 關閉IntroductionObject
	 */
	public void closeIntroductionObject(String id, boolean isAnimated){
		// Closes the first matching introduction object's version-3 view, animated if requested.
		if(id.equals("")){
			return;
		}
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof IntroductionObject) {
				IntroductionObject io = (IntroductionObject)whiteBoardObjectList.get(i);
				try {
					if (id.equals(io.Identifier)) {
						io.closeIntroductionViewVer3(isAnimated);
						break;
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 筆記Object
	 */
	public AnnotationObject addAnnotationObject(List<PointF> textpoint){
		// Creates an annotation from the text points, layers it by its own dictionary, lists it as
		// a note, rescales it, refreshes the gallery hint, and returns the new object.
		final AnnotationObject annotationObject = new jalsanor.hamastars.ebook.WhiteBoardObject.AnnotationObject(
				context);
		annotationObject.setImageSection(this);
		annotationObject.initialFromUserCreate(layoutParams.width, layoutParams.height, textpoint);

		addViewByLayer(annotationObject, annotationObject.attributeDictionary);
		userCreateObjectList.add(annotationObject);
		annotationObject.reScaling(layoutParams.width, layoutParams.height);
		updateGalleryImageByNotes();
		return annotationObject;
	}
	
	/**
	 * 畫筆Object
	 */
	public void addBrushObject(List<PointF> brushpoint){
		// 筆記畫筆物件
		BrushObject brushObject = new BrushObject(context);
		// Builds the stroke with the controller's current pen colour, at the section size.
		brushObject.initialFromUserCreate(layoutParams.width, layoutParams.height, brushpoint, Main.controller.drawColor);
		addViewByLayer(brushObject, brushObject.attributeDictionary);
		// In edit mode the stroke becomes part of the authored page and goes into the whiteboard
		// lists. Otherwise it is a note that is synced, as a dual-sync draw action or as a
		// page-note broadcast, then rescaled and recorded.
		if (GlobalSetting.isEditBook) {// 如果是編輯模式把筆記圖，放在白板層
			whiteBoardObjectList.add(brushObject);
			whiteboardObjectDictionaryArray.add(brushObject.attributeDictionary);
		} else {
			userCreateObjectList.add(brushObject);
			if (GlobalSetting.isDualSyncEnabled) {
				Main.controller.dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.draw, brushObject.attributeDictionary);
			} else {
				this.sendSinglePageNote();
			}
			brushObject.reScaling(layoutParams.width, layoutParams.height);
			updateGalleryImageByNotes();
			if(Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase){
				this.upLoadTinCanRecode("Create", "Brush", Main.controller.CurrentSlice, 3);
			}
			
		}
	}
    
    /**
     * Adds a sticky note at the touch point, resets the touch state and the paste and text box
     * buttons, syncs it, refreshes the gallery hint, and records it when recording is on.
     */
    public void addSticky(int x, int y) {
        StickyObject stickyObject = new StickyObject(context);
        stickyObject.initial(layoutParams.width, layoutParams.height, x, y);
        stickyObject.setImageSection(this);
        addViewByLayer(stickyObject, stickyObject.attributeDictionary);
        userCreateObjectList.add(stickyObject);
        Utility.clearBookTouchState();
        if (Main.controller.buttonController.pasteButton != null)
            Main.controller.buttonController.pasteButton.changeToUnPressedImage();
        if (Main.controller.buttonController.textboxButton != null)
            Main.controller.buttonController.textboxButton.changeToUnPressedImage();
        if (GlobalSetting.isDualSyncEnabled)
            Main.controller.dualSyncController.sendCurrentActionWithDictionary(GlobalSetting.SyncAction.stickyDraw, stickyObject.attributeDictionary);
        else
            sendSinglePageNote();
        updateGalleryImageByNotes();
        // TinCan
        if (Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase) {
            // StickyViewType must be present while recording is on. Text stickies are recorded
            // with recodeCompleCount 1 and other stickies with 2.
            if (stickyObject.attributeDictionary.get("StickyViewType").equals("stickyText")) {
                upLoadTinCanRecode("Create", "TextSticky", Main.controller.CurrentSlice, 1);
            } else {
                upLoadTinCanRecode("Create", "Sticky", Main.controller.CurrentSlice, 2);
            }
        }
    }

    /**
     * Adds a web search object between the two given strings at the touch point, authored in edit
     * mode and a synced note otherwise.
     */
    public void addWebSearch(int x, int y, String start, String end) {
        WebSearchObject webSearchObject = new WebSearchObject(context, this);
        webSearchObject.initial(layoutParams.width, layoutParams.height, x, y, start, end);
        addViewByLayer(webSearchObject, webSearchObject.attributeDictionary);
        if (GlobalSetting.isEditBook) {
            whiteBoardObjectList.add(webSearchObject);
            whiteboardObjectDictionaryArray.add(webSearchObject.attributeDictionary);
        } else {
            userCreateObjectList.add(webSearchObject);
            sendSinglePageNote();
            updateGalleryImageByNotes();
        }
    }

    /**
     * Creates an EditTextObjectV2 from the dragged rectangle with a new random identifier, storing
     * the section size as the reference size. Edit mode adds it to the authored lists; otherwise
     * it becomes a synced note.
     */
    public void addEditTextObject(Rect Bounds) {
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.EditTextObjectFormatter");
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Bounds.left);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Bounds.top);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", Bounds.width());
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", Bounds.height());
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        EditTextObjectV2 editTextObject = new EditTextObjectV2(context);
        editTextObject.setImageSection(this);
        editTextObject.setAttributeDictionary(attributeDictionary);
        editTextObject.setParent(layoutParams.width, layoutParams.height);
        editTextObject.initial(layoutParams.width, layoutParams.height);
        addViewByLayer(editTextObject, attributeDictionary);
        if (GlobalSetting.isEditBook) {
            whiteBoardObjectList.add(editTextObject);
            whiteboardObjectDictionaryArray.add(attributeDictionary);
        } else {
            userCreateObjectList.add(editTextObject);
            sendSinglePageNote();
            updateGalleryImageByNotes();
        }
    }

    /**
     * Centres a frame in the section whose width is half the shorter screen side and whose height
     * is 49/60 of that, with the text area inset by 1.5 paddings and three paddings smaller. For
     * example, a 1200 by 800 screen with a padding of 28 gives a 400 by 326 frame and a 316 by 242
     * text area at 42,42. The external picture's file name becomes its XFileName.
     */
    public void addDialogFrameObject() {
        String XFileName = Main.controller.externalPicturePath.substring(Main.controller.externalPicturePath.lastIndexOf("/") + 1);
        int minSize = Math.min(Config.ScreenWidth, Config.ScreenHeight) / 2;
        int PADDING = (int) (28 * CheckDeviceLayout.scaledRatioByDpi());
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.DialogFrameObjectFormatter");
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.width / 2 - minSize / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.height / 2 - minSize / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", minSize);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", minSize * 49 / 60);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.EditText.X", PADDING * 1.5);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.EditText.Y", PADDING * 1.5);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.EditText.Width", minSize - 3 * PADDING);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.EditText.Height", minSize * 49 / 60 - 3 * PADDING);
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("XFileName", XFileName);
        DialogFrameObject dialogFrameObject = new DialogFrameObject(context);
        dialogFrameObject.setImageSection(this);
        dialogFrameObject.setAttributeDictionary(attributeDictionary);
        dialogFrameObject.setParent(layoutParams.width, layoutParams.height);
        dialogFrameObject.initial(layoutParams.width, layoutParams.height);
        addViewByLayer(dialogFrameObject, attributeDictionary);
        whiteBoardObjectList.add(dialogFrameObject);
        whiteboardObjectDictionaryArray.add(attributeDictionary);
        Main.controller.unsavedExternalUserCreateObjectList.add(dialogFrameObject);
    }

    public void addHyperLinkObject(int x, int y) {
        // Builds a hyperlink dictionary at the touch point with an empty URL. In edit mode it is
        // marked IsGoEzB, otherwise IsNote. Then the input dialog opens; the object is not added
        // to the page here.
        Main.controller.typeOfHyperlink = GlobalSetting.TypeOfHyperlink.normal.toString();
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.HyperLinkObjectFormatter");
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", x);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", y);
        attributeDictionary.put("BorderStyle", "Solid");
        attributeDictionary.put("BorderColor", "0");
        attributeDictionary.put("BorderWidth", "0.0");
        attributeDictionary.put("Brush", "0");
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("InteractiveType", "PathUrl");
        attributeDictionary.put("TypeOfHyperlink", Main.controller.typeOfHyperlink.toString());
        attributeDictionary.put("PathUrl", "");
        if (GlobalSetting.isEditBook) {
            attributeDictionary.put("IsGoEzB", "1");
        } else {
            attributeDictionary.put("IsNote", "1");
        }
        HyperLinkObject hyperLinkObject = new HyperLinkObject(context);
        hyperLinkObject.setAttributeDictionary(attributeDictionary);
        hyperLinkObject.setParent(layoutParams.width, layoutParams.height);
        hyperLinkObject.initial(layoutParams.width, layoutParams.height);
        hyperLinkObject.setImageSection(this);
        hyperLinkObject.showHyperlinkInputDialog(false);
    }

    /**
     * Adds a video-link hyperlink note. Its width is half the section and its height 9/16 of that,
     * so a 1000 wide section gives 500 by 281. The web view is hidden and the thumbnail and play
     * button shown.
     */
    public void addYoutubeHyperLinkObjectNote(int x, int y, String url) {
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.HyperLinkObjectFormatter");
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", x);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", y);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.width / 2 * 9 / 16);
        attributeDictionary.put("BorderStyle", "Solid");
        attributeDictionary.put("BorderColor", "0");
        attributeDictionary.put("BorderWidth", "0.0");
        attributeDictionary.put("Brush", "0");
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("InteractiveType", "PathUrl");
        attributeDictionary.put("TypeOfHyperlink", "youtube");
        attributeDictionary.put("IsNote", "1");
        attributeDictionary.put("PathUrl", url);
        HyperLinkObject hyperLinkObject = new HyperLinkObject(context);
        hyperLinkObject.setAttributeDictionary(attributeDictionary);
        hyperLinkObject.setParent(layoutParams.width, layoutParams.height);
        hyperLinkObject.initial(layoutParams.width, layoutParams.height);
        hyperLinkObject.setImageSection(this);
        hyperLinkObject.setBackground(null);
        hyperLinkObject.getWebView().setVisibility(View.INVISIBLE);
        hyperLinkObject.getYoutubePlayerThumbnail().setVisibility(View.VISIBLE);
        hyperLinkObject.getPlayingButton().setVisibility(View.VISIBLE);
        addViewByLayer(hyperLinkObject, attributeDictionary);
        userCreateObjectList.add(hyperLinkObject);
        Utility.clearBookTouchState();
        if (Main.controller.buttonController.addHyperlinkButton != null)
            Main.controller.buttonController.addHyperlinkButton.changeToUnPressedImage();
        sendSinglePageNote();
        updateGalleryImageByNotes();
    }

    /**
     * Shows a one-option chooser. Tapping the option builds a .dat target path in the resource
     * directory from the slice and a random UUID, stores path and touch point in the controller,
     * and starts the pick activity with request code 200 for import or 206 for erasing pictures.
     * Other touch states start nothing.
     */
    public void showImportPictureDialog(
            final int x, final int y, final GlobalSetting.CurrentTouchState currentTouchState) {
        Utility.clearBookTouchState();
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(Config.StringsDic.get("imageSource"));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView mediaLibrary = new TextView(context);
        mediaLibrary.setText(Config.StringsDic.get("mediaLibrary"));
        mediaLibrary.setTextColor(Color.BLACK);
        mediaLibrary.setGravity(Gravity.CENTER);
        mediaLibrary.setPadding(25, 15, 25, 15);
        mediaLibrary.setTextSize(25);
        mediaLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = Config.getTargetDirectoryPath()
                        + File.separator + Config.ResourceDirectoryPath + File.separator;
                File folder = new File(
                        path + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat");
                Main.controller.externalPicturePath = folder.getAbsolutePath();
                Main.controller.externalPictureX = x;
                Main.controller.externalPictureY = y;
                Intent intent = new Intent(Config.PackageName + ".ACTION_PICK");
                if (currentTouchState.equals(GlobalSetting.CurrentTouchState.importPic)) {
                    ((Activity) context).startActivityForResult(intent, 200);
                } else if (currentTouchState.equals(GlobalSetting.CurrentTouchState.erasingPicture)) {
                    ((Activity) context).startActivityForResult(intent, 206);
                }
                dialog.cancel();
            }
        });
        layout.addView(mediaLibrary);
        dialog.setView(layout);
        dialog.show();
    }

    /**
     * Stores the touch point and opens the cloud material view, telling it which section to add
     * to.
     */
    public void addImportByCloudMaterial(int x, int y) {
        Main.controller.externalPictureX = x;
        Main.controller.externalPictureY = y;
        Main.controller.cloudmaterialView.setVisibility(View.VISIBLE);
        Main.controller.cloudmaterialView.imageSection = this;
        Main.controller.cloudmaterialView.start();
    }

    /**
     * Stores the touch point for the later add call, starts a multiple pick with request code 201,
     * and resets the touch state and the rotation button.
     */
    public void selecteRotationPictureToAddWhiteBoard(int x, int y) {
        Main.controller.externalPictureX = x;
        Main.controller.externalPictureY = y;
        Intent intent = new Intent(Config.PackageName + ".ACTION_MULTIPLE_PICK");
        ((Activity) context).startActivityForResult(intent, 201);
        Utility.clearBookTouchState();
        Main.controller.buttonController.addRotationObjectButton.changeToUnPressedImage();
    }

    /**
     * Same as the rotation pick but with request code 204 and the slideshow button.
     */
    public void selecteSlideShowPictureToAddWhiteBoard(int x, int y) {
        Main.controller.externalPictureX = x;
        Main.controller.externalPictureY = y;
        Intent intent = new Intent(Config.PackageName + ".ACTION_MULTIPLE_PICK");
        ((Activity) context).startActivityForResult(intent, 204);
        Utility.clearBookTouchState();
        Main.controller.buttonController.slideShowButton.changeToUnPressedImage();
    }

    /**
     * Same as the rotation pick but with request code 202 and the picture-scroll button.
     */
    public void selectePictureScrollToAddWhiteBoard(int x, int y) {
        Main.controller.externalPictureX = x;
        Main.controller.externalPictureY = y;
        Intent intent = new Intent(Config.PackageName + ".ACTION_MULTIPLE_PICK");
        Log.i(DEV, "Class Name:" + Config.PackageName + ".ACTION_MULTIPLE_PICK");
        ((Activity) context).startActivityForResult(intent, 202);
        Utility.clearBookTouchState();
        Main.controller.buttonController.addPictureScrollObjectButton.changeToUnPressedImage();
    }

    /**
     * Copies every selected file into the resource directory under a new .dat name, sizes the
     * object from the first file with getPictureSize, and centres it on the stored touch point. At
     * least one file must be selected. The object is added to the authored lists and the unsaved
     * list.
     */
    public void addRotationObject(String[] selectedItems, HashMap<String, Object> configs) {
        String path = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
        String[] XFileNames = new String[selectedItems.length];
        for (int i = 0; i < selectedItems.length; i++) {
            XFileNames[i] = "pic_" + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat";
            FileOperation.copyFile(selectedItems[i], path + XFileNames[i]);
        }
        Rect bounds = getPictureSize(path + XFileNames[0], true);
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.RotationImageObjectFormatter");
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - bounds.width() / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - bounds.height() / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", bounds.width());
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", bounds.height());
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("Looping", "1");
        attributeDictionary.put("ForeColor", "-16777216");
        attributeDictionary.put("BackColor", "-16777216");
        attributeDictionary.put("Name", "3602");
        attributeDictionary.put("PixelSize", "3");
        attributeDictionary.put("Scale.X", "1.165364583");
        attributeDictionary.put("Scale.Y", "1.165364583");
        attributeDictionary.put("_CustomerCusor", "radioButtonDefault");
        attributeDictionary.put("IsSelected", "0");
        attributeDictionary.put("OrderIndex", "1");
        attributeDictionary.put("Visible", "1");
        attributeDictionary.put("BorderStyle", "Solid");
        attributeDictionary.put("ShapeStyle", "Rectangle");
        attributeDictionary.put("BorderColor", "1526661120");
        attributeDictionary.put("BorderWidth", "3");
        attributeDictionary.put("Brush", "-16777216");
        attributeDictionary.put("Description", "");
        attributeDictionary.put("RectangleOrderIndex", "0");
        attributeDictionary.put("PinchZoom", "0");
        // Caller configs override the defaults above, each value turned into a string.
        for (String key : configs.keySet()) {
            attributeDictionary.put(key, configs.get(key).toString());
        }
        ArrayList<HashMap<String, Object>> XFileNameList = new ArrayList<HashMap<String, Object>>();
        for (String XFileName : XFileNames) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("XFileName", XFileName);
            map.put("XFileNameMapping", XFileName);
            XFileNameList.add(map);
        }
        attributeDictionary.put("XFileNameList", XFileNameList);
        RotationImageObject rotationImageObject = new RotationImageObject(context);
        rotationImageObject.setImageSection(this);
        rotationImageObject.page = page;
        rotationImageObject.setAttributeDictionary(attributeDictionary);
        rotationImageObject.intital(layoutParams.width, layoutParams.height);
        addViewByLayer(rotationImageObject, attributeDictionary);
        whiteBoardObjectList.add(rotationImageObject);
        whiteboardObjectDictionaryArray.add(attributeDictionary);
        Main.controller.unsavedExternalUserCreateObjectList.add(rotationImageObject);
    }

    /**
     * Same flow as addRotationObject for a slideshow, with a fade-out cutscene and looping by
     * default.
     */
    public void addSlideShowObject(String[] selectedItems, HashMap<String, Object> configs) {
        String path = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
        String[] XFileNames = new String[selectedItems.length];
        for (int i = 0; i < selectedItems.length; i++) {
            XFileNames[i] = "pic_" + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat";
            FileOperation.copyFile(selectedItems[i], path + XFileNames[i]);
        }
        Rect bounds = getPictureSize(path + XFileNames[0], true);
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.SlideshowObjectFormatter");
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - bounds.width() / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - bounds.height() / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", bounds.width());
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", bounds.height());
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("ForeColor", "-16777216");
        attributeDictionary.put("BackColor", "-16776961");
        attributeDictionary.put("Name", "3601");
        attributeDictionary.put("PixelSize", "3");
        attributeDictionary.put("Scale.X", "1.181372549020");
        attributeDictionary.put("Scale.Y", "1.181937172775");
        attributeDictionary.put("_CustomerCusor", "radioButtonDefault");
        attributeDictionary.put("IsSelected", "0");
        attributeDictionary.put("OrderIndex", "1");
        attributeDictionary.put("Visible", "1");
        attributeDictionary.put("BorderStyle", "Solid");
        attributeDictionary.put("ShapeStyle", "Rectangle");
        attributeDictionary.put("BorderColor", "1526661120");
        attributeDictionary.put("BorderWidth", "3");
        attributeDictionary.put("Brush", "-16777216");
        attributeDictionary.put("Description", "");
        attributeDictionary.put("RectangleOrderIndex", "0");
        attributeDictionary.put("Looping", "1");
        attributeDictionary.put("Cutscenes", "Fadeout");
        for (String key : configs.keySet()) {
            attributeDictionary.put(key, configs.get(key).toString());
        }
        ArrayList<HashMap<String, Object>> XFileNameList = new ArrayList<HashMap<String, Object>>();

        for (String XFileName : XFileNames) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("XFileName", XFileName);
            map.put("XFileNameMapping", XFileName);
            XFileNameList.add(map);
        }
        attributeDictionary.put("XFileNameList", XFileNameList);
        SlideshowObject slideshowObject = new SlideshowObject(context);
        slideshowObject.imageSection = this;
        slideshowObject.setPage(page);
        slideshowObject.setAttributeDictionary(attributeDictionary);
        slideshowObject.intital(layoutParams.width, layoutParams.height);
        addViewByLayer(slideshowObject, attributeDictionary);
        whiteBoardObjectList.add(slideshowObject);
        whiteboardObjectDictionaryArray.add(attributeDictionary);
        Main.controller.unsavedExternalUserCreateObjectList.add(slideshowObject);
    }

    /**
     * The first file's .dat twin is measured, and the shorter side of the result gives a square.
     * Up to six files get the face positions Top, Bottom, Front, Back, Left and Right in order;
     * extra files are ignored. The file names are stored without their folder.
     */
    public void addExternalPanoramaObject(String[] selectedItems) {
        String XFileName = selectedItems[0];
        XFileName = XFileName.substring(0, XFileName.lastIndexOf(".")) + ".dat";
        Rect bounds = getPictureSize(XFileName, true);
        int edgeLength = Math.min(bounds.width(), bounds.height());
        HashMap<String, Object> attributeDictionary = new HashMap<String, Object>();
        attributeDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.PanoramaObjectFormatter");
        attributeDictionary.put("Identifier", UUID.randomUUID().toString());
        attributeDictionary.put("BackColor", "-16776961");
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - edgeLength / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - edgeLength / 2);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", edgeLength);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", edgeLength);
        attributeDictionary.put("ForeColor", "255");
        attributeDictionary.put("InitialTargetSize.Width", layoutParams.width);
        attributeDictionary.put("InitialTargetSize.Height", layoutParams.height);
        attributeDictionary.put("Name", "3603");
        attributeDictionary.put("PixelSize", "3.0000");
        attributeDictionary.put("Scale.X", "0.850000000000");
        attributeDictionary.put("Scale.Y", "0.848979591837");
        attributeDictionary.put("_CustomerCusor", "radioButtonDefault");
        attributeDictionary.put("IsSelected", "0");
        attributeDictionary.put("OrderIndex", "1");
        attributeDictionary.put("Visible", "0");
        attributeDictionary.put("BorderStyle", "Solid");
        attributeDictionary.put("ShapeStyle", "Rectangle");
        attributeDictionary.put("BorderColor", "255");
        attributeDictionary.put("BorderWidth", "12");
        attributeDictionary.put("Brush", "-16777216");
        attributeDictionary.put("Description", "");
        attributeDictionary.put("RectangleOrderIndex", "0");
        attributeDictionary.put("Size", "1.0000");
        attributeDictionary.put("PlayMode", "Auto");
        attributeDictionary.put("AutoplayInterval", "500");
        attributeDictionary.put("Cutscenes", "None");
        ArrayList<HashMap<String, Object>> XFileNameList = new ArrayList<HashMap<String, Object>>();
        int count = 0;
        String[] position = {"Top", "Bottom", "Front", "Back", "Left", "Right"};
        for (String fileName : selectedItems) {
            String newFileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("XFileName", newFileName);
            map.put("XFileNameMapping", newFileName);
            map.put("Position", position[count]);
            XFileNameList.add(map);
            count++;
            if (count == position.length)
                break;
        }
        attributeDictionary.put("XFileNameList", XFileNameList);
        PanoramaObject panoramaObject = new PanoramaObject(context);
        panoramaObject.page = page;
        panoramaObject.setAttributeDictionary(attributeDictionary);
        panoramaObject.intital(layoutParams.width, layoutParams.height);
        addViewByLayer(panoramaObject, attributeDictionary);
        whiteBoardObjectList.add(panoramaObject);
        whiteboardObjectDictionaryArray.add(attributeDictionary);
        Main.controller.unsavedExternalUserCreateObjectList.add(panoramaObject);
    }

    /**
     * Runs on a worker thread. It shows the spinner, copies the files, scales each image to the
     * first image's size, and stitches them vertically or horizontally according to Orientation.
     * The strip is saved, then the dictionary goes to handler message 2 so the view is built on
     * the handler's thread. panelAttribute must supply Orientation, Paging and Looping.
     */
    public void addPictureScrollObject(final String filePathList[],final HashMap<String, Object> panelAttribute) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                String targetDir = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
                String fileName[] = new String[filePathList.length];

                for (int i = 0; i < filePathList.length; i++) {
                    fileName[i] = "pic_" + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString() + ".dat";
                    FileOperation.copyFile(filePathList[i], targetDir + fileName[i]);
                }

                // The target size comes from the first copied file, measured with the same rule as
                // the other picture imports.
                Rect rect = getPictureSize(targetDir + fileName[0], true);
                HashMap<String, Object> dict = new HashMap();
                dict.put("FormatterType", "Wellero.AddIns.Whiteboard.PictureScrollObjectFormatter");
                dict.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width() / 2);
                dict.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height() / 2);
                dict.put("BoundaryPoint.Bounds.Size.Width", rect.width());
                dict.put("BoundaryPoint.Bounds.Size.Height", rect.height());
                dict.put("InitialTargetSize.Width", layoutParams.width);
                dict.put("InitialTargetSize.Height", layoutParams.height);
                dict.put("Identifier", UUID.randomUUID().toString());
                dict.put("BackColor", "-16776961");
                dict.put("ForeColor", "255");
                dict.put("Name", "xxx");
                dict.put("PixelSize", "3");
                dict.put("Scale.X", "1.165364583");
                dict.put("Scale.Y", "1.165364583");
                dict.put("_CustomerCusor", "radioButtonDefault");
                dict.put("IsSelected", "0");
                dict.put("OrderIndex", "1");
                dict.put("Visible", "1");
                dict.put("BorderStyle", "Solid");
                dict.put("ShapeStyle", "Rectangle");
                dict.put("BorderColor", "255");
                dict.put("BorderWidth", "12");
                dict.put("Brush", "-16777216");
                dict.put("Description", "");
                dict.put("RectangleOrderIndex", "0");
                dict.put("XFileName", "");
                dict.put("PlayingInterval", "33");
                dict.put("ScrollType", "Default");
                dict.put("Wrap", "1");
                dict.put("Tilt", "0");
                dict.put("Spacing", "0");
                dict.put("ImageSize.Width", "0");
                dict.put("ImageSize.Height", "0");
                dict.put("ElementScale.X", "1");
                dict.put("ElementScale.Y", "1");
                dict.put("XFileNameMapping", "");
                dict.put("TapZoom", "1");
                dict.put("PinchZoom", "1");
                for (String key : panelAttribute.keySet()) {
                    dict.put(key, panelAttribute.get(key));
                }

                List<HashMap<String, String>> xFileNameGroup = new ArrayList<>();
                List<Bitmap> subBitmapList = new ArrayList<>();
                Bitmap bitmap = null;
                int WIDTH = rect.width(), HEIGHT = rect.height();
                for (int i = 0; i < fileName.length; i++) {
                    HashMap<String, String> xFileNameHash = new HashMap<>();
                    xFileNameHash.put("XFileName", fileName[i]);
                    xFileNameGroup.add(xFileNameHash);
                    Bitmap subBitmap = Main.loader.LoadImage(fileName[i]);
                    // Each image is scaled to the target rect; for example 800 by 600 into 400 by
                    // 300 gives 0.5 both ways.
                    float scaleWidth = (float) rect.width() / subBitmap.getWidth();
                    float scaleHeight = (float) rect.height() / subBitmap.getHeight();
                    Log.i(DEV, "scaleWidth:" + scaleWidth + " scaleHeight:" + scaleHeight);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    Bitmap scaledBitmap = Bitmap.createBitmap(subBitmap, 0, 0, subBitmap.getWidth(), subBitmap.getHeight(), matrix, true);
                    if (dict.get("Orientation").equals("vertical")) {
                        bitmap = FileOperation.combineBitmaps(bitmap, scaledBitmap, "VERTICAL", WIDTH, HEIGHT);
                    } else {
                        bitmap = FileOperation.combineBitmaps(bitmap, scaledBitmap, "horizontal", WIDTH, HEIGHT);
                    }

                    subBitmapList.add(subBitmap);

                }
                String dataName = "pic_" + Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString();
                // The combined strip is saved with a .dat extension while XFileName names it with
                // .jpg, the same pairing the picture add methods use. The source bitmaps are
                // recycled only when a strip was made.
                if (bitmap != null) {
                    BitmapOperation.saveBitmapToFile(bitmap, Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath, dataName + ".dat");
                    bitmap.recycle();
                    for (Bitmap tmpBitmap : subBitmapList) {
                        tmpBitmap.recycle();
                    }
                }
                dict.put("XFileName", dataName + ".jpg");
                dict.put("XFileNameList", xFileNameGroup);

                // The dictionary is appended from the worker thread, before the spinner hides and
                // before the view exists.
                whiteboardObjectDictionaryArray.add(dict);
                handler.sendEmptyMessage(1);

                Message message = new Message();
                message.what = 2;
                message.obj = dict;

                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Adds a search hand directly with addView, outside the layer map, using the section
     * dictionary and text positions; releaseSearchObject removes it.
     */
    public void addSearchHand(int x, int y) {//放search hand

        SearchHandObject searchHand = new SearchHandObject(context);
        searchHand.setAttributeDictionary(sectionDictionary);
        searchHand.setTextPositionDictionaryArrayAttribute(textPositionDictionaryArrayAttribute);
        searchHand.initial(layoutParams.width, layoutParams.height, x, y);
        addView(searchHand);
    }

    @Override
    public void addErasingPicture(String filePath) {
        // Sizes the picture with getPictureSize. It is centred in the section when the stored
        // touch point is (-1,-1), otherwise centred on that point. It is added only when its
        // background bitmap loaded, and released otherwise.
        Rect rect = getPictureSize(filePath, true);

        String xFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        String dataFileName = xFileName.substring(0, xFileName.lastIndexOf(".")) + ".jpg";
        HashMap<String, Object> dict = new HashMap<>();

        if (Main.controller.externalPictureX == -1 && Main.controller.externalPictureY == -1) {
            dict.put("BoundaryPoint.Bounds.Location.X", (layoutParams.width - rect.width()) / 2);
            dict.put("BoundaryPoint.Bounds.Location.Y", (layoutParams.height - rect.height()) / 2);
        } else {
            dict.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width() / 2);
            dict.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height() / 2);
        }

        dict.put("BoundaryPoint.Bounds.Size.Width", rect.width());
        dict.put("BoundaryPoint.Bounds.Size.Height", rect.height());
        dict.put("InitialTargetSize.Width", layoutParams.width);
        dict.put("InitialTargetSize.Height", layoutParams.height);
        dict.put("FormatterType", "Wellero.AddIns.Whiteboard.ErasingPictureObjectFormatter");
        dict.put("Identifier", UUID.randomUUID().toString());
        dict.put("BackColor", "-16776961");
        dict.put("Name", "xxx");
        dict.put("PixelSize", "3");
        dict.put("Scale.X", "1.165364583");
        dict.put("Scale.Y", "1.165364583");
        dict.put("_CustomerCusor", "radioButtonDefault");
        dict.put("IsSelected", "0");
        dict.put("OrderIndex", "1");
        dict.put("Visible", "1");
        dict.put("BorderStyle", "Solid");
        dict.put("ShapeStyle", "Rectangle");
        dict.put("BorderColor", "16777215");
        dict.put("BorderWidth", "3");
        dict.put("ForeColor", "255");
        dict.put("Brush", "16777216");
        dict.put("RectangleOrderIndex", "0");
        dict.put("Alpha", "1");
        dict.put("XFileName", dataFileName);
        dict.put("Rotate", "0");
        dict.put("RectangleObjectId", "00000000-0000-0000-0000-000000000000");
        dict.put("IsVisibleOfAnimationInitial", "false");
        dict.put("AnimationTemplate", "");

        ErasingPictureObject erasingPictureObject = new ErasingPictureObject(context);
        erasingPictureObject.setAttributeDictionary(dict);
        erasingPictureObject.imageSection = this;
        erasingPictureObject.initial(layoutParams.width, layoutParams.height);
        erasingPictureObject.reScaling(layoutParams.width, layoutParams.height);
        if (erasingPictureObject.backgroundBitmap != null) {
            addViewByLayer(erasingPictureObject, dict);
            whiteBoardObjectList.add(erasingPictureObject);
            whiteboardObjectDictionaryArray.add(dict);
            Main.controller.unsavedExternalUserCreateObjectList.add(erasingPictureObject);
        } else {
            erasingPictureObject.release();
        }

    }

    /**
     * Builds a filled mask from the selection rectangle and fill colour of the draw view of the
     * controller's current section, not of this instance, so that view must exist.
     */
    public void addMaskObject() {
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("FormatterType", "Wellero.AddIns.Whiteboard.MaskingRectangleObjectFormatter");
        dict.put("Identifier", UUID.randomUUID().toString());
        dict.put("BackColor", "-16776961");

        dict.put("BoundaryPoint.Bounds.Location.X", Main.controller.imageSection.imageSectionDrawView.rect.left);
        dict.put("BoundaryPoint.Bounds.Location.Y", Main.controller.imageSection.imageSectionDrawView.rect.top);
        dict.put("BoundaryPoint.Bounds.Size.Width", Main.controller.imageSection.imageSectionDrawView.rect.right - Main.controller.imageSection.imageSectionDrawView.rect.left);
        dict.put("BoundaryPoint.Bounds.Size.Height", Main.controller.imageSection.imageSectionDrawView.rect.bottom - Main.controller.imageSection.imageSectionDrawView.rect.top);


        dict.put("InitialTargetSize.Width", layoutParams.width);
        dict.put("InitialTargetSize.Height", layoutParams.height);
        dict.put("Name", "xxx");
        dict.put("PixelSize", "3");
        dict.put("Scale.X", "1");
        dict.put("Scale.Y", "1");
        dict.put("_CustomerCusor", "radioButtonDefault");
        dict.put("IsSelected", "0");
        dict.put("OrderIndex", "1");
        dict.put("Visible", "1");
        dict.put("BorderStyle", "Solid");
        dict.put("ShapeStyle", "FillRectangle");
        dict.put("BorderWidth", "3");
        dict.put("BorderColor", "16777215");
        dict.put("ForeColor", "-16777216");
        dict.put("Brush", Main.controller.imageSection.imageSectionDrawView.fillColor);
        dict.put("RectangleOrderIndex", "0");
        dict.put("Alpha", "1");
        dict.put("Rotate", "0");
        dict.put("BackgroundXFileName", "");
        dict.put("BrushColor", Main.controller.imageSection.imageSectionDrawView.fillColor);

        MaskObject maskObject = new MaskObject(context);
        maskObject.page = page;
        maskObject.imageSection = this;
        maskObject.setAttributeDictionary(dict);
        maskObject.initial(layoutParams.width, layoutParams.height);
        addViewByLayer(maskObject, dict);
        whiteBoardObjectList.add(maskObject);
        whiteboardObjectDictionaryArray.add(dict);
    }

    @Override
    public void addExternalPicture(String filePath) {
        Rect rect = getPictureSize(filePath, true);

        String xFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        String dataFileName = xFileName.substring(0, xFileName.lastIndexOf(".")) + ".jpg";
        HashMap<String, Object> dict = new HashMap<>();
        if (Main.controller.externalPictureX == -1 && Main.controller.externalPictureY == -1) {
            dict.put("BoundaryPoint.Bounds.Location.X", (layoutParams.width - rect.width()) / 2);
            dict.put("BoundaryPoint.Bounds.Location.Y", (layoutParams.height - rect.height()) / 2);
        } else {
            dict.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width() / 2);
            dict.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height() / 2);
        }
        dict.put("BoundaryPoint.Bounds.Size.Width", rect.width());
        dict.put("BoundaryPoint.Bounds.Size.Height", rect.height());
        dict.put("InitialTargetSize.Width", layoutParams.width);
        dict.put("InitialTargetSize.Height", layoutParams.height);

        dict.put("BackColor", "-16776961");
        dict.put("ForeColor", "255");
        dict.put("Name", "xxx");
        dict.put("PixelSize", "3");
        dict.put("Scale.X", "1.165364583");
        dict.put("Scale.Y", "1.165364583");
        dict.put("_CustomerCusor", "radioButtonDefault");
        dict.put("IsSelected", "0");
        dict.put("OrderIndex", "1");
        dict.put("Visible", "0");
        dict.put("BorderStyle", "Solid");
        dict.put("ShapeStyle", "Rectangle");
        dict.put("BorderColor", "16777215");
        dict.put("BorderWidth", "3");
        dict.put("Brush", "-16777216");
        dict.put("RectangleOrderIndex", "0");
        dict.put("isPictureDragObject", "0");
        dict.put("Alpha", "1");
        dict.put("Identifier", UUID.randomUUID().toString());
        dict.put("XFileName", dataFileName);
        dict.put("Rotate", "0");

        if (GlobalSetting.isEditBook) {
            dict.put("FormatterType", "Wellero.AddIns.Whiteboard.PictureObjectFormatter");
            PictureObject object = new PictureObject(this.context);
            object.imageSection = this;
            object.setAttributeDictionary(dict);
            object.intital(layoutParams.width, layoutParams.height);
            if (object.pictureImage.getDrawable() != null) {
                addViewByLayer(object, dict);
                whiteBoardObjectList.add(object);
                whiteboardObjectDictionaryArray.add(dict);
                Main.controller.unsavedExternalUserCreateObjectList.add(object);
            } else {
                object.release();
            }
        } else {
            dict.put("FormatterType", "Wellero.AddIns.Whiteboard.PhotoObjectFormatter");
            PhotoObject object = new PhotoObject(this.context);
            object.imageSection = this;
            object.setAttributeDictionary(dict);
            object.initial(layoutParams.width, layoutParams.height);
            if (object.getBackground() != null) {
                addViewByLayer(object, dict);
                userCreateObjectList.add(object);
                sendSinglePageNote();
                updateGalleryImageByNotes();
                Main.controller.unsavedExternalUserCreateObjectList.add(object);
            } else {
                object.release();
            }
        }

    }

    @Override
    public void addStampPicture(String filePath) {
        // Decodes only the bounds to get the aspect ratio. The width is a sixth of the shorter
        // section side: a 1200 by 900 section gives 150, and a 400 by 200 image then gives 150 by
        // 75. The stamp is centred on the stored touch point.
        Rect rect = new Rect(0, 0, 80, 80);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        int minValue = Math.min(layoutParams.width, layoutParams.height);

        int max = minValue / 6;
        BitmapFactory.decodeFile(filePath, o);
        float aspectRatio = (float) o.outHeight / o.outWidth;
        rect.right = max;
        rect.bottom = (int) (((float) max) * aspectRatio);

        String xFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        String dataFileName = xFileName.substring(0, xFileName.lastIndexOf(".")) + ".dat";

        HashMap<String, Object> dict = new HashMap<>();

        dict.put("FormatterType", "Wellero.AddIns.Whiteboard.StampObjectFormatter");
        dict.put("BoundaryPoint.Bounds.Location.X", Main.controller.externalPictureX - rect.width() / 2);
        dict.put("BoundaryPoint.Bounds.Location.Y", Main.controller.externalPictureY - rect.height() / 2);
        dict.put("BoundaryPoint.Bounds.Size.Width", rect.width());
        dict.put("BoundaryPoint.Bounds.Size.Height", rect.height());
        dict.put("InitialTargetSize.Width", layoutParams.width);
        dict.put("InitialTargetSize.Height", layoutParams.height);
        dict.put("Identifier", UUID.randomUUID().toString());
        dict.put("XFileName", dataFileName);

        PictureObject object = new PictureObject(this.context);
        object.isStamp=true;
        object.imageSection = this;
        object.setAttributeDictionary(dict);

        object.intital(layoutParams.width, layoutParams.height);
        if (object.pictureImage.getDrawable() != null) {
            addViewByLayer(object, dict);
            whiteBoardObjectList.add(object);
            whiteboardObjectDictionaryArray.add(dict);
            Main.controller.unsavedExternalUserCreateObjectList.add(object);
        } else {
            object.release();
        }

    }

	@Override
	public void addExternalVideo(String fullFileName) {
		// Sizes the video from its first frame: the frame's longer side maps to half the shorter
		// section side. For example, a 1000 by 800 section and a 1920 by 1080 frame give 400 by
		// 225. Without a frame the box stays 500 by 400.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		retriever.setDataSource(fullFileName);
		Bitmap bitmap = retriever.getFrameAtTime();
		int a = Math.min(layoutParams.width, layoutParams.height) / 2;
		Rect r;
		r = new Rect(0, 0, 5 * a / 4, a);
		if (bitmap != null) {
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
		String FileName = fullFileName.substring(
				fullFileName.lastIndexOf("/") + 1, fullFileName.length());
		String TargetVideoName = FileName
				.substring(0, FileName.lastIndexOf(".")) + ".dat";

		HashMap<String, Object> videoAttributeDic = new HashMap<String, Object>();
		videoAttributeDic.put("FormatterType",
				"Wellero.AddIns.Whiteboard.VideoObjectFormatter");

		// A stored touch point of (-1,-1) centres the video in the section; any other point
		// centres it on that point.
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

		// In edit mode the video also gets a red selection rectangle with eight resize handles.
		// The rectangle is centred in the section whatever the touch point was.
		if (GlobalSetting.isEditBook) {
			whiteBoardObjectList.add(object);
			whiteboardObjectDictionaryArray.add(videoAttributeDic);

			if (imageSectionDrawView == null) {
				imageSectionDrawView = new ImageSectionDrawView(context);
				addView(imageSectionDrawView, new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			}
			imageSectionDrawView.setVisibility(View.VISIBLE);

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
			}

			// The handles resize the video added last.
			Main.controller.rectAdjustmentPointEventFunction
					.setVideoObject(object);
			layoutForRectAdjustmentPoint.setVisibility(View.VISIBLE);

			// The stroke is 3 times a density ratio: 1.5 by default, 2 from xhigh and 4 from
			// xxhigh density.
			float ratio = 1.5f;
			if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH)
				ratio = 4;
			else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
				ratio = 2;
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
			screenshotRect = new Rect(imageSectionDrawView.rect);
		} else {
			// Outside edit mode the video becomes a note, synced and shown in the gallery hint;
			// both modes list it as unsaved.
			userCreateObjectList.add(object);
			sendSinglePageNote();
			updateGalleryImageByNotes();
		}
		Main.controller.unsavedExternalUserCreateObjectList.add(object);
	}

	@Override
	public void addAudioMemoObject(String fullFileName) {
		// The audio name is the file's base name with .mp3.
		String FileName = fullFileName.substring(
				fullFileName.lastIndexOf("/") + 1, fullFileName.length());
		String TargetAudioName = FileName
				.substring(0, FileName.lastIndexOf(".")) + ".mp3";
		// Icon size by density: 100 from xhigh up, 75 from high, 50 below. The initial 75 by 100
		// is always overwritten.
		int w = 75;
		int h = 100;
		if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
			w = h = 100;
		else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
			w = h = 75;
		else
			w = h = 50;

		HashMap<String, Object> attributeDic = new HashMap<String, Object>();
		// Edit mode creates an additional-file object, centred in the section, with a copied
		// recording icon as its background file. Reading mode creates an audio memo note.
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
	 * Builds a board dictionary for a style and increments that style's usage count. In edit mode
	 * it covers the whole section at layer 0 and goes into the target slice's dictionaries;
	 * otherwise it goes into this page's dictionaries without bounds. No view is built here.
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
		// For example, a style with three rectangles gives " , , ".
		for (int i = 1; i < InteractiveBoardStyle.getSelf().styleInfo.get(
				styleId).rectList.size(); i++)
			EmbeddedObjectIDList = EmbeddedObjectIDList + ", ";
		interactiveBoardAttributeDic.put("EmbeddedObjectIDList",
				EmbeddedObjectIDList);
		interactiveBoardAttributeDic.put("FileName", thumbnailPath
				.substring(thumbnailPath.lastIndexOf(File.separator) + 1));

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
	 * Reads only the image bounds. With isKeyIn the longer side becomes half the shorter screen
	 * side and the other side keeps the aspect; a 1280 by 800 screen and a 1600 by 1200 image give
	 * 400 by 300. Without isKeyIn landscape images get a width of 200 and portrait images a height
	 * of 200.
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
	 * Tells the controller whether this page has notes, so its thumbnail can show a note hint;
	 * only while notesGalleryHintEnable is on.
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
		for (int i = 0; i < whiteBoardObjectList.size(); i++) {
			if (whiteBoardObjectList.get(i) instanceof UserCreateObject) {
				((UserCreateObject) whiteBoardObjectList.get(i)).getAttribute();
			}
		}
	}

	@Override
	public List<HashMap<String, Object>> save() {
		// Returns the attribute dictionaries of the live notes, in list order; any exception
		// yields null.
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
		// Rebuilds the linear child's top from topMarginScale. In single-section mode it also
		// fills the parent and resizes the corner watermark by its stored ratios, centring it when
		// isControlYuan is set.
		if (linearLayoutParams != null)
			linearLayoutParams.topMargin = (int) (topMarginScale * newSizeY);
		if (Config.isOnlyOneSection) {
			layoutParams.leftMargin = 0;
			layoutParams.topMargin = 0;
			layoutParams.width = newSizeX;
			layoutParams.height = newSizeY;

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

			// The view gets fresh fill-parent params, while layoutParams keeps the new numeric
			// size for the objects that read it.
			this.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		}
		// Every ScaleAbleObject child is rescaled; other children throw on the cast and are
		// skipped.
		for (int i = 0; i < this.getChildCount(); i++) {
			try {
				((ScaleAbleObject) this.getChildAt(i)).reScaling(newSizeX,
						newSizeY);
			} catch (Exception e) {

			}
		}
		// The text watermark size is recomputed from the new section size, with the same formula
		// as at creation.
		if (centerTextWaterMark != null) {
			centerTextWaterMark
					.setTextSize((float) (textWaterMarkTextSize
							* CheckDeviceLayout.getMotherBoardSize(context,
									layoutParams.width, layoutParams.height) / 10.0));
		}
	}

	@Override
	public void release() {
		// Tears the page down: background and cache entry, text views, every ReleaseAbleObject
		// child, the linear child, all children, the full image and introduction views. Children
		// that are not ReleaseAbleObject are skipped.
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
		if (originImage != null)
			originImage.recycle();
		releaseIntroductionView();
		System.gc();
	}

	@Override
	public void releaseWhiteboardObject() {
		// Like release but keeps the background and cached images; it releases text views,
		// introduction views and releasable children, then detaches all children.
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
		// Removes every search hand child, stepping the index back after each removal.
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i) instanceof SearchHandObject) {
				Log.d("imagesection", "release childAt " + i
						+ " because it it a SearchHintObject");
				this.removeViewAt(i);
				i--;
			}
		}
	}

	@Override
	public void releaseIntroductionView() {
		// Old-style introduction views are removed after sending message 2 to their picture
		// scroll's handler. Version-3 views are released but stay attached.
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i) instanceof IntroductionView) {
				Log.d("imagesection", "release childAt " + i
						+ " because it it a IntroductionObject");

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
		// Releases each additional file whose file path differs from exceptionFilePath; objects
		// with no path are left alone.
		for (int i = 0; i < this.getChildCount(); i++) {
			if (this.getChildAt(i) instanceof AdditionalFileObject) {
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
		// Lets children handle touches while a group discussion, screenshot answer or whiteboard
		// overlay is visible, and in the none, mask and screenshot-share states. In every other
		// touch state this view takes the touch for its own listener.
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

    @Override
    public void enableDraw() {
        DebugMessage.informationLog(DEV, "enableDraw",
                Main.controller.currentTouchState.toString());
        // Sets this view's touch listener for the controller's touch state, creating and styling
        // the draw overlay or handle layout when a mode needs one. Draw, highlighter and erase
        // modes can also register this page with the cross-page board. It ends by updating the
        // hint text.
        if ((Main.controller.currentTouchState == CurrentTouchState.draw)
                || (Main.controller.currentTouchState == CurrentTouchState.highlighter)) {
            // The overlay is created once and re-added when a layer rebuild has detached it.
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }

            if(imageSectionDrawView.getParent()==null){
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            // Pen width is 2, or 4 for one specific package name.
            int sizeOfPen = 2;
            if (Config.PackageName.equals("jalsanor.sfreeway")) {
                sizeOfPen = 4;
            }
            imageSectionDrawView.setStrokeWidth(sizeOfPen);
            imageSectionDrawView.bringToFront();
            this.setOnTouchListener(Main.controller.drawingEventFunction);

            // With cross-page notes the cross-page board gets the drawing function and loses any
            // eraser, so strokes can span both pages.
            if (Config.TwoPageCorssNoteEnable == true) {
                if (Main.controller.motherBoardContainer.getCrossPageMotherBoard() != null) {
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().drawingEventFunction = Main.controller.drawingEventFunction;
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().eraseEventFunction = null;
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().addImageSection(this,
                            page);
                }
            }
        } else if (Main.controller.currentTouchState == CurrentTouchState.erase) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            imageSectionDrawView.setVisibility(View.VISIBLE);
            
            if(imageSectionDrawView.getParent()==null){
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            // Eraser width is 5 times a density factor: 1, 1.5 from high, 2 from xhigh, 4 from
            // xxhigh.
            float density = 1.0f;

            if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
                density = 4.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
                density = 2.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                density = 1.5f;
            }
            imageSectionDrawView.setStrokeWidth((int) (5 * density));
            imageSectionDrawView.setColor(Color.BLACK);
            imageSectionDrawView.bringToFront();
            // With cross-page notes this page gets its own eraser function, which is also
            // registered with the cross-page board; otherwise the controller's shared eraser is
            // used.
            if (Config.TwoPageCorssNoteEnable == true) {
                EraseEventFunction eraseEventFunction = new EraseEventFunction(
                        this.context);
                this.setOnTouchListener(eraseEventFunction);
                if (Main.controller.motherBoardContainer.getCrossPageMotherBoard() != null) {
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().drawingEventFunction = null;
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().eraseEventFunction = Main.controller.eraseEventFunction;
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().addImageSection(this, page,
                            eraseEventFunction);
                }
            } else {
                this.setOnTouchListener(Main.controller.eraseEventFunction);
            }
        } else if ((Main.controller.currentTouchState == CurrentTouchState.stickyDraw)
                || (Main.controller.currentTouchState == CurrentTouchState.stickyText)) {
            this.setOnTouchListener(Main.controller.stickyAddEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.webSearch) {
            this.setOnTouchListener(Main.controller.webSearchEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.importPic) {
            this.setOnTouchListener(Main.controller.importPictureEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.rotation) {
            this.setOnTouchListener(Main.controller.rotationAddEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.picturescroll) {
            this.setOnTouchListener(Main.controller.pictureScrollAddEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.editText) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            if(imageSectionDrawView.getParent()==null){
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }

            // Edit-text selection stroke is 3 times the same density factor, in black.
            float density = 1.0f;

            if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
                density = 4.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
                density = 2.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                density = 1.5f;
            }
            imageSectionDrawView.setStrokeWidth((int) (3 * density));
            imageSectionDrawView.setColor(Color.BLACK);
            imageSectionDrawView.bringToFront();
            this.setOnTouchListener(Main.controller.editTextEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.addHyperlink) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            if(imageSectionDrawView.getParent()==null){
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }

            imageSectionDrawView.setStrokeWidth(3);
            imageSectionDrawView.bringToFront();
            this.setOnTouchListener(Main.controller.addHyperLinkEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.shareScreenshotToSocialNetwork) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            // The handle layout is created once, with the eight handles and their index map.
            if (layoutForRectAdjustmentPoint == null) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.layoutForRectAdjustmentPoint = new RelativeLayout(this.context);
                this.addView(layoutForRectAdjustmentPoint, param);
                rectAdjustmentPoints = new ImageView[8];
                indexOfRectAdjustmentPoints = new HashMap<ImageView, Integer>();
                for (int i = 0; i < rectAdjustmentPoints.length; i++) {
                    rectAdjustmentPoints[i] = new ImageView(context);
                    rectAdjustmentPoints[i].setImageDrawable(new BitmapDrawable(null,
                            LoadAssetsImage.loadBitmap("adjustmentPoint.png")));
                    rectAdjustmentPoints[i].setScaleType(ScaleType.FIT_XY);
                    rectAdjustmentPoints[i]
                            .setOnTouchListener(Main.controller.rectAdjustmentPointEventFunction);
                    layoutForRectAdjustmentPoint.addView(rectAdjustmentPoints[i]);
                    indexOfRectAdjustmentPoints.put(rectAdjustmentPoints[i], i);
                }
            }

            // All eight handles are hidden when the mode starts, and the handle layout takes
            // touches for the share selection.
            for (int i = 0; i < rectAdjustmentPoints.length; i++) {
                rectAdjustmentPoints[i].setVisibility(View.GONE);
            }
            layoutForRectAdjustmentPoint.setVisibility(View.VISIBLE);
            
            layoutForRectAdjustmentPoint.setOnTouchListener(Main.controller.shareScreenshotToSocialNetworkEventFunction);
            float density = 1.0f;

            if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
                density = 4.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
                density = 2.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                density = 1.5f;
            }
            imageSectionDrawView.setStrokeWidth((int) (3 * density));
            imageSectionDrawView.setColor(Color.RED);
            imageSectionDrawView.bringToFront();
            layoutForRectAdjustmentPoint.bringToFront();
        } else if (Main.controller.currentTouchState == CurrentTouchState.materialLibrary) {
            this.setOnTouchListener(Main.controller.materialLibraryEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.stamp) {
            this.setOnTouchListener(Main.controller.stampEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.slideShow) {
            if (Main.controller.slideShowAddEventFunction == null) {
                Main.controller.slideShowAddEventFunction = new SlideShowAddEventFunction(
                        this.context);
            }
            this.setOnTouchListener(Main.controller.slideShowAddEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.erasingPicture) {
            this.setOnTouchListener(Main.controller.erasingPictureEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.mask) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            imageSectionDrawView.setVisibility(View.VISIBLE);
            
            if (layoutForRectAdjustmentPoint == null) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.layoutForRectAdjustmentPoint = new RelativeLayout(this.context);
                this.addView(layoutForRectAdjustmentPoint, param);
                rectAdjustmentPoints = new ImageView[8];
                indexOfRectAdjustmentPoints = new HashMap<ImageView, Integer>();
                for (int i = 0; i < rectAdjustmentPoints.length; i++) {
                    rectAdjustmentPoints[i] = new ImageView(context);
                    rectAdjustmentPoints[i].setImageDrawable(new BitmapDrawable(null,
                            LoadAssetsImage.loadBitmap("adjustmentPoint.png")));
                    rectAdjustmentPoints[i].setScaleType(ScaleType.FIT_XY);
                    rectAdjustmentPoints[i]
                            .setOnTouchListener(Main.controller.rectAdjustmentPointEventFunction);
                    layoutForRectAdjustmentPoint.addView(rectAdjustmentPoints[i]);
                    indexOfRectAdjustmentPoints.put(rectAdjustmentPoints[i], i);
                }
            }

            for (int i = 0; i < rectAdjustmentPoints.length; i++) {
                rectAdjustmentPoints[i].setVisibility(View.GONE);
            }
            layoutForRectAdjustmentPoint.setVisibility(View.VISIBLE);
            
            
            layoutForRectAdjustmentPoint.setOnTouchListener(Main.controller.maskEventFunction);
            float density = 1.0f;

            if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
                density = 4.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
                density = 2.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                density = 1.5f;
            }
            // Mask mode starts from an empty rectangle and a yellow fill; addMaskObject later
            // reads this rectangle and fill colour.
            imageSectionDrawView.rect = new Rect();
            imageSectionDrawView.setStrokeWidth((int) (3 * density));
            imageSectionDrawView.setColor(Color.RED);
            imageSectionDrawView.setFillColor(Color.YELLOW); // for mask
            imageSectionDrawView.bringToFront();
            layoutForRectAdjustmentPoint.bringToFront();
            
        } else if (Main.controller.currentTouchState == CurrentTouchState.drawAnnotation) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            if(imageSectionDrawView.getParent()==null){
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            // Annotation pen size depends on the device density, drawn in black.
            imageSectionDrawView.setStrokeWidth(CheckDeviceLayout.getPenSizeByDeviceDpi());
            imageSectionDrawView.setColor(Color.BLACK);
            imageSectionDrawView.bringToFront();
            this.setOnTouchListener(Main.controller.drawingAnnotationEventFunction);
        }
        this.changeHintText();
    }

    public void disableDraw() {
        // The touch listener is always cleared, but the cross-page handlers are cleared only when
        // touch hints are enabled, because of the early return.
        this.setOnTouchListener(null);
        if (Config.touchHintEnable == false) {
            return;
        }
        if (Config.TwoPageCorssNoteEnable == true) {
            try {
                if (Main.controller.motherBoardContainer.getCrossPageMotherBoard() != null) {
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().drawingEventFunction = null;
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().eraseEventFunction = null;
                }
            } catch (Exception e) {
            }
        }
    }

    public void changeHintText() {
        if (Config.touchHintEnable == false) {
            return;
        }
        // Only in edit mode with touch hints: shows a blinking hint for the import, rotation,
        // picture-scroll and edit-text states and hides it in every other state. The blink fades
        // alpha between 0.1 and 1 over 700 ms, reversing without end.
        boolean isAnimated = false;
        if (GlobalSetting.isEditBook == true) {
            if ((Main.controller.currentTouchState == CurrentTouchState.draw)
                    || (Main.controller.currentTouchState == CurrentTouchState.erase)
                    || (Main.controller.currentTouchState == CurrentTouchState.stickyDraw)
                    || (Main.controller.currentTouchState == CurrentTouchState.stickyText)
                    || (Main.controller.currentTouchState == CurrentTouchState.webSearch)) {

            } else // import picture
            if (Main.controller.currentTouchState == CurrentTouchState.importPic) {
                Main.controller.touchStateHint.setText("點擊畫面選擇圖片來源");
                isAnimated = true;
            } else // rotation add
            if (Main.controller.currentTouchState == CurrentTouchState.rotation) {
                Main.controller.touchStateHint.setText("點擊畫面插入360度圖片旋轉");
                isAnimated = true;
            } else // picture scroll add
            if (Main.controller.currentTouchState == CurrentTouchState.picturescroll) {
                Main.controller.touchStateHint.setText("點擊畫面插入動態播放");
                isAnimated = true;
            } else // edit
            if (Main.controller.currentTouchState == CurrentTouchState.editText) {
                Main.controller.touchStateHint.setText("點擊畫面插入文字方塊");
                isAnimated = true;
            }

            if (isAnimated) {
                AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
                anim.setDuration(700); // You can manage the blinking time with
                                       // this parameter
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                Main.controller.touchStateHint.setAnimation(anim);
                anim.start();
                Main.controller.touchStateHint.setVisibility(View.VISIBLE);
            } else {
                Main.controller.touchStateHint.clearAnimation();
                Main.controller.touchStateHint.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Forwards path changes to the draw overlay when it exists.
     */
    public void setNewPath(Path path) {
        if (imageSectionDrawView != null) {
            imageSectionDrawView.setNewPath(path);
        }
    }

    public void setPath(Path path) {
        if (imageSectionDrawView == null) {
            Log.e("imageSectionDrawView", "null");
            return;
        }
        imageSectionDrawView.setPath(path);
    }

    public void clearLinePath() {
        if (imageSectionDrawView != null) {
            imageSectionDrawView.clearLinePath();
        }
    }

    public void drawEraseSection(Rect rect) {
        Log.d(DEV, "drawEraseSection");
        if (imageSectionDrawView != null) {
            imageSectionDrawView.eraseSection(rect);
        }
        
    }

    /**
     * Needs the draw overlay, which enableDraw creates in edit-text mode.
     */
    public void drawEditTextSection(Rect rect) {
        imageSectionDrawView.eraseSection(rect);
    }

    // for screen shot share section
    public void drawScreenshotSection(Rect rect) {
        // Places the eight handles around rect, each 28 scaled by density, with their centres on
        // the corners and side midpoints. For example, rect (100,100)-(300,200) at scale 1 gives
        // top-left at 86,86, top centre at x 186, right at x 286, middle row at y 136 and bottom
        // row at y 186. The handle array must already exist.
        int numberOfScreenShotShareSectionAdjustmentPointDefaultWidth = 28;
        int scaledWith = (int) (numberOfScreenShotShareSectionAdjustmentPointDefaultWidth * CheckDeviceLayout
                .scaledRatioByDpi());
        int scaledHeight = (int) (numberOfScreenShotShareSectionAdjustmentPointDefaultWidth * CheckDeviceLayout
                .scaledRatioByDpi());
        int scaledSectionWidth = rect.width() + scaledWith;
        int scaledSectionHeight = rect.height() + scaledHeight;

        int xLeftIcon = 0;
        int xRightIcon = 0;
        int xCenterIcon = 0;

        int yTopIcon = 0;
        int yBottomIcon = 0;
        int yCenterIcon = 0;
        RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        xLeftIcon = rect.left - scaledWith / 2;
        yTopIcon = rect.top - scaledHeight / 2;
        layoutParams0.leftMargin = xLeftIcon; // Only applies to current icon.
        layoutParams0.topMargin = yTopIcon; // Only applies to current icon.
        rectAdjustmentPoints[0].setLayoutParams(layoutParams0);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        xCenterIcon = (xLeftIcon + xLeftIcon + scaledSectionWidth) / 2 - scaledWith / 2;
        layoutParams1.leftMargin = xCenterIcon; // Only applies to current icon.
        layoutParams1.topMargin = yTopIcon; // Only applies to current icon.
        rectAdjustmentPoints[1].setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        xRightIcon = xLeftIcon + scaledSectionWidth - scaledWith;
        layoutParams2.leftMargin = xRightIcon; // Only applies to current icon.
        layoutParams2.topMargin = yTopIcon; // Only applies to current icon.
        rectAdjustmentPoints[2].setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        layoutParams3.leftMargin = xLeftIcon; // Only applies to current icon.
        yCenterIcon = (yTopIcon + yTopIcon + scaledSectionHeight) / 2 - scaledHeight / 2;
        layoutParams3.topMargin = yCenterIcon; // Only applies to current icon.
        rectAdjustmentPoints[3].setLayoutParams(layoutParams3);

        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        layoutParams4.leftMargin = xRightIcon; // Only applies to current icon.
        layoutParams4.topMargin = yCenterIcon; // Only applies to current icon.
        rectAdjustmentPoints[4].setLayoutParams(layoutParams4);

        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        layoutParams5.leftMargin = xLeftIcon; // Only applies to current icon.
        yBottomIcon = yTopIcon + scaledSectionHeight - scaledHeight;
        layoutParams5.topMargin = yBottomIcon; // Only applies to current icon.
        rectAdjustmentPoints[5].setLayoutParams(layoutParams5);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        layoutParams6.leftMargin = xCenterIcon; // Only applies to current icon.
        layoutParams6.topMargin = yBottomIcon; // Only applies to current icon.
        rectAdjustmentPoints[6].setLayoutParams(layoutParams6);

        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        layoutParams7.leftMargin = xRightIcon; // Only applies to current icon.
        layoutParams7.topMargin = yBottomIcon; // Only applies to current icon.
        rectAdjustmentPoints[7].setLayoutParams(layoutParams7);

        // Finally the overlay marks the rectangle itself.
        imageSectionDrawView.eraseSection(rect);
    }
    
    /**
     * Hit-tests the eraser rectangle against every note and every UserCreateObject among the
     * whiteboard objects; erase then reads shouldDelete from them.
     */
    public void prePareErase(Rect rect){
        //Add erase logic for annotation
        for (UserCreateObject obj : userCreateObjectList) {
            obj.hitTest(rect);
        }
        if (whiteBoardObjectList != null) {

            for (int i = 0; i < whiteBoardObjectList.size(); i++) {
                if (whiteBoardObjectList.get(i) instanceof UserCreateObject) {
                    UserCreateObject UserCreateObj = (UserCreateObject) whiteBoardObjectList
                            .get(i);
                    UserCreateObj.hitTest(rect);
                }
            }

        }
    }

    /**
     * If any object is marked, it asks for confirmation. Yes deletes the marked objects, sending
     * their comma-joined identifiers first under dual sync or syncing the notes afterwards
     * otherwise; No unmarks them. The touch state and erase button are reset right away, without
     * waiting for the answer.
     */
    public void erase() {
        boolean canDelete = false;
        if (userCreateObjectList != null && userCreateObjectList.size() > 0) {
            for (UserCreateObject obj : userCreateObjectList) {
                if (obj.shouldDelete()) {
                    canDelete = true;
                    break;
                }
            }
        }
        int n = 0;
        if (canDelete) {
            n = 1;
        }
        if (n == 0 && whiteBoardObjectList != null && whiteBoardObjectList.size() > 0) {
            for (Object obj2 : whiteBoardObjectList) {
                if ((obj2 instanceof UserCreateObject) && ((UserCreateObject) obj2).shouldDelete()) {
                    n++;
                    break;
                }
            }
        }
        if (n > 0) {
            AlertMessage alertMessage = Main.controller.alertMessage;
            if (alertMessage == null) {
                alertMessage = new AlertMessage(this.context);
                Main.controller.alertMessage = alertMessage;
            }
            alertMessage.setTitle(Config.StringsDic.get("eraseMsg"));
            alertMessage.createAlertDialog();
            alertMessage.getAlertDialog().setCancelable(false);
            alertMessage.getAlertDialog().setPositiveButton(Config.StringsDic.get("yesMsg"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int i;
                    String eraseObject;
                    if (GlobalSetting.isDualSyncEnabled) {
                        i = 0;
                        eraseObject = "";
                        for (i = 0; i < ImageSection.this.userCreateObjectList.size(); i++) {
                            UserCreateObject obj = ImageSection.this.userCreateObjectList.get(i);
                            if (ImageSection.this.userCreateObjectList.get(i).shouldDelete()) {
                                if (!eraseObject.equals("")) {
                                    eraseObject = eraseObject + "," + ImageSection.this.userCreateObjectList.get(i).getIdentifier();
                                } else {
                                    eraseObject = ImageSection.this.userCreateObjectList.get(i).getIdentifier();
                                }
                            }
                        }
                        if (ImageSection.this.whiteBoardObjectList != null) {
                            for (i = 0; i < ImageSection.this.whiteBoardObjectList.size(); i++) {
                                if (ImageSection.this.whiteBoardObjectList.get(i) instanceof UserCreateObject) {
                                    UserCreateObject obj2 = (UserCreateObject) ImageSection.this.whiteBoardObjectList.get(i);
                                    if (obj2.shouldDelete()) {
                                        if (!eraseObject.equals("")) {
                                            eraseObject = eraseObject + "," + obj2.getIdentifier();
                                        } else {
                                            eraseObject = obj2.getIdentifier();
                                        }
                                    }
                                }
                            }
                        }
                        Main.controller.dualSyncController.sendCurrentActionWithString(GlobalSetting.SyncAction.erase, eraseObject);
                        ImageSection.this.deleteAll();
                    } else {
                        ImageSection.this.deleteAll();
                        ImageSection.this.sendSinglePageNote();
                        ImageSection.this.updateGalleryImageByNotes();
                    }
                    try {
                        Main.controller.alertMessage.release();
                    } catch (Exception e) {
                        DebugMessage.informationLog(ImageSection.this.DEV, "erase", "Exception: " + e.toString());
                    }
                }
            });
            alertMessage.getAlertDialog().setNegativeButton(Config.StringsDic.get("noMsg"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ImageSection.this.cancleDeleteAll();
                    Main.controller.alertMessage.release();
                }
            });
            alertMessage.getAlertDialog().show();
        }
        Utility.clearBookTouchState();
        Main.controller.buttonController.eraseButton.changeToUnPressedImage();
    }

    /**
     * Detaches the view, records the deletion when recording is on, and queues the object once on
     * the controller's to-delete list. It then drops the object from the notes and from the
     * authored dictionaries by Identifier, and lets it erase itself, ignoring errors.
     */
    public void delete(UserCreateObject obj) {
        Log.d(this.DEV, "刪除被橡皮擦清除的物件");
        removeView((View) obj);
        // StickyViewType must be present on sticky notes while recording is on; text stickies use
        // recodeCompleCount 1, others 2, and brushes 3.
        if (Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase && obj.getAttribute().containsKey("FormatterType")) {
            if (obj.getAttribute().get("FormatterType").equals("Wellero.AddIns.Whiteboard.StickyObjectFormatter")) {
                if (obj.getAttribute().get("StickyViewType").equals("stickyText")) {
                    upLoadTinCanRecode("Delete", "TextSticky", Main.controller.CurrentSlice, 1);
                } else {
                    upLoadTinCanRecode("Delete", "Sticky", Main.controller.CurrentSlice, 2);
                }
            } else if (obj.getAttribute().get("FormatterType").equals("Wellero.AddIns.Whiteboard.BrushObjectFormatter")) {
                upLoadTinCanRecode("Delete", "Brush", Main.controller.CurrentSlice, 3);
            }
        }
        if (!Main.controller.shouldBeDeletedUserCreateObjectList.contains(obj)) {
            Main.controller.shouldBeDeletedUserCreateObjectList.add(obj);
        }
        if (this.userCreateObjectList.contains(obj)) {
            this.userCreateObjectList.remove(obj);
        }
        if (this.whiteboardObjectDictionaryArray != null) {
            for (int i = 0; i < this.whiteboardObjectDictionaryArray.size(); i++) {
                String identifier = null;
                if (this.whiteboardObjectDictionaryArray.get(i).containsKey("Identifier")) {
                    identifier = this.whiteboardObjectDictionaryArray.get(i).get("Identifier").toString();
                }
                if (identifier != null && identifier.equals(obj.getIdentifier())) {
                    this.whiteboardObjectDictionaryArray.remove(i);
                    break;
                }
            }
        }
        try {
            obj.erase();
        } catch (Exception e) {
        }
    }

    public void canaleDelete(UserCreateObject obj) {
        obj.cancleDelete();
    }

    public void deleteAll() {
        Log.d(this.DEV, "刪除所有的物件");
        // Marked notes are deleted one by one; delete removes each from the list.
        for (int i = 0; i < this.userCreateObjectList.size(); i++) {
            if (this.userCreateObjectList.get(i).shouldDelete()) {
                delete(this.userCreateObjectList.get(i));
                // delete() removed the entry, so stay on the same index
                i--;
            }
        }
        if (this.whiteBoardObjectList != null) {
            for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
                if (this.whiteBoardObjectList.get(i) instanceof UserCreateObject) {
                    UserCreateObject obj = (UserCreateObject) this.whiteBoardObjectList.get(i);
                    if (obj.shouldDelete()) {
                        // Authored objects marked for deletion are detached and passed through
                        // delete, then removed from whiteBoardObjectList with the index stepped
                        // back so the next entry is not skipped.
                        removeView((View) obj);
                        delete(obj);
                        if (this.whiteboardObjectDictionaryArray != null) {
                            for (int j = 0; j < this.whiteboardObjectDictionaryArray.size(); j++) {
                                String identifier = null;
                                if (this.whiteboardObjectDictionaryArray.get(j).containsKey("Identifier")) {
                                    identifier = this.whiteboardObjectDictionaryArray.get(j).get("Identifier").toString();
                                }
                                if (identifier != null && identifier.equals(obj.getIdentifier())) {
                                    this.whiteboardObjectDictionaryArray.remove(j);
                                    break;
                                }
                            }
                        }
                        this.whiteBoardObjectList.remove(i);
                        i--;
                        try {
                            obj.erase();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the deletion mark on every marked note and authored object.
     */
    public void cancleDeleteAll() {
        for (UserCreateObject obj : this.userCreateObjectList) {
            if (obj.shouldDelete()) {
                obj.cancleDelete();
            }
        }
        if (this.whiteBoardObjectList != null) {
            for (int i = 0; i < this.whiteBoardObjectList.size(); i++) {
                if (this.whiteBoardObjectList.get(i) instanceof UserCreateObject) {
                    UserCreateObject obj2 = (UserCreateObject) this.whiteBoardObjectList.get(i);
                    if (obj2.shouldDelete()) {
                        obj2.cancleDelete();
                    }
                }
            }
        }
    }

    public void switchLanguage() {
        int i;
        // Only with the scroll view option: updates the linear child, every random-question text
        // view and each send-object child.
        if (Config.imageViewPlusScrollView) {
            this.linearLayout.switchLanguage();
            for (i = 0; i < this.TextViewObjectList.size(); i++) {
                this.TextViewObjectList.get(i).switchLanguage();
            }
            for (i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof RQSendObject) {
                    ((RQSendObject) getChildAt(i)).updateLanguageText();
                }
            }
        }
    }

    @Override
    public void syncWhiteBoradObject(String objectUUID, String syncVal) {
        Log.d(this.DEV, "syncWhiteBoradObject " + syncVal);
        // Forwards a sync value to every whiteboard or interaction object that is a SyncAbleObject
        // with the given UUID. Errors are logged per object and the loop continues.
        for (int wi = 0; wi < this.whiteBoardObjectList.size(); wi++) {
            try {
                if ((this.whiteBoardObjectList.get(wi) instanceof SyncAbleObject) && ((SyncAbleObject) this.whiteBoardObjectList.get(wi)).getIdentifier().equals(objectUUID)) {
                    ((SyncAbleObject) this.whiteBoardObjectList.get(wi)).startSync(syncVal);
                }
            } catch (Exception e) {
                Log.e(this.DEV, e.toString());
            }
        }
        for (int i = 0; i < this.interactionObjectList.size(); i++) {
            try {
                if ((this.interactionObjectList.get(i) instanceof SyncAbleObject) && ((SyncAbleObject) this.interactionObjectList.get(i)).getIdentifier().equals(objectUUID)) {
                    ((SyncAbleObject) this.interactionObjectList.get(i)).startSync(syncVal);
                }
            } catch (Exception e2) {
                Log.e(this.DEV, e2.toString());
            }
        }
    }

    /**
     * Passes the sync value to every video that reports itself as a power-cam video.
     */
    public void syncPowerCamVideo(String val) {
        for (int i = 0; i < this.VideoObjectListV2.size(); i++) {
            VideoObjectInterface videoObj = this.VideoObjectListV2.get(i);
            if (videoObj.isPowerCam()) {
                videoObj.startSync(val);
            }
        }
    }

    /**
     * Number of affect objects the controller's affect table holds for this page.
     */
    public int getPageAffectCount() {
        return Main.controller.affectTable.getThisPageAffectCount(String.valueOf(this.page));
    }

    /**
     * Counts the affect objects currently selected on this page.
     */
    public int getCurrentSelectedAffectObjectCount() {
        int count = 0;
        for (AffectObject affectObj : this.affectObjectList) {
            if (affectObj.isSelected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Appends the chosen value, then joins the identifiers of selected affect objects with
     * semicolons. When the selected count equals the page's non-zero affect count, the last count
     * values are joined, prefixed with a dot, and checked by the affect table. For example, values
     * A, B, C with a count of 2 give ".BC".
     */
    public void affectAction(AffectObject obj) {
        this.affectMessageStr.add(obj.AffectValue);
        String affectObjectID = "";
        for (AffectObject affectObj : this.affectObjectList) {
            if (affectObj.isSelected) {
                affectObjectID = affectObjectID + affectObj.identifier + ";";
            }
        }
        if (affectObjectID.endsWith(";")) {
            affectObjectID = affectObjectID.substring(0, affectObjectID.lastIndexOf(";"));
        }
        int pageAffectCount = getPageAffectCount();
        int currentSelectedAffectCount = affectObjectID.split(";").length;
        Log.d("Affect", currentSelectedAffectCount + " " + pageAffectCount);
        if (currentSelectedAffectCount == pageAffectCount && pageAffectCount != 0) {
            this.affectMsgStr = "";
            if (this.affectMessageStr.size() >= pageAffectCount) {
                for (int i = this.affectMessageStr.size() - pageAffectCount; i < this.affectMessageStr.size(); i++) {
                    this.affectMsgStr += this.affectMessageStr.get(i);
                }
            }
            this.affectMsgStr = "." + this.affectMsgStr;
            Main.controller.affectTable.checkCorrect(String.valueOf(this.page), affectObjectID);
            // Inside an affected group the correct or error image is shown by the check result.
            // Outside one the correct image and message are always shown.
            if (Main.controller.affectTable._isInAffectedGroup) {
                if (Main.controller.affectTable._isCorrect) {
                    showAffectMessage(Main.controller.affectTable.correctImageXFileName, this.affectMsgStr);
                } else {
                    showAffectMessage(Main.controller.affectTable.errorImageXFileName, "");
                }
            } else {
                showAffectMessage(Main.controller.affectTable.correctImageXFileName, this.affectMsgStr);
            }
        }
    }

    /**
     * Clears both message fields and unselects every selected affect object, updating its image.
     */
    public void clearAffectedObjectState() {
        this.affectMsgStr = "";
        this.affectMessageStr.clear();
        for (AffectObject affectObj : this.affectObjectList) {
            if (affectObj.isSelected) {
                affectObj.isSelected = false;
                affectObj.UpdateImageHand();
            }
        }
    }

    /**
     * Chooses by extension: .jpg or .png shows a picture dialog and .mp4 plays a video; any other
     * name shows nothing.
     */
    public void showAffectMessage(String messageIconName, String msg) {
        if (messageIconName.endsWith(".jpg") || messageIconName.endsWith(".png")) {
            callFileLinkPicture(messageIconName, msg);
        } else if (messageIconName.endsWith(".mp4")) {
            callFileLinkVideo(messageIconName);
        }
    }

    /**
     * Shows the image in a transparent, non-cancelable dialog, with the message at fixed offset
     * 400,150; tapping the image closes it. Images larger than 70 percent of the container in
     * either direction are scaled down. A null bitmap shows nothing.
     */
    public void callFileLinkPicture(String ImageName, String message) {
        final Dialog _dialog = new Dialog(this.context);
        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        _dialog.setCancelable(false);
        RelativeLayout myLayout = new RelativeLayout(this.context);
        TextView textView = new TextView(this.context);
        textView.setText(message);
        textView.setTextColor(-1);
        textView.setTextSize(30.0f);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.leftMargin = 400;
        textLayoutParams.topMargin = 150;
        ImageView imageView = new ImageView(this.context);
        imageView.setTag(_dialog);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dialog) v.getTag()).cancel();
            }
        });
        Bitmap bitmap = Main.loader.LoadImage(ImageName);
        imageView.setBackgroundColor(0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        myLayout.addView(imageView);
        myLayout.addView(textView, textLayoutParams);
        if (bitmap != null) {
            if (bitmap.getWidth() > ((double) Main.controller.motherBoardContainer.getContainWidth()) * 0.7d || bitmap.getHeight() > ((double) Main.controller.motherBoardContainer.getContainHeight()) * 0.7d) {
                // The scale is the smaller of the two container-to-bitmap ratios times 0.7. For
                // example, a 2000x1000 bitmap in a 1000x1000 container gives min(0.35, 0.7) = 0.35,
                // so the image is drawn at 700x350.
                float enlargeScale = Math.min((((float) Main.controller.motherBoardContainer.getContainWidth()) / ((float) bitmap.getWidth())) * 0.7f, (((float) Main.controller.motherBoardContainer.getContainHeight()) / ((float) bitmap.getHeight())) * 0.7f);
                imageView.setImageBitmap(BitmapOperation.createScaledBitmap(bitmap, (int) (((float) bitmap.getWidth()) * enlargeScale), (int) (((float) bitmap.getHeight()) * enlargeScale), true));
            } else {
                imageView.setImageBitmap(bitmap);
            }
            _dialog.setContentView(myLayout);
            _dialog.show();
        }
    }

    /**
     * Shows the video centred in the controller's full-screen view at its first frame's size, with
     * a close button and autoplay; the finish handler hides the full-screen view. The empty click
     * listener makes the full-screen view take taps. SneakyThrows lets checked exceptions from the
     * media retriever propagate without being declared.
     */
    @SneakyThrows
    private void callFileLinkVideo(String videoFileName) {
            Main.controller.fullScreenView.setVisibility(View.VISIBLE);
            Main.controller.fullScreenView.setBackgroundColor(0);
            // The background is set to colour 0 and then given alpha 150.
            Main.controller.fullScreenView.getBackground().setAlpha(150);
            Main.controller.fullScreenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(Main.loader.LoadMedia(videoFileName));
            Bitmap oBitmap = retriever.getFrameAtTime();
            retriever.release();
            int videoHeight = oBitmap.getHeight();
            int videoWidth = oBitmap.getWidth();
            Log.d(this.DEV, "videoWidth=" + videoWidth + "  videoHeight=" + videoHeight);
            HashMap<String, Object> attrDictionary = new HashMap<>();
            attrDictionary.put("BoundaryPoint.Bounds.Size.Width", videoWidth);
            attrDictionary.put("BoundaryPoint.Bounds.Size.Height", videoHeight);
            attrDictionary.put("InitialTargetSize.Width", Config.ScreenWidth);
            attrDictionary.put("InitialTargetSize.Height", Config.ScreenHeight);
            attrDictionary.put("Identifier", "Identifier");
            attrDictionary.put("AutoPlay", "1");
            attrDictionary.put("VideoFileName", videoFileName);
            attrDictionary.put("Fadeout", "true");
            final Handler finishHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Main.controller.fullScreenView.setVisibility(View.GONE);
                }
            };
            VideoObjectV2 obj = new VideoObjectV2(this.context);
            obj.finishCloseHandler = finishHandler;
            obj.showCloseBtn = true;
            obj.setPage(this.page);
            obj.setAttributeDictionary(attrDictionary);
            obj.setParent(Config.ScreenWidth, Config.ScreenHeight);
            obj.parseXml();
            obj.initialParentView = Main.controller.fullScreenView;
            Main.controller.fullScreenView.addView(obj, layoutParams);
            obj.AutoPlay();
    }

    /**
     * Both arguments must be InteractiveTouchRectangleObjects. The connector's box spans the two
     * rectangle centres; for example, centres (100,50) and (40,200) give x 40, y 50, width 60 and
     * height 150. The reference size is fixed at 1020 by 764 rather than the section size.
     */
    public ConnectorObject addConnectorObject(InteractionObject cObj, InteractionObject cObj2) {
        double x;
        double width;
        double y;
        double height;
        Log.i(this.DEV, "addConnectorObject");
        InteractiveTouchRectangleObject from = (InteractiveTouchRectangleObject) cObj;
        HashMap fromAttributeDictionary = from.getAttributeDictionary();
        InteractiveTouchRectangleObject to = (InteractiveTouchRectangleObject) cObj2;
        HashMap toAttributeDictionary = to.getAttributeDictionary();
        double fromX = Double.parseDouble(fromAttributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + Double.parseDouble(fromAttributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / 2.0;
        double fromY = Double.parseDouble(fromAttributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + Double.parseDouble(fromAttributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / 2.0;
        double toX = Double.parseDouble(toAttributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + Double.parseDouble(toAttributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / 2.0;
        double toY = Double.parseDouble(toAttributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + Double.parseDouble(toAttributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / 2.0;
        if (fromX <= toX) {
            x = fromX;
            width = toX - fromX;
        } else {
            x = toX;
            width = fromX - toX;
        }
        if (fromY <= toY) {
            y = fromY;
            height = toY - fromY;
        } else {
            y = toY;
            height = fromY - toY;
        }
        HashMap<String, Object> attrDictionary = new HashMap<>();
        attrDictionary.put("FormatterType", "Wellero.AddIns.Whiteboard.ConnectorObjectFormatter");
        attrDictionary.put("Identifier", UUID.randomUUID().toString());
        attrDictionary.put("BackColor", "-16776961");
        attrDictionary.put("BoundaryPoint.Bounds.Location.X", Double.valueOf(x));
        attrDictionary.put("BoundaryPoint.Bounds.Location.Y", Double.valueOf(y));
        attrDictionary.put("BoundaryPoint.Bounds.Size.Width", Double.valueOf(width));
        attrDictionary.put("BoundaryPoint.Bounds.Size.Height", Double.valueOf(height));
        attrDictionary.put("ForeColor", "-256");
        attrDictionary.put("InitialTargetSize.Width", "1020");
        attrDictionary.put("InitialTargetSize.Height", "764");
        attrDictionary.put("Name", "新產生的連接器");
        attrDictionary.put("PixelSize", "3.0");
        attrDictionary.put("IsSelected", "0");
        attrDictionary.put("Visible", "1");
        attrDictionary.put("From", cObj.getIdentifier());
        attrDictionary.put("To", cObj2.getIdentifier());
        attrDictionary.put("ConnectOrderIndex", "0");
        attrDictionary.put("Interactivedirec", "Unidirectional");
        ConnectorObject obj = new ConnectorObject(this.context);
        obj.setAttributeDictionary(attrDictionary);
        obj.FormatterType = "Wellero.AddIns.Whiteboard.ConnectorObjectFormatter";
        obj.intital(this.layoutParams.width, this.layoutParams.height);
        obj.fromObject = from;
        obj.toObject = to;
        obj.initialInteraction();
        addViewByLayer(obj, attrDictionary);
        // Runtime connectors go into their own list, separate from interactionObjectList, so
        // resetPlusInteraction can remove them all.
        if (this.plusInteractionObjectList == null) {
            this.plusInteractionObjectList = new ArrayList<>();
        }
        this.plusInteractionObjectList.add(obj);
        Log.i(this.DEV, "addConnectorObject success");
        return obj;
    }

    /**
     * Detaches each runtime connector from its parent and empties the list; the list stays
     * non-null afterwards.
     */
    public void resetPlusInteraction() {
        if (this.plusInteractionObjectList != null) {
            for (int i = 0; i < this.plusInteractionObjectList.size(); i++) {
                ConnectorObject obj = this.plusInteractionObjectList.get(i);
                if (obj.getParent() != null) {
                    ((ViewGroup) obj.getParent()).removeView(obj);
                }
            }
            this.plusInteractionObjectList.clear();
        }
    }

    public List<ConnectorObject> getPlusInteractionObjectList() {
        return this.plusInteractionObjectList;
    }

	
	
	//關閉所有的背景video
	public void keepOtherVideoObject(VideoObjectV2 currentVideoObject){
		// Every V2 video child except the current one, compared by identifier, keeps its state;
		// resumeOtherVideoObject reverses this.
		for(int i=0;i<this.getChildCount();i++){
			if(getChildAt(i) instanceof VideoObjectV2){
				if(!((VideoObjectV2)getChildAt(i)).getIdentifier().equals(currentVideoObject.getIdentifier())){
					((VideoObjectV2)getChildAt(i)).keepState();
				}
			}
		}
	}
	/**
	 * Resumes every V2 video child except the current one.
	 */
	public void resumeOtherVideoObject(VideoObjectV2 currentVideoObject){
		for(int i=0;i<this.getChildCount();i++){
			if(getChildAt(i) instanceof VideoObjectV2){
				if(!((VideoObjectV2)getChildAt(i)).getIdentifier().equals(currentVideoObject.getIdentifier())){
					((VideoObjectV2)getChildAt(i)).resumeState();
				}
			}
		}
	}
	

			
	/**
	 * Returns the first animation group player whose hitTest accepts the point, or null when none
	 * does.
	 */
	public AnimationGroupPlayerObject getAnimationGroupPlayerObject(float x, float y){
		for(int i=0;i<whiteBoardObjectList.size();i++){
			Log.i(DEV, "check whiteBoardObjectList is AnimationGroupPlayerObject in "+i);
			if( whiteBoardObjectList.get(i) instanceof AnimationGroupPlayerObject){
				Log.i(DEV, "is AnimationGroupPlayerObject");
				AnimationGroupPlayerObject targetObject = ((AnimationGroupPlayerObject)whiteBoardObjectList.get(i)).hitTest(x, y);
				if(targetObject!=null){
					Log.i(DEV, "is check rang");
					return targetObject;
				}
			}
		}
		return null;
	}
	//判斷是否有任何的照相物件，如果有就需要記住目前狀態;
	public boolean checkNeedScreenShot(){
		// True as soon as any direct child is a PhotoObject.
		for(int i=0;i<this.getChildCount();i++){
			if(getChildAt(i) instanceof PhotoObject){
				return true;
			}
		}
		return false;
	}
	//啟動所有子物件的動作
	public void startAction(){
		for(int i=0;i<this.getChildCount();i++){
			if(getChildAt(i) instanceof ActionObject){
				((ActionObject)getChildAt(i)).startAction();
			}
		}
	}
	//停止所有子物件的動作
	public void stopAction(){
		for(int i=0;i<this.getChildCount();i++){
			if(getChildAt(i) instanceof ActionObject){
				((ActionObject)getChildAt(i)).stopAction();
			}
		}
	}
	public void reloadWhiteBoardObjectImage(){
		
	}
	
	//當移動沒有去點選的地方需要顯示點選效果
	public void setHighlight(float x,float y){
		// Offsets are half the highlight size for the density, so the image centres on the point:
		// 128 at 320 dpi and above for a 256 px image, 96 at 240 for 192 px, and 64 below for 128
		// px.
		if(!Config.clickHighlight){
			return;
		}
		if(highlightView==null){
			initailHighlightView();
		}
		if(Config.device_screenLayoutDpiType >= 320){
			highlightViewParams.leftMargin = (int) x - 128;
			highlightViewParams.topMargin = (int) y - 128;
		}else if(Config.device_screenLayoutDpiType >= 240){
			highlightViewParams.leftMargin = (int) x - 96;
			highlightViewParams.topMargin = (int) y - 96;
		}else{
			highlightViewParams.leftMargin = (int) x - 64;
			highlightViewParams.topMargin = (int) y - 64;
		}
		//立即更新狀態
		highlightView.requestLayout();
		//顯現時開始給予動畫
		ClickOperation.playClickHighLight(highlightView);
	}
	/**
	 * Creates the highlight once and adds it directly as a child. Its alpha is set to 0
	 * immediately, so it stays invisible until the click animation plays.
	 */
	private void initailHighlightView(){
		highlightView = new ImageView(context);
		highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Bitmap bitmap = LoadAssetsImage.loadBitmap("clickhighlight.png");
		highlightView.setImageBitmap(bitmap);
		highlightViewParams =new RelativeLayout.LayoutParams(128, 128);
		
		if(Config.device_screenLayoutDpiType >= 320){
			highlightViewParams.width = 256;
			highlightViewParams.height = 256;
		}else if(Config.device_screenLayoutDpiType >= 240){
			highlightViewParams.width = 192;
			highlightViewParams.height = 192;
		}
		
		
		this.addView(highlightView,highlightViewParams);
		ObjectAnimator alphaReset =ObjectAnimator.ofFloat(highlightView, "alpha", 0.0f,0.0f);
		alphaReset.setDuration(0);
		alphaReset.start();		
	}
	/**
	 * Creates the controller's uploader on first use and sends a note record named Notes plus the
	 * action, for example NotesCreate.
	 */
	private void upLoadTinCanRecode(String action,String value,int recodeStartTime,int recodeCompleCount){
		if(Config.TinCanRecode){
			if(Main.controller.tinCanUpLoader==null){
				Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
			}
			NoteJsonObject noteJsonObject = new NoteJsonObject(action, value, recodeStartTime, recodeCompleCount) ;
			Main.controller.tinCanUpLoader.upLoadRecode("Notes"+action, noteJsonObject);
		}
	}

}
