/*
 * Builds a scrollable favorites screen as a RelativeLayout: a three-band scaled background, a
 * title with a back button, a two-column header, and a list of favorited questions ranked by their
 * favorite count. Callers must call setRQClickFunction, then initial, then buildPage before
 * updatePage or updateLanguageText. buildPage reads the layout params and click handlers, and it
 * creates the views that the later methods fill. updatePage reads the static question records and
 * question bases in LocalRecordOperation and writes one row per favorited question. It also
 * records each row's identifier in the static MyFavoriteIdentifierList, whose index matches that
 * row's button tag.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class MyFavoritePage extends RelativeLayout {
	/**
	 * Log tag used by updatePage.
	 */
	String DEV = "MyFavoritePage";
	/**
	 * Static and shared by every instance. updatePage rebuilds it in display order, so entry i is
	 * the Identifier of the row whose description button has tag i.
	 */
	public static ArrayList<String> MyFavoriteIdentifierList;
	public TextView backToMainPageButton;
	public TextView titleText,t1,t2;
	/**
	 * Holds the top background band; updateLanguageText swaps its drawable to the image for the
	 * current language.
	 */
	RelativeLayout topLayout;
	Context context;
	private RelativeLayout.LayoutParams topTitleParams; 
	private int titleBarImageWidth;
	private int titleBarImageHeight;
	float titleTextSize,textSize,topbuttonTextSize;
	private RelativeLayout.LayoutParams topLayoutParams,centerLayoutParams,bottomLayoutParams;
	private LinearLayout favoriteLinear;
	Bitmap backgroundBitmap;
	/**
	 * Scratch reference to the question record being examined in updatePage.
	 */
	HashMap<String, Object> singleCQ;
	RQClickFunction rQClickFunction;
	LocalRecordOperation localRecordOperation;
	int ScreenWidth,ScreenHeight,border,gapY;
	int titleHeight, separatorLineHeight,VERSION;
	/**
	 * Share of the content width (screen width minus two borders) given to the number column; the
	 * description column gets rate2. Width 1080 with border 20 gives 1040, split into 208 and 832.
	 */
	double historyTitleRate1 = 0.2;
	double historyTitleRate2 = 0.8;
	private RelativeLayout.LayoutParams titleBarParams,myFavoriteScrollViewParams;
	private RelativeLayout.LayoutParams historyTitleParams1,historyTitleParams2;

	private final String rowColor = "#f1faff";
	private final String titleTextColor = "#781E1E";
	private final String rowTextColor = "#264A6A";
	
	public MyFavoritePage(Context context,LayoutParams topTitleParams,int titleBarImageWidth,
			int titleBarImageHeight,float titleTextSize) {
		super(context);
		this.context=context;
		this.topTitleParams=topTitleParams;
		this.titleBarImageWidth = titleBarImageWidth;
		this.titleBarImageHeight = titleBarImageHeight;
		this.titleTextSize=titleTextSize;
		// Each construction replaces the shared static list with a new empty one.
		MyFavoriteIdentifierList = new ArrayList<String>(); 

	}
	public void setRQClickFunction(RQClickFunction rQClickFunction)
	{
		this.rQClickFunction=rQClickFunction;
	}
	public void setLocalRecordOperation(LocalRecordOperation localRecordOperation)
	{
		this.localRecordOperation=localRecordOperation;		
	}
	
	/**
	 * Computes every layout param used by buildPage and updatePage, scaling the bands from a
	 * 640-pixel-wide reference design; it must run before buildPage.
	 */
	public void initial(int ScreenWidth,int ScreenHeight,int border){
		this.border=border;
		titleBarParams = new RelativeLayout.LayoutParams(ScreenWidth - border * 2, LayoutParams.WRAP_CONTENT);
		myFavoriteScrollViewParams = new RelativeLayout.LayoutParams(ScreenWidth - border * 2, LayoutParams.WRAP_CONTENT);
		topLayoutParams = new RelativeLayout.LayoutParams(0,0);
		centerLayoutParams = new RelativeLayout.LayoutParams(0,0);
		bottomLayoutParams = new RelativeLayout.LayoutParams(0,0);
		
		// For width 1080, temp is 1.6875, so the top band is (int)(253*1.6875)=426 and the bottom
		// band is (int)(45*1.6875)=75.
		double temp = ScreenWidth/640.0;
		topLayoutParams.leftMargin = 0;
		topLayoutParams.topMargin  = 0;
		topLayoutParams.width  = ScreenWidth;
		topLayoutParams.height = (int)(253 * temp);
		
		bottomLayoutParams.leftMargin = 0;
		bottomLayoutParams.height     = (int)(45 * temp);
		// Pins the bottom band to the screen's lower edge; with height 1920 it starts at 1845, and
		// the center band fills 1920-426-75=1419 between the two.
		bottomLayoutParams.topMargin  = ScreenHeight - bottomLayoutParams.height;
		bottomLayoutParams.width      = ScreenWidth;
		
		centerLayoutParams.leftMargin = 0;
		centerLayoutParams.topMargin  = topLayoutParams.height;
		centerLayoutParams.width  = ScreenWidth;
		centerLayoutParams.height = ScreenHeight - topLayoutParams.height - bottomLayoutParams.height;
		
		// Tablets and phones get different gaps and text sizes; title height is picked by density,
		// checked from highest down so XHIGH wins over HIGH and lower densities keep the default.
		if(Config.platForm==GlobalSetting.PlatForm.Tablet)	{
			gapY=20;
	        titleHeight=30;	
			if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
			{	 
				titleHeight=60;
			
			}
			else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
			{
				 titleHeight=45;
			}
        		textSize=25;
		        separatorLineHeight=3;
		    	topbuttonTextSize=20;
		    	historyTitleParams1 = new RelativeLayout.LayoutParams((int)((ScreenWidth - border * 2)*historyTitleRate1), LayoutParams.FILL_PARENT);
				historyTitleParams2 = new RelativeLayout.LayoutParams((int)((ScreenWidth - border * 2)*historyTitleRate2), LayoutParams.FILL_PARENT);
				titleBarParams.height = titleHeight;
				titleBarParams.leftMargin = border;
				titleBarParams.topMargin = topLayoutParams.height;
				// The header bar sits directly under the top band and the list starts 10 px below
				// the header; on an XHIGH phone the list height is 1845-426-51=1368.
				myFavoriteScrollViewParams.topMargin =  titleBarParams.topMargin + titleBarParams.height+10;
				myFavoriteScrollViewParams.leftMargin = border;
				myFavoriteScrollViewParams.height = bottomLayoutParams.topMargin - centerLayoutParams.topMargin
											  - titleBarParams.height ;
		}
			else
			{
				gapY=15;
				  titleHeight=34;
				  if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_XHIGH)
				  {
					  titleHeight=51;
				  }
				  else if(Config.device_screenLayoutDpiType>=DisplayMetrics.DENSITY_HIGH)
				  {
					  titleHeight=42;
				  }	
			 
		        	// Phone text sizes are divided by Config.scaledTextValue, unlike the fixed
		        	// tablet sizes.
		        	textSize=24/Config.scaledTextValue;
			        separatorLineHeight=3;
			    	topbuttonTextSize=18/Config.scaledTextValue;
			    	historyTitleParams1 = new RelativeLayout.LayoutParams((int)((ScreenWidth - border * 2)*historyTitleRate1), LayoutParams.FILL_PARENT);
					historyTitleParams2 = new RelativeLayout.LayoutParams((int)((ScreenWidth - border * 2)*historyTitleRate2), LayoutParams.FILL_PARENT);
					titleBarParams.height = titleHeight;
					titleBarParams.leftMargin = border;
					titleBarParams.topMargin = topLayoutParams.height;
					myFavoriteScrollViewParams.topMargin =  titleBarParams.topMargin + titleBarParams.height+10;
					myFavoriteScrollViewParams.leftMargin = border;
					myFavoriteScrollViewParams.height = bottomLayoutParams.topMargin - centerLayoutParams.topMargin
												  - titleBarParams.height ;
		        	
			}
	}
	/**
	 * Needs initial and setRQClickFunction first, since it reads topLayoutParams,
	 * historyTitleParams and rQClickFunction; children are added in order, so later ones draw
	 * above earlier ones.
	 */
	public void buildPage(){
		
		//返回到上一頁  蒙版
		RelativeLayout backButtonLayout = new RelativeLayout(context);
		// Transparent hit area over the top-left of the top band, topHeight+10 wide, carrying the
		// same back listener as the visible button.
		RelativeLayout.LayoutParams backButtonLayoutParams= new RelativeLayout.LayoutParams(10 + topLayoutParams.height ,
																	topLayoutParams.height);
		backButtonLayout.setLayoutParams(backButtonLayoutParams);
		backButtonLayout.setOnClickListener(rQClickFunction.backToChild0Page);
		backButtonLayout.setBackgroundColor(Color.TRANSPARENT);
		
		addView(backButtonLayout);
		
		topLayout = new RelativeLayout(context);
		// Kept in the field so updateLanguageText can replace it with a per-language image.
		backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png") ;
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap)); 
		topLayout.setLayoutParams(topLayoutParams);
		addView(topLayout);
		
		RelativeLayout centerLayout = new RelativeLayout(context);
		Bitmap centerBitmap = RandomQuestionMain.LoadImage("layer2_02.png") ;
		centerLayout.setBackgroundDrawable(new BitmapDrawable(centerBitmap)); 
		centerLayout.setLayoutParams(centerLayoutParams);
		addView(centerLayout);
		
		RelativeLayout bottomLayout = new RelativeLayout(context);
		Bitmap bottomBitmap = RandomQuestionMain.LoadImage("layer2_03.png") ;
		bottomLayout.setBackgroundDrawable(new BitmapDrawable(bottomBitmap)); 
		bottomLayout.setLayoutParams(bottomLayoutParams);
		addView(bottomLayout);

		
		//MY FAVORITE TITLE
		
		titleText = new TextView(context);
		titleText.setText(Config.StringsDic.get("myFavorite"));
		titleText.setTextSize(titleTextSize);
		titleText.setTextColor(Color.WHITE);
		titleText.setLayoutParams(topTitleParams);
		titleText.setGravity(Gravity.CENTER);
		
		RelativeLayout  titleLayout = new RelativeLayout(context);
		// This local shadows the field of the same name; it holds the button image scaled to the
		// title bar image size.
		Bitmap backgroundBitmap = loadBitmap(titleBarImageWidth,
				titleBarImageHeight, "rqbuttonbg");
				// The button is placed 10 px left of the border and 10 px below the title's top
				// margin.
				backToMainPageButton = newButton(border - 10,
				topTitleParams.topMargin + 10, titleBarImageWidth,titleBarImageHeight, backgroundBitmap);
				backToMainPageButton.setOnClickListener(rQClickFunction.backToChild0Page);
				backToMainPageButton.setOnTouchListener(rQClickFunction.TouchLight);
		

		titleLayout.addView(backToMainPageButton);
		titleLayout.addView(titleText);
		
		addView(titleLayout);
		LinearLayout hTitleBar = historyTitleBar();
		addView(hTitleBar,titleBarParams);

		// favoriteLinear is the vertical container that updatePage clears and refills; the
		// ScrollView lets long lists scroll inside the fixed height from initial.
		ScrollView myFavoriteScrollView = new ScrollView(context);
		favoriteLinear = new LinearLayout(context);
		favoriteLinear.setOrientation(LinearLayout.VERTICAL);
		myFavoriteScrollView.addView(favoriteLinear);
		addView(myFavoriteScrollView,myFavoriteScrollViewParams);

	}

	
	/**
	 * Builds the header row with two cells sized by historyTitleParams1 and historyTitleParams2;
	 * t1 and t2 are kept in fields so updateLanguageText can retitle them.
	 */
	public LinearLayout historyTitleBar(){
    	LinearLayout linearLayout = new LinearLayout(context);
		
		t1 = new TextView(context);
		t1.setText(Config.StringsDic.get("item"));
		t1.setTextSize(textSize);
		t1.setTextColor(Color.parseColor(titleTextColor));
		t1.setLayoutParams(historyTitleParams1);
		t1.setGravity(Gravity.CENTER);
		
		t2 = new TextView(context);
		t2.setText(Config.StringsDic.get("Quiz"));
		t2.setTextSize(textSize);
		t2.setTextColor(Color.parseColor(titleTextColor));
		t2.setLayoutParams(historyTitleParams2);
		t2.setGravity(Gravity.CENTER);
		
		linearLayout.addView(t1);
		linearLayout.addView(t2);
		return linearLayout;
	}
	
	
	/**
	 * Rebuilds the whole list each call; buildPage must have run so favoriteLinear exists.
	 */
	public void updatePage(){
		Log.d(DEV, "updatePage");
		
		this.favoriteLinear.removeAllViews();
      	
    	// The cast through List<?> reinterprets the static list's element type without checking
    	// it.
    	List<HashMap<String, Object>> questionList = (List<HashMap<String, Object>>) (List<?>) LocalRecordOperation.questionList;
		
		List<HashMap<String,Object>> singleChoiceList = (List<HashMap<String,Object>>) ((HashMap<String, Object>)LocalRecordOperation.QuestionBaseDictionary.get(
				"singleChoiceDictionary")).get("singleChoiceList");
		List<HashMap<String,Object>> secondLanguagesingleChoiceList = null;
		if(Config.isMultiLanguageEnable){
			try{
				// A NullPointerException here means the second-language base or its dictionary is
				// absent; the list then stays null, and each row falls back to the primary list.
				secondLanguagesingleChoiceList = (List<HashMap<String,Object>>) ((HashMap<String, Object>)LocalRecordOperation.secondLanguageQuestionBaseDictionary.get(
						"singleChoiceDictionary")).get("singleChoiceList");
			}catch (NullPointerException e) {
				// no second language question base loaded
			}
		}
		// Cleared so the identifiers match only the rows built below.
		MyFavoriteIdentifierList.clear();
		//把所有有Favorite值的存起來
		List<Integer> favoriteOrderList = new ArrayList<Integer>();
		for (int i = 0 ; i < questionList.size() ; i++) {
			// Records whose Favorite value is the string "0" are left out; the rest keep their
			// questionList index.
			if(questionList.get(i).get("Favorite").equals("0"))
				continue;
			else
				favoriteOrderList.add(i);
		}
		
		//依據Favorite值從大到小把次數高的由上往下排，次數一樣不排序
		
		int order = 1;
		// Selection ordering: each pass picks the largest count left, and the strict > keeps the
		// earlier entry on ties. Counts [3,"0",5,3] give candidates [0,2,3] and rows for questions
		// 2, 0, 3.
		while (favoriteOrderList.size() > 0) {
			int biggestFavoriteCount = 0;
			int bigFavoriteCountIndex = -1;
			for (int i = 0 ; i < favoriteOrderList.size() ; i++) {
				singleCQ = questionList.get(favoriteOrderList.get(i));
				if(Integer.parseInt(singleCQ.get("Favorite").toString()) > biggestFavoriteCount){
					biggestFavoriteCount = Integer.parseInt(singleCQ.get("Favorite").toString());
					bigFavoriteCountIndex = i;
				}
			}
			if(bigFavoriteCountIndex == -1)
				continue;
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			singleCQ = questionList.get(favoriteOrderList.get(bigFavoriteCountIndex));
			// Identifier is 1-based in the question list: Identifier "7" reads index 6.
			HashMap<String, Object> singleQuestion = singleChoiceList.get(Integer.parseInt(singleCQ.get("Identifier").toString()) - 1);
			
			TextView t1 = new TextView(context);
			t1.setText(String.valueOf(order));
			t1.setTextSize(textSize);
			t1.setTextColor(Color.parseColor(rowTextColor));
			t1.setLayoutParams(historyTitleParams1);
			t1.setGravity(Gravity.CENTER);
			
			Button tDescription = new Button(context);
			if(Config.isMultiLanguageEnable){
							
				// In multi-language mode, tw uses the primary list and every other language reads
				// the same index from the second-language list, or the primary list if none is loaded.
				if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw || secondLanguagesingleChoiceList == null){
					tDescription.setText(singleQuestion.get("Description").toString());
				}
				else {
					// Reads the same 1-based index from the second-language list, so both lists
					// must share their ordering.
					singleQuestion = secondLanguagesingleChoiceList.get(Integer.parseInt(singleCQ.get("Identifier").toString()) - 1);
					tDescription.setText(singleQuestion.get("Description").toString());
				}
			}else{
				//單語言
				tDescription.setText(singleQuestion.get("Description").toString());
			}

	        tDescription.setTextSize(textSize);
	        tDescription.setTextColor(Color.parseColor(rowTextColor));
	        tDescription.setLayoutParams(historyTitleParams2);
	        
			tDescription.setBackgroundColor(Color.TRANSPARENT);
			tDescription.setSingleLine(true);
			tDescription.setEllipsize(TextUtils.TruncateAt.END);
			// The zero-based tag equals the position of the identifier added next to
			// MyFavoriteIdentifierList.
			tDescription.setTag(order - 1);
            tDescription.setOnClickListener(rQClickFunction.clickMyFavorite);
            MyFavoriteIdentifierList.add(singleCQ.get("Identifier").toString());
            linearLayout.addView(t1);
			linearLayout.addView(tDescription);

			// Zebra striping: rows numbered 1, 3, 5 and so on get the light row color.
			if ((order - 1) % 2 == 0) {
				linearLayout.setBackgroundColor(Color.parseColor(rowColor));
			}
            
            //增加分隔線
			RelativeLayout  topLayout = new RelativeLayout(context);
			topLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, separatorLineHeight));
			Bitmap separatorBitmap = RandomQuestionMain.LoadImage("tableSeperateLine.png") ;
			topLayout.setBackgroundDrawable(new BitmapDrawable(separatorBitmap)); 
			favoriteLinear.addView(topLayout);
				
			favoriteLinear.addView(linearLayout);
			order++;
			// An int argument selects List.remove(int index), not removal by value; this shrinks
			// the candidate list so the loop ends once every favorite is placed.
			favoriteOrderList.remove(bigFavoriteCountIndex);
		}
      	
		// Asks for a new layout pass now that the list content has changed.
		requestLayout();
	
	}
	
	/**
	 * Tries the .png asset first, then .jpg, returning null if neither loads; otherwise it scales
	 * the image to exactly width by height.
	 */
	public Bitmap loadBitmap(int width, int height, String imageString){
		Bitmap newbackgroundBitmap = LoadAssetsImage.loadBitmap(imageString + ".png");
		if (newbackgroundBitmap == null) {
			newbackgroundBitmap = LoadAssetsImage
					.loadBitmap(imageString + ".jpg");
		}
		if (newbackgroundBitmap == null) {
			return null;
		}
		newbackgroundBitmap = BitmapOperation.createScaledBitmap(newbackgroundBitmap, width, height, true);
		return newbackgroundBitmap;
	}
	
	public Bitmap loadBitmap(int width, int height, int ImageResource){
		
		// Decodes an app resource by id, and then scales it like the asset variant above.
		Bitmap dlButtonBackground = BitmapFactory.decodeResource(context.getResources(), ImageResource);
		dlButtonBackground = BitmapOperation.createScaledBitmap(dlButtonBackground, width, height, true);
		return dlButtonBackground;
	}

	public TextView newButton(int leftMargin, int topMargin, int width, int height, Bitmap backgroundBitmap){
		TextView newbackToMainPageButton = new TextView(context);
		newbackToMainPageButton.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		// Inside this RelativeLayout subclass, LayoutParams means RelativeLayout.LayoutParams; the
		// WRAP_CONTENT values are replaced below by the explicit size.
		LayoutParams newbackToMainPageButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		newbackToMainPageButtonParams.leftMargin = leftMargin;
		newbackToMainPageButtonParams.topMargin = topMargin;
		newbackToMainPageButtonParams.width = width;
		newbackToMainPageButtonParams.height = height;
		newbackToMainPageButton.setLayoutParams(newbackToMainPageButtonParams);
		return newbackToMainPageButton;
	}
	
	/**
	 * Needs buildPage first, since it uses titleText, t1, t2 and topLayout. tw uses the plain
	 * string keys, while th, id, vi and en use keys and images with a language suffix. Any other
	 * language leaves the texts as they are. List rows are untouched; updatePage picks
	 * descriptions by language.
	 */
	public void updateLanguageText() {
		
        if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw){

        	titleText.setText(Config.StringsDic.get("myFavorite"));
        	t1.setText(Config.StringsDic.get("item"));
        	t2.setText(Config.StringsDic.get("Quiz"));
        	backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png") ;

		}
		else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
        	titleText.setText(Config.StringsDic.get("myFavoriteTH"));
        	t1.setText(Config.StringsDic.get("itemTH"));
        	t2.setText(Config.StringsDic.get("QuizTH"));	
        	backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01TH.png") ;

		}
		else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
		
        	titleText.setText(Config.StringsDic.get("myFavoriteID"));
        	t1.setText(Config.StringsDic.get("itemID"));
        	t2.setText(Config.StringsDic.get("QuizID"));		
        	backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01ID.png") ;

		}
		else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
	
        	titleText.setText(Config.StringsDic.get("myFavoriteVI"));
        	t1.setText(Config.StringsDic.get("itemVI"));
        	t2.setText(Config.StringsDic.get("QuizVI"));	 	
        	backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01VI.png") ;

		}
		else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
	
        	titleText.setText(Config.StringsDic.get("myFavoriteEN"));
        	t1.setText(Config.StringsDic.get("itemEN"));
        	t2.setText(Config.StringsDic.get("QuizEN"));		
        	backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01EN.png") ;

		}
        // Runs after every branch, reapplying whichever top image backgroundBitmap now holds.
        topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.invalidate();
	}

}
