/*
 * Builds the end-of-test dialog inside a given RelativeLayout, with a test-time line, a score line
 * and an OK button. setScreenWidthAndHeight must run before setParent, because setParent calls
 * build at once, and build passes the stored screen size to the button. Through setSize, build
 * also scales margins, widths, heights and text by the dialog-to-screen ratio. setData fills both
 * lines from GroupExamHandle state. The OK listener hides the view and calls uploadScore, which
 * either switches the exam to revise mode or finishes the Main activity.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class ShowExamResultView extends FrameLayout {

    private static final String TAG = "LoginView";

    private Context context = null;

    private RelativeLayout parentLayout = null;
    private BasicDialogView dialogView = null;

    private TextView testTimeTextView = null;
    private TextView scoreTextView = null;
    private BlackTextButton okButton = null;

    private LinearLayout testTimeLayout = null;
    private LinearLayout ScoreLayout = null;

    /**
     * Base text size, multiplied by the horizontal scale ratio in setSize.
     */
    private float textViewSize = 20;

    /**
     * Both stay 0 until setScreenWidthAndHeight runs. build and setSize read them for the button
     * bound and the scale ratio.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;

    /**
     * Passed as is to setButtonWidth. This class never multiplies it by a ratio.
     */
    private int buttonWidth = 70;

    /**
     * These base sizes are multiplied by the vertical scale ratio and truncated. For example,
     * margin 5 at a ratio of 1.5 gives 7.5, which becomes 7.
     */
    private int accountEditTextHeight = 40;
    private int passwordEditTextHeight = 40;

    private int passwordTextViewWidth = 250;
    private int accountTextViewWidth = 250;

    private int margin = 5;

    public ShowExamResultView(Context context) {
        super(context);

        this.context = context;
    }

    public void setParent(RelativeLayout parentLayout) {
        this.parentLayout = parentLayout;
        build();
    }

    public void setScreenWidthAndHeight(int screenWidth, int screenHeight) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    /**
     * Each call rebuilds the whole tree. It detaches this view from any earlier parent, re-adds it
     * so it fills parentLayout, and drops the old children, so repeated calls leave one dialog.
     * parentLayout must already be set.
     */
    public void build() {
        DebugMessage.functionLog(TAG, "build");

        // This first ratio only sizes the initial layout params. The setSize call at the end
        // replaces them with values scaled from the real dialog size.
        float[] ratio = CheckDeviceLayout.scaledRatioOfView(1, 1, 2000, 2000);

        // The view is removed from its old parent first because addView throws if the view already
        // has a parent.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parentLayout.addView(this, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.removeAllViews();

        dialogView = new BasicDialogView(context);
        dialogView.setTitle(Utility.getString("finishTest", "交卷"));
        LayoutParams dialogLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialogView.setDialogGravity(Gravity.CENTER);
        addView(dialogView, dialogLayoutParams);

        LinearLayout dialogContentLayout = new LinearLayout(context);
        dialogContentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams dialogContentLayoutParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialogView.getContent().addView(dialogContentLayout, dialogContentLayoutParams);

        testTimeLayout = new LinearLayout(context);
        LinearLayout.LayoutParams accountLayoutParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        accountLayoutParams.bottomMargin = (int) (margin * ratio[1]);
        dialogContentLayout.addView(testTimeLayout, accountLayoutParams);

        testTimeTextView = new TextView(context);
        testTimeTextView.setText("0");
        testTimeTextView.setTextColor(Color.BLACK);
        // Both lines show "0" at this unscaled text size until setData and setSize replace the
        // text and size.
        testTimeTextView.setTextSize(textViewSize);
        LinearLayout.LayoutParams accountTextViewLayoutParams =
                new LinearLayout.LayoutParams((int) (accountTextViewWidth * ratio[1]),
                        (int) (accountEditTextHeight * ratio[1]));
        testTimeLayout.addView(testTimeTextView, accountTextViewLayoutParams);

        ScoreLayout = new LinearLayout(context);
        LinearLayout.LayoutParams passwordLayoutParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        passwordLayoutParams.bottomMargin = (int) (margin * ratio[1]);
        dialogContentLayout.addView(ScoreLayout, passwordLayoutParams);

        scoreTextView = new TextView(context);
        scoreTextView.setText("0");
        scoreTextView.setTextColor(Color.BLACK);
        scoreTextView.setTextSize(textViewSize);
        LinearLayout.LayoutParams passwordTextViewLayoutParams =
                new LinearLayout.LayoutParams((int) (passwordTextViewWidth * ratio[1]),
                        (int) (passwordEditTextHeight * ratio[1]));
        ScoreLayout.addView(scoreTextView, passwordTextViewLayoutParams);

        LinearLayout loginButtonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams loginButtonLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        loginButtonLayout.setOrientation(LinearLayout.VERTICAL);
        loginButtonLayout.setGravity(Gravity.CENTER);
        dialogContentLayout.addView(loginButtonLayout, loginButtonLayoutParams);

        LinearLayout okButtonTempLayout = new LinearLayout(context);
        loginButtonLayout.addView(okButtonTempLayout, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        okButton = new BlackTextButton(context, Utility.getString("okMsg", "確定"));
        okButton.setButtonWidth(buttonWidth);
        // This uses the stored screen size, so without an earlier setScreenWidthAndHeight call the
        // button receives 0 and 0.
        okButton.setParentBoundedSize(screenWidth, screenHeight);
        okButton.setOnClickListener(this.okButtonListener);
        okButtonTempLayout.addView(okButton);
        okButton.setSize();

        // The dialog's unscaled size is computed before getDialogWidth and getDialogHeight are
        // read, both here and again in setSize.
        dialogView.calculateNonScaledSize();
        okButton.setParentSize(dialogView.getDialogWidth(), dialogView.getDialogHeight());
        setSize();
    }

    public void setSize() {
        // These are the dialog-to-screen scale ratios. Index 1 drives margins, widths and heights;
        // index 0 drives text size.
        float[] scaledRatio = CheckDeviceLayout.scaledRatioOfView(dialogView.getDialogWidth(), dialogView.getDialogHeight(),
                screenWidth, screenHeight);

        LinearLayout.LayoutParams accountLayoutParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        accountLayoutParams.bottomMargin = (int) (margin * scaledRatio[1]);
        testTimeLayout.setLayoutParams(accountLayoutParams);

        LinearLayout.LayoutParams passwordLayoutParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        passwordLayoutParams.bottomMargin = (int) (margin * scaledRatio[1]);

        ScoreLayout.setLayoutParams(passwordLayoutParams);

        // The cast truncates the scaled size. For example, 20 at a ratio of 0.83 gives 16.6, which
        // becomes 16.
        testTimeTextView.setTextSize((int) (textViewSize * scaledRatio[0]));
        LinearLayout.LayoutParams accountTextViewLayoutParams =
                new LinearLayout.LayoutParams((int) (accountTextViewWidth * scaledRatio[1]),
                        (int) (accountEditTextHeight * scaledRatio[1]));
        testTimeTextView.setLayoutParams(accountTextViewLayoutParams);

        scoreTextView.setTextSize((int) (textViewSize * scaledRatio[0]));
        LinearLayout.LayoutParams passwordTextViewLayoutParams =
                new LinearLayout.LayoutParams((int) (passwordTextViewWidth * scaledRatio[1]),
                        (int) (passwordEditTextHeight * scaledRatio[1]));
        scoreTextView.setLayoutParams(passwordTextViewLayoutParams);

        okButton.setSize();

        dialogView.setSize();
    }

    /**
     * The time string is shown as given. With at least one group, the second line shows totalScore
     * and score. With no groups, it ignores both arguments and shows GroupExamHandle's non-group
     * percentage followed by "%".
     */
    public void setData(String timeString, int totalScore, int score) {
        testTimeTextView.setText(Utility.getString("testTime", "測驗時間") + ": " + timeString);
        if (GroupExamHandle.getGroupCount() > 0) {
            scoreTextView.setText(Utility.getString("totalScore", "總分") + ": " +
                    totalScore + " " + Utility.getString("score", "得分") + ": " + score);
        } else {
            scoreTextView.setText(Utility.getString("correctRate", "答對率") + ": " +
                    GroupExamHandle.getNotGroupTotalPercent() + "%");
        }
    }

    public OnClickListener okButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The view hides itself before uploading, so the dialog disappears whether the exam
            // then enters revise mode or the activity finishes.
            ShowExamResultView.this.setVisibility(View.GONE);
            uploadScore();
        }
    };

    public void uploadScore() {
        // With no recordUploadHandler, uploads run directly: a platform upload when
        // isUploadPlatform is true and a TinCan record when Config.TinCanRecode is set. This can
        // mean either upload, both or neither. Otherwise only an empty message 0 goes to that
        // handler.
        if (GroupExamHandle.recordUploadHandler == null) {
            if(GroupExamHandle.isUploadPlatform()) {
                GroupExamHandle.uploadTestData();
            }
            if(Config.TinCanRecode) {
                GroupExamHandle.uploadExamResultTincan();
            }
        } else {
            GroupExamHandle.recordUploadHandler.sendEmptyMessage(0);
        }

        // The countdown stops before either branch below, so it halts whether the exam enters
        // revise mode or closes.
        Main.controller.countingDownLayout.stopTimer();

        if(GroupExamHandle.getCanOpenExamReviseMode()) {

            // Revise mode is switched on before the wrong answers are loaded. The list comes from
            // grouped or non-grouped data, chosen by getGroupCount as in setData.
            GroupExamHandle.setExamReviseMode(true);

            if (GroupExamHandle.getGroupCount() > 0) {
                Main.controller.examRevisedView.updateResultSection(GroupExamHandle.getAllWrongData());
            } else {
                Main.controller.examRevisedView.updateResultSection(GroupExamHandle.getAllNotGroupWrongData());
            }

            // Jumps to the page of the first revised entry, or to page 0 when the list is empty.
            if(GroupExamHandle.revisedDataList.size() > 0) {
                Main.controller.nextPage(GroupExamHandle.revisedDataList.get(0).page);
            } else {
                Main.controller.nextPage(0);
            }

            Main.controller.hideCountingDownLayout();

            // The revised view is added only when it has no parent, so a second confirm does not
            // add it twice, which addView would reject.
            if(Main.controller.examRevisedView.getParent() == null) {
                Main.controller.examRevisedViewContainer.addView(Main.controller.examRevisedView);
                Main.controller.examRevisedViewContainer.bringToFront();
            }
        } else {

            // Without revise mode, the Main activity is finished once the upload step has run.
            Main.main.finish();
        }
    }
}
