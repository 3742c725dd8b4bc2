package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.util.ArrayList;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EventFunction.FlingBookCaseEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class FliperBookCase extends Activity{

	public RelativeLayout filperbookcase;



	public static ScrollView ScrollByBookImage;

	private ViewFlipper flipper, flipperDetail;
	private ArrayList<BookCaseLayer> Layrlist;
	public ArrayList<BookCache.BookXmlData> XmlList;

	private RelativeLayout topBarLayout;
	private View.OnClickListener bookStoreListener;
	private View.OnClickListener bookcasePopListener;
	public View.OnClickListener createBook;
	public View.OnClickListener updataButtonClick;
	public View.OnClickListener EnterBookCategory;
	public View.OnClickListener changeGoogleAccount;
	public View.OnClickListener assignEvent;

	private Button btnBookCaseSwitch, btnBackToCategory;
	private BlackTextButton bookStore, btnLogin;
	private ImageView logo;
	private LinearLayout leftMarginButtonLinearLayout,
			rightMarginButtonLinearLayout;

	RelativeLayout.LayoutParams logoBarParams;
	RelativeLayout.LayoutParams logoBarParams2, textParams;
	private RelativeLayout.LayoutParams logoParams;

	private boolean isNewtonCase;
	public int categoryState;
	public Context activity;
	SettingView settingView;
	public static BookCache bookCache;
	public Handler loadingThread;

	private static String defaultUserID = null;
	private static String defaultPassword = null;

	public static int logoWidth = 183;
	public static int logoBarHeight = 43;
	public static int buttonWidth = 70;
	public static int createbuttonWidth = 120;
	public static float buttonTextSize = 12;
	private int layerBookNum;
	private int prepareLayer;
	private int totalCase;

	private int leftWidth, rightWidth;

	// Message codes for loadingThread, sent as ordinal()
	private enum loadingThreadAction {
		DO_NOTHING,
		BUILD_BOOK_CASE,
		SHOW_PROGRESS_DIALOG,
		HIDE_PROGRESS_DIALOG,
		REBUILD_BOOK_CASE_WITH_KEYWORD,
		SET_PROGRESS_DIALOG_MESSAGE,
		SET_PROGRESS_DIALOG_TITLE,
		START_INITIAL_DETAIL_THREAD,
		INITIAL_BOOK,
		CLEAN_ALL_BOOK,
		REQUEST_FLIPPER_DETAIL_LAYOUT,
		REBUILD_BOOK_CASE_WITHOUT_KEYWORD
	}

	public void reBuildBookCase(boolean authorSetting,
								String categoryOrderKey) {
		Log.d("FliperBookCase", "reBuildBookCase");
		// Books per shelf row = screen width / (bookHeight + 2 * imageGap); e.g. 1280 / (150 +
		// 2*10) = 7. A row wider than the screen makes this 0 and the divisions below throw
		// ArithmeticException.
		layerBookNum = Config.ScreenWidth /
				(bookCache.bookHeight + bookCache.imageGap * 2);
		// Rows needed for all books plus one spare, never fewer than 7; e.g. 30 books at 7 per row
		// gives 30/7+1 = 5, raised to 7.
		prepareLayer = (int) (XmlList.size() / layerBookNum) + 1;
		if (prepareLayer < 7) {
			prepareLayer = 7;
		}
		// Pages in the flipper = books / (books per row * rows per page), rounded up; e.g. 50
		// books, 7*7=49 per page gives 1 plus a remainder, so 2.
		totalCase = (int) (XmlList.size() / (layerBookNum * prepareLayer));
		if (XmlList.size() % (layerBookNum * prepareLayer) != 0) {
			totalCase++;
		}

		// An empty list still gets one empty page so the flipper is never left without a child.
		if (totalCase < 1) {
			totalCase = 1;
		}
		// Layers are rebuilt from scratch; stale entries would point at views removed from the
		// flipper.
		Layrlist.clear();

		if (Config.bookCaseNormalViewEnable) {
			// Old pages must be removed before adding, or each rebuild would append another full
			// set of pages.
			flipper.removeAllViews();
			for (int i = 0; i < totalCase; i++) {
				// Each page gets its own fling listener so swiping works on every page, not only
				// the first.
				ScrollView page = initialBookcase(categoryOrderKey);
				flipper.addView(page);
				page.setOnTouchListener(new FlingBookCaseEventFunction(activity));
			}
		}

		flipperDetail.removeAllViews();
		// The static reference is replaced on every rebuild, so code holding the old ScrollView
		// sees a detached view.
		ScrollByBookImage = initialBookDetail(authorSetting, categoryOrderKey);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Top margin keeps the detail list below the logo bar; the bottom margin is half a bar
		// height.
		params.topMargin = logoBarHeight;
		params.bottomMargin = logoBarHeight / 2;
		RelativeLayout layout = new RelativeLayout(activity);
		layout.addView(ScrollByBookImage,params);
		flipperDetail.addView(layout);

		// Bar widths are recomputed against the current screen width so a width change after first
		// layout is picked up; each params object may still be null if its part of the bar was
		// never built.
		if (!Config.isEBag) {
			if (logoBarParams != null)
				logoBarParams.width = Config.ScreenWidth - leftWidth
						- rightWidth;
			if (logoBarParams2 != null)
				logoBarParams2.leftMargin = Config.ScreenWidth - rightWidth;
			if (logoParams != null) {
				// These package names use fixed logo offsets of 46 and 73 instead of half of
				// logoWidth; other packages center a logo of logoWidth, e.g. 183/2 = 91.
				if(getPackageName().equals("Tpesch.ebook")){
					logoParams.leftMargin = Config.ScreenWidth / 2 - 46;
				}else if(getPackageName().equals("TWTalent.eBook")||getPackageName().equals("TWTalent.ebook")){
					logoParams.leftMargin = Config.ScreenWidth / 2 - 73;
				}else{
					logoParams.leftMargin = Config.ScreenWidth / 2 - (logoWidth/2);
				}
			}
		}
		// Books are initialised only after both flippers hold their new pages, then the background
		// is applied to them.
		initialBook();
		changeBackgroundType();
	}

	private void initialBackButton() {
		Utility.createBarButton(activity, topBarLayout,
				Utility.getString("back", "返回"), bookcasePopListener,leftMarginButtonLinearLayout);
	}

	private void initialLeftBookStoreButton() {
		// Guarded so repeated calls never add a second store button; the right-side variant shares
		// this field, so only one of the two can ever be created.
		if(bookStore==null){
		bookStore=Utility.createBarButton(activity, topBarLayout,
				Utility.getString("bookStoreMsg", "書店"), bookStoreListener,leftMarginButtonLinearLayout);
		}


	}

	private void initialLeftAssign(){
		Utility.createBarButton(activity, topBarLayout,
				Utility.getString("assignedRead", "指定閱讀"), assignEvent,leftMarginButtonLinearLayout);
	}

	private void initialLeftBackToCategoryButton() {
		// Trim grows with density: 6px below 240 dpi, 9px at 240, 12px at 320 and up, so the
		// button is 43-12 = 31px tall on a 320 dpi device.
		float dpiScalDensity=1;
		if (Config.device_screenLayoutDpi >= 320) {
			dpiScalDensity = 2;
		} else if (Config.device_screenLayoutDpi >= 240)
			dpiScalDensity = 1.5f;
		int itemShowTrim = (int)(6 * dpiScalDensity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				buttonWidth, logoBarHeight - itemShowTrim);
		params.setMargins(10, 0, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Built once; later calls compute params but leave the existing button untouched.
		if(btnBackToCategory==null){
			btnBackToCategory = new Button(activity);
			btnBackToCategory.setLayoutParams(params);
			btnBackToCategory.setBackgroundResource(R.drawable.blackbuttonbg);
			btnBackToCategory.setText("目錄");
			btnBackToCategory.setTextColor(Color.WHITE);
			btnBackToCategory.setGravity(Gravity.CENTER);
			btnBackToCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			btnBackToCategory.setPadding(1, 1, 1, 1);

			btnBackToCategory.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity)activity).finish();
					}
				});
			leftMarginButtonLinearLayout.addView(btnBackToCategory);
		}


	}

	private void initialRightBookCaseSwitchButton() {
		float dpiScalDensity=1;
		if (Config.device_screenLayoutDpi >= 320) {
			dpiScalDensity = 2;
		} else if (Config.device_screenLayoutDpi >= 240)
			dpiScalDensity = 1.5f;
		int itemShowTrim = (int)(6 * dpiScalDensity);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				buttonWidth, logoBarHeight - itemShowTrim);
		params.setMargins(0, 0, 10, 0);
		// On a second call only the size is refreshed, so the label and listener set here stay
		// from the first build.
		if(btnBookCaseSwitch==null){
			btnBookCaseSwitch = new Button(activity);
			btnBookCaseSwitch.setLayoutParams(params);
			btnBookCaseSwitch.setBackgroundResource(R.drawable.blackbuttonbg);
			// categoryState 1 labels the button with the outline text, 0 with the bookshelf text
			if (categoryState == 1) {
				btnBookCaseSwitch.setText(Utility.getString("outlineDetail",
						"大綱"));
			}
			if (categoryState == 0) {
				btnBookCaseSwitch.setText("書架");
			}
			btnBookCaseSwitch.setTextColor(Color.WHITE);
			btnBookCaseSwitch.setGravity(Gravity.CENTER);
			btnBookCaseSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			btnBookCaseSwitch.setPadding(1, 1, 1, 1);
			rightMarginButtonLinearLayout.addView(btnBookCaseSwitch);
			btnBookCaseSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles between 1 and 0; any other starting value is treated like 0 and
					// becomes 1.
					if (categoryState == 1) {
						categoryState = 0;
						btnBookCaseSwitch.setText("書架");
					} else {
						categoryState = 1;
						btnBookCaseSwitch.setText(Utility.getString(
								"outlineDetail", "大綱"));
					}

					setCategoryView();

					// Messages are queued in order, so the progress dialog is shown before the
					// detail thread starts.
					if (isNewtonCase) {
						if(categoryState==0){
							loadingThread
									.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG
											.ordinal());
							loadingThread
									.sendEmptyMessage(loadingThreadAction.START_INITIAL_DETAIL_THREAD
											.ordinal());
						}else{
							loadingThread
							.sendEmptyMessage(loadingThreadAction.INITIAL_BOOK
									.ordinal());
						}


					}
				}
			});
		}else{
			btnBookCaseSwitch.setLayoutParams(params);
		}

	}

	private void initialLogo() {
		Bitmap logoImg = LoadAssetsImage.loadBitmap("library_logo.png");
		// The asset is scaled to exactly logoWidth x logoBarHeight, ignoring its aspect ratio.
		logoImg = BitmapOperation.createScaledBitmap(logoImg, logoWidth,
				logoBarHeight, true);
		logoParams = new RelativeLayout.LayoutParams(
				logoWidth, logoBarHeight);
		logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		logo = new ImageView(activity);
		logo.setBackground(new BitmapDrawable(null, logoImg));
		logo.setLayoutParams(logoParams);
		logo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				AlertDialog.Builder setup = new AlertDialog.Builder(activity);
				PackageInfo packageInfo = null;
				try {
					packageInfo = activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0);
					// A missing "okMsg" entry yields a null button label.
					setup.setTitle(Config.StringsDic.containsKey("information") ? Config.StringsDic
							.get("information") : "資訊")
							.setMessage(
									"PlatForm : "
											+ Config.platForm.toString()
											+ "\nScreenLayout : "
											+ getScreenLayout()
											+ "\nDpi : "
											+ Config.device_screenLayoutDpi
											+ "\nDpi Type : "
											+ getScreenDpiType()
											+ "\nVersion : v"
											+ packageInfo.versionName)
							.setPositiveButton(
									Config.StringsDic.get("okMsg"), null)
							.show();
				} catch (NameNotFoundException e) {
					// On failure no dialog is shown, but the long press is still consumed.
					e.printStackTrace();
				}

				return true;
			}
		});
		topBarLayout.addView(logo);
	}

	/**
	 * Maps the stored layout size to a label; an unmatched value is logged and reported as OTHER.
	 */
	private String getScreenLayout() {
		String result = "OTHER";
		if (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			result = "NORMAL";

		else if (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
			result = "SMALL";

		else if (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			result = "XLARGE";

		else if (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
			result = "LARGE";

		else if (Config.device_screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED)
			result = "UNDEFINED";
		else{
			Log.d("FliperBookCase","OTHER");
		}

		return result;
	}

	private String getScreenDpiType() {
		String result = "OTHER";

		if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_DEFAULT)
			result = "DEFAULT";

		else if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_HIGH)
			result = "HIGH";

		else if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_LOW)
			result = "LOW";

		else if (Config.device_screenLayoutDpiType == DisplayMetrics.DENSITY_MEDIUM)
			result = "MEDIUM";

		else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
			result = "XHIGH";

		return result;
	}

	private void initialTitleText() {
		textParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, logoBarHeight);
		TextView t = new TextView(activity);
		t.setText(GlobalSetting.bookCaseTitleName);
		t.setTextSize(23);
		t.setTextColor(Config.bookcaseTitleTextColor);
		t.setGravity(Gravity.CENTER);
		t.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				String version = "";
				PackageInfo packageInfo = null;
				try {
					packageInfo = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					version = packageInfo.versionName;
				} catch (NameNotFoundException e) {
				}

				AlertDialog.Builder setup = new AlertDialog.Builder(activity);
				setup.setTitle(
						Config.StringsDic.containsKey("information") ? Config.StringsDic
								.get("information") : "資訊")
						.setMessage(
								"PlatForm : " + Config.platForm.toString() + "\n"
										+ "ScreenLayout : "
										+ getScreenLayout() + "\n" + "Dpi : "
										+ Config.device_screenLayoutDpi
										+ "\nDpi Type : " + getScreenDpiType()
										+ "\n" + "Version : " + version)
						.setPositiveButton(Config.StringsDic.get("okMsg"),
								null).show();

				return true;
			}
		});
		topBarLayout.addView(t, textParams);
	}

	private void initialBookStoreButton() {
		if(bookStore==null){
			bookStore=Utility.createBarButton(activity, topBarLayout,
					Utility.getString("bookStoreMsg", "書店"), bookStoreListener,rightMarginButtonLinearLayout);
		}


	}

	private void initialCategoryButton() {
		Utility.createBarButton(activity, topBarLayout,
				Utility.getString("categoryMsg", "分類"), EnterBookCategory,rightMarginButtonLinearLayout);
	}
	private void initialSyncButton() {
		RelativeLayout rLayout = new RelativeLayout(activity);
		rLayout.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("bookcaseButton" + File.separator + "sync.png")));

		// Icon is 32 units square scaled by density, with a 10-unit right gap.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(CheckDeviceLayout.scaledRatioByDpi()*32), (int)(CheckDeviceLayout.scaledRatioByDpi()*32));
		params.gravity = Gravity.CENTER_VERTICAL;
		params.rightMargin = (int)(CheckDeviceLayout.scaledRatioByDpi()*10);
		rLayout.setOnClickListener(changeGoogleAccount);

		rightMarginButtonLinearLayout.addView(rLayout,params);
	}

	private void initialCreateBookButton() {
		Utility.createBarButton(activity, topBarLayout,
				Utility.getString("setTemplate", "設定樣版"), createBook,rightMarginButtonLinearLayout);
	}

	private void initialStartCreatingButton() {
		Utility.createBarButton(activity, topBarLayout,
				Utility.getString("startCreating", "開始創作"), createBook,leftMarginButtonLinearLayout);
	}

	private void initialUpdataButton() {
		Utility.createBarButton(activity, topBarLayout,
				Utility.getString("updata", "更新"), updataButtonClick,rightMarginButtonLinearLayout);
	}

	private void initialCreateVideoButton() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				createbuttonWidth, logoBarHeight - 3);
		params.setMargins(0, 0, 10, 0);
		Button videoButton = new Button(activity);
		videoButton.setText(Config.StringsDic.get("newEditVideo"));
		videoButton.setGravity(Gravity.CENTER);
		videoButton.setLayoutParams(params);
		videoButton.setOnClickListener(createBook);
		videoButton.setTextSize(buttonTextSize);
		videoButton.setPadding(1, 1, 1, 1);
		rightMarginButtonLinearLayout.addView(videoButton);
	}

	private void initialLoginButton() {
		btnLogin = Utility.createBarButton(activity,
				topBarLayout, (GlobalSetting.isLogIn ? Config.StringsDic
						.get("logout") : Config.StringsDic.get("login")),
				null,rightMarginButtonLinearLayout);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (GlobalSetting.isLogIn) {
					btnLogin.setText(Config.StringsDic.get("login"));
					// keep the stored account after logout
					String userId = GlobalSetting.Account;
					String pw = GlobalSetting.PassWord;
					logout();
					GlobalSetting.Account = userId;
					GlobalSetting.PassWord = pw;

				} else {
					// Stored defaults override the current account only when set; with none, login
					// starts with whatever is already stored.
					if (defaultUserID != null)
						GlobalSetting.Account = defaultUserID;
					if (defaultPassword != null)
						GlobalSetting.PassWord = defaultPassword;
					loginAtBegin(null);
				}
			}
		});

	}

	private void initialSettingButton() {
		// Setup file and its data are shared statics, loaded once and reused by later instances.
		if(SettingView.setup==null){
			SettingView.setup = new SetupFile();
		}
		if (SettingView.setupData == null)
			SettingView.setupData = SettingView.setup.readFile();
		// The stored flag chooses exactly one of the two page-turn modes; the two Config flags are
		// always set opposite.
		if(!SettingView.setupData.bookFlipperEffectDefaultEnable){
			Log.d("FliperBookCase","PageTurnEffectSmooth");
			Config.PageTurnEffectSmooth = true;
			Config.showPageTurnEffect=false;
		}else{
			Log.d("FliperBookCase","showPageTurnEffect");
			Config.PageTurnEffectSmooth = false;
			Config.showPageTurnEffect=true;
		}
		settingView = new SettingView(activity);
		settingView.setParentLayout(filperbookcase);
		settingView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
		// The setting view keeps this activity so its changes can act on the bookcase.
		settingView.paseFliperBookCase(this);

		Utility.createBarButton(activity, topBarLayout,
				Utility.getString("setting","設定"), settingView.Setup,rightMarginButtonLinearLayout);

	}
	private void initialRightSettingButton() {
		initialSettingButton();
	}



}
