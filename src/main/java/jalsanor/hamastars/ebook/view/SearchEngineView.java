/*
 * Builds a draggable floating search window out of asset bitmaps: a three-piece top bar with a
 * title and a close icon, a three-piece middle background painted in dispatchDraw, and a
 * three-piece bottom edge whose position follows layerHeight. When the search button is tapped,
 * the typed text goes to Main.controller.startSearch. updateResultSection keeps the returned list
 * in resultGroup, grows the middle area, and adds a header strip; for a non-empty list it also
 * adds a scrollable table with one row per result. Tapping a row uses its tag as an index into
 * resultGroup, jumps to that result's page and marks the first match on its ImageSection. initial
 * must run before buildWindow or rebuild, because the bottom-edge code writes into the params
 * object it creates; buildWindow scales base sizes in place, so rebuild restores them before
 * building again.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.Text.PDFTextDecoder.Result;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * 搜尋功能介面<br>
 * 	在搜尋關鍵字後會顯示搜尋結果所在的各頁，點選某頁會切至該頁。
 */
public class SearchEngineView extends RelativeLayout implements GestureDetector.OnGestureListener {
	//介面物件
	RelativeLayout searchEngineView;
	RelativeLayout searchSection;
	RelativeLayout resultSection;
	TextView CaseTitle;
	ImageView Logobar = null;
	ImageView rightLogobar = null;
	ImageView leftLogobar = null;
	ImageView Logobottom = null;
	ImageView rightLogobottom = null;
	ImageView leftLogobottom = null;
	ImageView rightIconLogobar = null;
	ImageView leftIconLogobar = null;
	ImageView searchButton = null;
	ImageView cleanButton = null;
	CustomEditText editText = null;
	RelativeLayout.LayoutParams resultSectionParams = null;
	ResultSectionLayer resultSectionLayer = null;
	RelativeLayout.LayoutParams params = null;
	/**
	 * Base sizes in unscaled pixels. buildWindow multiplies SearchSectionHeight, layerHeight and
	 * textSize in place, and updateResultSection and cleanSearch later overwrite layerHeight with
	 * the full middle height; layerSideWidth is never scaled.
	 */
	int SearchSectionHeight = 40, layerHeight = 40, layerSideWidth = 6, textSize = 18;
	/**
	 * Holds the list last shown in the table; ItemClick indexes it by each row's tag, so it must
	 * be the same list that was passed to updateLinearLayout.
	 */
	List<Result> resultGroup;
	Context activity;

	ClickFunction clickFunction;

	//螢幕資訊
	int screenWidth, screenHeight;

	//視窗大小資訊
	private int originalWidth = 514, originalHeight = 1, leftWidth = 6, rightWidth = 8, logoWidth = 400, logoHeight = 30;
	private int leftIconWidthAndHeight = 25, rightIconWidthAndHeight = 20, bottomLogoHeight = 8, editTextWidth = 320, editTextHeight = 50;
	/**
	 * SectionNullHeight is the height of the result header strip and SectionNotNullHeight the
	 * height of the result table; buildWindow scales both.
	 */
	private int searchButtonWidth = 50, searchButtonHeight = 25, SectionNullHeight = 40, SectionNotNullHeight = 200, caseTitleWidth = 230;
	private Drawable LayerLeft, LayerCenter, LayerRight;//顯示檔案及敘述視窗
	private double ratio = 1;
	/**
	 * Non-empty only after rebuild ran while results were showing; buildSearchSection then refills
	 * the box and repeats the search.
	 */
	private String saveEditText = "";
	/**
	 * Computed once at construction from unscaled values (6 + 400 + 8 = 414 wide, 30 + 40 + 8 = 78
	 * high) and used by initial for the first layout size; buildWindow recomputes totalWidth from
	 * the scaled logoWidth.
	 */
	int totalWidth = leftWidth + logoWidth + rightWidth;
	int totalHeight = (int) (logoHeight * ratio) + layerHeight + 8;

