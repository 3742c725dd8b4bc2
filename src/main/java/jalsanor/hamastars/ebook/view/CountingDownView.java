/*
 * Shows an hours : minutes : seconds timer on three bitmap-backed containers, which the user can
 * drag, and which counts down or up once per second. A worker thread changes currentSeconds and
 * posts an empty message. The handler redraws the digits through setTimer and calls stopTimer when
 * a countdown reaches zero. currentSeconds and isCounting are shared by the worker thread and the
 * handler. stopTimer always ends in release, which clears every view reference, removes the view
 * from Main.mainLayout and clears Main.main.countingDownView, so an instance runs only once.
 */
package jalsanor.hamastars.ebook.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;

public class CountingDownView extends RelativeLayout
{
	 
	private Context context=null;
	private CountingDownView countingDownView=null;
	private LayoutParams baseLayoutParams=null;
	private LinearLayout baseLayout=null;
	private RelativeLayout leftContainer=null;
	private LinearLayout middleContainer=null;
	private RelativeLayout rightContainer=null;
	private TextView hoursText=null,minutesText=null,secondsText=null;
	private float scaledRatio = 1;
	/**
	 * Written by the worker thread each tick and by setTimer on the caller's thread.
	 */
	private long currentSeconds=0;
	/**
	 * Counts down unless setCountingType(0) switches it to counting up.
	 */
	private CountingType countingType=CountingType.des;
	private enum CountingType{des,asc}
	
	/**
	 * Last raw screen position of the finger, so each move event adds only the distance since the
	 * previous one.
	 */
	private float lastTouchX=0;
	private float lastTouchY=0;
	
