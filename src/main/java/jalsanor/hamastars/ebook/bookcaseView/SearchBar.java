/*
 * Builds a horizontal search bar view: a caption, a three-part framed text field with a clear
 * button, and a search button, laid over left, center and right background images that
 * BackgroundType selects. The constructor scales its pixel sizes by the device ratio, builds the
 * inner row in initContentLayout, then wraps that row in a vertical container centered between the
 * two border images. Input arrives through the three listener fields. Enter or the search button
 * hides the keyboard and hands the trimmed keyword to the FliperBookCase given by
 * setParentBookCase, while the clear button empties the field and asks that bookcase to drop its
 * results. The clear button is visible only while the field holds text.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * User enters search keyword
 *
 */
public class SearchBar extends RelativeLayout{
	/**
	 * Used to reach the input method service and the focused view; the key listener ignores every
	 * key while this is null.
	 */
	Activity parentActivity;
	Context context;
	protected RelativeLayout searchBarContentLayout;
	protected ImageView imgViewBackgroundLeft, imgViewBackgroundRight;
	protected LinearLayout searchBarContainerLayout;
	// search title
	protected TextView txtViewSearchTitle;
	// search view 1
	protected ImageView imgViewSearchStart;	
	// search area
	protected LinearLayout searchBarEditLayout;	
	// editText text area
	protected CustomEditText editTextKeyword;
	protected Button btnViewClearKeyword;
	// search view 3
	protected ImageView imgViewSearchEnd;
	// button
	protected Button btnViewSearch;
	/**
	 * Receives search and clear requests; it is null until setParentBookCase is called, and while
	 * null a search does nothing and a clear only empties the field.
	 */
	protected FliperBookCase fliperBookCase;
	protected BackgroundType backgroundType;
	
	// search bar const
	private int CONTENT_LAYOUT_HEIGHT = 30;
	private int CONTAINER_LAYOUT_HEIGHT = 60;
	private int BACKGROUND_BORDER_WIDTH = 14;
	// my random view id base number
	private int _idBaseNumber;
	private float scaledRatio=1f;
	/**
	 * Selects the caption text, so it must be set before initContentLayout runs, as the
	 * constructor does.
	 */
	public boolean isAllsearch=false;
	/**
	 * Created only for BOOK_CASE, so it stays null for DETAIL_VIEW.
	 */
	private ImageView imgViewBackgroundCenter;
	
	// background type
	public static enum BackgroundType{
		/**
		 * BOOK_CASE draws three separate slice images with white caption text; DETAIL_VIEW repeats
		 * one image on both borders and across the whole bar, with black caption text.
		 */
		BOOK_CASE, DETAIL_VIEW
	}
	
	/**
	 * Everything initContentLayout reads (scaled sizes, context, backgroundType, isAllsearch, the
	 * id base) is assigned before it is called; calling it earlier would build the row from unset
	 * values.
	 */
	public SearchBar(Context context, Activity parentActivity, int topMargin, BackgroundType backgroundType, boolean isAllsearch){
		super(context);
		
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		CONTENT_LAYOUT_HEIGHT = (int) (CONTENT_LAYOUT_HEIGHT * scaledRatio);
		CONTAINER_LAYOUT_HEIGHT = (int) (CONTAINER_LAYOUT_HEIGHT * scaledRatio);
		BACKGROUND_BORDER_WIDTH = (int) (BACKGROUND_BORDER_WIDTH * scaledRatio);
		
		this.context = context;
		this.parentActivity = parentActivity;
		this.backgroundType = backgroundType;
		this.isAllsearch=isAllsearch;
		
		// calculate base view id
		_idBaseNumber = new Random().nextInt(90000) + 1;
		
		// 該 view 預設為全螢幕寬度
		LayoutParams searchbarLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, CONTAINER_LAYOUT_HEIGHT);
		searchbarLayoutParam.topMargin = topMargin;
		setLayoutParams(searchbarLayoutParam);
		
		// 設定 SearchBar 的內容
		initContentLayout();
		
