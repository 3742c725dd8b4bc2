/*
 * Small square view that shows a show-button image and, when clicked, hands off to the
 * wrongQuestionMaxButton listener of Main's controller. The constructor sizes it by screen
 * density, and initial then sets margins, size, background and listener, so initial must run
 * before the view is laid out.
 */
package jalsanor.hamastars.ebook.Record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class WrongQuestionMinView extends RelativeLayout {

	Context context;
	int imageW = 50;
	int imageH = 50;
	
	public WrongQuestionMinView( Context context ) {
		super( context );
		this.context = context;
		
		// XHIGH is tested first because any XHIGH density also passes the HIGH test. For example,
		// 320 dpi gives 100 by 100, 240 gives 75, and 160 keeps 50.
		if( Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH )
		{
			imageW = 100;
			imageH = 100;
		}
		else if( Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH )
		{
			imageW = 75;
			imageH = 75;
		}
	}
	
	public void initial( int widthOffset, int heightOffset )
	{		
		// Margins default to 10 left and 100 top; only tablets get 15 and 121 at high density, or
		// 20 and 132 at extra-high density.
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT );
		layoutParams.leftMargin = 10;
		layoutParams.topMargin = 100;
		
		if( Config.platForm == GlobalSetting.PlatForm.Tablet )
		{
			if( Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH )
			{
				layoutParams.leftMargin = 20;
				layoutParams.topMargin = 132;
			}
			else if( Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH )
			{
				layoutParams.leftMargin = 15;
				layoutParams.topMargin = 121;
			}			
		}	
		
		/////show button
		layoutParams.width = imageW;
		// Width and height replace WRAP_CONTENT with the size chosen in the constructor.
		layoutParams.height = imageH;
		Bitmap bmShowBuoton = RandomQuestionMain.LoadImage( "reviseViewShowButton.png" );
		BitmapDrawable bmpBackground = new BitmapDrawable( null, bmShowBuoton );
		this.setBackground( bmpBackground );
		// Main.controller must already be set when initial runs, because its listener is read
		// here.
		this.setOnClickListener( Main.controller.clickFunction.wrongQuestionMaxButton );
		
		this.setLayoutParams( layoutParams );
	}	
	

}
