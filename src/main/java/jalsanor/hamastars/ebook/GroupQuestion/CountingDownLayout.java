/*
 * Builds a draggable countdown panel. It holds a label, a three-piece background with hh:mm:ss
 * text views, and a shrink button, all inside a BlackButton. A java.util.Timer runs MyTimerTask
 * once a second on its own thread. While flag is 1, the task decrements allTimeSeconds and posts
 * messages to TimerHandler. The handler redraws the digits, turns them red under a minute, and at
 * zero stops the count and either finishes Main or shows the exam result. Position lives in the
 * shared params field, which initial(int,int) must create before the margin getter and setter use
 * it; touch dragging rewrites it.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackButton;

/*****************
 * 計時器版面
 ****************/
public class CountingDownLayout extends LinearLayout{
    private final String DEV = "CountingDownLayout";																//類別名稱
    private Context context = null;
    public TimerHandler timerHandler = null;
    public Timer timer = null;
    public MyTimerTask task = null;
    /**
     * Read and decremented on the Timer thread, read again on the handler's thread. The tick that
     * finds 0 still decrements it once before stopTimer sets it back to 0.
     */
    public int allTimeSeconds = 0;      //剩餘多少秒
    /**
     * MyTimerTask does nothing while this is 0, so the Timer can keep firing without changing the
     * count.
     */
    private int flag = 0;               //秒數更新旗標,1表開啟,0表關閉

    //建立時間顯示Object
    private TextView hour = null;
    private TextView minute = null;
    private TextView second = null;
    private TextView leftColon = null;
    private TextView rightColon = null;

    /**
     * Replaced by the view's current layout params on every touch, so dragging and the margin
     * getter and setter all work on the object the view is laid out with.
     */
    private RelativeLayout.LayoutParams params =  null;                     //設定計時器版面param
    private float lastTouchX = 0;                                           //最後一次觸碰點x
    private float lastTouchY = 0;                                           //最後一次觸碰點y
    private float scaledRatio = 1;
    private TextView countDownTextView = null;
    private LinearLayout timerBackground = null;
    /**
     * Set by getCountingDownLayoutParams and subtracted again by setCountingDownLayoutParams; it
     * stays 0 until the getter has run.
     */
    private int min2MaxShiftDistance = 0;

