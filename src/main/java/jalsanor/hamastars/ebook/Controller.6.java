package jalsanor.hamastars.ebook;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.Record.WrongQuestionView;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class Controller {
  String DEV = "Controller";
  public int CurrentSlice = 0;
  public int SliceCount;
  public int CurrentSheet = 0;
  public int SheetLeftPageIndex;
  public int SheetRightPageIndex;

  public List<GeneralProcedureSlice> ProcedureSliceList;
  public WrongQuestionView wrongQuestionView;
  public ExamRevisedView examRevisedView = null;
  public CountingDownLayout countingDownLayout = null;
  public HashMap<String, View> thumbnailView;

  public MotherBoardContainer motherBoardContainer;

  public GlobalSetting.PlayState playState;
  public PageTurnEffrect pageTurnEffrect;
  public ButtonController buttonController = null;
  public ImageCache imageCache;

  public void ReleaseAllPage() {
    try {
      Log.d(DEV, "ReleaseAllPage");
      // A slice that throws while releasing stops the loop, and the remaining slices are left
      // unreleased.
      for (int i = 0; i < ProcedureSliceList.size(); i++) {
        ProcedureSliceList.get(i).release();
      }
    } catch (Exception e) {
    }
  }

  public void FinishAllList() {
    try {
      Log.d(DEV, "FinishAllList");
      for (int i = 0; i < ProcedureSliceList.size(); i++) {
        ProcedureSliceList.get(i).clearAllList();
        ProcedureSliceList.get(i).releaseAllList();
      }
      // After FinishAllList, ProcedureSliceList and thumbnailView are null. Any later call that
      // uses them throws a NullPointerException.
      ProcedureSliceList.clear();
      ProcedureSliceList = null;

      if (wrongQuestionView != null) {
        wrongQuestionView.release();
      }
      wrongQuestionView = null;

      if (examRevisedView != null) {
        examRevisedView.release();
      }
      examRevisedView = null;

      countingDownLayout = null;
      // Only thumbnails that are RelativeLayouts have their children removed. Other view types are
      // skipped by the ClassCastException catch.
      for (View view : thumbnailView.values()) {
        try {
          ((RelativeLayout) view).removeAllViews();
        } catch (ClassCastException e) {
        }
      }
      thumbnailView.clear();
      thumbnailView = null;

    } catch (Exception e) {
      Log.e(DEV, "Exception: " + e.toString());
    }
  }

  public void onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide side) {
    // Only a change of sheet runs the flip animation. If the target slice is still on the current
    // sheet, the page index is updated directly without an effect.
    if (CurrentSheet != sheetCalculate(CurrentSlice)) {
      // Buttons are disabled before the snapshots are taken, so a second tap cannot start another
      // flip while this one is being set up.
      buttonController.setEnableButton(false);
      Bitmap oldPage;
      Bitmap oldOtherPage;
      Bitmap newPage;
      Bitmap newOtherPage;
      if (side == GlobalSetting.PageTurnSide.rightToLeft) {
        // The old pages must be captured before sheetToIndex moves the sheet. After that call,
        // getRightPage and getLeftPage return the new sheet's pages.
        oldPage = loadBitmapFromView(getRightPage());
        oldOtherPage = loadBitmapFromView(getLeftPage());
        if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
          // Which neighbouring sheet a right-to-left swipe opens depends on the book's turn side.
          // TurnLeft advances the sheet and TurnRight goes back.
          sheetToIndex(CurrentSheet + 1);
        } else {
          sheetToIndex(CurrentSheet - 1);
        }
        releaseVideo();
        releaseOrRestoreWhiteBoardObject();
        newPage = loadBitmapFromView(getLeftPage());
        newOtherPage = loadBitmapFromView(getRightPage());
        // An index of -1 means the sheet has no right page, so the container drops it instead of
        // showing the old content.
        if (SheetRightPageIndex == -1) {
          motherBoardContainer.removeRightPage();
        }
      } else {
        // These logs use the literal tag "DEV", not the DEV field, so they do not appear under the
        // Controller tag.
        Log.d("DEV", "loadBitmapFromView Page " + SheetLeftPageIndex);
        oldPage = loadBitmapFromView(getLeftPage());
        Log.d("DEV", "loadBitmapFromView Page " + SheetRightPageIndex);
        oldOtherPage = loadBitmapFromView(getRightPage());
        if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
          sheetToIndex(CurrentSheet - 1);
        } else {
          sheetToIndex(CurrentSheet + 1);
        }
        releaseVideo();
        Log.d("DEV", "loadBitmapFromView Page " + SheetRightPageIndex);
        newPage = loadBitmapFromView(getRightPage());
        Log.d("DEV", "loadBitmapFromView Page " + SheetLeftPageIndex);
        newOtherPage = loadBitmapFromView(getLeftPage());
        // An index of -1 means the sheet has no left page at this end of the book.
        if (SheetLeftPageIndex == -1) {
          motherBoardContainer.removeLeftPage();
        }
      }

      // The live pages are hidden while the bitmap animation plays over them. The flip effect is
      // responsible for making them visible again.
      motherBoardContainer.setPageVisibility(View.INVISIBLE);
      pageTurnEffrect.setTurnPageImage(oldPage, oldOtherPage, newPage, newOtherPage);
      pageTurnEffrect.flipping = true;
      pageTurnEffrect.side = side;
      pageTurnEffrect.flip(true);
    } else {
      onPageIndexChange();
    }
  }

  //翻页效果

  /**
   * 单页模式下翻页效果
   * @param side 滑动方向
   *
   */
  public void onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide side) {
    // 关闭按钮，以免快速按动按钮点击翻页效果冲突
    buttonController.setEnableButton(false);
    //关闭视频和音频
    releaseVideo();
    // Video and whiteboard objects are released before the snapshots are taken, so the captured
    // bitmaps match the page state after release.
    releaseOrRestoreWhiteBoardObject();

    Bitmap oldPageHalf = null;
    Bitmap oldPageOtherHalf = null;
    Bitmap newPageHalf = null;
    Bitmap newPageOtherHalf = null;

    if (side == GlobalSetting.PageTurnSide.rightToLeft) {
      int VsiblePreviousPage;
      if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
        // With TurnLeft, a right-to-left swipe comes from the previous visible slice. If there is
        // none, the previous index is used. At slice 0 this gives -1.
        VsiblePreviousPage = getVisiblePreviousPage(CurrentSlice);
        if (VsiblePreviousPage == -1) {
          VsiblePreviousPage = CurrentSlice - 1;
        }
      } else {
        // With TurnRight, the same swipe comes from the next visible slice. If there is none, the
        // current slice is used.
        VsiblePreviousPage = getVisibleNextPage(CurrentSlice);
        if (VsiblePreviousPage == -1) {
          VsiblePreviousPage = CurrentSlice;
        }
      }
      // During repeating auto-play, an index of -1 wraps to the last slice. For example, with
      // SliceCount 10 it becomes 9. Outside this mode, -1 would reach ProcedureSliceList.get and
      // throw.
      if (Config.autoPlayRepeat && playState == GlobalSetting.PlayState.play) {
        if (VsiblePreviousPage == -1) {
          VsiblePreviousPage = SliceCount - 1;
        }
      }
      // 获取翻页前页面
      Bitmap oldPage;
      // With flipPageUsingRatio set, the snapshot is taken at Config.flipPageRatio instead of full
      // size, which reduces bitmap memory during the flip.
      if (Config.flipPageUsingRatio) {
        oldPage = loadBitmapFromView(
            ProcedureSliceList.get(VsiblePreviousPage).motherboard,
            Config.flipPageRatio);
      } else {
        oldPage = loadBitmapFromView(
            ProcedureSliceList.get(VsiblePreviousPage).motherboard);
      }

      if (oldPage != null) {
        try {
          // A cover page, which is the first slice for TurnLeft and the last slice for TurnRight,
          // fills only half the container. It is scaled into one half instead of being split. For
          // example, a 1200-wide container with a 1200-wide snapshot gives an x scale of 600 /
          // 1200 = 0.5.
          if (Config.singlePageHalfPage && ((Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft
              && VsiblePreviousPage == 0) ||
              (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnRight
                  && VsiblePreviousPage == SliceCount - 1))) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) motherBoardContainer.getWidth() / 2 / oldPage.getWidth(),
                (float) motherBoardContainer.getHeight() / oldPage.getHeight());
            oldPageHalf = Bitmap.createBitmap(oldPage, 0, 0, oldPage.getWidth(),
                oldPage.getHeight(), matrix, true);
          } else {
            // 截取右半页
            oldPageHalf = Bitmap.createBitmap(oldPage, oldPage.getWidth()
                / 2, 0, oldPage.getWidth() / 2, oldPage.getHeight());
            // 截取左半页
            oldPageOtherHalf = Bitmap.createBitmap(oldPage, 0, 0, oldPage.getWidth()
                / 2, oldPage.getHeight());
          }
        } catch (OutOfMemoryError e) {
          // If the allocation fails, the cache is released and the halves that were not created
          // stay null. The flip still runs with whichever halves exist.
          Log.d("onLowMemory", "ReleaseCachedImage");
          imageCache.releaseMemory();
        }
      }

      Log.d("DEV", "loadBitmapFromView Page " + CurrentSlice);
      // 获取翻页后页面
      Bitmap newPage;
      if (Config.flipPageUsingRatio) {
        newPage = loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard,
            Config.flipPageRatio);
      } else {
        newPage = loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard);
      }
      if (newPage != null) {
        try {
          // The cover test for the new page is the mirror of the test above. A TurnLeft book ends
          // on its last slice and a TurnRight book ends on slice 0.
          if (Config.singlePageHalfPage && ((Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft
              && CurrentSlice == SliceCount - 1) ||
              (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnRight
                  && CurrentSlice == 0))) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) motherBoardContainer.getWidth() / 2 / newPage.getWidth(),
                (float) motherBoardContainer.getHeight() / newPage.getHeight());
            newPageHalf = Bitmap.createBitmap(newPage, 0, 0, newPage.getWidth(),
                newPage.getHeight(), matrix, true);
          } else {
            // 截取左半页
            newPageHalf = Bitmap.createBitmap(newPage, 0, 0,
                newPage.getWidth() / 2, newPage.getHeight());
            // 截取右半页
            newPageOtherHalf = Bitmap.createBitmap(newPage, newPage.getWidth()
                / 2, 0, newPage.getWidth() / 2, newPage.getHeight());
          }
        } catch (OutOfMemoryError e) {
          Log.d("onLowMemory", "ReleaseCachedImage");
          imageCache.releaseMemory();
        }
      }

    } else {
      int VsiblePreviousPage;
      if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
        VsiblePreviousPage = getVisibleNextPage(CurrentSlice);
        // For a left-to-right swipe the roles swap. TurnLeft comes from the next visible slice and
        // TurnRight comes from the previous one, with the same fallbacks as the other branch.
        if (VsiblePreviousPage == -1) {
          VsiblePreviousPage = CurrentSlice;
        }
      } else {
        VsiblePreviousPage = getVisiblePreviousPage(CurrentSlice);
        if (VsiblePreviousPage == -1) {
          VsiblePreviousPage = CurrentSlice - 1;
        }
      }

      // In this direction there is no auto-play wrap. If the fallback gives -1,
      // ProcedureSliceList.get will throw.
      Log.d("DEV", "loadBitmapFromView Page " + VsiblePreviousPage);

      // 获取翻页前页面
      Bitmap oldPage;
      if (Config.flipPageUsingRatio) {
        oldPage = loadBitmapFromView(
            ProcedureSliceList.get(VsiblePreviousPage).motherboard,
            Config.flipPageRatio);
      } else {
        oldPage = loadBitmapFromView(
            ProcedureSliceList.get(VsiblePreviousPage).motherboard);
      }
      if (oldPage != null) {
        try {
          // Here the old page's cover check uses the opposite ends from the right-to-left branch,
          // because the swipe runs the other way.
          if (Config.singlePageHalfPage && ((Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft
              && VsiblePreviousPage == SliceCount - 1) ||
              (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnRight
                  && VsiblePreviousPage == 0))) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) motherBoardContainer.getWidth() / 2 / oldPage.getWidth(),
                (float) motherBoardContainer.getHeight() / oldPage.getHeight());
            oldPageHalf = Bitmap.createBitmap(oldPage, 0, 0, oldPage.getWidth(),
                oldPage.getHeight(), matrix, true);
          } else {
            // 截取左半页
            oldPageHalf = Bitmap.createBitmap(oldPage, 0, 0,
                oldPage.getWidth() / 2, oldPage.getHeight());
            // 截取右半页
            oldPageOtherHalf = Bitmap.createBitmap(oldPage, oldPage.getWidth()
                / 2, 0, oldPage.getWidth() / 2, oldPage.getHeight());
          }
        } catch (OutOfMemoryError e) {
          Log.d("onLowMemory", "ReleaseCachedImage");
          imageCache.releaseMemory();
        }
      }

      Log.d("DEV", "loadBitmapFromView Page " + CurrentSlice);
      // 获取翻页后页面
      Bitmap newPage;
      if (Config.flipPageUsingRatio) {
        newPage = loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard,
            Config.flipPageRatio);
      } else {
        newPage = loadBitmapFromView(ProcedureSliceList.get(CurrentSlice).motherboard);
      }
      if (newPage != null) {
        try {
          if (Config.singlePageHalfPage && ((Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft
              && CurrentSlice == 0) ||
              (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnRight
                  && CurrentSlice == SliceCount - 1))) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) motherBoardContainer.getWidth() / 2 / newPage.getWidth(),
                (float) motherBoardContainer.getHeight() / newPage.getHeight());
            newPageHalf = Bitmap.createBitmap(newPage, 0, 0, newPage.getWidth(),
                newPage.getHeight(), matrix, true);
          } else {
            // 截取右半页
            newPageHalf = Bitmap.createBitmap(newPage, newPage.getWidth()
                / 2, 0, newPage.getWidth() / 2, newPage.getHeight());
            // 截取左半页
            newPageOtherHalf = Bitmap.createBitmap(newPage, 0, 0, newPage.getWidth()
                / 2, newPage.getHeight());
          }
        } catch (OutOfMemoryError e) {
          Log.d("onLowMemory", "ReleaseCachedImage");
          imageCache.releaseMemory();
        }
      }

    }

    //隐藏板块
    motherBoardContainer.setPageVisibility(View.INVISIBLE);
    // 显示翻页页面
    pageTurnEffrect.setTurnPageImage(oldPageHalf, oldPageOtherHalf, newPageHalf, newPageOtherHalf);
    // 标记正在翻页
    pageTurnEffrect.flipping = true;
    // 设置翻页方向
    pageTurnEffrect.side = side;
    // 开始翻页
    pageTurnEffrect.flip(true);

  }

}
