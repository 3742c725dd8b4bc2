/*
 * Lays out the reading area and keeps its sizes in shared global values that other reader code
 * reads. The constructor derives the column gap and the top and bottom margin from screen density
 * and device size. It then creates two page containers and a full-size overlay that consumes all
 * touches while shown, and adds a centred spinner to the reader's shared progress layout. setSize
 * handles normal reading, with two columns in landscape and one in portrait. setFullScreenSize
 * fits the content's aspect ratio to the screen, picks one or two containers through
 * fullScreenType, and pins text zoom at 100 percent. Both methods finish by stretching the seek
 * bar across the screen width.
 */
package jalsanor.hamastars.ebook.EPubReader.Content;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jalsanor.hamastars.ebook.EPubReader.Controller.ContentController;
import jalsanor.hamastars.ebook.EPubReader.Controller.EPubController;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.EPubReader.View.BookmarkTitleView;
import jalsanor.hamastars.ebook.EPubReader.View.HighlightNoteView;
import jalsanor.hamastars.ebook.EPubReader.View.SaveView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;

// 電子書內頁內容
public class EPubBookContent extends FrameLayout {
    private final static String TAG = "EPubBookContent";
    private Context context = null;

    private ProgressBar progressCircle = null;

    /**
     * These are the left and right page containers; setSize shows the second one only when the
     * screen is wider than it is tall.
     */
    public EPubContentLoader firstWebView = null;
    public EPubContentLoader secondWebView = null;

    public EPubController controller = null;

    public ContentController contentController = null;

    public EPubReader.TextSizeChangedMode textSizeChangedMode = EPubReader.TextSizeChangedMode.none; // 設定是否字大變化

    public boolean isZoom = false;
    public boolean hasZoomed = false;

    public float originalScale = 1.0f;

    // 跳頁時畫面
    public FrameLayout doublePageScreenShot = null;

    public HighlightNoteView highlightNoteView = null;    // 選單判斷不要顯示
    public BookmarkTitleView bookmarkTitleView = null;
    public SaveView saveView = null;


