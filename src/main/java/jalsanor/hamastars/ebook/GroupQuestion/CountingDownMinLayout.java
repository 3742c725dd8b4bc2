/*
 * Shows a small draggable icon for the minimized countdown, sized and placed from the DPI ratio
 * and device size. initial must run first, because it creates the params that the getter, the
 * setter and dragging all edit. A touch that ends within 5 px of where it started counts as a tap
 * and asks the controller's click function to restore the full countdown.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class CountingDownMinLayout extends RelativeLayout {
    private Context context = null;
    private RelativeLayout.LayoutParams params = null;
    private int imageW = 0;
    private int imageH = 0;
    private float lastTouchX = 0;    //最後一次觸碰點x
    private float lastTouchY = 0;    //最後一次觸碰點y
    private float firstTouchX = 0;    //第一次觸碰點x
    private float firstTouchY = 0;    //第一次觸碰點y
    /**
     * Tap threshold in raw pixels on each axis; it is not scaled by density.
     */
    private int moveDistance = 5;


    public CountingDownMinLayout( Context context ){
        super(context);
        this.context = context;
        // The square side is 5 × DPI ratio × device size, e.g. ratio 1.5 and size 10 give 75 px.
        imageW = (int) (50 / 10.0f * CheckDeviceLayout.scaledRatioByDpi() * CheckDeviceLayout.getDeviceSize( context ) );
        imageH = (int) (50 / 10.0f * CheckDeviceLayout.scaledRatioByDpi() * CheckDeviceLayout.getDeviceSize( context ) );
    }

    /**********************
     * 取得計時器版面params
     * @return 回傳設定好的版面param
     **********************/
    public RelativeLayout.LayoutParams getCountingDownLayoutParams(){
        // Returns the shared params object itself, which is null before initial; changing it moves
        // this icon.
        return this.params;
    }

    /**********************
     * 設定計時版面param
     * @param params 計時版面param
     **********************/
    public void setCountingDownLayoutParams(RelativeLayout.LayoutParams params){
        // Copies the margins with no shift, unlike the full countdown panel's setter; initial must
        // run first.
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
        //建立並設定計時器想要的版面
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Right-aligns the icon with a gap of 1 × ratio × size, e.g. width 1920, icon 75 and gap
        // 15 give 1830.
        params.leftMargin = (int) ( screenWidth - imageW - 10 / 10.0f * CheckDeviceLayout.scaledRatioByDpi() * CheckDeviceLayout.getDeviceSize( context ) );
        // Landscape screens start one tenth down, portrait ones one third down, e.g. 1080 tall
        // gives 108 and 1920 tall gives 640.
        if( screenWidth > screenHeight ){
            params.topMargin = screenHeight / 10;
        }else{
            params.topMargin = screenHeight / 3;
        }
        params.width = imageW;
        params.height = imageH;

        this.setBackground( new BitmapDrawable(null, LoadAssetsImage.loadBitmap("countDown/countDownMinIcon.png")) );
        this.setLayoutParams( this.params );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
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
                    // Distance is measured from the first touch, not the last, so a drag that
                    // comes back within 5 px of its start also counts as a tap.
                    if( Math.abs( event.getRawX() - firstTouchX ) < moveDistance && Math.abs( event.getRawY() - firstTouchY ) < moveDistance ){
                        Main.controller.clickFunction.CountingDownMaxButton();
                    }
                    break;

               //當螢幕觸碰且移動
               case MotionEvent.ACTION_MOVE :
                   //移動X,Y距離
                   dx = (int) ( event.getRawX() - lastTouchX );
                   dy = (int) ( event.getRawY() - lastTouchY );
                   lastTouchX = event.getRawX();
                   lastTouchY = event.getRawY();

                   // Margins change in place on the shared params; requestLayout makes the parent
                   // apply them.
                   params.topMargin = params.topMargin + dy ;
                   params.leftMargin = params.leftMargin + dx;

                   requestLayout();
                   break;
        }

        // Consuming every event keeps MOVE and UP events arriving after DOWN.
        return true;
    }
}
