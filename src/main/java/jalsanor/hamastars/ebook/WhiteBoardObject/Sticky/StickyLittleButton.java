/*
 * Builds a small sticky-note icon. It shows either an asset bitmap as its background or, for text
 * notes when titles are enabled, a black box holding a one-line white title. Its size starts from
 * half the bitmap's pixel size, scaled by the device density ratio and device size, then
 * multiplied by the board's scale ratio. setAttributeDictionary can widen it to fit the title, and
 * reScaling reapplies the board ratio.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.Sticky;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class StickyLittleButton extends RelativeLayout implements ScaleAbleObject{
	protected HashMap<String, Object> attributeDictionary;
	private LayoutParams layout,layoutParams;
	final String DEV = "StickyLittleButton";
	private float scale;
	private RelativeLayout rectangle;
	private TextView titleView;
	/**
	 * Index 0 is the width and index 1 the height before the board scale ratio is applied; later
	 * width recalculations start from these values.
	 */
	private int[] iconSize = null;
	public StickyLittleButton(Context context, String type){
		super(context);
		iconSize = new int[2];
		Bitmap bitmap = null;
        // The icon file comes from a folder named after the toolbar button version, so each
        // version can carry its own artwork.
        if(type.equals("stickyDraw")){
            bitmap = LoadAssetsImage.loadBitmap("objectIcon"+File.separator+"type"+ Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator+"stickyNote.png");
        }else if(type.equals("stickyText")){
            bitmap = LoadAssetsImage.loadBitmap("objectIcon"+File.separator+"type"+ Integer.toString(GlobalSetting.toolBarButtonVersion)+File.separator+"stickyText.png");
        }
        if(Config.showTextBoxTitle && type.equals("stickyText")){
        	// With a dpi ratio of 20 and a device size of 1, scale is 2.0, so a 100x80 bitmap
        	// gives a 100x80 icon. The pixel size is halved by integer division before scaling, so
        	// a 101-pixel width also halves to 50.
        	scale = (float)(CheckDeviceLayout.scaledRatioByDpi()/10.0f*CheckDeviceLayout.getDeviceSize(context));
        	iconSize[0] = (int)(bitmap.getWidth()/2*scale);
    		iconSize[1] = (int)(bitmap.getHeight()/2*scale);
    		// The same LayoutParams instance goes to both the box and the title, so widening it
    		// later resizes both at once.
    		layoutParams = new LayoutParams(iconSize[0], iconSize[1]);
    		titleView = new TextView(context);
    		titleView.setTextColor(Color.WHITE);
    		titleView.setSingleLine();
    		rectangle = new RelativeLayout(context);
    		rectangle.setBackgroundColor(Color.BLACK);
    		rectangle.setLayoutParams(layoutParams);
    		titleView.setLayoutParams(layoutParams);
    		// The padding grows with the same scale as the icon, so the title inset stays
    		// proportional.
    		rectangle.setPadding((int)(4*scale), (int)(4*scale), (int)(4*scale), (int)(4*scale));
    		rectangle.setGravity(Gravity.CENTER);
    		rectangle.addView(titleView);
    		addView(rectangle);
        }else{
        	setBackground(new BitmapDrawable(null, bitmap));
        	iconSize[0] = (int)(bitmap.getWidth()/2*CheckDeviceLayout.scaledRatioByDpi()/10.0f*CheckDeviceLayout.getDeviceSize(context));
    		iconSize[1] = (int)(bitmap.getHeight()/2*CheckDeviceLayout.scaledRatioByDpi()/10.0f*CheckDeviceLayout.getDeviceSize(context));
        }
		// The match-parent sizes are overwritten below: the final size is the icon size times the
		// board's current scale ratio, placed at the parent's top-left.
		layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.leftMargin = 0;
		layout.topMargin = 0;
		layout.width = (int) (iconSize[0] * Main.controller.motherBoardContainer.getScaleRatio());
		layout.height = (int) (iconSize[1] * Main.controller.motherBoardContainer.getScaleRatio());
		setLayoutParams(layout);
	}
	
	public void setAttributeDictionary(HashMap<String, Object> _attributeDictionary) {
		attributeDictionary = _attributeDictionary;
		// titleView and layoutParams exist only when the constructor took the title branch, so
		// other buttons skip the title.
		if(Config.showTextBoxTitle && titleView != null && attributeDictionary.get("Title")!=null) {
			titleView.setText((String) attributeDictionary.get("Title"));
			// Each title character adds 12/scale pixels; with scale 2 a ten-character title adds
			// 60. The width is measured from the icon size each call.
			layoutParams.width = (int) 
					(iconSize[0] 
					+ ((String) attributeDictionary.get("Title")).length()*12/scale);
			// Only the width follows the title; the height keeps the icon height. The params are
			// changed in place, so requestLayout is needed for the new size to show.
			layout.width = (int) (layoutParams.width * Main.controller.motherBoardContainer.getScaleRatio());
			this.requestLayout();
		}
	}
	
	/**
	 * The arguments are ignored; the size comes only from the icon or title width and the board
	 * ratio, and no layout request is issued.
	 */
	public void reScaling(int width,int height){
		layout.width = (int) ((layoutParams != null ? layoutParams.width : iconSize[0]) * Main.controller.motherBoardContainer.getScaleRatio());
		layout.height = (int) (iconSize[1] * Main.controller.motherBoardContainer.getScaleRatio());
	}
}
