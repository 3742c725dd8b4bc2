package jalsanor.hamastars.ebook;
import android.content.Context;
import android.util.Log;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.GroupQuestion.ExamRevisedView;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.UserCreateObjectXmlParser;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.Record.WrongQuestionView;
import jalsanor.hamastars.ebook.ToolBar.ButtonController;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class Controller {
	String DEV = "Controller";
	public List<GeneralProcedureSlice> ProcedureSliceList;

	public WrongQuestionView wrongQuestionView;
	public ExamRevisedView examRevisedView = null;

	public ButtonController buttonController = null;

	public GlobalSetting.LanguageState languageState;
	public GlobalSetting.NoteSource noteSource;
	public String passString;

	public HashMap<String, List<HashMap<String, Object>>> localSaveHashtable = null;
	public HashMap<String, List<HashMap<String, Object>>> downloadSaveHashtable = null;
	private Context activity;

	public void switchLanguage() {
		if (languageState == GlobalSetting.LanguageState.tw) {
			languageState = GlobalSetting.LanguageState.foreign;
			Log.d(DEV, "language is foreign");
		} else {
			languageState = GlobalSetting.LanguageState.tw;
			Log.d(DEV, "language is taiwan");
		}

		switchButtonTextLanguage();

		for (int i = 0; i < ProcedureSliceList.size(); i++) {
			if (ProcedureSliceList.get(i).isLoaded) {
				ProcedureSliceList.get(i).switchLanguage();
			}
		}

		if (wrongQuestionView != null) {
			wrongQuestionView.updateLanguageText();
		}

		if (examRevisedView != null) {
			examRevisedView.updateLanguageText();
		}

	}

	private void switchButtonTextLanguage() {
		if (this.languageState == GlobalSetting.LanguageState.tw) {
			Log.d(DEV, "switchButtonTextLanguage to tw");
			buttonController.backToMainPageButton
					.setText(Config.StringsDic.get("backHomeTW"));
			buttonController.jumpPageButton.setText(Config.StringsDic
					.get("TopicJumpTW")); // 主題跳頁
			if (GlobalSetting.isMyFavorite) {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("DeleteFavoTW")); // 刪除我的最愛
			} else {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("AddFavoTW")); // 我的最愛
			}

			if (!(GlobalSetting.isMyFavorite) && !(GlobalSetting.isMostError)) {
				buttonController.operationRecordButton
						.setText(Config.StringsDic.get("FinishTestTW")); // 交卷
			}

			buttonController.languageSwitchButton
					.setText(Config.StringsDic.get("languageSwitchTW"));
		} else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.th) {
			buttonController.backToMainPageButton
					.setText(Config.StringsDic.get("backHomeTH"));
			buttonController.jumpPageButton.setText(Config.StringsDic
					.get("TopicJumpTH")); // 主題跳頁
			if (GlobalSetting.isMyFavorite) {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("DeleteFavoTH")); // 刪除我的最愛
			} else {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("AddFavoTH")); // 我的最愛
			}

			if (!(GlobalSetting.isMyFavorite) && !(GlobalSetting.isMostError)) {
				buttonController.operationRecordButton
						.setText(Config.StringsDic.get("FinishTestTH")); // 交卷
			}
			buttonController.languageSwitchButton
					.setText(Config.StringsDic.get("languageSwitchTH"));
		} else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.id) {
			buttonController.backToMainPageButton
					.setText(Config.StringsDic.get("backHomeID"));
			buttonController.jumpPageButton.setText(Config.StringsDic
					.get("TopicJumpID")); // 主題跳頁
			if (GlobalSetting.isMyFavorite) {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("DeleteFavoID")); // 刪除我的最愛
			} else {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("AddFavoID")); // 我的最愛
			}

			if (!(GlobalSetting.isMyFavorite) && !(GlobalSetting.isMostError)) {
				buttonController.operationRecordButton
						.setText(Config.StringsDic.get("FinishTestID")); // 交卷
			}

			buttonController.languageSwitchButton
					.setText(Config.StringsDic.get("languageSwitchID"));
		}

		else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.vi) {
			Log.d(DEV, "switchButtonTextLanguage to vi");
			buttonController.backToMainPageButton
					.setText(Config.StringsDic.get("backHomeVI"));
			buttonController.jumpPageButton.setText(Config.StringsDic
					.get("TopicJumpVI")); // 主題跳頁
			if (GlobalSetting.isMyFavorite) {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("DeleteFavoVI")); // 刪除我的最愛
			} else {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("AddFavoVI")); // 我的最愛
			}

			if (!(GlobalSetting.isMyFavorite) && !(GlobalSetting.isMostError)) {
				buttonController.operationRecordButton
						.setText(Config.StringsDic.get("FinishTestVI")); // 交卷
			}

			buttonController.languageSwitchButton
					.setText(Config.StringsDic.get("languageSwitchVI"));

		} else if (GlobalSetting.defaultLanguage == GlobalSetting.DefaultLanguage.en) {
			Log.d(DEV, "switchButtonTextLanguage to en");
			buttonController.backToMainPageButton
					.setText(Config.StringsDic.get("backHomeEN"));
			buttonController.jumpPageButton.setText(Config.StringsDic
					.get("TopicJumpEN")); // 主題跳頁
			if (GlobalSetting.isMyFavorite) {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("DeleteFavoEN")); // 刪除我的最愛
			} else {
				buttonController.myFavoriteButton.setText(Config.StringsDic
						.get("AddFavoEN")); // 我的最愛
			}

			if (!(GlobalSetting.isMyFavorite) && !(GlobalSetting.isMostError)) {
				buttonController.operationRecordButton
						.setText(Config.StringsDic.get("FinishTestEN")); // 交卷
			}

			buttonController.languageSwitchButton
					.setText(Config.StringsDic.get("languageSwitchEN"));

		}
	}

	public void createPassString(String xmlType, String account, String password) {
		if (xmlType.equals("notes")) {
			String fileName = Config.getTargetDirectoryPath().substring(
					Config.getTargetDirectoryPath().lastIndexOf("/"),
					Config.getTargetDirectoryPath().length());
			passString = "<Book><Account>" + account + "</Account>"
					+ "<PassWord>" + CipherUtility.getEncodePassword(password)
					+ "</PassWord><Device>" + "apa" + "<Device>"
					+ "<FileName>" + fileName + "</FileName></Book>";
		}
	}

	List<Object> noteList = null;

	public void showNoteList(List<Object> list) {
		Log.d("notes", "showNoteList");
		if (list == null) {
			list = noteList;
		} else {
			this.noteList = list;
		}

		((Main) activity).netNoteListView(list);
	}

	/**
	 * Switches to the downloaded notes, moving their layer indexes to 1000 and
	 * above, and saves them.
	 */
	public void changeNoteSourceWithType() {
		
		this.noteSource = GlobalSetting.NoteSource.download;
		if (downloadSaveHashtable != null) {
			for (int i = 0; i < ProcedureSliceList.size(); i++) {
				List<HashMap<String, Object>> hashMapList = new ArrayList<HashMap<String, Object>>();
				ProcedureSliceList.get(i)
						.getUserCreateObjectDictionaryArray();
				if (downloadSaveHashtable.containsKey("" + i)) {

					for (HashMap<String, Object> _map : downloadSaveHashtable
							.get("" + i)) {

						try {
							int layerIndex = Integer.parseInt(_map
									.get("LayerIndex").toString());
							if (layerIndex < 1000) {
								layerIndex += 1000;
							}
							_map.put("LayerIndex", layerIndex);
						} catch (Exception ex) {
							// a missing or non-numeric LayerIndex is left as it is
						}

						hashMapList.add(_map);
					}
				}

				ProcedureSliceList.get(i)
						.setUserCreateObjectDictionaryArray(hashMapList);
				ProcedureSliceList.get(i)
						.resetMotherboardUserCreateObjectDictionaryArray();
			}

			saveUserCreateObject(false);
		}
	}

	/**
	 * Switches between local and network notes.
	 */
	public void changeNoteSource() {
		
		if (this.noteSource == GlobalSetting.NoteSource.local) {
			this.noteSource = GlobalSetting.NoteSource.download;
			if (downloadSaveHashtable != null) {
				Log.d("changeNoteSource", "NoteSource=download");
				for (int i = 0; i < ProcedureSliceList.size(); i++) {

					if (downloadSaveHashtable.containsKey("" + i)) {
						ProcedureSliceList.get(i)
								.setUserCreateObjectDictionaryArray(
										downloadSaveHashtable.get("" + i));
						ProcedureSliceList.get(i)
								.resetMotherboardUserCreateObjectDictionaryArray();
					} else {
						ProcedureSliceList.get(i)
								.setUserCreateObjectDictionaryArray(null);
						ProcedureSliceList.get(i)
								.resetMotherboardUserCreateObjectDictionaryArray();
					}

				}
			} else {
				for (int i = 0; i < ProcedureSliceList.size(); i++) {
					ProcedureSliceList.get(i)
							.setUserCreateObjectDictionaryArray(null);
					ProcedureSliceList.get(i)
							.resetMotherboardUserCreateObjectDictionaryArray();
				}
			}

		} else {
			this.noteSource = GlobalSetting.NoteSource.local;
			if (localSaveHashtable != null) {
				Log.d("changeNoteSource", "NoteSource=local");
				for (int i = 0; i < ProcedureSliceList.size(); i++) {
					if (localSaveHashtable.containsKey("" + i)) {
						ProcedureSliceList.get(i)
								.setUserCreateObjectDictionaryArray(
										localSaveHashtable.get("" + i));
						ProcedureSliceList.get(i)
								.resetMotherboardUserCreateObjectDictionaryArray();
					} else {
						ProcedureSliceList.get(i)
								.setUserCreateObjectDictionaryArray(null);
						ProcedureSliceList.get(i)
								.resetMotherboardUserCreateObjectDictionaryArray();
					}

				}
			} else {
				for (int i = 0; i < ProcedureSliceList.size(); i++) {
					ProcedureSliceList.get(i)
							.setUserCreateObjectDictionaryArray(null);
					ProcedureSliceList.get(i)
							.resetMotherboardUserCreateObjectDictionaryArray();
				}
			}
		}
	}

	public void changeNoteSourceByString(String xmlString) {
		Log.i(DEV, "changeNoteSourceByString=" + xmlString);
		if (xmlString == null || xmlString.equals("")) {
			Main.controller.downloadSaveHashtable = null;
			Main.controller.noteSource = GlobalSetting.NoteSource.local;
			Main.controller.changeNoteSource();
			return;
		}
		File file = new File(Config.getTargetDirectoryPath()
				+ "/downloadSaveFile.xml");
		file.delete();

		byte[] dataBytes = xmlString.getBytes();
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(file.getAbsolutePath());
			outStream.write(dataBytes);
			outStream.close();
		} catch (FileNotFoundException e) {
			Log.e(DEV, "FileNotFoundException e=" + e.toString());
		} catch (IOException e) {
			Log.e(DEV, "IOException e=" + e.toString());
		}

		if (file.exists()) {


			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			try {
				parser = factory.newSAXParser();
				UserCreateObjectXmlParser myParser = new UserCreateObjectXmlParser(
						activity);
				parser.parse(file, myParser);

				Main.controller.downloadSaveHashtable = myParser.getHashTable();
				Main.controller.hasPatch = myParser.hasPatch;
				noteDoScale(Main.controller.downloadSaveHashtable);

				Log.i(DEV, ""
						+ Main.controller.downloadSaveHashtable.toString());
				Main.controller.noteSource = GlobalSetting.NoteSource.local;
				Main.controller.changeNoteSource();

			} catch (ParserConfigurationException e) {
				Log.e(DEV, "ParserConfigurationException " + e.toString());
			} catch (SAXException e) {
				Log.e(DEV, "SAXException " + e.toString());
			} catch (IOException e) {
				Log.e(DEV, "IOException " + e.toString());
			}
		}
	}

	private void noteDoScale(
			HashMap<String, List<HashMap<String, Object>>> hashTable) {

		for (String key : hashTable.keySet()) {
			Log.d(DEV, "" + Integer.valueOf(key));

			List<HashMap<String, Object>> hashMapList = hashTable.get(key);

			if (hashMapList != null) {
				for (HashMap<String, Object> _map : hashMapList) {

					if (_map.containsKey("InitialTargetSize.Width")
							&& _map.containsKey("InitialTargetSize.Height")
							&& _map.containsKey("BoundaryPoint.Bounds.Location.X")
							&& _map.containsKey("BoundaryPoint.Bounds.Location.Y")
							&& _map.containsKey("BoundaryPoint.Bounds.Size.Width")
							&& _map.containsKey("BoundaryPoint.Bounds.Size.Height")
							) {
						
						
						int initialTargetSizeWidth = Integer.parseInt(_map.get("InitialTargetSize.Width").toString());
						int initialTargetSizeHeight = Integer.parseInt(_map.get("InitialTargetSize.Height").toString());
						float nowHeight =  Main.controller.motherBoardContainer.getContainHeight(); 
						float scale = nowHeight / initialTargetSizeHeight;
						
						double rectLocationX = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Location.X").toString());
						double rectLocationY = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Location.Y").toString());
						double rectSizeWidth = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Size.Width").toString());
						double rectSizeHeight = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Size.Height").toString());
						
						_map.remove("InitialTargetSize.Width");
						_map.put("InitialTargetSize.Width", Math.round(initialTargetSizeWidth * scale));
						_map.remove("InitialTargetSize.Height");
						_map.put("InitialTargetSize.Height", Math.round(initialTargetSizeHeight * scale));
						
						_map.remove("BoundaryPoint.Bounds.Location.X");
						_map.put("BoundaryPoint.Bounds.Location.X", (int) Math.round(rectLocationX * scale));
						_map.remove("BoundaryPoint.Bounds.Location.Y");
						_map.put("BoundaryPoint.Bounds.Location.Y", (int) Math.round(rectLocationY * scale));
						_map.remove("BoundaryPoint.Bounds.Size.Width");
						_map.put("BoundaryPoint.Bounds.Size.Width", (int) Math.round(rectSizeWidth * scale));
						_map.remove("BoundaryPoint.Bounds.Size.Height");
						_map.put("BoundaryPoint.Bounds.Size.Height", (int) Math.round(rectSizeHeight * scale));
						
						if (_map.containsKey("Points")) {
							int[] rectPoint = (int[]) _map.get("Points");
							
							for (int i = 0; i < rectPoint.length; i++){
								rectPoint[i] = (int)(rectPoint[i] * scale);
							}
						}
						
						if (_map.containsKey("StickyDraw.IntegerPathList")) {
							
							ArrayList<int[]> posArray = (ArrayList<int[]>) _map.get("StickyDraw.IntegerPathList");
							
							ArrayList<int[]> newPosArray = new ArrayList<int[]>(); 
							for (int[] locArr : posArray) {
								int[] tempint = new int[locArr.length];
								for (int i = 0; i < locArr.length; i++) {
									tempint[i] = (int) (locArr[i] * scale);
								}
								
								newPosArray.add(tempint);
							}
							
							_map.remove("StickyDraw.IntegerPathList");
							_map.put("StickyDraw.IntegerPathList", newPosArray);
						}
					}
					
					
				}
			}
		}
		
	}

	public void changeSinglePageNoteByString(String xmlString) {
		DebugMessage.functionLog(DEV, "changeSinglePageNoteByString");
		File file = new File(Config.getTargetDirectoryPath()
				+ "/screenSyncSinglePageNote.xml");
		file.delete();

		byte[] dataBytes = xmlString.getBytes();
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(file.getAbsolutePath());
			outStream.write(dataBytes);
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("xml", " " + xmlString);

		SAXParserFactory factory;
		try {
			factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			UserCreateObjectXmlParser myParser = new UserCreateObjectXmlParser(
					activity);
			parser.parse(file, myParser);

			Main.controller.hasPatch = myParser.hasPatch;

			HashMap<String, List<HashMap<String, Object>>> hashTable = myParser
					.getHashTable();

			DebugMessage.informationLog(DEV, "changeSinglePageNoteByString",
					hashTable.toString());

			for (String key : hashTable.keySet()) {
				Log.d(DEV, "" + Integer.valueOf(key));

				List<HashMap<String, Object>> hashMapList = hashTable.get(key);

				if (hashMapList != null) {
					for (HashMap<String, Object> _map : hashMapList) {
						if (_map.containsKey("InitialTargetSize.Width")
								&& _map.containsKey("InitialTargetSize.Height")
								&& _map.containsKey("BoundaryPoint.Bounds.Location.X")
								&& _map.containsKey("BoundaryPoint.Bounds.Location.Y")
								&& _map.containsKey("BoundaryPoint.Bounds.Size.Width")
								&& _map.containsKey("BoundaryPoint.Bounds.Size.Height")
								) {
							
							
							int initialTargetSizeWidth = Integer.parseInt(_map.get("InitialTargetSize.Width").toString());
							int initialTargetSizeHeight = Integer.parseInt(_map.get("InitialTargetSize.Height").toString());
							float nowHeight =  Main.controller.motherBoardContainer.getContainHeight(); 
							float scale = nowHeight / initialTargetSizeHeight;
							
							double rectLocationX = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Location.X").toString());
							double rectLocationY = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Location.Y").toString());
							double rectSizeWidth = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Size.Width").toString());
							double rectSizeHeight = Double.parseDouble(_map.get("BoundaryPoint.Bounds.Size.Height").toString());
							
							_map.remove("InitialTargetSize.Width");
							_map.put("InitialTargetSize.Width", (int)(initialTargetSizeWidth * scale));
							_map.remove("InitialTargetSize.Height");
							_map.put("InitialTargetSize.Height", (int)(initialTargetSizeHeight * scale));
							
							_map.remove("BoundaryPoint.Bounds.Location.X");
							_map.put("BoundaryPoint.Bounds.Location.X", rectLocationX * scale);
							_map.remove("BoundaryPoint.Bounds.Location.Y");
							_map.put("BoundaryPoint.Bounds.Location.Y", rectLocationY * scale);
							_map.remove("BoundaryPoint.Bounds.Size.Width");
							_map.put("BoundaryPoint.Bounds.Size.Width", rectSizeWidth * scale);
							_map.remove("BoundaryPoint.Bounds.Size.Height");
							_map.put("BoundaryPoint.Bounds.Size.Height", rectSizeHeight * scale);
							
							if (_map.containsKey("Points")) {
								int[] rectPoint = (int[]) _map.get("Points");
								
								for (int i = 0; i < rectPoint.length; i++){
									rectPoint[i] = (int)(rectPoint[i] * scale);
								}
							}
							
							if (_map.containsKey("StickyDraw.IntegerPathList")) {
								
								ArrayList<int[]> posArray = (ArrayList<int[]>) _map.get("StickyDraw.IntegerPathList");
								
								ArrayList<int[]> newPosArray = new ArrayList<int[]>(); 
								for (int[] locArr : posArray) {
									int[] tempint = new int[locArr.length];
									for (int i = 0; i < locArr.length; i++) {
										tempint[i] = (int) (locArr[i] * scale);
									}
									
									newPosArray.add(tempint);
								}
								
								_map.put("StickyDraw.IntegerPathList", newPosArray);
							}
							
						}
					}
				}
				ProcedureSliceList.get(Integer.valueOf(key)).userCreateObjectDictionaryArray = hashMapList;
				ProcedureSliceList.get(Integer.valueOf(key))
						.resetMotherboardUserCreateObjectDictionaryArray();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.e(DEV, "ParserConfigurationException " + e.toString());
		} catch (SAXException e) {
			e.printStackTrace();
			Log.e(DEV, "SAXException " + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(DEV, "IOException " + e.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Log.e(DEV, "NumberFormatException " + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(DEV, "Exception " + e.toString());
		}

		
	}
}
