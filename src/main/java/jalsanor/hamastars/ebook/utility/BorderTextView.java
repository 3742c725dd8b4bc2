/*
 * A TextView that, after its normal drawing, draws a black line along each vertical edge.
 */
package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class BorderTextView extends TextView
{  
	final int border = 3;
	
    public BorderTextView(Context context, AttributeSet attrs) 
    {  
          super(context, attrs);  
    }  
  
    public BorderTextView(Context context) 
    {  
          super(context);  
    }  
          
    protected void onDraw (Canvas canvas)
    {  
          super.onDraw(canvas);  
                  
          Paint paint = new Paint();  
          paint.setColor(Color.BLACK);
          // Each line runs from the top of one edge to the bottom and slants outward by border
          // pixels: from x = -3 down to x = 0 on the left, and from getWidth() down to getWidth()
          // + 3 on the right. Parts left of 0 or right of getWidth() fall outside the view's own
          // area.
          canvas.drawLine(0-border, 0, 0, getHeight() , paint);  
          canvas.drawLine(getWidth(), 0, getWidth()+border, getHeight(), paint);  
    }  

}
