/*
 * Turns a whiteboard rectangle into a single-line text answer box. parseXml reads the expected
 * answer, identifier and case flag from the XML attributes and adds hidden wrong and answer icons.
 * initialInteraction lays a centred CustomEditText over the whole box; the field starts disabled,
 * and enableInteraction and disableInteraction toggle it. When the keyboard action fires,
 * TextInputComplete sends the text to the procedure slice at sliceIndex for checking, picking the
 * slice and the key by page mode and recording state, then hides the keyboard, locks the field or
 * refocuses it. Typed text is saved through getRecordData and put back by setState or
 * restoreAnswer.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.ExamProcedureSlice.ExamProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.InteractiveProcedureSlice;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.CustomEditText;
import jalsanor.hamastars.magicvr.Utility.Utility;

public class InteractiveInputRectangleObject extends RectangleObject implements InteractionObject {
	final String DEV = "InteractiveInputRectangleObject";
	/**
	 * caseSensitive defaults to "0" and stays so unless the XML has IsCaseSensitive; correctAnswer
	 * stays null when no Answer attribute is present.
	 */
	public String identifier, answer = "", correctAnswer, caseSensitive="0", FormatterType, lastInput;
	public Context context;
	public CustomEditText editText;
	public RelativeLayout.LayoutParams editTextLayoutParams;
	public boolean showColor=false, showHint=false;
	public boolean correct = false;
	private boolean isAnswered = false;

	public String procdureSliceType;
	/**
	 * sliceIndex picks the procedure slice that checks this box's input in TextInputComplete, and
	 * its parity picks which page side's record state is read in double-page mode.
	 */
	public int sliceIndex;

	public int orderIndex;
	private ImageView wrongIcon;
	private LayoutParams wrongIconLayoutParams;
	private ImageView answerIcon;
	private LayoutParams answerIconLayoutParams;


	public InteractiveInputRectangleObject(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(Color.WHITE);
	}

	@Override
	public void setColor() {
		// showColor wins over showHint, so the box is painted in its own color whenever showColor
		// is set, red only for a hint without color, and transparent otherwise.
		if(showColor)
			paint.setColor(color);
		else if(showHint){
			paint.setColor(Color.RED);
		}else{
			paint.setColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void initialInteraction() {
		// The MATCH_PARENT sizes are replaced just below by the box's pixel sizes, which is why
		// reScaling must copy the sizes again after a resize.
		editTextLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		editTextLayoutParams.topMargin = 0;
		editTextLayoutParams.leftMargin = 0;
		editTextLayoutParams.height = layoutParams.height;
		editTextLayoutParams.width = layoutParams.width;

		editText = new CustomEditText(context);
		editText.setPadding(0, 0, 0, 0); // use text baseline absolutely fit to the WB

		editText.setSingleLine(true);

		// Selecting all on focus means that after a wrong answer refocuses the field, the next
		// typing replaces the old text.
		editText.setSelectAllOnFocus(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setOnEditorActionListener(TextInputComplete);
		// The tag holds identifier as it is at this moment; the non-record checks in
		// TextInputComplete send this tag, not the field, as the answer's key.
		editText.setTag(identifier);
		editText.setGravity(Gravity.CENTER);

		// Starts disabled so nothing can be typed until enableInteraction runs.
		editText.setEnabled(false);

		float textSize = 24.0f;
		// 24 is a base size scaled for the device layout before use.
		textSize = CheckDeviceLayout.scaledRatioOfText(context, textSize);
		editText.setTextSize(textSize);

		addView(editText, editTextLayoutParams);
	}

	@Override
	public void setState(RecordData recordData) {
		// Only the typed text is restored, in black; the correct and answered flags are not
		// touched here.
		editText.setText(recordData.InputAns);
		editText.setTextColor(Color.BLACK);
		invalidate();
	}

	@Override
	public void showCorrectIcon() {
	}

	@Override
	public void showWrongIcon() {
		// Centres the icon vertically at the left edge: for a box 100 high and an icon 60 high,
		// topMargin is 50 - 30 = 20.
		wrongIconLayoutParams.topMargin = layoutParams.height / 2
				- (wrongIconLayoutParams.height / 2);
		wrongIconLayoutParams.leftMargin = 0;

		wrongIcon.setVisibility(View.VISIBLE);
		wrongIcon.bringToFront();

	}

	@Override
	public void hideCorrectIcon() {
	}

	/**
	 * Shows the icon pinned to the right edge; clicking it opens the answer dialog set up in
	 * parseXml.
	 */
	public void showAnswerIcon() {
		answerIconLayoutParams.topMargin = layoutParams.height / 2
				- (wrongIconLayoutParams.height / 2);
		answerIcon.setVisibility(View.VISIBLE);
		answerIcon.bringToFront();
	}


	@Override
	public void replyPicture() {
	}

	@Override
	public void setAnswered(boolean isAnswered) {
		this.isAnswered = isAnswered;
	}

	/**
	 * Same effect as setState, but from a plain string instead of a RecordData.
	 */
	public void restoreAnswer(String s) {
		editText.setText(s);
		editText.setTextColor(Color.BLACK);

		invalidate();
	}

	@Override
	public boolean getAnswered() {
		return isAnswered;
	}

	@Override
	public RecordData getRecordData() {
		RecordData r = new RecordData();
		// Only InputAns is filled; a fresh RecordData is built on each call.
		r.InputAns = editText.getText().toString();
		return r;
	}

	@Override
	public Point getCenter() {
		return null;
	}

	@Override
	public void showPosition(Canvas canvas) {
		// When the box is not colored, a 1.5-pixel dark gray outline marks its bounds so the empty
		// field can be seen.
		if (!showColor) {
			Paint pa = new Paint();
			pa.setColor(Color.DKGRAY);
			pa.setStyle(Paint.Style.STROKE);
			pa.setStrokeWidth(1.5f);

			Rect theRect = new Rect(0, 0, layoutParams.width, layoutParams.height);
			canvas.drawRect(theRect, pa);
		}
	}

	@Override
	public void enableInteraction() {
		DebugMessage.functionLog("InteractiveInputRectangleObject", "enableInteraction");
		editText.setEnabled(true);
		editText.requestLayout();
	}

	@Override
	public void disableInteraction() {
		DebugMessage.functionLog("InteractiveInputRectangleObject", "disableInteraction");
		editText.setEnabled(false);
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public int getOrderIndex() {
		return orderIndex;
	}

	@Override
	public LayoutParams getTheLayoutParams() {
		return layoutParams;

	}


	@Override
	public void parseXml() {
		super.parseXml();

		// Answer is optional, but Identifier below is read without a check, so the attributes must
		// contain it.
		if(attributeDictionary.containsKey("Answer"))
			correctAnswer = attributeDictionary.get("Answer").toString();
		identifier = attributeDictionary.get("Identifier").toString();
		if(attributeDictionary.containsKey("IsCaseSensitive"))
			caseSensitive = attributeDictionary.get("IsCaseSensitive").toString();

		// Both icons are created hidden here, so showWrongIcon and showAnswerIcon need parseXml to
		// have run first.
		wrongIcon = new ImageView(context);
		wrongIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("rqbtnerror.png")));
		wrongIcon.setVisibility(View.INVISIBLE);

		wrongIconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		wrongIconLayoutParams.topMargin = 0;
		wrongIconLayoutParams.leftMargin = 0;


		// set wrong icon size
		int wrongIconSize = (int) Math.min(30.0f * CheckDeviceLayout.scaledRatioByDpi(), (float) layoutParams.width);
		wrongIconSize = Math.min(wrongIconSize,layoutParams.height);

		wrongIconLayoutParams.width = wrongIconSize;
		wrongIconLayoutParams.height = wrongIconSize;

		addView(wrongIcon, wrongIconLayoutParams);

		answerIcon = new ImageView(context);
		answerIcon.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("answerIcon.png")));
		answerIcon.setVisibility(View.INVISIBLE);

		answerIconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the right edge, unlike the wrong icon, which sits at the left.
		answerIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


		// set answer icon size
		int answerIconSize = Math.min((int) Math.min(30.0f * CheckDeviceLayout.scaledRatioByDpi(), (float) layoutParams.width), (int) Math.min(30.0f * CheckDeviceLayout.scaledRatioByDpi(), (float) layoutParams.height));

		answerIconLayoutParams.width = (int) (answerIconSize / 240.0f * 200.0f);
		answerIconLayoutParams.height = answerIconSize;

		addView(answerIcon, answerIconLayoutParams);

		// The dialog lists the answer field's text and, below it in red, the label and
		// correctAnswer, both centred.
		answerIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// set title text size
				int titleTextSize = 20;


				LinearLayout llContent = new LinearLayout(context);
				llContent.setOrientation(LinearLayout.VERTICAL);

				// set user answer text view
				TextView tvAnswer = new TextView(context);
				tvAnswer.setTextSize(titleTextSize);
				tvAnswer.setText(answer);
				LinearLayout.LayoutParams paramsUserAnswer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsUserAnswer.gravity = Gravity.CENTER_HORIZONTAL;
				llContent.addView(tvAnswer, paramsUserAnswer);


				// set correct answer text view
				TextView tvCorrectAnswer = new TextView(context);
				tvCorrectAnswer.setTextColor(Color.RED);
				tvCorrectAnswer.setTextSize(titleTextSize);
				// Utility.getString is given a key and a fallback text for the label.
				tvCorrectAnswer.setText(Utility.getString("answer", "答案") + "：" + correctAnswer);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				llContent.addView(tvCorrectAnswer, params);


				// set dialog builder, set view, postive button, event, create.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		        alertDialogBuilder.setView(llContent);
		        final AlertDialog dialog ;
			    // A null listener on the positive button keeps the default behaviour, where
			    // AlertDialog dismisses on a button press.
			    dialog = alertDialogBuilder.setPositiveButton(Utility.getString("known", "知道了"), null).create();

			    // The button's text size is set on show because AlertDialog.getButton returns null
			    // until the dialog has been shown.
			    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(20);
					}
				});
			    dialog.show();
			}
		});
	}

	@Override
	public void reScaling(int width, int height) {
		// super updates layoutParams; without the copy below, the edit field's explicit pixel
		// sizes would keep the old box size.
		super.reScaling(width, height);
		editTextLayoutParams.height = layoutParams.height;
		editTextLayoutParams.width = layoutParams.width;
	}

	@Override
	public void showHint() {
		Log.d(DEV,"showHint");
		editText.setText(this.correctAnswer);
		editText.invalidate();
		invalidate();
	}

	public void showUserAnswer(String s){
		Log.d(DEV,"showHint");
		editText.setText(s);
		editText.invalidate();
		invalidate();
	}

	@Override
	public void showColor() {
		Log.d(DEV,"showColor");
		// Clearing showHint means a later hideColor leads setColor to transparent rather than to
		// the red hint branch.
		showColor = true;
		showHint = false;
	}

	@Override
	public void showHand() {
		Log.d(DEV,"showHand");
		// Like showHint, but without invalidating the edit field itself.
		editText.setText(this.correctAnswer);
		invalidate();

	}

	@Override
	public void hideHand(){
	}

	@Override
	public void hideHint() {
		// The text is cleared only for a wrong answer in a focused field outside a group exam; a
		// correct answer or exam input stays.
		if (!correct) {
			if (editText.isFocused()) {
				if (!GroupExamHandle.getIsExam())
					editText.setText("");
			}
		}
	}

	@Override
	public void hideColor() {
		showColor = false;
	}

	@Override
	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	@Override
	public boolean getCorrect() {
		return correct;
	}

	@Override
	public void hideCorrectAnswerIcon() {

	}

	@Override
	public void showCorrectAnswerIcon() {
	}

	// verifies the entered text when the keyboard action key is pressed
	public TextView.OnEditorActionListener TextInputComplete = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Every listed action id is handled the same way; any other id skips all checks but is
			// still consumed by the return true below.
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_NONE
					|| actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_SEND
					|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {

					// Three paths follow: double-page mode with exam allowed, single-page
					// recording on, and plain checking.
					if (Config.doubleCanExam && (Main.controller.playMode == GlobalSetting.PlayMode.doublePage || Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)){

						// An odd sliceIndex reads recordStateLeft and an even one recordStateRight,
						// as the page's other interaction objects do (with TurnLeft, odd indexes
						// stand on the left).
						boolean isRight = ((sliceIndex % 2) == 1);

						boolean isRecordOn = false;
						if (isRight)
							isRecordOn = (Main.controller.recordStateLeft == GlobalSetting.RecordState.on);
						else
							isRecordOn = (Main.controller.recordStateRight == GlobalSetting.RecordState.on);

						// The record branch needs the exam-record setting, the record button, and
						// recording on for the side chosen above.
						if (Config.examinesRecord && Config.isOperationRecordBtnEnabled && isRecordOn) {

							((InteractiveProcedureSlice)Main.controller.getIndexProcedureSlice(sliceIndex)).verifyOperation(identifier, v.getText().toString());
							if (!GroupExamHandle.getIsExam()) {
								v.clearFocus();
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							} else {
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}

						} else {

							// Outside recording, the key is the tag set in initialInteraction.
							boolean isAnswerCorrect = ((InteractiveProcedureSlice)Main.controller.getIndexProcedureSlice(sliceIndex)).verifyOperation((String) v.getTag(), v.getText().toString());
							if (!GroupExamHandle.getIsExam()) {
								if (isAnswerCorrect) {
									InputMethodManager imm = (InputMethodManager) context
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
									// A correct answer makes the field unfocusable so it cannot be
									// edited again; a wrong one clears and requests focus, which
									// with select-all-on-focus highlights the text for retyping.
									v.setFocusable(false);
									v.clearFocus();
								} else {
									v.clearFocus();
									v.requestFocus();
								}
							} else {
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}

						}

					}else if (Config.examinesRecord && Config.isOperationRecordBtnEnabled && Main.controller.recordState == GlobalSetting.RecordState.on) {

						((InteractiveProcedureSlice)Main.controller.getIndexProcedureSlice(sliceIndex)).verifyOperation(identifier, v.getText().toString());
						if (!GroupExamHandle.getIsExam()) {
							v.clearFocus();
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						} else {
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}

					} else {

						boolean isAnswerCorrect = false;
						// Exam slices check through their interactiveInput member; other slices
						// are cast to InteractiveProcedureSlice and checked directly.
						if (Main.controller.getIndexProcedureSlice(sliceIndex) instanceof ExamProcedureSlice)
							isAnswerCorrect = ((ExamProcedureSlice)Main.controller.getIndexProcedureSlice(sliceIndex)).interactiveInput.verifyOperation((String) v.getTag(), v.getText().toString());
						else
							isAnswerCorrect = ((InteractiveProcedureSlice)Main.controller.getIndexProcedureSlice(sliceIndex)).verifyOperation((String) v.getTag(), v.getText().toString());

						if (!GroupExamHandle.getIsExam()) {
							if (isAnswerCorrect) {
								// Here a correct answer disables the field instead of making it
								// unfocusable, and the keyboard is not hidden.
								v.setEnabled(false);
							} else {
								v.clearFocus();
								v.requestFocus();
							}
						} else {
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}

			}
			return true;
		}
	};

	@Override
	public String getFormatterType() {
		return FormatterType;
	}

	@Override
	public void RequestLayout() {
		requestLayout();
	}

	@Override
	public String getName() {
		return Name;
	}

	@Override
	public boolean isInSide(float x, float y) {
		// Bounds are inclusive on all sides: with leftMargin 10 and width 50, any x from 10 to 60
		// counts as inside.
		if((x>= layoutParams.leftMargin && x<= layoutParams.leftMargin+layoutParams.width)
				&& ((y>= layoutParams.topMargin && y<= layoutParams.topMargin+layoutParams.height)))
			return true;
		return false;
	}

}
