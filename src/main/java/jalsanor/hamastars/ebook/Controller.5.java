package jalsanor.hamastars.ebook;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jalsanor.hamastars.ebook.EventFunction.MediaEventFunction;
import jalsanor.hamastars.ebook.GoEzB.Controller.GoEzBController;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.InteractionObject.ConnectorObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveInputRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.InteractionObject.LimitedRangeObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Interface.UserCreateObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.ImageCache;
import jalsanor.hamastars.ebook.Loader.SingleRowMenuAdapter;
import jalsanor.hamastars.ebook.Media.MicroPhoneController;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.MotherBoard;
import jalsanor.hamastars.ebook.MotherBoard.MouseDragDropProcedureSlice;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.MotherBoardContainer.MotherBoardContainer;
import jalsanor.hamastars.ebook.Record.RecordOperation;
import jalsanor.hamastars.ebook.TeachingCloud.TeachingCloudController;
import jalsanor.hamastars.ebook.Thread.BookReadCountThreadV2;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/*
 * 繪本共用部分
 */
public class Controller {
	String DEV = "Controller";

	//當繪本在點選互動物件，進行作答的時候，InteractSlice會紀錄正在點哪一個互動頁，單頁初始化時會切換到該頁並清除interact
	public int InteractSlice = -1;

	public int CurrentSlice = 0;
	public int CurrentSheet = 0;

	public int SheetRightPageIndex;
	public int SheetLeftPageIndex;

	public GlobalSetting.PlayState playState; // 繪本目前播放狀態
	public GlobalSetting.PlayMode playMode; // 繪本目前播放模式

	//Sound object
	public MediaPlayController backgroundMusicController; // 用來放背景音樂
	public MediaPlayController mediaPlayController;
	public MediaPlayController additionMusicController;
	//media event function
	public MediaEventFunction mediaEventFunction;
	public MotherBoardContainer motherBoardContainer;
	public ImageSection imageSection;

	public int SliceCount; //文件所有Slice個數
	public MediaPlayer mediaPlayerForAnswerMessage = null;
	public HashMap<String, Object> QuestionBaseDictionary;
	public boolean AutoPlayAtStar;
	public boolean autoplaybgmusic;
	public MicroPhoneController audioObject; // 麥克風
	public HashMap<String, Object> allStickyObjectSizeBeforeChangeOrient = null;
	public SensorObject sensorObject;
	public List<GeneralProcedureSlice> ProcedureSliceList;
	public RecordOperation recordOperation;
	public List<File> unsavedExternalFileList;// 作答時產生的資源檔(整本書共用)
	public ArrayList<String> interactiveTouchRectangleAlphaObjectList;// 用來記錄InteractiveTouchRectangleObject的alpha狀態(整本書共用)
	public List<File> shouldBeDeletedExternalFileList;// 需要被刪除的檔案清單(整本書共用)
	public List<UserCreateObject> unsavedExternalUserCreateObjectList;
	public SingleRowMenuAdapter singleRowMenuAdapter = null;
	public ArrayList<Object> questionList;
	public TeachingCloudController teachingCloudController = null;
	public GoEzBController goezbController = null;
	public ImageCache imageCache;
	public GlobalSetting.CurrentTouchState currentTouchState;
	private Context activity;

