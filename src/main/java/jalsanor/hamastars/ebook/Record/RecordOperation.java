/*
 * Collects a learner's operation records for the procedure slices held by Main.controller, scores
 * them, and turns them into record XML. initial builds the Record_A, Record_B and optional
 * Record_C lists, which recordList holds in that order. The setJalsaNorDic overloads add login
 * (A), per-answer (B) and trace (C) entries. recordAtFinalNewOP and recordAtFianl walk each
 * slice's recordDictionary and interaction groups to add missing records, score groups through
 * verifyCorrect and track wrong answers. saveRecord then writes each list by index with
 * setStartTag, setJalsaNorTag and setEndTag, then setInterGroup for the current slice, either
 * through an XmlSerializer into record.xml or into a plain string returned by getXmlString.
 */
package jalsanor.hamastars.ebook.Record;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import jalsanor.hamastars.ebook.EnAndDecryption.CipherUtility;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.RandomQuestion.LocalRecordOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * 記錄操作類別。
 */

public class RecordOperation{

	/**
	 * Log tag used by most Log calls in this class.
	 */
	String DEV = "RecordOperation";
	Context context;

	/**
	 * Holds Record_A_array, Record_B_array and, when initial enables it, Record_C_array, in that
	 * order; saveRecord passes each position as the docu argument, so the position in this list
	 * picks the XML section that gets written.
	 */
	public List<Object> recordList = new ArrayList<>();
	/**
	 * Login entries; each element is a wrapper map with the single key Record_A_Dictionary,
	 * appended by the eight-argument setJalsaNorDic.
	 */
	public List<HashMap<String, Object>> Record_A_array;
	
	/* 單本多頁開啟用
	 * 紀錄是否開啟單本多頁 */
	public boolean recordSinglePageEnable;
	
	/**
	 * Per-answer entries, each a wrapper map keyed Record_B_Dictionary, appended by the
	 * fifteen-argument setJalsaNorDic and by recordAtFinalNewOP.
	 */
	public List<HashMap<String, Object>> Record_B_array;
	public List<HashMap<String, Object>> Record_C_array; // 紀錄C的狀態，上下頁、軌跡、標籤、縮放
	/**
	 * Entries written as the Record_CONF section when docu is 3; each wrapper must also carry an
	 * OperationID key for setJalsaNorTag.
	 */
	public List<HashMap<String, Object>> Record_CONF_array;

	/**
	 * Scratch wrapper reused by every builder and writer: each call replaces it with a new map or
	 * points it at the list element being written, so its value after a call carries nothing
	 * lasting.
	 */
	public HashMap<String, Object> JalsaNorDictionary;
	/**
	 * Last login map built; saveRecord adds ExamUID to it and updateJalsaNorDic edits its Status,
	 * so the login setJalsaNorDic must run before either.
	 */
	public HashMap<String, Object> Record_A_Dictionary;
	public HashMap<String, Object> Record_B_Dictionary;
	public HashMap<String, Object> Record_C_Dictionary;
	public HashMap<String, Object> Record_CONF_Dictionary;
	public String OperationID;
	/**
	 * Correct-answer counter: the fifteen-argument setJalsaNorDic raises it per Y answer outside
	 * random-question leader exams, recordAtFinalNewOP recounts it per correct group, and
	 * saveRecord resets it to 0.
	 */
	public int correctCount = 0;
	/**
	 * Number of B operations seen by setJalsaNorDic, including ones the single-page filter keeps
	 * out of Record_B_array; recordAtFianl divides by it to get correctRate.
	 */
	public int total = 0;
	
	/* 回答的正確率為答對的題目數除以作答的題目數 */
	public double correctRate = 0;
	
	/* 正確的CQ題目總共得到的分數 */
	public double score = 0;
	
	/* 所有題目得到的重複分數
	 * 所有題目得到的解釋分數
	 * 所有題目得到的重組分數
	 * 所有題目得到的再造分數
	 * 所有題目得到的評鑑分數
	 * 所有題目得到的新創分數
	 */
	public double repeatScore = 0;
	public double explanationScore = 0;
	public double reorganizationScore = 0;
	public double stretchScore = 0;
	public double evaluationScore = 0;
	public double creativeScore = 0;
	/**
	 * The category totals start at -1, meaning no group of that category has been scored; the
	 * first matching group in recordAtFinalNewOP sets the total to 0 before adding its points, so
	 * groups worth 5 and 3 give 8 rather than 7.
	 */
	public double totalRepeatScore = -1;
	public double totalExplanationScore = -1;
	public double totalReorganizationScore = -1;
	public double totalStretchScore = -1;
	public double totalEvaluationScore = -1; 
	public double totalCreativeScore = -1;
	/**
	 * Set from the size of wrongAnswerArray at the end of recordAtFinalNewOP and recordAtFianl.
	 */
	public int errorCount;
	public int noReponseCount;
	public int top;
	/**
	 * Checked by setJalsaNorTag to decide whether Record_C rows are written; initial sets it to
	 * the opposite of Config.recordSinglePageEnable.
	 */
	public boolean recordC_Enable = false; // 是否將紀錄C寫入xml

	/**
	 * Answer records of the slice being processed, keyed by object Identifier; the scoring passes
	 * point it at each slice's own map in turn, so edits made through it change that slice's data.
	 */
	public HashMap<String, RecordData> recordDictionary;
	/**
	 * Filled by saveRecord, with or instead of the serializer output, and returned by
	 * getXmlString; it stays null until saveRecord runs.
	 */
	private StringBuffer xmlString;
	/**
	 * Wrong-answer entries, one per group; the constructor creates it only when
	 * Config.opRecordShowWrongQuestion is set.
	 */
	public List<WrongData> wrongAnswerArray; // 追蹤錯誤
	/**
	 * Object data of the slice being processed, taken from the slice by the scoring passes.
	 */
	private List<HashMap<String, Object>> interactionObjectDictionaryArray;
	public HashMap<String, RecordData> nonOpRecordDictionary; // 紀錄尚未被操作的物件
	/**
	 * Last values passed to resetRecordScale.
	 */
	public double scaleX, scaleY, scaleW, scaleH;
	public int left, width, height;
	private String type;

	
	/**
	 * 記錄操作
	 * @param context
	 */
	public RecordOperation(Context context) {
		// The wrong-answer list exists only when Config.opRecordShowWrongQuestion is on; otherwise
		// wrongAnswerArray stays null, and readers rely on that flag or on a null check.
		if (Config.opRecordShowWrongQuestion) {
			wrongAnswerArray = new ArrayList<>();
		}

	}

	/**
	 * 初始化
	 */
	public void initial() {
        
		// Single-page mode turns Record_C off; otherwise Record_C is on so the movement trace of
		// every page is kept. The first assignment is always replaced by whichever branch runs.
		recordC_Enable = Config.recordSinglePageEnable;
        if (Config.recordSinglePageEnable)
		{
		    recordC_Enable = false;
		    recordSinglePageEnable = true;
		} /* 單本多頁開啟用 */
        else
        {
        	recordC_Enable = true;	//每頁移動軌跡都記錄
        	recordSinglePageEnable = false;
        }
		// New lists are made on each call; recordList receives A and B, and C only when enabled,
		// so saveRecord writes two or three sections.
		Record_A_array = new ArrayList<>();
		Record_B_array = new ArrayList<>();
		Record_C_array = new ArrayList<>();
		recordList.add(Record_A_array);
		recordList.add(Record_B_array);
        if (recordC_Enable) {
            recordList.add(Record_C_array);
        }
	}

	/**
	 * 操作紀錄的集合
	 * @return 包含所有的操作紀錄的集合
	 */
	public List<Object> getRecordList() {
		return recordList;
	}

	/**
	 * 操作紀錄的集合
	 * @param recordList 包含所有的操作紀錄的集合
	 */
	public void setRecordList(List<Object> recordList) {
		// Replacing the list changes which sections saveRecord walks, since it iterates this list
		// by index and maps indexes 0 to 3 to A, B, C and CONF.
		this.recordList = recordList;
	}

	/**
	 * 簡易USB E-Book操作
	 * @param SOP 簡易USB E-Book操作
	 */
	public void setJalsaNorDic(HashMap<String, Object> SOP) {
		// Stores the given map as the scratch wrapper; the next builder or writer call replaces
		// it.
		this.JalsaNorDictionary = SOP;
	}

	/**
	 * recordDictionary
	 * @param recordDictionary RecordDictionary
	 */
	public void setRecordDictionary(HashMap<String, RecordData> recordDictionary) {
		// Lasts only until a scoring pass reassigns recordDictionary from a slice;
		// resetRecordScale reads it directly.
		this.recordDictionary = recordDictionary;
	}

