package jalsanor.hamastars.ebook;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import jalsanor.hamastars.ebook.EventFunction.MediaEventFunction;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.Loader.ChapterMenuAdapter;
import jalsanor.hamastars.ebook.Loader.CommonThread;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.Media.MediaRecorderClass;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.InteractiveProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.Record.RecordOperation;
import jalsanor.hamastars.ebook.SubTitle.SubtitleView;
import jalsanor.hamastars.ebook.Text.RichTextFormatDecoder;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.WhiteBoardObject.AdditionalFileObject;
import jalsanor.hamastars.ebook.database.SellingDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.view.FullScreenView;
import jalsanor.hamastars.ebook.view.ScreenshotView;

public class Controller {

	String DEV = "Controller";

	public GlobalSetting.PlayState playState;
	public int InteractSlice = -1;
	public boolean autoplaybgmusic;

	/**
	 * 電子書原音播放
	 */
	public MediaPlayController mediaPlayController;
	public MediaPlayController additionMusicController;
	public MediaPlayController backgroundMusicController; // BGM
	public MediaEventFunction mediaEventFunction;
	public MediaRecorderClass mediaRecorderClass;
	/**
	 * 任務表中的Slice集合
	 */
	public List<GeneralProcedureSlice> ProcedureSliceList;
	public int CurrentSlice = 0;
	public int CurrentSheet = 0;
	public int SheetLeftPageIndex;
	public int SheetRightPageIndex;
	public int SliceCount;


	/**
	 * 操作錄製的物件
	 */

	public RecordOperation recordOperation;
	public long recordStartTime;
	public String KeyName = "";
	public int totalOperationCount = 0;
	public GlobalSetting.RecordState recordState;
	public GlobalSetting.RecordState recordStateLeft;
	public GlobalSetting.RecordState recordStateRight;

	public ListView chapterMenu = null;
	public ChapterMenuAdapter chapterMenuAdapter = null;
	public SubtitleView subtitleView = null;

	public ButtonController buttonController = null;

	public boolean motherBoardTouchRectEventEnable = false;
	public boolean motherBoardMouseDragDropEventEnable = false;

	public boolean doublePageLeftMotherBoardTouchRectEventEnable = false;
	public boolean doublePageRightMotherBoardTouchRectEventEnable = false;
	public boolean doublePageLeftMotherBoardMouseDragDropEventEnable = false;
	public boolean doublePageRightMotherBoardMouseDragDropEventEnable = false;

	public GlobalSetting.PlayMode playMode;
	public HashMap<Integer, ImageSection> indexOfImageSection;
	public ImageSection imageSection;
	public ImageCache imageCache;

	public MotherBoardContainer motherBoardContainer;
	public FullScreenView fullScreenView;
	public ScreenshotView screenshotView;
	public Timer screenShotTimer;

