/*
 * Builds a modal settings dialog for a slide show made from a list of image paths, offering auto
 * or tap playback and an auto-play interval set on a seek bar. The constructor places the labels,
 * a radio group and the seek bar in a grid inside a BasicDialogView and sizes them through
 * setSize. OK packs the choices into an attribute map and sends it with the paths to the
 * interactive board or the image section, chosen by isAddToInteractiveBoard. OK and cancel both
 * call hide, which detaches the view and releases its widgets, so each instance is used once.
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

public class SlideShowObjectSettingView extends RelativeLayout {

	private String[] filePathList = null;
	private float scaledRatio = 1.0f;
	
	/**
	 * Set by the creator before OK. When true, the slide show goes to the interactive board with
	 * the controller's current embedded object; otherwise it goes to the image section.
	 */
	public boolean isAddToInteractiveBoard = false;
	
	private BasicDialogView dialogView = null;
	
	private TextView playingModeLabel = null;
	
	private RadioButton autoPlayButton = null;
	private RadioButton clickPlayButton = null;
	
	private TextView intervalTimeLabel = null;
	private TextView intervalTimeText = null;
	private SeekBar intervalTimeSeekBar = null;
	
	private BlackTextButton okButton = null;
	private BlackTextButton cancelButton = null;
	
	/**
	 * Base text size, scaled in setSize by the first ratio that scaledRatioOfView returns.
	 */
	private float originalTextSize = 20;
	
	/**
	 * Records the mode as "Auto" or "Tap". The constructor checks auto, so one of the two is
	 * always present when the dialog opens.
	 */
	public OnClickListener okButtonListener = new OnClickListener(){
		public void onClick(View v){
			HashMap<String,Object> attributeMap = new HashMap<String,Object>();
			
			//play method
			if(autoPlayButton.isChecked() == true){
				attributeMap.put("PlayMode", "Auto");
			}
			else if(clickPlayButton.isChecked() == true){
				attributeMap.put("PlayMode", "Tap");
			}
			//interval time
			attributeMap.put("AutoplayInterval", (int)((intervalTimeSeekBar.getProgress() + 1)*0.5*1000));
			if(isAddToInteractiveBoard == true){
				Main.controller.goezbController.embeddedObjectController.addSlideShowToInteractiveBoard(
						filePathList, attributeMap,
						Main.controller.goezbController.currentEmbeddedObject);
			}
			else{
				Main.controller.imageSection.addSlideShowObject(filePathList, attributeMap);
			}
			
			// hide nulls every widget field, so this must be the listener's last step.
			hide();
		}
	};
	
	public OnClickListener cancelButtonListener = new OnClickListener(){
		public void onClick(View v){
			hide();
		}
	};
	
	public SlideShowObjectSettingView(final Context context, String[] filePathList){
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
		dialogView.getContent().addView(contentLayout, contentLayoutParams);
		
		GridLayout gridLayout = new GridLayout(context);
		contentLayout.addView(gridLayout);
		
		playingModeLabel = new TextView(context);
		playingModeLabel.setTextSize(originalTextSize);
		playingModeLabel.setText(Utility.getString("playingMode", "播放模式"));
		
		// Grid rows are: 0 playing mode, 1 interval label and value, 2 seek bar across both
		// columns. Labels sit in column 0 with a 5-unit scaled right margin.
		GridLayout.LayoutParams gridLayoutParams1 = new GridLayout.LayoutParams(
				GridLayout.spec(0),
				GridLayout.spec(0)
			);
		gridLayoutParams1.rightMargin = (int)(5.0f*scaledRatio);
		gridLayout.addView(playingModeLabel, gridLayoutParams1);
		
		autoPlayButton = new RadioButton(context);
		autoPlayButton.setTextSize(originalTextSize);
		autoPlayButton.setText(Utility.getString("autoPlay", "自動播放"));
		// Auto play enables the interval controls. The fields used here are created below, so this
		// listener must not fire until they exist.
		autoPlayButton.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				if(isChecked == true){
					intervalTimeLabel.setTextColor(Color.BLACK);
					intervalTimeText.setTextColor(Color.BLACK);
					intervalTimeSeekBar.setEnabled(true);
				}
			}
		});
		
		clickPlayButton = new RadioButton(context);
		clickPlayButton.setTextSize(originalTextSize);
		clickPlayButton.setText(Utility.getString("clickPlay", "點擊播放"));
		// Tap playback has no timer, so the interval label, value and seek bar are greyed out and
		// disabled.
		clickPlayButton.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				if(isChecked == true){
					intervalTimeLabel.setTextColor(Color.LTGRAY);
					intervalTimeText.setTextColor(Color.LTGRAY);
					intervalTimeSeekBar.setEnabled(false);
				}
			}
		});
		
		// The shared group keeps the two modes exclusive. Each listener acts only when its own
		// button becomes checked.
		RadioGroup playingModeRadioGroup = new RadioGroup(context);
		playingModeRadioGroup.setOrientation(RadioGroup.VERTICAL);
		playingModeRadioGroup.addView(autoPlayButton);
		playingModeRadioGroup.addView(clickPlayButton);
		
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
		intervalTimeText.setText("2.0 " + Utility.getString("seconds", "秒"));
		
		GridLayout.LayoutParams intervalTimeTextLayoutParams = new GridLayout.LayoutParams(
				GridLayout.spec(1),
				GridLayout.spec(1)
			);
		gridLayout.addView(intervalTimeText, intervalTimeTextLayoutParams);
		
		intervalTimeSeekBar = new SeekBar(context);
		// The listener is removed while the initial progress is set, so the value text above is
		// written by hand: progress 3 reads as (3+1)*0.5 = 2.0 seconds.
		intervalTimeSeekBar.setOnSeekBarChangeListener(null);
		intervalTimeSeekBar.setProgress(3);
		intervalTimeSeekBar.setMax(19);
		
		GridLayout.LayoutParams seekBarLayoutParams = new GridLayout.LayoutParams(
				GridLayout.spec(2),
				GridLayout.spec(0, 2)
			);
		seekBarLayoutParams.width = LayoutParams.MATCH_PARENT;
		gridLayout.addView(intervalTimeSeekBar, seekBarLayoutParams);
		
		// Uses the same (progress + 1) * 0.5 rule as OK, so progress 0 shows 0.5 and progress 19
		// shows 10.0 seconds.
		intervalTimeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				float ratio = (progress + 1)*0.5f;
				intervalTimeText.setText(ratio + " " + Utility.getString("seconds", "秒"));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		});
		
		// Set only after the interval widgets exist, since this fires the auto listener. The
		// dialog opens with the interval controls enabled.
		autoPlayButton.setChecked(true);
		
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
		// The 1 by 1 parent size is replaced by the real dialog width and height once
		// calculateNonScaledSize has run.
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
		
		// Must follow the last addView, because setSize below reads the width and height measured
		// here.
		dialogView.calculateNonScaledSize();
		okButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		
		setSize();
		
		okButton.setOnClickListener(okButtonListener);
		cancelButton.setOnClickListener(cancelButtonListener);
	}
	
	/**
	 * Multiplies every text size by the first ratio that scaledRatioOfView computes for the
	 * dialog's dimensions, then resizes both buttons and finally the dialog.
	 */
	public void setSize(){
		float[] ratioArray = CheckDeviceLayout.scaledRatioOfView(
				dialogView.getDialogWidth(), dialogView.getDialogHeight(),
				-1.0f, -1.0f
			);
		
		playingModeLabel.setTextSize(originalTextSize*ratioArray[0]);
		
		autoPlayButton.setTextSize(originalTextSize*ratioArray[0]);
		clickPlayButton.setTextSize(originalTextSize*ratioArray[0]);
		
		intervalTimeLabel.setTextSize(originalTextSize*ratioArray[0]);
		intervalTimeText.setTextSize(originalTextSize*ratioArray[0]);
		
		okButton.setSize();
		cancelButton.setSize();
		
		dialogView.setSize();
	}
	
	/**
	 * Only sets the view visible and raises it among its siblings. Adding it to a parent is left
	 * to the caller.
	 */
	public void show(){
		setVisibility(View.VISIBLE);
		bringToFront();
	}
	
	/**
	 * Removes the view from Main.mainLayout and from the controller's dialog list, then releases
	 * it. Its fields are null afterwards, so it cannot be reopened.
	 */
	public void hide(){
		setVisibility(View.GONE);
		Main.mainLayout.removeView(this);
		Main.controller.dialogView.remove(this);
		this.release();
	}
	
	/**
	 * Releases the dialog and both buttons, nulls the widget fields, and clears the controller's
	 * slideShowObjectSettingView reference.
	 */
	public void release(){
		filePathList = null;
		
		dialogView.release();
		dialogView = null;
		
		playingModeLabel = null;
		
		autoPlayButton = null;
		clickPlayButton = null;
		
		intervalTimeLabel = null;
		intervalTimeText = null;
		intervalTimeSeekBar = null;
		
		okButton.release();
		cancelButton.release();
		
		Main.controller.goezbController.slideShowObjectSettingView = null;
	}
}
