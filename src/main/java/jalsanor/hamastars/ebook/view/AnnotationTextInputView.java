/*
 * Shows a full-screen overlay holding a centred dialog with a rich-text editor and a toolbar row
 * above it, used to type annotation text. Callers set the parent and screen size, then call build,
 * and only after that the confirm handler and the HTML text, because the editor exists only once
 * build runs. The dialog's delete button asks for confirmation, hides the overlay and sends
 * message 0 to endHandler. The minimize button hides it, stores the editor's colour, bold and
 * italic in shared preferences and sends message 1. toolBarVisibleHandler reads those stored
 * values back into the editor.
 */
package jalsanor.hamastars.ebook.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;

public class AnnotationTextInputView extends RelativeLayout {
	private Context context = null;
	private RelativeLayout parentLayout = null;
	private AnnotationBasicDialogView dialogView = null;
	private HtmlEditText inputEditText = null;
	private RelativeLayout toolBarContainer = null;
	private LinearLayout buttonGetCenterLayout = null;
	private int buttonWidth = 70;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Base editor size before scaling; build and setSize multiply both by the second ratio
	 * element, so a ratio of 1.5 gives a 450 by 375 editor.
	 */
	private int inputEditTextWidth = 300;
	private int inputEditTextHeight = 250;
	/**
	 * Told of the outcome: 0 after a confirmed delete, 1 after minimize; when null, the view only
	 * hides itself.
	 */
	private Handler endHandler = null;

	public AnnotationTextInputView(Context context) {
		super(context);
		this.context = context;
	}

	public void setParent(RelativeLayout parentLayout) {
		this.parentLayout = parentLayout;
	}

	public void setScreenWidthAndHeight(int width, int height) {
		screenHeight = height;
		screenWidth = width;
	}

	public void setEndHandler(Handler endHandler) {
		this.endHandler = endHandler;
	}

	/**
	 * inputEditText is created in build, so calling this first throws a NullPointerException.
	 */
	public void setConfirmHandler(Handler handler) {
		inputEditText.setConfirmHandler(handler);
	}

	public void build() {
		LinearLayout layout;
		float nowScaledRatio[];

		// Provisional ratio from fixed arguments, used only for this first layout pass; setSize at
		// the end recomputes it from the real dialog and screen sizes.
		nowScaledRatio = CheckDeviceLayout.scaledRatioOfView(1f, 1f, 2000f, 2000f);

		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The overlay is attached only when it has no parent yet, so build can run again;
			// setParent must have been called before the first build.
			if (getParent() == null)
				this.parentLayout.addView(this, params);
		}

