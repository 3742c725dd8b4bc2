/*
 * Shows a spinner, fills in Config for this package, reads optional extras on a worker thread and
 * then opens Main as a simulated exam. The worker only copies extras into fields and GlobalSetting
 * flags, then posts message 0 to mHandler. mHandler runs on the main thread, where it starts Main
 * and dismisses the dialog.
 */
package jalsanor.hamastars.ebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionBook;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class TempLoadingAcitvity extends Activity {

	Context activity;

	String DEV = "LoadingActivity";

	ArrayList<Object> questionList;
	private HashMap<String, Object> QuestionBaseDictionary;

	private int RandomQuestionNumber = -1;
	private String MyFavoriteIdentifier, MostErrorIdentifier, MostErrorCount,
			Rank;
	RandomQuestionBook emptyBook;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// we process loading data at here
		dialog = ProgressDialog.show(this, "開啟中...", "正在解析檔案,請稍後！");

		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Config is filled in on the main thread before the worker starts, so it is set by the
		// time Main is launched.
		Config.PackageName = this.getPackageName();
		Config.setVersion(this.getPackageName(), activity);
		Config.setStrings(activity);
		Config.setDirectoryPath(getPackageName(), activity);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Code 0 is the only one mHandler's switch reacts to, by dismissing the dialog.
				Message msg = new Message();
				msg.what = 0;
				getIntentInfo();
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created in a field initializer on the main thread, so it is bound to the main Looper and can
	 * start activities and touch the dialog. Main is started for any message code, before the
	 * switch runs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(DEV, "開始handleMessage");

			Intent intent = new Intent();
			intent.setClass(activity, Main.class);

			intent.putExtra("Type", "模擬");
			// The question count comes from RandomQuestionMain.SimExamNumber, not from the
			// RandomQuestionNumber field.
			intent.putExtra("RandomQuestionNumber",
					RandomQuestionMain.SimExamNumber);

			intent.putExtra("RecordState", "on");
			intent.putExtra("examinesRecord", true);
			intent.putExtra("questionList", questionList);
			intent.putExtra("QuestionBaseDictionary", QuestionBaseDictionary);
			activity.startActivity(intent);
			Log.d(DEV, "LoadActivity關閉");
			switch (msg.what) {
			case 0:
				dialog.dismiss();
				break;
			}
		}
	};

	private void parseXML() {
		emptyBook = new RandomQuestionBook(activity);
		if (questionList != null)
			emptyBook.setQuestionList(questionList);
		emptyBook.setRandomQuestionNumber(RandomQuestionNumber);
		emptyBook.setMyFavoriteIdentifier(MyFavoriteIdentifier);
		emptyBook.setMostErrorIdentifier(MostErrorIdentifier);
		emptyBook.setMostErrorCount(MostErrorCount);
		emptyBook.setRank(Rank);

		Log.d(DEV, "by intent");
		emptyBook.initial(QuestionBaseDictionary);

	}

	/**
	 * Runs on the worker thread. Without extras nothing changes, the GlobalSetting flags included.
	 * With extras, isMyFavorite and isMostError follow whether their identifier keys are present,
	 * while MostErrorCount and Rank keep their earlier values when their keys are absent.
	 */
	private void getIntentInfo() {
		if (((Activity) activity).getIntent().getExtras() != null) {
			if (this.getIntent().getExtras()
					.containsKey("MyFavoriteIdentifier")) {
				MyFavoriteIdentifier = this.getIntent().getExtras()
						.getString("MyFavoriteIdentifier");
				GlobalSetting.isMyFavorite = true;
			} else
				GlobalSetting.isMyFavorite = false;
			if (this.getIntent().getExtras().containsKey("MostErrorIdentifier")) {
				MostErrorIdentifier = this.getIntent().getExtras()
						.getString("MostErrorIdentifier");
				GlobalSetting.isMostError = true;
			} else
				GlobalSetting.isMostError = false;

			if (this.getIntent().getExtras().containsKey("MostErrorCount")) {
				MostErrorCount = this.getIntent().getExtras()
						.getString("MostErrorCount");
			}

			if (this.getIntent().getExtras().containsKey("Rank")) {
				Rank = this.getIntent().getExtras().getString("Rank");
			}
		}
	}

}
