/*
 * Builds a full-screen teacher panel with a question image above a bottom bar. The bar holds
 * answer counts, control buttons and a collapsible grid with one button per student. show() asks
 * the Qaservice for the class's student list; its handler writes the returned XML to a temporary
 * file, parses it on a worker thread, then on the handler's thread rebuilds the buttons, sizes
 * everything through setSize() and starts a polling thread. That thread asks for the non-answered
 * list every four seconds and waits until getNonAnsweredStudentListHandler has handled a reply;
 * the handler turns answered students' buttons on and recounts. Depending on the question type,
 * the operation button either hands the question to setAnswerView or opens
 * observeStudentAnswerView for up to four selected answered students.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.Loader.NonAnsweredStudentListParser;
import jalsanor.hamastars.ebook.TeachingCloud.Loader.StudentListParser;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackButton;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.WhiteButton;

/**
 * Both student lists are written by worker threads and read by the handlers; studentButtonList is
 * kept in the same order as studentList's keys, and every lookup by position depends on that.
 */
public class StudentAnswerStateView extends RelativeLayout {
    private static final String TAG = "StudentAnswerStateView";
    private Context context = null;
    /**
     * Self-reference for the anonymous handlers, where this names the inner object rather than the
     * view.
     */
    private StudentAnswerStateView studentAnswerStateView = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Dpi scale from CheckDeviceLayout, refreshed on every build(); pixel margins and sizes below
     * are multiplied by it.
     */
    private float scaledRatio = 1;
    private Qaservice qaservice = null;
    /**
     * Maps each student's key, used as button tag and compared with nicknames and non-answered
     * entries, to the display name; the map's insertion order fixes grid positions.
     */
    private LinkedHashMap<String, String> studentList = null;
    /**
     * Keys of students who have not answered yet, replaced after each poll reply that parses.
     */
    private List<String> nonAnsweredStudentList = null;
    private GlobalSetting.QuestionType questionType = GlobalSetting.QuestionType.none;
    private LinearLayout studentStateLayout = null;
    public RelativeLayout studentStateBar = null;
    private LinearLayout controlButtonLayout = null;
    private GridLayout studentStateName = null;
    /**
     * Holds the student grid; it starts hidden, is shown when a list arrives, and is toggled by
     * hideShowButton.
     */
    private ScrollView
            studentStateNameScroll =
            null;
    /**
     * One WhiteButton per student, indexed in studentList's key order.
     */
    private List<WhiteButton> studentButtonList = null;
    /**
     * Landscape grid shape: seven buttons per row, and three rows before the scroll's height is
     * fixed; setSize shrinks both in portrait.
     */
    private int maxStudentNumberPerRow = 7;
    private int maxStudentNumberPerColumn = 3;
    /**
     * Upper bound on students picked for observation; currentSelectedStudentNumber counts the
     * picks and show() resets it.
     */
    private int maxSelectedStudentNumber = 4;
    private int currentSelectedStudentNumber = 0;
    private int totalStudentNumber = 0;
    /**
     * A new list marks everyone non-answered; each poll reply or changeStudentStateToAnswered
     * moves students between the two counts.
     */
    private int answeredStudentNumber = 0;
    private int nonAnsweredStudentNumber = 0;
    private BlackTextButton operationButton = null;
    private BlackTextButton exitButton = null;
    private BlackButton hideShowButton = null;
    private RelativeLayout hideShowButtonIcon = null;
    private HorizontalScrollView answeredStudentNumberScrollView = null;
    private TextView totalStudentNumberText = null;
    private TextView answeredStudentNumberText = null;
    private TextView nonAnsweredStudentNumberText = null;
    private Bitmap questionBitmap = null;
    private RelativeLayout questionImage = null;
    private ScrollView questionBoardScrollView = null;
    private HorizontalScrollView questionBoardHScrollView = null;

    /**
     * -1 means no exam question ID was set; show() then displays the question board, and
     * setAnswerEvent passes the bitmap on.
     */
    private int examQuestionID = -1;

    private ProgressDialog progressDialog = null;

    /**
     * The latest polling thread and its runnable; stopGetNonAnswerStudentListThread works on these
     * two fields.
     */
    private Thread getNonAnsweredStudentListThread = null;
    private GetNonAnsweredStudentListRunnable getNonAnsweredStudentListRunnable = null;

