/*
 * A draggable toolbar panel with a dotted grip image followed by confirm and cancel buttons, on a
 * rounded background in the toolbar colour. Dragging the panel rewrites its RelativeLayout
 * margins, so the panel has to sit directly in a RelativeLayout. setSize() measures the buttons
 * first, then sizes the grip to the measured height at the image's aspect ratio. It measures again
 * to set the background bounds.
 */
package jalsanor.hamastars.ebook.SocialShare;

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
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class SubScreenshotConfirmLayout extends LinearLayout{
	private FrameLayout moveDottedBar = null;
	private int moveDottedBarWidth = 10;
	/**
	 * Stays 0 until build() reads the grip image; setSize() divides by it.
	 */
	private int moveDottedBarHeight = 0;
	
	private BlackTextButton confirmButton = null;
	private BlackTextButton cancelButton = null;
	
	private int buttonContainerHeight = 37;
	
	private int buttonWidth = 60;
	private int buttonHeight = 27;
	
	/**
	 * Computed when the field is initialised, with the bar width still 10: 60*3 + 10 = 190;
	 * replacing moveDottedBarWidth in build() does not change it.
	 */
	private int totalWidth = buttonWidth*3 + moveDottedBarWidth;
	
	private Context context = null;
	private ShapeDrawable shapeDrawable = null;
	private float shapeRadius = 6;
	
	public SubScreenshotConfirmLayout(Context context){
		super(context);
		this.context = context;
		build();
		setSize();
	}
	
	public void build(){
		float scale = CheckDeviceLayout.scaledRatioByDpi();
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		shapeRadius = shapeRadius*scale;
		shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius}, null, null));
		
		shapeDrawable.getPaint().setColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
		
		moveDottedBar = new FrameLayout(context);
		Bitmap panelButtonImage = LoadAssetsImage.loadBitmap("panelButton"+File.separator + "type"+Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator+"moveDottedBar.png");
		
		// The bitmap's natural size gives the grip's aspect ratio for setSize().
		moveDottedBarWidth = panelButtonImage.getWidth();
		moveDottedBarHeight = panelButtonImage.getHeight();
		
		moveDottedBar.setBackground(new BitmapDrawable(null, panelButtonImage));
		
		addView(moveDottedBar);
		
		confirmButton = new BlackTextButton(context, Utility.getString("shareFullScreenString", "確定"), GlobalSetting.toolBarButtonVersion);
		
		confirmButton.setButtonWidth(buttonWidth);
		confirmButton.setButtonHeight(buttonHeight);
		
		confirmButton.setParentSize(totalWidth, buttonContainerHeight);
		
		LinearLayout.LayoutParams confirmButtonLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//gravity CENTER_VERTICAL
		confirmButtonLayoutParam.gravity = Gravity.CENTER_VERTICAL;
		confirmButtonLayoutParam.leftMargin = (int) (2*scale);
		confirmButtonLayoutParam.topMargin = (int) (5*scale);
        confirmButtonLayoutParam.bottomMargin = (int) (5*scale);
        
		addView(confirmButton, confirmButtonLayoutParam);
		
		
		cancelButton = new BlackTextButton(context, Utility.getString("shareSubScreenString", "取消"), GlobalSetting.toolBarButtonVersion);
		
		cancelButton.setButtonWidth(buttonWidth);
		cancelButton.setButtonHeight(buttonHeight);
		
		cancelButton.setParentSize(totalWidth, buttonContainerHeight);
		
		LinearLayout.LayoutParams cancelButtonLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelButtonLayoutParam.gravity = Gravity.CENTER_VERTICAL;
		cancelButtonLayoutParam.rightMargin = (int) (5*scale);
		
		addView(cancelButton, cancelButtonLayoutParam);
		
		confirmButton.setOnClickListener(Main.controller.clickFunction.confirmShareSubScreenshotButtonListener);
		cancelButton.setOnClickListener(Main.controller.clickFunction.cancelShareSubScreenshotButtonListener);
		// The whole panel handles the drag, including touches on the grip.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
					// Raw coordinates are screen-based, so the finger offset stays stable while
					// the view moves under it.
					final int X = (int) event.getRawX();
					final int Y = (int) event.getRawY();
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
					// With both margins 0 the panel is not yet positioned by margins. It is
					// converted to explicit ones that centre it horizontally and keep its bottom
					// margin. Example: screen 1080x1920, view 400x100, bMargin 50 gives left 340
					// and top 1770.
					if (lParams.leftMargin == 0 && lParams.topMargin == 0) {
					int bMargin = lParams.bottomMargin;
	
					// 調整位置置中
					lParams = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
					lParams.leftMargin = (Config.ScreenWidth - view.getWidth()) / 2;
					int top = Config.ScreenHeight - view.getHeight() - bMargin;
					lParams.topMargin = top;
					view.setLayoutParams(lParams);
				}
				// The offset from the finger to the panel's top-left corner: a touch at X=500 with
				// left margin 340 stores 160, so moving to 600 sets the left margin to 440.
				deltaXForDrag = X - lParams.leftMargin;
				deltaYForDrag = Y - lParams.topMargin;
	
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
					layoutParams.leftMargin = X - deltaXForDrag;
					layoutParams.topMargin = Y - deltaYForDrag;
					// Very large negative right and bottom margins keep those margins from
					// limiting the panel's size as it moves toward the edges.
					layoutParams.rightMargin = -2147483647;
					layoutParams.bottomMargin = -2147483647;
	
					view.setLayoutParams(layoutParams);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					RelativeLayout.LayoutParams lParams1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
						//左邊做一點修正
						if(lParams1.leftMargin == 0){
							lParams1.leftMargin = 1;
							view.setLayoutParams(lParams1);
						}
				}
				// Consuming every event keeps the MOVE and UP events of the gesture coming to this
				// listener.
				return true;
			}
		});
	}
	
	
	
	/**
	 * Set on ACTION_DOWN and read on each ACTION_MOVE of the same gesture.
	 */
	private int deltaXForDrag;
	private int deltaYForDrag;
	
	public void setSize(){
		// Only fVector[1] is used, for the grip's left margin.
		float[] fVector = CheckDeviceLayout.scaledRatioOfView(1.0f, 1.0f, -1, -1);
		
		confirmButton.setSize();
		cancelButton.setSize();
		
		// The first measure gets the row height from the buttons before the grip has real params.
		measure(0, 0);
		
		
		// Width = height * imageWidth / imageHeight, in float to avoid integer division: a 40 px
		// row and a 12x30 image give a grip 16 wide.
		LinearLayout.LayoutParams moveDottedBarLayoutParam = new LinearLayout.LayoutParams((int)(((float)getMeasuredHeight() * moveDottedBarWidth) / moveDottedBarHeight), getMeasuredHeight());
        moveDottedBarLayoutParam.leftMargin = (int) (5*fVector[1]);
        
        moveDottedBar.setLayoutParams(moveDottedBarLayoutParam);
		
    	// The second measure includes the resized grip, so the background covers the whole row.
    	measure(0, 0); //must call measure!	
        shapeDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Setting a background makes onDraw run; the transparent colour leaves only the rounded
        // shape showing.
        setBackgroundColor(Color.TRANSPARENT);
        
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		shapeDrawable.draw(canvas);
    }
	

}
