package jalsanor.hamastars.ebook.bookcaseView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import jalsanor.hamastars.ebook.BookCache;
import jalsanor.hamastars.ebook.BookCache.BookXmlData;
import jalsanor.hamastars.ebook.Loader.BookListXml;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.LoginDialog;

public class FliperBookCase extends Activity {
    public static BookListXml bookList;
    public Context activity;

    public static int layerHeight;
    private int layerBookNum;
    public ArrayList<BookXmlData> XmlList;
    public ArrayList<BookXmlData> XmlListBack;

    ProgressDialog pd;
    public Handler loadingThread;
    private Handler handler;

    public static BookCache bookCache;

    // user-tune
    private boolean isAllsearch;
    private boolean isNewtonCase;
    private boolean bookLongClickable;    // enable dragging of all books in bookcase unless it is in searching mode
    private boolean bookMovable;          // enable dragging of a single book
    private ArrayList<CategoryXmlData> categoryXmlDataList;
    public static Hashtable<String, ImgObjPackage> ImgObjDic = new Hashtable<String, ImgObjPackage>();

    /**
     * Message codes for loadingThread, sent as ordinal values. Reordering these constants changes
     * the codes, so any handler that switches on ordinals must stay in the same order.
     */
    private enum loadingThreadAction {
        DO_NOTHING,
        BUILD_BOOK_CASE,
        SHOW_PROGRESS_DIALOG,
        HIDE_PROGRESS_DIALOG,
        REBUILD_BOOK_CASE_WITH_KEYWORD,
        SET_PROGRESS_DIALOG_MESSAGE,
        SET_PROGRESS_DIALOG_TITLE,
        START_INITIAL_DETAIL_THREAD,
        INITIAL_BOOK, CLEAN_ALL_BOOK,
        REQUEST_FLIPPER_DETAIL_LAYOUT,
        REBUILD_BOOK_CASE_WITHOUT_KEYWORD;
    }

    public BookCaseDetailView bookcaseDetailLayout;

    public class MovingBook extends RelativeLayout {
        public BookXmlData beginData;
        public float BeginX, BeginY, EndX, EndY;
        public LayoutParams imgParam, param;
        public ImageView img;

        public MovingBook(Context c) {
            super(c);
            imgParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            img = new ImageView(c);
            img.setLayoutParams(imgParam);
            img.setAlpha(168);
            param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The dragged copy has the same size as a book cell. It starts invisible and only
            // appears once a drag begins.
            param.width = bookCache.bookWidth;
            param.height = bookCache.bookHeight;
            setLayoutParams(param);
            addView(img);
            setVisibility(View.INVISIBLE);
        }

        public void setBeginPos(float x, float y) {
            BeginX = x;
            BeginY = y;
        }

        public void updateXY(int x, int y) {
            // Centres the dragged image on the touch point.
            param.leftMargin = x - bookCache.bookWidth / 2;
            param.topMargin = y - bookCache.bookHeight / 2;
            requestLayout();
        }

        public void setImage(BookXmlData d) {
            beginData = d;
            img.setImageBitmap(bookCache.getImage(d));
        }

