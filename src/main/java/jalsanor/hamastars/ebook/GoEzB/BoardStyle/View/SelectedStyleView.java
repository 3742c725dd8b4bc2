/*
 * Shows one chosen board style as a tile in the manager's grid of selected styles, with a delete
 * button and left and right reorder arrows. The constructor stores the style's identity and the
 * index of the choice tile it came from. build() then loads a thumbnail by style type and adds the
 * optional collage or sample board and the three buttons. The tiles share state with
 * BoardStyleManagementView: the order of its selectedStyleViewList must match each tile's
 * GridLayout column, so every click handler rewrites column specs, margins and list positions
 * together. After release() the tile must not be used again.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.CollageStyle.CollageStyleBoard;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/**
 * Represent style which is selected.
 */

public class SelectedStyleView extends FrameLayout {

    private Context context = null;

    /**
     * Reference to this tile for the anonymous click listeners, where this means the listener;
     * release() sets it to null.
     */
    private SelectedStyleView selectedStyleView = null;

    /**
     * Shared manager that holds the selected-tile list, the grid, the item width and gap, and the
     * choice tiles whose counters the delete button changes.
     */
    private BoardStyleManagementView boardStyleManagementView = null;

    /**
     * Created only for styleSample tiles and sized later by showStyleSample().
     */
    private CollageStyleBoard styleSampleBoard = null;

    public Bitmap styleThumbnailBitmap = null;

    private RelativeLayout styleThumbnail = null;

    /**
     * Created only for styleSelection tiles; changeCollageStyle() dereferences it, so it may be
     * called only on those.
     */
    public CollageStyleBoard collageStyleBoard = null;

    private TextView deleteButton = null;

    private TextView sortIncreasedButton = null;

    private TextView sortDecreasedButton = null;

    /**
     * Base size of each square button; build() multiplies it by scaledRatio.
     */
    private int buttonSize = 40;

    /**
     * The style id of the style in the style selected view.
     */
    public int styleID = 0;

    /**
     * The type of the selected style
     * - styleSelection if it's a collage style
     * - staticStyle if it's a static style
     * - interactiveStyle if it's a interactive style
     */
    public int styleType = -1;

    /**
     * The path of image for the thumbnail.
     */
    public String thumbnailAssestsPath = "";

    /**
     * Index of the originating style choice in its style choice view list.
     */
    public int indexOfStyleChoiceViewList = -1;

    /**
     * Density factor from CheckDeviceLayout, applied to the button size and the arrow offsets.
     */
    private float scaledRatio = 1.0f;

    /**
     * Constructor
     */
    public SelectedStyleView(Context context, int styleID, int indexOfStyleChoiceViewList, String thumbnailAssestsPath, int styleType, BoardStyleManagementView boardStyleManagementView) {
        super(context);
        this.context = context;

        selectedStyleView = this;

        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

        this.styleID = styleID;

        this.styleType = styleType;

        this.thumbnailAssestsPath = thumbnailAssestsPath;

        this.indexOfStyleChoiceViewList = indexOfStyleChoiceViewList;

        this.boardStyleManagementView = boardStyleManagementView;

        build();
    }