    public CountingDownLayout( Context context ){
        super(context);

        this.context = context;
        this.setOrientation(HORIZONTAL);

        //初始化所需要的圖片資源
        this.scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        Bitmap shrinkBtn = LoadAssetsImage.loadBitmap(  "countDown" + File.separator +
                                                        "shrinkButton.png" );
        // The three background bitmaps come from a folder chosen by
        // GlobalSetting.toolBarButtonVersion, e.g. version 2 reads
        // mediaRecord/type2/timerLeftBackground.png.
        Bitmap timerBackgroundLeft = LoadAssetsImage.loadBitmap("mediaRecord" + File.separator +
                                                                "type" + Integer.toString( GlobalSetting.toolBarButtonVersion ) + File.separator +
                                                                "timerLeftBackground.png");
        Bitmap timerBackgroundMiddle = LoadAssetsImage.loadBitmap("mediaRecord" + File.separator +
                                                                    "type" + Integer.toString( GlobalSetting.toolBarButtonVersion ) + File.separator +
                                                                    "timerMiddleBackground.png");
        Bitmap timerBackgroundRight = LoadAssetsImage.loadBitmap("mediaRecord" + File.separator +
                                                                "type" + Integer.toString( GlobalSetting.toolBarButtonVersion ) + File.separator +
                                                                "timerRightBackground.png");

        BlackButton background = new BlackButton( context );
        background.setButtonHeight( 40 );
        background.setButtonWidth( -1 );
        this.addView( background, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );

        LinearLayout backLayout = new LinearLayout( context );
        backLayout.setOrientation(HORIZONTAL);
        background.getContent().addView( backLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );

        //建立顯示到數計時的TextView
        countDownTextView = new TextView( context );
        countDownTextView.setText( Utility.getString( "timeLeft", "剩餘時間" ) + " :" );      //文字說明
        countDownTextView.setTextSize( 20 );
        countDownTextView.setTextColor( Color.WHITE );
        LinearLayout.LayoutParams countDownTextViewParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        countDownTextViewParmas.gravity = Gravity.CENTER_VERTICAL;
        backLayout.addView( countDownTextView, countDownTextViewParmas );

        //時間顯示背景
        timerBackground = new LinearLayout( context );
        RelativeLayout timerBackgroundLeftIcon = new RelativeLayout( context );
        LinearLayout timerBackgroundMiddleIcon = new LinearLayout( context );
        RelativeLayout timerBackgroundRightIcon = new RelativeLayout( context );

        //水平顯示左中右Icon
        timerBackground.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams timerBackgroundParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timerBackgroundParam.gravity = Gravity.CENTER_VERTICAL;
        backLayout.addView( timerBackground, timerBackgroundParam );

        timerBackgroundLeftIcon.setBackground( new BitmapDrawable(null, timerBackgroundLeft ) );
        // The left and right caps keep their bitmap size times scaledRatio, e.g. a 20x60 bitmap at
        // ratio 1.5 becomes 30x90 px. The middle piece fixes only its height and wraps its width
        // around the digits, so the background stretches with the text.
        timerBackgroundLeftIcon.setLayoutParams( new LinearLayout.LayoutParams( (int)( timerBackgroundLeft.getWidth() * scaledRatio ),
                (int)( timerBackgroundLeft.getHeight() * scaledRatio) ) );
        timerBackground.addView( timerBackgroundLeftIcon );

        timerBackgroundMiddleIcon.setBackground( new BitmapDrawable(null, timerBackgroundMiddle ) );
        timerBackgroundMiddleIcon.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, (int)( timerBackgroundMiddle.getHeight() * scaledRatio ) ) );
        timerBackground.addView( timerBackgroundMiddleIcon );

        timerBackgroundRightIcon.setBackground( new BitmapDrawable(null, timerBackgroundRight ) );
        timerBackgroundRightIcon.setLayoutParams( new LinearLayout.LayoutParams( (int) ( timerBackgroundRight.getWidth() * scaledRatio ),
                                    (int) ( timerBackgroundRight.getHeight() * scaledRatio ) ) );
        timerBackground.addView( timerBackgroundRightIcon );

        ImageButton rightTop = new ImageButton( context );
        rightTop.setImageDrawable( new BitmapDrawable( null, shrinkBtn ) );
        rightTop.setScaleType(ImageButton.ScaleType.CENTER_CROP);
        rightTop.setAdjustViewBounds(true);
        rightTop.setOnClickListener(Main.controller.clickFunction.CountingDownMinButton);
        // Width is 35 times the DPI ratio, e.g. 52 px at ratio 1.5 after the int cast; height
        // fills backLayout.
        LinearLayout.LayoutParams rightTopParams = new LinearLayout.LayoutParams( (int)( 35 * CheckDeviceLayout.scaledRatioByDpi() ) , LayoutParams.MATCH_PARENT );
        rightTopParams.gravity = Gravity.CENTER_VERTICAL;
        backLayout.addView( rightTop, rightTopParams );

        //建立顯示時間的TextView
        this.hour = createTimerTextView( "00" );            //時
        this.minute = createTimerTextView( "00" );;         //分
        this.second = createTimerTextView( "00" );          //秒
        this.leftColon = createTimerTextView( ":" );         //：
        this.rightColon = createTimerTextView( ":" );        //：

        // The order of the adds gives hour, colon, minute, colon, second from left to right.
        timerBackgroundMiddleIcon.addView(this.hour);
        timerBackgroundMiddleIcon.addView(this.leftColon);
        timerBackgroundMiddleIcon.addView(this.minute);
        timerBackgroundMiddleIcon.addView(this.rightColon);
        timerBackgroundMiddleIcon.addView(this.second);

        this.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                // The cast needs the panel's parent to be a RelativeLayout; any other parent's
                // params would throw ClassCastException here.
                params = (RelativeLayout.LayoutParams) getLayoutParams();
                int dx,dy;

                switch ( action & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_DOWN :          //按下事件
                        //紀錄觸碰點位置
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE :
                        // Each delta is measured from the previous event, which is then stored, so
                        // moves add up step by step: raw x going from 300 to 312 adds 12 to
                        // leftMargin.
                        dx = (int) ( event.getRawX() - lastTouchX );
                        dy = (int) ( event.getRawY() - lastTouchY );
                        lastTouchX = event.getRawX();
                        lastTouchY = event.getRawY();

                        params.topMargin = params.topMargin + dy ;
                        params.leftMargin = params.leftMargin + dx;

                        // The params object is changed in place rather than passed to
                        // setLayoutParams, so requestLayout is what makes the parent apply the new
                        // margins.
                        requestLayout();
                        break;
                    case MotionEvent.ACTION_UP  :
                        break;
                }

                // Consuming every event, including DOWN, keeps MOVE and UP events coming for the
                // rest of the gesture.
                return true;
            }
        });
    }

    /**********************
     * 根據最小化時間顯示位移最大化時間顯示
     * @return 回傳設定好的版面param
     **********************/
    public RelativeLayout.LayoutParams getCountingDownLayoutParams(){
        // Widths taken as right minus left are 0 before the views are laid out, so an earlier call
        // gives no shift. Example: label 150 px plus time background 120 px gives 270, and a
        // leftMargin of 100 returns 370.
        min2MaxShiftDistance = (timerBackground.getRight() - timerBackground.getLeft()) + (countDownTextView.getRight() - countDownTextView.getLeft());
        // While the view's params are still this.params, this is the same object, so the shifted
        // margin also becomes the panel's own margin.
        RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)( this.getLayoutParams() );
        params.leftMargin = this.params.leftMargin + min2MaxShiftDistance;
        params.topMargin = this.params.topMargin;
        return params;
    }

    /**********************
     * 設定計時版面param
     * @param params 計時版面param
     **********************/
    public void setCountingDownLayoutParams(RelativeLayout.LayoutParams params){
        // Undoes the getter's shift: an incoming 370 with a stored shift of 270 gives 100.
        // this.params must already exist from initial(int,int).
        this.params.leftMargin = params.leftMargin - min2MaxShiftDistance;
        this.params.topMargin = params.topMargin;
        this.params.rightMargin= -2147483647;
        this.params.bottomMargin = -2147483647;
        this.setLayoutParams( this.params );
    }

    /**********************
     * 初始化版面位置
     **********************/
    public void initial(int screenWidth, int screenHeight ){
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Example: a 1920x1080 screen gives leftMargin 192 and topMargin 108.
        params.leftMargin = (int) ( screenWidth * 0.1f );
        params.topMargin = screenHeight / 10;
        this.setLayoutParams( this.params );
    }

    /**********************
     * 初始化剩餘時間
     * @param allTimeSeconds 總共剩餘幾秒
     **********************/
    public void initial(int allTimeSeconds){
        // Zero or less hides the panel through the controller without creating a Timer.
        if( allTimeSeconds > 0 ){
            this.allTimeSeconds = allTimeSeconds;
            timer = new Timer();
            task = new MyTimerTask();
            // Delay 0 and period 1000 ms on the Timer's own thread. The first run may come before
            // timerHandler is assigned, but flag is still 0 then, so run() does not touch the
            // handler.
            timer.schedule( task, 0, 1000 );                              //每秒更新一次
            // A Handler built with no arguments binds to the calling thread's Looper. This call
            // must therefore run on the UI thread, because handleMessage updates text views.
            timerHandler = new TimerHandler();
            // Setting the flag last means timerHandler is already non-null whenever run() sees
            // flag 1.
            startTimer();        //開始計時器
        }else{
            Main.controller.hideCountingDownLayout();
        }
    }

    /**********************
     * 新增Object時間顯示
     * @param text object上要顯示的文字
     * @return 產生好的TextView
     **********************/
    private TextView createTimerTextView( String text ){
        // MATCH_PARENT height together with CENTER gravity centres each digit vertically in the
        // middle background piece.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT );

        TextView textView = new TextView( context );
        textView.setTextColor(Color.BLACK);
        textView.setText( text );
        textView.setGravity( Gravity.CENTER );
        textView.setLayoutParams( params );
        // Only the top padding is 0; the others are 5 times scaledRatio, e.g. 7 px at ratio 1.5.
        textView.setPadding( (int) ( 5 * scaledRatio ),
                            (int) ( 0 * scaledRatio ),
                            (int) ( 5 * scaledRatio ),
                            (int) ( 5 * scaledRatio ) );
        textView.setTextSize( (float) 20 );
        return textView;
    }

    /**********************
     * 開始計時器
     **********************/
    public void startTimer(){
        this.flag = 1;
    }

    /**********************
     * 停止並清除計時器
     **********************/
    public void stopTimer(){
        // Clearing both the count and the flag stops MyTimerTask from posting any further
        // messages.
        this.allTimeSeconds = 0;
        this.flag = 0;
        this.hour.setText(  "00" );
        this.minute.setText( "00" );
        this.second.setText( "00" );
    }

    /**********************
     * 顯示成結果
     **********************/
    public void showGrade(){
        // Shows the result view, raises it above its siblings, then fills it with the formatted
        // test time, total score and current score from GroupExamHandle.
        Main.controller.showExamResultView.setVisibility( View.VISIBLE );
        Main.controller.showExamResultView.bringToFront();
        Main.controller.showExamResultView.setData( GroupExamHandle.transformTestTime( GroupExamHandle.getTestTime() ),
                                                    GroupExamHandle.getTotalScore(),
                                                    GroupExamHandle.getCurrentScore());

    }

    /************************
     * TimerHandler:
     ***********************/
    class TimerHandler extends Handler{
        /************************
         * public void handleMessage(Message message):
         * 1.有三個what:
         *       (1)what = 0 :顯示時間
         *       (2)what = 1 : 計時器時間小於1分鐘,將字改成紅色
         *       (3)what = 2 : 計時器倒數至0，結束測驗
         ***********************/
        public void handleMessage(Message msg){
            // Every message kind redraws the digits while flag is 1. Example: 3725 seconds gives
            // 3725 / 3600 = 1, shown as "01".
            if( flag == 1 ){
                // Hours are not capped at 99; 360000 seconds would show "100".
                if( allTimeSeconds / 3600 > 9 )
                    hour.setText(  "" + allTimeSeconds / 3600 );
                else
                    hour.setText(  '0' + "" + allTimeSeconds / 3600 );

                // Minutes within the hour: 3725 / 60 = 62, and 62 % 60 = 2. The '0' prefix branch
                // turns that into "02".
                if( allTimeSeconds / 60 % 60 > 9 )
                    minute.setText( "" + allTimeSeconds / 60 % 60 );
                else
                    minute.setText( '0' + "" + allTimeSeconds / 60 % 60 );

                // Seconds within the minute: 3725 % 60 = 5, shown as "05", so the panel reads
                // 01:02:05.
                if( allTimeSeconds % 60 > 9 )
                    second.setText( "" + allTimeSeconds % 60 );
                else
                    second.setText( '0' + "" + allTimeSeconds % 60 );
            }

            //計時器時間小於1分鐘,將字改成紅色
            if (msg.what == 1){
                // Red covers the digits and both colons; nothing in this class sets them back.
                hour.setTextColor(Color.RED);
                minute.setTextColor(Color.RED);
                second.setTextColor(Color.RED);
                leftColon.setTextColor(Color.RED);
                rightColon.setTextColor(Color.RED);
            }

            //計時器倒數至0，結束測驗
            if (msg.what == 2){
                // stopTimer clears the flag first, so later ticks send nothing and the display
                // stays at 00:00:00.
                stopTimer();
                //若非從主控端登入，結束ebook
                if( !GlobalSetting.isLogIn ){
                    Main.main.finish();
                }else{
                    showGrade();
                }
            }
        }
    };


    /************************
     * MyTimerTask:
     ***********************/
    private class MyTimerTask extends TimerTask {

        public MyTimerTask(){}
        /**
         * Runs each second on the Timer thread. At 60 seconds no red message is sent; the next
         * tick starts at 59 and sends 1. At 0 it sends 2, and then still decrements and sends 0.
         */
        public void run() {
            //如果旗標=1
            if( flag == 1 ){
                //若計時器時間小於等於0，代表計時器時間到，傳送訊息2到TimerHandler
                if (allTimeSeconds <= 0)
                    timerHandler.sendEmptyMessage(2);
                //計時器時間小於60，傳送訊息1到TimerHandler
                else if (allTimeSeconds < 60)
                    timerHandler.sendEmptyMessage(1);
                //計時器時間--
                allTimeSeconds--;
                //傳送0訊息到TimerHandler
                timerHandler.sendEmptyMessage(0);
            }
        }
    }

}
