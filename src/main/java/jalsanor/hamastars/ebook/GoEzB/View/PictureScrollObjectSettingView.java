package jalsanor.hamastars.ebook.GoEzB.View;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Settings dialog for a picture-scroll object: scroll mode (normal, looping or page by page) and
 * orientation (horizontal or vertical), handed on as an attribute map when OK is pressed.
 */
public class PictureScrollObjectSettingView extends RelativeLayout {

	private String[] filePathList = null;
	private float scaledRatio = 1.0f;
	
	public boolean isAddToInteractiveBoard = false;
	
	private BasicDialogView dialogView = null;
	
	private TextView scrollModeLabel = null;
	
	private RadioButton normalButton = null;
	private RadioButton loopingButton = null;
	private RadioButton pagingButton = null;
	
	private TextView orientationLabel = null;
	private RadioButton horizontalButton = null;
	private RadioButton verticalButton = null;
	
	private BlackTextButton okButton = null;
	private BlackTextButton cancelButton = null;
	
	private float originalTextSize = 20;
	
	public OnClickListener okButtonListener = new OnClickListener(){
		public void onClick(View v){
			HashMap<String,Object> attributeMap = new HashMap<String,Object>();
			
			//scroll mode: both keys are always set, as the receivers read both
			attributeMap.put("Looping", loopingButton.isChecked() ? "true" : "false");
			attributeMap.put("Paging", pagingButton.isChecked() ? "true" : "false");
			//orientation
			if(verticalButton.isChecked() == true){
				attributeMap.put("Orientation", "vertical");
			}
			else{
				attributeMap.put("Orientation", "horizontal");
			}
			if(isAddToInteractiveBoard == true){
				Main.controller.goezbController.embeddedObjectController.addPictureScrollToInteractiveBoard(
						filePathList, attributeMap,
						Main.controller.goezbController.currentEmbeddedObject);
			}
			else{
				Main.controller.imageSection.addPictureScrollObject(filePathList, attributeMap);
			}
			
			// hide() releases this view, so no field may be used after it.
			hide();
		}
	};
	
	public OnClickListener cancelButtonListener = new OnClickListener(){
		public void onClick(View v){
			hide();
		}
	};
	
	public PictureScrollObjectSettingView(final Context context, String[] filePathList){
		super(context);
		this.filePathList = filePathList;
		
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		
		removeAllViews();
		
		dialogView = new BasicDialogView(context);
		
		dialogView.setTitle(Utility.getString("setting", "設定"));
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
			);
		
