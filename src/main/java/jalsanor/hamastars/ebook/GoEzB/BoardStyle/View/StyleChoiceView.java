/*
 * A tile in the board style choice panel that shows a style thumbnail, an optional layer of
 * numbered gray rectangles, a green selection-count badge and a loading spinner. The constructor
 * also writes the selected-tile height and width into the shared BoardStyleManagementView. It
 * loads the thumbnail on a background thread and hands it to the UI thread. Tapping the tile asks
 * the manager to add the style to the selected list; when a selection is deleted,
 * SelectedStyleView adjusts selectedNumber and the badge here. setSize() needs layout params with
 * a concrete size, and a thumbnail that arrives after release() is recycled.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.CollageStyle.CollageStyleBoard;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.CollageStyle.GrayRect;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * The object is used in board style choice selection panel.
 * It represents three kinds of board style:
 * - Interactive style , a style with interactive framework
 * - Static style, a style with no framework but is a image
 * - Collage style, a style with a collage framework.
 * It will be used as resource for building the style.
 */

public class StyleChoiceView extends FrameLayout {

    private BoardStyleManagementView boardStyleManagementView = null;

    private Bitmap styleThumbnailBitmap = null;

    private RelativeLayout styleThumbnail = null;

    /**
     * Text view contains the number of times of the style be selected.
     */
    public TextView selectedNumberText = null;

    /**
     * This representes the style be selected times which is from style choice view to
     * style select view.
     */
    public int selectedNumber = 0;

    /**
     * Style framework for building collage style.
     */
    public CollageStyleBoard collageStyleBoard = null;

    /**
     * Holds one GrayRect per sample rectangle; null when the style has none.
     */
    private FrameLayout styleSampleRectContainer = null;

    private GrayRect[] grayRects = null;

    private ProgressBar watingCircle = null;

    private float scaledRatio = 1.0f;

    /**
     * Index into InteractiveBoardStyle's styleInfo, or -1 for a static style loaded from assets.
     */
    private int styleID = 0;

