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

public class FliperBookCase extends Activity {



	File RootDirectory;
	SAXParserFactory SaxFactory;
	SAXParser SaxParser;
	public static Loader loader;
	public static BookListXml bookList;
	public static BookCache bookCache;

	public static ScrollView ScrollByBookImage;

	String currentSearchKeyword;

	/**
	 * Static list shared by all instances; ArrayList is not synchronized, so concurrent writers
	 * need outside locking.
	 */
	public static ArrayList<CharSequence> Categories = new ArrayList<CharSequence>();

	public static int layerHeight;

	private TextView CaseTitle;
	private LinearLayout rightMarginButtonLinearLayout;
	private LinearLayout leftMarginButtonLinearLayout;
	private RelativeLayout EditBookLayout;
	private BlackTextButton bookStore;

	private ImageView normalButton;
	private ImageView preConferenceButton;
	private ImageView conferenceButton;
	private ImageView categoryButton;

	private ViewFlipper flipper;
	private ViewFlipper flipperDetail;

	private int layerBookNum;

	private ImageView Logobar;
	private ImageView leftLogobar;
	private ImageView rightLogobar;
	private ImageView logo;
	/**
	 * Public static and non-final, so any class can change these sizes and the change applies to
	 * every later layout that reads them.
	 */
	public static int logoWidth = 183;
	public static int logoBarHeight = 43;
	public static int buttonWidth = 70;
	public static int createbuttonWidth = 120;
	public static float buttonTextSize = 12;
	private int currentCase;

	private TextView categoryNameTextView;

	SettingView settingView;

	public static MovingBook movingBook;

	/**
	 * Static, so these defaults are shared by all instances and start as null until assigned.
	 */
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

		/**
		 * Fields start as empty strings rather than null, so callers can compare or concatenate
		 * them without a null check.
		 */
		public CategoryXmlData() {
			categoryName = "";
			categoryID = "";
			parentID = "";
		}
	}

	/**
	 * Static and therefore shared by every instance of this activity and kept after it is
	 * destroyed. Hashtable synchronizes each call and rejects null keys and values.
	 */
	public static Hashtable<String, ImgObjPackage> ImgObjDic = new Hashtable<String, ImgObjPackage>();
	MaterialView materialView;

	public BookCaseDetailView bookcaseDetailLayout;
	/**
	 * Static reference to an activity instance; it stays reachable until it is overwritten or
	 * cleared.
	 */
	public static FliperBookCase fliperBookCase;

	public static Bundle offsetDownloadingBundle;

	/**
	 * Starts as null, so any reader must check it before use. It is static, so the ImageView
	 * references it holds outlive the activity that created them.
	 */
	public static HashMap<String, ImageView> bookState = null;

	public static BookListXml MarkbookList;

	private ArrayList<BookCaseLayer> Layrlist;

	/**
	 * Static flag that starts false and keeps its value across activity instances within the same
	 * process.
	 */
	public static boolean IsGoEzB_BookCase = false;

	private CustomWindow EditBookWindow;

	private CommonThread commonThread;
	private ProgressDialog autoDownloadProgressDialog;
	public ArrayList<BookCache.BookXmlData> XmlList;
	public ArrayList<BookCache.BookXmlData> XmlListBack;
	SaxXmlParser saxHandler;
	SaxXmlParserConference saxConferenceHandler;

	public static int cameraPort;
	/**
	 * DEV has no initializer, so as a blank final it must be assigned exactly once in every
	 * constructor; adding a constructor that skips it will not compile.
	 */
	final String DEV;

	private RelativeLayout topBarLayout;
	private Button btnBackToCategory;

	private CharSequence[] fileItem;
	private boolean[] selected;
	private String[] pathList;

	public Context activity;

	private ArrayList<CategoryXmlData> categoryXmlDataList;

	private String returnUrl;

	private Unzipper unipper;

	private int defaultBookCase;

	private LoginView loginView;

	private int totalCase;

	private int prepareLayer;

	private boolean fliperEnable;

	private boolean isShowAuthor;
	private boolean isShowBookName;
	private boolean isShowOutline;
	private boolean isShowIntroContent;

	/**
	 * Blank final set only in the constructor, unlike prepareLayer, which is mutable and can drift
	 * from this default.
	 */
	private final int prepareLayerDefault;
	private Button btnBookCaseSwitch;

	private int categoryButtonWidth;
	private int categoryButtonHeight;
	private int normalButtonWidth;
	private int normalButtonHeight;
	private int detailButtonWidth;
	private int detailButtonHeight;
	private int closeButtonWidth;
	private int closeButtonHeight;

	private float scaledRatio;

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

	private RelativeLayout.LayoutParams logoParams;

	private int leftWidth;
	private int rightWidth;

	RelativeLayout.LayoutParams categoryParams;
	RelativeLayout.LayoutParams categoryParamsV2;

	public int categoryState;
	private BlackTextButton btnLogin;
	private BlackTextButton btnBackToParentCategory;

	public RelativeLayout filperbookcase;

	String url;

	String currentCategoryFolderName;

	public Spinner categoriesapaner;
	private boolean bookMovable;

	private ImageView closeButton;
	private ImageView detailButton;

	int marqueeParamsHeight;
	int searchBarParamsHeight;

	private boolean bookLongClickable;

	ProgressDialog pd;

	private SearchBar bookcaseSearchBarLayout;
	private SearchBar detailSearchBarLayout;

	private boolean isAllsearch;

	private MarqueeLayer marqueeLayout;
	private boolean isNewtonCase;

	private List<SellingBookData> needUpdatedBookList;

	private ArrayList<HashMap<String, Object>> webBookList;
	public boolean DefaultShowCreateBookView;
	public Handler loadingThread;

	private View.OnClickListener bookStoreListener;

	private View.OnClickListener bookcasePopListener;

	public View.OnClickListener changeConferenceNow;

	public View.OnClickListener changeConferencePre;

	public View.OnClickListener ChangeCategory;

	View.OnClickListener newBookV2okBtnListener;

	public View.OnClickListener createBook;

	public View.OnClickListener updataButtonClick;

	public View.OnClickListener EnterBookCategory;

	public View.OnClickListener changeGoogleAccount;

	public View.OnClickListener Close;

	public View.OnClickListener assignEvent;

	private Runnable initialDetailBooking;

	private ArrayList<String> allunZipPath;
	File[] file;

	/**
	 * Like DEV, this blank final must be set in each constructor and cannot change afterwards, so
	 * any dialog id compared against it stays fixed for the life of the instance.
	 */
	private final int MUTI_CHOICE_DIALOG;
	private HashMap<Integer, String> df;
	private ArrayList<String> deleteTargetFilePath;

	private AdapterView.OnItemSelectedListener spinnerListener;

	/**
	 * Blank finals assigned in the constructor; keep these two values distinct from each other, or
	 * a handler comparing against them cannot tell the cases apart.
	 */
	private final int LOGIN_OK;
	private final int LOGIN_CANCEL;

	// ui update button
	private final int UPDATE_BUTTON_TEXT;
	/**
	 * Blank final like UPDATE_BUTTON_TEXT; the two must differ if both are dispatched through the
	 * same handler.
	 */
	private final int UPDATE_BUTTON_TEXT_AND_CLEAN_DATA;

	private Handler handler;
}
