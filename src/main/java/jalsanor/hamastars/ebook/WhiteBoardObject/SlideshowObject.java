/*
 * Shows a slideshow of images inside a page. It reads its placement and playback settings from an
 * attribute dictionary, sizes itself relative to the parent, and loads the images on a background
 * thread. A handler then builds the image views on the constructing thread and starts playback.
 * Images advance on a timer thread, on a single tap or on a fling, depending on the play mode, and
 * can crossfade through two stacked image views. In edit mode a long press drags the view, two
 * fingers scale and rotate it, and lifting clamps it into the parent. Image and fullscreen changes
 * are broadcast as "page,identifier,payload" sync messages, and startSync applies incoming ones.
 * setAttributeDictionary and imageSection must be set before intital.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FullScreenViewController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class SlideshowObject extends RelativeLayout implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ScaleAbleObject, ReleaseAbleObject, SyncAbleObject, UserCreateObject, LayerAbleChangedObject, ActionObject{

    private final String DEV = "SlideshowObject";
    /**
     * Must be assigned before intital, because parseXml calls setClipChildren on it; a single tap
     * in edit mode also passes it to the layer change view.
     */
    public ImageSection imageSection = null;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Holds the image views and carries the rotation, so this view's own margins and size stay an
     * unrotated box that the drag, clamp and hit-test code can compute with.
     */
    private RelativeLayout baseLayout = null;
    Context context;
    private int page;
    /**
     * Source of every placement and playback setting; getAttribute and setLayerIndex also write
     * back into this same map.
     */
    protected HashMap<String , Object > attributeDictionary;
    private int parentWidth = 0;
    private int parentHeight = 0;
    private boolean editEnable = false;
    private String identifier;
    /**
     * Created only when editEnable is true, and kept in step by reScaling; hitTest intersects the
     * eraser rectangle with it.
     */
    private Rect thisRect;
    /**
     * Position and size as fractions of the parent size, so reScaling can rebuild pixel values for
     * any parent. For example, X 100 over an initial width of 1000 gives 0.1, which is a left
     * margin of 204 on a 2048-wide parent.
     */
    private double scaledX;
    private double scaledY;
    private double scaledWidthRate;
    private double scaledHeightRate;
    private boolean shouldDelete;
    private float scaleRate;
    /**
     * Width and height fractions captured when a pinch starts, so each move multiplies the size at
     * pinch start rather than compounding on the last move.
     */
    private double currentScaledWidthRate;
    private double currentScaledHeightRate;
    /**
     * Margins where the view last came to rest; ACTION_DOWN uses them to find the parent's screen
     * offset.
     */
    private int iniLeftMargin;
    private int iniTopMargin;
    /**
     * Raw screen coordinates of the previous touch event, so a drag moves by the change since the
     * last move.
     */
    private float currentRawX;
    private float currentRawY;
    /**
     * While false, a spinner is added during loading and removed when loading ends.
     */
    private boolean loadV2 = false;
    private ProgressBar progressBarInverse;
    private RelativeLayout.LayoutParams proLayoutInverse;

    /**
     * Defaults used when the dictionary lacks a key. playMode is compared with "Auto", "Tap" and
     * "Swipe", autoplayInterval is parsed as milliseconds on every timer pass, and "Fadeout"
     * enables the crossfade of fadeoutInterval milliseconds.
     */
    private String playMode = "Auto";
    private String autoplayInterval = "500";
    private String cutscenes = "Fadeout";
    private int fadeoutInterval = 500;
    private boolean looping = true;

    /**
     * Stays null until the loader thread finishes; holds only the images whose files were found.
     */
    private BitmapDrawable[] bitmapDrawableList;
    /**
     * Shows the current image. The Out view is added after it and so is drawn above it, where it
     * shows the previous image fading away.
     */
    private ImageView imageViewForFadeoutIn;
    private RelativeLayout.LayoutParams relativeLayoutParams;
    private ImageView imageViewForFadeoutOut;
    private FullScreenViewController fullScreenViewController;
    private GestureDetector gestureDetector = null;
    /**
     * NONE, DRAG after a long press, or ZOOM after a second finger goes down in edit mode;
     * ACTION_UP resets it to NONE.
     */
    private int mode = NONE;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int currentImageIndex = 0;
    /**
     * Screen position of the parent's origin, found on ACTION_DOWN; the pinch uses it to turn raw
     * screen points back into margins.
     */
    private double modifypositionX = 0;
    private double modifypositionY = 0;
    private float originalDistanceBetweenTwoTouchPoints = 1.0f;//用來評估兩指頭所變得移動距離
    private PointF originalMiddlePointsBetweenTwoTouchPoints = new PointF();//兩指出原本的中心點位置
    private PointF middlePointBetweenTwoTouchPoints = new PointF();
    /**
     * Read by the timer thread as its loop condition. startAction sets it and stopAction clears
     * it.
     */
    private boolean isAutoPlaying = false;
    /**
     * Rotation of baseLayout and the angle of the finger line, both captured at pinch start; each
     * move adds the change in finger angle to the starting rotation.
     */
    private double initailAngle = 0;
    private double currentAngleOfPoints = 0;
    private double originalPointsAngle = 0;
    private double angleDiff = 0;

    /**
     * Maps each image file name to its index. updateImage looks up the name for outgoing sync
     * messages, and jumpToImagePath looks up the index for incoming ones.
     */
    private HashMap<String, Integer> XFileNameDic;
    /**
     * Self reference for the anonymous Handler and Thread, where "this" would mean the inner
     * object.
     */
    private SlideshowObject slideshowObject;
    private Thread autoPlayingThread;
    private AutoPlayingRunnable autoPlayingRunnable;
    /**
     * The edit state is captured once here into editEnable, while the touch code reads
     * GlobalSetting.isEditBook directly at event time.
     */
    public SlideshowObject(Context context)
    {
        super(context);
        DebugMessage.functionLog(DEV, "SlideshowObject");
        this.context = context;
        slideshowObject = this;
        baseLayout = new RelativeLayout(context);
        this.addView(baseLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        XFileNameDic = new HashMap<String, Integer>();
        if(GlobalSetting.isEditBook == true)
        {
            editEnable = true;
        }
    }

    @Override
    public void setAttributeDictionary(HashMap<String, Object> dictionary)
    {
        attributeDictionary = dictionary;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public int getPage() {
        return this.page;
    }

    /**
     * Stores the parent size that every fraction is measured against, then lays out and starts
     * loading. Because a Thread can be started only once, a second call makes
     * loadImageThread.start throw IllegalThreadStateException.
     */
    public void intital(int width, int height)
    {
        this.parentWidth = width;
        this.parentHeight = height;
        parseXml();

    }

    public void parseXml()
    {
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Every Bounds and InitialTargetSize key must be present and numeric, or parsing throws.
        // Each fraction divides by the size the bounds were authored against.
        scaledX = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString()) /Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
        scaledY = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString()) /Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());

        scaledWidthRate = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Width").toString());
        scaledHeightRate = Double.parseDouble(this.attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) / Double.parseDouble(this.attributeDictionary.get("InitialTargetSize.Height").toString());

        DebugMessage.informationLog(DEV, "parseXml", this.attributeDictionary.toString());

        // Fractions scale back to the current parent and are truncated to int; for example, 0.25 ×
        // 1023 gives 255.
        layoutParams.leftMargin = (int) (parentWidth * scaledX);
        layoutParams.topMargin = (int) (parentHeight * scaledY);
        layoutParams.width = (int) (parentWidth * scaledWidthRate);
        layoutParams.height = (int) (parentHeight * scaledHeightRate);
        // give a large value to margin right , then it will be always decrease (prevent from extending margin)
        layoutParams.rightMargin = -Integer.MAX_VALUE;
        layoutParams.bottomMargin = -Integer.MAX_VALUE;
        // Rotation goes on baseLayout only, so the images turn inside an unrotated box.
        if(this.attributeDictionary.containsKey("Rotate"))
        {
            baseLayout.setRotation(Float.parseFloat(this.attributeDictionary.get("Rotate").toString()));
        }
        // Identifier must be present, since it tags every outgoing sync message.
        identifier = attributeDictionary.get("Identifier").toString();
        if(editEnable)
        {
            thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);
            iniLeftMargin = layoutParams.leftMargin;
            iniTopMargin = layoutParams.topMargin;
        }

        // A 50×50 spinner is centred by offsetting it half its size from the centre; for example,
        // a width of 400 gives a left margin of 175.
        if(!loadV2) {
            progressBarInverse = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
            proLayoutInverse = new RelativeLayout.LayoutParams(50, 50);
            proLayoutInverse.topMargin = layoutParams.height / 2 - 25;
            proLayoutInverse.leftMargin = layoutParams.width / 2 - 25;
            progressBarInverse.setLayoutParams(proLayoutInverse);
            this.addView(progressBarInverse);
        }
        this.setLayoutParams(layoutParams);

        // Only "true" or "1" keep looping on; any other value turns it off.
        if(attributeDictionary.containsKey("Looping")){
            looping = attributeDictionary.get("Looping").toString().equals("true") || attributeDictionary.get("Looping").toString().equals("1");
        }
        if(attributeDictionary.containsKey("PlayMode")){
            playMode = attributeDictionary.get("PlayMode").toString();
        }
        if(attributeDictionary.containsKey("AutoplayInterval")){
            autoplayInterval = attributeDictionary.get("AutoplayInterval").toString();
        }
        if(attributeDictionary.containsKey("Cutscenes")){
            cutscenes = attributeDictionary.get("Cutscenes").toString();
        }
        // Lets this view draw past the section's bounds, for example while it is dragged or
        // rotated.
        imageSection.setClipChildren(false);
        loadImageThread.start();
    }

    /**
     * Created with the object, but started only from parseXml. For each entry of XFileNameList it
     * checks for the named file, or else for the same name with a .dat extension, and in both
     * cases loads the image by its original name. Missing files are skipped. If the list is
     * absent, or anything throws, nothing is posted and the spinner stays.
     */
    private Thread loadImageThread = new Thread() {
        @Override
        public void run() {
            // Background priority keeps decoding from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            ArrayList arrayList = (ArrayList) attributeDictionary.get("XFileNameList");
            if (arrayList == null) {
                return;
            }
            File file;
            int count = arrayList.size();
            List<BitmapDrawable> bitmapList = new ArrayList<BitmapDrawable>();

            try {
                for (int i = 0; i < count; i++) {
                    // attribute: XFileName
                    String xFileName = ((HashMap<String, Object>) arrayList.get(i)).get("XFileName").toString();
                    file = new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + xFileName);
                    if (file.exists()) {
                        Bitmap bitmap = Main.loader.LoadImage(xFileName);
                        bitmapList.add(new BitmapDrawable(null, bitmap));
                    } else {
                        // Swaps the extension, so "a.png" becomes "a.dat". A name without a dot
                        // makes substring throw, which ends the whole load in the catch below.
                        file = new File(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + xFileName.substring(0, xFileName.lastIndexOf(".")) + ".dat");
                        if (file.exists()) {
                            Bitmap bitmap = Main.loader.LoadImage(xFileName);
                            bitmapList.add(new BitmapDrawable(null, bitmap));
                        }
                    }// read file if exist or not
                }

                // The array is published before the message is sent, so the handler sees the
                // loaded images.
                bitmapDrawableList = new BitmapDrawable[bitmapList.size()];
                for (int i = 0; i < bitmapList.size(); i++) {
                    bitmapDrawableList[i] = bitmapList.get(i);
                    if (Config.isPictureScrollDetailEnable) {
                        XFileNameDic.put(((HashMap<String, Object>) arrayList.get(i)).get("XFileName").toString(), i);
                    } else {
                        XFileNameDic.put(((HashMap<String, Object>) arrayList.get(i)).get("XFileName").toString(), i);
                    }
                }

                bitmapList.clear();
                sendMessage("Load_Complete");
            } catch (Exception exception) {
            }
        }
    };

    /**
     * Wraps the string under the key "data", which is the key the handler reads.
     */
    private void sendMessage(String data)
    {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        message.setData(bundle);
        imageLoadingHandler.sendMessage(message);
    }

    /**
     * Created without a Looper argument, so it runs on the thread that constructs this object and
     * not on the loader thread. All view setup after loading happens here.
     */
    private Handler imageLoadingHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.getData().get("data").toString().equals("Load_Complete")) {
                currentImageIndex = 0;
                // The detector is created only now, so before loading ends onTouchEvent falls back
                // to super. Since this object also implements OnDoubleTapListener, GestureDetector
                // registers it for double taps as well.
                gestureDetector = new GestureDetector(context , (GestureDetector.OnGestureListener)slideshowObject);
                // Shares the same layoutParams object that the drag and pinch code edits.
                fullScreenViewController = new FullScreenViewController(layoutParams);
                fullScreenViewController.setThisLayout(slideshowObject);

		        imageViewForFadeoutIn = new ImageView(context);
                imageViewForFadeoutIn.setScaleType(ImageView.ScaleType.FIT_XY);
                // This shows the first image straight away, or nothing if no image was loaded.
                imageViewForFadeoutIn.setImageDrawable(bitmapDrawableList.length > 0 ? bitmapDrawableList[0] : null);

                relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                baseLayout.addView(imageViewForFadeoutIn, relativeLayoutParams);

                // The second view exists only in Fadeout mode, and nextPage touches it only in
                // that mode.
                if(cutscenes.equals("Fadeout") == true) {
                    imageViewForFadeoutOut = new ImageView(context);
                    imageViewForFadeoutOut.setScaleType(ImageView.ScaleType.FIT_XY);
                    baseLayout.addView(imageViewForFadeoutOut, relativeLayoutParams);
                }

                if(!loadV2) {
                    slideshowObject.removeView(progressBarInverse);
                }
                // Starts only if this object's page is the current slice.
                startAction();
            }
            else if (msg.getData().get("data").toString().equals("Load_Failed")) {
                if(!loadV2) {
                    slideshowObject.removeView(progressBarInverse);
                }
            }
        }
    };

    /**
     * Shows currentImageIndex and, when this device sends or is observable for screen sync, finds
     * the file name for that index and broadcasts it. For example, page 3 showing "a.png" sends
     * "3,id,XFileName:a.png". Before loading, or with an index past the end, the image is cleared.
     */
    public void updateImage(){
        if(bitmapDrawableList != null && bitmapDrawableList.length > currentImageIndex) {
            imageViewForFadeoutIn.setImageDrawable(bitmapDrawableList[currentImageIndex]);
            if(Config.screenSynchronousEnable == true && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
                Iterator<String> iterator = XFileNameDic.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    int index = XFileNameDic.get(key);
                    if (index == currentImageIndex) {
                        Main.controller.sendBookSyncMessage(this.page + "," + identifier + "," + "XFileName:" + key);
                    }
                }
            }
        }
        else{
            imageViewForFadeoutIn.setImageDrawable(null);
        }

    }

    /**
     * Each message advances one image on the constructing thread; exceptions are swallowed so the
     * timer loop keeps running.
     */
    private Handler autoPlayingHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                nextPage();
            }
            catch(Exception ex){
            }
        }
    };

    /**
     * Sleeps, then posts one advance, for as long as isAutoPlaying holds. With the defaults of 500
     * and Fadeout, each pass sleeps 500 + 500 = 1000 ms, so a 500 ms fade is followed by 500 ms of
     * a still image. An interrupt from stopAction ends the sleep early, and the loop then checks
     * the flag again.
     */
    private class AutoPlayingRunnable implements Runnable {

        private int playingInterval;

        @Override
        public void run() {
            while (isAutoPlaying) {
                try {
                    if(autoplayInterval != null) {
                        playingInterval = Integer.parseInt(autoplayInterval);
                    }
                    else{
                        playingInterval = 500;
                    }
                    if(cutscenes.equals("Fadeout") == true){
                        playingInterval += fadeoutInterval;
                    }
                    Thread.sleep(playingInterval);
                    // use message to send message
                    Message msg = new Message();
                    autoPlayingHandler.sendMessage(msg);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Needs a loaded, non-empty list. With looping, the index wraps: with three images, 2 goes to
     * 0. Without looping, it stops at the last image. When the index cannot move, Auto mode stops
     * the timer, while Tap and Swipe simply do nothing.
     */
    private void nextPage()
    {
        int newImageIndex = currentImageIndex;
        if(looping){
            newImageIndex = (currentImageIndex + 1) % bitmapDrawableList.length;
        }
        else{
            newImageIndex = Math.min(currentImageIndex + 1, bitmapDrawableList.length - 1);
        }
        if(currentImageIndex != newImageIndex){
            if(cutscenes.equals("Fadeout") == true) {
                // The Out view takes the old image and fades from 1 to 0, while the In view takes
                // the new one and fades from 0 to 1, both over fadeoutInterval. fillAfter keeps
                // the Out view transparent until the next change.
                imageViewForFadeoutOut.setAlpha(1.0f);
                AlphaAnimation alphaAnimationOut = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimationOut.setDuration(fadeoutInterval);
                alphaAnimationOut.setFillAfter(true);
                imageViewForFadeoutOut.setImageDrawable(bitmapDrawableList[currentImageIndex]);
                imageViewForFadeoutOut.startAnimation(alphaAnimationOut);

                imageViewForFadeoutIn.setAlpha(1.0f);
                AlphaAnimation alphaAnimationIn = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimationIn.setDuration(fadeoutInterval);
                alphaAnimationIn.setFillAfter(true);
                imageViewForFadeoutIn.setImageDrawable(bitmapDrawableList[newImageIndex]);
                imageViewForFadeoutIn.startAnimation(alphaAnimationIn);
            }
            // updateImage sets the same drawable again and sends the sync message for the new
            // index.
            currentImageIndex = newImageIndex;
            updateImage();
        }
        else if (playMode.equals("Auto")){
            stopAction();
        }
    }

    /**
     * Only in edit mode, and not during a pinch. The zero-length, fill-after half alpha marks the
     * view as picked up until ACTION_UP clears the animation.
     */
    public void onLongPress(MotionEvent motionEvent)
    {
        if(GlobalSetting.isEditBook == true && mode != ZOOM) {
            mode = DRAG;
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f , 0.5f);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            this.startAnimation(alphaAnimation);
        }
    }

    public boolean onDoubleTap(MotionEvent motionEvent)
    {
        doubleTapAction();
        return true;
    }

    /**
     * Tap mode advances one image; edit mode then opens the layer change view for this view and
     * its section.
     */
    public boolean onSingleTapConfirmed(MotionEvent motionEvent)
    {
        if(playMode.equals("Tap")){
            nextPage();
        }
        if(GlobalSetting.isEditBook == true) {
            Main.controller.layerChangeView.setView(this);
            Main.controller.layerChangeView.setImageSection(this.imageSection);
            Main.controller.layerChangeView.show();
        }
        return false;
    }

    public boolean onSingleTapUp(MotionEvent motionEvent)
    {
        return true;
    }

    public void onShowPress(MotionEvent motionEvent)
    {
        return;
    }

    /**
     * Any fling advances, in any direction.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if(playMode.equals("Swipe")){
            nextPage();
        }
        return false;
    }

    /**
     * Returning true claims the gesture, so the detector goes on to receive the rest of the event
     * stream.
     */
    public boolean onDown(MotionEvent ev)
    {
        return true;
    }

    public boolean onDoubleTapEvent(MotionEvent motionEvent)
    {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return true;
    }



    /**
     * Lets the fullscreen controller handle the double tap, then reads pictureFullscreenMode. When
     * syncing, it sends NORMAL_MODE if the mode is origin and FULLSCREEN_MODE for any other value.
     */
    private void doubleTapAction()
    {
    	fullScreenViewController.doubleTapEvent();
    	if(GlobalSetting.pictureFullscreenMode == GlobalSetting.VideoFullScreenMode.origin)
        {
            if(Config.screenSynchronousEnable == true && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
            {
                Main.controller.sendBookSyncMessage(this.page + "," + identifier + "," + "NORMAL_MODE");
            }
        }
        else
        {
            if(Config.screenSynchronousEnable == true && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable))
            {
                Main.controller.sendBookSyncMessage(this.page + "," + identifier + "," + "FULLSCREEN_MODE");
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Masking with ACTION_MASK removes the pointer index bits, so ACTION_POINTER_DOWN matches no
        // matter which finger went down second.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            // Page scrolling is off from the first touch until ACTION_UP, so dragging this view
            // does not scroll the page.
            case MotionEvent.ACTION_DOWN://第一隻手指按到螢幕時
            {
                Main.ScrollView.setScrollEnable(false);
                currentRawX = event.getRawX();
                currentRawY = event.getRawY();
                if(GlobalSetting.isEditBook) {
                    // rawX − x is the screen x of this view's left edge, and subtracting the
                    // margin gives the parent's. For example, raw 500, local 50 and margin 300
                    // give 150.
                    modifypositionX = event.getRawX() - event.getX() - iniLeftMargin;
                    modifypositionY = event.getRawY() - event.getY() - iniTopMargin;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN://已經有一隻手指在螢幕上，這時第二隻手指也按到螢幕時
            {
                if(GlobalSetting.isEditBook) {
                    // Captures the baseline for the pinch: finger distance, local midpoint, sizes,
                    // current rotation and finger angle. Every move is measured against these
                    // values.
                    originalDistanceBetweenTwoTouchPoints = distanceBetweenTwoTouchPoints(event);

                    mode = ZOOM;

                    currentScaledWidthRate = scaledWidthRate;
                    currentScaledHeightRate = scaledHeightRate;

                    setMiddlePointBetweenTwoTouchPoints(originalMiddlePointsBetweenTwoTouchPoints, event);
                    initailAngle = baseLayout.getRotation();
                    currentAngleOfPoints = Utility.getAngle(new Point((int) event.getX(0), (int) event.getY(0)), new Point((int) event.getX(1), (int) event.getY(1)));
                    originalPointsAngle = currentAngleOfPoints;
                    angleDiff = 0;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE://手指在螢幕上移動時
                if(mode == DRAG)
                {
                    // Delta since the previous move; for example, raw x going from 400 to 412
                    // moves the margin right by 12.
                    int xPoint = (int) (event.getRawX() - currentRawX);
                    int yPoint = (int) (event.getRawY() - currentRawY);

                    currentRawX = event.getRawX();
                    currentRawY = event.getRawY();


                    layoutParams.topMargin += yPoint;
                    layoutParams.leftMargin += xPoint;
                    iniLeftMargin = layoutParams.leftMargin;
                    iniTopMargin = layoutParams.topMargin;

                    // The fractions follow the new margins, so reScaling and getAttribute keep the
                    // dragged position.
                    scaledX = (double) layoutParams.leftMargin / (double) parentWidth;
                    scaledY = (double) layoutParams.topMargin / (double) parentHeight;


                    requestLayout();
                }
                else if (mode == ZOOM && event.getPointerCount() > 1)
                {
                    // Ratio of the current finger spacing to the spacing at pinch start; 100 px
                    // growing to 150 px gives 1.5.
                    scaleRate = distanceBetweenTwoTouchPoints(event) / originalDistanceBetweenTwoTouchPoints;

                    setRawMiddlePointBetweenTwoTouchPoints(middlePointBetweenTwoTouchPoints, event);

                    // Keeps the content point that was under the fingers' midpoint under it while
                    // scaling. For example, raw midpoint 450, local start midpoint 100 × 1.5 and
                    // parent offset 150 give a margin of 150.
                    layoutParams.leftMargin = (int)(middlePointBetweenTwoTouchPoints.x - originalMiddlePointsBetweenTwoTouchPoints.x * scaleRate - modifypositionX);
                    layoutParams.topMargin = (int)(middlePointBetweenTwoTouchPoints.y - originalMiddlePointsBetweenTwoTouchPoints.y * scaleRate - modifypositionY);
                    scaledWidthRate = currentScaledWidthRate * scaleRate;
                    scaledHeightRate= currentScaledHeightRate * scaleRate;
                    scaledX = (double) layoutParams.leftMargin / (double) parentWidth;
                    scaledY = (double) layoutParams.topMargin / (double) parentHeight;

                    // The parent size is unchanged, so this only turns the new fractions into
                    // pixels and requests layout.
                    reScaling(parentWidth , parentHeight);
                    // calculate rotation

                    currentAngleOfPoints = Utility.getAngle(new Point((int) event.getX(0), (int) event.getY(0)), new Point((int) event.getX(1), (int) event.getY(1)));
                    // Adding 360 before the modulo keeps the result in 0–359; for example, a start
                    // of 350 and a current 10 give 20.
                    angleDiff = (currentAngleOfPoints - originalPointsAngle + 360) % 360;

                    baseLayout.setRotation((float)((initailAngle + angleDiff + 360) % 360));
                    // Returns early so the detector does not also see pinch moves. A lifting
                    // second finger is not handled, so ZOOM lasts until ACTION_UP, and the pointer
                    // count check keeps a lone finger from zooming.
                    return true;
                }

                break;
            case MotionEvent.ACTION_UP://當螢幕上只有一隻手指按住，此手指放開時
            {
                // If a drag or pinch happened in edit mode, the view is pulled back inside the
                // parent and its resting margins become the new baseline for the next ACTION_DOWN.
                Main.ScrollView.setScrollEnable(true);
                Log.e("mode", "" + mode);
                if (GlobalSetting.isEditBook && mode != NONE) {
                    autoFitToBound();

                    iniLeftMargin = layoutParams.leftMargin;
                    iniTopMargin = layoutParams.topMargin;
                    this.clearAnimation();
                }
                mode = NONE;
                break;
            }
        }

        // Custom handling runs first; the tap, fling and long-press callbacks come from the
        // detector.
        if(gestureDetector != null){
            return gestureDetector.onTouchEvent(event);
        }
        else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Distance between pointers 0 and 1 in view coordinates; offsets of 3 and 4 give 5.
     */
    private float distanceBetweenTwoTouchPoints(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Written into the given point rather than returned, so the pinch reuses the same PointF.
     */
    private void setMiddlePointBetweenTwoTouchPoints(PointF point, MotionEvent event)
    {
        float x = (event.getX(0) +  event.getX(1)) / 2;
        float y = (event.getY(0) +  event.getY(1)) / 2;
        point.set(x, y);
    }

    /**
     * getRawX refers to pointer 0, so adding half the local offset to pointer 1 gives the raw
     * midpoint. For example, raw 400 with local x of 100 and 300 gives 500.
     */
    private void setRawMiddlePointBetweenTwoTouchPoints(PointF point, MotionEvent event)
    {
        PointF offsetPoint = new PointF();
        offsetPoint.x = (event.getX(1) - event.getX(0)) / 2;
        offsetPoint.y = (event.getY(1) - event.getY(0)) / 2;

        float x = event.getRawX() + offsetPoint.x;
        float y = event.getRawY() + offsetPoint.y;
        point.set(x, y);
    }

    /**
     * In edit mode only, and only if the box leaves the parent. It first shrinks to fit while
     * keeping the aspect ratio, then shifts inside. For example, 1200×600 in a 1000×800 parent
     * gives a ratio of min(0.833, 1.333), so the box becomes 1000×500.
     */
    protected void autoFitToBound()
    {
        if(!GlobalSetting.isEditBook) {
            return;
        }

        int newLeftMargin = layoutParams.leftMargin;
        int newTopMargin = layoutParams.topMargin;

        int newWidth = layoutParams.width;
        int newHeight = layoutParams.height;
        if(newLeftMargin < 0 || newLeftMargin + newWidth > parentWidth || newTopMargin < 0 || newTopMargin + newHeight > parentHeight) {
            if(newWidth > parentWidth || newHeight > parentHeight)// if width / height > parent's width / height more than the parent, resize it to fit the size
            {
                double ratio = Math.min((double)parentWidth / (double)newWidth , (double)parentHeight / (double)newHeight);
                newWidth = (int)((double)newWidth * ratio);
                newHeight = (int)((double)newHeight * ratio);
                layoutParams.width = newWidth;
                layoutParams.height = newHeight;
                scaledWidthRate = (double) layoutParams.width / (double) parentWidth;
                scaledHeightRate = (double) layoutParams.height / (double) parentHeight;
            }

            // if pass the boundary, make sure that it is not larger than the parent

            if(newLeftMargin < 0)
            {
                // Negative margins are cleared before the far-edge checks, so a box the same size
                // as the parent ends at 0 on both axes.
                newLeftMargin = 0;
            }
            if(newTopMargin < 0)
            {
                newTopMargin = 0;
            }

            if(newLeftMargin + newWidth > parentWidth)
            {
                newLeftMargin = parentWidth - newWidth;
            }

            if(newTopMargin + newHeight > parentHeight)
            {
                newTopMargin = parentHeight - newHeight;
            }

            layoutParams.leftMargin = newLeftMargin;
            layoutParams.topMargin = newTopMargin;

            // Fractions are updated from the clamped pixels before reScaling rebuilds the pixel
            // values from them.
            scaledX = (double) layoutParams.leftMargin / (double) parentWidth;
            scaledY = (double) layoutParams.topMargin / (double) parentHeight;
            reScaling(parentWidth, parentHeight);
        }
    }


    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * Defaults to 0. The stored value may be a String from parsing or an Integer from
     * setLayerIndex, so it is read through toString.
     */
    public int getLayerIndex()
    {
        if(attributeDictionary.containsKey("LayerIndex") == true) {
            return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
        }
        else
        {
            return 0;
        }
    }

    public void setLayerIndex(int layerIndex)
    {
        attributeDictionary.put("LayerIndex", layerIndex);
    }


    /**
     * Writes pixel bounds together with the current parent size as InitialTargetSize, so parseXml
     * divides them back into the same fractions. For example, X 204 on 2048 gives 0.0996. The
     * rotation is stored as a float.
     */
    @Override
    public HashMap<String, Object> getAttribute()
    {
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
        attributeDictionary.put("InitialTargetSize.Width", this.parentWidth);
        attributeDictionary.put("InitialTargetSize.Height", this.parentHeight);
        attributeDictionary.put("Rotate", baseLayout.getRotation());
        return attributeDictionary;
    }

    /**
     * Set by hitTest or setShouldDelete, and cleared by cancleDelete.
     */
    @Override
    public boolean shouldDelete() {
        return shouldDelete;
    }

    @Override
    public boolean deleteAsk() {
        return true;
    }

    @Override
    public void erase() {

    }

    @Override
    public void setShouldDelete(boolean flag) {
        shouldDelete = flag;
    }

    /**
     * Also removes the 0.7 alpha marker that hitTest applied.
     */
    @Override
    public void cancleDelete() {
        shouldDelete = false;
        this.clearAnimation();
    }

    /**
     * Only in edit mode. Marks the view for deletion when the given rectangle overlaps thisRect,
     * and shows a fixed 0.7 alpha while it is marked.
     */
    @Override
    public void hitTest(Rect rect) {
        if(editEnable) {
            shouldDelete = Rect.intersects(rect, thisRect);
            if (shouldDelete) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0.7f);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillAfter(true);
                this.startAnimation(alphaAnimation);
            } else {
                this.clearAnimation();
            }
        }
    }

    @Override
    public void sendBookSyncMessage(String syncMessage) {

    }

    /**
     * Accepts any message containing "XFileName:" and takes everything after its 10 characters, so
     * "XFileName:a.png" yields "a.png". The fullscreen messages set pictureFullscreenMode first,
     * then run doubleTapAction.
     */
    @Override
    public void startSync(String syncMessage) {
        DebugMessage.informationLog(DEV, "startSync", "params=" + syncMessage);
        if(syncMessage.indexOf("XFileName:") != -1)
        {
            String imagePath = syncMessage.substring(syncMessage.indexOf("XFileName:") + 10 , syncMessage.length());
            jumpToImagePath(imagePath);
        }
        else if(syncMessage.equals("FULLSCREEN_MODE"))
        {
            GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.origin;
            doubleTapAction();
        }
        else if(syncMessage.equals("NORMAL_MODE"))
        {
            GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;
            doubleTapAction();
        }
    }

    @Override
    public void startAction() {
        // Plays only on the current slice, and only when the controller exists.
        if(Main.controller == null || page != Main.controller.CurrentSlice){
            return;
        }

        if(imageViewForFadeoutOut != null)
        {
            // Clears the faded-out previous image so it does not appear when playback resumes.
            imageViewForFadeoutOut.setImageDrawable(null);
        }
        if (playMode.equals("Auto") == true) {
            // The flag guard means repeated calls start only one timer thread.
            if(!isAutoPlaying) {
                isAutoPlaying = true;
                autoPlayingRunnable = new AutoPlayingRunnable();
                autoPlayingThread = new Thread(autoPlayingRunnable);
                autoPlayingThread.start();



            }
        }
    }

    @Override
    public void stopAction() {
        // Interrupting the thread wakes its sleep, and clearing the flag ends its loop. A message
        // already posted can still advance one image.
        autoPlayingHandler.removeCallbacks(autoPlayingRunnable);
        if(autoPlayingThread != null){
            autoPlayingThread.interrupt();
            isAutoPlaying = false;
        }
    }

    @Override
    public void setXFileName(String xFileName) {

    }

    @Override
    public String getXFileName() {
        return null;
    }

    /**
     * Synchronised on the name map, which the loader thread fills. Unknown names are ignored.
     */
    public void jumpToImagePath(String imagePath)
    {
        DebugMessage.functionLog(DEV, "jumpToImagePath");
        synchronized ( XFileNameDic ) {
            if(XFileNameDic.containsKey(imagePath)) {
                int index = XFileNameDic.get(imagePath);
                jumpToIndex(index);
            }
        }
    }

    /**
     * Switches at once, with no fade and no sync message, so an incoming sync is not sent back
     * out. The index is ignored before loading or when out of range.
     */
    public void jumpToIndex(int index)
    {
        DebugMessage.functionLog(DEV, "jumpToIndex");
        if(bitmapDrawableList != null && bitmapDrawableList.length > index) {
            imageViewForFadeoutIn.setImageDrawable(bitmapDrawableList[index]);
            currentImageIndex = index;
        }
    }

    /**
     * Drops the detector, so later touches go to super, recycles every bitmap and stops playback.
     * Recycled bitmaps cannot be drawn, so the view must not be shown again after this.
     */
    @Override
    public void release() {
        XFileNameDic.clear();
        gestureDetector = null;
        if(bitmapDrawableList != null) {
            for (int i = 0; i < bitmapDrawableList.length; i++) {
                if (bitmapDrawableList[i].getBitmap() != null) {
                    bitmapDrawableList[i].getBitmap().recycle();
                }
            }
        }


        stopAction();

    }

    /**
     * Must run after intital, which creates proLayoutInverse. Pixel values come from the
     * fractions; for example, 0.1 × 2048 gives a left margin of 204. The new parent size is stored
     * so later drags compute fractions against it.
     */
    @Override
    public void reScaling(int newParentWidth, int newParentHeight)
    {
        layoutParams.leftMargin = (int)((double)newParentWidth * scaledX);
        layoutParams.topMargin = (int)((double)newParentHeight * scaledY);
        layoutParams.rightMargin = -Integer.MAX_VALUE;
        layoutParams.bottomMargin = -Integer.MAX_VALUE;

        layoutParams.width = (int)((double)newParentWidth * scaledWidthRate);
        layoutParams.height = (int)((double)newParentHeight * scaledHeightRate);

        proLayoutInverse.topMargin = layoutParams.height / 2 - 25;
        proLayoutInverse.leftMargin = layoutParams.width / 2 - 25;
        parentWidth = newParentWidth;
        parentHeight = newParentHeight;

        if(editEnable)
        {
            thisRect.left = layoutParams.leftMargin;
            thisRect.top = layoutParams.topMargin;
            thisRect.right = layoutParams.leftMargin + layoutParams.width;
            thisRect.bottom = layoutParams.topMargin + layoutParams.height;
        }
        requestLayout();
    }
}
