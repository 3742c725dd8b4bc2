/*
 * Opens and manages the GoEzB editing overlays. Each button handler builds its full-screen view
 * the first time it is needed, adds it to Main.mainLayout, and then shows it. Later calls reuse
 * that view until something sets its field back to null. savePicture copies the chosen picture to
 * Main.controller.externalPicturePath, so callers must set that path and pictureFilePath before
 * calling it. clearObjectFoucse ends focus on the board's dialog-frame and text objects. release
 * tears down the views, the board style record and the embedded object controller.
 */
package jalsanor.hamastars.ebook.GoEzB.Controller;

import android.content.Context;
import android.widget.RelativeLayout;

import java.io.File;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.InteractiveBoardStyle;
import jalsanor.hamastars.ebook.GoEzB.BoardStyle.View.BoardStyleManagementView;
import jalsanor.hamastars.ebook.GoEzB.View.DialogFrameSelectionView;
import jalsanor.hamastars.ebook.GoEzB.View.DialogFrameSettingView;
import jalsanor.hamastars.ebook.GoEzB.View.EmbeddedObjectSettingView;
import jalsanor.hamastars.ebook.GoEzB.View.InteractiveObjectTypeSelectionView;
import jalsanor.hamastars.ebook.GoEzB.View.MaterialLibrarySelectionView;
import jalsanor.hamastars.ebook.GoEzB.View.PictureScrollObjectSettingView;
import jalsanor.hamastars.ebook.GoEzB.View.RotationObjectSettingView;
import jalsanor.hamastars.ebook.GoEzB.View.SlideShowObjectSettingView;
import jalsanor.hamastars.ebook.GoEzB.View.StampSelectionView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.WhiteBoardObject.DialogFrameObject;
import jalsanor.hamastars.ebook.WhiteBoardObject.EditTextObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;

public class GoEzBController {

    private static final String TAG = "GoEzBController";
    /**
     * Every view built here, and the embedded object controller, is given this context.
     */
    private Context context = null;

    //目前在畫面上選中的嵌入式物件
    public EmbeddedObject currentEmbeddedObject = null;

    //嵌入式物件控制器
    public EmbeddedObjectController embeddedObjectController = null;



    //GoEzB使用的各個動態View
    //管理白板樣式的主Layout
    public BoardStyleManagementView boardStyleManagementView = null;
    //互動物件類型選擇Layout
    public InteractiveObjectTypeSelectionView interactiveObjectTypeSelectionView = null;
    //素材選擇Layout
    public MaterialLibrarySelectionView materialLibrarySelectionView = null;
    //印章選擇Layout
    public StampSelectionView stampSelectionView = null;
    //對話框選擇Layout
    public DialogFrameSelectionView dialogFrameSelectionView = null;
    //對話框設定Layout
    public DialogFrameSettingView dialogFrameSettingView = null;
    //捲圖設定Layout
    public PictureScrollObjectSettingView pictureScrollObjectSettingView = null;
    //輪播設定Layout
    public SlideShowObjectSettingView slideShowObjectSettingView = null;
    //翻轉設定Layout
    public RotationObjectSettingView rotationObjectSettingView = null;

    //可設定的嵌入式物件設定Layout
    public EmbeddedObjectSettingView embeddedObjectSettingView = null;

    //圖片檔案路徑
    public String pictureFilePath = "";



    /**
     * The embedded object controller is created here, once per controller; the overlay views are
     * built later, on first use.
     */
    public GoEzBController(Context context){
        this.context = context;
        embeddedObjectController = new EmbeddedObjectController(context);
    }

