/*
 * Shows a dialog over the reader for editing the note on one highlight of the current EPUB page,
 * or for deleting that highlight. show() finds the highlight by ID in the note list for the page
 * of the touched content loader, fills the text box with its note, and records whether a note was
 * already there. The confirm listener writes the edited text back into that entry and uses the
 * recorded flag to recolour the highlight through the JavaScript controller. noteID,
 * noteSegmentNumber and hasNoteText are shared between show() and the listeners, so show() must
 * run before any button is pressed.
 */
package jalsanor.hamastars.ebook.EPubReader.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class HighlightNoteView extends FrameLayout {
	private static final String TAG = "HighlightNoteView";
	
	private Context context = null;
	/**
	 * Points at this view so the anonymous listeners below can call hide(); inside them, this
	 * means the listener.
	 */
	private HighlightNoteView highlightNoteView = null;
	
	/**
	 * Unscaled base sizes: setSize() multiplies them by the ratios from CheckDeviceLayout before
	 * they are applied.
	 */
	private float textViewSize = 20;
	private int descriptionEditTextHeight = 200;
	private int descriptionEditTextWidth = 300;
	
	private BasicDialogView dialogView = null;
	private CustomEditText contentEditText = null;
	
	private BlackTextButton confirmBtn = null;
	private BlackTextButton cancelBtn = null;
	private BlackTextButton deleteBtn = null;
	
	private LinearLayout contentLayout = null;
	private FrameLayout buttonCenterLayout = null;
	private LinearLayout okAndCancelButtonLayout = null;
	
	private String noteID = "";
	private String noteSegmentNumber = "";
	
	/**
	 * Set only when show() finds a matching entry; if none matches, it keeps the value from the
	 * previous show().
	 */
	private boolean hasNoteText = false;
	
	public HighlightNoteView(Context context) {
		super(context);
		this.context = context;
		this.highlightNoteView = this;
		this.removeAllViews();
		
		this.dialogView = new BasicDialogView(this.context);
		this.dialogView.setTitle(Utility.getString("note", "筆記"));
		this.addView(this.dialogView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.contentLayout = new LinearLayout(this.context);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.dialogView.getContent().addView(this.contentLayout, layoutParams);
		
		this.contentEditText = new CustomEditText(this.context);
		this.contentEditText.setLines(4);
		this.contentEditText.setGravity(Gravity.TOP);
		this.contentEditText.setTextSize(this.textViewSize);
		
		// Provisional size only: setSize() at the end of the constructor replaces these params
		// with ones scaled from the dialog and screen size.
		LinearLayout.LayoutParams contentEditTextParams = new LinearLayout.LayoutParams((int)(this.descriptionEditTextWidth*CheckDeviceLayout.scaledRatioOfView(1,1,-1,-1)[1]), (int)(this.descriptionEditTextHeight*CheckDeviceLayout.scaledRatioOfView(1,1,-1,-1)[1]));
		this.contentLayout.addView(this.contentEditText, contentEditTextParams);
		
		// 按鈕區塊
		this.buttonCenterLayout = new FrameLayout(this.context);
		LinearLayout.LayoutParams buttonCenterLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.contentLayout.addView(this.buttonCenterLayout, buttonCenterLayoutParams);
		
		// 確定和取消按鈕要放在同一區塊(OkAndCancelButtonLayout)，好讓兩個按鈕可以置中對齊
		this.okAndCancelButtonLayout = new LinearLayout(this.context);
		FrameLayout.LayoutParams okAndCancelButtonLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		okAndCancelButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		this.buttonCenterLayout.addView(this.okAndCancelButtonLayout, okAndCancelButtonLayoutParams);
		
		// The horizontal LinearLayout places the buttons left to right in the order they are
		// added: delete, confirm, cancel.
		this.deleteBtn = new BlackTextButton(this.context, Utility.getString("deleteMsg", "刪除"));
		// A parent size of 1 x 1 is a placeholder until the dialog's real size is known below.
		this.deleteBtn.setParentSize(1, 1);
		this.deleteBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.deleteBtn.setButtonWidth(65);
		this.okAndCancelButtonLayout.addView(this.deleteBtn);
		this.confirmBtn = new BlackTextButton(this.context, Utility.getString("okMsg", "確定"));
		this.confirmBtn.setParentSize(1, 1);
		this.confirmBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.confirmBtn.setButtonWidth(65);
		this.okAndCancelButtonLayout.addView(this.confirmBtn);
		this.cancelBtn = new BlackTextButton(this.context, Utility.getString("cancelMsg", "取消"));
		this.cancelBtn.setParentSize(1, 1);
		this.cancelBtn.setParentBoundedSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.cancelBtn.setButtonWidth(65);
		this.okAndCancelButtonLayout.addView(this.cancelBtn);

		// Must run before getDialogWidth()/getDialogHeight() are read, because the buttons' parent
		// size and setSize() both depend on them.
		this.dialogView.calculateNonScaledSize();
		this.confirmBtn.setParentSize(this.dialogView.getDialogWidth(), this.dialogView.getDialogHeight());
		this.cancelBtn.setParentSize(this.dialogView.getDialogWidth(), this.dialogView.getDialogHeight());
		this.deleteBtn.setParentSize(this.dialogView.getDialogWidth(), this.dialogView.getDialogHeight());
		this.setSize();
		
		this.confirmBtn.setOnClickListener(confirmBtnListener);
		this.cancelBtn.setOnClickListener(cancelBtnListener);
		this.deleteBtn.setOnClickListener(deleteBtnListener);
	}

	/**
	 * 顯示劃記筆記的編輯畫面，並將指定劃記的筆記顯示出來
	 * @param noteID 要顯示或編輯的劃記的ID
	 * @param noteSegmentNumber 要顯示或編輯的劃記的切分編號
	 */
	public void show(String noteID, String noteSegmentNumber) {
		this.noteID = noteID;
		this.noteSegmentNumber = noteSegmentNumber;
		
		// 將筆記顯示出來
		this.contentEditText.setText("");
		// Each entry is a map read by the keys "Identifier" and "NoteText"; the first entry whose
		// Identifier equals noteID wins, and if none matches the box stays empty.
		List<HashMap<String,Object>> loadBookMarkInfoList = EPubReader.reFlowableNoteController.getDictionaryListOfFilePage(EPubGlobalValue.currentTouchedContentLoader.getHrefPath());
		for(int i=0; i<loadBookMarkInfoList.size(); i++) {
			if(loadBookMarkInfoList.get(i).get("Identifier").toString().equals(noteID)) {
				this.contentEditText.setText(loadBookMarkInfoList.get(i).get("NoteText").toString());
				// An empty stored note counts as no note, so the highlight is treated as the plain
				// yellow kind.
				if(loadBookMarkInfoList.get(i).get("NoteText").toString().equals("")) {
					this.hasNoteText = false;
				} else {
					this.hasNoteText = true;
				}
				break;
			}
		}
		this.setVisibility(View.VISIBLE);
		// Draws the dialog above the other children of its parent.
		this.bringToFront();
	}
	
	public void setSize() {
		// Index 0 scales the text size; index 1 scales the edit box and the top margin. For
		// example, with [1] = 1.5 the box becomes 450 x 300 and the margin (int)(7.5) = 7.
		float[] scaledRatioArray = CheckDeviceLayout.scaledRatioOfView(this.dialogView.getDialogWidth(), this.dialogView.getDialogHeight(), Config.ScreenWidth, Config.ScreenHeight);
		LinearLayout.LayoutParams contentEditTextParams = new LinearLayout.LayoutParams((int)(this.descriptionEditTextWidth*scaledRatioArray[1]), (int)(this.descriptionEditTextHeight*scaledRatioArray[1]));
		// The size is truncated to an int, so 20 x 0.93 = 18.6 becomes 18.
		this.contentEditText.setTextSize((int)(this.textViewSize*scaledRatioArray[0]));
		this.contentEditText.setLayoutParams(contentEditTextParams);
		LinearLayout.LayoutParams buttonCenterLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonCenterLayoutParams.setMargins(0, (int)(scaledRatioArray[1]*5), 0, 0);
		this.buttonCenterLayout.setLayoutParams(buttonCenterLayoutParams);
		
		this.confirmBtn.setSize();
		this.cancelBtn.setSize();
		this.deleteBtn.setSize();
		
		// The dialog is sized last, after its children have their new params.
		this.dialogView.setSize();
	}
	
	/**
	 * 隱藏劃記筆記的編輯畫面
	 */
	public void hide() {
		this.setVisibility(View.GONE);
	}

	/**
	 * 釋放資源
	 */
	public void release() {
		// Detaches the instance held in EPubReader.ePubBookContent and clears that reference; this
		// view's own children are not removed.
		EPubReader.baseLayout.removeView(EPubReader.ePubBookContent.highlightNoteView);
		EPubReader.ePubBookContent.highlightNoteView = null;
	}
	

	/**
	 * Saves the text into the matching entry under "NoteText". The colour changes only when the
	 * note appears or disappears: a note before and an empty box now turns the highlight yellow,
	 * and no note before with text now turns it cyan. Editing an existing note, or leaving an
	 * empty one empty, keeps the colour.
	 */
	public OnClickListener confirmBtnListener = new OnClickListener() {
		public void onClick(View v) {
			// 關閉鍵盤視窗
			Utility.hideKeyboard(context);
			// 儲存電子書筆記
			List<HashMap<String,Object>> loadBookMarkInfoList = EPubReader.reFlowableNoteController.getDictionaryListOfFilePage(EPubGlobalValue.currentTouchedContentLoader.getHrefPath());
			// Only the first entry with a matching Identifier is updated; if none matches, nothing
			// is stored, but the recolour below still runs.
			for(int i=0; i<loadBookMarkInfoList.size(); i++) {
				if(loadBookMarkInfoList.get(i).get("Identifier").toString().equals(noteID)) {
					loadBookMarkInfoList.get(i).put("NoteText", contentEditText.getText().toString());
					break;
				}
			}
			
			// 有筆記則青色劃記，無筆記則黃色劃記
			if(hasNoteText && contentEditText.getText().toString().equals("")) {
				// 原本有筆記但，現在刪除為無筆記
				EPubReader.javascriptController.changeHighlightColor(EPubGlobalValue.currentTouchedContentLoader.currentContent, noteID, noteSegmentNumber, "yellow");
			} else if(!hasNoteText && !contentEditText.getText().toString().equals("")) {
				// 原本無筆記但，現在含有筆記
				EPubReader.javascriptController.changeHighlightColor(EPubGlobalValue.currentTouchedContentLoader.currentContent, noteID, noteSegmentNumber, "cyan");
			}
			highlightNoteView.hide();
		}
	};
	
	/**
	 * Closes without writing anything, so the edits in the box are dropped.
	 */
	private OnClickListener cancelBtnListener = new OnClickListener() {
		public void onClick(View v) {
			// 關閉鍵盤視窗
			Utility.hideKeyboard(context);
			// 關閉筆記編輯畫面
			highlightNoteView.hide();
		}
	};
	
	/**
	 * Deletion happens only from the positive button of the confirm dialog.
	 */
	private OnClickListener deleteBtnListener = new OnClickListener() {
		public void onClick(View v) {
			// 關閉鍵盤視窗
			Utility.hideKeyboard(context);
			
			//刪除劃記，詢問是否刪除
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(Utility.getString("confirmDeleteMsg", "確定刪除"));
	        // A null listener makes the neutral button just close the dialog.
	        builder.setNeutralButton(Utility.getString("cancelMsg", "取消"), null);
	        builder.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener(){
	        	public void onClick(DialogInterface dialog, int which) {
	        		// 刪除劃記
        			EPubReader.javascriptController.deleteHighlight(EPubGlobalValue.currentTouchedContentLoader.currentContent, noteID, noteSegmentNumber);
        			// Removes the stored highlight after the JavaScript call above has removed it
        			// from the page; the note view is then hidden.
        			EPubReader.reFlowableNoteController.deleteHighlight(EPubGlobalValue.currentTouchedContentLoader, noteID, noteSegmentNumber);
        			highlightNoteView.hide();
	        	}
	        });
	        builder.show();
		}
	};
	
}
