/*
 * Handles each toolbar action of the EPUB reader by working on static state shared through
 * EPubReader and EPubGlobalValue: the page seek bar, the first and second content loaders, the
 * table-of-contents view and the note controllers. Most listeners end by calling changeTouchState,
 * which sets the note-editing mode and refreshes both note views, and then
 * commonButtonClickedEvent, which clears any search highlight and updates the pressed images. Page
 * turns move the seek bar first, then either continue inside the current content or load another
 * document, through loadDoublePage when the second web view is visible and through loadSinglePage
 * otherwise. Adding a reflowable bookmark is asynchronous: getTitleHandler is registered as
 * GlobalSetting.outterHandler before javascriptController is asked for the HTML title, and the
 * handler then finishes the bookmark. Mutually exclusive buttons are defined by
 * Config.toolBarButtonGroup, where each entry is a list of button ids joined with "-".
 */
package jalsanor.hamastars.ebook.EPubReader.ToolBar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubReader.TouchState;
import jalsanor.hamastars.ebook.EPubReader.EPubSetting;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.EPubReader.View.BookmarkTitleView;
import jalsanor.hamastars.ebook.EPubReader.View.EPubTableOfContent;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Web.WebViewForTincan;
import jalsanor.hamastars.ebook.notes.NotesAuthentication;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.TextImageButton;

import static jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue.currentTouchedContentLoader;
import static jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue.firstWebView;
import static jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue.scrollXOffset;
import static jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue.secondWebView;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.ePubBookContent;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.ePubBookProperty;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.ePubController;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.ePubPageList;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.ePubTableOfContent;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.ePubToolBar;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.fixedLayoutNoteController;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.pageSeekBar;
import static jalsanor.hamastars.ebook.EPubReader.EPubReader.reFlowableNoteController;

public class EPubToolBarButtonClickFunction {
    private static final String TAG = "EPubToolBarButtonClickFunction";

    /**
     * Used to build views, toasts, the waiting message, NotesAuthentication and the Tin Can web
     * view, so it must be an Activity-level context that can host views.
     */
    private Context context = null;

    public EPubToolBarButtonClickFunction(Context context) {
        this.context = context;
    }

