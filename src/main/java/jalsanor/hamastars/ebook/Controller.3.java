package jalsanor.hamastars.ebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import java.util.List;
import jalsanor.hamastars.ebook.EventFunction.AddHyperLinkEventFunction;
import jalsanor.hamastars.ebook.EventFunction.DrawingAnnotationEventFunction;
import jalsanor.hamastars.ebook.EventFunction.DrawingEventFunction;
import jalsanor.hamastars.ebook.EventFunction.EditTextEventFunctionV2;
import jalsanor.hamastars.ebook.EventFunction.EraseEventFunction;
import jalsanor.hamastars.ebook.EventFunction.ErasingPictureEventFunction;
import jalsanor.hamastars.ebook.EventFunction.ImportPictureEventFunction;
import jalsanor.hamastars.ebook.EventFunction.MaskEventFunction;
import jalsanor.hamastars.ebook.EventFunction.MaterialLibraryEventFunction;
import jalsanor.hamastars.ebook.EventFunction.MultiDrawingEventFunction;
import jalsanor.hamastars.ebook.EventFunction.PictureScrollAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.RectAdjustmentPointEventFunction;
import jalsanor.hamastars.ebook.EventFunction.RotationAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.ShareScreenshotToSocialNetworkEventFunction;
import jalsanor.hamastars.ebook.EventFunction.StampEventFunction;
import jalsanor.hamastars.ebook.EventFunction.StickyAddEventFunction;
import jalsanor.hamastars.ebook.EventFunction.WebSearchEventFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MessageDialog.ErrorMessage;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.view.multidraw.MultiDrawController;
import jalsanor.hamastars.ebook.view.multidraw.MultiDrawingBoard;

/**
 * 最重要的功能類別，負責各元件的互動和程序的執行
 *
 */
public class Controller {
    public int SliceCount;
    public List<GeneralProcedureSlice> ProcedureSliceList;
    public MotherBoardContainer motherBoardContainer;
    public MultiDrawingBoard multiDrawingBoard;
    public MultiDrawController multiDrawController;
    public RelativeLayout.LayoutParams multiDrawingBoardParams;
    public ImageCache imageCache;
    private Context activity;
    public RelativeLayout mainLayout;
    public int SheetLeftPageIndex, SheetRightPageIndex;
    public MotherBoard TransparentMotherBoard;
    public AlertMessage alertMessage;
    public ErrorMessage errorMessageDialog;
    public String WatermarkType;//判斷是哪種水印，用於試用期提示
    public GlobalSetting.NoteSource noteSource;
    public StickyAddEventFunction stickyAddEventFunction;
    public StampEventFunction stampEventFunction;
    public ShareScreenshotToSocialNetworkEventFunction shareScreenshotToSocialNetworkEventFunction;
    String DEV = "Controller";
    public MaskEventFunction maskEventFunction = null;
    public DrawingEventFunction drawingEventFunction = null;
    public DrawingAnnotationEventFunction drawingAnnotationEventFunction = null;
    public EraseEventFunction eraseEventFunction = null;
    public EditTextEventFunctionV2 editTextEventFunction = null;
    public AddHyperLinkEventFunction addHyperLinkEventFunction = null;
    public WebSearchEventFunction webSearchEventFunction = null;
    public ImportPictureEventFunction importPictureEventFunction = null;
    public ErasingPictureEventFunction erasingPictureEventFunction = null;
    public RotationAddEventFunction rotationAddEventFunction = null;
    public PictureScrollAddEventFunction pictureScrollAddEventFunction = null;
    public MultiDrawingEventFunction multiDrawingEventFunction = null;
    public RectAdjustmentPointEventFunction rectAdjustmentPointEventFunction = null;
    public MaterialLibraryEventFunction materialLibraryEventFunction = null;

    /**
     * 設定目前的畫面狀態，是列印或寄送
     */
    private GlobalSetting.ScreenShotState screenShotState = GlobalSetting.ScreenShotState.Send;

    /**
     * 取得目前的畫面狀態，是列印或寄送
     */
    public GlobalSetting.ScreenShotState getScreenShotState() {
        return screenShotState;
    }

    /**
     * 設定目前的畫面狀態，是列印或寄送或取消
     */
    public void setScreenShotState(GlobalSetting.ScreenShotState screenShotState) {
        this.screenShotState = screenShotState;
    }



