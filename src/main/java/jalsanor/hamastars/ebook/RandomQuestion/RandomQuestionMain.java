/*
 * Runs a full-screen question-practice screen: onCreate reads the screen size, loads Config and
 * device settings, picks pixel sizes by platform and density, then builds one LocalRecordOperation
 * and one RQClickFunction and hands both to five sub-pages. The main menu and the sub-pages sit in
 * a static MyViewFlipper at fixed child indices: 0 menu, 1 learning, 2 favorites, 3 history, 4
 * often-error, 5 exam, and 6 the language chooser when multi-language is on. Menu listeners switch
 * pages by those indices. initial() must run before buildMainPage and buildSwitchLanguagePage,
 * because both read the layout params it fills. Images come from the static LoadImage helpers, and
 * updateLanguageText re-labels the menu and every sub-page for GlobalSetting.defaultLanguage.
 */
package jalsanor.hamastars.ebook.RandomQuestion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewFlipper.MyViewFlipper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class RandomQuestionMain extends Activity {
	String DEV = "RandomQuestionMain";
	int VERSION;

	/**
	 * Both this and localRecordOperation are created once in onCreate and the same instances are
	 * handed to every sub-page, so record changes made from one page are visible to the others.
	 */
	RQClickFunction rQClickFunction;
	LocalRecordOperation localRecordOperation;
	Context context;

	LinearLayout.LayoutParams param;
	/**
	 * Width of the menu column: the screen width minus 50 on phones and minus 100, 150 or 200 on
	 * tablets by density; buildMainPage also uses it to centre the column.
	 */
	private int page1buttonLinearWidth;

	private Button button1, button2, button3;
	private LinearLayout myFavoriteLinear, historyLinear;
	private ImageView topImage;

	/**
	 * Filled by initial(): the top, centre and bottom background bands share these objects between
	 * the menu page and the language page.
	 */
	private RelativeLayout.LayoutParams centerLayoutParams, page1InnerParams,
			bottomLayoutParams, topLayoutParams, imageParams;
	/**
	 * page1Inner holds the title and the menu column and is laid over the three bands inside
	 * mainPage; topLayout is kept as a field so updateLanguageText can swap its background.
	 */
	RelativeLayout page1Inner, page1buttonLinear, topLayout;
	
	/**
	 * Same roles as page1Inner and page1buttonLinear, but for the language-chooser page.
	 */
	RelativeLayout switchLanguagePageInner, switchLanguagePagebuttonLinear;
	private int switchbuttonHeight, switchbuttonWidth;
	public TextView learningTestBtn, simulationTestBtn, myFavoriteBtn,
			myRecordBtn, oftenErrorBtn, resetLanguageBtn, choiceLanguageTitleText;
	private int verticalSpacing = 0;
	private int horizontalSpacing = 0;
	private int imageWidth, imageHeight;
	private int numColumns = 1;
	private int titleBarImageWidth, titleBarImageHeight, titleBarImageSize;
	int titleBarHeight;
	private float page1TextSize;
	float buttonTextSize, titleTextSize, page1TitlePageSize;

	private String button1Text = "", button2Text = "", button3Text = "";
	/**
	 * Static, so there is one flipper per process; each onCreate replaces it with a fresh
	 * instance, and the index-based listeners below always act on the latest one.
	 */
	public static MyViewFlipper viewFlipper;
	Hashtable<String, Object> singleCQ;
	int ScreenWidth, ScreenHeight;

	Bitmap backgroundBitmap, backgroundBitmap2,backgroundBitmap3,bitmap_vi,bitmap_th,bitmap_id,bitmap_tw,bitmap_en;

	private int border;
	/**
	 * These initial values are overwritten in onCreate by the platform and density branches before
	 * any layout reads them.
	 */
	int borderY, gapY = 20, textHeight = 130, textWidth = 300, editHeight = 80,
			editWidth = 150, buttonHeight = 80, buttonWidth = 150;
	private int sectionGap;
	int titleTextParamsHeight;
	private RelativeLayout.LayoutParams examTitleViewParams,
			choiceExamNumViewParams;

	public TextView titleText;
	private TextView choiceExamNumView;
	TextView textView;
	public RelativeLayout mainLayout;
	private TextView examTitleView;


	LearningPage page2;
	ExamPage examPage;
	private RelativeLayout.LayoutParams topTitleParams;
	RelativeLayout mainPage,switchLanguagePage;
	
	MyFavoritePage myFavoritePage;
	HistoryScorePage historyScorePage;
	MostOftenErrorPage mostOftenErrorPage;

	public String Title, Introduction;
	/**
	 * Static copy of the record's SimExamNumber, taken in onCreate after
	 * localRecordOperation.initial() has loaded it.
	 */
	public static String SimExamNumber;

	double historyTitleRate1 = 0.3, // 標題上面的圖片與螢幕長度的比例
			historyTitleRate2 = 0.25,// 個人紀錄跟最常錯標的距離
			historyTitleRate3 = 0.15, // 標題下面到個人紀錄的距離
			historyTitleRate4 = 0.3;// 最常錯標到事件列表的距離

	EditText number;

	private final String rowColor = "#f1faff";

	/**
	 * Starts Main with the current text of number passed as the RandomQuestionNumber extra, then
	 * finishes this activity, so going back from Main does not return here.
	 */
	private View.OnClickListener startMainClass = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, Main.class);
			intent.putExtra("RandomQuestionNumber", number.getText().toString());
			context.startActivity(intent);
			((Activity) context).finish();
		}
	};

	/**
	 * Clears focus and hides the soft keyboard; returning true consumes the editor action, so the
	 * default handling of the action key does not also run.
	 */
	public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			number.clearFocus();
			// 收起軟體鍵盤
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(number.getWindowToken(), 0);
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// 取消標題/全螢幕
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The requestWindowFeature call above has to happen before setContentView, which is why
		// both window settings come before the content view is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mainLayout = new RelativeLayout(this);
		this.setContentView(mainLayout);
		mainLayout.setBackgroundColor(Color.WHITE);

		// 取得螢幕寬高
		WindowManager vm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = vm.getDefaultDisplay();
		// Raw display size; the height is reduced by Config.systemBarHeight further down, after
		// Config.setPlatForm has filled that value in.
		ScreenWidth = d.getWidth();
		ScreenHeight = d.getHeight();

		// These Config statics must be set before anything calls LoadImage or reads the platform,
		// because both depend on the asset manager, the platform and the string table.
		Config.assetManager = getAssets();

		Config.PackageName = getPackageName();
		Config.osVersion = Integer.valueOf(Build.VERSION.SDK);
		Config.setPlatForm(Config.osVersion, this);
		Config.setStrings(this);

		// 扣除下方功能列高度
		ScreenHeight = ScreenHeight - Config.systemBarHeight;

		// A non-null skill-test path replaces the target directory, so every later image and
		// record path resolves under it.
		if (Config.skillTestTargetDirectoryPath != null) {
			Config.setTargetDirectoryPath(Config.skillTestTargetDirectoryPath);
		}
		Log.d(DEV, "Config.TargetDirectoryPath="
				+ Config.getTargetDirectoryPath());

		// Both objects are built only for what their constructors do; neither instance is kept.
		new CommonThread(null);

		// 檢查裝置屬性(尺寸大小,密度等)
		new CheckDeviceLayout(context);

		VERSION = Integer.valueOf(Build.VERSION.SDK);
		// Tablet sizes start from a base set; the density tests then scale them, giving twice the
		// base at 320 and above and 1.5 times the base at 240 and above. Only these tablet
		// branches write Config.topToolBarHeight.
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			border = 20;
			gapY = 20;
			textHeight = 130;
			textWidth = 300;
			editHeight = 80;
			editWidth = 150;
			buttonHeight = 80;
			buttonWidth = 150;
			buttonTextSize = 25;
			borderY = 100;
			titleBarImageSize = 60;
			titleBarHeight = 70;
			page1buttonLinearWidth = ScreenWidth - 100;
			switchbuttonWidth = (int) (338 * GlobalSetting.scaleWidth);
			titleTextSize = 35;
			titleBarImageHeight = 43;
			titleBarImageWidth = 107;

			if (Config.device_screenLayoutDpi >= 320) {
				border = 40;
				gapY = 40;
				textHeight = 260;
				textWidth = 600;
				editHeight = 160;
				editWidth = 600;
				buttonHeight = 160;
				buttonWidth = 300;
				buttonTextSize = 25;
				borderY = 200;
				titleBarImageSize = 120;
				titleBarHeight = 140;
				page1buttonLinearWidth = ScreenWidth - 200;
				switchbuttonWidth = (int) (338 * GlobalSetting.scaleWidth);
				titleTextSize = 35;
				titleBarImageHeight = 86;
				titleBarImageWidth = 214;
				Config.topToolBarHeight = 160;

			} else if (Config.device_screenLayoutDpiType >= 240) {
				border = 30;
				gapY = 30;
				textHeight = 195;
				textWidth = 450;
				editHeight = 120;
				editWidth = 450;
				buttonHeight = 120;
				buttonWidth = 225;
				buttonTextSize = 25;
				borderY = 150;
				titleBarImageSize = 90;
				titleBarHeight = 105;
				page1buttonLinearWidth = ScreenWidth - 150;
				switchbuttonWidth = (int) (338 * GlobalSetting.scaleWidth);
				titleTextSize = 35;
				titleBarImageHeight = 64;
				titleBarImageWidth = 160;
				Config.topToolBarHeight = 120;
			}

		} else {
			// Phone sizes; the text sizes are divided by Config.scaledTextValue, while the tablet
			// text sizes above are used as given.
			border = 20;
			gapY = 15;
			textHeight = 100;
			textWidth = 300;
			editHeight = 80;
			editWidth = 150;
			buttonHeight = 80;
			buttonWidth = 150;
			buttonTextSize = 24 / Config.scaledTextValue;
			borderY = 50;
			titleBarImageSize = 60;
			titleBarHeight = 70;
			page1buttonLinearWidth = ScreenWidth - 50;
			switchbuttonWidth = (int) (270 * GlobalSetting.scaleWidth);
			titleTextSize = 30 / Config.scaledTextValue;
			titleBarImageHeight = 43;
			titleBarImageWidth = 107;
		}

		// The record must be initialised before the pages are given Title, Introduction and
		// SimExamNumber below, since those fields are read from it.
		localRecordOperation = new LocalRecordOperation(context);
		localRecordOperation.setMain(this);
		Log.d(DEV, "localRecordOperation initail start");
		localRecordOperation.initial();
		Log.d(DEV, "localRecordOperation initail end");



		// One params object, screen width minus a border on each side, is shared by all five
		// sub-pages for their title bars.
		topTitleParams = new RelativeLayout.LayoutParams((ScreenWidth - border * 2),
				titleBarHeight);
		
		switchLanguagePage = new RelativeLayout(context);
		mainPage = new RelativeLayout(context);
		page1Inner = new RelativeLayout(context);
		page1buttonLinear = new RelativeLayout(context);
		switchLanguagePageInner = new RelativeLayout(context);
		switchLanguagePagebuttonLinear = new RelativeLayout(context);
		
		// The same params object is passed to both inner views below, so the topMargin that
		// initial() sets on it later applies to the menu page and the language page alike.
		page1InnerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		page1InnerParams.width = ScreenWidth;
		page1InnerParams.height = ScreenHeight;
		// Scale factor against a 640-pixel width. Example on a phone with ScreenWidth 720: ratio
		// 1.125, and 253 × 1.125 = 284.625, which truncates to 284, so topMargin = 284 − 90 = 194.
		double ratio = (double) page1InnerParams.width / (double) 640;
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {

			topTitleParams.leftMargin = border;
			topTitleParams.topMargin = (int) (253 * ratio) - 110;

			if (Config.device_screenLayoutDpiType >= 320) {
				topTitleParams.topMargin = (int) (253 * ratio) - 240;

			} else if (Config.device_screenLayoutDpiType >= 240) {
				// Here the cast comes after the subtraction, so the 0.5 in 172.5 is truncated
				// together with the product rather than separately.
				topTitleParams.topMargin = (int) (253 * ratio - 172.5);
			}

		} else {
			topTitleParams.leftMargin = border;
			topTitleParams.topMargin = (int) (253 * ratio) - 90;
		}
		Log.d(DEV, "topTitleParams.topMargin=" + topTitleParams.topMargin
				+ "  ratio=" + ratio + "  ScreenWidth=" + ScreenWidth);
		Log.d(DEV, "bbbb");

		// Every page gets the same title params and title-bar image sizes, so their title bars
		// line up when the flipper switches between them.
		page2 = new LearningPage(context, topTitleParams,
				titleBarImageWidth, titleBarImageHeight,titleTextSize);

		examPage = new ExamPage(context, topTitleParams, titleBarImageWidth,
				titleBarImageHeight,titleTextSize);

		myFavoritePage = new MyFavoritePage(context, topTitleParams,
				titleBarImageWidth, titleBarImageHeight,titleTextSize);

		historyScorePage = new HistoryScorePage(context, topTitleParams,
				titleBarImageWidth, titleBarImageHeight,titleTextSize);
		mostOftenErrorPage = new MostOftenErrorPage(context, topTitleParams,
				titleBarImageWidth, titleBarImageHeight,titleTextSize);

		// Title and introduction are set before buildPage2 and buildPage run further down, so the
		// pages are built with the record's text.
		page2.setInfo(localRecordOperation.Title,
				localRecordOperation.Introduction);

		examPage.setInfo(localRecordOperation.Title,
				localRecordOperation.Introduction);

		SimExamNumber = localRecordOperation.SimExamNumber;

		mainPage.addView(page1Inner, page1InnerParams);
		switchLanguagePage.addView(switchLanguagePageInner, page1InnerParams);
		
		// The order of addView fixes the child indices that setDisplayedChild uses; the language
		// page exists only with multi-language on, as index 6.
		viewFlipper = new MyViewFlipper(context);
		viewFlipper.addView(mainPage);
		viewFlipper.addView(page2);
		viewFlipper.addView(myFavoritePage);
		viewFlipper.addView(historyScorePage);
		viewFlipper.addView(mostOftenErrorPage);
		viewFlipper.addView(examPage);
		if(Config.isMultiLanguageEnable)
			viewFlipper.addView(switchLanguagePage);
		mainLayout.addView(viewFlipper);

		// Must exist before buildMainPage and buildSwitchLanguagePage, which attach its listeners
		// to the menu rows and language buttons.
		rQClickFunction = new RQClickFunction(context, localRecordOperation); // 實例化

		page2.setRQClickFunction(rQClickFunction);
		page2.setLocalRecordOperation(localRecordOperation);

		examPage.setRQClickFunction(rQClickFunction);
		examPage.setLocalRecordOperation(localRecordOperation);

		mostOftenErrorPage.setRQClickFunction(rQClickFunction);
		mostOftenErrorPage.setLocalRecordOperation(localRecordOperation);

		historyScorePage.setRQClickFunction(rQClickFunction);
		historyScorePage.setLocalRecordOperation(localRecordOperation);

		myFavoritePage.setRQClickFunction(rQClickFunction);
		myFavoritePage.setLocalRecordOperation(localRecordOperation);

		// Margins of 10, 15 or 20 by density, matching the 1×, 1.5× and 2× steps used for the
		// other sizes.
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(10, 10, 10, 10);
		if (Config.device_screenLayoutDpiType >= 320) {
			param.setMargins(20, 20, 20, 20);

		} else if (Config.device_screenLayoutDpiType >= 240) {
			param.setMargins(15, 15, 15, 15);
		}

		// Fills the band and inner params and calls each sub-page's initial, which must happen
		// before the build calls below read those sizes.
		initial();

		// The band bitmaps have to be loaded before the build methods, which wrap them in
		// BitmapDrawables; a missing file gives null.
		backgroundBitmap = LoadImage("cover01.png");
		backgroundBitmap2 = LoadImage("cover02.png");
		backgroundBitmap3 = LoadImage("cover03.png");
		
		buildMainPage(page1InnerParams.width, page1InnerParams.height);
		
		buildSwitchLanguagePage(page1InnerParams.width, page1InnerParams.height);

		// Keeps the title and menu column above the band views that were added to mainPage after
		// page1Inner.
		page1Inner.bringToFront();
		
		page2.buildPage2();
		examPage.buildPage();
		historyScorePage.buildPage();
		mostOftenErrorPage.buildPage();
		myFavoritePage.buildPage();
		
		// With multi-language on and outside skill-test mode the app opens on the language chooser
		// (index 6) instead of the menu.
		if(Config.isMultiLanguageEnable &&!Config.isSkillTest)
			viewFlipper.setDisplayedChild(6);

		// In skill-test mode the labels follow the default language at once, and for en, id, th or
		// vi a matching secondary question base is loaded; tw loads none.
		if(Config.isSkillTest)
		{
			updateLanguageText();
			if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
				localRecordOperation.initailSecondaryLanguage("QuestionBase_en.xml");
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
				localRecordOperation.initailSecondaryLanguage("QuestionBase_id.xml");
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th)
				localRecordOperation.initailSecondaryLanguage("QuestionBase_th.xml");
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
				localRecordOperation.initailSecondaryLanguage("QuestionBase_vi.xml");
		}
		Log.d(DEV, "bbbb");

	}

	/**
	 * Sets spacing and columns, has each sub-page size itself, then fills the band params. Example
	 * on a phone, 720 × 1200: ratio 1.125, top height (int)372.375 = 372, bottom height
	 * (int)235.125 = 235 at topMargin 965, centre height 1200 − 372 − 235 = 593, and page1Inner
	 * topMargin (int)(372 × 0.6) = 223.
	 */
	public void initial() {

		verticalSpacing = 30;
		horizontalSpacing = 20;
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			if (Config.device_screenLayoutDpiType >= 320) {
				verticalSpacing = 60;
				horizontalSpacing = 40;
			} else if (Config.device_screenLayoutDpiType >= 240) {
				verticalSpacing = 45;
				horizontalSpacing = 30;
			}
		}
		numColumns = 2;

		// Created with zero size; the real margins and sizes are assigned below, and onCreate
		// calls this method before any view uses these params.
		examTitleViewParams = new RelativeLayout.LayoutParams(0, 0);

		choiceExamNumViewParams = new RelativeLayout.LayoutParams(0, 0);

		topLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		centerLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		bottomLayoutParams = new RelativeLayout.LayoutParams(0, 0);

		// Each sub-page gets the same screen size and border, so their own layouts scale alongside
		// the menu.
		page2.initial(ScreenWidth, ScreenHeight, border);

		examPage.initial(ScreenWidth, ScreenHeight, border);

		mostOftenErrorPage.initial(ScreenWidth, ScreenHeight, border);

		historyScorePage.initial(ScreenWidth, ScreenHeight, border);

		myFavoritePage.initial(ScreenWidth, ScreenHeight, border);

		double ratio = (double) ScreenWidth / (double) 640;

		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			page1TextSize = 30;
			topLayoutParams.leftMargin = 0;
			topLayoutParams.topMargin = 0;
			topLayoutParams.width = ScreenWidth;
			topLayoutParams.height = (int) (331 * ratio);
			bottomLayoutParams.leftMargin = 0;
			// The tablet bottom band uses 210 where the phone branch uses 209; apart from that and
			// the text size, both branches compute the same layout.
			bottomLayoutParams.height = (int) (210 * ratio);
			bottomLayoutParams.topMargin = ScreenHeight
					- bottomLayoutParams.height;
			bottomLayoutParams.width = ScreenWidth;

			centerLayoutParams.leftMargin = 0;
			centerLayoutParams.topMargin = topLayoutParams.height;
			centerLayoutParams.width = ScreenWidth;
			centerLayoutParams.height = ScreenHeight - topLayoutParams.height
					- bottomLayoutParams.height;

			page1InnerParams.leftMargin = 0;
			page1InnerParams.topMargin = (int) (topLayoutParams.height * 0.6);

		} else {
			page1TextSize = 30 / Config.scaledTextValue;
			topLayoutParams.leftMargin = 0;
			topLayoutParams.topMargin = 0;
			topLayoutParams.width = ScreenWidth;
			topLayoutParams.height = (int) (331 * ratio);
			bottomLayoutParams.leftMargin = 0;
			bottomLayoutParams.height = (int) (209 * ratio);
			bottomLayoutParams.topMargin = ScreenHeight
					- bottomLayoutParams.height;
			bottomLayoutParams.width = ScreenWidth;

			centerLayoutParams.leftMargin = 0;
			centerLayoutParams.topMargin = topLayoutParams.height;
			centerLayoutParams.width = ScreenWidth;
			centerLayoutParams.height = ScreenHeight - topLayoutParams.height
					- bottomLayoutParams.height;

			page1InnerParams.leftMargin = 0;
			page1InnerParams.topMargin = (int) (topLayoutParams.height * 0.6);

		}

	}

	// 選單實體
	private void buildMainPage(int pageWidth, int pageheight) {

		// Stacks the three background bands in mainPage, then adds the title and a column of text
		// rows to page1Inner. Rows share the column height equally and sit at topMargin = row
		// height × index, so they tile the column with no gaps.
		RelativeLayout centerLayout, bottomLayout;

		// Assigned to the field, not a local, because updateLanguageText later replaces this
		// band's background.
		topLayout = new RelativeLayout(context);
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.setLayoutParams(topLayoutParams);
		mainPage.addView(topLayout);

		centerLayout = new RelativeLayout(context);
		centerLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap2));
		centerLayout.setLayoutParams(centerLayoutParams);
		mainPage.addView(centerLayout);

		bottomLayout = new RelativeLayout(context);
		bottomLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap3));
		bottomLayout.setLayoutParams(bottomLayoutParams);
		mainPage.addView(bottomLayout);

		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			// The title area is 40% of the top band; the menu column starts one border below it.
			titleTextParamsHeight = (int) (topLayoutParams.height * 0.4);
			buttonHeight = 90;
			page1TitlePageSize=50;
			if (Config.device_screenLayoutDpiType >= 320) {
				buttonHeight = 180;
			} else if (Config.device_screenLayoutDpiType >= 240) {
				buttonHeight = 135;
			}
		} else {
			titleTextParamsHeight = (int) (topLayoutParams.height * 0.4);
			buttonHeight = 80;
			page1TitlePageSize=30 / Config.scaledTextValue;
		}

		// Column height is the centre-band height minus one border. Example with a centre of 593
		// and border 20: 573, giving rows of 573 / 5 = 114 (topMargins 0, 114, 228, 342, 456), or
		// 573 / 6 = 95 with the reset row.
		RelativeLayout.LayoutParams page1buttonLinearParams = new RelativeLayout.LayoutParams(
				page1buttonLinearWidth, ScreenHeight - topLayoutParams.height - bottomLayoutParams.height - border);

		page1buttonLinearParams.topMargin = titleTextParamsHeight + border;
		// Centres the column: half the page width minus half the column width.
		page1buttonLinearParams.leftMargin = pageWidth / 2
				- page1buttonLinearWidth / 2;

		titleText = new TextView(context);
		titleText.setText(localRecordOperation.Title);

		Log.d(DEV, "Title="+localRecordOperation.Title);
		titleText.setTextSize(page1TitlePageSize);
		titleText.setTextColor(Color.parseColor("#781E1E"));
		titleText.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
				pageWidth - topLayoutParams.height / 2 - 30,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The title starts 32% of the top band's height from the left edge, with a fixed top
		// margin of 15.
		titleTextParams.leftMargin = (int)(topLayoutParams.height*0.32);
		titleTextParams.topMargin = 15;
		page1Inner.addView(titleText, titleTextParams);

		// A sixth row is reserved whenever multi-language is on, even in skill-test mode, where
		// the reset row is built but not attached.
		int buttonNum = 5;
		if(Config.isMultiLanguageEnable)
			buttonNum = 6;
		
		learningTestBtn = new TextView(context);
		learningTestBtn.setText(Config.StringsDic.get("learningTest"));
		learningTestBtn.setTextSize(page1TextSize);
		learningTestBtn.setTextColor(Color.parseColor("#264A6A"));
		learningTestBtn.setOnClickListener(learningTest);
		// The shared touch listener from RQClickFunction handles the press feedback, while clicks
		// go to this class's learningTest listener.
		learningTestBtn.setOnTouchListener(rQClickFunction.clickTextChangeColor);
		learningTestBtn.setGravity(Gravity.CENTER);
		learningTestBtn.setBackgroundColor(0);
		RelativeLayout.LayoutParams btn1Params = new RelativeLayout.LayoutParams(
				page1buttonLinearWidth, page1buttonLinearParams.height / buttonNum);
		btn1Params.topMargin = 0;
		page1buttonLinear.addView(learningTestBtn, btn1Params);

		simulationTestBtn = new TextView(context);
		simulationTestBtn.setText(Config.StringsDic.get("simulationTest"));
		simulationTestBtn.setTextSize(page1TextSize);
		simulationTestBtn.setTextColor(Color.parseColor("#264A6A"));
		simulationTestBtn.setOnClickListener(simulationTest);
		simulationTestBtn
				.setOnTouchListener(rQClickFunction.clickTextChangeColor);
		simulationTestBtn.setGravity(Gravity.CENTER);
		simulationTestBtn.setBackgroundColor(0);
		RelativeLayout.LayoutParams btn2Params = new RelativeLayout.LayoutParams(
				page1buttonLinearWidth, page1buttonLinearParams.height / buttonNum);
		btn2Params.topMargin = page1buttonLinearParams.height / buttonNum;
		page1buttonLinear.addView(simulationTestBtn, btn2Params);

		myFavoriteBtn = new TextView(context);
		myFavoriteBtn.setText(Config.StringsDic.get("myFavorite"));
		myFavoriteBtn.setTextSize(page1TextSize);
		myFavoriteBtn.setTextColor(Color.parseColor("#264A6A"));
		myFavoriteBtn.setOnTouchListener(rQClickFunction.clickTextChangeColor);
		myFavoriteBtn.setOnClickListener(myFavorite);
		myFavoriteBtn.setBackgroundColor(0);
		myFavoriteBtn.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams btn3Params = new RelativeLayout.LayoutParams(
				page1buttonLinearWidth, page1buttonLinearParams.height / buttonNum);
		btn3Params.topMargin = (page1buttonLinearParams.height / buttonNum) * 2;
		page1buttonLinear.addView(myFavoriteBtn, btn3Params);

		myRecordBtn = new TextView(context);
		myRecordBtn.setText(Config.StringsDic.get("myRecord"));
		myRecordBtn.setTextSize(page1TextSize);
		myRecordBtn.setTextColor(Color.parseColor("#264A6A"));
		myRecordBtn.setOnClickListener(myRecord);
		myRecordBtn.setOnTouchListener(rQClickFunction.clickTextChangeColor);
		myRecordBtn.setBackgroundColor(0);
		myRecordBtn.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams btn4Params = new RelativeLayout.LayoutParams(
				page1buttonLinearWidth, page1buttonLinearParams.height / buttonNum);
		btn4Params.topMargin = (page1buttonLinearParams.height / buttonNum) * 3;
		page1buttonLinear.addView(myRecordBtn, btn4Params);

		oftenErrorBtn = new TextView(context);
		oftenErrorBtn.setText(Config.StringsDic.get("oftenError"));
		oftenErrorBtn.setTextSize(page1TextSize);
		oftenErrorBtn.setTextColor(Color.parseColor("#264A6A"));
		// Unlike the first four rows, this row's click is handled by a listener in
		// RQClickFunction, and the view carries mostOftenErrorPage as its tag.
		oftenErrorBtn.setTag(mostOftenErrorPage);
		oftenErrorBtn.setOnClickListener(rQClickFunction.oftenError);
		oftenErrorBtn
				.setOnTouchListener(rQClickFunction.clickTextChangeColor);
		oftenErrorBtn.setGravity(Gravity.CENTER);
		oftenErrorBtn.setBackgroundColor(0);
		RelativeLayout.LayoutParams btn5Params = new RelativeLayout.LayoutParams(
				page1buttonLinearWidth, page1buttonLinearParams.height / buttonNum);
		btn5Params.topMargin = (page1buttonLinearParams.height / buttonNum) * 4;
		page1buttonLinear.addView(oftenErrorBtn, btn5Params);

		if (Config.isMultiLanguageEnable) {
			
			resetLanguageBtn = new TextView(context);
			resetLanguageBtn.setText(Config.StringsDic.get("resetLanguage"));
			resetLanguageBtn.setTextSize(page1TextSize);
			resetLanguageBtn.setTextColor(Color.parseColor("#264A6A"));
			resetLanguageBtn.setTag(mostOftenErrorPage);
			resetLanguageBtn.setOnClickListener(rQClickFunction.resetLanguage);
			resetLanguageBtn
					.setOnTouchListener(rQClickFunction.clickTextChangeColor);
			resetLanguageBtn.setGravity(Gravity.CENTER);
			resetLanguageBtn.setBackgroundColor(0);
			RelativeLayout.LayoutParams btn6Params = new RelativeLayout.LayoutParams(
					page1buttonLinearWidth,
					page1buttonLinearParams.height / buttonNum);
			btn6Params.topMargin = (page1buttonLinearParams.height / buttonNum) * 5;
			// In skill-test mode the reset row is not attached, so the sixth slot stays empty and
			// the five other rows keep their one-sixth height.
			if(!Config.isSkillTest)
				page1buttonLinear.addView(resetLanguageBtn, btn6Params);
		}

		// page1Inner's background is set to 0, fully transparent, so the band bitmaps behind it
		// show through.
		page1Inner.addView(page1buttonLinear, page1buttonLinearParams);
		page1Inner.setBackgroundColor(0);

	}
	//選擇語言選單實體
	private void buildSwitchLanguagePage(int pageWidth, int pageheight) 
	{
		
		// These locals shadow the topLayout field, so the field keeps pointing at the menu page's
		// top band and updateLanguageText changes only that one.
		RelativeLayout topLayout, centerLayout, bottomLayout;

		topLayout = new RelativeLayout(context);
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.setLayoutParams(topLayoutParams);
		switchLanguagePage.addView(topLayout);

		centerLayout = new RelativeLayout(context);
		centerLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap2));
		centerLayout.setLayoutParams(centerLayoutParams);
		switchLanguagePage.addView(centerLayout);

		bottomLayout = new RelativeLayout(context);
		bottomLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap3));
		bottomLayout.setLayoutParams(bottomLayoutParams);
		switchLanguagePage.addView(bottomLayout);
		
		

		// Invisible hit area over the left of the top band, one band-height tall and 10 pixels
		// wider, that returns to the menu through rQClickFunction.
		RelativeLayout backBtn = new RelativeLayout(context);
		backBtn.setLayoutParams(new RelativeLayout.LayoutParams(
				topLayoutParams.height+10, topLayoutParams.height));
		backBtn.setOnClickListener(rQClickFunction.backToChild0Page);
		backBtn.setBackgroundColor(Color.TRANSPARENT);
		switchLanguagePage.addView(backBtn);
		
		int choiceLanguageTitleTextSize;
		int choiceLanguageTitleTextParamsHeight ;
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			choiceLanguageTitleTextParamsHeight = (int) (topLayoutParams.height *0.4);
			choiceLanguageTitleTextSize=35;

		} else {
			choiceLanguageTitleTextParamsHeight = (int) (topLayoutParams.height *0.4);
			choiceLanguageTitleTextSize=25; 
			
		}

		// Same height rule as the menu column but with switchbuttonWidth as the width; it sits two
		// borders below the top edge plus the title height.
		RelativeLayout.LayoutParams page1buttonLinearParams = new RelativeLayout.LayoutParams(
				switchbuttonWidth, ScreenHeight - topLayoutParams.height - bottomLayoutParams.height - border);
		
		page1buttonLinearParams.topMargin =  border*2 + choiceLanguageTitleTextParamsHeight;
		page1buttonLinearParams.leftMargin = pageWidth / 2
				- switchbuttonWidth / 2;

		choiceLanguageTitleText = new TextView(context);
		choiceLanguageTitleText.setText(Config.StringsDic.get("choiceLanguage"));
		choiceLanguageTitleText.setTextSize(choiceLanguageTitleTextSize);
		choiceLanguageTitleText.setTextColor(Color.parseColor("#781E1E"));
		choiceLanguageTitleText.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams choiceLanguageTitleTextParams = new RelativeLayout.LayoutParams(
				pageWidth, choiceLanguageTitleTextParamsHeight);

		choiceLanguageTitleTextParams.leftMargin = 0;
		choiceLanguageTitleTextParams.topMargin = 0;
		switchLanguagePageInner.addView(choiceLanguageTitleText, choiceLanguageTitleTextParams);
		
		int buttonNum = 5;
		
		// Button height is a fixed fraction of its width, reduced if five buttons overflow the
		// column. Example: width 300 gives (int)85.2 = 85, five make 425; with a column of 400,
		// 400 < 425, so each button becomes 400 / 5 = 80.
		switchbuttonHeight = (int)(switchbuttonWidth*0.28402366863905326);
		Log.d("aabn", "page1buttonLinearParams.height="+page1buttonLinearParams.height+
				"  switchbuttonHeight*buttonNum="+switchbuttonHeight*buttonNum);
		// 按鈕總高超過區塊高度時平均分配
		if(page1buttonLinearParams.height<(switchbuttonHeight*buttonNum))
			switchbuttonHeight = page1buttonLinearParams.height/buttonNum;
		
		Log.d(DEV, "switchbuttonHeight= "+switchbuttonHeight);
		// Each label image is scaled to exactly the button size, so the background drawable needs
		// no further scaling.
		bitmap_vi = LoadImage("vibtn.png",switchbuttonWidth,switchbuttonHeight);
		bitmap_th = LoadImage("thbtn.png",switchbuttonWidth,switchbuttonHeight);
		bitmap_id = LoadImage("idbtn.png",switchbuttonWidth,switchbuttonHeight);
		bitmap_tw = LoadImage("twbtn.png",switchbuttonWidth,switchbuttonHeight);
		bitmap_en = LoadImage("enbtn.png",switchbuttonWidth,switchbuttonHeight);
		
		
		// Buttons run top to bottom as tw, vi, th, id, en. Their topMargins step by the column
		// height / 5, not by the button height, so shorter buttons leave even gaps between them.
		ImageButton imageButton1 = new ImageButton(context);
		imageButton1.setOnClickListener(rQClickFunction.switchLanguageTW);
		imageButton1.setOnTouchListener(rQClickFunction.TouchLight);
		imageButton1.setBackgroundDrawable(new BitmapDrawable(bitmap_tw));
		RelativeLayout.LayoutParams btn1Params = new RelativeLayout.LayoutParams(
				switchbuttonWidth, switchbuttonHeight);
		btn1Params.topMargin = 0;
		switchLanguagePagebuttonLinear.addView(imageButton1, btn1Params);
		
		ImageButton imageButton2 = new ImageButton(context);
		imageButton2.setOnClickListener(rQClickFunction.switchLanguageVi);
		imageButton2.setOnTouchListener(rQClickFunction.TouchLight);
		imageButton2.setBackgroundDrawable(new BitmapDrawable(bitmap_vi));
		RelativeLayout.LayoutParams btn2Params = new RelativeLayout.LayoutParams(switchbuttonWidth, 
				switchbuttonHeight);
		btn2Params.topMargin = page1buttonLinearParams.height/buttonNum;
		switchLanguagePagebuttonLinear.addView(imageButton2, btn2Params);
		
		ImageButton imageButton3 = new ImageButton(context);
		imageButton3.setOnClickListener(rQClickFunction.switchLanguageTh);
		imageButton3.setOnTouchListener(rQClickFunction.TouchLight);
		imageButton3.setBackgroundDrawable(new BitmapDrawable(bitmap_th));
		RelativeLayout.LayoutParams btn3Params = new RelativeLayout.LayoutParams(
				switchbuttonWidth, switchbuttonHeight);
		btn3Params.topMargin = (page1buttonLinearParams.height/buttonNum)*2;
		switchLanguagePagebuttonLinear.addView(imageButton3, btn3Params);
		
		ImageButton imageButton4 = new ImageButton(context);
		imageButton4.setOnClickListener(rQClickFunction.switchLanguageId);
		imageButton4.setOnTouchListener(rQClickFunction.TouchLight);
		imageButton4.setBackgroundDrawable(new BitmapDrawable(bitmap_id));
		RelativeLayout.LayoutParams btn4Params = new RelativeLayout.LayoutParams(
				switchbuttonWidth, switchbuttonHeight);
		btn4Params.topMargin = (page1buttonLinearParams.height/buttonNum)*3;
		switchLanguagePagebuttonLinear.addView(imageButton4, btn4Params);
		
		ImageButton imageButton5 = new ImageButton(context);
		imageButton5.setOnClickListener(rQClickFunction.switchLanguageEn);
		imageButton5.setOnTouchListener(rQClickFunction.TouchLight);
		imageButton5.setBackgroundDrawable(new BitmapDrawable(bitmap_en));
		RelativeLayout.LayoutParams btn5Params = new RelativeLayout.LayoutParams(
				switchbuttonWidth, switchbuttonHeight);
		btn5Params.topMargin = (page1buttonLinearParams.height/buttonNum)*4;
		switchLanguagePagebuttonLinear.addView(imageButton5, btn5Params);
		
		
		// Bottom edge of the last button, used only in the log below to compare against the column
		// height.
		int lastBtnPos =btn5Params.topMargin+btn5Params.height;
		

		Log.d(DEV, "page1buttonLinearParams-->"+page1buttonLinearParams.height);
		Log.d(DEV, "btn5Params-->"+lastBtnPos);
		switchLanguagePageInner.addView(switchLanguagePagebuttonLinear, page1buttonLinearParams);
		
		switchLanguagePageInner.setBackgroundColor(0);

		// Brings the inner view above the three band views added to switchLanguagePage.
		switchLanguagePageInner.bringToFront();

	}
	

	/**
	 * Shows the learning page, index 1, without refreshing it first.
	 */
	public View.OnClickListener learningTest = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			viewFlipper.setDisplayedChild(1);

		}
	};
	

	/**
	 * Shows the exam page, index 5, which sits after the often-error page in the flipper.
	 */
	public View.OnClickListener simulationTest = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			viewFlipper.setDisplayedChild(5);
		}
	};

	/**
	 * Refreshes the favourites list before showing index 2, so it reflects changes made on other
	 * pages.
	 */
	public View.OnClickListener myFavorite = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			myFavoritePage.updatePage();
			viewFlipper.setDisplayedChild(2);
		}
	};

	/**
	 * Rebuilds the history records before showing index 3.
	 */
	public View.OnClickListener myRecord = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			historyScorePage.updateHistoryRecordPage();
			viewFlipper.setDisplayedChild(3);
		}
	};
	

	/**
	 * Decodes an app resource at its own size, then scales it to exactly width × height, which may
	 * change its aspect ratio.
	 */
	public Bitmap loadBitmap(int width, int height, int id) {
		Bitmap bitmap;
		bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		bitmap = BitmapOperation.createScaledBitmap(bitmap, width, height, true);
		return bitmap;
	}

	/**
	 * Builds an image button whose size and position come entirely from the margins and size
	 * given; the WRAP_CONTENT values are overwritten before use.
	 */
	public ImageButton newButton(int leftMargin, int topMargin, int width,
			int height, Bitmap bitmap) {
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		ImageButton myBtn = new ImageButton(context); // 建立按鈕
		myBtn.setBackgroundDrawable(new BitmapDrawable(bitmap));

		btnParams.leftMargin = leftMargin;
		btnParams.topMargin = topMargin;
		btnParams.width = width;
		btnParams.height = height;

		myBtn.setLayoutParams(btnParams);
		return myBtn;
	}

	/**
	 * Sends an empty-bundle message with the given code; the handler below does nothing with what
	 * it receives.
	 */
	private void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		msg.setData(new Bundle());
		handler.sendMessage(msg);
	}

	/**
	 * A Handler made without a Looper binds to the creating thread's looper, here the main thread,
	 * since the field is set when the activity is constructed.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	/**
	 * Resolves the image like the one-argument LoadImage and then scales it to dstWidth ×
	 * dstHeight. When neither single-book nor expansion files are on, the extension becomes .dat,
	 * so "cover01.png" is read as "cover01.dat"; the name must contain a dot for that rewrite.
	 * Returns null when the file is missing, decoding fails or memory runs out.
	 */
	public static Bitmap LoadImage(String imageName, int dstWidth, int dstHeight) {
		
		Log.d("RandomQuestionMain", "LoadImage name= "+imageName);
		if(Config.resourceIsSingleBook == false && Config.apkExpansionFilesEnable == false)
			imageName = imageName.substring(0, imageName.lastIndexOf('.'))+".dat";
		
		String bookRoot = Config.getTargetDirectoryPath();
		String filePath = bookRoot +File.separator+	Config.ResourceDirectoryPath
				+ File.separator + imageName;
		Log.d("LoadImage", "Image filePath=" + filePath);
		Bitmap bitmap = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		// inJustDecodeBounds false makes BitmapFactory decode the full pixels rather than only the
		// dimensions.
		option.inPreferredConfig = Config.BitmapPreferredConfig;
		option.inJustDecodeBounds = false;
		try {
			// Single-book builds read from the APK assets under singleBookRootPath + "Resource/";
			// every other case reads a file under the target directory and ResourceDirectoryPath.
			if (Config.resourceIsSingleBook && Config.apkExpansionFilesEnable == false) {

				try {
					InputStream is = Config.assetManager
							.open(Config.singleBookRootPath + "Resource/"
									+ imageName);
					bitmap = BitmapFactory.decodeStream(is, null, option);
				} catch (IOException e) {
					Log.e("LoadImage",
							"IOException e=" + e.toString() + "  "
									+ e.getMessage());
				}
			} else {
				bitmap = BitmapFactory.decodeFile(filePath, option);
			}
		} catch (OutOfMemoryError e) {
			Log.e("LoadImage", "ReleaseCachedImage");
		}
		// Scaling happens only on a successful decode, so a failed load returns null rather than
		// passing null on to the scaler.
		if (bitmap != null) 
			return BitmapOperation.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
		else
			return null;
	}

	/**
	 * Same lookup as the scaled version above but returns the bitmap at its decoded size; the page
	 * backgrounds use this and let the drawable stretch it to the band.
	 */
	public static Bitmap LoadImage(String imageName) {
		Log.d("RandomQuestionMain", "LoadImage name= "+imageName);
		if(Config.resourceIsSingleBook == false && Config.apkExpansionFilesEnable == false)
			imageName = imageName.substring(0, imageName.lastIndexOf('.'))+".dat";
		
		String bookRoot = Config.getTargetDirectoryPath();
		String filePath = bookRoot +File.separator+	Config.ResourceDirectoryPath
				+ File.separator + imageName;
		Log.d("LoadImage", "Image filePath=" + filePath);
		Bitmap bitmap = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inPreferredConfig = Config.BitmapPreferredConfig;
		option.inJustDecodeBounds = false;
		try {
			if (Config.resourceIsSingleBook && Config.apkExpansionFilesEnable == false) {
				
					try {
						InputStream is = Config.assetManager
								.open(Config.singleBookRootPath + "Resource/"
										+ imageName);
						bitmap = BitmapFactory.decodeStream(is, null, option);
					} catch (IOException e) {
						Log.e("LoadImage",
								"IOException e=" + e.toString() + "  "
										+ e.getMessage());
					}
			} else {
				bitmap = BitmapFactory.decodeFile(filePath, option);
			}
		} catch (OutOfMemoryError e) {
			Log.e("LoadImage", "ReleaseCachedImage");
		}

		return bitmap;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On back, the question list is saved to LocalRQRecord.xml in the target directory before
		// finishing; super still receives the key and its result is returned.
		if ((event != null) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			localRecordOperation.saveXML(
					LocalRecordOperation.questionList, Config
							.getTargetDirectoryPath() 
							+ "/LocalRQRecord.xml");
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Pushes a new title to the menu title and to the two pages that take title and introduction,
	 * and each of them refreshes its display.
	 */
	public void updateTitleText(String title, String introduction) {
		titleText.setText(title);
		page2.setInfo(title, introduction);
		page2.updateInfo();
		examPage.setInfo(title, introduction);
		examPage.updateInfo();
	}
	
	
	/**
	 * Must run after buildMainPage and buildSwitchLanguagePage, because it writes to the views
	 * they create. tw uses the unsuffixed string keys and cover01.png; th, id, vi and en use keys
	 * with TH, ID, VI or EN and matching cover images; any other language only changes the text
	 * sizes.
	 */
	public void updateLanguageText()
	{
		if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.tw)
		{
			Log.d(DEV, "defaultLanguage TW");
			if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			page1TextSize = 35 / Config.scaledTextValue;
			page1TitlePageSize=60 / Config.scaledTextValue;
			}
			else
			{
				page1TextSize = 25 / Config.scaledTextValue;
				page1TitlePageSize=30 / Config.scaledTextValue;
			}
			learningTestBtn.setText(Config.StringsDic.get("learningTest"));
			simulationTestBtn.setText(Config.StringsDic.get("simulationTest"));
			myFavoriteBtn.setText(Config.StringsDic.get("myFavorite"));
			myRecordBtn.setText(Config.StringsDic.get("myRecord"));
			oftenErrorBtn.setText(Config.StringsDic.get("oftenError"));
			// resetLanguageBtn exists only when multi-language is on, so every write to it is
			// guarded.
			if(resetLanguageBtn != null)
				resetLanguageBtn.setText(Config.StringsDic.get("resetLanguage"));
			choiceLanguageTitleText.setText(Config.StringsDic.get("choiceLanguageTW"));
			backgroundBitmap = LoadImage("cover01.png");
		}
		else
		{
			// Languages other than tw get smaller menu and title text, on tablets as well as
			// phones.
			if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
				page1TextSize = 30 / Config.scaledTextValue;
				page1TitlePageSize=30 / Config.scaledTextValue;
			}
				else
				{
					page1TextSize = 20 / Config.scaledTextValue;
					page1TitlePageSize=22 / Config.scaledTextValue;
				}
			if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th)
			{
				Log.d(DEV, "defaultLanguage th");
				learningTestBtn.setText(Config.StringsDic.get("learningTestTH"));
				simulationTestBtn.setText(Config.StringsDic.get("simulationTestTH"));
				myFavoriteBtn.setText(Config.StringsDic.get("myFavoriteTH"));
				myRecordBtn.setText(Config.StringsDic.get("myRecordTH"));
				oftenErrorBtn.setText(Config.StringsDic.get("oftenErrorTH"));
				if(resetLanguageBtn != null)
					resetLanguageBtn.setText(Config.StringsDic.get("resetLanguageTH"));
				choiceLanguageTitleText.setText(Config.StringsDic.get("choiceLanguageTH"));
				backgroundBitmap = LoadImage("cover01TH.png");
			}
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
			{
				Log.d(DEV, "defaultLanguage id");
				learningTestBtn.setText(Config.StringsDic.get("learningTestID"));
				simulationTestBtn.setText(Config.StringsDic.get("simulationTestID"));
				myFavoriteBtn.setText(Config.StringsDic.get("myFavoriteID"));
				myRecordBtn.setText(Config.StringsDic.get("myRecordID"));
				oftenErrorBtn.setText(Config.StringsDic.get("oftenErrorID"));
				if(resetLanguageBtn != null)
					resetLanguageBtn.setText(Config.StringsDic.get("resetLanguageID"));
				choiceLanguageTitleText.setText(Config.StringsDic.get("choiceLanguageID"));
				backgroundBitmap = LoadImage("cover01ID.png");
			}
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
			{
				Log.d(DEV, "defaultLanguage vi");
				learningTestBtn.setText(Config.StringsDic.get("learningTestVI"));
				simulationTestBtn.setText(Config.StringsDic.get("simulationTestVI"));
				myFavoriteBtn.setText(Config.StringsDic.get("myFavoriteVI"));
				myRecordBtn.setText(Config.StringsDic.get("myRecordVI"));
				oftenErrorBtn.setText(Config.StringsDic.get("oftenErrorVI"));
				if(resetLanguageBtn != null)
					resetLanguageBtn.setText(Config.StringsDic.get("resetLanguageVI"));
				choiceLanguageTitleText.setText(Config.StringsDic.get("choiceLanguageVI"));
				backgroundBitmap = LoadImage("cover01VI.png");
			}
			else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
			{
				Log.d(DEV, "defaultLanguage en");
				learningTestBtn.setText(Config.StringsDic.get("learningTestEN"));
				simulationTestBtn.setText(Config.StringsDic.get("simulationTestEN"));
				myFavoriteBtn.setText(Config.StringsDic.get("myFavoriteEN"));
				myRecordBtn.setText(Config.StringsDic.get("myRecordEN"));
				oftenErrorBtn.setText(Config.StringsDic.get("oftenErrorEN"));
				if(resetLanguageBtn != null)
					resetLanguageBtn.setText(Config.StringsDic.get("resetLanguageEN"));
				choiceLanguageTitleText.setText(Config.StringsDic.get("choiceLanguageEN"));
				backgroundBitmap = LoadImage("cover01EN.png");
			}
		}
		
		// Sizes are applied once after the branches, so every language path ends with the same set
		// of views resized.
		titleText.setTextSize(page1TitlePageSize);
		learningTestBtn.setTextSize(page1TextSize);
		simulationTestBtn.setTextSize(page1TextSize);
		myFavoriteBtn.setTextSize(page1TextSize);
		myRecordBtn.setTextSize(page1TextSize);
		oftenErrorBtn.setTextSize(page1TextSize);
		if(resetLanguageBtn != null)
			resetLanguageBtn.setTextSize(page1TextSize);
		
		// Each sub-page re-labels itself for the same default language.
		page2.updateLanguageText();
		examPage.updateLanguageText();
		myFavoritePage.updateLanguageText();
		historyScorePage.updateLanguageText();
		mostOftenErrorPage.updateLanguageText();
		
		// Only the menu page's top band gets the language-specific cover; the language page keeps
		// the cover01 image it was built with.
		topLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		topLayout.invalidate();
		
	}
	
}
