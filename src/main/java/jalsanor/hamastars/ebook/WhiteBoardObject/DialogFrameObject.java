/*
 * Implements a whiteboard object made of a movable, resizable frame, an optional background image
 * that can be rotated, and a text box that can be edited, moved and resized inside the frame. Call
 * setImageSection before initial, because initial builds every child view from the inherited
 * attribute dictionary and ends by changing that section's clipping. initial turns the stored
 * pixel geometry of the text box into ratios of the frame size, so reScaling can place the box
 * again at any parent size. Touches on the frame, on the text box and on the two sets of eight
 * handles update shared layout params, these ratios and the parent-space rect that hitTest reads.
 * A bottom panel added to Main.mainLayout holds the rotation seek bar and a button that opens the
 * shared settings view, and getAttribute writes the current geometry and font settings back for
 * saving.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.GoEzB.View.DialogFrameSettingView;
import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSectionDrawView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class DialogFrameObject extends RectangleObject implements UserCreateObject , LayerAbleChangedObject, WhiteboardObject{

	private String Identifier;
	private Context context = null;
	/**
	 * Frame bounds in parent coordinates, without the handle border. hitTest intersects the eraser
	 * with this rect, so dragging and reScaling keep it in step with layoutParams.
	 */
	private Rect thisRect = null;
	private ImageSection imageSection = null;
	/**
	 * Self reference, so the anonymous listeners and inner classes can hand this object to the
	 * settings view or clear its focus.
	 */
	private DialogFrameObject dialogFrameObject = null;
	/**
	 * Font size in saved units. The on-screen size is currentSize / 10 times the board size
	 * factor, so the default 24 becomes 2.4 times that factor.
	 */
	public float currentSize;
	private float frameRotateAngle;
	public String currentSytle;
	public int currentColor;
	
	/**
	 * Params of this whole view. It is the frame size plus one handle on each axis, moved up and
	 * left by half a handle, so the handles centred on the frame edges have room.
	 */
	private RelativeLayout.LayoutParams 		mainLayoutParams = null ;
	private DialogFrameLayout 					dialogFrameLayout = null ;
	private RelativeLayout.LayoutParams 		dialogFrameLayoutParams = null ;
	
	private Bitmap 								backgroundBitmap = null ;
	
	private ImageSectionDrawView 				dialogFramDrawView = null ;
	private RelativeLayout.LayoutParams 		dialogFrameDrawViewParams = null ;
	/**
	 * Eight frame handles indexed 0 top-left, 1 top-middle, 2 top-right, 3 middle-left, 4
	 * middle-right, 5 bottom-left, 6 bottom-middle, 7 bottom-right. The resize listener picks
	 * which edges move from this order.
	 */
	private ArrayList<ImageView> 				adjustmentPointList = null ;
	/**
	 * Smallest side, in scaled pixels, that a handle drag may leave for the frame or the text box.
	 */
	private int 								minSize;
	private boolean 							shouldDelete = false;
	private int 								pointWidth;
	private int 								pointHeight;
	/**
	 * Frame outline in this view's local coordinates, inset by half a handle. A frame handle drag
	 * measures its offsets from this rect as it stood at ACTION_DOWN.
	 */
	private Rect 								adjustmentRect = null ;
	
	private RelativeLayout 						contentLayout = null ;
	private RelativeLayout.LayoutParams 		contentLayoutParams = null;
	public ContentEditText 						contentEditText = null ;
	private RelativeLayout.LayoutParams 		contentEditTextParams = null;
	
	private ImageSectionDrawView 				editTextDrawView = null ;
	private FrameLayout.LayoutParams 			editTextDrawViewParams = null ;
	/**
	 * Text box outline in contentLayout's local coordinates, also inset by half a handle.
	 */
	private Rect 								editTextRect = null ;
	private ArrayList<ImageView> 				editTextPointList = null ;
	
	private LinearLayout 						settingLayout = null ;
	private TextView 							rotationMessage = null ;
	private	SeekBar 							rotationSeekBar = null ;
	private RelativeLayout 						editIconButton = null ;
	
	private float 								scaleRatio = 0 ;
	
	/**
	 * Frame margins captured at ACTION_DOWN on a frame handle. setAdjustmentObjectSize adds the
	 * drag offsets to these values, not to the live margins.
	 */
	private float 								dialogFrameObjectCurrentX = 0 ;
	private float 								dialogFrameObjectCurrentY = 0 ;
	
	/**
	 * Text box margins captured at ACTION_DOWN on a text box handle, used the same way by
	 * setEditTextSize.
	 */
	private float 								contentLayoutCurrentX = 0 ;
	private float 								contentLayoutCurrentY = 0 ;
	
	/**
	 * Text box position and size as fractions of the frame width and height. initial and reScaling
	 * multiply them by the current frame size, and drags update them.
	 */
	private double 								editTextScaleX = 1f ;
	private double 								editTextScaleY = 1f ;
	private double 								editTextScaleWidth = 1f ;
	private double 								editTextScaleHeight = 1f ;
	private String 								XFileName = ""; 
	private final String 						DEV = "EditTextObject";
	
	/**
	 * Any editor action ends the edit session: it clears focus and hides the handles and keyboard,
	 * then returns true to consume the action.
	 */
	public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			endFocus();
			return true;
		}
	};
	
	public DialogFrameObject(Context context) {
		super(context);
		currentSize = 24;
		currentSytle = "DEFAULT";
		currentColor = Color.BLACK;
		frameRotateAngle = 0;
		this.context = context;
		dialogFrameObject = this ;
	}
	
	public void setImageSection(ImageSection imageSection){
		this.imageSection = imageSection;
	}
	
	@Override
	public void initial(int parentWidth,int parentHeight){
		super.initial(parentWidth,parentHeight);
		
		// Handles are 28 and the minimum side is 50, both scaled by the dpi ratio. For example, a
		// ratio of 1.5 gives 42-pixel handles and a 75-pixel minimum.
		scaleRatio = CheckDeviceLayout.scaledRatioByDpi();
		pointWidth = (int)(28*scaleRatio);
		pointHeight = (int)(28*scaleRatio);
		minSize = (int)(50*scaleRatio);
		
		// For example, a 200x100 frame at (40,60) with 28-pixel handles becomes a 228x128 view at
		// (26,46).
		mainLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width+pointWidth, layoutParams.height+pointHeight) ;
		mainLayoutParams.leftMargin = layoutParams.leftMargin-pointWidth/2 ;
		mainLayoutParams.topMargin = layoutParams.topMargin-pointHeight/2 ;
		mainLayoutParams.rightMargin = Integer.MIN_VALUE+1 ;
		mainLayoutParams.bottomMargin = Integer.MIN_VALUE+1 ;
		
		this.setLayoutParams(mainLayoutParams) ;
		
		// The background view is frame-sized. setAdjustmentObjectSize later centres it in the
		// larger outer view.
		dialogFrameLayout = new DialogFrameLayout(context) ;
		dialogFrameLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
		addView(dialogFrameLayout, dialogFrameLayoutParams) ;
		
		// The background image is optional. The file name is kept for deleteSourceFile and
		// getXFileName, and no background is set if the loader returns null.
		if(attributeDictionary.containsKey("XFileName")){
			XFileName = attributeDictionary.get("XFileName").toString() ;
			backgroundBitmap = Main.loader.LoadImage(XFileName);
			if(backgroundBitmap != null)
				dialogFrameLayout.setBackground(new BitmapDrawable(null, backgroundBitmap));
		}
		
		dialogFramDrawView = new ImageSectionDrawView(context) ;
		dialogFrameDrawViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(dialogFramDrawView, dialogFrameDrawViewParams) ;
		
		// The stroke width scales with screen density: 12 at xxhigh and above, 6 at xhigh, 4 at
		// high (3 × 1.5 truncated), and 3 below that.
		float lineWidth = 1 ;
		if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH)
			lineWidth = 4 ;
		else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
			lineWidth = 2 ;
		else if (Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH)
			lineWidth = 1.5f ;
		dialogFramDrawView.setStrokeWidth((int)(3*lineWidth)) ;
		dialogFramDrawView.setColor(Color.BLACK) ;
		dialogFramDrawView.bringToFront();
		
		adjustmentPointList = new ArrayList<ImageView>() ;
		// Each handle gets its own listener instance, and that instance keeps its own drag state
		// between events.
		for(int icon = 0 ; icon < 8 ; icon++){
			ImageView iconImageView = new ImageView(this.context) ;
			iconImageView.setImageDrawable(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("adjustmentPoint.png"))) ;
			iconImageView.setScaleType(ImageView.ScaleType.FIT_XY) ;
			iconImageView.setOnTouchListener(new RectAdjustmentPointEventFunction()) ;
			adjustmentPointList.add(iconImageView) ;
			addView(iconImageView) ;
		}

		// contentLayout holds the text box, its outline and its handles. Its margins and size are
		// set below, once the ratios are known.
		contentLayout = new RelativeLayout(context);
		contentLayoutParams = new RelativeLayout.LayoutParams(0, 0) ;
		contentLayoutParams.rightMargin = Integer.MIN_VALUE+1 ;
		contentLayoutParams.bottomMargin = Integer.MIN_VALUE+1 ;
		addView(contentLayout, contentLayoutParams) ;
		

		contentEditText = new ContentEditText(context) ;
		contentEditText.setBackgroundColor(Color.TRANSPARENT) ;
		contentEditText.setGravity(Gravity.TOP | Gravity.LEFT) ;
		// The stored EditText values are pixels in the frame's own space, so dividing by the
		// stored frame size gives ratios. For example, X 50 over Width 200 is 0.25, which puts the
		// box 100 pixels in when the frame is 400 wide. Each key also needs the matching
		// Size.Width or Size.Height entry, and an absent key keeps the default ratio of 1.
		if(attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.EditText.X"))
			editTextScaleX = Double.parseDouble(
					attributeDictionary.get("BoundaryPoint.Bounds.Location.EditText.X").toString())/
					Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) ;
		if(attributeDictionary.containsKey("BoundaryPoint.Bounds.Location.EditText.Y"))
			editTextScaleY = Double.parseDouble(
					attributeDictionary.get("BoundaryPoint.Bounds.Location.EditText.Y").toString())/
					Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) ;
		
		if(attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.EditText.Width"))
			editTextScaleWidth = Double.parseDouble(
					attributeDictionary.get("BoundaryPoint.Bounds.Size.EditText.Width").toString())/
					Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString()) ;
		
		if(attributeDictionary.containsKey("BoundaryPoint.Bounds.Size.EditText.Height"))
			editTextScaleHeight = Double.parseDouble(
					attributeDictionary.get("BoundaryPoint.Bounds.Size.EditText.Height").toString())/
					Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString()) ;
		
		// contentLayout is the text box plus one handle on each axis. The EditText sits inside it,
		// inset by half a handle on each side.
		contentLayoutParams.leftMargin = (int)(layoutParams.width*editTextScaleX) ;
		contentLayoutParams.topMargin = (int)(layoutParams.height*editTextScaleY) ;
		contentLayoutParams.width = (int)(layoutParams.width*editTextScaleWidth) + pointWidth ;
		contentLayoutParams.height = (int)(layoutParams.height*editTextScaleHeight) + pointHeight ;
		
		contentEditTextParams = new RelativeLayout.LayoutParams(contentLayoutParams.width-pointWidth, contentLayoutParams.height-pointHeight) ;
		contentEditTextParams.leftMargin = pointWidth/2 ;
		contentEditTextParams.topMargin = pointHeight/2 ;
		contentLayout.addView(contentEditText, contentEditTextParams) ;
		
		editTextRect = new Rect() ;
		
		editTextDrawView = new ImageSectionDrawView(context) ;
		editTextDrawViewParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(editTextDrawView, editTextDrawViewParams) ;
		editTextDrawView.setStrokeWidth((int)(3*lineWidth)) ;
		editTextDrawView.setColor(Color.BLACK) ;
		editTextDrawView.bringToFront();
		
		editTextPointList = new ArrayList<ImageView>() ;
		for(int icon = 0 ; icon < 8 ; icon++){
			ImageView iconImageView = new ImageView(this.context) ;
			iconImageView.setImageDrawable(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("adjustmentPoint.png"))) ;
			iconImageView.setScaleType(ImageView.ScaleType.FIT_XY) ;
			iconImageView.setOnTouchListener(new EditTextPointEventFunction()) ;
			editTextPointList.add(iconImageView) ;
			contentLayout.addView(iconImageView) ;
		}

		// The panel is added to Main.mainLayout, not to this view, and is aligned to its bottom,
		// so erase has to empty it separately.
		settingLayout = new LinearLayout(context) ;
		settingLayout.setOrientation(LinearLayout.VERTICAL) ;
		RelativeLayout.LayoutParams settingLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		settingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) ;
		settingLayout.setLayoutParams(settingLayoutParams) ;
		settingLayout.setBackgroundColor(Color.BLACK) ;
		Main.mainLayout.addView(settingLayout) ;
		settingLayout.bringToFront();
		
		
		editIconButton = new RelativeLayout(context) ;
		editIconButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("edittextobjectlittleicon.png"))) ;
		int buttonSize = (int)(40*CheckDeviceLayout.scaledRatioByDpi()) ;
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(buttonSize,buttonSize) ;
		settingLayout.addView(editIconButton,iconLayoutParams) ;
		
		rotationMessage = new TextView(context) ;
		rotationMessage.setText(Utility.getString( "rotatingAngle" , "旋轉角度")+ ": " + (int)frameRotateAngle);
		rotationMessage.setTextColor(Color.WHITE);
		rotationMessage.setTextSize(20);
		rotationMessage.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams rotationMessageLayoutParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		settingLayout.addView(rotationMessage, rotationMessageLayoutParams) ;
		
		// The seek bar covers 0 to 360 degrees of frame rotation.
		rotationSeekBar = new SeekBar(context);
		settingLayout.addView(rotationSeekBar);
		rotationSeekBar.setMax(360);
		rotationSeekBar.setProgress((int)frameRotateAngle) ;
		
		// Saved Contents, FrameRotate, ContentsColor, ContentsSize and ContentsStyle override the
		// constructor defaults when present. The rotation applies only to the background frame
		// view, not to the text box or the handles.
		if(attributeDictionary.containsKey("Contents"))
			contentEditText.setText(attributeDictionary.get("Contents").toString()) ;
		
		if(attributeDictionary.containsKey("FrameRotate")){
			frameRotateAngle = Float.parseFloat(attributeDictionary.get("FrameRotate").toString()) ;
			dialogFrameLayout.setRotation(frameRotateAngle);
		}
		
		if(attributeDictionary.containsKey("ContentsColor")){
			currentColor = Integer.valueOf(attributeDictionary.get("ContentsColor").toString()) ;
		}
		contentEditText.setTextColor(currentColor) ;
		
		if(attributeDictionary.containsKey("ContentsSize")){
			currentSize = Float.valueOf(attributeDictionary.get("ContentsSize").toString()) ;
		}
		contentEditText.setTextSize(currentSize/ 10f* (float)CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight));
		
		if(attributeDictionary.containsKey("ContentsStyle")){
			currentSytle = attributeDictionary.get("ContentsStyle").toString() ;
		}
		contentEditText.setTypeface(getTypefaceByString(currentSytle));
		// The Identifier attribute must be present, because its value is read without a check.
		Identifier = attributeDictionary.get("Identifier").toString() ;
		
		thisRect = new Rect(layoutParams.leftMargin, 
				layoutParams.topMargin, 
				layoutParams.leftMargin+layoutParams.width, 
				layoutParams.topMargin+layoutParams.height) ;
		
		// With null rects, both sizing calls only lay out handles and outlines at the current
		// size. The handles then stay hidden until a touch, and the events are wired last because
		// they need the seek bar and button built above.
		setAdjustmentObjectSize(null,false) ;
		setEditTextSize(null,false) ;
		setAdjustmentVisibility(false) ; 
		setEvent() ;
		
		// Turning off clipping here and on the image section lets the handles and the rotated
		// frame draw past their parents' bounds.
		this.setClipChildren(false) ;
		imageSection.setClipChildren(false) ;
	}
	
	/**
	 * A null rect lays the handles and outline out again at the current size. A rect with
	 * mustResize applies a handle drag: with 28-pixel handles, dragging the top-left handle 10
	 * pixels left makes rect.left 4, so leftMargin = start + (4 - 14) = start - 10 and the width
	 * grows by 10. A rect without mustResize only changes the outline.
	 */
	private void setAdjustmentObjectSize(Rect rect, boolean mustResize){
		if(rect != null){
			if(mustResize){
				layoutParams.leftMargin = (int)(dialogFrameObjectCurrentX+(rect.left-pointWidth/2)) ;
				layoutParams.width = rect.right - rect.left ;
				layoutParams.topMargin = (int)(dialogFrameObjectCurrentY+(rect.top-pointHeight/2)) ;
				layoutParams.height = rect.bottom - rect.top ;
			}
			mainLayoutParams.width = layoutParams.width + pointWidth ;
			mainLayoutParams.height = layoutParams.height + pointHeight ;
			mainLayoutParams.leftMargin = layoutParams.leftMargin-pointWidth/2 ;
			mainLayoutParams.topMargin = layoutParams.topMargin-pointHeight/2 ;
			
			// Stores the new position and size as fractions of the parent size in the inherited
			// scale fields.
			scaleX = (double)layoutParams.leftMargin / (double)parentWidth ;
			scaleY = (double)layoutParams.topMargin / (double)parentHeight ;
			scaleW = (double)layoutParams.width / (double)parentWidth ;
			scaleH = (double)layoutParams.height / (double)parentHeight ;
		}

		// Eight handles: the corners and the middle of each edge
		for(int index = 0 ; index < adjustmentPointList.size() ; index++){
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(pointWidth, pointWidth) ;
			switch(index){
			case 0:
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT) ;
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP) ;
				break ;
			case 1:
				iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL) ;
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP) ;
				break ;
			case 2:
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP) ;
				break ;
			case 3:
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT) ;
				iconParams.addRule(RelativeLayout.CENTER_VERTICAL) ;
				break ;
			case 4:
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
				iconParams.addRule(RelativeLayout.CENTER_VERTICAL) ;
				break ;
			case 5:
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT) ;
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) ;
				break ;
			case 6:
				iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL) ;
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) ;
				break ;
			case 7:
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) ;
				break ;
			}
			adjustmentPointList.get(index).setLayoutParams(iconParams) ;
		}
		
		// Fresh params keep the frame-sized background centred in the outer view, half a handle in
		// from each side.
		dialogFrameLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height) ;
		dialogFrameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT) ;
		dialogFrameLayout.setLayoutParams(dialogFrameLayoutParams);
		
		// The outline rect comes from the current size when rect is null or a resize happened;
		// otherwise the given rect is used as it is.
		if(rect == null){
			if(adjustmentRect ==null)
				adjustmentRect = new Rect() ;
			adjustmentRect.left = pointWidth/2 ;
			adjustmentRect.top = pointHeight/2 ;
			adjustmentRect.right = layoutParams.width+pointWidth/2 ;
			adjustmentRect.bottom = layoutParams.height+pointHeight/2 ;
			dialogFramDrawView.eraseSection(adjustmentRect);
		}else{
			if(mustResize){
				dialogFramDrawView.eraseSection(
					new Rect(pointWidth/2, pointHeight/2, 
					layoutParams.width+pointWidth/2, layoutParams.height+pointHeight/2));
			}
			else
				dialogFramDrawView.eraseSection(rect);
		}
	}
	
	/**
	 * Moves the outline back to the local origin after a drag is committed, so the next drag's
	 * offsets start again from half a handle.
	 */
	private void reSetAdjustmentRect(){
		adjustmentRect.left = pointWidth/2 ;
		adjustmentRect.top = pointHeight/2 ;
		adjustmentRect.right = layoutParams.width+pointWidth/2 ;
		adjustmentRect.bottom = layoutParams.height+pointHeight/2 ;
	}
	
	/**
	 * Text box version of setAdjustmentObjectSize, working inside the frame. How far rect.left and
	 * rect.top moved from half a handle shifts the captured margins, and a whole handle is added
	 * back to the width and height because contentLayout includes the handle border.
	 */
	private void setEditTextSize(Rect rect, boolean mustResize){
		if(rect != null && mustResize){
			contentLayoutParams.leftMargin = (int)(contentLayoutCurrentX+(rect.left-pointWidth/2)) ;
			contentLayoutParams.width = rect.right - rect.left+pointWidth ;
			contentLayoutParams.topMargin = (int)(contentLayoutCurrentY+(rect.top-pointHeight/2)) ;
			contentLayoutParams.height = rect.bottom - rect.top+pointHeight ;
			
		}

			// These ratios are taken against the frame size in layoutParams, not against the
			// larger outer view.
			editTextScaleX = (double)contentLayoutParams.leftMargin/(double)layoutParams.width ;
			editTextScaleY = (double)contentLayoutParams.topMargin/(double)layoutParams.height ;
			editTextScaleWidth = (double)contentEditTextParams.width/(double)layoutParams.width ;
			editTextScaleHeight = (double)contentEditTextParams.height/(double)layoutParams.height ;

		
		for(int index = 0 ; index < editTextPointList.size() ; index++){
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(pointWidth, pointWidth) ;
			switch(index){
			case 0:
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT) ;
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP) ;
				break ;
			case 1:
				iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL) ;
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP) ;
				break ;
			case 2:
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP) ;
				break ;
			case 3:
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT) ;
				iconParams.addRule(RelativeLayout.CENTER_VERTICAL) ;
				break ;
			case 4:
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
				iconParams.addRule(RelativeLayout.CENTER_VERTICAL) ;
				break ;
			case 5:
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT) ;
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) ;
				break ;
			case 6:
				iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL) ;
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) ;
				break ;
			case 7:
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) ;
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) ;
				break ;
			}
			editTextPointList.get(index).setLayoutParams(iconParams) ;
		}
		
		if(rect == null){
			editTextRect.left = pointWidth/2 ;
			editTextRect.top = pointHeight/2 ;
			editTextRect.right = contentLayoutParams.width - pointWidth/2 ;
			editTextRect.bottom = contentLayoutParams.height - pointHeight/2 ;
			editTextDrawView.eraseSection(editTextRect) ;
			
		}else{
			if(mustResize){
				editTextDrawView.eraseSection(
					new Rect(pointWidth/2, pointHeight/2, 
						contentLayoutParams.width-pointWidth/2, contentLayoutParams.height-pointHeight/2));
			}
			else
				editTextDrawView.eraseSection(rect);
		}	
		
		// The EditText fills contentLayout less one handle on each axis, inset half a handle on
		// every side.
		contentEditTextParams.leftMargin = pointWidth/2 ;
		contentEditTextParams.topMargin = pointHeight/2 ;
		contentEditTextParams.width = contentLayoutParams.width - pointWidth ;
		contentEditTextParams.height = contentLayoutParams.height - pointHeight ;
		requestLayout() ;
		
	}
	
	/**
	 * Moves the text box outline back to contentLayout's origin after a drag is committed, so the
	 * next drag starts from half a handle.
	 */
	private void reSetEditTextRect(){
		editTextRect.left = pointWidth/2 ;
		editTextRect.top = pointHeight/2 ;
		editTextRect.right = contentLayoutParams.width - pointWidth/2 ;
		editTextRect.bottom = contentLayoutParams.height - pointHeight/2 ;
	}
	
	public void endFocus()
	{
		dialogFrameObject.clearFocus();
		setAdjustmentVisibility(false);
		Utility.hideKeyboard(context);
	}
	
	private void setEvent(){
		// The first click creates one settings view, stores it on the controller and adds it to
		// Main.mainLayout full screen. Each click then points that shared view at this object and
		// shows it.
		editIconButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(Main.controller.goezbController.dialogFrameSettingView == null){
					Main.controller.goezbController.dialogFrameSettingView = new DialogFrameSettingView(context) ;
					Main.controller.goezbController.dialogFrameSettingView.build() ;
					Main.mainLayout.addView(Main.controller.goezbController.dialogFrameSettingView, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
					Main.controller.goezbController.dialogFrameSettingView.bringToFront() ;
				}
					
				Main.controller.goezbController.dialogFrameSettingView.setFocuseDialogFrameObject(dialogFrameObject);
				Main.controller.goezbController.dialogFrameSettingView.show();
				Utility.hideKeyboard(context);
			}
		});
		
		rotationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Writes the angle into FrameRotate as a Float. initial reads it back through
				// toString and Float.parseFloat.
				frameRotateAngle = arg1 ;
				attributeDictionary.put("FrameRotate", frameRotateAngle);
				dialogFrameLayout.setRotation(frameRotateAngle);
				rotationMessage.setText(Utility.getString( "rotatingAngle" , "旋轉角度")+ ": " + (int)frameRotateAngle);
			}
		});
	}
	
	public void deleteSourceFile(){
		// Skips an empty or single-space name, and deletes the file only if it exists. The outcome
		// is logged only on success.
		if(!XFileName.equals("") && !XFileName.equals(" ")){
			String fullPath = Main.loader.getFilePath(XFileName);
			DebugMessage.informationLog("EditTextObject", "deleteSourceFile", "deleteSourceFile filePath="+fullPath) ;
			File deleteThisFile = new File(fullPath);
			if(deleteThisFile.exists() && deleteThisFile.delete()){
				DebugMessage.informationLog("EditTextObject", "deleteSourceFile", "delete success") ;
			}
		}
	}
	
	/**
	 * Shows or hides both handle sets, both outlines and the bottom panel together. The hidden
	 * state uses GONE.
	 */
	private void setAdjustmentVisibility(boolean visible){
		int visibility = View.GONE ;
		if(visible)
			visibility = View.VISIBLE ;
		
		for(ImageView icon:adjustmentPointList)
			icon.setVisibility(visibility);
		dialogFramDrawView.setVisibility(visibility) ;
		
		for(ImageView icon:editTextPointList)
			icon.setVisibility(visibility);
		editTextDrawView.setVisibility(visibility) ;
		
		if(visible){
			// Moves the seek bar to the stored angle each time the panel is shown.
			rotationSeekBar.setProgress((int)frameRotateAngle) ;
			
			settingLayout.setVisibility(View.VISIBLE) ;
			settingLayout.bringToFront() ;
		}
		else
			settingLayout.setVisibility(View.GONE) ;
	}
	@Override
	public void reScaling(int parentWidth, int parentHeight) {

		super.reScaling(parentWidth, parentHeight);
		int tmpW = layoutParams.width;
		int dialogLayoutW = dialogFrameLayoutParams.width;
		
		this.parentWidth = parentWidth ;
		this.parentHeight = parentHeight ;
		
		mainLayoutParams.width = layoutParams.width + pointWidth ;
		mainLayoutParams.height = layoutParams.height + pointHeight ;
		mainLayoutParams.leftMargin = layoutParams.leftMargin-pointWidth/2 ;
		mainLayoutParams.topMargin = layoutParams.topMargin-pointHeight/2 ;
		
		
		thisRect.left = layoutParams.leftMargin ;
		thisRect.top = layoutParams.topMargin ;
		thisRect.right = layoutParams.leftMargin + layoutParams.width ;
		thisRect.bottom = layoutParams.topMargin + layoutParams.height ;
		
		dialogFrameLayoutParams.width = layoutParams.width ;
		dialogFrameLayoutParams.height = layoutParams.height;
		
		contentLayoutParams.leftMargin = (int)(layoutParams.width*editTextScaleX) ;
		contentLayoutParams.topMargin = (int)(layoutParams.height*editTextScaleY) ;
		contentLayoutParams.width = (int)(layoutParams.width*editTextScaleWidth)+pointWidth ;
		contentLayoutParams.height = (int)(layoutParams.height*editTextScaleHeight)+pointHeight ;
		
		contentEditTextParams.leftMargin = pointWidth/2 ;
		contentEditTextParams.topMargin = pointHeight/2 ;
		contentEditTextParams.width = contentLayoutParams.width - pointWidth ;
		contentEditTextParams.height = contentLayoutParams.height - pointHeight ;
		
		// The text size follows the new board size factor, so text scales with the page.
		contentEditText.setTextSize(currentSize/ 10f* (float)CheckDeviceLayout.getMotherBoardSize(context, this.parentWidth, this.parentHeight));
		
		adjustmentRect.left = pointWidth/2 ;
		adjustmentRect.top = pointHeight/2 ;
		adjustmentRect.right = layoutParams.width+pointWidth/2 ;
		adjustmentRect.bottom = layoutParams.height+pointHeight/2 ;
		dialogFramDrawView.eraseSection(adjustmentRect);
		
		editTextRect.left = pointWidth/2 ;
		editTextRect.top = pointHeight/2 ;
		editTextRect.right = contentLayoutParams.width - pointWidth/2 ;
		editTextRect.bottom = contentLayoutParams.height - pointHeight/2 ;
		editTextDrawView.eraseSection(editTextRect) ;
		
		requestLayout() ;
	}
	@Override
	public HashMap<String, Object> getAttribute() {
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", Integer.valueOf(layoutParams.leftMargin)) ;
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", Integer.valueOf(layoutParams.topMargin)) ;
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", Integer.valueOf(layoutParams.width)) ;
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", Integer.valueOf(layoutParams.height)) ;
		
		attributeDictionary.put("BoundaryPoint.Bounds.Location.EditText.X", Integer.valueOf(contentLayoutParams.leftMargin)) ;
		attributeDictionary.put("BoundaryPoint.Bounds.Location.EditText.Y", Integer.valueOf(contentLayoutParams.topMargin)) ;
		attributeDictionary.put("BoundaryPoint.Bounds.Size.EditText.Width", Integer.valueOf(contentEditTextParams.width)) ;
		attributeDictionary.put("BoundaryPoint.Bounds.Size.EditText.Height", Integer.valueOf(contentEditTextParams.height)) ;
		
		attributeDictionary.put("ContentsSize", Float.valueOf(currentSize)) ;
		attributeDictionary.put("ContentsColor", Integer.valueOf(currentColor)) ;
		attributeDictionary.put("ContentsStyle", currentSytle) ;
		return attributeDictionary;
	}
	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}
	@Override
	public void setShouldDelete(boolean shouldDelete) {
		this.shouldDelete = shouldDelete ;
	}
	@Override
	public void cancleDelete() {
		shouldDelete = false ;
		this.clearAnimation() ;
	}
	@Override
	public void hitTest(Rect eraser) {
		
		if(!Config.isTeachingCloud && !GlobalSetting.isEditBook )
			return ;
		
		shouldDelete = false ;
		if(Rect.intersects(eraser, thisRect)){
			shouldDelete = true ;
			AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.7f, 0.7f); 
			alphaAnimation1.setDuration(0) ;
			alphaAnimation1.setFillAfter(true); 
			this.startAnimation(alphaAnimation1); 
		}else{
			this.clearAnimation() ;
		}
	}

	@Override
	public void erase() {
		removeAllViews() ;
		if(backgroundBitmap != null){
			backgroundBitmap.recycle() ;
			backgroundBitmap = null ;
		}
	
		if(settingLayout != null){
			settingLayout.removeAllViews() ;
			settingLayout = null ;
		}
	}
	@Override
	public String getIdentifier() {
		return this.Identifier;
	}
	public void resetFontStyle() {
		contentEditText.setTypeface(getTypefaceByString(currentSytle));
		contentEditText.setTextSize(currentSize/10f* (float)CheckDeviceLayout.getMotherBoardSize(context, parentWidth, parentHeight));
		contentEditText.setTextColor(currentColor);
		contentEditText.invalidate();
	}
	
	/**
	 * An unknown name falls back to the default typeface. Each known font is loaded from assets
	 * again on every call.
	 */
	public Typeface getTypefaceByString(String typefaceStr) {
		
		 
        Typeface typeface = Typeface.DEFAULT;
		if (typefaceStr.equals("DEFAULT")) {
			typeface = Typeface.DEFAULT;
		} else if (typefaceStr.equals("kaiu")) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/kaiu.ttf");
		} else if (typefaceStr.equals("msjh")) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/msjh.ttf");
		} else if (typefaceStr.equals("arial")) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/arial.ttf");
		}
		return typeface;
	}	
	
	/**
	 * Background frame view; dragging it moves the whole object within its parent.
	 */
	private class DialogFrameLayout extends FrameLayout implements GestureDetector.OnGestureListener{
		private float lastX ;
		private float lastY ;
		private GestureDetector GestureDetector  ;
		public DialogFrameLayout(Context context){
			super(context);
			GestureDetector = new GestureDetector(context,this);
		}

		@Override
        public boolean onTouchEvent(MotionEvent event) {
			
			// Outside edit mode the touch is consumed without any effect.
			if(!GlobalSetting.isEditBook )
				return true ;
			
			setAdjustmentVisibility(true) ;
			// ACTION_MASK strips the pointer index, so multi-touch actions still match the cases
			// below.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN: 
				break;
			case MotionEvent.ACTION_DOWN:
				// Page scrolling is switched off for the drag and back on at ACTION_UP.
				Main.ScrollView.setScrollEnable(false);
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
		
			case MotionEvent.ACTION_MOVE:
				// Raw screen coordinates are not affected by the view moving under the finger.
				// Each move applies only the change since the previous event.
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
				
				layoutParams.topMargin += dy;
				layoutParams.leftMargin += dx;
				
				scaleX = (double)layoutParams.leftMargin / (double)parentWidth ;
				scaleY = (double)layoutParams.topMargin / (double)parentHeight ;
				// thisRect only moves, with no change in size, so hitTest keeps matching the drawn
				// position.
				thisRect.offsetTo(layoutParams.leftMargin, layoutParams.topMargin) ;
				mainLayoutParams.leftMargin = layoutParams.leftMargin-pointWidth/2 ;
				mainLayoutParams.topMargin = layoutParams.topMargin-pointHeight/2 ;
				requestLayout();
				
				break;
			case MotionEvent.ACTION_UP:
				Main.ScrollView.setScrollEnable(true);
				
				break;
			}
			// onDown returns true, so the detector keeps the gesture and later move events keep
			// arriving.
			return GestureDetector.onTouchEvent(event);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			
			return true;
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
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			return true;
		}
		
	}

	/**
	 * Text field that can also be dragged within the frame while the book is being edited.
	 */
	public class ContentEditText extends EditText
	{
		private float lastX ; 
		private float lastY ;
		private GestureDetector GestureDetector ;
		public ContentEditText(Context context) {
			super(context);
			setPadding(1, 1, 1, 1) ;
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if(!GlobalSetting.isEditBook )
				return true ;
			
			setAdjustmentVisibility(true) ;
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN: 
				break;
			case MotionEvent.ACTION_DOWN:
				Main.ScrollView.setScrollEnable(false);
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
		
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
				
				// For example, with an outer height of 228 and a box height of 100, a topMargin of
				// 150 is held at 128.
				contentLayoutParams.topMargin += dy;
				contentLayoutParams.leftMargin += dx;
				
				// Keep the text box inside the frame
				if(contentLayoutParams.topMargin < 0){
					contentLayoutParams.topMargin = 0 ;
				}else if((contentLayoutParams.topMargin + contentLayoutParams.height) > mainLayoutParams.height ){
					contentLayoutParams.topMargin = mainLayoutParams.height - contentLayoutParams.height ;
				}
				
				if(contentLayoutParams.leftMargin < 0){
					contentLayoutParams.leftMargin = 0 ;
				}else if((contentLayoutParams.leftMargin + contentLayoutParams.width) > mainLayoutParams.width ){
					contentLayoutParams.leftMargin = mainLayoutParams.width - contentLayoutParams.width ;
				}
				
				// A drag changes only the position ratios; the size ratios stay as they were.
				editTextScaleX = (double)contentLayoutParams.leftMargin/(double)layoutParams.width ;
				editTextScaleY = (double)contentLayoutParams.topMargin/(double)layoutParams.height ;
				requestLayout() ;
				
				break;
			case MotionEvent.ACTION_UP:
				Main.ScrollView.setScrollEnable(true);
				break;
			}
			// Passing the event on lets the EditText still place the cursor and take focus.
			return super.onTouchEvent(event);
		}
		
	    @Override
	    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
	    	// Text is written to Contents only while the text outline exists and is visible, which
	    	// setAdjustmentVisibility ties to the handles being shown.
	    	if(attributeDictionary != null && editTextDrawView != null && editTextDrawView.getVisibility() == View.VISIBLE)
	    		attributeDictionary.put("Contents", getText().toString()) ;
	    }
	}
	
	/**
	 * Resizes the frame from one of its eight handles.
	 */
	private class RectAdjustmentPointEventFunction implements View.OnTouchListener{
		
		private int currentX, currentY ;
		private int downX, downY ;
		private Rect adjustedRect = null ;
		private int tmpInteger ;
		private int indexOfPoint ;
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			setAdjustmentVisibility(true) ;
			currentX = (int)event.getRawX() ;
			currentY = (int)event.getRawY() ;
			// Captures the down point, a copy of the outline, which handle was touched, and the
			// frame margins.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				downX = (int)event.getRawX() ;
				downY = (int)event.getRawY() ;
				adjustedRect = new Rect(adjustmentRect) ;
				indexOfPoint = adjustmentPointList.indexOf(view) ;
				dialogFrameObjectCurrentX = layoutParams.leftMargin ;
				dialogFrameObjectCurrentY = layoutParams.topMargin ;
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE){
				
				// Offsets are always measured from the down point against the outline at
				// ACTION_DOWN, so each move recomputes from the start. For example, with minSize
				// 50 and right at 214, a left edge pushed past 164 is held at 164.
				if(indexOfPoint == 0||indexOfPoint == 3||indexOfPoint == 5)
				{
					tmpInteger = currentX-downX+adjustmentRect.left ;
					if(tmpInteger > adjustedRect.right-minSize){
						adjustedRect.left = adjustedRect.right-minSize ;
					}else
						adjustedRect.left = tmpInteger ;
				}
				if(indexOfPoint == 0||indexOfPoint == 1||indexOfPoint == 2)
				{
					tmpInteger = currentY-downY+adjustmentRect.top ;
					if(tmpInteger > adjustedRect.bottom-minSize){
						adjustedRect.top = adjustedRect.bottom-minSize ;
					}else
						adjustedRect.top = tmpInteger ;
				}
				if(indexOfPoint == 2||indexOfPoint == 4||indexOfPoint == 7)
				{
					tmpInteger = currentX-downX+adjustmentRect.right ;
					if(tmpInteger < adjustedRect.left+minSize){
						adjustedRect.right = adjustedRect.left+minSize ;
					}else
						adjustedRect.right = tmpInteger ;
				}
				if(indexOfPoint == 5||indexOfPoint == 6||indexOfPoint == 7)
				{
					tmpInteger = currentY-downY+adjustmentRect.bottom ;
					if(tmpInteger < adjustedRect.top+minSize){
						adjustedRect.bottom = adjustedRect.top+minSize ;
					}else
						adjustedRect.bottom = tmpInteger ;
				}
				
				// Resizes live during the drag using the captured margins.
				setAdjustmentObjectSize(adjustedRect, true) ;
			}
			else if(event.getAction() == MotionEvent.ACTION_UP){
				// Commits the final rect, then resets the outline to local coordinates and runs
				// reScaling to refresh thisRect, the text box and both outlines from the new frame
				// size.
				adjustmentRect = new Rect(adjustedRect) ;
				setAdjustmentObjectSize(adjustmentRect, true) ;
				reSetAdjustmentRect() ;
				reScaling(parentWidth, parentHeight) ;
			}
			return true;
		}
		
	}
	
	/**
	 * Resizes the text box from one of its eight handles, limited to the frame.
	 */
	private class EditTextPointEventFunction implements View.OnTouchListener{
		
		private int currentX, currentY ;
		private int downX, downY ;
		private Rect adjustedRect = null ;
		private int tmpInteger ;
		private int indexOfPoint ;
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			setAdjustmentVisibility(true) ;
			currentX = (int)event.getRawX() ;
			currentY = (int)event.getRawY() ;
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				setAdjustmentVisibility(true) ;
				downX = (int)event.getRawX() ;
				downY = (int)event.getRawY() ;
				adjustedRect = new Rect(editTextRect) ;
				indexOfPoint = editTextPointList.indexOf(view) ;
				
				contentLayoutCurrentX = contentLayoutParams.leftMargin ;
				contentLayoutCurrentY = contentLayoutParams.topMargin ;
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE){
				
				if(indexOfPoint == 0||indexOfPoint == 3||indexOfPoint == 5)
				{
					// Same edge selection and minimum-size limit as the frame handles, measured
					// against editTextRect.
					tmpInteger = currentX-downX+editTextRect.left ;
					if(tmpInteger > adjustedRect.right-minSize){
						adjustedRect.left = adjustedRect.right-minSize ;
					}else
						adjustedRect.left = tmpInteger ;
				}
				if(indexOfPoint == 0||indexOfPoint == 1||indexOfPoint == 2)
				{
					tmpInteger = currentY-downY+editTextRect.top ;
					if(tmpInteger > adjustedRect.bottom-minSize){
						adjustedRect.top = adjustedRect.bottom-minSize ;
					}else
						adjustedRect.top = tmpInteger ;
				}
				if(indexOfPoint == 2||indexOfPoint == 4||indexOfPoint == 7)
				{
					tmpInteger = currentX-downX+editTextRect.right ;
					if(tmpInteger < adjustedRect.left+minSize){
						adjustedRect.right = adjustedRect.left+minSize ;
					}else
						adjustedRect.right = tmpInteger ;
				}
				if(indexOfPoint == 5||indexOfPoint == 6||indexOfPoint == 7)
				{
					tmpInteger = currentY-downY+editTextRect.bottom ;
					if(tmpInteger < adjustedRect.top+minSize){
						adjustedRect.bottom = adjustedRect.top+minSize ;
					}else
						adjustedRect.bottom = tmpInteger ;
				}
				
				// Keep the text box inside the frame
				if(contentLayoutCurrentX > 0){
					// For example, with the box at margin 30 and 28-pixel handles, left cannot go
					// below -16, giving a margin of 30 + (-16 - 14) = 0.
					adjustedRect.left = Math.max((int)(-contentLayoutCurrentX + pointWidth/2), adjustedRect.left);
				}else{
					// When the captured margin is 0, left is pinned at half a handle, so the left
					// edge cannot move.
					adjustedRect.left =  (int)(contentLayoutCurrentX+pointWidth/2) ;
				}
				
				if(contentLayoutCurrentY > 0){
					adjustedRect.top = Math.max((int)(-contentLayoutCurrentY + pointHeight/2), adjustedRect.top);
				}else{
					adjustedRect.top =  (int)(contentLayoutCurrentY+pointHeight/2) ;
				}
				
				// These limits keep margin plus contentLayout size within the outer view.
				// pointHeight equals pointWidth because initial sets both the same way.
				adjustedRect.right = Math.min((int)(-contentLayoutCurrentX) + mainLayoutParams.width - pointHeight/2, adjustedRect.right);
				adjustedRect.bottom = Math.min((int)(-contentLayoutCurrentY) + mainLayoutParams.height - pointHeight/2, adjustedRect.bottom);
				
				setEditTextSize(adjustedRect, true) ;
			}
			else if(event.getAction() == MotionEvent.ACTION_UP){
				// Commits the text box rect and resets its outline. Unlike the frame handles, no
				// reScaling follows.
				editTextRect = new Rect(adjustedRect) ;
				setEditTextSize(editTextRect, true) ;
				reSetEditTextRect() ;
				
			}
			return true;
		}
	}

	@Override
	public void setLayerIndex(int index) {
		
		attributeDictionary.put("LayerIndex", Integer.valueOf(index)) ;
	}

	/**
	 * A missing LayerIndex reads as 0. Going through toString lets either an Integer or a String
	 * value parse.
	 */
	@Override
	public int getLayerIndex() {

		if(attributeDictionary.containsKey("LayerIndex"))
			return Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		else
			return 0 ;
	}

	@Override
	public String getXFileName() {
		return XFileName ;
	}

	@Override
	public void setXFileName(String filename) {
		this.XFileName = filename ;
	}
	
	@Override
	public boolean deleteAsk(){
		return true;
	}
	
}
