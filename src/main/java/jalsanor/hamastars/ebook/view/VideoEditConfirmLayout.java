/*
 * Draws a small floating toolbar as a rounded rectangle in the toolbar colour, holding a
 * drag-handle image, a layer button and a confirm button. The constructor runs build, which
 * creates the children and listeners, and then setSize, which fits the handle to the measured
 * height. The whole bar can be dragged by touch, which requires a RelativeLayout parent. The layer
 * button opens the controller's layer view for the object given to setVideoObject. The confirm
 * button calls release, which resets editing overlays on every loaded image section and then hides
 * the bar.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.VideoObject.VideoObjectV3;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class VideoEditConfirmLayout extends LinearLayout {
    private Context context = null;
    private VideoEditConfirmLayout videoEditConfirmLayout = null;
    public VideoObjectV3 videoObjectV3 = null;
    private FrameLayout moveDottedBar = null;
    private int moveDottedBarWidth = 10;
    private int moveDottedBarHeight = 0;
    private BlackTextButton layerButton = null;
    private BlackTextButton confirmButton = null;
    private int buttonContainerHeight = 37;
    private int buttonWidth = 60;
    private int buttonHeight = 27;
    /**
     * Worked out at field initialisation from the default handle width: 60 * 3 + 10 = 190. It does
     * not change when build later reads the real handle width.
     */
    private int totalWidth = buttonWidth * 3 + moveDottedBarWidth;

    /**
     * 拖拉的功能
     **/
    private int deltaXForDrag;
    private int deltaYForDrag;


    /**
     * 顏色相關定義
     **/
    private ShapeDrawable shapeDrawable = null;
    /**
     * Corner radius before scaling; build multiplies it in place, so each call of build scales it
     * again.
     */
    private float shapeRadius = 6;


    public VideoEditConfirmLayout(Context context) {
        super(context);
        this.context = context;
        videoEditConfirmLayout = this;
        build();
        setSize();
    }

    public void build() {
        float scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        setOrientation(HORIZONTAL);
        shapeRadius *= scaledRatio;
        shapeDrawable = new ShapeDrawable(
                new RoundRectShape(new float[]{shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius}, null, null));
        // Color.parseColor throws IllegalArgumentException if the configured string is not a valid
        // colour.
        shapeDrawable.getPaint().setColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
        moveDottedBar = new FrameLayout(context);
        // For toolBarButtonVersion 2 this loads panelButton/type2/moveDottedBar.png.
        Bitmap moveDottedBarBitmap = LoadAssetsImage.loadBitmap("panelButton" + File.separator + "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + "moveDottedBar.png");
        // The bitmap's own size is kept so that setSize can preserve its aspect ratio.
        moveDottedBarWidth = moveDottedBarBitmap.getWidth();
        moveDottedBarHeight = moveDottedBarBitmap.getHeight();
        moveDottedBar.setBackground(new BitmapDrawable(null, moveDottedBarBitmap));
        addView(moveDottedBar);

        layerButton = new BlackTextButton(context, Utility.getString("layer", "圖層"), GlobalSetting.toolBarButtonVersion);
        layerButton.setButtonWidth(buttonWidth);
        layerButton.setButtonHeight(buttonHeight);
        layerButton.setParentSize(totalWidth, buttonContainerHeight);
        LinearLayout.LayoutParams layerButtonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layerButtonParam.gravity = Gravity.CENTER_VERTICAL;
        // Margins scale with density: a ratio of 1.5 gives a 3 px left margin and 7 px above and
        // below.
        layerButtonParam.leftMargin = (int) (2 * scaledRatio);
        layerButtonParam.topMargin = layerButtonParam.bottomMargin = (int) (5 * scaledRatio);
        addView(layerButton, layerButtonParam);


        confirmButton = new BlackTextButton(context, Utility.getString("shareFullScreenString", "確定"), GlobalSetting.toolBarButtonVersion);
        confirmButton.setButtonWidth(buttonWidth);
        confirmButton.setButtonHeight(buttonHeight);
        confirmButton.setParentSize(totalWidth, buttonContainerHeight);
        LinearLayout.LayoutParams confirmButtonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        confirmButtonParam.gravity = Gravity.CENTER_VERTICAL;
        confirmButtonParam.rightMargin = (int) (5 * scaledRatio);
        addView(confirmButton, confirmButtonParam);


        layerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // videoObjectV3 is null if setVideoObject was never called or after release.
                Main.controller.layerChangeView.setView(videoObjectV3);
                Main.controller.layerChangeView.setImageSection(Main.controller.imageSection);
                Main.controller.layerChangeView.show();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The cast assumes the parent is a RelativeLayout.
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // Zero left and top margins mean the bar has not been dragged yet. Its current
                    // place is turned into explicit margins: centred horizontally and raised by
                    // the old bottom margin. For example, a 1080-wide screen and a 300-wide bar
                    // give a left margin of 390.
                    if (lParams.leftMargin == 0 && lParams.topMargin == 0) {
                        int bottomMargin = lParams.bottomMargin;
                        lParams = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
                        lParams.leftMargin = (Config.ScreenWidth - v.getWidth()) / 2;
                        lParams.topMargin = Config.ScreenHeight - v.getHeight() - bottomMargin;
                        v.setLayoutParams(lParams);
                    }
                    // Recorded after any conversion, so the first move starts from the bar's real
                    // place instead of jumping.
                    deltaXForDrag = x - lParams.leftMargin;
                    deltaYForDrag = y - lParams.topMargin;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    lParams.leftMargin = x - deltaXForDrag;
                    lParams.topMargin = y - deltaYForDrag;
                    // Very large negative right and bottom margins stop those sides from limiting
                    // or shrinking the bar as its left and top margins move it near the parent's
                    // edges.
                    lParams.rightMargin = -2147483647;
                    lParams.bottomMargin = -2147483647;
                    v.setLayoutParams(lParams);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // A left margin of 1 instead of 0 keeps the next touch-down from treating a
                    // bar dropped at the left edge as undragged and re-centring it.
                    if (lParams.leftMargin == 0) {
                        lParams.leftMargin = 1;
                        v.setLayoutParams(lParams);
                    }
                }
                // The listener consumes the gesture, so the bar can be dragged from any part the
                // buttons do not handle themselves.
                return true;
            }

        });
    }

    public void setSize() {
        float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(1, 1, -1, -1);
        layerButton.setSize();
        confirmButton.setSize();

        // measure(0, 0) asks for the unconstrained size. The first pass gives the height set by
        // the buttons; the handle width then follows the bitmap ratio, so a 40 px height and a
        // 10x30 bitmap give 13 px. The second pass includes that new width.
        measure(0, 0);
        LinearLayout.LayoutParams moveDottedBarParam = new LinearLayout.LayoutParams((int) ((float) getMeasuredHeight() * moveDottedBarWidth / moveDottedBarHeight), getMeasuredHeight());
        moveDottedBarParam.leftMargin = (int) (5 * scaledRatio[1]);
        moveDottedBar.setLayoutParams(moveDottedBarParam);
        measure(0, 0);

        // The rounded shape covers exactly the measured bar.
        shapeDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Any background, even a transparent one, clears the ViewGroup's will-not-draw flag, so
        // onDraw below is actually called.
        this.setBackgroundColor(Color.TRANSPARENT);

    }

    public void setVideoObject(VideoObjectV3 videoObjectV3) {
        this.videoObjectV3 = videoObjectV3;
    }

    public void release() {
        // A mask touch state is cleared first, before the sections are reset.
        if (Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.mask) {
            Utility.clearBookTouchState();
        }
        for (GeneralProcedureSlice procedureSlice : Main.controller.ProcedureSliceList) {
            // Only loaded slices are visited; the others are skipped.
            if (procedureSlice.isLoaded) {
                ImageSection imageSection = (ImageSection) procedureSlice.motherboard.section;
                if (imageSection != null) {
                    if (imageSection.layoutForRectAdjustmentPoint != null) {
                        imageSection.layoutForRectAdjustmentPoint.setVisibility(GONE);
                        imageSection.layoutForRectAdjustmentPoint.setOnTouchListener(null);
                    }
                    if (imageSection.imageSectionDrawView != null) {
                        imageSection.drawEraseSection(null);
                        // The draw view is removed and dropped only outside erase and draw modes;
                        // in those modes it stays in place.
                        if (!Main.controller.currentTouchState.equals(GlobalSetting.CurrentTouchState.erase) && !Main.controller.currentTouchState.equals(GlobalSetting.CurrentTouchState.draw)) {
                            imageSection.removeView(imageSection.imageSectionDrawView);
                            imageSection.imageSectionDrawView = null;
                        }
                    }
                }
            }
        }
        videoEditConfirmLayout.setVisibility(GONE);
        // Dropping the object means a later layer click passes null until setVideoObject is called
        // again.
        videoObjectV3 = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are drawn, so the shape acts as the bar's background.
        shapeDrawable.draw(canvas);
    }
}