	    // 最底層的 LinearLayout, 放置搜尋 ContentLayout
		LayoutParams searchbarContainerLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centers the row both ways within the bar's fixed scaled height.
		searchbarContainerLayoutParam.addRule(CENTER_IN_PARENT);
		searchBarContainerLayout = new LinearLayout(context);
		searchBarContainerLayout.setId(_idBaseNumber + 8);
		searchBarContainerLayout.setLayoutParams(searchbarContainerLayoutParam);		
		searchBarContainerLayout.setOrientation(LinearLayout.VERTICAL);
				
		// LEFT IMAGE
		LayoutParams imgBackgroundLeftLayoutParam = new LayoutParams(BACKGROUND_BORDER_WIDTH, LayoutParams.MATCH_PARENT);
		imgBackgroundLeftLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgViewBackgroundLeft = new ImageView(context);
		imgViewBackgroundLeft.setId(_idBaseNumber + 9);
		imgViewBackgroundLeft.setLayoutParams(imgBackgroundLeftLayoutParam);
		if(this.backgroundType == BackgroundType.BOOK_CASE){
			imgViewBackgroundLeft.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("searchbg_01.png")));		
		}
		if(this.backgroundType == BackgroundType.DETAIL_VIEW){
			imgViewBackgroundLeft.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailbg.png")));
		}		
		
		
		// RIGHT IMAGE
		LayoutParams imgBackgroundRightLayoutParam = new LayoutParams(BACKGROUND_BORDER_WIDTH, LayoutParams.MATCH_PARENT);
		imgBackgroundRightLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgViewBackgroundRight = new ImageView(context);
		imgViewBackgroundRight.setId(_idBaseNumber + 10);
		imgViewBackgroundRight.setLayoutParams(imgBackgroundRightLayoutParam);				
		if(this.backgroundType == BackgroundType.BOOK_CASE){
			imgViewBackgroundRight.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("searchbg_03.png")));
		}
		if(this.backgroundType == BackgroundType.DETAIL_VIEW){
			imgViewBackgroundRight.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("detailbg.png")));
		}
		
		// 將搜尋 bar 放進 ContainerLayout
		searchBarContainerLayout.addView(searchBarContentLayout); // 應顯示的搜尋 bar
		
		LayoutParams paras = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		
		if(this.backgroundType == BackgroundType.BOOK_CASE){
			imgViewBackgroundCenter = new ImageView(context);
			imgViewBackgroundCenter.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("searchbg_02.png")));
			addView(imgViewBackgroundCenter, paras);
		}
		if(this.backgroundType == BackgroundType.DETAIL_VIEW){
			// DETAIL_VIEW has no center image; instead the whole bar gets the same image as the
			// borders.
			setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("detailbg.png")));	
		}		
		
		// These changes happen after the center image was added with paras, yet they still take
		// effect because that view holds this same params object, and RIGHT_OF and LEFT_OF are
		// resolved by id at layout time even though the borders are added below. For DETAIL_VIEW
		// nothing uses paras.
		paras.leftMargin = 0;
		paras.rightMargin = 0;
		paras.addRule(RIGHT_OF, imgViewBackgroundLeft.getId());
		paras.addRule(LEFT_OF, imgViewBackgroundRight.getId());
		
		// Children added after the center image draw above it, so the center strip stays beneath
		// the row and the borders.
		addView(imgViewBackgroundLeft); // 左背景
		addView(searchBarContainerLayout); // 顯示的搜尋 bar
		addView(imgViewBackgroundRight); // 右背景
		
		android.util.Log.d("SearchBar", "SearchBar constructed");
	}
		
	// 初始化 SearchBar 内容内容
	private void initContentLayout(){
		// Builds the row left to right: caption, start cap, edit area, end cap, search button,
		// each placed RIGHT_OF the one before it by id and centered vertically. The listeners
		// attached here are field initializers that have already run when the constructor calls
		// this.
		android.util.Log.d("SearchBar", "SearchBar.initContentLayout begins");
		
		LayoutParams searchbarContentLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// 搜尋 bar
		searchBarContentLayout = new RelativeLayout(context);
		searchBarContentLayout.setLayoutParams(searchbarContentLayoutParam);
		
		// 搜尋文字
		LayoutParams txtViewSearchTitleParam = new LayoutParams(
																LayoutParams.WRAP_CONTENT, 
																LayoutParams.WRAP_CONTENT
		);		
		txtViewSearchTitleParam.addRule(RelativeLayout.CENTER_VERTICAL);
		txtViewSearchTitleParam.leftMargin = 0;
		txtViewSearchTitleParam.topMargin = 0;
		txtViewSearchTitle = new TextView(context);
		txtViewSearchTitle.setId(_idBaseNumber + 1);
		// The caption reads as an all-books search when isAllsearch is set and as a category
		// search otherwise.
		if(isAllsearch){
			txtViewSearchTitle.setText("全部搜尋 : ");
			
		}else{
			txtViewSearchTitle.setText("分類搜尋 : ");
		}
		txtViewSearchTitle.setTextSize(20);
		txtViewSearchTitle.setLayoutParams(txtViewSearchTitleParam);
		txtViewSearchTitle.setGravity(Gravity.CENTER_VERTICAL);
		
		//设定文字颜色
		if(backgroundType == BackgroundType.BOOK_CASE){
			txtViewSearchTitle.setTextColor(0xFFFFFFFF);
		}
		if(backgroundType == BackgroundType.DETAIL_VIEW){
			txtViewSearchTitle.setTextColor(0xFF000000);
		}		
		
		// 搜尋 part 1 view
		Bitmap tmpBitmap = LoadAssetsImage.loadBitmap("search_view1.png");
		// Each cap gets its image's pixel size times scaledRatio, and FIT_XY stretches the image
		// to fill that box; a 10x30 image at ratio 2 gets a 20x60 box.
		LayoutParams imgViewSearchStartParam = new LayoutParams(
																(int)(tmpBitmap.getWidth()*scaledRatio), 
																(int)(tmpBitmap.getHeight() * scaledRatio)
		);
		imgViewSearchStartParam.addRule(RelativeLayout.CENTER_VERTICAL); // 需要上下置中
		imgViewSearchStartParam.addRule(RelativeLayout.RIGHT_OF, txtViewSearchTitle.getId());
		imgViewSearchStart = new ImageView(context);
		imgViewSearchStart.setId(_idBaseNumber + 2);
		imgViewSearchStart.setImageDrawable(new BitmapDrawable(null, tmpBitmap));		
		imgViewSearchStart.setLayoutParams(imgViewSearchStartParam);
		imgViewSearchStart.setScaleType(ImageView.ScaleType.FIT_XY);		
		
		// 輸入 edit 主人與當前文字底座, 元件順序：
		// Linear
		//	edit text
		//	button
		tmpBitmap = LoadAssetsImage.loadBitmap("search_view2.png");
		// The edit area is half the image width scaled, so a 400-pixel image at ratio 1.5 gives
		// 300; its height is the scaled content height, with the image stretched behind it as the
		// background.
		LayoutParams searchBarEditParam = new LayoutParams(
															(int)((tmpBitmap.getWidth() / 2) * scaledRatio), 
															CONTENT_LAYOUT_HEIGHT
		);
		searchBarEditParam.addRule(RelativeLayout.CENTER_VERTICAL);
		searchBarEditParam.addRule(RelativeLayout.RIGHT_OF, imgViewSearchStart.getId());		
		
		// 輸入字串與 clear 按鈕
		searchBarEditLayout = new LinearLayout(context);
		searchBarEditLayout.setId(_idBaseNumber + 3);		
		searchBarEditLayout.setLayoutParams(searchBarEditParam);
		searchBarEditLayout.setOrientation(LinearLayout.HORIZONTAL);
		searchBarEditLayout.setBackground(new BitmapDrawable(null, tmpBitmap));
		
		
			// 文字編輯區
			LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, 
					CONTENT_LAYOUT_HEIGHT - (int)(2 * scaledRatio) // leave 2 pixel for button area
			);			
			// Weight 1 gives the text field all the width the clear button leaves over, and its
			// height is the row height less 2 scaled pixels, for example 45 - 3 = 42 at ratio 1.5.
			editParam.weight = 1;
			editParam.gravity = Gravity.BOTTOM;

			editTextKeyword = new CustomEditText(context);
			editTextKeyword.setId(_idBaseNumber + 4);
			editTextKeyword.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
			editTextKeyword.setTextColor(0xFFFFFFFF);
			editTextKeyword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			editTextKeyword.setLayoutParams(editParam);
			// A transparent background lets the edit area image show through.
			editTextKeyword.setBackgroundColor(0x00000000);
			// 必要設定
			editTextKeyword.setOnKeyListener(searchKeyEvent);
			editTextKeyword.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			editTextKeyword.setSingleLine(true);
			// A single line with START ellipsis keeps the end of a long keyword visible and cuts
			// off its beginning.
			editTextKeyword.setEllipsize(TextUtils.TruncateAt.START);
			editTextKeyword.setPadding(1, 1, 1, 1);
				
			// 清除按鈕
			tmpBitmap = LoadAssetsImage.loadBitmap("search_clear.png");
			LinearLayout.LayoutParams clearButtonParam = new LinearLayout.LayoutParams(
							(int)(tmpBitmap.getWidth() * scaledRatio), 
							(int)(tmpBitmap.getHeight() * scaledRatio));
			
			clearButtonParam.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
			
			btnViewClearKeyword = new Button(context);
			btnViewClearKeyword.setId(_idBaseNumber + 5);			
			btnViewClearKeyword.setLayoutParams(clearButtonParam);		
			btnViewClearKeyword.setBackground(new BitmapDrawable(null, tmpBitmap));
			// INVISIBLE rather than GONE keeps the button's width reserved, so the text field does
			// not resize when the button appears.
			btnViewClearKeyword.setVisibility(View.INVISIBLE);						
			btnViewClearKeyword.setOnClickListener(clearClickEvent); // 指定按鈕點選事件		
			
			// 依照由左至右放置位置
			// 文字區
			searchBarEditLayout.addView(editTextKeyword);
			// 按鈕區
			searchBarEditLayout.addView(btnViewClearKeyword);

		
		// 搜尋 part 3 view
		tmpBitmap = LoadAssetsImage.loadBitmap("search_view3.png");
		LayoutParams imgViewSearchEndParam = new LayoutParams(
															(int)(tmpBitmap.getWidth() * scaledRatio), 
															(int)(tmpBitmap.getHeight() * scaledRatio)
		);
		imgViewSearchEndParam.addRule(RelativeLayout.CENTER_VERTICAL);
		imgViewSearchEndParam.addRule(RelativeLayout.RIGHT_OF, searchBarEditLayout.getId());
		imgViewSearchEnd = new ImageView(context);
		imgViewSearchEnd.setId(_idBaseNumber + 6);
		imgViewSearchEnd.setLayoutParams(imgViewSearchEndParam);
		imgViewSearchEnd.setImageDrawable(new BitmapDrawable(null, tmpBitmap));
		imgViewSearchEnd.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// 按鈕
		tmpBitmap = LoadAssetsImage.loadBitmap("search_button.png");
		LayoutParams buttonViewSearchParam = new LayoutParams(
																(int)(tmpBitmap.getWidth()*scaledRatio), 
																CONTENT_LAYOUT_HEIGHT
		);
		buttonViewSearchParam.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonViewSearchParam.addRule(RelativeLayout.RIGHT_OF, imgViewSearchEnd.getId());		
		// Leaves a gap of 5 scaled pixels between the end cap and the search button.
		buttonViewSearchParam.leftMargin = (int)(5*scaledRatio);
		btnViewSearch = new Button(context);
		btnViewSearch.setId(_idBaseNumber + 7);		
		btnViewSearch.setLayoutParams(buttonViewSearchParam);
		btnViewSearch.setBackground(new BitmapDrawable(null, tmpBitmap));
		btnViewSearch.setOnClickListener(searchClickEvent); // 指定按鈕點選事件
		
		
		// 結合 ContentLayout
		searchBarContentLayout.addView(txtViewSearchTitle); // 搜尋文字標頭
		searchBarContentLayout.addView(imgViewSearchStart); // 左邊開始範圍
		searchBarContentLayout.addView(searchBarEditLayout); // 輸入文字區塊		
		searchBarContentLayout.addView(imgViewSearchEnd); // 右邊結尾區塊
		searchBarContentLayout.addView(btnViewSearch);  // 按鈕
	}
	
	/**
	 * Replaces the constructor's params with new LinearLayout params: full width, a height that
	 * wraps the content instead of the scaled container height, horizontal centering, and the
	 * given top margin in pixels.
	 */
	public void setTopMargin(int topMargin) {
		android.util.Log.d("SearchBar", "SearchBar.setTopMargin begins");

		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = topMargin;

		setLayoutParams(params);
		requestLayout();
		
		android.util.Log.d("SearchBar", "SearchBar.setTopMargin finished");
	}
	
	// get editText value
	public String getKeyword(){
		// Null text yields an empty string; otherwise the text is trimmed, so "  abc " returns
		// "abc" and input made only of spaces returns "".
		if(editTextKeyword.getText() == null)
			return "";
		else
			return editTextKeyword.getText().toString().trim();
	}
	
	public void setKeyword(String text){
		// This does not update the clear button; call detectingClearButtonVisibility afterwards if
		// the button must match the new text.
		editTextKeyword.setText(text);
	}
	
	/**
	 * Returns the already scaled value, for example 45 here and 90 below at ratio 1.5.
	 */
	public int getContentLayoutHeight(){
		return this.CONTENT_LAYOUT_HEIGHT;
	}
	
	public int getContainerLayoutHeight(){
		return this.CONTAINER_LAYOUT_HEIGHT;
	}
	
	public void setParentBookCase(FliperBookCase parent){
		this.fliperBookCase = parent;
	}
	
	// 關閉虛擬鍵盤
	private void hideVirtualKeyboard(){
		InputMethodManager imm = (InputMethodManager)parentActivity.getSystemService(
				 Context.INPUT_METHOD_SERVICE);

		// Hides the keyboard only when some view in the activity has focus, using that view's
		// window token; HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
		if(parentActivity.getCurrentFocus() != null){
			imm.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);				
		}		
	}
	
	// 控制 "清除按鈕" 是否顯示
	public void detectingClearButtonVisibility(){
		// Uses the untrimmed length, so a field holding only spaces still shows the button.
		btnViewClearKeyword.setVisibility(editTextKeyword.getText().toString().length() > 0?View.VISIBLE:View.INVISIBLE);
	}
	
	// 開始搜尋	
	private void startSearch(){
		// 依照目前指定文字, 進行搜尋
		String searchWords = getKeyword();
		
		// A blank keyword does nothing, and the bookcase keeps its current results.
		if(searchWords.equals(""))
			return;

		// 將指定字串交給書櫃, 進行搜尋
		if(fliperBookCase != null){
			fliperBookCase.currentSearchKeyword = searchWords; 
			fliperBookCase.buildSearchedBook(searchWords);	
		}
	}	
	
	// 清除搜尋
	private void cleanSearch(){
		if(fliperBookCase != null){
			// Resets the stored keyword before removing results, the reverse of what startSearch
			// sets.
			fliperBookCase.currentSearchKeyword = ""; 
			fliperBookCase.removeSearchedBook();	
		}
	}
	
	
	/* ------------ OnClickListeners, OnKeyListeners ----------- */
	// handle clear clicked event
	protected View.OnClickListener clearClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			android.util.Log.d("SearchBar", "SearchBar.clearClickEvent occur");
			
			// Setting the text in code fires no key event, so the visibility check is called
			// directly.
			editTextKeyword.setText("");
			detectingClearButtonVisibility(); // 偵測清除按鈕的狀態
			
			cleanSearch();
		}
	};
	
	// handle search clicked event
	protected View.OnClickListener searchClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			android.util.Log.d("SearchBar", "SearchBar.searchClickEvent occur");
			
			// 先關閉偵盤
			hideVirtualKeyboard();
			// The keyboard is hidden before the search starts, and this check catches text that
			// was entered without key events.
			detectingClearButtonVisibility(); // 偵測清除按鈕的狀態
			
			// 才開始搜尋
			startSearch();
		}
	}; 
	
	// handle enter key in the keyword field
	protected OnKeyListener searchKeyEvent = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			android.util.Log.d("SearchBar", "SearchBar.searchKeyEvent occur");
			
			// 增加防呆機制
			if(parentActivity == null)
				return false;
			
			// Only the Enter press (ACTION_DOWN) starts a search, so the matching ACTION_UP does
			// not search a second time.
			if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
				hideVirtualKeyboard();
				startSearch();				
			}
			
			// Runs on both down and up events; this listener is called before the field handles
			// the key, so the up event is the one that sees the edited text.
			detectingClearButtonVisibility(); // 偵測清除按鈕的狀態
			
			// Returning false lets the field still process every key.
			return false;
		}		
	}; 
}
