/*
 * Builds a draggable rounded toolbar for finishing a mask edit. It holds a drag-handle strip
 * followed by layer, colour, confirm and cancel buttons, which all act through the shared
 * Main.controller. The constructor runs build, which creates the children and listeners, and then
 * setSize, which sizes the handle from the measured row height and fits the rounded background.
 * Colour picks are previewed on the image section's draw view and kept in maskColor. Confirm
 * either asks the section to add a new mask or copies the drawn rectangle and colour onto the
 * object given to setMaskObject. Confirm and cancel both end in release, which tears the panel
 * down and clears the controller's reference to it.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.WhiteBoardObject.MaskObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class MaskConfirmLayout extends LinearLayout {
	/**
	 * Offset between the finger's raw screen position and the panel's margins, captured on
	 * touch-down so the panel keeps the same grab point while dragged. A finger at x 520 with
	 * leftMargin 500 gives 20, and a move to 600 puts leftMargin at 580.
	 */
	private int deltaXForDrag;
	private int deltaYForDrag;
	private Context context = null;
	private MaskConfirmLayout maskConfirmLayout = null;
	public MaskObject maskObject = null;
	private FrameLayout moveDottedBar = null;
	/**
	 * Starts at 10, but build replaces it with the handle bitmap's width. Together with
	 * moveDottedBarHeight it gives the handle's aspect ratio in setSize.
	 */
	private int moveDottedBarWidth = 10;
	private int moveDottedBarHeight = 0;
	private BlackTextButton layerButton = null;
	private BlackTextButton colorButton = null;
	private BlackTextButton confirmButton = null;
	private BlackTextButton cancelButton = null;
	private int buttonContainerHeight = 37;
	private int buttonWidth = 60;
	private int buttonHeight = 27;
	/**
	 * Evaluated once at field initialization as 60*3+10 = 190, before build changes
	 * moveDottedBarWidth, and passed to each button as its parent width.
	 */
	private int totalWidth = buttonWidth * 3 + moveDottedBarWidth;

	private ShapeDrawable shapeDrawable = null;
	private float shapeRadius = 6f;  //預設6dp

	private ColorPickerDialog colorPickerDialog = null;
	/**
	 * Colour that confirm writes onto the mask. setMaskObject replaces it with the object's own
	 * fill colour, and each picker change overwrites it.
	 */
	private int maskColor = 0xffffff00;


	public MaskConfirmLayout(Context context) {
		super(context);
		this.context = context;
		maskConfirmLayout = this;
		build();
		setSize();
	}
	
	/**
	 * Creates the rounded background, the drag handle and the four buttons in left-to-right order,
	 * then attaches their click listeners and the drag listener; it must run before setSize, which
	 * uses every child created here.
	 */
	public void build() {
		float ratio = CheckDeviceLayout.scaledRatioByDpi();
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		//設定圓角矩形
		shapeRadius = shapeRadius * ratio;
		// The radius is scaled once by the dpi ratio, and the eight values are the x and y radii
		// of the four corners.
		shapeDrawable = new ShapeDrawable(new RoundRectShape( new float[]{shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius,
																		 shapeRadius, shapeRadius, shapeRadius, }, null, null));
		shapeDrawable.getPaint().setColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
		
		//移動虛線區塊
		moveDottedBar = new FrameLayout(context);
		String moveDottedBarBitmapPath = "panelButton" + File.separator + "type" 
			  + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator + "moveDottedBar.png";	
		Bitmap moveDottedBarBitmap = LoadAssetsImage.loadBitmap(moveDottedBarBitmapPath);
		// Here the handle's bitmap size serves only as a ratio; setSize later stretches the handle
		// to the row's measured height.
		moveDottedBarWidth = moveDottedBarBitmap.getWidth();
		moveDottedBarHeight = moveDottedBarBitmap.getHeight();
		moveDottedBar.setBackground(new BitmapDrawable(null, moveDottedBarBitmap));
		this.addView(moveDottedBar);
		
		layerButton = new BlackTextButton(context, Utility.getString("layer", "圖層"), GlobalSetting.toolBarButtonVersion);
		layerButton.setButtonWidth(buttonWidth);
		layerButton.setButtonHeight(buttonHeight);
		layerButton.setParentSize(totalWidth, buttonContainerHeight);
		LinearLayout.LayoutParams layerButtonlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
																				LayoutParams.WRAP_CONTENT);
		layerButtonlp.gravity = Gravity.CENTER_VERTICAL;		
		// Only the first and last buttons get outer margins, so the middle buttons sit directly
		// against each other.
		layerButtonlp.leftMargin = (int) (2f * ratio);
		layerButtonlp.topMargin = (int) (5f * ratio);
		layerButtonlp.bottomMargin = (int) (5f * ratio);
		this.addView(layerButton, layerButtonlp);
		
		colorButton = new BlackTextButton(context, Utility.getString("color", "顏色"), GlobalSetting.toolBarButtonVersion);
		colorButton.setButtonWidth(buttonWidth);
		colorButton.setButtonHeight(buttonHeight);
		colorButton.setParentSize(totalWidth, buttonContainerHeight);
		LinearLayout.LayoutParams colorButtonlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
																			    LayoutParams.WRAP_CONTENT);
		colorButtonlp.gravity = Gravity.CENTER_VERTICAL;	
		this.addView(colorButton, colorButtonlp);	
		
		confirmButton = new BlackTextButton(context, Utility.getString("shareFullScreenString", "確定"),
																		 GlobalSetting.toolBarButtonVersion);
		confirmButton.setButtonWidth(buttonWidth);
		confirmButton.setButtonHeight(buttonHeight);
		confirmButton.setParentSize(totalWidth, buttonContainerHeight);
		LinearLayout.LayoutParams confirmButtonlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
																			    LayoutParams.WRAP_CONTENT);
		confirmButtonlp.gravity = Gravity.CENTER_VERTICAL;	
		this.addView(confirmButton, confirmButtonlp);		

		cancelButton = new BlackTextButton(context, Utility.getString("shareSubScreenString", "取消"),
																	  GlobalSetting.toolBarButtonVersion);
		cancelButton.setButtonWidth(buttonWidth);
		cancelButton.setButtonHeight(buttonHeight);
		cancelButton.setParentSize(totalWidth, buttonContainerHeight);
		LinearLayout.LayoutParams cancelButtonlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
																				 LayoutParams.WRAP_CONTENT);
		cancelButtonlp.gravity = Gravity.CENTER_VERTICAL;	
		cancelButtonlp.rightMargin = (int) (5f * ratio);
		this.addView(cancelButton, cancelButtonlp);	
		
		//設定圖層變更
		layerButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the shared layer view for the mask being edited; when no mask was set this
				// passes null.
				Main.controller.layerChangeView.setView(maskObject);
				Main.controller.layerChangeView.setImageSection(
														     Main.controller.imageSection);
				Main.controller.layerChangeView.show();
			}
		});
		
		//設定顏色
		colorButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The picker starts from the current maskColor. Each change is previewed on the
				// active section's draw view when one exists, and is also stored so confirm can
				// apply it.
				colorPickerDialog = new ColorPickerDialog(context, maskColor,  "顏色選擇器", 
						new ColorPickerDialog.OnColorChangedListener(){
							public void colorChanged(int value){
								if(Main.controller.imageSection.imageSectionDrawView != null){
									Main.controller.imageSection.imageSectionDrawView.setFillColor(value);
									Main.controller.imageSection.imageSectionDrawView.invalidate();
								}
								maskColor = value;
							}
						}
									 );

				colorPickerDialog.show();
			}
		});
		
		//設定確定
		confirmButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// A null maskObject means a new mask is being drawn, so the image section creates
				// it; otherwise the existing mask is resized to the draw view's rectangle.
				if(maskObject == null){
					Main.controller.imageSection.addMaskObject();
				}
				else{
					/*調整遮罩物件大小參數*/
					maskObject.layoutParams.leftMargin = Main.controller.imageSection
							.imageSectionDrawView.rect.left;
					maskObject.layoutParams.topMargin = Main.controller.imageSection
							.imageSectionDrawView.rect.top;
					maskObject.layoutParams.width = Main.controller.imageSection
							.imageSectionDrawView.rect.right - 
							Main.controller.imageSection.imageSectionDrawView.rect.left;
					maskObject.layoutParams.height = Main.controller.imageSection
							.imageSectionDrawView.rect.bottom - 
							Main.controller.imageSection.imageSectionDrawView.rect.top;
					maskObject.fillColor = maskColor;
					
					/*調整遮罩物件大小*/
					maskObject.setBackgroundColor(maskColor);
					maskObject.invalidate();
					
					/*更新遮罩物件Rect參數*/
					maskObject.updateThisRectParams();
				}	
				// Runs for both branches, so the panel and the editing helpers are torn down after
				// every confirm.
				release();
			}
		});
		
		//設定取消
		cancelButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				release();
			}
		});
		
		// 移動本介面
		this.setOnTouchListener(new View.OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw coordinates are screen-based, so the panel moving under the finger does not
				// shift the values used for the drag.
				int X = (int) event.getRawX();
				int Y = (int) event.getRawY();
				RelativeLayout.LayoutParams lp;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {					
					// The cast assumes the panel sits inside a RelativeLayout.
					lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// Zero left and top margins mark a panel that has not been placed yet. It gets
					// explicit margins that centre it horizontally and keep its bottom gap: a
					// 1280x800 screen, a 280x50 panel and a bottom margin of 20 give leftMargin
					// 500 and topMargin 730.
					if (lp.leftMargin == 0 && lp.topMargin == 0) {
						int bottomMargin = lp.bottomMargin;
				        lp = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());					         
				        lp.leftMargin = (Config.ScreenWidth - v.getWidth()) / 2;
				        lp.topMargin = (Config.ScreenHeight - v.getHeight()) - bottomMargin;	
				        v.setLayoutParams(lp);
					}
					deltaXForDrag = X - lp.leftMargin;
					deltaYForDrag = Y - lp.topMargin;					        
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE) {				        		                  
				    lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
					lp.leftMargin = X - deltaXForDrag;
					lp.topMargin = Y - deltaYForDrag;
					// Replaces whatever right and bottom margins were set, including the bottom
					// margin read at first placement, with a very large negative value while left
					// and top follow the finger.
					lp.rightMargin = -2147483647;
					lp.bottomMargin = -2147483647;
					v.setLayoutParams(lp);		
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// A panel dragged to the left edge with its top also at 0 would read as
					// unplaced on the next touch-down; bumping leftMargin to 1 keeps the two
					// margins from both being zero.
					if(lp.leftMargin == 0){
						lp.leftMargin = 1;
						v.setLayoutParams(lp);
					}
				}
				// Consuming every event keeps the move and up events of the gesture coming to this
				// listener.
				return true;
			}
		});		
	}
	
	public void setSize(){
		
		// Only the vertical ratio at index 1 is used, for the handle's left margin.
		float ratio[] = CheckDeviceLayout.scaledRatioOfView(1f, 1f, -1f, -1f);
		
		layerButton.setSize();
		colorButton.setSize();
		confirmButton.setSize();
		cancelButton.setSize();
		// The first measure gives the button row's height, which the handle needs. The second,
		// after the handle is resized, gives the final width for the background bounds.
		this.measure(0, 0);
		
		// Handle width keeps the bitmap's aspect ratio at the row height: a 40 px row with a 10x30
		// bitmap gives 40*10/30 = 13.3, truncated to 13.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)((float) getMeasuredHeight() * moveDottedBarWidth / 
				moveDottedBarHeight), getMeasuredHeight());
		lp.leftMargin = (int)(5f * ratio[1]);
		moveDottedBar.setLayoutParams(lp);
		this.measure(0, 0);
		
		shapeDrawable.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());	
		// A transparent background leaves the rounded shape drawn in onDraw as the panel's only
		// visible fill.
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas){
		
		// Drawn before the children, it gives the panel its rounded fill within the bounds set in
		// setSize.
		this.shapeDrawable.draw(canvas);
	}
	
	/**
	 * Must be called before confirm to edit an existing mask. It also seeds maskColor so the
	 * picker opens on the mask's colour.
	 */
	public void setMaskObject(MaskObject maskObject){
		this.maskObject = maskObject;
		this.maskColor = maskObject.fillColor;
	}
	
	//釋放資源
	public void release(){
		// Makes the mask visible again when one was being edited.
		if(maskObject != null)
			maskObject.setVisibility(View.VISIBLE);
		if(Main.controller.currentTouchState == GlobalSetting.CurrentTouchState.mask)
			Utility.clearBookTouchState();
		
		Main.controller.buttonController.maskButton.changeToUnPressedImage();
		// For each loaded slice, the image section's adjustment-point layer is hidden and loses
		// its touch listener, and drawEraseSection is called with null. Its draw view is removed
		// and dropped unless the touch state is erase or draw.
		for(GeneralProcedureSlice eachGeneralProcedureSlice : Main.controller.ProcedureSliceList){
			if(eachGeneralProcedureSlice.isLoaded){
				ImageSection eachImageSection = (ImageSection)eachGeneralProcedureSlice.motherboard.section;
				if(eachImageSection != null){
					if(eachImageSection.layoutForRectAdjustmentPoint != null){
						eachImageSection.layoutForRectAdjustmentPoint.setVisibility(View.GONE);
						eachImageSection.layoutForRectAdjustmentPoint.setOnTouchListener(null);
					}
					if(eachImageSection.imageSectionDrawView != null){
						eachImageSection.drawEraseSection(null);
						if(!Main.controller.currentTouchState.equals(GlobalSetting.CurrentTouchState.erase) &&
						   !Main.controller.currentTouchState.equals(GlobalSetting.CurrentTouchState.draw)){
							eachImageSection.removeView(eachImageSection.imageSectionDrawView);
							eachImageSection.imageSectionDrawView = null;
						}
					}
				}
			}
		}	
		
		// Removes the panel from its parent, then drops its references and releases the buttons,
		// which leaves the instance unusable; the controller's reference is cleared last.
		if(this.getParent() != null)
			((ViewGroup)this.getParent()).removeView(this);
		context = null;
		maskConfirmLayout = null;
		maskObject = null;
		layerButton.release();
		layerButton = null;
		colorButton.release();
		colorButton = null;
		confirmButton.release();
		confirmButton = null;
		cancelButton.release();
		cancelButton = null;
		Main.controller.maskConfirmLayout = null;
	}
	
}
