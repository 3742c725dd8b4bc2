/*
 * Builds a dialog-style overlay with title and description input boxes and confirm/cancel buttons
 * for sending a video to YouTube. The constructor builds the whole view tree once. setSize
 * rescales the text and boxes from the dialog's dimensions, show clears the fields and raises the
 * view, and close hides it. Confirming reads both fields, puts fixed defaults in place of empty
 * ones, and hands them with the stored video URI to the UploadVideoToYoutube singleton, so
 * setUploadedVideoUri should be called before the user confirms.
 */
package jalsanor.hamastars.ebook.Youtube;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class YoutubeUploadInputView extends RelativeLayout{
	private static final String DEV = "YoutubeUploadInputView";
	private Context context = null;
	/**
	 * Holds this same view for the close path; it is set to this in the constructor.
	 */
	private YoutubeUploadInputView youtubeUploadInputView = null;
	
	/**
	 * Passed unchanged to the uploader on confirm; it stays null unless setUploadedVideoUri is
	 * called.
	 */
	private Uri uploadedVideoUri = null;
	/**
	 * The last confirmed title and description are filled only by the confirm listener, and stay
	 * null until the first confirm.
	 */
	private String videoTitle = null;
	private String videoDescription = null;
	
	/**
	 * Base sizes before scaling: text size is multiplied by ratio[0] of the scaled ratio, and the
	 * box widths and heights by ratio[1].
	 */
	private float textViewSize = 20;
	private int titleEditTextHeight = 50;
	private int titleEditTextWidth = 400;
	private int descriptionEditTextHeight = 150;
	private int descriptionEditTextWidth = 400;
	
	private BasicDialogView dialogView = null;
	private TextView titleTextView = null;
	private CustomEditText titleEditText = null;
	private TextView descriptionTextView = null;
	private CustomEditText descriptionEditText = null;
	private BlackTextButton confirmBtn = null;
	private BlackTextButton cancelBtn = null;
	private LinearLayout contentLayout = null;
	private FrameLayout buttonCenterLayout = null;
	private LinearLayout okAndCancelButtonLayout = null;
	
	public YoutubeUploadInputView(Context context) {
		super(context);
		this.context = context;
		youtubeUploadInputView = this;
		build();
	}
	
	//build view
	private void build()
	{
		DebugMessage.functionLog(DEV, "build");
		
		removeAllViews();
		
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("pleaseEnterTheVideoDescription", "請輸入影片內容"));
		this.addView(dialogView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
			contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			dialogView.getContent().addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
				titleTextView =  new TextView(context);
				titleTextView.setText(Utility.getString("title", "標題"));
				titleTextView.setTextColor(0xFF000000);
				titleTextView.setTextSize(textViewSize);
				contentLayout.addView(titleTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
				titleEditText = new CustomEditText(context);
				titleEditText.setMaxLines(1);
				titleEditText.setTextSize(textViewSize);
				// Initial box sizes use a ratio computed for a 1x1 parent; setSize replaces them
				// at the end of build with ratios from the dialog's own size.
				contentLayout.addView(titleEditText, new LinearLayout.LayoutParams((int)(titleEditTextWidth * CheckDeviceLayout.scaledRatioOfView(1, 1, -1, -1)[1]), (int)(titleEditTextHeight * CheckDeviceLayout.scaledRatioOfView(1, 1, -1, -1)[1])));
				
				descriptionTextView =  new TextView(context);
				descriptionTextView.setText(Utility.getString("description", "描述"));
				descriptionTextView.setTextColor(0xFF000000);
				descriptionTextView.setTextSize(textViewSize);
				contentLayout.addView(descriptionTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
				descriptionEditText = new CustomEditText(context);
				// Four visible lines with text anchored to the top make the description box a
				// multi-line area.
				descriptionEditText.setLines(4);
				descriptionEditText.setGravity(Gravity.TOP);
				descriptionEditText.setTextSize(textViewSize);
				contentLayout.addView(descriptionEditText, new LinearLayout.LayoutParams(
						(int)(descriptionEditTextWidth * CheckDeviceLayout.scaledRatioOfView(1, 1, -1, -1)[1]), 
						(int)(descriptionEditTextHeight * CheckDeviceLayout.scaledRatioOfView(1, 1, -1, -1)[1])));
				
				buttonCenterLayout = new FrameLayout(context);
				contentLayout.addView(buttonCenterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
					// Placed in a full-width FrameLayout with horizontal centre gravity, so the
					// two buttons sit side by side in the middle of the row.
					okAndCancelButtonLayout = new LinearLayout(context);
					FrameLayout.LayoutParams okCancelParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					okCancelParams.gravity = Gravity.CENTER_HORIZONTAL;
					buttonCenterLayout.addView(okAndCancelButtonLayout, okCancelParams);
					

					confirmBtn = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
					// A 1x1 parent size is used until the dialog's size has been calculated.
					confirmBtn.setParentSize(1, 1);
					confirmBtn.setParentBoundedSize(-1, -1);
					confirmBtn.setButtonWidth(70);
					okAndCancelButtonLayout.addView(confirmBtn);
					
					cancelBtn = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
					cancelBtn.setParentSize(1, 1);
					cancelBtn.setParentBoundedSize(-1, -1);
					cancelBtn.setButtonWidth(70);
					okAndCancelButtonLayout.addView(cancelBtn);
				
		
		// Runs before the dialog width and height are read on the next lines, since the buttons
		// and setSize scale against them.
		dialogView.calculateNonScaledSize();
		confirmBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		cancelBtn.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
		setSize();
		confirmBtn.setOnClickListener(confirmBtnListener);
		cancelBtn.setOnClickListener(cancelBtnListener);
	}
	
	public void show()
	{
		// Clears the previous entries so each showing starts empty; bringToFront keeps the overlay
		// above its sibling views.
		titleEditText.setText("");
		descriptionEditText.setText("");
		setVisibility(View.VISIBLE);
		bringToFront();
	}
	
	public void setSize() {
		// ratio[0] scales the text and ratio[1] the box dimensions. For example, a ratio[1] of 1.5
		// gives a 600x75 title box and a 600x225 description box. Text sizes are cast to int, so
		// 20 x 0.78 becomes 15.
		float[] ratio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(), -1, -1);
		
		titleTextView.setTextSize((int)(textViewSize * ratio[0]));
		LinearLayout.LayoutParams titleEditTextParams = new LinearLayout.LayoutParams((int)(titleEditTextWidth * ratio[1]), (int)(titleEditTextHeight * ratio[1]));
		titleEditText.setTextSize((int)(textViewSize * ratio[0]));
		titleEditText.setLayoutParams(titleEditTextParams);
		
		descriptionTextView.setTextSize((int)(textViewSize * ratio[0]));
		LinearLayout.LayoutParams descriptionEditTextParams = new LinearLayout.LayoutParams((int)(descriptionEditTextWidth * ratio[1]), (int)(descriptionEditTextHeight * ratio[1]));
		descriptionEditText.setTextSize((int)(textViewSize * ratio[0]));
		descriptionEditText.setLayoutParams(descriptionEditTextParams);
		
		// The buttons and the dialog resize themselves after the inner boxes are updated.
		confirmBtn.setSize();
		cancelBtn.setSize();
		dialogView.setSize();
	}
	
	//onClick ok button
	public OnClickListener confirmBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			Utility.hideKeyboard(context);
			videoTitle = titleEditText.getText().toString();
			// Only an exactly empty title falls back to the fixed default; whitespace-only text is
			// kept as typed.
			if(videoTitle.equals(""))
				videoTitle = "WelleRo Video";
			videoDescription = descriptionEditText.getText().toString();
			// Same rule for the description: only empty text is replaced by the default.
			if(videoDescription.equals(""))
				videoDescription = "Uploaded from WelleRo eBook";
			// The view stays visible after confirming; only the cancel path calls close.
			UploadVideoToYoutube.getSelf().prepareForVideoUploading(uploadedVideoUri, videoTitle, videoDescription);
			
		}
	};
	
	private OnClickListener cancelBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utility.hideKeyboard(context);
			close();
		}
	};
	
	public void close()
	{
		// GONE rather than INVISIBLE, so the hidden overlay also takes no layout space.
		youtubeUploadInputView.setVisibility(View.GONE);
	}

	public void setUploadedVideoUri(Uri uploadedVideoUri) {
		this.uploadedVideoUri = uploadedVideoUri;
	}
	
	public Uri getUploadedVideoUri() {
		return uploadedVideoUri;
	}
	
	/**
	 * Returns the value stored at the last confirm, with any default applied.
	 */
	public String getVideoTitle() {
		return videoTitle;
	}

	public String getVideoDescription() {
		return videoDescription;
	}
}
