/*
 * A floating toolbar of four buttons that lets a teacher post the current board as a question,
 * reveal the answer view, open the results web page, and hide the toolbar. Posting and result
 * lookup both derive the same question name from the target directory path. Both pick a service
 * call by login type and stop with a toast when a non-student login has class ID -1. Replies come
 * back through Handlers where msg.what 0 means failure and 1 means success. For results, success
 * carries an exam ID that becomes a URL opened in a web view activity.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Locale;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.GlobalSetting.QuestionType;
import jalsanor.hamastars.ebook.utility.GlobalSetting.TeachingCloudLoginType;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class CreateExamBoard extends LinearLayout{
	final String DEV = "CreateExamBoard";
	int btnWidth,btnHeight,btnWidth2;
	int x1,x2,x3;
	Context context;
	BlackTextButton takenQuestionBtn,showResultBtn,shareResultBtn,closeBtn;
	
	@SuppressLint("HandlerLeak")
	public CreateExamBoard(Context context) {
		super(context);
		this.context = context;
		this.setBackgroundResource(R.drawable.syncbg);
		
		// Tablet base values suit medium density and are scaled below by 1.5 for high density and
		// 2 for extra-high density. Compound assignment casts back to int, so x2 = 156 at high
		// density becomes 234.
		if(Config.platForm==PlatForm.Tablet){
			btnWidth = 100;
			btnHeight = 45;
			btnWidth2 = 60;		
			x1 = 64;
			x2 = 156;
			x3 = 248;
			// The US locale check runs before density scaling, so the wider US positions are
			// scaled too: at extra-high density x3 becomes 366 * 2 = 732.
			if(Locale.getDefault().getCountry().equals("US")){
				x1 = 110;
				x2 = 256;
				x3 = 366;
			}
			if(Config.device_screenLayoutDpi >=DisplayMetrics.DENSITY_XHIGH){
				btnWidth = 200;
				btnHeight = 90;
				btnWidth2 = 120;
				x1 *= 2;
				x2 *= 2;
				x3 *= 2;
			}else if(Config.device_screenLayoutDpi >=DisplayMetrics.DENSITY_HIGH){
				btnWidth = 150;
				btnHeight = 67;
				btnWidth2 = 90;	
				x1 *= 1.5d;
				x2 *= 1.5d;
				x3 *= 1.5d;
			}
		}else{
			btnWidth = 100;
			btnHeight = 45;
			btnWidth2 = 60;	
			x1 = 110;
			x2 = 220;
			x3 = 330;
		}		
		initial();
	}
	/**
	 * Creates the buttons with localized labels, falling back to the built-in Chinese text, and
	 * wires each to its listener. A LinearLayout is horizontal by default, so the buttons sit left
	 * to right in the order they are added.
	 */
	private void initial(){
		Log.d("CreateExamBoard", "CreateExamBoard.initial");
		takenQuestionBtn = new BlackTextButton(context, Utility.getString("setQuestion", "出題"));
		showResultBtn = new BlackTextButton(context, Utility.getString("announceAnswer", "公布答案"));
		shareResultBtn = new BlackTextButton(context, Utility.getString("viewResults", "觀看結果"));
		closeBtn = new BlackTextButton(context, Utility.getString("closeMsg", "關閉"));
		this.addView(takenQuestionBtn);
		this.addView(showResultBtn);
		this.addView(shareResultBtn);
		this.addView(closeBtn);			
	
		takenQuestionBtn.setOnClickListener(studentStartExamBtnListener);
		showResultBtn.setOnClickListener(showResultBtnListener);
		shareResultBtn.setOnClickListener(shareResultBtnListener);
		closeBtn.setOnClickListener(closeBtnListener);
	}
	public void reset(){
		
	}
	boolean isStudentStartExam = false;
	/**老師出題要給學生作答**/
	View.OnClickListener studentStartExamBtnListener = new BlackTextButton.OnClickListener() {
		
		@Override
		public void onClick(View v) {
										
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(Config.StringsDic.get("confirmCurrentQuestion"));
			builder.setPositiveButton(Config.StringsDic.get("okMsg"), new DialogInterface.OnClickListener() {							
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Trailing slashes are stripped so lastIndexOf finds the final path segment:
					// "/books/Math01/" yields "Math01.apa". A path with no slash keeps the whole
					// string, because lastIndexOf returns -1 and the substring starts at 0.
					String uploadFileName = Config.getTargetDirectoryPath();						
					while(uploadFileName.endsWith("/")){						
						uploadFileName = uploadFileName.substring(0,uploadFileName.length()-1);
					}
					uploadFileName = uploadFileName.substring(uploadFileName.lastIndexOf("/")+1,uploadFileName.length())+".apa";
					// The question sent is a PNG snapshot of the controller's board container, not
					// a file from disk.
					byte[] sendBytes = FileOperation.Bitmap2Bytes(Main.controller.getMotherboardContainerBitmap(), Bitmap.CompressFormat.PNG);
					Qaservice qs = new Qaservice(context);
					// Without a cloud login, -1 is sent as the class ID. Logged-in teachers must
					// have a class chosen, while students pass the check whatever their class ID
					// is.
					if(GlobalSetting.teachingCloudLoginType == TeachingCloudLoginType.None){					
						qs.uploadTeacherQuestion(GlobalSetting.Account, GlobalSetting.PassWord, uploadFileName, sendBytes, -1,QuestionType.none.ordinal(),-1, UploadQuestionPicHandler);
					}else{					
						if(GlobalSetting.teachingCloudLoginType != TeachingCloudLoginType.Student && GlobalSetting.teachingCloudClassID == -1){
							new ToastMsg(context,Utility.getString("ClassCodeErrorMsg", "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級"));
							return;
						}
						qs.uploadTeacherQuestion(GlobalSetting.Account, GlobalSetting.PassWord, uploadFileName, sendBytes, GlobalSetting.teachingCloudClassID,QuestionType.none.ordinal(),-1, UploadQuestionPicHandler);
					}
				}
			});
			// A null listener means Cancel only dismisses the dialog.
			builder.setNegativeButton(Config.StringsDic.get("cancelMsg"), null);
			builder.show();
		}

		
	};
	/**上傳題目結果**/
	Handler UploadQuestionPicHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new ToastMsg(context,Config.StringsDic.get("uploadFailed"));
				break;
			case 1:
				new ToastMsg(context,Config.StringsDic.get("uploadSuccess"));
				break;			
			}
		}
		
	};
	/**公布答案**/
	View.OnClickListener showResultBtnListener = new BlackTextButton.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//顯示答案
			Main.controller.showMultiSelectionAnswerView(true);			
						
		}
	};
	/**觀看結果**/
	View.OnClickListener shareResultBtnListener = new BlackTextButton.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Uses the same name derivation as the upload, so the lookup targets the question that
			// was posted for this book directory.
			String uploadFileName = Config.getTargetDirectoryPath();						
			while(uploadFileName.endsWith("/")){						
				uploadFileName = uploadFileName.substring(0,uploadFileName.length()-1);
			}
			uploadFileName = uploadFileName.substring(uploadFileName.lastIndexOf("/")+1,uploadFileName.length())+".apa";
			Qaservice qs = new Qaservice(context);
			Log.d(DEV, "GlobalSetting.teachingCloudLoginType = "+GlobalSetting.teachingCloudLoginType.toString());
			if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.None){
				qs.GetCurrentExamID(GlobalSetting.Account, GlobalSetting.PassWord, uploadFileName,shareResultHandler);
			}else{
				if(GlobalSetting.teachingCloudLoginType != TeachingCloudLoginType.Student && GlobalSetting.teachingCloudClassID == -1){
					new ToastMsg(context,Utility.getString("ClassCodeErrorMsg", "班級代碼錯誤, 請先至APP首頁點選設定按鈕指定班級"));
					return;
				} 
				qs.GetCurrentExamID(GlobalSetting.Account, GlobalSetting.PassWord, uploadFileName,GlobalSetting.teachingCloudClassID,shareResultHandler);
			}
		}
	};
	/**
	 * On success, msg.obj must be the exam ID string. It is placed with the teacher account into
	 * the answer-back page URL, for example ExamID=123 and Teacher=t1 appended to HOST_URL plus
	 * the page path. The web view is opened with syncEnable false.
	 */
	Handler shareResultHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new ToastMsg(context,Config.StringsDic.get("viewResultsFail"));
				break;
			case 1:
				String examid = (String)msg.obj;
				String URL = Config.HOST_URL+"qaexam/answerback.aspx?ExamID="+examid+"&Teacher="+GlobalSetting.Account;
				Intent intent = new Intent();
				intent.setClass(context, SyncWebviewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("syncEnable", false);
				bundle.putString("NAVIGATETO", URL);
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;			
			}
		}
		
	};
	View.OnClickListener closeBtnListener = new BlackTextButton.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The board is hidden through the controller's reference rather than through this, and
			// GONE also releases its layout space.
			if(Main.controller.createExamBoard!=null)Main.controller.createExamBoard.setVisibility(View.GONE);
		}
	};
	

	
}
