/*
 * Shows a dialog that asks where to save the notes: on the device or published to the cloud
 * platform. Two radio buttons hold the choice; local is checked at start, and each click listener
 * sets its own button and clears the other. Confirm calls the matching EPubReader.ePubController
 * save method and then hides the dialog. Cancel only hides it.
 */
package jalsanor.hamastars.ebook.EPubReader.View;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class SaveView extends FrameLayout {
	private static final String TAG = "BookmarkTitleView";
	
	private Context context = null;
	/**
	 * Lets the anonymous listeners call hide(); inside them, this means the listener.
	 */
	private SaveView saveView = null;
	private float textViewSize = 20;
	
	private BasicDialogView dialogView = null;
	
	private LinearLayout contentLayout = null;
	
	private RadioGroup radioButtonGroup = null;
	private RadioButton saveLocalRadioButton = null;
	private RadioButton uploadRadioButton = null;

	private BlackTextButton confirmBtn = null;
	private BlackTextButton cancelBtn = null;

	private FrameLayout buttonCenterLayout = null;
	private LinearLayout okAndCancelButtonLayout = null;
	
	public SaveView(Context context) {
		super(context);
		this.context = context;
		this.saveView = this;
		this.removeAllViews();
		
		this.dialogView = new BasicDialogView(this.context);
		this.dialogView.setTitle(Utility.getString("save", "儲存"));
		this.addView(this.dialogView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.contentLayout = new LinearLayout(this.context);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.dialogView.getContent().addView(this.contentLayout, layoutParams);
		
		this.radioButtonGroup = new RadioGroup(this.context);
		this.radioButtonGroup.setOrientation(LinearLayout.VERTICAL);
		this.contentLayout.addView(this.radioButtonGroup);
		
		this.saveLocalRadioButton = new RadioButton(this.context);
		this.saveLocalRadioButton.setText(Utility.getString("localSave", "本機儲存"));
		this.saveLocalRadioButton.setTextColor(Color.BLACK);
		// Local is the default, so confirm has a selected option even if the user touches nothing.
		this.saveLocalRadioButton.setChecked(true);
		this.radioButtonGroup.addView(this.saveLocalRadioButton);
		// Sets this option and clears the other, so exactly one stays checked after any click.
		saveLocalRadioButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				saveLocalRadioButton.setChecked(true);
				uploadRadioButton.setChecked(false);
			}
		});
		
		this.uploadRadioButton = new RadioButton(this.context);
		this.uploadRadioButton.setText(Utility.getString("uploadToPlatform", "發佈至雲端平台"));
		this.uploadRadioButton.setTextColor(Color.BLACK);
		this.uploadRadioButton.setChecked(false);
		this.radioButtonGroup.addView(this.uploadRadioButton);
		// The mirror of the local listener: upload becomes checked and local is cleared.
		uploadRadioButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				saveLocalRadioButton.setChecked(false);
				uploadRadioButton.setChecked(true);
			}
		});

		// 按鈕區塊
		this.buttonCenterLayout = new FrameLayout(this.context);
		LinearLayout.LayoutParams buttonCenterLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.contentLayout.addView(this.buttonCenterLayout, buttonCenterLayoutParams);

		// 確定和取消按鈕要放在同一區塊(OkAndCancelButtonLayout)，好讓兩個按鈕可以置中對齊
		this.okAndCancelButtonLayout = new LinearLayout(this.context);
		FrameLayout.LayoutParams okAndCancelButtonLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		okAndCancelButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		this.buttonCenterLayout.addView(this.okAndCancelButtonLayout, okAndCancelButtonLayoutParams);

		this.confirmBtn = new BlackTextButton(this.context, Utility.getString("okMsg", "確定"));
		// Placeholder parent size, replaced once the dialog size is calculated below.
		this.confirmBtn.setParentSize(1, 1);
		this.confirmBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.confirmBtn.setButtonWidth(65);
		this.okAndCancelButtonLayout.addView(this.confirmBtn);
		this.cancelBtn = new BlackTextButton(this.context, Utility.getString("cancelMsg", "取消"));
		this.cancelBtn.setParentSize(1, 1);
		this.cancelBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.cancelBtn.setButtonWidth(65);
		this.okAndCancelButtonLayout.addView(this.cancelBtn);

		// Must run before the dialog width and height are read for the buttons' parent size and
		// for setSize().
		this.dialogView.calculateNonScaledSize();
		this.confirmBtn.setParentSize(this.dialogView.getDialogWidth(), this.dialogView.getDialogHeight());
		this.cancelBtn.setParentSize(this.dialogView.getDialogWidth(), this.dialogView.getDialogHeight());
		this.setSize();
		
		this.confirmBtn.setOnClickListener(confirmBtnListener);
		this.cancelBtn.setOnClickListener(cancelBtnListener);
	}
	
	public void show() {
		this.setVisibility(View.VISIBLE);
		this.bringToFront();
	}

	public void setSize() {
		// Only index 1 is used here, for the top margin above the buttons; for example, a ratio of
		// 2.0 gives (int)(2.0 x 5) = 10.
		float[] scaledRatioArray = CheckDeviceLayout.scaledRatioOfView(this.dialogView.getDialogWidth(), this.dialogView.getDialogHeight(), Config.ScreenWidth, Config.ScreenHeight);
		LinearLayout.LayoutParams buttonCenterLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonCenterLayoutParams.setMargins(0, (int)(scaledRatioArray[1]*5), 0, 0);
		this.buttonCenterLayout.setLayoutParams(buttonCenterLayoutParams);

		this.confirmBtn.setSize();
		this.cancelBtn.setSize();
		// The dialog is sized after its buttons, as in the constructor.
		this.dialogView.setSize();
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void release() {
		// Removes this view's children, then detaches the instance held in
		// EPubReader.ePubBookContent.saveView and clears that field.
		this.removeAllViews();
		EPubReader.baseLayout.removeView(EPubReader.ePubBookContent.saveView);
		EPubReader.ePubBookContent.saveView = null;
	}

	public OnClickListener confirmBtnListener = new OnClickListener() {
		public void onClick(View v) {
			// Local is tested first; if neither button is checked, nothing is saved, but the
			// dialog still hides.
			if(saveLocalRadioButton.isChecked()) {
				// 本機儲存
				EPubReader.ePubController.saveNoteAtLocal(true);
			} else if(uploadRadioButton.isChecked()) {
				// 發佈至雲端平台
				EPubReader.ePubController.saveNoteAtCloud(true);
			}
			saveView.hide();
		}
	};

	/**
	 * Closes without saving; the radio choice stays as it was for the next show().
	 */
	private OnClickListener cancelBtnListener = new OnClickListener() {
		public void onClick(View v) {
			saveView.hide();
		}
	};
}
