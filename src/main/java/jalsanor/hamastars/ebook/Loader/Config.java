package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.tellara.lcdecrypt.LCdecrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.synchronism.RestoreFile;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * The app-wide settings: feature switches, server addresses, folder and file names, screen
 * metrics and the loaded string table. setVersion and setStrings fill them from the
 * Config/config.xml and Config/strings.xml assets.
 */
public class Config {
	/** Settings asset read by setVersion (ConfigParser format). */
	static final String CONFIG_ASSET = "Config/config.xml";
	/** Strings asset read by setStrings (ConfigStringParser format). */
	static final String STRINGS_ASSET = "Config/strings.xml";
	/** Date format of the trial and watermark dates. */
	static final String DATE_FORMAT = "yyyy/MM/dd";

	// server
	public static String HOST_URL = "http://127.0.0.1:18080/";
	public static String BookDownloadCountServiceURL = HOST_URL + "webservice/BookDownloadCount.asmx";
	public static String bookReadCountURL = HOST_URL + "webservice/ReadTime.asmx";
	public static String bookstoreUrl = HOST_URL + "phone.html?href=/";
	public static String conferenceWebServiceURL = HOST_URL + "webservice/GetConferenceData.asmx";
	public static String GetDownloadXMLURL = HOST_URL + "webservice/GetDownloadXML.asmx";
	public static String marqueeURL = HOST_URL + "webservice/MarqueeService.asmx";
	public static String noteListURL = HOST_URL + "webservice/NoteListService.asmx";
	public static String noteUploadURL = HOST_URL + "app/NoteUpload.aspx";
	public static String record_Examine_UploadURL = HOST_URL + "webservice/eBookExamService.asmx";
	public static String record_operate_UploadURL = HOST_URL + "webservice/eBookExamService.asmx";
	public static String ALERT_URL = HOST_URL + "alert.html";

