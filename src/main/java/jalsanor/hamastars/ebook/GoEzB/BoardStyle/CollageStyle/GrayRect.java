/*
 * A gray box filling its layout slot, with its order number centred in black text; release drops
 * the text view and context and removes the children.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.CollageStyle;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.UnitOperation;

public class GrayRect extends FrameLayout
{
	private Context context = null;
	private TextView orderText = null;
	
	public GrayRect( Context context , int order )
	{
		super(context);
		this.context = context;
		setBackgroundColor( Color.GRAY );
		
		orderText = new TextView( context );
		orderText.setTextColor( Color.BLACK );
		orderText.setGravity( Gravity.CENTER );
		orderText.setText(order + "");
		addView( orderText , new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) );
	}
	
	public void setSize( int width, int height )
	{
		// Text size is one sixth of the smaller given dimension in pixels, converted to sp; for
		// 600x400 that is 400/6 = 66 px with integer division.
		orderText.setTextSize( UnitOperation.pixel2Sp( context, Math.min(width, height)/6) );
	}

	public void release()
	{
		context = null;
		orderText = null;
		removeAllViews();
	}
}
