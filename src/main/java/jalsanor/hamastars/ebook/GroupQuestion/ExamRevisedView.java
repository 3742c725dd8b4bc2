/*
 * Shows a floating, draggable panel that lists wrong-answered exam questions inside a frame made
 * of nine asset images, and jumps the book to a question's page when its row is tapped. After
 * construction, `initial` computes every size from the device scale, places the panel at the right
 * screen edge and calls `buildWindow`, which adds the top bar, the title and the minimize icon.
 * `updateResultSection` stores the data list and calls `buildResultWindow`, which rebuilds the
 * side drawables, the bottom bar and a `ResultSectionLayer` holding the score/time strip and the
 * scrollable rows. `getExamWrongQuestionViewParams` and `setRevisedViewParams` convert between the
 * panel's position and the minimized icon's position through `min2MaxShiftDistance`. `release`
 * recycles the bitmaps when the panel is discarded.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.magicvr.Utility.Utility;

/**
 * Dragging is handled directly in `onTouchEvent`; the `GestureDetector.OnGestureListener`
 * callbacks below all return false.
 */
public class ExamRevisedView extends RelativeLayout implements GestureDetector.OnGestureListener {
    private final  String DEV = "ExamRevisedView";
    private Context context = null;
    private Drawable LayerRight = null;
    private Drawable LayerCenter = null;
    private Drawable LayerLeft = null;
    /**
     * Base row unit: the list region is five of these tall, and the auto-scroll in
     * `updateLinearLayout` moves by one unit per row index.
     */
    private int questionSectionHeight = 0;
    private int layerSideWidth = 0;
    private int leftLineWidth = 0;
    private int rightLineWidth = 0;
    private int logoWidth = 0;
    private int logoHeight= 0;
    private int bottomLogoHeight = 0;
    /**
     * Never reassigned in this class, so every product with `ratio` equals its base value.
     */
    private double ratio = 1 ;
    /**
     * Sum of the left cap, center and right cap widths; the three top-bar and bottom-bar pieces
     * tile exactly this width.
     */
    private int totalWidth = 0;
    private int totalHeight = 0;
    /**
     * Fixed height of the list region; `buildResultWindow` is always called with it from
     * `updateResultSection`.
     */
    private int windowHeight = 0;
    private ImageView leftLogobar = null;
    private ImageView Logobar = null;
    private ImageView rightLogobar = null;

    private ImageView leftLogobottom = null;
    private ImageView Logobottom = null;
    private ImageView rightLogobottom = null;

    private ImageView miniIcon = null;

    private Bitmap leftLogobarBitmap = null;
    private Bitmap LogobarBitmap = null;
    private Bitmap rightLogobarBitmap = null;

    private Bitmap leftLogobottomBitmap = null;
    private Bitmap LogobottomBitmap = null;
    private Bitmap rightLogobottomBitmap = null;

    private Bitmap miniIconBitmap = null;

    /**
     * The panel's own layout params, created in `initial`. `setRevisedViewParams`, `onTouchEvent`
     * and `buildResultWindow` all modify this object, so `initial` must run before any of them.
     */
    private RelativeLayout.LayoutParams params = null;
    private RelativeLayout.LayoutParams resultSectionParams = null;
    private TextView LogoTitle = null;

    private RelativeLayout searchSection = null;

    private RelativeLayout resultSection = null;
    private  ResultSectionLayer resultSectionLayer  = null;

    private List<ExamRevisedData> revisedDataList = null ;

    private ClickFunction clickFunction = null;

    /**
     * Row `TextView`s in the same order as `revisedDataList`, so a row's index is also its data
     * index; `ItemClick` relies on this to find `currentRevisedPage`.
     */
    private ArrayList<TextView> resultSectionLayerList = null;
    private int rightIconLogobarSize = 0 ;

    /**
     * Horizontal distance from the panel's left edge to the minimize icon's left edge. It is only
     * computed in `getExamWrongQuestionViewParams`, so `setRevisedViewParams` uses the last
     * computed value, or 0 if that method has not run yet.
     */
    private int min2MaxShiftDistance =0;

    private ScrollView scrollView = null;




