/*
 * Static fields shared by the reader's classes: view sizes and offsets, the two content loaders,
 * touch and search state, and the open book's data. Any class can read or write them at any time.
 * Their values carry over from one opened book to the next unless reset.
 */
package jalsanor.hamastars.ebook.EPubReader;

import android.content.Context;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.database.SellingBookData;

public class EPubGlobalValue {

    public static int topAndBottomMargin = 0;
    public static int webViewWidth = 0;
    public static int webViewHeight = 0;
    public static int webViewModifiedHeight = 0;
    public static int scrollXOffset = 0;
    public static int fullScreenType = 0; //0:ori book, 1:full screen image
    public static int webViewColumnGap = 0;

    public static EPubContentLoader firstWebView = null;
    public static EPubContentLoader secondWebView = null;

    public static boolean isCheckFirstPageEnabled = true;
    public static EPubReader.TouchState currentTouchState = EPubReader.TouchState.none;
    public static EPubContentLoader currentTouchedContentLoader = null;
    public static EPubContentLoader loadingSearchKeywordContentLoader = null;
    public static SellingBookData bookData = null;
    public static String bookTableName = "";
    public static int searchKeywordIndex = 0;//the index of highlighted search keywords
    public static int textSizeScale = 1;
    public static String searchKeyword = "";
    public static String autoPlayAudioID = "";//for fragment audio ID
    public static String bookOpenDate = "";

    /**
     * Resets only the per-book state. The view sizes, margins, column gap, scroll offset, both web
     * views, textSizeScale and searchKeyword keep whatever values they had.
     */
    public static void initial(Context c) {
        fullScreenType = 0;
        isCheckFirstPageEnabled = true;
        currentTouchState = EPubReader.TouchState.none;
        currentTouchedContentLoader = null;
        loadingSearchKeywordContentLoader = null;
        bookData = null;
        bookTableName = "";
        searchKeywordIndex = 0;
        autoPlayAudioID = "";
        bookOpenDate = "";
    }
}
