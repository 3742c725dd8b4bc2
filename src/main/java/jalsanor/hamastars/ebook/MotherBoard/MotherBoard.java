/*
 * Lays out one book page as a RelativeLayout whose bounds come from the page's board dictionary or
 * the book decoder, holds one content Section, and passes most page operations on to it. initial
 * must run first: it builds the section, sets the bounds through loadBoundary, adds the bookmark
 * and hidden-page marks, and puts a full-size touch layer on top that plays the page narration and
 * highlights text. Most forwarding methods act only when sectionSliceType names the image
 * formatter and then cast section to ImageSection; others catch ClassCastException or call section
 * directly. For drag-drop and exam slices it keeps crosshair, drag and connection paths, which
 * dispatchDraw paints over the children, and it writes interaction flags for this page into the
 * shared Main.controller.
 */
package jalsanor.hamastars.ebook.MotherBoard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.GestureEventFunction;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.GroupQuestion.InteractiveTouchRectangleAlphaObject;
import jalsanor.hamastars.ebook.InteractionObject.AnimationGroupPlayerObject;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoard.Section.Section;
import jalsanor.hamastars.ebook.MotherBoard.Section.VideoSection;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * One page board: a container for the section, the page marks, the watermark and the touch layer,
 * with line overlays drawn on top in dispatchDraw.
 */
public class MotherBoard extends RelativeLayout {
	String DEV = "MotherBoard";

	/**
	 * Bounds of this board in its parent. loadBoundary replaces it and sets it on the view;
	 * reScaling and setHalfPage edit it in place; enableInteraction and setLinePath read its width
	 * and height.
	 */
	public RelativeLayout.LayoutParams layoutParams;
	private Context context;
	private HashMap<String, Object> motherboardDictionary;

	//分割區
	public Section section;
	/**
	 * Passed to ImageSection when the section is built in initial, so it has to be assigned before
	 * initial runs.
	 */
	public Handler	loadBackgroundFinishHandler;
	/**
	 * Created in initial only for drag-drop and exam slices. setLinePath fills them, clearLinePath
	 * resets them and dispatchDraw paints them.
	 */
	public Path verticalLine, horizontalLine, connectLine;
	public Paint paint;
	public Paint	paint2;
	/**
	 * Board rectangle read by loadBoundary; X and Y keep the read value minus 2.
	 */
	public int originX, originY;
	public int originW, originH;
	/**
	 * Formatter name of the section. Most forwarding methods compare it with the image formatter
	 * name before casting section to ImageSection.
	 */
	public String sectionSliceType;
	/**
	 * Formatter name of the procedure slice. It decides which controller flags enableInteraction
	 * sets and whether the line paths are built and drawn.
	 */
	public String procdureSliceType;
	public boolean isHalfPage = false;
	/**
	 * Set by release; once it is true, dispatchDraw draws nothing at all.
	 */
	private boolean isReleased = false;

	private ImageView	bookMarkImage;
	private RelativeLayout.LayoutParams	bookMarkImageParams;
	private ImageView	hiddenPageMarkImage;
	private RelativeLayout.LayoutParams	hiddenPageMarkImageParams;
	
	/**
	 * Full-size layer added last in initial. Its touch listener records the page as the current
	 * slice, plays narration and highlights text.
	 */
	public RelativeLayout	touchPlayMediaLayout = null;

	/**
	 * Connections drawn in red by dispatchDraw. Each key is built from both identifiers regardless
	 * of order, and each value holds the two identifiers joined by an underscore, source first.
	 */
	private HashMap<String, String> drawLineRelativeHashMap;
	/**
	 * Together with exam revise mode, this makes dispatchDraw paint half-transparent copies of the
	 * alpha rectangles at their original places.
	 */
	private boolean picMoveEnable = false;

	public MotherBoard(Context context) {
		super(context);
		this.context = context;
		//允許子物件超出邊界繪製 (例如座標為負值的物件)
		setClipChildren(false); 
        setClipToPadding(false);
	}

	/**
	 * Sizes given to initial and used to scale the page marks; enableInteraction overwrites them
	 * with the layout size for drag-drop slices.
	 */
	int containerWidth, containerHeight;
	/**
	 * In double-page modes an even page counts as the right half and an odd page as the left.
	 */
	int page;// 存目前的page

	/**
	 * Created by setCenterWaterMark; while it is null, show and hide do nothing.
	 */
	ImageView	watermarkImageView = null;