    /**
     * Index of the highlighted row in the list, not a book page number. It survives list rebuilds,
     * so `updateLinearLayout` can restore the highlight and the scroll position.
     */
    private int currentRevisedPage = 0 ;
    //mouse event
    public View.OnClickListener ItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            for(int i= 0; i<resultSectionLayerList.size(); i++){
                resultSectionLayerList.get(i).setBackgroundColor(Color.WHITE);

                if(v.equals(resultSectionLayerList.get(i))){
                    currentRevisedPage = i ;
                }
            }
            v.setBackgroundColor(Color.YELLOW);



            // The tag is the `ExamRevisedData` attached to each row in `updateLinearLayout`.
            ExamRevisedData content = (ExamRevisedData) v.getTag();

            Log.d(DEV,"page: "+content.page);
            Main.controller.jumpPage(content.page);
        }
    };


    //used for drag the float window
    private float touchX = 0.0f;
    /**
     * Last raw screen position of the finger, used to compute the per-event drag delta.
     */
    private float touchY = 0.0f;
    /**
     *
     * @param context
     */
    public ExamRevisedView(Context context)
    {
        super(context);
        this.context = context;
        // Reads `Main.controller` at construction, so the controller and its `clickFunction` must
        // exist before this view is created.
        this.clickFunction = Main.controller.clickFunction;
        resultSectionLayerList = new ArrayList<TextView>();
    }

    /**
     * return the parameters of the ExamReviseView
     * The height of the parameters should be constant, but the height of the view may different
     * @return
     */
    public RelativeLayout.LayoutParams getExamWrongQuestionViewParams(){



        //offset the window to the position of the mini icon
        min2MaxShiftDistance = totalWidth
                - rightIconLogobarSize
                - (int)((CheckDeviceLayout.scaledRatioByDpi()*5.0f/10.0f)* CheckDeviceLayout.getDeviceSize(context));

        // Shifts the panel's left margin right by `min2MaxShiftDistance`, so the result marks
        // where the minimize icon sits. For example, if `scaledRatioByDpi()*getDeviceSize()` were
        // 10, then `totalWidth` is 8+250+8=266, the icon is 40 and the inset is 5, giving a shift
        // of 221. A panel at leftMargin 500 then yields 721.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
        params.leftMargin = this.params.leftMargin + min2MaxShiftDistance;
        params.topMargin = this.params.topMargin;



        return params;

    }

    /**
     * setup the parameters of the this view
     * @param p
     */
    public void setRevisedViewParams(RelativeLayout.LayoutParams p){
        // Reverses the shift from `getExamWrongQuestionViewParams`: an icon position of 721 with a
        // shift of 221 puts the panel back at leftMargin 500.
        params.leftMargin = p.leftMargin - min2MaxShiftDistance;
        params.topMargin = p.topMargin;
        params.rightMargin= -Integer.MAX_VALUE;
        params.bottomMargin = -Integer.MAX_VALUE;
        setLayoutParams(params);
    }



    public void initial(int screenWidth,int screenHeight) {


        // Every size is `scaledRatioByDpi()*N/10*getDeviceSize()`, so N is the size in base units.
        // When that product equals 10, each size equals its N: a row of 40, a side strip of 6, a
        // logo of 250 by 50.
        this.questionSectionHeight =(int)((CheckDeviceLayout.scaledRatioByDpi()*40.0f/10.0f)* CheckDeviceLayout.getDeviceSize(context));;
        this.layerSideWidth =(int)((CheckDeviceLayout.scaledRatioByDpi()*6.0f/10.0f)* CheckDeviceLayout.getDeviceSize(context));
        this.leftLineWidth =(int)((CheckDeviceLayout.scaledRatioByDpi()*8.0f/10.0f)* CheckDeviceLayout.getDeviceSize(context));
        this.rightLineWidth =(int)((CheckDeviceLayout.scaledRatioByDpi()*8.0f/10.0f)* CheckDeviceLayout.getDeviceSize(context));

        this.logoWidth = (int)((CheckDeviceLayout.scaledRatioByDpi()*250.0f/10.0f)* CheckDeviceLayout.getDeviceSize(context));
        this.logoHeight = (int)((CheckDeviceLayout.scaledRatioByDpi()*50.0f/10.0f)* CheckDeviceLayout.getDeviceSize(context));
        this.bottomLogoHeight = (int)((CheckDeviceLayout.scaledRatioByDpi()*8.0f/10.0f)* CheckDeviceLayout.getDeviceSize(context));


        totalWidth = leftLineWidth+ logoWidth + rightLineWidth;
        // This is the initial height only; `buildResultWindow` later recomputes `totalHeight` as
        // top bar plus list plus bottom bar.
        totalHeight = questionSectionHeight*5;
        windowHeight = questionSectionHeight*5;
        params = new RelativeLayout.LayoutParams(totalWidth,totalHeight);
        // Right-aligns the panel. Landscape puts it a tenth of the way down and portrait a third:
        // a 1920x1080 screen gives topMargin 108.
        params.leftMargin = screenWidth - (totalWidth);
        if(screenWidth>screenHeight){
            params.topMargin = screenHeight/10;
        }else{
            params.topMargin = screenHeight/3 ;
        }

        setLayoutParams(params);


        // Must come after the size fields are set, since `buildWindow` reads all of them.
        buildWindow();





    }

    /**
     * build the window
     */
    public void buildWindow(){

        // The top bar is three images: the left cap at x 0, the center at `leftLineWidth`, and the
        // right cap at `leftLineWidth+logoWidth`.
        rightIconLogobarSize = (int)((CheckDeviceLayout.scaledRatioByDpi()*40.0f/10.0f)* CheckDeviceLayout.getDeviceSize(context));
        leftLogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_01.png");
        leftLogobar = new ImageView(context);
        leftLogobar.setBackground(new BitmapDrawable(null, leftLogobarBitmap));
        RelativeLayout.LayoutParams leftLogobarParams = new RelativeLayout.LayoutParams(leftLineWidth, (int)((double)this.logoHeight*ratio));
        leftLogobar.setLayoutParams(leftLogobarParams);

        this.addView(leftLogobar);

        //top
        LogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_02.png");
        Logobar = new ImageView(context);
        Logobar.setBackground(new BitmapDrawable(null, LogobarBitmap));
        RelativeLayout.LayoutParams LogobarParams = new RelativeLayout.LayoutParams(logoWidth, (int)((double)this.logoHeight*ratio));
        LogobarParams.leftMargin = this.leftLineWidth;
        Logobar.setLayoutParams(LogobarParams);

        this.addView(Logobar);

        rightLogobarBitmap = LoadAssetsImage.loadBitmap("drawbox_03.png");
        rightLogobar = new ImageView(context);
        rightLogobar.setBackground(new BitmapDrawable(null, rightLogobarBitmap));
        RelativeLayout.LayoutParams rightLogobarParams = new RelativeLayout.LayoutParams(rightLineWidth, (int)((double)this.logoHeight*ratio));
        // setup margin
        rightLogobarParams.leftMargin = ( leftLineWidth   + this.logoWidth  );
        rightLogobar.setLayoutParams(rightLogobarParams);
        this.addView(rightLogobar);


        LogoTitle = new TextView(context);
        // `getString` takes a string key and the text to use for it.
        LogoTitle.setText(Utility.getString("wrongAnswerList","答錯題目列表"));

        LogoTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        LogoTitle.setTextSize(CheckDeviceLayout.scaledRatioOfText(context,20f));
        LogoTitle.setTextColor(0xff000000);

        RelativeLayout.LayoutParams LogoTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)((double)this.logoHeight*ratio));

        // Nudges the title down 5 scaled units inside the top bar; the huge negative right and
        // bottom margins match those used on the minimize icon.
        LogoTitleParams.topMargin = (int)((double)5*ratio* CheckDeviceLayout.scaledRatioByDpi()/10.0* CheckDeviceLayout.getDeviceSize(context));
        LogoTitleParams.leftMargin = this.leftLineWidth ;
        LogoTitleParams.rightMargin = -Integer.MAX_VALUE;
        LogoTitleParams.bottomMargin = -Integer.MAX_VALUE;
        LogoTitle.setLayoutParams(LogoTitleParams);

        this.addView(LogoTitle);


        miniIcon = new ImageView(context);
        miniIconBitmap = LoadAssetsImage.loadBitmap("reviseViewHideButton.png");
        miniIcon.setBackground(new BitmapDrawable(null, miniIconBitmap));
        RelativeLayout.LayoutParams miniIconParams = new RelativeLayout.LayoutParams(rightIconLogobarSize, rightIconLogobarSize);

        // setup margin
        miniIconParams.leftMargin = ( totalWidth   - rightIconLogobarSize -  (int)((CheckDeviceLayout.scaledRatioByDpi()*5.0f/10.0f)* CheckDeviceLayout.getDeviceSize(context)));
        miniIconParams.topMargin = (int)((CheckDeviceLayout.scaledRatioByDpi()*5.0f/10.0f)* CheckDeviceLayout.getDeviceSize(context));
        miniIconParams.rightMargin = -Integer.MAX_VALUE;
        miniIconParams.bottomMargin = -Integer.MAX_VALUE;
        miniIcon.setLayoutParams(miniIconParams);
        miniIcon.setOnClickListener(clickFunction.examWrongQuestionMinButton);
        this.addView(miniIcon);

        // If data was stored before this call, the list is rebuilt right away; otherwise it waits
        // for `updateResultSection`.
        if(revisedDataList!=null){
            updateResultSection(revisedDataList);
        }

    }
    /**
     * update the result section
     * @param revisedDataList
     */
    public void updateResultSection(List<ExamRevisedData> revisedDataList){

        Log.d(DEV,"updateResultSection");
        // Keeps a reference to the caller's list rather than a copy, which `release` later clears.
        this.revisedDataList = revisedDataList;
        buildResultWindow(ExamRevisedView.this.windowHeight);
    }



    /**
     * this function will flush the all searchResult window
     * @param height
     */
    public void buildResultWindow(int height){


        // Example: a logoHeight of 50, a height of 200 and a bottomLogoHeight of 8 give a
        // `totalHeight` of 258.
        totalHeight = (int)((double)logoHeight*ratio)
                +height
                +bottomLogoHeight  ;
        //layer 1
        LayerLeft = new BitmapDrawable(null, LoadAssetsImage.loadBitmap("drawbox_04.png"));
        LayerLeft.setBounds(
                0 ,
                (int)((double)logoHeight*ratio) ,
                (int)(layerSideWidth*ratio) ,
                (int)((double)logoHeight*ratio)
                        + height
        );

        //layer 2
        LayerCenter = new BitmapDrawable(null, LoadAssetsImage.loadBitmap("drawbox_05.png"));
        LayerCenter.setBounds(
                (int)((double)layerSideWidth*ratio) ,
                (int)((double)logoHeight*ratio) ,
                leftLineWidth + logoWidth ,
                (int)((double)logoHeight*ratio)
                        + height
        );

        //layer 3
        LayerRight = new BitmapDrawable(null, LoadAssetsImage.loadBitmap("drawbox_06.png"));
        LayerRight.setBounds(
                leftLineWidth + logoWidth ,
                (int)((double)logoHeight*ratio)  ,
                totalWidth ,
                (int)((double)logoHeight*ratio)
                        + height
        );


        //result section bottom


        if(leftLogobottom!=null) removeView(leftLogobottom);
        if(Logobottom!=null) removeView(Logobottom);
        if(rightLogobottom!=null) removeView(rightLogobottom);
        leftLogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_07.png");
        leftLogobottom = new ImageView(context);
        leftLogobottom.setBackground(new BitmapDrawable(null, leftLogobottomBitmap));
        RelativeLayout.LayoutParams leftLogobottomParams_1 = new RelativeLayout.LayoutParams(leftLineWidth, (int)((double)this.logoHeight*ratio));
        leftLogobottom.setLayoutParams(leftLogobottomParams_1);
        RelativeLayout.LayoutParams leftLogobottomParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(leftLineWidth, (int)((double)this.bottomLogoHeight*ratio)));
        leftLogobottomParams.topMargin = (int)((double)this.logoHeight*ratio)
                +height;
        // Only this second params object, `bottomLogoHeight` tall and placed at the list's lower
        // edge, stays in effect for the left piece.
        leftLogobottom.setLayoutParams(leftLogobottomParams);

        this.addView(leftLogobottom);

        LogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_08.png");
        Logobottom = new ImageView(context);
        Logobottom.setBackground(new BitmapDrawable(null, LogobottomBitmap));
        RelativeLayout.LayoutParams LogobottomParams = new RelativeLayout.LayoutParams(logoWidth, (int)((double)this.bottomLogoHeight*ratio));
        LogobottomParams.leftMargin = this.leftLineWidth;
        // All three bottom pieces start right under the list, at the top bar height plus the list
        // height.
        LogobottomParams.topMargin = (int)((double)this.logoHeight*ratio)
                +height  ;
        Logobottom.setLayoutParams(LogobottomParams);

        this.addView(Logobottom);

        rightLogobottomBitmap = LoadAssetsImage.loadBitmap("drawbox_09.png");
        rightLogobottom = new ImageView(context);
        rightLogobottom.setBackground(new BitmapDrawable(null, rightLogobottomBitmap));
        RelativeLayout.LayoutParams rightLogobottomParams = new RelativeLayout.LayoutParams(rightLineWidth, (int)((double)this.bottomLogoHeight*ratio));
        // setup margin
        rightLogobottomParams.leftMargin = ( leftLineWidth   + this.logoWidth  );
        rightLogobottomParams.topMargin = (int)((double)this.logoHeight*ratio)
                +height ;
        rightLogobottom.setLayoutParams(rightLogobottomParams);
        this.addView(rightLogobottom);

        // Switches the panel to WRAP_CONTENT so its size follows the children now that the list
        // height is fixed; the params are applied through `Main.controller.examRevisedView`.
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        Main.controller.examRevisedView.setLayoutParams(params);

        // Clears and removes the previous section, so only one result section is ever attached.
        if(resultSection!=null){
            resultSection.removeAllViews();;
            removeView(resultSection);
        }
        resultSection = new RelativeLayout(context);
        // With no data the section is only 10 px tall, leaving a thin strip; otherwise it is the
        // full `windowHeight`.
        if(revisedDataList == null || revisedDataList.size()==0){
            this.resultSectionParams =new RelativeLayout.LayoutParams(logoWidth, 10);
        }
        else{
            this.resultSectionParams =new RelativeLayout.LayoutParams(logoWidth, windowHeight);
        }

        // Sits below the top bar, inset by the left side-strip width.
        this.resultSectionParams.topMargin = (int)(logoHeight*ratio);
        this.resultSectionParams.leftMargin = (int)(layerSideWidth*ratio);

        resultSection.setLayoutParams(this.resultSectionParams);
        resultSection.setBackgroundColor(Color.parseColor("#F2F5F8"));


        resultSectionLayer = new ResultSectionLayer(context);

        RelativeLayout.LayoutParams resultSectionLayerParams = new RelativeLayout.LayoutParams(logoWidth, windowHeight);
        resultSectionLayerParams.topMargin = 0;
        resultSectionLayerParams.leftMargin = 0;
        resultSectionLayer.setLayoutParams(resultSectionLayerParams);

        // `initial` must run first, because it creates the `linearLayout` and `scrollView` that
        // `updateLinearLayout` fills and scrolls.
        resultSectionLayer.initial();
        resultSectionLayer.updateLinearLayout(revisedDataList);

        resultSection.addView(resultSectionLayer);
        this.addView(resultSection);



    }



    /**
     * draw the layer.
     * this part will drawn in canvas.
     * need to be careful about the drawn order.
     * @param canvas
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Paints the frame strips before the children, so the child views appear on top. Before
        // `buildResultWindow` runs the drawables are null; the resulting `NullPointerException` is
        // caught and logged, and the children are not drawn that frame.
        try {
            LayerLeft.draw(canvas);
            LayerCenter.draw(canvas);
            LayerRight.draw(canvas);
            super.dispatchDraw(canvas);
        } catch (RuntimeException e) {
            Log.e(DEV, "RuntimeException " + e.toString());
        }
    }





    /**
     * Gesture function
     * @param e
     * @return
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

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

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }


    /**
     * drag this window
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Masking strips the pointer-index bits, so multi-touch actions still match the base
        // action constants.
        int actionIndex = event.getAction() & MotionEvent.ACTION_MASK ;



        switch (actionIndex){


            case MotionEvent.ACTION_MOVE:;
                // Raw coordinates are screen-based, so the delta is not distorted by the view
                // moving under the finger. Moving from (300,400) to (310,395) shifts the panel 10
                // right and 5 up.
                int newX = (int)(event.getRawX()-touchX);
                int newY = (int)(event.getRawY()-touchY);
                touchX = event.getRawX();
                touchY = event.getRawY();
                // Edits the stored params in place and requests a layout to apply them; this
                // relies on `params` being the view's current layout params.
                params.topMargin = params.topMargin + newY;
                params.leftMargin = params.leftMargin + newX;
                requestLayout();
                break;
            // Recording the start point here makes the first MOVE delta relative to where the
            // finger landed, not to the previous drag.
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                touchY = event.getRawY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                break;
            case MotionEvent.ACTION_POINTER_UP:;break;
            case MotionEvent.ACTION_UP:;break;
        }

        // Consuming every action keeps the MOVE events coming to this view and stops the touch
        // from reaching views behind the panel.
        return true;
    }

    /**
     * Empties the data list, recycles the frame and icon bitmaps, and clears the child containers.
     * The view must not be drawn afterwards, since Android throws when drawing a recycled bitmap.
     */
    public void release(){


        if(revisedDataList!=null){
            // This empties the very list object the caller passed to `updateResultSection`.
            revisedDataList.clear();
            revisedDataList = null;
        }


        if(leftLogobarBitmap!=null)
            leftLogobarBitmap.recycle();

        if(LogobarBitmap!=null)
            LogobarBitmap.recycle();


        if(rightLogobarBitmap!=null)
            rightLogobarBitmap.recycle();

        if(leftLogobottomBitmap!=null)
            leftLogobottomBitmap.recycle();


        if(LogobottomBitmap!=null)
            LogobottomBitmap.recycle();

        if(rightLogobottomBitmap!=null)
            rightLogobottomBitmap.recycle();

        if(miniIconBitmap!=null)
            miniIconBitmap.recycle();


        if(searchSection!=null)
            searchSection.removeAllViews();

        if(resultSection!=null)
            resultSection.removeAllViews();

        if(resultSectionLayer!=null)
            resultSectionLayer.removeAllViews();
    }

    /**
     * update the language string
     */
    public void updateLanguageText(){
        // The TW check reads the controller's language state, while the other branches read the
        // default language. If nothing matches, the title keeps its text. A null `LogoTitle` or
        // controller, such as before `buildWindow` has run, is swallowed by the catch below.
        try {
            if (Main.controller.languageState == GlobalSetting.LanguageState.tw)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListTW"));
            else if(GlobalSetting.defaultLanguage== GlobalSetting.DefaultLanguage.th)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListTH"));
            else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListID"));
            else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListVI"));
            else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en)
                LogoTitle.setText(Config.StringsDic.get("wrongAnswerListEN"));
            // Rebuilds the rows from the stored data, which also resets `resultSectionLayerList`
            // and reapplies the highlight.
            if(resultSectionLayer!=null)
                resultSectionLayer.updateLinearLayout(revisedDataList);

        }catch (NullPointerException e){

        }
    }

    /**
     * Contents of the result section: a top strip with the test time on the left and the score on
     * the right, an orange divider, then a scroll view of rows. It reads the outer view's
     * `context`, sizes, `scrollView` and row list.
     */
    class ResultSectionLayer extends RelativeLayout{


        private LinearLayout linearLayout = null;
        private RelativeLayout scoreAndTimeLayout = null;

        private LinearLayout.LayoutParams contentTitleParams;

        /**
         * Computed once when the layer is constructed; every row uses this size.
         */
        private float fontSize = CheckDeviceLayout.scaledRatioOfText(context,18);
        public ResultSectionLayer(Context context){
            super(context);

        }

        public void initial(){
            // The strip height of 85 and the divider of 3 are plain pixels times `ratio`, not
            // scaled by device density like the outer sizes.
            int height = (int)(ratio*85);
            int seperateLineOption = (int)(ratio*3);
            scoreAndTimeLayout = new RelativeLayout(context);
            // The strip is 12 narrower than the logo and starts 6 in, leaving a 6-pixel gap on
            // each side.
            RelativeLayout.LayoutParams scoreAndTimeLayoutParams = new RelativeLayout.LayoutParams(logoWidth-(int)(ratio*12),height);
            scoreAndTimeLayoutParams.leftMargin = (int)(ratio*6);
            scoreAndTimeLayout.setLayoutParams(scoreAndTimeLayoutParams);
            addView(scoreAndTimeLayout);

            TextView timeText = new TextView(context);

            timeText.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams timeTextParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            timeText.setLayoutParams(timeTextParams);
            // Shows a localized label and the formatted test time taken from `GroupExamHandle`.
            timeText.setText(""+Utility.getString("testTime","測驗時間")+": "+GroupExamHandle.transformTestTime(GroupExamHandle.getTestTime()));
            timeText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context,12));
            scoreAndTimeLayout.addView(timeText);


            LinearLayout scoreLayout = new LinearLayout(context);
            scoreLayout.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams scoreLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            scoreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            scoreLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // The score group is pinned to the strip's right edge and centered vertically; it
            // reads as label, score in red, then "/total".
            scoreAndTimeLayout.addView(scoreLayout, scoreLayoutParams);

            TextView scoreText = new TextView(context);
            scoreText.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams scoreTextParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            scoreText.setLayoutParams(scoreTextParams);

            scoreText.setText(""+Utility.getString("score","得分")+": ");
            scoreText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context,12));
            scoreLayout.addView(scoreText);


            TextView examScoreText = new TextView(context);
            examScoreText.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams examScoreTextParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            examScoreText.setLayoutParams(examScoreTextParams);
            examScoreText.setText(GroupExamHandle.getCurrentScore()+"");
            examScoreText.setTextColor(Color.RED);
            examScoreText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context,12));
            scoreLayout.addView(examScoreText);


            TextView totalScoreText = new TextView(context);
            totalScoreText.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams totalScoreTextParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            totalScoreText.setLayoutParams(totalScoreTextParams);
            totalScoreText.setText("/"+GroupExamHandle.getTotalScore());
            totalScoreText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context,12));
            scoreLayout.addView(totalScoreText);




            View seperateLine = new View(context);
            seperateLine.setBackgroundColor(Color.parseColor("#ff9c1b"));
            RelativeLayout.LayoutParams seperateLineParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    seperateLineOption);
            seperateLineParams.topMargin = height;
            seperateLine.setLayoutParams(seperateLineParams);
            addView(seperateLine);

            linearLayout = new LinearLayout(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // Stored in the outer field so that `updateLinearLayout` can post a scroll to it.
            scrollView = new ScrollView(context);
            // Fills whatever height is left below the strip and divider, so the whole layer stays
            // `windowHeight` tall. A `windowHeight` of 200 leaves 200-85-3=112, with the scroll
            // view starting at 88.
            RelativeLayout.LayoutParams  scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,windowHeight-height-seperateLineOption);
            scrollViewParams.topMargin = height+seperateLineOption;
            scrollView.setLayoutParams(scrollViewParams);
            scrollView.setBackgroundColor(Color.WHITE);
            scrollView.addView(linearLayout);
            addView(scrollView);

        }

        public void updateLinearLayout(List<ExamRevisedData> revisedDataList ){


            // With null or empty data, the method returns after this with no rows shown.
            linearLayout.removeAllViews();

            if(revisedDataList == null || revisedDataList.size()==0)
                return;



            // Rows are rebuilt in list order, so index `i` matches both `revisedDataList` and
            // `ItemClick`'s lookup.
            resultSectionLayerList.clear();
            for(int i=0; i<revisedDataList.size(); i++){

                ExamRevisedData data = revisedDataList.get(i);


                TextView header = new TextView(context);
                header.setEllipsize(TextUtils.TruncateAt.END);
                // For one specific application package only the group name is shown. Otherwise the
                // label shows a page one higher than `data.page`: page 4 becomes "P5. " followed
                // by the name.
                if(context.getPackageName().equals("wellero.ebook.kaipublish"))
                    header.setText(data.groupName);
                else
                header.setText("P"+(data.page+1)+". "+data.groupName);

                header.setTextSize(fontSize);
                header.setTextColor(Color.BLACK);
                header.setSingleLine(true);

                contentTitleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                contentTitleParams.leftMargin = (int)(ratio*6);
                header.setLayoutParams(contentTitleParams);
                header.setOnClickListener(ItemClick);

                header.setBackgroundColor(Color.TRANSPARENT);
                header.setTag(data);

                // Restores the highlight on the current row. The scroll is posted so it runs after
                // layout, moving the list down by the row index times `questionSectionHeight`;
                // index 3 scrolls 3 units.
                if(currentRevisedPage==i){
                    header.setBackgroundColor(Color.YELLOW);
                    scrollView.post(new Runnable() {

                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, currentRevisedPage*questionSectionHeight);

                        }
                    });
                }
                resultSectionLayerList.add(header);

                // A 2-pixel grey divider follows each row.
                TextView seperateLine = new TextView(context);
                seperateLine.setBackgroundColor(Color.parseColor("#c9c9c9"));
                seperateLine.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,2));

                linearLayout.addView(header);
                linearLayout.addView(seperateLine);

            }


        }
    }
}
