/*
 * Shows the rectangles of one board style as numbered gray boxes, scaled to fit a given area.
 * changeStyle discards the old boxes and creates one GrayRect per rectangle of the chosen style,
 * numbered from 1. setSize then positions and sizes them from the same style entry, so it must
 * follow changeStyle. setSize and release both index grayRects without a null check.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.CollageStyle;

import android.content.Context;
import android.widget.FrameLayout;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;

public class CollageStyleBoard extends FrameLayout
{
	private Context context = null;
	private GrayRect[] grayRects = null;
	private float scaledRatio = 1;
	private int styleID = 0;
	
	public CollageStyleBoard( Context context )
	{
		super(context);
		this.context = context;
	}
	
	public void changeStyle( int styleID )
	{
		this.styleID = styleID;
		if( grayRects != null && grayRects.length > 0 )
		{
			for( int i = 0 ; i < grayRects.length ; i++ )
			{
				grayRects[i].release();
				grayRects[i] = null;
			}
		}
		removeAllViews();
		
		int boardNumber = InteractiveBoardStyle.getSelf().styleInfo.get(styleID).rectList.size();
		grayRects = new GrayRect[boardNumber];
		// Rectangles are labelled starting from 1
		for( int i = 0 ; i < boardNumber ; i++ )
		{
			grayRects[i] = new GrayRect( context , i+1 );
			addView( grayRects[i] );
		}
	}
	
	public void setSize( int width, int height )
	{		
		InteractiveBoardStyle.BoardStyle boardStyle = InteractiveBoardStyle.getSelf().styleInfo.get(styleID);
		// One scale for both axes keeps the style's aspect ratio: a 600x400 area and a style size
		// of 1200x1000 give min(0.5, 0.4) = 0.4, so rect {100,50,300,200} becomes 120x80 at
		// (40,20).
		scaledRatio = Math.min( (float)width/boardStyle.size[0], (float)height/boardStyle.size[1] );
		
		// Each rect entry is {x, y, width, height} in style coordinates
		for( int i = 0 ; i < grayRects.length ; i++ )
		{
			LayoutParams layoutParams = new LayoutParams( (int)(boardStyle.rectList.get(i)[2] * scaledRatio),
														  (int)(boardStyle.rectList.get(i)[3] * scaledRatio) );
			layoutParams.leftMargin = (int) (boardStyle.rectList.get(i)[0] * scaledRatio);
			layoutParams.topMargin = (int) (boardStyle.rectList.get(i)[1] * scaledRatio);
			grayRects[i].setLayoutParams( layoutParams );
			// Passes the whole board size, not the rect size, so all labels get the same text
			// size.
			grayRects[i].setSize( width, height );
		}
	}

	public void release()
	{
		context = null;
		for( int i = 0 ; i < grayRects.length ; i++ )
		{
			grayRects[i].release();
			grayRects[i] = null;
		}
		grayRects = null;
		removeAllViews();
	}
}
