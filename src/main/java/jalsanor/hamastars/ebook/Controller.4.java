package jalsanor.hamastars.ebook;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ViewFlipper;
import java.util.List;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.ToastMsg;

public class Controller {
public int SliceCount;
public List<GeneralProcedureSlice> ProcedureSliceList;  //將procedure的切片都丟進去list，可用slice index讀到他
public int CurrentSlice = 0;		//現在play到哪張投影片
public MotherBoardContainer motherBoardContainer;
public int CurrentSheet = 0;
public PageTurnEffrect pageTurnEffrect;
public boolean hasPatch = false;		//目前是否有patch
private Context activity;
public GlobalSetting.PlayMode playMode;
public int SheetLeftPageIndex;
public int SheetRightPageIndex;
String DEV = "Controller";
public boolean videoFullscreenMode = false;
Animation.AnimationListener ViewFlipperListener;

/**
 * Runs only while Main.TurnPageEnable is set. Before moving, it uploads the leave record and saves
 * the page's interaction state, except in exam revise mode. In double-page modes, a target already
 * on the current sheet's left or right page is ignored.
 */
public void jumpPage(int sliceID){  //跳到指定投影片
	if(!Main.TurnPageEnable)
		return;
	// When the book has a patch that isn't applied yet, only slices 0 to 2 can be reached. Any
	// higher target shows this dialog and does not move. nextPage applies the same limit when
	// CurrentSlice is 2 or more.
	if(sliceID > 2 && !Main.controller.hasPatch && Main.main.indexXmlPaser.isPatch){
		AlertDialog.Builder adb=new AlertDialog.Builder(activity);
		adb.setMessage("欲觀看完整內容，請先完成教材補充流程");
		adb.setNeutralButton("確定", null);
		adb.setPositiveButton("觀看教學影片", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				Intent i;
                try {
                    // If no installed app can open the link, startActivity throws. The toast
                    // reports that instead of letting the exception end the dialog callback.
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/tutorial"));
                    activity.startActivity(i);
                } catch (Exception e) {
                    new ToastMsg(activity, "沒有對應的程式可開啟");
                }
			}

		});
		adb.show();
		return;
	}
	// Leave and state records are written before the range check below. So they are still sent
	// when the target turns out to be out of range or already shown.
	this.upLoadBooksLeaveTinCan();
	if(GroupExamHandle.isExamReviseMode()==false){
		this.recordCurrentPageInteractionObjectStatus(); //紀錄上一頁的答題等互動物件狀態
	}
	if((sliceID>=0) && (sliceID<this.SliceCount)&&this.SliceCount!=this.CurrentSlice){  //點目錄時，就算已經在該頁，也還是會跳
        if (this.playMode == GlobalSetting.PlayMode.doublePage || this.playMode == GlobalSetting.PlayMode.doublePageExam) {
            // Refreshes SheetLeftPageIndex and SheetRightPageIndex from CurrentSheet before
            // comparing them with the target.
            this.sheetToIndex(CurrentSheet);
            if ((sliceID == SheetLeftPageIndex) || (sliceID == SheetRightPageIndex))
                return;
        }
		//for screenBroadcastObserve
		if(Config.screenSynchronousEnable && (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState== GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
			// The broadcast goes out before CurrentSlice changes. It carries the target index, not
			// the old page.
			this.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageJumpPage, String.valueOf(sliceID));
		}
		this.videoFullscreenMode = false; // 取消影片全螢幕模式旗標

		Log.i(DEV, "jumpPage to: " + sliceID + "   CurrentSlice: " + CurrentSlice);
		// CurrentSlice must be set before jumpPageReset and onPageIndexChange, which redraw for
		// the new page.
		this.CurrentSlice = sliceID;

		this.motherBoardContainer.jumpPageReset();
		this.onPageIndexChange();
		if(!Config.turnPageKeepScaleEnable)
			this.motherBoardContainer.reStore();
		if(Config.PageTurnEffectSmooth) {
            ((ViewFlipper)this.motherBoardContainer).setOutAnimation(AlphaHideAnimation(450));
            ((ViewFlipper)this.motherBoardContainer).setInAnimation(AlphaShowAnimation(450));
            ((ViewFlipper)this.motherBoardContainer).getInAnimation().setAnimationListener(this.ViewFlipperListener);
            ((ViewFlipper)this.motherBoardContainer).showNext();
        }
		this.releaseVideo();
		this.releaseOrRestoreWhiteBoardObject();
		if(Config.showPageTurnEffect)
			this.pageTurnEffrect.drawBlack();

		// Action code 3 marks a jump. nextPage uses 1 and prevPage uses 2.
		this.upLoadBooksReadTinCan(3, this.CurrentSlice);	//紀錄跳到某頁
	}
}

