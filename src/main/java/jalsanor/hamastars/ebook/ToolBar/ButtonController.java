/*
 * Creates the e-book toolbar buttons, sizes and places them, and keeps their pressed or released
 * images in step with controller state. initToolBarButtons walks the id lists in
 * GlobalSetting.toolBarButtonArrays. Key -1 holds the main toolbar, and any other key is the id of
 * the button whose sub toolbar that list fills. newToolBarButton sends each id to a factory method
 * that builds a TextImageButton, stores it in the public field and registers it in buttonArrayList
 * and the shared GlobalSetting.toolBarButtonId map. setToolBarButtonSize then fits the
 * main-toolbar buttons to the screen, while buttonImageControl and
 * setBookStateByToolBarButtonState press, release and close things, and all of these need
 * initToolBarButtons to have run first.
 */
package jalsanor.hamastars.ebook.ToolBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.UnitOperation;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.GalleryContainerView;
import jalsanor.hamastars.ebook.view.TextImageButton;

/**
 * Other code reaches the instance as Main.controller.buttonController; the class itself reads its
 * page buttons through that path. Every public button field stays null until its id appears in a
 * configured list, so code touching an optional button has to test it for null first.
 */
public class ButtonController {

	/**
	 * Tag passed to every DebugMessage call in this class.
	 */
	String DEV = "ButtonController"; 
	
	/**
	 * Context used to build every button and the measuring TextView.
	 */
	private Context context;
	
	/**
	 * Each button field is assigned by its factory method. Most factories share the field's name,
	 * but some do not: backgroundSoundEnableButton writes backgroundSoundButton, recordingButton
	 * writes mediaRecordingButton, and three book-switch factories write changeBookButton. When an
	 * id is created more than once, the field keeps the last instance while every instance stays
	 * registered.
	 */
	public TextImageButton	backToMainPageButton = null, backToBookCaseButton = null, jumpPageButton = null, myFavoriteButton = null;
	public	TextImageButton nextPageButton = null, prevPageButton = null, playButton = null, examButton = null, operationRecordButton = null, backgroundSoundButton = null, importPictureButton = null, mediaRecordingButton = null;
	public TextImageButton pasteButton = null, textboxButton = null, drawButton_red = null, drawButton_black = null, drawButton_blue = null, eraseButton = null;
	public	TextImageButton saveButton = null, uploadButton = null, changeNoteSourceButton = null, editTextButton = null, searchEngineButton = null, languageSwitchButton = null, helpButton = null, webSearchButton = null, synButton = null, reSynButton = null, videoSynButton = null, takenPictureButton = null, hideNoteButton = null, syncWebBrowserButton = null, paletteButton = null, questionToolsButton = null, answerToolsButton = null, markHomeworkButton = null, screenshotImageButton = null, multiDrawingButton = null, bookmarkImageButton = null, cancelExamButton = null, startGroupButton = null, groupDiscussButton = null, examResultButton = null, qrCodeScanButton = null, shareScreenshotToSocialNetworkButton = null, exportFileButton = null, noteButton = null;
	public	TextImageButton lessonAnswerButton = null, watchResultButton = null, uploadStudentGroupDiscussionPicButton = null, questionBaseChoiceButton = null, instantChoiceButton = null, sendQuestionButton = null, setQuestionAnswerButton = null, startGroupDiscussButton = null,  groupDiscussResultButton = null, screenShotAnswerButton=null, uploadScreenShotAnswerButton = null, questionNoteButton = null, whiteBoardButton = null, inputPageButton = null, taiwanAtoZQRCodeButton = null;
	public TextImageButton questionnaireButton = null, noteManagementButton = null, saveNewNoteButton = null, noteListButton = null, hidePageButton = null, annotationButton = null, insertFileButton = null, changeBookButton = null, highlighterButton = null, laserPointerButton = null, changeToolbarPlaceButton = null, uploadToGoogleButton = null, changeNoteSourceToGoogleButton = null;
	public TextImageButton addRotationObjectButton=null, addPictureScrollObjectButton=null,  multiPictureButton=null, plusSliceButton=null, minusSliceButton=null, reEditButton=null, materialLibraryButton=null, stampButton=null, dialogFrameButton=null, addHyperlinkButton=null, boardStyleManagementButton=null, interactiveButton=null, materialButton=null, multimediaButton=null, erasingPictureButton=null, slideShowButton=null, maskButton=null, saveFileManagementButton=null, openFileManagementButton=null, controlToolManagementButton=null, editToolManagementButton=null;
	public ImageButton littlePasteButton = null;
	public TextImageButton replyResultButton=null, answerStateButton=null; 
	/**
	 * buttonArrayList receives every created button in creation order and drives setEnableButton
	 * and the reset pass of buttonImageControl. drawButtonArrayList holds the pen variants and the
	 * laser pointer, which buttonImageControl hides and shows as one set. Both lists are rebuilt
	 * by initToolBarButtons and are null before it.
	 */
	private List<TextImageButton> buttonArrayList = null, drawButtonArrayList = null;
	/**
	 * Label size passed to the factories. It starts at 15; when Config.ButtonWithText is on,
	 * setToolBarButtonSize resets it to 20 and scales it, and the next initToolBarButtons reuses
	 * the scaled value.
	 */
	private float buttonTextSize = 15;//工具列文字大小
	/**
	 * typeFolderName picks the image subfolder under toolbarbtn/ from
	 * GlobalSetting.toolBarButtonVersion. syncMessageButton fills the five synchronize paths just
	 * before it creates synButton, and setSynchronizeButtonImage reads them only when synButton
	 * exists, so they are always set when used.
	 */
	private String typeFolderName = "", synchronizeButtonNone, synchronizeButtonNonHostSender, synchronizeButtonNonHostReceiver, synchronizeButtonHostSender, synchronizeButtonHostReceiver;
	/**
	 * Slice number recorded by the Config.isChiDingProject branch of buttonImageControl(null). It
	 * starts at 0 and is compared with Main.controller.CurrentSlice to notice a page change.
	 */
	private int flipNewPage = 0;
	/**
	 * Becomes the tag of the back-to-bookcase button when that button is created, so it must be
	 * set before initToolBarButtons; a later change does not reach an existing button.
	 */
	public String returnUrl;
	
	/**
	 * Only stores the context; no button exists until initToolBarButtons runs.
	 */
	public ButtonController(Context context) {
		this.context = context;
	}
	
	/**
	 * Rebuilds the whole button set from GlobalSetting.toolBarButtonArrays through
	 * newToolBarButton. Buttons are created and registered but not added to any view;
	 * setToolBarButtonSize places them afterwards.
	 */
	public void initToolBarButtons(ToolBarButtonClickFunction toolBarButtonClickFunction) {
		
		DebugMessage.functionLog(DEV, "initToolBarButtons");

		// New lists drop the buttons of any earlier call, so later refreshes only touch the newest
		// set.
		buttonArrayList = new ArrayList<TextImageButton>();
		drawButtonArrayList = new ArrayList<TextImageButton>();

		// Replacing the shared id map means code reading GlobalSetting.toolBarButtonId sees only
		// the buttons made from here on. The factories fill it through
		// commonToolBarButtonCreationFunction.
		GlobalSetting.toolBarButtonId = new HashMap<TextImageButton, Integer>();
		// Must be set before the loop, because every factory builds its image paths from it. For
		// example, version 2 gives type2 and paths such as toolbarbtn/type2/saveButton.
		typeFolderName = "type"+ Integer.toString(GlobalSetting.toolBarButtonVersion);


		// Every list is processed, not only -1, so sub-toolbar buttons are also created and
		// registered, even though only the -1 list is placed on screen by this class.
		for (Integer level : GlobalSetting.toolBarButtonArrays.keySet()) {
			List<Integer> recordList = GlobalSetting.toolBarButtonArrays.get(level);

			for( int idx = 0; idx < recordList.size(); idx++) {
				// An id that appears in several lists is created once per appearance, and an id
				// without a factory case creates nothing. The index loop keeps list order, which
				// becomes the order in buttonArrayList.
				newToolBarButton(recordList.get(idx), buttonTextSize, toolBarButtonClickFunction);
			}
		}
	}
	