    /**
     * Leaves the book through the controller only; the touch state and button images are left as
     * they are.
     */
    public View.OnClickListener backButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ePubController.exitBook();
        }
    };

    /**
     * The first click builds the table-of-contents view, adds it full screen to the base layout
     * and shows it with argument 0. Later clicks reuse the same instance and toggle it between
     * hidden and shown.
     */
    public View.OnClickListener jumpPageButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ePubTableOfContent == null) {
                //建立跳頁的Table of content view
                ePubTableOfContent = new EPubTableOfContent(context);
                EPubReader.baseLayout.addView(ePubTableOfContent, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                ePubTableOfContent.show(0);
            } else if (ePubTableOfContent.getVisibility() == View.VISIBLE) {
                ePubTableOfContent.hide();
            } else {
                ePubTableOfContent.show(0);
            }

            // Any active note mode such as draw or erase is switched off while the panel is in
            // use.
            changeTouchState(TouchState.none);

            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener bookMarkButtonButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A fullScreenType of 0 takes the reflowable branch; any other value takes the
            // fixed-layout branch.
            if (EPubGlobalValue.fullScreenType == 0) //Reflowable
            {
                //確認是否有新增的書籤註記
                List<HashMap<String, Object>> noteList = reFlowableNoteController.getDictionaryListOfFilePage(currentTouchedContentLoader.getHrefPath());

                int noteCount = noteList.size(), index;
                HashMap<String, Object> noteInfo = null;
                float percentage;
                for (index = 0; index < noteCount; index++) {
                    if (noteList.get(index).get("Name").toString().equals("bookmark")) {

                        // The visible page is the range from scrollPosition to scrollPosition plus
                        // webViewWidth, taken as fractions of the content width. For example,
                        // scroll 1000, view width 500 and content width 5000 give the range 0.2 to
                        // 0.3, so a bookmark at Location 0.25 matches but one at 0.3 does not.
                        percentage = (float) currentTouchedContentLoader.scrollPosition / (float) currentTouchedContentLoader.currentContent.getContentWidth();

                        float startPoint = percentage;
                        float endPoint = (float) (currentTouchedContentLoader.scrollPosition + EPubGlobalValue.webViewWidth) / (float) currentTouchedContentLoader.currentContent.getContentWidth();

                        // Location must parse as a float, otherwise Float.parseFloat throws
                        // NumberFormatException.
                        float notePoint = Float.parseFloat(noteList.get(index).get("Location").toString());

                        //若註記點是在此頁中，則表示已存在書籤
                        if (startPoint <= notePoint && notePoint < endPoint) {
                            noteInfo = noteList.get(index);
                            break;
                        }
                    }
                }

                // A bookmark already on this page is switched off by passing false and an empty
                // title to the current loader's note view; no title view is involved.
                if (noteInfo != null) {
                    currentTouchedContentLoader.noteView.changeBookmarkState(false, "");
                } else {
                    //新增書籤
                    if (ePubBookContent.bookmarkTitleView == null) {
                        // The title view is created once, stored on ePubBookContent and reused by
                        // every later bookmark in both layouts.
                        ePubBookContent.bookmarkTitleView = new BookmarkTitleView(context);

                        FrameLayout.LayoutParams bookmarkTitleViewParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);

                        EPubReader.baseLayout.addView(ePubBookContent.bookmarkTitleView, bookmarkTitleViewParams);
                    }

                    // The waiting message is shown in mode 1 here and closed with mode 0 in
                    // getTitleHandler. The handler is assigned before the title request so that
                    // the reply reaches this class.
                    Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"), false);
                    GlobalSetting.outterHandler = getTitleHandler;
                    EPubReader.javascriptController.getHtmlTitle(currentTouchedContentLoader.currentContent);
                }
            } else //Fixed Layout
            {
                //確認是否有新增的書籤註記
                List<HashMap<String, Object>> noteList = fixedLayoutNoteController.getDictionaryListOfPage(currentTouchedContentLoader.currentPage);

                int noteCount = noteList.size(), index;
                HashMap<String, Object> noteInfo = null;

                for (index = 0; index < noteCount; index++) {
                    if (noteList.get(index).get("Name").toString().equals("bookmark")) {
                        noteInfo = noteList.get(index);
                        break;
                    }
                }

                if (noteInfo != null) {
                    currentTouchedContentLoader.noteView.changeBookmarkState(false, "");
                } else {
                    //新增書籤
                    if (ePubBookContent.bookmarkTitleView == null) {
                        ePubBookContent.bookmarkTitleView = new BookmarkTitleView(context);

                        FrameLayout.LayoutParams bookmarkTitleViewParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);

                        EPubReader.baseLayout.addView(ePubBookContent.bookmarkTitleView, bookmarkTitleViewParams);
                    }

                    // The page number becomes the title directly, so no waiting message or title
                    // request is needed.
                    ePubBookContent.bookmarkTitleView.show(Integer.toString(currentTouchedContentLoader.currentPage));
                }
            }

            changeTouchState(TouchState.none);

            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates this object. It expects msg.obj to be the document title as a String, or null.
     */
    private Handler getTitleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String title = (String) msg.obj;
            String titleName;

            // A document without a title falls back to its file name, taken between the last "/"
            // and the last ".". For example, ".../text/ch01.xhtml" gives "ch01". A URL with no "."
            // after the last "/" keeps the whole last segment.
            if (title == null || title.equals("")) {
                // 若文件無Title，攫取其原始檔名作為Title
                String url = currentTouchedContentLoader.currentContent.getUrl();
                int start = url.lastIndexOf("/")+1, end = url.lastIndexOf(".");
                if (end < start) end = url.length();
                String fileName = url.substring(start, end);
                titleName = fileName;
            } else {
                titleName = title;
            }

            // The suffix is the seek bar progress for the first web view and progress plus 1 for
            // any other loader. For example, at progress 4 the result is "Title - 4" or "Title -
            // 5".
            if(currentTouchedContentLoader.equals(EPubGlobalValue.firstWebView)){
                titleName = titleName + " - " + EPubReader.pageSeekBar.getProgress();
            } else{
                titleName = titleName + " - " + (EPubReader.pageSeekBar.getProgress()+1);
            }

            ePubBookContent.bookmarkTitleView.show(titleName);

            Utility.showWaitingMessage(context, 0, "", false);
        }
    };

    public View.OnClickListener nextPageButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nextPage();
        }
    };

    /**
     * Moves the seek bar and then advances the content. It is public and takes no view, so the
     * toolbar button it marks is looked up instead of passed in.
     */
    public void nextPage(){

        //PageSeekBar跳至下一頁
        if (pageSeekBar.getProgress() != pageSeekBar.getMax()) {

            // Portrait steps one page. Landscape steps two, except from progress 1, which moves
            // only to 2 so that the first page stays alone. For example, 3 becomes 5 and 1 becomes
            // 2. SeekBar.setProgress clamps any overshoot to the maximum.
            if (Config.ScreenHeight > Config.ScreenWidth) //直式
            {
                pageSeekBar.setProgress(pageSeekBar.getProgress() + 1);
            } else //橫式
            {
                int currentProgress = pageSeekBar.getProgress();

                //若目前頁碼為封面，則只增加1頁
                if (currentProgress == 1) {
                    pageSeekBar.setProgress(pageSeekBar.getProgress() + 1);
                }
                else {
                    pageSeekBar.setProgress(pageSeekBar.getProgress() + 2);
                }
            }

        }

        // The report is sent after the seek bar moves, so it carries the new progress and the
        // maximum.
        if(Config.TinCanRecode){
            WebViewForTincan.getSelf(context,EPubGlobalValue.bookData.getBookName(),EPubGlobalValue.bookData.getBookNetID()).changePage(pageSeekBar.getProgress(),pageSeekBar.getMax());
        }

        EPubContentLoader tmpLoader;

        // The second web view, when visible, is the one that decides whether the current content
        // is used up; otherwise the first one does.
        if (secondWebView.getVisibility() == View.VISIBLE) {
            tmpLoader = secondWebView;
        } else
            tmpLoader = firstWebView;

        //載入目前WebView的目前內容已達頁底
        if (tmpLoader.isContextFinished()) {
            //目前內容的下一頁
            EPubUtility.logMsg(TAG, "nextpage", "下一頁已無可顯示的內容，需載入下一個網頁");
            // currentPage is compared with the number of page URLs. With 10 URLs, a loader already
            // on page 10 shows the last-page toast instead of loading.
            if (tmpLoader.currentPage < ePubBookProperty.getPageUrlList().size()) {
                EPubUtility.logMsg(TAG, "nextpage", "還有可載入的下一個網頁");
                // The page-change start notice comes before each load call in both branches.
                EPubReader.loadingPageController.onPageChangingStarted();

                // In double-page mode a new document is started through the first web view's
                // loader; in single-page mode loadSinglePage is used.
                if (tmpLoader.equals(secondWebView)) {
                    EPubReader.loadDoublePage.firstWebViewStartLoadNewNextPage();
                } else {
                    EPubReader.loadSinglePage.startLoadNewNextPage();
                }

            } else {
                new ToastMsg(context, Utility.getString("lastPageAlert", "此頁為最後一頁"));
            }

        }
        //目前顯示頁的下一頁內容
        else {

            EPubUtility.logMsg(TAG, "nextpage", "下一頁還有沒顯示的內容");
            EPubReader.loadingPageController.onPageChangingStarted();

            if (tmpLoader.equals(secondWebView)) {
                EPubReader.loadDoublePage.firstWebViewStartLoadContinuousNextPage();
            } else {
                EPubReader.loadSinglePage.startLoadContinuousNextPage();
            }

        }

        // The next-page toolbar button is passed explicitly because this method may run without a
        // clicked view.
        changeTouchState(TouchState.none);

        commonButtonClickedEvent(EPubReader.ePubToolBar.toolBarButton.nextPageButton);
    }

    public View.OnClickListener prevPageButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            prevPage();

        }
    };

    /**
     * Mirrors nextPage: progress 1 is left unchanged, landscape goes from 2 to 1, and otherwise it
     * steps back two pages, so 5 becomes 3. Portrait always steps back one.
     */
    public void prevPage() {

        //PageSeekBar回到前一頁
        if (pageSeekBar.getProgress() != 1) {

            if (Config.ScreenHeight > Config.ScreenWidth) //直式
            {
                pageSeekBar.setProgress(pageSeekBar.getProgress() - 1);
            } else //橫式
            {
                int currentProgress = pageSeekBar.getProgress();

                if (currentProgress == 2) {
                    pageSeekBar.setProgress(pageSeekBar.getProgress() - 1);
                } else {
                    pageSeekBar.setProgress(pageSeekBar.getProgress() - 2);
                }
            }

        }

        if(Config.TinCanRecode){
            WebViewForTincan.getSelf(context,EPubGlobalValue.bookData.getBookName(),EPubGlobalValue.bookData.getBookNetID()).changePage(pageSeekBar.getProgress(),pageSeekBar.getMax());
        }

        //目前WebView已捲動至目前內容的開頭
        if (firstWebView.scrollPosition <= scrollXOffset) {
            EPubUtility.logMsg(TAG, "prevPage", "往前已無未顯示的內容，需載入上一個網頁");

            if (secondWebView.getVisibility() == View.VISIBLE) {
                // In double-page mode the first-page toast appears if either loader sits at the
                // start of document 1; otherwise the previous document loads into the second web
                // view.
                if ((firstWebView.currentPage == 1 && firstWebView.scrollPosition <= scrollXOffset)
                        || (secondWebView.currentPage == 1 && secondWebView.scrollPosition <= scrollXOffset)) {
                    new ToastMsg(context, Utility.getString("firstPageAlert", "此頁為第一頁"));
                } else {
                    EPubUtility.logMsg(TAG, "prevPage", "還有可載入的上一個網頁");
                    EPubReader.loadingPageController.onPageChangingStarted();

                    EPubReader.loadDoublePage.secondWebViewStartLoadNewPreviousPage();
                }

            } else {
                if (firstWebView.currentPage == 1 && firstWebView.scrollPosition <= scrollXOffset) {
                    new ToastMsg(context, Utility.getString("firstPageAlert", "此頁為第一頁"));
                } else {
                    EPubUtility.logMsg(TAG, "prevPage", "還有可載入的上一個網頁");
                    EPubReader.loadingPageController.onPageChangingStarted();

                    EPubReader.loadSinglePage.startLoadNewPreviousPage();
                }

            }

        }
        //目前顯示頁的前一頁內容
        else {
            EPubUtility.logMsg(TAG, "prevPage", "上一頁還有沒顯示的內容");
            EPubReader.loadingPageController.onPageChangingStarted();

            // There is still earlier content in the current document, so only a continuous step
            // back is requested.
            if (secondWebView.getVisibility() == View.VISIBLE) {
                EPubReader.loadDoublePage.secondWebViewStartLoadContinuousPreviousPage();
            } else {
                EPubReader.loadSinglePage.startLoadContinuousPreviousPage();
            }

        }

        changeTouchState(TouchState.none);

        commonButtonClickedEvent(EPubReader.ePubToolBar.toolBarButton.prevPageButton);
    }

    /**
     * Draw, erase and this text-box action set their mode through changeTouchState, so clicking
     * the same button again returns to none. The button image is then toggled by
     * commonButtonClickedEvent.
     */
    public View.OnClickListener textboxButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeTouchState(TouchState.stickyText);

            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener drawButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeTouchState(TouchState.draw);

            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    public View.OnClickListener eraseButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeTouchState(TouchState.erase);

            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Saves notes locally with true and updates only the button image; the current touch mode
     * stays active.
     */
    public View.OnClickListener saveButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ePubController.saveNoteAtLocal(true);

            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * When logged in, requests the note list, with noteListURL passed for both URL parameters, and
     * sends the result to ePubController.noteListHandler. The file name is the last path segment
     * of the target directory plus ".epub", so "/books/abc" gives "abc.epub".
     */
    public View.OnClickListener changeNoteSourceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //向後台要求註記資料
            if (GlobalSetting.isLogIn) {
                NotesAuthentication authentication = new NotesAuthentication(context);
                authentication.initialParams(Config.noteListURL, Config.noteListURL, Config.noteListMethod);
                String targetDirectoryPath = Config.getTargetDirectoryPath();
                String origialFileDirectoryName = targetDirectoryPath.substring(targetDirectoryPath.lastIndexOf(File.separator) + 1);
                String originalFileName = origialFileDirectoryName + ".epub";
                authentication.startAuthentication(ePubController.noteListHandler, originalFileName);
            } else {
                new ToastMsg(context, Utility.getString("noLogin", "尚未登入"));
            }

            changeTouchState(TouchState.none);

            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Creates the table-of-contents view the same way as jumpPageButtonClick, but always shows it
     * with argument 2 and never hides it.
     */
    public View.OnClickListener searchEngineClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ePubTableOfContent == null) {
                //建立跳頁的Table of content view
                ePubTableOfContent = new EPubTableOfContent(context);
                EPubReader.baseLayout.addView(ePubTableOfContent, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            ePubTableOfContent.show(2);

            changeTouchState(TouchState.none);

            commonButtonClickedEvent((TextImageButton) v);

        }
    };

    /**
     * Only reflowable books above the minimum scale change size: the new scale is the current
     * scale minus TEXT_SIZE_SCALE_DIFF. It is applied through loadingPageController, and then the
     * page list handler is restarted.
     */
    public View.OnClickListener textDecreaseButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //縮小文字大小
            if (EPubGlobalValue.fullScreenType == 0 && EPubGlobalValue.textSizeScale > EPubSetting.MIN_TEXT_SIZE_SCALE) {
                int changedChangedTextSizeScale = EPubGlobalValue.textSizeScale - EPubSetting.TEXT_SIZE_SCALE_DIFF;

                EPubReader.loadingPageController.changeTextSize(changedChangedTextSizeScale);
                ePubPageList.restartHandler();
            }

            changeTouchState(TouchState.none);

            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * Same as the decrease action but upward: the scale is raised by TEXT_SIZE_SCALE_DIFF while it
     * is below MAX_TEXT_SIZE_SCALE, and only for reflowable books.
     */
    public View.OnClickListener textIncreaseButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //放大文字大小
            if (EPubGlobalValue.fullScreenType == 0 && EPubGlobalValue.textSizeScale < EPubSetting.MAX_TEXT_SIZE_SCALE) {
                int changedChangedTextSizeScale = EPubGlobalValue.textSizeScale + EPubSetting.TEXT_SIZE_SCALE_DIFF;

                EPubReader.loadingPageController.changeTextSize(changedChangedTextSizeScale);
                ePubPageList.restartHandler();
            }

            changeTouchState(TouchState.none);

            commonButtonClickedEvent((TextImageButton) v);
        }
    };

    /**
     * A target other than none toggles: if the target is already current the state becomes none,
     * otherwise it becomes the target. For example, with draw active, draw gives none and erase
     * gives erase. none always forces none.
     */
    public void changeTouchState(TouchState target) {
        if (!target.equals(TouchState.none)) {
            if (EPubGlobalValue.currentTouchState.equals(target))
                EPubGlobalValue.currentTouchState = TouchState.none;
            else
                EPubGlobalValue.currentTouchState = target;
        } else {
            EPubGlobalValue.currentTouchState = TouchState.none;
        }

        // Both note views are refreshed on every call, so both web views and their note views must
        // already exist.
        EPubGlobalValue.firstWebView.noteView.changeTouchEvent();
        EPubGlobalValue.secondWebView.noteView.changeTouchEvent();
    }

    //清除搜尋關鍵字標記，並更新工具列按鈕的按下狀態
    public void commonButtonClickedEvent(TextImageButton targetButton) {
        // The keyword highlight is removed from whichever loader holds it, and the field is
        // cleared so that the removal runs only once.
        if (EPubGlobalValue.loadingSearchKeywordContentLoader != null) {
            EPubReader.javascriptController.removeSearchKeywordMark(EPubGlobalValue.loadingSearchKeywordContentLoader.currentContent);
            EPubGlobalValue.loadingSearchKeywordContentLoader = null;
        }

        // A null button resets every toolbar button to unpressed and skips the grouping logic.
        if (targetButton == null) {
            for (int i = 0; i < ePubToolBar.toolBarButton.buttonArrayList.size(); i++) {
                ePubToolBar.toolBarButton.buttonArrayList.get(i).changeToUnPressedImage();
            }
            return;
        }

        //根據Button的Id做出相對應的按鈕互斥動作
        int targetId = GlobalSetting.toolBarButtonId.get(targetButton);

        // Releasing a pressed button changes only that button; other buttons are touched only when
        // a button becomes pressed.
        if (targetButton.getIsPressed())
            targetButton.changeToUnPressedImage();
        else {
            targetButton.changeToPressedImage();
            //目前按鈕設定為Pressed時，其餘按鈕則至為unPressed
            //根據Config.toolBarButtonGroup的參數設定按鈕互斥
            for (int i = 0; i < Config.toolBarButtonGroup.length; i++) {
                String[] tmpId = Config.toolBarButtonGroup[i].split("-");

                for (int j = 0; j < tmpId.length; j++) {
                    if (Integer.valueOf(tmpId[j]) == targetId) {
                        for (int k = 0; k < tmpId.length; k++) {
                            if (Integer.valueOf(tmpId[k]) != targetId) {
                                // The whole map is scanned for each id, so every button that
                                // shares a grouped id is released.
                                for (Iterator<TextImageButton> iter = GlobalSetting.toolBarButtonId.keySet().iterator(); iter.hasNext(); ) {
                                    TextImageButton tmpButton = iter.next();
                                    if (GlobalSetting.toolBarButtonId.get(tmpButton).intValue() == Integer.valueOf(tmpId[k]).intValue())
                                        tmpButton.changeToUnPressedImage();
                                }
                            }
                        }

                        // Setting i past any group count together with break stops after the first
                        // group that contains the target; later groups are not checked.
                        i = 9999;
                        break;
                    }
                }
            }
        }
    }
}