    /**
     * Stores the screen size for setSize(), prepares a non-cancelable spinner used while the
     * student list is parsed, and builds the view tree at once so the views exist before any
     * setter is called.
     */
    public StudentAnswerStateView(Context context, int screenWidth, int screenHeight) {
        super(context);
        this.context = context;
        this.studentAnswerStateView = this;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        qaservice = new Qaservice(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(Utility.getString("loadingpleasewait", "載入中，請稍候！"));
        progressDialog.setCancelable(false);
        build();
    }

    /**
     * Only stores the size; nothing is resized until setSize() runs again, which happens when a
     * student list arrives.
     */
    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Recreates every child from scratch, so calling it again drops the current student buttons;
     * sizes set here are provisional until setSize(). The listener consumes every touch so nothing
     * behind the panel reacts.
     */
    public void build() {
        removeAllViews();
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        // The image sits in nested vertical and horizontal scrolls, so an image scaled beyond the
        // board can be panned both ways.
        questionBoardScrollView = new ScrollView(context);
        questionBoardScrollView.setBackgroundColor(Color.WHITE);
        this.addView(questionBoardScrollView);

        questionBoardHScrollView = new HorizontalScrollView(context);
        questionBoardScrollView.addView(questionBoardHScrollView);
        questionImage = new RelativeLayout(context);
        questionBoardHScrollView.addView(questionImage);

        // Bottom stack, top to bottom: the control bar, a second background strip, then the
        // student grid scroll.
        studentStateLayout = new LinearLayout(context);

        studentStateLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams
                studentStateLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        studentStateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(studentStateLayout, studentStateLayoutParams);

        studentStateBar = new RelativeLayout(context);
        Bitmap
                bar01Bitmap =
                LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "studentAnswerStateBarBg01.png", Bitmap.Config.ARGB_8888);
        studentStateBar.setBackground(new BitmapDrawable(null, bar01Bitmap));
        // Each bar's height follows its background bitmap's height times scaledRatio.
        studentStateLayout.addView(studentStateBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(bar01Bitmap.getHeight() *
                scaledRatio)));