	public void initial(int containerWidth, int containerHeight, HashMap<String, Object> motherboardDic, 
			HashMap<String, Object> sectionDic, List<HashMap<String, Object>> whiteBoardObjectList, 
			List<HashMap<String, Object>> userCreateObjectList, List<HashMap<String, Object>> interactionObejctList, 
			HashMap<String, Object> hashMap, HashMap<String, RecordData> recordDataHashMap, int page) {

		this.containerWidth = containerWidth;
		this.containerHeight = containerHeight;
		this.page = page;

		//分割區
		if(Config.isOnlyOneSection) {
			try {
				// A null sectionDic or a missing FormatterType throws NullPointerException here,
				// and the catch block then builds an image section.
				sectionSliceType = sectionDic.get("FormatterType").toString();
				if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
					// The image section receives this board, the page number and the finish
					// handler along with all the object lists.
					section  = new ImageSection(context, sectionDic, whiteBoardObjectList, userCreateObjectList, interactionObejctList, hashMap, recordDataHashMap, this, page, loadBackgroundFinishHandler);
				} else if(sectionSliceType.equals("Wellero.AddIns.Motherboard.VideoSectionObjectFormatter")) {
					section = new VideoSection(context, sectionDic);
				}
				addView(section);
			}catch(NullPointerException e) {
				//沒有分割區
				Log.e(DEV, "e="+e.toString());
				// This fallback ImageSection is added as a child view, like the one built in the
				// try block.
				section  = new ImageSection(context, sectionDic, whiteBoardObjectList, userCreateObjectList, interactionObejctList, hashMap, recordDataHashMap, this, page, loadBackgroundFinishHandler);
				sectionSliceType = "Wellero.AddIns.Motherboard.ImageSectionObjectFormatter";
				addView(section);
			}
		}

