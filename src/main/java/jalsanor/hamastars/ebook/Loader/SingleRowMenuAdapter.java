/*
 * Supplies the cells of a one-row page thumbnail strip, where each position is one slice of
 * Main.controller. Each cell shows that slice's Base64 thumbnail, scaled to the adapter's width
 * and height, with the page number (position + 1) over its lower part. The constructors size the
 * cell from device dpi and screen-size factors. When Config.thumbnailProportional is set, they
 * shrink the cell to the board's aspect ratio. getView either returns a cell cached in
 * thumbnailView or builds one through getBitMap, adding note, hidden-page and bookmark marks when
 * note hints are enabled.
 */
package jalsanor.hamastars.ebook.Loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class SingleRowMenuAdapter extends BaseAdapter {

    /**
     * Tag for every Log call in this class.
     */
    final String DEV = "GalleryImageAdapter";

    private Context activity;
    
    /**
     * Maps a slice's thumbnail key, as returned by getSliceThumbnail, to Base64-encoded image
     * data; only getBitMap reads it.
     */
    public  HashMap<String, String> thumbnail ;
    /**
     * Cache of built cells keyed by position as a decimal string; it stays null when the
     * two-argument constructor is used.
     */
    public  HashMap<String, View> thumbnailView ;


    /**
     * Cell size and horizontal padding in pixels; every constructor replaces these starting
     * values.
     */
    private int height = 138;
    public int width = 184;
    public int gap = 25;
    
    /**
     * Stays 1 throughout this class, so offsets such as 10 * scaleRatio come out as written.
     */
    private float scaleRatio = 1f;

    public SingleRowMenuAdapter(Context context, HashMap<String, String>thumbnail) {
        this.activity = context;
        this.thumbnail = thumbnail;

        // Each dimension is base * scaledRatioByDpi() / 10 * getDeviceSize(), and the int cast
        // truncates the total; with factors 10 and 1, height is 1380 / 10 * 1 = 138.
        height = (int) (CheckDeviceLayout.scaledRatioByDpi() * 138 / 10 * CheckDeviceLayout.getDeviceSize(context));
        width = (int) (CheckDeviceLayout.scaledRatioByDpi() * 184 / 10 * CheckDeviceLayout.getDeviceSize(context));
        gap = (int) (CheckDeviceLayout.scaledRatioByDpi() * 25 / 10 * CheckDeviceLayout.getDeviceSize(context));
        
        
        // Fits a box with the board's aspect ratio inside the cell by scaling the board by the
        // smaller of the two ratios. For example, a 4096x1100 board and a 184x138 cell give ratios
        // 0.125 and 0.044921875, so width = 184 and height = 49.41, which truncates to 49 and then
        // drops to 48 so both sides stay even.
        if (Config.thumbnailProportional) {
            double ratio = (double) height / (double) Main.motherBoardHeight;
            double ratio2 = (double) width / (double) Main.motherBoardWidth;
            double ratioMin = ratio;
            ratioMin = Math.min(ratio, ratio2);
            int targetWidth = (int) ((double) Main.motherBoardWidth * ratioMin);
            width = targetWidth;
            if (width % 2 == 1)
                width -= 1;
            int targetHeight = (int) ((double) Main.motherBoardHeight * ratioMin);
            height = targetHeight;
            if (height % 2 == 1)
                height -= 1;
        }
    }

    /**
     * Same as the first constructor, but with a larger 280x210 base cell and a cell cache; only
     * this form lets getView reuse cells when note hints are on.
     */
    public SingleRowMenuAdapter(Context context, HashMap<String, String>thumbnail, HashMap<String, View> thumbnailView) {
        this.activity = context;
        this.thumbnail = thumbnail;
        this.thumbnailView = thumbnailView;

        height = (int) (CheckDeviceLayout.scaledRatioByDpi() * 210 / 10 * CheckDeviceLayout.getDeviceSize(context));
        width = (int) (CheckDeviceLayout.scaledRatioByDpi() * 280 / 10 * CheckDeviceLayout.getDeviceSize(context));
        gap = (int) (CheckDeviceLayout.scaledRatioByDpi() * 25 / 10 * CheckDeviceLayout.getDeviceSize(context));
        
        
        // Same aspect fit as in the first constructor, applied to the larger base size.
        if (Config.thumbnailProportional) {
            double ratio = (double) height / (double) Main.motherBoardHeight;
            double ratio2 = (double) width / (double) Main.motherBoardWidth;
            double ratioMin = ratio;
            ratioMin = Math.min(ratio, ratio2);
            int targetWidth = (int) ((double) Main.motherBoardWidth * ratioMin);
            width = targetWidth;
            if (width % 2 == 1)
                width -= 1;
            int targetHeight = (int) ((double) Main.motherBoardHeight * ratioMin);
            height = targetHeight;
            if (height % 2 == 1)
                height -= 1;
        }
    }

    /**
     * One item per slice; any exception while reading the count, such as a null Main.controller,
     * reports an empty strip.
     */
    public int getCount() {
        try{
            return Main.controller.SliceCount;
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Items have no backing object or distinct id; callers work from the position alone.
     */
    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Takes one of three paths. In random-question exams it returns a cached cell. With note hints
     * enabled it builds a fully decorated cell and caches it. Otherwise it builds a plain
     * image-and-number cell anew on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

    		//隨機題模式直接回傳已產生的縮圖
    		if(GlobalSetting.isRandomQuestion&&Config.isLeaderExam){
    	            // This path reads the cache without building anything, so a position not
    	            // already in thumbnailView yields null.
    	            return thumbnailView.get(String.valueOf(position));
    	    }
    	    if (Config.notesGalleryHintEnable) {
    	        if (thumbnailView != null) {
	    	    	// A cached cell is returned as built, so its note and mark icons keep the
	    	    	// state they had when it was first made.
	    	    	if (thumbnailView.containsKey(String.valueOf(position))){
	    	    		return thumbnailView.get(String.valueOf(position));
	    	    	}
    	        }
    	        ImageView image = new ImageView(activity);
    	        // getBitMap can return null, which leaves the image empty while the cell keeps its
    	        // size.
    	        image.setImageBitmap(getBitMap(position, width, height));
    	        // The id lets the note icon and the mark row align to the image's right edge
    	        // through ALIGN_RIGHT.
    	        image.setId((int) (Math.random() * 1000));
    	        RelativeLayout.LayoutParams lv = new RelativeLayout.LayoutParams(width, height);
    	        lv.addRule(RelativeLayout.CENTER_IN_PARENT);
    	        image.setLayoutParams(lv);
    	        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	
    	        RelativeLayout rLayout = new RelativeLayout(activity);
    	        rLayout.addView(image);
    	        // gap pads both sides of the cell, separating neighbours in the row.
    	        rLayout.setPadding(gap, 0, gap, 0);
    	        
    	        //筆記
    	        try {
                    // Rebuilt for every cell. Each loaded slice is saved first so its user-created
                    // objects are current. Then every slice that has such objects is keyed by its
                    // sliceIndex as a string.
                    HashMap<String, List<HashMap<String, Object>>>  localSaveHashtable = new HashMap<String, List<HashMap<String, Object>>>();
                    for (GeneralProcedureSlice slice : Main.controller.ProcedureSliceList) {

                        if (slice.isLoaded) {
                            slice.save();
                        }
                        if (slice.getUserCreateObjectDictionaryArray() != null) {
                            localSaveHashtable.put(""+ slice.sliceIndex, slice.getUserCreateObjectDictionaryArray());
                        }
                    }
                    // Replaces the controller's shared table, so other readers of it see this
                    // snapshot.
                    Main.controller.localSaveHashtable = localSaveHashtable;
                    if (Main.controller.localSaveHashtable.containsKey(String.valueOf(position))) {
                        List<HashMap<String, Object>> dataArray = Main.controller.localSaveHashtable.get(String.valueOf(position));
                        // Only a non-empty object list for this position earns the note icon.
                        if (dataArray != null && dataArray.size() > 0) {
                            ImageView notes = new ImageView(activity);
                            notes.setTag("NotesHint");
                            notes.setId((int) (Math.random() * 1111));
                            RelativeLayout.LayoutParams lv2 = new RelativeLayout.LayoutParams(36, 32);
                            lv2.addRule(RelativeLayout.ALIGN_RIGHT, image.getId());
                            lv2.rightMargin = 2;

                            // High-density tablets get a double-size icon (72x64 instead of 36x32)
                            // and a doubled margin, with the asset bitmap scaled to twice its size
                            // to match.
                            if (Config.platForm == GlobalSetting.PlatForm.Tablet && Config.device_screenLayoutDpi >= 320) {
                                lv2.width = 72;
                                lv2.height = 64;
                                lv2.rightMargin = 4;
                                Bitmap originalBitmap = LoadAssetsImage.loadBitmap("gallerynote.png");
                                Bitmap scaledBitmap = BitmapOperation.createScaledBitmap(originalBitmap, originalBitmap.getWidth() * 2, originalBitmap.getHeight() * 2, true);
                                Drawable drawable2 = new BitmapDrawable(scaledBitmap);
                                notes.setBackgroundDrawable(drawable2);
                            } else {
                                Bitmap mBitmap = LoadAssetsImage.loadBitmap("gallerynote.png");
                                Drawable drawable2 = new BitmapDrawable(mBitmap);
                                notes.setBackgroundDrawable(drawable2);
                            }

                            rLayout.addView(notes, lv2);
                        }
                    }
	            } catch (Exception e) {
	            	// A failure here only loses the note icon; the cell is still built and
	            	// returned.
	            	Log.e(DEV, e.toString());
	            }
    	        
    	        // Horizontal row for the hidden-page and bookmark marks, pinned to the image's
    	        // right edge 10 pixels down.
    	        LinearLayout functionLayout = new LinearLayout(activity);
    	        RelativeLayout.LayoutParams v2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
    	                RelativeLayout.LayoutParams.WRAP_CONTENT);
    	        v2.addRule(RelativeLayout.ALIGN_RIGHT, image.getId());
    	        v2.topMargin = (int) (10 * scaleRatio);
    	        rLayout.addView(functionLayout, v2);
    	
    	        //隱藏頁與書籤標記
    	        int graphWidth = (int) (110 * scaleRatio);
    	        // Each mark appears only when its toolbar button exists and the book settings flag
    	        // this page; both can appear side by side.
    	        if (Main.controller.buttonController.hidePageButton != null && Main.bookSettingController.isHiddenPage(position)) {
    	            ImageView graphView = new ImageView(activity);
    	            LinearLayout.LayoutParams v1 = new LinearLayout.LayoutParams(graphWidth, graphWidth);
    	            v1.rightMargin = (int) (5 * scaleRatio);
    	            Bitmap mBitmap = LoadAssetsImage.loadBitmap("hiddenPageMark.png");
    	            graphView.setImageBitmap(mBitmap);
    	            graphView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	            functionLayout.addView(graphView, v1);
    	        }
    	
    	        if (Main.controller.buttonController.bookmarkImageButton != null) {
    	            if(Main.bookSettingController.isBookMarkPageExist(position)){
    	                ImageView graphView = new ImageView(activity);
    	                LinearLayout.LayoutParams v1 = new LinearLayout.LayoutParams(graphWidth, graphWidth);
    	                v1.rightMargin = (int) (5 * scaleRatio);
    	                Bitmap mBitmap = LoadAssetsImage.loadBitmap("bookmarklittle.png");
    	                graphView.setImageBitmap(mBitmap);
    	                graphView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	                functionLayout.addView(graphView, v1);
    	            }
    	        }
    	        TextView text = new TextView(activity);
    	        text.setText(String.valueOf(position + 1));
                // Text size comes from scaledRatioOfText for 20, unlike the fixed 18 of the plain
                // cell.
                text.setTextSize(CheckDeviceLayout.scaledRatioOfText(activity, 20));

    	        text.setTextColor(Color.BLACK);

                text.setPadding(gap,0,gap,0);
    	        text.setGravity(Gravity.CENTER);
    	        text.setTypeface(null, Typeface.BOLD);


    	        RelativeLayout.LayoutParams v3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (45 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getDeviceSize(activity)));
    	        v3.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	        v3.leftMargin = 0;
    	        // Places the number near the bottom: its box is 45 scaled units high and starts 50
    	        // scaled units above the image's bottom edge.
    	        v3.topMargin = height - (int) (50 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getDeviceSize(activity));
    	        text.setLayoutParams(v3);
    	        rLayout.addView(text);
    	        rLayout.setTag(Integer.valueOf(position));
    	        // Cached only if the adapter was built with a cell map, since thumbnailView is
    	        // otherwise null.
    	        if (thumbnailView != null)
    	            thumbnailView.put(String.valueOf(position), rLayout);
    	       
    	        return rLayout;
    	    } else {
                // Plain path: no marks and no caching, and the image is neither centered nor given
                // a scale type.
                ImageView image = new ImageView(activity);
    	
    	        image.setImageBitmap(getBitMap(position, width, height));
    	        RelativeLayout.LayoutParams lv = new RelativeLayout.LayoutParams(width, height);
    	        image.setLayoutParams(lv);
    	
    	        RelativeLayout rLayout = new RelativeLayout(activity);
    	        rLayout.addView(image);
    	
    	        TextView text = new TextView(activity);
    	        text.setText(String.valueOf(position + 1));
    	        text.setTextSize(18);

    	        text.setTextColor(Color.BLACK);
    	        text.setGravity(Gravity.CENTER);
    	        text.setTypeface(null, Typeface.BOLD);

    	        RelativeLayout.LayoutParams v3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (30 * scaleRatio));
    	        v3.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	        // With scaleRatio at 1, the 30-pixel number box starts 34 pixels above the image
    	        // bottom, for example at 104 in a 138-high cell.
    	        v3.topMargin = height - (int) (34 * scaleRatio);

    	        text.setLayoutParams(v3);
    	        rLayout.addView(text);
    	        return rLayout;
    	    }

    }

    /**
     * Resolves the slice's thumbnail key, decodes the matching Base64 entry into a bitmap and
     * scales it to the given size. Returns null when the controller, slice list, key, map entry or
     * decoded image is missing.
     */
    public Bitmap getBitMap(int position, int width, int height) {
    	Log.d(DEV, "getBitMap");
    	 
        if (Main.controller == null)
            return null;
        if (Main.controller.ProcedureSliceList == null)
            return null;
		// position is an index into ProcedureSliceList, so it must be below that list's size.
		String fileUrl = Main.controller.ProcedureSliceList.get(position).getSliceThumbnail();
		if(fileUrl==null){
			return null;
		}
		if (fileUrl != null && thumbnail != null) {
			Log.d(DEV, "SliceThumbnail=" + fileUrl);
			if (thumbnail.containsKey(fileUrl)) {
					byte[] imageByte = Base64.decode(thumbnail.get(fileUrl), Base64.DEFAULT);
		    		Bitmap mBmp = BitmapFactory.decodeStream(new ByteArrayInputStream(imageByte));
		    		if(mBmp==null){
		    			return null;
		    		}else{
	                    	Log.d("ThumbNail", "getBitMap by bm ");
		    			
		    			// With filter false the scaling uses nearest-neighbour sampling, and the
		    			// decoded original is replaced by the scaled copy.
		    			mBmp = Bitmap.createScaledBitmap(mBmp, width, height, false);
		    			
		    			return mBmp;
		    		}
		        } else {
		        	Log.d(DEV, "thumbnail has no " + fileUrl);
		        	// On a miss, every key in the map is logged after the requested one.
		        	for (String str : thumbnail.keySet()) {
		        		Log.d(DEV, "thumbnail : " + str);
		        	}
		        }
        }
        return null;
    }

    /**
     * Drops both maps; later getBitMap calls return null and getView with note hints on no
     * longer caches cells.
     */
    public void release() {
        thumbnail = null;
        thumbnailView = null;
    }

}
