/*
 * Shows a full-screen dimmed overlay with a QR code image from the assets centred on it, and hides
 * itself on any touch. The constructor loads the bitmap into a child layout, then sizes it from
 * the screen dimensions through setScreenSize and setSize. setSize reads only the stored fields,
 * so callers that change the screen size must call setScreenSize before setSize.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class TaiwanAtoZQRCodeView extends RelativeLayout {
	
	private TaiwanAtoZQRCodeView taiwanAtoZQRCodeView = null;
	private RelativeLayout QRCodeImageLayout = null;
	
	private Bitmap QRCodeImage = null;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	public TaiwanAtoZQRCodeView(Context context, int screenWidth, int screenHeight) {
		super(context);
		
		// Kept so the anonymous touch listener can hide this view.
		taiwanAtoZQRCodeView = this;
		
		// The alpha of 0xa0 (160 of 255) darkens the content behind the overlay.
		setBackgroundColor(0xa0000000);
		
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				taiwanAtoZQRCodeView.setVisibility(View.GONE);
				// Returning true consumes the touch, so it does not reach the views underneath.
				return true;
			}
		});
		
		QRCodeImage = LoadAssetsImage.loadBitmap("taiwanAtoZQRCode.png", Bitmap.Config.ARGB_8888);
		
		QRCodeImageLayout = new RelativeLayout(context);
		QRCodeImageLayout.setBackgroundDrawable(new BitmapDrawable(QRCodeImage));
		
		addView(QRCodeImageLayout);
		
		setScreenSize(screenWidth, screenHeight);
		setSize();
	}
	
	public void setScreenSize(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}
	
	public void setSize() {
		float scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		// The scale factor is element [1] of scaledRatioOfView for the image and screen sizes.
		// Both sides use that one factor, so the image keeps its aspect ratio.
		scaledRatio = CheckDeviceLayout.scaledRatioOfView(QRCodeImage.getWidth(), QRCodeImage.getHeight(), screenWidth, screenHeight)[1];
		RelativeLayout.LayoutParams noteImageLayoutParams = new RelativeLayout.LayoutParams((int)(QRCodeImage.getWidth() * scaledRatio), (int)(QRCodeImage.getHeight() * scaledRatio));
		noteImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		QRCodeImageLayout.setLayoutParams(noteImageLayoutParams);
	}
}
