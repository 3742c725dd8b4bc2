package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;

import java.io.File;
import java.io.IOException;

import jalsanor.hamastars.ebook.EventFunction.InteractiveObjectFlingEventFunction;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.GroupQuestion.InteractiveTouchRectangleAlphaObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.ExamProcedureSlice.ExamProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.Utility;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

//可互動的物件背景 一般物件或圖片物件

public class InteractiveTouchRectangleObject extends RectangleObject implements InteractionObject,SyncAbleObject {
    /**
     * Log tag passed to every Log and DebugMessage call in this class.
     */
    String DEV = "InteractiveTouchRectangleObject";
    /**
     * Reference to this object, set in the constructor, so the anonymous listeners below can reach
     * the rectangle where "this" would mean the listener.
     */
    private InteractiveTouchRectangleObject interactiveTouchRectangleObject = null;
    /**
     * Compared with "InteractiveCorrectRect" and "InteractiveConnector" in enableInteraction and
     * setDragEvent; the empty default matches neither, so no type-specific listener is attached.
     */
    public String  interactiveType = "";   //物件互動的類型 步驟式選擇題、連連看
    /**
     * hintHand and answerIcon are created in parseXml, answerCorrectIcon only when
     * Config.opRecordShowWrongQuestion is set, and highlightView only when Config.clickHighlight
     * is set, so the last two can stay null.
     */
    public ImageView highlightView,hintHand,answerCorrectIcon,answerIcon;   //代表顯示手的符號
    /**
     * Created only when the item has non-empty text; otherwise both stay null, and switchLanguage
     * and reScaling check for that.
     */
    public TextView contentTextView,questionNumberView;
    private ImageView wrongIcon;   //代表叉叉的符號
    /**
     * Kept as fields so the show, hide and reScaling methods can move and resize the icons by
     * editing these objects instead of building new params.
     */
    public RelativeLayout.LayoutParams  hintHandLayoutParams,answerCorrectIconLayoutParams,answerIconLayoutParams;
    private RelativeLayout.LayoutParams   wrongIconLayoutParams,contentTextViewParams,orderTextViewLayoutParams,gifViewLayoutParams;
    /**
     * Set to 45 in parseXml and added to contentTextView's left padding so the content text starts
     * after the question number, which shares its top-left corner.
     */
    private  int questionNumberWidth;
    public ImageSection imageSection = null;
    private TextView orderTextView;
    /**
     * Stays -1 unless parseXml finds RectangleOrderIndex for one of the three formatter types it
     * checks.
     */
    public int orderIndex = -1;
    /**
     * showColor and showHint are the switches setColor reads; showColor wins when both are true.
     */
    public boolean showColor = false;    //代表是否顯示顏色
    public boolean showHint = false;     //代表是否顯示提示符號
    public boolean correct =  false;     //代表這個物件是否正確
    private boolean isAnswered =  false; //代表這個物件是否已作答
    /**
     * Passed to verifyOperationByPicInterObj by the drop handler when the operation record version
     * is below 1.4.
     */
    public String  Record = "1";
    /**
     * Set in setBackGround whenever the RandomQuestion key is present, even when its value is
     * false; setBackGround runs only outside leader exams, so there it stays false.
     */
    private boolean isRandomQuestion = false;   //隨機題  是否為隨機符號選擇題的物件
    public String text = null;   //選項內容文字
    private boolean IsShowAnswerIcon = false;
    /**
     * parentWidth as it was at parseXml time; reScaling divides the new width by it to scale the
     * text.
     */
    public int initialparentWidth = 0;
    /**
     * Index used to fetch this object's procedure slice from Main.controller; in double-page modes
     * an odd page counts as the left page.
     */
    public int page;
    /**
     * When false, putToTargetPosition neither resizes nor recentres the object, and only its
     * current margins are turned into fractions.
     */
    public  boolean pictureNeedReScale = true;
    /**
     * Selects the GIF branch of initialPicture.
     */
    public  boolean isAnimationPicture = false;   //是否為動畫圖片(gif)
    public String identifier;
    /**
     * textSize is the current size applied to the text views; textInitialSize is the baseline that
     * reScaling multiplies by the width ratio.
     */
    int textSize,textInitialSize;
    /**
     * Formatter type string compared in enableInteraction, disableInteraction, parseXml, startSync
     * and setDragEvent.
     */
    public  String procdureSliceType;
    /**
     * Only iconSize gets the initial 50; the other four stay 0 until parseXml computes them.
     */
    int paddingValue,answerIconSize,answerIconBorderX,answerIconBorderY,iconSize = 50;
    /**
     * Density ratio from CheckDeviceLayout.scaledRatioByDpi, used to size answerIcon in parseXml.
     */
    float scaledRatio = 1;
    Context context;
    /**
     * Used as the touch listener in the click-driven modes set up by enableInteraction.
     */
    InteractiveObjectFlingEventFunction interactiveObjectFlingEventFunction;
    /**
     * Returned by getFormatterType; starts as an empty string rather than null.
     */
    public  String FormatterType;    //物件的formatter type


    /**
     * Sets the string fields to empty so the equals checks in enableInteraction and setDragEvent
     * do not fail before a caller assigns the real formatter and interaction types.
     */
    public InteractiveTouchRectangleObject(Context context) {
        super(context);
        Log.i(DEV,"create InteractiveTouchRectangleObject");
        this.context = context;
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        FormatterType = "";
        procdureSliceType = "";
        // Must be set before any listener runs, since every listener reaches the rectangle through
        // this field.
        interactiveTouchRectangleObject = this;
        interactiveObjectFlingEventFunction = new InteractiveObjectFlingEventFunction(context);
        // The highlight overlay exists only when Config.clickHighlight is set; otherwise
        // highlightView stays null.
        if(Config.clickHighlight) initailHighlightView();
    }


    /**
     * Adds an image that fills the whole rectangle and centres in it, then hides it with GONE so
     * it takes no layout space until made visible.
     */
    private void initailHighlightView(){
        highlightView = new ImageView(context);
        highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(highlightView ,layoutParams1);
        highlightView.setVisibility(GONE);
    }



    /**
     * Picks the paint color from the flags in priority order: the configured color when showColor
     * is set, red when only showHint is set, otherwise transparent. The paint and color fields
     * come from the superclass.
     */
    @Override
    public void setColor() {
      if(showColor){    paint.setColor(color);}
      else if(showHint){ paint.setColor(Color.RED);}
      else{ paint.setColor(Color.TRANSPARENT);}
    }

    /**
     * For the exam formatter, a correct-answer rectangle gets the click verifier plus the fling
     * touch listener, and a connector gets only the connector touch listener. General and frame
     * formatters get the click verifier and fling listener. Any other formatter type leaves the
     * listeners untouched.
     */
    @Override
    public void enableInteraction() {
        if(procdureSliceType.equals("Wellero.Project.ExamProcedureSliceFormatter")){
            if(interactiveType.equals("InteractiveCorrectRect")){
                setOnClickListener(InteractiveTouchRectangle);
                setOnTouchListener(interactiveObjectFlingEventFunction);
            }else if(interactiveType.equals("InteractiveConnector")){
               setOnTouchListener(interactiveConnectorTouchEvent);
           }
        }else if(procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter")){
            setOnClickListener(InteractiveTouchRectangle);
            setOnTouchListener(interactiveObjectFlingEventFunction);
        }
    }

