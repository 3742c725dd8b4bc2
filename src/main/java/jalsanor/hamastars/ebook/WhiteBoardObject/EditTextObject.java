/*
 * Implements a movable, resizable text box on the whiteboard, holding an edit field, a read-only
 * text view and a small edit icon. initial builds these children from attributeDictionary, then
 * either wires editing events (book-editing or teaching mode) or shows only the read-only view.
 * Touches on the inner field drag the box, and two-finger pinches resize it, by writing
 * layoutParams and the inherited scale fields; reScaling then resyncs the hit rectangle, child
 * sizes and text size. On finger lift the box is clamped into its parent and resetEditState shows
 * the icon and sends the page note through imageSection, so setImageSection must run before any
 * text change or touch release. getAttribute writes bounds and text settings back into the shared
 * dictionary for saving.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class EditTextObject extends RectangleObject implements UserCreateObject,LayerAbleChangedObject,WhiteboardObject{

	private final String DEV = "EditTextObject";
	/**
	 * Assigned in the MyEditText constructor; during drag or zoom each touch event is also fed to
	 * it.
	 */
	GestureDetector GestureDetector;
	/**
	 * Field shown while editing; textText below is the read-only copy shown when editing is off.
	 */
	public MyEditText editText;
	private TextView textText;
	public int currentColor = Color.BLACK;
	/**
	 * Size in unscaled units; the on-screen size is derived from it in initial and reScaling.
	 */
	public float currentSize = 24.0f;
	/**
	 * Cap applied in reScaling when the container scale times currentSize exceeds it.
	 */
	final float sizeMax = 200.0f;
	public String currentSytle = "DEFAULT";
	/**
	 * Name of the saved text image; an empty value or a single space means there is none.
	 */
	public String charSetImg = "";
	public long finalTouchTime = 0;
	boolean isBarShowing = false;
	/**
	 * Set true by MyEditText.scale just before it calls reScaling, so that reScaling keeps the
	 * text size unchanged during a pinch; the touch handler sets it back to false.
	 */
	private boolean isScale = false;
	final int NONE = 0;
	final int DRAG = 1;
	final int ZOOM = 2;
	private int mode = NONE;
	/**
	 * Shared: reScaling overwrites it with the container's scale ratio, and a pinch overwrites it
	 * with the finger-distance ratio.
	 */
	float scale = 1.0f;
	private Context context ;
	/**
	 * Reference to this object for use inside the anonymous listeners and the inner MyEditText.
	 */
	EditTextObject editTextObject;
	ImageButton editIcon;
	RelativeLayout.LayoutParams iconParams;
	RelativeLayout.LayoutParams thisEditTextParams;
	/**
	 * Bounds in parent coordinates tested by hitTest; kept in step by initial, reScaling and
	 * ACTION_UP.
	 */
	public Rect thisRect;
	String Identifier,text;
	int initialWidth;
	/**
	 * Last settled margins; ACTION_DOWN subtracts them to find the parent's screen origin.
	 */
	private int iniLeftMargin;
	private int iniTopMargin;
	private boolean shouldDelete;
	private ImageSection imageSection;
	public void setImageSection(ImageSection imageSection){
		this.imageSection = imageSection;
	}
	public EditTextObject(Context c){
		super(c);		
		context = c;
		editTextObject = this;
	}
	@Override
	 public void initial(int parentWidth, int parentHeight) {
		// The parent call sets layoutParams, which every size and position below reads.
		super.initial(parentWidth, parentHeight);

		initialWidth = layoutParams.width;
		
		editText = new MyEditText(context);
		editText.setLayerType(LAYER_TYPE_SOFTWARE, null);
		editText.setPadding(1, 1, 1, 1);
		editText.setGravity(Gravity.LEFT | Gravity.TOP);
		// Text size is scaledRatioOfText(currentSize) times the ratio of the motherboard size to
		// its maximum size; here currentSize still holds the default 24, because a stored
		// ContentsSize is read further down and only takes effect at the next reScaling.
		editText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, currentSize)*(float)((CheckDeviceLayout.getMotherBoardSize(context,this.parentWidth,this.parentHeight)/CheckDeviceLayout.getMaxMotherBoardSize(context,this.parentWidth,this.parentHeight))));
		
		editText.setHint("文字輸入區");
		editText.setBackgroundColor(Color.TRANSPARENT);
		
		// Only the edit field gets explicit width and height; reScaling copies the object's size
		// into these same params, while textText follows the parent through MATCH_PARENT.
		thisEditTextParams = new RelativeLayout.LayoutParams(layoutParams.width,layoutParams.height);
		this.addView(editText,thisEditTextParams);
		
		textText = new TextView(context);
		textText.setLayerType(LAYER_TYPE_SOFTWARE, null);
		textText.setPadding(1, 1, 1, 1);
		textText.setGravity(Gravity.LEFT | Gravity.TOP);
		textText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, currentSize)*(float)((CheckDeviceLayout.getMotherBoardSize(context,this.parentWidth,this.parentHeight)/CheckDeviceLayout.getMaxMotherBoardSize(context,this.parentWidth,this.parentHeight))));
		this.addView(textText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		
		
		textText.setVisibility(View.GONE);
		
		editIcon = new ImageButton(context);
		// Square icon side equals scaledRatioByDpi × 4 × getDeviceSize.
		int width = (int) (CheckDeviceLayout.scaledRatioByDpi()*40.0f/10.0f*CheckDeviceLayout.getDeviceSize(context));
		int height =(int) (CheckDeviceLayout.scaledRatioByDpi()*40.0f/10.0f*CheckDeviceLayout.getDeviceSize(context));
		iconParams = new RelativeLayout.LayoutParams(width,height);
		// Right-aligns the icon: an object 300 wide with a 40-wide icon gives a margin of 260;
		// reScaling repeats this calculation.
		iconParams.leftMargin = layoutParams.width - iconParams.width;		
		this.addView(editIcon,iconParams);
		
		Bitmap add=LoadAssetsImage.loadBitmap("edittextobjectlittleicon.png");
		add=Bitmap.createScaledBitmap(add, width, height, false);
		editIcon.setImageBitmap(add);
		editIcon.setBackground(null);		
		editIcon.setVisibility(View.GONE);
		editIcon.setClickable(false);
		if (attributeDictionary.containsKey("Contents")) {
			editText.setText(attributeDictionary.get("Contents").toString());
			textText.setText(attributeDictionary.get("Contents").toString());
		}
		if (attributeDictionary.containsKey("ContentsSize")) {			
			currentSize = Float.parseFloat(attributeDictionary.get("ContentsSize").toString());
		}
		if (attributeDictionary.containsKey("ContentsColor")) {
			// getAttribute stores the colour as an int, so it round-trips through toString,
			// including negative ARGB values such as Color.BLACK (-16777216).
			currentColor = Integer.valueOf(attributeDictionary.get("ContentsColor").toString());			
			editText.setTextColor(currentColor);
			textText.setTextColor(currentColor);
		}
		if (attributeDictionary.containsKey("ContentsStyle")) {			
			currentSytle = attributeDictionary.get("ContentsStyle").toString();
			editText.setTypeface(getTypefaceByString(currentSytle));
		}
		if (attributeDictionary.containsKey("CharSetImg")) {
			charSetImg = attributeDictionary.get("CharSetImg").toString();
		}		
		// The dictionary is expected to contain Identifier; toString on a missing key would throw.
		Identifier = attributeDictionary.get("Identifier").toString();
		// Editing listeners are attached only in these modes; otherwise the field is disabled and
		// replaced on screen by the read-only view.
		if (GlobalSetting.isEditBook ||Config.isTeachingCloud) {
			DebugMessage.informationLog(DEV, "initial", "can edit");
			setEvent();
		}else{
			editText.setEnabled(false);
			DebugMessage.informationLog(DEV, "initial", "can not edit");
			textText.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
		}
		
		thisRect = new Rect(layoutParams.leftMargin,layoutParams.topMargin,layoutParams.leftMargin+layoutParams.width,layoutParams.topMargin+layoutParams.height);
		
		iniLeftMargin = layoutParams.leftMargin;
		iniTopMargin = layoutParams.topMargin;
	}

	/**
	 * Any editor action, such as the keyboard's done key, ends editing and consumes the event.
	 */
	public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {		 
	
			endFocus();
			return true;
		}
	};
	
	/**
	 * Removes focus, drops the white highlight, hides the icon and closes the soft keyboard for
	 * this window.
	 */
	public void endFocus(){
		editTextObject.clearFocus();
		editTextObject.setBackgroundColor(Color.TRANSPARENT);
		editIcon.setVisibility(View.GONE);
		((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editTextObject.getWindowToken(), 0);
	}

	private void setEvent(){
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Each keystroke shows the icon and the highlight and sends the page note.
				resetEditState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) { 
			}

			@Override
			public void afterTextChanged(Editable s) {
				text = editText.getText().toString();				
				// Keeps Contents current so that getAttribute and saving include the latest text.
				attributeDictionary.put("Contents", text);
				DebugMessage.informationLog(DEV, "setEvent.editText.addTextChangedListener.afterTextChanged" , "afterTextChanged=" + text);
			}
		});
		
		editText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DebugMessage.functionLog(DEV, "setEvent.editText.setOnTouchListener.onTouch");
				editIcon.setVisibility(View.VISIBLE);
				editIcon.setClickable(true);		
				editIcon.bringToFront();
				editTextObject.setBackgroundColor(Color.WHITE);
				// Returns false so the field's own touch handling (cursor placement and the
				// drag/zoom logic in MyEditText) still runs.
				return false;
			}
		});
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
		
		editIcon.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// Hands this object to the shared edit board and opens it, then closes the soft
				// keyboard.
				Main.controller.editBoardView.setEditText(editTextObject);
				Main.controller.editBoardView.show();
				
				((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);				
			}
		});
	}
	
	public void deleteSourceFile() {
		if (!charSetImg.equals("") && !charSetImg.equals(" ")) {
			// The loader resolves the stored name to a file path; the file is deleted only if it
			// exists.
			String filePath = Main.loader.LoadMedia(charSetImg);
			DebugMessage.informationLog(DEV, "deleteSourceFile", "deleteSourceFile filePath=" + filePath);
			File file = new File(filePath);
			if(file.exists()){
				if(file.delete()){
					DebugMessage.informationLog(DEV, "deleteSourceFile", "delete success");
				}
			}
		}
	}
	
	public void saveTextImg(){
		// Renders the whole text box, children included, into a bitmap.
		Bitmap bitmap = FileOperation.loadBitmapFromView(editTextObject);
		String TargetDirectoryPath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
		DebugMessage.informationLog(DEV, "saveTextImg", "editText Img:" + TargetDirectoryPath);
		if (attributeDictionary.containsKey("CharSetImg")) {
			charSetImg = attributeDictionary.get("CharSetImg").toString();
			// Strips the extension at the first dot, so "3_abc.png" becomes "3_abc"; a name
			// without a dot makes substring throw.
			charSetImg = charSetImg.substring(0, charSetImg.indexOf("."));			
			DebugMessage.informationLog(DEV, "saveTextImg", "have CharSetImg:" + charSetImg);
			
		}else {
			// A new name is the current slice plus a random UUID; the dictionary records it with
			// ".png".
			charSetImg = Main.controller.CurrentSlice + "_" + UUID.randomUUID().toString();
			attributeDictionary.put("CharSetImg", charSetImg + ".png");
			DebugMessage.informationLog(DEV, "saveTextImg", "New fileName:" + charSetImg);
		}
	
		// The bitmap is written under the base name with a ".dat" extension, whatever extension
		// the dictionary records.
		BitmapOperation.saveBitmapToFile(bitmap, TargetDirectoryPath, charSetImg + ".dat");	
	}
	
	@Override
	public void reScaling(int parentWidth, int parentHeight) {
		super.reScaling(parentWidth, parentHeight);
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		thisRect.left = layoutParams.leftMargin;
		thisRect.top = layoutParams.topMargin;
		thisRect.right = layoutParams.leftMargin+ layoutParams.width;
		thisRect.bottom = layoutParams.topMargin + layoutParams.height;
		
		thisEditTextParams.width = layoutParams.width;
		thisEditTextParams.height = layoutParams.height;
				
		iconParams.leftMargin = layoutParams.width - iconParams.width;
		// The child params were changed in place, so a new layout pass is needed to apply them.
		this.requestLayout();
		
		// Skipped when called from a pinch. Otherwise the container ratio decides the case: with
		// currentSize 24 and ratio 10, 240 exceeds 200, so the size is computed from 200; with
		// ratio 2, 48 does not, and the size is computed from 24.
		if(!isScale){
			scale = (float)(Main.controller.motherBoardContainer.getScaleRatio());
			DebugMessage.informationLog(DEV, "reScaling" , "scale=" + scale);
		    if (scale*currentSize > sizeMax) {	
		    	editText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, sizeMax)*(float)((CheckDeviceLayout.getMotherBoardSize(context,this.parentWidth,this.parentHeight)/CheckDeviceLayout.getMaxMotherBoardSize(context,this.parentWidth,this.parentHeight))));
		    	textText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, sizeMax)*(float)((CheckDeviceLayout.getMotherBoardSize(context,this.parentWidth,this.parentHeight)/CheckDeviceLayout.getMaxMotherBoardSize(context,this.parentWidth,this.parentHeight))));
			}else {
				editText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, currentSize)*(float)((CheckDeviceLayout.getMotherBoardSize(context,this.parentWidth,this.parentHeight)/CheckDeviceLayout.getMaxMotherBoardSize(context,this.parentWidth,this.parentHeight))));
				textText.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, currentSize)*(float)((CheckDeviceLayout.getMotherBoardSize(context,this.parentWidth,this.parentHeight)/CheckDeviceLayout.getMaxMotherBoardSize(context,this.parentWidth,this.parentHeight))));
			}
		}	
		
		
		
	}

	@Override
	public HashMap<String, Object> getAttribute() {
		attributeDictionary.put("BoundaryPoint.Bounds.Location.X", layoutParams.leftMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", layoutParams.topMargin);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", layoutParams.width);
		attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", layoutParams.height);
		
		
		attributeDictionary.put("ContentsSize", currentSize);
		attributeDictionary.put("ContentsColor", currentColor);
		attributeDictionary.put("ContentsStyle", currentSytle);
		return attributeDictionary;
	}

	@Override
	public boolean shouldDelete() {
		return shouldDelete;
	}
	@Override
	public boolean deleteAsk() {
		return true;
	}
	@Override
	public void setShouldDelete(boolean shouldDelete){
		this.shouldDelete = shouldDelete;
	}
	@Override
	public String getXFileName() {
		return null;
	}
	@Override
	public void setXFileName(String fileName) {
		
	}
	
	
	@Override
	public void cancleDelete() {
		shouldDelete = false;
		this.clearAnimation();
	}		
	@Override
	public void hitTest(Rect rect) {
		if (!Config.isTeachingCloud && !GlobalSetting.isEditBook) {
			return;
		}
		
		shouldDelete = Rect.intersects(rect, thisRect);
		if(shouldDelete){
			AlphaAnimation a =  new AlphaAnimation(0.7f, 0.7f);
	        a.setDuration(0);
	        a.setFillAfter(true);
	        this.startAnimation(a);
		}else{
			this.clearAnimation();
		}
	}
	@Override
	public void erase() {
		// Removes all child views (edit field, text view and icon).
		this.removeAllViews();
	}

	@Override
	public String getIdentifier() {
		return Identifier;
	}
	
	/**
	 * Maps a style key to a typeface, loading a new one from the app's font assets on each call;
	 * unknown keys fall back to the default.
	 */
	public Typeface getTypefaceByString(String str){
		if (str.equals("DEFAULT")) {
			return Typeface.DEFAULT;
		}else if(str.equals("kaiu")){
			return Typeface.createFromAsset(context.getAssets(), "fonts/kaiu.ttf");
		}else if(str.equals("msjh")){
			return Typeface.createFromAsset(context.getAssets(), "fonts/msjh.ttf");
		}else if(str.equals("arial")){
			return Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		}
		return Typeface.DEFAULT;
	}
	
	
	
	@Override
	public void setLayerIndex(int layerIndex) {
		attributeDictionary.put("LayerIndex", layerIndex);
	}
	@Override
	public int getLayerIndex() {
		int layer = 0;
		if (attributeDictionary.containsKey("LayerIndex")) {
			layer = Integer.parseInt(attributeDictionary.get("LayerIndex").toString());
		}	
		return layer;
	}
	
	/**
	 * Edit field that also moves and resizes the enclosing text box: one finger drags it and two
	 * fingers pinch-scale it, both by writing the outer object's layoutParams and scale fields.
	 */
	public class MyEditText extends EditText implements GestureDetector.OnGestureListener {

		private float lastX;
		private float lastY;

		
		public MyEditText(Context context) {
			super(context);			
			// Starts black; initial applies any stored ContentsColor afterwards.
			setTextColor(Color.BLACK);
			GestureDetector = new GestureDetector(this);
		}
		
		Point point3;
		Point point4;
		Point prePoint1;
		Point prePoint2;
		PointF start = new PointF();
		PointF mid = new PointF();
		PointF oldmid = new PointF();
		PointF midPoint = new PointF();
		float oldDist = 1f;
		PointF oldDistPoint = new PointF();
		/**
		 * Snapshot of the outer scaleW and scaleH taken when the pinch starts; each zoom step
		 * multiplies these, not the running values.
		 */
		private double currentScaleW;
		private double currentScaleH;
		/**
		 * Screen position of the parent container's origin, derived at ACTION_DOWN.
		 */
		private double modifypositionX = 0;		
		private double modifypositionY = 0;
		double preAngle = 0.0;
		double currentAngle = 0.0;
		double angle = 0.0;
		double totalangle = 0.0;
		private PointF centerPoint = new PointF();
		private float firstScale;
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "EditTextObject onTouchEvent catch the event on onTouchEvent");
			// Masking separates the action from the pointer index, so second-finger down and up
			// events are recognised.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "onTouchEvent ACTION_DOWN");
				// Stops the page from scrolling while the box is being touched; ACTION_UP
				// re-enables scrolling.
				Main.ScrollView.setScrollEnable(false);				

				start.set(event.getRawX(), event.getRawY());
				lastX = start.x;
				lastY = start.y;				
				mode = NONE;
				// rawX − x is the field's screen left edge, and subtracting the margin leaves the
				// parent's screen left: raw 500, local 50 and margin 300 give 150.
				modifypositionX = event.getRawX() - event.getX() - iniLeftMargin;
				modifypositionY = event.getRawY() - event.getY() - iniTopMargin;
				
				currentAngle = 0;
				// Every first touch starts in drag mode.
				mode = DRAG;
				break;
			case MotionEvent.ACTION_MOVE:
				DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "ACTION_MOVE");
				if (mode == DRAG) { 
					DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "onTouchEvent ACTION_MOVE  DRAG");
					// Delta from the previous raw position; raw coordinates stay stable while the
					// view itself moves, and the value is truncated to whole pixels.
					int moveX = (int) (event.getRawX() - lastX);
					int moveY = (int) (event.getRawY() - lastY);

					lastX = event.getRawX();
					lastY = event.getRawY();

					layoutParams.topMargin += moveY;
					layoutParams.leftMargin += moveX; 

					
					
					centerPoint.x = layoutParams.leftMargin + (float) layoutParams.width / 2.0f;
					centerPoint.y = layoutParams.topMargin + (float) layoutParams.height / 2.0f;
					
					iniLeftMargin = layoutParams.leftMargin;
					iniTopMargin = layoutParams.topMargin;
					
					// Stores the position as a fraction of the parent, such as 300 / 1200 = 0.25,
					// so later rescaling keeps it.
					scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
					scaleY = (double) layoutParams.topMargin / (double) parentHeight;	
					isScale = false;
					requestLayout();
				} else if (mode == ZOOM) {
					
					DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "onTouchEvent ACTION_MOVE  ZOOM");
					float newDist = spacing(event);
					
					// Ratio of the current finger spacing to the spacing at pinch start, for
					// example 150 / 100 = 1.5.
					scale = newDist / oldDist;
					DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "scale=" + scale);
					oldDistPoint = spacingPoint(event);
					// Screen midpoint of the two fingers, used as the anchor passed to scale.
					OuttermidPoint(midPoint, event);
					
					
					DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", layoutParams.leftMargin+ "  "+
					layoutParams.topMargin+ "  "+
					layoutParams.width+ "  "+
					layoutParams.height);
					
					
					centerPoint.x = (float) ((midPoint.x - (scale * oldmid.x) - modifypositionX))+ (float) (currentScaleW * scale * parentWidth) / 2.0f;
					centerPoint.y = (float) ((midPoint.y - (scale * oldmid.y) - modifypositionY))+ (float) (currentScaleH*scale*parentHeight)/ 2.0f;
					scale(scale, midPoint);
					isScale = false;	

				}
				break;
			case MotionEvent.ACTION_UP:
				Main.ScrollView.setScrollEnable(true);
				// Clamps the box into the parent, then records the settled bounds for hitTest and
				// the next drag.
				autoFitToBound();
				thisRect.set(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				resetEditState();
				break;			
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting either finger of a pinch ends the gesture; later moves do nothing until
				// a new first touch.
				mode = NONE;				
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Zoom starts only when the fingers are more than 10 px apart, snapshotting the
				// current size and the local midpoint.
				oldDist = spacing(event);
				oldDistPoint = spacingPoint(event);
				if (oldDist > 10f) {
					mode = ZOOM;
					currentScaleW = scaleW;
					currentScaleH = scaleH;
					DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "curr="+currentScaleW+", "+currentScaleH);
					
					midPoint(oldmid, event);
					OuttermidPoint(new PointF(), event);
				}
				break;
			default:
				break;
			}

			// With no gesture active the field behaves normally; during a drag or zoom the event
			// still reaches the field, but the gesture detector's result is returned.
			if (mode == NONE) {
				return super.onTouchEvent(event);
			} else {
				super.onTouchEvent(event);
				return GestureDetector.onTouchEvent(event);				
			}
		}

		/**
		 * Places the box so that the pinch point stays under the fingers: screen midpoint minus
		 * the scaled initial local midpoint minus the parent origin. For example 400 − 2×50 − 150
		 * = 150. Size becomes snapshot × factor, for example 0.2 × 1.5 = 0.3.
		 */
		public void scale(double currScale, PointF centerPoint) {
			isScale = true;
			layoutParams.leftMargin = (int) ((centerPoint.x - (currScale * oldmid.x) - modifypositionX));
			layoutParams.topMargin = (int) ((centerPoint.y - (currScale * oldmid.y) - modifypositionY));
			
			scaleW =  currentScaleW * currScale ;
			scaleH =  currentScaleH * currScale ;
			scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
			scaleY = (double) layoutParams.topMargin / (double) parentHeight;
			
			reScaling(parentWidth, parentHeight);
		}

		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
			
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return true;
		}
		/**
		 * Distance between the first two pointers; offsets of 60 and 80 give 100.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}
		
		private PointF spacingPoint(MotionEvent event) {
			PointF point = new PointF();
			point.x = event.getX(0) - event.getX(1);
			point.y = event.getY(0) - event.getY(1);
			return point;
		}

		private void midPoint(PointF point, MotionEvent event) {
			float x = (event.getX(0) + event.getX(1)) / 2;
			float y = (event.getY(0) + event.getY(1)) / 2;
			point.set(x, y);
		}
		
		/**
		 * Adds half the offset between the two pointers to the first pointer's raw position, which
		 * gives the screen midpoint.
		 */
		private void OuttermidPoint(PointF point, MotionEvent event) {
			PointF diffPoint = new PointF();
			diffPoint.x = (event.getX(1) - event.getX(0)) / 2;
			diffPoint.y = (event.getY(1) - event.getY(0)) / 2;
			float x = (event.getRawX() + diffPoint.x );
			float y = (event.getRawY() + diffPoint.y );
			point.set(x, y);
		}

		// Shrinks the object to fit the parent if needed and moves it back inside the parent's bounds.
		private void autoFitToBound(){
			int newWidth = layoutParams.width, newHeight=layoutParams.height;
			int newX = layoutParams.leftMargin, newY = layoutParams.topMargin;
			DebugMessage.informationLog(DEV, "MyEditText.autoFitToBound", "pre " +newX+","+newY+","+newWidth+","+newHeight+ "   ratio="+(layoutParams.width/(double)layoutParams.height));
			// Changes nothing unless some edge lies outside the parent.
			if (layoutParams.leftMargin < 0 || layoutParams.leftMargin + newWidth > parentWidth||layoutParams.topMargin < 0 || layoutParams.topMargin + newHeight > parentHeight) {
				// Shrinks uniformly by the smaller ratio: a 1200×400 box in a 1000×800 parent has
				// ratios 0.833 and 2, so it becomes 1000×333.
				if ((newWidth > parentWidth || newHeight > parentHeight)) {					
					double ratiox, ratioy;
					ratiox = parentWidth/(double)newWidth;
					ratioy = parentHeight/(double)newHeight;
					
					double ratio = Math.min(ratiox, ratioy);
					newWidth = (int)(newWidth*ratio);
					newHeight = (int)(newHeight*ratio);
					layoutParams.width = newWidth;
					layoutParams.height = newHeight;
					scaleW = (double) layoutParams.width / (double) parentWidth;
					scaleH = (double) layoutParams.height / (double) parentHeight;
				}
				// Clamps left and top first, then pulls back from right and bottom; after the
				// shrink the box fits, so the result stays at or above 0.
				if (newX < 0) {
					newX = 0;
				}
				if (newY < 0) {
					newY = 0;
				}			
				if (newX+ newWidth > parentWidth) {
					newX = parentWidth - newWidth;
				}
				if (newY+newHeight > parentHeight) {
					newY = parentHeight - newHeight;
				}			
				layoutParams.leftMargin = newX;
				layoutParams.topMargin = newY;
				DebugMessage.informationLog(DEV, "MyEditText.autoFitToBound", "aft " +newX+","+newY+","+newWidth+","+newHeight+ "   ratio="+(layoutParams.width/(double)layoutParams.height));
				scaleX = (double) layoutParams.leftMargin / (double) parentWidth;
				scaleY = (double) layoutParams.topMargin / (double) parentHeight;
				// Reapplies the new bounds to thisRect and the child sizes, and recomputes the
				// text size because isScale is false here.
				reScaling(parentWidth, parentHeight);
			}
		}		
	}
	
	/**
	 * Shows the icon and white highlight and sends the single-page note; runs on each text change
	 * and each touch release.
	 */
	public void resetEditState() {
		editIcon.setVisibility(View.VISIBLE);
		editIcon.setClickable(true);		
		editIcon.bringToFront();
		editTextObject.setBackgroundColor(Color.WHITE);

		imageSection.sendSinglePageNote();
	}	
}