	@SuppressLint("ClickableViewAccessibility") public CountingDownView(Context context)
	{
		super(context);
		this.context=context;
		countingDownView=this;
		
		scaledRatio=CheckDeviceLayout.scaledRatioByDpi();
		
		baseLayout=new LinearLayout(context);
		baseLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(baseLayout);

		
		/* left */
		leftContainer=new RelativeLayout(this.context);
		LinearLayout.LayoutParams leftLayoutParams=new LinearLayout.LayoutParams((int)(77*scaledRatio),(int)(63*scaledRatio));
		baseLayout.addView(leftContainer,leftLayoutParams);
		leftContainer.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("countDown"+File.separator+"timerLeft.png")));
		
		/* middle */
		/* horizontal layout holding hour : minute : second */
		middleContainer=new LinearLayout(context);
		middleContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams middleLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,(int)(63*scaledRatio));
		baseLayout.addView(middleContainer,middleLayoutParams);
		middleContainer.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("countDown"+File.separator+"timerMiddle.png")));
		
		
		
		/* right */
		rightContainer=new RelativeLayout(this.context);
		LinearLayout.LayoutParams rightLayoutParams=new LinearLayout.LayoutParams((int)(22*scaledRatio),(int)(63*scaledRatio));
		baseLayout.addView(rightContainer,rightLayoutParams);
		rightContainer.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("countDown"+File.separator+"timerRight.png")));
		
		/* add 3 countText and 2 ":" */
		LinearLayout.LayoutParams countTextLayoutParam=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		
		/* add hours */
		hoursText=new TextView(this.context);
		hoursText.setTextSize(22);
		hoursText.setText("00");
		hoursText.setTextColor(Color.WHITE);
		hoursText.setGravity(Gravity.CENTER);
		middleContainer.addView(hoursText,countTextLayoutParam);

		/* add : */
		TextView textView=new TextView(this.context);
		textView.setTextSize(22);
		textView.setText(" : ");
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		middleContainer.addView(textView,countTextLayoutParam);
		
		
		/* add minutes */
		minutesText=new TextView(this.context);
		minutesText.setTextSize(22);
		minutesText.setText("00");
		minutesText.setTextColor(Color.WHITE);
		minutesText.setGravity(Gravity.CENTER);
		middleContainer.addView(minutesText,countTextLayoutParam);
		
		/* add : */
		textView=new TextView(this.context);
		textView.setTextSize(22);
		textView.setText(" : ");
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		middleContainer.addView(textView,countTextLayoutParam);
		
		
		/* add seconds */
		secondsText=new TextView(this.context);
		secondsText.setTextSize(22);
		secondsText.setText("00");
		secondsText.setTextColor(Color.WHITE);
		secondsText.setGravity(Gravity.CENTER);
		middleContainer.addView(secondsText,countTextLayoutParam);
			
		// Must run before any touch, because the listener below changes the margins of the
		// baseLayoutParams created there.
		setSize();
		
		this.setOnTouchListener(new OnTouchListener()
		{
			
			@SuppressLint("ClickableViewAccessibility") @Override public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction()&MotionEvent.ACTION_MASK)
				{
					case MotionEvent.ACTION_DOWN:

						// Raw screen coordinates are used because view-relative ones would shift
						// as the view itself moves.
						lastTouchX = event.getRawX();
						lastTouchY = event.getRawY();

						break;
					case MotionEvent.ACTION_MOVE:
						
						// The delta is added to the margins, so the view follows the finger; a
						// move from x=100 to x=130 adds 30 to leftMargin.
						int offsetX=(int)(event.getRawX()-lastTouchX);
						int offsetY=(int)(event.getRawY()-lastTouchY);
						lastTouchX = event.getRawX();
						lastTouchY = event.getRawY();
						
						baseLayoutParams.topMargin+=offsetY;
						baseLayoutParams.leftMargin+=offsetX;

						countingDownView.requestLayout();
					default:
						break;
				}
				// Returning true consumes the gesture, so the following MOVE events are delivered
				// to this listener.
				return true;
			}
		});

	}
	
	public void setSize()
	{
		// A measure spec of 0 is UNSPECIFIED, so the measured width is the natural width of the
		// three containers.
		this.measure(0,0);
		
		baseLayoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Centres the timer horizontally; with ScreenWidth 1080 and a measured width of 300,
		// leftMargin is (1080-300)/2 = 390.
		baseLayoutParams.leftMargin=(Config.ScreenWidth-this.getMeasuredWidth())/2;
		baseLayoutParams.rightMargin=Integer.MIN_VALUE+1;

		this.setLayoutParams(baseLayoutParams);	
	}
	
	/**
	 * 0 selects counting up and 1 selects counting down; any other value leaves the current
	 * direction unchanged.
	 */
	public void setCountingType(int type)
	{
		if(type==0)countingType=CountingType.asc;
		else if(type==1)countingType=CountingType.des;
	}
		
	public void setTimer(long second,boolean show)
	{
		currentSeconds=second;
		
		// Integer division splits the total, so 3725 gives hours 1, minutes (3725-3600)/60 = 2 and
		// seconds 3725-3600-120 = 5, shown as 01:02:05. For a negative total, each division
		// truncates toward zero and the max calls clamp each part to 0, giving 00:00:00.
		final int hours=(int)Math.max(0,currentSeconds / 3600);
		final int minutes=(int)Math.max(0,(currentSeconds -(hours * 3600))/60);
		final int seconds=(int)Math.max(0,(currentSeconds -(hours * 3600)-minutes * 60));

		if(hoursText!=null)hoursText.setText(String.format("%02d",hours));
		if(minutesText!=null)minutesText.setText(String.format("%02d",minutes));
		if(secondsText!=null)secondsText.setText(String.format("%02d",seconds));
		
		// The toast lists only the nonzero parts, so 3605 seconds reads as 1 hour and 5 seconds.
		if(show&&second>0){
			String msg=Utility.getString("timeLeft","剩餘時間")+":";
			if(hours>0)msg+=hours+Utility.getString("hours","時");
			if(minutes>0)msg+=minutes+Utility.getString("minutes","分");
			if(seconds>0)msg+=seconds+Utility.getString("seconds","秒");
			
			@SuppressWarnings("unused") ToastMsg toastMsg=new ToastMsg(context,msg);
		}
	}
	
	public boolean isCounting=false;
	private CountingDownRunnable countingDownRunnable=null;
	private Thread countingDownThread=null;
	/**
	 * The no-argument Handler is bound to the looper of the thread that builds this view, so
	 * handleMessage runs there and can safely touch the TextViews.
	 */
	private Handler countingDownHandler=new Handler() {
		public void handleMessage(Message message) {
			setTimer(Math.max(currentSeconds,0),false);
			// Only a countdown stops by itself; counting up keeps going until stopTimer is called
			// from outside.
			if(currentSeconds<=0&&countingType.equals(CountingType.des)&&isCounting)stopTimer();
		}
	};
	
	private class CountingDownRunnable implements Runnable
	{
		
		public void run()
		{
			// isCounting becomes true only once the thread is running, not when startTimer
			// returns.
			isCounting=true;

			while(!Thread.currentThread().isInterrupted()&&isCounting)
			{
				try{
					// The exception is swallowed, which clears the interrupt flag, so leaving the
					// loop depends on isCounting being false.
					Thread.sleep(1000);
				}catch(InterruptedException e){}
				
				if(countingType.equals(CountingType.des))currentSeconds--;
				else if(countingType.equals(CountingType.asc))currentSeconds++;

				// The worker only posts a message, leaving all view updates to the handler's
				// thread.
				countingDownHandler.sendEmptyMessage(0);
			}
		}
		
	}
	
	public void startTimer(){
		if(countingDownRunnable==null)countingDownRunnable=new CountingDownRunnable();
		if(countingDownThread==null)countingDownThread=new Thread(countingDownRunnable);
		// A Thread can be started only once, so start is called only while the thread is still in
		// the NEW state.
		if(!isCounting&&countingDownThread.getState()==Thread.State.NEW)countingDownThread.start();
	}
	
	public void stopTimer()
	{
		@SuppressWarnings("unused") ToastMsg toastMsg=new ToastMsg(context,Utility.getString("stop","停止"));
		// Cleared before the interrupt, because an interrupt that arrives during sleep does not by
		// itself end the loop.
		isCounting=false;

		if(countingDownHandler!=null&&countingDownRunnable!=null)countingDownHandler.removeCallbacks(countingDownRunnable);
		if(countingDownThread!=null)countingDownThread.interrupt();
		countingDownRunnable=null;
		countingDownThread=null;
		countingDownRunnable=null;

		// Every stop also tears the view down, so the timer cannot be restarted on this instance.
		release();
	}
	
	public void release(){
		
		this.removeAllViews();
		context=null;
		countingDownView=null;
		baseLayoutParams=null;
		baseLayout.removeAllViews();
		baseLayout=null;
		// Any failure while recycling, such as a background that is not a BitmapDrawable, is
		// ignored so the rest of the teardown still runs.
		try{
			((BitmapDrawable)leftContainer.getBackground()).getBitmap().recycle();
		}catch(Exception e){}
		leftContainer=null;
		
		try{
			((BitmapDrawable)middleContainer.getBackground()).getBitmap().recycle();
		}catch(Exception e){}
		middleContainer.removeAllViews();
		middleContainer=null;
		
		try{
			((BitmapDrawable)rightContainer.getBackground()).getBitmap().recycle();
		}catch(Exception e){}
		rightContainer=null;
		
		hoursText=null;
		minutesText=null;
		secondsText=null;
		
		currentSeconds=0;

		
		// Detaches this view from the main layout and clears the main object's reference to it, so
		// the timer can be freed.
		if(Main.mainLayout!=null)Main.mainLayout.removeView(this);
		Main.main.countingDownView=null;
	}
}