/**
 * Jumps to the first slice whose sliceIdentifier matches. When none matches, it just turns to the
 * next page. A null identifier matches nothing.
 */
public void jumpPageBySliceIdentifier(String identifier) {
	int sliceIndex = -1;

	for(int i = 0; i < ProcedureSliceList.size(); i++) {
		if(ProcedureSliceList.get(i).sliceIdentifier.equals(identifier)) {
			sliceIndex = i;
			Log.d("LimitedRangeObject", "jump to page " + i);
			break;
		}
	}

	if(sliceIndex != -1) {
		jumpPage(sliceIndex);
	} else {
		nextPage();
	}
}

/**
 * Chooses a normal forward turn when sliceID is the page that turn would reach anyway, and a jump
 * otherwise. On the last slice, asking for SliceCount - 1 goes through nextPage, which then shows
 * the last-page toast.
 */
public void nextPage(int sliceID){  //跳到指定投影片
	boolean canJumpPage = false;

    if(this.CurrentSlice+1 < this.SliceCount) {
        if (this.playMode == GlobalSetting.PlayMode.doublePage || this.playMode == GlobalSetting.PlayMode.doublePageExam) {
            int rightSliceIndex = CurrentSlice + 2 < this.SliceCount ? CurrentSlice + 2 : CurrentSlice + 1;
            int leftSliceIndex = rightSliceIndex % 2 == 0 ? rightSliceIndex - 1 : rightSliceIndex++;
            if ((sliceID == leftSliceIndex) || (sliceID == rightSliceIndex))
                canJumpPage = true;
        }
        else {
            // Single-page mode compares with CurrentSlice + 1 even though nextPage() moves to the
            // next visible page. A hidden next page therefore still leads to nextPage.
            if(sliceID == CurrentSlice + 1) {
                canJumpPage = true;
            }
        }
    } else {
    	if(sliceID == this.SliceCount - 1) {
            canJumpPage = true;
		}
	}

	if(canJumpPage == true) {
		nextPage();
	} else {
		jumpPage(sliceID);
	}
}

/**
 * Checks Config.initialPlayMode, not the current playMode. In double-page layouts the turn is
 * refused when either page on the sheet disables swiping forward. Index values outside the list
 * leave that side unchecked.
 */
public void nextPageWithCustomBehavior() {
	if (Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam) {
		GeneralProcedureSlice leftSlice = null;
		if (this.SheetLeftPageIndex >= 0 && this.SheetLeftPageIndex < ProcedureSliceList.size()) {
			leftSlice = this.ProcedureSliceList.get(this.SheetLeftPageIndex);
		}

		GeneralProcedureSlice rightSlice = null;
		if (this.SheetRightPageIndex >= 0 && this.SheetRightPageIndex < ProcedureSliceList.size()) {
			rightSlice = this.ProcedureSliceList.get(this.SheetRightPageIndex);
		}

		boolean enable = true;
		if (leftSlice != null) {
			if (leftSlice.SwipeToNextSliceEnable == false) {
				enable = false;
			}
		}
		if (rightSlice != null ) {
			if (rightSlice.SwipeToNextSliceEnable == false) {
				enable = false;
			}
		}

		if (enable) {
			this.nextPage();
		} else {
			Log.d(DEV, "Disable to next page on double page mode.");
		}
	} else {
		// Assumes CurrentSlice is a valid index. An empty list throws here.
		GeneralProcedureSlice sliceObj = this.ProcedureSliceList.get(this.CurrentSlice);
		if (sliceObj.SwipeToNextSliceEnable == true) {
			this.nextPage();
		} else {
			Log.d(DEV, "Disable to next page on single page mode.");
		}
	}
}

/**
 * Order of checks: fullscreen video, a running flip animation, the global turn flag, then the
 * patch limit. Any of them ends the call with no state change and no records.
 */