	public static String _TargetDirectoryPath = "";
	public static double a4bookDefaultScaleSize = 1.0;
	public static boolean addDeleteCategoryEnable = false;
	public static boolean addGoogleMapHyperlinkEnable = false;
	public static boolean additionalFileNotUseIntent = false;
	public static boolean addYoutubeHyperlinkEnable = false;
	public static String AESKey = "";
	public static boolean aioPublic = false;
	public static boolean aioSell = false;
	public static boolean animationSkip = false;
	public static boolean apkExpansionFilesEnable = false;
	public static AssetManager assetManager = null;
	public static boolean autoDownloadingBookWhenSynchronized = false;
	public static boolean autoDownloadNote = false;
	public static boolean autoPlayRepeat = false;
	public static float AVversion = 1.1f;
	public static String BaseTargetDirectoryPath = "WelleRo/ebook";
	public static Bitmap.Config BitmapPreferredConfig = Bitmap.Config.ARGB_8888;
	public static String bookBackgroundColor = "";
	public static String bookCaseBarVersion = "1";
	public static int BookCaseCategoryState = 1;
	public static int BookCaseComboBox = 0;
	public static boolean bookCaseNormalViewEnable = false;
	public static boolean bookCasePositionByIndex = false;
	public static int BookCaseRefresh = 0;
	public static int[] BookCaseTemplateList = {R.drawable.bookcase_bar_left, R.drawable.bookcase_bar, R.drawable.bookcase_bar_right, R.drawable.bookcase_shelf_top, R.drawable.bookcase_shelf, R.drawable.bookcase_shelf_bottom, R.drawable.bookcase_background, Color.WHITE};
	public static int bookcaseTitleTextColor = Color.BLACK;
	public static boolean bookCountEnable = false;
	public static String BookDownloadCountServiceMethod = "DownloadCount";
	public static int BookEdit = 0;
	public static String bookReadCountMethod = "ReadTime";
	public static GlobalSetting.BookTurnSide bookTurnSide = GlobalSetting.BookTurnSide.TurnRight;
	public static boolean browserSyncMessageEnable = false;
	public static boolean brushNewVer = false;
	public static int bufferPage = 1;
	public static int buttonColumnNum = 1;
	public static int buttonNum = 8;
	public static String buttonOrder = "-1:2-3-6-5-9-10-12-18-19-20-21-105-22";
	public static String buttonOrderForEPub = "-1:2-3-5-6-43-52-53";
	public static String buttonOrderForGoEzB = "-1:2-3-6-5-51-30-105-22;51:21-17-33-19-18-36-20";
	public static GlobalSetting.ButtonSide buttonSide = GlobalSetting.ButtonSide.left;
	public static int buttonSize = 60;
	public static String buttonStudentOrder = "-1:2-3-6-5-9-10-12-18-19-20-21-105-22";
	public static String buttonTeacherOrder = "-1:2-3-6-5-9-10-12-18-19-20-21-105-22";
	public static boolean ButtonWithText = false;
	public static String CHANGE_LINE_TXT = "[CHANGE_LINE]";
	public static boolean checkNetworkEnable = false;
	public static boolean checkOSVersionEnable = false;
	public static boolean cipherEnable = false;
	public static String cipherVersion = "1";
	public static String cipKey = "";
	public static boolean clickHighlight = false;
	public static boolean conferenceBookcase = false;
	public static boolean conferenceNonSyncDownloadEnable = false;
	public static String conferenceWebServiceMethod = "GetConferenceData";
	public static HashMap<String, Object> configDic = new HashMap<String, Object>();
	public static boolean connectionCheckTimerV2 = false;
	public static boolean createImageWhenLoadViewImage = false;
	public static String crtName = "server";
	public static int currentAPIversion = 0;
	public static int CurrentBookPosition = 0;
	public static String currentNoteFileName = "currentNote.xml";
	public static String dbName = "ebook.db";
	public static String defaultAccount = "guest";
	public static int defaultBookCaseCategoryID = 0;
	public static String defaultBookCaseCategoryType = "Books";
	public static String defaultBookCategoryName = "我的書架";
	public static String defaultBookFolderName = "Books";
	public static String defaultPassWord = "";
	public static String defaultSyncWebUrl = HOST_URL;
	public static String depCode = "";
	public static boolean detailBookCaseSpeakerEnable = false;
	public static boolean detectingTouchTimeOut = false;
	public static int device_screenLayoutDpi = 160;
	public static int device_screenLayoutDpiType = 160;
	public static int device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
	public static String doneEditBook = "doneEditBook";
	public static boolean doubleCanExam = false;
	public static boolean doublePageProportional = false;
	public static boolean downloadBookWithFinish = false;
	public static boolean downloadPutFirst = false;
	public static String downloadSaveFileFileName = "downloadSaveFile";
	public static int drawableinbookmark = R.drawable.bookmark;
	public static boolean duplicateDownloadAlertMessageEnable = false;
	public static boolean dynamicBookAESKeyEnable = false;
	public static boolean eBookHubSynDownload = false;
	public static String ElectronicBookmarks = "ElectronicBookmarks";
	public static String EmptyBook = "emptyBook";
	public static boolean enableAnimation = false;
	public static boolean enableBookDownloadCountService = false;
	public static boolean enableHtmlEdit = false;
	public static boolean enableJARwaterMark = false;
	public static boolean enableMediaPlayView = false;
	public static boolean enableWatermark = false;
	public static boolean errorLoginFinish = false;
	public static boolean errorLoginLockDelete = false;
	public static boolean examinesRecord = false;
	public static boolean examModify = false;
	public static String FileExtension = "apa";
	public static int filterIntKey = 0;
	public static String FinalFileExtension = "zip";
	public static boolean fliperBookCaseLoadThreadEnable = false;
	public static float flipPageRatio = 0.5f;
	public static boolean flipPageUsingRatio = false;
	public static String GetBookAESKeyServiceMethod = "";
	public static String GetBookAESKeyServiceURL = "";
	public static String GetDownloadXMLMethod = "GetDownloadXML";
	public static boolean getMetaDataByWebService = false;
	public static boolean goEzBookImportMovieEnable = false;
	public static boolean goEzBookPublishToServer = false;
	public static boolean hideToolBar = false;
	public static boolean ignoreDownloadingBookExtensionName = false;
	public static boolean imageViewPlusScrollView = false;
	public static String indexXmlVersion = "1.3";
	public static boolean inforcePortraitScreenOnA4Size = false;
	public static GlobalSetting.PlayMode initialPlayMode = GlobalSetting.PlayMode.singlePage;
	public static boolean InteractivePictureMoveEnable = false;
	public static List<String> invisibleToolBarButtonList = new ArrayList<String>(java.util.Arrays.asList("63")); // the student's pen row, opened from code
	public static boolean isAnimationPictureEnable = false;
	public static boolean isAutoLoadNoteFromNetEnabled = false;
	public static boolean isAutoLoginAtBookCaseEnabled = false;
	public static boolean isAutoPlayAtStar = false;
	public static boolean isAutoSwitchExam = false;
	public static boolean isBookCategory = false;
	public static boolean isBookExpiredDateEnabled = false;
	public static boolean isBookListAllInfomation = false;
	public static boolean isCanNotInterruptSync = false;
	public static boolean isCheckBookVersionInBookcaseEnabled = false;
	public static boolean isCheckExpireDayPicture = false;
	public static boolean isChiDingProject = false;
	public static boolean IsContinueRecord = false;
	public static boolean isControlYuan = false;
	public static boolean isCreateTempDirectoryOnDownloading = false;
	public static boolean isDeletePreviousUserBooksAfterLoginEnabled = false;
	public static boolean isDownloadAndImportWithDeleteApa = false;
	public static boolean isEBag = false;
	public static boolean isEBagCombineEBook = false;
	public static boolean isEBagDownloadFromDefaultFolder = false;
	public static boolean isEBagInBookMark = false;
	public static String isEditBook = "isEditBook";
	public static boolean isEnableBookCaseLoginButton = false;
	public static boolean isEnableCustomLoginDialog = false;
	public static boolean isEnableOffsetDownload = false;
	public static boolean isEnforcementSync = false;
	public static boolean isExecutiveYuan = false;
	public static boolean isExecutiveYuanV2 = false;
	public static boolean isExitBookWithoutConfirm = false;
	public static boolean isGChina = false;
	public static boolean isGetRoomListFromSyncServerEnabled = false;
	public static boolean IsGoEzB_BookCase = false;
	public static boolean isHamaBook = false;
	public static boolean isHighLightPenEnabled = false;
	public static boolean isImportingVideoEnabled = false;
	public static boolean isJudicial = false;
	public static boolean isJumpPageChapterModeEnabled = false;
	public static boolean isKaohsiungCity = false;
	public static boolean isLeaderExam = false;
	public static boolean isMarqueeEnable = false;
	public static boolean isMaskingEnable = false;
	public static boolean isMeetingHub = false;
	public static boolean isMultiLanguageEnable = false;
	public static boolean isNeedRoomIDEnterSync = false;
	public static boolean isNewCategorySource = false;
	public static boolean isNewImportMode = false;
	public static boolean isNewtonkids = false;
	public static boolean isNptu = false;
	public static boolean isNSPOProject = false;
	public static boolean isOnDestroyWithFinish = false;
	public static boolean isOnErrorNextProcedureSliceindex = false;
	public static boolean isOnlyOneSection = false;
	public static boolean isOpenBookByHtml5 = false;
	public static boolean isOpenBookWithAccountEnabled = false;
	public static boolean isOperationRecordBtnEnabled = false;
	public static boolean isPanoramaObjectEnable = false;
	public static boolean isParentViewMethodEnable = false;
	public static boolean isPermanentWatermarkEnabled = false;
	public static boolean isPictureObjectAnimation = false;
	public static boolean isPictureScrollDetailEnable = false;
	public static boolean isRecordingVideoEnabled = false;
	public static boolean isRotationImageEnable = false;
	public static boolean isSaveAlwaysOverwriteUserCreateXML = false;
	public static boolean isScreenshotEnable = false;
	public static boolean isSearchEnable = false;
	public static boolean isSearchEngineBtnEnabled = false;
	public static boolean isShowCloseButton = false;
	public static boolean IsShowExamResult = false;
	public static boolean isSinglesignonEnable = false;
	public static boolean isSkillTest = false;
	public static boolean isSlideshowObjectEnable = false;
	public static boolean isTeachingCloud = false;
	public static boolean isTellaraCipher = false;
	public static boolean isTextObjectEnable = false;
	public static boolean isUseGlobalSettingWebURL = false;
	public static boolean isUseSSLCrt = false;
	public static boolean isWebAPIEnabled = false;
	public static boolean isWriteBackBookListXML = false;
	public static boolean layerIndexEnable = false;
	public static LCdecrypt lcde = null;
	public static int leftButtonGap = 5;
	public static boolean libraryValidationEnable = false;
	public static boolean loadCurrentWhiteboardObjectEnable = false;
	public static boolean loadImageVersion2 = false;
	public static boolean loadLastReadingPage = false;
	public static boolean loadScaleImage = false;
	public static boolean loadSearchXMLAfterClick = false;
	public static boolean loginAtBegin = false;
	public static String loginDialogInstruction = "";
	public static boolean mapObjectEnable = false;
	public static String marqueeMethod = "GetMarquee";
	public static String meetingVersion = "1.0";
	public static boolean modifyButtonSize = false;
	public static String ModifyRootDirectoryPath = "WelleRo/ebook";
	public static boolean motherboardContainerLayoutFix = false;
	public static boolean multiJumpPageScrollEnable = false;
	public static boolean multiThreadAudioStream = false;
	public static String NewRootDirectoryPath = "WelleRo/ebook/Books";
	public static boolean newVideoController = false;
	public static boolean noBookInfo = false;
	public static String noteListMethod = "GetNoteList";
	public static boolean notesFileNameEqualsAccount = false;
	public static boolean notesGalleryHintEnable = false;
	public static boolean notesUploadDialogEnable = false;
	public static boolean noteXMLExtendSource = false;
	public static boolean oneColorPaintEnable = false;
	public static boolean openBookOnUnzipped = false;
	public static String operationRecordVersion = "1.4";
	public static boolean OpRecordSaveToXML = false;
	public static boolean opRecordShowWrongQuestion = false;
	public static String OptionFileExtension = "apb";
	public static int osVersion = Build.VERSION.SDK_INT;
	public static List<String> otherEBookExtension = new ArrayList<String>(Arrays.asList("epub", "pdf"));
	public static List<String> otherFileExtension = new ArrayList<String>(Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "mp3", "mp4"));
	public static String PackageName = "jalsanor.hamastars";
	public static boolean PageTurnEffectSmooth = false;
	public static String passwordEncodeMode = "MD5";
	public static GlobalSetting.PlatForm platForm = GlobalSetting.PlatForm.Tablet;
	public static String PreviousBookCase = "Books";
	public static boolean randomQuestion = false;
	public static String record_Examine_UploadMethod = "insertMobileEbookExamByString";
	public static String record_operate_UploadMethod = "insertMobileEbookOperateByString";
	public static boolean recordSinglePageEnable = false;
	public static String ResourceDirectoryPath = "Resource";
	public static boolean resourceIsSingleBook = false;
	public static boolean resourceIsSingleBookTabletPhoneSeperate = false;
	public static String restoreFilePath = "";
	public static String roomIDEncode = "Default";
	public static String RootDirectoryPath = "WelleRo/ebook/Books";
	public static float scaledTextValue = 1.0f;
	public static boolean scaledTitlePageEnable = false;
	public static int ScreenHeight = 800;
	public static boolean screenKeepOnEnable = false;
	public static String screenSyncHostIP = "127.0.0.1";
	public static int screenSyncHostPort = 18090;
	public static boolean screenSynchronousEnable = false;
	public static double screenSyncVersion = 1.6;
	public static boolean screenSynScreenShotEnable = false;
	public static int ScreenWidth = 1280;
	public static File SDCardRoot = Environment.getExternalStorageDirectory();
	public static boolean SelectPicture = false;
	public static boolean SenserEnable = false;
	public static boolean SequenseAnimationPictureObjectEnable = false;
	public static String sharedPreferenceName = "ebook";
	public static boolean showPageTurnEffect = false;
	public static boolean showTextBoxTitle = false;
	public static boolean singleAudio = false;
	public static String singleBookRootPath = "";
	public static boolean singlePageHalfPage = false;
	public static boolean singlePageProportional = false;
	public static String skillTestTargetDirectoryPath = null;
	public static boolean stickyBorderLimitEnable = false;
	public static HashMap<String, String> StringsDic = new HashMap<String, String>();
	public static int systemBarHeight = 0;
	public static boolean systemexitEnable = false;
	public static String TargetBookcase = "Books";
	public static File TargetFile = null;
	public static File TargetRootDriectory = null;
	public static String TellaraCipherDir = "TellaraCipher";
	public static boolean thumbnailProportional = false;
	public static boolean timeoutEnable = false;
	public static boolean TinCanRecode = false;
	public static String[] toolBarButtonGroup = new String[] {"5-6-9-10"};
	public static boolean toolBarShowDefault = false;
	public static int topButtonGap = 5;
	public static int topToolBarHeight = 120;
	public static boolean touchHintEnable = false;
	public static boolean turnPageKeepScaleEnable = false;
	public static boolean twoDScrollViewEnable = false;
	public static boolean TwoPageCorssNoteEnable = false;
	public static boolean uploadAPACid = false;
	public static boolean uploadRecordedVideoToYoutubeEnable = false;
	public static String urlSchemes = "ebookdownload:";
	public static String urlSchemes2 = "";
	public static String urlSchemesOut = "ebookclose:";
	public static boolean useeBookDoorLock = false;
	public static boolean useGlobalResourceIsSingleBookTAG = false;
	public static boolean useMicroPhone = false;
	public static String userCreateObjectDictionaryFileName = "userCreateObjectDictionary";
	public static String userCreateObjectDirectoryName = "userCreateObject";
	public static boolean useSAXPaser = false;
	public static boolean useVideoController = false;
	public static boolean useVideoSectionVideoController = false;
	public static boolean usingYoutubeAPI = false;
	public static boolean validationservice = false;
	public static boolean validCorrectAndErrorRectangle = false;
	public static String VERIFY_URL = HOST_URL;
	public static boolean VideoReScale = false;
	public static boolean videoStreamEnable = false;
	public static boolean videoSynchronousEnable = false;
	public static String webpageUrl = HOST_URL;
	public static float WindowSizeRatio = 1.0f;
	public static boolean writeLogEnable = false;
	public static String XMLFileExtension = "xml";
	public static String ZipRootDirectoryPath = "";
	public static File ZipRootDriectory = null;

	private static boolean isBacktoIndex = false;
	private static boolean enableCenterWatermark = false;
	private static final String tryBookCaseDate = "2016/01/01";
	private static final String waterMarkOpenDate = "2016/01/01";

	public static String getTargetDirectoryPath() {
		return _TargetDirectoryPath;
	}

	public static void setTargetDirectoryPath(String path) {
		_TargetDirectoryPath = path;
	}

	/** The folder name of the book that is open now. */
	public static String getCurrentBookName() {
		String path = _TargetDirectoryPath;
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf("/") + 1);
	}

	public static Date getDate(String date) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(date);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	/** The last day of the bookcase trial. */
	public static String getTryBookCaseDate() {
		return tryBookCaseDate;
	}

	public static String getwaterMarkOpenDate() {
		return waterMarkOpenDate;
	}

	public static boolean getEnableCenterWatermark() {
		return enableCenterWatermark;
	}

	public static boolean getisBacktoIndex() {
		return isBacktoIndex;
	}

	public static void setBookTurnSide(String pageTurnMode) {
		if ("left".equalsIgnoreCase(pageTurnMode)) {
			bookTurnSide = GlobalSetting.BookTurnSide.TurnLeft;
		} else {
			bookTurnSide = GlobalSetting.BookTurnSide.TurnRight;
		}
	}

	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void setPlatForm(int osVersion, Context context) {
		Config.osVersion = osVersion;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		device_screenLayoutSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		device_screenLayoutDpi = dm.densityDpi;
		device_screenLayoutDpiType = dm.densityDpi;
		scaledTextValue = dm.scaledDensity;
		platForm = isTablet(context) ? GlobalSetting.PlatForm.Tablet : GlobalSetting.PlatForm.Phone;
		topToolBarHeight = platForm == GlobalSetting.PlatForm.Tablet ? 120 : 160;
	}

	/** Loads the settings asset into configDic and sets the switches and texts it names. */
	public static void setVersion(String packageName, Context context) {
		PackageName = packageName;
		assetManager = context.getAssets();
		ConfigParser parser = new ConfigParser();
		parse(context, CONFIG_ASSET, parser);
		if (parser.Dic == null) {
			return;
		}
		configDic = parser.Dic;
		for (Map.Entry<String, Object> entry : configDic.entrySet()) {
			String value = entry.getValue().toString().trim();
			try {
				Field field = Config.class.getDeclaredField(entry.getKey());
				if (field.getType() == boolean.class) {
					field.setBoolean(null, Boolean.parseBoolean(value));
				} else if (field.getType() == String.class) {
					field.set(null, value);
				} else if (field.getType() == int.class) {
					field.setInt(null, Integer.parseInt(value));
				}
			} catch (NoSuchFieldException | IllegalAccessException | NumberFormatException e) {
				// a key that names no switch stays in configDic only
			}
		}
		resetDirectoryPath();
	}

	/** Loads the strings asset into StringsDic. */
	public static void setStrings(Context context) {
		ConfigStringParser parser = new ConfigStringParser();
		parse(context, STRINGS_ASSET, parser);
		if (parser.Dic != null) {
			StringsDic = parser.Dic;
		}
	}

	private static void parse(Context context, String asset, org.xml.sax.helpers.DefaultHandler handler) {
		try (InputStream in = context.getAssets().open(asset)) {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			parser.parse(in, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sets the storage root (the launcher's Sanmin folder in the app's own external files folder from Android 10 on) and the folders under it. */
	public static void setDirectoryPath(String packageName, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			SDCardRoot = new File(context.getExternalFilesDir(""), "Sanmin");
		} else {
			SDCardRoot = Environment.getExternalStorageDirectory();
		}
		resetDirectoryPath();
	}

	/** Recomputes the folders from SDCardRoot and ModifyRootDirectoryPath. */
	public static void resetDirectoryPath() {
		BaseTargetDirectoryPath = ModifyRootDirectoryPath;
		NewRootDirectoryPath = ModifyRootDirectoryPath + "/" + defaultBookFolderName;
		ZipRootDirectoryPath = SDCardRoot + File.separator + ModifyRootDirectoryPath + File.separator + "Download";
		restoreFilePath = SDCardRoot + File.separator + ModifyRootDirectoryPath + File.separator + "restore.dat";
	}

	/** Saves the sync login and room so that the lobby can reconnect after a restart. */
	public static void writeBackRestoreFile() {
		RestoreFile restore = new RestoreFile();
		restore.Account = GlobalSetting.Account;
		restore.PassWord = GlobalSetting.PassWord;
		restore.PinCode = GlobalSetting.PinCode;
		restore.EMail = GlobalSetting.EMail;
		restore.UID = GlobalSetting.UID;
		restore.UIDValidTime = GlobalSetting.UIDValidTime;
		restore.meetingRoomID = GlobalSetting.meetingRoomID;
		restore.meetingRoomName = GlobalSetting.meetingRoomName;
		restore.isLogIn = GlobalSetting.isLogIn;
		File file = new File(restoreFilePath);
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(restore);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
