/*
 * A full-screen panel that shows the current class question image. updateQuestion asks the service
 * for the question. A reply of msg.what 1 carries a ';'-separated string, and its second part is
 * downloaded as a bitmap on a worker thread. That bitmap is posted back as msg.what 3, which
 * builds the UI and shows the image. The buttons and image view exist only after that step, so
 * setLeftButton must not be called before then.
 */
package jalsanor.hamastars.ebook.TeachingCloud.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.Qaservice;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;

public class LesssonAnswerView extends RelativeLayout{
	final String DEV = "LesssonAnswerView";
	Button leftButton,rightButton;
	LesssonAnswerView lesssonAnswerView;
	ImageView questionSection;
	int buttonSectionHeight = 100;
	RelativeLayout.LayoutParams questionSectionParams;
	Context context;
	@SuppressLint("NewApi")
	public LesssonAnswerView(Context context) {
		super(context);
		this.context = context;
		lesssonAnswerView = this;
		// The bottom section height scales with density: 100 by default, 150 at high density and
		// 200 at extra-high density.
		if( Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH){
			buttonSectionHeight = 200;
		}else if( Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_HIGH){
			buttonSectionHeight = 150;
		}
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void buildUI(){
		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setBackgroundDrawable(new BitmapDrawable(LoadAssetsImage.loadBitmap("AnswerBaseChoiceBG.jpg", Bitmap.Config.RGB_565)));
		// "window" is the value of Context.WINDOW_SERVICE.
		WindowManager  mWindowManager = (WindowManager)context.getSystemService("window");
		Display d = mWindowManager.getDefaultDisplay();
		float realWidth,realHeight;
		realWidth = d.getWidth();
		realHeight = d.getHeight();
		float ratio,pw,ph;
		float ratiox,ratioy;
		// Fits a 1024x768 design area inside the display without distortion by taking the smaller
		// scale. On 1280x800, ratiox is 1.25 and ratioy is about 1.042, so the container is
		// 1066x800 and centred.
		ratiox = realWidth/1024;
		ratioy = realHeight/768;
		if(ratiox>ratioy) ratio = ratioy; else ratio = ratiox;
		pw= 1024*ratio;ph=768*ratio;
		LayoutParams lp = new RelativeLayout.LayoutParams((int)pw,(int)ph);
		lp.addRule(CENTER_IN_PARENT);
		RelativeLayout containerView = new RelativeLayout(context);
		containerView.setLayoutParams(lp);
		
			questionSection = new ImageView(context);
			questionSectionParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			
			
			containerView.addView(questionSection, questionSectionParams);
			
			//Bottom Layer
		
			LayoutParams params = new RelativeLayout.LayoutParams((int)(90*ratio),(int)(36*ratio));
			// The button size of 90x36, its 20 bottom margin and its text size are design units
			// multiplied by ratio. At ratio 1.042 the button is 93x37 pixels.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.bottomMargin = (int)(20*ratio);
			leftButton = new Button(context);
			leftButton.setLayoutParams(params);
			leftButton.setText("開始作答");
			leftButton.setGravity(Gravity.CENTER);
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18*ratio);
			leftButton.setTextColor(0xffffffff);
			leftButton.setBackgroundResource(R.drawable.bluebuttonbg);
			leftButton.setPadding((int)(1*ratio), (int)(1*ratio), (int)(1*ratio), (int)(1*ratio));
			leftButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Passing false asks the controller to show the answer view in its answering
					// mode rather than with the answers revealed.
					Main.controller.showMultiSelectionAnswerView(false);
				}
			});
			
			containerView.addView(leftButton);
			
			// The tag is added after the container, so it is drawn above it at the top-left of the
			// full panel.
			addView(containerView);
			this.addView(AddTextTag());
			// consume all touches so they do not reach views underneath
			setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}
			});
	}
	
	/**
	 * Builds a single-line caption that is cut with an ellipsis at the end when it is too long.
	 */
	public TextView AddTextTag(){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		TextView tv = new TextView(context);
		tv.setText("隨堂測驗");
		tv.setTextColor(0xff000000);
		tv.setPadding(5, 5, 5, 5);
		tv.setGravity(Gravity.LEFT|Gravity.TOP);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setLayoutParams(lp);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setSingleLine(true);
		
		return tv;
	}

	/**
	 * A blue background marks multi-selection mode and a black one marks any other mode.
	 * invalidate requests a redraw with the new look.
	 */
	public void setLeftButton(String text,boolean multiSelectionMode){
		leftButton.setText(text);
		if(multiSelectionMode){
			leftButton.setBackgroundResource(R.drawable.bluebuttonbg);
		}else{
			leftButton.setBackgroundResource(R.drawable.blackbuttonbg);
		}
		leftButton.invalidate();
	}
	public void setRightButton(String text, boolean multiSelectionMode){

	}
	/**
	 * Uses the same directory-derived name as the teacher's upload. It sends the class ID whatever
	 * the login type is.
	 */
	public void updateQuestion(){
		String uploadFileName = Config.getTargetDirectoryPath();						
		while(uploadFileName.endsWith("/")){						
			uploadFileName = uploadFileName.substring(0,uploadFileName.length()-1);
		}
		uploadFileName = uploadFileName.substring(uploadFileName.lastIndexOf("/")+1,uploadFileName.length())+".apa";
		Qaservice qs = new Qaservice(context);
		qs.getQuestionImageQAType(GlobalSetting.Account, GlobalSetting.PassWord, uploadFileName, GlobalSetting.teachingCloudClassID ,shareResultHandler);
	}
	
	/**
	 * Uses four message codes: 0 is a lookup failure, 1 is the URL string, 2 means no question,
	 * and 3 is the downloaded bitmap posted by the worker thread.
	 */
	Handler shareResultHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new ToastMsg(context,Config.StringsDic.get("viewResultsFail"));
				break;
			case 1:
					final String url = (String) msg.obj;
					Log.d("0623", " url="+url);
					// A null or empty reply stops quietly, with no toast shown.
					if(url==null || url.equals("")){
						return;
					}else{
						// The image download runs off the handler's thread, and its result returns
						// through the same handler so that the views are touched on that thread.
						new Thread(new Runnable() {							
							@Override
							public void run() {
								Message mess = new Message();
								mess.what = 3;
								// The reply needs at least one ';' followed by text. For "a;b",
								// element 1 is "b". Without it, split yields one element and the
								// index throws inside the worker thread.
								mess.obj = FileOperation.getUrlBitMap(url.split(";")[1]);
								shareResultHandler.sendMessage(mess);							
							}
						}).start();
					}
					
				
				break;		
			case 2:
				new ToastMsg(context,Config.StringsDic.get("noQuestion"));
				break;
			case 3:
				Bitmap bp = (Bitmap) msg.obj;
				// buildUI must run before setImageBitmap, because questionSection is created
				// there.
				buildUI();
				questionSection.setImageBitmap(bp);
				break;
			}
		}
		
	};
}
