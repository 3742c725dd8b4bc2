/*
 * Shows a full-screen stamp picker over the book: a top bar of type tabs built from the subfolders
 * of drawable/GoEzB/stamp in the assets, a scrolling grid of the images in the selected folder,
 * and a next-step button. The constructor builds the view tree, lists the type folders, sizes
 * them, starts loading their icons and selects the first tab, which fills the grid through
 * createChoiceView. Bitmaps are decoded on a background thread and handed to a Handler that sets
 * them on the thread that built the view. Picking a grid item and pressing next step stores the
 * chosen path on Main.controller and switches touch handling to stamp mode. Closing in any way
 * calls hide, whose release tears the whole view down and removes it from Main.mainLayout, so each
 * instance is used once.
 */
package jalsanor.hamastars.ebook.GoEzB.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class StampSelectionView extends RelativeLayout {

    private static final String TAG = "StampSelectionView";
    private Context context = null;

    /*----------------------------------介面組件---------------------------------*/
    private LinearLayout baseLayout = null;
    private RelativeLayout barLayout = null;
    private TextView closeButton = null;
    private LinearLayout midContentLayout = null;
    private ScrollView choiceScrollView = null;
    private GridLayout choiceLayout = null;
    /**
     * Holds the ChoiceView items of the current tab, typed as Object and cast back where used; it
     * is created by the first createChoiceView call and refilled by each later one.
     */
    private ArrayList<Object> choiceViewList = null;
    private TextView nextStepButton = null; // 下一步按鈕
    /**
     * The grid item picked last, or null when nothing is picked; the next-step button refuses to
     * proceed while it is null, and every tab click resets it.
     */
    private ChoiceView currentChoiceView = null;
    private HorizontalScrollView typeScrollView = null;
    private LinearLayout typeLayout = null; // 類型選項的父視圖
    /**
     * The highlighted tab; its tag gives the folder whose images fill the grid.
     */
    private TypeView currentTypeView = null;
    private ArrayList<Object> typeViewList = null;

    /*----------------------------------介面尺寸---------------------------------*/
    private float scaledRatio = 1f;
    /**
     * Unscaled horizontal allowance reserved on each side of the grid when setChoiceViewSize
     * counts how many columns fit; it is not applied as a layout margin.
     */
    private int baseLayoutMargin = 50;
    private int barHeight = 60; // 工具列高度
    /**
     * Base width and height of a grid cell before scaling; setChoiceViewSize multiplies them by
     * scaledRatio and by getDeviceSize divided by 10 each time it runs.
     */
    private int[] choiceItemSize = {180, 180}; // 選項的大小
    private int nextStepButtonWidth = 120; // 下一步按鈕寬度
    private int nextStepButtonHeight = 40; // 下一步按鈕高度
    /**
     * Asset folder, relative to the drawable folder, whose subfolders become the type tabs.
     */
    private static String ROOT_FOLDER_PATH = "GoEzB" + File.separator + "stamp";

    /**
     * 建構子
     *
     * @param context
     */
    public StampSelectionView(Context context) {
        super(context);
        this.context = context;

        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

        // The bar and button sizes are scaled only here, so later setSize calls reuse the scaled
        // values without compounding them.
        barHeight = (int) (barHeight * scaledRatio);
        nextStepButtonWidth = (int) (nextStepButtonWidth * scaledRatio);
        nextStepButtonHeight = (int) (nextStepButtonHeight * scaledRatio);

        // Semi-transparent black, alpha 0xA0, dims whatever lies behind the overlay.
        setBackgroundColor(0xA0000000);
        setGravity(Gravity.CENTER);
        // Returning true consumes every touch that reaches the overlay and is not taken by a
        // child, so it never falls through to the views beneath.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        baseLayout = new LinearLayout(context);
        baseLayout.setBackgroundColor(Color.BLACK);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams baseLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        baseLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(baseLayout, baseLayoutParams);

        barLayout = new RelativeLayout(context);
        barLayout.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        baseLayout.addView(barLayout, barLayoutParams);

        // 關閉按鈕
        closeButton = new TextView(context);
        closeButton.setText("X");
        closeButton.setTextSize(25);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(barHeight, barHeight);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        barLayout.addView(closeButton, closeButtonParams);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        typeScrollView = new HorizontalScrollView(context);
        typeScrollView.setEnabled(false);
        barLayout.addView(typeScrollView);

        // The tab row sizes to its content width and fills the bar height, so tabs beyond the
        // screen width sit in the horizontal scroll area.
        typeLayout = new LinearLayout(context);
        FrameLayout.LayoutParams typeLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        typeScrollView.addView(typeLayout, typeLayoutParams);

        // Must run before setTypeSize and the first tab selection below, because both read
        // typeViewList, which only this call creates.
        createTypeOptions(); // 創建類型選項

        midContentLayout = new LinearLayout(context);
        midContentLayout.setBackgroundColor(Color.BLUE);
        LinearLayout.LayoutParams midContentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        baseLayout.addView(midContentLayout, midContentParams);

        choiceScrollView = new ScrollView(context);
        choiceScrollView.setBackgroundColor(Color.LTGRAY);
        // The grid scroll area takes the screen height left after the bar and the next-step
        // button; setChoiceViewSize later sets the same height from Config.ScreenHeight.
        LinearLayout.LayoutParams choiceScrollViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Utility.getScreenSize(context)[1] - (barHeight + nextStepButtonHeight));
        midContentLayout.addView(choiceScrollView, choiceScrollViewParams);

        choiceLayout = new GridLayout(context);
        FrameLayout.LayoutParams choiceLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        choiceLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        choiceLayout.setOrientation(GridLayout.VERTICAL);
        choiceScrollView.addView(choiceLayout, choiceLayoutParams);

        // 下一步按鈕
        nextStepButton = new TextView(context);
        nextStepButton.setBackgroundColor(Color.rgb(27, 141, 61));
        nextStepButton.setGravity(Gravity.CENTER);
        nextStepButton.setTextColor(Color.WHITE);
        nextStepButton.setTextSize(22);
        nextStepButton.setText(" " + Utility.getString("nextStep", "下一步") + "〉");
        LinearLayout.LayoutParams nextStepButtonLayoutParams = new LinearLayout.LayoutParams(nextStepButtonWidth, nextStepButtonHeight);
        nextStepButtonLayoutParams.gravity = Gravity.RIGHT;
        nextStepButton.setLayoutParams(nextStepButtonLayoutParams);
        baseLayout.addView(nextStepButton);

        nextStepButton.setOnClickListener(nextStepClickEvent);

        // Tab sizing and icon loading come after all views exist; selecting tab 0 through its
        // click listener then builds the first grid, so at least one non-empty type folder is
        // needed here.
        setTypeSize();
        loadImageBitmap(typeViewList);
        typeViewClickEvent.onClick((TypeView) typeViewList.get(0)); //預設觸發第一個類型
    }

    /**
     * 下一步點擊事件
     */
    private OnClickListener nextStepClickEvent = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The selection is read before hide, because hide runs release, which clears
            // currentChoiceView. Example: a tag of GoEzB/stamp/T/s1.png keeps the text between the
            // last slash and the last dot, s1, and points externalPicturePath at s1.dat in the
            // target resource folder; the asset name needs a dot after its last slash for this
            // cut.
            if (currentChoiceView != null) {
                String jalsanorTargetPath = Config.getTargetDirectoryPath() + File.separator + Config.ResourceDirectoryPath + File.separator;
                String pictureFilePath = currentChoiceView.getTag().toString();
                File jalsanorFile = new File(jalsanorTargetPath + pictureFilePath.substring(pictureFilePath.lastIndexOf("/") + 1, pictureFilePath.lastIndexOf(".")) + ".dat");
                Main.controller.externalPicturePath = jalsanorFile.getAbsolutePath();
                Main.controller.goezbController.pictureFilePath = currentChoiceView.getTag().toString();
                // release, run by hide, marks the stamp button unpressed, clears the book touch
                // state and drops the controller's reference to this view, so the stamp state and
                // pressed image are set after it, not before.
                hide();
                Main.controller.currentTouchState = GlobalSetting.CurrentTouchState.stamp;
                Main.controller.buttonController.stampButton.changeToPressedImage();
                Main.controller.adjustTouchState();
            } else {
                Toast.makeText(context, Utility.getString("materialUnChoice", "未選擇素材"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 類型圖片點擊事件
     */
    private OnClickListener typeViewClickEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The grid selection is cleared on every tab click, before the check for the already
            // active tab.
            currentChoiceView = null;

            if (currentTypeView != null) {
                if (currentTypeView.equals(v)) {
                    return;
                }
                // Only one tab is light gray at a time: the previous one goes back to dark gray.
                currentTypeView.setBackgroundColor(Color.DKGRAY);
            }
            currentTypeView = (TypeView) v;
            currentTypeView.setBackgroundColor(Color.LTGRAY);
            // A tab's tag is the path of the first file in its folder, so cutting at the last
            // separator gives the folder: GoEzB/stamp/T/first.png becomes GoEzB/stamp/T.
            String typePath = currentTypeView.getTag().toString().substring(0, currentTypeView.getTag().toString().lastIndexOf(File.separator));
            createChoiceView(typePath);
        }
    };

    /**
     * 創建類型選項
     */
    private void createTypeOptions() {
        // If the root folder can't be listed the method returns before typeViewList exists. Each
        // subfolder gives one tab tagged with the first name that list returns for it; empty
        // folders and folders whose listing fails are skipped.
        String[] typeArray = null;
        try {
            typeArray = Config.assetManager.list("drawable" + File.separator + ROOT_FOLDER_PATH);
        } catch (IOException e) {
            DebugMessage.errorLog(TAG, "createTypeOptions", "IOException: " + e.toString());
            return;
        }
        typeViewList = new ArrayList<Object>();
        for (int i = 0; i < typeArray.length; i++) {
            try {
                String fileName[] = Config.assetManager.list("drawable" + File.separator + ROOT_FOLDER_PATH + File.separator + typeArray[i]);
                if (fileName != null && fileName.length > 0) {
                    TypeView newTypeView = new TypeView(context, ROOT_FOLDER_PATH + File.separator + typeArray[i] + File.separator + fileName[0]);
                    typeViewList.add(newTypeView);
                    typeLayout.addView(newTypeView);
                }
            } catch (IOException e) {
                DebugMessage.errorLog(TAG, "createTypeOptions", "IOException: " + e.toString());
            }
        }
    }

    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * constructed this view, where the image views can be changed. A null image view means the
     * item was released while its bitmap loaded; the late bitmap is then recycled instead of
     * shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler loadImageBitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof ChoiceView) {
                ChoiceView choiceView = (ChoiceView) msg.obj;
                if (choiceView.thumbnail == null) {
                    if (choiceView.thumbnailBitmap != null) {
                        choiceView.thumbnailBitmap.recycle();
                        choiceView.thumbnailBitmap = null;
                    }
                    return;
                }
                choiceView.thumbnail.setImageBitmap(choiceView.thumbnailBitmap);
                choiceView.progressBar.setVisibility(View.GONE);
            } else if (msg.obj instanceof TypeView) {
                TypeView typeView = (TypeView) msg.obj;
                if (typeView.imageView == null) {
                    if (typeView.typeBitmap != null) {
                        typeView.typeBitmap.recycle();
                        typeView.typeBitmap = null;
                    }
                    return;
                }
                typeView.imageView.setImageBitmap(typeView.typeBitmap);
                typeView.progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 下方選核的創建
     *
     * @param typePath
     *            選項的路徑
     */
    private void createChoiceView(String typePath) {
        DebugMessage.informationLog(TAG, "createChoiceView", "typePath = " + typePath);
        String[] choiceArray = null;
        try {
            // A failed listing returns here and leaves the previous grid in place.
            choiceArray = Config.assetManager.list("drawable" + File.separator + typePath);
        } catch (IOException e) {
            DebugMessage.errorLog(TAG, "createChoiceView", "IOException: " + e.toString());
            return;
        }

        // Old items are released before the list is cleared so their bitmaps are recycled and any
        // load message still queued for them only drops its bitmap.
        choiceLayout.removeAllViews();
        if (choiceViewList == null) {
            choiceViewList = new ArrayList<Object>();
        } else {
            for (int i = 0; i < choiceViewList.size(); i++) {
                ((ChoiceView) choiceViewList.get(i)).release();
            }
            choiceViewList.clear();
        }
        // Every file in the folder becomes one item tagged with its full asset path, including the
        // file that also serves as the tab's icon.
        for (int i = 0; i < choiceArray.length; i++) {
            ChoiceView newChoiceView = new ChoiceView(context, typePath + File.separator + choiceArray[i], i);
            choiceViewList.add(newChoiceView);
            choiceLayout.addView(newChoiceView);
        }
        // Sizing has to follow adding the items, since ChoiceView.setSize reads the grid params
        // set on each item; loading starts last.
        setChoiceViewSize();
        loadImageBitmap(choiceViewList);
    }

    /**
     * 設定視圖大小
     */
    public void setSize() {
        // Recomputes tab and grid sizes from the scaled sizes and the current Config screen size.
        setTypeSize();
        setChoiceViewSize();
    }

    /**
     * 設定類型視圖大小
     */
    private void setTypeSize() {
        // Each tab is a square as tall as the bar.
        for (int i = 0; i < typeViewList.size(); i++) {
            LinearLayout.LayoutParams typeViewParams = new LinearLayout.LayoutParams(barHeight, barHeight);
            ((TypeView) typeViewList.get(i)).setLayoutParams(typeViewParams);
        }
        // Keeps the overlay above its siblings in the parent after resizing.
        bringToFront();
    }

    /**
     * 設定選項視圖大小
     */
    private void setChoiceViewSize() {
        // Example with scaledRatio 1 and getDeviceSize 10: each cell is 180 by 180, margin is 9,
        // and on a 1280-wide screen divide is (1280 - 18 - 100) / 180 = 6 columns, so item 7 lands
        // in row 1, column 1. divide must be at least 1, so the screen has to be wider than one
        // cell plus the reserved margins.
        int choiceIntervalSizeWidth = (int) (choiceItemSize[0] * scaledRatio / 10f * CheckDeviceLayout.getDeviceSize(context));
        int choiceIntervalSizeHeight = (int) (choiceItemSize[1] * scaledRatio / 10f * CheckDeviceLayout.getDeviceSize(context));
        int margin = choiceIntervalSizeWidth / 20;
        int divide = (int) ((Config.ScreenWidth - (margin * 2) - (baseLayoutMargin * scaledRatio * 2)) / choiceIntervalSizeWidth);

        GridLayout.LayoutParams choiceViewParams;

        // The scroll area height is reapplied on every call, even before any items exist.
        LinearLayout.LayoutParams choiceScrollViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.ScreenHeight - barHeight - nextStepButtonHeight);
        choiceScrollView.setLayoutParams(choiceScrollViewParams);

        if (choiceViewList != null) {
            for (int i = 0; i < choiceViewList.size(); i++) {
                // Items fill the grid row by row, divide items per row.
                choiceViewParams = new GridLayout.LayoutParams();
                choiceViewParams.width = choiceIntervalSizeWidth;
                choiceViewParams.height = choiceIntervalSizeHeight;
                choiceViewParams.rowSpec = GridLayout.spec(i / divide);
                choiceViewParams.columnSpec = GridLayout.spec(i % divide);
                ((ChoiceView) choiceViewList.get(i)).setLayoutParams(choiceViewParams);
                ((ChoiceView) choiceViewList.get(i)).setSize(margin);
            }
        }
        bringToFront();
    }

    /**
     * 選項視圖
     */
    private class ChoiceView extends FrameLayout {

        /**
         * Decoded on the loader thread and shown by the Handler; recycled by release, or by the
         * Handler when the item was released first.
         */
        private Bitmap thumbnailBitmap = null;
        private ImageView thumbnail = null;
        /**
         * Tinted layer shown only over the picked item.
         */
        private RelativeLayout choicedCover = null;
        private ProgressBar progressBar = null;

        /**
         * 建構子
         *
         * @param context
         * @param path
         *            縮圖的圖片路徑
         * @param position
         *            所在位置
         */
        public ChoiceView(Context context, String path, int position) {
            // The tag holds the asset path used both to load the thumbnail and, on next step, to
            // derive the .dat name. Children stack as the spinner, shown until the bitmap arrives,
            // then the image, then the hidden selection cover on top.
            super(context);
            setTag(path);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            addView(progressBar, layoutParams);
            thumbnail = new ImageView(context);
            thumbnail.setScaleType(ScaleType.FIT_CENTER);
            addView(thumbnail);
            choicedCover = new RelativeLayout(context);
            choicedCover.setVisibility(View.GONE);
            choicedCover.setBackgroundColor(Color.parseColor("#9975D1FF"));
            FrameLayout.LayoutParams choicedCoverParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(choicedCover, choicedCoverParams);

            // Single selection: tapping the picked item again does nothing, tapping another moves
            // the cover to it.
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (currentChoiceView != null) {
                        if (currentChoiceView.equals(view)) {
                            return;
                        }
                        currentChoiceView.choicedCover.setVisibility(View.GONE);
                    }

                    currentChoiceView = (ChoiceView) view;
                    currentChoiceView.choicedCover.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * 設定縮圖圖示大小
         *
         * @param margin
         *            間隔
         */
        private void setSize(int margin) {
            // Reads the grid params set by setChoiceViewSize, so it must run after them; the
            // thumbnail is inset by margin on every side, so a 180 cell with margin 9 gives a 162
            // by 162 image.
            FrameLayout.LayoutParams thumbnailParams = new FrameLayout.LayoutParams(getLayoutParams().width - (margin * 2),
                    getLayoutParams().height - (margin * 2));
            thumbnailParams.gravity = Gravity.CENTER;
            thumbnail.setLayoutParams(thumbnailParams);
        }

        /**
         * After release the thumbnail field is null, so a Handler message still queued for this
         * view only drops the loaded bitmap.
         */
        private void release() {
            if (thumbnailBitmap != null) {
                thumbnailBitmap.recycle();
                thumbnailBitmap = null;
            }
            thumbnail = null;
            choicedCover = null;
            progressBar = null;
            removeAllViews();
        }
    }

    /**
     * 類型視圖
     */
    private class TypeView extends FrameLayout {

        /**
         * The spinner stays until the Handler sets the icon and hides it.
         */
        private ProgressBar progressBar = null;
        private ImageView imageView = null;
        /**
         * Tab icon, written by the loader thread and set on imageView by the Handler.
         */
        private Bitmap typeBitmap = null;

        /**
         * 建構子
         *
         * @param context
         * @param path
         *            類型縮圖的圖片路徑
         */
        public TypeView(Context context, String path) {
            super(context);
            setTag(path);
            setBackgroundColor(Color.DKGRAY);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            addView(progressBar, layoutParams);
            imageView = new ImageView(context);
            imageView.setScaleType(ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // A 3-unit scaled inset lets the dark gray or light gray background show as a frame
            // around the icon.
            imageViewParams.setMargins((int) (3f * scaledRatio), (int) (3f * scaledRatio), (int) (3f * scaledRatio), (int) (3f * scaledRatio));
            addView(imageView, imageViewParams);
            // All tabs share one listener, which tells them apart by the clicked view.
            setOnClickListener(typeViewClickEvent);
        }

        /**
         * As with ChoiceView, once imageView is null a queued Handler message for this tab
         * recycles its bitmap instead of showing it.
         */
        public void release() {
            if (typeBitmap != null) {
                typeBitmap.recycle();
                typeBitmap = null;
            }
            imageView = null;
            progressBar = null;
            removeAllViews();
        }
    }

    /**
     * 顯示視圖
     */
    public void show() {
        // Makes the overlay visible and raises it over its siblings; this only works before hide,
        // since hide tears down the whole tree.
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    /**
     * 隱藏視圖
     */
    public void hide() {
        setVisibility(View.GONE);
        release();
    }

    /**
     * 釋放資源
     */
    public void release() {
        // Tears down the whole overlay: nulls the view fields, releases every item and tab so
        // their bitmaps are recycled, removes this view from Main.mainLayout, drops the
        // controller's reference and resets the stamp button and book touch state. It dereferences
        // barLayout, choiceViewList, typeViewList and the other fields without null checks, so it
        // must run once, after the constructor has finished.
        context = null;
        closeButton = null;
        barLayout.removeAllViews();
        barLayout = null;
        choiceLayout.removeAllViews();
        choiceLayout = null;
        choiceScrollView.removeAllViews();
        choiceScrollView = null;
        nextStepButton = null;
        currentChoiceView = null;

        for (int i = 0; i < choiceViewList.size(); i++) {
            ((ChoiceView) choiceViewList.get(i)).release();
        }
        choiceViewList.clear();
        choiceViewList = null;

        for (int i = 0; i < typeViewList.size(); i++) {
            ((TypeView) typeViewList.get(i)).release();
        }
        typeViewList.clear();
        typeViewList = null;

        typeLayout.removeAllViews();
        typeLayout = null;
        typeScrollView.removeAllViews();
        typeScrollView = null;
        baseLayout.removeAllViews();
        baseLayout = null;

        removeAllViews();
        // With this view out of Main.mainLayout and the controller's stampSelectionView cleared,
        // the next stamp selection needs a new instance.
        Main.mainLayout.removeView(this);
        Main.controller.goezbController.stampSelectionView = null;
        Main.controller.buttonController.stampButton.changeToUnPressedImage();
        Utility.clearBookTouchState();
    }

    /**
     * 於背景執行緒載入縮圖，完成後交由 Handler 更新畫面
     */
    private void loadImageBitmap(final ArrayList<Object> viewList) {
        // The copy keeps the loader's loop independent of later clear calls on the live list by
        // createChoiceView or release. Each bitmap is posted as its own message, so thumbnails
        // appear one by one while the rest still show spinners.
        final ArrayList<Object> list = new ArrayList<Object>(viewList);
        final boolean isChoiceList = viewList.equals(choiceViewList);
        final boolean isTypeList = viewList.equals(typeViewList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is matched by List.equals on the calling thread, so two lists with
                // equal contents match the first branch; the loop then walks a copy taken there.
                if (isChoiceList) {
                    for (Object o : list) {
                        ChoiceView choiceView = (ChoiceView) o;
                        // RGB_565 decodes without alpha at two bytes per pixel.
                        choiceView.thumbnailBitmap = LoadAssetsImage.loadBitmap(choiceView.getTag().toString(), Bitmap.Config.RGB_565);
                        Message message = new Message();
                        message.obj = o;
                        loadImageBitmapHandler.sendMessage(message);
                    }
                } else if (isTypeList) {
                    for (Object o : list) {
                        TypeView typeView = (TypeView) o;
                        typeView.typeBitmap = LoadAssetsImage.loadBitmap(typeView.getTag().toString(), Bitmap.Config.RGB_565);
                        Message message = new Message();
                        message.obj = o;
                        loadImageBitmapHandler.sendMessage(message);
                    }
                }

            }
        }).start();
    }

}
