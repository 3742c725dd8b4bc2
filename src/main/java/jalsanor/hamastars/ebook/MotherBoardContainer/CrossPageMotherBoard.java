/*
 * Lays two facing pages side by side in one layout and splits each touch between them, so that a
 * pen or eraser stroke can run across the spine. Each page is an ImageSection stored by slice
 * number, with a matching erase handler when one is given. The touch listener works out the two
 * visible slices from the controller's current slice. It subtracts the left page's width from X
 * for the right page and hands events to the drawing or erase handlers. leftparams, rightparams
 * and drawingEventFunction must be set before touches arrive, because the listener reads them on
 * every event.
 */
package jalsanor.hamastars.ebook.MotherBoardContainer;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.ebook.EventFunction.DrawingEventFunction;
import jalsanor.hamastars.ebook.EventFunction.EraseEventFunction;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class CrossPageMotherBoard extends RelativeLayout {
    public LayoutParams params;
    /**
     * Page image sections keyed by slice number; the touch listener looks up the two visible
     * slices here.
     */
    HashMap<Integer,ImageSection> pageImageSection;
    /**
     * Erase handlers keyed by the same slice numbers; only the three-argument addImageSection
     * fills this map.
     */
    HashMap<Integer,EraseEventFunction> pageEraseEventFunction;
    public ImageSection leftImageSection;
    public ImageSection rightImageSection;
    /**
     * The left page's width is the split point: it bounds the left hit area and is subtracted from
     * X for every event sent to the right page.
     */
    public LayoutParams leftparams;
    public LayoutParams rightparams;
    public EraseEventFunction eraseEventFunction;
    public DrawingEventFunction drawingEventFunction;
    public final String DEV = "CorssPageMotherBoard";
    Context context;
    /**
     * One listener instance, attached in the constructor, whose flags and last point carry over
     * between the events of one stroke.
     */
    ThisEvent thisEvent;
    Rect left;
    Rect right;
    public CrossPageMotherBoard(Context context) {
        super(context);
        this.context = context;
        thisEvent = new ThisEvent();
        this.setOnTouchListener(thisEvent);
        pageImageSection = new HashMap<Integer,ImageSection>();
        pageEraseEventFunction = new HashMap<Integer,EraseEventFunction>();
    }
    /**
     * HashMap put, so a repeated page number replaces the earlier section for that slice.
     */
    public void addImageSection(ImageSection imageSection,int pageNumber){
        pageImageSection.put(pageNumber, imageSection);
    }
    public void addImageSection(ImageSection imageSection,int pageNumber,EraseEventFunction ef){
        pageImageSection.put(pageNumber, imageSection);
        pageEraseEventFunction.put(pageNumber,ef);
    }
    /**
     * Only the section map is emptied; erase handlers stay in their own map until a later add
     * overwrites them.
     */
    public void clearImageSection(){
        pageImageSection.clear();
    }
    /**
     * Y is not used. X equal to the left width passes here and also in isInRight, but onTouch
     * tests left first, so the seam belongs to the left page.
     */
    public boolean isInLeft(float x,float y){
        if(x>=0 && x<=leftparams.width){
            return true;
        }else{
            return false;
        }
    }
    public boolean isInRight(float x,float y){
        if(x>=leftparams.width && x<=leftparams.width + rightparams.width){
            return true;
        }else{
            return false;
        }
    }
    /**
     * True only past the combined width of both pages; for example x 1300 with two pages 600 wide
     * each.
     */
    public boolean outRightBound(float x,float y){
        if(x>leftparams.width + rightparams.width){
            return true;
        }else{
            return false;
        }
    }
    public boolean outLeftBound(float x,float y){
        if(x<0){
            return true;
        }else{
            return false;
        }
    }
    
    class ThisEvent implements OnTouchListener , GestureDetector.OnGestureListener,
            GestureDetector.OnDoubleTapListener{
        /**
         * Which page the current draw stroke is on. Both flags are cleared on ACTION_DOWN, and at
         * most one is set afterwards.
         */
        boolean firstFromLeft = false;
        boolean firstFromRight = false;
        GestureDetector gestureDetector;
        /**
         * Last in-page point in container coordinates, used to start the continued stroke on the
         * other page when a drag crosses the seam.
         */
        float preX;
        float preY;
        public ThisEvent() {

            gestureDetector = new GestureDetector(this);
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.i(DEV,"CorssPageMotherBoard "+event.getX()+" "+event.getY());
            // Left page holds the odd slice, right page the even one
            int leftCurrentSlice;
            int rightCurrentSlice;
            // Example: current slice 4 gives left 3 and right 4, and slice 5 gives left 5 and
            // right 6. Slice 0 gives left -1, so only the right page gets events, and a right
            // slice equal to SliceCount is skipped the same way.
            if(Main.controller.CurrentSlice%2==0){
                leftCurrentSlice = Main.controller.CurrentSlice-1;
            }else{
                leftCurrentSlice = Main.controller.CurrentSlice;
            }
            if(Main.controller.CurrentSlice%2==0){
                rightCurrentSlice = Main.controller.CurrentSlice;
            }else{
                rightCurrentSlice = Main.controller.CurrentSlice+1;
            }
            if(event.getAction() == MotionEvent.ACTION_DOWN ){
                firstFromLeft = false;
                firstFromRight = false;
                preX =0;
                preY =0;
                // In erase mode both visible pages get the event, each in its own coordinates, so
                // one eraser pass can affect both pages.
                if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase){
                    if(leftCurrentSlice>=0){
                        pageEraseEventFunction.get(leftCurrentSlice).TouchDown(pageImageSection.get(leftCurrentSlice), event.getX(), event.getY());
                    }
                    if(rightCurrentSlice<Main.controller.SliceCount){
                        pageEraseEventFunction.get(rightCurrentSlice).TouchDown(pageImageSection.get(rightCurrentSlice), event.getX()-leftparams.width, event.getY());
                    }    
                }
            }else if(event.getAction() == MotionEvent.ACTION_UP){
                if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase){
                    if(leftCurrentSlice>=0){
                        pageEraseEventFunction.get(leftCurrentSlice).TouchUp(pageImageSection.get(leftCurrentSlice));
                    }
                    if(rightCurrentSlice<Main.controller.SliceCount){
                        pageEraseEventFunction.get(rightCurrentSlice).TouchUp(pageImageSection.get(rightCurrentSlice));
                    }    
                }
            }
            if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.draw){
                if(isInLeft(event.getX(), event.getY())){
                    // The first in-page point of a stroke decides which page it starts on.
                    if(firstFromLeft==false &&firstFromRight==false){
                        firstFromLeft = true;
                    }
                    
                    // Crossing from right to left closes the right-page stroke at this point in
                    // right-page coordinates. It then opens a left-page stroke at the previous
                    // point, which needs no shift because left-page coordinates equal container
                    // ones. This event then falls through to the gesture detector instead of being
                    // drawn.
                    if(firstFromRight){
                        drawingEventFunction.TouchUp(pageImageSection.get(rightCurrentSlice), event.getX()-leftparams.width, event.getY());
                        firstFromLeft = true;
                        firstFromRight = false;
                        if(leftCurrentSlice>=0){
                            drawingEventFunction.TouchDown(pageImageSection.get(leftCurrentSlice), preX, preY);
                        }
                    }else{
                        // drawOffsetX is shared global state set before delegating, so it is 0
                        // while the left page handles the event and the left width while the right
                        // page does.
                        preX = event.getX();
                        preY = event.getY();
                        Log.i(DEV, "isInLeft");
                        GlobalSetting.drawOffsetX = 0;
                        if(leftCurrentSlice>=0){
                            return drawingEventFunction.onTouch(pageImageSection.get(leftCurrentSlice), event);    
                        }   
                    }
                } else if(isInRight(event.getX(), event.getY())){
                    if(firstFromLeft==false &&firstFromRight==false){
                        firstFromRight = true;
                    }
                    Log.i(DEV, "isInRight");
                    // This mirrors the branch above. The left stroke ends at this point, and the
                    // right stroke starts at the previous point shifted by the left width; for
                    // example preX 590 with a 600-wide left page starts at -10.
                    if(firstFromLeft){
                        drawingEventFunction.TouchUp(pageImageSection.get(leftCurrentSlice), event.getX(), event.getY());
                        firstFromLeft = false;
                        firstFromRight = true;
                        if(rightCurrentSlice<Main.controller.SliceCount){
                            drawingEventFunction.TouchDown(pageImageSection.get(rightCurrentSlice), preX-leftparams.width, preY);
                        }
                    }else{
                        GlobalSetting.drawOffsetX = leftparams.width;
                        preX = event.getX();
                        preY = event.getY();
                        if(rightCurrentSlice<Main.controller.SliceCount){
                            return drawingEventFunction.onTouch(pageImageSection.get(rightCurrentSlice), event);    
                        }
                    }
                }
                // Leaving the pages ends the stroke on the page it was on and clears its flag, so
                // a later return into a page counts as a first point again.
                if(outRightBound(event.getX(), event.getY())){
                    if(firstFromRight){
                        drawingEventFunction.TouchUp(pageImageSection.get(rightCurrentSlice), event.getX()-leftparams.width, event.getY());
                        firstFromRight = false;
                    }
                }else if (outLeftBound(event.getX(), event.getY())) {
                    if(firstFromLeft){
                        drawingEventFunction.TouchUp(pageImageSection.get(leftCurrentSlice), event.getX(), event.getY());
                        firstFromLeft = false;
                    }
                }
            }else if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.erase){
                if(leftCurrentSlice>=0){
                    pageEraseEventFunction.get(leftCurrentSlice).TouchScroll(pageImageSection.get(leftCurrentSlice), event.getX(), event.getY());
                }
                if(rightCurrentSlice<Main.controller.SliceCount){
                    pageEraseEventFunction.get(rightCurrentSlice).TouchScroll(pageImageSection.get(rightCurrentSlice), event.getX()-leftparams.width, event.getY());
                }    
                return true;
            }            
            // Reached in draw mode after a crossing or out-of-bounds point, and in any other touch
            // state; the result is whatever the detector reports.
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * All gesture callbacks below do nothing, and those with a return value report the gesture
         * as unhandled.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {
            
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e) {
            
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
        
        
    }
}
