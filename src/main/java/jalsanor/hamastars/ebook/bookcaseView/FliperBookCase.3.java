package jalsanor.hamastars.ebook.bookcaseView;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.EventFunction.BookImageDragEventFuntion;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.SaxXmlParser;
import jalsanor.hamastars.ebook.Loader.SaxXmlParserConference;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LibraryValidationWebService;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Bookcase screen. All setup is in ini(), which needs every runtime permission listed in onCreate
 * to be granted first. Several fields are static, so later code can reach the last created
 * instance through them.
 */
public class FliperBookCase extends Activity {
	/**書櫃背景*/
	public RelativeLayout   filperbookcase;
	private ViewFlipper				flipper,flipperDetail;
	public static FliperBookCase fliperBookCase;	
	
	/**書櫃狀態  detail(0)  normal(1)*/
	public int categoryState;

	public static Loader loader;

	private TextView categoryNameTextView;
	
	/*---------------------------------------------------------------------------------------*/
	/*                               loadingThreadAction                                      */
	/*---------------------------------------------------------------------------------------*/
	private static enum loadingThreadAction 
	{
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
		REBUILD_BOOK_CASE_WITHOUT_KEYWORD,
   	};

	public static MovingBook movingBook;
	ProgressDialog pd;
	public Handler loadingThread;
	SAXParserFactory SaxFactory;
	SAXParser SaxParser;
	SaxXmlParser saxHandler;
	SaxXmlParserConference saxConferenceHandler;
	private CommonThread commonThread;
	public static BookCache bookCache;//暫存書櫃書籍  
	
	/**
	 * These are unscaled defaults. ini() replaces logoBarHeight, createbuttonWidth, buttonWidth,
	 * logoWidth and layerHeight with values scaled by screen density.
	 */
	public static int cameraPort,logoWidth = 183,
	logoBarHeight = 43,buttonWidth = 70,layerHeight,
	createbuttonWidth = 120;
	
	/**returnUrl:進入書櫃所對應的 URL*/
	private String returnUrl;
	private boolean isShowAuthor,isShowBookName,isShowOutline,isShowIntroContent;
	private float scaledRatio;
		
	File RootDirectory;
	String currentCategoryFolderName;
	private boolean bookMovable, bookLongClickable;
	private boolean isAllsearch;
	private boolean isNewtonCase;
	public boolean DefaultShowCreateBookView;
	public Context activity;
	public static boolean IsGoEzB_BookCase = false;
	
	private BlackTextButton bookStore;
	
	private static String defaultUserID = null;
	private static String defaultPassword = null;

	/**
	 * On API 23 and above, ini() runs here only if nothing needs requesting. If any permission is
	 * missing, the request is made with code 0 and ini() is not called from onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Runtime permission checks exist only from API 23. Older versions grant permissions at
		// install time, so ini() runs straight away.
		if (Build.VERSION.SDK_INT >= 23)// 23 = M
		{
			List<String> permissionsList = new ArrayList<String>();

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
				permissionsList.add(Manifest.permission.ACCESS_NETWORK_STATE);
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
				permissionsList.add(Manifest.permission.INTERNET);
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
				permissionsList.add(Manifest.permission.GET_ACCOUNTS);
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
				permissionsList.add(Manifest.permission.RECORD_AUDIO);
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				permissionsList.add(Manifest.permission.CAMERA);

			if (permissionsList.size() > 0)
			{
				String[] permissions = new String[permissionsList.size()];
				// Copies the list into the String[] that requestPermissions expects.
				for (int count = 0; count < permissionsList.size(); count++)
				{
					permissions[count] = permissionsList.get(count);
				}
				
				ActivityCompat.requestPermissions(this, permissions, 0);
			}
			else
			{
				ini();
			}
		}
		else
		{
			ini();
		}
	}

	/**
	 * Builds the whole bookcase. It sets Config and GlobalSetting statics, reads preferences and
	 * intent extras, picks the category folder, creates the views, and then loads books in the
	 * background or in line.
	 */
	private void ini()
	{
		DebugMessage.functionLog("FliperBookCase", "ini");
		activity = this;
		GlobalSetting.currentActivity = this;
		Config.assetManager = this.getAssets();// 取得AssetManager
		Config.osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);// 取得OS版本
		Config.PackageName = getPackageName();

