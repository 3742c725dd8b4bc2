/*
 * Builds and refreshes a page that lists past test results. The page has a three-band background,
 * a back button, a title, a four-column header and a scrollable list of record rows. Callers must
 * set the click and record helpers, then call initial() to compute every LayoutParams, then
 * buildPage() to create the views; only after that may updateHistoryRecordPage() or
 * updateLanguageText() run, because both touch views that buildPage creates. The header and each
 * row reuse the same four column LayoutParams objects, so the column widths always line up.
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class HistoryScorePage extends RelativeLayout {

	Context context;
	
	RQClickFunction rQClickFunction;
	LocalRecordOperation localRecordOperation;

	public TextView titleText;

	public TextView backToMainPageButton;

	public TextView t1;
	public TextView t2;	
	public TextView t3;
	public TextView t4;	
	
	RelativeLayout topLayout;
	
	private LinearLayout historyLinear;

	private RelativeLayout.LayoutParams topLayoutParams;
	private RelativeLayout.LayoutParams centerLayoutParams;
	private RelativeLayout.LayoutParams bottomLayoutParams;
	private RelativeLayout.LayoutParams topTitleParams;
	private RelativeLayout.LayoutParams titleBarParams;
	private RelativeLayout.LayoutParams historyTitleParams1;
	private RelativeLayout.LayoutParams historyTitleParams2;
	private RelativeLayout.LayoutParams historyTitleParams3;
	private RelativeLayout.LayoutParams historyTitleParams4;
	private RelativeLayout.LayoutParams myHistoryScrollViewParams;	
	
	int VERSION=0;
	
	float textSize;
	float topbuttonTextSize;
	float titleTextSize;
	
	/**
	 * These four column fractions add up to 1.0, so together the columns span the inner width
	 * between the two borders.
	 */
	double historyTitleRate1 = 0.3;
	double historyTitleRate2 = 0.25;
	double historyTitleRate3 = 0.15;
	double historyTitleRate4 = 0.3;
	
	private final String rowColor;
	private final String titleTextColor;
	private final String rowTextColor;
	
	int titleHeight;

	int ScreenWidth;
	int ScreenHeight;

	int border;
	int gapY;
	
	Bitmap backgroundBitmap;
	
	private int titleBarImageWidth;
	private int titleBarImageHeight;
	
	int separatorLineHeight;
	
	HashMap<String,Object> singleCQ;
	
	/**
	 * Only stores the title geometry and text size given by the caller. No views are created until
	 * initial() and buildPage() run.
	 */
	public HistoryScorePage (Context context, RelativeLayout.LayoutParams topTitleParams, 	int titleBarImageWidth,
			int titleBarImageHeight, float titleTextSize)
	{
		super(context);
		
		rowColor = "#f1faff";
		titleTextColor = "#781E1E";
		rowTextColor = "#264A6A";
		
		this.context = context;
		this.topTitleParams = topTitleParams;
		this.titleBarImageWidth = titleBarImageWidth;
		this.titleBarImageHeight = titleBarImageHeight;
		this.titleTextSize = titleTextSize;
		
	}
	
	public void setRQClickFunction(RQClickFunction rQClickFunction)
	{
		this.rQClickFunction = rQClickFunction;
	}
	
	public void setLocalRecordOperation(LocalRecordOperation localRecordOperation)
	{
		this.localRecordOperation = localRecordOperation;
	}
	/**
	 * Must run before buildPage(), which reads every LayoutParams set here. The vertical bands
	 * scale from a 640-wide design. For example, width 1280 gives blockrate 2.0, a top band 506
	 * high and a bottom band 90 high. With height 2000 the bottom band starts at 1910 and the
	 * centre band gets the remaining 1404.
	 */
	public void initial(int width,int height,int border)
	{
		
		this.border = border;
		
		titleBarParams = new RelativeLayout.LayoutParams(width - 2*border, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		myHistoryScrollViewParams = new RelativeLayout.LayoutParams(width - 2*border, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		topLayoutParams = new RelativeLayout.LayoutParams(0,0);
		centerLayoutParams = new RelativeLayout.LayoutParams(0,0);
		bottomLayoutParams = new RelativeLayout.LayoutParams(0,0);
	
		double blockrate = width/640.0;
		
		topLayoutParams.leftMargin = 0;
		topLayoutParams.topMargin = 0;
		topLayoutParams.width = width;
		topLayoutParams.height = (int)(253.0*blockrate);
		
		bottomLayoutParams.leftMargin = 0;
		bottomLayoutParams.height = (int)(45.0*blockrate);
		bottomLayoutParams.topMargin = height-bottomLayoutParams.height;
		bottomLayoutParams.width = width;
		
		centerLayoutParams.leftMargin = 0;
		centerLayoutParams.topMargin = topLayoutParams.height;
		centerLayoutParams.width = width;
		centerLayoutParams.height = height-topLayoutParams.height-bottomLayoutParams.height;
		
		// The dpi checks run from the highest threshold down, so 320 dpi or more gives 60, 240 to
		// 319 gives 45, and anything lower keeps 30.
		if( Config.platForm == GlobalSetting.PlatForm.Tablet )
		{
			gapY = 20;
			titleHeight =  30;
			
			if( Config.device_screenLayoutDpiType >= 320 )
			{
				titleHeight = 60;
			}
			else if( Config.device_screenLayoutDpiType >= 240 )
			{
				titleHeight = 45;
			}
			
			textSize = 25;

			separatorLineHeight = 3;
			
			topbuttonTextSize = 20;
			
			// The (int) casts truncate each width. With width 1280 and border 40 the inner width
			// is 1200, which gives 360, 300, 180 and 360. With other widths the truncated sum can
			// fall a few pixels short of the inner width.
			historyTitleParams1 = new RelativeLayout.LayoutParams( (int)((width - 2*border)*historyTitleRate1), RelativeLayout.LayoutParams.MATCH_PARENT);
			historyTitleParams2 = new RelativeLayout.LayoutParams( (int)((width - 2*border)*historyTitleRate2), RelativeLayout.LayoutParams.MATCH_PARENT);
			historyTitleParams3 = new RelativeLayout.LayoutParams( (int)((width - 2*border)*historyTitleRate3), RelativeLayout.LayoutParams.MATCH_PARENT);
			historyTitleParams4 = new RelativeLayout.LayoutParams( (int)((width - 2*border)*historyTitleRate4), RelativeLayout.LayoutParams.MATCH_PARENT);
			
			titleBarParams.height = titleHeight;
			titleBarParams.leftMargin = border;
			titleBarParams.topMargin = topLayoutParams.height;
			
			// The list starts 10 px below the header bar. Its height is measured from the bottom
			// band's top, minus the centre band's top and the header height.
			myHistoryScrollViewParams.topMargin = titleBarParams.topMargin+titleBarParams.height+10;
			myHistoryScrollViewParams.leftMargin = border;
			myHistoryScrollViewParams.height = bottomLayoutParams.topMargin - centerLayoutParams.topMargin - titleBarParams.height;
		}
		else
		{
			
			gapY = 15;
			
			
			titleHeight = 34;
			
			if( Config.device_screenLayoutDpiType >= 320 )
			{
				titleHeight = 51;
			}
			else if( Config.device_screenLayoutDpiType >= 240 )
			{
				titleHeight = 42;
			}
			
			// On non-tablets, the text sizes are divided by Config.scaledTextValue. A value of
			// 1.5, for instance, turns 24 into 16.
			textSize = 24.0F/Config.scaledTextValue;

			separatorLineHeight = 3;
			
			topbuttonTextSize = 18.0F/Config.scaledTextValue;
			
			historyTitleParams1 = new RelativeLayout.LayoutParams( (int)((width - 2*border)*historyTitleRate1), RelativeLayout.LayoutParams.MATCH_PARENT);
			historyTitleParams2 = new RelativeLayout.LayoutParams( (int)((width - 2*border)*historyTitleRate2), RelativeLayout.LayoutParams.MATCH_PARENT);
			historyTitleParams3 = new RelativeLayout.LayoutParams( (int)((width - 2*border)*historyTitleRate3), RelativeLayout.LayoutParams.MATCH_PARENT);
			historyTitleParams4 = new RelativeLayout.LayoutParams( (int)((width - 2*border)*historyTitleRate4), RelativeLayout.LayoutParams.MATCH_PARENT);
			
			titleBarParams.height = titleHeight;
			titleBarParams.leftMargin = border;
			titleBarParams.topMargin = topLayoutParams.height;
			
			myHistoryScrollViewParams.topMargin = titleBarParams.topMargin+titleBarParams.height+10;
			myHistoryScrollViewParams.leftMargin = border;
			myHistoryScrollViewParams.height = bottomLayoutParams.topMargin - centerLayoutParams.topMargin - titleBarParams.height;
			
		}
		
		
	}
	
	/**
	 * Needs initial() and setRQClickFunction() first; without the click helper, the listener calls
	 * below throw NullPointerException. In a RelativeLayout, children added later draw above
	 * earlier ones, so this add order sets the stacking.
	 */
	public void buildPage()
	{
		// transparent click area over the top-left that leads back to the main page
		RelativeLayout backToMainPage = new RelativeLayout(context);
		backToMainPage.setLayoutParams( new RelativeLayout.LayoutParams( topLayoutParams.height+10, topLayoutParams.height ) );
		backToMainPage.setOnClickListener(rQClickFunction.backToChild0Page);
		backToMainPage.setBackgroundColor(0x0);
		addView(backToMainPage);
		
		
		topLayout = new RelativeLayout(context);
		// The top image goes into the field so updateLanguageText() can swap it later.
		backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
		
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        topLayout.setLayoutParams( topLayoutParams );
		
		addView(topLayout);		
		
		
		RelativeLayout centerLayout = new RelativeLayout(context);
        // This local shadows the field, so loading the centre and bottom images leaves the field
        // holding the top image.
        Bitmap backgroundBitmap = RandomQuestionMain.LoadImage("layer2_02.png");
        centerLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        centerLayout.setLayoutParams( centerLayoutParams );
		
		addView(centerLayout);
		
		
		RelativeLayout bottomLayout = new RelativeLayout(context);
        backgroundBitmap = RandomQuestionMain.LoadImage("layer2_03.png");
        bottomLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        bottomLayout.setLayoutParams( bottomLayoutParams );
		
		addView(bottomLayout);
		
		
		titleText = new TextView(context);
		titleText.setText(Config.StringsDic.get("myRecord"));
		titleText.setTextSize(titleTextSize);
		titleText.setTextColor(Color.WHITE);
		titleText.setLayoutParams(topTitleParams);
		titleText.setGravity(Gravity.CENTER);
		
		RelativeLayout rltemp = new RelativeLayout(context);
		// The result is null when neither a .png nor a .jpg asset with this name exists.
		Bitmap bitmapTemp = loadBitmap (titleBarImageWidth,titleBarImageHeight,"rqbuttonbg");
		
		// The button sits 10 px left of the border and 10 px below the title's top margin.
		backToMainPageButton = newButton(border-10,topTitleParams.topMargin+10,titleBarImageWidth,titleBarImageHeight,bitmapTemp);
		backToMainPageButton.setOnClickListener(rQClickFunction.backToChild0Page);
		backToMainPageButton.setOnTouchListener(rQClickFunction.TouchLight);
		
		rltemp.addView(backToMainPageButton);
		rltemp.addView(titleText);
		
		addView(rltemp);
		
		addView(historyTitleBar(),titleBarParams);
		
		// The ScrollView holds one vertical LinearLayout. updateHistoryRecordPage() fills it with
		// rows later; buildPage() leaves it empty.
		ScrollView myHistoryScrollView = new ScrollView(context);
		historyLinear = new LinearLayout(context);
		historyLinear.setOrientation(LinearLayout.VERTICAL);
		myHistoryScrollView.addView(historyLinear);
		
		addView(myHistoryScrollView,myHistoryScrollViewParams);
		
	}
	
	/**
	 * Assigns the public fields t1 to t4 so updateLanguageText() can change their text later.
	 * Calling this again replaces those fields with new views.
	 */
	public LinearLayout historyTitleBar()
	{
		LinearLayout linear = new LinearLayout(context);
		
		t1 = new TextView(context);
		t1.setText(Config.StringsDic.get("TestDate"));
		t1.setTextSize(textSize);
		t1.setTextColor(Color.parseColor("#781E1E"));
		t1.setLayoutParams(historyTitleParams1);
		t1.setGravity(Gravity.CENTER);
		
		t2 = new TextView(context);
		t2.setText(Config.StringsDic.get("TestType"));
		t2.setTextSize(textSize);
		t2.setTextColor(Color.parseColor("#781E1E"));
		t2.setLayoutParams(historyTitleParams2);
		t2.setGravity(Gravity.CENTER);
		
		t3= new TextView(context);
		t3.setText(Config.StringsDic.get("TestScore"));
		t3.setTextSize(textSize);
		t3.setTextColor(Color.parseColor("#781E1E"));
		t3.setGravity(Gravity.CENTER);
		t3.setLayoutParams(historyTitleParams3);
		
		t4 = new TextView(context);
		t4.setText(Config.StringsDic.get("TestTime"));
		t4.setTextSize(textSize);
		t4.setTextColor(Color.parseColor("#781E1E"));
		t4.setGravity(Gravity.CENTER);
		t4.setLayoutParams(historyTitleParams4);
		
		linear.addView(t1);
		linear.addView(t2);
		linear.addView(t3);
		linear.addView(t4);
		
		return linear;
		
	}
	
	/**
	 * Clearing first lets this run repeatedly without duplicating rows. The records are reparsed
	 * on every call. A null list leaves the table empty below the header.
	 */
	public void updateHistoryRecordPage()
	{
		historyLinear.removeAllViews();
		
		localRecordOperation.parseHistoryXML();
				
		List<Object> historyList = localRecordOperation.getHistoryList();
		
		if( historyList == null )
		{
			return;
		}
		
		// newest records first
		for(int i = historyList.size()-1; i > -1; i--)
		{
			LinearLayout linear = new LinearLayout(context);
			linear.setOrientation(LinearLayout.HORIZONTAL);
			
			// Each record is expected to be a map with Date, Type, Score and Time entries. A
			// missing entry makes its toString() call throw NullPointerException.
			singleCQ = (HashMap<String, Object>)historyList.get(i);
			
			TextView dateContent = new TextView(context);
			dateContent.setText(singleCQ.get("Date").toString());
			dateContent.setTextSize(textSize-1);
			dateContent.setTextColor(Color.parseColor("#264A6A"));
			dateContent.setLayoutParams(historyTitleParams1);
			dateContent.setGravity(Gravity.CENTER);
			
			Button typeContent = new Button(context);
			typeContent.setBackgroundColor(Color.TRANSPARENT);
			
			// The stored type text is shown as-is when multiple languages are off or the language
			// is tw. For the other listed languages, a stored value equal to the practice literal
			// maps to that language's learn string, and any other value maps to its simulation
			// string. If the language matches no branch, the button keeps its empty text.
			if(Config.isMultiLanguageEnable)
			{
				if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw)
				{
					typeContent.setText(singleCQ.get("Type").toString());
				}
				else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
				{
					if(singleCQ.get("Type").toString().equals("練習"))
					{
						typeContent.setText(Config.StringsDic.get("learnVI"));
					}
					else
					{
						typeContent.setText(Config.StringsDic.get("simulationVI"));
					}
				}
				else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th)
				{
					if(singleCQ.get("Type").toString().equals("練習"))
					{
						typeContent.setText(Config.StringsDic.get("learnTH"));
					}
					else
					{
						typeContent.setText(Config.StringsDic.get("simulationTH"));
					}
				}
				else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
				{
					if(singleCQ.get("Type").toString().equals("練習"))
					{
						typeContent.setText(Config.StringsDic.get("learnID"));
					}
					else
					{
						typeContent.setText(Config.StringsDic.get("simulationID"));
					}
				}
				else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
				{
					if(singleCQ.get("Type").toString().equals("練習"))
					{
						typeContent.setText(Config.StringsDic.get("learnEN"));
					}
					else
					{
						typeContent.setText(Config.StringsDic.get("simulationEN"));
					}
				}
			}
			else
			{
				typeContent.setText(singleCQ.get("Type").toString());
			}
			
			typeContent.setTextSize(textSize);
			if(singleCQ.get("Type").toString().equals("練習"))
			{
				typeContent.setTextColor(Color.parseColor("#264A6A"));
			}
			else
			{
				typeContent.setTextColor(Color.parseColor("#264A6A"));
			}
			typeContent.setGravity(Gravity.CENTER);
			typeContent.setLayoutParams(historyTitleParams2);
			
			TextView scoreContent = new TextView(context);
			
			
			// A non-numeric score throws NumberFormatException. new BigDecimal(double) keeps the
			// exact binary value before rounding half up to one decimal, so 87.25 shows as 87.3. A
			// score of 0.15, stored slightly below 0.15, shows as 0.1. A whole score such as 90
			// shows as 90.0, because the text comes from a double.
			double d = Double.parseDouble(singleCQ.get("Score").toString());
			
			scoreContent.setText(""+new BigDecimal(d).setScale(1, RoundingMode.HALF_UP).doubleValue());
			
			scoreContent.setTextSize(textSize);
			
			if( Double.parseDouble(singleCQ.get("Score").toString()) < 60.0 )
			{
				scoreContent.setTextColor(Color.parseColor("#264A6A"));
			}
			else
			{
				scoreContent.setTextColor(Color.parseColor("#264A6A"));
			}
			
			scoreContent.setGravity(Gravity.CENTER);
			scoreContent.setLayoutParams(historyTitleParams3);
			
			TextView timeContent = new TextView(context);
			timeContent.setText(singleCQ.get("Time").toString());
			timeContent.setTextSize(textSize);
			timeContent.setTextColor(Color.parseColor("#264A6A"));
			timeContent.setGravity(Gravity.CENTER);
			timeContent.setLayoutParams(historyTitleParams4);

			linear.addView(dateContent);
			linear.addView(typeContent);
			linear.addView(scoreContent);
			linear.addView(timeContent);

			// Striping follows the record's index in the list, not its on-screen position. With
			// four records shown as i = 3, 2, 1, 0, the second and fourth rows on screen are
			// tinted.
			if( i % 2 == 0)
			{
				linear.setBackgroundColor(Color.parseColor("#f1faff"));
			}
			
			
			// A separator line goes before every row, including the first, so the list opens with
			// a line under the header. The separator image is loaded again for each row.
			RelativeLayout tableSeperateRL = new RelativeLayout(context);
			tableSeperateRL.setLayoutParams(new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, separatorLineHeight));
            Bitmap bitmapTemp = RandomQuestionMain.LoadImage("tableSeperateLine.png");
            tableSeperateRL.setBackgroundDrawable(new BitmapDrawable(bitmapTemp));
         
			
            
            historyLinear.addView(tableSeperateRL);
			
			historyLinear.addView(linear);			
		}
		
	}
	
	/**
	 * Tries the .png asset first and falls back to .jpg. The bitmap is scaled to exactly width by
	 * height, and null is returned when both loads fail.
	 */
	public Bitmap loadBitmap(int width,int height,String filename)
	{
		Bitmap bitmap = LoadAssetsImage.loadBitmap(filename+".png");
		if ( bitmap == null){
			bitmap = LoadAssetsImage.loadBitmap(filename+".jpg");
		}
		
		if( bitmap == null )
		{
			return null;
		}
		
		return BitmapOperation.createScaledBitmap(bitmap, width, height, true);
	}
	
	/**
	 * Decodes an app resource by id instead of an asset name, then scales it the same way. This
	 * version has no null check.
	 */
	public Bitmap loadBitmap(int width,int height,int resid)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
		
		return BitmapOperation.createScaledBitmap(bitmap, width, height, true);
	}
	
	/**
	 * The WRAP_CONTENT values are overwritten right away, so the final size is exactly width by
	 * height at the given margins. The caller must add the returned view to a parent.
	 */
	public TextView newButton(int left,int top,int width,int height,Bitmap bitimage)
	{
		TextView newButton = new TextView(context);
		newButton.setBackgroundDrawable(new BitmapDrawable(bitimage));
		
		RelativeLayout.LayoutParams newButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		newButtonParams.leftMargin = left;
		newButtonParams.topMargin = top;
		newButtonParams.width = width;
		newButtonParams.height = height;
		
		newButton.setLayoutParams(newButtonParams);
		return newButton;
	}
	
	/**
	 * Needs buildPage() first, since it writes to titleText, t1 to t4 and topLayout. tw uses the
	 * unsuffixed string keys, and the other languages use keys with a language suffix. Only the
	 * title, the header and the top image change here; row type labels change on the next
	 * updateHistoryRecordPage(). If no branch matches, the current top bitmap is applied again
	 * unchanged.
	 */
	public void updateLanguageText()
	{
		if( GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw )
		{
			titleText.setText(Config.StringsDic.get("myRecord"));
			t1.setText(Config.StringsDic.get("TestDate"));
			t2.setText(Config.StringsDic.get("TestType"));
			t3.setText(Config.StringsDic.get("TestScore"));
			t4.setText(Config.StringsDic.get("TestTime"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01.png");
		}
		else if( GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th )
		{
			titleText.setText(Config.StringsDic.get("myRecordTH"));
			t1.setText(Config.StringsDic.get("TestDateTH"));
			t2.setText(Config.StringsDic.get("TestTypeTH"));
			t3.setText(Config.StringsDic.get("TestScoreTH"));
			t4.setText(Config.StringsDic.get("TestTimeTH"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01TH.png");
		}
		else if( GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id )
		{
			titleText.setText(Config.StringsDic.get("myRecordID"));
			t1.setText(Config.StringsDic.get("TestDateID"));
			t2.setText(Config.StringsDic.get("TestTypeID"));
			t3.setText(Config.StringsDic.get("TestScoreID"));
			t4.setText(Config.StringsDic.get("TestTimeID"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01ID.png");
		}
		else if( GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi )
		{
			titleText.setText(Config.StringsDic.get("myRecordVI"));
			t1.setText(Config.StringsDic.get("TestDateVI"));
			t2.setText(Config.StringsDic.get("TestTypeVI"));
			t3.setText(Config.StringsDic.get("TestScoreVI"));
			t4.setText(Config.StringsDic.get("TestTimeVI"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01VI.png");
		}
		else if( GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en )
		{
			titleText.setText(Config.StringsDic.get("myRecordEN"));
			t1.setText(Config.StringsDic.get("TestDateEN"));
			t2.setText(Config.StringsDic.get("TestTypeEN"));
			t3.setText(Config.StringsDic.get("TestScoreEN"));
			t4.setText(Config.StringsDic.get("TestTimeEN"));
			backgroundBitmap = RandomQuestionMain.LoadImage("layer2_01EN.png");
		}
		
		// A new drawable wraps whichever bitmap was chosen above, and invalidate() asks the top
		// band to redraw with it.
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.invalidate();
	}
}
