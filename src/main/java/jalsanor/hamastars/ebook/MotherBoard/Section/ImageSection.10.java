package jalsanor.hamastars.ebook.MotherBoard.Section;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.EventFunction.EraseEventFunction;
import jalsanor.hamastars.ebook.EventFunction.SlideShowAddEventFunction;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * A page section that hosts a lazily created drawing overlay and an optional layer of eight
 * rectangle handles. It switches its touch listener according to the controller's current touch
 * state.
 */
public class ImageSection extends Section {
    String DEV = "ImageSection";
    public ArrayList<Object> whiteBoardObjectList;

    private Context context;
    public int page;

    public ImageSectionDrawView imageSectionDrawView;
    public RelativeLayout layoutForRectAdjustmentPoint = null;
    public ImageView[] rectAdjustmentPoints = null;
    public HashMap<ImageView, Integer> indexOfRectAdjustmentPoints;
    
    public List<UserCreateObject> userCreateObjectList;

    /**
     * Sets up the overlay, stroke width, colour and touch listener for the current touch state.
     * States without a case here keep whatever listener was set before.
     */
    @Override
    public void enableDraw() {
        DebugMessage.informationLog(DEV, "enableDraw",
                Main.controller.currentTouchState.toString());
        if ((Main.controller.currentTouchState == CurrentTouchState.draw)
                || (Main.controller.currentTouchState == CurrentTouchState.highlighter)) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }

            // The draw view can already exist but have been detached from this section. It is
            // re-added here so drawing still shows up; a view that was just created already has a
            // parent and skips this.
            if(imageSectionDrawView.getParent()==null){
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            int sizeOfPen = 2;
            // Only this package name gets the thicker pen, 4 instead of 2.
            if (Config.PackageName.equals("jalsanor.sfreeway")) {
                sizeOfPen = 4;
            }
            imageSectionDrawView.setStrokeWidth(sizeOfPen);
            // The overlay is moved above the other children so strokes are drawn on top of the
            // page content.
            imageSectionDrawView.bringToFront();
            this.setOnTouchListener(Main.controller.drawingEventFunction);

            // With cross-page notes enabled, the cross-page board gets the drawing handler and its
            // erase handler is cleared, so only one mode is active there at a time.
            if (Config.TwoPageCorssNoteEnable == true) {
                if (Main.controller.motherBoardContainer.getCrossPageMotherBoard() != null) {
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().drawingEventFunction = Main.controller.drawingEventFunction;
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().eraseEventFunction = null;
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().addImageSection(this,
                            page);
                }
            }
        } else if (Main.controller.currentTouchState == CurrentTouchState.erase) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            imageSectionDrawView.setVisibility(View.VISIBLE);
            