        public void finishMoving(float x, float y) {
            EndX = x;
            EndY = y;
            int offsetX = calMovingGrid(BeginX, EndX, bookCache.bookWidth + bookCache.imageGap * 2);
            int offsetY = calMovingGrid(BeginY, EndY, layerHeight);
            // Converts the column and row offsets into a linear list offset. With layerBookNum 5,
            // one cell right and two rows down gives 1 + 2*5 = 11.
            int offset = offsetX + offsetY * layerBookNum;
            if (offset == 0)
                return;
            // The starting index comes from bookList by file path, not from XmlList. The swaps
            // below assume both lists have the same order and length.
            int BeginIndex = bookList.findIndexByFilePath(beginData.FilePath);
            int EndIndex = BeginIndex + offset;
            // Drops outside the list do nothing. This also keeps the isDownloading lookup below
            // inside bounds.
            if (!(EndIndex >= 0 && EndIndex < XmlList.size())) {    // 超出範圍不做事
                return;
            }
            // A book cannot be moved onto a slot whose book is still downloading.
            if (XmlList.get(EndIndex).isDownloading) {
                Log.d("finishMoving", "endBookXmlData is Downloading.... can not move");
                return;
            }
            Log.d("finishMoving", "BeginIndex " + BeginIndex);
            Log.d("finishMoving", "EndIndex " + EndIndex);

            if (EndIndex < 0)
                return;

            // This branch is only reachable when XmlList holds more entries than bookList. The
            // book is then bubbled to the last bookList slot instead of to EndIndex.
            if (EndIndex >= bookList.BookNumber()) {         //  move target     [xxxxx..........x]     -----> EndIndex
                                                                //               src             des
                for (int i = BeginIndex; i < bookList.BookNumber() - 1; i++) {
                    bookList.SwapElement(i, i + 1);
                    BookXmlData tmp = XmlList.get(i);
                    XmlList.set(i, XmlList.get(i + 1));
                    XmlList.set(i + 1, tmp);
                }
            }
            else if (BeginIndex > EndIndex ) {           // des..src
                // Moving toward the front is done by repeated adjacent swaps. This shifts every
                // book between the two positions by one place rather than exchanging two books.
                // The same swap must be applied to bookList and XmlList so they stay aligned.
                for (int i = BeginIndex; i > EndIndex; i--) {
                    bookList.SwapElement(i, i - 1);
                    BookXmlData tmp = XmlList.get(i);
                    XmlList.set(i, XmlList.get(i - 1));
                    XmlList.set(i - 1, tmp);
                }
            }
            else {                                          // src..des
                // Moving toward the back uses adjacent swaps as well, so the books in between
                // shift one place forward.
                for (int i = BeginIndex; i < EndIndex; i++) {
                    bookList.SwapElement(i, i + 1);
                    BookXmlData tmp = XmlList.get(i);
                    XmlList.set(i, XmlList.get(i + 1));
                    XmlList.set(i + 1, tmp);
                }

            }
            // 如果交換到的index > xml list size, 則將目標index 的maxsize
            if(EndIndex > XmlList.size()){
                EndIndex = XmlList.size() -1;
            }


            // Only the range between the two indices is re-initialised before the full refresh,
            // because only those positions changed.
            initialBook(BeginIndex, EndIndex);

            // The new order is saved to the book list file only when Config allows it. Otherwise
            // the reordering is lost once the list is reloaded.
            if (Config.isWriteBackBookListXML)
                bookList.WriteBackXmlFile();

            reFreshAllBook();

        }

        /**
         * Rounds a drag distance to a whole number of grid cells, where Param is the cell size. A
         * fifth of a cell is added before the integer division, so a drag of 0.8 cells already
         * counts as one. With Param 100, a drag of 80 gives (80+20)/100 = 1 and a drag of 79 gives
         * 0. A negative result means movement toward lower indices. Param must be non-zero.
         */
        public int calMovingGrid(float Begin, float End, int Param) {
            if (Begin > End) {
                int grid = (int) ((Begin - End + Param / 5) / Param);
                return -grid;
            } else {
                int grid = (int) ((End - Begin + Param / 5) / Param);
                return grid;
            }
        }


    }

    public void loginAtBegin(String msg) {
        LoginDialog login = new LoginDialog(activity);
        login.setHandler(handler);
        // This package name always uses the normal dialog with the configured title, and the msg
        // argument is ignored.
        if (getPackageName().equals("yykj.ebook")) {
            login.NormalDialog(Config.StringsDic.get("loginTitle"));
            Log.d("FliperBookCase", "" + Config.StringsDic.get("loginTitle"));
        } else {
            if (Config.isEnableCustomLoginDialog)
                login.CustomDialog();
            else login.NormalDialog(msg);
        }
        login.showLoginDialog();
    }

