/*
 * Full-screen translucent overlay that shows a correct-answer message on a scaled background image
 * and closes on a touch release. The constructor loads the background and calls setSize to centre
 * and scale the image layout. setMessage then places a scrolling text box inside that layout,
 * using ratios of its size, and show brings the overlay to the front. On release it sends a close
 * message to synced screens when enabled and stops the answer sound before hiding itself. When
 * every answer was correct and the slice has no next slice, it also starts the next-page timer.
 */
package jalsanor.hamastars.ebook.MessageDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.Text.RechTextView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class CorrectMessage extends RelativeLayout {
	private final static String TAG = "CorrectMessage";
	private Context context = null;
	private Bitmap backgroundBitmap = null;
	private RelativeLayout dialogImageLayout = null;
	private ScrollView scrollView = null;
	private TextView message = null;
	/**
	 * Base size before CheckDeviceLayout.scaledRatioOfText rescales it in the constructor.
	 */
	private float textSize = 43.0f;
	private float scaledRatio = 1.0f;
	/**
	 * Slice index and identifier are sent with each sync message; nothing in this class assigns
	 * them, so callers must.
	 */
	public int currentSliceIndex;
	public String currentIndetifier;
	private boolean isAllCorrect = false;

	public CorrectMessage(Context context) {
		super(context);
		this.context = context;
		// 0xA0000000 is black at alpha 160 of 255, dimming the page behind the dialog.
		setBackgroundColor(0xA0000000);
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event is consumed so touches never reach views underneath, but only
				// ACTION_UP goes on to close the overlay.
				if (event.getActionMasked() != MotionEvent.ACTION_UP) {
					return true;
				}
				if(isAllCorrect){
					sendBookSyncMessage("CLOSE_CORRECT_MESSAGE_WINDOW");
					// The page timer starts only when the current slice's NextProcdureslice equals
					// -1; otherwise no timer is set here.
					if(Main.controller.getIndexProcedureSlice(currentSliceIndex).NextProcdureslice==-1)
					{
						CommonThread.SetNextPageTimer(currentSliceIndex);
					}
				}else{
					sendBookSyncMessage("CLOSE_CORRECT_MESSAGE_WINDOW");
				}

				//停止正在播放的答題音效
				try {
					if(Main.controller.mediaPlayerForAnswerMessage!=null && Main.controller.mediaPlayerForAnswerMessage.isPlaying()){
						Main.controller.mediaPlayerForAnswerMessage.stop();
					}
				}catch (Exception e) {
				}
				setVisibility(View.GONE);
				return true;
			}
		});
		backgroundBitmap = LoadAssetsImage.loadBitmap("correctMessageBackground.jpg", Bitmap.Config.ARGB_8888);

		dialogImageLayout = new RelativeLayout(context);
		dialogImageLayout.setBackground(new BitmapDrawable(null, backgroundBitmap));
		this.addView(dialogImageLayout);

		textSize = CheckDeviceLayout.scaledRatioOfText(context, textSize);
		setSize();
	}
	public void setSize() {

		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		// The dpi ratio is multiplied by device size over 10: ratio 2.0 and size 7 give 1.4, so a
		// bitmap 493 px wide becomes a layout 690 px wide.
		scaledRatio = (float)(scaledRatio * CheckDeviceLayout.getDeviceSize(context) / 10.0);

		RelativeLayout.LayoutParams rip = new RelativeLayout.LayoutParams((int)(backgroundBitmap.getWidth() * scaledRatio),(int)(backgroundBitmap.getHeight() * scaledRatio));

		rip.addRule(RelativeLayout.CENTER_IN_PARENT);

		dialogImageLayout.setLayoutParams(rip);


	}
	public void setMessage(String string) {

		// Each call builds a new ScrollView and TextView and adds them to the image layout, so a
		// second call adds a second text box.
		scrollView = new ScrollView(context);
		message = new TextView(context);
		LayoutParams Linearrp = new RelativeLayout.LayoutParams((int)(279 * scaledRatio),(int)(191 * scaledRatio));
		// Margins are fractions of the scaled image size, multiplied before the integer divide. A
		// 690 px wide layout gives a left margin of 690*191/493 = 267 px.
		Linearrp.leftMargin = (dialogImageLayout.getLayoutParams().width * 191/493);
		Linearrp.topMargin = (dialogImageLayout.getLayoutParams().height * 78/290);

		dialogImageLayout.addView(scrollView, Linearrp);
		message.setTextSize(textSize);
		scrollView.addView(message);
		if(string!=null&&string.length()>0){
			RechTextView richtxt = new RechTextView(context);
			richtxt.setXml(string);
			// Empty input, or markup whose Sentence is null or empty, falls back to the localized
			// correctStepMsg string.
			if(richtxt.Sentence!=null&&!richtxt.Sentence.equals("")){
				if(Main.controller.LayoutDirection!=null){
					if(Main.controller.LayoutDirection.equals("RightToLeft")){
						richtxt.setGravity(Gravity.RIGHT);

						message.setGravity(Gravity.CENTER_VERTICAL
								| Gravity.RIGHT);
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
				message.setText(Utility.getString("correctStepMsg", "恭喜您答對囉! 很厲害喔!"));
				message.setGravity(Gravity.CENTER_VERTICAL);

			}
		}else{
			message.setText(Utility.getString("correctStepMsg", "恭喜您答對囉! 很厲害喔!"));
			message.setGravity(Gravity.CENTER_VERTICAL);

		}
		// measure(0, 0) passes unspecified specs, so the measured height is the text's natural
		// height.
		message.measure(0, 0);

		// Short text is stretched to one pixel under the box height, so CENTER_VERTICAL centres it
		// in the box; taller text keeps its height and scrolls.
		if (message.getMeasuredHeight() <= scrollView.getLayoutParams().height) {
			message.setHeight(scrollView.getLayoutParams().height - 1);
		}
	}
	public void setIsAllCorrect(boolean isAllCorrect){
		this.isAllCorrect = isAllCorrect;
	}
	public void show(){
		bringToFront();
		setVisibility(View.VISIBLE);
	}
	public void release(){

	}
	private void sendBookSyncMessage(String message) {
		// Sends only when screen sync is enabled and this device is the sender or is observable;
		// the payload is "sliceIndex,identifier,message".
		if(Config.screenSynchronousEnable==false)return;
		if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender
				|| GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
			Main.controller.sendBookSyncMessage(this.currentSliceIndex + "," + currentIndetifier + "," + message);
		}

	}

}
