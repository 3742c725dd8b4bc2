/*
 * Builds a rounded-rectangle frame from nine image pieces loaded from assets and exposes the
 * middle piece as a container through getContent. The nine pieces are placed in three vertical
 * columns inside this horizontal layout. setSize scales the stored unscaled sizes by ratios[1],
 * which CheckDeviceLayout.scaledRatioOfView returns for the parent total and bounded sizes, and
 * then reapplies every piece's layout params. setParentSize and setParentBoundedSize only store
 * values, so they must be called before setButtonWidth, setButtonHeight or setSize for the new
 * scale to take effect.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class RadiusRectangleView extends LinearLayout{

	private LinearLayout.LayoutParams linearLayoutParams = null;
	private LinearLayout linearLayout = null;
	private Bitmap[] buttonBitmap = null;
	private FrameLayout[] buttonImage = null;
	
	/**
	 * Children added to this piece sit inside the eight border pieces, and the piece's size is the
	 * scaled button size.
	 */
	public FrameLayout getContent(){return buttonImage[4];}	

	/**
	 * The unscaled edge sizes. Index 1 sets the left column width, index 3 the right column width,
	 * and indexes 0 and 2 set the top and bottom row heights.
	 */
	private int[] originalButtonEdgeWidth = {5,5,5,5};			// top, left, bottom, right
	private int originalButtonHeight = 26;						// hardware pixel unit
	/**
	 * -1 marks an unset width; setSize turns any non-positive scaled width into WRAP_CONTENT.
	 */
	private int originalButtonWidth = -1;						// hardware pixel unit
	private int parentTotalWidth = -1;							// hardware pixel unit
	/**
	 * This copies originalButtonHeight once, at field initialisation; setButtonHeight does not
	 * change it.
	 */
	private int parentTotalHeight = originalButtonHeight;		// hardware pixel unit
	private int parentBoundedWidth = -1;						// hardware pixel unit
	private int parentBoundedHeight = -1;						// hardware pixel unit
	/**
	 * Scaled copy of originalButtonEdgeWidth, rewritten on each setSize call.
	 */
	private int[] buttonEdgeWidth = {5,5,5,5};					// top, left, bottom, right ; hardware pixel unit
	private int buttonHeight = originalButtonHeight;			// hardware pixel unit
	private int buttonWidth = originalButtonWidth;				// hardware pixel unit	
	
	public RadiusRectangleView(Context context) {

		super(context);
		
		buttonBitmap = new Bitmap[9];
		buttonImage = new FrameLayout[9];
		
		// nine background pieces in a 3x3 grid, index 4 is the center
		for (int i=0; i<9;i++)
		{
			// Piece i comes from bg0(i+1).png, so bg01 to bg09, in row-major order: 0 to 2 form
			// the top row, 3 to 5 the middle row and 6 to 8 the bottom row.
			buttonBitmap[i] = LoadAssetsImage.loadBitmap("subToolBar/bg0"+(i+1)+".png");
			buttonImage[i]  = new FrameLayout(context);
			buttonImage[i].setBackgroundDrawable(new BitmapDrawable(buttonBitmap[i]));
		}
		
		// The left column holds pieces 0, 3 and 6, the middle column 1, 4 and 7, and the right
		// column 2, 5 and 8.
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		linearLayout = new LinearLayout(context); 
		linearLayout.setOrientation(LinearLayout.VERTICAL);		
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(linearLayout, linearLayoutParams);
		 
		// These params use the initial unscaled sizes; the setSize call at the end of the
		// constructor replaces them.
		linearLayoutParams = new LinearLayout.LayoutParams(buttonEdgeWidth[1], buttonEdgeWidth[0]);
		linearLayout.addView(buttonImage[0], linearLayoutParams);
		linearLayoutParams = new LinearLayout.LayoutParams(buttonEdgeWidth[1], buttonHeight);
		linearLayout.addView(buttonImage[3], linearLayoutParams);
		linearLayoutParams = new LinearLayout.LayoutParams(buttonEdgeWidth[1], buttonEdgeWidth[2]);
		linearLayout.addView(buttonImage[6], linearLayoutParams);
		
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);		
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
		this.addView(linearLayout, linearLayoutParams);
		
		// The top and bottom middle pieces stretch to the column width, which the center piece
		// sets.
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonEdgeWidth[0]);
		linearLayout.addView(buttonImage[1], linearLayoutParams);
		linearLayoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		linearLayout.addView(buttonImage[4], linearLayoutParams);
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonEdgeWidth[2]);
		linearLayout.addView(buttonImage[7], linearLayoutParams);		
		
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(linearLayout, linearLayoutParams);
		 
		linearLayoutParams = new LinearLayout.LayoutParams(buttonEdgeWidth[3], buttonEdgeWidth[0]);
		linearLayout.addView(buttonImage[2], linearLayoutParams);
		linearLayoutParams = new LinearLayout.LayoutParams(buttonEdgeWidth[3], buttonHeight);
		linearLayout.addView(buttonImage[5], linearLayoutParams);
		linearLayoutParams = new LinearLayout.LayoutParams(buttonEdgeWidth[3], buttonEdgeWidth[2]);
		linearLayout.addView(buttonImage[8], linearLayoutParams);
		
		this.setSize();		
	}
	
	/**
	 * Each of the nine backgrounds gets its own ColorMatrixColorFilter built from the same matrix,
	 * which Android reads as a 4x5 color matrix.
	 */
	public void setColorFilter(float[] matrix)
	{
        for (int i=0; i<9;i++)
        	buttonImage[i].getBackground().setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	public void setButtonWidth(int width)
	{
		// Stores the unscaled width; the scaled result is read back through getScaledButtonWidth.
		originalButtonWidth = width;
		setSize();
	}
	
	public int getScaledButtonWidth()
	{
		return buttonWidth;
	}
	
	public void setButtonHeight(int height)
	{		
		originalButtonHeight = height;				
		setSize();	
	}
	
	public int getScaledButtonHeight()
	{
		return buttonHeight;
	}
	
	public void setParentSize(int width, int height)
	{
		// Does not call setSize, so the layout keeps its old scale until a setter or setSize runs.
		parentTotalWidth = width;		
		parentTotalHeight = height;		
	}
	
	public int getParentWidth()
	{
		return parentTotalWidth;
	}
	
	public int getParentHeight()
	{
		return parentTotalHeight;		
	}	
	
	public void setParentBoundedSize(int width, int height)
	{
		// Like setParentSize, this only stores the values and does not trigger a resize.
		parentBoundedWidth = width;
		parentBoundedHeight = height;
	}
	
	public int getParentBoundedWidth()
	{
		return parentBoundedWidth;
	}
	
	public int getParentBoundedHeight()
	{
		return parentBoundedHeight;		
	}		
	
	public void setSize()
	{
		float[] ratios = CheckDeviceLayout.scaledRatioOfView(this.parentTotalWidth, this.parentTotalHeight, this.parentBoundedWidth, this.parentBoundedHeight);
		// Width rounds up, height rounds down and edges truncate. With ratio 1.5, a width of 101
		// gives ceil(151.5) = 152, a height of 26 gives 39, and an edge of 5 gives 7. An unset
		// width of -1 gives ceil(-1.5) = -1, which falls back to WRAP_CONTENT.
		buttonWidth = (int)Math.ceil((originalButtonWidth*ratios[1]));
		if (buttonWidth <= 0)
			buttonWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
		buttonHeight = (int)Math.floor(originalButtonHeight*ratios[1]);
		if (buttonHeight <=0)
			buttonHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		// Edge sizes have no fallback, so a ratio that truncates an edge to 0 makes that border
		// piece zero-sized.
		for (int i=0;i<4;i++)
		{
			buttonEdgeWidth[i] = (int)(originalButtonEdgeWidth[i]*ratios[1]);
		}					
		// Fresh params replace the constructor's params; pieces 1 and 7 keep MATCH_PARENT so they
		// follow the center width.
		buttonImage[0].setLayoutParams(new LinearLayout.LayoutParams(buttonEdgeWidth[1], buttonEdgeWidth[0]));
		buttonImage[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonEdgeWidth[0]));
		buttonImage[2].setLayoutParams(new LinearLayout.LayoutParams(buttonEdgeWidth[3], buttonEdgeWidth[0]));
		buttonImage[3].setLayoutParams(new LinearLayout.LayoutParams(buttonEdgeWidth[1], buttonHeight));
		buttonImage[4].setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
		buttonImage[5].setLayoutParams(new LinearLayout.LayoutParams(buttonEdgeWidth[3], buttonHeight));
		buttonImage[6].setLayoutParams(new LinearLayout.LayoutParams(buttonEdgeWidth[1], buttonEdgeWidth[2]));
		buttonImage[7].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonEdgeWidth[2]));
		buttonImage[8].setLayoutParams(new LinearLayout.LayoutParams(buttonEdgeWidth[3], buttonEdgeWidth[2]));				
	}
}
