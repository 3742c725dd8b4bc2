/*
 * Builds a full-screen modal panel for picking page board styles and turns the picks into new
 * pages in the book. A tab bar switches between category grids of StyleChoiceView items. Picks are
 * appended as SelectedStyleView previews to a strip at the bottom. The next-step button either
 * creates blank pages from the picks on a background thread, or launches a multi-picture picker so
 * that addMultipleStyleBoardWithImportedPictures can lay the chosen pictures into the picked
 * styles. Background work reports to progressDialogHandler: 1 shows a spinner, 0 hides it, and 2
 * jumps to the first new page and tears the panel down through hide and release.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.View;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.CollageStyle.CollageStyleBoard;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.AddToAttriduteDictionary;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.Utility;

public class BoardStyleManagementView extends RelativeLayout {
	private static final String TAG = "BoardStyleManagementView";
	/**
	 * Self reference so that anonymous listeners and handlers can pass the outer view to child
	 * views.
	 */
	private BoardStyleManagementView boardStyleManagementView = null;
	private Context context = null;
	/**
	 * Density factor from CheckDeviceLayout; the constructor multiplies every pixel size below by
	 * it once, so these fields hold scaled values afterwards.
	 */
	private float scaledRatio = 1.0f;
	private ProgressDialog progressDialog = null;
	private LinearLayout baseLayout = null;
	
	private boolean isImportingPictures = false;  //用來區別是要由圖片匯入進來或是新增空白頁
	
	private LinearLayout barLayout = null;
	private int barHeight = 40;
	
	private int styleTypeButtonWidth = 120;
	private TextView closeButton = null;
	
	private HorizontalScrollView styleTypeScrollView = null;
	private LinearLayout styleTypeLayout = null;
	private TextView staticStyleTypeButton = null;
	private TextView interactiveStyleTypeButton= null;
	private TextView styleSelectionButton = null;
	private TextView styleSampleButton = null;
	private List<TextView> styleChoiceTypeButtonList = null;
	
	/**
	 * The constant order doubles as an index: ordinal 0 to 3 selects the tab button, the category
	 * GridLayout and the entry of styleChoiceViewLists.
	 */
	public static enum StyleChoiceType {
		staticStyle,
		interactiveStyle,
		styleSelection,
		styleSample
	}
	/**
	 * The category whose grid is visible; addSelectedStyleIntoPreviewList reads it to find which
	 * choice list a tapped item belongs to.
	 */
	public StyleChoiceType currentStyleChoiceType = StyleChoiceType.staticStyle;
	
	private ScrollView styleChoiceScrollView = null;
	/**
	 * Base item size in unscaled units; setSize turns it into pixels on every call, so changing it
	 * only takes effect at the next setSize.
	 */
	public int[] styleChoiceItemSize = {240, 180}; //x, y
	/**
	 * One list per category, indexed by StyleChoiceType ordinal; an entry may be null for a
	 * category that has no items in the current mode, and every loop over it checks for null.
	 */
	public List<List<StyleChoiceView>> styleChoiceViewLists = null;
	private FrameLayout styleChoiceContainer = null;
	/**
	 * Grids in the same order as styleChoiceTypeButtonList, all stacked in one FrameLayout;
	 * setStyleChoiceType leaves only one of them visible.
	 */
	private List<GridLayout> styleChoiceCategoryView = null;
	
	private TextView nextStepButton = null;
	private int stepButtonWidth = 120;
	private int stepButtonHeight = 40;
	
	private HorizontalScrollView selectedStyleChoiceScrollView = null;
	public GridLayout selectedStyleChoiceLayout = null;
	public int selectedStyleChoiceLayoutHeight = 120;
	public int selectedStyleChoiceItemWidth = 0;
	public int selectedStyleChoiceItemHeight = 0;
	/**
	 * Picks in the order they were made, which is also their column order in
	 * selectedStyleChoiceLayout and the order in which pages are produced.
	 */
	public List<SelectedStyleView> selectedStyleViewList = null;
	public int selectedStyleChoiceItemGap = 10;
	
	/**
	 * Builds the whole layout top to bottom: tab bar with close button, category grids in a scroll
	 * view, next-step button, then the picks strip. Ends with setSize. The static-style grid fills
	 * in later, asynchronously.
	 */
	public BoardStyleManagementView (Context context, boolean isImportingPictures) {
		super(context);
		
		boardStyleManagementView = this;
		this.context = context;
		this.isImportingPictures = isImportingPictures;
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		
		// Each base size is scaled exactly once here; building a second instance starts again from
		// the field initialisers, so sizes are not compounded.
		barHeight = (int)(barHeight * scaledRatio);
		styleTypeButtonWidth = (int)(styleTypeButtonWidth * scaledRatio);
		stepButtonWidth = (int)(stepButtonWidth * scaledRatio);
		stepButtonHeight = (int)(stepButtonHeight * scaledRatio);
		selectedStyleChoiceLayoutHeight = (int)(selectedStyleChoiceLayoutHeight * scaledRatio);
		selectedStyleChoiceItemGap = (int)(selectedStyleChoiceItemGap * scaledRatio);
		
		// Semi-transparent black dims whatever lies beneath the panel.
		this.setBackgroundColor(0xa0000000);
		this.setGravity(Gravity.CENTER);
		this.setOnTouchListener(new OnTouchListener() {		// 這是為了要阻擋最底層被觸發
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		baseLayout = new LinearLayout(this.context);
		baseLayout.setBackgroundColor(0xff000000);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(baseLayout);
		
		styleChoiceTypeButtonList = new ArrayList<TextView>();
		barLayout = new LinearLayout(this.context);
		barLayout.setOrientation(LinearLayout.HORIZONTAL);
		barLayout.setBackgroundColor(0xff000000);
		LinearLayout.LayoutParams barLayout_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, barHeight);
		baseLayout.addView(barLayout, barLayout_lp);

		//上方標題的按鈕列，可直接切換到不同的類型
		styleTypeScrollView = new HorizontalScrollView(this.context);
		styleTypeScrollView.setHorizontalScrollBarEnabled(false);
		barLayout.addView(styleTypeScrollView);		
			styleTypeLayout = new LinearLayout(this.context);
			styleTypeLayout.setOrientation(LinearLayout.HORIZONTAL);
			styleTypeScrollView.addView(styleTypeLayout);
			
			staticStyleTypeButton = new TextView(this.context);
			staticStyleTypeButton.setText(Utility.getString("staticBoardStyle", "靜態板型"));
			staticStyleTypeButton.setTag(StyleChoiceType.staticStyle);
			styleChoiceTypeButtonList.add(staticStyleTypeButton);
			interactiveStyleTypeButton = new TextView(this.context);
			interactiveStyleTypeButton.setText(Utility.getString("interactiveStyle", "互動式板型"));
			interactiveStyleTypeButton.setTag(StyleChoiceType.interactiveStyle);
			styleChoiceTypeButtonList.add(interactiveStyleTypeButton);
			
			styleSelectionButton = new TextView(this.context);
			styleSelectionButton.setText(Utility.getString("styleSelection", "樣式選擇"));
			styleSelectionButton.setTag(StyleChoiceType.styleSelection);
			styleChoiceTypeButtonList.add(styleSelectionButton);
			styleSampleButton = new TextView(this.context);
			styleSampleButton.setText(Utility.getString("styleSample", "樣式範本"));
			styleSampleButton.setTag(StyleChoiceType.styleSample);
			styleChoiceTypeButtonList.add(styleSampleButton);
			
			styleChoiceCategoryView = new ArrayList<GridLayout>();
			for (int a=0; a<styleChoiceTypeButtonList.size(); a++) {	// 每個類別各有一個GridLayout，並建立對應的類別按鈕
				GridLayout styleChoiceCategoryPane = new GridLayout(this.context);
				this.styleChoiceCategoryView.add(styleChoiceCategoryPane);
				// Every tab button gets the same fixed width and the bar height.
				LinearLayout.LayoutParams styleTypeButton_lp = new LinearLayout.LayoutParams(styleTypeButtonWidth, barHeight);
				// Only interactiveStyle and styleSample get a 3-unit left margin; each is the
				// second button of the pair that show() makes visible together, so the margin
				// separates the two visible tabs.
				if (!styleChoiceTypeButtonList.get(a).getTag().equals(StyleChoiceType.staticStyle) &&
						(!styleChoiceTypeButtonList.get(a).getTag().equals(StyleChoiceType.styleSelection))) {
					styleTypeButton_lp.leftMargin = (int)(3 * scaledRatio);
				}
				styleChoiceTypeButtonList.get(a).setLayoutParams(styleTypeButton_lp);
				styleChoiceTypeButtonList.get(a).setGravity(Gravity.CENTER);
				styleChoiceTypeButtonList.get(a).setTextSize(22);
				styleTypeLayout.addView(styleChoiceTypeButtonList.get(a)); 
				// The button's tag is its StyleChoiceType, so one listener serves all four tabs.
				styleChoiceTypeButtonList.get(a).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setStyleChoiceType((StyleChoiceType)v.getTag());
					}
				});
			}
		
		closeButton = new TextView(this.context);
		closeButton.setText("X");
		closeButton.setTextSize(25f);
		closeButton.setGravity(Gravity.CENTER);
		closeButton.setTextColor(0xffffffff);
		closeButton.setBackgroundColor(0xff000000);
		// The close button is a square with the bar height as both sides; setSize sizes the tab
		// scroller to the screen width minus that square.
		barLayout.addView(closeButton, new LinearLayout.LayoutParams(barHeight, barHeight));
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
		
		
		styleChoiceScrollView = new ScrollView(this.context);
		styleChoiceScrollView.setBackgroundColor(0xffcccccc);
		baseLayout.addView(styleChoiceScrollView);
			styleChoiceContainer = new FrameLayout(this.context);
			FrameLayout.LayoutParams container_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			container_lp.gravity = Gravity.CENTER_HORIZONTAL;
			styleChoiceScrollView.addView(styleChoiceContainer, container_lp);
			
			// The entry order in styleChoiceViewLists must match the ordinals. Blank-page mode:
			// the static list loads later, interactive lands at index 0, and categories 2 and 3
			// add nothing. When the handler arrives, add(0, list) inserts static at 0 and shifts
			// interactive to 1. Import mode: null, null, the selection list and the sample list
			// are appended at indexes 0 to 3.
			styleChoiceViewLists = new ArrayList<List<StyleChoiceView>>();
			for (int a=0; a<styleChoiceCategoryView.size(); a++) {
				styleChoiceContainer.addView(styleChoiceCategoryView.get(a));	//先把存在分類的GridLayout丟進styleChoiceContainer裡面
				if (a == StyleChoiceType.staticStyle.ordinal()) {
					if (this.isImportingPictures) {
						if (styleChoiceViewLists.size() < a) {
							styleChoiceViewLists.add(null);
						}
						else {
							styleChoiceViewLists.add(a, null);
						}
					}
					else {
						// Runs on a background thread; its result reaches styleChoiceViewLists
						// through loadAssetsBoardImagesHandler only after the constructor has
						// returned.
						loadAssetsBoardImages(a);
					}
				}
				else if (a == StyleChoiceType.interactiveStyle.ordinal()) {
					if (this.isImportingPictures) {
						if (styleChoiceViewLists.size() < a) {
							styleChoiceViewLists.add(null);
						}
						else {
							styleChoiceViewLists.add(a, null);
						}
					}
					else {
						loadInteractiveBoards(styleChoiceCategoryView.get(a), a, false);
					}
				}
				else if (a == StyleChoiceType.styleSelection.ordinal() && this.isImportingPictures) {
					if (this.isImportingPictures) {
						List<StyleChoiceView> styleChoiceViewList = new ArrayList<StyleChoiceView>();
						for (Integer key : InteractiveBoardStyle.getSelf().styleInfo.keySet()) {
							if (key >= InteractiveBoardStyle.getSelf().collageStyleInitialNumber) {
								StyleChoiceView styleChoiceView = new StyleChoiceView(this.context, key, styleChoiceViewList.size(), "", a, false, boardStyleManagementView);
								styleChoiceViewList.add(styleChoiceView);
								styleChoiceCategoryView.get(a).addView(styleChoiceView);
								
								// Each collage choice shows a live CollageStyleBoard set to that
								// style rather than a bitmap thumbnail.
								styleChoiceView.collageStyleBoard = new CollageStyleBoard(this.context);
								styleChoiceView.collageStyleBoard.changeStyle(key);
								styleChoiceView.collageStyleBoard.setBackgroundColor(0xffffffff);
								styleChoiceView.addView(styleChoiceView.collageStyleBoard);					
							}
						}
						// At this point the list holds the two null entries added for the static
						// and interactive categories, so the collage list is appended at index 2.
						if (styleChoiceViewLists.size() <= a) {
							styleChoiceViewLists.add(styleChoiceViewList);
						}
						else {
							styleChoiceViewLists.add(a, styleChoiceViewList);
						}
					}
					else {
						if (styleChoiceViewLists.size() < a) {
							styleChoiceViewLists.add(null);
						}
						else {
							styleChoiceViewLists.add(a, null);
						}
					}
				}
				else if (a == StyleChoiceType.styleSample.ordinal() && this.isImportingPictures) {
					if (this.isImportingPictures) {
						// The sample category reuses the interactive board keys, with isSample set
						// so each item is treated as a sample.
						loadInteractiveBoards(styleChoiceCategoryView.get(a), a, true);
					}
					else {
						if (styleChoiceViewLists.size() < a) {
							styleChoiceViewLists.add(null);
						}
						else {
							styleChoiceViewLists.add(a, null);
						}
					}
				}
			}
		
		nextStepButton = new TextView(this.context);			// 這個按鈕代表要繼續往下走，下個步驟或是新增頁面的意思。
		nextStepButton.setBackgroundColor(Color.rgb(27, 141, 61));
		nextStepButton.setGravity(Gravity.CENTER);
		nextStepButton.setTextColor(0xffffffff);
		nextStepButton.setTextSize(22f);
		nextStepButton.setText(" " + Utility.getString("nextStep", "下一步") + "〉");
		LinearLayout.LayoutParams nextStepButton_lp = new LinearLayout.LayoutParams(stepButtonWidth, stepButtonHeight);
		nextStepButton_lp.gravity = Gravity.RIGHT;
		nextStepButton.setLayoutParams(nextStepButton_lp);
		baseLayout.addView(nextStepButton);
		nextStepButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isImportingPictures) {	// 是由圖片新增進來的話，就進入選取圖片頁面
	    			// Import mode only starts the multi-pick activity with request code 205; the
	    			// picked files come back through the activity result, not through this view.
	    			Intent intent = new Intent(Config.PackageName + ".ACTION_MULTIPLE_PICK");
	    			((Activity)context).startActivityForResult(intent, 205);
				}
				else {	//不是由圖片新增進來的話(=新增空白頁面)，就直接新增頁面
					// Page creation and file copies run off the UI thread. Progress and the final
					// jump are posted to progressDialogHandler, which runs on the looper of the
					// thread that built this view.
					new Thread(new Runnable() {
						public void run() {
							progressDialogHandler.sendEmptyMessage(1);
							// All pages are added before any is filled, so the page for pick a is
							// always at CurrentSlice + a + 1.
							for (int a=0; a<selectedStyleViewList.size(); a++) {
								Main.controller.plusPage(false, false);
							}
							for (int a=0; a<selectedStyleViewList.size(); a++) {
								// Picks of any other type get a new page and a thumbnail but no
								// board content.
								if (selectedStyleViewList.get(a).styleType == BoardStyleManagementView.StyleChoiceType.staticStyle.ordinal()) {
									String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator +
											"StaticBoard" + selectedStyleViewList.get(a).indexOfStyleChoiceViewList + ".dat";
									File file = new File(filePath);
									if (file.exists() == false) {	//不存在時還要產生一份
										FileOperation.copyAssetsFile(selectedStyleViewList.get(a).thumbnailAssestsPath + File.separator + "02.jpg", filePath);
										Main.controller.unsavedExternalFileList.add(new File(filePath));
									}
									
									// Only the bare file name is stored. For a path ending in
									// /Resource/StaticBoard3.dat, lastIndexOf finds the final
									// separator and the substring is StaticBoard3.dat.
									Main.controller.ProcedureSliceList.get(Main.controller.CurrentSlice + a + 1).sectionDictionary.put("ImageFileName", filePath.substring(filePath.lastIndexOf(File.separator)+1));
								}
								else if (selectedStyleViewList.get(a).styleType == BoardStyleManagementView.StyleChoiceType.interactiveStyle.ordinal()){
									String filePath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator +
											"InteractiveBoard" + selectedStyleViewList.get(a).indexOfStyleChoiceViewList + ".dat";
									File file = new File(filePath);
									if (file.exists() == false) {	//不存在時還要產生一份
										// The board's background image is copied from the drawable
										// assets folder, using the file named in the style's
										// BoardStyle entry.
										FileOperation.copyAssetsFile("drawable" + File.separator + InteractiveBoardStyle.getSelf().styleInfo.get(selectedStyleViewList.get(a).styleID).backgroundFile, filePath);
										Main.controller.unsavedExternalFileList.add(new File(filePath));
									}
									// The board object is created on the page that belongs to this
									// pick, pointing at the copied background file.
									Main.controller.imageSection.addInteractiveBoardStyleObject(true, selectedStyleViewList.get(a).styleID, Main.controller.CurrentSlice + a + 1, filePath);
								}
								// Each new page's index thumbnail is the preview bitmap of the
								// style it was made from.
								IndexCreator.addToThumbnail(Main.controller.ProcedureSliceList.get(Main.controller.CurrentSlice + a + 1), selectedStyleViewList.get(a).styleThumbnailBitmap);
							}
							// Message 0 hides the spinner, then message 2 jumps to the first new
							// page and tears the panel down; queue order keeps the hide before the
							// jump.
							progressDialogHandler.sendEmptyMessage(0);
							progressDialogHandler.sendEmptyMessage(2);
						}
					}).start();
				}
			}
		});
		
		selectedStyleViewList = new ArrayList<SelectedStyleView>();
		selectedStyleChoiceScrollView = new HorizontalScrollView(this.context);
		selectedStyleChoiceScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, selectedStyleChoiceLayoutHeight));
		selectedStyleChoiceScrollView.setBackgroundColor(0xff444444);
		baseLayout.addView(selectedStyleChoiceScrollView);
			selectedStyleChoiceLayout = new GridLayout(this.context);
			selectedStyleChoiceScrollView.addView(selectedStyleChoiceLayout);
			
		setSize();
	}
	
	/**
	 * Lays out the category grids and scroll area from the current screen size. Called after
	 * construction, after the static list loads, and from show().
	 */
	public void setSize() {
		int styleChoiceItemWidth = (int)((styleChoiceItemSize[0] * scaledRatio / 10) * CheckDeviceLayout.getDeviceSize(context));
		int styleChoiceItemHeight = (int)((styleChoiceItemSize[1] * scaledRatio / 10) * CheckDeviceLayout.getDeviceSize(context));
		// Example: scaledRatio 1 and a device size factor of 10 give items of 240 by 180, a gap of
		// 12, and on a 1280-wide screen (1280-12)/(240+12) = 5 columns.
		int gap = styleChoiceItemWidth / 20;
		// The screen must fit at least one item plus its gap, because the row and column maths
		// below divides by this count.
		int columnCount = (Config.ScreenWidth - gap) / (styleChoiceItemWidth + gap);
		
		// The tab scroller takes the screen width minus the square close button.
		styleTypeScrollView.setLayoutParams(new LinearLayout.LayoutParams(Config.ScreenWidth - barHeight, barHeight));
		
		// The choice area gets whatever height the tab bar, the next-step button and the picks
		// strip leave.
		int scrollViewHeight = Config.ScreenHeight - barHeight - stepButtonHeight - selectedStyleChoiceLayoutHeight;
		LinearLayout.LayoutParams styleChoiceScrollView_lp = new LinearLayout.LayoutParams(Config.ScreenWidth, scrollViewHeight);
		styleChoiceScrollView.setLayoutParams(styleChoiceScrollView_lp);
		for (int a=0; a<styleChoiceViewLists.size(); a++) {				// 分類
			if (styleChoiceViewLists.get(a) != null) {
				for (int b=0; b<styleChoiceViewLists.get(a).size(); b++) {	//個別圖片
					GridLayout.LayoutParams styleChoiceItem_lp = new GridLayout.LayoutParams();
					styleChoiceItem_lp.width = styleChoiceItemWidth;
					styleChoiceItem_lp.height = styleChoiceItemHeight;
					// Items flow left to right, then wrap: with 5 columns, item 7 goes to row 1,
					// column 2.
					styleChoiceItem_lp.rowSpec = GridLayout.spec(b / columnCount);
					styleChoiceItem_lp.columnSpec = GridLayout.spec(b % columnCount);
					styleChoiceViewLists.get(a).get(b).setLayoutParams(styleChoiceItem_lp);
					styleChoiceViewLists.get(a).get(b).setSize(gap);
				}
			}
		}
		
		// Keeps the panel above sibling views after a relayout.
		this.bringToFront();
	}
	
	/**
	 * Creates pages from the picked styles in import mode, cycling through the picks in order and
	 * filling each page's picture rects with the pictures in the order they were given.
	 */
	public void addMultipleStyleBoardWithImportedPictures(final String[] pictureFileList) {
		// Nothing happens without at least one pick; the modulo arithmetic below needs a non-zero
		// list size.
		if (selectedStyleViewList.size() == 0) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				progressDialogHandler.sendEmptyMessage(1);
				int picturesCount = pictureFileList.length;	//user選取的圖片總數
				int styleCount = 0;											//要做成的板型總數
				// Counts how many pages the pictures need. For example, with 5 pictures and styles
				// holding 2 and 3 rects: 5-2=3, then 3-3=0, which gives 2 pages.
				for (int b=0; picturesCount > 0; b = (b+1) % selectedStyleViewList.size(), styleCount++) {
					// The loop ends only once rects have covered every picture, so it needs at
					// least one picked style with a rect. With no pictures, it runs zero times.
					picturesCount -= InteractiveBoardStyle.getSelf().styleInfo.get(selectedStyleViewList.get(b).styleID).rectList.size();
				}
				// Each pick gets at least one page even when the pictures run out: 1 picture and 3
				// picks gives styleCount 1 but 3 slices.
				int slices = Math.max(styleCount, selectedStyleViewList.size());
				for (int a=0; a<slices; a++) {
					Main.controller.plusPage(false, false);
				}
				String destDirectoryPath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
				// f is the running index into pictureFileList and carries over from one page to
				// the next.
				int f = 0;
				String sampleFileName = "";
				for (int a=0; a<slices; a++) {
					// Picks repeat cyclically: with 2 picks and 5 slices, slices use picks
					// 0,1,0,1,0.
					int styleIndex = a % selectedStyleViewList.size();
					HashMap<String, Object> boardObject = null;
					InteractiveBoardStyle.BoardStyle boardStyle = InteractiveBoardStyle.getSelf().styleInfo.get(selectedStyleViewList.get(styleIndex).styleID);
					// A styleSelection page is given whatever sampleFileName currently holds:
					// empty until an earlier styleSample page in this loop has set it.
					if (selectedStyleViewList.get(styleIndex).styleType == BoardStyleManagementView.StyleChoiceType.styleSelection.ordinal()) {
						boardObject = Main.controller.imageSection.addInteractiveBoardStyleObject(true, selectedStyleViewList.get(styleIndex).styleID, Main.controller.CurrentSlice + a + 1, sampleFileName);
					}
					else if (selectedStyleViewList.get(styleIndex).styleType == BoardStyleManagementView.StyleChoiceType.styleSample.ordinal()){
						// The sample file is keyed by the choice index, and the exists check
						// shares one copy of the background between pages.
						sampleFileName = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator +
								"InteractiveBoard" + selectedStyleViewList.get(a % selectedStyleViewList.size()).indexOfStyleChoiceViewList + ".dat";
						File file = new File(sampleFileName);
						if (file.exists() == false) {	//不存在時還要產生一份
							FileOperation.copyAssetsFile("drawable" + File.separator + boardStyle.backgroundFile, sampleFileName);
							Main.controller.unsavedExternalFileList.add(new File(sampleFileName));
						}
						boardObject = Main.controller.imageSection.addInteractiveBoardStyleObject(true, selectedStyleViewList.get(styleIndex).styleID, Main.controller.CurrentSlice + a + 1, sampleFileName);
					}
					// Scale from style units to the created board's size, taking the smaller axis
					// to keep the aspect ratio. A 1024x768 board for an 800x600 style gives
					// min(1.28, 1.28) = 1.28.
					float ratio = Math.min(
							Float.parseFloat(boardObject.get("InitialTargetSize.Width").toString()) / boardStyle.size[0],
							Float.parseFloat(boardObject.get("InitialTargetSize.Height").toString()) / boardStyle.size[1]);
					// Stops at the end of this style's rects or at the last picture, whichever
					// comes first; later pages may get no pictures.
					for (int b=0; b<boardStyle.rectList.size() && f<pictureFileList.length; b++, f++) {
						// The file name includes the page number and a random UUID, so repeated
						// imports onto the same page do not clash.
						String fileName = "pic_" + (Main.controller.CurrentSlice + a + 1) + "_" + UUID.randomUUID().toString() + ".dat";
						Bitmap bitmap = BitmapOperation.getBitMap(pictureFileList[f]);
						// Rect entries 2 and 3 are compared with the bitmap's width and height.
						// Shrinking happens only when both sides exceed the scaled rect: a
						// 300-unit rect at 1.28 allows up to 384 pixels.
						if (bitmap.getWidth() > boardStyle.rectList.get(b)[2] * ratio && bitmap.getHeight() > boardStyle.rectList.get(b)[3] * ratio) {	//檢查圖片是否比畫面大，再來決定要不要縮圖
							bitmap = BitmapOperation.zoomBitmap(bitmap, (int)(boardStyle.rectList.get(b)[2] * ratio), (int)(boardStyle.rectList.get(b)[3] * ratio));
						}
						// The files are added to unsavedExternalFileList, in the same way as the
						// copied board backgrounds.
						BitmapOperation.saveBitmapToFile(bitmap, destDirectoryPath, fileName);
						Main.controller.unsavedExternalFileList.add(new File(destDirectoryPath + fileName));
						// Attaches the saved picture to rect b of this page's board object.
						AddToAttriduteDictionary.getSelf().addPicture(fileName, null, b, Main.controller.CurrentSlice + a + 1, boardObject);
					}
					IndexCreator.addToThumbnail(Main.controller.ProcedureSliceList.get(Main.controller.CurrentSlice + a + 1), selectedStyleViewList.get(styleIndex).styleThumbnailBitmap);
				}
				progressDialogHandler.sendEmptyMessage(0);
				progressDialogHandler.sendEmptyMessage(2);
			}
		}).start();
	}
	
	/**
	 * Highlights the matching tab and shows only its grid. This relies on the button list and the
	 * grid list both being in enum ordinal order.
	 */
	private void setStyleChoiceType(StyleChoiceType styleChoiceType) {
		currentStyleChoiceType = styleChoiceType;
		for (int a=0; a<styleChoiceTypeButtonList.size(); a++) {
			if (((StyleChoiceType)styleChoiceTypeButtonList.get(a).getTag()).equals(currentStyleChoiceType)) {
				styleChoiceTypeButtonList.get(a).setTextColor(0xff000000);
				styleChoiceTypeButtonList.get(a).setBackgroundColor(0xffcccccc);
			}
			else {
				styleChoiceTypeButtonList.get(a).setTextColor(0xff888888);
				styleChoiceTypeButtonList.get(a).setBackgroundColor(0xff444444);
			}
			if (a == currentStyleChoiceType.ordinal()) {
				styleChoiceCategoryView.get(a).setVisibility(VISIBLE);
			}
			else {
				styleChoiceCategoryView.get(a).setVisibility(GONE);
			}
		}
	}	
	
	/**
	 * Records a pick from the visible category: it raises the badge count on the tapped choice and
	 * appends a preview to the bottom strip. It must be called while the category that owns
	 * indexOfStyleChoiceViewList is current.
	 */
	public void addSelectedStyleIntoPreviewList(int styleID, int indexOfStyleChoiceViewList, String assetImagesPath, int styleType) {
		// The badge counts how many times this choice was picked; each pick adds one more preview,
		// so duplicates are allowed.
		styleChoiceViewLists.get(currentStyleChoiceType.ordinal()).get(indexOfStyleChoiceViewList).selectedNumber++;
		styleChoiceViewLists.get(currentStyleChoiceType.ordinal()).get(indexOfStyleChoiceViewList).selectedNumberText.setText(Integer.toString(styleChoiceViewLists.get(currentStyleChoiceType.ordinal()).get(indexOfStyleChoiceViewList).selectedNumber));
		styleChoiceViewLists.get(currentStyleChoiceType.ordinal()).get(indexOfStyleChoiceViewList).selectedNumberText.setVisibility(VISIBLE);
		styleChoiceViewLists.get(currentStyleChoiceType.ordinal()).get(indexOfStyleChoiceViewList).selectedNumberText.bringToFront();
		
		SelectedStyleView selectedStyleView = new SelectedStyleView(context, styleID, indexOfStyleChoiceViewList, assetImagesPath, styleType, this);
		// Collage and sample previews are drawn at the preview item size; other types are left as
		// SelectedStyleView builds them.
		if (currentStyleChoiceType.equals(StyleChoiceType.styleSelection)) {
			selectedStyleView.changeCollageStyle(styleID, selectedStyleChoiceItemWidth, selectedStyleChoiceItemHeight);
		}
		else if (currentStyleChoiceType.equals(StyleChoiceType.styleSample)) {
			selectedStyleView.showStyleSample(selectedStyleChoiceItemWidth, selectedStyleChoiceItemHeight);
		}
		
		GridLayout.LayoutParams selectedStyle_lp = new GridLayout.LayoutParams();
		selectedStyle_lp.rowSpec = GridLayout.spec(0);
		// A single row: the new preview goes to the column after the last child, so the strip
		// grows to the right.
		selectedStyle_lp.columnSpec = GridLayout.spec(selectedStyleChoiceLayout.getChildCount());
		selectedStyle_lp.width = selectedStyleChoiceItemWidth;
		selectedStyle_lp.height = selectedStyleChoiceItemHeight;
		selectedStyle_lp.topMargin = (int)(5 * scaledRatio);
		// Only previews after the first get the left gap, so the strip starts flush at the left
		// edge.
		if (selectedStyleChoiceLayout.getChildCount() > 0) {
			selectedStyle_lp.leftMargin = selectedStyleChoiceItemGap;
		}
		selectedStyleView.setLayoutParams(selectedStyle_lp);
		
		selectedStyleChoiceLayout.addView(selectedStyleView);
		selectedStyleViewList.add(selectedStyleView);
		// Both the new last preview and the one before it are refreshed, because adding an item
		// changes which of them is last.
		selectedStyleView.setOrderButtonVisible();
		if (selectedStyleViewList.size() > 1) {
			selectedStyleViewList.get(selectedStyleViewList.size() - 2).setOrderButtonVisible();
		}
	}
	
	/**
	 * Runs on the constructing thread's looper and turns the asset paths found in the background
	 * into choice views. msg.what carries the category index.
	 */
	private Handler loadAssetsBoardImagesHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			List<String> assetsFilesPathList = (List<String>)msg.obj;
			List<StyleChoiceView> styleChoiceViewList = new ArrayList<StyleChoiceView>();
			for (int a=0; a<assetsFilesPathList.size(); a++) {
				// Asset-based choices have no style ID, so -1 is passed; the path and the position
				// identify them instead.
				StyleChoiceView styleChoiceView = new StyleChoiceView(BoardStyleManagementView.this.context, -1, a, assetsFilesPathList.get(a), msg.what, false, boardStyleManagementView);
				styleChoiceViewList.add(styleChoiceView);
				styleChoiceCategoryView.get(msg.what).addView(styleChoiceView);
			}
			
			// In blank-page mode the interactive list is already at index 0 by this point, so
			// add(msg.what, …) inserts at 0 and pushes it to index 1, restoring ordinal order.
			if (styleChoiceViewLists.size() <= msg.what) {
				styleChoiceViewLists.add(styleChoiceViewList);
			}
			else {
				styleChoiceViewLists.add(msg.what, styleChoiceViewList);
			}
			
			// A relayout is needed because the new items have no grid position until setSize
			// assigns one.
			setSize();
			
			return true;
		}
    });
	
	/**
	 * Lists the two-digit subfolders of the emptybook assets on a worker thread, then hands the
	 * list to loadAssetsBoardImagesHandler.
	 */
	private void loadAssetsBoardImages(final int styleIndex) {
		new Thread(new Runnable() {
			public void run() {
				progressDialogHandler.sendEmptyMessage(1);
				List<String> assetsFilesPathList = new ArrayList<String>();
				try {
					String[] assetsDirectories = Config.assetManager.list("emptybook");
					for (int a=0; a<assetsDirectories.length; a++) {
						// A folder counts only if its name is exactly two digits and it is not
						// empty; for example 07 counts, while 7 or a folder with no files is
						// skipped.
						if (Config.assetManager.list("emptybook" + File.separator + assetsDirectories[a]).length > 0 && assetsDirectories[a].matches("[0-9]{2}")) {	//在emptybook下，有兩位數字的路徑是圖片
							assetsFilesPathList.add("emptybook" + File.separator + assetsDirectories[a]);
						}
					}
				} catch (IOException e) {
					// On failure the error is logged and whatever list was gathered so far,
					// possibly empty, is still posted.
					DebugMessage.errorLog(TAG, "loadAssetsBoardImages", "IOException: " + e.toString());
				}
				Message msg = new Message();
				msg.obj = assetsFilesPathList;
				msg.what = styleIndex;
				loadAssetsBoardImagesHandler.sendMessage(msg);
				// The spinner-hide message is queued after the list message, so the grid is built
				// before the spinner closes.
				progressDialogHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Fills a grid with one choice per interactive board key, following the key set's iteration
	 * order. It stores the list at styleIndex, appending or inserting as in the constructor.
	 */
	private void loadInteractiveBoards(GridLayout gridLayout, int styleIndex, boolean isSample) {
		List<StyleChoiceView> styleChoiceViewList = new ArrayList<StyleChoiceView>();
		for (Integer key : InteractiveBoardStyle.getSelf().styleInfo.keySet()) {
			if (key < InteractiveBoardStyle.getSelf().collageStyleInitialNumber) {
				StyleChoiceView styleChoiceView = new StyleChoiceView(context, key, styleChoiceViewList.size(), "", styleIndex, isSample, boardStyleManagementView);
				styleChoiceViewList.add(styleChoiceView);
				gridLayout.addView(styleChoiceView);
			}
		}
		if (styleChoiceViewLists.size() <= styleIndex) {
			styleChoiceViewLists.add(styleChoiceViewList);
		}
		else {
			styleChoiceViewLists.add(styleIndex, styleChoiceViewList);
		}
	}
	
	/**
	 * Makes the panel visible on top and picks the pair of tabs for its mode. Import mode opens on
	 * styleSelection; blank-page mode opens on staticStyle.
	 */
	public void show() {
		setVisibility(VISIBLE);
		bringToFront();
		if (isImportingPictures) {
			staticStyleTypeButton.setVisibility(GONE);
			interactiveStyleTypeButton.setVisibility(GONE);
			styleSelectionButton.setVisibility(VISIBLE);
			styleSampleButton.setVisibility(VISIBLE);
			setStyleChoiceType(StyleChoiceType.styleSelection);
		}
		else {
			staticStyleTypeButton.setVisibility(VISIBLE);
			interactiveStyleTypeButton.setVisibility(VISIBLE);
			styleSelectionButton.setVisibility(GONE);
			styleSampleButton.setVisibility(GONE);
			setStyleChoiceType(StyleChoiceType.staticStyle);
		}
		// Relays out so that sizes follow the current Config.ScreenWidth and ScreenHeight.
		setSize();
	}
	
	/**
	 * Hiding is final: release detaches and dismantles the panel, so a new instance must be built
	 * to show it again.
	 */
	public void hide() {
		setVisibility(GONE);
		release();
	}
	
	/**
	 * Drops child views and references, removes this view from Main.mainLayout and clears the
	 * controller's reference to it. Afterwards most fields are null and the object cannot be used.
	 */
	public void release() {
		context = null;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		closeButton = null;
		
		staticStyleTypeButton = null;
		interactiveStyleTypeButton = null;
		styleSelectionButton = null;
		styleSampleButton = null;
		styleChoiceTypeButtonList.clear();
		styleChoiceTypeButtonList = null;
		styleTypeLayout.removeAllViews();
		styleTypeLayout = null;
		styleTypeScrollView.removeAllViews();
		styleTypeScrollView = null;
		barLayout.removeAllViews();
		barLayout = null;
		
		// Every choice and preview view gets its own release before the lists are cleared; null
		// category entries are skipped.
		for (int a=0; a<styleChoiceViewLists.size(); a++) {
			if (styleChoiceViewLists.get(a) != null) {
				for (int b=0; b<styleChoiceViewLists.get(a).size(); b++) {
					styleChoiceViewLists.get(a).get(b).release();
				}
				styleChoiceViewLists.get(a).clear();
			}
		}
		styleChoiceViewLists.clear();
		styleChoiceViewLists = null;
		styleChoiceItemSize = null;
		for (int a=0; a<styleChoiceCategoryView.size(); a++) {
			styleChoiceCategoryView.get(a).removeAllViews();
		}
		styleChoiceCategoryView.clear();
		styleChoiceCategoryView = null;
		styleChoiceScrollView.removeAllViews();
		styleChoiceScrollView = null;
		nextStepButton = null;
		
		for (int a=0; a<selectedStyleViewList.size(); a++) {
			selectedStyleViewList.get(a).release();
		}
		selectedStyleViewList.clear();
		selectedStyleViewList = null;
		selectedStyleChoiceLayout.removeAllViews();
		selectedStyleChoiceLayout = null;
		selectedStyleChoiceScrollView.removeAllViews();
		selectedStyleChoiceScrollView = null;

		baseLayout.removeAllViews();
		baseLayout = null;
		
		removeAllViews();
		// Once detached from the main layout and unlinked from the controller, nothing shown here
		// refers to this panel any more.
		Main.mainLayout.removeView(this); 
		Main.controller.goezbController.boardStyleManagementView = null;
	}
	
	/* 讀取進度的對話框 */
	private Handler progressDialogHandler = new Handler(new Handler.Callback() {
		// Handles messages from the worker threads on the constructing thread's looper, where it
		// is safe to touch dialogs and views.
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 hides the dialog but keeps it, so the next show reuses the same instance.
			case 0:
				progressDialog.hide();
				break;
			case 1:	//Show
				// The dialog is created lazily on first use and cannot be cancelled, so the user
				// waits until the work finishes.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 設定顯示的形式：圈圈
					progressDialog.setMessage(Utility.getString("onProcessing", "處理中"));		// 設定顯示的內容
					progressDialog.setCancelable(false);									// 設定不可取消
				}
				progressDialog.show();
				break;
			// Code 2 ends a page-creation run: it moves to the page after the current one, which
			// is the first page created, then closes the panel.
			case 2:
				Main.controller.jumpPage(Main.controller.CurrentSlice + 1);
				hide();
				break;
			}
			return true;
		}
    });
}
