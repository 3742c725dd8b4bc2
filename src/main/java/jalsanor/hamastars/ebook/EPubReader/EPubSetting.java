/*
 * Derives text size scale bounds from device type and screen density, seeds the global text size
 * with the default, and must run before these fields are read.
 */
package jalsanor.hamastars.ebook.EPubReader;

import android.content.Context;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

public class EPubSetting 
{
	public static int DEFAULT_TEXT_SIZE_SCALE 	= 0;
	public static int MAX_TEXT_SIZE_SCALE 		= 0;     
	public static int MIN_TEXT_SIZE_SCALE  		= 0;         
	public static int TEXT_SIZE_SCALE_DIFF 		= 0; 
	
	public static int PRELOAD_WEBVIEW_NUM 		= 0;
	 
	
	public static void initial(Context context)
	{
		TEXT_SIZE_SCALE_DIFF = 45;
		PRELOAD_WEBVIEW_NUM = 5;
		
		if (Config.isTablet(context))
		{
			DEFAULT_TEXT_SIZE_SCALE = 10;
			DEFAULT_TEXT_SIZE_SCALE += (int)(130 * CheckDeviceLayout.scaledRatioByDpi());
		}
		else
		{
			DEFAULT_TEXT_SIZE_SCALE = -20;
			DEFAULT_TEXT_SIZE_SCALE += (int)(130 * CheckDeviceLayout.scaledRatioByDpi());
		}
		
		EPubGlobalValue.textSizeScale = DEFAULT_TEXT_SIZE_SCALE;
		
		// With a density ratio of 1 on a tablet, default is 10 + 130 = 140, max 140 + 270 = 410.
		MAX_TEXT_SIZE_SCALE  		=  DEFAULT_TEXT_SIZE_SCALE + TEXT_SIZE_SCALE_DIFF * 6;          
		// Same case: 140 - 180 is negative, so the floor of 50 applies.
		MIN_TEXT_SIZE_SCALE  		=  Math.max(50, DEFAULT_TEXT_SIZE_SCALE - TEXT_SIZE_SCALE_DIFF * 4);  
		
	}
	
}
