/*
 * Builds a button from an ImageView and, when Config.ButtonWithText is set, a single-line caption
 * below it. The constructor creates the children, setLayout attaches and positions them, and
 * setButtonImage loads the pressed and unpressed bitmaps scaled to the image's layout size.
 * setLayout must therefore run before setButtonImage and before changeButtonImage.
 * changeToPressedImage and changeToUnPressedImage then swap between the cached bitmaps and record
 * the state in isPressed.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class TextImageButton extends RelativeLayout {
	private ImageView buttonImage = null;
	private TextView buttonTextView = null;
	private Bitmap unPressedBitmap = null;
	private Bitmap pressedBitmap = null;
	private String unPressedBitmapFileName = null;
	private String pressedBitmapFileName = null;
	/**
	 * Set by the two change methods even when no image file name is configured.
	 */
	private boolean isPressed = false;

	public TextImageButton(Context context, float textSize, View.OnClickListener colorClick, String text) {
		super(context);
		
		setOnClickListener(colorClick);
		
		buttonImage = new ImageView(context);
		
		if(Config.ButtonWithText) {
			buttonTextView = new TextView(context);
			buttonTextView.setText(text);
			buttonTextView.setTextSize(textSize);
			// The caption colour depends on toolBarButtonVersion; any version other than 1, 2 or 3
			// keeps the TextView's default colour.
			if(GlobalSetting.toolBarButtonVersion == 1)
				buttonTextView.setTextColor(Color.WHITE);
			else if(GlobalSetting.toolBarButtonVersion == 2)
				buttonTextView.setTextColor(Color.parseColor("#c3c3c3"));
			else if(GlobalSetting.toolBarButtonVersion == 3)
				buttonTextView.setTextColor(Color.parseColor("#023160"));
			buttonTextView.setMaxLines(1);
		}
	}
	
	public void setLayout(int leftMargin, int topMargin, int width, int height, boolean isFrameLayout) {
		// Adding a child that already has a parent throws, so the children are removed first and
		// repeated calls re-add each one with new params.
		removeAllViews();
		
		RelativeLayout.LayoutParams imageParams = new LayoutParams(width, height);
		addView(buttonImage, imageParams);
		
		if(Config.ButtonWithText) {
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The caption starts 2 pixels above the image's bottom edge, so it overlaps the image
			// slightly.
			buttonParams.topMargin = height - 2;
			addView(buttonTextView, buttonParams);
		}
		
		// The params type must match the parent: a FrameLayout when isFrameLayout is true and a
		// RelativeLayout otherwise. Either way the button is placed at the given margins.
		if(isFrameLayout) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = leftMargin;
			params.topMargin = topMargin;
			setLayoutParams(params);
		}
		else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = leftMargin;
			params.topMargin = topMargin;
			setLayoutParams(params);
		}
	}
	
	public void setButtonImage() {
		// Each bitmap is loaded only once, when its file name is non-empty and no bitmap is cached
		// yet. A later size change therefore does not reload it.
		if(unPressedBitmapFileName != null && unPressedBitmapFileName.equals("") == false && unPressedBitmap == null) {
			unPressedBitmap = BitmapOperation.createScaledBitmapFromAssets(unPressedBitmapFileName, buttonImage.getLayoutParams().width, buttonImage.getLayoutParams().height, true);
		}
		if(pressedBitmapFileName != null && pressedBitmapFileName.equals("") == false && pressedBitmap == null)
			pressedBitmap = BitmapOperation.createScaledBitmapFromAssets(pressedBitmapFileName, buttonImage.getLayoutParams().width, buttonImage.getLayoutParams().height, true);
	}
	
	public void setUnPressedImageFileName(String fileName) {
		unPressedBitmapFileName = fileName;
	}
	
	public void setPressedImageFileName(String fileName) {
		pressedBitmapFileName = fileName;
	}
	
	/**
	 * Shows the cached unpressed bitmap only when a file name is set, but clears isPressed either
	 * way. If setButtonImage has not run, the bitmap is still null.
	 */
	public void changeToUnPressedImage() {
		if(unPressedBitmapFileName != null && unPressedBitmapFileName.equals("") == false)
			buttonImage.setBackground(new BitmapDrawable(null, unPressedBitmap));
		isPressed = false;
	}
	
	/**
	 * Mirrors changeToUnPressedImage for the pressed bitmap and sets isPressed either way.
	 */
	public void changeToPressedImage() {
		if(pressedBitmapFileName != null && pressedBitmapFileName.equals("") == false)
			buttonImage.setBackground(new BitmapDrawable(null, pressedBitmap));
		isPressed = true;
	}
	
	/**
	 * Loads and scales the file on every call instead of using the cached bitmaps, and leaves
	 * isPressed unchanged.
	 */
	public void changeButtonImage(String fileName) {		
		buttonImage.setBackground(new BitmapDrawable(null, BitmapOperation.createScaledBitmapFromAssets(fileName, buttonImage.getLayoutParams().width, buttonImage.getLayoutParams().height, true)));
	}

	public boolean getIsPressed() {
		return isPressed;
	}

	public void setIsPressed(boolean isPressed) {
		this.isPressed = isPressed;
	}
	
	public void setTextColor(int color) {
		// The caption exists only when Config.ButtonWithText was set at construction, hence the
		// null check.
		if(buttonTextView != null)
			buttonTextView.setTextColor(color);
	}
	
	public void release() {
		try {
			// After release, methods that use buttonImage, such as setLayout and the image
			// changes, can no longer be called.
			buttonImage = null;
			buttonTextView = null;
		} catch(Exception ex) {
			
		}
	}
	
	public void setText(String text) {
		if(buttonTextView != null)
			buttonTextView.setText(text);
	}

	public TextView getTextView() {
		return buttonTextView;
	}
}