		// Clears children from an earlier build so dialogs don't stack on repeated calls.
		removeAllViews();
		dialogView = new AnnotationBasicDialogView(context);
		{ // dialogView

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			dialogView.setDialogGravity(Gravity.CENTER);
			addView(dialogView, params);
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			{ // layout
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				dialogView.getContent().addView(layout, params1);
				toolBarContainer = new RelativeLayout(context);
				{ // toolBarContainer
					toolBarContainer.setLayoutParams(new LinearLayout.LayoutParams((int) (this.inputEditTextWidth * nowScaledRatio[1]), LinearLayout.LayoutParams.WRAP_CONTENT));
					layout.addView(toolBarContainer);
				}
				inputEditText = new HtmlEditText(context);
				{ // inputEditText
					inputEditText.setBackgroundResource(R.drawable.edit_text_style);
					inputEditText.setTextSize(16);
					// The editor places its toolbar in toolBarContainer, keeps it visible, hides
					// its own confirm button, and reports toolbar visibility to
					// toolBarVisibleHandler, which reapplies the stored style.
					inputEditText.setToolBarParent(toolBarContainer);
					inputEditText.setIsAlwaysShowToolBar(true);
					inputEditText.showConfirmButton(false);
					inputEditText.setToolBarVisibleHandler(toolBarVisibleHandler);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) (this.inputEditTextWidth * nowScaledRatio[1]), (int) (this.inputEditTextHeight * nowScaledRatio[1]));
					layout.addView(inputEditText, params2);
				}
				buttonGetCenterLayout = new LinearLayout(context);
				{// buttonGetCenterLayout
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params2.topMargin = (int) (5 * nowScaledRatio[1]);
					buttonGetCenterLayout.setOrientation(LinearLayout.VERTICAL);
					buttonGetCenterLayout.setGravity(Gravity.CENTER);
					layout.addView(buttonGetCenterLayout, params2);
					// layout now refers to a new inner row that is centred by
					// buttonGetCenterLayout's gravity.
					layout = new LinearLayout(context);
					{// layout
						LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						buttonGetCenterLayout.addView(layout, params3);
						dialogView.deleteButton.setOnClickListener(deleteButtonListener);
						dialogView.minButton.setOnClickListener(minButtonListener);
					}
				}
			}
		}

		// setSize reads dialogView.getDialogWidth and getDialogHeight, so the unscaled size must
		// be computed first.
		dialogView.calculateNonScaledSize();
		setSize();
	}

	public void setSize() {

		float nowScaledRatio[];

		// Ratio of the dialog's unscaled size to the screen; screenWidth and screenHeight stay 0
		// unless setScreenWidthAndHeight was called.
		nowScaledRatio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), this.screenWidth, this.screenHeight);
		toolBarContainer.setLayoutParams(new LinearLayout.LayoutParams((int) (this.inputEditTextWidth * nowScaledRatio[1]), LinearLayout.LayoutParams.WRAP_CONTENT));
		inputEditText.setLayoutParams(new LinearLayout.LayoutParams((int) (this.inputEditTextWidth * nowScaledRatio[1]), (int) (this.inputEditTextHeight * nowScaledRatio[1])));
		{
			LinearLayout.LayoutParams params;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = (int) (5 * nowScaledRatio[1]);
			buttonGetCenterLayout.setLayoutParams(params);
		}
		dialogView.setSize();
	}

	public View.OnClickListener deleteButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			AlertMessage alertMessage;
			// Reuses the controller's shared alert when one exists; otherwise a new one is made
			// for this context.
			alertMessage = (Main.controller.alertMessage == null ? new AlertMessage(context) : Main.controller.alertMessage);
			alertMessage.setTitle(Config.StringsDic.get("eraseMsg").toString());
			alertMessage.createAlertDialog();
			// Not cancelable, so the user must answer yes or no.
			alertMessage.getAlertDialog().setCancelable(false);
			alertMessage.getAlertDialog().setPositiveButton(Utility.getString("yesMsg", "是"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// delete annotation by handler message
					AnnotationTextInputView.this.setVisibility(View.GONE);
					if (endHandler != null) {
						endHandler.sendEmptyMessage(0);
					}
				}
			});
			alertMessage.getAlertDialog().setNegativeButton(Utility.getString("noMsg", "否"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alertMessage.getAlertDialog().show();
		}

	};
	public View.OnClickListener minButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			AnnotationTextInputView.this.setVisibility(View.GONE);
			SharedPreferences.Editor editor = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).edit();
			// Only keys present in the map are written; missing ones keep their earlier stored
			// value. commit writes synchronously before the end message goes out.
			HashMap<String, String> textAttr = inputEditText.getTextAttr();

			if (textAttr.containsKey("color"))
				editor.putString("annotation.fontColor", textAttr.get("color"));
			if (textAttr.containsKey("bold"))
				editor.putString("annotation.fontBold", textAttr.get("bold"));
			if (textAttr.containsKey("italic"))
				editor.putString("annotation.fontItalic", textAttr.get("italic"));
			editor.commit();
			if (endHandler != null) {
				endHandler.sendEmptyMessage(1);
			}
		}
	};

	public void setHtmlText(String htmlString) {
		inputEditText.setHtmlText(htmlString);
	}

	public String getHtmlText() {
		return inputEditText.getHtmlText();
	}

	/**
	 * Handles any message the same way, whatever its what value. Without stored values it falls
	 * back to black, not bold and not italic.
	 */
	@SuppressLint("HandlerLeak")
	private Handler toolBarVisibleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SharedPreferences sharedPref = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
			inputEditText.setTextColor(sharedPref.getString("annotation.fontColor", "#000000"));
			inputEditText.setIsBold(sharedPref.getString("annotation.fontBold", "N"), true);
			inputEditText.setIsItalic(sharedPref.getString("annotation.fontItalic", "N"), true);
		}
	};
}
