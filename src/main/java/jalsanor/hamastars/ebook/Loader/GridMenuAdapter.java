/*
 * Builds the page-thumbnail cells of a grid. Each cell stacks a scaled slice thumbnail, an
 * optional note icon and a bold page number inside a RelativeLayout. Thumbnail images come from a
 * map of Base64 strings keyed by the name each slice reports, and they are decoded and scaled each
 * time a cell is built. When the notes hint is on, built cells are stored in the thumbnailView map
 * by position string and returned on later calls instead of being rebuilt. In random-question
 * leader-exam mode the adapter returns only views already placed in that map.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class GridMenuAdapter extends BaseAdapter {

	final String DEV = "GridMenuAdapter";
	Context activity;

	/**
	 * Cells keyed by String.valueOf(position). The caller passes this map in, so entries stored
	 * here are visible to its owner. The two-argument constructor leaves it null.
	 */
	public HashMap<String,View> thumbnailView;
	
	private int GalleryItemBackgroundConstant;
	public HashMap<String,String> thumbnail;
	private int height= 120;
	private int width =160;

	public GridMenuAdapter(Context _activity, HashMap<String,String> _thumbnail,HashMap<String,View> _thumbnailView) {
		activity = _activity;
		thumbnail = _thumbnail;
		thumbnailView = _thumbnailView;
		if(Config.thumbnailProportional) {
			// Takes the smaller scale so the cell fits inside 160x120 while keeping the board's
			// proportions, then rounds each side down to an even number. For an 800x1280 board,
			// prop = min(120/1280, 160/800) = 0.09375, which gives width 75, trimmed to 74, and
			// height 120.
			double prop = Math.min(((double)this.height/(double)Main.motherBoardHeight), ((double)this.width/(double)Main.motherBoardWidth));
			this.width = (int) (Main.motherBoardWidth*prop);
			if(this.width%2==1) this.width-=1;
			this.height = (int) (Main.motherBoardHeight*prop);
			if(this.height%2==1) this.height-=1;	
		}
	}
	public GridMenuAdapter(Context _activity, HashMap<String,String> _thumbnail) {
		activity = _activity;
		thumbnail = _thumbnail;
		if(Config.thumbnailProportional) {
			// Same sizing as the three-argument constructor; thumbnailView is left null.
			double prop = Math.min(((double)this.height/(double)Main.motherBoardHeight), ((double)this.width/(double)Main.motherBoardWidth));
			this.width = (int) (Main.motherBoardWidth*prop);
			if(this.width%2==1) this.width-=1;
			this.height = (int) (Main.motherBoardHeight*prop);
			if(this.height%2==1) this.height-=1;	
		}
	}

	/**
	 * The cell count follows the controller's slice count. Any exception while reading it, such as
	 * when there is no controller yet, yields an empty grid.
	 */
	public int getCount() {
		try{
			return Main.controller.SliceCount;
		}catch(Exception e) {
			return 0;
		}
		
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// In this mode nothing is built: the cell must already be in thumbnailView under the
		// position string, and a missing entry gives null.
		if(GlobalSetting.isRandomQuestion==true && Config.isLeaderExam==true)
		{
			return thumbnailView.get(String.valueOf(position));
		}
		else
		{
			// Reuses a cell built by an earlier call, so its note icon reflects the notes as they
			// were when it was built.
			if(Config.notesGalleryHintEnable && thumbnailView !=null && thumbnailView.containsKey(String.valueOf(position)))
			{
				return thumbnailView.get(String.valueOf(position));
			}
			else
			{
				ImageView bg = new ImageView(activity);
				bg.setImageBitmap(getBitMap(position,width,height));
				
				bg.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
				// The resource in GalleryItemBackgroundConstant is used as the cell background
				// behind the thumbnail bitmap set above.
				bg.setBackgroundResource(GalleryItemBackgroundConstant);
				
				RelativeLayout rl = new RelativeLayout(activity);
				rl.addView(bg);
				rl.setPadding(25, 0, 25, 0);
				
				if(Config.notesGalleryHintEnable)
				{
					try
					{
						// Each uncached build first saves every loaded slice. It then gathers
						// every slice's user-created objects into a fresh map keyed by sliceIndex,
						// which replaces the controller's localSaveHashtable. The position string
						// is looked up against those keys.
						HashMap<String, List<HashMap<String, Object>>> localSaveHashtable = new HashMap<String, List<HashMap<String, Object>>>();
						{
							for(GeneralProcedureSlice single : Main.controller.ProcedureSliceList)
							{
								if(single.isLoaded)
								{
									single.save();
								}
								
								List<HashMap<String, Object>> result = single.getUserCreateObjectDictionaryArray();
								if(result != null)
								{
									localSaveHashtable.put(single.sliceIndex+"", result);
								}
							}
							Main.controller.localSaveHashtable = localSaveHashtable;
							
							{
								if(Main.controller.localSaveHashtable.containsKey(String.valueOf(position)))
								{
									List<HashMap<String, Object>> modelList = Main.controller.localSaveHashtable.get(String.valueOf(position));
									
									// Pages with user-created notes get a note icon
									if(modelList!=null && modelList.size()>0)
									{
										ImageView iv = new ImageView(activity);
										iv.setTag("NotesHint");
										BitmapDrawable bd = new BitmapDrawable(LoadAssetsImage.loadBitmap("gallerynote.png"));
										iv.setBackgroundDrawable(bd);
										
										// The icon is 36x32 and sits at the right edge. Once laid
										// out, its margin is the container width minus the icon
										// and the 50 pixels of side padding; before layout with
										// the default 160 width it starts at 124.
										RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(36, 32);
										if(rl.getWidth()!=0)
										{
											ivLp.leftMargin = rl.getWidth() - 36 - 50;
										}
										else
										{
											// rl has not been attached yet, so getLayoutParams()
											// may be null; then the thumbnail width is used.
											if(rl.getLayoutParams()!=null && rl.getLayoutParams().width!=0)
											{
												ivLp.leftMargin = rl.getLayoutParams().width - 36 - 50;
											}
											else
											{
												ivLp.leftMargin = width - 36;
											}
											
										}
										rl.addView(iv,ivLp);
									}
								}
							}
						}		            
					}
					catch(Exception e)
					{
						// A failure while saving or reading notes only drops the icon; the cell is
						// still built and returned.
						DebugMessage.errorLog(DEV,"getView","Exception: "+e.toString());
					}
					
				}	
				

				TextView newOne = new TextView(activity);
				newOne.setText(String.valueOf(position + 1));
				newOne.setTextSize(18);
				newOne.setTextColor(Color.BLACK);
				newOne.setGravity(Gravity.CENTER);
				newOne.setTypeface(null, Typeface.BOLD);
				// The page number is one-based (position 0 reads 1) and fills a 30-pixel band at
				// the bottom of the thumbnail. With height 120 its top margin is 90.
				RelativeLayout.LayoutParams ttLP = new RelativeLayout.LayoutParams(width, 30);
				
				ttLP.leftMargin = 0;
				ttLP.topMargin = height - 30;
				newOne.setLayoutParams(ttLP);
				
				rl.addView(newOne);
				
				if(Config.notesGalleryHintEnable)
				{
					// Stored so that later calls for this position take the reuse branch above.
					thumbnailView.put(String.valueOf(position), rl);
				}
				return rl;
			}
			
		}
		
		

	}

	
	/**
	 * Takes the thumbnail name reported by the slice at this position and decodes the matching
	 * Base64 value into a bitmap scaled to width x height without filtering. Returns null if the
	 * controller, slice list, name or map is missing, if the name has no entry, or if the bytes do
	 * not decode. A missing name logs every key present.
	 */
	public Bitmap getBitMap(int position ,int width , int height){
		Log.d("GridMenuAdapter","getBitMap");
		if(Main.controller != null && Main.controller.ProcedureSliceList != null){
			String imgstr = Main.controller.ProcedureSliceList.get(position).getSliceThumbnail();
			if(imgstr != null && thumbnail != null){
				Log.d("GridMenuAdapter","SliceThumbnail="+imgstr);
				if(thumbnail.containsKey(imgstr)){
					byte[] bi = Base64.decode(thumbnail.get(imgstr),Base64.DEFAULT);
							
	            	ByteArrayInputStream bis = new ByteArrayInputStream(bi);
	            	Bitmap bm = BitmapFactory.decodeStream(bis);
	            	
					if(bm != null){
						Log.d("ThumbNail","getBitMap by bm ");
						return Bitmap.createScaledBitmap(bm, width, height, false); 
					}
				}else{
					Log.d("GridMenuAdapter","thumbnail has no "+imgstr);
					for(Object s : thumbnail.keySet()){
						Log.d("GridMenuAdapter","thumbnail : "+(String)s);
					}
					
				}
			}
		}
		
		return null;
		
	}
	/**
	 * Drops both maps; getBitMap returns null afterwards.
	 */
	public void release()
	{		
		thumbnail=null;	
		thumbnailView=null;	

	}

}
