package jalsanor.hamastars.ebook;
import android.content.Context;
import android.util.Log;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.EventFunction.ClickFunction;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.Media.MicroPhoneController;
import jalsanor.hamastars.ebook.MessageDialog.AlertMessage;
import jalsanor.hamastars.ebook.MessageDialog.ErrorMessage;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.Web.DownLoader;
import jalsanor.hamastars.ebook.WhiteBoardObject.Sensor.SensorObject;
import jalsanor.hamastars.ebook.database.NoteData;
import jalsanor.hamastars.ebook.database.NoteDataOperator;
import jalsanor.hamastars.ebook.notes.NotesAuthentication;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.multidraw.FrameDrawingData;

public class Controller {
	String DEV = "Controller";

	public GlobalSetting.PlayMode playMode;
	public GlobalSetting.CurrentTouchState currentTouchState;
	public GlobalSetting.NoteSource noteSource;
	
	public AlertMessage alertMessage;
	public ErrorMessage errorMessageDialog;
	
	public ButtonController buttonController =null;
	
	private Context activity;
	
	public HashMap<String, List<HashMap<String, Object>>> localSaveHashtable = null;
	public HashMap<String, List<HashMap<String, Object>>> downloadSaveHashtable = null;
	

	public ClickFunction clickFunction;
	
	public SensorObject sensorObject;
	public MicroPhoneController audioObject;

	
	private void saveSuccessMsg() {
		try {
			//彈出提示訊息
			alertMessage = new AlertMessage(activity);
			if (Config.isExecutiveYuan)
				alertMessage.setTitle("註記已存檔");
			else
				alertMessage.setTitle(Utility.getString("saveMsg", "註記已存檔!"));
			
			alertMessage.createAlertDialog();
			
			Log.d(AlertMessage.class.getSimpleName(), "add AlertMessage at page " + CurrentSlice);
			alertMessage.getAlertDialog().setPositiveButton(Utility.getString("okMsg", "確定"), clickFunction.alertMessageClickListener);
			alertMessage.getAlertDialog().setCancelable(false);
			alertMessage.getAlertDialog().show();
		} catch (Exception e) {
		}
	}
	
	private void cleanSuccessMsg() {
		alertMessage = new AlertMessage(activity);
		alertMessage.setTitle(Config.StringsDic.get("deleteSuccessMsg"));
		alertMessage.createAlertDialog();
		alertMessage.getAlertDialog().setPositiveButton(Config.StringsDic.get("okMsg"), clickFunction.alertMessageClickListener);
		alertMessage.getAlertDialog().setCancelable(false);
		alertMessage.getAlertDialog().show();
	}
	
	public void showAlertMessage() {
		if (alertMessage != null && alertMessage.getAlertDialog() != null) {
			alertMessage.getAlertDialog().show();
		}
	}
	
	public void showErrorMessageDialog() {
		if (errorMessageDialog != null) {
			errorMessageDialog.show();
		}
	}
	
	public List<GeneralProcedureSlice> ProcedureSliceList;
	public int CurrentSlice = 0;
	public int SheetLeftPageIndex;
	public int SheetRightPageIndex;
	
	public void cleanUserCreateObject() {
		/**
		 * 刪除軌跡檔
		 */
		String path = Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName + File.separator + Main.currentNoteID + File.separator + Config.userCreateObjectDictionaryFileName + ".xml";
		File userCreateObjectDictionaryXmlFile = new File(path);
		if (userCreateObjectDictionaryXmlFile.exists()) {
			userCreateObjectDictionaryXmlFile.delete();
			this.cleanSuccessMsg();
		}
		
		this.currentTouchState = GlobalSetting.CurrentTouchState.none;
		if (this.localSaveHashtable != null) {
			this.localSaveHashtable.clear();
			this.localSaveHashtable = null;
		}
		
		Main.controller.noteSource = GlobalSetting.NoteSource.download;
		Main.controller.changeNoteSource();		
	}
	
