/*
 * Builds a Google Drive browser screen in code. It stacks a title bar with a back link, a
 * horizontally scrolling breadcrumb of folders, a scrolling list of Drive entries, and a bottom
 * bar holding either an upload or a download button, chosen by the isUpload flag. Folder rows and
 * breadcrumb entries change the static GoogleAccountBasedActivity.CURRENT_FOLDER_ID and ask the
 * hosting activity to query that folder; results are shown through updateList. In download mode
 * one file row can be selected. Confirming downloads it through the activity, and downloadHandler
 * then unpacks the archive on a worker thread and starts Main again.
 */
package jalsanor.hamastars.ebook.GoogleDrive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CustomEditText;

public class DriveFileListView extends RelativeLayout {

    private static final String TAG = "DriveFileListView";

    private LinearLayout baseLayout = null;

    private Context context = null;

    // =======================頂部選單Bar============================
    /**
     * 頂部選單Bar.
     */
    private RelativeLayout topBar = null;

    /**
     * bar上的標題.
     */
    private TextView barTitile = null;

    /**
     * 頂部左側的返回按鈕.
     */
    private TextView backButton = null;

    /**
     * 頂部選單Bar的高度.
     */
    private int topBarHeight = 50;

    /**
     * Breadcrumb entries in display order, mirroring the children of folderListLayout. Index 0 is
     * always the root entry with a null folder, and the navigation code never pops it.
     */
    private List<FolderView> folderNameList = null;

    /**
     * 路徑Bar中用來裝載路徑的容器.
     */
    private LinearLayout folderListLayout = null;

    // =======================路徑Bar============================
    /**
     * 路徑Bar的高度.
     */
    private int pathBarHeight = 45;

    private ScrollView scrollView = null;

    /**
     * 裝檔案列表的view.
     */
    private LinearLayout fileListView = null;

    // =======================上傳&下載選單Bar============================
    private RelativeLayout buttonContainer = null;
    private RelativeLayout uploadButton = null;
    private RelativeLayout downloadButton = null;
    private RelativeLayout createFolderButton = null;
    /**
     * 上傳&下載選單Bar的高度.
     */
    private int buttonContainerHeight = 45;

    /** The scaled ratio. */
    private float scaledRatio = 1;

    /**
     * 是否是上傳
     */
    private boolean isUpload = true;

    /**
     * Rows of the current listing, rebuilt by updateList. Selecting a row walks this list to clear
     * the highlight on every other row.
     */
    private List<FileView> fileViewList = null;

    /**
     * Row last passed to setSelected(true). The download button reads its driveFile, and shows a
     * prompt instead while this is null.
     */
    private FileView selectedFileView = null;

    public DriveFileListView(final Context context,boolean isUpload) {
        super(context);

        this.context = context;
        this.isUpload = isUpload;

        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
        // Compound assignment on an int multiplies as float and truncates back to int: 50 with a
        // ratio of 1.5 gives 75, and with 1.33 gives 66.
        topBarHeight *= scaledRatio;
        pathBarHeight *= scaledRatio;
        buttonContainerHeight *= scaledRatio;

        final RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        baseLayout = new LinearLayout(context);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setLayoutParams(fillParams);
        this.addView(baseLayout);

        topBar = new RelativeLayout(context);
        topBar.setBackgroundColor(Color.parseColor("#eef6f9"));
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, topBarHeight);
        topBar.setLayoutParams(linearLayoutParams);
        baseLayout.addView(topBar);

        barTitile = new TextView(context);
        barTitile.setText("備課資料存取");
        barTitile.setGravity(Gravity.CENTER);
        barTitile.setLayoutParams(fillParams);
        barTitile.setTextSize(22);
        topBar.addView(barTitile);

        backButton = new TextView(context);
        backButton.setTextColor(Color.parseColor("#4886c8"));
        backButton.setText("＜返回");
        backButton.setTextSize(20);
        RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wrapParams.addRule(RelativeLayout.CENTER_VERTICAL);
        wrapParams.leftMargin = (int)(4 * scaledRatio);
        topBar.addView(backButton, wrapParams);

