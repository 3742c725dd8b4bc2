/*
 * Full-screen translucent overlay that shows a wrong-answer message and, depending on
 * configuration, sends the reader to a slice set for that question when it closes. Layout follows
 * the same steps as the correct-answer overlay: the constructor loads the background and calls
 * setSize, setMessage places a scrolling text box by ratios of the image size, and show raises it.
 * A touch release or hide closes it through one of two listeners. MessageOnly sends the close sync
 * message, and MessageAndJumpPage also jumps with jumpPageBySliceIdentifier. When
 * Config.isOnErrorNextProcedureSliceindex is off, the controller's clickFunction.MessageOnly
 * handles closing instead.
 */
package jalsanor.hamastars.ebook.MessageDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Text.RechTextView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class ErrorMessage extends RelativeLayout {
	private final static String TAG = "ErrorMessage";
	private Context context = null;
	private Bitmap backgroundBitmap = null;
	private RelativeLayout dialogImageLayout = null;
	private ScrollView scrollView = null;
	private TextView message = null;
	private float textSize = 43.0f;
	private float scaledRatio = 1.0f;
	public int currentSliceIndex;
	public String currentIndetifier;
	/**
	 * Slice identifier to jump to after a wrong answer. It is assigned only while the config flag
	 * is on, and the close paths read it only under that same flag.
	 */
	private String errorNextProcedureSliceIndex;
	/**
	 * Closes without jumping: clears the controller's errorMessageDialog reference and sends the
	 * close message to synced screens. The overlay calls it directly with a null dialog.
	 */
	public DialogInterface.OnClickListener MessageOnly = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			release();
			Main.controller.errorMessageDialog = null;

			sendBookSyncMessage("CLOSE_ERROR_MESSAGE_WINDOW");
		}
	};
	/**
	 * Does what MessageOnly does, then jumps to errorNextProcedureSliceIndex if the config flag is
	 * on at click time.
	 */
	public DialogInterface.OnClickListener MessageAndJumpPage = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			release();
			Main.controller.errorMessageDialog = null;

			sendBookSyncMessage("CLOSE_ERROR_MESSAGE_WINDOW");
			if(Config.isOnErrorNextProcedureSliceindex){
				OnErrorNextProcedureSliceindex();
			}
		}
	};
	public ErrorMessage(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(0xA0000000);
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event is consumed; only ACTION_UP proceeds to close.
				if(event.getAction() != MotionEvent.ACTION_UP) return true;
				if(Config.isOnErrorNextProcedureSliceindex){
					// An identifier ending with the fixed suffix checked here chooses
					// message-only; any other identifier also triggers the page jump.
					if(errorNextProcedureSliceIndex.endsWith("00000000-0000-0000-0000-000000000000")){
						//只有訊息
						MessageOnly.onClick(null, 0);
					}
					else{
						MessageAndJumpPage.onClick(null, 0);
						//訊息和跳頁
					}
				}
				else{
					// With the flag off, closing is handed to the controller's clickFunction
					// listener rather than this class's MessageOnly.
					Main.controller.clickFunction.MessageOnly.onClick(null, 0);
				}

				//停止正在播放的答題音效
				try {
					if(Main.controller.mediaPlayerForAnswerMessage!=null && 
							Main.controller.mediaPlayerForAnswerMessage.isPlaying()){					
						Main.controller.mediaPlayerForAnswerMessage.stop();

					}
				}catch(Exception e){

				}
				setVisibility(View.GONE);

				return true;
			}
		});
		backgroundBitmap = LoadAssetsImage.loadBitmap("errorMessageBackground.jpg", Bitmap.Config.ARGB_8888);

		dialogImageLayout = new RelativeLayout(context);
		dialogImageLayout.setBackground(new BitmapDrawable(null, backgroundBitmap));
		addView(dialogImageLayout);

		textSize = CheckDeviceLayout.scaledRatioOfText(context, textSize);
		setSize();
	}
	public void setSize() {

		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		scaledRatio = (float)( scaledRatio * CheckDeviceLayout.getDeviceSize(context) / 10.0 );

		RelativeLayout.LayoutParams rip = new RelativeLayout.LayoutParams((int)(backgroundBitmap.getWidth() * scaledRatio),(int)(backgroundBitmap.getHeight() * scaledRatio));

		rip.addRule(RelativeLayout.CENTER_IN_PARENT);

		dialogImageLayout.setLayoutParams(rip);


	}
	public void setMessage(String string) {

		scrollView = new ScrollView(context);
		message = new TextView(context);
		// The text box is 279 by 191 scaled units; scaledRatio 1.4 gives 390 by 267 px after the
		// int casts.
		LayoutParams Linearrp = new RelativeLayout.LayoutParams((int)(279 * scaledRatio),(int)(191 * scaledRatio));
		Linearrp.leftMargin = (dialogImageLayout.getLayoutParams().width * 191/493);
		Linearrp.topMargin = (dialogImageLayout.getLayoutParams().height * 78/290);

		dialogImageLayout.addView(scrollView, Linearrp);
		message.setTextSize(textSize);
		scrollView.addView(message);
		if(string!=null&&string.length()>0){
			RechTextView richtxt = new RechTextView(context);
			richtxt.setXml(string);
			if(richtxt.Sentence!=null&&!richtxt.Sentence.equals("")){

				if(Main.controller.LayoutDirection!=null){
					if(Main.controller.LayoutDirection.equals("RightToLeft")){
						richtxt.setGravity(Gravity.RIGHT);

						message.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.RIGHT);
						message.setTextSize(textSize);
						//開頭加一個透明字元輔助右至左排版
						String movemethod="a"+richtxt.Sentence;
						SpannableString sString=new SpannableString(movemethod);
						ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.TRANSPARENT);

						sString.setSpan(colorSpan, 0, 1, 0);
						message.setText(sString,  TextView.BufferType.SPANNABLE);
					}
					else{
						message.setText(richtxt.Sentence);
						message.setGravity(Gravity.CENTER_VERTICAL);

					}
				}
				else{
					message.setText(richtxt.Sentence);
					message.setGravity(Gravity.CENTER_VERTICAL);

				}

			}
			else{
				// Empty input, or markup with no Sentence, falls back to the localized
				// wrongStepMsg string.
				message.setText(Utility.getString("wrongStepMsg", "你答錯了喔! 再努力看看吧!"));
				message.setGravity(Gravity.CENTER_VERTICAL);
			}
		}else{
			message.setText(Utility.getString("wrongStepMsg", "你答錯了喔! 再努力看看吧!"));
			message.setGravity(Gravity.CENTER_VERTICAL);
		}
		message.measure(0, 0);

		// Short text is stretched to one pixel under the box height so it centres vertically;
		// taller text scrolls.
		if (message.getMeasuredHeight() <= scrollView.getLayoutParams().height) {
			message.setHeight(scrollView.getLayoutParams().height - 1);
		}
	}
	/**
	 * When the config flag is off the argument is ignored and the field keeps its old value.
	 */
	public void setErrorNextProcedureSliceIndex(String nextProcedureSliceIndex){
		if(Config.isOnErrorNextProcedureSliceindex)
			errorNextProcedureSliceIndex = nextProcedureSliceIndex;
	}
	public void show(){
		bringToFront();
		setVisibility(View.VISIBLE);
	}
	public void release(){

	}
	/**
	 * Closes from code with the same listener choice as a touch release, but leaves any playing
	 * answer sound running.
	 */
	public void hide(){
		if(Config.isOnErrorNextProcedureSliceindex){
			if(errorNextProcedureSliceIndex.endsWith("00000000-0000-0000-0000-000000000000")){
				//只有訊息
				MessageOnly.onClick(null, 0);
			}
			else{
				MessageAndJumpPage.onClick(null, 0);
				//訊息和跳頁
			}
		}
		else{
			Main.controller.clickFunction.MessageOnly.onClick(null, 0);
		}
		setVisibility(View.GONE);
	}
	/**
	 * Sends only when screen sync is enabled and this device is the sender or is observable; the
	 * payload is "sliceIndex,identifier,message".
	 */
	private void sendBookSyncMessage(String message) {
		if(Config.screenSynchronousEnable == false) return;
		if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
				|| GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
			Main.controller.sendBookSyncMessage(this.currentSliceIndex + "," + currentIndetifier + "," + message);
		}

	}
	//答錯時跳到該題指定的錯誤範圍頁面
	public void OnErrorNextProcedureSliceindex(){
		Log.d("LimitedRangeObject", "錯誤範圍 進入OnErrorNextProcedureSliceindex");
		// Jumps with the stored identifier; the log tag marks this wrong-answer range path.
		Main.controller.jumpPageBySliceIdentifier(errorNextProcedureSliceIndex);
	}
}
