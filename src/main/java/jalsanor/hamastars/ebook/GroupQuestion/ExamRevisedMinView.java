/*
 * Shows a draggable square icon for the minimized exam-revision view, sized and placed from the
 * DPI ratio and device size. initial must run first to create the params that the getter, the
 * setter and dragging share. When a touch ends less than 5 px from its start on both axes, it
 * calls the controller's examWrongQuestionMaxButton; any larger move only drags the icon.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/*****************
 * 測驗訂正最小化圖示
 ****************/
public class ExamRevisedMinView extends RelativeLayout {
    private Context context = null;
    private RelativeLayout.LayoutParams params = null;
    private int imageW = 0;
    private int imageH = 0;
    private float lastTouchX = 0;    //最後一次觸碰點x
    private float lastTouchY = 0;    //最後一次觸碰點y
    private float firstTouchX = 0;    //第一次觸碰點x
    private float firstTouchY = 0;    //第一次觸碰點y
    /**
     * Raw-pixel tap threshold per axis, independent of screen density.
     */
    private int moveDistance = 5;


    public ExamRevisedMinView( Context context ){
        super(context);
        this.context = context;
        // Width and height share one formula: 5 × DPI ratio × device size, e.g. 2.0 and 8 give 80
        // px.
        imageW = (int) (50 / 10.0f * CheckDeviceLayout.scaledRatioByDpi() * CheckDeviceLayout.getDeviceSize( context ) );
        imageH = (int) (50 / 10.0f * CheckDeviceLayout.scaledRatioByDpi() * CheckDeviceLayout.getDeviceSize( context ) );
    }

    /**********************
     * 取得版面params
     * @return 回傳設定好的版面param
     **********************/
    public RelativeLayout.LayoutParams getExamWrongQuestionMinViewParams(){
        // Hands out the live params instance rather than a copy, and returns null until initial
        // has run.
        return this.params;
    }

    /**********************
     * 設定測驗訂正最小化View版面param
     * @param params 測驗訂正最小化View版面param
     **********************/
    public void setExamWrongQuestionMinViewParams(RelativeLayout.LayoutParams params){
        // Takes only left and top from the argument; this.params must already exist from initial.
        this.params.leftMargin = params.leftMargin;
        this.params.topMargin = params.topMargin;
        this.params.rightMargin= -2147483647;
        this.params.bottomMargin = -2147483647;
        this.setLayoutParams( this.params );
    }

    /**********************
     * 初始化版面位置與大小
     **********************/
    public void initial(int screenWidth, int screenHeight ){
        //建立並設定最小化圖示的版面
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Leaves a gap of 1 × ratio × size from the right edge, e.g. 1280 − 80 − 16 = 1184.
        params.leftMargin = (int) ( screenWidth - imageW - 10 / 10.0f * CheckDeviceLayout.scaledRatioByDpi() * CheckDeviceLayout.getDeviceSize( context ) );
        // Screens wider than tall place the icon one tenth down; others place it one third down.
        if( screenWidth > screenHeight ){
            params.topMargin = screenHeight / 10;
        }else{
            params.topMargin = screenHeight / 3;
        }
        params.width = imageW;
        params.height = imageH;

        // Loaded from the assets root, unlike the countdown icon's subfolder path.
        Bitmap bitmap = LoadAssetsImage.loadBitmap( "reviseViewShowButton.png" );
        this.setBackground( new BitmapDrawable(null, bitmap) );
        this.setLayoutParams( this.params );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event) {
        int dx,dy;
        switch ( event.getAction() & MotionEvent.ACTION_MASK){
                   //當螢幕碰觸到
                case MotionEvent.ACTION_DOWN :          //按下事件
                    //紀錄觸碰點位置
                    firstTouchX = event.getRawX();
                    firstTouchY = event.getRawY();
                    lastTouchX = event.getRawX();
                    lastTouchY = event.getRawY();
                    break;
                //鬆開螢幕，移動距離很小時視為點擊
                case MotionEvent.ACTION_UP  :
                    // Compares against the DOWN position, so a drag ending near where it began is
                    // still treated as a tap.
                    if( Math.abs( event.getRawX() - firstTouchX ) < moveDistance && Math.abs( event.getRawY() - firstTouchY ) < moveDistance ){
                        Main.controller.clickFunction.examWrongQuestionMaxButton();
                    }
                    break;

               //當螢幕觸碰且移動
               case MotionEvent.ACTION_MOVE :
                   //移動X,Y距離
                   dx = (int) ( event.getRawX() - lastTouchX );
                   dy = (int) ( event.getRawY() - lastTouchY );
                   lastTouchX = event.getRawX();
                   lastTouchY = event.getRawY();

                   // Edits the shared params in place; requestLayout makes the parent reapply
                   // them.
                   params.topMargin = params.topMargin + dy ;
                   params.leftMargin = params.leftMargin + dx;

                   requestLayout();
                   break;
        }

        // Returning true claims the gesture so later events reach this view.
        return true;
    }
}