	// 記錄目前頁面互動物件的作答狀態
	private void recordCurrentPageInteractionObjectStatus() {
		DebugMessage.functionLog(DEV, "recordCurrentPageInteractionObjectStatus");
		HashMap<String, Object> map = new HashMap<>();
		// Drag-and-drop pages also save their connector lines. The map is copied before the
		// slice's own map is cleared, so the saved state is not emptied by that clear.
		if (currentProcedureSlice().FormatterType.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter")) {
			map.put("connectorList", new HashMap<>(ProcedureSliceList.get(CurrentSlice).drawLineRelativeHashMap));
			ProcedureSliceList.get(CurrentSlice).drawLineRelativeHashMap.clear();
			if (((MouseDragDropProcedureSlice) ProcedureSliceList.get(CurrentSlice))
					.hasInteractiveTouchRectangleObjectWithPicture()) {
				HashMap<String, String> draggedObjectInformation = ProcedureSliceList.get(CurrentSlice).draggedObjectInformation;
				// Only entries with a non-null location are copied into draggedObjectLocation. An
				// earlier location for a key is therefore kept when the dragged information has
				// none.
				for (String key : draggedObjectInformation.keySet()) {
					String location = draggedObjectInformation.get(key);
					if (location != null) {
						ProcedureSliceList.get(CurrentSlice).draggedObjectLocation.put(key, location);
					}
				}
				map.put("movingPictureLocationList", ProcedureSliceList.get(CurrentSlice).draggedObjectLocation);
			}
		}
		// Each interaction object is stored under its identifier, and the value's form depends on
		// the type. Touch rectangles store correctAnswer, wrongAnswer or noAnswer. Input
		// rectangles store "correct:" or "wrong:" followed by the typed answer. Limited-range
		// objects are stored only once answered. All other objects store a Boolean.
		if (currentProcedureSlice().interactionObjectList != null) {
			int i = 0;
			for (int index = 0; index < currentProcedureSlice().interactionObjectList.size(); index++) {
				InteractionObject object = currentProcedureSlice().interactionObjectList.get(index);
				if (object instanceof InteractiveTouchRectangleObject) {
					InteractiveTouchRectangleObject touchObject = (InteractiveTouchRectangleObject) object;
					if (object.getCorrect() && touchObject.getAnswered()) {
						map.put(object.getIdentifier(), "correctAnswer");
					} else if (!object.getCorrect() && touchObject.getAnswered()) {
						map.put(object.getIdentifier(), "wrongAnswer");
					} else {
						map.put(object.getIdentifier(), "noAnswer");
					}
				} else if (object instanceof LimitedRangeObject) {
					// A limited-range object that has been answered is always recorded as
					// wrongAnswer, and unanswered ones get no entry at all.
					if (object.getAnswered()) {
						map.put(object.getIdentifier(), "wrongAnswer");
					}
				} else if (object instanceof InteractiveInputRectangleObject) {
					InteractiveInputRectangleObject inputObject = (InteractiveInputRectangleObject) object;
					if (object.getCorrect()) {
						map.put(object.getIdentifier(), "correct:" + inputObject.answer);
					} else {
						map.put(object.getIdentifier(), "wrong:" + inputObject.answer);
					}
				} else if (object.getCorrect()) {
					map.put(object.getIdentifier(), true);
				} else {
					map.put(object.getIdentifier(), false);
				}
			}
			// 記錄此頁是否答錯
			for (; i < currentProcedureSlice().interactionObjectList.size(); i++) {
				InteractionObject object = currentProcedureSlice().interactionObjectList.get(i);
				if (object instanceof InteractionObject) {
					// On drag-and-drop pages only ConnectorObject entries take part in the
					// verdict.
					if (currentProcedureSlice() instanceof MouseDragDropProcedureSlice) {
						if (object instanceof ConnectorObject) {
							if (!object.getCorrect()) {
								GroupExamHandle.notGroupWrongList.put("" + CurrentSlice,
										currentProcedureSlice().Description);
								break;
							}
							GroupExamHandle.notGroupWrongList.put("" + CurrentSlice, "#Correct#");
						}
					} else if (!(object instanceof InteractiveTouchRectangleObject)
							&& !(object instanceof InteractiveInputRectangleObject)) {
						if (object.getCorrect()) {
							GroupExamHandle.notGroupWrongList.put("" + CurrentSlice,
									currentProcedureSlice().Description);
							break;
						}
						GroupExamHandle.notGroupWrongList.put("" + CurrentSlice, "#Correct#");
					} else {
						if (!object.getCorrect()) {
							GroupExamHandle.notGroupWrongList.put("" + CurrentSlice,
									currentProcedureSlice().Description);
							break;
						}
						GroupExamHandle.notGroupWrongList.put("" + CurrentSlice, "#Correct#");
					}
				}
			}
		}
		HashMap allProcduresliceInteractionObjectList = GroupExamHandle.getAllProcduresliceInteractionObjectList();
		// The page map replaces any earlier map for this slice. Both branches store it under the
		// slice index as a string, and nothing is stored when the shared list is null.
		if (allProcduresliceInteractionObjectList != null) {
			if (allProcduresliceInteractionObjectList.containsKey("" + CurrentSlice)) {
				allProcduresliceInteractionObjectList.put("" + CurrentSlice, map);
			} else {
				allProcduresliceInteractionObjectList.put("" + CurrentSlice, map);
			}
		}
	}