public void nextPage(){
    DebugMessage.informationLog(DEV,"nextPage", "currentSlice=" + CurrentSlice);
	int currentSlice=this.CurrentSlice;
	// do nothing to interrupt
	if(this.videoFullscreenMode == true) {
		return;
	}

	if (Config.showPageTurnEffect && pageTurnEffrect.isFliping()) {
        return;
	}

    if(!Main.TurnPageEnable)
    	return;

    if(CurrentSlice+1>2 && !Main.controller.hasPatch && Main.main.indexXmlPaser.isPatch){		//購物前後翻頁限制
    	AlertDialog.Builder adb=new AlertDialog.Builder(activity);
    	adb.setMessage("欲觀看完整內容，請先完成教材補充流程");
    	adb.setNeutralButton("確定", null);
		adb.setPositiveButton("觀看教學影片", new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which)
			{
				Intent i;
                try {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://video.example/tutorial"));
                    activity.startActivity(i);
                } catch (Exception e) {
                    new ToastMsg(activity, "沒有對應的程式可開啟");
                }
			}

		});
		adb.show();
		return;
	}
	if(this.playMode == GlobalSetting.PlayMode.doublePage || this.playMode == GlobalSetting.PlayMode.doublePageExam){
		if(CurrentSlice +1 < SliceCount){
			this.upLoadBooksLeaveTinCan();
			if(GroupExamHandle.isExamReviseMode()==false){
				this.recordCurrentPageInteractionObjectStatus(); //紀錄上一頁的答題等互動物件狀態
			}
			if(Config.turnPageKeepScaleEnable==false)
				this.motherBoardContainer.reStore();
			else
				Main.ScrollView.moveToLeft_Top();
			// Double-page mode moves two slices at a time. Example: CurrentSlice 3 with SliceCount
			// 10 becomes 5, and reads are recorded for 4 and 5. From 8, 8 + 2 >= 10, so it moves
			// one step to 9 and records only 9.
			if(CurrentSlice + 2 >= SliceCount){
				CurrentSlice = CurrentSlice + 1;
				this.upLoadBooksReadTinCan(1, CurrentSlice); //紀錄進入某頁
			}

			else{
				CurrentSlice = CurrentSlice + 2;
				this.upLoadBooksReadTinCan(1, CurrentSlice-1); //紀錄進入某頁
				this.upLoadBooksReadTinCan(1, CurrentSlice); 
			}
			//for screenBroadcastObserve
			if(Config.screenSynchronousEnable  && (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState== GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
				this.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage, String.valueOf(CurrentSlice));
			}
			Log.d("play", "Page CurrentSlice = " + CurrentSlice + "  SliceCount = " + SliceCount);	
			// The turn animation is used only at scale 1.0. A zoomed view falls back to the
			// ViewFlipper path or a plain redraw.
			if(Config.showPageTurnEffect && motherBoardContainer.getScaleRatio() == 1.0){
				if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
					this.onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
				} else {
					this.onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
				}
			}
			else {
				// If the new slice still maps to the current sheet, the page is treated as the
				// last one and only the toast is shown. CurrentSlice has already moved and the
				// read records were already sent by then.
				if(CurrentSheet == this.sheetCalculate(CurrentSlice)){
					new ToastMsg(activity, Config.StringsDic.get("lastPageAlert"));
				}
				else{
					if(Config.PageTurnEffectSmooth){
						this.onPageIndexChange();
						((ViewFlipper)this.motherBoardContainer).setOutAnimation(outToLeftAnimation(450));
						((ViewFlipper)this.motherBoardContainer).setInAnimation(inFromRightAnimation(450));
						((ViewFlipper)this.motherBoardContainer).showNext();
					}
					else {
						this.onPageIndexChange();
					}
				}
			}
		}
		else {
            new ToastMsg(activity, Config.StringsDic.get("lastPageAlert"));
		}
	}
	else{
		// Single-page mode skips hidden slices. A result of -1 or SliceCount or more means no
		// later visible page, which shows the last-page toast.
		int next=this.getVisibleNextPage(CurrentSlice);
		if (next<this.SliceCount&&next!=-1){
			this.upLoadBooksLeaveTinCan();
			if(GroupExamHandle.isExamReviseMode()==false){
				this.recordCurrentPageInteractionObjectStatus(); //紀錄上一頁的答題等互動物件狀態
			}
			if(Config.turnPageKeepScaleEnable==false)
				this.motherBoardContainer.reStore();
			else
				Main.ScrollView.moveToLeft_Top();
			CurrentSlice = next;

			//for screenBroadcastObserve
			if(Config.screenSynchronousEnable && (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender ||GlobalSetting.screenSynObserveState== GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
				this.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageNextPage, String.valueOf(CurrentSlice));
			}

			if(Config.showPageTurnEffect && motherBoardContainer.getScaleRatio() == 1.0){
                Log.d("play", "Config.showPageTurnEffect");
                if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
					this.onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
					Log.d("play", "PageTurnSide.rightToLeft  CurrentSlice = " + CurrentSlice);
				} else {
					this.onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
				}
			}
			else if(Config.PageTurnEffectSmooth){
				this.onPageIndexChange();
				((ViewFlipper)this.motherBoardContainer).setOutAnimation(outToLeftAnimation(450));
				((ViewFlipper)this.motherBoardContainer).setInAnimation(inFromRightAnimation(450));
				((ViewFlipper)this.motherBoardContainer).getInAnimation().setAnimationListener(ViewFlipperListener);
				((ViewFlipper)this.motherBoardContainer).showNext();
			}
			else {
				this.onPageIndexChange();
			}
			// The read is recorded after the redraw here, while the double-page branch records
			// before it.
			this.upLoadBooksReadTinCan(1, CurrentSlice); //紀錄進入某頁
		}
		else {
			new ToastMsg(activity, Config.StringsDic.get("lastPageAlert"));
		}
	}
}