    /**
     * Clears only the click listener, and only for the general and frame formatters; touch
     * listeners and all exam-formatter listeners stay attached.
     */
    @Override
    public void disableInteraction() {
        if(procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter")){
            setOnClickListener(null);
        }
    }
    @Override
    public String getIdentifier() {
        return  identifier;
    }
    @Override
    public int getOrderIndex() {
        return  orderIndex;
    }

    @Override
    public RelativeLayout.LayoutParams getTheLayoutParams() {
        return layoutParams;
    }

    /**
     * Runs the superclass parse first; the code after it reads parentWidth, layoutParams and
     * attributeDictionary, so this order must be kept.
     */
    @Override
    public void parseXml() {
        super.parseXml();
        // Captured before any reScaling so later text sizes are proportional to the width at parse
        // time.
        initialparentWidth = parentWidth;
        textSize = (int) CheckDeviceLayout.scaledRatioOfText(context, 30);
        // Both text sizes start from the same scaled 30, so the first reScaling at an unchanged
        // width keeps the text size as is.
        textInitialSize = (int) CheckDeviceLayout.scaledRatioOfText(context, 30);
        // Each size is the dpi ratio times a base value over 10, times the device size. For
        // example, a dpi ratio of 2 and a device size of 1 give a padding of 5, an answerIconSize
        // of 8, a border X of 4 and a border Y of 8.
        paddingValue = ( int ) (((CheckDeviceLayout.scaledRatioByDpi() * 25)/ 10) * CheckDeviceLayout.getDeviceSize(context)) ;
        answerIconSize = ( int ) (((CheckDeviceLayout.scaledRatioByDpi() * 40)/ 10) * CheckDeviceLayout.getDeviceSize(context)) ;
        answerIconBorderX = ( int ) ((( CheckDeviceLayout.scaledRatioByDpi() * 20 )/ 10) * CheckDeviceLayout.getDeviceSize(context)) ;
        answerIconBorderY =  ( int ) (((CheckDeviceLayout.scaledRatioByDpi() * 40)/ 10) * CheckDeviceLayout.getDeviceSize(context)) ;

        // The hint hand is a fixed 28 by 34 pixel image starting at the top-left corner and
        // invisible; showHand later centres it using half of those sizes, 14 and 17.
        hintHand = new ImageView(context);
        hintHand.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("handhints.png")));
        hintHandLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
        hintHandLayoutParams.leftMargin = 0;
        hintHandLayoutParams.topMargin = 0;
        hintHandLayoutParams.width = 28;
        hintHandLayoutParams.height = 34;
        hintHand.setVisibility(View.INVISIBLE);
        addView(hintHand,hintHandLayoutParams);
        hintHand.setAlpha(127);


        // The answer hook icon is 50 times the density ratio times the board scale ratio on each
        // side; for example, a ratio of 1.5 and a board scale of 0.8 give 60 pixels.
        answerIcon = new ImageView(context);
        answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("answerhook.png")));
        answerIcon.setVisibility(View.INVISIBLE);
        answerIconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        answerIconLayoutParams.topMargin = 0;
        answerIconLayoutParams.leftMargin = 0;
        answerIconLayoutParams.width =  (int)( (float)iconSize * scaledRatio * Main.controller.motherBoardContainer.getScaleRatio());
        answerIconLayoutParams.height =(int)( (float)iconSize * scaledRatio * Main.controller.motherBoardContainer.getScaleRatio());
        addView(answerIcon,answerIconLayoutParams);

        // The cross icon uses a different formula: 50 times the dpi ratio over 10 times the
        // mother-board size. A ratio of 2 and a board size of 1 give 10 pixels, the same formula
        // reScaling reapplies.
        wrongIcon = new ImageView(context);
        wrongIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("rqbtnerror.png")));
        wrongIcon.setVisibility(View.INVISIBLE);
        wrongIconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wrongIconLayoutParams.topMargin = 0;
        wrongIconLayoutParams.leftMargin = 0;
        wrongIconLayoutParams.width =  (int)(iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight) );
        wrongIconLayoutParams.height =(int)(iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight)  );
        addView(wrongIcon,wrongIconLayoutParams);


        // Hidden until showCorrectAnswerOrderOfObject fills it with the order number.
        orderTextView = new TextView(context);
        orderTextView.setVisibility(View.INVISIBLE);
        orderTextView.setTextSize(30);
        orderTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        orderTextViewLayoutParams.topMargin = 0;
        orderTextViewLayoutParams.leftMargin = 0;
        addView(orderTextView,orderTextViewLayoutParams);


        // The correct icon is created only in this mode, inset by the border offsets computed
        // above; code elsewhere that reads answerCorrectIcon relies on this flag or checks for
        // null.
        if(Config.opRecordShowWrongQuestion) {
            answerCorrectIcon = new ImageView(context);
            answerCorrectIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("rqbtncorrect.png")));
            answerCorrectIcon.setVisibility(View.INVISIBLE);
            answerCorrectIconLayoutParams = new RelativeLayout.LayoutParams(answerIconSize, answerIconSize);
            answerCorrectIconLayoutParams.topMargin = answerIconBorderY;
            answerCorrectIconLayoutParams.leftMargin = answerIconBorderX;
            addView(answerCorrectIcon, answerCorrectIconLayoutParams);
        }

        // Random-symbol questions in a leader exam show no background color of their own.
        if(GlobalSetting.isRandomQuestion && Config.isLeaderExam ){
            setBackgroundColor(Color.TRANSPARENT);  //設定背景色為透明
        }


        // RectangleOrderIndex is read only for the general, frame and exam formatters; a value
        // that is not an integer makes parseInt throw NumberFormatException.
        if((procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.ExamProcedureSliceFormatter"))){
            if(attributeDictionary.containsKey("RectangleOrderIndex")){
                orderIndex =  Integer.parseInt(attributeDictionary.get("RectangleOrderIndex").toString());
            }
        }

        // Outside scroll mode, the parsed pixel bounds are kept; the move handler subtracts
        // initialx and initialy when it works out the view's offset.
        if(!Config.imageViewPlusScrollView){ //未使用imageview加 scrollview
            initialx = layoutParams.leftMargin;
            initialy = layoutParams.topMargin;
            initialw = layoutParams.width;
            initialh = layoutParams.height;
        }

        // Identifier is read without a containsKey check, unlike the optional keys around it; it
        // is the key sent to verifyOperation, record IDs and sync messages.
        identifier = attributeDictionary.get("Identifier").toString();

        // Rotate is applied as a view rotation in degrees about the view's pivot.
        if(attributeDictionary.containsKey("Rotate")){
            setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
        }
        // Outside leader exams, the random-question images are applied, which also sets
        // isRandomQuestion.
        if(!Config.isLeaderExam) setBackGround();   //非領航者設定背景
        //領航者 答案錯誤顯示大螢幕設定
        if(Config.opRecordShowWrongQuestion){
            // Overrides the border Y offset set above: 10 pixels from the top in scroll mode,
            // flush with the top otherwise.
            if(Config.imageViewPlusScrollView) answerCorrectIconLayoutParams.topMargin = 10;
            else answerCorrectIconLayoutParams.topMargin = 0;
        }

        //呼叫 setTextByLanguage  依照所選語系取得 Text 或 Text2
        setTextByLanguage();
        // Text views are built only for non-empty text, and updateText splits the text at its
        // first closing parenthesis into number and content.
        if(text!=null && !text.equals("")){
            questionNumberView = new TextView(context);
            contentTextView = new TextView(context);
            updateText(text);
                          contentTextView.setTextSize(textSize);
                    questionNumberView.setTextSize(textSize);
            // Both views are placed at the same origin, so this fixed 45-pixel padding is what
            // keeps the content clear of the number.
            questionNumberWidth = 45;
            questionNumberView.setTextColor(Color.parseColor("#264A6A"));
            questionNumberView.setSingleLine(false);
            questionNumberView.setPadding(paddingValue,paddingValue,0,paddingValue);
            LayoutParams layoutParams6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams6.topMargin = 0;
            // Reads answerCorrectIconLayoutParams.width, which exists only when
            // opRecordShowWrongQuestion is set; otherwise the margin is 0.
            layoutParams6.leftMargin =  answerCorrectIconLayoutParams != null ? answerCorrectIconLayoutParams.width : 0;
            addView(questionNumberView,layoutParams6);

            contentTextView.setTextColor(Color.parseColor("#264A6A"));
            contentTextView.setSingleLine(false);
            contentTextView.setPadding(questionNumberWidth + paddingValue,paddingValue,paddingValue,paddingValue);
            contentTextViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentTextViewParams.topMargin = 0;
            contentTextViewParams.leftMargin =  answerCorrectIconLayoutParams != null ? answerCorrectIconLayoutParams.width : 0;
            addView(contentTextView,contentTextViewParams);
        }
        // The value is cast straight to boolean, so it must be stored as a Boolean; when true, the
        // correct icon is shown now and hideCorrectAnswerIcon will not hide it.
        if(attributeDictionary.containsKey("IsShowAnswerIcon")){
            IsShowAnswerIcon = (boolean)attributeDictionary.get("IsShowAnswerIcon");
            if(IsShowAnswerIcon && answerCorrectIcon != null) {   //領航者是否為需要顯示的答案
                answerCorrectIcon.setVisibility(VISIBLE);
                answerCorrectIcon.bringToFront();
            }
        }
    }

    /**
     * Applies only when RandomQuestion is present and true: the icon and hint sizes are set to 40
     * by 40, and SerialNum chooses a matching image set. The rectangle gets a "u" image, and
     * answerIcon and hintHand share the matching "d" image.
     */
    private void setBackGround(){
        if(attributeDictionary.containsKey("RandomQuestion")){
            isRandomQuestion = true;
            if ((boolean) attributeDictionary.get("RandomQuestion")) {
                hintHand.setAlpha(255);
                // SerialNum must be stored as an Integer for this cast. Values 0 to 4 map to
                // images numbered one higher (SerialNum 2 loads u3 and d3); -1 and -2 have their
                // own sets, and any other value keeps the default images.
                int SerialNum = (int) attributeDictionary.get("SerialNum");
                if (answerCorrectIconLayoutParams != null) {
                answerCorrectIconLayoutParams.topMargin = 0;
                // Moves the correct icon 20 pixels left of the rectangle edge and shrinks it to 40
                // pixels, overriding the border placement from parseXml.
                answerCorrectIconLayoutParams.leftMargin = -20;
                answerCorrectIconLayoutParams.width = 40;
                answerCorrectIconLayoutParams.height = 40;
                }
                hintHandLayoutParams.width = 40;
                hintHandLayoutParams.height = 40;
                switch (SerialNum) {
                    case -1:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("uo.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("downo.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("downo.png")));
                        break;
                    case 0:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u1.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d1.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d1.png")));
                        break;
                    case 1:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u2.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d2.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d2.png")));
                        break;
                    case 2:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u3.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d3.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d3.png")));
                        break;
                    case 3:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u4.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d4.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d4.png")));
                        break;
                    case 4:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("u5.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d5.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("d5.png")));
                        break;
                    case -2:
                        setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("ux.png")));
                        answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("dx.png")));
                        hintHand.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("dx.png")));
                        break;
                }
                // Makes the rectangle visible whatever its earlier visibility, once
                // random-question images are in place.
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows RectangleOrderIndex as a number at the top-left in the given color and brings it above
     * the other children. The value is cast to String here, unlike the toString used in parseXml,
     * so it must be stored as a String.
     */
    public void showCorrectAnswerOrderOfObject(int color){
        int index = Integer.parseInt((String) attributeDictionary.get("RectangleOrderIndex"));
        // textSize, already derived from scaledRatioOfText in parseXml or from the reScaling
        // ratio, is passed through scaledRatioOfText once more.
        orderTextView.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, textSize));
        orderTextView.setTextColor(color);
        orderTextView.setText(index+"");
        orderTextViewLayoutParams.topMargin = 0;
        orderTextViewLayoutParams.leftMargin = 0;
        orderTextView.setVisibility(VISIBLE);
        orderTextView.bringToFront();
    }

    /**
     * Plays this object's animationName on the controller's current procedure slice, not on the
     * slice for page.
     */
    public void animationPlay(){
        Main.controller.currentProcedureSlice().playAnimation(animationName);
    }

    /**
     * Sets the flags so setColor chooses red, and redraws. For random-symbol questions it also
     * shows the answer icon, and in a leader exam the correct-answer icon as well.
     */
    @Override
    public void showHint() {
        showHint = true;
        showColor = false;
        if( isRandomQuestion ){
            showCorrectIcon();
            if (Config.isLeaderExam){showCorrectAnswerIcon();}
        }
        invalidate();
    }

    /**
     * Unlike showHint, this does not invalidate, so the new color appears on the next redraw.
     */
    @Override
    public void showColor() {
        showColor = true;
        showHint = false;
    }

    /**
     * Centres the 28 by 34 hand on non-random rectangles: a 200 by 100 rectangle gives a top
     * margin of 50 - 17 = 33 and a left margin of 100 - 14 = 86. Random-question hands keep the
     * size and place reScaling gave them.
     */
    @Override
    public void showHand() {
        Log.d(DEV,"showHand");
        if(!isRandomQuestion){
            if(Config.imageViewPlusScrollView){
                hintHandLayoutParams.topMargin =  layoutParams2.height/2 - 17;
                hintHandLayoutParams.leftMargin = layoutParams2.width/2 - 14;
            }else{
                hintHandLayoutParams.topMargin =  layoutParams.height/2 - 17;
                hintHandLayoutParams.leftMargin = layoutParams.width/2 - 14;
            }
        }
        hintHand.setVisibility(View.VISIBLE);
    }

    /**
     * Clears only the hint flag; showColor is left as it was. For random questions the answer icon
     * is hidden as well.
     */
    @Override
    public void hideHint() {
        showHint = false;
        if( isRandomQuestion ){ hideCorrectIcon();}
        invalidate();
    }

    /**
     * No invalidate here either; the change shows on the next redraw.
     */
    @Override
    public void hideColor() {
        showColor = false;
    }

    @Override
    public void hideHand() {
        hintHand.setVisibility(View.INVISIBLE);
    }

    /**
     * Plain flag; this class only stores it and never reads it itself.
     */
    @Override
    public void setCorrect(boolean bln) {
       correct = bln;
    }

    @Override
    public boolean getCorrect() {
        return correct;
    }

    @Override
    public void RequestLayout() {
        this.requestLayout();
    }

    @Override
    public String getName() {
        return Name;
    }

    /**
     * A "Selected" answer shows the answer icon when examines recording or a group exam is active,
     * and otherwise the correct icon if it exists. InputAns must be non-null for the equals call.
     */
    @Override
    public void setState(RecordData recordData) {
        Log.d(DEV,"setState");
        if(recordData.InputAns.equals("Selected")){
            if(Config.examinesRecord){
                showCorrectIcon();
            }else if(GroupExamHandle.getIsExam()){
                showCorrectIcon();
            }else{
                Log.d(DEV,"show answerCorrectIcon");
                if(answerCorrectIcon!=null){
                    answerCorrectIcon.setVisibility(VISIBLE);
                    answerCorrectIcon.bringToFront();
                }
            }
        }
        // A zero scaleW means the record carries no geometry, so the current position is kept.
        if( recordData.scaleW == 0) return;

        // Fractions are turned back into pixels against the current parent size: a parent width of
        // 1000 and scaleX of 0.25 give a left margin of 250. In scroll mode only the fractions are
        // stored.
        if(!Config.imageViewPlusScrollView){
            layoutParams.leftMargin = (int)(parentWidth*recordData.scaleX);
            layoutParams.topMargin  = (int)(parentHeight*recordData.scaleY);
            layoutParams.width = (int)(parentWidth*recordData.scaleW);
            layoutParams.height = (int)(parentHeight*recordData.scaleH); ;
        }

        scaleX = recordData.scaleX;
        scaleY = recordData.scaleY;
        scaleW = recordData.scaleW;
        scaleH = recordData.scaleH;
    }
    /**
     * Stores the new parent size and scales the text by the width ratio; for example, 30 at an
     * initial width of 1000 becomes 45 at 1500. An initial width of 0 makes the double division
     * infinite, which the int cast clamps to Integer.MAX_VALUE.
     */
    @Override
    public void reScaling(int width, int height) {
        super.reScaling(width,height);
        parentWidth = width;
        parentHeight = height;
        textSize = (int)(textInitialSize * ((double)parentWidth/(double)initialparentWidth) );

        if(contentTextView!=null) contentTextView.setTextSize(textSize);
        if(questionNumberView!=null) questionNumberView.setTextSize(textSize);
        // The GIF child gets fresh params matching the rectangle's current pixel size.
        if( gifView!= null){
            gifViewLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
            gifView.setLayoutParams(gifViewLayoutParams);
        }
       // Random-question icons and the hand cover the whole rectangle. Other rectangles get icons
       // resized by the cross-icon formula and centred: a 10-pixel icon in a 200 by 100 rectangle
       // sits at top 45, left 95.
       if(isRandomQuestion){    //區分為隨機題 或 一般選擇題的縮放設定
           if(!Config.imageViewPlusScrollView){
               answerIconLayoutParams.width = layoutParams.width;
               answerIconLayoutParams.height = layoutParams.height;
               hintHandLayoutParams.width = layoutParams.width;
               hintHandLayoutParams.height = layoutParams.height;
           }
       }else{
           answerIconLayoutParams.width =  (int)(iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight) );
           answerIconLayoutParams.height =(int)(iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight)   );
           wrongIconLayoutParams.width =  (int)(iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight) );
           wrongIconLayoutParams.height =(int)(iconSize * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getMotherBoardSize(context,parentWidth,parentHeight)   );
           hintHandLayoutParams.topMargin =  layoutParams.height/2 - 17;
           hintHandLayoutParams.leftMargin = layoutParams.width/2 - 14;
           answerIconLayoutParams.topMargin =  layoutParams.height/2 - answerIconLayoutParams.height/2;
           answerIconLayoutParams.leftMargin = layoutParams.width/2 - answerIconLayoutParams.width/2;
       }
        // Keeps the text past the icon column; the column is 0 wide when
        // answerCorrectIconLayoutParams does not exist.
        if(contentTextViewParams!=null) contentTextViewParams.leftMargin =  answerCorrectIconLayoutParams != null ? (int)(answerCorrectIconLayoutParams.width *  ((double)this.parentWidth / (double)this.initialparentWidth)) : 0;


    }
    /**
     * Returns the value a caller assigned, or an empty string if none was assigned.
     */
    @Override
    public String getFormatterType() {
        return FormatterType;
    }

    /**
     * Centre in parent coordinates: a left margin of 100 and a width of 200 give x = 200. The
     * scroll-mode params are used when that mode is on.
     */
    @Override
    public Point getCenter() {
        if(Config.imageViewPlusScrollView) return new Point((layoutParams2.leftMargin + layoutParams2.width/2),(layoutParams2.topMargin + layoutParams2.height/2));
        return new Point((layoutParams.leftMargin + layoutParams.width/2),(layoutParams.topMargin + layoutParams.height/2));
    }

    /**
     * Edges count as inside: with a left margin of 100 and a width of 200, both x = 100 and x =
     * 300 pass.
     */
    @Override
    public boolean isInSide(float x, float y) {
        if(Config.imageViewPlusScrollView){
            if (x >= layoutParams2.leftMargin && x<=layoutParams2.leftMargin + layoutParams2.width && y >= layoutParams2.topMargin && y<=layoutParams2.topMargin+layoutParams2.height  ) return true;
        }else{
            if (x >= layoutParams.leftMargin && x<=layoutParams.leftMargin + layoutParams.width && y >= layoutParams.topMargin && y<=layoutParams.topMargin+layoutParams.height  ) return true;
        }
        return false;
    }

    /**
     * In a leader random exam, the rectangle's background is swapped for a highlight image and the
     * answer icon is hidden. Otherwise the answer icon is centred on the rectangle and raised
     * above the other children.
     */
    @Override
    public void showCorrectIcon() {
        if(GlobalSetting.isRandomQuestion && Config.isLeaderExam ){
            Log.d(DEV,"showCorrectIcon a");
            setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("rqlayer3centerclick.png")));
            answerIcon.setVisibility(INVISIBLE);
        }else{
          Log.d(DEV,"showCorrectIcon b");
            answerIconLayoutParams.topMargin =  layoutParams.height/2 - answerIconLayoutParams.height/2;
            answerIconLayoutParams.leftMargin = layoutParams.width/2 - answerIconLayoutParams.width/2;
            answerIcon.setVisibility(View.VISIBLE);
            answerIcon.bringToFront();
        }
    }
    /**
     * Centres the cross icon the same way showCorrectIcon centres the answer icon; it does not
     * hide the answer icon.
     */
    @Override
    public void showWrongIcon() {
            wrongIconLayoutParams.topMargin =  layoutParams.height/2 - wrongIconLayoutParams.height/2;
           wrongIconLayoutParams.leftMargin = layoutParams.width/2 - wrongIconLayoutParams.width/2;
            wrongIcon.setVisibility(View.VISIBLE);
            wrongIcon.bringToFront();
    }

    /**
     * The two checks are independent, so both blocks can run in one call. Outside leader exams,
     * the correct icon takes answerIconLayoutParams itself, the same object as the answer icon's
     * params, so it gets that icon's size and centre and follows later changes to it.
     */
    @Override
    public void showCorrectAnswerIcon() {
        Log.d(DEV,"showCorrectAnswerIcon");
        if(GlobalSetting.isRandomQuestion && Config.isLeaderExam ){
            Log.d(DEV,"showCorrectAnswerIcon");
            answerCorrectIcon.setVisibility(VISIBLE);
            answerIcon.setVisibility(INVISIBLE);
            answerCorrectIcon.bringToFront();
        }
        if(Config.opRecordShowWrongQuestion && Main.controller.recordStateAnswer == GlobalSetting.RecordStateAnswer.show ){
            if(Config.isLeaderExam) {
                answerCorrectIcon.setVisibility( VISIBLE);
                answerCorrectIcon.bringToFront();
                answerIcon.setVisibility(INVISIBLE);
            }
            else{
                answerCorrectIcon.setLayoutParams(answerIconLayoutParams);
                answerCorrectIcon.setVisibility(VISIBLE);
                answerCorrectIcon.bringToFront();
                answerIcon.setVisibility(INVISIBLE);
            }
        }

    }

    /**
     * Correct icons flagged by IsShowAnswerIcon stay visible; nothing happens unless
     * Config.opRecordShowWrongQuestion is set.
     */
    @Override
    public void hideCorrectAnswerIcon() {
        if(Config.opRecordShowWrongQuestion ) {
            Log.d(DEV, "hideCorrectAnswerIcon");
            if (!IsShowAnswerIcon) {
                answerCorrectIcon.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * The answer icon is hidden in every case; in a leader random exam the background also goes
     * transparent, replacing the highlight image set by showCorrectIcon.
     */
    @Override
    public void hideCorrectIcon() {
        Log.d(DEV,"hideCorrectIcon");
        answerIcon.setVisibility(INVISIBLE);
        if(GlobalSetting.isRandomQuestion && Config.isLeaderExam ){
            Log.d(DEV,"hideCorrectIcon");
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Only for objects whose picture was set up: recomputes the fractions from the original bounds
     * over the initial target size (120 over 480 gives scaleX 0.25), re-runs reScaling at the
     * unchanged parent size, and re-attaches the drag listener.
     */
    @Override
    public void replyPicture() {
        if(hasPicture) {
            Log.d(DEV,"replyPicture");
            scaleX = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleY = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
            scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
            reScaling(parentWidth,parentHeight);
            setDragEvent();
            requestLayout();
        }
    }

    /**
     * With scale set to 1 the size stays the same; only the margins move to x and y times the
     * parent size. The fractions are then recomputed from the integer margins, so they land on
     * whole pixels; x = 0.3337 at a width of 1000 gives margin 333 and scaleX 0.333.
     */
    public  void setObjectLocationToLastestUserMovement(double x, double y ,double w, double h){
        scaleWidth = 1;
        scaleHeight = 1;
        scale = 1;
        layoutParams.height = (int)(scale*layoutParams.height);
        layoutParams.width = (int)(scale*layoutParams.width);
        layoutParams.leftMargin = (int)(x*parentWidth);
        layoutParams.topMargin = (int)(y*parentHeight);
        scaleX = (double)layoutParams.leftMargin/(double)parentWidth;
        scaleY =  (double)layoutParams.topMargin/(double)parentHeight;
        scaleW = (double)layoutParams.width/(double)parentWidth;
        scaleH = (double)layoutParams.height/(double)parentHeight;
        interactiveTouchRectangleObject.requestLayout();
    }


    /**
     * Child that plays GIF bytes; null unless initialPicture took the GIF path and loaded data.
     */
    private GifView gifView = null;
  /**
   * Loads the rectangle's picture from XFileName. An animation with a .gif name gets a GifView
   * child fed with the file bytes; other animation files and all static pictures become the
   * background. The drag listener is attached last, so the early returns skip it.
   */
  public void initialPicture(MotherBoard motherBoard) {
      Log.d(DEV,"initialPicture");
     if(isAnimationPicture){
         //gif
         utility = new Utility();
         hasPicture = true;
         // The extension is the text after the last dot, compared case-sensitively with "gif"; a
         // name without a dot yields the whole name.
         String fileEx = attributeDictionary.get("XFileName").toString().substring(attributeDictionary.get("XFileName").toString().lastIndexOf(".") + 1, attributeDictionary.get("XFileName").toString().length());
         if(attributeDictionary.get("XFileName") != null && !attributeDictionary.get("XFileName").toString().equals("") && fileEx.equals("gif")) {
             byte[] gifin = null;
             // Single-book mode without expansion files reads the file from the APK assets under
             // the book's Resource folder.
             if (Config.resourceIsSingleBook && (!Config.apkExpansionFilesEnable)) {      //單書模式
                 try {
                     gifin =   utility.getBytesFromInputStream(Config.assetManager.open( Config.singleBookRootPath + "Resource/"+attributeDictionary.get("XFileName").toString() ));
                 } catch (IOException e) {
                     // An IOException leaves gifin null, which leads to the static-image fallback
                     // below.
                     e.printStackTrace();
                 }
             } else {
                 //多書模式
                 String resPath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + attributeDictionary.get("XFileName").toString();
                 // Multi-book mode reads a sibling file whose extension is replaced by .dat; a
                 // resource path ending in "a.gif" reads "a.dat" in the same directory.
                 String resDatPath = resPath.substring(0,resPath.lastIndexOf(".")) + ".dat";
                 File file = new File(resDatPath);
                 gifin = utility.getBytesFromFile(file);
             }
             // With no bytes, the picture falls back to the loader's still image, and the method
             // returns before setDragEvent.
             if(gifin == null){
                 setBackgroundDrawable( new BitmapDrawable((Main.loader.LoadImage(attributeDictionary.get("XFileName").toString()))));
                 return;
             }
             gifView = new GifView(context);
             gifViewLayoutParams =  new RelativeLayout.LayoutParams(layoutParams.width ,layoutParams.height);
             gifView.setLayoutParams(gifViewLayoutParams);
             gifView.setGifImage(gifin);
             gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
             // Sized to the rectangle's pixel size at this moment; reScaling rebuilds these params
             // when the size changes.
             addView(gifView,gifViewLayoutParams);
         } else {
             setBackground(new BitmapDrawable(null, (Main.loader.LoadImage(attributeDictionary.get("XFileName").toString()))));
         }
     }else{
         hasPicture = true;
         // The board is stored only on this static-picture path.
         this.motherBoard = motherBoard;
         if(!attributeDictionary.get("XFileName").toString().equals("") && attributeDictionary.get("XFileName").toString() !=null){
             Log.d(DEV,"XFileName="+attributeDictionary.get("XFileName").toString());
             backgroundBitmap=Main.loader.LoadImage(attributeDictionary.get("XFileName").toString());
             // No bitmap means no background and no drag listener, since this returns before
             // setDragEvent.
             if(backgroundBitmap == null) return;
             setBackground(new BitmapDrawable(null,backgroundBitmap));
         } else {
             // An empty file name leaves a transparent rectangle that can still be dragged.
             setBackgroundColor(Color.TRANSPARENT);
         }
     }
      setDragEvent();
  }

  /**
   * Installs the move listener for exam connectors or in exam play mode, replacing any touch
   * listener that enableInteraction attached.
   */
  public void setDragEvent(){
      if(  ( procdureSliceType.equals("Wellero.Project.ExamProcedureSliceFormatter") && interactiveType.equals("InteractiveConnector")) || Main.controller.playMode.equals(GlobalSetting.PlayMode.exam)){
            setOnTouchListener(move);
      }
  }
  /**
   * Set by initialPicture; replyPicture does nothing while it is false.
   */
  public boolean hasPicture = false;
  MotherBoard motherBoard;
  Bitmap backgroundBitmap;
  /**
   * Set by putToTargetPosition and setObjectLocationToLastestUserMovement; scale is the factor
   * applied to the size.
   */
  double scale,scaleHeight,scaleWidth;

  /**
   * Parsed pixel position used by the move handler; it stays 0 in scroll mode.
   */
  int initialx=0,initialy=0,initialw=0,initialh=0;
  private Utility utility;
    /**
     * Draws a line while dragging from this connector and links it to the rectangle under the
     * release point. Touch coordinates are local to this view, so the margins are added to reach
     * board coordinates. Every event is consumed, and any exception, including a page slice that
     * is not an ExamProcedureSlice, is logged and swallowed.
     */
    private View.OnTouchListener interactiveConnectorTouchEvent = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try{
                // The view's current params are read at each event, so the line start follows any
                // layout change.
                LayoutParams  layoutParams = (LayoutParams) interactiveTouchRectangleObject.getLayoutParams();
                ExamProcedureSlice examProcedureSlice =  (ExamProcedureSlice)  Main.controller.getIndexProcedureSlice(page);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Scrolling is paused while drawing so the finger moves the line, not the
                    // page.
                    Main.ScrollView.setScrollEnable(false);
                    // Line from the centre to the touch point: left 100, top 50, width 200, height
                    // 80 and a touch at (30, 10) draw from (200, 90) to (130, 60).
                    examProcedureSlice.interactiveConnector.starDrag(interactiveTouchRectangleObject);
                    ((MotherBoard)imageSection.getParent()).setLinePath((layoutParams.leftMargin+ layoutParams.width/2),(layoutParams.topMargin+ layoutParams.height/2),(event.getX() + layoutParams.leftMargin), (event.getY() + layoutParams.topMargin));
                }else if(event.getAction() == MotionEvent.ACTION_UP ) {
                    // Scrolling resumes and the line is cleared before the target lookup, whatever
                    // the lookup finds.
                    Main.ScrollView.setScrollEnable(true);
                    ((MotherBoard) imageSection.getParent()).clearLinePath();

                    // Looks up the "To" rectangle under the release point, in board coordinates.
                    InteractionObject endObject = examProcedureSlice.interactiveConnector.getTouchRectangleObject((event.getX() + layoutParams.leftMargin), (event.getY() + layoutParams.topMargin),"To");
                    // The link is completed and checked only when the release lands on another
                    // interactive rectangle; anything else ends the gesture without endDrag.
                    if (endObject != null && (endObject instanceof InteractiveTouchRectangleObject)) {
                        examProcedureSlice.interactiveConnector.endDrag((InteractiveTouchRectangleObject) endObject);
                        examProcedureSlice.interactiveConnector.verifyOperation();
                    }
                }else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    ((MotherBoard) imageSection.getParent()).setLinePath((layoutParams.leftMargin + layoutParams.width / 2), (layoutParams.topMargin + layoutParams.height / 2), (event.getX() + layoutParams.leftMargin), (event.getY() + layoutParams.topMargin));
                }
            }catch (Exception e){
                DebugMessage.errorLog(DEV,"interactiveConnectorTouchEvent","Exception e:"+e.toString());
            }
            // Returning true consumes every event, so no click listener fires through this
            // listener.
            return true;
        }
    };

    /**
     * Screen coordinates of the previous event; each move adds the difference, because local
     * coordinates shift along with the dragged view.
     */
    private float lastX,lastY;
    private double modifypositionX=0,modifypositionY=0;

    /**
     * Drags this view with the finger and hands it to the page's procedure slice: the drag starts
     * on press, and on release the slice gets the rectangle under this object's centre and
     * verifies. Every event is consumed, and exceptions are logged.
     */
    public View.OnTouchListener move = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try{
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Main.ScrollView.setScrollEnable(false);
                    // Raw minus local coordinates give the view's screen origin, minus the parsed
                    // position.
                    modifypositionX = event.getRawX() - event.getX() - initialx;
                    modifypositionY = event.getRawY() - event.getY() - initialy;
                    Log.d(DEV, "modify: " + modifypositionX + " " + modifypositionY);
                    //initial drag
                    lastX = event.getRawX();
                    lastY  = event.getRawY();

                    // Drag-drop slices and exam slices have separate drag entry points; for any
                    // other slice type the drag is not registered.
                    View recorder = interactiveTouchRectangleObject;
                    if (Main.controller.getIndexProcedureSlice(page) instanceof MouseDragDropProcedureSlice) {
                        ((MouseDragDropProcedureSlice) Main.controller.getIndexProcedureSlice(page)).starDrag((InteractiveTouchRectangleObject)recorder);
                    } else if( Main.controller.getIndexProcedureSlice(page) instanceof  ExamProcedureSlice ){
                      ((ExamProcedureSlice) Main.controller.getIndexProcedureSlice(page)).interactiveConnector.starDrag((InteractiveTouchRectangleObject)recorder);
                    }
					// In double-page modes, the left or right recording state decides whether this
					// object's identifier is recorded; otherwise the single recording state
					// applies, and only for drag-drop slices.
					if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) ){
						// Odd pages are left pages: page 3 is left, page 4 is right.
						boolean pageIsLeft = page % 2 == 1 ? true : false;
						if(pageIsLeft){
							if (Config.examinesRecord && Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
								((MouseDragDropProcedureSlice) Main.controller.getIndexProcedureSlice(page)).setRecordID(identifier);
							}
						}else {
							if (Config.examinesRecord && Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
                                ((MouseDragDropProcedureSlice) Main.controller.getIndexProcedureSlice(page)).setRecordID(identifier);
							}
						}
					}else if (Config.examinesRecord && Main.controller.recordState == GlobalSetting.RecordState.on && Main.controller.getIndexProcedureSlice(page) instanceof MouseDragDropProcedureSlice) {
						((MouseDragDropProcedureSlice) Main.controller.getIndexProcedureSlice(page)).setRecordID(identifier);
					}
                } else if( event.getAction() == MotionEvent.ACTION_UP ) {
                    // Scrolling resumes first; the drop target is then looked up at this object's
                    // own centre, not at the finger position.
                    Main.ScrollView.setScrollEnable(true);
                    if (Main.controller.getIndexProcedureSlice(page) instanceof MouseDragDropProcedureSlice) {
                        InteractionObject results = ((MouseDragDropProcedureSlice) Main.controller.getIndexProcedureSlice(page)).getTouchRectangleObject(getCenter().x, getCenter().y,"To");
                        ((MouseDragDropProcedureSlice) Main.controller.getIndexProcedureSlice(page)).endDrag(results);
                    }else if(Main.controller.getIndexProcedureSlice(page) instanceof ExamProcedureSlice){
                        InteractiveTouchRectangleObject endObject = (InteractiveTouchRectangleObject)((ExamProcedureSlice)  Main.controller.getIndexProcedureSlice(page)).interactiveConnector.getTouchRectangleObject(getCenter().x,getCenter().y,"To");
                        ((ExamProcedureSlice)  Main.controller.getIndexProcedureSlice(page)).interactiveConnector.endDrag(endObject);
                    }
                    // The version string is compared as a decimal number, so "1.5" takes the newer
                    // path and "1.3" the older one.
                    if(Double.parseDouble(Config.operationRecordVersion) >= 1.4){
                        // While recording, a drag-drop slice verifies in record mode and stores
                        // this object's fractions under its identifier; an exam slice does nothing
                        // further here.
                        if(Main.controller.recordState == GlobalSetting.RecordState.on){
                            if(Main.controller.getIndexProcedureSlice(page) instanceof MouseDragDropProcedureSlice){
                                ( ( MouseDragDropProcedureSlice ) Main.controller.getIndexProcedureSlice( page ) )
                                        .verifyOperationByPicInterObjVersion14(true);
                                ( ( MouseDragDropProcedureSlice ) Main.controller.getIndexProcedureSlice( page ) )
                                        .setInteractiveObjScale( identifier , scaleX , scaleY , scaleW , scaleH );
                            }
                        }else{
                            // Without recording, drag-drop slices verify in normal mode and exam
                            // connectors run their picture-object verification.
                            if(Main.controller.getIndexProcedureSlice(page) instanceof MouseDragDropProcedureSlice){
                                ( ( MouseDragDropProcedureSlice ) Main.controller.getIndexProcedureSlice( page ) )
                                        .verifyOperationByPicInterObjVersion14( false );
                            }else if(Main.controller.getIndexProcedureSlice(page) instanceof ExamProcedureSlice){
                                (( ExamProcedureSlice ) Main.controller.getIndexProcedureSlice(page)).interactiveConnector.verifyOperationByPicInterObj();
                            }
                        }
                    }else{
                        // Older record versions pass the Record field to drag-drop slices.
                        if(Main.controller.getIndexProcedureSlice(page) instanceof MouseDragDropProcedureSlice){
                            ( ( MouseDragDropProcedureSlice ) Main.controller.getIndexProcedureSlice( page ) )
                                    .verifyOperationByPicInterObj( Record );
                        }else if(Main.controller.getIndexProcedureSlice(page) instanceof ExamProcedureSlice){
                              (( ExamProcedureSlice ) Main.controller.getIndexProcedureSlice(page)).interactiveConnector.verifyOperationByPicInterObj();
                        }
                    }
                }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The finger's movement since the last event; moving from raw x 300 to 310
                    // adds 10 to the left margin.
                    int x = (int) (event.getRawX() - lastX);
                    int y = (int) (event.getRawY() - lastY);

                    lastX = event.getRawX();
                    lastY  = event.getRawY();

                    // Only the pixel margins move during a drag; the fractions are updated later
                    // by the slice, for example through putToTargetPosition.
                    layoutParams.leftMargin +=  x ;
                    layoutParams.topMargin += y ;
                    interactiveTouchRectangleObject.requestLayout();
                }
            }catch (Exception e){
                DebugMessage.errorLog(DEV,"move","Exception e:"+e.toString());
            }
            return true;
        }
    };

    /**
     * Fits this object to a target rectangle and records the result as fractions. If the target is
     * more than 20 percent larger in both dimensions, the size is left alone; otherwise it is
     * scaled by min(target/self) or by 1 and centred on the target.
     */
    public void putToTargetPosition(InteractionObject interactionObject,boolean isMaintainAspectRatio){
      Log.i(DEV,"putToTargetPosition ");
        int x = 0;
        int y = 0;
        if(pictureNeedReScale){
                // The empty branch leaves size and margins as they are, but x and y below still
                // compute the centred spot, so only scaleX and scaleY record it.
                if(interactionObject.getTheLayoutParams().width > layoutParams.width *1.2 && interactionObject.getTheLayoutParams().height > layoutParams.height *1.2) {
                } else {
                    if (isMaintainAspectRatio) {
                        scaleWidth = (double) interactionObject.getTheLayoutParams().width/ (double) layoutParams.width;
                        scaleHeight = (double) interactionObject.getTheLayoutParams().height / (double) layoutParams.height;
                        // A 100 by 100 object dropped on a 100 by 60 target gets ratios of 1.0 and
                        // 0.6 and shrinks to 60 by 60.
                        scale = Math.min(scaleWidth, scaleHeight);
                    } else {
                        scaleWidth = 1;
                        scaleHeight = 1;
                        scale = 1;
                    }
                    layoutParams.height = (int) (scale * layoutParams.height);
                    layoutParams.width = (int) (scale * layoutParams.width);
                    // Centres on the target: a target at left 500 and width 100 puts a 60-wide
                    // object at 500 + 50 - 30 = 520.
                    layoutParams.leftMargin = interactionObject.getTheLayoutParams().leftMargin + interactionObject.getTheLayoutParams().width / 2 - layoutParams.width / 2;
                    layoutParams.topMargin  = interactionObject.getTheLayoutParams().topMargin + interactionObject.getTheLayoutParams().height / 2 - layoutParams.height / 2;
                }
                x = interactionObject.getTheLayoutParams().leftMargin + interactionObject.getTheLayoutParams().width / 2 - layoutParams.width / 2;
                y = interactionObject.getTheLayoutParams().topMargin + interactionObject.getTheLayoutParams().height / 2 - layoutParams.height / 2;
        }else{

        }
        // Zero serves as "not computed", so a centred position of exactly 0 also falls back to the
        // current margin.
        if(x!=0){
            scaleX = (double) x / (double) parentWidth;
        }else{
            scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
        }
        if(y!=0){
            scaleY = (double) y / (double) parentHeight;
        }else{
            scaleY = (double) layoutParams.topMargin / (double) parentHeight;
        }

        // The size fractions always come from the pixel size after any rescale.
        scaleW = (double) layoutParams.width / (double)parentWidth;
        scaleH = (double) layoutParams.height / (double)parentHeight;
        interactiveTouchRectangleObject.requestLayout();
    }

    /**
     * Puts the object back at its parsed bounds, scaled to the current parent. An X of 120 over an
     * initial width of 480, in a parent 1000 wide, gives left 250; the fractions are then
     * recomputed from the new pixels.
     */
    public void restorePosition(){
        Log.i(DEV,"restorePosition");
        layoutParams.leftMargin = (int)( parentWidth * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())) );
        layoutParams.topMargin = (int)( parentHeight * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())) );
        layoutParams.width  = (int)( parentWidth * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())) );
        layoutParams.height = (int)( parentHeight * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())) );
        scaleX = (double) layoutParams.leftMargin/(double) parentWidth;
        scaleY = (double) layoutParams.topMargin/(double) parentHeight;
        scaleW = (double) layoutParams.width/(double) parentWidth;
        scaleH = (double) layoutParams.height/(double) parentHeight;
        interactiveTouchRectangleObject.requestLayout();
    }
     /**
      * Same original-bounds calculation as restorePosition, but writes the pixels into the given
      * alpha object and leaves this object's layout unchanged.
      */
     public void setAlphaObjectToOriginalLocation( InteractiveTouchRectangleAlphaObject object){
        Log.i(DEV,"restorePosition");
         int x =  (int)( parentWidth * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())) );
         int y = (int)( parentHeight * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())) );
         int w = (int)( parentWidth * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString())) );
         int h = (int)( parentHeight * (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString())) );
         object.x = x;
         object.y= y;
         object.width = w;
         object.height = h;
    }


    //依照選用之語系 取代Text內容
    public void switchLanguage(){
       // Re-reads the text for the current language and splits it again; objects whose text was
       // empty at parse time have no text views to update.
       setTextByLanguage();
       if(contentTextView == null) return;
       updateText(text);
       // Items with no text have no text views and return above.
       contentTextView.invalidate();
       questionNumberView.invalidate();
    }

    /**
     * Splits at the first closing parenthesis: "(A)apple" becomes "(A)" and "apple". With no
     * parenthesis, indexOf gives -1, so the number is empty and the whole text goes to the content
     * view.
     */
    private void updateText(String allText){
        String str1 =  allText.substring(0, allText.indexOf(")") + 1);
        String str2 =  allText.substring(allText.indexOf(")") + 1, allText.length());
        questionNumberView.setText(str1);
        contentTextView.setText(str2);
    }
    //依照選用之語系 取代Text內容
    private void setTextByLanguage(){
        // The tw language reads only Text; other languages prefer Text2 and fall back to Text. If
        // neither key exists, text keeps its previous value, which is null at first.
        if(Main.controller.languageState == GlobalSetting.LanguageState.tw){
            if(attributeDictionary.containsKey("Text")){
                text = attributeDictionary.get("Text").toString();
            }
        }else {
            if(attributeDictionary.containsKey("Text2")){
                text = attributeDictionary.get("Text2").toString();
            }else{
                if(attributeDictionary.containsKey("Text")){
                    text = attributeDictionary.get("Text").toString();
                }
            }
        }
    }

    /**
     * Sends "page,identifier,info", for example "5,q1,TAP", but only when screen sync is enabled
     * and this device is the sender or is in the observable state.
     */
    @Override
    public void sendBookSyncMessage(final String info) {
        if(Config.screenSynchronousEnable){
            if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
                Main.controller.sendBookSyncMessage(page+","+getIdentifier()+","+info);
            }
        }
    }


    /**
     * Any params containing "TAP" replay a tap through the click listener for general and frame
     * formatters; exam formatter objects ignore it.
     */
    @Override
    public void startSync(String params) {
        Log.d(DEV,"params="+params);
        if(params.indexOf("TAP")!=-1){
            if((procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") || procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter"))){
                InteractiveTouchRectangle.onClick(this);
            }
        }
    }

    @Override
    public void setAnswered(boolean b) {
        isAnswered = b;
    }

    @Override
    public boolean getAnswered() {
        return isAnswered;
    }

    @Override
    public RecordData getRecordData() {
        return null;
    }

    @Override
    public void initialInteraction() {

    }


    /**
     * Handles a tap: it broadcasts TAP, plays the animation, then asks the page's procedure slice
     * to verify this identifier. verifyOperation2 is used when the record version is at least 1.4
     * and the relevant recording state is on, and verifyOperation otherwise.
     */
    private View.OnClickListener InteractiveTouchRectangle = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DebugMessage.functionLog(DEV,"InteractiveTouchRectangle");
            // A tap replayed by startSync also passes through here and sends TAP again if this
            // device is in a sending state.
            sendBookSyncMessage("TAP");
            animationPlay();
            if( Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) ){
                // Chooses which recording state applies, the same way as the drag handler: odd
                // pages use recordStateLeft, even pages recordStateRight.
                boolean pageIsLeft = page % 2 == 1 ? true : false;
                if(pageIsLeft){
                    if (Double.parseDouble(Config.operationRecordVersion) >= 1.4 && Main.controller.recordStateLeft == GlobalSetting.RecordState.on) {
                        // The clicked view is cast to this class to read its identifier; when
                        // replayed by startSync the view is this object.
                        Main.controller.getIndexProcedureSlice(page).verifyOperation2( ((InteractiveTouchRectangleObject) view).identifier );
                    } else {
                        Main.controller.getIndexProcedureSlice(page).verifyOperation( ((InteractiveTouchRectangleObject) view).identifier );
                    }
                }else{
                    if (Double.parseDouble(Config.operationRecordVersion) >= 1.4 && Main.controller.recordStateRight == GlobalSetting.RecordState.on) {
                        Main.controller.getIndexProcedureSlice(page).verifyOperation2( ((InteractiveTouchRectangleObject) view).identifier );
                    } else {
                        Main.controller.getIndexProcedureSlice(page).verifyOperation( ((InteractiveTouchRectangleObject) view).identifier );
                    }
                }
            }else{
                if (Double.parseDouble(Config.operationRecordVersion) >= 1.4 && Main.controller.recordState == GlobalSetting.RecordState.on) {
                    Main.controller.getIndexProcedureSlice(page).verifyOperation2( ((InteractiveTouchRectangleObject) view).identifier );
                } else {
                    Main.controller.getIndexProcedureSlice(page).verifyOperation( ((InteractiveTouchRectangleObject) view).identifier );
                }
            }
        }
    };

}
