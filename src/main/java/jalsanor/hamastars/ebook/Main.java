/*
 * Opens one book in an Activity and wires it into a shared Controller. onCreate reads intent
 * extras and configuration, sets window flags and the background, and shows a spinner. It then
 * starts a worker thread that either builds a blank three-page book (createXml) or parses the
 * index, bookmark and optional question-base XML into a LoadedData holder (parseXml,
 * parsePDFBookMarkXml). The worker posts "start" (or "VersionError") to openBookHandler, and
 * start() copies LoadedData into a new Controller and builds the page container, toolbar, menus
 * and overlays. Static fields (controller, loader, main, mainLayout, the YouTube objects) and
 * Config/GlobalSetting values are shared program-wide, and the rotation, result and back-key
 * handlers assume start() has already created controller.
 */
package jalsanor.hamastars.ebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.EnAndDecryption.AESEncryptor;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.GroupQuestion.LoginHandle;
import jalsanor.hamastars.ebook.Loader.BookMarkXmlParser;
import jalsanor.hamastars.ebook.Loader.BookXmlDecoder;
import jalsanor.hamastars.ebook.Loader.BookmarkMenuAdapter;
import jalsanor.hamastars.ebook.Loader.ChapterMenuAdapter;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.IndexXmlPaser;
import jalsanor.hamastars.ebook.Loader.Loader;
import jalsanor.hamastars.ebook.Loader.PDFMenuAdapter;
import jalsanor.hamastars.ebook.Loader.QuestionBaseXmlPaser;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.Loader.booksetting.BookSettingController;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageCurlMotherBoardContainer;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageFlipperMotherBoardContainer;
import jalsanor.hamastars.ebook.NoteManagement.NoteSelectListView;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionBook;
import jalsanor.hamastars.ebook.Record.RecordOperation;
import jalsanor.hamastars.ebook.TeachingCloud.View.MultiSelectionAnswerView;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.NoteJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.Web.WebPage;
import jalsanor.hamastars.ebook.WhiteBoardObject.HyperLinkObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollLoopingObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollNormalObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollObjectBase;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollPagingObject;
import jalsanor.hamastars.ebook.Youtube.GoogleAccount;
import jalsanor.hamastars.ebook.Youtube.UploadVideoToYoutube;
import jalsanor.hamastars.ebook.Youtube.YoutubeEventFunction;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.database.SellingBookData;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.socket.EBookBroadcastReceiver;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.synchronism.WebCamController;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CountingDownView;
import jalsanor.hamastars.ebook.view.CustomEditText;
import jalsanor.hamastars.ebook.view.FullScreenView;
import jalsanor.hamastars.ebook.view.GalleryContainerView;
import jalsanor.hamastars.ebook.view.TimeoutDialogView;

public class Main extends Activity {
    /**
     * Holds the Intent returned for request 198 so the dialog button listeners, which run later,
     * can still read its data Uri.
     */
    private Intent tmpIntent = null;
    /**
     * parseXmlThread or createXmlThread does the loading off the UI thread; each onCreate starts
     * exactly one of the two. screenShotSynThread is only interrupted in onDestroy when screenshot
     * sync is enabled.
     */
    private Thread parseXmlThread, createXmlThread, screenShotSynThread;
    private Runnable screenShotSyn_Runnalbe;
    /**
     * Spinner created by createUI before loading begins; openBookHandler and onDestroy dismiss it,
     * and they null it afterwards so a later dismiss is skipped.
     */
    public ProgressDialog progressDialog;

    /**
     * Same object as this, assigned in onCreate; many calls cast it back to android.app.Activity.
     */
    public Context activity;
    /**
     * pathList and noteTitleList run parallel to fileItem, built by netNoteListView: index 0 is
     * the local entry and index i+1 matches server note i.
     */
    private String[] pathList;
    private String[] noteTitleList;

    /**
     * Written by the worker thread, then read by start() on the UI thread once the "start" message
     * arrives, so the handler message is what orders the two.
     */
    private LoadedData loadedData;
    private CharSequence[] fileItem;
    private SAXParserFactory saxFactory;
    private SAXParser saxParser;
    public IndexXmlPaser indexXmlPaser;
    /**
     * Re-entry guard for pressBackKey: while true, another back press returns at once without
     * acting. Each early return inside pressBackKey clears it again.
     */
    private boolean isBackKeyPressed;
    /**
     * Taken from the "DownloadXml" extra (false when absent) and handed to
     * controller.setNoteSource in start().
     */
    boolean DownloadXml;
    /**
     * The "rurl" extra, passed to the Controller constructor; it stays null when the Intent
     * carries no extras.
     */
    private String returnUrl = null;
    /**
     * Static and only updated when the Intent carries "hasSubtitle", so a value from an earlier
     * open persists otherwise; start() loads "Subtitle.tw.xml" when it is true.
     */
    public static boolean hasSubtitle;
    /**
     * Transparent full-screen layer added only when Config.timeoutEnable is on; touching it
     * refills the timeout counter.
     */
    private RelativeLayout timeoutTouchEventLayer;
    /**
     * Stays -1 unless the "RandomQuestionNumber" extra parses as an integer; it is forwarded to
     * RandomQuestionBook in parseXml.
     */
    private int RandomQuestionNumber = -1;
    private String MyFavoriteIdentifier;
    private String MostErrorIdentifier;
    private String MostErrorCount;
    private String Rank;
    private boolean examinesRecord;
    /**
     * Any value other than "off" turns recording on for leader-exam books in parseXml.
     */
    private String recordStateByIntent = "off";
    /**
     * Page to jump to after opening. When both "MyFavoritePage" and "MostErrorPage" are present,
     * MostErrorPage wins because getIntentInfo reads it second.
     */
    int Page;
    private String randomQuestionV2Type;
    /**
     * Copied from LocalRecordOperation's statics in onCreate; when QuestionBaseDictionary is
     * non-null, parseXml reuses it instead of parsing QuestionBase.
     */
    private HashMap<String, Object> QuestionBaseDictionary;
    private HashMap<String, Object> secondLanguageQuestionBaseDictionary;
    ArrayList<Object> questionList;
    RecordOperation reO;
    RandomQuestionBook emptyBook;
    LocalRecordOperation localRecordOperation;
    SingleRowMenuAdapter singleRowMenuAdapter;
    BookmarkMenuAdapter bookmarkMenuAdapter;
    final String DEV = "Main";
    /**
     * YouTube player state shared with other classes; youtubePlayer is reset to null on each open,
     * and pressBackKey leaves full screen through it when isVideoFullScreen is set.
     */
    public static YoutubeEventFunction youtubeEventFunction;
    public static YouTubePlayer youtubePlayer;
    public static YouTubePlayerFragment youtubePlayerFragment;
    public static HyperLinkObject hyperLinkObjectWithYoutbePlayer;
    public static RelativeLayout mainLayout, youtubePlayerFragmentContainer;
    public static EditText editTextInHyperLinkObjectForURL;
    public static boolean isVideoFullScreen;

    /**
     * Process-wide handles replaced on each open: controller is set in start() and cleared in
     * release(), and main and loader are set in onCreate.
     */
    public static Controller controller;
    public static Loader loader;
    public static Main main;
    public static TwoDScrollView ScrollView;
    public Document bookContain;

    /**
     * Note folder name used by onNewIntent to locate the user-created object file to reload.
     */
    public static String currentNoteID = "";
    /**
     * Wall-clock millis captured in start() once the book UI is built.
     */
    public static long startBookTime;
    public static int statusBarHeight;
    public static boolean isOpening;
    public static WebCamController webcamController;
    /**
     * Page size copied from loadedData in start(); comparing width with height selects single or
     * double page mode here and in onConfigurationChanged.
     */
    public static int motherBoardHeight;
    public static int motherBoardWidth;
    /**
     * Orientation at onCreate time; start() uses it to decide between single and double page for
     * tall pages.
     */
    public int orientation;
    /**
     * Ensures the screen-sync receiver is registered only once per activity, and that onDestroy
     * unregisters it only after it was registered.
     */
    private boolean screenSynchronousHasRegistered;
    public static BookSettingController bookSettingController;

    /**
     * Density scale from CheckDeviceLayout, passed to galleryContainer.initial.
     */
    private float scaleRatio;

    final int screenShotSynTimer = 3;

    public static BookXmlDecoder bookXmlDecoder;

    RelativeLayout.LayoutParams layerChangeViewParams;

    public static SellingBookData bookData;

    public CountingDownView countingDownView = null;

    /**
     * Static flag reset to true on every onCreate.
     */
    public static boolean TurnPageEnable = true;
    /**
     * Created lazily in onResume, registered on resume and unregistered on pause through
     * LocalBroadcastManager.
     */
    private YoutubeUploadBroadcastReceiver youtubeUploadBroadcastReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(DEV, "onCreate");

        // After GlobalSetting.valueHasBeenReseted is set, the app is restarted and nothing below
        // runs, so no setup happens against reset static state.
        if (GlobalSetting.valueHasBeenReseted == true) {
            Utility.restartApp(this);
            return;
        }

        // main and activity must be set before getIntentInfo, which casts activity to read the
        // Intent.
        isOpening = true;
        TurnPageEnable = true;
        isBackKeyPressed = false;
        activity = this;
        main = this;
        getIntentInfo();

        // Single-book mode keeps one SellingBookData row. An empty table gets a default row
        // inserted, so bookData is never null in this mode, and a bookID lookup made by
        // getIntentInfo is replaced here.
        if (Config.resourceIsSingleBook) {
            List<SellingBookData> dataArray = SellingDataOperator.Books.lookupData(GlobalSetting.dataOpenHelper);
            if (dataArray == null || dataArray.size() == 0) {
                bookData = new SellingBookData(1, "", -1, "", "", "", "", 0,
                        "", "", "", "", "0", "", "", "", false, "Y", "N", "0", "", "");
                SellingDataOperator.Books.insert(GlobalSetting.dataOpenHelper, bookData);
            } else {
                bookData = dataArray.get(0);
            }
        }

