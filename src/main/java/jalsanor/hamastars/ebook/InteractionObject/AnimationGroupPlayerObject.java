/*
 * A whiteboard rectangle that, when tapped, asks its parent ImageSection to play the next step of
 * the animation group named by its AnimationGroupIdentifier attribute. Touches reach a
 * GestureDetector through onTouch, and only a single tap acts. The tap passes raw screen
 * coordinates to doClick, which turns them into page coordinates by subtracting the page-turn
 * view's margins. hitTest applies the same conversion for callers that test a point against the
 * object's layout rectangle.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;

public class AnimationGroupPlayerObject extends RectangleObject implements ScaleAbleObject, ReleaseAbleObject, WhiteboardObject, GestureDetector.OnGestureListener, View.OnTouchListener {
    public String identifier;
    public int orderIndex;
    final String DEV = "AnimationGroupPlayerObject";
    public boolean showColor = true;
    public boolean showHint = false;
    public int parentWidth = 0;
    public int parentHeight = 0;
    public double scaleX;
    public double scaleY;
    public double scaleW;
    public double scaleH;
    public String PathUrl;
    public String InteractiveType;
    public String FormatterType;
    public int LayerIndex;
    private GestureDetector gestureDetector = null;
    /**
     * Used by doClick to reach the parent view, which it requires to be an ImageSection.
     */
    public View thisView = this;

    public AnimationGroupPlayerObject(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
        this.setOnTouchListener(this);
    }

    @Override
    public void initial(int parentWidth, int parentHeight) {
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        super.initial(parentWidth, parentHeight);
    }





    //在設計板物件上特別解析的XML，各自詮釋
    @Override
    public void parseXml()
    {
        super.parseXml();
    }


    @Override
    public String getIdentifier() {
        return identifier;
    }


    public int getOrderIndex() {
        return orderIndex;
    }


    public RelativeLayout.LayoutParams getTheLayoutParams() {
        return layoutParams;
    }



    public String getFormatterType()
    {
        return FormatterType;
    }

    public String getName() {
        return null;
    }

    public void RequestLayout()
    {
        requestLayout();
    }



    //此物件是否被點擊
    public AnimationGroupPlayerObject hitTest(float x, float y)
    {
        // Without layout parameters there is no rectangle to test, so nothing is hit.
        if (layoutParams != null)
        {
            // Removes the page-turn view's margins so x and y become page coordinates; when that
            // view is absent the point is used as given.
            if(Main.controller.pageTurnEffrect != null)
            {
                x = x - ((RelativeLayout.LayoutParams)Main.controller.pageTurnEffrect.getLayoutParams()).leftMargin;
                y = y - ((RelativeLayout.LayoutParams)Main.controller.pageTurnEffrect.getLayoutParams()).topMargin;
            }
            Log.i("AnimationGroupPlayerObject", "x=" + x + ",y=" + y);
            // A 1x1 rectangle at the point. Rect.intersects needs real overlap, so with leftMargin
            // 100 and width 50, x = 149 hits and x = 150 misses.
            Rect touch = new Rect((int) x, (int) y, (int) (x + 1), (int) (y + 1) );
            Rect thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);
            if (Rect.intersects(touch, thisRect))
            {

                return this;
            }
        }
        return null;
    }

    //讓觸控的視圖產生動作
    public boolean doClick(float x, float y) {
        ImageSection imageSection = (ImageSection) thisView.getParent();
        // Plays only when the section reports another step for this group; the return value tells
        // whether a step was started.
        if (imageSection.hasNextGroupAnimation(attributeDictionary.get("AnimationGroupIdentifier").toString())) {
            Point viewPoint = new Point();
            // Unlike hitTest, this requires the page-turn view to exist.
            viewPoint.x = (int) x - ((RelativeLayout.LayoutParams)Main.controller.pageTurnEffrect.getLayoutParams()).leftMargin;
            viewPoint.y = (int) y - ((RelativeLayout.LayoutParams)Main.controller.pageTurnEffrect.getLayoutParams()).topMargin;

            imageSection.groupPlayAnimation(attributeDictionary.get("AnimationGroupIdentifier").toString(), viewPoint);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event lets the detector keep receiving the gesture so it can recognise
        // a tap.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Raw coordinates are screen-based, which is why doClick subtracts the page-turn view's
        // margins.
        float x = e.getRawX() ;
        float y = e.getRawY() ;
        doClick(x, y);
        // Reports the tap as unhandled whatever doClick returned.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

	@Override
	public void release() {	
	}

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }
}