	/**
	 * Computes Config.buttonSize, the button gap and the label size from the screen size and the
	 * number of visible main-toolbar buttons, then places the buttons. It needs initToolBarButtons
	 * to have run and GlobalSetting.toolBarButtonArrays to contain key -1.
	 */
	public void setToolBarButtonSize(ViewGroup mainToolBar, ViewGroup topToolBar) {
		
		DebugMessage.functionLog(DEV, "setToolBarButtonSize");

		// Base size before fitting: 38 or 80 scaled by the device DPI ratio. A ratio of 1.5, for
		// instance, gives 57 on a phone and 120 otherwise.
		if(Config.platForm == GlobalSetting.PlatForm.Phone){
			Config.buttonSize = (int)(CheckDeviceLayout.scaledRatioByDpi() * 38) ;
		}
		else{
			Config.buttonSize = (int) (CheckDeviceLayout.scaledRatioByDpi() * 80);
		}
			
		// Gaps are reset on every call so a previous fit does not carry over. With
		// Config.isNSPOProject the side gap starts at 30 instead of 1.
		Config.topButtonGap = 1;

		if( Config.isNSPOProject )
			Config.leftButtonGap = 30;
		else
			Config.leftButtonGap = 1;
			
		//按鈕總數(與按鈕列) (但隱藏的那些不算)
		Config.buttonNum = 0;
		// Counts ids in the main list that are not named in Config.invisibleToolBarButtonList,
		// compared as strings. An id with no factory case still counts here and takes a slot.
		for( int i=0; i< GlobalSetting.toolBarButtonArrays.get(-1).size(); i++) {
			if( !Config.invisibleToolBarButtonList.contains(GlobalSetting.toolBarButtonArrays.get(-1).get(i).toString() )) { 
				Config.buttonNum++;
			}
		}

		// Despite its name, row is the number of buttons along one toolbar line: the visible count
		// divided by Config.buttonColumnNum lines, rounded up. For example, 10 buttons in 3 lines
		// gives ceil(3.33) = 4. With no visible button row is 0, and the integer division by row
		// in the top/bottom fit then throws ArithmeticException.
		int row = (int)Math.ceil((float)Config.buttonNum/(float)Config.buttonColumnNum);
		DebugMessage.informationLog(DEV, "setToolBarButtonSize", "主工具列裡每行的按鈕數 = "+Integer.toString(row));

		//放等比例縮小按鈕文字的textview
		TextView textview = null;

		//主工具列
		//決定按鈕多大
		if( Config.ButtonWithText ){
			// Labelled buttons always start measuring from size 20, whatever the field held
			// before.
			buttonTextSize = 20;
			// A throwaway TextView is attached to Main.mainLayout only to measure label text at
			// the current size; it is removed again near the end of this method.
			textview = new TextView(context);
			textview.setTextSize(buttonTextSize);
			Main.mainLayout.addView(textview);

			int maxWidth = 0;

			// Checks every registered button, sub-toolbar ones included, to find the widest label.
			for (TextImageButton textImageButton : GlobalSetting.toolBarButtonId.keySet()) {
				textview.setText(textImageButton.getTextView().getText());
				// measure(0, 0) passes an UNSPECIFIED spec, so the measured width is the label's
				// natural width with no limit.
				textview.measure(0, 0);
				if(textview.getMeasuredWidth() > maxWidth){
					maxWidth = textview.getMeasuredWidth();
				}
			}

			// A label may take at most 85% of a button's width. Beyond that, the text's pixel size
			// is scaled by the ratio and converted back to sp. With buttonSize 80 and a widest
			// label of 100 px, the limit is 68, so the text shrinks to 68% of its pixel size.
			if (maxWidth > Config.buttonSize * 0.85f){
				buttonTextSize = UnitOperation.pixel2Sp(context,textview.getTextSize()*(Config.buttonSize * 0.85f / maxWidth));
				textview.setTextSize(buttonTextSize);
			}
		}

		// Top and bottom toolbars lay buttons out horizontally across Config.ScreenWidth; left and
		// right ones stack them down Config.ScreenHeight.
		if( Config.buttonSide.equals(GlobalSetting.ButtonSide.top) || Config.buttonSide.equals(GlobalSetting.ButtonSide.bottom) ){
			// Size before fitting, kept so the label can be scaled in proportion afterwards.
			int orgNum = Config.buttonSize;

			if( Config.modifyButtonSize ) {
				// Largest size that lets row buttons plus gaps fit the width, never above the base
				// size. With ScreenWidth 1000, row 4 and gap 1: (999) / 4 - 1 = 248 in integer
				// arithmetic, so a base of 80 stays 80.
				Config.buttonSize = Math.min(Config.buttonSize, (Config.ScreenWidth-Config.topButtonGap)/row-Config.topButtonGap); //調整button大小
				// The leftover width is shared among buttonNum + 1 gaps. Continuing the example
				// with buttonNum 8: (1000 - 320) / 9 = 75 in integer division.
				Config.topButtonGap = (Config.ScreenWidth-Config.buttonSize*row)/(Config.buttonNum+1);
			}
			
			DebugMessage.informationLog(DEV, "setToolBarButtonSize", "按鈕大小 = "+Integer.toString(Config.buttonSize));
			DebugMessage.informationLog(DEV, "setToolBarButtonSize", "按鈕間距 = "+Integer.toString(Config.topButtonGap));

			// Placement runs before the label scaling below, so setToolBarButtonsLocation applies
			// the unscaled size. The loop at the end of this method then overwrites it with the
			// final value.
			setToolBarButtonsLocation(Config.topButtonGap);
			
			// The label shrinks by the same ratio as the button; a size going from 80 to 60, for
			// example, scales the text by 0.75.
			if( Config.ButtonWithText ) 
				buttonTextSize *= (float)Config.buttonSize/(float)orgNum;
		}
		else{
			// Height available to each button slot after row + 1 gaps. With ScreenHeight 800, row
			// 5 and gap 1: (800 - 6) / 5 = 158.8.
			float rowHeight = (float)(Config.ScreenHeight-Config.leftButtonGap*(row+1))/(float)row;	
			
			if( Config.modifyButtonSize ){
				//調整按鈕大小：螢幕變小，按鈕大小相對也適當調整(慢慢變小)
				if( Config.ButtonWithText ){
					// Height of one label line at the current text size. textview is non-null here
					// because this branch also requires Config.ButtonWithText.
					textview.measure(0, 0);
					float textHeight = (float)textview.getMeasuredHeight();

					// Ratio that makes icon plus label fill one slot. It can exceed 1, so both can
					// grow. Continuing the example with a 30 px label and buttonSize 80: 158.8 /
					// 110 ≈ 1.44.
					float texPpx = rowHeight/(textHeight+Config.buttonSize);

					// The cast truncates, so 80 × 1.4436 ≈ 115.5 becomes 115. The text size grows
					// by the untruncated factor.
					Config.buttonSize = (int)(Config.buttonSize*texPpx);
					buttonTextSize *= texPpx;
				}
				else{
					// Without labels the icon alone is capped at the slot height; for example,
					// min(80, 158) = 80.
					Config.buttonSize = Math.min(Config.buttonSize,(int)rowHeight);
				}

				// Spreads the unused height over row + 1 gaps. With size 115 and row 5 on a height
				// of 800: (800 - 575) / 6 = 37.
				Config.leftButtonGap = (Config.ScreenHeight-Config.buttonSize*row)/(row+1);
			}
			
			DebugMessage.informationLog(DEV, "setToolBarButtonSize", "按鈕大小 = "+Integer.toString(Config.buttonSize));
			DebugMessage.informationLog(DEV, "setToolBarButtonSize", "按鈕間距 = "+Integer.toString(Config.leftButtonGap));
			
			// The side gap is passed so the vertical step matches the spacing just computed.
			setToolBarButtonsLocation(Config.leftButtonGap);
		}

		// Detaches the measuring view so it is never shown; it is null when labels are off.
		if( textview != null)
			Main.mainLayout.removeView(textview);

		//把工具列按鈕的字體改為縮放值
		if( Config.ButtonWithText ){
			// Applies the final label size to all registered buttons, including sub-toolbar ones
			// that were not placed here.
			for (TextImageButton textImageButton : GlobalSetting.toolBarButtonId.keySet()) 
				textImageButton.getTextView().setTextSize(buttonTextSize);
		}
	}
	
	/**
	 * Places each visible main-toolbar button by its position among the visible ids of the -1
	 * list, with x and y derived from Config.buttonSize and the gap, and moves it into topToolBar
	 * or toolBar. Buttons whose id occurs only in sub-toolbar lists are not touched.
	 */
	private void setToolBarButtonsLocation(int gap) {

		int colNum=1;
		int rowNum = 1;
		int imageViewIndex;
		
		DebugMessage.functionLog(DEV, "setToolBarButtonsLocation");

		List<Integer> arrayList = null;
		ViewGroup viewGroup = null;

		if (Config.buttonSide.equals(GlobalSetting.ButtonSide.top) || Config.buttonSide.equals(GlobalSetting.ButtonSide.bottom)) {
			// For top and bottom, colNum is buttons per horizontal line and rowNum is the number
			// of lines; the side branch swaps those meanings. Inside the loop one of them is
			// overwritten with the slot index while the other stays the divisor, so the reuse does
			// not disturb later iterations.
			colNum = (int) Math.ceil((float) Config.buttonNum / (float) Config.buttonColumnNum);
			rowNum = Config.buttonColumnNum;
			viewGroup = Main.controller.topToolBar;
		} else {
			colNum = Config.buttonColumnNum;
			rowNum = (int) Math.ceil((float) Config.buttonNum / (float) Config.buttonColumnNum);
			viewGroup = Main.controller.toolBar;
		}

		// Picks the -1 list. If no -1 key exists, arrayList stays null and the loop below cannot
		// run on it.
		for (Integer level : GlobalSetting.toolBarButtonArrays.keySet()) {

			if (level != -1) {
				continue;
			}

			arrayList = GlobalSetting.toolBarButtonArrays.get(level);
		}
		
		// HashMap order, so buttons are visited in no fixed order. Each button's coordinates
		// depend only on its id's place in the list, not on the visit order.
		for (TextImageButton textImageButton : GlobalSetting.toolBarButtonId.keySet()) {
			
			// Hidden ids are neither placed nor removed from their current parent.
			if( Config.invisibleToolBarButtonList.contains(GlobalSetting.toolBarButtonId.get(textImageButton).toString() )) 
				continue;
				
			// Counts hidden ids ahead of the match so that position = idx - imageViewIndex skips
			// them. Example: list [1, 3, 5, 9] with 3 hidden gives button 5 idx 2 with one hidden
			// entry before it, so position 1.
			imageViewIndex =0;

			for( int idx = 0; idx< arrayList.size(); idx++) {

				// The button's own id is never hidden (checked above), so this increment only
				// counts entries in front of it.
				if( Config.invisibleToolBarButtonList.contains(arrayList.get(idx).toString())) 
					imageViewIndex++; 

				// The first occurrence of the id decides. Buttons sharing an id, such as the three
				// pens under id 20, all land on the same spot.
				if( GlobalSetting.toolBarButtonId.get(textImageButton).intValue() == arrayList.get(idx).intValue()) {

					int x = 0, y = 0;
					
					if( Config.buttonSide.equals(GlobalSetting.ButtonSide.top) || Config.buttonSide.equals(GlobalSetting.ButtonSide.bottom)) {
						// For example, with colNum 5 and visible position 7: position in line = 7
						// % 5 = 2, and line = 7 / 5 = 1.
						rowNum = (idx-imageViewIndex) % colNum;
						int len = (idx-imageViewIndex) / colNum;
						
						x = gap + rowNum * (Config.buttonSize + gap);
						y = len * (Config.buttonSize + gap); 
						
						if( Config.ButtonWithText ) textImageButton.getTextView().setTextSize(buttonTextSize);
					}
					else {
						// Side layout: the modulo gives the slot within a column and the division
						// gives the column index, so a column fills top to bottom before the next
						// starts. With rowNum 5, position 7 is slot 2 of column 1.
						colNum = (idx-imageViewIndex) % rowNum;

						int len = (idx-imageViewIndex) / rowNum;
						
						// Columns start flush at x = 0 and step by size plus gap.
						x = len * (Config.buttonSize + gap) ;
						
						if( Config.ButtonWithText ) {
							// Labelled buttons start half a gap from the top, unlabelled ones a
							// whole gap. With gap 37, size 115 and slot 2, y is 18 + 2 × 152 = 322
							// for labelled buttons and 37 + 304 = 341 for unlabelled ones.
							y = gap/2 + (Config.buttonSize + gap) * colNum;
						} else {
							y = gap + (Config.buttonSize + gap) * colNum;
						}
					}
					
					// A view can have only one parent, and Android's addView throws
					// IllegalStateException otherwise, so a button placed by an earlier call is
					// detached first.
					if( textImageButton.getParent() != null) ((ViewGroup)textImageButton.getParent()).removeView(textImageButton);
					
					// Square button of Config.buttonSize at (x, y); setButtonImage then loads its
					// current image before the button is added.
					textImageButton.setLayout(x, y, Config.buttonSize, Config.buttonSize, false);
					textImageButton.setButtonImage();
					viewGroup.addView(textImageButton);
					// Stops at the first matching entry, so each button is added only once.
					break;
				}
			}
		}		
	}
	
