/*
 * Re-lays out the reader's overlay views after a device rotation. The entry method runs adjustView
 * and then pauses the YouTube player when a hyperlink object that uses it is set. adjustView walks
 * views held by Main.controller, its teachingCloudController and goezbController, and Main.main,
 * skipping any that are null. Some views get the new screen size first, many are resized only
 * while visible, and several are raised with bringToFront. Config.ScreenWidth and
 * Config.ScreenHeight must already hold the rotated size, since they are read directly.
 */
package jalsanor.hamastars.ebook;

import android.view.View;

import jalsanor.hamastars.ebook.Loader.Config;

public class OnDeviceRotateEventFunction {
	/**
	 * The rotated dimensions are not passed in; every step reads them from Config.
	 */
	public static void onDeviceRotateEventFunction() {
		adjustView();
		// The check is on the hyperlink object, not on youtubePlayer, so the player must exist
		// whenever that object is set.
		if (Main.hyperLinkObjectWithYoutbePlayer != null) {
			Main.youtubePlayer.pause();
		}
	}

	/**
	 * Each view has its own null check, so the order of steps matters mainly for the bringToFront
	 * calls, which set the stacking.
	 */
	public static void adjustView() {
		// These first views, down to the QR code view, are resized whether or not they are
		// visible.
		if (Main.controller.inputSharedMessageLayout != null) {
			Main.controller.inputSharedMessageLayout.setSize();
			Main.controller.inputSharedMessageLayout.bringToFront();
		}
		if (Main.controller.socialShareChoiceView != null) {
			Main.controller.socialShareChoiceView.setSize();
		}
		if (Main.controller.socialShareChoiceView != null) {
			Main.controller.socialShareChoiceView.setSize();
		}
		if (Main.controller.webSearchDialogView != null) {
			Main.controller.webSearchDialogView.setSize();
		}
		if (Main.controller.youtubeUploadInputView != null) {
			Main.controller.youtubeUploadInputView.setSize();
		}
		// The confirm layout is rebuilt through the InitialLayoutView singleton instead of being
		// resized in place.
		if (Main.controller.subScreenshotConfirmLayout != null) {
			InitialLayoutView.getSelf().replaceSubScreenshotConfirmLayout();
		}
		// The search engine takes the new size and recomputes its position. Its container, not the
		// engine itself, is then raised.
		if (Main.controller.searchEngine != null) {
			Main.controller.searchEngine.setScreenSize(Config.ScreenWidth,
					Config.ScreenHeight);
			Main.controller.searchEngine.resetLocation();
			Main.controller.searchEngineContainer.bringToFront();
		}

		// The subtitle view, saveView2 and editBoardView take the screen size before setSize. Of
		// these three, only the subtitle view is also raised.
		if (Main.controller.subtitleView != null) {
			Main.controller.subtitleView.setScreenSize(Config.ScreenWidth,
					Config.ScreenHeight);
			Main.controller.subtitleView.setSize();
			Main.controller.subtitleView.bringToFront();
		}
		if (Main.controller.saveView2 != null) {
			Main.controller.saveView2.setScreenSize(Config.ScreenWidth,
					Config.ScreenHeight);
			Main.controller.saveView2.setSize();
		}
		if (Main.controller.editBoardView != null) {
			Main.controller.editBoardView.setScreenSize(Config.ScreenWidth,
					Config.ScreenHeight);
			Main.controller.editBoardView.setSize();
		}

		// The QR code view is sized and then raised above the views handled before it.
		if (Main.controller.taiwanAtoZQRCodeView != null) {
			Main.controller.taiwanAtoZQRCodeView.setScreenSize(
					Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.taiwanAtoZQRCodeView.setSize();
			Main.controller.taiwanAtoZQRCodeView.bringToFront();
		}
		// From here most views are touched only while VISIBLE, and this pass skips a hidden one
		// entirely.
		if (Main.controller.subToolBarView != null
				&& Main.controller.subToolBarView.getVisibility() == View.VISIBLE) {
			InitialLayoutView.getSelf().replaceSubToolBarView();
		}
		if (Main.controller.musicRecordingLayout != null
				&& Main.controller.musicRecordingLayout.getVisibility() == View.VISIBLE) {
			InitialLayoutView.getSelf().replaceMusicRecordingLayout();
		}

		// The palette and local note list resize without being given the screen size. The note
		// list's setSize is called with false.
		if (Main.controller.paletteView != null
				&& Main.controller.paletteView.getVisibility() == View.VISIBLE) {
			Main.controller.paletteView.setSize();
		}
		if (Main.controller.localNoteListView != null
				&& Main.controller.localNoteListView.getVisibility() == View.VISIBLE) {
			Main.controller.localNoteListView.setSize(false);
		}
		// Only the full countdown layout is checked, yet the minimized one is initialised too, so
		// countingDownMinLayout must be non-null whenever the full layout is visible. The exam
		// view pair below follows the same rule.
		if (Main.controller.countingDownLayout != null
				&& Main.controller.countingDownLayout.getVisibility() == View.VISIBLE) {
			Main.controller.countingDownLayout.initial(Config.ScreenWidth,
					Config.ScreenHeight);
			Main.controller.countingDownMinLayout.initial(Config.ScreenWidth,
					Config.ScreenHeight);
		}

		if (Main.controller.examRevisedView != null
				&& Main.controller.examRevisedView.getVisibility() == View.VISIBLE) {
			Main.controller.examRevisedView.initial(Config.ScreenWidth,
					Config.ScreenHeight);
			Main.controller.examRevisedMinView.initial(Config.ScreenWidth,
					Config.ScreenHeight);
		}
		if (Main.controller.noteSelectListView != null
				&& Main.controller.noteSelectListView.getVisibility() == View.VISIBLE) {
			Main.controller.noteSelectListView.setScreenSize(
					Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.noteSelectListView.setSize();
		}
		// This countdown view belongs to Main.main rather than the controller.
		if (Main.main.countingDownView != null
				&& Main.main.countingDownView.getVisibility() == View.VISIBLE) {
			Main.main.countingDownView.setSize();
		}
		// Each teaching-cloud view gets the new size even while hidden, but it is resized and
		// raised only when visible. The controller null check is repeated for each view.
		if (Main.controller.teachingCloudController != null
				&& Main.controller.teachingCloudController.questionTypesView != null) {
			Main.controller.teachingCloudController.questionTypesView
					.setScreenWidthHeight(Config.ScreenWidth,
							Config.ScreenHeight);
			if (Main.controller.teachingCloudController.questionTypesView
					.getVisibility() == View.VISIBLE) {
				Main.controller.teachingCloudController.questionTypesView
						.setSize();
				Main.controller.teachingCloudController.questionTypesView
						.bringToFront();
			}
		}
		if (Main.controller.teachingCloudController != null
				&& Main.controller.teachingCloudController.questionBaseChoiceView != null) {
			Main.controller.teachingCloudController.questionBaseChoiceView
					.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			if (Main.controller.teachingCloudController.questionBaseChoiceView
					.getVisibility() == View.VISIBLE) {
				Main.controller.teachingCloudController.questionBaseChoiceView
						.setSize();
				Main.controller.teachingCloudController.questionBaseChoiceView
						.bringToFront();
			}
		}
		if (Main.controller.teachingCloudController != null
				&& Main.controller.teachingCloudController.setAnswerView != null) {
			Main.controller.teachingCloudController.setAnswerView
					.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			if (Main.controller.teachingCloudController.setAnswerView
					.getVisibility() == View.VISIBLE) {
				Main.controller.teachingCloudController.setAnswerView
						.setSize();
				Main.controller.teachingCloudController.setAnswerView
						.bringToFront();
			}
		}
		if (Main.controller.teachingCloudController != null
				&& Main.controller.teachingCloudController.studentAnswerStateView != null) {
			Main.controller.teachingCloudController.studentAnswerStateView
					.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			if (Main.controller.teachingCloudController.studentAnswerStateView
					.getVisibility() == View.VISIBLE) {
				Main.controller.teachingCloudController.studentAnswerStateView
						.setSize();
				Main.controller.teachingCloudController.studentAnswerStateView
						.bringToFront();
			}
		}
		if (Main.controller.teachingCloudController != null
				&& Main.controller.teachingCloudController.shortTextAnswerView != null) {
			Main.controller.teachingCloudController.shortTextAnswerView
					.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			if (Main.controller.teachingCloudController.shortTextAnswerView
					.getVisibility() == View.VISIBLE) {
				Main.controller.teachingCloudController.shortTextAnswerView
						.setSize();
				Main.controller.teachingCloudController.shortTextAnswerView
						.bringToFront();
			}
		}
		// The start-answer confirm view gets no screen size. It is only resized and raised while
		// visible.
		if (Main.controller.teachingCloudController != null
				&& Main.controller.teachingCloudController.startAnswerConfirmView != null
				&& Main.controller.teachingCloudController.startAnswerConfirmView
						.getVisibility() == View.VISIBLE) {
			Main.controller.teachingCloudController.startAnswerConfirmView
					.setSize();
			Main.controller.teachingCloudController.startAnswerConfirmView
					.bringToFront();
		}
		if (Main.controller.teachingCloudController != null
				&& Main.controller.teachingCloudController.observeStudentAnswerView != null) {
			Main.controller.teachingCloudController.observeStudentAnswerView
					.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			if (Main.controller.teachingCloudController.observeStudentAnswerView
					.getVisibility() == View.VISIBLE) {
				Main.controller.teachingCloudController.observeStudentAnswerView
						.setSize();
				Main.controller.teachingCloudController.observeStudentAnswerView
						.bringToFront();
			}

		}
		// The goezb views get no screen size here. They are resized only while visible and are not
		// raised.
		if (Main.controller.goezbController != null
				&& Main.controller.goezbController.boardStyleManagementView != null) {
			if (Main.controller.goezbController.boardStyleManagementView
					.getVisibility() == View.VISIBLE) {
				Main.controller.goezbController.boardStyleManagementView
						.setSize();
			}
		}
		if (Main.controller.goezbController != null
				&& Main.controller.goezbController.interactiveObjectTypeSelectionView != null) {
			if (Main.controller.goezbController.interactiveObjectTypeSelectionView
					.getVisibility() == View.VISIBLE) {
				Main.controller.goezbController.interactiveObjectTypeSelectionView
						.setSize();
			}

		}


		if (Main.controller.goezbController != null
				&& Main.controller.goezbController.dialogFrameSelectionView != null) {
			if (Main.controller.goezbController.dialogFrameSelectionView
					.getVisibility() == View.VISIBLE) {
				Main.controller.goezbController.dialogFrameSelectionView
						.setSize();
			}
		}
        if (Main.controller.goezbController != null
                && Main.controller.goezbController.materialLibrarySelectionView != null) {
            if (Main.controller.goezbController.materialLibrarySelectionView
                    .getVisibility() == View.VISIBLE) {
                Main.controller.goezbController.materialLibrarySelectionView
                        .setSize();
            }
        }
		if (Main.controller.goezbController != null
				&& Main.controller.goezbController.stampSelectionView != null) {
			if (Main.controller.goezbController.stampSelectionView
					.getVisibility() == View.VISIBLE) {
				Main.controller.goezbController.stampSelectionView.setSize();
			}
		}
		if (Main.controller.goezbController != null
				&& Main.controller.goezbController.slideShowObjectSettingView != null) {
			if (Main.controller.goezbController.slideShowObjectSettingView
					.getVisibility() == View.VISIBLE) {
				Main.controller.goezbController.slideShowObjectSettingView
						.setSize();
			}
		}
		// Visible dialogs are raised last, so within a shared parent they end up above every view
		// raised earlier in this method.
		for (int i = 0; i < Main.controller.dialogView.size(); i++) {
			if (Main.controller.dialogView.get(i).getVisibility() == View.VISIBLE) {
				Main.controller.dialogView.get(i).bringToFront();
			}
		}

	}
}
