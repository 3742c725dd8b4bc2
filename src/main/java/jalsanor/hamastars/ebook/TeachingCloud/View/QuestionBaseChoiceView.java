/*
 * A full-screen overlay lets the user pick an exam, then a question within it, preview the
 * question text and its numbered answers, and send the chosen question through the shared teaching
 * cloud controller. show() sizes the panel, then either asks the controller to fetch the exam list
 * or opens the exam chooser. Confirming an exam opens the question chooser, and confirming a
 * question draws it into the scroll area. The dialog callbacks and the send and reselect buttons
 * share state through selectedExamIndex, selectedQuestionIndex, questionList and the name arrays,
 * which line up by index with the controller's examList.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class QuestionBaseChoiceView extends RelativeLayout {

	private static final String DEV = "QuestionBaseChoiceView";
	private Context context = null;
	private Typeface tf = null;
	
	/**
	 * Default size only; build() replaces it with 24 on tablets or 18.5 otherwise.
	 */
	private float textSize = (float) 20;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Multiplied into margins, paddings and line heights, but divided into the buttons' parent
	 * size in setSize.
	 */
	private float scaledRatio = 1f;
	
	private ScrollView questionScrollView = null;
	private LinearLayout questionSection = null;
	/**
	 * Index into the controller's examList; it persists between dialogs, so each chooser reopens
	 * with the last choice checked.
	 */
	private int selectedExamIndex = 0;
	private int selectedQuestionIndex = 0;
	
	private LinearLayout buttonContainer = null;
	private BlackTextButton sendButton = null, reSelectButton = null, cancelButton = null;
	/**
	 * Passed unchanged to each of the three buttons' setButtonWidth.
	 */
	private int buttonWidth = 60;
	
	private ProgressDialog progressDialog = null;
	
	/*
	 * what == 0 hides the progress dialog, what == 1 shows it
	 */
	private Handler progressBarHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Any other what value is ignored; returning true marks every message as handled.
			switch(msg.what) {
			case 0:
				progressDialog.hide();
				break;
			case 1:
				progressDialog.show();
				break;
			}
			return true;
		}
	});
	
	/**
	 * The confirmed exam's "QuestionList"; null until an exam is confirmed, and read by the send
	 * button at selectedQuestionIndex.
	 */
	private ArrayList<HashMap<String, Object>> questionList = null;
	private String examName = "";
	private String[] examNameList = null;
	private String[] questionNameList = null;
	
	public QuestionBaseChoiceView(Context context, int screenWidth, int screenHeight) {
		super(context);
		
		this.context = context;
		// The stored size is used only by setSize, which the constructor does not call; show()
		// calls it.
		setScreenSize(screenWidth, screenHeight);
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/kaiu.ttf");
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(Utility.getString("onProcessing", "處理中"));
		progressDialog.setCancelable(false);
		
		build();
	}
	
	public void setScreenSize(int screenWidth, int screenHeight) {
		this.screenWidth  = screenWidth;
		this.screenHeight = screenHeight;		
	}
	
	/*
	 * Layout initialization and events setting
	 */
	private void build() {
		
		removeAllViews();
		
		setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;   // Prohibit event passing throughout
			}
		});
		
		if(Config.isTablet(context))
			textSize = (float) 24;
		else
			textSize = (float)18.5;
		
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		
	    // RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888, which
	    // suits an opaque JPEG background.
	    Bitmap bitmap16 = LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "questionBaseChoiceBG.jpg",
				Bitmap.Config.RGB_565);
		setBackgroundDrawable(new BitmapDrawable(bitmap16));
		
		questionScrollView = new ScrollView(context);
		RelativeLayout.LayoutParams rlp = new
				RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
						                    LayoutParams.WRAP_CONTENT);
		// This centred wrap-content placement lasts only until setSize replaces the scroll view's
		// layout params.
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(questionScrollView, rlp);
		
		questionSection = new LinearLayout(context);
		questionSection.setOrientation(LinearLayout.VERTICAL);
		questionScrollView.addView(questionSection);
		
		buttonContainer = new LinearLayout(context);
		rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				                               LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// For example, a scaledRatio of 2 gives a 10 px gap above the bottom edge.
		rlp.bottomMargin = (int)(5*scaledRatio);
		addView(buttonContainer, rlp);
		
		LinearLayout.LayoutParams llp =
				     new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				    		                             LayoutParams.WRAP_CONTENT);
		// The same params object is shared by all three buttons, so each gets 2*scaledRatio px on
		// its left and right.
		llp.setMargins((int)(2*scaledRatio), 0, (int)(2*scaledRatio), 0);
		
		// Buttons are added left to right as cancel, reselect, send.
		cancelButton = new BlackTextButton(context, Utility.getString("cancel", "取消"));
		cancelButton.setButtonWidth(buttonWidth);
		buttonContainer.addView(cancelButton, llp);
		
		reSelectButton = new BlackTextButton(context, Utility.getString("reselect", "重選"));
		reSelectButton.setButtonWidth(buttonWidth);
		buttonContainer.addView(reSelectButton, llp);
		
		sendButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
		sendButton.setButtonWidth(buttonWidth);
		buttonContainer.addView(sendButton, llp);
		
		/*
		 * events setting
		 */
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only hides the panel; selections and the drawn question stay for the next
				// show().
				setVisibility(View.GONE);
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards against pressing send before any exam with questions has been confirmed.
				if(questionList == null ||
					questionList.size() <= 0) {
					new ToastMsg(context, Utility.getString("noQuestion", "沒有題目"));
				}
				else {
					// QATypeID and QuestionID are read as strings and parsed, so a non-numeric
					// value throws NumberFormatException here.
					Main.controller.teachingCloudController.sendTeacherQuestion(
							Utility.intToQuestionType(
									Integer.parseInt(questionList.get(selectedQuestionIndex).get("QATypeID").toString())
							),
							Integer.parseInt(questionList.get(selectedQuestionIndex).get("QuestionID").toString()));
				}
			}
		});
		
		reSelectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(questionList == null ||
					questionList.size() == 0) {
					new ToastMsg(context, Utility.getString("noQuestion", "沒有題目"));
				}
				else {
					alertExamList();
				}
			}
		});
	}
	/*
	 * Set the size and the layout parameters of all compoonent items
	 */
	public void setSize() {
		
		// Default box: 85% of width by 80% of height, centred; on 1280x800 that is 1088x640.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)(screenWidth * 0.85),
				                                 (int)(screenHeight * 0.80f));
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// show() makes the buttons visible before calling setSize, so this branch runs only when
		// setSize is called directly after hideButtonContainer.
		if(buttonContainer.getVisibility() != View.VISIBLE) {
			if(Main.controller.teachingCloudController != null &&
					Main.controller.teachingCloudController.studentAnswerStateView != null &&
					         Main.controller.teachingCloudController.studentAnswerStateView.getVisibility() == View.VISIBLE) {
				
				// measure(0, 0) passes UNSPECIFIED specs, so the bar reports its natural height
				// without a layout pass.
				Main.controller.teachingCloudController.studentAnswerStateView.studentStateBar.measure(0, 0);
				
				// The box starts about 10% down and fills up to 90% of the height minus the bar;
				// on an 800 px screen with a 100 px bar that is 620 px tall with a 79 px top
				// margin, since 800*0.099999994 truncates to 79.
				rlp = new RelativeLayout.LayoutParams((int)(screenWidth * 0.85),
									 (int)(screenHeight * 0.90f-Main.controller.teachingCloudController.studentAnswerStateView.studentStateBar.getMeasuredHeight()));
				rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rlp.topMargin = (int)(screenHeight * 0.099999994f);
			}
			else if(Main.controller.teachingCloudController != null &&
						Main.controller.teachingCloudController.setAnswerView != null &&
						Main.controller.teachingCloudController.setAnswerView.getVisibility() == View.VISIBLE) {
				
				Main.controller.teachingCloudController.setAnswerView.answerButtonLayout.measure(0, 0);
				
				rlp = new RelativeLayout.LayoutParams((int)(screenWidth * 0.85),
						 (int)(screenHeight * 0.90f-Main.controller.teachingCloudController.setAnswerView.answerButtonLayout.getMeasuredHeight()));
				rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rlp.topMargin = (int)(screenHeight * 0.099999994f);
			}
		}
		
		questionScrollView.setLayoutParams(rlp);
		
		// Parent size is 100/scaledRatio in both orientations (66 at ratio 1.5); only the bounded
		// size differs, 80 in landscape against 100 in portrait.
		if(screenWidth > screenHeight) {
			sendButton.setParentSize((int)(100 / scaledRatio), (int)(100 / scaledRatio));
			sendButton.setParentBoundedSize((int)(100 * 0.80f), (int)(100 * 0.80f));
			reSelectButton.setParentSize((int)(100 / scaledRatio), (int)(100 / scaledRatio));
			reSelectButton.setParentBoundedSize((int)(100 * 0.80f), (int)(100 * 0.80f));
			cancelButton.setParentSize((int)(100 / scaledRatio), (int)(100 / scaledRatio));
			cancelButton.setParentBoundedSize((int)(100 * 0.80f), (int)(100 * 0.80f));
		}
		else {
			sendButton.setParentSize((int)(100 / scaledRatio), (int)(100 / scaledRatio));
			sendButton.setParentBoundedSize(100, 100);
			reSelectButton.setParentSize((int)(100 / scaledRatio), (int)(100 / scaledRatio));
			reSelectButton.setParentBoundedSize(100, 100);
			cancelButton.setParentSize((int)(100 / scaledRatio), (int)(100 / scaledRatio));
			cancelButton.setParentBoundedSize(100, 100);
		}
		
		// Called after both sizes are set so each button lays out with the new values.
		sendButton.setSize();
		reSelectButton.setSize();
		cancelButton.setSize();
	}
	/*
	 * Hide all buttons when the answer sheet is displayed
	 */
	public void hideButtonContainer() {
		// show() turns the container back on, so this must be called after show(), and setSize
		// rerun, for the answer-sheet layout to apply.
		buttonContainer.setVisibility(View.GONE);
	}
	/*
	 * Get ExamList and build it
	 */
	public void buildExamList() {
		
		// With no exams, a placeholder text replaces the content, no chooser opens, and
		// examNameList keeps any earlier value.
		if(Main.controller.teachingCloudController.examList == null ||
				Main.controller.teachingCloudController.examList.size() == 0) {
			questionSection.removeAllViews();
			questionSection.addView(getTextView("無題庫", textSize, Color.BLACK, tf));
			
			return;
		}
		
		// Names are filled in examList order so the dialog's which index maps straight back to
		// examList.
		examNameList = new String[Main.controller.teachingCloudController.examList.size()];
		for(int i = 0; i < Main.controller.teachingCloudController.examList.size(); i++) {
			examNameList[i] = Main.controller.teachingCloudController.
					                    examList.get(i).get("ExamName").toString();
		}
		alertExamList();
	}
	/*
	 * menu showing for Exam list choice
	 */
	private void alertExamList() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("歷史題庫題目");
		
		DialogInterface.OnClickListener oncl = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedExamIndex = which;
				// The question index is reset so an index from a longer, earlier list is not
				// carried into this exam.
				selectedQuestionIndex = 0;
			}
		};
		
		builder.setSingleChoiceItems(examNameList, selectedExamIndex, oncl);
		AlertMessage alert = new AlertMessage(context);
		alert.setAlertDialog(builder);
		alert.getAlertDialog().setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// buildQuestionList may reopen this chooser for an exam without questions, yet
				// setExamID still runs with the index just confirmed.
				buildQuestionList(selectedExamIndex);
				Main.controller.teachingCloudController.setAnswerView.setExamID(Main.controller.teachingCloudController.
                        examList.get(selectedExamIndex).get("ExamID").toString());
			}
		});
		// A null listener means cancel just dismisses the dialog, leaving the earlier selection
		// and content unchanged.
		alert.getAlertDialog().setNegativeButton(Utility.getString("cancelMsg", "取消"), null);
		// The dialog cannot be dismissed with back or by tapping outside; the user must press a
		// button.
		alert.getAlertDialog().setCancelable(false);
		alert.getAlertDialog().show();
	}
	/*
	 * Build the question list and show it
	 */
	private void buildQuestionList(int examIndex) {
		
		HashMap<String, Object> exam =  Main.controller.teachingCloudController.examList.get(examIndex);
		// Used as the question chooser's title and in the content header.
		examName = exam.get("ExamName").toString();
		// An exam with a missing or empty "QuestionList" sends the user back to the exam chooser,
		// which repeats until an exam with questions is chosen or the chooser is cancelled.
		questionList = (ArrayList<HashMap<String, Object>>)exam.get("QuestionList");
		// Both null and empty lists lead back to the exam chooser.
		if(questionList == null ||
				questionList.size() == 0) {
			alertExamList();
			return;
		}
		else {
			questionNameList = new String[questionList.size()];
			for(int i = 0; i < questionList.size(); i++) {
				// Names follow questionList order, so which indexes questionList directly.
				questionNameList[i] = questionList.get(i).get("QuestionName").toString();
			}
			alertQuestionList();
		}
	}
	/*
	 * Question selection menu was parepared and showed.
	 */
	private void alertQuestionList() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(examName);
		
		DialogInterface.OnClickListener oncl = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only records the tap; the question is drawn when the positive button is pressed.
				selectedQuestionIndex = which;
			}
		};
		
		builder.setSingleChoiceItems(questionNameList, selectedQuestionIndex, oncl);
		AlertMessage alert = new AlertMessage(context);
		alert.setAlertDialog(builder);
		alert.getAlertDialog().setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Draws the question at the checked index of the confirmed exam.
				showQuestionContent(examName, questionList.get(selectedQuestionIndex));
			}
		});
		alert.getAlertDialog().setNegativeButton(Utility.getString("cancelMsg", "取消"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling here returns to the exam chooser, while questionList still holds the
				// exam just confirmed.
				alertExamList();
			}
		});
		alert.getAlertDialog().setCancelable(false);
		alert.getAlertDialog().show();
	}
	/*
	 * Show the question content
	 */
	private void showQuestionContent(String examName, HashMap<String, Object> question) {
		
		// Cleared first so only one question is shown at a time.
		questionSection.removeAllViews();
		// Header and question are scaled 1.3x and 1.15x; on a tablet's 24 that is 31.2 and 27.6.
		questionSection.addView(getTextView("評量名稱：　"+examName, textSize*1.3f, Color.BLACK, tf));
		questionSection.addView(seperateLine(2));
		questionSection.addView(getTextView("題目：　"+question.get("QuestionName").toString(), textSize*1.15f, Color.BLACK, tf));
		
		// Assumes every question carries an "AnswerList"; a missing one makes the loop throw
		// NullPointerException.
		ArrayList<HashMap<String, Object>> answerList =
				(ArrayList<HashMap<String, Object>>)question.get("AnswerList");
		// Answers are indented and numbered from 1 in list order.
		for(int i = 0; i < answerList.size(); i++) {
			HashMap<String, Object> answer = answerList.get(i);
			questionSection.addView(
					getTextView("   "+(i+1)+".  "+answer.get("AnswerName").toString(), textSize, Color.BLACK, tf));
		}
		questionSection.requestLayout();
	}
	/*
	 * Show this panel
	 */
	public void show() {
		
		// Restoring the buttons before setSize makes setSize choose the default centred box.
		buttonContainer.setVisibility(View.VISIBLE);
		setSize();
		setVisibility(View.VISIBLE);
		bringToFront();
		// Only a null list triggers the fetch; an empty list goes to buildExamList, which shows
		// the placeholder.
		if(Main.controller.teachingCloudController.examList == null) {
			Main.controller.teachingCloudController.getExamListFromWebService();
		}
		else {
			buildExamList();
		}
	}
	/*
	 * Hide the panel
	 */
	public void hide() {
		// Only visibility changes; the drawn content and indices are kept.
		setVisibility(View.GONE);
	}
	
	/*
	 * Get a Textvie
	 */
	private TextView getTextView(String str, float textSize, int color, Typeface tf) {
		
		TextView tv = new TextView(context);
		tv.setText(str);
		// The one-argument setTextSize is in sp, while the padding below is in pixels.
		tv.setTextSize(textSize);
		tv.setTextColor(color);
		// Half the text size scaled by the ratio goes above and below; size 24 at ratio 1.5 gives
		// 18 px each side.
		tv.setPadding(0, (int)(textSize/2*scaledRatio), 0, (int)(textSize/2*scaledRatio));
		if(tf != null)
			tv.setTypeface(tf);
		
		return tv;
	}
	/*
	 * Get a separation line
	 */
	private RelativeLayout seperateLine(int lineSize) {
		
		RelativeLayout rl = new RelativeLayout(context);
		rl.setBackgroundColor(Color.BLACK);
		// The layout params below fix the height at lineSize*scaledRatio px, for example 3 px for
		// size 2 at ratio 1.5.
		rl.setPadding(0, (int)(textSize/2*scaledRatio), 0, (int)(textSize/2*scaledRatio));
		RelativeLayout.LayoutParams rlp = new
				     RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(lineSize*scaledRatio));
		rl.setLayoutParams(rlp);
		
		return rl;
	}
}