		// This must be stored before loadBoundary runs, because loadBoundary reads the bounds keys
		// from it when the SAX parser is in use.
		this.motherboardDictionary = motherboardDic;
		loadBoundary();
		if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
			int motherBoardWidth = containerWidth/2;
		}

		// 判断是否是拖拽或考试类型的流程片
		if(procdureSliceType.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.ExamProcedureSliceFormatter")) {
			verticalLine = new Path();
			horizontalLine = new Path();
			connectLine = new Path();
		}

		// The marks are added before the touch layer, so the layer ends up above them.
		if(Main.bookSettingController.isBookMarkPageExist(page)) {
			addBookMarkPage();
		}
		if(Main.bookSettingController.isHiddenPage(page)) {
			addHiddenPageMark();
		}
		
		// 在motherboard中，section的上层，整个版面增加一个RelativeLayout
		touchPlayMediaLayout = new RelativeLayout( context);
		// The page is kept in the view tag so the listener reads it from the touched view.
		touchPlayMediaLayout.setTag(page);
		this.addView(touchPlayMediaLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));// 点击播放页面的声音
		touchPlayMediaLayout.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int page = (Integer) v.getTag();
				Main.controller.CurrentSlice = page;
				Log.d(DEV, "播第 "+page+" 頁旁白");
				// Narration starts only while the controller is in the play state, but the current
				// slice is updated on every touch.
				if( Main.controller.playState == GlobalSetting.PlayState.play)
					Main.controller.playSound(page, false);
				
				if(section instanceof ImageSection)
					((ImageSection) section).setHighlight( event.getX(), event.getY());//高亮显示

				// Returning false leaves the touch unconsumed at this layer, so views beneath can
				// still handle it.
				return false;
			}
		});
		
	}

	public void loadSection(final int index) {
	}

	public void initialWhiteBoardObjectTextView() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).loadWhiteBoardObjectToLinearLayout();
		}
	}

	public void initialWhiteBoardObject() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) 	{
			((ImageSection) section).loadWhiteBoardObject();
		}
	}

	public void initailUserCreateObject() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) 	{
			((ImageSection) section).loadUserCreateObject();
		}
	}	

	public void setLinearBringToFront() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) 	{
			((ImageSection) section).setLinearBringToFront();
		}
	}

	public void initialUserCreateObjectDicArr(List<HashMap<String, Object>> userCreateObjectDicArr) {
		if(Config.isOnlyOneSection) {
			if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) 	{
				((ImageSection) section).initialUserCreateObjectDicArr(userCreateObjectDicArr);
			}
		}
	}

	/**
	 * Calls loadSection once for each section index that the book decoder reports.
	 */
	public void initialSection() {
		int sectionNumber = Main.bookXmlDecoder.getSectionCount();
		for(int i= 0; i<sectionNumber; i++) {
			loadSection(i);
		}
	}


	/**
	 * Reads ImageSection's hasLimitedObject flag; any other section type gives false.
	 */
	public boolean gethasLimitedObject() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			return ((ImageSection) section).hasLimitedObject;
		}
		return false;
	}



	/**
	 * Returns null for non-image sections, so callers must handle a null list.
	 */
	public List<InteractionObject> initialInteractionObject() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) 	{
			return ((ImageSection) section).loadInteractionObject(procdureSliceType, page);
		} else {
			return null;
		}
	}

	public void adjustLayer() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter"))	{
			((ImageSection) section).adjustLayer();
		}
	}

	public void loadAllFinish(){
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) 	{
			((ImageSection) section).loadAllFinish();
		}
	}

	public int getPlayBackgroundMusic() {
		return Main.controller.getPlayBackgroundMusic();
	}
	///////////////////////////////////////
	public void enableInteraction() {
		// Interactive, general and frame slices get touch-rectangle events. Drag-drop slices get
		// drag-drop events plus a gesture listener. Other slice types enable nothing.
		if(procdureSliceType.equals("Wellero.Project.InteractiveProcedureSliceFormatter") 
				|| procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") 
				|| procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter")) {
			Main.controller.motherBoardTouchRectEventEnable = true;

			// In double-page modes the flag for this page's side is set too: page 4 sets the right
			// flag, and page 5 sets the left.
			if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
				if(page %2==0) {
					Main.controller.doublePageRightMotherBoardTouchRectEventEnable = true;
				} else {
					Main.controller.doublePageLeftMotherBoardTouchRectEventEnable = true;
				}
			}
		} else if(procdureSliceType.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter")) { 

			Main.controller.motherBoardMouseDragDropEventEnable = true;

			if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
				if(page %2==0) {
					Main.controller.doublePageRightMotherBoardMouseDragDropEventEnable = true;
				} else {
					Main.controller.doublePageLeftMotherBoardMouseDragDropEventEnable = true;
				}
			}

			// The gesture bounds come from layoutParams, so they reflect the latest loadBoundary,
			// reScaling or setHalfPage.
			containerWidth = layoutParams.width;
			containerHeight = layoutParams.height;

			GestureEventFunction gestureEventFunction = new GestureEventFunction();
			gestureEventFunction.setMotherBoardBound(containerWidth,containerHeight);
			gestureEventFunction.setPage(page);
			// disableInteraction removes this listener again for drag-drop slices.
			setOnTouchListener(gestureEventFunction);
		}
	}

	public void disableInteraction() {
		// Both event flags are cleared whatever the slice type; in double-page modes only the
		// flags for this page's side are cleared.
		Main.controller.motherBoardTouchRectEventEnable = false;
		Main.controller.motherBoardMouseDragDropEventEnable = false;

		if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
			if(page %2==0) {
				Main.controller.doublePageRightMotherBoardTouchRectEventEnable = false;
				Main.controller.doublePageRightMotherBoardMouseDragDropEventEnable = false;
			} else {
				Main.controller.doublePageLeftMotherBoardTouchRectEventEnable = false;
				Main.controller.doublePageLeftMotherBoardMouseDragDropEventEnable = false;
			}
		}

		// Listeners are removed from both the board and the section, because only drag-drop slices
		// installed one.
		if(procdureSliceType.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter")) { 
			setOnTouchListener(null);
			section.setOnTouchListener(null);
		}
	}
	//設定雙面閱讀時半頁的頁面, side = left or right
	public void setHalfPage(String side) {
		// Both sides get half the container width and the full height. The right side is also
		// shifted by that half: with a 2048-wide container each half is 1024 wide, and the right
		// one starts at 1024.
		isHalfPage = true;
		if(side.equals("left")) {
			Log.d("DEV", "side=left");
			reScaling(Main.controller.motherBoardContainer.getContainWidth()/2, Main.controller.motherBoardContainer.getContainHeight());
		} else {
			Log.d("DEV", "side=right");
			reScaling(Main.controller.motherBoardContainer.getContainWidth()/2, Main.controller.motherBoardContainer.getContainHeight());
			layoutParams.leftMargin = Main.controller.motherBoardContainer.getContainWidth()/2;
		}
	}
	/////////////////////////////////////////////
	public List<RelativeLayout.LayoutParams> getVideoPosition() {
		return section.getVideoPosition();
	}

	/** 載入原始圖檔 */
	public void loadOriginImage() {
		// Unlike the earlier forwarders, these check sectionSliceType for null before comparing,
		// so they are harmless before the section type is known.
		if(sectionSliceType!=null && sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).loadOriginImage();
		}
	}
	/** 清掉背景圖的原始圖檔 */
	public void clearBackgroundImage() {
		if(sectionSliceType!=null && sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).clearBackgroundImage();
		}
	}
	public void releaseOriginImage() {
		if(sectionSliceType!=null && sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).releaseOriginImage();
		}
	}
	/** 載入背景圖 */
	public void loadBackgroundImage() {
		if(sectionSliceType!=null && sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).loadBackgroundImage();
		}
	}

	/** 重新讀取白板物件的圖檔 */
	public void reloadWhiteBoardObjectImage() {
		if(sectionSliceType!=null && sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).reloadWhiteBoardObjectImage();
		}
	}
	
	public Bitmap getImage() {
		if(sectionSliceType!=null && sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			// getImage is called through Section without a cast, but only image sections reach
			// this call.
			return section.getImage();
		} else {
			return null;
		}
	}

	public String getImagePath() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			// After release, section is null while sectionSliceType is still set, so this check
			// returns null instead of casting.
			if(section==null) {
				return null;
			}
			return ((ImageSection) section).imagePath; 
		} else {
			return null;
		}
	}

	public void updateBackGround(Bitmap bitmap) {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).updateBackGround(bitmap);
		}
	}

	public void updateBackGround(GifView gifView) {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).updateBackGround(gifView);
		}
	}
	public void enableDraw() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).enableDraw();
		}
	}
	public void disableDraw() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).disableDraw();
		}
	}

	public void loadBoundary() {
		// Starts from MATCH_PARENT params and then overwrites all four bounds, so the board takes
		// exactly the stored rectangle.
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		// The rectangle comes either from string values in the board dictionary, parsed as ints,
		// or from the book decoder. A missing key or a non-numeric value throws.
		if(Config.useSAXPaser) {
			originX = Integer.parseInt(motherboardDictionary.get("Bounds.Location.X").toString());
			originY = Integer.parseInt(motherboardDictionary.get("Bounds.Location.Y").toString());
			originW = Integer.parseInt(motherboardDictionary.get("Bounds.Size.Width").toString());
			originH = Integer.parseInt(motherboardDictionary.get("Bounds.Size.Height").toString());
		} else {
			originX = Main.bookXmlDecoder.getMothorBoardX();
			originY = Main.bookXmlDecoder.getMothorBoardY();
			originW = Main.bookXmlDecoder.getMothorBoardWidth();
			originH = Main.bookXmlDecoder.getMothorBoardHeight();
		}
		// Both offsets move the board 2 pixels up and left: a stored X of 100 gives a left margin
		// of 98. Width and height stay unchanged.
		originX -= 2;
		originY -= 2;

		layoutParams.leftMargin = originX;// 以螢幕左上角為原點
		layoutParams.topMargin = originY;
		layoutParams.width = originW;
		layoutParams.height = originH;
		setLayoutParams(layoutParams);
	}

	/** 重新設定 MotherBoard 以及所有內部物件的大小, 包含分割區與白板物件 */
	public void reScaling(int containerWidth, int containerHeight) {
		// Only width and height change here. The margins stay as they were, except that
		// setHalfPage sets the right side's left margin afterwards.
		layoutParams.width = containerWidth;
		layoutParams.height = containerHeight;

		// Keeps the trial layout near the bottom-right corner: for a 1024 by 768 board its margins
		// become 917 and 723.
		if(Main.controller.TrialLayout != null) {
			Main.controller.TrialLayout.leftMargin = containerWidth-107;
			Main.controller.TrialLayout.topMargin = containerHeight-45;
		}
		//分割區物件
		for(int i=0; i<this.getChildCount(); i++) {
			if(this.getChildAt(i) instanceof ScaleAbleObject) {
				ScaleAbleObject sao = (ScaleAbleObject) this.getChildAt(i);
				sao.reScaling(containerWidth, containerHeight);
			}
		}
		
		//全螢幕顯示的物件
		if(Main.controller.fullScreenView != null && Main.controller.fullScreenView.getVisibility() == View.VISIBLE) {
			if(Main.controller.fullScreenView.getChildAt(0) != null) {
				View view = Main.controller.fullScreenView.getChildAt(0);
				if(view instanceof VideoObjectV2) {
					((VideoObjectV2) view).reScaling(containerWidth, containerHeight);
				} else if(view instanceof PictureScrollPagingObject) {
					PictureScrollPagingObject scrollObject = ((PictureScrollPagingObject) view);
					scrollObject.reScaling(containerWidth, containerHeight);
					scrollObject.detectScroll();
				} else if(view instanceof PictureScrollLoopingObject) {
					PictureScrollLoopingObject scrollObject = ((PictureScrollLoopingObject) view);
					scrollObject.reScaling(containerWidth, containerHeight);
				} else if(view instanceof PictureScrollNormalObject) {
					PictureScrollNormalObject scrollNoramlObject = ((PictureScrollNormalObject) view);
					scrollNoramlObject.reScaling(containerWidth, containerHeight);
				}
			}
		}

		//書籤頁標籤 是 MotherBoard 的子物件, 需要跟著 MotherBoard 大小變化
		if(bookMarkImageParams != null) {
			// The scale is the DPI ratio times the board size, divided by 10. If that product is
			// 10, the scale is 1 and the bookmark becomes 94 by 44, with a top margin of 30 and a
			// right margin of 10.
			float bookMarkSacle = (float)(CheckDeviceLayout.scaledRatioByDpi()*CheckDeviceLayout.getMotherBoardSize(context, containerWidth, containerHeight))/10.0f;
			bookMarkImageParams.width = (int)(94.0f * bookMarkSacle * 1.0f);
			bookMarkImageParams.height = (int)(44.0f * bookMarkSacle * 1.0f);
			bookMarkImageParams.topMargin =  (int)(30.0f * bookMarkSacle);
			bookMarkImageParams.rightMargin = (int)(10.0f * bookMarkSacle);
		}
		//隱藏頁標籤 是 MotherBoard 的子物件, 需要跟著 MotherBoard 大小變化
		if(hiddenPageMarkImageParams != null) {
			float hiddenPageMarkScale = (float)(CheckDeviceLayout.scaledRatioByDpi()*CheckDeviceLayout.getMotherBoardSize(context, containerWidth, containerHeight))/10.0f;
			// The hidden mark gets an extra factor of 1.5: at scale 1 it is 85 by 58 after
			// truncation, placed 84 down when the bookmark is visible and 10 down otherwise.
			hiddenPageMarkImageParams.width = (int)(57.0f * hiddenPageMarkScale * 1.5);
			hiddenPageMarkImageParams.height = (int)(39.0f * hiddenPageMarkScale * 1.5);
			if(bookMarkImage != null && bookMarkImage.getVisibility() == View.VISIBLE) {
				hiddenPageMarkImageParams.topMargin =  (int)(84.0f * hiddenPageMarkScale);//有書籤頁標籤時，下移至84
			} else {
				hiddenPageMarkImageParams.topMargin =  (int)(10.0f * hiddenPageMarkScale);
			}
			hiddenPageMarkImageParams.rightMargin = (int)(10.0f * hiddenPageMarkScale);
		}
	}

	public List<HashMap<String, Object>> save() {
		// Calls section directly, so it needs a live section, not one cleared by release.
		return section.save();
	}

	public void saveWB() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).saveWB();
		}
	}

	public void release() {

		// The flag is set first so that any draw during teardown is skipped. After this method
		// section is null, so only methods that check it for null may still be called.
		isReleased = true;
		//分割區
		section.release();

		// The shared book touch state is cleared only for image sections.
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			Utility.clearBookTouchState();
		}

		// The section is released before the field is cleared, and removeAllViews then drops it
		// along with the marks and the touch layer.
		section = null;
		removeAllViews();
	}

	public void releaseWhiteboardObject() {
		// These direct forwarders also need a non-null section.
		section.releaseWhiteboardObject();
	}

	public void autoPlayMedia() {
		section.autoPlayMedia();
	}

	public void autoPlayMovie() {
		section.autoPlayMovie();
	}

	public void addExternalPicture(String path) {
		section.addExternalPicture(path);
	}
	public void addErasingPicture(String path) {
		section.addErasingPicture(path);
	}

	public void addStampPicture(String path) {
		section.addStampPicture(path);
	}

	public void addExternalVideo(String path) {
		section.addExternalVideo(path);
	}

	public void addAudioMemoObject(String path) {
		section.addAudioMemoObject(path);
	}

	public void playAnimation() {
		// Each animation method below skips a null section and does nothing when section is not an
		// ImageSection, because the ClassCastException is caught.
		try	{
			if(section != null) {
				((ImageSection) section).playAnimation();
			}
		} catch(ClassCastException e) {}
	}

	public void playAnimation(String key) {
		try	{
			if(section != null) {
				((ImageSection) section).playAnimationSet(key);
			}
		} catch(ClassCastException e) {}
	}
	public void playAdditionalFileObject( ArrayList<String> list) {
		// Works as a toggle: while an additional file object is playing, a call clears the flag
		// and closes it; otherwise it plays the list with an empty second argument.
		try	{
			if(((ImageSection)section).isPlayingAdditionalFileObject)
			{
				((ImageSection)section).isPlayingAdditionalFileObject = false;
				((ImageSection)section).closeAdditionalFileObject();//close
			}
			else if(section != null)
			{
				((ImageSection) section).playAdditionalFileObject(list, "");
			}
		} catch(ClassCastException e) {}
	}
	public void playSkipAnimation(String key) {
		try	{
			if(section != null) {
				((ImageSection) section).skipAnimationSet(key);
			}
		} catch(ClassCastException e) {}
	}
	public boolean isAnimationPlaying(String key) {
		// Casts with no guard, so it requires an ImageSection.
		return ((ImageSection) section).isAnimationPlaying(key);
	}
	public void startAction() {
		try	{
			if(section != null) {
				((ImageSection) section).startAction();
			}
		} catch(ClassCastException e) {}
	}
	public void stopAction() {
		try	{
			if(section != null) {
				((ImageSection) section).stopAction();
			}
		} catch(ClassCastException e) {}
	}
	public void autoPlayAnimation() {
		try	{
			if(section != null) {
				((ImageSection) section).autoPlayAnimation();
			}
		} catch(ClassCastException e) {}
	}

	public void autoStartMicrophone() {
		try	{
			if(section != null) {
				((ImageSection) section).autoStartMicrophone();
			}
		} catch(ClassCastException e) {}
	}
	public void autoStartSensor() {
		try	{
			if(section != null) {
				((ImageSection) section).autoStartSensor();
			}
		} catch(ClassCastException e) {}
	}
	public void playShakeAnimation() {
		try	{
			if(section != null) {
				((ImageSection) section).deviceShakeBegan();
			}
		} catch(ClassCastException e) {}
	}
	public void playBlowAnimation() {
		try	{
			if(section != null) {
				((ImageSection) section).playBlowAnimation();
			}
		} catch(ClassCastException e) {}
	}
	public void stopAnimation() {
		try	{
			if(section != null) {
				((ImageSection) section).stopAnimation();
			}
		} catch(ClassCastException e) {}
	}
	public void releasePictureObject() {
	}
	public void stopMedia() {
		// These media and release methods skip the call when section is null, for example after
		// release.
		if(section != null) {
			section.stopMedia();
		}
	}
	public void releaseMedia() {
		if(section != null) {
			section.releaseMedia();
		}
	}
	public void releaseVideo() {
		if(section != null) {
			section.releaseVideo();
		}
	}
	public void releaseAdditionalObject() {
		if(section != null) {
			section.releaseAdditionalObject();
		}
		
	}
	public void restoreObject() {
		if(section != null) {
			section.reStoreObject();
		}
	}

	public void releaseSearchObject() {
		if(section != null) {
			section.releaseSearchObject();
		}
	}
	public void releaseIntroductionView() {
		if(section != null) {
			section.releaseIntroductionView();
		}
	}
	public void releaseAdditionalFileObject(String tag ) {
		if(section != null) {
			section.releaseAdditionalFileObject( tag );
		}
	}
	
	public void openGroupDiscuss() {
	}
	public void setLinePath(float x1,float y1,float x2,float y2) {
		// Both checks read the current slice from the controller, whichever board this is. With
		// the crosshair option set to "1", the crosshair meets at the drag end (x2, y2) and spans
		// the full board. With the cross-line option set to "1", a straight line runs from the
		// start to the end point.
		if(Main.controller.ProcedureSliceList.get(Main.controller.CurrentSlice).CanDrawTenLine.equals("1")) {
			verticalLine.reset();
			verticalLine.moveTo(x2, 0);
			verticalLine.lineTo(x2,layoutParams.height);
			horizontalLine.reset();
			horizontalLine.moveTo(0, y2);
			horizontalLine.lineTo(layoutParams.width, y2);

		}
		if(Main.controller.ProcedureSliceList.get(Main.controller.CurrentSlice).CanDrawCrossLine.equals("1")) {
			connectLine.reset();
			connectLine.moveTo(x1, y1);
			connectLine.lineTo(x2,y2);
		}
		// Triggers dispatchDraw, which paints the updated paths in blue.
		invalidate();
	}
	
	//设置连线关系
	public void setDrawLineRelativeTable(HashMap<String, String> drawLineRelativeHashMap) {
		// Shares the caller's map rather than copying it; dispatchDraw uses whichever map was set
		// last.
		this.drawLineRelativeHashMap = drawLineRelativeHashMap;
	}
	

	// 连线
	public boolean  drawLine(HashMap<String, String> drawLineRelativeHashMap, InteractiveTouchRectangleObject src, InteractiveTouchRectangleObject dst) {
		// Toggles one connection between two rectangles. It returns true when the connection is
		// added and false when an existing one is removed.
		this.drawLineRelativeHashMap = drawLineRelativeHashMap;// 连线关系
		int x1 = src.getCenter().x, y1 = src.getCenter().y;
		int x2 = dst.getCenter().x , y2 = dst.getCenter().y;

		Path drawLinePath = new Path();
		drawLinePath.moveTo(x1, y1);
		drawLinePath.lineTo(x2,y2);
	
		String id1 = src.getIdentifier();
		String id2 = dst.getIdentifier();
		String key;
		// Since compareToIgnoreCase is antisymmetric, the larger identifier always comes first.
		// Pairing "A" with "B" in either order gives the key "BA", so one pair maps to one key.
		if(id1.compareToIgnoreCase(id2) > id2.compareToIgnoreCase(id1)) {
			key = id1+id2;
		} else {
			key = id2 + id1;
		}
		if(drawLineRelativeHashMap.containsKey(key)) {
			drawLineRelativeHashMap.remove(key);
			this.invalidate();
			return false;
		} else {
			// The value keeps the src_dst order; dispatchDraw splits it on the underscore to find
			// both objects.
			drawLineRelativeHashMap.put(key,src.getIdentifier()+"_"+dst.getIdentifier());
			this.invalidate();
			return true;
		}
	}

	public void clearLinePath() {
		// These paths exist only for drag-drop and exam slices, hence the null checks.
		if(verticalLine!=null) {
			verticalLine.reset();
		}
		if(horizontalLine!=null) {
			horizontalLine.reset();
		}
		if(connectLine!=null) {
			connectLine.reset();
		}
		invalidate();
	}

	
	
	public void setPicMoveEnable(boolean moveEnable) {
		this.picMoveEnable = moveEnable;
	}
	
	// 画布上绘制的线通过draw形式，而不是drawChild
	@Override
	public void dispatchDraw(Canvas canvas) {
		if(!isReleased) {
			// A RuntimeException anywhere in drawing is caught and dropped, leaving the rest of
			// that frame's overlay undrawn.
			try {
				super.dispatchDraw(canvas);// 画背景图，然后递归子view
				// Overlays are painted only for drag-drop and exam slices, and only after the
				// children, so the lines sit above every child view.
				if(procdureSliceType != null) {
					//mouse drag drop 或者 exam 类型的流程片    连接两个互相连接的物体 
					if(procdureSliceType.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.ExamProcedureSliceFormatter")) {

						// The paints are rebuilt on every frame: a blue stroke of 1 times the DPI
						// ratio for the crosshair, and 3 times for the drag line.
						paint = new Paint();
						paint.setStrokeWidth(1.0f * CheckDeviceLayout.scaledRatioByDpi());
						paint.setStyle(Paint.Style.STROKE);
						paint.setColor(Color.BLUE);//十字线

						canvas.drawPath(verticalLine, paint);
						canvas.drawPath(horizontalLine, paint);

						paint2 = new Paint();// 通过canvas进行绘制	
						paint2.setStrokeWidth(3.0f*CheckDeviceLayout.scaledRatioByDpi());
						paint2.setStyle(Paint.Style.STROKE);
						paint2.setColor(Color.BLUE);

						canvas.drawPath(connectLine, paint2);

						if(drawLineRelativeHashMap != null) {// 绘制连线
							Paint paint=new Paint();
							paint.setStrokeWidth(3.0f*CheckDeviceLayout.scaledRatioByDpi());
							paint.setStyle(Paint.Style.STROKE);
							paint.setColor(Color.RED);

							// Each stored connection is redrawn in red from the objects' current
							// centres, so lines follow objects that have moved.
							for(String key : drawLineRelativeHashMap.keySet()) {
								String[] value = drawLineRelativeHashMap.get(key).split("_");
								InteractionObject interactionObjectA = Main.controller.currentProcedureSlice().getInteractionObject(value[0]);
								InteractionObject interactionObjectB = Main.controller.currentProcedureSlice().getInteractionObject(value[1]);

								int x1 = interactionObjectA.getCenter().x ;
								int y1 = interactionObjectA.getCenter().y ;
								int x2 = interactionObjectB.getCenter().x;
								int y2 = interactionObjectB.getCenter().y;

								Path drawLinePath = new Path();
								drawLinePath.moveTo(x1, y1);
								drawLinePath.lineTo(x2,y2);
								canvas.drawPath(drawLinePath, paint);
							}
						}


						// In exam revise mode with picture moving enabled, each alpha rectangle
						// listed in the controller is copied and drawn at its original place.
						if(GroupExamHandle.isExamReviseMode() && picMoveEnable){
							for(int i=0; i < Main.controller.interactiveTouchRectangleAlphaObjectList.size(); i++) {
								InteractiveTouchRectangleObject interactiveTouchRectangleA = (InteractiveTouchRectangleObject) Main.controller.currentProcedureSlice()
										.getInteractionObject(Main.controller.interactiveTouchRectangleAlphaObjectList.get(i));

								if(interactiveTouchRectangleA != null) {
									InteractiveTouchRectangleAlphaObject 	alphaObject = new InteractiveTouchRectangleAlphaObject();
									// A fresh ARGB_8888 screenshot of the rectangle is placed by
									// setAlphaObjectToOriginalLocation and drawn at alpha 125 of
									// 255. It is recycled at once, so no bitmap outlives the
									// frame.
									alphaObject.pic = Utility.getScreenshot(interactiveTouchRectangleA, null ,Bitmap.Config.ARGB_8888);
									interactiveTouchRectangleA.setAlphaObjectToOriginalLocation(alphaObject);
									Paint paint2=new Paint();
									paint2.setAlpha(125);
									canvas.drawBitmap(alphaObject.pic, alphaObject.x, alphaObject.y, paint2);
									alphaObject.pic.recycle();
									alphaObject.pic = null;
								}
							}
						}
					}

				}
			} catch(RuntimeException e) {}
		}
	}

	/** 更新 section 的 textPositionDictionaryArrayAttribute */
	public void updateTextLocationList(HashMap<String, Object> textPositionDictionaryArrayAttribute) {
		// Replaces the text position attribute on an image section; other section types ignore it.
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).textPositionDictionaryArrayAttribute = textPositionDictionaryArrayAttribute;
		}
	}
	
	public void switchLanguage() {
		if(Config.isOnlyOneSection) {
			if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
				((ImageSection) section).switchLanguage();
			}
		}
	}
	
	/** 同步 section 中的白板物件 */
	public void syncWhiteBoradObject(String  objectIdentifier, String objectStr) {
		// Calls section directly, so it needs a live section.
		section.syncWhiteBoradObject(objectIdentifier, objectStr);
	}

	public void resetPlusInteraction() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).resetPlusInteraction();
		}
	}

	//非 ImageSection 時回傳 null
	public ConnectorObject addConnectorObject(InteractionObject interactionObject, InteractionObject interactionObjectNext) {
		// Returns null for non-image sections, so callers must check the result.
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			return ((ImageSection) section).addConnectorObject(interactionObject, interactionObjectNext);
		} else {
			return null;
		}
	}

	public List<ConnectorObject> getPlusInteractionObjectList() {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			return ((ImageSection) section).getPlusInteractionObjectList();
		} else {
			return null;
		}
	}

	/** 在 motherboard 中心顯示該頁面的浮水印圖樣 */
	public void setCenterWaterMark() {

		// Each call creates and adds another full-size ImageView. The key is WatermarkStr without
		// its first five characters, so that string must have at least five.
		watermarkImageView = new ImageView(context);
		watermarkImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		String key = Main.controller.WatermarkStr.substring(5);
		// A matching map entry is Base64-decoded into a bitmap; without one, the view is still
		// added but stays empty.
		if(Main.controller.watermarkImageHashMap.containsKey(key)) {
			String value = Main.controller.watermarkImageHashMap.get(key);
			byte[] b = Base64.decode(value, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			Bitmap bitmap = BitmapFactory.decodeStream(bais);
			watermarkImageView.setImageBitmap(bitmap);
		}
		addView(watermarkImageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}
	public void showCenterWaterMark() {
		if(watermarkImageView!=null) {
			watermarkImageView.setVisibility(View.VISIBLE);
			// Bringing the view to the front puts it above the section, the marks and the touch
			// layer.
			watermarkImageView.bringToFront();
		}
	}
	public void hideCenterWaterMark() {
		if(watermarkImageView!=null) {
			watermarkImageView.setVisibility(View.GONE);
		}
	}

	// 非 ImageSection 時回傳 null, 要注意
	public AnimationGroupPlayerObject getAnimationGroupPlayerObject(float x, float y) {
		// Returns null for non-image sections, so callers must check the result.
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			return ((ImageSection) section).getAnimationGroupPlayerObject(x, y);
		} else {
			return null;
		}
	}

	/** 檢查是否需要截圖 */
	public boolean checkNeedScreenShot() {
		// Non-image sections never ask for a screenshot.
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			return ((ImageSection) section).checkNeedScreenShot();
		} else {
			return false;
		}
	}



	/** 依點選位置設定 section 文字的高亮 */
	public void setHighlight(float x, float y) {
		if(sectionSliceType.equals("Wellero.AddIns.Motherboard.ImageSectionObjectFormatter")) {
			((ImageSection) section).setHighlight( x, y);
		}
	}


	/** 在有書籤物件的時候, 在 motherboard 右上角顯示 書籤, 沒有書籤物件的時候, 呼叫 removeBookMarkPage() */
	public void addBookMarkPage() {
		// Runs only when the bookmark button exists or Config.isNSPOProject is set. The view and
		// its params are made once and reused, and the view is added only while it is unattached,
		// so repeated calls never add it twice.
		if(Main.controller.buttonController.bookmarkImageButton != null || Config.isNSPOProject) {
			if(bookMarkImage == null) {
				bookMarkImage = new ImageView(context);
				Bitmap bitmap = LoadAssetsImage.loadBitmap("bookmarkbig.png");
				bookMarkImage.setImageBitmap(bitmap);
				// The scale comes from the sizes given to initial; reScaling recomputes it later
				// for new sizes.
				float bookMarkSacle = (float)(CheckDeviceLayout.scaledRatioByDpi()*CheckDeviceLayout.getMotherBoardSize(context, containerWidth, containerHeight))/10.0f;
				bookMarkImageParams = new RelativeLayout.LayoutParams((int)(94.0f * bookMarkSacle * 1.0f), (int)(44.0f * bookMarkSacle * 1.0f));
				bookMarkImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				bookMarkImageParams.topMargin =  (int)(30.0f * bookMarkSacle);
				bookMarkImageParams.rightMargin = (int)(10.0f * bookMarkSacle);
				bookMarkImage.setLayoutParams(bookMarkImageParams);
			}
			if(bookMarkImage.getParent() == null) {
				addView(bookMarkImage);
			}
			adjustMarkLocation();
		}
	}

	public void removeBookMarkPage() {
		if(bookMarkImage != null) {
			removeView(bookMarkImage);
		}
		// After removal the hidden mark moves back up to a top margin of 10 times the scale.
		adjustMarkLocation();
	}

	public void removeHiddenPageMark() {
		if(hiddenPageMarkImage != null) {
			removeView(hiddenPageMarkImage);
		}
		adjustMarkLocation();
	}

	public void addHiddenPageMark() {
		// Nothing happens unless the hide-page button exists. No top margin is set when the params
		// are made; adjustMarkLocation sets it right after the view is attached.
		if(Main.controller.buttonController.hidePageButton != null) {
			if(hiddenPageMarkImage == null) {
				hiddenPageMarkImage = new ImageView(context);
				Bitmap bitmap = LoadAssetsImage.loadBitmap("hiddenPageMark.png");
				hiddenPageMarkImage.setImageBitmap(bitmap);
				float hiddenPageMarkScale = (float)(CheckDeviceLayout.scaledRatioByDpi()*CheckDeviceLayout.getMotherBoardSize(context, containerWidth, containerHeight))/10.0f;
				hiddenPageMarkImageParams = new RelativeLayout.LayoutParams((int)(57.0f * hiddenPageMarkScale * 1.5), (int)(39.0f * hiddenPageMarkScale * 1.5));
				hiddenPageMarkImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				hiddenPageMarkImageParams.rightMargin = (int)(10.0f * hiddenPageMarkScale);
				hiddenPageMarkImage.setLayoutParams(hiddenPageMarkImageParams);
			}
			if(hiddenPageMarkImage.getParent() == null) {
				addView(hiddenPageMarkImage);
			}
			adjustMarkLocation();
		}
	}

	private void adjustMarkLocation() {
		// Only an attached, visible hidden mark is moved. It sits 84 times the scale down when an
		// attached, visible bookmark is above it, and 10 times the scale down otherwise, then
		// requestLayout applies the change.
		float hiddenPageMarkScale = (float)(CheckDeviceLayout.scaledRatioByDpi()*CheckDeviceLayout.getMotherBoardSize(context, containerWidth, containerHeight))/10.0f;
		if(hiddenPageMarkImage != null && hiddenPageMarkImage.getParent() != null && hiddenPageMarkImage.getVisibility() == View.VISIBLE) {
			if(bookMarkImage != null && bookMarkImage.getParent() != null && bookMarkImage.getVisibility() == View.VISIBLE) {
				hiddenPageMarkImageParams.topMargin =  (int)(84.0f * hiddenPageMarkScale);//有書籤頁標籤時，下移至84
			} else {
				hiddenPageMarkImageParams.topMargin =  (int)(10.0f * hiddenPageMarkScale);
			}
			hiddenPageMarkImage.requestLayout();
		}
	}
}
