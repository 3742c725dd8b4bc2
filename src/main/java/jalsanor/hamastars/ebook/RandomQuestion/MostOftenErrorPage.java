/*
 * A page that lists up to the 20 single-choice questions with the most wrong answers, as rank,
 * question text and wrong-answer count, between a top banner and a bottom strip. The caller must
 * run the constructor, setRQClickFunction, setLocalRecordOperation, initial and then buildPage, in
 * that order, before updateMostErrorPage or updateLanguageText. updateMostErrorPage reads the
 * records from localRecordOperation, keeps the top 20 through getTop_x_ErrorList and fills the
 * scrolling row list. It also rebuilds the static MostOftenErrorIdentifierList, and each row's
 * button tag points into that list for rQClickFunction.clickMostError.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * 顯示測驗題常錯題題目頁面
 */
public class MostOftenErrorPage extends RelativeLayout {
	
	String DEV ="MostOftenErrorPage";

	
	//最常錯題目頁面
	/**
	 * 顯示最常錯題目的LinearLayout
	 * @see android.widget.LinearLayout
	 */
	LinearLayout mostErrorLinear;
	/**
	 * 最常錯題目標題列的「排名」欄位
	 */
	public TextView t0;
	/**
	 * 最常錯題目標題列的「題目」欄位
	 */
	public TextView t1;
	/**
	 * 最常錯題目標題列的「錯誤次數」欄位
	 */
	public TextView t2;
	/**
	 * 最常錯題目頁面上半部
	 */
	RelativeLayout topLayout;
	
	/**
	 * 最常錯題目頁面上、中、下三個區塊的排版佈局參數
	 */
	private RelativeLayout.LayoutParams topLayoutParams;
	private RelativeLayout.LayoutParams centerLayoutParams;
	private RelativeLayout.LayoutParams bottomLayoutParams;
	/**
	 * 顯示最常錯題目內容的ScrollView排版佈局參數
	 */
	private RelativeLayout.LayoutParams mostOftenErrorScrollViewParams;

	/**
	 * 題目分隔線的厚度
	 */
	int separatorLineHeight;
	
	/**題目紀錄資料的來源*/
	LocalRecordOperation localRecordOperation;
	/**
	 * 最常錯題目頁面內按鈕的事件處理
	 */
	RQClickFunction rQClickFunction;
	/**
	 * 最常錯題目頁面內的文字字體大小
	 */
	float textSize;
	/**
	 * 最常錯題目頁面的標題文字
	 */
	public TextView titleText;
	/**
	 * 回上頁按鈕
	 */
	public TextView backToMainPageButton;
	/**
	 * 常錯題目頁面上控制回傳頁面按鈕大小
	 */
	private int titleBarImageWidth;
	private int titleBarImageHeight;
	/**
	 * 最常錯題目頁面標題的文字字體大小
	 */
	float titleTextSize;
	/**
	 * 最常錯題目頁面內各個分項畫面的排版佈局參數
	 */
	RelativeLayout.LayoutParams mostErrorTitleParams0;
	RelativeLayout.LayoutParams mostErrorTitleParams1;
	RelativeLayout.LayoutParams mostErrorTitleParams2;
	/**
	 * 最常錯題目頁面內各個分項畫面所占的內容寬度比例
	 */
	double mostErrorTitleRate0 = 0.15;
	/**
	 * The three rates add up to 1.0, so the rank, question and count columns fill the whole inner
	 * width.
	 */
	double mostErrorTitleRate1 = 0.7;
	double mostErrorTitleRate2 = 0.15;
	/**
	 * 目前顯示的最常錯題目清單，每筆格式為「題目識別碼;錯誤次數;排名」
	 */
	public static ArrayList<String> MostOftenErrorIdentifierList;
	/**
	 * 最常錯題目頁面上半部的背景圖片
	 */
	Bitmap backgroundBitmap;
	/**
	 * Side margin in pixels, set by initial; it is subtracted twice from the page width for the
	 * title bar and list, and it offsets the back button.
	 */
	int border;	
	/**
	 * 頁面標題文字的排版佈局參數
	 */
	private RelativeLayout.LayoutParams topTitleParams;
	/**
	 * 標題列的高度值
	 */
	int titleHeight;
	float topbuttonTextSize;
	private RelativeLayout.LayoutParams titleBarParams;
	
