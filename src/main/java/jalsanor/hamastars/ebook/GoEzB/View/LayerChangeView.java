/*
 * A dimmed, touch-blocking overlay with a framed window aligned to its right edge, used to change
 * the stacking order of one view inside an ImageSection. The window is sized by screen density,
 * and its white content area stacks four layer buttons and a close button of equal height. Each
 * layer button calls the matching ImageSection method with the stored target view, so setView and
 * setImageSection must be called before the layer buttons are used. show and hide only toggle
 * visibility, so one instance can be shown again with a new target.
 */
package jalsanor.hamastars.ebook.GoEzB.View;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class LayerChangeView extends RelativeLayout {
	final String DEV = "LayerChangeView";
	final float textSize = 20;
	
	Context context;
	
	CustomWindow setupWindow;
	RelativeLayout.LayoutParams setupWindowParams;
	
	LinearLayout contentLayout;
	
	Button bringToFrontBtn;
	Button bringForwardBtn;
	Button bringBackwardBtn;
	Button bringToBackBtn;
	Button okBtn;
	Button cancelBtn;
	
	LinearLayout.LayoutParams okBtnParams;
	
	int windowW;
	int windowH;
	
	View targetView;
	ImageSection imageSection;
	EditTextObject editTextObject;
	
	public LayerChangeView(Context context){
		super(context);
		this.context = context;
		
		this.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This consumes touches that miss the window, so views beneath the overlay do not
				// react.
				return true;
			}
		});
		
		this.setBackgroundColor(Color.BLACK);
		// The alpha of 100 out of 255 dims the page but leaves it visible.
		this.getBackground().setAlpha(100);
		
		/** setupWindow variable initialize */
		
		setupWindowParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		setupWindowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		windowW = 220;
		windowH = 450;
		
		// The thresholds are checked from highest to lowest, giving 1.5x, 2x or 3x the 220x450
		// base size; a value of 320 yields 440x900, and anything below 240 keeps the base size.
		if(Config.device_screenLayoutDpiType >= 480){
			windowW = 660;
			windowH = 1350;
		}else if(Config.device_screenLayoutDpiType >= 320){
			windowW = 440;
			windowH = 900;
		}else if(Config.device_screenLayoutDpiType >= 240){
			windowW = 330;
			windowH = 675;
		}
		
		/** setupWindow initialize */
		
		setupWindow = new CustomWindow(context);
		
		setupWindow.setIsSetup(true);
		
		//text padding
		setupWindow.setPand(27, 70, 27, 32);
		
		//set SetupWindow size
		setupWindow.setWindowSize(windowW, windowH);
		
		setupWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop01.png"));
		setupWindow.setTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop02.png"));
		setupWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop03.png"));
		
		setupWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("popWindow/pop04.png"));
		setupWindow.setCenterBackGround(LoadAssetsImage.loadBitmap("popWindow/pop05.png"));
		setupWindow.setRightBackGround(LoadAssetsImage.loadBitmap("popWindow/pop06.png"));
		
		setupWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop07.png"));
		setupWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop08.png"));
		setupWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop09.png"));
		
		this.addView(setupWindow, setupWindowParams);
		
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		// The content area is the window minus 27 px on each side, 70 px on top and 32 px at the
		// bottom, matching the padding passed to setPand; for 220x450 it is 166x348, and these
		// insets do not scale with density.
		RelativeLayout.LayoutParams content_params = new RelativeLayout.LayoutParams(
				windowW - 27*2, windowH - 70 - 32);
		content_params.leftMargin = 27;
		content_params.topMargin = 70;
		
		
		contentLayout.setBackgroundColor(Color.WHITE);
		setupWindow.addView(contentLayout, content_params);
		
		bringToFrontBtn = createButton("移到最上層");
		bringToFrontBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// imageSection and targetView are null until their setters run.
				imageSection.bringToFront(targetView);
			}
		});
		
		bringForwardBtn = createButton("上移一層");
		bringForwardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageSection.bringForward(targetView);
			}
		});
		
		bringBackwardBtn = createButton("下移一層");
		bringBackwardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageSection.bringBackward(targetView);
			}
		});
		
		bringToBackBtn = createButton("移到最下層");
		bringToBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageSection.bringToBack(targetView);
			}
		});
		
		LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// With weight 1 on each, the five buttons split the content height equally despite
		// MATCH_PARENT.
		btn_params.weight = 1;
		
		contentLayout.addView(bringToFrontBtn, btn_params);
		contentLayout.addView(bringForwardBtn, btn_params);
		contentLayout.addView(bringBackwardBtn, btn_params);
		contentLayout.addView(bringToBackBtn, btn_params);
		
		okBtn = createButton("關閉");
		okBtn.setOnClickListener(okBtnListener);
		contentLayout.addView(okBtn, btn_params);
	}
	
	/**
	 * This makes a plain Button with 20sp text and small padding, used for every action in the
	 * window.
	 */
	private Button createButton(String text){
		Button btn = new Button(context);
		btn.setText(text);
		btn.setTextSize(20);
		btn.setPadding(1, 3, 1, 3);
		return btn;
	}
	
	OnClickListener okBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hide();
		}
	};
	
	public void setView(View targetView){
		this.targetView = targetView;
	}
	
	public void setImageSection(ImageSection imageSection){
		this.imageSection = imageSection;
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		// References are kept, so the view can be shown again.
		setVisibility(View.GONE);
	}
}
