/*
 * Shows a help picture centred on a dimmed full-screen overlay that any touch dismisses. The image
 * is loaded once in the constructor and sized to fit the given screen; calling setScreenSize and
 * then setSize lays it out again for new dimensions.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class HelpView extends RelativeLayout {
	private HelpView helpView = null;
	private RelativeLayout helpImageLayout = null;
	private Bitmap helpImage = null;
	private int screenWidth =0;
	private int screenHeight = 0;
	public HelpView(Context context, int screenWidth, int screenHeight) {
		super(context);
		this.helpView = this;
		// OR with transparent, which is zero, leaves black at alpha 0xa0, a translucent dim.
		this.setBackgroundColor(Color.TRANSPARENT|0xa0000000);
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				// Returning true consumes the touch, so views beneath get nothing while the
				// overlay closes.
				helpView.setVisibility(View.GONE);
				return true;
			}
		});
		helpImage = LoadAssetsImage.loadBitmap("helpImage.png", Bitmap.Config.ARGB_8888);
		helpImageLayout = new RelativeLayout(context);
		helpImageLayout.setBackgroundDrawable(new BitmapDrawable(helpImage));
		this.addView(helpImageLayout);
		
		setScreenSize(screenWidth, screenHeight);
		setSize();
	}
	public void setScreenSize(int screenWidth, int screenHeight){
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}
	public void setSize(){
		float scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		float[] ratio = CheckDeviceLayout.scaledRatioOfView(helpImage.getWidth(), helpImage.getHeight(), screenWidth, screenHeight);		
		// Both sides use ratio[1], so the aspect ratio is kept: an 800 by 600 image with ratio[1]
		// of 0.5 becomes 400 by 300 pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(helpImage.getWidth()*ratio[1]),(int)(helpImage.getHeight()*ratio[1]));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		helpImageLayout.setLayoutParams(params);
	}

}
