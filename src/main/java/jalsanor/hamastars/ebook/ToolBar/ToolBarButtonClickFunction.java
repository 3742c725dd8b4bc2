/*
 * Toolbar button click handling for the e-book reader and editor: each public field is a
 * View.OnClickListener that one toolbar button is wired to. Most listeners cast the clicked view
 * to TextImageButton, store it in the matching field of Main.controller.buttonController, act on
 * the shared static state in Main.controller, Config and GlobalSetting, and end with
 * commonButtonClickedEvent so the button image and the book state follow the click. Buttons that
 * own a sub toolbar go through commonOpenSubToolBarEvent instead. The book-switching listeners
 * fetch a conference file list on a worker thread, parse it with SAX and come back to the UI
 * thread to show dialogs or open or download a book. uploadNote zips the notes' photo and video
 * resources with their XML through zip4j and passes the zip path to UploadNoteActivity.
 */
package jalsanor.hamastars.ebook.ToolBar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

import jalsanor.hamastars.ebook.GoogleDrive.DownloadNoteActivity;
import jalsanor.hamastars.ebook.GoogleDrive.UploadNoteActivity;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MeetingHub.Loader.ConferenceRoomAndFilesXmlParser;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.NoteManagement.NoteSelectListView;
import jalsanor.hamastars.ebook.RandomQuestion.RandomQuestionMain;
import jalsanor.hamastars.ebook.TeachingCloud.WebService.GroupDiscussionService;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.Web.UpLoader;
import jalsanor.hamastars.ebook.bookcaseView.FliperBookCase;
import jalsanor.hamastars.ebook.bookcaseView.OpenBookOperation;
import jalsanor.hamastars.ebook.socket.MessagePackage;
import jalsanor.hamastars.ebook.socket.MessagePackageController;
import jalsanor.hamastars.ebook.socket.ServiceManager;
import jalsanor.hamastars.ebook.synchronism.SyncWebviewActivity;
import jalsanor.hamastars.ebook.synchronism.WebService.GetConferenceData;
import jalsanor.hamastars.ebook.synchronism.lobby.LobbyActivity;
import jalsanor.hamastars.ebook.utility.AppCalling;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.GlobalSetting.CurrentTouchState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.DrawColor;
import jalsanor.hamastars.ebook.utility.GlobalSetting.MediaRecordState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlatForm;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayMode;
import jalsanor.hamastars.ebook.utility.GlobalSetting.PlayState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordState;
import jalsanor.hamastars.ebook.utility.GlobalSetting.RecordStateAnswer;
import jalsanor.hamastars.ebook.utility.GlobalSetting.ScreenButtonState;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.NetUtility;
import jalsanor.hamastars.ebook.utility.ToastMsg;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;
import jalsanor.hamastars.ebook.view.CustomEditText;
import jalsanor.hamastars.ebook.view.FileExportView;
import jalsanor.hamastars.ebook.view.PaletteViewV2;
import jalsanor.hamastars.ebook.view.TextImageButton;

/**
 * Holder of listener fields; an instance does nothing but expose them, and the constructor only
 * stores the Context that every listener and uploadNote use.
 */
public class ToolBarButtonClickFunction {
	/**
	 * Log tag passed to DebugMessage.errorLog by the book-switching and zip code.
	 */
	static final String DEV="ToolBarButtonClickFunction";
	/**
	 * Filled on every Draw click from the app's private preferences, so the palette paint type
	 * read there is always current.
	 */
	SharedPreferences sharedPreferences=null;
	/**
	 * Static, so every instance and the static uploadNote share the Context from the most recent
	 * constructor call; many listeners cast it to Activity, so it must be an Activity.
	 */
	static Context context;
	/**
	 * Stores the given Context in the shared static field, replacing whatever an earlier instance
	 * set.
	 */
	public ToolBarButtonClickFunction(Context c) {
		super();
		context=c;	
	}

