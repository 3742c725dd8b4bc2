/*
 * Shows a login dialog as an overlay inside a caller-supplied RelativeLayout, with account and
 * password rows above OK and Cancel buttons in a BasicDialogView. Callers must call setParent,
 * setScreenWidthAndHeight and setHandler before build, because build attaches this view to the
 * parent, the buttons and setSize read the screen size, and the button listeners post to the
 * handler. build creates the widgets with provisional sizes and ends by calling setSize, which
 * rescales them from the dialog's computed size. Either button hides the view and posts a code to
 * the handler; OK first copies the typed text into GlobalSetting.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class LoginView extends FrameLayout {
	
	private static final String TAG = "LoginView";
	
	private Context context = null;
	private Handler handler = null;
	private RelativeLayout parentLayout = null;
	private int screenHeight;
	private int screenWidth;
	
	/**
	 * Codes placed in Message.what so the handler's receiver can tell a confirm (1) from a cancel
	 * (2).
	 */
	private final int LOGIN_OK = 1;
	private final int LOGIN_CANCEL = 2;
	
	private BasicDialogView dialogView = null;
	
	private TextView accountTextView = null;
	private CustomEditText accountEditText = null;
	private TextView passwordTextView = null;
	private CustomEditText passwordEditText = null;
	
	private BlackTextButton okButton = null;
	private BlackTextButton cancelButton = null;
	
	private LinearLayout accountLayout = null;
	private LinearLayout passwordLayout = null;
	
	/**
	 * Base sizes in unscaled units; build and setSize multiply the widths, heights and margins by
	 * ratio[1], and setSize scales the text size by ratio[0].
	 */
	private float textViewSize = 20;
	private int buttonWidth = 70;
	private int accountEditTextWidth = 200;
	private int passwordEditTextWidth = 200;
	private int accountEditTextHeight = 40;
	private int passwordEditTextHeight = 40;
	private int passwordTextViewWidth = 70;
	private int accountTextViewWidth = 70;
	private int margin = 5;
	
	public LoginView(Context mContext) {
		super(mContext);
		context = mContext;
	}
	
	public void setParent(RelativeLayout layout){
		parentLayout = layout;
	}
	
	public void setScreenWidthAndHeight(int width, int height){
		screenHeight = height;
		screenWidth = width;
	}
	
	public void build(){
		DebugMessage.functionLog(TAG, "build");
		// Provisional ratio used only for the first set of layout params; the setSize call at the
		// end of build replaces them with ratios based on the dialog and screen sizes.
		float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(1, 1, 2000, 2000);
		parentLayout.addView(this, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Clears any existing children so the dialog built below is this view's only direct child.
		removeAllViews();
		
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("login", "登入"));
		LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialogView.setDialogGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		this.addView(dialogView, frameParams);
		
		LinearLayout childLayout = new LinearLayout(context);
		childLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Vertical column that holds, in order, the account row, the password row and the button
		// area.
		dialogView.getContent().addView(childLayout, params);
		
		accountLayout = new LinearLayout(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int)(margin * scaledRatio[1]);
		childLayout.addView(accountLayout, params);
		
		accountTextView = new TextView(context);
		accountTextView.setText(Utility.getString("account", "帳號"));
		accountTextView.setTextColor(Color.BLACK);
		accountTextView.setTextSize(textViewSize);
		params = new LinearLayout.LayoutParams((int)(accountTextViewWidth * scaledRatio[1]), (int)(accountEditTextHeight * scaledRatio[1]));
		accountLayout.addView(accountTextView, params);
	
		accountEditText = new CustomEditText(context);
		accountEditText.setMaxLines(1);
		accountEditText.setSingleLine(true);
		accountEditText.setTextSize(textViewSize);
		params = new LinearLayout.LayoutParams((int)(accountEditTextWidth * scaledRatio[1]), (int)(accountEditTextHeight * scaledRatio[1]));
		accountLayout.addView(accountEditText, params);
		
		passwordLayout = new LinearLayout(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int)(margin * scaledRatio[1]);
		childLayout.addView(passwordLayout, params);
		
		passwordTextView = new TextView(context);
		passwordTextView.setText(Utility.getString("password", "密碼"));
		passwordTextView.setTextColor(Color.BLACK);
		passwordTextView.setTextSize(textViewSize);
		params = new LinearLayout.LayoutParams((int)(passwordTextViewWidth * scaledRatio[1]), (int)(passwordEditTextHeight * scaledRatio[1]));
		passwordLayout.addView(passwordTextView, params);
		
		passwordEditText = new CustomEditText(context);
		passwordEditText.setMaxLines(1);
		passwordEditText.setSingleLine(true);
		passwordEditText.setTextSize(textViewSize);
		// Only the display is masked; getPassword and the OK listener still read the plain text.
		passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		params = new LinearLayout.LayoutParams((int)(passwordEditTextWidth * scaledRatio[1]), (int)(passwordEditTextHeight * scaledRatio[1]));
		passwordLayout.addView(passwordEditText, params);
		
		// 按鈕部分
		LinearLayout layout2 = new LinearLayout(context);
		// The full-width, centred container keeps the wrap_content button row centred horizontally
		// in the dialog.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout2.setOrientation(LinearLayout.VERTICAL);
		layout2.setGravity(Gravity.CENTER);
		childLayout.addView(layout2, params);
		
		LinearLayout buttonLayout = new LinearLayout(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout2.addView(buttonLayout, params);
		
		okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
		okButton.setButtonWidth(buttonWidth);
		// Buttons are first bounded by the screen size; once the dialog has computed its size they
		// are given the dialog's width and height.
		okButton.setParentBoundedSize(screenWidth, screenHeight);
		okButton.setOnClickListener(okButtonListener);
		buttonLayout.addView(okButton);
		
		cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelButton.setButtonWidth(buttonWidth);
		cancelButton.setParentBoundedSize(screenWidth, screenHeight);
		cancelButton.setOnClickListener(cancelButtonListener);
		buttonLayout.addView(cancelButton);
		
		// The buttons are sized before the dialog computes its unscaled size, then the resulting
		// dialog width and height go to both buttons, and setSize runs last using those values.
		okButton.setSize();
		cancelButton.setSize();
		dialogView.calculateNonScaledSize();
		okButton.setParentSize(dialogView.getDialogWidth(),dialogView.getDialogHeight());
		cancelButton.setParentSize(dialogView.getDialogWidth(),dialogView.getDialogHeight());
		setSize();
	}
	
	/**
	 * Rescales every row from the dialog-in-screen ratio by replacing each widget's layout params,
	 * so build must have run first or the fields are still null. Results are truncated to int,
	 * e.g. margin 5 with ratio[1] = 1.5 gives a bottom margin of 7, and text size 20 with ratio[0]
	 * = 1.27 gives 25.
	 */
	public void setSize(){
		float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), 
																  dialogView.getDialogHeight(),
																  screenWidth,
																  screenHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int)(margin * scaledRatio[1]);
		accountLayout.setLayoutParams(params);
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = (int)(margin * scaledRatio[1]);
		passwordLayout.setLayoutParams(params);
		
		accountTextView.setTextSize((int)(textViewSize * scaledRatio[0]));
		params = new LinearLayout.LayoutParams((int)(accountTextViewWidth * scaledRatio[1]), (int)(accountEditTextHeight * scaledRatio[1]));
		accountTextView.setLayoutParams(params);
		
		accountEditText.setTextSize((int)(textViewSize * scaledRatio[0]));
		params = new LinearLayout.LayoutParams((int)(accountEditTextWidth * scaledRatio[1]), (int)(accountEditTextHeight * scaledRatio[1]));
		accountEditText.setLayoutParams(params);
		
		passwordTextView.setTextSize((int)(textViewSize * scaledRatio[0]));
		params = new LinearLayout.LayoutParams((int)(passwordTextViewWidth * scaledRatio[1]), (int)(passwordEditTextHeight * scaledRatio[1]));
		passwordTextView.setLayoutParams(params);
		
		passwordEditText.setTextSize((int)(textViewSize * scaledRatio[0]));
		params = new LinearLayout.LayoutParams((int)(passwordEditTextWidth * scaledRatio[1]), (int)(passwordEditTextHeight * scaledRatio[1]));
		passwordEditText.setLayoutParams(params);
		
		okButton.setSize();
		cancelButton.setSize();
		
		// The dialog is resized only after all its children have new params.
		dialogView.setSize();
	}
	
	public void setHandler(Handler handle){
		handler = handle;
	}
	
	/**
	 * Reads the live field text at call time; requires build to have created the field.
	 */
	public String getAccount(){
		return accountEditText.getText().toString();
	}
	
	public String getPassword(){
		return passwordEditText.getText().toString();
	}
	
	/**
	 * Returns the widget itself, so callers can change its text or focus directly.
	 */
	public CustomEditText getAccountEditText(){
		return accountEditText;
	}
	
	public CustomEditText getPasswordEditText(){
		return passwordEditText;
	}
	/**
	 * 確定按鈕監聽事件
	 */
	public OnClickListener okButtonListener = new OnClickListener(){
		public void onClick(View v) {
			// The credentials are stored in the static GlobalSetting fields before the message is
			// sent, so the receiver can read them from there; the message itself carries only the
			// code.
			GlobalSetting.Account = accountEditText.getText().toString();
			GlobalSetting.PassWord = passwordEditText.getText().toString();
			// The view is hidden, not removed, so it stays attached to the parent layout.
			LoginView.this.setVisibility(View.GONE);
			sendMessage(LOGIN_OK);
		}
	};
	
	/**
	 * 取消按鈕監聽事件
	 */
	public OnClickListener cancelButtonListener = new OnClickListener(){
		public void onClick(View v) {
			LoginView.this.setVisibility(View.GONE);
			sendMessage(LOGIN_CANCEL);
		}
	};
	
	/**
	 * Sends the code in what together with an empty Bundle; setHandler must have been called,
	 * since a null handler throws a NullPointerException here.
	 */
	private void sendMessage(int action){
		Message msg = new Message();
		msg.what = action;
		msg.setData(new Bundle());
		handler.sendMessage(msg);
	}
}
