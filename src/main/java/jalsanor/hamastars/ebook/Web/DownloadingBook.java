/*
 * Describes one queued book: its download URL, an unprocessed URL, a category folder name, an
 * optional cover image URL and the thread handling it. getBookFileName turns the URL into a bare
 * file name, which DownloadQueue.deleteFileName matches against to find the entry to remove.
 */
package jalsanor.hamastars.ebook.Web;

import java.net.URLDecoder;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class DownloadingBook {

    private final String DEV = DownloadingBook.class.getSimpleName();

    private Thread DownloadThread = null;
    private String CategoryFolerName = "";
    private String UrlPath = "";
    private String RawUrlPath = "";
    private String CoverImageUrlPath;

    public DownloadingBook(String urlPath, String categoryFolderName, String rawUrlPath, String coverImageUrlPath) {
        DebugMessage.informationLog(DEV, "DownloadingBook", "DownloadingBook created");

        UrlPath = urlPath;
        RawUrlPath = rawUrlPath;
        CategoryFolerName = categoryFolderName;
        CoverImageUrlPath = coverImageUrlPath;
    }

    /**
     * Leaves the cover image URL null, unlike the other text fields, which default to empty
     * strings.
     */
    public DownloadingBook(String urlPath, String categoryFolderName, String rawUrlPath) {
        DebugMessage.informationLog(DEV, "DownloadingBook", "DownloadingBook created");

        UrlPath = urlPath;
        RawUrlPath = rawUrlPath;
        CategoryFolerName = categoryFolderName;
    }

    public void setDownloadThread(Thread thread) {
        DebugMessage.functionLog(DEV, "setDownloadThread");
        DownloadThread = thread;
    }

    public Thread getDownloadThread() {
        return DownloadThread;
    }

    public String getUrlPath() {
        return UrlPath;
    }

    public String getRawUrlPath() {
        return RawUrlPath;
    }

    public String getCategoryFolderName() {
        return CategoryFolerName;
    }

    public String getBookFileName() {
        if(UrlPath.equalsIgnoreCase(""))
        {
            return "";
        }
        else
        {
            try
            {
                String fileUrl = URLDecoder.decode(UrlPath, "UTF-8");

                if(fileUrl.contains("/download?"))
                {
                    fileUrl = fileUrl.substring(0, fileUrl.indexOf("/download?"));

                    fileUrl = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);

                    return fileUrl;
                }
                else
                {
                    fileUrl = fileUrl.substring(fileUrl.lastIndexOf('/') + 1, fileUrl.lastIndexOf('.'));

                    return fileUrl;
                }
            }
            catch (Exception ex)
            {
                // Any failure, such as a name with no dot after the last slash, returns the
                // undecoded URL unchanged.
                return UrlPath;
            }
        }
    }
    public String getCoverImageUrlPath() {
        return CoverImageUrlPath;
    }
}
