package jalsanor.hamastars.ebook.WhiteBoardObject.websearch;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

/**
 * Shows a rename dialog for a WebSearchObject, with a single-line text field and confirm and
 * cancel buttons. The constructor builds the whole view tree. setWebSearchObject must be called
 * before show, which fills the field with the object's current name, closes the controller's
 * webSearchDialogView if there is one, and raises this view. Confirm writes the text back as the
 * object's name. Both buttons hide the keyboard and hide this view.
 */
public class WebSearchChangeKeyDialogView extends FrameLayout
{
	private static final String DEV = "WebSearchChangeKey";
	private Context context = null;
	private WebSearchObject webSearchObject = null;
	private BasicDialogView dialogView = null;
	private CustomEditText editText = null;
	private BlackTextButton confirmBtn = null;
	private BlackTextButton cancelBtn = null;
	/**
	 * Base width of the text field in unscaled units; build and setSize multiply it by element [1]
	 * of the ratio from CheckDeviceLayout.
	 */
	private int editTextWidth = 200;

	public WebSearchChangeKeyDialogView(Context context)
	{
		super(context);
		this.context = context;
		build();
	}

	private void build()
	{
		DebugMessage.functionLog(DEV, "build");
		// Clears earlier children so that building again does not stack a second dialog.
		this.removeAllViews();
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("rename", "重新命名"));
		dialogView.setDialogGravity(Gravity.TOP | Gravity.CENTER);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		addView(dialogView, rlp);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		LayoutParams llp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dialogView.getContent().addView(content, llp);
		editText = new CustomEditText(context);
		editText.setSingleLine(true);
		editText.setMaxLines(1);
		LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams((int) (editTextWidth * CheckDeviceLayout.scaledRatioOfView(1f, 1f, -1f, -1f)[1]),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		content.addView(editText, elp);
		LinearLayout buttonSet = new LinearLayout(context);
		content.addView(buttonSet, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		confirmBtn = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
		// Each button gets a 1×1 parent size at first. Once calculateNonScaledSize has run, the
		// buttons are given the dialog's real width and height.
		confirmBtn.setParentSize(1, 1);
		confirmBtn.setParentBoundedSize(-1, -1);
		confirmBtn.setButtonWidth(70);
		buttonSet.addView(confirmBtn);
		cancelBtn = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelBtn.setParentSize(1, 1);
		cancelBtn.setParentBoundedSize(-1, -1);
		cancelBtn.setButtonWidth(70);
		buttonSet.addView(cancelBtn);
		dialogView.calculateNonScaledSize();
		confirmBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		// Resizes the text field to the real dialog size, which replaces the 1×1-based width used
		// when it was added.
		setSize();
		confirmBtn.setOnClickListener(confirmBtnListener);
		cancelBtn.setOnClickListener(cancelBtnListener);
	}

	public void setSize()
	{
		// Recomputes the field width from the dialog's current size, then lets the buttons and the
		// dialog resize themselves.
		LinearLayout.LayoutParams el = new LinearLayout.LayoutParams((int) (editTextWidth * CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(),
				-1f, -1f)[1]), RelativeLayout.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(el);
		this.confirmBtn.setSize();
		this.cancelBtn.setSize();
		this.dialogView.setSize();
	}

	public void close()
	{
		// Only hides the view; its children and the text stay, so show can reuse them.
		setVisibility(View.GONE);
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
		// Overwrites whatever was typed last time with the object's current name.
		editText.setText(webSearchObject.getName());
		if (Main.controller.webSearchDialogView != null) Main.controller.webSearchDialogView.close();
		bringToFront();
	}

	public void setWebSearchObject(WebSearchObject webSearchObject)
	{
		this.webSearchObject = webSearchObject;
	}

	public OnClickListener confirmBtnListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Saves the text exactly as typed, including an empty string.
			webSearchObject.setName(editText.getText().toString());
			Utility.hideKeyboard(context);
			close();
		}
	};

	public OnClickListener cancelBtnListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Utility.hideKeyboard(context);
			close();
		}
	};

}
