/*
 * Supplies CoverFlow with one view per image, drawing each drawable as the background of an inner
 * layout. When infinite scrolling is on, it reports Integer.MAX_VALUE items and folds each
 * position back onto the image array. CoverFlowObject fills the public fields before handing the
 * adapter to the flow.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.RelativeLayout;

public class CustomCoverFlowAdapter extends CoverFlowAdapter
{
	public Drawable[] imageArray =null;
	
	public int imageWidth = 0;
	public int imageHeight = 0;
	public boolean isInfiniteScrollEnabled = false;
	
	public int type = 0;
	
	public CoverFlow coverFlow = null;

	@Override
	public int getCount()
	{
		// Infinite mode returns Integer.MAX_VALUE whatever the image count.
		return isInfiniteScrollEnabled ? Integer.MAX_VALUE : imageArray.length;
	}

	@Override
	public Integer getItem(int i)
	{
		// Returns the raw position, which is not folded into the image range.
		return i;
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup)
	{
		CustomViewGroup view = null;
		
		// Map the position into the image range, needed for infinite scrolling.
		int mod = i % imageArray.length;
		// Java's % keeps the sign of the dividend, so a negative position is shifted up. For
		// example, -1 % 3 = -1, which becomes 2.
		if (mod < 0) mod += imageArray.length;
		
		if (reuseableView != null)
		{
			view = (CustomViewGroup) reuseableView;
		}
		else
		{
			view = new CustomViewGroup(viewGroup.getContext());
		}
		
		// Layout params are rebuilt on every call, so a reused view also takes the current
		// imageWidth × imageHeight.
		Gallery.LayoutParams vLayoutParams = new Gallery.LayoutParams(imageWidth, imageHeight);
		view.setLayoutParams(vLayoutParams);
		
		view.getImageLayout().setBackgroundDrawable(imageArray[mod]);
		
		return view;
	}

	private class CustomViewGroup extends RelativeLayout
	{
		private RelativeLayout image;

		private CustomViewGroup(Context context)
		{
			super(context);
			image = new RelativeLayout(context);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			image.setLayoutParams(layoutParams);
			addView(image);
		}

		private RelativeLayout getImageLayout()
		{
			return image;
		}
	}
}
