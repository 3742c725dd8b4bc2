/*
 * Hosts the e-book's page-jump menus in one layer and lets a column of switch buttons choose which
 * one is on screen: a single-row gallery, a grid, a PDF list, a bookmark grid or a chapter list.
 * The menu views are public fields that this class attaches and detaches but does not create, so
 * they must be set before they are shown. Calls go in order: the constructor, then initial() to
 * build layout params and buttons, then setFirstOpen() to attach the first menu. After that, the
 * click listener and turnOnSwitchButton keep the chosen menu attached and detach the others.
 * Chapter mode moves the buttons into a top bar beside the chapter list and changes global toolbar
 * and scrolling settings, which hide() and turnOnSwitchButton undo.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class GalleryContainerView extends RelativeLayout {
	private final String DEV = "GalleryContainerView";
	private Context context = null;
	/**
	 * Self reference so the anonymous click listener can add and remove children of this
	 * container.
	 */
	private GalleryContainerView galleryContainerView = null;
	/**
	 * Each switch button carries one of these as its tag, and currentType records the one last
	 * chosen; none is not assigned anywhere here.
	 */
	public enum Type {none,singleRow,grid,pdf,bookMark,chapter};
	/**
	 * Pixel scale from screen density, read once in the constructor; it sizes the chapter-mode bar
	 * height and the extra list width, while button size uses the scale passed to initial().
	 */
	private float scaledRatio = 1.0f;
	//Gallery layout
	public Gallery singleRowMenu = null;
	public GridView gridMenu = null;
	public GridView bookmarkMenu = null;
	public ListView pdfMenu = null;
	public ListView chapterMenu = null;
	private LinearLayout chapterMenuLayout = null;
	
	/**
	 * Built in initial(); the bookmark grid reuses gridMenuParams, so it fills the container like
	 * the grid.
	 */
	private RelativeLayout.LayoutParams singleRowMenuParams = null;
	private RelativeLayout.LayoutParams gridMenuParams = null;
	private RelativeLayout.LayoutParams pdfMenuParams = null;
	private RelativeLayout.LayoutParams chapterMenuParams = null;
	
	//Type switch button layout
	private RelativeLayout switchButtonTopContainer = null;
	private RelativeLayout.LayoutParams switchButtonContainerBottomParams = null;
	private RelativeLayout.LayoutParams switchButtonContainerTopParams = null;
	/**
	 * Side of each square switch button before scaling; at scale 2.0 each is 92 by 92 pixels.
	 */
	private int buttonSize = 46;
	private LinearLayout.LayoutParams imgButtonParams = null;
	private LinearLayout switchButtonContainer = null;
	private RelativeLayout singleRowSwitchButton = null;
	private RelativeLayout gridSwitchButton = null;	
	private RelativeLayout pdfSwitchButton = null;
	private RelativeLayout bookmarkSwitchButton = null;
	private RelativeLayout chapterSwitchButton = null;
	private Bitmap singleRowSwitchButtonImageOn = null;
	private Bitmap singleRowSwitchButtonImageOff = null;
	private Bitmap gridSwitchButtonImageOff = null;
	private Bitmap gridSwitchButtonImageOn = null;
	private Bitmap pdfSwitchButtonImageOff = null;
	private Bitmap pdfSwitchButtonImageOn = null;	
	private Bitmap bookmarkSwitchButtonImageOff = null;
	private Bitmap bookmarkSwitchButtonImageOn = null;
	private Bitmap chapterSwitchButtonImageOff = null;
	private Bitmap chapterSwitchButtonImageOn = null;
	/**
	 * Set by initial(); in setFirstOpen it decides whether the PDF button and menu are reset when
	 * the bookmark view opens first.
	 */
	private boolean hasBookMarkXML = false;
	public boolean isEverOpened = false;
	/**
	 * Value of Config.twoDScrollViewEnable when the view was built, written back whenever chapter
	 * mode ends because showChapterMenu turns that setting off.
	 */
	private boolean isWhiteBoardScaledEnabled = false;

	public GalleryContainerView(Context context) {
		super(context);
		this.context =context;
		this.galleryContainerView = this;
		scaledRatio = jalsanor.hamastars.ebook.utility.CheckDeviceLayout.scaledRatioByDpi();
		// A book with a bookmark opens on the bookmark grid instead of the single-row gallery.
		if(Main.bookSettingController.hasBookMark())currentType = Type.bookMark;
		isWhiteBoardScaledEnabled = Config.twoDScrollViewEnable;
	}
	/**
	 * Java runs this initializer before the constructor body, so the bookmark choice made there is
	 * not overwritten.
	 */
	public Type currentType = Type.singleRow; 
	/**
	 * Needs initial() to have run and the menus to be set, since it uses their params and switch
	 * buttons; the bookmark is checked again because one may have been added since construction.
	 * It attaches either the bookmark grid, with its button lit and the others dimmed, or the
	 * single-row gallery.
	 */
	public void setFirstOpen(){
		isEverOpened = true;
		if(Main.bookSettingController.hasBookMark())currentType = Type.bookMark;
		if(
				(currentType == Type.bookMark) && 
				(bookmarkMenu != null)){
			addView(bookmarkMenu,gridMenuParams);
			singleRowSwitchButton.setBackground(new BitmapDrawable(null,singleRowSwitchButtonImageOff));
			gridSwitchButton.setBackground(new BitmapDrawable(null,gridSwitchButtonImageOff));
			if(hasBookMarkXML){
				if(pdfSwitchButton != null)pdfSwitchButton.setBackground(new BitmapDrawable(null,pdfSwitchButtonImageOff));
				if(pdfMenu.getParent() != null)removeView(pdfMenu);//In order not to overdraw
			}
			// bookmarkSwitchButton exists only when the toolbar bookmark button existed during
			// initial(), so the same check guards it here.
			if(Main.controller.buttonController.bookmarkImageButton != null)bookmarkSwitchButton.setBackground(new BitmapDrawable(null,bookmarkSwitchButtonImageOn));
		}
		else{
			addView(singleRowMenu,singleRowMenuParams);
		}
		// RelativeLayout draws later children on top; moving the button column to the end keeps it
		// above the menu just added.
		switchButtonContainer.bringToFront();
	}
	
	/**
	 * The scaledRatio parameter hides the field of the same name and only sizes the switch
	 * buttons.
	 */
	public void initial(boolean hasBookMarkXML, float scaledRatio){
		DebugMessage.informationLog(DEV, "initial", "hasBookMarkXML="+hasBookMarkXML);
		this.hasBookMarkXML = hasBookMarkXML;
		//Gallery layouts
		singleRowMenuParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		singleRowMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		gridMenuParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		gridMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// The PDF list is a fixed-width column on the right spanning full height, 200 units scaled
		// by density, e.g. 300 pixels at ratio 1.5.
		pdfMenuParams = new RelativeLayout.LayoutParams((int)(CheckDeviceLayout.scaledRatioByDpi()*200),LayoutParams.MATCH_PARENT);
		pdfMenuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		
		switchButtonTopContainer = new RelativeLayout(context);
		chapterMenuLayout = new LinearLayout(context);
		chapterMenuLayout.setOrientation(LinearLayout.VERTICAL);
		chapterMenuLayout.setBackgroundColor(Color.parseColor("#818181"));
		
		// The chapter list hugs its content on the left; it and the top button container are made
		// now but attached only when chapter mode is picked.
		chapterMenuParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		chapterMenuParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		//Gallery switch button layout
		initialTypeSwitchLayout(scaledRatio);		
		switchButtonContainer.bringToFront();
	}
	/**
	 * Shared by every switch button; the tapped view's tag gives the new Type. turnOnSwitchButton
	 * lights that button, dims the rest and detaches their menus, then the chosen menu is attached
	 * only if it has no parent, so a second tap on the same button adds nothing.
	 */
	public OnClickListener click =  new OnClickListener(){
		@Override
		public void onClick(View v) {
			Main.controller.singleRowMenuAdapter.thumbnailView.clear();
			currentType = (Type)v.getTag();
			switch(currentType){
				case singleRow:
					turnOnSwitchButton(singleRowSwitchButton,singleRowSwitchButtonImageOn);
					if(singleRowMenu.getParent() == null)galleryContainerView.addView(singleRowMenu,singleRowMenuParams);				
					break;
				case grid:
					turnOnSwitchButton(gridSwitchButton,gridSwitchButtonImageOn);
					if(gridMenu.getParent() == null)galleryContainerView.addView(gridMenu,gridMenuParams);
					break;
				case pdf:
					turnOnSwitchButton(pdfSwitchButton,pdfSwitchButtonImageOn);
					if(pdfMenu.getParent() == null)galleryContainerView.addView(pdfMenu,pdfMenuParams);
					break;
				case bookMark:
					turnOnSwitchButton(bookmarkSwitchButton,bookmarkSwitchButtonImageOn);
					if(bookmarkMenu.getParent() == null)galleryContainerView.addView(bookmarkMenu,gridMenuParams);
					break;
				case chapter:
					turnOnSwitchButton(chapterSwitchButton,chapterSwitchButtonImageOn);
					if(chapterMenuLayout.getParent() == null){
						// The button column must leave this container before it joins the top
						// container; Android throws if a view that already has a parent is added
						// again.
						galleryContainerView.removeView(switchButtonContainer);
						switchButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
						switchButtonTopContainer.addView(switchButtonContainer,switchButtonContainerTopParams);
						chapterMenuLayout.addView(switchButtonTopContainer);
						/***Set chapterMenu extendsion width because of no scrollbar.*/
						switchButtonContainer.measure(0, 0);
						chapterMenuLayout.addView(chapterMenu, new RelativeLayout.LayoutParams(switchButtonContainer.getMeasuredWidth()+(int)(scaledRatio*4),LayoutParams.WRAP_CONTENT));						
						galleryContainerView.addView(chapterMenuLayout,chapterMenuParams);
						
						// Moves the toolbar and turns off 2D scrolling while the chapter list is
						// open.
						showChapterMenu();
					}
					break;
			}
			switchButtonContainer.bringToFront();			
		}
	};
	/**
	 * Buttons stack vertically at the bottom right in this order: bookmark (only if the toolbar
	 * has a bookmark button), single row, grid, chapter. The single-row button starts lit,
	 * matching the default currentType.
	 */
	private void initialTypeSwitchLayout(float scale){
	
		switchButtonContainer = new LinearLayout(context);
		switchButtonContainer.setOrientation(LinearLayout.VERTICAL);
		// A fixed height of 50 scaled units, used only while the row sits above the chapter list.
		switchButtonContainerTopParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,(int)(scaledRatio*50));
		switchButtonContainerTopParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		switchButtonContainerBottomParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		switchButtonContainerBottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		switchButtonContainerBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(switchButtonContainer, switchButtonContainerBottomParams);

		singleRowSwitchButtonImageOff = LoadAssetsImage.loadBitmap("switch/switchJumpPageDefaultBtn1.png");
		singleRowSwitchButtonImageOn = LoadAssetsImage.loadBitmap("switch/switchJumpPageDefaultBtn2.png");
		gridSwitchButtonImageOff = LoadAssetsImage.loadBitmap("switch/switchJumpPageFullScreenBtn1.png");
		gridSwitchButtonImageOn = LoadAssetsImage.loadBitmap("switch/switchJumpPageFullScreenBtn2.png");
		chapterSwitchButtonImageOff = LoadAssetsImage.loadBitmap("switch/chapterSwitchButtonOff.png");
		chapterSwitchButtonImageOn = LoadAssetsImage.loadBitmap("switch/chapterSwitchButtonOn.png");
		
		
		imgButtonParams = new LinearLayout.LayoutParams((int)(buttonSize *scale),(int)(buttonSize *scale));
		imgButtonParams.gravity = Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL;
        if(Main.controller.buttonController.bookmarkImageButton != null){
        	bookmarkSwitchButtonImageOff = LoadAssetsImage.loadBitmap("switch/switchJumpPageBookmarkBtn3.png");
            bookmarkSwitchButtonImageOn = LoadAssetsImage.loadBitmap("switch/switchJumpPageBookmarkBtn4.png");
        	bookmarkSwitchButton = new RelativeLayout(context);
            bookmarkSwitchButton.setTag(Type.bookMark);
            bookmarkSwitchButton.setBackground(new BitmapDrawable(null,bookmarkSwitchButtonImageOff));
            bookmarkSwitchButton.setOnClickListener(click);
            switchButtonContainer.addView(bookmarkSwitchButton,imgButtonParams);
        }
		singleRowSwitchButton = new RelativeLayout(context);
		singleRowSwitchButton.setTag(Type.singleRow);
		singleRowSwitchButton.setBackground(new BitmapDrawable(null,singleRowSwitchButtonImageOn));
		singleRowSwitchButton.setOnClickListener(click);
		
		switchButtonContainer.addView(singleRowSwitchButton,imgButtonParams);
		
		gridSwitchButton = new RelativeLayout(context);
		gridSwitchButton.setTag(Type.grid);
		gridSwitchButton.setBackground(new BitmapDrawable(null,gridSwitchButtonImageOff));		
		gridSwitchButton.setOnClickListener(click);
		switchButtonContainer.addView(gridSwitchButton,imgButtonParams);
		
		/***Add chapter switch button*/
		boolean flag = hasBookMarkXML;
		flag = true;
		if(flag){
			chapterSwitchButton = new RelativeLayout(context);
			chapterSwitchButton.setTag(Type.chapter);
			chapterSwitchButton.setBackground(new BitmapDrawable(null,chapterSwitchButtonImageOff));
			chapterSwitchButton.setOnClickListener(click);
			switchButtonContainer.addView(chapterSwitchButton,imgButtonParams);
		}
		// The chapter button stays in the container but takes no space while a book is edited or
		// chapter mode is off in Config; it is created just above, so it is not null here.
		if(GlobalSetting.isEditBook || Config.isJumpPageChapterModeEnabled == false){
			chapterSwitchButton.setVisibility(View.GONE);
		}
	}
	/**Highlights the chosen switch button and takes the other menus off screen.*/
	private void turnOnSwitchButton(RelativeLayout view,Bitmap bmp){
		if(singleRowSwitchButton != null && !singleRowSwitchButton.equals(view)){
			singleRowSwitchButton.setBackground(new BitmapDrawable(null,singleRowSwitchButtonImageOff));
			if((singleRowMenu != null)&&(singleRowMenu.getParent() != null))galleryContainerView.removeView(singleRowMenu);
		}
		if(gridSwitchButton != null && !gridSwitchButton.equals(view)){
			gridSwitchButton.setBackground(new BitmapDrawable(null,gridSwitchButtonImageOff));
			if((gridMenu != null)&&(gridMenu.getParent() != null))galleryContainerView.removeView(gridMenu);
		}
		if(pdfSwitchButton != null && !pdfSwitchButton.equals(view)){
			pdfSwitchButton.setBackground(new BitmapDrawable(null,pdfSwitchButtonImageOff));
			if((pdfMenu != null)&&(pdfMenu.getParent() != null))galleryContainerView.removeView(pdfMenu);
		}
		if(bookmarkSwitchButton != null && !bookmarkSwitchButton.equals(view)){
			bookmarkSwitchButton.setBackground(new BitmapDrawable(null,bookmarkSwitchButtonImageOff));
			if((bookmarkMenu != null)&&(bookmarkMenu.getParent() != null))galleryContainerView.removeView(bookmarkMenu);
		}
		if(chapterSwitchButton != null && !chapterSwitchButton.equals(view)){
			chapterSwitchButton.setBackground(new BitmapDrawable(null,chapterSwitchButtonImageOff));
			// Leaving chapter mode undoes the click handler's chapter steps: the list and top
			// container are emptied so the button column has no parent and can return to the
			// bottom right as a vertical stack, then the toolbar, board and saved scroll setting
			// are restored.
			if(chapterMenuLayout.getParent() != null){
				
				/*reStore motherboard width*/
				galleryContainerView.removeView(chapterMenuLayout);
				chapterMenuLayout.removeAllViews();
				switchButtonTopContainer.removeAllViews();
				galleryContainerView.addView(switchButtonContainer,switchButtonContainerBottomParams);
				/***Restore previous parameters*/
				switchButtonContainer.setOrientation(LinearLayout.VERTICAL);
				Main.controller.toolBarController.resetToolBar();
				this.bringToFront();
				Main.controller.motherBoardContainer.updateByConfigurationChanged(false);
				Config.twoDScrollViewEnable = isWhiteBoardScaledEnabled;
				
			}
		}
		// Lit last, so the target button shows its on image after the others are dimmed.
		view.setBackground(new BitmapDrawable(null,bmp));
	}
	/**
	 * With false, chapter mode keeps the view up and returns false; with true, or in any other
	 * mode, the view is gone and true is returned. Hiding in chapter mode also restores the
	 * toolbar, board layout and saved 2D scroll setting, but keeps currentType and the attached
	 * chapter list, so show() can re-enter it.
	 */
	public boolean hide(boolean bool){
		if(currentType.equals(Type.chapter) && bool == false ){/*Do nothing*/ return false;}
		this.setVisibility(View.GONE);
		if(currentType.equals(Type.chapter)){
			Main.controller.toolBarController.resetToolBar();
			Main.controller.motherBoardContainer.updateByConfigurationChanged(false);
			Config.twoDScrollViewEnable = isWhiteBoardScaledEnabled;
		}
		return true;
	}
	/**
	 * Reapplies the chapter-mode toolbar and scroll settings that hide() undid.
	 */
	public void show(){
		this.setVisibility(View.VISIBLE);
		this.bringToFront();
		if(currentType.equals(Type.chapter)){
			showChapterMenu();
		}
	}
	/**
	 * Called on entering chapter mode and on each show() while in it; its changes are undone with
	 * isWhiteBoardScaledEnabled in turnOnSwitchButton and hide().
	 */
	private void showChapterMenu(){
		/***Chapter mode: tool bar on the right side, 2D scrolling off*/
		Main.controller.motherBoardContainer.reStore();
		
		Config.buttonSide = GlobalSetting.ButtonSide.right;
		Main.controller.toolBarIsShowed = false;
		Main.controller.toolBarController.initialToolBar(false);
		Config.twoDScrollViewEnable = false;
	}
}
