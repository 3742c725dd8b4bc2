/*
 * Drives the teaching-cloud quiz flow for one book: teachers publish questions, students answer
 * them, results and discussion groups are shown, and optional TinCan learning records are
 * uploaded. Each network request goes through Qaservice, which reports back to one of the Handler
 * fields here using msg.what codes; some handlers hop to a worker thread for slow work (image
 * scaling, downloads, XML parsing) and then post a follow-up code to themselves or to another
 * handler. The handlers and views share state through fields: screenshot, examList, scratchType,
 * startTime and blockingView. Every request names the book by the last segment of
 * Config.getTargetDirectoryPath() plus ".apa" (".zip" for the result page), so the current book
 * must be set before any call.
 */
package jalsanor.hamastars.ebook.TeachingCloud;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.TeachingCloud.Loader.ExamListParser;
import jalsanor.hamastars.ebook.TeachingCloud.Loader.GroupDataParser;
import jalsanor.hamastars.ebook.TeachingCloud.View.GroupDiscussDialogView;
import jalsanor.hamastars.ebook.TeachingCloud.View.ObserveStudentAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.QuestionBaseChoiceView;
import jalsanor.hamastars.ebook.TeachingCloud.View.QuestionTypesView;
import jalsanor.hamastars.ebook.TeachingCloud.View.SetAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.ShortTextAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.StartAnswerConfirmView;
import jalsanor.hamastars.ebook.TeachingCloud.View.StudentAnswerStateView;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.TinCan.QuizzeJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.JSONOperation;
import jalsanor.hamastars.ebook.Web.WebViewForAlertInform;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public class TeachingCloudController {
	
	private static final String TAG = "TeachingCloudController";
	
	private Context context = null;
	/**
	 * Built once in the constructor and reused: progressBarHandler only calls show() and hide() on
	 * it and never dismisses it.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Set once in the constructor from the device country; this class only sets it and never reads
	 * it.
	 */
	public String langParam;
	
	/**
	 * Shared by sendTeacherQuestion, which captures it and then replaces it with a scaled copy on
	 * its worker thread, and by buildScreenShotQuestionView, which stores the whiteboard
	 * background here.
	 */
	public Bitmap screenshot = null;
	
	/**
	 * Stays null until getExamListResultHandler parses a list successfully; getQuestionHandler
	 * reuses a non-null list instead of downloading it again.
	 */
	public ArrayList<HashMap<String, Object>> examList = null;//存放題庫資料
	
	
	//要放在view模式的
	public QuestionTypesView questionTypesView = null;
	public StudentAnswerStateView studentAnswerStateView = null;
	public SetAnswerView setAnswerView = null;
	public StartAnswerConfirmView startAnswerConfirmView = null;
	public ShortTextAnswerView shortTextAnswerView = null;
	public ImageSection screenShotAnswerImageSection = null;
	/**
	 * A single full-screen touch-swallowing layer shared by the answer view and the whiteboard
	 * view; it is created lazily and re-attached each time either view is built.
	 */
	public RelativeLayout blockingView = null;
	public QuestionBaseChoiceView questionBaseChoiceView = null;
	public ObserveStudentAnswerView observeStudentAnswerView = null;		//此為批改題庫

	public ImageSection whiteBoardView = null;
	
	/**
	 * Question type for the next TinCan record; upLoadTinCanRecode reads it, so it has to be set
	 * before that call (by sendTeacherQuestion or studentGetExamID).
	 */
	private GlobalSetting.QuestionType scratchType = null;
	/**
	 * Answer start time in UTC ISO form, set when a short-text or screenshot answer view opens;
	 * while it is still empty, records are built without a start time.
	 */
	private String startTime = "";
	
	public TeachingCloudController(Context context) {
		
		// Only the country code is checked, so any locale with country "US" switches the server
		// language parameter to English, whatever its language.
		String language = Locale.getDefault().getCountry();
		
		// 設定成美版
		if(language.equals("US"))
			langParam = "&Lang=Eng";
		else
			langParam = "";
		
		this.context = context;
		
		examList = null;
		
		// The dialog is not cancelable, so a spinner started by a worker thread stays up until
		// that thread posts code 0 to progressBarHandler.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(Utility.getString("onProcessing", "處理中"));
		progressDialog.setCancelable(false);
	}
	
	/**
	 * Publishes a question to the class: it captures the page only for non-bank questions
	 * (examQuestionID == -1), uploads on a worker thread, and leaves the UI reaction to
	 * uploadTeacherQuestionHandler. The teacher login check covers only the Teacher type; other
	 * login types get through with class ID -1.
	 */
	public void sendTeacherQuestion(GlobalSetting.QuestionType qt, int examQuestionID)
	{
		// A teacher without a chosen class is stopped here, before any screenshot or upload.
		if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher && GlobalSetting.teachingCloudClassID == -1)
		{
			new ToastMsg(context, Utility.getString("ClassCodeErrorMsg", "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級"));
			return;
		}
		
		screenshot = null;
		
		if(examQuestionID == -1) {	// 非題庫題目時才送出畫面
			screenshot = Main.controller.getMotherboardContainerBitmap();
			studentAnswerStateView.setQuestionBitmap(screenshot);
		}
		
		studentAnswerStateView.setQuestionType(qt);
		
		new Thread(new Runnable()
		{
			
			@Override
			public void run() 
			{
				// Gives the worker thread its own Looper so that any Handler created on it during
				// the service calls has a queue to run on; Looper.loop() at the end keeps the
				// thread alive.
				Looper.prepare();
				byte[] data = null;
				
				if (screenshot != null)
				{
					progressBarHandler.sendEmptyMessage(1);	//打開進度條
					
					// Scales to 512x384 and encodes as PNG; the spinner covers only this step, not
					// the upload.
					screenshot = BitmapOperation.zoomBitmap(screenshot, 512, 384);
					data = FileOperation.Bitmap2Bytes(screenshot, Bitmap.CompressFormat.PNG);
					
					progressBarHandler.sendEmptyMessage(0);	//關閉進度條
				}
				
				Qaservice service = new Qaservice(context);
				// Reduces the book path to its last segment. For example, "/sdcard/books/Math01/"
				// loses its trailing separator and becomes "Math01.apa".
				String fileName = Config.getTargetDirectoryPath();
				
				while (fileName.endsWith(File.separator))	//去除尾部的/
					fileName = fileName.substring(0, fileName.length() - 1);
				
				int pos = fileName.lastIndexOf(File.separator);
				fileName = fileName.substring(pos + 1, fileName.length()) + ".apa";
				
				// Users with login type None upload with class ID -1 instead of the stored class.
				if(GlobalSetting.teachingCloudLoginType != GlobalSetting.TeachingCloudLoginType.None)
					service.uploadTeacherQuestion(GlobalSetting.Account, GlobalSetting.PassWord, fileName, data, GlobalSetting.teachingCloudClassID,
							qt.ordinal(), examQuestionID, uploadTeacherQuestionHandler);
				else
					service.uploadTeacherQuestion(GlobalSetting.Account, GlobalSetting.PassWord, fileName, data, -1,
							qt.ordinal(), examQuestionID, uploadTeacherQuestionHandler);
				
				DebugMessage.informationLog(TAG, "sendTeacherQuestion", "questionType = " + qt.toString());
				
				// Only screenshot and short-text questions are recorded. The current exam ID is
				// requested after the upload, and teacherGetExamID writes the record.
				if(Config.TinCanRecode)
				{
					if(qt.equals(GlobalSetting.QuestionType.screenshot) || qt.equals(GlobalSetting.QuestionType.shortTextAnswer)) {
						scratchType = qt;
						service.GetCurrentExamID(GlobalSetting.Account, GlobalSetting.PassWord, fileName, GlobalSetting.teachingCloudClassID,
								teacherGetExamID);
					}
				}

				Looper.loop();			
			}
		}).start();
	}
	
	/**
	 * Receives the exam ID after a teacher publishes a question: code 1 carries it in msg.obj,
	 * code 0 is a failed lookup and is only logged.
	 */
	@SuppressLint("HandlerLeak")
	private Handler teacherGetExamID = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case 0:
				DebugMessage.errorLog(TAG, "getQuestionID", "Get examid fail !!");
				break;
				
			case 1:
				// The same exam ID serves as both the object ID and the result ID of the
				// "QuizPublish" record.
				upLoadTinCanRecode("QuizPublish", msg.obj.toString(), msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles the question-bank XML. Code 1 parses it on a worker thread and then posts 2 or 3
	 * back to this same handler, so the screen is built on the handler's own thread. Code 2 shows
	 * the bank list for staff; code 3 opens the answer view directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getExamListResultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case 0:
				new ToastMsg(context, Utility.getString("downloadFailed", "取得失敗"));
				break;
				
			case 1:
				final String result = (String)msg.obj;

				// An empty or null reply is ignored: no spinner, no toast.
				if(result == null || result.equals(""))
					return;

				progressBarHandler.sendEmptyMessage(1);
				
	            new Thread(new Runnable()
	            {
					@Override
					public void run() 
					{
						// getUserGroupDataHandler uses the same tmp.xml path, so two parses
						// running at once would overwrite each other's file.
						final String fileName = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + "tmp.xml";
						File tempFile = new File(fileName);
						
						if (tempFile.exists())
							tempFile.delete();
						
						byte[] buffer = result.getBytes();
						
						try
						{
							FileOutputStream fos = new FileOutputStream(fileName);
							fos.write(buffer);
							fos.close();		
						}
						catch (Exception e)
						{
							DebugMessage.errorLog(TAG, "getExamListResultHandler", e.toString());
						}
						
						SAXParserFactory spf = SAXParserFactory.newInstance();
						ExamListParser parser = new ExamListParser();
						
						try
						{
							SAXParser sp = spf.newSAXParser();
							sp.parse(tempFile, parser);

							// examList is assigned only after a successful parse; on an exception
							// it keeps its earlier value, possibly null.
							examList = parser.getExamList();
						}
						catch (Exception e)
						{
							Log.e(TAG, e.toString());
						}

						tempFile.delete();					
						
						
						// The spinner is hidden before the follow-up code is posted, whether or
						// not the parse succeeded.
						progressBarHandler.sendEmptyMessage(0);
						
						//老師與管理者顯示題庫列表，其他使用者直接進入批改畫面
						if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher ||
							GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager ||
							GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager)
							getExamListResultHandler.sendEmptyMessage(2);
						else
							getExamListResultHandler.sendEmptyMessage(3);
					}
	            }).start();
				break;
				
			case 2:
				// Reached through the shared controller instance rather than this object's own
				// field.
				Main.controller.teachingCloudController.questionBaseChoiceView.buildExamList();
				break;
				
			case 3:
				//建構題目批改畫面
				setAnswerView.setIsTeacher(false);
				// Non-staff users get a fixed background image from the assets in place of a
				// question picture, then setExamQuestion builds the bank question in the answer
				// view.
				Bitmap b = LoadAssetsImage.loadBitmap("teachingCloud" + File.separator + "questionBaseChoiceBG.jpg", Bitmap.Config.RGB_565);
				setAnswerView.setQuestionBitmap(b);
				setAnswerView.setExamQuestion();
				setAnswerView.show();
				break;
			}
		}
	};
	
	/**
	 * Result of checkStudentHasAnswered: only code 0 (not yet answered) goes on to fetch the
	 * question; code 1 and code 2 only show a toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler checkStudentHasAnsweredHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case 0: //此為尚未作答過
				showLessonAnswerView();
				break;
				
			case 1: //此為已作答過
				new ToastMsg(context, Utility.getString("hasAnswered", "已答過題"));
				break;
				
			case 2: //為程式錯誤或是其他問題
				new ToastMsg(context, Utility.getString("downloadFailed", "取得失敗"));
				break;
			}
		}
	};
	
	/**
	 * Closes any answer view left open, so that only one answer screen is up, then requests the
	 * class's current question; getQuestionHandler decides which view to open.
	 */
	public void showLessonAnswerView()
	{
		//先隱藏已開啟的作答畫面
		if(setAnswerView != null && setAnswerView.getVisibility() == View.VISIBLE)
			setAnswerView.hide();
		
		if(shortTextAnswerView != null && shortTextAnswerView.getVisibility() == View.VISIBLE)
			shortTextAnswerView.hide();
		
		if(screenShotAnswerImageSection != null && screenShotAnswerImageSection.getVisibility() == View.VISIBLE)
		{
			closeScreenShotAnswerImageSection();
		}
		
		String fileName = Config.getTargetDirectoryPath();
		
		while (fileName.endsWith(File.separator))	//去除尾部的/
			fileName = fileName.substring(0, fileName.length() - 1);
		
		int pos = fileName.lastIndexOf("/");
		fileName = fileName.substring(pos + 1, fileName.length()) + ".apa";
		
		// The reply goes to getQuestionHandler: code 1 carries "examID;qaType;image URL", code 0
		// and code 2 are failures.
		new Qaservice(context).getQuestionImageQAType(GlobalSetting.Account, GlobalSetting.PassWord, fileName, 
				GlobalSetting.teachingCloudClassID, 
				getQuestionHandler);
	}
	
	/**
	 * Routes the current question. Code 1 parses the reply on a worker thread and posts 0, 3, 4 or
	 * 5 back here; an exam-bank question is handed to getExamListResultHandler instead. Codes 3–5
	 * open the choice, short-text or screenshot answer views.
	 */
	@SuppressLint("HandlerLeak")
	Handler getQuestionHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Formats the local clock as a UTC timestamp with a literal Z; only cases 4 and 5 use
			// it.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			df.setTimeZone(TimeZone.getTimeZone("GMT"));

			switch (msg.what)
			{
			case 0:		//圖片要求失敗
				new ToastMsg(context, Utility.getString("viewResultsFail", "觀看結果失敗"));
				break;
				
			case 1:		//回傳格式為 examID;qaType;圖片網址
				final String result = (String)msg.obj;

				if(result == null || result.equals(""))
					return;
				
				new Thread(new Runnable()
				{
					@Override
					public void run() 
					{
						Looper.prepare();
						// With fewer than two fields the reply is dropped without any message, and
						// no view opens.
						String[] retunObjArray = result.split(";");
						
						if(retunObjArray.length >= 2)
						{
							int examID = Integer.parseInt(retunObjArray[0]);
							int qaType = Integer.parseInt(retunObjArray[1]);
							
							setAnswerView.setExamQuestionID(examID);
							
							Message msg = new Message();
							
							if(examID == -1) //表示為圖片
							{
								setAnswerView.setQuestionType(Utility.intToQuestionType(qaType));
								
								// Image questions read the URL from the third field, so their
								// reply needs all three parts.
								Bitmap questionBitmap = FileOperation.getUrlBitMap(retunObjArray[2]);	//從URL下載圖片
								
								if(questionBitmap == null)
								{
									msg.what = 0;
									getQuestionHandler.sendMessage(msg);
								}
								else
								{
									msg.obj = questionBitmap;
									// Yes/no, single-choice and multiple-choice questions share
									// the choice view (3), short-text questions get their own view
									// (4), and every other type falls through to the screenshot
									// view (5).
									if(qaType == GlobalSetting.QuestionType.ox.ordinal() || 
									   qaType == GlobalSetting.QuestionType.singleChoice.ordinal() || 
									   qaType == GlobalSetting.QuestionType.multipleChoice.ordinal())
										msg.what = 3;
									else if(qaType == GlobalSetting.QuestionType.shortTextAnswer.ordinal())
										msg.what = 4;
									else
										msg.what = 5;
									getQuestionHandler.sendMessage(msg);
								}
							}
							else //表示是題庫
							{
								
								// A cached bank list goes straight to the answer view (code 3);
								// otherwise the list is downloaded first and
								// getExamListResultHandler then routes by role.
								if(examList != null)
									getExamListResultHandler.sendEmptyMessage(3);
								   //建構題目批改畫面
									
								else
									getExamListFromWebService();
							}
						}
						Looper.loop();	
					}
				}).start();
				
				break;
				
			case 2:		//要求失敗
				new ToastMsg(context, Utility.getString("noQuestion", "沒有題目"));
				break;
				
			case 3:		//建構題目畫面
				setAnswerView.setQuestionBitmap((Bitmap)msg.obj);
				setAnswerView.setIsTeacher(false);
				setAnswerView.show();
				break;
				
			case 4:		//建構問答題畫面
				shortTextAnswerView.setQuestionBitmap((Bitmap)msg.obj);
				shortTextAnswerView.show();
				// Marks when the student started answering, for the TinCan record sent later.
				startTime = df.format(new Date(System.currentTimeMillis()));
				break;
				
			case 5:		//建構動態題試畫面
				buildScreenShotAnswerView((Bitmap)msg.obj);
				// Opens the screenshot answer button's sub-toolbar along with the answer view;
				// closeScreenShotAnswerImageSection makes the same call when it closes.
				Main.controller.toolBarButtonClickFunction.commonOpenSubToolBarEvent(Main.controller.buttonController.screenShotAnswerButton);
				startTime = df.format(new Date(System.currentTimeMillis()));
				break;
			}
		}
	};
	
	/**
	 * Builds and uploads a TinCan quiz record when recording is enabled; the uploader is created
	 * lazily on the shared controller and reused. scratchType must be non-null here.
	 */
	private void upLoadTinCanRecode(String verb, String objID, String resultId)
	{
		ArrayList<String> imageName = new ArrayList<String>();
		if(Config.TinCanRecode)
		{
			if(Main.controller.tinCanUpLoader == null)
				Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
			QuizzeJsonObject JsonObject = null;
			int answerType = 0;

			// Short-text answers are recorded as type 4; everything else, screenshot included, as
			// type 6.
			if(scratchType.equals(GlobalSetting.QuestionType.shortTextAnswer))	// 問答
				answerType = 4;
			else
				answerType = 6;
			
			// Uses the shorter constructor without a start time when no answer view has set
			// startTime yet.
			if(startTime.equals(""))
				JsonObject = new QuizzeJsonObject(scratchType.toString(), answerType, objID, resultId);
			else
			JsonObject = new QuizzeJsonObject(scratchType.toString(), answerType, objID, resultId, startTime);

			Main.controller.tinCanUpLoader.upLoadRecode(verb, JsonObject);
		}
	}
	
	/**
	 * Asks the server whether this student already answered the current question;
	 * checkStudentHasAnsweredHandler acts on the reply.
	 */
	public void checkStudentHasAnswered()
	{
		String fileName = Config.getTargetDirectoryPath();
		
		while (fileName.endsWith(File.separator))	//去除尾部的/
			fileName = fileName.substring(0, fileName.length() - 1);
		
		int pos = fileName.lastIndexOf("/");
		fileName = fileName.substring(pos + 1, fileName.length()) + ".apa";
	
		new Qaservice(context).checkHasAnswer(
					GlobalSetting.Account, 
					GlobalSetting.PassWord,
					fileName,
					GlobalSetting.teachingCloudClassID,
					checkStudentHasAnsweredHandler);
	}
	
	/**
	 * Result of uploadScreenShotAnswer. On success it notifies the class, closes the answer view
	 * and, if recording is enabled, fetches the exam ID so that studentGetExamID can write a
	 * "QuizAnswer" record.
	 */
	@SuppressLint("HandlerLeak")
	public Handler uploadScreenShotAnswerHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case 0:
				new ToastMsg(context, Utility.getString("uploadFailed", "上傳失敗"));
				break;
				
			case 1:
				new ToastMsg(context, Utility.getString("sendingIsDone", "送出完成"));
				
				HashMap<String,Object> informMessage = new HashMap<String,Object>();				
				informMessage.put("MsgType", "Ans");
				informMessage.put("ClassID", GlobalSetting.teachingCloudClassID);
				informMessage.put("Account", GlobalSetting.Account);

				// The alert carries only "Ans:" plus the account; the informMessage map built
				// above is not passed to it.
				WebViewForAlertInform.getSelf(TeachingCloudController.this.context).sendInform("Ans" + ":" + GlobalSetting.Account);
				
				closeScreenShotAnswerImageSection();

				// Uses "/" both for trimming and for splitting, where the other handlers trim with
				// File.separator.
				if(Config.TinCanRecode)
				{
					Qaservice service = new Qaservice(context);
					String fileName = Config.getTargetDirectoryPath();
					
					while (fileName.endsWith("/"))	//去除尾部的/
						fileName = fileName.substring(0, fileName.length() - 1);
					int pos = fileName.lastIndexOf("/");
					fileName = fileName.substring(pos + 1, fileName.length()) + ".apa";
					service.GetCurrentExamID(GlobalSetting.Account, GlobalSetting.PassWord, fileName, GlobalSetting.teachingCloudClassID,
							studentGetExamID);
				}
				break;
			}
		}
	};
	
	/**
	 * Completes the student's answer record: on code 1 it fixes scratchType to screenshot, so the
	 * record gets answer type 6.
	 */
	@SuppressLint("HandlerLeak")
	private Handler studentGetExamID = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case 0:
				DebugMessage.errorLog(TAG, "getQuestionID", "Get examid fail !!");
				break;
				
			case 1:
				scratchType = GlobalSetting.QuestionType.screenshot;
				upLoadTinCanRecode("QuizAnswer", msg.obj.toString(), msg.obj.toString());
				break;
			}
		}
	};
	
	/**
	 * Shows the question image as a full-size answer board on top of a touch-blocking layer, then
	 * hides the toolbar and turns off gesture page turning; closeScreenShotAnswerImageSection
	 * restores both.
	 */
	public void buildScreenShotAnswerView(Bitmap b)
	{
		//建立動態題作答畫面與阻擋觸控的blockingView
		if(screenShotAnswerImageSection == null)
		{
			// Copies the current slice's section settings without "ImageFileName", so the answer
			// board is built from them without that key; the board is created only once and reused
			// afterwards.
			HashMap<String, Object> sectionDictionary = (HashMap<String, Object>)Main.controller.currentProcedureSlice().sectionDictionary.clone();		
			
			if(sectionDictionary.containsKey("ImageFileName"))
				sectionDictionary.remove("ImageFileName");
			
			screenShotAnswerImageSection = new ImageSection(context, sectionDictionary, new ArrayList<HashMap<String, Object>>(), new ArrayList<HashMap<String, Object>>(), new ArrayList<HashMap<String, Object>>(), new HashMap<String, Object>(), null, null, 0, null);						
		}
		
		if(blockingView==null)
		{
			// Returning true from onTouch consumes every touch, so the page under the layer cannot
			// be used while an answer or whiteboard view is open.
			blockingView = new RelativeLayout(context);
			blockingView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			blockingView.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event){return true;}
			});			
		}
		
		if(blockingView!=null)
		{
			// Each view is detached from its old parent before it is added again, because Android
			// views can have only one parent and addView would otherwise throw.
			if(blockingView.getParent()!=null) {((ViewGroup)blockingView.getParent()).removeView(blockingView);}
			Main.controller.currentProcedureSlice().motherboard.section.addView(blockingView);
			blockingView.setVisibility(View.VISIBLE);

			//放入題目圖片
			screenShotAnswerImageSection.setBackground(new BitmapDrawable(null, b));
			
			if(screenShotAnswerImageSection.getParent()!=null) {((ViewGroup)screenShotAnswerImageSection.getParent()).removeView(screenShotAnswerImageSection);}
			Main.controller.currentProcedureSlice().motherboard.section.addView(screenShotAnswerImageSection, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// Resized to the current motherboard section, which may differ from the one it had
			// when it was first built.
			screenShotAnswerImageSection.reScaling(Main.controller.currentProcedureSlice().motherboard.section.getWidth(), Main.controller.currentProcedureSlice().motherboard.section.getHeight());
			
			screenShotAnswerImageSection.setVisibility(View.VISIBLE);				
			
			Main.controller.adjustTouchState();					
			screenShotAnswerImageSection.bringToFront();
			
			//隱藏按鈕					
			Main.controller.toolBarFlipper.setVisibility(View.INVISIBLE);
			
			//隱藏掉換頁
			GlobalSetting.isGestureTurnPageEnabled = false;			
		}
	}
	
	/**
	 * Same layering as buildScreenShotAnswerView, but the background is a fresh capture of the
	 * current page, which is also kept in screenshot; the toolbar and page turning are left as
	 * they are.
	 */
	public void buildScreenShotQuestionView()
	{
		//建立出題用的白板畫面與阻擋觸控的blockingView
		if(whiteBoardView == null)
		{
			HashMap<String, Object> sectionDictionary = (HashMap<String, Object>)Main.controller.currentProcedureSlice().sectionDictionary.clone();		
			
			if(sectionDictionary.containsKey("ImageFileName"))
				sectionDictionary.remove("ImageFileName");
			
			whiteBoardView = new ImageSection(context, sectionDictionary, new ArrayList<HashMap<String, Object>>(), new ArrayList<HashMap<String, Object>>(), new ArrayList<HashMap<String, Object>>(), new HashMap<String, Object>(), null, null, 0, null);						
		}
		
		if(blockingView==null)
		{
			blockingView = new RelativeLayout(context);
			blockingView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			blockingView.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event){return true;}
			});			
		}
		
		if(blockingView!=null)
		{
			if(blockingView.getParent()!=null) {((ViewGroup)blockingView.getParent()).removeView(blockingView);}
			Main.controller.currentProcedureSlice().motherboard.section.addView(blockingView);
			blockingView.setVisibility(View.VISIBLE);

			//截圖後放入
			Bitmap b = Main.controller.getMotherboardContainerBitmap();

			// Keeps the captured page in screenshot.
			screenshot = b;
			
			whiteBoardView.setBackground(new BitmapDrawable(null, b));
			
			if(whiteBoardView.getParent()!=null) {((ViewGroup)whiteBoardView.getParent()).removeView(whiteBoardView);}
			Main.controller.currentProcedureSlice().motherboard.section.addView(whiteBoardView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			whiteBoardView.reScaling(Main.controller.currentProcedureSlice().motherboard.section.getWidth(), Main.controller.currentProcedureSlice().motherboard.section.getHeight());
			
			whiteBoardView.setVisibility(View.VISIBLE);				
			
			Main.controller.adjustTouchState();					
			whiteBoardView.bringToFront();
		}
	}
	
	/**
	 * Does nothing if the answer board was never built. Otherwise it captures the board with
	 * whatever was drawn on it, scales it to 512x384, encodes it as JPEG, and uploads it.
	 */
	public void uploadScreenShotAnswer()
	{
		if(screenShotAnswerImageSection != null)
		{
			// The local variable hides the screenshot field, so uploading an answer leaves the
			// teacher's captured page unchanged.
			Bitmap screenshot = Utility.getScreenshot(screenShotAnswerImageSection, null, Bitmap.Config.RGB_565);
			screenshot = BitmapOperation.zoomBitmap(screenshot, 512, 384);

			byte[] data = FileOperation.Bitmap2Bytes(screenshot, Bitmap.CompressFormat.JPEG);
			//上傳動態題答案
			
			Qaservice service = new Qaservice(context);
			String fileName = Config.getTargetDirectoryPath();
			
			while(fileName.endsWith(File.separator))	//去除尾部的/
				fileName = fileName.substring(0, fileName.length() - 1);
			
			int pos = fileName.lastIndexOf(File.separator);
			fileName = fileName.substring(pos + 1, fileName.length()) + ".apa";

			service.uploadQuestionAnswerPic(GlobalSetting.Account, GlobalSetting.PassWord, fileName, data, GlobalSetting.teachingCloudClassID, uploadScreenShotAnswerHandler);	//入門是傳.apa檔
		}
	}
	
	/**
	 * Opens the server's analysis page in SyncWebviewActivity with syncing turned off. Staff
	 * without a class are stopped here, while students need no class.
	 */
	public void watchExamResultButton()
	{
		//老師、管理者未指定班級代碼時提示錯誤
		if(((GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher) ||
				(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager) ||
				(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager)) &&
				GlobalSetting.teachingCloudClassID == -1)
		{
			new ToastMsg(context, Utility.getString("ClassCodeErrorMsg", "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級"));
			return;
		}
		
		String url;
		String fileName = Config.getTargetDirectoryPath();

		while(fileName.endsWith("/"))	//去除尾部的/
			fileName = fileName.substring(0, fileName.length() - 1);

		//去除所有子目錄就可以得到*.zip
		int pos = fileName.lastIndexOf("/");			
		// The result page names the book with ".zip", e.g. "Math01.zip", unlike the ".apa" used by
		// the service calls.
		fileName = fileName.substring(pos + 1, fileName.length()) + ".zip";
		
		if (GlobalSetting.teachingCloudLoginType.equals(GlobalSetting.TeachingCloudLoginType.Student))//為學生時
		{
			// Students are identified by account only; every other login type is treated as a
			// teacher, and ClassID is added.
			url = Config.HOST_URL + "LearningRecord/html/AnalysisDetial.aspx?" + "Student="+ GlobalSetting.Account + "%26FileName=" + fileName;
		}
		else//為老師時，%26代表&
		{
			url = Config.HOST_URL + "LearningRecord/html/AnalysisDetial.aspx?" + "Teacher="+ GlobalSetting.Account + "%26FileName=" + fileName + "%26ClassID=" + GlobalSetting.teachingCloudClassID;
		}
		Intent intent = new Intent();
		intent.setClass(context, SyncWebviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("syncEnable", false);
		bundle.putString("NAVIGATETO", url);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * Requires a login and a chosen class before building the message-list URL for the book; both
	 * role branches build the same URL.
	 */
	public void questionNote()
	{
		if(!GlobalSetting.isLogIn)
		{
			new ToastMsg(context, Utility.getString("noLogin", "尚未登入"));
			return;
		}
		
		if(GlobalSetting.teachingCloudClassID == -1)
		{
			new ToastMsg(context, Utility.getString("ClassCodeErrorMsg", "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級"));
			return;
		}
		
		String url;
		String fileName = Config.getTargetDirectoryPath();		
		
		while(fileName.endsWith("/"))	//去除尾部的/
			fileName = fileName.substring(0, fileName.length() - 1);

		//去除所有子目錄就可以得到*.apa
		int pos = fileName.lastIndexOf("/");			
		fileName = fileName.substring(pos + 1, fileName.length()) + ".apa";	
		
		if (GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher || 
			GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager ||
			GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager)
		{
			url = Config.HOST_URL + "LearningRecord/html/MessageList.aspx?" + "FileName=" + fileName; 
		}
		else
		{
			url = Config.HOST_URL + "LearningRecord/html/MessageList.aspx?" + "FileName=" + fileName;
		}
	}
	
	// 取得所有題目。
	public void getExamListFromWebService()
	{
		// Requests the whole question bank for the current book; getExamListResultHandler stores
		// it in examList and opens the next view by role.
		String fileName = Config.getTargetDirectoryPath();
		
		while(fileName.endsWith("/"))	//去除尾部的/
			fileName = fileName.substring(0, fileName.length() - 1);
		
		int pos = fileName.lastIndexOf("/");
		fileName = fileName.substring(pos + 1, fileName.length()) + ".apa";
		
		Qaservice service = new Qaservice(context);
		service.getExamListByString(fileName, getExamListResultHandler);
	}
	
	/**
	 * Result of a teacher's question upload. Code 0 reports the failure; code 1 closes the
	 * question tools, unlocks the page, broadcasts the new question and opens the student
	 * answer-state view.
	 */
	@SuppressLint("HandlerLeak")
	public Handler uploadTeacherQuestionHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case 0:
				new ToastMsg(context, Utility.getString("uploadFailed", "上傳失敗"));
				// The view is shown again only if it is still visible.
				if(questionTypesView != null && questionTypesView.getVisibility() == View.VISIBLE)
					questionTypesView.show();
				break;
				
			case 1:
				new ToastMsg(context, Utility.getString("sendingIsDone", "送出完成"));
				
				// Cleanup on success: the question types view, the bank buttons and the whiteboard
				// are closed, then page turning, the toolbar and the instant-choice button are
				// reset and the blocking layer is hidden.
				if(questionTypesView != null)
					questionTypesView.hide();
				
				//隱藏出題按鈕
				if(questionBaseChoiceView != null)
					questionBaseChoiceView.hideButtonContainer();
				
				//關閉畫布
				closeWhiteBoard();
				
				GlobalSetting.isGestureTurnPageEnabled = true;
				Main.controller.toolBarFlipper.setVisibility(View.VISIBLE);
				Main.controller.buttonController.instantChoiceButton.setIsPressed(false);
				
				if(Main.controller.teachingCloudController.blockingView != null)
					Main.controller.teachingCloudController.blockingView.setVisibility(View.GONE);
				
				HashMap<String,Object> informMessage = new HashMap<String,Object>();
				
				informMessage.put("MsgType", "Ques");
				informMessage.put("ClassID", GlobalSetting.teachingCloudClassID);
				informMessage.put("BookName", msg.getData().getString("fileName"));
				// The broadcast text is "Ques:<classID>,<fileName>", with the file name taken from
				// the message's data bundle rather than recomputed here.
				WebViewForAlertInform.getSelf(TeachingCloudController.this.context).sendInform("Ques" + ":" +GlobalSetting.teachingCloudClassID + "," + msg.getData().getString("fileName"));

				//顯示學生答題狀況
				studentAnswerStateView.setExamQuestionID(msg.getData().getInt("examQuestionID"));
				// Shown with the examQuestionID that the message's data bundle carries.
				studentAnswerStateView.show();

				break;
			}
		}
	};
	
	/**
	 * Posts the given map to the FireBaseUploadTeacherQuestion endpoint under HOST_URL on a new
	 * thread and only logs the reply; the caller learns nothing about success.
	 */
	public void sendInform(HashMap<String,Object> informMessage)
	{
		new Thread(new Runnable()
        {
            @Override
            public void run() 
            {
            	Log.e("informMessage", " " +String.valueOf(informMessage));
            	//FCM
            	String postData = JSONOperation.post(Config.HOST_URL + "Api/FireBaseUploadTeacherQuestion.ashx", informMessage);
            	Log.e("result", " " + postData);
            }
        }).start();
	}

	/**
	 * Handles group discussion data: code 1 writes the XML to tmp.xml and parses it off the main
	 * thread, then posts the group map back as code 2, which builds the upload dialog.
	 */
	@SuppressLint("HandlerLeak")
	public Handler getUserGroupDataHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case 0:
				new ToastMsg(context, Utility.getString("downloadFailed", "取得失敗"));
				break;
				
			case 1:
				
				final String result = (String)msg.obj;
				
				if(result == null || result.equals(""))
					return;
				
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Unlike getExamListResultHandler, the spinner request is posted from the
						// worker thread itself; progressBarHandler still shows it on its own
						// thread.
						progressBarHandler.sendEmptyMessage(1);
						
						final String fileName = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + "tmp.xml";
						File tempFile = new File(fileName);
						
						if (tempFile.exists())
							tempFile.delete();
						
						byte[] buffer = result.getBytes();
						
						try
						{
							FileOutputStream fos = new FileOutputStream(fileName);
							fos.write(buffer);
							fos.close();		
						}
						catch (Exception e)
						{
							DebugMessage.errorLog(TAG, "getUserGroupDataHandler", e.toString());
						}
						
						GroupDataParser parser = new GroupDataParser();
						
						try
						{
							SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
							sp.parse(tempFile, parser);
							
							// Code 2 is posted only after a successful parse; if the parse fails
							// the error is logged and no dialog appears.
							Message msg = new Message();
							msg.obj = parser.getGroup();
							msg.what = 2;
							getUserGroupDataHandler.sendMessage(msg);
						}
						catch (Exception e)
						{
							DebugMessage.errorLog(TAG, "getUserGroupDataHandler", "parser: " + e.toString());
						}
						
						tempFile.delete();
						
						progressBarHandler.sendEmptyMessage(0);
					}
				}).start();
				
				break;
				
			case 2:
				final HashMap<String,Object> group = (HashMap<String,Object>)msg.obj;
				
				// The parser can return null, which is reported as a download failure.
				if(group == null)
				{
					new ToastMsg(context, Utility.getString("downloadFailed", "取得失敗"));
					return;
				}
				
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				
				GroupDiscussDialogView groupDiscussDialogView = new GroupDiscussDialogView(context, group);
				
				ad.setTitle(Utility.getString("UploadGroupDisscussion", "上傳討論結果"));
				ad.setView(groupDiscussDialogView);
				
				// Only the group leader gets an OK button that uploads the discussion picture,
				// using the leader account and group ID; other members can only cancel.
				if(GlobalSetting.Account.equals(group.get("GroupLeader").toString()))
				{
					ad.setPositiveButton(Utility.getString("okMsg", "確定"), new android.content.DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Main.controller.teachingCloudUploadPic(group.get("GroupLeader").toString(), group.get("GroupID").toString());
						}
					});
				}
				
				ad.setNegativeButton(Utility.getString("cancelMsg", "取消"),null); 
				ad.show();
				
				break;
			}
		}
	};
	
	/**
	 * Closes the answer board. It assumes buildScreenShotAnswerView already created both
	 * screenShotAnswerImageSection and blockingView.
	 */
	public void closeScreenShotAnswerImageSection()
	{
		// Child views are removed, so the board has none when it is shown again.
		screenShotAnswerImageSection.removeAllViews();
		blockingView.setVisibility(View.GONE);
		screenShotAnswerImageSection.setVisibility(View.GONE);
		
		//打開全部按鈕
		GlobalSetting.isGestureTurnPageEnabled = true;
		// Restores the toolbar and page turning that buildScreenShotAnswerView turned off.
		Main.controller.toolBarFlipper.setVisibility(View.VISIBLE);
		
		Main.controller.toolBarButtonClickFunction.commonOpenSubToolBarEvent(Main.controller.buttonController.screenShotAnswerButton);
	}
	
	/**
	 * Hides and detaches the whiteboard and clears its child views; the blocking layer is left for
	 * uploadTeacherQuestionHandler to hide.
	 */
	public void closeWhiteBoard()
	{
		if (whiteBoardView != null)
		{
			Main.controller.buttonController.whiteBoardButton.changeToUnPressedImage();
			whiteBoardView.setVisibility(View.GONE);
			
			if (whiteBoardView.getParent() != null)
				((ViewGroup)whiteBoardView.getParent()).removeView(whiteBoardView);
			
			whiteBoardView.removeAllViews();
		}
	}
	
	/**
	 * Lets worker threads show (1) or hide (0) the shared spinner. Like the other handlers, it is
	 * bound to the Looper of the thread that constructs the controller.
	 */
	private Handler progressBarHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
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
}
