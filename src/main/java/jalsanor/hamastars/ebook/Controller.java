package jalsanor.hamastars.ebook;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import jalsanor.hamastars.ebook.DualSync.DualSyncController;
import jalsanor.hamastars.ebook.EventFunction.AddHyperLinkEventFunction;
import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.EventFunction.DrawingAnnotationEventFunction;
import jalsanor.hamastars.ebook.EventFunction.DrawingEventFunction;
import jalsanor.hamastars.ebook.EventFunction.EditTextEventFunctionV2;
import jalsanor.hamastars.ebook.EventFunction.EraseEventFunction;
import jalsanor.hamastars.ebook.EventFunction.ErasingPictureEventFunction;
import jalsanor.hamastars.ebook.EventFunction.ImportPictureEventFunction;
import jalsanor.hamastars.ebook.EventFunction.MaskEventFunction;
import jalsanor.hamastars.ebook.EventFunction.MaterialLibraryEventFunction;
import jalsanor.hamastars.ebook.EventFunction.MediaEventFunction;
import jalsanor.hamastars.ebook.EventFunction.MultiDrawingEventFunction;
import jalsanor.hamastars.ebook.EventFunction.PictureScrollAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.RectAdjustmentPointEventFunction;
import jalsanor.hamastars.ebook.EventFunction.RotationAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.ShareScreenshotToSocialNetworkEventFunction;
import jalsanor.hamastars.ebook.EventFunction.SlideShowAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.StampEventFunction;
import jalsanor.hamastars.ebook.EventFunction.StickyAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.WebSearchEventFunction;
import jalsanor.hamastars.ebook.GoEzB.Controller.GoEzBController;
import jalsanor.hamastars.ebook.GoEzB.View.LayerChangeView;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownMinLayout;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedMinView;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView;
import jalsanor.hamastars.ebook.GroupQuestion.ShowExamResultView;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.BookmarkMenuAdapter;
import jalsanor.hamastars.ebook.Loader.ChapterMenuAdapter;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.Media.MediaRecorderClass;
import jalsanor.hamastars.ebook.Media.MicroPhoneController;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MessageDialog.ErrorMessage;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.NoteManagement.LocalNoteListView;
import jalsanor.hamastars.ebook.NoteManagement.NoteSelectListView;
import jalsanor.hamastars.ebook.NoteManagement.SaveNewNoteView;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.Record.AuthenticationDialog;
import jalsanor.hamastars.ebook.Record.RecordOperation;
import jalsanor.hamastars.ebook.Record.WrongQuestionMinView;
import jalsanor.hamastars.ebook.Record.WrongQuestionView;
import jalsanor.hamastars.ebook.SocialShare.InputSharedMessageLayout;
import jalsanor.hamastars.ebook.SocialShare.ScreenshotChoiceLayout;
import jalsanor.hamastars.ebook.SocialShare.SocialShareChoiceView;
import jalsanor.hamastars.ebook.SocialShare.SubScreenshotConfirmLayout;
import jalsanor.hamastars.ebook.SubTitle.SubtitleView;
import jalsanor.hamastars.ebook.TeachingCloud.TeachingCloudController;
import jalsanor.hamastars.ebook.TeachingCloud.View.CreateExamBoard;
import jalsanor.hamastars.ebook.TeachingCloud.View.LesssonAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.MultiSelectionAnswerView;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.ToolBar.SubToolBarView;
import jalsanor.hamastars.ebook.ToolBar.ToolBarButtonClickFunction;
import jalsanor.hamastars.ebook.ToolBar.ToolBarController;
import jalsanor.hamastars.ebook.ToolBar.ToolBarDisplayButton;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchChangeKeyDialogView;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchDialogView;
import jalsanor.hamastars.ebook.Youtube.YoutubeUploadInputView;
import jalsanor.hamastars.ebook.socket.EBookBroadcastReceiver;
import jalsanor.hamastars.ebook.synchronism.CameraSurfaceView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.AnnotationTextInputView;
import jalsanor.hamastars.ebook.view.CloudmaterialView;
import jalsanor.hamastars.ebook.view.CustomEditText;
import jalsanor.hamastars.ebook.view.EditBoard;
import jalsanor.hamastars.ebook.view.FileExportView;
import jalsanor.hamastars.ebook.view.FullScreenView;
import jalsanor.hamastars.ebook.view.GalleryContainerView;
import jalsanor.hamastars.ebook.view.HelpView;
import jalsanor.hamastars.ebook.view.LoginView;
import jalsanor.hamastars.ebook.view.MaskConfirmLayout;
import jalsanor.hamastars.ebook.view.MusicRecordingLayout;
import jalsanor.hamastars.ebook.view.PaletteViewV2;
import jalsanor.hamastars.ebook.view.SaveView2;
import jalsanor.hamastars.ebook.view.ScreenShotButtonBoard;
import jalsanor.hamastars.ebook.view.ScreenshotView;
import jalsanor.hamastars.ebook.view.SearchEngineView;
import jalsanor.hamastars.ebook.view.TaiwanAtoZQRCodeView;
import jalsanor.hamastars.ebook.view.TextEditView;
import jalsanor.hamastars.ebook.view.TimeoutDialogView;
import jalsanor.hamastars.ebook.view.VideoEditConfirmLayout;
import jalsanor.hamastars.ebook.view.multidraw.MultiDrawController;
import jalsanor.hamastars.ebook.view.multidraw.MultiDrawingBoard;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageCurlMotherBoardContainer;
import jalsanor.hamastars.ebook.MotherBoardContainer.PageFlipperMotherBoardContainer;
import jalsanor.hamastars.ebook.Thread.LoginThread;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DefaultLanguage;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DrawColor;
import jalsanor.hamastars.ebook.utility.GlobalSetting.LanguageState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.MediaRecordState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.NoteSource;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordStateAnswer;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenButtonState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenShotState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenSyncMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import android.content.Intent;
import android.net.Uri;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.Thread.BookReadCountThreadV2;
import android.graphics.Matrix;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.MotherBoard.InteractiveProcedureSlice;
import jalsanor.hamastars.ebook.Text.RichTextFormatDecoder;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import android.util.Base64;
import android.util.Xml;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Set;
import org.xmlpull.v1.XmlSerializer;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayState;
import java.util.Date;
import java.util.UUID;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyleObject;
import jalsanor.hamastars.ebook.GoEzB.Controller.IndexCreator;
import jalsanor.hamastars.ebook.WhiteBoardObject.AudioMemoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.DialogFrameObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.PanoramaObject.PanoramaObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.RotationImageObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.SlideshowObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.WhiteBoardObject.photo.PhotoObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.PictureScrollObjectBase;
import jalsanor.hamastars.ebook.database.NoteData;
import jalsanor.hamastars.ebook.database.NoteDataOperator;
import java.io.FileOutputStream;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.notes.NotesAuthentication;
import jalsanor.hamastars.ebook.view.multidraw.FrameDrawingData;
import java.io.FileNotFoundException;
import jalsanor.hamastars.ebook.Loader.TextLocationXmlPaser;
import jalsanor.hamastars.ebook.Text.PDFTextDecoder;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import jalsanor.hamastars.ebook.RandomQuestion.MyFavoritePage;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import androidx.core.content.FileProvider;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.synchronism.WebCamView;
import android.content.ActivityNotFoundException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;
import java.io.Writer;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import jalsanor.hamastars.ebook.Web.UpLoader.UpLoaderInfo;
import jalsanor.hamastars.ebook.utility.LoginDialog;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.ebook.view.UploadBookVIew;
import android.util.TypedValue;
import java.util.TimerTask;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.GroupDiscussionService;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;

/*
 * 此類別創造並為其他類別的翹楚, 統一管理各類別之間的功能串聯及整合
 * */
/**
 * 最重要的功能類別，負責各元件的互動和程序的執行
 *
 */
/*
 * 繪本共用部分
 */
/**
 * 書本狀態控制器<br/>
 * 控制書本狀態與內容<br/>
 * 在此設定書本狀態與參數<br/>
 * control object for book state
 */
public class Controller {
    // Pen and highlighter settings used by the palette.
    public class DrawPaint{
        /**
         * Resets pen width and colour to the palette defaults for the current mode; the
         * highlighter is only seeded on its first use, so a user's highlighter choice survives
         * later resets.
         */
        public void setDefaultPalettePen(){
            // With the highlight pen enabled the pen itself acts as a highlighter, so it gets a
            // wider stroke and a translucent colour instead of solid red.
            if(Config.isHighLightPenEnabled){
                // Five times the device-dpi pen size, so a dpi size of 4 gives a stroke of 20.
                fontSize = CheckDeviceLayout.getPenSizeByDeviceDpi()*5;
                // Color.parseColor reads an eight-digit value as ARGB, so the leading byte is
                // alpha and this red is partly see-through, letting the page show beneath the
                // stroke.
                color = Color.parseColor("#5DFF0000");
            }else{
                // The plain pen uses the device-dpi size unscaled, keeping stroke width roughly
                // constant across screen densities.
                fontSize = CheckDeviceLayout.getPenSizeByDeviceDpi();
                color = Color.RED;
            }

            // -1 marks the highlighter as never set up; any other value was already chosen and is
            // kept.
            if(highlighterSize == -1){
                // A fixed size, not scaled by dpi like the pen width above.
                highlighterSize = 27;
                // A translucent red in ARGB form, so highlighted text stays readable.
                highlighterColor = Color.parseColor("#80FF0000");
            }
        }
        /**
         * Name of the drawing mode this paint is used for.
         */
        public String type = "arbitrarily";
        public int color = Color.RED;

        /**
         * -1 until setDefaultPalettePen runs, so a negative value means the pen width has not been
         * set yet.
         */
        public int fontSize = -1;


        /**
         * Replaced by a translucent colour the first time setDefaultPalettePen sees
         * highlighterSize still at -1.
         */
        public int highlighterColor = Color.RED;
        /**
         * -1 is the "not yet set" marker tested in setDefaultPalettePen; setting any other value
         * stops the default from being applied.
         */
        public int highlighterSize = -1;
    }
    String DEV = "Controller";
    /**
     * Current slice index, starting at 0.
     */
    //多頁
    public int CurrentSlice = 0;		//現在play到哪張投影片
    public int CurrentSheet = 0;
    public String KeyName = "";
    public MotherBoard TransparentMotherBoard;
    private float scaledRatio = 1.0f;
    public String Identifier;
    public boolean AutoPlayAtStar;
    public int ErrorCount;
    public RelativeLayout.LayoutParams TrialLayout;
    public List<Object> orderedQuestionList;
    public HashMap<String, Object> AffectGroupDictionary;
    public HashMap<String, Object> QuestionBaseDictionary;

    public boolean hasNote = false;
public boolean hasPatch = false;		//目前是否有patch

    public WrongQuestionView wrongQuestionView;
    public WrongQuestionMinView wrongQuestionMinView;
    public RelativeLayout wrongQuestionViewContainer;                                   //錯題重作畫面容器
    public ArrayList<Object> questionList;
    public boolean isTakeVideo;
    public ExamRevisedMinView examRevisedMinView = null;                //互動測驗回前頁功能元件
    public RelativeLayout examRevisedViewContainer = null;              //互動測驗回前頁功能元件
    public ExamRevisedView examRevisedView = null;                      //互動測驗回前頁功能元件
	public String WatermarkHorizontalAlignment = "Right";//Left,Center,Right
	public String WatermarkVerticalAlignment = "Top";//Top,Middle,Bottom
	String cate = "0";
    public RelativeLayout recordingLayoutContainer;
    public MusicRecordingLayout musicRecordingLayout;
    public RelativeLayout countingDownLayoutContainer = null;           //計時器容器
    //custom window for counting down
    public CountingDownLayout countingDownLayout = null;                //計時器介面
    public CountingDownMinLayout countingDownMinLayout = null;          //計時器介面
    public boolean isDrawConnectorDisabled = false;

    public List<View> dialogView = null;
    public SocialShareChoiceView socialShareChoiceView = null;
    public boolean isPostingFacebookPhoto = false;
    public boolean hasCheckedFacebookPermission = false;
    public NoteSelectListView noteSelectListView;
    public SaveNewNoteView saveNewNoteView = null;
    public LocalNoteListView localNoteListView = null;
    public YoutubeUploadInputView youtubeUploadInputView = null;
    public int totalOperationCount = 0;
    public MaskEventFunction maskEventFunction = null;
    public MaskConfirmLayout maskConfirmLayout = null;
    public VideoEditConfirmLayout videoEditConfirmLayout = null;
    public MediaRecorderClass mediaRecorderClass;
    public MediaPlayer mediaPlayerForAnswerMessage = null;
    //個別控制器之間的管理
    public LocalRecordOperation localRecordOperation = null;




    public DrawingEventFunction drawingEventFunction = null;
    public DrawingAnnotationEventFunction drawingAnnotationEventFunction = null;
    public EraseEventFunction eraseEventFunction = null;
    public EditTextEventFunctionV2 editTextEventFunction = null;
    public AddHyperLinkEventFunction addHyperLinkEventFunction = null;
    public WebSearchEventFunction webSearchEventFunction = null;
    public ImportPictureEventFunction importPictureEventFunction = null;
    public ErasingPictureEventFunction erasingPictureEventFunction = null;
    public RotationAddEventFunction rotationAddEventFunction = null;
    public PictureScrollAddEventFunction pictureScrollAddEventFunction = null;
    public GLSurfaceView openglPageTurnEffrect = null;
    public MultiDrawingEventFunction multiDrawingEventFunction = null;
    public RectAdjustmentPointEventFunction rectAdjustmentPointEventFunction = null;
    public MaterialLibraryEventFunction materialLibraryEventFunction = null;
    public SlideShowAddEventFunction slideShowAddEventFunction = null;
    public String tempPicturePath;
    public AnnotationTextInputView annotationTextInputView = null;

	public int SliceCount; //文件所有Slice個數
    /**
     * -1 means no interactive slice is active.
     */
    //當繪本在點選互動物件，進行作答的時候，InteractSlice會紀錄正在點哪一個互動頁，單頁初始化時會切換到該頁並清除interact
    public int InteractSlice = -1;
    public WebSearchDialogView webSearchDialogView = null;
    public WebSearchChangeKeyDialogView webSearchChangeKeyDialogView = null;

    public Timer autoSaveTimer = null;
    public ViewFlipper toolBarFlipper = null; //工具列組合
    public RelativeLayout toolBar = null; //工具列
    public ScrollView toolBarScroll = null;
    public RelativeLayout topToolBar = null; //按鈕列
    public HorizontalScrollView topToolBarScroll = null;
    public SubToolBarView subToolBarView = null;
    public ToolBarDisplayButton           toolBarDisplayButton = null;//工具列等控制按鈕顯示與否
    public GlobalSetting.ToolBarDisplayMode toolBarDisplayMode = null;
    /**
     * The sub toolbar starts closed.
     */
    public GlobalSetting.SubToolBarState subToolBarState = GlobalSetting.SubToolBarState.close;
    public ToolBarController toolBarController = null;
    public ToolBarButtonClickFunction toolBarButtonClickFunction = null;
    public ButtonController buttonController = null;
    public boolean toolBarIsShowed = false;
	/**
	 * 任務表中的Slice集合
	 */
	public List<GeneralProcedureSlice> ProcedureSliceList;  //將procedure的切片都丟進去list，可用slice index讀到他
    /**
     * Scale factors for the mother board, starting at 1.0 (no scaling).
     */
    public double motherBoardScaleX = 1.0;
    public double motherBoardScaleY = 1.0;

    /**
     * The last play state starts as stop.
     */
    public GlobalSetting.PlayState lastPlayState = GlobalSetting.PlayState.stop;
    /**
     * The last play mode starts at the configured initial play mode, so it follows Config rather
     * than a fixed value.
     */
    public GlobalSetting.PlayMode lastPlayMode = Config.initialPlayMode;

    /**
     * Screenshots start in the Send state.
     */
    /**
     * 設定目前的畫面狀態，是列印或寄送
     */
    private GlobalSetting.ScreenShotState screenShotState = GlobalSetting.ScreenShotState.Send;
    /**
     * Keyed by string, each entry holding a list of attribute maps; starts null, so readers must
     * check for null before use.
     */
    //白板書寫完成要儲存的資料庫
    public HashMap<String, List<HashMap<String, Object>>> localSaveHashtable = null;
    /**
     * Same shape as localSaveHashtable, kept apart so downloaded content and locally saved content
     * stay separate; also starts null.
     */
    public HashMap<String, List<HashMap<String, Object>>> downloadSaveHashtable = null;
    public GlobalSetting.SyncExamButtonState syncExamButtonState = GlobalSetting.SyncExamButtonState.off;
    public GlobalSetting.TeachingCloudCreateExamButtonState teachingCloudCreateExamButtonState = GlobalSetting.TeachingCloudCreateExamButtonState.off;
    public GlobalSetting.DrawColor drawColor = GlobalSetting.DrawColor.red;
    /**
     * One shared paint object per Controller; its pen and highlighter start at -1 size until
     * setDefaultPalettePen runs.
     */
    public DrawPaint drawPaint = new DrawPaint();


    /**
     * Touch and drag events on the mother board all start disabled. The single-page flags and the
     * left and right double-page flags are set independently.
     */
    public boolean motherBoardTouchRectEventEnable = false;
    public boolean motherBoardMouseDragDropEventEnable = false;
    /**
     * In double-page layout each side keeps its own flags, so enabling one side leaves the other
     * unchanged.
     */
    public boolean doublePageLeftMotherBoardTouchRectEventEnable = false;
    public boolean doublePageRightMotherBoardTouchRectEventEnable = false;
    public boolean doublePageLeftMotherBoardMouseDragDropEventEnable = false;
    public boolean doublePageRightMotherBoardMouseDragDropEventEnable = false;


    public boolean videoFullscreenMode = false;

    public boolean textlocationAlreadyReadDown = false;

    public LoginView loginViewForExam = null;
    public LesssonAnswerView lesssonAnswerView;
    public MultiSelectionAnswerView multiSelectionAnswerView = null;
    public ShowExamResultView showExamResultView = null;


    public StickyAddEventFunction stickyAddEventFunction = null;
    /**
     * Sticky object sizes recorded before an orientation change; null until filled.
     */
    public HashMap<String, Object> allStickyObjectSizeBeforeChangeOrient = null;


    public Gallery singleRowMenu = null;
    public GridView gridMenu = null;
    public GridView bookmarkMenu = null;
    public ListView pdfMenu = null;
    public ListView chapterMenu = null;
    public SingleRowMenuAdapter singleRowMenuAdapter = null;
    public BookmarkMenuAdapter bookmarkMenuAdapter = null;
    public ChapterMenuAdapter chapterMenuAdapter = null;


    public DualSyncController dualSyncController = null;
    public SubtitleView subtitleView = null;
    public TeachingCloudController teachingCloudController = null;
    public GoEzBController goezbController = null;


    /*
	 * load the text locations of all pages
	 * Thread : parser
	 */
    Thread TextLocationDownloadThread;


    List<Object> noteList = null;
	/**
     * Final and given no initializer here, so every constructor must assign it.
     */
	private final int flingTime = 450;
	private final int loadCurrentObjDelayTime = 100;
	final int screenShotSynTimer = 3;
	private int windowWidth = 400;
	public boolean isNoteHidden = false;

	//teaching cloud 
	public ImageSection groupDiscussImageSection = null;
	private boolean isInGroupDiscussAnswer = false;
	//TinCan - 若本次觀看電子書有加入作答機制, 則將作答機制所收到的各項資料寫入至此.
	public TinCanUpLoader tinCanUpLoader = null;
	//Watermark
	public String WatermarkType = "Default";//Center,Default

    public int SheetLeftPageIndex;
    public int SheetRightPageIndex;

    public String WatermarkStr;

    public String LayoutDirection;
	public String CenterWatermarkStr = "";
	
	public String langParam = Locale.getDefault().getCountry().equals("US")?"&Lang=Eng":"";


    public AuthenticationDialog authenticationDialog;
	
	public String teacherID = "";

    CustomEditText accEdit;
    CustomEditText passEdit;
    public String passString;
    public AffectTable affectTable;
    public AlertMessage alertMessage;
    public ErrorMessage errorMessageDialog;
    public boolean autoplaybgmusic;
    public ImageView cameraImageView;
    public CloudmaterialView cloudmaterialView;
    public CreateExamBoard createExamBoard;
    public EditBoard editBoardView;
    public CustomEditText editor;
    public String examUID;
    public String externalPicturePath;
    public int externalPictureX;
    public int externalPictureY;
    public FileExportView fileExportView;
    public FullScreenView fullScreenView;
    public GalleryContainerView galleryContainer;//                      包含簡報與大鄉簿的畫面
    Bitmap groupbackgroundImage;
    public boolean hasTextPositionDictionary;
    public HelpView helpView;
    public ImageSection imageSection;
    public InputSharedMessageLayout inputSharedMessageLayout;
    public LayerChangeView layerChangeView;
    public RelativeLayout mainLayout;
    public MultiDrawController multiDrawController;
    public MultiDrawingBoard multiDrawingBoard;
    public RelativeLayout.LayoutParams multiDrawingBoardParams;
    public EBookBroadcastReceiver myBroadcastReceiver;
    public PageTurnEffrect pageTurnEffrect;
    public PaletteViewV2 paletteView;
    ProgressDialog pd;
    public ArrayList<Object> pdfbookMarkList;

	public GlobalSetting.PlayState playState; // 繪本目前播放狀態
    ProgressDialog progressDialog;
    public String randomQuestionV2Type;
    public long recordEndTime;
    /**
	 * 操作錄製的物件
	 */
    public RecordOperation recordOperation;
    public long recordStartTime;
    public SaveView2 saveView2;
    public int screenHeight;
    public int screenWidth;
    public Bitmap screenShotBitmap;
    public ScreenShotButtonBoard screenShotButtonBoard;
    public boolean screenShotEnable;
    public Thread screenShotSynThread;
    private Runnable screenShotSyn_Runnalbe;
    public Timer screenShotTimer;
    public GlobalSetting.ScreenshotChoice screenshotChoice;
    public ScreenshotChoiceLayout screenshotChoiceLayout;
    //小面板元件
    public SearchEngineView searchEngine;
    public RelativeLayout searchEngineContainer;                        //搜尋引擎的容器
    public HashMap<String, Integer> serialNumList;
    public ShareScreenshotToSocialNetworkEventFunction shareScreenshotToSocialNetworkEventFunction;
    public String sharedMessage;
    public CameraSurfaceView simpleCamera;
    Handler socketHandler;
    public StampEventFunction stampEventFunction;
    public SubScreenshotConfirmLayout subScreenshotConfirmLayout;
    public TaiwanAtoZQRCodeView taiwanAtoZQRCodeView;
    public TextEditView textEditView;
    public HashMap<String, View> thumbnailView;
    public TimeoutDialogView timeoutDialogView;
    public String typeOfHyperlink;
    public ImageView watermark;
    public RelativeLayout watermarkContainer;
    public HashMap<String, String> watermarkImageHashMap;
    public RelativeLayout webCamContainer;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.getData().getString("type").equals("loadTextLocationXML Success")) {
				progressDialog.dismiss();
				TextLocationDownloadThread.interrupt();
				textlocationAlreadyReadDown = true;
				if(searchEngine.getParent() == null){
					searchEngineContainer.addView(searchEngine);
					searchEngineContainer.bringToFront();
				}else{
					searchEngineContainer.removeView(searchEngine);
				}
			}else if(msg.getData().getString("type").equals("loadPageWBObj")){
				loadPageWBObj(CurrentSlice);
				onPageIndexChangeStart();
			}
			super.handleMessage(msg);
		}
	};
	
	
	Animation.AnimationListener ViewFlipperListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if (Config.loadCurrentWhiteboardObjectEnable) {
				// 延遲讀取目前頁面的物件
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("type", "loadPageWBObj");
				msg.setData(b);
				handler.sendMessageDelayed(msg, loadCurrentObjDelayTime);
			}
		}
	};


	
	private Handler delayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ScreenSyncMessage screenSyncMessage;
			Log.d("20140212", "電子書發出browserSyncMessageRequestURL, browserSyncMessageRequestBrowserScroll");
			
			screenSyncMessage = ScreenSyncMessage.browserSyncMessageRequestURL;
			MessagePackage mp = new MessagePackage();
			mp.addMessageDataTypeBrowserSyncMessage(screenSyncMessage,"");
			MessagePackageController.sendMessageToServer(activity, mp);
			
			screenSyncMessage = ScreenSyncMessage.browserSyncMessageRequestBrowserScroll;
			MessagePackage mpp = new MessagePackage();
			mpp.addMessageDataTypeBrowserSyncMessage(screenSyncMessage,"");
			MessagePackageController.sendMessageToServer(activity, mpp);
			
		}
	};

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			Log.d(DEV, "inFromLeftAnimationListener Start");
			motherBoardContainer.animationStart();
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Log.d(DEV, "inFromLeftAnimationListener End");
			motherBoardContainer.animationEnd();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	String apaZipFilePath = null;
	String ipaZipFilePath = null;
	/**
     * Message codes, final and given no initializer here; each constructor must assign them, and
     * they should be distinct so handlers can tell the messages apart.
     */
	public final int LOGIN_OK=1,LOGIN_CANCEL=2;
	public final int PD_Hide=3,PD_Show=4,APA_Upload=5,publish_Success=18,PD_Progress=7;
	public final int book_publish_change=8;
	public final int ReStart=32,BookExist=33,BookNotExist=34;
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				new ToastMsg(activity, Config.StringsDic.get("loginsuccess"));
				exportEBookDialog();
				break;
			case 0:
				new ToastMsg(activity, Config.StringsDic.get("loginerror"));
				break;
			}
		}
	};
	Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 18://publish success
				ArrayList uparray = (ArrayList)msg.obj;
				if(uparray != null){
					new ToastMsg(activity, Utility.getString("releaseSuccessfully","成功發佈"));
					pd = new ProgressDialog(activity);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage(Utility.getString("onProcessing","處理中..."));
					pd.setCancelable(false);
					pd.show();
					callTransWebservice(uparray);
					FliperBookCase.fliperBookCase.initialBook();
				}
				break;
			}
		}
	};
	
	public Handler publishHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				LoginThread thread = new LoginThread(activity);
				thread.outterhandler = loginHandler;
				thread.start();
				break;
			case 2:
				break;
			case 3:
				//隱藏pg
				pd.hide();
				break;
			case 4:
				Log.d(DEV,"pd_show");
				pd.show();
				break;
			case 5:
				UpLoader up = new UpLoader(activity);
				up.finishHandler=finishHandler;
				if(apaZipFilePath!=null){
					up.addUploadData(apaZipFilePath, Config.HOST_URL+"admin/api/File", "Android電子書");
					apaZipFilePath=null;
				}
				up.setNeedDeleteFile(false);
				up.uploadFile();
				break;
			case 7:
				String num = msg.obj.toString();
				try
				{
					int progress = Integer.parseInt(num);
					pd.setProgress(progress);
				} catch(NumberFormatException nfe)
				{
				}
				break;
				
			case 8:
				File f = new File (Config.getTargetDirectoryPath() + "/" + Config.isEditBook);
				boolean isRenamed = false;
				if (f.exists()) {
					isRenamed = f.delete();
					if (isRenamed) {
						
						// > 紀錄已編輯完成
						File done_f = new File(Config.getTargetDirectoryPath() + "/" + Config.doneEditBook);
						try {
							done_f.createNewFile();
						} catch (IOException e) {
							Log.e(DEV, "Save error in createNewFile doneEditBook, " + e.toString());
						}
					}
				}
				
				//更新書櫃
				updateBookMarkInBookCase();
				break;
				
			case ReStart:
				if(pd != null)pd.dismiss();
				release();
				Config.setTargetDirectoryPath(Config.getTargetDirectoryPath());
				((Activity) activity).recreate();
				break;
			case BookNotExist:
				startLogin();
				break;
			case BookExist:
				AlertDialog.Builder d = new AlertDialog.Builder(activity);
				d.setTitle("檔案已重覆");
				d.setMessage("是否覆蓋");
				d.setPositiveButton(Utility.getString("okMsg", "確定"),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startLogin();
					}
				});
				d.setNegativeButton(Utility.getString("cancelMsg", "取消"), null);
				d.show();
				break;
			default:
				break;
			}
		}
	};
	
	String newName = "";
	private Handler timeoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				timeoutDialogView.setTimeCount(GlobalSetting.timerCount);
				timeoutDialogView.setVisibility(View.VISIBLE);
				break;
			case 1:
				if(timeoutDialogView.getVisibility() != View.VISIBLE)
					timeoutDialogView.setVisibility(View.VISIBLE);
				// show and refresh
				timeoutDialogView.setTimeCount(GlobalSetting.timerCount);
				break;
			case 2:
				try{
					timeoutDialogView.setVisibility(View.GONE);
					((Activity)activity).setResult(1);// 登出離開
					((Activity)activity).finish();
				}catch(Exception e){}
				break;
			}
		}
	};
	//用來執行UI
	private Handler progressDialogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://hide 
				progressDialog.hide();
				break;
			case 1://show
				progressDialog.show();
				break;
			case 2://加入外部影片
				String videoPath = msg.obj.toString();
				if(GlobalSetting.currentProcedureSlice != null && GlobalSetting.currentProcedureSlice.motherboard != null){
					Log.d("aab","GlobalSetting.currentProcedureSlice");
					GlobalSetting.currentProcedureSlice.addExternalVideo(videoPath);
				}else{
					Log.d("aab","currentProcedureSlice");
					Log.d("aab",videoPath.toString());
					currentProcedureSlice().addExternalVideo(videoPath);
				}
				break;
			case 3://刪除暫存檔
				File f = new File(tempPicturePath);
				if(f.exists())
					f.delete();
				break;
			}
			super.handleMessage(msg);
		}
	};

	Handler groupHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				GroupDiscussXmlParser groupDiscussXmlParser = null;
				try {
					SAXParserFactory sax = SAXParserFactory.newInstance();
					SAXParser spaser = sax.newSAXParser();
					ByteArrayInputStream bis = new ByteArrayInputStream(msg.obj.toString().getBytes());
					GroupDiscussXmlParser parser = new GroupDiscussXmlParser();
					spaser.parse(bis, parser);
					groupDiscussXmlParser = parser;
				} catch (IOException e) {
				} catch (SAXException e) {
				} catch (ParserConfigurationException e) {
				}
				if(groupDiscussXmlParser != null){
					HashMap<String, String> GroupDiscussData = groupDiscussXmlParser.getGroupDiscussData();
					final String url = GroupDiscussData.get("imgUrl");
					teacherID = GroupDiscussData.get("Teacher_ID");
					if( url == null || url.equals("")){
						Message m = new Message();
						m.what = 0;
						groupHandler.sendMessage(m);
					}else{
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message m = new Message();
								Bitmap bitmap = FileOperation.getUrlBitMap(url);
								if(bitmap == null){
									m.what = 0;
								}else{
									m.what = 2;
									m.obj = bitmap;
								}
								groupHandler.sendMessage(m);
							}
						}).start();
					}
				}
				break;
			case 2:
				groupbackgroundImage = (Bitmap) msg.obj;
				
				if(groupDiscussImageSection != null){
					for(int i = 0 ; i < groupDiscussImageSection.getChildCount() ; i++){
						groupDiscussImageSection.getChildAt(i).setVisibility(View.INVISIBLE);
					}
				}
				buidGroupDiscuss();
				break;
			case 3:
				groupbackgroundImage = LoadAssetsImage.loadBitmap("groupDiscussBG.jpg", Bitmap.Config.RGB_565);
				buidGroupDiscuss();
				break;
			case 0:
			default:
				new ToastMsg(activity, Utility.getString("downloadFailed","取得失敗"));
				break;
			}
		}
	};
	Handler uploadGroupDiscussPicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher){
					new ToastMsg(activity, Utility.getString("topicDeliverSuccessfully","討論題目送出成功!"));
				}else{
					new ToastMsg(activity, Utility.getString("discussionDeliveredSuccessfully","討論結果送出成功!"));
				}
				break;
			case 0:
				new ToastMsg(activity, Config.StringsDic.get("uploadFailed"));
				break;
			}
		}
	};
	Handler groupDiscussResultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				new ToastMsg(activity,Config.StringsDic.get("viewResultsFail"));
			}
			switch (msg.what) {
			case 1:
				// the discussion's results: each group's picture, on the server's page
				Intent intent = new Intent();
				intent.setClass(activity, SyncWebviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("syncEnable", false);
				bundle.putString("NAVIGATETO", Config.HOST_URL + "qaexam/discussback.aspx?DiscussID=" + msg.obj + "&Teacher=" + GlobalSetting.Account);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				break;
			case 0:
			default:
			}
			return true;
		}
	});
    private Context activity;
	public GlobalSetting.PlayMode playMode; // 繪本目前播放模式
    //所有物件的集合,其key為image id
    public HashMap<Integer, ImageSection> indexOfImageSection;
	public ArrayList<String> interactiveTouchRectangleAlphaObjectList;// 用來記錄InteractiveTouchRectangleObject的alpha狀態(整本書共用)
    public GlobalSetting.CurrentTouchState currentTouchState;
    public GlobalSetting.NoteSource noteSource;
    public GlobalSetting.RecordState recordState;
    /**
     * Left and right record states are kept apart from recordState so each page of a double-page
     * spread can be in its own record state.
     */
    public GlobalSetting.RecordState recordStateLeft;
    public GlobalSetting.RecordState recordStateRight;
    public GlobalSetting.RecordStateAnswer recordStateAnswer;
    public GlobalSetting.MediaRecordState mediaRecordState;
    public GlobalSetting.LanguageState languageState;
    public MediaPlayController additionMusicController;

	//Sound object
	public MediaPlayController backgroundMusicController; // 用來放背景音樂
    /**
	 * 電子書原音播放
	 */
    public MediaPlayController mediaPlayController;
    public ClickFunction clickFunction;
    //media event function
    public MediaEventFunction mediaEventFunction;
    public ScreenshotView screenshotView;

    //大面板元件
    public MotherBoardContainer motherBoardContainer;                   //大母板容器
    public ImageCache imageCache;
    public SensorObject sensorObject;
	public MicroPhoneController audioObject; // 麥克風
	/**
     * Files created during the session that are not yet saved; kept apart from
     * shouldBeDeletedExternalFileList so a save can keep one group and remove the other.
     */
	public List<File> unsavedExternalFileList;// 作答時產生的資源檔(整本書共用)
	public List<File> shouldBeDeletedExternalFileList;// 需要被刪除的檔案清單(整本書共用)
    /**
     * User-created objects follow the same split: those not yet saved and those marked for
     * deletion.
     */
    public List<UserCreateObject> unsavedExternalUserCreateObjectList;
    public List<UserCreateObject> shouldBeDeletedUserCreateObjectList;
    public TextView touchStateHint;
    //====================note==============================
    public String currentNoteTitle;
    /**
     * 設定目前按鈕的偵測動作
     */
    private GlobalSetting.ScreenButtonState screenButtonState;
	public Controller(Context activity,String returnUrl){
		
		this.activity = activity;
		
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		//目前頁面之預設模式
		playMode = Config.initialPlayMode;
		//每個ImageSection的內容
		indexOfImageSection = new HashMap<Integer, ImageSection>();
		dialogView = new ArrayList<View>();
		interactiveTouchRectangleAlphaObjectList = new ArrayList<String>();
		currentTouchState = CurrentTouchState.none;
		drawColor = DrawColor.none;
		noteSource = NoteSource.local;
		recordState = RecordState.off;
		recordStateLeft = RecordState.off;
		recordStateRight = RecordState.off;
		recordStateAnswer = RecordStateAnswer.hide;
		mediaRecordState = MediaRecordState.off;
		if(GlobalSetting.defaultLanguage == DefaultLanguage.tw){
			languageState = LanguageState.tw;
		}else{
			languageState = LanguageState.foreign;
		}
		additionMusicController = new MediaPlayController(activity);
		backgroundMusicController = new MediaPlayController(activity);
		mediaPlayController  = new MediaPlayController(activity);
		//建置按鈕點擊事件處理
		clickFunction = new ClickFunction(activity,this);
		//建置控制列上的按鈕事件
		toolBarButtonClickFunction = new ToolBarButtonClickFunction(activity);
		//創造功能按鈕
		toolBarController = new ToolBarController(activity);
		//創造按鈕控制器
		buttonController = new ButtonController(activity);
		buttonController.returnUrl = returnUrl;
		
		//建置影片播放事件
		mediaEventFunction = new MediaEventFunction();
		screenshotView = new ScreenshotView(activity);
		
		//建置教學雲端
		if(Config.isTeachingCloud && !GlobalSetting.isEditBook){
			teachingCloudController = new TeachingCloudController(activity);
		}
		//建置E行善
		goezbController = new GoEzBController(activity);
		dualSyncController = new DualSyncController(activity);
		//建置PageFlipperMotherBoardContainer或PageCurlMotherBoardContainer
		if(Config.PageTurnEffectSmooth){
			motherBoardContainer = new PageFlipperMotherBoardContainer(activity);
		}else{
			motherBoardContainer = new PageCurlMotherBoardContainer(activity,screenshotView);
		}
		imageCache = new ImageCache();
		localRecordOperation = new LocalRecordOperation(activity);
		toolBarFlipper = new ViewFlipper(activity);
		toolBarDisplayButton = new ToolBarDisplayButton(activity);
		
		// initial sensor manager  
		if(Config.SenserEnable){
			sensorObject = new SensorObject(activity);
		}
		//創造麥克風錄音物件
		if(Config.useMicroPhone){
			audioObject = new MicroPhoneController();
		}
		
		unsavedExternalFileList = new ArrayList<File>();
		shouldBeDeletedExternalFileList = new ArrayList<File>();
		unsavedExternalUserCreateObjectList =  new ArrayList<UserCreateObject>();
		shouldBeDeletedUserCreateObjectList =  new ArrayList<UserCreateObject>();
		
		if(Config.touchHintEnable){
			RelativeLayout container = new RelativeLayout(activity);
			container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			Main.mainLayout.addView(container);
			
			touchStateHint= new TextView(activity);
			touchStateHint.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			touchStateHint.setLayoutParams(lp);
			touchStateHint.setPadding(2, 2, 2, 2);
			touchStateHint.setTextColor(Color.BLUE);
			touchStateHint.setTextSize(25);
			touchStateHint.setBackgroundColor(Color.WHITE);
			touchStateHint.getBackground().setAlpha(200);
		}
		
		currentNoteTitle = "";
		screenShotState = ScreenShotState.Close;
		screenButtonState = ScreenButtonState.off;
		createUI();
	}

    private class GroupDiscussXmlParser extends DefaultHandler {
        private HashMap<String, String> groupDiscussData;



        public HashMap<String, String> getGroupDiscussData() {
            return groupDiscussData;
        }

        public GroupDiscussXmlParser() {
            groupDiscussData = new HashMap<String, String>();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Only the attributes of the Group_DiscussData element are kept; if that element
            // appears more than once, the last one replaces the earlier ones.
            if(qName.equals("Group_DiscussData")) {
                groupDiscussData = attributeToHashMap(attributes);
            }
        }

        private HashMap<String, String> attributeToHashMap(Attributes attributes) {
            HashMap<String, String> attributeMap = new HashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++) {
                // Attributes are keyed by qualified name, and a repeated name keeps the last
                // value.
                attributeMap.put(attributes.getQName(i), attributes.getValue(i));
            }
            return attributeMap;
        }
    }

    /**
     * 取得目前的畫面狀態，是列印或寄送
     */
    public GlobalSetting.ScreenShotState getScreenShotState() {
        return screenShotState;
    }

    /**
     * 設定目前的畫面狀態，是列印或寄送或取消
     */
    public void setScreenShotState(GlobalSetting.ScreenShotState screenShotState) {
        this.screenShotState = screenShotState;
    }

    /**
     * 取得目前按鈕的偵測動作
     */
    public GlobalSetting.ScreenButtonState getScreenButtonState() {
        return screenButtonState;
    }

    /**
     * 設定目前按鈕的偵測動作
     */
    public void setScreenButtonState(GlobalSetting.ScreenButtonState screenButtonState) {
        this.screenButtonState = screenButtonState;
    }

    /**
     * 初始化白板鈕的事件函式，編輯上方區域之物件的事件函式都在這裡實作
     */
    public void initialWhiteBoardEventFunction() {
        // Each handler is created only if one of its buttons exists, so a handler stays null when
        // its button is absent. buttonController must be set before this is called.
        if (buttonController.drawButton_red != null || buttonController.drawButton_black != null
                || buttonController.drawButton_blue != null) {
            drawingEventFunction = new DrawingEventFunction(activity);
        }
        if (buttonController.multiDrawingButton != null) {
            multiDrawingEventFunction = new MultiDrawingEventFunction(activity);
        }
        if (buttonController.eraseButton != null) {
            eraseEventFunction = new EraseEventFunction(activity);
        }
        if (buttonController.pasteButton != null || buttonController.textboxButton != null) {
            stickyAddEventFunction = new StickyAddEventFunction();
        }
        if (buttonController.webSearchButton != null) {
            webSearchEventFunction = new WebSearchEventFunction();
        }
        if (buttonController.importPictureButton != null
                || buttonController.insertFileButton != null) {
            importPictureEventFunction = new ImportPictureEventFunction(activity);
        }
        if (buttonController.erasingPictureButton != null) {
            erasingPictureEventFunction = new ErasingPictureEventFunction(activity);
        }
        if (buttonController.shareScreenshotToSocialNetworkButton != null) {
            shareScreenshotToSocialNetworkEventFunction = new ShareScreenshotToSocialNetworkEventFunction(activity);
        }
        // This handler is always created, with no button check.
        rectAdjustmentPointEventFunction = new RectAdjustmentPointEventFunction();
        if (buttonController.textboxButton != null) {
            editTextEventFunction = new EditTextEventFunctionV2(activity);
        }
        if (buttonController.addRotationObjectButton != null) {
            rotationAddEventFunction = new RotationAddEventFunction();
        }
        if (buttonController.addPictureScrollObjectButton != null) {
            pictureScrollAddEventFunction = new PictureScrollAddEventFunction();
        }
        if (buttonController.addHyperlinkButton != null) {
            addHyperLinkEventFunction = new AddHyperLinkEventFunction(activity);
        }
        if (buttonController.materialLibraryButton != null) {
            materialLibraryEventFunction = new MaterialLibraryEventFunction(activity);
        }
        if (buttonController.stampButton != null) {
            stampEventFunction = new StampEventFunction(activity);
        }
        if (buttonController.maskButton != null) {
            maskEventFunction = new MaskEventFunction(activity);
        }
        if (buttonController.annotationButton != null) {
            drawingAnnotationEventFunction = new DrawingAnnotationEventFunction(activity);
        }
    }

    /**
     * 初始化多元繪圖版
     */
    public void initialMultiDrawingBoard() {
        if (buttonController.multiDrawingButton != null) {
            // This runs only when the multi-drawing button exists, so multiDrawingBoard and
            // multiDrawController stay null otherwise. mainLayout and motherBoardContainer must
            // already be set.
            multiDrawingBoard = new MultiDrawingBoard(activity);
            multiDrawingBoard.setBackgroundColor(Color.WHITE);
            multiDrawingBoard.setVisibility(View.GONE);
            // multiDrawingEventFunction is created in initialWhiteBoardEventFunction under the
            // same button check, so that method must run first or the board gets no touch
            // listener.
            multiDrawingBoard.setOnTouchListener(multiDrawingEventFunction);
            multiDrawController = new MultiDrawController(multiDrawingBoard);
            multiDrawingBoardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainLayout.addView(multiDrawingBoard, multiDrawingBoardParams);
            double multiplier = 1;
            if (Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam) {
                // Double-page modes fit two boards side by side, so the available width is
                // compared against twice the board width. The smaller zoom keeps the aspect ratio;
                // for example, a 2000x1000 container with 800x600 boards gives min(1000/600,
                // 2000/1600) = 1.25, which makes the board 2000x750.
                double wZoom = motherBoardContainer.getLayoutWidth() / (Main.motherBoardWidth * 2.0);
                double hZoom = motherBoardContainer.getLayoutHeight() / (double) Main.motherBoardHeight;
                multiplier = Math.min(hZoom, wZoom);
                multiDrawingBoardParams.width = (int) (Main.motherBoardWidth * 2 * multiplier);
                multiDrawingBoardParams.height = (int) (Main.motherBoardHeight * multiplier);
            } else {
                double wZoom = (double) motherBoardContainer.getLayoutWidth() / (double) Main.motherBoardWidth;
                double hZoom = (double) motherBoardContainer.getLayoutHeight() / (double) Main.motherBoardHeight;
                multiplier = Math.min(hZoom, wZoom);
                multiDrawingBoardParams.width = (int) (Main.motherBoardWidth * multiplier);
                multiDrawingBoardParams.height = (int) (Main.motherBoardHeight * multiplier);
            }
            // Centers the drawing board in the container using the leftover space on each axis. It
            // must run after width and height are computed above.
            multiDrawingBoardParams.leftMargin = (motherBoardContainer.getLayoutWidth() - multiDrawingBoardParams.width) / 2;
            multiDrawingBoardParams.topMargin = (motherBoardContainer.getLayoutHeight() - multiDrawingBoardParams.height) / 2;
        }
    }

    public void setMainLayout(RelativeLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    public void setNoteSource(boolean isDownloadNote) {
        if (isDownloadNote)
            noteSource = GlobalSetting.NoteSource.download;
        else
            noteSource = GlobalSetting.NoteSource.local;
    }

    public void setProcedureSliceList(List<GeneralProcedureSlice> procedureSliceList) {
        // A null list is swallowed here. ProcedureSliceList becomes null while SliceCount keeps
        // its previous value.
        try {
            ProcedureSliceList = procedureSliceList;
            SliceCount = ProcedureSliceList.size();
        } catch (NullPointerException e) {

        }
    }


    public void setAlertDialog(AlertMessage alertMessage) {
        this.alertMessage = alertMessage;
    }

    public void setErrorMessageDialog(ErrorMessage errorMessageDialog) {
        this.errorMessageDialog = errorMessageDialog;
    }

    /**
     * 載入背景圖，並依據設定來調整
     */
    public Bitmap getBackground(int leftMargin, int topMargin, int backgroundWidth, int backgroundHeight) {
        Bitmap bg = LoadAssetsImage.loadBitmap("defaultbg.jpg");
        Bitmap afterBG = null;

        // On tablets the system bar height is removed from the intermediate size. An
        // OutOfMemoryError only leaves afterBG null, so the method then returns null.
        if (Config.platForm == GlobalSetting.PlatForm.Tablet) {

            try {
                afterBG = Bitmap.createScaledBitmap(
                        bg,
                        Config.ScreenWidth,
                        Config.ScreenHeight - Config.systemBarHeight,
                        false);
            } catch (OutOfMemoryError e) {
                Log.d(DEV, "getBackground OutOfMemoryError" + e.toString());
            }
        } else {
            afterBG = Bitmap.createScaledBitmap(
                    bg,
                    Config.ScreenWidth,
                    Config.ScreenHeight,
                    false);
        }

        if (afterBG != null) {
            afterBG = BitmapOperation.createScaledBitmap(afterBG, backgroundWidth, backgroundHeight, true);
        }

        // The source image is freed unless createScaledBitmap returned the same instance, which
        // Android does when the size already matches.
        if (bg != afterBG) {
            bg.recycle();
        }
        return afterBG;
    }

    /**
     * 從view中取得bitmap的方法
     */
    public Bitmap loadBitmapFromView(View v) {
        // When createImageWhenLoadViewImage is off, v must be a MotherBoard or the cast throws.
        if (Config.createImageWhenLoadViewImage) {
            Bitmap b = null;

            try {
                // Renders the view off screen at its layout-param size. It must be forced through
                // measure and layout first so it draws at exactly that size. RGB_565 drops alpha
                // and halves memory compared with ARGB_8888.
                b = Bitmap.createBitmap(v.getLayoutParams().width,
                        v.getLayoutParams().height, Bitmap.Config.RGB_565);

                Canvas c = new Canvas(b);

                v.measure(
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
                v.draw(c);
            } catch (OutOfMemoryError e) {
                Log.d("onLowMemory", "ReleaseCachedImage");
                imageCache.releaseMemory();
            } catch (RuntimeException e) {
                return null;
            }
            return b;
        } else {
            return ((MotherBoard) v).getImage();
        }
    }

    /**
     * 從view中取得bitmap的方法，並將圖片縮放scale倍之後輸出
     */
    public Bitmap loadBitmapFromView(View v, double scale) {
        if (Config.createImageWhenLoadViewImage) {
            Bitmap b = null;
            try {
                b = Bitmap.createBitmap(v.getLayoutParams().width,
                        v.getLayoutParams().height, Bitmap.Config.RGB_565);

                Canvas c = new Canvas(b);

                v.measure(
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
                v.draw(c);
                // Scales the captured bitmap by the given factor. For example, 800x600 at 0.5
                // gives 400x300, truncated to whole pixels. The full-size copy is not recycled
                // here.
                b = Bitmap.createScaledBitmap(b, (int) (v.getLayoutParams().width * scale),
                        (int) (v.getLayoutParams().height * scale), false);

            } catch (OutOfMemoryError e) {
                Log.d("onLowMemory", "ReleaseCachedImage");
                imageCache.releaseMemory();
            } catch (RuntimeException e) {
                return null;
            }
            return b;
        } else {
            return ((MotherBoard) v).getImage();
        }
    }

    public void setMotherBoardContainer(MotherBoardContainer motherBoardContainer) {
        this.motherBoardContainer = motherBoardContainer;
    }

    /**
     * 將index轉換到對應到第X張單面
     */
    public int sheetCalculate(int index) {
        // Maps a page index to the sheet that shows it: index 0 is sheet 0 alone, then pages pair
        // as (1,2), (3,4) and so on. For example, index 3 gives 3/2+1 = 2 and index 4 gives 4/2 =
        // 2, so both land on sheet 2.
        int sheet;
        if (index == 0) {
            sheet = 0;
        } else {
            if (index % 2 == 1) {
                sheet = index / 2 + 1;
            } else {
                sheet = index / 2;
            }
        }
        return sheet;
    }

    /**
     * 將sheet轉換到對應的index
     */
    public void sheetToIndex(int sheet) {
        // Inverse of sheetCalculate: sheet s covers indexes 2s-1 and 2s, and an index at or past
        // SliceCount becomes -1, meaning an empty page. Which side gets the lower index depends on
        // the turn direction.
        if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
            // Sheet 0 holds only index 0; with TurnLeft it sits on the right and the left side is
            // empty.
            if (sheet == 0) {
                SheetLeftPageIndex = -1;
                SheetRightPageIndex = 0;
            } else {
                // With autoPlayRepeat, the sheet one past the last full pair wraps back to the
                // opening sheet 0 layout. For example, SliceCount 7 gives 7/2+1 = 4, so sheet 4
                // shows -1 and 0 instead of indexes 7 and 8.
                if (Config.autoPlayRepeat && sheet == SliceCount / 2 + 1) {
                    SheetLeftPageIndex = -1;
                    SheetRightPageIndex = 0;
                } else {
                    int r = sheet * 2 - 1;
                    if (r < SliceCount) {
                        SheetLeftPageIndex = r;
                    } else {
                        SheetLeftPageIndex = -1;
                    }
                    r = sheet * 2 - 1 + 1;
                    if (r < SliceCount) {
                        SheetRightPageIndex = r;
                    } else {
                        SheetRightPageIndex = -1;
                    }
                }
            }
        } else {
            // In the other direction the layout is mirrored: sheet 0 puts index 0 on the left, and
            // the lower index of each pair goes on the right. The autoPlayRepeat wrap is not
            // applied on this side.
            if (sheet == 0) {
                SheetLeftPageIndex = 0;
                SheetRightPageIndex = -1;
            } else {
                int r = sheet * 2 - 1;
                if (r < SliceCount) {
                    SheetRightPageIndex = r;
                } else {
                    SheetRightPageIndex = -1;
                }
                r = sheet * 2 - 1 + 1;
                if (r < SliceCount) {
                    SheetLeftPageIndex = r;
                } else {
                    SheetLeftPageIndex = -1;
                }
            }
        }
        Log.d("play", "sheetToIndex: sheet=" + sheet + "  SheetLeftPageIndex=" + SheetLeftPageIndex + "  SheetRightPageIndex=" + SheetRightPageIndex);
    }

    /**
     * 取得右側單頁頁面，如果頁面是空頁的話，回傳透明空白頁
     */
    public MotherBoard getRightPage() {
        // -1 marks an empty side and returns the shared transparent page. Any other value must be
        // a valid index into ProcedureSliceList.
        if (SheetRightPageIndex != -1)
            return ProcedureSliceList.get(SheetRightPageIndex).motherboard;
        else
            return TransparentMotherBoard;
    }

    /**
     * 取得左側單頁頁面，如果頁面是空頁的話，回傳透明空白頁
     */
    public MotherBoard getLeftPage() {
        if (SheetLeftPageIndex != -1) {
            return ProcedureSliceList.get(SheetLeftPageIndex).motherboard;

        } else
            return TransparentMotherBoard;
    }

    /**
     * The transparent page is a 100x100 placeholder, then rescaled to half the container width,
     * which is one side of a double spread.
     */
    public void initialTransparentMotherBoard() {
        TransparentMotherBoard = new MotherBoard(activity);
        TransparentMotherBoard.setTag("nullPage");

        TransparentMotherBoard.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TransparentMotherBoard.layoutParams.leftMargin = 0;
        TransparentMotherBoard.layoutParams.topMargin = 0;
        TransparentMotherBoard.layoutParams.width = 100;
        TransparentMotherBoard.layoutParams.height = 100;

        TransparentMotherBoard.originX = 0;
        TransparentMotherBoard.originY = 0;
        TransparentMotherBoard.originW = 100;
        TransparentMotherBoard.originH = 100;
        TransparentMotherBoard.setLayoutParams(TransparentMotherBoard.layoutParams);
        TransparentMotherBoard.reScaling(motherBoardContainer.getContainWidth() / 2, motherBoardContainer.getContainHeight());
    }

    public void reScalingTransparentMotherBoard(int w, int h) {
        if (TransparentMotherBoard != null) {
            TransparentMotherBoard.reScaling(w, h);
        }
    }

    /**
     * 依據所選的頁次載入頁面或空白頁
     */
    public void loadAndAddSheetPage(int sheet) {
        Log.d("play", "loadAndAddSheetPage");
        // SheetLeftPageIndex and SheetRightPageIndex must be set before anything below reads them;
        // every branch here depends on them.
        sheetToIndex(sheet);
        motherBoardContainer.removeLeftPage();//將原本的左右頁移除
        motherBoardContainer.removeRightPage();
        if (SheetLeftPageIndex >= 0) {
            Log.d("DEV", "loadAndAddSheetPage left " + SheetLeftPageIndex);
            MotherBoard mb = loadPage(SheetLeftPageIndex);
            motherBoardContainer.addLeftPage(mb);
        } else {
            // The transparent page is created lazily and only once, then reused for any empty
            // side. Its trial watermark is set up only at creation.
            if (TransparentMotherBoard == null) {
                initialTransparentMotherBoard();

                // WatermarkType is dereferenced here without a null check, so it must be set
                // before the first empty page is shown while CheckExpireDay is 2.
                if (GlobalSetting.CheckExpireDay == 2 && WatermarkType.equals("TKB")) {//判斷是否需顯示試用期浮水印
                    TransparentMotherBoard.setCenterWaterMark();
                }

            }

            //檢查是否有父層
            if (TransparentMotherBoard.getParent() != null)
                ((RelativeLayout) TransparentMotherBoard.getParent()).removeView(TransparentMotherBoard);

            Log.d("DEV", "loadAndAddSheetPage left null page");
            motherBoardContainer.addLeftPage(TransparentMotherBoard);

            // An empty color string, or one that Color.parseColor rejects, falls back to the
            // default background image, scaled to the transparent page's current layout size.
            if (Config.bookBackgroundColor.equalsIgnoreCase("")) {
                TransparentMotherBoard.setBackground(
                        new BitmapDrawable(null, getBackground(
                                TransparentMotherBoard.layoutParams.leftMargin,
                                TransparentMotherBoard.layoutParams.topMargin,
                                TransparentMotherBoard.layoutParams.width,
                                TransparentMotherBoard.layoutParams.height
                        ))
                );
            } else {
                try {
                    TransparentMotherBoard.setBackgroundColor(Color.parseColor(Config.bookBackgroundColor));
                } catch (IllegalArgumentException e) {
                    TransparentMotherBoard.setBackground(
                            new BitmapDrawable(null, getBackground(
                                    TransparentMotherBoard.layoutParams.leftMargin,
                                    TransparentMotherBoard.layoutParams.topMargin,
                                    TransparentMotherBoard.layoutParams.width,
                                    TransparentMotherBoard.layoutParams.height
                            ))
                    );
                }
            }
            // The watermark is shown when the transparent page fills the left side and hidden when
            // it fills the right side. Because the same instance serves both sides, the right-side
            // branch runs last and decides the final state.
            if (GlobalSetting.CheckExpireDay == 2 && WatermarkType.equals("TKB")) {//判斷是否需顯示試用期浮水印
                TransparentMotherBoard.showCenterWaterMark();
            }
        }
        if (SheetRightPageIndex >= 0) {
            Log.d("DEV", "loadAndAddSheetPage right " + SheetRightPageIndex);
            MotherBoard mb = loadPage(SheetRightPageIndex);
            motherBoardContainer.addRightPage(mb);
        } else {
            if (TransparentMotherBoard == null) {
                // The right-side path may be the first to need the transparent page. In that case
                // its watermark is never set up, because only the left-side path calls
                // setCenterWaterMark.
                initialTransparentMotherBoard();
            }

            //檢查是否有父層
            if (TransparentMotherBoard.getParent() != null)
                ((RelativeLayout) TransparentMotherBoard.getParent()).removeView(TransparentMotherBoard);

            Log.d("DEV", "loadAndAddSheetPage right null page");
            motherBoardContainer.addRightPage(TransparentMotherBoard);
            if (Config.bookBackgroundColor.equalsIgnoreCase("")) {
                TransparentMotherBoard.setBackground(
                        new BitmapDrawable(null, getBackground(
                                TransparentMotherBoard.layoutParams.leftMargin,
                                TransparentMotherBoard.layoutParams.topMargin,
                                TransparentMotherBoard.layoutParams.width,
                                TransparentMotherBoard.layoutParams.height
                        ))
                );
            } else {
                try {
                    TransparentMotherBoard.setBackgroundColor(Color.parseColor(Config.bookBackgroundColor));
                } catch (IllegalArgumentException e) {
                    TransparentMotherBoard.setBackground(
                            new BitmapDrawable(null, getBackground(
                                    TransparentMotherBoard.layoutParams.leftMargin,
                                    TransparentMotherBoard.layoutParams.topMargin,
                                    TransparentMotherBoard.layoutParams.width,
                                    TransparentMotherBoard.layoutParams.height
                            ))
                    );
                }
            }
            if (GlobalSetting.CheckExpireDay == 2 && WatermarkType.equals("TKB")) {//判斷是否需顯示試用期浮水印
                TransparentMotherBoard.hideCenterWaterMark();
            }
        }
        Log.d("play", "end loadAndAddSheetPage");

    }

    /**
     * 依據所選的頁次載入頁面
     */
    public void loadSheetPage(int sheet) {
        // Loads the pages for the sheet without adding them to the container or touching the
        // transparent page.
        sheetToIndex(sheet);
        if (SheetLeftPageIndex >= 0) {
            Log.d("DEV", "loadPage " + SheetLeftPageIndex);
            loadPage(SheetLeftPageIndex);
        }
        if (SheetRightPageIndex >= 0) {
            Log.d("DEV", "loadPage " + SheetRightPageIndex);
            loadPage(SheetRightPageIndex);
        }
    }

/**
 * Runs only while Main.TurnPageEnable is set. Before moving, it uploads the leave record and saves
 * the page's interaction state, except in exam revise mode. In double-page modes, a target already
 * on the current sheet's left or right page is ignored.
 */
public void jumpPage(int sliceID){  //跳到指定投影片
	if(!Main.TurnPageEnable)
		return;
	// When the book has a patch that isn't applied yet, only slices 0 to 2 can be reached. Any
	// higher target shows this dialog and does not move. nextPage applies the same limit when
	// CurrentSlice is 2 or more.
	if(sliceID > 2 && !Main.controller.hasPatch && Main.main.indexXmlPaser.isPatch){
		AlertDialog.Builder adb=new AlertDialog.Builder(activity);
		adb.setMessage("欲觀看完整內容，請先完成教材補充流程");
		adb.setNeutralButton("確定", null);
		adb.setPositiveButton("觀看教學影片", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				Intent i;
                try {
                    // If no installed app can open the link, startActivity throws. The toast
                    // reports that instead of letting the exception end the dialog callback.
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/tutorial"));
                    activity.startActivity(i);
                } catch (Exception e) {
                    new ToastMsg(activity, "沒有對應的程式可開啟");
                }
			}

		});
		adb.show();
		return;
	}
	// Leave and state records are written before the range check below. So they are still sent
	// when the target turns out to be out of range or already shown.
	this.upLoadBooksLeaveTinCan();
	if(GroupExamHandle.isExamReviseMode()==false){
		this.recordCurrentPageInteractionObjectStatus(); //紀錄上一頁的答題等互動物件狀態
	}
	if((sliceID>=0) && (sliceID<this.SliceCount)&&this.SliceCount!=this.CurrentSlice){  //點目錄時，就算已經在該頁，也還是會跳
        if (this.playMode == GlobalSetting.PlayMode.doublePage || this.playMode == GlobalSetting.PlayMode.doublePageExam) {
            // Refreshes SheetLeftPageIndex and SheetRightPageIndex from CurrentSheet before
            // comparing them with the target.
            this.sheetToIndex(CurrentSheet);
            if ((sliceID == SheetLeftPageIndex) || (sliceID == SheetRightPageIndex))
                return;
        }
		//for screenBroadcastObserve
		if(Config.screenSynchronousEnable && (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState== GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
			// The broadcast goes out before CurrentSlice changes. It carries the target index, not
			// the old page.
			this.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage, String.valueOf(sliceID));
		}
		this.videoFullscreenMode = false; // 取消影片全螢幕模式旗標

		Log.i(DEV, "jumpPage to: " + sliceID + "   CurrentSlice: " + CurrentSlice);
		// CurrentSlice must be set before jumpPageReset and onPageIndexChange, which redraw for
		// the new page.
		this.CurrentSlice = sliceID;

		this.motherBoardContainer.jumpPageReset();
		this.onPageIndexChange();
		if(!Config.turnPageKeepScaleEnable)
			this.motherBoardContainer.reStore();
		if(Config.PageTurnEffectSmooth) {
            ((ViewFlipper)this.motherBoardContainer).setOutAnimation(AlphaHideAnimation(450));
            ((ViewFlipper)this.motherBoardContainer).setInAnimation(AlphaShowAnimation(450));
            ((ViewFlipper)this.motherBoardContainer).getInAnimation().setAnimationListener(this.ViewFlipperListener);
            ((ViewFlipper)this.motherBoardContainer).showNext();
        }
		this.releaseVideo();
		this.releaseOrRestoreWhiteBoardObject();
		if(Config.showPageTurnEffect)
			this.pageTurnEffrect.drawBlack();

		// Action code 3 marks a jump. nextPage uses 1 and prevPage uses 2.
		this.upLoadBooksReadTinCan(3, this.CurrentSlice);	//紀錄跳到某頁
	}
}

/**
 * Jumps to the first slice whose sliceIdentifier matches. When none matches, it just turns to the
 * next page. A null identifier matches nothing.
 */
public void jumpPageBySliceIdentifier(String identifier) {
	int sliceIndex = -1;

	for(int i = 0; i < ProcedureSliceList.size(); i++) {
		if(ProcedureSliceList.get(i).sliceIdentifier.equals(identifier)) {
			sliceIndex = i;
			Log.d("LimitedRangeObject", "jump to page " + i);
			break;
		}
	}

	if(sliceIndex != -1) {
		jumpPage(sliceIndex);
	} else {
		nextPage();
	}
}

/**
 * Chooses a normal forward turn when sliceID is the page that turn would reach anyway, and a jump
 * otherwise. On the last slice, asking for SliceCount - 1 goes through nextPage, which then shows
 * the last-page toast.
 */
public void nextPage(int sliceID){  //跳到指定投影片
	boolean canJumpPage = false;

    if(this.CurrentSlice+1 < this.SliceCount) {
        if (this.playMode == GlobalSetting.PlayMode.doublePage || this.playMode == GlobalSetting.PlayMode.doublePageExam) {
            int rightSliceIndex = CurrentSlice + 2 < this.SliceCount ? CurrentSlice + 2 : CurrentSlice + 1;
            int leftSliceIndex = rightSliceIndex % 2 == 0 ? rightSliceIndex - 1 : rightSliceIndex++;
            if ((sliceID == leftSliceIndex) || (sliceID == rightSliceIndex))
                canJumpPage = true;
        }
        else {
            // Single-page mode compares with CurrentSlice + 1 even though nextPage() moves to the
            // next visible page. A hidden next page therefore still leads to nextPage.
            if(sliceID == CurrentSlice + 1) {
                canJumpPage = true;
            }
        }
    } else {
    	if(sliceID == this.SliceCount - 1) {
            canJumpPage = true;
		}
	}

	if(canJumpPage == true) {
		nextPage();
	} else {
		jumpPage(sliceID);
	}
}

/**
 * Checks Config.initialPlayMode, not the current playMode. In double-page layouts the turn is
 * refused when either page on the sheet disables swiping forward. Index values outside the list
 * leave that side unchecked.
 */
public void nextPageWithCustomBehavior() {
	if (Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam) {
		GeneralProcedureSlice leftSlice = null;
		if (this.SheetLeftPageIndex >= 0 && this.SheetLeftPageIndex < ProcedureSliceList.size()) {
			leftSlice = this.ProcedureSliceList.get(this.SheetLeftPageIndex);
		}

		GeneralProcedureSlice rightSlice = null;
		if (this.SheetRightPageIndex >= 0 && this.SheetRightPageIndex < ProcedureSliceList.size()) {
			rightSlice = this.ProcedureSliceList.get(this.SheetRightPageIndex);
		}

		boolean enable = true;
		if (leftSlice != null) {
			if (leftSlice.SwipeToNextSliceEnable == false) {
				enable = false;
			}
		}
		if (rightSlice != null ) {
			if (rightSlice.SwipeToNextSliceEnable == false) {
				enable = false;
			}
		}

		if (enable) {
			this.nextPage();
		} else {
			Log.d(DEV, "Disable to next page on double page mode.");
		}
	} else {
		// Assumes CurrentSlice is a valid index. An empty list throws here.
		GeneralProcedureSlice sliceObj = this.ProcedureSliceList.get(this.CurrentSlice);
		if (sliceObj.SwipeToNextSliceEnable == true) {
			this.nextPage();
		} else {
			Log.d(DEV, "Disable to next page on single page mode.");
		}
	}
}

/**
 * Order of checks: fullscreen video, a running flip animation, the global turn flag, then the
 * patch limit. Any of them ends the call with no state change and no records.
 */
public void nextPage(){
    DebugMessage.informationLog(DEV,"nextPage", "currentSlice=" + CurrentSlice);
	int currentSlice=this.CurrentSlice;
	// do nothing to interrupt
	if(this.videoFullscreenMode == true) {
		return;
	}

	if (Config.showPageTurnEffect && pageTurnEffrect.isFliping()) {
        return;
	}

    if(!Main.TurnPageEnable)
    	return;

    if(CurrentSlice+1>2 && !Main.controller.hasPatch && Main.main.indexXmlPaser.isPatch){		//購物前後翻頁限制
    	AlertDialog.Builder adb=new AlertDialog.Builder(activity);
    	adb.setMessage("欲觀看完整內容，請先完成教材補充流程");
    	adb.setNeutralButton("確定", null);
		adb.setPositiveButton("觀看教學影片", new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which)
			{
				Intent i;
                try {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/tutorial"));
                    activity.startActivity(i);
                } catch (Exception e) {
                    new ToastMsg(activity, "沒有對應的程式可開啟");
                }
			}

		});
		adb.show();
		return;
	}
	if(this.playMode == GlobalSetting.PlayMode.doublePage || this.playMode == GlobalSetting.PlayMode.doublePageExam){
		if(CurrentSlice +1 < SliceCount){
			this.upLoadBooksLeaveTinCan();
			if(GroupExamHandle.isExamReviseMode()==false){
				this.recordCurrentPageInteractionObjectStatus(); //紀錄上一頁的答題等互動物件狀態
			}
			if(Config.turnPageKeepScaleEnable==false)
				this.motherBoardContainer.reStore();
			else
				Main.ScrollView.moveToLeft_Top();
			// Double-page mode moves two slices at a time. Example: CurrentSlice 3 with SliceCount
			// 10 becomes 5, and reads are recorded for 4 and 5. From 8, 8 + 2 >= 10, so it moves
			// one step to 9 and records only 9.
			if(CurrentSlice + 2 >= SliceCount){
				CurrentSlice = CurrentSlice + 1;
				this.upLoadBooksReadTinCan(1, CurrentSlice); //紀錄進入某頁
			}

			else{
				CurrentSlice = CurrentSlice + 2;
				this.upLoadBooksReadTinCan(1, CurrentSlice-1); //紀錄進入某頁
				this.upLoadBooksReadTinCan(1, CurrentSlice); 
			}
			//for screenBroadcastObserve
			if(Config.screenSynchronousEnable  && (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState== GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
				this.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage, String.valueOf(CurrentSlice));
			}
			Log.d("play", "Page CurrentSlice = " + CurrentSlice + "  SliceCount = " + SliceCount);	
			// The turn animation is used only at scale 1.0. A zoomed view falls back to the
			// ViewFlipper path or a plain redraw.
			if(Config.showPageTurnEffect && motherBoardContainer.getScaleRatio() == 1.0){
				if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
					this.onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
				} else {
					this.onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
				}
			}
			else {
				// If the new slice still maps to the current sheet, the page is treated as the
				// last one and only the toast is shown. CurrentSlice has already moved and the
				// read records were already sent by then.
				if(CurrentSheet == this.sheetCalculate(CurrentSlice)){
					new ToastMsg(activity, Config.StringsDic.get("lastPageAlert"));
				}
				else{
					if(Config.PageTurnEffectSmooth){
						this.onPageIndexChange();
						((ViewFlipper)this.motherBoardContainer).setOutAnimation(outToLeftAnimation(450));
						((ViewFlipper)this.motherBoardContainer).setInAnimation(inFromRightAnimation(450));
						((ViewFlipper)this.motherBoardContainer).showNext();
					}
					else {
						this.onPageIndexChange();
					}
				}
			}
		}
		else {
            new ToastMsg(activity, Config.StringsDic.get("lastPageAlert"));
		}
	}
	else{
		// Single-page mode skips hidden slices. A result of -1 or SliceCount or more means no
		// later visible page, which shows the last-page toast.
		int next=this.getVisibleNextPage(CurrentSlice);
		if (next<this.SliceCount&&next!=-1){
			this.upLoadBooksLeaveTinCan();
			if(GroupExamHandle.isExamReviseMode()==false){
				this.recordCurrentPageInteractionObjectStatus(); //紀錄上一頁的答題等互動物件狀態
			}
			if(Config.turnPageKeepScaleEnable==false)
				this.motherBoardContainer.reStore();
			else
				Main.ScrollView.moveToLeft_Top();
			CurrentSlice = next;

			//for screenBroadcastObserve
			if(Config.screenSynchronousEnable && (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender ||GlobalSetting.screenSynObserveState== GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
				this.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage, String.valueOf(CurrentSlice));
			}

			if(Config.showPageTurnEffect && motherBoardContainer.getScaleRatio() == 1.0){
                Log.d("play", "Config.showPageTurnEffect");
                if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
					this.onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
					Log.d("play", "PageTurnSide.rightToLeft  CurrentSlice = " + CurrentSlice);
				} else {
					this.onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
				}
			}
			else if(Config.PageTurnEffectSmooth){
				this.onPageIndexChange();
				((ViewFlipper)this.motherBoardContainer).setOutAnimation(outToLeftAnimation(450));
				((ViewFlipper)this.motherBoardContainer).setInAnimation(inFromRightAnimation(450));
				((ViewFlipper)this.motherBoardContainer).getInAnimation().setAnimationListener(ViewFlipperListener);
				((ViewFlipper)this.motherBoardContainer).showNext();
			}
			else {
				this.onPageIndexChange();
			}
			// The read is recorded after the redraw here, while the double-page branch records
			// before it.
			this.upLoadBooksReadTinCan(1, CurrentSlice); //紀錄進入某頁
		}
		else {
			new ToastMsg(activity, Config.StringsDic.get("lastPageAlert"));
		}
	}
}

/**
 * Mirrors nextPage(int). Example in double-page mode: CurrentSlice 5 gives 3 and 4, and
 * CurrentSlice 6 also gives 3 and 4. So targets on the previous sheet turn back normally, and
 * other targets jump.
 */
public void prevPage(int sliceID){  //跳到前一個可見頁
	boolean canJumpPage = false;

	if(this.CurrentSlice-1 >= 0) {
		if (this.playMode == GlobalSetting.PlayMode.doublePage || this.playMode == GlobalSetting.PlayMode.doublePageExam) {
			int leftSliceIndex = CurrentSlice - 2 < 0 ? CurrentSlice - 1 : CurrentSlice - 2;
			int rightSliceIndex = leftSliceIndex % 2 == 0 ? leftSliceIndex : leftSliceIndex + 1;
			leftSliceIndex = leftSliceIndex % 2 == 0 ? leftSliceIndex - 1 : leftSliceIndex;
			if ((sliceID == leftSliceIndex) || (sliceID == rightSliceIndex))
				canJumpPage = true;
		}
		else {
			if(sliceID == CurrentSlice - 1) {
				canJumpPage = true;
			}
		}
	} else {
		// At slice 0 there is no previous page. Any other target is jumped to, and asking for 0
		// does nothing.
		if(sliceID != 0) {
			jumpPage(sliceID);
		}
		return;
	}

	if(canJumpPage == true) {
		prevPage();
	} else {
		jumpPage(sliceID);
	}
}

/**
 * Same rule as nextPageWithCustomBehavior, using SwipeToPrevSliceEnable.
 */
public void prevPageWithCustomBehavior() {
	if (Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam) {
		GeneralProcedureSlice leftSlice = null;
		if (this.SheetLeftPageIndex >= 0 && this.SheetLeftPageIndex < ProcedureSliceList.size()) {
			leftSlice = this.ProcedureSliceList.get(this.SheetLeftPageIndex);
		}

		GeneralProcedureSlice rightSlice = null;
		if (this.SheetRightPageIndex >= 0 && this.SheetRightPageIndex < ProcedureSliceList.size()) {
			rightSlice = this.ProcedureSliceList.get(this.SheetRightPageIndex);
		}

		boolean enable = true;
		if (leftSlice != null) {
			if (leftSlice.SwipeToPrevSliceEnable == false) {
				enable = false;
			}
		}

		if (rightSlice != null) {
			if (rightSlice.SwipeToPrevSliceEnable == false) {
				enable = false;
			}
		}

		if (enable) {
			this.prevPage();
		} else {
			Log.d(DEV, "Disable to previous page on double page mode.");
		}
	} else {
		GeneralProcedureSlice sliceObj = currentProcedureSlice();
		if (sliceObj.SwipeToPrevSliceEnable == true) {
			this.prevPage();
		} else {
			Log.d(DEV, "Disable to previous page on single page mode.");
		}
	}
}

/**
 * Unlike nextPage, this has no patch limit. In the keep-scale case it also doesn't scroll to the
 * top-left.
 */
public void prevPage(){  //跳到前一個可見頁
    DebugMessage.informationLog(DEV,"prevPage", "currentSlice=" + CurrentSlice);
	int currentSlice=this.CurrentSlice;

	// do nothing to interrupt
	if(this.videoFullscreenMode == true) {
		return;
	}

	if (Config.showPageTurnEffect && pageTurnEffrect.isFliping()) {
		return;
	}

    if(!Main.TurnPageEnable)
    	return;

	if(this.playMode == GlobalSetting.PlayMode.doublePage || this.playMode == GlobalSetting.PlayMode.doublePageExam){
		if(CurrentSlice-1>=0){
			this.upLoadBooksLeaveTinCan();
			if(GroupExamHandle.isExamReviseMode()==false)
				this.recordCurrentPageInteractionObjectStatus(); //紀錄上一頁的答題等互動物件狀態
			if(Config.turnPageKeepScaleEnable==false)
				this.motherBoardContainer.reStore();
			// Example: from slice 1, it steps back one to 0 and records 0. From 5, it moves to 3
			// and records 3 and 4.
			if(CurrentSlice -2 < 0) {
				CurrentSlice = CurrentSlice - 1;
				this.upLoadBooksReadTinCan(2, CurrentSlice);
			}
			else {
				CurrentSlice = CurrentSlice - 2;
				this.upLoadBooksReadTinCan(2, CurrentSlice);
				this.upLoadBooksReadTinCan(2, CurrentSlice + 1);
			}
			//for screenBroadcastObserve
			if(Config.screenSynchronousEnable  &&(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
				this.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage, String.valueOf(CurrentSlice));
			}

			if(Config.showPageTurnEffect && motherBoardContainer.getScaleRatio() == 1.0){
				if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
					// Turn sides are the reverse of nextPage, so going back animates in the
					// opposite direction.
					this.onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
				} else {
					this.onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
				}
			}
			else {
				// If the sheet didn't change, this is the first page. The firstPageAlert string is
				// used when present, with the built-in text as a fallback.
				if(CurrentSheet==this.sheetCalculate(CurrentSlice)) {
					new ToastMsg(activity, Config.StringsDic.containsKey("firstPageAlert") ? Config.StringsDic.get("firstPageAlert") : "此頁為第一頁");	//若沒有firstPage字串的templet則顯示原文
				}
				else{
					if(Config.PageTurnEffectSmooth){
						this.onPageIndexChange();
						((ViewFlipper)this.motherBoardContainer).setOutAnimation(outToRightAnimation(450));
						((ViewFlipper)this.motherBoardContainer).setInAnimation(inFromLeftAnimation(450));
						((ViewFlipper)this.motherBoardContainer).showNext();
					}
					else {
						this.onPageIndexChange();
					}
				}
			}
		}
		else {
			new ToastMsg(activity, Config.StringsDic.containsKey("firstPageAlert") ? Config.StringsDic.get("firstPageAlert") : "此頁為第一頁");	 //若沒有firstPage字串的templet則顯示原文
		}
	}
	else{
		// A negative result means no earlier visible slice, which shows the first-page toast.
		int prev=this.getVisiblePreviousPage(CurrentSlice);
		if (prev>=0){
            this.upLoadBooksLeaveTinCan();
			if(GroupExamHandle.isExamReviseMode()==false)
				this.recordCurrentPageInteractionObjectStatus(); //紀錄上一頁的答題等互動物件狀態
			if(Config.turnPageKeepScaleEnable==false) {
				this.motherBoardContainer.reStore();
			}
			CurrentSlice = prev;
			//for screenBroadcastObserve
			if(Config.screenSynchronousEnable && (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender|| GlobalSetting.screenSynObserveState== GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
				this.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage, String.valueOf(CurrentSlice));
			}

			if(Config.showPageTurnEffect && motherBoardContainer.getScaleRatio() == 1.0){
				if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
					this.onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
				} else {
					this.onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
				}
			}
			else if(Config.PageTurnEffectSmooth) {
				this.onPageIndexChange();
				((ViewFlipper)this.motherBoardContainer).setOutAnimation(outToRightAnimation(450));
				((ViewFlipper)this.motherBoardContainer).setInAnimation(inFromLeftAnimation(450));
				((ViewFlipper)this.motherBoardContainer).getInAnimation().setAnimationListener(ViewFlipperListener);
				((ViewFlipper)this.motherBoardContainer).showPrevious();
			}
			else {
				this.onPageIndexChange();
			}
			this.upLoadBooksReadTinCan(2, CurrentSlice); //紀錄回到某頁
		}
		else {
			new ToastMsg(activity, Config.StringsDic.containsKey("firstPageAlert") ? Config.StringsDic.get("firstPageAlert") : "此頁為第一頁");	//若沒有firstPage字串的templet則顯示原文
		}
	}
}

	// 記錄目前頁面互動物件的作答狀態
	private void recordCurrentPageInteractionObjectStatus() {
		DebugMessage.functionLog(DEV, "recordCurrentPageInteractionObjectStatus");
		HashMap<String, Object> map = new HashMap<>();
		// Drag-and-drop pages also save their connector lines. The map is copied before the
		// slice's own map is cleared, so the saved state is not emptied by that clear.
		if (currentProcedureSlice().FormatterType.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter")) {
			map.put("connectorList", new HashMap<>(ProcedureSliceList.get(CurrentSlice).drawLineRelativeHashMap));
			ProcedureSliceList.get(CurrentSlice).drawLineRelativeHashMap.clear();
			if (((MouseDragDropProcedureSlice) ProcedureSliceList.get(CurrentSlice))
					.hasInteractiveTouchRectangleObjectWithPicture()) {
				HashMap<String, String> draggedObjectInformation = ProcedureSliceList.get(CurrentSlice).draggedObjectInformation;
				// Only entries with a non-null location are copied into draggedObjectLocation. An
				// earlier location for a key is therefore kept when the dragged information has
				// none.
				for (String key : draggedObjectInformation.keySet()) {
					String location = draggedObjectInformation.get(key);
					if (location != null) {
						ProcedureSliceList.get(CurrentSlice).draggedObjectLocation.put(key, location);
					}
				}
				map.put("movingPictureLocationList", ProcedureSliceList.get(CurrentSlice).draggedObjectLocation);
			}
		}
		// Each interaction object is stored under its identifier, and the value's form depends on
		// the type. Touch rectangles store correctAnswer, wrongAnswer or noAnswer. Input
		// rectangles store "correct:" or "wrong:" followed by the typed answer. Limited-range
		// objects are stored only once answered. All other objects store a Boolean.
		if (currentProcedureSlice().interactionObjectList != null) {
			int i = 0;
			for (int index = 0; index < currentProcedureSlice().interactionObjectList.size(); index++) {
				InteractionObject object = currentProcedureSlice().interactionObjectList.get(index);
				if (object instanceof InteractiveTouchRectangleObject) {
					InteractiveTouchRectangleObject touchObject = (InteractiveTouchRectangleObject) object;
					if (object.getCorrect() && touchObject.getAnswered()) {
						map.put(object.getIdentifier(), "correctAnswer");
					} else if (!object.getCorrect() && touchObject.getAnswered()) {
						map.put(object.getIdentifier(), "wrongAnswer");
					} else {
						map.put(object.getIdentifier(), "noAnswer");
					}
				} else if (object instanceof LimitedRangeObject) {
					// A limited-range object that has been answered is always recorded as
					// wrongAnswer, and unanswered ones get no entry at all.
					if (object.getAnswered()) {
						map.put(object.getIdentifier(), "wrongAnswer");
					}
				} else if (object instanceof InteractiveInputRectangleObject) {
					InteractiveInputRectangleObject inputObject = (InteractiveInputRectangleObject) object;
					if (object.getCorrect()) {
						map.put(object.getIdentifier(), "correct:" + inputObject.answer);
					} else {
						map.put(object.getIdentifier(), "wrong:" + inputObject.answer);
					}
				} else if (object.getCorrect()) {
					map.put(object.getIdentifier(), true);
				} else {
					map.put(object.getIdentifier(), false);
				}
			}
			// 記錄此頁是否答錯
			for (; i < currentProcedureSlice().interactionObjectList.size(); i++) {
				InteractionObject object = currentProcedureSlice().interactionObjectList.get(i);
				if (object instanceof InteractionObject) {
					// On drag-and-drop pages only ConnectorObject entries take part in the
					// verdict.
					if (currentProcedureSlice() instanceof MouseDragDropProcedureSlice) {
						if (object instanceof ConnectorObject) {
							if (!object.getCorrect()) {
								GroupExamHandle.notGroupWrongList.put("" + CurrentSlice,
										currentProcedureSlice().Description);
								break;
							}
							GroupExamHandle.notGroupWrongList.put("" + CurrentSlice, "#Correct#");
						}
					} else if (object instanceof LimitedRangeObject) {
						// A limited-range object is correct once it has been picked, which
						// counts as a wrong answer.
						if (object.getCorrect()) {
							GroupExamHandle.notGroupWrongList.put("" + CurrentSlice,
									currentProcedureSlice().Description);
							break;
						}
						GroupExamHandle.notGroupWrongList.put("" + CurrentSlice, "#Correct#");
					} else {
						if (!object.getCorrect()) {
							GroupExamHandle.notGroupWrongList.put("" + CurrentSlice,
									currentProcedureSlice().Description);
							break;
						}
						GroupExamHandle.notGroupWrongList.put("" + CurrentSlice, "#Correct#");
					}
				}
			}
		}
		HashMap allProcduresliceInteractionObjectList = GroupExamHandle.getAllProcduresliceInteractionObjectList();
		// The page map replaces any earlier map for this slice. Both branches store it under the
		// slice index as a string, and nothing is stored when the shared list is null.
		if (allProcduresliceInteractionObjectList != null) {
			if (allProcduresliceInteractionObjectList.containsKey("" + CurrentSlice)) {
				allProcduresliceInteractionObjectList.put("" + CurrentSlice, map);
			} else {
				allProcduresliceInteractionObjectList.put("" + CurrentSlice, map);
			}
		}
	}

	/**
	 * The handler is set before initial() runs, so the background load of this call can report to
	 * it. The other loaders clear it, so a handler left from an earlier load is not called.
	 */
	public MotherBoard loadPage(int index, Handler loadBackgroundFinishHandler) {
		GeneralProcedureSlice slice = ProcedureSliceList.get(index);
		slice.loadBackgroundFinishHandler = loadBackgroundFinishHandler;
		slice.initial(index);
		return slice.motherboard;
	}

	public MotherBoard loadPage(int index) {
		GeneralProcedureSlice slice = ProcedureSliceList.get(index);
		slice.loadBackgroundFinishHandler = null;
		slice.initial(index);
		return slice.motherboard;
	}

	/**
	 * This loads the page without whiteboard objects. loadPageWBObj adds them later to the same
	 * slice.
	 */
	public MotherBoard loadPageWithoutWBObj(int index) {
		GeneralProcedureSlice slice = ProcedureSliceList.get(index);
		slice.loadBackgroundFinishHandler = null;
		slice.initialWithoutWBObj(index);
		return slice.motherboard;
	}

	public void loadPageWBObj(int index) {
		GeneralProcedureSlice slice = ProcedureSliceList.get(index);
		slice.loadBackgroundFinishHandler = null;
		slice.initialWhiteboardObject();
	}

	public void changeMode(GlobalSetting.PlayMode playMode) {
		// Playback is stopped before the mode changes so that nothing keeps playing on pages that
		// are about to be released. It resumes only if the state was play.
		stop();
		this.playMode = playMode;
		motherBoardContainer.ChangeMode(this.playMode);
		if (this.playMode != GlobalSetting.PlayMode.doublePage && this.playMode != GlobalSetting.PlayMode.doublePageExam) {
			initSinglePage();
		} else {
			initDoublePage();
		}
		Log.e("playState", playState.toString());
		if (playState == GlobalSetting.PlayState.play) {
			play();
		} else {
			adjustHintLayout();
		}
	}

	public void InitialChangeMode(GlobalSetting.PlayMode playMode) {
		// When AutoPlayAtStar is set, playback is not stopped here, so the first page can start
		// without a pause.
		if (!AutoPlayAtStar) {
			stop();
		}
		this.playMode = playMode;
		Log.d(DEV, "InitialChangeMode playMode=" + this.playMode);
		motherBoardContainer.ChangeMode(this.playMode);
		releaseVideo();
		releaseOrRestoreWhiteBoardObject();
		if (this.playMode != GlobalSetting.PlayMode.doublePage && this.playMode != GlobalSetting.PlayMode.doublePageExam) {
			initSinglePage();
		} else {
			initDoublePage();
		}
		autoExam();
		DebugMessage.informationLog(DEV, "InitialChangeMode", "after autoExam playMode=" + this.playMode);
		// Interaction on the current page is reset after autoExam has run, and before pages
		// outside the buffer are released.
		ProcedureSliceList.get(CurrentSlice).resetInteraction();
		ReleasePage();
		if (autoplaybgmusic || playState == GlobalSetting.PlayState.play) {
			if (GlobalSetting.backgroundMusicEnable) {
				setBackgroundMusic();
				backgroundMusicController.turnOnSound();
			}
			mediaEventFunction.removeCallbacks();
		}
		if (playState == GlobalSetting.PlayState.play) {
			play();
		}
		playMovie();
		imageCache.releaseMemory();
	}

	public void updateByConfigurationChanged(GlobalSetting.PlayMode playMode, boolean reloadPage) {
		this.playMode = playMode;
		motherBoardContainer.ChangeModeUpdate(this.playMode, reloadPage);
		motherBoardContainer.reSizeBook(1.0);
		if (reloadPage) {
			// 重新載入頁面後還原觸控狀態
			GlobalSetting.CurrentTouchState currentTouchState = Main.controller.currentTouchState;
			if (this.playMode != GlobalSetting.PlayMode.doublePage
					&& this.playMode != GlobalSetting.PlayMode.doublePageExam) {
				initSinglePage();
			} else {
				initDoublePage();
			}
			Main.controller.currentTouchState = currentTouchState;
			Main.controller.adjustTouchState();
		}
	}

	public void initDoublePage() {
		ReleaseAllPage();
		// The sheet is derived from the current slice. The neighbouring sheets are only loaded,
		// while the current sheet is also added to the container.
		CurrentSheet = sheetCalculate(CurrentSlice);
		loadSheetPage(CurrentSheet - 1);
		loadSheetPage(CurrentSheet + 1);
		loadAndAddSheetPage(CurrentSheet);
	}

	public void initSinglePage() {
		ReleaseAllPage();
		// A pending interactive page takes priority over CurrentSlice. It is consumed once and
		// reset to -1 so that later initialisations do not jump back to it.
		if (InteractSlice != -1) {
			CurrentSlice = InteractSlice;
			InteractSlice = -1;
		}
		Log.d("rotate", "CurrentSlice=" + CurrentSlice + "   InteractSlice=" + InteractSlice);
		motherBoardContainer.removeRightPage();
		motherBoardContainer.removeLeftPage();
		Log.d(DEV, "initSinglePage CurrentSlice=" + CurrentSlice);
		// 預先載入前後緩衝頁
		if (!Config.loadCurrentWhiteboardObjectEnable && Config.bufferPage != 0) {
			int visiblePreviousPage = getVisiblePreviousPage(CurrentSlice);
			int visibleNextPage = getVisibleNextPage(CurrentSlice);
			if (visiblePreviousPage != -1) {
				loadPage(visiblePreviousPage);
			}
			if (visibleNextPage != -1) {
				loadPage(visibleNextPage);
			}
		}
		if (playState == GlobalSetting.PlayState.play && CurrentSlice == SliceCount) {
			Log.d("DEV", "New loadPage 0");
		}
		// The current page is loaded after the neighbours and is the only one added to the
		// container.
		motherBoardContainer.addPage(loadPage(CurrentSlice));
		if (playState.equals(GlobalSetting.PlayState.play)) {
			if (GlobalSetting.backgroundMusicEnable) {
				setBackgroundMusic();
				backgroundMusicController.turnOnSound();
			}
			mediaEventFunction.removeCallbacks();
			play();
		}
		Log.d(DEV, "initSinglePage");
		autoPlayAnimation();
		startAction();
	}

	public void resetInteraction() {
		DebugMessage.functionLog(DEV, "resetInteraction");
		for (int i = 0; i < ProcedureSliceList.size(); i++) {
			ProcedureSliceList.get(i).resetInteraction();
		}
	}

	// 釋放緩衝範圍以外的頁面
	public void ReleasePage() {
		DebugMessage.functionLog(DEV, "ReleasePage");
		int visiblePreviousPage = getVisiblePreviousPage(CurrentSlice);
		int visibleNextPage = getVisibleNextPage(CurrentSlice);
		int i = 0;
		if (playMode != GlobalSetting.PlayMode.doublePage && playMode != GlobalSetting.PlayMode.doublePageExam) {
			// When only the current page keeps whiteboard objects, every other page is released,
			// whatever the buffer size.
			if (Config.loadCurrentWhiteboardObjectEnable) {
				for (; i < ProcedureSliceList.size(); i++) {
					if (i != CurrentSlice) {
						ProcedureSliceList.get(i).release();
					}
				}
			} else {
				for (; i < ProcedureSliceList.size(); i++) {
					if (i != CurrentSlice && i != visiblePreviousPage && i != visibleNextPage) {
						ProcedureSliceList.get(i).release();
					}
				}
			}
		} else {
			// The left and right page indexes are refreshed from CurrentSheet before they are used
			// as bounds.
			sheetToIndex(CurrentSheet);
			for (; i < ProcedureSliceList.size(); i++) {
				if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
					// With TurnLeft, pages from SheetLeftPageIndex - 2*bufferPage to
					// SheetRightPageIndex + 2*bufferPage are kept. For example, with left 4, right
					// 5 and bufferPage 1, pages 2 to 7 stay. An index of -1 leaves that side
					// unbounded.
					if (SheetLeftPageIndex == -1 || i >= SheetLeftPageIndex - Config.bufferPage * 2) {
						if (SheetRightPageIndex == -1 || i <= SheetRightPageIndex + Config.bufferPage * 2) {
							continue;
						}
					}
					// 重複播放時保留第一頁
					if (SheetLeftPageIndex != ProcedureSliceList.size() - 1
							&& SheetRightPageIndex != ProcedureSliceList.size() - 1 || !Config.autoPlayRepeat) {
						ProcedureSliceList.get(i).release();
					} else if (i != 0) {
						ProcedureSliceList.get(i).release();
					}
				} else {
					// Without TurnLeft, the page order is mirrored. Pages from SheetRightPageIndex
					// - 2*bufferPage to SheetLeftPageIndex + 2*bufferPage are kept.
					if (SheetLeftPageIndex == -1 || i <= SheetLeftPageIndex + Config.bufferPage * 2) {
						if (SheetRightPageIndex == -1 || i >= SheetRightPageIndex - Config.bufferPage * 2) {
							continue;
						}
					}
					ProcedureSliceList.get(i).release();
				}
			}
		}
	}

	public void release() {
		if (Config.bookCountEnable) {
			new BookReadCountThreadV2(activity, Main.startBookTime);
		}
		if (Config.isExecutiveYuan) {
			saveUserCreateObject(true);
		}
		if (Config.SenserEnable) {
			sensorObject.stopSensor();
		}
		if (Config.useMicroPhone) {
			audioObject.stop();
			audioObject = null;
		}
		if (GlobalSetting.webCamView != null) {
			GlobalSetting.webCamView.release();
			GlobalSetting.webCamView = null;
		}
		if (goezbController != null) {
			goezbController.release();
			goezbController = null;
		}
		// Any exception while stopping the answer-message player is ignored, so the rest of the
		// teardown still runs.
		try {
			if (mediaPlayerForAnswerMessage != null && mediaPlayerForAnswerMessage.isPlaying()) {
				mediaPlayerForAnswerMessage.stop();
				mediaPlayerForAnswerMessage = null;
			}
		} catch (Exception e) {}
		// 刪除未儲存的資源檔
		if (unsavedExternalFileList != null) {
			for (int i = 0; i < unsavedExternalFileList.size(); i++) {
				if (unsavedExternalFileList.get(i).exists()) {
					unsavedExternalFileList.get(i).delete();
				}
			}
			unsavedExternalFileList.clear();
			unsavedExternalFileList = null;
		}
		if (shouldBeDeletedExternalFileList != null) {
			shouldBeDeletedExternalFileList.clear();
			shouldBeDeletedExternalFileList = null;
		}
		if (unsavedExternalUserCreateObjectList != null) {
			for (int i = 0; i < unsavedExternalUserCreateObjectList.size(); i++) {
				if (deleteUnsavedUserCreateObject(unsavedExternalUserCreateObjectList.get(i))) {
					i--;
				}
			}
			unsavedExternalUserCreateObjectList.clear();
			unsavedExternalUserCreateObjectList = null;
		}
		QuestionBaseDictionary = null;
		questionList = null;
		singleRowMenuAdapter = null;
		if (motherBoardContainer != null) {
			motherBoardContainer.removeAllViews();
			motherBoardContainer = null;
		}
		// Each player is stopped in its own try block. A controller or player that is missing only
		// logs an error and does not stop the remaining cleanup.
		try {
			backgroundMusicController.SoundPlayer.stop();
		} catch (Exception e) {
			Log.e(DEV, "onKeyDown  Exception\ncontroller.backgroundMusicController.SoundPlayer e=" + e.toString());
		}
		try {
			mediaPlayController.SoundPlayer.stop();
		} catch (Exception e) {
			Log.e(DEV, "onKeyDown  Exception\ncontroller.mediaPlayController.SoundPlayer e=" + e.toString());
		}
		try {
			additionMusicController.SoundPlayer.stop();
		} catch (Exception e) {
			Log.e(DEV, "onKeyDown  Exception\ncontroller.additionMusicController.SoundPlayer e=" + e.toString());
		}
		// These static settings are shared beyond this book, so they are reset here to stop them
		// carrying over into the next book.
		GlobalSetting.CheckExpireDay = -1;
		Config.examinesRecord = false;
		GlobalSetting.isRandomQuestion = false;
		// onDestroy runs before the pages and lists are released.
		onDestroy();
		ReleaseAllPage();
		FinishAllList();
		if (recordOperation != null) {
			recordOperation.release();
			recordOperation = null;
		}
		if (Main.ScrollView != null) {
			Main.ScrollView.removeAllViews();
			Main.ScrollView = null;
		}
		if (teachingCloudController != null && teachingCloudController.studentAnswerStateView != null) {
			teachingCloudController.studentAnswerStateView.stopGetNonAnswerStudentListThread();
		}
		if (interactiveTouchRectangleAlphaObjectList != null) {
			interactiveTouchRectangleAlphaObjectList.clear();
			interactiveTouchRectangleAlphaObjectList = null;
		}
		if (Main.controller.countingDownLayout != null) {
			Main.controller.countingDownLayout.stopTimer();
		}
		if (allStickyObjectSizeBeforeChangeOrient != null) {
			allStickyObjectSizeBeforeChangeOrient.clear();
			allStickyObjectSizeBeforeChangeOrient = null;
		}
		System.gc();
	}

	public boolean deleteUnsavedUserCreateObject(UserCreateObject target) {
		// The view is removed from the section first, then the object is removed from the
		// section's object list.
		imageSection.removeView((View) target);
		if (imageSection.userCreateObjectList.contains(target)) {
			imageSection.userCreateObjectList.remove(target);
		}
		// The value returned is only the result of deleting the external source file. Removing the
		// view and the dictionary entry does not affect it.
		boolean deleteExternalSourceFile = deleteExternalSourceFile(target);
		if (imageSection.whiteboardObjectDictionaryArray != null) {
			for (int i = 0; i < imageSection.whiteboardObjectDictionaryArray.size(); i++) {
				String identifier = null;
				// Only the first dictionary entry whose Identifier matches is removed. Entries
				// without an Identifier key are skipped.
				if (imageSection.whiteboardObjectDictionaryArray.get(i).containsKey("Identifier")) {
					identifier = imageSection.whiteboardObjectDictionaryArray.get(i).get("Identifier").toString();
				}
				if (identifier != null && identifier.equals(target.getIdentifier())) {
					imageSection.whiteboardObjectDictionaryArray.remove(i);
					break;
				}
			}
		}
		// Any exception from erase() is ignored, so the return value still reflects the file
		// deletion.
		try {
			target.erase();
		} catch (Exception e) {}
		return deleteExternalSourceFile;
	}

  public void ReleaseAllPage() {
    try {
      Log.d(DEV, "ReleaseAllPage");
      // A slice that throws while releasing stops the loop, and the remaining slices are left
      // unreleased.
      for (int i = 0; i < ProcedureSliceList.size(); i++) {
        ProcedureSliceList.get(i).release();
      }
    } catch (Exception e) {
    }
  }

  public void FinishAllList() {
    try {
      Log.d(DEV, "FinishAllList");
      for (int i = 0; i < ProcedureSliceList.size(); i++) {
        ProcedureSliceList.get(i).clearAllList();
        ProcedureSliceList.get(i).releaseAllList();
      }
      // After FinishAllList, ProcedureSliceList and thumbnailView are null. Any later call that
      // uses them throws a NullPointerException.
      ProcedureSliceList.clear();
      ProcedureSliceList = null;

      if (wrongQuestionView != null) {
        wrongQuestionView.release();
      }
      wrongQuestionView = null;

      if (examRevisedView != null) {
        examRevisedView.release();
      }
      examRevisedView = null;

      countingDownLayout = null;
      // Only thumbnails that are RelativeLayouts have their children removed. Other view types are
      // skipped by the ClassCastException catch.
      for (View view : thumbnailView.values()) {
        try {
          ((RelativeLayout) view).removeAllViews();
        } catch (ClassCastException e) {
        }
      }
      thumbnailView.clear();
      thumbnailView = null;

    } catch (Exception e) {
      Log.e(DEV, "Exception: " + e.toString());
    }
  }

  public void onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide side) {
    // Only a change of sheet runs the flip animation. If the target slice is still on the current
    // sheet, the page index is updated directly without an effect.
    if (CurrentSheet != sheetCalculate(CurrentSlice)) {
      // Buttons are disabled before the snapshots are taken, so a second tap cannot start another
      // flip while this one is being set up.
      buttonController.setEnableButton(false);
      Bitmap oldPage;
      Bitmap oldOtherPage;
      Bitmap newPage;
      Bitmap newOtherPage;
      if (side == GlobalSetting.PageTurnSide.rightToLeft) {
        // The old pages must be captured before sheetToIndex moves the sheet. After that call,
        // getRightPage and getLeftPage return the new sheet's pages.
        oldPage = loadBitmapFromView(getRightPage());
        oldOtherPage = loadBitmapFromView(getLeftPage());
        if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
          // Which neighbouring sheet a right-to-left swipe opens depends on the book's turn side.
          // TurnLeft advances the sheet and TurnRight goes back.
          sheetToIndex(CurrentSheet + 1);
        } else {
          sheetToIndex(CurrentSheet - 1);
        }
        releaseVideo();
        releaseOrRestoreWhiteBoardObject();
        newPage = loadBitmapFromView(getLeftPage());
        newOtherPage = loadBitmapFromView(getRightPage());
        // An index of -1 means the sheet has no right page, so the container drops it instead of
        // showing the old content.
        if (SheetRightPageIndex == -1) {
          motherBoardContainer.removeRightPage();
        }
      } else {
        // These logs use the literal tag "DEV", not the DEV field, so they do not appear under the
        // Controller tag.
        Log.d("DEV", "loadBitmapFromView Page " + SheetLeftPageIndex);
        oldPage = loadBitmapFromView(getLeftPage());
        Log.d("DEV", "loadBitmapFromView Page " + SheetRightPageIndex);
        oldOtherPage = loadBitmapFromView(getRightPage());
        if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
          sheetToIndex(CurrentSheet - 1);
        } else {
          sheetToIndex(CurrentSheet + 1);
        }
        releaseVideo();
        Log.d("DEV", "loadBitmapFromView Page " + SheetRightPageIndex);
        newPage = loadBitmapFromView(getRightPage());
        Log.d("DEV", "loadBitmapFromView Page " + SheetLeftPageIndex);
        newOtherPage = loadBitmapFromView(getLeftPage());
        // An index of -1 means the sheet has no left page at this end of the book.
        if (SheetLeftPageIndex == -1) {
          motherBoardContainer.removeLeftPage();
        }
      }

      // The live pages are hidden while the bitmap animation plays over them. The flip effect is
      // responsible for making them visible again.
      motherBoardContainer.setPageVisibility(View.INVISIBLE);
      pageTurnEffrect.setTurnPageImage(oldPage, oldOtherPage, newPage, newOtherPage);
      pageTurnEffrect.flipping = true;
      pageTurnEffrect.side = side;
      // Recycles only copies (createImageWhenLoadViewImage), never the pages' own pictures.
      pageTurnEffrect.flip(false);
    } else {
      onPageIndexChange();
    }
  }

  //翻页效果

  /**
   * 单页模式下翻页效果
   * @param side 滑动方向
   *
   */
  public void onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide side) {
    // 关闭按钮，以免快速按动按钮点击翻页效果冲突
    buttonController.setEnableButton(false);
    //关闭视频和音频
    releaseVideo();
    // Video and whiteboard objects are released before the snapshots are taken, so the captured
    // bitmaps match the page state after release.
    releaseOrRestoreWhiteBoardObject();

    Bitmap oldPageHalf = null;
    Bitmap oldPageOtherHalf = null;
    Bitmap newPageHalf = null;
    Bitmap newPageOtherHalf = null;

    if (side == GlobalSetting.PageTurnSide.rightToLeft) {
      int VsiblePreviousPage;
      if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
        // With TurnLeft, a right-to-left swipe comes from the previous visible slice. If there is
        // none, the previous index is used. At slice 0 this gives -1.
        VsiblePreviousPage = getVisiblePreviousPage(CurrentSlice);
        if (VsiblePreviousPage == -1) {
          VsiblePreviousPage = CurrentSlice - 1;
        }
      } else {
        // With TurnRight, the same swipe comes from the next visible slice. If there is none, the
        // current slice is used.
        VsiblePreviousPage = getVisibleNextPage(CurrentSlice);
        if (VsiblePreviousPage == -1) {
          VsiblePreviousPage = CurrentSlice;
        }
      }
      // During repeating auto-play, an index of -1 wraps to the last slice. For example, with
      // SliceCount 10 it becomes 9. Outside this mode, -1 would reach ProcedureSliceList.get and
      // throw.
      if (Config.autoPlayRepeat && playState == GlobalSetting.PlayState.play) {
        if (VsiblePreviousPage == -1) {
          VsiblePreviousPage = SliceCount - 1;
        }
      }
      // 获取翻页前页面
      Bitmap oldPage;
      // With flipPageUsingRatio set, the snapshot is taken at Config.flipPageRatio instead of full
      // size, which reduces bitmap memory during the flip.
      if (Config.flipPageUsingRatio) {
        oldPage = loadBitmapFromView(
            ProcedureSliceList.get(VsiblePreviousPage).motherboard,
            Config.flipPageRatio);
      } else {
        oldPage = loadBitmapFromView(
            ProcedureSliceList.get(VsiblePreviousPage).motherboard);
      }

      if (oldPage != null) {
        try {
          // A cover page, which is the first slice for TurnLeft and the last slice for TurnRight,
          // fills only half the container. It is scaled into one half instead of being split. For
          // example, a 1200-wide container with a 1200-wide snapshot gives an x scale of 600 /
          // 1200 = 0.5.
          if (Config.singlePageHalfPage && ((Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft
              && VsiblePreviousPage == 0) ||
              (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnRight
                  && VsiblePreviousPage == SliceCount - 1))) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) motherBoardContainer.getWidth() / 2 / oldPage.getWidth(),
                (float) motherBoardContainer.getHeight() / oldPage.getHeight());
            oldPageHalf = Bitmap.createBitmap(oldPage, 0, 0, oldPage.getWidth(),
                oldPage.getHeight(), matrix, true);
          } else {
            // 截取右半页
            oldPageHalf = Bitmap.createBitmap(oldPage, oldPage.getWidth()
                / 2, 0, oldPage.getWidth() / 2, oldPage.getHeight());
            // 截取左半页
            oldPageOtherHalf = Bitmap.createBitmap(oldPage, 0, 0, oldPage.getWidth()
                / 2, oldPage.getHeight());
          }
        } catch (OutOfMemoryError e) {
          // If the allocation fails, the cache is released and the halves that were not created
          // stay null. The flip still runs with whichever halves exist.
          Log.d("onLowMemory", "ReleaseCachedImage");
          imageCache.releaseMemory();
        }
      }

      Log.d("DEV", "loadBitmapFromView Page " + CurrentSlice);
      // 获取翻页后页面
      Bitmap newPage;
      if (Config.flipPageUsingRatio) {
        newPage = loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard,
            Config.flipPageRatio);
      } else {
        newPage = loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard);
      }
      if (newPage != null) {
        try {
          // The cover test for the new page is the mirror of the test above. A TurnLeft book ends
          // on its last slice and a TurnRight book ends on slice 0.
          if (Config.singlePageHalfPage && ((Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft
              && CurrentSlice == SliceCount - 1) ||
              (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnRight
                  && CurrentSlice == 0))) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) motherBoardContainer.getWidth() / 2 / newPage.getWidth(),
                (float) motherBoardContainer.getHeight() / newPage.getHeight());
            newPageHalf = Bitmap.createBitmap(newPage, 0, 0, newPage.getWidth(),
                newPage.getHeight(), matrix, true);
          } else {
            // 截取左半页
            newPageHalf = Bitmap.createBitmap(newPage, 0, 0,
                newPage.getWidth() / 2, newPage.getHeight());
            // 截取右半页
            newPageOtherHalf = Bitmap.createBitmap(newPage, newPage.getWidth()
                / 2, 0, newPage.getWidth() / 2, newPage.getHeight());
          }
        } catch (OutOfMemoryError e) {
          Log.d("onLowMemory", "ReleaseCachedImage");
          imageCache.releaseMemory();
        }
      }

    } else {
      int VsiblePreviousPage;
      if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
        VsiblePreviousPage = getVisibleNextPage(CurrentSlice);
        // For a left-to-right swipe the roles swap. TurnLeft comes from the next visible slice and
        // TurnRight comes from the previous one, with the same fallbacks as the other branch.
        if (VsiblePreviousPage == -1) {
          VsiblePreviousPage = CurrentSlice;
        }
      } else {
        VsiblePreviousPage = getVisiblePreviousPage(CurrentSlice);
        if (VsiblePreviousPage == -1) {
          VsiblePreviousPage = CurrentSlice - 1;
        }
      }

      // In this direction there is no auto-play wrap. If the fallback gives -1,
      // ProcedureSliceList.get will throw.
      Log.d("DEV", "loadBitmapFromView Page " + VsiblePreviousPage);

      // 获取翻页前页面
      Bitmap oldPage;
      if (Config.flipPageUsingRatio) {
        oldPage = loadBitmapFromView(
            ProcedureSliceList.get(VsiblePreviousPage).motherboard,
            Config.flipPageRatio);
      } else {
        oldPage = loadBitmapFromView(
            ProcedureSliceList.get(VsiblePreviousPage).motherboard);
      }
      if (oldPage != null) {
        try {
          // Here the old page's cover check uses the opposite ends from the right-to-left branch,
          // because the swipe runs the other way.
          if (Config.singlePageHalfPage && ((Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft
              && VsiblePreviousPage == SliceCount - 1) ||
              (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnRight
                  && VsiblePreviousPage == 0))) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) motherBoardContainer.getWidth() / 2 / oldPage.getWidth(),
                (float) motherBoardContainer.getHeight() / oldPage.getHeight());
            oldPageHalf = Bitmap.createBitmap(oldPage, 0, 0, oldPage.getWidth(),
                oldPage.getHeight(), matrix, true);
          } else {
            // 截取左半页
            oldPageHalf = Bitmap.createBitmap(oldPage, 0, 0,
                oldPage.getWidth() / 2, oldPage.getHeight());
            // 截取右半页
            oldPageOtherHalf = Bitmap.createBitmap(oldPage, oldPage.getWidth()
                / 2, 0, oldPage.getWidth() / 2, oldPage.getHeight());
          }
        } catch (OutOfMemoryError e) {
          Log.d("onLowMemory", "ReleaseCachedImage");
          imageCache.releaseMemory();
        }
      }

      Log.d("DEV", "loadBitmapFromView Page " + CurrentSlice);
      // 获取翻页后页面
      Bitmap newPage;
      if (Config.flipPageUsingRatio) {
        newPage = loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard,
            Config.flipPageRatio);
      } else {
        newPage = loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard);
      }
      if (newPage != null) {
        try {
          if (Config.singlePageHalfPage && ((Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft
              && CurrentSlice == 0) ||
              (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnRight
                  && CurrentSlice == SliceCount - 1))) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) motherBoardContainer.getWidth() / 2 / newPage.getWidth(),
                (float) motherBoardContainer.getHeight() / newPage.getHeight());
            newPageHalf = Bitmap.createBitmap(newPage, 0, 0, newPage.getWidth(),
                newPage.getHeight(), matrix, true);
          } else {
            // 截取右半页
            newPageHalf = Bitmap.createBitmap(newPage, newPage.getWidth()
                / 2, 0, newPage.getWidth() / 2, newPage.getHeight());
            // 截取左半页
            newPageOtherHalf = Bitmap.createBitmap(newPage, 0, 0, newPage.getWidth()
                / 2, newPage.getHeight());
          }
        } catch (OutOfMemoryError e) {
          Log.d("onLowMemory", "ReleaseCachedImage");
          imageCache.releaseMemory();
        }
      }

    }

    //隐藏板块
    motherBoardContainer.setPageVisibility(View.INVISIBLE);
    // 显示翻页页面
    pageTurnEffrect.setTurnPageImage(oldPageHalf, oldPageOtherHalf, newPageHalf, newPageOtherHalf);
    // 标记正在翻页
    pageTurnEffrect.flipping = true;
    // 设置翻页方向
    pageTurnEffrect.side = side;
    // 开始翻页
    pageTurnEffrect.flip(true);

  }

	/**
	 * Runs on every page turn, in this order: stop what belongs to the old page, record the new
	 * page as read, load the page(s) for the new index, then start the new page. Skipping the
	 * teardown steps leaves the old page's sound, timers, sensor or touch helpers running after
	 * the new page is shown.
	 */
	public void onPageIndexChange() {
		DebugMessage.informationLog(DEV, "onPageIndexChange", "CurrentSlice="+CurrentSlice);
		gravitySensorStop();
		stopAnimation();
		stopAction();
		hideCreateExamBoard();

		if(Config.enableMediaPlayView) {
			additionMusicController.onMediaPlayerViewCloseClick();
		}


		// Stop Additional File Animation
		int pre_i = getVisiblePreviousPage(CurrentSlice);
		int next_i = getVisibleNextPage(CurrentSlice);
		int i = CurrentSlice;
		int[] possibleShowObjectList = new int[] {pre_i, next_i, i, i - 1, i + 1};
		for (int f = 0; f < possibleShowObjectList.length; f++) {
			if(possibleShowObjectList[f]!=-1 &&
					null != indexOfImageSection.get(possibleShowObjectList[f])) {
				ImageSection imageSection = indexOfImageSection.get(possibleShowObjectList[f]);

				if(indexOfImageSection.get(possibleShowObjectList[f])
						.isPlayingAdditionalFileObject){

					if(null != imageSection.whiteBoardObjectList){
						for(int j=0;j<imageSection.whiteBoardObjectList.size();j++){
							Object it = imageSection.whiteBoardObjectList.get(j);
							if(it instanceof AdditionalFileObject){
								((AdditionalFileObject)it).setBackgroundColor(Color.TRANSPARENT);
							}
						}
					}

					imageSection.isPlayingAdditionalFileObject = false;
				}
			}
		}

		/**
		 * 現在頁面 Pause
		 */
		if (Main.hyperLinkObjectWithYoutbePlayer != null) {
			Main.hyperLinkObjectWithYoutbePlayer.pauseYoutubePlayer();
		}
		// The cached section follows CurrentSlice; it is reassigned here before the page-specific
		// steps below run.
		imageSection = indexOfImageSection.get(CurrentSlice);

		if(mediaRecorderClass != null){
			mediaRecorderClass.endRecord();
			mediaRecorderClass = null;
		}

		// 記錄 buttonController 之按鈕狀態
		buttonController.buttonImageControl(null);
		buttonController.setBookStateByToolBarButtonState(null);

		/**
		 * 字幕改變
		 */
		if (Main.hasSubtitle) {
			if (subtitleView.getSubtitleDictionary() != null &&
					subtitleView.getSubtitleDictionary().size() > 0) {
				subtitleView.setSubtitle(subtitleView.getSubtitleDictionary().get(CurrentSlice));
			}
		}
		// 翻頁時,更新閱讀過的頁數
		if (Main.bookData != null) {
			// The read list is stored as one comma-separated string of page indices, for example
			// "0,1,2".
			String[] readPageList;
			int[] index = new int[]{-1, -1};
			readPageList = Main.bookData.getReadPage().split(",");

			// String.split always returns at least one element, so this branch is the one taken in
			// practice; an empty stored string yields [""], which matches no index, so new pages
			// are still appended after it.
			if (readPageList != null && readPageList.length != 0) {
				// In double-page modes a sheet shows an odd page with the following even page, and
				// page 0 stands alone. Example: CurrentSlice 4 marks 3 and 4; CurrentSlice 3 marks
				// 3 and 4 when SliceCount > 4, otherwise only 3.
				if (playMode.equals(GlobalSetting.PlayMode.doublePage) || playMode.equals(GlobalSetting.PlayMode.doublePageExam)) {
					if (CurrentSlice % 2 == 0) {
						if (CurrentSlice == 0) {
							index[0] = 0;
						} else {
							index[0] = CurrentSlice - 1;
							index[1] = CurrentSlice;
						}
					} else {
						if (CurrentSlice + 1 < SliceCount) {
							index[0] = CurrentSlice;
							index[1] = CurrentSlice + 1;
						} else {
							index[0] = CurrentSlice;
						}
					}
				} else {
					index[0] = CurrentSlice;
				}


				// An index is appended only when the scan reaches the last entry without a match,
				// so duplicates are not added. Each append also writes the book record to the
				// database.
				for (int l = 0; l < index.length; l++) {
					if (index[l] == -1) {
						continue;
					} else {
						for (int k = 0; k < readPageList.length; k++) {
							if (readPageList[k].equals(Integer.toString(index[l]))) {
								break;
							} else if (k == readPageList.length - 1) {
								Main.bookData.setReadPage(Main.bookData.getReadPage() + "," + Integer.toString(index[l]));
								SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, Main.bookData);
							}
						}
					}
				}
			} else {
				// Same sheet pairing as above, but the read list is replaced instead of appended
				// to.
				if (playMode.equals(GlobalSetting.PlayMode.doublePage) || playMode.equals(GlobalSetting.PlayMode.doublePageExam)) {
					if (CurrentSlice % 2 == 0) {
						if (CurrentSlice == 0) {
							index[0] = 0;
						} else {
							index[0] = CurrentSlice - 1;
							index[1] = CurrentSlice;
						}
					} else {
						if (CurrentSlice + 1 < SliceCount) {
							index[0] = CurrentSlice;
							index[1] = CurrentSlice + 1;
						} else {
							index[0] = CurrentSlice;
						}
					}

					if (index[1] != -1) {
						Main.bookData.setReadPage(Integer.toString(index[0]) + "," + Integer.toString(index[1]));
					} else {
						Main.bookData.setReadPage(Integer.toString(index[0]));
					}
				} else {
					Main.bookData.setReadPage(Integer.toString(CurrentSlice));
				}

				SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, Main.bookData);
			}
			if (chapterMenu != null) {
				chapterMenuAdapter.notifyDataSetChanged();
			}
		}

		closeMultiDrawingBoard();
		if (screenShotTimer != null) {
			screenShotTimer.cancel();
			screenShotTimer.purge();
			screenShotTimer = null;
		}

		InteractSlice = -1;

		// Pending timers and sounds are cleared before autoExam and the page load, so nothing
		// queued for the old page fires on the new one.
		CommonThread.CancelNextPageTimer();
		/**
		 * 音效地端及非地端播放 STOP
		 */
		mediaPlayController.stopSound();

		additionMusicController.stopSound();


		//頁面輔助TouchRect
		motherBoardTouchRectEventEnable = false;
		//頁面輔助MouseDragDrop
		motherBoardMouseDragDropEventEnable = false;

		//雙頁左側頁面輔助TouchRect
		doublePageLeftMotherBoardTouchRectEventEnable = false;
		//雙頁左側頁面輔助MouseDragDrop
		doublePageLeftMotherBoardMouseDragDropEventEnable = false;
		//雙頁右側頁面輔助TouchRect
		doublePageRightMotherBoardTouchRectEventEnable = false;
		//雙頁右側頁面輔助MouseDragDrop
		doublePageRightMotherBoardMouseDragDropEventEnable = false;

		autoExam();

		/**
		 * 根據不同的 playMode 載入不同個數的 page
		 */
		if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
			Log.d("play", "CurrentSlice=" + CurrentSlice + "  CurrentSheet=" + CurrentSheet
					+ "   sheetCalculate(CurrentSlice)=" + sheetCalculate(CurrentSlice));
			// A sheet is reloaded only when the new slice falls on a different sheet; turning to
			// the other half of the same spread keeps the loaded pages. The neighbouring sheets
			// are preloaded, skipping sheet -1 before the first.
			if (CurrentSheet != sheetCalculate(CurrentSlice)) {
				CurrentSheet = sheetCalculate(CurrentSlice);

				/** 頁面類型決定 */
				loadAndAddSheetPage(CurrentSheet);

				//預載前一張Sheet頁面
				if (CurrentSheet - 1 != -1) {
					loadSheetPage(CurrentSheet - 1);
				}

				//預載後一張Sheet頁面
				loadSheetPage(CurrentSheet + 1);
			}
		} else {
			// With loadCurrentWhiteboardObjectEnable set, the page is added without its whiteboard
			// objects, neighbours are not buffered and onPageIndexChangeStart is not called here,
			// so the start step must then be triggered from elsewhere.
			if (Config.loadCurrentWhiteboardObjectEnable) {
				motherBoardContainer.addPage(loadPageWithoutWBObj(CurrentSlice));
			} else {
				motherBoardContainer.addPage(loadPage(CurrentSlice));
			}
			if (Config.bufferPage > 0 && !Config.loadCurrentWhiteboardObjectEnable) {
				pre_i = getVisiblePreviousPage(CurrentSlice);
				next_i = getVisibleNextPage(CurrentSlice);
				if (pre_i != -1) {
					loadPage(pre_i);
				}
				if (next_i != -1) {
					loadPage(next_i);
				}
			}
		}

		if (!Config.loadCurrentWhiteboardObjectEnable) {
			onPageIndexChangeStart();
		}

	}

	/**
	 * Returns the nearest index below thatPage that is not hidden, or -1 when none exists, because
	 * the loop ends one past index 0. Example: with page 2 hidden, getVisiblePreviousPage(3)
	 * returns 1.
	 */
	private int getVisiblePreviousPage(int thatPage) {
		thatPage--;
		while (thatPage >= 0) {
			if (!Main.bookSettingController.isHiddenPage(thatPage)) {
				break;
			}
			thatPage--;
		}
		return thatPage;
	}

	/**
	 * Returns the nearest index above thatPage that is not hidden, or -1 when the search reaches
	 * SliceCount.
	 */
	private int getVisibleNextPage(int thatPage) {
		thatPage++;
		while (thatPage < SliceCount) {
			if (!Main.bookSettingController.isHiddenPage(thatPage)) {
				break;
			}
			thatPage++;
		}
		if(thatPage >= SliceCount){
			thatPage = -1;
		}
		return thatPage;
	}

	/**
	 * Second half of a page turn: releases the old page, resets interaction and recording state,
	 * then starts music, video, animation, microphone and sensors for the page that is now
	 * current.
	 */
	public void onPageIndexChangeStart() {
		DebugMessage.informationLog(DEV, "onPageIndexChangeStart", "CurrentSlice="+CurrentSlice);

		ReleasePage();
		autoExam();
		/**
		 * adjustHintLayout 調整Image 相對應的 Interaction Object及Text
		 * 刷新 Slice 對於 Hint 所記錄的座標資訊，並呼叫參數 adjustHintLayout 動態調整其座標位置。
		 */
		adjustHintLayout();
		resetInteraction();
		stopVideo();
		/**
		 * 判斷目前頁面的錄音狀態
		 */
		if (!Config.IsContinueRecord)
			checkRecordState();

		motherBoardContainer.setVisibility(View.VISIBLE);

		fullScreenView.setVisibility(View.GONE);
		fullScreenView.removeAllViews();

		/**
		 * 背景音樂
		 */

		if (autoplaybgmusic == true || playState == GlobalSetting.PlayState.play) {
			if (playState == GlobalSetting.PlayState.play) {
				GlobalSetting.backgroundMusicEnable = true;
			}
			if (GlobalSetting.backgroundMusicEnable) {
				setBackgroundMusic();
			}
			mediaEventFunction.removeCallbacks();
		} else {
			if (GlobalSetting.backgroundMusicEnable) {
				backgroundMusicController.turnOffSound();
			}
		}

		/**
		 * play sound and video
		 */
		if (playState == GlobalSetting.PlayState.play) {
			play();
		}

		// In double-page modes the movie is started on both pages of the sheet, so
		// SheetLeftPageIndex and SheetRightPageIndex must be computed from CurrentSheet first.
		if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
			sheetToIndex(CurrentSheet);
			playMovie(SheetLeftPageIndex);
			playMovie(SheetRightPageIndex);
		}

		/**
		 * 自動撥放動畫
		 */
		autoPlayAnimation();
		autoStartMicrophone();
		autoStartSensor();
		startAction();
		buttonController.setEnableButton(true);

		imageCache.releaseMemory();
		jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();

		Main.controller.buttonController.buttonImageControl(null);
		// 記錄 操作者 設定動作
		if (buttonController.operationRecordButton != null) {
			// 頁面切換
			if(!GroupExamHandle.getIsExam()){
				recordPageChange();
			}
			// Later recorded operations measure their time from this page entry.
			recordStartTime = System.nanoTime();
		}

		GlobalSetting.currentProcedureSlice = null;

		if (buttonController.screenshotImageButton != null) {
			screenshotView.resumeImage();
		}

		if(buttonController.screenshotImageButton != null) {
			if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) {
				sendScreenSyncMessageShowScreenshot();
			}
			buttonController.screenShotStateControl();
		}

		// 恢復該頁面曾經作答過之題組狀況 / 考試結束後檢視考卷 / 考試暫停狀態
		DebugMessage.informationLog(DEV, "onPageIndexChangeStart","判斷是否近入測驗模式: " + GroupExamHandle.getIsExam());
		// During an exam the saved answers are restored; in revise mode every slice is restored
		// with both false and true for the second argument. Outside an exam the input boxes on the
		// current interactive slice are emptied.
		if(GroupExamHandle.getIsExam()){
			if(!GroupExamHandle.isExamReviseMode()){
				ProcedureSliceList.get(CurrentSlice).restoreInteractionGroupState(CurrentSlice, false);
			}else {
				for(int i = 0; i < ProcedureSliceList.size(); i++){
					ProcedureSliceList.get(i).restoreInteractionGroupState(i, false);
					ProcedureSliceList.get(i).restoreInteractionGroupState(i, true);
				}
			}
		}else {
			if (currentProcedureSlice() instanceof InteractiveProcedureSlice){
				if (currentProcedureSlice().interactionObjectList != null) {
					for (int h = 0; h < currentProcedureSlice().interactionObjectList.size(); h++) {
						if (currentProcedureSlice().interactionObjectList.get(h) instanceof InteractiveInputRectangleObject) {
							((InteractiveInputRectangleObject) currentProcedureSlice().interactionObjectList.get(h)).editText.setText("");
						}
					}
				}
			}
		}
	}

	/**
	 * 檢查現在頁面的錄音檔位置狀態
	 */
	public void checkRecordState() {
		if (Config.doubleCanExam) {
			if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
				if (recordState == GlobalSetting.RecordState.on) {
					if (getIndexProcedureSlice(SheetLeftPageIndex) != null &&
							getIndexProcedureSlice(SheetLeftPageIndex).getRecord() == 0) {
						recordStateLeft = GlobalSetting.RecordState.demo;
						recordState = GlobalSetting.RecordState.demo;
					}

					if (getIndexProcedureSlice(SheetRightPageIndex) != null &&
							getIndexProcedureSlice(SheetRightPageIndex).getRecord() == 0) {
						recordStateRight = GlobalSetting.RecordState.demo;
						recordState = GlobalSetting.RecordState.demo;
					}
				} else if (recordState == GlobalSetting.RecordState.demo) {
					if (getIndexProcedureSlice(SheetLeftPageIndex) != null &&
							getIndexProcedureSlice(SheetLeftPageIndex).getRecord() != 0) {
						recordStateLeft = GlobalSetting.RecordState.on;
						recordState = GlobalSetting.RecordState.on;
					}

					if (getIndexProcedureSlice(SheetRightPageIndex) != null &&
							getIndexProcedureSlice(SheetRightPageIndex).getRecord() != 0) {
						recordStateRight = GlobalSetting.RecordState.on;
						recordState = GlobalSetting.RecordState.on;
					}
				}
			} else {
				if (recordState == GlobalSetting.RecordState.on) {
					if (currentProcedureSlice().getRecord() == 0) {
						Log.d(DEV, "current recordState demo");
						recordState = GlobalSetting.RecordState.demo;
					}
				} else if (recordState == GlobalSetting.RecordState.demo) {
					if (currentProcedureSlice().getRecord() != 0) {
						Log.d(DEV, "current recordState on");
						recordState = GlobalSetting.RecordState.on;
					}
				}
			}
		} else {
			if (recordState == GlobalSetting.RecordState.on) {
				if (currentProcedureSlice().getRecord() == 0) {
					Log.d(DEV, "current recordState demo");
					recordState = GlobalSetting.RecordState.demo;
				}
			} else if (recordState == GlobalSetting.RecordState.demo) {
				if (currentProcedureSlice().getRecord() != 0) {
					Log.d(DEV, "current recordState on");
					recordState = GlobalSetting.RecordState.on;
				}
			}
		}
	}

	/**
	 * Adds one page-change entry with the current slice and its escaped description, then advances
	 * totalOperationCount so every entry has its own sequence number.
	 */
	public void recordPageChange() {
		RichTextFormatDecoder dec = new RichTextFormatDecoder(currentProcedureSlice().getDescription());
		recordOperation.OperationID = "not use";
		String slice = String.valueOf(CurrentSlice);
		String description = dec.getSentence();
		if (description == null) description = "";
		String operatdatetime;

		// record current time
		Calendar c = Calendar.getInstance();
		// The 12-hour clock with an AM/PM marker follows Locale.TAIWAN. For example, 14:05:09 is
		// written with the afternoon marker and 02:05:09.
		SimpleDateFormat writetime = new SimpleDateFormat(
				"yyyy/MM/dd a hh:mm:ss", Locale.TAIWAN);
		operatdatetime = writetime.format(c.getTime()).toString();
		// HTML Entity 轉換

		description = description.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
		recordOperation.setJalsaNorDic("", slice, description, "", "",
				"", "1", "", operatdatetime, "C", totalOperationCount, null, null, null, null);
		totalOperationCount++;
	}

	public void setKeyName(String string) {
		KeyName = string;
	}

	/**
	 * 針對不同的動作給不同的keyname名字
	 * 目前針對不同點選的tag
	 *
	 * @param Tag  點擊或物件的 tag
	 * @param ShissecTime  時間
	 */
	public void recordOperation(String Tag, String ShissecTime) {
		RichTextFormatDecoder dec = new RichTextFormatDecoder(currentProcedureSlice().getDescription());
		recordOperation.OperationID = "not use";
		String slice = String.valueOf(CurrentSlice);
		String description = dec.getSentence();
		if (description == null) description = "";
		String operatdatetime;

		// record current time
		Calendar c = Calendar.getInstance();
		SimpleDateFormat writetime = new SimpleDateFormat(
				"yyyy/MM/dd a hh:mm:ss", Locale.TAIWAN);
		operatdatetime = writetime.format(c.getTime()).toString();
		// HTML Entity轉換

		description = description.replaceAll("&", "&amp;").replaceAll("<","&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
		recordOperation.setJalsaNorDic("", slice, description, KeyName,
				Tag, ShissecTime, "", "", operatdatetime, "C", totalOperationCount, null, null, null, null);
		totalOperationCount++;
	}


	/**
	 * Music plays only when the book setting returns 1 and both the controller's sound flag and
	 * the global flag are on; in every other case the player is paused. A failed pause is logged
	 * and ignored.
	 */
	public void setBackgroundMusic(){
		int playBackgroundMusic = Main.controller.getPlayBackgroundMusic();
		int backgroundMusicVolume = getBackgroundMusicVolume();
		if(playBackgroundMusic == 1 && backgroundMusicController.enableSound == true &&
				GlobalSetting.backgroundMusicEnable ){
			Main.controller.backgroundMusicController.setSoundVolume(backgroundMusicVolume);
			Main.controller.backgroundMusicController.turnOnSound();
			Log.d("MusicVolume", "play backgroundMusic: volume:" + backgroundMusicVolume);
		}else{
			try{
				Main.controller.backgroundMusicController.SoundPlayer.pause();
			}catch(Exception e){
				Log.e(DEV, "setBackgroundMusic pause Error,\n Exception " + e.toString());
			}

		}
	}

	/**
	 * Releases media on every slice that has been loaded, including the current one.
	 */
	public void releaseAllVideoObject(){
		for (int i = 0; i < this.ProcedureSliceList.size(); i++) {
			if(this.ProcedureSliceList.get(i).isLoaded){
				this.ProcedureSliceList.get(i).releaseMedia();
			}
		}
	}

	public void stopVideo(){
		for (int i = 0; i < this.ProcedureSliceList.size(); i++) {
			if(this.ProcedureSliceList.get(i).isLoaded){
				this.ProcedureSliceList.get(i).stopMedia();
			}
		}
	}

	/**
	 * Releases media on loaded slices other than the one on screen: the current slice in
	 * single-page mode, or both sheet pages in double-page modes. Any exception is only logged.
	 */
	public void releaseVideo(){
		try {
			if (! (this.playMode == GlobalSetting.PlayMode.doublePage) &&
					! (Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
				for (int i = 0; i < this.ProcedureSliceList.size(); i++) {
					if(this.ProcedureSliceList.get(i).isLoaded && i != this.CurrentSlice){
						this.ProcedureSliceList.get(i).releaseMedia();
					}
				}
			} else {
				for (int i = 0; i < this.ProcedureSliceList.size(); i++) {
					if(this.ProcedureSliceList.get(i).isLoaded &&
							i != this.SheetRightPageIndex &&
							i != this.SheetLeftPageIndex){
						this.ProcedureSliceList.get(i).releaseMedia();
					}
				}
			}
		}catch(Exception e) {
			Log.e(DEV, e.toString());
		}
	}
	public void releaseOrRestoreWhiteBoardObject(){
		//CurrentSlice 目前要播放的這一頁  SheetLeftPageIndex 左頁 SheetRightPageIndex 右頁 
		//頁面Gone 釋放記憶體 時機
		if(playMode==PlayMode.doublePage || playMode==PlayMode.doublePageExam){
			if(ProcedureSliceList!=null)for(int i=0;i<ProcedureSliceList.size();i++){
				if(ProcedureSliceList.get(i).isLoaded){
					// In double-page modes both visible pages of the sheet are kept in memory, and
					// every other loaded slice is released and then restored to its initial state.
					if(i!=SheetRightPageIndex && i!=SheetLeftPageIndex){
						ProcedureSliceList.get(i).releasePictureObject();
						ProcedureSliceList.get(i).releaseAdditionalObject();
						ProcedureSliceList.get(i).releaseIntroductionView();
						ProcedureSliceList.get(i).restoreObject();
					}
				}
					
			}
		}else{
			if(ProcedureSliceList!=null)for(int i=0;i<ProcedureSliceList.size();i++){
				if(ProcedureSliceList.get(i).isLoaded){
					// In single-page modes only CurrentSlice is kept in memory.
					if(i!=CurrentSlice){
						ProcedureSliceList.get(i).releasePictureObject();
						ProcedureSliceList.get(i).releaseAdditionalObject();
						ProcedureSliceList.get(i).releaseIntroductionView();
						ProcedureSliceList.get(i).restoreObject();
					}
				}
					
			}
		}
	}
	public void releaseSearchObject(){
		for(int i=0;i<ProcedureSliceList.size();i++){
			if(ProcedureSliceList.get(i).isLoaded){
				ProcedureSliceList.get(i).releaseSearchObject();
			}
		}
	}
	public void releaseIntroductionView(){
		ProcedureSliceList.get(CurrentSlice).releaseIntroductionView();
	}
	public void releaseAdditionalFileObject(String path){
		ProcedureSliceList.get(CurrentSlice).releaseAdditionalFileObject(path);
	}
	/**
	 * Returns null only when ProcedureSliceList is null. An out-of-range CurrentSlice still throws
	 * IndexOutOfBoundsException.
	 */
	public GeneralProcedureSlice currentProcedureSlice(){
		GeneralProcedureSlice slice = null;
		try {
			slice = ProcedureSliceList.get(CurrentSlice);
		} catch (NullPointerException e) {
			Log.e(DEV,"currentProcedureSlice NullPointerException e="+e.toString());
		}
		return slice;
	}
	public GeneralProcedureSlice getIndexProcedureSlice(int sliceIndex){
		GeneralProcedureSlice slice = null;
		// Out-of-range indexes, including -1 and size, return null instead of throwing. Callers
		// that chain a method call on the result still fail on null.
		if(sliceIndex>-1 && sliceIndex<ProcedureSliceList.size()){
			slice = ProcedureSliceList.get(sliceIndex);
		}

		return slice;
	}
	
	/**
	 * If the slice's audio cannot be loaded, the page is advanced instead by a timer that runs for
	 * the slice's intervalSecond.
	 */
	public void playSoundAndJumpPage() {
		if(mediaPlayController.loadSound(currentProcedureSlice().getAudioPath()))
			mediaPlayController.playSound(true);
		else{
			mediaEventFunction.starTimer(getIntervalSecond());
		}
		
	}
	public void playSound(int lastPageIndex,boolean isJumpPage){
		String currentFileName = Main.controller.mediaPlayController.currentFileName();
		Log.d("playSound", "playSound currentFileName="+currentFileName+" sliceAudioPath="+getIndexProcedureSlice(lastPageIndex).getAudioPath());
		if(isJumpPage){//是否是頁面jump到下一頁
			if( mediaPlayController.loadSound(getIndexProcedureSlice(lastPageIndex).getAudioPath()))
				mediaPlayController.playSound(false);
		}else{
			// When nothing has been played yet (currentFileName is null) and the call is not a
			// jump, no sound is started.
			if(currentFileName!=null){
				if(currentFileName.equals(getIndexProcedureSlice(lastPageIndex).getAudioPath())){
					Log.d("playSound", "前一次播放已經是相同的 所以不用在重播");
				}else{
					Log.d("playSound", "前一次播放不同 播旁白 停止附件圖影定位Media");
					// A different narration replaces the current one, and any attachment audio
					// that is still playing is stopped so the two do not overlap.
					if( mediaPlayController.loadSound(getIndexProcedureSlice(lastPageIndex).getAudioPath())){
						mediaPlayController.playSound(false);}
					if(additionMusicController.SoundPlayer.isPlaying()){
						additionMusicController.stopSound();
					}
				}
			}
			
		}
		
	}
	public void playSound(){
		if(mediaPlayController.loadSound(currentProcedureSlice().getAudioPath())){
			mediaPlayController.playSound(false);
		
		}
	}
	public int getIntervalSecond(){
		return currentProcedureSlice().intervalSecond ;
	}
	
	public int getPlayBackgroundMusic(){
		return currentProcedureSlice().PlayBackgroundMusic ;
	}
	public int getBackgroundMusicVolume(){
		return currentProcedureSlice().BackgroundMusicVolume ;
	}
	public void endRecord() {
		authenticationDialog = new AuthenticationDialog(activity);
		if (authenticationDialog.builder == null) {
			authenticationDialog.initial();
		}else {
			authenticationDialog.release();
		}
		
	}
	public boolean  checkExamEnable(){
		if(Config.doubleCanExam){
			if(playMode==PlayMode.doublePage || playMode==PlayMode.doublePageExam){
				// Refreshes SheetLeftPageIndex and SheetRightPageIndex from CurrentSheet before
				// they are read. A negative left index means the sheet has no left page.
				sheetToIndex(CurrentSheet);
				boolean hasInteraction = false;
				if(SheetLeftPageIndex>=0){
					hasInteraction = (getIndexProcedureSlice(SheetLeftPageIndex).getInteractionObjectCount()>0);
				}
				
				if(hasInteraction){
					return true;
				}
				// On the last sheet the right page can fall past the end of the list, so only the
				// left page's result counts.
				if(SheetRightPageIndex>=ProcedureSliceList.size()){//右頁面索引不可以超出實際頁數
					return hasInteraction;
				}
				hasInteraction = (getIndexProcedureSlice(SheetRightPageIndex).getInteractionObjectCount()>0);
				return hasInteraction;
			}
			else
				return currentProcedureSlice().getInteractionObjectCount()>0;
			
		}
		else{
			return currentProcedureSlice().getInteractionObjectCount()>0;
		}
	}
	public boolean checkInteractionObjectCount(){
		int sheet = sheetCalculate(CurrentSlice);
		if(sheet==0){
			return false;
		}
		// Sheet n covers slices 2n-1 and 2n. Sheet 0 has no pair and reports no interaction. For
		// example, sheet 2 checks slices 3 and 4.
		boolean hasInteraction = (getIndexProcedureSlice(sheet*2 -1).getInteractionObjectCount()>0);
			if(hasInteraction){	
				return true;
			}
			if((getIndexProcedureSlice(sheet*2) != null) && (getIndexProcedureSlice(sheet*2).getInteractionObjectCount()>0)){
				return true;
			}
		return false;
	}
	public void exam(){
		// Toggles between each page mode and its exam counterpart. Any other mode is left
		// unchanged, but hints are still relaid.
		if(playMode.equals(PlayMode.singlePage))
			playMode = PlayMode.exam;
		else if(playMode.equals(PlayMode.exam))
			playMode = PlayMode.singlePage;
		else if(playMode.equals(PlayMode.doublePage))
			playMode = PlayMode.doublePageExam;
		else if(playMode.equals(PlayMode.doublePageExam)){
			playMode = PlayMode.doublePage;
		}												
		adjustHintLayout();
	}
	
	public void singlePage(){
		changeMode(PlayMode.singlePage);
		adjustHintLayout();
		jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();
	}
	
	public void play() {
		DebugMessage.functionLog(DEV, "play");
		playState = PlayState.play;
		switch (playMode) {
		case singlePage:
			DebugMessage.informationLog(DEV, "play", "singlePage");
			playSoundAndJumpPage();
			break;
		case exam:
			DebugMessage.informationLog(DEV, "play", "exam");
			// An exam page with an empty interaction list behaves like normal playback. A null
			// list falls through to enabling interaction.
			if(currentProcedureSlice().interactionObjectList!=null && currentProcedureSlice().interactionObjectList.size()==0){
				playSoundAndJumpPage();
				break;
			}
			playSound();
			
			currentProcedureSlice().enableInteraction();
			break;
		case doublePage:
		case doublePageExam:
			DebugMessage.informationLog(DEV, "play", "doublePage");
			playSoundAndJumpPage();
			break;
		default:
			break;
		}	
		adjustHintLayout();
		currentProcedureSlice().autoPlayMedia();
	}
	
	public void playMovie(){
		GeneralProcedureSlice slice = currentProcedureSlice();
		slice.autoPlayMovie();
	}
	
	public void playMovie(int sliceIndex){
		if(sliceIndex<0||sliceIndex>=ProcedureSliceList.size()) return;
		GeneralProcedureSlice slice = ProcedureSliceList.get(sliceIndex);
		slice.autoPlayMovie();
	}
	
	public void stop() {
		// Stopping only has an effect while playing, so repeated calls are harmless.
		if(playState == PlayState.play){//if目前頁面正在播
			if(Config.showPageTurnEffect){
				pageTurnEffrect.clearflipEvent();
			}
			playState = PlayState.stop;
			switch (playMode) {
			case singlePage:
				mediaPlayController.stopSound();
				mediaEventFunction.removeCallbacks();
				break;
			case exam:
				mediaPlayController.stopSound();
				mediaEventFunction.removeCallbacks();
				break;
			case doublePage:
				mediaPlayController.stopSound();
				mediaEventFunction.removeCallbacks();
				break;
			case doublePageExam:
				mediaPlayController.stopSound();
				mediaEventFunction.removeCallbacks();
				break;
			default:
				break;
			}
			disableInteraction();
			adjustHintLayout();
		}
		
	}
	
	public void disableInteraction(){
		DebugMessage.functionLog(DEV, "disableInteraction");
		for(int i = 0; i < ProcedureSliceList.size(); i++){
			if(ProcedureSliceList.get(i).isLoaded){
				ProcedureSliceList.get(i).disableInteraction();
			}
		}
	}
	
	public void adjustHintLayout(){
		DebugMessage.functionLog(DEV, "adjustHintLayout");
		for(int i = 0; i < ProcedureSliceList.size(); i++){
			if(ProcedureSliceList.get(i).isLoaded){
				DebugMessage.informationLog(DEV, "adjustHintLayout", "Config.doubleCanExam = false");
				DebugMessage.informationLog(DEV, "adjustHintLayout", "adjustHintLayout i="+i+" CurrentSlice="+CurrentSlice+"  playMode="+playMode);
				// Non-current slices get the exam layout even in singlePage mode. Only the current
				// exam slice switches its layout according to playState.
				if(i!=CurrentSlice){//不是當前頁面的Slice
					switch (playMode) {
					case singlePage:													
						ProcedureSliceList.get(i).examLayout();
						break;
					case exam:													
						ProcedureSliceList.get(i).examLayout();
						break;
					case doublePage:
					case doublePageExam:
						ProcedureSliceList.get(i).normalLayout();
						break;
					default:
						break;
					}
				}else{//當前頁面Slice
					switch (playMode) {
					case singlePage:													
						ProcedureSliceList.get(i).examLayout();
						break;
					case exam:													
						switch(playState){
						case play:
							DebugMessage.informationLog(DEV, "adjustHintLayout", "play");
							ProcedureSliceList.get(i).examAndPlayLayout();
							break;
						case stop:
							DebugMessage.informationLog(DEV, "adjustHintLayout", "stop");
							ProcedureSliceList.get(i).examLayout();
							break;
						default:
							break;
						}
						break;
					case doublePage:
					case doublePageExam:
						ProcedureSliceList.get(i).normalLayout();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	/**
	 * Writes a StickyDraw.IntegerPathList element with one IntegerPath child per int array in the
	 * list. Serializer errors are printed and swallowed, so the surrounding document can end up
	 * with unbalanced tags.
	 */
	private void setPathListToSerializer(Object obj,XmlSerializer serializer){
		List<int[]> pathList = (List<int[]>) obj; //IntegerPath
		int[] path = null;
		try {
			serializer.startTag("", "StickyDraw.IntegerPathList");
			for(int i = 0; i < pathList.size(); i++)
        	{
        		serializer.startTag("", "IntegerPath");
        		path = pathList.get(i);//IntegerPath
        		// Each path is a flattened x,y array, read the same way as in
        		// setPointsToSerializer, and a trailing odd value is ignored. The list is cast
        		// without a check, so any other element type throws ClassCastException here, which
        		// the catch clauses below do not handle.
        		for(int j = 0; j < path.length/2; j++)
        		{
        			serializer.startTag("", "Point");
        			serializer.attribute("", "X", String.valueOf(path[j*2]));
        			serializer.attribute("", "Y", String.valueOf(path[j*2+1]));
        			serializer.endTag("", "Point");
        		} 
        		serializer.endTag("", "IntegerPath");
        	}
			serializer.endTag("", "StickyDraw.IntegerPathList");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void setPointsToSerializer(Object obj,XmlSerializer serializer){
		int[] points = null;
		
		points = (int[]) obj;
		try 
		{
			serializer.startTag("", "Points");
			// The int array holds flattened pairs, x0,y0,x1,y1,... so {10,20,30,40} writes two
			// Points, (10,20) and (30,40). With an odd length the last value is dropped, and an
			// empty array writes an empty Points tag.
			for(int k = 0; k < points.length/2; k++)
			{
				serializer.startTag("", "Point");
				serializer.attribute("", "X", String.valueOf(points[k*2]));
				serializer.attribute("", "Y", String.valueOf(points[k*2+1]));
				serializer.endTag("", "Point");
			}
			serializer.endTag("", "Points");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tears down every player and worker. Any exception is swallowed, so one null member skips all
	 * the releases that follow it.
	 */
	public void onDestroy() {
		try{
			stopVideo();
			stopAnimation();
			microphoneStop();
			gravitySensorStop();
			additionMusicController.onDestroy();
			backgroundMusicController.onDestroy();
			mediaPlayController.onDestroy();
			mediaEventFunction.onDestroy();
			imageCache.onDestroy();
			// The flag is cleared before the interrupt so the screenshot thread can notice it and
			// exit.
			screenShotEnable = false;
			if(screenShotSynThread!=null){
				screenShotSynThread.interrupt();
				screenShotSynThread = null;
			}
			
		}catch(Exception e){
		}
		 
	}
	
	public void erase(){
		currentTouchState = CurrentTouchState.erase;
		adjustTouchState();
	}
	
	/**
	 * Saves every loaded slice, then collects each slice's user-created objects keyed by
	 * sliceIndex as a string. The whole Note document is built in memory and only written to the
	 * chosen file at the end, so an IOException thrown before that point leaves the existing file
	 * untouched.
	 */
	public void writeUploadXML(){
		Log.d(DEV,"writeUploadXML");
		try {
			HashMap<String,List<HashMap<String, Object>>> hashtable = new HashMap<String,List<HashMap<String, Object>>>();
			for(GeneralProcedureSlice slice : ProcedureSliceList)
			{
				// Only loaded slices are saved first. Unloaded slices still contribute whatever
				// getUserCreateObjectDictionaryArray returns, and a null list leaves that slice
				// out of the file entirely.
				if(slice.isLoaded)
					slice.save();//GeneralProcedureSlice的 save方法
				
			    List<HashMap<String, Object>> list = slice.getUserCreateObjectDictionaryArray();
			    if(list!=null){
			    	hashtable.put(""+slice.sliceIndex, list);
			    }
			}
			
			String dictionaryPath;
			// The target file and the cache field it refreshes depend on the mode. The overwrite
			// flag takes precedence over noteSource, and every source other than local goes to
			// downloadSaveFile.xml and downloadSaveHashtable.
			if(Config.isSaveAlwaysOverwriteUserCreateXML){
				dictionaryPath = Config.getTargetDirectoryPath()+"/userCreateObjectDictionaryUPLOAD.xml";
				localSaveHashtable = hashtable;
			} else if(noteSource == GlobalSetting.NoteSource.local){
				dictionaryPath = Config.getTargetDirectoryPath()+File.separator+Config.userCreateObjectDirectoryName+File.separator+Main.currentNoteID+File.separator+Config.userCreateObjectDictionaryFileName+".xml";
				localSaveHashtable = hashtable;
			} else {
				dictionaryPath = Config.getTargetDirectoryPath()+"/downloadSaveFile.xml";
				downloadSaveHashtable = hashtable;
			}
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			// 寫入筆記資訊
			serializer.startTag("", "Note");
			serializer.startTag("", "UserData");
			serializer.startTag("", "LoginID");
			serializer.text(GlobalSetting.Account);
			serializer.endTag("", "LoginID");
			serializer.startTag("", "PassWord");
			serializer.text(CipherUtility.getEncodePassword(GlobalSetting.PassWord));
			serializer.endTag("", "PassWord");
			serializer.startTag("", "FileName");
			// The book name is the last path segment after '/'. If the path has no '/',
			// lastIndexOf returns -1 and the whole path is used.
			String bookName = Config._TargetDirectoryPath.substring(Config._TargetDirectoryPath.lastIndexOf("/")+1);
			serializer.text(bookName);
			serializer.endTag("", "FileName");
			serializer.endTag("", "UserData");
			// 寫入筆記一併之附件資料
			if(Config.noteXMLExtendSource){
				serializer.startTag("", "SourceDataList");
				Set<String> key = hashtable.keySet();
				// HashMap key order is unspecified, so the order of pages in the output is not
				// sorted by slice index.
				for(Iterator it = key.iterator(); it.hasNext();){
					String s = (String)it.next();
					List<HashMap<String, Object>> LocalData = hashtable.get(s);
					for(int index=0;index<LocalData.size();index++){
						HashMap<String, Object> item = LocalData.get(index);
						// Calling equals on the FormatterType value throws NullPointerException
						// when the key is missing. That exception is not an IOException, so it
						// escapes this method.
						if(item.get("FormatterType").equals("Wellero.AddIns.Whiteboard.PhotoObjectFormatter")){
							Log.d(DEV,"writeUploadXML.writePhotoObject");
							serializer.startTag("", "SourceData");					
							String fileName = item.get("XFileName").toString();
							String w = item.get("BoundaryPoint.Bounds.Size.Width").toString();
							String h = item.get("BoundaryPoint.Bounds.Size.Height").toString();
							Log.d(DEV,"PhotoObjectFormatter fileName = "+fileName+" width = "+w+" height = "+h);
							// Width and height are stored as strings and must parse as integers,
							// otherwise NumberFormatException escapes the method. The picture is
							// reloaded at that size and embedded in the file as Base64.
							Bitmap image = Main.loader.LoadImage(fileName, Integer.parseInt(w), Integer.parseInt(h));
							byte[] dataArray = FileOperation.Bitmap2Bytes(image, null);
							serializer.attribute("", "XFileName",fileName);
							serializer.attribute("", "XFileNameBase64",Base64.encodeToString(dataArray, Base64.DEFAULT));
							serializer.endTag("", "SourceData");
						}else if(item.get("FormatterType").equals("Wellero.AddIns.Whiteboard.AudioMemoObjectFormatter")){
							Log.d(DEV,"writeUploadXML.writeAudioObject");
							serializer.startTag("", "SourceData");					
							String fileName = item.get("XFileName").toString();
							Log.d(DEV,"AudioMemoObjectFormatter fileName = "+fileName);
							byte[] dataArray = FileOperation.getBytesFromFile(new File(Main.loader.LoadMedia(fileName)));
							serializer.attribute("", "XFileName",fileName);
							serializer.attribute("", "XFileNameBase64",Base64.encodeToString(dataArray, Base64.DEFAULT));
							serializer.endTag("", "SourceData");
						}
						
					}
					
				}
				serializer.endTag("", "SourceDataList");
			}
			// 寫入筆記
			serializer.startTag("", "ProcedureSliceList");
			Set<String> key = hashtable.keySet();
			for(Iterator it = key.iterator(); it.hasNext();){
			     String s = (String)it.next();
			     Log.d("hashtable", s);
			     List<HashMap<String, Object>> LocalData = hashtable.get(s);
			     serializer.startTag("", "ProcedureSlice");
			     // The page attribute is the slice index string used as the hashtable key.
			     serializer.attribute("", "page", s);
			     serializer.startTag("", "UserCreateObjectList");
			     for(int index=0;index<LocalData.size();index++){
			     	serializer.startTag("", "UserCreateObject");
			     	HashMap<String, Object> item = LocalData.get(index);
			     	Set<String> keys = item.keySet();
			     	for(Iterator attribute = keys.iterator(); attribute.hasNext();){
			     		String attributeKey = (String)attribute.next();
			     		// Every attribute except the point and path data is written first, because
			     		// XmlSerializer only accepts attributes before any child tag is started.
			     		// Points and IntegerPathList become nested child tags in the second pass
			     		// over the same keys.
			     		if(!attributeKey.equals("Points") && !attributeKey.equals("StickyDraw.IntegerPathList")){//point path需要另外建立tag
			     			Object obj = item.get(attributeKey);
				     	    serializer.attribute("", attributeKey, obj.toString());
				     	    Log.d("hashtable","\t"+attributeKey+" obj = "+obj.toString()+" class = "+obj.getClass());
			     		}
			     	    
			     	}
			     	
			     	// This second pass must come after all attributes have been written. Calling
			     	// startTag inside setPointsToSerializer or setPathListToSerializer closes the
			     	// UserCreateObject start tag, and any attribute added after that throws
			     	// IllegalStateException.
			     	for(Iterator attribute = keys.iterator(); attribute.hasNext();){
			     		String attributeKey = (String)attribute.next();
			     	    Object obj = item.get(attributeKey);
			     	    if(attributeKey.equals("Points")){
			     	    	setPointsToSerializer(obj, serializer);//point
			     	    }else if(attributeKey.equals("StickyDraw.IntegerPathList")){
			     	    	setPathListToSerializer(obj, serializer);//path
			     	    }			
			     	}
			     	serializer.endTag("", "UserCreateObject");
			     }
			     serializer.endTag("", "UserCreateObjectList");
			     serializer.endTag("", "ProcedureSlice");
			}
			serializer.endTag("", "ProcedureSliceList");
			serializer.endTag("", "Note");
			serializer.endDocument();
			FileWriter writer2 = new FileWriter(dictionaryPath);
			writer2.write(writer.toString());
			writer2.close();
			
		}catch (IOException e) {
			Log.e(DEV,"writeUploadXML error : "+e.toString());
		}
	}

    /**
     * Saves every slice's user-created objects to one XML file, applies pending resource
     * deletions, and clears all pending lists. Only IOException is caught, so the lists are
     * already cleared if writing the file fails.
     */
    public void saveUserCreateObject(final boolean showSuccessMsg) {
        Log.d(DEV, "saveUserCreateObject");
        try {
            HashMap<String, List<HashMap<String, Object>>> dictionariesBySlice = new HashMap<String, List<HashMap<String,Object>>>();

            // Loaded slices must save first so their dictionaries hold the current objects. A
            // slice that was never loaded keeps the dictionary it was read with.
            for (GeneralProcedureSlice slice : ProcedureSliceList) {
                //目前只有開啟過的procedureSlice namage中的userCreateObject才會印出
                if (slice.isLoaded) {
                    slice.save();
                }

                if (slice.getUserCreateObjectDictionaryArray() != null) {

                    // The slice index becomes the map key and then the "page" attribute. Slices
                    // with a null dictionary are left out of the file.
                    dictionariesBySlice.put("" + slice.sliceIndex, slice.getUserCreateObjectDictionaryArray());
                }
            }

            //刪除不使用的資源
            for (int i = 0; i < shouldBeDeletedUserCreateObjectList.size(); i++) {
                // This loop has to run before the external-file loop below.
                // deleteExternalSourceFile can add more files to shouldBeDeletedExternalFileList,
                // for board styles and embedded objects, and those files are only removed by the
                // next loop.
                deleteExternalSourceFile(shouldBeDeletedUserCreateObjectList.get(i));
            }

            //清除舊的外部資源複本
            for (int i = 0; i < shouldBeDeletedExternalFileList.size(); i++) {
                if (shouldBeDeletedExternalFileList.get(i).exists()) {
                    shouldBeDeletedExternalFileList.get(i).delete();
                }
            }
            //儲存後移除暫存資料
            unsavedExternalFileList.clear();
            shouldBeDeletedExternalFileList.clear();
            shouldBeDeletedUserCreateObjectList.clear();
            unsavedExternalUserCreateObjectList.clear();
            String fileNameStr;
            //判斷是否覆寫usercreateObjectDict
            if (Config.isSaveAlwaysOverwriteUserCreateXML) {
                // In overwrite mode the path is always the per-note dictionary under the
                // user-create directory, whatever the note source. The saved time in the database
                // is updated as well.
                fileNameStr = Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName
                        + File.separator + Main.currentNoteID + File.separator + Config.userCreateObjectDictionaryFileName + ".xml";
                //更新db資料
                NoteData data = NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID);
                // The saved time is 14 digits, year first down to seconds, so text order matches
                // time order.
                data.setSavedTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN).format(new Date()));
                NoteDataOperator.Notes.updateNote(GlobalSetting.dataOpenHelper, data);
                if (Config.isTellaraCipher) {
                    // With the cipher enabled, this path replaces the one above.
                    fileNameStr = Config.lcde.mycp_data_dir + File.separator + Config.getTargetDirectoryPath() + "/userCreateObjectDictionary.xml";
                }
                // The hashtable that matches the file being written is replaced. Local saves set
                // localSaveHashtable and downloaded notes set downloadSaveHashtable.
                localSaveHashtable = dictionariesBySlice;
            } else {
                if (noteSource == GlobalSetting.NoteSource.local) {
                    fileNameStr = Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName
                            + File.separator + Main.currentNoteID + File.separator + Config.userCreateObjectDictionaryFileName + ".xml";
                    localSaveHashtable = dictionariesBySlice;
                    //更新db資料
                    NoteData data = NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID);
                    data.setSavedTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN).format(new Date()));
                    NoteDataOperator.Notes.updateNote(GlobalSetting.dataOpenHelper, data);
                } else {
                    // Downloaded notes write to a single file in the book directory and leave the
                    // database untouched.
                    fileNameStr = Config.getTargetDirectoryPath() + "/downloadSaveFile.xml";
                    downloadSaveHashtable = dictionariesBySlice;
                }
            }
            XmlSerializer serialzer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serialzer.setOutput(writer);
            serialzer.startDocument("UTF-8", true);
            serialzer.startTag("", "ProcedureSliceList");
            // HashMap iteration order is not defined, so ProcedureSlice elements can appear in any
            // page order. Readers have to go by the page attribute.
            Iterator it = dictionariesBySlice.keySet().iterator();
            while (it.hasNext()) {
                final String s = (String) it.next();
                final List<HashMap<String, Object>> lmap = dictionariesBySlice.get(s);
                serialzer.startTag("", "ProcedureSlice");
                serialzer.attribute("", "page", s);
                Log.d("hashtable", s);
                serialzer.startTag("", "UserCreateObjectList");
                for (int i = 0, max = lmap.size(); i < max; i++) {
                    serialzer.startTag("", "UserCreateObject");
                    HashMap<String, Object> mapOfOneSlice = lmap.get(i);
                    if (mapOfOneSlice != null) {
                        //先設定基本的值
                        Iterator in = mapOfOneSlice.keySet().iterator();
                        while (in.hasNext()) {
                            final String key = (String) in.next();
                            // The serializer needs all attributes before the first child tag.
                            // Array values are therefore skipped here and written in the second
                            // pass. "State" and "Save" are never written.
                            if (!key.equals("Points") && !key.equals("StickyDraw.IntegerPathList") && !key.equals("State") && !key.equals("Save")) {
                                final Object value = mapOfOneSlice.get(key);
                                serialzer.attribute("", key, value.toString());
                                Log.d("hashtable", "\t" + key + " obj=" + value.toString() + " class=" + value.getClass());
                                if (key.equals("XFileName")) {
                                    // This records the name without its last extension against the
                                    // full name. For example, "3_a.dat" is stored under "3_a".
                                    GlobalSetting.resDictionary.put(value.toString().substring(0, value.toString().lastIndexOf(".")), value.toString());
                                }
                            }
                        }
                        //設定陣列的值
                        in = mapOfOneSlice.keySet().iterator();
                        while (in.hasNext()) {
                            final String key = (String) in.next();
                            final Object value = mapOfOneSlice.get(key);
                            if (key.equals("Points")) {
                                this.setPointsToSerializer(value, serialzer);
                                continue;
                            }
                            if (key.equals("StickyDraw.IntegerPathList")) {
                                this.setPathListToSerializer(value, serialzer);
                                continue;
                            }
                        }

                    }
                    // A null map still produces an empty UserCreateObject element, so element
                    // positions match list indexes.
                    serialzer.endTag("", "UserCreateObject");
                }
                serialzer.endTag("", "UserCreateObjectList");
                serialzer.endTag("", "ProcedureSlice");
            }
            serialzer.endTag("", "ProcedureSliceList");
            serialzer.endDocument();
            // The whole XML is built in memory first, so the file is only opened after
            // serialization has succeeded.
            final FileWriter fileWriter = new FileWriter(fileNameStr);
            fileWriter.write(writer.toString());
            fileWriter.close();
            if (showSuccessMsg) {
                this.saveSuccessMsg();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            Log.e(DEV, "saveUserCreateObject " + e2.toString());
        }
    }

    /**
     * Deletes or queues deletion of the resources behind one object, depending on its type.
     * Returns true only when the object was also found in and removed from the unsaved list.
     * Embedded objects always return false.
     */
    private boolean deleteExternalSourceFile(UserCreateObject userCreateObject) {
        if (userCreateObject instanceof PhotoObject) {
            // The photo file is kept when another live object refers to the same XFileName.
            boolean hasChecked = resourceHasUseChecked(userCreateObject);
            if(!hasChecked)
                ((PhotoObject) userCreateObject).deleteSourceFile();
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if (userCreateObject instanceof AudioMemoObject) {
            ((AudioMemoObject) userCreateObject).deleteSourceFile();
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if (userCreateObject instanceof VideoObjectV3) {
            ((VideoObjectV3) userCreateObject).deleteSourceFile();
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if (userCreateObject instanceof PictureScrollObjectBase) {
            PictureScrollObjectBase object = (PictureScrollObjectBase) userCreateObject;
            // Multi-image objects list their files under XFileNameList. Each file is resolved
            // through the loader and deleted right away if it exists.
            ArrayList<HashMap<String, String>> fileNameDict = (ArrayList<HashMap<String, String>>) object.getAttribute().get("XFileNameList");
            if (fileNameDict != null) {
                for (int i = 0; i < fileNameDict.size(); i++) {
                    String fileName = fileNameDict.get(i).get("XFileName").toString();
                    String fileFullPath = Main.loader.getFilePath(fileName);
                    File file = new File(fileFullPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            // Picture-scroll objects may also carry a single XFileName, which is deleted the same
            // way.
            if (object.getAttribute().containsKey("XFileName")) {
                String filename = object.getAttribute().get("XFileName").toString();
                String fullPath = Main.loader.getFilePath(filename);
                File f = new File(fullPath);
                if (f.exists()) {
                    f.delete();
                }
            }
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        }
        else if(userCreateObject instanceof RotationImageObject) {
            RotationImageObject object = (RotationImageObject) userCreateObject;
            ArrayList<HashMap<String, String>> fileNameDict = (ArrayList<HashMap<String, String>>) object.getAttribute().get("XFileNameList");
            if (fileNameDict != null) {
                for (int i = 0; i < fileNameDict.size(); i++) {
                    String fileName = fileNameDict.get(i).get("XFileName").toString();
                    String fileFullPath = Main.loader.getFilePath(fileName);
                    File file = new File(fileFullPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if(userCreateObject instanceof SlideshowObject) {
            SlideshowObject object = (SlideshowObject) userCreateObject;
            ArrayList<HashMap<String, String>> fileNameDict = (ArrayList<HashMap<String, String>>) object.getAttribute().get("XFileNameList");
            if (fileNameDict != null) {
                for (int i = 0; i < fileNameDict.size(); i++) {
                    String fileName = fileNameDict.get(i).get("XFileName").toString();
                    String fileFullPath = Main.loader.getFilePath(fileName);
                    File file = new File(fileFullPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if(userCreateObject instanceof PanoramaObject) {
                PanoramaObject object = (PanoramaObject) userCreateObject;
                ArrayList<HashMap<String, String>> fileNameDict = (ArrayList<HashMap<String, String>>) object.getAttribute().get("XFileNameList");
                if (fileNameDict != null) {
                    for (int i = 0; i < fileNameDict.size(); i++) {
                        String fileName = fileNameDict.get(i).get("XFileName").toString();
                        String fileFullPath = Main.loader.getFilePath(fileName);
                        File file = new File(fileFullPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if (userCreateObject instanceof EditTextObject) {
            ((EditTextObject) userCreateObject).deleteSourceFile();
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if (userCreateObject instanceof DialogFrameObject) {
            // Dialog frames share files like photos do, so the same reference check applies.
            boolean hasChecked = resourceHasUseChecked(userCreateObject);
            if(!hasChecked)
            ((DialogFrameObject) userCreateObject).deleteSourceFile();
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        } else if(userCreateObject instanceof InteractiveBoardStyleObject) {
            InteractiveBoardStyleObject object=(InteractiveBoardStyleObject)userCreateObject;
            // Board style files live in the book's resource directory.
            String bookPath = Config.getTargetDirectoryPath() + File.separator +
                    Config.ResourceDirectoryPath + File.separator;
            // Decrements the use count for this StyleID. The style file is queued for deletion
            // only once no object uses it, at zero or below. It is deleted later by the
            // external-file loop in saveUserCreateObject.
            InteractiveBoardStyle.getSelf().styleUsedNumber
                    .put(Integer.parseInt(object.getAttribute().get("StyleID").toString()),
                            InteractiveBoardStyle.getSelf().styleUsedNumber.get(Integer.parseInt(object.getAttribute().get("StyleID").toString())).intValue()-1);
            if(InteractiveBoardStyle.getSelf().styleUsedNumber.get(Integer.parseInt(object.getAttribute().get("StyleID").toString())).intValue() <= 0)
                shouldBeDeletedExternalFileList.add(new File(bookPath + object.getAttribute().get("FileName").toString()));
            if ((Main.controller.unsavedExternalUserCreateObjectList != null) && (Main.controller.unsavedExternalUserCreateObjectList.contains(userCreateObject))) {
                Main.controller.unsavedExternalUserCreateObjectList.remove(userCreateObject);
                return true;
            }
        }
        else if(userCreateObject instanceof EmbeddedObject){
            EmbeddedObject object = (EmbeddedObject)userCreateObject;
            // Embedded files are only queued here, not deleted. They are removed when the pending
            // list is processed on save.
            String[] filenames = object.getFileNameList();
            for(int i=0;i<filenames.length;i++) {
                File shouldBeDeletedFile = new File(Config.getTargetDirectoryPath() + File.separator +
                        Config.ResourceDirectoryPath + File.separator + filenames[i]);
                Main.controller.shouldBeDeletedExternalFileList.add(shouldBeDeletedFile);
            }
        }
        return false;
    }

    //檢查檔名，若有重複則不刪除
    private boolean resourceHasUseChecked(UserCreateObject obj){
        for (GeneralProcedureSlice slice : ProcedureSliceList) {
            //目前只有開啟過的procedureSlice namage中的userCreateObject才會印出
            if (slice.isLoaded) {
                // This saves loaded slices as a side effect, so the dictionaries reflect unsaved
                // edits before they are compared.
                slice.save();
            }

            if (slice.getUserCreateObjectDictionaryArray() != null) {
                for (HashMap<String, Object> objectDictionary : slice.getUserCreateObjectDictionaryArray()) {
                    if (objectDictionary.containsKey("XFileName")) {
                        if(!obj.getIdentifier().equals(objectDictionary.get("Identifier")))
                            if(objectDictionary.get("XFileName").equals(obj.getXFileName())) {
                            boolean hasChecked = false;
                            for (UserCreateObject i : Main.controller.shouldBeDeletedUserCreateObjectList) {
                                if (i.getIdentifier().equals(objectDictionary.get("Identifier")))
                                    hasChecked = true;
                            }
                            if (!hasChecked) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
    return false;
    }

    /**
     * Gives every file-backed object its own copy of its resource, named "<sliceIndex>_<random
     * UUID>.dat", for example "2_<uuid>.dat" for slice 2. The dictionary is pointed at the copy.
     */
    public void copyExternalUserCreateObject(){
        String target = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
        for (GeneralProcedureSlice slice : ProcedureSliceList) {
            if (slice.getUserCreateObjectDictionaryArray() != null) {
                for (int i=0;i<slice.getUserCreateObjectDictionaryArray().size();i++) {
                    HashMap<String, Object> objectDictionary = slice.getUserCreateObjectDictionaryArray().get(i);
                    // put on a key that already exists is not a structural change, so updating the
                    // map while iterating its keys does not break the loop.
                    for (String key : objectDictionary.keySet()){
                        if(key.equals("XFileName")){//檔名不得為null
                            String original = objectDictionary.get(key).toString();
                            String newXFileName = Integer.toString(slice.sliceIndex) + "_" + UUID.randomUUID().toString() + ".dat";
                            // If the stored name does not exist, the same base name with a .dat
                            // extension is tried. If neither exists, the entry keeps its old name.
                            if(!new File(target + original).exists())
                                original = original.substring(0,original.lastIndexOf(".")) + ".dat";
                            if(new File(target + original).exists()) {
                                FileOperation.copyFile(target + original, target + newXFileName);
                                objectDictionary.put(key, newXFileName);
                                // The pending-delete object this entry belongs to is redirected
                                // to the copy. The delete on save then removes the copy, and the
                                // original file stays.
                                for(int j=0;j<shouldBeDeletedUserCreateObjectList.size();j++){
                                    if(shouldBeDeletedUserCreateObjectList.get(j).getXFileName() != null &&
                                            shouldBeDeletedUserCreateObjectList.get(j).getIdentifier().equals(objectDictionary.get("Identifier"))) {
                                        shouldBeDeletedUserCreateObjectList.get(j).setXFileName(newXFileName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the book index. The title page is refreshed from the first slice's image, and cached
     * cover data is dropped. ProcedureSliceList must not be empty.
     */
    public void saveIndexXML() {
        for(GeneralProcedureSlice slice : ProcedureSliceList){
            //目前只有開啟過的procedureSlice namage中的userCreateObject才會印出
            if(slice.isLoaded){
                slice.saveWB();
            }
        }
        // The cover image comes from slice 0. Its name is switched to the .dat extension, because
        // resources are stored under that name.
        String imageName = ProcedureSliceList.get(0).sectionDictionary.get("ImageFileName").toString();
        Log.d("0618", "imagePath=" + imageName);
        String imagePath = Config.getTargetDirectoryPath() + File.separator +
                Config.ResourceDirectoryPath + File.separator;
        if(!imageName.endsWith(".dat"))
            imageName = imageName.substring(0,imageName.lastIndexOf(".")) + ".dat";
        File epubTitle = new File(imagePath + imageName);
        if(epubTitle.exists()){
            File localTitle = new File(imagePath + "TitlePage.dat");
            // Any old TitlePage.dat is removed before copying, so the copy always starts from a
            // fresh file.
            if (localTitle.exists()) localTitle.delete();
            FileOperation.copyFile(imagePath + imageName,imagePath + "TitlePage.dat");
        }
        FliperBookCase.ImgObjPackage obj = FliperBookCase.ImgObjDic.get(Config.getTargetDirectoryPath());
        if(obj != null && FliperBookCase.bookCache!=null&&FliperBookCase.bookCache.fastMap!=null) {
            // The cached entry is removed so the bookcase does not show the old cover.
            FliperBookCase.bookCache.fastMap.remove(obj.data.FilePath);
        }
        if(obj != null) {
            // The package is handed to the common worker thread as UPDATE_IMG.
            Message msgObj = CommonThread.ChildHandler.obtainMessage(CommonThread.UPDATE_IMG, obj);
            CommonThread.ChildHandler.sendMessage(msgObj);
        }

        IndexCreator.saveIndexXML((ArrayList<GeneralProcedureSlice>) ProcedureSliceList);
        // The empty-book marker is removed only after the index has been written.
        File emptyBook = new File(Config.getTargetDirectoryPath() + File.separator + Config.EmptyBook);
        if (emptyBook.exists()) emptyBook.delete();
    }

    /**
     * Builds the same XML as saveUserCreateObject without writing a file, choosing a path or
     * changing any pending list. It still saves loaded slices and fills resDictionary.
     */
    public String getWholeBookNoteXMLString() {
        try {
            HashMap<String, List<HashMap<String, Object>>> dictionariesBySlice = new HashMap<String, List<HashMap<String, Object>>>();

            for (GeneralProcedureSlice slice : ProcedureSliceList) {
                //目前只有開啟過的procedureSlice namage中的userCreateObject才會印出
                if (slice.isLoaded) {
                    slice.save();
                }

                if (slice.getUserCreateObjectDictionaryArray() != null) {

                    dictionariesBySlice.put("" + slice.sliceIndex, slice.getUserCreateObjectDictionaryArray());
                }
            }

            XmlSerializer serialzer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serialzer.setOutput(writer);
            serialzer.startDocument("UTF-8", true);
            serialzer.startTag("", "ProcedureSliceList");
            Iterator it = dictionariesBySlice.keySet().iterator();
            while (it.hasNext()) {
                final String s = (String) it.next();
                final List<HashMap<String, Object>> lmap = dictionariesBySlice.get(s);
                serialzer.startTag("", "ProcedureSlice");
                serialzer.attribute("", "page", s);
                Log.d("hashtable", s);
                serialzer.startTag("", "UserCreateObjectList");
                for (int i = 0, max = lmap.size(); i < max; i++) {
                    serialzer.startTag("", "UserCreateObject");
                    HashMap<String, Object> mapOfOneSlice = lmap.get(i);
                    if (mapOfOneSlice != null) {
                        //先設定基本的值
                        Iterator in = mapOfOneSlice.keySet().iterator();
                        while (in.hasNext()) {
                            final String key = (String) in.next();
                            if (!key.equals("Points") && !key.equals("StickyDraw.IntegerPathList") && !key.equals("State") && !key.equals("Save")) {
                                final Object value = mapOfOneSlice.get(key);
                                serialzer.attribute("", key, value.toString());
                                Log.d("hashtable", "\t" + key + " obj=" + value.toString() + " class=" + value.getClass());
                                if (key.equals("XFileName")) {
                                    GlobalSetting.resDictionary.put(value.toString().substring(0, value.toString().lastIndexOf(".")), value.toString().toString());
                                }
                            }
                        }
                        //設定陣列的值
                        in = mapOfOneSlice.keySet().iterator();
                        while (in.hasNext()) {
                            final String key = (String) in.next();
                            final Object value = mapOfOneSlice.get(key);
                            if (key.equals("Points")) {
                                this.setPointsToSerializer(value, serialzer);
                                continue;
                            }
                            if (key.equals("StickyDraw.IntegerPathList")) {
                                this.setPathListToSerializer(value, serialzer);
                                continue;
                            }
                        }

                    }
                    serialzer.endTag("", "UserCreateObject");
                }
                serialzer.endTag("", "UserCreateObjectList");
                serialzer.endTag("", "ProcedureSlice");
            }
            serialzer.endTag("", "ProcedureSliceList");
            serialzer.endDocument();
            return writer.toString();
        } catch (IOException e2) {
            Log.e(DEV, "getWholeBookNoteXMLString " + e2.toString());
            // On a serialization error the caller still gets a valid document with an empty slice
            // list.
            return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><ProcedureSliceList></ProcedureSliceList>";
        }
    }

	
	private void saveSuccessMsg() {
		try {
			//彈出提示訊息
			alertMessage = new AlertMessage(activity);
			if (Config.isExecutiveYuan)
				alertMessage.setTitle("註記已存檔");
			else
				alertMessage.setTitle(Utility.getString("saveMsg", "註記已存檔!"));
			
			alertMessage.createAlertDialog();
			
			Log.d(AlertMessage.class.getSimpleName(), "add AlertMessage at page " + CurrentSlice);
			alertMessage.getAlertDialog().setPositiveButton(Utility.getString("okMsg", "確定"), clickFunction.alertMessageClickListener);
			alertMessage.getAlertDialog().setCancelable(false);
			alertMessage.getAlertDialog().show();
		} catch (Exception e) {
		}
	}
	
	private void cleanSuccessMsg() {
		alertMessage = new AlertMessage(activity);
		alertMessage.setTitle(Config.StringsDic.get("deleteSuccessMsg"));
		alertMessage.createAlertDialog();
		alertMessage.getAlertDialog().setPositiveButton(Config.StringsDic.get("okMsg"), clickFunction.alertMessageClickListener);
		alertMessage.getAlertDialog().setCancelable(false);
		alertMessage.getAlertDialog().show();
	}
	
	public void showAlertMessage() {
		if (alertMessage != null && alertMessage.getAlertDialog() != null) {
			alertMessage.getAlertDialog().show();
		}
	}
	
	public void showErrorMessageDialog() {
		if (errorMessageDialog != null) {
			errorMessageDialog.show();
		}
	}
	
	public void cleanUserCreateObject() {
		/**
		 * 刪除軌跡檔
		 */
		String path = Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName + File.separator + Main.currentNoteID + File.separator + Config.userCreateObjectDictionaryFileName + ".xml";
		File userCreateObjectDictionaryXmlFile = new File(path);
		if (userCreateObjectDictionaryXmlFile.exists()) {
			userCreateObjectDictionaryXmlFile.delete();
			this.cleanSuccessMsg();
		}
		
		this.currentTouchState = GlobalSetting.CurrentTouchState.none;
		if (this.localSaveHashtable != null) {
			this.localSaveHashtable.clear();
			this.localSaveHashtable = null;
		}
		
		Main.controller.noteSource = GlobalSetting.NoteSource.download;
		Main.controller.changeNoteSource();		
	}
	
	/**
	 * 載入軌跡
	 */
	public void loadUserCreateObject() {
		DebugMessage.functionLog(DEV, "loadUserCreateObject");
		File userCreateObjectDirectory = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName);	
		File currentNoteFile = new File(userCreateObjectDirectory.getAbsolutePath() + File.separator + Config.currentNoteFileName);
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();

			if (!userCreateObjectDirectory.exists()) {
				userCreateObjectDirectory.mkdirs();
			}
			boolean newFlag = false;
			if (!currentNoteFile.exists()) {
				newFlag = true;
				currentNoteFile.createNewFile();
			}
				
			if (currentNoteFile.exists()) {
				if (newFlag) {//建立new note資料夾
					Date now = new Date();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
					Main.currentNoteID = simpleDateFormat.format(now);
			        FileOperation.writeStringToFile(currentNoteFile.getAbsolutePath(), Main.currentNoteID);
			        //因為是新的資料夾因此肯定沒有存過,要直接存到資料庫
			        SimpleDateFormat newSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
					NoteData newNote = new NoteData(Main.currentNoteID, Main.bookData.getBookID(), Main.currentNoteID, newSimpleDateFormat.format(now) + " " + Utility.getString("note", "筆記"));
					NoteDataOperator.Notes.insertNote(GlobalSetting.dataOpenHelper, newNote);
				} else {
					Main.currentNoteID = FileOperation.readDataFromFile(currentNoteFile.getAbsolutePath());
					if (NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID) == null) {
				        //資料庫中還沒有這份筆記,直接存到資料庫
						NoteData newNote = new NoteData(Main.currentNoteID, Main.bookData.getBookID(), Main.currentNoteID, Main.currentNoteID + " " + Utility.getString("note", "筆記"));
						NoteDataOperator.Notes.insertNote(GlobalSetting.dataOpenHelper, newNote);
					}	
				}
				File currentNoteDirectory = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName + File.separator + Main.currentNoteID);
				if (!currentNoteDirectory.exists()) {
					currentNoteDirectory.mkdirs();
				}
				
				File userCreateObjectDictionaryXmlFile = new File(currentNoteDirectory.getAbsolutePath() + File.separator + Config.userCreateObjectDictionaryFileName + ".xml");
				if (!userCreateObjectDictionaryXmlFile.exists()) {
					FileOutputStream fos = new FileOutputStream(userCreateObjectDictionaryXmlFile.getAbsolutePath());
					String s = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><ProcedureSliceList></ProcedureSliceList>";
					fos.write(s.getBytes());
					fos.close();
				}
				
				if (Config.isTellaraCipher) {
					userCreateObjectDictionaryXmlFile = new File(Config.lcde.mycp_data_dir + File.separator + Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDictionaryFileName + ".xml");
				}

				File downloadSaveFileXmlFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.downloadSaveFileFileName + ".xml");
				if (!downloadSaveFileXmlFile.exists()) {
					downloadSaveFileXmlFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.downloadSaveFileFileName + ".dat");
				}
				
				localSaveHashtable = null;
				UserCreateObjectXmlParser userCreateObjectXmlParser = new UserCreateObjectXmlParser(activity);
				saxParser.parse(userCreateObjectDictionaryXmlFile, userCreateObjectXmlParser);
				localSaveHashtable = userCreateObjectXmlParser.getHashTable();
				Main.controller.hasPatch = userCreateObjectXmlParser.hasPatch;//是否有修補檔
				
				
				if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) { 
					String str = getUserCreateObjectScale();				
					if (str != null) {
						sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote, str);
					} else {
						sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote, "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><ProcedureSliceList></ProcedureSliceList>");
					}
				}
				
				if (downloadSaveFileXmlFile.exists()) {
					UserCreateObjectXmlParser userCreateObjectXmlParser2 = new UserCreateObjectXmlParser(activity);
					saxParser.parse(downloadSaveFileXmlFile, userCreateObjectXmlParser2);
					downloadSaveHashtable = userCreateObjectXmlParser2.getHashTable();
					Main.controller.hasPatch = userCreateObjectXmlParser2.hasPatch;//是否有修補檔
				}
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "loadUserCreateObject", "saxParser.parse error");			
		}
		
		if(currentNoteFile.exists() && noteSource == GlobalSetting.NoteSource.local && localSaveHashtable != null) {				
			for (int i = 0; i < ProcedureSliceList.size(); i++) {
				if (localSaveHashtable.containsKey("" + i)) {
					ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(localSaveHashtable.get("" +i));
				}
			}
		}
	}
	
	/**
	 * 整個user create object節點的體積比例及Points Stacker Draw.int Path List都會有轉換體積問題	
	 */
	private String getUserCreateObjectScale() {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		xml.append("<ProcedureSliceList>");

		for (int procedureSliceNum = 0; procedureSliceNum < ProcedureSliceList.size(); procedureSliceNum++) {
			
				List<HashMap<String, Object>> userCreateObjectList = localSaveHashtable.get("" + procedureSliceNum);
				//有一個列表為一頁
				if(userCreateObjectList==null)continue;				
				xml.append("<ProcedureSlice page=\"" + procedureSliceNum + "\">");
				xml.append("<UserCreateObjectList>");

				for (int userCreateObjectNum = 0; userCreateObjectNum < userCreateObjectList.size(); userCreateObjectNum++) {
					xml.append("<UserCreateObject ");

					HashMap<String, Object> userCreateObject = userCreateObjectList.get(userCreateObjectNum);

					float stickerScalex=0f;
					float stickerScaley=0f;
					if (userCreateObject != null) {
						for (String key : userCreateObject.keySet()) {
							Object value = userCreateObject.get(key);
							
							if (key.equalsIgnoreCase("InitialTargetSize.Width")) {									
								if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
									//儲存是利用螢幕的比例兩頁
									stickerScalex =Float.parseFloat(value.toString())/525f;
								} else {
									stickerScalex = Float.parseFloat(value.toString())/1024f;

								}
							} else if (key.equalsIgnoreCase("InitialTargetSize.Height")) {
								if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
									//儲存是利用螢幕的比例兩頁
									stickerScaley =Float.parseFloat(value.toString())/740f;
								} else {
									stickerScaley = Float.parseFloat(value.toString())/768f;
								}
							}
						}				
						
						for (String key : userCreateObject.keySet()) {
						
							//Points Stacker Draw.int Path List另外計算
							if (key.equals("Points") || key.equals("StickyDraw.IntegerPathList") || key.equals("State") || key.equals("Save")) {
								continue;
							}
							
							Object value = userCreateObject.get(key);
							
							if (key.equalsIgnoreCase("InitialTargetSize.Width")) {
								if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
									value = 525;
								} else {
									value = 1024;
								}			
							} else if (key.equalsIgnoreCase("InitialTargetSize.Height")) {
								if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
									value = 740;

								} else {
									value = 768;
								}
							} else if (key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.X") || key.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Width")) {
								value = (int)(Float.parseFloat(value.toString())/stickerScalex);
							} else if (key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.Y") || key.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Height")) {
								value = (int)(Float.parseFloat(value.toString())/stickerScaley);
							}
							
							xml.append(key + "=\"" + TextUtils.htmlEncode(value.toString()) + "\" ");
						}
						xml.append(">");
						
						for (String key : userCreateObject.keySet()) {
							
							Object value = userCreateObject.get(key);
							if (key.equals("Points")) {
								int[] pointsValue = (int[]) value;								
								//值更新
								xml.append("<Points>");									
								for (int index = 0; index < pointsValue.length / 2; index++) {
									float x = pointsValue[index * 2];
									x = x / stickerScalex;
									float y = pointsValue[index * 2 + 1];
									y = y / stickerScaley;   									
									xml.append("<Point X=\"" + String.valueOf(x) + "\"");
									xml.append(" Y=\"" + String.valueOf(y) + "\" />");
								}
								xml.append("</Points>");
								
							} else if (key.equals("StickyDraw.IntegerPathList")) {
								List<int[]> IntegerPathList = (List<int[]>) value;
								xml.append("<StickyDraw.IntegerPathList>");
								for (int i = 0; i < IntegerPathList.size(); i++) {
									xml.append("<IntegerPath>");
									int[] pathValue = IntegerPathList.get(i);
									for (int j = 0; j < pathValue.length / 2; j++) {
										float x = pathValue[j * 2];
										x = x / stickerScalex;
										float y = pathValue[j * 2 + 1];
										y = y /stickerScaley;
										xml.append("<Point X=\"" + String.valueOf(x) + "\"");
										xml.append(" Y=\"" + String.valueOf(y) + "\" />");
									}
									xml.append("</IntegerPath>");
								}
								xml.append("</StickyDraw.IntegerPathList>");
								
							}
						}
					} else {
						xml.append(">");
					}
					
					xml.append("</UserCreateObject>");
				}
				
				xml.append("</UserCreateObjectList>");
				xml.append("</ProcedureSlice>");
			
		}

		xml.append("</ProcedureSliceList>");
		return xml.toString();
	}

	
	/**
	 * 開啟感應器
	 */
	public void gravitySensorStart() {
		//開啟感應器
		if (Config.SenserEnable) {
			sensorObject.startSensor();
		}
	}
	
	/**
	 * 關閉感應器
	 */
	public void gravitySensorStop() {
		//關閉感應器
		if (Config.SenserEnable) {
			sensorObject.stopSensor();
		}
	}
	
	public void microphoneStart() {
		if (Config.useMicroPhone && audioObject != null) {
			//開啟麥克風
			audioObject.start();
		}
	}
	
	public void microphoneStop() {
		if (Config.useMicroPhone && audioObject != null) {
			//關閉麥克風
			audioObject.stop();
		}
	}
	
	public void microphoneEnable() {
		if (Config.useMicroPhone && audioObject == null) {
			//啟用麥克風
			audioObject = new MicroPhoneController();
		}
	}
	
	public void microphoneDisable() {	
		if (audioObject != null) {
			//關閉麥克風
			audioObject.stop();
			audioObject = null;
		}
	}
	
	/**
	 * 啟動動畫
	 */
	public void startAction() {
		if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
			if(getIndexProcedureSlice(SheetLeftPageIndex)!=null)
				getIndexProcedureSlice(SheetLeftPageIndex).startAction();
			if(getIndexProcedureSlice(SheetRightPageIndex)!=null)
				getIndexProcedureSlice(SheetRightPageIndex).startAction();
		} else {
			if (Config.isPictureObjectAnimation) {
				currentProcedureSlice().startAction();
			}
		}
		
	}
	
	/**
	 * 停止動畫
	 */
	public void stopAction() {
		for (int i = 0; i < ProcedureSliceList.size(); i++) {
			if (ProcedureSliceList.get(i).isLoaded) {
				if (i != CurrentSlice) {
					getIndexProcedureSlice(i).stopAction();
				}
			}
		}
	}
	
	/**
	 * 搖晃動畫第一幀呈現
	 */
	public void autoPlayAnimation() {
		if (Config.isPictureObjectAnimation) {
			if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
				if(getIndexProcedureSlice(SheetLeftPageIndex)!=null)
					getIndexProcedureSlice(SheetLeftPageIndex).autoPlayAnimation();
				if(getIndexProcedureSlice(SheetRightPageIndex)!=null)
					getIndexProcedureSlice(SheetRightPageIndex).autoPlayAnimation();
			} else {
				if (Config.isPictureObjectAnimation) {
					currentProcedureSlice().autoPlayAnimation();
				}
			}
		}
		
	}
	
	public void autoStartMicrophone() {
		currentProcedureSlice().autoStartMicrophone();
	}
	
	public void autoStartSensor() {
		currentProcedureSlice().autoStartSensor();
	}
	
	/**
	 * 播放動畫
	 */
	public void playShakeAnimation() {
		Log.d(DEV, "playShakeAnimation");
		if (Config.isPictureObjectAnimation) {
			currentProcedureSlice().playShakeAnimation();
		}
	}
	
	public void playBlowAnimation() {
		Log.d(DEV, "playShakeAnimation");
		if (Config.isPictureObjectAnimation) {
			currentProcedureSlice().playBlowAnimation();
		}
	}
	
	/**
	 * 停止畫放動畫，並將動畫歸為初始狀態
	 */
	public void stopAnimation() {
		if (Config.isPictureObjectAnimation) {
			Log.d(DEV, "stopAnimation");
			for (int i = 0; i < ProcedureSliceList.size(); i++) {
				ProcedureSliceList.get(i).stopAnimation();				
			}
		}
	}
	
	public void closeMultiDrawingBoard() {
		if (buttonController.multiDrawingButton == null) {
			return ;
		}
		if (Main.controller.multiDrawingBoard.getVisibility() != View.VISIBLE) {			
			return ;	
		}
		
		//close時會先把之前draw collection 換成image
		Main.controller.multiDrawController.addDrawingData(
				Main.controller.multiDrawingBoard.getPageNumber(),
				new FrameDrawingData(Main.controller.multiDrawingBoard.getNoteCollection(), Main.controller.multiDrawingBoard.getLayoutParams().width, Main.controller.multiDrawingBoard.getLayoutParams().height));
		Main.controller.multiDrawingBoard.clearNoteCollection();
		
		Main.controller.multiDrawingBoard.setVisibility(View.GONE);
		Utility.clearBookTouchState();
		
		//自定義圖片
		Main.controller.buttonController.multiDrawingButton.changeToUnPressedImage();
		Main.controller.buttonController.multiDrawImageControl();
	}
	
	public void startAuthentication(String keyword, boolean reEnterAccount) {		
		Log.d("notes", "startAuthentication");
		NotesAuthentication notesAuthentication = new NotesAuthentication(activity);
		notesAuthentication.initialParams(Config.noteListURL, Config.noteListURL, Config.noteListMethod);
		if (reEnterAccount) {
			Log.d("notes", "withReEnterAccount = true");
			notesAuthentication.createDialog();	
			notesAuthentication.show();
		} else {
			Log.d("notes", "withReEnterAccount = false");
			notesAuthentication.parserData();	
		}				
	}
	public void autoDownloadNote() {
		Log.d(DEV, "autoDownloadNote");
		NotesAuthentication notesAuthentication = new NotesAuthentication(activity);
		notesAuthentication.initialParams(Config.noteListURL, Config.noteListURL, Config.noteListMethod);
		List<HashMap<String, Object>> bookList = (List) notesAuthentication.parserDataAndGetList();
		if (bookList != null && bookList.size() > 0) {
			Log.d(DEV, "list=" + bookList.toString());
			HashMap<String, Object> note = bookList.get(0);
			Log.d(DEV, "download note path = " + note.get("path").toString());
			DownLoader downloader = new DownLoader(activity, note.get("path").toString());
			downloader.downloadSaveFileToSDCardByBook();
		}
	}

	public void switchLanguage() {
		if (languageState == GlobalSetting.LanguageState.tw) {
			languageState = GlobalSetting.LanguageState.foreign;
			Log.d(DEV, "language is foreign");
		} else {
			languageState = GlobalSetting.LanguageState.tw;
			Log.d(DEV, "language is taiwan");
		}

		switchButtonTextLanguage();

		for (int i = 0; i < ProcedureSliceList.size(); i++) {
			if (ProcedureSliceList.get(i).isLoaded) {
				ProcedureSliceList.get(i).switchLanguage();
			}
		}

		if (wrongQuestionView != null) {
			wrongQuestionView.updateLanguageText();
		}

		if (examRevisedView != null) {
			examRevisedView.updateLanguageText();
		}

	}

	private void switchButtonTextLanguage() {
		// These labels are the quiz bank tool bar's; a tool bar without its back button keeps its own.
		if (buttonController.backToMainPageButton == null)
			return;
		if (this.languageState == GlobalSetting.LanguageState.tw) {
			Log.d(DEV, "switchButtonTextLanguage to tw");
			buttonController.backToMainPageButton
					.setText(Config.StringsDic.get("backHomeTW"));
			buttonController.jumpPageButton.setText(Config.StringsDic
					.get("TopicJumpTW")); // 主題跳頁
			if (GlobalSetting.isMyFavorite) {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("DeleteFavoTW")); // 刪除我的最愛
			} else {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("AddFavoTW")); // 我的最愛
			}

			if (!(GlobalSetting.isMyFavorite) && !(GlobalSetting.isMostError)) {
				buttonController.operationRecordButton
						.setText(Config.StringsDic.get("FinishTestTW")); // 交卷
			}

			buttonController.languageSwitchButton
					.setText(Config.StringsDic.get("languageSwitchTW"));
		} else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th) {
			buttonController.backToMainPageButton
					.setText(Config.StringsDic.get("backHomeTH"));
			buttonController.jumpPageButton.setText(Config.StringsDic
					.get("TopicJumpTH")); // 主題跳頁
			if (GlobalSetting.isMyFavorite) {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("DeleteFavoTH")); // 刪除我的最愛
			} else {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("AddFavoTH")); // 我的最愛
			}

			if (!(GlobalSetting.isMyFavorite) && !(GlobalSetting.isMostError)) {
				buttonController.operationRecordButton
						.setText(Config.StringsDic.get("FinishTestTH")); // 交卷
			}
			buttonController.languageSwitchButton
					.setText(Config.StringsDic.get("languageSwitchTH"));
		} else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id) {
			buttonController.backToMainPageButton
					.setText(Config.StringsDic.get("backHomeID"));
			buttonController.jumpPageButton.setText(Config.StringsDic
					.get("TopicJumpID")); // 主題跳頁
			if (GlobalSetting.isMyFavorite) {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("DeleteFavoID")); // 刪除我的最愛
			} else {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("AddFavoID")); // 我的最愛
			}

			if (!(GlobalSetting.isMyFavorite) && !(GlobalSetting.isMostError)) {
				buttonController.operationRecordButton
						.setText(Config.StringsDic.get("FinishTestID")); // 交卷
			}

			buttonController.languageSwitchButton
					.setText(Config.StringsDic.get("languageSwitchID"));
		}

		else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi) {
			Log.d(DEV, "switchButtonTextLanguage to vi");
			buttonController.backToMainPageButton
					.setText(Config.StringsDic.get("backHomeVI"));
			buttonController.jumpPageButton.setText(Config.StringsDic
					.get("TopicJumpVI")); // 主題跳頁
			if (GlobalSetting.isMyFavorite) {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("DeleteFavoVI")); // 刪除我的最愛
			} else {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("AddFavoVI")); // 我的最愛
			}

			if (!(GlobalSetting.isMyFavorite) && !(GlobalSetting.isMostError)) {
				buttonController.operationRecordButton
						.setText(Config.StringsDic.get("FinishTestVI")); // 交卷
			}

			buttonController.languageSwitchButton
					.setText(Config.StringsDic.get("languageSwitchVI"));

		} else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en) {
			Log.d(DEV, "switchButtonTextLanguage to en");
			buttonController.backToMainPageButton
					.setText(Config.StringsDic.get("backHomeEN"));
			buttonController.jumpPageButton.setText(Config.StringsDic
					.get("TopicJumpEN")); // 主題跳頁
			if (GlobalSetting.isMyFavorite) {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("DeleteFavoEN")); // 刪除我的最愛
			} else {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("AddFavoEN")); // 我的最愛
			}

			if (!(GlobalSetting.isMyFavorite) && !(GlobalSetting.isMostError)) {
				buttonController.operationRecordButton
						.setText(Config.StringsDic.get("FinishTestEN")); // 交卷
			}

			buttonController.languageSwitchButton
					.setText(Config.StringsDic.get("languageSwitchEN"));

		}
	}

	public void createPassString(String xmlType, String account, String password) {
		if (xmlType.equals("notes")) {
			String fileName = Config.getTargetDirectoryPath().substring(
					Config.getTargetDirectoryPath().lastIndexOf("/"),
					Config.getTargetDirectoryPath().length());
			passString = "<Book><Account>" + account + "</Account>"
					+ "<PassWord>" + CipherUtility.getEncodePassword(password)
					+ "</PassWord><Device>" + "apa" + "</Device>"
					+ "<FileName>" + fileName + "</FileName></Book>";
		}
	}

	public void showNoteList(List<Object> list) {
		Log.d("notes", "showNoteList");
		if (list == null) {
			list = noteList;
		} else {
			this.noteList = list;
		}

		((Main) activity).netNoteListView(list);
	}

	/**
	 * Switches to the downloaded notes, moving their layer indexes to 1000 and
	 * above, and saves them.
	 */
	public void changeNoteSourceWithType() {
		
		this.noteSource = GlobalSetting.NoteSource.download;
		if (downloadSaveHashtable != null) {
			for (int i = 0; i < ProcedureSliceList.size(); i++) {
				List<HashMap<String, Object>> hashMapList = new ArrayList<HashMap<String, Object>>();
				ProcedureSliceList.get(i)
						.getUserCreateObjectDictionaryArray();
				if (downloadSaveHashtable.containsKey("" + i)) {

					for (HashMap<String, Object> _map : downloadSaveHashtable
							.get("" + i)) {

						try {
							int layerIndex = Integer.parseInt(_map
									.get("LayerIndex").toString());
							if (layerIndex < 1000) {
								layerIndex += 1000;
							}
							_map.put("LayerIndex", layerIndex);
						} catch (Exception ex) {
							// a missing or non-numeric LayerIndex is left as it is
						}

						hashMapList.add(_map);
					}
				}

				ProcedureSliceList.get(i)
						.setUserCreateObjectDictionaryArray(hashMapList);
				ProcedureSliceList.get(i)
						.resetMotherboardUserCreateObjectDictionaryArray();
			}

			saveUserCreateObject(false);
		}
	}

	/**
	 * Switches between local and network notes.
	 */
	public void changeNoteSource() {
		
		if (this.noteSource == GlobalSetting.NoteSource.local) {
			this.noteSource = GlobalSetting.NoteSource.download;
			if (downloadSaveHashtable != null) {
				Log.d("changeNoteSource", "NoteSource=download");
				for (int i = 0; i < ProcedureSliceList.size(); i++) {

					if (downloadSaveHashtable.containsKey("" + i)) {
						ProcedureSliceList.get(i)
								.setUserCreateObjectDictionaryArray(
										downloadSaveHashtable.get("" + i));
						ProcedureSliceList.get(i)
								.resetMotherboardUserCreateObjectDictionaryArray();
					} else {
						ProcedureSliceList.get(i)
								.setUserCreateObjectDictionaryArray(null);
						ProcedureSliceList.get(i)
								.resetMotherboardUserCreateObjectDictionaryArray();
					}

				}
			} else {
				for (int i = 0; i < ProcedureSliceList.size(); i++) {
					ProcedureSliceList.get(i)
							.setUserCreateObjectDictionaryArray(null);
					ProcedureSliceList.get(i)
							.resetMotherboardUserCreateObjectDictionaryArray();
				}
			}

		} else {
			this.noteSource = GlobalSetting.NoteSource.local;
			if (localSaveHashtable != null) {
				Log.d("changeNoteSource", "NoteSource=local");
				for (int i = 0; i < ProcedureSliceList.size(); i++) {
					if (localSaveHashtable.containsKey("" + i)) {
						ProcedureSliceList.get(i)
								.setUserCreateObjectDictionaryArray(
										localSaveHashtable.get("" + i));
						ProcedureSliceList.get(i)
								.resetMotherboardUserCreateObjectDictionaryArray();
					} else {
						ProcedureSliceList.get(i)
								.setUserCreateObjectDictionaryArray(null);
						ProcedureSliceList.get(i)
								.resetMotherboardUserCreateObjectDictionaryArray();
					}

				}
			} else {
				for (int i = 0; i < ProcedureSliceList.size(); i++) {
					ProcedureSliceList.get(i)
							.setUserCreateObjectDictionaryArray(null);
					ProcedureSliceList.get(i)
							.resetMotherboardUserCreateObjectDictionaryArray();
				}
			}
		}
	}

	public void changeNoteSourceByString(String xmlString) {
		Log.i(DEV, "changeNoteSourceByString=" + xmlString);
		if (xmlString == null || xmlString.equals("")) {
			Main.controller.downloadSaveHashtable = null;
			Main.controller.noteSource = GlobalSetting.NoteSource.local;
			Main.controller.changeNoteSource();
			return;
		}
		File file = new File(Config.getTargetDirectoryPath()
				+ "/downloadSaveFile.xml");
		file.delete();

		byte[] dataBytes = xmlString.getBytes();
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(file.getAbsolutePath());
			outStream.write(dataBytes);
			outStream.close();
		} catch (FileNotFoundException e) {
			Log.e(DEV, "FileNotFoundException e=" + e.toString());
		} catch (IOException e) {
			Log.e(DEV, "IOException e=" + e.toString());
		}

		if (file.exists()) {


			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {}
			try {
				parser = factory.newSAXParser();
				UserCreateObjectXmlParser myParser = new UserCreateObjectXmlParser(
						activity);
				parser.parse(file, myParser);

				Main.controller.downloadSaveHashtable = myParser.getHashTable();
				Main.controller.hasPatch = myParser.hasPatch;
				noteDoScale(Main.controller.downloadSaveHashtable);

				Log.i(DEV, ""
						+ Main.controller.downloadSaveHashtable.toString());
				Main.controller.noteSource = GlobalSetting.NoteSource.local;
				Main.controller.changeNoteSource();

			} catch (ParserConfigurationException e) {
				Log.e(DEV, "ParserConfigurationException " + e.toString());
			} catch (SAXException e) {
				Log.e(DEV, "SAXException " + e.toString());
			} catch (IOException e) {
				Log.e(DEV, "IOException " + e.toString());
			}
		}
	}

	private void noteDoScale(
			HashMap<String, List<HashMap<String, Object>>> hashTable) {

		for (String key : hashTable.keySet()) {
			Log.d(DEV, "" + Integer.valueOf(key));

			List<HashMap<String, Object>> hashMapList = hashTable.get(key);

			if (hashMapList != null) {
				for (HashMap<String, Object> _map : hashMapList) {

					if (_map.containsKey("InitialTargetSize.Width")
							&& _map.containsKey("InitialTargetSize.Height")
							&& _map.containsKey("BoundaryPoint.Bounds.Location.X")
							&& _map.containsKey("BoundaryPoint.Bounds.Location.Y")
							&& _map.containsKey("BoundaryPoint.Bounds.Size.Width")
							&& _map.containsKey("BoundaryPoint.Bounds.Size.Height")
							) {
						
						
						int initialTargetSizeWidth = Integer.parseInt(_map.get("InitialTargetSize.Width").toString());
						int initialTargetSizeHeight = Integer.parseInt(_map.get("InitialTargetSize.Height").toString());
						float nowHeight =  Main.controller.motherBoardContainer.getContainHeight(); 
						float scale = nowHeight / initialTargetSizeHeight;
						
						double rectLocationX = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Location.X").toString());
						double rectLocationY = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Location.Y").toString());
						double rectSizeWidth = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Size.Width").toString());
						double rectSizeHeight = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Size.Height").toString());
						
						_map.remove("InitialTargetSize.Width");
						_map.put("InitialTargetSize.Width", Math.round(initialTargetSizeWidth * scale));
						_map.remove("InitialTargetSize.Height");
						_map.put("InitialTargetSize.Height", Math.round(initialTargetSizeHeight * scale));
						
						_map.remove("BoundaryPoint.Bounds.Location.X");
						_map.put("BoundaryPoint.Bounds.Location.X", (int) Math.round(rectLocationX * scale));
						_map.remove("BoundaryPoint.Bounds.Location.Y");
						_map.put("BoundaryPoint.Bounds.Location.Y", (int) Math.round(rectLocationY * scale));
						_map.remove("BoundaryPoint.Bounds.Size.Width");
						_map.put("BoundaryPoint.Bounds.Size.Width", (int) Math.round(rectSizeWidth * scale));
						_map.remove("BoundaryPoint.Bounds.Size.Height");
						_map.put("BoundaryPoint.Bounds.Size.Height", (int) Math.round(rectSizeHeight * scale));
						
						if (_map.containsKey("Points")) {
							int[] rectPoint = (int[]) _map.get("Points");
							
							for (int i = 0; i < rectPoint.length; i++){
								rectPoint[i] = (int)(rectPoint[i] * scale);
							}
						}
						
						if (_map.containsKey("StickyDraw.IntegerPathList")) {
							
							ArrayList<int[]> posArray = (ArrayList<int[]>) _map.get("StickyDraw.IntegerPathList");
							
							ArrayList<int[]> newPosArray = new ArrayList<int[]>(); 
							for (int[] locArr : posArray) {
								int[] scaledPoints = new int[locArr.length];
								for (int i = 0; i < locArr.length; i++) {
									scaledPoints[i] = (int) (locArr[i] * scale);
								}
								
								newPosArray.add(scaledPoints);
							}
							
							_map.remove("StickyDraw.IntegerPathList");
							_map.put("StickyDraw.IntegerPathList", newPosArray);
						}
					}
					
					
				}
			}
		}
		
	}

	public void changeSinglePageNoteByString(String xmlString) {
		DebugMessage.functionLog(DEV, "changeSinglePageNoteByString");
		File file = new File(Config.getTargetDirectoryPath()
				+ "/screenSyncSinglePageNote.xml");
		file.delete();

		byte[] dataBytes = xmlString.getBytes();
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(file.getAbsolutePath());
			outStream.write(dataBytes);
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("xml", " " + xmlString);

		SAXParserFactory factory;
		try {
			factory = SAXParserFactory.newInstance();
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {}
			SAXParser parser = factory.newSAXParser();
			UserCreateObjectXmlParser myParser = new UserCreateObjectXmlParser(
					activity);
			parser.parse(file, myParser);

			Main.controller.hasPatch = myParser.hasPatch;

			HashMap<String, List<HashMap<String, Object>>> hashTable = myParser
					.getHashTable();

			DebugMessage.informationLog(DEV, "changeSinglePageNoteByString",
					hashTable.toString());

			for (String key : hashTable.keySet()) {
				Log.d(DEV, "" + Integer.valueOf(key));

				List<HashMap<String, Object>> hashMapList = hashTable.get(key);

				if (hashMapList != null) {
					for (HashMap<String, Object> _map : hashMapList) {
						if (_map.containsKey("InitialTargetSize.Width")
								&& _map.containsKey("InitialTargetSize.Height")
								&& _map.containsKey("BoundaryPoint.Bounds.Location.X")
								&& _map.containsKey("BoundaryPoint.Bounds.Location.Y")
								&& _map.containsKey("BoundaryPoint.Bounds.Size.Width")
								&& _map.containsKey("BoundaryPoint.Bounds.Size.Height")
								) {
							
							
							int initialTargetSizeWidth = Integer.parseInt(_map.get("InitialTargetSize.Width").toString());
							int initialTargetSizeHeight = Integer.parseInt(_map.get("InitialTargetSize.Height").toString());
							float nowHeight =  Main.controller.motherBoardContainer.getContainHeight(); 
							float scale = nowHeight / initialTargetSizeHeight;
							
							double rectLocationX = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Location.X").toString());
							double rectLocationY = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Location.Y").toString());
							double rectSizeWidth = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Size.Width").toString());
							double rectSizeHeight = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Size.Height").toString());
							
							_map.remove("InitialTargetSize.Width");
							_map.put("InitialTargetSize.Width", (int)(initialTargetSizeWidth * scale));
							_map.remove("InitialTargetSize.Height");
							_map.put("InitialTargetSize.Height", (int)(initialTargetSizeHeight * scale));
							
							_map.remove("BoundaryPoint.Bounds.Location.X");
							_map.put("BoundaryPoint.Bounds.Location.X", rectLocationX * scale);
							_map.remove("BoundaryPoint.Bounds.Location.Y");
							_map.put("BoundaryPoint.Bounds.Location.Y", rectLocationY * scale);
							_map.remove("BoundaryPoint.Bounds.Size.Width");
							_map.put("BoundaryPoint.Bounds.Size.Width", rectSizeWidth * scale);
							_map.remove("BoundaryPoint.Bounds.Size.Height");
							_map.put("BoundaryPoint.Bounds.Size.Height", rectSizeHeight * scale);
							
							if (_map.containsKey("Points")) {
								int[] rectPoint = (int[]) _map.get("Points");
								
								for (int i = 0; i < rectPoint.length; i++){
									rectPoint[i] = (int)(rectPoint[i] * scale);
								}
							}
							
							if (_map.containsKey("StickyDraw.IntegerPathList")) {
								
								ArrayList<int[]> posArray = (ArrayList<int[]>) _map.get("StickyDraw.IntegerPathList");
								
								ArrayList<int[]> newPosArray = new ArrayList<int[]>(); 
								for (int[] locArr : posArray) {
									int[] scaledPoints = new int[locArr.length];
									for (int i = 0; i < locArr.length; i++) {
										scaledPoints[i] = (int) (locArr[i] * scale);
									}
									
									newPosArray.add(scaledPoints);
								}
								
								_map.put("StickyDraw.IntegerPathList", newPosArray);
							}
							
						}
					}
				}
				ProcedureSliceList.get(Integer.valueOf(key)).userCreateObjectDictionaryArray = hashMapList;
				ProcedureSliceList.get(Integer.valueOf(key))
						.resetMotherboardUserCreateObjectDictionaryArray();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.e(DEV, "ParserConfigurationException " + e.toString());
		} catch (SAXException e) {
			e.printStackTrace();
			Log.e(DEV, "SAXException " + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "IOException " + e.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Log.e(DEV, "NumberFormatException " + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(DEV, "Exception " + e.toString());
		}

		
	}
	
	/**
	 * Builds a one-page XML document of the user objects in listMotherboard, rescaling coordinates
	 * to the reference page size of the current playMode. A null list produces an empty
	 * UserCreateObjectList.
	 */
	public String getSinglePageNoteStringbyList(List<HashMap<String, Object>> listMotherboard,int CurrentSlice)
	{
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("<?xml version=\"1.0\"?>");
			buffer.append("<ProcedureSliceList>");
			buffer.append("<ProcedureSlice page=\""+CurrentSlice+"\">");
			buffer.append("<UserCreateObjectList>");

			
			if (listMotherboard != null)
			{
				for (int i = 0; i < listMotherboard.size(); i++)
				{
					buffer.append("<UserCreateObject ");
					HashMap<String, Object> NoteLiarbry = listMotherboard.get(i);				
					if (NoteLiarbry != null)
					{	
						float wRatio=0,hRatio=0;
						// The ratios must be computed in a full pass before any attribute is
						// written, because HashMap key order is unspecified and bounds keys may
						// come before the size keys.
						Iterator<String> iter = NoteLiarbry.keySet().iterator();
						while(iter.hasNext()) {
							  String key = iter.next();
							  Object val = NoteLiarbry.get(key);
							  if (key.equalsIgnoreCase("InitialTargetSize.Width"))
							  {
									// Width ratio maps stored note coordinates onto a fixed
									// reference width: 525 in the double-page modes, 1024
									// otherwise. A stored width of 1050 in double-page mode gives
									// wRatio 2.0, so x values are halved on output.
									if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
										wRatio = Float.parseFloat(val.toString())/525;
									else
										wRatio = Float.parseFloat(val.toString())/1024;
							  }
							  else if (key.equalsIgnoreCase("InitialTargetSize.Height"))
							  {
									// Height ratio uses 740 in the double-page modes and 768
									// otherwise. If the map lacks InitialTargetSize.Height, hRatio
									// stays 0 and every y division below yields Infinity or NaN,
									// or an ArithmeticException-free infinite cast for bounds.
									if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
										hRatio= Float.parseFloat(val.toString())/740;
									else
										hRatio= Float.parseFloat(val.toString())/768;
							  }
						}
							
							
						for (String mapkey : NoteLiarbry.keySet())
						{
							// These four keys are never written as attributes; Points and the path
							// list are emitted as child elements after the tag is closed, while
							// State and Save are dropped entirely.
							if (mapkey.equals("Points")||mapkey.equals("StickyDraw.IntegerPathList")||mapkey.equals("State")||mapkey.equals("Save"))
							{					
							}
							else
							{
								Object value= NoteLiarbry.get(mapkey);				    		
								if (mapkey.equalsIgnoreCase("InitialTargetSize.Width"))
								{
									// The written target size is replaced by the reference size,
									// so the output always claims the same page size the
									// coordinates were scaled to.
									if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
										value = 525;
									else
										value = 1024;
								}
								else if (mapkey.equalsIgnoreCase("InitialTargetSize.Height"))
								{
									if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
										value = 740;
									else
										value = 768;
								}
								else if (mapkey.equalsIgnoreCase("BoundaryPoint.Bounds.Location.X")||mapkey.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Width"))
								{
									 // Bounds are cast to int after scaling, truncating toward
									 // zero; 101 / 2.0 becomes 50.
									 value = (int)(Float.parseFloat(value.toString())/wRatio);
								}
								else if(mapkey.equalsIgnoreCase("BoundaryPoint.Bounds.Location.Y")||mapkey.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Height"))
								{
									 value = (int)(Float.parseFloat(value.toString())/hRatio);
								}
					    		buffer.append(mapkey+"="+"\""+TextUtils.htmlEncode(value.toString())+"\""+" ");
							}
						}
							
						// The opening tag is closed only after all attributes are appended, so
						// child elements must be emitted in this second loop.
						buffer.append(">");	
						for (String mapkey : NoteLiarbry.keySet())
						{
			    			Object val = NoteLiarbry.get(mapkey);
			    			
							if (mapkey.equals("Points")
									)
					    	{					    				
								int[] points = (int[])val;
					    		buffer.append("<Points>");
								// Points hold flat x,y pairs; an odd trailing value is ignored,
								// and an empty array writes an empty Points element.
								for(int z= 0 ; z <= points.length/2 -1;z++)
								{
									float x = points[z*2] /wRatio ;
									float y = points[z*2+1] /hRatio ;
									buffer.append("<Point X=\""+String.valueOf(x)+"\"");
									buffer.append(" Y=\""+String.valueOf(y)+"\" />");			    		
								}
				    			buffer.append("</Points>");
					    	}
							else if (mapkey.equals("StickyDraw.IntegerPathList"))
							{
								List<int[]> pathList = (List<int[]>)val;
								buffer.append("<StickyDraw.IntegerPathList>");
								for(int j = 0; j < pathList.size();j++)
								{
									buffer.append("<IntegerPath>");
									int[] path = pathList.get(j);
									for(int m= 0 ; m <= path.length/2 -1;m++)
									{
										float x = path[m*2] /wRatio ;
										float y = path[m*2+1] /hRatio ;
										buffer.append("<Point X=\""+String.valueOf(x)+"\"");
										buffer.append(" Y=\""+String.valueOf(y)+"\" />");			    		
									}
									buffer.append("</IntegerPath>");
								}
								buffer.append("</StickyDraw.IntegerPathList>");
							}			    			
						}
					}
					else
					{
						// A null map still yields a well-formed empty UserCreateObject element.
						buffer.append(">");		    	
					}
					buffer.append("</UserCreateObject>");
				}
	    	}
			buffer.append("</UserCreateObjectList>");
			buffer.append("</ProcedureSlice>");
			buffer.append("</ProcedureSliceList>");
			Log.d(DEV,"getSinglePageNoteString = "+buffer.toString());
			return buffer.toString();
		}
		catch(Exception e)
		{
			// Any failure, such as a non-numeric size value or a wrong value type behind Points,
			// discards the whole document and returns an empty string rather than partial XML.
			Log.e(DEV,e.toString());
			return "";
		}		
	}
	
	/**
	 * Returns null for a null or empty key, otherwise the decoder results over every page in
	 * ProcedureSliceList.
	 */
	public List<PDFTextDecoder.Result> startSearch(String key)
	{
		Log.d("search","searchText = "+key);
		if(key!=null  && !key.equals(""))
		{
			PDFTextDecoder pdfDecoder=new PDFTextDecoder();			
			pdfDecoder.initial(ProcedureSliceList,key);
			pdfDecoder.clean();
			pdfDecoder.start();
			return pdfDecoder.getResultGroup();
		}
		
		return null;
	}
	/**
	 * First call parses the text locations on a background thread; once
	 * textlocationAlreadyReadDown is set, each call instead toggles the search view in and out of
	 * its container.
	 */
	public void loadTextLocationXML()
	{
		if(!textlocationAlreadyReadDown)
		{
			createUI();
			
			TextLocationDownloadThread = new Thread()
			{
				public void run()
				{
					try 
					{
						SAXParser SP=SAXParserFactory.newInstance().newSAXParser();
						TextLocationXmlPaser TLXP=new TextLocationXmlPaser(activity,ProcedureSliceList);
						// Newtonkids content is read as a stream through Config.lcde from
						// textlocation.xml; other builds read the plain file textlocation.dat.
						if (Config.isNewtonkids)
							SP.parse(Config.lcde.get_path_content_inputstream(Config.getTargetDirectoryPath() + File.separator + "textlocation.xml"), TLXP);
						else
							SP.parse(new File(Config.getTargetDirectoryPath() + File.separator + "textlocation.dat"), TLXP);
						// Each page rebuilds its text location list only after the whole file is
						// parsed, so the parser must finish filling ProcedureSliceList first.
						for(int i=0;i<ProcedureSliceList.size();i++)
						{
							ProcedureSliceList.get(i).updateTextLocationList();
						}	
						// The result is posted through handler so the UI thread reacts; on parser
						// or I/O errors no message is sent.
						sendMessage("loadTextLocationXML Success");
					} 
					catch (ParserConfigurationException e) 
					{
						e.printStackTrace();
					} 
					catch (SAXException e) 
					{
						e.printStackTrace();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				
				}
			};
			TextLocationDownloadThread.start();
		}
		else 
		{
			
			if(searchEngine.getParent()==null)
			{
				searchEngineContainer.addView(searchEngine);
				searchEngineContainer.bringToFront();
			}
			else
				searchEngineContainer.removeView(searchEngine);	
		}
	}
	
	/**
	 * Creates the dialog once and refreshes its message on every call.
	 */
	public void createUI()
	{
		if (progressDialog==null)
		{
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(android.R.attr.progressBarStyleLargeInverse);
			progressDialog.setCancelable(false);
			}
		progressDialog.setMessage(Config.StringsDic.get("firstTimeParse"));
	}
	
	private void sendMessage(String type) 
	{
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("type", type);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	public void paste()
	{
		currentTouchState = GlobalSetting.CurrentTouchState.stickyDraw;
		adjustTouchState();
	}

	public void textbox()
	{
		currentTouchState = GlobalSetting.CurrentTouchState.stickyText;
		adjustTouchState();
	}

	public void editText()
	{
		currentTouchState = GlobalSetting.CurrentTouchState.editText;
		adjustTouchState();
	}

	public void addHyperlink()
	{
		currentTouchState = GlobalSetting.CurrentTouchState.addHyperlink;
		adjustTouchState();
	}
	
	/**
	 * Switching to none disables drawing on every visible drawing surface and loaded page and
	 * re-enables scrolling; any other state does the opposite, so scrolling and drawing never
	 * compete for touches. Unloaded pages are skipped in both directions.
	 */
	public void adjustTouchState()
	{
		Log.i(DEV, "adjustTouchState's currentTouchState is "+currentTouchState);
		
		if (currentTouchState == GlobalSetting.CurrentTouchState.none)
		{
			if(groupDiscussImageSection!=null && groupDiscussImageSection.getVisibility()==View.VISIBLE) //分享答案畫面
				groupDiscussImageSection.disableDraw();			
			
			if(teachingCloudController!=null)
			{
				if(teachingCloudController.screenShotAnswerImageSection!=null && teachingCloudController.screenShotAnswerImageSection.getVisibility()==View.VISIBLE)//螢幕錄影畫面
					teachingCloudController.screenShotAnswerImageSection.disableDraw();
				
				if(teachingCloudController.whiteBoardView!=null && teachingCloudController.whiteBoardView.getVisibility()==View.VISIBLE)
					teachingCloudController.whiteBoardView.disableDraw();
			}

	    	for (GeneralProcedureSlice slice : ProcedureSliceList)
	    		if (slice.isLoaded)
	    			slice.disableDraw();
	    		
			Main.ScrollView.setScrollEnable(true);
		}
		else
		{
			if(groupDiscussImageSection!=null && groupDiscussImageSection.getVisibility()==View.VISIBLE)//分享答案畫面
				groupDiscussImageSection.enableDraw();
			
			if(teachingCloudController!=null)
			{
				if(teachingCloudController.screenShotAnswerImageSection!=null && teachingCloudController.screenShotAnswerImageSection.getVisibility()==View.VISIBLE)//螢幕錄影畫面
					teachingCloudController.screenShotAnswerImageSection.enableDraw();
				
				if(teachingCloudController.whiteBoardView!=null && teachingCloudController.whiteBoardView.getVisibility()==View.VISIBLE)
					teachingCloudController.whiteBoardView.enableDraw();
			}								
			
			 for (GeneralProcedureSlice slice : ProcedureSliceList)
				 if (slice.isLoaded)
					 slice.enableDraw();
			 
			Main.ScrollView.setScrollEnable(false);
		}
		
		// 雙頁手寫功能
		if (Config.TwoPageCorssNoteEnable)
			motherBoardContainer.adjustTouchState();
	}

	/**
	 * In double-page modes either visible page may need a screenshot; the right page is checked
	 * only if the left one does not.
	 */
	public boolean checkNeedScreenShot()
	{
		if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
		{
			sheetToIndex(CurrentSheet);
			boolean needScreenShot = false;
			if (SheetLeftPageIndex >=0)
			{
				needScreenShot = (getIndexProcedureSlice(SheetLeftPageIndex).motherboard.checkNeedScreenShot());
			}
			if (needScreenShot==false &&SheetRightPageIndex<=ProcedureSliceList.size())
			{
				needScreenShot = getIndexProcedureSlice(SheetRightPageIndex).motherboard.checkNeedScreenShot();
			}				
			return (needScreenShot);
		}
		else
			return getIndexProcedureSlice(CurrentSlice).motherboard.checkNeedScreenShot();		
	}

	/*
	 * 如果有互動物件 -> 自動進入exam    
	 */
	public void autoExam()
	{		
		DebugMessage.functionLog(DEV, "autoExam");
		
		if (Config.doubleCanExam)
		{
			if (Config.examModify&&(playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam))
			{
				// Pages pair up around a sheet: sheet n shows left page 2n-1 and right page 2n, so
				// sheet 3 shows pages 5 and 6. Sheet 0 is skipped, leaving InteractSlice
				// unchanged.
				int centerPageIndex=sheetCalculate(CurrentSlice);
				if (centerPageIndex!=0)
				{
					int leftPageIndex=centerPageIndex*2-1;
					int rightPageIndex=centerPageIndex*2;
										
					// The left page is looked up without a null check, unlike the right page which
					// may lie past the last page.
					if(getIndexProcedureSlice(leftPageIndex).getInteractionObjectCount()>0)
					{
						InteractSlice=leftPageIndex;
					}
					else if (getIndexProcedureSlice(rightPageIndex)!=null)
					{
						if (getIndexProcedureSlice(rightPageIndex).getInteractionObjectCount()>0)
						{							
							InteractSlice=rightPageIndex;
						}
					}
					else
						InteractSlice=-1;
				}
			}
			else
				InteractSlice=-1;
			
			// Entering exam saves playMode and playState first so they can be restored when
			// leaving a page without interaction objects.
			if (playMode==GlobalSetting.PlayMode.singlePage)
			{
				if (currentProcedureSlice().getInteractionObjectCount()>0)
				{
					//Input Exam mode
					this.lastPlayMode = playMode;
					this.lastPlayState = playState;
					this.playMode = GlobalSetting.PlayMode.exam;
					this.playState = GlobalSetting.PlayState.play;	
				}
			}
			else if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
			{
				if (getIndexProcedureSlice(SheetLeftPageIndex)!=null && getIndexProcedureSlice(SheetLeftPageIndex).getInteractionObjectCount()>0)
				{
					//Input Exam mode
					this.lastPlayMode = playMode;
					this.lastPlayState = playState;
					this.playMode = GlobalSetting.PlayMode.doublePageExam;
					this.playState = GlobalSetting.PlayState.play;
				}
				else if (getIndexProcedureSlice(SheetRightPageIndex)!=null && getIndexProcedureSlice(SheetRightPageIndex).getInteractionObjectCount()>0)
				{
					//Input Exam mode
					this.lastPlayMode = playMode;
					this.lastPlayState = playState;
					this.playMode = GlobalSetting.PlayMode.doublePageExam;
					this.playState = GlobalSetting.PlayState.play;
				}
				else
				{
					InteractSlice=-1;
				}
				
			}
		}
		else if (Config.isAutoSwitchExam)
		{
			if (Config.examModify&&(playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam))
			{
				int centerPageIndex=sheetCalculate(CurrentSlice);
				if (centerPageIndex!=0)
				{							
					
					int leftPageIndex=centerPageIndex*2-1;
					int rightPageIndex=centerPageIndex*2;
										
					if(getIndexProcedureSlice(leftPageIndex).getInteractionObjectCount()>0)
					{
						InteractSlice=leftPageIndex;
					}
					else if (getIndexProcedureSlice(rightPageIndex)!=null)
					{
						if (getIndexProcedureSlice(rightPageIndex).getInteractionObjectCount()>0)
						{							
							InteractSlice=rightPageIndex;
						}
					}
					else
						InteractSlice=-1;
				}
			}
			else
				InteractSlice=-1;
	
			// In auto-switch mode the current page decides: with interaction objects single-page
			// play enters exam, without them a non-exam mode is saved as the return point, and
			// exam mode is restored to that saved mode.
			if (currentProcedureSlice().getInteractionObjectCount()>0)//有互動物件時
			{
				Log.d("autoExam","InteractionObjectCount > 0");
				if (playMode==GlobalSetting.PlayMode.singlePage)
				{
					//Input Exam mode
					this.lastPlayMode = playMode;
					this.lastPlayState = playState;
					this.playMode = GlobalSetting.PlayMode.exam;
					this.playState = GlobalSetting.PlayState.play;
				}
				else if (playMode==GlobalSetting.PlayMode.doublePage||playMode==GlobalSetting.PlayMode.doublePageExam)
				{
				}
				
			}
			else
			{				
				if (playMode!=GlobalSetting.PlayMode.exam)//不在互動模式時
				{
					Log.d("autoExam","PlayMode != PlayMode.exam");
					this.lastPlayMode = playMode;
					this.lastPlayState = playState;
				}
				else//在互動模式時
				{
					//Back to last lastPlayMode
					Log.d("autoExam","else");
					this.playMode=this.lastPlayMode;
					this.playState = this.lastPlayState;
				}
			}
			
		}
	}


	public void notesUploadDialog() {

		LinearLayout baseLayout = new LinearLayout(activity);
		LayoutParams baseLayoutParm = new LayoutParams(this.windowWidth, LayoutParams.WRAP_CONTENT);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setLayoutParams(baseLayoutParm);

		LinearLayout baseLayout_Name = new LinearLayout(activity);
		LinearLayout baseLayout_Account = new LinearLayout(activity);
		LinearLayout baseLayout_Password = new LinearLayout(activity);

		baseLayout_Name.setOrientation(LinearLayout.HORIZONTAL);
		baseLayout_Account.setOrientation(LinearLayout.HORIZONTAL);
		baseLayout_Password.setOrientation(LinearLayout.HORIZONTAL);




		/* Name */
		TextView nameView = new TextView(activity);
		nameView.setText("  " + Config.StringsDic.get("name") + "  ");
		nameView.setTextSize(20);
		nameView.setSingleLine(true);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		nameView.setPadding(5, 5, 5, 5);
		LayoutParams nameViewParm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		editor = new CustomEditText(activity);
		editor.setTextSize(15);

		// When isControlYuan is set the name row is left empty and the name editor is prefilled
		// with the account instead.
		if(!Config.isControlYuan){
			baseLayout_Name.addView(nameView, nameViewParm);
			baseLayout_Name.addView(editor, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}else {
			editor.setText(GlobalSetting.Account);
		}

        /* Account */
		TextView accView = new TextView(activity);
		accView.setText("  " + Config.StringsDic.get("account") + "  ");
		accView.setTextSize(20);
		accView.setSingleLine(true);
		accView.setEllipsize(TextUtils.TruncateAt.END);
		accView.setGravity(Gravity.CENTER_VERTICAL);
		accView.setPadding(5, 5, 5, 5);
		LayoutParams accViewParm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);


		accEdit = new CustomEditText(activity);
		accEdit.setTextSize(15);
		accEdit.setPadding(5, 5, 5, 5);

		accEdit.setText(GlobalSetting.Account);

		baseLayout_Account.addView(accView, accViewParm);
		baseLayout_Account.addView(accEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        /* Password */
		TextView passView = new TextView(activity);
		passView.setText("  " + Config.StringsDic.get("password") + "  ");
		passView.setTextSize(20);
		passView.setSingleLine(true);
		passView.setEllipsize(TextUtils.TruncateAt.END);
		passView.setGravity(Gravity.CENTER_VERTICAL);
		passView.setPadding(5, 5, 5, 5);
		LayoutParams passViewParm = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);


		passEdit = new CustomEditText (activity);
		passEdit.setTextSize(15);
		passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

		passEdit.setText(GlobalSetting.PassWord);

		passEdit.setPadding(5, 5, 5, 5);
		baseLayout_Password.addView(passView, passViewParm);
		baseLayout_Password.addView(passEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


		// The name row is shown only when the notes file name is not taken from the account.
		if(!Config.notesFileNameEqualsAccount) {
			baseLayout.addView(baseLayout_Name);
		}
		baseLayout.addView(baseLayout_Account);
		baseLayout.addView(baseLayout_Password);

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setView(baseLayout);

		dialog.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialog.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// An empty name is only allowed when the account is used as the file name
				if (editor.getText().toString() == null || editor.getText().toString().equals(""))
				{
					if(Config.notesFileNameEqualsAccount == false){
						return;
					}
				}

				// The entered credentials are stored globally before the upload starts, so they
				// are prefilled the next time the dialog opens.
				GlobalSetting.Account = accEdit.getText().toString();
				GlobalSetting.PassWord = passEdit.getText().toString();
				// Upload the notes
				UpLoader noteUpLoad = new UpLoader(activity);

				noteUpLoad.setIdentifier(Identifier);
				CustomEditText thisedit = editor;
				if(Config.notesFileNameEqualsAccount)
				{
					thisedit = accEdit;
				}
				noteUpLoad.setUserEnterName(thisedit.getText()
						.toString());
				noteUpLoad.uploadNoteFile(noteSource);


			}
		});
		dialog.show();
	}

	/**
	 * Returns the left toolbar button size: the configured size if all buttons fit vertically,
	 * otherwise the largest whole size that fits. Sizing is applied only when modifyButtonSize is
	 * on.
	 */
	public float AutoCalulateLeftButtonSize() {
        
        int buttonSizeH = Config.buttonSize;
        

        int buttonNum = Config.buttonNum;
        if(GlobalSetting.isRandomQuestion)
        {
        	// In random question mode one button fewer is laid out, so the size is computed for
        	// count-1.
        	buttonNum = Config.buttonNum-1;
        }
        
        
        if(Config.modifyButtonSize == true)
        {
	        if(Config.buttonColumnNum==1)
	        {
	        	// Height check for a single column: total = size*count + gap*(count-1) must fit in
	        	// the screen height minus the system bar. Example: size 80, 8 buttons, gap 10
	        	// gives 80*8+10*7 = 710.
	        	if(buttonSizeH*buttonNum+Config.leftButtonGap*(buttonNum-1)<=Config.ScreenHeight-Config.systemBarHeight)
	 	        {
	 	        	return buttonSizeH;
	 	        }
	        	// shrink the buttons so that all of them fit
	        	else
	        	{
	        		// Integer division rounds down, so the shrunk buttons never overflow. Example:
	        		// usable height 600, gap 10, 8 buttons gives (600-70)/8 = 66.
	        		return  (Config.ScreenHeight-Config.systemBarHeight-(Config.leftButtonGap*(buttonNum-1)))/buttonNum; 
	        	}
	        }
	        else
	        {
	        	// Rows are the button count divided by columns, rounded up. Example: 7 buttons in
	        	// 3 columns give 2 full rows plus 1, so 3 rows.
	        	int row = buttonNum/Config.buttonColumnNum;
	        	// a partial row still needs a row
	        	if(buttonNum%Config.buttonColumnNum!=0)
	        	{
	        		row+=1;
	        	}
	        	
	        	if(buttonSizeH*row+Config.leftButtonGap*(row-1)<=Config.ScreenHeight-Config.systemBarHeight)
	        	{
	        		return buttonSizeH;
	        	}
	        	// shrink the buttons so that all rows fit
	        	else
	        	{
	        		// Same shrink rule as the single column case, applied per row instead of per
	        		// button.
	        		return  (Config.ScreenHeight-Config.systemBarHeight-(Config.leftButtonGap*(row-1)))/row; 
	        	}
	        }
        }
        else
        {
        	return buttonSizeH;
        }
        
     
   
    }
	
	/**
	 * Top toolbar counterpart of AutoCalulateLeftButtonSize, measured against the screen width.
	 */
	public float AutoCalulateTopButtonSize() {
        
        int buttonSize = Config.buttonSize;
        int buttonNum = Config.buttonNum;
        if(GlobalSetting.isRandomQuestion)
        {
        	buttonNum = Config.buttonNum-1;
        }
        
        if(Config.modifyButtonSize == true)
        {
	        if(Config.buttonColumnNum==1)
	        {
	        	// The top bar uses the full screen width with no system bar deduction, unlike the
	        	// left bar.
	        	if(buttonSize*buttonNum+Config.topButtonGap*(buttonNum-1)<=Config.ScreenWidth)
	 	        {
	 	        	return buttonSize;
	 	        }
	        	// shrink the buttons so that all of them fit
	        	else
	        	{
	        		return  (Config.ScreenWidth-(Config.topButtonGap*(buttonNum-1)))/buttonNum; 
	        	}
	        }
	        else
	        {
	        
	        	int row = buttonNum/Config.buttonColumnNum;
	        	// a partial row still needs a row
	        	if(buttonNum%Config.buttonColumnNum!=0)
	        	{
	        		row+=1;
	        	}
	        	
	        	if(buttonSize*row+Config.topButtonGap*(row-1)<=Config.ScreenWidth)
	        	{
	        		return buttonSize;
	        	}
	        	// shrink the buttons so that all rows fit
	        	else
	        	{
	        		return  (Config.ScreenWidth-(Config.topButtonGap*(row-1)))/row; 
	        	}
	        }
        }else
        	{
        	return buttonSize;
        }
    }

	///////////////////////////////////////////////////////////////////
	//
	// 加入分享問題收藏
	//
	///////////////////////////////////////////////////////////////////
	public void saveMyFavoriteQuestion(){

		// Every interaction group on the current slice is handed to saveMyFavoriteQuestionByID. A
		// group with no Identifier reuses the previous group's identifier, or the empty string for
		// the first group. A slice without a group list (a page with no questions) adds nothing:
		// no star and no message.
		GeneralProcedureSlice iSlice = ProcedureSliceList.get(CurrentSlice);
		if (iSlice.interactionObjectGroupList == null) {
			return;
		}

		/* Save Page Content */
		String name="";
		String identifier="";
		for(int ig=0;ig<iSlice.interactionObjectGroupList.size();ig++)
		{
			HashMap<String, Object> interactionObjectGroup = (HashMap<String, Object>) iSlice.interactionObjectGroupList
					.get(ig);
			
			/* Group Name */
			if (interactionObjectGroup.containsKey("Name") == true) {
				name = interactionObjectGroup.get("Name").toString();
				Log.d(DEV,"saveMyFavoriteQuestion name:"+name);
			}
			
			
			if (interactionObjectGroup.containsKey("Identifier") == true) {
				identifier = interactionObjectGroup.get("Identifier")
						.toString();
				Log.d(DEV,"saveMyFavoriteQuestion Identifier:"+identifier);
			}


			localRecordOperation.saveMyFavoriteQuestionByID(identifier);


		}

		// A star icon is added to the thumbnail each time this runs, so calling it twice on one
		// slice adds two stars. A page without a thumbnail (made up front only for leader exams)
		// gets no star.
		if (thumbnailView.get(String.valueOf(CurrentSlice)) != null)
			thumbnailView.put(String.valueOf(CurrentSlice), updateThumbnailViewByFavo(CurrentSlice));
		if(singleRowMenuAdapter!=null)
			singleRowMenuAdapter.notifyDataSetChanged();

		if(Config.isMultiLanguageEnable) {
			// The tw check reads languageState, while the other branches read defaultLanguage.
			// When none of them match, no toast is shown.
			if(Main.controller.languageState == GlobalSetting.LanguageState.tw){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoTW"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoTH"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoID"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoVI"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyAddFavoEN"), 25, 1.0);
			}
		}else {
			new ToastMsg(activity, Config.StringsDic.get("addFavorite"), 25, 1.0);
		}

	}


	public void updateThumbnailViewAll(){
		Log.d("GalleryImageAdapter", "updateThumbnailViewAll");
		Log.d(DEV, "updateThumbnailViewAll");

		for (int slice = 0; slice < ProcedureSliceList.size(); slice++) {

			// A slice whose key is present with an empty or null list is left as it is. Only a
			// missing key clears the hint.
			if(localSaveHashtable.containsKey(""+slice)){

				List<HashMap<String, Object>> Pointlist = localSaveHashtable.get(""+slice);

				if(Pointlist != null && Pointlist.size()>0){
					updateThumbnailViewByNote(slice,true);
				}
			}else {
				updateThumbnailViewByNote(slice,false);
			}

		}
	}

	// Adds or removes the notes hint icon on the thumbnail of the given slice.
	public void updateThumbnailViewByNote(int slice,boolean notes){

		if(Config.notesGalleryHintEnable == false){
			return;
		}
		Log.d(DEV, slice+" "+notes);

		// Negative slice numbers are ignored. Slices without a thumbnail are skipped as well.
		if(slice<0){
			return;

		}else {
			View child =	thumbnailView.get(String.valueOf(slice));

			if (child == null){
				Log.d(DEV, "return");
				return;}
			ViewGroup childV = (ViewGroup) child;

			Boolean haveNoteshintImagge = false;
			if(notes==true){
				// The NotesHint tag marks the hint icon, so it is added at most once per
				// thumbnail.
				for(int i=0;i<childV.getChildCount();i++){

					if(childV.getChildAt(i).getTag() != null
							&& childV.getChildAt(i).getTag().equals("NotesHint")){
						haveNoteshintImagge = true;
					}
				}

				if(haveNoteshintImagge == false){
					ImageView notesHintImage = new ImageView(activity);
					notesHintImage.setTag("NotesHint");
					notesHintImage.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("gallerynote.png")));
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(36,32);
					// The icon is placed 36+50 pixels from the right edge. The measured width is
					// used first and the layout width as a fallback before the first layout; with
					// neither, it stays at the left edge.
					if(childV.getWidth()!=0){
						layoutParams.leftMargin=childV.getWidth()-36-50;
					}
					else if(childV.getLayoutParams().width != 0){
						layoutParams.leftMargin=childV.getLayoutParams().width-36-50;
					}
					childV.addView(notesHintImage, layoutParams);

				}
			}
			else {
				for(int i=0;i<childV.getChildCount();i++){

					if(childV.getChildAt(i).getTag() != null
							&& childV.getChildAt(i).getTag().equals("NotesHint")){
						// Removing while looping forward shifts the next child into index i, and
						// that child is skipped.
						childV.removeViewAt(i);
					}
				}

			}
			thumbnailView.put(String.valueOf(slice), childV);

			if(singleRowMenuAdapter!=null)
				singleRowMenuAdapter.notifyDataSetChanged();

			// The bookmark adapter is refreshed only when the bookmark button exists.
			if(buttonController.bookmarkImageButton!=null){
				if(bookmarkMenuAdapter!=null)
					bookmarkMenuAdapter.notifyDataSetChanged();
			}

		}

	}

	public View updateThumbnailViewByFavo(int slice){

		View child =	thumbnailView.get(String.valueOf(slice));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(37,37);
		layoutParams.leftMargin=12;
		layoutParams.topMargin=11;
		ImageView FavoImage = new ImageView(activity);
		FavoImage.setLayoutParams(layoutParams);
		FavoImage.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("favostar.png")));
		// The thumbnail must be a RelativeLayout that is already in the map; the caller skips pages
		// without one.
		RelativeLayout childV = (RelativeLayout) child;
		childV.addView(FavoImage);

		return child;
	}

	public void updateThumbnailViewByClick(){

		View child =	thumbnailView.get(String.valueOf(CurrentSlice));

		if (child == null){return;}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(33,33);
		layoutParams.leftMargin=15;
		layoutParams.topMargin=66;
		ImageView alreadyDoneImage = new ImageView(activity);
		alreadyDoneImage.setLayoutParams(layoutParams);
		alreadyDoneImage.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("alreadydone.png")));
		RelativeLayout childV = (RelativeLayout) child;
		childV.addView(alreadyDoneImage);

		thumbnailView.put(String.valueOf(CurrentSlice), child);
		// singleRowMenuAdapter must be set before this call; unlike the other updates, it is not
		// checked for null here.
		singleRowMenuAdapter.notifyDataSetChanged();
	}

	///////////////////////////////////////////////////////////////////
	//
	// 移除分享問題收藏
	//
	///////////////////////////////////////////////////////////////////
	public void removeMyFavoriteQuestion(){

		// A slice without a group list (a page with no questions) removes nothing: no message.
		GeneralProcedureSlice iSlice = ProcedureSliceList.get(CurrentSlice);
		if (iSlice.interactionObjectGroupList == null) {
			return;
		}

		String identifier="";
		for(int ig=0;ig<iSlice.interactionObjectGroupList.size();ig++)
		{
			HashMap<String, Object> interactionObjectGroup = (HashMap<String, Object>) iSlice.interactionObjectGroupList
					.get(ig);
			
			if (interactionObjectGroup.containsKey("Identifier") == true) {
				identifier = interactionObjectGroup.get("Identifier")
						.toString();
			}
			localRecordOperation.removeMyFavoriteQuestionByID(identifier);


		}

		if(Config.isMultiLanguageEnable){
			if(Main.controller.languageState == GlobalSetting.LanguageState.tw){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoTW"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoTH"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoID"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoVI"), 25, 1.0);
			}else if(GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en){
				new ToastMsg(activity, Config.StringsDic.get("AlreadyDeleteFavoEN"), 25, 1.0);
			}
		}else {
			new ToastMsg(activity, Config.StringsDic.get("deleteFavorite"), 25, 1.0);
		}

		// 更新列表
		((MyFavoritePage)RandomQuestionMain.viewFlipper.getChildAt(2)).updatePage();



	}

	public Bitmap getMotherboardContainerBitmap(){
		// The container type follows the page turn effect: the smooth effect uses the flipper
		// view, otherwise the curl container draws its own bitmap.
		if(Config.PageTurnEffectSmooth){
			return FileOperation.loadBitmapFromView
					((PageFlipperMotherBoardContainer)Main.controller.motherBoardContainer);


		}
		else {
			return ((PageCurlMotherBoardContainer)Main.controller.motherBoardContainer).getBitmap();
		}
	}

	///////////////////////////////////////////////////////////////////
	//
	// 儲存使用者的寫入歷史List
	//
	///////////////////////////////////////////////////////////////////
	public void saveToHistoryXMLbyList(String date, String jsonObjString, String score, String time) {
		// The list is re-read from storage before each append, so entries saved elsewhere are
		// kept; a null list starts a fresh one.
		localRecordOperation.parseHistoryXML();
		List<Object> historyList = localRecordOperation.historyList;
		if(historyList == null){
			historyList = new ArrayList<Object>();
		}

		HashMap <String,Object> sendObject = new HashMap<String,Object> ();
		sendObject.put("Date",date);
		// A History entry stores date, type, score and time; jsonObjString is not written into it.
		sendObject.put("Type",randomQuestionV2Type);
		sendObject.put("Score",score);
		sendObject.put("Time",time);


		// The new entry goes last, so index 0 is the oldest; removing it once after each add keeps
		// at most 20 entries as long as the list held no more than 20 before.
		historyList.add(sendObject);

		// keep only the latest 20 entries
		if (historyList.size() > 20) {
			historyList.remove(0);
		}

		localRecordOperation.saveToHistoryXMLbyList(historyList);

	}


	/**
	 * Synchronises the content on the whiteboard of the given slice.
	 */
	public void syncWhiteBoradObject(int slice,String Ordinal,String Description){

		Log.i("SYNC","syncWhiteBoradObject Page "+slice+": id:"+Ordinal+" do:"+Description);

		// Out-of-range slices are ignored.
		if(slice<0||slice>=ProcedureSliceList.size()){return;}

		// Drag and drop slices are cast to their own type so that their own sync runs.
		if(ProcedureSliceList.get(slice).procdureSliceType.equals(
				"Wellero.Project.MouseDragDropProcedureSliceFormatter"))
		{
			((MouseDragDropProcedureSlice)ProcedureSliceList.get(slice))
					.syncWhiteBoradObject(Ordinal,Description);
		}else{
			ProcedureSliceList.get(slice)
					.syncWhiteBoradObject(Ordinal,Description);
		}

	}





	public byte[] screenShot() {
		// The bitmap is also kept in screenShotBitmap.
		screenShotBitmap = FileOperation.loadBitmapFromView(mainLayout);
		return FileOperation.Bitmap2Bytes(screenShotBitmap,null);
	}



	/**
	 * Starts the 3 second screenshot loop once. The thread and handler are created only on the
	 * first call; after the loop ends, screenShotSynThread stays non-null, so a later call does
	 * not start it again.
	 */
	public void startScreenShot(){
		if(screenShotSyn_Runnalbe==null){
			screenShotSyn_Runnalbe = new Runnable() {

				@Override
				public void run() {
					// request a screenshot every 3 seconds while enabled
					while(screenShotEnable == true)
					{
						Log.d(DEV, "screenShotEnable="+screenShotEnable);
						try {

							Thread.sleep(3000);
							sendMessage("SendShot","");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
			};
		}

		if(socketHandler==null){

			// The handler is created on the calling thread's looper, so the screenshot is sent on
			// that thread rather than on the sleeping worker.
			socketHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {

					String type=msg.getData().getString("type");
					if(type.equals("SendShot"))
					{
						Log.d(DEV,"SendShot");
						// A shot is sent only while both sync flags are on, and failures while
						// sending are swallowed so the loop keeps running.
						if(Config.screenSynchronousEnable ==true && Config.screenSynScreenShotEnable ==true){

							try{
								Main.controller.sendScreenShot();
							}
							catch(Exception e){
							}
						}

					}
				}
			};
		}

		if(screenShotSynThread==null){
			screenShotSynThread = new Thread(screenShotSyn_Runnalbe);
			// The flag is set before start so the loop condition holds on its first check.
			screenShotEnable =true;
			screenShotSynThread.start();
		}


	}

    public void videoSyncController(){
        //若WebCamView不存在,則建立
        if (GlobalSetting.webCamView==null || GlobalSetting.webCamView.thisView==null){
            GlobalSetting.webCamView=new WebCamView(activity);
            webCamContainer.addView(GlobalSetting.webCamView);
            webCamContainer.setBackgroundColor(0);//透明
            webCamContainer.bringToFront();
            buttonController.buttonImageControlWebCam(true);
        }else {
            //若WebCamView存在,就Show或Hide
            //依WebCamView目前的Parent判斷是否在WebCamContainer內
            ViewParent parent=GlobalSetting.webCamView.getParent();
            // Toggle rule: a live view already inside webCamContainer is torn down and cleared
            // from GlobalSetting, so the next call takes the create branch again.
            if (parent==webCamContainer){
                webCamContainer.removeView(GlobalSetting.webCamView);
                GlobalSetting.webCamView.release();
                GlobalSetting.webCamView=null;
                buttonController.buttonImageControlWebCam(false);
            }else{
                //從原本的Parent先移出,再加入WebCamContainer並bringToFront
                ((ViewGroup)GlobalSetting.webCamView.getParent()).removeView(GlobalSetting.webCamView);
                GlobalSetting.webCamView.reset();
                webCamContainer.addView(GlobalSetting.webCamView);
                webCamContainer.bringToFront();
                buttonController.buttonImageControlWebCam(true);
            }
        }
    }

    /**
     * Only the type goes into the bundle; the setting argument is not sent. socketHandler must be
     * assigned before any call.
     */
    private void sendMessage(String type,String setting){
        Message message= new Message();
        Bundle bundle=new Bundle();
        bundle.putString("type", type);
        message.setData(bundle);
        socketHandler.sendMessage(message);
    }

    public void sendApplicationSyncMessage(byte[] data)
    {
        MessagePackage mp=new MessagePackage();
        mp.addMessageDataTypeApplicationSyncMessage(data);
        MessagePackageController.sendMessageToServer(activity,mp);
    }

    /**
     * Unlike the String overload of sendApplicationSyncMessage, this sends regardless of the
     * screen sync state.
     */
    public void sendBookSyncMessage(String data)
    {
        Log.i("SYNC","sendBookSyncMessage "+data);
        MessagePackage mp=new MessagePackage();
        mp.addMessageDataTypeBookSyncMessage(data);
        MessagePackageController.sendMessageToServer(activity,mp);
    }

    public void sendApplicationSyncMessage(String data)
    {
        // Application sync messages go out only while this device is the sync sender or is marked
        // observable; in any other state the call does nothing.
        if (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender||
                GlobalSetting.screenSynObserveState== GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)
        {
            Log.i("SYNC","sendApplicationSyncMessage "+data);
            MessagePackage mp=new MessagePackage();
            mp.addMessageDataTypeApplicationSyncMessage(data);
            MessagePackageController.sendMessageToServer(activity,mp);
        }
    }

    public  void sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage mess,String msg)
    {
        if (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender||
                GlobalSetting.screenSynObserveState== GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)
        {
            MessagePackage mp=new MessagePackage();
            mp.addMessageDataTypeBrowserSyncMessage(mess,msg);
            MessagePackageController.sendMessageToServer(activity,mp);
    }
    }


    /**
     * Sent without checking the sync state, so callers must decide whether a broadcast is wanted.
     */
    public void sendBroadcast(GlobalSetting.ScreenSyncMessage mess,String msg)
    {
        Log.d(DEV,GlobalSetting.ScreenSyncMessage.fromMessage(mess)+"  "+msg);
        MessagePackage mp=new MessagePackage();
        mp.addMessageDataTypeScreenSyncMessage(mess,msg);
        MessagePackageController.sendMessageToServer(activity,mp);

    }

    public void sendBroadcast(GlobalSetting.ScreenSyncMessage mess,byte[] msg)
    {
        MessagePackage mp=new MessagePackage();
        mp.addMessageDataTypeScreenSyncMessage(mess,msg);
        MessagePackageController.sendMessageToServer(activity,mp);
    }

    /**
     * Builds a local broadcast for the receiver named by Config.PackageName plus
     * "SERVICE_RECEIVER". Empty strings and null arrays leave their keys out of the bundle;
     * extraString and extraByte themselves are not put in the bundle, only the HasExtraString
     * flag, which either one sets.
     */
    public void sendWithExtarMessage(GlobalSetting.MessageDataType mdt,GlobalSetting.ScreenSyncMessage mess,
                                     String optionMsg, byte[] optionByte,GlobalSetting.MessageDataType extraMdt,String extraString,byte[]extraByte)
    {
        Intent intent = new Intent(Config.PackageName + "SERVICE_RECEIVER");
        Bundle bundle = new Bundle();
        bundle.putInt("MessageDataType", GlobalSetting.MessageDataType.intfromMessage(mdt));
        bundle.putString("Message", GlobalSetting.ScreenSyncMessage.fromMessage(mess));
        if (optionMsg!=null&&!optionMsg.equals(""))
            bundle.putString("OptionMsg",optionMsg);
        if (optionByte!=null)
            bundle.putByteArray("ByteOptionMsg", optionByte);
        if (extraMdt!=null)
            bundle.putInt("ExtraType", GlobalSetting.MessageDataType.intfromMessage(extraMdt));
        if (extraString!=null&&!extraString.equals(""))
            bundle.putBoolean("HasExtraString",true);
        if (extraByte!=null)
            bundle.putBoolean("HasExtraString",true);

        Log.d(DEV,"sendWithExtarMessage 1");
        intent.putExtras(bundle);
        activity.sendBroadcast(intent);
        Log.d(DEV,"sendWithExtarMessage 2");
    }

    public void requestAllBookInfo()
    {
        Log.d("20140212","電子書發出requestAllBookInfo");

        MessagePackage mp = new MessagePackage();
        mp.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPageIndex, "");
        MessagePackageController.sendMessageToServer(activity, mp);

        MessagePackage mp1 = new MessagePackage();
        mp1.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestBookNote, "");
        MessagePackageController.sendMessageToServer(activity, mp1);

        // From sync version 1.6 scale and scroll are asked for in one request; older peers need
        // two separate requests, scale first, then scroll.
        if (Config.screenSyncVersion >= 1.6) {

            MessagePackage mp2 = new MessagePackage();
            mp2.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleAndScrollMotherBoard, "");
            MessagePackageController.sendMessageToServer(activity, mp2);
        } else {
            MessagePackage mp2 = new MessagePackage();
            mp2.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScaleMothBoard, "");
            MessagePackageController.sendMessageToServer(activity, mp2);

            MessagePackage mp3 = new MessagePackage();
            mp3.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScrollMotherBoard, "");
            MessagePackageController.sendMessageToServer(activity, mp3);
        }

        // Page index and notes are requested first and the screenshot last, so the requests reach
        // the server in that order.
        MessagePackage mp2 = new MessagePackage();
        mp2.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestPlayedAnimations, "");
        MessagePackageController.sendMessageToServer(activity, mp2);

        MessagePackage mp3 = new MessagePackage();
        mp3.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageRequestScreenshot,"");
        MessagePackageController.sendMessageToServer(activity, mp3);
    }


    /**
     * A sender cannot stop sync from here and only gets a toast. A receiver is asked to confirm;
     * in any other state nothing happens.
     */
    public void setSynMessageState()
    {
        if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender)
        {
            new ToastMsg(activity,Config.StringsDic.get("sendcannotstop"),30);


        }
        else if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateReceiver)
        {
            AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
            dialog.setMessage(jalsanor.hamastars.ebook.utility.Utility.getString("stopSyncMsg", "是否停止同步"));
            dialog.setPositiveButton(Config.StringsDic.get("okMsg"),new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    MessagePackage mp=new MessagePackage();
                    // From version 1.6 the close request is a connection message; older peers
                    // expect it as a screen sync message.
                    if (Config.screenSyncVersion>=1.6)
                    {
                        mp.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageCloseConnection, "");
                    }
                    else
                    {

                        mp.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageCloseConnection, "");
                    }
                    MessagePackageController.sendMessageToServer(activity, mp);


                    // State is reset and UID cleared only after the close message has been handed
                    // off, so the message is still sent under the old session.
                    GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
                    GlobalSetting.UID=null;
                    Intent intent = new Intent(Config.PackageName + "MAIN_RECEIVER");
                    Bundle bundle = new Bundle();
                    bundle.putString("StopService", "");
                    intent.putExtras(bundle);
                    activity.sendBroadcast(intent);

                    // Refreshes the sync button image to match the new state; skipped when the
                    // toolbar is not built.
                    if(buttonController!=null && buttonController.synButton!=null)buttonController.buttonImageControl(buttonController.synButton);
                }
            });
            dialog.setNegativeButton(Config.StringsDic.get("cancelMsg"),null);
            dialog.show();



        }
    }

    public void sendScreenShot()
    {
        Log.d(DEV, "sendScreenShot");
        // Goes through the shared Main.controller, which may be a different instance from this
        // one.
        byte[] byteArray =  Main.controller.screenShot();
        MessagePackage mp=new MessagePackage();
        mp.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncScreenShot,byteArray);
        MessagePackageController.sendMessageToServer(activity, mp);
    }

    /**
     * Copies length bytes from org starting at start. Returns null when length is 0. Indexes past
     * the end of org are logged and leave zeros, e.g. org of 4 bytes, start 2, length 4 gives
     * {org[2], org[3], 0, 0}. A negative length throws.
     */
    private byte[] subByte(byte[] org, int start, int length) {
        if (length == 0) {
            return null;
        }
        // 從org的start位置起,逐一複製length個byte到destByte
        byte[] destByte = new byte[length];
        int i2;
        for (int i=start;i<start+length;i++)
        {
            i2=i-start;
            try {
                destByte[i2]=org[i];
            }
            catch (Exception ex)
            {
                Log.e(DEV,"subByte "+ex.toString());
            }

        }
        return destByte;
    }

    /**
     * Empties every container and panel that exists; fields left null are skipped. Views with a
     * release method are released before their children are removed.
     */
    public void removeAllViews()
    {
        if (motherBoardContainer!=null) motherBoardContainer.removeAllViews();
        if (galleryContainer!=null) galleryContainer.removeAllViews();
        if (searchEngineContainer!=null) searchEngineContainer.removeAllViews();
        if (wrongQuestionViewContainer !=null) wrongQuestionViewContainer.removeAllViews();
        if (examRevisedViewContainer !=null) examRevisedViewContainer.removeAllViews();
        if (countingDownLayoutContainer !=null) countingDownLayoutContainer.removeAllViews();
        if (webCamContainer !=null) webCamContainer.removeAllViews();
        if (searchEngine!=null) searchEngine.removeAllViews();
        if (wrongQuestionView !=null)
        {
            wrongQuestionView.release();
            wrongQuestionView.removeAllViews();
        }
        if (examRevisedView !=null)
        {
            examRevisedView.release();
            examRevisedView.removeAllViews();
        }
        if (examRevisedMinView!=null) {examRevisedMinView.removeAllViews();}
        if (countingDownLayout!=null) countingDownLayout.removeAllViews();
        if (countingDownMinLayout!=null) countingDownMinLayout.removeAllViews();
        if (wrongQuestionMinView!=null) wrongQuestionMinView.removeAllViews();
        if (helpView!=null) helpView.removeAllViews();
        if (watermarkContainer!=null) watermarkContainer.removeAllViews();
        if (toolBarFlipper != null) toolBarFlipper.removeAllViews();
        if (toolBar != null) toolBar.removeAllViews();
        if (topToolBar != null) topToolBar.removeAllViews();
        if(fullScreenView!=null)fullScreenView.removeAllViews();
        if (toolBarDisplayButton!=null)
        {
            toolBarDisplayButton.release();
            toolBarDisplayButton.removeAllViews();
        }
        if (TransparentMotherBoard!=null) TransparentMotherBoard.removeAllViews();

    }

    //動畫元件
    public Animation inFromLeftAnimation(int time) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(time);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(animationListener);
        return animation;
    }
    /**
     * Slides from its own position to one full width on the right.
     */
    public Animation outToRightAnimation(int time) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                +1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(time);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(animationListener);
        return animation;
    }
    /**
     * Slides in from one full width to the right.
     */
    public Animation inFromRightAnimation(int time) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(time);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(animationListener);
        return animation;
    }
    /**
     * Slides out to one full width on the left.
     */
    public Animation outToLeftAnimation(int time) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(time);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(animationListener);
        return animation;
    }
    /**
     * The time argument is not used; the fade always lasts 300 ms.
     */
    public Animation AlphaShowAnimation(int time) {
        Animation animation = new AlphaAnimation(0f,1f);
        animation.setDuration(300);
        animation.setAnimationListener(animationListener);
        return animation;
    }
    /**
     * The time argument is not used; the fade always lasts 300 ms.
     */
    public Animation AlphaHideAnimation(int time) {

        Animation animation = new AlphaAnimation(1f,0f);
        animation.setDuration(300);
        animation.setAnimationListener(animationListener);
        return animation;
    }


    /**
     * Does nothing when Config.checkNetworkEnable is off, so hasNetwork keeps its previous value
     * in that case. A network that is present but not available counts as none.
     */
    public void checkNetwork()
    {
        if (!Config.checkNetworkEnable)
        {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable())
        {
            GlobalSetting.hasNetwork = true;
        }
        else
        {
            GlobalSetting.hasNetwork = false;
            new AlertDialog.Builder(activity)
                    .setTitle("錯誤")
                    .setMessage("請檢查當前是否已連上網路！")
                    .setPositiveButton("是", null)
                    .show();
        }
    }

    /**
     * From Android Q, shared external storage is not written directly, so the app-specific Media
     * folder is used; older versions use DCIM/Camera. The directory is created if missing. The
     * result always ends with a separator, so callers can add a file name directly.
     */
    public static String getDir(Context context)
    {
        String dir = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = context.getExternalFilesDir("") + File.separator + "Media" + File.separator;
        } else {
            dir = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
        }

        File direct = new File(dir);
        if(!direct.exists())
        {
            direct.mkdirs();
        }

        return dir;
    }

    public void takenPictureController()
    {
        // The photo first goes to tempPicturePath; externalPicturePath, under the book resource
        // directory, is where it is kept later. Both names share the slice and UUID, so each
        // capture is unique.
        String destPhotoPath= Config.getTargetDirectoryPath()+ File.separator + Config.ResourceDirectoryPath + File.separator;
        String uniqueId = UUID.randomUUID().toString();
        // The result handler must match this request code.
        int requestCode = 199;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tempFile = new File(getDir(activity) + Main.controller.CurrentSlice + "_" + uniqueId + ".dat");
        File externalFile = new File(destPhotoPath + Main.controller.CurrentSlice + "_" + uniqueId + ".dat");
        Uri outputFileUri;
        // The authority must equal the package name plus ".provider" declared for the
        // FileProvider; otherwise getUriForFile throws. tempFile must lie under a path that
        // provider exposes.
        outputFileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", tempFile);
        tempPicturePath = tempFile.getAbsolutePath();
        externalPicturePath = externalFile.getAbsolutePath();

        // In double page modes the photo goes to the centre of the left page, a quarter of the
        // width across; otherwise to the centre of the container. For example, a 2048 by 1536
        // container gives (512, 768) in double page and (1024, 768) in single page.
        if (playMode==GlobalSetting.PlayMode.doublePage||Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)
        {
            Main.controller.externalPictureX = motherBoardContainer.getContainWidth() / 4;
            Main.controller.externalPictureY = motherBoardContainer.getContainHeight() / 2;
        }
        else
        {
            Main.controller.externalPictureX = motherBoardContainer.getContainWidth() / 2;
            Main.controller.externalPictureY = motherBoardContainer.getContainHeight() / 2;
        }

        Log.d(DEV, "takenPictureController " + "outputFileUri=" + outputFileUri + " requestCode=" + requestCode);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // Lets the camera app use the content URI from FileProvider. The context must be an
        // Activity, or this cast fails.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }



    /**
     * Starts the system video recorder for request code 198. It sets isTakeVideo so that a later
     * addExternalVideo call also posts message 3. It records two paths that share one random name:
     * a temporary file under getDir(activity) and a file in the book's resource directory.
     */
    public void takenVideoController() {
        isTakeVideo = true;
    	String videoDic = Config.getTargetDirectoryPath() + File.separator +
                Config.ResourceDirectoryPath + File.separator;
        Log.i(DEV, "videoDic:" + videoDic);
        String randomFileName = UUID.randomUUID().toString();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The file name is the current slice index, an underscore, a random UUID and ".dat", for
        // example "3_<uuid>.dat". The UUID keeps repeated captures on the same slice from
        // overwriting each other.
        File tempImageFile = new File(getDir(activity) +
            				  	      Main.controller.CurrentSlice + "_" +
                                      randomFileName + ".dat");
        File imageFile = new File(videoDic +
                              Main.controller.CurrentSlice + "_" +
                              randomFileName + ".dat");
        Uri electronicFileUrl = Uri.fromFile(tempImageFile);
        tempPicturePath = tempImageFile.getAbsolutePath();
        externalPicturePath = imageFile.getAbsolutePath();
        // In double-page modes the picture is placed at a quarter of the container width, the
        // centre of one page, and half its height. Otherwise it is placed at half the width and
        // half the height. With a 2048x1536 container this gives (512, 768) for double page and
        // (1024, 768) for single page.
        if (playMode == GlobalSetting.PlayMode.doublePage ||
            Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
        	Main.controller.externalPictureX =
            		motherBoardContainer.getContainWidth() / 4;
        	Main.controller.externalPictureY =
            		motherBoardContainer.getContainHeight() / 2;
        } else {
        	Main.controller.externalPictureX =
            		motherBoardContainer.getContainWidth() / 2;
        	Main.controller.externalPictureY =
        			motherBoardContainer.getContainHeight() / 2;
        }
        // Quality 0 asks the camera app for low-quality video.
        intent.putExtra("android.intent.extra.videoQuality", 0);
        intent.putExtra(Intent.EXTRA_STREAM, electronicFileUrl);
        ((Activity) activity).startActivityForResult(intent, 198);
    }

    /**
     * Adds the stamp to the slice held in GlobalSetting.currentProcedureSlice if that slice has a
     * motherboard. Otherwise it falls back to currentProcedureSlice().
     */
    public void addStampPicture(String path) {
    	if (GlobalSetting.currentProcedureSlice != null &&
                GlobalSetting.currentProcedureSlice.motherboard != null) {
    		GlobalSetting.currentProcedureSlice.addStampPicture(path);
    	} else {
    		currentProcedureSlice().addStampPicture(path);
    	}
    }

    /**
     * Sends the picture to the first visible target, checked in this order: group discussion image
     * section, teaching cloud screenshot answer section, teaching cloud whiteboard, then the
     * current slice. Changing the order changes which target receives the picture when several are
     * visible at once.
     */
    public void addExternalPicture(String path) {
        if (groupDiscussImageSection != null &&
                groupDiscussImageSection.getVisibility() == View.VISIBLE) {
            groupDiscussImageSection.addExternalPicture(path);
        } else if (teachingCloudController != null &&
                teachingCloudController.screenShotAnswerImageSection != null &&
                teachingCloudController.screenShotAnswerImageSection.
                        getVisibility() == View.VISIBLE) {
            teachingCloudController.screenShotAnswerImageSection.
                    addExternalPicture(path);
        } else if (teachingCloudController != null &&
                teachingCloudController.whiteBoardView != null &&
                teachingCloudController.whiteBoardView.
                        getVisibility() == View.VISIBLE) {
            teachingCloudController.whiteBoardView.
                    addExternalPicture(path);
        } else {
            if (GlobalSetting.currentProcedureSlice != null &&
                    GlobalSetting.currentProcedureSlice.motherboard != null) {
                GlobalSetting.currentProcedureSlice.addExternalPicture(path);
            } else {
                currentProcedureSlice().addExternalPicture(path);
            }
        }
    }
    
    /**
     * Copies the video file on a background thread and reports progress
     * and the destination path through the progress dialog handler.
     */
public void addExternalVideo(final String sourceV, final String destV) {
		// When sourceV is null no copy runs and no message is sent. The Message built in the else
		// branch is never posted.
		if (sourceV != null) {
			progressDialog.setMessage("Loading...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Handler messages in order: 1 before the copy, 0 after it, 2 carrying destV
					// as obj, and 3 only for a recorded video. The handler is sent 0 right after
					// the copy returns; nothing here checks whether the copy succeeded.
					progressDialogHandler.sendEmptyMessage(1);
					FileOperation.copyFile(sourceV, destV);
					progressDialogHandler.sendEmptyMessage(0);
				     Message message = new Message();
                     message.what = 2;
                     message.obj = destV;
                     // send message to handler waiting on UI Thread
                     progressDialogHandler.sendMessage(message);
                     // isTakeVideo is read and cleared on the worker thread, so one capture yields
                     // at most one message 3.
                     if (isTakeVideo) {
                    	 progressDialogHandler.sendEmptyMessage(3);
                    	 isTakeVideo = false;
                     }
				}
			}).start();
		} else {
			Message message = new Message();
            message.what = 2;
            message.obj = destV;
		}
	}
	
    /**
     * 匯入照片
     */
    public void importPictureController() {
    	// Opens an image chooser for request code 2. The destination path is fixed now, in the
    	// same slice-plus-UUID form, so the result handler knows where to store the picked image.
    	String videoDic = Config.getTargetDirectoryPath() + File.separator +
                Config.ResourceDirectoryPath + File.separator;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(intent, "選擇圖片");
        String randomFileName = UUID.randomUUID().toString();
        File imageFile = new File(videoDic +
                Main.controller.CurrentSlice + "_" +
                randomFileName + ".dat");
        externalPicturePath = imageFile.getAbsolutePath();
        ((Activity) activity).startActivityForResult(wrapperIntent, 2);
    }
    
    public void showCountingDownLayout() {
        // Shows the countdown only when time is set. Unlike hideCountingDownLayout, this method
        // has no null check, so countingDownLayout must already exist.
        if (countingDownLayout.allTimeSeconds > 0) {
            countingDownLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideCountingDownLayout() {
        if (countingDownMinLayout != null) {
            countingDownMinLayout.setVisibility(View.GONE);
        }
        if (countingDownLayout != null) {
            countingDownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Works as a toggle. If recording mode is already on, the call hides the layout and switches
     * the state off.
     */
    public void showMusicRecordingLayout() {
        if (Main.controller.mediaRecordState == GlobalSetting.MediaRecordState.on) {
            hideMusicRecordingLayout();
        } else {
            mediaRecordState = GlobalSetting.MediaRecordState.on;
            musicRecordingLayout.setVisibility(View.VISIBLE);
            InitialLayoutView.getSelf().replaceMusicRecordingLayout();
        }
    }

    public void hideMusicRecordingLayout() {
        mediaRecordState = GlobalSetting.MediaRecordState.off;
        musicRecordingLayout.setVisibility(View.GONE);
    }

    /**
     * Toggles voice recording. mediaRecorderClass being null means no recording is in progress.
     */
    public void recordingVoiceController() {
        if (mediaRecorderClass == null) {
            // A localized text from Config.StringsDic is used when present; otherwise
            // Utility.getString supplies the text with a built-in default.
            if (Config.StringsDic.containsKey("startrecording")) {
                new ToastMsg(activity,
                        Config.StringsDic.get("startrecording").toString());
            } else {
                new ToastMsg(activity,
                        jalsanor.hamastars.ebook.utility.Utility.
                                getString("startrecording", "開始錄音"));
            }

            String voiceDic = Config.getTargetDirectoryPath() + File.separator +
                    Config.ResourceDirectoryPath + File.separator;
            String randomFileName = UUID.randomUUID().toString();
            // Audio files are named "Audio" plus the slice index, an underscore, a UUID and
            // ".dat", for example "Audio3_<uuid>.dat".
            String path = voiceDic + "Audio"+Main.controller.CurrentSlice + "_"+ randomFileName + ".dat";
            mediaRecorderClass = new MediaRecorderClass(activity, path);
            mediaRecorderClass.startRecord();
            if(Config.touchHintEnable) {
                Main.controller.touchStateHint.setText("錄音中...");
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
                alphaAnimation.setDuration(700);
                // The hint fades between alpha 0.1 and 1.0 every 700 ms and reverses each time. It
                // repeats until clearAnimation is called when recording stops.
                alphaAnimation.setRepeatCount(Animation.INFINITE);
                alphaAnimation.setRepeatMode(Animation.REVERSE);
                Main.controller.touchStateHint.setAnimation(alphaAnimation);
                alphaAnimation.start();
                Main.controller.touchStateHint.setVisibility(View.VISIBLE);
            }
        } else {
            if(Config.touchHintEnable) {
                Main.controller.touchStateHint.clearAnimation();
                Main.controller.touchStateHint.setVisibility(View.GONE);
            }
            if (Config.StringsDic.containsKey("stoprecording")) {
                new ToastMsg(activity,
                        Config.StringsDic.get("stoprecording").toString());
            } else {
                new ToastMsg(activity,
                        jalsanor.hamastars.ebook.utility.Utility.
                                getString("stoprecording", "結束錄音"));
            }
            // The target path is read after endRecord and before the recorder reference is
            // cleared. Clearing the reference makes the next call start a new recording.
            mediaRecorderClass.endRecord();
            String path = mediaRecorderClass.targetFilePath;
            mediaRecorderClass = null;
            if (GlobalSetting.currentProcedureSlice != null &&
                    GlobalSetting.currentProcedureSlice.motherboard != null) {
            	GlobalSetting.currentProcedureSlice.addAudioMemoObject(path);
            } else {
            	currentProcedureSlice().addAudioMemoObject(path);
            }
        }
    }

    public void shareScreenshotToSocialNetwork() {
        currentTouchState = GlobalSetting.CurrentTouchState.shareScreenshotToSocialNetwork;
        adjustTouchState();
    }

    /**
     * With no touch state active, this hides every screenshot-sharing panel and clears the erase
     * rectangle. Otherwise it resets the panels to the first choice step and clears any sub-screen
     * selection.
     */
    public void showScreenshotChoiceLayout() {
        DebugMessage.functionLog(DEV, "showScreenshotChoiceLayout");
        if (currentTouchState == GlobalSetting.CurrentTouchState.none) {
            DebugMessage.informationLog(DEV,
                    "showScreenshotChoiceLayout", "清除螢幕擷圖選項");
            screenshotChoiceLayout.setVisibility(View.GONE);
            subScreenshotConfirmLayout.setVisibility(View.GONE);
            inputSharedMessageLayout.setVisibility(View.GONE);
            imageSection.drawEraseSection(null);
            imageSection.layoutForRectAdjustmentPoint.setVisibility(View.GONE);
        } else {
            DebugMessage.informationLog(DEV,
                    "showScreenshotChoiceLayout", "還原成最初的擷圖選項");
            screenshotChoiceLayout.setVisibility(View.VISIBLE);
            subScreenshotConfirmLayout.setVisibility(View.GONE);
            inputSharedMessageLayout.setVisibility(View.GONE);
            screenshotChoice = GlobalSetting.ScreenshotChoice.none;
            Main.controller.screenshotChoiceLayout.
                    turnOffshareSubScreenButton();
            Main.controller.screenshotChoiceLayout.bringToFront();
        }
    }

    /**
     * Keeps the current choice, clears the touch state, and shows the panels twice: first to hide
     * them, then again after re-entering sharing mode so they come back in the initial layout. The
     * saved choice is then restored so the sub-screen button matches it.
     */
    public void returnToInitialStateOfShareScreenshot() {
        GlobalSetting.ScreenshotChoice tempScreenshotChoice = screenshotChoice;
        jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();
        showScreenshotChoiceLayout();
        shareScreenshotToSocialNetwork();
        showScreenshotChoiceLayout();
        screenshotChoice = tempScreenshotChoice;
        if (screenshotChoice == GlobalSetting.ScreenshotChoice.subScreen) {
            readyForSelectingSubScreenAndSharingToSocialNetwork();
        } else {
            cancelSelectingSubScreenAndSharingToSocialNetwork();
        }
    }

    public void readyForSelectingSubScreenAndSharingToSocialNetwork() {
        screenshotChoice = GlobalSetting.ScreenshotChoice.subScreen;
        screenshotChoiceLayout.turnOnshareSubScreenButton();
    }

    public void cancelSelectingSubScreenAndSharingToSocialNetwork() {
        screenshotChoice = GlobalSetting.ScreenshotChoice.none;
        screenshotChoiceLayout.turnOffshareSubScreenButton();
    }

    /**
     * Scans all installed applications for the LINE package name. The result is true only if an
     * exact match is found.
     */
    private boolean checkLineInstalled() {
        PackageManager pm = ((Activity) activity).getPackageManager();
        boolean line = false;
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("jp.naver.line.android")) {
                line = true;
                break;
            }
        }
        return line;
    }

    /**
     * A full-screen choice clears screenshotRect so that the whole imageSection is captured. For
     * other choices the stored rectangle is kept.
     */
    public void shareScreenshotToLine(Activity activity) {
        if (checkLineInstalled()) {
            //根據狀態去擷取截圖Rect
            if (screenshotChoice.equals(GlobalSetting.ScreenshotChoice.fullScreen)) {
                imageSection.screenshotRect = null;
            }
            Bitmap screenshotBitmap =
                    jalsanor.hamastars.ebook.utility.Utility.getScreenshot(imageSection,
                            imageSection.screenshotRect, Bitmap.Config.ARGB_8888);
            // Each share writes to the same Screenshot.png under the SD card root, replacing the
            // previous one.
            File file =
                    BitmapOperation.saveBitmapToFile(screenshotBitmap,
                            Config.SDCardRoot.getAbsolutePath(), "Screenshot.png");
            Uri uri = Uri.fromFile(file);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName("jp.naver.line.android",
                    "jp.naver.line.android.activity.selectchat.SelectChatActivity");
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(intent);

        } else {
            Toast.makeText(activity,
                    jalsanor.hamastars.ebook.utility.Utility.
                            getString("LINEAPPInstallMsg", "請先安裝Line"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void shareScreenshotViaEmail() {
        //根據狀態去擷取截圖Rect
        if (screenshotChoice.equals(GlobalSetting.ScreenshotChoice.fullScreen)) {
            imageSection.screenshotRect = null;
        }
        Bitmap screenshotBitmap =
                jalsanor.hamastars.ebook.utility.Utility.getScreenshot(imageSection,
                        imageSection.screenshotRect, Bitmap.Config.ARGB_8888);
        File file =
                BitmapOperation.saveBitmapToFile(screenshotBitmap,
                        Config.SDCardRoot.getAbsolutePath(), "Screenshot.png");
        Uri uri = Uri.fromFile(file);
        // The "message/rfc822" type steers the chooser toward email apps. The body is the user's
        // message, followed by a localized signature and a link. The string dictionary is used
        // when it has entries; built-in defaults are used otherwise.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        emailIntent.putExtra(
                android.content.Intent.EXTRA_TEXT, sharedMessage + "\n\n" +
                        (Config.StringsDic.containsKey("sharedFromWellero") ?
                                Config.StringsDic.get("sharedFromWellero").toString() : "分享自範例出版") +
                        "\n" + (Config.StringsDic.containsKey("sharedFromWelleroHttp") ?
                                Config.StringsDic.get("sharedFromWelleroHttp").toString() :
                                "http://www.ebook-publisher.example/"));
        // If no app can handle the intent, the ActivityNotFoundException is caught and ignored, so
        // nothing is shown to the user.
        try {
            ((Activity) activity).startActivity(Intent.createChooser(
                    emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Inserts a new blank slice right after the current one. The toast shows a one-based page
     * number: from slice 2 the new index is 3 and the message reads page 4.
     */
    public void plusPage(boolean showToast, boolean jump) {
        int newSliceIndex = CurrentSlice + 1;
        if(showToast) {
            new ToastMsg(activity, "新增第" + (newSliceIndex + 1) + "頁");
        }
        GeneralProcedureSlice slice = IndexCreator.createProcedureSlice(activity,
                                                                        newSliceIndex,
                                                                        Main.motherBoardWidth,
                                                                        Main.motherBoardHeight,
                                                                        1);
        ProcedureSliceList.add(newSliceIndex, slice);
        setProcedureSliceList(ProcedureSliceList);
        // Insertion shifts every later slice, so all sliceIndex values are renumbered. The index
        // tag, the section's page and its key in indexOfImageSection are also refreshed on each
        // loaded slice.
        for(int index = 0; index < ProcedureSliceList.size(); index++) {
            GeneralProcedureSlice generalProcedureSlice = ProcedureSliceList.get(index);
            generalProcedureSlice.sliceIndex = index;
            if(generalProcedureSlice.isLoaded &&
                    generalProcedureSlice.motherboard != null &&
                    generalProcedureSlice.motherboard.touchPlayMediaLayout != null) {
                generalProcedureSlice.motherboard.touchPlayMediaLayout.
                        setTag(Integer.valueOf(index));
                ImageSection section = (ImageSection) generalProcedureSlice.motherboard.section;
                indexOfImageSection.put(section.page = index, section);
            }
        }
        if(jump) jumpPage(newSliceIndex);
        // Clearing the cached thumbnails makes the menu redraw them, since positions have moved
        // after the insert.
        singleRowMenuAdapter.thumbnailView.clear();
        singleRowMenuAdapter.notifyDataSetChanged();
    }

	public void minusPage()
	{
		//在第二頁以後才能執行 , 最後一頁不允許刪除	
		if( ProcedureSliceList.size() <= 1) {
			new ToastMsg(activity, "至少需一頁，無法刪除");
			return;
		}
		else {
			// Only inner pages can be deleted: the first and last slices are fixed, and the book
			// never drops below one page.
			if(CurrentSlice == ProcedureSliceList.size() - 1) {
				new ToastMsg(activity, "頁尾無法刪除");
				return;
			}
			else if (CurrentSlice == 0) {
				new ToastMsg(activity, "頁首無法刪除");
				return;
			}
		}
		
		//警告視窗OK後 才是真正的刪除步驟
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("確認刪除第 " + (CurrentSlice + 1) + "頁" );
		builder.setPositiveButton( jalsanor.hamastars.ebook.utility.Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new ToastMsg(activity, "刪除第" + (CurrentSlice + 1) + "頁");
				
				DebugMessage.informationLog(DEV, "minusPage", "刪除第" + (CurrentSlice + 1) + "頁");
				//先將user create object的index設定為待刪除
				for ( int i = 0 ; i < imageSection.userCreateObjectList.size() ; i ++ ) {
					shouldBeDeletedUserCreateObjectList.add( imageSection.userCreateObjectList.get(i) );
				}
				
				for ( int i = 0 ; i < imageSection.whiteBoardObjectList.size() ; i ++ ) {
					shouldBeDeletedUserCreateObjectList.add( (UserCreateObject)imageSection.whiteBoardObjectList.get(i) );
				}
				
				//建立刪除圖檔的索引(除非InnerPage不刪實體檔), 再將procedure中刪除索引
				String tempName = ProcedureSliceList.get(CurrentSlice).sectionDictionary.get("ImageFileName").toString();
				// The image file is queued for deletion only when no other slice uses an image
				// with the same base name, so shared images survive. InnerPage images are never
				// queued.
				if(tempName.contains("InnerPage") == false) {
					String bareName = tempName.substring(0,tempName.lastIndexOf("."));
					for ( int i = 0 ; i < ProcedureSliceList.size() ; i ++ ) {
						if( i != CurrentSlice) {
							tempName = ProcedureSliceList.get(i).sectionDictionary.get("ImageFileName").toString();
							if(bareName.equals(tempName.substring(0,tempName.lastIndexOf("."))))
								break;
						}
						
						// This runs only when the scan reaches the last index without hitting the
						// break, meaning no other slice matched.
						if( i == ProcedureSliceList.size() - 1) 
							shouldBeDeletedExternalFileList.add(new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + ProcedureSliceList.get(CurrentSlice).sectionDictionary.get("ImageFileName").toString()));
					}					
				}
				ProcedureSliceList.remove(CurrentSlice);
				setProcedureSliceList(ProcedureSliceList);
				
				//重整tag與index
				for( int i = 0 ; i < ProcedureSliceList.size() ; i ++ ) {					
					GeneralProcedureSlice currentSlice = ProcedureSliceList.get(i);	
					if (currentSlice.motherboard != null) {
						currentSlice.motherboard.touchPlayMediaLayout.setTag(i);
						indexOfImageSection.put(((ImageSection) currentSlice.motherboard.section).page = i, (ImageSection) currentSlice.motherboard.section);
					}
					
					currentSlice.sliceIndex = i;					
				}
				
				//跳換頁
				if(  ProcedureSliceList.size() > CurrentSlice ) {
					Log.i(DEV, "jumpPage " + (CurrentSlice-1));
					jumpPage(  CurrentSlice-1 );
				}
				
				else {
					Log.i(DEV, "jumpPage to " + (ProcedureSliceList.size()-1));
					CurrentSlice = ProcedureSliceList.size() - 1;
					jumpPage(  CurrentSlice );
				}

				// Cached thumbnails are keyed to the old page order, so they are cleared before
				// the menu redraws.
				singleRowMenuAdapter.thumbnailView.clear();
				singleRowMenuAdapter.notifyDataSetChanged();
			}
		});
		
		builder.setNegativeButton( jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "取消"), null);

		builder.show();
	}
	

	public void startLogin()
	{
		boolean islogin = GlobalSetting.isLogIn;
		if(islogin)
		{
			exportEBookDialog();
		}
		else
		{
			LoginDialog loginDialog = new LoginDialog(activity);
			loginDialog.setHandler(publishHandler);
			loginDialog.NormalDialog(null);
			loginDialog.showLoginDialog();

		}
	}

	public void CheckEbookExistAndUpload()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				publishHandler.sendEmptyMessage(34);
			}
		}).start();
	}

	public void exportEBookDialog()
	{
		pd = new ProgressDialog( activity );
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle("匯出檔案");
		pd.setMessage("壓縮中...");
		pd.setCancelable(false);
		pd.setMax(100);
		if(Config.uploadAPACid)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			final UploadBookVIew uploadBookVIew = new UploadBookVIew(activity); //自訂對話方塊
			builder.setTitle("電子書發佈");
			builder.setView(uploadBookVIew);
			builder.setPositiveButton(jalsanor.hamastars.ebook.utility.Utility.getString("okMsg", "確定"),	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cate=uploadBookVIew.cate;
					GlobalSetting.resDictionary.clear();
					// Export runs off the UI thread. Progress goes through publishHandler as
					// message 7 with a percent string (10, 20, 20–60, 60, 100). Message 4 is sent
					// at the start, and messages 3, 8 and 5 are sent at the end.
					new Thread(new Runnable() {
						@Override
						public void run() {
							publishHandler.sendEmptyMessage(4);
							saveIndexXML();
							publishHandler.sendMessage(getMessage(7, "10"));
							((Activity) activity).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									saveUserCreateObject(false);
								}
							});
							publishHandler.sendMessage(getMessage(7, "20"));
							apaZipFilePath=ipaZipFilePath=null;
							startExportBook();
							publishHandler.sendMessage(getMessage(7, "100"));
							publishHandler.sendEmptyMessage(3);
							publishHandler.sendEmptyMessage(8);
							publishHandler.sendMessage(getMessage(5,""));

						}

					}).start();

				}
			});
			builder.setNegativeButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "取消"), null);
			builder.show();
		}
		else
		{
			// Both branches clear resDictionary before exporting, so only entries added during
			// this run decide which resources are exported.
			GlobalSetting.resDictionary.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					publishHandler.sendEmptyMessage(4);
					saveIndexXML();
					publishHandler.sendMessage(getMessage(7, "10"));
					saveUserCreateObject(false);
					publishHandler.sendMessage(getMessage(7, "20"));
					apaZipFilePath=ipaZipFilePath=null;
					startExportBook();
					publishHandler.sendMessage(getMessage(7, "100"));
					publishHandler.sendEmptyMessage(3);
					publishHandler.sendEmptyMessage(8);
					publishHandler.sendMessage(getMessage(5,""));
				}

			}).start();
		}
	}
	private Message getMessage(int what,Object obj)
	{
		Message msg=new Message();
		msg.what=what;
		msg.obj=obj;
		return msg;
	}

	private void callTransWebservice(final ArrayList<UpLoaderInfo> list)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<list.size();i++)
				{
					UpLoaderInfo upLoaderInfo= list.get(i);
					WebService re1 = new WebService(Config.HOST_URL + "webservice/TransformService.asmx","noTrans");
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("AuthorName", GlobalSetting.newBookAuthor);
					map.put("BookName", GlobalSetting.newBookName);
					map.put("PC", "false");
					map.put("WP7", "false");
					// Any type other than "Android電子書" is treated as the iOS package.
					if(upLoaderInfo.type.equals("Android電子書"))
					{
						map.put("FileName", newName+".apa");
						map.put("motherboard", "apa");
						map.put("tableteios", "false");
						map.put("tableteandroid", "true");
					}
					else
					{
						map.put("FileName", newName+".ipa");
						map.put("motherboard", "ipa");
						map.put("tableteios", "true");
						map.put("tableteandroid", "false");
					}
					map.put("phoneios", "false");
					map.put("phoneandroid", "false");
					// A cate that is missing or not numeric is sent as category 0.
					try
					{
						map.put("cate", Integer.valueOf(cate));
					}
					catch(Exception e)
					{
						map.put("cate", 0);
					}
					map.put("userid", GlobalSetting.Account);
					map.put("purpose", GlobalSetting.newBookPurpose);
					map.put("introduction", GlobalSetting.newBookIntroduction);
					String report=re1.getWebServiceReportString(map);
					Log.d(DEV,"report="+report);
				}
				// Message 32 is sent once after all requests, whatever each report said.
				publishHandler.sendEmptyMessage(32);
			}
		}).start();

	}

	public String startExportBook() {
		
		DebugMessage.informationLog(DEV, "startExportBook", "Config.TargetDirectoryPath = " + Config.getTargetDirectoryPath());
		
		// The folder name is the current epoch milliseconds mod 10^9, so up to nine digits. Two
		// exports in the same millisecond share a folder, and the name repeats about every 11.6
		// days.
		newName = Long.toString( new Date().getTime() % 1000000000 );
		File destFile; 
		String resourceDirectory;		
		
		//建立存放匯出電子書資料的資料夾
    	resourceDirectory = Config.getTargetDirectoryPath() + File.separator + newName + "/" + Config.ResourceDirectoryPath;
    	destFile = new File(resourceDirectory);
    	// If a folder with this name already exists, it is wiped and recreated, so no files from
    	// an earlier export get packed into this one.
    	if( destFile.exists() == false ) 
    		destFile.mkdirs();
    	else {
    		FileOperation.delFolder( Config.getTargetDirectoryPath() + File.separator + newName + "/" );   		
    		if( destFile.exists() == false)
    			destFile.mkdirs();    			
    	}
    	
    	//1.复制resource中的图片文件至额外目录中
		File folder = new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath);
		// listFiles returns null if the resource folder is missing or unreadable, so the loop
		// below would throw; the export assumes the folder exists.
		File[] files = folder.listFiles();
		float progress;
		for( int i = 0 ; i < files.length ; i++ )  {	
    		Log.i(DEV, "oriRes: " + files[i].getName());
    		// lastIndexOf returns -1 for a name with no dot, and substring then throws, so every
    		// file in the resource folder must have an extension.
    		String fileUUID = files[i].getName().substring(0, files[i].getName().lastIndexOf(".") );
    		// Only resources named in resDictionary are exported, under their mapped names. The
    		// four page templates are copied as .jpg, and any other file is deleted from the
    		// source folder, not just skipped.
    		if( GlobalSetting.resDictionary.containsKey(fileUUID) == true ) {
    			FileOperation.copyFile(files[i].getAbsolutePath(), Config.getTargetDirectoryPath() + File.separator + newName + "/" + Config.ResourceDirectoryPath + "/" + GlobalSetting.resDictionary.get(fileUUID));
    		}
    		else {
	    		if( fileUUID.equals("HomePage") || fileUUID.equals("InnerPage") || fileUUID.equals("EndPage") || fileUUID.equals("TitlePage") ) {
	    			FileOperation.copyFile(files[i].getAbsolutePath(), Config.getTargetDirectoryPath() + File.separator + newName + "/" + Config.ResourceDirectoryPath + "/" + fileUUID + ".jpg");
	    		}
	    		else
	    			files[i].delete();
    		}
    		// Copying takes the progress bar from 20 to 60: with 10 files, file index 5 reports 20
    		// + 40*5/10 = 40. The fixed "60" is sent after the loop.
    		progress = 20 + (float)(40*i)/files.length;
    		publishHandler.sendMessage(getMessage(7, String.valueOf(progress)));
    	}
		FileOperation.copyFileAccurate(Config.getTargetDirectoryPath() + File.separator +  "index.dat",  Config.getTargetDirectoryPath() + File.separator + newName + "/index.xml");
    	File doneFile = new File( Config.getTargetDirectoryPath() + File.separator + newName + "/" + Config.doneEditBook);
    	try {
    		doneFile.createNewFile();    		
    	}
    	catch (IOException ex) { ;}

    	publishHandler.sendMessage(getMessage(7, "60"));
    	
    	String destinationFileName = "create" + newName + ".aio";
		// This local shadows the field of the same name. The next line copies it into the field so
		// that other code can find the upload archive.
		String apaZipFilePath=Config.getTargetDirectoryPath() + File.separator + "upload.zip";
    	String contenetFilePath = Config.getTargetDirectoryPath() + File.separator + "content.xml";
		this.apaZipFilePath=apaZipFilePath;
    	
    	XmlSerializer  serializer=Xml.newSerializer();
    	StringWriter  writer=new StringWriter();
    	
    	try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "root");
			
			serializer.startTag("", "userdata");
			serializer.startTag("", "LoginID");
			serializer.text(GlobalSetting.Account);
			serializer.endTag("", "LoginID");
			serializer.startTag("", "PassWord");
			// The password is written through CipherUtility.getEncodePassword, not as the raw
			// GlobalSetting value.
			serializer.text(CipherUtility.getEncodePassword(GlobalSetting.PassWord));
			serializer.endTag("", "PassWord");
			
			serializer.endTag("", "userdata");
			
			serializer.startTag("", "BookFileData");
			serializer.startTag("", "FromName");
			serializer.text("GoEzB");
			serializer.endTag("", "FromName");
    		
			serializer.startTag("", "FileName");
			serializer.text(destinationFileName);
			serializer.endTag("", "FileName");
			serializer.startTag("", "CategoryID");
			// cate is set when the upload dialog is confirmed. In the path that skips the dialog
			// it keeps its initial "0".
			serializer.text(cate);
			serializer.endTag("", "CategoryID");
    		
			serializer.startTag("", "BookName");
			serializer.text(GlobalSetting.newBookName);
			serializer.endTag("", "BookName");
			serializer.startTag("", "AuthorName");
			serializer.text(GlobalSetting.newBookAuthor);
			serializer.endTag("", "AuthorName");
			
			serializer.startTag("", "purpose");
			serializer.text(GlobalSetting.newBookPurpose);
			serializer.endTag("", "purpose");
			
			serializer.startTag("", "introduction");
			serializer.text(GlobalSetting.newBookIntroduction);
			serializer.endTag("", "introduction");
			
			serializer.endTag("", "BookFileData");
			
			serializer.endTag("", "root");
			serializer.endDocument();
			
			Writer	fw=new FileWriter(contenetFilePath);
			fw.write(writer.toString());
			fw.close();
			
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "startExportBook", "IOException: " + e.toString());
		}
		
		try {
			
			//將所有要之檔案壓縮成一個zip檔案即可
			ZipFile zipFile  = new ZipFile( Config.getTargetDirectoryPath() + File.separator + destinationFileName);
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); 
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); 
	
			ArrayList<File> fileList = new ArrayList<File>();
			File tmpFile;
			File folder1 = new File(Config.getTargetDirectoryPath() + File.separator + newName );
			File[] files3 = folder1.listFiles();		
	    	for( int i = 0 ; i < files3.length ; i++ )  {
	    		if ( files3[i].isDirectory() == true )
	        		zipFile.addFolder(files3[i].getAbsolutePath(), parameters);
	    		else {
	        		tmpFile = files3[i];
	        		fileList.add(tmpFile);	  		    			
	        	}
	    	}    	
	    	zipFile.addFiles(fileList, parameters);

	    	ZipFile zipFile2  = new ZipFile(apaZipFilePath);
	    	ZipParameters parameters2 = new ZipParameters();
			parameters2.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters2.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

			ArrayList<File> fileList2 = new ArrayList<File>();
			File apa = new File(Config.getTargetDirectoryPath() + File.separator + destinationFileName );
			fileList2.add(apa);		    	
			File conentXml = new File(contenetFilePath);
			fileList2.add(conentXml);
			zipFile2.addFiles(fileList2, parameters2);

		} catch (ZipException e1) {
			DebugMessage.errorLog(DEV, "startExportBook", "Exception = " + e1.toString());
		}
        
		// The intermediate files are removed even if zipping failed, so on a ZipException the
		// returned path may point to a missing or partial archive.
		FileOperation.delFile(Config.getTargetDirectoryPath() + File.separator + destinationFileName );
		FileOperation.delFile(Config.getTargetDirectoryPath() + File.separator + "content.xml" );
		FileOperation.delFolder( Config.getTargetDirectoryPath() + File.separator + newName  );
		
		return apaZipFilePath;
	}

		
	
	
	//-------------------------------------------------------------
	// 函式名稱：getFileWithExtendsionName
	//
	// 傳入參數：
	//      原始路徑檔名(字串)
	// 傳回參數：
	//      去除副檔名後，自最後一個"/"起的檔名(字串)
	// 功能說明：去除傳入檔名中的副檔名與附加路徑
	//-------------------------------------------------------------
	private String getFileWithExtendsionName(String destinationFileName) {
		int idx = destinationFileName.lastIndexOf(".");
		// Requiring idx > 0 leaves a name that starts with a dot unchanged. The slice taken at the
		// last "/" keeps the slash: "a/b.txt" gives "/b".
		if( idx > 0)
			destinationFileName = destinationFileName.substring(0, idx);

		idx = destinationFileName.lastIndexOf("/");
		if( idx > 0)
			destinationFileName = destinationFileName.substring(idx, destinationFileName.length() );

		return destinationFileName;
		
	}

	public void updateBookMarkInBookCase()
	{
		// Book covers are keyed by target directory path. Nothing is sent if this book has no
		// cover entry.
		FliperBookCase.ImgObjPackage bookCoverObjPg = FliperBookCase.ImgObjDic.get(Config.getTargetDirectoryPath());
		if( bookCoverObjPg != null) {
			Message msg = CommonThread.ChildHandler.obtainMessage(CommonThread.UPDATE_MARK,bookCoverObjPg);
			CommonThread.ChildHandler.sendMessage(msg);
		}
		
	}

	public void showScreenShotButtonBoard()
	{
		// The board is created and attached to mainLayout only once, then reused, and later calls
		// only show it.
		if(screenShotButtonBoard==null)
		{
			screenShotButtonBoard=new ScreenShotButtonBoard(activity);
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mainLayout.addView(screenShotButtonBoard, layoutParams);
		}
		screenShotButtonBoard.setVisibility(View.VISIBLE);
	}

	public void hideScreenShotButtonBoard()
	{
		if(screenShotButtonBoard!=null)
		{
			// Hiding also resets the board, so the next show starts with a fresh state.
			screenShotButtonBoard.reset();
			screenShotButtonBoard.setVisibility(View.GONE);
		}
	}



	public void showCreateExamBoard()
	{
		// Each call after the first toggles the board's visibility instead of always showing it.
		if(createExamBoard==null)
		{
			createExamBoard=new CreateExamBoard(activity);
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mainLayout.addView(createExamBoard, layoutParams);
			createExamBoard.setVisibility(View.VISIBLE);
		}
		else
		{
			if(createExamBoard.getVisibility()==View.VISIBLE)
			{
				createExamBoard.setVisibility(View.GONE);
			}
			else
			{
				createExamBoard.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideCreateExamBoard()
	{
		if(createExamBoard!=null)
		{
			createExamBoard.reset();
			createExamBoard.setVisibility(View.GONE);
		}
	}

    public void showMultiSelectionAnswerView(boolean isPeriodicAnswer){

        if(Config.isTeachingCloud){
            //在雲端版下
            //考前準備支援多元選擇
            if(isPeriodicAnswer){
                //在週期考下
                if(multiSelectionAnswerView==null){
                    multiSelectionAnswerView= new MultiSelectionAnswerView(activity, isPeriodicAnswer);
                    multiSelectionAnswerView.setVisibility(View.VISIBLE);
                    multiSelectionAnswerView.setLeftButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "取消"),false);
                    multiSelectionAnswerView.setRightButton("答案送出",false);
                    mainLayout.addView(multiSelectionAnswerView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                }else{
                    // Each branch works as a toggle: a visible view is hidden, and a hidden one is
                    // replaced by a new view that carries over the previous selection.
                    if(multiSelectionAnswerView.getVisibility()==View.VISIBLE){
                        multiSelectionAnswerView.setVisibility(View.GONE);
                    }
                    else{
                        // The new view is built from the old one's selected answer, so answers
                        // made before hiding survive. The old view is not removed from mainLayout
                        // here.
                        multiSelectionAnswerView= new MultiSelectionAnswerView(activity, isPeriodicAnswer,multiSelectionAnswerView.getSelectedAnswer());
                        multiSelectionAnswerView.setVisibility(View.VISIBLE);
                        multiSelectionAnswerView.setLeftButton(jalsanor.hamastars.ebook.utility.Utility.getString("cancelMsg", "取消"),false);
                        multiSelectionAnswerView.setRightButton("答案送出",false);
                        mainLayout.addView(multiSelectionAnswerView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                    }
                }

            }else {
                //在隨堂測驗
                if(multiSelectionAnswerView==null){

                    multiSelectionAnswerView= new MultiSelectionAnswerView(activity, isPeriodicAnswer);
                    multiSelectionAnswerView.setVisibility(View.VISIBLE);
                    // In class quizzes the left button lets the user go back to the question,
                    // while the periodic exam uses it to cancel.
                    multiSelectionAnswerView.setLeftButton("瀏覽題目",false);
                    multiSelectionAnswerView.setRightButton("答案送出",false);
                    mainLayout.addView(multiSelectionAnswerView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                }else{

                    if(multiSelectionAnswerView.getVisibility()==View.VISIBLE)
                        multiSelectionAnswerView.setVisibility(View.GONE);
                    else{
                        multiSelectionAnswerView= new MultiSelectionAnswerView(activity, isPeriodicAnswer,multiSelectionAnswerView.getSelectedAnswer());
                        multiSelectionAnswerView.setVisibility(View.VISIBLE);
                        multiSelectionAnswerView.setLeftButton("瀏覽題目",false);
                        multiSelectionAnswerView.setRightButton("答案送出",false);
                        mainLayout.addView(multiSelectionAnswerView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                    }
                }
            }
        }else{
            // Outside the cloud edition no button labels are set, so the view keeps its own
            // defaults.
            if(multiSelectionAnswerView==null){
                multiSelectionAnswerView= new MultiSelectionAnswerView(activity, isPeriodicAnswer);
                multiSelectionAnswerView.setVisibility(View.VISIBLE);
                mainLayout.addView(multiSelectionAnswerView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            }else{
                if(multiSelectionAnswerView.getVisibility()==View.VISIBLE)
                    multiSelectionAnswerView.setVisibility(View.GONE);
                else{
                    multiSelectionAnswerView= new MultiSelectionAnswerView(activity, isPeriodicAnswer,multiSelectionAnswerView.getSelectedAnswer());
                    multiSelectionAnswerView.setVisibility(View.VISIBLE);
                    mainLayout.addView(multiSelectionAnswerView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                }
            }
        }
    }

    public void hideMultiSelectionAnswerView(){
        if(multiSelectionAnswerView!=null){
            // Only hides the view; its selection stays and is carried over the next time it is
            // shown.
            multiSelectionAnswerView.setVisibility(View.GONE);
        }
    }

    public void startAutoSave() {
        if (GlobalSetting.isEditBook) {
            // Cancelling the old timer before creating a new one keeps repeated calls from
            // stacking several autosave tasks.
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
                autoSaveTimer = null;
            }
            autoSaveTimer = new Timer(true);
            // The first save runs two minutes after the call, then every two minutes (2*60*1000 =
            // 120000 ms).
            autoSaveTimer.schedule(new AutoSavetimerTask(), 2*60*1000, 2*60*1000);
        }
    }

    public class AutoSavetimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                ((Activity)activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveIndexXML();
                        saveUserCreateObject(false);
                    }
                });
            } catch (Exception ex) {
                DebugMessage.errorLog(DEV, "AutoSavetimerTask", "Exception :" + ex.toString());
            }
        }
    }

    public void initialTimeoutTimer() {
        // Any earlier timer is cancelled first so that only one task decrements the shared
        // counter; two timers would count down twice as fast.
        if (GlobalSetting.timeoutTimer != null){
            GlobalSetting.timeoutTimer.cancel();
            GlobalSetting.timeoutTimer = null;
        }
        GlobalSetting.timeoutTimer = new Timer(true);
        // The first tick comes one second after scheduling, and one tick follows every second
        // after that; a daemon timer does not keep the process alive.
        GlobalSetting.timeoutTimer.schedule(new timerTask(), 1000, 1000);
    }

    public class timerTask extends TimerTask {
        @Override
        public void run() {
            // While another app is in front the tick returns before decrementing, so time spent
            // outside does not count toward the timeout.
            if(GlobalSetting.isInOutterAPP==true){
                return;
            }
            // The counter is shared through GlobalSetting and only counts down here, so whatever
            // resets it decides how long the idle period lasts; this task never raises it.
            GlobalSetting.timerCount--;

            // Message 0 is sent once, on the exact tick the count reaches 30; every later tick
            // below 30 sends message 1, so a handler sees one 0 followed by repeated 1s.
            if(GlobalSetting.timerCount==30){
                timeoutHandler.sendEmptyMessage(0);
            }else if(GlobalSetting.timerCount<30){
                timeoutHandler.sendEmptyMessage(1);
            }

            // This check is separate from the one above, so once the count is negative each tick
            // sends both message 1 and message 2.
            if (GlobalSetting.timerCount < 0) {
                timeoutHandler.sendEmptyMessage(2);
            }
            Log.i("Timeout", "timerCount = " + GlobalSetting.timerCount);
        }
    }

    //完全停止所有背景音樂
    public void keepAllMusicAndStop(){
        backgroundMusicController.turnOffSound();
        mediaPlayController.turnOffSound();
    }

    public void resumeAllMusic(int soundResID){
        setBackgroundMusic();
        playSound(soundResID, true);
    }

    public void resumeAllMusic(){
        setBackgroundMusic();
        playSound();
    }

    public void sendScreenSyncMessageShowScreenshot() {
        // When no screenshot is needed, a hide message is sent instead, so the receiver never
        // keeps showing a stale image.
        if( checkNeedScreenShot() == false) {
            sendScreenSyncMessageHideScreenshot();
        } else {
            // The image is only captured and sent in the Send state; other states send nothing at
            // all.
            if( getScreenShotState() == GlobalSetting.ScreenShotState.Send ) {
                byte[] imageByte = FileOperation.Bitmap2Bytes( Main.controller.getMotherboardContainerBitmap(), Bitmap.CompressFormat.PNG );
                Log.d( DEV, "截圖送出 imageByte length " + imageByte.length );
                // The last sent PNG bytes are kept globally as well as being sent.
                GlobalSetting.ScreenshotImageByte = imageByte;
                sendWithExtarMessage( GlobalSetting.MessageDataType.messageDataTypeScreenSyncMessage, GlobalSetting.ScreenSyncMessage.screenSyncMessageShowScreenshot, null, null,
                        GlobalSetting.MessageDataType.messageDataTypeScreenshotImage, null, imageByte );
            }
        }
    }

    public void sendScreenSyncMessageHideScreenshot() {
        Log.d( DEV, "關閉截圖" );
        MessagePackage messagePackage = new MessagePackage();
        messagePackage.addMessageDataTypeScreenSyncMessage( GlobalSetting.ScreenSyncMessage.screenSyncMessageHideScreenshot, "" );
        // A null image is attached with the hide message so that the receiver's screenshot slot is
        // cleared.
        messagePackage.addMessageDataTypeScreenshotImage( null );
        MessagePackageController.sendMessageToServer( activity, messagePackage );
    }

    /**
     * 雲端版功能
     */
    public void openGroupDiscuss(){

        // Any signed-in role other than student, such as teacher or manager, goes through the
        // handler with message 3; students and users without a login fetch the discussion image
        // from the service instead.
        if( GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.Student &&
                GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.None ) {
            Message message = new Message();
            message.what = 3;
            groupHandler.sendMessage(message);
        }
        else {
            //學生
            getGroupQImage(activity);
        }
    }

    public void buidGroupDiscuss() {

        if(groupDiscussImageSection==null){
            Log.d(DEV,"new groupDiscussImageSection");
            // The section settings are cloned so that removing the image file name does not change
            // the current slice's own dictionary.
            HashMap<String, Object> clone = (HashMap<String, Object>) currentProcedureSlice().sectionDictionary.clone();
            if(clone.containsKey("ImageFileName"))
                clone.remove("ImageFileName");
            // Lists every remaining key and value in the log.
            for(Iterator i = clone.keySet().iterator();i.hasNext();){
                String key = (String) i.next();
                Log.d("0620", key+" "+clone.get(key));
            }
            groupDiscussImageSection = new ImageSection(activity
                    ,clone
                    ,new ArrayList<>()
                    ,new ArrayList<>()
                    ,new ArrayList<>()
                    ,new HashMap<String, Object>()
                    ,null
                    ,null,0,null);


        }
        // The background is reapplied on every call, so a newly loaded bitmap replaces the old one
        // even when the section is reused.
        groupDiscussImageSection.setBackground(new BitmapDrawable(null, groupbackgroundImage));
        // A view can have only one parent, so it is detached first before being added to the
        // current slice's section.
        if(groupDiscussImageSection.getParent()!=null)
            ((ViewGroup)groupDiscussImageSection.getParent()).removeView(groupDiscussImageSection);
        currentProcedureSlice().motherboard.section.addView(groupDiscussImageSection,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        // Scaling uses the section's current size, which is zero until that section has been laid
        // out.
        groupDiscussImageSection.reScaling(currentProcedureSlice().motherboard.section.getWidth(), currentProcedureSlice().motherboard.section.getHeight());
        groupDiscussImageSection.setVisibility(View.VISIBLE);
        groupDiscussImageSection.bringToFront();

        // Only teacher and manager roles get the text tag. Because each call adds another tag,
        // repeated calls stack tags on a reused section.
        if( GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher ||
                GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager ||
                GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager ) {
            groupDiscussAddTag();
        }
    }

    private void getGroupQImage(Context context) {

        String book = Config.getTargetDirectoryPath();
        // Trailing slashes are stripped so that the last path segment is the book folder name, for
        // example "/a/b/Book1/" becomes "Book1.apa".
        while (book.endsWith("/")) {
            book = book.substring(0 , book.length() - 1);
        }
        book = book.substring(book.lastIndexOf("/") +1, book.length());
        book += ".apa";

        GroupDiscussionService mGroupDiscussService = new GroupDiscussionService(context);
        mGroupDiscussService.GetCurrentDiscussDataByString(
                GlobalSetting.Account,
                GlobalSetting.PassWord,
                book,
                GlobalSetting.teachingCloudClassID,
                groupHandler);
    }

    public void startGroupDiscuss(){
        // Each call switches modes: leaving answer mode fetches the question image again, and
        // entering it loads the local background and shows the section.
        if(isInGroupDiscussAnswer ){
            isInGroupDiscussAnswer = false;
            getGroupQImage(activity);
        }else{
            isInGroupDiscussAnswer = true;
            groupbackgroundImage = LoadAssetsImage.loadBitmap(("groupDiscussBG.jpg"),Bitmap.Config.RGB_565);
            // Children hidden earlier are made visible again before the section is rebuilt.
            if(groupDiscussImageSection!=null)
                for(int i=0;i<groupDiscussImageSection.getChildCount();i++){
                    groupDiscussImageSection.getChildAt(i).setVisibility(View.VISIBLE);
                }
            buidGroupDiscuss();
        }
    }

    public void groupDiscussAddTag(){
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        TextView tag = new TextView(activity);
        tag.setText("分組討論");
        tag.setTextColor(Color.BLACK);
        tag.setPadding(0, 0, 0, 0);
        tag.setGravity(Gravity.TOP | Gravity.LEFT);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        tag.setLayoutParams(tParams);
        tag.setEllipsize(TextUtils.TruncateAt.END);
        tag.setSingleLine(true);
        groupDiscussImageSection.addView(tag);
    }

    public void teachingCloudUploadPic(String Leader, String GroupName){

        Log.d(DEV, "teachingCloudUploadPic Leader="+Leader + "  GroupName="+GroupName);
        if(groupDiscussImageSection!=null){
            // A teacher upload needs a class ID; -1 means none has been chosen, so the user is
            // told to choose one and nothing is sent.
            if( GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher &&
                GlobalSetting.teachingCloudClassID == -1 ) {
                ToastMsg toastMsg = new ToastMsg( activity, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級" );
                return;
            }
            // The capture uses the laid-out size of the section, so a section that has not been
            // measured yet gives a 0x0 size.
            int width = groupDiscussImageSection.getWidth();
            int height = groupDiscussImageSection.getHeight();

            Log.d("0624", "W="+width+" H="+height);
            Bitmap h = FileOperation.loadBitmapFromView(groupDiscussImageSection, width, height);
            byte[] Bytepick = FileOperation.Bitmap2Bytes(h,Bitmap.CompressFormat.JPEG);

            GroupDiscussionService mGroupDiscussService = new GroupDiscussionService(activity);

            String book = Config.getTargetDirectoryPath();
            while (book.endsWith("/")) {
                book = book.substring(0 , book.length() - 1);
            }
            book = book.substring(book.lastIndexOf("/") +1, book.length());
            book += ".apa";

            // Teachers upload against the class ID, while other users upload under a group leader
            // and group name.
            if( GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher ) {
                mGroupDiscussService.TeacherUploadDiscussionPic(
                        GlobalSetting.Account,
                        GlobalSetting.PassWord,
                        book,
                        Bytepick,
                        GlobalSetting.teachingCloudClassID,
                        uploadGroupDiscussPicHandler);
            }
            else
                mGroupDiscussService.UploadGroupDiscussionPic(
                        GlobalSetting.Account,
                        GlobalSetting.PassWord,
                        book,
                        Leader,
                        GroupName,
                        Bytepick,
                        uploadGroupDiscussPicHandler);
        }

    }

    public void closeGroupDiscuss(){
        if(groupDiscussImageSection!=null){
            groupDiscussImageSection.setVisibility(View.GONE);
            if(groupDiscussImageSection.getParent()!=null)
                ((ViewGroup)groupDiscussImageSection.getParent()).removeView(groupDiscussImageSection);
            // The background bitmap is recycled after the view is detached, so it has to be loaded
            // again before it is used; startGroupDiscuss does this when it enters answer mode.
            if(groupbackgroundImage!=null)
                groupbackgroundImage.recycle();
        }
    }

    public void groupDiscussResultForTeacher(){
        // Without a class ID the result query is not sent.
        if(GlobalSetting.teachingCloudClassID==-1){
            ToastMsg toastMsg = new ToastMsg( activity, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級" );
            return;

        }

        String book = Config.getTargetDirectoryPath();
        while (book.endsWith("/")) {
            book = book.substring(0 , book.length() - 1);
        }
        book = book.substring(book.lastIndexOf("/") +1, book.length());
        book += ".apa";

        GroupDiscussionService mGroupDiscussService = new GroupDiscussionService(activity);
        mGroupDiscussService.GetCurrentDiscussID(
                GlobalSetting.Account,
                GlobalSetting.PassWord,
                book,
                GlobalSetting.teachingCloudClassID,
                groupDiscussResultHandler);
    }

    /**
     * 回傳值： 1：open， 2：跳出選單後背景滑鼠灰色, 3: 跳出選單後背景滑鼠一般
     */
    public int openJumpPageMenu(boolean Animated){
        DebugMessage.functionLog(DEV, "openJumpPageMenu");
        if(galleryContainer.getVisibility()!=View.VISIBLE){
            // The first-open setup runs only once, before the gallery is shown for the first time.
            if(!galleryContainer.isEverOpened){
                galleryContainer.setFirstOpen();
            }
            galleryContainer.show();

            return 1;
        }else{

            // When the gallery is already visible it is hidden; the result of hide selects 3 or 2,
            // as described above.
            if(galleryContainer.hide(Animated))
                return 3;
            else
                return 2;

        }
    }

    /**
     * 進行此次故事的TinCan uploader
     */
    private void upLoadBooksReadTinCan(int pageCount, int bookindex) {
        // Records are only sent when recording is enabled and the EzB bookcase is not in use; the
        // uploader is created the first time it is needed.
        if( Config.TinCanRecode && FliperBookCase.IsGoEzB_BookCase == false ) {
            if (tinCanUpLoader == null)
                tinCanUpLoader = new TinCanUpLoader(activity);

            BooksJsonObject object = new BooksJsonObject(bookindex, pageCount );
            tinCanUpLoader.upLoadRecode("BooksRead", object);
        }
    }

    private void upLoadBooksLeaveTinCan() {
        if( Config.TinCanRecode && FliperBookCase.IsGoEzB_BookCase == false ) {
            if (tinCanUpLoader == null)
                tinCanUpLoader = new TinCanUpLoader(activity);

            // The leave record stores the slice index current at the time of the call.
            BooksJsonObject object = new BooksJsonObject(CurrentSlice);
            tinCanUpLoader.upLoadRecode("BooksLeave", object);
        }
    }
}
