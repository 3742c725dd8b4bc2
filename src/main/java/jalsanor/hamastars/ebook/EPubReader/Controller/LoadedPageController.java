/*
 * Manages the reader's web views around a page load. switchWebView rotates a content loader's
 * current view with its forward or backward view, so only the shown view is visible and reports
 * scrolls. checkPageLoaded starts a background thread that polls the current view's content height
 * through the UI thread. That thread either re-targets a footnote or search jump, or reapplies
 * reflowable CSS and hands off to the single or double page loaders. onPageChangingFinished runs
 * on the UI thread when a change ends: it aligns scrolling, syncs text zoom, the seek bar and
 * notes, then starts preloading. Most state lives in shared statics of EPubGlobalValue and
 * EPubReader.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.Content.EPubWebView;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubPageList;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.EPubReader.EPubUtility;
import jalsanor.hamastars.ebook.Loader.Config;

public class LoadedPageController {
    private String TAG = "LoadedPageController";
    /**
     * Must be an Activity, because every UI step in this class is posted through ((Activity)
     * context).runOnUiThread.
     */
    private Context context = null;
    /**
     * Last content height read from the current web view. Runnables posted to the UI thread write
     * it, and the polling thread in checkPageLoaded reads it after each sleep. It is reset to 0,
     * or to a value above the view height, before each wait loop.
     */
    private int contentHeight = 0;

    public LoadedPageController(Context context) {
        this.context = context;
    }

    /**
     * Swaps the current web view with the forward or backward one.
     *
     * @param contentLoader
     * @param isForward
     */
    public void switchWebView(final EPubContentLoader contentLoader, final boolean isForward) {
        // Three-way rotation: the forward or backward view becomes current, and the old current
        // view takes over that slot.
        if (isForward) {
            EPubWebView tempWebView = contentLoader.forwardContent;

            contentLoader.forwardContent = contentLoader.currentContent;
            // The slot's page number is one more than the index EPubUtility.urlToFilePageIndex
            // reads from the displaced view's URL.
            contentLoader.forwardContentPage = EPubUtility.urlToFilePageIndex(contentLoader.currentContent.getUrl()) + 1;

            contentLoader.currentContent = tempWebView;
        } else {
            EPubWebView tempWebView = contentLoader.backwardContent;

            contentLoader.backwardContent = contentLoader.currentContent;
            contentLoader.backwardContentPage = EPubUtility.urlToFilePageIndex(contentLoader.currentContent.getUrl()) + 1;

            contentLoader.currentContent = tempWebView;
        }
        // The new current view gets the main client, and its scroll events are routed to
        // contentController.currentContentScrollEvent.
        contentLoader.currentContent.setVisibility(View.VISIBLE);
        contentLoader.currentContent.setWebViewClient(contentLoader.contentWebViewClient);
        contentLoader.currentContent.setOnScrollChangedCallback(new EPubWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                EPubReader.contentController.currentContentScrollEvent(contentLoader, l, t, oldl, oldt);
            }
        });

        if (isForward) {
            // The displaced view is hidden and switched to the shared forward/backward client. Its
            // scroll callback is cleared so only the current view reports scrolls.
            contentLoader.forwardContent.setVisibility(View.INVISIBLE);
            contentLoader.forwardContent.setWebViewClient(contentLoader.forAndBackwardWebViewClient);
            contentLoader.forwardContent.setOnScrollChangedCallback(null);
        } else {
            contentLoader.backwardContent.setVisibility(View.INVISIBLE);
            contentLoader.backwardContent.setWebViewClient(contentLoader.forAndBackwardWebViewClient);
            contentLoader.backwardContent.setOnScrollChangedCallback(null);
        }
    }

    /**
     * Called when a page has been loaded and the page change is complete.
     */
    public void onPageChangingFinished() {
        // Any caller thread may use this; all the work is posted to the UI thread.
        EPubUtility.logMsg(TAG, "onPageChangingFinished", "\u9801\u9762\u8b8a\u63db\u7d50\u675f");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A throw at any step is logged below and skips every later step, including
                // startPreLoad.
                try {
                    EPubReader.progressCircleLayout.setVisibility(View.GONE);

                    EPubReader.javascriptController.playPageMusic(EPubGlobalValue.firstWebView.currentContent);

                    // Decide which content loader receives touches
                    if (EPubGlobalValue.firstWebView.scrollPosition <= EPubGlobalValue.scrollXOffset
                            && EPubGlobalValue.secondWebView.scrollPosition <= EPubGlobalValue.scrollXOffset
                            && EPubGlobalValue.firstWebView.currentPage == 1
                            && EPubGlobalValue.secondWebView.currentPage == 1
                            && EPubGlobalValue.fullScreenType != 1
                            && Config.ScreenWidth > Config.ScreenHeight) {
                        // The second loader takes touches only in landscape and outside single
                        // fixed layout mode. Both loaders must also be on page 1 and scrolled no
                        // further than scrollXOffset.
                        EPubGlobalValue.currentTouchedContentLoader = EPubGlobalValue.secondWebView;
                    } else {
                        EPubGlobalValue.currentTouchedContentLoader = EPubGlobalValue.firstWebView;
                    }
                    EPubGlobalValue.firstWebView.jumpPageType = EPubReader.JumpPageType.none;
                    EPubGlobalValue.secondWebView.jumpPageType = EPubReader.JumpPageType.none;
                    EPubGlobalValue.firstWebView.isContinuousPage = false;
                    EPubGlobalValue.secondWebView.isContinuousPage = false;

                    // Zooming is only allowed in fixed layout single page mode
                    if (EPubGlobalValue.fullScreenType == 1) {
                        EPubGlobalValue.firstWebView.currentContent.getSettings().setSupportZoom(true);
                    } else {
                        EPubGlobalValue.firstWebView.currentContent.getSettings().setSupportZoom(false);
                    }

                    // Align the horizontal scroll position to a page boundary
                    if (EPubGlobalValue.fullScreenType == 0) {
                        // scrollXOffset is the leftover width of the last partial column when that
                        // leftover is under half a view. For example, with webViewWidth 1000, a
                        // content width of 5300 leaves 300 (under 500), so the offset is 300. A
                        // content width of 5700 leaves 700, so the offset is 0.
                        if (EPubGlobalValue.firstWebView.currentContent.getContentWidth() % EPubGlobalValue.webViewWidth < (EPubGlobalValue.webViewWidth / 2)) {
                            EPubGlobalValue.scrollXOffset = EPubGlobalValue.firstWebView.currentContent.getContentWidth() % EPubGlobalValue.webViewWidth;
                        } else
                            EPubGlobalValue.scrollXOffset = 0;

                        // Snaps to the column start plus the offset using integer division. With
                        // width 1000 and offset 300, position 2150 gives 150 ≠ 300, so it moves to
                        // 2*1000+300 = 2300.
                        if (EPubGlobalValue.firstWebView.scrollPosition % EPubGlobalValue.webViewWidth != EPubGlobalValue.scrollXOffset) {
                            EPubGlobalValue.firstWebView.setScrollXPosition(((EPubGlobalValue.firstWebView.scrollPosition / EPubGlobalValue.webViewWidth) * EPubGlobalValue.webViewWidth) + EPubGlobalValue.scrollXOffset, true);
                        }

                        // Prevent vertical scrolling
                        EPubGlobalValue.firstWebView.currentContent.setScrollY(0);
                        EPubGlobalValue.firstWebView.setScrollY(0);

                        // The second loader is aligned only while it is shown, as in the landscape
                        // two-view layout.
                        if (EPubGlobalValue.secondWebView.getVisibility() == View.VISIBLE) {
                            EPubGlobalValue.secondWebView.currentContent.setScrollY(0);
                            EPubGlobalValue.secondWebView.setScrollY(0);

                            if (EPubGlobalValue.secondWebView.scrollPosition % EPubGlobalValue.webViewWidth != EPubGlobalValue.scrollXOffset) {
                                EPubGlobalValue.secondWebView.setScrollXPosition(((EPubGlobalValue.secondWebView.scrollPosition / EPubGlobalValue.webViewWidth) * EPubGlobalValue.webViewWidth) + EPubGlobalValue.scrollXOffset, true);
                            }
                        }
                    }

                    EPubGlobalValue.firstWebView.isScrollXDecided = false;
                    EPubGlobalValue.secondWebView.isScrollXDecided = false;

                    // After a text size change, apply the new zoom to the other web views
                    if (!EPubReader.ePubBookContent.textSizeChangedMode.equals(EPubReader.TextSizeChangedMode.none)) {
                        // The mode is cleared first, so the zoom is pushed to the other five web
                        // views once per text size change. The first loader's current view is not
                        // set here.
                        EPubReader.ePubBookContent.textSizeChangedMode = EPubReader.TextSizeChangedMode.none;

                        EPubGlobalValue.firstWebView.forwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
                        EPubGlobalValue.firstWebView.backwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
                        EPubGlobalValue.secondWebView.currentContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
                        EPubGlobalValue.secondWebView.forwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
                        EPubGlobalValue.secondWebView.backwardContent.getSettings().setTextZoom(EPubGlobalValue.textSizeScale);
                    }

                    int currentPage = EPubReader.contentController.getBookPage(EPubGlobalValue.firstWebView);
                    // getBookPage returns -1 when no page is found. The progress then stays as it
                    // was, and the label below still shows that older progress.
                    if (currentPage != -1) {
                        EPubReader.pageSeekBar.setProgress(currentPage);
                    }
                    EPubReader.seekBarPageView.setText(EPubReader.ePubPageList.seekBarTextFormat(EPubReader.pageSeekBar.getProgress()) + " / " + EPubPageList.totalPage);

                    // Show notes for the visible pages
                    if (EPubGlobalValue.fullScreenType == 0) {
                        EPubGlobalValue.firstWebView.noteView.setVisibility(View.VISIBLE);
                        EPubReader.reFlowableNoteController.loadNoteOfPage(EPubGlobalValue.firstWebView);
                        if (EPubGlobalValue.secondWebView.getVisibility() == View.VISIBLE) {
                            EPubGlobalValue.secondWebView.noteView.setVisibility(View.VISIBLE);
                            EPubReader.reFlowableNoteController.loadNoteOfPage(EPubGlobalValue.secondWebView);
                        }
                    } else if (EPubGlobalValue.fullScreenType == 1) {
                        EPubGlobalValue.firstWebView.noteView.setVisibility(View.VISIBLE);
                        EPubReader.fixedLayoutNoteController.loadNoteOfPage(EPubGlobalValue.firstWebView);
                    }
                    else if (EPubGlobalValue.fullScreenType == 2) {
                        // First page
                        if (EPubGlobalValue.secondWebView.currentPage == 1) {
                            EPubGlobalValue.secondWebView.noteView.setVisibility(View.VISIBLE);
                            EPubReader.fixedLayoutNoteController.loadNoteOfPage(EPubGlobalValue.secondWebView);
                        }
                        // Last page
                        else if (EPubGlobalValue.firstWebView.currentPage >= EPubReader.ePubBookProperty.getPageUrlList().size()) {
                            EPubGlobalValue.firstWebView.noteView.setVisibility(View.VISIBLE);
                            EPubReader.fixedLayoutNoteController.loadNoteOfPage(EPubGlobalValue.firstWebView);
                        } else {
                            EPubGlobalValue.firstWebView.noteView.setVisibility(View.VISIBLE);
                            EPubReader.fixedLayoutNoteController.loadNoteOfPage(EPubGlobalValue.firstWebView);
                            EPubGlobalValue.secondWebView.noteView.setVisibility(View.VISIBLE);
                            EPubReader.fixedLayoutNoteController.loadNoteOfPage(EPubGlobalValue.secondWebView);
                        }
                    }
                    // Preloading of neighbouring content starts only after all the steps above
                    // have succeeded.
                    EPubReader.preLoadController.startPreLoad();
                } catch (Exception e) {
                    EPubUtility.logMsg(TAG, "onPageChangingFinished", "Exception e:" + e.toString());
                }
            }
        });
    }

    /**
     * Repeatedly checks whether the page has finished loading.
     *
     * @param contentLoader
     * @param loadUrl
     */
    public void checkPageLoaded(final EPubContentLoader contentLoader, final String loadUrl) {
        // The log text differs only by which loader is being checked.
        if (contentLoader.equals(EPubGlobalValue.firstWebView)) {
            EPubUtility.logMsg(TAG, "checkPageLoaded", "\u5224\u65b7firstWebView\u6240\u6709\u7576\u524d\u6a94\u6848\u9801\u662f\u5426\u5df2\u8f09\u5b8c, jumpPageType=" + contentLoader.jumpPageType);
        } else {
            EPubUtility.logMsg(TAG, "checkPageLoaded", "\u5224\u65b7secondWebView\u6240\u6709\u7576\u524d\u6a94\u6848\u9801\u662f\u5426\u5df2\u8f09\u5b8c, jumpPageType=" + contentLoader.jumpPageType);
        }
        // Each call starts a new thread, so the sleeps and polls below never block the UI thread.
        // Web view reads are posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fixed layout modes
                    if (EPubGlobalValue.fullScreenType != 0) {
                        // Fixed layouts skip height polling; the double or single page loader is
                        // told about the new page straight from this thread.
                        if (EPubGlobalValue.fullScreenType == 2) {
                            if (contentLoader.equals(EPubGlobalValue.firstWebView)) {
                                EPubReader.loadDoublePage.firstWebViewDidLoadNewPage();
                            } else {
                                EPubReader.loadDoublePage.secondWebViewDidLoadNewPage();
                            }
                        } else {
                            EPubReader.loadSinglePage.didLoadNewPage();
                        }
                    }
                    // Reflowable mode
                    else {
                        // Poll counter shared by the footnote and search waits. Those loops break
                        // once ++i passes 15, which gives 16 polls of 100 ms each.
                        int i = 0;
                        // Footnote on a different page
                        if (contentLoader.jumpPageType.equals(EPubReader.JumpPageType.differentPageFootnote)) {
                            // Cleared so a height from the previous document is not reused. The
                            // 300 ms sleep gives the new content time to lay out first.
                            contentLoader.currentContent.currentContentHeight = 0;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                            }
                            contentHeight = 0;
                            // The loop waits until the height is positive and no more than 10 px
                            // over the view height, meaning the columns are laid out. Each poll
                            // posts a read and then checks the value stored so far after sleeping.
                            while (contentHeight <= 0
                                    || (contentHeight - EPubGlobalValue.webViewHeight) > 10) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentHeight = contentLoader.currentContent.getContentHeight();
                                    }
                                });
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                                if (++i > 15)
                                    break;
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    contentLoader.isScrollXDecided = false;
                                    contentLoader.isScrollXFixed = false;

                                    // Once the height settles, the page is replaced with loadUrl
                                    // through JavaScript. The scroll flags are reset first so the
                                    // scroll position is decided afresh for the replaced page.
                                    contentLoader.currentContent.loadUrl("javascript:window.location.replace('" + escapeJsString(loadUrl) + "');");
                                }
                            });

                            // Returns so the scroll-fix wait below does not run for this load.
                            return;
                        }
                        // Footnote on the same page
                        else if (contentLoader.jumpPageType.equals(EPubReader.JumpPageType.samePageFootnote)) {
                            // Continues with the scroll position check below
                        }
                        // Jump from a search result
                        else if (contentLoader.jumpPageType.equals(EPubReader.JumpPageType.search)) {
                            contentLoader.currentContent.currentContentHeight = 0;

                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                            }
                            contentHeight = 0;
                            while (contentHeight <= 0 || (contentHeight - EPubGlobalValue.webViewHeight) > 10) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentHeight = contentLoader.currentContent.getContentHeight();
                                    }
                                });
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                                if (++i > 15)
                                    break;
                            }
                            // After the same height wait as the footnote case, the view is
                            // scrolled to the searched keyword.
                            EPubReader.javascriptController.scrollToKeyword(contentLoader.currentContent);
                            return;
                        }
                        // Normal page load
                        else {
                            contentLoader.currentContent.currentContentHeight = 0;

                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                            }

                            // Wait until the content height is known
                            contentHeight = 0;
                            i = 0;
                            // First wait: only for a positive height, up to 21 polls, since ++i >
                            // 20 breaks.
                            while (contentHeight <= 0) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentHeight = contentLoader.currentContent.getContentHeight();
                                    }
                                });
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                                if (++i > 20)
                                    break;
                            }

                            boolean isReflowableChanged = false;
                            // A height more than 10 px over the view means the page is laid out
                            // vertically, so the reflowable CSS is applied on the UI thread.
                            if ((contentHeight - EPubGlobalValue.webViewHeight) > 10) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EPubReader.javascriptController.setReflowableCSS(contentLoader.currentContent);
                                    }
                                });
                                isReflowableChanged = true;
                            }

                            // Wait until the content fits the view height after the CSS change
                            i = 0;
                            // Seeded above the threshold so the loop always polls at least once.
                            // It keeps polling while the height is over the view by more than 10
                            // px. After a CSS change, it also keeps polling while the height is
                            // within 10 px of webViewWidth, for up to 21 polls.
                            contentHeight = (999 + EPubGlobalValue.webViewHeight);
                            while (((contentHeight - EPubGlobalValue.webViewHeight) > 10) || (isReflowableChanged == true && Math.abs(contentHeight - EPubGlobalValue.webViewWidth) <= 10)) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentHeight = contentLoader.currentContent.getContentHeight();
                                    }
                                });

                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                                if (++i > 20) {
                                    break;
                                }
                            }

                            contentLoader.currentContent.currentContentHeight = 0;
                            contentHeight = 0;
                            i = 0;
                            // Fresh read after the CSS change, polled faster at 50 ms for up to 41
                            // tries.
                            while (contentHeight <= 0) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        contentHeight = contentLoader.currentContent.getContentHeight();
                                    }
                                });
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                }
                                if (++i > 40)
                                    break;
                            }

                            // Try to adjust the height of the last page
                            if (contentHeight > EPubGlobalValue.webViewHeight) {
                                // remainderHeight is what the last page lacks to fill a full view.
                                // With view height 800 and content 2000, 2000 % 800 = 400 gives
                                // 400, so a modified height of 800 drops to 400. Content of 2400
                                // gives 800 and leaves the modified height unchanged, because 800
                                // is not greater than 800.
                                int remainderHeight = EPubGlobalValue.webViewHeight - (contentHeight % EPubGlobalValue.webViewHeight);
                                // Here webViewModifiedHeight can only fall, and only to a positive
                                // remainder.
                                if ((EPubGlobalValue.webViewModifiedHeight > remainderHeight) && (remainderHeight > 0)) {
                                    EPubGlobalValue.webViewModifiedHeight = remainderHeight;
                                }
                                // A change of more than 1 px reapplies the CSS and, after 100 ms,
                                // restarts the page list handler so pagination is recounted.
                                if (Math.abs(EPubGlobalValue.webViewModifiedHeight - EPubGlobalValue.webViewHeight) > 1) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        public void run() {
                                            EPubReader.javascriptController.setReflowableCSS(contentLoader.currentContent);
                                        }
                                    });
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                    }
                                    EPubReader.ePubPageList.restartHandler();
                                }
                            }

                            i = 0;
                            // Final settle wait after any last-page change, up to 16 polls.
                            contentHeight = (999 + EPubGlobalValue.webViewHeight);
                            while ((contentHeight - EPubGlobalValue.webViewHeight) > 10) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        contentHeight = contentLoader.currentContent.getContentHeight();
                                    }
                                });

                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                                if (++i > 15)
                                    break;
                            }
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // Landscape reports to the double page loader for whichever
                                    // loader this is; portrait reports to the single page loader.
                                    if (Config.ScreenWidth > Config.ScreenHeight) {
                                        if (contentLoader.equals(EPubGlobalValue.firstWebView)) {
                                            EPubReader.loadDoublePage.firstWebViewDidLoadNewPage();
                                        } else {
                                            EPubReader.loadDoublePage.secondWebViewDidLoadNewPage();
                                        }
                                    } else
                                        EPubReader.loadSinglePage.didLoadNewPage();
                                }
                            });
                            return;
                        }

                        // Reached only from the same-page footnote branch.
                        if (EPubGlobalValue.fullScreenType == 0) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                            // Wait until the horizontal scroll position has been fixed
                            int fixWaitCount = 0;
                            // Waits up to about one second for isScrollXFixed to be set elsewhere.
                            // The flag is then forced true so later checks don't wait again.
                            while (contentLoader.isScrollXFixed == false) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                                if (++fixWaitCount > 10)
                                    break;
                            }

                            contentLoader.isScrollXFixed = true;
                            contentLoader.scrollPosition = contentLoader.currentContent.getScrollX();

                            // Landscape: load the adjacent page into the other loader
                            if (Config.ScreenWidth > Config.ScreenHeight) {
                                int scrollWaitCount = 0;
                                // Waits up to 11 polls while the view's scrollX differs from the
                                // recorded position, then records it again.
                                while (contentLoader.currentContent.getScrollX() != contentLoader.scrollPosition) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                    }
                                    if (++scrollWaitCount > 10)
                                        break;
                                }
                                contentLoader.scrollPosition = contentLoader.currentContent.getScrollX();
                                contentLoader.currentContent.setScrollY(0);

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        // On the UI thread, a known book page realigns the spread.
                                        // An unknown page (-1) loads the neighbouring column into
                                        // the other loader instead.
                                        int currentBookPage = EPubReader.contentController.getBookPage(contentLoader);
                                        if (currentBookPage != -1) {
                                            // Use the even page of the spread
                                            if (currentBookPage % 2 != 0)
                                                currentBookPage -= 1;

                                            // Number of files walked through and total pages up to them
                                            int fileCount = 0;
                                            int pageCount = 0;
                                            // Page inside the file (1 ~ pages of the file)
                                            int filePage = 0;
                                            // Finds the file holding the page from each file's
                                            // page count. With totalPageArray {3, 5, 4} and page
                                            // 6: i=0 gives filePage 6 and pageCount 3, so the loop
                                            // goes on. i=1 gives filePage 3 and pageCount 8, and
                                            // since 6 ≤ 8 it stops at file 2, page 3.
                                            for (int i = 0; i < EPubReader.ePubPageList.totalPageArray.length; i++) {
                                                fileCount = i + 1;
                                                filePage = currentBookPage - pageCount;
                                                pageCount += EPubReader.ePubPageList.totalPageArray[i];
                                                if (currentBookPage <= pageCount)
                                                    break;
                                            }
                                            EPubGlobalValue.firstWebView.jumpPageType = EPubReader.JumpPageType.normal;
                                            // The first loader jumps to that file at column
                                            // filePage-1 plus the offset. Math.max keeps page 0,
                                            // from book page 1, at scroll scrollXOffset rather
                                            // than one width below it.
                                            EPubReader.loadingPageController.startJumpPage(EPubGlobalValue.firstWebView, "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(fileCount - 1), EPubGlobalValue.scrollXOffset + Math.max(0, ((filePage - 1) * EPubGlobalValue.webViewWidth)));
                                        } else {
                                            // The other loader shows the neighbouring page
                                            EPubContentLoader nextLoader;
                                            if (contentLoader.equals(EPubGlobalValue.firstWebView)) {
                                                nextLoader = EPubGlobalValue.secondWebView;
                                            } else {
                                                nextLoader = EPubGlobalValue.firstWebView;
                                            }
                                            nextLoader.jumpPageType = EPubReader.JumpPageType.normal;
                                            // Marks the neighbour's load as part of a continuous
                                            // spread, which onPageChangingFinished clears again.
                                            nextLoader.isContinuousPage = true;
                                            int filePage = EPubUtility.urlToFilePageIndex(contentLoader.currentContent.getUrl());
                                            // firstWebView shows the previous page
                                            if (nextLoader.equals(EPubGlobalValue.firstWebView)) {
                                                // Within 10 px of the first column, the previous
                                                // page is in the preceding URL list entry, which is
                                                // passed Integer.MAX_VALUE as its scroll target.
                                                // Otherwise the neighbour is the same URL one view
                                                // width to the left.
                                                if (contentLoader.scrollPosition - EPubGlobalValue.scrollXOffset <= 10) {
                                                    EPubReader.loadingPageController.startJumpPage(nextLoader, "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(filePage - 1), Integer.MAX_VALUE);
                                                } else {
                                                    EPubReader.loadingPageController.startJumpPage(nextLoader, contentLoader.currentContent.getUrl(), contentLoader.scrollPosition - EPubGlobalValue.webViewWidth);
                                                }
                                            }
                                            // secondWebView shows the next page
                                            else {
                                                // If one more column would pass the content width,
                                                // the neighbour is the next URL list entry at scroll
                                                // 0. Otherwise it is the same URL one view width to
                                                // the right.
                                                if (contentLoader.scrollPosition + EPubGlobalValue.webViewWidth > contentLoader.currentContent.getContentWidth()) {
                                                    EPubReader.loadingPageController.startJumpPage(nextLoader, "file://" + EPubReader.ePubBookProperty.getPageUrlList().get(filePage + 1), 0);
                                                } else {
                                                    EPubReader.loadingPageController.startJumpPage(nextLoader, contentLoader.currentContent.getUrl(), contentLoader.scrollPosition + EPubGlobalValue.webViewWidth);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                // Portrait needs no neighbour, so the page change is finished at
                                // once through the shared controller instance.
                                EPubReader.loadedPageController.onPageChangingFinished();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged, and the thread ends without reporting the load.
                    EPubUtility.logMsg(TAG, "checkPageLoaded", "Exception e: " + e.toString());
                }
            }
        }).start();
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // Null is returned as is, and string concatenation turns it into the text "null".
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again. For example, a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

}
