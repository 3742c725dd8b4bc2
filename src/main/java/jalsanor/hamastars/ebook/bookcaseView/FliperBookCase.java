/*
 * Runs the bookcase screen. It finds the current category folder and gathers that folder's books
 * from booklist.dat and from the book subfolders on storage. It merges in entries from the
 * download queue, records books the database lacks, and lays them out either as shelf pages in a
 * ViewFlipper or as a scrolling detail list. Worker threads post numbered messages to the
 * loadingThread handler, whose case numbers must stay equal to the ordinals of
 * loadingThreadAction. XmlList is the list on screen and XmlListBack the full copy that search
 * filters from; Layrlist holds the shelf layers of every page in order. When offset download is
 * on, unfinished downloads are saved in onDestroy and rebuilt into the queue by the next ini.
 */
package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.SaxXmlParser;
import jalsanor.hamastars.ebook.Loader.SaxXmlParserConference;
import jalsanor.hamastars.ebook.Loader.Unzipper;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.LoginView;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.GoogleDrive.SignInActivity;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.DownloadQueue;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.database.SellingCategoryData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.util.Date;
import java.util.Locale;
import jalsanor.hamastars.ebook.EventFunction.BookEventFunction;
import jalsanor.hamastars.ebook.EventFunction.BookImageDragEventFuntion;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.database.SellingDataOpenHelper;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LibraryValidationWebService;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.BookReadCount.CountController;
import jalsanor.hamastars.ebook.Loader.BookListSAXParser;
import jalsanor.hamastars.ebook.Web.DownloadingBook;
import jalsanor.hamastars.ebook.utility.FileOperation;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.EventFunction.FlingBookCaseEventFunction;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import java.io.FileOutputStream;
import java.io.OutputStream;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.Main;
import android.content.DialogInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.Web.HttpClient;
import jalsanor.hamastars.ebook.Web.JSONOperation;
import android.app.Dialog;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.widget.FrameLayout;
import jalsanor.hamastars.ebook.bookcaseView.SearchBar.BackgroundType;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;
import java.io.BufferedInputStream;
import jalsanor.hamastars.ebook.utility.LoginDialog;

/**
 * Lint checks for anonymous Handler subclasses and for touch listeners that never call
 * performClick are silenced for the whole activity, because loadingThread and handler are
 * anonymous Handler subclasses and touch listeners are attached below.
 */
