/*
 * Computes the learner's result on a background thread, shows it in an AlertDialog above account
 * and password fields, and on confirmation saves the learning record and uploads it to a web
 * service. The constructor picks the upload endpoint from Config. initial() builds the dialog and
 * calls start(), which creates pdhandler and a spinner and launches the calculation thread. That
 * thread posts 0 to show the spinner, then 2, which fills messageView and shows the dialog. The OK
 * button sends LOGIN_OK to loginHandler, which stamps and saves the record, releases the dialog
 * and starts the upload thread; that thread posts 1 to report success or failure. pd, messageView,
 * resultView, seconds, webServiceResult and Main.controller's record are shared across these
 * steps.
 */
package jalsanor.hamastars.ebook.Record;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.w3c.dom.Document;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DefaultLanguage;
import jalsanor.hamastars.ebook.utility.GlobalSetting.LanguageState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordStateAnswer;
import jalsanor.hamastars.ebook.utility.LoginDialog;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

public class AuthenticationDialog {
	int editTextSize;
	int tableTextSize;
	/**
	 * Font size for the score and detail lines built in case 2: 25 on tablets, 15 otherwise.
	 */
	int scoreTextSize;

	/**
	 * 指派給creat物件的AuthenticationDialog
	 */
	AuthenticationDialog authenticationDialog;

	private Context activity;

	/**
	 * 進度對話框物件
	 */
	ProgressDialog pd;

	/**
	 * 線上回報
	 */
	public Builder builder;

	/**
	 * Created at 350x40 px in initial; case 2 resets its margins to 0 and its size to wrap content
	 * before the result line is added.
	 */
	RelativeLayout.LayoutParams resultLayout; // 結果版面

	/**
	 * 訊息容器
	 */
	LinearLayout messageView;

	/**
	 * 登入輸入視窗
	 */
	LoginDialog loginAlert;

	/**
	 * 算分數的執行緒
	 */
	Thread threadCalculateResult;// 算成績

	/**
	 * 執行上傳成績的執行緒
	 */
	Thread threadLoadURL;
	/**
	 * Replaced by a new TextView on every calculation run and appended to messageView in case 2.
	 */
	private TextView resultView;

	/**
	 * Both branches of the constructor overwrite this and the method name with Config values, so
	 * uploads use Config's endpoint, not these initial values.
	 */
	private String URL = "http://ebook.example/webservice/eBookExamService.asmx";
	private String SetRegistrationExtension_METHOD_NAME = "insertMobileEbookExamByString";
	Document doc;

	/**
	 * 上傳伺服器回傳的結果
	 */
	String webServiceResult;
	int gapW = 10;
	int gapH = 10;
	/**
	 * Log tag used for every Log call in this class.
	 */
	String DEV = "AuthenticationDialog";

	/**
	 * Selects the endpoint and method name the same way setURL does: exam-record settings when
	 * Config.examinesRecord is true, operation-record settings otherwise.
	 */
	public AuthenticationDialog(Context activity) {
		this.activity = activity;
		authenticationDialog = this;
		// 決定要上傳到得學習記錄網址
		if (Config.examinesRecord) {// 測驗記錄
			Log.d(DEV, "測驗記錄");
			URL = Config.record_Examine_UploadURL;
			SetRegistrationExtension_METHOD_NAME = Config.record_Examine_UploadMethod;
		} else {// 操作記錄
			Log.d(DEV, "操作記錄");
			URL = Config.record_operate_UploadURL;
			SetRegistrationExtension_METHOD_NAME = Config.record_operate_UploadMethod;
		}
		// 測試常用字型大小
		if (Config.platForm == GlobalSetting.PlatForm.Tablet) {
			tableTextSize = 22;
			editTextSize = 15;
			scoreTextSize = 25;
		} else {
			tableTextSize = 22;
			editTextSize = 13;
			scoreTextSize = 15;
		}
	}

