/*
 * Shows a full-screen answer overlay for a teaching-cloud question and submits the chosen answer.
 * The upper area shows either a question bitmap or text built from the controller's exam list, and
 * a bottom bar holds answer buttons 1 to 6, O, X and a confirm button. Call build first, then
 * setScreenSize, then show: show resets selections, picks which buttons fit the question type and
 * sizes the layout. send joins the selected buttons into a comma list and uploads it through
 * Qaservice as a teacher's correct answer or a student's answer. The result handlers hide the
 * overlay and, when TinCan recording is on, upload a quiz record.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.TinCan.QuizzeJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.WebViewForAlertInform;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.AnswerButton;

public class SetAnswerView extends RelativeLayout {
	private final static String TAG = "SetAnswerView";
	
	/**
	 * Set only by setScreenSize. setSize divides screenWidth into seven columns and gives the
	 * question area screenHeight minus the answer bar height, so both values must be set before
	 * show.
	 */
	private int screenWidth = 0, screenHeight = 0;
	private Context context = null;

	private boolean isTeacher = false;
	private Typeface tf = null;
	/**
	 * Multiplier from CheckDeviceLayout for the paddings and line thickness made in seperateLine
	 * and getTextView; build reads it again on each call.
	 */
	private float scaledRatio = 1;
	/**
	 * Blocks repeat submissions. send clears it when an upload starts, and show or a failure
	 * result in either upload handler sets it back.
	 */
	private boolean isSendEnabled = true;

	//answer
	private HorizontalScrollView answerButtonLayoutHScrollView = null;
	public GridLayout answerButtonLayout = null;
	
	private RelativeLayout questionImage = null;
	private Bitmap questionBitmap = null;
	
	private ScrollView questionBoardScrollView = null;
    private HorizontalScrollView questionBoardHScrollView = null;
    private String examID="";
    /**
     * A value of -1 selects image mode, where the question is shown as a bitmap with no text. Any
     * other value makes setSize lay out text content, and makes the upload handlers record this ID
     * directly instead of asking the server for the current exam ID.
     */
    private int examQuestionID=-1;
    private ScrollView questionContentScrollView = null;
	private LinearLayout questionContent = null;
	
	private AnswerButton sendButton = null;
	private AnswerButton answerO = null, answerX = null;
	private AnswerButton answer1 = null, answer2 = null, answer3 = null, answer4 = null, answer5 = null, answer6= null;
	/**
	 * answerButtonCreation fills this in build order: indexes 0-5 hold buttons 1-6, index 6 holds
	 * O and index 7 holds X. send and upLoadTinCanRecode turn these indexes into answer values, so
	 * the order must stay fixed. Each button's tag holds its Boolean selection state.
	 */
	private ArrayList<AnswerButton> answerButtonArray = null;
	private float buttonTextSize = 20;
	
	private GlobalSetting.QuestionType questionType = GlobalSetting.QuestionType.singleChoice;
	/**
	 * UTC timestamp that setIsTeacher sets for students. While it is empty, upLoadTinCanRecode
	 * builds its record without a start time.
	 */
	private String startTime = "";
	
	public SetAnswerView(Context context){
		super(context);
		this.context = context;
		answerButtonArray = new ArrayList<AnswerButton>();
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/kaiu.ttf");
	}
	
	public void setScreenSize(int screenWidth, int screenHeight){
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}
	
	/**
	 * Creates the whole view tree from scratch. It must run before setSize, show,
	 * setQuestionBitmap or setExamQuestion, because they use the views made here. Clearing
	 * answerButtonArray keeps a rebuild from keeping stale buttons.
	 */
	public void build(){
		this.removeAllViews();
		// Returning true consumes every touch on the overlay, so views underneath get none; show
		// replaces this listener for each mode.
		this.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		answerButtonArray.clear();
		
	    // The question area nests a vertical ScrollView, a HorizontalScrollView and questionImage,
	    // whose background is the question bitmap. A centered ScrollView holding a vertical
	    // LinearLayout carries text questions. Scrolling in both directions lets a bitmap larger
	    // than the area be panned.
	    this.questionBoardScrollView = new ScrollView(context);
	    this.questionBoardScrollView.setBackgroundColor(Color.WHITE);
	    this.addView(this.questionBoardScrollView);

	    this.questionBoardHScrollView = new HorizontalScrollView(context);
	    this.questionBoardScrollView.addView(this.questionBoardHScrollView,new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT));
	    
	    this.questionImage = new RelativeLayout(context);
	    this.questionBoardHScrollView.addView(this.questionImage);
	    
	    this.questionContentScrollView = new ScrollView(context); 
	    RelativeLayout.LayoutParams questionContentSVLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    questionContentSVLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	    this.questionImage.addView(this.questionContentScrollView, questionContentSVLayoutParams);
	    
	    this.questionContent = new LinearLayout(context);
	    this.questionContent.setOrientation(LinearLayout.VERTICAL);
	    this.questionContentScrollView.addView(this.questionContent);

		// The answer bar is pinned to the bottom and scrolls sideways when the grid is wider than
		// the screen.
		this.answerButtonLayoutHScrollView = new HorizontalScrollView(context);
		RelativeLayout.LayoutParams answerLayoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		answerLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.answerButtonLayoutHScrollView.setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("answerButton" + File.separator + "buttonContainerBg.png", Bitmap.Config.ARGB_8888)));
		this.addView(this.answerButtonLayoutHScrollView, answerLayoutLayoutParams);
			
		this.answerButtonLayout = new GridLayout(context);			
		FrameLayout.LayoutParams answerButtonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		this.answerButtonLayoutHScrollView.addView(this.answerButtonLayout, answerButtonLayoutParams);
			
		answer1 = new AnswerButton(context);
		answer1.build("answerButton" + File.separator + "answerButtonLeftOff.png", "answerButton" + File.separator + "answerButtonMiddleOff.png", "answerButton" + File.separator + "answerButtonRight1Off.png");
		answer1.setOnImage("answerButton" + File.separator + "answerButtonLeftOn.png", "answerButton" + File.separator + "answerButtonMiddleOn.png", "answerButton" + File.separator + "answerButtonRight1On.png");
		// All buttons sit in row 0, and the numbered buttons take columns 0 to 5, one each.
		GridLayout.LayoutParams answerButtonLayoutParams1 = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0));
		answerButtonCreation(answer1, "1", answerButtonLayoutParams1);
		
		answer2 = new AnswerButton(context);
		answer2.build("answerButton" + File.separator + "answerButtonLeftOff.png", "answerButton" + File.separator + "answerButtonMiddleOff.png", "answerButton" + File.separator + "answerButtonRight2Off.png");
		answer2.setOnImage("answerButton" + File.separator + "answerButtonLeftOn.png", "answerButton" + File.separator + "answerButtonMiddleOn.png", "answerButton" + File.separator + "answerButtonRight2On.png");
		GridLayout.LayoutParams answerButtonLayoutParams2 = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(1));
		answerButtonCreation(answer2, "2", answerButtonLayoutParams2);
		
		answer3 = new AnswerButton(context);
		answer3.build("answerButton" + File.separator + "answerButtonLeftOff.png", "answerButton" + File.separator + "answerButtonMiddleOff.png", "answerButton" + File.separator + "answerButtonRight3Off.png");
		answer3.setOnImage("answerButton" + File.separator + "answerButtonLeftOn.png", "answerButton" + File.separator + "answerButtonMiddleOn.png", "answerButton" + File.separator + "answerButtonRight3On.png");
		GridLayout.LayoutParams answerButtonLayoutParams3 = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(2));
		answerButtonCreation(answer3, "3", answerButtonLayoutParams3);
			
		answer4 = new AnswerButton(context);
		answer4.build("answerButton" + File.separator + "answerButtonLeftOff.png", "answerButton" + File.separator + "answerButtonMiddleOff.png", "answerButton" + File.separator + "answerButtonRight4Off.png");
		answer4.setOnImage("answerButton" + File.separator + "answerButtonLeftOn.png", "answerButton" + File.separator + "answerButtonMiddleOn.png", "answerButton" + File.separator + "answerButtonRight4On.png");
		GridLayout.LayoutParams answerButtonLayoutParams4 = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(3));
		answerButtonCreation(answer4, "4", answerButtonLayoutParams4);
		
		answer5 = new AnswerButton(context);
		answer5.build("answerButton" + File.separator + "answerButtonLeftOff.png", "answerButton" + File.separator + "answerButtonMiddleOff.png", "answerButton" + File.separator + "answerButtonRight5Off.png");
		answer5.setOnImage("answerButton" + File.separator + "answerButtonLeftOn.png", "answerButton" + File.separator + "answerButtonMiddleOn.png", "answerButton" + File.separator + "answerButtonRight5On.png");
		GridLayout.LayoutParams answerButtonLayoutParams5 = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(4));
		answerButtonCreation(answer5, "5", answerButtonLayoutParams5);
		
		answer6 = new AnswerButton(context);
		answer6.build("answerButton" + File.separator + "answerButtonLeftOff.png", "answerButton" + File.separator + "answerButtonMiddleOff.png", "answerButton" + File.separator + "answerButtonRight6Off.png");
		answer6.setOnImage("answerButton" + File.separator + "answerButtonLeftOn.png", "answerButton" + File.separator + "answerButtonMiddleOn.png", "answerButton" + File.separator + "answerButtonRight6On.png");
		GridLayout.LayoutParams answerButtonLayoutParams6 = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(5));
		answerButtonCreation(answer6, "6", answerButtonLayoutParams6);
		
		answerO = new AnswerButton(context);
		answerO.build("answerButton" + File.separator + "answerButtonLeftOff.png", "answerButton" + File.separator + "answerButtonMiddleOff.png", "answerButton" + File.separator + "answerButtonRightOff.png");
		answerO.setOnImage("answerButton" + File.separator + "answerButtonLeftOn.png", "answerButton" + File.separator + "answerButtonMiddleOn.png", "answerButton" + File.separator + "answerButtonRightOn.png");
		// O spans columns 0-2 and X spans columns 3-5, the same cells as the numbered buttons.
		// show hides whichever set does not fit the question type, so the two sets never show at
		// once.
		GridLayout.LayoutParams answerButtonLayoutParamsO = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0, 3));
		answerButtonCreation(answerO, "O", answerButtonLayoutParamsO);
		
		answerX = new AnswerButton(context);
		answerX.build("answerButton" + File.separator + "answerButtonLeftOff.png", "answerButton" + File.separator + "answerButtonMiddleOff.png", "answerButton" + File.separator + "answerButtonRightOff.png");
		answerX.setOnImage("answerButton" + File.separator + "answerButtonLeftOn.png", "answerButton" + File.separator + "answerButtonMiddleOn.png", "answerButton" + File.separator + "answerButtonRightOn.png");
		GridLayout.LayoutParams answerButtonLayoutParamsX = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(3, 3));
		answerButtonCreation(answerX, "X", answerButtonLayoutParamsX);
		
		this.sendButton = new AnswerButton(context);
		this.sendButton.build("answerButton" + File.separator + "answerButtonConfirmLeft.png", "answerButton" + File.separator + "answerButtonConfirmMiddle.png", "answerButton" + File.separator +  "answerButtonConfirmRight.png");			
		this.sendButton.getButtonText().setTextColor(Color.WHITE);
		this.sendButton.getButtonText().setText(Utility.getString("okMsg","確定"));
		this.sendButton.getButtonText().setTextSize(buttonTextSize);

		// Confirm sits in column 6 and is not added to answerButtonArray, so show never hides it
		// and send never counts it as an answer.
		GridLayout.LayoutParams confirmButtonLayoutParams = new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(6));
		this.answerButtonLayout.addView(this.sendButton, confirmButtonLayoutParams);
		this.sendButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}
	
	public void setSize(){
		// Example: with screenWidth 1400 each column is 200. The numbered buttons are 200 each, O
		// and X are 600 each to cover three numbered cells, and send is 200, for 1400 in total.
		int width = screenWidth / 7;
		answer1.setButtonWidth(width);
		answer2.setButtonWidth(width);
		answer3.setButtonWidth(width);
		answer4.setButtonWidth(width);
		answer5.setButtonWidth(width);
		answer6.setButtonWidth(width);
				
		answerO.setButtonWidth(width * 3);
		answerX.setButtonWidth(width * 3);
		
		sendButton.setButtonWidth(width);

		// measure(0, 0) passes UNSPECIFIED specs, so the grid reports its natural height after the
		// width changes. The question area takes the rest; for example, a 900 high screen with a
		// 120 high bar leaves 780.
		answerButtonLayout.measure(0, 0);
		int answerLayoutHeight = answerButtonLayout.getMeasuredHeight();
		RelativeLayout.LayoutParams questionLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight - answerLayoutHeight);
		questionBoardScrollView.setLayoutParams(questionLayoutParams);
		if(this.examQuestionID==-1){
            float ratioW = 1.f;
            float ratioH = 1.f;
            // The larger of the two ratios is used, so the image covers the whole area and the
            // overflow scrolls. Example: area 1000x600 and bitmap 500x500 give ratioW 2 and ratioH
            // 1.2; 2 is used, so the layout is 1000x1000 with 400 extra to scroll vertically. With
            // no bitmap the size stays as it is.
            if(this.questionBitmap != null){
                ratioW = (float)questionBoardScrollView.getLayoutParams().width / this.questionBitmap.getWidth();
                ratioH = (float)questionBoardScrollView.getLayoutParams().height / this.questionBitmap.getHeight();

                ratioW = ratioW > ratioH ? ratioW : ratioH;
                questionImage.getLayoutParams().width =(int)(this.questionBitmap.getWidth() * ratioW);
                questionImage.getLayoutParams().height=(int)(this.questionBitmap.getHeight() * ratioW);
            }
        }
        else{

            // Text mode: the question layer fills the visible area, and the centered content block
            // is 85% of its width and 80% of its height.
            questionImage.getLayoutParams().width =screenWidth;
            questionImage.getLayoutParams().height=questionBoardScrollView.getLayoutParams().height;
            questionContentScrollView.getLayoutParams().width = (int)(screenWidth*0.85);
            questionContentScrollView.getLayoutParams().height= (int)(questionBoardScrollView.getLayoutParams().height *0.8);
        }
	}
	
	/**
	 * Sets the label, routes clicks to answerSelected and adds the button to the grid and to
	 * answerButtonArray. The order of calls in build fixes each button's array index.
	 */
	private void answerButtonCreation(AnswerButton button, String show, GridLayout.LayoutParams layoutParams){
		button.getButtonText().setTextColor(Color.BLACK);
		button.getButtonText().setText(show);
		button.getButtonText().setTextSize(buttonTextSize);
		
		button.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				answerSelected((AnswerButton)v);
			}
		});

		this.answerButtonLayout.addView(button, layoutParams);
		this.answerButtonArray.add(button);		
	}
	
	/**
	 * For O/X and single-choice questions, every other selected button is cleared before the
	 * toggle, so at most one stays selected. Multiple-choice toggles only the clicked button.
	 * Clicking a selected button deselects it, and if nothing is left selected send shows the
	 * no-answer toast. Tags are read here, so show must have set them first.
	 */
	private void answerSelected(AnswerButton button){
		if(this.questionType.equals(GlobalSetting.QuestionType.ox) || this.questionType.equals(GlobalSetting.QuestionType.singleChoice)){
			for(int i = 0; i < answerButtonArray.size(); i ++){
				if(!button.equals(answerButtonArray.get(i)) && answerButtonArray.get(i).getTag().equals(true)){
					answerButtonArray.get(i).setTag(false);
					answerButtonArray.get(i).setOff();
				}
			}
		}
		
		if(button.getTag().equals(true)){
			button.setTag(false);
			button.setOff();
		}
		else{
			button.setTag(true);
			button.setOn();
		}
	}	
	
	/**
	 * Only students get a start time, formatted as a UTC string ending in Z. A teacher call leaves
	 * any earlier value in place.
	 */
	public void setIsTeacher(boolean isTeacher){
		this.isTeacher = isTeacher;
		if(!this.isTeacher){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			startTime = df.format(new Date(System.currentTimeMillis()));
		}
	}
	
	public void setQuestionType(GlobalSetting.QuestionType questionType){
		this.questionType = questionType;
	}
	
	/**
	 * Needs examQuestionID to be set first. It searches examList, where each exam holds a
	 * QuestionList and each question an AnswerList, for a matching QuestionID. On a match it
	 * stores the exam ID, switches the question type from QATypeID and rebuilds questionContent
	 * with the exam name, a separator line, the question name and the numbered answers.
	 */
	public void setExamQuestion(){
		// Tablets get larger text; the exam name is drawn at 1.3 times this size and the question
		// at 1.15 times.
		float textSize = 18.5f;
		if(Config.isTablet(context)){
			textSize = 24;
		}
		else{
			textSize = 18.5f;
		}

        List<HashMap<String, Object>> examList = Main.controller.teachingCloudController.examList;
        List<HashMap<String, Object>> questionList=null;
        List<HashMap<String, Object>> answerList=null;
        for(int i = 0; i < examList.size(); i ++) {
            questionList = (List<HashMap<String, Object>>) examList.get(i).get("QuestionList");
            for(int j = 0; j < questionList.size(); j ++) {
                if(Integer.parseInt(questionList.get(j).get("QuestionID").toString()) == this.examQuestionID){
                    this.examID = examList.get(i).get("ExamID").toString();
                    answerList = (List<HashMap<String, Object>>) questionList.get(j).get("AnswerList");

                    String examName = examList.get(i).get("ExamName").toString();
                    this.setQuestionType(Utility.intToQuestionType(Integer.parseInt(questionList.get(j).get("QATypeID").toString())));

                    questionContent.removeAllViews();
                    questionContent.addView(getTextView("評量名稱：　" + examName, textSize*1.3f, Color.BLACK, this.tf));
                    questionContent.addView(seperateLine(2, textSize));
                    questionContent.addView(getTextView("題目：　" + questionList.get(j).get("QuestionName").toString(), textSize*1.15f, Color.BLACK, this.tf));

                    for(int k = 0 ; k < answerList.size();k++){
                        HashMap<String, Object> answerContent = answerList.get(k);
                        // Answers are numbered from 1, the same numbering the answer buttons use.
                        questionContent.addView(getTextView("   " + (k+1) +".  "+ answerContent.get("AnswerName").toString(), textSize, Color.BLACK, this.tf));
                    }

                    // Setting i past the end and then breaking leaves both loops after the first
                    // match. With no match, the content and the question type stay unchanged.
                    i = examList.size();
                    break;
                }
            }
        }
	}
	
	/**
	 * Question type decides visibility: ox shows only O and X, single and multiple choice show
	 * only 1-6, and any other type shows all eight.
	 */
	private boolean isButtonEnabled(AnswerButton button){
		if(this.questionType.equals(GlobalSetting.QuestionType.ox)){
			if(button.equals(this.answerO) || button.equals(this.answerX)){
				return true;
			}
			else{
				return false;
			}
		}
		else if(this.questionType.equals(GlobalSetting.QuestionType.singleChoice) || this.questionType.equals(GlobalSetting.QuestionType.multipleChoice)){

			if(button.equals(this.answerO) || button.equals(this.answerX)){
				return false;
			}
			else{
				return true;
			}
		}
		
		return true;
	}
	
	/**
	 * Needs build to have run. setSize later scales the layout from this bitmap's width and
	 * height.
	 */
	public void setQuestionBitmap(Bitmap bitmap){
		this.questionBitmap = bitmap;
		this.questionImage.setBackgroundDrawable(new BitmapDrawable(this.questionBitmap));
	}
	
	public void setExamQuestionID(int questionID){
		this.examQuestionID = questionID;
	}
    public void setExamID(String examID){
        this.examID=examID;
    }


	public void hide(){	
		this.setVisibility(View.GONE);
	}
	
	/**
	 * Resets every selection, then sets button visibility for the current question type. Image
	 * mode shows the board and consumes touches. For an exam question, a teacher gets no board and
	 * a listener returning false, so the overlay itself stops consuming touches, while a student
	 * sees the text board. A teacher's content is emptied, but a student's content from
	 * setExamQuestion is kept. The view then recomputes sizes, re-enables send and moves to the
	 * front.
	 */
	public void show(){
		
		for(int i = 0; i < answerButtonArray.size(); i ++){
			answerButtonArray.get(i).setTag(false);
			answerButtonArray.get(i).setOff();
			if(!isButtonEnabled(answerButtonArray.get(i))){
				answerButtonArray.get(i).setVisibility(View.GONE);
			}
			else{
				answerButtonArray.get(i).setVisibility(View.VISIBLE);
			}
		}
		if(this.examQuestionID == -1){
            questionContent.removeAllViews();
			questionBoardScrollView.setVisibility(View.VISIBLE);
			this.setOnTouchListener(new OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent arg1) {
					return true;
				}
			});
		}
		else{
			if(isTeacher){
                questionContent.removeAllViews();
				questionBoardScrollView.setVisibility(View.GONE);
				this.setOnTouchListener(new OnTouchListener() {				
					@Override
					public boolean onTouch(View v, MotionEvent arg1) {
						return false;
					}
				});
			}
			else{
				questionBoardScrollView.setVisibility(View.VISIBLE);
				this.setOnTouchListener(new OnTouchListener() {				
					@Override
					public boolean onTouch(View v, MotionEvent arg1) {
						return true;
					}
				});
			}			
		}
		this.setSize();
		this.isSendEnabled = true;
		this.setVisibility(View.VISIBLE);
		this.bringToFront();
	}
	
	/**
	 * Runs only when Config.TinCanRecode is set, creating the shared uploader on Main.controller
	 * if there is none. The question type becomes typeCode 2, 1 or 3, or 0 for any other type.
	 * Selected indexes 0-5 become "1"-"6", 6 becomes "o" and 7 becomes "x", so selecting O alone
	 * gives ["o"].
	 */
	private void upLoadTinCanRecode(String actionType,String examID,String questionID){
		ArrayList<String> answer = new ArrayList<String>();
		
		if(Config.TinCanRecode){
			if(Main.controller.tinCanUpLoader == null){
				Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
			}
			
			int typeCode = 0;
			if(this.questionType == GlobalSetting.QuestionType.multipleChoice){
				typeCode = 2;
			}
			else if(this.questionType == GlobalSetting.QuestionType.singleChoice){
				typeCode = 1;
			}
			else if(this.questionType == GlobalSetting.QuestionType.ox){
				typeCode = 3;
			}
			else{
				typeCode = 0;
			}
			
			for(int i = 0 ; i < answerButtonArray.size(); i ++){
				if(answerButtonArray.get(i).getTag().equals(true)){
					if(i == 6 ){
						answer.add("o");
					}
					else if(i == 7){
						answer.add("x");
					}
					else{
						answer.add(""+(i+1));
					}
				}
			}

            QuizzeJsonObject quizzeJsonObject=null;
			// The start time is included only when setIsTeacher recorded one for a student.
			if(this.startTime.equals("")){
                quizzeJsonObject = new QuizzeJsonObject(this.questionType.toString(),typeCode,answer,examID,questionID);
			}
			else{
                quizzeJsonObject = new QuizzeJsonObject(this.questionType.toString(),typeCode,answer,examID,questionID,this.startTime);
			}
			Main.controller.tinCanUpLoader.upLoadRecode(actionType, quizzeJsonObject);
		}
	}
	
	/**
	 * Builds a comma list of the 1-based indexes of the selected buttons; for example, 2 and 5
	 * give "2,5," and then "2,5". Because index plus one is used here, O is sent as 7 and X as 8.
	 */
	private void send(){
		String answer = "";
		for(int i = 0; i < answerButtonArray.size(); i ++){
			if(answerButtonArray.get(i).getTag().equals(true)){
				answer += (i + 1) + ",";
			}
		}
		
		if(answer.length() > 1 && answer.endsWith(",")){
			answer = answer.substring(0, answer.length() - 1);
		}
		

		DebugMessage.informationLog(TAG, "send", "答案字串: " + answer);
		// With nothing selected this shows a toast and returns before the send guard is touched,
		// so the user can pick an answer and try again.
		if(answer.length() == 0){
			new ToastMsg(context, Utility.getString("noAnswer","未作答"));
			return;
		}
		
		if(!isSendEnabled){
			return;
		}
		
		isSendEnabled = false;
		
		// Derives the book identifier: trailing slashes are removed, the last path segment is kept
		// and ".apa" is appended, so "/data/books/math01/" becomes "math01.apa". Both upload
		// handlers repeat the same steps.
		String filePath = Config.getTargetDirectoryPath();
		while(filePath.endsWith("/")){
			filePath = filePath.substring(0, filePath.length() - 1);			
		}
		

		filePath = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
		filePath = filePath + ".apa";
		
		Qaservice qaservice = new Qaservice(context);
		// A logged-in teacher uploads the correct answer for the chosen class and needs a class
		// ID, and a student uploads their own answer. Without a login, the answer goes up as a
		// correct answer with class -1. Results arrive on the handlers below.
		if(GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.None){
			if(isTeacher){//Teacher Upload
				if(GlobalSetting.teachingCloudClassID == -1){
					new ToastMsg(context, "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級");
				}
				else{
					qaservice.uploadCorrectAnswer(GlobalSetting.Account, GlobalSetting.PassWord, filePath.toString(), answer,GlobalSetting.teachingCloudClassID, teacherUploadAnswerResultHandler);
				}
			}
			else{//Student Upload
				qaservice.uploadStudentAnswer(GlobalSetting.Account, GlobalSetting.PassWord, filePath.toString(), answer, studentUploadAnswerResultHandler);
			}
		}
		else{
			qaservice.uploadCorrectAnswer(GlobalSetting.Account, GlobalSetting.PassWord, filePath.toString(), answer,-1, teacherUploadAnswerResultHandler);
		}
	}
	
	/**
	 * Built with Handler(Callback), so it runs on the looper of the thread that creates this view.
	 * what 0 reports failure and re-enables send. what 1 hides this overlay, runs replyResult,
	 * hides the choice view and, in teaching-cloud mode only, the lesson answer view.
	 */
	private Handler teacherUploadAnswerResultHandler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {
			
			if(msg.what == 0){
				new ToastMsg(context, Utility.getString("announceAnswerFail", "公布答案失敗"));
				isSendEnabled = true;
			}
			else if(msg.what == 1){
				hide();
                Main.controller.toolBarButtonClickFunction.replyResult();
				if(Main.controller.teachingCloudController.questionBaseChoiceView != null){
					Main.controller.teachingCloudController.questionBaseChoiceView.hide();
				}

                //判斷若為教學雲則組件也要隱藏
                if(Config.isTeachingCloud) {
                    if(Main.controller.lesssonAnswerView != null && Main.controller.lesssonAnswerView.getVisibility() == View.VISIBLE) {
                        Main.controller.lesssonAnswerView.setVisibility(View.GONE);
                    }
                }
				new ToastMsg(context, Utility.getString("announceAnswerSuccess", "已公布答案"));
				if(Config.TinCanRecode){
					Qaservice qaservice = new Qaservice(context);
					String filePath = Config.getTargetDirectoryPath();
					while(filePath.endsWith("/")){
						filePath = filePath.substring(0, filePath.length() - 1);			
					}
					
					filePath = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
					filePath = filePath + ".apa";
					
					// Image-mode questions have no question ID here, so the current exam ID is
					// fetched and recorded through teacherGetExamIDHandler; otherwise the stored
					// exam and question IDs are recorded directly.
					if (examQuestionID==-1)
						qaservice.GetCurrentExamID(GlobalSetting.Account, GlobalSetting.PassWord, filePath.toString(),GlobalSetting.teachingCloudClassID, teacherGetExamIDHandler);
					else
						upLoadTinCanRecode("QuizPublish", examID, String.valueOf(examQuestionID));
				}
			}
	
			return true;
		}
	});

	/**
	 * Failure is only logged. On success the returned msg.obj is passed as both the exam ID and
	 * the question ID of a QuizPublish record.
	 */
	private Handler teacherGetExamIDHandler= new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					DebugMessage.errorLog(TAG,"getExamIDHandler" ,"Get examid fail !!");
					break;
				case 1:
					upLoadTinCanRecode("QuizPublish", msg.obj.toString(), msg.obj.toString());
					break;
			}
		};
	};


	/**
	 * Works like the teacher handler, but it always hides a visible lesson answer view and, on
	 * success, sends "Ans:" plus the account through WebViewForAlertInform. Its TinCan records use
	 * the QuizAnswer action.
	 */
	private Handler studentUploadAnswerResultHandler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {
			
			if(msg.what == 0){
				new ToastMsg(context, Utility.getString("uploadAnswerFail", "作答失敗"));
				isSendEnabled = true;
			}
			else if(msg.what == 1){
				hide();
				if(Main.controller.teachingCloudController.questionBaseChoiceView != null){
					Main.controller.teachingCloudController.questionBaseChoiceView.hide();
				}

                if(Main.controller.lesssonAnswerView != null && Main.controller.lesssonAnswerView.getVisibility() == View.VISIBLE) {
                    Main.controller.lesssonAnswerView.setVisibility(View.GONE);
                }

				new ToastMsg(context, Utility.getString("uploadAnswerSuccess", "作答成功"));
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("MsgType", "Ans");
				data.put("ClassID", GlobalSetting.teachingCloudClassID);
				data.put("Account", GlobalSetting.Account);
				WebViewForAlertInform.getSelf(context).sendInform("Ans:" + GlobalSetting.Account);
				if(Config.TinCanRecode){
					Qaservice qaservice = new Qaservice(context);

					String filePath = Config.getTargetDirectoryPath();
					while(filePath.endsWith("/")){
						filePath = filePath.substring(0, filePath.length() - 1);			
					}
					
					filePath = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
					filePath = filePath + ".apa";
					
					if (examQuestionID==-1)
						qaservice.GetCurrentExamID(GlobalSetting.Account, GlobalSetting.PassWord, filePath.toString(),GlobalSetting.teachingCloudClassID, studentGetExamIDHandler);
					else
						upLoadTinCanRecode("QuizAnswer", examID, String.valueOf(examQuestionID));
				}
			}
	
			return true;
		}
	});
	
	/**
	 * Student counterpart of teacherGetExamIDHandler: the returned msg.obj fills both IDs of a
	 * QuizAnswer record, and failure is only logged.
	 */
	private Handler studentGetExamIDHandler= new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					DebugMessage.errorLog(TAG,"getExamIDHandler" ,"Get examid fail !!");
					break;
				case 1:
					upLoadTinCanRecode("QuizAnswer", msg.obj.toString(), msg.obj.toString());
					break;
			}
		};
	};
	
	/**
	 * Makes a black bar strokeWidth times scaledRatio tall that spans the parent width; for
	 * example, 2 at a ratio of 1.5 gives 3 pixels. Its vertical padding is half the text size,
	 * scaled.
	 */
	private RelativeLayout seperateLine(int strokeWidth,float textSize){
		RelativeLayout line = new RelativeLayout(context);
		line.setBackgroundColor(Color.BLACK);
		line.setPadding(0, (int)((textSize / 2f) * this.scaledRatio), 0, (int)((textSize / 2f) * this.scaledRatio));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)((float)strokeWidth * this.scaledRatio));
		line.setLayoutParams(layoutParams);
		return line;
	}
	
	/**
	 * setTextSize takes the size in scaled pixels. Top and bottom padding are each half the text
	 * size times scaledRatio, so 24 at ratio 1 gives 12. The typeface is applied only when it is
	 * non-null; otherwise the default stays.
	 */
	private TextView getTextView(String text, float textSize, int color, Typeface tf){
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(textSize);
		textView.setTextColor(color);
		textView.setPadding(0, (int)((textSize / 2f) * this.scaledRatio), 0, (int)((textSize / 2f) * this.scaledRatio));
		
		if(tf != null){
			textView.setTypeface(tf);
		}
		return textView;
	}
}
