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

/**
 * 
 * 此類別是主要主板底下的部分，主要是繼承Section並實作出圖象的部分，
 * ImageSection的Initialization處理為ImageSection只放置背景圖片，而像是動畫影片文字等
 * 等都是Object加上去的。
 *
 */
public class ImageSection extends Section {

	String DEV = "ImageSection";

	public String imagePath = "";

	ProgressDialog pd;

	public ImageSection(Context context, HashMap<String, Object> sectionDictionary, List<HashMap<String, Object>> interactionObjectDictionaryArray,
			List<HashMap<String, Object>> whiteboardObjectDictionaryArray, List<HashMap<String, Object>> userCreateObjectDictionaryArray, HashMap<String, Object> textPositionDictionaryArrayAttribute, HashMap<String, RecordData> recordDictionary,
			MotherBoard motherBoard, int page, Handler handler) {
		super(context);
		DebugMessage.informationLog(DEV, "ImageSection", "建立新ImageSection");
		this.context = context;
		this.motherBoard = motherBoard;
		this.page = page;

		// A page is registered only once per instance. A new instance for the same page overwrites
		// the map entry under that page number.
		if (!Main.controller.indexOfImageSection.containsValue(this)) {
			Main.controller.indexOfImageSection.put(new Integer(page), this);
		}
		// Set from the page that is current now, not from this page, so building a section for
		// another page never points the controller at that page.
		Main.controller.imageSection = Utility.getImageSectionFromPage(Main.controller.CurrentSlice);

		// 與浮水印開放日期做比較
		Date nowDate = new Date();
		Log.i(DEV, "isWaterMarkOpenDate nowDate:" + nowDate.toString() + " openDate:" + Config.getDate(Config.getwaterMarkOpenDate()).toString() + " lineDate:" + nowDate.before(Config.getDate(Config.getwaterMarkOpenDate())));
		// Latched once at construction. A section that lives across the watermark open date keeps
		// the value it had when it was built.
		beforeWaterMarkOpenDate = nowDate.before(Config.getDate(Config.getwaterMarkOpenDate()));

		imageSection = this;
		this.layerIndex = 0;
		this.layerMax = 0;

		this.sectionDictionary = sectionDictionary;

		this.whiteboardObjectDictionaryArray = whiteboardObjectDictionaryArray;
		this.interactionObjectDictionaryArray = interactionObjectDictionaryArray;
		this.userCreateObjectDictionaryArray = userCreateObjectDictionaryArray;
		userCreateObjectList = new ArrayList<UserCreateObject>();
		whiteboardObjectLayerDic = new HashMap<Integer, ArrayList<View>>();

		this.recordDictionary = recordDictionary;
		this.textPositionDictionaryArrayAttribute = textPositionDictionaryArrayAttribute;

		if (sectionDictionary.containsKey("ImageFileName")) {
			// Get the imagePath and set the attribute.
			imagePath = sectionDictionary.get("ImageFileName").toString();

		}
		this.setTag(imagePath);

		this.loadBackgroundFinishHandler = handler;

		// A scale ratio of exactly 1 takes the cached thumbnail path, and the full image is
		// expected to arrive later through updateBackGround or loadOriginImage. Any other ratio,
		// or file export, loads the full image at once, because export needs the real pixels.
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
		// The expire-day picture is skipped while editing a book, so editors see the page without
		// it.
		if (Config.isCheckExpireDayPicture && !GlobalSetting.isEditBook)// check expire day pic
			loadExpireDayPicture();
		// 將原圖加上CSIM浮水印
		loadCSIMPicture();

		// Add for Focus the imagesection
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Add layout with ImageSectionDrawView
		if (Config.imageViewPlusScrollView) {
			linearLayout = new LinearImageSection(context);
			linearLayout.initial(this.layoutParams.width, this.layoutParams.height);
			// Set linearLayout position.
			int Top;
			int Height;
			if (sectionDictionary.containsKey("ImageLinearLayoutTop")) {
				// These values are cast straight to Integer. A string value in the dictionary
				// throws ClassCastException, unlike loadBoundary, which parses strings.
				Top = ((Integer) sectionDictionary.get("ImageLinearLayoutTop")).intValue();
			} else {
				Top = 0;
			}
			if (sectionDictionary.containsKey("ImageLinearLayoutHeight")) {
				Height = ((Integer) sectionDictionary.get("ImageLinearLayoutHeight")).intValue();
			} else {
				// A height of 0 leaves the linear layout present but invisible until a real height
				// is set.
				Height = 0;
			}
			linearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Height);
			linearLayoutParams.topMargin = Top;
			// The top offset is kept as a fraction of section height so it can be rescaled. For
			// example, Top 300 on a height of 1200 gives 0.25. A zero height produces Infinity or
			// NaN.
			topMarginScale = (double) Top / (double) this.layoutParams.height;
			addView(linearLayout, linearLayoutParams);
		}

