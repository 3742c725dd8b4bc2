/*
 * Places a tappable rectangle on a page and, when it is tapped, opens or closes an introduction
 * panel over its parent view. initial stores the parent size and runs parseXml, which turns the
 * design-space bounds into size ratios, lays out the view and picks a click or touch handler from
 * the Version and AR attributes. For version 3.0, openIntroductionViewVer3 and
 * closeIntroductionViewVer3 release or remove earlier introduction views, flip the visible flag
 * and send TAP or CLOSE sync messages; startSync applies those messages when they come from
 * another screen. Other versions use the older IntroductionView through addIntroductionView.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Introduction;

import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectInterface;
import jalsanor.hamastars.ebook.utility.ClickOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class IntroductionObject extends RectangleObject implements ScaleAbleObject,SyncAbleObject,WhiteboardObject {
    /**
     * Tag given to every DebugMessage log call in this class.
     */
    final String DEV = "IntroductionObject";
    public ImageSection imageSection;
    public ViewGroup parentView;
    public int parentWidth = 0;
    public int parentHeight = 0;
    public RelativeLayout.LayoutParams layoutParams;
    /**
     * True while a panel opened by this object is shown; it decides whether a tap opens or closes.
     */
    public boolean visible = false;
    protected String patheffectname;

    /**
     * Position and size as fractions of the design target size, kept so the pixel layout can be
     * rebuilt for any parent size.
     */
    private double scaleX;
    private double scaleY;
    private double scaleW;
    private double scaleH;

    private String Version = "1.0";
    public String Identifier = "";
    /**
     * Empty for a top-level object; when set, it is inserted into sync messages and passed on to
     * Ver3 panels.
     */
    public String parentIdentifier = "";
    /**
     * Page number that leads each sync message and is copied to each Ver3 panel.
     */
    public int page;

    /**
     * Created only when Config.clickHighlight is on at construction; otherwise it stays null.
     */
    private ImageView highlightView;
    /**
     * nanoTime of the last ACTION_DOWN, used to tell a quick tap from a long hold.
     */
    long downTime;

    IntroductionViewVer3 introductionView;
    /**
     * Handed to each new Ver3 panel before it starts.
     */
    public List<VideoObjectInterface> VideoObjectListV2;

    /**
     * An empty value means no sound plays when the panel opens.
     */
    private String audioPathFileName = "";

    /**
     * Holds this object so the anonymous listeners and new panels can be given their owner.
     */
    IntroductionObject introductionObject;
    
    Context context;
    
    public IntroductionObject(Context context)
    {
        super(context);
        introductionObject = this;
        this.context = context;
        // The highlight is built after super(context) because it is added as a child of this view.
        if (Config.clickHighlight) {
            initailHighlightView();
        }
    }

    private void initailHighlightView() {
        highlightView = new ImageView(context);
        highlightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        highlightView.setImageBitmap(LoadAssetsImage.loadBitmap("clickhighlight.png"));
        // The highlight fills this view, centered, and starts hidden until ClickOperation shows it
        // on touch.
        RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parmas.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(highlightView, parmas);
        highlightView.setVisibility(View.GONE);
    }


    @Override
    public void initial(int parentWidth, int parentHeight)
    {
        super.initial(parentWidth, parentHeight);
        // The parent size must be stored before parseXml, which multiplies it by the scale ratios.
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.parseXml();
    }

    public void setParentView(ViewGroup parentView)
    {
        this.parentView = parentView;
    }

    public void setVideoObjectListV2(List<VideoObjectInterface> videoObjectListV2){
        this.VideoObjectListV2 = videoObjectListV2;
    }
    @Override
    public void parseXml()
    {
        super.parseXml();

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Ratios divide the bounds by the design size, and outX or outY is added to the position
        // only. Example: location X 100, outX 20 and target width 1200 give scaleX 0.1, so a 600
        // px parent gets a left margin of 60.
        scaleX = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) + outX) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        scaleY = (Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) + outY) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
        scaleW = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        scaleH = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

        // The int casts truncate, so margins and sizes round down to whole pixels.
        layoutParams.leftMargin = (int) (parentWidth * scaleX);
        layoutParams.topMargin = (int) (parentHeight * scaleY);
        layoutParams.width = (int) (parentWidth * scaleW);
        layoutParams.height = (int) (parentHeight * scaleH);
        this.setLayoutParams(layoutParams);

        if (attributeDictionary.containsKey("Rotate")) {
            // The Rotate value is in degrees, as View.setRotation expects.
            this.setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
        }

        if (attributeDictionary.containsKey("AudioPathFileName")) {
            audioPathFileName = attributeDictionary.get("AudioPathFileName").toString();
        }

        // Version is set only when present; a missing "Version" stays "1.0", as in IntroductionView.
        if (attributeDictionary.get("Version") != null) {
            Version = attributeDictionary.get("Version").toString();
        }
        if (attributeDictionary.get("Identifier") != null) {
            Identifier = attributeDictionary.get("Identifier").toString();
        }
        // AR defaults to 0 when absent; only the value 1 selects the AR handler.
        int AR = 0;
        if(attributeDictionary.get("AR")!=null){
            AR = Integer.parseInt(attributeDictionary.get("AR").toString());
        }
        setTag(Identifier);
        // Handler choice, in order: 3.0 with AR 1 gets the AR click listener, then 3.0 with click
        // highlight gets a touch listener, then plain 3.0 gets the Ver3 click listener, and any
        // other version gets the older addIntroductionView.
        if(Version.equals("3.0")){
            if (AR == 1) {
                setOnClickListener(addIntroductionViewAR);
            } else if (Config.clickHighlight) {
                setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // The highlight shows on press and hides on release, wherever the finger
                        // lifts.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            downTime = System.nanoTime();
                            ClickOperation.showHighLight(highlightView);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            ClickOperation.hideHighLight(highlightView);
                            // A release counts as a tap only inside the view's laid-out size and
                            // under 500 ms after the press; dividing the nanoTime gap by 1000000
                            // gives milliseconds, so a 620 ms hold is ignored.
                            if (event.getX() > -1 && event.getX() <= v.getLayoutParams().width && event.getY() > -1 && event.getY() <= v.getLayoutParams().height && (System.nanoTime() - downTime) / 1000000 < 500) {
                                v.setTag(Identifier);
                                if (visible == false) {
                                    openIntroductionViewVer3(true);
                                } else {
                                    closeIntroductionViewVer3(true);
                                }
                            }
                        }
                        // Returning true consumes the whole gesture, so no click listener fires
                        // for this view.
                        return true;
                    }
                });

            } else {
                setOnClickListener(addIntroductionViewVer3);
            }
        }else {
            setOnClickListener(addIntroductionView);
        }
    }

    @Override
    public void reScaling(int parentWidth,int parentHeight) {
        super.reScaling(parentWidth,parentHeight);
        // Pixels are recomputed from the stored ratios rather than by scaling old pixels, so
        // repeated rescales don't drift from truncation.
        this.layoutParams.leftMargin = (int) (parentWidth * scaleX);
        this.layoutParams.topMargin = (int) (parentHeight * scaleY);
        this.layoutParams.width = (int) (parentWidth * scaleW);
        this.layoutParams.height = (int) (parentHeight * scaleH);
        // The outer parent size scales by the new-to-old ratio, so this must run before
        // parentWidth is overwritten below. Example: outer 800, old 400 and new 600 give 1200.
        this.outParentWidth *= (float)parentWidth / this.parentWidth;
        this.outParentHeight *= (float)parentHeight / this.parentHeight;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
    }

    public void openIntroductionViewVer3(boolean synced)
    {
        DebugMessage.functionLog(DEV, "openIntroductionViewVer3");

        // Does nothing when a panel is already visible, so repeated calls cannot stack panels.
        if (!visible)
        {
            // Other music is kept and stopped before the panel's own sound plays; any failure is
            // only logged, so the panel still opens.
            if ((audioPathFileName != null) && !audioPathFileName.equals("")) {
                try {
                    Main.controller.keepAllMusicAndStop();
                    Main.controller.additionMusicController.loadSound(audioPathFileName);
                    Main.controller.additionMusicController.playSound(false);
                } catch (Exception e) {
                    DebugMessage.errorLog(DEV, "openIntroductionViewVer3", "AdditionalBackgroundMusic Exception = " + e.getMessage());
                }
            }

            Main.controller.currentProcedureSlice().playAnimation(animationName);

            // Clears earlier panels: Ver3 panels are released, and older IntroductionView panels
            // get message 2 on their picture scroller's handler and are removed from parentView.
            for(int i=0;i<parentView.getChildCount();i++)
            {
                if(parentView.getChildAt(i) instanceof IntroductionViewVer3)
                {
                    ((IntroductionViewVer3)parentView.getChildAt(i)).release();
                }else if(parentView.getChildAt(i) instanceof IntroductionView)
                {
                    Message msg = new Message();
                    if(((IntroductionView)parentView.getChildAt(i)).pictureScrollObject != null) {
                        msg.what = 2;
                        ((IntroductionView) parentView.getChildAt(i)).pictureScrollObject.mHandler.sendMessage(msg);
                    }

                    parentView.removeViewAt(i);
                }
            }

            // The new panel joins parentView first, then gets page, owner, offsets, outer size,
            // attributes and level before initial runs with this object's parent size and
            // startAction begins it.
            introductionView = new IntroductionViewVer3(context);
            introductionView.imageSection = imageSection;
            parentView.addView(introductionView);

            introductionView.page = page;
            introductionView.imageSection = imageSection;
            introductionView.introductionObject = this;
            introductionView.parentIdentifier = parentIdentifier;
            introductionView.setParentView(this.parentView);
            introductionView.setOutXY(outX, outY);
            introductionView.setOutParent(outParentWidth, outParentHeight);
            introductionView.setAttributeDictionary(attributeDictionary);
            introductionView.setLevel(level);
            introductionView.initial(parentWidth, parentHeight);
            introductionView.setIntro(introductionObject);
            introductionView.setVideoObjectListV2(VideoObjectListV2);
            introductionView.startAction();
            // TAP is the message that startSync on a receiving screen acts on to open the same
            // panel.
            sendBookSyncMessage("TAP");
            visible = true;

        }
    }

    public void closeIntroductionViewVer3(boolean synced) {
        if (visible) {

            // Same clearing as on open; the closed panel's reference is dropped afterwards.
            for(int i=0;i<parentView.getChildCount();i++)
            {
                if(parentView.getChildAt(i) instanceof IntroductionViewVer3)
                {
                    ((IntroductionViewVer3)parentView.getChildAt(i)).release();
                }else if(parentView.getChildAt(i) instanceof IntroductionView)
                {
                    Message msg = new Message();
                    if(((IntroductionView)parentView.getChildAt(i)).pictureScrollObject != null) {
                        msg.what = 2;
                        ((IntroductionView) parentView.getChildAt(i)).pictureScrollObject.mHandler.sendMessage(msg);
                    }

                    parentView.removeViewAt(i);
                }
            }
            introductionView = null;

            // CLOSE is sent only when a panel was visible, since the whole body is guarded.
            sendBookSyncMessage("CLOSE");

            visible = false;
        }
    }


    /**
     * Layer level passed on to each new Ver3 panel; it defaults to 1.
     */
    public int level = 1;

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Offset added to the bounds location in parseXml, so setOutXY must run before initial to
     * affect the position.
     */
    double outX = 0;
    double outY = 0;

    @Override
    public void setOutXY(double x, double y)
    {
        outX = x;
        outY = y;
    }

    /**
     * Outer parent size, forwarded to each Ver3 panel and rescaled in reScaling.
     */
    public int outParentWidth = 0;
    public int outParentHeight = 0;

    public void setOutParent(int parentWidth, int parentHeight)
    {
        this.outParentWidth = parentWidth;
        this.outParentHeight = parentHeight;
    }

    @Override
    public void sendBookSyncMessage(String msg) {
        // Sends only when screen sync is enabled and this device is the sender or is observable.
        if ((Config.screenSynchronousEnable == true)
            && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
            || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
            // The message is page,parent,id,action when nested, such as 3,P1,I2,TAP, and
            // page,id,action otherwise, such as 3,I2,TAP.
            if(!(parentIdentifier.equals(""))){
                DebugMessage.informationLog(DEV, "sendBookSyncMessage", page+","+parentIdentifier + "," + Identifier + "," + msg);
                Main.controller.sendBookSyncMessage(page+","+parentIdentifier + "," + Identifier + "," + msg);
            }else {
                DebugMessage.informationLog(DEV, "sendBookSyncMessage", page+","+Identifier + "," + msg);
                Main.controller.sendBookSyncMessage(page+","+Identifier + "," + msg);
            }
        }
    }

    @Override
    public void startSync(String params) {
        DebugMessage.informationLog(DEV, "startSync", "params=" + params);
        // Only version 3.0 objects react to sync messages.
        if(Version.equals("3.0"))
        {
            if(params.equals("TAP")){
                // visible is first forced to the opposite state so the open or close guard lets
                // the received action through, whatever the local state was.
                this.visible = false;
                openIntroductionViewVer3(false);
            }else if(params.equals("CLOSE")){
                this.visible = true;
                closeIntroductionViewVer3(false);
            }else if(introductionView!=null) {
               introductionView.startSync(params);

            }
        }
    }
    @Override
    public String getIdentifier(){
        return Identifier;
    }

    @Override
    public int getLayerIndex() {
        // A missing LayerIndex gives 0.
        return attributeDictionary.containsKey("LayerIndex") ?
                Integer.parseInt(attributeDictionary.get("LayerIndex").toString()) : 0;
    }

    /**
     * Handler for versions other than 3.0. When hidden, it asks the controller to release
     * introduction views, then builds an IntroductionView sized to parentView's current size and
     * sets visible. When visible, it builds and adds a panel the same way and clears visible.
     */
    public View.OnClickListener addIntroductionView = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            if (!visible)
            {
                Main.controller.releaseIntroductionView();
                view.setTag(Identifier);
                IntroductionView introductionView = new IntroductionView(context);
                introductionView.setAttributeDictionary(attributeDictionary);
                introductionView.initial(parentView.getWidth(), parentView.getHeight());
                introductionView.setParentView(parentView);
                introductionView.setIntro(introductionObject);
                parentView.addView(introductionView);
                visible = true;
            }
            else
            {
                IntroductionView introductionView = new IntroductionView(context);
                introductionView.setAttributeDictionary(attributeDictionary);
                introductionView.initial(parentView.getWidth(), parentView.getHeight());
                introductionView.setParentView(parentView);
                introductionView.setIntro(introductionObject);
                parentView.addView(introductionView);
                visible = false;
            }
        }
    };
    /**
     * Click handler for version 3.0 without the touch path; it flashes the highlight when enabled,
     * then toggles the panel and sends the matching sync message.
     */
    public View.OnClickListener addIntroductionViewVer3 = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            view.setTag(Identifier);
            if (Config.clickHighlight) {
                ClickOperation.playClickHighLight(highlightView);
            }
            if (visible == false) {
                openIntroductionViewVer3(true);
            } else {
                closeIntroductionViewVer3(true);
            }
        }
    };

    public View.OnClickListener addIntroductionViewAR = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {

        }
    };
}
