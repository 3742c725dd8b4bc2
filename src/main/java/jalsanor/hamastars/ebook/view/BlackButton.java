/*
 * Draws a stretchable button from nine asset bitmaps in a 3×3 grid: three vertical columns sit
 * side by side, holding cells 0/3/6, 1/4/7 and 2/5/8. The corners and edges keep edge sizes, while
 * the middle column and the middle row take the button's width and height. initial loads the
 * bitmaps and builds the grid. setSize rescales every cell from the stored unscaled sizes and the
 * parent sizes through CheckDeviceLayout. setOn and setOff swap all nine backgrounds between the
 * two bitmap sets. The parent-size setters only store values, so setSize or a width or height
 * setter must run afterwards, and release must be the last call.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class BlackButton extends LinearLayout{
	private LinearLayout.LayoutParams linearLayoutParams = null;
	
	private LinearLayout linearLayout = null;
	private Bitmap[] buttonOffBitmap = null;
	private Bitmap[] buttonOnBitmap = null;
	private FrameLayout[] buttonImage = null;
	
	/**
	 * Unscaled edge sizes, indexed as setSize uses them: 0 is the top row height, 1 the left
	 * column width, 2 the bottom row height and 3 the right column width.
	 */
	private int[] originalButtonEdgeWidth = {4, 7, 7, 7};
	private int originalButtonHeight = 26, originalButtonWidth = -1;
	/**
	 * parentTotalHeight starts at 26 because field initializers run in order and
	 * originalButtonHeight is already set; setSize passes these four values to scaledRatioOfView.
	 */
	private int parentTotalWidth = -1, parentTotalHeight = originalButtonHeight;
	private int parentBoundedWidth = 9999, parentBoundedHeight = 9999;
	
	private int[] buttonEdgeWidth = new int[]{4, 7, 7, 7};
	private int buttonHeight, buttonWidth = originalButtonWidth;
	
	public BlackButton(Context context){
		super(context);
		// initial builds layout params from buttonHeight and buttonWidth before setSize runs, so
		// they must hold the unscaled defaults first; -1 equals LayoutParams.FILL_PARENT until
		// then.
		buttonHeight = originalButtonHeight;
		buttonWidth = originalButtonWidth;
		initial(context, "basicButton"+File.separator, 0);
	}
	
	public BlackButton(Context context, int type){
		super(context);
		buttonHeight = originalButtonHeight;
		buttonWidth = originalButtonWidth;
		initial(context, "basicButton"+File.separator, type);
	}
	
	public BlackButton(Context context, String resourceRootDirectoryPath){
		super(context);
		buttonHeight = originalButtonHeight;
		buttonWidth = originalButtonWidth;
		initial(context, resourceRootDirectoryPath, 0);
	}
	
	private void initial(Context context, String resourceRootDirectoryPath, int type){
		// A nonzero type replaces the path with panelButton/type<N>/, while 0 keeps the path
		// passed in.
		if(type != 0)
			resourceRootDirectoryPath = "panelButton"+File.separator+"type"+Integer.toString(type)+File.separator;
		
		buttonOffBitmap = new Bitmap[9];
		buttonOnBitmap = new Bitmap[9];
		buttonImage = new FrameLayout[9];
		// The fixed "0" prefix gives names 01 to 09, which only fits single-digit indices, and
		// nine pieces stay within that; every cell starts on its off bitmap.
		for(int i = 0; i < 9; i++){
			buttonOffBitmap[i] = LoadAssetsImage.loadBitmap(resourceRootDirectoryPath+"blackBtnOff"+File.separator+"blackBtnOff0"+(i + 1)+".png");
			buttonOnBitmap[i] = LoadAssetsImage.loadBitmap(resourceRootDirectoryPath+"blackBtnOn"+File.separator+"blackBtnOn0"+(i + 1)+".png");
			
			buttonImage[i] = new FrameLayout(context);
			buttonImage[i].setBackground(new BitmapDrawable(null, buttonOffBitmap[i]));
		}
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		{
			// Left column: top-left corner, left edge, bottom-left corner. linearLayout is
			// reassigned for each column, so after initial it holds the right column.
			linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(linearLayout, linearLayoutParams);
			
			linearLayoutParams = new LinearLayout.LayoutParams(buttonEdgeWidth[1], buttonEdgeWidth[0]);
			linearLayout.addView(buttonImage[0], linearLayoutParams);
			
			linearLayoutParams = new LinearLayout.LayoutParams(buttonEdgeWidth[1], buttonHeight);
			linearLayout.addView(buttonImage[3], linearLayoutParams);
			
			linearLayoutParams = new LinearLayout.LayoutParams(buttonEdgeWidth[1], buttonEdgeWidth[2]);
			linearLayout.addView(buttonImage[6], linearLayoutParams);
		}
		
		{
			linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(linearLayout, linearLayoutParams);
			
			// Middle column: the top and bottom edges fill the column, whose width follows the
			// centre cell (index 4), so they stretch with the button width.
			linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, buttonEdgeWidth[0]);
			linearLayout.addView(buttonImage[1], linearLayoutParams);
			
			linearLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
			linearLayout.addView(buttonImage[4], linearLayoutParams);
			
			linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, buttonEdgeWidth[2]);
			linearLayout.addView(buttonImage[7], linearLayoutParams);
		}
		
		{
			linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(linearLayout, linearLayoutParams);
			
			linearLayoutParams = new LinearLayout.LayoutParams(buttonEdgeWidth[3], buttonEdgeWidth[0]);
			linearLayout.addView(buttonImage[2], linearLayoutParams);
			
			linearLayoutParams = new LinearLayout.LayoutParams(buttonEdgeWidth[3], buttonHeight);
			linearLayout.addView(buttonImage[5], linearLayoutParams);
			
			linearLayoutParams = new LinearLayout.LayoutParams(buttonEdgeWidth[3], buttonEdgeWidth[2]);
			linearLayout.addView(buttonImage[8], linearLayoutParams);
		}
		
		setSize();
	}
	
	public void setOn(){
		for(int i = 0; i < 9; i++)
			buttonImage[i].setBackgroundDrawable(new BitmapDrawable(buttonOnBitmap[i]));
	}
	
	public void setOff(){
		for(int i = 0; i < 9; i++)
			buttonImage[i].setBackgroundDrawable(new BitmapDrawable(buttonOffBitmap[i]));
	}
	
	/**
	 * Stores the unscaled middle width for setSize to multiply by the view ratio; a scaled result
	 * of zero or below makes the centre cell wrap its content.
	 */
	public void setButtonWidth(int originalButtonWidth){
		this.originalButtonWidth = originalButtonWidth;
		
		setSize();
	}
	
	/**
	 * Subtracts the DPI-scaled left and right edges from the total, divides by the DPI ratio,
	 * rounds up and keeps at least 1. Total 100 at ratio 1.5 gives (100 − 14 × 1.5) / 1.5 = 52.67,
	 * stored as 53.
	 */
	public void setButtonTotalWidth(int buttonTotalWidth){
		setButtonWidth(Math.max(1, (int)Math.ceil(((float)buttonTotalWidth-((float)originalButtonEdgeWidth[1] + (float)originalButtonEdgeWidth[3]) * CheckDeviceLayout.scaledRatioByDpi())/CheckDeviceLayout.scaledRatioByDpi())));
	}
	
	public int getScaledButtonWidth(){
		return buttonWidth;
	}
	
	public void setButtonHeight(int originalButtonHeight){
		this.originalButtonHeight = originalButtonHeight;
		
		setSize();
	}
	
	/**
	 * Same as setButtonTotalWidth with the top and bottom edges: a total of 60 at ratio 2 gives
	 * (60 − 11 × 2) / 2 = 19.
	 */
	public void setButtonTotalHeight(int buttonTotalHeight){
		setButtonHeight(Math.max(1, (int)Math.ceil(((float)buttonTotalHeight-((float)originalButtonEdgeWidth[0] + (float)originalButtonEdgeWidth[2]) * CheckDeviceLayout.scaledRatioByDpi())/CheckDeviceLayout.scaledRatioByDpi())));
	}
	
	public int getScaledButtonHeight(){
		return buttonHeight;
	}
	
	/**
	 * Only stores the values; nothing is rescaled until setSize runs.
	 */
	public void setParentSize(int totalWidth, int totalHeight){
		parentTotalWidth = totalWidth;
		parentTotalHeight = totalHeight;
	}
	
	public int getParentWidth(){
		return parentTotalWidth;
	}
	
	public int getParentHeight(){
		return parentTotalHeight;
	}
	
	public void setParentBoundedSize(int boundedWidth, int boundedHeight){
		parentBoundedWidth = boundedWidth;
		parentBoundedHeight = boundedHeight;
	}
	
	public int getParentBoundedWidth(){
		return parentBoundedWidth;
	}
	
	public int getParentBoundedHeight(){
		return parentBoundedHeight;
	}
	
	/**
	 * The centre cell, where callers place the button's content, such as a label.
	 */
	public FrameLayout getContent(){
		return buttonImage[4];
	}
	
	/**
	 * Every size uses scaledRatio[1]. Width rounds up and height rounds down, and either becomes
	 * WRAP_CONTENT at zero or below, as the default width of -1 does. With ratio 1.5, a height of
	 * 26 becomes 39, and the 7-pixel edges become 10 because the cast truncates.
	 */
	public void setSize(){
		float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(parentTotalWidth, parentTotalHeight, parentBoundedWidth, parentBoundedHeight);
		buttonWidth = (int)Math.ceil((float)originalButtonWidth * scaledRatio[1]);
		if(buttonWidth <= 0)
			buttonWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
		buttonHeight = (int)Math.floor((float)originalButtonHeight * scaledRatio[1]);
		if(buttonHeight <= 0)
			buttonHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		
		for(int i = 0; i < 4; i++)
			buttonEdgeWidth[i] = (int)((float)originalButtonEdgeWidth[i] * scaledRatio[1]);
		
		buttonImage[0].setLayoutParams(new LinearLayout.LayoutParams(buttonEdgeWidth[1], buttonEdgeWidth[0]));
		buttonImage[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, buttonEdgeWidth[0]));
		buttonImage[2].setLayoutParams(new LinearLayout.LayoutParams(buttonEdgeWidth[3], buttonEdgeWidth[0]));
		
		buttonImage[3].setLayoutParams(new LinearLayout.LayoutParams(buttonEdgeWidth[1], buttonHeight));
		buttonImage[4].setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
		buttonImage[5].setLayoutParams(new LinearLayout.LayoutParams(buttonEdgeWidth[3], buttonHeight));
		
		buttonImage[6].setLayoutParams(new LinearLayout.LayoutParams(buttonEdgeWidth[1], buttonEdgeWidth[2]));
		buttonImage[7].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, buttonEdgeWidth[2]));
		buttonImage[8].setLayoutParams(new LinearLayout.LayoutParams(buttonEdgeWidth[3], buttonEdgeWidth[2]));
	}
	
	/**
	 * Recycles all eighteen bitmaps and drops the arrays, so a later setOn, setOff, setSize or
	 * getContent throws NullPointerException.
	 */
	public void release(){
		linearLayoutParams = null;
		linearLayout.removeAllViews();
		linearLayout = null;
		for(int i = 0; i < buttonOffBitmap.length; i++)
			buttonOffBitmap[i].recycle();
		buttonOffBitmap = null;
		for(int i = 0; i < buttonOnBitmap.length; i++)
			buttonOnBitmap[i].recycle();
		
		buttonOnBitmap = null;
		buttonImage = null;
	}
}
