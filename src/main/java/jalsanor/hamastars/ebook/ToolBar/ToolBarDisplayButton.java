/*
 * A draggable tab that opens and closes the tool bar. It takes every touch from its children and
 * slides itself along the bar's edge when dragged. On a tap it animates
 * Main.controller.toolBarFlipper in or out, flips Main.controller.toolBarIsShowed, and swaps its
 * own image between the "out" and "in" bitmaps for the current Config.buttonSide.
 * ToolBarController creates it and must call initial before any drag, because onTouchEvent edits
 * the params stored there. All bitmaps are loaded once, in the constructor.
 */
package jalsanor.hamastars.ebook.ToolBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class ToolBarDisplayButton extends RelativeLayout implements GestureDetector.OnGestureListener {

    String DEV = "ToolBarDisplayButton";
    /**
     * Student teaching-cloud users load only the top and left images; the bottom and right fields
     * then stay null.
     */
    private Bitmap topOutBitmap, topInBitmap, leftOutBitmap, leftInBitmap,
            rightOutBitmap, rightInBitmap, bottomOutBitmap, bottomInBitmap;
    /**
     * Raw screen coordinates of the previous touch, set on down and after every move, so each move
     * applies only the delta since the last event.
     */
    private float lastX, lastY;
    private int parentWidth, parentHeight;
    RelativeLayout.LayoutParams initialParams;
    /**
     * The same params object passed to initial; drags change its margins and apply it again.
     */
    private RelativeLayout.LayoutParams params;
    Context context;
    GestureDetector GestureDetector;

    public ToolBarDisplayButton(Context context) {
        super(context);

        String mainJarImagePath = "toolBarDisplayButton" + File.separator + "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator;
        // Receives every event from onTouchEvent and reports taps back through this class's
        // listener methods.
        GestureDetector = new GestureDetector(this);
        this.context = context;
        // Student teaching-cloud users get fixed images; everyone else gets versioned images for
        // all four sides.
        if (Config.isTeachingCloud && !GlobalSetting.isEditBook && (GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Student)) {
            topOutBitmap = LoadAssetsImage.loadBitmap("tool042b.png");
            topInBitmap = LoadAssetsImage.loadBitmap("tool041b.png");
            leftOutBitmap = LoadAssetsImage.loadBitmap("tool07b.png");
            leftInBitmap = LoadAssetsImage.loadBitmap("tool071b.png");
        } else {
            bottomOutBitmap = LoadAssetsImage.loadBitmap(mainJarImagePath + "bottomOut.png");
            bottomInBitmap = LoadAssetsImage.loadBitmap(mainJarImagePath + "bottomIn.png");
            topOutBitmap = LoadAssetsImage.loadBitmap(mainJarImagePath + "topOut.png");
            topInBitmap = LoadAssetsImage.loadBitmap(mainJarImagePath + "topIn.png");
            leftOutBitmap = LoadAssetsImage.loadBitmap(mainJarImagePath + "leftOut.png");
            leftInBitmap = LoadAssetsImage.loadBitmap(mainJarImagePath + "leftIn.png");
            rightOutBitmap = LoadAssetsImage.loadBitmap(mainJarImagePath + "rightOut.png");
            rightInBitmap = LoadAssetsImage.loadBitmap(mainJarImagePath + "rightIn.png");
        }


    }

    public void setParentWH(int parentHeight, int parentWidth) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
    }

    public void initial(RelativeLayout.LayoutParams params) {
        this.setLayoutParams(params);
        this.params = params;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // ACTION_MASK removes the pointer index bits. Returning true always routes touches to this
        // view's onTouchEvent instead of its children, and the DOWN position seeds the drag.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            lastX = event.getRawX();
            lastY = event.getRawY();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            // Delta is the current raw position minus the previous one. Top and bottom tabs move
            // only horizontally and left and right tabs only vertically; a step is undone when it
            // would come within 50 px of either edge. Example: ScreenWidth 1080, width 150,
            // leftMargin 880 moving +10 gives 890 + 150 + 50 = 1090 > 1080, so it stays at 880.
            case MotionEvent.ACTION_MOVE: {
                int x_offset = 0;
                int y_offset = 0;
                final int x = (int) (event.getRawX() - lastX);
                final int y = (int) (event.getRawY() - lastY);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        x_offset += x;
                        y_offset += y;
                        break;
                }
                lastX = event.getRawX();
                lastY = event.getRawY();

                if (Config.buttonSide == GlobalSetting.ButtonSide.top || Config.buttonSide == GlobalSetting.ButtonSide.bottom) {
                    params.leftMargin += x_offset;
                    if (params.leftMargin < 50 || params.leftMargin + params.width + 50 > Config.ScreenWidth) {
                        params.leftMargin -= x_offset;
                    }
                } else if (Config.buttonSide == GlobalSetting.ButtonSide.left || Config.buttonSide == GlobalSetting.ButtonSide.right) {
                    params.topMargin += y_offset;
                    if (params.topMargin < 50 || params.topMargin + params.height + 50 > Config.ScreenHeight) {
                        params.topMargin -= y_offset;
                    }
                }

                this.setLayoutParams(params);
                this.requestLayout();
                break;
            }
        }
        // Every event also reaches the gesture detector, so a press without much movement still
        // counts as a tap.
        return GestureDetector.onTouchEvent(event);
    }

    /**
     * The event is never read, which lets ToolBarController call this with null. In each branch
     * the flipper jumps to its new margins while the animation starts at the offset that draws it
     * at its old place and ends at 0, producing a slide. Example for a right bar showing:
     * leftMargin = 1280 - 120 - 22 = 1138, starting +120 away.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // Fresh params each tap, so any margin or rule not set below is dropped from the flipper.
        RelativeLayout.LayoutParams toolBarFlipperParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        TranslateAnimation ta;

        if (Config.buttonSide == GlobalSetting.ButtonSide.top) {
            if (Main.controller.toolBarIsShowed) {
                Main.controller.toolBarIsShowed = false;
                // Hiding upward: the layout moves up by the bar height while the animation starts
                // that far down, at the old position.
                ta = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, Main.controller.topToolBarScroll.getHeight(),
                        Animation.ABSOLUTE, 0f);
                ta.setDuration(400);
                Main.controller.toolBarFlipper.startAnimation(ta);

                toolBarFlipperParams.leftMargin = 0;
                toolBarFlipperParams.topMargin = -Main.controller.topToolBarScroll.getHeight();
                this.setBackgroundDrawable(new BitmapDrawable(topOutBitmap));

            } else {
                Main.controller.toolBarIsShowed = true;
                ta = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, -Main.controller.topToolBarScroll.getHeight(),
                        Animation.ABSOLUTE, 0f);
                ta.setDuration(400);
                Main.controller.toolBarFlipper.startAnimation(ta);
                toolBarFlipperParams.leftMargin = 0;
                toolBarFlipperParams.topMargin = 0;
                this.setBackgroundDrawable(new BitmapDrawable(topInBitmap));

            }
        } else if (Config.buttonSide == GlobalSetting.ButtonSide.bottom) {
            if (Main.controller.toolBarIsShowed) {
                Main.controller.toolBarIsShowed = false;
                // Hiding at the bottom uses a zero-distance animation, so the flipper moves
                // without sliding.
                ta = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f);
                ta.setDuration(800);
                Main.controller.toolBarFlipper.startAnimation(ta);

                toolBarFlipperParams.leftMargin = 0;
                toolBarFlipperParams.bottomMargin = -Main.controller.topToolBarScroll.getHeight();
                this.setBackgroundDrawable(new BitmapDrawable(bottomOutBitmap));
            } else {
                Main.controller.toolBarIsShowed = true;
                ta = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, Main.controller.topToolBarScroll.getHeight(),
                        Animation.ABSOLUTE, 0f);
                ta.setDuration(400);
                Main.controller.toolBarFlipper.startAnimation(ta);

                toolBarFlipperParams.leftMargin = 0;
                toolBarFlipperParams.bottomMargin = 0;
                this.setBackgroundDrawable(new BitmapDrawable(bottomInBitmap));
            }
        } else if (Config.buttonSide == GlobalSetting.ButtonSide.left) {
            if (Main.controller.toolBarIsShowed) {
                Main.controller.toolBarIsShowed = false;
                // Hiding left: the margin moves left by the panel width while the animation starts
                // that far to the right.
                ta = new TranslateAnimation(
                        Animation.ABSOLUTE, Main.controller.toolBarScroll.getWidth(),
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f);
                ta.setDuration(400);
                Main.controller.toolBarFlipper.startAnimation(ta);

                toolBarFlipperParams.leftMargin = -Main.controller.toolBarScroll.getWidth();
                toolBarFlipperParams.topMargin = 0;
                this.setBackgroundDrawable(new BitmapDrawable(leftOutBitmap));
            } else {
                Main.controller.toolBarIsShowed = true;
                ta = new TranslateAnimation(
                        Animation.ABSOLUTE, -Main.controller.toolBarScroll.getWidth(),
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f);
                ta.setDuration(400);
                Main.controller.toolBarFlipper.startAnimation(ta);

                toolBarFlipperParams.leftMargin = 0;
                toolBarFlipperParams.topMargin = 0;
                this.setBackgroundDrawable(new BitmapDrawable(leftInBitmap));

            }
        } else if (Config.buttonSide == GlobalSetting.ButtonSide.right) {
            if (Main.controller.toolBarIsShowed) {
                Main.controller.toolBarIsShowed = false;
                ta = new TranslateAnimation(Animation.ABSOLUTE, -Main.controller.toolBar.getWidth(), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                ta.setDuration(400);
                Main.controller.toolBarFlipper.startAnimation(ta);
                // Closed right bar: only the tab remains on screen at the right edge.
                toolBarFlipperParams.leftMargin = Config.ScreenWidth - Main.controller.toolBarDisplayButton.getWidth();
                toolBarFlipperParams.topMargin = 0;
                toolBarFlipperParams.rightMargin = Integer.MAX_VALUE * -1;
                this.setBackgroundDrawable(new BitmapDrawable(rightOutBitmap));

            } else {
                Main.controller.toolBarIsShowed = true;
                ta = new TranslateAnimation(Animation.ABSOLUTE, Main.controller.toolBar.getWidth(), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                ta.setDuration(400);
                Main.controller.toolBarFlipper.startAnimation(ta);
                toolBarFlipperParams.leftMargin = Config.ScreenWidth - Main.controller.toolBar.getWidth() - Main.controller.toolBarDisplayButton.getWidth();
                toolBarFlipperParams.topMargin = 0;
                toolBarFlipperParams.rightMargin = Integer.MAX_VALUE * -1;
                this.setBackgroundDrawable(new BitmapDrawable(rightInBitmap));
            }
        }

        Main.controller.toolBarFlipper.setLayoutParams(toolBarFlipperParams);
        return true;
    }

    /**
     * Returning true on down lets the detector keep tracking the gesture and report the tap.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Dragging is handled directly in onTouchEvent, so scroll callbacks only consume the event.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Frees and drops only the top and left images; the bottom and right bitmaps are left
     * untouched.
     */
    public void release() {
        topOutBitmap.recycle();
        topInBitmap.recycle();
        leftOutBitmap.recycle();
        leftInBitmap.recycle();
        topOutBitmap = null;
        topInBitmap = null;
        leftOutBitmap = null;
        leftInBitmap = null;
    }

}
