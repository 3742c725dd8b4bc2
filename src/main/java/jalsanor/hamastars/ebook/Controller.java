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
    public int CurrentSlice = 0;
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
    public boolean hasPatch = false;

    public WrongQuestionView wrongQuestionView;
    public WrongQuestionMinView wrongQuestionMinView;
    public RelativeLayout wrongQuestionViewContainer;
    public ArrayList<Object> questionList;
    public boolean isTakeVideo;
    public ExamRevisedMinView examRevisedMinView;
    public RelativeLayout examRevisedViewContainer;
    public ExamRevisedView examRevisedView;
    public String WatermarkHorizontalAlignment;
    public String WatermarkVerticalAlignment;
    String cate;
    public RelativeLayout recordingLayoutContainer;
    public MusicRecordingLayout musicRecordingLayout;

    public RelativeLayout countingDownLayoutContainer = null;
    public CountingDownLayout countingDownLayout = null;
    public CountingDownMinLayout countingDownMinLayout = null;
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




    public int SliceCount;
    /**
     * -1 means no interactive slice is active.
     */
    public int InteractSlice = -1;
    public WebSearchDialogView webSearchDialogView = null;
    public WebSearchChangeKeyDialogView webSearchChangeKeyDialogView = null;

    public Timer autoSaveTimer = null;
    public ViewFlipper toolBarFlipper = null;
    public RelativeLayout toolBar = null;
    public ScrollView toolBarScroll = null;
    public RelativeLayout topToolBar = null;
    public HorizontalScrollView topToolBarScroll = null;
    public SubToolBarView subToolBarView = null;
    public ToolBarDisplayButton toolBarDisplayButton = null;
    public GlobalSetting.ToolBarDisplayMode toolBarDisplayMode = null;
    /**
     * The sub toolbar starts closed.
     */
    public GlobalSetting.SubToolBarState subToolBarState = GlobalSetting.SubToolBarState.close;
    public ToolBarController toolBarController = null;
    public ToolBarButtonClickFunction toolBarButtonClickFunction = null;
    public ButtonController buttonController = null;
    public boolean toolBarIsShowed = false;
    public List<GeneralProcedureSlice> ProcedureSliceList;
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
    private GlobalSetting.ScreenShotState screenShotState = GlobalSetting.ScreenShotState.Send;
    /**
     * Keyed by string, each entry holding a list of attribute maps; starts null, so readers must
     * check for null before use.
     */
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
    public MultiSelectionAnswerView multiSelectionAnswerView;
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


    Thread TextLocationDownloadThread;


    List<Object> noteList = null;
    /**
     * Final and given no initializer here, so every constructor must assign it.
     */
    private final int flingTime;
    private final int loadCurrentObjDelayTime;

    final int screenShotSynTimer;
    private int windowWidth;

    public boolean isNoteHidden;
    public ImageSection groupDiscussImageSection;
    private boolean isInGroupDiscussAnswer;

    public TinCanUpLoader tinCanUpLoader;
    public String WatermarkType;

    public int SheetLeftPageIndex;
    public int SheetRightPageIndex;

    public String WatermarkStr;

    public String LayoutDirection;

    public String CenterWatermarkStr;
    public String langParam;


    public AuthenticationDialog authenticationDialog;
    public String teacherID;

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
    public GalleryContainerView galleryContainer;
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
    public GlobalSetting.PlayState playState;
    ProgressDialog progressDialog;
    public String randomQuestionV2Type;
    public long recordEndTime;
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
    public SearchEngineView searchEngine;
    public RelativeLayout searchEngineContainer;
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

    private Handler handler;
    Animation.AnimationListener ViewFlipperListener;
    private Handler delayHandler;
    private Animation.AnimationListener animationListener;
    String apaZipFilePath;
    String ipaZipFilePath;
    /**
     * Message codes, final and given no initializer here; each constructor must assign them, and
     * they should be distinct so handlers can tell the messages apart.
     */
    public final int LOGIN_OK;
    public final int LOGIN_CANCEL;
    public final int PD_Hide;
    public final int PD_Show;
    public final int APA_Upload;
    public final int publish_Success;
    public final int PD_Progress;
    public final int book_publish_change;
    public final int ReStart;
    public final int BookExist;
    public final int BookNotExist;
    Handler loginHandler;
    Handler finishHandler;
    public Handler publishHandler;
    String newName;
    private Handler timeoutHandler;
    private Handler progressDialogHandler;
    Handler groupHandler;
    Handler uploadGroupDiscussPicHandler;
    Handler groupDiscussResultHandler;
    private Context activity;
    public GlobalSetting.PlayMode playMode;
    public HashMap<Integer, ImageSection> indexOfImageSection;
    public ArrayList<String> interactiveTouchRectangleAlphaObjectList;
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
    public MediaPlayController backgroundMusicController;
    public MediaPlayController mediaPlayController;
    public ClickFunction clickFunction;
    public MediaEventFunction mediaEventFunction;
    public ScreenshotView screenshotView;
    public MotherBoardContainer motherBoardContainer;
    public ImageCache imageCache;
    public SensorObject sensorObject;
    public MicroPhoneController audioObject;
    /**
     * Files created during the session that are not yet saved; kept apart from
     * shouldBeDeletedExternalFileList so a save can keep one group and remove the other.
     */
    public List<File> unsavedExternalFileList;
    public List<File> shouldBeDeletedExternalFileList;
    /**
     * User-created objects follow the same split: those not yet saved and those marked for
     * deletion.
     */
    public List<UserCreateObject> unsavedExternalUserCreateObjectList;
    public List<UserCreateObject> shouldBeDeletedUserCreateObjectList;
    public TextView touchStateHint;
    public String currentNoteTitle;
    private GlobalSetting.ScreenButtonState screenButtonState;
}