	/**
	 * The handler is set before initial() runs, so the background load of this call can report to
	 * it. The other loaders clear it, so a handler left from an earlier load is not called.
	 */
	public MotherBoard loadPage(int index, Handler loadBackgroundFinishHandler) {
		GeneralProcedureSlice slice = ProcedureSliceList.get(index);
		slice.loadBackgroundFinishHandler = loadBackgroundFinishHandler;
		slice.initial(index);
		return slice.motherboard;
	}

	public MotherBoard loadPage(int index) {
		GeneralProcedureSlice slice = ProcedureSliceList.get(index);
		slice.loadBackgroundFinishHandler = null;
		slice.initial(index);
		return slice.motherboard;
	}

	/**
	 * This loads the page without whiteboard objects. loadPageWBObj adds them later to the same
	 * slice.
	 */
	public MotherBoard loadPageWithoutWBObj(int index) {
		GeneralProcedureSlice slice = ProcedureSliceList.get(index);
		slice.loadBackgroundFinishHandler = null;
		slice.initialWithoutWBObj(index);
		return slice.motherboard;
	}

	public void loadPageWBObj(int index) {
		GeneralProcedureSlice slice = ProcedureSliceList.get(index);
		slice.loadBackgroundFinishHandler = null;
		slice.initialWhiteboardObject();
	}

	public void changeMode(GlobalSetting.PlayMode playMode) {
		// Playback is stopped before the mode changes so that nothing keeps playing on pages that
		// are about to be released. It resumes only if the state was play.
		stop();
		this.playMode = playMode;
		motherBoardContainer.ChangeMode(this.playMode);
		if (this.playMode != GlobalSetting.PlayMode.doublePage && this.playMode != GlobalSetting.PlayMode.doublePageExam) {
			initSinglePage();
		} else {
			initDoublePage();
		}
		Log.e("playState", playState.toString());
		if (playState == GlobalSetting.PlayState.play) {
			play();
		} else {
			adjustHintLayout();
		}
	}

	public void InitialChangeMode(GlobalSetting.PlayMode playMode) {
		// When AutoPlayAtStar is set, playback is not stopped here, so the first page can start
		// without a pause.
		if (!AutoPlayAtStar) {
			stop();
		}
		this.playMode = playMode;
		Log.d(DEV, "InitialChangeMode playMode=" + this.playMode);
		motherBoardContainer.ChangeMode(this.playMode);
		releaseVideo();
		releaseOrRestoreWhiteBoardObject();
		if (this.playMode != GlobalSetting.PlayMode.doublePage && this.playMode != GlobalSetting.PlayMode.doublePageExam) {
			initSinglePage();
		} else {
			initDoublePage();
		}
		autoExam();
		DebugMessage.informationLog(DEV, "InitialChangeMode", "after autoExam playMode=" + this.playMode);
		// Interaction on the current page is reset after autoExam has run, and before pages
		// outside the buffer are released.
		ProcedureSliceList.get(CurrentSlice).resetInteraction();
		ReleasePage();
		if (autoplaybgmusic || playState == GlobalSetting.PlayState.play) {
			if (GlobalSetting.backgroundMusicEnable) {
				setBackgroundMusic();
				backgroundMusicController.turnOnSound();
			}
			mediaEventFunction.removeCallbacks();
		}
		if (playState == GlobalSetting.PlayState.play) {
			play();
		}
		playMovie();
		imageCache.releaseMemory();
	}