		Config.setPlatForm(Config.osVersion, this);
		new CheckDeviceLayout(this);

		// From Android 10, the cache root moves under the app's external files directory, in a
		// "Wellero" subfolder.
		if (Build.VERSION.SDK_INT >= 29)// Android 10 以上將 Cache 資料夾放在 App 外部檔案目錄
		{
			String Root = this.getExternalFilesDir("")+File.separator+"Wellero"+File.separator;
			Config.SDCardRoot=new File(Root);
		}

		SharedPreferences setting = getSharedPreferences(Config.sharedPreferenceName, 0);
		// 取得書本相關資料的顯示設定
		isShowAuthor = setting.getBoolean("isShowAuthor", true);
		isShowBookName = setting.getBoolean("isShowBookName", true);
		isShowOutline = setting.getBoolean("isShowOutline", true);

		isShowIntroContent = setting.getBoolean("isShowIntroContent", true);

		// 內建版處理
		if (!Config.isEBag)
		{
			Config.setVersion(getPackageName(), this);
			Config.setDirectoryPath(getPackageName(), this);// 下載路徑
		}
		// 設定語言
		Config.setStrings(this);
		// 初始化DB
		if (GlobalSetting.dataOpenHelper == null)
		{
			Log.i("FliperBookCase", "GlobalSetting.getDataOpenHelper() is Null and Create DB");
			GlobalSetting.dataOpenHelper = new SellingDataOpenHelper(activity, Config.dbName);
			GlobalSetting.dataOpenHelper.getWritableDatabase().setLocale(Locale.TAIWAN);
		}

		// The trial ends on the try date itself, because "not before" means on or after it. After
		// finish(), the return keeps the rest of the setup from running.
		if (!new Date().before(Config.getDate(Config.getTryBookCaseDate())))
		{
			Log.i("FliperBookCase", "is over try Date:" + Config.StringsDic.get("tryVerMsg"));
			new ToastMsg(this, Config.StringsDic.get("tryVerMsg"));
			finish();
			return;
		}

		if (Config.useGlobalResourceIsSingleBookTAG)
		{
			Config.resourceIsSingleBook = GlobalSetting.globalResourceIsSingleBookTAG;
			Log.d("FliperBookCase", "Config.resourceIsSingleBook = " + Config.resourceIsSingleBook);
		}

		if (Config.screenKeepOnEnable)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		if (Config.libraryValidationEnable)
		{
			SharedPreferences mypreference = getSharedPreferences(Config.sharedPreferenceName, 0);

			// VALIDATION is stored as a string, not a boolean. Any value other than "true"
			// (ignoring case) starts the web verification again.
			if (Boolean.parseBoolean(mypreference.getString("VALIDATION", "false")))// 如果mypreference.getString("VALIDATION",
																					// "false")為true
			{
				Log.d("FliperBookCase", " SharedPreferences validation is true");
			}
			else// 如果mypreference.getString("VALIDATION", "false")為false
			{
				Log.d("FliperBookCase", " SharedPreferences validation is false");
				LibraryValidationWebService verifyWS = new LibraryValidationWebService(this);
				verifyWS.doVerify(getPackageName());
			}
		}

		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

		IsGoEzB_BookCase = Config.IsGoEzB_BookCase;
		
		boolean isShowNetworkAlertEnabled = true;

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			if (extras.containsKey("DefaultShowCreateBookView"))
			{
				DefaultShowCreateBookView = extras.getBoolean("DefaultShowCreateBookView");
			}

			if (extras.containsKey("IsGoEzB_BookCase"))
			{
				IsGoEzB_BookCase = extras.getBoolean("IsGoEzB_BookCase");
			}

