/*
 * Shows a picture as a cover the user wipes away with a finger, and in edit mode lets the user
 * pinch to scale and rotate it, long-press to drag it and tap to open layer controls. Placement is
 * kept as fractions of the parent size: parseXml reads them from the attribute map, and reScaling
 * turns them back into pixel margins. The first reScaling call also builds the cover bitmap at
 * that size. Each stroke is a path in view coordinates that the inner drawing view maps into the
 * cover's initial-size coordinates and clears there. A finished stroke is sent as a point string
 * to other screens, and startSync replays such a string.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.SyncAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Callers set the attribute map and imageSection, and call setOutXY if needed, before initial.
 * They then call reScaling before the first draw, because onDraw needs the cover bitmap that
 * reScaling creates.
 */
public class ErasingPictureObject extends RelativeLayout implements View.OnTouchListener,
        UserCreateObject, ScaleAbleObject, ReleaseAbleObject, SyncAbleObject, LayerAbleChangedObject, WhiteboardObject,
        GestureDetector.OnGestureListener {

    /**
     * Tag passed to every debug log call in this class.
     */
    final String DEV = "ErasingPictureObject";
	protected HashMap<String, Object> attributeDictionary;
    /**
     * Reference to this object, used from the touch code to request layout and to hand the object
     * to the layer change view.
     */
    private ErasingPictureObject erasingPictureObject = null;
	
	/**
	 * Cover bitmap, kept at the size recorded on the first reScaling call; erased pixels stay
	 * cleared in it until restore rebuilds it.
	 */
	private Bitmap mBitmap;
	private Canvas mCanvas;
	
	private Paint mPaint;
	private Path mPath;
	
	/**
	 * The current stroke mapped by revMatrix into the cover bitmap's coordinates, refilled on each
	 * draw.
	 */
	private Path transformedPath;
	Bitmap bm;
	/**
	 * A new curve segment is added only once the finger has moved at least 4 px on either axis
	 * since the last kept point.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private float mX,mY;
	
    private static final int ZOOM = 1;
    private static final int ERASING = 2;
    private static final int DRAG = 3;
    private static final int NONE = 0;

    public RelativeLayout.LayoutParams layoutParams;
    public int parentWidth=0;
    public int parentHeight=0;
    protected String patheffectname;
    public Bitmap backgroundBitmap;
    public int isPartialBackground=0;
    public int page;
    public String identifier;
    public ImageSection imageSection;

    private boolean shouldDelete = false;

    private List<Float> touchedPointXList = null;
    private List<Float> touchedPointYList = null;

    private int SCREEN_W;
    private int SCREEN_H;
    private int INIT_SCREEN_W;
    private int INIT_SCREEN_H;
    /**
     * matrix stretches the initial-size cover to the current size; revMatrix is its inverse scale,
     * mapping view coordinates back to cover coordinates.
     */
    Matrix revMatrix;
    Matrix matrix;
    float sW,sH;
    
    String XFileName;
	int i = 0;
	private Context context;
	private DrawingView drawingView = null;
	private RelativeLayout.LayoutParams drawingViewLayoutParams = null;
    private GestureDetector gestureDetector;

    private double scaleX;
    private double scaleY;
    private double scaleW;
    private double scaleH;
    private double outX = 0;
    private double outY = 0;
    
    /**
     * Touch mode: ERASING from a first finger, ZOOM from a second finger, DRAG from a long press
     * (the last two only in edit mode), NONE after a gesture ends.
     */
    private int mode = NONE;
    private double startTouchedRawX = 0;
    private double startTouchedRawY = 0;
    private double initialPointLeftMargin = 0;
    private double initialPointTopMargin = 0;
    private double motherBoardX = 0;
    private double motherBoardY = 0;
    private double originalDistanceOfPoints = 0;
    private double initialLeftMargin = 0;
    private double initialTopMargin = 0;
    private double initialWidth = 0;
    private double initialHeight = 0;
    private double initailAngle = 0;
    private double currentAngleOfPoints=0;
    private double originalPointsAngle = 0;
    private double angleDiff = 0;

    public ErasingPictureObject(Context context) {
		super(context);
		this.context = context;
        erasingPictureObject = this;

        setOnTouchListener(this);
        gestureDetector = new GestureDetector(null, this);
	}

    /**
     * The attribute map and imageSection must already be set, because parseXml reads the map and
     * calls imageSection.
     */
    public void initial(int parentWidth,int parentHeight){
        this.parentWidth=parentWidth;
        this.parentHeight=parentHeight;
        parseXml();
    }

    @Override
    public void setAttributeDictionary(HashMap<String, Object> attributeDictionary) {
        this.attributeDictionary = attributeDictionary;
    }

    private Rect thisRect;
    public void parseXml(){
        layoutParams =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Bounds come in the coordinate space of InitialTargetSize and are stored as fractions of
        // it, so they can be laid out against any parent size.
        double X=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString());
        double Y=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString());
        double W=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
        double H=Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
        double initialW=Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
        double initialH=Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

        // outX and outY shift the position before the division, so setOutXY only has an effect if
        // it is called before initial. Example: X 100, outX 0, initialW 1000 and parent width 2000
        // give a fraction of 0.1 and a left margin of 200.
        scaleX = (X+outX)/initialW;
        scaleY = (Y+outY)/initialH;
        scaleW = W/initialW;
        scaleH = H/initialH;
        this.identifier = attributeDictionary.get("Identifier").toString();

        layoutParams.leftMargin= (int) (parentWidth*scaleX);
        layoutParams.topMargin= (int) (parentHeight*scaleY);
        layoutParams.width= (int) (parentWidth*scaleW);
        layoutParams.height= (int) (parentHeight*scaleH);
        setLayoutParams(layoutParams);

        thisRect = new Rect(layoutParams.leftMargin,layoutParams.topMargin,
                layoutParams.leftMargin+layoutParams.width,layoutParams.topMargin+layoutParams.height);

        DebugMessage.informationLog(DEV,"parseXml","parseXml:"+layoutParams.leftMargin +", " +
                layoutParams.topMargin + ", " +
                layoutParams.width + ", " +
                layoutParams.height);

        if(attributeDictionary.containsKey("Rotate")){
            setRotation(Float.parseFloat(attributeDictionary.get("Rotate").toString()));
        }

        // The picture loads only with the SAX loader enabled and a non-empty XFileName.
        if(Config.useSAXPaser &&
                !attributeDictionary.get("XFileName").toString().equals("") &&
                attributeDictionary.get("XFileName").toString() != null) {
            Bitmap scaledBitmap;
            XFileName=attributeDictionary.get("XFileName").toString();
            this.backgroundBitmap = Main.loader.LoadImage(XFileName);
            // If loading fails, the pen, matrices and drawing view are never created; reScaling,
            // onTouch and startSync check drawingView for this case.
            if(backgroundBitmap==null)
                return;

            // keep the bitmap within 2048 px on each side
            if(backgroundBitmap.getWidth()>2048 || backgroundBitmap.getHeight()>2048){
                // The longer side becomes 2000 and the other keeps the aspect ratio. Example:
                // 4000x3000 becomes 2000x1500, and 3000x4000 becomes 1500x2000. A square takes the
                // else branch and becomes 2000x2000.
                if(backgroundBitmap.getWidth()>backgroundBitmap.getHeight()){
                    scaledBitmap=Bitmap.createScaledBitmap(backgroundBitmap,
                            2000,
                            (int)((backgroundBitmap.getHeight()/(double)backgroundBitmap.getWidth())*2000),
                            true);
                }
                else{
                    scaledBitmap=Bitmap.createScaledBitmap(backgroundBitmap,
                            (int)((backgroundBitmap.getWidth()/(double)backgroundBitmap.getHeight())*2000),
                            2000,
                            true);
                }
                // The unscaled original is recycled at once and replaced, so only the scaled copy
                // is kept.
                backgroundBitmap.recycle();
                backgroundBitmap = scaledBitmap;
            }
        }

        setFocusable(true);
        setScreenWH();
        setPaint();

        matrix = new Matrix();
        revMatrix = new Matrix();

		// The drawing view is the same size as this layout and does the drawing and erasing. It
		// also holds the rotation during a pinch.
		drawingView = new DrawingView(context);
		drawingViewLayoutParams = new RelativeLayout.LayoutParams(
                layoutParams.width,layoutParams.height);
        // Right and bottom margins are set to Integer.MIN_VALUE + 1; reScaling sets them again
        // after each resize.
        drawingViewLayoutParams.rightMargin = -2147483647;
        drawingViewLayoutParams.bottomMargin = -2147483647;
		drawingView.setLayoutParams(drawingViewLayoutParams);
		addView(drawingView);
		
		drawingView.setBackgroundColor(Color.TRANSPARENT);

        setClipChildren(false);
        // Clipping is turned off here and in the section, so the rotated or enlarged drawing view
        // can draw past its parent's bounds.
        imageSection.setClipChildren(false);
    }
    private void setScreenWH(){
        SCREEN_W=layoutParams.width;
        SCREEN_H=layoutParams.height;
    }
    /**
     * The stroke paint has alpha 0 with DST_IN, which keeps the destination only where the source
     * is opaque. Drawing the stroke therefore clears the cover's pixels along it, and the width
     * sets the eraser size.
     */
    private void setPaint(){
        mPaint = new Paint();
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(80);

        mPath = new Path();
        transformedPath = new Path();
    }
    /**
     * Creates a transparent bitmap at the current SCREEN size and paints the given picture into it
     * through revMatrix, which its callers have just reset to identity.
     */
    private void setCoverBitmap(Bitmap bitmap) {
        mBitmap=Bitmap.createBitmap(SCREEN_W, SCREEN_H, Config.BitmapPreferredConfig);//created the original image
        mCanvas=new Canvas();
        mCanvas.setBitmap(mBitmap);
        mCanvas.drawBitmap(bitmap, revMatrix, null);
    }

    /**
     * Undoes all erasing. It resets the pen to width 80 with an empty path, resets both matrices
     * to identity and rebuilds the cover from the background at the current layout size. Any
     * exception is caught and ignored, so the object keeps whatever state was reached before it.
     */
    public void restore()
    {
        try
        {
            setPaint();
            matrix.setScale(1f, 1f);
            revMatrix.setScale(1f, 1f);
            bm = Bitmap.createScaledBitmap(backgroundBitmap, layoutParams.width, layoutParams.height, true);
            setCoverBitmap(bm);
        }
        catch(Exception e)
        {

        }
    }
    /**
     * Keeps thisRect, used by hitTest, in step with the layout margins. A stored Visibility value
     * equal to the string "false" collapses the rect to (-1,-1,-1,-1), which a drag rectangle with
     * non-negative left and top can never intersect.
     */
    private void updateThisRectParams(){
        thisRect.left = layoutParams.leftMargin;
        thisRect.top = layoutParams.topMargin;
        thisRect.right = layoutParams.leftMargin+layoutParams.width;
        thisRect.bottom = layoutParams.topMargin+layoutParams.height;
        if(attributeDictionary.containsKey("Visibility")){
            if(attributeDictionary.get("Visibility").equals("false")){
                thisRect.left = -1;
                thisRect.right = -1;
                thisRect.bottom = -1;
                thisRect.top = -1;
            }
        }
    }

    /* **************************************
       *           ReleaseAbleObject          *
       ************************************** */
    @Override
    public void reScaling(int w, int h) {
        // A picture that failed to load leaves the object without pen, matrices or drawing view
        // (parseXml returns early), so there is nothing to rescale.
        if (drawingView == null)
            return;
        // Converts the stored fractions back into pixels for the new parent size.
        parentWidth=w;
        parentHeight=h;
        layoutParams.leftMargin= (int) (parentWidth*scaleX);
        layoutParams.topMargin= (int) (parentHeight*scaleY);
        layoutParams.width= (int) (parentWidth*scaleW);
        layoutParams.height= (int) (parentHeight*scaleH);

        SCREEN_W=layoutParams.width;
        SCREEN_H=layoutParams.height;

        // The pen scales with the width compared with the stored bounds width. Example: stored
        // width 400 and current width 800 give a pen of 120. getAttribute writes the current width
        // back, so after that call the pen is 60 at the same size.
        int penSize = (int)( (double)60*layoutParams.width/
                Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()));

        mPaint.setStrokeWidth(penSize);

        drawingViewLayoutParams.width = layoutParams.width;
        drawingViewLayoutParams.height = layoutParams.height;
        drawingViewLayoutParams.rightMargin = -2147483647;
        drawingViewLayoutParams.bottomMargin = -2147483647;

        // On the first call the cover is built at this size and the size is recorded as INIT.
        // Later calls only rescale the matrices against INIT. Example: INIT width 400 and new
        // width 800 give sW 2 and a reverse scale of 0.5.
        if(bm==null) {
            matrix.setScale(1f, 1f);
            revMatrix.setScale(1f, 1f);
            bm = Bitmap.createScaledBitmap(backgroundBitmap, layoutParams.width, layoutParams.height, true);
            setCoverBitmap(bm);
            INIT_SCREEN_W=SCREEN_W;
            INIT_SCREEN_H=SCREEN_H;
        }
        else {
            sW = (float)SCREEN_W/(float)INIT_SCREEN_W;
            sH = (float)SCREEN_H/(float)INIT_SCREEN_H;

            matrix.reset();
            matrix.setScale(sW, sH);

            revMatrix.setScale((float)INIT_SCREEN_W/(float)SCREEN_W,
                    (float)INIT_SCREEN_H/(float)SCREEN_H);
        }

        updateThisRectParams();

        if(attributeDictionary.containsKey("Visibility")){
            if(attributeDictionary.get("Visibility").equals("false")){
                thisRect.left = -1;
                thisRect.right = -1;
                thisRect.bottom = -1;
                thisRect.top = -1;
            }
        }

        // Redraw so the cover is shown with the new matrix.
        drawingView.invalidate();
    }

    @Override
    public void release() {
        this.removeAllViews();
        if(backgroundBitmap!=null){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    /* **************************************
        *           touch event            *
        ************************************** */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean handled = false;
        // Without its picture the object has nothing to erase and lets the touch through.
        if (drawingView == null)
            return handled;

        float x = event.getX();
        float y = event.getY();

        // Masking removes the pointer index, so a second finger's down and up events are matched
        // as POINTER_DOWN and POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                // A first finger starts a new erase stroke in view coordinates and starts a new
                // list of touched points for sync.
                mPath.reset();
                mPath.moveTo(x, y);
                mX = x; mY = y;
                // Raw screen coordinates are the reference point if a long press later switches to
                // DRAG.
                startTouchedRawX = event.getRawX();
                startTouchedRawY = event.getRawY();
                mode = ERASING;
                if (touchedPointXList == null)
                    touchedPointXList = new ArrayList<Float>();
                else touchedPointXList.clear();
                if (touchedPointYList == null)
                    touchedPointYList = new ArrayList<Float>();
                else touchedPointYList.clear();

                touchedPointXList.add(x); touchedPointYList.add(y);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (!GlobalSetting.isEditBook)
                    break;
                // A second finger cancels the current stroke and stops the page from scrolling
                // while the pinch lasts.
                mode = ZOOM;
                mPath.reset();
                Main.ScrollView.setScrollEnable(false);

                // For the pinch, the rotation moves from this layout to the drawing view, so the
                // margins and size apply to an unrotated box. POINTER_UP moves it back.
                drawingView.setRotation(getRotation());
                setRotation(0);
                originalDistanceOfPoints = Utility.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                initialLeftMargin = layoutParams.leftMargin;
                initialTopMargin = layoutParams.topMargin;
                initialWidth = layoutParams.width;
                initialHeight = layoutParams.height;

                startTouchedRawX = (event.getX(0)+event.getX(1))/2+motherBoardX+layoutParams.leftMargin;
                startTouchedRawY = (event.getY(0)+event.getY(1))/2+motherBoardY+layoutParams.topMargin;

                // Midpoint of the two fingers in this view's coordinates at the start; the move
                // code keeps this content point under the fingers.
                initialPointLeftMargin = (event.getX(0)+event.getX(1))/2;
                initialPointTopMargin = (event.getY(0)+event.getY(1))/2;

                // Read after the rotation was moved, so this is the object's rotation when the
                // pinch began.
                initailAngle = drawingView.getRotation();
                currentAngleOfPoints = Utility.getAngle(new Point((int)event.getX(0), (int)event.getY(0)),
                        new Point((int)event.getX(1), (int)event.getY(1)));
                originalPointsAngle = currentAngleOfPoints;
                angleDiff = 0;

                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (!GlobalSetting.isEditBook)
                    break;
                // Puts the rotation back on this layout, fits the box inside the parent and stores
                // the new placement as fractions. Later rescaling then keeps the result.
                mode = NONE;
                Main.ScrollView.setScrollEnable(true);

                setRotation(drawingView.getRotation());

                drawingView.setRotation(0);

                autoFitToBound();
                updateThisRectParams();
                scaleW = (double)layoutParams.width/(double)parentWidth;
                scaleH = (double)layoutParams.height/(double)parentHeight;
                scaleX = (double)layoutParams.leftMargin/(double)parentWidth;
                scaleY = (double)layoutParams.topMargin/(double)parentHeight;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM)
                {
                    double currentPointsDistance = Utility.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    double currentX = (event.getX(0)+event.getX(1))/2;
                    double currentY = (event.getY(0)+event.getY(1))/2;
                    // Scale factor from the change in finger spread. Example: a spread of 100
                    // growing to 150 gives 1.5, so an initial width of 400 becomes 600.
                    double mul = currentPointsDistance/originalDistanceOfPoints;
                    double targetStartX = currentX+layoutParams.leftMargin+motherBoardX;
                    double targetStartY = currentY+layoutParams.topMargin+motherBoardY;

                    // The new left margin is the midpoint's position in the parent minus the
                    // scaled starting midpoint. motherBoardX is added and then subtracted, so it
                    // cancels out. Example: midpoint in parent 300, starting midpoint 50 and
                    // factor 2 give a left margin of 200.
                    layoutParams.leftMargin = (int)(targetStartX-initialPointLeftMargin*mul-motherBoardX);
                    layoutParams.topMargin = (int)(targetStartY-initialPointTopMargin*mul-motherBoardY);
                    layoutParams.width = (int)(initialWidth*mul);
                    layoutParams.height = (int)(initialHeight*mul);

                    drawingViewLayoutParams.width = layoutParams.width;
                    drawingViewLayoutParams.height = layoutParams.height;

                    currentAngleOfPoints = Utility.getAngle(new Point((int)event.getX(0), (int)event.getY(0)),
                            new Point((int)event.getX(1), (int)event.getY(1)));

                    // The angle change is wrapped into 0 to 360. Example: a start of 350 and a
                    // current angle of 10 give (10 - 350 + 360) % 360 = 20.
                    angleDiff = (currentAngleOfPoints-originalPointsAngle+360)%360;

                    drawingView.setRotation((float)((initailAngle+angleDiff+360)%360));

                    scaleW = (double)layoutParams.width/(double)parentWidth;
                    scaleH = (double)layoutParams.height/(double)parentHeight;
                    scaleX = (double)layoutParams.leftMargin/(double)parentWidth;
                    scaleY = (double)layoutParams.topMargin/(double)parentHeight;

                    SCREEN_W = layoutParams.width;
                    SCREEN_H = layoutParams.height;

                    // The matrices are rebuilt against the INIT size recorded by the first
                    // reScaling, so the cover stretches with the box and new strokes map back into
                    // cover coordinates.
                    sW = (float)SCREEN_W/(float)INIT_SCREEN_W;
                    sH = (float)SCREEN_H/(float)INIT_SCREEN_H;

                    matrix.reset();
                    revMatrix.reset();

                    matrix.setScale(sW, sH);
                    revMatrix.setScale((float)INIT_SCREEN_W/(float)SCREEN_W,
                            (float)INIT_SCREEN_H/(float)SCREEN_H);

                    erasingPictureObject.requestLayout();
                }
                else if (mode == DRAG)
                {
                    // Each move shifts the box by the raw movement since the last event, then
                    // makes that event the new reference.
                    int leftOffset = (int) (event.getRawX() - startTouchedRawX);
                    int topOffset = (int) (event.getRawY() - startTouchedRawY);
                    startTouchedRawX = event.getRawX(); startTouchedRawY = event.getRawY();

                    layoutParams.topMargin += topOffset;
                    layoutParams.leftMargin += leftOffset;
                    updateThisRectParams();
                    scaleX = (double)layoutParams.leftMargin/(double)parentWidth;
                    scaleY = (double)layoutParams.topMargin/(double)parentHeight;

                    requestLayout();
                }
                else if (mode == ERASING) {
                    float dx = Math.abs(x - mX);
                    float dy = Math.abs(y - mY);

                    // quadTo uses the last kept point as the control point and ends at the
                    // midpoint to the new point, which smooths the stroke. Example: last (0,0) and
                    // touch (10,0) end the curve at (5,0).
                    if(dx>= TOUCH_TOLERANCE || dy>= TOUCH_TOLERANCE)
                    {
                        mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);

                        mX=x;
                        mY=y;

                        touchedPointXList.add(x); touchedPointYList.add(y);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Clearing the path ends the stroke; the pixels it erased stay cleared in the
                // cover bitmap.
                if (mode == ERASING)
                    mPath.reset();
                else if (mode == DRAG)
                    clearAnimation();
                // Builds the sync state as "x:y;" pairs followed by "width:height". Example:
                // points (10,20) and (30,40) at 400x300 give "10.0:20.0;30.0:40.0;400:300".
                String msg = "";
                for(int index = 0;index < touchedPointXList.size();index ++) {
                    msg += String.valueOf(touchedPointXList.get(index)) +
                            ":" +
                            String.valueOf(touchedPointYList.get(index)) +
                            ";";
                }
                msg += layoutParams.width +
                        ":" +
                        layoutParams.height;

                sendBookSyncMessage( msg );

                mode = NONE;
                break;
        }

        // Every event redraws the drawing view, which applies the current path to the cover, and
        // the section that holds it.
        drawingView.invalidate();
        imageSection.invalidate();

        // The gesture detector sees every event, so long press and tap are detected along with the
        // manual handling above. Its result becomes the return value.
        handled = gestureDetector.onTouchEvent(event);

        return handled;
    }
    public void setOutXY(double x, double y) {
        outX = x;
        outY = y;
    }

    /**
     * If the box sticks out of the parent, it is first shrunk uniformly when larger than the
     * parent and then moved inside. Example: a 2000x1000 box in a 1000x800 parent takes the ratio
     * min(0.5, 0.8) = 0.5 and becomes 1000x500.
     */
    private void autoFitToBound() {
        int left = layoutParams.leftMargin;
        int top = layoutParams.topMargin;
        int w = layoutParams.width;
        int h = layoutParams.height;

        if (left >= 0 && left + w <= parentWidth && top >= 0 && top + h <= parentHeight)
            return;

        if (w > parentWidth || h > parentHeight)
        {
            double radio = Math.min((double)(parentWidth) / w, (double)(parentHeight) / h);
            w = (int)(radio*w);
            h = (int)(radio*h);
            layoutParams.width = w;
            layoutParams.height = h;

            scaleW = (double)layoutParams.width/(double)parentWidth;
            scaleH = (double)layoutParams.height/(double)parentHeight;
        }

        if (left < 0)
            left = 0;
        if (top < 0)
            top = 0;
        // A right or bottom edge past the parent is pulled back so the box ends at the parent's
        // edge.
        if (left + w > parentWidth)
            left = parentWidth - w;
        if (top + h > parentHeight)
            top = parentHeight - h;

        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        scaleX = (double)layoutParams.leftMargin/(double)parentWidth;
        scaleY = (double)layoutParams.topMargin/(double)parentHeight;

        // Rebuilds the pixel layout, pen size and matrices from the corrected fractions.
        reScaling(parentWidth, parentHeight);
    }

    /* **************************************
        *         LayerAbleChangedObject        *
        ************************************** */
    @Override
    public String getIdentifier() {
        return attributeDictionary.get("Identifier").toString();
    }
    @Override
    public int getLayerIndex() {
        // getLayerIndex parses the stored value as text, so it accepts both an Integer stored by
        // setLayerIndex and a String from the loaded attributes; it returns 0 when the key is
        // missing.
        if(attributeDictionary.containsKey("LayerIndex")) {
            return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
        }else {
            return 0;
        }
    }
    @Override
    public void setLayerIndex(int zIndex) {
        attributeDictionary.put("LayerIndex", zIndex);
    }

    /* **************************************
   *           SyncAbleObject             *
   ************************************** */
    @Override
    public void sendBookSyncMessage(String state) {
        DebugMessage.informationLog(DEV,"sendBookSyncMessage", "Identifier=" + this.getIdentifier() + " state=" + state);

        // Sends only when screen sync is on and this device is the sender or is observable. The
        // message is "page,identifier,state"; for example, page 3 and identifier A1 give "3,A1,"
        // followed by the state.
        if (Config.screenSynchronousEnable &&
                ( GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
                        || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) {
            String str = this.page + "," +
                    this.getIdentifier() + "," +
                    state;

            Main.controller.sendBookSyncMessage(str);
        }
    }
    @Override
    public void startSync(String state) {
        // At least two points plus the trailing size, and a loaded picture, are needed, otherwise
        // nothing is drawn.
        String[] msg = state.split(";");

        if (msg.length < 3 || drawingView == null)
            return;

        // The last entry holds the sender's width and height, used to scale the points to this
        // object's current size.
        float Xlen = Float.parseFloat(msg[msg.length-1].split(":")[0]);
        float Ylen = Float.parseFloat(msg[msg.length - 1].split(":")[1]);

        for (int i = 0;i < msg.length-1;i ++) {
            // Entries without an x:y pair are skipped.
            if (!msg[i].contains(":") || msg[i].split(":").length < 2)
                continue;
            float x = Float.parseFloat(msg[i].split(":")[0]);
            float y = Float.parseFloat(msg[i].split(":")[1]);

            // Example: a sender width of 400, a local width of 800 and x 10 give x 20.
            x = (x*layoutParams.width)/Xlen; y = (y*layoutParams.height)/Ylen;

            if (i == 0)
            {
                mPath.reset();
                mPath.moveTo(x, y);
            }
            else mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);

            mX = x; mY = y;
        }

        // Redrawing applies the rebuilt path, so the replayed stroke is erased from the cover on
        // the next draw.
        drawingView.invalidate();
        imageSection.invalidate();
    }

    private class DrawingView extends RelativeLayout{
    	public DrawingView(Context context) {
    		super(context);
    	}
    	@Override
    	protected void onDraw(Canvas canvas) {
            // The cover is drawn to the screen first and the stroke is erased into it afterwards,
            // so each erase shows on the next redraw. The whole current path is applied on every
            // draw, and clearing pixels that are already clear changes nothing.
            canvas.drawBitmap(mBitmap, matrix, null);

            mPath.transform(revMatrix, transformedPath);
            mCanvas.drawPath(transformedPath, mPaint);

    		super.onDraw(canvas);
    	}
    }

    @Override
    public HashMap<String, Object> getAttribute() {
        // Writes the current pixel box as the bounds and the parent size as InitialTargetSize.
        // parseXml then recomputes the same fractions, leftMargin / parentWidth and so on, and the
        // rotation is saved too.
        attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
        attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);

        attributeDictionary.put("InitialTargetSize.Width", parentWidth);
        attributeDictionary.put("InitialTargetSize.Height", parentHeight);

        attributeDictionary.put("Rotate", this.getRotation());

        return attributeDictionary;
    }

    /* **************************************
       *           WhiteboardObject           *
       ************************************** */
    @Override
    public boolean shouldDelete() {
        return shouldDelete;
    }

    @Override
    public void setShouldDelete(boolean shouldDelete) {
        this.shouldDelete = shouldDelete;
    }

    @Override
    public void cancleDelete() {
        shouldDelete = false;
        this.clearAnimation();
    }

    @Override
    public void hitTest(Rect dragView) {
        // Only in edit mode. If the dragged rectangle overlaps this object, it is flagged for
        // deletion and held at 0.7 alpha by a zero-length animation that keeps its end state;
        // otherwise the alpha is restored.
        if (GlobalSetting.isEditBook == false) return;

        shouldDelete = Rect.intersects(dragView, this.thisRect);

        if (shouldDelete) {
            AlphaAnimation alpha = new AlphaAnimation(0.7f, 0.7f);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            this.startAnimation(alpha);
        } else {
            this.clearAnimation();
        }
    }
    /**
     * Erasing the object releases its views and background picture.
     */
    @Override
    public void erase() {
        release();
    }
    @Override
    public String getXFileName() {
        return XFileName;
    }
    @Override
    public void setXFileName(String filename) {
        this.XFileName = filename;
    }
    @Override
    public boolean deleteAsk() {
        return true;
    }

    /* **************************************
      *        GestureDetector                *
      ************************************** */
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true for the down event makes onTouch report it as handled, so the later
        // events of the gesture keep arriving.
        return true;
    }
    @Override
    public void onShowPress(MotionEvent e) {
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A single tap in edit mode opens the layer change view for this object and its section.
        if (GlobalSetting.isEditBook) {
            Main.controller.layerChangeView.setView(erasingPictureObject);
            Main.controller.layerChangeView.setImageSection(imageSection);
            Main.controller.layerChangeView.show();
        }
        return true;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent e) {
        if (!GlobalSetting.isEditBook)
            return;

        // A long press in edit mode switches the move handling from erasing to dragging and shows
        // the object at half alpha until the finger lifts.
        mode = DRAG;

        AlphaAnimation alpha = new AlphaAnimation(0.5f, 0.5f);
        alpha.setDuration(0);
        alpha.setFillAfter(true);
        this.startAnimation(alpha);
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
