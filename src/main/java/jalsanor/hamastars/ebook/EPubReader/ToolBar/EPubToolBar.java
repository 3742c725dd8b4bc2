/*
 * Builds a slide-out reading toolbar: a LinearLayout holding a colored RelativeLayout panel, which
 * EPubToolBarButton fills with buttons, followed by a small trigger image. setLayout uses a
 * horizontal left-edge arrangement when the screen is wider than tall, and a vertical top-edge one
 * otherwise. It then pushes the whole view off-screen by the panel's measured size, so only the
 * trigger shows. Tapping the trigger runs the matching toggle method, which flips
 * isToolBarVisible, slides the view in or out over 400 ms and swaps the trigger image; hide()
 * reuses the same toggle, but only while the bar is shown.
 */
package jalsanor.hamastars.ebook.EPubReader.ToolBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Arrays;

import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;

/*A class which controls show and hide of epub tool bar*/

public class EPubToolBar extends LinearLayout {
    private Context context = null;
    /**
     * Self reference used by the toggle methods; it is the same object as this.
     */
    private EPubToolBar ePubToolBar = null;
    /**
     * Asset folder for the trigger images, chosen by GlobalSetting.toolBarButtonVersion; setLayout
     * builds the same string locally.
     */
    private String typeFolderPath = "";
    /**
     * Panel that EPubToolBarButton fills with buttons; its width in landscape or its height in
     * portrait is the distance the toolbar slides.
     */
    private RelativeLayout bar = null;

    private ImageView triggedButton = null;                 //Button for show and hide ePubToolBar

    public boolean isToolBarVisible = false;            //The flag of toolbar visible
    public EPubToolBarButton toolBarButton = null;          //Buttons of toolbar

    public EPubToolBar(Context context) {
        super(context);
        this.context = context;
        ePubToolBar = this;
        typeFolderPath = "toolBarDisplayButton" + File.separator + "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) +
                         File.separator;

        bar = new RelativeLayout(context);
        bar.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));

        triggedButton = new ImageView(context);
        triggedButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The buttons go into bar before bar is added here, and setLayout then runs
        // setButtonLocation on them. The click listener fields are already set at this point,
        // because field initializers run before the constructor body.
        toolBarButton = new EPubToolBarButton(context, bar);
        addView(bar);
        addView(triggedButton);
        setLayout();
    }

    public void setLayout() {
        // Only trans[1] is used below, to scale the 22 by 75 trigger image to the device.
        float[] trans = CheckDeviceLayout.scaledRatioOfView(1, 1, Config.ScreenWidth, Config.ScreenHeight);
        // Layout always ends with the bar off-screen, so the flag is reset to match that position.
        isToolBarVisible = false;

        // The listed ids are left out of the bar: 19, 20, 21 and 26 when fullScreenType is 0,
        // otherwise 52, 53 and 27.
        if(EPubGlobalValue.fullScreenType == 0) {
            toolBarButton.setButtonLocation(Arrays.asList("19", "20", "21", "26"));
        } else {
            toolBarButton.setButtonLocation(Arrays.asList("52", "53", "27"));
        }

        String folderPath = "toolBarDisplayButton" + File.separator + "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) +
                            File.separator;

        if(Config.ScreenWidth > Config.ScreenHeight) {
            setOrientation(LinearLayout.HORIZONTAL);
            bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

            triggedButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(folderPath + "leftOut.png")));
            triggedButton.setLayoutParams(new LinearLayout.LayoutParams((int) (22 * trans[1]), (int) (75 * trans[1])));
            triggedButton.setOnClickListener(leftTriggedButtonClick);

            // measure(0, 0) asks for the unconstrained size, so the panel width is known before it
            // is drawn; shifting by that width leaves only the trigger button on screen.
            bar.measure(0, 0);
            setX(-bar.getMeasuredWidth());
            setY(0);
        } else {
            setOrientation(LinearLayout.VERTICAL);
            bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            triggedButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(folderPath + "topOut.png")));
            triggedButton.setLayoutParams(new LinearLayout.LayoutParams((int) (75 * trans[1]), (int) (22 * trans[1])));
            triggedButton.setOnClickListener(topTriggedButtonClick);

            bar.measure(0, 0);
            setX(0);
            setY(-bar.getMeasuredHeight());
        }
    }

    public void leftTriggedButtonClickEvent() {
        if(isToolBarVisible) {
            isToolBarVisible = false;

            // TranslateAnimation deltas are relative to the position set just after, so starting
            // at +width draws the bar where it was and slides it out to -width.
            TranslateAnimation translateAnimation = new TranslateAnimation(bar.getWidth(), 0, 0, 0);
            translateAnimation.setDuration(400);
            ePubToolBar.startAnimation(translateAnimation);

            ePubToolBar.setX(-bar.getWidth());
            ePubToolBar.setY(0);

            triggedButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(typeFolderPath + "leftIn.png")));
        } else {
            isToolBarVisible = true;

            // Starting at -width from the new x of 0 makes the bar slide in from its hidden place.
            TranslateAnimation translateAnimation = new TranslateAnimation(-bar.getWidth(), 0, 0, 0);
            translateAnimation.setDuration(400);
            ePubToolBar.startAnimation(translateAnimation);

            ePubToolBar.setX(0);
            ePubToolBar.setY(0);

            triggedButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(typeFolderPath + "leftOut.png")));
        }
    }

    public void topTriggedButtonClickEvent() {
        if(isToolBarVisible) {
            isToolBarVisible = false;

            // Same scheme as the horizontal toggle but on the y axis, sliding by the panel height.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, bar.getHeight(), 0);
            translateAnimation.setDuration(400);
            ePubToolBar.startAnimation(translateAnimation);

            ePubToolBar.setX(0);
            ePubToolBar.setY(-bar.getHeight());

            triggedButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(typeFolderPath + "topIn.png")));
        } else {
            isToolBarVisible = true;

            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -bar.getHeight(), 0);
            translateAnimation.setDuration(400);
            ePubToolBar.startAnimation(translateAnimation);

            ePubToolBar.setX(0);
            ePubToolBar.setY(0);

            triggedButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(typeFolderPath + "topOut.png")));
        }
    }

    /**
     * Does nothing while the bar is hidden; otherwise the toggle for the current orientation takes
     * its hide branch.
     */
    public void hide() {
        if(isToolBarVisible) {
            if(Config.ScreenWidth > Config.ScreenHeight) {
                leftTriggedButtonClickEvent();
            } else {
                topTriggedButtonClickEvent();
            }
        }
    }

    /**
     * setLayout attaches this listener to the trigger in landscape and the one below in portrait.
     */
    private OnClickListener leftTriggedButtonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            leftTriggedButtonClickEvent();
        }
    };

    private OnClickListener topTriggedButtonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            topTriggedButtonClickEvent();
        }
    };
}