	/**
	 * Enables or disables every button created by initToolBarButtons, sub-toolbar ones included.
	 */
	public void setEnableButton(boolean enable){
		for( int i=0; i< buttonArrayList.size(); i++){
			buttonArrayList.get(i).setEnabled(enable);
		}
	}
	
	/**
	 * Mirrors the multi-drawing board's visibility on its button, and does nothing while the board
	 * does not exist. multiDrawingButton has to exist whenever the board does.
	 */
	public void multiDrawImageControl(){
		
		if( Main.controller.multiDrawingBoard == null)	return;
		
		if(Main.controller.multiDrawingBoard.getVisibility() == View.VISIBLE){
			multiDrawingButton.changeToPressedImage();
		} else {
			multiDrawingButton.changeToUnPressedImage();
		}

		multiDrawingButton.invalidate();	
	}
	
	public void screenShotStateControl(){
		// Shows the screenshot button pressed while Main.controller reports the screen button
		// state as on. Any exception, including a missing screenshot button, is swallowed and
		// leaves the image as it was.
		try{
			if(Main.controller.getScreenButtonState() == GlobalSetting.ScreenButtonState.on){
				screenshotImageButton.changeToPressedImage();
			}
			else{
				screenshotImageButton.changeToUnPressedImage();
			}
			screenshotImageButton.invalidate();
		}catch(Exception ex){}
	}
	