		dialogView.setDialogGravity(Gravity.CENTER);
		addView(dialogView, layoutParams);
		
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
			);
		dialogView.getContent().addView(contentLayout, contentLayoutParams);
		
		GridLayout gridLayout = new GridLayout(context);
		contentLayout.addView(gridLayout);
		
		scrollModeLabel = new TextView(context);
		scrollModeLabel.setTextSize(originalTextSize);
		scrollModeLabel.setText(Utility.getString("scrollMode", "捲動模式"));
		
		GridLayout.LayoutParams gridLayoutParams1 = new GridLayout.LayoutParams(
				GridLayout.spec(0),
				GridLayout.spec(0)
			);
		gridLayoutParams1.rightMargin = (int)(5.0f*scaledRatio);
		gridLayout.addView(scrollModeLabel, gridLayoutParams1);
		
		normalButton = new RadioButton(context);
		normalButton.setTextSize(originalTextSize);
		normalButton.setText(Utility.getString("normalScroll", "一般捲動"));
		
		loopingButton = new RadioButton(context);
		loopingButton.setTextSize(originalTextSize);
		loopingButton.setText(Utility.getString("loopingScroll", "循環捲動"));
		
		pagingButton = new RadioButton(context);
		pagingButton.setTextSize(originalTextSize);
		pagingButton.setText(Utility.getString("pagingScroll", "分頁捲動"));
		
		RadioGroup scrollModeRadioGroup = new RadioGroup(context);
		scrollModeRadioGroup.setOrientation(RadioGroup.VERTICAL);
		scrollModeRadioGroup.addView(normalButton);
		scrollModeRadioGroup.addView(loopingButton);
		scrollModeRadioGroup.addView(pagingButton);
		
		GridLayout.LayoutParams scrollModeRadioGroupParams = new GridLayout.LayoutParams(
				GridLayout.spec(0),
				GridLayout.spec(1)
			);
		gridLayout.addView(scrollModeRadioGroup, scrollModeRadioGroupParams);
		
		orientationLabel = new TextView(context);
		orientationLabel.setTextSize(originalTextSize);
		orientationLabel.setText(Utility.getString("orientation", "方向"));
		
		GridLayout.LayoutParams gridLayoutParams2 = new GridLayout.LayoutParams(
				GridLayout.spec(1),
				GridLayout.spec(0)
			);
		gridLayoutParams2.rightMargin = (int)(5.0f*scaledRatio);
		gridLayout.addView(orientationLabel, gridLayoutParams2);
		
		horizontalButton = new RadioButton(context);
		horizontalButton.setTextSize(originalTextSize);
		horizontalButton.setText(Utility.getString("horizontal", "水平"));
		
		verticalButton = new RadioButton(context);
		verticalButton.setTextSize(originalTextSize);
		verticalButton.setText(Utility.getString("vertical", "垂直"));
		
		RadioGroup orientationRadioGroup = new RadioGroup(context);
		orientationRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
		orientationRadioGroup.addView(horizontalButton);
		orientationRadioGroup.addView(verticalButton);
		
		GridLayout.LayoutParams orientationRadioGroupParams = new GridLayout.LayoutParams(
				GridLayout.spec(1),
				GridLayout.spec(1)
			);
		gridLayout.addView(orientationRadioGroup, orientationRadioGroupParams);
		
		normalButton.setChecked(true);
		horizontalButton.setChecked(true);
		
		View lineMark = new View(context);
		lineMark.setBackgroundColor(Color.LTGRAY);
		
		LinearLayout.LayoutParams xLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int)(1.0f*scaledRatio)
			);
		
		xLayoutParams.topMargin = (int)(7.0f*scaledRatio);
		xLayoutParams.bottomMargin = (int)(7.0f*scaledRatio);
		
		contentLayout.addView(lineMark, xLayoutParams);
		
		FrameLayout buttonsLayout = new FrameLayout(context);
		contentLayout.addView(buttonsLayout);
		
		LinearLayout buttonsContainer = new LinearLayout(context);
		buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
		buttonsContainer.setGravity(Gravity.CENTER_VERTICAL);
		FrameLayout.LayoutParams buttonsContainerLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
			);
		buttonsContainerLayoutParams.gravity = Gravity.CENTER;
		buttonsLayout.addView(buttonsContainer, buttonsContainerLayoutParams);
		
		okButton = new BlackTextButton(context,
				Utility.getString("okMsg", "確定"));
		okButton.setParentSize(1, 1);
		okButton.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		okButton.setButtonWidth(70);
		buttonsContainer.addView(okButton);
		
		cancelButton = new BlackTextButton(context,
				Utility.getString("cancelMsg", "取消"));
		cancelButton.setParentSize(1, 1);
		cancelButton.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cancelButton.setButtonWidth(70);
		buttonsContainer.addView(cancelButton);
		
		dialogView.calculateNonScaledSize();
		okButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		
		setSize();
		
		okButton.setOnClickListener(okButtonListener);
		cancelButton.setOnClickListener(cancelButtonListener);
	}
	
	/**
	 * Text sizes are scaled from the base size by the first ratio of the dialog size.
	 */
	public void setSize(){
		float[] ratioArray = CheckDeviceLayout.scaledRatioOfView(
				dialogView.getDialogWidth(), dialogView.getDialogHeight(),
				-1.0f, -1.0f
			);
		
		scrollModeLabel.setTextSize(originalTextSize*ratioArray[0]);
		
		normalButton.setTextSize(originalTextSize*ratioArray[0]);
		loopingButton.setTextSize(originalTextSize*ratioArray[0]);
		pagingButton.setTextSize(originalTextSize*ratioArray[0]);
		
		orientationLabel.setTextSize(originalTextSize*ratioArray[0]);
		horizontalButton.setTextSize(originalTextSize*ratioArray[0]);
		verticalButton.setTextSize(originalTextSize*ratioArray[0]);
		
		okButton.setSize();
		cancelButton.setSize();
		
		dialogView.setSize();
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
		bringToFront();
	}
	
	/**
	 * Detaches this view and releases it; it is one-shot.
	 */
	public void hide(){
		setVisibility(View.GONE);
		Main.mainLayout.removeView(this);
		Main.controller.dialogView.remove(this);
		this.release();
	}
	
	/**
	 * Clears the references and the controller's pointer; after this the view is unusable.
	 */
	public void release(){
		filePathList = null;
		
		dialogView.release();
		dialogView = null;
		
		scrollModeLabel = null;
		
		normalButton = null;
		loopingButton = null;
		pagingButton = null;
		
		orientationLabel = null;
		horizontalButton = null;
		verticalButton = null;
		
		okButton.release();
		cancelButton.release();
		
		Main.controller.goezbController.pictureScrollObjectSettingView = null;
	}
}
