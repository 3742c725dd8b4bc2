/*
 * Measures the screen once in the constructor and stores the results in static fields of Config,
 * GlobalSetting and FliperBookCase, for the rest of the app to read. The static helpers then
 * derive scale factors, pen sizes and physical sizes, either from those fields or from fresh
 * display metrics. The constructor casts its Context to Activity, so it must be given an Activity.
 * Config.platForm and Config.systemBarHeight should be set before it runs, because the scale
 * factors use them. scaledRatioByDpi, scaledRatioOfView and getPenSizeByDeviceDpi hold the
 * measured density only after the constructor has run.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;

/*
 * Config.SCREENLAYOUT_SIZE_SMALL 
 * Config.SCREENLAYOUT_SIZE_NORMAL(预设值)
 * Config.SCREENLAYOUT_SIZE_LARGE
 * Config.SCREENLAYOUT_SIZE_XLARGE
 */

public class CheckDeviceLayout {

	final String DEV = "checkDeviceLayout";
	
	Context context;

	public CheckDeviceLayout(Context context) {
		this.context = context;
		Configuration config = this.context.getResources().getConfiguration();
		
		// The size bits are masked out of screenLayout and compared with each size constant; the
		// final else only logs and leaves Config.device_screenLayoutSize as it was.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				    == Configuration.SCREENLAYOUT_SIZE_NORMAL) 
		{
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor", "SCREENLAYOUT_SIZE_NORMAL");
		}
		else if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_SMALL)
		{
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_SMALL;
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor", "SCREENLAYOUT_SIZE_SMALL");
			
		}
		else if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_XLARGE;
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor", "SCREENLAYOUT_SIZE_XLARGE");
		}
		else if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_LARGE;
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor", "SCREENLAYOUT_SIZE_LARGE");
		}
		else if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_UNDEFINED)
		{
			Config.device_screenLayoutSize = Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor", "SCREENLAYOUT_SIZE_UNDEFINED");
		}
		else
		{	
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor", "OTHER");
		}
		
		/* scaledDensity表示文字的缩放比例 */
		Config.scaledTextValue = this.context.getResources().getDisplayMetrics().scaledDensity;
		// The font scale is capped at 1.5, so a scaledDensity of 2.0 or 3.0 is stored as 1.5.
		if (Config.scaledTextValue > 1.5) Config.scaledTextValue = 1.5f;
		DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor", "scaledDensity = Config.scaledTextValue = " + Config.scaledTextValue);
		
		/* 获取屏幕分辨率参数 */
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Both density fields receive the same densityDpi value.
		Config.device_screenLayoutDpi = dm.densityDpi;
		Config.device_screenLayoutDpiType = dm.densityDpi;
		
		/* -- 查看dm.densityDpi值: 120(0.75x), 160(1x), 240(1.5x), 320(2x), 480(3x) --- */
		DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor", "config.screenLayout = " + config.screenLayout);
		DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor", "dm.densityDpi = " + dm.densityDpi);
		/* -------------------------------------------------- */
		
		/*for 3x resolution*/
		if(Config.device_screenLayoutDpiType >= 480){
			
			// At 480 dpi or more the bookcase gets layer height 440 and button width 110, and from
			// 320 dpi it gets 340 and 80; below 320 dpi FliperBookCase keeps the values it already
			// had.
			FliperBookCase.layerHeight          = 440;
			FliperBookCase.buttonWidth          = 110;
		}//for 2x resolution
		else if(Config.device_screenLayoutDpiType >= 320){
			
			FliperBookCase.layerHeight          = 340;
			FliperBookCase.buttonWidth          = 80;
		}
		
		// Long and short sides do not depend on orientation: a 1080x1920 or 1920x1080 screen both
		// give displayLong 1920 and displayWide 1080.
		GlobalSetting.displayLong           = Math.max(dm.heightPixels, dm.widthPixels);
		GlobalSetting.displayWide           = Math.min(dm.heightPixels, dm.widthPixels);
		
		if(Config.platForm == GlobalSetting.PlatForm.Tablet)
		{
			// Tablets are scaled against a 1280x800 landscape design, with the system bar taken
			// off the short side. For example, 1920x1200 with a 48 px bar gives scaleWidth 1.5 and
			// scaleHeight (1200 - 48) / 800 = 1.44.
			GlobalSetting.scaleWidth   = GlobalSetting.displayLong / (double) 1280;
			GlobalSetting.scaleHeight  =(GlobalSetting.displayWide-Config.systemBarHeight) / (double) 800;
			
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor", "Tablet GlobalSetting.displayLong=" + GlobalSetting.displayLong + " GlobalSetting.displayWide="+ GlobalSetting.displayWide);
		}
		else
		{
			// Phones are scaled against a 480x800 portrait design, with the bar taken off the
			// short side. For example, 1080x1920 with no bar gives scaleWidth 2.25 and scaleHeight
			// 2.4.
			GlobalSetting.scaleWidth   = (GlobalSetting.displayWide-Config.systemBarHeight) / (double) 480;
			GlobalSetting.scaleHeight  = GlobalSetting.displayLong  / (double) 800;
			
			DebugMessage.informationLog(DEV, "CheckDeviceLayout Constructor", "Phone GlobalSetting.displayLong=" + GlobalSetting.displayLong + " GlobalSetting.displayWide="+ GlobalSetting.displayWide);
		}

	}
	
	
	//dpiRatio 根据dpi计算缩放的比例
	public static float scaledRatioByDpi()
	{
		// 160 dpi is the 1.0 baseline, so 320 dpi gives 2.0 and 480 dpi gives 3.0.
		return (float)Config.device_screenLayoutDpiType/160.0f;
	}
	
	//textSize 根据屏幕尺寸scale text
	public static float scaledRatioOfText(Context context, float textSizeSP){
		// The sp size is turned into pixels, multiplied by the screen diagonal in inches divided
		// by 10, and turned back to sp. Then 0.6 sp is added per inch below 10, or taken off per
		// inch above 10; on a 5-inch screen the added term is (10 - 5) * 0.6 = 3.
		float scaledSizeOfText = UnitOperation.spToPixel(context, textSizeSP)/10.0f*(float)getDeviceSize(context);
		scaledSizeOfText = UnitOperation.pixel2Sp(context, (int)scaledSizeOfText);
		scaledSizeOfText = scaledSizeOfText+(float)(10.0-getDeviceSize(context))*6.0f/10.0f;
		return scaledSizeOfText;
		
	}
	
    public static  double getDeviceSize(Context context)   
    { 
    	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = windowManager.getDefaultDisplay();
    	DisplayMetrics dm = new DisplayMetrics();
    	display.getMetrics(dm);
    	// Pixels divided by dpi give inches along each axis, and the diagonal follows by
    	// Pythagoras. For example, 1080 px and 1920 px at 432 dpi give 2.5 in and about 4.44 in,
    	// so the diagonal is about 5.1 in.
    	double x = Math.pow(dm.widthPixels/dm.xdpi,2);
    	double y = Math.pow(dm.heightPixels/dm.ydpi,2);
    	double screenInches = Math.sqrt(x+y);// 屏幕尺寸
    	return screenInches;  
    } 
    
    public static  double getMotherBoardSize(Context context, int width, int height)   
    { 
    	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = windowManager.getDefaultDisplay();
    	DisplayMetrics dm = new DisplayMetrics();
    	display.getMetrics(dm);
    	// Same diagonal as getDeviceSize, but for a caller-given pixel size measured at this
    	// screen's density.
    	double x = Math.pow(width/dm.xdpi,2);
    	double y = Math.pow(height/dm.ydpi,2);
    	double screenInches = Math.sqrt(x+y);// 屏幕尺寸
    	return screenInches;  
    } 
    
    public static  double getMaxMotherBoardSize(Context context, int width, int height)   
    { 
    	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = windowManager.getDefaultDisplay();
    	DisplayMetrics dm = new DisplayMetrics();
    	display.getMetrics(dm);
    	
    	double newWidth;
    	double newHeight;
    	
    	/*check layout screenRatio is over MotherBoard ScreenRatio*/
    	if(width > height)
    	{
    		/*取出short side 的值*/
    		newHeight = Math.min(dm.widthPixels, dm.heightPixels);
    		// For example, a 4:3 ratio on a 1080x1920 screen gives newHeight 1080 and newWidth
    		// 1440, which fits within 1920 and is kept.
    		newWidth = newHeight*(double)width/(double)height;
    		
    		/*如果算完長邊的值大於實際長邊, 就按照實際長邊算短邊的值*/
    		if(newWidth > Math.max(dm.widthPixels, dm.heightPixels))
    		{
    			// For example, a 3:1 ratio on 1080x1920 first gives 3240 x 1080; that overflows
    			// 1920, so the box becomes 1920x640.
    			newWidth = Math.max(dm.widthPixels, dm.heightPixels);
        		newHeight = (double)height*newWidth/(double)width;
    		}
    	}
    	else{
    		/*取出short side 的值*/
    		newWidth = Math.min(dm.widthPixels, dm.heightPixels);
    		newHeight = newWidth*(double)height/(double)width;
    		
    		/*如果算完長邊的值大於實際長邊, 就按照實際長邊算短邊的值*/
    		if(newHeight > Math.max(dm.widthPixels, dm.heightPixels))
    		{
    			newHeight = Math.max(dm.widthPixels, dm.heightPixels);
        		newWidth = (double)width*newHeight/(double)height;
    		}
    	}
    	
    	double x = Math.pow(newWidth/dm.xdpi,2);
    	double y = Math.pow(newHeight/dm.xdpi,2);
    	double screenInches = Math.sqrt(x+y);// 屏幕尺寸
    	return screenInches;  
    } 
    
    public static float[] scaledRatioOfView(float baseWidth, float baseHeight, float displayWidth, float displayHeight)
    {		
    	float dpiRatio = scaledRatioByDpi();
		
		// Base sizes are given at 160 dpi and are converted to this screen's pixels before the
		// ratios are computed.
		baseWidth = baseWidth*dpiRatio;
		baseHeight = baseHeight*dpiRatio;
		
		// 999 is left when a base dimension is zero or negative, so that axis never becomes the
		// smaller ratio; if both bases are non-positive, the result is {999, 999 * dpiRatio}.
		float widthRatio = 999.0f;
		float heightRatio = 999.0f;
		
		/*Window Width / Device Width Ratio*/
		if(baseWidth <= 0){}
		else if(displayWidth < 0)
		{
			// A negative display size falls back to Config.ScreenWidth, and each ratio is capped
			// at 1, so views are only ever shrunk.
			widthRatio = (float)Math.min((float)Config.ScreenWidth / baseWidth, 1.0);
		}else
		{
			widthRatio = (float)Math.min(displayWidth / baseWidth, 1.0);
		}
		
		/*Window Height / Device Height Ratio*/
		if(baseHeight<=0){}
		else if(displayHeight < 0)
		{
			heightRatio = (float)Math.min((float)Config.ScreenHeight / baseHeight, 1.0);
		}else
		{
			heightRatio = (float)Math.min(displayHeight / baseHeight, 1.0);
		}
		/*For setting the displayRatio*/
		float displayRatio = Math.min(heightRatio,widthRatio);
		float scaleRatio = dpiRatio*Math.min(heightRatio,widthRatio);
		// Returns {fit ratio, fit ratio times dpiRatio}. For example, base 600x400 at 320 dpi
		// becomes 1200x800 px; on a 1080x1920 display that gives widthRatio 0.9 and heightRatio
		// 1.0, so the result is {0.9, 1.8}.
		float[]  originRatios = {displayRatio,scaleRatio};

    	return originRatios;
    }
    
    /*Device DPI Level is >= 240, set PenSize equal 5*/
    public static int getPenSizeByDeviceDpi(){
    	
    	// 240 dpi and up give 5, 160 to 239 dpi give 4, 120 to 159 dpi give 3, and anything below
    	// 120 dpi gives 4.
    	if(Config.device_screenLayoutDpiType >= 320){
    		return 5;
    	}
    	else if(Config.device_screenLayoutDpiType >= 240){
    		return 5;
    	}
    	else if(Config.device_screenLayoutDpiType >= 160){
    		return 4;
    	}
    	else if(Config.device_screenLayoutDpiType >= 120){
    		return 3;
    	}
    	else{
    		return 4;
    	}
    }

}
