/*
 * Puts a centred white TextView into the centre cell of a BlackButton and keeps the text scale in
 * step with the button. The width and height setters forward to the BlackButton and then run
 * setSize here, which rescales the button and recomputes the text size and label area. The
 * parent-size setters forward without rescaling, so setSize must follow them.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

public class BlackTextButton extends LinearLayout{
	private BlackButton blackButton = null;
	private TextView textView = null;
	
	private float originalTextSize = 18, textSize = originalTextSize;
	
	public BlackTextButton(Context context, String text){
		super(context);
		initial(context, text, 0);
	}
	
	public BlackTextButton(Context context, String text, int type){
		super(context);
		initial(context, text, type);
	}

	public BlackTextButton(Context context, String text, String resourceRootDirectoryPath){
		super(context);
		initial(context, text, resourceRootDirectoryPath);
	}
	
	private void initial(Context context, String text, String resourceRootDirectoryPath){
		blackButton = new BlackButton(context, resourceRootDirectoryPath);
		
		commonInitial(context, text);
	}
	
	private void initial(Context context, String text, int type){
		blackButton = new BlackButton(context, type);
		
		commonInitial(context, text);
	}
	
	/**
	 * The label goes into the button's content cell rather than into this layout, so it sits over
	 * the button's middle, centred by both its gravity and its frame params.
	 */
	private void commonInitial(Context context, String text){
		addView(blackButton);
		
		textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(textSize);
		textView.setGravity(Gravity.CENTER);
		
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frameLayoutParams.gravity = Gravity.CENTER;
		blackButton.getContent().addView(textView, frameLayoutParams);
		
		setSize();
	}
	
	public void setOn(){
		blackButton.setOn();
	}
	
	public void setOff(){
		blackButton.setOff();
	}
	
	public void setText(String text){
		textView.setText(text);
	}
	
	public String getText(){
		return textView.getText().toString();
	}
	
	/**
	 * Applies the unscaled size directly; the next setSize replaces it with the scaled one.
	 */
	public void setTextSize(float originalTextSize){
		this.originalTextSize = originalTextSize;
		
		textView.setTextSize(originalTextSize);
	}
	
	public void setTextColor(int color){
		textView.setTextColor(color);
	}
	
	public void setButtonWidth(int originalButtonWidth){
		blackButton.setButtonWidth(originalButtonWidth);
		
		setSize();
	}
	
	public void setButtonTotalWidth(int buttonTotalWidth){
		blackButton.setButtonTotalWidth(buttonTotalWidth);
		
		setSize();
	}
	
	public void setButtonHeight(int originalButtonHeight){
		blackButton.setButtonHeight(originalButtonHeight);
		
		setSize();
	}
	
	public void setButtonTotalHeight(int buttonTotalHeight){
		blackButton.setButtonTotalHeight(buttonTotalHeight);
		
		setSize();
	}
	
	public void setParentSize(int totalWidth, int totalHeight){
		blackButton.setParentSize(totalWidth, totalHeight);
	}
	
	public void setParentBoundedSize(int boundedWidth, int boundedHeight){
		blackButton.setParentBoundedSize(boundedWidth, boundedHeight);
	}
	
	/**
	 * Text scales with scaledRatio[0], while the button uses scaledRatio[1]. The size is floored
	 * and then reduced by one: 18 at ratio 1.5 gives 27 − 1 = 26. A width that is not positive,
	 * such as WRAP_CONTENT, leaves the label wrapping horizontally.
	 */
	public void setSize(){
		float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(blackButton.getParentWidth(), blackButton.getParentHeight(), blackButton.getParentBoundedWidth(), blackButton.getParentBoundedHeight());
		blackButton.setSize();
		
		textSize = (int)Math.floor(originalTextSize * scaledRatio[0]) - 1;
		textView.setTextSize(textSize);
		if(blackButton.getScaledButtonWidth() > 0)
			textView.setLayoutParams(new FrameLayout.LayoutParams(blackButton.getScaledButtonWidth(), blackButton.getScaledButtonHeight()));
		else
			textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, blackButton.getScaledButtonHeight()));
	}
	
	/**
	 * Releases the button's bitmaps; this object must not be used afterwards.
	 */
	public void release(){
		blackButton.release();
		blackButton = null;
		textView = null;
	}
}