	/**
	 * 載入軌跡
	 */
	public void loadUserCreateObject() {
		DebugMessage.functionLog(DEV, "loadUserCreateObject");
		File userCreateObjectDirectory = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName);	
		File currentNoteFile = new File(userCreateObjectDirectory.getAbsolutePath() + File.separator + Config.currentNoteFileName);
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();

			if (!userCreateObjectDirectory.exists()) {
				userCreateObjectDirectory.mkdirs();
			}
			boolean newFlag = false;
			if (!currentNoteFile.exists()) {
				newFlag = true;
				currentNoteFile.createNewFile();
			}
				
			if (currentNoteFile.exists()) {
				if (newFlag) {//建立new note資料夾
					Date now = new Date();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
					Main.currentNoteID = simpleDateFormat.format(now);
			        FileOperation.writeStringToFile(currentNoteFile.getAbsolutePath(), Main.currentNoteID);
			        //因為是新的資料夾因此肯定沒有存過,要直接存到資料庫
			        SimpleDateFormat newSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
					NoteData newNote = new NoteData(Main.currentNoteID, Main.bookData.getBookID(), Main.currentNoteID, newSimpleDateFormat.format(now) + " " + Utility.getString("note", "筆記"));
					NoteDataOperator.Notes.insertNote(GlobalSetting.dataOpenHelper, newNote);
				} else {
					Main.currentNoteID = FileOperation.readDataFromFile(currentNoteFile.getAbsolutePath());
					if (NoteDataOperator.Notes.getNoteByNoteID(GlobalSetting.dataOpenHelper, Main.currentNoteID) == null) {
				        //資料庫中還沒有這份筆記,直接存到資料庫
						NoteData newNote = new NoteData(Main.currentNoteID, Main.bookData.getBookID(), Main.currentNoteID, Main.currentNoteID + " " + Utility.getString("note", "筆記"));
						NoteDataOperator.Notes.insertNote(GlobalSetting.dataOpenHelper, newNote);
					}	
				}
				File currentNoteDirectory = new File(Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDirectoryName + File.separator + Main.currentNoteID);
				if (!currentNoteDirectory.exists()) {
					currentNoteDirectory.mkdirs();
				}
				
				File userCreateObjectDictionaryXmlFile = new File(currentNoteDirectory.getAbsolutePath() + File.separator + Config.userCreateObjectDictionaryFileName + ".xml");
				if (!userCreateObjectDictionaryXmlFile.exists()) {
					FileOutputStream fos = new FileOutputStream(userCreateObjectDictionaryXmlFile.getAbsolutePath());
					String s = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><ProcedureSliceList></ProcedureSliceList>";
					fos.write(s.getBytes());
					fos.close();
				}
				
				if (Config.isTellaraCipher) {
					userCreateObjectDictionaryXmlFile = new File(Config.lcde.mycp_data_dir + File.separator + Config.getTargetDirectoryPath() + File.separator + Config.userCreateObjectDictionaryFileName + ".xml");
				}

				File downloadSaveFileXmlFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.downloadSaveFileFileName + ".xml");
				if (!downloadSaveFileXmlFile.exists()) {
					downloadSaveFileXmlFile = new File(Config.getTargetDirectoryPath() + File.separator + Config.downloadSaveFileFileName + ".dat");
				}
				