    /**
     * 當"白板樣式"按鈕被按下，顯示"白板樣式管理"Layout
     *
     * @param isAddInteractiveBoard 是否為新增一個互動白板
     */
    public void boardStyleManagementButtonClick(boolean isAddInteractiveBoard){
        // The flag only takes effect when the view is built, so a later call with a different
        // value reuses the existing view with the first value.
        if(boardStyleManagementView == null){
            boardStyleManagementView = new BoardStyleManagementView(context, isAddInteractiveBoard);
            Main.mainLayout.addView(boardStyleManagementView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        boardStyleManagementView.show();
    }

    /**
     * 當"對話框"按鈕被按下，顯示"對話框選擇"Layout
     */
    public void dialogFrameButtonClick(){
        // DialogFrameSelectionView.release sets this field back to null, so each press after the
        // overlay has closed builds a new view and lists the assets again.
        if(dialogFrameSelectionView == null){
            dialogFrameSelectionView = new DialogFrameSelectionView(context);
            Main.mainLayout.addView(dialogFrameSelectionView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        dialogFrameSelectionView.show();

    }

    /**
     * 當"素材庫"按鈕被按下 顯示"素材選擇"Layout
     */

    public void materialLibraryButtonClick(int pictureEdit,int pictureProperty) {
        if(materialLibrarySelectionView == null){
            materialLibrarySelectionView = new MaterialLibrarySelectionView(context);
            Main.mainLayout.addView(materialLibrarySelectionView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        materialLibrarySelectionView.show();
    }


    /**
     * 當"印章"按鈕被按下 顯示"印章選擇"Layout
     */
    public void stampButtonClick(){
        if(stampSelectionView == null){
            stampSelectionView = new StampSelectionView(context);
            Main.mainLayout.addView(stampSelectionView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        }
        stampSelectionView.show();
    }


    /**
     * The source is chosen from pictureFilePath. A path under Config.RootDirectoryPath is copied
     * as a file; any other path is read from assets. For example, "GoEzB/dialogFrame/a.png" has
     * neither the root path nor "drawable/", so it is read from the asset
     * "drawable/GoEzB/dialogFrame/a.png".
     */
    public void savePicture(){
        File externalPicture = new File(Main.controller.externalPicturePath);
        //檔案是否存在，沒有就複製
        if(!externalPicture.exists()){
            if(pictureFilePath.contains(Config.RootDirectoryPath)){
                File instructorFileSorce = new File(pictureFilePath);
                String instructorPtahFileSorce = instructorFileSorce.getAbsolutePath();
                // A missing source file is only logged; the method returns without copying and
                // tells the caller nothing.
                if(!instructorFileSorce.exists()){
                    //檔案不存在
                    DebugMessage.informationLog(TAG,"stampAddPicture","檔案不存在");
                    return;
                }
                //檔案一樣就不用複製
                if(!instructorPtahFileSorce.equals(Main.controller.externalPicturePath)){
                    FileOperation.copyFile(instructorPtahFileSorce,Main.controller.externalPicturePath);
                }
            } else{
                //從assets的drawable資料夾複製
                if(pictureFilePath.contains("drawable"+ File.separator)){
                    FileOperation.copyAssetsFile(pictureFilePath,Main.controller.externalPicturePath);
                }else{
                    FileOperation.copyAssetsFile("drawable" + File.separator + pictureFilePath,Main.controller.externalPicturePath);
                }

            }
        }
    }


    /**
     * 將所有物件取消焦點
     */
    public void clearObjectFoucse(){
        // A null imageSection or a null object list is skipped. Within the list, only dialog-frame
        // and text objects have endFocus called; every other element is ignored.
        if(Main.controller.imageSection != null){
            if(Main.controller.imageSection.whiteBoardObjectList != null) {
                for (Object whiteBoardObject : Main.controller.imageSection.whiteBoardObjectList) {

                    if (whiteBoardObject instanceof DialogFrameObject) {
                        //判斷是否為對話框物件
                        ((DialogFrameObject) whiteBoardObject).endFocus();
                    }

                    if (whiteBoardObject instanceof EditTextObject) {
                        //判斷是否為文字方塊
                        ((EditTextObject) whiteBoardObject).endFocus();
                    }
                }
            }
        }
    }

    /**
     * 捲圖設定Layout 顯示
     *
     * @param pictures 捲動的選中的圖片
     */
    public void showPictureScrollSettingView(String[] pictures, boolean isAddWhiteBoard) {
        // A null or empty array returns at once, so nothing is built or shown.
        if(pictures == null || pictures.length == 0){
            return;
        }

        // The picture array is passed in only when the view is built; later calls reuse that view,
        // and only the board flag below changes.
        if(Main.controller.goezbController.pictureScrollObjectSettingView == null){
            Main.controller.goezbController.pictureScrollObjectSettingView = new PictureScrollObjectSettingView(context,pictures);
            Main.controller.dialogView.add(Main.controller.goezbController.pictureScrollObjectSettingView);
            Main.mainLayout.addView(Main.controller.goezbController.pictureScrollObjectSettingView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            Main.controller.dialogView.add(Main.controller.goezbController.pictureScrollObjectSettingView);
        }
        // The flag is set on every call before show, so the view always sees the latest choice.
        Main.controller.goezbController.pictureScrollObjectSettingView.isAddToInteractiveBoard = isAddWhiteBoard;
        Main.controller.goezbController.pictureScrollObjectSettingView.show();
    }

    /**
     * 輪播設定Layout 顯示
     *
     * @param pictures 輪播選中的圖片
     * @param isAddWhiteBoard 是否直接新增到互動白板
     */
    public void showSlideShowSettingView(String[] pictures, boolean isAddWhiteBoard) {
        // Follows the same flow as the picture-scroll view: empty input is ignored, the view is
        // built once, and the flag is refreshed on each call.
        if(pictures == null || pictures.length == 0){
            return;
        }

        if(Main.controller.goezbController.slideShowObjectSettingView == null){
            Main.controller.goezbController.slideShowObjectSettingView = new SlideShowObjectSettingView(context,pictures);
            Main.controller.dialogView.add(Main.controller.goezbController.slideShowObjectSettingView);
            Main.mainLayout.addView(Main.controller.goezbController.slideShowObjectSettingView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            Main.controller.dialogView.add(Main.controller.goezbController.slideShowObjectSettingView);
        }
        Main.controller.goezbController.slideShowObjectSettingView.isAddToInteractiveBoard = isAddWhiteBoard;
        Main.controller.goezbController.slideShowObjectSettingView.show();
    }

    /**
     * 翻轉設定Layout 顯示
     *
     * @param pictures 翻轉的圖片
     * @param isAddWhiteBoard 是否直接新增到互動白板
     */
    public void showRotationSettingView(String[] pictures, boolean isAddWhiteBoard) {
        // Empty input returns without building or showing the rotation view.
        if(pictures == null || pictures.length == 0){
            return;
        }

        if(Main.controller.goezbController.rotationObjectSettingView == null){
            Main.controller.goezbController.rotationObjectSettingView = new RotationObjectSettingView(context,pictures);
            Main.controller.dialogView.add(Main.controller.goezbController.rotationObjectSettingView);
            Main.mainLayout.addView(Main.controller.goezbController.rotationObjectSettingView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            Main.controller.dialogView.add(Main.controller.goezbController.rotationObjectSettingView);
        }
        rotationObjectSettingView.isAddToInteractiveBoard = isAddWhiteBoard;
        Main.controller.goezbController.rotationObjectSettingView.show();
    }


    /**
     * 釋放所有資源
     */
    public void release(){
        // The slide-show, rotation and embedded-setting views are released and set to null below,
        // so the next show call builds new ones.
        if(boardStyleManagementView != null){
            boardStyleManagementView.release();
        }

        if(interactiveObjectTypeSelectionView != null){
            interactiveObjectTypeSelectionView.release();
        }

        if(materialLibrarySelectionView != null){
            materialLibrarySelectionView.release();
        }

        if(stampSelectionView != null){
            stampSelectionView.release();
        }

        if(Main.controller.goezbController.slideShowObjectSettingView != null){
            Main.controller.goezbController.slideShowObjectSettingView.release();
            Main.controller.goezbController.slideShowObjectSettingView = null;
        }

        if(Main.controller.goezbController.rotationObjectSettingView != null){
            Main.controller.goezbController.rotationObjectSettingView.release();
            Main.controller.goezbController.rotationObjectSettingView = null;
        }

        if(Main.controller.goezbController.embeddedObjectSettingView != null){
            Main.controller.goezbController.embeddedObjectSettingView.release();
            Main.controller.goezbController.embeddedObjectSettingView = null;
        }

        //白板樣式記錄清除
        InteractiveBoardStyle.getSelf().release();
        // The embedded object controller is nulled below and only the constructor creates one, so
        // this controller cannot create a new one after release.
        currentEmbeddedObject = null;

        if(embeddedObjectController != null){
            embeddedObjectController.release();
            embeddedObjectController = null;
        }
    }
}
