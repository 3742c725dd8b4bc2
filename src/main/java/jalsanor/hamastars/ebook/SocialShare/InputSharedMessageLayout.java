/*
 * Builds the dialog where the user types a share message, with OK and cancel buttons; OK hands off
 * to the controller's Facebook or email share listener, depending on the platform last set.
 * build() creates the views inside a BasicDialogView and computes the dialog size. It then gives
 * that size to both buttons and calls setSize(), which rescales the text, the field height, the
 * margins and the buttons by ratios from CheckDeviceLayout. setChoicePlatForm should run before OK
 * is pressed: with no platform set, OK takes the email path.
 */
package jalsanor.hamastars.ebook.SocialShare;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class InputSharedMessageLayout extends FrameLayout{
	private BasicDialogView dialogView = null;
	
	private BlackTextButton okButton = null;
	private BlackTextButton cancelBtn = null;
	
	private TextView shareMessageTextView = null;
	/**
	 * Recreated on every build() call, so a reference kept from before a rebuild points at a field
	 * in the removed dialog.
	 */
	public CustomEditText shareMessageEditView = null;
	
	
	String DEV = "InputSharedMessageLayout";
	
	private float textViewSize = 20;
	
	private Context context;
	private PlatForm platForm;
	
	/**
	 * Unscaled field height: build() multiplies it by the dpi ratio and setSize() by the dialog's
	 * vertical ratio, so 300 at a ratio of 1.5 gives 450 px.
	 */
	private int shareMessageEditHeight;
	
	
	public enum PlatForm{
		FaceBook,
		Email
	}
	
	
	public InputSharedMessageLayout(Context context){
		super(context);
		this.context = context;
		shareMessageEditHeight = 300;
		build();
	}
	
	public void build(){
		// Clearing first lets build() run again without stacking a second dialog on top of the old
		// one.
		removeAllViews();
		
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("communityShare", "社群分享"));
		
		FrameLayout.LayoutParams contentLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		addView(dialogView, contentLayout);
		
		
		LinearLayout shareMessageLayout = new LinearLayout(context);
		shareMessageLayout.setOrientation(LinearLayout.VERTICAL);
		shareMessageLayout.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams shareMessageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		dialogView.getContent().addView(shareMessageLayout, shareMessageLayoutParams);
		
		shareMessageTextView = new TextView(context);
		shareMessageTextView.setText(Utility.getString("shareYourOpinion", "分享你的看法"));
		shareMessageTextView.setTextColor(Color.BLACK);
		shareMessageTextView.setTextSize(textViewSize);
		LinearLayout.LayoutParams shareMessageTextViewlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shareMessageTextViewlp.gravity = Gravity.LEFT;
		shareMessageLayout.addView(shareMessageTextView, shareMessageTextViewlp);
		
		
		shareMessageEditView = new CustomEditText(context);
		shareMessageEditView.setGravity(2);
		shareMessageEditView.setLines(8);
		// This first height uses the dpi ratio only; setSize() replaces these params with a height
		// based on the dialog's vertical ratio.
		LinearLayout.LayoutParams shareMessageEditViewlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(shareMessageEditHeight * CheckDeviceLayout.scaledRatioByDpi()));
		shareMessageLayout.addView(shareMessageEditView, shareMessageEditViewlp);
		
		//button
		LinearLayout buttonLayout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonLayoutlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shareMessageLayout.addView(buttonLayout, buttonLayoutlp);
		
		okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
		// A 1x1 parent size is enough for now; both buttons get the real dialog size once
		// calculateNonScaledSize() has run.
		okButton.setParentSize(1, 1);
        okButton.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		okButton.setButtonWidth(100);
		
		buttonLayout.addView(okButton);
		
		cancelBtn = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelBtn.setParentSize(1, 1);
        cancelBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cancelBtn.setButtonWidth(100);
		
		buttonLayout.addView(cancelBtn);
		
		// Must run before getDialogWidth()/getDialogHeight() are read for the buttons' parent
		// sizes.
		dialogView.calculateNonScaledSize();
		
		okButton.setParentSize(dialogView.getDialogWidth(),  dialogView.getDialogHeight());
		cancelBtn.setParentSize(dialogView.getDialogWidth(),  dialogView.getDialogHeight());
		
		// Runs after the parent sizes are set, so the buttons are sized against the dialog rather
		// than 1x1.
		setSize();
		
		okButton.setOnClickListener(okButtonClick);
		cancelBtn.setOnClickListener(Main.controller.clickFunction.closeInputSharedMessageWindowButtonListener);
	}
	
	public void setSize(){
		// fVector[0] scales text sizes and fVector[1] scales heights and margins.
		float[] fVector = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1);
		
		// The int cast truncates: 20 * 1.37 = 27.4 gives a text size of 27.
		shareMessageEditView.setTextSize((int)(textViewSize * fVector[0]));
		
		LinearLayout.LayoutParams shareMessageEditViewlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(shareMessageEditHeight * fVector[1]));
		shareMessageEditView.setLayoutParams(shareMessageEditViewlp);
		
		//set shareMessageTextView margins
		LinearLayout.LayoutParams shareMessageTextViewlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shareMessageTextViewlp.gravity = Gravity.LEFT;
		shareMessageTextViewlp.bottomMargin = (int) (10 * fVector[1]);
		shareMessageTextView.setTextSize((int)(textViewSize * fVector[0]));
		shareMessageTextView.setLayoutParams(shareMessageTextViewlp);
		
		
		// The cast holds because the buttons were added to a LinearLayout without params, which
		// gives them LinearLayout.LayoutParams; setSize() therefore needs build() to have run.
		LinearLayout.LayoutParams okButtonlp = (android.widget.LinearLayout.LayoutParams) okButton.getLayoutParams();
		okButtonlp.topMargin = (int) (10 * fVector[1]);
		okButton.setLayoutParams(okButtonlp);
		okButton.setSize();
		
		
		LinearLayout.LayoutParams cancelButtonlp = (android.widget.LinearLayout.LayoutParams) cancelBtn.getLayoutParams();
		cancelButtonlp.topMargin = (int) (10 * fVector[1]);
		cancelBtn.setLayoutParams(cancelButtonlp);
		cancelBtn.setSize();
		
		// The dialog is resized last, after its content has its final sizes.
		dialogView.setSize();
		
		
	}

	public void setChoicePlatForm(PlatForm platForm) {
		this.platForm = platForm;
	}
	
	/**
	 * Field initialisers run before the constructor body, so this listener already exists when
	 * build() attaches it; the else branch covers both Email and an unset platform.
	 */
	private OnClickListener okButtonClick = new OnClickListener() {
		public void onClick(View arg) {
			if(platForm == PlatForm.FaceBook)
				Main.controller.clickFunction.shareScreenshotViaFacebookButtonListener.onClick(okButton);
			else
				Main.controller.clickFunction.shareScreenshotViaEmailButtonListener.onClick(okButton);
		}
	};

}
