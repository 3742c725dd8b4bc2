/*
 * Builds a modal settings dialog for a rotation object made from a list of image paths. The user
 * picks no playback or auto play, an auto-play interval on a seek bar, and a left or right
 * direction. The constructor lays out labels, two radio groups and the seek bar in a grid inside a
 * BasicDialogView, then sizes everything through setSize. OK collects the choices into an
 * attribute map and sends it with the paths either to the interactive board or to the image
 * section, depending on isAddToInteractiveBoard. OK and cancel both end in hide, which detaches
 * the view and releases its widget references, so each instance serves a single dialog session.
 */
package jalsanor.hamastars.ebook.GoEzB.View;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class RotationObjectSettingView extends RelativeLayout {

	/**
	 * Image paths passed unchanged to whichever add method OK calls; cleared in release.
	 */
	private String[] filePathList = null;
	/**
	 * Density factor from CheckDeviceLayout, used only for the fixed margins and the divider
	 * thickness, not for text sizes.
	 */
	private float scaledRatio = 1.0f;
	
	/**
	 * The creator sets this before OK is pressed. When true, OK adds the rotation to the
	 * interactive board together with the controller's current embedded object; otherwise it goes
	 * to the image section.
	 */
	public boolean isAddToInteractiveBoard = false;
	
	private BasicDialogView dialogView = null;
	
	private TextView playingModeLabel = null;
	
	private RadioButton noneButton = null;
	private RadioButton autoPlayButton = null;
	
	private TextView intervalTimeLabel = null;
	private TextView intervalTimeText = null;
	private SeekBar intervalTimeSeekBar = null;
	
	private TextView directionLabel = null;
	private RadioButton leftButton = null;
	private RadioButton rightButton = null;
	
	private BlackTextButton okButton = null;
	private BlackTextButton cancelButton = null;
	
	/**
	 * Base text size. setSize multiplies it by the first ratio that scaledRatioOfView returns.
	 */
	private float originalTextSize = 20;
	
	/**
	 * Reads the widgets' current state into string-keyed attributes. A key would be missing only
	 * if neither radio in its group were checked, but the constructor preselects none and left, so
	 * each group starts with a selection.
	 */
	public OnClickListener okButtonListener = new OnClickListener(){
		public void onClick(View v){
			HashMap<String,Object> attributeMap = new HashMap<String,Object>();
			
			//play method
			if(autoPlayButton.isChecked() == true){
				attributeMap.put("Autoplay", "1");
			}
			else if(noneButton.isChecked() == true){
				attributeMap.put("Autoplay", "0");
			}
			//direction
			if(leftButton.isChecked() == true){
				attributeMap.put("Direction", "left");
			}
			else if(rightButton.isChecked() == true){
				attributeMap.put("Direction", "right");
			}
			//interval time
			attributeMap.put("AutoplayInterval", (int)((intervalTimeSeekBar.getProgress() + 1)*0.1*1000));
			if(isAddToInteractiveBoard == true){
				Main.controller.goezbController.embeddedObjectController.addRotationToInteractiveBoard(
						filePathList, attributeMap,
						Main.controller.goezbController.currentEmbeddedObject);
			}
			else{
				Main.controller.imageSection.addRotationObject(filePathList, attributeMap);
			}
			
			// hide releases every field, so nothing in this listener may touch a widget after this
			// call.
			hide();
		}
	};
	
	public OnClickListener cancelButtonListener = new OnClickListener(){
		public void onClick(View v){
			hide();
		}
	};
	
	public RotationObjectSettingView(final Context context, String[] filePathList){
		super(context);
		this.filePathList = filePathList;
		
		scaledRatio

		 = CheckDeviceLayout.scaledRatioByDpi();
		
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
		// The content is wrap-sized inside the dialog's content container, so it takes the size of
		// the grid plus the button row.
		dialogView.getContent().addView(contentLayout, contentLayoutParams);
		
		// Grid rows are: 0 playing mode, 1 interval label and value, 2 seek bar spanning both
		// columns, 3 direction. Column 0 holds the labels, each with a right margin of 5 scaled
		// units.
		GridLayout gridLayout = new GridLayout(context);
		contentLayout.addView(gridLayout);
		
		playingModeLabel = new TextView(context);
		playingModeLabel.setTextSize(originalTextSize);
		playingModeLabel.setText(Utility.getString("playingMode", "播放模式"));
		
		GridLayout.LayoutParams gridLayoutParams1 = new GridLayout.LayoutParams(
				GridLayout.spec(0),
				GridLayout.spec(0)
			);
		gridLayoutParams1.rightMargin = (int)(5.0f*scaledRatio);
		gridLayout.addView(playingModeLabel, gridLayoutParams1);
		
		noneButton = new RadioButton(context);
		noneButton.setTextSize(originalTextSize);
		noneButton.setText(Utility.getString("noneMethod", "無"));
		// Checking none greys out and disables the interval and direction controls. These fields
		// are created further down, so this listener must not fire before they exist. For that
		// reason the default selection is applied only near the end of the constructor.
		noneButton.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				if(isChecked == true){
					intervalTimeLabel.setTextColor(Color.LTGRAY);
					intervalTimeText.setTextColor(Color.LTGRAY);
					intervalTimeSeekBar.setEnabled(false);
					
					directionLabel.setTextColor(Color.LTGRAY);
					leftButton.setTextColor(Color.LTGRAY);
					rightButton.setTextColor(Color.LTGRAY);
					leftButton.setEnabled(false);
					rightButton.setEnabled(false);
				}
			}
		});
		
		autoPlayButton = new RadioButton(context);
		autoPlayButton.setTextSize(originalTextSize);
		autoPlayButton.setText(Utility.getString("autoPlay", "自動播放"));
		// Undoes the none listener's greying: restores black text and re-enables the seek bar and
		// both direction buttons.
		autoPlayButton.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				if(isChecked == true){
					intervalTimeLabel.setTextColor(Color.BLACK);
					intervalTimeText.setTextColor(Color.BLACK);
					intervalTimeSeekBar.setEnabled(true);
					
					directionLabel.setTextColor(Color.BLACK);
					leftButton.setTextColor(Color.BLACK);
					rightButton.setTextColor(Color.BLACK);
					leftButton.setEnabled(true);
					rightButton.setEnabled(true);
				}
			}
		});
		
		// Both buttons share one RadioGroup, so checking one unchecks the other. Each listener
		// ignores the unchecked event, so only the newly checked button's listener acts.
		RadioGroup playingModeRadioGroup = new RadioGroup(context);
		playingModeRadioGroup.setOrientation(RadioGroup.VERTICAL);
		playingModeRadioGroup.addView(noneButton);
		playingModeRadioGroup.addView(autoPlayButton);
		
		GridLayout.LayoutParams playingModeRadioGroupParams = new GridLayout.LayoutParams(
				GridLayout.spec(0),
				GridLayout.spec(1)
			);
		gridLayout.addView(playingModeRadioGroup, playingModeRadioGroupParams);
		
		intervalTimeLabel = new TextView(context);
		intervalTimeLabel.setTextSize(originalTextSize);
		intervalTimeLabel.setText(Utility.getString("intervalTime", "間格時間"));
		
		GridLayout.LayoutParams gridLayoutParams2 = new GridLayout.LayoutParams(
				GridLayout.spec(1),
				GridLayout.spec(0)
			);
		gridLayoutParams2.rightMargin = (int)(5.0f*scaledRatio);
		gridLayout.addView(intervalTimeLabel, gridLayoutParams2);
		
		intervalTimeText = new TextView(context);
		intervalTimeText.setTextSize(originalTextSize);
		intervalTimeText.setText("0.5 " + Utility.getString("seconds", "秒"));
		
		GridLayout.LayoutParams intervalTimeTextLayoutParams = new GridLayout.LayoutParams(
				GridLayout.spec(1),
				GridLayout.spec(1)
			);
		gridLayout.addView(intervalTimeText, intervalTimeTextLayoutParams);
		
		intervalTimeSeekBar = new SeekBar(context);
		// The change listener is cleared while the initial progress is applied, and the value text
		// above is written by hand to match it: progress 4 reads as (4+1)*0.1 = 0.5 seconds. A max
		// of 19 gives twenty steps of 0.1 s.
		intervalTimeSeekBar.setOnSeekBarChangeListener(null);
		intervalTimeSeekBar.setProgress(4);
		intervalTimeSeekBar.setMax(19);
		
		GridLayout.LayoutParams seekBarLayoutParams = new GridLayout.LayoutParams(
				GridLayout.spec(2),
				GridLayout.spec(0, 2)
			);
		seekBarLayoutParams.width = LayoutParams.MATCH_PARENT;
		gridLayout.addView(intervalTimeSeekBar, seekBarLayoutParams);
		
		// Keeps the value text in step with the bar using the same (progress + 1) * 0.1 rule as
		// OK. For example, progress 9 shows 1.0 seconds and OK sends 1000 ms.
		intervalTimeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				float ratio = (progress + 1)*0.1f;
				intervalTimeText.setText(ratio + " " + Utility.getString("seconds", "秒"));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		});
		
		directionLabel = new TextView(context);
		directionLabel.setTextSize(originalTextSize);
		directionLabel.setText(Utility.getString("direction", "互動方向"));
		GridLayout.LayoutParams gridLayoutParams3 = new GridLayout.LayoutParams(
				GridLayout.spec(3),
				GridLayout.spec(0)
			);
		gridLayoutParams3.rightMargin = (int)(5.0f*scaledRatio);
		gridLayout.addView(directionLabel, gridLayoutParams3);
		
		leftButton = new RadioButton(context);
		leftButton.setTextSize(originalTextSize);
		leftButton.setText("←");
		
		rightButton = new RadioButton(context);
		rightButton.setTextSize(originalTextSize);
		rightButton.setText("→");
		
		RadioGroup directionRadioGroup = new RadioGroup(context);
		directionRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
		directionRadioGroup.addView(leftButton);
		directionRadioGroup.addView(rightButton);
		GridLayout.LayoutParams directionRadioGroupParams = new GridLayout.LayoutParams(
				GridLayout.spec(3),
				GridLayout.spec(1)
			);
		gridLayout.addView(directionRadioGroup, directionRadioGroupParams);
		
		// These defaults come only after every widget exists, because the listeners touch them.
		// Checking none fires its listener, so the dialog opens with the interval and direction
		// controls greyed out and left preselected.
		noneButton.setChecked(true);
		leftButton.setChecked(true);
		
		View lineMark = new View(context);
		lineMark.setBackgroundColor(Color.LTGRAY);
		
		// Full-width divider, 1 scaled unit thick, with 7 scaled units above and below.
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
		// The button starts with a 1 by 1 parent size and gets the real dialog width and height
		// once calculateNonScaledSize has measured the dialog.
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
		
		// Measurement comes after all content is added. setSize also relies on the dialog width
		// and height found here.
		dialogView.calculateNonScaledSize();
		okButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		
		setSize();
		
		okButton.setOnClickListener(okButtonListener);
		cancelButton.setOnClickListener(cancelButtonListener);
	}
	
	/**
	 * Scales every text view by the first ratio that scaledRatioOfView computes for the dialog's
	 * width and height, with -1 passed for the other two arguments. It then resizes both buttons
	 * and, last, the dialog.
	 */
	public void setSize(){
		float[] ratioArray = CheckDeviceLayout.scaledRatioOfView(
				dialogView.getDialogWidth(), dialogView.getDialogHeight(),
				-1.0f, -1.0f
			);
		
		playingModeLabel.setTextSize(originalTextSize*ratioArray[0]);
		
		autoPlayButton.setTextSize(originalTextSize*ratioArray[0]);
		noneButton.setTextSize(originalTextSize*ratioArray[0]);
		
		intervalTimeLabel.setTextSize(originalTextSize*ratioArray[0]);
		intervalTimeText.setTextSize(originalTextSize*ratioArray[0]);
		
		directionLabel.setTextSize(originalTextSize*ratioArray[0]);
		leftButton.setTextSize(originalTextSize*ratioArray[0]);
		rightButton.setTextSize(originalTextSize*ratioArray[0]);
		
		okButton.setSize();
		cancelButton.setSize();
		
		dialogView.setSize();
	}
	
	/**
	 * Only makes the view visible and raises it among its siblings. The caller must already have
	 * added it to a parent.
	 */
	public void show(){
		setVisibility(View.VISIBLE);
		bringToFront();
	}
	
	/**
	 * Detaches the view from Main.mainLayout and from the controller's dialog list, then releases
	 * it. After this the widget fields are null, so the instance cannot be shown again.
	 */
	public void hide(){
		setVisibility(View.GONE);
		Main.mainLayout.removeView(this);
		Main.controller.dialogView.remove(this);
		this.release();
	}
	
	/**
	 * Drops the widget references, releases the dialog and both buttons, and clears the
	 * controller's rotationObjectSettingView reference to this dialog.
	 */
	public void release(){
		filePathList = null;
		
		dialogView.release();
		dialogView = null;
		
		playingModeLabel = null;
		
		autoPlayButton = null;
		noneButton = null;
		
		intervalTimeLabel = null;
		intervalTimeText = null;
		intervalTimeSeekBar = null;
		
		directionLabel = null;
		leftButton = null;
		rightButton = null;
		
		okButton.release();
		cancelButton.release();
		
		Main.controller.goezbController.rotationObjectSettingView = null;
	}
}
