/*
 * Builds the reader's overlay and dialog views once and attaches them to the shared root
 * `Main.mainLayout`. Each view is stored in a field of `Main.controller` (or its
 * `teachingCloudController`) so other code can show it later. `initialAll` first creates empty
 * container layouts, then `initialLayoutView` runs one builder per feature. Most builders act only
 * when the matching button exists in `Main.controller.buttonController` or a
 * `Config`/`GlobalSetting`/`GroupExamHandle` flag is set; otherwise the field is left as it was.
 * Most views start hidden (`View.GONE`), and many are also added to `Main.controller.dialogView`.
 * The public `replace*` methods rebuild bottom-anchored layout params for a view that already
 * exists.
 */
package jalsanor.hamastars.ebook;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import jalsanor.hamastars.ebook.GoEzB.View.LayerChangeView;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownLayout;
import jalsanor.hamastars.ebook.GroupQuestion.CountingDownMinLayout;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedMinView;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView;
import jalsanor.hamastars.ebook.GroupQuestion.GroupExamHandle;
import jalsanor.hamastars.ebook.GroupQuestion.ShowExamResultView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.NoteManagement.LocalNoteListView;
import jalsanor.hamastars.ebook.NoteManagement.SaveNewNoteView;
import jalsanor.hamastars.ebook.Record.WrongQuestionMinView;
import jalsanor.hamastars.ebook.Record.WrongQuestionView;
import jalsanor.hamastars.ebook.SocialShare.InputSharedMessageLayout;
import jalsanor.hamastars.ebook.SocialShare.ScreenshotChoiceLayout;
import jalsanor.hamastars.ebook.SocialShare.SocialShareChoiceView;
import jalsanor.hamastars.ebook.SocialShare.SubScreenshotConfirmLayout;
import jalsanor.hamastars.ebook.SubTitle.SubtitleView;
import jalsanor.hamastars.ebook.TeachingCloud.View.ObserveStudentAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.QuestionBaseChoiceView;
import jalsanor.hamastars.ebook.TeachingCloud.View.QuestionTypesView;
import jalsanor.hamastars.ebook.TeachingCloud.View.SetAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.ShortTextAnswerView;
import jalsanor.hamastars.ebook.TeachingCloud.View.StartAnswerConfirmView;
import jalsanor.hamastars.ebook.TeachingCloud.View.StudentAnswerStateView;
import jalsanor.hamastars.ebook.ToolBar.SubToolBarView;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchChangeKeyDialogView;
import jalsanor.hamastars.ebook.WhiteBoardObject.websearch.WebSearchDialogView;
import jalsanor.hamastars.ebook.Youtube.YoutubeUploadInputView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.CloudmaterialView;
import jalsanor.hamastars.ebook.view.EditBoard;
import jalsanor.hamastars.ebook.view.GalleryContainerView;
import jalsanor.hamastars.ebook.view.HelpView;
import jalsanor.hamastars.ebook.view.LoginView;
import jalsanor.hamastars.ebook.view.MusicRecordingLayout;
import jalsanor.hamastars.ebook.view.SaveView2;
import jalsanor.hamastars.ebook.view.SearchEngineView;
import jalsanor.hamastars.ebook.view.TaiwanAtoZQRCodeView;
import jalsanor.hamastars.ebook.view.TextEditView;

/**
 * Holds one shared instance in a static field: `getSelf` creates it on first use, and any later
 * constructor call replaces it.
 */
public class InitialLayoutView {
	/**
	 * Starts as null and is handed to every view constructor, so `setContext` must be called
	 * before `initialAll` or any builder.
	 */
	private Context context = null;
	/**
	 * Written by the constructor as well as by `getSelf`, so it always refers to the most recently
	 * constructed instance.
	 */
	public static InitialLayoutView initialLayoutView;
	/**
	 * Lazily creates the instance when none exists; there is no locking, so it relies on being
	 * called from one thread.
	 */
	public static InitialLayoutView getSelf() {
		if (initialLayoutView == null)
			initialLayoutView = new InitialLayoutView();
		return initialLayoutView;
	}

