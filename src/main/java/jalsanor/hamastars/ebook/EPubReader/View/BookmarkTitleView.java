/*
 * Shows a dialog for entering a bookmark's title, with a one-line text field above centred confirm
 * and cancel buttons, all sized to the screen. The constructor builds the view tree, measures the
 * dialog, and then calls setSize to scale the field, its text and the button spacing against the
 * screen size. show fills the field and raises the view. Confirm passes the typed text to the note
 * view of the content loader touched last, marking the bookmark as set, and reports the page to
 * TinCan when that is enabled. Both buttons close the keyboard and hide the view.
 */
package jalsanor.hamastars.ebook.EPubReader.View;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.WebViewForTincan;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class BookmarkTitleView extends FrameLayout {
	private static final String TAG = "BookmarkTitleView";
	private Context context = null;
	private BookmarkTitleView bookmarkTitleView = null;
	/**
	 * Base sizes in unscaled units; setSize multiplies them by the ratio between the dialog and
	 * the screen.
	 */
	private float  textViewSize = 20;
	private int descriptionEditTextHeight = 35;
	private int descriptionEditTextWidth = 280;
	private BasicDialogView dialogView = null;
	private CustomEditText contentEditText = null;
	private BlackTextButton confirmBtn = null;
	private BlackTextButton cancelBtn = null;
	private LinearLayout contentLayout = null;
	private FrameLayout buttonCenterLayout = null;
	private LinearLayout okAndCancelButtonLayout = null;
	
	public BookmarkTitleView(Context ctx) {
		super(ctx);
		
		context = ctx;
		
		bookmarkTitleView = this;
		
		this.removeAllViews();
		
		dialogView = new BasicDialogView(ctx);
		dialogView.setTitle(Utility.getString("title","標題"));
		addView(dialogView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
		
		contentLayout = new LinearLayout(ctx);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutPara = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialogView.getContent().addView(contentLayout, layoutPara);
		
		contentEditText = new CustomEditText(context);
		contentEditText.setLines(1);
		contentEditText.setGravity(Gravity.TOP);
		contentEditText.setTextSize(textViewSize);
		// setSize replaces these layout params before the constructor returns.
		LinearLayout.LayoutParams editPara = new LinearLayout.LayoutParams((int)(descriptionEditTextWidth*CheckDeviceLayout.scaledRatioOfView(1, 1, -1, -1)[1]),
				(int)(descriptionEditTextHeight*CheckDeviceLayout.scaledRatioOfView(1, 1, -1, -1)[1]));
		contentLayout.addView(contentEditText, editPara);
		
		buttonCenterLayout = new FrameLayout(ctx);
		contentLayout.addView(buttonCenterLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		okAndCancelButtonLayout = new LinearLayout(ctx);
		LayoutParams okAndCancelBtnLayoutPara = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With a wrap-content row and a full-width frame, this gravity centres the two buttons as
		// a group.
		okAndCancelBtnLayoutPara.gravity = Gravity.CENTER_HORIZONTAL;
		buttonCenterLayout.addView(okAndCancelButtonLayout, okAndCancelBtnLayoutPara);
		
		confirmBtn = new BlackTextButton(ctx, Utility.getString("okMsg", "確定"));
		confirmBtn.setParentSize(1, 1);
		confirmBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		confirmBtn.setButtonWidth(65);
		okAndCancelButtonLayout.addView(confirmBtn);
		
		cancelBtn = new BlackTextButton(ctx, Utility.getString("cancelMsg", "取消"));
		cancelBtn.setParentSize(1, 1);
		cancelBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cancelBtn.setButtonWidth(65);
		okAndCancelButtonLayout.addView(cancelBtn);
		
		// This must run before getDialogWidth and getDialogHeight are read, both here and in
		// setSize.
		dialogView.calculateNonScaledSize();
		
		confirmBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());

		setSize();
		
		confirmBtn.setOnClickListener(confirmBtnListener);
		cancelBtn.setOnClickListener(cancelBtnListener);
	}
	
	public void show(String title)
	{
		// The field is overwritten each time, so text left from an earlier edit or a cancel does
		// not carry over.
		contentEditText.setText(title);
		setVisibility(View.VISIBLE);
		this.bringToFront();
	}
	
	
	public void setSize()
	{
		// ratio[0] scales the text size and ratio[1] scales dimensions. For example, a ratio[1] of
		// 1.5 gives a 420x52 field, since 35*1.5=52.5 is truncated by the int cast.
		float[] ratio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(),
				Config.ScreenWidth, Config.ScreenHeight);
		
		LinearLayout.LayoutParams editPara = 
				new LinearLayout.LayoutParams((int)(descriptionEditTextWidth*ratio[1]), (int)(descriptionEditTextHeight*ratio[1]));
		
		// The int cast drops any fraction of the scaled text size.
		contentEditText.setTextSize((int)(textViewSize*ratio[0]));
		contentEditText.setLayoutParams(editPara);
		
		
		LinearLayout.LayoutParams edit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Keeps a scaled 5-unit gap between the field and the buttons.
		edit.topMargin = (int)(5*ratio[1]);
		buttonCenterLayout.setLayoutParams(edit);
		
		// The children resize after this view's own params are set, and the dialog frame is
		// resized last.
		confirmBtn.setSize();
		cancelBtn.setSize();
		dialogView.setSize();
	}
	
	public void hide()
	{
		// GONE takes the view out of layout but leaves it attached, so show can reuse it.
		this.setVisibility(View.GONE);
	}
	
	public void release()
	{
		EPubReader.baseLayout.removeView(EPubReader.ePubBookContent.highlightNoteView);
		EPubReader.ePubBookContent.highlightNoteView = null;
	}
	
	public OnClickListener confirmBtnListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// true marks the bookmark as set, and the title is the field's current text.
			EPubGlobalValue.currentTouchedContentLoader.noteView.changeBookmarkState(true, contentEditText.getText().toString());
			
			// Only when TinCanRecode is on, it reports the current page and the total page count,
			// taken as the size of the page URL list.
			if (Config.TinCanRecode)
				WebViewForTincan.getSelf(context, EPubGlobalValue.bookData.getBookName(), EPubGlobalValue.bookData.getBookNetID()).addBookmark
					(EPubGlobalValue.firstWebView.currentPage, EPubReader.ePubBookProperty.getPageUrlList().size());
			
			// Closes the soft keyboard before hiding, so it does not stay over the reader.
			Utility.hideKeyboard(context);
			hide();
		}
	};
	
	/**
	 * Cancel leaves the bookmark state unchanged.
	 */
	private OnClickListener cancelBtnListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			Utility.hideKeyboard(context);
			hide();
		}
	};
}
