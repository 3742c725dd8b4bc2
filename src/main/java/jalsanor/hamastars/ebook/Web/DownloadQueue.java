/*
 * Keeps one static list of DownloadingBook entries shared by all callers, plus a flag telling
 * whether a book download is running. Entries are removed by matching either their URL or their
 * derived file name, case-insensitively, while holding the lock on the list object itself. Both
 * removal methods return without doing anything while the list is null.
 */
package jalsanor.hamastars.ebook.Web;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class DownloadQueue {

    private final static String DEV = "DownloadQueue";
    /**
     * Null until something assigns it; each removal method checks for null before locking, because
     * synchronizing on null would throw a NullPointerException.
     */
    public static ArrayList<DownloadingBook> downloadURLQueue;
    public static boolean isHaveBookDownloading = false;

    public DownloadQueue() {
        Collections.synchronizedList(downloadURLQueue);
    }

    public static void deletePath(String path) {
        if(downloadURLQueue == null) {
            return;
        }

        synchronized (downloadURLQueue) {
            DebugMessage.informationLog(DEV, "deletePath", "before size = " + downloadURLQueue.size());
            // Stops at the first match, so duplicate URLs need one call each to remove them all.
            for(int index = 0; index < downloadURLQueue.size(); ++index) {
                DownloadingBook downloadingBook = downloadURLQueue.get(index);

                DebugMessage.informationLog(DEV, "deletePath", "url = " + downloadingBook.getUrlPath());

                if(downloadingBook.getUrlPath().equalsIgnoreCase(path)) {
                    downloadURLQueue.remove(index);
                    break;
                }
            }

            DebugMessage.informationLog(DEV, "deletePath", "after size = " + downloadURLQueue.size());
        }
    }

    public static void deleteFileName(String fileName) {
        if(downloadURLQueue == null) {
            return;
        }

        Log.d(DEV, "DownloadQueue.deleteFileName, fileName = " + fileName);
        synchronized (downloadURLQueue) {
            Log.d(DEV, "before size = " + downloadURLQueue.size());
            for(int index = 0; index < downloadURLQueue.size(); ++index) {
                DownloadingBook downloadingBook = downloadURLQueue.get(index);

                Log.d(DEV, "urlFileName = " + downloadingBook.getBookFileName());

                // Compares against the name derived from the URL, so a book at .../My%20Book.epub
                // is removed by passing my book.
                if(downloadingBook.getBookFileName().equalsIgnoreCase(fileName)) {
                    downloadURLQueue.remove(index);
                    break;
                }
            }

            Log.d(DEV, "after size = " + downloadURLQueue.size());
        }
    }

    public static void beginDownload()
    {
        Log.d(DEV, "Set downloading flag as true.");
        isHaveBookDownloading = true;
    }

    public static void stopDownload()
    {
        Log.d(DEV, "Set downloading flag as false.");
        isHaveBookDownloading = false;
    }

    public static boolean isHaveBookDownloading()
    {
        Log.d(DEV, "Current downloading flag is " + isHaveBookDownloading);
        return isHaveBookDownloading;
    }
}