	/**
	 * Leaves the book for the first child of the random-question flipper; finish() only asks the
	 * activity to close, so the lines after it still run.
	 */
	public View.OnClickListener backToMainPage =new View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.backToMainPageButton=buttonView;
			((Activity) context).finish();
			// Child 0 here, child 4 for the most-often-error listener and child 2 for the
			// favourites listener; these indexes must match the order of the flipper's children.
			RandomQuestionMain.viewFlipper.setDisplayedChild(0);
			// Under either of these two config flags the target directory is cleared so no book
			// stays selected after leaving.
			if((Config.isControlYuan||Config.isExecutiveYuan))
				Config.setTargetDirectoryPath("");	
			commonButtonClickedEvent(buttonView);
		}
	};

	/**
	 * Same as backToMainPage but lands on flipper child 4 and keeps the target directory.
	 */
	public View.OnClickListener backToMostOftenError =new View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.backToMainPageButton=buttonView;
			((Activity) context).finish();	
			RandomQuestionMain.viewFlipper.setDisplayedChild(4);
			commonButtonClickedEvent(buttonView);
		}	
	};

	/**
	 * Same as backToMainPage but lands on flipper child 2 and keeps the target directory.
	 */
	public View.OnClickListener backToMyFavorite =new View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.backToMainPageButton=buttonView;
			((Activity) context).finish();
			RandomQuestionMain.viewFlipper.setDisplayedChild(2);
			commonButtonClickedEvent(buttonView);
		}	
	};

	/**
	 * Delegates to the main activity's back-key handling and, unlike most listeners here, skips
	 * commonButtonClickedEvent.
	 */
	public View.OnClickListener backToBookCase =new View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.backToBookCaseButton=buttonView;
			Main.main.pressBackKey();
		}	
	};

	/**
	 * Opens the jump-page menu after closing any open sub toolbar and clearing the touch mode.
	 */
	public View.OnClickListener jumpButtonClick=new View.OnClickListener(){
		public void onClick(View v) {
			if(Main.controller.subToolBarView!=null&&Main.controller.subToolBarView.isShown()==true){
				Main.controller.subToolBarView.hide();
			}
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.jumpPageButton=buttonView;
			Utility.clearBookTouchState();
			// A return of 3 from openJumpPageMenu resets button images with a null button instead
			// of marking this button; any other value goes through the normal click update.
			if(Main.controller.openJumpPageMenu(true)==3){
				Main.controller.buttonController.buttonImageControl(null);			
			}else{
				commonButtonClickedEvent(buttonView);
			}	
		}
	} ;

	/**
	 * Saves the current question as a favourite; it shares the myFavoriteButton field with
	 * removeMyFavorite, so whichever was clicked last is stored there.
	 */
	public View.OnClickListener myFavorite = new View.OnClickListener() {
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.myFavoriteButton=buttonView;
			Main.controller.saveMyFavoriteQuestion();
			commonButtonClickedEvent(buttonView);
		}
	};	

	/**
	 * Removes the current question from the favourites, storing its button in the same field as
	 * the add listener.
	 */
	public View.OnClickListener removeMyFavorite = new View.OnClickListener() {
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.myFavoriteButton=buttonView;
			Main.controller.removeMyFavoriteQuestion();
			commonButtonClickedEvent(buttonView);
		}
	};	

	/**
	 * Turns forward with the controller's custom page behaviour, then drops any active touch mode
	 * so a drawing or editing state does not carry onto the new page.
	 */
	public View.OnClickListener NextPage=new View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.nextPageButton=buttonView;
			Main.controller.nextPageWithCustomBehavior();	
			Utility.clearBookTouchState();		
			commonButtonClickedEvent(buttonView);
		}
	};

	/**
	 * Mirror of NextPage for turning back.
	 */
	public View.OnClickListener PrevPage=new View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.prevPageButton=buttonView;
			Main.controller.prevPageWithCustomBehavior();	
			Utility.clearBookTouchState();		
			commonButtonClickedEvent(buttonView);
		}	
	};

	/**
	 * Toggles the hidden-page mark on the page being shown and persists it when the resource is a
	 * single book.
	 */
	public View.OnClickListener hidePageButton=new View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.hidePageButton=buttonView;
			int index;			
			// In the double-page modes the right page is the target; SheetRightPageIndex -1 means
			// there is no right sheet, so the current slice is used instead.
			if(Main.controller.playMode==PlayMode.doublePage || Main.controller.playMode==PlayMode.doublePageExam){
				index=Main.controller.SheetRightPageIndex;	
				if(Main.controller.SheetRightPageIndex==-1){
					index=Main.controller.CurrentSlice;
				}
			}else{
				index=Main.controller.CurrentSlice;
			}

			// Clamps to the last page: with SliceCount 10, an index of 10 becomes 9.
			if(index >= Main.controller.SliceCount){
				index = Main.controller.SliceCount-1;
			}

			if(Main.bookSettingController.isHiddenPage(index)){
				// When Tin Can recording is on, the uploader is created lazily on the controller
				// and reused; the record carries CurrentSlice while the mark itself uses the index
				// chosen above.
				if(Config.TinCanRecode==true){
					if(Main.controller.tinCanUpLoader==null){	        		
						Main.controller.tinCanUpLoader =new TinCanUpLoader(context);
					}
					BooksJsonObject booksJsonObject = new BooksJsonObject(Main.controller.CurrentSlice);		
					Main.controller.tinCanUpLoader.upLoadRecode("PageShow",booksJsonObject);        		
				}
				// The mark is changed both in the book settings and on that page's motherboard, so
				// the setting and the drawn mark stay in step.
				Main.bookSettingController.removeHiddenPage(index);
				Main.controller.getIndexProcedureSlice(index).motherboard.removeHiddenPageMark();
			}else{
				if(Config.TinCanRecode==true){
					if(Main.controller.tinCanUpLoader==null){	        		
						Main.controller.tinCanUpLoader =new TinCanUpLoader(context);
					}
					BooksJsonObject booksJsonObject = new BooksJsonObject(Main.controller.CurrentSlice);		
					Main.controller.tinCanUpLoader.upLoadRecode("PageHide",booksJsonObject);        		
				}
				Main.bookSettingController.addHiddenPage(index);
				Main.controller.getIndexProcedureSlice(index).motherboard.addHiddenPageMark();
			}
			// Clearing the cached thumbnails makes the adapter redraw them on
			// notifyDataSetChanged, so the new hidden mark shows in the page strip.
			Main.controller.singleRowMenuAdapter.thumbnailView.clear();//force to update
			Main.controller.singleRowMenuAdapter.notifyDataSetChanged();
			// The settings XML is written only for single-book resources; otherwise the change
			// stays in memory.
			if(Config.resourceIsSingleBook==true){
				Main.bookSettingController.saveXML();
			}
			commonButtonClickedEvent(buttonView);
		}	
	};	

	/**
	 * Toggles annotation drawing; the pen size is reset from the device DPI on every click,
	 * entering or leaving.
	 */
	public View.OnClickListener annotationButton =new View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.annotationButton=buttonView;
			Main.controller.drawPaint.fontSize=CheckDeviceLayout.getPenSizeByDeviceDpi();
			// Pattern shared by many toggles below: a click in the button's own touch state clears
			// it, any other state switches to it and lets adjustTouchState apply the change.
			if(Main.controller.currentTouchState==CurrentTouchState.drawAnnotation){
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.currentTouchState=CurrentTouchState.drawAnnotation;
				Main.controller.adjustTouchState();
			}
			commonButtonClickedEvent(buttonView);
		}	
	};		

	/**
	 * Toggles playback from the controller's playState and updates the button text and background
	 * music to match.
	 */
	public View.OnClickListener Play =new View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.playButton=buttonView;
			try{
				// Stopping turns off the background-music flag and relabels the button; the music
				// is paused only when it did not start automatically, and an IllegalStateException
				// from the player is logged, not rethrown.
				if(Main.controller.playState.equals(PlayState.play)){
					Main.controller.stop();
					GlobalSetting.backgroundMusicEnable=false;
					Main.controller.buttonController.playButton.setText(Utility.getString("play", "播放"));
					if(Main.controller.autoplaybgmusic==false){
						try{
							Main.controller.backgroundMusicController.SoundPlayer.pause();
						}catch(IllegalStateException e){
							Log.e("ToolBarButtonClickFunction","IllegalStateException e="+e.toString());
						}
					}
				}
				else{
					// Starting sets the flag before playing; background music is turned on only
					// when getPlayBackgroundMusic() returns 1.
					GlobalSetting.backgroundMusicEnable=true;
					Main.controller.buttonController.playButton.setText(Utility.getString("stop", "停止"));
					if(Main.controller.getPlayBackgroundMusic()==1) {
						Main.controller.backgroundMusicController.turnOnSound();
					}
					Main.controller.play();
				}
			}catch(WindowManager.BadTokenException e){
			}
			// A BadTokenException from the calls above is swallowed, so this update still runs.
			commonButtonClickedEvent(buttonView);
		}	
	};	

	////自評模式監聽事件start
	public View.OnClickListener Exam =new View.OnClickListener(){
		// Enters or leaves self-assessment; nothing changes when checkExamEnable() is false.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.examButton=buttonView;

			if(Main.controller.checkExamEnable()){
				// In exam mode the click calls exam() then play() with sound on; in single-page
				// mode exam() with sound off; in any other mode only touch state and the button
				// are updated.
				if(Main.controller.playMode.equals(PlayMode.exam)){
					Main.controller.exam();
					Main.controller.play();
					Main.controller.backgroundMusicController.turnOnSound();
				}
				else if(Main.controller.playMode.equals(PlayMode.singlePage)){
					Main.controller.exam();
					Main.controller.backgroundMusicController.turnOffSound();
				}
				Utility.clearBookTouchState();
				commonButtonClickedEvent(buttonView);
			}else{
				// When exams are off but the page has interaction objects and the book is in a
				// double-page mode, a notice from StringsDic under portraitMode is created; the
				// button is not updated on this path.
				if(Main.controller.checkInteractionObjectCount()==true){
					if(Main.controller.playMode==PlayMode.doublePage || Main.controller.playMode==PlayMode.doublePageExam){
						ToastMsg msg;
						msg = new ToastMsg(context,Config.StringsDic.get("portraitMode"));
					}
				}
			}	
		}	
	};	
	////自評模式監聽事件end	

	public View.OnClickListener record =new View.OnClickListener(){
		// Starts or stops operation recording from the three-way recordState: off starts
		// recording, on and demo both stop it.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.operationRecordButton=buttonView;
			if(Main.controller.recordState==RecordState.off){//off
				// With a random-question leader exam, clicking while off releases the controller
				// and closes the activity, returning before any recording or button update.
				if(GlobalSetting.isRandomQuestion==true && Config.isLeaderExam==true){
					Main.controller.release();
					((Activity) context).finish();
					return;
				}
				// The answer display is hidden before recording starts.
				Main.controller.recordStateAnswer = RecordStateAnswer.hide;
				// With doubleCanExam set, the single-page modes follow the same rules as the
				// branch further down; only the double-page modes get per-sheet handling.
				if(Config.doubleCanExam==true){
					if((Main.controller.playMode==PlayMode.doublePage || Main.controller.playMode==PlayMode.doublePageExam)==false){
						// Versions are compared as numbers, so "1.3" and "1.30" both match;
						// version 1.3 always records with interaction on, other versions run demo
						// when the page's getRecord() is 0 and plain record otherwise.
						if(Double.parseDouble(Config.operationRecordVersion)==Double.parseDouble("1.3")){
							Main.controller.currentProcedureSlice().enableInteraction();
							Main.controller.recordState=RecordState.on;	
						}else{
							if(Main.controller.currentProcedureSlice().getRecord()==0){
								Main.controller.currentProcedureSlice().enableInteraction();
								Main.controller.recordState=RecordState.demo;						
							}else{
								Main.controller.recordState=RecordState.on;				
							}
						}
					} else {
						// Each side of the sheet is handled on its own when it exists; recordState
						// ends with the right page's value when both exist, for example left
						// record 0 and right record 2 give left demo, right on and overall on.
						if(Main.controller.getIndexProcedureSlice(Main.controller.SheetLeftPageIndex)!=null){
							Main.controller.getIndexProcedureSlice(Main.controller.SheetLeftPageIndex).enableInteraction();
							if(Main.controller.getIndexProcedureSlice(Main.controller.SheetLeftPageIndex).getRecord()==0){
								Main.controller.recordStateLeft=RecordState.demo;
								Main.controller.recordState=RecordState.demo;
							}else{
								Main.controller.recordStateLeft=RecordState.on;
								Main.controller.recordState=RecordState.on;
							}
						}
						if(Main.controller.getIndexProcedureSlice(Main.controller.SheetRightPageIndex)!=null){
							Main.controller.getIndexProcedureSlice(Main.controller.SheetRightPageIndex).enableInteraction();
							if(Main.controller.getIndexProcedureSlice(Main.controller.SheetRightPageIndex).getRecord()==0){
								Main.controller.recordStateRight=RecordState.demo;
								Main.controller.recordState=RecordState.demo;	
							}else{
								Main.controller.recordStateRight=RecordState.on;
								Main.controller.recordState=RecordState.on;			
							}
						}
					}
				}else {
					if(Double.parseDouble(Config.operationRecordVersion)==Double.parseDouble("1.3")){
						Main.controller.currentProcedureSlice().enableInteraction();
						Main.controller.recordState=RecordState.on;	
					} else {
						if(Main.controller.currentProcedureSlice().getRecord()==0){
							Main.controller.currentProcedureSlice().enableInteraction();
							Main.controller.recordState=RecordState.demo;
						}else{
							Main.controller.recordState=RecordState.on;
						}
					}
				}

				// Once the state is chosen, the previous recording is cleared, wrong answers too
				// when both wrong-question flags are set, interactions are reset and the starting
				// page is logged.
				Main.controller.recordOperation.clean();
				if(Config.opRecordShowWrongQuestion==true && Config.examinesRecord==true)
					Main.controller.recordOperation.wrongAnswerArray.clear();
				Main.controller.resetInteraction();
				Main.controller.recordPageChange();
				// Start time from System.nanoTime(), which only gives meaningful differences, not
				// a clock time.
				Main.controller.recordStartTime=System.nanoTime();
			}else{ //on & demo
				// On stop, the wrong-question view is toggled on or off its container when
				// wrong-question display or a leader random exam is active.
				if((Config.opRecordShowWrongQuestion==true && Config.examinesRecord==true) ||
					(GlobalSetting.isRandomQuestion==true && Config.isLeaderExam==true)){
					if(Main.controller.wrongQuestionView.getParent()==null){
						Main.controller.wrongQuestionViewContainer.addView(Main.controller.wrongQuestionView);
						Main.controller.wrongQuestionViewContainer.bringToFront();
					}else{
						Main.controller.wrongQuestionViewContainer.removeView(Main.controller.wrongQuestionView);
					}
				}

				// The state is set to off before endRecord runs.
				Main.controller.recordState=RecordState.off;
				Main.controller.endRecord();
				Log.d("record", "endRecord");
			}
			commonButtonClickedEvent(buttonView);
		}
	};

	/**
	 * Toggles background music on the controller's enableSound flag.
	 */
	public View.OnClickListener BackgroundSoundEnable =new  View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.backgroundSoundButton=buttonView;
			if(Main.controller.backgroundMusicController.enableSound==true){
				// Sound is turned off before the flag is cleared; when enabling, the flag is set
				// first so it is already true when setBackgroundMusic runs.
				Main.controller.backgroundMusicController.turnOffSound();
				Main.controller.backgroundMusicController.enableSound=false;
			}
			else{
				Main.controller.backgroundMusicController.enableSound=true;
				Main.controller.setBackgroundMusic();
			}
			commonButtonClickedEvent(buttonView);
		}	
	};

	///import picture start
	public View.OnClickListener importPictureButton =new View.OnClickListener(){
		// Toggles the touch mode for placing an imported picture.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.importPictureButton=buttonView;
			if(Main.controller.currentTouchState==CurrentTouchState.importPic){
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.currentTouchState=CurrentTouchState.importPic;
				Main.controller.adjustTouchState();
			}
			commonButtonClickedEvent(buttonView);
		}
	};
	///import picture end

	public View.OnClickListener changeBookButton =new View.OnClickListener(){
		// Lets the user pick another book of the current meeting room from the server list; the
		// network work runs on a new thread.
		public void onClick(View arg0) {
			TextImageButton buttonView=(TextImageButton)arg0;
			Main.controller.buttonController.changeBookButton=buttonView;

			// The waiting message appears at once; the touch state and button are updated at the
			// end of this method while the thread is still running.
			Utility.showWaitingMessage(context, 1,"", true);
			new Thread(new Runnable() {

				// Field of the Runnable so the web service reply is visible to the rest of run().
				String result;
				public void run() {
					// The request body carries the meeting room ID and a device string that
					// depends only on whether the platform is Tablet.
					if(Config.platForm==PlatForm.Tablet){
						result=new WebService(Config.HOST_URL+"WebService/GetFileListService.asmx","GetListByString")
							.getWebServiceReportString("docString", "<UserData><RoomID>"+GlobalSetting.meetingRoomID+"</RoomID><Device>AndroidPad</Device></UserData>");
					}
					else{
						result=new WebService(Config.HOST_URL+"WebService/GetFileListService.asmx","GetListByString")
							.getWebServiceReportString("docString", "<UserData><RoomID>"+GlobalSetting.meetingRoomID+"</RoomID><Device>AndroidPhone</Device></UserData>");
					}

					// The service reports failure with the text "Error", compared ignoring case;
					// the waiting message is then hidden and nothing else shows.
					if(result.equalsIgnoreCase("Error")){   //error 
						Utility.showWaitingMessage(context, 0, "", true);
						return;
					}
					else{	//refresh ui
						ConferenceRoomAndFilesXmlParser conferenceRoomAndFilesXmlParser=new ConferenceRoomAndFilesXmlParser(context);
						ArrayList<HashMap<String,Object>> parsedList=null;
						try{
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							// The reply is turned to bytes in the platform default charset, UTF-8
							// on Android, before SAX parsing.
							InputStream rssInStream=new ByteArrayInputStream(result.getBytes());
							sp.parse(rssInStream, conferenceRoomAndFilesXmlParser);
							// A parse failure is swallowed and leaves parsedList null, which
							// yields a dialog with no entries and only the cancel button.
							parsedList=conferenceRoomAndFilesXmlParser.getConferenceFilesList();
						}catch(Exception e){
						}

						// The waiting message is hidden before the dialog is built on the UI
						// thread.
						Utility.showWaitingMessage(context, 0, "", true);
						// Final copy so the UI-thread Runnable can use the list.
						final ArrayList<HashMap<String,Object>> conferenceFilesList=parsedList;

						((Activity) context).runOnUiThread(new Runnable() 
						{
							@Override
							public void run() {
								// AlertDialog and ArrayAdapter must be built on the UI thread,
								// hence runOnUiThread.
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								ArrayAdapter<String> adapter= new ArrayAdapter<String>(context,android.R.layout.select_dialog_item);
								final ArrayList<HashMap<String,Object>> shownFilesList=new ArrayList<HashMap<String,Object>>();
								String fileName; 
								if(conferenceFilesList!=null){
									for(HashMap<String,Object> map:conferenceFilesList){
										try{
											// Entries without an AttachName are skipped; list
											// positions are used as indexes into shownFilesList,
											// which holds only the listed entries.
											fileName=map.get("AttachName").toString();
											adapter.add(fileName);
											shownFilesList.add(map);
										}catch(Exception e){
										}
									}
								}
								// Cancel just dismisses the dialog; the current book stays open.
								builder.setNegativeButton(Utility.getString("cancelMsg","取消"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

								// The tapped position indexes shownFilesList, which holds exactly
								// the entries added to the adapter.
								builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										String bookUrl=shownFilesList.get(which).get("eBookUrl").toString();
										String bookName="";
										String bookPath="";
										try{
											// The book name is the text between the last separator
											// and the last dot, so "…/files/abc.zip" gives "abc"
											// and the path …/<room>/Books/abc; if a substring call
											// throws, both are emptied and the failure dialog
											// below is shown.
											bookName = bookUrl.substring(bookUrl.lastIndexOf(File.separator)+1, bookUrl.lastIndexOf("."));
											bookPath=Config.SDCardRoot+File.separator+Config.ModifyRootDirectoryPath+File.separator+GlobalSetting.meetingRoomID+File.separator+"Books"+File.separator+bookName;
										}catch(Exception e){
											bookName="";
											bookPath="";
										}

										if(bookName.equals("")||bookPath.equals("")){
											AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
											builder2.setMessage(Utility.getString("downloadFailed","取得失敗"));
											builder2.setNegativeButton(Utility.getString("okMsg","確定"), null);
											builder2.show();
										}else if(Config.getTargetDirectoryPath().contains(bookName)){// it is the same book

										}else if(new File(bookPath).exists()){
											((Activity) context).finish();
											final String finalBookPath=bookPath;
											new Handler().postDelayed(new Runnable(){
												public void run() {
													OpenBookOperation.getSelf().startBook(context, finalBookPath);
												}
											},1000);
										}else{
											((Activity) context).finish();
											// A missing book is downloaded: the download flag is
											// set and, only when outterHandler exists, a thread
											// asks the conference service about the file.
											GlobalSetting.isDownloading=true;
											if(GlobalSetting.outterHandler!=null){
												new Thread(new Runnable() {

													String result2;
													public void run() {
														Utility.showWaitingMessage(context, 1,"", false);
														try {
															// Half-second pause after showing the waiting
															// message; an interrupt just ends the pause.
															Thread.sleep(500);
														}catch (InterruptedException e){}
														// The FileName argument is the URL's last "/"
														// segment, for example "abc.zip".
														result2=new WebService(Config.conferenceWebServiceURL,Config.conferenceWebServiceMethod)
															.getWebServiceReportString("FileName", bookUrl.substring(bookUrl.lastIndexOf("/")+1,bookUrl.length()));
														Utility.showWaitingMessage(context, 0, "", false);
														// On "Error" nothing further happens; otherwise
														// message 2 carries a Bundle with the service reply
														// and the full URL to outterHandler.
														if(result2.equals("Error")){

														}else{
															Message message=new Message();
															message.what = 2;

															Bundle data = new Bundle();
															data.putString("webServiceReport", result2);
															data.putString("downloadPath", bookUrl);
															message.obj = data;
															GlobalSetting.outterHandler.sendMessage(message);
														}
													}
												}).start();
											}
										}
									}
								});
								builder.show();
							}
						});
					}
				}
			}).start();	

			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};

	public View.OnClickListener changeToPreBookButton =new View.OnClickListener(){
		// Opens the book just before the current one in the room's server list.
		public void onClick(View arg0) {
			TextImageButton buttonView=(TextImageButton)arg0;
			Main.controller.buttonController.changeBookButton=buttonView;

			// Same list request as changeBookButton, run on a worker thread.
			Utility.showWaitingMessage(context, 1,"", true);
			new Thread(new Runnable() {

				String result;

				public void run() {
					if(Config.platForm==PlatForm.Tablet){
						result=new WebService(Config.HOST_URL+"WebService/GetFileListService.asmx","GetListByString")
							.getWebServiceReportString("docString", "<UserData><RoomID>"+GlobalSetting.meetingRoomID+"</RoomID><Device>AndroidPad</Device></UserData>");
					}
					else{
						result=new WebService(Config.HOST_URL+"WebService/GetFileListService.asmx","GetListByString")
							.getWebServiceReportString("docString", "<UserData><RoomID>"+GlobalSetting.meetingRoomID+"</RoomID><Device>AndroidPhone</Device></UserData>");
					}

					if(result.equalsIgnoreCase("Error")){   //error 
						Utility.showWaitingMessage(context, 0, "", true);
						return;
					}else{
						ConferenceRoomAndFilesXmlParser conferenceRoomAndFilesXmlParser=new ConferenceRoomAndFilesXmlParser(context);
						// Unlike changeBookButton, a parse failure here shows an error dialog on
						// the UI thread and ends the thread.
						try{
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							InputStream rssInStream=new ByteArrayInputStream(result.getBytes());
							sp.parse(rssInStream, conferenceRoomAndFilesXmlParser);
						}catch(Exception e){
							((Activity) context).runOnUiThread(new Runnable() 
							{
								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setMessage("取得資料錯誤").show();
								}
							});
							return;
						}

						ArrayList<HashMap<String,Object>> conferenceFilesList=conferenceRoomAndFilesXmlParser.getConferenceFilesList();

						// The current book is found by testing whether each entry's eBookUrl
						// contains Config.getCurrentBookName(); the first match ends the loop.
						for(int i=0;i<conferenceFilesList.size();i++){
							DebugMessage.errorLog(DEV,"changeToNextBookButton", conferenceFilesList.get(i).toString());
							DebugMessage.errorLog(DEV,"changeToNextBookButton", Config.getCurrentBookName());

							if(conferenceFilesList.get(i).get("eBookUrl").toString().contains(Config.getCurrentBookName())){
								// Entry i-1 is opened through switchBookOperation on this worker
								// thread; at index 0 there is no earlier book, so a notice is
								// shown instead.
								if(i>0){
									switchBookOperation(conferenceFilesList.get(i-1).get("eBookUrl").toString());
									break;
								}else{
									((Activity) context).runOnUiThread(new Runnable() 
									{
										@Override
										public void run() {
											// The waiting message is hidden before the notice.
											Utility.showWaitingMessage(context, 0,"", true);
											new ToastMsg(context,"此為第一案");
										}
									});
									break;
								}
							}
						}
					}
				}
			}).start();	

			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};

	public View.OnClickListener changeToNextBookButton =new View.OnClickListener(){
		// Opens the book just after the current one in the room's server list.
		public void onClick(View arg0) {
			TextImageButton buttonView=(TextImageButton)arg0;
			Main.controller.buttonController.changeBookButton=buttonView;

			Utility.showWaitingMessage(context, 1,"", true);
			new Thread(new Runnable() {

				String result;

				public void run() {
					if(Config.platForm==PlatForm.Tablet){
						result=new WebService(Config.HOST_URL+"WebService/GetFileListService.asmx","GetListByString")
							.getWebServiceReportString("docString", "<UserData><RoomID>"+GlobalSetting.meetingRoomID+"</RoomID><Device>AndroidPad</Device></UserData>");
					}
					else{
						result=new WebService(Config.HOST_URL+"WebService/GetFileListService.asmx","GetListByString")
							.getWebServiceReportString("docString", "<UserData><RoomID>"+GlobalSetting.meetingRoomID+"</RoomID><Device>AndroidPhone</Device></UserData>");
					}

					if(result.equalsIgnoreCase("Error")){   //error 
						Utility.showWaitingMessage(context, 0, "", true);
						return;
					}else{
						ConferenceRoomAndFilesXmlParser conferenceRoomAndFilesXmlParser=new ConferenceRoomAndFilesXmlParser(context);
						// Parse failures are handled as in changeToPreBookButton.
						try{
							SAXParserFactory spf = SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							InputStream rssInStream=new ByteArrayInputStream(result.getBytes());
							sp.parse(rssInStream, conferenceRoomAndFilesXmlParser);
						}catch(Exception e){
							((Activity) context).runOnUiThread(new Runnable() 
							{
								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setMessage("取得資料錯誤").show();
								}
							});
							return;
						}

						ArrayList<HashMap<String,Object>> conferenceFilesList=conferenceRoomAndFilesXmlParser.getConferenceFilesList();

						for(int i=0;i<conferenceFilesList.size();i++){
							DebugMessage.errorLog(DEV,"changeToNextBookButton", conferenceFilesList.get(i).toString());
							DebugMessage.errorLog(DEV,"changeToNextBookButton", Config.getCurrentBookName());

							if(conferenceFilesList.get(i).get("eBookUrl").toString().contains(Config.getCurrentBookName())){
								// Entry i+1 is opened when it exists; with three entries, a match
								// at index 0 opens index 1, while a match at index 2 shows the
								// last-book notice.
								if(i<conferenceFilesList.size()-1){
									switchBookOperation(conferenceFilesList.get(i+1).get("eBookUrl").toString());
									break;
								}else{
									((Activity) context).runOnUiThread(new Runnable() 
									{
										@Override
										public void run() {
											Utility.showWaitingMessage(context, 0,"", true);
											new ToastMsg(context,"此為最後一案");
										}
									});
									break;
								}
							}
						}
					}
				}
			}).start();	

			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};

	public View.OnClickListener mediaRecordingButton =new View.OnClickListener(){
		// Shows the audio-recording layout and clears the touch state.
		public void onClick(View arg0) {
			TextImageButton buttonView=(TextImageButton)arg0;
			Main.controller.buttonController.mediaRecordingButton=buttonView;
			Main.controller.showMusicRecordingLayout();
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};

	public View.OnClickListener Paste =new View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.pasteButton=buttonView;
			// A click while stickyDraw is active clears it; otherwise the controller's paste runs.
			if(Main.controller.currentTouchState== CurrentTouchState.stickyDraw){
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.paste();
			}
			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener Textbox =new View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.textboxButton=buttonView;
			// Editing a book toggles the editText touch state; reading toggles the stickyText
			// sticky-note state.
			if(GlobalSetting.isEditBook==true){
				if(Main.controller.currentTouchState==CurrentTouchState.editText){
					Utility.clearBookTouchState();
				}
				else{
					Main.controller.editText();
				}
			}
			else{
				if(Main.controller.currentTouchState==CurrentTouchState.stickyText){
					Utility.clearBookTouchState();
				}
				else{
					Main.controller.textbox();
				}
			}
			commonButtonClickedEvent(buttonView);
		}	
	};		

	public View.OnClickListener Draw =new View.OnClickListener(){
		// Draw pen handler for the red, blue and black pen buttons and the palette pen.
		public void onClick(View v) {
			if(Main.controller.subToolBarView!=null&&Main.controller.subToolBarView.isShown()==true){
				Main.controller.subToolBarView.hide();
			}
			// Read on every click so the palette's saved paint type is current below.
			sharedPreferences = context.getSharedPreferences(Config.sharedPreferenceName,Context.MODE_PRIVATE);
			// The first visible pen button's field is pointed at the clicked view, red checked
			// first, then blue, then black.
			if(Main.controller.buttonController.drawButton_red.getVisibility()==View.VISIBLE){
				Main.controller.buttonController.drawButton_red=(TextImageButton)v;
			}else if(Main.controller.buttonController.drawButton_blue.getVisibility()==View.VISIBLE){
				Main.controller.buttonController.drawButton_blue=(TextImageButton)v;	
			}else if(Main.controller.buttonController.drawButton_black.getVisibility()==View.VISIBLE){
				Main.controller.buttonController.drawButton_black=(TextImageButton)v;	
			}

			// One-colour mode is a plain black pen toggle sized from the device DPI.
			if(Config.oneColorPaintEnable==true){
				Main.controller.drawPaint.fontSize=CheckDeviceLayout.getPenSizeByDeviceDpi();
				if(Main.controller.currentTouchState==CurrentTouchState.draw){
					Utility.clearBookTouchState();
				}
				else{
					Main.controller.currentTouchState=CurrentTouchState.draw;
					Main.controller.drawColor=DrawColor.black;        			
					Main.controller.adjustTouchState();
				}
			}else{
				// With a palette button on the toolbar, the pen uses the user-defined colour and
				// the saved paint type, default "arbitrarily"; a fontSize of -1 means no pen was
				// ever set, so the default palette pen is loaded.
				if(Main.controller.buttonController.paletteButton!=null){//palette is exist
					if(Main.controller.currentTouchState==CurrentTouchState.draw){
						Utility.clearBookTouchState();
					}else{
						Main.controller.currentTouchState=CurrentTouchState.draw;
						if(Main.controller.drawPaint.fontSize==-1){
							Main.controller.drawPaint.setDefaultPalettePen();
						}
						Main.controller.drawPaint.type=sharedPreferences.getString("paint.type","arbitrarily");
						Main.controller.drawColor=DrawColor.userDefined;  
						Main.controller.adjustTouchState();
					}
				}else{//don't have palette in the toolbar		
					Main.controller.drawPaint.fontSize=CheckDeviceLayout.getPenSizeByDeviceDpi();
					// Without a palette, repeated clicks cycle colours: red → blue → black → off;
					// starting from none the clicks give red, blue, black, then the touch state is
					// cleared.
					if(Main.controller.currentTouchState==CurrentTouchState.draw){
						if(Main.controller.drawColor==DrawColor.black){
							Main.controller.drawColor=DrawColor.none;
							Utility.clearBookTouchState();
						}
						else if(Main.controller.drawColor==DrawColor.blue){
							Main.controller.drawColor=DrawColor.black;
						}	
						else if(Main.controller.drawColor==DrawColor.red){
							Main.controller.drawColor=DrawColor.blue;
						}
						else if(Main.controller.drawColor==DrawColor.userDefined) {
							if(Main.controller.buttonController.drawButton_red.getVisibility()==View.VISIBLE){
								Main.controller.drawColor=DrawColor.red;
							}else if(Main.controller.buttonController.drawButton_blue.getVisibility()==View.VISIBLE){
								Main.controller.drawColor=DrawColor.blue;	
							}else if(Main.controller.buttonController.drawButton_black.getVisibility()==View.VISIBLE){
								Main.controller.drawColor=DrawColor.black;	
							}
						}	
						else{
							Main.controller.drawColor=DrawColor.red;
						}
					}
					else{
						// Entering draw mode from none starts at red, a user-defined colour maps
						// to the visible pen button, and any other saved colour is kept.
						if(Main.controller.drawColor==DrawColor.none){
							Main.controller.drawColor=DrawColor.red;
						}
						else if(Main.controller.drawColor==DrawColor.userDefined) {
							if(Main.controller.buttonController.drawButton_red.getVisibility()==View.VISIBLE){
								Main.controller.drawColor=DrawColor.red;
							}else if(Main.controller.buttonController.drawButton_blue.getVisibility()==View.VISIBLE){
								Main.controller.drawColor=DrawColor.blue;	
							}else if(Main.controller.buttonController.drawButton_black.getVisibility()==View.VISIBLE){
								Main.controller.drawColor=DrawColor.black;	
							}
						}
						Main.controller.currentTouchState=CurrentTouchState.draw;
						Main.controller.adjustTouchState();
					}
				}
			}

			// The cast is repeated because this listener stores the view only in a pen field, not
			// in a local variable.
			commonButtonClickedEvent((TextImageButton)v);
		}	
	};

	public View.OnClickListener Erease =new View.OnClickListener(){
		// Toggles erase mode after closing any open sub toolbar.
		public void onClick(View v) {
			if(Main.controller.subToolBarView!=null&&Main.controller.subToolBarView.isShown()==true){
				Main.controller.subToolBarView.hide();
			}
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.eraseButton=buttonView;

			if(Main.controller.currentTouchState==CurrentTouchState.erase){
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.erase();
			}

			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener Save =new View.OnClickListener(){
		// In a book being edited, opens the save panel and installs its OK handler; in reading
		// mode saves the user-created objects at once with the true flag.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.saveButton=buttonView;

			if(GlobalSetting.isEditBook){
				Main.controller.saveView2.show();
				// A new OK listener is built and set on every click, replacing the previous one;
				// it acts on whichever of the panel's radio buttons is checked.
				View.OnClickListener okListener= new View.OnClickListener(){
					public void onClick(View v) {
						if(Main.controller.saveView2.uploadRadioButton != null && Main.controller.saveView2.uploadRadioButton.isChecked()){ //是否有上傳電子書的checkbox功能
							// Upload branch: the index XML and user objects are saved before the
							// edit is marked done.
							Main.controller.saveIndexXML();
							Main.controller.saveUserCreateObject(false);
							Main.controller.saveView2.callEditDone();		

							// In the isGChina build the book directory size, in bytes, and the
							// network state decide whether the upload starts.
							if(Config.isGChina){
								long size;
								size = FileOperation.getDirSize(new File(Config.getTargetDirectoryPath()));
								Log.d("0626","File Size of "+Config.getTargetDirectoryPath()+" is "+size);	
								int networkState = NetUtility.netWorkState(context);

								// Checked in order: over 200 MB blocks the upload; over 100 MB
								// with network state 2 asks for confirmation; over 60 MB uploads
								// directly only on state 2 and otherwise shows a notice; anything
								// smaller uploads directly.
								if (size > 200*1024*1024) {
									AlertDialog.Builder builder = new AlertDialog.Builder(context);  
									builder.setTitle("檔案大小超過200MB，無法上傳"); 
									AlertDialog dialog = builder.create();
									dialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定", (DialogInterface.OnClickListener) null);
									dialog.show();
								} else if ((size > 100*1024*1024) && networkState == 2) {
									AlertDialog.Builder builder = new AlertDialog.Builder(context);  
									builder.setTitle("檔案大小超過100MB，需花較長時間上傳檔案，請確認是否仍需上傳電子書？"); 
									AlertDialog dialog = builder.create();
									dialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int arg1) {
											Main.controller.CheckEbookExistAndUpload();
											Main.controller.saveView2.hide();
										}
									});
									dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
									dialog.show();
								} else if ((size > 60*1024*1024)) {
									if (networkState != 2) {
										AlertDialog.Builder builder = new AlertDialog.Builder(context);  
										builder.setTitle("檔案大小超過60MB，請切換為Wifi網路以利上傳"); 
										AlertDialog dialog = builder.create();
										dialog.setButton(DialogInterface.BUTTON_POSITIVE, "確定", (DialogInterface.OnClickListener) null);
										dialog.show();
									} else if (networkState == 2) {
										Main.controller.CheckEbookExistAndUpload();
										Main.controller.saveView2.hide();
									}
								} else {
									Main.controller.CheckEbookExistAndUpload();
									Main.controller.saveView2.hide();
								}

							} else {
								Main.controller.CheckEbookExistAndUpload();
								Main.controller.saveView2.hide();
							}

						} else if (Main.controller.saveView2.localReleaseRadioButton != null && Main.controller.saveView2.localReleaseRadioButton.isChecked()){ //複製回電子書本機端
							Main.controller.saveView2.callEditDone();
							Main.controller.saveIndexXML();
							Main.controller.saveUserCreateObject(false);
							File file = new File(Config.getTargetDirectoryPath()+"/"+Config.isEditBook);
							// The marker is swapped only when the isEditBook file exists and its
							// delete succeeds; otherwise the panel is just hidden.
							if(file.exists()){
								if(file.delete()){
									// The path is read before the markers change and set again
									// before recreate() so the recreated activity reopens the same
									// book.
									String bookPath = Config.getTargetDirectoryPath();
									new ToastMsg(context,Utility.getString("eBookPublished","電子書已本機發佈"));
									File file2 = new File(Config.getTargetDirectoryPath()+"/"+Config.doneEditBook);
									try {
										// A failure to create the done marker is only logged; the
										// release continues.
										file2.createNewFile();
									} catch(IOException ex) {
										Log.e("ToolBarButtonClickFunction","Save error in createNewFile doneEditBook, " + ex.toString());
									}
									Main.controller.updateBookMarkInBookCase();
									Config.setTargetDirectoryPath(bookPath);
									((Activity) context).recreate();
								} else {
									Main.controller.saveView2.hide();
								}
							} else {
								Main.controller.saveView2.hide();
							}
							Main.controller.saveView2.hide();

						} else if(Main.controller.saveView2.saveLocalRadioButton.isChecked()){ //是否有儲存本機端的checkbox功能
							Main.controller.saveView2.callEditDone();
							Main.controller.saveIndexXML();
							Main.controller.saveUserCreateObject(false);
							new ToastMsg(context,Utility.getString("localSaveSuccess","本機儲存成功"));
							Main.controller.saveView2.hide();
						}
					}
				};
				Main.controller.saveView2.setOKListener(okListener);
			}
			else{
				Main.controller.saveUserCreateObject(true);
			}
			commonButtonClickedEvent(buttonView);
			// The sub toolbar is closed after the button update.
			if(Main.controller.subToolBarView.isShown()==true){
				Main.controller.subToolBarView.hide();
			}
		}	
	};

	public View.OnClickListener upload =new View.OnClickListener(){
		// Uploads the note, through the notes-upload dialog when enabled, otherwise straight
		// through UpLoader with the controller's identifier, the account name and noteSource.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.uploadButton=buttonView;
			// Touch state is set to none directly here, not through clearBookTouchState.
			Main.controller.currentTouchState=CurrentTouchState.none;
			if(Config.notesUploadDialogEnable){
				Main.controller.notesUploadDialog();	
			}else{
				Log.d("ToolBarButtonClickFunction","upload GlobalSetting.Account="+GlobalSetting.Account);	
				UpLoader upLoader=new UpLoader(context);
				upLoader.setIdentifier(Main.controller.Identifier);
				upLoader.setUserEnterName(GlobalSetting.Account);
				upLoader.uploadNoteFile(Main.controller.noteSource);		
			}
			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener uploadToGoogle =new View.OnClickListener(){
		// Runs the static uploadNote zip flow, then closes the sub toolbar.
		public void onClick(View v){
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.uploadButton=buttonView;
			Main.controller.currentTouchState=CurrentTouchState.none;	
			uploadNote();

			commonButtonClickedEvent(buttonView);
			if(Main.controller.subToolBarView.isShown()==true){
				Main.controller.subToolBarView.hide();
			}
		}	
	};

	public View.OnClickListener ChangeNoteSourceToGoogle =new View.OnClickListener(){
		// Opens DownloadNoteActivity to fetch notes; the touch state is reset first.
		public void onClick(View view){
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.changeNoteSourceButton=buttonView;
			Main.controller.currentTouchState=CurrentTouchState.none;
			Intent intent = new Intent();
			intent.setClass(context,DownloadNoteActivity.class);
			context.startActivity(intent);
			commonButtonClickedEvent(buttonView);
			if(Main.controller.subToolBarView.isShown()==true){
				Main.controller.subToolBarView.hide();
			}
		}	
	};

	public View.OnClickListener ChangeNoteSource =new View.OnClickListener(){
		// Shows the note-source chooser; it is created once, added full-screen to the main layout
		// and recorded in dialogView, and later clicks reuse it.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.changeNoteSourceButton=buttonView;
			if(Main.controller.noteSelectListView==null){
				Main.controller.noteSelectListView=new NoteSelectListView(context);
				// The first two entries of getScreenSize are passed as width then height, and the
				// note list is reloaded on every click.
				int[] displaySize=Utility.getScreenSize(context);
				Main.controller.noteSelectListView.setScreenSize(displaySize[0],displaySize[1]);
				Main.controller.noteSelectListView.startToGetNoteXmlList();
				Main.mainLayout.addView(Main.controller.noteSelectListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				Main.controller.dialogView.add(Main.controller.noteSelectListView);
			}else{
				int[] displaySize=Utility.getScreenSize(context);
				Main.controller.noteSelectListView.setScreenSize(displaySize[0],displaySize[1]);
				Main.controller.noteSelectListView.startToGetNoteXmlList();
			}

			Main.controller.noteSelectListView.bringToFront();

			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener searchEngine =new View.OnClickListener(){
		// Search works only when the book has a text-position dictionary; otherwise the click
		// changes nothing, not even the button.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.searchEngineButton=buttonView;
			if(Main.controller.hasTextPositionDictionary==true){
				// With loadSearchXMLAfterClick the text-location XML is loaded; otherwise the
				// search view is attached to or detached from its container, which works as a
				// show/hide toggle.
				if(Config.loadSearchXMLAfterClick==true){
					Main.controller.loadTextLocationXML();
				}else{
					if(Main.controller.searchEngine.getParent()==null){
						Main.controller.searchEngineContainer.addView(Main.controller.searchEngine);
						Main.controller.searchEngineContainer.bringToFront();
					}else{
						Main.controller.searchEngineContainer.removeView(Main.controller.searchEngine);
					}
				}

				Utility.clearBookTouchState();
				commonButtonClickedEvent(buttonView);
			}
		}	
	};			

	public View.OnClickListener languageSwitch =new View.OnClickListener(){
		// Switches the book language and clears the touch state.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.languageSwitchButton=buttonView;
			Main.controller.switchLanguage();
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}	
	};			

	public View.OnClickListener help =new View.OnClickListener(){
		// Makes the help view visible and raises it above the rest.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.helpButton=buttonView;
			Main.controller.helpView.setVisibility(View.VISIBLE);
			Main.controller.helpView.bringToFront();

			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}	
	};		

	public View.OnClickListener websearch=new View.OnClickListener(){
		// Toggles the web-search touch state.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.webSearchButton=buttonView;
			if(Main.controller.currentTouchState==CurrentTouchState.webSearch){
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.currentTouchState=CurrentTouchState.webSearch;
				Main.controller.adjustTouchState();
			}				
			commonButtonClickedEvent(buttonView);
		}	
	};			

	public View.OnClickListener syncButtonListener =new View.OnClickListener(){
		// Screen-sync entry point; without login it shows a notice and returns before the button
		// update.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.synButton=buttonView;
			if(GlobalSetting.isLogIn==false){
				new ToastMsg(context,Utility.getString("noLogin","尚未登入"));
				return;
			}
			if(Config.isExecutiveYuan==true){
				//broadcast into the main activity
				Intent intent = new Intent(Config.PackageName+"MAIN_RECEIVER");       		
				Bundle bundle = new Bundle();
				bundle.putString("StartServiceManager", "");
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
			}else if(GlobalSetting.isLogIn==true){//not executive yuan
				// The teaching-cloud enter-room flag is set before the sync state is examined.
				GlobalSetting.setTeacingCloudEnterRoom(true);
				// Branch order matters: with no sync, the room list is fetched from the web
				// service, or the ServiceManager is started, or, if already running, the lobby is
				// opened.
				if(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateNone){
					if(Config.isGetRoomListFromSyncServerEnabled==false){
						GetConferenceData getConferenceData = new GetConferenceData(context);
						getConferenceData.setUrl(Config.HOST_URL+"WebService/GetConferenceData.asmx");
						getConferenceData.setMethodName("GetMeetingsOnLoginByString");
						Utility.showWaitingMessage(context, 1,"", true);
						// The reply goes to ServiceManager.syncRoomListHandler, which must exist
						// before this call.
						getConferenceData.getMeetingsOnLogin(GlobalSetting.Account,ServiceManager.syncRoomListHandler);	
					}
					else{
						if(ServiceManager.isRunning==false){
							Intent intent = new Intent(context,ServiceManager.class);
							context.startService(intent);	
						}
						else{//service is exist
							Intent intent = new Intent();
							intent.setClass(context,LobbyActivity.class);
							intent.putExtra("ShowWhich", "LobbyView");
							context.startActivity(intent);	
						}
					}    
				}else if(Config.isCanNotInterruptSync==true && GlobalSetting.screenSynHostState==GlobalSetting.ScreenSynHostState.screenSyncStateNonHost){//receiver or sender
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(Utility.getString("canNotInterruptSync","不可中斷同步系統"));
					builder.setPositiveButton(Utility.getString("okMsg","確定"), null);
					builder.show();
				}else if(GlobalSetting.screenSynHostState==GlobalSetting.ScreenSynHostState.screenSyncStateHost){
					// The host goes to the lobby's console view; for packages whose name contains
					// the given text, the console is told not to return to the lobby.
					Intent intent=new Intent();
					intent.setClass(context,LobbyActivity.class);
					intent.putExtra("ShowWhich", "ConsoleView");   
					if(context.getPackageName().contains("conference.taipei")){
						intent.putExtra("isConsoleViewBackToLobby", false); 
					}
					context.startActivity(intent);
				}else if(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender){
					// A sender only gets a notice; a receiver toggles the sync message state on
					// the controller.
					new ToastMsg(context, Config.StringsDic.get("sendcannotstop"),30);
				}else if(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateReceiver){
					Main.controller.setSynMessageState();
				}
			}else{
				new ToastMsg(context,Utility.getString("notLogSystem","尚未登入系統"));
			}

			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener reSyncButtonListener =new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.reSynButton=buttonView;
			// The broadcast goes out for a sender or an observable session, whether or not the
			// user is logged in; only the button update depends on login.
			if(GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable){
				Intent intent = new Intent(Config.PackageName+"MAIN_RECEIVER");
				Bundle bundle = new Bundle();
				bundle.putString("Message",GlobalSetting.serviceMessageSendAllBookInfo);
				intent.putExtras(bundle);
				((Activity) context).sendBroadcast(intent);
			}
			if(GlobalSetting.isLogIn==false){
				new ToastMsg(context,Utility.getString("noLogin","尚未登入"));
			}else{
				commonButtonClickedEvent(buttonView);
			}
		}
	};

	public View.OnClickListener videoSyncButtonListener =new View.OnClickListener(){
		// Video sync starts only when a screen-sync session exists; otherwise a notice appears and
		// the button is left alone.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.videoSynButton=buttonView;
			if(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateNone){
				new ToastMsg(context, "請先開啟同步系統",30);
			}else{
				Main.controller.videoSyncController();
				commonButtonClickedEvent(buttonView);
			}
		}
	};

	public View.OnClickListener takenPictureButton =new View.OnClickListener(){
		// Camera button; the button and touch state are updated before any dialog opens.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.takenPictureButton=buttonView;

			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
			// With the import-movie option the user picks from photo, record video and import
			// video, the last two each shown only when their own flag is set; without it the
			// camera opens at once.
			if (Config.goEzBookImportMovieEnable)	{

				final AlertDialog ad = new AlertDialog.Builder(context).create();	
				ad.setTitle(Utility.getString("selectType","選擇類型"));			
				LinearLayout parent = new LinearLayout(context);
				parent.setOrientation(LinearLayout.VERTICAL);	
				parent.setBackgroundColor(Color.WHITE);
				TextView selectPicture = new TextView(context);
				selectPicture.setText(Utility.getString("photo","拍照"));
				selectPicture.setTextColor(Color.BLACK);			
				selectPicture.setGravity(Gravity.CENTER);
				// Shared horizontal padding for the option rows; vertical padding is 15.
				int padding = 25;
				selectPicture.setPadding(padding,15,padding,15);
				selectPicture.setTextSize(25);
				selectPicture.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						Main.controller.takenPictureController();				
						ad.cancel();				
					}		
				});	
				parent.addView(selectPicture);			

				if(Config.isRecordingVideoEnabled){
					TextView takenVideo = new TextView(context);
					takenVideo.setText(Utility.getString("video","錄影"));
					takenVideo.setTextColor(Color.BLACK);			
					takenVideo.setGravity(Gravity.CENTER);
					takenVideo.setPadding(padding,15,padding,15);
					takenVideo.setTextSize(25);
					takenVideo.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							Main.controller.takenVideoController();				
							ad.cancel();				
						}		
					});		
					parent.addView(takenVideo);
				}  
				if(Config.isImportingVideoEnabled){
					TextView importingVideo = new TextView(context);
					importingVideo.setText(Utility.getString("insertvideo","插入影片"));
					importingVideo.setTextColor(Color.BLACK);			
					importingVideo.setGravity(Gravity.CENTER);
					importingVideo.setPadding(padding,15,padding,15);
					importingVideo.setTextSize(25);
					importingVideo.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							// The picked video's destination is prepared first: a random .dat name
							// under the resource directory, prefixed with the page, for example
							// …/<res>/3_<uuid>.dat on slice 3.
							String targetDictionary =Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath+File.separator;				     	
							File MovProcedureSliceBack = new File(targetDictionary+Main.controller.CurrentSlice+"_"+UUID.randomUUID().toString()+".dat");
							Main.controller.externalPicturePath = MovProcedureSliceBack.getAbsolutePath();
							// Coordinates of -1 mark the external media as having no position yet.
							Main.controller.externalPictureX = -1;
							Main.controller.externalPictureY = -1;
							Intent intent2 = new Intent(Intent.ACTION_PICK);
							intent2.setType("video/*");
							((Activity) context).startActivityForResult(intent2,203);
							ad.cancel();
						}		
					});	
					parent.addView(importingVideo);  
				}
				ad.setView(parent);			
				// The listener is cleared, so cancelling the dialog has no side effect.
				ad.setOnCancelListener(null);
				ad.show();
			} else {
				Main.controller.takenPictureController();				
			}
		}
	};

	public View.OnClickListener hideNoteButton =new View.OnClickListener(){
		// Toggles the visibility of user-created objects on the page through isNoteHidden.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.hideNoteButton=buttonView;
			if(Main.controller.isNoteHidden==true){
				Main.controller.isNoteHidden=false;
				Main.controller.imageSection.showUserCreateObject();
			}
			else{
				Main.controller.isNoteHidden=true;
				Main.controller.imageSection.hideUserCreateObject();
			}
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener syncWebBrowserButton =new View.OnClickListener(){
		// Opens the synced web view on the configured default URL with sync on, then tells the
		// peers a browser was opened.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.syncWebBrowserButton=buttonView;
			Intent intent = new Intent();
			intent.setClass(context, SyncWebviewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("syncEnable",true);
			bundle.putString("NAVIGATETO", Config.defaultSyncWebUrl);
			intent.putExtras(bundle);
			context.startActivity(intent);   

			// The message form depends on browserSyncMessageEnable: a browser-sync message or the
			// application message WEB_OPENBROWSER.
			if(Config.browserSyncMessageEnable==true){
				Main.controller.sendBrowserSyncMessage(GlobalSetting.ScreenSyncMessage.browserSyncMessageOpenBrowser,"");
			}else{
				Main.controller.sendApplicationSyncMessage("WEB_OPENBROWSER");
			}
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener paletteButton = new View.OnClickListener() {
		// Opens the colour palette, created once and added full-screen to the main layout, then
		// only made visible again on later clicks.
		public void onClick(View view) {
			if(Main.controller.subToolBarView!=null&&Main.controller.subToolBarView.isShown()==true){
				Main.controller.subToolBarView.hide();
			}
			TextImageButton buttonView = (TextImageButton) view;
			Main.controller.buttonController.paletteButton = buttonView;

			if (Main.controller.paletteView == null) {
				Main.controller.paletteView = new PaletteViewV2(context);
				Main.mainLayout.addView(Main.controller.paletteView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				Main.controller.dialogView.add(Main.controller.paletteView);
			} else {
				Main.controller.paletteView.setVisibility(View.VISIBLE);
			}
			Main.controller.paletteView.bringToFront();
			commonButtonClickedEvent(buttonView);
		}
	}; 

	public View.OnClickListener whiteBoardButton =new View.OnClickListener(){
		// Sets the whiteboard background: the teaching-cloud screenshot while the button reports
		// pressed, otherwise the whiteboard image from assets decoded as ARGB_8888.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.whiteBoardButton=buttonView;
			if(Main.controller.buttonController.whiteBoardButton.getIsPressed()==true){
				Main.controller.teachingCloudController.whiteBoardView.setBackground(new BitmapDrawable(null,Main.controller.teachingCloudController.screenshot));
			}else{       				       
				Main.controller.teachingCloudController.whiteBoardView.setBackground(new BitmapDrawable(null,LoadAssetsImage.loadBitmap("teachingCloud"+File.separator+"whiteBoard.png",Bitmap.Config.ARGB_8888)));
			}
			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener questionToolsButton = new View.OnClickListener() {
		// Question tools need login; in teaching-cloud mode they open a sub toolbar, otherwise the
		// create-exam board.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.questionToolsButton=buttonView;
			if(GlobalSetting.isLogIn==true){
				if (Config.isTeachingCloud == true) {
					commonOpenSubToolBarEvent(view);
				} else {
					Main.controller.showCreateExamBoard();
					Utility.clearBookTouchState();
					commonButtonClickedEvent(buttonView);
				}
			}else{
				new ToastMsg(context,Utility.getString("noLogin","尚未登入"));
			}
		}
	};	

	public View.OnClickListener answerToolsButton = new View.OnClickListener() {
		// Answer tools need login; teaching cloud checks whether students have answered, otherwise
		// the multi-choice answer view opens in non-setting mode (false).
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.answerToolsButton=buttonView;
			if(GlobalSetting.isLogIn==true){
				if(Config.isTeachingCloud==true){
					Main.controller.teachingCloudController.checkStudentHasAnswered();
				}else{
					Main.controller.showMultiSelectionAnswerView(false);
				}
				Utility.clearBookTouchState();
				commonButtonClickedEvent(buttonView);
			}else{
				new ToastMsg(context,Utility.getString("noLogin","尚未登入"));
			}
		}
	};

	public View.OnClickListener markHomeworkButton =new View.OnClickListener(){
		// Uploads the current note under its title as homework; a null or empty title gets the
		// select-document notice, and no login gets the login notice.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.markHomeworkButton=buttonView;
			if(GlobalSetting.isLogIn==true){
				if(Main.controller.currentNoteTitle!=null&&Main.controller.currentNoteTitle.equals("")==false){
					Log.d("ToolBarButtonClickFunction","upload GlobalSetting.Account="+GlobalSetting.Account);	
					UpLoader upLoader=new UpLoader(context);
					upLoader.setUploadName(Main.controller.currentNoteTitle);
					upLoader.uploadNoteFile(Main.controller.noteSource);	
				}else{
					new ToastMsg(context,Config.StringsDic.get("selectCorrectDocument"));
				}
			}else{
				new ToastMsg(context,Utility.getString("noLogin","尚未登入"));
			}
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};	

	public View.OnClickListener screenshotButton =new View.OnClickListener(){
		// Screenshot board toggle: off turns it on and shows the board; on and preview both turn
		// it off and hide it.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.screenshotImageButton=buttonView;
			Log.d("ToolBarButtonClickFunction","screenshotButton");	
			if(Main.controller.getScreenButtonState()==ScreenButtonState.off){
				Main.controller.setScreenButtonState(ScreenButtonState.on);
				Main.controller.showScreenShotButtonBoard();
			} else {  //on and preview
				Main.controller.setScreenButtonState(ScreenButtonState.off);
				Main.controller.hideScreenShotButtonBoard();
			}
			// Button images are synced to the new screenshot state before the recording layout is
			// shown again, which happens only while media recording is on.
			Main.controller.buttonController.screenShotStateControl();
			if(Main.controller.mediaRecordState == MediaRecordState.on){
				Main.controller.showMusicRecordingLayout();
			}
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener multiDrawingButton =new View.OnClickListener(){
		// Asks the dual-sync controller to open shared drawing.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.multiDrawingButton=buttonView;
			Main.controller.dualSyncController.sendOpenDualSync();
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}	
	};	

	public View.OnClickListener bookmarkButton =new View.OnClickListener(){
		// Toggles a bookmark on the page being shown; the page choice and clamping follow
		// hidePageButton, for example in double-page mode with no right sheet the current slice is
		// used.
		public void onClick(View v) {
			if(Main.controller.subToolBarView!=null&&Main.controller.subToolBarView.isShown()==true){
				Main.controller.subToolBarView.hide();
			}
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.bookmarkImageButton=buttonView;
			int index;			
			if(Main.controller.playMode==PlayMode.doublePage || Main.controller.playMode==PlayMode.doublePageExam){
				index=Main.controller.SheetRightPageIndex;	
				if(Main.controller.SheetRightPageIndex==-1){
					index=Main.controller.CurrentSlice;
				}
			}else{
				index=Main.controller.CurrentSlice;
			}

			if(index >= Main.controller.SliceCount){
				index = Main.controller.SliceCount-1;
			}
			if(Main.bookSettingController.isBookMarkPageExist(index) == true){	
				// Tin Can records BooksUnmark or BooksMark with CurrentSlice, through the lazily
				// created shared uploader.
				if(Config.TinCanRecode==true){		
					if(Main.controller.tinCanUpLoader==null){
						Main.controller.tinCanUpLoader = new TinCanUpLoader(context);
					}
					BooksJsonObject booksJsonObject = new BooksJsonObject(Main.controller.CurrentSlice);
					Main.controller.tinCanUpLoader.upLoadRecode("BooksUnmark", booksJsonObject);        		
				}

				Main.bookSettingController.removeBookMarkPage(index);	
				Main.controller.getIndexProcedureSlice(index).motherboard.removeBookMarkPage();

			}else{
				if(Config.TinCanRecode==true){
					if(Main.controller.tinCanUpLoader==null){		        		
						Main.controller.tinCanUpLoader =new TinCanUpLoader(context);
					}
					BooksJsonObject booksJsonObject = new BooksJsonObject(Main.controller.CurrentSlice);
					Main.controller.tinCanUpLoader.upLoadRecode("BooksMark",booksJsonObject);        		
				}

				Main.bookSettingController.addBookMarkPage(index);
				Main.controller.getIndexProcedureSlice(index).motherboard.addBookMarkPage();
			}

			Main.controller.singleRowMenuAdapter.thumbnailView.clear();//force to update
			Main.controller.singleRowMenuAdapter.notifyDataSetChanged();

			// The bookmark menu exists only after it has been opened, so its thumbnails are
			// refreshed only when present.
			if(Main.controller.bookmarkMenuAdapter != null){
				Main.controller.bookmarkMenuAdapter.thumbnailView.clear();//force to update
				Main.controller.bookmarkMenuAdapter.notifyDataSetChanged();
			} 

			if(Config.resourceIsSingleBook==true){
				Main.bookSettingController.saveXML();
			}

			commonButtonClickedEvent(buttonView);
		}	
	};		

	public View.OnClickListener cancelExamButton=new View.OnClickListener(){
		// Closes the teaching-cloud whiteboard and undoes what instantChoiceButtonListener set:
		// gesture page turns back on and the toolbar flipper visible again.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.cancelExamButton=buttonView;

			Main.controller.teachingCloudController.closeWhiteBoard();
			GlobalSetting.isGestureTurnPageEnabled=true;
			Main.controller.toolBarFlipper.setVisibility(View.VISIBLE);

			if(Main.controller.teachingCloudController.blockingView!=null){
				Main.controller.teachingCloudController.blockingView.setVisibility(View.GONE);
			}
			commonButtonClickedEvent(buttonView);
			Main.controller.subToolBarView.hide();
			// The instant-choice button is unpressed directly, since the sub toolbar that owns it
			// is hidden just before.
			Main.controller.buttonController.instantChoiceButton.setIsPressed(false);
		}
	};	

	public View.OnClickListener startGroupButtonListener =new View.OnClickListener(){
		// Starts group discussion; requires login.
		public void onClick(View v) {
			if(GlobalSetting.isLogIn==true){
				TextImageButton buttonView=(TextImageButton)v;
				Main.controller.buttonController.startGroupButton=buttonView;
				Main.controller.startGroupDiscuss();
				Utility.clearBookTouchState();
				commonButtonClickedEvent(buttonView);
			}else{
				new ToastMsg(context,Utility.getString("noLogin","尚未登入"));
			}
		}
	};			

	public View.OnClickListener groupDiscuss = new View.OnClickListener() {
		// Opens or closes group discussion from the button's pressed flag, read before
		// commonOpenSubToolBarEvent updates the button.
		public void onClick(View view) {
			if(GlobalSetting.isLogIn==true){
				TextImageButton buttonView=(TextImageButton)view;
				Main.controller.buttonController.groupDiscussButton=buttonView;
				if(Main.controller.buttonController.groupDiscussButton.getIsPressed()==true){
					Main.controller.closeGroupDiscuss();
				}else{
					Main.controller.openGroupDiscuss();
				}

				Utility.clearBookTouchState();
				commonOpenSubToolBarEvent(view);
			}else{
				new ToastMsg(context,Utility.getString("noLogin","尚未登入"));
			}
		}
	};	

	public View.OnClickListener examResult = new View.OnClickListener() {
		// Only records the button and updates the toolbar state.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.examResultButton=buttonView;
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};		

	public View.OnClickListener replyResultButtonListener = new View.OnClickListener() {
		// Stores its button in the same examResultButton field that replyResult passes on.
		public void onClick(View view) {
			if(GlobalSetting.isLogIn==true){
				TextImageButton buttonView=(TextImageButton)view;
				Main.controller.buttonController.examResultButton=buttonView;
				replyResult();
			}else{
				new ToastMsg(context,Utility.getString("noLogin","尚未登入"));
			}
		}
	};	

	public View.OnClickListener qrCodeButton=new View.OnClickListener(){
		// Launches an external QR scanner by package name, then leaves through the back-key
		// handling; it skips commonButtonClickedEvent.
		public void onClick(View v) {
			Main.controller.buttonController.qrCodeScanButton =(TextImageButton)v;
			AppCalling.startApp((Activity)context,"la.droid.qr");
			Main.main.pressBackKey();
			Utility.clearBookTouchState();
		}
	};

	public View.OnClickListener shareScreenshotToSocialNetworkButtonListener = new View.OnClickListener() {
		// The share touch state is toggled, and the screenshot choice layout is shown either way.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.shareScreenshotToSocialNetworkButton=buttonView;
			if (Main.controller.currentTouchState == CurrentTouchState.shareScreenshotToSocialNetwork) {
				Utility.clearBookTouchState();
			} else {
				Main.controller.shareScreenshotToSocialNetwork();
			}
			Main.controller.showScreenshotChoiceLayout();
			commonButtonClickedEvent(buttonView);
		}
	};

	public View.OnClickListener exportFileButton=new View.OnClickListener(){
		// Opens the file-export dialog; under isExecutiveYuanV2 it is blocked during sync and
		// needs a login whose type is not Room.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.exportFileButton=buttonView;
			if(Config.isExecutiveYuanV2==true){
				if(GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynState==GlobalSetting.ScreenSynState.screenSynStateReceiver){
					new ToastMsg(context,"同步中不能匯出");
				}else if(GlobalSetting.isLogIn==true && GlobalSetting.currentloginType!=GlobalSetting.LoginType.Room){
					Dialog fileExportDialog=new Dialog(context);
					// The title bar is removed. The window is sized to the export view
					// and its background made transparent.
					fileExportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
					// The window's current attributes are copied so that only width and height
					// change, taken from the size FileExportView reports.
					layoutParams.copyFrom(fileExportDialog.getWindow().getAttributes());
					Window dialogWindow=fileExportDialog.getWindow();
					FileExportView fileExportView=new FileExportView(context,fileExportDialog);
					layoutParams.width=fileExportView.windowWidth;
					layoutParams.height=fileExportView.windowHeight;
					dialogWindow.setContentView(fileExportView);	

					// Attributes and the transparent background are set after the content so the
					// dialog shows only the export view.
					fileExportDialog.getWindow().setAttributes(layoutParams);
					fileExportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	
					fileExportDialog.show();									
					Utility.clearBookTouchState();

					commonButtonClickedEvent(buttonView);
				}else{
					new ToastMsg(context,"請使用「電子信箱或手機登入」或「本院同人登入」登入後再執行匯出");	
				}
			}else{
				// Same dialog as above, without the sync and login checks.
				Dialog fileExportDialog=new Dialog(context);
				fileExportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
				layoutParams.copyFrom(fileExportDialog.getWindow().getAttributes());
				Window dialogWindow=fileExportDialog.getWindow();
				FileExportView fileExportView=new FileExportView(context,fileExportDialog);
				layoutParams.width=fileExportView.windowWidth;
				layoutParams.height=fileExportView.windowHeight;
				dialogWindow.setContentView(fileExportView);	

				fileExportDialog.getWindow().setAttributes(layoutParams);
				fileExportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	
				fileExportDialog.show();									
				Utility.clearBookTouchState();

				commonButtonClickedEvent(buttonView);
			}
		}
	};

	public View.OnClickListener note = new View.OnClickListener() {
		// Opens or closes the note sub toolbar.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.noteButton=buttonView;
			commonOpenSubToolBarEvent(view);
		}
	};			

	public View.OnClickListener lessonAnswerListener =new View.OnClickListener(){
		// Shows the teaching-cloud lesson answer view.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.lessonAnswerButton=buttonView;
			Main.controller.teachingCloudController.showLessonAnswerView();
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};			

	public View.OnClickListener watchResultButtonListener =new View.OnClickListener(){
		// Opens the teaching-cloud exam result view; replyResult makes the same call.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.watchResultButton=buttonView;
			Main.controller.teachingCloudController.watchExamResultButton();
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};	

	public View.OnClickListener uploadStudentGroupDiscussionPic =new View.OnClickListener(){
		// Asks the group-discussion service for the user's group data for this account and
		// teacher; the reply goes to the teaching-cloud handler.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.uploadStudentGroupDiscussionPicButton=buttonView;
			GroupDiscussionService groupDiscussionService = new GroupDiscussionService(context);
			groupDiscussionService.getUserGroupDataByString(GlobalSetting.Account,Main.controller.teacherID, Main.controller.teachingCloudController.getUserGroupDataHandler);
			commonButtonClickedEvent(buttonView);
		}
	};	

	public View.OnClickListener questionBaseChoiceListener =new View.OnClickListener(){
		// Shows the question-base choice view.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.questionBaseChoiceButton=buttonView;
			Main.controller.teachingCloudController.questionBaseChoiceView.show();
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};

	public View.OnClickListener instantChoiceButtonListener = new View.OnClickListener() {
		// Enters instant-choice mode: page-turn gestures off and the toolbar flipper hidden, kept
		// in the layout, until cancelExamButton restores both.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.instantChoiceButton=buttonView;
			GlobalSetting.isGestureTurnPageEnabled=false;
			Main.controller.toolBarFlipper.setVisibility(View.INVISIBLE);
			commonOpenSubToolBarEvent(view);
			// The screenshot question view is built after the sub toolbar opens.
			Main.controller.teachingCloudController.buildScreenShotQuestionView();	
		}
	};	

	public View.OnClickListener sendQuestionButtonListener =new View.OnClickListener(){				
		// The button and touch state are updated before the question-types view is shown.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.sendQuestionButton=buttonView;
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
			Main.controller.teachingCloudController.questionTypesView.show();
		}
	};			

	public View.OnClickListener setQuestionAnswerButtonListener =new View.OnClickListener(){
		// Opens the multi-choice answer view in answer-setting mode (true).
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.setQuestionAnswerButton=buttonView;
			Main.controller.showMultiSelectionAnswerView(true);
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};		

	public View.OnClickListener startGroupDiscussButtonListener =new View.OnClickListener(){
		// Calls teachingCloudUploadPic with two empty strings.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.startGroupDiscussButton=buttonView;
			Main.controller.teachingCloudUploadPic("","");
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};				

	public View.OnClickListener groupDiscussResultButtonListener =new View.OnClickListener(){
		// Shows the teacher's group-discussion results.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.groupDiscussResultButton=buttonView;
			Main.controller.groupDiscussResultForTeacher();
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};	

	public View.OnClickListener uploadScreenShotAnswer =new View.OnClickListener(){
		// Uploads the screenshot answer through the teaching-cloud controller.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.uploadScreenShotAnswerButton=buttonView;
			Main.controller.teachingCloudController.uploadScreenShotAnswer();
			commonButtonClickedEvent(buttonView);
		}
	};			

	public View.OnClickListener questionNote =new View.OnClickListener(){
		// Opens the teaching-cloud question note, closing any screen-sync session first.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.questionNoteButton=buttonView;
			//warn the user and close the sync connection before opening the note
			if(GlobalSetting.screenSynState!=GlobalSetting.ScreenSynState.screenSynStateNone){
				new ToastMsg(context,Utility.getString("disconnectsync","中斷同步"));
				MessagePackage mp=new MessagePackage();
				// From sync version 1.6 the close request is a connection message; earlier
				// versions use the screen-sync close message.
				if(Config.screenSyncVersion>=1.6){
					mp.addMessageDataTypeConnectionMessage(GlobalSetting.ScreenSyncMessage.connectionMessageCloseConnection, "");
				}else{
					mp.addMessageDataTypeScreenSyncMessage(GlobalSetting.ScreenSyncMessage.screenSyncMessageCloseConnection, "");
				}
				MessagePackageController.sendMessageToServer(context, mp);

				// After the close request the local state is reset right away; a
				// NullPointerException while stopping the service is ignored, so the resets below
				// still run.
				GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
				GlobalSetting.isInWaitFlag = false;

				try{	            
					Intent intent = new Intent(context,ServiceManager.class);
					context.stopService(intent);
					GlobalSetting.UID = null;
				} catch(NullPointerException e){
				}

				// The saved restore file is removed so the closed session is not restored.
				File file = new File(Config.restoreFilePath); 
				if(file.exists())
					file.delete();
				GlobalSetting.UID = null;

				// All sync, host and stream states go back to none, and the next sync is treated
				// as a first one.
				GlobalSetting.screenSynState = GlobalSetting.ScreenSynState.screenSynStateNone;
				GlobalSetting.screenSynHostState = GlobalSetting.ScreenSynHostState.screenSyncStateNonHost;
				GlobalSetting.streamAudioSyncState = GlobalSetting.StreamSyncState.streamSyncStateNone;
				GlobalSetting.streamVideoSyncState = GlobalSetting.StreamSyncState.streamSyncStateNone;
				GlobalSetting.firstTimeScreenSyn = true;
			}
			Main.controller.teachingCloudController.questionNote();	
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}
	};					

	public View.OnClickListener taiwanAtoZQRCode =new View.OnClickListener(){
		// Shows the QR-code view above everything.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.taiwanAtoZQRCodeButton=buttonView;
			Main.controller.taiwanAtoZQRCodeView.setVisibility(View.VISIBLE);
			Main.controller.taiwanAtoZQRCodeView.bringToFront();

			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener questionnaire =new View.OnClickListener(){
		// Only records the button; no action or button update follows.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.questionnaireButton=buttonView;
		}	
	};

	public View.OnClickListener noteManagement = new View.OnClickListener() {
		// Opens or closes the note-management sub toolbar.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.noteManagementButton=buttonView;
			commonOpenSubToolBarEvent(view);
		}
	};

	public View.OnClickListener saveNewNote = new View.OnClickListener() {
		// Shows the save-new-note view and closes the sub toolbar.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.saveNewNoteButton=buttonView;
			Main.controller.saveNewNoteView.show();

			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
			if(Main.controller.subToolBarView.isShown()==true){
				Main.controller.subToolBarView.hide();
			}
		}
	};

	public View.OnClickListener noteList = new View.OnClickListener() {
		// Shows the local note list and closes the sub toolbar.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.noteListButton=buttonView;
			Main.controller.localNoteListView.show();

			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
			if(Main.controller.subToolBarView.isShown()==true){
				Main.controller.subToolBarView.hide();
			}
		}
	};

	///change page start
	public View.OnClickListener inputPageButton =new View.OnClickListener(){
		// Asks for a page number and jumps to it; the button is updated right after the dialog
		// shows, before any answer.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.inputPageButton=buttonView;	
			AlertDialog.Builder builder= new AlertDialog.Builder(context);		
			// -1 marks "no valid number"; a text that does not parse keeps it, so OK then does
			// nothing, and typing -1 itself is ignored the same way.
			final int defalultPage=-1;
			builder.setTitle(Utility.getString("inputPage","輸入頁碼"));
			RelativeLayout relativeLayout = new RelativeLayout(context);
			final CustomEditText editText=new CustomEditText(context);
			// Width 200 scaled by the device DPI ratio, with a 10 scaled-unit top margin.
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams((int)(200*CheckDeviceLayout.scaledRatioByDpi()),RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeParams.topMargin =(int)(10*CheckDeviceLayout.scaledRatioByDpi());
			relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			relativeLayout.addView(editText, relativeParams);
			builder.setView(relativeLayout);
			builder.setPositiveButton(Utility.getString("okMsg","確定"), new DialogInterface.OnClickListener()		
			{
				@Override
				public void onClick(DialogInterface dialog, int which){				
					int jumpPage=defalultPage;
					int Index;
					try{
						jumpPage=Integer.parseInt(editText.getText().toString());
					}catch(Exception e){
					}
					if(jumpPage!=defalultPage){
						// The one-based entry is clamped to 1..page count, then made zero-based: 0
						// → page 1 → index 0; 999 with 120 pages → 120 → index 119; 5 → index 4.
						Index = Math.max(1, jumpPage);
						Index = Math.min(Index, Main.controller.ProcedureSliceList.size());					    
						Index += -1;		//(Index-1)
						// jumpPage runs only when the target differs from the current slice.
						if(Index!=Main.controller.CurrentSlice)
							Main.controller.jumpPage(Index);
					}
				}
			});       
			builder.setNeutralButton(Utility.getString("cancelMsg","取消"), null);
			builder.show();
			commonButtonClickedEvent(buttonView);
		}				
	};
	///change page end

	///import file
	public View.OnClickListener insertFileButton =new View.OnClickListener(){
		// Two-level insert menu: picture or video, then the source; each cancel and each chosen
		// source resets the button image with changeToUnPressedImage.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.insertFileButton=buttonView;
			Utility.clearBookTouchState();
			final AlertDialog alertDialog1 = new AlertDialog.Builder(context).create();	
			alertDialog1.setTitle(Utility.getString("selectType","選擇插入類型"));
			LinearLayout parent1 = new LinearLayout(context);
			parent1.setOrientation(LinearLayout.VERTICAL);	
			parent1.setBackgroundColor(Color.WHITE);
			TextView insertPicture = new TextView(context);
			insertPicture.setText("插入圖片");
			insertPicture.setTextColor(Color.BLACK);			
			insertPicture.setGravity(Gravity.CENTER);
			int padding = 25;
			insertPicture.setPadding(padding,15,padding,15);
			insertPicture.setTextSize(25);
			insertPicture.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The second dialog is shown before the first is cancelled.
					AlertDialog dialog2;
					dialog2= new AlertDialog.Builder(context).create();
					dialog2.setTitle(Utility.getString("selectType","選擇圖片來源"));	
					LinearLayout parent = new LinearLayout(context);
					parent.setOrientation(LinearLayout.VERTICAL);	
					parent.setBackgroundColor(Color.WHITE);
					TextView selectPicture = new TextView(context);
					selectPicture.setText("拍照");
					selectPicture.setTextColor(Color.BLACK);			
					selectPicture.setGravity(Gravity.CENTER);
					int padding = 25;
					selectPicture.setPadding(padding,15,padding,15);
					selectPicture.setTextSize(25);
					selectPicture.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {		    
							// Camera capture for a picture.
							Main.controller.takenPictureController();
							Main.controller.buttonController.insertFileButton.changeToUnPressedImage();
							dialog2.cancel(); 
						}
					});		
					parent.addView(selectPicture);
					TextView gallery = new TextView(context);
					gallery.setText("媒體庫");
					gallery.setTextColor(Color.BLACK);			
					gallery.setGravity(Gravity.CENTER);
					gallery.setPadding(padding,15,padding,15);
					gallery.setTextSize(25);
					gallery.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {	
							// Like the video path: a random .dat destination for the page with no
							// position yet, then the app's own pick action, formed from the
							// package name, with request code 200.
							String targetDictionary =Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath+File.separator;				     	
							File MovProcedureSliceBack = new File(targetDictionary+Main.controller.CurrentSlice+"_"+UUID.randomUUID().toString()+".dat");
							Main.controller.externalPicturePath = MovProcedureSliceBack.getAbsolutePath();
							Main.controller.externalPictureX = -1;
							Main.controller.externalPictureY = -1;	

							Intent data=new Intent(Config.PackageName+".ACTION_PICK");	
							((Activity) context).startActivityForResult(data, 200);

							Utility.clearBookTouchState();
							dialog2.cancel();		
						}
					});			
					parent.addView(gallery);	
					TextView Cancel = new TextView(context);
					Cancel.setText(Utility.getString("cancel","取消"));
					Cancel.setTextColor(Color.BLACK);			
					Cancel.setGravity(Gravity.CENTER);
					Cancel.setPadding(padding,15,padding,15);
					Cancel.setTextSize(25);
					Cancel.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {		
							Main.controller.buttonController.insertFileButton.changeToUnPressedImage();						
							dialog2.cancel();				
						}
					});			
					parent.addView(Cancel);	
					dialog2.setView(parent);	
					dialog2.show();
					dialog2.setOnCancelListener(null);
					alertDialog1.cancel();
				}		
			});	
			parent1.addView(insertPicture);
			TextView insertMovie = new TextView(context);
			insertMovie.setText("插入影片");
			insertMovie.setTextColor(Color.BLACK);			
			insertMovie.setGravity(Gravity.CENTER);
			insertMovie.setPadding(padding,15,padding,15);
			insertMovie.setTextSize(25);
			insertMovie.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {	
					AlertDialog dialog2;
					dialog2= new AlertDialog.Builder(context).create();
					dialog2.setTitle(Utility.getString("selectType","選擇影片來源"));	
					LinearLayout parent = new LinearLayout(context);
					parent.setOrientation(LinearLayout.VERTICAL);	
					parent.setBackgroundColor(Color.WHITE);
					TextView selectPicture = new TextView(context);
					selectPicture.setText("錄影");
					selectPicture.setTextColor(Color.BLACK);			
					selectPicture.setGravity(Gravity.CENTER);
					int padding = 25;
					selectPicture.setPadding(padding,15,padding,15);
					selectPicture.setTextSize(25);
					selectPicture.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {		    
							// Video capture through the controller.
							Main.controller.takenVideoController();
							Main.controller.buttonController.insertFileButton.changeToUnPressedImage();
							dialog2.cancel(); 
						}
					});		
					parent.addView(selectPicture);
					TextView gallery = new TextView(context);
					gallery.setText("媒體庫");
					gallery.setTextColor(Color.BLACK);			
					gallery.setGravity(Gravity.CENTER);
					gallery.setPadding(padding,15,padding,15);
					gallery.setTextSize(25);
					gallery.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {		    
							Main.controller.buttonController.insertFileButton.changeToUnPressedImage();
							String targetDictionary =Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath+File.separator;				     	
							File MovProcedureSliceBack = new File(targetDictionary+Main.controller.CurrentSlice+"_"+UUID.randomUUID().toString()+".dat");
							Main.controller.externalPicturePath = MovProcedureSliceBack.getAbsolutePath();
							Main.controller.externalPictureX = -1;
							Main.controller.externalPictureY = -1;
							// Picks an existing video with request code 203, as in
							// takenPictureButton.
							Intent intent2 = new Intent(Intent.ACTION_PICK);
							intent2.setType("video/*");
							((Activity) context).startActivityForResult(intent2,203);
							dialog2.cancel();		
						}
					});			
					parent.addView(gallery);	
					TextView Cancel = new TextView(context);
					Cancel.setText(Utility.getString("cancel","取消"));
					Cancel.setTextColor(Color.BLACK);			
					Cancel.setGravity(Gravity.CENTER);
					Cancel.setPadding(padding,15,padding,15);
					Cancel.setTextSize(25);
					Cancel.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {		
							Main.controller.buttonController.insertFileButton.changeToUnPressedImage();						
							dialog2.cancel();				
						}
					});			
					parent.addView(Cancel);	
					dialog2.setView(parent);	
					dialog2.show();
					dialog2.setOnCancelListener(null);
					alertDialog1.cancel();		
				}		
			});	
			parent1.addView(insertMovie);
			TextView Cancel = new TextView(context);
			Cancel.setText(Utility.getString("cancel","取消"));
			Cancel.setTextColor(Color.BLACK);			
			Cancel.setGravity(Gravity.CENTER);
			Cancel.setPadding(padding,15,padding,15);
			Cancel.setTextSize(25);
			Cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {		
					Main.controller.buttonController.insertFileButton.changeToUnPressedImage();						
					alertDialog1.cancel();				
				}
			});			
			parent1.addView(Cancel);	
			alertDialog1.setView(parent1);	
			alertDialog1.setOnCancelListener(null);		
			alertDialog1.show();
			// Button update right after the first menu shows.
			commonButtonClickedEvent(buttonView);
		}
	};		
	//end of import file 	

	public View.OnClickListener highlighterButton = new View.OnClickListener() {
		// Toggles the highlighter; leaving resets the paint type to "arbitrarily".
		public void onClick(View view) {
			if(Main.controller.subToolBarView!=null&&Main.controller.subToolBarView.isShown()==true){
				Main.controller.subToolBarView.hide();
			}
			TextImageButton buttonView = (TextImageButton) view;
			Main.controller.buttonController.highlighterButton = buttonView;
			if(Main.controller.currentTouchState==CurrentTouchState.highlighter){
				Main.controller.drawPaint.type="arbitrarily";
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.currentTouchState=CurrentTouchState.highlighter;
				// A highlighterSize of -1 means no size set yet, so the default palette pen is
				// loaded; the highlighter then draws straight lines in the user-defined colour.
				if(Main.controller.drawPaint.highlighterSize==-1){
					Main.controller.drawPaint.setDefaultPalettePen();
				}
				Main.controller.drawColor=DrawColor.userDefined;  
				Main.controller.drawPaint.type="line";
				Main.controller.adjustTouchState();
			}
			commonButtonClickedEvent(buttonView);
		}
	};

	public View.OnClickListener editTextButton =new View.OnClickListener(){
		// Toggles text editing of the book.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.editTextButton=buttonView;
			if(Main.controller.currentTouchState==CurrentTouchState.editText){
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.editText();
			}
			commonButtonClickedEvent(buttonView);
		}	
	};	

	public View.OnClickListener changeToolbarPlaceButton = new View.OnClickListener() {
		// Moves the toolbar only when isChiDingProject is set; the button state is not updated.
		public void onClick(View view) {
			if (Config.isChiDingProject) {
				if(Main.controller.subToolBarView!=null&&Main.controller.subToolBarView.isShown()==true){
					Main.controller.subToolBarView.hide();
				}
				Main.changeToolbarPlaceButton();
			}
		}
	};

	public View.OnClickListener saveFileManagement = new View.OnClickListener() {
		// Opens or closes the save-file sub toolbar.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.saveFileManagementButton=buttonView;
			commonOpenSubToolBarEvent(view);
		}
	};	

	public View.OnClickListener openFileManagement = new View.OnClickListener() {
		// Opens or closes the open-file sub toolbar.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.openFileManagementButton=buttonView;
			commonOpenSubToolBarEvent(view);
		}
	};	

	public View.OnClickListener controlToolManagement = new View.OnClickListener() {
		// Opens or closes the control-tools sub toolbar.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.controlToolManagementButton=buttonView;
			commonOpenSubToolBarEvent(view);
		}
	};			

	public View.OnClickListener editToolManagement = new View.OnClickListener() {
		// Opens or closes the edit-tools sub toolbar.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.editToolManagementButton=buttonView;
			commonOpenSubToolBarEvent(view);
		}
	};		

	public View.OnClickListener addRotationObjectButton = new View.OnClickListener() {	
		// Toggles the touch state for adding rotation objects.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.addRotationObjectButton=buttonView;
			if(Main.controller.currentTouchState==CurrentTouchState.rotation){
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.currentTouchState=CurrentTouchState.rotation;
				Main.controller.adjustTouchState();
			}
			commonButtonClickedEvent(buttonView);
		}
	};

	public View.OnClickListener addPictureScrollObjectButton =new View.OnClickListener(){
		// Toggles the touch state for adding picture-scroll objects.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.addPictureScrollObjectButton=buttonView;

			if(Main.controller.currentTouchState==CurrentTouchState.picturescroll){
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.currentTouchState=CurrentTouchState.picturescroll;
				Main.controller.adjustTouchState();
			}

			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener multiPictureButton =new View.OnClickListener(){
		// Calls the board-style handler with true; boardStyleManagementButton calls it with false.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.multiPictureButton=buttonView;
			Main.controller.goezbController.boardStyleManagementButtonClick(true);
			commonButtonClickedEvent(buttonView);
		}	
	};
	///multi picture end

	public View.OnClickListener plusPage =new View.OnClickListener(){
		// Adds a page through plusPage(true, true).
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.plusSliceButton=buttonView;
			Main.controller.plusPage(true,true);
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener minusPage =new View.OnClickListener(){
		// Removes a page through the controller.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.minusSliceButton=buttonView;
			Main.controller.minusPage();
			Utility.clearBookTouchState();
			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener reEdit =new View.OnClickListener(){
		// Returns a released book to editing mode, reversing the local-release save branch.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.reEditButton=buttonView;
			File file = new File(Config.getTargetDirectoryPath()+"/"+Config.doneEditBook);
			File file2 = new File(Config.getTargetDirectoryPath()+"/"+Config.isEditBook);
			// Only when the done marker exists and is deleted does it create the edit marker,
			// refresh the bookcase and recreate the activity on the same path; otherwise nothing
			// but the button update runs.
			if(file.exists()){
				if(file.delete()){
					new ToastMsg(context,Utility.getString("reEditBook","重新編輯電子書"));
					try{
						file2.createNewFile();
					} catch(IOException ex) {
						// A failure to create the edit marker is only logged.
						Log.e("ToolBarButtonClickFunction","reEdit error in createNewFile isEditBook, " + ex.toString());
					}
					Main.controller.updateBookMarkInBookCase();
					FliperBookCase.fliperBookCase.reFreshAllBook();
					Config.setTargetDirectoryPath(Config.getTargetDirectoryPath());
					((Activity) context).recreate();
				}
			}
			commonButtonClickedEvent(buttonView);
		}
	};

	public View.OnClickListener materialLibraryButton = new View.OnClickListener() {
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.materialLibraryButton = buttonView;

			if(Main.controller.currentTouchState==CurrentTouchState.materialLibrary){
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.currentTouchState=CurrentTouchState.materialLibrary;
				Main.controller.adjustTouchState();
			}
			commonButtonClickedEvent(buttonView);
		}
	};

	public View.OnClickListener stampButton =new View.OnClickListener(){
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.stampButton=buttonView;
			// Condition reversed from the other toggles: any state other than stamp enters
			// stamping through the goezb controller.
			if(Main.controller.currentTouchState!=CurrentTouchState.stamp){
				Main.controller.goezbController.stampButtonClick();
			}
			else{
				Utility.clearBookTouchState();
			}
			commonButtonClickedEvent(buttonView);
		}	
	};

	public View.OnClickListener dialogFrameButton = new View.OnClickListener() {
		public void onClick(View arg0) {
			TextImageButton buttonView = (TextImageButton) arg0;
			Main.controller.buttonController.dialogFrameButton = buttonView;
			// Opens the dialog-frame tool through the goezb controller.
			Main.controller.goezbController.dialogFrameButtonClick();        	
			commonButtonClickedEvent(buttonView);
			commonButtonClickedEvent(null);
		}
	};

	public View.OnClickListener addHyperlinkButton =new View.OnClickListener(){
		// Toggles adding hyperlinks; entering goes through addHyperlink.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.addHyperlinkButton=buttonView;

			if(Main.controller.currentTouchState==CurrentTouchState.addHyperlink){
				Utility.clearBookTouchState();
			}else{
				Main.controller.addHyperlink();
			}
			commonButtonClickedEvent(buttonView);
		}	
	};	

	public View.OnClickListener boardStyleManagementButton = new View.OnClickListener() {
		// Opens board-style management in non-multi-picture mode (false).
		public void onClick(View view) {
			TextImageButton buttonView = (TextImageButton) view;
			Main.controller.buttonController.boardStyleManagementButton = buttonView;
			Main.controller.goezbController.boardStyleManagementButtonClick(false);
			commonButtonClickedEvent(buttonView);  			
		}
	};

	public View.OnClickListener interactiveButton = new View.OnClickListener() {
		// Opens or closes the interactive sub toolbar.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.interactiveButton=buttonView;
			commonOpenSubToolBarEvent(view);
		}
	};

	public View.OnClickListener materialButton = new View.OnClickListener() {
		// Opens or closes the material sub toolbar.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.materialButton=buttonView;
			commonOpenSubToolBarEvent(view);
		}
	};

	public View.OnClickListener multimediaButton = new View.OnClickListener() {
		// Opens or closes the multimedia sub toolbar.
		public void onClick(View view) {
			TextImageButton buttonView=(TextImageButton)view;
			Main.controller.buttonController.multimediaButton=buttonView;
			commonOpenSubToolBarEvent(view);
		}
	};

	public View.OnClickListener erasingPictureButton = new View.OnClickListener() {	
		// Toggles the picture-erasing touch state.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.erasingPictureButton=buttonView;
			if(Main.controller.currentTouchState==CurrentTouchState.erasingPicture){
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.currentTouchState=CurrentTouchState.erasingPicture;
				Main.controller.adjustTouchState();
			}
			commonButtonClickedEvent(buttonView);
		}
	};

	public View.OnClickListener slideShowButton =new View.OnClickListener(){
		// Toggles the slide-show touch state.
		public void onClick(View arg0) {
			TextImageButton buttonView=(TextImageButton)arg0;
			Main.controller.buttonController.slideShowButton=buttonView;

			if(Main.controller.currentTouchState==CurrentTouchState.slideShow){
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.currentTouchState=CurrentTouchState.slideShow;
				Main.controller.adjustTouchState();
			}

			commonButtonClickedEvent(buttonView);
		}
	};

	public View.OnClickListener maskButton =new View.OnClickListener(){
		// Toggles the mask touch state.
		public void onClick(View v) {
			TextImageButton buttonView=(TextImageButton)v;
			Main.controller.buttonController.maskButton=buttonView;

			if(Main.controller.currentTouchState==CurrentTouchState.mask){
				Utility.clearBookTouchState();
			}
			else{
				Main.controller.currentTouchState=CurrentTouchState.mask;
				Main.controller.adjustTouchState();
			}
			commonButtonClickedEvent(buttonView);
		}
	};

	/**
	 * Marks editing done on the new-book panel in GlobalSetting, then hides it.
	 */
	private View.OnClickListener newBookV2okBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			GlobalSetting.newBookV2.callEditDone();

			GlobalSetting.newBookV2.hide();
		}
	};

	/**
	 * Opens, or downloads, the book at bookUrl; called from the book-list worker threads, so it
	 * runs off the UI thread.
	 */
	private void switchBookOperation(String bookUrl) {
		String bookName = "";
		String bookPath="";

		try{
			// Name and path follow the same rules as in changeBookButton; a substring exception
			// empties both and leads to the failure dialog, posted to the UI thread.
			bookName = bookUrl.substring(bookUrl.lastIndexOf(File.separator)+1, bookUrl.lastIndexOf("."));
			bookPath=Config.SDCardRoot+File.separator+Config.ModifyRootDirectoryPath+File.separator+GlobalSetting.meetingRoomID+File.separator+"Books"+File.separator+bookName;
		}catch(Exception e){
			bookName="";
			bookPath="";
		}

		if(bookName.equals("")||bookPath.equals("")){
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
					builder2.setMessage(Utility.getString("downloadFailed","取得失敗"));
					builder2.setNegativeButton(Utility.getString("okMsg","確定"), null);
					builder2.show();
				}
			});
		}else if(Config.getTargetDirectoryPath().contains(bookName)){// it is the same book

		}else if(new File(bookPath).exists()){
			// A book on disk is opened at once, without finishing the activity, after isOpening is
			// cleared.
			Main.isOpening = false;
			OpenBookOperation.getSelf().startBook(context, bookPath);
		}else{
			// A missing book is downloaded; the flag is set even when outterHandler is null and no
			// request is made.
			GlobalSetting.isDownloading=true;
			if(GlobalSetting.outterHandler!=null){
				final String finalBookName=bookName;
				new Thread(new Runnable() {

					String result;
					public void run() {
						try{
							// Waiting message, then a half-second pause; an interrupt skips the
							// rest of the pause.
							Utility.showWaitingMessage(context, 1,"", false);
							Thread.sleep(500);
						}catch (InterruptedException e){}

						result=new WebService(Config.conferenceWebServiceURL,Config.conferenceWebServiceMethod)
							.getWebServiceReportString("FileName", bookUrl.substring(bookUrl.lastIndexOf("/")+1,bookUrl.length()));
						Utility.showWaitingMessage(context, 0, "", false);
						if(result.equals("Error")){

						}else{
							// Unlike changeBookButton, the message keeps the default what of 0 and
							// carries the book name string, not a Bundle.
							Message message=new Message();
							message.obj=finalBookName;			
							GlobalSetting.outterHandler.sendMessage(message);		
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Static because it uses only shared state; dialogs use GlobalSetting.currentActivity, which
	 * must be set.
	 */
	public static void uploadNote() {
		// User objects are saved first so the XML zipped below is current.
		Main.controller.saveUserCreateObject(false);

		// The note XML lives under the user-object directory, in a folder named by
		// Main.currentNoteID.
		String wbXmlPath = Config.getTargetDirectoryPath()+File.separator+ Config.userCreateObjectDirectoryName+
			File.separator +Main.currentNoteID + File.separator + Config.userCreateObjectDictionaryFileName + ".xml";

		// The default upload name is the current time in "yyyy-MM-dd HH_mm_ss", with underscores
		// in the time, followed by a space and the new book's name.
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss",Locale.TAIWAN);

		///show edit text for file name edit
		AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSetting.currentActivity);  
		builder.setTitle("請輸入要上傳的檔名");
		RelativeLayout relativeLayout = new RelativeLayout(GlobalSetting.currentActivity);
		final CustomEditText editText=new CustomEditText(GlobalSetting.currentActivity);
		editText.setText(dateTimeFormat.format(new Date().getTime())+" "+GlobalSetting.newBookName);
		// Width 300 scaled by the device DPI ratio.
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams((int)(300*CheckDeviceLayout.scaledRatioByDpi()),RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeParams.topMargin =(int)(10*CheckDeviceLayout.scaledRatioByDpi());
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relativeLayout.addView(editText, relativeParams);
		builder.setView(relativeLayout);
		builder.setPositiveButton(Utility.getString("okMsg","確定"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Non-cancellable horizontal progress shown on the UI thread before zipping starts
				// on a worker thread.
				final ProgressDialog progressDialog = new ProgressDialog(GlobalSetting.currentActivity);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("編修檔壓縮中");
				progressDialog.setCancelable(false);
				progressDialog.show();
				// The zip goes into the book's target directory, named from the edit text.
				final String zipFilePath = Config.getTargetDirectoryPath() + File.separator + editText.getText().toString()+".zip";
				new Thread(new Runnable() {
					public void run() {
						final ArrayList<File> zippedFileList = new ArrayList<File>();
						try {
							// An older zip of the same name is deleted so the new one contains
							// only this run's files.
							if(new File(zipFilePath).exists()){
								new File(zipFilePath).delete();
							}

							ZipFile zipFile = new ZipFile(zipFilePath);

							ZipParameters parameters = new ZipParameters();
							// Deflate at normal level.
							parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); 
							parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); 

							// Every page's user-created objects are scanned; entries without
							// FormatterType are skipped.
							for(GeneralProcedureSlice item:Main.controller.ProcedureSliceList){
								List<HashMap<String,Object>>  singleSlicePictureList =  item.getUserCreateObjectDictionaryArray();
								if(singleSlicePictureList!=null){
									for(HashMap<String,Object> hashMap:singleSlicePictureList){
										if(hashMap.containsKey("FormatterType")){
											String type = hashMap.get("FormatterType").toString();
											// The photo formatter's resource is stored as
											// <name>.dat; it is copied beside the book under its
											// original extension, so XFileName "img01.png" copies
											// res/img01.dat to target/img01.png, and the copy is
											// added to the zip list.
											if(type.equals("Wellero.AddIns.Whiteboard.PhotoObjectFormatter")){
												String fileName = hashMap.get("XFileName").toString();
												String extension = ImportingBookOperation.getExtension(fileName);
												String nameWithoutExt = fileName.substring(0,fileName.lastIndexOf("."));
												File ImageObjectDataFile = new File(Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath+File.separator+nameWithoutExt+".dat");
												if(ImageObjectDataFile.exists()){
													FileOperation.copyFile(ImageObjectDataFile.getAbsolutePath(), Config.getTargetDirectoryPath()+File.separator+nameWithoutExt+"."+extension);
													zippedFileList.add(new File(Config.getTargetDirectoryPath()+File.separator+nameWithoutExt+"."+extension));
												}
											}else if(type.equals("Wellero.AddIns.Whiteboard.VideoObjectFormatter")){
												String fileName = hashMap.get("VideoFileName").toString();
												String nameWithoutExt = fileName.substring(0,fileName.lastIndexOf("."));
												File VideoObjectDataFile = new File(Config.getTargetDirectoryPath()+File.separator+Config.ResourceDirectoryPath+File.separator+nameWithoutExt+".dat");
												if(VideoObjectDataFile.exists()){
													FileOperation.copyFile(VideoObjectDataFile.getAbsolutePath(), Config.getTargetDirectoryPath()+File.separator+nameWithoutExt+".mp4");
													zippedFileList.add(new File(Config.getTargetDirectoryPath()+File.separator+nameWithoutExt+".mp4"));	
												}
											}
										}
									}
								}				    			    
							}

							// The XML is added last and only when it exists.
							if(new File(wbXmlPath).exists()){
								zippedFileList.add(new File(wbXmlPath));	
							}

							// With nothing to add, the progress is dismissed and a no-files dialog
							// is shown on the UI thread; the thread ends.
							if(zippedFileList.size() == 0){
								((Activity) context).runOnUiThread(new Runnable()
								{
									@Override
									public void run() {
										progressDialog.dismiss();			    							
										AlertDialog.Builder builder3 = new AlertDialog.Builder(context);   
										builder3.setMessage("無檔案可上傳");
										builder3.setNeutralButton("確定", null);
										builder3.show();
									}
								});
								return;
							}else{
								if(zippedFileList.size()==0){
									AlertDialog.Builder builder3 = new AlertDialog.Builder(context);   
									builder3.setMessage("無檔案可上傳");
									builder3.setNeutralButton("確定", null);
									builder3.show();
									return;
								}
								zipFile.addFiles(zippedFileList,parameters);	
							}
							// While the monitor reports busy, the percent done is posted to the
							// progress dialog on the UI thread.
							final ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
							while (progressMonitor.getState() == ProgressMonitor.STATE_BUSY) {
								GlobalSetting.currentActivity.runOnUiThread(
									new Runnable()
									{
										public void run()
										{
											progressDialog.setProgress(progressMonitor.getPercentDone());
										}
									}
								);
							}

							// Outcome is handled on the UI thread once the monitor is no longer
							// busy.
							GlobalSetting.currentActivity.runOnUiThread(
								new Runnable()
								{
									public void run()
									{
										progressDialog.dismiss();
										// On success the copied media are deleted; files ending in
										// xml are kept because the XML entry is the note's own
										// file, not a copy. The zip path then goes to
										// UploadNoteActivity.
										if(progressMonitor.getResult() == ProgressMonitor.RESULT_SUCCESS){
											for(File file:zippedFileList){
												if(file.exists()&&!ImportingBookOperation.getExtension(file.getAbsolutePath()).equals("xml"))
													file.delete();
											}
											Intent intent=new Intent();
											intent.setClass(GlobalSetting.currentActivity,UploadNoteActivity.class);
											Bundle bundle=new Bundle();
											bundle.putString("zipFilePath", zipFilePath);
											intent.putExtras(bundle);
											GlobalSetting.currentActivity.startActivity(intent);
										}else{
											// On failure the zip and the media copies are deleted
											// after the failure message.
											AlertDialog.Builder builder2 = new AlertDialog.Builder(GlobalSetting.currentActivity);    		    					                                  		
											builder2.setMessage("檔案壓縮失敗");
											builder2.setNeutralButton("確定", null);
											builder2.show();

											if(new File(zipFilePath).exists()){
												new File(zipFilePath).delete();
											}
											for(File file:zippedFileList){
												if(file.exists()&&!ImportingBookOperation.getExtension(file.getAbsolutePath()).equals("xml"))
													file.delete();
											}   
										}
									}
								}
							);				

						} catch (ZipException e) {
							// A ZipException also removes the zip and the media copies; the dialog
							// is shown on the UI thread because this catch runs on the worker
							// thread.
							DebugMessage.errorLog(DEV,"upload", "ZipException: "+e.toString());
							if(new File(zipFilePath).exists()){
								new File(zipFilePath).delete();
							}
							for(File file:zippedFileList){
								if(file.exists()&&!ImportingBookOperation.getExtension(file.getAbsolutePath()).equals("xml"))
									file.delete();
							}

							GlobalSetting.currentActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									progressDialog.dismiss();
									AlertDialog.Builder builder2 = new AlertDialog.Builder(GlobalSetting.currentActivity);    		    					                                  		
									builder2.setMessage("檔案壓縮失敗");
									builder2.setNeutralButton("確定", null);
									builder2.show();	
								}
							});
						}
					} 
				}).start();
			}
		});
		builder.setNeutralButton(Utility.getString("cancelMsg","取消"), null);  					        
		builder.show();
	}

	/**
	 * Shared click ending: button images are updated first, then the book state is derived from
	 * the toolbar buttons' states.
	 */
	public void commonButtonClickedEvent(TextImageButton buttonView){
		Main.controller.buttonController.buttonImageControl(buttonView);
		Main.controller.buttonController.setBookStateByToolBarButtonState(buttonView);
	}

	/**
	 * Shows or hides the sub toolbar owned by the clicked button, then runs the shared click
	 * ending.
	 */
	public void commonOpenSubToolBarEvent(View view){
		TextImageButton buttonView=(TextImageButton)view;
		// The button must be registered in toolBarButtonId; unboxing a missing entry throws
		// NullPointerException.
		int index=GlobalSetting.toolBarButtonId.get(buttonView);
		// An unpressed button opens its sub toolbar, and a pressed one closes it.
		if(buttonView.getIsPressed()==false){
			Iterator<Integer> iterator=GlobalSetting.toolBarButtonArrays.keySet().iterator();
			while(iterator.hasNext()){
				Integer key=iterator.next();
				// int compared with Integer unboxes the key, so values are compared, not object
				// identity; the matching key's button array builds the sub toolbar.
				if(index==key){
					Main.controller.subToolBarView.build(GlobalSetting.toolBarButtonArrays.get(key));
					Main.controller.subToolBarView.show();	
					// The parent is set after show() so the sub toolbar knows which button opened
					// it.
					Main.controller.subToolBarView.setParentButton(buttonView);
					break;
				}
			}
		}else{	
			Main.controller.subToolBarView.hide();	
		}
		Utility.clearBookTouchState();
		commonButtonClickedEvent(buttonView);
	}

	/**
	 * Opens the exam result view and updates the button stored by replyResultButtonListener, which
	 * must be set before this call.
	 */
	public void replyResult(){
		Main.controller.teachingCloudController.watchExamResultButton();
		Utility.clearBookTouchState();
		commonButtonClickedEvent(Main.controller.buttonController.examResultButton);
	}
}