	/**
	 * Background of the rows whose position in the top list is even, which gives the table
	 * alternating stripes.
	 */
	private final String rowColor = "#f1faff"; 
	/**
	 * Text colour of the header row; row cells use rowTextColor below.
	 */
	private final String titleTextColor = "#781E1E"; 
	private final String rowTextColor = "#264A6A";
	/**
	 * 建立畫面元件所用的context
	 */
	Context context;

	/**
	 * <p>Method Name: MostOftenErrorPage</p>
	 * <p>Description: 顯示測驗題常錯題</p>
	 */
	public MostOftenErrorPage(Context context,
			RelativeLayout.LayoutParams topTitleParams,
			int titleBarImageWidth, int titleBarImageHeight, float titleTextSize) {
		// The title params and sizes are only stored here and applied in buildPage. The
		// constructor also replaces the static identifier list, so a new page drops whatever an
		// earlier page put in it.
		super(context);
		this.context = context;
		this.topTitleParams = topTitleParams;
		this.titleBarImageWidth = titleBarImageWidth;
		this.titleBarImageHeight = titleBarImageHeight;
		this.titleTextSize = titleTextSize;
		//初始化
		MostOftenErrorIdentifierList = new ArrayList<String>();
	}	
	/**
	 * 測驗題常錯題目各項功能函數所在
	 * @param rQClickFunction
	 */
	public void setRQClickFunction(RQClickFunction rQClickFunction) {
		// Must be set before buildPage, which reads its listeners for the back button and the
		// question buttons.
		this.rQClickFunction = rQClickFunction;
	}	
	/**
	 * 測驗題常錯題目題目內容來自本地資料庫
	 * @param localRecordOperation 模擬測驗整體題目狀態
	 */
	public void setLocalRecordOperation(LocalRecordOperation localRecordOperation) {
		// Must be set before updateMostErrorPage, which reads the per-question records from it.
		this.localRecordOperation = localRecordOperation;
	}	
	/**
	 * <p>Method Name: initial</p>
	 * <p>Description: 測驗題最常錯題目初始化</p>
	 */
	public void initial(int pageWidth, int pageHeight, int border){
		this.border = border;
		// The title bar and the list are the page width minus the border on both sides.
		titleBarParams = new RelativeLayout.LayoutParams(pageWidth-border*2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mostOftenErrorScrollViewParams = new RelativeLayout.LayoutParams(pageWidth-border*2,RelativeLayout.LayoutParams.WRAP_CONTENT);
		topLayoutParams = new RelativeLayout.LayoutParams(0,0);
		centerLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		bottomLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		
		// Heights scale from a 640-pixel-wide design. For example, pageWidth 1280 gives ratioX 2,
		// a top band of 506 and a bottom band of 90.
		double ratioX = (double)pageWidth/640.0;
		
		topLayoutParams.leftMargin = 0;
		topLayoutParams.topMargin = 0;
		topLayoutParams.width = pageWidth;
		topLayoutParams.height = (int)(ratioX*253);		
		
		bottomLayoutParams.leftMargin = 0;
		bottomLayoutParams.height =(int)(ratioX*45);
		// Pins the bottom band to the page foot. With pageHeight 2000 and a 90-pixel band it
		// starts at 1910.
		bottomLayoutParams.topMargin = pageHeight - bottomLayoutParams.height;
		bottomLayoutParams.width = pageWidth;

		centerLayoutParams.leftMargin = 0;
		centerLayoutParams.topMargin = topLayoutParams.height;
		centerLayoutParams.width = pageWidth;
		// The center band fills whatever is left: 2000 - 506 - 90 = 1404 in the example above.
		centerLayoutParams.height = pageHeight - topLayoutParams.height - bottomLayoutParams.height;
		
		//分隔線固定高度
		separatorLineHeight = 3;
		
		// The two branches build the same layout and differ only in text sizes and header heights.
		// Tablets use fixed sizes, while other devices divide by Config.scaledTextValue. The
		// header height steps with the screen density value at 320 and 240.
		if(Config.platForm == GlobalSetting.PlatForm.Tablet){
			textSize = 25;			
			if(Config.device_screenLayoutDpiType>=320){
				titleHeight =60;
			}else if(Config.device_screenLayoutDpiType>=240){
				titleHeight =45;
			}else{
				titleHeight =30;
			}
			topbuttonTextSize = 20;
			// Column widths come from the inner width. With pageWidth 1280 and border 20 the inner
			// width is 1240, giving 186, 868 and 186 pixels.
			mostErrorTitleParams0 = new RelativeLayout.LayoutParams((int)((pageWidth-border*2)*mostErrorTitleRate0),RelativeLayout.LayoutParams.FILL_PARENT);
			mostErrorTitleParams1 = new RelativeLayout.LayoutParams((int)((pageWidth-border*2)*mostErrorTitleRate1),RelativeLayout.LayoutParams.FILL_PARENT);
			mostErrorTitleParams2 = new RelativeLayout.LayoutParams((int)((pageWidth-border*2)*mostErrorTitleRate2),RelativeLayout.LayoutParams.FILL_PARENT);
			
			titleBarParams.height = titleHeight;
			titleBarParams.leftMargin = border;
			titleBarParams.topMargin = topLayoutParams.height;

			
			// The list starts 10 pixels below the header row, which sits directly under the top
			// band.
			mostOftenErrorScrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height+10;
			mostOftenErrorScrollViewParams.leftMargin = border;
			// The list height is the space from the center band's top to the bottom band's top,
			// minus the header height.
			mostOftenErrorScrollViewParams.height = bottomLayoutParams.topMargin-centerLayoutParams.topMargin-titleBarParams.height;

		
		}else{
		
			// Non-tablet sizes are divided by Config.scaledTextValue, so that value must not be
			// zero.
			textSize = 24/Config.scaledTextValue;			
			if(Config.device_screenLayoutDpiType>=320){
				titleHeight = 51;
			}else if(Config.device_screenLayoutDpiType>=240){
				titleHeight = 42;
			}else{
				titleHeight = 34;
			}
			topbuttonTextSize = 18/Config.scaledTextValue;	
			mostErrorTitleParams0 = new RelativeLayout.LayoutParams((int)((pageWidth-border*2)*mostErrorTitleRate0),RelativeLayout.LayoutParams.FILL_PARENT);
			mostErrorTitleParams1 = new RelativeLayout.LayoutParams((int)((pageWidth-border*2)*mostErrorTitleRate1),RelativeLayout.LayoutParams.FILL_PARENT);
			mostErrorTitleParams2 = new RelativeLayout.LayoutParams((int)((pageWidth-border*2)*mostErrorTitleRate2),RelativeLayout.LayoutParams.FILL_PARENT);
		
			titleBarParams.height = titleHeight;
			titleBarParams.leftMargin = border;
			titleBarParams.topMargin = topLayoutParams.height;
			
			
			mostOftenErrorScrollViewParams.topMargin = titleBarParams.topMargin + titleBarParams.height+10;
			mostOftenErrorScrollViewParams.leftMargin = border;
			mostOftenErrorScrollViewParams.height = bottomLayoutParams.topMargin-centerLayoutParams.topMargin-titleBarParams.height;
		}
		
	}
	/**
	 * <p>Method Name: buildPage</p>
	 * <p>Description: 建立最常錯題目頁面的各個畫面元件</p>
	 * @see MostOftenErrorPage#mostErrorTitleBar()
	 */	
	public void buildPage(){		
		
		// An invisible hit area at the top-left of the page, as tall as the top band and 10 pixels
		// wider. Tapping it returns to the previous page, like the back button.
		RelativeLayout topButtong = new RelativeLayout(context);
		topButtong.setLayoutParams(new RelativeLayout.LayoutParams(topLayoutParams.height+10, topLayoutParams.height));
		topButtong.setOnClickListener(rQClickFunction.backToChild0Page);
		topButtong.setBackgroundColor(Color.TRANSPARENT);
		addView(topButtong);
		//最常錯題目頁面上半部
		topLayout = new RelativeLayout(context);	
		// Default banner; updateLanguageText swaps in a language-specific image on the same
		// topLayout.
		backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
		
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.setLayoutParams(topLayoutParams);
		addView(topLayout);

		//最常錯題目頁面中間	
		RelativeLayout bg = new RelativeLayout(context);	
		Bitmap bgBitmap = RandomQuestionMain.LoadImage("layer2_02.png");
		bg.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
		bg.setLayoutParams(centerLayoutParams);		
		addView(bg);
		
		//最常錯題目頁面下半部
		RelativeLayout bg0 = new RelativeLayout(context);	
		Bitmap bg0Bitmap = RandomQuestionMain.LoadImage("layer2_03.png");
		bg0.setBackgroundDrawable(new BitmapDrawable(bg0Bitmap));
		bg0.setLayoutParams(bottomLayoutParams);		
		addView(bg0);
		
		//最常錯題目頁面標題
		titleText = new TextView(context);	
		titleText.setText(Config.StringsDic.get("oftenError"));
		titleText.setTextSize(titleTextSize);
		titleText.setTextColor(Color.WHITE);
		titleText.setLayoutParams(topTitleParams);
		titleText.setGravity(Gravity.CENTER);

		RelativeLayout topButtonGroup = new RelativeLayout(context);
		
		// Tries rqbuttonbg.png, then .jpg, scaled to the size passed in the constructor.
		Bitmap topButonBitmap = loadBitmap(titleBarImageWidth,titleBarImageHeight,"rqbuttonbg");
		
		// Places the back button 10 pixels left of the border and 10 pixels below the title's top
		// margin.
		backToMainPageButton = newButton(border-10,topTitleParams.topMargin+10,
				titleBarImageWidth,titleBarImageHeight,topButonBitmap);
		backToMainPageButton.setOnClickListener(rQClickFunction.backToChild0Page);
		backToMainPageButton.setOnTouchListener(rQClickFunction.TouchLight);
		
		topButtonGroup.addView(backToMainPageButton);

		topButtonGroup.addView(titleText);
		addView(topButtonGroup);
		
		//最常錯題目頁面題型分區塊
		addView(mostErrorTitleBar(),titleBarParams);
		

		
        // mostErrorLinear stays empty until updateMostErrorPage adds rows; the ScrollView lets
        // rows beyond the list height be scrolled.
        ScrollView scrollView = new ScrollView(context);
        mostErrorLinear = new LinearLayout(context);
        mostErrorLinear.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mostErrorLinear);
        addView(scrollView,mostOftenErrorScrollViewParams);

		
	}		
	/**
	 * <p>Method Name: mostErrorTitleBar</p>
	 * <p>Description: 建立排名、題目、錯誤次數的標題列</p>
	 * @see MostOftenErrorPage#buildPage()
	 * @return ErrorTitleLinear
	 */	
	public LinearLayout mostErrorTitleBar(){
		// The header cells reuse the same width params as the data rows, so header and row columns
		// line up.
		LinearLayout ErrorTitleLinear = new LinearLayout(context);		
		//題目排名
		t0 = new TextView(context);	
		t0.setText(Config.StringsDic.get("Rank"));
		t0.setTextSize(textSize);
		t0.setTextColor(Color.parseColor(titleTextColor));
		t0.setLayoutParams(mostErrorTitleParams0);
		t0.setGravity(Gravity.CENTER);
		//題目本體描述
		t1 = new TextView(context);	
		t1.setText(Config.StringsDic.get("Quiz"));
		t1.setTextSize(textSize);
		t1.setTextColor(Color.parseColor(titleTextColor));
		t1.setLayoutParams(mostErrorTitleParams1);
		t1.setGravity(Gravity.CENTER);
		//錯誤次數
		t2 = new TextView(context);	
		t2.setText(Config.StringsDic.get("Counts"));
		t2.setTextSize(textSize);
		t2.setTextColor(Color.parseColor(titleTextColor));
		t2.setLayoutParams(mostErrorTitleParams2);
		t2.setGravity(Gravity.CENTER);
		
		ErrorTitleLinear.addView(t0);
		ErrorTitleLinear.addView(t1);
		ErrorTitleLinear.addView(t2);
		
		return ErrorTitleLinear;		
	}

