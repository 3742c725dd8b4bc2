/*
 * Builds a login prompt in one of three styles and reports the result to a Handler. The styles are
 * an AlertDialog around a caller's layout, an AlertDialog around generated account and password
 * rows, and a title-less dialog framed from asset bitmaps. A caller sets the handler, builds a
 * style with DialogbyView, NormalDialog or CustomDialog, then calls showLoginDialog. The framed
 * dialog is shown only when Config enables it and CustomDialog has run; otherwise the builder is
 * shown. On confirm, the typed text is copied into GlobalSetting.Account and
 * GlobalSetting.PassWord before LOGIN_OK is sent; cancel sends LOGIN_CANCEL.
 */
package jalsanor.hamastars.ebook.utility;

import static android.text.InputType.TYPE_CLASS_TEXT;
import static android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class LoginDialog {
	final String DEV = "LoginDialog";
	Context activity;
	AlertDialog.Builder builder;
	public Handler handler;
	/**
	 * Sent as Message.what, so the receiving Handler tells a confirmed login (1) from a cancelled
	 * one (2) by this code alone.
	 */
	private final int LOGIN_OK = 1;
	private final int LOGIN_CANCEL = 2;
	/**
	 * Fixed pixel width of the column built by pwLinearView; it does not follow screen density.
	 */
	private int windowWidth = 400;
	/**
	 * Text size for the generated labels and edit fields; the constructor lowers it to 16 on the
	 * phone platform.
	 */
	private float textSize = 18;
	/**
	 * Filled by createAccountLinear and createPasswordLinear, each call replacing the previous
	 * field; read by the OK buttons of DialogbyView and NormalDialog, so they stay null until
	 * those builders run.
	 */
	CustomEditText accEdit,passEdit;
	/**
	 * Used only by the framed dialog; CustomDialog assigns them and customDialogLoginEvent reads
	 * them.
	 */
	CustomEditText accountTextView;
	CustomEditText passwordTextView;
	/**
	 * A new Dialog is created on each framed showLoginDialog call; the two button listeners
	 * dismiss whichever one is current.
	 */
	private Dialog customLoginDialog;
	private LinearLayout customLoginLayout;
	/**
	 * Copies the framed fields into GlobalSetting whenever both exist, but sends LOGIN_OK and
	 * dismisses only once a framed dialog has been shown. The message is posted before dismissal,
	 * so the handler sees the credentials already stored.
	 */
	private View.OnClickListener customDialogLoginEvent = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			DebugMessage.informationLog(DEV, "customDialogLoginEvent", DEV + ".customDialogLoginEvent occur");
			if(accountTextView!=null&&passwordTextView!=null){
				GlobalSetting.Account = accountTextView.getText().toString();
				GlobalSetting.PassWord = passwordTextView.getText().toString();
				if(customLoginDialog!=null){
					sendMessage(LOGIN_OK);
					customLoginDialog.dismiss();
				}
			}
		}
		
	};
	/**
	 * Framed-dialog cancel: posts LOGIN_CANCEL and then closes the dialog; it does nothing before
	 * a dialog has been shown.
	 */
	private View.OnClickListener customDialogCancelEvent = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			DebugMessage.informationLog(DEV, "customDialogCancelEvent", DEV + ".customDialogCancelEvent occur");
			if(customLoginDialog!=null){
				sendMessage(LOGIN_CANCEL);
				customLoginDialog.dismiss();
			}
		}
		
	};
	
	/**
	 * Only stores the context and picks the text size; no view is built until a build method is
	 * called.
	 */
	public LoginDialog(Context activity){
		this.activity = activity;
		if(Config.platForm==GlobalSetting.PlatForm.Phone)
			textSize = 16;
	}
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	/**
	 * The fallback branch shows builder, so DialogbyView or NormalDialog must have run first, and
	 * setHandler must have been called before any button can send a message.
	 */
	public void showLoginDialog(){
		if(Config.isEnableCustomLoginDialog&&customLoginLayout!=null){
			customLoginDialog = new Dialog(activity);         
			customLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隱藏標題          
			customLoginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));// 設置window背景，默認的背景會有Padding值，不能全屏。當然不一定要是透明,你可以設置其他不帶Padding的圖片。          
			customLoginDialog.setContentView(customLoginLayout);
			// With back-key cancel off, the dialog closes only through its two buttons, and each
			// of them posts exactly one message to the handler.
			customLoginDialog.setCancelable(false);
			customLoginDialog.show();
		}else builder.show();
	}
	/**
	 * Wraps a caller-supplied layout. The OK button reads accEdit and passEdit, so the account and
	 * password rows must have been created, normally as part of v, before OK is pressed.
	 */
	public void DialogbyView(RelativeLayout v,String title) {
		builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setView(v);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				sendMessage(LOGIN_CANCEL);
			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				GlobalSetting.Account = accEdit.getText().toString();
				GlobalSetting.PassWord = passEdit.getText().toString();
				sendMessage(LOGIN_OK);
			}
		});
		// Back-key cancel is off, so every close goes through Cancel or OK; each posts a message
		// and the builder's buttons dismiss the dialog themselves.
		builder.setCancelable(false);
		
	}
	/**
	 * Builds one row with a label from Config.StringsDic "account", padded with two spaces each
	 * side, and an edit field prefilled from GlobalSetting.Account. Reopening therefore shows the
	 * last stored account.
	 */
	public LinearLayout createAccountLinear(Context context){
		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView accTextView = new TextView(activity);
		accTextView.setText("  "+Config.StringsDic.get("account")+"  ");
		accTextView.setTextSize(textSize);
		accTextView.setSingleLine(true);
		accTextView.setEllipsize(TextUtils.TruncateAt.END);
		accTextView.setGravity(Gravity.CENTER_VERTICAL);
		accTextView.setPadding(5, 5, 5, 5);
		
		LinearLayout.LayoutParams accLay = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		accEdit = new CustomEditText(activity);
		accEdit.setTextSize(textSize);
		accEdit.setPadding(5, 5, 5, 5);
		accEdit.setText(GlobalSetting.Account);
		
		linear.addView(accTextView,accLay);
		// The label keeps its natural width and the edit field takes the rest of the row.
		linear.addView(accEdit,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		return linear;
	}
	/**
	 * Same row shape as createAccountLinear, but the field masks its characters and is prefilled
	 * from GlobalSetting.PassWord.
	 */
	public LinearLayout createPasswordLinear(Context context){
		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView pswTextView = new TextView(activity);
		pswTextView.setText("  "+Config.StringsDic.get("password")+"  ");
		pswTextView.setTextSize(textSize);
		pswTextView.setSingleLine(true);
		pswTextView.setEllipsize(TextUtils.TruncateAt.END);
		pswTextView.setGravity(Gravity.CENTER_VERTICAL);
		pswTextView.setPadding(5, 5, 5, 5);
		
		LinearLayout.LayoutParams accLay = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		passEdit = new CustomEditText(activity);
		passEdit.setTextSize(textSize);
		passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passEdit.setText(GlobalSetting.PassWord);
		passEdit.setPadding(5, 5, 5, 5);
		linear.addView(pswTextView, accLay);
		linear.addView(passEdit,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		return linear;
	}
	/**
	 * Stacks, in a column windowWidth pixels wide, an optional red error-count line, the account
	 * row, the password row and an optional instruction line. Calling it replaces accEdit and
	 * passEdit with new fields.
	 */
	public LinearLayout pwLinearView(Context context) {
		LinearLayout linear = new LinearLayout(context);
		LinearLayout.LayoutParams a = new LinearLayout.LayoutParams(
				windowWidth, LayoutParams.WRAP_CONTENT);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setLayoutParams(a);
		// The count is read under key "ErrorCount" from the app's private preferences named by
		// Config, defaulting to 0; the line appears only when the feature is on and the count is
		// nonzero, e.g. 2 shows "2".
		if(Config.errorLoginLockDelete){
			final String sharedPreferenceName = Config.sharedPreferenceName;
			SharedPreferences pre = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
			int errorCount = pre.getInt("ErrorCount", 0);
			if(errorCount!=0){
				TextView countTextView = new TextView(context);
				countTextView.setText("登入錯誤次數 : "+errorCount+"次  (註:3次以上將刪除文件)");
				countTextView.setTextSize(textSize);
				countTextView.setGravity(Gravity.CENTER_VERTICAL);
				countTextView.setPadding(5, 5, 5, 5);
				countTextView.setTextColor(Color.RED);
				linear.addView(countTextView);
			}
		}
		
		
		LinearLayout accountLinear = createAccountLinear(context);
		accountLinear.setPadding(5, 5, 5, 5);
		linear.addView(accountLinear);
		
		LinearLayout passwordLinear = createPasswordLinear(context);
		passwordLinear.setPadding(5, 5, 5, 5);
		linear.addView(passwordLinear);
		
		// Both null and an empty string suppress the instruction line.
		if(Config.loginDialogInstruction!=null && !Config.loginDialogInstruction.equals("")){
			TextView importantTextView = new TextView(context);
			importantTextView.setText(Config.loginDialogInstruction);
			importantTextView.setTextSize(textSize);
			importantTextView.setGravity(Gravity.CENTER);
			importantTextView.setPadding(5, 5, 5, 5);
			importantTextView.setTextColor(Color.WHITE);
			
			RelativeLayout.LayoutParams importantLay = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			linear.addView(importantTextView,importantLay);
		}
		
		return linear;
	}
	/**
	 * Reads the field most recently made by createAccountLinear; valid only after that method has
	 * run.
	 */
	public String getAccount(){
		return accEdit.getText().toString();
	}
	/**
	 * Reads the field most recently made by createPasswordLinear; valid only after that method has
	 * run.
	 */
	public String getPassword(){
		return passEdit.getText().toString();
	}
	/**
	 * Builds the standard dialog around pwLinearView. A null title leaves the dialog untitled, and
	 * the button labels come from Config.StringsDic "cancelMsg" and "okMsg".
	 */
	public void NormalDialog(String title){
		builder = new AlertDialog.Builder(activity);
		if (title != null) {
			builder.setTitle(title);
		}

		builder.setView(pwLinearView(activity));

		builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				sendMessage(LOGIN_CANCEL);
			}
		});
		// OK copies both fields into GlobalSetting first and only then posts LOGIN_OK, so the
		// handler can read the new values at once.
		builder.setPositiveButton(Config.StringsDic.get("okMsg"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						GlobalSetting.Account = getAccount();
						GlobalSetting.PassWord = getPassword();
						sendMessage(LOGIN_OK);
					}
				});
		builder.setCancelable(false);
	}
	/**
	 * Builds the framed layout as a three-by-three grid of asset bitmaps: corners and edges around
	 * a center that holds the fields and buttons. Each image is sized to width/4*ratio by
	 * height/4*ratio, and only the horizontal edges stretch. The result is stored in
	 * customLoginLayout for showLoginDialog.
	 */
	public void CustomDialog(){
		ContextWrapper contextWrapper = new ContextWrapper(activity);
		Resources res = contextWrapper.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		int targetDpi = metrics.densityDpi;
		// Ratio comes from exact screen density; e.g. at 240 dpi the ratio is 6, so a
		// 200-pixel-wide asset gets 200/4*6 = 300 pixels.
		double targetRatio = getTargetRatio(targetDpi);
		Bitmap topLeft = LoadAssetsImage.loadBitmap("custom_login01.png");
		Bitmap top = LoadAssetsImage.loadBitmap("custom_login02.png");
		Bitmap topRight = LoadAssetsImage.loadBitmap("custom_login03.png");
		ImageView topLeftView = new ImageView(activity);
		topLeftView.setLayoutParams(new LinearLayout.LayoutParams((int)((double)topLeft.getWidth()/4*targetRatio), (int)((double)topLeft.getHeight()/4*targetRatio)));
		topLeftView.setBackgroundDrawable(new BitmapDrawable(topLeft));

		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams((int)((double)top.getWidth()/4*targetRatio), (int)((double)top.getHeight()/4*targetRatio));
		// Weight 1 lets the top edge absorb the space between the fixed-size corners, and FIT_XY
		// stretches its image to match.
		topLayoutParams.weight = 1;
		ImageView topView = new ImageView(activity);
		topView.setLayoutParams(topLayoutParams);
		topView.setBackgroundDrawable(new BitmapDrawable(top));
		topView.setScaleType(ScaleType.FIT_XY);
		ImageView topRightView = new ImageView(activity);
		topRightView.setLayoutParams(new LinearLayout.LayoutParams((int)((double)topRight.getWidth()/4*targetRatio), (int)((double)topRight.getHeight()/4*targetRatio)));
		topRightView.setBackgroundDrawable(new BitmapDrawable(topRight));
		LinearLayout topLinearLayout = new LinearLayout(activity);
		topLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		topLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLinearLayout.addView(topLeftView);
		topLinearLayout.addView(topView);
		topLinearLayout.addView(topRightView);
		

		// Assets for the middle row: left edge, the field and button icons, and right edge.
		Bitmap launangel = LoadAssetsImage.loadBitmap("custom_login04.png");
		Bitmap account = LoadAssetsImage.loadBitmap("custom_login_account.png");
		Bitmap password = LoadAssetsImage.loadBitmap("custom_login_password.png");
		Bitmap ok = LoadAssetsImage.loadBitmap("custom_login_ok.png");
		Bitmap cancel = LoadAssetsImage.loadBitmap("custom_login_cancel.png");
		Bitmap rAngel = LoadAssetsImage.loadBitmap("custom_login06.png");
		
		ImageView launView = new ImageView(activity);
		launView.setLayoutParams(new LinearLayout.LayoutParams((int)((double)launangel.getWidth()/4*targetRatio), (int)((double)launangel.getHeight()/4*targetRatio)));
		launView.setBackgroundDrawable(new BitmapDrawable(launangel));
		
		ImageView accView = new ImageView(activity);
		accView.setLayoutParams(new LinearLayout.LayoutParams((int)((double)account.getWidth()/4*targetRatio), (int)((double)account.getHeight()/4*targetRatio)));
		accView.setBackgroundDrawable(new BitmapDrawable(account));
		LinearLayout.LayoutParams accTextParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		accTextParam.weight = 1;
		// Replaces accountTextView on each build; customDialogLoginEvent reads whichever field was
		// built last.
		accountTextView = new CustomEditText(activity);
		accountTextView.setLayoutParams(accTextParam);
		accountTextView.setInputType(TYPE_CLASS_TEXT);
		accountTextView.setTextColor(Color.BLACK);
		accountTextView.setBackgroundColor(Color.WHITE);
		accountTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		accountTextView.setTextSize(COMPLEX_UNIT_SP,20);
		accountTextView.setSingleLine();
		// Ellipsizing at the start keeps the end of a long entry visible.
		accountTextView.setEllipsize(TextUtils.TruncateAt.START);
		accountTextView.setPadding(1, 1, 1, 1);
		
		LinearLayout.LayoutParams accLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		accLayout.weight = 1;
		accLayout.gravity = Gravity.CENTER;
		LinearLayout customAccountLayout = new LinearLayout(activity);
		customAccountLayout.setLayoutParams(accLayout);
		customAccountLayout.setOrientation(LinearLayout.HORIZONTAL);
		customAccountLayout.setGravity(Gravity.CENTER_VERTICAL);
		customAccountLayout.addView(accView);
		customAccountLayout.addView(accountTextView);

		ImageView passwordView = new ImageView(activity);
		passwordView.setLayoutParams(new LinearLayout.LayoutParams((int)((double)password.getWidth()/4*targetRatio), (int)((double)password.getHeight()/4*targetRatio)));
		passwordView.setBackgroundDrawable(new BitmapDrawable(password));
		LinearLayout.LayoutParams passwordTextParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		passwordTextParam.weight = 1;
		passwordTextView = new CustomEditText(activity);
		passwordTextView.setLayoutParams(passwordTextParam);
		// The password input type and the transformation method together keep the characters
		// masked.
		passwordTextView.setInputType(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD);
		passwordTextView.setTextColor(Color.BLACK);
		passwordTextView.setBackgroundColor(Color.WHITE);
		passwordTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		passwordTextView.setTextSize(COMPLEX_UNIT_SP,20);
		passwordTextView.setSingleLine();
		passwordTextView.setEllipsize(TextUtils.TruncateAt.START);
		passwordTextView.setPadding(1, 1, 1, 1);
		passwordTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		LinearLayout.LayoutParams passwordLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		passwordLayout.weight = 1;
		passwordLayout.gravity = Gravity.CENTER;
		LinearLayout customPasswordLayout = new LinearLayout(activity);
		customPasswordLayout.setLayoutParams(passwordLayout);
		customPasswordLayout.setOrientation(LinearLayout.HORIZONTAL);
		customPasswordLayout.setGravity(Gravity.CENTER_VERTICAL);
		customPasswordLayout.addView(passwordView);
		customPasswordLayout.addView(passwordTextView);

		ImageButton okButton = new ImageButton(activity);
		okButton.setLayoutParams(new LinearLayout.LayoutParams((int)((double)ok.getWidth()/4*targetRatio), (int)((double)ok.getHeight()/4*targetRatio)));
		okButton.setBackgroundDrawable(new BitmapDrawable(ok));
		// The framed buttons use this class's own listeners rather than dialog button callbacks,
		// so they must dismiss customLoginDialog themselves.
		okButton.setOnClickListener(customDialogLoginEvent);
		ImageButton cancelButton = new ImageButton(activity);
		cancelButton.setLayoutParams(new LinearLayout.LayoutParams((int)((double)cancel.getWidth()/4*targetRatio), (int)((double)cancel.getHeight()/4*targetRatio)));
		cancelButton.setBackgroundDrawable(new BitmapDrawable(cancel));
		cancelButton.setOnClickListener(customDialogCancelEvent);

		LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		buttonLayout.weight = 1;
		buttonLayout.gravity = Gravity.CENTER;
		LinearLayout customButtonLayout = new LinearLayout(activity);
		customButtonLayout.setLayoutParams(buttonLayout);
		customButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		customButtonLayout.setGravity(Gravity.CENTER);
		customButtonLayout.addView(okButton);
		customButtonLayout.addView(cancelButton);
		
		LinearLayout centerLayout = new LinearLayout(activity);
		centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		centerLayout.setOrientation(LinearLayout.VERTICAL);
		// The center column draws its background from its own asset, behind the account row,
		// password row and button row.
		centerLayout.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("custom_login05.png")));
		centerLayout.addView(customAccountLayout);
		centerLayout.addView(customPasswordLayout);
		centerLayout.addView(customButtonLayout);
		
		ImageView rAngelView = new ImageView(activity);
		rAngelView.setLayoutParams(new LinearLayout.LayoutParams((int)((double)rAngel.getWidth()/4*targetRatio), (int)((double)rAngel.getHeight()/4*targetRatio)));
		rAngelView.setBackgroundDrawable(new BitmapDrawable(rAngel));

		LinearLayout middleLayout = new LinearLayout(activity);
		middleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		middleLayout.setOrientation(LinearLayout.HORIZONTAL);
		middleLayout.addView(launView);
		middleLayout.addView(centerLayout);
		middleLayout.addView(rAngelView);
		
		Bitmap bottomLeft = LoadAssetsImage.loadBitmap("custom_login07.png");
		Bitmap bottom = LoadAssetsImage.loadBitmap("custom_login08.png");
		Bitmap bottomRight = LoadAssetsImage.loadBitmap("custom_login09.png");
		ImageView bottomLeftView = new ImageView(activity);
		bottomLeftView.setLayoutParams(new LinearLayout.LayoutParams((int)((double)bottomLeft.getWidth()/4*targetRatio), (int)((double)bottomLeft.getHeight()/4*targetRatio)));
		bottomLeftView.setBackgroundDrawable(new BitmapDrawable(bottomLeft));
		// Weight 1 stretches the bottom edge between its corners, in the same way as the top edge.
		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams((int)((double)bottom.getWidth()/4*targetRatio), (int)((double)bottom.getHeight()/4*targetRatio));
		bottomLayoutParams.weight = 1;
		ImageView bottomView = new ImageView(activity);
		bottomView.setLayoutParams(bottomLayoutParams);
		bottomView.setBackgroundDrawable(new BitmapDrawable(bottom));
		bottomView.setScaleType(ScaleType.FIT_XY);
		ImageView bottomRightView = new ImageView(activity);
		bottomRightView.setLayoutParams(new LinearLayout.LayoutParams((int)((double)bottomRight.getWidth()/4*targetRatio), (int)((double)bottomRight.getHeight()/4*targetRatio)));
		bottomRightView.setBackgroundDrawable(new BitmapDrawable(bottomRight));
		LinearLayout bottomLinearLayout = new LinearLayout(activity);
		bottomLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		bottomLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLinearLayout.addView(bottomLeftView);
		bottomLinearLayout.addView(bottomView);
		bottomLinearLayout.addView(bottomRightView);

		// Framed login box: top border, middle row, bottom border
		LinearLayout frameLayout = new LinearLayout(activity);
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		frameLayout.setOrientation(LinearLayout.VERTICAL);
		frameLayout.addView(topLinearLayout);
		frameLayout.addView(middleLayout);
		frameLayout.addView(bottomLinearLayout);

		// Two yellow 22sp text lines shown beneath the frame, outside the bitmap border.
		LinearLayout warningLayout = new LinearLayout(activity);
		warningLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		warningLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView warningTextView1 = new TextView(activity);
		warningTextView1.setGravity(Gravity.LEFT);
		warningTextView1.setTextSize(COMPLEX_UNIT_SP, 22);
		warningTextView1.setTextColor(Color.YELLOW);
		warningTextView1.setText("請輸入全球華文網帳密，若您尚未加入會員，請進入全");
		TextView warningTextView2 = new TextView(activity);
		warningTextView2.setGravity(Gravity.LEFT);
		warningTextView2.setTextSize(COMPLEX_UNIT_SP, 22);
		warningTextView2.setTextColor(Color.YELLOW);
		warningTextView2.setText("球華文網http://www.huayuworld.org/，免費加入會員。");
		
		warningLayout.addView(warningTextView1);
		warningLayout.addView(warningTextView2);
		
		// Assigned last; showLoginDialog checks it for non-null to decide between the framed
		// dialog and the builder.
		customLoginLayout = new LinearLayout(activity);
		customLoginLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		customLoginLayout.setOrientation(LinearLayout.VERTICAL);
		customLoginLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		customLoginLayout.addView(frameLayout);
		customLoginLayout.addView(warningLayout);
	}
	/**
	 * Posts a fresh Message with an empty Bundle and the given code; the handler must already be
	 * set through setHandler.
	 */
	private void sendMessage(int message) {
		Message msg = new Message();
		msg.what = message;
		Bundle data = new Bundle();
		msg.setData(data);
		handler.sendMessage(msg);
	}
	/**
	 * Multipliers applied after dividing each asset size by 4, so mid density (4) shows assets at
	 * their pixel size.
	 */
	private static class ScalingRatio{
		static final double LOW_DENSITY_SCALING_RATIO = 3;
		static final double MEDIUM_DENSITY_SCALING_RATIO = 4;
		static final double  HIGH_DENSITY_SCALING_RATIO  = 6;
		static final double EXTRA_HIGH_DENSITY_SCALING_RATIO = 8;
		static final double EXTRA_LARGE_HIGH_DENSITY_SCALING_RATIO = 12;
	}
	/**
	 * Standard Android density buckets, matched exactly against DisplayMetrics.densityDpi.
	 */
	private static class DensityDPI{
		static final int MEDIUM_DENSITY_DPI = 160;
		static final int HIGH_DENSITY_DPI = 240;
		static final int LOW_DENSITY_DPI = 120;
		static final int EXTRA_HIGH_DENSITY_DPI = 320;
		static final int EXTRA_LARGE_HIGH_DENSITY_DPI = 480;
	}
	/**
	 * Maps only exact bucket values; e.g. 480 returns 12, so a 100-pixel asset becomes 100/4*12 =
	 * 300. Any other density, e.g. 213, falls back to 4 and keeps 100 pixels.
	 */
	private double getTargetRatio(int targetDpi){
		if(targetDpi==DensityDPI.LOW_DENSITY_DPI){
			return ScalingRatio.LOW_DENSITY_SCALING_RATIO;//3
		}else if(targetDpi==DensityDPI.MEDIUM_DENSITY_DPI){
			return ScalingRatio.MEDIUM_DENSITY_SCALING_RATIO;//4
		}else if(targetDpi==DensityDPI.HIGH_DENSITY_DPI){
			return ScalingRatio.HIGH_DENSITY_SCALING_RATIO;//6
		}else if(targetDpi==DensityDPI.EXTRA_HIGH_DENSITY_DPI){
			return ScalingRatio.EXTRA_HIGH_DENSITY_SCALING_RATIO;//8
		}else if(targetDpi==DensityDPI.EXTRA_LARGE_HIGH_DENSITY_DPI){
			return ScalingRatio.EXTRA_LARGE_HIGH_DENSITY_SCALING_RATIO;//12
		}
		return ScalingRatio.MEDIUM_DENSITY_SCALING_RATIO;
	}
}
