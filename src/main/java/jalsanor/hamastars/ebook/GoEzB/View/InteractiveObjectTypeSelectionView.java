/*
 * A full-screen overlay that lets the user pick which kind of interactive content to attach to one
 * embedded object. It dims and blocks everything below it, then shows a row of four
 * image-and-label type buttons above a centered cancel button, with a light gray rounded shape
 * drawn behind the row. The constructor builds the layouts, measures the base layout once to
 * record its natural size, then calls setSize to rescale the buttons to the screen. A type button
 * passes the held object to the matching embeddedObjectController method and then hides the view.
 * Hiding also releases the children, the bitmaps and the controller's reference to this view, so
 * each instance is used only once.
 */
package jalsanor.hamastars.ebook.GoEzB.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * GoEzB interactive object create type choice view
 *
 */
public class InteractiveObjectTypeSelectionView extends RelativeLayout {
	private static final String TAG = "InteractiveObjectTypeSelectionView";
	
	// semi-transparent black background that blocks the view below
	private static final int BLOCK_BACKGROUND_COLOR = 0xA0000000;
	
	// asset folders of the type button images
	private static final String GOEZB_FOLDER_NAME = "GoEzB";
	private static final String LAYOUT_FOLDER_NAME = "interactiveObjectTypeButton";
	
	// type button image file names
	private static final String ADD_PICTURE_BUTTON_FILENAME = "addPictureButton.png";
	private static final String ADD_PICTURE_SCROLL_BUTTON_FILENAME = "addPictureScrollButton.png";
	private static final String ADD_SLIDE_SHOW_BUTTON_FILENAME = "addSlideShowButton.png";
	private static final String ADD_ROTATION_PICTURE_BUTTON_FILENAME = "addRotationPictureButton.png";
	
	// margin above the cancel button, before scaling
	private static final float BUTTON_UP_MARGIN_PX = 15;
	
	// relative layout ratio by device dpi
	private float scaledRatio = 1.0f;
	
	// select type button size 
	private int buttonSize  = 100;
	
	// a interactive object waiting to add interactive info
	private EmbeddedObject _embeddedObject = null;
	
	// base layout
	private LinearLayout baseLayout = null;
	
	// record base layout original size 
	private int[] originalBaseLayoutSize = null;
	
	// the layout of choice buttons
	private LinearLayout choiceLayout = null;
	
	// [button] add picture interactive object
	private TypeButton addPictureButton = null;
	
	// [button] add picture scroll interactive object
	private TypeButton addPictureScrollButton = null;
	
	// [button] add slide show interactive object
	private TypeButton addSlideShowButton = null;
	
	// [button] add 360 rotation interactive object
	private TypeButton addRotationPictureButton = null;
	
	// 4 button list
	private List<TypeButton> buttonList = null;
	
	// cancel button
	private BlackTextButton cancelButton = null;
	
	// cancel button width
	private int cancelButtonWidth = 100;
	
	// rounded background shape behind the choice buttons
	private ShapeDrawable shapeDrawable = null;
	private float shapeRadius = 10;