	public void updateByConfigurationChanged(GlobalSetting.PlayMode playMode, boolean reloadPage) {
		this.playMode = playMode;
		motherBoardContainer.ChangeModeUpdate(this.playMode, reloadPage);
		motherBoardContainer.reSizeBook(1.0);
		if (reloadPage) {
			// 重新載入頁面後還原觸控狀態
			GlobalSetting.CurrentTouchState currentTouchState = Main.controller.currentTouchState;
			if (this.playMode != GlobalSetting.PlayMode.doublePage
					&& this.playMode != GlobalSetting.PlayMode.doublePageExam) {
				initSinglePage();
			} else {
				initDoublePage();
			}
			Main.controller.currentTouchState = currentTouchState;
			Main.controller.adjustTouchState();
		}
	}

	public void initDoublePage() {
		ReleaseAllPage();
		// The sheet is derived from the current slice. The neighbouring sheets are only loaded,
		// while the current sheet is also added to the container.
		CurrentSheet = sheetCalculate(CurrentSlice);
		loadSheetPage(CurrentSheet - 1);
		loadSheetPage(CurrentSheet + 1);
		loadAndAddSheetPage(CurrentSheet);
	}

	public void initSinglePage() {
		ReleaseAllPage();
		// A pending interactive page takes priority over CurrentSlice. It is consumed once and
		// reset to -1 so that later initialisations do not jump back to it.
		if (InteractSlice != -1) {
			CurrentSlice = InteractSlice;
			InteractSlice = -1;
		}
		Log.d("rotate", "CurrentSlice=" + CurrentSlice + "   InteractSlice=" + InteractSlice);
		motherBoardContainer.removeRightPage();
		motherBoardContainer.removeLeftPage();
		Log.d(DEV, "initSinglePage CurrentSlice=" + CurrentSlice);
		// 預先載入前後緩衝頁
		if (!Config.loadCurrentWhiteboardObjectEnable && Config.bufferPage != 0) {
			int visiblePreviousPage = getVisiblePreviousPage(CurrentSlice);
			int visibleNextPage = getVisibleNextPage(CurrentSlice);
			if (visiblePreviousPage != -1) {
				loadPage(visiblePreviousPage);
			}
			if (visibleNextPage != -1) {
				loadPage(visibleNextPage);
			}
		}
		if (playState == GlobalSetting.PlayState.play && CurrentSlice == SliceCount) {
			Log.d("DEV", "New loadPage 0");
		}
		// The current page is loaded after the neighbours and is the only one added to the
		// container.
		motherBoardContainer.addPage(loadPage(CurrentSlice));
		if (playState.equals(GlobalSetting.PlayState.play)) {
			if (GlobalSetting.backgroundMusicEnable) {
				setBackgroundMusic();
				backgroundMusicController.turnOnSound();
			}
			mediaEventFunction.removeCallbacks();
			play();
		}
		Log.d(DEV, "initSinglePage");
		autoPlayAnimation();
		startAction();
	}

	public void resetInteraction() {
		DebugMessage.functionLog(DEV, "resetInteraction");
		for (int i = 0; i < ProcedureSliceList.size(); i++) {
			ProcedureSliceList.get(i).resetInteraction();
		}
	}