        // FLAG_SECURE keeps the window out of screenshots and screen recording when Config
        // disables screenshots.
        if (!Config.isScreenshotEnable) {
            getWindow().setFlags(
                    android.view.WindowManager.LayoutParams.FLAG_SECURE,
                    android.view.WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Reuses question data already held in LocalRecordOperation's statics; parseXml then skips
        // reading the question-base file.
        if (LocalRecordOperation.QuestionBaseDictionary != null) {
            this.QuestionBaseDictionary = LocalRecordOperation.QuestionBaseDictionary;
        }

        if (LocalRecordOperation.secondLanguageQuestionBaseDictionary != null) {
            this.secondLanguageQuestionBaseDictionary = LocalRecordOperation.secondLanguageQuestionBaseDictionary;
        }

        if (LocalRecordOperation.questionList != null) {
            this.questionList = LocalRecordOperation.questionList;
        }

        // Clears per-book globals on every open; parseXml sets isRandomQuestion to true again when
        // a question base is loaded.
        GlobalSetting.isRandomQuestion = false;
        GlobalSetting.isGestureTurnPageEnabled = true;
        GlobalSetting.isDualSyncEnabled = false;

        // Toolbar colour follows the saved preference: version 1 (the default) gives a translucent
        // black, 2 a dark grey, 3 a light grey. Any other value leaves the previous colour string
        // in place.
        GlobalSetting.toolBarButtonVersion = this
                .getSharedPreferences(Config.sharedPreferenceName,
                        Context.MODE_PRIVATE).getInt("toolBarButtonVersion", 1);
        if (GlobalSetting.toolBarButtonVersion == 1)
            GlobalSetting.toolBarPanelColorString = "#B2000000";
        else if (GlobalSetting.toolBarButtonVersion == 2)
            GlobalSetting.toolBarPanelColorString = "#3d3d3d";
        else if (GlobalSetting.toolBarButtonVersion == 3)
            GlobalSetting.toolBarPanelColorString = "#d3d3d3";

        // Screen size from the default display; start() later compares width with height to put
        // toolbar buttons on the left or the top.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Config.ScreenWidth = display.getWidth();
        Config.ScreenHeight = display.getHeight();

        // requestWindowFeature has to come before setContentView below; calling it after content
        // is added throws an AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The SDK level stored here gates hardware acceleration a few lines below.
        Config.osVersion = Build.VERSION.SDK_INT;

        Config.PackageName = getPackageName();
        Config.setPlatForm(Config.osVersion, this);
        Config.setVersion(this.getPackageName(), this);
        Config.setStrings(this);

        new CommonThread();

        // The global tag overrides single-book mode for the rest of loading; parseXml and
        // parsePDFBookMarkXml read this flag to pick assets or files.
        if (Config.useGlobalResourceIsSingleBookTAG) {
            Config.resourceIsSingleBook = GlobalSetting.globalResourceIsSingleBookTAG;
        }

        scaleRatio = CheckDeviceLayout.scaledRatioByDpi();

        // Hardware acceleration is only requested on API 11 and later.
        if (Config.osVersion >= 11) {
            getWindow().setFlags(
                    android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        if (Config.screenKeepOnEnable) {
            getWindow().setFlags(
                    android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Captured before any requested orientation change from parseXml or start() takes effect.
        orientation = getResources().getConfiguration().orientation;

        // Root layout for everything this class and the controller add; it is static so other
        // classes reach it through Main.mainLayout.
        mainLayout = new RelativeLayout(this);
        setContentView(mainLayout);

        // The container gets R.id.youtube_player so the fragment transaction can attach into it.
        // commit() runs asynchronously, so the container is already in mainLayout when the
        // transaction executes, and it stays invisible until a player is shown.
        if (Config.usingYoutubeAPI) {
            youtubePlayerFragmentContainer = new RelativeLayout(this);
            youtubePlayerFragmentContainer.setId(R.id.youtube_player);
            youtubePlayerFragment = YouTubePlayerFragment.newInstance();
            this.getFragmentManager().beginTransaction()
                    .add(R.id.youtube_player, youtubePlayerFragment).commit();
            youtubeEventFunction = new YoutubeEventFunction();
            youtubePlayerFragment.initialize(Config.StringsDic.get("developerKey"), youtubeEventFunction);
            youtubePlayer = null;
            hyperLinkObjectWithYoutbePlayer = null;
            mainLayout.addView(youtubePlayerFragmentContainer);
            youtubePlayerFragmentContainer.setVisibility(View.INVISIBLE);
        }
        // Drops everything up to and including TellaraCipherDir plus "/" from the target path.
        // Example: with dir "X", "/data/X/book1" has "X/" at index 6, 6 + 2 = 8, giving "book1".
        if (Config.isTellaraCipher) {
            Config.setTargetDirectoryPath(Config.getTargetDirectoryPath()
                    .substring(
                            Config.getTargetDirectoryPath().indexOf(
                                    Config.TellaraCipherDir + "/")
                                    + ((Config.TellaraCipherDir + "/")
                                    .length()),
                            Config.getTargetDirectoryPath().length()));
        }
        // The default background image is loaded up front so both the empty-colour case and the
        // colour-parse failure below can fall back to it.
        Bitmap tmpBitmap = LoadAssetsImage.loadBitmap("defaultbg.jpg");
        // An empty colour string means no configured colour: use the image, or white if it is
        // missing.
        if (Config.bookBackgroundColor.equalsIgnoreCase("")) {
            if (tmpBitmap == null) {
                mainLayout.setBackgroundColor(Color.WHITE);
            } else {
                mainLayout.setBackground(new BitmapDrawable(null,
                        tmpBitmap));
            }
        } else {
            try {
                mainLayout.setBackgroundColor(Color
                        .parseColor(Config.bookBackgroundColor));
            } catch (IllegalArgumentException ile) {
                // 顏色轉換出錯時改用預設背景圖，沒有背景圖則以白色顯示
                if (tmpBitmap == null) {
                    mainLayout.setBackgroundColor(Color.WHITE);
                } else {
                    mainLayout.setBackground(new BitmapDrawable(null,
                            tmpBitmap));
                }
            }
        }

        // loader must exist before the worker thread starts, because createXml's
        // getThumbnailBitmap resolves file paths through it.
        bookSettingController = new BookSettingController(activity);
        loader = new Loader(activity);
        Config.assetManager = getAssets();
        this.loadedData = new LoadedData();

        // The spinner is shown before the loading thread starts and is dismissed by
        // openBookHandler.
        createUI();
        // Outside the editor package and the GoEzB bookcase, edit state is cleared and the book is
        // always parsed from its index.
        if (!Config.PackageName.equals("hamastars.ezbook") &&
                !FliperBookCase.IsGoEzB_BookCase) {
            GlobalSetting.isEditBook = false;
            GlobalSetting.doneEditBook = false;
            this.parseXmlThread = new Thread(parseXmlRunnable);
            this.parseXmlThread.start();
        } else {
            // Marker files in the book folder choose the mode. An isEditBook marker means editing
            // (IndexCreator runs); otherwise the book counts as finished and a doneEditBook marker
            // is created if missing, ignoring IO failure. An EmptyBook marker builds a blank book
            // instead of parsing.
            File newBookFile = new File(Config.getTargetDirectoryPath()
                    + File.separator + Config.EmptyBook);
            File editBookFile = new File(Config.getTargetDirectoryPath()
                    + File.separator + Config.isEditBook);
            File doneEditBookFile = new File(Config.getTargetDirectoryPath()
                    + File.separator + Config.doneEditBook);
            if (editBookFile.exists()) {
                GlobalSetting.isEditBook = true;
                GlobalSetting.doneEditBook = false;
                new IndexCreator(this);
            } else {
                GlobalSetting.isEditBook = false;
                GlobalSetting.doneEditBook = true;
                if (!doneEditBookFile.exists()) {
                    try {
                        doneEditBookFile.createNewFile();
                    } catch (IOException ex) {
                    }
                }
            }
            if (newBookFile.exists()) {
                this.createXmlThread = new Thread(createXmlRunnable);
                this.createXmlThread.start();
            } else {
                this.parseXmlThread = new Thread(parseXmlRunnable);
                this.parseXmlThread.start();
            }
        }
    }

    /**
     * Created on the UI thread during construction, so it is bound to the main looper and the
     * worker threads use it to run start() and dialogs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler openBookHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // parseXmlRunnable posts "start" after parseXml returns, even when parseXml has
            // already posted "VersionError", so both messages can arrive, VersionError first.
            if (msg.getData().getString("type").equals("start")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // By the time "start" is handled the worker has finished its run, so the interrupt
                // has nothing left to stop.
                if (parseXmlThread != null) {
                    parseXmlThread.interrupt();
                }
                // Record operations are set up on the UI thread before start(), which copies
                // loadedData.recordOperation into the controller.
                reO = new RecordOperation(activity);
                reO.initial();
                loadedData.recordOperation = reO;
                start();
            } else if (msg.getData().getString("type").equals("VersionError")) {
                progressDialog.dismiss();
                String[] osVersions = null;
                if (msg.getData().getString("extraData") == null || msg.getData().getString("extraData").equals("")) {

                } else {
                    osVersions = msg.getData().getString("extraData").split(";");
                }
                String versionString = "";
                if (osVersions != null && osVersions.length > 0) {
                    for (int i = 0; i < osVersions.length; i++) {
                        versionString += "\n" + osVersions[i];
                    }
                }
                // A list mentioning html5 (in any case) opens the book's index.html in WebPage and
                // finishes this activity instead of showing an error.
                if (versionString.toLowerCase().contains("html5"))
                {
                    GlobalSetting.webURL = "file://" + Config.getTargetDirectoryPath() + File.separator + "index.html";
                    Intent i = new Intent();
                    i.setClass(activity, WebPage.class);
                    startActivity(i);
                    finish();
                } else {
                    // Otherwise a non-cancelable error dialog lists the supported platforms, and
                    // its button closes the activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    TextView textView = new TextView(activity);
                    textView.setText(Utility.getString("fileVersionErrorMsg", "檔案版本錯誤!"));
                    textView.setTextSize(25);
                    textView.setGravity(Gravity.CENTER);
                    builder.setCustomTitle(textView);
                    if (!versionString.equals("")) {
                        builder.setMessage(Utility.getString("fileOnlySupport", "此檔案只適用於") + versionString);
                    }

                    builder.setPositiveButton(Config.StringsDic.get("okMsg"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Main.this.onDestroy();
                                    Main.this.finish();
                                }
                            });
                    builder.setCancelable(false);
                    builder.show();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Both keys are always put in the bundle; extraData may be null, which the VersionError branch
     * treats like an empty string.
     */
    private void sendMessageToOpenBookHandler(String type, String extraData) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("type", type);
        b.putString("extraData", extraData);
        msg.setData(b);
        openBookHandler.sendMessage(msg);
    }

    /**
     * Non-cancelable spinner shown while the book loads, so the user cannot dismiss it before
     * start() does.
     */
    public void createUI() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(Config.StringsDic
                .get("loadingpleasewait"));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Builds the blank book synchronously on the worker thread, then asks the UI thread to
     * continue with start().
     */
    private Runnable createXmlRunnable = new Runnable() {

        @Override
        public void run() {
            createXml();
            sendMessageToOpenBookHandler("start", null);
        }
    };
    /**
     * An exception in any of the three steps skips the rest, but "start" is still posted, so
     * start() runs with whatever loadedData holds by then.
     */
    private Runnable parseXmlRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                parseXml();
                parsePDFBookMarkXml();
                // Book settings are loaded with the page count; a null slice list throws here and
                // is swallowed by the catch.
                bookSettingController.loadXML(loadedData.ProcedureSliceList.size());
            } catch (Exception e) {
            }
            sendMessageToOpenBookHandler("start", null);
        }
    };

    /**
     * Runs on the UI thread after loading. It turns LoadedData into a live Controller and builds
     * the view hierarchy in layer order, so later addView calls sit above earlier ones.
     */
    public void start() {
        // Removes any queued posts of parseXmlRunnable from openBookHandler's message queue.
        openBookHandler.removeCallbacks(parseXmlRunnable);
        // Exam setup happens before slices reach the controller, so examInfoSetting can remove
        // pages from loadedData first.
        if (this.indexXmlPaser != null) {
            GroupExamHandle.initial();
            GroupExamHandle.setIndexXmlPaser(this.indexXmlPaser);

            if (GroupExamHandle.getIsExam()) {
                if (this.indexXmlPaser.getExamInfoDictionary() != null)
                    examInfoSetting(this.indexXmlPaser.getExamInfoDictionary());
            }
        }
        // Example: a 1024x768 page is wider than tall, giving single page in any orientation; a
        // 768x1024 page in landscape gives double page unless the index's view mode is 1.
        motherBoardWidth = loadedData.motherBoardWidth;
        motherBoardHeight = loadedData.motherBoardHeight;
        // Tall pages lock the activity to portrait when Config enforces it.
        if (motherBoardWidth < motherBoardHeight && Config.inforcePortraitScreenOnA4Size)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (motherBoardWidth > motherBoardHeight) {
            Config.initialPlayMode = GlobalSetting.PlayMode.singlePage;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (this.indexXmlPaser.getViewMode() == 1)
                Config.initialPlayMode = GlobalSetting.PlayMode.singlePage;
            else
                Config.initialPlayMode = GlobalSetting.PlayMode.doublePage;
        } else {
            Config.initialPlayMode = GlobalSetting.PlayMode.singlePage;
        }
        // With the SAX parser the page-turn side comes from the index's page-turn mode.
        if (Config.useSAXPaser) {
            Config.setBookTurnSide(loadedData.pageTurnMode);
        }
        // A new Controller is created on every open, and the values below copy the parsed state
        // into it field by field.
        controller = new Controller(activity, returnUrl);
        controller.setMainLayout(mainLayout);
        // Question list taken from LocalRecordOperation in onCreate, if any.
        if (questionList != null) {
            this.controller.questionList = questionList;
            Log.d("Main", "controller.questionList Size="
                    + this.controller.questionList.size());
        }
        controller.setNoteSource(DownloadXml);
        controller.CurrentSlice = loadedData.currentSlice;
        controller.InteractSlice = loadedData.InteractSlice;
        controller.Identifier = loadedData.Identifier;
        controller.hasTextPositionDictionary = loadedData.hasTextPositionDictionary;
        controller.totalOperationCount = loadedData.totalOperationCount;
        controller.recordState = loadedData.recordState;
        controller.toolBarDisplayMode = loadedData.toolBarDisplayMode;
        controller.textlocationAlreadyReadDown = loadedData.textlocationAlreadyReadDown;
        controller.ErrorCount = loadedData.ErrorCount;
        controller.autoplaybgmusic = loadedData.autoplaybgmusic;
        controller.LayoutDirection = loadedData.LayoutDirection;
        // An empty or missing "Type" extra leaves the controller's own randomQuestionV2Type in
        // place.
        if (randomQuestionV2Type != null && !randomQuestionV2Type.equals(""))
            controller.randomQuestionV2Type = randomQuestionV2Type;

        // initialRecord_A writes through controller.recordOperation, so this assignment must come
        // first.
        controller.recordOperation = loadedData.recordOperation;
        initialRecord_A();
        controller.serialNumList = loadedData.serialNumList;
        controller.pdfbookMarkList = loadedData.pdfbookMarkList;

        // Question-base data is only handed over in random-question builds.
        if (Config.randomQuestion) {
            controller.QuestionBaseDictionary = loadedData.QuestionBaseDictionary;
        }
        // Thumbnail views exist only when gallery hints are enabled or a question book filled them
        // in.
        if (loadedData.thumbnailView != null) {
            this.controller.thumbnailView = loadedData.thumbnailView;
            Log.d("Main", "loadedData.thumbnailView!=null");
        } else {
            Log.d("Main", "loadedData.thumbnailView=null");
        }
        // Slices, the affect table built from AffectGroupDictionary, and the load-time dialogs are
        // installed only on the SAX path.
        if (Config.useSAXPaser) {
            controller.setProcedureSliceList(loadedData.ProcedureSliceList);
            this.controller.AffectGroupDictionary = loadedData.AffectGroupDictionary;
            this.controller.affectTable = new AffectTable(this.controller.AffectGroupDictionary);

            // The alert message dialog is always shown; the error dialog only when loading
            // produced one.
            controller.setAlertDialog(loadedData.alertMessage);
            controller.showAlertMessage();
            if (loadedData.errorMessageDialog != null) {
                controller.setErrorMessageDialog(loadedData.errorMessageDialog);
                controller.showErrorMessageDialog();
            }
        }
        // Expiry checks run in order and stop at the first hit, each showing a dialog that closes
        // the book. The end-trial check is skipped when Config.validationservice is on.
        if (this.indexXmlPaser != null) {
            if (isDaysToEvaluate()) {
                Log.d("bookOutOfDate", "DaysToEvaluate");
                showOutOfDateMsg();
            } else if (isInvalidEndTrail() && !Config.validationservice) {
                Log.d("bookOutOfDate", "InvalidEndTrail");
                showOutOfDateMsg();
            } else if (isReadingDueDay()) {
                Log.d("bookOutOfDate", "ReadingDueDay");
                showOutOfDateMsg();
            }
        }

        // A watermark sets CheckExpireDay to 2, replacing any value isInvalidEndTrail stored just
        // above.
        if (this.indexXmlPaser != null && this.indexXmlPaser.getWatermark() != null) {
            GlobalSetting.CheckExpireDay = 2;
            controller.WatermarkStr = this.indexXmlPaser.getWatermark();
            controller.WatermarkType = this.indexXmlPaser.getWatermarkType();
            controller.WatermarkHorizontalAlignment = this.indexXmlPaser
                    .getWatermarkHorizontalAlignment();
            controller.WatermarkVerticalAlignment = this.indexXmlPaser
                    .getWatermarkVerticalAlignment();
            controller.watermarkImageHashMap = this.indexXmlPaser
                    .getWatermarkImageHashMap();

        }
        if (this.indexXmlPaser != null
                && this.indexXmlPaser.getCenterWatermark() != null) {
            controller.CenterWatermarkStr = this.indexXmlPaser
                    .getCenterWatermark();
        }
        // The index version is parsed as a float. "1.7" becomes 1.7f, which widened to double is
        // about 1.70000005, so a version-1.7 book passes the >= 1.7 test.
        if (Config.useeBookDoorLock
                && Float.parseFloat(this.indexXmlPaser.getVersion()) >= 1.7) {
            // The stored lock is checked against the book identifier with the fixed key passed
            // here. If it does not decrypt to the identifier, the password dialog asks the user
            // for the key.
            String bookdoorLock = this.indexXmlPaser.geteBookDoorLock();
            if (bookdoorLock != null
                    && !bookdoorLock.equals("")
                    && !isBookDoorLock(this.indexXmlPaser.getIdentifier(),
                    bookdoorLock, "DOOR_LOCK_KEY_PLACEHOLDER"))
                showEnterBookPasswordMsg();
        }
        // Reading analytics: a 14-digit yyyyMMddHHmmss stamp identifies this opening; it is sent
        // with "BooksOpen" and saved as "operating_ID".
        if (Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase) {
            if (controller.tinCanUpLoader == null) {
                controller.tinCanUpLoader = new TinCanUpLoader(this);
            }
            //產生識別碼
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String operatingDateString = formatter.format(new Date(System.currentTimeMillis()));
            BooksJsonObject tmpBook = new BooksJsonObject(operatingDateString, controller.CurrentSlice);
            controller.tinCanUpLoader.upLoadRecode("BooksOpen", tmpBook);

            // exit() reads "operating_ID" to send the matching "BooksClose" record and then
            // removes it.
            SharedPreferences sp = this.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("operating_ID", operatingDateString);
            editor.commit();

            // "BooksRead" is sent right after opening for the current page.
            tmpBook = new BooksJsonObject(controller.CurrentSlice, 1);
            controller.tinCanUpLoader.upLoadRecode("BooksRead", tmpBook);
        }

        // A global autoplay setting forces play; otherwise the book's own AutoPlayAtStar decides
        // between play and stop.
        if (Config.isAutoPlayAtStar) {
            controller.AutoPlayAtStar = Config.isAutoPlayAtStar;
            Log.d("Talent", "AutoPlayAtStar = true");
            controller.playState = GlobalSetting.PlayState.play;
        } else {
            controller.AutoPlayAtStar = loadedData.AutoPlayAtStar;
            if (controller.AutoPlayAtStar) {
                controller.playState = GlobalSetting.PlayState.play;
            } else {
                controller.playState = GlobalSetting.PlayState.stop;
            }
        }
        // Runs after playState is set; the music is prepared but left paused.
        loadBackGroundMusic();

        // User-created objects are loaded unless isOrientation or the isNewtonkids build flag is
        // set.
        if (! this.isOrientation && !Config.isNewtonkids) {
            // load user create
            controller.loadUserCreateObject();
        }
        // Server notes are fetched quietly, with the list view hidden, only when online and logged
        // in.
        if (Config.isAutoLoadNoteFromNetEnabled
                && Utility.isConnectingToNetwork(activity)
                && GlobalSetting.isLogIn) {
            if (controller.noteSelectListView == null) {
                controller.noteSelectListView = new NoteSelectListView(activity);
            }
            controller.noteSelectListView.setVisibility(View.GONE);
            controller.noteSelectListView.isAutoLoadNoteFromNet = true;
            controller.noteSelectListView.startToGetNoteXmlList();
        }

        // The container is initialised, then wrapped in a TwoDScrollView for panning.
        controller.motherBoardContainer.initial();
        // The cast must match the container type the controller built for this same flag, or it
        // throws ClassCastException.
        if (Config.PageTurnEffectSmooth) {
            ScrollView = new TwoDScrollView(activity);
            ScrollView
                    .addView((PageFlipperMotherBoardContainer) controller.motherBoardContainer);
        } else {
            ScrollView = new TwoDScrollView(activity);
            ScrollView
                    .addView((PageCurlMotherBoardContainer) controller.motherBoardContainer);
        }
        // Full-screen host for videos and picture scrolls; it starts hidden and is brought to the
        // front after the menus are built.
        controller.fullScreenView = new FullScreenView(activity);
        controller.fullScreenView.setBackgroundColor(Color.WHITE);
        controller.fullScreenView
                .setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        controller.fullScreenView.setVisibility(View.GONE);
        mainLayout.addView(controller.fullScreenView);

        // Landscape screens put toolbar buttons on the left and portrait screens on top;
        // changeToolbarPlaceButton can later move them.
        if (Config.ScreenWidth > Config.ScreenHeight) {
            Config.buttonSide = GlobalSetting.ButtonSide.left;
        } else {
            Config.buttonSide = GlobalSetting.ButtonSide.top;
        }
        // Clearing the cached button arrays makes initialToolBar rebuild them for the chosen side.
        GlobalSetting.toolBarButtonArrays = null;
        GlobalSetting.toolBarButtonId = null;
        controller.toolBarController.initialToolBar(false);

        // The page view fills the space below the top toolbar and right of the side toolbar, so
        // initialToolBar must already have given those views their ids.
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, controller.topToolBarScroll.getId());
        params.addRule(RelativeLayout.RIGHT_OF, controller.toolBarScroll.getId());
        mainLayout.addView(ScrollView, params);
        // The toolbar is raised above the page view just added; with hideToolBar it stays in the
        // tree but gone.
        if (controller.toolBarFlipper != null) {
            controller.toolBarFlipper.bringToFront();
            if (Config.hideToolBar)
                controller.toolBarFlipper.setVisibility(View.GONE);
        }

        controller.initialWhiteBoardEventFunction();

        // The drawing board is raised only when its toolbar button exists.
        controller.initialMultiDrawingBoard();
        if (controller.buttonController.multiDrawingButton != null) {
            controller.multiDrawingBoard.bringToFront();
        }


        // Singleton layout helper bound to this activity before it builds its views.
        InitialLayoutView.getSelf().setContext(this);
        InitialLayoutView.getSelf().initialAll();

        // A failure while building the menus is ignored so the book still opens without them.
        try {
            initialGallery();
        } catch (Exception e) {
        }

        // Re-assigns the adapter built in initialGallery, which initialGallery also stores.
        controller.singleRowMenuAdapter = this.singleRowMenuAdapter;
        controller.fullScreenView.bringToFront();

        startBookTime = System.currentTimeMillis();
        // Favourite or most-error opens jump to the page read from the Intent.
        if (GlobalSetting.isMyFavorite || GlobalSetting.isMostError) {
            Log.d("Main", "myFavorite jumpPage:" + this.Page);
            controller.jumpPage(this.Page);
        }
        // Notes download automatically at most once per LoadedData.
        if (Config.autoDownloadNote && loadedData.autoDownloadNoteDone == false) {
            controller.autoDownloadNote();
            loadedData.autoDownloadNoteDone = true;
        }
        if (Config.touchHintEnable) {
            mainLayout.addView(controller.touchStateHint);
            controller.touchStateHint.setVisibility(View.GONE);
        }
        // Starts the periodic auto-save; onDestroy cancels controller.autoSaveTimer.
        controller.startAutoSave();

        // Inactivity timeout: the transparent top layer refills the counter on every touch and
        // returns false, so the touch still reaches the views beneath. Example: 1.5 minutes gives
        // 90 seconds.
        if (Config.timeoutEnable) {
            this.timeoutTouchEventLayer = new RelativeLayout(this);
            mainLayout.addView(this.timeoutTouchEventLayer,
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
            this.timeoutTouchEventLayer.setBackgroundColor(Color.TRANSPARENT);
            this.timeoutTouchEventLayer.bringToFront();
            this.timeoutTouchEventLayer
                    .setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            GlobalSetting.timerCount = (int) (GlobalSetting.timeOutMinute * 60);
                            return false;
                        }
                    });
            // Timeout dialog added full screen and hidden until the timer needs it.
            controller.timeoutDialogView = new TimeoutDialogView(this);
            mainLayout.addView(controller.timeoutDialogView,
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
            controller.initialTimeoutTimer();
            controller.timeoutDialogView.setVisibility(View.GONE);
        }

