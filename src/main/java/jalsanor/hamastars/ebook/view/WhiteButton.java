/*
 * Builds a pill-shaped button from three bitmap pieces laid out left to right, with a text label
 * in the middle and a second set of frame pieces laid over them to mark selection. The constructor
 * loads all nine images once and places each base piece and its frame piece in the same column of
 * a one-row grid. The frame pieces start hidden and the base pieces start with the Off images.
 * After construction, callers set the label's width with setButtonMiddleWidth, fill the label
 * through getButtonText, and switch the look with setOn and setSelected.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class WhiteButton extends GridLayout
{
	private Context context = null;
	/**
	 * Multiplier from CheckDeviceLayout applied to every image-derived size and to
	 * setButtonMiddleWidth; the int casts truncate, so a 13 px edge at 1.5 becomes 19, not 19.5.
	 */
	private float scaledRatio = 1f;
	private RelativeLayout buttonLeftSide = null;
	private FrameLayout buttonMiddle = null;
	private RelativeLayout buttonRightSide = null;
	private RelativeLayout buttonSelectedLeftSide = null;
	private RelativeLayout buttonSelectedMiddle = null;
	private RelativeLayout buttonSelectedRightSide = null;
	/**
	 * The On, Off and frame bitmaps are loaded only here and reused by setOn, so state changes
	 * never reload assets; each switch only wraps them in a new BitmapDrawable.
	 */
	private Bitmap buttonLeftSideOnImage = null;
	private Bitmap buttonMiddleOnImage = null;
	private Bitmap buttonRightSideOnImage = null;
	private Bitmap buttonLeftSideOffImage = null;
	private Bitmap buttonMiddleOffImage = null;
	private Bitmap buttonRightSideOffImage = null;
	private Bitmap buttonSelectedLeftSideImage = null;
	private Bitmap buttonSelectedMiddleImage = null;
	private Bitmap buttonSelectedRightSideImage = null;
	
	private TextView buttonText = null;
	
	/**
	 * Both flags only mirror the last value given to setSelected and setOn; they start false,
	 * which matches the hidden frame and the Off backgrounds set in the constructor.
	 */
	private boolean isSelected = false;
	private boolean isOn = false;
	
	public WhiteButton(Context context)
	{
		super(context);
		
		this.context = context;
		
		this.buttonLeftSideOnImage = LoadAssetsImage.loadBitmap("basicButton" + File.separator + "whiteButtonOn" + File.separator + "whiteButtonLeftOn.png", Bitmap.Config.ARGB_8888);
		this.buttonMiddleOnImage = LoadAssetsImage.loadBitmap("basicButton" + File.separator + "whiteButtonOn" + File.separator + "whiteButtonMiddleOn.png", Bitmap.Config.ARGB_8888);
		this.buttonRightSideOnImage = LoadAssetsImage.loadBitmap("basicButton" + File.separator + "whiteButtonOn" + File.separator + "whiteButtonRightOn.png", Bitmap.Config.ARGB_8888);
		
		this.buttonLeftSideOffImage = LoadAssetsImage.loadBitmap("basicButton" + File.separator + "whiteButtonOff" + File.separator + "whiteButtonLeftOff.png", Bitmap.Config.ARGB_8888);
		this.buttonMiddleOffImage = LoadAssetsImage.loadBitmap("basicButton" + File.separator + "whiteButtonOff" + File.separator + "whiteButtonMiddleOff.png", Bitmap.Config.ARGB_8888);
		this.buttonRightSideOffImage = LoadAssetsImage.loadBitmap("basicButton" + File.separator + "whiteButtonOff" + File.separator + "whiteButtonRightOff.png", Bitmap.Config.ARGB_8888);
		
		this.buttonSelectedLeftSideImage = LoadAssetsImage.loadBitmap("basicButton" + File.separator + "selectedFrame" + File.separator + "selectedFrameLeft.png", Bitmap.Config.ARGB_8888);
		this.buttonSelectedMiddleImage = LoadAssetsImage.loadBitmap("basicButton" + File.separator + "selectedFrame" + File.separator + "selectedFrameMiddle.png", Bitmap.Config.ARGB_8888);
		this.buttonSelectedRightSideImage = LoadAssetsImage.loadBitmap("basicButton" + File.separator + "selectedFrame" + File.separator + "selectedFrameRight.png", Bitmap.Config.ARGB_8888);
		
		// The ratio is read before any size is computed, because every width and height below
		// depends on it.
		this.scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		
		// All children share row 0, so columns 0, 1 and 2 run left, middle, right; each column
		// holds a base piece and its frame piece in the same cell.
		this.setOrientation(GridLayout.HORIZONTAL);
		
		this.buttonLeftSide = new RelativeLayout(this.context);
		this.buttonLeftSide.setBackgroundDrawable(new BitmapDrawable(this.buttonLeftSideOffImage));
		// The left cell is sized from the On image's dimensions even though the Off image is shown
		// first, so its size stays the same when setOn swaps images.
		LayoutParams leftLayoutParams = new LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
		leftLayoutParams.width = (int) (this.buttonLeftSideOnImage.getWidth() * this.scaledRatio);
		leftLayoutParams.height = (int) (this.buttonLeftSideOnImage.getHeight() * this.scaledRatio);
		this.addView(this.buttonLeftSide, leftLayoutParams);
		
		// Added after the base piece in the same cell, so it is drawn on top of it; it stays
		// hidden until setSelected(true).
		this.buttonSelectedLeftSide = new RelativeLayout(this.context);
		this.buttonSelectedLeftSide.setBackgroundDrawable(new BitmapDrawable(this.buttonSelectedLeftSideImage));
		LayoutParams selectedLeftLayoutParams = new LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
		selectedLeftLayoutParams.width = (int) (this.buttonSelectedLeftSideImage.getWidth() * this.scaledRatio);
		selectedLeftLayoutParams.height = (int) (this.buttonSelectedLeftSideImage.getHeight() * this.scaledRatio);
		this.addView(this.buttonSelectedLeftSide, selectedLeftLayoutParams);
		this.buttonSelectedLeftSide.setVisibility(View.GONE);
		
		this.buttonMiddle = new FrameLayout(this.context);
		this.buttonMiddle.setBackgroundDrawable(new BitmapDrawable(this.buttonMiddleOffImage));
		LayoutParams middleLayoutParams = new LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
		// The middle starts only 1 pixel wide, so the label area is collapsed until
		// setButtonMiddleWidth is called; its height comes from the Off image.
		middleLayoutParams.width = 1;
		middleLayoutParams.height = (int) (this.buttonMiddleOffImage.getHeight() * this.scaledRatio);
		this.addView(this.buttonMiddle, middleLayoutParams);
		
		// The label sits centred inside the middle FrameLayout; callers set its text and style
		// through getButtonText.
		this.buttonText = new TextView(this.context);
		FrameLayout.LayoutParams buttonTextLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		buttonTextLp.gravity = Gravity.CENTER;
		this.buttonMiddle.addView(this.buttonText, buttonTextLp);
		
		// Shares column 1 with the middle piece and is added later, so when visible it is drawn
		// over both the middle background and the label.
		this.buttonSelectedMiddle = new RelativeLayout(this.context);
		this.buttonSelectedMiddle.setBackgroundDrawable(new BitmapDrawable(this.buttonSelectedMiddleImage));
		LayoutParams selectedMiddleLayoutParams = new LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
		selectedMiddleLayoutParams.width = 1;
		selectedMiddleLayoutParams.height = (int) (this.buttonSelectedMiddleImage.getHeight() * this.scaledRatio);
		this.addView(this.buttonSelectedMiddle, selectedMiddleLayoutParams);
		this.buttonSelectedMiddle.setVisibility(View.GONE);
		
		this.buttonRightSide = new RelativeLayout(this.context);
		this.buttonRightSide.setBackgroundDrawable(new BitmapDrawable(this.buttonRightSideOffImage));
		LayoutParams rightLayoutParams = new LayoutParams(GridLayout.spec(0), GridLayout.spec(2));
		rightLayoutParams.width = (int) (this.buttonRightSideOnImage.getWidth() * this.scaledRatio);
		rightLayoutParams.height = (int) (this.buttonRightSideOnImage.getHeight() * this.scaledRatio);
		this.addView(this.buttonRightSide, rightLayoutParams);
		
		this.buttonSelectedRightSide = new RelativeLayout(this.context);
		this.buttonSelectedRightSide.setBackgroundDrawable(new BitmapDrawable(this.buttonSelectedRightSideImage));
		LayoutParams selectedRightLayoutParams = new LayoutParams(GridLayout.spec(0), GridLayout.spec(2));
		selectedRightLayoutParams.width = (int) (this.buttonSelectedRightSideImage.getWidth() * this.scaledRatio);
		selectedRightLayoutParams.height = (int) (this.buttonSelectedRightSideImage.getHeight() * this.scaledRatio);
		this.addView(this.buttonSelectedRightSide, selectedRightLayoutParams);
		this.buttonSelectedRightSide.setVisibility(View.GONE);
	}
	
	/**
	 * Takes an unscaled width and applies scaledRatio to the middle and to the selected middle
	 * alike, so the frame keeps the same width as the label area; for example 100 at a ratio of
	 * 1.5 gives 150 pixels.
	 */
	public void setButtonMiddleWidth(int width)
	{
		this.buttonMiddle.getLayoutParams().width = (int) (width * this.scaledRatio);
		this.buttonSelectedMiddle.getLayoutParams().width = (int) (width * this.scaledRatio);
	}
	
	public TextView getButtonText()
	{
		return this.buttonText;
	}
	
	/**
	 * Swaps only the three background images; cell sizes and the label are not touched.
	 */
	public void setOn(boolean isOn)
	{
		this.isOn = isOn;
		if (this.isOn)
		{
			this.buttonLeftSide.setBackgroundDrawable(new BitmapDrawable(this.buttonLeftSideOnImage));
			this.buttonMiddle.setBackgroundDrawable(new BitmapDrawable(this.buttonMiddleOnImage));
			this.buttonRightSide.setBackgroundDrawable(new BitmapDrawable(this.buttonRightSideOnImage));
		}
		else
		{
			this.buttonLeftSide.setBackgroundDrawable(new BitmapDrawable(this.buttonLeftSideOffImage));
			this.buttonMiddle.setBackgroundDrawable(new BitmapDrawable(this.buttonMiddleOffImage));
			this.buttonRightSide.setBackgroundDrawable(new BitmapDrawable(this.buttonRightSideOffImage));
		}
	}
	
	public boolean getIsOn()
	{
		return this.isOn;
	}
	
	/**
	 * Shows or hides all three frame pieces together; the state is kept in this class's own field
	 * and read back through getIsSelected, without calling the View superclass method.
	 */
	@Override
	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
		if (this.isSelected)
		{
			this.buttonSelectedLeftSide.setVisibility(View.VISIBLE);
			this.buttonSelectedMiddle.setVisibility(View.VISIBLE);
			this.buttonSelectedRightSide.setVisibility(View.VISIBLE);
		}
		else
		{
			this.buttonSelectedLeftSide.setVisibility(View.GONE);
			this.buttonSelectedMiddle.setVisibility(View.GONE);
			this.buttonSelectedRightSide.setVisibility(View.GONE);
		}
	}
	
	public boolean getIsSelected()
	{
		return this.isSelected;
	}
}