	// 釋放緩衝範圍以外的頁面
	public void ReleasePage() {
		DebugMessage.functionLog(DEV, "ReleasePage");
		int visiblePreviousPage = getVisiblePreviousPage(CurrentSlice);
		int visibleNextPage = getVisibleNextPage(CurrentSlice);
		int i = 0;
		if (playMode != GlobalSetting.PlayMode.doublePage && playMode != GlobalSetting.PlayMode.doublePageExam) {
			// When only the current page keeps whiteboard objects, every other page is released,
			// whatever the buffer size.
			if (Config.loadCurrentWhiteboardObjectEnable) {
				for (; i < ProcedureSliceList.size(); i++) {
					if (i != CurrentSlice) {
						ProcedureSliceList.get(i).release();
					}
				}
			} else {
				for (; i < ProcedureSliceList.size(); i++) {
					if (i != CurrentSlice && i != visiblePreviousPage && i != visibleNextPage) {
						ProcedureSliceList.get(i).release();
					}
				}
			}
		} else {
			// The left and right page indexes are refreshed from CurrentSheet before they are used
			// as bounds.
			sheetToIndex(CurrentSheet);
			for (; i < ProcedureSliceList.size(); i++) {
				if (Config.bookTurnSide == GlobalSetting.BookTurnSide.TurnLeft) {
					// With TurnLeft, pages from SheetLeftPageIndex - 2*bufferPage to
					// SheetRightPageIndex + 2*bufferPage are kept. For example, with left 4, right
					// 5 and bufferPage 1, pages 2 to 7 stay. An index of -1 leaves that side
					// unbounded.
					if (SheetLeftPageIndex == -1 || i >= SheetLeftPageIndex - Config.bufferPage * 2) {
						if (SheetRightPageIndex == -1 || i <= SheetRightPageIndex + Config.bufferPage * 2) {
							continue;
						}
					}
					// 重複播放時保留第一頁
					if (SheetLeftPageIndex != ProcedureSliceList.size() - 1
							&& SheetRightPageIndex != ProcedureSliceList.size() - 1 || !Config.autoPlayRepeat) {
						ProcedureSliceList.get(i).release();
					} else if (i != 0) {
						ProcedureSliceList.get(i).release();
					}
				} else {
					// Without TurnLeft, the page order is mirrored. Pages from SheetRightPageIndex
					// - 2*bufferPage to SheetLeftPageIndex + 2*bufferPage are kept.
					if (SheetLeftPageIndex == -1 || i <= SheetLeftPageIndex + Config.bufferPage * 2) {
						if (SheetRightPageIndex == -1 || i >= SheetRightPageIndex - Config.bufferPage * 2) {
							continue;
						}
					}
					ProcedureSliceList.get(i).release();
				}
			}
		}
	}

