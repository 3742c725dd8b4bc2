/*
 * Lays out book pages in a ViewFlipper that holds two RelativeLayout layers and switches between
 * them as pages arrive. One layer is shown while the other is filled. initialParams works out the
 * usable area from Config and, when proportional fitting is on, how large the board may be drawn.
 * ChangeMode then builds either one page or a left/right pair on each layer, using layout params
 * that both layers share. The add methods put each MotherBoard on the layer not named by
 * currentPage and then flip currentPage, and animationEnd hides and empties the other layer.
 * reSizeBook zooms by rewriting the shared params and rescaling loaded boards through
 * Main.controller. initial() and ChangeMode must run before the add, resize and load methods,
 * because the layers and page slots start out null.
 */
package jalsanor.hamastars.ebook.MotherBoardContainer;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * Every play-mode check reads Main.controller.playMode when it runs, so each branch follows the
 * controller's current mode rather than a value stored here.
 */
public class PageFlipperMotherBoardContainer extends ViewFlipper implements MotherBoardContainer {
    String DEV = "PageFlipperMotherBoardContainer";

    	/*
         *    _______________________ViewFlipper______________________________
    	 *   |  _____________PageLayer______________     _____________ nextPageLayer_____________ |
    	 *   |            |    |          |    |               |    |           |    |            |
    	 *   |            |////|          |    |               |////|           |    |            |
    	 *   |            | A  |    B     | C  |               | A  |     B     | C  |            |
    	 *   |_____________________________________     ______________________________________|
    	 *
    	 *   A: leftPage , B: singlePage , C:RightPage , D:nextSinglePage , E:nextleftPage  F:nextrightPage
    	 */
    public RelativeLayout PageLayer, nextPageLayer;
    /**
     * The two values currentPage can take. initial() adds PageLayer first and nextPageLayer
     * second, so these values also match the layers' child indexes in the flipper.
     */
    public final int is_PageLayer = 0, is_nextPageLayer = 1;
    /**
     * Page slots: leftPage, singlePage and rightPage sit on PageLayer, and the next-prefixed ones
     * sit on nextPageLayer. ChangeMode creates only the slots for the chosen mode, so the others
     * may be null or detached.
     */
    public RelativeLayout leftPage, nextleftPage;
    public RelativeLayout singlePage, nextSinglePage;
    public RelativeLayout rightPage, nextrightPage;
    /**
     * layoutParams sizes the whole flipper and is scaled by reSizeBook. Each RelativeLayout params
     * object is shared by a page and its twin on the other layer, so one change resizes both.
     */
    public FrameLayout.LayoutParams layoutParams;
    public RelativeLayout.LayoutParams rightPageLayoutParams;
    public RelativeLayout.LayoutParams leftPageLayoutParams;
    public RelativeLayout.LayoutParams singlePageParams;
    /**
     * Starts at is_nextPageLayer, so the first board added goes to PageLayer. After each flip it
     * names the layer that received the latest page, which is the layer shown.
     */
    public int currentPage = 1;
    /**
     * True until initial() has created the layers; read through initialComplete().
     */
    private boolean FilstInitial = true;
    /**
     * scaleRatio is the zoom over the unscaled fit, where 1.0 means no zoom. lastScaleRatio is
     * only stored and returned through its accessors here.
     */
    public double scaleRatio = 1.0, lastScaleRatio = 1.0;
    /**
     * The area the book may use, set by initialParams from the screen size.
     */
    int LayoutWidth, LayoutHeight;
    /**
     * Zoom pivot read by the offset version of reSizeBook; it must be set through setStarMidPoint
     * first.
     */
    PointF starMid;
    /**
     * Counts left and right adds in double mode, so the layer flips only after a full pair.
     */
    private int ChangeCurrentPage_DoublePageCount = 0;
    /**
     * Defaults to 50 and becomes 80 in initialParams when random questions and leader exam are
     * both on.
     */
    int toolBarSize = 50;
    /**
     * Unscaled page sizes. The Proportional values are the fitted board size trimmed to an even
     * number. The Origin values are what getOriginWidth and getOriginHeight report: the fitted
     * size, or the full layout when fitting is off.
     */
    private int singlePageOriginHeight, singlePageOriginWidth, singlePageProportionalWidth, singlePageProportionalHeight, doublePageProportionalHeight, doublePageOriginHeight, doublePageOriginWidth, doublePageProportionalWidth;
    /**
     * Context used to create every RelativeLayout.
     */
    private Context activity;

