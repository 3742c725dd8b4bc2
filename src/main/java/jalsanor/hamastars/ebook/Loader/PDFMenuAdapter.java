/*
 * Builds the rows of a chapter menu for a list view from a list of chapter maps. Each row is a
 * vertical block that holds the chapter's own line and a hidden block of its sub-chapter lines.
 * Every line is an icon plus a single-line title, indented by depth and scaled to screen density.
 * Clicking a leaf line asks the main controller to jump to a page taken from the clicked line's
 * tag map.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class PDFMenuAdapter extends BaseAdapter 
{
	private Context context=null;
	private final String DEV="PDFMarkAdapter";
	private float scaledRatio=1.0f;
	public ArrayList<Object> BookmarkList=null;
	private Bitmap bookmark1=null;
	private Bitmap bookmark2=null;
	
	/**
	 * One menu line: a square icon box of 16 scaled pixels, centred vertically, followed by a
	 * white title that is cut with an ellipsis when it is too long.
	 */
	private class MenuItem extends LinearLayout
	{
		RelativeLayout textIcon=null;
		TextView itemText=null;
		
		public MenuItem(Context context)
		{
			super(context);
			setOrientation(HORIZONTAL);
			textIcon=new RelativeLayout(context);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams((int)(16*scaledRatio),(int)(16*scaledRatio));
			layoutParams.gravity=Gravity.CENTER_VERTICAL;
			addView(textIcon,layoutParams);
			itemText=new TextView(context);
			itemText.setTextSize(20);
			itemText.setTextColor(Color.WHITE);
			itemText.setSingleLine(true);
			itemText.setEllipsize(TextUtils.TruncateAt.END);
			addView(itemText);
		}
	}
	
	public PDFMenuAdapter(Context context,ArrayList<Object> list)
	{
		this.context=context;
		BookmarkList=list;
		scaledRatio=CheckDeviceLayout.scaledRatioByDpi();
		// Both icons are loaded once and shared by all rows: bookmark2 marks lines whose
		// ChildNumber is "0", and bookmark1 marks all other lines.
		bookmark1=LoadAssetsImage.loadBitmap("switch/bookmark1.png");
		bookmark2=LoadAssetsImage.loadBitmap("switch/bookmark2.png");
	}
	
	@Override
	public int getCount()
	{
		return BookmarkList.size();
	}

	@Override
	public Object getItem(int index)
	{
		return null;
	}

	@Override
	public long getItemId(int index)
	{
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int index, View view, ViewGroup arg2)
	{
		// A new view is built on every call and the passed-in view is not reused. Each map must
		// hold Depth, Title, ChildNumber and SubChapterkList, or this call throws.
		HashMap<String,Object> item=(HashMap<String, Object>) BookmarkList.get(index);
		if (item==null)
			return null;
		LinearLayout linear=new LinearLayout(context);
		linear.setTag(item);
		linear.setOrientation(LinearLayout.VERTICAL);
		MenuItem imageView=new MenuItem(context);
		// Left padding grows by 10 units per depth level: Depth 2 with a ratio of 1.5 gives
		// (5+20)*1.5 = 37 pixels after the int cast.
		imageView.setPadding((int)((5+Integer.parseInt(item.get("Depth").toString())*10)*scaledRatio),(int)(5*scaledRatio),0,(int)(5*scaledRatio));
		imageView.setTag(item);
		linear.addView(imageView);
		imageView.itemText.setText(item.get("Title").toString());
		// Only a top line whose ChildNumber is "0" gets a click handler here.
		if (item.get("ChildNumber").toString().equals("0"))
		{
			imageView.textIcon.setBackgroundDrawable(new BitmapDrawable(bookmark2));
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					HashMap<String,Object> ret=(HashMap<String, Object>)arg0.getTag();
					if (ret.containsKey("DestinationPage"))
					{
						// DestinationPage is one-based and is turned into a zero-based index, so
						// page 5 jumps to 4; the Index key is passed on unchanged.
						int index=Integer.parseInt(ret.get("DestinationPage").toString())-1;
						Log.d(DEV,"index = "+index);
						jalsanor.hamastars.ebook.Main.controller.jumpPage(index);
					}
					else
					{
						int i=Integer.parseInt(ret.get("Index").toString()); 
						jalsanor.hamastars.ebook.Main.controller.jumpPage(i);
					}
				}
			});
		}
		else
			imageView.textIcon.setBackgroundDrawable(new BitmapDrawable(bookmark1));
		
		ArrayList<Object> list=(ArrayList<Object>) item.get("SubChapterkList");
		
		LinearLayout subLinear=new LinearLayout(context);
		subLinear.setOrientation(LinearLayout.VERTICAL);
		subLinear.setTag("Sub");
		subLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		for (int i=0;i<list.size();i++)
		{
			HashMap<String,Object> subItem=(HashMap<String, Object>) list.get(i);
			imageView=new MenuItem(context);
			// Sub lines use the parent's Depth, so they get the same indent as the parent line.
			imageView.setPadding((int)((5+Integer.parseInt(item.get("Depth").toString())*10)*scaledRatio),(int)(5*scaledRatio),0,(int)(5*scaledRatio));
			imageView.setTag(subItem);
			subLinear.addView(imageView);
			imageView.itemText.setText(subItem.get("Title").toString());
			
			if (subItem.get("ChildNumber").toString().equals("0"))
				imageView.textIcon.setBackgroundDrawable(new BitmapDrawable(bookmark2));
			else
				imageView.textIcon.setBackgroundDrawable(new BitmapDrawable(bookmark1));
			// Unlike top lines, every sub line gets a click handler whatever its ChildNumber, and
			// it uses the same page rule as above.
			imageView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					HashMap<String,Object> ret=(HashMap<String, Object>)arg0.getTag();
					if (ret.containsKey("DestinationPage"))
					{
						int index=Integer.parseInt(ret.get("DestinationPage").toString())-1;
						Log.d(DEV,"index = "+index);
						jalsanor.hamastars.ebook.Main.controller.jumpPage(index);
					}
					else
					{
						int i=Integer.parseInt(ret.get("Index").toString()); 
						jalsanor.hamastars.ebook.Main.controller.jumpPage(i);
					}
				}
			});
		}
		linear.addView(subLinear);
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) subLinear.getLayoutParams();
		// The sub block starts collapsed, because GONE takes it out of layout. Its tag "Sub" sets
		// it apart from the line views, which carry their maps as tags.
		layoutParams.bottomMargin=-100;
		subLinear.setVisibility(View.GONE);
		return linear;
	}

}
