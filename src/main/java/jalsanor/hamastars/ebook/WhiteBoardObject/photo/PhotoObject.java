/*
 * Shows one photo on a whiteboard page as a RelativeLayout and lets the user move, pinch-scale and
 * rotate it with touch. The caller sets attributeDictionary and imageSection, then calls
 * initial(), which runs parseXml to read the bounds as fractions of InitialTargetSize, load the
 * bitmap and apply visibility and rotation. The fractions scaleX, scaleY, scaleW and scaleH are
 * the shared state: touch handling and autoFitToBound update them, and reScaling turns them into
 * pixel margins for the current parent size. getAttribute writes pixel bounds and the parent size
 * back into the same dictionary, so a later parseXml reproduces the layout.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.ReleaseAbleObject;
import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class PhotoObject extends RelativeLayout implements UserCreateObject,
		ReleaseAbleObject, GestureDetector.OnGestureListener,
		ScaleAbleObject,LayerAbleChangedObject,WhiteboardObject {
	/**
	 * touch state 
	 * */
	static final int NONE = 0; 
	/**
	 * The value kept in mode: ACTION_DOWN sets DRAG, a second finger more than 10 pixels away sets
	 * ZOOM, angle drift during ZOOM sets ROTATE, and a lifted pointer sets NONE.
	 */
	static final int DRAG = 1; 
	static final int ZOOM = 2; 
	static final int ROTATE = 3;
	/**
	 * Enum state
	 * */
	enum OriType{
		/**
		 * getAngle1 sets upper when the second touch point's y is at or below the first's (screen
		 * y grows downward), which gives a positive angle.
		 */
		upper,
		down;
	}
	/**
	 * Enum state object
	 * */
	OriType oriType;
	/**
	 * debug name
	 * */
	final String DEV = "PhotoObject";
	/**
	 * Every event reaches this detector at the end of onTouchEvent, but only the single-tap and
	 * down callbacks do real work.
	 */
	GestureDetector GestureDetector;
	/**
	 * This is the screen position of the parent's origin, taken on ACTION_DOWN as raw minus local
	 * minus margin. For example, raw x 500, local x 50 and margin 300 give 150. scale() subtracts
	 * it to turn raw midpoints back into margins.
	 */
	private double modifypositionX;
	private double modifypositionY;
	/**
	 * This is finger spacing divided by the spacing at the second finger down, so 300 over 200
	 * gives 1.5.
	 */
	private float scale;
	/**
	 * Once scale leaves the 0.8 to 1.2 band it stays true for the rest of the gesture, which
	 * blocks any switch to ROTATE. ACTION_DOWN clears it.
	 */
	boolean isZoom;		
	private boolean shouldDelete;
	Bitmap fullscreenBackgroundBitmap;
	/**
	 * The parent's pixel size is used for every fraction-to-pixel conversion and as the divisor
	 * for the reverse. It stays 0 until initial() is called.
	 */
	public int parentWidth = 0;
	public int parentHeight = 0;
	// point and rect info
	Point point3;
	/**
	 * preRect is a copy of thisRect that hideToBackGround saves and showFromBackGround restores.
	 */
	Point point4;
	/**
	 * thisRect is the hit-test rectangle in parent coordinates, used by hitTest. While the object
	 * is hidden it is set to all -1.
	 */
	Rect preRect;
	Rect thisRect;
	
	private PointF centerPoint;
	
	/**
	 * This second copy of the bitmap is shown and rotated live during a ROTATE gesture while
	 * thisBG is hidden. When the finger lifts, its angle moves onto the whole view.
	 */
	ImageView borderLayout;
	public RelativeLayout.LayoutParams layoutParams;
	public RelativeLayout.LayoutParams borderLayoutlayoutParams;
	RelativeLayout.LayoutParams iconParams;
	/**
	 * These hold position and size as fractions of the parent. For example, X 200 against an
	 * initTargetWidth of 800 gives 0.25, which becomes a leftMargin of 300 on a 1200-pixel parent.
	 */
	protected double scaleX;
	protected double scaleY;
	protected double scaleW;
	protected double scaleH;
	private float lastX;
	private float lastY;
	/**
	 * This is the left margin at the end of the last drag step or gesture, and it feeds the
	 * modifyposition offsets on the next ACTION_DOWN.
	 */
	private int iniLeftMargin;
	private int iniTopMargin;
	/**
	 * This is scaleW captured at the second finger down. Zoom multiplies this value rather than
	 * the running scaleW, so scale factors don't compound across move events.
	 */
	private double currentScaleW;
	private double currentScaleH;
	
	private String XFileName;
	public String Identifier;
	public HashMap<String, Object> attributeDictionary;
	public ImageSection imageSection;
	Drawable background;
	
	public int isPartialBackground=0;
	public Bitmap backgroundBitmap;
	//for movement and rotation
	Point prePoint1,prePoint2;
	int initialx,initialy;	
	
	/**
	 * These offsets are added to the parsed X and Y in parseXml. They stay 0 here.
	 */
	double outX=0,outY=0;
	float RotationAngle = 0f;
	ImageView thisBG;
	
	protected void init() {
	}
	
	/**
	 * setWillNotDraw(false) lets onDraw run. Clipping is off so the rotated border image can draw
	 * past the view's bounds. thisBG is added after borderLayout, so it draws on top.
	 */
	public PhotoObject(Context context) {
		super(context);
		photoObject = this;
		this.context = context;
		thisView = this;
		setWillNotDraw(false);
		setClipChildren(false);
		centerPoint = new PointF();

		GestureDetector = new GestureDetector(this);
		borderLayout = new ImageView(context);
		addView(borderLayout);
		
		thisBG = new ImageView(context);
		addView(thisBG);
	}
	
	/**
	 * The parent size must be stored before parseXml, because parseXml multiplies the fractions by
	 * it.
	 */
	public void initial(int parentWidth, int parentHeight) {
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		parseXml();
	}

	public void setAttributeDictionary(HashMap<String, Object> dict) {
		this.attributeDictionary = dict;
	}

	public void parseXml() {
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Values are parsed through toString because getAttribute stores Integers while other
		// sources may hold text.
		double X = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())+outX;
		double Y = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())+outY;
		double Width = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString());
		double Height = Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString());
		double initTargetWidth = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		double initTargetHeight = Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		// original scale (transfer original width to reference scale)
		scaleX = X / initTargetWidth;
		scaleY = Y / initTargetHeight;
		scaleW = Width / initTargetWidth;
		scaleH = Height / initTargetHeight;
		DebugMessage.informationLog(DEV, "parseXml", "scale="+scaleX+","+scaleY+","+scaleW+","+scaleH);
		
		// current scale (transfer to current width and height)
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) (parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) (parentHeight * scaleH);
		// The huge negative right and bottom margins stop RelativeLayout from shrinking the view
		// when it reaches past the parent's right or bottom edge.
		layoutParams.rightMargin = -2147483647;
		layoutParams.bottomMargin = -2147483647;
		
		setLayoutParams(layoutParams);
		// Both child ImageViews share this one params object, so reScaling resizes both by
		// changing its width and height.
		borderLayoutlayoutParams = new RelativeLayout.LayoutParams(
				layoutParams.width, layoutParams.height);
		borderLayoutlayoutParams.rightMargin = -2147483647;
		borderLayoutlayoutParams.bottomMargin = -2147483647;
		borderLayout.setLayoutParams(borderLayoutlayoutParams);
		thisBG.setLayoutParams(borderLayoutlayoutParams);
		
		thisView.setClipChildren(false);
		// imageSection is dereferenced here, so it must be assigned before initial() is called.
		imageSection.setClipChildren(false);
		thisRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width,
				layoutParams.topMargin + layoutParams.height);
		preRect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
				layoutParams.leftMargin + layoutParams.width,
				layoutParams.topMargin + layoutParams.height);
		
		Identifier = attributeDictionary.get("Identifier").toString();
		if (Config.useSAXPaser) {
			
			// A bitmap is loaded only when an image file name is present. Otherwise the view stays
			// transparent.
			if(!(attributeDictionary.get("XFileName").toString()).equals("") && attributeDictionary.get("XFileName").toString() != null)
			{
				XFileName = attributeDictionary.get("XFileName").toString();
				DebugMessage.informationLog(DEV, "parseXml", "XFileName="+XFileName+", "+layoutParams.width+", "+layoutParams.height);
				 
				// A caller may supply backgroundBitmap before initial(). In that case no file is
				// loaded.
				if(backgroundBitmap == null)
					backgroundBitmap = Main.loader.LoadImage(XFileName);
				if(backgroundBitmap == null){
					DebugMessage.informationLog(DEV, "parseXml", "backgroundBitmap is null");
					// fall back to the image embedded as base64
					if(Config.noteXMLExtendSource && attributeDictionary.containsKey("XFileNameBase64")) {
						// Flag 0 is Base64.DEFAULT. The decoded image is scaled to the current
						// pixel size of the view.
						byte[] decode=Base64.decode(attributeDictionary.get("XFileNameBase64").toString(), 0);
						backgroundBitmap=BitmapFactory.decodeByteArray(decode, 0, decode.length);
						backgroundBitmap=BitmapOperation.createScaledBitmap(backgroundBitmap,layoutParams.width , layoutParams.height, true);
					}
				}
				else
					DebugMessage.informationLog(DEV, "parseXml", "backgroundBitmap not null");
				// With no bitmap the method returns here, so the visibility, rotation and initial
				// margins below are not applied.
				if(backgroundBitmap == null){
					setBackgroundColor(0x00000000);
					return;
				}
				// The same drawable backs both children, and the border copy stays hidden until a
				// rotation starts.
				background = new BitmapDrawable(null,backgroundBitmap);
				thisBG.setBackground(background);
				borderLayout.setBackground(background);					
				borderLayout.setVisibility(View.GONE);
				
				setBackgroundColor(0x00000000);
				
			}else{			
				setBackgroundColor(0x00000000);
				DebugMessage.informationLog(DEV, "parseXml", "no background");
			}
			
			/**
			 * Show & Hide this object
			 * */
			if(attributeDictionary.containsKey("Visibility")){
				if(attributeDictionary.get("Visibility").equals("false")){
					hideToBackGround();
				}else{
					showFromBackGround();
				}
			}else{
				// Writing the default back into the dictionary lets getAttribute and the later
				// visibility checks see an explicit value.
				attributeDictionary.put("Visibility", "true");
			}
			
			if(attributeDictionary.containsKey("Rotate")){
				RotationAngle = Float.valueOf(attributeDictionary.get("Rotate").toString());
				setRotation(RotationAngle);
			}
		}

		//This is for access layout Params
		iniLeftMargin = layoutParams.leftMargin ;
		iniTopMargin = layoutParams.topMargin ;
	}

	// draws a bitmap background directly onto the canvas
	protected void onDraw(Canvas canvas){
		
		// parseXml sets a color background, so this draws only if a BitmapDrawable background is
		// set elsewhere. The bitmap is drawn unscaled at the top-left corner.
		Drawable drawable = getBackground();
		
		if(drawable != null && drawable instanceof BitmapDrawable){
			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
			if(bitmapDrawable.getBitmap() != null){
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				canvas.save();
				canvas.drawBitmap(bitmapDrawable.getBitmap(), 0, 0, paint);
				canvas.restore();
			}
		}
	}
	
	/**
	 * This rebuilds the hit rectangle from the layout params, then moves it to -1 when the
	 * dictionary marks the object hidden.
	 */
	private void updateThisRectParams(){
		thisRect.left = layoutParams.leftMargin;
		thisRect.top = layoutParams.topMargin;
		thisRect.right = layoutParams.leftMargin + layoutParams.width;
		thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		//if hidden, keep the rect out of hit tests
		if(attributeDictionary.containsKey("Visibility")){
			if(attributeDictionary.get("Visibility").equals("false")){
				thisRect.left = -1;
				thisRect.right = -1;
				thisRect.bottom = -1;
				thisRect.top = -1;
			}
		}
		
	}
	
	/**
	 * This rebuilds the pixel layout from the stored fractions. Top and height round up while left
	 * and width truncate, so a scaleY of 0.2505 on a 1000-pixel parent gives a top of 251. preRect
	 * receives the rect computed just before it.
	 */
	public void reScaling(int parentWidth, int parentHeight) {
		layoutParams.leftMargin = (int) (parentWidth * scaleX);
		layoutParams.topMargin = (int) Math.ceil(parentHeight * scaleY);
		layoutParams.width = (int) (parentWidth * scaleW);
		layoutParams.height = (int) Math.ceil(parentHeight * scaleH);
		layoutParams.rightMargin = -2147483647;
		layoutParams.bottomMargin = -2147483647;
		// remember the current parent width and height
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		updateThisRectParams();
		saveRect(preRect, thisRect);
		if(attributeDictionary.containsKey("Visibility")){
			if(attributeDictionary.get("Visibility").equals("false")){
				thisRect.left = -1;
				thisRect.right = -1;
				thisRect.bottom = -1;
				thisRect.top = -1;
			}
		}
		borderLayoutlayoutParams.width = layoutParams.width;
		borderLayoutlayoutParams.height = layoutParams.height;
		// The params objects are changed in place, so requestLayout is needed for the new size and
		// position to take effect.
		requestLayout();
		
	}
	
	public void deleteSourceFile(){
		// The path comes from the loader for the current XFileName, and the file is removed only
		// if it exists.
		File file = new File(Main.loader.getFilePath(XFileName));
		if(file.exists()){
			if(file.delete()){
				DebugMessage.informationLog(DEV, "deleteSourceFile", "delete success");
			}
		}
	}

	/**
	 * This frees the child views and recycles both bitmaps, so the object can't be drawn again
	 * afterwards.
	 */
	public void erase() {
		
		removeAllViews();
		if(backgroundBitmap!=null){
			backgroundBitmap.recycle();
			backgroundBitmap=null;
		}

		setBackgroundDrawable(null);
		background = null;
		
		if(fullscreenBackgroundBitmap!=null){
			fullscreenBackgroundBitmap.recycle();
			fullscreenBackgroundBitmap=null;
		}
	}
	@Override
	public void release() {
		DebugMessage.functionLog(DEV, "release");
		removeAllViews();
		if(backgroundBitmap!=null){
		backgroundBitmap.recycle();
		backgroundBitmap=null;
		}
		
		setBackgroundDrawable(null);
		background = null;
		
		if(fullscreenBackgroundBitmap!=null){
			fullscreenBackgroundBitmap.recycle();
			fullscreenBackgroundBitmap=null;
		}
	}
	@Override
	public HashMap<String, Object> getAttribute() {
		// Pixel bounds are stored together with the current parent size as InitialTargetSize, so
		// parseXml recovers the same fractions. For example, a margin of 300 on a 1200-pixel
		// parent gives 0.25. The values are stored as Integer and Float, not text.
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
		attributeDictionary.put("InitialTargetSize.Width", parentWidth);
		attributeDictionary.put("InitialTargetSize.Height", parentHeight);
		attributeDictionary.put("Rotate", getRotation());
		return attributeDictionary;
	}


	@Override
	public boolean deleteAsk() {
		// Every photo may be deleted without asking.
		return true;
	}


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

		this.shouldDelete = false;
		this.clearAnimation();

	}

	
	/**
	 * An eraser-style rectangle marks this object for deletion when it intersects thisRect. The
	 * mark is a fill-after animation that holds alpha at 0.7, and a miss clears it.
	 */
	public void hitTest(Rect rect) {

		this.shouldDelete = Rect.intersects(rect, thisRect);
		if (this.shouldDelete) {
			AlphaAnimation alp = new AlphaAnimation(0.7f, 0.7f);
			alp.setDuration(0);
			alp.setFillAfter(true);
			this.startAnimation(alp);
		} else {
			this.clearAnimation();
		}

	}
	
	/**
	 * alreadyDoneUpAction is false while a two-finger gesture is open. The rotation commit then
	 * runs only once, on whichever of ACTION_POINTER_UP or ACTION_UP comes first.
	 */
	boolean inRotate = false, alreadyDoneUpAction = false;
	PhotoObject photoObject;
	PhotoObject thisView;
	Context context;
	float oldDist = 1.0f;
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		DebugMessage.functionLog(DEV, "onTouchEvent");
		/**
		 * check current touch state
		 * */
		if(!Main.controller.currentTouchState.equals(GlobalSetting.CurrentTouchState.none)){
			return false;
		}
		
		// Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for
		// any finger.
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				DebugMessage.informationLog(DEV, "onTouchEvent", "onTouchEvent ACTION_DOWN");
				// Page scrolling is off for the whole gesture and turns back on at ACTION_UP.
				Main.ScrollView.setScrollEnable(false);
				alreadyDoneUpAction = true;	
				isZoom=false;
				start.set(e.getRawX(), e.getRawY());
				lastX = start.x;
				lastY = start.y;
				mode = DRAG;
				modifypositionX = e.getRawX() - e.getX() - iniLeftMargin;
				modifypositionY = e.getRawY() - e.getY() - iniTopMargin;
				currentAngle = 0;
				break;
	
			case MotionEvent.ACTION_POINTER_DOWN:
				// A zero initailAngle means no baseline angle has been captured yet. preAngle
				// records the view's rotation before this gesture.
				initailAngle = 0;
				preAngle = thisView.getRotation();
				alreadyDoneUpAction = false;	
				oldDist = spacing(e);
				oldDistPoint=spacingPoint(e);
				// The 10-pixel minimum keeps scale from dividing by a near-zero spacing.
				if (oldDist > 10f) {		
					mode = ZOOM;
					currentScaleW = scaleW;
					currentScaleH = scaleH;
					midPoint(oldmid, e);
					OuttermidPoint(new PointF(), e);
				}
				break;
	
			case MotionEvent.ACTION_POINTER_UP:
				if(alreadyDoneUpAction==false){
					// This commits the live border rotation onto the view. For example, preAngle
					// 30 plus a border rotation of 15 gives 45, and then the border is reset and
					// hidden.
					thisView.setRotation(preAngle + borderLayout.getRotation());
					borderLayout.setRotation(0);
					borderLayout.setVisibility(View.GONE);
					thisBG.setVisibility(View.VISIBLE);
					alreadyDoneUpAction = true;	
				}
				// After one finger lifts, the remaining finger does nothing until a new
				// ACTION_DOWN arrives.
				mode = NONE;
				
	
				break;
	
			case MotionEvent.ACTION_UP:
				Main.ScrollView.setScrollEnable(true);
				// The view is pulled back inside the parent before the final margins and hit rect
				// are taken.
				autoFitToBound();
				if(alreadyDoneUpAction==false){
					thisView.setRotation(preAngle + borderLayout.getRotation());
					borderLayout.setRotation(0);
					borderLayout.setVisibility(View.GONE);
					thisBG.setVisibility(View.VISIBLE);
					alreadyDoneUpAction = true;	
				}

				// These margins become the base for modifyposition on the next gesture.
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				updateThisRectParams();
				if (imageSection != null)
					imageSection.sendSinglePageNote();
				break;
	
			case MotionEvent.ACTION_MOVE:
				if (imageSection != null)
					imageSection.stopScreenShotTimer();
	
				if (mode == DRAG) {
					DebugMessage.informationLog(DEV, "onTouchEvent", "onTouchEvent ACTION_MOVE  DRAG");
					// Raw screen coordinates are used because the view moves under the finger, so
					// local coordinates would drift. Moving from raw x 400 to 412 adds 12 to
					// leftMargin.
					int dx = (int) (e.getRawX() - lastX);
					int dy = (int) (e.getRawY() - lastY);
	
					lastX = e.getRawX();
					lastY = e.getRawY();
	
					layoutParams.topMargin += dy;
					layoutParams.leftMargin += dx;
	
					centerPoint.x = layoutParams.leftMargin
							+ layoutParams.width / 2.0f;
					centerPoint.y = layoutParams.topMargin
							+ layoutParams.height / 2.0f;
	
					iniLeftMargin = layoutParams.leftMargin;
					iniTopMargin = layoutParams.topMargin;
					// Keeping the fractions in step means a later reScaling or getAttribute keeps
					// the dragged position.
					scaleX = ((double) layoutParams.leftMargin)
							/ ((double) parentWidth);
					scaleY = ((double) layoutParams.topMargin)
							/ ((double) parentHeight);
					
					requestLayout();
					
				} else if (mode == ZOOM) {
					DebugMessage.informationLog(DEV, "onTouchEvent", "onTouchEvent ACTION_MOVE  ZOOM");
					// oldDist is fixed at the second finger down, so scale is relative to the
					// start of the pinch.
					float newDist = spacing(e);
					scale = newDist / oldDist;
					DebugMessage.informationLog(DEV, "onTouchEvent", "scale="+scale);
					oldDistPoint=spacingPoint(e);
					OuttermidPoint(midPoint, e);
					
					centerPoint.x =
							(float)(midPoint.x-oldmid.x*scale-modifypositionX) + (float)(currentScaleW*scale * parentWidth) / 2.0f;
					centerPoint.y =
							(float)(midPoint.y-oldmid.y*scale-modifypositionY) + (float)(currentScaleH*scale * parentHeight) / 2.0f;
					
					scale(scale,midPoint);			
					
	 				DebugMessage.informationLog(DEV, "onTouchEvent", "scale="+scale);
	 				// Rotation is detected only while the pinch stays within the 0.8 to 1.2 band.
	 				if(scale>1.2||scale<0.8)
	 					isZoom= true;
	 				
					if(isZoom==false){
						float x0_1 = e.getX(0);
						float y0_1 = e.getY(0);
						float x1_2 = e.getX(1);
						float y1_2 = e.getY(1);
						DebugMessage.informationLog(DEV, "onTouchEvent", "rotateEnable3 : ("+x0_1+","+y0_1+")  ("+x1_2+","+y1_2+")");
						// The first move captures a baseline angle. A later move that differs by
						// more than 5 degrees, for example 10 then 17, switches to ROTATE and
						// clears the baseline so ROTATE captures a fresh one.
						if(initailAngle==0)
							initailAngle = getAngle1(new Point(0,0),new Point(100,0),new Point((int)x0_1,(int)y0_1),new Point((int)x1_2,(int)y1_2));
						else{
							currentAngle = getAngle1(new Point(0,0),new Point(100,0),new Point((int)x0_1,(int)y0_1),new Point((int)x1_2,(int)y1_2));
							int adjustAngle = (int)(currentAngle-initailAngle);
							if(Math.abs(adjustAngle)>5){
								mode= ROTATE;
								initailAngle = 0;
							}
						}
					}
				
				} else if (mode == ROTATE) {
					// In ROTATE only borderLayout turns. The view's own rotation changes when a
					// finger lifts.
					float x0_1 = e.getX(0);
					float y0_1 = e.getY(0);
					float x1_2 = e.getX(1);
					float y1_2 = e.getY(1);
					if(initailAngle==0)
						initailAngle = getAngle1(new Point(0,0),new Point(100,0),new Point((int)x0_1,(int)y0_1),new Point((int)x1_2,(int)y1_2));
					else{
						currentAngle = getAngle1(new Point(0,0),new Point(100,0),new Point((int)x0_1,(int)y0_1),new Point((int)x1_2,(int)y1_2));
						float adjustAngle = (float)(currentAngle-initailAngle);

						borderLayout.setRotation(adjustAngle);
						borderLayout.setVisibility(View.VISIBLE);
						thisBG.setVisibility(View.GONE);		
					}
				}
				
				break;
		}
		/**
		 * update image 
		 * */
		imageSection.invalidate();
		return GestureDetector.onTouchEvent(e);
	}
	

	/**
	 * This keeps the local point under the original midpoint anchored under the fingers. For
	 * example, raw midpoint 600, oldmid.x 100, scale 2 and modifypositionX 150 give leftMargin 600
	 * - 200 - 150 = 250. reScaling then applies the new fractions.
	 */
	public void scale(double scale,PointF Midpoint){
		layoutParams.leftMargin = (int) (Midpoint.x-oldmid.x*scale-modifypositionX);
		layoutParams.topMargin = (int) (Midpoint.y-oldmid.y*scale-modifypositionY);
		scaleW = currentScaleW*scale;
		scaleH = currentScaleH*scale;
		// original scale (transfer original width to reference scale)
		scaleX = ((double) layoutParams.leftMargin) / ((double) parentWidth);
		scaleY = ((double) layoutParams.topMargin) / ((double) parentHeight);
		reScaling(parentWidth, parentHeight);		
	}
	
	 /**
	  * This is the Euclidean distance between pointers 0 and 1, so it needs two pointers in the
	  * event.
	  */
	 private float spacing(MotionEvent event){  
	        float x = event.getX(0) - event.getX(1);  
	        float y = event.getY(0) - event.getY(1);  
	        return (float)Math.sqrt(x*x+y*y);  
	}  
	 /**
	  * This returns the vector from pointer 1 to pointer 0 in local coordinates.
	  */
	 private PointF spacingPoint(MotionEvent event){
		 PointF thisPoint=new PointF();
		 thisPoint.x = event.getX(0) - event.getX(1);  
		 thisPoint.y = event.getY(0) - event.getY(1);
		 return thisPoint;
	 }
	
	 /**
	  * This returns the local midpoint of the first two pointers, which is used as oldmid.
	  */
	 private void midPoint(PointF point, MotionEvent event){
	        float x = event.getX(0) + event.getX(1);
	        float y = event.getY(0) + event.getY(1);  
	        point.set(x/2, y/2);  
	}  
	
	/**
	 * The raw position of pointer 0 plus half the local offset to pointer 1 gives the midpoint in
	 * screen coordinates, matching the frame of modifyposition.
	 */
	private void OuttermidPoint(PointF point, MotionEvent event){
		PointF thisPoint = new PointF();
		thisPoint.x = (event.getX(1) - event.getX(0))/2 ;
		thisPoint.y = (event.getY(1) - event.getY(0)) /2;
        point.set(event.getRawX()+thisPoint.x, event.getRawY()+thisPoint.y);
	}
	
	// angle in degrees between the reference line (origin -> reference) and the line through both touch points,
	// negative when the second touch point lies above the first
	private double getAngle1(Point origin, Point reference, Point first, Point second) {
		// Both points are shifted so that first sits at the origin, and the caller's Point objects
		// are changed in place. With first (50,50) and second (50,150) the line is (0,-100), so
		// cos is 0, giving 90 degrees, positive because second is lower.
		int offsetX = first.x - origin.x;
		int offsetY = first.y - origin.y;
		first.x -= offsetX;
		first.y -= offsetY;
		second.x -= offsetX;
		second.y -= offsetY;
		if(second.y >= first.y)
			oriType = OriType.upper;
		else
			oriType = OriType.down;
		double refX = origin.x - reference.x;
		double refY = origin.y - reference.y;
		double lineX = first.x - second.x;
		double lineY = first.y - second.y;
		double cos = (refX*lineX + refY*lineY) / (Math.sqrt(refX*refX + refY*refY) * Math.sqrt(lineX*lineX + lineY*lineY));
		// clamp rounding errors back into the range of acos
		if(cos < -1 && cos > -2)
			cos = -1;
		else if(cos > 1 && cos < 2)
			cos = 1;
		double degree = Math.acos(cos) * 180 / Math.PI;
		return oriType == OriType.down ? -degree : degree;
	}

	/**
	 * start holds the raw down point, oldmid the local midpoint at the second finger down, and
	 * midPoint the raw midpoint on each zoom move.
	 */
	PointF start = new PointF();
	PointF mid = new PointF();
	PointF oldmid = new PointF();
	PointF midPoint=new PointF();
	PointF oldDistPoint = new PointF();
	private int mode = NONE;
	double angle;
    
    float preAngle = 0;
    double totalangle,initailAngle;
    double currentAngle = 0;
	
	/**
	 * An object that reaches outside the parent is first shrunk uniformly if it is larger than the
	 * parent, then shifted inside. For example, 1200x600 at left -50 on a 1000x800 parent scales
	 * by min(0.833, 1.333) to 1000x500 at left 0. Rotation is not taken into account.
	 */
	private void autoFitToBound() {
		double inflate;
		int left = layoutParams.leftMargin;
		int top = layoutParams.topMargin;
		int width = layoutParams.width;
		int height = layoutParams.height;
		// check if the photoObject is out of the parent bounds
		if (left < 0 || left + width > parentWidth || top < 0
				|| top + height > parentHeight) {
			// if the size is larger than the parent, reduce
			if (width > parentWidth || height > parentHeight) {
				double inflateW = (double) parentWidth / width;
				double inflateH = (double) parentHeight / height;
				inflate = Math.min(inflateW, inflateH);
				width = (int) (width * inflate);
				height = (int) (height * inflate);
				layoutParams.width = width;
				layoutParams.height = height;
				scaleW = ((double) layoutParams.width)
						/ ((double) parentWidth);
				scaleH = ((double) layoutParams.height)
						/ ((double) parentHeight);
			}

			left = left < 0 ? 0 : left;
			top = top < 0 ? 0 : top;
			// Because of the shrink above, width is no more than parentWidth here, so the new left
			// margin is not negative.
			left = left + width > parentWidth ? parentWidth - width : left;
			top = top + height > parentHeight ? parentHeight - height : top;
			layoutParams.leftMargin = left;
			layoutParams.topMargin = top;

			DebugMessage.informationLog(
					DEV,
					"autoFitToBound",
					"aft " + left + ","
							+ top + "," +
							width + "," +
							height + "   ratio="
							+ (double) layoutParams.width
							/ layoutParams.height);
			scaleX = ((double) layoutParams.leftMargin) / ((double) parentWidth);
			scaleY = ((double) layoutParams.topMargin) / ((double) parentHeight);
			reScaling(parentWidth, parentHeight);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// In edit mode a tap opens the shared layer-order view for this object.
		if(GlobalSetting.isEditBook){
			Main.controller.layerChangeView.setView(photoObject);
			Main.controller.layerChangeView.setImageSection(imageSection);
			Main.controller.layerChangeView.show();
		}
		return true;
	}	
	
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return true;
	}


	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public String getIdentifier() {
		return attributeDictionary.get("Identifier").toString();
	}
	

	/**
	 * The current rect is saved before being cleared so that showFromBackGround can restore it.
	 * Visibility is recorded in the dictionary so it persists through getAttribute.
	 */
	public void hideToBackGround() {
		saveRect(preRect, thisRect);
		thisRect.left = -1;
		thisRect.right = -1;
		thisRect.bottom = -1;
		thisRect.top = -1;
		attributeDictionary.put("Visibility", "false");
		setVisibility(View.GONE);
		invalidate();
	}

	public void showFromBackGround() {
		attributeDictionary.put("Visibility", "true");
		// The rect is restored first, but reScaling then recomputes it from the fractions and the
		// parent size.
		saveRect(thisRect, preRect);
		reScaling(parentWidth, parentHeight);
		setVisibility(View.VISIBLE);
		invalidate();
	}
	
	/**
	 * Copies the second argument's edges into the first.
	 */
	private void saveRect(Rect dst, Rect ori) {
		dst.top = ori.top;
		dst.bottom = ori.bottom;
		dst.left = ori.left;
		dst.right = ori.right;
	}
	
	@Override
	public int getLayerIndex() {
		// Parsing through toString works whether the stored value is an Integer from setLayerIndex
		// or text.
		return Integer.valueOf(attributeDictionary.get("LayerIndex").toString());
	}

	@Override
	public void setLayerIndex(int index) {
		attributeDictionary.put("LayerIndex", index);
	}

	@Override
	public String getXFileName() {
		return XFileName;
	}

	@Override
	public void setXFileName(String XFileName) {
		this.XFileName = XFileName;		
	}
    
}