	/**
	 * Publishing `this` here means `new InitialLayoutView()` and `getSelf()` both leave the static
	 * field pointing at the new object.
	 */
	public InitialLayoutView() {
		initialLayoutView = this;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Containers must be created first: `initialCountingDownLayout` adds its view to
	 * `countingDownLayoutContainer`, which only `initialViewContainer` assigns. Adding the
	 * containers first also puts them below every dialog view in the child order.
	 */
	public void initialAll() {
		initialViewContainer();
		initialLayoutView();
	}

	/**
	 * Builders run in this fixed order, and the child order in `mainLayout` follows it. Later
	 * additions, and any view passed to `bringToFront`, are drawn above earlier ones. Each builder
	 * checks its own condition, so a feature that is switched off simply leaves its field unset.
	 */
	public void initialLayoutView() {
		initialMusicRecordingLayout();
		initialShareScreenshotToSocialNetwork();
		initialWebSearchDialogView();
		initialWebSearchChangeKeyDialogView();
		initialYoutubeUploadInputView();
		initialSubToolBarView();
		initialTextEditView();
		initialSearchEngine();
		initialQuestionTypesView();
		initialStudentAnswerStateView();
		initialSetAnswerView();
		initialStartAnswerConfirmView();
		initialShortTextAnswerView();
		initialQuestionBaseChoiceView();
		initialObserveStudentAnswerView();
		initialSubtitleView();
		initialTaiwanAtoZQRCodeView();
		initialWrongQuestionView();
		initialhelpView();
		initialEditBoardView();
		initialLayerChangeView();
		initialCloudmaterialView();
		initialsaveView2();
		initialSaveNewNoteView();
		initialNoteListView();
		initialExamWrongQuestionView();
		initialCountingDownLayout();
		initialExamLoginView();
		initialshowExamResultView();
	}
	
	/**
	 * Runs without any condition, so `subToolBarView` is set after every `initialLayoutView` call.
	 * The view is anchored bottom-centre with a 10-unit margin scaled by `scaledRatioByDpi`; for
	 * example, a ratio of 2.0 gives 20 px.
	 */
	private void initialSubToolBarView() {
		Main.controller.subToolBarView = new SubToolBarView(context);
		Main.controller.subToolBarView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params=
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = (int)(10*CheckDeviceLayout.scaledRatioByDpi());
		Main.mainLayout.addView(Main.controller.subToolBarView, params);
		Main.controller.subToolBarView.bringToFront();
	}
	/**
	 * Re-anchors the existing sub toolbar with a bottom margin of one button size plus 30 px; for
	 * example, `buttonSize` 60 gives 90 px. It needs `initialSubToolBarView` to have run already,
	 * and it calls `setSize` after the new params are applied.
	 */
	public void replaceSubToolBarView() {
		int btnSize = Config.buttonSize;
		int bottomMargin =  btnSize + 30;
		RelativeLayout.LayoutParams params=
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = bottomMargin;
		Main.controller.subToolBarView.setLayoutParams(params);
		Main.controller.subToolBarView.setSize();
		Main.controller.subToolBarView.bringToFront();
	}
	
	/**
	 * Only built when YouTube upload is enabled in `Config`. It is a full-screen overlay that
	 * starts hidden and is registered in `dialogView`.
	 */
	private void initialYoutubeUploadInputView() {
		if (Config.uploadRecordedVideoToYoutubeEnable) {
			Main.controller.youtubeUploadInputView = new YoutubeUploadInputView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.youtubeUploadInputView, params);
			Main.controller.youtubeUploadInputView.bringToFront();
			Main.controller.youtubeUploadInputView.setVisibility(View.GONE);
			Main.controller.dialogView.add(Main.controller.youtubeUploadInputView);
		}
	}
	/**
	 * Requires both the teaching-cloud flag and a non-null `teachingCloudController`, because the
	 * view is stored on that controller. The screen size is passed in before `build()` is called.
	 */
	private void initialSetAnswerView() {
		if (Config.isTeachingCloud && Main.controller.teachingCloudController != null) {
			Main.controller.teachingCloudController.setAnswerView = new SetAnswerView(context);
			Main.controller.teachingCloudController.setAnswerView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.teachingCloudController.setAnswerView.build();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.teachingCloudController.setAnswerView, params);
			Main.controller.teachingCloudController.setAnswerView.bringToFront();
			Main.controller.teachingCloudController.setAnswerView.setVisibility(View.GONE);
		} 
	}
	/**
	 * Gated only on the question-base button, yet the view is stored on `teachingCloudController`.
	 */
	private void initialQuestionBaseChoiceView() {
		if (Main.controller.buttonController.questionBaseChoiceButton != null) {
			Main.controller.teachingCloudController.questionBaseChoiceView = 
					new QuestionBaseChoiceView(context, Config.ScreenWidth, Config.ScreenHeight);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.teachingCloudController.questionBaseChoiceView, params);
			Main.controller.teachingCloudController.questionBaseChoiceView.bringToFront();
			Main.controller.teachingCloudController.questionBaseChoiceView.setVisibility(View.GONE);
		}
	}
	/**
	 * Shares the `sendQuestionButton` gate with the question-types and answer-state views, so
	 * these are created together.
	 */
	private void initialObserveStudentAnswerView() {
		if (Main.controller.buttonController.sendQuestionButton != null) {
			Main.controller.teachingCloudController.observeStudentAnswerView = 
					new ObserveStudentAnswerView(context, Config.ScreenWidth, Config.ScreenHeight);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.teachingCloudController.observeStudentAnswerView, params);
			Main.controller.teachingCloudController.observeStudentAnswerView.bringToFront();
			Main.controller.teachingCloudController.observeStudentAnswerView.setVisibility(View.GONE);
		} 
	}
	/**
	 * Unlike the other builders, this view is added without explicit params and is not hidden, so
	 * it is shown as soon as it is attached. `addView(View)` falls back to the view's own or
	 * `RelativeLayout`'s default params.
	 */
	private void initialSubtitleView() {
		if (Main.hasSubtitle) {
			Main.controller.subtitleView = new SubtitleView(context,Config.ScreenWidth, Config.ScreenHeight);
			Main.mainLayout.addView(Main.controller.subtitleView);
			Main.controller.subtitleView.bringToFront();
		}
	}
	/**
	 * Created only when the QR-code button exists. It is a full-screen overlay that starts hidden.
	 */
	private void initialTaiwanAtoZQRCodeView() {
		if(Main.controller.buttonController.taiwanAtoZQRCodeButton!=null) {
			Main.controller.taiwanAtoZQRCodeView =new TaiwanAtoZQRCodeView(context,Config.ScreenWidth, Config.ScreenHeight);
			Main.mainLayout.addView(Main.controller.taiwanAtoZQRCodeView,
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			Main.controller.taiwanAtoZQRCodeView.bringToFront();
			Main.controller.taiwanAtoZQRCodeView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Built only when a book is being edited. It is neither brought to front nor registered in
	 * `dialogView`, so its stacking depends only on when it is added.
	 */
	private void initialCloudmaterialView() {
		if (GlobalSetting.isEditBook) {
			Main.controller.cloudmaterialView= new CloudmaterialView(context);
			RelativeLayout.LayoutParams params = new 
					RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.cloudmaterialView, params);
			Main.controller.cloudmaterialView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Attached to `mainLayout` before its size is set and before `build()` runs. The size comes
	 * from `Utility.getScreenSize(context)` rather than from the `Config` fields that the other
	 * builders use.
	 */
	private void initialsaveView2() {
		if (GlobalSetting.isEditBook) {
			Main.controller.saveView2 = new SaveView2(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.saveView2, params);
			Main.controller.saveView2.setScreenSize(Utility.getScreenSize(context));
			Main.controller.saveView2.build();
			Main.controller.saveView2.setVisibility(View.GONE);
			Main.controller.dialogView.add(Main.controller.saveView2);
		}
	}
	/**
	 * Full-screen save-note dialog, created only when the save-note button exists, hidden at start
	 * and registered in `dialogView`.
	 */
	private void initialSaveNewNoteView() {
		if (Main.controller.buttonController.saveNewNoteButton != null) {
			Main.controller.saveNewNoteView = new SaveNewNoteView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.saveNewNoteView, params);
			Main.controller.saveNewNoteView.setVisibility(View.GONE);
			Main.controller.dialogView.add(Main.controller.saveNewNoteView);
		} 
	}
	/**
	 * Same pattern as the save-note dialog, gated on the note-list button.
	 */
	private void initialNoteListView() {
		if (Main.controller.buttonController.noteListButton != null) {
			Main.controller.localNoteListView = new LocalNoteListView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.localNoteListView, params);
			Main.controller.localNoteListView.setVisibility(View.GONE);
			Main.controller.dialogView.add(Main.controller.localNoteListView);
		} 
	}

	/**
	 * Params are set on the view itself and then `addView(View)` is used, which keeps those params
	 * instead of applying defaults.
	 */
	private void initialLayerChangeView() {
		if (GlobalSetting.isEditBook) {
			Main.controller.layerChangeView = new LayerChangeView(context);
			RelativeLayout.LayoutParams layerSetting = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.controller.layerChangeView.setLayoutParams(layerSetting);
			Main.mainLayout.addView(Main.controller.layerChangeView);
			Main.controller.layerChangeView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Shares the `textboxButton` gate with `initialTextEditView`, so the edit board and the text
	 * editor exist together or not at all. Size is set and `build()` is called after the view is
	 * attached.
	 */
	private void initialEditBoardView() {
		if (Main.controller.buttonController.textboxButton != null) {
			Main.controller.editBoardView = new EditBoard(context);
			RelativeLayout.LayoutParams layerSetting = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.controller.editBoardView.setLayoutParams(layerSetting);
			Main.mainLayout.addView(Main.controller.editBoardView);
			Main.controller.editBoardView.setScreenSize(Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.editBoardView.build();
			Main.controller.editBoardView.setVisibility(View.GONE);
			Main.controller.dialogView.add(Main.controller.editBoardView);
		}
	}
	/**
	 * Same gate as the edit board; it is added earlier in `initialLayoutView`, so the edit board
	 * ends up above it in the child order.
	 */
	private void initialTextEditView() {
		if (Main.controller.buttonController.textboxButton != null) {
			Main.controller.textEditView = new TextEditView(context);
			RelativeLayout.LayoutParams layerSetting = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.controller.textEditView.setLayoutParams(layerSetting);
			Main.mainLayout.addView(Main.controller.textEditView);
			Main.controller.textEditView.setVisibility(View.GONE);
			Main.controller.dialogView.add(Main.controller.textEditView);
		}
	}
	

	/**
	 * Public like `initialWebSearchDialogView`, and gated on the same web-search button. Calling
	 * it again creates and adds another view.
	 */
	public void initialWebSearchChangeKeyDialogView() {
		if(Main.controller.buttonController.webSearchButton != null) {
			Main.controller.webSearchChangeKeyDialogView =new WebSearchChangeKeyDialogView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.webSearchChangeKeyDialogView, params);
			Main.controller.webSearchChangeKeyDialogView.bringToFront();
			Main.controller.webSearchChangeKeyDialogView.setVisibility(View.GONE);
			Main.controller.dialogView.add(Main.controller.webSearchChangeKeyDialogView);
		}
	}

	/**
	 * Created just before the change-key dialog in `initialLayoutView`, so the change-key dialog
	 * sits above this one.
	 */
	public void initialWebSearchDialogView() {
		if(Main.controller
				.buttonController.webSearchButton != null) {
			Main.controller.webSearchDialogView=new WebSearchDialogView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.webSearchDialogView, params);
			Main.controller.webSearchDialogView.bringToFront();
			Main.controller.webSearchDialogView.setVisibility(View.GONE);
			Main.controller.dialogView.add(Main.controller.webSearchDialogView);
		}
	}
	/**
	 * Full-screen help overlay, sized from `Config` and hidden until shown.
	 */
	private void initialhelpView() {
			if(Main.controller.buttonController.helpButton != null) {
				Main.controller.helpView = new HelpView(context,Config.ScreenWidth, Config.ScreenHeight);
				Main.mainLayout.addView(Main.controller.helpView,
						new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				Main.controller.helpView.bringToFront();
				Main.controller.helpView.setVisibility(View.GONE);
			}
	}
	/**
	 * `&&` binds tighter than `||`, so the views are built when either pair holds: wrong-question
	 * display with exam records, or random questions in a leader exam. Both views are only
	 * constructed and initialised here; neither is attached to a parent. `0x00000000` is fully
	 * transparent ARGB.
	 */
	private void initialWrongQuestionView(){
		if(Config.opRecordShowWrongQuestion&&Config.examinesRecord
			   || GlobalSetting.isRandomQuestion&&Config.isLeaderExam){

			Main.controller.wrongQuestionView= new WrongQuestionView(context);
			Main.controller.wrongQuestionView.initial(Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.wrongQuestionView.setBackgroundColor(0x00000000);
			Main.controller.wrongQuestionMinView = new WrongQuestionMinView(context);
			Main.controller.wrongQuestionMinView.initial(Config.ScreenWidth, Config.ScreenHeight);
		}
	}
	/**
	 * The search view is created, initialised and made transparent but not added to any layout
	 * here. `searchEngineContainer` from `initialViewContainer` is a separate, empty layout.
	 */
	private void initialSearchEngine() {
		if (Main.controller.buttonController.searchEngineButton != null) {
			Main.controller.searchEngine = new SearchEngineView(context);
			Main.controller.searchEngine.initial(Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.searchEngine.setBackgroundColor(0x00000000);
		}
	}
	/**
	 * The four share-flow views are created together in this order, all behind the single share
	 * button check.
	 */
	private void initialShareScreenshotToSocialNetwork() {
		if (Main.controller.buttonController.shareScreenshotToSocialNetworkButton != null) {
			initialSocialShareChoiceView();
			initialScreenshotChoiceLayout();
			initialSubScreenshotConfirmLayout();
			initialInputSharedMessageLayout();
		}
	}
	/**
	 * Hidden before it is attached. The params set on the view are kept by `addView(View)`.
	 */
	private void initialSocialShareChoiceView() {
		Main.controller.socialShareChoiceView = new SocialShareChoiceView(context);
		RelativeLayout.LayoutParams layerSetting = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layerSetting.addRule(RelativeLayout.CENTER_IN_PARENT);
		Main.controller.socialShareChoiceView.setLayoutParams(layerSetting);
		Main.controller.socialShareChoiceView.setVisibility(View.GONE);
		Main.mainLayout.addView(Main.controller.socialShareChoiceView);
		Main.controller.socialShareChoiceView.bringToFront();
		Main.controller.dialogView.add(Main.controller.socialShareChoiceView);
	}
	/**
	 * Built last of the share views, so it sits above the other three in the child order.
	 */
	private void initialInputSharedMessageLayout() {
		Main.controller.inputSharedMessageLayout = new InputSharedMessageLayout(context);
		RelativeLayout.LayoutParams layerSetting = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layerSetting.addRule(RelativeLayout.CENTER_IN_PARENT);
		Main.controller.inputSharedMessageLayout.setLayoutParams(layerSetting);
		Main.controller.inputSharedMessageLayout.setVisibility(View.GONE);
		Main.mainLayout.addView(Main.controller.inputSharedMessageLayout);
		Main.controller.inputSharedMessageLayout.bringToFront();
		Main.controller.dialogView.add(Main.controller.inputSharedMessageLayout);
	}
	/**
	 * Layout params are applied through `replaceSubScreenshotConfirmLayout` before the view is
	 * attached; `addView(View)` then keeps them. This view is not added to `dialogView`.
	 */
	private void initialSubScreenshotConfirmLayout() {
		Main.controller.subScreenshotConfirmLayout = new SubScreenshotConfirmLayout(context);
		replaceSubScreenshotConfirmLayout();		
		Main.controller.subScreenshotConfirmLayout.setVisibility(View.GONE);
		Main.mainLayout.addView(Main.controller.subScreenshotConfirmLayout);
		Main.controller.subScreenshotConfirmLayout.bringToFront();
	}
	/**
	 * Density tiers use the platform constants `DENSITY_XXHIGH` (480) and `DENSITY_XHIGH` (320).
	 * For example, a 480 dpi device gets 90 px, a 320 dpi device gets 45 px, and 240 dpi stays at
	 * 30 px.
	 */
	public void replaceSubScreenshotConfirmLayout() {
		// larger bottom margin on higher-density screens
		int bottomMargin = 30;
		if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH)
			bottomMargin = 30 * 3;
		else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
			bottomMargin = (int)(30 * 1.5);
			// Despite the indentation, these lines run for every density; only the single
			// assignment above belongs to the `else if`. Requires `subScreenshotConfirmLayout` to
			// be non-null.
			RelativeLayout.LayoutParams params=
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.bottomMargin = bottomMargin;
			Main.controller.subScreenshotConfirmLayout.setLayoutParams(params);
			Main.controller.subScreenshotConfirmLayout.bringToFront();
	}

	/**
	 * Uses the same 30/45/90 px margin tiers as the screenshot confirm bar.
	 * `Main.controller.maskConfirmLayout` must already be set by the caller, because nothing in
	 * this class creates it.
	 */
	public void replaceMaskConfirmLayout() {
		int bottomMargin = 30;
		if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH)
			bottomMargin = 30 * 3;
		else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
			bottomMargin = (int)(30 * 1.5);
		RelativeLayout.LayoutParams params=
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = bottomMargin;
		Main.controller.maskConfirmLayout.setLayoutParams(params);
		Main.controller.maskConfirmLayout.bringToFront();
	}

	/**
	 * Same tiering and anchoring as `replaceMaskConfirmLayout`.
	 * `Main.controller.videoEditConfirmLayout` must already be set, because this class never
	 * assigns it.
	 */
	public void replaceVideoEditConfirmLayout() {
		int bottomMargin = 30;
		if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH)
			bottomMargin = 30 * 3;
		else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
			bottomMargin = (int)(30 * 1.5);
		RelativeLayout.LayoutParams params=
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = bottomMargin;
		Main.controller.videoEditConfirmLayout.setLayoutParams(params);
		Main.controller.videoEditConfirmLayout.bringToFront();
	}

	/**
	 * The density margin is repeated inline rather than going through a `replace*` method. The
	 * params are passed straight to `addView`, anchoring the bar bottom-centre.
	 */
	private void initialScreenshotChoiceLayout() {
		Main.controller.screenshotChoiceLayout = new ScreenshotChoiceLayout(context);
		int bottomMargin = 30;
		if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XXHIGH)
			bottomMargin = 30 * 3;
		else if(Config.device_screenLayoutDpiType >= DisplayMetrics.DENSITY_XHIGH)
			bottomMargin = (int)(30 * 1.5);
		RelativeLayout.LayoutParams params=
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = bottomMargin;
		Main.controller.screenshotChoiceLayout.setVisibility(View.GONE);
		Main.mainLayout.addView(Main.controller.screenshotChoiceLayout, params);
		Main.controller.screenshotChoiceLayout.bringToFront();
	}
	/**
	 * `initial()` runs before the view is attached. `replaceMusicRecordingLayout` then applies its
	 * params after `addView`, replacing the default wrap-content params that `addView(View)` gave
	 * it.
	 */
	private void initialMusicRecordingLayout() {
		if (Main.controller.buttonController.mediaRecordingButton != null) {
			Main.controller.musicRecordingLayout = new MusicRecordingLayout(context);
			Main.controller.musicRecordingLayout.initial();
			Main.mainLayout.addView(Main.controller.musicRecordingLayout);
			Main.controller.musicRecordingLayout.setVisibility(View.GONE);
			replaceMusicRecordingLayout();
		}
	}
	/**
	 * Public, so the recording bar can be re-anchored later, but only after
	 * `initialMusicRecordingLayout` has created it.
	 */
	public void replaceMusicRecordingLayout() {
		RelativeLayout.LayoutParams musicRecodingLayout_params=
				new RelativeLayout.LayoutParams((int)(244*CheckDeviceLayout.scaledRatioByDpi()), (int)(48*CheckDeviceLayout.scaledRatioByDpi()));
		musicRecodingLayout_params =
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Wrap-content, bottom-centre, with a margin of 100 scaled by `scaledRatioByDpi`. For
		// example, a ratio of 1.5 gives 150 px; the `int` cast truncates any fraction.
		musicRecodingLayout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		musicRecodingLayout_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		musicRecodingLayout_params.bottomMargin = (int)(100 * CheckDeviceLayout.scaledRatioByDpi());
		Main.controller.musicRecordingLayout.setLayoutParams(musicRecodingLayout_params);
		Main.controller.musicRecordingLayout.bringToFront();
	}


	/**
	 * Created first of the three views gated on `sendQuestionButton`, so it sits lowest of them in
	 * the child order.
	 */
	private void initialQuestionTypesView() {
		if (Main.controller.buttonController.sendQuestionButton != null) {
			Main.controller.teachingCloudController.questionTypesView =
					new QuestionTypesView(context, Config.ScreenWidth, Config.ScreenHeight);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.teachingCloudController.questionTypesView, params);
			Main.controller.teachingCloudController.questionTypesView.setVisibility(View.GONE);
			Main.controller.teachingCloudController.questionTypesView.bringToFront();
		} 
	}

	/**
	 * Full-screen answer-state view sized from `Config`, hidden until shown.
	 */
	private void initialStudentAnswerStateView() {
		if (Main.controller.buttonController.sendQuestionButton != null) {
			Main.controller.teachingCloudController.studentAnswerStateView = 
					new StudentAnswerStateView(context, Config.ScreenWidth, Config.ScreenHeight);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.teachingCloudController.studentAnswerStateView, params);
			Main.controller.teachingCloudController.studentAnswerStateView.setVisibility(View.GONE);
			Main.controller.teachingCloudController.studentAnswerStateView.bringToFront();
		} 
	}

	/**
	 * Uses the same two-part gate as `initialSetAnswerView` rather than a button check.
	 */
	private void initialStartAnswerConfirmView() {
		if (Config.isTeachingCloud && Main.controller.teachingCloudController != null) {
			Main.controller.teachingCloudController.startAnswerConfirmView = 
					new StartAnswerConfirmView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.teachingCloudController.startAnswerConfirmView, params);
			Main.controller.teachingCloudController.startAnswerConfirmView.setVisibility(View.GONE);
			Main.controller.teachingCloudController.startAnswerConfirmView.bringToFront();
		} 
	}

	/**
	 * Built when either answer button exists, and only if `teachingCloudController` is non-null,
	 * since that is where the view is stored.
	 */
	private void initialShortTextAnswerView() {
		if ((Main.controller.buttonController.lessonAnswerButton != null 
				|| Main.controller.buttonController.answerToolsButton != null)
				&& Main.controller.teachingCloudController != null) {
			Main.controller.teachingCloudController.shortTextAnswerView = 
					new ShortTextAnswerView(context, Config.ScreenWidth, Config.ScreenHeight);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			Main.mainLayout.addView(Main.controller.teachingCloudController.shortTextAnswerView, params);
			Main.controller.teachingCloudController.shortTextAnswerView.setVisibility(View.GONE);
			Main.controller.teachingCloudController.shortTextAnswerView.bringToFront();
		} 
	}
		/**
		 * Exam mode only. Like the wrong-question views, both are constructed, initialised and
		 * made transparent but not attached to any parent here.
		 */
		private void initialExamWrongQuestionView(){

			if (GroupExamHandle.getIsExam()){
			Main.controller.examRevisedView= new ExamRevisedView(context);
			Main.controller.examRevisedView.initial(Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.examRevisedView.setBackgroundColor(0x00000000);
			Main.controller.examRevisedMinView = new ExamRevisedMinView(context);
			Main.controller.examRevisedMinView.initial(Config.ScreenWidth, Config.ScreenHeight);
		}}

	/**
	 * `countingDownLayoutContainer` must already exist, which `initialAll` guarantees by calling
	 * `initialViewContainer` first. `initial` is called twice: once with the exam time limit
	 * before attaching, and once with the screen size after hiding. The small variant is
	 * initialised but not attached.
	 */
	private void initialCountingDownLayout(){

		if(GroupExamHandle.getIsExam()) {
			Main.controller.countingDownLayout = new CountingDownLayout(context);
			Main.controller.countingDownLayout.initial(GroupExamHandle.getTestLimitTime());


			Main.controller.countingDownLayoutContainer.addView(Main.controller.countingDownLayout);

			Main.controller.countingDownLayout.setVisibility(View.GONE);
			Main.controller.countingDownLayout.initial(Config.ScreenWidth, Config.ScreenHeight);


			Main.controller.countingDownMinLayout = new CountingDownMinLayout(context);
			Main.controller.countingDownMinLayout.initial(Config.ScreenWidth, Config.ScreenHeight);
		}
	}
		/**
		 * Exam login view receives `Main.mainLayout` through `setParent` instead of being added
		 * here. `build()` runs after the size and parent are set, and the view is registered in
		 * `dialogView`.
		 */
		private void initialExamLoginView() {
			if(GroupExamHandle.getIsExam() ) {
				Main.controller.loginViewForExam = new LoginView(context);
				Main.controller.loginViewForExam.setScreenWidthAndHeight(Config.ScreenWidth, Config.ScreenHeight);
				Main.controller.loginViewForExam.setVisibility(View.GONE);
				Main.controller.loginViewForExam.setParent(Main.mainLayout);
				Main.controller.loginViewForExam.build();
				Main.controller.loginViewForExam.bringToFront();
				Main.controller.dialogView.add(Main.controller.loginViewForExam);
			}
		}
	/**
	 * Same set-up as the exam login view (size, hidden, parent, front, `dialogView`) but without a
	 * `build()` call.
	 */
	private void initialshowExamResultView() {
		if(GroupExamHandle.getIsExam() ) {
			Main.controller.showExamResultView=new ShowExamResultView(context);
			Main.controller.showExamResultView.setScreenWidthAndHeight(Config.ScreenWidth, Config.ScreenHeight);
			Main.controller.showExamResultView.setVisibility(View.GONE);
			Main.controller.showExamResultView.setParent(Main.mainLayout);
			Main.controller.showExamResultView.bringToFront();
			Main.controller.dialogView.add(Main.controller.showExamResultView);
		}
	}
	/**
	 * Creates the empty container layouts and adds them to `mainLayout` ahead of every view from
	 * `initialLayoutView`, which places them lower in the child order. Each child gets its own
	 * `LayoutParams` instance.
	 */
	public void initialViewContainer() {
		Main.controller.galleryContainer = new GalleryContainerView(context);
		Main.controller.searchEngineContainer = new RelativeLayout(context);
		Main.controller.wrongQuestionViewContainer = new RelativeLayout(context);
		Main.controller.examRevisedViewContainer = new RelativeLayout(context);
		Main.controller.countingDownLayoutContainer = new RelativeLayout(context);
		// The web-cam container is created only under this condition. The identical check guards
		// its `addView` below, so only a container created here is added.
		if (Config.videoSynchronousEnable || Main.controller
				.buttonController.videoSynButton != null)
			Main.controller.webCamContainer = new RelativeLayout(context);
		Main.controller.recordingLayoutContainer = new RelativeLayout(context);

		// Gallery container spans the full width and is anchored to the parent bottom.
		RelativeLayout.LayoutParams params
				= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		RelativeLayout.LayoutParams params1
				= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams params2
				= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout.LayoutParams params3
				= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// No rules are set, so the countdown container takes `RelativeLayout`'s default top-left
		// position.
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (Config.videoSynchronousEnable || Main.controller
				.buttonController.videoSynButton != null) {
			RelativeLayout.LayoutParams webCamParam
					= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			webCamParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			Main.mainLayout.addView(Main.controller.webCamContainer, webCamParam);
		}
		RelativeLayout.LayoutParams recordingLayoutParam
				= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		recordingLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Add order sets the stacking among containers: gallery lowest, recording container
		// highest.
		Main.mainLayout.addView(Main.controller.galleryContainer, params);
		Main.mainLayout.addView(Main.controller.searchEngineContainer, params1);
		Main.mainLayout.addView(Main.controller.wrongQuestionViewContainer, params2);
		Main.mainLayout.addView(Main.controller.examRevisedViewContainer,params3);
		Main.mainLayout.addView(Main.controller.countingDownLayoutContainer,params4);
		Main.mainLayout.addView(Main.controller.recordingLayoutContainer, recordingLayoutParam);
	}
}