    /**
     * Computes the layout area before building the flipper's own params, so the flipper starts at
     * the full unscaled area; the layers are not created until initial().
     */
    public PageFlipperMotherBoardContainer(Context ctx) {
        super(ctx);
        activity = ctx;
        initialParams();
        layoutParams = new FrameLayout.LayoutParams(LayoutWidth, LayoutHeight);
        setLayoutParams(layoutParams);


    }

    /**
     * Left edge of the content: the left page's margin in double mode, otherwise the single
     * page's. ChangeMode must have built those params first, because they start as null.
     */
    public int getParamsLeft() {
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            return leftPageLayoutParams.leftMargin;
        } else {
            return singlePageParams.leftMargin;
        }
    }

    /**
     * Measured width from the view system, which can differ from LayoutWidth, for example before
     * layout has run.
     */
    public int getLayerWidth() {
        return super.getWidth();
    }

    public int getLayoutWidth() {
        return LayoutWidth;
    }

    public int getLayoutHeight() {
        return LayoutHeight;
    }

    /**
     * Sets LayoutWidth and LayoutHeight from Config, then the unscaled page sizes for both modes.
     * On tablets every button side gives the full screen width and the screen height minus the
     * system bar.
     */
    private void initialParams() {
        if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
            if (GlobalSetting.isRandomQuestion && Config.isLeaderExam)
                toolBarSize = 80;
            if (Config.buttonSide == GlobalSetting.ButtonSide.top || Config.buttonSide == GlobalSetting.ButtonSide.bottom) {
                LayoutWidth = Config.ScreenWidth;
                LayoutHeight = Config.ScreenHeight - Config.systemBarHeight;
            } else {
                LayoutWidth = Config.ScreenWidth;
                LayoutHeight = Config.ScreenHeight - Config.systemBarHeight;
            }
        } else {
            // On other platforms the full screen is used. In the random-question leader exam,
            // Config.systemBarHeight is set to 0 in shared Config, so every later reader of that
            // value sees zero.
            if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
                toolBarSize = 80;
                Config.systemBarHeight = 0;
            }
            LayoutWidth = Config.ScreenWidth;
            LayoutHeight = Config.ScreenHeight;
        }
        if (Config.doublePageProportional) {
            // The pair is two boards side by side, so the width is compared against twice the
            // board width. Example: a 1280×720 layout and a 605×800 board give ratio min(0.9,
            // 1.058)=0.9, width 1089 trimmed to 1088, and height 720.
            double ratio = Math.min(((double) (LayoutHeight)) / Main.motherBoardHeight, ((double) (LayoutWidth)) / (2.0 * Main.motherBoardWidth));
            doublePageProportionalWidth = (int) (2 * Main.motherBoardWidth * ratio);
            // Kept even so the width splits into two equal whole pages; in the example, 1088
            // becomes 544 each.
            if (doublePageProportionalWidth % 2 == 1)
                doublePageProportionalWidth = doublePageProportionalWidth - 1;
            doublePageProportionalHeight = (int) (Main.motherBoardHeight * ratio);
            if (doublePageProportionalHeight % 2 == 1)
                doublePageProportionalHeight = doublePageProportionalHeight - 1;
            doublePageOriginWidth = doublePageProportionalWidth;
            doublePageOriginHeight = doublePageProportionalHeight;
        } else {
            // Without fitting, the pair fills the whole layout.
            doublePageOriginWidth = LayoutWidth;
            doublePageOriginHeight = LayoutHeight;
        }

        if (Config.singlePageProportional) {
            // The single fit compares against one board width. Example: a 1280×720 layout and a
            // 605×800 board give min(0.9, 2.116)=0.9, so width 544.5 truncates to 544 and height
            // is 720.
            double ratio = Math.min(((double) (LayoutHeight)) / Main.motherBoardHeight, (double) (LayoutWidth) / Main.motherBoardWidth);
            singlePageProportionalWidth = (int) (Main.motherBoardWidth * ratio);
            if (singlePageProportionalWidth % 2 == 1)
                singlePageProportionalWidth -= 1;
            singlePageProportionalHeight = (int) (Main.motherBoardHeight * ratio);
            if (singlePageProportionalHeight % 2 == 1)
                singlePageProportionalHeight -= 1;
            singlePageOriginWidth = singlePageProportionalWidth;
            singlePageOriginHeight = singlePageProportionalHeight;
        } else {
            singlePageOriginWidth = LayoutWidth;
            singlePageOriginHeight = LayoutHeight;
        }
    }

    public double getLastScaleRatio() {
        return lastScaleRatio;
    }

    public void setLastScaleRatio(double lastScaleRatio) {
        this.lastScaleRatio = lastScaleRatio;
    }

    public boolean initialComplete() {
        return !FilstInitial;
    }

    /**
     * The controller is handed the starting play mode only after both layers exist, so any mode
     * change it makes can place pages on them.
     */
    public void initial() {
        PageLayer = new RelativeLayout(activity);
        addView(PageLayer);
        nextPageLayer = new RelativeLayout(activity);
        addView(nextPageLayer);
        Main.controller.InitialChangeMode(Config.initialPlayMode);
        FilstInitial = false;
    }

    /**
     * Recomputes the area after a configuration change, writes it into the existing flipper
     * params, then asks for a mode update with the current mode.
     */
    public void updateByConfigurationChanged(boolean isLock) {
        initialParams();
        layoutParams.width = LayoutWidth;
        layoutParams.height = LayoutHeight;
        ChangeModeUpdate(Main.controller.playMode);
    }

    public void ChangeModeUpdate(GlobalSetting.PlayMode mode) {

    }

    /**
     * Unscaled height for the current mode; unlike getMotherboardHeight it ignores zoom.
     */
    public int getOriginHeight() {
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            return doublePageOriginHeight;
        } else {
            return singlePageOriginHeight;
        }
    }

    public int getOriginWidth() {
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            return doublePageOriginWidth;
        } else {
            return singlePageOriginWidth;
        }
    }

    /**
     * Current flipper width, which reSizeBook scales; at zoom 1.5 it is 1.5 times the unscaled
     * width.
     */
    public int getMotherboardWidth() {
        return layoutParams.width;
    }

    public int getMotherboardHeight() {
        return layoutParams.height;
    }

    /**
     * Returns the same value as getOriginHeight.
     */
    public int getContainHeight() {
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            return doublePageOriginHeight;
        } else {
            return singlePageOriginHeight;
        }
    }

    /**
     * Returns the same value as getOriginWidth.
     */
    public int getContainWidth() {
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            return doublePageOriginWidth;
        } else {
            return singlePageOriginWidth;
        }
    }

    /**
     * Rebuilds the page slots for the given mode on both layers. Touch and drag handling on the
     * controller is switched off first. The zoom is then returned to 1.0 while the old params
     * still exist. On the first call scaleRatio is already 1.0, so reStore leaves the still-null
     * params alone.
     */
    public void ChangeMode(GlobalSetting.PlayMode mode) {
        Main.controller.motherBoardTouchRectEventEnable = false;
        Main.controller.motherBoardMouseDragDropEventEnable = false;
        reStore();
        if (mode == GlobalSetting.PlayMode.doublePage || mode == GlobalSetting.PlayMode.doublePageExam) {
            Main.controller.doublePageLeftMotherBoardTouchRectEventEnable = false;
            Main.controller.doublePageRightMotherBoardTouchRectEventEnable = false;
            Main.controller.doublePageLeftMotherBoardMouseDragDropEventEnable = false;
            Main.controller.doublePageRightMotherBoardMouseDragDropEventEnable = false;
            // All six old slots are detached whichever mode was active before, so switching
            // between single and double leaves no stale pages. The null checks cover slots that
            // were never created.
            if (nextSinglePage != null)
                nextPageLayer.removeView(nextSinglePage);
            if (nextleftPage != null)
                nextPageLayer.removeView(nextleftPage);
            if (nextrightPage != null)
                nextPageLayer.removeView(nextrightPage);

            nextleftPage = new RelativeLayout(activity);
            nextrightPage = new RelativeLayout(activity);
            if (singlePage != null)
                PageLayer.removeView(singlePage);
            if (leftPage != null)
                PageLayer.removeView(leftPage);
            if (rightPage != null)
                PageLayer.removeView(rightPage);

            leftPage = new RelativeLayout(activity);
            // The proportional pair is centered. Example: a 1280×720 layout fitted to 1088×720
            // puts the left page, 544 wide, at leftMargin 96 with topMargin 0, and the right page
            // at 96+544=640.
            if (Config.doublePageProportional) {
                leftPageLayoutParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth / 2, doublePageProportionalHeight);
                leftPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
                leftPageLayoutParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
            } else {
                // The unfitted pair takes half the layout each, left at 0 and right at
                // LayoutWidth/2, with no top margin.
                leftPageLayoutParams = new RelativeLayout.LayoutParams(LayoutWidth / 2, LayoutHeight);
                leftPageLayoutParams.leftMargin = 0;
            }
            rightPage = new RelativeLayout(activity);
            if (Config.doublePageProportional) {
                rightPageLayoutParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth / 2, doublePageProportionalHeight);
                rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2 + doublePageProportionalWidth / 2;
                rightPageLayoutParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2;
            } else {
                rightPageLayoutParams = new RelativeLayout.LayoutParams(LayoutWidth / 2, LayoutHeight);
                rightPageLayoutParams.leftMargin = (LayoutWidth / 2);
            }
            // The same params objects go to both layers, so a page and its next-layer twin always
            // share size and position.
            nextPageLayer.addView(nextleftPage, leftPageLayoutParams);
            nextPageLayer.addView(nextrightPage, rightPageLayoutParams);
            PageLayer.addView(leftPage, leftPageLayoutParams);
            PageLayer.addView(rightPage, rightPageLayoutParams);

        } else {
            if (nextSinglePage != null)
                nextPageLayer.removeView(nextSinglePage);
            if (nextleftPage != null)
                nextPageLayer.removeView(nextleftPage);
            if (nextrightPage != null)
                nextPageLayer.removeView(nextrightPage);
            // Single mode creates the next slot and then the single slot; both use
            // singlePageParams.
            nextSinglePage = new RelativeLayout(activity);
            if (singlePage != null)
                PageLayer.removeView(singlePage);
            if (leftPage != null)
                PageLayer.removeView(leftPage);
            if (rightPage != null)
                PageLayer.removeView(rightPage);
            singlePage = new RelativeLayout(activity);
            if (Config.singlePageProportional) {
                singlePageParams = new RelativeLayout.LayoutParams(singlePageProportionalWidth, singlePageProportionalHeight);
                // Centered single page; with the fit above, leftMargin is (1280−544)/2=368.
                singlePageParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
                singlePageParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2;
            } else {
                // An unfitted single page fills the layout with no margins.
                singlePageParams = new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);
            }
            PageLayer.addView(singlePage, singlePageParams);
            nextPageLayer.addView(nextSinglePage, singlePageParams);
        }
        // Requests a new layout pass so the rebuilt params take effect.
        requestLayout();
    }

    /**
     * Puts the board into the single slot of the layer not named by currentPage, clearing that
     * slot first so it holds one board, then flips. Starting from currentPage 1, the first board
     * lands in singlePage and currentPage becomes 0; the next lands in nextSinglePage and
     * currentPage becomes 1.
     */
    public void addPage(MotherBoard pageMotherBoard) {
        if (currentPage == is_nextPageLayer) {
            singlePage.removeAllViews();
            singlePage.addView(pageMotherBoard);
        } else if (currentPage == is_PageLayer) {
            nextSinglePage.removeAllViews();
            nextSinglePage.addView(pageMotherBoard);
        }
        ChangeCurrentPage();
    }

    /**
     * Always fills singlePage on PageLayer, after passing the format string to the board's
     * setHalfPage, and leaves currentPage unchanged.
     */
    public void addPage(MotherBoard pageMotherBoard, String formater) {
        singlePage.removeAllViews();
        pageMotherBoard.setHalfPage(formater);
        singlePage.addView(pageMotherBoard);

    }

    /**
     * Left half of a pair, routed like addPage. The layer flips only after the matching right add,
     * so both halves of a spread land on the same layer.
     */
    public void addLeftPage(MotherBoard pageMotherBoard) {
        if (currentPage == is_nextPageLayer) {
            leftPage.removeAllViews();
            leftPage.addView(pageMotherBoard);
        } else if (currentPage == is_PageLayer) {
            nextleftPage.removeAllViews();
            nextleftPage.addView(pageMotherBoard);
        }
        ChangeCurrentPage();
    }

    /**
     * Right half of a pair. Whichever of addLeftPage and addRightPage is called second completes
     * the pair and flips the layer.
     */
    public void addRightPage(MotherBoard pageMotherBoard) {
        if (currentPage == is_nextPageLayer) {
            rightPage.removeAllViews();
            rightPage.addView(pageMotherBoard);
        } else if (currentPage == is_PageLayer) {
            nextrightPage.removeAllViews();
            nextrightPage.addView(pageMotherBoard);
        }
        ChangeCurrentPage();

    }

    private void ChangeCurrentPage() {
        // In double page mode the layer only switches after both the left and right pages were added
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            // Example: a left add makes the count 1 and nothing flips; the right add makes it 2,
            // which flips currentPage and resets the count to 0.
            ChangeCurrentPage_DoublePageCount++;
            if (ChangeCurrentPage_DoublePageCount % 2 == 0) {
                ChangeCurrentPage_DoublePageCount = 0;
                if (currentPage == is_PageLayer) {
                    currentPage = is_nextPageLayer;
                } else {
                    currentPage = is_PageLayer;
                }
            }
        } else {
            // Single mode flips after every add.
            if (currentPage == is_PageLayer) {
                currentPage = is_nextPageLayer;
            } else {
                currentPage = is_PageLayer;
            }
        }

    }

    /**
     * Resizes only when zoomed, so a call at scale 1.0 does no layout work.
     */
    public void reStore() {
        if (scaleRatio != 1.0) {
            reSizeBook(1.0);
        }
    }

    /**
     * Must be called before the three-argument reSizeBook, which reads the point's x and y.
     */
    public void setStarMidPoint(PointF starMid) {
        this.starMid = starMid;
    }

    /**
     * Releases media on the boards of both layers for the current mode. Each slot holds at most
     * one board because the add methods clear it first, so only child 0 is checked, and it is cast
     * to MotherBoard.
     */
    public void reSizeStart() {
        int osVersion = Config.osVersion;

        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            if (nextleftPage.getChildCount() > 0)
                ((MotherBoard) nextleftPage.getChildAt(0)).releaseMedia();
            if (nextrightPage.getChildCount() > 0)
                ((MotherBoard) nextrightPage.getChildAt(0)).releaseMedia();

            if (leftPage.getChildCount() > 0)
                ((MotherBoard) leftPage.getChildAt(0)).releaseMedia();
            if (rightPage.getChildCount() > 0)
                ((MotherBoard) rightPage.getChildAt(0)).releaseMedia();
        } else {
            if (nextSinglePage.getChildCount() > 0)
                ((MotherBoard) nextSinglePage.getChildAt(0)).releaseMedia();
            if (singlePage.getChildCount() > 0)
                ((MotherBoard) singlePage.getChildAt(0)).releaseMedia();
        }
    }

    /**
     * Runs the same release pass as reSizeStart over the same slots.
     */
    public void videoReSizeStart() {
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            if (nextleftPage.getChildCount() > 0)
                ((MotherBoard) nextleftPage.getChildAt(0)).releaseMedia();
            if (nextrightPage.getChildCount() > 0)
                ((MotherBoard) nextrightPage.getChildAt(0)).releaseMedia();

            if (leftPage.getChildCount() > 0)
                ((MotherBoard) leftPage.getChildAt(0)).releaseMedia();
            if (rightPage.getChildCount() > 0)
                ((MotherBoard) rightPage.getChildAt(0)).releaseMedia();
        } else {
            if (nextSinglePage.getChildCount() > 0)
                ((MotherBoard) nextSinglePage.getChildAt(0)).releaseMedia();
            if (singlePage.getChildCount() > 0)
                ((MotherBoard) singlePage.getChildAt(0)).releaseMedia();
        }
    }

    /**
     * Sets the zoom and resizes the flipper, the shared page params and every loaded board to the
     * unscaled page size times scale. Only the right page's margin is recomputed, so the left or
     * single page keeps its unscaled offset.
     */
    public void reSizeBook(double scale) {
        Log.d("resize", "" + scale);
        scaleRatio = scale;
        int targetWidth, targetHeight;
        int i;
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            if (Config.doublePageProportional) {
                // Example: the fitted 1088×720 pair at scale 1.5 gives a 1632×1080 target, with
                // each half 816 wide.
                targetWidth = (int) ((doublePageProportionalWidth) * scaleRatio);
                targetHeight = (int) ((doublePageProportionalHeight) * scaleRatio);
            } else {
                targetWidth = (int) ((LayoutWidth) * scaleRatio);
                targetHeight = (int) ((LayoutHeight) * scaleRatio);
            }

            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            leftPageLayoutParams.width = targetWidth / 2;
            leftPageLayoutParams.height = targetHeight;
            if (Config.doublePageProportional) {
                // The right page starts at the unchanged left margin plus the new half width,
                // 96+816=912 in the example, so it stays flush against the left page.
                rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2 + targetWidth / 2;
            } else {
                rightPageLayoutParams.leftMargin = targetWidth / 2;
            }
            rightPageLayoutParams.width = targetWidth / 2;
            rightPageLayoutParams.height = targetHeight;
            // Boards get half-page sizes in double mode. Slices that are not loaded are skipped
            // here.
            for (i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
                if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
                    Main.controller.ProcedureSliceList.get(i).motherboard.reScaling(targetWidth / 2, targetHeight);
                }
            }
            // The controller's transparent board is rescaled to the same half-page size.
            Main.controller.reScalingTransparentMotherBoard(targetWidth / 2, targetHeight);
        } else {

            if (Config.singlePageProportional) {
                // Example: a fitted single page of 544×720 at scale 2.0 becomes 1088×1440.
                targetWidth = (int) (singlePageProportionalWidth * scaleRatio);
                targetHeight = (int) (singlePageProportionalHeight * scaleRatio);
            } else {
                // Without proportional fitting the unscaled size of the page is the whole layout.
                targetWidth = (int) (LayoutWidth * scaleRatio);
                targetHeight = (int) (LayoutHeight * scaleRatio);
            }

            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            singlePageParams.width = targetWidth;
            singlePageParams.height = targetHeight;
            // Single mode passes the full page size to each loaded board and has no
            // transparent-board step.
            for (i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
                if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
                    Main.controller.ProcedureSliceList.get(i).motherboard.reScaling(targetWidth, targetHeight);
                }
            }
        }
    }

    /**
     * Asks the boards on the layer named by currentPage, the one shown after the last flip, to
     * load their full images.
     */
    public void loadOriginImage() {
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {

            RelativeLayout shownRight = currentPage == is_nextPageLayer ? nextrightPage : rightPage;
            RelativeLayout shownLeft = currentPage == is_nextPageLayer ? nextleftPage : leftPage;
            if (shownRight.getChildCount() > 0)
                ((MotherBoard) shownRight.getChildAt(0)).loadOriginImage();
            if (shownLeft.getChildCount() > 0)
                ((MotherBoard) shownLeft.getChildAt(0)).loadOriginImage();

        } else {
            // Single mode reads child 0 without a count check, so the shown single slot must hold
            // a board when this is called.
            if (currentPage == is_nextPageLayer) {
                ((MotherBoard) nextSinglePage.getChildAt(0)).loadOriginImage();
            } else {
                ((MotherBoard) singlePage.getChildAt(0)).loadOriginImage();
            }
        }
    }

    /**
     * Works like loadOriginImage but asks for background images, with the same layer choice and
     * the same need for a board in single mode.
     */
    public void loadThumbImage() {
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            RelativeLayout shownRight = currentPage == is_nextPageLayer ? nextrightPage : rightPage;
            RelativeLayout shownLeft = currentPage == is_nextPageLayer ? nextleftPage : leftPage;
            if (shownRight.getChildCount() > 0)
                ((MotherBoard) shownRight.getChildAt(0)).loadBackgroundImage();
            if (shownLeft.getChildCount() > 0)
                ((MotherBoard) shownLeft.getChildAt(0)).loadBackgroundImage();
        } else {
            if (currentPage == is_nextPageLayer) {
                ((MotherBoard) nextSinglePage.getChildAt(0)).loadBackgroundImage();
            } else {
                ((MotherBoard) singlePage.getChildAt(0)).loadBackgroundImage();
            }
        }
    }

    public double getScaleRatio() {
        return scaleRatio;
    }

    /**
     * Does the same resize as reSizeBook(double), then scrolls Main.ScrollView so the zoom stays
     * anchored at starMid.
     */
    public void reSizeBook(double scale, int offsetX, int offsetY) {
        Log.d("resize", "" + scale);
        scaleRatio = scale;
        int targetWidth, targetHeight;
        int i;

        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            if (Config.doublePageProportional) {
                targetWidth = (int) ((doublePageProportionalWidth) * scaleRatio);
                targetHeight = (int) ((doublePageProportionalHeight) * scaleRatio);
            } else {
                targetWidth = (int) ((LayoutWidth) * scaleRatio);
                targetHeight = (int) ((LayoutHeight) * scaleRatio);
            }
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            leftPageLayoutParams.width = targetWidth / 2;
            leftPageLayoutParams.height = targetHeight;
            if (Config.doublePageProportional) {
                rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2 + targetWidth / 2;
            } else {
                rightPageLayoutParams.leftMargin = targetWidth / 2;
            }
            rightPageLayoutParams.width = targetWidth / 2;
            rightPageLayoutParams.height = targetHeight;
            for (i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
                if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
                    Main.controller.ProcedureSliceList.get(i).motherboard.reScaling(targetWidth / 2, targetHeight);
                }
            }
            Main.controller.reScalingTransparentMotherBoard(targetWidth / 2, targetHeight);
            // The two truncated terms cancel to about starMid.x·(scale−1), and subtracting
            // offsetX−starMid.x gives starMid.x·scale−offsetX. Example: with scale 2, offsetX 100
            // and starMid.x 300, newOffsetX=100−(−200)=300 and scrollToX=300−(−200)=500. The
            // pivot, now at 600, therefore sits 100 pixels from the scroll edge.
            int newOffsetX = (int) ((offsetX) * (scaleRatio - 1)) - (int) (((offsetX) - starMid.x) * (scaleRatio - 1));
            // Y uses the same formula with offsetY and starMid.y.
            int newOffsetY = (int) ((offsetY) * (scaleRatio - 1)) - (int) (((offsetY) - starMid.y) * (scaleRatio - 1));
            int scrollToX = newOffsetX - (int) ((offsetX) - starMid.x);
            int scrollToY = newOffsetY - (int) ((offsetY) - starMid.y);
            Log.d("x,y", scrollToX + "," + scrollToY);
            Main.ScrollView.scrollTo(scrollToX, scrollToY);
        } else {
            if (Config.singlePageProportional) {
                targetWidth = (int) (singlePageProportionalWidth * scaleRatio);
                targetHeight = (int) (singlePageProportionalHeight * scaleRatio);
            } else {
                targetWidth = (int) (LayoutWidth * scaleRatio);
                targetHeight = (int) (LayoutHeight * scaleRatio);
            }
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            singlePageParams.width = targetWidth;
            singlePageParams.height = targetHeight;
            for (i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
                if (Main.controller.ProcedureSliceList.get(i).isLoaded) {
                    Main.controller.ProcedureSliceList.get(i).motherboard.reScaling(targetWidth, targetHeight);
                }
            }
            // Single mode scrolls with the same formula, using the full single-page size.
            int newOffsetX = (int) ((offsetX) * (scaleRatio - 1)) - (int) (((offsetX) - starMid.x) * (scaleRatio - 1));
            int newOffsetY = (int) ((offsetY) * (scaleRatio - 1)) - (int) (((offsetY) - starMid.y) * (scaleRatio - 1));
            int scrollToX = newOffsetX - (int) ((offsetX) - starMid.x);
            int scrollToY = newOffsetY - (int) ((offsetY) - starMid.y);
            Log.d("x,y", scrollToX + "," + scrollToY);
            Main.ScrollView.scrollTo(scrollToX, scrollToY);

        }
    }

    public void reSizeBookAndOffset(int offsetX, int offsetY, float scale) {

    }

    /**
     * Passes the absolute position to the scroll view's superScrollTo without changing the zoom.
     */
    public void synScrollTo(double absScrollToX, double absScrollToY) {
        Main.ScrollView.superScrollTo(absScrollToX, absScrollToY);
    }

    /**
     * Removes both layers from the flipper; the layer and page fields still refer to the removed
     * views.
     */
    public void removeAllViews() {
        super.removeAllViews();
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * After a flip, shows only the layer named by currentPage and empties the slots of the other
     * layer, dropping the previous page's boards. Example: after a single-mode add into
     * singlePage, currentPage is 0, so nextPageLayer is hidden and nextSinglePage is cleared.
     */
    public void animationEnd() {
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            if (currentPage == is_PageLayer) {
                nextPageLayer.setVisibility(View.INVISIBLE);
                PageLayer.setVisibility(View.VISIBLE);
                nextleftPage.removeAllViews();
                nextrightPage.removeAllViews();

            } else if (currentPage == is_nextPageLayer) {
                PageLayer.setVisibility(View.INVISIBLE);
                nextPageLayer.setVisibility(View.VISIBLE);
                leftPage.removeAllViews();
                rightPage.removeAllViews();
            }
        } else {
            if (currentPage == is_PageLayer) {
                nextPageLayer.setVisibility(View.INVISIBLE);
                PageLayer.setVisibility(View.VISIBLE);
                nextSinglePage.removeAllViews();
            } else if (currentPage == is_nextPageLayer) {
                PageLayer.setVisibility(View.INVISIBLE);
                nextPageLayer.setVisibility(View.VISIBLE);
                singlePage.removeAllViews();
            }
        }
    }

    /**
     * Both layers stay visible during the flip so the outgoing and incoming pages can both be
     * drawn.
     */
    public void animationStart() {
        PageLayer.setVisibility(View.VISIBLE);
        nextPageLayer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows both layers and empties every slot of the current mode before a jump. currentPage and
     * the pair count are left as they were, so the next add follows the existing alternation.
     */
    public void jumpPageReset() {
        nextPageLayer.setVisibility(View.VISIBLE);
        PageLayer.setVisibility(View.VISIBLE);
        if (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
            nextleftPage.removeAllViews();
            nextrightPage.removeAllViews();
            leftPage.removeAllViews();
            rightPage.removeAllViews();
        } else {
            nextSinglePage.removeAllViews();
            singlePage.removeAllViews();
        }
    }

    /**
     * Always PageLayer, whichever layer currentPage names.
     */
    public RelativeLayout getPageLayer() {
        return PageLayer;
    }

    public void adjustTouchState() {

    }

    /**
     * Acts only in single mode, and only on singlePage, the slot on PageLayer.
     */
    public void clearBackgroundImage() {
        if (Main.controller.playMode != GlobalSetting.PlayMode.doublePage && Main.controller.playMode != GlobalSetting.PlayMode.doublePageExam) {
            if (singlePage.getChildCount() > 0)
                ((MotherBoard) singlePage.getChildAt(0)).clearBackgroundImage();
        }
    }

    public void ChangeModeUpdate(GlobalSetting.PlayMode mode, boolean isLock) {

    }

    public void reSizeEnd() {

    }

    public void removeLeftPage() {

    }

    public void removeRightPage() {

    }

    public void loadExpireDayPicture() {

    }

    /**
     * Returns null, so callers must handle having no cross-page board.
     */
    public CrossPageMotherBoard getCrossPageMotherBoard() {
        return null;
    }

    public void setPageVisibility(int visible) {

    }

    public void releaseOriginImage() {

    }
}