	/**
	 * 逐頁記錄最終答案
	 */
	public void recordAtFinalNewOP() {
		Log.d(DEV, "recordAtFinalNewOP start");
		Calendar c = Calendar.getInstance();
		SimpleDateFormat stime = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
		String StartTime = stime.format(c.getTime());
		int countWrongQuestion = 0;// 錯題去重的起始位置，跨頁延續
		// Counts and score restart at zero for each pass; the per-category totals and the
		// wrong-answer list are left as they are.
		correctCount = 0;
		errorCount = 0;
		noReponseCount = 0;
		total = 0;
		score = 0;
		GeneralProcedureSlice Slice;
		// Walks every slice in order; i is the slice index and becomes the StepID of records
		// created here and the page of wrong-answer entries.
		for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
			Slice = Main.controller.ProcedureSliceList.get(i);
			Log.d(DEV, "page:" + Slice.sliceIndex);
			// 取得單一步驟 各頁的群組
			ArrayList<Object> groupList = Slice.getInteractionObjectGroupList();
			// These assignments share the slice's own collections, so records added or removed
			// below change the slice's data directly.
			recordDictionary = Slice.recordDictionary; // 取得物件答案清單
			interactionObjectDictionaryArray = Slice.interactionObjectDictionaryArray; // 取得物件資料

			// Slices without groups are skipped entirely, including the Record_B output below,
			// which sits inside this check.
			if (groupList != null) { // 有群組
				for (int j = 0; j < groupList.size(); j++) {
					HashMap<String, Object> group = (HashMap<String, Object>) groupList.get(j);// 群組資料
					List<Object> objectList = (List<Object>) group.get("groupList");// 取得群組物件清單
					Log.d(DEV, "GroupList " + j + " id=" + group.get("Identifier"));
					// 當前群組是否紀錄此步驟，若否則移除內群紀錄
					if (group.get("Record").equals("0")) {
						// A group marked Record 0 has its members' records deleted from the slice
						// map, so they are neither scored nor written to Record_B.
						Log.d(DEV, "page:" + Slice.sliceIndex + " group Name:" + group.get("Name") + " not record");
						removeRecordIDinGroup(objectList);
					} else {
						if (interactionObjectDictionaryArray != null) {
							/*
							 * ----------------------------- 檢查與群組物件之關聯
							 * ------------------------------------------------
							 */
							/* 檢查本頁是否有物件沒有產生紀錄，加入紀錄 */
							for (int k = 0; k < interactionObjectDictionaryArray.size(); k++) { // 檢查本頁面各物件
								String type = interactionObjectDictionaryArray.get(k).get("FormatterType").toString();
								if (Slice.FormatterType.equals("Wellero.Project.GeneralProcedureSliceFormatter")) {// 一般步驟
									if (type.equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
										if (!recordDictionary.containsKey(interactionObjectDictionaryArray.get(k).get("Identifier").toString())) {
											RecordData recordData = new RecordData();
											if (interactionObjectDictionaryArray.get(k).containsKey("Name")) {// 有name時記錄描述名稱
												recordData.KeyName = interactionObjectDictionaryArray.get(k).get("Name").toString();
											}
											recordData.StepID = String.valueOf(i);
											recordData.Identifier = interactionObjectDictionaryArray.get(k).get("Identifier").toString();
											Log.d(DEV, "recordAtFinalNewOP add unexist id=" + recordData.Identifier);
											recordDictionary.put(interactionObjectDictionaryArray.get(k).get("Identifier").toString(), recordData);
										}
									}
								} else if (Slice.FormatterType.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter")) {// 附連線
									if (type.equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
										boolean rightAnswer = false;
										String ansID = interactionObjectDictionaryArray.get(k).get("Identifier").toString();

										if (recordDictionary.containsKey(ansID)) { // 有找到答案
											rightAnswer = true;
										} else { // 檢查答案中是否有使用這個ID
											for (String key : recordDictionary.keySet()) {
												RecordData record = recordDictionary.get(key);
												if (record.ConnectorIdentifier != null && record.ConnectorIdentifier.equals(ansID)) {
													rightAnswer = true;
												}
											}
										}
										if (!rightAnswer) {
											RecordData recordData = new RecordData();
											recordData.KeyName = interactionObjectDictionaryArray.get(k).get("Name").toString();
											recordData.StepID = String.valueOf(i);
											recordData.Identifier = interactionObjectDictionaryArray.get(k).get("Identifier").toString();
											recordDictionary.put(interactionObjectDictionaryArray.get(k).get("Identifier").toString(), recordData);
										}
									}
								}

							}
							/*------------------------------------------------------------------------------------------*/
						}
						
						// Point is parsed from its string form. A group adds to correctCount and
						// score only when verifyCorrect accepts it, e.g. groups worth 2, 3 and 5
						// with the second wrong give correctCount 2 and score 7.
						double p = Double.parseDouble(group.get("Point").toString());// 當前題目分數
						if (verifyCorrect(Slice, objectList, interactionObjectDictionaryArray)) { //當前答案與群組物件對比(Slice),正確進入
							correctCount++; // 題目實際回答正確
							score += p;// 得分總數
						}
						// Category points are added whether or not the group was answered
						// correctly, so these totals are the most that can be earned per category,
						// not the points earned.
						if(group.containsKey("CategoryType")) {
							if(group.get("CategoryType").equals("Repeat")) {
								if(totalRepeatScore == -1) {
									totalRepeatScore = 0;
								}
								totalRepeatScore+=p;
							}
							else if(group.get("CategoryType").equals("Explanation")) {
								if(totalExplanationScore == -1) {
									totalExplanationScore = 0;
								}
								totalExplanationScore+=p;
							}
							else if(group.get("CategoryType").equals("Reorganization")) {
								if(totalReorganizationScore == -1) {
									totalReorganizationScore = 0;
								}
								totalReorganizationScore+=p;
							}
							else if(group.get("CategoryType").equals("Stretch")) {
								if(totalStretchScore == -1) {
									totalStretchScore = 0;
								}
								totalStretchScore+=p;
							}
							else if(group.get("CategoryType").equals("Creative")) {
								if(totalCreativeScore == -1) {
									totalCreativeScore = 0;
								}
								totalCreativeScore+=p;
							}
							else if(group.get("CategoryType").equals("Evaluation")) {
								if(totalEvaluationScore == -1) {
									totalEvaluationScore = 0;
								}
								totalEvaluationScore+=p;
							}
						}
						Log.d(DEV, "current score:" + score);
					}

				}
				
				Log.d(DEV, "recordDictionary數量: " + recordDictionary.size());

				// Each remaining record of the slice becomes one Record_B row, touched or not;
				// HashMap order decides the row order.
				for (String key : recordDictionary.keySet()) { // 逐題記錄
					RecordData data = recordDictionary.get(key);
					Log.d(DEV, "StepID=" + data.StepID + "  Input=" + data.InputAns + "   KeyName=" + data.KeyName + "  Identifier=" + key + "  Answer="
							+ data.Answer);

					JalsaNorDictionary = new HashMap<>();
					Record_B_Dictionary = new HashMap<>();
					// Records whose InputAns ends in NoRecord keep only StepID, InputAns,
					// Identifier and KeyName; all other records carry the full set of answer and
					// connector fields.
					if (data.InputAns.endsWith("NoRecord")) {
						// 相當於僅紀錄id，故描述、顏色、連線屬性等等不用紀錄
					Record_B_Dictionary.put("StepID", data.StepID);
					Record_B_Dictionary.put("InputAns", data.InputAns);
					Record_B_Dictionary.put("Identifier", data.Identifier);
					Record_B_Dictionary.put("KeyName", data.KeyName);
					} else {
						Record_B_Dictionary.put("StepID", data.StepID);
						Record_B_Dictionary.put("StepName", data.StepName);
						Record_B_Dictionary.put("KeyName", data.KeyName);
						Record_B_Dictionary.put("InputAns", data.InputAns);
						Record_B_Dictionary.put("Answer", data.Answer);
						Record_B_Dictionary.put("StepTime", data.StepTime);
						Record_B_Dictionary.put("RecordTime", data.RecordTime);
						Record_B_Dictionary.put("ConnectorIdentifier", data.ConnectorIdentifier);
						Record_B_Dictionary.put("FromIdentifier", data.FromIdentifier);
						Record_B_Dictionary.put("ToIdentifier", data.ToIdentifier);
						Record_B_Dictionary.put("Identifier", data.Identifier);
						Record_B_Dictionary.put("Direction", data.Direction);

					}
					JalsaNorDictionary.put("Record_B_Dictionary", Record_B_Dictionary);

					// The same single-page filter as in setJalsaNorDic: outside the current slice,
					// records are skipped.
					if (recordSinglePageEnable)
	                {
	                    // StepID is parsed as an integer and compared with the controller's
	                    // current slice, so in single-page mode only rows of the page on screen
	                    // are kept.
	                    if (Main.controller.CurrentSlice == (Integer.valueOf(data.StepID).intValue()))
	                        Record_B_array.add(JalsaNorDictionary);
	                }	//單本多頁
	                else
	                {
	                	Record_B_array.add(JalsaNorDictionary);
	                }
					
					// With both flags on, a record with Answer N is mapped to its group and page
					// through getGroupDescriptionByChoiceID; an object outside every group yields
					// null and adds nothing.
					if (Config.opRecordShowWrongQuestion && Config.examinesRecord) {
						if (data.Answer.equals("N")) {
							
							WrongData wrongData; 
							wrongData=getGroupDescriptionByChoiceID(i,Slice,data.Identifier);
							if (wrongData != null) {
								wrongAnswerArray.add(wrongData);
							}

						}
					}

				}
				// Starts at countWrongQuestion, carried over from the previous slice, so this
				// slice's new entries are compared with the last entry kept earlier and with each
				// other. Later entries with the same serialNum are dropped, since each wrong
				// choice of a multi-choice group adds its own entry; when a later entry has a
				// smaller serialNum, only the serialNum values are swapped. With 3, 1, 3: position
				// 0 swaps with 1 to give 1, 3, 3, then position 1 removes the last 3, leaving 1,
				// 3.
				if (Config.opRecordShowWrongQuestion && Config.examinesRecord) { //多選遍歷
					for (; countWrongQuestion < wrongAnswerArray.size(); countWrongQuestion++) { //對答錯的題目進行前後比較
						for (int j = countWrongQuestion+1; j < wrongAnswerArray.size(); j++) { 
							if (wrongAnswerArray.get(countWrongQuestion).serialNum == wrongAnswerArray.get(j).serialNum) { //因為答案為多選
								wrongAnswerArray.remove(j); 
								j--; //擷取好一個即可,1 ,3 ,3都答錯的情況下，第三個3會被移除
							} else if(wrongAnswerArray.get(countWrongQuestion).serialNum > wrongAnswerArray.get(j).serialNum) {
								 //依照題號順序排列
								int tempSerialNum=wrongAnswerArray.get(countWrongQuestion).serialNum;
								wrongAnswerArray.get(countWrongQuestion).serialNum=wrongAnswerArray.get(j).serialNum;
								wrongAnswerArray.get(j).serialNum=tempSerialNum;
							}
						}
					}
					// The next slice resumes at the last entry kept here; an empty list gives -1,
					// which is clamped to 0.
					countWrongQuestion = wrongAnswerArray.size() - 1;
					if (countWrongQuestion < 0) {
						countWrongQuestion = 0;
					}
				}
			}
		}
		// errorCount becomes the number of deduplicated wrong groups; the list is read only when
		// the flag says it exists.
		if (Config.opRecordShowWrongQuestion) {
			errorCount = wrongAnswerArray.size();
		}
		Log.d(DEV, "總分:" + score);

	}

	/**
	 * 驗證
	 * @param scope GeneralProcedureSlice
	 * @param gList 直接等於 群組物件
	 * @param interactionObjectDictionaryArray 物件資料Array
	 * @return 是否答對
	 */
	private boolean verifyCorrect(GeneralProcedureSlice scope, List<Object> gList, List<HashMap<String, Object>> interactionObjectDictionaryArray) {
		// This local counter hides the correctCount field; it counts group members answered Y in
		// this call only.
		int correctCount = 0;

		// General slice: the target is the number of touch rectangles on the slice that belong to
		// this group. Each selected member answered Y adds one, a selected N fails at once, and
		// unselected members add nothing, so three rectangles with two selected Y give 2 against 3
		// and fail.
		if (scope.FormatterType.equals("Wellero.Project.GeneralProcedureSliceFormatter")) {// 一般步驟
			List<HashMap<String, Object>> total = new ArrayList<HashMap<String, Object>>();
			// The null check is on the argument while the loops read
			// scope.interactionObjectDictionaryArray; both callers pass that same field.
			if (interactionObjectDictionaryArray == null) {
				return false;
			}
			for (int s = 0; s < scope.interactionObjectDictionaryArray.size(); s++) {
				HashMap<String, Object> sq = scope.interactionObjectDictionaryArray.get(s);
				if (sq.get("FormatterType").equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
					for (int j = 0; j < gList.size(); j++) {
						// The break stops after the first match, so a slice object is counted at
						// most once even if the group lists it twice.
						if (sq.get("Identifier").equals(((HashMap<String, Object>) gList.get(j)).get("Identifier").toString())) {
							total.add(sq);
							break;
						}
					}
				}
			}

			for (int j = 0; j < gList.size(); j++) {
				String groupObjectID = ((HashMap<String, Object>) gList.get(j)).get("Identifier").toString();
				String userInputAnswer;
				if (recordDictionary.containsKey(groupObjectID)) { // 作答題目判斷
					userInputAnswer = recordDictionary.get(groupObjectID).InputAns;
					if (userInputAnswer.equals("Selected")) {
						String result = recordDictionary.get(groupObjectID).Answer;
						switch (result) {
						case "Y":correctCount++;break;
						case "N": return false;
						}
					}
				}
			}
			if (correctCount == total.size()) {
				return true;
			}

		} else if (scope.FormatterType.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter")) { // 拖拽式動畫步驟(連線)
			// Drag-drop slice: the target is every connector on the slice, not only those in this
			// group. For each group member that is a connector, the record of its From object
			// decides: Y adds one, N fails, no record adds nothing. So a group covering two of
			// three connectors reaches at most 2 against 3 and fails.
			Log.d(DEV, "calculateScore Wellero.Project.MouseDragDropProcedureSliceFormatter");

			// 取得記錄答案 完全連連看
			List<HashMap<String, Object>> total = new ArrayList<HashMap<String, Object>>();
			for (int y = 0; y < scope.interactionObjectDictionaryArray.size(); y++) { // 每個物件
				HashMap<String, Object> sq = scope.interactionObjectDictionaryArray.get(y);
				if (sq.get("FormatterType").equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
					total.add(sq);
				}
			}

			for (int j = 0; j < gList.size(); j++) {
				String groupObjectID = ((HashMap<String, Object>) gList.get(j)).get("Identifier").toString();

				for (int i = 0; i < total.size(); i++) {
					if (total.get(i).get("Identifier").equals(groupObjectID)) {
						String originalID = total.get(i).get("From").toString();
						String userInputAnswer;
						if (recordDictionary.containsKey(originalID)) {
							userInputAnswer = recordDictionary.get(originalID).Answer;
							switch (userInputAnswer) {
							case "Y": correctCount++; break;
							case "N": return false;
							}
						}
					}
				}

			}
			Log.d(DEV, "連連看 count=" + correctCount + "  all=" + total.size());
			if (correctCount == total.size()) {
				return true;
			}
		} else if (scope.FormatterType.equals("Wellero.Project.InteractiveProcedureSliceFormatter")) {
			// Interactive slice: the target is every touch rectangle on the slice; each group
			// member whose record says Y adds one and N fails, whatever InputAns is, so the group
			// passes only when its correct members equal the slice's rectangle count.
			Log.d(DEV, "calculateScore Wellero.Project.InteractiveProcedureSliceFormatter");

			// 取得記錄答案
			List<HashMap<String, Object>> total = new ArrayList<HashMap<String, Object>>();
			for (int y = 0; y < scope.interactionObjectDictionaryArray.size(); y++) { // 每個物件
				HashMap<String, Object> sq = scope.interactionObjectDictionaryArray.get(y);
				if (sq.get("FormatterType").equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
					total.add(sq);
				}
			}

			for (int j = 0; j < gList.size(); j++) { // 逐答案對答
				HashMap<String, Object> g = (HashMap<String, Object>) gList.get(j);
				String groupObjectID = g.get("Identifier").toString();
				Log.d(DEV, "compare start: groupObjectID=" + groupObjectID);
				String userInputAnswer;
				if (recordDictionary.containsKey(groupObjectID)) {
					Log.d(DEV, "recordDictionary contains groupObjectID.   Answer=" + recordDictionary.get(g.get("Identifier").toString()).Answer);
					userInputAnswer = recordDictionary.get(groupObjectID).Answer;
					switch (userInputAnswer) {
					case "Y": correctCount++; break;
					case "N": return false;
					}
					
				}

			}
			Log.d(DEV, "輸入框 count=" + correctCount + "  all=" + total.size());
			if (correctCount == total.size()) {
				return true;
			}
		}
		// Reached when the counts differ or the formatter type matches none of the three branches.
		return false;

	}

	/**
	 * Removes the record of each group member from recordDictionary. The break right after remove
	 * leaves the key-set loop before its iterator runs again, which would otherwise throw
	 * ConcurrentModificationException; a member with no record removes nothing.
	 */
	private void removeRecordIDinGroup(List<Object> gList) {
		for (int j = 0; j < gList.size(); j++) {
			HashMap<String, Object> group = (HashMap<String, Object>) gList.get(j);
			for (String key : recordDictionary.keySet()) {
				if (group.get("Identifier").equals(key)) {
					recordDictionary.remove(key);
					break;
				}
			}
		}
	}

	
	/**
	 * 在最後紀錄
	 */
	public void recordAtFianl() {
		Log.d(DEV, "recordAtFianl");
		Calendar c = Calendar.getInstance();
		SimpleDateFormat stime = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
		String StartTime = stime.format(c.getTime());
		errorCount = 0;
		noReponseCount = 0;
		score = 0;
		// resetScore only reports whether some slice still has an untouched object; the score
		// itself is reset above.
		boolean resetScore = false;
		nonOpRecordDictionary = new HashMap<String, RecordData>();
		GeneralProcedureSlice Slice;

		// First pass looks for an object with no record, skipping limited-range and jump
		// rectangles, and stops at the first slice where one is found.
		for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
			Slice = Main.controller.ProcedureSliceList.get(i);// 取得單一步驟
			recordDictionary = Slice.recordDictionary; // 取得物件答案清單
			interactionObjectDictionaryArray = Slice.interactionObjectDictionaryArray; // 取得物件資料
			if (interactionObjectDictionaryArray != null) {
				for (int j = 0; j < interactionObjectDictionaryArray.size(); j++) {
					String type = interactionObjectDictionaryArray.get(j).get("FormatterType").toString();
					if (type.equals("Wellero.AddIns.Whiteboard.LimitedRangeObjectFormatter")) {
						continue;
					}
					if (type.equals("Wellero.AddIns.Whiteboard.JumpRectangleObjectFormatter")) {
						continue;
					}
					// A recorded connector clears the flag and ends this slice's object loop, so
					// an earlier missing object on the slice is forgiven once any connector was
					// drawn, and objects after that connector are not checked.
					if (type.equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
						// 判段紀錄是否有連線
						if (recordDictionary.containsKey(interactionObjectDictionaryArray.get(j).get("Identifier").toString())) {
							resetScore = false;
							Log.d(DEV, "contain Connector key: " + interactionObjectDictionaryArray.get(j).get("Identifier").toString());
							break;
						} else {
							Log.d(DEV, "not contain Connector key: " + interactionObjectDictionaryArray.get(j).get("Identifier").toString());
						}
					} else {
						if (!recordDictionary.containsKey(interactionObjectDictionaryArray.get(j).get("Identifier").toString())) { // 物件紀錄不存在，尚未被操作
							Log.d(DEV, "not contain key: " + interactionObjectDictionaryArray.get(j).get("Identifier").toString());
							resetScore = true;
						}
					}
				}
			}
			// Scanning stops at the first slice that is still flagged.
			if (resetScore) {
				break;
			}

		}
		// When such a slice exists, updateJalsaNorDic edits the Status of the last login entry.
		if (resetScore) {
			updateJalsaNorDic("N");
		}

		// Second pass adds the points of every group that verifyCorrect accepts; unlike
		// recordAtFinalNewOP it does not skip groups marked Record 0 and adds no missing records.
		for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) { // for verifyCorrect parameter
			Slice = Main.controller.ProcedureSliceList.get(i);// 取得單一頁面
			recordDictionary = Slice.recordDictionary; // 取得物件答案清單
			ArrayList<Object> groupList = Slice.getInteractionObjectGroupList();
			interactionObjectDictionaryArray = Slice.interactionObjectDictionaryArray; // 取得物件資料

			if (groupList != null) {

				for (int j = 0; j < groupList.size(); j++) {// 逐群組

					HashMap<String, Object> group = (HashMap<String, Object>) groupList.get(j);
					List<Object> gList = (List<Object>) group.get("groupList");

					if (verifyCorrect(Slice, gList, interactionObjectDictionaryArray)) {
						// correctCount is only raised here for leader exams that are not examine
						// records. Otherwise it keeps the value built up by setJalsaNorDic.
						if (!Config.examinesRecord && Config.isLeaderExam) {
							correctCount++; // 題目實際回答正確 
						}
						score += Double.parseDouble(group.get("Point").toString());// 得分總數
						Log.d(DEV, "score="+score);
					}

				}

			}
		}

		if (wrongAnswerArray != null) {
			errorCount = wrongAnswerArray.size();
		}
		// Divided as doubles: 6 correct of 8 gives 0.75, while a total of 0 gives NaN when
		// correctCount is also 0 and Infinity otherwise.
		correctRate = (double) correctCount / total; // 總資料筆數
		 Log.d(DEV, "總操作次數:" + total + "  答對題數:" + correctCount + "  答對率:" + correctRate);

	}
	
	/**
	 *  設置簡易USB E-Book操作
	 * @param LoginID 登入名ID
	 * @param LoginName 登入名稱
	 * @param MaterialID 教材ID
	 * @param StartTime 開始時間
	 * @param EndTime 結束時間
	 * @param Status 狀態
	 * @param CourseID 課程ID
	 * @param PassWord 密碼
	 */
	public void setJalsaNorDic(String LoginID, String LoginName, String MaterialID, String StartTime, String EndTime, String Status, String CourseID,
			String PassWord) {
		// Each call builds a new login map and appends it to Record_A_array, which initial must
		// have created; Record_A_Dictionary is left pointing at it for saveRecord and
		// updateJalsaNorDic.
		JalsaNorDictionary = new HashMap<String, Object>();
		Record_A_Dictionary = new HashMap<String, Object>();
		Record_A_Dictionary.put("LoginID", LoginID);
		Record_A_Dictionary.put("LoginName", LoginName);
		Record_A_Dictionary.put("MaterialID", MaterialID);
		Record_A_Dictionary.put("StartTime", StartTime);
		Record_A_Dictionary.put("EndTime", EndTime);
		Record_A_Dictionary.put("Status", Status);
		Record_A_Dictionary.put("CourseID", CourseID);
		Record_A_Dictionary.put("PassWord", PassWord); // 密碼
		// A missing meeting room is stored as an empty string, so setJalsaNorTag finds a value to
		// call toString on.
		if (GlobalSetting.meetingRoomID == null) {
			Record_A_Dictionary.put("RoomID", "");
		}
		else {
			Record_A_Dictionary.put("RoomID", GlobalSetting.meetingRoomID);
		}
		
		JalsaNorDictionary.put("Record_A_Dictionary", Record_A_Dictionary);
		Record_A_array.add(JalsaNorDictionary);
		Log.d(DEV, "JalsaNorDictionary add to Record_A_array");

	}

	/**
	 * 你如果要改考試狀態強制送出Y
	 * @param Status
	 */
	public void updateJalsaNorDic(String Status) {// 你如果要改考試狀態強制送出Y
		// Always writes Y into Status of the last login map, whatever argument is passed;
		// Record_A_Dictionary must already exist.
		Record_A_Dictionary.put("Status", "Y");
	}

	/**
	 * 重設記錄尺度
	 * 
	 * @param tag 描述或標籤
	 * @param x x
	 * @param y y
	 * @param w w
	 * @param h h
	 */
	public void resetRecordScale(String tag, double x, double y, double w, double h) {
		// Keeps the last scale here and forwards it to the record stored under tag; that record
		// must be in the current recordDictionary, or get returns null and the call throws
		// NullPointerException.
		this.scaleX = x;
		this.scaleY = y;
		this.scaleW = w;
		this.scaleH = h;

		recordDictionary.get(tag).setRecordScale(x, y, w, h); // 縮放

	}

	/**
	 * 設置簡易USB E-Book操作.
	 *
	 * @param Identifier 物件的 識別碼
	 * @param StepID 步驟 ID
	 * @param StepName 步驟名稱
	 * @param KeyName 描述名稱
	 * @param InputAns 紀錄答案，比如紀錄上下頁、紀錄軌跡
	 * @param Answer 判定答案
	 * @param StepTime 從資料夾開始操作時到完成操作所花的時間
	 * @param LoginID 登入名ID
	 * @param RecordTime 記錄時間
	 * @param TABName B 或是C，是否記錄 軌跡與物件屬性
	 * @param RecordID 記錄ID
	 * @param ConnectorIdentifier 連接物件識別碼
	 * @param FromIdentifier 起始識別碼
	 * @param ToIdentifier 結尾識別碼
	 * @param Direction 方向
	 */
	public void setJalsaNorDic(String Identifier, String StepID, String StepName, String KeyName, String InputAns, String Answer, String StepTime,
			String LoginID, String RecordTime, String TABName, int RecordID, String ConnectorIdentifier, String FromIdentifier, String ToIdentifier,
			String Direction) {
		// One new wrapper per call; TABName B builds an answer row, C a trace row, and any other
		// value builds nothing.
		JalsaNorDictionary = new HashMap<String, Object>();

		if (TABName.equals("B")) {
			// Only StepID, StepName, KeyName, InputAns, Answer, StepTime, LoginID, RecordTime and
			// Direction go into the B row; the identifier and connector arguments are not stored
			// in it.
			Record_B_Dictionary = new HashMap<String, Object>();
			Record_B_Dictionary.put("StepID", StepID);
			Record_B_Dictionary.put("StepName", StepName);
			Record_B_Dictionary.put("KeyName", KeyName); // 描述名稱
			Record_B_Dictionary.put("InputAns", InputAns); // 紀錄答案，比如紀錄上下頁、紀錄軌跡
			Record_B_Dictionary.put("Answer", Answer);
			Record_B_Dictionary.put("StepTime", StepTime); // 從資料夾開始操作時到完成操作所花的時間
			Record_B_Dictionary.put("LoginID", LoginID);
			Record_B_Dictionary.put("RecordTime", RecordTime);
			Record_B_Dictionary.put("Direction", Direction);
			JalsaNorDictionary.put("Record_B_Dictionary", Record_B_Dictionary);
			
			// Same single-page filter as in recordAtFinalNewOP: StepID must parse as an integer
			// and equal the current slice for the row to be kept.
			if (recordSinglePageEnable)
            {
                if (Main.controller.CurrentSlice == (Integer.valueOf(StepID).intValue()))
                    Record_B_array.add(JalsaNorDictionary);
            }	//單本多頁
            else
            {
        		Record_B_array.add(JalsaNorDictionary);
            }
			
		
			// Counted even when the row was filtered out above, so total is the number of B
			// operations, not of stored rows.
			total++;// 每次操作總數增加
			// In random-question leader exams, the wrong-answer list of
			// Main.controller.recordOperation is updated on each answer, using the current slice
			// to find the group that holds Identifier; otherwise only Y answers raise
			// correctCount.
			if (GlobalSetting.isRandomQuestion && Config.isLeaderExam) {
				
				GeneralProcedureSlice GPS = Main.controller.ProcedureSliceList.get(Main.controller.CurrentSlice);
				WrongData wrongData = Main.controller.recordOperation.getGroupDescriptionByChoiceID(Integer.parseInt(StepID), GPS, Identifier);
				
				// An N adds the group only once: an entry with the same group Identifier, such as
				// one from another wrong choice of a multi-choice group, blocks a second.
				if (Answer.equals("N") ) {
					//因為多選的緣故 還需要判斷是否已存在這個ID
					// 調整順序，後面的題目序號較小的要設給前一題使用
					if (wrongData != null) {
						boolean isSame=false;
						for (int i = 0; i < Main.controller.recordOperation.wrongAnswerArray.size(); i++) {
							if (Main.controller.recordOperation.wrongAnswerArray.get(i).Identifier.equals(wrongData.Identifier)) {
								isSame=true;
								break;
							} 
						}
						if (!isSame) {
							Main.controller.recordOperation.wrongAnswerArray.add(wrongData);// 回答錯誤
							// Insertion step walking back from the second-to-last entry: while the
							// new entry's serialNum is smaller, serialNum and page are swapped
							// with the older entry and wrongData moves to that older object, so
							// the small number keeps moving forward while Identifiers stay put.
							// With 2, 5 and a new 3: the swap with 5 gives 2, 3, 5, then 3 is not
							// below 2 and nothing more changes.
							for (int i = Main.controller.recordOperation.wrongAnswerArray.size()-2; i >-1; i--) {
								WrongData oldData= Main.controller.recordOperation.wrongAnswerArray.get(i);
								if (wrongData.serialNum < oldData.serialNum ) {
									int tempSerialNum=oldData.serialNum;
									oldData.serialNum=wrongData.serialNum;
									wrongData.serialNum=tempSerialNum;
									int tempPage=oldData.page;
									oldData.page=wrongData.page;
									wrongData.page=tempPage;
									wrongData=oldData;
								}
							}
							
						}
					}else {
						Log.d("saveRecordToRQXML","wrongData==null");
					}
				    
				} else {
					// 作答正確時從錯題清單移除
					if (wrongData != null) {
						// Any answer other than N removes the first entry of that group, so
						// correcting a question takes it off the list.
						for (int i = 0; i < Main.controller.recordOperation.wrongAnswerArray.size(); i++) {
							if (Main.controller.recordOperation.wrongAnswerArray.get(i).Identifier.equals(wrongData.Identifier))  {
								Main.controller.recordOperation.wrongAnswerArray.remove(i);
								break;
							} 
							
						}
					}else {
						Log.d("saveRecordToRQXML","wrongData==null");
					}

				}
			}else {
				// 隨堂測驗正確
				if (Answer.equals("Y")) {
				correctCount++;
				}
			}

			Log.d(DEV, "JalsaNorDictionary add to Record_B_array 目前操作次數=" + total + "  正確數=" + correctCount);

		} // end B
		else if (TABName.equals("C")) {
			// Record_C entries are always collected here. Whether they are written is decided by
			// recordC_Enable in setJalsaNorTag.
			Record_C_Dictionary = new HashMap<String, Object>();
			Record_C_Dictionary.put("StepID", StepID);
			Record_C_Dictionary.put("StepName", StepName);
			Record_C_Dictionary.put("KeyName", KeyName); // 描述名稱
			Record_C_Dictionary.put("InputAns", InputAns); // 紀錄答案，比如紀錄上下頁、紀錄軌跡
			Record_C_Dictionary.put("Answer", Answer);
			Record_C_Dictionary.put("StepTime", StepTime); // 從資料夾開始操作時到完成操作所花的時間
			Record_C_Dictionary.put("LoginID", LoginID);
			Record_C_Dictionary.put("RecordTime", RecordTime);

			JalsaNorDictionary.put("Record_C_Dictionary", Record_C_Dictionary);

			Record_C_array.add(JalsaNorDictionary);
			Log.d(DEV, "JalsaNorDictionary add to Record_C_array");
		}

	}

	/**
	 * Writes into the existing Record_CONF_Dictionary instead of a new map, so every entry added
	 * here shares that one map and later values replace earlier ones.
	 */
	public void setJalsaNorDic(String ArticleName, String AName, String APwd) {

		JalsaNorDictionary = new HashMap<String, Object>();

		Record_CONF_Dictionary.put("ArticleName", ArticleName);
		Record_CONF_Dictionary.put("AName", AName);
		Record_CONF_Dictionary.put("APwd", APwd);

		JalsaNorDictionary.put("Record_CONF_Dictionary", Record_CONF_Dictionary);

		Record_CONF_array.add(JalsaNorDictionary);
		Log.d(DEV, "JalsaNorDictionary add to Record_CONF_array");

	}

	public String getType() {
		return type;

	}

	public void setType(String type) {
		this.type = type;

	}

	/**
	 * 儲存記錄
	 */
	public void saveRecord() {
	 		// Counters restart before writing, so the next scoring or answer pass starts from
	 		// zero; scores and the wrong-answer list are kept.
	 		total=0;
		correctCount=0;
		if (nonOpRecordDictionary != null) {
			nonOpRecordDictionary.clear();
		}
		// A null exam UID is written as an empty ExamUID element. Record_A_Dictionary must already
		// exist from setJalsaNorDic.
		if (Main.controller.examUID == null) {
			Record_A_Dictionary.put("ExamUID", "");
		} else {
			Record_A_Dictionary.put("ExamUID", Main.controller.examUID);
		}
		// Serializer branch: the text saved to record.xml comes from the XmlSerializer, while
		// xmlString is built alongside, with an XML declaration, for getXmlString.
		if (Config.OpRecordSaveToXML) { // 若為false本功能作廢
			// Target is record.xml in the configured directory; FileWriter overwrites any existing
			// file.
			File list = new File(Config.getTargetDirectoryPath() + File.separator + "record.xml");
			xmlString = new StringBuffer();
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				serializer.startTag("", "AllRecord");
				xmlString.append("<?xml version=\"1.0\"?>");
				xmlString.append("<AllRecord>");
				// Each index of recordList is written as opening tags, entries, then closing tags;
				// index 0 is Record_A, 1 Record_B, 2 Record_C.
				for (int i = 0; i < recordList.size(); i++) {

					setStartTag(serializer, i);
					setJalsaNorTag(serializer, i);
					setEndTag(serializer, i);

				}
				// The group list follows all record sections and sits inside AllRecord, so it must
				// be written before the root tag closes.
				setInterGroup(serializer);
				serializer.endTag("", "AllRecord");
				xmlString.append("</AllRecord>");
				// endDocument flushes the serializer, so writer holds the full text before it is
				// copied to the file; an IOException anywhere in this block is only logged.
				serializer.endDocument();
				FileWriter fileWriter = new FileWriter(list);
				fileWriter.write(writer.toString());
				fileWriter.close();
			} catch (IOException e) {
				Log.e(DEV, e.toString());
			}

		} // end if
		else {
			// String-only branch: no file is written, and the root carries a Type attribute
			// instead of an XML declaration; the helpers get a null serializer, which they do not
			// touch in this mode.
			xmlString = new StringBuffer();
			xmlString.append("<AllRecord Type=\"JalsaNor ACRecFiles\">");
			for (int i = 0; i < recordList.size(); i++) {
				setStartTag(null, i);
				setJalsaNorTag(null, i);
				setEndTag(null, i);
			}
			setInterGroup(null);
			xmlString.append("</AllRecord>");
		}

	}

	/**
	 * 設置互動物件群組
	 * @param ser XmlSerializer
	 */
	private void setInterGroup(XmlSerializer ser) {

		// Serializer branch writes every piece to both ser and xmlString, so ser must be non-null
		// here.
		if (Config.OpRecordSaveToXML) { 
			HashMap<String, Object> group;
			List<Object> gList;

			try { // start tag
				xmlString.append("<InteractionObjectGroupList>");
				ser.startTag("", "InteractionObjectGroupList");

				GeneralProcedureSlice Slice;
				for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
					Slice = Main.controller.ProcedureSliceList.get(i);
					ArrayList<Object> groupList = Slice.getInteractionObjectGroupList();
					if (groupList != null) {
						// Only the slice on screen contributes groups, though every slice is
						// visited.
						if (i == Main.controller.CurrentSlice) {
							Log.i("rrrecod", "size = " + groupList.size());

							for (int j = 0; j < groupList.size(); j++) {
								group = (HashMap<String, Object>) groupList.get(j);
								Log.i("rrrecod", " " + group.toString());
								// Groups marked Record 0 are left out, matching
								// recordAtFinalNewOP.
								if(group.get("Record").equals("0")) {
									continue;
								}
								Log.i("rrrecod", Main.controller.CurrentSlice + " vs " + i);
								gList = (List<Object>) group.get("groupList");
								// set group tag
								ser.startTag("", "Group");
								ser.attribute("", "FormatterType", Slice.FormatterType);
								xmlString.append("<Group FormatterType=\"" + Slice.FormatterType + "\" ");
								// Every group entry except the nested groupList becomes an
								// attribute, in HashMap order; a null value would throw on
								// toString.
								for (String key : group.keySet()) {
									if (key.equals("groupList")) {
										continue;
									}
									if (key.equals("GroupType")) {
										Log.d("lllll", "GroupType=" + group.get(key));
									}
									ser.attribute("", key, group.get(key).toString());
									xmlString.append(key + "=\"" + group.get(key).toString() + "\" ");
								}
								// 步驟識別碼
								ser.attribute("", "StepID", String.valueOf(i));
								// StepID is the slice's index in ProcedureSliceList, the same
								// value the scoring passes store as StepID.
								xmlString.append("StepID=\"" + String.valueOf(i) + "\">");
								// groupobject Array
								for (int k = 0; k < gList.size(); k++) {
									xmlString.append("<GroupObject ");
									ser.startTag("", "GroupObject");
									HashMap<String, Object> objDic = (HashMap<String, Object>) gList.get(k);
									for (String key : objDic.keySet()) {
										ser.attribute("", key, objDic.get(key).toString());
										xmlString.append(key + "=\"" + objDic.get(key).toString() + "\" ");
									}

									xmlString.append("/>");
									ser.endTag("", "GroupObject");
								}
								//---------------------- 
								ser.startTag("", "GroupAnswer");// 群組答案
								// GroupAnswer lists the slice objects that belong to the group and
								// have the type scored for that slice kind: touch rectangles for
								// general and interactive slices, and connectors for drag-drop
								// slices, with From and To ids and a fixed Unidirectional
								// direction.
								xmlString.append("<GroupAnswer>");
								if (Slice.FormatterType.equals("Wellero.Project.GeneralProcedureSliceFormatter")) {// 一般步驟
									if (Slice.interactionObjectDictionaryArray != null) {
										for (int w = 0; w < Slice.interactionObjectDictionaryArray.size(); w++) {
											HashMap<String, Object> sq = Slice.interactionObjectDictionaryArray.get(w);
											if (sq.get("FormatterType").equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
												for (int x = 0; x < gList.size(); x++) {
													if (sq.get("Identifier").toString().equals(((HashMap<String, Object>) gList.get(x)).get("Identifier").toString())) {
														ser.startTag("", "Answer");
														ser.attribute("", "Identifier", sq.get("Identifier").toString());
														xmlString.append("<Answer Identifier=\"" + sq.get("Identifier").toString() + "\"/>");
														ser.endTag("", "Answer");
													}
												}
											}
										}
									}
								} else if (Slice.FormatterType.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter")) {// 附連線
									if (Slice.interactionObjectDictionaryArray != null) {
										for (int w = 0; w < Slice.interactionObjectDictionaryArray.size(); w++) {
											HashMap<String, Object> sq = Slice.interactionObjectDictionaryArray.get(w);
											if (sq.get("FormatterType").equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
												for (int x = 0; x < gList.size(); x++) {
													if (sq.get("Identifier").toString().equals(((HashMap<String, Object>) gList.get(x)).get("Identifier").toString())) {

														ser.startTag("", "Answer");
														ser.attribute("", "Identifier", sq.get("Identifier").toString());
														ser.attribute("", "FromIdentifier", sq.get("From").toString());
														ser.attribute("", "Direction", "Unidirectional");// Unidirectional單向連線,Bidirectional雙向連線
														ser.attribute("", "ToIdentifier", sq.get("To").toString());
														xmlString.append("<Answer Identifier=\"" + sq.get("Identifier").toString() + "\" FromIdentifier=\""
																+ sq.get("From").toString() + "\" ToIdentifier=\"" + sq.get("To").toString()
																+ "\" Direction=\"Unidirectional\"  />");
														ser.endTag("", "Answer");
													}
												}
											}
										}
									}

								}

								else if (Slice.FormatterType.equals("Wellero.Project.InteractiveProcedureSliceFormatter")) {// 互動步驟
									if (Slice.interactionObjectDictionaryArray != null) {
										for (int w = 0; w < Slice.interactionObjectDictionaryArray.size(); w++) {
											HashMap<String, Object> sq = Slice.interactionObjectDictionaryArray.get(w);
											if (sq.get("FormatterType").equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
												for (int x = 0; x < gList.size(); x++) {
													if (sq.get("Identifier").toString().equals(((HashMap<String, Object>) gList.get(x)).get("Identifier").toString())) {
														ser.startTag("", "Answer");
														ser.attribute("", "Identifier", sq.get("Identifier").toString());
														xmlString.append("<Answer Identifier=\"" + sq.get("Identifier").toString() + "\"   />");
														ser.endTag("", "Answer");
													}
												}
											}
										}
									}
								}

								ser.endTag("", "GroupAnswer");
								xmlString.append("</GroupAnswer>");

								xmlString.append("</Group>");
								ser.endTag("", "Group");
								// -----------------------
							} // end group

						}
					} // end if
				}
				ser.endTag("", "InteractionObjectGroupList");
				xmlString.append("</InteractionObjectGroupList>");

			} catch (IllegalArgumentException e) {
				// Serializer errors are logged and the rest of the list is skipped, so the
				// serializer and xmlString can be left with open tags.
				Log.e(DEV, e.toString());
			} catch (IllegalStateException e) {
				Log.e(DEV, e.toString());
			} catch (IOException e) {
				Log.e(DEV, e.toString());
			}
		} else {
			// The string branch follows the serializer branch, except that drag-drop answers use
			// From and To attributes without Direction, and interactive answers add an Answer
			// attribute taken from the object's answer key, or empty when it is absent.
			HashMap<String, Object> group;
			List<Object> gList;
			xmlString.append("<InteractionObjectGroupList>");
			GeneralProcedureSlice Slice;
			for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
				Slice = Main.controller.ProcedureSliceList.get(i);
				ArrayList<Object> groupList = Slice.getInteractionObjectGroupList();
				if (groupList != null) {
					if (i == Main.controller.CurrentSlice) {
						for (int j = 0; j < groupList.size(); j++) {
							group = (HashMap<String, Object>) groupList.get(j);
							if(group.get("Record").equals("0")) {
								continue;
							}
							Log.i("rrrecod", Main.controller.CurrentSlice + " vs " + i);
							gList = (List<Object>) group.get("groupList");
							// set group tag
							xmlString.append("<Group FormatterType=\"" + Slice.FormatterType + "\" ");
							for (String key : group.keySet()) {
								if (key.equals("groupList")) {
									continue;
								}
								xmlString.append(key + "=\"" + group.get(key).toString() + "\" ");
							}

							// 步驟識別碼
							xmlString.append("StepID=\"" + String.valueOf(i) + "\">");

							// groupobject Array
							for (int k = 0; k < gList.size(); k++) {
								xmlString.append("<GroupObject ");
								HashMap<String, Object> objDic = (HashMap<String, Object>) gList.get(k);
								for (String key : objDic.keySet()) {
									xmlString.append(key + "=\"" + objDic.get(key).toString() + "\" ");
								}
								xmlString.append("/>");
							}
							xmlString.append("<GroupAnswer>");
							if (Slice.FormatterType.equals("Wellero.Project.GeneralProcedureSliceFormatter")) {// 一般步驟
								if (Slice.interactionObjectDictionaryArray != null) {
									for (int w = 0; w < Slice.interactionObjectDictionaryArray.size(); w++) {
										HashMap<String, Object> sq = Slice.interactionObjectDictionaryArray.get(w);
										if (sq.get("FormatterType").equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
											for (int x = 0; x < gList.size(); x++) {
												if (sq.get("Identifier").toString().equals(((HashMap<String, Object>) gList.get(x)).get("Identifier").toString())) {

													xmlString.append("<Answer Identifier=\"" + sq.get("Identifier").toString() + "\"/>");
												}
											}
										}
									}
								}
							} else if (Slice.FormatterType.equals("Wellero.Project.MouseDragDropProcedureSliceFormatter")) {
								if (Slice.interactionObjectDictionaryArray != null) {
									for (int w = 0; w < Slice.interactionObjectDictionaryArray.size(); w++) {
										HashMap<String, Object> sq = Slice.interactionObjectDictionaryArray.get(w);
										if (sq.get("FormatterType").equals("Wellero.AddIns.Whiteboard.ConnectorObjectFormatter")) {
											for (int x = 0; x < gList.size(); x++) {
												if (sq.get("Identifier").toString().equals(((HashMap<String, Object>) gList.get(x)).get("Identifier").toString())) {
													xmlString.append("<Answer Identifier=\"" + sq.get("Identifier").toString() + "\" From=\"" + sq.get("From").toString()
															+ "\" To=\"" + sq.get("To").toString() + "\" />");
												}
											}
										}
									}
								}
							} else if (Slice.FormatterType.equals("Wellero.Project.InteractiveProcedureSliceFormatter")) {// 互動步驟
								if (Slice.interactionObjectDictionaryArray != null) {
									for (int w = 0; w < Slice.interactionObjectDictionaryArray.size(); w++) {
										HashMap<String, Object> sq = Slice.interactionObjectDictionaryArray.get(w);
										if (sq.get("FormatterType").equals("Wellero.AddIns.Whiteboard.InteractiveTouchRectangleObjectFormatter")) {
											for (int x = 0; x < gList.size(); x++) {
												if (sq.get("Identifier").toString().equals(((HashMap<String, Object>) gList.get(x)).get("Identifier").toString())) {
													// When an "answer" key exists, its value is appended
													// inside surrounding quotes.
													if(sq.containsKey("answer")) {
													xmlString.append("<Answer Identifier=\"" + sq.get("Identifier").toString() + "\" Answer=\""+sq.get("answer").toString()+"\"  />");
													}
													else {
													xmlString.append("<Answer Identifier=\"" + sq.get("Identifier").toString() + "\" Answer=\""+""+"\"  />");
													}

												}
											}
										}
									}
								}
							}
							xmlString.append("</GroupAnswer>");
							xmlString.append("</Group>");
							// -----------------------
						} // end group
					}
				} // end if
			}

			xmlString.append("</InteractionObjectGroupList>");

		}
	}

	/**
	 * 設定標籤
	 * @param ser XmlSerializer
	 * @param docu int
	 */
	public void setJalsaNorTag(XmlSerializer ser, int docu) {
		// Writes the entries of the list at index docu; each key of an entry becomes one child
		// element with the value's toString as its text, in HashMap order.
		if (Config.OpRecordSaveToXML) { 
			String key;

			try {
				// Record_A has no JalsaNor wrapper in this branch, so login fields sit directly
				// under DocumentElement.
				if (docu == 0) {

					for (int j = 0; j < Record_A_array.size(); j++) {
						JalsaNorDictionary = Record_A_array.get(j);
						Record_A_Dictionary = (HashMap<String, Object>) JalsaNorDictionary.get("Record_A_Dictionary");
						for (Iterator i = Record_A_Dictionary.keySet().iterator(); i.hasNext(); ) {
							key = (String) i.next();
							ser.startTag("", key);
							// PassWord always goes through CipherUtility.getEncodePassword; both
							// examinesRecord branches produce the same output.
							if (key.equals("PassWord")) {
								if (Config.examinesRecord) {
									ser.text(CipherUtility.getEncodePassword(Record_A_Dictionary.get(key).toString()));
									xmlString.append("<" + key + ">" + CipherUtility.getEncodePassword(Record_A_Dictionary.get(key).toString()) + "</" + key + ">");
								} else {// 編碼--------------------
									ser.text(CipherUtility.getEncodePassword(Record_A_Dictionary.get(key).toString()));
									xmlString.append("<" + key + ">" + CipherUtility.getEncodePassword(Record_A_Dictionary.get(key).toString()) + "</" + key + ">");

								}
							} else {
								ser.text(Record_A_Dictionary.get(key).toString());
								xmlString.append("<" + key + ">" + Record_A_Dictionary.get(key).toString() + "</" + key + ">");

							}
							ser.endTag("", key);
						}
					}

				} // end tag
				else if (docu == 1) {
					for (int j = 0; j < Record_B_array.size(); j++) {
						ser.startTag("", "JalsaNor");
						JalsaNorDictionary = Record_B_array.get(j);
						xmlString.append("<JalsaNor>");
						Record_B_Dictionary = (HashMap<String, Object>) JalsaNorDictionary.get("Record_B_Dictionary");

						for (Iterator i = Record_B_Dictionary.keySet().iterator(); i.hasNext(); ) {
							key = (String) i.next();
							ser.startTag("", key);
							ser.text(Record_B_Dictionary.get(key).toString());
							ser.endTag("", key);
							xmlString.append("<" + key + ">" + Record_B_Dictionary.get(key).toString() + "</" + key + ">");
						}

						ser.endTag("", "JalsaNor");
						xmlString.append("</JalsaNor>");
					}
				} else if (docu == 2) {
					// Record_C rows are written only when enabled; otherwise the section stays an
					// empty DocumentElement.
					if (recordC_Enable) {
						for (int j = 0; j < Record_C_array.size(); j++) {
							ser.startTag("", "JalsaNor");
							JalsaNorDictionary = Record_C_array.get(j);

							xmlString.append("<JalsaNor>");
							Record_C_Dictionary = (HashMap<String, Object>) JalsaNorDictionary.get("Record_C_Dictionary");

							for (Iterator i = Record_C_Dictionary.keySet().iterator(); i.hasNext(); ) {
								key = (String) i.next();
								ser.startTag("", key);
								ser.text(Record_C_Dictionary.get(key).toString());
								ser.endTag("", key);
								xmlString.append("<" + key + ">" + Record_C_Dictionary.get(key).toString() + "</" + key + ">");
							}

							ser.endTag("", "JalsaNor");
							xmlString.append("</JalsaNor>");

						}
					}
				} else if (docu == 3) {
					// Each CONF wrapper needs an OperationID key, which becomes the JalsaNor
					// attribute; without it toString throws.
					for (int j = 0; j < Record_CONF_array.size(); j++) {
						ser.startTag("", "JalsaNor");
						JalsaNorDictionary = Record_CONF_array.get(j);
						ser.attribute("", "OperationID", JalsaNorDictionary.get("OperationID").toString());
						xmlString.append("<JalsaNor OperationID=\"" + JalsaNorDictionary.get("OperationID").toString() + "\">");

						Record_CONF_Dictionary = (HashMap<String, Object>) JalsaNorDictionary.get("Record_CONF_Dictionary");

						for (Iterator i = Record_CONF_Dictionary.keySet().iterator(); i.hasNext(); ) {
							key = (String) i.next();
							ser.startTag("", key);
							ser.text(Record_CONF_Dictionary.get(key).toString());
							ser.endTag("", key);
							xmlString.append("<" + key + ">" + Record_CONF_Dictionary.get(key).toString() + "</" + key + ">");
						}

						ser.endTag("", "JalsaNor");
						xmlString.append("</JalsaNor>");

					}

				}
			} catch (IllegalArgumentException e) {
				// Errors are printed and the remaining entries of this section are dropped.
				e.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		} else {
			// In the string form, ExamUID and RoomID are removed from the current login map before
			// output, and all login entries share one JalsaNor element; the removal edits the
			// stored map itself, and saveRecord adds ExamUID back on its next call.
			if (docu == 0) {
				Record_A_Dictionary.remove("ExamUID");
				Record_A_Dictionary.remove("RoomID");
				xmlString.append("<JalsaNor >");
					for (int j = 0; j < Record_A_array.size(); j++) {
						JalsaNorDictionary = Record_A_array.get(j);
						Record_A_Dictionary = (HashMap<String, Object>) JalsaNorDictionary.get("Record_A_Dictionary");
						for (Iterator i = Record_A_Dictionary.keySet().iterator(); i.hasNext(); ) {
							String key = (String) i.next();
							if (key.equals("PassWord")) {
								if (Config.examinesRecord) {
									xmlString.append("<" + key + ">" + CipherUtility.getEncodePassword(Record_A_Dictionary.get(key).toString()) + "</" + key + ">");
								} else {// 編碼-----------
									xmlString.append("<" + key + ">" + CipherUtility.getEncodePassword(Record_A_Dictionary.get(key).toString()) + "</" + key + ">");
								}
							} else {
								xmlString.append("<" + key + ">" + Record_A_Dictionary.get(key).toString() + "</" + key + ">");
							}
						}
					}
					xmlString.append("</JalsaNor>");

			} else if (docu == 1) {
				for (int j = 0; j < Record_B_array.size(); j++) {

					JalsaNorDictionary = Record_B_array.get(j);
					xmlString.append("<JalsaNor>");
					Record_B_Dictionary = (HashMap<String, Object>) JalsaNorDictionary.get("Record_B_Dictionary");
					for (Iterator i = Record_B_Dictionary.keySet().iterator(); i.hasNext(); ) {
						String key = (String) i.next();
						xmlString.append("<" + key + ">" + Record_B_Dictionary.get(key).toString() + "</" + key + ">");
					}
					xmlString.append("</JalsaNor>");
				}

			} else if (docu == 2) {
				if (recordC_Enable) {
					for (int j = 0; j < Record_C_array.size(); j++) {
						JalsaNorDictionary = Record_C_array.get(j);
						xmlString.append("<JalsaNor>");
						Record_C_Dictionary = (HashMap<String, Object>) JalsaNorDictionary.get("Record_C_Dictionary");
						for (Iterator i = Record_C_Dictionary.keySet().iterator(); i.hasNext(); ) {
							String key = (String) i.next();
							xmlString.append("<" + key + ">" + Record_C_Dictionary.get(key).toString() + "</" + key + ">");
						}
						xmlString.append("</JalsaNor>");
					}
				}
			} else if (docu == 3) {
				for (int j = 0; j < Record_CONF_array.size(); j++) {
					JalsaNorDictionary = Record_CONF_array.get(j);
					xmlString.append("<JalsaNor OperationID=\"" + JalsaNorDictionary.get("OperationID").toString() + "\">");

					Record_CONF_Dictionary = (HashMap<String, Object>) JalsaNorDictionary.get("Record_CONF_Dictionary");

					for (Iterator i = Record_CONF_Dictionary.keySet().iterator(); i.hasNext(); ) {
						String key = (String) i.next();
						xmlString.append("<" + key + ">" + Record_CONF_Dictionary.get(key).toString() + "</" + key + ">");

					}
					xmlString.append("</JalsaNor>");
				}

			}

		}

	}

	/**
	 * 設置起始標籤
	 * @param ser XmlSerializer
	 * @param docu int
	 */
	public void setStartTag(XmlSerializer ser, int docu) {
		// Opens the section element and its DocumentElement child for index docu; indexes outside
		// 0 to 3 write nothing, and setEndTag must close the same pair.
		if (Config.OpRecordSaveToXML) { 
			try {

				if (docu == 0) {
					ser.startTag("", "Record_A");					
					ser.startTag("", "DocumentElement");
					xmlString.append("<Record_A><DocumentElement>");

				} else if (docu == 1) {
					ser.startTag("", "Record_B");
					ser.startTag("", "DocumentElement");
					xmlString.append("<Record_B><DocumentElement>");

				} else if (docu == 2) {
					ser.startTag("", "Record_C");
					ser.startTag("", "DocumentElement");
					xmlString.append("<Record_C><DocumentElement>");
				} else if (docu == 3) {
					ser.startTag("", "Record_CONF");
					ser.startTag("", "DocumentElement");
					xmlString.append("<Record_CONF><DocumentElement>");

				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

		} else {
			if (docu == 0) {
				xmlString.append("<Record_A><DocumentElement>");
			} else if (docu == 1) {
				xmlString.append("<Record_B><DocumentElement>");
			} else if (docu == 2) {
				xmlString.append("<Record_C><DocumentElement>");
			} else if (docu == 3) {
				xmlString.append("<Record_CONF><DocumentElement>");
			}
		}
	}

	/**
	 * 設置結束標籤
	 * @param ser XmlSerializer
	 * @param docu int
	 */
	public void setEndTag(XmlSerializer ser, int docu) {
		// Closes DocumentElement before the section tag, the reverse of setStartTag, since the
		// serializer needs nested tags closed innermost first.
		if (Config.OpRecordSaveToXML) {
			try {
				if (docu == 0) { // Record_A
					ser.endTag("", "DocumentElement");
					ser.endTag("", "Record_A");
					xmlString.append("</DocumentElement></Record_A>");
				} else if (docu == 1) { // Record_B
					ser.endTag("", "DocumentElement");
					ser.endTag("", "Record_B");
					xmlString.append("</DocumentElement></Record_B>");
				} else if (docu == 2) { // Record_C
					ser.endTag("", "DocumentElement");
					ser.endTag("", "Record_C");
					xmlString.append("</DocumentElement></Record_C>");
				} else if (docu == 3) { // Record_CONF
					ser.endTag("", "DocumentElement");
					ser.endTag("", "Record_CONF");
					xmlString.append("</DocumentElement></Record_CONF>");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		} else {
			if (docu == 0) { // Record_A
				xmlString.append("</DocumentElement></Record_A>");
			} else if (docu == 1) { // Record_B
				xmlString.append("</DocumentElement></Record_B>");
			} else if (docu == 2) { // Record_C
				xmlString.append("</DocumentElement></Record_C>");
			} else if (docu == 3) { // Record_CONF
				xmlString.append("</DocumentElement></Record_CONF>");
			}
		}
	}

	/**
	 * Valid only after saveRecord; before that xmlString is null and this throws
	 * NullPointerException.
	 */
	public String getXmlString() {
		return xmlString.toString();
	}

	/**
	 * 清空 recordB、recordC 與各步驟的 recordDictionary
	 */
	public void clean() {
		Log.d(DEV, "clean Record_B_array & Record_C_array & recordDictionary");
		// cleanRecordDictionary runs on every slice, and Record_A_array is kept, so login data
		// survives and the next save still has its A section.
		for (int i = 0; i < Main.controller.ProcedureSliceList.size(); i++) {
			GeneralProcedureSlice Slice = Main.controller.ProcedureSliceList.get(i);// 取得單一步驟
			Slice.cleanRecordDictionary();

		}
		// 清空實體紀錄
		Record_B_array.clear();
		Record_C_array.clear();
	}

	/**
	 * Release
	 */
	public void release() {

		// Empties collections in place; the fields stay non-null.
		if (this.Record_A_array != null) {
			this.Record_A_array.clear();
		}
		if (this.Record_B_array != null) {
			this.Record_B_array.clear();

		}
		if (this.Record_C_array != null) {
			this.Record_C_array.clear();
		}

		if (this.JalsaNorDictionary != null) {
			this.JalsaNorDictionary.clear();
		}
		if (this.Record_A_Dictionary != null) {
			this.Record_A_Dictionary.clear();
		}
		if (this.Record_B_Dictionary != null) {
			this.Record_B_Dictionary.clear();

		}
		if (this.Record_C_Dictionary != null) {
			this.Record_C_Dictionary.clear();
		}
		if (this.wrongAnswerArray != null) {
			this.wrongAnswerArray.clear();

		}
		// After a scoring pass these two fields are the last slice's own collections, so clearing
		// them here empties that slice's data too.
		if (this.recordDictionary != null) {
			this.recordDictionary.clear();

		}
		if (this.nonOpRecordDictionary != null) {
			this.nonOpRecordDictionary.clear();
		}
		if (this.interactionObjectDictionaryArray != null) {
			this.interactionObjectDictionaryArray.clear();

		}

	}

	/**
	 * 取得群組描述，尋找CQ群組的序號與id
	 * 
	 * @param id 頁碼
	 * @param gps GeneralProcedureSlice
	 * @param keyID 群組物件識別碼
	 * @return the group description by choice id
	 */
	@SuppressWarnings("unchecked")
	public WrongData getGroupDescriptionByChoiceID(int id, GeneralProcedureSlice gps, String keyID) {

		// serialNum is refreshed only for groups that have both Name and Identifier and when
		// serialNumList exists; otherwise it keeps the value from an earlier group, or 0 for the
		// first.
		int serialNum=0;
		
	    for (int k = 0; k < gps.interactionObjectGroupList.size(); k++) {// 逐群組
	          HashMap<String, Object> toBeModGroup = (HashMap<String, Object>) gps.interactionObjectGroupList.get(k);
	        if (toBeModGroup.containsKey("Name")) {
		     String groupObjDescription = toBeModGroup.get("Name").toString();
		    if (toBeModGroup.containsKey("Identifier")) {
		       if (Main.controller.serialNumList!=null)
		    	 serialNum = Main.controller.serialNumList.get(toBeModGroup.get("Identifier").toString());   
		      }
	       }
	      // Returns at the first group whose members include keyID, with page set to id and the
	      // group's Identifier; null means no group on the slice holds that object. Every group
	      // must have Identifier and groupList entries.
	      String groupID = toBeModGroup.get("Identifier").toString();
	      List<Object> gList = (List<Object>) toBeModGroup.get("groupList");

	     for (int l = 0; l < gList.size(); l++) {
	          HashMap<String, Object> gD = (HashMap<String, Object>) gList.get(l);
	          String identifierkey=gD.get("Identifier").toString();
	        if (identifierkey.equals(keyID)) {
	        	WrongData wrongData =new WrongData(id,serialNum,groupID);
	        	
		        return wrongData;
		      }
	      }
	    }

		return null;
	}

	/**
	 * 存錯誤答案的次數回到題目清單，供重新測驗使用
	 */
	public void saveRecordToRQXML() {
		// For each wrong entry, raises WrongCount by one on every question in
		// LocalRecordOperation.questionList with the same Identifier; WrongCount is parsed from
		// its string form and stored back as an Integer, e.g. 2 becomes 3. Two entries for one
		// group raise it twice, and wrongAnswerArray must exist.
		List<HashMap<String, Object>> singleQuestionList=(List) LocalRecordOperation.questionList;
		int TotalCount = singleQuestionList.size();
		for (int i = 0; i < wrongAnswerArray.size(); i++) {
			for (int j = 0; j < TotalCount; j++) {
				HashMap<String,Object> singleCQ=singleQuestionList.get(j);
				if (singleCQ.get("Identifier")==null) {
					Log.d("saveRecordToRQXML","singleCQ.get(Identifier)==null");
				}
				if (wrongAnswerArray.get(i)==null) {
					Log.d("saveRecordToRQXML","wrongAnswerArray.get(i)==null");
				}
				if (wrongAnswerArray.get(i).Identifier==null) {
					Log.d("saveRecordToRQXML","wrongAnswerArray.get(i).Identifier==null");
				}
				if (singleCQ.get("Identifier").toString().equals(wrongAnswerArray.get(i).Identifier)) {
					int count=Integer.parseInt(singleCQ.get("WrongCount").toString());
					count++;
					singleCQ.put("WrongCount",count);
				}

			}

		}

	}
	
	public void setID() {
		
	}

	
	/**
	 * One wrong group: page is the slice index, serialNum the question number used for ordering,
	 * and Identifier the group's id. The sorting steps swap serialNum, and in setJalsaNorDic page
	 * too, between entries, while Identifier stays with its object.
	 */
	public class WrongData {
		int serialNum;
		String Identifier; //group識別碼
		int page;
		WrongData(int page,int serialNum,String Identifier ) {
			this.serialNum=serialNum;
			this.page=page;
			this.Identifier=Identifier;
		}
		
	}

}
