/*
 * Shows a screenshot of one page as this layout's background, but only while that page is on
 * screen. setImage stores the page number and the image bytes, and resumeImage redraws later from
 * those stored fields, so setImage must run first for resumeImage to show anything. Both methods
 * go through checkPageValid. That check compares shotPage with the controller's current page or,
 * in double-page modes, with the two pages of the current sheet. A decoded image passes through
 * BitmapTooLargeScale before it becomes the background.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class ScreenshotView extends RelativeLayout {
	final String DEV = "ScreenshotView";
	Context context;
	
	RelativeLayout.LayoutParams layoutParams;	
	public byte[] currentImageByte;
	public int shotPage = -1;		//頁面
	
	public ScreenshotView(Context context) {
		super(context);
		this.context = context;		
	}
	
	/**
	 * 設定截圖
	 * @param shotPage 頁數
	 * @param currentImageByte 圖片資料
	 */
	public void setImage(int shotPage, byte[] currentImageByte) {
		DebugMessage.informationLog("ScreenshotView", "setImage", "setImage shotPage=" + shotPage);
		// The fields are stored before the page check, so resumeImage can still draw this image
		// later even when its page is not shown now.
		this.shotPage = shotPage;
		this.currentImageByte = currentImageByte;
		
		// Example: in single-page mode with CurrentSlice 6 and shotPage 5, the check fails. Null
		// bytes then clear the background, while non-null bytes leave the current background as it
		// is.
		if(false == checkPageValid()) {
			if(currentImageByte == null) {
				setBackgroundColor(Color.TRANSPARENT);
				return;
			}
			else
				return;
		}
		try {
			// Raises this view above its siblings before its background changes.
			bringToFront();
			
			if(currentImageByte == null) {
				DebugMessage.informationLog("ScreenshotView", "setImage", "img is null");
				setBackgroundColor(Color.TRANSPARENT);
				return;
			}
			else
				DebugMessage.informationLog("ScreenshotView", "setImage", "img not null");
			
			Bitmap bm = BitmapFactory.decodeByteArray(currentImageByte, 0, currentImageByte.length);
			if(bm != null) {
				DebugMessage.informationLog("ScreenshotView", "setImage", "bm not null");
				bm = BitmapOperation.BitmapTooLargeScale(bm);
			}
			
			setBackgroundDrawable(new BitmapDrawable(bm));			
			invalidate();
			requestLayout();
			
			// The parent is also invalidated and asked for layout so that it redraws with the new
			// background. This is skipped when the view has no parent.
			if(getParent() != null) {
				((View)getParent()).invalidate();
				getParent().requestLayout();
			}
		}
		catch(Exception ex) {
			DebugMessage.errorLog("ScreenshotView", "setImage", "Exception = " +  ex.toString());
		}
	}
	
	public void resumeImage() {
		DebugMessage.functionLog("ScreenshotView", "resumeImage");
		try {
			// Unlike setImage, an invalid page always clears the background, whatever bytes are
			// stored.
			if(checkPageValid() == false) {
				setBackgroundColor(Color.TRANSPARENT);
				return;
			}
			
			bringToFront();
			
			if(currentImageByte == null) {
				setBackgroundColor(Color.TRANSPARENT);
				return;
			}
			
			// Before drawing, the controller's screenshot state becomes Receiver unless this
			// device is the screen-sync sender. The button controller is then told to update from
			// that state.
			if(GlobalSetting.screenSynState != GlobalSetting.ScreenSynState.screenSynStateSender)
				Main.controller.setScreenShotState(GlobalSetting.ScreenShotState.Receiver);
			
			Main.controller.buttonController.screenShotStateControl();
			
			// As in setImage, this decode goes through BitmapTooLargeScale.
			Bitmap bm = BitmapFactory.decodeByteArray(currentImageByte, 0, currentImageByte.length);
			if(bm != null)
				bm = BitmapOperation.BitmapTooLargeScale(bm);
			setBackgroundDrawable(new BitmapDrawable(bm));			
			invalidate();
		}
		catch(Exception ex) {
			DebugMessage.errorLog("ScreenshotView", "resumeImage", "Exception = " +  ex.toString());
		}
	}
	
	
	/**
	 * 判斷頁碼是否有效, 用於判斷是否可以顯示截圖
	 * @return true 有效
	 * @return false 無效
	 */
	private boolean checkPageValid() {
		//雙頁判斷
		if(Main.controller.playMode == GlobalSetting.PlayMode.doublePage ||
			Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam) {
			// sheetToIndex is called on CurrentSheet just before the left and right page indices
			// are compared.
			Main.controller.sheetToIndex(Main.controller.CurrentSheet);
			DebugMessage.informationLog("ScreenshotView", "checkPageValid", "double page SheetLeftPageIndex =" + Main.controller.SheetLeftPageIndex + "  SheetRightPageIndex=" + Main.controller.SheetRightPageIndex);
			if(shotPage == Main.controller.SheetLeftPageIndex || shotPage == Main.controller.SheetRightPageIndex) 
				return true;
			else
				return false;
		}
		// Single-page modes need shotPage to equal CurrentSlice exactly.
		return (shotPage == Main.controller.CurrentSlice);
	}
	
	
	public void reScaling(int newHeight, int newWidth) {
		this.getLayoutParams().width = newHeight;
		this.getLayoutParams().height = newWidth;
		this.requestLayout();
	}
	
}