				localSaveHashtable = null;
				UserCreateObjectXmlParser userCreateObjectXmlParser = new UserCreateObjectXmlParser(activity);
				saxParser.parse(userCreateObjectDictionaryXmlFile, userCreateObjectXmlParser);
				localSaveHashtable = userCreateObjectXmlParser.getHashTable();
				Main.controller.hasPatch = userCreateObjectXmlParser.hasPatch;//是否有修補檔
				
				
				if (Config.screenSynchronousEnable && (GlobalSetting.screenSynState == GlobalSetting.ScreenSynState.screenSynStateSender || GlobalSetting.screenSynObserveState == GlobalSetting.ScreenSynObserveState.screenSyncStateObservable)) { 
					String str = getUserCreateObjectScale();				
					if (str != null) {
						sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote, str);
					} else {
						sendBroadcast(GlobalSetting.ScreenSyncMessage.screenSyncMessageSyncBookNote, "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><ProcedureSliceList></ProcedureSliceList>");
					}
				}
				
				if (downloadSaveFileXmlFile.exists()) {
					UserCreateObjectXmlParser userCreateObjectXmlParser2 = new UserCreateObjectXmlParser(activity);
					saxParser.parse(downloadSaveFileXmlFile, userCreateObjectXmlParser2);
					downloadSaveHashtable = userCreateObjectXmlParser2.getHashTable();
					Main.controller.hasPatch = userCreateObjectXmlParser2.hasPatch;//是否有修補檔
				}
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			DebugMessage.errorLog(DEV, "loadUserCreateObject", "saxParser.parse error");			
		}
		
		if(currentNoteFile.exists() && noteSource == GlobalSetting.NoteSource.local && localSaveHashtable != null) {				
			for (int i = 0; i < ProcedureSliceList.size(); i++) {
				if (localSaveHashtable.containsKey("" + i)) {
					ProcedureSliceList.get(i).setUserCreateObjectDictionaryArray(localSaveHashtable.get("" +i));
				}
			}
		}
	}
	
	/**
	 * 整個user create object節點的體積比例及Points Stacker Draw.int Path List都會有轉換體積問題	
	 */
	private String getUserCreateObjectScale() {
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		xml.append("<ProcedureSliceList>");

		for (int procedureSliceNum = 0; procedureSliceNum < localSaveHashtable.size(); procedureSliceNum++) {
			
				List<HashMap<String, Object>> userCreateObjectList = localSaveHashtable.get("" + procedureSliceNum);
				//有一個列表為一頁
				if(userCreateObjectList==null)continue;				
				xml.append("<ProcedureSlice page=\"" + procedureSliceNum + "\">");
				xml.append("<UserCreateObjectList>");

				for (int userCreateObjectNum = 0; userCreateObjectNum < userCreateObjectList.size(); userCreateObjectNum++) {
					xml.append("<UserCreateObject ");

					HashMap<String, Object> userCreateObject = userCreateObjectList.get(userCreateObjectNum);

					float stickerScalex=0f;
					float stickerScaley=0f;
					if (userCreateObject != null) {
						for (String key : userCreateObject.keySet()) {
							Object value = userCreateObject.get(key);
							
							if (key.equalsIgnoreCase("InitialTargetSize.Width")) {									
								if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
									//儲存是利用螢幕的比例兩頁
									stickerScalex =Float.parseFloat(value.toString())/525f;
								} else {
									stickerScalex = Float.parseFloat(value.toString())/1024f;

								}
							} else if (key.equalsIgnoreCase("InitialTargetSize.Height")) {
								if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
									//儲存是利用螢幕的比例兩頁
									stickerScaley =Float.parseFloat(value.toString())/740f;
								} else {
									stickerScaley = Float.parseFloat(value.toString())/768f;
								}
							}
						}				
						
						for (String key : userCreateObject.keySet()) {
						
							//Points Stacker Draw.int Path List另外計算
							if (key.equals("Points") || key.equals("StickyDraw.IntegerPathList") || key.equals("State") || key.equals("Save")) {
								continue;
							}
							
							Object value = userCreateObject.get(key);
							
							if (key.equalsIgnoreCase("InitialTargetSize.Width")) {
								if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
									value = 525;
								} else {
									value = 1024;
								}			
							} else if (key.equalsIgnoreCase("InitialTargetSize.Height")) {
								if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
									value = 740;

								} else {
									value = 768;
								}
							} else if (key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.X") || key.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Width")) {
								value = (int)(Float.parseFloat(value.toString())/stickerScalex);
							} else if (key.equalsIgnoreCase("BoundaryPoint.Bounds.Location.Y") || key.equalsIgnoreCase("BoundaryPoint.Bounds.Size.Height")) {
								value = (int)(Float.parseFloat(value.toString())/stickerScaley);
							}
							
							xml.append(key + "=\"" + value.toString() + "\" ");
						}
						xml.append(">");
						
						for (String key : userCreateObject.keySet()) {
							
							Object value = userCreateObject.get(key);
							if (key.equals("Points")) {
								int[] pointsValue = (int[]) value;								
								//值更新
								xml.append("<Points>");									
								for (int index = 0; index < pointsValue.length / 2; index++) {
									float x = pointsValue[index * 2];
									x = x / stickerScalex;
									float y = pointsValue[index * 2 + 1];
									y = y / stickerScaley;   									
									xml.append("<Point X=\"" + String.valueOf(x) + "\"");
									xml.append(" Y=\"" + String.valueOf(y) + "\" />");
								}
								xml.append("</Points>");
								
							} else if (key.equals("StickyDraw.IntegerPathList")) {
								List<int[]> IntegerPathList = (List<int[]>) value;
								xml.append("<StickyDraw.IntegerPathList>");
								for (int i = 0; i < IntegerPathList.size(); i++) {
									xml.append("<IntegerPath>");
									int[] pathValue = IntegerPathList.get(i);
									for (int j = 0; j < pathValue.length / 2; j++) {
										float x = pathValue[j * 2];
										x = x / stickerScalex;
										float y = pathValue[j * 2 + 1];
										y = y /stickerScaley;
										xml.append("<Point X=\"" + String.valueOf(x) + "\"");
										xml.append(" Y=\"" + String.valueOf(y) + "\" />");
									}
									xml.append("</IntegerPath>");
								}
								xml.append("</StickyDraw.IntegerPathList>");
								
							}
						}
					} else {
						xml.append(">");
					}
					
					xml.append("</UserCreateObject>");
				}
				
				xml.append("</UserCreateObjectList>");
				xml.append("</ProcedureSlice>");
			
		}

		xml.append("</ProcedureSliceList>");
		return xml.toString();
	}

	
	/**
	 * 開啟感應器
	 */
	public void gravitySensorStart() {
		//開啟感應器
		if (Config.SenserEnable) {
			sensorObject.startSensor();
		}
	}
	
	/**
	 * 關閉感應器
	 */
	public void gravitySensorStop() {
		//關閉感應器
		if (Config.SenserEnable) {
			sensorObject.stopSensor();
		}
	}
	
	public void microphoneStart() {
		if (Config.useMicroPhone && audioObject != null) {
			//開啟麥克風
			audioObject.start();
		}
	}
	
	public void microphoneStop() {
		if (Config.useMicroPhone && audioObject != null) {
			//關閉麥克風
			audioObject.stop();
		}
	}
	
	public void microphoneEnable() {
		if (Config.useMicroPhone && audioObject == null) {
			//啟用麥克風
			audioObject = new MicroPhoneController();
		}
	}
	
	public void microphoneDisable() {	
		if (audioObject != null) {
			//關閉麥克風
			audioObject.stop();
			audioObject = null;
		}
	}
	
	/**
	 * 啟動動畫
	 */
	public void startAction() {
		if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
			if(getIndexProcedureSlice(SheetLeftPageIndex)!=null)
				getIndexProcedureSlice(SheetLeftPageIndex).startAction();
			if(getIndexProcedureSlice(SheetRightPageIndex)!=null)
				getIndexProcedureSlice(SheetRightPageIndex).startAction();
		} else {
			if (Config.isPictureObjectAnimation) {
				currentProcedureSlice().startAction();
			}
		}
		
	}
	
	/**
	 * 停止動畫
	 */
	public void stopAction() {
		for (int i = 0; i < ProcedureSliceList.size(); i++) {
			if (ProcedureSliceList.get(i).isLoaded) {
				if (i != CurrentSlice) {
					getIndexProcedureSlice(i).stopAction();
				}
			}
		}
	}
	
	/**
	 * 搖晃動畫第一幀呈現
	 */
	public void autoPlayAnimation() {
		if (Config.isPictureObjectAnimation) {
			if (playMode == GlobalSetting.PlayMode.doublePage || playMode == GlobalSetting.PlayMode.doublePageExam) {
				if(getIndexProcedureSlice(SheetLeftPageIndex)!=null)
					getIndexProcedureSlice(SheetLeftPageIndex).autoPlayAnimation();
				if(getIndexProcedureSlice(SheetRightPageIndex)!=null)
					getIndexProcedureSlice(SheetRightPageIndex).autoPlayAnimation();
			} else {
				if (Config.isPictureObjectAnimation) {
					currentProcedureSlice().autoPlayAnimation();
				}
			}
		}
		
	}
	
	public void autoStartMicrophone() {
		currentProcedureSlice().autoStartMicrophone();
	}
	
	public void autoStartSensor() {
		currentProcedureSlice().autoStartSensor();
	}
	
	/**
	 * 播放動畫
	 */
	public void playShakeAnimation() {
		Log.d(DEV, "playShakeAnimation");
		if (Config.isPictureObjectAnimation) {
			currentProcedureSlice().playShakeAnimation();
		}
	}
	
	public void playBlowAnimation() {
		Log.d(DEV, "playShakeAnimation");
		if (Config.isPictureObjectAnimation) {
			currentProcedureSlice().playBlowAnimation();
		}
	}
	
	/**
	 * 停止畫放動畫，並將動畫歸為初始狀態
	 */
	public void stopAnimation() {
		if (Config.isPictureObjectAnimation) {
			Log.d(DEV, "stopAnimation");
			for (int i = 0; i < ProcedureSliceList.size(); i++) {
				ProcedureSliceList.get(i).stopAnimation();				
			}
		}
	}
	
	public void closeMultiDrawingBoard() {
		if (buttonController.multiDrawingButton == null) {
			return ;
		}
		if (Main.controller.multiDrawingBoard.getVisibility() != View.VISIBLE) {			
			return ;	
		}
		
		//close時會先把之前draw collection 換成image
		Main.controller.multiDrawController.addDrawingData(
				Main.controller.multiDrawingBoard.getPageNumber(),
				new FrameDrawingData(Main.controller.multiDrawingBoard.getNoteCollection(), Main.controller.multiDrawingBoard.getLayoutParams().width, Main.controller.multiDrawingBoard.getLayoutParams().height));
		Main.controller.multiDrawingBoard.clearNoteCollection();
		
		Main.controller.multiDrawingBoard.setVisibility(View.GONE);
		Utility.clearBookTouchState();
		
		//自定義圖片
		Main.controller.buttonController.multiDrawingButton.changeToUnPressedImage();
		Main.controller.buttonController.multiDrawImageControl();
	}
	
	public void startAuthentication(String keyword, boolean reEnterAccount) {		
		Log.d("notes", "startAuthentication");
		NotesAuthentication notesAuthentication = new NotesAuthentication(activity);
		notesAuthentication.initialParams(Config.noteListURL, Config.noteListURL, Config.noteListMethod);
		if (reEnterAccount) {
			Log.d("notes", "withReEnterAccount = true");
			notesAuthentication.createDialog();	
			notesAuthentication.show();
		} else {
			Log.d("notes", "withReEnterAccount = false");
			notesAuthentication.parserData();	
		}				
	}
	public void autoDownloadNote() {
		Log.d(DEV, "autoDownloadNote");
		NotesAuthentication notesAuthentication = new NotesAuthentication(activity);
		notesAuthentication.initialParams(Config.noteListURL, Config.noteListURL, Config.noteListMethod);
		List<HashMap<String, Object>> bookList = notesAuthentication.parserDataAndGetList();
		if (bookList != null && bookList.size() > 0) {
			Log.d(DEV, "list=" + bookList.toString());
			HashMap<String, Object> note = bookList.get(0);
			Log.d(DEV, "download note path = " + note.get("path").toString());
			DownLoader downloader = new DownLoader(activity, note.get("path").toString());
			downloader.downloadSaveFileToSDCardByBook();
		}
	}
}