    @SuppressWarnings("deprecation")
    public EPubBookContent(Context context) {
        super(context);
        // 設定WebView兩邊空間
        this.context = context;

        // Gap and margin are both 30 times the density ratio times the device size divided by ten,
        // truncated to an int. For example, a ratio of 2.0 with a device size of 10 gives 60
        // pixels.
        EPubGlobalValue.webViewColumnGap = (int) (30 * CheckDeviceLayout.scaledRatioByDpi() * CheckDeviceLayout.getDeviceSize(context) / 10.0);
        EPubGlobalValue.topAndBottomMargin = (int) (30 * CheckDeviceLayout.scaledRatioByDpi() * CheckDeviceLayout.getDeviceSize(context) / 10.0);
        firstWebView = new EPubContentLoader(context);
        addView(firstWebView);
        secondWebView = new EPubContentLoader(context);
        addView(secondWebView);
        // The overlay is added after both containers, so it draws above them. While it is visible,
        // its listener returns true for every event, so the pages beneath never receive touches.
        doublePageScreenShot = new FrameLayout(context);
        LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(doublePageScreenShot, flp);
        doublePageScreenShot.setVisibility(View.GONE);
        // 攔截所有觸控事件
        doublePageScreenShot.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }

        });

        // 進度條

        float[] ratio = CheckDeviceLayout.scaledRatioOfView(1.0f,
                1.0f, Config.ScreenWidth, Config.ScreenHeight);

        // The spinner is 50 scaled by the second value from scaledRatioOfView. It is placed in the
        // reader's shared progress layout, not inside this view.
        progressCircle = new ProgressBar(context, null,
                android.R.attr.progressBarStyleInverse);// 进度条
        LayoutParams paramsProgressBar = new LayoutParams(
                (int) (ratio[1] * 50), (int) (ratio[1] * 50));

        paramsProgressBar.gravity = Gravity.CENTER;

        EPubReader.progressCircleLayout.addView(progressCircle, paramsProgressBar);

    }

    // 設定一般書閱覽時的大小
    public void setSize() {
        EPubUtility.logMsg(TAG, "setSize", "重設layout");


        // Landscape uses two columns separated by three gaps (left, middle and right). For
        // example, a 2000-pixel screen with a gap of 60 gives (2000 - 180) / 2 = 910 per page.
        // Portrait uses one column with two gaps, so 1080 - 120 = 960.
        if (Config.ScreenWidth > Config.ScreenHeight) {

            secondWebView.setVisibility(View.VISIBLE);
            EPubGlobalValue.webViewWidth = (Config.ScreenWidth - EPubGlobalValue.webViewColumnGap * 3) / 2;
        } else {
            secondWebView.setVisibility(View.GONE);
            EPubGlobalValue.webViewWidth = (Config.ScreenWidth - EPubGlobalValue.webViewColumnGap * 2);

        }

        // Height leaves the margin at both top and bottom, for example 1920 - 2 * 60 = 1800.
        EPubGlobalValue.webViewHeight = Config.ScreenHeight - EPubGlobalValue.topAndBottomMargin * 2;
        // Each inner content container gets exactly the size of its outer container.
        firstWebView.contentContainer.setLayoutParams(new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight));
        secondWebView.contentContainer.setLayoutParams(new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight));

        LayoutParams firstLp = new LayoutParams(EPubGlobalValue.webViewWidth,
                EPubGlobalValue.webViewHeight);
        firstLp.topMargin = EPubGlobalValue.topAndBottomMargin;
        firstLp.leftMargin = EPubGlobalValue.webViewColumnGap;
        firstWebView.setLayoutParams(firstLp);

        LayoutParams secondLp = new LayoutParams(EPubGlobalValue.webViewWidth,
                EPubGlobalValue.webViewHeight);
        secondLp.topMargin = EPubGlobalValue.topAndBottomMargin;
        // The second page starts after the left gap, the first page and the middle gap. With the
        // numbers above, that is 60 * 2 + 910 = 1030.
        secondLp.leftMargin = EPubGlobalValue.webViewColumnGap * 2 + EPubGlobalValue.webViewWidth;
        secondWebView.setLayoutParams(secondLp);


        // 重設highlightNoteView的大小
        if (highlightNoteView != null && highlightNoteView.getVisibility() == View.VISIBLE)
            highlightNoteView.setSize();

        // The seek bar is resized on every relayout so it follows the current screen width.
        setSeekBarSize();

    }

    // 設定seekbar大小
    private void setSeekBarSize() {
        // The bar spans the full screen width and sticks to the bottom edge of its parent.
        LayoutParams seekBarParams = new LayoutParams(Config.ScreenWidth, LayoutParams.WRAP_CONTENT);
        seekBarParams.gravity = Gravity.BOTTOM;
        EPubReader.seekBarLayout.setLayoutParams(seekBarParams);
    }

    public void setFullScreenSize() {
        EPubUtility.logMsg(TAG, "setFullScreenSize", "設定全畫面顯示時的網頁大小");

        // 設定全畫面顯示時的網頁大小
        EPubGlobalValue.fullScreenType = 1;

        if (Config.ScreenWidth > Config.ScreenHeight) {

            // In landscape, the width keeps the content aspect ratio at full screen height, capped
            // at the screen width, and the height is then recomputed from that width. For example,
            // 600x800 content on a 2000x1200 screen gives width 1200 * 600 / 800 = 900 and height
            // 1200. Since 900 * 2 <= 2000, two pages fit and type 2 is chosen. Both content
            // dimensions must be non-zero.
            EPubGlobalValue.webViewWidth = Math.min(Config.ScreenHeight * EPubGlobalValue.firstWebView.webViewContentWidth / EPubGlobalValue.firstWebView.webViewContentHeight, Config.ScreenWidth);
            EPubGlobalValue.webViewHeight = EPubGlobalValue.webViewWidth * EPubGlobalValue.firstWebView.webViewContentHeight / EPubGlobalValue.firstWebView.webViewContentWidth;
            if (EPubGlobalValue.webViewWidth * 2 <= Config.ScreenWidth)
                EPubGlobalValue.fullScreenType = 2;


        } else {
            // In portrait, the height keeps the content ratio at full screen width, capped at the
            // screen height. For example, 600x800 content on 1080x1920 gives height 1440 and width
            // 1080. Only the landscape branch can set type 2, so portrait always stays type 1.
            EPubGlobalValue.webViewHeight = Math.min(Config.ScreenWidth * EPubGlobalValue.firstWebView.webViewContentHeight / EPubGlobalValue.firstWebView.webViewContentWidth, Config.ScreenHeight);
            EPubGlobalValue.webViewWidth = EPubGlobalValue.webViewHeight * EPubGlobalValue.firstWebView.webViewContentWidth / EPubGlobalValue.firstWebView.webViewContentHeight;

        }
        EPubGlobalValue.firstWebView.contentContainer.setLayoutParams(new FrameLayout.LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight));


        // 只使用一個容器
        if (EPubGlobalValue.fullScreenType == 1) {
            EPubGlobalValue.secondWebView.setVisibility(View.GONE);

            LayoutParams firstLp = new LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight);

            // The single page is centred; with the portrait numbers, left is (1080 - 1080) / 2 = 0
            // and top is (1920 - 1440) / 2 = 240.
            firstLp.leftMargin = (Config.ScreenWidth - EPubGlobalValue.webViewWidth) / 2;
            firstLp.topMargin = (Config.ScreenHeight - EPubGlobalValue.webViewHeight) / 2;
            EPubGlobalValue.firstWebView.setLayoutParams(firstLp);
            EPubGlobalValue.firstWebView.noteView.setSize(1);


        }
        // 使用兩個容器
        else if (EPubGlobalValue.fullScreenType == 2) {
            // In two-page mode the second inner container fills its outer container instead of
            // taking the computed size.
            EPubGlobalValue.secondWebView.contentContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            EPubGlobalValue.secondWebView.noteView.setSize(1);


            LayoutParams firstLp = new LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight);
            firstLp.topMargin = (Config.ScreenHeight - EPubGlobalValue.webViewHeight) / 2;
            // The two pages meet at the screen centre. With width 900 on a 2000-pixel screen, the
            // first page starts at 1000 - 900 = 100 and the second at 1000.
            firstLp.leftMargin = Config.ScreenWidth / 2 - EPubGlobalValue.webViewWidth;
            EPubGlobalValue.firstWebView.setLayoutParams(firstLp);
            EPubGlobalValue.firstWebView.noteView.setSize(1);

            LayoutParams secondLp = new LayoutParams(EPubGlobalValue.webViewWidth, EPubGlobalValue.webViewHeight);
            secondLp.topMargin = (Config.ScreenHeight - EPubGlobalValue.webViewHeight) / 2;
            secondLp.leftMargin = Config.ScreenWidth / 2;
            EPubGlobalValue.secondWebView.setLayoutParams(secondLp);
            EPubGlobalValue.secondWebView.noteView.setSize(1);


        }

        // 设定字體大小(進入全屏之後不能改變字要)
        EPubGlobalValue.firstWebView.forwardContent.getSettings().setTextZoom(100);
        EPubGlobalValue.firstWebView.currentContent.getSettings().setTextZoom(100);
        EPubGlobalValue.firstWebView.backwardContent.getSettings().setTextZoom(100);
        EPubGlobalValue.secondWebView.forwardContent.getSettings().setTextZoom(100);
        EPubGlobalValue.secondWebView.currentContent.getSettings().setTextZoom(100);
        EPubGlobalValue.secondWebView.backwardContent.getSettings().setTextZoom(100);

        // 重設askWidth位置，再選單出現時才能預設為新位置，否則會是更新前的位置
        if (EPubGlobalValue.firstWebView.noteView != null)
            EPubGlobalValue.firstWebView.noteView.setSize(1);


        // The seek bar is resized here as well, because full screen skips setSize.
        setSeekBarSize();
    }


}