	/**
	 * Runs on every page turn, in this order: stop what belongs to the old page, record the new
	 * page as read, load the page(s) for the new index, then start the new page. Skipping the
	 * teardown steps leaves the old page's sound, timers, sensor or touch helpers running after
	 * the new page is shown.
	 */
	public void onPageIndexChange() {
		DebugMessage.informationLog(DEV, "onPageIndexChange", "CurrentSlice="+CurrentSlice);
		gravitySensorStop();
		stopAnimation();
		stopAction();
		hideCreateExamBoard();

		if(Config.enableMediaPlayView) {
			additionMusicController.onMediaPlayerViewCloseClick();
		}


		// Stop Additional File Animation
		int pre_i = getVisiblePreviousPage(CurrentSlice);
		int next_i = getVisibleNextPage(CurrentSlice);
		int i = CurrentSlice;
		int[] possibleShowObjectList = new int[] {pre_i, next_i, i, i - 1, i + 1};
		for (int f = 0; f < possibleShowObjectList.length; f++) {
			if(possibleShowObjectList[f]!=-1 &&
					null != indexOfImageSection.get(possibleShowObjectList[f])) {
				ImageSection imageSection = indexOfImageSection.get(possibleShowObjectList[f]);

				if(indexOfImageSection.get(possibleShowObjectList[f])
						.isPlayingAdditionalFileObject){

					if(null != imageSection.whiteBoardObjectList){
						for(int j=0;j<imageSection.whiteBoardObjectList.size();j++){
							Object it = imageSection.whiteBoardObjectList.get(j);
							if(it instanceof AdditionalFileObject){
								((AdditionalFileObject)it).setBackgroundColor(Color.TRANSPARENT);
							}
						}
					}

					imageSection.isPlayingAdditionalFileObject = false;
				}
			}
		}

		/**
		 * 現在頁面 Pause
		 */
		if (Main.hyperLinkObjectWithYoutbePlayer != null) {
			Main.hyperLinkObjectWithYoutbePlayer.pauseYoutubePlayer();
		}
		// The cached section follows CurrentSlice; it is reassigned here before the page-specific
		// steps below run.
		imageSection = indexOfImageSection.get(CurrentSlice);

		if(mediaRecorderClass != null){
			mediaRecorderClass.endRecord();
			mediaRecorderClass = null;
		}

		// 記錄 buttonController 之按鈕狀態
		buttonController.buttonImageControl(null);
		buttonController.setBookStateByToolBarButtonState(null);

		/**
		 * 字幕改變
		 */
		if (Main.hasSubtitle) {
			if (subtitleView.getSubtitleDictionary() != null &&
					subtitleView.getSubtitleDictionary().size() > 0) {
				subtitleView.setSubtitle((String) subtitleView.getSubtitleDictionary().get(CurrentSlice));
			}
		}
		// 翻頁時,更新閱讀過的頁數
		if (Main.bookData != null) {
			// The read list is stored as one comma-separated string of page indices, for example
			// "0,1,2".
			String[] readPageList;
			int[] index = new int[]{-1, -1};
			readPageList = Main.bookData.getReadPage().split(",");

			// String.split always returns at least one element, so this branch is the one taken in
			// practice; an empty stored string yields [""], which matches no index, so new pages
			// are still appended after it.
			if (readPageList != null && readPageList.length != 0) {
				// In double-page modes a sheet shows an odd page with the following even page, and
				// page 0 stands alone. Example: CurrentSlice 4 marks 3 and 4; CurrentSlice 3 marks
				// 3 and 4 when SliceCount > 4, otherwise only 3.
				if (playMode.equals(GlobalSetting.PlayMode.doublePage) || playMode.equals(GlobalSetting.PlayMode.doublePageExam)) {
					if (CurrentSlice % 2 == 0) {
						if (CurrentSlice == 0) {
							index[0] = 0;
						} else {
							index[0] = CurrentSlice - 1;
							index[1] = CurrentSlice;
						}
					} else {
						if (CurrentSlice + 1 < SliceCount) {
							index[0] = CurrentSlice;
							index[1] = CurrentSlice + 1;
						} else {
							index[0] = CurrentSlice;
						}
					}
				} else {
					index[0] = CurrentSlice;
				}


				// An index is appended only when the scan reaches the last entry without a match,
				// so duplicates are not added. Each append also writes the book record to the
				// database.
				for (int l = 0; l < index.length; l++) {
					if (index[l] == -1) {
						continue;
					} else {
						for (int k = 0; k < readPageList.length; k++) {
							if (readPageList[k].equals(Integer.toString(index[l]))) {
								break;
							} else if (k == readPageList.length - 1) {
								Main.bookData.setReadPage(Main.bookData.getReadPage() + "," + Integer.toString(index[l]));
								SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, Main.bookData);
							}
						}
					}
				}
			} else {
				// Same sheet pairing as above, but the read list is replaced instead of appended
				// to.
				if (playMode.equals(GlobalSetting.PlayMode.doublePage) || playMode.equals(GlobalSetting.PlayMode.doublePageExam)) {
					if (CurrentSlice % 2 == 0) {
						if (CurrentSlice == 0) {
							index[0] = 0;
						} else {
							index[0] = CurrentSlice - 1;
							index[1] = CurrentSlice;
						}
					} else {
						if (CurrentSlice + 1 < SliceCount) {
							index[0] = CurrentSlice;
							index[1] = CurrentSlice + 1;
						} else {
							index[0] = CurrentSlice;
						}
					}

					if (index[1] != -1) {
						Main.bookData.setReadPage(Integer.toString(index[0]) + "," + Integer.toString(index[1]));
					} else {
						Main.bookData.setReadPage(Integer.toString(index[0]));
					}
				} else {
					Main.bookData.setReadPage(Integer.toString(CurrentSlice));
				}

				SellingDataOperator.Books.update(GlobalSetting.dataOpenHelper, Main.bookData);
			}
			if (chapterMenu != null) {
				chapterMenuAdapter.notifyDataSetChanged();
			}
		}

