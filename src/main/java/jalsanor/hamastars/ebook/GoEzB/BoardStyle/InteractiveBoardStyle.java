package jalsanor.hamastars.ebook.GoEzB.BoardStyle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.List;

/**
 * Catalogue of the board styles the editor offers. Styles below collageStyleInitialNumber are
 * interactive styles: a background image (an asset under drawable/) with the rectangles its
 * pictures fill. Styles from collageStyleInitialNumber on are collage styles: rectangles only,
 * laid edge to edge. Every rectangle is {x, y, width, height} in the style's design size.
 * styleUsedNumber counts, per style, the boards that use it in the open book.
 */
public class InteractiveBoardStyle
{
	// singleton
	private static InteractiveBoardStyle interactiveBoardStyle = null;

	public int collageStyleInitialNumber = 100;
	public HashMap<Integer, BoardStyle> styleInfo = null;
	public HashMap<Integer, Integer> styleUsedNumber = null;

	public static InteractiveBoardStyle getSelf()
	{
		if( interactiveBoardStyle == null )
			interactiveBoardStyle = new InteractiveBoardStyle();

		return interactiveBoardStyle;
	}

	public class BoardStyle
	{
		public String backgroundFile = "";
		public String fullType = "";
		public List<int[]> rectList = null;
		public int[] size = null;

		public BoardStyle( String backgroundFile, String fullType, int width, int height, int[][] rects )
		{
			this.backgroundFile = backgroundFile;
			this.fullType = fullType;
			this.size = new int[]{ width, height };
			this.rectList = new ArrayList<int[]>();
			for( int i = 0 ; i < rects.length ; i++ )
				this.rectList.add( rects[i] );
		}
	}

	private InteractiveBoardStyle()
	{
		// Keys keep their insertion order, so the choice panels list the styles in number order.
		styleInfo = new LinkedHashMap<Integer, BoardStyle>();
		styleUsedNumber = new HashMap<Integer, Integer>();

		// interactive styles: background image plus picture rectangles, design size 1024 x 768
		addStyle( 0, "GoEzB/boardStyle/style00.png", "Wellero.AddIns.Whiteboard.InteractiveBoardStyle.OnePicture",
				1024, 768, new int[][]{ {112, 84, 800, 600} } );
		addStyle( 1, "GoEzB/boardStyle/style01.png", "Wellero.AddIns.Whiteboard.InteractiveBoardStyle.TwoPictures",
				1024, 768, new int[][]{ {64, 134, 432, 500}, {528, 134, 432, 500} } );
		addStyle( 2, "GoEzB/boardStyle/style02.png", "Wellero.AddIns.Whiteboard.InteractiveBoardStyle.ThreePictures",
				1024, 768, new int[][]{ {40, 184, 301, 400}, {361, 184, 301, 400}, {682, 184, 301, 400} } );
		addStyle( 3, "GoEzB/boardStyle/style03.png", "Wellero.AddIns.Whiteboard.InteractiveBoardStyle.FourPictures",
				1024, 768, new int[][]{ {92, 64, 400, 300}, {532, 64, 400, 300}, {92, 404, 400, 300}, {532, 404, 400, 300} } );

		// collage styles: no background, the rectangles cover the board
		addStyle( collageStyleInitialNumber, "", "Wellero.AddIns.Whiteboard.InteractiveBoardStyle.CollageTwoColumns",
				1024, 768, new int[][]{ {0, 0, 512, 768}, {512, 0, 512, 768} } );
		addStyle( collageStyleInitialNumber + 1, "", "Wellero.AddIns.Whiteboard.InteractiveBoardStyle.CollageOneOverTwo",
				1024, 768, new int[][]{ {0, 0, 1024, 384}, {0, 384, 512, 384}, {512, 384, 512, 384} } );
		addStyle( collageStyleInitialNumber + 2, "", "Wellero.AddIns.Whiteboard.InteractiveBoardStyle.CollageFourGrid",
				1024, 768, new int[][]{ {0, 0, 512, 384}, {512, 0, 512, 384}, {0, 384, 512, 384}, {512, 384, 512, 384} } );
		addStyle( collageStyleInitialNumber + 3, "", "Wellero.AddIns.Whiteboard.InteractiveBoardStyle.CollageLargeLeft",
				1024, 768, new int[][]{ {0, 0, 640, 768}, {640, 0, 384, 384}, {640, 384, 384, 384} } );
	}

	private void addStyle( int styleID, String backgroundFile, String fullType, int width, int height, int[][] rects )
	{
		styleInfo.put( styleID, new BoardStyle( backgroundFile, fullType, width, height, rects ) );
		styleUsedNumber.put( styleID, 0 );
	}

	/**
	 * Drops the catalogue and the use counts; the next getSelf() builds a fresh one.
	 */
	public void release()
	{
		if( styleInfo != null )
		{
			styleInfo.clear();
			styleInfo = null;
		}
		if( styleUsedNumber != null )
		{
			styleUsedNumber.clear();
			styleUsedNumber = null;
		}
		interactiveBoardStyle = null;
	}
}
