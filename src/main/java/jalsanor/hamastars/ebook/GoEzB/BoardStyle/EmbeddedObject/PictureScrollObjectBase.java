/*
 * Builds a scrolling strip of pictures inside an embedded-object view. parseXml() reads the
 * direction, interval and file names from the attributes and creates either a horizontal or a
 * vertical scroll view that holds a LinearLayout container. loadImages() then fills the container
 * from imageList, and once the container has a size, imageDidLoaded() records the cell size and
 * sets the start offset. When Wrap is "1" and there is more than one image, the strip is padded
 * with copies at both ends, and the scroll listeners jump by one full cycle so scrolling looks
 * endless.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import jalsanor.hamastars.ebook.Interface.ScrollViewListener;

public class PictureScrollObjectBase extends EmbeddedObjectBase implements ScrollViewListener
{
	//*********************************************************************************************
	//*** [Class Variables] ***********************************************************************
	//*********************************************************************************************
	protected String direction = "left";
	protected String[] fileNameList = null;
	/**
	 * Kept as the text read from the attributes; PictureScrollLoopingObject parses it as a sleep
	 * time in milliseconds.
	 */
	protected String playingInterval = "33";
	
	/**
	 * Only one of the two scroll views is created, depending on direction; the other stays null,
	 * so code must branch on direction the same way parseXml() does.
	 */
	protected CustomScrollView scrollView = null;
	protected CustomHorizontalScrollView horizontalScrollView = null;
	
	public LinearLayout pictureListContainer = null;
	
	/**
	 * Width and height in pixels of one picture cell. This is the cycle unit used by the
	 * wrap-around jumps.
	 */
	protected int[] pictureSize = null;
	protected float pictureWidthHeightRatio = 1.0f;
	
	/**
	 * Set just before a jump made in code, so the scroll event that jump fires is ignored once
	 * instead of triggering another jump.
	 */
	private boolean scrollIsLoopJump = false;
	
	//*********************************************************************************************
	//*** [Init Method] **************************************************************************
	//*********************************************************************************************
	public PictureScrollObjectBase(Context context,EmbeddedObject embeddedObject)
	{
		super(context,embeddedObject);
		
		pictureSize = new int[2];
	}
	
	/**
	 * MoveDirection and PlayingInterval must be present in the attributes, or toString() throws.
	 * The views are built only on the first call, so later calls update the fields but keep the
	 * first layout orientation.
	 */
	public void parseXml()
	{
		// 1. Set Direction
		direction = embeddedObject.getAttribute().get("MoveDirection").toString();
		
		// 2. Set Playing Interval
		playingInterval = embeddedObject.getAttribute().get("PlayingInterval").toString();
		
		// 3. Set FileNameList
		fileNameList = embeddedObject.getFileNameList();
		
		// 4. Scroll View
		if(pictureListContainer == null)
		{
			pictureListContainer = new LinearLayout(context);
			
			// "left" and "right" give a horizontal strip; any other value, including "up" and
			// "down", gives a vertical one.
			if(direction.equals("left") || direction.equals("right"))
			{
				pictureListContainer.setOrientation(LinearLayout.HORIZONTAL);
				
				horizontalScrollView = new CustomHorizontalScrollView(context);
				horizontalScrollView.setHorizontalScrollBarEnabled(false);
				addView(horizontalScrollView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				horizontalScrollView.addView(pictureListContainer);
				horizontalScrollView.setScrollViewListener(this);
			}
			else
			{
				pictureListContainer.setOrientation(LinearLayout.VERTICAL);
				
				scrollView = new CustomScrollView(context);
				scrollView.setVerticalScrollBarEnabled(false);
				addView(scrollView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				scrollView.addView(pictureListContainer);
				scrollView.setScrollViewListener(this);
			}
		}
	}
	
	/**
	 * Needs parseXml() first so the container exists, a filled imageList, and this view's layout
	 * params, since cell sizes are derived from them. Every cell is a FrameLayout with a bitmap as
	 * its background.
	 */
	public void loadImages()
	{
		// 1. Remove all views
		pictureListContainer.removeAllViews();
		
		// 2. Add pictures
		LinearLayout.LayoutParams imageParams = null;
		for(int i=0;i<imageList.size();i++)
		{
			// The cell size comes from the first image only. Horizontally, cell height is the view
			// height and width keeps the image ratio: view height 300 with a 400x200 image gives
			// 600x300 cells. Vertically, the view width is kept and the height is scaled.
			if(i == 0)
			{	
				// 2-1. Create image parameters
				if(direction.equals("left") || direction.equals("right"))
					imageParams = new LinearLayout.LayoutParams
						((int)((float)getLayoutParams().height*imageList.get(0).getWidth()/imageList.get(i).getHeight()),getLayoutParams().height);
				else
					imageParams = new LinearLayout.LayoutParams
						(getLayoutParams().width,(int)((float)getLayoutParams().width*imageList.get(0).getHeight()/imageList.get(i).getWidth()));
				
				// 2-2. Check if it's wrap
				if(imageList.size() > 1 && embeddedObject.getAttribute().get("Wrap").toString().equals("1"))
				{
					// With wrap on, a copy of the last image goes before the first, so scrolling
					// back from the first picture shows the last one until the jump.
					FrameLayout picture = new FrameLayout(context);
					picture.setBackground(new BitmapDrawable(null,imageList.get(imageList.size()-1)));
					picture.setLayoutParams(imageParams);
					pictureListContainer.addView(picture);
				}
			}
			
			// 2-3. Add image
			FrameLayout picture = new FrameLayout(context);
			// Every image gets the same cell size, whatever its own proportions.
			picture.setBackground(new BitmapDrawable(null,imageList.get(i)));
			picture.setLayoutParams(imageParams);
			pictureListContainer.addView(picture);
		}
		
		// 3. Add more pictures
		if(imageList.size() > 1 && embeddedObject.getAttribute().get("Wrap").toString().equals("1"))
		{
			// Copies cycling from the first image are appended until they span the view. With view
			// width 1000 and cell width 600, j=0 and j=1 pass 1000 > 600*j and j=2 does not, so
			// two copies are added. This gives a full window past the last image before the jump
			// back.
			if(direction.equals("left") || direction.equals("right"))
			{
				horizontalScrollView.measure(0,0);
				for(int i=0,j=0;getLayoutParams().width > imageParams.width*j;j++)
				{
					FrameLayout picture = new FrameLayout(context);
					picture.setBackground(new BitmapDrawable(null,imageList.get(i)));
					picture.setLayoutParams(imageParams);
					pictureListContainer.addView(picture);
					
					i = (i+1)%imageList.size();
				}
			}
			else
			{
				scrollView.measure(0,0);
				// Vertical counterpart: copies are added until their total height reaches the view
				// height.
				for(int i=0,j=0;getLayoutParams().height > imageParams.height*j;j++)
				{
					FrameLayout picture = new FrameLayout(context);
					picture.setBackground(new BitmapDrawable(null,imageList.get(i)));
					picture.setLayoutParams(imageParams);
					pictureListContainer.addView(picture);
					
					i = (i+1)%imageList.size();
				}
			}
		}
		
		// 4. Wait until the container has been laid out
		new Thread(new Runnable()
		{
			// Polls every 50 ms off the UI thread until the container has a non-zero width and
			// height. It re-reads the field on each pass, so release(), which nulls it, also ends
			// the wait. The context must be an Activity for the hand-off to the UI thread.
			public void run()
			{
				LinearLayout container = pictureListContainer;
				while(container != null && 
					(container.getWidth() == 0 || 
					container.getHeight() == 0))
				{
					try {Thread.sleep(50);} catch(InterruptedException ex) {}
					container = pictureListContainer;
				}
				if(container == null)
					return;
				
				((Activity)context).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Checked again because release() may run between posting and running
						// this.
						if(pictureListContainer != null)
							imageDidLoaded();
					}
				});
			}
		}).start();
	}
	
	//*********************************************************************************************
	//*** [Protected Method] **********************************************************************
	//*********************************************************************************************
	protected void imageDidLoaded()
	{
		// 1. Get picture size
		pictureSize[0] = pictureListContainer.getChildAt(0).getLayoutParams().width;
		// Child 0's params hold the shared cell size, even when child 0 is the wrap copy of the
		// last image.
		pictureSize[1] = pictureListContainer.getChildAt(0).getLayoutParams().height;
		
		// setSize() uses this ratio to keep cell proportions: 600x300 gives 2.0.
		pictureWidthHeightRatio = (float)(pictureSize[0])/(pictureSize[1]);
		
		// 2. Scroll view then
		if(direction.equals("left") || direction.equals("right"))
		{
			// With wrap on, child 0 is the copy of the last image, so the view starts one cell in,
			// at the first real picture.
			if(imageList.size() > 1 && embeddedObject.getAttribute().get("Wrap").toString().equals("1"))
				horizontalScrollView.scrollTo(pictureSize[0],0);
		}
		else
		{
			if(imageList.size() > 1 && embeddedObject.getAttribute().get("Wrap").toString().equals("1"))
				scrollView.scrollTo(0,pictureSize[1]);
		}
	}
	
	//*********************************************************************************************
	//*** [Public Method] *************************************************************************
	//*********************************************************************************************
	public void setSize(FrameLayout.LayoutParams params)
	{
		// 1. Calculate ratio
		float widthRatio = (float)(params.width)/getLayoutParams().width;
		// Both ratios compare the new size with the current layout params, so those must already
		// be set.
		float heightRatio = (float)(params.height)/getLayoutParams().height;
		
		// 2. Modify
		LinearLayout.LayoutParams imageParams = null;
		// Only the ratio along the scroll axis moves the offset: a width going from 500 to 1000
		// moves scrollX from 600 to 1200. Cells take the new cross-axis length and keep
		// pictureWidthHeightRatio along the other axis.
		if(direction.equals("left") || direction.equals("right"))
		{
			// 2-1. Calculate offset
			horizontalScrollView.scrollTo((int)(widthRatio*horizontalScrollView.getScrollX()),0);
			
			// 2-2. Set new layout params
			imageParams = new LinearLayout.LayoutParams
				((int)(params.height*pictureWidthHeightRatio),params.height);
		}
		else
		{
			// 2-1. Calculate offset
			scrollView.scrollTo(0,(int)(heightRatio*scrollView.getScrollY()));
			
			// 2-2. Set new layout params
			imageParams = new LinearLayout.LayoutParams(params.width,(int)(params.width/pictureWidthHeightRatio));
		}
		
		// 3. Set size
		pictureSize[0] = imageParams.width;
		// Updated so the wrap-around jumps in the scroll listeners use the new cycle length.
		pictureSize[1] = imageParams.height;
		
		// 4. Set image size
		for(int i=0;i<pictureListContainer.getChildCount();i++)
			pictureListContainer.getChildAt(i).setLayoutParams(imageParams);
		
		// 5. Set layout
		setLayoutParams(params);
	}
	
	/**
	 * The base runs first and recycles the bitmaps. Nulling pictureListContainer also ends the
	 * layout-wait thread that loadImages() started.
	 */
	public void release()
	{
		super.release();
		
		fileNameList = null;
		
		pictureSize = null;
		
		if(scrollView != null)
		{
			scrollView.removeAllViews();
			scrollView = null;
		}
		
		if(horizontalScrollView != null)
		{
			horizontalScrollView.removeAllViews();
			horizontalScrollView = null;
		}
		
		if(pictureListContainer != null)
		{
			pictureListContainer.removeAllViews();
			pictureListContainer = null;
		}
	}
	
	//*********************************************************************************************
	//*** [Implements for ScrollViewListener] *****************************************************
	//*********************************************************************************************
	@Override
	public void onScrollChanged(ScrollView scrollView,int x,int y,int oldX,int oldY)
	{
		// Vertical wrap jump over the layout [copy of last][n images][copies]. Moving up above one
		// cell height jumps forward n cells; moving down beyond n cells jumps back n. With cell
		// height 300 and 4 images, y 250 moving up becomes 1450, and y 1250 moving down becomes
		// 50.
		if(imageList.size() > 1 && embeddedObject.getAttribute().get("Wrap").toString().equals("1"))
		{
			// The jump's own scrollTo fires this callback again, and this branch swallows that one
			// event.
			if(scrollIsLoopJump)
				scrollIsLoopJump = false;
			else if(y < pictureSize[1] && y < oldY && !scrollIsLoopJump)
			{
				scrollIsLoopJump = true;
				scrollView.scrollTo(0,y+pictureSize[1]*imageList.size());
			}
			else if(y > pictureSize[1]*imageList.size() && oldY < y && !scrollIsLoopJump)
			{
				scrollIsLoopJump = true;
				scrollView.scrollTo(0,y-pictureSize[1]*imageList.size());
			}
		}
	}
	
	@Override
	public void onHorizontalScrollChanged(HorizontalScrollView horizontalScrollView,int x,int y,int oldX,int oldY)
	{
		// Same wrap logic as onScrollChanged, applied to x with pictureSize[0] as the cell width.
		if(imageList.size() > 1 && embeddedObject.getAttribute().get("Wrap").toString().equals("1"))
		{
			if(scrollIsLoopJump)
				scrollIsLoopJump = false;
			else if(x < pictureSize[0] && x < oldX && !scrollIsLoopJump)
			{
				scrollIsLoopJump = true;
				horizontalScrollView.scrollTo(x+pictureSize[0]*imageList.size(),0);
			}
			else if(x > pictureSize[0]*imageList.size() && oldX < x && !scrollIsLoopJump)
			{
				scrollIsLoopJump = true;
				horizontalScrollView.scrollTo(x-pictureSize[0]*imageList.size(),0);
			}
		}
	}
	
	//*********************************************************************************************
	//*** [Custom View] ***************************************************************************
	//*********************************************************************************************
	public class CustomScrollView extends ScrollView
	{
		private ScrollViewListener scrollViewListener = null;
		
		public CustomScrollView(Context context)
		{
			super(context);
		}

		public CustomScrollView(Context context,AttributeSet attrs,int defStyle)
		{
			super(context,attrs,defStyle);
		}

		public CustomScrollView(Context context,AttributeSet attrs)
		{
			super(context,attrs);
		}

		public void setScrollViewListener(ScrollViewListener scrollViewListener)
		{
			this.scrollViewListener = scrollViewListener;
		}

		@Override
		protected void onScrollChanged(int x,int y,int oldX,int oldY)
		{
			super.onScrollChanged(x,y,oldX,oldY);
			
			// Forwards each change, whether from touch, smoothScrollBy or scrollTo, after the base
			// class has handled it.
			if(scrollViewListener != null)
				scrollViewListener.onScrollChanged(this,x,y,oldX,oldY);
		}
	}
	
	public class CustomHorizontalScrollView extends HorizontalScrollView
	{
		private ScrollViewListener scrollViewListener = null;
		
		public CustomHorizontalScrollView(Context context)
		{
			super(context);
		}

		public CustomHorizontalScrollView(Context context,AttributeSet attrs,int defStyle)
		{
			super(context,attrs,defStyle);
		}

		public CustomHorizontalScrollView(Context context,AttributeSet attrs)
		{
			super(context,attrs);
		}

		public void setScrollViewListener(ScrollViewListener scrollViewListener)
		{
			this.scrollViewListener = scrollViewListener;
		}

		@Override
		protected void onScrollChanged(int x,int y,int oldX,int oldY)
		{
			super.onScrollChanged(x,y,oldX,oldY);
			
			// Reported through onHorizontalScrollChanged, so one listener can tell the two kinds
			// of scroll view apart.
			if(scrollViewListener != null)
				scrollViewListener.onHorizontalScrollChanged(this,x,y,oldX,oldY);
		}
	}
}