		closeMultiDrawingBoard();
		if (screenShotTimer != null) {
			screenShotTimer.cancel();
			screenShotTimer.purge();
			screenShotTimer = null;
		}

		InteractSlice = -1;

		// Pending timers and sounds are cleared before autoExam and the page load, so nothing
		// queued for the old page fires on the new one.
		CommonThread.CancelNextPageTimer();
		/**
		 * 音效地端及非地端播放 STOP
		 */
		mediaPlayController.stopSound();

		additionMusicController.stopSound();


		//頁面輔助TouchRect
		motherBoardTouchRectEventEnable = false;
		//頁面輔助MouseDragDrop
		motherBoardMouseDragDropEventEnable = false;

		//雙頁左側頁面輔助TouchRect
		doublePageLeftMotherBoardTouchRectEventEnable = false;
		//雙頁左側頁面輔助MouseDragDrop
		doublePageLeftMotherBoardMouseDragDropEventEnable = false;
		//雙頁右側頁面輔助TouchRect
		doublePageRightMotherBoardTouchRectEventEnable = false;
		//雙頁右側頁面輔助MouseDragDrop
		doublePageRightMotherBoardMouseDragDropEventEnable = false;

		autoExam();

		/**
		 * 根據不同的 playMode 載入不同個數的 page
		 */
		if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
			Log.d("play", "CurrentSlice=" + CurrentSlice + "  CurrentSheet=" + CurrentSheet
					+ "   sheetCalculate(CurrentSlice)=" + sheetCalculate(CurrentSlice));
			// A sheet is reloaded only when the new slice falls on a different sheet; turning to
			// the other half of the same spread keeps the loaded pages. The neighbouring sheets
			// are preloaded, skipping sheet -1 before the first.
			if (CurrentSheet != sheetCalculate(CurrentSlice)) {
				CurrentSheet = sheetCalculate(CurrentSlice);

				/** 頁面類型決定 */
				loadAndAddSheetPage(CurrentSheet);

				//預載前一張Sheet頁面
				if (CurrentSheet - 1 != -1) {
					loadSheetPage(CurrentSheet - 1);
				}

				//預載後一張Sheet頁面
				loadSheetPage(CurrentSheet + 1);
			}
		} else {
			// With loadCurrentWhiteboardObjectEnable set, the page is added without its whiteboard
			// objects, neighbours are not buffered and onPageIndexChangeStart is not called here,
			// so the start step must then be triggered from elsewhere.
			if (Config.loadCurrentWhiteboardObjectEnable) {
				motherBoardContainer.addPage(loadPageWithoutWBObj(CurrentSlice));
			} else {
				motherBoardContainer.addPage(loadPage(CurrentSlice));
			}
			if (Config.bufferPage > 0 && !Config.loadCurrentWhiteboardObjectEnable) {
				pre_i = getVisiblePreviousPage(CurrentSlice);
				next_i = getVisibleNextPage(CurrentSlice);
				if (pre_i != -1) {
					loadPage(pre_i);
				}
				if (next_i != -1) {
					loadPage(next_i);
				}
			}
		}

		if (!Config.loadCurrentWhiteboardObjectEnable) {
			onPageIndexChangeStart();
		}

	}

	/**
	 * Returns the nearest index below thatPage that is not hidden, or -1 when none exists, because
	 * the loop ends one past index 0. Example: with page 2 hidden, getVisiblePreviousPage(3)
	 * returns 1.
	 */
	private int getVisiblePreviousPage(int thatPage) {
		thatPage--;
		while (thatPage >= 0) {
			if (!Main.bookSettingController.isHiddenPage(thatPage)) {
				break;
			}
			thatPage--;
		}
		return thatPage;
	}

	/**
	 * Returns the nearest index above thatPage that is not hidden, or -1 when the search reaches
	 * SliceCount.
	 */
	private int getVisibleNextPage(int thatPage) {
		thatPage++;
		while (thatPage < SliceCount) {
			if (!Main.bookSettingController.isHiddenPage(thatPage)) {
				break;
			}
			thatPage++;
		}
		if(thatPage >= SliceCount){
			thatPage = -1;
		}
		return thatPage;
	}

	/**
	 * Second half of a page turn: releases the old page, resets interaction and recording state,
	 * then starts music, video, animation, microphone and sensors for the page that is now
	 * current.
	 */
	public void onPageIndexChangeStart() {
		DebugMessage.informationLog(DEV, "onPageIndexChangeStart", "CurrentSlice="+CurrentSlice);

		ReleasePage();
		autoExam();
		/**
		 * adjustHintLayout 調整Image 相對應的 Interaction Object及Text
		 * 刷新 Slice 對於 Hint 所記錄的座標資訊，並呼叫參數 adjustHintLayout 動態調整其座標位置。
		 */
		adjustHintLayout();
		resetInteraction();
		stopVideo();
		/**
		 * 判斷目前頁面的錄音狀態
		 */
		if (!Config.IsContinueRecord)
			checkRecordState();

		motherBoardContainer.setVisibility(View.VISIBLE);

		fullScreenView.setVisibility(View.GONE);
		fullScreenView.removeAllViews();

		/**
		 * 背景音樂
		 */

		if (autoplaybgmusic == true || playState == GlobalSetting.PlayState.play) {
			if (playState == GlobalSetting.PlayState.play) {
				GlobalSetting.backgroundMusicEnable = true;
			}
			if (GlobalSetting.backgroundMusicEnable) {
				setBackgroundMusic();
			}
			mediaEventFunction.removeCallbacks();
		} else {
			if (GlobalSetting.backgroundMusicEnable) {
				backgroundMusicController.turnOffSound();
			}
		}

		/**
		 * play sound and video
		 */
		if (playState == GlobalSetting.PlayState.play) {
			play();
		}

		// In double-page modes the movie is started on both pages of the sheet, so
		// SheetLeftPageIndex and SheetRightPageIndex must be computed from CurrentSheet first.
		if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
			sheetToIndex(CurrentSheet);
			playMovie(SheetLeftPageIndex);
			playMovie(SheetRightPageIndex);
		}

		/**
		 * 自動撥放動畫
		 */
		autoPlayAnimation();
		autoStartMicrophone();
		autoStartSensor();
		startAction();
		buttonController.setEnableButton(true);

		imageCache.releaseMemory();
		jalsanor.hamastars.ebook.utility.Utility.clearBookTouchState();

		Main.controller.buttonController.buttonImageControl(null);
		// 記錄 操作者 設定動作
		if (buttonController.operationRecordButton != null) {
			// 頁面切換
			if(!GroupExamHandle.getIsExam()){
				recordPageChange();
			}
			// Later recorded operations measure their time from this page entry.
			recordStartTime = System.nanoTime();
		}

		GlobalSetting.currentProcedureSlice = null;

		if (buttonController.screenshotImageButton != null) {
			screenshotView.resumeImage();
		}

		if(buttonController.screenshotImageButton != null) {
			if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender) {
				sendScreenSyncMessageShowScreenshot();
			}
			buttonController.screenShotStateControl();
		}

		// 恢復該頁面曾經作答過之題組狀況 / 考試結束後檢視考卷 / 考試暫停狀態
		DebugMessage.informationLog(DEV, "onPageIndexChangeStart","判斷是否近入測驗模式: " + GroupExamHandle.getIsExam());
		// During an exam the saved answers are restored; in revise mode every slice is restored
		// with both false and true for the second argument. Outside an exam the input boxes on the
		// current interactive slice are emptied.
		if(GroupExamHandle.getIsExam()){
			if(!GroupExamHandle.isExamReviseMode()){
				ProcedureSliceList.get(CurrentSlice).restoreInteractionGroupState(CurrentSlice, false);
			}else {
				for(int i = 0; i < ProcedureSliceList.size(); i++){
					ProcedureSliceList.get(i).restoreInteractionGroupState(i, false);
					ProcedureSliceList.get(i).restoreInteractionGroupState(i, true);
				}
			}
		}else {
			if (currentProcedureSlice() instanceof InteractiveProcedureSlice){
				if (currentProcedureSlice().interactionObjectList != null) {
					for (int h = 0; h < currentProcedureSlice().interactionObjectList.size(); h++) {
						if (currentProcedureSlice().interactionObjectList.get(h) instanceof InteractiveInputRectangleObject) {
							((InteractiveInputRectangleObject) currentProcedureSlice().interactionObjectList.get(h)).editText.setText("");
						}
					}
				}
			}
		}
	}

	/**
	 * 檢查現在頁面的錄音檔位置狀態
	 */
	public void checkRecordState() {
		if (Config.doubleCanExam) {
			if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
				if (recordState == GlobalSetting.RecordState.on) {
					if (getIndexProcedureSlice(SheetLeftPageIndex) != null &&
							getIndexProcedureSlice(SheetLeftPageIndex).getRecord() == 0) {
						recordStateLeft = GlobalSetting.RecordState.demo;
						recordState = GlobalSetting.RecordState.demo;
					}

					if (getIndexProcedureSlice(SheetRightPageIndex) != null &&
							getIndexProcedureSlice(SheetRightPageIndex).getRecord() == 0) {
						recordStateRight = GlobalSetting.RecordState.demo;
						recordState = GlobalSetting.RecordState.demo;
					}
				} else if (recordState == GlobalSetting.RecordState.demo) {
					if (getIndexProcedureSlice(SheetLeftPageIndex) != null &&
							getIndexProcedureSlice(SheetLeftPageIndex).getRecord() != 0) {
						recordStateLeft = GlobalSetting.RecordState.on;
						recordState = GlobalSetting.RecordState.on;
					}

					if (getIndexProcedureSlice(SheetRightPageIndex) != null &&
							getIndexProcedureSlice(SheetRightPageIndex).getRecord() != 0) {
						recordStateRight = GlobalSetting.RecordState.on;
						recordState = GlobalSetting.RecordState.on;
					}
				}
			} else {
				if (recordState == GlobalSetting.RecordState.on) {
					if (currentProcedureSlice().getRecord() == 0) {
						Log.d(DEV, "current recordState demo");
						recordState = GlobalSetting.RecordState.demo;
					}
				} else if (recordState == GlobalSetting.RecordState.demo) {
					if (currentProcedureSlice().getRecord() != 0) {
						Log.d(DEV, "current recordState on");
						recordState = GlobalSetting.RecordState.on;
					}
				}
			}
		} else {
			if (recordState == GlobalSetting.RecordState.on) {
				if (currentProcedureSlice().getRecord() == 0) {
					Log.d(DEV, "current recordState demo");
					recordState = GlobalSetting.RecordState.demo;
				}
			} else if (recordState == GlobalSetting.RecordState.demo) {
				if (currentProcedureSlice().getRecord() != 0) {
					Log.d(DEV, "current recordState on");
					recordState = GlobalSetting.RecordState.on;
				}
			}
		}
	}

	/**
	 * Adds one page-change entry with the current slice and its escaped description, then advances
	 * totalOperationCount so every entry has its own sequence number.
	 */
	public void recordPageChange() {
		RichTextFormatDecoder dec = new RichTextFormatDecoder(currentProcedureSlice().getDescription());
		recordOperation.OperationID = "not use";
		String slice = String.valueOf(CurrentSlice);
		String description = dec.getSentence();
		if (description == null) description = "";
		String operatdatetime;

		// record current time
		Calendar c = Calendar.getInstance();
		// The 12-hour clock with an AM/PM marker follows Locale.TAIWAN. For example, 14:05:09 is
		// written with the afternoon marker and 02:05:09.
		SimpleDateFormat writetime = new SimpleDateFormat(
				"yyyy/MM/dd a hh:mm:ss", Locale.TAIWAN);
		operatdatetime = writetime.format(c.getTime()).toString();
		// HTML Entity 轉換

		description = description.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
		recordOperation.setJalsaNorDic("", slice, description, "", "",
				"", "1", "", operatdatetime, "C", totalOperationCount, null, null, null, null);
		totalOperationCount++;
	}

	public void setKeyName(String string) {
		KeyName = string;
	}

	/**
	 * 針對不同的動作給不同的keyname名字
	 * 目前針對不同點選的tag
	 *
	 * @param Tag  點擊或物件的 tag
	 * @param ShissecTime  時間
	 */
	public void recordOperation(String Tag, String ShissecTime) {
		RichTextFormatDecoder dec = new RichTextFormatDecoder(currentProcedureSlice().getDescription());
		recordOperation.OperationID = "not use";
		String slice = String.valueOf(CurrentSlice);
		String description = dec.getSentence();
		if (description == null) description = "";
		String operatdatetime;

		// record current time
		Calendar c = Calendar.getInstance();
		SimpleDateFormat writetime = new SimpleDateFormat(
				"yyyy/MM/dd a hh:mm:ss", Locale.TAIWAN);
		operatdatetime = writetime.format(c.getTime()).toString();
		// HTML Entity轉換

		description = description.replaceAll("&", "&amp;").replaceAll("<","&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
		recordOperation.setJalsaNorDic("", slice, description, KeyName,
				Tag, ShissecTime, "", "", operatdatetime, "C", totalOperationCount, null, null, null, null);
		totalOperationCount++;
	}


	/**
	 * Music plays only when the book setting returns 1 and both the controller's sound flag and
	 * the global flag are on; in every other case the player is paused. A failed pause is logged
	 * and ignored.
	 */
	public void setBackgroundMusic(){
		int playBackgroundMusic = Main.controller.getPlayBackgroundMusic();
		int backgroundMusicVolume = getBackgroundMusicVolume();
		if(playBackgroundMusic == 1 && backgroundMusicController.enableSound == true &&
				GlobalSetting.backgroundMusicEnable ){
			Main.controller.backgroundMusicController.setSoundVolume(backgroundMusicVolume);
			Main.controller.backgroundMusicController.turnOnSound();
			Log.d("MusicVolume", "play backgroundMusic: volume:" + backgroundMusicVolume);
		}else{
			try{
				Main.controller.backgroundMusicController.SoundPlayer.pause();
			}catch(Exception e){
				Log.e(DEV, "setBackgroundMusic pause Error,\n Exception " + e.toString());
			}

		}
	}

	/**
	 * Releases media on every slice that has been loaded, including the current one.
	 */
	public void releaseAllVideoObject(){
		for (int i = 0; i < this.ProcedureSliceList.size(); i++) {
			if(this.ProcedureSliceList.get(i).isLoaded){
				this.ProcedureSliceList.get(i).releaseMedia();
			}
		}
	}

	public void stopVideo(){
		for (int i = 0; i < this.ProcedureSliceList.size(); i++) {
			if(this.ProcedureSliceList.get(i).isLoaded){
				this.ProcedureSliceList.get(i).stopMedia();
			}
		}
	}

	/**
	 * Releases media on loaded slices other than the one on screen: the current slice in
	 * single-page mode, or both sheet pages in double-page modes. Any exception is only logged.
	 */
	public void releaseVideo(){
		try {
			if (! (this.playMode == GlobalSetting.PlayMode.doublePage) &&
					! (Main.controller.playMode == GlobalSetting.PlayMode.doublePageExam)) {
				for (int i = 0; i < this.ProcedureSliceList.size(); i++) {
					if(this.ProcedureSliceList.get(i).isLoaded && i != this.CurrentSlice){
						this.ProcedureSliceList.get(i).releaseMedia();
					}
				}
			} else {
				for (int i = 0; i < this.ProcedureSliceList.size(); i++) {
					if(this.ProcedureSliceList.get(i).isLoaded &&
							i != this.SheetRightPageIndex &&
							i != this.SheetLeftPageIndex){
						this.ProcedureSliceList.get(i).releaseMedia();
					}
				}
			}
		}catch(Exception e) {
			Log.e(DEV, e.toString());
		}
	}
}