        RelativeLayout bar02Layout = new RelativeLayout(context);
        Bitmap
                bar02Bitmap =
                LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "studentAnswerStateBarBg02.png", Bitmap.Config.ARGB_8888);
        bar02Layout.setBackground(new BitmapDrawable(null, bar02Bitmap));
        studentStateLayout.addView(bar02Layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(bar02Bitmap.getHeight() *
                scaledRatio)));

        // Buttons are added left to right as exit, operation, hide/show, and the row is pinned to
        // the bar's right edge.
        controlButtonLayout = new LinearLayout(context);
        controlButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams
                controlButtonLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        controlButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        controlButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        studentStateBar.addView(controlButtonLayout, controlButtonLayoutParams);

        exitButton = new BlackTextButton(context, Utility.getString("exit", "離開"));
        exitButton.setParentSize(1, 1);
        exitButton.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        exitButton.setOnClickListener(exitEvent);
        controlButtonLayout.addView(exitButton);

        operationButton = new BlackTextButton(context, Utility.getString("observeAnswer", "作答觀摩"));
        operationButton.setParentSize(1, 1);
        operationButton.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // No click listener yet; setQuestionType assigns one that matches the question type.
        controlButtonLayout.addView(operationButton);

        hideShowButton = new BlackButton(context);
        hideShowButton.setParentSize(1, 1);
        hideShowButton.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        hideShowButtonIcon = new RelativeLayout(context);
        Bitmap
                showIconBitmap =
                LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "studentAnswerStateShowIcon.png", Bitmap.Config.ARGB_8888);
        hideShowButtonIcon.setBackground(new BitmapDrawable(null, showIconBitmap));
        FrameLayout.LayoutParams
                iconParams =
                new FrameLayout.LayoutParams((int)(showIconBitmap.getWidth() * scaledRatio), (int)(showIconBitmap
                        .getHeight() * scaledRatio));
        // Starts with the show icon because the grid below begins hidden.
        hideShowButton.getContent().addView(hideShowButtonIcon, iconParams);
        hideShowButton.setOnClickListener(hideShowButtonClicked);
        controlButtonLayout.addView(hideShowButton);

        // The counts row scrolls sideways when it does not fit; setSize gives it the width left of
        // the buttons.
        answeredStudentNumberScrollView = new HorizontalScrollView(context);
        RelativeLayout.LayoutParams
                answeredStudentNumberScrollViewParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        answeredStudentNumberScrollViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        studentStateBar.addView(answeredStudentNumberScrollView, answeredStudentNumberScrollViewParams);
        LinearLayout answeredStudentNumberLayout = new LinearLayout(context);
        answeredStudentNumberLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams
                answeredStudentNumberLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        answeredStudentNumberLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        answeredStudentNumberScrollView.addView(answeredStudentNumberLayout, answeredStudentNumberLayoutParams);
        totalStudentNumberText = new TextView(context);
        answeredStudentNumberLayout.addView(totalStudentNumberText);
        totalStudentNumberText.setTextSize(20);

        answeredStudentNumberText = new TextView(context);
        answeredStudentNumberLayout.addView(answeredStudentNumberText);
        answeredStudentNumberText.setTextSize(20);

        nonAnsweredStudentNumberText = new TextView(context);
        answeredStudentNumberLayout.addView(nonAnsweredStudentNumberText);
        nonAnsweredStudentNumberText.setTextSize(20);
        // Fills the labels with the current counts, all zero on the first build.
        setAnsweredAndNonAnsweredStudentNumberText();

        studentButtonList = new ArrayList<WhiteButton>();
        studentStateNameScroll = new ScrollView(context);
        studentStateNameScroll.setBackgroundColor(0xFF7B7B7B);
        studentStateLayout.addView(studentStateNameScroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        studentStateNameScroll.setVisibility(View.GONE);

        studentStateName = new GridLayout(context);
        FrameLayout.LayoutParams studentStateNameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout
                .LayoutParams.WRAP_CONTENT);
        studentStateNameParams.gravity = Gravity.CENTER_HORIZONTAL;
        studentStateNameParams.bottomMargin = (int)(5.0F * scaledRatio);
        studentStateNameScroll.addView(studentStateName, studentStateNameParams);
    }

    /**
     * Lays out everything that depends on screen size and content. It expects build() to have
     * attached all views and, for the grid, studentButtonList to hold one button per studentList
     * entry in the same order, as case 2 of getStudentListHandler arranges.
     */
    public void setSize() {
        LinearLayout.LayoutParams
                operationButtonParams =
                (LinearLayout.LayoutParams)hideShowButton.getLayoutParams();
        operationButtonParams.rightMargin = (int)(5.0F * scaledRatio);
        LinearLayout.LayoutParams
                notAnsweredStudentButtonParams =
                (LinearLayout.LayoutParams)operationButton.getLayoutParams();
        notAnsweredStudentButtonParams.rightMargin = (int)(5.0F * scaledRatio);
        LinearLayout.LayoutParams exitButtonParams = (LinearLayout.LayoutParams)exitButton.getLayoutParams();
        exitButtonParams.rightMargin = (int)(5.0F * scaledRatio);

        LinearLayout.LayoutParams
                totalStudentNumberTextParams =
                (LinearLayout.LayoutParams)totalStudentNumberText.getLayoutParams();
        totalStudentNumberTextParams.leftMargin = (int)(5.0F * scaledRatio);
        LinearLayout.LayoutParams
                answeredStudentNumberTextParams =
                (LinearLayout.LayoutParams)answeredStudentNumberText.getLayoutParams();
        answeredStudentNumberTextParams.leftMargin = (int)(30.0F * scaledRatio);
        LinearLayout.LayoutParams
                nonAnsweredStudentNumberTextParams =
                (LinearLayout.LayoutParams)nonAnsweredStudentNumberText.getLayoutParams();
        nonAnsweredStudentNumberTextParams.leftMargin = (int)(30.0F * scaledRatio);

        // measure(0, 0) uses unspecified specs, giving the row's natural width. Example: screen
        // 1920, buttons 600 and scaledRatio 1.5 leave 1920 - 600 - 22 = 1298 pixels for the
        // counts.
        controlButtonLayout.measure(0, 0);
        answeredStudentNumberScrollView.getLayoutParams().width =
                this.screenWidth - controlButtonLayout.getMeasuredWidth() - (int)(15.0F * scaledRatio);

        // The board's height leaves room only for the control bar, so the lower strip and the grid
        // overlap its bottom.
        studentStateBar.measure(0, 0);
        RelativeLayout.LayoutParams
                questionBoardScrollViewParams =
                new RelativeLayout.LayoutParams(this.screenWidth, this.screenHeight - studentStateBar.getMeasuredHeight());
        questionBoardScrollView.setLayoutParams(questionBoardScrollViewParams);

        // Scales the image to cover the board: the larger ratio wins, so one side fits and the
        // other overflows into the scroll. Example: board 1200x700 and image 600x500 give ratios
        // 2.0 and 1.4, so the image becomes 1200x1000 and scrolls vertically.
        if (questionBitmap != null) {
            float
                    questionImageScale =
                    Math.max((float)questionBoardScrollView.getLayoutParams().width / (float)questionBitmap.getWidth(),
                            (float)questionBoardScrollView.getLayoutParams().height / (float)questionBitmap.getHeight());
            questionImage.getLayoutParams().width = (int)(questionBitmap.getWidth() * questionImageScale);
            questionImage.getLayoutParams().height = (int)(questionBitmap.getHeight() * questionImageScale);
        }

        // In portrait, the grid shrinks in proportion to the screen's aspect ratio
        int
                maxNumberPerRow =
                (this.screenWidth > this.screenHeight) ? maxStudentNumberPerRow : maxStudentNumberPerRow * this.screenWidth / this.screenHeight;
        // Example: an 800x1280 portrait screen gives 7*800/1280 = 4 per row and 3*800/1280 = 1 row
        // in integer arithmetic; landscape keeps 7 and 3.
        int
                maxNumberPerColumn =
                (this.screenWidth > this.screenHeight) ? maxStudentNumberPerColumn : maxStudentNumberPerColumn * this.screenWidth / this.screenHeight;
        // Buttons are placed row by row by position: with 7 per row, position 9 goes to row 1,
        // column 2.
        if (studentList != null) {
            int key = 0;
            for (String i : studentList.keySet()) {
                GridLayout.LayoutParams
                        params =
                        new GridLayout.LayoutParams(GridLayout.spec(key / maxNumberPerRow), GridLayout.spec(key % maxNumberPerRow));
                studentButtonList.get(key).getButtonText().setText(studentList.get(i));
                // Width is 70% of the screen split across a row, in unscaled units, capped at 180.
                // Example: 1920 wide, 7 per row and scaledRatio 1.5 give 1344/7/1.5 = 128.
                int maxButtonWidth = 180;
                int buttonWidth = Math.min((int)(((double)this.screenWidth * 0.7) / maxNumberPerRow / scaledRatio), maxButtonWidth);
                studentButtonList.get(key).setButtonMiddleWidth(buttonWidth);
                studentButtonList.get(key).getButtonText().setTextSize(24);
                // The name is measured at size 24, and the size is cut by the ratio of 90% of the
                // scaled button width to the text width. Example: 128*1.5*0.9 = 172.8 over a
                // 240-pixel text gives 17.28. A narrower name stays at 24, and an empty name gives
                // an infinite ratio, so 24 again.
                Rect bounds = new Rect();
                studentButtonList.get(key).getButtonText().getPaint()
                        .getTextBounds(studentList.get(i), 0, studentList.get(i).length(), bounds);
                // Shrink the text so the name fits within the button
                studentButtonList.get(key).getButtonText().setTextSize(
                        (float)Math.min(24.0, (buttonWidth * scaledRatio * 0.9) / (double)bounds.width() * 24.0));

                studentButtonList.get(key).setLayoutParams(params);

                ++key;
                // Once the buttons filling maxNumberPerColumn rows are placed, the grid is
                // measured and the scroll takes that height; the test holds for every key in the
                // next row, so it reruns once per button there. With fewer students the height set
                // earlier is kept, WRAP_CONTENT from build() the first time.
                if (key / maxNumberPerRow == maxNumberPerColumn) {
                    studentStateName.measure(0, 0);
                    studentStateNameScroll.getLayoutParams().height = studentStateName.getMeasuredHeight();
                }
            }
        }

    }

    /**
     * Kept for setSize's cover scaling and for handing on to setAnswerView.
     */
    public void setQuestionBitmap(Bitmap bitmap) {
        questionBitmap = bitmap;
        questionImage.setBackgroundDrawable(new BitmapDrawable(questionBitmap));
    }

    /**
     * Stops polling before hiding so the polling loop ends with the panel.
     */
    View.OnClickListener exitEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            stopGetNonAnswerStudentListThread();
            hide();
        }
    };
    /**
     * Used for true/false, single and multiple choice questions: ends polling, hides the panel and
     * opens setAnswerView in teacher mode with this question's ID and type. The bitmap is passed
     * only when examQuestionID is -1, the case where this view showed it.
     */
    View.OnClickListener setAnswerEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            stopGetNonAnswerStudentListThread();
            hide();
            if (examQuestionID == -1)
                Main.controller.teachingCloudController.setAnswerView.setQuestionBitmap(questionBitmap);
            Main.controller.teachingCloudController.setAnswerView.setExamQuestionID(examQuestionID);
            Main.controller.teachingCloudController.setAnswerView.setQuestionType(questionType);
            Main.controller.teachingCloudController.setAnswerView.setIsTeacher(true);
            Main.controller.teachingCloudController.setAnswerView.show();
        }
    };
    /**
     * Collects selected buttons, whose tags are studentList keys, into a key-to-name map; buttons
     * only become selected through studentButtonClick, so these are answered students of
     * short-text or screenshot questions.
     */
    View.OnClickListener observeAnswerEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            HashMap<String, String> showList = new HashMap<String, String>();
            for (int i = 0; i < studentButtonList.size(); ++i) {
                if (studentButtonList.get(i).getIsSelected())
                    showList.put(studentButtonList.get(i).getTag().toString(), studentList.get(studentButtonList.get(i).getTag().toString()));
            }
            if (showList.size() > 0) {
                Main.controller.teachingCloudController.observeStudentAnswerView.setStudentList(showList);
                Main.controller.teachingCloudController.observeStudentAnswerView.show();
            }
            else
                Toast.makeText(context, Utility.getString("studentListNull", "尚未選擇任何學生"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Each count follows a localized label with a built-in fallback text.
     */
    private void setAnsweredAndNonAnsweredStudentNumberText() {
        totalStudentNumberText.setText(Utility.getString("studentNumber", "應答人數") + ": " + totalStudentNumber);
        answeredStudentNumberText.setText(Utility.getString("answeredNumber", "已答人數") + ": " + answeredStudentNumber);
        nonAnsweredStudentNumberText.setText(Utility.getString("nonAnsweredNumber", "未答人數") + ": " + nonAnsweredStudentNumber);
    }

    /**
     * Must run after build() because it rewires operationButton: true/false and choice types
     * announce the answer, and every other type observes answers.
     */
    public void setQuestionType(GlobalSetting.QuestionType type) {
        this.questionType = type;
        if (questionType.equals(GlobalSetting.QuestionType.ox) ||
                questionType.equals(GlobalSetting.QuestionType.singleChoice) ||
                questionType.equals(GlobalSetting.QuestionType.multipleChoice)) {
            operationButton.setText(Utility.getString("announceAnswer", "公布答案"));
            operationButton.setOnClickListener(setAnswerEvent);
        }
        else {
            operationButton.setText(Utility.getString("observeAnswer", "作答觀摩"));
            operationButton.setOnClickListener(observeAnswerEvent);
        }
    }

    /**
     * The icon shows the hide image while the grid is visible and the show image while it is
     * hidden.
     */
    private View.OnClickListener hideShowButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (studentStateNameScroll.getVisibility() == View.GONE) {
                studentStateNameScroll.setVisibility(View.VISIBLE);
                Bitmap
                        showIconBitmap =
                        LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "studentAnswerStateHideIcon.png", Bitmap.Config.ARGB_8888);
                hideShowButtonIcon.setBackgroundDrawable(new BitmapDrawable(showIconBitmap));
            }
            else {
                studentStateNameScroll.setVisibility(View.GONE);
                Bitmap
                        showIconBitmap =
                        LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "studentAnswerStateShowIcon.png", Bitmap.Config.ARGB_8888);
                hideShowButtonIcon.setBackgroundDrawable(new BitmapDrawable(showIconBitmap));
            }
        }
    };

    /**
     * Only prepares the panel and requests the list; the panel becomes visible in case 2 of
     * getStudentListHandler after parsing. If the request fails, case 0 shows a toast and the
     * panel stays as it was.
     */
    public void show() {
        this.currentSelectedStudentNumber = 0;
        // With an exam ID the board is hidden and touches pass through the empty area to views
        // behind; otherwise the board is shown and every touch is consumed.
        if (examQuestionID != -1) {
            this.questionBoardScrollView.setVisibility(View.GONE);
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        else {
            this.questionBoardScrollView.setVisibility(View.VISIBLE);
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        // Exit appears only for short-text and screenshot questions; for choice types
        // setAnswerEvent hides the panel instead.
        if (questionType.equals(GlobalSetting.QuestionType.shortTextAnswer) || questionType.equals(GlobalSetting.QuestionType.screenshot))
            exitButton.setVisibility(View.VISIBLE);
        else
            exitButton.setVisibility(View.GONE);

        qaservice.getStudentListByString(GlobalSetting.teachingCloudClassID, getStudentListHandler);

    }

    private void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Selection works only for short-text and screenshot questions and only on buttons that are
     * on, meaning answered. A selected button is deselected; otherwise it is selected while fewer
     * than four are picked, and a fifth pick shows a limit toast.
     */
    private View.OnClickListener studentButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            WhiteButton button = (WhiteButton)v;
            if ((questionType.equals(GlobalSetting.QuestionType.shortTextAnswer) ||
                    questionType.equals(GlobalSetting.QuestionType.screenshot)) && button.getIsOn()) {
                if (button.getIsSelected()) {
                    --currentSelectedStudentNumber;
                    button.setSelected(false);
                }
                else if (currentSelectedStudentNumber < maxSelectedStudentNumber) {
                    ++currentSelectedStudentNumber;
                    button.setSelected(true);
                }
                else
                    new ToastMsg(context, Utility.getString("upperBoundExceed", "超出上限"));
            }
        }
    };

    /**
     * Message codes: 0 means the request failed, 1 carries the raw XML string in obj, and 2 means
     * parsing finished. Case 1 hands the work to a new thread, which posts 2 back when done.
     */
    private Handler getStudentListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                new ToastMsg(context, Utility.getString("failToGetTheStudentList", "學生列表取得失敗"));
                break;
            case 1:
                final String resultString = (String)msg.obj;
                // A null or empty result does nothing: no toast and no progress dialog.
                if (resultString != null && !resultString.equals("")) {
                    // progressBarHandler shows the spinner on 1 and hides it on 0, so the dialog
                    // calls run on that handler's thread even when sent from the worker.
                    progressBarHandler.sendEmptyMessage(1);
                    new Thread(new Runnable() {
                        public void run() {
                            // The string is written to tmp.xml under the modify root and parsed
                            // from there; any old file is removed first and the new one deleted
                            // afterwards.
                            String tmpFileName = "tmp.xml";
                            String tmpPath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + tmpFileName;
                            File tmpFile = new File(tmpPath);
                            if (tmpFile.exists())
                                tmpFile.delete();
                            // ----------------------------------------- 將String儲存成檔案 -----------------------------------------
                            byte[] resultByte = resultString.getBytes();
                            // A write failure is only logged; parsing the file is still attempted.
                            try {
                                FileOutputStream outStream = new FileOutputStream(tmpPath);
                                outStream.write(resultByte);
                                outStream.close();
                            }
                            catch (Exception e) {
                                DebugMessage.errorLog(TAG, "getStudentListHandler", e.toString());
                            }

                            StudentListParser studentListParser = new StudentListParser();
                            try {
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                SAXParser parser = factory.newSAXParser();
                                parser.parse(tmpFile, studentListParser);
                                // studentList is replaced only if parsing completes; after a
                                // failure the previous list, or null, stays, and message 2 is
                                // still sent.
                                studentList = studentListParser.getStudentList();
                            }
                            catch (Exception e) {
                                DebugMessage.errorLog(TAG, "getStudentListHandler", "parser: " + e.toString());
                            }
                            // 移除 tmpPath
                            tmpFile.delete();
                            progressBarHandler.sendEmptyMessage(0);
                            getStudentListHandler.sendEmptyMessage(2);
                        }
                    }).start();
                }
                break;
            case 2:
                // A null list leaves the panel as it is and starts no polling.
                if (studentList != null) {

                    // A new list resets the counts, so every student counts as non-answered until
                    // the first poll reply.
                    totalStudentNumber = studentList.size();
                    nonAnsweredStudentNumber = totalStudentNumber;
                    answeredStudentNumber = 0;
                    setAnsweredAndNonAnsweredStudentNumberText();
                    // Buttons are rebuilt in key order, each tagged with its key, so positions in
                    // studentButtonList match studentList's iteration order.
                    studentButtonList.clear();
                    studentStateName.removeAllViews();
                    for (String i : studentList.keySet()) {
                        WhiteButton button = new WhiteButton(context);
                        button.getButtonText().setText(studentList.get(i));
                        button.setTag(i);
                        button.setOnClickListener(studentButtonClick);
                        studentStateName.addView(button);
                        studentButtonList.add(button);
                    }
                    // setSize runs after the buttons are in the grid so it can position and
                    // measure them.
                    setSize();
                    // The grid opens with the list, so the icon switches to the hide image to
                    // match.
                    studentStateNameScroll.setVisibility(View.VISIBLE);
                    hideShowButtonIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("teachingCloud" + File.separator +
                            "studentAnswerStateHideIcon.png", Bitmap.Config.ARGB_8888)));
                    studentAnswerStateView.setVisibility(View.VISIBLE);
                    studentAnswerStateView.bringToFront();
                    if (Main.controller.teachingCloudController.questionBaseChoiceView != null)
                        Main.controller.teachingCloudController.questionBaseChoiceView.setSize();
                    // Polling starts each time a list is shown; the two fields keep only the
                    // newest runnable and thread.
                    getNonAnsweredStudentListRunnable = new GetNonAnsweredStudentListRunnable();
                    getNonAnsweredStudentListThread = new Thread(getNonAnsweredStudentListRunnable);
                    getNonAnsweredStudentListThread.start();
                }
                break;
            }
        }
    };

    /**
     * 1 shows the spinner and 0 hides it; returning true marks the message handled.
     */
    private Handler progressBarHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                progressDialog.hide();
                break;
            case 1:
                progressDialog.show();
                break;
            }
            return true;
        }
    });

    /**
     * Must be set before show() to affect the board and touch handling; -1 restores the no-ID
     * mode.
     */
    public void setExamQuestionID(int id) {
        this.examQuestionID = id;
    }

    /**
     * Sets both flags so the loop exits at its next check, then interrupts the thread to cut its
     * sleep short; the InterruptedException is caught inside the loop, which then sees isStop. Any
     * exception, such as a null runnable before the first list, is ignored.
     */
    public void stopGetNonAnswerStudentListThread() {
        try {
            getNonAnsweredStudentListRunnable.isPaused = true;
            getNonAnsweredStudentListRunnable.isStop = true;
            getNonAnsweredStudentListHandler.removeCallbacks(getNonAnsweredStudentListRunnable);
            if (getNonAnsweredStudentListThread != null)
                getNonAnsweredStudentListThread.interrupt();
        }
        catch (Exception e) {
        }
    }

    /**
     * Needs a loaded studentList. Marks one student answered without waiting for a poll: finds
     * nickName's position among the keys, turns that button on and moves one from non-answered to
     * answered. A name not in the list changes nothing.
     */
    public void changeStudentStateToAnswered(String nickName) {
        int key = 0;
        for (String i : studentList.keySet()) {
            if (i.equals(nickName)) {
                studentButtonList.get(key).setOn(true);
                --nonAnsweredStudentNumber;
                ++answeredStudentNumber;
                setAnsweredAndNonAnsweredStudentNumberText();
                break;
            }
            ++key;
        }
    }

    // Polls the non-answered student list every 4 seconds until stopped
    private class GetNonAnsweredStudentListRunnable implements Runnable {
        /**
         * Set when a request is sent and cleared by getNonAnsweredStudentListHandler after any
         * message, so a new request goes out only after a reply is handled; with no reply, the
         * loop keeps sleeping without asking again.
         */
        private boolean isPaused = false;
        /**
         * Ends the while loop at its next check; only stopGetNonAnswerStudentListThread sets it.
         */
        private boolean isStop = false;

        /**
         * Each round sleeps first, so the first request goes out about four seconds after start,
         * and exceptions are swallowed without ending the loop. The file name is the target
         * directory's last segment: /sdcard/books/lesson3/ loses its trailing separators and
         * becomes lesson3.apa.
         */
        public void run() {
            while (!this.isStop) {

                try {
                    Thread.sleep(4000);
                    if (isPaused == false) {
                        isPaused = true;
                        String currentPath = Config.getTargetDirectoryPath();
                        while (currentPath.endsWith(File.separator))
                            currentPath = currentPath.substring(0, currentPath.length() - 1);

                        String fileName = currentPath.substring((currentPath.lastIndexOf("/") + 1), currentPath.length()) + ".apa";
                        qaservice.getStudentNoAnswerListByString(GlobalSetting.Account, GlobalSetting.PassWord, GlobalSetting.teachingCloudClassID,
                                fileName, getNonAnsweredStudentListHandler);
                    }
                }
                catch (Exception e) {
                }
            }
            // isStop is always true here, so this sets the finishing thread's interrupt flag.
            if (this.isStop)
                Thread.currentThread().interrupt();
        }
    }

    /**
     * Message codes: 1 carries raw XML in obj and 2 means parsing finished. Whatever the code, the
     * line after the switch clears isPaused so the loop may send its next request; for code 1 that
     * happens as soon as the parser thread starts, not when it ends.
     */
    private Handler getNonAnsweredStudentListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                final String resultString = (String)msg.obj;
                // An empty reply is skipped, but polling still resumes through the reset after the
                // switch.
                if (resultString == null || resultString.equals(""))
                    break;
                new Thread(new Runnable() {
                    public void run() {
                        String tmpFileName = "tmp.xml";
                        String tmpPath = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + tmpFileName;
                        File tmpFile = new File(tmpPath);
                        if (tmpFile.exists())
                            tmpFile.delete();
                        // ----------------------------------------- 將String儲存成檔案 -----------------------------------------
                        byte[] resultByte = resultString.getBytes();
                        try {
                            FileOutputStream outStream = new FileOutputStream(tmpPath);
                            outStream.write(resultByte);
                            outStream.close();
                        }
                        catch (Exception e) {
                            DebugMessage.errorLog(TAG, "getNonAnsweredStudentListHandler", e.toString());
                        }

                        NonAnsweredStudentListParser nonAnsweredStudentListParser = new NonAnsweredStudentListParser();
                        try {
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser parser = factory.newSAXParser();
                            parser.parse(tmpFile, nonAnsweredStudentListParser);
                            // Replaced only when parsing completes; on failure the last list stays
                            // and message 2 applies it again.
                            nonAnsweredStudentList = nonAnsweredStudentListParser.getNonAnsweredStudentList();
                        }
                        catch (Exception e) {
                            DebugMessage.errorLog(TAG, "getNonAnsweredStudentListHandler", "parser: " + e.toString());
                        }
                        // 移除 tmpPath
                        tmpFile.delete();
                        getNonAnsweredStudentListHandler.sendEmptyMessage(2);
                    }
                }).start();
                break;
            case 2:
                // Example: students a, b, c with non-answered [b] give 2 answered and 1 not
                // answered; a and c are turned on and b off. An empty list turns every button on.
                if (nonAnsweredStudentList != null) {
                    nonAnsweredStudentNumber = nonAnsweredStudentList.size();

                    answeredStudentNumber = totalStudentNumber - nonAnsweredStudentNumber;
                    setAnsweredAndNonAnsweredStudentNumberText();
                    int key = 0;
                    for (String i : studentList.keySet()) {
                        if (nonAnsweredStudentList.size() != 0) {
                            // A match turns the button off; it is turned on only after the last
                            // entry has been checked without a match.
                            for (int j = 0; j < nonAnsweredStudentList.size(); ++j) {
                                if (i.equals(nonAnsweredStudentList.get(j))) {
                                    studentButtonList.get(key).setOn(false);
                                    break;
                                }
                                else if (j == nonAnsweredStudentList.size() - 1) {
                                    studentButtonList.get(key).setOn(true);
                                }
                            }
                        }
                        else
                            studentButtonList.get(key).setOn(true);
                        ++key;
                    }
                }
                break;
            }
            getNonAnsweredStudentListRunnable.isPaused = false;

        }
    };
}