	public void release() {
		if (Config.bookCountEnable) {
			new BookReadCountThreadV2(activity, Main.startBookTime);
		}
		if (Config.isExecutiveYuan) {
			saveUserCreateObject(true);
		}
		if (Config.SenserEnable) {
			sensorObject.stopSensor();
		}
		if (Config.useMicroPhone) {
			audioObject.stop();
			audioObject = null;
		}
		if (GlobalSetting.webCamView != null) {
			GlobalSetting.webCamView.release();
			GlobalSetting.webCamView = null;
		}
		if (goezbController != null) {
			goezbController.release();
			goezbController = null;
		}
		// Any exception while stopping the answer-message player is ignored, so the rest of the
		// teardown still runs.
		try {
			if (mediaPlayerForAnswerMessage != null && mediaPlayerForAnswerMessage.isPlaying()) {
				mediaPlayerForAnswerMessage.stop();
				mediaPlayerForAnswerMessage = null;
			}
		} catch (Exception e) {}
		// 刪除未儲存的資源檔
		if (unsavedExternalFileList != null) {
			for (int i = 0; i < unsavedExternalFileList.size(); i++) {
				if (unsavedExternalFileList.get(i).exists()) {
					unsavedExternalFileList.get(i).delete();
				}
			}
			unsavedExternalFileList.clear();
			unsavedExternalFileList = null;
		}
		if (shouldBeDeletedExternalFileList != null) {
			shouldBeDeletedExternalFileList.clear();
			shouldBeDeletedExternalFileList = null;
		}
		if (unsavedExternalUserCreateObjectList != null) {
			for (int i = 0; i < unsavedExternalUserCreateObjectList.size(); i++) {
				if (deleteUnsavedUserCreateObject(unsavedExternalUserCreateObjectList.get(i))) {
					i--;
				}
			}
			unsavedExternalUserCreateObjectList.clear();
			unsavedExternalUserCreateObjectList = null;
		}
		QuestionBaseDictionary = null;
		questionList = null;
		singleRowMenuAdapter = null;
		if (motherBoardContainer != null) {
			motherBoardContainer.removeAllViews();
			motherBoardContainer = null;
		}
		// Each player is stopped in its own try block. A controller or player that is missing only
		// logs an error and does not stop the remaining cleanup.
		try {
			backgroundMusicController.SoundPlayer.stop();
		} catch (Exception e) {
			Log.e(DEV, "onKeyDown  Exception\ncontroller.backgroundMusicController.SoundPlayer e=" + e.toString());
		}
		try {
			mediaPlayController.SoundPlayer.stop();
		} catch (Exception e) {
			Log.e(DEV, "onKeyDown  Exception\ncontroller.mediaPlayController.SoundPlayer e=" + e.toString());
		}
		try {
			additionMusicController.SoundPlayer.stop();
		} catch (Exception e) {
			Log.e(DEV, "onKeyDown  Exception\ncontroller.additionMusicController.SoundPlayer e=" + e.toString());
		}
		// These static settings are shared beyond this book, so they are reset here to stop them
		// carrying over into the next book.
		GlobalSetting.CheckExpireDay = -1;
		Config.examinesRecord = false;
		GlobalSetting.isRandomQuestion = false;
		// onDestroy runs before the pages and lists are released.
		onDestroy();
		ReleaseAllPage();
		FinishAllList();
		if (recordOperation != null) {
			recordOperation.release();
			recordOperation = null;
		}
		if (Main.ScrollView != null) {
			Main.ScrollView.removeAllViews();
			Main.ScrollView = null;
		}
		if (teachingCloudController != null && teachingCloudController.studentAnswerStateView != null) {
			teachingCloudController.studentAnswerStateView.stopGetNonAnswerStudentListThread();
		}
		if (interactiveTouchRectangleAlphaObjectList != null) {
			interactiveTouchRectangleAlphaObjectList.clear();
			interactiveTouchRectangleAlphaObjectList = null;
		}
		if (Main.controller.countingDownLayout != null) {
			Main.controller.countingDownLayout.stopTimer();
		}
		if (allStickyObjectSizeBeforeChangeOrient != null) {
			allStickyObjectSizeBeforeChangeOrient.clear();
			allStickyObjectSizeBeforeChangeOrient = null;
		}
		System.gc();
	}

	public boolean deleteUnsavedUserCreateObject(UserCreateObject target) {
		// The view is removed from the section first, then the object is removed from the
		// section's object list.
		imageSection.removeView((View) target);
		if (imageSection.userCreateObjectList.contains(target)) {
			imageSection.userCreateObjectList.remove(target);
		}
		// The value returned is only the result of deleting the external source file. Removing the
		// view and the dictionary entry does not affect it.
		boolean deleteExternalSourceFile = deleteExternalSourceFile(target);
		if (imageSection.whiteboardObjectDictionaryArray != null) {
			for (int i = 0; i < imageSection.whiteboardObjectDictionaryArray.size(); i++) {
				String identifier = null;
				// Only the first dictionary entry whose Identifier matches is removed. Entries
				// without an Identifier key are skipped.
				if (imageSection.whiteboardObjectDictionaryArray.get(i).containsKey("Identifier")) {
					identifier = imageSection.whiteboardObjectDictionaryArray.get(i).get("Identifier").toString();
				}
				if (identifier != null && identifier.equals(target.getIdentifier())) {
					imageSection.whiteboardObjectDictionaryArray.remove(i);
					break;
				}
			}
		}
		// Any exception from erase() is ignored, so the return value still reflects the file
		// deletion.
		try {
			target.erase();
		} catch (Exception e) {}
		return deleteExternalSourceFile;
	}

}