/**
 * Mirrors nextPage(int). Example in double-page mode: CurrentSlice 5 gives 3 and 4, and
 * CurrentSlice 6 also gives 3 and 4. So targets on the previous sheet turn back normally, and
 * other targets jump.
 */
public void prevPage(int sliceID){  //跳到前一個可見頁
	boolean canJumpPage = false;

	if(this.CurrentSlice-1 >= 0) {
		if (this.playMode == GlobalSetting.PlayMode.doublePage || this.playMode == GlobalSetting.PlayMode.doublePageExam) {
			int leftSliceIndex = CurrentSlice - 2 < 0 ? CurrentSlice - 1 : CurrentSlice - 2;
			int rightSliceIndex = leftSliceIndex % 2 == 0 ? leftSliceIndex : leftSliceIndex + 1;
			leftSliceIndex = leftSliceIndex % 2 == 0 ? leftSliceIndex - 1 : leftSliceIndex;
			if ((sliceID == leftSliceIndex) || (sliceID == rightSliceIndex))
				canJumpPage = true;
		}
		else {
			if(sliceID == CurrentSlice - 1) {
				canJumpPage = true;
			}
		}
	} else {
		// At slice 0 there is no previous page. Any other target is jumped to, and asking for 0
		// does nothing.
		if(sliceID != 0) {
			jumpPage(sliceID);
		}
		return;
	}

	if(canJumpPage == true) {
		prevPage();
	} else {
		jumpPage(sliceID);
	}
}

/**
 * Same rule as nextPageWithCustomBehavior, using SwipeToPrevSliceEnable.
 */
public void prevPageWithCustomBehavior() {
	if (Config.initialPlayMode == GlobalSetting.PlayMode.doublePage || Config.initialPlayMode == GlobalSetting.PlayMode.doublePageExam) {
		GeneralProcedureSlice leftSlice = null;
		if (this.SheetLeftPageIndex >= 0 && this.SheetLeftPageIndex < ProcedureSliceList.size()) {
			leftSlice = this.ProcedureSliceList.get(this.SheetLeftPageIndex);
		}

		GeneralProcedureSlice rightSlice = null;
		if (this.SheetRightPageIndex >= 0 && this.SheetRightPageIndex < ProcedureSliceList.size()) {
			rightSlice = this.ProcedureSliceList.get(this.SheetRightPageIndex);
		}

		boolean enable = true;
		if (leftSlice != null) {
			if (leftSlice.SwipeToPrevSliceEnable == false) {
				enable = false;
			}
		}

		if (rightSlice != null) {
			if (rightSlice.SwipeToPrevSliceEnable == false) {
				enable = false;
			}
		}

		if (enable) {
			this.prevPage();
		} else {
			Log.d(DEV, "Disable to previous page on double page mode.");
		}
	} else {
		GeneralProcedureSlice sliceObj = currentProcedureSlice();
		if (sliceObj.SwipeToPrevSliceEnable == true) {
			this.prevPage();
		} else {
			Log.d(DEV, "Disable to previous page on single page mode.");
		}
	}
}

/**
 * Unlike nextPage, this has no patch limit. In the keep-scale case it also doesn't scroll to the
 * top-left.
 */