            if(imageSectionDrawView.getParent()==null){
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            float density = 1.0f;

            // The density factor is stepped from the configured dpi type rather than taken from
            // the display's exact density. It is 4 at xxhigh and above, 2 at xhigh, 1.5 at high,
            // and 1 below that. For example, an xhigh device erases with a stroke of 5 * 2 = 10.
            if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
                density = 4.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
                density = 2.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                density = 1.5f;
            }
            imageSectionDrawView.setStrokeWidth((int) (5 * density));
            imageSectionDrawView.setColor(Color.BLACK);
            imageSectionDrawView.bringToFront();
            if (Config.TwoPageCorssNoteEnable == true) {
                // In cross-page mode this section gets a new EraseEventFunction on every call. The
                // cross-page board, however, keeps the controller's shared erase handler and is
                // also passed this new instance.
                EraseEventFunction eraseEventFunction = new EraseEventFunction(
                        this.context);
                this.setOnTouchListener(eraseEventFunction);
                if (Main.controller.motherBoardContainer.getCrossPageMotherBoard() != null) {
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().drawingEventFunction = null;
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().eraseEventFunction = Main.controller.eraseEventFunction;
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().addImageSection(this, page,
                            eraseEventFunction);
                }
            } else {
                this.setOnTouchListener(Main.controller.eraseEventFunction);
            }
        } else if ((Main.controller.currentTouchState == CurrentTouchState.stickyDraw)
                || (Main.controller.currentTouchState == CurrentTouchState.stickyText)) {
            this.setOnTouchListener(Main.controller.stickyAddEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.webSearch) {
            this.setOnTouchListener(Main.controller.webSearchEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.importPic) {
            this.setOnTouchListener(Main.controller.importPictureEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.rotation) {
            this.setOnTouchListener(Main.controller.rotationAddEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.picturescroll) {
            this.setOnTouchListener(Main.controller.pictureScrollAddEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.editText) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            if(imageSectionDrawView.getParent()==null){
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }

            float density = 1.0f;

            if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
                density = 4.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
                density = 2.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                density = 1.5f;
            }
            imageSectionDrawView.setStrokeWidth((int) (3 * density));
            imageSectionDrawView.setColor(Color.BLACK);
            imageSectionDrawView.bringToFront();
            this.setOnTouchListener(Main.controller.editTextEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.addHyperlink) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            if(imageSectionDrawView.getParent()==null){
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }

            imageSectionDrawView.setStrokeWidth(3);
            imageSectionDrawView.bringToFront();
            this.setOnTouchListener(Main.controller.addHyperLinkEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.shareScreenshotToSocialNetwork) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            if (layoutForRectAdjustmentPoint == null) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.layoutForRectAdjustmentPoint = new RelativeLayout(this.context);
                this.addView(layoutForRectAdjustmentPoint, param);
                // Eight handles are built once and reused. The map from view to index lets the one
                // shared touch listener tell which handle was grabbed.
                rectAdjustmentPoints = new ImageView[8];
                indexOfRectAdjustmentPoints = new HashMap<ImageView, Integer>();
                for (int i = 0; i < rectAdjustmentPoints.length; i++) {
                    rectAdjustmentPoints[i] = new ImageView(context);
                    rectAdjustmentPoints[i].setImageDrawable(new BitmapDrawable(null,
                            LoadAssetsImage.loadBitmap("adjustmentPoint.png")));
                    rectAdjustmentPoints[i].setScaleType(ScaleType.FIT_XY);
                    rectAdjustmentPoints[i]
                            .setOnTouchListener(Main.controller.rectAdjustmentPointEventFunction);
                    layoutForRectAdjustmentPoint.addView(rectAdjustmentPoints[i]);
                    indexOfRectAdjustmentPoints.put(rectAdjustmentPoints[i], i);
                }
            }

            // Every time the state is entered, all handles start out hidden, even if they were
            // shown during an earlier selection.
            for (int i = 0; i < rectAdjustmentPoints.length; i++) {
                rectAdjustmentPoints[i].setVisibility(View.GONE);
            }
            layoutForRectAdjustmentPoint.setVisibility(View.VISIBLE);
            
            layoutForRectAdjustmentPoint.setOnTouchListener(Main.controller.shareScreenshotToSocialNetworkEventFunction);
            float density = 1.0f;

            if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
                density = 4.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
                density = 2.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                density = 1.5f;
            }
            imageSectionDrawView.setStrokeWidth((int) (3 * density));
            imageSectionDrawView.setColor(Color.RED);
            imageSectionDrawView.bringToFront();
            // The handle layer is brought to the front after the draw view, so the handles stay
            // above the drawn rectangle and receive touches first.
            layoutForRectAdjustmentPoint.bringToFront();
        } else if (Main.controller.currentTouchState == CurrentTouchState.materialLibrary) {
            this.setOnTouchListener(Main.controller.materialLibraryEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.stamp) {
            this.setOnTouchListener(Main.controller.stampEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.slideShow) {
            // The slideshow handler is created lazily and kept on the controller, so later
            // sections reuse the same instance.
            if (Main.controller.slideShowAddEventFunction == null) {
                Main.controller.slideShowAddEventFunction = new SlideShowAddEventFunction(
                        this.context);
            }
            this.setOnTouchListener(Main.controller.slideShowAddEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.erasingPicture) {
            this.setOnTouchListener(Main.controller.erasingPictureEventFunction);
        } else if (Main.controller.currentTouchState == CurrentTouchState.mask) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            imageSectionDrawView.setVisibility(View.VISIBLE);
            
            // This builds the same lazily created handle layer as the screenshot state. Whichever
            // of the two states runs first creates it, and the other state reuses it.
            if (layoutForRectAdjustmentPoint == null) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.layoutForRectAdjustmentPoint = new RelativeLayout(this.context);
                this.addView(layoutForRectAdjustmentPoint, param);
                rectAdjustmentPoints = new ImageView[8];
                indexOfRectAdjustmentPoints = new HashMap<ImageView, Integer>();
                for (int i = 0; i < rectAdjustmentPoints.length; i++) {
                    rectAdjustmentPoints[i] = new ImageView(context);
                    rectAdjustmentPoints[i].setImageDrawable(new BitmapDrawable(null,
                            LoadAssetsImage.loadBitmap("adjustmentPoint.png")));
                    rectAdjustmentPoints[i].setScaleType(ScaleType.FIT_XY);
                    rectAdjustmentPoints[i]
                            .setOnTouchListener(Main.controller.rectAdjustmentPointEventFunction);
                    layoutForRectAdjustmentPoint.addView(rectAdjustmentPoints[i]);
                    indexOfRectAdjustmentPoints.put(rectAdjustmentPoints[i], i);
                }
            }

            for (int i = 0; i < rectAdjustmentPoints.length; i++) {
                rectAdjustmentPoints[i].setVisibility(View.GONE);
            }
            layoutForRectAdjustmentPoint.setVisibility(View.VISIBLE);
            
            
            // In this state the touch listener goes on the handle layer, not on the section,
            // because that layer covers the whole section.
            layoutForRectAdjustmentPoint.setOnTouchListener(Main.controller.maskEventFunction);
            float density = 1.0f;

            if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH) {
                density = 4.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH) {
                density = 2.0f;
            } else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH) {
                density = 1.5f;
            }
            // A fresh Rect is set each time mask mode is entered, so no region from an earlier
            // mask carries over.
            imageSectionDrawView.rect = new Rect();
            imageSectionDrawView.setStrokeWidth((int) (3 * density));
            imageSectionDrawView.setColor(Color.RED);
            imageSectionDrawView.setFillColor(Color.YELLOW); // for mask
            imageSectionDrawView.bringToFront();
            layoutForRectAdjustmentPoint.bringToFront();
            
        } else if (Main.controller.currentTouchState == CurrentTouchState.drawAnnotation) {
            if (imageSectionDrawView == null) {
                imageSectionDrawView = new ImageSectionDrawView(context);
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            if(imageSectionDrawView.getParent()==null){
                RelativeLayout.LayoutParams imageSectionDrawViewParam = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(imageSectionDrawView, imageSectionDrawViewParam);
            }
            
            // The annotation pen width comes from the device dpi helper instead of the fixed steps
            // used by the other states.
            imageSectionDrawView.setStrokeWidth(CheckDeviceLayout.getPenSizeByDeviceDpi());
            imageSectionDrawView.setColor(Color.BLACK);
            imageSectionDrawView.bringToFront();
            this.setOnTouchListener(Main.controller.drawingAnnotationEventFunction);
        }
        // The hint is refreshed on every state change, so a hint from an earlier state is cleared
        // when the new state shows none.
        this.changeHintText();
    }

    /**
     * Removes this section's touch handling. The cross-page board's handlers are cleared only when
     * touchHintEnable is true, because the method returns before that step otherwise.
     */
    public void disableDraw() {
        this.setOnTouchListener(null);
        if (Config.touchHintEnable == false) {
            return;
        }
        if (Config.TwoPageCorssNoteEnable == true) {
            // Any exception thrown while reaching the cross-page board is swallowed, so disabling
            // never throws from here.
            try {
                if (Main.controller.motherBoardContainer.getCrossPageMotherBoard() != null) {
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().drawingEventFunction = null;
                    Main.controller.motherBoardContainer.getCrossPageMotherBoard().eraseEventFunction = null;
                }
            } catch (Exception e) {
            }
        }
    }

    public void changeHintText() {
        if (Config.touchHintEnable == false) {
            return;
        }
        boolean isAnimated = false;
        // Hints are shown only while the book is being edited. Outside edit mode the hint's
        // visibility is left as it is.
        if (GlobalSetting.isEditBook == true) {
            // These states deliberately show no hint, so isAnimated stays false and the hint is
            // hidden below.
            if ((Main.controller.currentTouchState == CurrentTouchState.draw)
                    || (Main.controller.currentTouchState == CurrentTouchState.erase)
                    || (Main.controller.currentTouchState == CurrentTouchState.stickyDraw)
                    || (Main.controller.currentTouchState == CurrentTouchState.stickyText)
                    || (Main.controller.currentTouchState == CurrentTouchState.webSearch)) {

            } else // import picture
            if (Main.controller.currentTouchState == CurrentTouchState.importPic) {
                Main.controller.touchStateHint.setText("點擊畫面選擇圖片來源");
                isAnimated = true;
            } else // rotation add
            if (Main.controller.currentTouchState == CurrentTouchState.rotation) {
                Main.controller.touchStateHint.setText("點擊畫面插入360度圖片旋轉");
                isAnimated = true;
            } else // picture scroll add
            if (Main.controller.currentTouchState == CurrentTouchState.picturescroll) {
                Main.controller.touchStateHint.setText("點擊畫面插入動態播放");
                isAnimated = true;
            } else // edit
            if (Main.controller.currentTouchState == CurrentTouchState.editText) {
                Main.controller.touchStateHint.setText("點擊畫面插入文字方塊");
                isAnimated = true;
            }

            if (isAnimated) {
                // The hint fades from 10% to full opacity over 700 ms and then back, so one full
                // blink takes 1400 ms and repeats until clearAnimation is called.
                AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
                anim.setDuration(700); // You can manage the blinking time with
                                       // this parameter
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                Main.controller.touchStateHint.setAnimation(anim);
                anim.start();
                Main.controller.touchStateHint.setVisibility(View.VISIBLE);
            } else {
                Main.controller.touchStateHint.clearAnimation();
                Main.controller.touchStateHint.setVisibility(View.GONE);
            }

        }
    }

    public void setNewPath(Path path) {
        // Does nothing when no draw view has been created yet.
        if (imageSectionDrawView != null) {
            imageSectionDrawView.setNewPath(path);
        }
    }

    public void setPath(Path path) {
        if (imageSectionDrawView == null) {
            Log.e("imageSectionDrawView", "null");
        }
        imageSectionDrawView.setPath(path);
    }

    public void clearLinePath() {
        imageSectionDrawView.clearLinePath();
    }

    public void drawEraseSection(Rect rect) {
        Log.d(DEV, "drawEraseSection");
        // The null check makes this safe to call before any draw state has created the view.
        if (imageSectionDrawView != null) {
            imageSectionDrawView.eraseSection(rect);
        }
        
    }

    public void drawEditTextSection(Rect rect) {
        imageSectionDrawView.eraseSection(rect);
    }

    // for screen shot share section
    public void drawScreenshotSection(Rect rect) {
        // All eight handles are square. One base size is scaled by the device ratio for both width
        // and height, and the enlarged section is the rectangle plus one whole handle size, so
        // each edge gains half a handle on each side.
        int numberOfScreenShotShareSectionAdjustmentPointDefaultWidth = 28;
        int scaledWith = (int) (numberOfScreenShotShareSectionAdjustmentPointDefaultWidth * CheckDeviceLayout
                .scaledRatioByDpi());
        int scaledHeight = (int) (numberOfScreenShotShareSectionAdjustmentPointDefaultWidth * CheckDeviceLayout
                .scaledRatioByDpi());
        int scaledSectionWidth = (int) (rect.width() + scaledWith);
        int scaledSectionHeight = (int) (rect.height() + scaledHeight);

        int xLeftIcon = 0;
        int xRightIcon = 0;
        int xCenterIcon = 0;

        int yTopIcon = 0;
        int yBottomIcon = 0;
        int yCenterIcon = 0;
        RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        // Shifting by half the handle size centres the corner handle on the rectangle's corner
        // instead of putting the handle's top-left corner there.
        xLeftIcon = rect.left - scaledWith / 2;
        yTopIcon = rect.top - scaledHeight / 2;
        layoutParams0.leftMargin = xLeftIcon; // Only applies to current icon.
        layoutParams0.topMargin = yTopIcon; // Only applies to current icon.
        rectAdjustmentPoints[0].setLayoutParams(layoutParams0);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        // The centre handle sits on the middle of the rectangle's top edge. For example, with
        // rect.left 100, width 200 and a handle size of 28, xLeftIcon is 86 and scaledSectionWidth
        // is 228. So xCenterIcon is (86 + 86 + 228) / 2 - 14 = 186, and the handle's centre lands
        // on x = 200.
        xCenterIcon = (xLeftIcon + xLeftIcon + scaledSectionWidth) / 2 - scaledWith / 2;
        layoutParams1.leftMargin = xCenterIcon; // Only applies to current icon.
        layoutParams1.topMargin = yTopIcon; // Only applies to current icon.
        rectAdjustmentPoints[1].setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        // The right-hand column ends flush with the enlarged section. In the same example,
        // xRightIcon is 86 + 228 - 28 = 286, so the handle's centre is at 300, which equals
        // rect.right.
        xRightIcon = xLeftIcon + scaledSectionWidth - scaledWith;
        layoutParams2.leftMargin = xRightIcon; // Only applies to current icon.
        layoutParams2.topMargin = yTopIcon; // Only applies to current icon.
        rectAdjustmentPoints[2].setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        layoutParams3.leftMargin = xLeftIcon; // Only applies to current icon.
        // The vertical centre uses the same formula as xCenterIcon. Handles 3 and 4 sit on the
        // middle of the left and right edges.
        yCenterIcon = (yTopIcon + yTopIcon + scaledSectionHeight) / 2 - scaledHeight / 2;
        layoutParams3.topMargin = yCenterIcon; // Only applies to current icon.
        rectAdjustmentPoints[3].setLayoutParams(layoutParams3);

        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        layoutParams4.leftMargin = xRightIcon; // Only applies to current icon.
        layoutParams4.topMargin = yCenterIcon; // Only applies to current icon.
        rectAdjustmentPoints[4].setLayoutParams(layoutParams4);

        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        layoutParams5.leftMargin = xLeftIcon; // Only applies to current icon.
        yBottomIcon = yTopIcon + scaledSectionHeight - scaledHeight;
        layoutParams5.topMargin = yBottomIcon; // Only applies to current icon.
        rectAdjustmentPoints[5].setLayoutParams(layoutParams5);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        layoutParams6.leftMargin = xCenterIcon; // Only applies to current icon.
        layoutParams6.topMargin = yBottomIcon; // Only applies to current icon.
        rectAdjustmentPoints[6].setLayoutParams(layoutParams6);

        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(scaledWith,
                scaledHeight);
        layoutParams7.leftMargin = xRightIcon; // Only applies to current icon.
        layoutParams7.topMargin = yBottomIcon; // Only applies to current icon.
        rectAdjustmentPoints[7].setLayoutParams(layoutParams7);

        // After the handles are placed, the same rectangle is passed to the draw view to be drawn.
        imageSectionDrawView.eraseSection(rect);
    }
    
    /**
     * Hit-tests the rectangle against every user-created object. userCreateObjectList must not be
     * null, while whiteBoardObjectList may be null and is then skipped.
     */
    public void prePareErase(Rect rect){
        //Add erase logic for annotation
        for (UserCreateObject obj : userCreateObjectList) {
            obj.hitTest(rect);
        }
        if (whiteBoardObjectList != null) {

            for (int i = 0; i < whiteBoardObjectList.size(); i++) {
                // The whiteboard list holds mixed types, and only UserCreateObject entries can be
                // hit-tested.
                if (whiteBoardObjectList.get(i) instanceof UserCreateObject) {
                    UserCreateObject UserCreateObj = (UserCreateObject) whiteBoardObjectList
                            .get(i);
                    UserCreateObj.hitTest(rect);
                }
            }

        }
    }

}
