/*
 * Builds the quiz-setup page and adapts it to screen size and language. The page shows a top
 * banner, a title with an intro text, a 2×2 grid of quiz-size options, and a start button. initial
 * must run first to compute every layout rectangle from the screen size and density tier.
 * buildPage2 then creates the views with those rectangles and wires clicks to the injected
 * RQClickFunction, so setRQClickFunction has to come before it. updateInfo and updateLanguageText
 * only work on views that buildPage2 has already created. The chosen option is kept as an index
 * 0–3 in the start button's tag.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class LearningPage extends RelativeLayout{
	/**
	 * Tag used for Log output in the handler.
	 */
	String DEV = "LearningPage";
	Context context;
	
	/**
	 * Supplies the click and touch listeners attached in buildPage2. It is dereferenced there
	 * without a null check, so it must be set first.
	 */
	RQClickFunction rQClickFunction;
	LocalRecordOperation localRecordOperation;
	
	public void setRQClickFunction(RQClickFunction rQClickFunction){
		this.rQClickFunction = rQClickFunction;
	}
	public void setLocalRecordOperation(LocalRecordOperation localRecordOperation){
		this.localRecordOperation = localRecordOperation;
	}
	/**
	 * All of these are computed by initial and read by buildPage2 and updateLanguageText.
	 * button1Params is also the live params object of button1, so later edits to it affect that
	 * button.
	 */
	private RelativeLayout.LayoutParams topLayoutParams,centerLayoutParams,bottomLayoutParams,gridParams,
	button1Params, button3Params;
	RelativeLayout topLayout;
	private ImageView contentTitleImage,contentTitleImage2;
	private RelativeLayout.LayoutParams topTitleParams;
	/**
	 * Current top banner image: loaded in buildPage2, then swapped for a language-specific file by
	 * updateLanguageText.
	 */
	Bitmap backgroundBitmap;
	
	private final String contentTitleTextColor = "#781E1E";
	private final String contentTextColor="#264A6C";
	
	private RadioButton type1,type2,type3,type4;
	private Button button1;
	
	private ImageView seperateView;
	private TextView contentView;
	public TextView backToMainPageButton;
	public TextView titleText;
	private TextView contentTitleView,examTitleView,choiceExamNumView;
	
	int ScreenWidth,ScreenHeight,VERSION;
	float titleTextSize;
	private int titleBarImageWidth;
	private int titleBarImageHeight;
	float buttonTextSize;
	float topbuttonTextSize;
	private float contentTextSize;
	private float contentTitleTextSize;
	float typeTextSize;
	
	/**
	 * Horizontal inset, in pixels, applied on both sides of the text and grid columns.
	 */
	int borderX;
	private int numColumns = 1;
	private String button1Text="";
	private int gridHeight;
	private int gapY;
	private RelativeLayout.LayoutParams imageParams,contentViewParams,contentTitleViewParams,
	seperateLineParams,contentTitleImageParams,contentTitleImageParams2,
	examTitleViewParams,choiceExamNumViewParams;
	
	private int contentTitleImageSize;
	private int contentTitleHeight;
	private int startY;
	private int sectionGap;
	
	/**
	 * Defaults only: initial replaces them according to the density tier and platform.
	 */
	int buttonHeight=80;
	int buttonWidth=150;
	
	private int verticalSpacing = 0;
	private int horizontalSpacing = 0;
	
	//=============parameters=====================
	public String Title,Introduction;
	//============================================
	
	
	public void setInfo(String Title,String Introduction){
		// Only stores the strings. Views pick them up when buildPage2 builds them, or later
		// through updateInfo.
		this.Title = Title;
		this.Introduction = Introduction;
	}
	
	/**
	 * Pushes the stored Title and Introduction into existing views. It fails if called before
	 * buildPage2 has created contentTitleView and contentView.
	 */
	public void updateInfo(){
		contentTitleView.setText(Title);
		contentView.setText(Introduction);
		contentTitleView.invalidate();
		contentView.invalidate();
	}
	
	/**
	 * Relabels the title, prompt, options and start button from Config.StringsDic for the current
	 * language, swaps the banner, and re-centres the start button. It needs both initial (for
	 * button1Params) and buildPage2 (for the views).
	 */
	public void updateLanguageText(){
		// Same density tiers as initial: below 240 gives 200, 240 to 319 gives 300, and 320 or
		// more gives 400.
		buttonWidth = 200;
		if(Config.device_screenLayoutDpiType>=320)
			buttonWidth = 400;
		else if(Config.device_screenLayoutDpiType>=240)
			buttonWidth = 300;
		
		// The tw branch uses the unsuffixed keys also used by buildPage2. Every other language
		// looks up the same key with a two-letter suffix, and loads a banner file with that
		// suffix.
		if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw){
			titleText.setText(Config.StringsDic.get("learningTest"));
			choiceExamNumView.setText(Config.StringsDic.get("selectQuizNum"));
			button1.setText(Config.StringsDic.get("startQuiz"));
			type1.setText(Config.StringsDic.get("QuizTen"));
			type2.setText(Config.StringsDic.get("QuizTwentyFive"));
			type3.setText(Config.StringsDic.get("QuizFifty"));
			type4.setText(Config.StringsDic.get("QuizAll"));
			
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
		}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
			titleText.setText(Config.StringsDic.get("learningTestTH"));
			choiceExamNumView.setText(Config.StringsDic.get("selectQuizNumTH"));
			button1.setText(Config.StringsDic.get("startQuizTH"));
			type1.setText(Config.StringsDic.get("QuizTenTH"));
			type2.setText(Config.StringsDic.get("QuizTwentyFiveTH"));
			type3.setText(Config.StringsDic.get("QuizFiftyTH"));
			type4.setText(Config.StringsDic.get("QuizAllTH"));
			
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01TH.png");
		}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
			titleText.setText(Config.StringsDic.get("learningTestID"));
			choiceExamNumView.setText(Config.StringsDic.get("selectQuizNumID"));
			button1.setText(Config.StringsDic.get("startQuizID"));
			type1.setText(Config.StringsDic.get("QuizTenID"));
			type2.setText(Config.StringsDic.get("QuizTwentyFiveID"));
			type3.setText(Config.StringsDic.get("QuizFiftyID"));
			type4.setText(Config.StringsDic.get("QuizAllID"));
			
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01ID.png");
		}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
			titleText.setText(Config.StringsDic.get("learningTestVI"));
			choiceExamNumView.setText(Config.StringsDic.get("selectQuizNumVI"));
			button1.setText(Config.StringsDic.get("startQuizVI"));
			type1.setText(Config.StringsDic.get("QuizTenVI"));
			type2.setText(Config.StringsDic.get("QuizTwentyFiveVI"));
			type3.setText(Config.StringsDic.get("QuizFiftyVI"));
			type4.setText(Config.StringsDic.get("QuizAllVI"));
			
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01VI.png");
		}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
			titleText.setText(Config.StringsDic.get("learningTestEN"));
			choiceExamNumView.setText(Config.StringsDic.get("selectQuizNumEN"));
			button1.setText(Config.StringsDic.get("startQuizEN"));
			type1.setText(Config.StringsDic.get("QuizTenEN"));
			type2.setText(Config.StringsDic.get("QuizTwentyFiveEN"));
			type3.setText(Config.StringsDic.get("QuizFiftyEN"));
			type4.setText(Config.StringsDic.get("QuizAllEN"));
			
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01EN.png");
		}
		
		// Centres the button horizontally. For example, ScreenWidth 1080 with buttonWidth 400
		// gives leftMargin 540 − 200 = 340. This edits the params object button1 was added with,
		// not a copy.
		button1Params.leftMargin=ScreenWidth/2-buttonWidth/2;	button1Params.width=buttonWidth;	
		// If no language branch matched, backgroundBitmap still holds the previously loaded image,
		// which is reapplied unchanged.
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.invalidate();
	}
	
    /**
     * Only stores sizing inputs for the title bar. No views are created until initial and
     * buildPage2 run.
     */
    public LearningPage(Context context,RelativeLayout.LayoutParams topTitleParams,int titleBarImageWidth,int titleBarImageHeight,float titleTextSize) {
		super(context);
		this.context=context;
		this.topTitleParams=topTitleParams;
		this.titleBarImageWidth=titleBarImageWidth;	this.titleBarImageHeight=titleBarImageHeight;
		this.titleTextSize=titleTextSize;
	}
	/**
	 * Computes every child rectangle from the screen size. The top band, centre band and bottom
	 * band are stacked to cover the full height. The content blocks are chained vertically, each
	 * block's topMargin derived from the one above it, so changing one height shifts everything
	 * below.
	 */
	public void initial(int ScreenWidth,int ScreenHeight,int sectionSpacing){		
		this.ScreenWidth=ScreenWidth;		this.ScreenHeight=ScreenHeight;		
		borderX = 40;
		numColumns=2;		
		contentTitleImageSize = 15;
		//=====determine different layout size=====
		if(Config.device_screenLayoutDpiType>=320)			
			contentTitleImageSize = 40;
		else if(Config.device_screenLayoutDpiType>=240)
			contentTitleImageSize = 30;
		// The title row height is 10% of the screen. For example, ScreenHeight 1920 gives 192.
		contentTitleHeight=(int)(ScreenHeight*0.1);
		//=========================================
		
		examTitleViewParams=new RelativeLayout.LayoutParams(ScreenWidth-borderX*2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		choiceExamNumViewParams=new RelativeLayout.LayoutParams(ScreenWidth-borderX*2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentTitleViewParams=new RelativeLayout.LayoutParams(ScreenWidth-borderX*2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentViewParams=new RelativeLayout.LayoutParams(ScreenWidth-borderX*2, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		contentTitleImageParams=new RelativeLayout.LayoutParams(contentTitleImageSize,contentTitleImageSize);		
		contentTitleImageParams2=new RelativeLayout.LayoutParams(contentTitleImageSize,contentTitleImageSize);	
		
		topLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		centerLayoutParams = new RelativeLayout.LayoutParams(0, 0);		
		bottomLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		seperateLineParams = new RelativeLayout.LayoutParams(0, 0);
		
		// Banner heights are scaled from a 640-pixel-wide reference. For ScreenWidth 1080, the
		// multiplier is 1.6875: the top band is 426 pixels high and the bottom band is 75 pixels
		// high.
		double multiplier=ScreenWidth/640.0;
		
		//========top layout======
		topLayoutParams.leftMargin = 0;			topLayoutParams.topMargin = 0;		
		topLayoutParams.width=ScreenWidth;		topLayoutParams.height=(int)(253*multiplier);
		
		//========bottom layout=========
		bottomLayoutParams.leftMargin = 0;	bottomLayoutParams.height = (int)(45*multiplier);
		// Pins the bottom band to the screen's lower edge. Continuing the example with
		// ScreenHeight 1920, topMargin is 1845.
		bottomLayoutParams.topMargin = ScreenHeight-bottomLayoutParams.height;
		bottomLayoutParams.width = ScreenWidth;
		
		//========center layout=========
		centerLayoutParams.leftMargin = 0;		centerLayoutParams.topMargin=topLayoutParams.height;
		// The centre band takes whatever height the two bands leave: 1920 − 426 − 75 = 1419 in the
		// example.
		centerLayoutParams.width=ScreenWidth;	centerLayoutParams.height=ScreenHeight-topLayoutParams.height-bottomLayoutParams.height;
		
		
		// Three density tiers pick button size and vertical gap. At 320 or more it is 400×160 with
		// gap 16, at 240 to 319 it is 300×120 with gap 12, and otherwise 200×80 with gap 8. Phones
		// get a shorter button in the two upper tiers.
		buttonWidth=200;
		buttonHeight=80;
		gapY=8;
		if(Config.device_screenLayoutDpiType>=320){
			buttonWidth=400;
			buttonHeight=160;
			gapY=16;
			if(Config.platForm == GlobalSetting.PlatForm.Phone)
				buttonHeight=120;
		}else if(Config.device_screenLayoutDpiType>=240){
			buttonWidth=300;
			buttonHeight=120;
			gapY=12;
			if(Config.platForm == GlobalSetting.PlatForm.Phone)
				buttonHeight=100;
		}
		
		// Tablet layout: fixed text sizes, and a content area whose height is 20% of the screen.
		if(Config.platForm == GlobalSetting.PlatForm.Tablet){
			//=============== button========================
			//option and button
			verticalSpacing=30;
			horizontalSpacing=20;
			sectionGap=30;
			startY=150;			button1Text="開始測驗";			
			
			
			buttonTextSize=30;
			//====================================================
			gridHeight = (int)(ScreenHeight*0.2);
			
			topbuttonTextSize=20;
			
			contentTitleImageParams.leftMargin=borderX;
			// The icon sits 18 pixels lower than the title text's top, so it lines up with the
			// text rather than the row's top edge.
			contentTitleImageParams.topMargin=topLayoutParams.height+20+18;
			contentTitleViewParams.leftMargin=borderX+contentTitleImageSize+20;
			contentTitleViewParams.topMargin=topLayoutParams.height+20;
			contentTitleTextSize=35;
			contentViewParams.leftMargin=borderX+contentTitleImageSize+20;
			// Content starts one title row plus one gap below the title. The separator, prompt and
			// grid below each chain their topMargin from the block above in the same way.
			contentViewParams.topMargin=contentTitleViewParams.topMargin+contentTitleHeight+gapY;
			contentViewParams.height=gridHeight;
			contentViewParams.width=ScreenWidth-borderX-contentViewParams.leftMargin;
			contentTextSize=25;
			seperateLineParams.leftMargin=borderX+contentTitleImageSize+20;
			seperateLineParams.topMargin=contentViewParams.topMargin+contentViewParams.height+gapY;
			seperateLineParams.height=50;
			seperateLineParams.width=ScreenWidth-borderX-contentViewParams.leftMargin;		
			
			contentTitleImageParams2.leftMargin=borderX;
			contentTitleImageParams2.topMargin=seperateLineParams.topMargin+seperateLineParams.height+gapY+18;
			choiceExamNumViewParams.leftMargin=borderX+contentTitleImageSize+20;
			choiceExamNumViewParams.topMargin=seperateLineParams.topMargin+seperateLineParams.height+gapY;
			choiceExamNumViewParams.height=contentTitleHeight;
			// The grid spans the screen width minus both borders and wraps its height. buildPage2
			// splits that width between two columns.
			gridParams = new RelativeLayout.LayoutParams(ScreenWidth-borderX*2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			gridParams.leftMargin=borderX+contentTitleImageSize;
			gridParams.topMargin=choiceExamNumViewParams.topMargin+choiceExamNumViewParams.height+gapY;
			
			typeTextSize = 30;
			
			button1Params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
			button1Params.leftMargin=ScreenWidth/2-buttonWidth/2;
			// Anchors the start button above the screen's bottom edge, leaving two gaps of space.
			// With ScreenHeight 1920, buttonHeight 160 and gapY 16, topMargin is 1728.
			button1Params.topMargin=ScreenHeight-gapY*2-buttonHeight;
			
		}else{
			//=============== button========================
			//option and button
			verticalSpacing=20;
			horizontalSpacing=15;
			sectionGap=30;
			// Overrides the density-based gapY with 5 for every phone tier. This affects every
			// position chained from gapY below and the button's bottom offset.
			startY=150;			gapY=5;			button1Text="開始測驗";	
			
			
			buttonTextSize=20/Config.scaledTextValue;			
			//====================================================
			gridHeight = (int)(ScreenHeight*0.18);
			
			topbuttonTextSize=15/Config.scaledTextValue;
			
			contentTitleImageParams.leftMargin=borderX;
			contentTitleImageParams.topMargin=topLayoutParams.height+20+18;
			contentTitleViewParams.leftMargin=borderX+contentTitleImageSize+20;
			contentTitleViewParams.topMargin=topLayoutParams.height+20;
			contentTitleTextSize=30/Config.scaledTextValue;
			contentViewParams.leftMargin=borderX+contentTitleImageSize+20;
			contentViewParams.topMargin=contentTitleViewParams.topMargin+contentTitleHeight+gapY;
			contentViewParams.height=(int)(ScreenHeight*0.19);
			contentViewParams.width=ScreenWidth-borderX-contentViewParams.leftMargin;
			contentTextSize=25/Config.scaledTextValue;
			seperateLineParams.leftMargin=borderX+contentTitleImageSize+20;
			seperateLineParams.topMargin=contentViewParams.topMargin+contentViewParams.height+gapY;
			seperateLineParams.height=50;
			seperateLineParams.width=ScreenWidth-borderX-contentViewParams.leftMargin;	
			
			contentTitleImageParams2.leftMargin=borderX;
			contentTitleImageParams2.topMargin=seperateLineParams.topMargin+seperateLineParams.height+gapY+18;
			choiceExamNumViewParams.leftMargin=borderX+contentTitleImageSize+20;
			choiceExamNumViewParams.topMargin=seperateLineParams.topMargin+seperateLineParams.height+gapY;
			choiceExamNumViewParams.height=contentTitleHeight;
			gridParams = new RelativeLayout.LayoutParams(ScreenWidth-borderX*2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			gridParams.leftMargin=borderX+contentTitleImageSize;
			// Unlike the tablet branch, no gapY is added here, so the options start directly under
			// the prompt row.
			gridParams.topMargin=choiceExamNumViewParams.topMargin+choiceExamNumViewParams.height;
			
			typeTextSize = 25/Config.scaledTextValue;
			
			button1Params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
			button1Params.leftMargin=ScreenWidth/2-buttonWidth/2;
			button1Params.topMargin=ScreenHeight-gapY*2-buttonHeight;
		}
	}
	/**
	 * Creates and adds every child view using the params from initial, so initial must already
	 * have run. Views added later are drawn above earlier ones: the transparent back area first,
	 * then the three background bands, then the title bar and content.
	 */
	public void buildPage2(){
		//============back to child screen0===========
		RelativeLayout backBtn=new RelativeLayout(context);
		// Invisible tap target over the top-left corner of the banner, one banner-height tall and
		// 10 pixels wider. It triggers the same back action as backToMainPageButton.
		backBtn.setLayoutParams(new RelativeLayout.LayoutParams(topLayoutParams.height+10, topLayoutParams.height));
		backBtn.setOnClickListener(rQClickFunction.backToChild0Page);
		backBtn.setBackgroundColor(Color.TRANSPARENT);
		
		addView(backBtn);
		//==================main layout===================
		topLayout = new RelativeLayout(context);
		// Always starts with the unsuffixed banner. A language-specific one only appears after
		// updateLanguageText.
		backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
	    topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.setLayoutParams(topLayoutParams);	
		addView(topLayout);		    
	    
		//==========center layout===========
		RelativeLayout centerLayout=new RelativeLayout(context);
		Bitmap layer2_02=RandomQuestionMain.LoadImage("layer2_02.png");
	    centerLayout.setBackgroundDrawable(new BitmapDrawable(layer2_02));
	    centerLayout.setLayoutParams(centerLayoutParams);	
	    addView(centerLayout);	
		
		//==========bottom layout===========
		RelativeLayout bottomLayout=new RelativeLayout(context);
		Bitmap layer2_03=RandomQuestionMain.LoadImage("layer2_03.png");
		bottomLayout.setBackgroundDrawable(new BitmapDrawable(layer2_03));
		bottomLayout.setLayoutParams(bottomLayoutParams);	
	    addView(bottomLayout);	    
	    
		//=====top title=====
		titleText=new TextView(context);
		titleText.setText(Config.StringsDic.get("learningTest"));		
		titleText.setTextSize(titleTextSize);
		titleText.setTextColor(Color.WHITE);
		titleText.setLayoutParams(topTitleParams);
		titleText.setGravity(Gravity.CENTER);
		
		RelativeLayout relativeLayoutTitle = new RelativeLayout(context);
	    
	    // The title-bar back button image, scaled to the size passed to the constructor.
	    Bitmap bmpbutton=loadBitmap(titleBarImageWidth, titleBarImageHeight, "rqbuttonbg");
	    // Placed 10 pixels in from the left and 10 pixels below the title's top margin.
	    backToMainPageButton = newButton(10, topTitleParams.topMargin+10, titleBarImageWidth, titleBarImageHeight, bmpbutton);
	    backToMainPageButton.setOnClickListener(rQClickFunction.backToChild0Page);
	    backToMainPageButton.setOnTouchListener(rQClickFunction.TouchLight);
	    relativeLayoutTitle.addView(backToMainPageButton);
	    
	    relativeLayoutTitle.addView(titleText);
	    
		addView(relativeLayoutTitle);
	    
	    seperateView=new ImageView(context);
	    examTitleView=new TextView(context);
	    choiceExamNumView=new TextView(context);
	    contentTitleView=new TextView(context);	    
	    contentView=new TextView(context);	 
	    contentTitleImage=new ImageView(context);
	    contentTitleImage2=new ImageView(context);
	    
	    
	    contentTitleView.setLayoutParams(contentTitleViewParams);
	    contentTitleView.setText(Title);
	    contentTitleView.setPadding(0, 0, 10, 0);
	    contentTitleView.setTextSize(contentTitleTextSize);
	    contentTitleView.setTextColor(Color.parseColor(contentTitleTextColor));
	    addView(contentTitleView);
	    
	    contentTitleImage.setLayoutParams(contentTitleImageParams);
	    contentTitleImage.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("rqtitleicon.png")));	    	    
	    addView(contentTitleImage);
	    
	    contentView.setLayoutParams(contentViewParams);	    	    	    
	    String text=Introduction;
	    contentView.setText(text);	    
	    contentView.setTextSize(contentTextSize);
	    contentView.setTextColor(Color.parseColor(contentTextColor));
	    // Lets the introduction scroll inside its fixed-height box instead of pushing the
	    // separator and options down.
	    contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
	    addView(contentView);	
	    
	    seperateView.setLayoutParams(seperateLineParams);
	    seperateView.setImageBitmap(RandomQuestionMain.LoadImage("seperateline.png"));	    
	    addView(seperateView);	
	    contentTitleImage2.setLayoutParams(contentTitleImageParams2);
	    contentTitleImage2.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("rqtitleicon.png")));	    	    
	    addView(contentTitleImage2);
	    
	    choiceExamNumView.setLayoutParams(choiceExamNumViewParams);
	    choiceExamNumView.setText(Config.StringsDic.get("selectQuizNum"));
	    choiceExamNumView.setTextSize(contentTitleTextSize);
	    choiceExamNumView.setTextColor(Color.parseColor(contentTitleTextColor));
	    addView(choiceExamNumView);	    
	    
	    // A vertical LinearLayout holding two horizontal rows, each with two options, forms the
	    // 2×2 grid.
	    LinearLayout gridLayout = new LinearLayout(context);
	    LinearLayout gridLayout1 = new LinearLayout(context);
	    LinearLayout gridLayout2 = new LinearLayout(context);
		gridLayout.setOrientation(LinearLayout.VERTICAL);
		gridLayout1.setOrientation(LinearLayout.HORIZONTAL);
		gridLayout2.setOrientation(LinearLayout.HORIZONTAL);
		    
		type1=new RadioButton(context);
		type2=new RadioButton(context);
		type3=new RadioButton(context);
		type4=new RadioButton(context);
		// Each option gets half the grid width, so two options fill one row.
		type1.setLayoutParams(new RelativeLayout.LayoutParams(gridParams.width/2, gridParams.height/2));
		type2.setLayoutParams(new RelativeLayout.LayoutParams(gridParams.width/2, gridParams.height/2));
		gridLayout1.addView(type1);
		gridLayout1.addView(type2);		

		gridLayout2.addView(type3, new LinearLayout.LayoutParams(gridParams.width/2, gridParams.height/2));
		gridLayout2.addView(type4, new LinearLayout.LayoutParams(gridParams.width/2, gridParams.height/2));
	    
	    type1.setText(Config.StringsDic.get("QuizTen"));
	    type1.setTextSize(typeTextSize);
	    type1.setSingleLine(false);
	    type1.setTextColor(Color.BLACK);
	    // Checked by default to match the start button's initial tag of 0.
	    type1.setChecked(true);
	    type2.setText(Config.StringsDic.get("QuizTwentyFive"));
	    type2.setTextSize(typeTextSize);
	    type2.setSingleLine(false);
	    type2.setTextColor(Color.BLACK);
	    type3.setText(Config.StringsDic.get("QuizFifty"));
	    type3.setTextSize(typeTextSize);
	    type3.setSingleLine(false);
	    type3.setTextColor(Color.BLACK);
	    type4.setText(Config.StringsDic.get("QuizAll"));
	    type4.setTextSize(typeTextSize);
	    type4.setSingleLine(false);
	    type4.setTextColor(Color.BLACK);
	    
	    type1.setOnClickListener(type1Click);
	    type2.setOnClickListener(type2Click);
	    type3.setOnClickListener(type3Click);
	    type4.setOnClickListener(type4Click);
	    
	    gridLayout.addView(gridLayout1);
	    gridLayout.addView(gridLayout2);
	    
	    addView(gridLayout, gridParams);	    
	    
	    button1 = new Button(context); 
	    button1.setText(Config.StringsDic.get("startQuiz"));
	    button1.setTextSize(buttonTextSize);
	    // the tag holds the index of the selected quiz size option
	    button1.setTag(0);
	    button1.setOnClickListener(rQClickFunction.button1);
	    addView(button1, button1Params);   
	    
	}
	/**
	 * The four options are not grouped, so each listener clears the other three by hand and writes
	 * its index (0–3) into the start button's tag. Adding an option means updating all of these
	 * listeners.
	 */
	private OnClickListener type1Click=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			button1.setTag(0);
			type1.setChecked(true);
			type2.setChecked(false);
			type3.setChecked(false);
			type4.setChecked(false);
		}
	};
	private OnClickListener type2Click=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			button1.setTag(1);
			type1.setChecked(false);
			type2.setChecked(true);
			type3.setChecked(false);
			type4.setChecked(false);
		}
	};
	private OnClickListener type3Click=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			button1.setTag(2);
			type1.setChecked(false);
			type2.setChecked(false);
			type3.setChecked(true);
			type4.setChecked(false);
		}
	};
	private OnClickListener type4Click=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			button1.setTag(3);
			type1.setChecked(false);
			type2.setChecked(false);
			type3.setChecked(false);
			type4.setChecked(true);
		}
	};
    /**
     * Sets the same index tag as the option listeners, taking the index from msg.what. It does not
     * update the options' checked states.
     */
    private Handler handler = new Handler() {  
   
            @Override  
            public void handleMessage(Message msg) {
            		Log.d(DEV,"select:"+msg.what);
            		button1.setTag(msg.what);
            }  
    };    
    /**
     * Tries the asset name with .png, then with .jpg. It returns null if neither loads; otherwise
     * it returns the image scaled to exactly width×height, ignoring aspect ratio.
     */
    public Bitmap loadBitmap(int width,int height,String fileName){
		Bitmap  loadingBitmap = LoadAssetsImage.loadBitmap(fileName+".png");
		if(loadingBitmap==null)
			loadingBitmap = LoadAssetsImage.loadBitmap(fileName+".jpg");
		if(loadingBitmap==null)
			return null;
		loadingBitmap=BitmapOperation.createScaledBitmap(loadingBitmap, width,height, true);
		return loadingBitmap;
    }
    /**
     * Same scaling as the asset version, but the image is decoded from an app resource id, with no
     * fallback if decoding fails.
     */
    public Bitmap loadBitmap(int width,int height,int resourceID) {
		Bitmap bitmapBackground = BitmapFactory.decodeResource(context.getResources(), resourceID);
		bitmapBackground = BitmapOperation.createScaledBitmap(bitmapBackground, width, height,true);
		return bitmapBackground;
	}
	
    /**
     * Builds a TextView used as an image button. The WRAP_CONTENT sizes in the params are
     * overwritten with the given width and height, and x and y become left and top margins within
     * a RelativeLayout.
     */
    public TextView newButton(int x,int y,int width,int height,Bitmap background){
    	TextView resultButton;
    	resultButton = new TextView(context);
    	resultButton.setBackgroundDrawable(new BitmapDrawable(background));
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.leftMargin=x;	buttonParams.topMargin=y;	buttonParams.width=width;	buttonParams.height=height;
		resultButton.setLayoutParams(buttonParams);
		return resultButton;
	}   
    
    
}