public void prevPage(){  //跳到前一個可見頁
    DebugMessage.informationLog(DEV,"prevPage", "currentSlice=" + CurrentSlice);
	int currentSlice=this.CurrentSlice;

	// do nothing to interrupt
	if(this.videoFullscreenMode == true) {
		return;
	}

	if (Config.showPageTurnEffect && pageTurnEffrect.isFliping()) {
		return;
	}

    if(!Main.TurnPageEnable)
    	return;

	if(this.playMode == GlobalSetting.PlayMode.doublePage || this.playMode == GlobalSetting.PlayMode.doublePageExam){
		if(CurrentSlice-1>=0){
			this.upLoadBooksLeaveTinCan();
			if(GroupExamHandle.isExamReviseMode()==false)
				this.recordCurrentPageInteractionObjectStatus(); //紀錄上一頁的答題等互動物件狀態
			if(Config.turnPageKeepScaleEnable==false)
				this.motherBoardContainer.reStore();
			// Example: from slice 1, it steps back one to 0 and records 0. From 5, it moves to 3
			// and records 3 and 4.
			if(CurrentSlice -2 < 0) {
				CurrentSlice = CurrentSlice - 1;
				this.upLoadBooksReadTinCan(2, CurrentSlice);
			}
			else {
				CurrentSlice = CurrentSlice - 2;
				this.upLoadBooksReadTinCan(2, CurrentSlice);
				this.upLoadBooksReadTinCan(2, CurrentSlice + 1);
			}
			//for screenBroadcastObserve
			if(Config.screenSynchronousEnable  &&(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
				this.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage, String.valueOf(CurrentSlice));
			}

			if(Config.showPageTurnEffect && motherBoardContainer.getScaleRatio() == 1.0){
				if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
					// Turn sides are the reverse of nextPage, so going back animates in the
					// opposite direction.
					this.onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
				} else {
					this.onDoublePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
				}
			}
			else {
				// If the sheet didn't change, this is the first page. The firstPageAlert string is
				// used when present, with the built-in text as a fallback.
				if(CurrentSheet==this.sheetCalculate(CurrentSlice)) {
					new ToastMsg(activity, Config.StringsDic.containsKey("firstPageAlert") ? Config.StringsDic.get("firstPageAlert") : "此頁為第一頁");	//若沒有firstPage字串的templet則顯示原文
				}
				else{
					if(Config.PageTurnEffectSmooth){
						this.onPageIndexChange();
						((ViewFlipper)this.motherBoardContainer).setOutAnimation(outToRightAnimation(450));
						((ViewFlipper)this.motherBoardContainer).setInAnimation(inFromLeftAnimation(450));
						((ViewFlipper)this.motherBoardContainer).showNext();
					}
					else {
						this.onPageIndexChange();
					}
				}
			}
		}
		else {
			new ToastMsg(activity, Config.StringsDic.containsKey("firstPageAlert") ? Config.StringsDic.get("firstPageAlert") : "此頁為第一頁");	 //若沒有firstPage字串的templet則顯示原文
		}
	}
	else{
		// A negative result means no earlier visible slice, which shows the first-page toast.
		int prev=this.getVisiblePreviousPage(CurrentSlice);
		if (prev>=0){
            this.upLoadBooksLeaveTinCan();
			if(GroupExamHandle.isExamReviseMode()==false)
				this.recordCurrentPageInteractionObjectStatus(); //紀錄上一頁的答題等互動物件狀態
			if(Config.turnPageKeepScaleEnable==false) {
				this.motherBoardContainer.reStore();
			}
			CurrentSlice = prev;
			//for screenBroadcastObserve
			if(Config.screenSynchronousEnable && (GlobalSetting.screenSynState== GlobalSetting.ScreenSynState.screenSynStateSender|| GlobalSetting.screenSynObserveState== GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)){
				this.sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessagePrevPage, String.valueOf(CurrentSlice));
			}

			if(Config.showPageTurnEffect && motherBoardContainer.getScaleRatio() == 1.0){
				if(Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
					this.onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.leftToRight);
				} else {
					this.onSinglePageIndexChangeWithTurnEffrect(GlobalSetting.PageTurnSide.rightToLeft);
				}
			}
			else if(Config.PageTurnEffectSmooth) {
				this.onPageIndexChange();
				((ViewFlipper)this.motherBoardContainer).setOutAnimation(outToRightAnimation(450));
				((ViewFlipper)this.motherBoardContainer).setInAnimation(inFromLeftAnimation(450));
				((ViewFlipper)this.motherBoardContainer).getInAnimation().setAnimationListener(ViewFlipperListener);
				((ViewFlipper)this.motherBoardContainer).showPrevious();
			}
			else {
				this.onPageIndexChange();
			}
			this.upLoadBooksReadTinCan(2, CurrentSlice); //紀錄回到某頁
		}
		else {
			new ToastMsg(activity, Config.StringsDic.containsKey("firstPageAlert") ? Config.StringsDic.get("firstPageAlert") : "此頁為第一頁");	//若沒有firstPage字串的templet則顯示原文
		}
	}
}
}
