/*
 * Feeds a grid or list of image thumbnails from file paths and tracks which entries the user has
 * picked. Callers load entries with addAll, choose single or multiple pick mode and an optional
 * cap on picks, then toggle items with changeSelection or selectAll. Each item's isSeleted flag
 * and the sortSelect list are changed together. As a result, sortSelect holds the picked items in
 * the order they were picked, and changeSort can reorder them. getView draws each entry through
 * the shared ImageLoader and shows the checked state only in multiple pick mode.
 */
package jalsanor.hamastars.ebook.imagepicker;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.utility.Utility;

public class GalleryAdapter extends BaseAdapter 
{
	final String DEV = "GalleryAdapter";
	private Context              mContext;
	private LayoutInflater       infalter;
	private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
	ImageLoader imageLoader;
	
	/**
	 * Picked items in pick order; getSortSelected returns this same list, so callers see later
	 * changes to it.
	 */
	private ArrayList<CustomGallery> sortSelect = new ArrayList<CustomGallery>();
	/**
	 * Number of items that may still be picked, or -1 for no limit; each pick lowers it and each
	 * unpick raises it, so with a cap of 3 and two picks it reads 1.
	 */
	private int    maxSelectionNumber = -1;
	private boolean isActionMultiplePick;

	public GalleryAdapter(Context c, ImageLoader imageLoader)
	{
		infalter = (LayoutInflater) c
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		this.imageLoader = imageLoader;
	}
	
	@Override
	public int getCount() 
	{
		return data.size();
	}
	@Override
	public CustomGallery getItem(int position) 
	{
		return data.get(position);
	}
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	public void setMaxSelectionNumber(int maxSelectionNumber) 
	{
		this.maxSelectionNumber = maxSelectionNumber;
	}
	
	public void setMultiplePick(boolean isMultiplePick) 
	{
		this.isActionMultiplePick = isMultiplePick;
	}
	
	public void selectAll(boolean selection) 
	{
		
		for (int i = 0; i < data.size(); i++)
		{
			CustomGallery item = data.get(i);
			// Items already in the wanted state are skipped, so the counter and sortSelect are not
			// changed twice for them.
			if (item.isSeleted == selection)
			{
				continue;
			}
			
			if (selection)
			{
				// With a cap, picking stops once the counter reaches zero: a cap of 2 over five
				// unpicked items picks the first two in list order and leaves the rest.
				if (maxSelectionNumber == 0)
				{
					break;
				}
				if (maxSelectionNumber != -1)
				{
					maxSelectionNumber -= 1;
				}
				sortSelect.add(item);
			}
			else
			{
				if (maxSelectionNumber != -1)
				{
					maxSelectionNumber += 1;
				}
				sortSelect.remove(item);
			}
			item.isSeleted = selection;
		}
		
		notifyDataSetChanged();
	}
	
	public boolean isAllSelected()
	{	
		// Returns true for an empty list, since no unpicked entry is found.
		boolean isAllSelected = true;
		
		for(int i=0; i< data.size(); i++)
		{
			if(data.get(i).isSeleted == false)
			{
				isAllSelected = false;			
				break;
			}
		}
		
		return isAllSelected;
	}
	
	public boolean isAnySelected()
	{	
		// Returns false for an empty list.
		boolean isAnySelected = false;
		
		for(int i=0; i< data.size(); i++)
		{
			if(data.get(i).isSeleted == true)
			{
				isAnySelected = true;			
				break;
			}
		}
		
		return isAnySelected;
	}
	
	public ArrayList<CustomGallery> getSortSelected() 
	{
		return sortSelect;
	}
	
	public void addAll(ArrayList<CustomGallery> files)
	{
		try
		{
			// Previous entries are replaced, not merged; if adding throws, for example on a null
			// list, data stays empty and the error is only printed.
			data.clear();
			data.addAll(files);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Flips the item at position and returns false only when a cap exists and no slot is left; in
	 * that case a short toast is shown and nothing changes. position must lie within the loaded
	 * list.
	 */
	public boolean changeSelection(int position)
	{
		if (data.get(position).isSeleted)
		{
			if(maxSelectionNumber == -1)
			{
				data.get(position).isSeleted = false;
				sortSelect.remove(data.get(position));
				notifyDataSetChanged();
				return true;
			}
			
			// Unpicking under a cap frees one slot before the flag and list entry are cleared.
			maxSelectionNumber += 1;
			data.get(position).isSeleted = false;
			sortSelect.remove(data.get(position));
			notifyDataSetChanged();
			return true;
		} 
		else
		{
			if(maxSelectionNumber == -1)
			{
				data.get(position).isSeleted = true;
				sortSelect.add(data.get(position));	
				notifyDataSetChanged();
				return true;
			}	
			
			if (maxSelectionNumber == 0)
			{
				// The message is looked up by key, with the literal as the fallback text.
				Toast.makeText(mContext, Utility.getString("SelectLimitReached", "已達選取上限"), Toast.LENGTH_SHORT).show();
				return false;
			}
			
			maxSelectionNumber -= 1;
			data.get(position).isSeleted = true;
			sortSelect.add(data.get(position));
			notifyDataSetChanged();
			return true;
		}
		
		
		
	}
	
	/**
	 * Moves one entry within the pick order: for [A, B, C], changeSort(0, 2) removes A to give [B,
	 * C], then inserts it at index 2 to give [B, C, A]. Both indexes must be valid for sortSelect.
	 */
	public void changeSort(int fromPosition, int toPosition)
	{
		CustomGallery tmpItem = sortSelect.get(fromPosition);
		sortSelect.remove(fromPosition);
		
		sortSelect.add(toPosition, tmpItem);
	}
	
	/**
	 * Caches the two image views of a recycled row, so findViewById runs only when the row is
	 * first inflated.
	 */
	public class ViewHolder 
	{
		ImageView imgQueue;
		ImageView imgQueueMultiSelected;
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = infalter.inflate(R.layout.gallery_item, null);

			holder = new ViewHolder();
			holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
			holder.imgQueueMultiSelected = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);

			// Visibility is set only on inflation, so setMultiplePick must be called before rows
			// are first created for recycled rows to match the mode.
			if(isActionMultiplePick)
			{
				holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.imgQueueMultiSelected.setVisibility(View.GONE);
			}
			
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		try
		{
			String path = "file://" + data.get(position).sdcardPath;
			
			imageLoader.displayImage(path, holder.imgQueue);
			
			if(isActionMultiplePick)
			{
				holder.imgQueueMultiSelected.setSelected(data.get(position).isSeleted);
			}
		} 
		catch (Exception e)
		{
			Log.e(DEV, e.toString());
		}
		
		return convertView;
	}
	
	/**
	 * Clears both the disk and memory caches of the loader passed in, which affects anything else
	 * using the same ImageLoader instance.
	 */
	public void clearCache() 
	{
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
	}
	
	public void clear() 
	{
		data.clear();
		notifyDataSetChanged();
	}
	
}