    /**
     * Constructor
     */
    public StyleChoiceView(final Context context, int styleID, final int styleIndex, final String thumbnailAssestsPath, final int styleType, boolean styleHasSampleRect, BoardStyleManagementView boardStyleManagementView) {
        super(context);

        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

        this.boardStyleManagementView = boardStyleManagementView;

        this.styleID = styleID;

        // Each construction recomputes the manager's selected-tile size. The height is the
        // selected row height minus a 5-pixel scaled margin on each side, and the width is 4:3 of
        // that. With a row height of 130 and ratio 1, the tile is 120 high and 160 wide.
        // SelectedStyleView reads this width to place its arrows.
        boardStyleManagementView.selectedStyleChoiceItemHeight = boardStyleManagementView.selectedStyleChoiceLayoutHeight - ((int) (5.0f * scaledRatio)) * 2;
        boardStyleManagementView.selectedStyleChoiceItemWidth = (boardStyleManagementView.selectedStyleChoiceItemHeight * 1024 / 768);

        boolean hasStyleSampleRect = styleHasSampleRect;

        // Children are added in this order: sample rectangles, thumbnail, badge, spinner.
        // FrameLayout draws later ones on top.
        if (hasStyleSampleRect) {
            styleSampleRectContainer = new FrameLayout(context);
            addView(styleSampleRectContainer);

            // GrayRects are numbered from 1 in rectList order, and setSize() lays them out by the
            // same index.
            int rectNumber = InteractiveBoardStyle.getSelf().styleInfo.get(this.styleID).rectList.size();
            grayRects = new GrayRect[rectNumber];

            for (int i = 0; i < rectNumber; i++) {
                grayRects[i] = new GrayRect(context, i + 1);
                styleSampleRectContainer.addView(grayRects[i]);
            }
        }
        styleThumbnail = new RelativeLayout(context);
        addView(styleThumbnail);

        selectedNumberText = new TextView(context);
        selectedNumberText.setBackgroundColor(Color.GREEN);
        selectedNumberText.setTextColor(Color.BLACK);
        selectedNumberText.setVisibility(View.GONE);
        addView(selectedNumberText);

        // The tap passes this tile's styleID, list index, asset path and type to the manager,
        // which builds the selected tile.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boardStyleManagementView.addSelectedStyleIntoPreviewList(StyleChoiceView.this.styleID, styleIndex, thumbnailAssestsPath, styleType);
            }
        });

        watingCircle = new ProgressBar(context);
        // This inverse-style spinner is the one that is added and later hidden.
        watingCircle = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        addView(watingCircle);

        // Decoding runs off the UI thread. The result is handed back with runOnUiThread, which
        // requires the context to be an Activity.
        new Thread(new Runnable() {
            public void run() {
                Bitmap loadedBitmap = null;

                // A styleID of -1 means a static style, so its 02.jpg asset under the given path
                // is loaded. Otherwise the style's background file is loaded as RGB_565, and an
                // empty file name leaves the bitmap null.
                if (StyleChoiceView.this.styleID == -1) {
                    loadedBitmap = LoadAssetsImage.loadBitmap(thumbnailAssestsPath, "02.jpg");
                } else if (!InteractiveBoardStyle.getSelf().styleInfo.get(StyleChoiceView.this.styleID).backgroundFile.equals("")) {
                    loadedBitmap = LoadAssetsImage.loadBitmap(InteractiveBoardStyle.getSelf().styleInfo.get(StyleChoiceView.this.styleID).backgroundFile, Bitmap.Config.RGB_565);
                }
                final Bitmap bitmap = loadedBitmap;

                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A null thumbnail view means release() has already run. Both run on the
                        // UI thread, so this check cannot race, and the late bitmap is recycled
                        // rather than kept.
                        if (styleThumbnail == null) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        // Kept in the field so release() can recycle it.
                        styleThumbnailBitmap = bitmap;
                        if (styleThumbnailBitmap != null) {
                            styleThumbnail.setBackground(new BitmapDrawable(null, styleThumbnailBitmap));
                        }
                        // The spinner is hidden even when no bitmap was loaded.
                        watingCircle.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Set the size of view
     */
    public void setSize(int border) {
        // The thumbnail keeps the tile's aspect ratio inside the border and is centred. For a 200
        // by 150 tile with border 10, it is 180 by 135 at margins 10 and 7; integer division
        // rounds the top margin down.
        FrameLayout.LayoutParams thumbnailPara = new LayoutParams((getLayoutParams().width - border * 2), (getLayoutParams().width - border * 2) * getLayoutParams().height / getLayoutParams().width);
        int leftMargin = (getLayoutParams().width - thumbnailPara.width) / 2;
        int topMargin = (getLayoutParams().height - thumbnailPara.height) / 2;
        thumbnailPara.leftMargin = leftMargin;
        thumbnailPara.topMargin = topMargin;
        styleThumbnail.setLayoutParams(thumbnailPara);

        // The badge sits at the thumbnail's bottom-right corner, reusing the centring margins as
        // its right and bottom insets.
        FrameLayout.LayoutParams textPara = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textPara.rightMargin = leftMargin;
        textPara.bottomMargin = topMargin;
        textPara.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // Padding and text size scale with the tile's width relative to styleChoiceItemSize[0]. At
        // equal widths the padding is 7 horizontal and 2 vertical, and the text size is 30 divided
        // by scaledRatio.
        selectedNumberText.setPadding(getLayoutParams().width * 7 / boardStyleManagementView.styleChoiceItemSize[0], getLayoutParams().width * 2 / boardStyleManagementView.styleChoiceItemSize[0], getLayoutParams().width * 7 / boardStyleManagementView.styleChoiceItemSize[0], getLayoutParams().width * 2 / boardStyleManagementView.styleChoiceItemSize[0]);
        selectedNumberText.setTextSize(getLayoutParams().width * 30 / (boardStyleManagementView.styleChoiceItemSize[0] * scaledRatio));
        selectedNumberText.setLayoutParams(textPara);

        // When a collage board is attached, it fills the same centred area as the thumbnail.
        if (collageStyleBoard != null) {
            int collageWidth = getLayoutParams().width - leftMargin * 2;
            int collageHeight = getLayoutParams().height - topMargin * 2;
            FrameLayout.LayoutParams collageStyleBoardPara = new LayoutParams(collageWidth, collageHeight);
            collageStyleBoardPara.leftMargin = leftMargin;
            collageStyleBoardPara.topMargin = topMargin;
            collageStyleBoard.setLayoutParams(collageStyleBoardPara);
            collageStyleBoard.setSize(collageWidth, collageHeight);
        }

        if (styleSampleRectContainer != null) {
            float ratioWidth = 0;
            float ratioHeight = 0;
            InteractiveBoardStyle.BoardStyle styleInfo = InteractiveBoardStyle.getSelf().styleInfo.get(styleID);

            // rectList entries are [left, top, width, height] in style coordinates sized by
            // styleInfo.size; they are scaled to the thumbnail and offset by its margins. For a
            // 1024 by 768 style in a 180 by 135 thumbnail, [512, 384, 256, 192] becomes a 45 by 33
            // rectangle at 100, 74.
            ratioWidth = (float) (styleThumbnail.getLayoutParams().width) / (float) styleInfo.size[0];
            ratioHeight = (float) (styleThumbnail.getLayoutParams().height) / (float) styleInfo.size[1];

            for (int i = 0; i < grayRects.length; i++) {
                FrameLayout.LayoutParams rectPara = new LayoutParams((int) ((float) styleInfo.rectList.get(i)[2] * ratioWidth), (int) ((float) styleInfo.rectList.get(i)[3] * ratioHeight));
                rectPara.leftMargin = ((int) ((float) styleInfo.rectList.get(i)[0] * ratioWidth) + leftMargin);
                rectPara.topMargin = ((int) ((float) styleInfo.rectList.get(i)[1] * ratioHeight) + topMargin);
                grayRects[i].setLayoutParams(rectPara);
                grayRects[i].setSize(styleThumbnail.getLayoutParams().width, styleThumbnail.getLayoutParams().height);
            }
        }
    }

    /**
     * Release all.
     */
    public void release() {
        // Recycles the thumbnail, releases the collage board and every GrayRect, then detaches all
        // children. A thumbnail still loading is recycled when it arrives, because styleThumbnail
        // is now null.
        if (styleThumbnailBitmap != null) {
            styleThumbnailBitmap.recycle();
            styleThumbnailBitmap = null;
        }

        if (styleThumbnail != null) {
            styleThumbnail = null;
        }

        if (selectedNumberText != null) {
            selectedNumberText = null;
        }

        if (collageStyleBoard != null) {
            collageStyleBoard.release();
            collageStyleBoard = null;
        }

        if (styleSampleRectContainer != null) {
            for (int i = 0; i < grayRects.length; i++) {
                grayRects[i].release();
                grayRects[i] = null;
            }
            grayRects = null;
            styleSampleRectContainer.removeAllViews();
            styleSampleRectContainer = null;
        }
        // Detaches the thumbnail, badge, spinner and rectangle container from the tile.
        removeAllViews();
    }
}
