/*
 * A full-screen dimmed overlay on the teacher side for choosing how students will answer:
 * true/false, single choice, multiple choice, short answer, or answering on the original screen.
 * The constructor calls build(). build() creates a vertical column holding a title, a two-row grid
 * of image-and-label tiles, and a cancel button, then records the column's natural measured size.
 * show() hides the sub toolbar, re-enables sending and calls setSize(), which shrinks everything
 * to fit within 90% of the screen. Each tile click passes a fixed QuestionType to
 * sendQuestionFunction, which sends at most once per show(). Cancel restores the sub toolbar and
 * hides the overlay.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * 教師端選擇學生答題方式用的view<br>
 * 可選擇題目種類<br>
 */

public class QuestionTypesView extends RelativeLayout{
    private Context context = null;

    //螢幕寬高
    private int screenWidth = 0;
    /**
     * Read only by setSize() to compute the fit scale, so new values take effect on the next
     * setSize(), which show() calls.
     */
    private int screenHeight = 0;

    //間格
    private int buttonGap = 20;
    //字體大小
    private float textSize = 18;

    //前次縮放比例
    private float preScaledRatio = 1.0f;

    //題型選定後只會傳送一次
    private boolean isSendEnabled = true;

    //訊息(問題類型)
    private TextView titleText = null;
    /**
     * build() resets this to 28 and textSize to 22 before either is used, and setSize() multiplies
     * both by the fit scale.
     */
    private float titleTextSize = 22;

    //題型選擇
    private GridLayout questionTypeSelectionLayout = null;
    //圖片選單
    private ImageView questionOfTrueOrFalse = null;
    private ImageView questionOfSingleChoice = null;
    private ImageView questionOfMultipleChoice = null;
    private ImageView questionOfShortAnswer = null;
    private ImageView questionOfScreenshot = null;
    //圖片選單文字
    private TextView questionOfTrueOrFalseText = null;
    private TextView questionOfSingleChoiceText = null;
    private TextView questionOfMultipleChoiceText = null;
    private TextView questionOfShortAnswerText = null;
    private TextView questionOfScreenshotText = null;
    //取消按鈕
    private BlackTextButton cancelButton = null;
    /**
     * Passed to BlackTextButton.setButtonWidth in build().
     */
    private int cancelButtonWidth = 100;


    //總個view layout
    private LinearLayout contentLayout = null;
    //contentLayout寬高
    private int contentWidth = 0;
    /**
     * Natural unscaled size of contentLayout, measured at the end of build(). setSize() always
     * scales against these, so repeated resizes start from the same baseline.
     */
    private int contentHeight = 0;


    /**
     *  建構子
     * @param context   context
     * @param screenWidth   螢幕寬
     * @param screenHeight   螢幕高
     */
    public QuestionTypesView(Context context, int screenWidth, int screenHeight) {
        super(context);
        // The context must be stored before build() runs, because build() creates every child view
        // from it.
        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        build();
    }

    /**
     * 設定螢幕寬高
     * @param screenWidth    螢幕寬
     * @param screenHeight  螢幕高
     */
    public void setScreenWidthHeight(int screenWidth, int screenHeight){
        // Only stores the values; the layout is not redone until setSize() runs.
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }


    /***********************build*****************************/
    /**
     *  初始化地、建構layout
     */
    public void build(){
        // build() is public, so clearing first keeps a second call from stacking duplicate
        // children.
        this.removeAllViews();

        // ARGB value: alpha 0xa0 (160 of 255) over black, a translucent dim across the whole
        // screen.
        this.setBackgroundColor(0xa0000000);
        this.setGravity(Gravity.CENTER);

        //吃掉全屏touch event
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent){
                return true;
            }
        });

        textSize = 22;
        titleTextSize = 28;


        //內容
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams contentLayoutRParam =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutRParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(contentLayout, contentLayoutRParam);


        //標題
        titleText = new TextView(context);
        titleText.setTextSize(titleTextSize);
        titleText.setText(Utility.getString("choiceType", "請選擇學生答題方式"));
        titleText.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams titleTextLParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        titleTextLParam.gravity = Gravity.CENTER_HORIZONTAL;
        // The gap is scaled by the dpi ratio here; for example, 20 at ratio 1.5 gives a 30px
        // margin.
        titleTextLParam.bottomMargin = (int) (buttonGap *
                CheckDeviceLayout.scaledRatioByDpi());
        contentLayout.addView(titleText, titleTextLParam);


        //題型選擇grid layout
        questionTypeSelectionLayout = new GridLayout(context);

        LinearLayout.LayoutParams questionTypeSelectionLParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        questionTypeSelectionLParam.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(questionTypeSelectionLayout, questionTypeSelectionLParam);

        //buttonCreation(ImageView, TextView, 文字, OnClickListener, 選項圖示路徑, row, col)
        //是非題
        questionOfTrueOrFalse = new ImageView(context);
        questionOfTrueOrFalseText = new TextView(context);

        // Tiles fill grid row 0 at columns 0 to 2 (true/false, single choice, multiple choice) and
        // row 1 at columns 0 to 1 (short answer, original screen).
        buttonCreation(questionOfTrueOrFalse, questionOfTrueOrFalseText,
                Utility.getString("trueOrFalse", "是非題"),
                questionOfTrueOrFalseClick, "questionType/ox.png", 0, 0);


        //單選題
        questionOfSingleChoice = new ImageView(context);
        questionOfSingleChoiceText = new TextView(context);

        buttonCreation(questionOfSingleChoice, questionOfSingleChoiceText,
                Utility.getString("singleChoice", "單選題"),
                questionOfSingleChoiceClick, "questionType/singleChoice.png", 0, 1);


        //複選題
        questionOfMultipleChoice = new ImageView(context);
        questionOfMultipleChoiceText = new TextView(context);

        buttonCreation(questionOfMultipleChoice, questionOfMultipleChoiceText,
                Utility.getString("multipleChoices", "複選題"),
                questionOfMultipleChoiceClick,
                "questionType/multipleChoice.png", 0, 2);


        //簡答題
        questionOfShortAnswer = new ImageView(context);
        questionOfShortAnswerText = new TextView(context);

        buttonCreation(questionOfShortAnswer, questionOfShortAnswerText,
                Utility.getString("shortAnswer", "問答題"),
                questionOfShortAnswerClick, "questionType/shortTextAnswer.png", 1, 0);


        //截圖題
        questionOfScreenshot = new ImageView(context);
        questionOfScreenshotText = new TextView(context);

        buttonCreation(questionOfScreenshot, questionOfScreenshotText,
                Utility.getString("originalScreen", "原畫面答題"),
                questionOfScreenshotClick,
                "questionType/screenshot.png", 1, 1);



        //cancel button
        cancelButton = new BlackTextButton(context,
                Utility.getString("cancelMsg", "取消"));
        cancelButton.setOnClickListener(cancelButtonClick);
        // setSize() later replaces these parent sizes with values derived from the measured
        // content size.
        cancelButton.setParentSize(1, 1);
        cancelButton.setParentBoundedSize(-1, -1);
        cancelButton.setButtonHeight(32);
        cancelButton.setButtonWidth(cancelButtonWidth);
        // This is the same LayoutParams instance the grid was added with, so the 40px topMargin (2
        // × 20) is set on that shared object.
        questionTypeSelectionLParam.topMargin = buttonGap * 2;
        contentLayout.addView(cancelButton, questionTypeSelectionLParam);

        // Measuring with UNSPECIFIED gives the column's size with no parent limit. This is the
        // natural size that setSize() divides the screen size by.
        contentLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        contentWidth = contentLayout.getMeasuredWidth();
        contentHeight = contentLayout.getMeasuredHeight();

    }

    /**
     * 建立view
     * @param imageButton imageButton
     * @param textViewContent textViewContent
     * @param text text
     * @param imageButtonClick imageButtonClick
     * @param imagePath imagePath
     * @param gridY gridY
     * @param gridX  gridX
     */
    private void buttonCreation(ImageView imageButton, TextView textViewContent,
                                String text, View.OnClickListener imageButtonClick,
                                String imagePath, int gridY, int gridX) {
        // Each tile is a vertical LinearLayout placed at (gridY, gridX) in the grid, with the
        // image above a single-line label.
        float ratio = CheckDeviceLayout.scaledRatioByDpi();
        LinearLayout subLayout = new LinearLayout(context);
        subLayout.setOrientation(LinearLayout.VERTICAL);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(
                GridLayout.spec(gridY), GridLayout.spec(gridX));
        questionTypeSelectionLayout.addView(subLayout, layoutParams);

        //圖片
        Bitmap buttonBitmap = LoadAssetsImage.loadBitmap(imagePath);
        // The image keeps the asset's pixel size times the dpi ratio; for example, a 120px bitmap
        // at ratio 1.5 becomes 180px. choiceButtonResize later recovers this size by dividing by
        // preScaledRatio.
        LinearLayout.LayoutParams imageButtonLParam = new LinearLayout.LayoutParams(
                (int)(buttonBitmap.getWidth() * ratio),
                (int)(buttonBitmap.getHeight() * ratio));
        // These margins are not dpi-scaled here: 40px at the sides and 20px on top. setSize()
        // replaces them with margins based on fixGap.
        imageButtonLParam.setMargins(buttonGap * 2, buttonGap, buttonGap * 2, 0);
        imageButton.setBackgroundDrawable(new BitmapDrawable(buttonBitmap));
        imageButton.setOnClickListener(imageButtonClick);
        subLayout.addView(imageButton, imageButtonLParam);

        //文字
        textViewContent.setText(text);
        textViewContent.setTextSize(textSize);
        textViewContent.setTextColor(Color.WHITE);
        textViewContent.setMaxLines(1);
        LinearLayout.LayoutParams textContentLParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textContentLParam.gravity = Gravity.CENTER;
        subLayout.addView(textViewContent, textContentLParam);
    }




    /**************************set size*************************/
    public void setSize(){
        // Fit scale example for content 1000x700: on a 1280x800 screen, widthScale = 1152/1000 =
        // 1.152 and heightScale = 720/700 ≈ 1.03, so the scale is clamped to 1. On an 800x1280
        // screen, widthScale = 0.72, so the scale is 0.72 and fixGap = 14. The overlay is never
        // enlarged.
        float widthScale = screenWidth * 0.9f / contentWidth;
        float heightScale = screenHeight * 0.9f / contentHeight;
        float scale = Math.min(1.0f, Math.min(widthScale, heightScale));

        int fixGap = (int) (buttonGap * scale);

        //標題
        LinearLayout.LayoutParams titleTextLParam =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextLParam.gravity = Gravity.CENTER_HORIZONTAL;
        titleTextLParam.bottomMargin = fixGap;
        titleText.setTextSize(titleTextSize * scale);
        titleText.setLayoutParams(titleTextLParam);

        //size fix
        //choiceButtonResize(ImageView, TextView, 縮放比例, 間隙)
        //是非題
        choiceButtonResize(questionOfTrueOrFalse, questionOfTrueOrFalseText,
                scale, fixGap);

        //單選題
        choiceButtonResize(questionOfSingleChoice, questionOfSingleChoiceText,
                scale, fixGap);

        //複選題
        choiceButtonResize(questionOfMultipleChoice, questionOfMultipleChoiceText,
                scale, fixGap);

        //問答題
        choiceButtonResize(questionOfShortAnswer, questionOfShortAnswerText,
                scale, fixGap);

        //截圖題
        choiceButtonResize(questionOfScreenshot, questionOfScreenshotText,
                scale, fixGap);



        //cancel_button
        LinearLayout.LayoutParams cancelButtonLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        cancelButtonLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        cancelButtonLayoutParam.topMargin =  fixGap * 2;
        // The cancel text size is fixed at 25 and is not multiplied by scale.
        cancelButton.setTextSize(25);
        cancelButton.setLayoutParams(cancelButtonLayoutParam);
        // The parent size divides the dpi ratio out of the content size; for example, 1000px at
        // ratio 2 gives 500. The bounded size is the scaled content size; for example, 1000 × 0.72
        // gives 720.
        int parentWidth = (int) (contentWidth /  CheckDeviceLayout.scaledRatioByDpi());
        int parentHeight = (int) (contentHeight / CheckDeviceLayout.scaledRatioByDpi());
        cancelButton.setParentSize(parentWidth, parentHeight);
        cancelButton.setParentBoundedSize((int)(contentWidth * scale), (int)(contentHeight * scale));
        cancelButton.setSize();

        // Saved so the next choiceButtonResize can divide out this scale before applying a new
        // one.
        preScaledRatio = scale;
    }

    private void choiceButtonResize(ImageView buttonImage, TextView buttonText,
                           float scale, int fixGap){
        // current size / preScaledRatio recovers the unscaled, dpi-sized image, which is then
        // multiplied by the new scale. For example, 180px at scale 0.72 gives 129; a later scale
        // of 1 gives 129 / 0.72 ≈ 179 after int truncation.
        LinearLayout.LayoutParams params1 =
                new LinearLayout.LayoutParams((int) (buttonImage.getLayoutParams().width /
                        preScaledRatio * scale), (int) (buttonImage.getLayoutParams().height /
                        preScaledRatio * scale));
        params1.gravity = Gravity.CENTER;
        params1.setMargins(fixGap * 2, fixGap, fixGap * 2, 0);
        buttonImage.setLayoutParams(params1);

        buttonText.setTextSize(textSize * scale);
    }


    /**************************send function************************/
    /**
     * 問答按鈕發送型別
     *
     * @param questionType 問題種類
     */
    private void sendQuestionFunction(GlobalSetting.QuestionType questionType) {
        // The first tap sends and clears the flag, and later taps are ignored until show() sets it
        // again. A tile click does not hide this view here.
        if (isSendEnabled) {
            isSendEnabled = false;
            //設定為者空
            Main.controller.teachingCloudController
                    .sendTeacherQuestion(questionType, -1);
        }
    }



    /***************************listener*************************/
    //是非題
    private View.OnClickListener questionOfTrueOrFalseClick = new View.OnClickListener() {
        // Field initializers run before the constructor body calls build(), so these listeners
        // already exist when buttonCreation attaches them.
        @Override
        public void onClick(View view){
            sendQuestionFunction(GlobalSetting.QuestionType.ox);
        }
    };

    //單選題
    private View.OnClickListener questionOfSingleChoiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            sendQuestionFunction(GlobalSetting.QuestionType.singleChoice);
        }
    };

    //複選題
    private View.OnClickListener questionOfMultipleChoiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            sendQuestionFunction(GlobalSetting.QuestionType.multipleChoice);
        }
    };

    //簡答題
    private View.OnClickListener questionOfShortAnswerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            sendQuestionFunction(GlobalSetting.QuestionType.shortTextAnswer);
        }
    };

    //截圖題
    private View.OnClickListener questionOfScreenshotClick = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            sendQuestionFunction(GlobalSetting.QuestionType.screenshot);
        }
    };

    //取消按鈕
    private View.OnClickListener cancelButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            // Brings back the sub toolbar that show() hid.
            Main.controller.subToolBarView.setVisibility(VISIBLE);
            hide();
        }
    };


    /*****************************show/hide**********************/
    public void show(){
        // Hiding the sub toolbar here is undone only by the cancel listener; hide() leaves the
        // toolbar as it is.
        Main.controller.subToolBarView.setVisibility(GONE);

        isSendEnabled = true;
        this.setVisibility(VISIBLE);
        // setSize() runs on every show(), so changes to the screen size made through
        // setScreenWidthHeight take effect here.
        setSize();
        // Moves the overlay above its siblings so its touch-eating listener covers them.
        this.bringToFront();
    }

    public void hide(){
        this.setVisibility(GONE);
    }

}