        // Same pass-through touch layer, refilling a separate 1800-second countdown on every
        // touch.
        if (Config.detectingTouchTimeOut) {
            RelativeLayout layout = new RelativeLayout(activity);
            layout.bringToFront();
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    GlobalSetting.meetingHubTouchTimeoutCountdown = 1800;
                    return false;
                }
            });
            mainLayout.addView(layout,
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // Clears the screenshot view's first image.
        controller.screenshotView.setImage(0, null);
        // Jump to the page saved by exit() when last-page memory is on.
        if (Config.loadLastReadingPage) {
            controller.jumpPage(bookSettingController.getLastReadingPage());
        }

        // A "JumpPage" extra above the last index is clamped. Example: 10 pages and JumpPage 12
        // jumps to page 9.
        android.app.Activity act = (android.app.Activity) activity;
        Intent intent = act.getIntent();
        if (intent != null) {
            Bundle extraBundle = intent.getExtras();
            if (extraBundle != null) {
                if (extraBundle.containsKey("JumpPage")) {
                    int targetPage = extraBundle.getInt("JumpPage");
                    Log.d("Main", "extraBundle targetPage = " + targetPage + " total Page=" + controller.ProcedureSliceList.size());
                    if (targetPage < controller.ProcedureSliceList.size()) {
                        controller.jumpPage(targetPage);
                    } else {
                        controller.jumpPage(controller.ProcedureSliceList.size()-1);
                    }
                }
            }
        }

        // Subtitles are loaded from a fixed file name when the Intent asked for them.
        if (hasSubtitle == true) {
            controller.subtitleView.loadSubtitleFile("Subtitle.tw.xml");
        }
        //直書版要縮放
        if (motherBoardWidth < motherBoardHeight && Config.a4bookDefaultScaleSize > 1.0) {
            Log.d("Main", "a4bookDefaultScaleSize => " + Config.a4bookDefaultScaleSize);
            // Tall pages are enlarged by the configured A4 factor; the original images are
            // reloaded for the container and for slice 1 when there is more than one slice.
            controller.motherBoardContainer
                    .reSizeBook(Config.a4bookDefaultScaleSize);
            if (Config.loadScaleImage) {
                controller.motherBoardContainer
                        .loadOriginImage();
                if (controller.ProcedureSliceList.size() > 1) {
                    controller.ProcedureSliceList.get(1).motherboard.loadOriginImage();
                }
            }
            // Scrolls horizontally to three quarters of the container's left offset after
            // enlarging.
            ScrollView.superScrollTo(
                    (int) (controller.motherBoardContainer.getParamsLeft() * 0.75), 0);
        }

        // Screen sync: the receiver for PackageName + "MAIN_RECEIVER" is registered once per
        // activity. A sender or observable device announces its current page, and all book info is
        // requested.
        if (Config.screenSynchronousEnable) {
            if (controller != null && !this.screenSynchronousHasRegistered) {
                try {
                    controller.myBroadcastReceiver = new EBookBroadcastReceiver(activity);
                    registerReceiver(controller.myBroadcastReceiver, new IntentFilter(Config.PackageName + "MAIN_RECEIVER"));
                    this.screenSynchronousHasRegistered = true;
                } catch (Exception e) {
                    Log.e(DEV, e.toString());
                }
            }
            if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
                    || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable) {
                controller.sendBroadcast(
                        GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage,
                        String.valueOf(controller.CurrentSlice));
            }

            controller.requestAllBookInfo();
        }

        // Exams always show the countdown. When the upload platform is used and no record-upload
        // handler exists yet, a user who is not logged in sees the login view first, and the test
        // time starts later, after login.
        if (GroupExamHandle.getIsExam()) {
            if (GroupExamHandle.recordUploadHandler == null) {
                if (GroupExamHandle.isUploadPlatform()) {
                    controller.showCountingDownLayout();
                    if (!GlobalSetting.isLogIn) {
                        LoginHandle loginHandle = new LoginHandle(this,
                                controller.loginViewForExam);
                        controller.loginViewForExam
                                .setHandler(loginHandle.loginHandler);
                        controller.loginViewForExam
                                .setVisibility(View.VISIBLE);
                    } else {
                        GroupExamHandle.startTestTime();
                    }
                } else {
                    controller.showCountingDownLayout();
                    GroupExamHandle.startTestTime();
                }
            } else {
                controller.showCountingDownLayout();
                GroupExamHandle.startTestTime();
            }
        }
    }

    /**
     * 換邊
     */
    public static void changeToolbarPlaceButton() {
        // In landscape, bottom and left swap, and any other side becomes left; portrait always
        // uses top. The arrays are cleared and the toolbar is rebuilt with true, then raised
        // again.
        if (Config.ScreenWidth > Config.ScreenHeight) {
            if (Config.buttonSide.equals(GlobalSetting.ButtonSide.bottom)) {
                Config.buttonSide = GlobalSetting.ButtonSide.left;
            } else if (Config.buttonSide.equals(GlobalSetting.ButtonSide.left)) {
                Config.buttonSide = GlobalSetting.ButtonSide.bottom;
            } else {
                Config.buttonSide = GlobalSetting.ButtonSide.left;
            }
        } else {
            Config.buttonSide = GlobalSetting.ButtonSide.top;
        }

        GlobalSetting.toolBarButtonArrays = null;
        GlobalSetting.toolBarButtonId = null;

        controller.toolBarController.initialToolBar(true);

        if (controller.toolBarFlipper != null) {
            controller.toolBarFlipper.bringToFront();
            if (Config.hideToolBar)
                controller.toolBarFlipper.setVisibility(View.GONE);
        }
    }

    /**
     * Read in start() together with Config.isNewtonkids to decide whether user-created objects are
     * loaded.
     */
    boolean isOrientation = false;

    /**
     * RandomQuizRange lists 1-based page numbers, and RandomQuizCount of them are picked at random
     * and kept. The rest are sorted in descending order and removed from loadedData. Example:
     * range "1,2,3,4,5" and count 3 might leave "2","4", which sort to "4","2" and remove indices
     * 3 then 1. Going high to low keeps lower indices valid.
     */
    private void examInfoSetting(HashMap<String, Object> examInfoDictionary) {
        //減少題數設定
        int subCount = Integer.parseInt(examInfoDictionary.get("RandomQuizCount").toString());
        // A blank range yields one entry "" (or " "), which the check below treats as nothing to
        // remove.
        String[] subRange = examInfoDictionary.get("RandomQuizRange").toString().split(",");

        List<String> removeQuestion = new ArrayList<String>(Arrays.asList(subRange));
        while (subCount > 0 && removeQuestion.size() > 0) {
            int index = (int) (Math.random() * removeQuestion.size());
            removeQuestion.remove(index);
            subCount--;
        }
        if (removeQuestion.size() > 0) {
            if (!removeQuestion.get(0).equals("") && !removeQuestion.get(0).equals(" ")) {
                for (int i = removeQuestion.size() - 1; i > 0; i--) {
                    for (int k = 0; k < i; k++) {
                        if (Integer.parseInt(removeQuestion.get(k)) < Integer.parseInt(removeQuestion.get(k + 1))) {
                            int tmp = Integer.parseInt(removeQuestion.get(k));
                            removeQuestion.set(k, removeQuestion.get(k + 1));
                            removeQuestion.set(k + 1, String.valueOf(tmp));
                        }
                    }
                }
                while (removeQuestion.size() > 0) {
                    DebugMessage.informationLog("Main", "examInfoSetting", "刪除 - 第 " + removeQuestion.get(0) + " 頁");
                    loadedData.ProcedureSliceList.remove(Integer.parseInt(removeQuestion.get(0)) - 1);
                    removeQuestion.remove(0);
                }
            }
        }
    }

    /**
     * Wraps value under "type" and posts it to socketHandler.
     */
    private void sendMessage(String value, String optionMsg) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("type", value);
        msg.setData(b);

        socketHandler.sendMessage(msg);
    }

    Handler socketHandler;

    /**
     * Copies launch parameters into fields and globals. It runs in onCreate before any loading, so
     * Config's target path is set before parseXml reads it.
     */
    private void getIntentInfo() {
        String elibFilePath = null;
        // Unless isExecutiveYuanV2 is set, the Intent's data Uri path becomes the book folder.
        if (Config.isExecutiveYuanV2 == false) {
            Uri uri = ((android.app.Activity) activity).getIntent().getData();
            if (uri != null) {
                elibFilePath = uri.getPath();
                Config.setTargetDirectoryPath(elibFilePath);
            }
        }

        if (getIntent().getExtras() != null) {
            // The extras are only read when present, so fields keep their defaults for an Intent
            // without extras.
            returnUrl = getIntent().getExtras().getString("rurl");

            if (getIntent().getExtras().containsKey("bookID")) {
                int bookID = getIntent().getExtras().getInt("bookID");
                bookData = SellingDataOperator.Books.getBookByBookID(GlobalSetting.dataOpenHelper, bookID);
            }

            if (getIntent().getExtras().containsKey("hasSubtitle")) {
                hasSubtitle = getIntent().getExtras().getBoolean("hasSubtitle");
            }

            // Timeout minutes may be fractional; timerCount is in seconds, for example 2.5 becomes
            // 150.
            if (getIntent().getExtras().containsKey("TimeOutMinute")) {
                GlobalSetting.timeOutMinute = getIntent().getExtras().getDouble("TimeOutMinute");
                GlobalSetting.timerCount = (int) (GlobalSetting.timeOutMinute * 60);
            }

            DownloadXml = getIntent().getExtras().getBoolean("DownloadXml");
            if (getIntent().getExtras().containsKey("RandomQuestionNumber")) {
                // A non-numeric value leaves RandomQuestionNumber at -1.
                try {
                    RandomQuestionNumber = Integer.parseInt(getIntent()
                            .getExtras().getString("RandomQuestionNumber"));
                } catch (NumberFormatException e) {

                }
            }
            if (getIntent().getExtras().containsKey("RecordState")) {
                recordStateByIntent = getIntent().getExtras()
                        .getString("RecordState");
            }
            if (getIntent().getExtras().containsKey("Type")) {
                randomQuestionV2Type = getIntent().getExtras().getString(
                        "Type");
            }

            if (getIntent().getExtras().containsKey("examinesRecord")) {
                examinesRecord = getIntent().getExtras().getBoolean(
                        "examinesRecord");
            }
            // The favourite and most-error flags are reset on every open that carries extras, so a
            // stale flag from an earlier open is cleared.
            if (getIntent().getExtras().containsKey("MyFavoritePage")) {
                Page = getIntent().getExtras().getInt("MyFavoritePage");
                GlobalSetting.isMyFavorite = true;
            } else {
                GlobalSetting.isMyFavorite = false;
            }
            if (getIntent().getExtras().containsKey("MostErrorPage")) {
                Page = getIntent().getExtras().getInt("MostErrorPage");
                GlobalSetting.isMostError = true;
            } else {
                GlobalSetting.isMostError = false;
            }
            if (getIntent().getExtras().containsKey("MostErrorCount")) {
                MostErrorCount = getIntent().getExtras().getString(
                        "MostErrorCount");
            }

            if (getIntent().getExtras().containsKey("Rank")) {
                Rank = getIntent().getExtras().getString("Rank");
            }
            if (getIntent().getExtras().containsKey("CameraPort")) {
                cameraPort = getIntent().getExtras().getInt("CameraPort");
            }
        }
    }

    int cameraPort;

    private CustomEditText BookDoorLockEdit;

    /**
     * Password dialog that cannot be cancelled. OK decrypts the stored lock with the typed text as
     * key: a match just closes the dialog, and anything else closes the book.
     */
    private void showEnterBookPasswordMsg() {
        controller.alertMessage = new AlertMessage(activity);
        controller.alertMessage.setTitle(Config.StringsDic.get("password"));
        controller.alertMessage.createAlertDialog();
        AlertDialog.Builder alertDialog = controller.alertMessage
                .getAlertDialog();
        alertDialog.setCancelable(false);
        BookDoorLockEdit = new CustomEditText(activity);
        BookDoorLockEdit.setWidth(200);
        BookDoorLockEdit.setTextSize(20);
        BookDoorLockEdit.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        alertDialog.setView(BookDoorLockEdit);
        alertDialog.setPositiveButton(Config.StringsDic.get("okMsg"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isBookDoorLock(
                                indexXmlPaser.getIdentifier(),
                                indexXmlPaser.geteBookDoorLock(),
                                BookDoorLockEdit.getText().toString())) {
                            Main.this.onDestroy();
                            Main.this.finish();
                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Expiry dialog that cannot be cancelled; its only button closes the book.
     */
    private void showOutOfDateMsg() {
        controller.alertMessage = new AlertMessage(activity);
        controller.alertMessage.setTitle(Config.StringsDic
                .get("bookOutOfDateMsg"));
        controller.alertMessage.createAlertDialog();
        AlertDialog.Builder alertDialog = controller.alertMessage
                .getAlertDialog();
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(Config.StringsDic.get("okMsg"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Main.this.onDestroy();
                        Main.this.finish();
                    }
                });
        alertDialog.show();
    }

    /**
     * Only RESULT_OK results are handled; each request code hands the picked media to the
     * controller or an editor view.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugMessage.informationLog("Main", "onActivityResult", "requestCode = " + Integer.toString(requestCode));
        if (resultCode == RESULT_OK) {
            // Camera photo: the temp file is copied to the external picture path, the temp copy is
            // deleted, and the copy is added to the page.
            if (requestCode == 199) {
                FileOperation.copyFile(controller.tempPicturePath,
                        controller.externalPicturePath);
                File file = new File(controller.tempPicturePath);
                if (file.exists())
                    file.delete();
                controller.addExternalPicture(controller.externalPicturePath);
            } else if (requestCode == 198) {
                // Recorded video. With YouTube upload enabled the user chooses between uploading
                // (the upload input view opens) and keeping it local; otherwise the file is moved
                // into the temp path and added as a page video.
                tmpIntent = data;
                if (Config.uploadRecordedVideoToYoutubeEnable && Config.usingYoutubeAPI) {
                    // uploading the recorded video to Youtube
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle(Config.StringsDic.get("confirm"));
                    alertDialogBuilder.setMessage(Config.StringsDic.get("uploadToYoutube"));
                    alertDialogBuilder.setPositiveButton(
                            Config.StringsDic.get("yesMsg"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GlobalSetting.currentActivity = Main.this;
                                    controller.youtubeUploadInputView.setUploadedVideoUri(tmpIntent.getData());
                                    controller.youtubeUploadInputView.show();
                                }
                            });
                    alertDialogBuilder.setNeutralButton(
                            Config.StringsDic.get("noMsg"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileOperation.moveFile(
                                            FileOperation.getRealPathFromURI(Main.this, tmpIntent.getData()),
                                            controller.tempPicturePath);
                                    controller.addExternalVideo(
                                            controller.tempPicturePath,
                                            controller.externalPicturePath);
                                }
                            });
                    alertDialogBuilder.show();
                } else {
                    FileOperation.moveFile(FileOperation.getRealPathFromURI(this,
                            tmpIntent.getData()), controller.tempPicturePath);
                    controller.addExternalVideo(controller.tempPicturePath,
                            controller.externalPicturePath);
                }
            } else if (requestCode == 203) {
                // Picked video: the file path comes from the MediaStore DATA column of the
                // returned content Uri. A video already at the external path is not added again.
                Uri uri = data.getData();
                Log.d("0609", "onActivityResult Insert_Video  single_path=" + uri);
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToNext();
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                cursor.close();
                if (path == null) {
                    ToastMsg t = new ToastMsg(activity, "檔案不存在");
                } else {
                    if (!path.equals(controller.externalPicturePath)) {
                        controller.addExternalVideo(path, controller.externalPicturePath);
                    }
                }
            } else if (requestCode == 200) {
                // Single picked picture: the copy is skipped when the source already is the
                // external path, and a missing source file ends handling.
                String path = data.getStringExtra("single_path");
                File source = new File(path);
                String sourcePath = source.getAbsolutePath();
                if (!source.exists()) {
                    return;
                }
                if (!sourcePath.equals(controller.externalPicturePath))
                    FileOperation.copyFile(sourcePath,
                            controller.externalPicturePath);
                controller.addExternalPicture(controller.externalPicturePath);
            } else if (requestCode == 201) {
                // Multi-picked pictures go to the rotation, picture-scroll and slide-show setup
                // views; 201, 202 and 204 pass false, while 251 to 253 pass true.
                String[] path = data.getStringArrayExtra("all_path");
                controller.goezbController.showRotationSettingView(path, false);
            } else if (requestCode == 202) {
                String[] path = data.getStringArrayExtra("all_path");
                controller.goezbController.showPictureScrollSettingView(path, false);
            } else if (requestCode == 204) {
                String[] path = data.getStringArrayExtra("all_path");
                controller.goezbController.showSlideShowSettingView(path, false);
            } else if (requestCode == 206) {
                // Picture for erasing goes to GlobalSetting's current slice when it has a
                // motherboard, otherwise to the controller's current slice.
                String path = data.getStringExtra("single_path");
                File source = new File(path);
                String sourcePath = source.getAbsolutePath();
                if (!source.exists()) {
                    return;
                }
                if (!sourcePath.equals(controller.externalPicturePath))
                    FileOperation.copyFile(sourcePath,
                            controller.externalPicturePath);
                if (GlobalSetting.currentProcedureSlice != null
                        && GlobalSetting.currentProcedureSlice.motherboard != null) {
                    GlobalSetting.currentProcedureSlice
                            .addErasingPicture(controller.externalPicturePath);
                } else {
                    controller.currentProcedureSlice().addErasingPicture(controller.externalPicturePath);
                }

            } else if (requestCode == 300) {
                // Google account picker result: the chosen account is stored, then the pending
                // upload resumes with the title and description already entered.
                if (data != null && data.getExtras() != null) {
                    String authAccount = data.getExtras().getString("authAccount");
                    if (authAccount != null) {
                        GoogleAccount.googleAccountName = authAccount;
                        GoogleAccount.googleCredential.setSelectedAccountName(authAccount);
                        GoogleAccount.getSelf().saveGoogleAccount();
                        // continue to upload
                        UploadVideoToYoutube.getSelf().startUploadingVideoToYoutube(
                                controller.youtubeUploadInputView.getUploadedVideoUri(),
                                controller.youtubeUploadInputView.getVideoTitle(),
                                controller.youtubeUploadInputView.getVideoDescription());
                    }
                }

            } else if (requestCode == 205) {
                // Imported pictures become new style boards.
                controller.goezbController.boardStyleManagementView
                        .addMultipleStyleBoardWithImportedPictures(data
                                .getStringArrayExtra("all_path"));
            } else if (requestCode == 250) {
                // 250 adds a picture to the current interactive board; 254 and 255 edit the
                // current embedded object with one or several paths.
                controller.goezbController.embeddedObjectController
                        .addPictureToInteractiveBoard(new String[]{data.getStringExtra("single_path")},
                                this.controller.goezbController.currentEmbeddedObject);
            } else if (requestCode == 251) {
                String[] path = data.getStringArrayExtra("all_path");
                controller.goezbController.showPictureScrollSettingView(path, true);
            } else if (requestCode == 252) {
                String[] path = data.getStringArrayExtra("all_path");
                controller.goezbController.showSlideShowSettingView(path, true);
            } else if (requestCode == 253) {
                String[] path = data.getStringArrayExtra("all_path");
                controller.goezbController.showRotationSettingView(path, true);
            } else if (requestCode == 254) {
                controller.goezbController.embeddedObjectController.editEmbeddedObject(new String[]{data.getStringExtra("single_path")},
                        controller.goezbController.currentEmbeddedObject);
            } else if (requestCode == 255) {
                controller.goezbController.embeddedObjectController
                        .editEmbeddedObject(data.getStringArrayExtra("all_path"),
                                controller.goezbController.currentEmbeddedObject);
            }


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LifeCycle", "onResume");

        // The same reset check as onCreate, so returning to a reset app restarts it.
        if (GlobalSetting.valueHasBeenReseted == true) {
            Utility.restartApp(this);
            return;
        }

        // Marks this activity as current and foreground, and refills the inactivity counter from
        // the configured minutes.
        GlobalSetting.currentActivity = this;
        GlobalSetting.isAppGoBackground = false;
        GlobalSetting.timerCount = (int) (GlobalSetting.timeOutMinute * 60);
        GlobalSetting.isInOutterAPP = false;

        // Listens locally for "RequestAuth" while resumed; onPause unregisters the same receiver,
        // so registrations stay paired.
        if (Config.usingYoutubeAPI) {
            if (youtubeUploadBroadcastReceiver == null) {
                youtubeUploadBroadcastReceiver = new YoutubeUploadBroadcastReceiver();
            }
            IntentFilter intentFilter = new IntentFilter("RequestAuth");
            LocalBroadcastManager.getInstance(GlobalSetting.currentActivity).registerReceiver(youtubeUploadBroadcastReceiver, intentFilter);
        }

        // Additional sounds resume here and are muted again in onPause.
        if(controller != null && controller.additionMusicController != null)
            controller.additionMusicController.turnOnSound();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LifeCycle", "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LifeCycle", "onPause");
        // Unregistering mirrors onResume; the receiver object is kept for the next resume.
        if (Config.usingYoutubeAPI && this.youtubeUploadBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(youtubeUploadBroadcastReceiver);
        }

        if(controller != null && controller.additionMusicController != null)
            controller.additionMusicController.turnOffSound();
        GlobalSetting.isAppGoBackground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("LifeCycle", "onStop");
    }

    @Override
    public void onDestroy() {
        // Cleanup order: exam state, sync receiver, spinner, screenshot threads, timers, playing
        // flags, then release() drops the controller.
        super.onDestroy();
        Log.d("LifeCycle", "onDestroy");
        GroupExamHandle.release();

        if (Config.screenSynchronousEnable) {
            // Unregistering is wrapped in try so a receiver that is already gone does not stop the
            // rest of the cleanup.
            if (controller != null && this.screenSynchronousHasRegistered) {
                this.screenSynchronousHasRegistered = false;
                try {
                    ((android.app.Activity) activity).unregisterReceiver(controller.myBroadcastReceiver);
                } catch (Exception e) {
                }
                controller.myBroadcastReceiver = null;
            }
        }
        // isOpening is static, so it is cleared here for every other class that reads it.
        this.isOpening = false;
        GlobalSetting.preStateTime = System.nanoTime();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        // 殺掉還留在背景作用的thread
        if (Config.screenSynScreenShotEnable) {
            if (socketHandler != null) {
                Log.d(DEV, "removeCallbacks(screenShotSyn_Runnalbe)");
                socketHandler.removeCallbacks(screenShotSyn_Runnalbe);
            }
            if (screenShotSynThread != null) {
                Log.d(DEV, "screenShotSynThread.interrupt");
                screenShotSynThread.interrupt();
            }
        }
        if (controller != null) {
            controller.screenShotEnable = false;
            if (controller.screenShotSynThread != null) {
                controller.screenShotSynThread.interrupt();
                controller.screenShotSynThread = null;
            }
        }
        // Cancelling and nulling the shared timeout timer keeps it from firing after this activity
        // is gone.
        if (GlobalSetting.timeoutTimer != null) {
            GlobalSetting.timeoutTimer.cancel();
            GlobalSetting.timeoutTimer = null;
        }
        if (controller != null
                && controller.autoSaveTimer != null) {
            controller.autoSaveTimer.cancel();
            controller.autoSaveTimer = null;
        }

        // isExecutiveYuanV2 opens always clear the book folder path on exit.
        if (Config.isExecutiveYuanV2) {
            Config.setTargetDirectoryPath("");
        }

        // Marks every image section as no longer playing its additional file.
        if (this.controller != null
                && this.controller.indexOfImageSection != null) {
            for (int i = 0; i < this.controller.indexOfImageSection
                    .size(); i++) {
                if (this.controller.indexOfImageSection.get(i) != null) {
                    this.controller.indexOfImageSection
                            .get(i).isPlayingAdditionalFileObject = false;
                }
            }
        }

        release();

        // Some builds also finish the activity from onDestroy.
        if (Config.isOnDestroyWithFinish) {
            this.finish();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles rotation without recreation: it re-measures the screen, switches play mode, and
     * resizes the full-screen and drawing overlays. controller must be non-null here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugMessage.functionLog(DEV, "onConfigurationChanged");
        Config.ScreenWidth = Utility.getScreenSize(activity)[0];
        Config.ScreenHeight = Utility.getScreenSize(activity)[1];
        // preMode is the controller's current mode, and the mapping below depends on it.
        Config.initialPlayMode = controller.playMode;
        boolean isDoublePagePlayMode = true;
        GlobalSetting.PlayMode preMode;

        preMode = Config.initialPlayMode;
        // Wide pages stay single page and report false to the container; every other case passes
        // true whatever the orientation.
        if (motherBoardWidth > motherBoardHeight) {
            Config.initialPlayMode = GlobalSetting.PlayMode.singlePage;
            isDoublePagePlayMode = false;
        } else if (Config.ScreenWidth > Config.ScreenHeight) {
            if (preMode == GlobalSetting.PlayMode.exam)
                Config.initialPlayMode = GlobalSetting.PlayMode.doublePageExam;
            if (preMode == GlobalSetting.PlayMode.singlePage)
                Config.initialPlayMode = GlobalSetting.PlayMode.doublePage;
            if (indexXmlPaser.getViewMode() == 1)
                Config.initialPlayMode = GlobalSetting.PlayMode.singlePage;
        } else {
            if (preMode == GlobalSetting.PlayMode.doublePageExam)
                Config.initialPlayMode = GlobalSetting.PlayMode.exam;
            if (preMode == GlobalSetting.PlayMode.doublePage)
                Config.initialPlayMode = GlobalSetting.PlayMode.singlePage;
        }

        controller.playMode = Config.initialPlayMode;
        controller.motherBoardContainer
                .updateByConfigurationChanged(isDoublePagePlayMode);
        // A visible chapter gallery is re-shown to fit the new size; any other state rebuilds the
        // toolbar.
        if (controller.galleryContainer != null) {
            if (controller.galleryContainer.getVisibility() == View.VISIBLE) {
                if (controller.galleryContainer.currentType
                        .equals(GalleryContainerView.Type.chapter)) {
                    controller.galleryContainer.show();
                } else {
                    controller.toolBarController.resetToolBar();
                }
            } else {
                controller.toolBarController.resetToolBar();
            }
        } else {
            controller.toolBarController.resetToolBar();
        }

        // Shared rotation hook run after the play mode and toolbar are updated.
        OnDeviceRotateEventFunction.onDeviceRotateEventFunction();

        // The full-screen child is refitted to the new screen while keeping its aspect ratio,
        // using the size it had before rotation.
        if (controller.fullScreenView != null) {
            if (controller.fullScreenView.getVisibility() == View.VISIBLE) {
                if (controller.fullScreenView.getChildAt(0) != null) {
                    View childObject = controller.fullScreenView.getChildAt(0);
                    if (childObject instanceof VideoObjectV2) {
                        VideoObjectV2 object = (VideoObjectV2) childObject;

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.width = object.layoutParams.width;
                        params.height = object.layoutParams.height;

                        fitNewParamsToScreen(params);

                        // The video view and slider bar are only resized when the video controller
                        // is in use and the object has a slider bar.
                        if (Config.useVideoController) {
                            if (object.isSliderBar && object.videoView != null) {
                                object.videoView.setSize(params.width, params.height);
                                object.scrollBar.reScale(params.width,
                                        object.scrollBarHeight,
                                        0,
                                        params.height - object.scrollBarHeight);
                                object.setLayoutParams(params);
                            }
                        }
                        object.requestLayout();
                        controller.fullScreenView.requestLayout();
                    } else if (controller.fullScreenView.childObject instanceof PictureScrollObjectBase) {
                        Log.d("DeviceRotate", "PictureScrollObjectBase");
                        PictureScrollObjectBase object = (PictureScrollObjectBase) controller.fullScreenView.childObject;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.width = object.layoutParams.width;
                        params.height = object.layoutParams.height;

                        fitNewParamsToScreen(params);

                        if (controller.fullScreenView.childObject instanceof PictureScrollPagingObject) {
                            Log.d("Devicerotate", "PictureScrollPagingObject");
                            PictureScrollPagingObject paging = (PictureScrollPagingObject) object;
                            paging.reScalingImageByParams(params);
                            paging.setScrollParams(params);
                            paging.scrollviewGoToCurrentPage(params);
                            paging.detectScroll();
                            paging.requestLayout();
                        } else if (controller.fullScreenView.childObject instanceof PictureScrollLoopingObject) {
                            Log.d("Devicerotate", "PictureScrollLoopingObject");
                            PictureScrollLoopingObject looping = (PictureScrollLoopingObject) object;
                            looping.reScalingImageByParams(params);
                            looping.setScrollParams(params);
                            looping.requestLayout();
                        } else if (controller.fullScreenView.childObject instanceof PictureScrollNormalObject) {
                            Log.d("Devicerotate", "PictureScrollNormalObject");
                            PictureScrollNormalObject normal = (PictureScrollNormalObject) object;
                            normal.reScalingImageByParams(params);
                            normal.setScrollParams(params);
                            normal.requestLayout();
                        }
                        controller.fullScreenView.requestLayout();
                    }
                    controller.fullScreenView.bringToFront();
                }
            }
        }

        // A visible answer view is rebuilt for the new size. Its teacher flag and selected answer
        // are read from the old view before the field is replaced.
        if (controller.multiSelectionAnswerView != null) {
            if (controller.multiSelectionAnswerView.getVisibility() == View.VISIBLE) {
                controller.multiSelectionAnswerView.setVisibility(View.GONE);
                controller.multiSelectionAnswerView = new MultiSelectionAnswerView(activity,
                        controller.multiSelectionAnswerView.isTeacher(),
                        controller.multiSelectionAnswerView.getSelectedAnswer());
                controller.multiSelectionAnswerView.setVisibility(View.VISIBLE);
                mainLayout.addView(
                        controller.multiSelectionAnswerView,
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        }

        // Drawing board resize example: a 768x1024 page in double mode on a 1920x1080 container
        // gives min(1920/1536, 1080/1024) = 1.0547. That yields 1620x1080, centred with margins
        // 150 and 0.
        if (controller.buttonController.multiDrawingButton != null
                && controller.motherBoardContainer != null) {
            if (Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam) {
                double ratio = (double) controller.motherBoardContainer
                        .getLayoutWidth() / (motherBoardWidth * 2);
                ratio = Math.min((double) controller.motherBoardContainer
                                .getLayoutHeight() / motherBoardHeight,
                        ratio);
                controller.multiDrawingBoardParams.width = (int) (motherBoardWidth * 2 * ratio);
                controller.multiDrawingBoardParams.height = (int) (motherBoardHeight * ratio);
            } else {
                double ratio = Math.min((double) controller.motherBoardContainer
                                .getLayoutHeight() / motherBoardHeight,
                        (double) controller.motherBoardContainer
                                .getLayoutWidth() / motherBoardWidth);
                controller.multiDrawingBoardParams.width = (int) (motherBoardWidth * ratio);
                controller.multiDrawingBoardParams.height = (int) (motherBoardHeight * ratio);
            }
            controller.multiDrawingBoardParams.leftMargin = (controller.motherBoardContainer
                    .getLayoutWidth() - controller.multiDrawingBoardParams.width) / 2;
            controller.multiDrawingBoardParams.topMargin = (controller.motherBoardContainer
                    .getLayoutHeight() - controller.multiDrawingBoardParams.height) / 2;
        }

        // Exam state and playback resume after the layout has changed.
        controller.autoExam();
        if (controller.playState == GlobalSetting.PlayState.play) {
            controller.play();
        }
    }

    /**
     * Only the "reloadNote" command is handled. It re-parses the current note's user-created
     * object file and switches the controller to local notes; parse errors are logged and IO
     * errors ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String tmpcommand = "";
        if (intent.getExtras() != null
                && intent.getExtras().containsKey("command"))
            tmpcommand = intent.getExtras().getString("command");
        if (tmpcommand.equals("reloadNote")) {
            UserCreateObjectXmlParser handler = null;
            // Path is the book folder, then the user-object folder, then currentNoteID, then the
            // dictionary file name plus ".xml".
            String exportFilePath = Config.getTargetDirectoryPath()
                    + File.separator + Config.userCreateObjectDirectoryName
                    + File.separator + this.currentNoteID + File.separator
                    + Config.userCreateObjectDictionaryFileName + ".xml";
            try {
                handler = new UserCreateObjectXmlParser(activity);
                saxFactory = SAXParserFactory.newInstance();
                saxParser = saxFactory.newSAXParser();
                saxParser.parse(new File(exportFilePath), handler);
                controller.hasPatch = handler.hasPatch;
                controller.hasNote = handler.hasNote;
                controller.downloadSaveHashtable = handler.getHashTable();
                controller.noteSource = GlobalSetting.NoteSource.local;
                controller.changeNoteSource();
            } catch (ParserConfigurationException pce) {
                DebugMessage.errorLog(DEV, "onNewIntent",
                        "ParserConfigurationException: " + pce.toString());
            } catch (SAXException se) {
                DebugMessage.errorLog(DEV, "onNewIntent",
                        "SAXException: " + se.toString());
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * Scales params to fit the screen while keeping the aspect ratio, then centres them. Example:
     * 800x600 on 1920x1080 uses min(2.4, 1.8) = 1.8, giving 1440x1080 at left 240, top 0.
     */
    private void fitNewParamsToScreen(RelativeLayout.LayoutParams params) {
        float scaledRatio = (float) Config.ScreenWidth / params.width;
        scaledRatio = Math.min(scaledRatio,
                (float) Config.ScreenHeight / params.height);

        int newWidth = (int) (params.width * scaledRatio);
        int newHeight = (int) (params.height * scaledRatio);

        params.width = newWidth;
        params.height = newHeight;
        params.leftMargin = (Config.ScreenWidth - newWidth) / 2;
        params.topMargin = (Config.ScreenHeight - newHeight) / 2;
    }

    /**
     * Releases and nulls the static controller and mainLayout; anything touching them after this
     * sees null.
     */
    public void release() {
        openBookHandler.removeCallbacks(parseXmlRunnable);
        if (controller != null) {
            Log.d("Main", "controller!=null");
            controller.release();
            controller = null;
        } else {
            Log.d("Main", "controller is null");
        }
        mainLayout = null;
    }

    /**
     * Routes the system back action to the same logic as the back key.
     */
    @Override
    public void onBackPressed() {
        pressBackKey();

    }

    /**
     * Every return path of pressBackKey yields true, so a back key-down is consumed here and super
     * is only reached for other keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(DEV, "onKeyDown event=" + event);
        if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.pressBackKey()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Back closes the topmost known overlay first, one per press. Without an open overlay, it
     * confirms leaving in edit mode, or saves loaded pages and asks whether to keep notes before
     * exit().
     */
    public boolean pressBackKey() {
        if (this.isBackKeyPressed) {
            return true;
        }
        this.isBackKeyPressed = true;

        // In full-screen YouTube, back only leaves full screen.
        if (youtubePlayer != null && isVideoFullScreen) {
            youtubePlayer.setFullscreen(false);
            this.isBackKeyPressed = false;
            return true;
        }

        // Screenshot sync is stopped on any back press, even one that only closes an overlay.
        if (controller != null) {
            controller.screenShotEnable = false;
            if (controller.screenShotSynThread != null) {
                controller.screenShotSynThread.interrupt();
                controller.screenShotSynThread = null;
            }

            if (controller.cloudmaterialView != null
                    && controller.cloudmaterialView.getVisibility() == View.VISIBLE) {
                controller.cloudmaterialView.setVisibility(View.GONE);
                this.isBackKeyPressed = false;
                return true;
            }

            if (controller.saveView2 != null && controller.saveView2.getVisibility() == View.VISIBLE) {
                controller.saveView2.setVisibility(View.GONE);
                this.isBackKeyPressed = false;
                return true;
            }

            // The multi-selection and lesson answer views are closed together when either one is
            // showing.
            if (controller.multiSelectionAnswerView != null && controller.multiSelectionAnswerView.getVisibility() == View.VISIBLE) {
                controller.multiSelectionAnswerView.setVisibility(View.GONE);
                if (controller.lesssonAnswerView != null && controller.lesssonAnswerView.getVisibility() == View.VISIBLE) {
                    controller.lesssonAnswerView.setVisibility(View.GONE);
                }
                this.isBackKeyPressed = false;
                return true;
            } else if (controller.lesssonAnswerView != null
                    && controller.lesssonAnswerView.getVisibility() == View.VISIBLE) {
                controller.lesssonAnswerView.setVisibility(View.GONE);
                if (controller.multiSelectionAnswerView != null && controller.multiSelectionAnswerView.getVisibility() == View.VISIBLE) {
                    controller.multiSelectionAnswerView.setVisibility(View.GONE);
                }
                this.isBackKeyPressed = false;
                return true;
            }

            if (controller.goezbController != null
                    && controller.goezbController.boardStyleManagementView != null
                    && controller.goezbController.boardStyleManagementView
                    .getVisibility() == View.VISIBLE) {
                controller.goezbController.boardStyleManagementView.hide();
                this.isBackKeyPressed = false;
                return true;
            }
            if (controller.goezbController != null
                    && controller.goezbController.interactiveObjectTypeSelectionView != null
                    && controller.goezbController.interactiveObjectTypeSelectionView
                    .getVisibility() == View.VISIBLE) {
                controller.goezbController.interactiveObjectTypeSelectionView.hide();
                this.isBackKeyPressed = false;
                return true;
            }
            if (controller.goezbController != null
                    && controller.goezbController.embeddedObjectSettingView != null
                    && controller.goezbController.embeddedObjectSettingView
                    .getVisibility() == View.VISIBLE) {
                controller.goezbController.embeddedObjectSettingView.hide();
                this.isBackKeyPressed = false;
                return true;
            }
            if (controller.goezbController != null
                    && controller.goezbController.stampSelectionView != null
                    && controller.goezbController.stampSelectionView
                    .getVisibility() == View.VISIBLE) {
                controller.goezbController.stampSelectionView.hide();
                this.isBackKeyPressed = false;
                return true;
            }
            if (controller.goezbController != null
                    && controller.goezbController.dialogFrameSelectionView != null
                    && controller.goezbController.dialogFrameSelectionView
                    .getVisibility() == View.VISIBLE) {
                controller.goezbController.dialogFrameSelectionView.hide();
                this.isBackKeyPressed = false;
                return true;
            }
            if (controller != null && controller.paletteView != null
                    && controller.paletteView.getVisibility() == View.VISIBLE) {
                controller.paletteView.setVisibility(View.GONE);
                this.isBackKeyPressed = false;
                return true;
            }
        }

        // While editing, leaving always needs confirmation, and nothing is saved here.
        if (GlobalSetting.isEditBook == true) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(Utility.getString("confirm", "確認"));
            builder.setMessage(Utility.getString("suretoleave", "是否離開"));
            builder.setNegativeButton(Utility.getString("cancelMsg", "取消"),
                    null);
            builder.setPositiveButton(Utility.getString("okMsg", "確定"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exit();
                        }
                    });
            builder.show();
            this.isBackKeyPressed = false;
            return true;
        }

        if (Config.isExitBookWithoutConfirm) {
            exit();
        } else {
            // Each loaded slice is saved. The arrays compared are those of the last slice that had
            // user objects, before and after its save, and the prompt appears when they differ or
            // only one exists. If the getter returns the same list object both times, equals is
            // true and the book exits without asking.
            List<HashMap<String, Object>> tmpUserCreateObjectDictionaryArray = null;
            List<HashMap<String, Object>> tmpSaveUserCreateObjectDictionaryArray = null;
            for (GeneralProcedureSlice tmpSlice : controller.ProcedureSliceList) {
                if (tmpSlice.getUserCreateObjectDictionaryArray() != null && tmpSlice.getUserCreateObjectDictionaryArray().size() > 0) {
                    tmpUserCreateObjectDictionaryArray = tmpSlice.getUserCreateObjectDictionaryArray();
                }
                if (tmpSlice.isLoaded) {
                    tmpSlice.save();
                }
                if (tmpSlice.getUserCreateObjectDictionaryArray() != null && tmpSlice.getUserCreateObjectDictionaryArray().size() > 0) {
                    tmpSaveUserCreateObjectDictionaryArray = tmpSlice.getUserCreateObjectDictionaryArray();
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(Utility.getString("confirm", "確認"));
            builder.setNegativeButton(Utility.getString("cancelMsg", "取消"), null);
            if ((tmpUserCreateObjectDictionaryArray != null && tmpSaveUserCreateObjectDictionaryArray != null && !tmpUserCreateObjectDictionaryArray.equals(tmpSaveUserCreateObjectDictionaryArray)) || (
                    tmpUserCreateObjectDictionaryArray == null && tmpSaveUserCreateObjectDictionaryArray != null) ||
                    (tmpSaveUserCreateObjectDictionaryArray == null && tmpUserCreateObjectDictionaryArray != null)
                    ) {
                builder.setMessage(Utility.getString("saveCheckWithExit", "是否儲存註記"));
                builder.setNeutralButton(Utility.getString("exit", "離開"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                exit();
                            }
                        });
                builder.setPositiveButton(
                        Utility.getString("saveAndExit", "儲存並離開"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                controller.saveUserCreateObject(true);
                                exit();
                            }
                        });
                builder.show();
            } else {
                exit();
            }
        }

        // The guard is cleared even though the dialog may still be open; its buttons call exit()
        // directly.
        this.isBackKeyPressed = false;
        // Builds with this flag also tell the sync receiver to return to the bookcase.
        if (Config.isKaohsiungCity)
        {
            sendMessageToMain(GlobalSetting.screenSynScreenShotReturnBookCase, null, null);
        }
        return true;
    }

    /**
     * Broadcasts on PackageName + "MAIN_RECEIVER", the same action start() registers
     * EBookBroadcastReceiver for; OptionMsg is only added when given.
     */
    private void sendMessageToMain(String message, String optionMsg, byte[] optionImage) {
        Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
        Bundle b = new Bundle();
        b.putString("Message", message);
        // 附加訊息
        if (optionMsg != null)
            b.putString("OptionMsg", optionMsg);
        intent.putExtras(b);
        android.app.Activity act = (android.app.Activity) activity;
        act.sendBroadcast(intent);
    }

    /**
     * Saves the last page and book settings, records the close, notifies screen-sync peers, then
     * leaves by one of four routes. Optionally the process is killed afterwards.
     */
    private void exit() {
        if (Config.loadLastReadingPage) {
            bookSettingController.setLastReadingPage(controller.CurrentSlice);
        }
        bookSettingController.saveXML();
        // "BooksLeave" is always sent. "BooksClose" is sent only with the operating_ID stored at
        // opening, and the key is removed first, so a second exit does not repeat it; "0" means no
        // stored ID.
        if(Config.TinCanRecode && !FliperBookCase.IsGoEzB_BookCase)
        {
            if(controller.tinCanUpLoader == null)
            {
                controller.tinCanUpLoader = new TinCanUpLoader(this);
            }
            BooksJsonObject tmpBook = new BooksJsonObject(controller.CurrentSlice);
            controller.tinCanUpLoader.upLoadRecode("BooksLeave",tmpBook);
            SharedPreferences sp = this.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String operation_ID = sp.getString("operating_ID","0");
            editor.remove("operating_ID");
            editor.commit();
            if(!operation_ID.equals("0"))
            {
                tmpBook = new BooksJsonObject(operation_ID, controller.CurrentSlice);
                controller.tinCanUpLoader.upLoadRecode("BooksClose",tmpBook);
            }
        }
        // Senders and observable devices tell the server this device returned to the bookcase.
        if (Config.screenSynchronousEnable &&
                (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender ||
                        GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
            MessagePackage mp = new MessagePackage();
            mp.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRetuenBookcase, "");
            MessagePackageController.sendMessageToServer(activity, mp);
        }
        // Back-to-web reopens the bookcase; selling just finishes; back-to-index finishes with a
        // slide. The default reopens the bookcase with the same slide.
        if (GlobalSetting.isBackToWeb == true) {
            Intent i = new Intent();
            i.setClass(this, FliperBookCase.class);
            this.setResult(RESULT_CANCELED, new Intent());
            this.startActivity(i);
            this.finish();
        } else if (GlobalSetting.getIsBackToSelling() == true) {
            this.finish();
        } else if (Config.getisBacktoIndex()) {
            this.setResult(RESULT_CANCELED, new Intent());
            this.finish();
            ((android.app.Activity) activity).overridePendingTransition(
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            Intent i = new Intent();
            i.setClass(this, FliperBookCase.class);
            this.startActivity(i);
            this.setResult(RESULT_CANCELED, new Intent());
            this.finish();
            ((android.app.Activity) activity).overridePendingTransition(
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        System.gc();
        // System.exit(-1) ends the whole process, including any pending work on other threads.
        if (Config.systemexitEnable) {
            System.exit(-1);
        }
    }

    /**
     * Builds the page thumbnail gallery, grid, bookmark, PDF-outline and chapter menus and hands
     * them to galleryContainer. hasBookMarkXML must already be set by parsePDFBookMarkXml.
     */
    public void initialGallery() {
        // Thumbnail views are passed only when gallery hints are on or a leader exam is running.
        if (Config.notesGalleryHintEnable || (GlobalSetting.isRandomQuestion && Config.isLeaderExam)) {
            this.singleRowMenuAdapter = new SingleRowMenuAdapter(activity,
                    loadedData.thumbnail, loadedData.thumbnailView);

        } else {
            this.singleRowMenuAdapter = new SingleRowMenuAdapter(activity,
                    loadedData.thumbnail);
        }

        if (Config.multiJumpPageScrollEnable) {
            controller.gridMenu = new GridView(this);
            // Column width is the item width plus a gap on each side, for example 160 + 2 × 10 =
            // 180.
            controller.gridMenu.setColumnWidth(
                    this.singleRowMenuAdapter.width + 2 * this.singleRowMenuAdapter.gap);
            controller.gridMenu.setNumColumns(GridView.AUTO_FIT);
            controller.gridMenu.setVerticalSpacing(10);
            controller.gridMenu.setAdapter(this.singleRowMenuAdapter);
            controller.gridMenu.setOnItemClickListener(
                    controller.clickFunction.GalleryClick);
            controller.gridMenu.setBackgroundColor(Color.BLACK);
            controller.gridMenu.getBackground().setAlpha(200);

        }

        if (controller.buttonController.bookmarkImageButton != null) {
            this.bookmarkMenuAdapter = new BookmarkMenuAdapter(activity,
                    loadedData.thumbnail, loadedData.thumbnailView);
            controller.bookmarkMenuAdapter = this.bookmarkMenuAdapter;
            controller.bookmarkMenu = new GridView(this);
            controller.bookmarkMenu.setColumnWidth(
                    this.bookmarkMenuAdapter.width + 2 * this.bookmarkMenuAdapter.gap);
            controller.bookmarkMenu.setNumColumns(GridView.AUTO_FIT);
            controller.bookmarkMenu.setVerticalSpacing(10);
            controller.bookmarkMenu.setAdapter(this.bookmarkMenuAdapter);
            controller.bookmarkMenu.setBackgroundColor(Color.BLACK);
            controller.bookmarkMenu.getBackground().setAlpha(200);
        }

        controller.singleRowMenu = new Gallery(this);
        controller.singleRowMenu
                .setScrollBarStyle(Gallery.SCROLLBARS_OUTSIDE_OVERLAY);
        controller.singleRowMenu.setAdapter(this.singleRowMenuAdapter);
        controller.singleRowMenu
                .setOnItemClickListener(controller.clickFunction.GalleryClick);
        controller.singleRowMenu.setBackgroundColor(Color.BLACK);
        controller.singleRowMenu.getBackground().setAlpha(200);
        // The initial selection is index 2 for single page and 5 for double page.
        if (controller.playMode == GlobalSetting.PlayMode.singlePage) {
            controller.singleRowMenu.setSelection(2);
        } else {
            controller.singleRowMenu.setSelection(5);
        }
        this.singleRowMenuAdapter.notifyDataSetChanged();

        if (Config.multiJumpPageScrollEnable
                && controller.pdfbookMarkList != null) {
            controller.pdfMenu = new ListView(this);
            PDFMenuAdapter menuAdapter = new PDFMenuAdapter(activity,
                    controller.pdfbookMarkList);
            controller.pdfMenu.setAdapter(menuAdapter);
            controller.pdfMenu.setBackgroundColor(Color.BLACK);
            controller.pdfMenu.getBackground().setAlpha(200);
            controller.galleryContainer.pdfMenu = controller.pdfMenu;
            controller.pdfMenu.setDivider(new ColorDrawable(Color.WHITE));
            // Tapping an outline row expands its last LinearLayout child over 500 ms.
            controller.pdfMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    View v = null;
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        if (((ViewGroup) view).getChildAt(i) instanceof LinearLayout) {
                            v = ((ViewGroup) view).getChildAt(i);

                        }
                    }
                    if (v != null) {
                        ExpandAnimation a = new ExpandAnimation(v, 500);
                        v.startAnimation(a);
                    }
                }
            });
        }

        controller.chapterMenu = new ListView(this);
        controller.chapterMenuAdapter = new ChapterMenuAdapter(activity);
        controller.chapterMenu.setAdapter(controller.chapterMenuAdapter);
        controller.galleryContainer.chapterMenu = controller.chapterMenu;
        controller.chapterMenu.setDivider(new ColorDrawable(Color.WHITE));
        controller.chapterMenu
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Each chapter row's tag holds the page index to jump to.
                        controller.jumpPage(Integer.parseInt(view
                                .getTag().toString()));
                    }
                });

        controller.galleryContainer.singleRowMenu = controller.singleRowMenu;
        controller.galleryContainer.gridMenu = controller.gridMenu;
        if (controller.buttonController.bookmarkImageButton != null) {
            controller.galleryContainer.bookmarkMenu = controller.bookmarkMenu;
        }
        // The container is initialised hidden; hasBookMarkXML tells it whether an outline exists.
        controller.galleryContainer.initial(hasBookMarkXML, this.scaleRatio);
        controller.galleryContainer.setVisibility(View.GONE);
        controller.singleRowMenuAdapter = this.singleRowMenuAdapter;
    }

    /**
     * Creates the camera preview view only once; later calls keep the existing one.
     */
    private void initialCameraImageView() {
        if (controller.cameraImageView == null) {
            controller.cameraImageView = new ImageView(activity);
            controller.cameraImageView.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    300, 200);
            params.leftMargin = 0;
            params.topMargin = 0;
        }
    }

    /**
     * Always returns true after creating and initialising a fresh RecordOperation into loadedData.
     */
    public boolean parseRecordXml() {
        reO = new RecordOperation(activity);
        reO.initial();
        loadedData.recordOperation = reO;
        return true;
    }

    /**
     * Builds a blank three-page book of 1024x768 (cover, inner page, back cover) with empty
     * metadata, left page turns, recording off and index version "1.3".
     */
    private boolean createXml() {
        List<GeneralProcedureSlice> list = new ArrayList<GeneralProcedureSlice>();
        GlobalSetting.newBookName = "";
        GlobalSetting.newBookAuthor = "";
        GlobalSetting.newBookPurpose = "";
        GlobalSetting.newBookIntroduction = "";
        for (int i = 0; i < 3; i++) {
            // 0: 封面, 2: 封底, 其他: 內頁
            int targetBoundSize = 1;
            if (i == 0) {
                targetBoundSize = 0;
            } else if (i == 2) {
                targetBoundSize = 2;
            }
            list.add(IndexCreator.createProcedureSlice(activity, i, 1024, 768,
                    targetBoundSize));
        }
        loadedData.ProcedureSliceList = list;
        loadedData.motherBoardWidth = 1024;
        loadedData.motherBoardHeight = 768;
        loadedData.thumbnail = new HashMap<>();
        loadedData.pageTurnMode = "left";
        loadedData.alertMessage = new AlertMessage(activity);
        loadedData.recordState = GlobalSetting.RecordState.off;
        Config.indexXmlVersion = "1.3";
        // Thumbnails are stored Base64 under "#Ref-" ids. Cover and back get fresh random UUIDs,
        // while inner pages share one fixed id, so they reuse a single thumbnail entry.
        if (Config.notesGalleryHintEnable) {
            loadedData.thumbnailView = new HashMap<>();
            loadedData.thumbnail = new HashMap<>();
            byte[] cover = getThumbnailBitmap("HomePage.jpg");
            byte[] page = getThumbnailBitmap("InnerPage.jpg");
            byte[] end = getThumbnailBitmap("EndPage.jpg");
            String coverB64 = Base64.encodeToString(cover, Base64.DEFAULT);
            String pageB64 = Base64.encodeToString(page, Base64.DEFAULT);
            String endB64 = Base64.encodeToString(end, Base64.DEFAULT);
            for (int i = 0; i < list.size(); i++) {
                GeneralProcedureSlice tmpSlice = list.get(i);
                if (i == 0) {
                    String id = UUID.randomUUID().toString();
                    tmpSlice.procedureSliceDictionary.put("SliceThumbnail",
                            "#Ref-" + id);
                    loadedData.thumbnail.put(id, coverB64);
                } else if (i == 2) {
                    String id = UUID.randomUUID().toString();
                    tmpSlice.procedureSliceDictionary.put("SliceThumbnail",
                            "#Ref-" + id);
                    loadedData.thumbnail.put(id, endB64);
                } else {
                    tmpSlice.procedureSliceDictionary.put("SliceThumbnail",
                            "#Ref-00000000-0000-0000-0000-000000000002");
                    loadedData.thumbnail.put(
                            "00000000-0000-0000-0000-000000000002", pageB64);
                }
            }
        }

        return true;
    }

    /**
     * Returns null when the file cannot be decoded. Otherwise the bitmap is stretched to 160x120,
     * ignoring its aspect ratio, and converted with FileOperation.Bitmap2Bytes.
     */
    private byte[] getThumbnailBitmap(String path) {
        Bitmap itemBitmap = BitmapFactory.decodeFile(loader.getFilePath(path));
        if (itemBitmap == null) {
            return null;
        }
        // scale to 160x120
        if (itemBitmap.getWidth() != 160 || itemBitmap.getHeight() != 120) {
            itemBitmap = Bitmap.createScaledBitmap(itemBitmap, 160, 120, false);
        }
        return FileOperation.Bitmap2Bytes(itemBitmap, null, 50);
    }

    /**
     * Fills loadedData from the book's index. Single-book builds read assets (index2.xml on phones
     * when split), others read index.dat from the book folder, and isTellaraCipher reads through
     * Config.lcde. A question base can add or replace pages after that.
     */
    public boolean parseXml() {
        File index = null;
        FileInputStream is = null;
        boolean fileFound = false;
        try {
            saxFactory = SAXParserFactory.newInstance();
            saxParser = saxFactory.newSAXParser();
            indexXmlPaser = new IndexXmlPaser(activity);
            if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
                if (Config.resourceIsSingleBookTabletPhoneSeperate) {
                    if (Config.platForm == GlobalSetting.PlatForm.Phone) {
                        saxParser.parse(getAssets().open("index2.xml"),
                                indexXmlPaser);
                    } else {
                        saxParser.parse(getAssets().open("index.xml"),
                                indexXmlPaser);
                    }
                } else {
                    saxParser.parse(
                            getAssets().open(Config.singleBookRootPath + "index.xml"),
                            indexXmlPaser);
                }
                Log.d("Main", "read data from assets");
                fileFound = true;
            } else {
                if (!Config.isTellaraCipher) {
                    String filePath = Config.getTargetDirectoryPath() + File.separator + "index.dat";

                    index = new File(filePath);
                    Log.d("Main", "index: " + index.getAbsolutePath());
                    if (index.exists()) {
                        Log.d("Main", "indexFile exist");
                        fileFound = true;
                        is = new FileInputStream(index);
                        try {
                            // A parse error is only logged; fileFound stays true, so loadedData is
                            // still filled from whatever the parser collected.
                            saxParser.parse(is, indexXmlPaser);
                        } catch (Exception e) {
                            Log.e("Main", "parse error " + e.toString());
                        }
                        GlobalSetting.isCipherEnable = false;
                        //是否有密碼?
                        if (Config.cipherEnable) {
                            // The presence of CIPHER.dat enables cipher mode. For dynamic keys
                            // with cipher version "2" the key is the file's content, and an empty
                            // file falls back to configDic's "AESKey".
                            File cipherFile = new File(Config
                                    .getTargetDirectoryPath()
                                    + File.separator
                                    + Config.ResourceDirectoryPath
                                    + File.separator + "CIPHER.dat");
                            if (cipherFile.exists()) {
                                GlobalSetting.isCipherEnable = true;
                                if (Config.dynamicBookAESKeyEnable
                                        && Config.cipherVersion.equals("2")) {
                                    Config.AESKey = FileOperation
                                            .readDataFromFile(cipherFile
                                                    .getAbsolutePath());
                                    if (Config.AESKey.equals("")) {
                                        if (Config.configDic
                                                .containsKey("AESKey")) {
                                            Config.AESKey = Config.configDic
                                                    .get("AESKey").toString();
                                        }
                                    }
                                }
                            }
                        }
                        Log.d("Main", "load index.dat");
                    } else {
                        Log.d("Main", "indexFile not exist");
                    }
                } else {
                    InputStream is2;
                    if (Config.lcde == null) {
                        Log.d("Main", "Config.lcde==null");
                    }

                    is2 = Config.lcde
                            .get_path_content_inputstream(Config
                                    .getTargetDirectoryPath()
                                    + "/index.xml");
                    if (is2 == null) {
                        Log.e("Main", "index.xml not found");
                    } else {
                        fileFound = true;
                        try {
                            saxParser.parse(is2, indexXmlPaser);
                        } catch (Exception e) {
                            Log.e("Main", "parse error " + e.toString());
                        }
                        is2.close();
                    }
                }
            }

            Log.i("Main", "indexXmlVersion = " + Config.indexXmlVersion);
            // The OS check is skipped for the two package names listed and in either edit state.
            // Example: "iOS;AndroidPhone" passes on a phone but fails on a tablet, and a missing
            // list always fails.
            if (!getPackageName().equals("TWTalent.eBook")
                    && !getPackageName().equals("TWTalentVer3.eBook") &&
                    !GlobalSetting.isEditBook &&
                    !GlobalSetting.doneEditBook) {
                if (Config.checkOSVersionEnable) {
                    boolean versionOK = false;
                    if (this.indexXmlPaser.getOSVersion() != null) {
                        String[] osVersions = this.indexXmlPaser.getOSVersion().split(";");
                        if (osVersions != null && osVersions.length > 0) {
                            if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
                                for (int i = 0; i < osVersions.length; i++) {
                                    if (osVersions[i].equals("AndroidTablet") || osVersions[i].equals("Android")) {
                                        versionOK = true;
                                        break;
                                    }
                                }

                            } else {
                                for (int i = 0; i < osVersions.length; i++) {
                                    if (osVersions[i].equals("AndroidPhone") || osVersions[i].equals("Android")) {
                                        versionOK = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (!versionOK) {
                        sendMessageToOpenBookHandler("VersionError", indexXmlPaser.getOSVersion());
                    }
                }
            }

            // The index can force portrait ("vertical") or landscape ("horizital", spelt as the
            // index writes it).
            if (indexXmlPaser.bookOrientation != null) {
                if (indexXmlPaser.bookOrientation.equals("vertical")) {
                    ((android.app.Activity) activity).
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (indexXmlPaser.bookOrientation.equals("horizital")) {
                    ((android.app.Activity) activity).
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            // "slide" selects the smooth flipper container without the curl effect, and "curl" the
            // reverse; start() casts the container according to this choice.
            if (this.indexXmlPaser.flipMode != null) {
                if (this.indexXmlPaser.flipMode.equals("slide")) {
                    Config.showPageTurnEffect = false;
                    Config.PageTurnEffectSmooth = true;
                } else if (this.indexXmlPaser.flipMode.equals("curl")) {
                    Config.showPageTurnEffect = true;
                    Config.PageTurnEffectSmooth = false;
                }
            }
            Config.indexXmlVersion = this.indexXmlPaser.getVersion();
            Config.operationRecordVersion = this.indexXmlPaser.getOperationRecordVersion();

            // Book data is copied only when an index source was found; otherwise loadedData keeps
            // its defaults.
            if ((index != null && index.exists()) || fileFound == true) {
                loadedData.ProcedureSliceList = indexXmlPaser
                        .getProcedureSliceList();
                loadedData.AffectGroupDictionary = indexXmlPaser.AffectGroupDictionary;
                loadedData.alertMessage = new AlertMessage(activity);
                loadedData.BackgroundMusicFileName = this.indexXmlPaser
                        .getBackgroundMusicFileName();
                loadedData.BackgroundMusicVolume = this.indexXmlPaser
                        .getBackgroundMusicVolume();
                loadedData.thumbnail = this.indexXmlPaser.getThumbnailList();
                loadedData.pageTurnMode = this.indexXmlPaser.getPageTurnMode();
                loadedData.motherBoardWidth = this.indexXmlPaser
                        .getMotherBoardWidth();
                loadedData.motherBoardHeight = this.indexXmlPaser
                        .getMotherBoardHeight();
                loadedData.Identifier = this.indexXmlPaser.getIdentifier();
                loadedData.AutoPlayAtStar = indexXmlPaser.getAutoPlayAtStar();

                loadedData.ErrorCount = indexXmlPaser.getErrorCount();
                loadedData.autoplaybgmusic = indexXmlPaser.isAutoplaybgmusic();
                loadedData.LayoutDirection = indexXmlPaser.LayoutDirection;
                // A missing, empty or non-numeric CSIM value counts as 0.
                if (this.indexXmlPaser.getCSIM() == null
                        || this.indexXmlPaser.getCSIM().equals("")) {
                    GlobalSetting.isCSIM = 0;
                } else {
                    try {
                        GlobalSetting.isCSIM = Integer.parseInt(this.indexXmlPaser.getCSIM());
                    } catch (NumberFormatException ne) {
                        GlobalSetting.isCSIM = 0;
                    }
                }
                File textlocationFile;
                if (Config.isNewtonkids) {
                    textlocationFile = new File(Config.lcde.mycp_data_dir + File.separator
                            + Config.getTargetDirectoryPath() + File.separator + "textlocation.xml");
                } else {
                    textlocationFile = new File(Config.getTargetDirectoryPath()
                            + File.separator + "textlocation.dat");
                }
                // A separate text-location file marks positions as available. Without it, the
                // index decides, and the data counts as already read.
                if (textlocationFile.exists()) {
                    loadedData.hasTextPositionDictionary = true;
                } else {
                    loadedData.hasTextPositionDictionary = this.indexXmlPaser
                            .hasTextPositionDictionary();
                    loadedData.textlocationAlreadyReadDown = true;
                }
                loadedData.recordState = GlobalSetting.RecordState.off;
                if (Config.isLeaderExam) {
                    if (recordStateByIntent.equals("off")) {
                        loadedData.recordState = GlobalSetting.RecordState.off;
                    } else {
                        loadedData.recordState = GlobalSetting.RecordState.on;
                    }
                }
                loadedData.toolBarDisplayMode = GlobalSetting.ToolBarDisplayMode.show;
                if (Config.notesGalleryHintEnable
                        && loadedData.thumbnailView == null) {
                    loadedData.thumbnailView = new HashMap<>();
                }
            }

            // Without random questions the parser objects are dropped and loading ends here.
            if (!Config.randomQuestion) {
                saxFactory = null;
                saxParser = null;
                return true;
            }
            Config.opRecordShowWrongQuestion = true;
            try {
                Log.d("Main", "load QuestionBase.dat");
                QuestionBaseXmlPaser qParser;
                // With loadedData present, question pages are appended after the book's own pages.
                // The else branch below replaces the slice list with the question pages.
                if (this.loadedData != null) {
                    Log.d(DEV, "loadedData != null");
                    if (this.QuestionBaseDictionary == null) {
                        this.saxFactory = SAXParserFactory.newInstance();
                        this.saxParser = saxFactory.newSAXParser();
                        qParser = new QuestionBaseXmlPaser(activity);
                        if (Config.resourceIsSingleBook) {
                            this.saxParser.parse(getAssets().open("QuestionBase.xml"),
                                    qParser);
                            Log.d("Main", "read data from assets");
                        } else {
                            this.saxParser.parse(new File(Config.getTargetDirectoryPath() + File.separator + "QuestionBase.dat"), qParser);
                        }
                    } else {
                        qParser = null;
                    }
                    this.emptyBook = new RandomQuestionBook(activity);
                    if (this.questionList != null) {
                        this.emptyBook.setQuestionList(this.questionList);
                    }
                    if (this.secondLanguageQuestionBaseDictionary != null)
                        this.emptyBook.setSecondLanguageQuestionBaseDictionary(this.secondLanguageQuestionBaseDictionary);
                    this.emptyBook.setRandomQuestionNumber(RandomQuestionNumber);
                    this.emptyBook.setMyFavoriteIdentifier(this.MyFavoriteIdentifier);
                    this.emptyBook.setMostErrorIdentifier(this.MostErrorIdentifier);
                    this.emptyBook.setMostErrorCount(this.MostErrorCount);
                    this.emptyBook.setRank(this.Rank);
                    if (this.QuestionBaseDictionary == null) {
                        Log.d("Main", "qParser");
                        QuestionBaseDictionary = qParser
                                .getQuestionBaseDictionary();
                        this.emptyBook.initial(QuestionBaseDictionary);
                    } else {
                        Log.d("Main", "by intent");
                        this.emptyBook.initial(QuestionBaseDictionary);
                    }
                    // Sizes, thumbnails, page turn and recording now come from the question book,
                    // overriding the index values.
                    this.loadedData.ProcedureSliceList.addAll(this.emptyBook
                            .getProcedureSliceList());
                    this.loadedData.QuestionBaseDictionary = QuestionBaseDictionary;
                    if (Config.isLeaderExam) {
                        this.loadedData.motherBoardWidth = this.emptyBook
                                .getMotherBoardWidth();
                        this.loadedData.motherBoardHeight = this.emptyBook
                                .getMotherBoardHeight();
                    } else {
                        this.loadedData.motherBoardWidth = this.emptyBook
                                .getMotherBoardWidth();
                        this.loadedData.motherBoardHeight = this.emptyBook
                                .getMotherBoardHeight();
                    }
                    this.loadedData.thumbnail = emptyBook
                            .getThumbnail();
                    this.loadedData.thumbnailView = emptyBook
                            .getThumbnailView();
                    this.loadedData.pageTurnMode = "left";
                    loadedData.alertMessage = new AlertMessage(activity);
                    this.loadedData.recordState = GlobalSetting.RecordState.on;
                    if (Config.isLeaderExam) {
                        if (recordStateByIntent.equals("off")) {
                            this.loadedData.recordState = GlobalSetting.RecordState.off;
                        } else {
                            this.loadedData.recordState = GlobalSetting.RecordState.on;
                        }
                        Config.examinesRecord = this.examinesRecord;
                        if (this.examinesRecord) {
                            Config.indexXmlVersion = "1.4";
                            Config.operationRecordVersion = "1.4";
                        }
                    } else {
                        Config.examinesRecord = true;
                    }
                    this.loadedData.orderedQuestionList = this.emptyBook.getOrderedQuestionList();
                    this.loadedData.serialNumList = this.emptyBook.getSerialNumList();
                    this.loadedData.ErrorCount = 1;
                    Log.d("rrr", "orderedQuestionList size="
                            + this.loadedData.orderedQuestionList.size());
                    GlobalSetting.isRandomQuestion = true;
                    // Leader exams show 4 buttons for favourite or most-error sessions and 5
                    // otherwise, plus one when a language switch button exists and is shown.
                    if (Config.isLeaderExam) {
                        if (GlobalSetting.isMyFavorite || GlobalSetting.isMostError) {
                            Config.buttonNum = 4;
                            Log.d("Main", "isLeaderExam GlobalSetting.isMyFavorite or GlobalSetting.isMostError");
                            if (controller != null && controller.buttonController.languageSwitchButton != null && GlobalSetting.showSwitchLangButton)
                                Config.buttonNum = 5;
                        } else {
                            Config.buttonNum = 5;
                            Log.d("Main", "isLeaderExam normal");
                            if (controller != null && controller.buttonController.languageSwitchButton != null && GlobalSetting.showSwitchLangButton)
                                Config.buttonNum = 6;
                        }
                    }
                } else {
                    qParser = new QuestionBaseXmlPaser(activity);
                    if (this.QuestionBaseDictionary == null) {
                        Log.d("Main", "QuestionBaseDictionary=null");
                        this.saxFactory = SAXParserFactory.newInstance();
                        this.saxParser = saxFactory.newSAXParser();
                        this.saxParser
                                .parse(new File(Config.getTargetDirectoryPath() + File.separator + "QuestionBase.dat"),
                                        qParser);
                    } else {
                        Log.d("Main", "QuestionBaseDictionary!=null");
                    }
                    if (Config.isLeaderExam) {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    this.emptyBook = new RandomQuestionBook(activity);
                    if (this.questionList != null) {
                        this.emptyBook.setQuestionList(this.questionList);
                    }
                    this.emptyBook
                            .setMyFavoriteIdentifier(this.MyFavoriteIdentifier);
                    this.emptyBook
                            .setMostErrorIdentifier(this.MostErrorIdentifier);
                    this.emptyBook.setMostErrorCount(this.MostErrorCount);
                    this.emptyBook.setRank(this.Rank);
                    if (this.QuestionBaseDictionary == null) {
                        Log.d("Main", "qParser");
                        QuestionBaseDictionary = qParser
                                .getQuestionBaseDictionary();
                        this.emptyBook.initial(QuestionBaseDictionary);
                    } else {
                        Log.d("Main", "by intent");
                        this.emptyBook.initial(QuestionBaseDictionary);
                    }
                    this.loadedData.ProcedureSliceList = emptyBook
                            .getProcedureSliceList();
                    this.loadedData.QuestionBaseDictionary = qParser
                            .getQuestionBaseDictionary();

                    this.loadedData.motherBoardWidth = emptyBook
                            .getMotherBoardWidth();
                    this.loadedData.motherBoardHeight = emptyBook
                            .getMotherBoardHeight();

                    this.loadedData.thumbnail = this.emptyBook
                            .getThumbnail();
                    this.loadedData.thumbnailView = emptyBook
                            .getThumbnailView();
                    this.loadedData.pageTurnMode = "left";
                    loadedData.alertMessage = new AlertMessage(activity);
                    this.loadedData.recordState = GlobalSetting.RecordState.on;
                    if (Config.isLeaderExam) {
                        if (recordStateByIntent.equals("off")) {
                            this.loadedData.recordState = GlobalSetting.RecordState.off;
                        } else {
                            this.loadedData.recordState = GlobalSetting.RecordState.on;
                        }
                        Config.examinesRecord = this.examinesRecord;
                    } else {
                        Config.examinesRecord = true;
                    }
                    this.loadedData.orderedQuestionList = this.emptyBook
                            .getOrderedQuestionList();
                    this.loadedData.ErrorCount = 1;
                    Log.d("rrr", "orderedQuestionList size="
                            + this.loadedData.orderedQuestionList.size());
                    GlobalSetting.isRandomQuestion = true;
                    if (Config.isLeaderExam) {
                        if (GlobalSetting.isMyFavorite || GlobalSetting.isMostError) {
                            Config.buttonNum = 4;
                            Log.d("Main", "isLeaderExam GlobalSetting.isMyFavorite or GlobalSetting.isMostError");
                            if (controller != null && controller.buttonController.languageSwitchButton != null && GlobalSetting.showSwitchLangButton)
                                Config.buttonNum = 5;
                        } else {
                            Log.d("Main", "isLeaderExam Test");
                            Config.buttonNum = 5;
                            if (controller != null && controller.buttonController.languageSwitchButton != null && GlobalSetting.showSwitchLangButton)
                                Config.buttonNum = 6;
                        }
                    }
                }
                // The parser and the question book are released once their lists have been copied
                // into loadedData.
                if (qParser != null) {
                    qParser.release();
                }
                this.emptyBook.releaseAllList();
                this.emptyBook = null;
                saxFactory = null;
                saxParser = null;
                return true;
            } catch (ParserConfigurationException pce) {
                Config.opRecordShowWrongQuestion = false;
                return false;
            } catch (SAXException se) {
                Config.opRecordShowWrongQuestion = false;
                return false;
            } catch (IOException ioe) {
                Config.opRecordShowWrongQuestion = false;
                return false;
            }
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
            Log.e("Main", "ParserConfigurationException " + pce.toString());
            return true;
        } catch (SAXException se) {
            se.printStackTrace();
            Log.e("Main", "SAXException " + se.toString());
            return true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e("Main", "IOException " + ioe.toString());
            return true;
        }
    }

    /**
     * Loads the PDF outline from bookmark.dat, falling back to bookmark.xml (or assets in
     * single-book builds). With neither file, hasBookMarkXML stays false and the outline menu is
     * not built.
     */
    public void parsePDFBookMarkXml() {
        File index = null;
        FileInputStream is = null;
        BookMarkXmlParser iParser;
        try {

            saxFactory = SAXParserFactory.newInstance();
            saxParser = saxFactory.newSAXParser();
            iParser = new BookMarkXmlParser(activity);
            if (Config.resourceIsSingleBook && !Config.apkExpansionFilesEnable) {
                saxParser.parse(getAssets().open("bookmark.xml"), iParser);
            } else {
                String filePath = Config.getTargetDirectoryPath() + File.separator + "bookmark.dat";

                index = new File(filePath);

                if (!index.exists()) {
                    Log.d("Main", index.getAbsolutePath() + " not exist.");
                    filePath = Config.getTargetDirectoryPath() + File.separator + "bookmark.xml";
                    index = new File(filePath);
                    if (!index.exists()) {
                        return;
                    }
                }
                is = new FileInputStream(index);
                saxParser.parse(is, iParser);
            }
            loadedData.pdfbookMarkList = iParser.BookmarkList;
            hasBookMarkXML = true;
        } catch (Exception pce) {
            Log.e("Main", "parseBookMarkXml error");
        }
    }

    boolean hasBookMarkXML = false;

    /**
     * True only when Key decrypts, with UID as the key, to exactly identifier. Any exception
     * counts as locked.
     */
    public boolean isBookDoorLock(String identifier, String Key, String UID) {
        String theIdentifier = null;
        try {
            theIdentifier = AESEncryptor.decrpytString(Key, UID);
            if (!identifier.equals(theIdentifier))
                return false;
        } catch (Exception e) {
            DebugMessage.errorLog(DEV, "isBookDoorLock", "Exception: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * The record name is the last path segment plus the file extension, for example
     * "/x/books/demo" with extension "abc" gives "demo.abc". The time uses 12-hour format with an
     * AM/PM marker.
     */
    public void initialRecord_A() {
        String bookName = "";
        try {
            bookName = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1,
                    Config.getTargetDirectoryPath().length()) + "." + Config.FileExtension;
        } catch (Exception ex) {
        }
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
        String operatingDateString = dateformatter.format(c.getTime());
        controller.recordOperation.setJalsaNorDic("-", "-", bookName,
                operatingDateString, "", "Y", "", "");
    }

    /**
     * Builds the current time as the base constant plus (now in ms + 28,800,000, that is eight
     * hours) times 10,000, since four zeros are appended. It returns true when that passes the
     * index's due value and the due value is not 0; no due value means not expired.
     */
    public boolean isReadingDueDay() {
        BigInteger baseDate = new BigInteger("621355968000000000");
        long t = new Date().getTime();
        t += 28800000;
        Log.d("DueDay", "t=" + t + "   getTime=" + new Date().getTime());
        BigInteger currentTime = baseDate.add(new BigInteger(String.valueOf(t) + "0000"));
        if (this.indexXmlPaser.getReadingDueDay() == null)
            return false;
        BigInteger bookTime = new BigInteger(this.indexXmlPaser.getReadingDueDay());
        Log.d("DueDay", "bookTime=" + bookTime + "   currentTime=" + currentTime);
        return (currentTime.compareTo(bookTime) == 1 && bookTime.compareTo(new BigInteger("0")) != 0);
    }


    /**
     * Trial days: the first run stores today's date in curday.dat and returns false. Later runs
     * add DaysToEvaluate days to the stored date and report expiry once that moment is not after
     * now.
     */
    public boolean isDaysToEvaluate() {
        if (this.indexXmlPaser.getDaysToEvaluate() == null ||
                this.indexXmlPaser.getDaysToEvaluate().equals("") ||
                this.indexXmlPaser.getDaysToEvaluate().equals("0")) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy:MM:dd");
        String operatingDateString = dateformatter.format(c.getTime());
        File CurDay = new File(Config.getTargetDirectoryPath() + "/curday.dat");
        if (!CurDay.exists()) {
            //寫入今天日期到curday.dat
            try {
                FileOutputStream fo = new FileOutputStream(CurDay);
                ObjectOutputStream so = new ObjectOutputStream(fo);
                so.writeObject((operatingDateString));
                so.close();
                fo.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        int DurationDays = 0;
        try {
            DurationDays = Integer.parseInt(this.indexXmlPaser.getDaysToEvaluate());

            Date CurrentDay = dateformatter.parse(FileOperation.readDataFromFile(CurDay.getAbsolutePath()));
            //計算後的日期
            Calendar endC = Calendar.getInstance();
            endC.setTime(CurrentDay);
            // Calendar is lenient by default, so an overflowing day rolls into the next year: day
            // 360 plus 10 becomes day 5 of the next non-leap year.
            endC.set(Calendar.DAY_OF_YEAR, endC.get(Calendar.DAY_OF_YEAR) + DurationDays);
            Log.d("isDaysToEvaluate", "limitCalendar=" + dateformatter.format(endC.getTime()));
            Log.d("isDaysToEvaluate", "now=" + dateformatter.format(c.getTime()));
            return endC.compareTo(c) == 0 || endC.compareTo(c) == -1;
        } catch (ParseException se) {
            Log.e("Main", "ParseException " + se.toString());
            return false;
        }
    }

    /**
     * SAX books check the end-trial value only when CanCheckExpire is "1" (CheckExpireDay 1);
     * otherwise CheckExpireDay becomes -1 and the check passes. Other books compare
     * bookXmlDecoder's value in the same units as isReadingDueDay, and count as expired when no
     * decoder exists.
     */
    public boolean isInvalidEndTrail() {
        if (Config.useSAXPaser) {
            if (this.indexXmlPaser.getCanCheckExpire() != null) {
                if (this.indexXmlPaser.getCanCheckExpire().equals("1")) {
                    GlobalSetting.CheckExpireDay = 1;
                    BigInteger baseDate = new BigInteger("621355968000000000");
                    long t = new Date().getTime();
                    t += 28800000;
                    BigInteger currentTime = baseDate.add(new BigInteger(String.valueOf(t) + "0000"));
                    BigInteger bookTime = new BigInteger(this.indexXmlPaser.getEndTrail());
                    return (currentTime.compareTo(bookTime) == 1 && bookTime.compareTo(new BigInteger("0")) != 0);
                } else {
                    GlobalSetting.CheckExpireDay = -1;
                    return false;
                }
            } else {
                GlobalSetting.CheckExpireDay = -1;
                return false;
            }
        } else {
            if (bookXmlDecoder != null) {
                BigInteger baseDate = new BigInteger("621355968000000000");
                long t = new Date().getTime();
                t += 28800000;
                BigInteger currentTime = baseDate.add(new BigInteger(String.valueOf(t) + "0000"));
                BigInteger bookTime = new BigInteger(bookXmlDecoder.getEndTrail());
                return (currentTime.compareTo(bookTime) == 1 && bookTime.compareTo(new BigInteger("0")) != 0);
            } else {
                return true;
            }
        }
    }

    /**
     * When the file loads, the music is set to loop at the book's volume, started and paused at
     * once, so it is ready to resume later.
     */
    public void loadBackGroundMusic() {
        DebugMessage.functionLog(DEV, "loadBackGroundMusic");
        if (controller.backgroundMusicController.loadSound(loadedData.BackgroundMusicFileName)) {
            controller.backgroundMusicController.SoundPlayer.setLooping(true); // Set looping
            controller.backgroundMusicController.setSoundVolume(loadedData.BackgroundMusicVolume); // Set volume
            controller.backgroundMusicController.playSound(false);
            controller.backgroundMusicController.SoundPlayer.pause();
        }
    }

    /**
     * Uses the named file from the resource folder, falling back to the same base name with
     * ".dat", for example "flip.mp3" to "flip.dat". Each turn creates a player that releases
     * itself when playback ends.
     */
    public void playPageTurnSound() {
        if (indexXmlPaser != null) {
            if (!indexXmlPaser.pageTurnFileName.equals("")) {
                File soundFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + indexXmlPaser.pageTurnFileName);
                if (!soundFile.exists()) {
                    soundFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + indexXmlPaser.pageTurnFileName.substring(0, indexXmlPaser.pageTurnFileName.lastIndexOf(".")) + ".dat");
                }
                if (soundFile.exists()) {
                    MediaPlayer mPlayer = MediaPlayer.create(activity, Uri.fromFile(soundFile));

                    mPlayer.setVolume(0.8f, 0.8f); // Set volume
                    mPlayer.start();
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sizes every slice to the display minus 60 pixels in each dimension, for example 1280x800
     * becomes 1220x740, writing both bounds and initial target size.
     */
    private void randomQuestionLoadedDataUpdate() {
        WindowManager windowManager = (WindowManager) activity.
                getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        this.loadedData.motherBoardWidth = display.getWidth() - 60;
        this.loadedData.motherBoardHeight = display.getHeight() - 60;
        GeneralProcedureSlice tmpSlice;
        for (int i = 0; i < this.loadedData.ProcedureSliceList.size(); i++) {
            tmpSlice = this.loadedData.ProcedureSliceList.get(i);
            tmpSlice.motherboardDictionary.put("Bounds.Size.Width",
                    this.loadedData.motherBoardWidth);
            tmpSlice.motherboardDictionary.put("Bounds.Size.Height",
                    this.loadedData.motherBoardHeight);
            tmpSlice.motherboardDictionary.put("InitialTargetSize.Width",
                    this.loadedData.motherBoardWidth);
            tmpSlice.motherboardDictionary.put("InitialTargetSize.Height",
                    this.loadedData.motherBoardHeight);
        }
    }

    /**
     * Builds the note-source list: entry 0 is local, and entry i+1 comes from server note i.
     * Titles keep the text between the first and second "_", so "u_Note1_x" becomes "Note1", then
     * gain date, author and device when present.
     */
    public void netNoteListView(List<Object> dataArray) {
        Log.d("Main", "netNoteListView");
        if (dataArray != null && dataArray.size() > 0) {
            this.fileItem = new CharSequence[dataArray.size() + 1];
            this.pathList = new String[dataArray.size() + 1];
            this.noteTitleList = new String[dataArray.size() + 1];
            this.fileItem[0] = Utility.getString("local", "本地端");
            for (int i = 0; i < dataArray.size(); i++) {
                Object title = ((HashMap<String, String>) dataArray
                        .get(i)).get("title");
                String tmpFileItem = (title != null) ? title.toString() : "";
                tmpFileItem = tmpFileItem.substring(
                        tmpFileItem.indexOf("_") + 1, tmpFileItem.length());
                if (tmpFileItem.indexOf("_") >= 0)
                    tmpFileItem = tmpFileItem.substring(0,
                            tmpFileItem.indexOf("_"));
                if (((HashMap<String, String>) dataArray.get(i))
                        .containsKey("date")) {
                    tmpFileItem = ((HashMap<String, String>) dataArray.get(i))
                            .get("date").toString() + " - " + tmpFileItem;
                }
                if (((HashMap<String, String>) dataArray.get(i))
                        .containsKey("author")) {
                    tmpFileItem += " - "
                            + ((HashMap<String, String>) dataArray.get(i))
                            .get("author").toString();
                }
                if (((HashMap<String, String>) dataArray.get(i))
                        .containsKey("device")) {
                    tmpFileItem += " ("
                            + ((HashMap<String, String>) dataArray.get(i))
                            .get("device").toString() + ")";
                }
                this.fileItem[i + 1] = tmpFileItem;
                this.pathList[i + 1] = ((HashMap<String, String>) dataArray
                        .get(i)).get("path").toString();
                if (((HashMap<String, String>) dataArray.get(i))
                        .containsKey("title")) {
                    this.noteTitleList[i + 1] = ((HashMap<String, String>) dataArray
                            .get(i)).get("title").toString();
                } else
                    this.noteTitleList[i + 1] = "";
            }
        } else {
            // With no server notes only the local entry is listed; showDialog(2) then opens the
            // list through onCreateDialog.
            this.fileItem = new CharSequence[1];
            this.pathList = new String[1];
            this.noteTitleList = new String[1];
            this.fileItem[0] = Utility.getString("local", "本地端");
        }
        ((android.app.Activity) activity).showDialog(2);
    }

    /**
     * showDialog caches the dialog per id, so this only runs once until "close" calls
     * removeDialog(2), after which the next list is built fresh.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch (id) {
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(Config.StringsDic
                        .get("choiceNoteSource"));
                DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Entry 0 switches the controller's note source to download; any other
                        // entry downloads that note by its path. Both choices send an "Import"
                        // record.
                        if (which != 0) {

                            upLoadTinCanRecode("Import", controller.CurrentSlice, noteTitleList[which]);
                            controller.currentNoteTitle = noteTitleList[which];
                            downloader = new DownLoader(activity, pathList[which]);
                            downloader.downloadSaveFileToSDCardByBook();
                        } else {
                            upLoadTinCanRecode("Import", controller.CurrentSlice, fileItem[0].toString());
                            controller.noteSource = GlobalSetting.NoteSource.download;
                            controller.changeNoteSource();
                        }

                    }

                };

                builder.setSingleChoiceItems(
                        this.fileItem,
                        noteTitleToCheckedItem(
                                controller.currentNoteTitle,
                                this.noteTitleList),
                        dialogOnClickListener);
                builder.setPositiveButton("close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                removeDialog(2);
                            }
                        });
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    DownLoader downloader;

    /**
     * The record type is "Note" plus the direction, for example "NoteImport".
     */
    private void upLoadTinCanRecode(String ImportORExport, int slice, String noteTitle) {
        if (Config.TinCanRecode) {
            if (controller.tinCanUpLoader == null) {
                controller.tinCanUpLoader = new TinCanUpLoader(this);
            }

            NoteJsonObject tmpNote = new NoteJsonObject(ImportORExport, "Note", slice, noteTitle);
            controller.tinCanUpLoader.upLoadRecode("Note" + ImportORExport, tmpNote);
        }
    }

    /**
     * Returns the index of the matching title, or 0 when there is no title or no match.
     * noteTitleList[0] is never filled, so a match is always at 1 or above.
     */
    private int noteTitleToCheckedItem(String noteTitle, String[] items) {
        if (noteTitle != null && noteTitle.length() != 0 && items != null
                && items.length != 0) {
            for (int i = 0; i < items.length; i++) {
                if (noteTitle.equals(items[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * The event always goes to the window first, and the result is always false. Logged-in users
     * get their last-activity time refreshed on every touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        if(GlobalSetting.isLogIn){
            GlobalSetting.appActiveTime = new Date().getTime();
        }
        return false;
    }

    /**
     * "RequestAuth" opens the Google account chooser; the chosen account comes back in
     * onActivityResult as request 300, which resumes the upload.
     */
    private class YoutubeUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("RequestAuth")) {
                GoogleAccount.getSelf().chooseGoogleAccount();
            }
        }
    }
}
