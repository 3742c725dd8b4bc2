/*
 * Builds and rebuilds the tool bar views, which all live as shared fields on Main.controller
 * rather than in this class. initialToolBar detaches any earlier views and creates a vertical
 * scroll panel and a horizontal one. It colours or skins them by login role and by which asset
 * images exist, and hides the panel that does not match Config.buttonSide. It then wraps the
 * display button and both panels in one layout inside toolBarFlipper and adds that to
 * Main.mainLayout, with margins that place it shown or hidden. initialButtons picks the button
 * order and fills the panels through buttonController, toolBarDisplayInitial sizes and skins the
 * display button, and resetToolBar picks a side from the screen shape and rebuilds the bar closed.
 */
package jalsanor.hamastars.ebook.ToolBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class ToolBarController {

    private static final String TAG = "ToolBarController";

    /**
     * Multiplier from CheckDeviceLayout that toolBarDisplayInitial applies to the display button's
     * pixel sizes; the constructor replaces the 1.0 default.
     */
    private float scaledRatio = 1.0f;

    private Context context = null;

    public ToolBarController(Context context) {
        this.context = context;

        this.scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
    }

    /**
     * isShowed is read only for the left side: shown uses the vertical panel's width as the
     * flipper's left margin, hidden shifts it left by buttonSize * buttonColumnNum (for example 60
     * * 2 gives -120).
     */
    public void initialToolBar(boolean isShowed) {
        DebugMessage.functionLog("ToolBarController", "initialToolBar");

        // Android refuses to add a view that still has a parent, so the old panels are emptied and
        // detached before new ones are built into the shared fields.
        if (Main.controller.toolBar != null) {
            Main.controller.toolBar.removeAllViews();
            if (Main.controller.toolBarScroll.getParent() != null) {
                ((ViewGroup) Main.controller.toolBarScroll.getParent()).removeView(Main.controller.toolBarScroll);
            }
        }

        if (Main.controller.topToolBar != null) {
            Main.controller.topToolBar.removeAllViews();
            if (Main.controller.topToolBarScroll.getParent() != null) {
                ((ViewGroup) Main.controller.topToolBarScroll.getParent()).removeView(Main.controller.topToolBarScroll);
            }
        }

        // The flipper is reused rather than recreated, so it must be emptied and detached here
        // before it is added to mainLayout again at the end of this method.
        if (Main.controller.toolBarFlipper != null) {
            Main.controller.toolBarFlipper.removeAllViews();
            if (Main.controller.toolBarFlipper.getParent() != null) {
                ((ViewGroup) Main.controller.toolBarFlipper.getParent()).removeView(Main.controller.toolBarFlipper);
            }
            if (Config.hideToolBar) {
                Main.controller.toolBarFlipper.setVisibility(ViewGroup.GONE);
            }
        }

        // Vertical panel for left and right placement: content width, full height. These params
        // are also changed later, when the right side needs room for the display button.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        Main.controller.toolBarScroll = new ScrollView(context);
        Main.controller.toolBarScroll.setLayoutParams(layoutParams);
        // A generated id lets the display button position itself RIGHT_OF this panel in
        // toolBarDisplayInitial, which runs after both panels exist.
        Main.controller.toolBarScroll.setId(View.generateViewId());
        Main.controller.toolBar = new RelativeLayout(context);
        Main.controller.toolBarScroll.addView(Main.controller.toolBar);

        // Teaching-cloud reading mode colours by role: teachers and managers get the configured
        // panel colour, every other role a fixed translucent colour. Otherwise the asset image is
        // used, falling back to the panel colour when it cannot be loaded.
        if (Config.isTeachingCloud && !GlobalSetting.isEditBook) {
            if (GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher
                    || GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager
                    || GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager) {
                Main.controller.toolBarScroll.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
            } else {
                Main.controller.toolBarScroll.setBackgroundColor(Color.parseColor("#B22E4454"));
            }
        } else {
            Bitmap bgbitmap = LoadAssetsImage.loadBitmap("toolBarBg.png");
            if (bgbitmap != null) {
                Main.controller.toolBarScroll.setBackground(new BitmapDrawable(null, bgbitmap));
            } else {
                Main.controller.toolBarScroll.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
            }
        }

        // With a top or bottom bar the vertical panel stays in the layout but turns transparent
        // and its content is hidden; the horizontal panel carries the buttons.
        if (Config.buttonSide.equals(GlobalSetting.ButtonSide.top) || Config.buttonSide.equals(GlobalSetting.ButtonSide.bottom)) {
            Main.controller.toolBarScroll.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarTransparentColorString));
            Main.controller.toolBar.setVisibility(ViewGroup.GONE);
        }

        // Full-width horizontal bar; ChiDing projects pin it to the bottom of its parent.
        RelativeLayout.LayoutParams topToolbarScrollLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Config.isChiDingProject) {
            topToolbarScrollLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        Main.controller.topToolBarScroll = new HorizontalScrollView(context);
        Main.controller.topToolBarScroll.setLayoutParams(topToolbarScrollLayoutParam);
        Main.controller.topToolBarScroll.setId(View.generateViewId());
        Main.controller.topToolBar = new RelativeLayout(context);
        Main.controller.topToolBarScroll.addView(Main.controller.topToolBar);
        // Mirror of the rule above: a left or right bar hides the horizontal panel's content.
        if (Config.buttonSide.equals(GlobalSetting.ButtonSide.left) || Config.buttonSide.equals(GlobalSetting.ButtonSide.right)) {
            Main.controller.topToolBar.setVisibility(ViewGroup.GONE);
        }
        if (Config.isTeachingCloud && !GlobalSetting.isEditBook) {
            if (GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher
                    || GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager
                    || GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager) {
                Main.controller.topToolBarScroll.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
            } else {
                Main.controller.topToolBarScroll.setBackgroundColor(Color.parseColor("#B22E4454"));
            }
        } else {
            // The horizontal panel uses its own landscape background image, with the same colour
            // fallback.
            Bitmap bgbitmap = LoadAssetsImage.loadBitmap("toolBarBgLandscape.png");
            if (bgbitmap != null) {
                Main.controller.topToolBarScroll.setBackground(new BitmapDrawable(null, bgbitmap));
            } else {
                Main.controller.topToolBarScroll.setBackgroundColor(Color.parseColor(GlobalSetting.toolBarPanelColorString));
            }
        }

        // The display button is recreated only when one already exists, and it is configured after
        // both panels, so the BELOW, ABOVE or RIGHT_OF rules can point at their fresh ids.
        if (Main.controller.toolBarDisplayButton != null) {
            Main.controller.toolBarDisplayButton.removeAllViews();
            if (Main.controller.toolBarDisplayButton.getParent() != null) {
                ((ViewGroup) Main.controller.toolBarDisplayButton.getParent()).removeView(Main.controller.toolBarDisplayButton);
            }
            Main.controller.toolBarDisplayButton = new ToolBarDisplayButton(context);
            toolBarDisplayInitial();
        }

        // On the right side the vertical panel is pushed right by the display button's width, so
        // the tab sits at its left edge inside the shared layout.
        if (Config.buttonSide == GlobalSetting.ButtonSide.right) {
            layoutParams.leftMargin = Main.controller.toolBarDisplayButton.getLayoutParams().width;
        }

        // Must run after toolBar and topToolBar are recreated, because initialButtons clears them
        // and sizes the buttons into them.
        Main.controller.toolBarController.initialButtons();

        // The three views share one RelativeLayout so the display button's sibling rules resolve
        // against the panels' ids.
        RelativeLayout toolBarDisplayButtonLayout = new RelativeLayout(context);
        toolBarDisplayButtonLayout.addView(Main.controller.toolBarDisplayButton);
        toolBarDisplayButtonLayout.addView(Main.controller.toolBarScroll);
        toolBarDisplayButtonLayout.addView(Main.controller.topToolBarScroll);
        Main.controller.toolBarFlipper.addView(toolBarDisplayButtonLayout);

        // Starting position of the flipper per side. Right: leftMargin = ScreenWidth - tab width,
        // for example 1280 - 22 = 1258, leaving only the tab on screen. Top: a negative topMargin
        // equal to the bar's height pushes the bar above the screen. Bottom: zero margins.
        RelativeLayout.LayoutParams toolBarFlipperLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (Config.buttonSide == GlobalSetting.ButtonSide.left) {
            if (isShowed) {
                toolBarFlipperLayoutParam.leftMargin = Main.controller.toolBarScroll.getWidth();
            } else {
                toolBarFlipperLayoutParam.leftMargin = -1 * (Config.buttonSize * Config.buttonColumnNum);
            }
            toolBarFlipperLayoutParam.topMargin = 0;
        } else if (Config.buttonSide == GlobalSetting.ButtonSide.right) {
            toolBarFlipperLayoutParam.leftMargin = Config.ScreenWidth - Main.controller.toolBarDisplayButton.getLayoutParams().width;
            toolBarFlipperLayoutParam.rightMargin = Integer.MAX_VALUE * -1;
            toolBarFlipperLayoutParam.topMargin = 0;
        } else if (Config.buttonSide == GlobalSetting.ButtonSide.top) {
            toolBarFlipperLayoutParam.leftMargin = 0;
            try {
                // measure(0, 0) passes UNSPECIFIED specs, so the bar reports its natural height
                // before it has been laid out.
                Main.controller.topToolBar.measure(0, 0);
                toolBarFlipperLayoutParam.topMargin = -Main.controller.topToolBar.getMeasuredHeight();
            } catch (Exception e) {

            }
        } else {
            toolBarFlipperLayoutParam.leftMargin = 0;
            try {
                toolBarFlipperLayoutParam.topMargin = 0;
                toolBarFlipperLayoutParam.bottomMargin = 0;
            } catch (Exception e) {

            }
        }

        // bringToFront keeps the bar above page content that was added to mainLayout earlier.
        Main.mainLayout.addView(Main.controller.toolBarFlipper, toolBarFlipperLayoutParam);
        Main.controller.toolBarFlipper.bringToFront();

        // When the bar should open by default, the tab is hidden and a tap is simulated; passing
        // null works because onSingleTapUp ignores its event.
        if (Config.toolBarShowDefault) {
            Main.controller.toolBarDisplayButton.setVisibility(ViewGroup.GONE);
            Main.controller.toolBarDisplayButton.onSingleTapUp(null);
        }
    }

    /**
     * Order precedence: edit mode takes the GoEzB order; after editing, one of two fixed strings;
     * otherwise teaching-cloud or Nptu builds choose the student or teacher order; any other case
     * keeps the existing Config.buttonOrder. The button set is built only while
     * toolBarButtonArrays is null, so later order changes take effect only once it is cleared.
     */
    public void initialButtons() {
        DebugMessage.functionLog("ToolBarController", "initialButtons");
        if (Main.controller.topToolBar != null) {
            Main.controller.topToolBar.removeAllViews();
        }
        if (Main.controller.toolBar != null) {
            Main.controller.toolBar.removeAllViews();
        }

        if (GlobalSetting.isEditBook) {
            Config.buttonOrder = Config.buttonOrderForGoEzB;
        } else {
            if (GlobalSetting.doneEditBook) {
                if (Config.isTeachingCloud) {
                    Config.buttonOrder = "-1:2-3-6-5-9-10-12-18-19-20-21-105-22";
                } else {
                    Config.buttonOrder = "-1:2-3-6-5-51-30-105-22;51:21-17-33-19-18-36-20";
                }
            } else {
                if (Config.isTeachingCloud || Config.isNptu) {
                    if (!GlobalSetting.isEditBook && (GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Student)) {
                        Config.buttonOrder = Config.buttonStudentOrder;
                    } else {
                        Config.buttonOrder = Config.buttonTeacherOrder;

                    }
                }
            }
        }
        DebugMessage.informationLog("ToolBarController", "initialButtons", "按鈕排列 = " + Config.buttonOrder);
        boolean isShowMessage = false;
        if (GlobalSetting.toolBarButtonArrays == null) {
            isShowMessage = true;
            GlobalSetting.toolBarButtonArrays = new HashMap<>();
            Utility.setToolBarButtonArrays(Config.buttonOrder, GlobalSetting.toolBarButtonArrays);
            Main.controller.buttonController.initToolBarButtons(Main.controller.toolBarButtonClickFunction);
        }
        // Runs on every call, so existing buttons are sized and placed into the panels that were
        // just recreated.
        Main.controller.buttonController.setToolBarButtonSize(Main.controller.topToolBar, Main.controller.toolBar);

        // Button images are refreshed only when the button set was built in this call.
        if (isShowMessage) {
            Main.controller.buttonController.buttonImageControl(null);
        }
    }

    /**
     * The 50x50 defaults are replaced in every branch. Top and bottom get a 75x22 tab, for example
     * 150x44 with a 40 px left inset at ratio 2.0. Left and right get a 22x75 tab with a top inset
     * instead. Images come from the per-version folder toolBarDisplayButton/typeN/.
     */
    public void toolBarDisplayInitial() {
        float scaledRatio = ToolBarController.this.scaledRatio;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
        String mainJarImagePath = "toolBarDisplayButton" + File.separator + "type" + Integer.toString(GlobalSetting.toolBarButtonVersion) + File.separator;
        if (Config.buttonSide == GlobalSetting.ButtonSide.top) {

            params.width = (int) (75 * scaledRatio);
            params.height = (int) (22 * scaledRatio);
            params.leftMargin = (int) (20 * scaledRatio);
            params.topMargin = 0;
            try {
                // Top placement hangs the tab below the horizontal bar; the bottom branch places
                // it above instead.
                params.addRule(RelativeLayout.BELOW, Main.controller.topToolBarScroll.getId());
                Main.controller.toolBarDisplayButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(mainJarImagePath + "topOut.png")));
            } catch (Exception e) {

            }
        } else if (Config.buttonSide == GlobalSetting.ButtonSide.bottom) {

            params.width = (int) (75 * scaledRatio);
            params.height = (int) (22 * scaledRatio);
            params.leftMargin = (int) (20 * scaledRatio);
            params.topMargin = 0;
            try {
                params.addRule(RelativeLayout.ABOVE, Main.controller.topToolBarScroll.getId());
                Main.controller.toolBarDisplayButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(mainJarImagePath + "bottomOut.png")));
            } catch (Exception e) {

            }
        } else {
            params.width = (int) (22 * scaledRatio);
            params.height = (int) (75 * scaledRatio);
            // The right tab gets no sibling rule, because initialToolBar shifts the vertical panel
            // right by the tab's width instead.
            if (Config.buttonSide == GlobalSetting.ButtonSide.right) {
                Main.controller.toolBarDisplayButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(mainJarImagePath + "rightOut.png")));
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, Main.controller.toolBarScroll.getId());
                Main.controller.toolBarDisplayButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(mainJarImagePath + "leftOut.png")));
            }
            params.leftMargin = 0;
            params.topMargin = (int) (20 * scaledRatio);
        }
        Main.controller.toolBarDisplayButton.initial(params);
        // The argument order is height first, then width.
        Main.controller.toolBarDisplayButton.setParentWH(Config.ScreenHeight, Config.ScreenWidth);
    }

    /**
     * Landscape screens get a left bar; portrait or square screens get a top bar, for example
     * 1920x1080 gives left. The shown flag is cleared so the next tap opens the rebuilt bar.
     */
    public void resetToolBar() {
        if (Config.ScreenWidth > Config.ScreenHeight) {
            Config.buttonSide = GlobalSetting.ButtonSide.left;
        } else {
            Config.buttonSide = GlobalSetting.ButtonSide.top;
        }

        Main.controller.toolBarIsShowed = false;
        initialToolBar(false);
    }
}
