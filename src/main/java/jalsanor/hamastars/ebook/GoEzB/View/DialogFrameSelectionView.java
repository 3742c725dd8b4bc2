/*
 * Shows a full-screen modal overlay that lists the dialog-frame images found in the assets under
 * drawable/GoEzB/dialogFrame and lets the user pick one. The constructor builds the close bar, a
 * scrolling grid and a next-step button. It then lists the assets on a background thread and hands
 * the list to a main-thread Handler, which creates one ChoiceView per image and lays them out
 * through setSize. currentChoiceView holds the single selection. On next step, the chosen image is
 * copied to the resource directory as a .dat file and a dialog-frame object is added. hide always
 * calls release, which tears the view down and clears the controller's reference, so each instance
 * is used only once.
 */
package jalsanor.hamastars.ebook.GoEzB.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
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
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;

public class DialogFrameSelectionView extends RelativeLayout {

    private static final String TAG = "DialogFrameSelectionView";
    /**
     * This reference to the view itself lets the anonymous Runnable reach the view's context.
     */
    private DialogFrameSelectionView dialogFrameSelectionView = null;
    private Context context = null;

    private LinearLayout baseLayout = null;
    private RelativeLayout barLayout = null;
    private TextView closeButton = null;

    private ScrollView choiceScrollView = null;
    private GridLayout choiceLayout = null;

    private ArrayList<ChoiceView> choiceViewList = null;

    private TextView nextStepButton = null;

    private ChoiceView currentChoiceView = null;

    /**
     * Every size below is a base value; it is multiplied by this DPI ratio, and for the bar and
     * grid cells also by the device size divided by ten.
     */
    private float scaledRatio = 1.0f;
    /**
     * This margin is used only when working out the column count in setSize; it is never set as a
     * layout margin.
     */
    private int baseLayoutMargin = 50;
    private int barHeight = 80;
    private int choiceLayoutHeight = 120;
    /**
     * These are the base width and height of one grid cell.
     */
    private int choiceItemSize [] = {210 , 172};
    private int nextStepButtonWidth = 120;
    private int nextStepButtonHeight = 40;