	//搜尋按鈕設置
	int ButtonLeftGap = 5;//為了調整上下座標與寬的差別所需的間隔

	GestureDetector mgestureDetector;//觸碰器
	/**
	 * Tag passed to every DebugMessage call in this class.
	 */
	String DEV = "search";

	public SearchEngineView(Context context) {
		super(context);
		activity = context;
		searchEngineView = this;
		clickFunction = Main.controller.clickFunction;
		mgestureDetector = new GestureDetector(this);//观察者的用意是宣告一个触控事件
	}

	/**
	 * Must run before any other building method: it creates params, which buildLowerWindow and
	 * dragging modify later.
	 */
	public void initial(int screenWidth, int screenHeight){
		//螢幕尺寸設置
		setScreenSize(screenWidth, screenHeight);
		params = new RelativeLayout.LayoutParams(totalWidth, totalHeight);
		// Places the window's top edge 60 pixels, times the CheckDeviceLayout.scaledRatioByDpi
		// factor, below its parent's top.
		params.topMargin = (int)(60*CheckDeviceLayout.scaledRatioByDpi());
		setLayoutParams(params);
		buildWindow();
	}

	/**
	 * Only stores the size; it takes effect at the next buildWindow or rebuild, which read it
	 * through scaledRatioOfView.
	 */
	public void setScreenSize(int screenWidth, int screenHeight){
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	//建構搜尋視窗
	public void buildWindow() {
		//文字型態改變視窗大小設置
		textSize = (int) (textSize * CheckDeviceLayout.scaledRatioOfView(originalWidth, originalHeight, screenWidth, screenHeight)[0]);

		//載入搜尋窗
		Bitmap bitmap;
		Drawable d;
		// Index 1 of this array scales every box size below, and index 0 scaled textSize just
		// above. Each field is multiplied in place, so a second buildWindow without the reset in
		// rebuild would scale twice, for example logoWidth 400 to 600 and then 900 at a factor of
		// 1.5.
		float[] outReturn = CheckDeviceLayout.scaledRatioOfView(originalWidth, originalHeight, screenWidth, screenHeight);
		logoWidth = (int)(logoWidth * outReturn[1]);
		logoHeight = (int)(logoHeight * outReturn[1]);
		totalWidth = leftWidth + logoWidth + rightWidth;
		SectionNullHeight = (int)(SectionNullHeight * outReturn[1]);
		SectionNotNullHeight = (int)(SectionNotNullHeight * outReturn[1]);
		caseTitleWidth = (int)(caseTitleWidth * outReturn[1]);
		SearchSectionHeight = (int)(SearchSectionHeight * outReturn[1]);
		editTextWidth = (int)(editTextWidth * outReturn[1]);
		editTextHeight = (int)(editTextHeight * outReturn[1]);
		// The search button size is scaled from its own base size.
		searchButtonWidth = (int)(searchButtonWidth * outReturn[1]);
		searchButtonHeight = (int)(searchButtonHeight * outReturn[1]);
		layerHeight = (int)(layerHeight * outReturn[1]);
		// totalHeight is recomputed here, but buildLowerWindow later sets the window to
		// WRAP_CONTENT.
		totalHeight = logoHeight + layerHeight + bottomLogoHeight;
		RelativeLayout.LayoutParams lp;

		/*左上角圖片*/

		leftLogobar = new ImageView(activity);
		bitmap = LoadAssetsImage.loadBitmap("drawbox_01.png");
		/*指定檔案*/
		d = new BitmapDrawable(bitmap);
		leftLogobar.setBackgroundDrawable(d);
		lp = new RelativeLayout.LayoutParams(leftWidth, logoHeight);
		leftLogobar.setLayoutParams(lp);
		addView(leftLogobar);

		/*上方中間長條*/
		Logobar = new ImageView(activity);
		/*指定檔案*/
		bitmap = LoadAssetsImage.loadBitmap("drawbox_02.png");
		d = new BitmapDrawable(bitmap);
		/*指定背景*/
		Logobar.setBackgroundDrawable(d);
		/*設置LayoutParams以決定位置*/
		lp = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
		/*設定Layout的margin*/
		lp.leftMargin = leftWidth;
		Logobar.setLayoutParams(lp);
		addView(Logobar);
		/*右邊*/
		rightLogobar = new ImageView(activity);
		/*指定檔案*/
		bitmap = LoadAssetsImage.loadBitmap("drawbox_03.png");
		d = new BitmapDrawable(bitmap);
		/*指定背景*/
		rightLogobar.setBackgroundDrawable(d);
		/*設置LayoutParams以決定位置*/
		lp = new RelativeLayout.LayoutParams(rightWidth, logoHeight);
		/*設定Layout的margin*/
		lp.leftMargin = leftWidth + logoWidth;
		rightLogobar.setLayoutParams(lp);
		addView(rightLogobar);
		/*標題TextView*/
		CaseTitle = new TextView(activity);
		CaseTitle.setText(Config.StringsDic.get("textSearch"));//搜尋
		CaseTitle.setGravity(Gravity.CENTER_HORIZONTAL);//居中
		CaseTitle.setTextSize((int) (textSize * Config.WindowSizeRatio));
		CaseTitle.setTextColor(Color.BLACK);
		/*設置LayoutParams以決定位置*/
		lp = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
		/*設定Layout的margin*/
		lp.topMargin = 2;
		// Centres the title over the full width; with unscaled sizes, (6 + 400 + 8) / 2 - 400 / 2
		// - 5 = 2.
		lp.leftMargin = (leftWidth + logoWidth + rightWidth) / 2 - logoWidth / 2 - 5; 
		CaseTitle.setLayoutParams(lp);
		addView(CaseTitle);

		/*左上角搜尋ImageView*/
		leftIconLogobar = new ImageView(activity);
		/*指定檔案*/
		bitmap = LoadAssetsImage.loadBitmap("searchicon.png");
		d = new BitmapDrawable(bitmap);
		leftIconLogobar.setBackgroundDrawable(d);
		/*設置LayoutParams以決定位置*/
		lp = new RelativeLayout.LayoutParams((int)(leftIconWidthAndHeight * outReturn[1]), (int)(leftIconWidthAndHeight * outReturn[1]));
		/*設定Layout的margin*/
		lp.leftMargin = 5;
		lp.topMargin = 5;
		leftIconLogobar.setLayoutParams(lp);
		addView(leftIconLogobar);

		/*右上角關閉圖示*/
		rightIconLogobar = new ImageView(activity);
		/*指定檔案*/
		bitmap = LoadAssetsImage.loadBitmap("drawclose.png");
		d = new BitmapDrawable(bitmap);
		rightIconLogobar.setBackgroundDrawable(d);
		/*設置LayoutParams以決定位置*/
		lp = new RelativeLayout.LayoutParams((int)(rightIconWidthAndHeight * outReturn[1]), (int)(rightIconWidthAndHeight * outReturn[1]));
		/*設定Layout的margin*/
		lp.leftMargin = totalWidth - (int)(rightIconWidthAndHeight * outReturn[1])  - 7;
		lp.topMargin = 5;
		rightIconLogobar.setLayoutParams(lp);
		rightIconLogobar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closing only detaches the controller's searchEngine view from
				// searchEngineContainer; resultGroup and the built child views stay on the object.
				Main.controller.searchEngineContainer.removeView(Main.controller.searchEngine);
			}
		});
		addView(rightIconLogobar);

		/*搜尋界面*/
		buildSearchSection();//搜尋連結字串段落

		/*底部*/
		buildLowerWindow(SearchSectionHeight);
	}

	/**
	 * Builds the middle background and the bottom edge from the current logoHeight and layerHeight
	 * fields. The bottom edge sits at logoHeight + layerHeight, so calling this after layerHeight
	 * changes moves it. When buildSearchSection has restored results, the call at the end of
	 * buildWindow still sees the enlarged layerHeight.
	 */
	public void buildLowerWindow(int sectionHeight) {
		/*中段背景*/
		LayerLeft = new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_04.png"));
		// Bounds are in this view's coordinates; dispatchDraw paints the three pieces under the
		// children, filling the band from logoHeight down to logoHeight + layerHeight.
		LayerLeft.setBounds(0, logoHeight, layerSideWidth, layerHeight+logoHeight);

		LayerCenter = new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_05.png"));
		LayerCenter.setBounds(layerSideWidth, logoHeight, leftWidth+logoWidth, layerHeight+logoHeight);

		LayerRight = new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_06.png"));
		LayerRight.setBounds(leftWidth+logoWidth, logoHeight, totalWidth, layerHeight+logoHeight);


		/*左下角Bottom*/
		removeView(leftLogobottom);
		// The previous bottom pieces are removed first so repeated calls do not stack copies; on
		// the first call these fields are still null.
		leftLogobottom = new ImageView(activity);
		/*指定檔案*/
		leftLogobottom.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_07.png")));
		leftLogobottom.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth, logoHeight));
		/*設置LayoutParams以決定位置*/
		RelativeLayout.LayoutParams lp;
		// These params replace the ones set just above, so the piece ends up bottomLogoHeight tall
		// rather than logoHeight.
		lp = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(leftWidth, bottomLogoHeight));
		/*設定Layout的margin*/
		lp.topMargin = logoHeight + layerHeight;
		leftLogobottom.setLayoutParams(lp);
		addView(leftLogobottom);
		/*中下*/
		removeView(Logobottom);
		Logobottom = new ImageView(activity);
		/*指定檔案*/
		Logobottom.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_08.png")));
		/*設置LayoutParams以決定位置*/
		lp = new RelativeLayout.LayoutParams(logoWidth, bottomLogoHeight);
		/*設定Layout的margin*/
		lp.leftMargin = leftWidth;
		lp.topMargin = logoHeight + layerHeight;
		Logobottom.setLayoutParams(lp);
		addView(Logobottom);
		/*右下角*/
		removeView(rightLogobottom);
		rightLogobottom = new ImageView(activity);
		/*指定檔案*/
		rightLogobottom.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("drawbox_09.png")));
		/*設置LayoutParams以決定位置*/
		lp = new RelativeLayout.LayoutParams(rightWidth, bottomLogoHeight);
		/*設定Layout的margin*/
		lp.leftMargin = leftWidth + logoWidth;
		lp.topMargin = logoHeight + layerHeight;
		rightLogobottom.setLayoutParams(lp);
		addView(rightLogobottom);

		/*動態調整大小*/
		params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		// WRAP_CONTENT lets the window grow and shrink with the result area; params is the object
		// created in initial.
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		setLayoutParams(params);
	}

	//搜尋內文段落
	public void buildSearchSection() {
		// Places the input strip directly under the top bar and inside the left side piece.
		searchSection = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logoWidth, SearchSectionHeight);
		params.topMargin = logoHeight;
		params.leftMargin = layerSideWidth;
		searchSection.setLayoutParams(params);

		//主背景顔色
		searchSection.setBackgroundColor(Color.parseColor("#CDE5FF"));

		//建立文字輸入框
		editText = new CustomEditText(activity);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(editTextWidth, editTextHeight);
		params2.topMargin = 8;
		params2.leftMargin = 8;
		editText.setLayoutParams(params2);
		editText.setTextSize((int) (textSize * Config.WindowSizeRatio));
		editText.setOnEditorActionListener(onEditorActionListener);

		//判斷編輯狀態
		if(!saveEditText.equals("")){
			// Refills the box with the text saved by rebuild and repeats the search so the result
			// area reappears at the new size; this runs before buildWindow's own buildLowerWindow
			// call, so the enlarged layerHeight is kept.
			editText.setText(saveEditText);
			List<Result> list = Main.controller.startSearch(editText.getText().toString());
			if(resultSection != null) {
				resultSection.removeAllViews();
				searchEngineView.removeView(resultSection);
			}
			updateResultSection(list);
		}

		searchSection.addView(editText);

		/*搜尋在圖片*/
		searchButton = new ImageView(activity);
		/*指定檔案*/
		searchButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("searchbutton.png")));
		/*設置LayoutParams以決定位置*/
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(searchButtonWidth, searchButtonHeight);
		/*設定Layout的margin*/
		lp.topMargin = 13;
		// Puts the button just right of the input box at box width + 10 + ButtonLeftGap, 320 + 10
		// + 5 = 335 unscaled; the clean button uses the same offset.
		lp.leftMargin = editTextWidth + 10 + ButtonLeftGap;
		searchButton.setLayoutParams(lp);
		searchButton.setOnClickListener(startSearch);
		searchSection.addView(searchButton);

		addView(searchSection);
	}

	/**
	 * Always consumes the event: a press clears focus and hides the soft keyboard, and every other
	 * action sets plain text input and is passed to the box's own touch handling.
	 */
	public View.OnTouchListener editTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				editText.clearFocus();
				((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			} else {
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				editText.onTouchEvent(event);
			}
			return true;
		}
	};

	/**
	 * Any editor action only hides the keyboard, and returning true consumes it, so no search
	 * starts until the button is tapped.
	 */
	public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
			editText.clearFocus();
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			return true;
		}
	};

	/**
	 * Runs a new search on the current text; the old header strip and table are detached first so
	 * only the new result area remains.
	 */
	public View.OnClickListener startSearch = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			List<Result> list = Main.controller.startSearch(editText.getText().toString());
			if(resultSection != null) {
				resultSection.removeAllViews();
				searchEngineView.removeView(resultSection);
				searchEngineView.removeView(resultSectionLayer);
			}
			updateResultSection(list);
		}
	};


	/**
	 * Collapses the window to its empty state without clearing the text. Both heights return to 40
	 * base pixels scaled, for example 60 at a factor of 1.5, and the bottom edge is rebuilt before
	 * the result views are detached.
	 */
	public View.OnClickListener cleanSearch = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SearchSectionHeight = (int)(40 * CheckDeviceLayout.scaledRatioOfView(originalWidth, originalHeight, screenWidth, screenHeight)[1]);
			layerHeight = (int)(40 * CheckDeviceLayout.scaledRatioOfView(originalWidth, originalHeight, screenWidth, screenHeight)[1]);
			buildLowerWindow(SearchSectionHeight);
			if(resultSection != null) {
				resultSection.removeAllViews();
				searchEngineView.removeView(resultSectionLayer);
				searchEngineView.removeView(resultSection);
			}
		}
	};

	//********************** 處理流程 **********************
	private void updateResultSection(List<Result> list) {
		DebugMessage.functionLog(DEV, "updateResultSection");
		resultGroup = list;
		if(resultSection != null)
		{
			resultSection.removeAllViews();
			removeView(resultSection);
		}
		resultSection = new RelativeLayout(activity);
		//重置高度
		if(list == null||list.size()==0) {//沒搜尋到
			// Both branches give the header strip SectionNullHeight; only the middle height
			// differs.
			resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, SectionNullHeight);
			layerHeight = SearchSectionHeight + SectionNullHeight;
		}
		else {
			resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, SectionNullHeight);
			// With unscaled sizes, an empty result gives 40 + 40 = 80 and a non-empty one gives 40
			// + 40 + 200 = 280, which puts the bottom edge at 30 + 280 = 310.
			layerHeight = SearchSectionHeight + SectionNullHeight + SectionNotNullHeight; 
		}
		buildLowerWindow(layerHeight);
		resultSectionParams.topMargin = logoHeight + SearchSectionHeight;//加上Bar位置
		resultSectionParams.leftMargin = layerSideWidth;
		resultSection.setLayoutParams(resultSectionParams);
		resultSection.setBackgroundColor(Color.parseColor("#F2F5F8"));//整體背景
		TextView big = new TextView(activity);
		// A null list counts as empty and shows the not-found text; otherwise the text is the
		// localized label followed by the count, for example ": 3".
		if(list==null||list.size()==0) big.setText(Config.StringsDic.get("searchNotFound"));
		else big.setText(Config.StringsDic.get("searchResult")+": "+list.size());

		big.setGravity(Gravity.LEFT);//靠左
		big.setTextSize((int) (textSize * Config.WindowSizeRatio));
		big.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams bigParams = new RelativeLayout.LayoutParams(caseTitleWidth, SearchSectionHeight);
		bigParams.topMargin = 13;
		bigParams.leftMargin = 6;
		big.setLayoutParams(bigParams);
		resultSection.addView(big);

		cleanButton = new ImageView(activity);
		/*指定檔案*/
		cleanButton.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("cleanbutton.png")));
		/*設置LayoutParams以決定位置*/
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(searchButtonWidth, searchButtonHeight);
		/*設定Layout的margin*/
		lp.topMargin = 11;
		lp.leftMargin = editTextWidth + 10 + ButtonLeftGap;
		cleanButton.setLayoutParams(lp);
		cleanButton.setOnClickListener(cleanSearch);
		resultSection.addView(cleanButton);
		//結果

		if(list!=null&&list.size()!=0){//有東西才畫表格
			// The table is built only for a non-empty list and is added before the header strip;
			// only startSearch and cleanSearch remove it, not this method.
			resultSectionLayer = new ResultSectionLayer(activity);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(logoWidth, SectionNotNullHeight);
			// The table sits below the header, the search bar and the top bar. This uses
			// the search bar's layout height, which is known before it has been laid out.
			params2.topMargin = SectionNullHeight + SearchSectionHeight + logoHeight;
			params2.leftMargin = 6;
			resultSectionLayer.setLayoutParams(params2);
			resultSectionLayer.setBackgroundColor(Color.YELLOW);
			// initial must come first because it creates the column params and the row container
			// that updateLinearLayout writes into.
			resultSectionLayer.initial();
			resultSectionLayer.updateLinearLayout(list);
			addView(resultSectionLayer);
		}
		addView(resultSection);
	}

	/**
	 * Result table: a header row with a page-number column and a sentence column, and below it a
	 * scroll view holding one row per result.
	 */
	class ResultSectionLayer extends RelativeLayout {
		LinearLayout linearLayout;
		/**
		 * Base header height, scaled in initial; each new table starts again from 25.
		 */
		int menuHeight = 25;
		RelativeLayout.LayoutParams pageTitleParams;
		RelativeLayout.LayoutParams contentTitleParams;
		public ResultSectionLayer(Context context) {
			super(context);
		}

		public void initial() {
			float[] outReturn = CheckDeviceLayout.scaledRatioOfView(originalWidth, originalHeight, screenWidth, screenHeight);
			menuHeight = (int)(menuHeight * outReturn[1]);

			// The page column is 80 base pixels wide, and the sentence column takes the rest of
			// logoWidth.
			int pageTitleWidth = (int)(80 * outReturn[1]);
			TextView pageTitle = new TextView(activity);
			pageTitle.setText(Utility.getString("page", "頁碼"));
			pageTitle.setGravity(Gravity.LEFT);//靠左
			pageTitle.setTextSize((int) (textSize * Config.WindowSizeRatio));
			pageTitle.setTextColor(Color.BLACK);
			pageTitle.setBackgroundColor(Color.parseColor("#CDE5FF"));//整體背景
			pageTitleParams = new RelativeLayout.LayoutParams(pageTitleWidth, menuHeight);
			pageTitleParams.topMargin = 0;
			pageTitleParams.leftMargin = 0;
			pageTitle.setLayoutParams(pageTitleParams);
			addView(pageTitle);


			TextView contentTitle = new TextView(activity);
			contentTitle.setText(Utility.getString("sentence", "句子"));
			contentTitle.setGravity(Gravity.LEFT);//靠左
			contentTitle.setTextSize((int) (textSize * Config.WindowSizeRatio));
			contentTitle.setTextColor(Color.BLACK);
			contentTitle.setBackgroundColor(Color.parseColor("#CDE5FF"));//整體背景
			contentTitleParams = new RelativeLayout.LayoutParams(logoWidth-pageTitleWidth, menuHeight);
			contentTitleParams.topMargin = 0;
			contentTitleParams.leftMargin = pageTitleWidth;
			contentTitle.setLayoutParams(contentTitleParams);

			addView(contentTitle);


			linearLayout = new LinearLayout(activity);
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params3.topMargin = 0;
			params3.leftMargin = 0;
			linearLayout.setBackgroundColor(Color.WHITE);//整體背景
			linearLayout.setLayoutParams(params3);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			ScrollView scrollView = new ScrollView(activity);
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params4.leftMargin = 0;
			// The scroll view starts below the header row, so the header stays fixed while the
			// rows scroll.
			params4.topMargin = menuHeight;
			scrollView.setLayoutParams(params4);
			scrollView.setBackgroundColor(Color.WHITE);//整體背景
			scrollView.addView(linearLayout);


			addView(scrollView);

		}

		public void updateLinearLayout(List<Result> resultList) {
			//一一掃過變更Views
			if(resultList == null || resultList.size()==0) return;

			// Reused for every row and emptied at the end of each pass, so each row shows only its
			// own result's text.
			StringBuffer content = new StringBuffer();

			for(int i = 0; i < resultList.size(); i++) {

				Result result = resultList.get(i);
				// Joins the content entry of every matched scope of this result into one line,
				// with no separator.
				for(int j = 0; j < result.scopeDataList.size(); j++) {
					content.append(result.scopeDataList.get(j).get("content").toString());
				}

				//頁碼
				TextView pageNum = new TextView(activity);
				// slice is zero-based, so slice 4 is shown as page 5.
				pageNum.setText(""+(result.slice+1));
				pageNum.setTextColor(Color.BLACK);
				// pageTitleParams and contentTitleParams are the same objects the header cells
				// use, so the header and every row share their width, left margin and this height
				// of menuHeight + 10.
				pageTitleParams.height = menuHeight+10;
				pageNum.setLayoutParams(pageTitleParams);
				// The tag is the row's index in resultList, which ItemClick reads back to find the
				// result.
				pageNum.setTag(i);
				pageNum.setOnClickListener(ItemClick);

				//內文
				TextView contentText = new TextView(activity);
				contentText.setText(content.toString());
				contentText.setTextColor(Color.BLACK);
				contentTitleParams.height = menuHeight+10;
				contentText.setLayoutParams(contentTitleParams);
				contentText.setTag(i);
				contentText.setOnClickListener(ItemClick);

				RelativeLayout itemLayout = new RelativeLayout(activity);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				itemLayout.setLayoutParams(params);
				itemLayout.addView(pageNum);
				itemLayout.addView(contentText);
				
				//分隔線
				TextView separateLine = new TextView(activity);
				separateLine.setBackgroundColor(Color.parseColor("#c9c9c9"));//整體背景
				// A two-pixel grey line follows each row.
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
				separateLine.setLayoutParams(p);

				linearLayout.addView(itemLayout);
				linearLayout.addView(separateLine);
				content.replace(0, content.length(), "");
			}
		}
	}


	//結果表列
	public View.OnClickListener ItemClick = new View.OnClickListener() {
		// scopeDataList must hold at least one entry whose left and top values parse as numbers,
		// and the target page's section must be an ImageSection, or this handler throws.
		@Override
		public void onClick(View v) {
			int num = (Integer) v.getTag();
			Result result = resultGroup.get(num);
			DebugMessage.informationLog(DEV, "ItemClick", "== your choice ==");
			DebugMessage.informationLog(DEV, "ItemClick", "page: " + result.slice);
			HashMap firstScope = result.scopeDataList.get(0);//第一個scope
			// The coordinates are parsed as doubles and truncated to ints when passed to
			// addSearchHand.
			double posX = Double.parseDouble(firstScope.get("left").toString());
			double posY = Double.parseDouble(firstScope.get("top").toString());
			DebugMessage.informationLog(DEV, "ItemClick", "=================");
			// The search object is released before the jump, and the mark is added afterwards on
			// the section of the target slice.
			Main.controller.releaseSearchObject();

			Main.controller.jumpPage(result.slice);
			ImageSection imageSection = (ImageSection) Main.controller.getIndexProcedureSlice(result.slice).motherboard.section;

			imageSection.addSearchHand((int) posX, (int) posY);
		}
	};

	//畫上視窗中段背景
	@Override
	public void dispatchDraw(Canvas canvas) {
		// Painted first so the child views appear on top; these drawables are null until
		// buildLowerWindow has run.
		LayerLeft.draw(canvas);
		LayerCenter.draw(canvas);
		LayerRight.draw(canvas);
		super.dispatchDraw(canvas);
	}

	//拖拉時手指與視窗左上角的位移
	private int deltaXForDrag, deltaYForDrag;

	/**
	 * Drags the window. The press records the finger's offset from the margins, and each move
	 * keeps that offset: margins (100, 60) and a press at (150, 80) give (50, 20), so moving to
	 * (200, 130) sets left 150 and top 110. Raw screen coordinates stay stable while the view
	 * moves, and returning true keeps move events arriving after the press.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eid = event.getAction();
		int X = (int) event.getRawX();
		int Y = (int) event.getRawY();
		switch (eid & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			deltaXForDrag = X - params.leftMargin;
			deltaYForDrag = Y - params.topMargin;
			break;

		case MotionEvent.ACTION_MOVE:
			params.topMargin = Y - deltaYForDrag;
			params.leftMargin = X - deltaXForDrag;
			params.rightMargin = -2147483647;
			params.bottomMargin = -2147483647;
			requestLayout();
			break;
		}

		return true;
	}

	/**
	 * These gesture callbacks all report the event as unhandled and do nothing.
	 */
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	public void onLongPress(MotionEvent arg0) {}

	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}
	public void onShowPress(MotionEvent arg0) {}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	//整個重繪
	public void rebuild() {
		//視窗大小資訊
		SectionNullHeight = 40; SectionNotNullHeight = 200; logoWidth = 400; logoHeight = 30;
		// buildWindow scales these fields in place, so they return to base values before it runs
		// again; leftWidth, rightWidth and bottomLogoHeight are never scaled and need no reset.
		SectionNullHeight = 40; caseTitleWidth = 230; SearchSectionHeight = 40; editTextWidth = 320;
		editTextHeight = 50; searchButtonWidth = 50; searchButtonHeight = 25; layerHeight = 40;
		textSize = 18;
		// The text is saved only while results are showing, so buildSearchSection repeats that
		// search; otherwise saveEditText keeps whatever an earlier rebuild stored.
		if(resultGroup != null&&resultGroup.size()!=0){
			saveEditText = editText.getText().toString();
		}
		// Every child is removed, including the table, so buildWindow starts from an empty layout;
		// the screen size stays as it is unless setScreenSize is called first.
		removeAllViews();
		this.buildWindow();
	}
	/**將視窗置於螢幕中央*/
	public void resetLocation() {
		// Integer division centres the window using its current laid-out size, for example (1080/2
		// - 414/2, 1920/2 - 310/2) = (333, 805); setX and setY move the view by translation, which
		// is separate from the margins that dragging changes.
		setX(screenWidth/2-getWidth()/2);
		setY(screenHeight/2-getHeight()/2);
	}
}
