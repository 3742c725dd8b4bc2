/*
 * Dialog with Facebook, Line, Email and Cancel buttons stacked in a column. Facebook and Email
 * hide this view through the controller, show the message-input layout and record which platform
 * was chosen. Line goes straight to the controller's Line share listener, and Cancel uses the same
 * close listener as the message-input dialog. build() takes the same steps as that dialog: it
 * creates the content, computes the dialog size, gives that size to each button and then calls
 * setSize().
 */
package jalsanor.hamastars.ebook.SocialShare;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class SocialShareChoiceView extends RelativeLayout{
	private BasicDialogView dialogView = null;
	
	private BlackTextButton facebookBtn = null;
	private BlackTextButton lineBtn = null;
	private BlackTextButton emailBtn = null;
	private BlackTextButton cancelBtn = null;
	
	
	private Context context;
	
	public SocialShareChoiceView(Context context){
		super(context);
		this.context = context;
		build();
	}
	
	public void build(){
		// Clearing first lets build() run again without adding a second dialog.
		removeAllViews();
		
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("communityShare", "社群分享"));
		
		FrameLayout.LayoutParams contentLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		addView(dialogView, contentLayout);
		
		
		// A centred vertical wrapper that holds the column of buttons inside the dialog content.
		LinearLayout shareMessageLayout = new LinearLayout(context);
		shareMessageLayout.setOrientation(LinearLayout.VERTICAL);
		shareMessageLayout.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams shareMessageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		dialogView.getContent().addView(shareMessageLayout, shareMessageLayoutParams);
		
		
		//button
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams buttonLayoutlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		shareMessageLayout.addView(buttonLayout, buttonLayoutlp);
		
		facebookBtn = new BlackTextButton(context, Utility.getString("facebook", "Facebook"));
		// 1x1 is replaced by the real dialog size once calculateNonScaledSize() has run.
		facebookBtn.setParentSize(1, 1);
        facebookBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		facebookBtn.setButtonWidth(100);
		
		buttonLayout.addView(facebookBtn);
		
		lineBtn = new BlackTextButton(context, "Line");
		lineBtn.setParentSize(1, 1);
		lineBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lineBtn.setButtonWidth(100);
		
		buttonLayout.addView(lineBtn);
		
		
		emailBtn = new BlackTextButton(context, Utility.getString("email", "Email"));
		emailBtn.setParentSize(1, 1);
		emailBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		emailBtn.setButtonWidth(100);
		
		buttonLayout.addView(emailBtn);
		
		cancelBtn = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelBtn.setParentSize(1, 1);
        cancelBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cancelBtn.setButtonWidth(100);
		
		buttonLayout.addView(cancelBtn);
		
		// Must run before getDialogWidth()/getDialogHeight() are read for the buttons.
		dialogView.calculateNonScaledSize();
		
		facebookBtn.setParentSize(dialogView.getDialogWidth(),  dialogView.getDialogHeight());
		lineBtn.setParentSize(dialogView.getDialogWidth(),  dialogView.getDialogHeight());
		emailBtn.setParentSize(dialogView.getDialogWidth(),  dialogView.getDialogHeight());
		cancelBtn.setParentSize(dialogView.getDialogWidth(),  dialogView.getDialogHeight());
		
		setSize();
		
		emailBtn.setOnClickListener(showInputSharedMessageLayoutListener);
		facebookBtn.setOnClickListener(showInputSharedMessageLayoutListener);
		lineBtn.setOnClickListener(Main.controller.clickFunction.shareScreenshotViaLineButtonListener);
		cancelBtn.setOnClickListener(Main.controller.clickFunction.closeInputSharedMessageWindowButtonListener);
	}
	
	public void setSize(){
		
		// The cast holds because addView without params gave each button default
		// LinearLayout.LayoutParams inside buttonLayout.
		LinearLayout.LayoutParams emailBtnlp = (LinearLayout.LayoutParams) emailBtn.getLayoutParams();
		// A fixed 10 px gap that no ratio multiplies, so the spacing has the same pixel size on
		// every screen.
		emailBtnlp.topMargin = 10;
		emailBtn.setLayoutParams(emailBtnlp);
		emailBtn.setSize();
		
		LinearLayout.LayoutParams cancelBtnlp = (LinearLayout.LayoutParams) cancelBtn.getLayoutParams();
		cancelBtnlp.topMargin = 10;
		cancelBtn.setLayoutParams(cancelBtnlp);
		cancelBtn.setSize();
		
		LinearLayout.LayoutParams facebookBtnlp = (LinearLayout.LayoutParams) facebookBtn.getLayoutParams();
		facebookBtnlp.topMargin = 10;
		facebookBtn.setLayoutParams(facebookBtnlp);
		facebookBtn.setSize();
		
		LinearLayout.LayoutParams lineBtnlp = (LinearLayout.LayoutParams) lineBtn.getLayoutParams();
		lineBtnlp.topMargin = 10;
		lineBtn.setLayoutParams(lineBtnlp);
		lineBtn.setSize();
			
		// The dialog is resized after all four buttons have their final sizes.
		dialogView.setSize();
	}

	private OnClickListener showInputSharedMessageLayoutListener = new OnClickListener() {
		public void onClick(View arg) {
			
			// Works through the controller's references, so it is the controller's instances that
			// are hidden and shown.
			Main.controller.socialShareChoiceView.setVisibility(GONE);
			Main.controller.inputSharedMessageLayout.setVisibility(VISIBLE);
			
			// View equality is identity here: only facebookBtn selects FaceBook, and the email
			// button falls through to Email.
			if(arg.equals(facebookBtn))
				Main.controller.inputSharedMessageLayout.setChoicePlatForm(InputSharedMessageLayout.PlatForm.FaceBook);
			else
				Main.controller.inputSharedMessageLayout.setChoicePlatForm(InputSharedMessageLayout.PlatForm.Email);
			
		}
	};
}