	/**
	 * Refreshes pressed images. With null, it releases buttons and re-derives the images that
	 * follow controller state. With a button, it toggles that button, releases its sub toolbar on
	 * release or its group siblings on press, then re-derives the pen, jump-page, sync and
	 * hide-note images. Needs initToolBarButtons first, since buttonArrayList is null before it.
	 */
	public void buttonImageControl(TextImageButton Button){
		
		if( Button == null ){
			
			// Reset pass: every button is released except the sync and record buttons, whose
			// images are set from their own state below.
			boolean isPrevPageHasPress=false, isNextPageHasPress=false;
			for (int i = 0; i < buttonArrayList.size(); i++) {
				// Views compare by identity, so only the exact sync and record instances are
				// skipped.
				if (synButton != null && buttonArrayList.get(i).equals(synButton))
					continue;
				if (operationRecordButton != null	&& buttonArrayList.get(i).equals(operationRecordButton))
					continue;
				
				// Only with Config.isChiDingProject: controlToolManagementButton keeps its image
				// while a page button is pressed or the slice has changed since flipNewPage was
				// recorded. The first reset after a page change, with no page button pressed,
				// records the new slice but still skips the button; the next reset on the same
				// slice releases it.
				if (Config.isChiDingProject) {
					// The page-button flags are re-read on each pass; each stays false when its
					// button was not created.
					if( Main.controller.buttonController.prevPageButton != null)
						isPrevPageHasPress = Main.controller.buttonController.prevPageButton.getIsPressed();
					if( Main.controller.buttonController.nextPageButton != null)
						isNextPageHasPress = Main.controller.buttonController.nextPageButton.getIsPressed();
					
					if( (isPrevPageHasPress || flipNewPage != Main.controller.CurrentSlice) && buttonArrayList.get(i).equals(controlToolManagementButton) ){
						if( !isPrevPageHasPress && !isNextPageHasPress ){
							flipNewPage = Main.controller.CurrentSlice;
						}
						continue;
					}
					
					// Reached only when the block above did not apply, that is with previous page
					// not pressed and the slice unchanged. So here only a pressed next-page button
					// keeps controlToolManagementButton from being released.
					if( (isNextPageHasPress || flipNewPage != Main.controller.CurrentSlice) && buttonArrayList.get(i).equals(controlToolManagementButton) ){
						if( !isPrevPageHasPress && !isNextPageHasPress ){
							flipNewPage = Main.controller.CurrentSlice;
						}
						continue;
					}
				}
				
				// Everything not skipped is released, including the jump-page, play and hide-note
				// buttons; the code below re-presses them from controller state.
				buttonArrayList.get(i).changeToUnPressedImage();
			}

			// The sync image and label follow GlobalSetting.screenSynState rather than press
			// state.
			setSynchronizeButtonImage();
	
			// While Main.controller.playState is play, the play button shows pressed with the stop
			// label; otherwise it shows unpressed with the play label.
			if (playButton != null) {
				if (Main.controller.playState
						.equals(GlobalSetting.PlayState.play)) {
					playButton.changeToPressedImage();
					playButton.setText(Utility.getString("stop", "停止"));
				} else {
					playButton.changeToUnPressedImage();
					playButton.setText(Utility.getString("play", "播放"));
				}
			}
			
			// Re-presses jump page while the gallery is open in chapter mode, so jumpPageButton
			// must exist whenever such a gallery is shown.
			if( Main.controller.galleryContainer != null		// 跳頁按鈕跟跳頁框連動
					&& Main.controller.galleryContainer.getVisibility() == View.VISIBLE
					&& Main.controller.galleryContainer.currentType.equals(GalleryContainerView.Type.chapter) ){
				jumpPageButton.changeToPressedImage();
			}
			
			// Pressed for any record state other than off.
			if(operationRecordButton != null){
				if (Main.controller.recordState.equals(GlobalSetting.RecordState.off)) {
					operationRecordButton.changeToUnPressedImage();
				} else {
					operationRecordButton.changeToPressedImage();
				}
			}
			
			if(hideNoteButton != null){
				if (Main.controller.isNoteHidden) {
					hideNoteButton.changeToPressedImage();
				} else {
					hideNoteButton.changeToUnPressedImage();
				}
			}
		} else {
			//一階或二階檢查為亮起時
			if(Button.getIsPressed()){
				// Releasing a pressed button also releases every button listed under its own id,
				// that is its sub toolbar. A button with no such key only releases itself.
				Button.changeToUnPressedImage();
				for (Integer level : GlobalSetting.toolBarButtonArrays.keySet()) {
				if( level != GlobalSetting.toolBarButtonId.get(Button).intValue())	continue;
					for (int idx=0; idx< GlobalSetting.toolBarButtonArrays.get(level).size(); idx++){
						//所有亮起按鈕全部取消亮起
						for(TextImageButton tempTIB:GlobalSetting.toolBarButtonId.keySet()){
							// For each id in the list, only the first matching button in HashMap
							// order is released. When several buttons share an id, such as the
							// pens under 20, the others keep their image.
							if(GlobalSetting.toolBarButtonId.get(tempTIB).intValue()==Integer.valueOf(GlobalSetting.toolBarButtonArrays.get(level).get(idx)).intValue()){
								tempTIB.changeToUnPressedImage();
								break;
							}
						}
					}
					// Only one list can be keyed by the id, so the outer loop stops after it.
					break;
				}
			}else{
				// Pressing: the button itself is pressed first, then the other members of its
				// exclusive group are released.
				Button.changeToPressedImage();
				
				// The id recorded at registration. An unregistered button has no entry, and
				// unboxing it throws NullPointerException.
				int checkRefNum = GlobalSetting.toolBarButtonId.get(Button).intValue();
				// -999 marks "not found", and the value stays -999 when the id occurs only in
				// lists that fail the test below.
				int parentClickNum =-999;
				
				// Finds the list the button was pressed from: the main list (-1), any list when no
				// sub toolbar is open, or the list of the open sub toolbar's parent. Keys are
				// visited in the key-set order of GlobalSetting.toolBarButtonArrays, and the first
				// qualifying one wins.
				for (Integer level : GlobalSetting.toolBarButtonArrays.keySet()) {
					if(parentClickNum != -999){
						break;
					}
					for (int idx=0; idx< GlobalSetting.toolBarButtonArrays.get(level).size(); idx++){
						if(GlobalSetting.toolBarButtonArrays.get(level).get(idx).intValue()==checkRefNum){
							// A sub-toolbar button's listener may already have hidden the sub toolbar,
							// which clears its parent button; its own level is then taken.
							if(level.intValue()==-1||Main.controller.subToolBarView.getParentButton()==null||level.intValue()==GlobalSetting.toolBarButtonId.get(Main.controller.subToolBarView.getParentButton()).intValue()){
								parentClickNum = level;
								break;
							}
						}
					}
				}
				
				// Config.toolBarButtonGroup entries are dash-separated id lists such as
				// "18-19-20", and the first group containing the pressed id is the one applied.
				// Each part is parsed with Integer.valueOf, so a non-numeric part throws
				// NumberFormatException.
				for(int g=0;g<Config.toolBarButtonGroup.length;g++){
					String[] searchResult=Config.toolBarButtonGroup[g].split("-");
					boolean isFinded = false;
					for(int s=0;s<searchResult.length;s++){
						if(Integer.valueOf(searchResult[s]).intValue()==checkRefNum){
							for(int s1=0;s1<searchResult.length;s1++){
								// Releases every registered button whose id is in the group,
								// except the pressed id and the list it came from, so an open sub
								// toolbar's parent stays lit. Example: group "81-84-88", pressing
								// 84 inside the sub toolbar of 81, releases all buttons with id 88
								// and nothing else.
								if(!(Integer.valueOf(searchResult[s1]).intValue()==parentClickNum)&&!(Integer.valueOf(searchResult[s1]).intValue()==checkRefNum)){
									for(TextImageButton tempTIB:GlobalSetting.toolBarButtonId.keySet()){
										if(GlobalSetting.toolBarButtonId.get(tempTIB).intValue()==Integer.valueOf(searchResult[s1]).intValue()){
											tempTIB.changeToUnPressedImage();
										}
									}
								}
							}
							isFinded = true;
							break;
						}
					}
					// Stops after the first matching group.
					if(isFinded){
						break;
					}
				}
			}
			//重新調整DrawButton的影像外觀
			if(drawButton_red != null){
				// Runs only when pens were created. In draw mode with a preset colour, every entry
				// in drawButtonArrayList, the laser pointer included, is hidden and released, and
				// the red pen is shown pressed whatever the preset colour is.
				if (Main.controller.currentTouchState.equals(GlobalSetting.CurrentTouchState.draw)) {
					if(!Main.controller.drawColor.equals(GlobalSetting.DrawColor.userDefined)) { //有制定畫筆暫存顏色
						for (int i=0; i<drawButtonArrayList.size(); i++){

							drawButtonArrayList.get(i).setVisibility(View.GONE);
							drawButtonArrayList.get(i).changeToUnPressedImage();
						}

						// Button is reused as a local from here on, so it refers to the chosen pen
						// rather than the argument.
						Button = drawButton_red;
						Button.changeToPressedImage();
						Button.setVisibility(View.VISIBLE);
					}
				} else {
					// With a userDefined draw colour the pens are left as they are, in both
					// branches.
					if(!Main.controller.drawColor.equals(GlobalSetting.DrawColor.userDefined)) { //有制定畫筆暫存顏色

						for (int i=0; i<drawButtonArrayList.size(); i++){

							drawButtonArrayList.get(i).setVisibility(View.GONE);
							drawButtonArrayList.get(i).changeToUnPressedImage();
						}

						// Outside draw mode, the pen matching Main.controller.drawColor is shown
						// without being pressed. Any other colour falls back to black with
						// Config.oneColorPaintEnable and to red otherwise.
						switch(Main.controller.drawColor){
						case red:
							Button = drawButton_red;
							Button.setVisibility(View.VISIBLE);
							break;
						case blue:
							Button = drawButton_blue;
							Button.setVisibility(View.VISIBLE);
							break;
						case black:
							Button = drawButton_black;
							Button.setVisibility(View.VISIBLE);
							break;
						default:
							if(Config.oneColorPaintEnable){
								Button = drawButton_black;
								Button.setVisibility(View.VISIBLE);
							}
							else{
								Button = drawButton_red;
								Button.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
				}
			}
			
			
			// Repeated after the press handling because the sibling or sub-toolbar release above
			// can release the jump-page button while its gallery is still open.
			if( Main.controller.galleryContainer != null		// 跳頁按鈕跟跳頁框連動
					&& Main.controller.galleryContainer.getVisibility() == View.VISIBLE
					&& Main.controller.galleryContainer.currentType.equals(GalleryContainerView.Type.chapter)){
				jumpPageButton.changeToPressedImage();
			}
			
			setSynchronizeButtonImage();
					
			if (hideNoteButton != null) {
				if (Main.controller.isNoteHidden) {
					hideNoteButton.changeToPressedImage();
				} else {
					hideNoteButton.changeToUnPressedImage();
				}
			}
			
			// Clears object focus on goezbController after every button-driven refresh; skipped
			// when that controller does not exist.
			if( Main.controller.goezbController != null)
				Main.controller.goezbController.clearObjectFoucse();
		}
	}
	
	
	/**
	 * Chooses the sync image from two global states. None shows the idle image and start label.
	 * Sender or receiver, combined with host or non-host, picks one of four images with the
	 * disconnect label. Any other sync state keeps the current image but still gets the disconnect
	 * label.
	 */
	private void setSynchronizeButtonImage(){
		if(synButton != null){
			if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateNone){
				synButton.changeButtonImage(synchronizeButtonNone);
				synButton.setText(Utility.getString("syncEnable", "開始同步"));
				
			}
			else{
				synButton.setText(Utility.getString("disconnectsync", "中斷同步"));
				if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender){

					if (GlobalSetting.screenSynHostState==GlobalSetting.ScreenSynHostState.screenSyncStateHost)
						synButton.changeButtonImage(synchronizeButtonHostSender);
					else
						synButton.changeButtonImage(synchronizeButtonNonHostSender);
				}
				else if (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateReceiver){
					if (GlobalSetting.screenSynHostState==GlobalSetting.ScreenSynHostState.screenSyncStateHost)
						synButton.changeButtonImage(synchronizeButtonHostReceiver);
					else
						synButton.changeButtonImage(synchronizeButtonNonHostReceiver);
				}
			}
		}
	}
	
	
	/**
	 * Decides whether the given button leaves the open sub toolbar irrelevant, hides the sub
	 * toolbar if so, then closes panels whose buttons are not pressed. isActiveCancel starts true,
	 * meaning "hide", and the checks below clear it when the sub toolbar should stay.
	 */
	public void setBookStateByToolBarButtonState(TextImageButton toolBarButton) {
		//判斷是否需要收起子工具列
		boolean isActiveCancel = true;
		// All group and sub-toolbar tests need a button. With null they are skipped, and the sub
		// toolbar is hidden unless Config.isChiDingProject.
		if(toolBarButton != null){
			int checkRefNum = GlobalSetting.toolBarButtonId.get(toolBarButton).intValue();
			
			// With a sub toolbar open, the first group listing the button decides: if that group
			// also lists the parent's id the flag stays true, otherwise it is cleared, and a
			// button in no group clears it too. Example: parent 81 and group "20-81": clicking 20
			// keeps hiding on, clicking 84 from no group clears it. With no groups configured
			// nothing changes.
			if(Main.controller.subToolBarView.getParentButton() != null){
				for(int g=0;g<Config.toolBarButtonGroup.length;g++){
					String[] searchResult=Config.toolBarButtonGroup[g].split("-");
					boolean isFinded = false;
					for(int s=0;s<searchResult.length;s++){
						if(Integer.valueOf(searchResult[s]).intValue()==checkRefNum){
							// Scans the group for the parent's id, and reaching the last entry
							// without finding it clears the flag. When the parent is itself the
							// last entry, the equality test runs first, so it still counts as
							// found.
							for(int parent=0;parent<searchResult.length;parent++){
								if(Integer.valueOf(searchResult[parent]).intValue()==GlobalSetting.toolBarButtonId.get(Main.controller.subToolBarView.getParentButton()).intValue()){
									break;
								}
								else if(parent==searchResult.length-1){
									isActiveCancel = false;
								}
							}
							isFinded = true;
							break;
						}
					}
					if(isFinded){
						break;
					}
					else if(g==Config.toolBarButtonGroup.length-1&&isActiveCancel){
						isActiveCancel = false;
					}
				}
			}
			// A button whose id is a key of GlobalSetting.toolBarButtonArrays owns a sub toolbar,
			// so the open one is not hidden here.
			if(isActiveCancel){
				for (Integer level : GlobalSetting.toolBarButtonArrays.keySet()) {
					if(level==GlobalSetting.toolBarButtonId.get(toolBarButton).intValue()){
						isActiveCancel = false;
						break;
					}
				}
			}
			// A button listed under the open sub toolbar's parent belongs to that sub toolbar, so
			// clicking it keeps the toolbar open.
			if(isActiveCancel){
				if(Main.controller.subToolBarView.getParentButton() != null){
					for (Integer level : GlobalSetting.toolBarButtonArrays.keySet()) {
						if( level != GlobalSetting.toolBarButtonId.get(Main.controller.subToolBarView.getParentButton()).intValue())
							continue;
	
						for (int idx=0; idx< GlobalSetting.toolBarButtonArrays.get(level).size(); idx++){
							if(GlobalSetting.toolBarButtonArrays.get(level).get(idx).intValue()==GlobalSetting.toolBarButtonId.get(toolBarButton).intValue()){
								isActiveCancel = false;
								break;
							}
						}
						break;
					}
				}
			}
		}
		// With Config.isChiDingProject the sub toolbar is never hidden here.
		if( isActiveCancel &&  !Config.isChiDingProject)
			Main.controller.subToolBarView.hide();
		
		// From here on, each panel is closed when its button exists and is not pressed. These
		// checks read press state, not which button was given.
		if( jumpPageButton != null){
			if( !jumpPageButton.getIsPressed() && Main.controller.galleryContainer	 != null) {// 目錄框
				Main.controller.galleryContainer.hide(false);
			}
		}
		
		// The search box is removed from its container only while it is attached.
		if(searchEngineButton != null){
			if( !searchEngineButton.getIsPressed() && Main.controller.searchEngineContainer != null && Main.controller.searchEngine != null){
				if( Main.controller.searchEngine.getParent() != null)
					Main.controller.searchEngineContainer.removeView(Main.controller.searchEngine); // 搜尋框
			}
		}

		// Hides the recording layout whenever the record button is not pressed.
		if(mediaRecordingButton != null){
			if( !mediaRecordingButton.getIsPressed() ) {// 錄音鍵
				Main.controller.hideMusicRecordingLayout();
			}
		}
		
		// When sharing is not pressed, its four layouts are hidden if the choice layout exists,
		// and the erase selection is cleared if the image section and both its parts exist.
		if(shareScreenshotToSocialNetworkButton != null){
			if( shareScreenshotToSocialNetworkButton.getIsPressed() == false ){
				if(Main.controller.screenshotChoiceLayout != null){
					Main.controller.screenshotChoiceLayout.setVisibility(View.GONE);
					Main.controller.subScreenshotConfirmLayout.setVisibility(View.GONE);
					Main.controller.inputSharedMessageLayout.setVisibility(View.GONE);
					Main.controller.socialShareChoiceView.setVisibility(View.GONE);
				}
				if(Main.controller.imageSection != null && Main.controller.imageSection.imageSectionDrawView != null && Main.controller.imageSection.layoutForRectAdjustmentPoint != null)
				{
					Main.controller.imageSection.drawEraseSection(null);
					Main.controller.imageSection.layoutForRectAdjustmentPoint.setVisibility(View.GONE);
				}
			}
		}
		
		// The mask confirm layout is released only while visible.
		if(maskButton != null){
			if( !maskButton.getIsPressed() && Main.controller.maskConfirmLayout != null ) {
				if (Main.controller.maskConfirmLayout.getVisibility() == View.VISIBLE) {
					Main.controller.maskConfirmLayout.release();
				}
			}
		}
		
		// Unlike the panels above, the video edit confirm layout is released for any given button
		// other than the camera button, null included, rather than by press state.
		if(takenPictureButton != null){
			if( takenPictureButton != null && toolBarButton != takenPictureButton  && Main.controller.videoEditConfirmLayout != null ) { 
				if(Main.controller.videoEditConfirmLayout.getVisibility() == View.VISIBLE){
					Main.controller.videoEditConfirmLayout.release();
				}
			}
		}
		
		// closeGroupDiscuss runs whenever the discussion button is not pressed, whether or not a
		// discussion is open.
		if(groupDiscussButton != null){
			if( !groupDiscussButton.getIsPressed() ) 
				Main.controller.closeGroupDiscuss();
		}
	}
	
	
	/**
	 * Sets the webcam sync image directly from boo; videoSynButton must already exist.
	 */
	public void buttonImageControlWebCam(boolean boo){
		if(boo){
			videoSynButton.changeToPressedImage();
		}
		else{
			videoSynButton.changeToUnPressedImage();
		}
	}
	
	/**
	 * Three variants: home by default, back to most-often-error when GlobalSetting.isMostError,
	 * and back to favourites when only isMyFavorite is set. Both back variants use the rqbtnreexam
	 * image, and neither of these images is under toolbarbtn/.
	 */
	public void backToMainPageButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		
		if( !GlobalSetting.isMyFavorite && !GlobalSetting.isMostError){
			backToMainPageButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.backToMainPage, Config.StringsDic.get("backHome"));
			backToMainPageButton.setUnPressedImageFileName("rqbtnbackmain");
		}
		else{
			// isMostError is tested first, so it wins when both flags are set.
			if( GlobalSetting.isMostError){
				backToMainPageButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.backToMostOftenError, Config.StringsDic.get("backMenu"));
			}
			else if(GlobalSetting.isMyFavorite){
				backToMainPageButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.backToMyFavorite, Config.StringsDic.get("backMenu"));
			}
			backToMainPageButton.setUnPressedImageFileName("rqbtnreexam");
		}	
	
		commonToolBarButtonCreationFunction(backToMainPageButton, num);
	}
	
	/**
	 * With Config.isTeachingCloud outside edit mode, students get one back image and every other
	 * login type another; otherwise the generic back image is used.
	 */
	public void backToBookCaseButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		backToBookCaseButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.backToBookCase, Utility.getString("backBookstore", "返回書架"));

		// 依登入身分顯示的圖示
		if(Config.isTeachingCloud && !GlobalSetting.isEditBook){
			if(GlobalSetting.teachingCloudLoginType==GlobalSetting.TeachingCloudLoginType.Student){
				backToBookCaseButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnbacktocase_student");
			}
			else {
				backToBookCaseButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnbacktocase_teacher");	
			}
		}
		else{
			backToBookCaseButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/backButton");
		}
		commonToolBarButtonCreationFunction(backToBookCaseButton, num);
		// The tag is set after registration and holds returnUrl as it is at this moment.
		backToBookCaseButton.setTag(returnUrl);
	}
	
	/**
	 * Random-question leader exams get a variant with its own label and no pressed image;
	 * otherwise the normal label with separate unpressed and pressed images is used.
	 */
	public void jumpPageButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		if(GlobalSetting.isRandomQuestion && Config.isLeaderExam){
			jumpPageButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.jumpButtonClick, Config.StringsDic.get("TopicJump"));
			jumpPageButton.setUnPressedImageFileName("rqbtnjumppage");
		}
		else{
			jumpPageButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.jumpButtonClick, Utility.getString("jumpPage", "跳頁"));
			jumpPageButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/jumpPageButton1");
			jumpPageButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/jumpPageButton2");
		}
		commonToolBarButtonCreationFunction(jumpPageButton, num);
	}
	
	/**
	 * Label and listener switch to removal when GlobalSetting.isMyFavorite is set; the image is
	 * the same either way.
	 */
	public void myFavoriteButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		if(GlobalSetting.isMyFavorite){
			myFavoriteButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.removeMyFavorite, Config.StringsDic.get("DeleteFavo"));
		}
		else{
			myFavoriteButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.myFavorite, Config.StringsDic.get("AddFavo"));
		}
		myFavoriteButton.setUnPressedImageFileName("rqbtnaddfavo");
	
		commonToolBarButtonCreationFunction(myFavoriteButton, num);
	}

	public void nextPageButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		nextPageButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.NextPage,Utility.getString("nextPage", "下頁"));
		nextPageButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/nextPageButton");
		
		commonToolBarButtonCreationFunction(nextPageButton, num);
	}
	
	public void prevPageButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		prevPageButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.PrevPage,Utility.getString("prevPage", "上頁"));
		prevPageButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/previousPageButton");
	
		commonToolBarButtonCreationFunction(prevPageButton, num);
	}

	public void hidePageButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		hidePageButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.hidePageButton, Utility.getString("hidePage", "隱藏書頁"));
		hidePageButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/hiddenPageButton");
	
		commonToolBarButtonCreationFunction(hidePageButton, num);
	}

	public void annotationButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		annotationButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.annotationButton, Utility.getString("annotation", "注解"));
		annotationButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/annotationButton1");
		annotationButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/annotationButton2");
	
		commonToolBarButtonCreationFunction(annotationButton, num);
	}

	public void playButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		playButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.Play, Utility.getString("play", "播放"));
		playButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnplay1");
		playButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnstop1");
	
		commonToolBarButtonCreationFunction(playButton, num);
	}
	
	public void examButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		examButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.Exam, "模擬");
		examButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnexam1");
		examButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnexam2");
	
		commonToolBarButtonCreationFunction(examButton, num);
	}
	
	/**
	 * Same listener either way; leader random-question exams show a finish label and their own
	 * images.
	 */
	public void operationRecordButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		if(GlobalSetting.isRandomQuestion && Config.isLeaderExam){
			operationRecordButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.record, Config.StringsDic.get("FinishTest"));
			operationRecordButton.setUnPressedImageFileName("rqbtnsendexam");
			operationRecordButton.setPressedImageFileName("rqbtnreexam");
		}
		else{
			operationRecordButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.record, "習題練習");
			operationRecordButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/operationrecord");
			operationRecordButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/operationrecord1");			
		}
		commonToolBarButtonCreationFunction(operationRecordButton, num);
	}
	
	public void backgroundSoundEnableButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		backgroundSoundButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.BackgroundSoundEnable, "聲音");
		backgroundSoundButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/bgmusicon");
		backgroundSoundButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/bgmusicoff");
	 
		commonToolBarButtonCreationFunction(backgroundSoundButton, num);
	}
	
	
	public void importPictureButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		importPictureButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.importPictureButton, Utility.getString("insertPicture", "插入圖片"));
		importPictureButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/importPic1");
		importPictureButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/importPic2");
	
		commonToolBarButtonCreationFunction(importPictureButton, num);
	}
	
	/**
	 * Ids 16, 73 and 74 all write changeBookButton. With several configured, the field refers to
	 * the last one created, while each stays registered under its own id.
	 */
	public void changeBookButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		changeBookButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.changeBookButton, Utility.getString("changeBook", "切換文件"));
		changeBookButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/nextPageButton");

		commonToolBarButtonCreationFunction(changeBookButton, num);
	}

	public void changeToPreBookButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		changeBookButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.changeToPreBookButton, Utility.getString("changeBook", "切換文件"));
		changeBookButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/preBookButton");

		commonToolBarButtonCreationFunction(changeBookButton, num);
	}

	public void changeToNextBookButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		changeBookButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.changeToNextBookButton, Utility.getString("changeBook", "切換文件"));
		changeBookButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/nextBookButton");

		commonToolBarButtonCreationFunction(changeBookButton, num);
	}
	
	public void recordingButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		mediaRecordingButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.mediaRecordingButton, Utility.getString("record", "錄音"));
		mediaRecordingButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/recordingButton1");
		mediaRecordingButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/recordingButton2");

		commonToolBarButtonCreationFunction(mediaRecordingButton, num);
	}
	
	public void pasteButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		pasteButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.Paste, Utility.getString("drawSticky", "手繪貼"));
		pasteButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/stickyNoteButton1");
		pasteButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/stickyNoteButton2");

		commonToolBarButtonCreationFunction(pasteButton, num);
	}

	public void textboxButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		textboxButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.Textbox, Utility.getString("textSticky", "文字"));
		if(GlobalSetting.isEditBook){
			textboxButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btntextobject1");
			textboxButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/btntextobject2");
		}
		else{
			textboxButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/textBoxButton1");
			textboxButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/textBoxButton2");
		}
	
		commonToolBarButtonCreationFunction(textboxButton, num);
	}
	
	/**
	 * The pens share the Draw listener and one id. Red is hidden when Config.oneColorPaintEnable
	 * is set, which leaves black as the only pen shown.
	 */
	public void drawButton_red(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		drawButton_red = new TextImageButton(context,textSize,toolBarButtonClickFunction.Draw, Utility.getString("pen", "畫筆"));
		drawButton_red.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/redPenButton1");
		drawButton_red.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/redPenButton2");
		
		if(Config.oneColorPaintEnable){
			drawButton_red.setVisibility(View.GONE);
		}
			
		// Added to drawButtonArrayList before registration so buttonImageControl can hide and show
		// the pens as one set.
		drawButtonArrayList.add(drawButton_red);	
		commonToolBarButtonCreationFunction(drawButton_red, num);
	}
	
	/**
	 * Black is the visible pen only in one-colour mode.
	 */
	public void drawButton_black(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		drawButton_black = new TextImageButton(context,textSize,toolBarButtonClickFunction.Draw, Utility.getString("pen", "畫筆"));
		drawButton_black.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/blackPenButton1");
		drawButton_black.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/blackPenButton2");
		
		if(!Config.oneColorPaintEnable){
			drawButton_black.setVisibility(View.GONE);
		}
		
		drawButtonArrayList.add(drawButton_black);		
		commonToolBarButtonCreationFunction(drawButton_black, num);
	}
	
	/**
	 * Blue always starts hidden; buttonImageControl shows it when the draw colour is blue.
	 */
	public void drawButton_blue(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		drawButton_blue = new TextImageButton(context,textSize,toolBarButtonClickFunction.Draw, Utility.getString("pen", "畫筆"));
		drawButton_blue.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/bluePenButton1");
		drawButton_blue.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/bluePenButton2");
		drawButton_blue.setVisibility(View.GONE);
		
		drawButtonArrayList.add(drawButton_blue);		
		commonToolBarButtonCreationFunction(drawButton_blue, num);
	}
	
	/**
	 * The laser pointer reuses the Draw listener and the red pen images, and it joins
	 * drawButtonArrayList, so pen refreshes in buttonImageControl hide it along with the pens.
	 */
	public void laserButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		laserPointerButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.Draw, Utility.getString("laser", "雷射"));
		laserPointerButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/redPenButton1");
		laserPointerButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/redPenButton2");
		
		drawButtonArrayList.add(laserPointerButton);		
		commonToolBarButtonCreationFunction(laserPointerButton, num);
	}

	
	public void eraseButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		eraseButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.Erease, Utility.getString("erase", "清除"));
		eraseButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/eraseButton1");
		eraseButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/eraseButton2");
	
		commonToolBarButtonCreationFunction(eraseButton, num);
	}
	
	public void saveButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		saveButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.Save, Utility.getString("save", "儲存"));
		saveButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/saveButton");
	
		commonToolBarButtonCreationFunction(saveButton, num);
	}
	
	public void uploadButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		uploadButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.upload, Utility.getString("upload", "上傳"));
		uploadButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/uploadButton");
	
		commonToolBarButtonCreationFunction(uploadButton, num);
	}

	public void uploadToGoogleButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		uploadToGoogleButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.uploadToGoogle, Utility.getString("upload", "上傳雲端"));
		uploadToGoogleButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/uploadButton");

		commonToolBarButtonCreationFunction(uploadToGoogleButton, num);
	}

	public void changeNoteSourceButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		changeNoteSourceButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.ChangeNoteSource, Utility.getString("macroSwitch", "註記切換"));
		changeNoteSourceButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnchange");
		
		commonToolBarButtonCreationFunction(changeNoteSourceButton, num);
	}

	public void changeNoteSourceToGoogleButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		changeNoteSourceToGoogleButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.ChangeNoteSourceToGoogle, Utility.getString("macroSwitch", "下載雲端"));
		changeNoteSourceToGoogleButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnchange");

		commonToolBarButtonCreationFunction(changeNoteSourceToGoogleButton, num);
	}

	/**
	 * The image variant is chosen once, at creation, from
	 * Main.controller.hasTextPositionDictionary.
	 */
	public void searchEngineButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		searchEngineButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.searchEngine, Utility.getString("textSearch", "搜全文"));
		
		if(Main.controller.hasTextPositionDictionary)
			searchEngineButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnsearchtextbutton1");
		else
			searchEngineButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnsearchtextbutton2");
		
		commonToolBarButtonCreationFunction(searchEngineButton, num);
	}

	public void languageSwitchButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		languageSwitchButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.languageSwitch, Config.StringsDic.get("languageSwitch"));
		languageSwitchButton.setUnPressedImageFileName("rqbtnlanguageswitch");
		
		commonToolBarButtonCreationFunction(languageSwitchButton, num);
	}

	public void helpButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		helpButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.help, "說明");
		helpButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnhelp");
		
		commonToolBarButtonCreationFunction(helpButton, num);
	}
	
	public void webSearchButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
    	webSearchButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.websearch, Utility.getString("webSearch", "搜外網"));
    	webSearchButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/webSearchButton1");
    	webSearchButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/webSearchButton2");
    	
		commonToolBarButtonCreationFunction(webSearchButton, num);
    }
	
	/**
	 * Builds the five sync image paths from the current typeFolderName before synButton exists, so
	 * setSynchronizeButtonImage always finds them set. The button starts with the image that
	 * matches the current sync state.
	 */
	public void syncMessageButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){

		synchronizeButtonNone = "toolbarbtn/"+typeFolderName+"/synchronizeButton1";
		synchronizeButtonNonHostSender = "toolbarbtn/"+typeFolderName+"/synchronizeButton2";
		synchronizeButtonNonHostReceiver = "toolbarbtn/"+typeFolderName+"/synchronizeButton3";
		synchronizeButtonHostSender = "toolbarbtn/"+typeFolderName+"/synchronizeButton4";
		synchronizeButtonHostReceiver = "toolbarbtn/"+typeFolderName+"/synchronizeButton5";
		
		synButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.syncButtonListener, "同步");
		synButton.setUnPressedImageFileName(synchronizeButtonNone);

		// Same state-to-image choice as setSynchronizeButtonImage, but applied as the unpressed
		// image file name at creation.
		if( GlobalSetting.screenSynState != GlobalSetting.ScreenSynState.screenSynStateNone){
			if( GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender){
				if (GlobalSetting.screenSynHostState==GlobalSetting.ScreenSynHostState.screenSyncStateHost){
					synButton.setUnPressedImageFileName(synchronizeButtonHostSender);
				}
				else{
					synButton.setUnPressedImageFileName(synchronizeButtonNonHostSender);
				}
			}
			else if( GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateReceiver){
				if (GlobalSetting.screenSynHostState==GlobalSetting.ScreenSynHostState.screenSyncStateHost){
					synButton.setUnPressedImageFileName(synchronizeButtonHostReceiver);
				}
				else{
					synButton.setUnPressedImageFileName(synchronizeButtonNonHostReceiver);
				}
			}
		}
		commonToolBarButtonCreationFunction(synButton, num);
	}
	
	public void reSyncButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		reSynButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.reSyncButtonListener, Utility.getString("reSync", "重新同步"));
		reSynButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/reSyncButton");
		
		commonToolBarButtonCreationFunction(reSynButton, num);
	}

	public void videoSyncButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		videoSynButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.videoSyncButtonListener, "視訊同步");
		videoSynButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnwebcam1");
		videoSynButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnwebcam2");
		
		commonToolBarButtonCreationFunction(videoSynButton, num);
	}
	
	public void takenPictureButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		takenPictureButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.takenPictureButton, Utility.getString("camera", "相機"));
		takenPictureButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/cameraButton");
		
		commonToolBarButtonCreationFunction(takenPictureButton, num);
	}
	
	public void hideNoteButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		hideNoteButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.hideNoteButton, Utility.getString("hideNote", "隱藏筆記"));
		hideNoteButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/hideNoteButton1");
		hideNoteButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/hideNoteButton2");
		
		commonToolBarButtonCreationFunction(hideNoteButton, num);
	}
	
	public void syncWebBrowserButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		syncWebBrowserButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.syncWebBrowserButton, Utility.getString("webBrowser", "網頁瀏覽"));
		syncWebBrowserButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnwebbrowser");
		
		commonToolBarButtonCreationFunction(syncWebBrowserButton, num);
	}
	
	public void paletteButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		paletteButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.paletteButton, Utility.getString("palette", "調色盤"));
		paletteButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/paletteButton1");
		
		commonToolBarButtonCreationFunction(paletteButton, num);
	}

	public void whiteBoardButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		whiteBoardButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.whiteBoardButton, Utility.getString("whiteBoard", "白板"));
		whiteBoardButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/whiteBoardButton1");
		whiteBoardButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/whiteBoardButton2");

		commonToolBarButtonCreationFunction(whiteBoardButton, num);
	}

	public void questionToolsButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		questionToolsButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.questionToolsButton, "隨堂測驗");
		questionToolsButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnCreateExam1");		
		questionToolsButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnCreateExam2");		
		
		commonToolBarButtonCreationFunction(questionToolsButton, num);
	}
	
	public void answerToolsButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		answerToolsButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.answerToolsButton, Utility.getString("quizAnswer", "隨堂作答"));
		answerToolsButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnAnswerExam1");
		
		commonToolBarButtonCreationFunction(answerToolsButton, num);
	}
	
	public void markHomeworkButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		markHomeworkButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.markHomeworkButton, "批改");
		markHomeworkButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnMarkHomework1");
		
		commonToolBarButtonCreationFunction(markHomeworkButton, num);
	}
	
	public void screenshotImageButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		screenshotImageButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.screenshotButton, "螢幕擷取");
		screenshotImageButton.setUnPressedImageFileName("btnscreenshot1");		
		screenshotImageButton.setPressedImageFileName("btnscreenshot2");

		commonToolBarButtonCreationFunction(screenshotImageButton, num);
	}
	
	public void multiDrawingButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		multiDrawingButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.multiDrawingButton, "畫板");
		multiDrawingButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnSyncNote1");
		multiDrawingButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnSyncNote2");

		commonToolBarButtonCreationFunction(multiDrawingButton, num);
	}
	
	public void bookmarkImageButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		bookmarkImageButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.bookmarkButton, Utility.getString("bookmark", "頁籤"));
		bookmarkImageButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/bookMarkButton");
		
		commonToolBarButtonCreationFunction(bookmarkImageButton, num);
	}
	
	public void cancelExamButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		cancelExamButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.cancelExamButton, Utility.getString("cancelExam", "取消測驗"));
		cancelExamButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/cancelExamButton");
		
		commonToolBarButtonCreationFunction(cancelExamButton, num);
	}
	
	public void startGroupButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		startGroupButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.startGroupButtonListener, Utility.getString("startDiscussion", "開始討論"));
		startGroupButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/startGroupDiscuss");
		
		commonToolBarButtonCreationFunction(startGroupButton, num);
	}
	
	/**
	 * Teacher and manager logins get one label and other logins another; the listener and images
	 * are shared.
	 */
	public void groupDiscussButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		if(GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.Teacher
				|| GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SchoolManager
				|| GlobalSetting.teachingCloudLoginType == GlobalSetting.TeachingCloudLoginType.SystemManager){
			groupDiscussButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.groupDiscuss, Utility.getString("groupDiscuss", "分組討論"));
		}
		else{
			groupDiscussButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.groupDiscuss, Utility.getString("teamDiscuss", "小組討論"));
		}
		groupDiscussButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/groupDiscuss1");		
		groupDiscussButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/groupDiscuss2");
		
		commonToolBarButtonCreationFunction(groupDiscussButton, num);

	}
	
	/**
	 * With Config.IsShowExamResult, the reply-result listener is used instead of the exam-result
	 * one; the label and image stay the same.
	 */
	public void examResultButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		if(!Config.IsShowExamResult){
			examResultButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.examResult, Utility.getString("examResult", "測驗結果"));
		}
		else{
			examResultButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.replyResultButtonListener, Utility.getString("examResult", "測驗結果"));
		}
		examResultButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnMarkHomework1");

		commonToolBarButtonCreationFunction(examResultButton, num);
	}
	
	public void qrCodeButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		qrCodeScanButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.qrCodeButton, "QRCode");
		qrCodeScanButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/qrcode");
		
		commonToolBarButtonCreationFunction(qrCodeScanButton, num);
	}
	
	public void shareScreenshotToSocialNetworkButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		shareScreenshotToSocialNetworkButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.shareScreenshotToSocialNetworkButtonListener, Utility.getString("share", "分享"));
		shareScreenshotToSocialNetworkButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/shareScreenshotToSocialNetworkButtonImage1");		
		shareScreenshotToSocialNetworkButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/shareScreenshotToSocialNetworkButtonImage2");
		
		commonToolBarButtonCreationFunction(shareScreenshotToSocialNetworkButton, num);
	}
	
	public void exportFileButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		exportFileButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.exportFileButton, "匯出");
		exportFileButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnfileexport1");		
		exportFileButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnfileexport2");
		
		commonToolBarButtonCreationFunction(exportFileButton, num);
	}
	
	public void noteButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		noteButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.note, Utility.getString("note", "筆記"));
		noteButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/noteButton1");
		noteButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/noteButton2");
		
		commonToolBarButtonCreationFunction(noteButton, num);
	}
	
	public void lessonAnswerButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		lessonAnswerButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.lessonAnswerListener, Utility.getString("courseAnswer", "課中答題"));
		lessonAnswerButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/lessonAnswer1");
		
		commonToolBarButtonCreationFunction(lessonAnswerButton, num);
	}
	
	public void watchResultButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		watchResultButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.watchResultButtonListener, Utility.getString("watchAnswer", "觀看解答"));
		watchResultButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnMarkHomework1");
		
		commonToolBarButtonCreationFunction(watchResultButton, num);
	}
	
	
	
	public void uploadStudentGroupDiscussionPicButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		uploadStudentGroupDiscussionPicButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.uploadStudentGroupDiscussionPic, Utility.getString("upload", "上傳"));
		uploadStudentGroupDiscussionPicButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/uploadButton");
		
		commonToolBarButtonCreationFunction(uploadStudentGroupDiscussionPicButton, num);
	}
	
	public void questionBaseChoiceButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		questionBaseChoiceButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.questionBaseChoiceListener, Utility.getString("examTopics", "題庫選題"));
		questionBaseChoiceButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/questionBaseChoice");
		
		commonToolBarButtonCreationFunction(questionBaseChoiceButton, num);
	}
	
	public void instantChoiceButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		instantChoiceButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.instantChoiceButtonListener, Utility.getString("instantTopic", "即時出題"));
		instantChoiceButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/instantChoice");
		
		commonToolBarButtonCreationFunction(instantChoiceButton, num);
	}
	
	public void sendQuestionButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		sendQuestionButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.sendQuestionButtonListener, Utility.getString("sendTopic", "題目送出"));
		sendQuestionButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/startGroupDiscuss");
		 
		commonToolBarButtonCreationFunction(sendQuestionButton, num);
	}
	
	public void setQuestionAnswerButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		setQuestionAnswerButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.setQuestionAnswerButtonListener, Utility.getString("announceAnswer", "公佈答案"));
		setQuestionAnswerButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/setQuestionAnswer");
		 
		commonToolBarButtonCreationFunction(setQuestionAnswerButton, num);
	}
	
	public void startGroupDiscussButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		startGroupDiscussButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.startGroupDiscussButtonListener, Utility.getString("sendTopic", "題目送出"));
		startGroupDiscussButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/startGroupDiscuss");
		 
		commonToolBarButtonCreationFunction(startGroupDiscussButton, num);
	}
	
	public void groupDiscussResultButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		groupDiscussResultButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.groupDiscussResultButtonListener, Utility.getString("resultOfDiscussion", "討論結果"));
		groupDiscussResultButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/groupDiscussResult");
		 
		commonToolBarButtonCreationFunction(groupDiscussResultButton, num);
	}
	
	/**
	 * Registered with no listener, an empty label and no image file set.
	 */
	public void screenShotAnswerButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		screenShotAnswerButton = new TextImageButton(context, textSize, null, "");
		commonToolBarButtonCreationFunction(screenShotAnswerButton, num);
	}
	
	public void uploadScreenShotAnswerButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		uploadScreenShotAnswerButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.uploadScreenShotAnswer, Utility.getString("upload", "上傳"));
		uploadScreenShotAnswerButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/uploadButton");
		
		commonToolBarButtonCreationFunction(uploadScreenShotAnswerButton, num);
	}
	
	public void questionNoteButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		questionNoteButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.questionNote, Utility.getString("questionNote", "問題便條"));
		questionNoteButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/instantQuestionButton");
		
		commonToolBarButtonCreationFunction(questionNoteButton, num);
	}
	
	public void taiwanAtoZQRCodeButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		taiwanAtoZQRCodeButton = new TextImageButton(context, textSize, toolBarButtonClickFunction.taiwanAtoZQRCode, "QR Code");
		taiwanAtoZQRCodeButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/qrcode");
		
		commonToolBarButtonCreationFunction(taiwanAtoZQRCodeButton, num);
	}
	
	public void questionnaireButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		questionnaireButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.questionnaire, Utility.getString("questionnaire", "問卷"));
		questionnaireButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/questionnaireButton");
	
		commonToolBarButtonCreationFunction(questionnaireButton, num);
	}
	
	public void noteManagementButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		noteManagementButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.noteManagement, Utility.getString("noteManagement", "筆記管理"));
		noteManagementButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/noteManagementButton1");
		noteManagementButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/noteManagementButton2");
	
		commonToolBarButtonCreationFunction(noteManagementButton, num);
	}
	
	public void saveNewNoteButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		saveNewNoteButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.saveNewNote, Utility.getString("saveNewNote", "預設位置"));
		saveNewNoteButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/saveNewNoteButton");
	
		commonToolBarButtonCreationFunction(saveNewNoteButton, num);
	}
	
	public void noteListButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		noteListButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.noteList, Utility.getString("noteList", "預設位置"));
		noteListButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/noteListButton1");
		noteListButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/noteListButton2");
	
		commonToolBarButtonCreationFunction(noteListButton, num);
	}
	
	public void inputPageButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		inputPageButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.inputPageButton, Utility.getString("inputPage", "輸入頁碼"));
		inputPageButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/inputPageButton1");
	
		commonToolBarButtonCreationFunction(inputPageButton, num);
	}
	
	public void insertFileButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		insertFileButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.insertFileButton, Utility.getString("insertFile", "插入檔案"));
		insertFileButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/insertFileButton1");
	
		commonToolBarButtonCreationFunction(insertFileButton, num);
	}
	
	public void highlighterButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		highlighterButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.highlighterButton, Utility.getString("highlighter", "螢光筆"));
		highlighterButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/highlighterButton1");
		highlighterButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/highlighterButton2");
	
		commonToolBarButtonCreationFunction(highlighterButton, num);
	}
	
	public void editTextButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		editTextButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.editTextButton, Utility.getString("editText", "文字方塊"));
		editTextButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/editTextButton1");
		editTextButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/editTextButton2");
	
		commonToolBarButtonCreationFunction(editTextButton, num);
	}
	
	public void changeToolbarPlaceButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		// Any open sub toolbar is hidden as soon as this button is created.
		if(Main.controller.subToolBarView != null)
			Main.controller.subToolBarView.hide();
		changeToolbarPlaceButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.changeToolbarPlaceButton, "工具列變更");
		changeToolbarPlaceButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/changeToolbarPlaceButton1");
	
		commonToolBarButtonCreationFunction(changeToolbarPlaceButton, num);
	}
	
	public void saveFileManagementButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		saveFileManagementButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.saveFileManagement, Utility.getString("save", "儲存"));
		saveFileManagementButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/saveFolderManagementButton1");
		saveFileManagementButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/saveFolderManagementButton2");
	
		commonToolBarButtonCreationFunction(saveFileManagementButton, num);
	}
	
	public void openFileManagementButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		openFileManagementButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.openFileManagement, Utility.getString("openFilesManagement", "開啟舊檔"));
		openFileManagementButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/openFolderManagementButton1");
		openFileManagementButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/openFolderManagementButton2");
	
		commonToolBarButtonCreationFunction(openFileManagementButton, num);
	}
	
	public void controlToolManagementButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		controlToolManagementButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.controlToolManagement, Utility.getString("controlToolManagement", "控制工具"));
		controlToolManagementButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/controlFolderManagementButton1");
		controlToolManagementButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/controlFolderManagementButton2");
	
		commonToolBarButtonCreationFunction(controlToolManagementButton, num);
	}
	public void editToolManagementButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		editToolManagementButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.editToolManagement, Utility.getString("editToolManagement", "編輯工具"));
		editToolManagementButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/editFolderManagementButton1");
		editToolManagementButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/editFolderManagementButton2");
	
		commonToolBarButtonCreationFunction(editToolManagementButton, num);
	}
	
	public void addRotationObjectButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		addRotationObjectButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.addRotationObjectButton, Utility.getString("rotationObject", "360度"));
		addRotationObjectButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnrotationImage1");
		addRotationObjectButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnrotationImage2");

		commonToolBarButtonCreationFunction(addRotationObjectButton, num);
	}
	
	public void addPictureScrollObjectButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		addPictureScrollObjectButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.addPictureScrollObjectButton, Utility.getString("pictureScroll", "動態平移"));
		addPictureScrollObjectButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnPictureScroll1");
		addPictureScrollObjectButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnPictureScroll2");

		commonToolBarButtonCreationFunction(addPictureScrollObjectButton, num);
	}
	
	public void multiPictureButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		multiPictureButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.multiPictureButton, Utility.getString("multiPicture", "多圖匯入"));
		multiPictureButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/collageButton1");

		commonToolBarButtonCreationFunction(multiPictureButton, num);
	}
	
	public void plusSliceButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		plusSliceButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.plusPage, Utility.getString("plusPage", "加一頁"));
		plusSliceButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnplus");

		commonToolBarButtonCreationFunction(plusSliceButton, num);
	}
	
	public void minusSliceButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		minusSliceButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.minusPage, Utility.getString("minusPage", "減一頁"));
		minusSliceButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnminus");

		commonToolBarButtonCreationFunction(minusSliceButton, num);
	}
	
	public void reEditButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		reEditButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.reEdit, "編輯電子書");
		reEditButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnreedit");

		commonToolBarButtonCreationFunction(reEditButton, num);
	}
	
	public void materialLibraryButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		materialLibraryButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.materialLibraryButton, Utility.getString("materialLibrary", "素材庫"));
		materialLibraryButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/materialLibraryButton1");
		materialLibraryButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/materialLibraryButton2");
		
		commonToolBarButtonCreationFunction(materialLibraryButton, num);
	}
	
	public void stampButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		stampButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.stampButton, Utility.getString("stamp", "蓋章"));
		stampButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/stampButton1");
		stampButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/stampButton2");
		
		commonToolBarButtonCreationFunction(stampButton, num);
	}
	
	public void dialogFrameButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		dialogFrameButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.dialogFrameButton, Utility.getString("dialog", "對話框"));
		dialogFrameButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/dialogFrameButton");

		commonToolBarButtonCreationFunction(dialogFrameButton, num);
	}
	
	public void addHyperlinkImageButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		addHyperlinkButton = new TextImageButton(context,textSize, toolBarButtonClickFunction.addHyperlinkButton, "插入超連結");
		
		addHyperlinkButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnaddhyperlink1");
		addHyperlinkButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnaddhyperlink2");
	
		commonToolBarButtonCreationFunction(addHyperlinkButton, num);
	}
	
	public void boardStyleManagementButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		boardStyleManagementButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.boardStyleManagementButton, Utility.getString("plusPages", "增加頁面"));
		boardStyleManagementButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/btnplus");

		commonToolBarButtonCreationFunction(boardStyleManagementButton, num);
	}
	
	public void interactiveButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		interactiveButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.interactiveButton, Utility.getString("interactive", "互動"));
		interactiveButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/interactiveButton1");
		interactiveButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/interactiveButton2");

		commonToolBarButtonCreationFunction(interactiveButton, num);
	}
	
	public void materialButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		materialButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.materialButton, Utility.getString("material", "素材"));
		materialButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/materialButton1");
		materialButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/materialButton2");

		commonToolBarButtonCreationFunction(materialButton, num);
	}
	
	public void multimediaButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		multimediaButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.multimediaButton, Utility.getString("multimedia", "多媒體"));
		multimediaButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/multimediaButton1");
		multimediaButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/multimediaButton2");

		commonToolBarButtonCreationFunction(multimediaButton, num);
	}
	
	public void erasingPictureButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		erasingPictureButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.erasingPictureButton, Utility.getString("erasingPicture", "塗抹"));
		erasingPictureButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/erasingPictureButton1");
		erasingPictureButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/erasingPictureButton2");

		commonToolBarButtonCreationFunction(erasingPictureButton, num);
	}
	
	public void slideShowButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		slideShowButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.slideShowButton, Utility.getString("slideShow", "幻燈片"));
		slideShowButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/slideShowButton1");
		slideShowButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/slideShowButton2");

		commonToolBarButtonCreationFunction(slideShowButton, num);
	}

	public void maskButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		maskButton = new TextImageButton(context,textSize,toolBarButtonClickFunction.maskButton, Utility.getString("mask", "遮照"));
		maskButton.setUnPressedImageFileName("toolbarbtn/"+typeFolderName+"/maskButton1");
		maskButton.setPressedImageFileName("toolbarbtn/"+typeFolderName+"/maskButton2");

		commonToolBarButtonCreationFunction(maskButton, num);
	}
	
	/**
	 * Registration step every factory ends with: the button joins buttonArrayList and its id goes
	 * into GlobalSetting.toolBarButtonId. Layout, press handling and group logic find a button's
	 * id this way. Each button object is its own key, so buttons sharing an id stay separate
	 * entries.
	 */
	public void commonToolBarButtonCreationFunction(TextImageButton Button, int num){
		buttonArrayList.add(Button);
		GlobalSetting.toolBarButtonId.put(Button, num);
	}
	
	/**
	 * Builds an ImageButton with the bitmap as background and RelativeLayout params that place it
	 * at (x, y) with the given size. It is neither registered nor added to a view, and the margins
	 * only take effect once a RelativeLayout parent holds it.
	 */
	public ImageButton newButton(int x, int y, int width, int height, Bitmap bitmap){
		ImageButton ib = new ImageButton(context);
		ib.setBackground(new BitmapDrawable(null,bitmap));
		// WRAP_CONTENT is replaced by the explicit width and height set just below.
		RelativeLayout.LayoutParams 
							layparamContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				layparamContent.leftMargin = x;
				layparamContent.topMargin = y;
				layparamContent.width = width;
				layparamContent.height = height;
		ib.setLayoutParams(layparamContent);
		
		return ib;
	}
	
	/**
	 * Maps a configured id to its factory. Id 20 creates three pens under the same id, while 13,
	 * 15 and any id without a case create nothing, yet still take a slot in the main toolbar
	 * layout when listed there.
	 */
	private void newToolBarButton(int num, float textSize, ToolBarButtonClickFunction toolBarButtonClickFunction){
		
		switch(num){
			
			case 1:
				//主頁
				backToMainPageButton(num, textSize, toolBarButtonClickFunction);
				break;
				
			case 2:
				//返回書架
				backToBookCaseButton(num, textSize, toolBarButtonClickFunction);
				break;

			case 3:
				//跳頁
				jumpPageButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 4:
				//自己新增至我的最愛
				myFavoriteButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 5:
				//下頁
				nextPageButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 6:
				//上頁
				prevPageButton(num, textSize, toolBarButtonClickFunction);
				break;	
			case 7:
				//隱藏書頁
				hidePageButton(num, textSize, toolBarButtonClickFunction);
				break;	
			case 8:
				//插入檔案
				insertFileButton(num, textSize, toolBarButtonClickFunction);
				break;
			// Id 13 is accepted and creates nothing.
			case 13:
				break;
			case 9:
				//播放
				playButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 10:
				//模擬
				examButton(num, textSize, toolBarButtonClickFunction);
				break;	
			case 11:
				//記錄
				operationRecordButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 12:
				//背景音樂啟用
				backgroundSoundEnableButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 14:
				//插入圖片
				importPictureButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 15:
				break;
			case 16:
				//切換文件
				changeBookButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 17:
				//語音錄音
				recordingButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 18:
				//手繪貼
				pasteButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 19:
				//貼文字
				textboxButton(num, textSize, toolBarButtonClickFunction);
				break;
			// The order red, blue, black fixes the order in which the pens enter
			// drawButtonArrayList and buttonArrayList.
			case 20:
				//畫筆
				drawButton_red(num, textSize, toolBarButtonClickFunction);
				drawButton_blue(num, textSize, toolBarButtonClickFunction);
				drawButton_black(num, textSize, toolBarButtonClickFunction);
				break;
			case 21:
				//清除
				eraseButton(num, textSize, toolBarButtonClickFunction);
				break;	
			case 22:
				//儲存
				saveButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 24:
				//重新同步
				reSyncButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 25:
				//上傳
				uploadButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 26:
				//註記切換
				changeNoteSourceButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 27:
				//搜尋
				searchEngineButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 28:
				//語言切換
				languageSwitchButton(num, textSize, toolBarButtonClickFunction);
				break;	
			case 29:
				//說明
				helpButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 30:
				//搜外網
				webSearchButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 31:
				//同步
				syncMessageButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 32:
				//視訊同步
				videoSyncButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 33:
				//照相機
				takenPictureButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 34:
				//隱藏筆記
				hideNoteButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 35:
				//網頁瀏覽
				syncWebBrowserButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 36:
				//調色盤
				paletteButton(num, textSize, toolBarButtonClickFunction);
				break;	
			case 37:
				//白板
				whiteBoardButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 38:
				//隨堂測驗
				questionToolsButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 39:
				//隨堂作答
				answerToolsButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 40:
				//批改
				markHomeworkButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 41:
				//螢幕擷取
				screenshotImageButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 42:
				//畫板
				multiDrawingButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 43:
				//頁籤
				bookmarkImageButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 44:
				//取消測驗
				cancelExamButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 45:
				//開始討論
				startGroupButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 46:
				//小組討論
				groupDiscussButton(num, textSize, toolBarButtonClickFunction);
				break;	
			case 47:
				//測驗結果
				examResultButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 48:
				//QR Code 掃描
				qrCodeButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 49:
				//分享
				shareScreenshotToSocialNetworkButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 50:
				//檔案匯出
				exportFileButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 51:
				//筆記
				noteButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 54:
				//課中答題
				lessonAnswerButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 55:
				//觀看解答
				watchResultButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 56:
				//上傳討論筆記
				uploadStudentGroupDiscussionPicButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 57:
				//題庫選題
				questionBaseChoiceButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 58:
				//即時出題
				instantChoiceButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 59:
				//題目送出
				sendQuestionButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 60:
				//公佈答案
				setQuestionAnswerButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 61:
				//題目送出
				startGroupDiscussButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 62:
				//討論結果
				groupDiscussResultButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 63:
				//答題截圖
				screenShotAnswerButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 64:
				//上傳
				uploadScreenShotAnswerButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 65:
				//問題便條
				questionNoteButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 66:
				//qr code
				taiwanAtoZQRCodeButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 67:
				//問卷
				questionnaireButton(num, textSize, toolBarButtonClickFunction);
				break;	
			case 68:
				//筆記管理
				noteManagementButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 69:
				//儲存新檔
				saveNewNoteButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 70:
				//保存的筆記列表
				noteListButton(num, textSize, toolBarButtonClickFunction);
				break;	
			case 71:
				//上傳到google
				uploadToGoogleButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 72:
				//註切到google
				changeNoteSourceToGoogleButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 73:
				//前一本書(有設計上下文件的情況)
				changeToPreBookButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 74:
				//後一本書(有設計上下文件的情況)
				changeToNextBookButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 75:
				//輸入頁碼
				inputPageButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 110:
				//書冊增頁經營管理
				boardStyleManagementButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 106:
				//素材庫
				materialLibraryButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 81:
				//注解
				annotationButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 84:
				//螢光筆
				highlighterButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 85:
				//工具列變更
				changeToolbarPlaceButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 88:
				//編輯文字框
				editTextButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 107:
				//蓋章
				stampButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 108:
				//對話框
				dialogFrameButton(num, textSize, toolBarButtonClickFunction);
				break;
			//儲存檔案管理
			case 117:
				saveFileManagementButton(num, textSize, toolBarButtonClickFunction);
				break;
			//開啟檔案管理
			case 118:
				openFileManagementButton(num, textSize, toolBarButtonClickFunction);
				break;
			//控制工具檔案管理
			case 119:
				controlToolManagementButton(num, textSize, toolBarButtonClickFunction);
				break;
			//編輯工具檔案管理
			case 120:
				editToolManagementButton(num, textSize, toolBarButtonClickFunction);
				break;
			//全景
			case 100:
				addRotationObjectButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 101:
				addPictureScrollObjectButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 109:
				//超連結
				addHyperlinkImageButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 111:
				//互動
				interactiveButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 112:
				//素材
				materialButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 113:
				//多媒體
				multimediaButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 114:
				//塗抹
				erasingPictureButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 115:
				//幻燈片
				slideShowButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 116:
				//遮照
				maskButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 103:
				plusSliceButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 104:
				minusSliceButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 102:
				multiPictureButton(num, textSize, toolBarButtonClickFunction);
				break;
			case 105:
				reEditButton(num, textSize, toolBarButtonClickFunction);
				break;
			// Unknown ids fall through with no button and no registration.
			default:
				break;
		}
	}
}
