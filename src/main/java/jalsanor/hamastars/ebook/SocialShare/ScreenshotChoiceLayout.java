/*
 * A horizontal toolbar panel with two buttons, one to share the full screen and one to share a
 * selected part, drawn over a rounded rectangle in the toolbar panel colour. The constructor runs
 * build() and then setSize(). setSize() measures the finished row so the rounded shape matches the
 * panel, and onDraw paints that shape. Outside code switches the sub-screen button on and off.
 */
package jalsanor.hamastars.ebook.SocialShare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.LinearLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class ScreenshotChoiceLayout extends LinearLayout{
	
	private BlackTextButton shareFullScreenButton = null;
	private BlackTextButton shareSubScreenButton = null;
	
	private Context context = null;
	private ShapeDrawable shapeDrawable = null;
	/**
	 * build() multiplies this in place, so each further build() call compounds the scaling: at a
	 * ratio of 1.5, 6 becomes 9 and then 13.5.
	 */
	private float shapeRadius = 6;
	
	
	public ScreenshotChoiceLayout(Context context){
		super(context);
		this.context = context;
		build();
		setSize();
	}
	
	public void build(){
		float scale = CheckDeviceLayout.scaledRatioByDpi();
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		shapeRadius = shapeRadius*scale;
		// Eight equal radii give all four corners the same x and y radius; with no inset the
		// rectangle is drawn filled.
		shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius}, null, null));
		
		shapeDrawable.getPaint().setColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
		
		shareFullScreenButton = new BlackTextButton(context, Utility.getString("shareFullScreenString", "整頁分享"), GlobalSetting.toolBarButtonVersion);
		
		shareFullScreenButton.setButtonWidth(90);
		shareFullScreenButton.setButtonHeight(27);
		
		// 180 x 37 fits two 90-wide buttons side by side, and 37 is the 27 button height plus 5
		// above and 5 below.
		shareFullScreenButton.setParentSize(180, 37);
		
		LinearLayout.LayoutParams shareFullScreenButtonLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shareFullScreenButtonLayoutParam.leftMargin = (int) (5*scale);
        shareFullScreenButtonLayoutParam.topMargin = (int) (5*scale);
        shareFullScreenButtonLayoutParam.bottomMargin = (int) (5*scale);
        
		addView(shareFullScreenButton, shareFullScreenButtonLayoutParam);
		
		shareSubScreenButton = new BlackTextButton(context, Utility.getString("shareSubScreenString", "擷取分享"), GlobalSetting.toolBarButtonVersion);
		
		shareSubScreenButton.setButtonWidth(90);
		shareSubScreenButton.setButtonHeight(27);
		
		shareSubScreenButton.setParentSize(180, 37);
		
		LinearLayout.LayoutParams shareSubScreenButtonLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shareSubScreenButtonLayoutParam.rightMargin = (int) (5*scale);
		shareSubScreenButtonLayoutParam.topMargin = (int) (5*scale);
		
		addView(shareSubScreenButton, shareSubScreenButtonLayoutParam);
		
		shareFullScreenButton.setOnClickListener(Main.controller.clickFunction.shareFullScreenButtonListener);
		shareSubScreenButton.setOnClickListener(Main.controller.clickFunction.shareSubScreenButtonListener);
		
	}
	
	public void setSize(){
		
		shareFullScreenButton.setSize();
		shareSubScreenButton.setSize();
		
    	// measure(0, 0) uses UNSPECIFIED specs, so the measured size is the row's natural size;
    	// this runs before any layout pass, when getWidth() would still be 0.
    	measure(0, 0); //must call measure!	
        shapeDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Setting a background makes the view draw itself, so onDraw runs; the transparent colour
        // leaves only the rounded shape visible.
        setBackgroundColor(Color.TRANSPARENT);
        
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		shapeDrawable.draw(canvas);
    }
	
	public void turnOnshareSubScreenButton(){
		shareSubScreenButton.setOn();
	}
	
	public void turnOffshareSubScreenButton(){
		shareSubScreenButton.setOff();
	}

}
