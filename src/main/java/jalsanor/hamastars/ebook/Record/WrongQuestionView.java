/*
 * Builds a draggable panel that lists wrongly answered questions: a three-slice top bar with a
 * localized heading and a close button, a middle band whose height can change, a three-slice
 * bottom strip, and a scrollable result list whose rows jump to a page when tapped. The host calls
 * initial first, which sizes and places the panel and runs buildWindow, which in turn runs
 * buildLowerWindow. updateResultSection later stores a new list and reruns buildLowerWindow with a
 * taller band so the list fits. One params object set in initial is reused by buildLowerWindow and
 * by onTouchEvent, which moves the panel by changing its margins. The inner ResultSectionLayer
 * builds the column headers and one row per wrong answer from LocalRecordOperation's question
 * dictionaries; updateLanguageText relabels headings and rows, and release recycles the bar
 * bitmaps it keeps and empties the list.
 */
package jalsanor.hamastars.ebook.Record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class WrongQuestionView extends RelativeLayout implements GestureDetector.OnGestureListener {


    final String DEV = "WrongQuestionView";

    /**
     * layerHeight is the height of the middle band between the top bar and the bottom strip; it
     * stays 0 until buildLowerWindow sets it.
     */
    int layerHeight, layerWeight;
    /**
     * Base band height, used when the list is empty; initial raises it to 80 or 60 on high-density
     * tablets, and updateResultSection adds to it when there are rows.
     */
    int questionSectionHeight = 40;
    /**
     * Width of the band's left slice drawn in dispatchDraw, and also the result section's left
     * margin.
     */
    int layerSideWidth = 6;

    private Drawable LayerLeft;
    private Drawable LayerCenter;
    private Drawable LayerRight;

    /**
     * The bars are leftWidth + logoWidth + rightWidth wide, with the center slice logoWidth wide;
     * at base size this is 6 + 322 + 8 = 336.
     */
    private int leftWidth = 6;

    private int rightWidth = 8;
    private int logoWidth = 322;
    /**
     * logoHeight is the top bar height and the y where the band starts; bottomLogoHeight is the
     * bottom strip height.
     */
    private int logoHeight = 48;
    private int bottomLogoHeight = 8;

    int ScreenWidth, ScreenHeight;

    ImageView leftLogobar, Logobar, rightLogobar;
    ImageView leftLogobottom, Logobottom, rightLogobottom;

    Bitmap leftLogobarBitmap, LogobarBitmap, rightLogobarBitmap, leftLogobottomBitmap, LogobottomBitmap, rightLogobottomBitmap;
    /**
     * editTextWidth feeds the result-list column widths in buildLowerWindow and
     * ResultSectionLayer.
     */
    private int editTextWidth = 230;
    private int editTextHeight = 50;

    /**
     * ratio is never reassigned in this class, so every (int)(x * ratio) here equals x.
     */
    private double ratio=1;
    TextView CaseTitle,pageTitle,contentTitle;
    RelativeLayout searchSection;
    ImageView searchButton;
    ImageView cleanButton;

    RelativeLayout resultSection;
    ResultSectionLayer resultSectionLayer;
    RelativeLayout.LayoutParams resultSectionParams;
    /**
     * Evaluated at construction: 6 + 322 + 8 = 336 wide, and 48 + 0 + 8 = 56 high because
     * layerHeight is still 0; initial recomputes both on high-density tablets.
     */
    int totalWidth = leftWidth + logoWidth + rightWidth;
    int totalHeight = (int) (logoHeight * ratio) + layerHeight + 8;

    /**
     * Height of the result section when it has rows; the band growth in updateResultSection makes
     * layerHeight equal it, e.g. 40 + 360 = 400.
     */
    int windowHeight=400;
    int ButtonLeftGap=5;

    Context activity;
    GestureDetector GestureDetector;


    /**
     * Raw screen coordinates of the previous touch event, used to turn each move into a delta.
     */
    private float lastX, lastY;
    ClickFunction clickFunction;
    /**
     * Holds the caller's list by reference, so when release clears it the caller's list is emptied
     * too.
     */
    List<RecordOperation.WrongData> wrongDataList;

    RelativeLayout wrongQuestionView;
    /**
     * One LayoutParams object shared by initial, buildLowerWindow and onTouchEvent; its margins
     * place the panel in its parent.
     */
    RelativeLayout.LayoutParams params;

    public WrongQuestionView(Context paramContext) {
        super(paramContext);
        activity = paramContext;
        wrongQuestionView = this;
        // Reads Main.controller at construction, so the controller and its clickFunction must
        // exist before this view is created.
        clickFunction=Main.controller.clickFunction;
        GestureDetector = new GestureDetector(activity, (GestureDetector.OnGestureListener) this);
    }

    /**
     * Must run before buildLowerWindow or updateResultSection, since it creates the params both of
     * them change.
     */
    public void initial(int width, int height) {
        setScreen(width, height);
        // On tablets, XHIGH density doubles each base size and HIGH scales it by 1.5 (logoWidth
        // 322 becomes 644 or 483); phones and lower-density tablets keep the field defaults.
        if (Config.platForm== GlobalSetting.PlatForm.Tablet){
            if (Config.device_screenLayoutDpiType>= DisplayMetrics.DENSITY_XHIGH){
                questionSectionHeight=80;
                layerSideWidth = 12;
                leftWidth = 12;
                rightWidth = 16;
                logoWidth = 644;
                logoHeight = 96;
                bottomLogoHeight = 16;
                editTextWidth = 460;
                editTextHeight = 100;
                totalWidth = leftWidth + logoWidth + rightWidth;
                // On a first call layerHeight is still 0, so this gives 96 + 0 + 16 = 112.
                totalHeight = (int) (logoHeight * ratio) + layerHeight + 16;
                windowHeight=800;
            }else if (Config.device_screenLayoutDpiType>= DisplayMetrics.DENSITY_HIGH){
                questionSectionHeight=60;
                layerSideWidth = 9;
                leftWidth = 9;
                rightWidth = 12;
                logoWidth = 483;
                logoHeight = 72;
                bottomLogoHeight = 12;
                editTextWidth = 345;
                editTextHeight = 75;
                totalWidth = leftWidth + logoWidth + rightWidth;
                totalHeight = (int) (logoHeight * ratio) + layerHeight + 12;
                windowHeight=600;
            }
        }

        // buildLowerWindow replaces this width and height with WRAP_CONTENT before initial
        // returns; totalWidth still centers the panel, e.g. (800 - 336) / 2 = 232.
        params = new RelativeLayout.LayoutParams(totalWidth, totalHeight);
        params.leftMargin = (width - totalWidth) / 2;
        // In landscape the panel sits 5 px from the top; in portrait it is centered on
        // windowHeight, e.g. (1280 - 400) / 2 = 440.
        if (width>height) {
            params.topMargin =5;
        }else {
            params.topMargin = (height - windowHeight) / 2;
        }

        this.setLayoutParams(params);
        buildWindow();
    }

    public void setScreen(int width, int height){
        ScreenWidth = width;
        ScreenHeight = height;
    }

    /**
     * Adds the top bar views and the close button, then builds the lower part; it relies on the
     * sizes that initial has already chosen.
     */
    public void buildWindow() {
        // The close button grows with density on tablets like the other sizes: 40, 60 or 80 px.
        int close_button_size=40;
        if (Config.platForm== GlobalSetting.PlatForm.Tablet){
            if (Config.device_screenLayoutDpiType>= DisplayMetrics.DENSITY_XHIGH){
                close_button_size=80;
            }else if (Config.device_screenLayoutDpiType>= DisplayMetrics.DENSITY_HIGH){
                close_button_size=60;
            }
        }

        // The top bar is three image slices laid side by side: left at x 0, center at leftWidth,
        // right at leftWidth + logoWidth.
        leftLogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_01.png");
        leftLogobar = new ImageView(activity);
        leftLogobar.setBackground(new BitmapDrawable(null, leftLogobarBitmap));
        leftLogobar.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth, (int)(logoHeight*ratio)));
        this.addView(leftLogobar);

        LogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_02.png");
        Logobar = new ImageView(activity);
        Logobar.setBackground(new BitmapDrawable(null, LogobarBitmap));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(logoWidth, (int)(logoHeight*ratio));
        params2.leftMargin = leftWidth;
        Logobar.setLayoutParams(params2);
        this.addView(Logobar);

        rightLogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_03.png");
        rightLogobar = new ImageView(activity);
        rightLogobar.setBackground(new BitmapDrawable(null, rightLogobarBitmap));
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(rightWidth, (int)(logoHeight*ratio));
        params3.leftMargin = leftWidth+logoWidth;
        rightLogobar.setLayoutParams(params3);
        this.addView(rightLogobar);

        CaseTitle = new TextView(activity);

        // Traditional Chinese is chosen from the controller's language state, the other languages
        // from GlobalSetting.defaultLanguage; if multi-language is on and none match, the title
        // gets no text.
        if (Config.isMultiLanguageEnable) {
            if (Main.controller.languageState == GlobalSetting.LanguageState.tw) {
                CaseTitle.setText(Config.StringsDic.get("wrongAnswerListTW"));
            }else if (GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.th) {
                CaseTitle.setText(Config.StringsDic.get("wrongAnswerListTH"));
            }else if (GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.id) {
                CaseTitle.setText(Config.StringsDic.get("wrongAnswerListID"));
            }else if (GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.vi) {
                CaseTitle.setText(Config.StringsDic.get("wrongAnswerListVI"));
            }else if (GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.en) {
                CaseTitle.setText(Config.StringsDic.get("wrongAnswerListEN"));
            }
        }else {
            CaseTitle.setText(Config.StringsDic.get("wrongAnswerList"));
        }

        CaseTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        // On phones the next branch replaces this size, so WindowSizeRatio applies only on other
        // platforms.
        CaseTitle.setTextSize((int) (25 * Config.WindowSizeRatio));
        if (Config.platForm== GlobalSetting.PlatForm.Phone){
            CaseTitle.setTextSize(24 / Config.scaledTextValue);
        }
        CaseTitle.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                (int) (logoWidth * ratio), (int) (logoHeight * ratio));
        params4.topMargin = (int) (2 * ratio);
        // Centers the title over the bar, then shifts it 5 px left; at base size this is 336 / 2 -
        // 322 / 2 - 5 = 2.
        params4.leftMargin =(int) (((leftWidth + logoWidth + rightWidth)/2)-(logoWidth*ratio/2)-5);

        CaseTitle.setLayoutParams(params4);
        this.addView(CaseTitle);

        // In leader-exam random-question mode the button gets the wrongQuestionMinButton listener
        // and its bitmap is kept in backgroundBitmap2 so release can recycle it; otherwise it gets
        // wrongQuestionCloseButton.
        if (Config.isLeaderExam && GlobalSetting.isRandomQuestion) {
            ImageView view_close = new ImageView(activity);
            backgroundBitmap2 = RandomQuestionMain.LoadImage("reviseViewHideButton.png");
            view_close.setBackground(new BitmapDrawable(null, backgroundBitmap2));
            RelativeLayout.LayoutParams params_close = new RelativeLayout.LayoutParams(close_button_size, close_button_size);
            // Right-aligned 7 px in from the panel edge, e.g. 336 - 40 - 7 = 289.
            params_close.leftMargin = totalWidth - close_button_size - 7;
            params_close.topMargin = 5;
            view_close.setLayoutParams(params_close);
            view_close.setOnClickListener(this.clickFunction.wrongQuestionMinButton);
            this.addView(view_close);
        } else {
            ImageView view_close = new ImageView(activity);
            Bitmap close_bitmap = RandomQuestionMain.LoadImage("wrong_close.png");
            view_close.setBackground(new BitmapDrawable(null, close_bitmap));
            RelativeLayout.LayoutParams params_close = new RelativeLayout.LayoutParams(close_button_size, close_button_size);
            params_close.leftMargin = totalWidth - close_button_size - 7;
            params_close.topMargin = 5;
            view_close.setLayoutParams(params_close);
            view_close.setOnClickListener(this.clickFunction.wrongQuestionCloseButton);
            this.addView(view_close);
        }

        buildLowerWindow(questionSectionHeight);
    }

    /**
     * Sets the band to the given height, then rebuilds the bottom strip and the result section; it
     * can run many times, so each child it rebuilds replaces the one from the previous call.
     */
    public void buildLowerWindow(int questionSectionHeight) {
        layerHeight = questionSectionHeight;
        totalHeight = (int) (logoHeight * ratio) + layerHeight + bottomLogoHeight;

        // The band is three Drawables, not child views; dispatchDraw paints them behind the
        // children from y logoHeight to logoHeight + layerHeight, e.g. 48 to 448 with a 400 px
        // band.
        Bitmap Bitmap_left = LoadAssetsImage.loadBitmap("drawbox_04.png");
        LayerLeft = new BitmapDrawable(Bitmap_left);
        LayerLeft.setBounds(0, (int) (logoHeight*ratio),  (int) (layerSideWidth*ratio), (int) (logoHeight*ratio)+layerHeight);

        Bitmap Bitmap_center = LoadAssetsImage.loadBitmap("drawbox_05.png");
        LayerCenter = new BitmapDrawable(Bitmap_center);
        LayerCenter.setBounds((int) (layerSideWidth*ratio), (int) (logoHeight*ratio), leftWidth + logoWidth , (int) (logoHeight*ratio)+layerHeight);

        Bitmap Bitmap_right = LoadAssetsImage.loadBitmap("drawbox_06.png");
        LayerRight = new BitmapDrawable(Bitmap_right);
        LayerRight.setBounds(leftWidth + logoWidth , (int) (logoHeight*ratio), totalWidth , (int) (logoHeight*ratio)+layerHeight);

        leftLogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_07.png");
        // Removing the previous strip view first keeps repeated calls from stacking duplicates.
        removeView(leftLogobottom);
        leftLogobottom = new ImageView(activity);
        leftLogobottom.setBackground(new BitmapDrawable(null, leftLogobottomBitmap));
        leftLogobottom.setLayoutParams(new RelativeLayout.LayoutParams(leftWidth, (int)(logoHeight*ratio)));
        // The copied params give width leftWidth and height bottomLogoHeight, and the topMargin
        // set next puts the strip directly under the band.
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(
                new RelativeLayout.LayoutParams(leftWidth, (int)(bottomLogoHeight*ratio)));
        params7.topMargin = (int) (logoHeight*ratio)+layerHeight;
        leftLogobottom.setLayoutParams(params7);
        this.addView(leftLogobottom);

        LogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_08.png");
        removeView(Logobottom);
        Logobottom = new ImageView(activity);
        Logobottom.setBackground(new BitmapDrawable(null, LogobottomBitmap));
        params7 = new RelativeLayout.LayoutParams(
                logoWidth, (int)(bottomLogoHeight*ratio));
        params7.leftMargin = leftWidth;
        params7.topMargin = (int) (logoHeight*ratio)+layerHeight;
        Logobottom.setLayoutParams(params7);
        this.addView(Logobottom);

        rightLogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_09.png");
        removeView(rightLogobottom);
        rightLogobottom = new ImageView(activity);
        rightLogobottom.setBackground(new BitmapDrawable(null, rightLogobottomBitmap));
        params7 = new RelativeLayout.LayoutParams(
                rightWidth, (int)(bottomLogoHeight*ratio));
        params7.leftMargin = leftWidth+logoWidth;
        params7.topMargin = (int) (logoHeight*ratio)+layerHeight;
        rightLogobottom.setLayoutParams(params7);
        this.addView(rightLogobottom);

        // This changes the same params object set on this panel in initial, so initial must have
        // run first; it is then applied to the controller's wrongQuestionView so its size follows
        // its children as the band grows.
        params.width=LayoutParams.WRAP_CONTENT;
        params.height=LayoutParams.WRAP_CONTENT;
        Main.controller.wrongQuestionView.setLayoutParams(params);

        // The old section and its rows are dropped and rebuilt from wrongDataList.
        if (resultSection!=null){
            resultSection.removeAllViews();
            removeView(resultSection);
        }
        resultSection = new RelativeLayout(activity);
        // With no rows the section is only 10 px high; with rows it is windowHeight high.
        if (wrongDataList==null || wrongDataList.size()==0) {
            resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, 10);
        }else {
            resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, windowHeight);
        }
        // Placed directly under the top bar and indented by the width of the band's left slice.
        resultSectionParams.topMargin = (int) (logoHeight * ratio);
        resultSectionParams.leftMargin = (int) (layerSideWidth * ratio);
        resultSection.setLayoutParams(resultSectionParams);
        resultSection.setBackgroundColor(Color.parseColor("#F2F5F8"));


        if (wrongDataList!=null && wrongDataList.size()!=0) {
            resultSectionLayer = new ResultSectionLayer(activity);
            // This density check applies on any platform, while editTextWidth is enlarged only on
            // tablets; the width is 230 + 8 + 5 + 70 = 313 at base size and 460 + 16 + 5 + 140 =
            // 621 on an XHIGH tablet.
            RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(editTextWidth + 8+ButtonLeftGap+70, windowHeight);
            if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
                layerParams.width=editTextWidth + 16+ButtonLeftGap+140;
            }else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                layerParams.width=editTextWidth + 12+ButtonLeftGap+105;
            }

            layerParams.topMargin = 0;
            layerParams.leftMargin = 5;
            resultSectionLayer.setLayoutParams(layerParams);
            resultSectionLayer.setBackgroundColor(Color.YELLOW);
            // initial must run before updateLinearLayout, since it creates the LinearLayout the
            // rows go into.
            resultSectionLayer.initial();
            resultSectionLayer.updateLinearLayout(wrongDataList);

            resultSection.addView(resultSectionLayer);
        }
        // Added last, so the section draws above the bar views and the band.
        addView(resultSection);
    }

    /**
     * Stores the new list and resizes the band: with rows, layerHeight becomes windowHeight (40 +
     * 360 = 400, 60 + 540 = 600, 80 + 720 = 800); with none it returns to questionSectionHeight.
     */
    public void updateResultSection(List<RecordOperation.WrongData> wrongDataList) {
        this.wrongDataList=wrongDataList;
        Log.d(DEV, "updateResultSection");


        // The section added here is removed again by the buildLowerWindow call below, which builds
        // the shown section from the stored list.
        if (resultSection!=null){
            resultSection.removeAllViews();
            removeView(resultSection);
        }
        resultSection = new RelativeLayout(activity);
        if (wrongDataList==null || wrongDataList.size()==0) {
            resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, 60);
        }else {
            resultSectionParams = new RelativeLayout.LayoutParams(logoWidth, windowHeight);
        }
        resultSectionParams.topMargin=0;
        resultSectionParams.leftMargin = (int) (layerSideWidth * ratio);
        resultSection.setLayoutParams(resultSectionParams);
        resultSection.setBackgroundColor(Color.parseColor("#F2F5F8"));
        addView(resultSection);

        if (wrongDataList!=null && wrongDataList.size()!=0) {
            // Only tablets use the larger growth; phones add 360 whatever their density, matching
            // their windowHeight of 400.
            if (Config.platForm==GlobalSetting.PlatForm.Tablet){
                if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
                    buildLowerWindow(questionSectionHeight+720);
                } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                    buildLowerWindow(questionSectionHeight+540);
                }else {
                    buildLowerWindow(questionSectionHeight+360);
                }
            }else {
                buildLowerWindow(questionSectionHeight+360);
            }
        }else {
            buildLowerWindow(questionSectionHeight);
        }
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        // The band drawables are painted first so the children draw over them; a RuntimeException,
        // such as a NullPointerException before buildLowerWindow has created the drawables, is
        // logged and the rest of that frame's drawing is skipped.
        try {
            LayerLeft.draw(canvas);
            LayerCenter.draw(canvas);
            LayerRight.draw(canvas);
            super.dispatchDraw(canvas);
        } catch (RuntimeException localRuntimeException) {
            Log.e(DEV, "RuntimeException " + localRuntimeException.toString());
        }
    }

    // 触控事件处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true for every event, ACTION_DOWN included, keeps the later move events coming
        // to this view; raw coordinates are used because they are in screen space and do not shift
        // as the panel itself moves.
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                int disX = (int) (event.getRawX() - lastX);
                int disY = (int) (event.getRawY() - lastY);


                lastX = event.getRawX(); // 把此时的x值和y值存储到成员变量lastX，lastY中
                lastY = event.getRawY();

                // The margins are not clamped, so the panel can be dragged partly or fully off
                // screen; a 30 px downward move adds 30 to topMargin.
                params.topMargin += disY; // 手指挪动时也会触发该事件MotionEvent.ACTION_MOVE，此时根据偏移量修改布局
                params.leftMargin += disX;
                requestLayout(); // view重新布局

                break;
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX(); // 第一次获取触控的x值和y值，存储到成员变量lastX，lastY中
                lastY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                break;


        }

        return true;
    }

    /**
     * Clears the stored list, recycles the kept bitmaps and removes the section children; the bar
     * views still reference the recycled bitmaps afterwards.
     */
    public void release() {
        if (wrongDataList!=null){
            // clear empties the caller's list as well, since only the reference was stored.
            wrongDataList.clear();
            wrongDataList=null;
        }

        if (this.leftLogobarBitmap != null) {
            this.leftLogobarBitmap.recycle();
        }
        if (this.LogobarBitmap!= null) {
            this.LogobarBitmap.recycle();
        }
        if (this.rightLogobarBitmap!= null) {
            this.rightLogobarBitmap.recycle();
        }
        if (this.leftLogobottomBitmap != null) {
            this.leftLogobottomBitmap.recycle();
        }
        if (this.LogobottomBitmap!= null) {
            this.LogobottomBitmap.recycle();
        }
        if (this.rightLogobottomBitmap!= null) {
            this.rightLogobottomBitmap.recycle();
        }
        if (this.backgroundBitmap2!= null) {
            this.backgroundBitmap2.recycle();
        }

        if (searchSection != null) {
            searchSection.removeAllViews();
        }
        if (resultSection != null) {
            resultSection.removeAllViews();
        }

        if (resultSectionLayer != null) {
            resultSectionLayer.removeAllViews();
        }
    }

    /**
     * Close-button bitmap, set only in leader-exam random-question mode; release recycles it when
     * it is set.
     */
    Bitmap backgroundBitmap2;

    /**
     * The GestureDetector callbacks all return false or do nothing; dragging is handled in
     * onTouchEvent instead.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * pageTitle is created only in leader-exam mode, and is skipped without it. contentTitle is
     * created only once a list has been shown; before that the NullPointerException is swallowed,
     * and the list refresh after it has no list to refresh.
     */
    public void updateLanguageText(){
        try {
            // Unlike buildWindow this does not check isMultiLanguageEnable; CaseTitle is set
            // before contentTitle, so the heading still changes when contentTitle is null.
            if (Main.controller.languageState == GlobalSetting.LanguageState.tw) {
                CaseTitle.setText(Config.StringsDic.get("wrongAnswerListTW"));
                if (pageTitle != null) pageTitle.setText(Config.StringsDic.get("pageTW"));
                contentTitle.setText(Config.StringsDic.get("QuizTW"));
            } else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th) {
                CaseTitle.setText(Config.StringsDic.get("wrongAnswerListTH"));
                if (pageTitle != null) pageTitle.setText(Config.StringsDic.get("pageTH"));
                contentTitle.setText(Config.StringsDic.get("QuizTH"));
            } else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id) {
                CaseTitle.setText(Config.StringsDic.get("wrongAnswerListID"));
                if (pageTitle != null) pageTitle.setText(Config.StringsDic.get("pageID"));
                contentTitle.setText(Config.StringsDic.get("QuizID"));
            } else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi) {
                CaseTitle.setText(Config.StringsDic.get("wrongAnswerListVI"));
                if (pageTitle != null) pageTitle.setText(Config.StringsDic.get("pageVI"));
                contentTitle.setText(Config.StringsDic.get("QuizVI"));
            } else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en) {
                CaseTitle.setText(Config.StringsDic.get("wrongAnswerListEN"));
                if (pageTitle != null) pageTitle.setText(Config.StringsDic.get("pageEN"));
                contentTitle.setText(Config.StringsDic.get("QuizEN"));
            }
            // Rebuilding the rows picks the question text for the new language.
            if (resultSectionLayer!=null){
                resultSectionLayer.updateLinearLayout(wrongDataList);
            }
        }catch (NullPointerException n) {

        }
    }

    /**
     * Each row's tag is its WrongData, and a tap jumps the controller to that record's page.
     */
    public View.OnClickListener ItemClick = new OnClickListener() {
        public void onClick(View paramView) {
            RecordOperation.WrongData wrongData = (RecordOperation.WrongData) paramView.getTag();
            Log.d(DEV, "page: " + wrongData.page);
            Main.controller.jumpPage(wrongData.page);
        }
    };

    /**
     * A header row menuHeight px high, with a scroll view below it that holds one row per wrong
     * answer; initial must be called once before updateLinearLayout.
     */
    class ResultSectionLayer extends RelativeLayout {
        LinearLayout linearLayout;
        /**
         * menuHeight is the header height and the scroll view's top offset; rows use menuHeight +
         * 10.
         */
        int fontSize = 25;
        int menuHeight=50;

        RelativeLayout.LayoutParams pageTitleParams,contentTitleParams;

        public ResultSectionLayer(Context context) {
            super(context);
        }

        /**
         * Assigns the outer pageTitle and contentTitle so updateLanguageText can relabel them.
         */
        public void initial(){
            // The page column header exists only in leader-exam mode, 60 px wide at the left edge.
            if (Config.isLeaderExam) {
                pageTitle = new TextView(activity);
                if (Config.isMultiLanguageEnable) {
                    if (Main.controller.languageState== GlobalSetting.LanguageState.tw) {
                        pageTitle.setText(Config.StringsDic.get("pageTW"));
                    }else if (GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.th) {
                        pageTitle.setText(Config.StringsDic.get("pageTH"));
                    }else if (GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.id) {
                        pageTitle.setText(Config.StringsDic.get("pageID"));
                    }else if (GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.vi) {
                        pageTitle.setText(Config.StringsDic.get("pageVI"));
                    }else if (GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.en) {
                        pageTitle.setText(Config.StringsDic.get("pageEN"));
                    }
                }else {
                    pageTitle.setText(Config.StringsDic.get("page"));
                }

                pageTitle.setGravity(Gravity.LEFT);
                pageTitle.setTextSize((int)(fontSize*Config.WindowSizeRatio));

                if (Config.platForm== GlobalSetting.PlatForm.Phone){
                    pageTitle.setTextSize((fontSize-8)/Config.scaledTextValue);
                }
                pageTitle.setTextColor(Color.BLACK);
                pageTitle.setBackgroundColor(Color.parseColor("#CDE5FF"));
                pageTitleParams = new RelativeLayout.LayoutParams(60, menuHeight);
                pageTitleParams.topMargin = 0;
                pageTitleParams.leftMargin = 0;
                pageTitle.setLayoutParams(pageTitleParams);
                addView(pageTitle);
            }


            contentTitle = new TextView(activity);
            if (Config.isMultiLanguageEnable) {
                if (Main.controller.languageState== GlobalSetting.LanguageState.tw) {
                    contentTitle.setText(Config.StringsDic.get("QuizTW"));
                }else if (GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.th) {
                    contentTitle.setText(Config.StringsDic.get("QuizTH"));
                }else if (GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.id) {
                    contentTitle.setText(Config.StringsDic.get("QuizID"));
                }else if (GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.vi) {
                    contentTitle.setText(Config.StringsDic.get("QuizVI"));
                }else if (GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.en) {
                    contentTitle.setText(Config.StringsDic.get("QuizEN"));
                }
            }else {
                contentTitle.setText(Config.StringsDic.get("Quiz"));
            }
            contentTitle.setGravity(Gravity.CENTER);
            contentTitle.setTextSize(fontSize);
            contentTitle.setTextColor(Color.BLACK);
            if (Config.platForm== GlobalSetting.PlatForm.Phone){
                contentTitle.setTextSize((fontSize-5)/Config.scaledTextValue);
            }
            contentTitle.setBackgroundColor(Color.parseColor("#CDE5FF"));
            // In leader-exam mode the quiz header spans the layer width from x 0; otherwise it
            // starts at x 60 and is 60 px narrower, 253 at base size.
            if (Config.isLeaderExam) {
                contentTitleParams = new RelativeLayout.LayoutParams(editTextWidth + 8+ButtonLeftGap+70, menuHeight);
                if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
                    contentTitleParams.width=editTextWidth + 16+ButtonLeftGap+140;
                }else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                    contentTitleParams.width=editTextWidth + 12+ButtonLeftGap+105;
                }

                contentTitleParams.topMargin = 0;
                contentTitleParams.leftMargin = 0;
                contentTitle.setLayoutParams(contentTitleParams);
                addView(contentTitle);
            } else {
                contentTitleParams = new RelativeLayout.LayoutParams(editTextWidth + 8+ButtonLeftGap+70-60, menuHeight);
                contentTitleParams.topMargin = 0;
                contentTitleParams.leftMargin = 60;
                contentTitle.setLayoutParams(contentTitleParams);
                addView(contentTitle);
            }

            // Rows go into a vertical LinearLayout inside a ScrollView placed below the header, so
            // a long list scrolls while the header stays fixed.
            linearLayout = new LinearLayout(activity);
            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            params.topMargin = 0;
            params.leftMargin = 0;
            linearLayout.setBackgroundColor(Color.WHITE);
            linearLayout.setLayoutParams(params);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            ScrollView resultScrollView = new ScrollView(activity);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            layoutParams2.leftMargin = 0;
            layoutParams2.topMargin = menuHeight;
            resultScrollView.setLayoutParams(layoutParams2);
            resultScrollView.setBackgroundColor(Color.WHITE);
            resultScrollView.addView(linearLayout);
            addView(resultScrollView);

        }

        /**
         * Rebuilds every row from the given list; a null or empty list leaves the layout empty.
         */
        public void updateLinearLayout(List<RecordOperation.WrongData> wrongDataList) {
            Log.d(DEV, "updateLinearLayout");
            linearLayout.removeAllViews();
            if (wrongDataList==null || wrongDataList.size()==0){
                return;
            }
            Log.d(DEV, "updateLinearLayout wrongDataList not null");
            HashMap<String, List> singleChoiceDictionary = (HashMap) LocalRecordOperation.QuestionBaseDictionary.get("singleChoiceDictionary");
            List<HashMap<String, Object>> singleChoiceList = singleChoiceDictionary.get("singleChoiceList");

            List<HashMap<String, Object>> singleChoiceList2 = null;
            // The second-language list is optional: any NullPointerException while reading it
            // leaves it null, and the rows then use the main list.
            if (Config.isMultiLanguageEnable) {
                try {
                    HashMap<String, List> singleChoiceDictionary2 = (HashMap) LocalRecordOperation.secondLanguageQuestionBaseDictionary.get("singleChoiceDictionary");
                    singleChoiceList2 = singleChoiceDictionary2.get("singleChoiceList");
                }catch (NullPointerException n){
                    singleChoiceList2 = null;
                }
            }

            for (int i=0;i<wrongDataList.size();i++){
                RecordOperation.WrongData wrongData=wrongDataList.get(i);
                // Identifier is a 1-based number string, so "3" reads index 2; a non-numeric value
                // throws NumberFormatException.
                HashMap<String,Object> data=singleChoiceList.get(Integer.parseInt(wrongData.Identifier)-1);
                Log.d("mmmh",""+i+" "+wrongData.Identifier+" "+wrongData.page+" "+wrongData.serialNum);

                if (Config.isLeaderExam) {
                    TextView t_page = new TextView(activity);
                    String number = wrongData.page+1 + "";
                    t_page.setText(number);
                    t_page.setTextColor(Color.BLACK);
                    pageTitleParams.height = menuHeight + 10;
                    t_page.setLayoutParams(pageTitleParams);
                    t_page.setTag(wrongData);
                    t_page.setTextSize(fontSize);
                    if (Config.platForm == GlobalSetting.PlatForm.Phone) {
                        t_page.setTextSize((fontSize - 8) / Config.scaledTextValue);
                    }
                    t_page.setOnClickListener(ItemClick);
                }

                TextView t_question = new TextView(activity);
                // Together with setSingleLine below, a long question stays on one line and is cut
                // with an ellipsis at the end.
                t_question.setEllipsize(TextUtils.TruncateAt.END);
                if (Config.isMultiLanguageEnable) {
                    // The Traditional Chinese state, or a missing second-language list, takes the
                    // description from the main list.
                    if (Main.controller.languageState == GlobalSetting.LanguageState.tw || singleChoiceList2 == null) {
                        t_question.setText(wrongData.serialNum+ ". "+data.get("Description").toString());
                    }else {
                        // When the language state is not tw, this reads the second-language list
                        // by the same 1-based index. When that list is missing, the text above
                        // comes from the main list instead.
                        HashMap<String,Object> data2=singleChoiceList2.get(Integer.parseInt(wrongData.Identifier)-1);
                        t_question.setText(wrongData.serialNum+ ". "+data2.get("Description").toString());
                    }
                }else{
                    t_question.setText(wrongData.serialNum+ ". "+data.get("Description").toString());
                }

                t_question.setTextSize(fontSize-8);
                if (Config.platForm == GlobalSetting.PlatForm.Phone) {
                    t_question.setTextSize((fontSize - 8) / Config.scaledTextValue);
                }
                t_question.setTextColor(Color.BLACK);
                t_question.setSingleLine(true);
                // Rows share the quiz header's LayoutParams object, so their width and left margin
                // match the header column; the height set here is 60 px at the base menuHeight.
                contentTitleParams.height = menuHeight + 10;
                t_question.setLayoutParams(contentTitleParams);
                // The tag carries the record to ItemClick.
                t_question.setTag(wrongData);
                t_question.setOnClickListener(ItemClick);
                t_question.setBackgroundColor(Color.TRANSPARENT);

                RelativeLayout rl_subject = new RelativeLayout(activity);
                rl_subject.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
                rl_subject.addView(t_question);

                // A 2 px gray divider follows each row.
                TextView textBar=new TextView(activity);
                textBar.setBackgroundColor(Color.parseColor("#c9c9c9"));
                textBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,2));

                linearLayout.addView(rl_subject);
                linearLayout.addView(textBar);

            }

        }
    }
}