        HorizontalScrollView pathScrollView = new HorizontalScrollView(context);

        pathScrollView.setBackground(new BitmapDrawable(null,
                LoadAssetsImage.loadBitmap("googleDrive/pathBg.png")));
        LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, pathBarHeight);
        baseLayout.addView(pathScrollView, horizontalParams);

        folderListLayout = new LinearLayout(context);
        folderListLayout.setOrientation(LinearLayout.HORIZONTAL);
        folderNameList = new ArrayList<FolderView>();
        // Root breadcrumb entry: a null folder shows the drive label and, when clicked, returns to
        // the top level.
        FolderView fv = new FolderView(context, null);
        folderNameList.add(fv);
        folderListLayout.addView(fv);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, pathBarHeight);
        frameLayoutParams.leftMargin = (int)(4 * scaledRatio);
        pathScrollView.addView(folderListLayout, frameLayoutParams);

        scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.WHITE);
        // The list gets whatever height the three bars leave, which keeps the button bar at the
        // bottom. For example, a screen height of 1280 at ratio 1 leaves 1280 - 50 - 45 - 45 =
        // 1140.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.ScreenHeight - topBarHeight - pathBarHeight - buttonContainerHeight));
        baseLayout.addView(scrollView);

        fileListView = new LinearLayout(context);
        fileListView.setBackgroundColor(Color.WHITE);
        fileListView.setOrientation(LinearLayout.VERTICAL);
        fileListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView.addView(fileListView);

        buttonContainer = new RelativeLayout(context);
        buttonContainer.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("googleDrive/buttonContainerBg.png")));
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonContainerHeight);
        buttonContainer.setLayoutParams(linearLayoutParams);
        baseLayout.addView(buttonContainer);

        uploadButton = new RelativeLayout(context);
        uploadButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("googleDrive/uploadButton.png")));
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                (int)(buttonContainerHeight / 148f * 284f), buttonContainerHeight);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Only one of the two buttons is ever added, which is why they can share buttonParams and
        // both align to the right edge.
        if (isUpload) {
            buttonContainer.addView(uploadButton, buttonParams);
        }

        downloadButton = new RelativeLayout(context);
        downloadButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("googleDrive/downloadButton.png")));
        if (!isUpload) {
            buttonContainer.addView(downloadButton, buttonParams);
        }

        createFolderButton = new RelativeLayout(context);
        createFolderButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("googleDrive/downloadButton.png")));

        uploadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload mode relies on the hosting context being an UploadNoteActivity, whose
                // zipFilePath is handed to the inherited upload call.
                Utility.showWaitingMessage(context, 1, "上傳中，請稍候...", false);
                ((GoogleAccountBasedActivity)context).uploadZipFile(((UploadNoteActivity)context).zipFilePath);
            }
        });

        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selection only a notice is shown, and nothing is downloaded.
                if (selectedFileView == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("請選擇要下載的編修檔");
                    builder.setNegativeButton("確定",null);
                    builder.show();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("匯入確認");
                    builder.setMessage("現有備課資料將會移除，是否匯入？");
                    // Declining the import closes the whole screen, not only the dialog.
                    builder.setNegativeButton(Utility.getString("noMsg", "否"), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity)context).finish();
                        }
                    });

                    builder.setPositiveButton(Utility.getString("yesMsg", "是"), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utility.showWaitingMessage(context, 1, "下傳中，請稍候...", false);
                            // The download target is a Download folder under the edit root on the
                            // SD card root. downloadHandler is passed along and expects a Message
                            // whose obj is the downloaded File.
                            String path = Config.SDCardRoot + File.separator + Config.ModifyRootDirectoryPath + File.separator + "Download";
                            ((GoogleAccountBasedActivity)context).downloadFile(selectedFileView.driveFile.getId(), path, downloadHandler);
                        }
                    });

                    builder.show();
                }
            }
        });

        // Prompts for a folder name, prefilled with a default. An empty name is ignored without
        // feedback; any other text is passed to the activity's createFolder after a waiting
        // message is shown.
        createFolderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("請輸入資料夾名稱");
                final RelativeLayout relativeLayout = new RelativeLayout(context);
                final CustomEditText editText = new CustomEditText(context);
                editText.setText("新資料夾");
                RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
                        (int)(CheckDeviceLayout.scaledRatioByDpi() * 300), RelativeLayout.LayoutParams.WRAP_CONTENT);
                editParams.topMargin = (int)(CheckDeviceLayout.scaledRatioByDpi() * 10);
                editParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                relativeLayout.addView(editText, editParams);
                builder.setView(relativeLayout);
                builder.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!editText.getText().toString().equals("")) {
                            Utility.showWaitingMessage(context, 1, "", false);
                            ((GoogleAccountBasedActivity)context).createFolder(editText.getText().toString());
                        }
                    }
                });

                builder.setNeutralButton(Utility.getString("cancelMsg", "取消"), null);
                builder.show();
            }
        });

        backButton.setOnClickListener(new OnClickListener() {

            // Leaving does not reset CURRENT_FOLDER_ID, which is static and so outlives this view.
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });

    }


    /**
     * Replaces the whole listing. Rows and views are cleared first. Then, in the given order, each
     * Drive entry becomes a folder row when its MIME type is the Drive folder type and a file row
     * otherwise. Finally showWaitingMessage is called with 0, the counterpart of the 1 used before
     * each query. An empty list leaves an empty page, while a null list throws
     * NullPointerException in the loop.
     */
    public void updateList(List<com.google.api.services.drive.model.File> fileList) {
        if (fileViewList == null) {
            fileViewList = new ArrayList<FileView>();
        }
        fileViewList.clear();
        fileListView.removeAllViews();
        for (com.google.api.services.drive.model.File file : fileList) {
            FileView view;
            if (file.getMimeType().equals("application/vnd.google-apps.folder")) {
                view = new FileView(context,file,false,file.getName());
            }
            else {
                view  = new FileView(context,file,true,file.getName());
            }
            fileViewList.add(view);
            fileListView.addView(view);
        }
        Utility.showWaitingMessage(context, 0, "", false);
    }

    /**
     * Breadcrumb label for one folder, or for the drive's top level when folder is null.
     */
    private class FolderView extends TextView {

        private com.google.api.services.drive.model.File folder = null;


        public FolderView(final Context context, final com.google.api.services.drive.model.File folder) {
            super(context);
            this.folder = folder;
            if (folder == null) {
                setText("我的雲端硬碟");
            }
            else {
                setText("》" + folder.getName());
            }
            setTextSize(20);
            setTextColor(Color.DKGRAY);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            setLayoutParams(layoutParams);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing while CURRENT_FOLDER_ID is null, that is, while the top
                    // level is already shown.
                    if (GoogleAccountBasedActivity.CURRENT_FOLDER_ID != null) {
                        // Returning to the top level pops every entry after the root, then queries
                        // with a null id.
                        if (folder == null) {
                            GoogleAccountBasedActivity.CURRENT_FOLDER_ID = null;
                            while (folderNameList.size() > 1) {
                                folderListLayout.removeView(folderNameList.get(folderNameList.size() - 1));
                                folderNameList.remove(folderNameList.size() - 1);
                            }
                            Utility.showWaitingMessage(context, 1, "", false);
                            ((GoogleAccountBasedActivity)context).query(GoogleAccountBasedActivity.CURRENT_FOLDER_ID);
                        }
                        else if (!GoogleAccountBasedActivity.CURRENT_FOLDER_ID.equals(folder.getId())) {
                            // For another folder, entries are popped from the end until that
                            // folder is last. With root > A > B showing B, clicking A removes B,
                            // makes A current and queries it. Clicking the folder already shown
                            // does nothing.
                            while (!folderNameList.get(folderNameList.size() - 1).folder.getId().equals(folder.getId())) {
                                folderListLayout.removeView(folderNameList.get(folderNameList.size() - 1));
                                folderNameList.remove(folderNameList.size() - 1);
                            }
                            GoogleAccountBasedActivity.CURRENT_FOLDER_ID = folder.getId();
                            Utility.showWaitingMessage(context, 1, "", false);
                            ((GoogleAccountBasedActivity)context).query(GoogleAccountBasedActivity.CURRENT_FOLDER_ID);
                        }
                    }
                }
            });
        }
    }

    /**
     * One row of the listing: an icon and a name above a thin separator. Folder rows navigate into
     * the folder. File rows can be selected only in download mode; in upload mode they are dimmed
     * and ignore clicks.
     */
    private class FileView extends RelativeLayout {

        private FileView fileView = null;
        private LinearLayout baseLayout = null;
        private RelativeLayout contentLayout = null;
        private RelativeLayout icon = null;
        private TextView fileNameView = null;
        private TextView fileSize = null;
        private TextView fileCount = null;
        private View gapLine = null;
        private boolean isFile = true;
        private boolean isSelected = false;

        private com.google.api.services.drive.model.File driveFile = null;


        public FileView(Context context,com.google.api.services.drive.model.File driveFile,boolean isFile,String fileName) {
            super(context);
            // Kept so the anonymous click listener below can reach this row, since this inside the
            // listener refers to the listener itself.
            this.fileView = this;
            this.driveFile = driveFile;
            this.isFile = isFile;

            // Sizes scale by the same ratio as the bars, so ratio 2 gives a 140 px row with a 130
            // px icon.
            int viewHeight = (int)(70 * scaledRatio);
            int iconSize = (int)(65 * scaledRatio);

            baseLayout = new LinearLayout(context);
            baseLayout.setOrientation(LinearLayout.VERTICAL);
            baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            this.addView(baseLayout);

            contentLayout = new RelativeLayout(context);
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,viewHeight));
            baseLayout.addView(contentLayout);

            gapLine = new View(context);
            gapLine.setBackgroundColor(Color.GRAY);
            gapLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(1 * scaledRatio)));
            baseLayout.addView(gapLine);


            icon = new RelativeLayout(context);

            if (isFile) {
                icon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("googleDrive/fileIcon.png")));
            }
            else {
                icon.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("googleDrive/folderIcon.png")));
            }

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    iconSize, iconSize);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            relativeLayoutParams.leftMargin = (int)(5 * scaledRatio);
            contentLayout.addView(icon,relativeLayoutParams);

            fileNameView = new TextView(context);
            if (isFile && isUpload) {
                icon.setAlpha(0.3f);
                fileNameView.setTextColor(Color.LTGRAY);
            }
            else {
                fileNameView.setTextColor(Color.BLACK);
            }
            fileNameView.setTextSize(20);
            fileNameView.setText(fileName);
            relativeLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            relativeLayoutParams.leftMargin = iconSize + (int)(10 * scaledRatio);
            contentLayout.addView(fileNameView,relativeLayoutParams);


            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (isFile) {
                        if (!isUpload) {
                            // A second click on the selected row clears the selection. Otherwise
                            // every row is visited so that exactly this one is highlighted and,
                            // through setSelected, recorded in selectedFileView.
                            if (isSelected) {
                                fileView.setSelected(false);
                                selectedFileView = null;
                            }
                            else {
                                for (FileView view : fileViewList) {
                                    if (view.equals(fileView)) {
                                        view.setSelected(true);
                                    }
                                    else {
                                        view.setSelected(false);
                                    }
                                }
                            }
                        }

                    }
                    else {
                        // Opening a folder pushes its breadcrumb entry, makes it the current
                        // folder and queries it. The rows themselves change only when updateList
                        // is called with the results.
                        Utility.showWaitingMessage(context, 1, "", false);
                        FolderView fv = new FolderView(context, driveFile);
                        folderNameList.add(fv);
                        folderListLayout.addView(fv);
                        GoogleAccountBasedActivity.CURRENT_FOLDER_ID = driveFile.getId();
                        ((GoogleAccountBasedActivity)context).query(driveFile.getId());
                    }
                }
            });

        }


        /**
         * Besides highlighting, selecting records this row in selectedFileView. Deselecting only
         * clears the background, so the click handler resets selectedFileView itself.
         */
        @Override
        public void setSelected(boolean selected) {
            isSelected = selected;
            if (isSelected) {
                contentLayout.setBackgroundColor(Color.parseColor("#ecffea"));
                selectedFileView = fileView;
            }
            else {
                contentLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Resolves both paths canonically, which removes .. segments and follows symbolic links, then
     * requires the target to start with the base plus a separator. With base /data/notes, the
     * entry ../x.xml resolves to /data/x.xml and is rejected. A sibling such as /data/notes2 also
     * fails because of the separator, and so does the base itself. An IOException during
     * resolution counts as outside.
     */
    private static boolean isInsideDirectory(String baseDirectory, String entryName) {
        try {
            String basePath = new File(baseDirectory).getCanonicalPath();
            String targetPath = new File(baseDirectory, entryName).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the thread that created this view, where the progress dialog is shown, and msg.obj
     * must be the downloaded archive File. Extraction then runs on a new worker thread, and each
     * dialog update is posted back with runOnUiThread.
     */
    @SuppressLint("HandlerLeak")
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            final File downloadedFile = (File)msg.obj;

            final ProgressDialog progressBar = new ProgressDialog(context);
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setMessage("編修檔解壓縮中");
            progressBar.setCancelable(false);
            progressBar.show();

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final List headerList;
                    try {
                        ZipFile zipFile = new ZipFile(downloadedFile);
                        // Entry names are decoded as Big5 before extensions and file names are
                        // taken from them.
                        zipFile.setFileNameCharset("Big5");
                        headerList = zipFile.getFileHeaders();
                        String extension = "";
                        for (int i = 0; i < headerList.size(); i++) {
                            FileHeader fh = (FileHeader)headerList.get(i);
                            extension = ImportingBookOperation.getExtension(fh.getFileName());
                            // Entries with an xml extension keep their archive path under the
                            // current note's directory. Every other entry is written flat into the
                            // resource directory, under the name FileOperation.getFileName gives
                            // plus .dat. Entries that fail isInsideDirectory are skipped but still
                            // advance the progress bar.
                            if (extension.equals("xml")) {
                                // xml 檔解壓至目前筆記的目錄
                                String noteDirectory = Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName +
                                        File.separator + Main.currentNoteID;
                                if (isInsideDirectory(noteDirectory, fh.getFileName())) {
                                    zipFile.extractFile(fh, noteDirectory);
                                }
                            }
                            else {
                                String fileName = FileOperation.getFileName(fh.getFileName());
                                String resourceDirectory = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath;
                                if (isInsideDirectory(resourceDirectory, fileName + ".dat")) {
                                    zipFile.extractFile(fh, resourceDirectory, null,
                                            fileName + ".dat");
                                }
                            }

                            // Copied into a final local so the posted Runnable can capture this
                            // iteration's index.
                            final int currentIndex = i;
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Integer percentage of entries handled: with 3 entries the
                                    // bar shows 33, 66, then 100. An empty archive never enters
                                    // the loop, so this division never runs with a zero size.
                                    progressBar.setProgress((currentIndex + 1) * 100 / headerList.size());
                                }
                            });


                        }
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.dismiss();
                            }
                        });

                        // On success the archive is deleted after every entry has been processed.
                        // The exception path deletes it as well.
                        downloadedFile.delete();

                        // Starts Main with a command extra of reloadNote and closes this screen.
                        // This is reached only after every entry has been processed without a
                        // ZipException.
                        Intent intent = new Intent();
                        intent.setClass(context, Main.class);
                        Bundle params = new Bundle();
                        params.putString("command", "reloadNote");
                        intent.putExtras(params);
                        context.startActivity(intent);
                        ((Activity)context).finish();
                    } catch (ZipException e) {
                        // On a ZipException the error is logged, the dialog is dismissed and the
                        // archive is deleted. Main is not started, and this screen stays open.
                        DebugMessage.errorLog(TAG, "downloadHandler",
                                "ZipException: " + e.toString());
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.dismiss();
                            }
                        });
                        downloadedFile.delete();
                    }

                }
            };

            // The handler returns right away. The dialog cannot be cancelled, so it stays up until
            // one of the posted dismiss calls runs.
            new Thread(runnable).start();
        }
    };
}
