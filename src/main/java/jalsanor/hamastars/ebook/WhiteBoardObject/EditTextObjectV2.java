/*
 * Implements a movable, resizable text box for a whiteboard page: an editable text field under a
 * hidden toolbar band with edit, delete and minimise buttons. initial builds the child views from
 * the inherited layout and restores text, size, colour and font from the attribute dictionary.
 * reScaling then sizes the field and grows the outer box upward by the toolbar height. Touches on
 * the inner field (or the outer box while the toolbar shows) drag it with one finger or
 * pinch-resize it with two, and autoFitToBound pulls it back inside the panel on release.
 * getAttribute writes the geometry back without the toolbar band so it can be stored and restored.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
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

import jalsanor.hamastars.ebook.Interface.LayerAbleChangedObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Interface.WhiteboardObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.TextEditView;

public class EditTextObjectV2 extends RectangleObject implements UserCreateObject, LayerAbleChangedObject, WhiteboardObject
{
	final private String DEV = "EditTextObject";
	private Context context;
	private RelativeLayout toolBar = null;
	private ImageButton closeIcon,editIcon,deleteIcon;
	private RelativeLayout.LayoutParams closeIconParams,editIconParams,deleteIconParams;
	RelativeLayout.LayoutParams thisEditTextParams;
	private RelativeLayout.LayoutParams toolBarParams;
	private RelativeLayout.LayoutParams previousLayoutParams;
	/**
	 * iconSize also serves as the toolbar height; both are zero until initial runs, so every
	 * layout step that adds the band must come after it.
	 */
	private int iconSize = 0,toolBarHeight = 0;
	/**
	 * The object's last settled margins, refreshed after each drag step and on touch up; downEvent
	 * subtracts them when it works out the panel offset.
	 */
	private int iniLeftMargin, iniTopMargin;
	private ImageSection imageSection;
	public MyEditText editText;
	private TextView textText;
	public int currentColor = Color.BLACK;
	/**
	 * -1 marks "no stored size"; the first reScaling replaces it with a default derived from
	 * TextEditView constants and the device size.
	 */
	public float currentSize = -1;
	final float sizeMax = 200f;
	public String currentSytle = "DEFAULT";
	String Identifier;
	public String charSetImg = "";
	String text;
	private boolean shouldDelete;
	int initialWidth;
	public long finalTouchTime = -1;
	/**
	 * Set by MyEditText.scale so that the reScaling it triggers leaves the font size alone during
	 * a pinch; moveEvent clears it once the step is done.
	 */
	private boolean isScale = false;
	final int NONE = 0;
	final int DRAG = 1;
	final int ZOOM = 2;
	private int mode = NONE;
	/**
	 * Holds either the current pinch ratio (written in moveEvent) or the container's scale ratio
	 * (written in reScaling), whichever ran last.
	 */
	float scale = 1;
	/**
	 * Bounds of the whole object, toolbar band included, in panel coordinates; hitTest compares
	 * eraser rectangles against it.
	 */
	public Rect thisRect;
    /**
     * Created inside the MyEditText constructor, so it exists only after initial has built
     * editText; both this class's and MyEditText's onTouchEvent feed it.
     */
    GestureDetector GestureDetector;
    EditTextObjectV2 editTextObject;


	public void setImageSection(ImageSection imageSection)
	{
		this.imageSection = imageSection;
	}

	public EditTextObjectV2(Context context)
	{
		super(context);
		this.context = context;
		editTextObject = this; 
		previousLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void initial(int panelWidth, int panelHeight)
	{
		super.initial(panelWidth, panelHeight);

		iconSize = (int) (40 * CheckDeviceLayout.scaledRatioByDpi() / 10 * CheckDeviceLayout.getDeviceSize(this.context));
		this.toolBarHeight = iconSize;

		// The text field sits just below the toolbar band and takes the size the superclass
		// computed for the content area.
		thisEditTextParams = new RelativeLayout.LayoutParams(this.layoutParams.width, this.layoutParams.height);
		thisEditTextParams.topMargin = this.toolBarHeight;

		// Grows the box upward by the band instead of down, so the text stays where it was placed;
		// with a 40 px band, a content box at top 100 and height 200 becomes top 60 and height
		// 240.
		this.layoutParams.height += this.toolBarHeight;
		this.layoutParams.topMargin = this.layoutParams.topMargin - this.toolBarHeight;
		this.initialWidth = this.layoutParams.width;
		editText = new MyEditText(this.context);
		editText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		editText.setPadding(1, 1, 1, 1);
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
		editText.setHint("\u6587\u5b57\u8f38\u5165\u5340");
		editText.setBackgroundColor(Color.TRANSPARENT);

		this.addView(editText, this.thisEditTextParams);

		textText = new TextView(this.context);
		textText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		textText.setPadding(1, 1, 1, 1);
		textText.setGravity(Gravity.TOP | Gravity.LEFT);
		// A full-size read-only copy of the text and colour, hidden from the start.
		this.addView(textText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		textText.setVisibility(View.GONE);

		toolBar = new RelativeLayout(this.context);
		this.toolBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, this.toolBarHeight);

		String color = "#FFE240";
		toolBar.setBackgroundColor(Color.parseColor(color));
		toolBar.setVisibility(View.GONE);

		this.addView(toolBar, this.toolBarParams);

		closeIcon = new ImageButton(this.context);
		this.closeIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		// Icons are right-aligned: close at the far right, delete to its left, edit to the left of
		// that; with width 300 and 40 px icons they land at 260, 220 and 180.
		this.closeIconParams.leftMargin = this.layoutParams.width - closeIconParams.width;
		toolBar.addView(closeIcon, this.closeIconParams);
		Bitmap bit = LoadAssetsImage.loadBitmap("popWindow"+File.separator+"minButton.png");
		bit = Bitmap.createScaledBitmap(bit, iconSize, iconSize, false);
		closeIcon.setImageBitmap(bit);
		closeIcon.setBackground(null);
		
		deleteIcon = new ImageButton(this.context);
		this.deleteIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		this.deleteIconParams.leftMargin = this.layoutParams.width - closeIconParams.width-deleteIconParams.width;
		toolBar.addView(deleteIcon, this.deleteIconParams);
		bit = LoadAssetsImage.loadBitmap("popWindow"+File.separator+"closeButton.png");
		bit = Bitmap.createScaledBitmap(bit, iconSize, iconSize, false);
		deleteIcon.setImageBitmap(bit);
		deleteIcon.setBackground(null);
		
		editIcon = new ImageButton(this.context);
		this.editIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		this.editIconParams.leftMargin = this.layoutParams.width - editIconParams.width - closeIconParams.width-deleteIconParams.width;
		toolBar.addView(editIcon, this.editIconParams);
		
		bit = LoadAssetsImage.loadBitmap("edittextobjectlittleicon.png");
		bit = Bitmap.createScaledBitmap(bit, iconSize, iconSize, false);
		editIcon.setImageBitmap(bit);
		editIcon.setBackground(null);
		
		
		// Restores saved state; each key is optional except Identifier, whose lookup below would
		// throw if it were missing.
		if (this.attributeDictionary.containsKey("Contents"))
		{
			editText.setText(this.attributeDictionary.get("Contents").toString());
			textText.setText(this.attributeDictionary.get("Contents").toString());
		}
		if (this.attributeDictionary.containsKey("ContentsSize"))
		{
			currentSize = Float.parseFloat(this.attributeDictionary.get("ContentsSize").toString());
		}
		if (this.attributeDictionary.containsKey("ContentsColor"))
		{
			// The colour is stored as a decimal ARGB integer in string form, so Integer.valueOf
			// reads it back.
			currentColor = Integer.valueOf(this.attributeDictionary.get("ContentsColor").toString());
			editText.setTextColor(currentColor);
			textText.setTextColor(currentColor);
		}
		if (this.attributeDictionary.containsKey("ContentsStyle"))
		{
			currentSytle = this.attributeDictionary.get("ContentsStyle").toString();
			editText.setTypeface(getTypefaceByString(currentSytle));
		}
		if (this.attributeDictionary.containsKey("CharSetImg"))
		{
			charSetImg = this.attributeDictionary.get("CharSetImg").toString();
		}
		Identifier = this.attributeDictionary.get("Identifier").toString();
		// Listeners can be attached only now, after all three icons exist.
		setEvent();
		thisRect = new Rect(this.layoutParams.leftMargin, this.layoutParams.topMargin, this.layoutParams.leftMargin + this.layoutParams.width, this.layoutParams.topMargin + this.layoutParams.height);
		iniLeftMargin = this.layoutParams.leftMargin;
		iniTopMargin = this.layoutParams.topMargin;
	}
	/**
	 * Leaves edit mode: hides the toolbar and border, clears the white background, disables the
	 * field and dismisses the soft keyboard.
	 */
	public void endFocus(){
		this.editTextObject.clearFocus();
		this.editTextObject.setBackgroundColor(Color.TRANSPARENT);
		this.toolBar.setVisibility(View.GONE);
		this.editText.borderPaint.setColor(Color.TRANSPARENT);
		this.editText.invalidate();
		// Once disabled, the field no longer takes clicks; a tap then reactivates the object
		// through the gesture detector's onSingleTapUp, which calls resetEditState.
		this.editText.setEnabled(false);
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.editTextObject.getWindowToken(), 0);
	}
	private void setEvent()
	{
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Every edit is copied into the attribute dictionary at once, so getAttribute
				// never needs to read the field.
				text = editText.getText().toString();

				attributeDictionary.put("Contents", text);
				DebugMessage.informationLog(DEV, "setEvent.editText.addTextChangedListener.afterTextChanged", "afterTextChanged=" + text);
			}
		});
		editText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetEditState();
			}
		});
		
		editText.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
			}
		});

		editIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hands this object to the shared text editor panel and hides the keyboard so the
				// panel is not covered by it.
				Main.controller.textEditView.setEditTextObject(editTextObject);
				Main.controller.textEditView.show();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		});

		closeIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				endFocus();
			}
		});
		deleteIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Marks this object for deletion and asks the image section to erase; shouldDelete
				// reports the flag.
				setShouldDelete(true);
				imageSection.erase();
			}
		});
	}

	@Override
	public void reScaling(int panelWidth, int panelHeight)
	{
		super.reScaling(panelWidth, panelHeight);

		this.parentWidth = panelWidth;
		this.parentHeight = panelHeight;
		// Default text size is computed only once; later calls keep any size loaded from
		// attributes or set elsewhere.
		if (currentSize == -1)
		{
			currentSize = (TextEditView.BASE_TEXT_SIZE + TextEditView.TEXT_SIZE_INCREASE_RATIO * 2) * (float) CheckDeviceLayout.getDeviceSize(this.context)*0.1f;
		}
		
		// The text field takes the content size the superclass just computed, and the outer box is
		// then widened by the band, as in initial.
		this.thisEditTextParams.width = this.layoutParams.width;
		this.thisEditTextParams.height = this.layoutParams.height;
		this.thisEditTextParams.topMargin = this.toolBarHeight;

		this.layoutParams.height += this.toolBarHeight;
		this.layoutParams.topMargin = this.layoutParams.topMargin - this.toolBarHeight;
		// thisRect is rebuilt from the final margins so hit tests follow every rescale.
		thisRect.left = this.layoutParams.leftMargin;
		thisRect.top = this.layoutParams.topMargin;
		thisRect.right = this.layoutParams.leftMargin + this.layoutParams.width;
		thisRect.bottom = this.layoutParams.topMargin + this.layoutParams.height;
		
		this.closeIconParams.leftMargin = this.layoutParams.width - this.closeIconParams.width;
		this.deleteIconParams.leftMargin = this.layoutParams.width - this.closeIconParams.width-this.deleteIconParams.width;
		this.editIconParams.leftMargin = this.layoutParams.width - this.closeIconParams.width-this.deleteIconParams.width - editIconParams.width;
		
		requestLayout();
		// During a pinch isScale is true, so only the box resizes; the font is set to currentSize
		// times the container ratio once a non-pinch rescale runs, such as the one from
		// autoFitToBound.
		if(!isScale){
			this.scale = (float) Main.controller.motherBoardContainer.getScaleRatio();
			DebugMessage.informationLog(DEV, "reScaling", "scale=" + this.scale);
			editText.setTextSize(currentSize*scale);
			textText.setTextSize(currentSize*scale);
		}
	}

	@Override
	public HashMap<String, Object> getAttribute()
	{
		// Geometry is saved without the toolbar band: with a 40 px band, top 60 and height 240 are
		// stored as Y 100 and height 200, matching what initial expects before it re-adds the
		// band.
		this.attributeDictionary.put("InitialTargetSize.Width", this.parentWidth);
		this.attributeDictionary.put("InitialTargetSize.Height", this.parentHeight);
		this.attributeDictionary.put("BoundaryPoint.Bounds.Location.X", this.layoutParams.leftMargin);
		this.attributeDictionary.put("BoundaryPoint.Bounds.Location.Y", this.layoutParams.topMargin + this.toolBarHeight);
		this.attributeDictionary.put("BoundaryPoint.Bounds.Size.Width", this.layoutParams.width);
		this.attributeDictionary.put("BoundaryPoint.Bounds.Size.Height", (this.layoutParams.height - this.toolBarHeight));
		this.attributeDictionary.put("ContentsSize", this.currentSize);
		this.attributeDictionary.put("ContentsColor", this.currentColor);
		this.attributeDictionary.put("ContentsStyle", this.currentSytle);
		
		return this.attributeDictionary;

	}

	@Override
	public boolean shouldDelete()
	{
		return this.shouldDelete;
	}
	@Override
	public void setShouldDelete(boolean flag)
	{
		this.shouldDelete = flag;
	}
	@Override
	public void cancleDelete()
	{
		this.shouldDelete = false;
		this.clearAnimation();
	}

	@Override
	public void hitTest(Rect rect)
	{
		// Sets the delete flag from the eraser rectangle each time, so moving the eraser away
		// un-flags the object.
		this.shouldDelete = Rect.intersects(rect, thisRect);
		if (this.shouldDelete)
		{
			// A zero-length animation from 0.7 to 0.7 alpha with fillAfter keeps the object dimmed
			// while flagged; clearAnimation restores it.
			AlphaAnimation ani = new AlphaAnimation(0.7f, 0.7f);
			ani.setDuration(0);
			ani.setFillAfter(true);
			this.startAnimation(ani);
		}
		else
		{
			this.clearAnimation();
		}
	}

	@Override
	public void erase()
	{
		this.removeAllViews();
	}

	@Override
	public String getIdentifier()
	{
		return this.Identifier;
	}

	/**
	 * Handles drag and pinch gestures for the whole object by editing the outer class's
	 * layoutParams, scale fields and thisRect.
	 */
	public class MyEditText extends EditText implements GestureDetector.OnGestureListener{
		private double currentScaleW, currentScaleH;
		PointF start = new PointF();
		private float lastX;
		private float lastY;

		PointF oldmid = new PointF();
		PointF midPoint = new PointF();
		float oldDist = 1f;
		PointF oldDistPoint = new PointF();
		private double modifypositionX = 0;
		private double modifypositionY = 0;
		
		public Paint borderPaint = null;
		private PointF centerPoint = new PointF();
		public MyEditText(Context context){
			super(context);
			
			this.setTextColor(Color.BLACK);
			GestureDetector = new GestureDetector(context, this);
			
			borderPaint = new Paint();
			borderPaint.setColor(Color.TRANSPARENT);
			borderPaint.setStrokeWidth(4);
			borderPaint.setStyle(Paint.Style.STROKE);
			
		}
		/**
		 * Starts a drag: records raw touch points and disables the page scroll view so it does not
		 * compete for the gesture.
		 */
		public void downEvent(MotionEvent event){
			Main.ScrollView.setScrollEnable(false);
			start.set(event.getRawX(), event.getRawY());
			lastX = start.x;
			lastY = start.y;
			mode = NONE;
			// Screen x of the touched view's origin minus the object's last settled left margin;
			// scale subtracts it to turn screen coordinates back into panel margins.
			modifypositionX = event.getRawX() - event.getX() - iniLeftMargin;
			modifypositionY = event.getRawY() - event.getY() - iniTopMargin;
			
			mode = DRAG;
			previousLayoutParams.leftMargin = layoutParams.leftMargin;
			previousLayoutParams.topMargin = layoutParams.topMargin;
			previousLayoutParams.width = layoutParams.width;
			previousLayoutParams.height = layoutParams.height;
			this.invalidate();
		}
		public void moveEvent(MotionEvent event){

			if (mode == DRAG)
			{
				// Uses raw screen deltas because the view moves under the finger, which would
				// shift view-local coordinates every step.
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
				layoutParams.topMargin += dy;
				layoutParams.leftMargin += dx;
				
				centerPoint.x = (layoutParams.leftMargin + layoutParams.width / 2.0f);
				centerPoint.y = (layoutParams.topMargin + layoutParams.height / 2.0f);
				iniLeftMargin = layoutParams.leftMargin;
				iniTopMargin = layoutParams.topMargin;
				// Position is stored as fractions of the panel; a left margin of 200 in an 800 px
				// panel gives 0.25, and scaleY uses the content top below the band.
				scaleX = (double) layoutParams.leftMargin / parentWidth;
				scaleY = (double) (layoutParams.topMargin + toolBarHeight) / parentHeight;
				isScale = false;
				thisRect.offsetTo(layoutParams.leftMargin, layoutParams.topMargin);
				requestLayout();
			}
			else if (mode == ZOOM)
			{
				float newDist = spacing(event);
				
				// The ratio is relative to the finger spacing at pinch start, e.g. 100 px growing
				// to 150 px gives 1.5.
				scale = newDist / oldDist;
				
				oldDistPoint = spacingPoint(event);
				OuttermidPoint(midPoint, event);
				
				centerPoint.x = (float) (midPoint.x - oldmid.x * scale - modifypositionX) + (float) (currentScaleW * scale * parentWidth) / 2;
				centerPoint.y = (float) (midPoint.y - oldmid.y * scale - modifypositionY) + (float) (currentScaleH * scale * parentHeight) / 2;
				scale(scale, midPoint);
				isScale = false;
			}
		}
		/**
		 * On release, scrolling is re-enabled and the box is clamped into the panel before the
		 * settled margins are recorded.
		 */
		public void upEvent(MotionEvent event){
			Main.ScrollView.setScrollEnable(true);
			autoFitToBound();
			iniLeftMargin = layoutParams.leftMargin;
			iniTopMargin = layoutParams.topMargin;
		}
		@Override
		public void dispatchDraw(Canvas canvas){
			// Only draws the border rectangle over the text area, using the colour set by
			// resetEditState or endFocus.
			canvas.drawRect(new Rect(0,0,thisEditTextParams.width,thisEditTextParams.height), borderPaint);
		}
		@Override
		public boolean onTouchEvent(MotionEvent event){
			// While the object is inactive, touches are not consumed here.
			if(toolBar.getVisibility() != View.VISIBLE){
				return false;
			}

			
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					downEvent(event);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					
				     oldDist = spacing(event);  	//两根线的距离  
				     oldDistPoint = spacingPoint(event);
				     // Pinch mode starts only when the fingers are more than 10 px apart, keeping
				     // oldDist well away from zero before it is used as a divisor.
				     if (oldDist > 10f) {   
				        mode = ZOOM;
				        // The sizes at pinch start are snapshotted so each move scales from them
				        // rather than compounding.
				        currentScaleW = scaleW;
						currentScaleH = scaleH;
						DebugMessage.informationLog(DEV, "MyEditText.onTouchEvent", "curr="+currentScaleW+", "+currentScaleH);
				        midPoint(oldmid,event);
				        OuttermidPoint(new PointF(), event);
					    
					 }
					 break;
				case MotionEvent.ACTION_MOVE:
					moveEvent(event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting a second finger stops both pinch and drag until the next
					// ACTION_DOWN.
					mode = NONE;
					break;
				case MotionEvent.ACTION_UP:
					upEvent(event);
					resetEditState();
					break;
			}
			
			// The EditText always sees the event; during a drag or pinch the return value comes
			// from the gesture detector instead.
			if(mode == NONE){
				return super.onTouchEvent(event);
			}else{
				super.onTouchEvent(event);
				return GestureDetector.onTouchEvent(event);
			}
			
		}
		/**
		 * Resizes around the pinch midpoint and then calls reScaling, which rebuilds the layout
		 * from the updated scale fields.
		 */
		public void scale(double scale, PointF midPoint)
		{
			isScale = true;
			
			// Screen midpoint minus the start midpoint scaled by the ratio, minus the panel
			// offset, keeps the spot under the fingers fixed in the object.
			layoutParams.leftMargin = (int)(midPoint.x - oldmid.x * scale - modifypositionX);
			layoutParams.topMargin = (int)(midPoint.y - oldmid.y * scale - modifypositionY);
			
			// With currentScaleW 0.3 and a ratio of 1.5, the width fraction becomes 0.45 of the
			// panel.
			scaleW = currentScaleW * scale;
			scaleH = currentScaleH * scale;
			scaleX = (double) layoutParams.leftMargin / parentWidth;
			scaleY = (double) (layoutParams.topMargin + toolBarHeight) / parentHeight;
			
			reScaling(parentWidth, parentHeight);
		}
		/**
		 * Straight-line distance between the first two pointers in view coordinates.
		 */
		private float spacing(MotionEvent event) { 
	        float x = event.getX(0) - event.getX(1); 
	        float y = event.getY(0) - event.getY(1); 
	        return (float)Math.sqrt(x * x + y * y); 
	    }
		private PointF spacingPoint(MotionEvent event) { 
	        PointF point = new PointF();
	        point.x = event.getX(0) - event.getX(1); 
	        point.y = event.getY(0) - event.getY(1);
	        return point; 
	    }
	    private void midPoint(PointF point, MotionEvent event) { 
	        float x = event.getX(0) + event.getX(1); 
	        float y = event.getY(0) + event.getY(1); 
	        point.set(x / 2, y / 2); 
	    }
		/**
		 * Screen-space midpoint: pointer 0's raw position plus half the vector to pointer 1.
		 */
		private void OuttermidPoint(PointF point, MotionEvent event) {

			PointF point1 = new PointF();
			point1.x = (event.getX(1) - event.getX(0)) / 2;
			point1.y = (event.getY(1) - event.getY(0)) / 2;

			point.set(event.getRawX() + point1.x, event.getRawY() + point1.y);
		}
	    /**
	     * Keeps the object inside the panel, first shrinking it if needed, then shifting it.
	     */
	    private void autoFitToBound(){
	    	int x = layoutParams.leftMargin;
	    	int y = layoutParams.topMargin;
	    	int w = layoutParams.width;
	    	int h = layoutParams.height;
	    	DebugMessage.informationLog(DEV, "MyEditText.autoFitToBound", "pre "+x+","+y+","+w+","+h+"   ratio="+((double)layoutParams.width/layoutParams.height));
			// A box already fully inside the panel is left unchanged and no rescale is triggered.
			if (x >= 0 && (x+w) <= parentWidth && y >= 0 && (y+h) <= parentHeight)
			{
				return;
			}
			// Shrinks both sides by the smaller ratio to keep the aspect; a 1000x300 box in an
			// 800x600 panel gets min(0.8, 2) = 0.8 and becomes 800x240.
			if(w > parentWidth || h > parentHeight){
				double ratio1 = (double)parentWidth / (double)w;
				double ratio2 = (double)parentHeight / (double)h;
				double finalRatio = Math.min(ratio1, ratio2);
				w = (int) (finalRatio* w);
				h = (int) (finalRatio * h);
				layoutParams.width = w;
				layoutParams.height=h;
				
				scaleW = (double)layoutParams.width/parentWidth;
				scaleH = (double)(layoutParams.height - toolBarHeight)/parentHeight;
			}
			// Shifts the box back inside: negative margins go to 0 and an overflowing far edge is
			// pulled back to parent size minus box size.
			if (x < 0){
				x = 0;
			}
			if (y < 0){
				y = 0;
			}
			if ((x + w) > parentWidth)
			{
				x = parentWidth - w;
			}
			if ((y + h) > parentHeight)
			{
				y = parentHeight - h;
			}
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			DebugMessage.informationLog(DEV, "MyEditText.autoFitToBound", "aft "+x+","+y+","+w+","+h+"   ratio="+((double)layoutParams.width/layoutParams.height));
			scaleX = (double) layoutParams.leftMargin / parentWidth;
			scaleY = (double) (layoutParams.topMargin + toolBarHeight) / parentHeight;
			reScaling(parentWidth, parentHeight);
		}
	    
	    /**
	     * A tap reactivates edit mode even when the field is disabled.
	     */
	    @Override
		public boolean onSingleTapUp(MotionEvent e)
	    {
	    	resetEditState();
	    	return true;
	    }
	    /**
	     * Returning true lets the detector keep receiving the rest of the gesture so taps are
	     * recognised.
	     */
	    @Override
		public boolean onDown(MotionEvent e)
	    {
	    	return true;
	    }
	    @Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	    {
	    	return false;
	    }
	    @Override
		public void onLongPress(MotionEvent e)
	    {
	    	
	    }
	    @Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	    {
	    	return true;
	    }
	    @Override
		public void onShowPress(MotionEvent e)
	    {
	    }
	}
	/**
	 * Enters edit mode: toolbar on top, white background, black border, field enabled.
	 * setImageSection must have been called first, because the image section is notified here.
	 */
	public void resetEditState(){
		
		toolBar.setVisibility(View.VISIBLE);
		toolBar.bringToFront();
		editTextObject.setBackgroundColor(Color.WHITE);
		
		editText.borderPaint.setColor(Color.BLACK);
		editText.invalidate();
		
		editText.setEnabled(true);
		imageSection.sendSinglePageNote();
	}
	/**
	 * Maps a stored style name to a font; DEFAULT and any unknown name give the system default,
	 * and the other names load a font file from assets on each call.
	 */
	public Typeface getTypefaceByString(String str)
	{
		Typeface tf = null;
		if(str.equals("DEFAULT")){
			tf = Typeface.DEFAULT;
		}else if(str.equals("kaiu")){
			tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/kaiu.ttf");
		}else if(str.equals("msjh")){
			tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/msjh.ttf");
		}else if(str.equals("arial")){
			tf = Typeface.createFromAsset(this.context.getAssets(), "fonts/arial.ttf");
		}else{
			tf = Typeface.DEFAULT;
		}
		return tf;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// When active, touches on the object itself (such as the toolbar area) drive the same drag
		// handlers as the text field.
		if(toolBar.getVisibility() == View.VISIBLE){
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				editText.downEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
				editText.moveEvent(event);
				break;
			case MotionEvent.ACTION_UP:
				editText.upEvent(event);
				
					break;
				}
			}
		// Always passes the event to the shared detector, so a tap on an inactive object still
		// reaches onSingleTapUp.
		return GestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean deleteAsk()
	{
		return true;
	}
	@Override
	public void setLayerIndex(int index)
	{
		this.attributeDictionary.put("LayerIndex", index);
	}
	@Override
	public int getLayerIndex()
	{
		// The index is parsed from its string form, so it reads both Integer and String values; a
		// missing key means layer 0.
		if (this.attributeDictionary.containsKey("LayerIndex"))
		{
			return Integer.parseInt(this.attributeDictionary.get("LayerIndex").toString());
		}
		else
		{
			return 0;
		}
	}
	@Override
	public void setXFileName(String name)
	{
		
	}
	
	@Override
	public String getXFileName()
	{
		return null;
	}
	/**
	 * Writes margins and size exactly as given, with no toolbar adjustment, then re-aligns the
	 * three icons to the new right edge.
	 */
	public void setLayout(int margin_leftMargin, int margin_topMargin, int l, int t)
	{
		layoutParams.leftMargin = margin_leftMargin;
		layoutParams.topMargin = margin_topMargin;
		layoutParams.width = l;
		layoutParams.height = t;
		closeIconParams.leftMargin = layoutParams.width - closeIconParams.width;
		deleteIconParams.leftMargin = layoutParams.width - closeIconParams.width - deleteIconParams.width;
		editIconParams.leftMargin = layoutParams.width - closeIconParams.width - deleteIconParams.width - editIconParams.width;
		requestLayout();
	}
}
