/*
 * A draggable floating sub toolbar: a dotted grip image followed by a RelativeLayout holding the
 * chosen toolbar buttons, painted over a rounded rectangle in the toolbar panel colour. build
 * moves matching buttons from GlobalSetting.toolBarButtonId into the container, then setSize
 * resizes the grip to the bar height and sets the drawable's bounds. The touch listener moves the
 * whole view by editing its margins, so its layout params must be RelativeLayout.LayoutParams.
 * show and hide toggle visibility, and hide also clears the stored parent button.
 */
package jalsanor.hamastars.ebook.ToolBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import jalsanor.hamastars.ebook.InitialLayoutView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.TextImageButton;

public class SubToolBarView extends LinearLayout
{
	private static final String
		TAG = "SubToolBarView";

	private TextImageButton
		parentButton = null;
	
	private RelativeLayout
		buttonContainer = null;
	
	private FrameLayout
		moveDottedBar = null;
	
	private int
		moveDottedBarWidth = 0,
		moveDottedBarHeight = 0;
	
	private ShapeDrawable
		shapeDrawable = null;
	
	private float
		shapeRadius = 6;

	/**
	 * Offset from the finger's raw screen position to the view's top-left margins, recorded on
	 * ACTION_DOWN and reused on each ACTION_MOVE so the bar does not jump under the finger.
	 */
	private int
		deltaXForDrag, deltaYForDrag;
	
	public SubToolBarView(Context context)
	{
		super(context);
		
		float ratio = CheckDeviceLayout.scaledRatioByDpi();
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		// The corner radius in pixels scales with density, e.g. 6 at a ratio of 2 becomes 12.
		shapeRadius *= ratio;

		shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] {shapeRadius, shapeRadius, shapeRadius, shapeRadius,
		        		shapeRadius, shapeRadius, shapeRadius, shapeRadius}, null, null));
		shapeDrawable.getPaint().setColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
		
		moveDottedBar = new FrameLayout(context);
		
		Bitmap moveDottedBarImage = LoadAssetsImage.loadBitmap(
				"panelButton" + File.separator + "type" + 
				Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator +
				"moveDottedBar.png");
		
		moveDottedBarWidth = moveDottedBarImage.getWidth();
		moveDottedBarHeight = moveDottedBarImage.getHeight();
		
		moveDottedBar.setBackground(new BitmapDrawable(null, moveDottedBarImage));
		
		addView(moveDottedBar);

		buttonContainer = new RelativeLayout(context);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT );
		
		layoutParams.topMargin = (int)(2 * ratio);
		layoutParams.bottomMargin = (int) (5 * ratio);
		layoutParams.rightMargin = (int)(2 * ratio);
		
		addView(buttonContainer, layoutParams);

		setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
					
					// still docked by its bottom margin: convert to absolute position
					if (lParams.leftMargin == 0 && lParams.topMargin == 0)
					{
						// Top is derived from the bottom margin, and left centres the bar:
						// ScreenWidth 1080 and a width of 600 give leftMargin 240.
						int currentY = Config.ScreenHeight - 
								lParams.bottomMargin - v.getHeight();
					
						RelativeLayout.LayoutParams param = 
								new RelativeLayout.LayoutParams (
										v.getWidth(), 
										v.getHeight() 
									);
							    
						param.leftMargin = (Config.ScreenWidth - v.getWidth()) / 2;
						param.topMargin = currentY;
					
						v.setLayoutParams(param);
					}
				 
					lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
	
					deltaXForDrag = X - lParams.leftMargin;
					deltaYForDrag = Y - lParams.topMargin;
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					RelativeLayout.LayoutParams layoutParams = 
						(RelativeLayout.LayoutParams) v.getLayoutParams();
					layoutParams.leftMargin = X - deltaXForDrag;
					layoutParams.topMargin = Y - deltaYForDrag;
					layoutParams.rightMargin = -2147483647;
					layoutParams.bottomMargin = -2147483647;
					v.setLayoutParams(layoutParams);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					RelativeLayout.LayoutParams layoutParams = 
							(RelativeLayout.LayoutParams) v.getLayoutParams();
					
					// Nudges a left margin of 0 to 1 so the next ACTION_DOWN cannot take a bar
					// dragged to the top-left corner for a docked one.
					if (layoutParams.leftMargin == 0)
					{
						layoutParams.leftMargin = 1;
						v.setLayoutParams(layoutParams);
					}
				}
					
				// Consumes every touch so the rest of the drag sequence keeps reaching this
				// listener.
				return true;
			}
		});
		
		setSize();
	}

	public void build(List<Integer> subToolBarButtonIdList)
	{
		DebugMessage.functionLog(TAG, "build");
		
		// The gap is a tenth of the button size. With buttonSize 100 the gap is 10, so slot i
		// starts at 110 * i + 10, i.e. 10, 120, 230.
		int buttonSpace = (int)(Config.buttonSize * 0.1);
		
		buttonContainer.removeAllViews();

		Iterator<TextImageButton> buttonIterator = 
				GlobalSetting.toolBarButtonId.keySet().iterator();
		
		while (buttonIterator.hasNext())
		{
			TextImageButton tempButton = buttonIterator.next();
			
			for (int i = 0;i < subToolBarButtonIdList.size();i++)
			{
				// The slot index comes from the id's position in the list, not from map iteration
				// order, and break stops at the first match for this button.
				if (GlobalSetting.toolBarButtonId.get(tempButton).intValue() == subToolBarButtonIdList.get(i).intValue())
				{ 
					tempButton.setLayout(
							(Config.buttonSize + buttonSpace) * i + buttonSpace,
							0, 
							Config.buttonSize,
							Config.buttonSize,
							false
							);	
						
					tempButton.setButtonImage();
					
					tempButton.changeToUnPressedImage();
					
					// A view can have only one parent, so the button is detached from wherever it
					// was before being added here.
					if (tempButton.getParent() != null)
					{	
						final ViewGroup viewGroup = (ViewGroup) tempButton.getParent();
						
						viewGroup.removeView(tempButton);
					}
					
					buttonContainer.addView(tempButton);
				
					break;
				}
			}
		}
		
		setSize();
	}
	
	public void setSize ()
	{
		float[] screenSize = CheckDeviceLayout.scaledRatioOfView(1.0f, 1.0f, -1, -1);
		
		// Collapsing the grip first makes the next measure report the height of the buttons alone.
		moveDottedBar.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		
		measure(0, 0);
		
		// The grip width keeps the image ratio: a bar height of 120 with a 20 by 60 image gives
		// width 40.
		LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(
						(int)((float)getMeasuredHeight() * moveDottedBarWidth / moveDottedBarHeight), 
						getMeasuredHeight());
		
		params.leftMargin = (int)(screenSize[1] * 5);
		
		moveDottedBar.setLayoutParams(params);

		// Measured again because the grip change alters the total width used for the drawable's
		// bounds.
		measure (0, 0);
		
		shapeDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
		
		setBackgroundColor(0 /*android.graphics.Color.TRANSPARENT*/);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Only the rounded rectangle is painted here; the child views are drawn afterwards by the
		// view group.
		shapeDrawable.draw(canvas);
	}

	public void show()
	{
		setVisibility(VISIBLE);
		
		bringToFront();
		
		InitialLayoutView.getSelf().replaceSubToolBarView();
	}

	public void hide()
	{
		setVisibility(GONE);
		parentButton = null;
	}
	
	public void setParentButton(TextImageButton parentButton)
	{
		this.parentButton = parentButton;
	}
	
	public TextImageButton getParentButton()
	{
		return this.parentButton;
	}
}