	/**
	 * 根據操作記錄和一般測驗記錄，決定要上傳到哪個網址和格式。<br>
	 * 所有設定值，都寫在Config裡面，建立AuthenticationDialog時，會自動決定網址，這個方法可在之後重新設定網址。<br>
	 */
	public void setURL() {
		// 決定要上傳到得學習記錄網址
		if (Config.examinesRecord) {// 測驗記錄
			Log.d(DEV, "測驗記錄");
			URL = Config.record_Examine_UploadURL;
			SetRegistrationExtension_METHOD_NAME = Config.record_Examine_UploadMethod;
		} else {// 操作記錄
			Log.d(DEV, "操作記錄");
			URL = Config.record_operate_UploadURL;
			SetRegistrationExtension_METHOD_NAME = Config.record_operate_UploadMethod;
		}
	}

	/**
	 * start() is called before the buttons and view are set. pdhandler is bound to the calling
	 * thread's looper, so when that thread runs a looper its messages are handled only after this
	 * method returns, and the dialog is complete before case 2 calls show().
	 */
	public void initial() {
		builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);

		// Paddings below scale with this dpi ratio; at a ratio of 2 they are 6, 10, 14 and 14 px.
		float ratio = CheckDeviceLayout.scaledRatioByDpi();

		/* 成績和登入的訊息容器 */
		messageView = new LinearLayout(activity);
		messageView.setOrientation(LinearLayout.VERTICAL);
		resultLayout = new RelativeLayout.LayoutParams(350, 40);

		/* 算成績的執行緒 */
		start();

		messageView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		/* 登入輸入的視窗 */
		loginAlert = new LoginDialog(activity);
		loginAlert.setHandler(loginHandler);