	/**
	 * creates the type choice view for the given object
	 */
	public InteractiveObjectTypeSelectionView(Context c, EmbeddedObject embeddedObject) {
		super(c);

		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		// The compound assignment multiplies as a float and truncates back to int, so a ratio of
		// 1.5 gives 150 and a ratio of 1.33 gives 133.
		buttonSize *= scaledRatio;
		
		// record base layout size
		originalBaseLayoutSize = new int[2];
		
		// create a interactive object new type choice view
		buttonList = new ArrayList<TypeButton>();
		// --------------------------------------- //
		this._embeddedObject = embeddedObject;
		
		// --------------------------------------- //
		// block background
		setBackgroundColor(BLOCK_BACKGROUND_COLOR);
		setGravity(Gravity.CENTER);
		
		// consume every touch so nothing below reacts
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Children get touch events first, so only touches that miss the buttons reach
				// here; returning true stops them from reaching views under the overlay.
				return true;
			}
		});
		
		// base layout
		baseLayout  = new LinearLayout(c);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		// The RelativeLayout gravity set above centers this block on screen.
		addView(baseLayout);
		
		// choice layout
		choiceLayout = new LinearLayout(c);
		choiceLayout.setOrientation(LinearLayout.HORIZONTAL);
		baseLayout.addView(choiceLayout);
		
		// ---------- buttons ----------//
		
		// picture
		String buttonBasePath = GOEZB_FOLDER_NAME+File.separator+LAYOUT_FOLDER_NAME+File.separator;
		
		// Each TypeButton constructor adds itself to choiceLayout and buttonList, so both must
		// exist first; creation order sets the left-to-right order: picture, scroll, slide show,
		// rotation.
		addPictureButton = new TypeButton(c, LoadAssetsImage.loadBitmap(buttonBasePath+ADD_PICTURE_BUTTON_FILENAME), 
				Utility.getString("pictureFile","圖片") );
		
        // picture scroll
		addPictureScrollButton = new TypeButton(c, LoadAssetsImage.loadBitmap(buttonBasePath+ADD_PICTURE_SCROLL_BUTTON_FILENAME), 
        		Utility.getString("pictureScroll","動態平移") );
        
        // slide show picture
		addSlideShowButton = new TypeButton(c, LoadAssetsImage.loadBitmap(buttonBasePath+ADD_SLIDE_SHOW_BUTTON_FILENAME), 
        		Utility.getString("slideShow","幻燈片") );
        
        // rotation picture
		addRotationPictureButton = new TypeButton(c, LoadAssetsImage.loadBitmap(buttonBasePath+ADD_ROTATION_PICTURE_BUTTON_FILENAME), 
        		Utility.getString("rotationObject","360度") );
        
        // ------------------------------ //
        
		FrameLayout fl = new FrameLayout(c);
		LinearLayout.LayoutParams flp= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The margin scales with density; for example, a ratio of 2 gives 30 px.
		flp.topMargin = (int)(BUTTON_UP_MARGIN_PX * scaledRatio );
		
		baseLayout.addView(fl,flp);
        // cancel button
        cancelButton = new BlackTextButton(c, Utility.getString("cancelMsg","取消"));
        // setSize overwrites these parent sizes with the recorded base layout size.
        cancelButton.setParentSize(1, 1);
        cancelButton.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cancelButton.setButtonHeight(30);
        cancelButton.setTextSize(20);
        cancelButton.setButtonWidth(cancelButtonWidth);
        
		FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		flp2.gravity = Gravity.CENTER;
        fl.addView(cancelButton, flp2);
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// hide releases the whole view, so cancelling discards this instance.
				hide();
			}
		});
        
        // record base layout original size
        baseLayout.measure(0, 0);
        // Measuring with 0 specs (UNSPECIFIED) gives the natural content size in density-scaled
        // pixels; setSize divides this by scaledRatio to get unscaled units, so it must run after
        // every child is added.
        originalBaseLayoutSize[0] = baseLayout.getMeasuredWidth();
        originalBaseLayoutSize[1] = baseLayout.getMeasuredHeight();
        
        // rounded background shape
        shapeRadius *= scaledRatio;
		// There are eight values, one x/y radius pair for each of the four corners.
		float[]  radius = {shapeRadius,shapeRadius,shapeRadius,shapeRadius,shapeRadius,shapeRadius,shapeRadius,shapeRadius};
		shapeDrawable = new ShapeDrawable(new RoundRectShape(radius,null,null));
		shapeDrawable.getPaint().setColor(Color.LTGRAY);
		
		// This call depends on originalBaseLayoutSize, shapeDrawable, the cancel button and all
		// four buttons, so it must stay after them.
		setSize();
		
		// add picture
		addPictureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The controller call must come before hide, because release nulls
				// _embeddedObject.
				Main.controller.goezbController.embeddedObjectController.
					selectePictureToAddInteractiveBoard(_embeddedObject);
				
				hide();
			}
		});
		// add picture scroll
		addPictureScrollButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Main.controller.goezbController.embeddedObjectController.
					selectePictureScrollToAddInteractiveBoard(_embeddedObject);
				
				hide();
			}
		});
		// add slide show picture
		addSlideShowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Main.controller.goezbController.embeddedObjectController.
					selecteSlideShowToAddInteractiveBoard(_embeddedObject);
				
				hide();
			}
		});
		// add rotation picture
		addRotationPictureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Main.controller.goezbController.embeddedObjectController.
					selecteRotationToAddInteractiveBoard(_embeddedObject);
				
				hide();
			}
		});
	}
	
	
	// ---------- view's function ----------//
	
	/**
	 * set layout size constraint by base layout's children size
	 */
	public void setSize(){
		// corresponding to target screen
		float[] scaledRatio_toScreen = CheckDeviceLayout.scaledRatioOfView(
				originalBaseLayoutSize[0]/scaledRatio, 
				originalBaseLayoutSize[1]/scaledRatio, 
				Config.ScreenWidth, Config.ScreenHeight);
		
		// scaledRatio_toScreen[0] scales text size and [1] scales pixel sizes in the buttons and
		// cancel button below.
		choiceLayout.measure(0, 0);
		
		for(int i=0;i<buttonList.size();i++){
			// This gives all four buttons the same size.
			buttonList.get(i).setSize(scaledRatio_toScreen);
		}
		
		// The parent size is given in unscaled units; the bounded size is that times [1], so a
		// width of 600 measured at ratio 2 gives 300, and with [1] = 1.5 it gives 450.
		cancelButton.setParentSize((int)(originalBaseLayoutSize[0]/scaledRatio),
				(int)(originalBaseLayoutSize[1]/scaledRatio));
		
		cancelButton.setParentBoundedSize((int)(originalBaseLayoutSize[0]/scaledRatio*scaledRatio_toScreen[1]),
				(int)(originalBaseLayoutSize[1]/scaledRatio*scaledRatio_toScreen[1]));
		
		cancelButton.setSize();
		
		// The layouts are measured again after resizing, so the centering below uses the new
		// sizes.
		choiceLayout.measure(0, 0);
		baseLayout.measure(0, 0);
		
		// The row is centered horizontally, but y uses the height of the whole block, so the
		// shape's top aligns with the row: with a 1280x800 screen, a 600-wide row and a 300-tall
		// block, x = 340 and y = 250.
		int x = (Config.ScreenWidth - choiceLayout.getMeasuredWidth())
				/ 2;
		int y = (Config.ScreenHeight - baseLayout.getMeasuredHeight())
				/ 2;

		shapeDrawable.setBounds(x, y, x + choiceLayout.getMeasuredWidth(), y
				+ choiceLayout.getMeasuredHeight());
		
		setBackgroundColor(BLOCK_BACKGROUND_COLOR);
		// This raises the overlay above its siblings in the parent.
		bringToFront();
	}
	
	/**
	 * view display
	 */
	public void show(){
		setVisibility(View.VISIBLE);
		// The view is raised again in case other views were added after it.
		bringToFront();
	}
	
	/**
	 * view close
	 */
	public void hide(){
		setVisibility(View.GONE);
		// Release runs after hiding; the fields are null afterwards, so show must not be called on
		// this instance again.
		release();
	}
	
	/**
	 * nullify
	 */
	public void release(){
		// Each TypeButton removes its children and recycles its bitmap.
		for(int i=0;i<buttonList.size();i++){
			buttonList.get(i).release();
		}
		buttonList.clear();
		buttonList=null;
		addPictureButton=null;
		addPictureScrollButton=null;
		addSlideShowButton=null;
		addRotationPictureButton=null;
		
		cancelButton.removeAllViews();
		cancelButton=null;
		choiceLayout.removeAllViews();
		choiceLayout=null;
		baseLayout.removeAllViews();
		baseLayout=null;
		
		shapeDrawable=null;
		
		_embeddedObject=null;
		
		removeAllViews();
		
		// The controller's reference is dropped so that a new selection view is built the next
		// time it is needed.
		Main.controller.goezbController.interactiveObjectTypeSelectionView=null;
	}
	
	// ----------------------------------- //
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Only the rounded shape is drawn here; children are drawn after onDraw, so the shape
		// stays behind the buttons.
		shapeDrawable.draw(canvas);
	}
	
	// ----------------------------------- //
	
	/**
	 * interactive object type button
	 *
	 */
	private class TypeButton extends LinearLayout{
		private ImageView button = null;
		
		private TextView buttonText = null;
		
		private Bitmap buttonImage = null;

		/**
		 * A vertical pair of a square image and a centered label below it, both buttonSize wide.
		 */
		public TypeButton(Context c, Bitmap buttonImage, String text) {
			super(c);

			setOrientation(LinearLayout.VERTICAL);
			
			this.buttonImage = buttonImage;
			
			// button
			button = new ImageView(c);
			button.setImageBitmap(buttonImage);
			// FIT_XY stretches the bitmap to fill the square whatever its aspect ratio.
			button.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(button,
					new LinearLayout.LayoutParams(buttonSize, buttonSize));
			
			// text
			buttonText = new TextView(c);
			buttonText.setTextSize(18f);
			buttonText.setText(text);
			buttonText.setTextColor(Color.BLACK);
			buttonText.setGravity(Gravity.CENTER);

			addView(buttonText, new LinearLayout.LayoutParams(buttonSize,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// The button registers itself in the outer view, which ties its creation to the
			// existence of choiceLayout and buttonList.
			choiceLayout.addView(this);
			
			buttonList.add(this);
		}
		
		/**
		 * set 4 button to the same size
		 * @param scaledRatio
		 */
		private void setSize(float[] scaledRatio){
			// button
			button.setLayoutParams(new LinearLayout.LayoutParams(
					(int)(buttonSize/InteractiveObjectTypeSelectionView.this.scaledRatio*scaledRatio[1]), 
					(int)(buttonSize/InteractiveObjectTypeSelectionView.this.scaledRatio*scaledRatio[1])));
			// text
			buttonText.setLayoutParams(new LinearLayout.LayoutParams(
					(int)(buttonSize/InteractiveObjectTypeSelectionView.this.scaledRatio*scaledRatio[1]), 
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// The pixel width above is buttonSize in unscaled units times [1], so 150 / 1.5 * 2
			// gives 200; text scales from the base size 18 by [0].
			buttonText.setTextSize(18f*scaledRatio[0]);
		}
		
		/**
		 * nullify
		 */
		private void release(){
			removeAllViews();
			
			// The view is detached first so the ImageView no longer draws the bitmap once it is
			// recycled.
			buttonImage.recycle();
			buttonImage=null;
			
			button=null;
			buttonText=null;
		}
	}
	
}