    public DialogFrameSelectionView(Context context) {
        super(context);
        this.context = context;
        dialogFrameSelectionView = this;
        scaledRatio = CheckDeviceLayout.scaledRatioByDpi();

        // Worked example: with a ratio of 1.5 and a device size of 10, the bar height is 80 * 1.5
        // / 10 * 10 = 120 pixels.
        barHeight = (int) (barHeight * scaledRatio/10f * CheckDeviceLayout.getDeviceSize(context));
        nextStepButtonWidth = (int) (nextStepButtonWidth * scaledRatio);
        nextStepButtonHeight = (int) (nextStepButtonHeight * scaledRatio);

        // The semi-transparent black background dims the page behind the overlay.
        setBackgroundColor(0xa0000000);
        setGravity(Gravity.CENTER);

        //攔截所有觸控，避免傳到下層
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps the book page underneath from reacting while the
                // overlay is open.
                return true;
            }
        });

        baseLayout = new LinearLayout(context);
        baseLayout.setBackgroundColor(0xff000000);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams baseLayoutLp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        baseLayoutLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(baseLayout,baseLayoutLp);

        barLayout = new RelativeLayout(context);
        barLayout.setBackgroundColor(0xff000000);
        LinearLayout.LayoutParams barLayoutLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,barHeight);
        baseLayout.addView(barLayout,barLayoutLp);

        closeButton = new TextView(context);
        closeButton.setText("X");
        closeButton.setTextSize(25);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setTextColor(0xffffffff);
        closeButton.setBackgroundColor(0xff000000);
        // The close button is a square whose side equals the bar height, aligned to the right end
        // of the bar.
        RelativeLayout.LayoutParams closeButtonLp = new RelativeLayout.LayoutParams(barHeight,barHeight);
        closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        barLayout.addView(closeButton,closeButtonLp);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because hide releases the view, closing it cannot be undone; the controller
                // builds a new view the next time it is opened.
                hide();
            }
        });

        LinearLayout myLayout = new LinearLayout(context);
        LinearLayout.LayoutParams myLayoutLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        baseLayout.addView(myLayout,myLayoutLp);

        choiceScrollView = new ScrollView(context);
        choiceScrollView.setBackgroundColor(Color.LTGRAY);
        myLayout.addView(choiceScrollView);

        choiceLayout = new GridLayout(context);
        FrameLayout.LayoutParams choiceLayoutLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        choiceLayoutLp.gravity = Gravity.CENTER_HORIZONTAL;
        // Cells do not rely on this orientation to find their place; setSize gives each one an
        // explicit row and column.
        choiceLayout.setOrientation(GridLayout.VERTICAL);
        choiceScrollView.addView(choiceLayout,choiceLayoutLp);

        nextStepButton = new TextView(context);
        nextStepButton.setBackgroundColor(Color.rgb(27, 141, 61));
        nextStepButton.setGravity(Gravity.CENTER);
        nextStepButton.setTextColor(0xffffffff);
        nextStepButton.setTextSize(22);
        // The label comes from Utility.getString, which falls back to the given Chinese text.
        nextStepButton.setText(" " + Utility.getString("nextStep","下一步") + "〉");
        LinearLayout.LayoutParams nextStepButtonLp = new LinearLayout.LayoutParams(nextStepButtonWidth,nextStepButtonHeight);
        nextStepButtonLp.gravity = Gravity.RIGHT;
        nextStepButton.setLayoutParams(nextStepButtonLp);
        baseLayout.addView(nextStepButton);

        nextStepButton.setOnClickListener(nextStepClickEvent);

        // Listing the assets runs off the main thread. The result is passed to the Handler because
        // only the main thread may change the grid.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utility.showWaitingMessage(dialogFrameSelectionView.context,1,"",false);
                ArrayList<String> choiceImgList = new ArrayList<>();
                try {
                    // The stored paths leave out the "drawable/" prefix;
                    // GoEzBController.savePicture adds it back when it copies from assets.
                    String[] imgList = Config.assetManager.list("drawable" + File.separator + "GoEzB" + File.separator + "dialogFrame");
                    for(int i = 0; i < imgList.length;i++){
                        choiceImgList.add("GoEzB" + File.separator + "dialogFrame" + File.separator + imgList[i]);
                    }
                } catch (IOException e) {
                    DebugMessage.errorLog(TAG,TAG,"IOException: " + e.toString());
                }
                Utility.showWaitingMessage(dialogFrameSelectionView.context,0,"",false);
                Message msg = new Message();
                msg.obj = choiceImgList;
                loadImageBitmapHandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Cell size, inner inset and column count are worked out here. Worked example: with a ratio of
     * 1 and a device size of 10, each cell is 210x172 and the inset is 10. A screen 1280 wide then
     * gives (1280 - 20 - 100) / 210 = 5 columns, so item 7 goes to row 1, column 2.
     */
    public void setSize(){
        int choiceItemWidth = (int) (choiceItemSize[0] * scaledRatio/10f * CheckDeviceLayout.getDeviceSize(context));
        int choiceItemHeight = (int) (choiceItemSize[1] * scaledRatio/10f * CheckDeviceLayout.getDeviceSize(context));
        int appaerSize = choiceItemWidth/20;
        //每列可放的選項數
        int numLine = (int) ((Config.ScreenWidth - appaerSize * 2 - baseLayoutMargin*scaledRatio*2f ) / choiceItemWidth);
        // The scroll area takes the screen height less the bar and the next-step button.
        LinearLayout.LayoutParams choiceScrollViewlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Config.ScreenHeight - barHeight - nextStepButtonHeight);
        choiceScrollView.setLayoutParams(choiceScrollViewlp);
        if(choiceViewList != null) {
            for (int i = 0; i < choiceViewList.size(); i++) {
                GridLayout.LayoutParams choiceViewListlp = new GridLayout.LayoutParams();
                choiceViewListlp.width = choiceItemWidth;
                choiceViewListlp.height = choiceItemHeight;
                choiceViewListlp.rowSpec = GridLayout.spec(i/numLine);
                choiceViewListlp.columnSpec = GridLayout.spec(i%numLine);
                choiceViewList.get(i).setLayoutParams(choiceViewListlp);
                choiceViewList.get(i).setSize(appaerSize);
            }
        }

        // Bringing the overlay to the front keeps it above any views added after it.
        this.bringToFront();
    }
    /**
     * show can run before the Handler has built the items. In that case only the scroll height is
     * set, and the Handler calls setSize again once the items exist.
     */
    public void show() {
        setVisibility(VISIBLE);
        this.bringToFront();
        setSize();
    }

    public void hide() {
        this.setVisibility(GONE);
        release();
    }

    /**
     * After tearing down the child views, release removes this overlay from the main layout,
     * clears the controller's field so the next button press builds a new view, restores the
     * dialog-frame button's unpressed image and resets the book's touch state.
     */
    public void release(){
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
        if(choiceViewList != null){
            for(ChoiceView choiceView : choiceViewList){
                choiceView.release();
            }
            choiceViewList.clear();
            choiceViewList = null;
        }
        baseLayout.removeAllViews();
        baseLayout = null;
        removeAllViews();
        Main.mainLayout.removeView(this);

        Main.controller.goezbController.dialogFrameSelectionView = null;

        //對話框按鈕恢復未按下的圖片
        Main.controller.buttonController.dialogFrameButton.changeToUnPressedImage();

        Utility.clearBookTouchState();
    }

    // 素材清單載入完成後建立選項
    private Handler loadImageBitmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the overlay was released before the asset list arrived, the message is dropped.
            if (context == null || choiceLayout == null) return;
            final ArrayList<String> imgList = (ArrayList<String>) msg.obj;
            choiceViewList = new ArrayList<>();
            for(int i = 0; i < imgList.size(); i++) {
                ChoiceView choiceView = new ChoiceView(context,imgList.get(i));
                choiceLayout.addView(choiceView);
                choiceViewList.add(choiceView);
            }

            setSize();
        }
    };

    private class ChoiceView extends FrameLayout{
        private Bitmap thumbnailBitmap = null;
        private RelativeLayout thumbnail = null;
        private RelativeLayout choicedCover = null;
        public ChoiceView(Context context,String uri){
            super(context);
            // The tag keeps the asset-relative path; the next-step handler reads it to name and
            // copy the file.
            setTag(uri);
            thumbnail = new RelativeLayout(context);
            addView(thumbnail);
            choicedCover = new RelativeLayout(context);
            choicedCover.setVisibility(GONE);
            choicedCover.setBackgroundColor(Color.parseColor("#9975D1FF"));
            FrameLayout.LayoutParams cc = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            addView(choicedCover,cc);

            thumbnail.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(uri)));

            this.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking the item that is already selected does nothing. Clicking another
                    // item hides the previous cover, so at most one item is marked at a time.
                    if(currentChoiceView != null){
                        if(currentChoiceView.equals(v)) return;
                        else currentChoiceView.choicedCover.setVisibility(GONE);
                    }
                    currentChoiceView = (ChoiceView)v;
                    currentChoiceView.choicedCover.setVisibility(VISIBLE);
                }
            });
        }

        /**
         * The thumbnail is inset by appearSize on each side of the cell set in setSize. For
         * example, a 210x172 cell with an inset of 10 gives a 190x152 thumbnail. The cell's layout
         * params must be set before this runs.
         */
        private void setSize(int appaearSize){
            int itemWidth = getLayoutParams().width;
            int itemHeight = getLayoutParams().height;
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(itemWidth-appaearSize*2,itemHeight-appaearSize*2);
            tlp.gravity = Gravity.CENTER;
            thumbnail.setLayoutParams(tlp);
        }

        private void release(){
            if(thumbnailBitmap != null){
                thumbnailBitmap.recycle();
                thumbnailBitmap = null;
            }
            thumbnail = null;
            choicedCover = null;
            removeAllViews();
        }
    }


    private View.OnClickListener nextStepClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(currentChoiceView != null) {
                String savePath = Config.getTargetDirectoryPath() + File.separator
                        + Config.ResourceDirectoryPath + File.separator;
                    String extName =  currentChoiceView.getTag().toString();
                    // The file name is the text between the last "/" and the last "." of the tag.
                    // For example, "GoEzB/dialogFrame/frame01.png" becomes "frame01", which is
                    // saved as "frame01.dat".
                    String fileName = extName.substring(extName.lastIndexOf("/")+1,extName.lastIndexOf("."));
                    File targetFile = new File(savePath + fileName + ".dat");
                    // Both paths must be set before savePicture, which reads them. The
                    // dialog-frame object is added only after the copy, and hide runs last.
                    Main.controller.externalPicturePath = targetFile.getAbsolutePath();
                    Main.controller.goezbController.pictureFilePath = currentChoiceView.getTag().toString();
                    Main.controller.goezbController.savePicture();
                    Main.controller.imageSection.addDialogFrameObject();
                    hide();
            } else {
                // With nothing selected, a toast is shown and the overlay stays open.
                Toast.makeText(context, Utility.getString("materialUnChoice","未選擇素材") , Toast.LENGTH_SHORT).show();
            }
        }
    };
}
