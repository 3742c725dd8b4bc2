/*
 * Hosts the book's pages inside one RelativeLayout, sized from the screen and the native board
 * size in Main.motherBoardWidth and Main.motherBoardHeight. The constructor calls initialParams to
 * work out single-page and double-page sizes. initial() then adds the page-turn effect view, the
 * screenshot view and PageLayer. ChangeMode and ChangeModeUpdate fill PageLayer with either one
 * singlePage slot or a leftPage/rightPage pair, and MotherBoard views are later placed into those
 * slots. The reSizeBook family scales every stored LayoutParams by one factor, and the pivot
 * variant also scrolls Main.ScrollView. Most decisions read shared statics in Config,
 * GlobalSetting and Main.controller, so the current play mode must be set there before these
 * methods run.
 */
package jalsanor.hamastars.ebook.MotherBoardContainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.PageTurnEffrect;
import jalsanor.hamastars.ebook.TwoDScrollView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.GalleryContainerView;
import jalsanor.hamastars.ebook.view.ScreenshotView;

/**
 * Implements MotherBoardContainer by keeping one LayoutParams object per child view and editing
 * those objects in place. A child added with addView(view, params) holds that same object, so a
 * later field edit reaches the view on its next layout pass.
 */
public class PageCurlMotherBoardContainer extends RelativeLayout implements MotherBoardContainer {

	/**
	 * Size of the whole container in pixels, filled by initialParams: the full screen, minus the
	 * system bar on tablets. It is the base for all centering margins.
	 */
	int LayoutWidth;
	int LayoutHeight;
	/**
	 * Tag used for this class's debug log lines.
	 */
	String DEV = "PageCurlMotherBoardContainer";
	/**
	 * Context passed to every child RelativeLayout, PageTurnEffrect and CrossPageMotherBoard
	 * created here.
	 */
	private Context activity;
	/**
	 * Slot for the MotherBoard in single-page modes. It holds at most one child, because addPage
	 * clears it before adding.
	 */
	public RelativeLayout singlePage;
	/**
	 * Left slot for double-page modes. ChangeMode replaces it with a new RelativeLayout each time
	 * double mode is entered.
	 */
	public RelativeLayout leftPage;
	/**
	 * Right slot for double-page modes; its left margin sits half the double width past the left
	 * slot.
	 */
	public RelativeLayout rightPage;
	/**
	 * Filler layouts placed beside PageLayer only when Config's container-layout flag is set.
	 * Their widths are the side gaps.
	 */
	public RelativeLayout rightEmptyLayer;
	public RelativeLayout leftEmptyLayer;
	/**
	 * Parent of all page slots and the cross-page board. It is added after the effect and
	 * screenshot views, so it draws above them.
	 */
	public RelativeLayout PageLayer;
	/**
	 * Board that spans both halves in double mode when Config.TwoPageCorssNoteEnable is set. It is
	 * hidden until adjustTouchState shows it.
	 */
	public CrossPageMotherBoard crossPageMotherBoard; 
	public RelativeLayout.LayoutParams singlePageParams;
	public RelativeLayout.LayoutParams leftPageLayoutParams;
	public RelativeLayout.LayoutParams rightPageLayoutParams;
	public RelativeLayout.LayoutParams PageLayerParams;
	/**
	 * Params of the page-turn effect view. getParamsLeft reads their left margin, which is the
	 * centering margin in proportional layouts.
	 */
	public RelativeLayout.LayoutParams pageTurnEffrectParams;
	public RelativeLayout.LayoutParams crossPageMotherBoardParams;
	public RelativeLayout.LayoutParams leftEmptyLayerParams;
	public RelativeLayout.LayoutParams rightEmptyLayerParams;
	public RelativeLayout.LayoutParams screenshotViewParams;