			if (extras.containsKey("rurl"))
			{
				returnUrl = extras.getString("rurl");
			}
			if (extras.containsKey("CameraPort"))
			{
				cameraPort = extras.getInt("CameraPort");
			}
			if (extras.containsKey("DefaultUserID"))
			{
				defaultUserID = extras.getString("DefaultUserID");
			}
			if (extras.containsKey("DefaultPassword"))
			{
				defaultPassword = extras.getString("DefaultPassword");
			}
			if (extras.containsKey("isShowNetworkAlertEnabled"))
			{
				isShowNetworkAlertEnabled = extras.getBoolean("isShowNetworkAlertEnabled");
			}
			if (extras.containsKey("RootDirectoryPath"))
			{
				Config.RootDirectoryPath = extras.getString("RootDirectoryPath");
				// Both branches further down assign RootDirectory again, so this value from the
				// extras does not outlast ini().
				RootDirectory = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator);
			}
			if (extras.containsKey("AllSearch"))
			{
				isAllsearch = true;
			}
			if (extras.containsKey("IsNewtonCase"))
			{
				isNewtonCase = extras.getBoolean("IsNewtonCase");
			}
			// Newton bookcases turn off dragging and long-click on books.
			if (isNewtonCase)
			{
				bookLongClickable = false;
				bookMovable = false;
				Log.d("FliperBookCase", "FliperBookCase.onCreate -> isNewtonCase, bookMovable = " + bookMovable + " and bookLongClickable = " + bookLongClickable);
			}

			Log.d("FliperBookCase", (this.returnUrl != null) ? "returnUrl = " + this.returnUrl : "returnUrl is null.");
		}
		else
		{
			isShowNetworkAlertEnabled = true;
		}

		Resources res = getResources();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		filperbookcase = new RelativeLayout(this);
		setContentView(filperbookcase);

		Config.ScreenWidth = Utility.getScreenSize(activity)[0];
		Config.ScreenHeight = Utility.getScreenSize(activity)[1];
		GlobalSetting.orientation = res.getConfiguration().orientation; // 得到屏幕方向
		fliperBookCase = this;
		BookImageDragEventFuntion.activity = this;
		android.os.Process.setThreadPriority(android.os.Process.myTid(), android.os.Process.THREAD_PRIORITY_DEFAULT);

		// bookCache is static, so a bookcase opened again keeps the cached books instead of
		// starting empty.
		if (bookCache == null)
			bookCache = new BookCache();// 當開啟書櫃 執行此

		logoBarHeight = (int) (43.0F * scaledRatio);
		createbuttonWidth = (int) (120.0F * scaledRatio);
		buttonWidth = (int) (70.0F * scaledRatio);

		// Each shelf layer is 30% taller than a book. For example, a bookHeight of 200 gives 260.
		layerHeight = (int) (bookCache.bookHeight * 1.3F);

		Bitmap logoImage = LoadAssetsImage.loadBitmap("library_logo.png");
		if (logoImage != null)
			logoWidth = logoBarHeight * logoImage.getWidth() / logoImage.getHeight();
		else
			logoWidth = (int) (183.0F * scaledRatio);

		// Meeting versions take the folder from the meeting room ID and do not look up the
		// category.
		if (Config.meetingVersion.equals("1.1") || Config.meetingVersion.equals("1.2"))
		{
			Log.d("FliperBookCase", "Bookcase is meeting type.");
			Config.RootDirectoryPath = Config.BaseTargetDirectoryPath + "/" + GlobalSetting.meetingRoomID + "/" + Config.defaultBookFolderName;

			RootDirectory = new File(Config.RootDirectoryPath + File.separator);
		}
		else
		{
			DebugMessage.informationLog("FliperBookCase", "ini", "一般型書櫃  CategoryType:" + GlobalSetting.latestSelectedBookCaseCategoryType + "  CategoryID:" + GlobalSetting.latestSelectedBookCaseCategoryID);

			// 讀取分類資料
			SellingCategoryData categoryData = null;
			categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);// 目前資料夾
			// Fallback order: the last selected category, then the default category, then a newly
			// inserted default category. After this, the selection globals point to the default
			// category.
			if (categoryData == null)// 目前選擇的類型為空(找不到分類)就直接用預設的分類
			{
				DebugMessage.informationLog("FliperBookCase", "ini", "找不到分類");
				categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, Config.defaultBookCaseCategoryID);
				if (categoryData == null)// 找不到預設的類型就自行新增
				{
					DebugMessage.informationLog("FliperBookCase", "ini", "找不到預設分類");
					categoryData = new SellingCategoryData(Config.defaultBookCaseCategoryID, GlobalSetting.bookCaseTitleName, "", "", Config.defaultBookCaseCategoryType, 0,
							"N", "", Config.depCode, "F", -1, -1, Config.defaultBookFolderName, "Y", "Y", GlobalSetting.Account);
					SellingDataOperator.Category.insertEBookCate(GlobalSetting.dataOpenHelper, categoryData);
				}
				currentCategoryFolderName = Config.defaultBookFolderName;
				GlobalSetting.latestSelectedBookCaseCategoryType = Config.defaultBookCaseCategoryType;
				GlobalSetting.latestSelectedBookCaseCategoryID = Config.defaultBookCaseCategoryID;
			}
			else
			{
				currentCategoryFolderName = categoryData.getFoldName();
				GlobalSetting.bookCaseTitleName = categoryData.getName();
			}
			DebugMessage.informationLog("FliperBookCase", "ini", "進入書櫃分類 CategoryType:" + GlobalSetting.latestSelectedBookCaseCategoryType + "  Name: " + GlobalSetting.bookCaseTitleName + "  CateID: "
					+ GlobalSetting.latestSelectedBookCaseCategoryID);

			// For Newton kids, the path keeps whatever RootDirectoryPath already held instead of a
			// path built from the category folder.
			if (!Config.isNewtonkids)
			{
				Config.RootDirectoryPath = Config.ModifyRootDirectoryPath + "/" + currentCategoryFolderName;
				Config.NewRootDirectoryPath = Config.ModifyRootDirectoryPath + "/" + currentCategoryFolderName;
			}
			RootDirectory = new File(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator);
		}

		DebugMessage.informationLog("FliperBookCase", "ini", "Config.RootDirectoryPath = " + Config.RootDirectoryPath);
		DebugMessage.informationLog("FliperBookCase", "ini", "Config.NewRootDirectoryPath = " + Config.NewRootDirectoryPath);
		DebugMessage.informationLog("FliperBookCase", "ini", "Config.ModifyRootDirectoryPath = " + Config.ModifyRootDirectoryPath);

		// Creates the book folder and any missing parent folders, so later reads and downloads
		// find it.
		if (RootDirectory != null)
		{
			if (!RootDirectory.exists())
			{
				File rootfile = new File(RootDirectory.toString());
				rootfile.mkdirs();
			}
		}

		// Auto-login is tried only with a network. Without one, the alert appears unless the
		// caller turned it off through isShowNetworkAlertEnabled.
		if (Config.isAutoLoginAtBookCaseEnabled && (!GlobalSetting.isLogIn))
		{
			if (Utility.isConnectingToNetwork(activity))
				new LoginThread(activity).start();
			else if (isShowNetworkAlertEnabled)
			{
				AlertMessage loginAlert = new AlertMessage(activity);
				loginAlert.setTitle(Utility.getString("networkFail", "無網路連接"));
				loginAlert.createAlertDialog();
				loginAlert.getAlertDialog().setPositiveButton(Config.StringsDic.get("okMsg"), null);
				loginAlert.getAlertDialog().setCancelable(false);
				loginAlert.getAlertDialog().show();
			}
		}
		else if (Config.loginAtBegin) 
		{
			// An intent that opens the create-book view skips the startup login.
			if (!GlobalSetting.isLogIn && (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("DefaultShowCreateBookView")))
			{
				loginAtBegin(null);
			}
		}

		 
		// A parser failure is only logged, and the parser and handler fields set after the failing
		// step stay null.
		try
		{
			SaxFactory = SAXParserFactory.newInstance();
			 
			SaxParser = SaxFactory.newSAXParser();
			
			saxHandler = new SaxXmlParser();
			 
			saxConferenceHandler = new SaxXmlParserConference();
			 
		}
		catch (Exception e)
		{
			Log.e("FliperBookCase", "parser initial error " + e.toString());
		}

		new BookEventFunction(this);

		if (Config.bookCaseNormalViewEnable)
		{
			flipper = new ViewFlipper(activity);
			filperbookcase.addView(flipper);
		}

		flipperDetail = new ViewFlipper(activity);
		flipperDetail.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		filperbookcase.addView(flipperDetail);

		loader = new Loader(this);

		if (Config.bookCaseNormalViewEnable)
		{
			movingBook = new MovingBook(activity);
			filperbookcase.addView(movingBook);
		}

		// The saved "Normal" maps to 1 and "Detail" to 0. A missing or unknown value keeps
		// Config.BookCaseCategoryState.
		categoryState = Config.BookCaseCategoryState;
		SharedPreferences mypreference = activity.getSharedPreferences(Config.sharedPreferenceName, 0);// 讀出上次使用的分類狀態
		if (mypreference.contains("CategoryState"))
		{
			String state = mypreference.getString("CategoryState", "");
			if (state.equals("Normal"))
				categoryState = 1;
			else if (state.equals("Detail"))
				categoryState = 0;
		}
		// The download queue is rebuilt only for resumable downloads that write straight into the
		// final folder.
		if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)
			reBuildDownloadQueue();
		if (!Config.isEBag)
		{
			commonThread = new CommonThread(filperbookcase, this);
		}
		else
		{
			CommonThread.setFilperbookCase(filperbookcase);
		}

		buildBar();
		if (!Config.isMeetingHub)
			flipper.addView(initialBookcase(""));

		if (Config.fliperBookCaseLoadThreadEnable)
		{
			Log.d("FliperBookCase", "fliperBookCaseLoadThread is enable.");

			pd = new ProgressDialog(activity);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(Utility.getString("loadingpleasewait", "載入中，請稍候！"));
			pd.setCancelable(false);

			// 背景載入書籍清單
			new Thread(new Runnable()
			{
				// Order matters here. The dialog is shown, the list is loaded, and the case is
				// built before the dialog is hidden. The UI work is posted to the handler because
				// this runs off the main thread.
				public void run()
				{
					loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
					loadBookList();
					if (!isAllsearch)
					{
						try
						{
							// Waits one second between listing and reloading the books, except in
							// all-search mode, which skips the reload.
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						reloadAllBook();
					}
					loadingThread.sendEmptyMessage(loadingThreadAction.BUILD_BOOK_CASE.ordinal());
					loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
					// 動態設置AES Key
					if (Config.dynamicBookAESKeyEnable && !Config.isHamaBook )
						setDecryptAESKey();
				}
			}).start();
		}
		else
		{
			Log.d("FliperBookCase", "fliperBookCaseLoadThread is disable.");

			reloadAllBook();

			buildBookCase();

			// Bar version "1" is the horizontal bookcase and needs the category view, except for
			// ExecutiveYuan builds.
			if (Config.bookCaseBarVersion.equals("1") && !Config.isExecutiveYuan)// ver1:橫向書櫃
				setCategoryView();

			if (Config.isHamaBook)
			{
				if (GlobalSetting.mgr != null && bookStore != null)
					bookStore.setEnabled(true);
			}

			// 動態設置AES Key
			if (Config.dynamicBookAESKeyEnable && !Config.isHamaBook)
				setDecryptAESKey();
		}

		

		if (Config.detectingTouchTimeOut)
		{
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			relativeLayout.bringToFront();
			// Every touch resets the idle countdown to 1800. Returning false lets the touch reach
			// the views underneath.
			relativeLayout.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					GlobalSetting.meetingHubTouchTimeoutCountdown = 1800;
					return false;
				}
			});
			filperbookcase.addView(relativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		
		// Checks whether the app was opened to import a book, after the bookcase views exist.
		ImportingBookOperation.determineAppOpeningReason(getIntent(), this);
		
		SellingCategoryData categoryData = null;
		categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
		categoryNameTextView = new TextView(this);
		categoryNameTextView.setBackgroundColor(Color.BLACK);
		categoryNameTextView.setText(categoryData.getName());
		categoryNameTextView.setGravity(Gravity.CENTER);
		categoryNameTextView.setTextColor(Color.WHITE);
		// The category name bar is half the logo bar's height and sits at the bottom of the
		// screen.
		RelativeLayout.LayoutParams barparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, logoBarHeight / 2);
		barparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		filperbookcase.addView(categoryNameTextView, barparams);

	}

}
