/*
 * A tappable rectangle on a book page that acts as a selectable answer area, built from the
 * attributes its parent parses from page data. parseXml must run first: it reads the attribute
 * dictionary, creates the check, cross and optional error icons, sets the identifier and order
 * index, and adds the question-number and content text views when there is text. enableInteraction
 * then installs the click listener, which sends a sync message, plays the slice animation and
 * passes the identifier to the page's procedure slice for checking. The slice and the record
 * restore path then call the show and hide icon methods, reScaling resizes the icons when the
 * parent size changes, and startSync replays a tap received from a synchronized screen.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.EventFunction.InteractiveObjectFlingEventFunction;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class LimitedRangeObject extends RectangleObject implements InteractionObject,SyncAbleObject {
    String DEV = "LimitedRangeObject";
    public String FormatterType;
    /**
     * Stays -1 unless parseXml reads RectangleOrderIndex, which it does only for the general and
     * frame formatter types.
     */
    public int orderIndex = -1;
    /**
     * showColor and showHint are read by setColor, where showColor wins if both are true; showHint
     * and showColor each clear the other flag.
     */
    public boolean showColor = false;
    public boolean showHint = false;
    public boolean correct = false;
    private boolean isAnswered = false;
    private boolean isRandomQuestion = false;
    /**
     * Created only when Config.clickHighlight is set at construction, so it is null otherwise; it
     * starts hidden and fills the whole rectangle.
     */
    public ImageView highlightView;
    public int page;
    public String identifier;
    public String Record = "1";
    public String procdureSliceType;
    /**
     * Set from ErrorMessageBySelf when that key is present, otherwise left null.
     */
    public String errorMessage = null;
    public int initialparentWidth = 0;//初始化是用來記錄parentWidth,在重新設定大小會用到

    public ImageView answerIcon;
    /**
     * Created only when Config.opRecordShowWrongQuestion is set during parseXml; the code that
     * uses it either null-checks it or tests the same flag.
     */
    public ImageView answerErrorIcon;
    public String text;
    public int sliceIndex;
    public TextView contentTextView;

    private ImageView wrongIcon;
    private RelativeLayout.LayoutParams wrongIconLayoutParams;

    public RelativeLayout.LayoutParams answerIconLayoutParams;
    public RelativeLayout.LayoutParams answerErrorIconLayoutParams;

    float scaledRatio = 1;

    int paddingValue;
    int answerIconSize;
    int answerIconBorderX;
    int answerIconBorderY;
    public TextView questionNumberView;
    private RelativeLayout.LayoutParams contentTextViewParams;
    private int questionNumberWidth;
    int textSize;
    int textInitialSize;

    Context context;
    /**
     * Base size fed into the icon formula iconSize * dpi ratio / 10 * board size; with a dpi ratio
     * of 10 and a board size of 1 the icons are 50 pixels square.
     */
    int iconSize = 50;
    LimitedRangeObject limitedRangeObject;
    public LimitedRangeObject(Context con){
        super(con);
        context = con;
        // Fully transparent, so the rectangle itself shows nothing until setColor paints it, a
        // background is set or an icon is shown.
        this.setBackgroundColor(0x00000000);
        limitedRangeObject = this;
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        if(Config.clickHighlight){
            initailHighlightView();
        }
    }//建構子

    /**
     * Adds a full-size image centred over the rectangle and hides it at once; nothing in this
     * class makes it visible.
     */
    private void initailHighlightView(){
        highlightView = new ImageView(context);
        highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(highlightView,lp);
        highlightView.setVisibility(GONE);
    }
    @Override
    public void setColor() {
        // The order of checks gives the answer colour priority over the red hint; with neither
        // flag the fill is transparent.
        if (showColor) {
            paint.setColor(color);
        } else if (showHint) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void enableInteraction() {
        // Only the exam, general and frame formatter types get the click and the fling touch
        // handler; any other type stays inert. procdureSliceType must be set before this runs,
        // since equals is called on it.
        if(procdureSliceType.equals("Wellero.Project.ExamProcedureSliceFormatter") ||
                procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") ||
                procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter")){
            this.setOnClickListener(click);
            this.setOnTouchListener(new InteractiveObjectFlingEventFunction(context));
        }
    }

    @Override
    public void disableInteraction() {
        // Removes only the click listener, and only for the general and frame types; the fling
        // touch listener stays, and exam-type rectangles keep their click listener.
        if(procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") ||
                procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter")) {
            this.setOnClickListener(null);
        }
    }

    public void initialInteraction() {}
    /**
     * Returns no record of its own; recorded input is applied to this rectangle through setState.
     */
    public RecordData getRecordData(){
        return null;
    }
    public void    showHand(){}
    public void    hideHand(){}

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public int getOrderIndex() {
        return orderIndex;
    }

    public RelativeLayout.LayoutParams getTheLayoutParams(){
        return layoutParams;
    }

    public void animationPlay() {
        // Plays the animation whose name the parent parsed, through the procedure slice the
        // controller currently shows.
        Main.controller.currentProcedureSlice().playAnimation(this.animationName);
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tap is broadcast before the early return below, so a synchronized screen sees it
            // even when this device ignores the tap.
            LimitedRangeObject.this.sendBookSyncMessage("TAP");
            // Once every answer on the page is correct, further taps do nothing unless a group
            // exam is running.
            if(Main.controller.getIndexProcedureSlice(page).isAllCorrect() && !GroupExamHandle.getIsExam()) return;
            animationPlay();
            if(Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
                // Odd pages are the left side of a spread: page 3 gives 3 % 2 = 1, left, and uses
                // recordStateLeft; page 4 gives 0, right, and uses recordStateRight.
                boolean isLeftPage = (((page % 2) == 1) ? true : false);
                if(isLeftPage) {
                    // As for the page's touch rectangles, verifyOperation2 is used for record
                    // version 1.4 and up with recording on for that page side. Otherwise plain
                    // verifyOperation runs.
                    if(Double.parseDouble(Config.operationRecordVersion) >= 1.4 && Main.controller.recordStateLeft == GlobalSetting.RecordState.on){
                        Main.controller.getIndexProcedureSlice(page)
                                .verifyOperation2(((LimitedRangeObject)v).identifier);
                    }else {
                        Main.controller.getIndexProcedureSlice(page)
                                .verifyOperation(((LimitedRangeObject)v).identifier);
                    }
                }else {
                    // Same choice as the left branch, but gated by the right page's record state.
                    if(Double.parseDouble(Config.operationRecordVersion) >= 1.4 && Main.controller.recordStateRight == GlobalSetting.RecordState.on){
                        Main.controller.getIndexProcedureSlice(page)
                                .verifyOperation2(((LimitedRangeObject)v).identifier);
                    }else {
                        Main.controller.getIndexProcedureSlice(page)
                                .verifyOperation(((LimitedRangeObject)v).identifier);
                    }
                }
            }else{
                // Single-page modes, or doubleCanExam off, use the controller's shared record
                // state. A version string of "1.4" parses to 1.4, which passes the >= 1.4 test, so
                // with recording on verifyOperation2 gets the identifier.
                if(Double.parseDouble(Config.operationRecordVersion) >= 1.4 && Main.controller.recordState == GlobalSetting.RecordState.on){
                    // v is this rectangle, either the clicked view or the this passed in by
                    // startSync, so the cast holds.
                    Main.controller.getIndexProcedureSlice(page)
                            .verifyOperation2(((LimitedRangeObject)v).identifier);
                }else {
                    Main.controller.getIndexProcedureSlice(page)
                            .verifyOperation(((LimitedRangeObject) v).identifier);
                }
            }
        }
    };

    @Override
    public void parseXml() {
        // The parent parse must come first: it fills attributeDictionary, parentWidth,
        // parentHeight and layoutParams, which everything below reads.
        super.parseXml();

        initialparentWidth = parentWidth;
        // Both start from the same scaled size of 30; textInitialSize stays fixed as the base for
        // later rescaling.
        textSize = (int) (CheckDeviceLayout.scaledRatioOfText(context,30));
        textInitialSize= (int) (CheckDeviceLayout.scaledRatioOfText(context,30));

        // Each metric is base * dpi ratio / 10 * device size; with a ratio of 10 and a device size
        // of 1, padding is 25, the error icon 40, and its offsets 20 across and 40 down.
        paddingValue = (int) ((25 * CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));
        answerIconSize = (int) ((40 * CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));
        answerIconBorderX = (int) ((20 * CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));
        answerIconBorderY = (int) ((40 * CheckDeviceLayout.scaledRatioByDpi() / 10) * CheckDeviceLayout.getDeviceSize(context));

        // The check icon starts invisible at margin 0; showCorrectIcon and showCorrectAnswerIcon
        // centre it in the rectangle before showing it.
        answerIcon = new ImageView(context);
        answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("answerhook.png")));
        answerIcon.setVisibility(INVISIBLE);
        answerIconLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        answerIconLayoutParams.topMargin = 0;
        answerIconLayoutParams.leftMargin = 0;
        // Width and height use the same formula, so the icon is square and scales with the parent
        // board size rather than with the device size used above.
        answerIconLayoutParams.width = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi()/10 * CheckDeviceLayout.getMotherBoardSize(context, parentWidth, parentHeight));
        answerIconLayoutParams.height = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi()/10 * CheckDeviceLayout.getMotherBoardSize(context, parentWidth, parentHeight));
        addView(answerIcon, answerIconLayoutParams);

        // The cross icon is built the same way as the check and is centred only when showWrongIcon
        // runs.
        wrongIcon = new ImageView(context);
        wrongIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("rqbtnerror.png")));
        wrongIcon.setVisibility(INVISIBLE);
        wrongIconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        wrongIconLayoutParams.topMargin = 0;
        wrongIconLayoutParams.leftMargin = 0;
        wrongIconLayoutParams.width = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi()/10 * CheckDeviceLayout.getMotherBoardSize(context, parentWidth, parentHeight));
        wrongIconLayoutParams.height = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi()/10 * CheckDeviceLayout.getMotherBoardSize(context, parentWidth, parentHeight));
        addView(wrongIcon, wrongIconLayoutParams);

        // The error icon has the fixed size answerIconSize and sits at the border offsets computed
        // above, unlike the centred icons.
        if (Config.opRecordShowWrongQuestion) {
            answerErrorIcon = new ImageView(context);
            answerErrorIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("rqbtnerror.png")));
            answerErrorIcon.setVisibility(INVISIBLE);
            answerErrorIconLayoutParams = new RelativeLayout.LayoutParams(
                    answerIconSize,answerIconSize);
            answerErrorIconLayoutParams.leftMargin = answerIconBorderX;
            answerErrorIconLayoutParams.topMargin = answerIconBorderY;
            addView(answerErrorIcon, answerErrorIconLayoutParams);
        }

        // Rotate is read through toString and parsed, so any stored value whose text is a number
        // works; a non-numeric value throws.
        if(attributeDictionary.containsKey("Rotate")){
            setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
        }
        if(procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") ||
                procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter")){
            // Other formatter types leave orderIndex at -1. For these two types the attribute must
            // be present, since toString is called on it without a key check.
            orderIndex = Integer.parseInt(attributeDictionary.get("RectangleOrderIndex").toString());
        }

        // Identifier must be present; it is what a click passes to the slice and what sync
        // messages carry.
        identifier = attributeDictionary.get("Identifier").toString();
        if(attributeDictionary.containsKey("ErrorMessageBySelf")) {
            errorMessage = attributeDictionary.get("ErrorMessageBySelf").toString();
        }
        // Leader exams skip the random-question artwork; in leader exams with random questions the
        // show methods set a whole background instead.
        if(!Config.isLeaderExam){
            setBackGround();
        }

        if (Config.opRecordShowWrongQuestion) {
            // Placed 10 pixels from the top in the scroll layout, else centred vertically: a
            // height of 200 with an icon of 40 gives 100 - 20 = 80.
            if (Config.imageViewPlusScrollView)
                answerErrorIconLayoutParams.topMargin = 10;
            else
                answerErrorIconLayoutParams.topMargin = layoutParams.height / 2 - answerErrorIconLayoutParams.height / 2;
        }
        // Picks Text or Text2 for the current language before the views are built.
        setTextByLanguage();
        // The text views are created only for non-empty text. Until then contentTextView and
        // questionNumberView stay null, and switchLanguage skips them.
        if(text!=null && !text.equals("")){
            questionNumberView = new TextView(context);
            contentTextView = new TextView(context);
            // updateText writes into both views, so they are created just above it.
            updateText(text);
            contentTextView.setTextSize(textSize);
            questionNumberView.setTextSize(textSize);
            // The content view is padded left by this fixed 45 plus the padding, so its text
            // starts past the question number drawn at the same position.
            questionNumberWidth = 45;
            questionNumberView.setTextColor(Color.parseColor("#264A6A"));
            questionNumberView.setSingleLine(false);
            // No right padding, so the number view is only as wide as its text.
            questionNumberView.setPadding(paddingValue,paddingValue, 0, paddingValue);
            RelativeLayout.LayoutParams questionNumberViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            questionNumberViewParams.topMargin = 0;
            // This reads answerErrorIconLayoutParams, which is created only under
            // Config.opRecordShowWrongQuestion. Without that flag the margin is 0.
            questionNumberViewParams.leftMargin = answerErrorIconLayoutParams != null ? answerErrorIconLayoutParams.width : 0;
            addView(questionNumberView, questionNumberViewParams);

            contentTextView.setTextColor(Color.parseColor("#264A6A"));
            contentTextView.setSingleLine(false);
            // The content view spans the full width while its left padding leaves room for the
            // number drawn beneath the same corner.
            contentTextView.setPadding(questionNumberWidth+paddingValue,paddingValue, paddingValue, paddingValue);
            contentTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentTextViewParams.topMargin = 0;
            contentTextViewParams.leftMargin = answerErrorIconLayoutParams != null ? answerErrorIconLayoutParams.width : 0;
            addView(contentTextView, contentTextViewParams);

        }

    }

    /**
     * Applies the random-question artwork. isRandomQuestion turns true whenever the key exists,
     * even if its value is false, and that makes reScaling size the check to the whole rectangle.
     */
    private void setBackGround(){
        if(attributeDictionary.containsKey("RandomQuestion")){
            isRandomQuestion = true;
            // The casts require RandomQuestion to be stored as a Boolean and SerialNum as an
            // Integer; other types throw ClassCastException.
            boolean randomQue = (Boolean) attributeDictionary.get("RandomQuestion");
            if(randomQue){
                int SerialNum = (Integer) attributeDictionary.get("SerialNum");
                // A fixed 40 by 40 check size, replacing the scaled size from parseXml until
                // reScaling runs.
                answerIconLayoutParams.width = 40;
                answerIconLayoutParams.height = 40;
                // SerialNum from -2 to 4 selects a matching pair of rectangle background and check
                // image; any other value leaves both unchanged.
                switch (SerialNum){
                    case -2:
                        this.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("ux.png")));
                        answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("dx.png")));
                        break;
                    case -1:
                        this.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("uo.png")));
                        answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("downo.png")));
                        break;
                    case  0:
                        this.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("u1.png")));
                        answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("d1.png")));
                        break;
                    case  1:
                        this.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("u2.png")));
                        answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("d2.png")));
                        break;
                    case  2:
                        this.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("u3.png")));
                        answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("d3.png")));
                        break;
                    case  3:
                        this.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("u4.png")));
                        answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("d4.png")));
                        break;
                    case  4:
                        this.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("u5.png")));
                        answerIcon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("d5.png")));
                        break;
                }
            }
        }
    }
    /**
     * Turning the hint on clears showColor so setColor paints red, and invalidate requests the
     * redraw.
     */
    public void showHint(){
        showHint = true;
        showColor = false;
        invalidate();
    }
    /**
     * Unlike showHint this does not invalidate, so the answer colour appears at the next redraw
     * caused elsewhere.
     */
    public void showColor(){
        showColor = true;
        showHint = false;
    }
    /**
     * Clears only the hint and leaves showColor as it is.
     */
    public void hideHint(){
        showHint = false;
        invalidate();
    }
    public void hideColor(){
        showColor = false;
    }
    public void setCorrect(boolean cor){
        correct = cor;
    }
    public boolean getCorrect(){
        return correct;
    }

    @Override
    public void reScaling(int parentWidth, int parentHeight){
        // The parent resizes layoutParams first; the icon sizes and margins below are computed
        // from its new width and height.
        super.reScaling(parentWidth, parentHeight);
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        // A random-question check covers the whole rectangle, so its size follows layoutParams;
        // other rectangles recompute the scaled square size and centre it.
        if(isRandomQuestion) {
            answerIconLayoutParams.width = layoutParams.width;
            answerIconLayoutParams.height = layoutParams.height;
        }else {
            answerIconLayoutParams.width = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi()/10 * CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight));
            answerIconLayoutParams.height = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi()/10 * CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight));
            wrongIconLayoutParams.width = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi()/10 * CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight));
            wrongIconLayoutParams.height = (int) (iconSize * CheckDeviceLayout.scaledRatioByDpi()/10 * CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight));
            answerIconLayoutParams.topMargin = layoutParams.height/2 - answerIconLayoutParams.height/2;
            answerIconLayoutParams.leftMargin = layoutParams.width/2 - answerIconLayoutParams.width/2;
        }
        // Outside the scroll layout the check is centred again, which for random questions gives
        // margins of 0 since icon and rectangle are the same size.
        if (!Config.imageViewPlusScrollView) {
            answerIconLayoutParams.topMargin = layoutParams.height / 2 - answerIconLayoutParams.height / 2;
            answerIconLayoutParams.leftMargin = layoutParams.width / 2 - answerIconLayoutParams.width / 2;
        }
        textSize = (int) (textInitialSize*((double)parentWidth/(double)this.parentWidth));
        // The text views exist only when parseXml found text, hence the null checks.
        if(contentTextView!=null)contentTextView.setTextSize(textSize);
        if(questionNumberView!=null)questionNumberView.setTextSize(textSize);
        // The left margin is scaled against the width saved in parseXml. For example, an icon
        // width of 40 with initialparentWidth 800 and a new parentWidth of 1200 gives 40 * 1.5 =
        // 60. answerErrorIconLayoutParams exists only when Config.opRecordShowWrongQuestion was
        // set during parseXml, so it is skipped otherwise.
        if(contentTextViewParams!=null && answerErrorIconLayoutParams!=null)contentTextViewParams.leftMargin = (int) (answerErrorIconLayoutParams.width*((double)parentWidth/(double)initialparentWidth));
    }

    @Override
    public String getFormatterType() {
        return FormatterType;
    }

    @Override
    public void showCorrectIcon() {
        Log.d(DEV,"showCorrectIcon");
        // In a leader exam with random questions the whole rectangle takes a highlighted
        // background instead of showing the check.
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam)
            this.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("rqlayer3centerclick.png")));
        else{
            // Re-centred from the current size each time: a 200 by 100 rectangle with a 50 pixel
            // icon gets a left margin of 75 and a top margin of 25.
            answerIconLayoutParams.topMargin = layoutParams.height/2 - answerIconLayoutParams.height/2;
            answerIconLayoutParams.leftMargin = layoutParams.width/2 - answerIconLayoutParams.width/2;
            answerIcon.setLayoutParams(answerIconLayoutParams);
            answerIcon.setVisibility(VISIBLE);
        }

    }
    @Override
    public void showWrongIcon() {
        // Centred the same way as the check, then raised above the text views, which were added
        // after it and would otherwise draw on top.
        wrongIconLayoutParams.topMargin = layoutParams.height/2 - wrongIconLayoutParams.height/2;
        wrongIconLayoutParams.leftMargin = layoutParams.width/2 - wrongIconLayoutParams.width/2;
        wrongIcon.setVisibility(VISIBLE);
        wrongIcon.bringToFront();
    }

    @Override
    public void hideCorrectIcon() {
        answerIcon.setVisibility(INVISIBLE);
        // Restores the transparent background that showCorrectIcon replaced in the leader
        // random-question case.
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam)
            this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void RequestLayout() {
        requestLayout();
    }

    @Override
    public String getName() {
        return Name;
    }
    @Override
    public void setState(RecordData recordData) {
        // Only a recorded "Selected" input changes anything; examinesRecord chooses the check of
        // showCorrectIcon over the correct-answer marker.
        if (recordData.InputAns.equals("Selected")) {
            if (Config.examinesRecord) {
                showCorrectIcon();
            } else {
                showCorrectAnswerIcon();
            }
        }
    }

    @Override
    public void replyPicture() {

    }

    @Override
    public void showCorrectAnswerIcon() {
        Log.d(DEV,"showCorrectAnswerIcon");
        // Leader random-question exams swap the background and, if it exists, raise the error
        // icon; group exams centre and show the check; in every other case nothing changes.
        if (GlobalSetting.isRandomQuestion && Config.isLeaderExam){
            this.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("rqlayer3centerclick.png")));
            if (answerErrorIcon != null) {
                answerErrorIcon.setVisibility(VISIBLE);
                answerErrorIcon.bringToFront();
            }
        }else if (GroupExamHandle.getIsExam()) {
            answerIconLayoutParams.topMargin = layoutParams.height / 2 - answerIconLayoutParams.height / 2;
            answerIconLayoutParams.leftMargin = layoutParams.width / 2 - answerIconLayoutParams.width / 2;
            answerIcon.setLayoutParams(answerIconLayoutParams);
            answerIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideCorrectAnswerIcon() {
        // Gated by the same flag that created answerErrorIcon in parseXml.
        if (Config.opRecordShowWrongQuestion)
            answerErrorIcon.setVisibility(INVISIBLE);
    }

    @Override
    public boolean isInSide(float xp, float yp) {
        Log.d(DEV,"bound: x=("+layoutParams.leftMargin+","+(layoutParams.leftMargin+layoutParams.width)+"), " +
                " y=("+layoutParams.topMargin+","+(layoutParams.topMargin+layoutParams.height)+")");
        // Bounds are inclusive on every side and in the parent's coordinates: with a left margin
        // of 100 and width 50, x from 100 to 150 counts as inside.
        return  xp >= layoutParams.leftMargin && xp <= layoutParams.leftMargin + layoutParams.width &&
                yp >= layoutParams.topMargin && yp <= layoutParams.topMargin + layoutParams.height;
    }

    @Override
    public Point getCenter() {
        // The scroll layout keeps the position in layoutParams2, so the centre comes from there; a
        // left margin of 100 and width 50 give x = 125.
        if (Config.imageViewPlusScrollView){
            return new Point(layoutParams2.leftMargin + layoutParams2.width / 2, layoutParams2.topMargin + layoutParams2.height / 2);
        }else
            return new Point(layoutParams.leftMargin + layoutParams.width / 2, layoutParams.topMargin + layoutParams.height / 2);
    }

    public void switchLanguage(){
        // The text is re-read even when the views were never created; the return then skips the
        // update.
        setTextByLanguage();
        if (text == null || contentTextView == null || questionNumberView == null) return;
        updateText(text);
        contentTextView.invalidate();
        questionNumberView.invalidate();
    }

    // Splits the text after the first ")" into the question number and the content
    private void updateText(String string) {
        // Without a ")" indexOf returns -1, so the number is empty and the whole string goes to
        // the content. "3) Apple" splits into "3)" and " Apple".
        String questionNumber = string.substring(0, string.indexOf(")")+1);
        String content = string.substring(string.indexOf(")")+1,string.length());

        questionNumberView.setText(questionNumber);
        contentTextView.setText(content);
    }

    private void setTextByLanguage(){
        // The tw state reads only Text; other states prefer Text2 and fall back to Text. With
        // neither key, text keeps its previous value.
        if (Main.controller.languageState == GlobalSetting.LanguageState.tw) {
            if(attributeDictionary.containsKey("Text")) {
                text = attributeDictionary.get("Text").toString();
            }
        } else {
            if(attributeDictionary.containsKey("Text2")) {
                text = attributeDictionary.get("Text2").toString();
            }else if(attributeDictionary.containsKey("Text")){
                text = attributeDictionary.get("Text").toString();
            }
        }
    }

    @Override
    public void sendBookSyncMessage(String msg) {
        // Sends only when screen sync is on and this device is the sender or observable; the
        // message is "page,identifier,msg", for example "5,q1,TAP" on page 5.
        if(Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
                || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
            Main.controller.sendBookSyncMessage(page + "," + getIdentifier() + "," + msg);
    }

    @Override
    public void startSync(String msg) {
        Log.d(DEV,"params=" + msg);
        // Any message containing TAP replays the click, but only for the general and frame types,
        // so exam rectangles ignore remote taps. The replayed click broadcasts TAP again if this
        // device is also a sender.
        if(msg.indexOf("TAP") != -1){
            if(procdureSliceType.equals("Wellero.Project.GeneralProcedureSliceFormatter") ||
                    procdureSliceType.equals("Wellero.Project.FrameProcedureSliceFormatter")){
                click.onClick(this);
            }
        }
    }

    @Override
    public void setAnswered(boolean bool){
        isAnswered = bool;
    }
    @Override
    public boolean getAnswered(){
        return isAnswered;
    }
}
