/*
 * Keeps the reader's content views aligned to pages and reports the reading position, choosing its
 * path from EPubGlobalValue.fullScreenType: 0 takes the reflowable column path and any other value
 * the fixed-layout path. Scroll callbacks for an EPubContentLoader go through
 * currentContentScrollEvent, which depends on the loader's isScrollXFixingEnabled and
 * isScrollXDecided flags. getBookPage turns the loader's chapter index and scroll offset into an
 * overall page number, using the shared totalPageArray.
 */
package jalsanor.hamastars.ebook.EPubReader.Controller;

import android.content.Context;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.EPubReader.EPubGlobalValue;
import jalsanor.hamastars.ebook.EPubReader.EPubReader;
import jalsanor.hamastars.ebook.Loader.Config;

public class ContentController
{
    private static final String TAG = "ContentController";
    private Context context = null;

    public ContentController (Context pContext)
    {
        this.context = pContext;
    }

    //加入將筆記載入。
    public void loadLocalNote ()
    {
        //如果不是固定寬度，就載入筆記本。
        if (EPubGlobalValue.fullScreenType == 0)
        {
            EPubReader.reFlowableNoteController.loadNoteDictionary();
        }
        else
        {
            EPubReader.fixedLayoutNoteController.loadNoteDictionary();
        }

    }

    /**
     * Receives a scroll callback's new and old offsets (l, t, oldl, oldt), but reads only l and
     * oldl.
     */
    public void currentContentScrollEvent (EPubContentLoader pContentLoader, int l, int t, int oldl, int oldt)
    {
        //判斷是否有鎖定螢幕。
        if (!pContentLoader.isScrollXFixingEnabled)
        {
            return;
        }

        //針對Footnote特別修正。
        int x = l;

        if(EPubGlobalValue.fullScreenType == 0)
        {
            // When isScrollXDecided is set, one scroll passes through untouched and the flag is
            // cleared, so the following callback is the one that gets snapped.
            if (!pContentLoader.isScrollXDecided)
            {
                //固定欄位算法。
                if ((pContentLoader.jumpPageType.equals(EPubReader.JumpPageType.samePageFootnote) || pContentLoader.jumpPageType.equals(EPubReader.JumpPageType.differentPageFootnote))
                    && x > oldl && x % EPubGlobalValue.webViewWidth > EPubGlobalValue.scrollXOffset * 2)
                {
                    // A rightward footnote jump that lands more than twice the offset into a
                    // column moves on one column, so the floor below rounds up instead of down.
                    x = x + EPubGlobalValue.webViewWidth;
                }
                //將ScrollX設定為適當的欄位。
                x = (x/EPubGlobalValue.webViewWidth) * EPubGlobalValue.webViewWidth + EPubGlobalValue.scrollXOffset;

                pContentLoader.setScrollXPosition(x, true);

                //不是differentPageFootnote，就要把Y軸正規化避免超過欄位範圍。
                if (!pContentLoader.jumpPageType.equals(EPubReader.JumpPageType.differentPageFootnote))
                {
                    pContentLoader.currentContent.setScrollY(0);
                }

                pContentLoader.isScrollXFixed = true;
            }
            else
            {
                pContentLoader.isScrollXDecided = false;
            }
        }
        else
        {
            //讓Y軸正規化。
            if (EPubReader.ePubBookContent.hasZoomed)
            {
                //讓X軸正規化。
                if (EPubGlobalValue.fullScreenType == 1)
                {
                    int width = EPubReader.ePubBookContent.firstWebView.contentContainer.getLayoutParams().width;
                    // A zoomed page narrower than the screen has nothing to pan sideways, so its
                    // horizontal scroll is reset.
                    if (width < Config.ScreenWidth)
                    {
                        pContentLoader.currentContent.setScrollX(0);
                    }

                    int height = EPubReader.ePubBookContent.firstWebView.contentContainer.getLayoutParams().height;
                    //讓Y軸正規化。
                    if (height < Config.ScreenHeight)
                    {
                        pContentLoader.currentContent.setScrollY(0);
                        pContentLoader.setScrollY(0);
                    }

                    //更改Note註解View的Size。
                    EPubGlobalValue.firstWebView.noteView.setSize(-1.0F);
                }
            }
            else
            {
                // Unzoomed fixed-layout pages are pinned at the origin on both axes, both on the
                // view and in the loader's own record.
                pContentLoader.currentContent.setScrollY(0);
                pContentLoader.setScrollY(0);
                //讓X軸正規化。
                pContentLoader.currentContent.setScrollX(0);
            }
        }
    }

    // use scrollPosition, currentPage, and totalPageArray to calculate current page.
    // Return -1 if we don't know the current page.
    public int getBookPage (EPubContentLoader pContentLoader)
    {
        // currentPage is 1-based, so this is the number of preceding chapters whose page totals
        // are summed.
        int currentPage = pContentLoader.currentPage - 1; // Start at 0
        int pageNumber = 0;

        for (int pageCounter=0; pageCounter<currentPage; pageCounter++)
        {
            // if totalPageArray[pageCounter] = 0, that means it is not updated yet.
            // return -1 as we don't know the book page yet.
            if (EPubReader.ePubPageList.totalPageArray[pageCounter] == 0)
            {
                return -1;
            }
            else
            {
                pageNumber += EPubReader.ePubPageList.totalPageArray[pageCounter];
            }
        }

        // Adds the column within the chapter from the scroll offset, made 1-based. With totals [5,
        // 7], currentPage 3, scrollPosition 2010, offset 10 and width 1000 this gives 12 + 2 + 1 =
        // 15.
        pageNumber += (int) Math.ceil((float)(pContentLoader.scrollPosition - EPubGlobalValue.scrollXOffset)/EPubGlobalValue.webViewWidth) + 1;
        return pageNumber;
    }
}
