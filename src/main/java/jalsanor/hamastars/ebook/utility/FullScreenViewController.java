/*
 * Moves one view, either a RelativeLayout or a LinearLayout, out of its parent and into
 * Main.controller.fullScreenView, scaled to fill the screen, and later puts it back at its saved
 * size. The same layoutParams object is changed in place in both directions: originParams is
 * filled by fullScreenLevelOne and read by origin. GlobalSetting.pictureFullscreenMode records
 * which state is current, and doubleTapEvent switches on it. A setThisLayout overload must be
 * called before the first switch, and origin only works after fullScreenLevelOne has filled
 * originParams.
 */
package jalsanor.hamastars.ebook.utility;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;

public class FullScreenViewController {
	final String DEV="FullScreenViewController";
	public RelativeLayout.LayoutParams layoutParams;
	public RelativeLayout.LayoutParams originParams;
	RelativeLayout parentLayout;
	RelativeLayout thisLayout;
	/**
	 * Selects which view field the two mode methods use; only the LinearLayout setter changes it
	 * away from "RelativeLayout".
	 */
	String layoutType;
	LinearLayout thisLinearLayout;
	
	public FullScreenViewController(RelativeLayout.LayoutParams lp) {
		layoutParams = lp;
		parentLayout = null;
		// Resets the shared mode to origin, so the first doubleTapEvent on a new controller enters
		// full screen.
		GlobalSetting.pictureFullscreenMode =GlobalSetting.VideoFullScreenMode.origin;
		layoutType = "RelativeLayout";
		
	}
	public void setParentLayout(RelativeLayout layout) {
		parentLayout = layout;
	}
	public void setThisLayout(RelativeLayout thislayout) {
		thisLayout = thislayout;
	}
	public void setThisLayout(LinearLayout thislinearLayout) {
		thisLinearLayout = thislinearLayout;
		// From here on both mode methods use thisLinearLayout and ignore thisLayout.
		layoutType = "LinearLayout";
	}
	/*
	 * 全螢幕動作
	 */
	public void fullScreenLevelOne() {
		DebugMessage.functionLog(DEV, "fullScreenLevelOne");
		Main.controller.fullScreenView.setVisibility(View.VISIBLE);
		Main.controller.fullScreenView.setBackgroundColor(Color.TRANSPARENT);
		int ScreenHeight = Config.ScreenHeight;
		int ScreenWidth = Config.ScreenWidth;
		// On tablets the system bar height is subtracted, so the fitted view fits the visible area
		// rather than the whole screen.
		if (Config.platForm == PlatForm.Tablet) {
			ScreenHeight -= Config.systemBarHeight;
		}

		/*
		 * 儲存原始的參數
		 */
		originParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A copy is needed because layoutParams itself is overwritten below; origin restores from
		// these four values.
		originParams.width = layoutParams.width;
		originParams.height = layoutParams.height;
		originParams.leftMargin = layoutParams.leftMargin;
		originParams.topMargin = layoutParams.topMargin;
		/*
		 * 修改為全螢幕模式
		 */
		float rate = Math.min((float) ScreenWidth / layoutParams.width,
				(float) ScreenHeight / layoutParams.height);
		// The smaller of the two ratios keeps the aspect ratio, e.g. screen 1280x800 and view
		// 320x400 give ratios 4.0 and 2.0, so rate 2.0 yields 640x800.
		int newWidth = (int) (originParams.width * rate);
		int newHeight = (int) (originParams.height * rate);

		layoutParams.width = newWidth;
		layoutParams.height = newHeight;
		// Centres the scaled view; in the example above topMargin is 0 and leftMargin is
		// (1280-640)/2 = 320.
		layoutParams.topMargin = (ScreenHeight - newHeight) / 2;
		layoutParams.leftMargin = (ScreenWidth - newWidth) / 2;	
		
		if(layoutType.equals("RelativeLayout")){
		// The parent is only looked up when setParentLayout was not called, and it is cast to
		// RelativeLayout; it is kept so origin can return the view there.
		if (parentLayout == null) {
			parentLayout = ((RelativeLayout) thisLayout.getParent());
			
		}
		/*
		 * 將影片從父層抽出
		 */
		parentLayout.removeView(thisLayout);

		/*
		 * 將影片顯示在全螢幕
		 */
		Main.controller.fullScreenView.addView(thisLayout, layoutParams);
		thisLayout.invalidate();
		}
		else{
		if (parentLayout == null) {
				parentLayout = ((RelativeLayout) thisLinearLayout.getParent());
				
			}
			// Unlike the RelativeLayout branch, a LinearLayout with no parent is still moved into
			// the full-screen view.
			if (parentLayout != null) {
				parentLayout.removeView(thisLinearLayout);
			}
			Main.controller.fullScreenView.addView(thisLinearLayout, layoutParams);
			thisLinearLayout.invalidate();			
		}
		// Recording the new mode makes the next doubleTapEvent call origin.
		GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.fullScreenLevelOne;

	}
	/*
	 * 全螢幕變原始的
	 */
	public void origin(){
	    Main.controller.motherBoardContainer.setVisibility(View.VISIBLE); 
	    Main.controller.fullScreenView.setVisibility(View.GONE);
	    // The saved values go back into the same layoutParams object that fullScreenLevelOne
	    // changed.
	    layoutParams.width = originParams.width;
		layoutParams.height = originParams.height;
		layoutParams.leftMargin = originParams.leftMargin;
		layoutParams.topMargin = originParams.topMargin;

		if(layoutType.equals("RelativeLayout")){
       /*
        * 將原先在全螢幕的元件移除
        */
		Main.controller.fullScreenView.removeView(thisLayout);
		
		// The view is detached from any other parent still holding it, since Android's addView
		// throws if the child already has a parent.
		if(thisLayout.getParent()!=null)
		((ViewGroup)thisLayout.getParent()).removeView(thisLayout);
		/*
		 * 將原件放入畫面
		 */
		parentLayout.addView(thisLayout, layoutParams);
        
		parentLayout.invalidate();
		}
		else{
			Main.controller.fullScreenView.removeView(thisLinearLayout);
			// This branch re-adds the view to the saved parent without the extra parent check made
			// in the RelativeLayout branch.
			parentLayout.addView(thisLinearLayout, layoutParams);
	        parentLayout.invalidate();
		}
		GlobalSetting.pictureFullscreenMode = GlobalSetting.VideoFullScreenMode.origin;

	}
	
	public void doubleTapEvent(){
		DebugMessage.functionLog(DEV, "doubleTapEvent");
		
        // Only origin and fullScreenLevelOne are handled; any other mode value leaves the view
        // unchanged.
        if(GlobalSetting.pictureFullscreenMode == GlobalSetting.VideoFullScreenMode.origin){
			Main.controller.videoFullscreenMode = true;
			fullScreenLevelOne();
		}
		else if(GlobalSetting.pictureFullscreenMode == GlobalSetting.VideoFullScreenMode.fullScreenLevelOne){
			Main.controller.videoFullscreenMode = false;
			origin();
		}
		
	}
}
