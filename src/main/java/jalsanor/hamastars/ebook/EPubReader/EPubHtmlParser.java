/*
 * Decides whether a page is fixed-layout or reflowable text, and arranges the toolbar to match.
 * parseHtml reads the page file and looks for a viewport meta tag with a numeric width and height.
 * If both are found, it stores them on the given content loader and sets
 * EPubGlobalValue.fullScreenType to 1; otherwise the type stays 0. EPubPageList reads that same
 * shared flag to decide how to count pages.
 */
package jalsanor.hamastars.ebook.EPubReader;

import android.content.Context;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import jalsanor.hamastars.ebook.EPubReader.Content.EPubContentLoader;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class EPubHtmlParser extends FrameLayout {

    private String htmlString = "";
    private String TAG = "EPubHtmlPaser";
    public boolean run = true;

    public EPubHtmlParser(Context activity) {
        super(activity);
    }

    //reads the viewport meta of the page to decide between reflowable and full screen layout
    public void parseHtml(final String url, EPubContentLoader epl) {
        // Defaults to reflowable, so a page without a usable viewport is treated as text.
        EPubGlobalValue.fullScreenType = 0;
        // A result of -1 means the URL is not a book page: nothing is read and the toolbar is left
        // as it is. Otherwise the index is used against the list of all pages, non-linear ones
        // included.
        int pageIndex = EPubUtility.isFilePageUrl(url);
        if (pageIndex != -1) {
            try {
                String pageFilePath = EPubReader.ePubBookProperty.getAllPageUrlList().get(pageIndex);
                FileInputStream in = new FileInputStream(pageFilePath);
                // The file is read in one call into a buffer sized by available(), and decoded
                // with the platform default charset.
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                in.close();

                htmlString += new String(buffer);

                String metaStr = "";
                // Three spellings of the name attribute are tried in order: double-quoted,
                // unquoted, then single-quoted. metaStr becomes the text before the first match.
                if (htmlString.contains("name=\"viewport\"")) {
                    metaStr = htmlString.substring(0, htmlString.indexOf("name=\"viewport\""));
                } else if (htmlString.contains("name=viewport")) {
                    metaStr = htmlString.substring(0, htmlString.indexOf("name=viewport"));
                } else if (htmlString.contains("name='viewport'")) {
                    metaStr = htmlString.substring(0, htmlString.indexOf("name='viewport'"));
                }

                if (!metaStr.equals("")) {
                    // The last "<meta" before the name attribute is the start of the tag that
                    // holds it. Because metaStr is a prefix of htmlString, that index is the same
                    // in both, so the tag is cut from the full string and then trimmed to start at
                    // its content attribute.
                    metaStr = htmlString.substring(metaStr.lastIndexOf("<meta"));
                    metaStr = metaStr.substring(metaStr.indexOf("content="));

                    // Collects the digits right after "width=", so content="width=1024,
                    // height=768" gives "1024" here and later "768" for the height. A value like
                    // "device-width" yields no digits.
                    String contentWidthSubStr = metaStr.substring(metaStr.indexOf("width=") + "width=".length());
                    String contentWidthStr = "";
                    int j = 0;
                    while (Character.isDigit(contentWidthSubStr.charAt(j))) {
                        contentWidthStr += contentWidthSubStr.charAt(j);
                        j++;
                    }

                    String contentHeightSubStr = metaStr.substring(metaStr.indexOf("height=") + "height=".length());
                    String contentHeightStr = "";
                    j = 0;
                    while (Character.isDigit(contentHeightSubStr.charAt(j))) {
                        contentHeightStr += contentHeightSubStr.charAt(j);
                        j++;
                    }
                    // Both sizes must parse. An empty digit string throws NumberFormatException,
                    // which leaves the page reflowable and the loader's sizes unchanged.
                    try {
                        int contentWidth = Integer.parseInt(contentWidthStr);
                        int contentHeight = Integer.parseInt(contentHeightStr);
                        epl.webViewContentWidth = contentWidth;
                        epl.webViewContentHeight = contentHeight;
                        EPubGlobalValue.fullScreenType = 1;
                    } catch (NumberFormatException e) {
                    }

                }

                // Reflowable pages hide the drawing, erasing, text box and note-source buttons;
                // fixed-layout pages hide text size and search. Each branch then passes its own
                // list of button identifiers to setButtonLocation to place the remaining buttons.
                if (EPubGlobalValue.fullScreenType == 0) {
                    if (EPubReader.ePubToolBar.toolBarButton.drawButton != null) {
                        EPubReader.ePubToolBar.toolBarButton.drawButton.setVisibility(GONE);
                    }
                    if (EPubReader.ePubToolBar.toolBarButton.eraseButton != null) {
                        EPubReader.ePubToolBar.toolBarButton.eraseButton.setVisibility(GONE);
                    }
                    if (EPubReader.ePubToolBar.toolBarButton.textboxButton != null) {
                        EPubReader.ePubToolBar.toolBarButton.textboxButton.setVisibility(GONE);
                    }
                    if (EPubReader.ePubToolBar.toolBarButton.changeNoteSourceButton != null) {
                        EPubReader.ePubToolBar.toolBarButton.changeNoteSourceButton.setVisibility(GONE);
                    }
                    EPubReader.ePubToolBar.toolBarButton.setButtonLocation(Arrays.asList("19", "20", "21", "26"));
                } else {
                    if (EPubReader.ePubToolBar.toolBarButton.textDecreaseButton != null) {
                        EPubReader.ePubToolBar.toolBarButton.textDecreaseButton.setVisibility(GONE);
                    }
                    if (EPubReader.ePubToolBar.toolBarButton.textIncreaseButton != null) {
                        EPubReader.ePubToolBar.toolBarButton.textIncreaseButton.setVisibility(GONE);
                    }
                    if (EPubReader.ePubToolBar.toolBarButton.searchEngineButton != null) {
                        EPubReader.ePubToolBar.toolBarButton.searchEngineButton.setVisibility(GONE);
                    }

                    EPubReader.ePubToolBar.toolBarButton.setButtonLocation(Arrays.asList("52", "53", "27"));
                }
            } catch (FileNotFoundException e) {
                // Read failures are only logged, and the toolbar is not rearranged.
                DebugMessage.errorLog(TAG,"parseHtml","FileNotFoundException: "+ e.toString());
            } catch (IOException e) {
                DebugMessage.errorLog(TAG,"parseHtml","IOException: "+ e.toString());
            }
        }
    }
}