		LinearLayout linearLayout = new LinearLayout(activity);
		// The outer container is a fixed 400 px wide; it stacks the message area, the account row
		// and the password row.
		LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(
				400, LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(linearparams);

		int leftPadding = (int) (3 * ratio);
		int topPadding = (int) (5 * ratio);
		int rightPadding = (int) (7 * ratio);
		int bottomPadding = (int) (7 * ratio);
		// Only the last row, the password row, gets bottom padding, so the rows stack without
		// extra gaps.
		messageView.setPadding(leftPadding, topPadding, rightPadding, 0);
		linearLayout.addView(messageView);

		LinearLayout accountLinear = loginAlert.createAccountLinear(activity);
		accountLinear.setPadding(leftPadding, topPadding, rightPadding, 0);
		linearLayout.addView(accountLinear);

		LinearLayout passwordLinear = loginAlert.createPasswordLinear(activity);
		passwordLinear.setPadding(leftPadding, topPadding, rightPadding,
				bottomPadding);
		linearLayout.addView(passwordLinear);

		builder.setView(linearLayout);

		// For random-question leader exams there is a single positive button. OK does nothing when
		// Config.isLeaderExam is set, so the button only closes the dialog and no upload happens.
		if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
			if (Config.isMultiLanguageEnable) {
				// Traditional Chinese is chosen from controller.languageState and the other
				// languages from GlobalSetting.defaultLanguage; when none of the five matches, the
				// chain sets no button.
				if (Main.controller.languageState == LanguageState.tw)
					builder.setPositiveButton(
							Config.StringsDic.get("OKTW"),
							OK);
				else if (GlobalSetting.defaultLanguage == DefaultLanguage.th)
					builder.setPositiveButton(
							Config.StringsDic.get("OKTH"),
							OK);
				else if (GlobalSetting.defaultLanguage == DefaultLanguage.id)
					builder.setPositiveButton(
							Config.StringsDic.get("OKID"),
							OK);
				else if (GlobalSetting.defaultLanguage == DefaultLanguage.vi)
					builder.setPositiveButton(
							Config.StringsDic.get("OKVI"),
							OK);
				else if (GlobalSetting.defaultLanguage == DefaultLanguage.en)
					builder.setPositiveButton(
							Config.StringsDic.get("OKEN"),
							OK);
			} else {
				builder.setPositiveButton(Config.StringsDic.get("okMsg"), OK);
			}
		} else {
			// Otherwise the upload action sits in the negative slot and cancel in the positive
			// slot. Cancel is left out when the package name contains "cgmh".
			builder.setNegativeButton(Utility.getString("upload", "上傳"), OK);
			if (!Config.PackageName.contains("cgmh"))
				builder.setPositiveButton(Utility.getString("cancelMsg", "取消"),
						clean);
		}
	}

	/**
	 * 開始計算成績
	 */
	public void start() {
		// This must come before calculateResult, because the thread posts to pdhandler as its
		// first step.
		initialHandler();// 設定進度提示事件
		pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Picks the spinner text with the same language precedence as the dialog buttons.
		if (Config.isMultiLanguageEnable) {
			if (Main.controller.languageState == LanguageState.tw)
				pd.setMessage(Config.StringsDic.get("calculatingTW"));
			else if (GlobalSetting.defaultLanguage == DefaultLanguage.th)
				pd.setMessage(Config.StringsDic.get("calculatingTH"));
			else if (GlobalSetting.defaultLanguage == DefaultLanguage.id)
				pd.setMessage(Config.StringsDic.get("calculatingID"));
			else if (GlobalSetting.defaultLanguage == DefaultLanguage.vi)
				pd.setMessage(Config.StringsDic.get("calculatingVI"));
			else if (GlobalSetting.defaultLanguage == DefaultLanguage.en)
				pd.setMessage(Config.StringsDic.get("calculatingEN"));
		} else {
			pd.setMessage(Config.StringsDic.get("calculating"));
		}

		calculateResult();// 算成績
	}

	/**
	 * These values must match the what codes used to reach loginHandler; OK sends the literal 1.
	 */
	private final int LOGIN_OK = 1;
	private final int LOGIN_CANCEL = 2;
	/**
	 * Handles login results. LOGIN_OK opens a new upload spinner, saves and stamps the record,
	 * then starts the upload. LOGIN_CANCEL turns all three record states off.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOGIN_OK)
			{
				pd = new ProgressDialog(activity);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// This spinner replaces the calculation one; the upload thread's message 0 shows
				// it and message 1 dismisses it.
				pd.setMessage(Config.StringsDic.get("dataUploadPleaseWaitMSg"));
				// 上傳學習記錄檔
				uploadXMLInfo2();
				// Runs after uploadXMLInfo2 has stamped and saved the record, so the upload thread
				// reads the record in that state.
				loadurl();

			} else if (msg.what == LOGIN_CANCEL) {
				Main.controller.recordState = RecordState.off;
				Main.controller.recordStateLeft = RecordState.off;
				Main.controller.recordStateRight = RecordState.off;
				// When wrong questions are to be shown, the record is not cleared, so the
				// wrong-answer data stays available.
				if (!Config.opRecordShowWrongQuestion) {
					Main.controller.recordOperation.clean();
					Main.controller.resetInteraction();
				}
			}
		}
	};

	/**
	 * Elapsed exam time in whole seconds. The calculation thread writes it and case 2 reads it to
	 * show minutes and seconds.
	 */
	private long seconds;

	/**
	 * Writes the end time, LoginID and PassWord into the Record_A_Dictionary of the first entry of
	 * Record_A_array, so that array must not be empty. It then saves the record and releases the
	 * dialog. The end time uses the same "yyyy/MM/dd a hh:mm:ss" pattern that datetime parses.
	 */
	private void uploadXMLInfo2() {
		HashMap<String, Object> answerhMap = Main.controller.recordOperation.Record_A_array
				.get(0);
		HashMap<String, Object> dic = (HashMap<String, Object>) answerhMap
				.get("Record_A_Dictionary");
		Calendar first = Calendar.getInstance();
		SimpleDateFormat first_sdf = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
		String starT = first_sdf.format(first.getTime());
		dic.put("EndTime", starT);
		dic.put("LoginID", GlobalSetting.Account);
		dic.put("PassWord", GlobalSetting.PassWord);
		// 儲存學習記錄檔
		Main.controller.recordOperation.saveRecord();

		authenticationDialog.release();
	}

	/**
	 * Outside leader exams, copies the typed account and password into GlobalSetting before
	 * sending LOGIN_OK, so uploadXMLInfo2 stores the values just entered.
	 */
	public DialogInterface.OnClickListener OK = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.d(DEV, "click OK");
			if (!Config.isLeaderExam) {
				GlobalSetting.Account = loginAlert.getAccount();
				GlobalSetting.PassWord = loginAlert.getPassword();
				Message m = new Message();
				m.what = 1;
				loginHandler.sendMessage(m);
			}
		}
	};

	/**
	 * Cancel path: dismisses the spinner, clears the record and the interaction state, and zeroes
	 * total, correctCount and correctRate so the next session starts from zero.
	 */
	public DialogInterface.OnClickListener clean = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.d(DEV, "click clean");
			pd.dismiss();
			Main.controller.recordOperation.clean();
			Main.controller.resetInteraction();
			Main.controller.recordOperation.total = 0;
			Main.controller.recordOperation.correctCount = 0;
			Main.controller.recordOperation.correctRate = 0;
		}
	};

	public void setKeyName(String keyname) {
		this.KeyName = keyname;
	}

	String KeyName = "";

	/**
	 * The worker posts 0 to show the spinner. It then finalises the record with recordAtFinalNewOP
	 * for exam records or recordAtFianl otherwise, and posts 2 to display the result.
	 * Random-question leader exams also save the questions to the RQ XML and a history entry
	 * holding the date, score and elapsed time.
	 */
	public void calculateResult() {

		threadCalculateResult = new Thread() {
			@Override
			public void run() {
				pdhandler.sendEmptyMessage(0);

				if (Config.examinesRecord) {
					Main.controller.recordOperation.recordAtFinalNewOP();
				} else {
					Main.controller.recordOperation.recordAtFianl();
				}
				resultView = new TextView(activity);
				if (Config.isLeaderExam && GlobalSetting.isRandomQuestion) {
					// 用亂題隨機方式出題，儲存到歷史明細表
					Main.controller.recordOperation.saveRecordToRQXML();
					String initime = ((HashMap<String, Object>) Main.controller.recordOperation.Record_A_array
							.get(0).get("Record_A_Dictionary"))
							.get("StartTime").toString();
					Log.d(DEV, "initime=" + initime);
					SimpleDateFormat first_sdf = new SimpleDateFormat(
							"yyyy/MM/dd a hh:mm:ss");
					// The end time is formatted with the same pattern as StartTime so datetime can
					// parse both; the pattern has one-second resolution.
					String endtimeString = first_sdf.format(new Date());
					seconds = datetime(initime, endtimeString);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					String curDate = formatter.format(new Date());
					String score = String
							.valueOf(Main.controller.recordOperation.score);
					// Formats as mm:ss with zero padding; for example, 125 seconds gives minute 2
					// and sec 5, so "02:05". Runs of 100 minutes or more print three minute
					// digits.
					int minute = (int) (seconds / 60);
					String minuteString = (minute < 10) ? "0" + String.valueOf(minute) : "" + String.valueOf(minute);
					int sec = (int) (seconds % 60);
					minuteString += ":";
					if (sec < 10) {
						minuteString += "0" + String.valueOf(sec);
					} else {
						minuteString += String.valueOf(sec);
					}
					Main.controller.saveToHistoryXMLbyList(curDate, "", score,
							minuteString);
				}
				pdhandler.sendEmptyMessage(2);
			}
		};
		threadCalculateResult.start();
	}

	/**
	 * 上傳分數 & 答對題號
	 */
	public void loadurl() {

		// The worker posts 0 to show the upload spinner and sends getXmlString under the parameter
		// name "doc". Only the exact reply "true" sets GlobalSetting.isLogIn. It then posts 1,
		// whose handler shows the success or failure dialog.
		threadLoadURL = new Thread() {
			@Override
			public void run() {
				pdhandler.sendEmptyMessage(0);
				WebService test = new WebService(URL,
						SetRegistrationExtension_METHOD_NAME);
				String paramString2 = Main.controller.recordOperation
						.getXmlString();
				webServiceResult = test.getWebServiceReportString("doc",
						paramString2);
				Log.d(DEV, "loadurl webServiceResult=" + webServiceResult);
				if (webServiceResult.equals("true")) {// 上傳成功
					GlobalSetting.isLogIn = true;
				}
				pdhandler.sendEmptyMessage(1);
			}
		};
		threadLoadURL.start();
	}

	Handler pdhandler;

	/**
	 * Runs on the thread that called start. Message 0 shows the spinner, 1 finishes an upload, and
	 * 2 builds and shows the result dialog.
	 */
	public void initialHandler() {
		pdhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						// With zero recorded operations the spinner is never shown, though later
						// cases still call dismiss on it.
						if (Main.controller.recordOperation.total == 0)
							Log.i(DEV, "操作次數為0");
						else
							pd.show();
						break;
					case 1:
						pd.dismiss();
						Main.controller.recordState = RecordState.off;
						Main.controller.recordStateLeft = RecordState.off;
						Main.controller.recordStateRight = RecordState.off;
						if (!Config.opRecordShowWrongQuestion) {
							Main.controller.recordOperation.clean();
							Main.controller.resetInteraction();
						}
						// 線上回報上傳結果訊息
						if (webServiceResult.equals("true")) {
							uploadSuccessMsg();
						} else {
							uploadFailedMsg();
						}

						break;
					case 2:// 顯示成績
						// The wrong-question view is refreshed either for exam records that show
						// wrong questions or for random-question leader exams, and the answer
						// state is switched to show.
						if ((Config.opRecordShowWrongQuestion && Config.examinesRecord)
								|| (GlobalSetting.isRandomQuestion && Config.isLeaderExam)) {
							Main.controller.wrongQuestionView
									.updateResultSection(Main.controller.recordOperation.wrongAnswerArray);
							Main.controller.recordStateAnswer = RecordStateAnswer.show;
							Main.controller.resetInteraction();
						}
						pd.dismiss();
						NumberFormat percent = NumberFormat.getPercentInstance();
						if (GlobalSetting.isRandomQuestion
								&& Config.isLeaderExam) {
							SimpleDateFormat formatter2 = new SimpleDateFormat(
									"yyyy-MM-dd");
							String curDate_detail = formatter2
									.format(new Date());
							TextView tv1 = new TextView(activity);
							tv1.setTextSize(scoreTextSize);
							tv1.setSingleLine(true);
							messageView.addView(tv1);
							TextView tv2 = new TextView(activity);
							tv2.setTextSize(scoreTextSize);
							tv2.setSingleLine(true);
							messageView.addView(tv2);
							TextView tv3 = new TextView(activity);
							tv3.setTextSize(scoreTextSize);
							tv3.setSingleLine(true);
							messageView.addView(tv3);
							// Splits the stored elapsed time; 125 seconds gives 2 and 5.
							int minute_detail = (int) (seconds / 60);
							int sec_detail = (int) (seconds % 60);
							TextView tv4 = new TextView(activity);
							tv4.setTextSize(scoreTextSize);
							messageView.addView(tv4);
							Log.d(DEV, "score="
									+ Main.controller.recordOperation.score);
							// Rounded half-up to two places and printed through doubleValue, so a
							// score of 90 becomes 90.00 and prints as "90.0".
							BigDecimal bcScore = new BigDecimal(
									Main.controller.recordOperation.score)
									.setScale(2, BigDecimal.ROUND_HALF_UP);
							// Traditional Chinese uses the unsuffixed keys with no spaces around
							// the units; the other languages use suffixed keys and put spaces
							// around the minute and second units.
							if(Config.isMultiLanguageEnable) {
								if (Main.controller.languageState == LanguageState.tw) {
									tv1.setText("  " + Config.StringsDic.get("TestDate") + ": " + curDate_detail);
									tv2.setText("  "+Config.StringsDic.get("CorrectQuiz")+": " + Main.controller.recordOperation.correctCount);
									tv3.setText("  "+Config.StringsDic.get("WrongQuiz")+": " + Main.controller.recordOperation.errorCount);
									tv4.setText("  "+Config.StringsDic.get("TestTime")+": " + minute_detail
											+Config.StringsDic.get("miniteTW") + sec_detail +Config.StringsDic.get("secondTW"));
									resultView.setText("  "+Config.StringsDic.get("TestScore")+": "
										+ String.valueOf(bcScore.doubleValue()));
									
								} else if(GlobalSetting.defaultLanguage == DefaultLanguage.th) {
									tv1.setText("  " + Config.StringsDic.get("TestDateTH") + ": " + curDate_detail);
									tv2.setText("  "+Config.StringsDic.get("CorrectQuizTH")+": " + Main.controller.recordOperation.correctCount);
									tv3.setText("  "+Config.StringsDic.get("WrongQuizTH")+": " + Main.controller.recordOperation.errorCount);
									tv4.setText("  "+Config.StringsDic.get("TestTimeTH")+": " + minute_detail + " "
											+Config.StringsDic.get("miniteTH") + " " + sec_detail + " " +Config.StringsDic.get("secondTH"));
									resultView.setText("  "+Config.StringsDic.get("TestScoreTH")+": "
										+ String.valueOf(bcScore.doubleValue()));
								} else if(GlobalSetting.defaultLanguage == DefaultLanguage.id) {
									tv1.setText("  " + Config.StringsDic.get("TestDateID") + ": " + curDate_detail);
									tv2.setText("  "+Config.StringsDic.get("CorrectQuizID")+": " + Main.controller.recordOperation.correctCount);
									tv3.setText("  "+Config.StringsDic.get("WrongQuizID")+": " + Main.controller.recordOperation.errorCount);
									tv4.setText("  "+Config.StringsDic.get("TestTimeID")+": " + minute_detail + " "
											+Config.StringsDic.get("miniteID") + " " + sec_detail + " " +Config.StringsDic.get("secondID"));
									resultView.setText("  "+Config.StringsDic.get("TestScoreID")+": "
										+ String.valueOf(bcScore.doubleValue()));
								} else if(GlobalSetting.defaultLanguage == DefaultLanguage.vi) {
									tv1.setText("  " + Config.StringsDic.get("TestDateVI") + ": " + curDate_detail);
									tv2.setText("  "+Config.StringsDic.get("CorrectQuizVI")+": " + Main.controller.recordOperation.correctCount);
									tv3.setText("  "+Config.StringsDic.get("WrongQuizVI")+": " + Main.controller.recordOperation.errorCount);
									tv4.setText("  "+Config.StringsDic.get("TestTimeVI")+": " + minute_detail + " "
											+Config.StringsDic.get("miniteVI") + " " + sec_detail + " " +Config.StringsDic.get("secondVI"));
									resultView.setText("  "+Config.StringsDic.get("TestScoreVI")+": "
										+ String.valueOf(bcScore.doubleValue()));
								} else if(GlobalSetting.defaultLanguage == DefaultLanguage.en) {
									tv1.setText("  " + Config.StringsDic.get("TestDateEN") + ": " + curDate_detail);
									tv2.setText("  "+Config.StringsDic.get("CorrectQuizEN")+": " + Main.controller.recordOperation.correctCount);
									tv3.setText("  "+Config.StringsDic.get("WrongQuizEN")+": " + Main.controller.recordOperation.errorCount);
									tv4.setText("  "+Config.StringsDic.get("TestTimeEN")+": " + minute_detail + " "
											+Config.StringsDic.get("miniteEN") + " " + sec_detail + " " +Config.StringsDic.get("secondEN"));
									resultView.setText("  "+Config.StringsDic.get("TestScoreEN")+": "
										+ String.valueOf(bcScore.doubleValue()));
								}
							} else {
								// Without multi-language support, the unit labels are the literal
								// 分 and 秒 rather than dictionary entries.
								tv1.setText("  " + Config.StringsDic.get("TestDate") + ": " + curDate_detail);
								tv2.setText("  "+Config.StringsDic.get("CorrectQuiz")+": " + Main.controller.recordOperation.correctCount);
								tv3.setText("  "+Config.StringsDic.get("WrongQuiz")+": " + Main.controller.recordOperation.errorCount);
								tv4.setText("  "+Config.StringsDic.get("TestTime")+": " + minute_detail
										+"分" + sec_detail + "秒");
								resultView.setText("  "+Config.StringsDic.get("TestScore")+": "
									+ String.valueOf(bcScore.doubleValue()));
							}
						} else {
							if (Config.examinesRecord) {
								resultView.setText("  "+Config.StringsDic.get("score")+": "
										+ Main.controller.recordOperation.score);
							} else {
								// The rate is scaled to a percentage with two decimals; for
								// example, 0.8333 becomes 83.33%. new BigDecimal(double) throws
								// NumberFormatException for NaN or infinite values, which the
								// catch below handles.
								try {
									BigDecimal bigdecimal = new BigDecimal(
											Main.controller.recordOperation.correctRate * 100).setScale(2,BigDecimal.ROUND_HALF_UP);
										resultView.setText("  "+Config.StringsDic.get("correctRate")+": "
											+ bigdecimal.doubleValue()+ "%");
								} catch (java.lang.NumberFormatException e) {
									// With zero operations the handler returns early, so no result
									// is added and the dialog is not shown; otherwise the rate is
									// shown as 0%.
									if (Main.controller.recordOperation.total == 0) {
										// 沒有任何操作時不顯示成績
										Log.i(DEV, "操作次數為0");
										super.handleMessage(msg);
										return;
									} else {
										resultView.setText("  "+Config.StringsDic.get("correctRate")+": 0%");
									}
								}
							}
						}
						resultView.setTextSize(scoreTextSize);
						resultLayout.leftMargin = 0;
						resultLayout.topMargin = 0;
						resultLayout.width = LayoutParams.WRAP_CONTENT;
						resultLayout.height = LayoutParams.WRAP_CONTENT;
						messageView.addView(resultView);
						// builder must still be non-null here, which holds when initial has run
						// and release has not.
						show();
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Parses both strings with "yyyy/MM/dd a hh:mm:ss" in the default locale and returns whole
	 * seconds from the first to the second, truncated toward zero. For example, 10:00:00 AM to
	 * 10:02:05 AM gives 125.
	 */
	public long datetime(String strd1, String strd2) {

		SimpleDateFormat dateSD = new SimpleDateFormat(
				"yyyy/MM/dd a hh:mm:ss");
		Date d1 = null, d2 = null;

		try {
			d1 = dateSD.parse(strd1);
			d2 = dateSD.parse(strd2);
		} catch (ParseException e) {
			Log.e(DEV, "ParseException " + e.toString());
		}

		Calendar c1 = new GregorianCalendar();
		Calendar c2 = new GregorianCalendar();
		c1.setTime(d1);
		c2.setTime(d2);
		long m1 = c1.getTimeInMillis();
		long m2 = c2.getTimeInMillis();
		long msec = m2 - m1;
		long sec = msec / 1000L;
		return sec;
	}

	/**
	 * After this, show() needs initial() to be called again, because builder is null.
	 */
	public void release() {
		messageView.removeAllViews();
		builder = null;
	}

	public void show() {
		builder.show();
	}

	/**
	 * 當有上傳學習記錄到伺服器後，會跳出這個提示回應上傳狀態
	 */
	public void uploadSuccessMsg() {

		// The local builder shadows the field, so this works even after release has set the field
		// to null.
		Builder builder = new AlertDialog.Builder(activity);
		TextView title = new TextView(activity);
		title.setPadding(0, 10, 0, 0);
		title.setText(Config.StringsDic.get("uploadSuccess"));
		title.setGravity(Gravity.CENTER);
		builder.setCustomTitle(title);
		builder.setPositiveButton(Config.StringsDic.get("okMsg"), null);
		builder.show();
	}

	/**
	 * 當有上傳學習記錄到伺服器後，會跳出這個提示回應上傳狀態
	 */
	public void uploadFailedMsg() {
		// Same as the success dialog but with the failure title and no top padding on the title.
		Builder builder = new AlertDialog.Builder(activity);
		TextView title = new TextView(activity);
		title.setText(Config.StringsDic.get("uploadFailed"));
		title.setGravity(Gravity.CENTER);
		builder.setCustomTitle(title);
		builder.setPositiveButton(Config.StringsDic.get("okMsg"), null);
		builder.show();
	}
}