    /**
     * Build object
     */
    private void build() {
        // The sample board is added before any thumbnail, and FrameLayout draws later children on
        // top.
        if (styleType == BoardStyleManagementView.StyleChoiceType.styleSample.ordinal()) {
            styleSampleBoard = new CollageStyleBoard(context);
            addView(styleSampleBoard);
        }

        // The thumbnail source depends on the type. Static styles read the asset 02.jpg under the
        // given path. Collage styles decode InnerPage.dat from the configured resource directory,
        // passing 160 and 120. Interactive and sample styles load the style's background file as
        // RGB_565.
        if (styleType == BoardStyleManagementView.StyleChoiceType.staticStyle.ordinal()) {
            styleThumbnailBitmap = LoadAssetsImage.loadBitmap(thumbnailAssestsPath, "02.jpg");
        } else if (styleType == BoardStyleManagementView.StyleChoiceType.styleSelection.ordinal()) {
            styleThumbnailBitmap = BitmapOperation.getBitMap(Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator + "InnerPage.dat", 160, 120);
        } else if (styleType == BoardStyleManagementView.StyleChoiceType.interactiveStyle.ordinal() || styleType == BoardStyleManagementView.StyleChoiceType.styleSample.ordinal()) {
            styleThumbnailBitmap = LoadAssetsImage.loadBitmap(InteractiveBoardStyle.getSelf().styleInfo.get(styleID).backgroundFile, Bitmap.Config.RGB_565);
        }

        // With no bitmap the tile is plain white; otherwise a RelativeLayout that fills the tile
        // shows the thumbnail.
        if (styleThumbnailBitmap == null) {
            setBackgroundColor(Color.WHITE);
        } else {
            styleThumbnail = new RelativeLayout(context);
            styleThumbnail.setBackground(new BitmapDrawable(null, styleThumbnailBitmap));

            FrameLayout.LayoutParams thumbnailPara = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(styleThumbnail, thumbnailPara);
        }

        // Added after the thumbnail, so the collage board draws over it.
        if (styleType == BoardStyleManagementView.StyleChoiceType.styleSelection.ordinal()) {
            collageStyleBoard = new CollageStyleBoard(context);
            addView(collageStyleBoard);
        }

        // build() runs once per instance, so this scaling is applied only once; for example, a
        // ratio of 1.5 turns 40 into 60.
        buttonSize = (int) ((float) buttonSize * scaledRatio);

        deleteButton = new TextView(context);
        deleteButton.setTextSize(30.0f);
        deleteButton.setText("\u2500");
        deleteButton.setTextColor(Color.WHITE);
        deleteButton.setBackgroundColor(Color.BLACK);
        deleteButton.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams buttonPara = new LayoutParams(buttonSize, buttonSize);
        // With only RIGHT gravity, the button sits in the tile's top-right corner.
        buttonPara.gravity = Gravity.RIGHT;
        addView(deleteButton, buttonPara);

        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index is read before removal because indexOf would return -1 afterwards, and
                // the loop and arrow refresh below need the old position.
                int selectedStyleViewIndex = boardStyleManagementView.selectedStyleViewList.indexOf(selectedStyleView);

                // styleChoiceViewLists is indexed first by style type, then by the originating
                // choice index. That tile's count drops by one, and its badge is hidden at zero or
                // updated with the new count.
                boardStyleManagementView.styleChoiceViewLists.get(styleType).get(indexOfStyleChoiceViewList).selectedNumber--;

                if (boardStyleManagementView.styleChoiceViewLists.get(styleType).get(indexOfStyleChoiceViewList).selectedNumber == 0) {
                    boardStyleManagementView.styleChoiceViewLists.get(styleType).get(indexOfStyleChoiceViewList).selectedNumberText.setVisibility(View.GONE);
                } else {
                    boardStyleManagementView.styleChoiceViewLists.get(styleType).get(indexOfStyleChoiceViewList).selectedNumberText.setText(Integer.toString(boardStyleManagementView.styleChoiceViewLists.get(styleType).get(indexOfStyleChoiceViewList).selectedNumber));
                }
                // The tile leaves the grid and the list before release(), because release() sets
                // selectedStyleView to null; removing it afterwards would pass null and leave the
                // tile in the list.
                boardStyleManagementView.selectedStyleChoiceLayout.removeView(selectedStyleView);

                boardStyleManagementView.selectedStyleViewList.remove(selectedStyleView);

                selectedStyleView.release();

                // Every later tile shifts left by one. Its column spec is rewritten to its new
                // list index, and its left margin is set to 0 in column 0 or to the gap otherwise.
                // Deleting B from [A, B, C] moves C from column 2 to column 1 with the gap margin.
                for (int i = selectedStyleViewIndex; i < boardStyleManagementView.selectedStyleViewList.size(); i++) {
                    GridLayout.LayoutParams gridLayoutPara = (GridLayout.LayoutParams) boardStyleManagementView.selectedStyleViewList.get(i).getLayoutParams();
                    gridLayoutPara.columnSpec = GridLayout.spec(i);
                    if (i == 0) {
                        gridLayoutPara.leftMargin = 0;
                    } else {
                        gridLayoutPara.leftMargin = boardStyleManagementView.selectedStyleChoiceItemGap;
                    }

                    boardStyleManagementView.selectedStyleViewList.get(i).requestLayout();
                }

                // Only the tiles on either side of the removed slot can change their first or last
                // status, so only they refresh their arrows. Deleting the last of three leaves
                // index 2 past the end, so only the tile at index 1 refreshes, which hides its
                // right arrow.
                if (boardStyleManagementView.selectedStyleViewList.size() > 0) {
                    if (selectedStyleViewIndex <= boardStyleManagementView.selectedStyleViewList.size() - 1) {
                        boardStyleManagementView.selectedStyleViewList.get(selectedStyleViewIndex).setOrderButtonVisible();
                    }

                    if (selectedStyleViewIndex > 0) {
                        boardStyleManagementView.selectedStyleViewList.get(selectedStyleViewIndex - 1).setOrderButtonVisible();
                    }
                }
            }
        });

        sortDecreasedButton = new TextView(context);
        sortDecreasedButton.setTextSize(30.0f);
        sortDecreasedButton.setText("\u2190");
        sortDecreasedButton.setTextColor(Color.WHITE);
        sortDecreasedButton.setBackgroundColor(Color.BLACK);
        sortDecreasedButton.setGravity(Gravity.CENTER);
        // Hidden until setOrderButtonVisible() checks the tile's position in the list.
        sortDecreasedButton.setVisibility(View.GONE);

        FrameLayout.LayoutParams decreasedButtonPara = new LayoutParams(buttonSize, buttonSize);
        decreasedButtonPara.gravity = Gravity.BOTTOM;
        // The left arrow ends 10 scaled pixels left of the tile's horizontal centre. With item
        // width 160, ratio 1 and button 40, the margin is 80 - 10 - 40 = 30, so the arrow spans 30
        // to 70. The item width is the manager's value at build time, computed in
        // StyleChoiceView's constructor.
        decreasedButtonPara.leftMargin = boardStyleManagementView.selectedStyleChoiceItemWidth / 2 - (int) (10.0f * scaledRatio) - buttonSize;
        addView(sortDecreasedButton, decreasedButtonPara);

        sortDecreasedButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps this tile with its left neighbour. The arrow is visible only when the
                // index is above 0, so index - 1 always has a neighbour.
                int selectedStyleViewIndex = boardStyleManagementView.selectedStyleViewList.indexOf(selectedStyleView);

                GridLayout.LayoutParams gridLayoutPara = (GridLayout.LayoutParams) boardStyleManagementView.selectedStyleViewList.get(selectedStyleViewIndex - 1).getLayoutParams();
                gridLayoutPara.columnSpec = GridLayout.spec(selectedStyleViewIndex);
                // Margins change only when columns 0 and 1 are swapped. The neighbour leaves
                // column 0 and gains the gap, while this tile enters column 0 and loses it. In
                // other swaps both tiles keep the gap.
                if (selectedStyleViewIndex == 1) {
                    gridLayoutPara.leftMargin = boardStyleManagementView.selectedStyleChoiceItemGap;
                }

                gridLayoutPara = (GridLayout.LayoutParams) selectedStyleView.getLayoutParams();
                gridLayoutPara.columnSpec = GridLayout.spec(selectedStyleViewIndex - 1);
                if (selectedStyleViewIndex == 1) {
                    gridLayoutPara.leftMargin = 0;
                }

                // The list is reordered to match the new columns, so list index and column keep
                // agreeing.
                boardStyleManagementView.selectedStyleViewList.remove(selectedStyleView);
                boardStyleManagementView.selectedStyleViewList.add(selectedStyleViewIndex - 1, selectedStyleView);

                // After the move this tile is at index - 1 and the neighbour at index. Both
                // refresh their arrows, because either may now be first or last.
                selectedStyleView.setOrderButtonVisible();
                boardStyleManagementView.selectedStyleViewList.get(selectedStyleViewIndex).setOrderButtonVisible();

                selectedStyleView.requestLayout();
                boardStyleManagementView.selectedStyleViewList.get(selectedStyleViewIndex).requestLayout();
            }
        });

        sortIncreasedButton = new TextView(context);
        sortIncreasedButton.setTextSize(30.0f);
        sortIncreasedButton.setText("\u2192");
        sortIncreasedButton.setTextColor(Color.WHITE);
        sortIncreasedButton.setBackgroundColor(Color.BLACK);
        sortIncreasedButton.setGravity(Gravity.CENTER);
        sortIncreasedButton.setVisibility(View.GONE);

        FrameLayout.LayoutParams increasedButtonPara = new LayoutParams(buttonSize, buttonSize);
        increasedButtonPara.gravity = Gravity.BOTTOM;
        // Mirror of the left arrow: it starts 10 scaled pixels right of centre, so with the same
        // numbers it spans 90 to 130.
        increasedButtonPara.leftMargin = (int) (10.0f * scaledRatio) + boardStyleManagementView.selectedStyleChoiceItemWidth / 2;
        addView(sortIncreasedButton, increasedButtonPara);

        sortIncreasedButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps this tile with its right neighbour. The arrow is visible only when the
                // tile is not last, so index + 1 exists.
                int selectedStyleViewIndex = boardStyleManagementView.selectedStyleViewList.indexOf(selectedStyleView);

                GridLayout.LayoutParams gridLayoutPara = (GridLayout.LayoutParams) boardStyleManagementView.selectedStyleViewList.get(selectedStyleViewIndex + 1).getLayoutParams();
                gridLayoutPara.columnSpec = GridLayout.spec(selectedStyleViewIndex);
                // Margins change only when columns 0 and 1 are swapped: the neighbour moves into
                // column 0 with no margin, and this tile moves out and gains the gap.
                if (selectedStyleViewIndex == 0) {
                    gridLayoutPara.leftMargin = 0;
                }

                gridLayoutPara = (GridLayout.LayoutParams) selectedStyleView.getLayoutParams();
                gridLayoutPara.columnSpec = GridLayout.spec(selectedStyleViewIndex + 1);
                if (selectedStyleViewIndex == 0) {
                    gridLayoutPara.leftMargin = boardStyleManagementView.selectedStyleChoiceItemGap;
                }

                // Reordering the list keeps list index equal to column; the neighbour now sits at
                // the old index.
                boardStyleManagementView.selectedStyleViewList.remove(selectedStyleView);
                boardStyleManagementView.selectedStyleViewList.add(selectedStyleViewIndex + 1, selectedStyleView);

                selectedStyleView.setOrderButtonVisible();
                boardStyleManagementView.selectedStyleViewList.get(selectedStyleViewIndex).setOrderButtonVisible();

                selectedStyleView.requestLayout();
                boardStyleManagementView.selectedStyleViewList.get(selectedStyleViewIndex).requestLayout();
            }
        });
    }

    /**
     * change style
     */
    public void changeCollageStyle(int styleID, int collageWidth, int collageHeight) {
        // Valid only on styleSelection tiles, where collageStyleBoard exists. The board switches
        // to the new style and gets the width and height both as layout params and through
        // setSize().
        this.styleID = styleID;

        collageStyleBoard.changeStyle(this.styleID);

        collageStyleBoard.setLayoutParams(new LayoutParams(collageWidth, collageHeight));

        collageStyleBoard.setSize(collageWidth, collageHeight);
    }

    /**
     * showStyleSample
     */
    public void showStyleSample(int styleSampleWidth, int styleSampleHeight) {
        // Valid only on styleSample tiles; it reuses the styleID given at construction.
        styleSampleBoard.changeStyle(this.styleID);

        styleSampleBoard.setLayoutParams(new LayoutParams(styleSampleWidth, styleSampleHeight));

        styleSampleBoard.setSize(styleSampleWidth, styleSampleHeight);
    }

    /**
     * Set visible for order button.
     */
    public void setOrderButtonVisible() {
        // The right arrow shows unless the tile is last, and the left arrow unless it is first; a
        // lone tile shows neither.
        int selectedStyleViewIndex = boardStyleManagementView.selectedStyleViewList.indexOf(selectedStyleView);

        if (selectedStyleViewIndex < boardStyleManagementView.selectedStyleViewList.size() - 1) {
            sortIncreasedButton.setVisibility(View.VISIBLE);
        } else {
            sortIncreasedButton.setVisibility(View.GONE);
        }

        if (selectedStyleViewIndex > 0) {
            sortDecreasedButton.setVisibility(View.VISIBLE);
        } else {
            sortDecreasedButton.setVisibility(View.GONE);
        }
    }

    /**
     * Release all.
     */
    public void release() {
        // Frees the thumbnail bitmap and the child boards and drops the view references.
        // Afterwards setOrderButtonVisible() and the click handlers would hit null fields, so the
        // tile must already be out of the manager's list.
        context = null;

        if (styleThumbnailBitmap != null) {
            styleThumbnailBitmap.recycle();
            styleThumbnailBitmap = null;
        }

        if (styleThumbnail != null) {
            styleThumbnail = null;
        }

        if (deleteButton != null) {
            deleteButton = null;
        }

        if (sortIncreasedButton != null) {
            sortIncreasedButton = null;
        }

        if (sortDecreasedButton != null) {
            sortDecreasedButton = null;
        }

        selectedStyleView = null;

        // Each child board gets its own release() before it is dropped.
        if (collageStyleBoard != null) {
            collageStyleBoard.release();
            collageStyleBoard = null;
        }

        if (styleSampleBoard != null) {
            styleSampleBoard.release();
            styleSampleBoard = null;
        }

        // Detaches the thumbnail, the boards and the buttons from this tile.
        removeAllViews();
    }
}
