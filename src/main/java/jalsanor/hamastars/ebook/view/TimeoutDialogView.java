/*
 * Shows a full-screen, faintly dimmed overlay that swallows every touch and centres a framed
 * window warning of automatic logout. The first line of the window is built from three text views
 * so that only the red seconds value can be replaced through setTimeCount; whatever drives the
 * countdown must call that method, since nothing here ticks. The continue button hides the overlay
 * and refills the shared GlobalSetting.timerCount from timeOutMinute. The overlay is only hidden,
 * never removed, so the same instance can be made visible again.
 */
package jalsanor.hamastars.ebook.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Window.CustomWindow;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

public class TimeoutDialogView extends RelativeLayout {
    final String DEV = "TimeoutDialogView";
    Context context;
    /**
     * Default window size and the top offsets of the text row, message line and button; the
     * constructor changes them only for some density values.
     */
    int width = 700;
    int height = 320;
    int top1 = 90;
    int top2 = 150;
    int top3 = 210;
    TimeoutDialogView timeoutDialogView;

    RelativeLayout.LayoutParams setupWindowParams;
    CustomWindow setupWindow;
    TextView prefixText;
    TextView countdownText;
    TextView suffixText;
    TextView messageText;

    public TimeoutDialogView(Context context) {
        super(context);
        this.context = context;

        this.setBackgroundColor(Color.BLACK);
        // Alpha 30 out of 255 keeps the black backdrop about 12% opaque, so the page behind stays
        // readable while clearly covered.
        this.getBackground().setAlpha(30);
        timeoutDialogView = this;
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }//攔截觸控，避免傳到下層元件
        });

        // Below 240 and from 480 up the defaults (700x320, button at 210) remain. Both inner
        // branches, 240–319 and 320–479, set the same values: a density of 320 gives an 800x340
        // window with the button at 230.
        if(Config.device_screenLayoutDpiType < 480){

            if(Config.device_screenLayoutDpiType<320){
                if(Config.device_screenLayoutDpiType<240){

                }else{//320-240
                    width = 800;
                    height = 340;
                    top1 = 90;
                    top2 = 150;
                    top3 = 230;
                }
            }else{//480-320
                width = 800;
                height = 340;
                top1 = 90;
                top2 = 150;
                top3 = 230;
            }
        }

        // The window is centred in the overlay, so its position depends only on the overlay's own
        // size.
        setupWindowParams = new LayoutParams(width, height);
        setupWindowParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        setupWindow = new CustomWindow(context);
        setupWindow.setPand(27, 70, 27, 32);
        setupWindow.setWindowSize(width, height);
        setupWindow.setLeftTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop01.png"));
        setupWindow.setTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop02.png"));
        setupWindow.setRightTopBackGround(LoadAssetsImage.loadBitmap("popWindow/pop03.png"));
        setupWindow.setLeftBackGround(LoadAssetsImage.loadBitmap("popWindow/pop04.png"));
        setupWindow.setCenterBackGroundColor(Color.WHITE);
        setupWindow.setRightBackGround(LoadAssetsImage.loadBitmap("popWindow/pop06.png"));
        setupWindow.setLeftBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop07.png"));
        setupWindow.setBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop08.png"));
        setupWindow.setRightBottomBackGround(LoadAssetsImage.loadBitmap("popWindow/pop09.png"));
        addView(setupWindow, setupWindowParams);
        // The title is set after the window has been added to the overlay.
        setupWindow.setTitle("提示訊息", 26);

        // The seconds value shows 30 until the first setTimeCount call; it gets its own view so it
        // can be coloured red on its own.
        prefixText = getTextView("系統將於");
        countdownText = getTextView("30");
        countdownText.setTextColor(Color.RED);
        suffixText = getTextView("秒後自動登出!");
        messageText = getTextView("倘欲繼續使用，請點選「繼續使用」按鍵。");

        // The row wraps its content and is centred horizontally, so it stays centred whatever
        // width the digits take.
        RelativeLayout.LayoutParams TopTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TopTextParams.topMargin = top1;

        TopTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The message spans the full width, and the centre gravity from getTextView centres the
        // text within it.
        RelativeLayout.LayoutParams MiddleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        MiddleTextParams.topMargin = top2;
        LinearLayout topText = new LinearLayout(context);
        topText.setOrientation(LinearLayout.HORIZONTAL);
        topText.addView(prefixText);
        topText.addView(countdownText);
        topText.addView(suffixText);

        setupWindow.addView(topText, TopTextParams);
        setupWindow.addView(messageText, MiddleTextParams);
        Button continueButton = new Button(context);
        continueButton.setText(" 繼續使用 ");
        continueButton.setTextColor(Color.BLACK);
        continueButton.setTextSize(22);
        continueButton.setPadding(2, 2, 2, 2);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The button sits at top3, below the message line that sits at top2.
        buttonParams.topMargin = top3;
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        setupWindow.addView(continueButton, buttonParams);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the overlay also ends its touch blocking, because a GONE view receives no
                // touches.
                timeoutDialogView.setVisibility(GONE);
                // The timer is reset in seconds and the fraction is dropped: a timeOutMinute of
                // 2.5 gives 150.
                GlobalSetting.timerCount = (int) (GlobalSetting.timeOutMinute * 60.0);
            }
        });
    }

    public void setTimeCount(int sec) {
        // Prefixing an empty string turns the int into text; passing a bare int to setText would
        // be read as a string resource id.
        countdownText.setText("" + sec);
    }

    /**
     * Gives every dialog text the same style: black, size 22, centred, wrapping its content.
     */
    private TextView getTextView(String string) {
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setText(string);
        text.setTextSize(22);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return text;
    }

}