	/**
	 * <p>Method Name: updateMostErrorPage</p>
	 * <p>Description: 依錯誤次數重新列出前20名的最常錯題目</p>
	 * @see MostOftenErrorPage#buildPage()
	 * @see MostOftenErrorPage#getTop_x_ErrorList(int, List)
	 */	
	public void updateMostErrorPage(){			
		// Clears the old rows first, so each call rebuilds the list instead of appending to it.
		mostErrorLinear.removeAllViews();
		// The question bank comes from the static LocalRecordOperation dictionary, while the
		// wrong-answer records come from this page's localRecordOperation instance.
		HashMap<String, List<Object>> localDictionary =  (HashMap<String, List<Object>>) LocalRecordOperation.QuestionBaseDictionary.get("singleChoiceDictionary");			
		List<Object> local_x_bank = localDictionary.get("singleChoiceList");
		List<Object> local_list = localRecordOperation.getQuestionList();
		
		HashMap<String, List<Object>> secondDictionary = null;
		List<Object> second_x_bank = null;
		// If the second-language dictionary or its list is missing, the NullPointerException is
		// caught and second_x_bank stays null, so rows fall back to the local bank text.
		if(Config.isMultiLanguageEnable == true){
			try{
				secondDictionary = (HashMap<String, List<Object>>) LocalRecordOperation.secondLanguageQuestionBaseDictionary.get("singleChoiceDictionary");			
				second_x_bank = secondDictionary.get("singleChoiceList");
			}catch(NullPointerException ne){
				//單語題庫
				second_x_bank = null;
			}
		}
		
		// Records are passed by reference, so getTop_x_ErrorList changes the record maps
		// themselves: it swaps values between them and writes a Rank key.
		List<Object> top_x_ErrorList = getTop_x_ErrorList(20, local_list);
		// Cleared together with the rows, so list positions match the tags set on the buttons
		// below.
		MostOftenErrorIdentifierList.clear();
		if(top_x_ErrorList != null){
			for(int i=0;i<top_x_ErrorList.size();i++){
				HashMap<String, Object> map = (HashMap<String, Object>) top_x_ErrorList.get(i);
				// Questions never answered wrong are skipped. Because the list is sorted by count
				// in descending order, zero counts can only appear at its end.
				if(Integer.parseInt(map.get("WrongCount").toString())>0){
					LinearLayout topRowLinear = new LinearLayout(context);	
					topRowLinear.setOrientation(LinearLayout.HORIZONTAL);
					//抓題目
					HashMap<String, Object> localItem = (HashMap<String, Object>) local_x_bank.get(Integer.parseInt(map.get("Identifier").toString())-1);
					
					//題目排名
					TextView rank = new TextView(context);	
					// Identifier is a 1-based position in the question bank. For example,
					// Identifier 5 reads local_x_bank index 4.
					rank.setText(map.get("Rank").toString());
					rank.setTextSize(textSize);					
					rank.setTextColor(Color.parseColor(rowTextColor));
					rank.setLayoutParams(mostErrorTitleParams0);
					rank.setSingleLine(true);
					rank.setEllipsize(android.text.TextUtils.TruncateAt.END);
					rank.setGravity(Gravity.CENTER);
					//題目本體描述
					final Button quizTextButon = new Button(context);	
					
					if(Config.isMultiLanguageEnable == true){
						// Chinese, or no second bank, shows the local bank text; every other
						// language reads the same position from the second-language bank.
						if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw || second_x_bank == null){
							quizTextButon.setText(localItem.get("Description").toString());
						}else{
							// The second-language bank is indexed with the same Identifier, so
							// both banks must hold questions in the same order. When the second
							// bank is missing, the single-language text is shown instead.
							HashMap<String, Object> second_item = (HashMap<String, Object>) second_x_bank.get(Integer.parseInt(map.get("Identifier").toString())-1);
							quizTextButon.setText(second_item.get("Description").toString());
						}
					}else{
						quizTextButon.setText(localItem.get("Description").toString());
					}
					
					quizTextButon.setTextSize(textSize);
					quizTextButon.setTextColor(Color.parseColor(rowTextColor));
					quizTextButon.setGravity(Gravity.LEFT);
					quizTextButon.setBackgroundColor(Color.TRANSPARENT);
					quizTextButon.setLayoutParams(mostErrorTitleParams1);
					// The tag is "position;WrongCount;Rank". The position is the list size before
					// this row's entry is added, so it equals the index of the entry stored in
					// MostOftenErrorIdentifierList just below.
					quizTextButon.setTag(MostOftenErrorIdentifierList.size()+";"+
							map.get("WrongCount").toString()+";"+map.get("Rank").toString());
					// The click handler receives this button, so it can read the tag and find the
					// question's entry in the static list.
					quizTextButon.setOnClickListener(rQClickFunction.clickMostError);
					quizTextButon.setSingleLine(true);
					quizTextButon.setEllipsize(android.text.TextUtils.TruncateAt.END);
					//錯誤次數
					TextView countText = new TextView(context);	
					countText.setText(map.get("WrongCount").toString());
					countText.setTextSize(textSize);					
					countText.setTextColor(Color.parseColor(rowTextColor));
					countText.setGravity(Gravity.CENTER);
					countText.setLayoutParams(mostErrorTitleParams2);	
					//紀錄每道題目唯一識別碼
					MostOftenErrorIdentifierList.add(map.get("Identifier").toString()+";"+
							map.get("WrongCount").toString()+";"+map.get("Rank").toString());
					topRowLinear.addView(rank);
					topRowLinear.addView(quizTextButon);
					topRowLinear.addView(countText);
					//數字為偶數時加上底色
					if(i%2 == 0)
						topRowLinear.setBackgroundColor(Color.parseColor(rowColor));				            	

					// Each row is preceded by a 3-pixel separator image that spans the full list
					// width.
					RelativeLayout lineLayout = new RelativeLayout(context);
					lineLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, separatorLineHeight));
					Bitmap lineBitmap = RandomQuestionMain.LoadImage("tableSeperateLine.png");
					lineLayout.setBackgroundDrawable(new BitmapDrawable(lineBitmap));	
					mostErrorLinear.addView(lineLayout);	
					mostErrorLinear.addView(topRowLinear);
				}
			}
			
		}
	}			
	/**
	 * <p>Method Name: getTop_x_ErrorList</p>
	 * <p>Description: 將單選題常錯題目按順序排列</p>
	 * @param count
	 * @param mistakenRecords
	 * @return top_x_ErrorList
	 * @see MostOftenErrorPage#updateMostErrorPage()
	 */	
	private List<Object> getTop_x_ErrorList(int count,List<Object> mistakenRecords){
		/*錯誤次數排名在count次以內之題目編號
        ex:若只要找錯誤次數排名前10名之題目編號，count值應指定為10
        資料結構
        - ArrayList<Hash<>>	
    	未按照次數高低順序排列*/
		List<Object> top_x_ErrorList = new ArrayList<Object>();
		// Index in top_x_ErrorList of the entry with the fewest wrong answers, found again for
		// each record once the list is full.
		int smallestRank;
        // A null record list returns null, and updateMostErrorPage then shows no rows.
        if(mistakenRecords == null)
        	return null;
		// The first count records are taken as they come. After that, each new record replaces the
		// current minimum only if its count is strictly greater, so on a tie the earlier record
		// stays.
		for(int i=0;i<mistakenRecords.size();i++){
        	if(top_x_ErrorList.size()<count){			        		
        		top_x_ErrorList.add(mistakenRecords.get(i));
        	}else{
	        	// Example with count 2 and counts [4, 1, 6]: the list starts as [4, 1]. For 6, the
	        	// minimum is at index 1 and 6 > 1, so the list becomes [4, 6].
	        	smallestRank = choichTheSmallestItem(top_x_ErrorList);
		        		
	        		if(Integer.parseInt(((HashMap<String, Object>)mistakenRecords.get(i)).get("WrongCount").toString())
	        				>Integer.parseInt(((HashMap<String, Object>)top_x_ErrorList.get(smallestRank)).get("WrongCount").toString())){
	        				// Removing and then appending leaves the list out of order, which is
	        				// why the sort below is needed.
	        				top_x_ErrorList.remove(smallestRank);
	        			top_x_ErrorList.add(mistakenRecords.get(i));	        				
	        		}		        		
        	} 
        }
        //排名排序
		HashMap<String, Object> big,small;
        // Orders entries by WrongCount from high to low. Slot i is compared with each later slot,
        // and when slot i holds fewer wrong answers their contents are swapped. Example: [3, 7, 5]
        // becomes [7, 3, 5] and then [7, 5, 3].
        for(int i=0;i<top_x_ErrorList.size();i++){
        	big = (HashMap<String, Object>) top_x_ErrorList.get(i);
        	for(int k=i+1;k<top_x_ErrorList.size();k++){
        		small = (HashMap<String, Object>) top_x_ErrorList.get(k);
        		if(Integer.parseInt(big.get("WrongCount").toString())
        				<Integer.parseInt(small.get("WrongCount").toString())){
        			// Swaps values key by key inside the two maps instead of moving list elements.
        			// Only keys present in both maps are swapped, and every swapped value is
        			// stored back as a String.
        			Iterator<String> iterator = big.keySet().iterator();
        			while (iterator.hasNext()) {
        				String key = iterator.next();
        				if(small.containsKey(key)){
        					String tmp = big.get(key).toString();
        					big.put(key, small.get(key).toString());
        					small.put(key, tmp);
        				}
        			}
        		}
        	}
        }
        
        // Ranks follow list position, starting at 1, so equal counts still get different ranks.
        // Any earlier Rank value is overwritten.
        for(int i=0;i<top_x_ErrorList.size();i++){
        	big = (HashMap<String, Object>) top_x_ErrorList.get(i);
        	big.put("Rank", String.valueOf(i+1));
        }
		return top_x_ErrorList;	
	}
	/**
	 * <p>Method Name: choichTheSmallestItem</p>
	 * <p>Description: 找出錯誤次數最少的題目所在位置</p>
	 * @param mistakenRecords
	 * @return rank
	 * @see MostOftenErrorPage#getTop_x_ErrorList(int, List)
	 */	
	private int choichTheSmallestItem(List<Object> mistakenRecords){
		// Despite its name, smallestIndex holds the lowest WrongCount seen so far, and rank holds
		// its position. The list must not be empty, because element 0 is read first.
		int smallestIndex = Integer.parseInt(((HashMap<String,Object>)mistakenRecords.get(0)).get("WrongCount").toString());
		int rank = 0;
		// The comparison is strict, so the first of several equal minimums wins. For example,
		// counts [5, 2, 2, 7] return 1.
		for(int i=1;i<mistakenRecords.size();i++){				
			if(Integer.parseInt(((HashMap<String,Object>)mistakenRecords.get(i)).get("WrongCount").toString())
					<smallestIndex){
				smallestIndex= Integer.parseInt(((HashMap<String,Object>)mistakenRecords.get(i)).get("WrongCount").toString());
				rank = i;
			}		
		}
				
		// This is a position in the list, not a quiz rank; getTop_x_ErrorList removes the entry at
		// this position.
		return rank;
	}	
	/**
	 * <p>Method Name: loadBitmap</p>
	 * <p>Description: 由assets讀取png或jpg圖片並縮放</p>
	 * @param width
	 * @param height
	 * @param name
	 * @return  Scaled(縮放)
	 */	
	public Bitmap loadBitmap(int width, int height, String name){
		// Tries the name with .png first and falls back to .jpg.
		Bitmap bt = LoadAssetsImage.loadBitmap(name+".png");
		if(bt == null)
			bt = LoadAssetsImage.loadBitmap(name+".jpg");
		// If neither file loads, the method returns null and no scaling is attempted.
		if(bt == null)
			return null;
		// Scales to exactly width by height with filtering, whatever the source's aspect ratio.
		return BitmapOperation.createScaledBitmap(bt,width,height,true);
	}
	/**
	 * <p>Method Name: loadBitmap</p>
	 * <p>Description: 由資源讀取圖片並縮放</p>
	 * @param width
	 * @param height
	 * @param id
	 * @return  Scaled(縮放)
	 */		
	public Bitmap loadBitmap(int width, int height, int id){
		// Reads a drawable resource from the context's resources and scales it the same way as the
		// assets version.
		Bitmap bt = BitmapFactory.decodeResource(context.getResources(), id);
		return BitmapOperation.createScaledBitmap(bt,width,height,true);
	}
	/**
	 * <p>Method Name: newButton</p>
	 * <p>Description: 建立以圖片為背景的按鈕</p>
	 * @param leftMargin
	 * @param topMargin
	 * @param bgBitmapWidth
	 * @param bgBitmapHeight
	 * @param bt
	 * @return 按钮Button
	 */	
    public TextView newButton(int leftMargin, int topMargin, int bgBitmapWidth,
    		int bgBitmapHeight, Bitmap bt){

    	// A TextView with the bitmap as its background serves as the button; clicks and touch
    	// effects are attached by the caller.
    	TextView newButton = new TextView(context);
    	newButton.setBackgroundDrawable(new BitmapDrawable(bt));
		RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		btParams.leftMargin = leftMargin;
		btParams.topMargin = topMargin;
		// The WRAP_CONTENT values given to the constructor are replaced by a fixed size equal to
		// the bitmap size.
		btParams.width = bgBitmapWidth;
		btParams.height = bgBitmapHeight;
		
		newButton.setLayoutParams(btParams);
		
		return newButton;
    	
    }		
	/**
	 * <p>Method Name: updateLanguageText</p>
	 * <p>Description: 測驗題最常錯題目語系更新</p>
	 */	
	public void updateLanguageText(){
		// Needs buildPage to have run, because it changes titleText, the header cells and
		// topLayout. Question texts in rows are not changed here; they change on the next
		// updateMostErrorPage.
		if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw){
			titleText.setText(Config.StringsDic.get("oftenError"));
			t0.setText(Config.StringsDic.get("Rank"));
			t1.setText(Config.StringsDic.get("Quiz"));
			t2.setText(Config.StringsDic.get("Counts"));
			// Chinese uses the base string keys and banner; each other language adds its suffix
			// (TH, ID, VI, EN) to the same keys and file name.
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
		}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
			titleText.setText(Config.StringsDic.get("oftenErrorTH"));
			t0.setText(Config.StringsDic.get("RankTH"));
			t1.setText(Config.StringsDic.get("QuizTH"));
			t2.setText(Config.StringsDic.get("CountsTH"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01TH.png");
		}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
			titleText.setText(Config.StringsDic.get("oftenErrorID"));
			t0.setText(Config.StringsDic.get("RankID"));
			t1.setText(Config.StringsDic.get("QuizID"));
			t2.setText(Config.StringsDic.get("CountsID"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01ID.png");
		}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
			titleText.setText(Config.StringsDic.get("oftenErrorVI"));
			t0.setText(Config.StringsDic.get("RankVI"));
			t1.setText(Config.StringsDic.get("QuizVI"));
			t2.setText(Config.StringsDic.get("CountsVI"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01VI.png");
		}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
			titleText.setText(Config.StringsDic.get("oftenErrorEN"));
			t0.setText(Config.StringsDic.get("RankEN"));
			t1.setText(Config.StringsDic.get("QuizEN"));
			t2.setText(Config.StringsDic.get("CountsEN"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01EN.png");
		}
		// For a language not listed above, backgroundBitmap keeps its previous image and is simply
		// set again.
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.invalidate();
	
	}

}