    // load Graph with smaller size
    static public Bitmap LoadGraph(String filepath, int Width, int Height) {
        final int reqWidth = Width;
        final int reqHeight = Height;
        Bitmap bitmap = null;
        double ratio = 0;
        File file = new File(filepath);
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            in = new BufferedInputStream(new FileInputStream(file));
            // Subsampling is used only when the image is larger than the request in both
            // dimensions. The smaller ratio is truncated so the decoded bitmap never falls below
            // the request. For example, a 1000x600 image requested at 200x200 gives min(5, 3) = 3.
            // BitmapFactory treats inSampleSize as a power of two, so the value 3 decodes at 1/2.
            if (options.outHeight > reqHeight && options.outWidth > reqWidth) {
                final double heightRatio = (double) options.outHeight / reqHeight;
                final double widthRatio = (double) options.outWidth / reqWidth;
                ratio = Math.min(heightRatio, widthRatio);

                options.inJustDecodeBounds = false;
                options.inSampleSize = (int) ratio;
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } else {
                bitmap = BitmapFactory.decodeStream(in);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {   // 需再修正成所需要的寬高
            // Subsampling only gets close to the requested size, so the result is always scaled to
            // exactly Width x Height. This may distort the aspect ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, Width, Height, true);
        }
        return bitmap;
    }

    public void updateDetailArea(BookCache.BookXmlData d, boolean isShowDetailDialog, boolean isShowToast) {
        bookcaseDetailLayout.updateDetailArea(d, isShowDetailDialog, isShowToast);
    }

    /**
     * Holds the views and listeners of one book for both the bookcase cell and the detail view.
     * One shared instance per FilePath is kept in ImgObjDic, so progress updates can find the
     * current views by path.
     */
    public static class ImgObjPackage {
        public BookCache.BookXmlData data;
        public boolean longClickable = true;
        String DEV = "ImgObjPackage";
        public ProgressBar progressBar;
        public ProgressBar progressBar_detail;
        public View.OnClickListener pauseDownloadListener;
        public View.OnClickListener pauseDownloadListener_detail;
        public View.OnClickListener resumeDownloadListener;
        public View.OnClickListener resumeDownloadListener_detail;
        public ProgressBar progressBarInverse;
        public ProgressBar progressBarInverse_detail;
        public ImageView stateImg;
        public ImageView stateImg_detail;
        public String downloadingPath;

        public RelativeLayout markLayout = null;
        public RelativeLayout imageLayout;
        public RelativeLayout imageLayout_detail;



        public TextView bookName = null;

        public ImageView img_detail;
        public ImageView img;
        // 只負責update progress bar using hash map and not implement the listener

        // normal or detail, chosen by norOrDetail
        public ImgObjPackage(ImageView imgView, BookCache.BookXmlData data, ProgressBar progressBar, ProgressBar progressBarInverse,
                             String norOrDetail, ImageView stateImgView, View.OnClickListener pauseDownloadListener, View.OnClickListener resumeDownloadListener) {
            // When the path is already registered, the stored package is updated in place for the
            // given side, normal or detail. This object then copies the merged fields, so both
            // objects reflect both sides. The stored package keeps its original data object, and
            // later constructor calls for the same path do not replace it.
            if (ImgObjDic.containsKey(data.FilePath)) {
                ImgObjPackage imgObjPackage = ImgObjDic.get(data.FilePath);
                if (norOrDetail.equals("normal")) {
                    imgObjPackage.img = imgView;
                    imgObjPackage.stateImg = stateImgView;
                    imgObjPackage.progressBar = progressBar;
                    imgObjPackage.progressBarInverse = progressBarInverse;
                    imgObjPackage.pauseDownloadListener = pauseDownloadListener;
                    imgObjPackage.resumeDownloadListener = resumeDownloadListener;
                } else {
                    imgObjPackage.img_detail = imgView;
                    imgObjPackage.stateImg_detail = stateImgView;
                    imgObjPackage.progressBar_detail = progressBar;
                    imgObjPackage.progressBarInverse_detail = progressBarInverse;
                    imgObjPackage.pauseDownloadListener_detail = pauseDownloadListener;
                    imgObjPackage.resumeDownloadListener_detail = resumeDownloadListener;
                }
                // assign to this
                this.img = imgObjPackage.img;
                this.img_detail = imgObjPackage.img_detail;
                this.stateImg = imgObjPackage.stateImg;
                this.stateImg_detail = imgObjPackage.stateImg_detail;
                this.data = imgObjPackage.data;
                this.progressBar = imgObjPackage.progressBar;
                this.progressBar_detail = imgObjPackage.progressBar_detail;
                this.progressBarInverse = imgObjPackage.progressBarInverse;
                this.progressBarInverse_detail = imgObjPackage.progressBarInverse_detail;
                this.pauseDownloadListener = imgObjPackage.pauseDownloadListener;
                this.pauseDownloadListener_detail  = imgObjPackage.pauseDownloadListener_detail;
                this.resumeDownloadListener = imgObjPackage.resumeDownloadListener;
                this.resumeDownloadListener_detail = imgObjPackage.resumeDownloadListener_detail;
            } else {
                // Any value other than "normal" is treated as the detail side.
                if (norOrDetail.equals("normal")) {
                    this.img = imgView;
                    this.stateImg = stateImgView;
                    this.data = data;
                    this.progressBar = progressBar;
                    this.progressBarInverse = progressBarInverse;
                    this.pauseDownloadListener = pauseDownloadListener;
                    this.resumeDownloadListener = resumeDownloadListener;
                } else {
                    this.img_detail = imgView;
                    this.stateImg_detail = stateImgView;
                    this.data = data;
                    this.progressBar_detail = progressBar;
                    this.progressBarInverse_detail = progressBarInverse;
                    this.pauseDownloadListener_detail = pauseDownloadListener;
                    this.resumeDownloadListener_detail = resumeDownloadListener;
                }
                ImgObjDic.put(data.FilePath, this);
                Log.d(DEV, "ImgObjPackage is add to hash, FilePath key = " + data.FilePath);
            }

        }

        // detail
        public ImgObjPackage(ImageView imgView_detail, BookCache.BookXmlData data, ProgressBar progressBar,
                             Button downloadStateBtn, View.OnClickListener pauseDownloadListener, View.OnClickListener resumeDownloadListener) {
            // This detail constructor also overwrites the normal img with the detail view. A later
            // update through img therefore reaches the detail image.
            if (ImgObjDic.containsKey(data.FilePath)) {
                ImgObjPackage imgObjPackage = ImgObjDic.get(data.FilePath);
                imgObjPackage.img = imgView_detail;
                imgObjPackage.img_detail = imgView_detail;
                imgObjPackage.progressBar_detail = progressBar;
                imgObjPackage.downloadBtn_detail = downloadStateBtn;
                imgObjPackage.pauseDownloadListener_detail = pauseDownloadListener;
                imgObjPackage.resumeDownloadListener_detail = resumeDownloadListener;

                // assign to this
                this.img = imgObjPackage.img;
                this.img_detail = imgObjPackage.img_detail;
                this.data = imgObjPackage.data;
                this.progressBar_detail = imgObjPackage.progressBar_detail;
                this.downloadBtn_detail = imgObjPackage.downloadBtn_detail;
                this.pauseDownloadListener_detail = imgObjPackage.pauseDownloadListener_detail;
                this.resumeDownloadListener_detail = imgObjPackage.resumeDownloadListener_detail;

            } else {
                this.img = imgView_detail;
                this.img_detail = imgView_detail;
                this.data = data;
                this.progressBar_detail = progressBar;
                this.downloadBtn_detail = downloadStateBtn;
                this.pauseDownloadListener_detail = pauseDownloadListener;
                this.resumeDownloadListener_detail = resumeDownloadListener;
                ImgObjDic.put(data.FilePath, this);

            }

        }

        public Button downloadBtn_detail;

        /**
         * This constructor does not register the package in ImgObjDic.
         */
        public ImgObjPackage(ImageView img, BookCache.BookXmlData data) {
            this.img = img;
            this.data = data;

        }

        /**
         * The layout is also set on the registered package for the same path, so updates made
         * through the shared entry can reach it.
         */
        public void set_imageLayout_detail(RelativeLayout imageLayout_detail) {
            this.imageLayout_detail = imageLayout_detail;
            if(ImgObjDic.containsKey(data.FilePath))
               ((ImgObjPackage)ImgObjDic.get(data.FilePath)).imageLayout_detail = imageLayout_detail;
        }


    }

    /**
     * Searches one directory level below the configured root for a file with the given name,
     * skipping the Download folder and any plain files at the root. Returns the first match, or
     * null if nothing matches or the root is missing.
     */
    public String getBookPathByBookName(String filename) {
        String path = Config.SDCardRoot + "/" + Config.ModifyRootDirectoryPath;
        File SDpath = new File(path);
        if (SDpath.exists()) {
            File[] files = SDpath.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                String path1 = files[i].getAbsolutePath();
                String path1Name = "";
                int index = path1.lastIndexOf('/');
                path1Name = path1.substring(index + 1, path1.length());
                if (path1Name.equals("Download")) ;// skip download folder
                else {
                    if (!files[i].isDirectory())
                        ;
                    else {
                        File[] files2 = new File(files[i].getAbsolutePath()).listFiles();
                        if (files2 != null) {
                            for (int j = 0; j < files2.length; j++) {
                                String nativePath = files2[j].getAbsolutePath();
                                String bookName = nativePath.substring(nativePath.lastIndexOf('/') + 1, nativePath.length());
                                if (bookName.equals(filename)) {
                                    return files2[j].getAbsolutePath();
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Log.d("FliperBookCase", "getBookPathByBookName  temp not exist");
        }


        return null;
    }

    /**
     * Filtering runs on a worker thread. UI changes go through loadingThread messages that are
     * queued in order: show dialog, rebuild, hide dialog. Dragging and long-click are disabled
     * while a search result is shown. The search is case-sensitive. It expects BookName, Author,
     * Introduction and Outline to be non-null.
     */
    public void buildSearchedBook(String keyword) {
        if (keyword == null || keyword.equals("")) return;        // don't show the message when keyword is empty
        bookMovable = false;
        bookLongClickable = false;
        Log.d("FliperBookCase", "FliperBookCase.buildSearchedBook start");
        pd.setMessage("搜尋中，請稍候！");
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
                ArrayList<BookXmlData> newXmlList = new ArrayList<BookXmlData>();
                for (int i = 0; i < XmlListBack.size(); i++) {
                    BookXmlData info = XmlListBack.get(i);
                    if (info.BookName.contains(keyword) || info.Author.contains(keyword) || info.Introduction.contains(keyword) ||
                            info.Outline.contains(keyword)) {
                        // This rewrites FilePath on the shared BookXmlData objects from
                        // XmlListBack, so the change persists after the search is cleared. The
                        // path is expected to contain "/wellero/Enewton". Without it, indexOf
                        // returns -1 and substring throws.
                        if(isNewtonCase){
                            info.FilePath = Config.lcde.mycp_data_dir +
                                    info.FilePath.substring(info.FilePath.indexOf("/wellero/Enewton"));
                             // 如果是新牛頓新畫, 就轉成實體path
                        }
                        newXmlList.add(info);
                    }
                }
                // XmlList is replaced from the worker thread before the rebuild message is
                // handled. The rebuild therefore reads the filtered list.
                XmlList = newXmlList;

                Message rebuildMsg = new Message();
                rebuildMsg.what = loadingThreadAction.REBUILD_BOOK_CASE_WITH_KEYWORD.ordinal();
                rebuildMsg.obj = keyword;
                loadingThread.sendMessage(rebuildMsg);

                loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());

            }
        }).start();
    }

    /**
     * Restores the full list from XmlListBack and rebuilds the bookcase without a keyword. In the
     * Newton case, dragging stays disabled. When isAllsearch is set, XmlList is left cleared
     * instead of being restored.
     */
    public void removeSearchedBook() {
        if(!isNewtonCase){
            bookMovable = true;
            bookLongClickable = true;
        }

        if (XmlList != null) {
            // The list is cleared in place before it is replaced. XmlList must therefore never
            // share its instance with XmlListBack, or the backup would be emptied too; the clone
            // below keeps them separate.
            XmlList.clear();
        }
        if (categoryXmlDataList != null) {
            categoryXmlDataList.clear();
        }
        if (!isAllsearch)
            XmlList = (ArrayList<BookXmlData>) XmlListBack.clone();

        new Thread(new Runnable() {
            @Override
            public void run() {
                loadingThread.sendEmptyMessage(loadingThreadAction.SHOW_PROGRESS_DIALOG.ordinal());
                loadingThread.sendEmptyMessage(loadingThreadAction.REBUILD_BOOK_CASE_WITHOUT_KEYWORD.ordinal());
                loadingThread.sendEmptyMessage(loadingThreadAction.HIDE_PROGRESS_DIALOG.ordinal());
            }
        }).start();
    }

    public void setBookMovable(boolean bookMovable) {
        this.bookMovable = bookMovable;
    }

    // only for edit
    public void StartBookEdit() {
    }

    public class CategoryXmlData {
        public String categoryName = "";
        public String categoryID = "";
        public String parentID = "";
    }
}
