/*
 * Builds a scaled save dialog for an e-book: four labelled text fields for name, author, outline
 * and introduction, a radio group that picks how to save, and OK and Cancel buttons. Callers must
 * supply a screen size through setScreenSize before build, because build and setSize read
 * screenSize directly. show copies the current book fields from GlobalSetting into the inputs and
 * raises the view, and callEditDone copies the typed text back, so GlobalSetting is the state
 * shared in both directions. The OK action comes from the caller through setOKListener; Cancel
 * only hides the view.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class SaveView2 extends RelativeLayout {

	private final String TAG = "SaveView2";

	private Context context;
	/**
	 * Held by reference when set through setScreenSize(int[]), so later writes to the caller's
	 * array, or through setScreenSize(int, int), change what build and setSize read.
	 */
	private int[] screenSize;
	/**
	 * Two factors from CheckDeviceLayout.scaledRatioOfView: index 0 scales text sizes, and index 1
	 * scales widths, heights and margins in setSize.
	 */
	private float[] scaleRatio;

	private BasicDialogView dialogView = null;

	private LinearLayout contentLayout = null;

	private TextView bookNameTextView = null;
	private TextView authorTextView = null;
	private TextView outlineDetailTextView = null;
	private TextView introductionTextView = null;

	private CustomEditText bookNameEditText = null;
	private CustomEditText authorEditText = null;
	private CustomEditText outlineDetailEditText = null;
	private CustomEditText introductionEditText = null;

	private RadioGroup radioButtonGroup = null;
	public RadioButton saveLocalRadioButton = null;
	public RadioButton localReleaseRadioButton = null;
	public RadioButton uploadRadioButton = null;

	private BlackTextButton okButton = null;
	private BlackTextButton cancelButton = null;

	/**
	 * Base sizes before scaling; setSize multiplies editTextWidth, objectHeight and margin by
	 * scaleRatio[1] and truncates to int, so at 1.5 a single-line field becomes 300 by 45, a
	 * three-line field 300 by 90, and a margin of 7.5 becomes 7.
	 */
	private float textSize = 20f;

	private int buttonWidth = 70;

	private int editTextWidth = 200;
	private int margin = 5;
	private int objectHeight = 30;

	/**
	 * Read once when the view is created; it decides whether the upload choice joins the radio
	 * group and whether the radio listeners touch it.
	 */
	private boolean uploadEnable = Config.goEzBookPublishToServer;

	public SaveView2(Context context) {
		super(context);
		this.context = context;

		// Filling the parent lets the dialog view inside cover the whole area and center itself
		// there.
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Writes into the array already held, then recomputes scaleRatio against a 1 by 1 reference;
	 * setSize later replaces that ratio with one based on the dialog's own size.
	 */
	public void setScreenSize(int screenWidth, int screenHeight) {
		if (screenSize != null) {
			screenSize[0] = screenWidth;
			screenSize[1] = screenHeight;
		}
		scaleRatio = CheckDeviceLayout.scaledRatioOfView(1f, 1f,
				screenSize[0], screenSize[1]);
	}

	/**
	 * Adopts the caller's array itself, not a copy.
	 */
	public void setScreenSize(int[] screenSize) {
		this.screenSize = screenSize;
		scaleRatio = CheckDeviceLayout.scaledRatioOfView(1f, 1f,
				this.screenSize[0], this.screenSize[1]);
	}

	/**
	 * Creates every child once and must run after setScreenSize and before show, setSize or
	 * setOKListener, since all of them use the views made here. Each label-and-field pair sits in
	 * its own horizontal LinearLayout row inside the vertical contentLayout.
	 */
	public void build() {
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("saveEBook", "儲存電子書"));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialogView.setDialogGravity(Gravity.CENTER);
		addView(dialogView, layoutParams);

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialogView.getContent().addView(contentLayout, contentLayoutParams);

		LinearLayout layout1 = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(layout1, layoutParams1);

		bookNameTextView = new TextView(context);
		bookNameTextView.setText(Utility.getString("bookname", "書名") + "：");
		bookNameTextView.setTextColor(Color.BLACK);
		layout1.addView(bookNameTextView);
		bookNameEditText = new CustomEditText(context);
		bookNameEditText.setTextColor(Color.BLACK);
		layout1.addView(bookNameEditText);

		LinearLayout layout2 = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(layout2, layoutParams2);

		authorTextView = new TextView(context);
		authorTextView.setText(Utility.getString("author", "作者") + "：");
		authorTextView.setTextColor(Color.BLACK);
		layout2.addView(authorTextView);
		authorEditText = new CustomEditText(context);
		authorEditText.setTextColor(Color.BLACK);
		layout2.addView(authorEditText);

		LinearLayout layout3 = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		contentLayout.addView(layout3, layoutParams3);
		outlineDetailTextView = new TextView(context);
		outlineDetailTextView.setText(Utility.getString("outlineDetail", "大綱") + "：");
		outlineDetailTextView.setTextColor(Color.BLACK);
		layout3.addView(outlineDetailTextView);
		outlineDetailEditText = new CustomEditText(context);
		outlineDetailEditText.setTextColor(Color.BLACK);
		// The outline and introduction fields take three lines, and setSize gives them twice the
		// height of the single-line fields.
		outlineDetailEditText.setLines(3);
		outlineDetailEditText.setGravity(2);
		layout3.addView(outlineDetailEditText);

		LinearLayout layout4 = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(layout4, layoutParams4);
		introductionTextView = new TextView(context);
		introductionTextView
				.setText(Utility.getString("introduction", "簡介") + "：");
		introductionTextView.setTextColor(Color.BLACK);
		layout4.addView(introductionTextView);
		introductionEditText = new CustomEditText(context);
		introductionEditText.setTextColor(Color.BLACK);
		introductionEditText.setGravity(2);
		introductionEditText.setLines(3);
		layout4.addView(introductionEditText);

		radioButtonGroup = new RadioGroup(context);
		radioButtonGroup.setOrientation(RadioGroup.VERTICAL);
		contentLayout.addView(radioButtonGroup);

		saveLocalRadioButton = new RadioButton(context);
		saveLocalRadioButton.setText(Utility.getString("localSave",
				"本機儲存編輯檔"));
		saveLocalRadioButton.setTextColor(Color.BLACK);
		saveLocalRadioButton.setOnClickListener(saveListener);
		radioButtonGroup.addView(saveLocalRadioButton);

		localReleaseRadioButton = new RadioButton(context);
		localReleaseRadioButton.setText(Utility.getString("localRelease",
				"本機發佈電子書"));
		localReleaseRadioButton.setTextColor(Color.BLACK);
		localReleaseRadioButton.setOnClickListener(LocalReleaseBtnListener);
		radioButtonGroup.addView(localReleaseRadioButton);

		uploadRadioButton = new RadioButton(context);
		uploadRadioButton.setText(Utility
				.getString("uploadToPlatform", "發佈至雲端平台"));
		uploadRadioButton.setTextColor(Color.BLACK);
		uploadRadioButton.setOnClickListener(uploadListener);
		// The upload button is always created and later sized, but it joins the group only when
		// uploading is enabled, so otherwise it never appears on screen.
		if (uploadEnable) {
			radioButtonGroup.addView(uploadRadioButton);
		}

		// The frame spans the dialog width so the OK/Cancel row inside it can be centered.
		FrameLayout bottonFrameLayout = new FrameLayout(context);
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(bottonFrameLayout, layoutParams5);

		LinearLayout layout5 = new LinearLayout(context);
		FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams6.gravity = Gravity.CENTER;
		bottonFrameLayout.addView(layout5, layoutParams6);
		// No click listener is attached to okButton here; its action is set later through
		// setOKListener.
		okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
		okButton.setButtonWidth(buttonWidth);
		okButton.setParentBoundedSize(screenSize[0], screenSize[1]);
		layout5.addView(okButton);

		cancelButton = new BlackTextButton(context,
				Utility.getString("cancelMsg", "取消"));
		cancelButton.setButtonWidth(buttonWidth);
		cancelButton.setParentBoundedSize(screenSize[0], screenSize[1]);
		cancelButton.setOnClickListener(cancelButtonListener);
		layout5.addView(cancelButton);

		// The buttons size themselves from screenSize first; the dialog's width and height are
		// read only after calculateNonScaledSize, and then feed both the buttons' parent size and
		// the scale ratio in setSize.
		okButton.setSize();
		cancelButton.setSize();

		dialogView.calculateNonScaledSize();

		okButton.setParentSize(dialogView.getDialogWidth(),
				dialogView.getDialogHeight());
		cancelButton.setParentSize(dialogView.getDialogWidth(),
				dialogView.getDialogHeight());

		setSize();
	}

	/**
	 * Recomputes scaleRatio from the dialog's size against the screen and applies it to every text
	 * size and field box, then resizes the buttons and the dialog itself.
	 */
	public void setSize() {
		float dialogWidth = dialogView.getDialogWidth();
		float dialogHeight = dialogView.getDialogHeight();
		scaleRatio = CheckDeviceLayout.scaledRatioOfView(dialogWidth,
				dialogHeight, screenSize[0], screenSize[1]);
		bookNameTextView.setTextSize(textSize * scaleRatio[0]);
		LinearLayout.LayoutParams bookNameEditTextLayoutParams = new LinearLayout.LayoutParams(
				(int) (editTextWidth * scaleRatio[1]),
				(int) (objectHeight * scaleRatio[1]));
		bookNameEditTextLayoutParams.bottomMargin = (int) (margin * scaleRatio[1]);
		bookNameEditText.setTextSize(textSize * scaleRatio[0]);
		bookNameEditText.setLayoutParams(bookNameEditTextLayoutParams);

		authorTextView.setTextSize(textSize * scaleRatio[0]);
		LinearLayout.LayoutParams authorEditTextLayoutParams = new LinearLayout.LayoutParams(
				(int) (editTextWidth * scaleRatio[1]),
				(int) (objectHeight * scaleRatio[1]));
		authorEditTextLayoutParams.bottomMargin = (int) (margin * scaleRatio[1]);
		authorEditText.setTextSize(textSize * scaleRatio[0]);
		authorEditText.setLayoutParams(authorEditTextLayoutParams);

		// The multi-line rows give their labels CENTER gravity so each label sits against the
		// middle of its taller field.
		LinearLayout.LayoutParams outlineDetailTextViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		outlineDetailTextViewParams.gravity = Gravity.CENTER;
		outlineDetailTextView.setLayoutParams(outlineDetailTextViewParams);
		outlineDetailTextView.setTextSize(textSize * scaleRatio[0]);
		LinearLayout.LayoutParams outlineDetailEditTextLayoutParams = new LinearLayout.LayoutParams(
				(int) (editTextWidth * scaleRatio[1]),
				(int) (objectHeight * 2 * scaleRatio[1]));
		outlineDetailEditTextLayoutParams.bottomMargin = (int) (margin * scaleRatio[1]);
		outlineDetailEditText.setTextSize(textSize * scaleRatio[0]);
		outlineDetailEditText.setLayoutParams(outlineDetailEditTextLayoutParams);

		LinearLayout.LayoutParams introductionTextViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		introductionTextViewParams.gravity = Gravity.CENTER;
		introductionTextView.setLayoutParams(introductionTextViewParams);
		introductionTextView.setTextSize(textSize * scaleRatio[0]);
		LinearLayout.LayoutParams introductionEditTextLayoutParams = new LinearLayout.LayoutParams(
				(int) (editTextWidth * scaleRatio[1]),
				(int) (objectHeight * 2 * scaleRatio[1]));
		introductionEditTextLayoutParams.bottomMargin = (int) (margin * scaleRatio[1]);
		introductionEditText.setTextSize(textSize * scaleRatio[0]);
		introductionEditText.setLayoutParams(introductionEditTextLayoutParams);

		saveLocalRadioButton.setTextSize(textSize * scaleRatio[0]);
		// Radio buttons reuse the field width and the single-line height so the choices line up
		// with the inputs above them.
		RadioGroup.LayoutParams saveLocalRadioButtoneditTextLayoutParams = new RadioGroup.LayoutParams(
				(int) (editTextWidth * scaleRatio[1]),
				(int) (objectHeight * scaleRatio[1]));
		saveLocalRadioButtoneditTextLayoutParams.bottomMargin = (int) (margin * scaleRatio[1]);
		saveLocalRadioButton
				.setLayoutParams(saveLocalRadioButtoneditTextLayoutParams);

		localReleaseRadioButton.setTextSize(textSize * scaleRatio[0]);
		RadioGroup.LayoutParams localReleaseRadioButtoneditTextLayoutParams = new RadioGroup.LayoutParams(
				(int) (editTextWidth * scaleRatio[1]),
				(int) (objectHeight * scaleRatio[1]));
		localReleaseRadioButtoneditTextLayoutParams.bottomMargin = (int) (margin * scaleRatio[1]);
		localReleaseRadioButton
				.setLayoutParams(localReleaseRadioButtoneditTextLayoutParams);

		uploadRadioButton.setTextSize(textSize * scaleRatio[0]);
		RadioGroup.LayoutParams uploadRadioButtoneditTextLayoutParams = new RadioGroup.LayoutParams(
				(int) (editTextWidth * scaleRatio[1]),
				(int) (objectHeight * scaleRatio[1]));
		uploadRadioButtoneditTextLayoutParams.bottomMargin = (int) (margin * scaleRatio[1]);
		uploadRadioButton
				.setLayoutParams(uploadRadioButtoneditTextLayoutParams);

		okButton.setSize();
		cancelButton.setSize();

		dialogView.setSize();
	}

	/**
	 * Replaces whatever listener okButton had; build must have run first, or okButton is still
	 * null.
	 */
	public void setOKListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	/**
	 * A ready-made listener that only hides the view, for callers that pass it to setOKListener.
	 */
	public View.OnClickListener okBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hide();
		}
	};

	View.OnClickListener cancelButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hide();
		}
	};

	/**
	 * Reloads all four fields from GlobalSetting on each call, so text typed before a Cancel is
	 * replaced by the stored values; bringToFront puts the dialog above its sibling views.
	 */
	public void show() {
		bookNameEditText.setText(GlobalSetting.newBookName);
		authorEditText.setText(GlobalSetting.newBookAuthor);
		outlineDetailEditText.setText(GlobalSetting.newBookPurpose);
		introductionEditText.setText(GlobalSetting.newBookIntroduction);
		this.setVisibility(View.VISIBLE);
		this.bringToFront();
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	/**
	 * Makes a full-width, 1-pixel-tall spacer whose weight gives it a share of a LinearLayout
	 * parent's spare space; for example, weights 1 and 3 on two spacers split that space one
	 * quarter to three quarters.
	 */
	private RelativeLayout emptyLayout(float desimal) {
		RelativeLayout layout = new RelativeLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		params.weight = desimal;
		layout.setLayoutParams(params);
		return layout;
	}

	/**
	 * Copies the four inputs back into GlobalSetting as plain strings, which are empty when a
	 * field is empty; callers read the new values from GlobalSetting after this call.
	 */
	public void callEditDone() {
		GlobalSetting.newBookName = bookNameEditText.getText().toString();
		GlobalSetting.newBookAuthor = authorEditText.getText().toString();
		GlobalSetting.newBookPurpose = outlineDetailEditText.getText()
				.toString();
		GlobalSetting.newBookIntroduction = introductionEditText.getText()
				.toString();
	}

	/**
	 * Each radio listener checks its own button and clears the others, touching the upload button
	 * only when uploading is enabled, so a single save mode stays selected.
	 */
	private OnClickListener saveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveLocalRadioButton.setChecked(true);
			localReleaseRadioButton.setChecked(false);
			if (uploadEnable) {
				uploadRadioButton.setChecked(false);
			}
		}
	};

	private OnClickListener LocalReleaseBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveLocalRadioButton.setChecked(false);
			localReleaseRadioButton.setChecked(true);
			if (uploadEnable) {
				uploadRadioButton.setChecked(false);
			}
		}
	};

	private OnClickListener uploadListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveLocalRadioButton.setChecked(false);
			localReleaseRadioButton.setChecked(false);
			if (uploadEnable) {
				uploadRadioButton.setChecked(true);
			}
		}
	};

}