		// The dialog is built once here and only shown or hidden through messages 0 and 1 of
		// handler, so UI calls stay on the handler's thread.
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage((String) Config.StringsDic.get("onProcessing") + "...");
		pd.setCancelable(false);

	}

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

		// Old objects are removed before the list is swapped. Reversing the order would leave
		// views built from the previous array attached.
		removeUserCreateObject();
		this.userCreateObjectDictionaryArray = userCreateObject;		
		this.userCreateObjectList.clear();
		loadUserCreateObject();
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.invalidate();
		this.requestFocus();
		this.requestLayout();

	}

	public void clearBackgroundImage() {
		// Does nothing unless a background was swapped in by changeBackGroundImagePath, which is
		// the only place that sets BackGroundObjectID and OrigianlImageFileName together.
		if (sectionDictionary.containsKey("BackGroundObjectID")) {
			try {
				PictureObject obj = getPictureObjectById(sectionDictionary.get("BackGroundObjectID").toString());
				if (obj != null)
					obj.showFromBackGround();
			} catch (Exception e) {

			}
			new ToastMsg(context, Config.StringsDic.get("clearBackground"));

			sectionDictionary.remove("BackGroundObjectID");
			// Restores the saved file name. The key spelling must match the one written in
			// changeBackGroundImagePath.
			sectionDictionary.put("ImageFileName", sectionDictionary.get("OrigianlImageFileName"));
			sectionDictionary.remove("OrigianlImageFileName");
			imagePath = sectionDictionary.get("ImageFileName").toString();
			this.setTag(imagePath);
			// Clearing the cached bitmap forces loadOriginImage to read the new path instead of
			// reusing the old image.
			originImage = null;
			Bitmap image = loadOriginImage();
			IndexCreator.addToThumbnail(Main.controller.currentProcedureSlice(), image);

			udpateThumbNail();

			this.requestLayout();
		}

	}

	public void changeBackGroundImagePath(String path, PictureObject obj) {
		if (path == null)
			return;
		// 如果還沒換背景過，把原背景存起來
		if (sectionDictionary.containsKey("BackGroundObjectID")) {
			String id = sectionDictionary.get("BackGroundObjectID").toString();
			// Choosing the object that is already the background skips re-showing it, because it
			// is hidden again just below.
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
		// The picture object is hidden because its image now paints as the section background.
		// Showing both would duplicate it.
		obj.hideToBackGround();

		new ToastMsg(context, Config.StringsDic.get("changeBackground"));
		sectionDictionary.put("ImageFileName", path);
		imagePath = path;
		this.setTag(imagePath);
		originImage = null;
		thumbImage = Main.controller.imageCache.cachedImage(this, true);
		Bitmap image = loadOriginImage();
		IndexCreator.addToThumbnail(Main.controller.currentProcedureSlice(), image);

		udpateThumbNail();
		((View) this.getParent()).requestLayout();
		((View) this.getParent()).invalidate();

	}

	private PictureObject getPictureObjectById(String id) {
		for (int i = 0; i < this.getChildCount(); i++) {
			try {
				// Errors on any child are swallowed so one bad child cannot stop the search. Only
				// the first matching PictureObject is returned, and null if there is none.
				if ((getChildAt(i) instanceof PictureObject) && ((PictureObject) getChildAt(i)).getIdentifier().equals(id)) {
					return (PictureObject) getChildAt(i);
				}
			} catch (Exception e) {

			}
		}
		return null;
	}

	/**
	 * Dropping the cached thumbnail view for this page makes the adapter rebuild it on the next
	 * refresh.
	 */
	public void udpateThumbNail() {
		if (Main.controller.singleRowMenuAdapter.thumbnailView != null && Main.controller.singleRowMenuAdapter.thumbnailView.containsKey(String.valueOf(page))) {
			Log.d("ThumbNail", "GlobalSetting.thumbnailView remove " + page);
			Main.controller.singleRowMenuAdapter.thumbnailView.remove(String.valueOf(page));
			Main.controller.singleRowMenuAdapter.notifyDataSetChanged();
		}
	}

	public List<ConnectorObject> plusInteractionObjectList;
	public List<InteractionObject> interactionObjectList;

	private Context context;

	private List<HashMap<String, Object>> interactionObjectDictionaryArray;

	public List<HashMap<String, Object>> whiteboardObjectDictionaryArray;
	public List<HashMap<String, Object>> userCreateObjectDictionaryArray;
	public List<UserCreateObject> userCreateObjectList;
	public HashMap<Integer, ArrayList<View>> whiteboardObjectLayerDic;
	private Bitmap originImage;
	public boolean hasLimitedObject = false;
	public boolean firstAddStickyTopToolBar = true;
	public boolean isPlayingAdditionalFileObject = false;
	public RelativeLayout layoutForRectAdjustmentPoint = null;
	public ImageView[] rectAdjustmentPoints = null;
	public HashMap<ImageView, Integer> indexOfRectAdjustmentPoints;
	public AnimationGroup animationGroup = null;
	private Bitmap thumbImage;

	private GifView GIFthumbImage;
	private GifView GIForiginImage;

	public String procdureSliceType;

	public Handler loadBackgroundFinishHandler;

	private ArrayList<InteractiveTouchRectangleObject> tempInteractiveTouchRectangleObjectList;

	public List<AnimationPictureObject> AnimationPictureObjectList;
	public List<TextViewObject> TextViewObjectList;
	public List<VideoObjectInterface> VideoObjectListV2;

	public HashMap<String, RecordData> recordDictionary;
	public HashMap<String, Object> textPositionDictionaryArrayAttribute;
	private boolean beforeWaterMarkOpenDate = false;
	private boolean loadOriImgOK = false;

	public void updateBackGround(Bitmap b) {
		Log.d(DEV, "updateBackGround page " + page + " update " + imagePath);
		thumbImage = b;

		// Once the full image has loaded, a late thumbnail must not replace it as the background.
		// The thumbnail is still stored.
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
		// The view is removed first so re-adding the same GifView does not throw because it
		// already has a parent.
		this.removeView(GIFthumbImage);
		this.addView(GIFthumbImage);
		this.invalidate();
	}

	public void loadBackgroundImage() {
		Log.d(DEV, "page " + page + " loadBackgroundImage");
		// An empty path falls back to plain white and leaves thumbImage untouched.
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
		DebugMessage.functionLog(DEV, "sendFinishHandlerMsg");
		if (loadBackgroundFinishHandler != null) {
			Message msg = new Message();
			// what carries the page number, so the receiver can tell which section finished.
			msg.what = page;

			FileExportData obj = new FileExportData();
			obj.imagePath = imagePath;
			// The actual parent is preferred, and the constructor's motherBoard is used when the
			// view is not attached yet.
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

	public Bitmap loadOriginImage() {
		Log.d(DEV, page + " loadOriginImage imagePath = " + imagePath);
		if (!imagePath.equals("")) {
			Log.d("imagesection", "load origin " + imagePath);
			// The loaded bitmap is reused across calls. Callers changing imagePath must null
			// originImage first.
			if (originImage == null) {
				originImage = Main.loader.LoadImage(imagePath);
			}

			this.setBackgroundColor(Color.WHITE);
			this.setBackground(new BitmapDrawable(null, originImage));
			// Marks the full image as shown so a later thumbnail update will not overwrite it.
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
	 * Recycles the bitmap, which may still be the background drawable. Call loadOriginImage again
	 * before the view is drawn. Resetting the flag lets thumbnails show again.
	 */
	public void releaseOriginImage() {
		if (originImage != null) {
			originImage.recycle();
			originImage = null;
			loadOriImgOK = false;
		}
	}

	public LinearImageSection linearLayout;
	public RelativeLayout.LayoutParams layoutParams, linearLayoutParams;
	double topMarginScale;

	public void loadBoundary() {
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// In SAX mode, a missing InitialTargetSize falls back to Bounds.Size. If both are absent,
		// get returns null and toString throws. Missing location keys default to 0.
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

		// MATCH_PARENT set above is always replaced by explicit sizes from one of the two
		// branches.
		this.setLayoutParams(layoutParams);

	}

	/**
	 * Both arguments are ignored. The method only guarantees a non-null list and returns it.
	 */
	public List<UserCreateObject> setUserCreateObjectList(String indexString, int COMEFROM) {
		if (userCreateObjectList == null)
			userCreateObjectList = new ArrayList<UserCreateObject>();
		return userCreateObjectList;
	}

	public void addRecordToDic(String indexStr, RecordData recordData) {
		recordDictionary.put(indexStr, recordData);
	}

	public int sliceIndex, page;

	public ArrayList<Object> whiteBoardObjectList;
	public ImageSectionDrawView imageSectionDrawView;
	public SurfaceHolder mSurfaceHolder;
	public RelativeLayout thisRelativeLayout;
	private ImageView highlightView;
	RelativeLayout.LayoutParams highlightViewParams;

	RelativeLayout.LayoutParams TrialParams;
	double trailScaleH;
	double trailScaleW;

	private List<AffectObject> affectObjectList;
	private ImageView TrialPicture = null;
	private ImageView CenterTrialPicture = null;
	private TextView centerTextWaterMark = null;
	public List<String> affectMessageStr = new ArrayList<String>();
	public String identifier;

	public String affectMsgStr;

	private float textWaterMarkTextSize = 110f;

	public Path linePath;
	public Paint paint;
	public DrawingEventFunction drawingEventFunction;
	public Rect screenshotRect;
	MotherBoard motherBoard;

	ImageSection imageSection;
	int layerIndex, layerMax;
	public ScrollView thisScorllView;

	private Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Point SourcePoint = new Point();

			// The source point is set only when both coordinates are non-zero. A point on either
			// axis at 0 is treated as no source and left at (0,0).
			if (msg.arg1 != 0 && msg.arg2 != 0) {

				SourcePoint.x = msg.arg1;
				SourcePoint.y = msg.arg2;

			}

			switch (msg.what) {
			case 1:
				// 1 plays the set with the flag false, and 3 plays it with the flag true. 2 is
				// accepted and ignored.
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
	AnimationSet preAnimationSet = null;

	// 送出截圖同步訊息並停止截圖計時器
	private Handler screenShotTimerTaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Main.controller.sendScreenSyncMessageShowScreenshot();
				// Any failure, such as the timer already being null, is swallowed, so a repeated
				// message is harmless.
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
			switch (msg.what) {
			case 0:
				pd.show();
				break;
			case 1:
				pd.hide();
				break;
			case 2:
				HashMap obj = (HashMap) msg.obj;
				// Paging is checked before Looping. If both are "true", a paging object is made. A
				// missing key throws NullPointerException because get returns null.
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
					// Only the looping variant is started right after being added. The other two
					// begin idle.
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

}
