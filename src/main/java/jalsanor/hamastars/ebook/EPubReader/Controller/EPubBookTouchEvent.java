/*
 * A touch layer that sees every touch before its children do. It tracks pinch-zoom and one-finger
 * panning in the shared EPubReader.ePubBookContent state, then passes each event to a
 * GestureDetector whose callbacks turn horizontal flings into page turns and double taps into
 * showing or hiding the seek bar. Both onInterceptTouchEvent and onTouchEvent go through
 * touchEvent, which does nothing while EPubGlobalValue.currentTouchState is anything but none. In
 * mode 1 the WebView's own zoom is mirrored into the container size; in mode 2 a screenshot of the
 * book is scaled and moved through its layout margins. Down and pointer-down events record the
 * baselines that later move events scale or pan against.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;

public class EPubBookTouchEvent extends FrameLayout implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
{
    private static final String TAG = "EPubBookTouchEvent";
    //GestureDetector 設定。
    private GestureDetector gestureDetector = null;


    // 使用者滑動螢幕時能激發快速翻頁的範圍佔整體螢幕寬度的比率。
    private boolean isInFlipRange = false;
    /**
     * Applied on each side of the page. With webViewWidth 1000, each edge band is 100 pixels wide.
     */
    private float flingWidthRatio = 0.1f;

    // Check if the touch is on the background of the ePubReader
    private boolean isBackground = false;

    /**
     * Finger spacing at the start of a mode-2 pinch; move events divide the current spacing by it
     * to get the scale.
     */
    private float originalDistance = 0;
    /**
     * Screen point, x then y, that the pinch or pan is anchored to.
     */
    private int[] originalMiddlePoint = null;
    /**
     * Offset of that anchor from the screenshot's left and top margins, that is, where it falls
     * within the image before scaling.
     */
    private int[] originalMiddlePointMargin = null;
    /**
     * Screenshot width and height when the pinch began; the pinch scale multiplies these.
     */
    private int[] originalBookSize = null;
    private float scale = 1;
    /**
     * Set to 1 after a down, 2 after a second pointer and 0 after any pointer lifts; panning runs
     * only while it is 1.
     */
    private int touchPointCount = 0;

    public EPubBookTouchEvent(Context context, boolean isBackground)
    {
        super(context);
        gestureDetector = new GestureDetector(context, this);
        this.isBackground = isBackground;
        originalBookSize = new int[2];
        originalMiddlePoint = new int[2];
        originalMiddlePointMargin = new int[2];
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning true here takes the rest of the gesture away from the child views and sends it
        // to onTouchEvent instead.
        return touchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return touchEvent(ev);
    }

    private boolean touchEvent(MotionEvent ev)
    {
        int action = ev.getAction();

        // While another touch state is active, the event is neither tracked nor passed to the
        // gesture detector.
        if(!EPubGlobalValue.currentTouchState.equals(EPubReader.TouchState.none))
        {
            return false;
        }

        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                EPubReader.ePubBookContent.isZoom = false;
                this.touchPointCount = 1;
                isInFlipRange = false;

                // In reflowable mode a fling can start anywhere.
                if (EPubGlobalValue.fullScreenType == 0)
                {
                    isInFlipRange = true;
                } else
                {
                    if (EPubReader.ePubBookContent.hasZoomed)
                    {
                        if (EPubGlobalValue.fullScreenType == 2) // Double Page
                        {
                            // Anchor for a later one-finger pan of the zoomed screenshot.
                            this.originalMiddlePoint[0] = (int) ev.getX();
                            this.originalMiddlePoint[1] = (int) ev.getY();
                            this.originalMiddlePointMargin[0] = this.originalMiddlePoint[0] -
                                    ((LayoutParams) EPubReader.ePubBookContent.doublePageScreenShot.getLayoutParams()).leftMargin;
                            this.originalMiddlePointMargin[1] = this.originalMiddlePoint[1] -
                                    ((LayoutParams) EPubReader.ePubBookContent.doublePageScreenShot.getLayoutParams()).topMargin;
                        }
                    } else
                    {
                        // Unzoomed fixed layout flips only from the outer tenth of the centred
                        // page on each side. With a screen of 1200 and webViewWidth 1000, that
                        // means x up to 200 or from 1000 on.
                        if (ev.getX() <= (Config.ScreenWidth - EPubGlobalValue.webViewWidth) / 2 + EPubGlobalValue.webViewWidth * flingWidthRatio
                                || ev.getX() >= (Config.ScreenWidth + EPubGlobalValue.webViewWidth) / 2 - EPubGlobalValue.webViewWidth * flingWidthRatio)
                        {
                            isInFlipRange = true;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                isInFlipRange = false;
                this.touchPointCount = 2;
                // Pinching is ignored in reflowable mode and while a note is being touched.
                if (EPubGlobalValue.fullScreenType != 0 && !EPubGlobalValue.currentTouchedContentLoader.noteView.isNoteTouched)
                {
                    EPubReader.ePubBookContent.isZoom = true;
                    if (EPubGlobalValue.fullScreenType == 1 && !EPubReader.ePubBookContent.hasZoomed)
                    {
                        // In mode 1 the WebView does the zooming itself; its scale at the start is
                        // kept so that later moves can compare against it.
                        EPubReader.ePubBookContent.originalScale = EPubReader.ePubBookContent.firstWebView.currentContent.getScale();
                    } else if (EPubGlobalValue.fullScreenType == 2)
                    {
                        this.originalDistance = (float) Utility.getDistance(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
                        this.originalMiddlePoint[0] = (int) ((ev.getX(0) + ev.getX(1)) / 2);
                        this.originalMiddlePoint[1] = (int) ((ev.getY(0) + ev.getY(1)) / 2);
                        if (EPubReader.ePubBookContent.hasZoomed)
                        {
                            // Already zoomed: the pinch continues from the screenshot's current
                            // size and position.
                            this.originalBookSize[0] = EPubReader.ePubBookContent.doublePageScreenShot.getLayoutParams().width;
                            this.originalBookSize[1] = EPubReader.ePubBookContent.doublePageScreenShot.getLayoutParams().height;
                            this.originalMiddlePointMargin[0] = this.originalMiddlePoint[0] -
                                    ((LayoutParams) EPubReader.ePubBookContent.doublePageScreenShot.getLayoutParams()).leftMargin;
                            this.originalMiddlePointMargin[1] = this.originalMiddlePoint[1] -
                                    ((LayoutParams) EPubReader.ePubBookContent.doublePageScreenShot.getLayoutParams()).topMargin;
                        } else
                        {
                            // On the first zoom, an RGB_565 screenshot of the whole content is
                            // laid over the pages at full screen with zero margins, so the anchor
                            // offset equals the midpoint itself.
                            Bitmap bitmap = Utility.getScreenshot(EPubReader.ePubBookContent, null, Bitmap.Config.RGB_565);
                            // Recycle the previous screenshot bitmap.
                            if (EPubReader.ePubBookContent.doublePageScreenShot.getBackground() != null)
                            {
                                ((BitmapDrawable) EPubReader.ePubBookContent.doublePageScreenShot.getBackground()).getBitmap().recycle();
                            }
                            BitmapDrawable bitmapDrawableDrawable = new BitmapDrawable(null, bitmap);
                            EPubReader.ePubBookContent.doublePageScreenShot.setBackground(bitmapDrawableDrawable);
                            EPubReader.ePubBookContent.doublePageScreenShot.setVisibility(VISIBLE);
                            this.originalBookSize[0] = Config.ScreenWidth;
                            this.originalBookSize[1] = Config.ScreenHeight;
                            this.originalMiddlePointMargin[0] = this.originalMiddlePoint[0];
                            this.originalMiddlePointMargin[1] = this.originalMiddlePoint[1];
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                EPubReader.ePubBookContent.isZoom = false;
                // Lifting either finger ends the pinch and sets the count to 0, so the remaining
                // finger does not pan until a new down event.
                this.touchPointCount = 0;
                break;

            case MotionEvent.ACTION_UP:
                EPubReader.ePubBookContent.isZoom = false;
                this.touchPointCount = 0;
                performClick();
                break;

            case MotionEvent.ACTION_MOVE:
                //accept two fingers to zoom in/out
                if (EPubReader.ePubBookContent.isZoom)
                {
                    if (EPubGlobalValue.fullScreenType == 1)
                    {
                        // Scale relative to the start of the pinch; at or below 1 it is clamped
                        // and counts as unzoomed.
                        scale = EPubReader.ePubBookContent.firstWebView.currentContent.getScale() / EPubReader.ePubBookContent.originalScale;
                        if (scale <= 1)
                        {
                            scale = 1;
                            EPubReader.ePubBookContent.hasZoomed = false;
                        } else
                        {
                            EPubReader.ePubBookContent.hasZoomed = true;
                        }
                        // The container grows with the scale up to the screen size and stays
                        // centred while smaller. With webViewWidth 800, a screen of 1200 and scale
                        // 1.25 this gives width 1000 and left margin 100; at scale 2 the width
                        // caps at 1200 and the margin at 0.
                        LayoutParams lp = new LayoutParams((int) Math.min(EPubGlobalValue.webViewWidth * scale, Config.ScreenWidth), (int) Math.min(EPubGlobalValue.webViewHeight * scale, Config.ScreenHeight));
                        lp.topMargin = (int) Math.max(0, (Config.ScreenHeight - EPubGlobalValue.webViewHeight * scale) / 2);
                        lp.leftMargin = (int) Math.max(0, (Config.ScreenWidth - EPubGlobalValue.webViewWidth * scale) / 2);
                        EPubGlobalValue.firstWebView.contentContainer.setLayoutParams(new LayoutParams(lp.width, lp.height));
                        EPubGlobalValue.firstWebView.setLayoutParams(lp);
                        EPubGlobalValue.firstWebView.noteView.setSize(scale);

                    } else if (EPubGlobalValue.fullScreenType == 2)
                    {
                        double distance = Utility.getDistance(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
                        // Mode 2 scales by how far the fingers have spread compared with the start
                        // of the pinch.
                        scale = (float) distance / this.originalDistance;
                        int width = (int) (this.originalBookSize[0] * scale);
                        int height = (int) (this.originalBookSize[1] * scale);
                        // If either side would be no larger than the screen, the zoom collapses
                        // back to full screen and the screenshot is hidden, so the real pages show
                        // again.
                        if (width <= Config.ScreenWidth || height <= Config.ScreenHeight)
                        {
                            width = Config.ScreenWidth;
                            height = Config.ScreenHeight;
                            EPubReader.ePubBookContent.hasZoomed = false;
                            EPubReader.ePubBookContent.doublePageScreenShot.setVisibility(GONE);
                        } else
                        {
                            EPubReader.ePubBookContent.hasZoomed = true;
                            EPubReader.ePubBookContent.doublePageScreenShot.setVisibility(VISIBLE);
                        }
                        LayoutParams lp = new LayoutParams(width, height);
                        // Keeps the anchor under the current finger midpoint and clamps it so the
                        // image always covers the screen. With screen 1000, base 1000, scale 1.5,
                        // anchor offset 500 and midpoint 500 this gives 500 - 750 = -250, inside
                        // the allowed range of -500 to 0.
                        lp.leftMargin = (int) Math.max(Config.ScreenWidth - width, Math.min(0, (ev.getX(0) + ev.getX(1)) / 2 - this.originalMiddlePointMargin[0] * scale));
                        lp.topMargin = (int) Math.max(Config.ScreenHeight - height, Math.min(0, (ev.getY(0) + ev.getY(1)) / 2 - this.originalMiddlePointMargin[1] * scale));
                        EPubReader.ePubBookContent.doublePageScreenShot.setLayoutParams(lp);
                    }
                } else if (EPubReader.ePubBookContent.hasZoomed && EPubGlobalValue.fullScreenType == 2 && this.touchPointCount == 1)
                {
                    // One finger on a zoomed screenshot pans it, keeping the point grabbed at down
                    // under the finger, with the same clamping. The margins are changed in place,
                    // so requestLayout is needed.
                    int width = EPubReader.ePubBookContent.doublePageScreenShot.getLayoutParams().width;
                    int height = EPubReader.ePubBookContent.doublePageScreenShot.getLayoutParams().height;
                    ((LayoutParams) EPubReader.ePubBookContent.doublePageScreenShot.getLayoutParams()).leftMargin = (int) Math.max(Config.ScreenWidth - width, Math.min(0, ev.getX() - this.originalMiddlePointMargin[0]));
                    ((LayoutParams) EPubReader.ePubBookContent.doublePageScreenShot.getLayoutParams()).topMargin = (int) Math.max(Config.ScreenHeight - height, Math.min(0, ev.getY() - this.originalMiddlePointMargin[1]));
                    EPubReader.ePubBookContent.doublePageScreenShot.requestLayout();
                }

                break;
        }
        // The detector's answer becomes the return value of both touch entry points, so it decides
        // whether this layout takes over the gesture.
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Thresholds are multiplied by this ratio. At 2, a fling needs more than 80 pixels
        // sideways and less than 260 vertically, and it must have started in the flip range with
        // no pinch under way.
        float dpi = CheckDeviceLayout.scaledRatioByDpi();
        if (!EPubReader.ePubBookContent.isZoom && Math.abs(e1.getX() - e2.getX()) > dpi * 40
                && Math.abs(e1.getY() - e2.getY()) < dpi * 130 && isInFlipRange)
        {
            // A right-to-left swipe goes forward and a left-to-right swipe goes back; the seek bar
            // is hidden either way.
            if (e1.getX() > e2.getX())
            {
                EPubReader.seekBarLayout.setVisibility(GONE);
                EPubReader.ePubToolBar.toolBarButton.ePubToolBarButtonClickFunction.nextPage();
            } else
            {
                EPubReader.seekBarLayout.setVisibility(GONE);
                EPubReader.ePubToolBar.toolBarButton.ePubToolBarButtonClickFunction.prevPage();
            }
            return false;
        }

        return false;
    }

    @Override
    public boolean performClick()
    {
        super.performClick();
        // Runs the superclass click handling, then reports the click as not handled.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // Claims the gesture only for a background layer touched inside a flip area, so elsewhere
        // the child views keep their touches.
        return ((isInFlipRange && isBackground));
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        //To do : unused method
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        //To do : unused method
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        //To do : unused method
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        //To do : unused method
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        // A double tap toggles the seek bar and raises it above the content when shown; returning
        // true consumes the tap.
        if (EPubReader.seekBarLayout.getVisibility() == GONE)
        {
            EPubReader.seekBarLayout.setVisibility(VISIBLE);
            EPubReader.seekBarLayout.bringToFront();
        }else
        {
            EPubReader.seekBarLayout.setVisibility(GONE);
        }

        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent boom)
    {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent boom)
    {
        return false;
    }
}