	/**
	 * Snapshot view handed in by the constructor. It is added in initial() and resized with the
	 * pages in ChangeMode, ChangeModeUpdate and reSizeBook.
	 */
	ScreenshotView screenshotView;
	/*widht && height is attribute of this class*/
	public FrameLayout.LayoutParams frameLayoutParams;
	/**
	 * Only one of frameLayoutParams and relativeLayoutParams is set, chosen by the superclass of
	 * TwoDScrollView. Every method that sizes the container repeats the same superclass check.
	 */
	public RelativeLayout.LayoutParams relativeLayoutParams;
	/**
	 * True until initial() finishes; initialComplete returns its negation.
	 */
	private boolean FilstInitial = true;
	/**
	 * Scale factor last applied by reSizeBook. reStore compares it with 1 to decide whether to
	 * reset the size.
	 */
	public double scaleRatio = 1;
	public double lastScaleRatio = 1;
    /**
     * Starts at 50. initialParams replaces it with Config.topToolBarHeight in random-question
     * leader exams.
     */
    int toolBarSize = 50;
    /**
     * Gesture start point given through setStarMidPoint. The pivot form of reSizeBook reads it, so
     * it must be set before that call.
     */
    PointF starMid;
    /**
     * Created only to test which layout class TwoDScrollView extends. That test picks the
     * container's LayoutParams type.
     */
    private TwoDScrollView scrollViewForChecked=null;
    private int rightEmptyWidth;
    private int leftEmptyWidth;
    /**
     * Proportional sizes stay 0 when the matching Config flag is off, because initialParams
     * assigns them only inside the proportional branch.
     */
    private int singlePageProportionalWidth;
    private int singlePageProportionalHeight;
    private int doublePageProportionalWidth;
    private int doublePageProportionalHeight;
    /**
     * Unscaled page sizes: the proportional size when its flag is on, otherwise the full layout
     * size. getOrigin* and getContain* return these.
     */
    private int singlePageOriginWidth;
    private int singlePageOriginHeight;
    private int doublePageOriginWidth;
    private int doublePageOriginHeight;
	/**
	 * Order matters: initialParams must run before the container's own params are built, since
	 * those params use LayoutWidth and LayoutHeight. The screenshot view is only stored here and
	 * is attached in initial().
	 */
	public PageCurlMotherBoardContainer(Context ctx,ScreenshotView screenshotView)   {
		super(ctx);
		activity = ctx;
		scrollViewForChecked=new TwoDScrollView(ctx);
        initialParams();
        // A TwoDScrollView that extends FrameLayout needs FrameLayout params on this child; any
        // other parent type gets RelativeLayout params.
        if(scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)) {
			frameLayoutParams = new FrameLayout.LayoutParams(LayoutWidth,LayoutHeight);
			this.setLayoutParams(frameLayoutParams);
		}
		else {
			relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutWidth,LayoutHeight);
			this.setLayoutParams(relativeLayoutParams);
		}
		
		this.screenshotView=screenshotView;
	}

	/**
	 * Left offset of the page-turn effect area, which is the horizontal centering margin in
	 * proportional layouts.
	 */
	@Override
	public int getParamsLeft() {
		return pageTurnEffrectParams.leftMargin;
	}

	/**
	 * With Config's container-layout flag set, returns the PageLayer width computed in initial().
	 * Otherwise returns the view's laid-out width, which is 0 before the first layout pass.
	 */
	@Override
	public int getLayerWidth() {
		if(Config.motherboardContainerLayoutFix)
			return PageLayerParams.width;
		else 
			return super.getWidth();
	}

	@Override
	public int getLayoutWidth() {
		return LayoutWidth;
	}

	@Override
	public int getLayoutHeight() {
		return LayoutHeight;
	}
	/**
	 * Recomputes the container size and the proportional page sizes from Config and Main. Run it
	 * again whenever the screen size changes, as updateByConfigurationChanged does.
	 */
	public void initialParams() {
		// Tablets keep the system bar outside the container. On other platforms the container
		// takes the full screen height.
		if(Config.platForm == GlobalSetting.PlatForm.Tablet){
			if(GlobalSetting.isRandomQuestion && Config.isLeaderExam)
				toolBarSize = Config.topToolBarHeight;
			LayoutWidth = Config.ScreenWidth;
			LayoutHeight = Config.ScreenHeight - Config.systemBarHeight;
		}
		else{
		    if(GlobalSetting.isRandomQuestion && Config.isLeaderExam){
                toolBarSize = Config.topToolBarHeight;
                // In a random-question leader exam on a non-tablet, the global system bar height
                // is set to 0, which affects any other code that reads it.
                Config.systemBarHeight = 0;
            }
			LayoutWidth = Config.ScreenWidth;
			LayoutHeight = Config.ScreenHeight;
		}
		Log.d("abccc",DEV+" LayoutHeight="+LayoutHeight);
		if(Config.doublePageProportional) {
			// Fits two boards side by side into the container. Example: with a 1280x752 layout and
			// a 768x1024 board, the height ratio is 752/1024 = 0.734375 and the width ratio is
			// 1280/1536 = 0.833. The smaller one wins, giving 1128x752.
			double Prorate=Math.min((double)LayoutHeight/(double)Main.motherBoardHeight, (double)LayoutWidth/((double)Main.motherBoardWidth*2.0));
			doublePageProportionalWidth = (int)((double)Main.motherBoardWidth*2*Prorate);
			// Dropping an odd pixel keeps the width even, so width / 2 splits exactly into the
			// left and right halves used elsewhere.
			if(doublePageProportionalWidth%2==1){
				doublePageProportionalWidth = doublePageProportionalWidth - 1 ;
			}
			doublePageProportionalHeight = (int)((double)Main.motherBoardHeight*Prorate);
			if(doublePageProportionalHeight%2==1){
				doublePageProportionalHeight = doublePageProportionalHeight - 1 ;
			}
			doublePageOriginWidth = doublePageProportionalWidth;
			doublePageOriginHeight = doublePageProportionalHeight;
		} else {
			doublePageOriginWidth = LayoutWidth;
			doublePageOriginHeight = LayoutHeight;
		}
		
		if(Config.singlePageProportional) {
			// Same fit for one board. With the numbers above, min(0.734375, 1.667) gives 564x752,
			// which centers with a left margin of (1280 - 564) / 2 = 358.
			double Prorate=Math.min((double)LayoutHeight/(double)Main.motherBoardHeight, (double)LayoutWidth/(double)Main.motherBoardWidth);
			singlePageProportionalWidth = (int)((double)Main.motherBoardWidth*Prorate);
			if(singlePageProportionalWidth%2==1){
				singlePageProportionalWidth = singlePageProportionalWidth - 1 ;
			}
			
			singlePageProportionalHeight = (int)((double)Main.motherBoardHeight*Prorate);
			if(singlePageProportionalHeight%2==1){
				singlePageProportionalHeight = singlePageProportionalHeight - 1 ;
			}
			singlePageOriginWidth = singlePageProportionalWidth;
			singlePageOriginHeight = singlePageProportionalHeight;
		} else {
			singlePageOriginWidth = LayoutWidth;
			singlePageOriginHeight = LayoutHeight;
		}
	}
	/**
	 * Stored for callers; nothing in this class reads it.
	 */
	public double getLastScaleRatio() {
		return lastScaleRatio;
	}

	public void setLastScaleRatio(double lastScaleRatio) {
		this.lastScaleRatio = lastScaleRatio;
	}

	@Override
	public boolean initialComplete() {
		return !FilstInitial;
	}

	/**
	 * Builds the child views once. It adds the effect view (if enabled) and then the screenshot
	 * view, both centered when proportional, and then PageLayer, which sits on top. Finally it
	 * hands control to the controller's InitialChangeMode with the configured start mode.
	 */
	@Override
	public void initial() {
		
		if(Config.showPageTurnEffect) {
        	// Single-page layout is used unless the configured start mode is doublePage or the
        	// controller is already in doublePageExam.
        	if(Config.initialPlayMode != GlobalSetting.PlayMode.doublePage && Main.controller.playMode != GlobalSetting.PlayMode.doublePageExam) {
            	if(Config.singlePageProportional) {
                	// A new PageTurnEffrect is stored on the shared controller, so other code
                	// reaches it through Main.controller.pageTurnEffrect, not through this class.
                	Main.controller.pageTurnEffrect = new PageTurnEffrect(activity);
                	pageTurnEffrectParams = new RelativeLayout.LayoutParams(singlePageProportionalWidth, singlePageProportionalHeight);
    				
                	pageTurnEffrectParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
                	pageTurnEffrectParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2 ;
                	addView(Main.controller.pageTurnEffrect, pageTurnEffrectParams);
                	
                	screenshotViewParams = new RelativeLayout.LayoutParams(singlePageProportionalWidth, singlePageProportionalHeight);
    				
                	screenshotViewParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
                	screenshotViewParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2 ;

                	addView(screenshotView,screenshotViewParams);
                	// The side gaps equal the centering margin, for example 358 in the 564-wide
                	// single page example.
                	leftEmptyWidth = rightEmptyWidth = pageTurnEffrectParams.leftMargin;
            	} else {
            		Main.controller.pageTurnEffrect = new PageTurnEffrect(activity);
                	pageTurnEffrectParams = new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);
    				
                	addView(Main.controller.pageTurnEffrect, pageTurnEffrectParams);
                	
                	screenshotViewParams = new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);
                	addView(screenshotView,screenshotViewParams);
            	}
            } else {
            	if(Config.doublePageProportional) {
                	Main.controller.pageTurnEffrect = new PageTurnEffrect(activity);
                	pageTurnEffrectParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth, doublePageProportionalHeight);
    				
                	pageTurnEffrectParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
                	pageTurnEffrectParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2 ;
                	addView(Main.controller.pageTurnEffrect, pageTurnEffrectParams);
                	
                	screenshotViewParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth, doublePageProportionalHeight);
    				
                	screenshotViewParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
                	screenshotViewParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2 ;
                	
                	addView(screenshotView,screenshotViewParams);
                	leftEmptyWidth = rightEmptyWidth = pageTurnEffrectParams.leftMargin;
            	} else {
            		Main.controller.pageTurnEffrect = new PageTurnEffrect(activity);
                	pageTurnEffrectParams = new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);
    				
                	addView(Main.controller.pageTurnEffrect, pageTurnEffrectParams);
                	
                	screenshotViewParams = new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);
                	addView(screenshotView,screenshotViewParams);
            	}
            }
        	
        } else {
        	if(Config.initialPlayMode != GlobalSetting.PlayMode.doublePage && Main.controller.playMode != GlobalSetting.PlayMode.doublePageExam) {
        		if(Config.singlePageProportional) {

                	
                	// With the effect disabled, its params are still created in the proportional
                	// cases, because getParamsLeft and the margin math read them.
                	pageTurnEffrectParams = new RelativeLayout.LayoutParams(singlePageProportionalWidth, singlePageProportionalHeight);
    				
                	pageTurnEffrectParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
                	pageTurnEffrectParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2 ;
                	screenshotViewParams = new RelativeLayout.LayoutParams(singlePageProportionalWidth, singlePageProportionalHeight);
    				
                	screenshotViewParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
                	screenshotViewParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2 ;
                	
                	addView(screenshotView,screenshotViewParams);
                	leftEmptyWidth = rightEmptyWidth = pageTurnEffrectParams.leftMargin;
            	} else {
            		// Non-proportional without the effect: the screenshot view fills the
            		// container, and pageTurnEffrectParams stays null.
            		screenshotViewParams = new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);
                	addView(screenshotView,screenshotViewParams);
            	}
        	} else {
        		if(Config.doublePageProportional) {
        			
                	pageTurnEffrectParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth, doublePageProportionalHeight);
    				
                	pageTurnEffrectParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
                	pageTurnEffrectParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2 ;
                	screenshotViewParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth, doublePageProportionalHeight);
    				
                	screenshotViewParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
                	screenshotViewParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2 ;
                	
                	addView(screenshotView,screenshotViewParams);
                	leftEmptyWidth = rightEmptyWidth = pageTurnEffrectParams.leftMargin;
            	} else {
            		screenshotViewParams = new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);
                	addView(screenshotView,screenshotViewParams);
            	}
            }
        }
		
		PageLayer = new RelativeLayout(activity);
		// Under Config's container-layout flag, PageLayer gets a generated id so the two filler
		// layers can be anchored LEFT_OF and RIGHT_OF it.
		if(Config.motherboardContainerLayoutFix) {
			PageLayer.setId(View.generateViewId());
			leftEmptyLayer = new RelativeLayout(activity);
			leftEmptyLayerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			leftEmptyLayerParams.addRule(RelativeLayout.LEFT_OF, PageLayer.getId());
			rightEmptyLayer = new RelativeLayout(activity);
			rightEmptyLayerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rightEmptyLayerParams.addRule(RelativeLayout.RIGHT_OF, PageLayer.getId());
			if(Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
				// Double mode: PageLayer spans the double width, and each side gap is half of what
				// remains. Example: (1280 - 1128) / 2 = 76 on each side.
				PageLayerParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
				leftEmptyWidth = (LayoutWidth - doublePageProportionalWidth) / 2;
				leftEmptyLayerParams.width = leftEmptyWidth;
				rightEmptyWidth = (LayoutWidth - doublePageProportionalWidth) / 2;
				rightEmptyLayerParams.width = rightEmptyWidth;
				addView(leftEmptyLayer,leftEmptyLayerParams);
				addView(rightEmptyLayer,rightEmptyLayerParams);
			}
			else {
				Log.d("0520","singlePageProportionalWidth="+singlePageProportionalWidth);
				// Single mode narrows PageLayer to one page width. The right gap is half of the
				// leftover width.
				PageLayerParams = new RelativeLayout.LayoutParams(singlePageProportionalWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
				leftEmptyWidth = (LayoutWidth - doublePageProportionalWidth) / 2;
				leftEmptyLayerParams.width = leftEmptyWidth;
				rightEmptyWidth = (LayoutWidth - singlePageProportionalWidth) / 2;
				rightEmptyLayerParams.width = rightEmptyWidth;
				addView(leftEmptyLayer,leftEmptyLayerParams);
				addView(rightEmptyLayer,rightEmptyLayerParams);
			}
			addView(PageLayer);
		}
		else {	
			addView(PageLayer);
		}
		
		// Runs after every view is attached, so any mode switch the controller triggers finds
		// PageLayer and the params objects in place.
		Main.controller.InitialChangeMode(Config.initialPlayMode);
		FilstInitial = false;
	}
	/**
	 * Unscaled page size for the controller's current mode; both double-page modes share the
	 * double values.
	 */
	public int getOriginHeight() {
		if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)
			return doublePageOriginHeight;
		else
			return singlePageOriginHeight;
	}
	public int getOriginWidth() {
		if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)
			return doublePageOriginWidth;
		else
			return singlePageOriginWidth;
	}
	/**
	 * Current container width. reSizeBook grows it to the scaled page width plus the page margin.
	 */
	@Override
	public int getMotherboardWidth() {
		if(scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class))
			return frameLayoutParams.width;
		else
			return relativeLayoutParams.width;
	}

	@Override
	public int getMotherboardHeight() {
		if(scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class))
			return frameLayoutParams.height;
		else
			return relativeLayoutParams.height;
	}

	/**
	 * Same values as getOriginHeight and getOriginWidth, chosen by the current play mode.
	 */
	@Override
	public int getContainHeight() {
		if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)
			return doublePageOriginHeight;
		else
			return singlePageOriginHeight;
	}

	@Override
	public int getContainWidth() {
		if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)
			return doublePageOriginWidth;
		else
			return singlePageOriginWidth;
	}

	/**
	 * Rebuilds the page slots for a mode switch. Touch and drag handling on the controller is
	 * switched off first, and reStore undoes or re-fits any scaling before the params are
	 * reassigned. New slot views are then created, so the boards in the old slots are not carried
	 * over.
	 */
	@Override
	public void ChangeMode(GlobalSetting.PlayMode mode) {

		Main.controller.motherBoardTouchRectEventEnable = false;
		Main.controller.motherBoardMouseDragDropEventEnable = false;
		GlobalSetting.drawOffsetX = 0;
		// Calls reStore before the new params are built, so its resize writes into the params of
		// the mode being left.
		reStore();
		
		if(mode == GlobalSetting.PlayMode.doublePage || mode == GlobalSetting.PlayMode.doublePageExam) {
			
			Main.controller.doublePageLeftMotherBoardTouchRectEventEnable = false;
			Main.controller.doublePageRightMotherBoardTouchRectEventEnable = false;
			Main.controller.doublePageLeftMotherBoardMouseDragDropEventEnable = false;
			Main.controller.doublePageRightMotherBoardMouseDragDropEventEnable = false;
			
			if(Config.showPageTurnEffect) {
				if(Config.doublePageProportional) {
					// The effect area is centered at the proportional double size, for example at
					// left 76 and top 0 for 1128x752 in a 1280x752 layout.
					pageTurnEffrectParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
		        	pageTurnEffrectParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2 ;
		    		pageTurnEffrectParams.width = doublePageProportionalWidth;
		    		pageTurnEffrectParams.height = doublePageProportionalHeight;
		    		Main.controller.pageTurnEffrect.requestLayout();
				} else {
					pageTurnEffrectParams.leftMargin = 0;
		        	pageTurnEffrectParams.topMargin = 0;
		    		pageTurnEffrectParams.width = LayoutWidth;
		    		pageTurnEffrectParams.height = LayoutHeight;
		    		Main.controller.pageTurnEffrect.requestLayout();
				}
			} 
			
			if(Config.doublePageProportional) {
				screenshotViewParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
	        	screenshotViewParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2 ;
	    		screenshotViewParams.width = doublePageProportionalWidth;
	    		screenshotViewParams.height = doublePageProportionalHeight;
	    		Main.controller.screenshotView.requestLayout();
			} else {
				screenshotViewParams.leftMargin = 0;
	        	screenshotViewParams.topMargin = 0;
	    		screenshotViewParams.width = LayoutWidth;
	    		screenshotViewParams.height = LayoutHeight;
	    		Main.controller.screenshotView.requestLayout();
			}
			// Each old slot is detached from PageLayer. The fields still point at the detached
			// views until they are reassigned just below.
			if(singlePage != null) {
				PageLayer.removeView(singlePage);
			}
			if(leftPage != null) {
				PageLayer.removeView(leftPage);
			} 
			if(rightPage != null) {
				PageLayer.removeView(rightPage);
			}
			leftPage = new RelativeLayout(activity);
			if(Config.doublePageProportional) {
				leftPageLayoutParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth / 2, doublePageProportionalHeight);
				// The left slot takes the first half of the centered double area. Example: width
				// 1128 / 2 = 564 at left margin 76.
				leftPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth ) / 2;
				leftPageLayoutParams.topMargin = (LayoutHeight - doublePageProportionalHeight ) / 2;
			} else {
				// Non-proportional: each slot is half the container width, and new params default
				// to top margin 0.
				leftPageLayoutParams = new RelativeLayout.LayoutParams(LayoutWidth / 2, LayoutHeight);
				leftPageLayoutParams.leftMargin = 0;
			}
			rightPage = new RelativeLayout(activity);
			if(Config.doublePageProportional) {
				rightPageLayoutParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth / 2, doublePageProportionalHeight);
				// The right slot starts where the left one ends: 76 + 564 = 640 in the example.
				rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth ) / 2 + doublePageProportionalWidth / 2;
				rightPageLayoutParams.topMargin = (LayoutHeight - doublePageProportionalHeight ) / 2;
			} else {
				rightPageLayoutParams = new RelativeLayout.LayoutParams(LayoutWidth / 2, LayoutHeight);
				rightPageLayoutParams.leftMargin = LayoutWidth / 2;
			}
			PageLayer.addView(leftPage,leftPageLayoutParams);
			PageLayer.addView(rightPage,rightPageLayoutParams);

			if(Config.TwoPageCorssNoteEnable) {
				// The cross board covers both halves from the left slot's corner. It keeps
				// references to the slot params objects, so later edits to them, such as in
				// reSizeBook, are visible to it.
				crossPageMotherBoard = new CrossPageMotherBoard(activity);
				crossPageMotherBoardParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth,doublePageProportionalHeight);
				crossPageMotherBoardParams.leftMargin = leftPageLayoutParams.leftMargin;
				crossPageMotherBoardParams.topMargin = leftPageLayoutParams.topMargin;
	            PageLayer.addView(crossPageMotherBoard,crossPageMotherBoardParams);
	            crossPageMotherBoard.params = crossPageMotherBoardParams;
	            crossPageMotherBoard.leftparams = leftPageLayoutParams;
	            crossPageMotherBoard.rightparams = rightPageLayoutParams;
	            // Hidden by default; adjustTouchState makes it visible only in draw or erase
	            // state.
	            crossPageMotherBoard.setVisibility(GONE);
			}
		} else {
			
			// Leaving double mode detaches every slot and the cross board before a new empty
			// singlePage is created.
			if(singlePage != null) {
				PageLayer.removeView(singlePage);
			}
			if(leftPage != null) {
				PageLayer.removeView(leftPage);
			} 
			if(rightPage != null) {
				PageLayer.removeView(rightPage);
			}
			if(Config.TwoPageCorssNoteEnable) {
				if(crossPageMotherBoard != null) {
					PageLayer.removeView(crossPageMotherBoard);
				}
			}
			
            singlePage = new RelativeLayout(activity);
            // The screenshot view is re-centered at the proportional single size, or fills the
            // container.
            if(Config.singlePageProportional) {    
				screenshotViewParams.width=singlePageProportionalWidth;
				screenshotViewParams.height=singlePageProportionalHeight;
				screenshotViewParams.leftMargin=(LayoutWidth - screenshotViewParams.width) / 2;
				screenshotViewParams.topMargin=(LayoutHeight - screenshotViewParams.height) / 2 ;
				Main.controller.screenshotView.requestLayout();
			} else {
				screenshotViewParams.leftMargin=0;
				screenshotViewParams.topMargin=0;
				screenshotViewParams.width=LayoutWidth;
				screenshotViewParams.height=LayoutHeight;
				Main.controller.screenshotView.requestLayout();
			}
            if(Config.singlePageProportional) {    
            	  // The single slot is centered like the screenshot and effect views, for example
            	  // at 358,0 for a 564x752 page.
            	  singlePageParams =new RelativeLayout.LayoutParams(singlePageProportionalWidth, singlePageProportionalHeight);

                  singlePageParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
                  singlePageParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2 ;
                  if(Config.showPageTurnEffect) {
	    				pageTurnEffrectParams.width=singlePageProportionalWidth;
	    				pageTurnEffrectParams.height=singlePageProportionalHeight;
	    				pageTurnEffrectParams.leftMargin=(LayoutWidth - pageTurnEffrectParams.width) / 2;
	    				pageTurnEffrectParams.topMargin=(LayoutHeight - pageTurnEffrectParams.height) / 2 ;
	    				Main.controller.pageTurnEffrect.requestLayout();
                  }
            } else {
            	  singlePageParams =new RelativeLayout.LayoutParams(LayoutWidth,LayoutHeight);
            	  if(Config.showPageTurnEffect) {
	    				 pageTurnEffrectParams .width=LayoutWidth;
	    				 pageTurnEffrectParams .height=LayoutHeight;
	    				 pageTurnEffrectParams .leftMargin = 0;
	    				 pageTurnEffrectParams .topMargin =0 ;
	    				 Main.controller.pageTurnEffrect.requestLayout();
                  }
            }
            PageLayer.addView(singlePage,singlePageParams);
        }
		requestLayout();
	}

	/**
	 * Lighter mode update than ChangeMode: it reuses the existing slot views and params objects,
	 * creating them only when null, and refreshes their margins. With changePage set, the slots
	 * are detached and re-added so they are placed again in PageLayer.
	 */
	@Override
	public void ChangeModeUpdate(GlobalSetting.PlayMode mode, boolean changePage) {
		
		if(mode == GlobalSetting.PlayMode.doublePage || mode == GlobalSetting.PlayMode.doublePageExam) {
			if(Config.doublePageProportional) {
				// Existing params keep their current width and height; only the margins are reset
				// here.
				if(leftPageLayoutParams == null)
					leftPageLayoutParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth / 2, doublePageProportionalHeight);
				leftPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth ) / 2;
				leftPageLayoutParams.topMargin = (LayoutHeight - doublePageProportionalHeight ) / 2;
				
				if(rightPageLayoutParams == null)
					rightPageLayoutParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth / 2, doublePageProportionalHeight);
				rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth ) / 2 + doublePageProportionalWidth / 2;
				rightPageLayoutParams.topMargin = (LayoutHeight - doublePageProportionalHeight ) / 2;
			
			} else {
				if(leftPageLayoutParams == null)
					leftPageLayoutParams = new RelativeLayout.LayoutParams(LayoutWidth / 2, LayoutHeight);
				leftPageLayoutParams.leftMargin = 0;
				
				if(rightPageLayoutParams == null)
					rightPageLayoutParams = new RelativeLayout.LayoutParams(LayoutWidth / 2, LayoutHeight);
				rightPageLayoutParams.leftMargin = LayoutWidth / 2;
			}
		} else {
			if(Config.singlePageProportional) {
	            if(singlePageParams == null)
	            	singlePageParams =new RelativeLayout.LayoutParams(singlePageProportionalWidth, singlePageProportionalHeight);
	            singlePageParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
	            singlePageParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2 ;

            } else {
	            if(singlePageParams == null)
	            	singlePageParams =new RelativeLayout.LayoutParams(LayoutWidth, LayoutHeight);
            }
				
		}
		// The slot params must exist before reStore, because a resize writes into
		// leftPageLayoutParams or singlePageParams.
		reStore();
		GlobalSetting.drawOffsetX = 0;
		if(mode == GlobalSetting.PlayMode.doublePage || mode == GlobalSetting.PlayMode.doublePageExam) {
			if(Config.showPageTurnEffect) {
				if(Config.doublePageProportional) {
					pageTurnEffrectParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
		        	pageTurnEffrectParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2 ;
		    		pageTurnEffrectParams.width = doublePageProportionalWidth;
		    		pageTurnEffrectParams.height = doublePageProportionalHeight;
		    		Main.controller.pageTurnEffrect.requestLayout();
				} else {
					pageTurnEffrectParams.leftMargin = 0;
		        	pageTurnEffrectParams.topMargin = 0;
		    		pageTurnEffrectParams.width = LayoutWidth;
		    		pageTurnEffrectParams.height = LayoutHeight;
		    		Main.controller.pageTurnEffrect.requestLayout();
				}
			} 
			
			if(Config.doublePageProportional) {
				screenshotViewParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2;
	        	screenshotViewParams.topMargin = (LayoutHeight - doublePageProportionalHeight) / 2 ;
	    		screenshotViewParams.width = doublePageProportionalWidth;
	    		screenshotViewParams.height = doublePageProportionalHeight;
	    		Main.controller.screenshotView.requestLayout();
			} else {
				screenshotViewParams.leftMargin = 0;
	        	screenshotViewParams.topMargin = 0;
	    		screenshotViewParams.width = LayoutWidth;
	    		screenshotViewParams.height = LayoutHeight;
	    		Main.controller.screenshotView.requestLayout();
			}
			
			// With changePage false, attached slots stay in place and only receive the refreshed
			// params below.
			if(changePage) {
				if(singlePage != null) {
					PageLayer.removeView(singlePage);
				}
				if(leftPage != null) {
					PageLayer.removeView(leftPage);
				} 
				if(rightPage != null) {
					PageLayer.removeView(rightPage);
				}
			}
			
			// A slot removed by an earlier ChangeMode still has its field set, and it has no
			// parent. The getParent checks below re-add it with its old children.
			if(leftPage == null)
				leftPage = new RelativeLayout(activity);
			if(rightPage == null)
				rightPage = new RelativeLayout(activity);

			if(leftPage.getParent() == null) {
				PageLayer.addView(leftPage,leftPageLayoutParams);
			} else
				leftPage.setLayoutParams(leftPageLayoutParams);
			
			if(rightPage.getParent() == null) {
				PageLayer.addView(rightPage,rightPageLayoutParams);
			} else
				rightPage.setLayoutParams(rightPageLayoutParams);

			if(Config.TwoPageCorssNoteEnable) {
				// A fresh cross-page board replaces the previous one each time in double mode.
				if(crossPageMotherBoard != null) {
					PageLayer.removeView(crossPageMotherBoard);
				}
				crossPageMotherBoard = new CrossPageMotherBoard(activity);
				crossPageMotherBoardParams = new RelativeLayout.LayoutParams(doublePageProportionalWidth,doublePageProportionalHeight);
				// The new cross board is anchored at the left slot's margins and keeps references
				// to both slot params objects, as in ChangeMode.
				crossPageMotherBoardParams.leftMargin = leftPageLayoutParams.leftMargin;
				crossPageMotherBoardParams.topMargin = leftPageLayoutParams.topMargin;
	            PageLayer.addView(crossPageMotherBoard,crossPageMotherBoardParams);
	            crossPageMotherBoard.params = crossPageMotherBoardParams;
	            crossPageMotherBoard.leftparams = leftPageLayoutParams;
	            crossPageMotherBoard.rightparams = rightPageLayoutParams;
	            crossPageMotherBoard.setVisibility(GONE);
			}
		} else {
			// Single modes: the effect and screenshot views are re-centered at the single page
			// size, or fill the container.
			if(Config.showPageTurnEffect) {
				if(Config.singlePageProportional) {     
					pageTurnEffrectParams.width=singlePageProportionalWidth;
					pageTurnEffrectParams.height=singlePageProportionalHeight;
					pageTurnEffrectParams.leftMargin=(LayoutWidth - pageTurnEffrectParams.width) / 2;
					pageTurnEffrectParams.topMargin=(LayoutHeight - pageTurnEffrectParams.height) / 2 ;
					Main.controller.pageTurnEffrect.requestLayout();
                } else {
					 pageTurnEffrectParams .width=LayoutWidth;
					 pageTurnEffrectParams .height=LayoutHeight;
					 pageTurnEffrectParams .leftMargin = 0;
					 pageTurnEffrectParams .topMargin =0 ;
					 Main.controller.pageTurnEffrect.requestLayout();
                }
			} 
			

			if(Config.singlePageProportional) {
				screenshotViewParams.width=singlePageProportionalWidth;
				screenshotViewParams.height=singlePageProportionalHeight;
				screenshotViewParams.leftMargin=(LayoutWidth - screenshotViewParams.width) / 2;
				screenshotViewParams.topMargin=(LayoutHeight - screenshotViewParams.height) / 2 ;
				Main.controller.screenshotView.requestLayout();
			} else {
				screenshotViewParams.leftMargin=0;
				screenshotViewParams.topMargin=0;
				screenshotViewParams.width=LayoutWidth;
				screenshotViewParams.height=LayoutHeight;
				Main.controller.screenshotView.requestLayout();
			}
			if(changePage) {
				if(singlePage != null) {
					PageLayer.removeView(singlePage);
				}
				if(leftPage != null) {
					PageLayer.removeView(leftPage);
				} 
				if(rightPage != null) {
					PageLayer.removeView(rightPage);
				}
				if(Config.TwoPageCorssNoteEnable) {
					if(crossPageMotherBoard != null) {
						PageLayer.removeView(crossPageMotherBoard);
					}
				}
			}
			
			// An attached singlePage keeps its params object, which the margin edits above change
			// in place. A detached one is re-added with singlePageParams.
			if(singlePage == null)
	            singlePage = new RelativeLayout(activity);
			if(singlePage.getParent() == null)
	            PageLayer.addView(singlePage,singlePageParams);
				
		}
		requestLayout();
	}

	/**
	 * Any value other than VISIBLE hides PageLayer and the slots with GONE, so INVISIBLE also
	 * removes them from layout.
	 */
	@Override
	public void setPageVisibility(int visibility) {
		if(visibility == View.VISIBLE) {
			PageLayer.setVisibility(VISIBLE);
			if(singlePage != null) 
				singlePage.setVisibility(VISIBLE);
			if(leftPage != null) 
				leftPage.setVisibility(VISIBLE);
			if(rightPage != null) 
				rightPage.setVisibility(VISIBLE);
		}	
		else {
			PageLayer.setVisibility(GONE);
			if(singlePage != null)
				singlePage.setVisibility(GONE);
			if(leftPage != null)
				leftPage.setVisibility(GONE);
			if(rightPage != null)
				rightPage.setVisibility(GONE);
		}
	}

	/**
	 * The board is cast to View, so every MotherBoard passed here must be a View. singlePage must
	 * exist, which means a single-mode ChangeMode or ChangeModeUpdate has run.
	 */
	@Override
	public void addPage(MotherBoard mb) {		
		singlePage.removeAllViews();
		singlePage.addView((View)mb);
	}

	/**
	 * Tells the board which half it shows through setHalfPage before it is added, so it is set up
	 * before attachment.
	 */
	@Override
	public void addPage(MotherBoard mb, String type) {

		singlePage.removeAllViews();
		mb.setHalfPage(type);
		singlePage.addView((View)mb);
	}

	@Override
	public void removeLeftPage() {
		if(leftPage != null)
			leftPage.removeAllViews();
	}

	@Override
	public void removeRightPage() {
		if(rightPage != null)
			rightPage.removeAllViews();
		
	}

	/**
	 * Replaces whatever board the left slot held; leftPage must already exist.
	 */
	@Override
	public void addLeftPage(MotherBoard mb) {
		leftPage.removeAllViews();
		leftPage.addView((View)mb);
	}

	/**
	 * After the right board is placed, loadExpireDayPicture runs; it does nothing in this class.
	 */
	@Override
	public void addRightPage(MotherBoard mb) {
		rightPage.removeAllViews();
		rightPage.addView((View)mb);
		loadExpireDayPicture();
	}

	/**
	 * When the chapter gallery is showing, it shrinks the book to fit the space beside the
	 * gallery. Otherwise it returns the book to scale 1 if it was scaled.
	 */
	@Override
	public void reStore() {
		if(Main.controller.galleryContainer != null && Main.controller.galleryContainer.getVisibility() == VISIBLE && Main.controller.galleryContainer.currentType.equals(GalleryContainerView.Type.chapter)) {
			int padding = (int)(8 * CheckDeviceLayout.scaledRatioByDpi());
			// Measuring with spec 0 (UNSPECIFIED) gives the gallery's preferred width even before
			// it has been laid out.
			Main.controller.galleryContainer.measure(0, 0); 
			// Example: a 1280 screen, a 300-wide gallery and 8 px padding leave 1280 - 300 - 16 =
			// 964.
			int availableWidth = Config.ScreenWidth - Main.controller.galleryContainer.getMeasuredWidth() - (2 * padding);
			float motherBoardWidthScaling = 0 ;
			float motherBoardScaling = 0 ;
			if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
				if(Config.doublePageProportional)
					motherBoardWidthScaling = (float)availableWidth/ (float)doublePageProportionalWidth;
				else
					motherBoardWidthScaling = (float)availableWidth / (float)LayoutWidth;
				// The scale is limited by both width and height. With the 1128x752 double area and
				// an 800 high screen, min(964 / 1128 = 0.855, 800 / 752 = 1.064) is 0.855.
				motherBoardScaling = Math.min(motherBoardWidthScaling, (float)Config.ScreenHeight / (Config.doublePageProportional?(float)doublePageProportionalHeight: (float)LayoutHeight));
			} else {
				if(Config.singlePageProportional)
					motherBoardWidthScaling = (float)availableWidth / (float)singlePageProportionalWidth;
				else
					motherBoardWidthScaling = (float)availableWidth / (float)singlePage.getWidth();
				// Without proportional sizing, the single page's laid-out size is the base, so it
				// is 0 before the first layout pass.
				motherBoardScaling = Math.min(motherBoardWidthScaling, (float)Config.ScreenHeight / (Config.singlePageProportional ? (float)singlePageProportionalHeight: (float)singlePage.getHeight() ));
			}
			
			// Capping just below 1 keeps scaleRatio from ever equalling 1 here. A later call with
			// the gallery hidden still takes the reset branch, and the book is never enlarged.
			motherBoardScaling = Math.min(0.9999f, motherBoardScaling);

			reSizeStart();
			
			// The x offset puts the scaled book in the middle of the free space. availableWidth *
			// scale / widthScale is the scaled page width, and half the leftover is added after
			// the gallery and padding. Example: scale 0.7 with widthScale 0.855 gives (964 - 789)
			// / 2 = 87, so x is 308 + 87 = 395. The -1 for y asks for vertical centering.
			reSizeBookAndOffset(Main.controller.galleryContainer.getMeasuredWidth() + padding + (availableWidth - (int)((availableWidth * motherBoardScaling) / motherBoardWidthScaling)) / 2 , -1 , motherBoardScaling);
		} else {
			if(scaleRatio != 1) {
				reSizeBook(1.0);
			}
		}
	}

	/**
	 * Stores the point used as the gesture origin by reSizeBook(factor, pivotX, pivotY).
	 */
	@Override
	public void setStarMidPoint(PointF StarMidPoint) {
		starMid=StarMidPoint;
		
	}

	/**
	 * Runs before a resize. It hides the page-turn effect and, when Config.osVersion is below 14,
	 * releases media in the shown boards. The single-mode branch expects singlePage to hold a
	 * board.
	 */
	@Override
	public void reSizeStart() {
		if(Config.showPageTurnEffect)
			Main.controller.pageTurnEffrect.setVisibility(View.GONE);
		if(Config.osVersion < 14) {
			if(Main.controller.playMode==GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
        		if(leftPage.getChildCount() > 0) {
        			((MotherBoard)leftPage.getChildAt(0)).releaseMedia();
        		}
        		if(rightPage.getChildCount() > 0) {
            		((MotherBoard)rightPage.getChildAt(0)).releaseMedia();
            	}
        	} else {
        		((MotherBoard)singlePage.getChildAt(0)).releaseMedia();
        	}
		}
	}
	
	
	/**
	 * Releases media in the shown boards on any OS version. In single mode it expects a board in
	 * singlePage.
	 */
	@Override
	public void videoReSizeStart() {
		if(Main.controller.playMode==GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
    		if(leftPage.getChildCount() > 0) {
    			((MotherBoard)leftPage.getChildAt(0)).releaseMedia();
    		}
    		if(rightPage.getChildCount() > 0) {
        		((MotherBoard)rightPage.getChildAt(0)).releaseMedia();
        	}
    	} else {
    		((MotherBoard)singlePage.getChildAt(0)).releaseMedia();
    	}
	}
	/**
	 * No work is needed here when a resize finishes.
	 */
	@Override
	public void reSizeEnd() {
	}

	/**
	 * Scales the book, then moves the page slots to the container's origin and positions the
	 * container itself. An offset of -1 means center on the screen on that axis.
	 */
	@Override
	public void reSizeBookAndOffset(int offsetX, int offsetY, float factor) {
		// reSizeBook sizes the container using the page margins still in place. Only after that
		// are the margins zeroed.
		reSizeBook(factor);
		if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam ) {
			leftPageLayoutParams.leftMargin = 0;
			// The right slot starts right after the left slot's scaled width.
			rightPageLayoutParams.leftMargin = leftPageLayoutParams.width;
			leftPageLayoutParams.topMargin = 0;
			rightPageLayoutParams.topMargin = 0;
		} else {
			singlePageParams.leftMargin=0;
			singlePageParams.topMargin=0;
		}
		if(scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)) {
			// Centering example: a 1000-wide container on a 1280 screen gets left margin (1280 -
			// 1000) / 2 = 140.
			int destX = offsetX == -1 ? (Config.ScreenWidth - frameLayoutParams.width) / 2 : offsetX;
			int destY = offsetY == -1 ? (Config.ScreenHeight - frameLayoutParams.height) / 2 : offsetY;
			frameLayoutParams.leftMargin = destX;
			frameLayoutParams.topMargin = destY;
		}
		else {
			int destX = offsetX == -1 ? (Config.ScreenWidth - relativeLayoutParams.width) / 2 : offsetX;
			int destY = offsetY == -1 ? (Config.ScreenHeight - relativeLayoutParams.height) / 2 : offsetY;
			relativeLayoutParams.leftMargin = destX;
			relativeLayoutParams.topMargin = destY;
		}
	}

	/**
	 * Scales the visible pages, the screenshot view, every loaded procedure-slice board and the
	 * transparent board to factor times the unscaled page size. The container grows to hold the
	 * scaled pages plus their current margin.
	 */
	@Override
	public void reSizeBook(double factor) {
		scaleRatio = factor;
		int originalWidth, originalHeight;
		if(scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)) {
			// Container margins are cleared here; reSizeBookAndOffset sets them again afterwards
			// when an offset is needed.
			frameLayoutParams.leftMargin=0;
			frameLayoutParams.topMargin=0;
		}
		else {
			relativeLayoutParams.leftMargin=0;
			relativeLayoutParams.topMargin=0;
		}
		if(Main.controller.playMode==GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)
        {
			if(Config.doublePageProportional) {
				// Example: factor 1.5 on 1128x752 gives 1692x1128.
				originalWidth = (int)(doublePageProportionalWidth * factor);
				originalHeight = (int)(doublePageProportionalHeight * factor);
			} else {
				originalWidth = (int)(LayoutWidth * factor);
				originalHeight = (int)(LayoutHeight * factor);
			}
			
			if(scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)) {
				// The container is the scaled width plus the left slot's margin: 1692 + 76 = 1768
				// in the example.
				frameLayoutParams.width = originalWidth + leftPageLayoutParams.leftMargin;
				frameLayoutParams.height = originalHeight + leftPageLayoutParams.topMargin;
			}
			else {
				relativeLayoutParams.width = originalWidth + leftPageLayoutParams.leftMargin;
				relativeLayoutParams.height = originalHeight + leftPageLayoutParams.topMargin;
			}
			
			// Each half gets half the scaled width, 846 here, and the full scaled height.
			leftPageLayoutParams.width = originalWidth / 2;
			leftPageLayoutParams.height = originalHeight;

			if(Config.doublePageProportional)
				rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2 + originalWidth / 2;
			else
				rightPageLayoutParams.leftMargin = originalWidth / 2;
			rightPageLayoutParams.width = originalWidth / 2;
			rightPageLayoutParams.height = originalHeight;
			if(Config.TwoPageCorssNoteEnable) {
				// The cross board spans the whole scaled double area. Its params object is the one
				// shared with the view.
				crossPageMotherBoardParams.width = originalWidth;
				crossPageMotherBoardParams.height = originalHeight;
			}
			
			screenshotViewParams.leftMargin = leftPageLayoutParams.leftMargin;
			screenshotViewParams.topMargin = leftPageLayoutParams.topMargin;
			screenshotViewParams.width = originalWidth;
			screenshotViewParams.height = originalHeight;
			screenshotView.requestLayout();
			screenshotView.reScaling(originalWidth , originalHeight);
			// Only slices marked isLoaded are rescaled; each board gets one page's size, which is
			// half the double width.
			for(int i = 0 ; i < Main.controller.ProcedureSliceList.size(); i++) {
				if(Main.controller.ProcedureSliceList.get(i).isLoaded) {
					Main.controller.ProcedureSliceList.get(i).motherboard.reScaling(originalWidth / 2, originalHeight);
				}
			}
			Main.controller.reScalingTransparentMotherBoard(originalWidth / 2, originalHeight);
        } else {
        	if(Config.singlePageProportional) {
        		originalWidth = (int)(singlePageProportionalWidth * factor);
        		originalHeight = (int)(singlePageProportionalHeight * factor); 
            } else {
            	originalWidth = (int)(LayoutWidth * factor);
            	originalHeight = (int)(LayoutHeight * factor); 
            }
        	
        	// Lets a single-mode resize work before any single-mode ChangeMode has created these
        	// params; the page is centered at the proportional size.
        	if(singlePageParams == null) {
        		singlePageParams = new RelativeLayout.LayoutParams(singlePageProportionalWidth, singlePageProportionalHeight);
        		singlePageParams.leftMargin = (LayoutWidth - singlePageProportionalWidth) / 2;
        		singlePageParams.topMargin = (LayoutHeight - singlePageProportionalHeight) / 2 ;
        	}
        	
        	if(scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)) {
        		frameLayoutParams.width = originalWidth + singlePageParams.leftMargin;
        		frameLayoutParams.height = originalHeight + singlePageParams.topMargin;
        	}
        	else {
        		relativeLayoutParams.width = originalWidth + singlePageParams.leftMargin;
        		relativeLayoutParams.height = originalHeight + singlePageParams.topMargin; 
        	}
        	singlePageParams.width = originalWidth;
        	singlePageParams.height = originalHeight;
        	// The layout request is issued before the screenshot params are updated below. Those
        	// updates take effect at the next layout pass.
        	screenshotView.requestLayout();
        	screenshotView.reScaling(originalWidth, originalHeight);
        	screenshotViewParams.leftMargin = singlePageParams.leftMargin;
        	screenshotViewParams.topMargin = singlePageParams.topMargin;
        	screenshotViewParams.width = originalWidth;
        	screenshotViewParams.height = originalHeight;
        	for(int i = 0 ; i < Main.controller.ProcedureSliceList.size(); i++) {
    			if(Main.controller.ProcedureSliceList.get(i).isLoaded) {
    				Main.controller.ProcedureSliceList.get(i).motherboard.reScaling(originalWidth, originalHeight);
    			}
    		}
        }
		// The screenshot view receives one more reScaling call, this time with the container's
		// full size including the page margin.
		if(screenshotView != null) {

			if(scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class))
	    		screenshotView.reScaling(frameLayoutParams.width , frameLayoutParams.height);
			else
				screenshotView.reScaling(relativeLayoutParams.width, relativeLayoutParams.height);
    	}
	}

	/**
	 * Asks each shown board to load its full image, right slot first; single mode expects a board
	 * in singlePage.
	 */
	@Override
	public void loadOriginImage() {
		if(Main.controller.playMode==GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
			
    		if(rightPage.getChildCount() > 0) {
    			 ((MotherBoard)rightPage.getChildAt(0)).loadOriginImage();
    		}
    		if(leftPage.getChildCount() > 0) {
   			 	((MotherBoard)leftPage.getChildAt(0)).loadOriginImage();
    		}
    			
    	} else {
    		((MotherBoard)singlePage.getChildAt(0)).loadOriginImage();
    	}
		
	}

	/**
	 * Mirror of loadOriginImage; it releases the full images of the shown boards.
	 */
	@Override
	public void releaseOriginImage() {
		if(Main.controller.playMode==GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
    		if(rightPage.getChildCount() > 0) {
    			 ((MotherBoard)rightPage.getChildAt(0)).releaseOriginImage();
    		}
    		if(leftPage.getChildCount() > 0) {
   			 	((MotherBoard)leftPage.getChildAt(0)).releaseOriginImage();
    		}
    	} else {
    		((MotherBoard)singlePage.getChildAt(0)).releaseOriginImage();
    	}
	}

	/**
	 * Reloads the background image on the shown boards, right slot first in double mode.
	 */
	@Override
	public void loadThumbImage() {
		if(Main.controller.playMode==GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
    		
    		if(rightPage.getChildCount() > 0) {
    			 ((MotherBoard)rightPage.getChildAt(0)).loadBackgroundImage();
    		}
    		if(leftPage.getChildCount() > 0) {
   			 	((MotherBoard)leftPage.getChildAt(0)).loadBackgroundImage();
    		}
    	} else {
    		((MotherBoard)singlePage.getChildAt(0)).loadBackgroundImage();
    	}
	}

	/**
	 * Pinch variant of reSizeBook: it scales the same params, leaves screenshotViewParams
	 * unchanged, then scrolls Main.ScrollView so the zoom follows the given pivot and the stored
	 * gesture start point.
	 */
	@Override
	public void reSizeBook(double factor, int pivotX, int pivotY) {
		scaleRatio = factor;
		int originalWidth,originalHeight;
		if(scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)) {
			frameLayoutParams.leftMargin=0;
			frameLayoutParams.topMargin=0;
		}
		else {
			relativeLayoutParams.leftMargin=0;
			relativeLayoutParams.topMargin=0;
		}
		if(Main.controller.playMode==GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)
        {
			
			if(Config.doublePageProportional) {
				originalWidth = (int)(doublePageProportionalWidth * factor);
				originalHeight = (int)(doublePageProportionalHeight * factor);
			} else {
				originalWidth = (int)(LayoutWidth * factor);
				originalHeight = (int)(LayoutHeight * factor);
			}
			if(scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)) {
				frameLayoutParams.width = originalWidth + leftPageLayoutParams.leftMargin;
				frameLayoutParams.height = originalHeight + leftPageLayoutParams.topMargin;
			}
			else {
				relativeLayoutParams.width = originalWidth + leftPageLayoutParams.leftMargin;
				relativeLayoutParams.height = originalHeight + leftPageLayoutParams.topMargin;
			}
			leftPageLayoutParams.width = originalWidth / 2;
			leftPageLayoutParams.height = originalHeight;
			if(Config.doublePageProportional)
				rightPageLayoutParams.leftMargin = (LayoutWidth - doublePageProportionalWidth) / 2 + originalWidth / 2;
			else
				rightPageLayoutParams.leftMargin = originalWidth / 2;
			rightPageLayoutParams.width = originalWidth / 2;
			rightPageLayoutParams.height = originalHeight;
			if(Config.TwoPageCorssNoteEnable) {
				crossPageMotherBoardParams.width = originalWidth;
				crossPageMotherBoardParams.height = originalHeight;
			}
			for(int i = 0 ; i < Main.controller.ProcedureSliceList.size(); i++) {
				if(Main.controller.ProcedureSliceList.get(i).isLoaded) {
					Main.controller.ProcedureSliceList.get(i).motherboard.reScaling(originalWidth / 2, originalHeight);
				}
			}
			Main.controller.reScalingTransparentMotherBoard(originalWidth / 2, originalHeight);
        }
        else 
        {
        	if(Config.singlePageProportional) {
        		originalWidth = (int)(singlePageProportionalWidth * factor);
        		originalHeight = (int)(singlePageProportionalHeight * factor); 
            } else {
            	// Without proportional sizing, the base is the single page's current laid-out
            	// size, not LayoutWidth and LayoutHeight.
            	originalWidth = (int)(singlePage.getWidth() * factor);
            	originalHeight = (int)(singlePage.getHeight() * factor); 
            }
        	
        	if(scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)) {
        		frameLayoutParams.width = originalWidth + singlePageParams.leftMargin;
        		frameLayoutParams.height = originalHeight + singlePageParams.topMargin;
        	}
        	else {
        		relativeLayoutParams.width = originalWidth + singlePageParams.leftMargin;
        		relativeLayoutParams.height = originalHeight + singlePageParams.topMargin; 
        	}
        	singlePageParams.width = originalWidth;
        	singlePageParams.height = originalHeight;
        	for(int i = 0 ; i < Main.controller.ProcedureSliceList.size(); i++) {
    			if(Main.controller.ProcedureSliceList.get(i).isLoaded) {
    				Main.controller.ProcedureSliceList.get(i).motherboard.reScaling(originalWidth, originalHeight);
    			}
    		}
        }
		if(screenshotView != null) {
			screenshotView.reScaling(originalWidth, originalHeight);
    	}
	
		int FactPivotX = (int)(pivotX * (factor-1)) - (int)((pivotX-starMid.x) * (factor-1));
		int FactPivotY = (int)(pivotY * (factor-1)) - (int)((pivotY-starMid.y) * (factor-1));
		FactPivotX-=(int)(pivotX-starMid.x);
		FactPivotY-=(int)(pivotY-starMid.y);
		
		// update scrollview
		Main.ScrollView.scrollTo(FactPivotX,FactPivotY);
		Log.d(DEV,"Main.ScrollView.scrollTo "+FactPivotX+","+FactPivotY);
	}

	/**
	 * Forwards a fractional scroll position to the shared scroll view's superScrollTo.
	 */
	@Override
	public void synScrollTo(double scrollX ,double scrollY ) {
		Main.ScrollView.superScrollTo(scrollX,scrollY);
	}
	
	/**
	 * Detaches every child, including PageLayer and the effect and screenshot views. The slot
	 * fields still hold their views afterwards.
	 */
	@Override
	public void removeAllViews() {
		
		super.removeAllViews();
	}

	@Override
	public double getScaleRatio() {
		return scaleRatio;
	}

	@Override
	public void setVisibility(int VISIBILITY) {
		super.setVisibility(VISIBILITY);		
	}

	/**
	 * Recomputes sizes after a screen change and replaces the container params with unscaled ones,
	 * which drops any scale offset. When the effect is shown, it then resizes the effect and
	 * screenshot params in place. The controller then redoes the mode layout for
	 * Config.initialPlayMode.
	 */
	@Override
	public void updateByConfigurationChanged(boolean isDoAnimation) {

        initialParams();
		if(scrollViewForChecked.getClass().getSuperclass().equals(FrameLayout.class)) {
			// A new params object is needed because LayoutWidth and LayoutHeight may have changed.
			// Margins set earlier by reSizeBookAndOffset are not carried over.
			frameLayoutParams = new FrameLayout.LayoutParams(LayoutWidth,LayoutHeight);
			this.setLayoutParams(frameLayoutParams);
		}
		else {
			relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutWidth,LayoutHeight);
			this.setLayoutParams(relativeLayoutParams);
		}
		
		requestLayout();
		
		if(Config.showPageTurnEffect) {
			// Unlike initial(), both double modes are tested here against the configured start
			// mode, not against the controller's current mode.
			if(Config.initialPlayMode != GlobalSetting.PlayMode.doublePage && Config.initialPlayMode != GlobalSetting.PlayMode.doublePageExam) {
				if(Config.singlePageProportional) {
					pageTurnEffrectParams.width = singlePageProportionalWidth;
					pageTurnEffrectParams.height = singlePageProportionalHeight;
					pageTurnEffrectParams.leftMargin = (LayoutWidth - pageTurnEffrectParams.width) / 2 ;
					pageTurnEffrectParams.topMargin = (LayoutHeight - pageTurnEffrectParams.height) / 2 ;
					screenshotViewParams.width = singlePageProportionalWidth;
					screenshotViewParams.height = singlePageProportionalHeight;
					screenshotViewParams.leftMargin = (LayoutWidth - screenshotViewParams.width) / 2 ;
					screenshotViewParams.topMargin = (LayoutHeight - screenshotViewParams.height) / 2 ;
				} else {
					pageTurnEffrectParams.width = LayoutWidth;
					pageTurnEffrectParams.height = LayoutHeight;
					screenshotViewParams.width = LayoutWidth;
					screenshotViewParams.height = LayoutHeight;
				}
			} else {
				if(Config.doublePageProportional) {
					pageTurnEffrectParams.width = doublePageProportionalWidth;
					pageTurnEffrectParams.height = doublePageProportionalHeight;
					pageTurnEffrectParams.leftMargin = (LayoutWidth - pageTurnEffrectParams.width) / 2 ;
					pageTurnEffrectParams.topMargin = (LayoutHeight - pageTurnEffrectParams.height) / 2 ;
					screenshotViewParams.width = doublePageProportionalWidth;
					screenshotViewParams.height = doublePageProportionalHeight;
					screenshotViewParams.leftMargin = (LayoutWidth - screenshotViewParams.width) / 2 ;
					screenshotViewParams.topMargin = (LayoutHeight - screenshotViewParams.height) / 2 ;
				} else {
					pageTurnEffrectParams.width = LayoutWidth;
					pageTurnEffrectParams.height = LayoutHeight;
					screenshotViewParams.width = LayoutWidth;
					screenshotViewParams.height = LayoutHeight;
				}

			}
		} 
		Main.controller.updateByConfigurationChanged(Config.initialPlayMode, isDoAnimation);
	}

	@Override
	public RelativeLayout getPageLayer() {

		return PageLayer;
	}

	/**
	 * Only single modes have a board to clear; in double modes this does nothing.
	 */
	@Override
	public void clearBackgroundImage() {
        if(Main.controller.playMode!=GlobalSetting.PlayMode.doublePage && Main.controller.playMode!=GlobalSetting.PlayMode.doublePageExam)
        {
           	((MotherBoard)singlePage.getChildAt(0)).clearBackgroundImage();
        }
		
	}

	/**
	 * Shows the cross-page board in draw or erase state and hides it in any other touch state. It
	 * does nothing before the board exists.
	 */
	@Override
	public void adjustTouchState() {
		if(crossPageMotherBoard != null) {
			if(Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.draw) {
				crossPageMotherBoard.setVisibility(VISIBLE);
			}
			else if(Main.controller.currentTouchState==GlobalSetting.CurrentTouchState.erase) { 
				crossPageMotherBoard.setVisibility(VISIBLE);
			}
			else {
				crossPageMotherBoard.setVisibility(GONE);
			}
		}
	}
	@Override
	public CrossPageMotherBoard getCrossPageMotherBoard() {
		return crossPageMotherBoard;
	}

	/**
	 * Captures the shown pages as one bitmap. Single mode uses Utility.getScreenshot in RGB_565.
	 * Double mode renders each slot and joins them horizontally, passing the left bitmap's width
	 * and height as the sizes.
	 */
	public Bitmap getBitmap() {
		Bitmap bmp = null;
		if (Main.controller.playMode != GlobalSetting.PlayMode.doublePage && Main.controller.playMode != GlobalSetting.PlayMode.doublePageExam) {
			bmp = Utility.getScreenshot(singlePage, null, Bitmap.Config.RGB_565);
		} else {
			Bitmap leftPageBmp = FileOperation.loadBitmapFromView(leftPage);
			Bitmap rightPageBmp = FileOperation.loadBitmapFromView(rightPage);
			bmp = FileOperation.combineBitmaps(leftPageBmp, rightPageBmp, "HORIZENTAL", leftPageBmp.getWidth(),
					leftPageBmp.getHeight());
		}
		return bmp;
	}

    /**
     * Empty in this container, though addRightPage calls it after each right page is placed.
     */
    @Override
    public void loadExpireDayPicture() {
	}

	/**
	 * This container has nothing to reset on a page jump.
	 */
	@Override
	public void jumpPageReset() {
	}

	/**
	 * Animation start and end hooks need no work here.
	 */
	@Override
	public void animationStart() {
	}

	@Override
	public void animationEnd() {
	}
}