    /**
     * 設定目前按鈕的偵測動作
     */
    private GlobalSetting.ScreenButtonState screenButtonState;

    public ButtonController buttonController = null;

    /**
     * 取得目前按鈕的偵測動作
     */
    public GlobalSetting.ScreenButtonState getScreenButtonState() {
        return screenButtonState;
    }

    /**
     * 設定目前按鈕的偵測動作
     */
    public void setScreenButtonState(GlobalSetting.ScreenButtonState screenButtonState) {
        this.screenButtonState = screenButtonState;
    }

    /**
     * 初始化白板鈕的事件函式，編輯上方區域之物件的事件函式都在這裡實作
     */
    public void initialWhiteBoardEventFunction() {
        // Each handler is created only if one of its buttons exists, so a handler stays null when
        // its button is absent. buttonController must be set before this is called.
        if (buttonController.drawButton_red != null || buttonController.drawButton_black != null
                || buttonController.drawButton_blue != null) {
            drawingEventFunction = new DrawingEventFunction(activity);
        }
        if (buttonController.multiDrawingButton != null) {
            multiDrawingEventFunction = new MultiDrawingEventFunction(activity);
        }
        if (buttonController.eraseButton != null) {
            eraseEventFunction = new EraseEventFunction(activity);
        }
        if (buttonController.pasteButton != null || buttonController.textboxButton != null) {
            stickyAddEventFunction = new StickyAddEventFunction();
        }
        if (buttonController.webSearchButton != null) {
            webSearchEventFunction = new WebSearchEventFunction();
        }
        if (buttonController.importPictureButton != null
                || buttonController.insertFileButton != null) {
            importPictureEventFunction = new ImportPictureEventFunction(activity);
        }
        if (buttonController.erasingPictureButton != null) {
            erasingPictureEventFunction = new ErasingPictureEventFunction(activity);
        }
        if (buttonController.shareScreenshotToSocialNetworkButton != null) {
            shareScreenshotToSocialNetworkEventFunction = new ShareScreenshotToSocialNetworkEventFunction(activity);
        }
        // This handler is always created, with no button check.
        rectAdjustmentPointEventFunction = new RectAdjustmentPointEventFunction();
        if (buttonController.textboxButton != null) {
            editTextEventFunction = new EditTextEventFunctionV2(activity);
        }
        if (buttonController.addRotationObjectButton != null) {
            rotationAddEventFunction = new RotationAddEventFunction();
        }
        if (buttonController.addPictureScrollObjectButton != null) {
            pictureScrollAddEventFunction = new PictureScrollAddEventFunction();
        }
        if (buttonController.addHyperlinkButton != null) {
            addHyperLinkEventFunction = new AddHyperLinkEventFunction(activity);
        }
        if (buttonController.materialLibraryButton != null) {
            materialLibraryEventFunction = new MaterialLibraryEventFunction(activity);
        }
        if (buttonController.stampButton != null) {
            stampEventFunction = new StampEventFunction(activity);
        }
        if (buttonController.maskButton != null) {
            maskEventFunction = new MaskEventFunction(activity);
        }
        if (buttonController.annotationButton != null) {
            drawingAnnotationEventFunction = new DrawingAnnotationEventFunction(activity);
        }
    }

