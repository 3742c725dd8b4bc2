/*
 * Hosts interactive content (a picture, scrolling pictures, a slide show or a rotation view) in
 * one slot of a board style, sizing it from the board's layout and from its attribute map. initial
 * must run before setSize, because it supplies the slot rectangle that setSize scales by the ratio
 * of the board's current pixel size to its design size. In edit mode, touches pass through
 * onInterceptTouchEvent or onTouchEvent into touchEvent. There they drive two-finger scaling and
 * rotating, long-press dragging, and dropping onto another slot to swap contents, and the
 * resulting geometry is written back into the attribute map. Two handlers place content once
 * loading finishes and show or hide a progress spinner, while delete, doSwitchInteractiveObject
 * and release tear down children and rewrite the board's comma-separated ID list.
 */
package jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyleObject;
import jalsanor.hamastars.ebook.GoEzB.View.EmbeddedObjectSettingView;
import jalsanor.hamastars.ebook.GoEzB.View.InteractiveObjectTypeSelectionView;
import jalsanor.hamastars.ebook.Interface.ActionObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 *  BoardStyle(已含外框)中的嵌入套件物件(FrameLayout)
 */


public class EmbeddedObject extends FrameLayout
        implements UserCreateObject, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * Kept so later code can create views (spinner, drag preview, dialogs); release sets it to
     * null.
     */
    private Context _context = null;
    /**
     * Self reference used by the anonymous Handler callbacks below, where this would mean the
     * callback.
     */
    private EmbeddedObject embeddedObject = null;
    private ProgressBar progressCircle = null;                         //嵌入套件讀取時的進度圈圈
    private GestureDetector gestureDetector = null;                    //手勢monitor

    /**
     * Only stored and returned through setShouldDelete and shouldDelete; nothing in this class
     * acts on it.
     */
    private boolean shouldDelete = false;
    /**
     * Null means the slot is empty. Keys read here are Identifier, FileNameList,
     * WidthRatioToBoard, HeightRatioToBoard, InBoardX, InBoardY and Rotation.
     */
    private HashMap<String, Object> attributeDictionary = null;        //嵌入套件要紀錄的屬性內容

    public InteractiveBoardStyleObject parentInteractiveBoardStyleObject = null;  //此嵌入套件所在BoardStyle
    public int indexOfParentBoard = 0;                                    //此嵌入套件在所在BoardStyle的編號
    /**
     * After initial this holds four values: x, y, width and height in board design units. setSize
     * reads indexes 2 and 3, so the two-element array from the constructor must be replaced first.
     */
    public int[] sizeAndLocation;
    public RelativeLayout maskFrame = null;                            //嵌入套件拖放時覆蓋的遮罩
    /**
     * The attribute map received from the slot this one swaps with; doSwitchInteractiveObject
     * moves it into attributeDictionary.
     */
    private HashMap<String, Object> switchedAttributeDictionary = null;
    //interactiveType
    public InteractiveType currentInteractiveType = InteractiveType.none;
    /**
     * releaseObject removes every child whose type differs from currentInteractiveType, so
     * normally only the matching one stays attached.
     */
    public PictureObject pictureObject = null;
    public PictureScrollObjectBase pictureScrollObjectPointer = null;  //不管是normal、looping、paging都用這個來做指向
    /**
     * The three concrete scroll variants; releaseObject clears all three whenever it clears the
     * shared pointer's type.
     */
    public PictureScrollObjectBase pictureScrollNormalObject = null;
    public PictureScrollLoopingObject pictureScrollLoopingObject = null;
    public PictureScrollPagingObject pictureScrollPagingObject = null;
    public SlideShowObject slideShowObject = null;
    public RotationObject rotationObject = null;
    //手勢判別
    private boolean isDrag = false;
    /**
     * Set when a second finger lands on a filled slot and cleared when any finger lifts;
     * ACTION_MOVE scales and rotates only while it is set.
     */
    private boolean isZoom = false;
    private int[] originalRelativeMiddlePoint = null;                    //點選兩指中間點的原始位置
    private int[] originalRelativeMiddlePointMargin = null;            //點選兩指中間點與物件左上角的相對關係(用於設定物件縮放位移)
    private int[] originalInteractiveObjectSize = null;                //物件原始尺寸
    private float originalDistanceOfPoints = 0;                        //物件縮放前兩指距離
    /**
     * Child rotation captured at pinch start; each move adds the wrapped angle change to this
     * value.
     */
    private float originalInteractiveObjectAngle = 0;
    private float interactiveObjectScaleRatio = 1.0f;                    //徒手縮放的比例
    private double currentAngleOfPoints = 0;                            //用於計算兩指角度差
    /**
     * Two-finger angle at pinch start; angleDiff is always measured from it, not from the previous
     * move.
     */
    private double originalPointsAngle = 0;
    private double angleDiff = 0;
    private int[] originalInteractiveObjectDragPoint = null;            //物件原始拖拉點座標



    /**
     * Builds a red, half-transparent mask covering the slot. It stays hidden until another slot is
     * dragged over this one, and the blue background marks the slot area.
     */
    public EmbeddedObject(Context context) {
        super(context);
        _context = context;
        embeddedObject = this;
        // Placeholder only; initial replaces it with the four-value rectangle from the board
        // style.
        sizeAndLocation = new int[2];
        // Because this class also implements OnDoubleTapListener, the detector reports double taps
        // and confirmed single taps to it as well.
        gestureDetector = new GestureDetector(context, this);
        originalRelativeMiddlePoint = new int[2];
        originalRelativeMiddlePointMargin = new int[2];
        originalInteractiveObjectSize = new int[2];
        originalInteractiveObjectDragPoint = new int[2];

        maskFrame = new RelativeLayout(_context);
        maskFrame.setBackgroundColor(Color.RED);
        maskFrame.setAlpha(0.5f);
        maskFrame.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(maskFrame, layoutParams);

        setBackgroundColor(Color.BLUE);
    }

    //設定所在BoardStyle與編號
    public void initial(int indexOfParentBoard, InteractiveBoardStyleObject parentInteractiveBoardStyleObject) {
        //根據Layout定義出個初始尺寸
        sizeAndLocation = InteractiveBoardStyle.getSelf().styleInfo.get(Integer.parseInt(parentInteractiveBoardStyleObject.getAttribute().get("StyleID").toString())).rectList.get(indexOfParentBoard);
        // The rectangle above is looked up by the board's StyleID attribute, parsed as an integer,
        // and by this slot's index. A missing or non-numeric StyleID throws before these fields
        // are set.
        this.parentInteractiveBoardStyleObject = parentInteractiveBoardStyleObject;
        this.indexOfParentBoard = indexOfParentBoard;
    }

    //依照BoardStyle的比率縮放自己
    public void setSize() {
        // Design-to-pixel factors. Example: a board laid out 600 px wide with design width 1200
        // gives widthRatio 0.5, so a slot rect with x 100 and width 400 becomes leftMargin 50 and
        // width 200.
        float widthRatio = (float) parentInteractiveBoardStyleObject.getLayoutParams().width / parentInteractiveBoardStyleObject.interactiveBoardStyleInfo.size[0];
        float heightRatio = (float) parentInteractiveBoardStyleObject.getLayoutParams().height / parentInteractiveBoardStyleObject.interactiveBoardStyleInfo.size[1];
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (sizeAndLocation[2] * widthRatio), (int) (sizeAndLocation[3] * heightRatio));
        params.leftMargin = (int) (sizeAndLocation[0] * widthRatio);
        params.topMargin = (int) (sizeAndLocation[1] * heightRatio);

        // The slot's params must be set first, because the child margins below subtract this
        // slot's new leftMargin and topMargin.
        setLayoutParams(params);
        //若存在有XML資訊的話就直接縮放背後物件
        if (attributeDictionary != null && attributeDictionary.containsKey("WidthRatioToBoard")) {
            // Child size is the stored fraction of the board's pixel size. Its position is the
            // stored design coordinate scaled to pixels, minus the slot offset, so it becomes
            // relative to this slot. Example: InBoardX 300, widthRatio 0.5 and slot leftMargin 50
            // give a child leftMargin of 100.
            params = new FrameLayout.LayoutParams((int) (Float.parseFloat(attributeDictionary.get("WidthRatioToBoard").toString()) * parentInteractiveBoardStyleObject.getLayoutParams().width), (int) (Float.parseFloat(attributeDictionary.get("HeightRatioToBoard").toString()) * parentInteractiveBoardStyleObject.getLayoutParams().height));
            params.leftMargin = (int) ((Float.parseFloat(getAttribute().get("InBoardX").toString()) * widthRatio) - ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin);
            params.topMargin = (int) ((Float.parseFloat(getAttribute().get("InBoardY").toString()) * heightRatio) - ((FrameLayout.LayoutParams) getLayoutParams()).topMargin);
            // Right and bottom margins get the same extreme negative value that every child
            // placement in this class uses.
            params.rightMargin = -2147483647;
            params.bottomMargin = -2147483647;

            // Each existing child gets the params; the scroll child goes through setSize on the
            // shared pointer rather than through setLayoutParams.
            if(pictureObject != null)
                pictureObject.setLayoutParams(params);
            if(pictureScrollObjectPointer != null)
                pictureScrollObjectPointer.setSize(params);
            if(slideShowObject != null)
                slideShowObject.setLayoutParams(params);
            if(rotationObject != null)
                rotationObject.setLayoutParams(params);
        }
    }

    public void startAction() {
        // Forwards startAction to each direct child implementing ActionObject, in child order; the
        // mask and spinner are skipped unless they implement it.
        for(int i=0 ; i<getChildCount() ; i++) {
            if(getChildAt(i) instanceof ActionObject) {
                ((ActionObject)getChildAt(i)).startAction();
            }
        }
    }

    public void stopAction() {
        // Same walk over the direct children as startAction, calling stopAction instead.
        for(int i=0 ; i<getChildCount() ; i++) {
            if(getChildAt(i) instanceof ActionObject) {
                ((ActionObject)getChildAt(i)).stopAction();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Intercepts the event, so that onTouchEvent handles it, when the slot is empty, holds a
        // plain picture, is in any two-finger move, or is being dragged. Otherwise the child keeps
        // the event, but touchEvent still runs here so pointer state stays tracked; its result is
        // ignored.
        if(currentInteractiveType.equals(InteractiveType.none) || currentInteractiveType.equals(InteractiveType.picture) ||
                (event.getPointerCount() == 2 && (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) || isDrag)
            return true;
        else {
            touchEvent(event);
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called for every touch event, not just taps, and its false result is discarded; the real
        // result comes from touchEvent.
        performClick();
        return touchEvent(event);
    }

    private boolean touchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Masking the action makes pointer-down and pointer-up match whichever finger index caused
        // them.
        switch (action & MotionEvent.ACTION_MASK) {
            // Nothing is recorded on the first finger; the gesture detector at the end still
            // receives the event.
            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Scaling and rotating exist only in edit mode.
                if (!GlobalSetting.isEditBook)
                    break;
                // A second finger ends any running drag, hiding masks and the drag preview.
                stopDrag();
                // An empty slot has no child to scale.
                if(currentInteractiveType.equals(InteractiveType.none) || isDrag)
                    break;
                isZoom = true;
                //纪录两个finger之间的距离
                originalDistanceOfPoints = (float) Utility.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                //记录第一个finger和第二个finger中间点
                originalRelativeMiddlePoint[0] = (int) ((event.getX(0) + event.getX(1)) / 2);
                originalRelativeMiddlePoint[1] = (int) ((event.getY(0) + event.getY(1)) / 2);
                // Snapshots the active child's size, the offset of the pinch midpoint from the
                // child's top-left, and its rotation. Every later move recomputes from this
                // snapshot instead of from the previous move.
                if (currentInteractiveType.equals(InteractiveType.picture)) {
                    originalInteractiveObjectSize[0] = pictureObject.getLayoutParams().width;
                    originalInteractiveObjectSize[1] = pictureObject.getLayoutParams().height;
                    originalRelativeMiddlePointMargin[0] = originalRelativeMiddlePoint[0] - ((FrameLayout.LayoutParams) pictureObject.getLayoutParams()).leftMargin;
                    originalRelativeMiddlePointMargin[1] = originalRelativeMiddlePoint[1] - ((FrameLayout.LayoutParams) pictureObject.getLayoutParams()).topMargin;
                    originalInteractiveObjectAngle = pictureObject.getRotation();
                }
                else if (currentInteractiveType.equals(InteractiveType.scroll)) {
                    originalInteractiveObjectSize[0] = pictureScrollObjectPointer.getLayoutParams().width;
                    originalInteractiveObjectSize[1] = pictureScrollObjectPointer.getLayoutParams().height;
                    originalRelativeMiddlePointMargin[0] = originalRelativeMiddlePoint[0] - ((FrameLayout.LayoutParams) pictureScrollObjectPointer.getLayoutParams()).leftMargin;
                    originalRelativeMiddlePointMargin[1] = originalRelativeMiddlePoint[1] - ((FrameLayout.LayoutParams) pictureScrollObjectPointer.getLayoutParams()).topMargin;
                    originalInteractiveObjectAngle = pictureScrollObjectPointer.getRotation();
                }
                else if (currentInteractiveType.equals(InteractiveType.slideShow)) {
                    originalInteractiveObjectSize[0] = slideShowObject.getLayoutParams().width;
                    originalInteractiveObjectSize[1] = slideShowObject.getLayoutParams().height;
                    originalRelativeMiddlePointMargin[0] = originalRelativeMiddlePoint[0] - ((FrameLayout.LayoutParams) slideShowObject.getLayoutParams()).leftMargin;
                    originalRelativeMiddlePointMargin[1] = originalRelativeMiddlePoint[1] - ((FrameLayout.LayoutParams) slideShowObject.getLayoutParams()).topMargin;
                    originalInteractiveObjectAngle = slideShowObject.getRotation();
                }
                else if (currentInteractiveType.equals(InteractiveType.rotation)) {
                    originalInteractiveObjectSize[0] = rotationObject.getLayoutParams().width;
                    originalInteractiveObjectSize[1] = rotationObject.getLayoutParams().height;
                    originalRelativeMiddlePointMargin[0] = originalRelativeMiddlePoint[0] - ((FrameLayout.LayoutParams) rotationObject.getLayoutParams()).leftMargin;
                    originalRelativeMiddlePointMargin[1] = originalRelativeMiddlePoint[1] - ((FrameLayout.LayoutParams) rotationObject.getLayoutParams()).topMargin;
                    originalInteractiveObjectAngle = rotationObject.getRotation();
                }
                //計算兩點間的角度，以方便計算角度差
                currentAngleOfPoints = Utility.getAngle(new Point((int) event.getX(0), (int) event.getY(0)), new Point((int) event.getX(1), (int) event.getY(1)));
                // The start angle equals the current one, so angleDiff begins at zero.
                originalPointsAngle = currentAngleOfPoints;
                angleDiff = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving and dragging slots is edit-only, like pinching.
                if (!GlobalSetting.isEditBook)
                    break;
                // A drag moves only the board's translucent preview; the slot itself stays in
                // place until the finger is lifted.
                if(isDrag) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.getLayoutParams().width, parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.getLayoutParams().height);
                    // Preview left equals the slot leftMargin plus raw finger travel since the
                    // long press. Example: slot at 40, press at raw X 200 and finger now at 260
                    // gives 100.
                    params.leftMargin = (int) (((FrameLayout.LayoutParams)getLayoutParams()).leftMargin + event.getRawX() - originalInteractiveObjectDragPoint[0]);
                    params.topMargin =  (int) (((FrameLayout.LayoutParams)getLayoutParams()).topMargin + event.getRawY() - originalInteractiveObjectDragPoint[1]);
                    params.rightMargin = -2147483647;
                    params.bottomMargin = -2147483647;
                    parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.setLayoutParams(params);

                    // Hit-tests the other slots. The finger position plus this slot's margins
                    // gives board coordinates, which are checked inclusively against each slot's
                    // rectangle; each slot visited has its mask hidden, and the first one
                    // containing the point shows its mask on top and ends the loop.
                    for (int i=0 ; i<parentInteractiveBoardStyleObject.embeddedObjectList.size() ; i++) {
                        if (equals(parentInteractiveBoardStyleObject.embeddedObjectList.get(i)))
                            continue;
                        parentInteractiveBoardStyleObject.embeddedObjectList.get(i).maskFrame.setVisibility(GONE);
                        FrameLayout.LayoutParams embeddedObjectParams = (FrameLayout.LayoutParams)parentInteractiveBoardStyleObject.embeddedObjectList.get(i).getLayoutParams();
                        if (embeddedObjectParams.topMargin <= event.getY() + ((FrameLayout.LayoutParams)getLayoutParams()).topMargin && event.getY() + ((FrameLayout.LayoutParams)getLayoutParams()).topMargin <= embeddedObjectParams.topMargin + embeddedObjectParams.height
                                && embeddedObjectParams.leftMargin <= event.getX() + ((FrameLayout.LayoutParams)getLayoutParams()).leftMargin && event.getX() + ((FrameLayout.LayoutParams)getLayoutParams()).leftMargin <= embeddedObjectParams.leftMargin + embeddedObjectParams.width) {
                            parentInteractiveBoardStyleObject.embeddedObjectList.get(i).maskFrame.setVisibility(VISIBLE);
                            parentInteractiveBoardStyleObject.embeddedObjectList.get(i).maskFrame.bringToFront();
                            break;
                        }
                    }
                }
                else {
                    // Zoom continues only while exactly two pointers are down; moves with more
                    // fingers are ignored.
                    if (isZoom)  {
                        if (event.getPointerCount() == 2) {
                            currentAngleOfPoints = Utility.getAngle(new Point((int) event.getX(0), (int) event.getY(0)), new Point((int) event.getX(1), (int) event.getY(1)));
                            // The angle change wraps into 0 to 360. Example: going from 350 to 10
                            // degrees gives -340, plus 360 gives 20, and 20 mod 360 stays 20.
                            angleDiff = currentAngleOfPoints - originalPointsAngle;
                            angleDiff = (angleDiff + 360) % 360;
                            // Scale is the current finger spread over the spread at pinch start.
                            // Example: fingers 100 px apart at start and 150 px now give 1.5, so a
                            // 200 by 100 child becomes 300 by 150.
                            interactiveObjectScaleRatio = (float) Utility.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / originalDistanceOfPoints;
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (originalInteractiveObjectSize[0] * interactiveObjectScaleRatio), (int) (originalInteractiveObjectSize[1] * interactiveObjectScaleRatio));
                            // Places the child so the pinch midpoint keeps its scaled offset into
                            // it: left equals the current midpoint X minus the original offset
                            // times the ratio. Example: an offset of 40 at ratio 1.5 with the
                            // midpoint at 200 gives 140.
                            layoutParams.leftMargin = (int) ((event.getX(0) + event.getX(1)) / 2 - originalRelativeMiddlePointMargin[0] * interactiveObjectScaleRatio);
                            layoutParams.topMargin = (int) ((event.getY(0) + event.getY(1)) / 2 - originalRelativeMiddlePointMargin[1] * interactiveObjectScaleRatio);
                            layoutParams.rightMargin = -2147483647;
                            layoutParams.bottomMargin = -2147483647;
                            // Applies the size, position and wrapped rotation to whichever child
                            // matches the current type; scroll again uses setSize.
                            if (currentInteractiveType.equals(InteractiveType.picture)) {
                                pictureObject.setLayoutParams(layoutParams);
                                pictureObject.setRotation((originalInteractiveObjectAngle + (float)angleDiff + 360) % 360);
                            }
                            else if (currentInteractiveType.equals(InteractiveType.scroll)) {
                                pictureScrollObjectPointer.setSize(layoutParams);
                                pictureScrollObjectPointer.setRotation((originalInteractiveObjectAngle + (float)angleDiff + 360) % 360);
                            }
                            else if (currentInteractiveType.equals(InteractiveType.slideShow)) {
                                slideShowObject.setLayoutParams(layoutParams);
                                slideShowObject.setRotation((originalInteractiveObjectAngle + (float)angleDiff + 360) % 360);
                            }
                            else if (currentInteractiveType.equals(InteractiveType.rotation)) {
                                rotationObject.setLayoutParams(layoutParams);
                                rotationObject.setRotation((originalInteractiveObjectAngle + (float)angleDiff + 360) % 360);
                            }
                            // Same design-to-pixel factors as setSize, needed to convert the new
                            // position back to design units.
                            float widthRatio = (float) parentInteractiveBoardStyleObject.getLayoutParams().width / parentInteractiveBoardStyleObject.interactiveBoardStyleInfo.size[0];
                            float heightRatio = (float) parentInteractiveBoardStyleObject.getLayoutParams().height / parentInteractiveBoardStyleObject.interactiveBoardStyleInfo.size[1];
                            // Persists the gesture result so setSize and the load handler can
                            // rebuild it at any board size. InBoardX and InBoardY are the child's
                            // top-left in board pixels divided by the ratio, and the two size
                            // ratios are fractions of the board's pixel size.
                            attributeDictionary.put("Rotation", (originalInteractiveObjectAngle + (float)angleDiff + 360) % 360);
                            //viewSize相對在Board上的位置(比例縮放前的實際縮放)
                            attributeDictionary.put("InBoardX", (((FrameLayout.LayoutParams)getLayoutParams()).leftMargin + layoutParams.leftMargin)/widthRatio);
                            attributeDictionary.put("InBoardY", (((FrameLayout.LayoutParams)getLayoutParams()).topMargin + layoutParams.topMargin)/heightRatio);
                            //viewSize相對在board上的縮放比例
                            attributeDictionary.put("WidthRatioToBoard", (float) layoutParams.width / parentInteractiveBoardStyleObject.getLayoutParams().width);
                            attributeDictionary.put("HeightRatioToBoard", (float) layoutParams.height / parentInteractiveBoardStyleObject.getLayoutParams().height);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one finger ends both zoom and drag, even if two fingers remain down.
                isZoom = false;
                stopDrag();
                break;
            case MotionEvent.ACTION_UP:

                // A drag released over another slot swaps the two slots' contents; the drop point
                // is hit-tested the same way as during the move.
                if(isDrag) {
                    for(int i=0 ; i<parentInteractiveBoardStyleObject.embeddedObjectList.size() ; i++) {
                        if (equals(parentInteractiveBoardStyleObject.embeddedObjectList.get(i))) {
                            continue;
                        }
                        FrameLayout.LayoutParams embeddedObjectParams = (FrameLayout.LayoutParams)parentInteractiveBoardStyleObject.embeddedObjectList.get(i).getLayoutParams();
                        if(embeddedObjectParams.topMargin <= event.getY() + ((FrameLayout.LayoutParams)getLayoutParams()).topMargin && event.getY() + ((FrameLayout.LayoutParams)getLayoutParams()).topMargin <= embeddedObjectParams.topMargin + embeddedObjectParams.height
                                && embeddedObjectParams.leftMargin <= event.getX() + ((FrameLayout.LayoutParams)getLayoutParams()).leftMargin && event.getX() + ((FrameLayout.LayoutParams)getLayoutParams()).leftMargin <= embeddedObjectParams.leftMargin + embeddedObjectParams.width) {

                            EmbeddedObject anotherBoardObject = parentInteractiveBoardStyleObject.embeddedObjectList.get(i);
                            // Rebuilds the board's comma-separated EmbeddedObjectIDList with the
                            // two identifiers exchanged. Example: A,B,C with this slot at index 0
                            // and the target at index 2 gives C,B,A. If the target is empty, this
                            // slot's position becomes a single space.
                            String[] embeddedObjectIDList = parentInteractiveBoardStyleObject.getAttribute().get("EmbeddedObjectIDList").toString().split(",");
                            String newEmbeddedObjectIDList = "";
                            for(int j=0 ; j<embeddedObjectIDList.length ; j++) {
                                if(j>0)
                                    newEmbeddedObjectIDList += ",";
                                if(j==indexOfParentBoard) {
                                    if(anotherBoardObject.getAttribute() == null) {
                                        newEmbeddedObjectIDList += " ";
                                        continue;
                                    }
                                    else
                                        newEmbeddedObjectIDList += anotherBoardObject.getIdentifier();
                                }
                                else if(j == anotherBoardObject.indexOfParentBoard) {
                                    newEmbeddedObjectIDList += getIdentifier();
                                }
                                else {
                                    newEmbeddedObjectIDList += embeddedObjectIDList[j];
                                }
                            }
                            parentInteractiveBoardStyleObject.getAttribute().put("EmbeddedObjectIDList", newEmbeddedObjectIDList);

                            // Both incoming maps are assigned before either reload, because
                            // doSwitchInteractiveObject overwrites attributeDictionary, and the
                            // second call must still receive this slot's original map.
                            switchedAttributeDictionary = anotherBoardObject.attributeDictionary;
                            anotherBoardObject.switchedAttributeDictionary = attributeDictionary;
                            doSwitchInteractiveObject(anotherBoardObject);
                            anotherBoardObject.doSwitchInteractiveObject(this);
                            break;
                        }
                    }
                }

                // Every final finger-up ends zoom and drag, hiding masks and the preview.
                isZoom = false;
                stopDrag();
                break;
            default:
                break;
        }
        // Every event also reaches the gesture detector, which raises the long press, tap and
        // double-tap callbacks below; its answer becomes the return value.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // In edit mode, a long press on a filled slot starts a drag. It records the raw press
        // point as the drag origin and shows a translucent snapshot of the slot over it.
        if (GlobalSetting.isEditBook) {
            if(currentInteractiveType.equals(InteractiveType.none))
                return;
            isDrag = true;
            isZoom = false;
            originalInteractiveObjectDragPoint[0] = (int)(event.getRawX());
            originalInteractiveObjectDragPoint[1] = (int)(event.getRawY());

            // The preview frame is created once per board and reused. A later long press recycles
            // the previous snapshot bitmap before setting a new one.
            if(parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject == null) {
                FrameLayout emptyLayout = new FrameLayout(_context);
                emptyLayout.setBackgroundColor(Color.LTGRAY);
                emptyLayout.setAlpha(0.6f);

                parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject = new FrameLayout(_context);
                parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.setAlpha(0.7f);
                parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.addView(emptyLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                parentInteractiveBoardStyleObject.addView(parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject);
            }
            else if(parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.getBackground() != null
                    && ((BitmapDrawable)parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.getBackground()).getBitmap() != null) {
                ((BitmapDrawable) parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.getBackground()).getBitmap().recycle();
            }
            // The preview starts exactly over this slot, with the same size and margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getLayoutParams().width, getLayoutParams().height);
            params.leftMargin = ((FrameLayout.LayoutParams)getLayoutParams()).leftMargin;
            params.topMargin = ((FrameLayout.LayoutParams)getLayoutParams()).topMargin;
            parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.setLayoutParams(params);
            // The slot's current look, captured in RGB_565 by Utility.getScreenshot, becomes the
            // preview background.
            parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.setBackground(new BitmapDrawable(null, Utility.getScreenshot(this, null, Bitmap.Config.RGB_565)));
            parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // In edit mode, a confirmed single tap on an empty slot shows the shared type-selection
        // view. The view is created with this slot and added to the main layout only when it does
        // not exist yet.
        if (GlobalSetting.isEditBook && currentInteractiveType.equals(InteractiveType.none)) {
            if(Main.controller.goezbController.interactiveObjectTypeSelectionView == null) {
                Main.controller.goezbController.interactiveObjectTypeSelectionView = new InteractiveObjectTypeSelectionView(_context, this);
                Main.mainLayout.addView(Main.controller.goezbController.interactiveObjectTypeSelectionView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            Main.controller.goezbController.interactiveObjectTypeSelectionView.show();
        }
        // Returning false leaves the tap unconsumed.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // A double tap on an empty slot only creates the selection view if it is missing, without
        // showing it. On a filled slot it records this slot as the controller's current one,
        // creates the settings view if needed, and shows it.
        if (GlobalSetting.isEditBook) {
            if (currentInteractiveType.equals(InteractiveType.none)) {
                if (Main.controller.goezbController.interactiveObjectTypeSelectionView == null) {
                    Main.controller.goezbController.interactiveObjectTypeSelectionView = new InteractiveObjectTypeSelectionView(_context, this);
                    Main.mainLayout.addView(Main.controller.goezbController.interactiveObjectTypeSelectionView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            else {
                Main.controller.goezbController.currentEmbeddedObject = this;
                if (Main.controller.goezbController.embeddedObjectSettingView == null) {
                    Main.controller.goezbController.embeddedObjectSettingView = new EmbeddedObjectSettingView(_context);
                    Main.controller.dialogView.add(Main.controller.goezbController.embeddedObjectSettingView);
                    Main.mainLayout.addView(Main.controller.goezbController.embeddedObjectSettingView , new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    Main.controller.dialogView.add(Main.controller.goezbController.embeddedObjectSettingView);
                }
                Main.controller.goezbController.embeddedObjectSettingView.show();
            }
        }
        return false;
    }

    @Override
    public boolean performClick() {
        // Runs the normal click handling but always reports false.
        super.performClick();
        return false;
    }

    private void stopDrag() {
        // Only an active drag hides every slot's mask, this one's included, and the board's
        // preview; isDrag is cleared either way.
        if(isDrag) {
            for (int i=0 ; i<parentInteractiveBoardStyleObject.embeddedObjectList.size() ; i++)
                parentInteractiveBoardStyleObject.embeddedObjectList.get(i).maskFrame.setVisibility(GONE);
            parentInteractiveBoardStyleObject.alphaDraggedInteractiveObject.setVisibility(GONE);
        }
        isDrag = false;
    }

    public void delete() {
        // An empty slot has no files or list entries to remove.
        if(attributeDictionary == null)
            return;
        // Each name in the comma-separated FileNameList is resolved under the resource directory
        // and queued on the controller for later deletion; nothing is deleted here.
        String rootPath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
        String[] fileNameList = getFileNameList();
        for (int i=0 ; i<fileNameList.length ; i++) {
            File file = new File(rootPath + fileNameList[i]);
            Main.controller.shouldBeDeletedExternalFileList.add(file);
        }

        // Removes this slot and its map from the image section's lists; this happens before the
        // map is cleared, while it still matches its stored copy.
        Main.controller.imageSection.whiteBoardObjectList.remove(this);
        Main.controller.imageSection.whiteboardObjectDictionaryArray.remove(getAttribute());
        // With the type set to none, releaseObject removes every child type.
        currentInteractiveType = InteractiveType.none;
        releaseObject();
        // Clears the map in place, so every other reference to the same map sees it empty, then
        // drops this slot's reference.
        getAttribute().clear();
        setAttributeDictionary(null);

        //EmbeddedObjectIDList
        String[] embeddedObjectIDList = parentInteractiveBoardStyleObject.getAttribute().get("EmbeddedObjectIDList").toString().split(",");
        String newEmbeddedObjectIDList = "";
        for (int i=0 ; i<embeddedObjectIDList.length ; i++) {
            if (i>0)
                newEmbeddedObjectIDList += ",";
            if (i == indexOfParentBoard)
                newEmbeddedObjectIDList += " ";
            else
                newEmbeddedObjectIDList += embeddedObjectIDList[i];
        }
        parentInteractiveBoardStyleObject.getAttribute().put("EmbeddedObjectIDList", newEmbeddedObjectIDList);
    }

    public void doSwitchInteractiveObject(EmbeddedObject anotherBoardObject) {
        // The type none makes releaseObject remove every child before new content loads.
        currentInteractiveType = InteractiveType.none;
        releaseObject();
        // Keeps userCreateObjectList in step with whether this slot will hold content: a slot
        // going from empty to filled is added once, and one becoming empty is removed. If both
        // maps are null, the add and the removal cancel out.
        if (attributeDictionary == null) {
            if (!Main.controller.imageSection.userCreateObjectList.contains(this))
                Main.controller.imageSection.userCreateObjectList.add(this);
        }
        if (switchedAttributeDictionary == null) {
            if (Main.controller.imageSection.userCreateObjectList.contains(this))
                Main.controller.imageSection.userCreateObjectList.remove(this);
        }
        // Adopts the incoming map; for a swap it is the other slot's former map.
        attributeDictionary = switchedAttributeDictionary;
        if(attributeDictionary != null) {
            // Setting WidthRatioToBoard to 0 makes the load handler refit the content into this
            // slot's rectangle instead of reusing the other slot's stored placement.
            attributeDictionary.put("WidthRatioToBoard", 0);
            Main.controller.goezbController.embeddedObjectController.loadEmbeddedObjectyXML(this);
        }
    }

    public String[] getFileNameList() {
        // Splits the FileNameList attribute on commas; it needs a non-null map that holds that
        // key.
        return attributeDictionary.get("FileNameList").toString().split(",");
    }

    public void releaseObject() {
        // Removes each child whose type differs from currentInteractiveType. The picture child is
        // removed only when its background is a bitmap drawable that still has a bitmap, which is
        // recycled first.
        if (!currentInteractiveType.equals(InteractiveType.picture) && pictureObject != null) {
            if(pictureObject.getBackground() != null && ((BitmapDrawable) pictureObject.getBackground()).getBitmap()!=null) {
                ((BitmapDrawable) pictureObject.getBackground()).getBitmap().recycle();
                removeView(pictureObject);
                pictureObject = null;
            }
        }
        // For scroll, the shared pointer is released and removed, and all three variant fields are
        // cleared whether or not the pointer was set.
        if (!currentInteractiveType.equals(InteractiveType.scroll)) {
            if(pictureScrollObjectPointer != null) {
                pictureScrollObjectPointer.release();
                removeView(pictureScrollObjectPointer);
                pictureScrollObjectPointer = null;
            }
            pictureScrollNormalObject = null;
            pictureScrollLoopingObject = null;
            pictureScrollPagingObject = null;
        }
        if (!currentInteractiveType.equals(InteractiveType.slideShow) && slideShowObject != null) {
            slideShowObject.release();
            removeView(slideShowObject);
            slideShowObject = null;
        }
        if (!currentInteractiveType.equals(InteractiveType.rotation) && rotationObject != null) {
            rotationObject.release();
            removeView(rotationObject);
            rotationObject = null;
        }
    }

    public void release() {
        // Final teardown. After the references are dropped, the type reset to none lets
        // releaseObject remove every child, and removeAllViews detaches the rest, including the
        // mask. Touch and sizing methods read these fields, so they must not run after this.
        _context = null;
        progressCircle = null;
        parentInteractiveBoardStyleObject = null;
        maskFrame = null;
        sizeAndLocation = null;
        gestureDetector = null;
        originalRelativeMiddlePoint = null;
        originalRelativeMiddlePointMargin = null;
        originalInteractiveObjectSize = null;
        originalInteractiveObjectDragPoint = null;
        switchedAttributeDictionary = null;
        currentInteractiveType = InteractiveType.none;

        releaseObject();
        removeAllViews();
    }

    //嵌入套件讀取完成後依照BoardStyle設定尺寸與位置
    public Handler objectLoadedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A slot released before loading finished has no board, and the message is dropped.
            // The message carries the child type in what and the loaded content width and height
            // in arg1 and arg2.
            if(parentInteractiveBoardStyleObject == null)
                return true;
            float widthRatio = (float)parentInteractiveBoardStyleObject.getLayoutParams().width / parentInteractiveBoardStyleObject.interactiveBoardStyleInfo.size[0];
            float heightRatio = (float)parentInteractiveBoardStyleObject.getLayoutParams().height / parentInteractiveBoardStyleObject.interactiveBoardStyleInfo.size[1];

            FrameLayout.LayoutParams params;
            // The slot is made visible before its content is placed.
            embeddedObject.setVisibility(VISIBLE);
            //WidthRatioToBoard為0時依讀取的尺寸重新計算位置與比例
            if (embeddedObject.attributeDictionary.get("WidthRatioToBoard").toString().equals("0")) {
                // Fits the content to the slot with its aspect ratio kept, using the larger scale
                // factor so it covers the slot, centered, with the overflow split evenly. Example:
                // slot 400 by 300 and content 200 by 200 give ratios 2 and 1.5, so the content
                // becomes 400 by 400 with margins 0 and -50.
                float maxRatio = Math.max((float)embeddedObject.getLayoutParams().width / msg.arg1, (float)embeddedObject.getLayoutParams().height / msg.arg2);
                params = new FrameLayout.LayoutParams((int)(msg.arg1 * maxRatio), (int)(msg.arg2 * maxRatio));
                params.leftMargin = (embeddedObject.getLayoutParams().width - params.width) / 2;
                params.topMargin = (embeddedObject.getLayoutParams().height - params.height) / 2;
                params.rightMargin = -2147483647;
                params.bottomMargin = -2147483647;
                // Stores the fitted placement in board-design units, so later setSize calls and
                // the other branch reproduce it.
                embeddedObject.getAttribute().put("InBoardX", (((FrameLayout.LayoutParams)embeddedObject.getLayoutParams()).leftMargin + params.leftMargin) / widthRatio);
                embeddedObject.getAttribute().put("InBoardY", (((FrameLayout.LayoutParams)embeddedObject.getLayoutParams()).topMargin + params.topMargin) / heightRatio);
                embeddedObject.getAttribute().put("WidthRatioToBoard", (float) params.width / parentInteractiveBoardStyleObject.getLayoutParams().width);
                embeddedObject.getAttribute().put("HeightRatioToBoard", (float) params.height / parentInteractiveBoardStyleObject.getLayoutParams().height);
            }
            else {
                // Restores the stored placement with the same conversion that setSize uses.
                params = new FrameLayout.LayoutParams((int)(Float.parseFloat(embeddedObject.getAttribute().get("WidthRatioToBoard").toString()) * parentInteractiveBoardStyleObject.getLayoutParams().width), (int)(Float.parseFloat(embeddedObject.getAttribute().get("HeightRatioToBoard").toString()) * parentInteractiveBoardStyleObject.getLayoutParams().height));
                params.leftMargin = (int)((Float.parseFloat(embeddedObject.getAttribute().get("InBoardX").toString()) * widthRatio) - ((FrameLayout.LayoutParams) embeddedObject.getLayoutParams()).leftMargin);
                params.topMargin = (int)((Float.parseFloat(embeddedObject.getAttribute().get("InBoardY").toString()) * heightRatio) - ((FrameLayout.LayoutParams) embeddedObject.getLayoutParams()).topMargin);
                params.rightMargin = -2147483647;
                params.bottomMargin = -2147483647;
            }
            // msg.what picks the child. With 1 the picture shows its first loaded image, 2 makes
            // the scroll child parse its XML and load images, and 3 and 4 make the slide show or
            // rotation parse XML and start playing. Any other value only makes the slot visible
            // and may update the stored placement.
            switch (msg.what) {
                case 1:
                    pictureObject.setLayoutParams(params);
                    pictureObject.setBackground(new BitmapDrawable(null, pictureObject.imageList.get(0)));
                    break;
                case 2:
                    pictureScrollObjectPointer.setLayoutParams(params);
                    pictureScrollObjectPointer.parseXml();
                    pictureScrollObjectPointer.loadImages();
                    break;
                case 3:
                    slideShowObject.setLayoutParams(params);
                    slideShowObject.parseXml();
                    slideShowObject.startPlay();
                    break;
                case 4:
                    rotationObject.setLayoutParams(params);
                    rotationObject.parseXml();
                    rotationObject.startPlay();
                    break;
            }
            return true;
        }
    });



    public Handler progressDialogHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // what 1 shows the spinner, creating it and adding it to this slot the first time;
            // what 0 hides it.
            switch (msg.what) {
                case 0:
                    progressCircle.setVisibility(GONE);
                    break;
                case 1:
                    if (progressCircle == null) {
                        progressCircle = new ProgressBar(_context, null, android.R.attr.progressBarStyleInverse);
                        embeddedObject.addView(progressCircle);
                    }
                    progressCircle.setVisibility(VISIBLE);
                    break;
            }

            return true;
        }

    });

    @Override
    public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
        // Stores the caller's map itself, so later puts here, such as from gestures, change the
        // caller's map too.
        this.attributeDictionary =  attributeDictionary;
    }

    @Override
    public HashMap<String, Object> getAttribute() {
        return attributeDictionary;
    }

    @Override
    public boolean shouldDelete() {
        return shouldDelete;
    }

    @Override
    public void setShouldDelete(boolean bool) {
        shouldDelete = bool;
    }

    @Override
    public String getIdentifier() {
        // Needs a map with an Identifier entry; used when rebuilding the board's ID list.
        return attributeDictionary.get("Identifier").toString();
    }

    /**
     * The remaining interface and gesture callbacks do nothing or return fixed values.
     */
    @Override
    public void setXFileName(String fileName) {}
    @Override
    public String getXFileName() {
        return null;
    }
    @Override
    public void hitTest(Rect rect) {}
    @Override
    public void erase() {}
    @Override
    public void cancleDelete() {}
    @Override
    public boolean deleteAsk() {
        return false;
    }
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets the detector keep following the gesture so it can report
        // long presses and taps.
        return true;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    @Override
    public void onShowPress(MotionEvent e) {}
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * none marks an empty slot; each other value names the child that releaseObject keeps
     * attached.
     */
    public enum InteractiveType {
        none,
        picture,
        scroll,
        slideShow,
        rotation
    }
}
