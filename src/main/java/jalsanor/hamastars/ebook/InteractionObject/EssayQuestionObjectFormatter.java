/*
 * An input box for a typed answer: it lays a single-line edit field over its rectangle and sends
 * the typed text to a slice for checking when an editor action fires. The slice is the one at
 * sliceIndex, reached through Main.controller, and the text goes to verifyEssayQuestionOperation.
 * initialInteraction needs layoutParams already set, and must run before any method that uses
 * editText, such as enable/disable, setState, getRecordData, the hint methods and reScaling. The
 * field starts disabled until enableInteraction is called. Saved state travels as
 * RecordData.InputAns, and the showColor and showHint flags choose the paint color in setColor.
 */
package jalsanor.hamastars.ebook.InteractionObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.InteractiveProcedureSlice;
import jalsanor.hamastars.ebook.Record.RecordData;
import jalsanor.hamastars.ebook.WhiteBoardObject.RectangleObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class EssayQuestionObjectFormatter extends RectangleObject implements
		InteractionObject {
	final String DEV = "EssayQuestionObjectFormatter";
	public String FormatterType;
	private boolean isAnswered = false;
    public String procdureSliceType;
	public int sliceIndex;
	public int orderIndex;
	public String identifier;
	public String answer;
	public String caseJudge;
	public boolean showColor = false;
	public boolean showHint = false;
	public boolean correct = false;
	public String lastInput;
	public RelativeLayout.LayoutParams editTextLayoutParams;
	public CustomEditText editText;
	public Context context;

	public EssayQuestionObjectFormatter(Context cont) {
		super(cont);
		this.context = cont;
		this.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void setColor() {
		// showColor takes precedence over showHint; with neither set, the rectangle fill is
		// transparent.
		if (showColor) {
			paint.setColor(color);
		} else if (showHint) {
			paint.setColor(Color.RED);
		} else {
			paint.setColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void initialInteraction() {
		editTextLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		editTextLayoutParams.topMargin = 0;
		editTextLayoutParams.leftMargin = 0;
		// The MATCH_PARENT values above are overwritten with the outer box's pixel size, so the
		// field covers exactly the rectangle.
		editTextLayoutParams.height = layoutParams.height;
		editTextLayoutParams.width = layoutParams.width;
		editText = new CustomEditText(context);
		editText.setPadding(0, 0, 0, 0);
		editText.setSingleLine(true);
		editText.setSelectAllOnFocus(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Every editor action from this field goes to TextInputComplete, which runs the answer
		// check.
		editText.setOnEditorActionListener(TextInputComplete);
		// The tag is taken from identifier at this call; the non-recording branches read it back
		// with getTag, while the recording branches pass identifier directly.
		editText.setTag(identifier);
		editText.setGravity(Gravity.CENTER);
		// Input stays off until enableInteraction turns the field on.
		editText.setEnabled(false);
		this.addView(editText, editTextLayoutParams);
	}
	public TextView.OnEditorActionListener TextInputComplete = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Almost every action id is accepted, so Done, Go, Next, Send, Search or an
			// unspecified action all trigger the same check.
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_NONE
					|| actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_SEND
					|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
				// for doubleMode
				if (Config.doubleCanExam
						&& (Main.controller.playMode==GlobalSetting.PlayMode.doublePage || Main.controller.playMode==GlobalSetting.PlayMode.doublePageExam)) {
					// Odd slice indexes belong to the left page and even ones to the right, e.g.
					// sliceIndex 3 uses recordStateLeft and 4 uses recordStateRight.
					boolean isRecordLeft = sliceIndex % 2 == 1;
					// whether recording is on for this page side
					boolean isRecordOn = isRecordLeft
							? Main.controller.recordStateLeft == GlobalSetting.RecordState.on
							: Main.controller.recordStateRight == GlobalSetting.RecordState.on;
					// While recording, the answer is still sent for checking but the result is
					// ignored, and the keyboard is hidden whether or not it was correct.
					if (Config.examinesRecord
							&& Config.isOperationRecordBtnEnabled
							&& isRecordOn) {
						((InteractiveProcedureSlice) Main.controller
								.getIndexProcedureSlice(sliceIndex))
								.verifyEssayQuestionOperation(identifier,
										v.getText().toString());
						// for group exam
						if (!GroupExamHandle.getIsExam()) {
							// Outside a group exam, focus is also dropped; inside one, only the
							// keyboard is hidden.
							v.clearFocus();
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(),
									0);

						} else {
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(),
									0);
						}
					} else {
						// Without recording, the check result steers focus: a correct answer
						// closes the keyboard and makes the field unfocusable, a wrong one keeps
						// the keyboard up.
						boolean ans = ((InteractiveProcedureSlice) Main.controller
								.getIndexProcedureSlice(sliceIndex))
								.verifyEssayQuestionOperation((String) v
										.getTag(), v.getText().toString());
						// for group exam
						if (!GroupExamHandle.getIsExam()) {
							if (ans) {
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(),
										0);
								
								v.setFocusable(false);
								v.clearFocus();
							} else {
								v.clearFocus();
								// Clearing then requesting focus puts the caret back in the field,
								// and select-all-on-focus highlights the wrong text so it can be
								// retyped.
								v.requestFocus();
							}
						} else {
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(),
									0);
						}

					}
				}
				// for record
				else if (Config.examinesRecord
						&& Config.isOperationRecordBtnEnabled
						&& Main.controller.recordState==GlobalSetting.RecordState.on) {
					((InteractiveProcedureSlice) Main.controller
							.getIndexProcedureSlice(sliceIndex))
							.verifyEssayQuestionOperation(identifier,
									v.getText().toString());
					// for group exam
					if (!GroupExamHandle.getIsExam()) {
						// Single-page recording mirrors the double-page recording branch but uses
						// the controller's single recordState.
						v.clearFocus();
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					} else {
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}

				}
				// for normal mode
				else {
					// In normal mode a correct answer disables the field rather than making it
					// unfocusable, and the keyboard is not hidden here outside a group exam.
					boolean ans = ((InteractiveProcedureSlice) Main.controller
							.getIndexProcedureSlice(sliceIndex))
							.verifyEssayQuestionOperation((String) v.getTag(),
									v.getText().toString());
					// for group exam
					if (!GroupExamHandle.getIsExam()) {
						if (ans) {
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
			// Returning true consumes every action, including ones not in the list above.
			return true;
		}
	};

	@Override
	public void setState(RecordData record) {
		// Restoring a record replaces the field text and forces black text.
		editText.setText(record.InputAns);
		editText.setTextColor(Color.BLACK);
		Log.d("record", "setAnswer");
		this.invalidate();

	}

	@Override
	public RecordData getRecordData() {
		RecordData record = new RecordData();
		// Only the typed text is captured; flags such as correct or isAnswered are not stored in
		// the record.
		record.InputAns = editText.getText().toString();
		return record;
	}

	@Override
	public void showPosition(Canvas canvas) {
		// The dark gray 1.5-pixel outline marks the box's position only while the answer color is
		// not shown.
		if (!showColor) {
			Paint showpaint = new Paint();
			showpaint.setColor(Color.DKGRAY);
			showpaint.setStyle(Paint.Style.STROKE);
			showpaint.setStrokeWidth(1.5f);
			Rect rect = new Rect(0, 0, layoutParams.width, layoutParams.height);
			canvas.drawRect(rect, showpaint);
		}
	}

	@Override
	public void enableInteraction() {
		DebugMessage.functionLog(DEV, "enableInteraction");
		this.editText.setEnabled(true);
		this.editText.requestLayout();

	}

	@Override
	public void disableInteraction() {
		DebugMessage.functionLog(DEV, "disableInteraction");
		this.editText.setEnabled(false);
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
	public RelativeLayout.LayoutParams getTheLayoutParams() {
		return layoutParams;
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
		// Both edges are inclusive, e.g. leftMargin 100 and width 50 accept x from 100 through
		// 150.
		if (x >= layoutParams.leftMargin
				&& x <= (layoutParams.leftMargin + layoutParams.width)
				&& y >= layoutParams.topMargin
				&& y <= (layoutParams.topMargin + layoutParams.height)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void parseXml() {
		super.parseXml();
		// Answer and IsCaseSensitive are optional and are read only when present, while Identifier
		// is read without a containsKey check.
		if (attributeDictionary.containsKey("Answer"))
			answer = attributeDictionary.get("Answer").toString();
		identifier = attributeDictionary.get("Identifier").toString();
		if (attributeDictionary.containsKey("IsCaseSensitive"))
			caseJudge = attributeDictionary.get("IsCaseSensitive").toString();
	}

	@Override
	public void replyPicture() {
		
	}

	@Override
	public void showHint() {
		Log.d("EssayQuestionObjectFormatter", "showHint");
		// The expected answer is written into the field as the hint; answer stays null if the XML
		// had no Answer attribute.
		this.editText.setText(answer);
		this.editText.invalidate();
		this.invalidate();

	}

	@Override
	public void showColor() {
		Log.d("EssayQuestionObjectFormatter", "showColor");
		// Clearing showHint here leaves setColor with the stored color rather than red.
		showColor = true;
		showHint = false;
	}

	@Override
	public void showHand() {
		Log.d("EssayQuestionObjectFormatter", "showHand");
		// Like showHint, this fills the field with the answer, but it only invalidates this view
		// and not the field.
		this.editText.setText(answer);
		this.invalidate();
	}

	@Override
	public void hideHand() {

	}

	@Override
	public void hideHint() {
		// The hint text is cleared only when the question is not yet correct and the user is not
		// typing, so a correct entry or one in progress is kept.
		if (!correct && !editText.isFocused()) {
			this.editText.setText("");
		}
	}

	@Override
	public void hideColor() {
		showColor = false;
	}

	@Override
	public void showCorrectIcon() {

	}

	@Override
	public void hideCorrectIcon() {

	}

	@Override
	public Point getCenter() {
		return null;
	}

	

	@Override
	public void showCorrectAnswerIcon() {
		
	}

	@Override
	public void hideCorrectAnswerIcon() {
		
	}

	

	@Override
	public void showWrongIcon() {
		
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
	public void reScaling(int width, int height) {
		super.reScaling(width, height);
		// The field is resized after the superclass recomputes layoutParams, so it keeps matching
		// the rescaled box.
		editTextLayoutParams.height = layoutParams.height;
		editTextLayoutParams.width = layoutParams.width;
	}

	@Override
	public String getFormatterType() {
		return FormatterType;
	}

	@Override
	public void setAnswered(boolean isAnswered) {
		// The flag is only stored here and read back through getAnswered; nothing in this class
		// sets it on its own.
		this.isAnswered = isAnswered;
		
	}

	@Override
	public boolean getAnswered() {
		return isAnswered;
	}
}
