/*
 * Builds a draggable rounded recording panel with a record icon, start and stop buttons and a
 * three-piece frame showing elapsed minutes and seconds. The constructor lays out the children,
 * attaches the drag listener and sizes the rounded background. initial must be called afterwards
 * to start a one-second Timer, create the handler and wire the buttons. The timer thread
 * increments m_nTime only while flag is 1 and posts an empty message, and TimerHandler formats the
 * count into the text views. startTimer and stopTimer flip flag, swap which button is clickable
 * and highlighted, and both call the controller's recording method.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class MusicRecordingLayout extends LinearLayout {
	final String DEV = "MusicRecordingLayout";
	/**
	 * Offset between the finger's raw position and the panel's margins, taken at touch-down so the
	 * grab point stays fixed while dragging.
	 */
	private int deltaXForDrag, deltaYForDrag;
	public Timer timer;

	/**
	 * Elapsed seconds, incremented on the timer thread while flag is 1 and reset to 0 by
	 * stopTimer.
	 */
	public int m_nTime = 0;
	public int min_nTime = 0;
	public int mh_nTime = 0;
	/**
	 * 1 while counting and 0 otherwise. Both the timer task and the handler read it, so ticks
	 * outside a recording neither count nor redraw.
	 */
	private int flag = 0;

	Context context;
	private BlackTextButton startButton = null;
	private BlackTextButton stopButton = null;

	TextView hour;
	TextView minute;
	TextView second;

	public MyTimerTask task;
	public TimerHandler timerHandler;

	private ShapeDrawable shapeDrawable = null;
	private float shapeRadius = 15f;

    public MusicRecordingLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        this.context = context;
        
        //設定圓角矩形
        shapeDrawable = new ShapeDrawable(new RoundRectShape( new float[]{shapeRadius, shapeRadius, shapeRadius, shapeRadius, shapeRadius,
        																 shapeRadius, shapeRadius, shapeRadius, }, null, null));
        shapeDrawable.getPaint().setColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));	
        float ratio = CheckDeviceLayout.scaledRatioByDpi();
        String recorderKitPath = "mediaRecord" + File.separator + "type" 
		 + Integer.toString(GlobalSetting.toolBarButtonVersion)
		 + File.separator;
        Bitmap mainBackground = LoadAssetsImage.loadBitmap ( recorderKitPath + "recordIcon.png");
        Bitmap leftTimeborder = LoadAssetsImage.loadBitmap ( recorderKitPath + "timerLeftBackground.png");
        Bitmap middleTimeborder = LoadAssetsImage.loadBitmap ( recorderKitPath + "timerMiddleBackground.png");
        Bitmap rightTimeborder = LoadAssetsImage.loadBitmap ( recorderKitPath + "timerRightBackground.png");
        
        // Button and panel heights come from the icon's unscaled pixel height: a 60 px icon gives
        // buttons 42 px high in a 55 px parent.
        int buttonHeight = mainBackground.getHeight() - 18;
        int mainHeight = mainBackground.getHeight() - 5;
        
        LinearLayout.LayoutParams lParams;
        
        RelativeLayout leftBackground = new RelativeLayout(context);
        leftBackground.setBackgroundDrawable(new BitmapDrawable(mainBackground));     
        
        // Unlike the button heights, the icon area is scaled by the dpi ratio.
        lParams = new LinearLayout.LayoutParams((int)( (float) mainBackground.getWidth()*ratio), 
        		(int)( (float)mainBackground.getHeight()*ratio) );
        lParams.gravity = Gravity.CENTER_VERTICAL;
        lParams.leftMargin = (int)(5f * ratio);
        
        this.addView(leftBackground, lParams); 
        
        startButton = new BlackTextButton(context, Utility.getString("start", "開始"), GlobalSetting.toolBarButtonVersion);
        startButton.setButtonWidth(60);
        startButton.setButtonHeight(buttonHeight);
        startButton.setParentSize(LayoutParams.MATCH_PARENT, mainHeight );
        lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
        		LayoutParams.WRAP_CONTENT );
        lParams.gravity = Gravity.CENTER_VERTICAL;	    
        this.addView(startButton, lParams);     
        
        stopButton = new BlackTextButton(context, Utility.getString("stop", "停止"), GlobalSetting.toolBarButtonVersion);
        // Stop starts in its on state, the same look that stopTimer restores.
        stopButton.setOn();
        stopButton.setButtonWidth(60);    
        stopButton.setButtonHeight(buttonHeight);
        stopButton.setParentSize(LayoutParams.MATCH_PARENT, mainHeight );
        lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
        		LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER_VERTICAL;
        this.addView(stopButton, lParams); 
        
        
        // The timer frame has three pieces: fixed-size left and right caps from their bitmaps, and
        // a middle strip whose width wraps the digits while its height matches its bitmap.
        LinearLayout totalTimeLayout = new LinearLayout(context);
        RelativeLayout leftLayout = new RelativeLayout(context);
        LinearLayout middleLayout = new LinearLayout(context);
        RelativeLayout rightLayout = new RelativeLayout(context);
        totalTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
        lParams = new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, 
    		    LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER_VERTICAL;
        lParams.rightMargin = (int)(5f * ratio); 
        this.addView(totalTimeLayout, lParams); 
        
        
        leftLayout.setBackgroundDrawable(new BitmapDrawable (leftTimeborder));
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams( 
        		(int)(leftTimeborder.getWidth()*ratio), 
        		(int)(leftTimeborder.getHeight()*ratio) ));
        totalTimeLayout.addView(leftLayout);
        
        middleLayout.setBackgroundDrawable(new BitmapDrawable(middleTimeborder));
        middleLayout.setLayoutParams(new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, 
        		(int)(middleTimeborder.getHeight()*ratio) ));
        
        totalTimeLayout.addView(middleLayout);
        
        rightLayout.setBackgroundDrawable(new BitmapDrawable (rightTimeborder));
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams( 
        		(int)(rightTimeborder.getWidth()*ratio), 
        		(int)(rightTimeborder.getHeight()*ratio) ));
        totalTimeLayout.addView(rightLayout);
        
        // The display shows only minutes and seconds, as two-digit strings separated by a colon.
        minute = createTimerTextView("00");
        second = createTimerTextView("00");        
        middleLayout.addView(minute);
        middleLayout.addView(createTimerTextView(":"));
        middleLayout.addView(second);
        
        

		// 移動本介面
		this.setOnTouchListener(new View.OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int X = (int) event.getRawX();
				int Y = (int) event.getRawY();
				RelativeLayout.LayoutParams lp;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {					
					lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// An unplaced panel, with both margins 0, is centred horizontally above its
					// bottom margin: a 1280x800 screen, a 300x60 panel and a bottom margin of 10
					// give left 490 and top 730.
					if (lp.leftMargin == 0 && lp.topMargin == 0) {
						int bottomMargin = lp.bottomMargin;
				        lp = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());					         
				        lp.leftMargin = (Config.ScreenWidth - v.getWidth()) / 2;
				        lp.topMargin = (Config.ScreenHeight - v.getHeight()) - bottomMargin;	
				        v.setLayoutParams(lp);
					}
					deltaXForDrag = X - lp.leftMargin;
					deltaYForDrag = Y - lp.topMargin;					        
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE) {				        		                  
				    lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
					lp.leftMargin = X - deltaXForDrag;
					lp.topMargin = Y - deltaYForDrag;
					// Right and bottom margins are overwritten with a very large negative value
					// while left and top follow the finger.
					lp.rightMargin = -2147483647;
					lp.bottomMargin = -2147483647;
					v.setLayoutParams(lp);		
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// Keeps a panel dropped at the left edge from reading as unplaced on the next
					// touch-down.
					if(lp.leftMargin == 0){
						lp.leftMargin = 1;
						v.setLayoutParams(lp);
					}
				}
				return true;
			}
		});	
		
		// Measured unconstrained after all children exist, so the rounded background covers the
		// full content.
		measure(0,0);
		shapeDrawable.setBounds(0,0, getMeasuredWidth(), getMeasuredHeight());
		setBackgroundColor(Color.TRANSPARENT);
		
    }
    
    @Override
    protected void onDraw(Canvas canvas){
		
		this.shapeDrawable.draw(canvas);
	}
    
    /**
     * Ticks fire every 1000 ms starting at once. Scheduling before timerHandler is assigned
     * matters only once flag is 1, because run touches the handler only then.
     */
    public void initial() {
		timer = new Timer();
		task = new MyTimerTask();
        timer.schedule(task, 0, 1000);       
        // The handler binds to the calling thread's Looper, so the text view updates in
        // handleMessage need initial to run on the UI thread.
        timerHandler = new TimerHandler();        
		
		// 開始計數 Click Listen   
		
		startButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startTimer();
			}
		});
		
		// 結束計數 Click Listen
		stopButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopTimer();
			}
		});		
	
		// Only start is clickable until a recording begins.
		startButton.setClickable(true);
		stopButton.setClickable(false);
		

	}
    
    private TextView createTimerTextView(String str)
    {
        TextView clock = new TextView(context);
        clock.setTextColor(Color.BLACK);
        clock.setText(str);
        clock.setGravity(Gravity.CENTER);
        // Fills the middle strip's height, with the text centred inside it.
        clock.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        clock.setPadding(5,5,5,5);
        clock.setTextSize(20);	
        
        
        return clock;
    }
    
	/**
	 * Setting both clickable flags and on/off states keeps exactly one of start and stop active at
	 * a time.
	 */
	public void startTimer(){	
		flag = 1;
		startButton.setClickable(false);
		stopButton.setClickable(true);		
		startButton.setOn();
		stopButton.setOff();					
		Main.controller.recordingVoiceController();		
		
	}
	
	public void stopTimer(){
		// The count and the display reset to zero, so the next recording starts from 00:00.
		m_nTime = 0;	
		flag = 0;
		startButton.setClickable(true);
		stopButton.setClickable(false);
		startButton.setOff();
		stopButton.setOn();
		minute.setText("00");
		second.setText("00");
		Main.controller.recordingVoiceController();
	}
	
	class TimerHandler extends Handler
	{
		public TimerHandler(){			
		}
		public void handleMessage( Message msg )
		{	
			// Skips messages that arrive after flag has dropped to 0.
			if(flag == 1){
				// A count of 3725 gives minutes 62 % 60 = 2 and seconds 5, shown as 02 and 05;
				// hours are dropped from the display.
				int minutes = m_nTime / 60;
				minutes = minutes % 60;
				if(minutes > 9)
					minute.setText(minutes+"");
				else
					minute.setText("0"+minutes);
				int seconds = m_nTime % 60;
				if(seconds > 9)
					second.setText(seconds+"");
				else
					second.setText("0"+seconds);
			}
			
		}
	}
	
	private class MyTimerTask extends TimerTask{
		
		public MyTimerTask(){
			
		}
		/**
		 * Runs on the Timer's own thread, so it only counts and posts a message, and the handler
		 * does the text view work.
		 */
		public void run(){			
			if(flag == 1){
				m_nTime++;
				timerHandler.sendEmptyMessage(0);
			}		
		}
	}	

}