@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class FliperBookCase extends Activity {



	/** 根目錄位置 */
	File RootDirectory;
	// Parser objects are built once in ini and reused for every index.dat and index2.dat read by
	// addAllInformation and addAllInformationConference; if creating them fails, ini only writes a
	// log line.
	SAXParserFactory SaxFactory;
	SAXParser SaxParser;
	// Shared with other classes through the static field; every ini replaces it with a new Loader
	// bound to this activity.
	public static Loader loader = null;
	/** 所有書籍的資訊清單 */
	public static BookListXml bookList;
	// Kept across activity instances and created only while still null. Its bookHeight, bookWidth
	// and imageGap drive every shelf measurement here, such as layerHeight, books per layer and
	// the drag cell size.
	public static BookCache bookCache = null;//暫存書櫃書籍  

	// The detail scroll view built by buildBookCase or reBuildBookCase; the initialDetailBooking
	// runnable builds its own scroll view and does not set this field.
	public static ScrollView ScrollByBookImage;

	// When non-empty, initialDetailBooking builds the detail list as editable with this keyword; a
	// null or empty value builds the plain list.
	String currentSearchKeyword;

	public static ArrayList<CharSequence> Categories = new ArrayList<CharSequence>();

	// Pixel height of one shelf layer. ini sets it to 1.3 times the cached book height, so 150
	// gives 195, and initialBookcase overwrites it with 210 when the marquee is on. MovingBook
	// uses it to turn vertical drag distance into whole layers.
	public static int layerHeight;

	private TextView CaseTitle;
	private LinearLayout rightMarginButtonLinearLayout;
	private LinearLayout leftMarginButtonLinearLayout;
	private RelativeLayout EditBookLayout;
	private BlackTextButton bookStore;

	//////////////////////////////////////////////////////////////////////////////////////
	private ImageView normalButton;
	private ImageView preConferenceButton;
	//==============================================================================================
	//==============================================================================================
	private ImageView conferenceButton;
	private ImageView categoryButton;

	private ViewFlipper flipper;
	private ViewFlipper flipperDetail;

	// Books per layer: screen width divided by the cached book height plus two gaps. A 1280-pixel
	// screen with height 150 and gap 10 gives 1280 / 170 = 7. Every slot-to-layer calculation
	// divides by this integer.
	private int layerBookNum;

	private ImageView Logobar;
	private ImageView leftLogobar;
	private ImageView rightLogobar;
	private ImageView logo;
	// Static bar metrics. ini rescales them by scaledRatio, and logoWidth is recalculated from the
	// logo image's aspect ratio.
	public static int logoWidth = 183;
	public static int logoBarHeight = 43;
	public static int buttonWidth = 70;
	public static int createbuttonWidth = 120;
	public static float buttonTextSize = 12;
	// Index of the shelf page the flipper shows; FlingNext and FlingPrev keep it between 0 and
	// totalCase - 1.
	private int currentCase = 0;
	private TextView categoryNameTextView = null;

	SettingView settingView;

	// Translucent cover that follows the finger while a book is dragged; recreated on
	// configuration change so its size matches the new layout.
	public static MovingBook movingBook;

	// Credentials passed in by the launching intent. They are static, so they outlive this
	// instance, and are copied into GlobalSetting right before a login dialog is shown.
	private static String defaultUserID = null;
	private static String defaultPassword = null;

	/**
	 * 搜尋目錄時所需要的資料結構
	 * 
	 */
	public class CategoryXmlData {
		public String categoryName;
		public String categoryID;
		public String parentID;

		public CategoryXmlData() {
			categoryName = "";
			categoryID = "";
			parentID = "";
		}
	}

	// One ImgObjPackage per book FilePath, shared by the shelf and detail views of the same book
	// so both can be reached together. It is cleared when this screen leaves through Close, the
	// back key or the category screen.
	public static Hashtable<String, ImgObjPackage> ImgObjDic = new Hashtable<String, ImgObjPackage>();
	MaterialView materialView;

	/*****Variables*****/
	public BookCaseDetailView bookcaseDetailLayout;
	// Static handle to the latest instance, set in ini and handed to views such as MaterialView.
	public static FliperBookCase fliperBookCase;
	// Holds the queue index of the download that should keep running when this activity is
	// destroyed; onDestroy reads it once and then sets it back to null.
	public static Bundle offsetDownloadingBundle = null;

	// Maps a book's network ID to its state icon. initialBook empties it on each run, and the
	// version check looks icons up here to mark books that have newer content.
	public static HashMap<String, ImageView> bookState = null;

	// Book list of the electronic bookmarks folder, loaded by loadBookList only when eBag
	// combining is on and this bookcase is not the bookmark folder itself.
	public static BookListXml MarkbookList;
	/** 存放BookCase容器物件的容器 */
	private ArrayList<BookCaseLayer>  Layrlist = new ArrayList<BookCaseLayer> ();

	public static boolean IsGoEzB_BookCase = false;

	private CustomWindow EditBookWindow;

	private CommonThread commonThread;
	
	// Popup dialog
	private ProgressDialog autoDownloadProgressDialog = null;
	
	// Books currently laid out, in shelf order. Search replaces it with a filtered list and
	// removeSearchedBook restores it from XmlListBack, which reloadAllBook fills as a shallow
	// copy, so both lists share the same BookXmlData objects.
	public ArrayList<BookCache.BookXmlData> XmlList = new ArrayList<BookCache.BookXmlData> ();
	
	// 書櫃內容
	public ArrayList<BookCache.BookXmlData> XmlListBack = new ArrayList<BookCache.BookXmlData> ();
	// Handler for index.dat; addAllInformation reads book name, author, outline, introduction and
	// bookmark flag from its getters after each parse.
	SaxXmlParser saxHandler;
	SaxXmlParserConference saxConferenceHandler;

	// Camera port from the launching intent, kept static for other classes to read.
	public static int cameraPort;

	
	final String DEV = "FliperBookCase";

	/** 書架最上面存放marqueeLayout的 layout。 */
	private RelativeLayout topBarLayout;
	private Button btnBackToCategory;
	private CharSequence[] fileItem;	//按鈕中顯示的檔案名稱
	private boolean[] selected;
	private String[] pathList;			//對應的檔案路徑
	// The activity itself, assigned in ini; listeners cast it back to Activity or FliperBookCase.
	public Context activity  = null;
	
	/** 存放每個分類的資訊物件的容器。 */
	private ArrayList<CategoryXmlData> categoryXmlDataList = new ArrayList<CategoryXmlData>();
	/**returnUrl:進入書櫃所對應的 URL*/
	private String returnUrl = null;

	private Unzipper unipper;
	
	//a book case show config
	private int defaultBookCase = 0;
	
	private LoginView loginView = null;
	// Number of shelf pages in the flipper, never below 1 after a build.
	private int totalCase = 1;
	// Layers per shelf page; buildBookCase and reBuildBookCase never let it fall below 7.
	private int prepareLayer = 7;
	// When true, buildBookCase sizes each page at a fixed 7 layers instead of prepareLayer.
	private boolean fliperEnable = false;
	private boolean isShowAuthor = true;
	private boolean isShowBookName = true;
	private boolean isShowOutline = true;
	private boolean isShowIntroContent = true;
	private final int prepareLayerDefault = 7;
	private Button btnBookCaseSwitch;
	private int categoryButtonWidth = 48;
	private int categoryButtonHeight = 35;
	private int normalButtonWidth = 48;
	private int normalButtonHeight = 35;
	private int detailButtonWidth = 47;
	private int detailButtonHeight = 35;
	private int closeButtonWidth = 48;
	private int closeButtonHeight = 35;
	
	// Density scale from CheckDeviceLayout, applied to bar height, button widths, the marquee and
	// shelf layers.
	private float scaledRatio = 1;

	RelativeLayout.LayoutParams settingButtonParams;
	RelativeLayout.LayoutParams createBookParams;
	RelativeLayout.LayoutParams logoBarParams;
	RelativeLayout.LayoutParams textParams;
	RelativeLayout.LayoutParams normallButtonParams;
	RelativeLayout.LayoutParams bookStoreButtonParams;
	RelativeLayout.LayoutParams bookStoreLeftButtonParams;
	RelativeLayout.LayoutParams loginButtonParams;
	RelativeLayout.LayoutParams logoBarParams2;
	RelativeLayout.LayoutParams buttonParams2;
	RelativeLayout.LayoutParams buttonParams3;
	private RelativeLayout.LayoutParams logoParams = null;
	
	// Widths of the left and right eBag bar pieces; the middle piece spans the screen width minus
	// both.
	private int leftWidth = 0;
	private int rightWidth = 0;

	RelativeLayout.LayoutParams categoryParams;
	RelativeLayout.LayoutParams categoryParamsV2;
	/**書櫃狀態  detail(0)  normal(1)*/
	public int categoryState = 1;
	private BlackTextButton btnLogin;
	private BlackTextButton btnBackToParentCategory;

	//layout components
	/**書櫃背景*/
	public RelativeLayout filperbookcase;

	String url;
	
	String currentCategoryFolderName = "";

	public Spinner categoriesapaner;
	private boolean bookMovable = true;// enable dragging of a single book

	private ImageView closeButton;
	private ImageView detailButton;

	int marqueeParamsHeight;
	int searchBarParamsHeight;
	private boolean bookLongClickable = true;// enable dragging of all books in bookcase unless it is in searching mode

	ProgressDialog pd;

	private SearchBar bookcaseSearchBarLayout;
	private SearchBar detailSearchBarLayout;
	// user-tune
	private boolean isAllsearch = false;

	private MarqueeLayer marqueeLayout;
	// Set from the IsNewtonCase extra. In this mode dragging and long clicks are off, and only the
	// view matching categoryState gets books.
	private boolean isNewtonCase = false;
	private List<SellingBookData> needUpdatedBookList = null;
	
	private ArrayList<HashMap<String, Object>> webBookList = null;
	public boolean DefaultShowCreateBookView = false;
	
	// Created with the activity on the main thread, so worker threads post view work here. Each
	// case number equals an ordinal of loadingThreadAction; reordering that enum changes which
	// case a message reaches.
	public Handler loadingThread = new Handler() {
		
	    @Override  
	    public void handleMessage(Message msg)
	    {
			switch(msg.what)
			{
				// BUILD_BOOK_CASE: lays out all books, refreshes the view buttons for bar version
				// 1 unless isExecutiveYuan, enables the bookstore button once GlobalSetting.mgr
				// exists, and opens the create-book flow when the intent asked for it.
				case 1:
					
					buildBookCase();
					if ( Config.bookCaseBarVersion.equals("1") )
		        	{	
		        		if ( !Config.isExecutiveYuan )
		        		{
		        			setCategoryView();
		        		}
		        		
		        	}
					if ( Config.isHamaBook )
					{
						if (GlobalSetting.mgr != null)
						{
							if ( bookStore != null )
							{			
								bookStore.setEnabled(true);
							}
						}
					}
					// Set from the DefaultShowCreateBookView extra; calling the listener with a
					// null view runs the same flow as tapping the create button.
					if ( DefaultShowCreateBookView )
					{
						if ( createBook != null )
						{
							createBook.onClick(null);
						}
					}
					
					break;		
				// Cases 2, 3, 5 and 6 drive the progress dialog pd, which ini creates only when
				// the load thread is enabled.
				case 2:
					//open progress dialog		
				    Log.d(DEV, "ProgressDialog.show");
		         	pd.show();
					break;
				case 3:
					//close progress dialog
					Log.d(DEV, "ProgressDialog.hide");
					pd.hide();
					break;
				// REBUILD_BOOK_CASE_WITH_KEYWORD: msg.obj is the search keyword; the detail list
				// is rebuilt as editable with that keyword.
				case 4:
					//ReBuild book case
					reBuildBookCase(true, (String)msg.obj);
					if ( Config.bookCaseBarVersion.equals("1") )
		        	{	
		        		if ( !Config.isExecutiveYuan )
		        		{		        		
		        			setCategoryView();
		        		}
		        	}
					break;
				case 5:
					pd.setMessage(msg.obj.toString());
					break;
				case 6:
					pd.setTitle(msg.obj.toString());
					break;
				// START_INITIAL_DETAIL_THREAD: builds the detail layout on a new thread, which
				// answers with case 10.
				case 7:
					
					new Thread(initialDetailBooking).start(); 
					break;
				case 8:
					Log.d("0331", "888");
					initialBook();				
					break;
				case 9:
					Log.d("0331", "999");
					cleanAllBook();
					break;
				// REQUEST_FLIPPER_DETAIL_LAYOUT: swaps the layout built by initialDetailBooking
				// into flipperDetail; an object of any other type is ignored.
				case 10:
					if (msg.obj instanceof RelativeLayout)
	        		{
	        			flipperDetail.removeAllViews();
		        		flipperDetail.addView((RelativeLayout)msg.obj);
		        		flipperDetail.requestLayout();
		        		Log.d("FliperBookCase", "flipperDetail layout attached.");
	        		}
					break;
				// REBUILD_BOOK_CASE_WITHOUT_KEYWORD: rebuilds with an empty keyword and a
				// non-editable detail list, as posted by removeSearchedBook.
				case 11:
					//ReBuild book case
					reBuildBookCase(false, "");
					if ( Config.bookCaseBarVersion.equals("1") )
		        	{	
		        		if ( !Config.isExecutiveYuan )
		        		{
		        			setCategoryView();
		        		}
		        	}
					break;
				default:
					break;
			}
	    }  
	};
	// Bookstore button. When a login is required and missing, it fills in the intent's default
	// credentials and shows the login dialog; otherwise it composes Config.webpageUrl through
	// setWebPageUrl and replaces this screen with WebPage.
	private View.OnClickListener bookStoreListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (Config.loginAtBegin && !GlobalSetting.isLogIn)
			{
				if (defaultUserID != null)
				{
					GlobalSetting.Account = defaultUserID;
				}
				
				if (defaultPassword != null)
				{
					GlobalSetting.PassWord = defaultPassword;
				}
				
				loginAtBegin(null);
			}
			else
			{
				// The URL is written only to Config, not to the intent, so it has to be set before
				// the WebPage activity starts.
				setWebPageUrl();
				Intent intent = new Intent();
				intent.setClass(activity, WebPage.class);
				intent.putExtra("pageControllerVersion", 1);
				startActivity(intent);
				((Activity)activity).finish();
			}
		}
	};
	// Back button of the bar: releases the common thread and closes this screen with a slide
	// transition.
	private View.OnClickListener bookcasePopListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.d(DEV, "finish bookcase.");
			
			// With isMeetingHub and offset download into final folders, the first download that is
			// not paused is remembered so onDestroy leaves it running instead of pausing and
			// saving it.
			if (Config.isMeetingHub && Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading)
			{
				Log.d(DEV, "Detected MeetingHub bookcase, keep downloading queue position.");
				
				if (DownloadQueue.downloadURLQueue != null && DownloadQueue.downloadURLQueue.size() > 0)
				{
					int pos = -1;
					for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++)
					{
						Thread downloadThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
						if (downloadThread != null && downloadThread instanceof DownLoader.MyDownloadThread &&
								!((DownLoader.MyDownloadThread) downloadThread).isPause())
						{
							pos = i;
							break;
						}
					}
					
					if (pos >= 0)
					{
						Log.d(DEV, "Downloading queue position is find, position = " + pos);
						offsetDownloadingBundle = new Bundle();
						offsetDownloadingBundle.putInt("DownloadingQueuePosition", pos);
					}
				}
			}
			
			commonThread.release();
			((Activity)activity).finish();
			
			// overridePendingTransition takes effect right after finish, so it follows it here;
			// the old screen slides out to the right.
			overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
		}
	};
	// Switches the conference bookcase to the in-meeting state and restarts the activity so the
	// list reloads; a tap while already in that state does nothing.
	public View.OnClickListener changeConferenceNow = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(GlobalSetting.conferenceBookCaseState==0){
		    	GlobalSetting.conferenceBookCaseState = 1;
		    	Log.d("qqq", "show 會中");
		    	setConferenceView();
				startFliperBookCaseActivity();
			}
		}
	};
	// Counterpart of changeConferenceNow for the pre-meeting state 0.
	public View.OnClickListener changeConferencePre = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(GlobalSetting.conferenceBookCaseState == 1){
		    	GlobalSetting.conferenceBookCaseState = 0;
		    	Log.d("qqq", "show 會前");
		    	setConferenceView();
				startFliperBookCaseActivity();
			}
		}
	};
	// Toggles categoryState between detail (0) and normal (1) and shows the matching flipper; no
	// books are reloaded.
	public View.OnClickListener ChangeCategory = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(categoryState==0){
				categoryState = 1;
				Log.d("qqq", "categoryState=1");
			}else{
				categoryState = 0;
				Log.d("qqq", "categoryState=0");
			}
    		setCategoryView();
		}
	};
	// OK button of NewBookV2: commits the edit, hides the dialog, then shows MaterialView,
	// creating and adding it once and afterwards only making it visible and raising it.
	View.OnClickListener newBookV2okBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			GlobalSetting.newBookV2.callEditDone();
			GlobalSetting.newBookV2.hide();
			
			if ( materialView == null )
			{
				materialView = new MaterialView( activity );
				materialView.fliperBookCase = fliperBookCase;
				materialView.initial(Config.ScreenWidth,Config.ScreenHeight);
				filperbookcase.addView( materialView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.MATCH_PARENT ));
				materialView.bringToFront();
			}else
			{
				materialView.setVisibility(View.VISIBLE);
				materialView.bringToFront();
			}
		}
	};
	// Create-book button with three routes chosen by configuration: isGChina restarts the bookcase
	// with DefaultShowCreateBookView set, noBookInfo shows MaterialView directly, and otherwise
	// the NewBookV2 dialog is shown.
	public View.OnClickListener createBook = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (Config.isGChina)
			{
				Intent intent = new Intent();
        		intent.setClass(activity, FliperBookCase.class);
        		Bundle bundle = new Bundle();

    			bundle.putBoolean("DefaultShowCreateBookView", true);
    			intent.putExtras(bundle);
    			((Activity)activity).startActivity(intent);
    			((Activity)activity).finish();
				return;
			}
			
			if ( Config.noBookInfo )
			{
				if ( materialView == null )
				{
					
					materialView = new MaterialView( activity );
					materialView.fliperBookCase = fliperBookCase;
					materialView.initial(Config.ScreenWidth,Config.ScreenHeight);
					filperbookcase.addView( materialView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.MATCH_PARENT ));
					materialView.bringToFront();
				}else
				{
					materialView.setVisibility(View.VISIBLE);
					materialView.bringToFront();
				}
				return;
			}
			
			// NewBookV2 lives in GlobalSetting and outlives this activity, so one still attached
			// to an older layout is moved into this layout and its listener is bound to this
			// instance.
			if ( GlobalSetting.newBookV2 == null )
			{
				GlobalSetting.newBookV2 = new NewBookV2( activity );
				GlobalSetting.newBookV2.setOKListener( newBookV2okBtnListener );
				filperbookcase.addView( GlobalSetting.newBookV2 );
				GlobalSetting.newBookV2.setVisibility( View.GONE );
			}else
			{
				if( GlobalSetting.newBookV2.getParent() != null )
				{
					((ViewGroup)GlobalSetting.newBookV2.getParent()).removeView( GlobalSetting.newBookV2 );
					filperbookcase.addView( GlobalSetting.newBookV2 );
					GlobalSetting.newBookV2.setOKListener( newBookV2okBtnListener );
				}
			}
			GlobalSetting.newBookV2.reset();
			GlobalSetting.newBookV2.show();
		}
	};
	// Starts whichever activity answers this custom action; no extras are passed.
	public View.OnClickListener updataButtonClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.Updata");
			startActivity(intent);
		}
	};
	// Opens the category screen with an empty bundle, clears the shared image map and closes this
	// bookcase.
	public View.OnClickListener EnterBookCategory = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
    		intent.setClass(activity, BookCategoryMain.class);
    		Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			activity.startActivity(intent);
			ImgObjDic.clear();
			((Activity)activity).finish();
		}
	};
	// Opens SignInActivity on top; this screen stays open.
	public View.OnClickListener changeGoogleAccount = new View.OnClickListener()
	{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(activity, SignInActivity.class);
				activity.startActivity(intent);
			}
	};
	// Close button: clears the image map and finishes without starting another screen.
	public View.OnClickListener Close = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ImgObjDic.clear();
			((Activity)activity).finish();
		}
	};
	// Assigned-reading button. It uses the same login gate as the bookstore button, then points
	// Config.webpageUrl at the single sign-on page with the user ID, the encoded password and the
	// AssignRead page as target.
	public View.OnClickListener assignEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{				
			if (Config.loginAtBegin && !GlobalSetting.isLogIn)
			{
				if (defaultUserID != null)
				{
					GlobalSetting.Account = defaultUserID;
				}
				
				if (defaultPassword != null)
				{
					GlobalSetting.PassWord = defaultPassword;
				}
				
				loginAtBegin(null);
			}
			else
			{
				String url = Config.HOST_URL + "PhoneWeb/AssignRead.aspx";
		    
				GlobalSetting.bookCaseTitleName = Utility.getString("assignedRead", "指定閱讀");
				
			    Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + "&sPWD=" +
			    		CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + url;			    
			    
			    Intent intent = new Intent();
				intent.setClass(activity, WebPage.class);
				((Activity)activity).startActivity(intent);
				((Activity)activity).finish();
			}
		}
	};
	
	// Builds the book detail layout off the UI thread and hands it to loadingThread
	private Runnable initialDetailBooking = new Runnable()
	{
		@Override
	    public void run()
		{
			// Only the Newton bookcase builds its detail view on this thread; any other bookcase
			// returns before touching anything.
			if(!isNewtonCase){
				return;
			}       
	        // Clearing runs on the main thread through the handler; this thread goes on without
	        // waiting for it.
	        loadingThread.sendEmptyMessage(loadingThreadAction.CLEAN_ALL_BOOK.ordinal());
	        
	        if(XmlList == null)
	        {
	        	return;
	        }
	        
	        Looper.prepare();
			
			// Queue entries become list entries only when isCreateTempDirectoryOnDownloading is
			// off, and any queued download turns off single-book dragging.
			if (!Config.isCreateTempDirectoryOnDownloading && DownloadQueue.downloadURLQueue != null)
			{
				if (DownloadQueue.downloadURLQueue.size() > 0)
				{
					bookMovable = false;
				}
				
				for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++)
				{
					boolean isExist = false;
					
					BookCache.BookXmlData book = new BookCache.BookXmlData();
					
					SellingCategoryData  category  = SellingDataOperator.Category.getCategoryByCategoryFolderName(                                  
							GlobalSetting.dataOpenHelper, DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
					// Folder of the category on screen; only queue entries of this category are
					// added to the list.
					String targetCategoryFolderName = SellingDataOperator.Category.getCategoryByCategoryID(                                  
							GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID).getFoldName();
					
					if (Config.isMeetingHub)
					{
						// Meeting bookcases place downloads under the base target path, the
						// meeting room ID and the shown category's folder.
						book.FilePath = Config.BaseTargetDirectoryPath + File.separator + GlobalSetting.meetingRoomID + File.separator + 
							targetCategoryFolderName + File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
					}
					else
					{
						// Other bookcases keep RootDirectoryPath up to and including its last
						// separator and add the entry's own category folder: with "lib/Books", a
						// file x.zip of category Novels maps to SDCardRoot/lib/Novels/x.zip.
						book.FilePath = Config.SDCardRoot + File.separator + Config.RootDirectoryPath.substring(0, Config.RootDirectoryPath.lastIndexOf(File.separator) + 1) + 
								DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName() + File.separator + DownloadQueue.downloadURLQueue.get(i).getBookFileName();
					}
					try
					{	
						// URL-decodes the built path, so %20 and + both become spaces, before it
						// is compared with XmlList paths; UTF-8 is always supported, so the catch
						// only logs.
						book.FilePath = URLDecoder.decode(book.FilePath, "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					
					Log.d(DEV, "downloading queue current url path = " + DownloadQueue.downloadURLQueue.get(i).getUrlPath());

					Log.d(DEV, "downloading book path = " + book.FilePath);
					Log.d(DEV, "downloading book category = " + DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
					// Duplicates are found by a case-insensitive path comparison, so a path
					// already in XmlList is not added twice.
					if(category.getFoldName().equalsIgnoreCase(targetCategoryFolderName))
					{
						for(BookCache.BookXmlData book2 : XmlList)
						{
							if(book2.FilePath.equalsIgnoreCase(book.FilePath))
							{
								isExist = true;
								break;
							}
						}	
						
						if(!isExist)
						{
							Log.d(DEV, "downloadPutFirst = " + Config.downloadPutFirst);
							if (Config.downloadPutFirst)
							{
								// With downloadPutFirst each entry is inserted at index 0, so the
								// last queue entry ends up first; the slot-to-queue mapping below
								// relies on that reversed order.
								XmlList.add(0, book);
							}
							else
							{
								XmlList.add(book);	
							}
						}	
						
						
					}
					
					
				}
			}
		
			// The detail list sits below the top bar and leaves half a bar height at the bottom,
			// where ini places the category name strip.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = logoBarHeight;
			params.bottomMargin = logoBarHeight / 2;
			
			ScrollView scrollView = null;
			if(currentSearchKeyword != null && !currentSearchKeyword.equalsIgnoreCase(""))
			{
				scrollView = initialBookDetail(true, currentSearchKeyword);
			}
			else
			{ 
				scrollView = initialBookDetail(false, "");
			}
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			relativeLayout.addView(scrollView, params);
			
			for(int i = 0; i < XmlList.size(); i++)
			{
				BookCache.BookXmlData book = XmlList.get(i);
				
				// Books are appended only while the detail view is selected; in the normal state
				// each book only writes a log line.
				if(categoryState==0){
					LinearLayout linearLayout = (LinearLayout)((ScrollView)relativeLayout.getChildAt(0)).getChildAt(0);
					for(int m = 0; m < linearLayout.getChildCount(); m++)
					{
						String targetCategoryFolderName = SellingDataOperator.Category.getCategoryByCategoryID(                                  
								GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID).getFoldName();
						
						if(linearLayout.getChildAt(m) instanceof BookCaseDetailView)
						{
							if (Config.isCreateTempDirectoryOnDownloading)
							{
								((BookCaseDetailView)linearLayout.getChildAt(m)).appendBook(book, bookLongClickable, null, false);				
							}
							else if(DownloadQueue.downloadURLQueue != null)
							{
								if (Config.downloadPutFirst)
								{
									// With downloadPutFirst, slot i pairs with queue entry size -
									// 1 - i: in a queue of 3, slot 0 pairs with entry 2. Its
									// thread is attached only when that entry belongs to the shown
									// category.
									if(i < DownloadQueue.downloadURLQueue.size() && DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size() - 1 - i).getCategoryFolderName().equalsIgnoreCase(targetCategoryFolderName))
									{
										((BookCaseDetailView)linearLayout.getChildAt(m)).appendBook(book, bookLongClickable,
												DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size() - 1 - i).getDownloadThread(), true);					
									}
									else
									{
										((BookCaseDetailView)linearLayout.getChildAt(m)).appendBook(book, bookLongClickable, null, false);				
									}
								}
								else
								{
									if(i >= XmlList.size() - DownloadQueue.downloadURLQueue.size() && DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName().equalsIgnoreCase(targetCategoryFolderName))
									{
										((BookCaseDetailView)linearLayout.getChildAt(m)).appendBook(book, bookLongClickable,
												DownloadQueue.downloadURLQueue.get(i).getDownloadThread(), true);					
									}
									else
									{
										((BookCaseDetailView)linearLayout.getChildAt(m)).appendBook(book, bookLongClickable, null, false);				
									}	
								}
							}
							else
							{
								((BookCaseDetailView)linearLayout.getChildAt(m)).appendBook(book, bookLongClickable, null, false);				
							}
						}
					}
				}else{
			        Log.d( "FliperBookCase", "isLoadingDetail = false." );
				}
			}
			
			// The finished layout goes back to the main thread as case 10, which swaps it into
			// flipperDetail.
			Message msg = new Message();
			msg.obj = relativeLayout;
			msg.what = loadingThreadAction.REQUEST_FLIPPER_DETAIL_LAYOUT.ordinal();
			loadingThread.sendMessage(msg);
			
			Log.d(DEV, "initialBooking thread end.");
			
			// Hides the dialog shown when the switch button started this thread.
			if (pd.isShowing())
			{
				loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
			}
			Looper.loop();
		}
	}; 
	
	private ArrayList<String> allunZipPath = new ArrayList<String>();
	File[] file;
	// Id handled by case 1 of onCreateDialog.
	private final int MUTI_CHOICE_DIALOG = 1;
		 
	
	private HashMap<Integer, String> df = new HashMap<Integer, String>();// 每本書的index對應解開後須刪除的壓縮檔Path
	private ArrayList<String> deleteTargetFilePath = new ArrayList<String>();
	// eBag category spinner. A selection writes the chosen bookcase to Config; only a change of
	// bookcase reloads booklist.dat, moves RootDirectory and refreshes all books, while
	// reselecting the current one only retitles the bar.
	private AdapterView.OnItemSelectedListener spinnerListener =new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			Log.d("OnItemSelected","start");
			
			Config.TargetBookcase = parent.getSelectedItem().toString();
			Config.PreviousBookCase = Config.TargetBookcase;
			
			// booklist.dat of the selected bookcase under SDCardRoot/ModifyRootDirectoryPath.
			String bookcaseConfigPath = Config.SDCardRoot + "/"  + Config.ModifyRootDirectoryPath + "/" + Config.TargetBookcase + "/booklist.dat";
			
			if (bookList != null && bookList.getCategories().equals(Config.TargetBookcase))
			{
				CaseTitle.setText(Config.TargetBookcase);
		    	CaseTitle.invalidate();
			}
			else
			{
				bookList = new BookListXml(bookcaseConfigPath);   
				CaseTitle.setText(Config.TargetBookcase);
		    	CaseTitle.invalidate();
				
				RootDirectory = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + Config.TargetBookcase + File.separator);//change the root directory of file
				
				reFreshAllBook();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	// Message codes of the login handler below, which is handed to LoginDialog and LoginThread.
	private final int LOGIN_OK = 1;
	private final int LOGIN_CANCEL = 2;
	// ui update button
	private final int UPDATE_BUTTON_TEXT = 3;
	private final int UPDATE_BUTTON_TEXT_AND_CLEAN_DATA = 4;
	
	// Login flow on the main thread: LOGIN_OK starts a login, LOGIN_CANCEL may close the screen,
	// and the two update codes rename the login button to logout.
	private Handler handler = new Handler()
	{
	    @Override  
		public void handleMessage(Message msg)
	    {
	    	if(msg.what == LOGIN_OK)
	    	{
	    		// With the network check on and no network, an alert is shown; the login still
	    		// succeeds offline when the entered account and password equal those stored in
	    		// shared preferences. Online, LoginThread starts normally.
	    		if ( Config.checkNetworkEnable )
	    		{
					if(Utility.isConnectingToNetwork(activity))
					{
						GlobalSetting.hasNetwork = true;
					
					}
					else
					{
						GlobalSetting.hasNetwork = false;
						new AlertDialog.Builder(activity)
				        .setTitle("錯誤")
				        .setMessage("請檢查當前是否已連上網路！")
				        .setPositiveButton(Utility.getString("okMsg", "確定"), null)		        
				        .show();
					}
					if(GlobalSetting.hasNetwork)
			    	{
						LoginThread loginThread = new LoginThread(activity);
				    	loginThread.setFliperCaseLoginHandler(handler);
				    	loginThread.start();
			    	}
					else
					{
						SharedPreferences sp = activity.getSharedPreferences(Config.sharedPreferenceName, 
								Context.MODE_PRIVATE);
						String account = sp.getString("Account", "");
						String password = sp.getString("Password", "");
						
						// Offline match: message 1 goes straight to the LoginThread's handler and
						// the thread itself is never started. A mismatch does nothing beyond the
						// alert already shown.
						if(GlobalSetting.Account.equals(account) && GlobalSetting.PassWord.equals(password))
						{
							Log.d(DEV,"登入成功");
							LoginThread loginThread = new LoginThread(activity);
					    	loginThread.setFliperCaseLoginHandler(handler);
					    	
					    	Message msg_log = new Message();
					    	msg_log.what = 1;
					    	loginThread.handler.sendMessage(msg_log);
						}
					}	
	    		}
	    		else
	    		{	    			
	    			LoginThread loginThread = new LoginThread(activity);
			    	loginThread.setFliperCaseLoginHandler(handler);
			    	loginThread.start();
				}
	    	}
	    	else if(msg.what == LOGIN_CANCEL)
	    	{
	    		// Closes the bookcase only when errorLoginFinish is configured; otherwise a
	    		// cancelled login leaves the screen as it is.
	    		if(Config.errorLoginFinish)
	    			((Activity)activity).finish();
	    	}	
	    	else if(msg.what == UPDATE_BUTTON_TEXT)
	    	{
	    		if(btnLogin != null)
	    			btnLogin.setText(Utility.getString("logout", "登出"));
	    	}
	    	else if(msg.what == UPDATE_BUTTON_TEXT_AND_CLEAN_DATA)
	    	{
	    		if(btnLogin != null)
	    			btnLogin.setText(Utility.getString("logout", "登出"));
	    		
	    		// When deleting the previous user's books is enabled, every book, category and
	    		// saved download is removed and the bookcase restarts empty.
	    		if (Config.isDeletePreviousUserBooksAfterLoginEnabled)
		    	{
		    		deleteAllBooks();
		    		Intent fileIntent = new Intent();
		    		fileIntent.setClass(activity, FliperBookCase.class);
		    		
		    		((Activity)activity).finish(); 
		    		activity.startActivity(fileIntent);
		    	}
	    	}
	    }
	};

    // Ordinals are the what codes of loadingThread, from DO_NOTHING = 0 to
    // REBUILD_BOOK_CASE_WITHOUT_KEYWORD = 11; adding or moving a constant shifts every code after
    // it.
    private enum loadingThreadAction {
        DO_NOTHING,
        BUILD_BOOK_CASE,
        SHOW_PROGRESS_DIALOG,
        HIDE_PROGRESS_DIALOG,
        REBUILD_BOOK_CASE_WITH_KEYWORD,
        SET_PROGRESS_DIALOG_MESSAGE,
        SET_PROGRESS_DIALOG_TITLE,
        START_INITIAL_DETAIL_THREAD,
        INITIAL_BOOK, CLEAN_ALL_BOOK,
        REQUEST_FLIPPER_DETAIL_LAYOUT,
        REBUILD_BOOK_CASE_WITHOUT_KEYWORD;
    }

	// Sets a full-screen window and, on Android 6 and later, requests every listed runtime
	// permission still missing. ini runs at once when nothing is missing; otherwise
	// onRequestPermissionsResult runs it.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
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
				for (int count = 0; count < permissionsList.size(); count++)
				{
					permissions[count] = permissionsList.get(count);
				}
				
				// Request code 0; the result callback calls ini whether or not the permissions
				// were granted.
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

	// Builds the whole screen. Order matters: configuration, language and database come first,
	// then the category and RootDirectory, then the view stack, then the top bar, and last the
	// book list, loaded on a worker thread or inline.
	private void ini()
	{
		DebugMessage.functionLog("FliperBookCase", "ini");
		activity = this;
		GlobalSetting.currentActivity = this;
		Config.assetManager = this.getAssets();// 取得AssetManager
		Config.osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);// 取得OS版本
		Config.PackageName = getPackageName();

		// Platform and device layout detection feed scaledRatio and the dpi values that later size
		// the bar buttons.
		Config.setPlatForm(Config.osVersion, this);
		new CheckDeviceLayout(this);

		// From Android 10, the cache root moves under the app's external files directory, in a
		// "Wellero" subfolder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)// Android 10 以上將 Cache 資料夾放在 App 外部檔案目錄
		{
			String Root = this.getExternalFilesDir("")+File.separator+"Wellero"+File.separator;
			Config.SDCardRoot=new File(Root);
		}

		SharedPreferences setting = getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		// 取得書本相關資料的顯示設定
		isShowAuthor = setting.getBoolean("isShowAuthor", true);
		isShowBookName = setting.getBoolean("isShowBookName", true);
		isShowOutline = setting.getBoolean("isShowOutline", true);

		isShowIntroContent = setting.getBoolean("isShowIntroContent", true);

		// 內建版處理
		if (!Config.isEBag)
		{
			// Builds that are not eBag take version and download paths from the package name.
			Config.setVersion(getPackageName(), this);
			Config.setDirectoryPath(getPackageName(), this);// 下載路徑
		}
		// 設定語言
		Config.setStrings(this);
		// 初始化DB
		if (GlobalSetting.dataOpenHelper == null)
		{
			// The database helper is static and created only the first time; later bookcases reuse
			// it.
			Log.i("FliperBookCase", "GlobalSetting.getDataOpenHelper() is Null and Create DB");
			GlobalSetting.dataOpenHelper = new SellingDataOpenHelper(activity, Config.dbName);
			GlobalSetting.dataOpenHelper.getWritableDatabase().setLocale(Locale.TAIWAN);
		}

		// Trial check: from the configured try date onward a toast is shown and the activity
		// finishes before any view is built.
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

		// Library validation: a stored VALIDATION string of "true" skips the web check; anything
		// else, including a missing key, runs the check for this package.
		if (Config.libraryValidationEnable)
		{
			SharedPreferences mypreference = getSharedPreferences(Config.sharedPreferenceName, 0);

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

		// Config supplies the default; an IsGoEzB_BookCase extra overrides it below.
		IsGoEzB_BookCase = Config.IsGoEzB_BookCase;
		
		boolean isShowNetworkAlertEnabled = true;

		// Launch options from the intent; absent keys keep their defaults, and with no extras the
		// network alert stays on.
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
			// A RootDirectoryPath extra sets RootDirectory here, but both the meeting and the
			// category branch below assign RootDirectory again.
			if (extras.containsKey("RootDirectoryPath"))
			{
				Config.RootDirectoryPath = extras.getString("RootDirectoryPath");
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

		// requestWindowFeature must come before setContentView, so the window flags are applied
		// again right before the root layout is installed.
		Resources res = getResources();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		filperbookcase = new RelativeLayout(this);
		setContentView(filperbookcase);

		// Screen size is measured once the root layout is set and kept in Config for every later
		// width calculation.
		Config.ScreenWidth = Utility.getScreenSize(activity)[0];
		Config.ScreenHeight = Utility.getScreenSize(activity)[1];
		GlobalSetting.orientation = res.getConfiguration().orientation; // 得到屏幕方向
		// BookImageDragEventFuntion reaches this activity through its static field.
		fliperBookCase = this;
		BookImageDragEventFuntion.activity = this;
		android.os.Process.setThreadPriority(android.os.Process.myTid(), android.os.Process.THREAD_PRIORITY_DEFAULT);

		if (bookCache == null)
			bookCache = new BookCache();// 當開啟書櫃 執行此

		// Bar metrics scale with density: at a scaledRatio of 1.5 the bar is 64 pixels high (43 ×
		// 1.5 = 64.5, truncated), create buttons are 180 wide and other buttons 105.
		logoBarHeight = (int) (43.0F * scaledRatio);
		createbuttonWidth = (int) (120.0F * scaledRatio);
		buttonWidth = (int) (70.0F * scaledRatio);

		layerHeight = (int) (bookCache.bookHeight * 1.3F);

		// The logo keeps its aspect ratio at bar height: a 366 × 86 image with a 64-pixel bar
		// gives 64 × 366 / 86 = 272. Without the asset a scaled 183 is used.
		Bitmap logoImage = LoadAssetsImage.loadBitmap("library_logo.png");
		if (logoImage != null)
			logoWidth = logoBarHeight * logoImage.getWidth() / logoImage.getHeight();
		else
			logoWidth = (int) (183.0F * scaledRatio);

		// Meeting versions 1.1 and 1.2 read books from the meeting room folder under the base
		// target path, without the SDCardRoot prefix the other branch uses.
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
			// Category lookup with two fallbacks: the selected ID, then the default ID, and if
			// that is missing too a default category row is inserted. In both fallback cases
			// GlobalSetting's selection is reset to the default category.
			categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);// 目前資料夾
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

			// Except for isNewtonkids, the root becomes ModifyRootDirectoryPath/<category folder>,
			// and RootDirectory sits under SDCardRoot.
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

		// The root folder is created if missing, so reloadAllBook has a folder to list.
		if (RootDirectory != null)
		{
			if (!RootDirectory.exists())
			{
				File rootfile = new File(RootDirectory.toString());
				rootfile.mkdirs();
			}
		}

		// Automatic login runs only when not logged in: online it starts LoginThread, offline it
		// may show an alert. Otherwise loginAtBegin shows the dialog, unless the intent carries
		// DefaultShowCreateBookView.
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
			if (!GlobalSetting.isLogIn && (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("DefaultShowCreateBookView")))
			{
				loginAtBegin(null);
			}
		}

		 
		try
		{
			// The SAX parser and both handlers are shared by every book read; a failure here is
			// only logged.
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

		// Views are added bottom to top: the shelf flipper, the detail flipper, the moving-book
		// ghost, then the top bar and category strip, so the ghost draws over both book views.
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

		// categoryState starts from Config and is replaced by the last saved Normal or Detail
		// choice; many bar versions in buildBar replace it again from SettingView.setupData.
		categoryState = Config.BookCaseCategoryState;
		SharedPreferences mypreference = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);// 讀出上次使用的分類狀態
		if (mypreference.contains("CategoryState"))
		{
			String state = mypreference.getString("CategoryState", "");
			if (state.equals("Normal"))
				categoryState = 1;
			else if (state.equals("Detail"))
				categoryState = 0;
		}
		// The saved download queue is restored before any book is laid out, so initialBook can
		// merge unfinished downloads into the list.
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

		// buildBar needs flipperDetail, and flipper when the normal view is on, to exist already,
		// because setCategoryView changes their visibility.
		buildBar();
		// A first shelf page without books so the normal view has content before the list loads;
		// buildBookCase later replaces all pages.
		if (!Config.isMeetingHub && Config.bookCaseNormalViewEnable)
			flipper.addView(initialBookcase(""));

		// Background loading: the worker shows the dialog, loads the list, then posts
		// BUILD_BOOK_CASE and HIDE_PROGRESS_DIALOG, which the handler runs in that order.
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
				public void run()
				{
					loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
					loadBookList();
					if (!isAllsearch)
					{
						try
						{
							// Waits one second before scanning folders; in all-search mode neither
							// the wait nor the folder scan runs.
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
			// Without the load thread the same steps run inline on the main thread, and no
			// progress dialog is created.
			Log.d("FliperBookCase", "fliperBookCaseLoadThread is disable.");

			reloadAllBook();

			buildBookCase();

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

		

		// An invisible full-screen layer resets the idle countdown to 1800 on touch. Returning
		// false passes the event to the views underneath; since the layer declines the down event,
		// only the start of each gesture resets the countdown.
		if (Config.detectingTouchTimeOut)
		{
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			relativeLayout.bringToFront();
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

		
		// Passes the launching intent to ImportingBookOperation to decide why the app was opened.
		ImportingBookOperation.determineAppOpeningReason(getIntent(), this);
		
		// Bottom strip naming the current category, half a bar high; the book views keep a bottom
		// margin of the same size so it covers none of their content.
		SellingCategoryData categoryData = null;
		categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
		categoryNameTextView = new TextView(this);
		categoryNameTextView.setBackgroundColor(Color.BLACK);
		// A meeting-type bookcase looks up no category above, so its selected category may have
		// no row; the bar then names the default category, whose folder the meeting bookcase shows.
		categoryNameTextView.setText(categoryData != null ? categoryData.getName() : Config.defaultBookCategoryName);
		categoryNameTextView.setGravity(Gravity.CENTER);
		categoryNameTextView.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams barparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, logoBarHeight / 2);
		barparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		filperbookcase.addView(categoryNameTextView, barparams);

	}

	// Uses the AES key stored under cipherKey; when it is missing or empty, CipherUtility is asked
	// to obtain one, with loadingThread and the preferences passed along.
	private void setDecryptAESKey() {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(Config.sharedPreferenceName,
				Context.MODE_PRIVATE);
		if (!sharedPreferences.contains("cipherKey") || sharedPreferences.getString("cipherKey", "").length() == 0) {
			Log.d("FliperBookCase", "cipherKey not exist.");
			new CipherUtility().setAESKeyRunnable(loadingThread, sharedPreferences);
		} else {
			Log.d("FliperBookCase", "cipherKey is exist.");
			Config.AESKey = sharedPreferences.getString("cipherKey", "");
		}
	}

	// A new launch while this screen is open restarts it: the file comes from importedFilePath,
	// else EXTRA_STREAM, else the intent data, and is passed as the uri extra to a fresh
	// FliperBookCase.
	@Override
	protected void onNewIntent(Intent intent) {
		DebugMessage.functionLog("FliperBookCase", "onNewIntent");
		Intent i = new Intent();
		Uri uri = null;
		String strUri = null;

		if (intent.getExtras() != null && intent.getExtras().containsKey("importedFilePath")) {
			strUri = intent.getExtras().getString("importedFilePath");
		} else {
			if (intent.getExtras() != null) {
				uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
			}

			if (uri == null) {
				uri = intent.getData();
			}
			if (uri != null) {
				// A stream or data URI is turned into a file-system path before it is passed on.
				strUri = FileOperation.getRealPathFromURI(activity, uri);
			}
		}

		// Only paths longer than 11 characters are passed on; a shorter or null path restarts the
		// bookcase without a file.
		if (strUri != null && strUri.length() > 11) {
			Log.d("FliperBookCase", "onNewIntent uri = " + strUri);
			i.putExtra("uri", strUri);
		}

		i.setClass(this, FliperBookCase.class);

		this.finish();

		startActivity(i);

	}

	/**
	 * 重建下載清單。
	 */
	private void reBuildDownloadQueue() {
		// Restores downloads saved by onDestroy, each as
		// index;urlPath;categoryFolder;offset;totalSize. An entry is kept when offset differs from
		// total or is 0 or less: "2;a/x.zip;Novels;4096;10240" is kept and resumes at 4096, while
		// "0;a/y.zip;Novels;500;500" counts as finished and is dropped.
		DebugMessage.functionLog("FliperBookCase", "reBuildDownloadQueue");
		SharedPreferences sharedPreferences = activity.getSharedPreferences(Config.sharedPreferenceName,
				Context.MODE_PRIVATE);
		if (!sharedPreferences.contains("DownloadQueue")) {
			Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> SharedPreferences not contains DownloadQueue.");
			return;
		}

		Set<String> downloadQueueSet = sharedPreferences.getStringSet("DownloadQueue", new HashSet<String>());
		Log.d("FliperBookCase", "SharedPreferences.downloadQueueSet.size = " + downloadQueueSet.size());
		if (downloadQueueSet.size() == 0) {
			Log.d("FliperBookCase", "FliperBookCase.reBuildDownloadQueue -> downloadQueueSet.size = 0.");
			return;
		}

		// The saved set is merged only into an empty queue; if downloads are already queued it is
		// ignored, and in both cases the key is removed at the end.
		if (DownloadQueue.downloadURLQueue == null || DownloadQueue.downloadURLQueue.size() == 0) {
			DownloadQueue.downloadURLQueue = new ArrayList<DownloadingBook>();
			DownLoader downloader = new DownLoader(activity);
			Iterator<String> iterator = downloadQueueSet.iterator();
			ArrayList<String> queueList = new ArrayList<String>();
			while (iterator.hasNext()) {
				queueList.add(iterator.next());
			}

			// The leading index field is not read; order comes from the set's iteration order
			// walked backwards, and a string set gives no fixed order.
			for (int i = queueList.size() - 1; i >= 0; i--) {
				String queueData = queueList.get(i);
				String strData[] = queueData.split(";");
				Log.d("FliperBookCase", "queueData = " + queueData);
				// Strings with fewer than five fields are skipped, and a field that is not a
				// number only logs its exception.
				if (strData.length >= 5) {
					try {
						if (Integer.parseInt(strData[3]) != Integer.parseInt(strData[4])
								|| (Integer.parseInt(strData[3]) <= 0)) {
							DownloadingBook downBook = new DownloadingBook(strData[1], strData[2], "");
							downBook.setDownloadThread(downloader.new MyDownloadThread(Integer.parseInt(strData[3]),
									Integer.parseInt(strData[4]), downBook.getUrlPath()));
							DownloadQueue.downloadURLQueue.add(downBook);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Removed after reading, so each saved queue is restored at most once.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("DownloadQueue");
		editor.commit();
	}

	private void initialLCdecrypt() {
		InputStream input = Config.lcde.get_path_content_inputstream("play-list.txt");
		if (input == null) {
			Log.i("FliperBookCase", "play-list.txt not found");
		} else {
			try {
				DataInputStream dataInputStream = new DataInputStream(input);
				BufferedReader reader = new BufferedReader(new InputStreamReader(dataInputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					StringTokenizer str = new StringTokenizer(line, "\t");
					Log.i("FliperBookCase", "title:" + str.nextToken() + " cover_jpg:" + str.nextToken() + " singer:"
							+ str.nextToken());
				}
				dataInputStream.close();
			} catch (Exception e) {
				Log.e("FliperBookCase", "Error: " + e.getMessage());
			}
		}
	}

	/**
	 * 刪除所有書籍。
	 */
	public void deleteAllBooks() {
		// Wipes the local library: saved downloads, both database tables, the in-memory queue and
		// the whole ModifyRootDirectoryPath folder with its books.
		DebugMessage.functionLog("FliperBookCase", "deleteAllBooks");
		SharedPreferences sharedPreferences = activity.getSharedPreferences(Config.sharedPreferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("DownloadQueue");
		editor.commit();
		SellingDataOperator.Books.truncate(GlobalSetting.dataOpenHelper);
		SellingDataOperator.Category.truncate(GlobalSetting.dataOpenHelper);
		if (DownloadQueue.downloadURLQueue != null) {
			DownloadQueue.downloadURLQueue.clear();
		}
		FileOperation.delFolder(Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause keep GlobalSetting's current activity and background flag in step
		// with this screen.
		GlobalSetting.isAppGoBackground = false;
		GlobalSetting.currentActivity = this;
	}

	@Override
	public void onPause() {
		Log.d("FliperBookCase", "onPause");
		GlobalSetting.currentActivity = null;
		GlobalSetting.isAppGoBackground = true;
		if (unipper != null && unipper.progressDialog != null)
			unipper.progressDialog.dismiss();
		super.onPause();
	}

	// With offset download into final folders, every queued download except the one at
	// DownloadingQueuePosition is paused and saved as
	// index;urlPath;categoryFolder;offset;totalSize for reBuildDownloadQueue. An empty queue saves
	// an empty set; with offset download off, any saved queue is removed.
	@Override
	public void onDestroy() {
		Log.d("FliperBookCase", "onDestroy");
		IsGoEzB_BookCase = false;
		SharedPreferences sharedPreferences = activity.getSharedPreferences(Config.sharedPreferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading) {
			Log.d("FliperBookCase", "Offset download is enable.");
			if (DownloadQueue.downloadURLQueue != null) {
				if (DownloadQueue.downloadURLQueue.size() > 0) {
					int curIndex = -1;
					// curIndex stays -1 unless the back button or setWebPageUrl recorded a running
					// download; that entry is neither paused nor saved.
					if (offsetDownloadingBundle != null && offsetDownloadingBundle.containsKey("DownloadingQueuePosition")) {
						curIndex = offsetDownloadingBundle.getInt("DownloadingQueuePosition");
						offsetDownloadingBundle = null;
					}
					Set<String> downloadQueueSet = new HashSet<String>();
					for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
						Thread downloadingThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
						if (downloadingThread != null && downloadingThread instanceof DownLoader.MyDownloadThread
								&& i != curIndex)
							((DownLoader.MyDownloadThread) downloadingThread).pause();
					}
					for (int i = 0; i < DownloadQueue.downloadURLQueue.size(); i++) {
						if (i != curIndex) {
							String categoryFolderName = DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName();
							String urlPath = DownloadQueue.downloadURLQueue.get(i).getUrlPath();
							int downloadOffset = 0, totalSize = 0;
							Thread downloadingThread = DownloadQueue.downloadURLQueue.get(i).getDownloadThread();
							// A thread of another type saves offset and total as 0, which
							// reBuildDownloadQueue keeps and restarts from the beginning.
							if (downloadingThread != null && downloadingThread instanceof DownLoader.MyDownloadThread) {
								DownLoader.MyDownloadThread downLoaderThread = (DownLoader.MyDownloadThread) downloadingThread;
								downloadOffset = downLoaderThread.getDownloadOffset();
								totalSize = downLoaderThread.getTotalSize();
							}
							String downloadingData = i + ";" + urlPath + ";" + categoryFolderName + ";" + downloadOffset
									+ ";" + totalSize;
							Log.d("FliperBookCase", "paused queue data = " + downloadingData);
							downloadQueueSet.add(downloadingData);
						}
					}
					editor.putStringSet("DownloadQueue", downloadQueueSet);
					editor.commit();
				} else {
					Log.d("FliperBookCase", "DownloadQueue is empty.");
					editor.putStringSet("DownloadQueue", new HashSet<String>());
					editor.commit();
				}
			} else {
				Log.d("FliperBookCase", "DownloadQueue is null.");
			}
		} else {
			Log.d("FliperBookCase", "Offset download is disable.");
			if (sharedPreferences.contains("DownloadQueue")) {
				editor.remove("DownloadQueue");
				editor.commit();
			}
		}

		if (pd != null)
			pd.dismiss();

		super.onDestroy();
		// Records when this screen closed, as a System.nanoTime value.
		GlobalSetting.preStateTime = System.nanoTime();
	}

	/* 按下後退鍵的觸發事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: an open MaterialView or NewBookV2 overlay is closed first and the screen
		// stays. Otherwise read counts may be uploaded, the image map is cleared, RESULT_OK is
		// set, the screen finishes, and returnUrl, if passed in, is opened with ACTION_VIEW.
		if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
			if (materialView != null && materialView.getVisibility() == View.VISIBLE) {
				materialView.setVisibility(View.GONE);
				return true;
			} else if (GlobalSetting.newBookV2 != null && GlobalSetting.newBookV2.getVisibility() == View.VISIBLE) {
				GlobalSetting.newBookV2.setVisibility(View.GONE);
				return true;
			} else if (!Config.isEBag && !this.getPackageName().equals("TWTalent.eBook") && GlobalSetting.isLogIn
					&& Config.bookCountEnable) {
				// Read counts are sent only when logged in with counting enabled, outside eBag and
				// outside one excluded package.
				CountController controller = new CountController(activity);
				controller.clientServerWithoutResetLogin.start();
			}
			ImgObjDic.clear();
			((Activity) activity).setResult(RESULT_OK);
			finish(); // 結束目前的Activity
			System.gc();

			// A failure to open returnUrl, such as no app handling the URI, is silently dropped.
			if (returnUrl != null) {
				Log.d("FliperBookCase", "onKeyDown in FliperBookCase returnUrl = " + returnUrl);
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(returnUrl));
					startActivity(intent);
				} catch (Exception e) {

				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Runs ini after the permission dialog regardless of the answers.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ini();
	}

	// Remeasures the screen, rebuilds the moving-book ghost at the new size, lets MaterialView
	// relayout, and rebuilds all pages and the detail list without a keyword.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("FliperBookCase", "onConfigurationChanged");
		Config.ScreenWidth = Utility.getScreenSize(activity)[0];
		Config.ScreenHeight = Utility.getScreenSize(activity)[1];
		if (Config.bookCaseNormalViewEnable) {
			if (movingBook != null) {
				movingBook.removeAllViews();
				filperbookcase.removeView(movingBook);
				movingBook = null;
			}
			movingBook = new MovingBook(this.activity);
			filperbookcase.addView(movingBook);
		}
		if (materialView != null) {
			materialView.onConfigurationChanged(newConfig, Config.ScreenWidth, Config.ScreenHeight);
		}
		reBuildBookCase(false, "");
	}

	// Rereads the books into XmlList and places them on the existing layers; unlike buildBookCase,
	// page and layer counts are not recalculated.
	public void reFreshAllBook() {
		XmlList.clear();
		categoryXmlDataList.clear();
		reloadAllBook();
		initialBook();
	}

	// Chooses the booklist file behind bookList: the eBag bookmark folder, the category root, or,
	// for an all-search category bookcase, the root booklist.xml whose books go into XmlListBack
	// instead.
	public void loadBookList() {
		if (Config.isEBagCombineEBook && Config.isEBagInBookMark) {
			bookList = new BookListXml(RootDirectory.toString() + "/" + "booklist.dat");
			Log.d("eBagBookList", "isEBagInBookMark =>  BookList = new BookListXml(" + RootDirectory.toString() + "/"
					+ "booklist.dat)");
		} else {
			if (Config.isEBagCombineEBook && !Config.isEBagInBookMark) {
				String eBagXmlPath = Config.SDCardRoot.toString() + "/" + Config.ModifyRootDirectoryPath.toString() + "/"
						+ Config.ElectronicBookmarks + "/" + "booklist.dat";
				MarkbookList = new BookListXml(eBagXmlPath);
				Log.d("eBagBookList", "BookList = new BookListXml(" + eBagXmlPath + ")");
			}
			if (Config.isBookCategory) { // 是否分類
				if (isAllsearch) {
					Log.d("FliperBookCase", "FliperBookCase.loadBookList isAllsearch = " + isAllsearch
							+ ", load root xml(booklist.xml)");
					try {
						// All-search entries are appended to XmlListBack and bookList is left
						// unchanged; a parse failure is logged and adds nothing.
						InputStream is = new FileInputStream(
								Config.SDCardRoot.getAbsoluteFile() + "/" + Config.ModifyRootDirectoryPath + "/booklist.xml");
						BookListSAXParser parser1 = new BookListSAXParser();
						SAXParserFactory.newInstance().newSAXParser().parse(is, parser1);
						ArrayList<HashMap<String, String>> list1 = parser1.bookList;

						for (int i = 0; i < list1.size(); i++) {
							HashMap<String, String> book = list1.get(i);
							String path1 = book.get("FilePath").toString();
							BookCache.BookXmlData data = new BookCache.BookXmlData();
							data.FilePath = path1;
							data.BookName = book.get("BookName").toString();
							data.Author = book.get("Author").toString();
							data.Outline = book.get("Outline").toString();
							data.Introduction = book.get("Introduction").toString();
							XmlListBack.add(data);
							Log.d("FliperBookCase", "FliperBookCase.loadBookList backup path = " + path1);
						}
						list1.clear();
					} catch (ParserConfigurationException e) {
						Log.e("FliperBookCase",
								"load isAllsearch booklist.xml failed. ParserConfigurationException\n" + e.toString());
					} catch (SAXException e) {
						Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. SAXException\n" + e.toString());
					} catch (IOException e) {
						Log.e("FliperBookCase", "load isAllsearch booklist.xml failed. IOException\n" + e.toString());
					}
				} else {
					// 讀取booklist顯示書籍
					bookList = new BookListXml(RootDirectory.toString() + "/" + "booklist.dat");
				}
				Log.d("isBookCategory", "BookList:" + RootDirectory.toString() + "/" + "booklist.dat");
			} else {
				// 讀取booklist顯示書籍
				bookList = new BookListXml(RootDirectory.toString() + "/" + "booklist.dat");
				Log.d("0221", "loadBookList() BookList:" + RootDirectory.toString() + "/" + "booklist.dat");
				Log.d("isBookCategory", "BookList:" + RootDirectory.toString() + "/" + "booklist.dat");
			}
		}
	}

	/**
	 * 上方及下方的背景底色。
	 */
	public void changeBackgroundType() {
		// Probes for the type1 bar image and leaves the background unchanged without it. The style
		// number comes from bookCaseBackgroundStyle, default 1, and is applied to the top bar,
		// every layer and the marquee.
		try {
			Config.assetManager.open(
					"drawable" + File.separator + "bookcaseBg" + File.separator + "type" + 1 + File.separator + "bar.jpg");
		} catch (IOException e) {
			return;
		}
		SharedPreferences sharedPreferences = getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		int backgroundStyle = sharedPreferences.getInt("bookCaseBackgroundStyle", 1);
		String pathTopBg = "bookcaseBg" + File.separator + "type" + Integer.toString(backgroundStyle) + File.separator
				+ "bar.jpg";

		topBarLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(pathTopBg)));

		for (int i = 0; i < Layrlist.size(); i++) {
			Layrlist.get(i).changeBackgroundType();
		}
		if (Config.isMarqueeEnable) {
			marqueeLayout.changeBackgroundType();
		}
	}

	// Same as buildBookCase, but passes authorSetting as the editable flag and the keyword to the
	// detail list and search bars, then realigns the bar logo for the current width.
	public void reBuildBookCase(boolean authorSetting,
								String categoryOrderKey) {
		Log.d("FliperBookCase", "reBuildBookCase");
		layerBookNum = Config.ScreenWidth /
				(bookCache.bookHeight + bookCache.imageGap * 2);
		// Layers per page: 30 books at 7 per layer give 30 / 7 + 1 = 5, raised to 7; 100 books
		// give 15. A page then holds more books than the list, so totalCase works out to 1.
		prepareLayer = XmlList.size() / layerBookNum + 1;
		if (prepareLayer < 7) {
			prepareLayer = 7;
		}
		totalCase = XmlList.size() / (layerBookNum * prepareLayer);
		if (XmlList.size() % (layerBookNum * prepareLayer) != 0) {
			totalCase++;
		}

		if (totalCase < 1) {
			totalCase = 1;
		}
		// Each initialBookcase call below appends its layers, so the list starts empty here.
		Layrlist.clear();

		if (Config.bookCaseNormalViewEnable) {
			flipper.removeAllViews();
			for (int i = 0; i < totalCase; i++) {
				ScrollView page = initialBookcase(categoryOrderKey);
				flipper.addView(page);
				page.setOnTouchListener(new FlingBookCaseEventFunction(activity));
			}
		}

		// The detail list is wrapped in a RelativeLayout, giving the path flipperDetail child 0,
		// ScrollView, LinearLayout that initialBook and cleanAllBook walk.
		flipperDetail.removeAllViews();
		ScrollByBookImage = initialBookDetail(authorSetting, categoryOrderKey);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.topMargin = logoBarHeight;
		params.bottomMargin = logoBarHeight / 2;
		RelativeLayout layout = new RelativeLayout(activity);
		layout.addView(ScrollByBookImage,params);
		flipperDetail.addView(layout);

		if (!Config.isEBag) {
			if (logoBarParams != null)
				logoBarParams.width = Config.ScreenWidth - leftWidth
						- rightWidth;
			if (logoBarParams2 != null)
				logoBarParams2.leftMargin = Config.ScreenWidth - rightWidth;
			// Centres the logo: a 1280 screen and a 272-pixel logo give 640 - 136 = 504. Two
			// package names use fixed offsets of 46 and 73 instead of half the logo width.
			if (logoParams != null) {
				if(getPackageName().equals("Tpesch.ebook")){
					logoParams.leftMargin = Config.ScreenWidth / 2 - 46;
				}else if(getPackageName().equals("TWTalent.eBook")||getPackageName().equals("TWTalent.ebook")){
					logoParams.leftMargin = Config.ScreenWidth / 2 - 73;
				}else{
					logoParams.leftMargin = Config.ScreenWidth / 2 - (logoWidth/2);
				}
			}
		}
		// Books are placed once the new layers exist, then the background style is applied to
		// those layers.
		initialBook();
		changeBackgroundType();
	}

	// Bar buttons come from Utility.createBarButton and go into the left or right row passed as
	// its last argument.
	private void initialBackButton() {
		Utility.createBarButton(activity, topBarLayout,
				Utility.getString("back", "返回"), bookcasePopListener,leftMarginButtonLinearLayout);
	}

	// Created only once; later calls keep the existing button, which the handler enables in
	// BUILD_BOOK_CASE.
	private void initialLeftBookStoreButton() {
		if(bookStore==null){
		bookStore=Utility.createBarButton(activity, topBarLayout,
				Utility.getString("bookStoreMsg", "書店"), bookStoreListener,leftMarginButtonLinearLayout);
		}


	}

	private void initialLeftAssign(){
		Utility.createBarButton(activity, topBarLayout,
				Utility.getString("assignedRead", "指定閱讀"), assignEvent,leftMarginButtonLinearLayout);
	}

	// Fixed-text button that closes the bookcase. The height trims 6 pixels scaled by dpi from the
	// bar (1 below 240 dpi, 1.5 from 240, 2 from 320), so a 320-dpi device with a 64-pixel bar
	// gets 52.
	private void initialLeftBackToCategoryButton() {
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

	// Shelf/outline switch sized like the back-to-category button; the first call creates it,
	// later calls only reapply the size.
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
					// Flipping categoryState swaps the label too. In the Newton bookcase only the
					// newly shown view is filled: detail starts the builder thread under the
					// dialog, normal posts INITIAL_BOOK.
					if (categoryState == 1) {
						categoryState = 0;
						btnBookCaseSwitch.setText("書架");
					} else {
						categoryState = 1;
						btnBookCaseSwitch.setText(Utility.getString(
								"outlineDetail", "大綱"));
					}

					setCategoryView();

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

	// Scales library_logo.png to logoWidth by bar height and centres it; logoParams is kept for
	// reBuildBookCase and threeButton. A long press shows platform, screen layout, dpi and app
	// version.
	private void initialLogo() {
		Bitmap logoImg = LoadAssetsImage.loadBitmap("library_logo.png");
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
					e.printStackTrace();
				}

				return true;
			}
		});
		topBarLayout.addView(logo);
	}

	// Maps Config.device_screenLayoutSize to a label; any other value logs and returns OTHER.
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

	// DENSITY_XHIGH and every higher density read XHIGH; values between the named densities return
	// OTHER.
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

	// Title variant of the bar: a full-width TextView with the category title whose long press
	// shows the same information dialog as the logo.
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

	// Right-row bookstore button; it shares the bookStore field with the left variant, so
	// whichever is created first is the one kept.
	private void initialBookStoreButton() {
		if(bookStore==null){
			bookStore=Utility.createBarButton(activity, topBarLayout,
					Utility.getString("bookStoreMsg", "書店"), bookStoreListener,rightMarginButtonLinearLayout);
		}


	}

	// Category button that opens BookCategoryMain and closes the bookcase.
	private void initialCategoryButton() {
		Utility.createBarButton(activity, topBarLayout,
				Utility.getString("categoryMsg", "分類"), EnterBookCategory,rightMarginButtonLinearLayout);
	}
	// Square sync icon, 32 scaled pixels, that opens the sign-in activity.
	private void initialSyncButton() {
		RelativeLayout rLayout = new RelativeLayout(activity);
		rLayout.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("bookcaseButton" + File.separator + "sync.png")));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(CheckDeviceLayout.scaledRatioByDpi()*32), (int)(CheckDeviceLayout.scaledRatioByDpi()*32));
		params.gravity = Gravity.CENTER_VERTICAL;
		params.rightMargin = (int)(CheckDeviceLayout.scaledRatioByDpi()*10);
		rLayout.setOnClickListener(changeGoogleAccount);

		rightMarginButtonLinearLayout.addView(rLayout,params);
	}

	// Both creation buttons run createBook; they differ in label and bar side.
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

	// Uses createBook as its click handler, so it starts the same flow as the create button.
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

	// Login/logout toggle. Logging out keeps the account and password in GlobalSetting for the
	// next dialog; logging in first applies the intent's default credentials.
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
					if (defaultUserID != null)
						GlobalSetting.Account = defaultUserID;
					if (defaultPassword != null)
						GlobalSetting.PassWord = defaultPassword;
					loginAtBegin(null);
				}
			}
		});

	}

	// Reads the setup file once into the static SettingView.setupData; when the default flip
	// effect is off, the smooth page turn is used instead. The settings view gets the root layout
	// and this activity, and its Setup listener becomes the bar button's action.
	private void initialSettingButton() {
		if(SettingView.setup==null){
			SettingView.setup = new SetupFile();
		}
		if (SettingView.setupData == null)
			SettingView.setupData = SettingView.setup.readFile();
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
		settingView.paseFliperBookCase(this);

		Utility.createBarButton(activity, topBarLayout,
				Utility.getString("setting","設定"), settingView.Setup,rightMarginButtonLinearLayout);

	}
	private void initialRightSettingButton() {
		initialSettingButton();
	}


    // Bar for unlisted versions: normal, detail and category image buttons plus an optional close
    // button. Sizes double from 320 dpi and grow by 1.5 from 240 dpi, so 48 × 35 becomes 96 × 70
    // or 72 × 52.
    private void threeButton() {
        normalButton = new ImageView(activity);
        normalButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("normalon.png")));

        int margin = 5;

        // Scale button sizes and margin for high-density screens
        if (Config.device_screenLayoutDpi >= 320) {
            margin = 10;
            normalButtonWidth *= 2;
            normalButtonHeight = normalButtonHeight * 2;
            detailButtonWidth *= 2;
            detailButtonHeight = detailButtonHeight * 2;
            categoryButtonWidth *= 2;
            categoryButtonHeight = categoryButtonHeight * 2;
        } else if (Config.device_screenLayoutDpi >= 240) {
            margin = (int) (margin * 1.5);
            normalButtonWidth *= 1.5;
            normalButtonHeight = (int) (normalButtonHeight * 1.5);
            detailButtonWidth *= 1.5;
            detailButtonHeight = (int) (detailButtonHeight * 1.5);
            categoryButtonWidth *= 1.5;
            categoryButtonHeight *= 1.5;
        }

        normallButtonParams = new RelativeLayout.LayoutParams(normalButtonWidth, normalButtonHeight);
        // With a close button, the right-side buttons are placed by left margin from the screen
        // edge: normal, then detail, then close.
        if(Config.isShowCloseButton) {
            normallButtonParams.leftMargin = Config.ScreenWidth - margin - (normalButtonWidth + detailButtonWidth + closeButtonWidth);
        }
        normallButtonParams.topMargin = (logoBarHeight- normalButtonHeight)/2;
        normalButton.setLayoutParams(normallButtonParams);
        normalButton.setOnClickListener(ChangeCategory);

        detailButton = new ImageView(activity);
        detailButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailoff.png")));
        buttonParams2 = new RelativeLayout.LayoutParams(detailButtonWidth, detailButtonHeight);
        if(Config.isShowCloseButton) {
            buttonParams2.leftMargin = Config.ScreenWidth - margin - (detailButtonWidth + closeButtonWidth);
        }
        buttonParams2.topMargin = (logoBarHeight-detailButtonHeight)/2;
        detailButton.setLayoutParams(buttonParams2);
        detailButton.setOnClickListener(ChangeCategory);

        categoryButton = new ImageView(activity);
        categoryButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("change.png")));
        categoryParams = new RelativeLayout.LayoutParams(categoryButtonWidth, categoryButtonHeight);
        categoryParams.topMargin = (logoBarHeight - categoryButtonHeight 	)/2 ;
        categoryButton.setLayoutParams(categoryParams);
        categoryButton.setOnClickListener(EnterBookCategory);


        // Needs logoParams from initialLogo. If the logo reaches past the normal button, the space
        // right of the logo is split in thirds: a logo ending at 776 on a 1280 screen leaves 504,
        // so each button gets 168.
        if (logoParams.leftMargin + logoParams.width > normallButtonParams.leftMargin ) {

            int width = Config.ScreenWidth - (logoParams.leftMargin + logoParams.width);
            normallButtonParams.leftMargin =  Config.ScreenWidth - width;
            normallButtonParams.width = width/3;
            buttonParams2.leftMargin = normallButtonParams.leftMargin + normallButtonParams.width ;
            buttonParams2.width = width/3;

            if (Config.isBookCategory) {
                categoryParams.leftMargin = buttonParams2.leftMargin + buttonParams2.width;
                categoryParams.width = width / 3;
            }
        }
        if(Config.isShowCloseButton){
            closeButton = new ImageView(activity);
            closeButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("close.png")));
            buttonParams3 = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
            buttonParams3.leftMargin = Config.ScreenWidth - margin - closeButtonWidth;
            buttonParams3.topMargin = (logoBarHeight -closeButtonHeight)/2;
            closeButton.setLayoutParams(buttonParams3);
            closeButton.setOnClickListener(Close);
            filperbookcase.addView(closeButton);
        }
        // setMargins resets the left margins computed above, since these buttons now sit in a
        // LinearLayout that lays them out in order.
        categoryParams.setMargins(0, 0, 10, 0);
        rightMarginButtonLinearLayout .addView(categoryButton);
        // Normal and detail buttons are skipped for conference bookcases and when the normal view
        // is disabled.
        if(Config.conferenceBookcase ||  Config.bookCaseNormalViewEnable==false){
        }else {

            normallButtonParams.setMargins(0, 0, 10, 0);
            rightMarginButtonLinearLayout .addView(normalButton);
        }

        if(Config.conferenceBookcase ||  Config.bookCaseNormalViewEnable==false){
        }else {
            buttonParams2.setMargins(0, 0, 10, 0);
            rightMarginButtonLinearLayout.addView(detailButton);
        }

    }



    // Builds the top bar: a bar-high RelativeLayout holding a right-aligned and a left button row,
    // then the buttons of the configured bar version. eBag builds three template image pieces, a
    // title and optionally a category spinner, and stops there.
    private void buildBar(){

        topBarLayout = new RelativeLayout(activity);
        filperbookcase.addView(topBarLayout,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, logoBarHeight));
        rightMarginButtonLinearLayout = new LinearLayout(activity);
        rightMarginButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams rightMarginButtonLinearLayoutParams = new RelativeLayout.LayoutParams(  RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightMarginButtonLinearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT   );
        rightMarginButtonLinearLayoutParams.rightMargin = 0   ;
        topBarLayout.addView(rightMarginButtonLinearLayout,rightMarginButtonLinearLayoutParams);

        leftMarginButtonLinearLayout = new LinearLayout(activity);
        leftMarginButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams leftMarginButtonLinearLayoutParams = new RelativeLayout.LayoutParams(  RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
        topBarLayout.addView(leftMarginButtonLinearLayout,leftMarginButtonLinearLayoutParams);

        if(Config.isEBag) {
            leftLogobar = new ImageView(activity);
            leftLogobar.setBackgroundResource(Config.BookCaseTemplateList[0]);
            leftLogobar.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth, logoBarHeight));
            filperbookcase.addView(leftLogobar);

            RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(Config.ScreenWidth - leftWidth - rightWidth, logoBarHeight);
            logoParams.leftMargin = leftWidth;

            Logobar = new ImageView(activity);
            Logobar.setBackgroundResource(Config.BookCaseTemplateList[1]);
            Logobar.setLayoutParams(logoParams);
            filperbookcase.addView(Logobar);

            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(rightWidth, logoBarHeight);
            rightParams.leftMargin = Config.ScreenWidth - rightWidth;

            rightLogobar = new ImageView(activity);
            rightLogobar.setBackgroundResource(Config.BookCaseTemplateList[2]);
            rightLogobar.setLayoutParams(rightParams);
            filperbookcase.addView(rightLogobar);

            RelativeLayout.LayoutParams CaseTitleParams = new RelativeLayout.LayoutParams(logoWidth, logoBarHeight);
            CaseTitleParams.topMargin = 2;
            CaseTitleParams.leftMargin = Config.ScreenWidth / 2 - logoWidth / 2 - 5;
            CaseTitle = new TextView(activity);
            CaseTitle.setText(Config.TargetBookcase);
            CaseTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            CaseTitle.setTextSize((int) (Config.WindowSizeRatio * 25.0F));
            CaseTitle.setTextColor(Config.BookCaseTemplateList[7]);
            CaseTitle.setLayoutParams(CaseTitleParams);

            filperbookcase.addView(CaseTitle);

            // The spinner takes a sixth of the screen width from API 11 and a quarter below it.
            if (Config.BookCaseComboBox == 1) {
                Log.d("EB", "Config.BookCaseComboBox==1");
                categoriesapaner = new Spinner(activity);

                RelativeLayout.LayoutParams spinParm = null;
                if (Config.osVersion >= 11) {
                    spinParm = new RelativeLayout.LayoutParams(Config.ScreenWidth / 6, logoBarHeight - 2);
                    spinParm.topMargin = 2;
                } else {
                    spinParm = new RelativeLayout.LayoutParams(Config.ScreenWidth / 4, logoBarHeight - 2);
                    spinParm.topMargin = 2;
                }
                spinParm.leftMargin = 10;

                categoriesapaner.setLayoutParams(spinParm);


                filperbookcase.addView(categoriesapaner);

                categoriesapaner.setOnItemSelectedListener(spinnerListener);
                categoriesapaner.setSelection(defaultBookCase);

            }

        }

        if(Config.isEBag)
            return ;

        // Each bar version picks its buttons, and most call setCategoryView so the view matching
        // categoryState shows. Every branch reading SettingView.setupData first calls
        // initialSettingButton or initialRightSettingButton, which loads it.
        if(Config.bookCaseBarVersion.equals("1")) {
            Log.d("FliperBookCase", "bookCaseBarVersion 1");
            initialLogo();
            initialLeftBookStoreButton();
            initialSettingButton();
            initialCategoryButton();
            initialLoginButton();

            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();


        }
        else if(Config.bookCaseBarVersion.equals("2")) {
            Log.d("FliperBookCase", "bookCaseBarVersion 2");
            initialLogo();
            initialBackButton();
            initialSettingButton();
            initialCategoryButton();

            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();

        }
        else if(Config.bookCaseBarVersion.equals("3")) {
            Log.d("FliperBookCase", "bookCaseBarVersion 3");
            initialLogo();
            initialBackButton();
            initialBookStoreButton();
            initialCategoryButton();

            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("4")) {
            initialLogo();
            initialBackButton();
            initialCategoryButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("5")) {
            initialTitleText();
            initialBackButton();
            initialCategoryButton();

            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("6")) {
            initialTitleText();
            TextView backView = new TextView(activity);

            backView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams backLayoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, logoBarHeight);
            backLayoutPrams.leftMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
            backView.setTextSize(23);
            backView.setTextColor(Color.parseColor("#4886c8"));
            backView.setText("＜返回");
            backView.setOnClickListener(bookcasePopListener);
            leftMarginButtonLinearLayout.addView(backView, backLayoutPrams);


            RelativeLayout categoryButton = new RelativeLayout( activity);
            categoryButton.setBackground(new BitmapDrawable( null, LoadAssetsImage.loadBitmap("bookcaseButton" + File.separator + "category.png")));
            LinearLayout.LayoutParams categoryLayoutPrams = new LinearLayout.LayoutParams(  (int) (32*CheckDeviceLayout.scaledRatioByDpi()),(int) (32*CheckDeviceLayout.scaledRatioByDpi()));
            categoryLayoutPrams.gravity = Gravity.CENTER_VERTICAL;
            categoryLayoutPrams.rightMargin = (int) (5*CheckDeviceLayout.scaledRatioByDpi());

            categoryButton .setOnClickListener(EnterBookCategory);
            rightMarginButtonLinearLayout .addView(categoryButton, categoryLayoutPrams);

            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("7")) {
            initialTitleText();
            initialBackButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("8")) {
            initialLogo();
            initialLeftBookStoreButton();
            initialSettingButton();
            initialCategoryButton();

            if(Config.isEnableBookCaseLoginButton)
                initialLoginButton();

            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("9")) {
            initialLogo();
            initialLeftBookStoreButton();
            initialCategoryButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("10")) {
            Log.d("FliperBookCase", "bookCaseBarVersion 10");
            initialTitleText();
            initialBackButton();
            initialBookStoreButton();
            initialCategoryButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("11")) {
            initialLogo();
            initialRightSettingButton();

            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("12")){
            initialLogo();
            initialLeftBookStoreButton();
            initialCreateBookButton();
            initialSettingButton();
            initialCategoryButton();
            setCategoryView();
            categoryState = SettingView.setupData.BookCaseCategoryState;
        }
        else if(Config.bookCaseBarVersion.equals("13")){
            Log.d("FliperBookCase", "bookCaseBarVersion 13");
            initialLogo();
            initialLeftBackToCategoryButton();
            initialRightBookCaseSwitchButton();
            // Version 13 always opens on the shelf view.
            categoryState = 1;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("14")){
            initialLogo();
            initialBackButton();
            initialRightSettingButton();
            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("15")){
            initialTitleText();
            initialBackButton();
            initialCreateBookButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("16")){
            initialLogo();
            initialCreateBookButton();
            initialSettingButton();
            initialCategoryButton();
            setCategoryView();
            categoryState = SettingView.setupData.BookCaseCategoryState;
        }
        else if(Config.bookCaseBarVersion.equals("17")){
            initialTitleText();
            initialBackButton();
            initialSettingButton();
            initialCategoryButton();
            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("18")){
            Log.i("FliperBookCase","Add Viedo but");
            initialTitleText();
            initialBackButton();
            initialCreateBookButton();
            initialCreateVideoButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("19")){
            initialLogo();
            initialSettingButton();
            initialCategoryButton();
            if(Config.isEnableBookCaseLoginButton)
                initialLoginButton();
            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("20")) {
            initialLogo();
            initialLeftBookStoreButton();
            initialLeftAssign();
            initialSettingButton();
            initialCategoryButton();
            initialLoginButton();

            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("21")) {
            initialLogo();
            initialCategoryButton();

            // Version 21 shows the shelf flipper directly instead of calling setCategoryView, so
            // flipper must exist there.
            flipper.setVisibility(View.VISIBLE);
            flipperDetail.setVisibility(View.INVISIBLE);
        }
        else if(Config.bookCaseBarVersion.equals("22")) {
            initialTitleText();
            initialBackButton();
            initialSettingButton();

            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("23")) {
            initialTitleText();
            initialBackButton();
            initialUpdataButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("24")){
            initialLogo();
            initialLeftBookStoreButton();
            initialRightSettingButton();
            categoryState = SettingView.setupData.BookCaseCategoryState;
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("25")) {
            initialLogo();
            initialStartCreatingButton();
            initialSettingButton();
            setCategoryView();
            categoryState = SettingView.setupData.BookCaseCategoryState;
        }
        else if(Config.bookCaseBarVersion.equals("26")){
            initialLogo();
            initialLeftBookStoreButton();
            initialStartCreatingButton();
            initialSettingButton();
            setCategoryView();
            categoryState = SettingView.setupData.BookCaseCategoryState;
        }
        else if(Config.bookCaseBarVersion.equals("27")) {
            initialLogo();
            initialBackButton();
            initialSettingButton();
            initialCategoryButton();
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("28")) {
            initialTitleText();
            TextView backView = new TextView(activity);
            backView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams backLayoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, logoBarHeight);
            backLayoutPrams.leftMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
            backView.setTextSize(23);
            backView.setTextColor(Color.BLACK);
            backView.setText("＜" + Utility.getString("back", "返回"));
            backView.setOnClickListener(bookcasePopListener);
            leftMarginButtonLinearLayout.addView(backView, backLayoutPrams);

            TextView categoryButton2 = new TextView(activity);
            categoryButton2.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams categoryLayoutPrams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, logoBarHeight);
            categoryLayoutPrams2.rightMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
            categoryButton2.setTextSize(23);
            categoryButton2.setTextColor(Color.BLACK);
            categoryButton2.setText(Utility.getString("categoryMsg", "分類"));
            categoryButton2.setOnClickListener(EnterBookCategory);
            rightMarginButtonLinearLayout.addView(categoryButton2, categoryLayoutPrams2);
            setCategoryView();
        }
        else if(Config.bookCaseBarVersion.equals("29")) {
            initialTitleText();
            TextView backView = new TextView(activity);

            backView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams backLayoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, logoBarHeight);
            backLayoutPrams.leftMargin = (int) (5 * CheckDeviceLayout.scaledRatioByDpi());
            backView.setTextSize(23);
            backView.setTextColor(Color.parseColor("#4886c8"));
            backView.setText("＜返回");
            backView.setOnClickListener(bookcasePopListener);
            leftMarginButtonLinearLayout.addView(backView, backLayoutPrams);
            initialSyncButton();
            RelativeLayout categoryButton = new RelativeLayout( activity);
            categoryButton.setBackground(new BitmapDrawable( null, LoadAssetsImage.loadBitmap("bookcaseButton" + File.separator + "category.png")));
            LinearLayout.LayoutParams categoryLayoutPrams = new LinearLayout.LayoutParams(  (int) (32*CheckDeviceLayout.scaledRatioByDpi()),(int) (32*CheckDeviceLayout.scaledRatioByDpi()));
            categoryLayoutPrams.gravity = Gravity.CENTER_VERTICAL;
            categoryLayoutPrams.rightMargin = (int) (5*CheckDeviceLayout.scaledRatioByDpi());
            categoryButton .setOnClickListener(EnterBookCategory);
            rightMarginButtonLinearLayout .addView(categoryButton, categoryLayoutPrams);
            setCategoryView();
        }
        else {
            // Any unlisted version, including an empty string, gets the logo, a back button and
            // the image buttons from threeButton.
            Log.d("FliperBookCase", "bookCaseBarVersion 1");
            initialLogo();
            initialBackButton();
            threeButton();
            setCategoryView();
        }

        // The background and z-order are applied after every button exists, so both button rows
        // draw above the logo and title.
        changeBackgroundType();
        rightMarginButtonLinearLayout .bringToFront();
        leftMarginButtonLinearLayout .bringToFront();
    }

	//=========================================BookList=================================================
	public void buildBookCase()
	{
		// Same sizing as reBuildBookCase: 7 books per layer and 30 books give 7 layers and one
		// page. With fliperEnable a page holds 7 layers, so 60 books at 7 per layer need 60 / 49 =
		// 1 page plus one for the remainder 11, 2 in all.
		layerBookNum = Config.ScreenWidth / (bookCache.bookHeight + bookCache.imageGap * 2);
		prepareLayer = XmlList.size() / layerBookNum + 1;
		//一定要看到兩頁
		if(prepareLayer < 7)
			prepareLayer = 7;

		if(fliperEnable == true)
		{
			totalCase = XmlList.size() / (layerBookNum * 7);
			if(XmlList.size() % (layerBookNum * 7) != 0)
				totalCase++;
		}
		else
		{
			totalCase = XmlList.size() / (layerBookNum * prepareLayer);
			if(XmlList.size() % (layerBookNum * prepareLayer) != 0)
				totalCase++;
		}

		if (totalCase < 1)
			totalCase = 1;

		Log.d("FliperBookCase", "totalCase = "+totalCase);
		Layrlist.clear();

		//一般書櫃(可flingEvent翻頁)
		//若是由xml設定成無法使用的話則不畫出來
		if(Config.bookCaseNormalViewEnable == true)
		{
			// Each page is a fresh initialBookcase whose layers join Layrlist in page order.
			flipper.removeAllViews();
			ScrollView layer = null;

			for (int index = 0; index < totalCase; index++)
			{
				layer = initialBookcase("");
				flipper.addView(layer);

				layer.setOnTouchListener(new FlingBookCaseEventFunction(activity));
			}
		}

		//置入一次詳細模式
		flipperDetail.removeAllViews();

		// The detail list is built non-editable and without a keyword.
		ScrollByBookImage = initialBookDetail(false, "");

		//--------------------------------------設定版面高度--------------------------------------
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		//添加上margin
		llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llp.topMargin = logoBarHeight;
		llp.bottomMargin = llp.topMargin/2;

		RelativeLayout layout = new RelativeLayout(activity);
		layout.addView(ScrollByBookImage, llp);
		flipperDetail.addView(layout);

		initialBook();
		//設定背景方式
		changeBackgroundType();
	}

	//==============================================================================================
	private void setWebPageUrl()
	{
		// With loginAtBegin and no web API, the bookstore URL is wrapped in a single sign-on URL
		// carrying the user ID and encoded password, then tagged with a dv parameter. Without
		// loginAtBegin it is the configured bookstore URL, or the default BookBox page when that
		// is empty.
		if (Config.loginAtBegin == true)
		{
			//若沒有啟用web api就要自動組網頁url
			if (Config.isWebAPIEnabled == false)
			{
				String defaultBookstoreUrl = Config.bookstoreUrl;

				//未設定書店網頁，使用預設
				if (Config.bookstoreUrl.equals(""))
					defaultBookstoreUrl = Config.HOST_URL + "PhoneWeb/BookBox.aspx";

				//設定Title的名稱
				GlobalSetting.bookCaseTitleName = Utility.getString("bookStoreMsg", "書店");
				//組webpage url,將登入資訊帶上去
				Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account
						+ "&sPWD=" + CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + defaultBookstoreUrl;

				//加上dv參數
				String addMark   = "";
				String compare   = "ToURL";
				int    markIndex = 0;
				// Only the part after ToURL is checked for '?': a target such as
				// H/PhoneWeb/BookBox.aspx has none, so "?dv=aph" is appended, while a target with
				// a query gets "&dv=aph".
				markIndex = Config.webpageUrl.indexOf("ToURL");

				// aph on the phone platform, apa on every other platform.
				String param_dv = Config.platForm == GlobalSetting.PlatForm.Phone ? "aph" : "apa";

				if (markIndex != -1)
				{
					String substr = Config.webpageUrl.substring(Config.webpageUrl.indexOf(compare) + compare.length());

					markIndex = substr.indexOf("?");

					if (markIndex != -1)
						addMark = "&dv=" + param_dv;
					else
						addMark = "?dv=" + param_dv;
				}
				else
				{
					markIndex = Config.webpageUrl.indexOf("?");

					if (markIndex != -1)
						addMark = "&dv=" + param_dv;
					else
						addMark = "?dv=" + param_dv;
				}
				Config.webpageUrl = Config.webpageUrl + addMark;

				// Wraps the URL in single sign-on only when it does not already contain
				// singlesignon; one package name sends the raw password, every other one the
				// encoded password.
				if(Config.isSinglesignonEnable == true) {
					if (Config.PackageName.equals("ebook.chiying")){
						if(!Config.webpageUrl.contains("singlesignon"))
							Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + "&sPWD=" + GlobalSetting.PassWord + "&ToURL=" + Config.webpageUrl;
					} else
					if(!Config.webpageUrl.contains("singlesignon"))
						Config.webpageUrl = Config.HOST_URL + "singlesignon.aspx?UserID=" + GlobalSetting.Account + "&sPWD=" + CipherUtility.getEncodePassword(GlobalSetting.PassWord) + "&ToURL=" + Config.webpageUrl;
				}


				//若啟動離線下載的設定則記錄正在下載的書位置
				if (Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading
						&& DownloadQueue.downloadURLQueue != null && DownloadQueue.downloadURLQueue.size() > 0)
				{
					// Same rule as the back button: the first download that is not paused is
					// recorded in offsetDownloadingBundle so onDestroy keeps it running; -1
					// records nothing.
					int downloadingIndex = -1;

					//找第一個未被暫停的下載
					for(int p = 0; p < DownloadQueue.downloadURLQueue.size(); ++p)
					{
						Thread t = DownloadQueue.downloadURLQueue.get(p).getDownloadThread();

						if(t == null)
							continue;

						if(!(t instanceof DownLoader.MyDownloadThread))
							continue;

						//已暫停的跳過
						if(((DownLoader.MyDownloadThread)t).isPause() == true)
							continue;

						downloadingIndex = p;
						break;
					}

					if(downloadingIndex > -1)
					{
						offsetDownloadingBundle = new Bundle();
						offsetDownloadingBundle.putInt("DownloadingQueuePosition", downloadingIndex);
					}
				}
			}
		}
		else
		if(Config.bookstoreUrl.equals(""))
		{
			Config.webpageUrl = Config.HOST_URL + "PhoneWeb/BookBox.aspx";
		}
		else
		{
			Config.webpageUrl = Config.bookstoreUrl;
		}

		// Copies the result into GlobalSetting when the configuration asks for it.
		if(Config.isUseGlobalSettingWebURL == true)
			GlobalSetting.webURL = Config.webpageUrl;
	}

	//------------------------------------------------------------------------------------------------

	public void createBook(String s) {
		// Creates an empty book folder named create<nanoTime> under the current root, with a
		// resource folder and the EmptyBook and isEditBook marker files, copies template pages
		// into it, refreshes the bookcase and opens the editor.
		DebugMessage.functionLog("FliperBookCase", "createBook");
		String keyStamp = String.valueOf("create" +System.nanoTime());

		String fileroot = Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator + keyStamp;
		File   file2 = new File(fileroot + File.separator + Config.ResourceDirectoryPath);

		if (!file2.exists()) {
			file2.mkdirs();
		}

		file2 = new File(fileroot + File.separator + Config.EmptyBook);

		if (!file2.exists()) {
			try {
				file2.createNewFile();
			} catch (IOException e) {
				Log.e("FliperBookCase", e.toString());
			}
		}

		file2 = new File(fileroot + File.separator + Config.isEditBook);

		if (!file2.exists()) {
			try {
				file2.createNewFile();
			} catch (IOException e) {
				Log.e("FliperBookCase", e.toString());
			}
		}

		// New-book metadata starts blank, with the logged-in account as author.
		GlobalSetting.newBookName = "";
		GlobalSetting.newBookAuthor = GlobalSetting.Account;
		GlobalSetting.newBookPurpose = "";
		GlobalSetting.newBookIntroduction = "";

		// The target directory is set to the new folder before the template is copied.
		Config.setTargetDirectoryPath(Config.SDCardRoot + File.separator + Config.RootDirectoryPath + File.separator + keyStamp);
		copyEmptyBook(fileroot, s);

		((FliperBookCase) activity).loadBookList();
		((FliperBookCase) activity).reFreshAllBook();

		// The refresh wrote the new folder into the database unless isNewtonkids skips that; the
		// record is looked up by the same full path, and without one Main starts with no bookID.
		SellingBookData book = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, fileroot);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if (book != null)
		{
			bundle.putInt("bookID", book.getBookID());
		}

		intent.putExtras(bundle);
		intent.setClass(this, Main.class);
		startActivity(intent);
	}

	// Writes an empty index with IndexCreator, then copies template images from assets
	// emptybook/<style>: 01.jpg becomes TitlePage.dat and HomePage.dat, 02.jpg InnerPage.dat and
	// 03.jpg EndPage.dat. The first failing copy stops the rest and is only logged.
	private void copyEmptyBook(String fileroot,String style) {
		IndexCreator.saveIndexXML(null);

		try {
			String index1 = "emptybook/"+style+"/01.jpg";
			String index2 = "emptybook/"+style+"/02.jpg";
			String index3 = "emptybook/"+style+"/03.jpg";

			copyFile(index1, fileroot + File.separator + Config.ResourceDirectoryPath + File.separator + "TitlePage.dat");
			copyFile(index1, fileroot + File.separator + Config.ResourceDirectoryPath + File.separator + "HomePage.dat");
			copyFile(index2, fileroot + File.separator + Config.ResourceDirectoryPath + File.separator + "InnerPage.dat");
			copyFile(index3, fileroot + File.separator + Config.ResourceDirectoryPath + File.separator + "EndPage.dat");
		} catch (Exception e) {
			Log.e("FliperBookCase", "copyEmptyBook = " + e.getMessage());
		}
	}

	// Streams an asset into a file in 1 KB chunks until read returns -1.
	private void copyFile(String fileName, String path) throws IOException {
		InputStream localInputStream = this.getAssets().open(fileName);
		OutputStream localOutputStream = new FileOutputStream(path);
		byte[] arrayOfByte = new byte[1024];
		while (true) {
			int i = localInputStream.read(arrayOfByte);
			if (i == -1)
				break;
			localOutputStream.write(arrayOfByte, 0, i);
		}
		localInputStream.close();
		localOutputStream.flush();
		localOutputStream.close();
	}

	//==============================================================================================
	//確認有沒有已經下載過
	private boolean isDownloadAlready(String targetFileName, String targetDirectoryName)
	{
		File directory = new File(targetDirectoryName);

		if(!(directory.exists() && directory.isDirectory() && directory.listFiles() !=  null))
			return false;

		File[] fileList = directory.listFiles();
		boolean  inThisFileName = false;

		for (File f : fileList)
		{
			if(f.getName().equals(targetFileName))
			{
				inThisFileName = true;
				break;
			}

			inThisFileName = isDownloadAlready(targetFileName, f.getAbsolutePath());

			if(inThisFileName)
				break;
		}

		return inThisFileName;
	}

	// Swaps the on/off images of the two conference buttons: state 0 lights the pre-meeting
	// button, any other value the in-meeting one.
	public void setConferenceView()
	{
		if (GlobalSetting.conferenceBookCaseState == 0) {
			conferenceButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("now_data_off.png")));
			preConferenceButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("pre_data_on.png")));
		} else {
			conferenceButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("now_data_on.png")));
			preConferenceButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("pre_data_off.png")));
		}
	}

	// Starts a fresh bookcase and finishes this one so the whole screen reloads.
	private void startFliperBookCaseActivity()
	{
		Intent intent = new Intent();
		intent.setClass(activity, FliperBookCase.class);
		activity.startActivity(intent);
		((Activity) activity).finish();
	}

	public void setCategoryView()
	{
		Log.d("FliperBookCase","setCategoryView categoryState = "+categoryState);

		if(categoryState == 0 || Config.bookCaseNormalViewEnable == false)// detail on (the only view when the normal view is off)
		{
			// Only bar version 1 swaps the on/off images; other versions only change visibility.
			if(Config.bookCaseBarVersion.equals("1"))
			{
				if(normalButton != null&&detailButton != null)
				{
					normalButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("normaloff.png")));
					detailButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailon.png")));
				}
			}

			if(Config.bookCaseNormalViewEnable == true)
				flipper.setVisibility(View.INVISIBLE);

			flipperDetail.setVisibility(View.VISIBLE);
		}
		else// normal on
		{
			if(Config.bookCaseBarVersion.equals("1"))
			{
				if(normalButton != null&&detailButton != null)
				{
					normalButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("normalon.png")));
					detailButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailoff.png")));
				}
			}

			flipperDetail.setVisibility(View.INVISIBLE);

			if(Config.bookCaseNormalViewEnable == true)
				flipper.setVisibility(View.VISIBLE);

		}
	}

	// Shelf page animations, 500 ms with acceleration. This one slides a page in from one width to
	// the right; FlingNext pairs it with outToRightAnimation, whose values move the old page one
	// width to the left.
	private Animation inFromRightAnimation()
	{
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				+1.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	// Moves from 0 to -1 width, that is out to the left.
	private Animation outToRightAnimation()
	{
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				-1.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	// Slides in from one width to the left; FlingPrev pairs it with outToLeftAnimation, whose
	// values move the old page one width to the right.
	private Animation inFromLeftAnimation()
	{
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				-1.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToLeftAnimation()
	{
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				+1.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	// Adds bookList entries to XmlList in bookList order, removes entries whose folder no longer
	// exists from bookList, and skips paths already in XmlList by exact comparison.
	private void preLoadBookList()
	{
		DebugMessage.informationLog("FliperBookCase", "preLoadBookList", "BookNumber:" + bookList.BookNumber());

		for (int loadBookList_index = 0; loadBookList_index < bookList.BookNumber(); loadBookList_index++)
		{
			if (bookList.getBook(loadBookList_index) != null)
			{
				String localFilePath = bookList.getBook(loadBookList_index).FilePath;

				File dir = new File(localFilePath);

				if (!dir.exists())
				{
					bookList.RemoveBookByFilePath(localFilePath);
					continue;
				}

				boolean checkExist = false;

				for (int existIndex = 0; existIndex < XmlList.size(); existIndex++)
				{
					if (XmlList.get(existIndex) == null || XmlList.get(existIndex).FilePath == null)
						continue;

					if (XmlList.get(existIndex).FilePath.compareTo(localFilePath) == 0)
					{
						checkExist = true;
						break;
					}
				}

				if (checkExist)
					continue;

				appendBookToXmlList(localFilePath, bookList.getBook(loadBookList_index));
			}
		}

	}

	// Fills XmlList: first the books from bookList, then every subfolder of RootDirectory not yet
	// listed, reading its index.dat and index2.dat and appending it to bookList as well.
	// RootDirectory must be set; plain files in the root are ignored.
	private void reloadAllBook()
	{
		DebugMessage.functionLog("FliperBookCase", "reloadAllBook");

		DebugMessage.informationLog("FliperBookCase", "reloadAllBook", "usesimpleBookListXML is false");
		DebugMessage.informationLog("FliperBookCase", "reloadAllBook", "RootDirectory: " + RootDirectory.getAbsolutePath());

		preLoadBookList();
		int max = 0;
		// With bookCasePositionByIndex, new folders are grouped by Position from index2.dat and
		// appended group by group from 0 up: positions 2, 0, 2 come out as the 0 book, then both 2
		// books in scan order. A negative Position is never added.
		HashMap<Integer, ArrayList<BookCache.BookXmlData>> temp = new HashMap<Integer, ArrayList<BookCache.BookXmlData>>();
		if (RootDirectory.exists())
		{
			file = RootDirectory.listFiles();

			if(file == null)
			{
				Log.d("FliperBookCase","RootDirectory.listFiles() = null");
			}

			if (file != null)
			{
				for (int index = 0; index < file.length; index++)
				{
					BookCache.BookXmlData bookXmlData = null;

					String filePath = file[index].getAbsolutePath();

					if (!file[index].isDirectory())
					{
						continue;
					}

					boolean checkExist = false;

					for (int existIndex = 0; existIndex < XmlList.size(); existIndex++)
					{
						if (XmlList.get(existIndex).FilePath.compareTo(filePath) == 0)
						{
							checkExist = true;
							break;
						}
					}

					if (checkExist)
					{
						continue;
					}

					bookXmlData = new BookCache.BookXmlData();
					bookXmlData.FilePath = filePath;
					addAllInformation(filePath + File.separator + "index.dat", bookXmlData);
					addAllInformationConference(filePath + File.separator + "index2.dat", bookXmlData);


					bookList.AppendBook(bookXmlData);

					//putFirst 選項開時 新的下載的書會放在第一順位
					if(Config.downloadPutFirst == true)
						XmlList.add(0 , bookXmlData);
					else
					if(Config.bookCasePositionByIndex == true)
					{
						if(!temp.containsKey(bookXmlData.Position))
							temp.put(bookXmlData.Position, new ArrayList<BookCache.BookXmlData>());
						temp.get(bookXmlData.Position).add(bookXmlData);

						max = Math.max(bookXmlData.Position, max);

						Log.d("FliperBookCase", "bookXmlData.Position = "+bookXmlData.Position + "   max = "+ max);
					}
					else
					{
						XmlList.add(bookXmlData);
					}
				}

				if(Config.bookCasePositionByIndex == true)
				{

					for(int i=0;i<=max;i++)
					{
						try{
							if(temp.containsKey(i))
							{
								XmlList.addAll(temp.get(i));
								Log.d("FliperBookCase", "add to XmlList " + i + " " +temp.get(i).size());
							}
							else
								Log.d("FliperBookCase", "no "+ i);
						}catch(Exception e)
						{
							Log.e("FliperBookCase", e.toString());
						}

					}

				}

			}
		}

		XmlListBack.clear();

		// XmlListBack becomes a shallow copy, so both lists hold the same BookXmlData objects.
		XmlListBack = (ArrayList) XmlList.clone();

	}

	private File[] reverseFileList(File[] list) {
		File[] out = new File[list.length];
		for (int i = 0; i < list.length; i++) {
			out[i] = list[list.length - 1 - i];
		}
		return out;
	}

	// Appends the entry as is and returns localPath unchanged.
	public String appendBookToXmlList(String localPath, BookCache.BookXmlData xml) {
		// add book to XmlList
		DebugMessage.informationLog("FliperBookCase", "appendBookToXmlList", "book " + xml.FilePath + " add to XmlList");
		XmlList.add(xml);
		return localPath;
	}

	// Fills name, author, outline, introduction and bookmark flag from index.dat. The cipher build
	// maps the path into the protected store: the part after mycp-data/ up to .dat gets .xml, so
	// .../mycp-data/a/b/index.dat reads a/b/index.xml.
	public void addAllInformation(String path, BookCache.BookXmlData info) {
		// load index.dat
		Log.d("BOOKLIST", "book " + info.FilePath + " load info from index.dat");
		if(Config.isTellaraCipher == true)//若為加密狀態
		{

			String pathModify = path.substring(path.indexOf("mycp-data/")+10, path.indexOf(".dat")) + ".xml";

			Log.d("FliperBookCase", "path = " + pathModify);

			try
			{

				InputStream is = Config.lcde.get_path_content_inputstream(pathModify);
				SaxParser.parse(is, saxHandler);
				info.BookName = saxHandler.getBookName();
				info.Author = saxHandler.getBookAuthor();
				info.Outline = saxHandler.getBookPurpose();
				info.Introduction = saxHandler.getBookIntroduction();
				info.IsBookMark = saxHandler.getIsBookMark();

			}catch(Exception e)
			{
				Log.e("FliperBookCase", "addAllInformation error " + e.toString() +"\npath = " +pathModify);
			}

		}
		else
		{
			File file = new File(path);
			if (file.exists()) {


				try {

					// Parse errors are ignored; the fields are then taken from whatever the shared
					// handler returns.
					SaxParser.parse(file, saxHandler);
				} catch (SAXException e) {
				} catch (IOException e) {
				}

				info.BookName = saxHandler.getBookName();
				info.Author = saxHandler.getBookAuthor();
				info.Outline = saxHandler.getBookPurpose();
				info.Introduction = saxHandler.getBookIntroduction();
				info.IsBookMark = saxHandler.getIsBookMark();
			} else {
				// A missing file leaves empty text, no bookmark, and the last path segment as
				// name: /x/y/MyBook gives MyBook.
				info.BookName = info.FilePath.substring(info.FilePath.lastIndexOf("/") + 1, info.FilePath.length());
				info.Author = "";
				info.Outline = "";
				info.Introduction = "";
				info.IsBookMark = false;
			}
		}
	}

	   // Reads room, category and attachment names and the shelf Position from index2.dat; when
	   // the file is missing those fields keep what they held.
	   public void addAllInformationConference(String path,BookXmlData bookXmlData)
		{
			Log.d("BOOKLIST","book "+bookXmlData.FilePath+" load info from index2.dat");
			Log.d("BOOKLIST","path = "+path);
			File f = new File(path);
			if (f.exists())
			{
				
				try {
					SaxParser.parse(f, saxConferenceHandler);
				} catch (Exception e) {
					Log.d("BOOKLIST","e = "+e.getMessage());
				}
				bookXmlData.RoomName = saxConferenceHandler.getRoomName();
				bookXmlData.CategoryName = saxConferenceHandler.getCategoryName();
				bookXmlData.AttachName = saxConferenceHandler.getAttachName();
				bookXmlData.Position =saxConferenceHandler.getPosition();
				Log.d("BOOKLIST","bookXmlData.RoomName = "+bookXmlData.RoomName+"  bookXmlData.AttachName = "+bookXmlData.AttachName);
			}
			else
				Log.d("BOOKLIST","path = "+path+"   not exist");
		}

	//Places every book on the book case layers and in the detail view,
	//then checks the server for books that have newer content.
	public void initialBook()
	{
		DebugMessage.functionLog("FliperBookCase", "initialBook");
		// Clears the covers on every layer and the detail list before placing books again.
		this.cleanAllBook();

		
		if(bookState == null)
		{
			bookState = new HashMap<String,ImageView>();
		}
		else
		{
			bookState.clear();
		}
		
		this.layerBookNum = (Config.ScreenWidth/(bookCache.bookHeight+(bookCache.imageGap*2)));

		if(XmlList == null)
		{
			return;
		}
		
		// Same queue merge as initialDetailBooking: each queued book of the shown category is
		// added once at the path its download will have, first or last by downloadPutFirst.
		if(!Config.isCreateTempDirectoryOnDownloading)
		{
			if(DownloadQueue.downloadURLQueue != null)
			{
				Log.d("FliperBookCase","download queue size = "+DownloadQueue.downloadURLQueue.size());
				if(DownloadQueue.downloadURLQueue.size()>0)
					this.bookMovable=false;
				for(int i=0;i<DownloadQueue.downloadURLQueue.size();i++)
				{
					BookXmlData tBookXmlData = new BookXmlData();
					SellingCategoryData currentDetailViewCategory = SellingDataOperator.Category.getCategoryByCategoryFolderName(GlobalSetting.dataOpenHelper, DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
					String currentCategoryFolderName = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID).getFoldName();
					if(Config.isMeetingHub)
					{
						tBookXmlData.FilePath = Config.BaseTargetDirectoryPath+File.separator+GlobalSetting.meetingRoomID+File.separator+currentCategoryFolderName+File.separator+DownloadQueue.downloadURLQueue.get(i).getBookFileName();
					}
					else
						tBookXmlData.FilePath = Config.SDCardRoot+File.separator+Config.RootDirectoryPath.substring(0, Config.RootDirectoryPath.lastIndexOf(File.separator)+1)+DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName()+File.separator+DownloadQueue.downloadURLQueue.get(i).getBookFileName();
					try 
					{
						tBookXmlData.FilePath = URLDecoder.decode(tBookXmlData.FilePath, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					DebugMessage.informationLog("FliperBookCase", "initialBook", "downloading queue current url path = "+ DownloadQueue.downloadURLQueue.get(i).getUrlPath());
					DebugMessage.informationLog("FliperBookCase", "initialBook", "downloading book path = "+ tBookXmlData.FilePath);
					DebugMessage.informationLog("FliperBookCase", "initialBook", "downloading book category folder = "+ DownloadQueue.downloadURLQueue.get(i).getCategoryFolderName());
					DebugMessage.informationLog("FliperBookCase", "initialBook", "current category folder = "+ currentDetailViewCategory.getFoldName());
					if(currentDetailViewCategory.getFoldName().equalsIgnoreCase(currentCategoryFolderName))
					{
						boolean duplicate = false;
						for (BookXmlData bookXmlData:XmlList)
						{
							if (bookXmlData.FilePath.equalsIgnoreCase(tBookXmlData.FilePath))
							{
								duplicate = true;
								break;
							}
						}
						
						if (!duplicate)
						{
							Log.d("FliperBookCase","downloadPutFirst = "+Config.downloadPutFirst);
							if(Config.downloadPutFirst)
								XmlList.add(0, tBookXmlData);
							else
								XmlList.add(tBookXmlData);
						}
					}
				}
			}
		}
		
		// Each book in XmlList, queue entries included, gets a database record if its folder name
		// has none yet.
		if (!Config.isNewtonkids)
		{
			this.writeBookIntoDataBase();
		}
		
		int nowShowBook = -1;
		for (int i = 0;i < XmlList.size();i++)
		{
			BookXmlData bookXmlData = XmlList.get(i);
			SellingBookData sbd = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, bookXmlData.FilePath);
			boolean isAllowToShowBook = true;
			// With account filtering on, nowShowBook counts only the books this account may see,
			// so hidden books leave no gaps on the shelves. It is raised before use from -1, so
			// the first shown book lands at index 0.
			if (Config.isOpenBookWithAccountEnabled && !Config.isNewtonkids)	
			{
				// a book without a database record is shown
				if (sbd != null)
				{
					isAllowToShowBook = false;
					String temp = sbd.getOwners();
					String[] owners = temp.split(";");
					for (int k=0;k<owners.length;k++)
					{
						if((owners[k].equals(GlobalSetting.Account)) || (owners[k].equals("")))
						{
							isAllowToShowBook = true;
							break;
						}
					}
				}
				
				// counts the shown books, the current one included
				if (isAllowToShowBook)
					nowShowBook++;
			}
			else
			{
				nowShowBook = i;
			}
			
			if (!isAllowToShowBook)
			{
				continue;
			}
			
			// Layer and slot of the book: with 7 per layer, shown book 16 goes to layer 2, slot 2.
			// Layrlist spans all pages, so the layer index counts across pages.
			int a = (nowShowBook)/this.layerBookNum;
			int b = (nowShowBook)%this.layerBookNum;
			
			// The Newton bookcase fills only the view in use: normal when categoryState is 1,
			// detail when it is 0.
			boolean isLoadingNormalView = true;
			if ((this.isNewtonCase) && (categoryState != 1))
				isLoadingNormalView = false;
			
			//Create normal view book.
			if (Config.bookCaseNormalViewEnable && isLoadingNormalView)
			{
				// With temp download folders no download thread is attached to any cover.
				if(Config.isCreateTempDirectoryOnDownloading)
				{
					Layrlist.get(a).createLink(bookXmlData, b,this.bookMovable, this.bookLongClickable,null,false,sbd);
				}
				else
				{
					if(DownloadQueue.downloadURLQueue != null)
					{
						if(Config.downloadPutFirst)
						{
							if (nowShowBook < DownloadQueue.downloadURLQueue.size() 
									&& (DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1-nowShowBook).getCategoryFolderName()).equalsIgnoreCase(this.currentCategoryFolderName))
							{
								Layrlist.get(a).createLink(bookXmlData, b,this.bookMovable, this.bookLongClickable,DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1-nowShowBook).getDownloadThread(),true,sbd);
							}
							else
								Layrlist.get(a).createLink(bookXmlData, b,this.bookMovable, this.bookLongClickable,null,false,sbd);
						}
						else
						{
							// Without downloadPutFirst, queued books were appended, so only the
							// last queue-size slots can belong to a download, in queue order.
							if(nowShowBook >= XmlList.size()-DownloadQueue.downloadURLQueue.size() 
									&& (DownloadQueue.downloadURLQueue.get(nowShowBook-XmlList.size()+DownloadQueue.downloadURLQueue.size()).getCategoryFolderName()).equalsIgnoreCase(this.currentCategoryFolderName))
							{
								Layrlist.get(a).createLink(bookXmlData, b,this.bookMovable, this.bookLongClickable,DownloadQueue.downloadURLQueue.get(nowShowBook-XmlList.size()+DownloadQueue.downloadURLQueue.size()).getDownloadThread(),true,sbd);
							}
							else
								Layrlist.get(a).createLink(bookXmlData, b,this.bookMovable, this.bookLongClickable,null,false,sbd);
						}
					}
					else
						Layrlist.get(a).createLink(bookXmlData, b,this.bookMovable, this.bookLongClickable,null,false,sbd);
				}
			}
			
			boolean loadDetailViewFlag = true;
			if ((this.isNewtonCase) && (categoryState != 0))
				loadDetailViewFlag = false;
			
			if (loadDetailViewFlag)
			{
				// Path into the detail list built by initialBookDetail: RelativeLayout,
				// ScrollView, LinearLayout, whose BookCaseDetailView children each get the book.
				RelativeLayout relLayout = (RelativeLayout)this.flipperDetail.getChildAt(0);
				ScrollView scrollView = (ScrollView)relLayout.getChildAt(0);
				LinearLayout desLinear = (LinearLayout)(scrollView.getChildAt(0));
				for (int k = 0;k< desLinear.getChildCount();k++)
				{
					if (desLinear.getChildAt(k) instanceof BookCaseDetailView)
					{
						if(Config.isCreateTempDirectoryOnDownloading)
						{
							((BookCaseDetailView)desLinear.getChildAt(k)).appendBook(bookXmlData,this.bookLongClickable,null,false);
						}
						else
						{
							if(DownloadQueue.downloadURLQueue != null)
							{
								if(Config.downloadPutFirst)
								{
									if (nowShowBook < DownloadQueue.downloadURLQueue.size() 
											&& (DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1-nowShowBook).getCategoryFolderName()).equalsIgnoreCase(this.currentCategoryFolderName))
									{
										((BookCaseDetailView)desLinear.getChildAt(k)).appendBook(bookXmlData,this.bookLongClickable,DownloadQueue.downloadURLQueue.get(DownloadQueue.downloadURLQueue.size()-1-nowShowBook).getDownloadThread(),true);
									}
									else
										((BookCaseDetailView)desLinear.getChildAt(k)).appendBook(bookXmlData,this.bookLongClickable,null,false);
								}
								else
								{
									if(nowShowBook >= XmlList.size()-DownloadQueue.downloadURLQueue.size() 
											&& (DownloadQueue.downloadURLQueue.get(nowShowBook-XmlList.size()+DownloadQueue.downloadURLQueue.size()).getCategoryFolderName()).equalsIgnoreCase(this.currentCategoryFolderName))
									{
										((BookCaseDetailView)desLinear.getChildAt(k)).appendBook(bookXmlData,this.bookLongClickable,DownloadQueue.downloadURLQueue.get(nowShowBook-XmlList.size()+DownloadQueue.downloadURLQueue.size()).getDownloadThread(),true);
									}
									else
										((BookCaseDetailView)desLinear.getChildAt(k)).appendBook(bookXmlData,this.bookLongClickable,null,false);
								}
							}
							else
								((BookCaseDetailView)desLinear.getChildAt(k)).appendBook(bookXmlData,this.bookLongClickable,null,false);
						}
					}
				}
			}
			else
			{
				Log.d("FliperBookCase","isLoadingDetail = false.");
			}
		}
		
		// Version check: each book with a database record is sent with its network ID and modify
		// time; a worker thread posts them to the change-list endpoint, and each returned id with
		// a local record gets the redownload icon on the UI thread.
		if (Config.isCheckBookVersionInBookcaseEnabled)
		{
			List params = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> param;
			for (int i = 0; i < XmlList.size(); i++)
			{
				BookXmlData bookXmlData = XmlList.get(i);
				SellingBookData sbd = SellingDataOperator.Books.getBookByBookFilePath(GlobalSetting.dataOpenHelper, bookXmlData.FilePath);
				if (sbd != null)
				{
					try {
						// Read modifyDate from database by converting date format
						SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
						// Converts the stored yyyy/MM/dd HH:mm:ss text to
						// yyyy-MM-dd'T'HH:mm:ss.SSZ with the device's time-zone offset; a value
						// that does not parse skips that book.
						String modifiedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.TAIWAN)
								.format(dbDateFormat.parse(sbd.getModifyDate()));
						
						// Prepare parameters
						param = new HashMap<String, String>();
						param.put("id", sbd.getBookNetID());
						param.put("modifiedTime", modifiedDate);
						params.add(param);
					} catch (ParseException e) {
						DebugMessage.errorLog("FliperBookCase", "initialBook", "ParseException: " + e.toString());
					}
				}
			}
			new Thread(new Runnable()
			{
				public void run()
				{
					String responseStr = JSONOperation.postArray(Config.HOST_URL + "api/File/listEbookChange", params);
					// An empty response skips the check; a malformed one only logs its
					// JSONException.
					if (!responseStr.equals(""))
					{						
						try 
						{							
							JSONObject rtnJO = new JSONObject(responseStr);
							
							JSONArray updateJA = rtnJO.getJSONArray("update");
							if (updateJA.length() > 0)
							{
								for (int i = 0; i < updateJA.length(); i++)
								{
									JSONObject updateJO = updateJA.getJSONObject(i);
									
									// Returned ids without a local record are ignored.
									final SellingBookData sbd = SellingDataOperator.Books.getBookByBookNetID(GlobalSetting.dataOpenHelper, 
											updateJO.getString("id"));
									if (sbd != null)
									{
										final String path = updateJO.getString("unsafeUrl");
										final String coverUrl = updateJO.getString("coverUrl");
										((Activity) activity).runOnUiThread(new Runnable() 
										{
											@Override
											public void run() 
											{
												// A book not on the case (hidden by account filtering,
												// or not placed) has no state icon to show.
												ImageView ivState = bookState.get(sbd.getBookNetID());
												if (ivState == null)
													return;
												
												ivState.setVisibility(View.VISIBLE);
												ivState.setBackground(new BitmapDrawable(null, 
														LoadAssetsImage.loadBitmap("book_redownload.png", Bitmap.Config.ARGB_8888)));
												ivState.setOnClickListener(new View.OnClickListener()
												{
													@Override
													public void onClick(View v) 
													{
														AlertDialog.Builder ad = new AlertDialog.Builder(activity);
														ad.setTitle("書本有新內容");
														ad.setMessage("確認更新後儲存本機的註記將會移除");
														ad.setNeutralButton("暫不更新", new DialogInterface.OnClickListener() 
														{
															public void onClick(DialogInterface dialog, int id)
															{
																// Declining the update opens the current local copy.
																OpenBookOperation.getSelf().startBook(activity, sbd.getFilePath());
															}
														});
														ad.setPositiveButton("確認更新", new DialogInterface.OnClickListener() 
														{
															public void onClick(DialogInterface dialog, int id)
															{
																// Delete original book
																String filePath = sbd.getFilePath();
																String bookNetID = sbd.getBookNetID();
																// Resolves the download path from unsafeUrl first,
																// then deletes the book and runs deleteAPA; if
																// deletion fails nothing else happens.
																String bookPath = new HttpClient(path).getResult();
																if (BookEventFunction.deleteBook(filePath))
																{
																	BookEventFunction.deleteAPA(filePath);
																	
																	//刪除資料庫中的此筆資料
																	ArrayList<SellingBookData> categoryData = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper);
																	String justFileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
																	if(categoryData != null)
																	{												
																		for(int i = 0; i < categoryData.size(); i++)
																		{
																			SellingBookData scd = categoryData.get(i);
																			
																			// Stops at the first record with the same full path,
																			// or at the first record whose file name is this
																			// one. AssignRead records are kept with
																			// isDownloaded set to "N" rather than deleted.
																			if(scd.getFilePath().equals(filePath))
																			{
																				SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper, scd.getBookID());
																				categoryData.remove(i);
																				break;
																			}
																			else if(scd.getFilePath().substring(scd.getFilePath().lastIndexOf(File.separator) + 1).equals(justFileName))
																			{
																				if(scd.getCategoryType().equals("AssignRead"))
																				{
																					scd.setIsDownloaded("N");
																					SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, scd);
																					break;
																				}
																				else
																				{
																					SellingDataOperator.Books.delete(GlobalSetting.dataOpenHelper, scd.getBookID());
																					categoryData.remove(i);
																					break;
																				}
																			}
																		}																						
																	}
																	
																	((Activity) activity).runOnUiThread(new Runnable() 
																	{
																		@Override
																		public void run() 
																		{
																			//Download book
																			DownLoader loader = new DownLoader(activity, path);
																			ImportingBookOperation.insertIntoDownloadingQueue(
																					bookPath, GlobalSetting.latestSelectedBookCaseCategoryID, 
																					activity, "", coverUrl);
																			
																			loader.downloadToSDCard(true, Config.isEnableOffsetDownload && !Config.isCreateTempDirectoryOnDownloading, 
																					ImportingBookOperation.getExtension(bookPath));
																		}
																	});
																	
																}
															}
														});
														ad.show();		
													}															
												});
											}
										});
									}
								}
							}
						} 
						catch (JSONException e)
						{
							DebugMessage.errorLog("FliperBookCase", "initialBook", "JSONException: " + e.toString());
						}
					}
				}
			}).start();
		}
		
		// Hides the dialog the switch button showed in the Newton bookcase.
		if ((this.isNewtonCase) && (pd.isShowing()))
		{
			loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
		}
	}
	
	// Dialog 1 lists fileItem with check boxes bound to selected; OK passes each checked path in
	// pathList to the unzipper, with archive paths from df to delete afterwards.
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
	
		switch (id) {
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(Config.StringsDic.get("choiceImportBookMsg"));

				// Keeps selected in step with the check boxes; which indexes fileItem and pathList
				// alike.
				OnMultiChoiceClickListener multichoiceListener = new OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						selected[which] = isChecked;
					}
				};
				builder.setMultiChoiceItems(fileItem, selected, multichoiceListener);

				OnClickListener okListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// allunZipPath and deleteTargetFilePath start empty on each OK press, so
						// only the paths checked in this dialog are handed on.
						allunZipPath = new ArrayList<String>();
						deleteTargetFilePath = new ArrayList<String>();
						for (int i = 0; i < selected.length; i++) {
							if (selected[i]) {
								allunZipPath.add(pathList[i]);
								if(df.get(i) != null && !df.get(i).isEmpty())
									deleteTargetFilePath.add(df.get(i));
							}
						}
						
						// Each checked path reaches the unzipper, in list order, before unZipFile
						// starts.
						for(int j = 0 ; j < allunZipPath.size() ;j++){
							Log.d("FliperBookCase", "要解壓縮的path:" + allunZipPath.get(j));
			           		
							//將path傳遞給解壓縮元件
							unipper.setPath(allunZipPath.get(j));	//將檔案路徑傳遞給解壓縮工具
			           	}
						
						// With nothing checked the dialog closes and nothing is unzipped.
						if(allunZipPath.size() == 0)
						{
							removeDialog(1);	//將現在dialog關閉
							return ;
						}
						
						unipper.setDeleteTargetFilePath(deleteTargetFilePath);	//檔案解開後需要刪除的壓縮檔
						unipper.unZipFile();			//開始解壓縮

						removeDialog(1);	//將現在dialog關閉
					}

				};

				OnClickListener negativeListener = new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(1);
					}

				};

				builder.setPositiveButton(Config.StringsDic.get("okMsg"), okListener);
				builder.setNeutralButton(Config.StringsDic.get("cancelMsg"), negativeListener);
				dialog = builder.create();
				break;
		}
	
		return dialog;
	}

	/*
	 * 將尚未在資料庫中的書本寫入資料庫
	 */
	private void writeBookIntoDataBase() {
		// Inserts a database record for each XmlList book whose folder name has none. Lookup uses
		// only the last path segment, so same-named folders in different categories count as
		// recorded.
		DebugMessage.functionLog("FliperBookCase", "writeBookIntoDataBase");
		// 找出目前新增的書本有哪些未在DB 還有他們的XML File位置。
		for(int index = 0 ; index < XmlList.size() ; index ++)
		{
			BookXmlData xmlData = XmlList.get(index);
			String bookFileName = xmlData.FilePath.substring(xmlData.FilePath.lastIndexOf(File.separator) + 1);
			if(SellingDataOperator.Books.getBookByBookFileName(GlobalSetting.dataOpenHelper, bookFileName) == null)
			{
				DebugMessage.informationLog("FliperBookCase", "writeBookIntoDataBase", "新增書本(" + xmlData.BookName + ")到資料庫");
				// 加入資料庫
				// A meeting-type bookcase looks up no category in ini(), so the selected category may
				// have no row; the book then takes the selected ID and type.
				SellingCategoryData categoryData = SellingDataOperator.Category.getCategoryByCategoryID(GlobalSetting.dataOpenHelper, GlobalSetting.latestSelectedBookCaseCategoryID);
				// For SellingBookData
				Date objDate = new Date();
				// Position ID is the time in milliseconds modulo 100000, so a time ending in
				// 12345678 gives 45678.
				int bookPostionID = (int) (objDate.getTime() % 100000);	// 由系統時間的MS計算
				String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN).format(objDate);
				
				String logicalbookID = "" ;
				// A pending mapping from file name to logical ID is used once and removed;
				// otherwise the file name is the ID.
				if (GlobalSetting.bookDataID2FileID != null){
					if (GlobalSetting.bookDataID2FileID.containsKey(bookFileName)) {
						logicalbookID = GlobalSetting.bookDataID2FileID.get(bookFileName);
						GlobalSetting.bookDataID2FileID.remove(bookFileName);
					}else{
						logicalbookID = bookFileName ;
					}
				}else{
					logicalbookID = bookFileName ;
				}
				
				SellingBookData bookdata = new SellingBookData( bookPostionID, logicalbookID, GlobalSetting.latestSelectedBookCaseCategoryID, categoryData != null ? categoryData.getCateType() : GlobalSetting.latestSelectedBookCaseCategoryType, 
						 xmlData.BookName, xmlData.Cover, dateString, index, xmlData.Author, xmlData.Outline,  	//用Book的Index來紀錄書籍出現的順序
						  xmlData.Introduction, xmlData.FilePath, "0", GlobalSetting.Account, xmlData.RoomName, xmlData.AttachName, xmlData.IsBookMark, "Y" , "N", "1", xmlData.expiredDate, "");
				SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, bookdata);
			}
		}
	}
	
	/*
	 * 清除兩個位置之間的書籍後，重新建立這些位置所在層的書籍Cover，
	 * 並將所有書籍重新加入Detail頁。
	 */
	public void initialBook(int startPosition , int stopPosition)
	{
		// Redraws after a book moved: the two positions are ordered, their span is cleared, covers
		// are rebuilt from the first slot of the start layer to the last slot of the stop layer,
		// and the detail list is refilled with every book.
		if(startPosition > stopPosition)
		{
			int temp = stopPosition;
			stopPosition = startPosition;
			startPosition = temp;
		}
		Log.d("bookPositionChange", startPosition+" to " + stopPosition);
		cleanBookBetweenTwoPosition(startPosition , stopPosition);
		
		// With 7 per layer, positions 9 and 16 rebuild slots 7 through 20, or fewer when XmlList
		// ends earlier.
		int startLayer = startPosition / layerBookNum;
		int stopCondition = Math.min((stopPosition / layerBookNum + 1) * layerBookNum, XmlList.size());	//由於stopPosition從0開始計，所以為了計算+1
		//從起始層的第一本開始建立Cover
		for(int cntBook = startLayer * layerBookNum ; cntBook < stopCondition ; cntBook++)
		{
			BookXmlData data = XmlList.get(cntBook);
			int layerBookNum = FliperBookCase.this.layerBookNum;	//每層的書本數
			int layerSite = cntBook / layerBookNum;			//計算目前要建的layer是第幾層
			int storageSite = cntBook % layerBookNum;		//計算所擺放的位置是第幾個
			Layrlist.get(layerSite).createLink(data, storageSite, bookMovable, bookLongClickable , null, false, null);
		}
		LinearLayout detailContentLayout = (LinearLayout) ((ScrollView)((RelativeLayout)flipperDetail.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// 將每本書加入Detail頁
		for(int seq = 0 ; seq < XmlList.size() ; seq++ )
		{
			BookXmlData data = XmlList.get(seq);
			for(int seq2 = 0 ; seq2 <  detailContentLayout.getChildCount() ; seq2++)
			{
				if(detailContentLayout.getChildAt(seq2) instanceof BookCaseDetailView)
					((BookCaseDetailView)detailContentLayout.getChildAt(seq2)).appendBook(data, bookLongClickable , null, false);
			}
		}
	}
	
	//清除兩個位置之間各層的書籍，並清除Detail頁的內容
	private void cleanBookBetweenTwoPosition(int startPosition , int stopPosition)
	{
		// With 7 per layer, 9 to 16 clears layer 1 from slot 2 to its last child and layer 2 from
		// slot 0 to 2; every detail list is emptied as well.
		int startLayer = startPosition / layerBookNum;
		int stopLayer = stopPosition / layerBookNum;
		
		int startStoragePosition = startPosition % layerBookNum;
		int stopStoragePosition = stopPosition % layerBookNum;
		
		if(startLayer == stopLayer) Layrlist.get(startLayer).CleanBook(startStoragePosition , stopStoragePosition);
		else
		{
			for(int currentLayer = startLayer ; currentLayer <= stopLayer ; currentLayer++ )
			{
				if(currentLayer == startLayer)	//clean startlayer, startstoragePosition to layersize
					Layrlist.get(currentLayer).CleanBook(startStoragePosition,Layrlist.get(currentLayer).getChildCount() - 1);
				else if(currentLayer == stopLayer)
					Layrlist.get(currentLayer).CleanBook(0 , stopStoragePosition);
				else
					Layrlist.get(currentLayer).CleanBook(0 , Layrlist.get(currentLayer).getChildCount() -1);
			}
		}
		
		LinearLayout detailContentLayout = (LinearLayout) ((ScrollView)((RelativeLayout)flipperDetail.getChildAt(0)).getChildAt(0)).getChildAt(0);
		for(int seqDetail = 0; seqDetail < detailContentLayout.getChildCount() ; seqDetail++)
		{
			if(detailContentLayout.getChildAt(seqDetail) instanceof BookCaseDetailView)
				((BookCaseDetailView)detailContentLayout.getChildAt(seqDetail)).clearAll();
		}
	}
	
	// Only checks that the path exists; a file counts as well as a folder.
	public boolean isBookExist(String filePath)
	{
		File file = new File(filePath);
		return file.exists();
	}
	
	/*
	 * 清除顯示用的書籍畫面
	 * -->清除各層的書籍
	 * -->清除Detail List的內容
	 */
	public void cleanAllBook()
	{
		Log.d("FliperBookCase", "cleanAllBook");
		int index;
		// Empties every layer; the detail path is null-checked at each step, so this also works
		// before any detail list exists.
		for(int i = 0 ; i < Layrlist.size() ; i++)
		{
			Layrlist.get(i).CleanBook();
		}
		RelativeLayout detailLayout = (RelativeLayout)flipperDetail.getChildAt(0);
		if(detailLayout != null )
		{
			ScrollView scrollView = (ScrollView) detailLayout.getChildAt(0);
			if(scrollView != null )
			{
				LinearLayout detailContentLayout = (LinearLayout) scrollView.getChildAt(0);
				if(detailContentLayout != null)
				{
					for(index = 0 ; index < detailContentLayout.getChildCount() ; index++)
					{
						if(detailContentLayout.getChildAt(index) instanceof BookCaseDetailView)
							((BookCaseDetailView)detailContentLayout.getChildAt(index)).clearAll();
					}
				}
			}
		}
	}

	/****** Utility function ******/
	public ScrollView initialBookcase(String searchText) {
		// Builds one shelf page: an optional marquee, an optional search bar, then prepareLayer
		// layers below them, in a scroll view that leaves half a bar at the bottom.
		ScrollView sv = new ScrollView(activity);
		sv.setHorizontalFadingEdgeEnabled(false);
		FrameLayout.LayoutParams svParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		svParams.bottomMargin = logoBarHeight / 2;
		sv.setLayoutParams(svParams);

		RelativeLayout bagBaseLayout = new RelativeLayout(activity);
		marqueeParamsHeight = 0;
		searchBarParamsHeight = 0;
		// The marquee fixes layerHeight at 210 and takes 91 pixels below the bar; layerHeight is
		// static, so later pages and drag math use 210 as well.
		if (Config.isMarqueeEnable) {
			layerHeight = 210;
			marqueeParamsHeight = 91;
			marqueeLayout = new MarqueeLayer(activity);
			marqueeLayout.initial(Config.ScreenWidth, marqueeParamsHeight, scaledRatio);
			marqueeLayout.setPosition(0, logoBarHeight);
			bagBaseLayout.addView(marqueeLayout);
		}
		if (Config.isSearchEnable) {
			bookcaseSearchBarLayout = new SearchBar(activity, FliperBookCase.this, logoBarHeight + marqueeParamsHeight,
					BackgroundType.BOOK_CASE, isAllsearch);
			bookcaseSearchBarLayout.setParentBookCase(this);
			bookcaseSearchBarLayout.setKeyword(searchText);
			bookcaseSearchBarLayout.detectingClearButtonVisibility();
			searchBarParamsHeight = bookcaseSearchBarLayout.getContainerLayoutHeight();
			Log.d("FilperBookCase", "searchBarParamsHeight = " + searchBarParamsHeight);
			bagBaseLayout.addView(bookcaseSearchBarLayout);
		}
		// Each layer is appended to Layrlist, so with several pages the list runs page by page.
		// Layer i starts at i × layerHeight plus bar, marquee and search heights: layer 2 with
		// 195-pixel layers under a 64-pixel bar starts at 454.
		for (int i = 0; i < prepareLayer; i++) {
			BookCaseLayer layer = new BookCaseLayer(activity);
			Layrlist.add(layer);
			layer.initial(Config.ScreenWidth, layerHeight, layerBookNum, scaledRatio);
			layer.setParentFliperBookCase(this);
			bagBaseLayout.addView(layer);
			layer.setPosition(0, i * layerHeight + logoBarHeight + marqueeParamsHeight + searchBarParamsHeight);
		}
		sv.addView(bagBaseLayout);

		return sv;
	}

	//初始化書架各層的排序編號
	private void initialBookCaseLayerNumber(ArrayList<BookCaseLayer> layerList) {
		Log.d("FliperBookCase","initialBookCaseLayerNumber start.");
		Bitmap layer = LoadAssetsImage.loadBitmap("bookCaseLayerNumber.png", Bitmap.Config.RGB_565);
		RelativeLayout.LayoutParams rrparams = new RelativeLayout.LayoutParams((int) (layer.getWidth() * scaledRatio), (int) (layer.getHeight() * scaledRatio));
		int marginLeft = (int) (5 * scaledRatio);
		rrparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rrparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rrparams.leftMargin = marginLeft;
		
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_IN_PARENT);

		int index = 1;
		for (BookCaseLayer layout : layerList) {
			RelativeLayout rlayout = new RelativeLayout(activity);
			rlayout.setLayoutParams(rrparams);
			rlayout.setBackground(new BitmapDrawable(null, layer));

			TextView tv = new TextView(activity);
			tv.setText(String.format("%4s", String.valueOf(index)).replace(' ', '0'));
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setLayoutParams(rparams);
			rlayout.addView(tv);
			layout.addView(rlayout);
			index++;
		}
		Log.d("FliperBookCase","initialBookCaseLayerNumber end.");
	}
	/******建立Detail View*****/
	public ScrollView initialBookDetail(boolean isEditable ,String searchText) {
		// Builds the detail view: a vertical list with an optional search bar and one
		// BookCaseDetailView, in a scroll view whose background depends on the build type. Callers
		// wrap the returned view in a RelativeLayout as child 0.
		ScrollView sv = new ScrollView(activity);
		RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout detailContentLayout = new LinearLayout(activity);
		detailContentLayout.setOrientation(LinearLayout.VERTICAL);
		detailContentLayout.setLayoutParams(svParams);
		
		if (Config.isSearchEnable) {
			detailSearchBarLayout = new SearchBar(activity, FliperBookCase.this, 0, BackgroundType.DETAIL_VIEW,
					isAllsearch);
			detailSearchBarLayout.setParentBookCase(this);
			detailSearchBarLayout.setKeyword(searchText);
			detailSearchBarLayout.detectingClearButtonVisibility();
			searchBarParamsHeight = detailSearchBarLayout.getContainerLayoutHeight();
			Log.d("FliperBookCase", "logoBarHeight is " + logoBarHeight);
			detailContentLayout.addView(detailSearchBarLayout);
		}
		
		// bookcaseDetailLayout always points at the latest detail view; updateDetailArea forwards
		// to it.
		bookcaseDetailLayout = new BookCaseDetailView(activity, sv, Config.ScreenWidth,
				Config.ScreenHeight, 0, isEditable, searchText , isNewtonCase ,isShowAuthor , 
				isShowBookName , isShowOutline , isShowIntroContent);
		bookcaseDetailLayout.setParentFliperBookCase(this);
		detailContentLayout.addView(bookcaseDetailLayout);

		sv.addView(detailContentLayout);
		if (Config.isEBag) {
			sv.setBackgroundResource(Config.BookCaseTemplateList[6]);
		} else {
			if (Config.isExecutiveYuan || Config.isControlYuan){
				sv.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("bookcasedetailbg.png")));
			}else{
				
				sv.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("detailbg.png")));
			}
		}
		sv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return sv;
	}

	// Moves to the next shelf page if there is one. Both pages are first scrolled to the current
	// vertical offset, so the same shelf rows stay in view.
	public void FlingNext() {
		if (totalCase == 1)
			return;
		if (currentCase + 1 == totalCase)
			return;
		// 下一個書架捲動到與目前書架相同的位置
		flipper.getChildAt(currentCase).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());
		flipper.getChildAt(currentCase + 1).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());
		flipper.setInAnimation(inFromRightAnimation());
		flipper.setOutAnimation(outToRightAnimation());
		flipper.showNext();
		currentCase = currentCase + 1;
	}

	// Moves to the previous page with the same scroll matching, sliding in from the left.
	public void FlingPrev() {
		if (totalCase == 1)
			return;
		if (currentCase - 1 < 0)
			return;
		// 上一個書架捲動到與目前書架相同的位置
		flipper.getChildAt(currentCase).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());
		flipper.getChildAt(currentCase - 1).scrollTo(0, flipper.getChildAt(currentCase).getScrollY());
		flipper.setInAnimation(inFromLeftAnimation());
		flipper.setOutAnimation(outToLeftAnimation());
		flipper.showPrevious();
		currentCase = currentCase - 1;
	}

	// Exact path match; returns the first matching book's name, or an empty string when none
	// matches.
	public String findBookNameByFilePath(String bookPath) {
		for (int i = 0; i < XmlList.size(); i++) {
			if (XmlList.get(i).FilePath.compareTo(bookPath) == 0)
				return XmlList.get(i).BookName;
		}

		return "";
	}
	
	// Same lookup, returning the attachment name read from index2.dat.
	public String findAttachNameByFilePath(String bookPath) {
		for (int i = 0; i < XmlList.size(); i++) {
			if (XmlList.get(i).FilePath.compareTo(bookPath) == 0)
				return XmlList.get(i).AttachName;
		}

		return "";
	}
	public void CheckSuitableVersion() {
		if (Config.currentAPIversion == 8 && Config.osVersion >= 11) {
			TextView title = new TextView(activity);
			title.setText(Config.StringsDic.get("newVersionMsg"));
			title.setGravity(Gravity.CENTER);
			title.setTextSize(title.getTextSize() * 2);
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setCustomTitle(title);
			dialog.setNegativeButton(Config.StringsDic.get("closeMsg"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					FliperBookCase.this.onDestroy();
					FliperBookCase.this.finish();
				}
			});
			dialog.show();
		}
		
	}
	private void modifyDirectory(){
		if(!RootDirectory.exists()){
			File file = new File(RootDirectory.toString());
			file.mkdirs();
			Log.d("modifyDirectory","Create RootDirectory : "+RootDirectory.toString());
		}	

    	File dirToModify = new File(Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator);		
    	if(!dirToModify.exists()){
    		Log.d("modifyDirectory","RootDirectory not exist");
    	}
      else{
    		file = dirToModify.listFiles();
    		for(int i = 0 ; i < file.length ; i++){    			
    			String fileName = file[i].getAbsolutePath();
    			if(!fileName.equals(Config.SDCardRoot + File.separator + Config.NewRootDirectoryPath ) && !fileName.equals( Config.ZipRootDirectoryPath  )){

    				Log.d("modifyDirectory","被移動的("+i+"): "+fileName.substring(fileName.lastIndexOf('/')+1, fileName.length()));
    				String newPath = Config.SDCardRoot + File.separator + Config.NewRootDirectoryPath + File.separator+fileName.substring(fileName.lastIndexOf('/')+1, fileName.length());
    				
    				if(move(fileName.toString(),newPath))
    				Log.d("modifyDirectory","Move Folder Success!");
    				else
    				Log.d("modifyDirectory","Move Folder Failed!");
    			}
    			else{
    				Log.d("modifyDirectory","不可移動的資料夾("+i+"): "+fileName.substring(fileName.lastIndexOf('/')+1, fileName.length()));
    			}
    			
    		}
    	}
    	
        File ModifyZipRootDirectory =  new File( Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + "/modifyOK");
        if(!ModifyZipRootDirectory.exists())
        {
         try {
        	 ModifyZipRootDirectory.createNewFile();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
	
        }	
	}
	
	// Renames in place and returns renameTo's result, which is false when the rename fails, for
	// example across storage volumes.
	public static boolean move(String fromFile, String toFile){
	    File fromfile = new File(fromFile);
	    Log.d("modifyDirectory","來源:"+fromFile + "  目的地:"+toFile);
	    File tofile = new File(toFile);

	    return fromfile.renameTo(tofile) ? true : false;
	}
	
	// Clears login state and both credentials and shows a toast; callers that keep the credentials
	// save and restore them around this call.
	public void logout(){
    	GlobalSetting.isLogIn = false;
		GlobalSetting.Account = "";
		GlobalSetting.PassWord = "";
		new ToastMsg(activity,Config.StringsDic.get("alreadylogout"));
    }

    // Drag ghost for one book: a cover-sized, translucent image that follows the finger and on
    // release moves the book by whole slots.
    public class MovingBook extends RelativeLayout {
        public BookXmlData beginData;
        public float BeginX, BeginY, EndX, EndY;
        public LayoutParams imgParam, param;
        public ImageView img;

        public MovingBook(Context c) {
            super(c);
            imgParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            img = new ImageView(c);
            img.setLayoutParams(imgParam);
            // Alpha 168 of 255 leaves the cover about two thirds opaque.
            img.setAlpha(168);
            param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param.width = bookCache.bookWidth;
            param.height = bookCache.bookHeight;
            setLayoutParams(param);
            addView(img);
            setVisibility(View.INVISIBLE);
        }

        public void setBeginPos(float x, float y) {
            BeginX = x;
            BeginY = y;
        }

        /**
         * Centres the ghost on the finger by subtracting half a book width and height.
         */
        public void updateXY(int x, int y) {
            param.leftMargin = x - bookCache.bookWidth / 2;
            param.topMargin = y - bookCache.bookHeight / 2;
            requestLayout();
        }

        public void setImage(BookXmlData d) {
            beginData = d;
            img.setImageBitmap(bookCache.getImage(d));
        }

        /**
         * Turns the drag into a slot offset, columns plus rows times books per layer: with 7 per
         * layer, one column right and two rows down give 1 + 2 × 7 = 15. Targets outside XmlList,
         * or on a downloading book, cancel the move.
         */
        public void finishMoving(float x, float y) {
            EndX = x;
            EndY = y;
            int offsetX = calMovingGrid(BeginX, EndX, bookCache.bookWidth + bookCache.imageGap * 2);
            int offsetY = calMovingGrid(BeginY, EndY, layerHeight);
            int offset = offsetX + offsetY * layerBookNum;
            if (offset == 0)
                return;
            // The start index comes from bookList, and the same swaps are applied to bookList and
            // XmlList, so both must list books in the same order.
            int BeginIndex = bookList.findIndexByFilePath(beginData.FilePath);
            int EndIndex = BeginIndex + offset;
            if (!(EndIndex >= 0 && EndIndex < XmlList.size())) {    // 超出範圍不做事
                return;
            }
            if (XmlList.get(EndIndex).isDownloading) {
                Log.d("finishMoving", "endBookXmlData is Downloading.... can not move");
                return;
            }
            Log.d("finishMoving", "BeginIndex " + BeginIndex);
            Log.d("finishMoving", "EndIndex " + EndIndex);

            if (EndIndex < 0)
                return;

            // A target past bookList's end moves the book to bookList's last position by swapping
            // it through each following entry.
            if (EndIndex >= bookList.BookNumber()) {         //  move target     [xxxxx..........x]     -----> EndIndex
                                                                //               src             des
                for (int i = BeginIndex; i < bookList.BookNumber() - 1; i++) {
                    bookList.SwapElement(i, i + 1);
                    BookXmlData tmp = XmlList.get(i);
                    XmlList.set(i, XmlList.get(i + 1));
                    XmlList.set(i + 1, tmp);
                }
            }
            else if (BeginIndex > EndIndex ) {           // des..src
                // Moving up from 5 to 2 swaps 5↔4, 4↔3, 3↔2, so the book lands at 2 and the books
                // at 2 to 4 each move one slot later.
                for (int i = BeginIndex; i > EndIndex; i--) {
                    bookList.SwapElement(i, i - 1);
                    BookXmlData tmp = XmlList.get(i);
                    XmlList.set(i, XmlList.get(i - 1));
                    XmlList.set(i - 1, tmp);
                }
            }
            else {                                          // src..des
                // Moving down from 2 to 5 swaps 2↔3, 3↔4, 4↔5, so the book lands at 5 and the
                // books at 3 to 5 each move one slot earlier.
                for (int i = BeginIndex; i < EndIndex; i++) {
                    bookList.SwapElement(i, i + 1);
                    BookXmlData tmp = XmlList.get(i);
                    XmlList.set(i, XmlList.get(i + 1));
                    XmlList.set(i + 1, tmp);
                }

            }
            // 如果交換到的index > xml list size, 則將目標index 的maxsize
            if(EndIndex > XmlList.size()){
                EndIndex = XmlList.size() -1;
            }


            // Redraws the affected span, optionally writes the new order back, then reloads all
            // books; the reload keeps the order because preLoadBookList walks bookList.
            initialBook(BeginIndex, EndIndex);

            if (Config.isWriteBackBookListXML)
                bookList.WriteBackXmlFile();

            reFreshAllBook();

        }

        /**
         * Counts whole cells, accepting a drag of four fifths of a cell: with a 170-pixel cell,
         * 136 pixels give (136 + 34) / 170 = 1 and 135 give 0. A left or upward drag returns a
         * negative count.
         */
        public int calMovingGrid(float Begin, float End, int Param) {
            if (Begin > End) {
                int grid = (int) ((Begin - End + Param / 5) / Param);
                return -grid;
            } else {
                int grid = (int) ((End - Begin + Param / 5) / Param);
                return grid;
            }
        }


    }

    // Shows the login dialog wired to handler; one package uses the normal dialog with the
    // configured title, the others a custom dialog when enabled or the normal one with msg.
    public void loginAtBegin(String msg) {
        LoginDialog login = new LoginDialog(activity);
        login.setHandler(handler);
        if (getPackageName().equals("yykj.ebook")) {
            login.NormalDialog(Config.StringsDic.get("loginTitle"));
            Log.d("FliperBookCase", "" + Config.StringsDic.get("loginTitle"));
        } else {
            if (Config.isEnableCustomLoginDialog)
                login.CustomDialog();
            else login.NormalDialog(msg);
        }
        login.showLoginDialog();
    }

    // load Graph with smaller size
    static public Bitmap LoadGraph(String filepath, int Width, int Height) {
        // Loads an image at exactly Width × Height. When both sides exceed the target, bounds are
        // read first and decoding is subsampled by the smaller ratio: 2000 × 1500 into 500 × 500
        // gives ratios 4 and 3, so inSampleSize is 3. The result is stretched to the target
        // without keeping its aspect ratio; a read error returns null.
        final int reqWidth = Width;
        final int reqHeight = Height;
        Bitmap bitmap = null;
        double ratio = 0;
        File file = new File(filepath);
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            in = new BufferedInputStream(new FileInputStream(file));
            if (options.outHeight > reqHeight && options.outWidth > reqWidth) {
                final double heightRatio = (double) options.outHeight / reqHeight;
                final double widthRatio = (double) options.outWidth / reqWidth;
                ratio = Math.min(heightRatio, widthRatio);

                options.inJustDecodeBounds = false;
                options.inSampleSize = (int) ratio;
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } else {
                bitmap = BitmapFactory.decodeStream(in);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {   // 需再修正成所需要的寬高
            bitmap = Bitmap.createScaledBitmap(bitmap, Width, Height, true);
        }
        return bitmap;
    }

    // Forwards to the detail view built most recently.
    public void updateDetailArea(BookCache.BookXmlData d, boolean isShowDetailDialog, boolean isShowToast) {
        bookcaseDetailLayout.updateDetailArea(d, isShowDetailDialog, isShowToast);
    }

    // One book's cover, progress and state views and pause/resume listeners for the normal and the
    // detail view. The first package for a FilePath is stored in ImgObjDic; later ones write their
    // views into that stored package and copy its fields, so the stored one holds both views.
    public static class ImgObjPackage {
        public BookCache.BookXmlData data;
        public boolean longClickable = true;
        String DEV = "ImgObjPackage";
        public ProgressBar progressBar;
        public ProgressBar progressBar_detail;
        public View.OnClickListener pauseDownloadListener;
        public View.OnClickListener pauseDownloadListener_detail;
        public View.OnClickListener resumeDownloadListener;
        public View.OnClickListener resumeDownloadListener_detail;
        public ProgressBar progressBarInverse;
        public ProgressBar progressBarInverse_detail;
        public ImageView stateImg;
        public ImageView stateImg_detail;
        public String downloadingPath;

        public RelativeLayout markLayout = null;
        public RelativeLayout imageLayout;
        public RelativeLayout imageLayout_detail;



        public TextView bookName = null;

        public ImageView img_detail;
        public ImageView img;
        // 只負責update progress bar using hash map and not implement the listener

        // normal or detail, chosen by norOrDetail
        public ImgObjPackage(ImageView imgView, BookCache.BookXmlData data, ProgressBar progressBar, ProgressBar progressBarInverse,
                             String norOrDetail, ImageView stateImgView, View.OnClickListener pauseDownloadListener, View.OnClickListener resumeDownloadListener) {
            // A norOrDetail of "normal" fills the shelf fields; any other value fills the detail
            // fields.
            if (ImgObjDic.containsKey(data.FilePath)) {
                ImgObjPackage imgObjPackage = ImgObjDic.get(data.FilePath);
                if (norOrDetail.equals("normal")) {
                    imgObjPackage.img = imgView;
                    imgObjPackage.stateImg = stateImgView;
                    imgObjPackage.progressBar = progressBar;
                    imgObjPackage.progressBarInverse = progressBarInverse;
                    imgObjPackage.pauseDownloadListener = pauseDownloadListener;
                    imgObjPackage.resumeDownloadListener = resumeDownloadListener;
                } else {
                    imgObjPackage.img_detail = imgView;
                    imgObjPackage.stateImg_detail = stateImgView;
                    imgObjPackage.progressBar_detail = progressBar;
                    imgObjPackage.progressBarInverse_detail = progressBarInverse;
                    imgObjPackage.pauseDownloadListener_detail = pauseDownloadListener;
                    imgObjPackage.resumeDownloadListener_detail = resumeDownloadListener;
                }
                // assign to this
                this.img = imgObjPackage.img;
                this.img_detail = imgObjPackage.img_detail;
                this.stateImg = imgObjPackage.stateImg;
                this.stateImg_detail = imgObjPackage.stateImg_detail;
                this.data = imgObjPackage.data;
                this.progressBar = imgObjPackage.progressBar;
                this.progressBar_detail = imgObjPackage.progressBar_detail;
                this.progressBarInverse = imgObjPackage.progressBarInverse;
                this.progressBarInverse_detail = imgObjPackage.progressBarInverse_detail;
                this.pauseDownloadListener = imgObjPackage.pauseDownloadListener;
                this.pauseDownloadListener_detail  = imgObjPackage.pauseDownloadListener_detail;
                this.resumeDownloadListener = imgObjPackage.resumeDownloadListener;
                this.resumeDownloadListener_detail = imgObjPackage.resumeDownloadListener_detail;
            } else {
                if (norOrDetail.equals("normal")) {
                    this.img = imgView;
                    this.stateImg = stateImgView;
                    this.data = data;
                    this.progressBar = progressBar;
                    this.progressBarInverse = progressBarInverse;
                    this.pauseDownloadListener = pauseDownloadListener;
                    this.resumeDownloadListener = resumeDownloadListener;
                } else {
                    this.img_detail = imgView;
                    this.stateImg_detail = stateImgView;
                    this.data = data;
                    this.progressBar_detail = progressBar;
                    this.progressBarInverse_detail = progressBarInverse;
                    this.pauseDownloadListener_detail = pauseDownloadListener;
                    this.resumeDownloadListener_detail = resumeDownloadListener;
                }
                ImgObjDic.put(data.FilePath, this);
                Log.d(DEV, "ImgObjPackage is add to hash, FilePath key = " + data.FilePath);
            }

        }

        // detail
        public ImgObjPackage(ImageView imgView_detail, BookCache.BookXmlData data, ProgressBar progressBar,
                             Button downloadStateBtn, View.OnClickListener pauseDownloadListener, View.OnClickListener resumeDownloadListener) {
            // Detail-only variant: img and img_detail get the same view and the download button is
            // recorded; an existing stored package for the path is updated the same way.
            if (ImgObjDic.containsKey(data.FilePath)) {
                ImgObjPackage imgObjPackage = ImgObjDic.get(data.FilePath);
                imgObjPackage.img = imgView_detail;
                imgObjPackage.img_detail = imgView_detail;
                imgObjPackage.progressBar_detail = progressBar;
                imgObjPackage.downloadBtn_detail = downloadStateBtn;
                imgObjPackage.pauseDownloadListener_detail = pauseDownloadListener;
                imgObjPackage.resumeDownloadListener_detail = resumeDownloadListener;

                // assign to this
                this.img = imgObjPackage.img;
                this.img_detail = imgObjPackage.img_detail;
                this.data = imgObjPackage.data;
                this.progressBar_detail = imgObjPackage.progressBar_detail;
                this.downloadBtn_detail = imgObjPackage.downloadBtn_detail;
                this.pauseDownloadListener_detail = imgObjPackage.pauseDownloadListener_detail;
                this.resumeDownloadListener_detail = imgObjPackage.resumeDownloadListener_detail;

            } else {
                this.img = imgView_detail;
                this.img_detail = imgView_detail;
                this.data = data;
                this.progressBar_detail = progressBar;
                this.downloadBtn_detail = downloadStateBtn;
                this.pauseDownloadListener_detail = pauseDownloadListener;
                this.resumeDownloadListener_detail = resumeDownloadListener;
                ImgObjDic.put(data.FilePath, this);

            }

        }

        public Button downloadBtn_detail;

        /**
         * Plain pair that is not put into ImgObjDic.
         */
        public ImgObjPackage(ImageView img, BookCache.BookXmlData data) {
            this.img = img;
            this.data = data;

        }

        /**
         * Also updates the stored package for the same path, if one exists.
         */
        public void set_imageLayout_detail(RelativeLayout imageLayout_detail) {
            this.imageLayout_detail = imageLayout_detail;
            if(ImgObjDic.containsKey(data.FilePath))
               ImgObjDic.get(data.FilePath).imageLayout_detail = imageLayout_detail;
        }


    }

    // Searches two levels under ModifyRootDirectoryPath for an entry with exactly this name,
    // skipping the Download folder and plain files at the first level; returns its absolute path,
    // or null when nothing matches.
    public String getBookPathByBookName(String filename) {
        String path = Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath;
        File SDpath = new File(path);
        if (SDpath.exists()) {
            File[] files = SDpath.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String path1 = files[i].getAbsolutePath();
                String path1Name = "";
                int index = path1.lastIndexOf('/');
                path1Name = path1.substring(index + 1, path1.length());
                if (path1Name.equals("Download")) ;// skip download folder
                else {
                    if (!files[i].isDirectory())
                        ;
                    else {
                        File[] files2 = new File(files[i].getAbsolutePath()).listFiles();
                        if (files2 != null) {
                            for (int j = 0; j < files2.length; j++) {
                                String nativePath = files2[j].getAbsolutePath();
                                String bookName = nativePath.substring(nativePath.lastIndexOf('/') + 1, nativePath.length());
                                if (bookName.equals(filename)) {
                                    return files2[j].getAbsolutePath();
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Log.d("FliperBookCase", "getBookPathByBookName  temp not exist");
        }


        return null;
    }

    // Filters XmlListBack on a worker thread: a book matches when its name, author, introduction
    // or outline contains the keyword, case-sensitively. Dragging and long clicks stay off until
    // removeSearchedBook, and the main thread rebuilds with the keyword.
    public void buildSearchedBook(String keyword) {
        if (keyword == null || keyword.equals("")) return;        // don't show the message when keyword is empty
        bookMovable = false;
        bookLongClickable = false;
        Log.d("FliperBookCase", "FliperBookCase.buildSearchedBook start");
        // Uses the dialog that ini creates in load-thread mode.
        pd.setMessage("搜尋中，請稍候！");
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
                ArrayList<BookXmlData> newXmlList = new ArrayList<BookXmlData>();
                for (int i = 0; i < XmlListBack.size(); i++) {
                    BookXmlData info = XmlListBack.get(i);
                    if (info.BookName.contains(keyword) || info.Author.contains(keyword) || info.Introduction.contains(keyword) ||
                            info.Outline.contains(keyword)) {
                        // This rewrites FilePath on the shared BookXmlData objects from
                        // XmlListBack, so the change persists after the search is cleared. The
                        // path is expected to contain "/wellero/Enewton". Without it, indexOf
                        // returns -1 and substring throws.
                        if(isNewtonCase){
                            info.FilePath = Config.lcde.mycp_data_dir +
                                    info.FilePath.substring(info.FilePath.indexOf("/wellero/Enewton"));
                             // 如果是新牛頓新畫, 就轉成實體path
                        }
                        newXmlList.add(info);
                    }
                }
                // XmlList is replaced by the new list rather than cleared, so XmlListBack keeps
                // every book.
                XmlList = newXmlList;

                Message rebuildMsg = new Message();
                rebuildMsg.what = loadingThreadAction.REBUILD_BOOK_CASE_WITH_KEYWORD.ordinal();
                rebuildMsg.obj = keyword;
                loadingThread.sendMessage(rebuildMsg);

                loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());

            }
        }).start();
    }

    // Leaves search: re-enables dragging except in the Newton bookcase, restores XmlList from
    // XmlListBack, and rebuilds on the main thread; in all-search mode XmlList is left empty.
    public void removeSearchedBook() {
        if(!isNewtonCase){
            bookMovable = true;
            bookLongClickable = true;
        }

        if (XmlList != null) {
            XmlList.clear();
        }
        if (categoryXmlDataList != null) {
            categoryXmlDataList.clear();
        }
        if (!isAllsearch)
            XmlList = (ArrayList<BookXmlData>) XmlListBack.clone();

        new Thread(new Runnable() {
            @Override
            public void run() {
                loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
                loadingThread.sendEmptyMessage(loadingThreadAction.REBUILD_BOOK_CASE_WITHOUT_KEYWORD.ordinal());
                loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
            }
        }).start();
    }

    // Switches single-book dragging; initialBook reads the flag when it next creates the covers.
    public void setBookMovable(boolean bookMovable) {
        this.bookMovable = bookMovable;
    }

    // only for edit
    public void StartBookEdit() {
    }
}
