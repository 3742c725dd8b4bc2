/*
 * Builds the intro screen of a random-question quiz as a RelativeLayout with absolutely placed
 * children: a three-part background (banner, center, footer), a back button with a title, a
 * heading with an icon, a scrollable introduction, a separator image, a red note line and a
 * centered start button. Callers construct it, call setRQClickFunction, then initial to compute
 * every LayoutParams from the screen size, then buildPage to create the views from those params.
 * After that, updateLanguageText swaps texts, banner image and button width for the current
 * language, and setInfo followed by updateInfo changes the heading and introduction.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ExamPage extends RelativeLayout {
	 Context context;
	   String DEV = "LearningPage";
	   /**
	    * Supplies every click and touch listener used in buildPage, so it must be set before
	    * buildPage runs or reading its listener fields throws a NullPointerException.
	    */
	   RQClickFunction rQClickFunction;
	   LocalRecordOperation localRecordOperation;
	   /**
	    * Supplied by the caller and given directly to titleText; its topMargin also sets the
	    * vertical offset of the back button.
	    */
	   private RelativeLayout.LayoutParams topTitleParams;
	   private RelativeLayout.LayoutParams button1Params ;
	   private Button button2;
	   private Button button3;
	   private String button1Text   = "";
	   private String button3Text   = "";
	   /**
	    * Defaults only; initial overwrites both from the screen density, and updateLanguageText
	    * overwrites buttonWidth again.
	    */
	   int buttonHeight = 80;
	   int buttonWidth = 150;
	   private int verticalSpacing          = 0;
	   private int horizontalSpacing        = 0;
	   
	   public TextView backToMainPageButton;
	   public TextView titleText;
	 private RelativeLayout.LayoutParams topLayoutParams,centerLayoutParams,bottomLayoutParams,
				seperateLineParams,contentTitleViewParams,contentViewParams,contentTitleImageParams,choiceExamNumViewParams;
	  float titleTextSize;
	private float contentTextSize,contentTitleTextSize;
	private int contentTitleHeight;
	private int contentTitleImageSize;
	int ScreenHeight,ScreenWidth;
	private int startY,gapY;
	private int border ;
	private int sectionGap;
	private int gridHeight;
	float buttonTextSize;
    float topbuttonTextSize;
    /**
     * Read by buildPage when the views are created and by updateInfo afterwards; setInfo only
     * stores them.
     */
    public String Title,Introduction;
	private ImageView seperateView;
	private TextView contentTitleView;
	private TextView choiceExamNumView;
	private ImageView contentTitleImage;
	private TextView  contentView;
	private final String contentTitleTextColor = "#781E1E";
	private final String contentTextColor = "#264A6C";
	private Button button1;
	  RelativeLayout topLayout;
	  /**
	   * Banner image of topLayout, replaced in updateLanguageText with the variant for the active
	   * language.
	   */
	  Bitmap 	backgroundBitmap;
	 private int numColumns = 1;
	 private int titleBarImageWidth,titleBarImageHeight;
	 

	 public void setRQClickFunction(RQClickFunction rQClickFunction)
	 {
		   this.rQClickFunction = rQClickFunction;
	 }
	 public void setLocalRecordOperation(LocalRecordOperation localRecordOperation)
	 {
		   this.localRecordOperation= localRecordOperation;
	 }
	 /**
	  * Only stores the values; the visible text changes on the next updateInfo, or at buildPage if
	  * that has not run yet.
	  */
	 public void setInfo(String Title , String Introduction)
	 {
		 this.Title = Title;
		 this.Introduction = Introduction;
	 }
	 /**
	  * Requires buildPage to have run, since contentTitleView and contentView are created there.
	  */
	 public void updateInfo()
	  {
		  
		   contentTitleView.setText(Title);
		   contentView.setText(Introduction);
		   contentTitleView.invalidate();
		   contentView.invalidate();
	  }
	 
	/**
	 * Only keeps the arguments; no view exists until buildPage, and buildPage needs the params
	 * that initial computes.
	 */
	public ExamPage(Context context,RelativeLayout.LayoutParams topTitleParams , int titleBarImageWidth,int titleBarImageHeight,float titleTextSize) {
		    
			 super(context);
			 this.context = context;
			 this.topTitleParams = topTitleParams;
			 this.titleBarImageWidth = titleBarImageWidth;
			 this.titleBarImageHeight = titleBarImageHeight;
			 this.titleTextSize = titleTextSize;

		}
	 
	 /**
	  * Needs both initial and buildPage first, because it writes into button1Params and the views.
	  * tw uses the unsuffixed string keys and the base banner; th, id, vi and en use keys and
	  * banner files ending in TH, ID, VI or EN. For any other language the button width still
	  * changes, but the texts and banner stay as they were.
	  */
	 public void updateLanguageText() {
		 
			 if(  GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw)
			 {

				 if (Config.platForm ==  GlobalSetting.PlatForm.Tablet)
				 {
					 buttonWidth = 200;
				 }
				 else
					 buttonWidth = 200;
				 
				 titleText.setText(Config.StringsDic.get("simulationTest"));
				 button1.setText(Config.StringsDic.get("startQuiz"));
				 choiceExamNumView.setText(Config.StringsDic.get("examNumIntro"));
				 backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
		    }
			 else
			 {
		 
				 // Wider buttons than the 200 used for tw; phones get 380, tablets 350.
				 if (Config.platForm ==  GlobalSetting.PlatForm.Tablet)
					 buttonWidth = 350;
				 else
					 buttonWidth = 380;
			 
			    if(  GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th)
				  {  
					  titleText.setText(Config.StringsDic.get("simulationTestTH"));
					  button1.setText(Config.StringsDic.get("startQuizTH"));
					  choiceExamNumView.setText(Config.StringsDic.get("examNumIntroTH"));
					  backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01TH.png");
				  }
			      else if(  GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
			      {
			    	  titleText.setText(Config.StringsDic.get("simulationTestID"));
					  button1.setText(Config.StringsDic.get("startQuizID"));
					  choiceExamNumView.setText(Config.StringsDic.get("examNumIntroID"));
					  backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01ID.png");
			      }
				  else if(  GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
				  {
					  titleText.setText(Config.StringsDic.get("simulationTestVI"));
					  button1.setText(Config.StringsDic.get("startQuizVI"));
					  choiceExamNumView.setText(Config.StringsDic.get("examNumIntroVI"));
					  backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01VI.png");
				 }
				 else if(  GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
			     {
					 titleText.setText(Config.StringsDic.get("simulationTestEN"));
					  button1.setText(Config.StringsDic.get("startQuizEN"));
					  choiceExamNumView.setText(Config.StringsDic.get("examNumIntroEN"));
					  backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01EN.png");
				}
				 
			  }
			 
			  // Recenters the button for the new width. For example, a screen 720 wide with a
			  // 380-wide button gives a margin of 360 - 190 = 170. This is the same LayoutParams
			  // instance that buildPage passed to addView with button1.
			  button1Params.leftMargin = ScreenWidth/2-buttonWidth/2;
				button1Params.width  = buttonWidth ;
				
				topLayout.setBackgroundDrawable( new BitmapDrawable( backgroundBitmap));
		   topLayout.invalidate();	
		}
	 
	
		/**
		 * Fills every LayoutParams field that buildPage later reads, using only the screen size,
		 * Config.device_screenLayoutDpiType and Config.platForm.
		 */
		public void initial(final int screenWidth,final  int screenHeight,final int totalItemNum) {
			  this.ScreenWidth = screenWidth;
			  this.ScreenHeight = screenHeight;
			  numColumns = 2 ;
		    
		      // Heading icon size depends on density: 40 at 320 and above, 30 at 240 and above, 20
		      // below that.
		      contentTitleImageSize = 20;
				if (Config.device_screenLayoutDpiType>=320)
					contentTitleImageSize = 40;
				else if (Config.device_screenLayoutDpiType>=240)
					contentTitleImageSize = 30;
				
				// Heading row takes 10% of the height; a 1280 screen gives 128.
				contentTitleHeight = (int)(screenHeight*0.1);
				
				// A width of screenWidth minus 80 leaves 40 on each side; both branches below
				// later narrow contentViewParams.width.
				choiceExamNumViewParams = new RelativeLayout.LayoutParams(screenWidth-40-40, LayoutParams.WRAP_CONTENT);
				contentTitleViewParams = new RelativeLayout.LayoutParams(screenWidth-40-40,contentTitleHeight );
				contentViewParams = new RelativeLayout.LayoutParams(screenWidth-40-40 , LayoutParams.WRAP_CONTENT);
				contentTitleImageParams = new RelativeLayout.LayoutParams(contentTitleImageSize, contentTitleImageSize);

				// Zero-size placeholders; the sizes and margins are assigned field by field just
				// below.
				topLayoutParams = new RelativeLayout.LayoutParams(0,0);
				centerLayoutParams = new RelativeLayout.LayoutParams(0,0);
				bottomLayoutParams = new RelativeLayout.LayoutParams(0,0);
				seperateLineParams = new RelativeLayout.LayoutParams(0,0);
				
			// layout artwork is designed for a 640 pixel wide screen
			double scale = (double)screenWidth/640;

			   topLayoutParams.leftMargin    = 0;
			   topLayoutParams.topMargin     = 0;
			   topLayoutParams.width         = screenWidth;
    		   // For a screen 720 wide, scale is 1.125, so the banner is (int)284.6 = 284 high and
    		   // the footer (int)50.6 = 50.
    		   topLayoutParams.height        = (int)(scale*253);
				
    		   bottomLayoutParams.leftMargin    = 0;
			   bottomLayoutParams.height        = (int)(scale*45);
			   // Pins the footer to the bottom edge; the center band fills the rest, e.g. 1280 -
			   // 284 - 50 = 946.
			   bottomLayoutParams.topMargin     = screenHeight-bottomLayoutParams.height;
    		   bottomLayoutParams.width         = screenWidth;		   
    		   
    		   centerLayoutParams.leftMargin    = 0;
    		   centerLayoutParams.topMargin     = topLayoutParams.height ;
    		   centerLayoutParams.width         = screenWidth;
    		   centerLayoutParams.height        = (screenHeight-topLayoutParams.height-bottomLayoutParams.height );
			   
			   // Button size also follows density; at 240 dpi and above, phones get a shorter
			   // height than tablets.
			   buttonWidth  = 200;
			   buttonHeight = 80;
			   if (Config.device_screenLayoutDpiType >= 320)
			   	{
					   buttonWidth  = 400;
					   buttonHeight = 160; 
					   if (Config.platForm == GlobalSetting.PlatForm.Phone)
						   buttonHeight = 120;
			   	}
			   else if (Config.device_screenLayoutDpiType >= 240)
			   	{ 
					   buttonWidth  = 300;
					   buttonHeight = 120;
					   if (Config.platForm == GlobalSetting.PlatForm.Phone)
						   buttonHeight = 100;
			   	}	

			   // Only this branch sets gapY. The phone branch leaves it at its previous value,
			   // which is 0 on a first call.
			   if (Config.platForm == GlobalSetting.PlatForm.Tablet  )
			    {
				gapY = 8;
				verticalSpacing = 30;
				horizontalSpacing = 20;
				border = 40;
				sectionGap  = 30;
				startY = 80;
				buttonTextSize = (float) (30);
				
				gridHeight = (int)(0.2*screenHeight);
				topbuttonTextSize = (float) (20 );
				contentTitleImageParams.leftMargin = 40;
				// Places the icon 15 below the top of the heading text so it sits lower inside the
				// heading row.
				contentTitleImageParams.topMargin = topLayoutParams.height + border+15;
			    
				// Text starts after the icon plus the 40 border and 20 more; with a 40 icon that
				// is 100.
				contentTitleViewParams.leftMargin = contentTitleImageSize + border+20;
				contentTitleViewParams.topMargin = topLayoutParams.height+ border;
				
				contentTitleTextSize = (float) (35 );
				
				contentViewParams.leftMargin = contentTitleImageSize + border+20;
				// Tracing 1280×720 with a 40 icon: heading top 284 + 40 = 324, so the introduction
				// top is 324 + 128 + 8 = 460.
				contentViewParams.topMargin = contentTitleViewParams.topMargin + contentTitleHeight+gapY;
				contentViewParams.height = (int)(screenHeight*0.25);
				// Right edge stays 40 from the screen edge; 720 - 40 - 100 = 580.
				contentViewParams.width = screenWidth-40 - contentViewParams.leftMargin;	
				 
				contentTextSize = (float) (25 );
				
				
				seperateLineParams.leftMargin = contentTitleImageSize + border+20;
				// Separator starts right under the introduction box, so its position depends on
				// contentViewParams.height.
				seperateLineParams.topMargin = contentViewParams.topMargin+contentViewParams.height+gapY;
				seperateLineParams.height = 50;
				seperateLineParams.width = screenWidth-40 - contentViewParams.leftMargin;	
				
				choiceExamNumViewParams.leftMargin = border + contentTitleImageSize+ 20;
				choiceExamNumViewParams.topMargin = seperateLineParams.topMargin+seperateLineParams.height+gapY+10;
				choiceExamNumViewParams.height = gridHeight+gapY;
				
				button1Params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
				
				button1Params.leftMargin = screenWidth/2-buttonWidth/2;
				// Computed from the introduction box, not from choiceExamNumViewParams.topMargin.
				// Continuing the trace: 460 + 320 + 8 + 30 + 264 + 8 = 1090.
				button1Params.topMargin = contentViewParams.topMargin+contentViewParams.height+gapY+30+ choiceExamNumViewParams.height+gapY;
				
			 }
				else
				{
					verticalSpacing = 20;
					horizontalSpacing = 15;
					border = 40;
					sectionGap  = 30;
					startY = 80;
					// Phone text sizes are divided by Config.scaledTextValue; for example, a value
					// of 2 turns 15 into 7.5.
					topbuttonTextSize = 15.0F/ Config.scaledTextValue  ;
					buttonTextSize = 20.0F/ Config.scaledTextValue; 
					
					gridHeight = (int)(0.2*screenHeight);
					
					contentTitleImageParams.leftMargin = 40;
					contentTitleImageParams.topMargin = topLayoutParams.height + border+15;
				    
					contentTitleViewParams.leftMargin = contentTitleImageSize + border+20;
					contentTitleViewParams.topMargin = topLayoutParams.height+ border;
					
					contentTitleTextSize = 30.0F/ Config.scaledTextValue;
					
					contentViewParams.leftMargin = contentTitleImageSize + border+20;
					contentViewParams.topMargin = contentTitleViewParams.topMargin + contentTitleHeight+gapY;
					// Phones give the introduction 22% of the height instead of 25%.
					contentViewParams.height = (int)(screenHeight*0.22);
					contentViewParams.width = screenWidth-40 - contentViewParams.leftMargin;	
					 
					contentTextSize = 25.0F/ Config.scaledTextValue;
					
					seperateLineParams.leftMargin = contentTitleImageSize + border+20;
					seperateLineParams.topMargin = contentViewParams.topMargin+contentViewParams.height+gapY;
					seperateLineParams.height = 50;
					seperateLineParams.width = screenWidth-40 - contentViewParams.leftMargin;	
					
					choiceExamNumViewParams.leftMargin = border + contentTitleImageSize+ 20;
					choiceExamNumViewParams.topMargin = seperateLineParams.topMargin+seperateLineParams.height+gapY+10;
					choiceExamNumViewParams.height = gridHeight+gapY;
					

					
					button1Params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
					
					button1Params.leftMargin = screenWidth/2-buttonWidth/2;
					// Same formula as the tablet branch, but gapY here is whatever value it held
					// before.
					button1Params.topMargin = contentViewParams.topMargin+contentViewParams.height+gapY+30+ choiceExamNumViewParams.height+gapY;
					

				}
	}
	
	/**
	 * Child order sets drawing order: later views are drawn over earlier ones, so the transparent
	 * hit area lies under the banner and the button is on top.
	 */
	public void buildPage() {
		 	
		  RelativeLayout backToPageButton = new RelativeLayout(context);
		  // Transparent area at the top-left corner, as high as the banner and 10 wider, wired to
		  // the same listener as the back button.
		  backToPageButton.setLayoutParams(new RelativeLayout.LayoutParams(topLayoutParams.height+10,topLayoutParams.height));
		  backToPageButton.setOnClickListener(rQClickFunction.backToChild0Page);
		  backToPageButton.setBackgroundColor(Color.TRANSPARENT);
		  addView(backToPageButton);
					
			topLayout = new RelativeLayout(context);  
			// Starts with the tw banner; updateLanguageText replaces it for other languages.
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
			topLayout.setBackgroundDrawable( new BitmapDrawable( backgroundBitmap));
			topLayout.setLayoutParams(topLayoutParams);
			addView(topLayout);
					
			RelativeLayout centerLayout = new RelativeLayout(context);  
			Bitmap layer2_02Bitmap  = RandomQuestionMain.LoadImage("layer2_02.png");
			centerLayout.setBackgroundDrawable( new BitmapDrawable( layer2_02Bitmap));
			centerLayout.setLayoutParams(centerLayoutParams);
			addView(centerLayout);				
					
			RelativeLayout bottomLayout = new RelativeLayout(context);  
			Bitmap layer3Bitmap  = RandomQuestionMain.LoadImage("layer2_03.png");
			bottomLayout.setBackgroundDrawable( new BitmapDrawable( layer3Bitmap));
			bottomLayout.setLayoutParams(bottomLayoutParams);
			addView(bottomLayout);
			
			titleText = new TextView(context);
		    // Unsuffixed key, the tw text; updateLanguageText changes it for the other languages.
		    titleText.setText(Config.StringsDic.get("simulationTest"));
			titleText.setTextSize(titleTextSize);
			titleText.setTextColor(Color.WHITE);
			titleText.setLayoutParams(topTitleParams);
			titleText.setGravity(Gravity.CENTER|Gravity.CENTER);
			RelativeLayout topTitle = new RelativeLayout(context);

			// Tries rqbuttonbg.png, then .jpg, scaled to the title bar image size.
			Bitmap topImageBitmap = loadBitmap(titleBarImageWidth,titleBarImageHeight,"rqbuttonbg");

			// Added to topTitle before titleText, so the title is drawn above the back button.
			backToMainPageButton = newButton(10, 10+topTitleParams.topMargin, titleBarImageWidth,titleBarImageHeight, topImageBitmap);
			
		    backToMainPageButton.setOnClickListener(rQClickFunction.backToChild0Page);
		    backToMainPageButton.setOnTouchListener(rQClickFunction.TouchLight);
		    topTitle.addView(backToMainPageButton);
			
			topTitle.addView(titleText);
			addView(topTitle);  
			
			seperateView = new ImageView(context);	
			choiceExamNumView = new TextView(context);	
			contentTitleView = new TextView(context);
			contentView = new TextView(context);	
			contentTitleImage = new ImageView(context);
			
			
			
			contentTitleView.setLayoutParams(contentTitleViewParams);
			contentTitleView.setText(Title);
			contentTitleView.setPadding(0,0,10,0);
			contentTitleView.setTextSize(contentTitleTextSize);
			contentTitleView.setTextColor(Color.parseColor(contentTitleTextColor));
			addView(contentTitleView);
			
			contentTitleImage.setLayoutParams(contentTitleImageParams);
			contentTitleImage.setBackgroundDrawable( new BitmapDrawable( LoadAssetsImage.loadBitmap("rqtitleicon.png")));
			addView(contentTitleImage);
			
			
			contentView.setLayoutParams(contentViewParams);
			contentView.setText(Introduction);
			contentView.setTextSize(contentTextSize);
			contentView.setTextColor(Color.parseColor(contentTextColor));
			// Lets the fixed-height introduction scroll when its text is taller than
			// contentViewParams.height.
			contentView.setMovementMethod(ScrollingMovementMethod.getInstance()); 
			addView(contentView);
			
			seperateView.setLayoutParams(seperateLineParams);
			seperateView.setImageBitmap(RandomQuestionMain.LoadImage("seperateline.png"));
			addView(seperateView);
			
			choiceExamNumView.setLayoutParams(choiceExamNumViewParams);
			// Uses the unsuffixed key like titleText; updateLanguageText changes it for the other
			// languages.
			choiceExamNumView.setText(Config.StringsDic.get("examNumIntro"));
			choiceExamNumView.setTextSize(contentTextSize);
			
			choiceExamNumView.setTextColor(Color.RED);
			addView(choiceExamNumView);
			
			button1 = new Button(context);
			button1.setText(Config.StringsDic.get("startQuiz"));
			button1.setTextSize(buttonTextSize);
			// Tag 0 can be read back with getTag by the shared listener set next.
			button1.setTag(0);
			button1.setOnClickListener(rQClickFunction.button2);
			// button1Params must already exist from initial; updateLanguageText later changes this
			// same instance.
			addView(button1,this.button1Params);
			
	}
	
	/**
	 * Tries FileName.png first and falls back to FileName.jpg. Returns null if neither loads,
	 * otherwise the image scaled to exactly w × h.
	 */
	public Bitmap loadBitmap(int w, int h, String FileName) {
		Bitmap bitmapM = LoadAssetsImage.loadBitmap(
				FileName + ".png");
		if (bitmapM == null)
			bitmapM = LoadAssetsImage.loadBitmap(FileName + ".jpg");
		if (bitmapM == null)
			return null;

		return BitmapOperation.createScaledBitmap(bitmapM, w, h, true);
	}

	/**
	 * Decodes an app resource by id and scales it to w × h; unlike the asset version, it does not
	 * check for a null decode.
	 */
	public Bitmap loadBitmap(int w, int h, int id) {
		Bitmap bitmapM = BitmapFactory.decodeResource(
				context.getResources(),
				id);

		return BitmapOperation.createScaledBitmap(bitmapM, w, h, true);
	}
	
	/**
	 * Uses a TextView as an image button; the WRAP_CONTENT sizes are replaced by w and h, so the
	 * view gets a fixed size at the given margins.
	 */
	public TextView newButton(int MarginX,int MarginY,int w,int h,Bitmap bitmap ) {
		TextView textView = new TextView(context);

		textView.setBackgroundDrawable(new BitmapDrawable(bitmap));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.leftMargin = MarginX;
		layoutParams.topMargin = MarginY;
		layoutParams.width = w;
		layoutParams.height = h;

		textView.setLayoutParams(layoutParams);

		return textView;

	}

}