    /**
     * 初始化多元繪圖版
     */
    public void initialMultiDrawingBoard() {
        if (buttonController.multiDrawingButton != null) {
            // This runs only when the multi-drawing button exists, so multiDrawingBoard and
            // multiDrawController stay null otherwise. mainLayout and motherBoardContainer must
            // already be set.
            multiDrawingBoard = new MultiDrawingBoard(activity);
            multiDrawingBoard.setBackgroundColor(Color.WHITE);
            multiDrawingBoard.setVisibility(View.GONE);
            // multiDrawingEventFunction is created in initialWhiteBoardEventFunction under the
            // same button check, so that method must run first or the board gets no touch
            // listener.
            multiDrawingBoard.setOnTouchListener(multiDrawingEventFunction);
            multiDrawController = new MultiDrawController(multiDrawingBoard);
            multiDrawingBoardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainLayout.addView(multiDrawingBoard, multiDrawingBoardParams);
            double multiplier = 1;
            if (Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam) {
                // Double-page modes fit two boards side by side, so the available width is
                // compared against twice the board width. The smaller zoom keeps the aspect ratio;
                // for example, a 2000x1000 container with 800x600 boards gives min(1000/600,
                // 2000/1600) = 1.25, which makes the board 2000x750.
                double wZoom = motherBoardContainer.getLayoutWidth() / (Main.motherBoardWidth * 2.0);
                double hZoom = motherBoardContainer.getLayoutHeight() / (double) Main.motherBoardHeight;
                multiplier = Math.min(hZoom, wZoom);
                multiDrawingBoardParams.width = (int) (Main.motherBoardWidth * 2 * multiplier);
                multiDrawingBoardParams.height = (int) (Main.motherBoardHeight * multiplier);
            } else {
                double wZoom = (double) motherBoardContainer.getLayoutWidth() / (double) Main.motherBoardWidth;
                double hZoom = (double) motherBoardContainer.getLayoutHeight() / (double) Main.motherBoardHeight;
                multiplier = Math.min(hZoom, wZoom);
                multiDrawingBoardParams.width = (int) (Main.motherBoardWidth * multiplier);
                multiDrawingBoardParams.height = (int) (Main.motherBoardHeight * multiplier);
            }
            // Centers the drawing board in the container using the leftover space on each axis. It
            // must run after width and height are computed above.
            multiDrawingBoardParams.leftMargin = (motherBoardContainer.getLayoutWidth() - multiDrawingBoardParams.width) / 2;
            multiDrawingBoardParams.topMargin = (motherBoardContainer.getLayoutHeight() - multiDrawingBoardParams.height) / 2;
        }
    }

    public void setMainLayout(RelativeLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    public void setNoteSource(boolean isDownloadNote) {
        if (isDownloadNote)
            noteSource = GlobalSetting.NoteSource.download;
        else
            noteSource = GlobalSetting.NoteSource.local;
    }

    public void setProcedureSliceList(List<GeneralProcedureSlice> procedureSliceList) {
        // A null list is swallowed here. ProcedureSliceList becomes null while SliceCount keeps
        // its previous value.
        try {
            ProcedureSliceList = procedureSliceList;
            SliceCount = ProcedureSliceList.size();
        } catch (NullPointerException e) {

        }
    }


    public void setAlertDialog(AlertMessage alertMessage) {
        this.alertMessage = alertMessage;
    }

    public void setErrorMessageDialog(ErrorMessage errorMessageDialog) {
        this.errorMessageDialog = errorMessageDialog;
    }

    /**
     * 載入背景圖，並依據設定來調整
     */
    public Bitmap getBackground(int leftMargin, int topMargin, int backgroundWidth, int backgroundHeight) {
        Bitmap bg = LoadAssetsImage.loadBitmap("defaultbg.jpg");
        Bitmap afterBG = null;

        // On tablets the system bar height is removed from the intermediate size. An
        // OutOfMemoryError only leaves afterBG null, so the method then returns null.
        if (Config.platForm == GlobalSetting.PlatForm.Tablet) {

            try {
                afterBG = Bitmap.createScaledBitmap(
                        bg,
                        Config.ScreenWidth,
                        Config.ScreenHeight - Config.systemBarHeight,
                        false);
            } catch (OutOfMemoryError e) {
                Log.d(DEV, "getBackground OutOfMemoryError" + e.toString());
            }
        } else {
            afterBG = Bitmap.createScaledBitmap(
                    bg,
                    Config.ScreenWidth,
                    Config.ScreenHeight,
                    false);
        }

        if (afterBG != null) {
            afterBG = BitmapOperation.createScaledBitmap(afterBG, backgroundWidth, backgroundHeight, true);
        }

        // The source image is freed unless createScaledBitmap returned the same instance, which
        // Android does when the size already matches.
        if (bg != afterBG) {
            bg.recycle();
        }
        return afterBG;
    }

    /**
     * 從view中取得bitmap的方法
     */
    public Bitmap loadBitmapFromView(View v) {
        // When createImageWhenLoadViewImage is off, v must be a MotherBoard or the cast throws.
        if (Config.createImageWhenLoadViewImage) {
            Bitmap b = null;

            try {
                // Renders the view off screen at its layout-param size. It must be forced through
                // measure and layout first so it draws at exactly that size. RGB_565 drops alpha
                // and halves memory compared with ARGB_8888.
                b = Bitmap.createBitmap(v.getLayoutParams().width,
                        v.getLayoutParams().height, Bitmap.Config.RGB_565);

                Canvas c = new Canvas(b);

                v.measure(
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
                v.draw(c);
            } catch (OutOfMemoryError e) {
                Log.d("onLowMemory", "ReleaseCachedImage");
                imageCache.releaseMemory();
            } catch (RuntimeException e) {
                return null;
            }
            return b;
        } else {
            return ((MotherBoard) v).getImage();
        }
    }

    /**
     * 從view中取得bitmap的方法，並將圖片縮放scale倍之後輸出
     */
    public Bitmap loadBitmapFromView(View v, double scale) {
        if (Config.createImageWhenLoadViewImage) {
            Bitmap b = null;
            try {
                b = Bitmap.createBitmap(v.getLayoutParams().width,
                        v.getLayoutParams().height, Bitmap.Config.RGB_565);

                Canvas c = new Canvas(b);

                v.measure(
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
                v.draw(c);
                // Scales the captured bitmap by the given factor. For example, 800x600 at 0.5
                // gives 400x300, truncated to whole pixels. The full-size copy is not recycled
                // here.
                b = Bitmap.createScaledBitmap(b, (int) (v.getLayoutParams().width * scale),
                        (int) (v.getLayoutParams().height * scale), false);

            } catch (OutOfMemoryError e) {
                Log.d("onLowMemory", "ReleaseCachedImage");
                imageCache.releaseMemory();
            } catch (RuntimeException e) {
                return null;
            }
            return b;
        } else {
            return ((MotherBoard) v).getImage();
        }
    }

    public void setMotherBoardContainer(MotherBoardContainer motherBoardContainer) {
        this.motherBoardContainer = motherBoardContainer;
    }

    /**
     * 將index轉換到對應到第X張單面
     */
    public int sheetCalculate(int index) {
        // Maps a page index to the sheet that shows it: index 0 is sheet 0 alone, then pages pair
        // as (1,2), (3,4) and so on. For example, index 3 gives 3/2+1 = 2 and index 4 gives 4/2 =
        // 2, so both land on sheet 2.
        int sheet;
        if (index == 0) {
            sheet = 0;
        } else {
            if (index % 2 == 1) {
                sheet = index / 2 + 1;
            } else {
                sheet = index / 2;
            }
        }
        return sheet;
    }

    /**
     * 將sheet轉換到對應的index
     */
    public void sheetToIndex(int sheet) {
        // Inverse of sheetCalculate: sheet s covers indexes 2s-1 and 2s, and an index at or past
        // SliceCount becomes -1, meaning an empty page. Which side gets the lower index depends on
        // the turn direction.
        if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
            // Sheet 0 holds only index 0; with TurnLeft it sits on the right and the left side is
            // empty.
            if (sheet == 0) {
                SheetLeftPageIndex = -1;
                SheetRightPageIndex = 0;
            } else {
                // With autoPlayRepeat, the sheet one past the last full pair wraps back to the
                // opening sheet 0 layout. For example, SliceCount 7 gives 7/2+1 = 4, so sheet 4
                // shows -1 and 0 instead of indexes 7 and 8.
                if (Config.autoPlayRepeat && sheet == SliceCount / 2 + 1) {
                    SheetLeftPageIndex = -1;
                    SheetRightPageIndex = 0;
                } else {
                    int r = sheet * 2 - 1;
                    if (r < SliceCount) {
                        SheetLeftPageIndex = r;
                    } else {
                        SheetLeftPageIndex = -1;
                    }
                    r = sheet * 2 - 1 + 1;
                    if (r < SliceCount) {
                        SheetRightPageIndex = r;
                    } else {
                        SheetRightPageIndex = -1;
                    }
                }
            }
        } else {
            // In the other direction the layout is mirrored: sheet 0 puts index 0 on the left, and
            // the lower index of each pair goes on the right. The autoPlayRepeat wrap is not
            // applied on this side.
            if (sheet == 0) {
                SheetLeftPageIndex = 0;
                SheetRightPageIndex = -1;
            } else {
                int r = sheet * 2 - 1;
                if (r < SliceCount) {
                    SheetRightPageIndex = r;
                } else {
                    SheetRightPageIndex = -1;
                }
                r = sheet * 2 - 1 + 1;
                if (r < SliceCount) {
                    SheetLeftPageIndex = r;
                } else {
                    SheetLeftPageIndex = -1;
                }
            }
        }
        Log.d("play", "sheetToIndex: sheet=" + sheet + "  SheetLeftPageIndex=" + SheetLeftPageIndex + "  SheetRightPageIndex=" + SheetRightPageIndex);
    }

    /**
     * 取得右側單頁頁面，如果頁面是空頁的話，回傳透明空白頁
     */
    public MotherBoard getRightPage() {
        // -1 marks an empty side and returns the shared transparent page. Any other value must be
        // a valid index into ProcedureSliceList.
        if (SheetRightPageIndex != -1)
            return ProcedureSliceList.get(SheetRightPageIndex).motherboard;
        else
            return TransparentMotherBoard;
    }

    /**
     * 取得左側單頁頁面，如果頁面是空頁的話，回傳透明空白頁
     */
    public MotherBoard getLeftPage() {
        if (SheetLeftPageIndex != -1) {
            return ProcedureSliceList.get(SheetLeftPageIndex).motherboard;

        } else
            return TransparentMotherBoard;
    }

    /**
     * The transparent page is a 100x100 placeholder, then rescaled to half the container width,
     * which is one side of a double spread.
     */
    public void initialTransparentMotherBoard() {
        TransparentMotherBoard = new MotherBoard(activity);
        TransparentMotherBoard.setTag("nullPage");

        TransparentMotherBoard.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TransparentMotherBoard.layoutParams.leftMargin = 0;
        TransparentMotherBoard.layoutParams.topMargin = 0;
        TransparentMotherBoard.layoutParams.width = 100;
        TransparentMotherBoard.layoutParams.height = 100;

        TransparentMotherBoard.originX = 0;
        TransparentMotherBoard.originY = 0;
        TransparentMotherBoard.originW = 100;
        TransparentMotherBoard.originH = 100;
        TransparentMotherBoard.setLayoutParams(TransparentMotherBoard.layoutParams);
        TransparentMotherBoard.reScaling(motherBoardContainer.getContainWidth() / 2, motherBoardContainer.getContainHeight());
    }

    public void reScalingTransparentMotherBoard(int w, int h) {
        if (TransparentMotherBoard != null) {
            TransparentMotherBoard.reScaling(w, h);
        }
    }

    /**
     * 依據所選的頁次載入頁面或空白頁
     */
    public void loadAndAddSheetPage(int sheet) {
        Log.d("play", "loadAndAddSheetPage");
        // SheetLeftPageIndex and SheetRightPageIndex must be set before anything below reads them;
        // every branch here depends on them.
        sheetToIndex(sheet);
        motherBoardContainer.removeLeftPage();//將原本的左右頁移除
        motherBoardContainer.removeRightPage();
        if (SheetLeftPageIndex >= 0) {
            Log.d("DEV", "loadAndAddSheetPage left " + SheetLeftPageIndex);
            MotherBoard mb = loadPage(SheetLeftPageIndex);
            motherBoardContainer.addLeftPage(mb);
        } else {
            // The transparent page is created lazily and only once, then reused for any empty
            // side. Its trial watermark is set up only at creation.
            if (TransparentMotherBoard == null) {
                initialTransparentMotherBoard();

                // WatermarkType is dereferenced here without a null check, so it must be set
                // before the first empty page is shown while CheckExpireDay is 2.
                if (GlobalSetting.CheckExpireDay == 2 && WatermarkType.equals("TKB")) {//判斷是否需顯示試用期浮水印
                    TransparentMotherBoard.setCenterWaterMark();
                }

            }

            //檢查是否有父層
            if (TransparentMotherBoard.getParent() != null)
                ((RelativeLayout) TransparentMotherBoard.getParent()).removeView(TransparentMotherBoard);

            Log.d("DEV", "loadAndAddSheetPage left null page");
            motherBoardContainer.addLeftPage(TransparentMotherBoard);

            // An empty color string, or one that Color.parseColor rejects, falls back to the
            // default background image, scaled to the transparent page's current layout size.
            if (Config.bookBackgroundColor.equalsIgnoreCase("")) {
                TransparentMotherBoard.setBackground(
                        new BitmapDrawable(null, getBackground(
                                TransparentMotherBoard.layoutParams.leftMargin,
                                TransparentMotherBoard.layoutParams.topMargin,
                                TransparentMotherBoard.layoutParams.width,
                                TransparentMotherBoard.layoutParams.height
                        ))
                );
            } else {
                try {
                    TransparentMotherBoard.setBackgroundColor(Color.parseColor(Config.bookBackgroundColor));
                } catch (IllegalArgumentException e) {
                    TransparentMotherBoard.setBackground(
                            new BitmapDrawable(null, getBackground(
                                    TransparentMotherBoard.layoutParams.leftMargin,
                                    TransparentMotherBoard.layoutParams.topMargin,
                                    TransparentMotherBoard.layoutParams.width,
                                    TransparentMotherBoard.layoutParams.height
                            ))
                    );
                }
            }
            // The watermark is shown when the transparent page fills the left side and hidden when
            // it fills the right side. Because the same instance serves both sides, the right-side
            // branch runs last and decides the final state.
            if (GlobalSetting.CheckExpireDay == 2 && WatermarkType.equals("TKB")) {//判斷是否需顯示試用期浮水印
                TransparentMotherBoard.showCenterWaterMark();
            }
        }
        if (SheetRightPageIndex >= 0) {
            Log.d("DEV", "loadAndAddSheetPage right " + SheetRightPageIndex);
            MotherBoard mb = loadPage(SheetRightPageIndex);
            motherBoardContainer.addRightPage(mb);
        } else {
            if (TransparentMotherBoard == null) {
                // The right-side path may be the first to need the transparent page. In that case
                // its watermark is never set up, because only the left-side path calls
                // setCenterWaterMark.
                initialTransparentMotherBoard();
            }

            //檢查是否有父層
            if (TransparentMotherBoard.getParent() != null)
                ((RelativeLayout) TransparentMotherBoard.getParent()).removeView(TransparentMotherBoard);

            Log.d("DEV", "loadAndAddSheetPage right null page");
            motherBoardContainer.addRightPage(TransparentMotherBoard);
            if (Config.bookBackgroundColor.equalsIgnoreCase("")) {
                TransparentMotherBoard.setBackground(
                        new BitmapDrawable(null, getBackground(
                                TransparentMotherBoard.layoutParams.leftMargin,
                                TransparentMotherBoard.layoutParams.topMargin,
                                TransparentMotherBoard.layoutParams.width,
                                TransparentMotherBoard.layoutParams.height
                        ))
                );
            } else {
                try {
                    TransparentMotherBoard.setBackgroundColor(Color.parseColor(Config.bookBackgroundColor));
                } catch (IllegalArgumentException e) {
                    TransparentMotherBoard.setBackground(
                            new BitmapDrawable(null, getBackground(
                                    TransparentMotherBoard.layoutParams.leftMargin,
                                    TransparentMotherBoard.layoutParams.topMargin,
                                    TransparentMotherBoard.layoutParams.width,
                                    TransparentMotherBoard.layoutParams.height
                            ))
                    );
                }
            }
            if (GlobalSetting.CheckExpireDay == 2 && WatermarkType.equals("TKB")) {//判斷是否需顯示試用期浮水印
                TransparentMotherBoard.hideCenterWaterMark();
            }
        }
        Log.d("play", "end loadAndAddSheetPage");

    }

    /**
     * 依據所選的頁次載入頁面
     */
    public void loadSheetPage(int sheet) {
        // Loads the pages for the sheet without adding them to the container or touching the
        // transparent page.
        sheetToIndex(sheet);
        if (SheetLeftPageIndex >= 0) {
            Log.d("DEV", "loadPage " + SheetLeftPageIndex);
            loadPage(SheetLeftPageIndex);
        }
        if (SheetRightPageIndex >= 0) {
            Log.d("DEV", "loadPage " + SheetRightPageIndex);
            loadPage(SheetRightPageIndex);
        }
    }

}
