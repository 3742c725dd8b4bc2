/*
 * Keeps an exam book's scoring and review state in static fields and turns it into upload records.
 * setIndexXmlPaser supplies the pages and reads the exam flags, initial creates the per-page maps,
 * and startTestTime starts a one-second tick counter. While the reader answers, bindGroupList or
 * generateGroupExamDataForNotGroup hands out the per-group state object. The calculate*Score
 * methods then read and update its correct lists and allCorrect flag, moving points into the
 * running total through addScore. At the end, the wrong-item list, totals and timing feed a saved
 * record, a web service upload and a TinCan record, and release resets the state.
 */
package jalsanor.hamastars.ebook.GroupQuestion;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.InteractionObject.InteractiveTouchRectangleObject;
import jalsanor.hamastars.ebook.Interface.InteractionObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Loader.IndexXmlPaser;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.GeneralProcedureSlice;
import jalsanor.hamastars.ebook.TinCan.BooksJsonObject;
import jalsanor.hamastars.ebook.TinCan.TinCanUpLoader;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

public class GroupExamHandle {
	
	/**
	 * Timer and task that count elapsed exam seconds into timeCount; startTestTime creates them,
	 * and getTestTime or release cancels them.
	 */
	private static MyTimerTask task;
	
	private static Timer timer ;
	
	private static final String TAG = "GroupExamHandle";
	
	/**
	 * Running score: the sum of every positive and negative amount passed to addScore.
	 */
	private static int count;
	
	/**
	 * Highest reachable score, recomputed by calculateTotalScore as the sum of every group's Point
	 * value.
	 */
	private static int totalScore;
	
	/**
	 * Source of the page list and exam info; setIndexXmlPaser must run before the page-walking
	 * methods, which dereference it without a check.
	 */
	private static IndexXmlPaser indexXmlPaser;
	
	private static boolean isExam;
	
	/**
	 * Seconds counted by MyTimerTask; only release sets it back to zero.
	 */
	private static int timeCount;
	
	/**
	 * Value of the GroupCount exam entry; above zero, group state is keyed by group identifier and
	 * record totals are built from groups instead of pages.
	 */
	private static int groupCount;
	
	/**
	 * Items listed for review, each a page index with a group name or page description;
	 * getAllTestWrongPages and getAllWrongData rebuild it, getWrongList and updateRecordA read it.
	 */
	public static List<ExamRevisedData> revisedDataList;
	
	/**是否開啟檢討模式**/
    private static boolean isExamReviseMode;  
    
    /**是否可開啟考試檢討**/
    private static boolean isEnterExamReviseMode; 
    
    /**是否上傳**/
    private static boolean isUploadPlatform;  
        
	/**全部題目資訊**/
    private static HashMap<String,HashMap<String,Object>> allProcduresliceInteractionObjectList;
    
    /**
     * Per page index as a string, that page's GroupExamData keyed by group identifier, or by the
     * page index itself for pages handled without GroupCount or without groups.
     */
    private static HashMap<String,LinkedHashMap<String, GroupExamData>> allProcduresliceGroups;
    
    /**題目位置**/
    public static HashMap<String, String> picLoc;
    
    /**
     * Per page index as a string, the page description, or the marker #Correct# for a page
     * answered correctly; entries without the marker count as wrong pages.
     */
    public static HashMap<String, String> notGroupWrongList;
    
    public static Handler recordUploadHandler;
    
    public static String GroupIdentifier="Identifier";
    public static String GroupName="Name";
    public static String GroupScore="Point";
    
    public static String correct="Correct";

	public static String wrong="Wrong";
    
    /**
     * Shared formatter for upload timestamps; the trailing Z is a literal, so getCurrentTime sets
     * the zone to GMT before each use to make the text match it.
     */
    private static SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.TAIWAN);
    
    //紀錄測驗開始時間 Tincan使用
    private static String startDateTime="";
    
	public static class MyTimerTask extends TimerTask {
		
		@Override
		public void run() {
			// Runs on the Timer's own thread once per second; the first run fires at once, so the
			// count is already 1 when the exam starts.
			timeCount++;
		}
	}
	
	/**
	 * Creates the empty state maps; needed before bindGroupList, getAllWrongData or the page-wrong
	 * counters, and again after release, which sets them to null.
	 */
	public static void initial() {			

		allProcduresliceInteractionObjectList=new HashMap<String, HashMap<String, Object>>();
    	allProcduresliceGroups=new HashMap<String, LinkedHashMap<String,GroupExamData>>();
    	picLoc=new HashMap<String, String>();
    	notGroupWrongList=new HashMap<String, String>();
	}
		
	/**
	 * Rebuilds revisedDataList from pages only, ignoring groups. A page with interaction objects
	 * and no notGroupWrongList entry is recorded as wrong with its description, and so is a page
	 * whose entry is not #Correct#. The return counts every non-#Correct# entry, including ones
	 * added here: 4 test pages, one marked #Correct# and the rest unanswered, give 3.
	 */
	public static int getAllTestWrongPages(){
		int AllTestWrongPage=0;
		List<GeneralProcedureSlice> g = indexXmlPaser.getProcedureSliceList();
		if(revisedDataList==null)
	    	revisedDataList = new ArrayList<ExamRevisedData>();
		else
			revisedDataList.clear();
		for(int i=0;i< g.size();i++){
			List<HashMap<String, Object>> interactionObjects = g.get(i).interactionObjectDictionaryArray;
			if(interactionObjects!=null&&interactionObjects.size()>0)
			{		
				if(!notGroupWrongList.containsKey(""+i)){
					notGroupWrongList.put(""+i, g.get(i).Description);
					revisedDataList.add(new ExamRevisedData(i,g.get(i).Description));
				}
				else if(!notGroupWrongList.get(""+i).equals("#Correct#")){
					revisedDataList.add(new ExamRevisedData(i,g.get(i).Description));
				}
			}
		}
		Iterator<String> it = notGroupWrongList.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			if(!notGroupWrongList.get(key).equals("#Correct#"))
				AllTestWrongPage++;
		}
		
		return AllTestWrongPage;
	}
	
	/**
	 * Counts pages with at least one interaction object; a page whose list is null or empty is not
	 * a test page.
	 */
	public static int getAllTestPages(){
		List<GeneralProcedureSlice> g = indexXmlPaser.getProcedureSliceList();
		int AllTestPage=0;
		for(int i=0;i< g.size();i++){
			List<HashMap<String, Object>> interactionObjects = g.get(i).interactionObjectDictionaryArray;
			if(interactionObjects!=null&&interactionObjects.size()>0)
			{		
				AllTestPage++;
			}
		}
		
		return AllTestPage;
	}
	
	public static List<ExamRevisedData> getAllNotGroupWrongData(){		
		return revisedDataList;
	}
	
	/**
	 * Builds the review list only when it is null or empty; otherwise it returns the existing list
	 * unchanged. The first pass rebuilds each page's group map from the page's group definitions,
	 * reusing a stored GroupExamData with the same identifier so earlier answers survive. The
	 * second pass lists each group not allCorrect, and for pages without groups it falls back to
	 * the notGroupWrongList rules.
	 */
	public static List<ExamRevisedData> getAllWrongData(){
		if(revisedDataList==null || revisedDataList.size() <= 0)
		{
			LinkedHashMap<String, GroupExamData> pageGroups;
			List<GeneralProcedureSlice> g = indexXmlPaser.getProcedureSliceList();
			for(int i=0;i< g.size();i++){   
				if(allProcduresliceGroups!=null)
					pageGroups= allProcduresliceGroups.get(Integer.toString(i));
				else
					pageGroups = null;
	               
				boolean change;
				
				LinkedHashMap<String, GroupExamData> gp = new LinkedHashMap<String, GroupExamData>();
				
				ArrayList<Object> groupList = g.get(i).interactionObjectGroupList;
				 for(int j=0;j<groupList.size();j++){
					change=false;
					
					GroupExamData ged = null;
					HashMap<String, Object> group =  (HashMap<String, Object>)groupList.get(j);
					if(pageGroups!=null)
					{
						// Keeps the stored object whose identifier matches the definition; without
						// a match, change stays false and a fresh object replaces whatever ged
						// last held.
						for (String a : pageGroups.keySet()) {	

							ged = pageGroups.get(a);
							
							if(ged!=null)
	                        {                              
	                               if(ged.identifier.equals(group.get(GroupIdentifier).toString()))
	                               {
	                                   change=true;
	                                   break;
	                                   
	                               }
	                        }
						}
					}
					
					if(change==false)
	                {
	                    ged = new GroupExamData();	                    
	                    ged.name = (String) group.get(GroupName);
	                    ged.identifier = (String) group.get(GroupIdentifier);
	                    // Point may carry a fraction; parsing as float and casting truncates it,
	                    // so "2.5" becomes 2.
	                    ged.score = (int) Float.parseFloat((String) group.get(GroupScore));
	                    
	                    gp.put(""+ged.identifier, ged);	                 
	                }
	                else
	                {	                    
	                    gp.put(""+ged.identifier, ged);
	                }
				}
				// The rebuilt map replaces the page's old one, so a page with an empty group list
				// ends up with an empty map and is handled in the second pass by the page-level
				// rules.
				allProcduresliceGroups.put(""+i, gp);				
			}
			
			GroupExamData ged=null;
			revisedDataList = new ArrayList<ExamRevisedData>();	

			for(int i=0;i< g.size();i++){
					
				pageGroups= allProcduresliceGroups.get(""+i);
				ArrayList<Object> groupList = g.get(i).interactionObjectGroupList;
				List<HashMap<String, Object>> interactionObjects = g.get(i).interactionObjectDictionaryArray;

				if(pageGroups!=null&&pageGroups.size()>0)
				{	
					for(String key : pageGroups.keySet()) {
						 ged = pageGroups.get(key);
						 if(ged!=null)
						 {
							 if(!ged.allCorrect)
                             {
								 revisedDataList.add(new ExamRevisedData(i,ged.name));
                             }
						 }
						
					}				
				}
				else if(interactionObjects!=null&&interactionObjects.size()>0){
					// A page seen for the first time is recorded as wrong with its description; a
					// #Correct# page is removed from notGroupWrongList here rather than listed,
					// unlike in getAllTestWrongPages, which keeps it.
					if(!notGroupWrongList.containsKey(""+i)){
						notGroupWrongList.put(""+i, g.get(i).Description);
						revisedDataList.add(new ExamRevisedData(i,g.get(i).Description));
					}
					else if(!notGroupWrongList.get(""+i).equals("#Correct#")){
						revisedDataList.add(new ExamRevisedData(i,g.get(i).Description));
					}
					else/**只有做對的清掉**/
						notGroupWrongList.remove(""+i);
					
					
				}
			}			
		}
		return revisedDataList;
	}
	
    /**
     * Stores the parser and reads the exam flags from it at once, so the flags follow the most
     * recently set book.
     */
    public static void setIndexXmlPaser(IndexXmlPaser iXmlPaser) {
        indexXmlPaser = iXmlPaser;
        setExamStatus();
    }
    
    /**
     * Each flag changes only when its key is present, so an absent key keeps the value left by an
     * earlier book or by release. IsExam is true only for the text 1, while CorrectMistake and
     * UploadPlatform accept 1 or true. GroupCount goes through a float parse and is truncated, so
     * "3.0" gives 3.
     */
    public static void setExamStatus(){
    	HashMap<String, Object> ExamInfo=indexXmlPaser.getExamInfoDictionary();
    	
    	if(ExamInfo!=null && ExamInfo.size()>0 ){
        	if(ExamInfo.containsKey("IsExam")){
        		Object IsExam = ExamInfo.get("IsExam");
        		if(IsExam.equals("1")){
        			isExam=true;        			
        		}
        		else{
        			isExam=false;
        		}
        	}
        	
        	if(ExamInfo.containsKey("CorrectMistake")){
        		Object isCorrect = ExamInfo.get("CorrectMistake");
        		if(isCorrect.equals("1")||isCorrect.equals("true"))        			
        			setCanOpenExamReviseMode(true);
        		else
        			setCanOpenExamReviseMode(false);
        	}
        	
        	if(ExamInfo.containsKey("UploadPlatform")){
        		Object isUploadPlatform = ExamInfo.get("UploadPlatform");      		
        		if(isUploadPlatform.equals("1")||isUploadPlatform.equals("true"))        			
        			setUploadPlatformMode(true);
        		else
        			setUploadPlatformMode(false);
        	}
        	
        	if(ExamInfo.containsKey("GroupCount")){
        		groupCount = (int) Float.parseFloat((String) ExamInfo.get("GroupCount"));       		       		
        	}
        	
    	}  
    }
    
    /**
     * Starts a fresh timer with no delay and a one-second period, and records the start time used
     * by the TinCan and record uploads. timeCount is not reset here, so release must run between
     * exams for counting to restart at zero.
     */
    public static void startTestTime() {    	
    	timer = new Timer();
		task = new MyTimerTask();
		timer.schedule(task, 0, 1000);  	
		startDateTime=getCurrentTime();
    }
    
	/**
	 * Stops counting and returns the seconds counted; it dereferences task and timer, so
	 * startTestTime must have run first.
	 */
	public static int getTestTime() {
		task.cancel();
		timer.cancel();
		return timeCount;
	}
	
	/**
	 * Minutes are taken modulo 60 and seconds modulo 60: 125 gives 2 minutes and 5 seconds.
	 */
	public static String transformTestTime(int seconds)	{
		int minute = seconds / 60%60 ;
		int second = seconds % 60 ;
		
		return minute +Utility.getString("minutes","分")+ second+Utility.getString("seconds","秒");
	}

	public static int getGroupCount() {
		return groupCount;
	}	
	
	public static boolean getIsExam(){
		return isExam;
	}
	
	public static void setCanOpenExamReviseMode(boolean mode)
	{
		isEnterExamReviseMode=mode;
	}
	
	public static boolean getCanOpenExamReviseMode()
	{
		return isEnterExamReviseMode;
	}
	
	public static void setExamReviseMode(boolean mode)	{
		isExamReviseMode=mode;
	}
	
	public static void setUploadPlatformMode(boolean isUpload){
		isUploadPlatform=isUpload;
	}
	
	public static boolean isExamReviseMode(){
		return isExamReviseMode;
	}
	
	public static boolean isUploadPlatform(){
		return isUploadPlatform;
	}
	
	/**
	 * Recomputes the maximum before returning it, so each call reflects the current page list.
	 */
	public static int getTotalScore() {
		calculateTotalScore();
		return totalScore;
	}
	
	/**
	 * Percentage of test pages not counted as wrong, truncated: 8 pages with 2 wrong give (8 - 2)
	 * / 8 * 100 = 75. With no test pages the float division yields NaN, which the cast turns into
	 * 0. Calling this also rebuilds revisedDataList through getAllTestWrongPages.
	 */
	public static int getNotGroupTotalPercent(){
		int c;
		float TotalPage, WrongTotalPage;
		
		TotalPage = getAllTestPages();
		WrongTotalPage = getAllTestWrongPages();
		c = (int) ((TotalPage - WrongTotalPage) / TotalPage * 100);
		
		return c;
	}
	
	/**
	 * Sums the Point value of every group on every page, each truncated after a float parse; every
	 * page's group list must be non-null and each group must carry Point.
	 */
	public static void calculateTotalScore() {
		totalScore = 0;
		List<GeneralProcedureSlice> g = indexXmlPaser.getProcedureSliceList();
		 for(int i=0;i<g.size();i++){
			 ArrayList<Object> groupList = g.get(i).interactionObjectGroupList;
			 for(int j=0;j<groupList.size();j++){
				 HashMap<String, Object> group =  (HashMap<String, Object>)groupList.get(j);
				 totalScore+= (int) Float.parseFloat((String) group.get(GroupScore));
			 }
		 }
	}
	
	public static int getCurrentScore() {
		return count;
	}
	
	public static HashMap<String,HashMap<String,Object>> getAllProcduresliceInteractionObjectList(){
		return allProcduresliceInteractionObjectList;
	}
	
	/**
	 * Reads TestTime as minutes and seconds separated by a colon: "10:30" gives 10 * 60 + 30 =
	 * 630. Returns 0 when no parser is set or the key is absent.
	 */
	public static int getTestLimitTime() {
		int seconds = 0;
		if(indexXmlPaser != null)
		{
			HashMap<String,Object> ExamInfo = indexXmlPaser.getExamInfoDictionary();
			if (ExamInfo != null && ExamInfo.containsKey("TestTime"))
			{
				String[] time = ((String) ExamInfo.get("TestTime")).trim().split(":");
				seconds = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
			}
		}
		
		
		return seconds;
	}
	
	/**
	 * Returns the current instant as a UTC timestamp in the pattern of the shared formatter.
	 */
	public static String getCurrentTime(){		
		time.setTimeZone(TimeZone.getTimeZone("GMT"));		 
		return time.format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * Sends the exam result as a TinCan record holding start and end time, current and total
	 * score, page count and the wrong list.
	 */
	public static void uploadExamResultTincan(){		 
	
		//有幾頁
		List<GeneralProcedureSlice> g = indexXmlPaser.getProcedureSliceList();
		BooksJsonObject book = new BooksJsonObject(startDateTime, getCurrentTime(), getCurrentScore(), getTotalScore(),g.size(),getWrongList());
		
		if(Main.controller.tinCanUpLoader==null)
			Main.controller.tinCanUpLoader= new TinCanUpLoader(Main.main);
		
		String outputData;
		outputData=book.toString();
		// Strips every backslash from the JSON text, undoing the escaping of quotes nested inside
		// string values.
		outputData = outputData.replace("\\", "");
		int startIndex = outputData.indexOf("[");
		int endIndex = outputData.indexOf("]");
		
		//去掉陣列前後的引號
		StringBuffer sf = new StringBuffer(outputData);
		// Removes the quote just before the first [ and the one just after the first ], so an
		// array written as a quoted string becomes a JSON array. After the first deletion the
		// later characters shift left by one, so index endIndex now holds the character after the
		// ]. Example: "list":"[1]" becomes "list":[1]. The text must contain both brackets, with [
		// not first.
		sf.deleteCharAt(startIndex-1);
		sf.deleteCharAt(endIndex);
		
		Main.controller.tinCanUpLoader.uploadExamRecord("ExamFinish", sf.toString());		
	}
	
	/**
	 * Fills revisedDataList first when it is null or empty, then copies each entry's page and
	 * group name into a JSON object for the TinCan record.
	 */
	public static List<examTincanData> getWrongList(){
 
		List<examTincanData> wrongList= new ArrayList<examTincanData>() ;
		
		if (revisedDataList == null || revisedDataList.size() == 0) {

			getAllWrongData();
		}
		
		for (int i = 0; i < revisedDataList.size(); i++) {
			
			ExamRevisedData tp = revisedDataList.get(i);
			wrongList.add(new examTincanData(tp.page,tp.groupName));
		}
		
		return wrongList;
	}
	
	
	    
    /**
     * Runs the upload on a new thread. It closes the record, fills Record A through updateRecordA,
     * serializes the record to XML and posts it as the doc parameter. Any exception is swallowed
     * and leaves Info empty, so no message is shown.
     */
    public static void uploadTestData(){
			
    	new Thread(new Runnable(){
    		public void run(){
    	        String Info = "";
     	       try
     	       {
     	    	   Main.controller.recordOperation.recordAtFinalNewOP();
     	    	   
     	    	   updateRecordA();
     	    	   
     	    	   String data=Main.controller.recordOperation.getXmlString();
     	    	   
	     	       WebService dws = new WebService(Config.record_Examine_UploadURL, "insertMobileEbookExamByString");
	                Info = dws.getWebServiceReportString("doc", data);  
     	       }
     	       catch(Exception e)
     	       {
     	    	   
     	       }
     	       
     	       // Looper.prepare lets a Toast be made on this worker thread, and Looper.loop runs
     	       // its queue so the toast appears; loop returns only when the looper is quit, so the
     	       // thread stays alive afterwards. Replies other than fail and true show nothing.
     	       if(Info.equals("fail")){
     	    	   Looper.prepare();
     	    	   Toast.makeText(Main.main, Utility.getString("uploadFailed", "上傳失敗"), Toast.LENGTH_SHORT).show();
					Looper.loop();
     	       }
     	       else if(Info.equals("true")){
     	    	   Looper.prepare();
     	    	   Toast.makeText(Main.main, Utility.getString("uploadSuccess", "上傳成功"), Toast.LENGTH_SHORT).show();
					Looper.loop();
     	       }
     	      
    		}
    	}).start();
    }
    
    /**
     * Fills the Record_A_Dictionary of the first Record_A_array entry with login, material, time
     * and score data, then saves the record; that first entry must exist and hold a map.
     */
    public static void updateRecordA(){
		 
		 String LoginID = GlobalSetting.Account;
		 String LoginName = GlobalSetting.Account;
		 String MaterialID = "";
		 try{
			 // MaterialID is the last path segment of the target directory plus .apa, so a
			 // directory ending in /book1 gives book1.apa; on any exception it stays empty.
			 MaterialID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1, Config.getTargetDirectoryPath().length()) + ".apa";
		 }
		 catch(Exception e){
			 
		 }
		 
		 String Passwrod = GlobalSetting.PassWord;
		 String StartTime = startDateTime;
		 String EndTime = getCurrentTime();
		 
		 // Only a null list is built here; an empty list is kept as is, giving an ErrorCount of 0.
		 if(revisedDataList==null)
			 revisedDataList = getAllWrongData();
		 		 
		 List<HashMap<String,Object>> rA = Main.controller.recordOperation.Record_A_array;
		 HashMap<String, Object> HA = (HashMap<String, Object>) rA.get(0).get("Record_A_Dictionary");
		 
		Calendar cal = Calendar.getInstance();

		SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd a hh:mm:ss");
		HA.put("EndTime", time.format(cal.getTime()));
		
		HA.put("LoginID", LoginID); 
		HA.put("LoginName", LoginName);
		HA.put("MaterialID", MaterialID);
		HA.put("StartTime", StartTime);
		HA.put("EndTime", EndTime);
		HA.put("Status", "Y");
		HA.put("CourseID", "");
		HA.put("PassWord", Passwrod);
		// ErrorCount is read before the no-group branch calls getNotGroupTotalPercent, which
		// rebuilds revisedDataList.
		HA.put("ErrorCount", revisedDataList.size());
		 
		if(groupCount>0){				
			List<GeneralProcedureSlice> g = indexXmlPaser.getProcedureSliceList();
			// Counts each ungrouped test page once and each group once: 5 test pages of which 2
			// carry groups, with GroupCount 4, give 5 - 2 + 4 = 7. A page with groups is
			// subtracted whether or not it has interaction objects.
			int subNotGroupPageCount = getAllTestPages();
			  
			for(int i=0;i<g.size();i++){
				if(g.get(i).interactionObjectGroupList!=null&&g.get(i).interactionObjectGroupList.size()>0)
					subNotGroupPageCount--;
			}
			
			HA.put("TotalCount", subNotGroupPageCount + groupCount );
			
			HA.put("TotalScore", getTotalScore());
			HA.put("Score", getCurrentScore());		
			
			//分數細項計算
			if(Main.controller.recordOperation.totalRepeatScore != -1){
				// Each category's score pair is written only when its total differs from -1;
				// categories left at -1 do not appear in the record.
				HA.put("RepeatScore", Main.controller.recordOperation.repeatScore);					
				HA.put("TotalRepeatScore", Main.controller.recordOperation.totalRepeatScore);					
			}
			if(Main.controller.recordOperation.totalExplanationScore != -1){
				HA.put("ExplanationScore", Main.controller.recordOperation.explanationScore);					
				HA.put("TotalExplanationScore", Main.controller.recordOperation.totalExplanationScore);					
			}
			if(Main.controller.recordOperation.totalReorganizationScore != -1){
				HA.put("ReorganizationScore", Main.controller.recordOperation.reorganizationScore);					
				HA.put("TotalReorganizationScore", Main.controller.recordOperation.totalReorganizationScore);					
			}			
			if(Main.controller.recordOperation.totalStretchScore != -1){
				HA.put("StretchScore", Main.controller.recordOperation.stretchScore);					
				HA.put("TotalStretchScore", Main.controller.recordOperation.totalStretchScore);					
			}
			if(Main.controller.recordOperation.totalEvaluationScore != -1){
				HA.put("EvaluationScore", Main.controller.recordOperation.evaluationScore);					
				HA.put("TotalEvaluationScore", Main.controller.recordOperation.totalEvaluationScore);					
			}
			if(Main.controller.recordOperation.totalCreativeScore != -1){
				HA.put("CreativeScore", Main.controller.recordOperation.creativeScore);					
				HA.put("TotalCreativeScore", Main.controller.recordOperation.totalCreativeScore);					
			}
			
		}
		else{
			// Without groups the record is a percentage: TotalScore is fixed at 100 and Score is
			// the share of test pages not counted wrong.
			HA.put("TotalCount", getAllTestPages());
			HA.put("TotalScore", 100);
			HA.put("Score", getNotGroupTotalPercent());			
		}
		 
		 Main.controller.recordOperation.saveRecord();
	}
   
	/**
	 * Adds the amount to the running score, where a negative amount takes points back. It then
	 * adds the same amount to the category sub-score of the matching group on the current page. A
	 * missing or unknown CategoryType changes only the running score. The lookup uses
	 * currentProcedureSlice, so the answered page must be the current one.
	 */
	public static void addScore(int score,GroupExamData ged) {
		count += score;
		ArrayList<Object> groupList = Main.controller.currentProcedureSlice().interactionObjectGroupList;
    	
		if(groupList!=null)
		for(int i=0;i<groupList.size();i++){
				
			HashMap<String, Object> group =  (HashMap<String, Object>)groupList.get(i);
			
				if(group.containsKey("Identifier")&&group.get("Identifier").equals(ged.identifier))
				{	
					if(group.containsKey("CategoryType"))
					{
						if(group.get("CategoryType").equals("Repeat")){
							Main.controller.recordOperation.repeatScore+=score;
						}
						else if (group.get("CategoryType").equals("Explanation")){
							Main.controller.recordOperation.explanationScore+=score;
						}
						else if (group.get("CategoryType").equals("Reorganization")){
							Main.controller.recordOperation.reorganizationScore+=score;
						}
						else if (group.get("CategoryType").equals("Stretch")){
							Main.controller.recordOperation.stretchScore+=score;
						}
						else if (group.get("CategoryType").equals("Creative")){
							Main.controller.recordOperation.creativeScore+=score;
						}
						else if (group.get("CategoryType").equals("Evaluation")){
							Main.controller.recordOperation.evaluationScore+=score;
						}	
					}
					
					break;
				}
		}
    	
    }
	
	/**計算輸入完成後有無全部正確**/
	public static void calculateInputScore(InteractionObject io,GroupExamData ged,boolean isRight) {
		// Tracks which input objects of the group are answered right. A right answer not yet
		// listed is added, and when the listed count reaches the group's member count the score is
		// awarded: with 3 members, the third right answer gives 3 == 3. A wrong answer for a
		// listed object removes it and takes back an awarded score. A repeated right answer, or a
		// wrong answer for an unlisted object, changes nothing.
		if (ged.correctObjectList == null) {
			ged.correctObjectList = new ArrayList<String>();
		}
		
		if (ged.wrongObjectList == null) {
			ged.wrongObjectList = new ArrayList<String>();
		}
		
		
		int i = -1;
		
		/**檢查是否有重複輸入，有重複的話不做任何辨認**/
		for(int j=0;j<ged.correctObjectList.size();j++){
			String s = ged.correctObjectList.get(j);
			if(s.equals(io.getIdentifier())){	
				i=j;
				break;
			}
		}
		
		if(isRight){			
			if(i==-1){
				ged.correctObjectList.add(io.getIdentifier());
				// The member count comes from the current page's group list, so this must run
				// while the input's page is current.
				ArrayList<String> groupMemberIds = findGroupArrayList(Main.controller.currentProcedureSlice().getInteractionObjectGroupList(), io.getIdentifier());
				
				if (groupMemberIds.size() == ged.correctObjectList.size())
				{				
					addScore(ged.score,ged);		
					ged.allCorrect = true;
				}
			}			
		}
		else{
			if(i>=0){
				ged.correctObjectList.remove(i);
				if(ged.allCorrect){
					addScore(-ged.score,ged);
					ged.allCorrect=false;

				}
			}
		}
	}
	
	/**
	 * Builds a rectangle for each object from its center and size, using integer halves, and tests
	 * overlap with Rect.intersect. Its strict comparisons mean rectangles that only share an edge
	 * do not count. intersect also shrinks a to the overlap, but a is not used afterwards.
	 */
	public static boolean isObjectCross(InteractiveTouchRectangleObject io1,InteractiveTouchRectangleObject io2)
    {
    	Rect a=new Rect();
    	a.left=io1.getCenter().x-(io1.getWidth()/2);
        a.top=io1.getCenter().y-(io1.getHeight()/2);
        a.right=io1.getCenter().x+(io1.getWidth()/2);
        a.bottom=io1.getCenter().y+(io1.getHeight()/2);
    	
        Rect b=new Rect();
        b.left=io2.getCenter().x-(io2.getWidth()/2);
        b.top=io2.getCenter().y-(io2.getHeight()/2);
        b.right=io2.getCenter().x+(io2.getWidth()/2);
        b.bottom=io2.getCenter().y+(io2.getHeight()/2);
        
    	if (a.intersect(b))
        {
            return true;
        }
    	else return false;
    }
	
	
	/**
	 * Scores a line-connection group after a connection is added, with io set, or removed, with io
	 * null.
	 */
	public static void calculateConnectScore(List<InteractionObject> ios,GroupExamData ged,InteractionObject io){

		boolean allOrderCorrect = false;
		
		// The order check runs only when the number of correct connections equals the number of
		// expected targets. With ordering enabled, each listed object must have order index
		// position + 1: A then B passes when A is at 1 and B at 2, and B first fails. Without
		// ordering the matching count alone passes.
		if(ged.correctObjectList.size()==ged.correctRectIDList.size())
		{
			if(ged.isOrderEnabled){
				allOrderCorrect =false;
				
				for (int i = 0; i < ged.correctRectIDList.size(); i ++) {
					if(getInteractionObject(ios, ged.correctObjectList.get(i)).getOrderIndex() == i+1){
						allOrderCorrect=true;

					}
					else {
						allOrderCorrect = false;
						break;
					}
				}
			}
			else{
				allOrderCorrect = true;
			}	
		}
		

		// After an addition with no wrong connections, the score follows the order check. It is
		// taken back when a group that had scored no longer passes, and awarded when an unscored
		// group now passes. Any wrong connection clears allCorrect.
		if(io!=null)
		{
			if(ged.wrongObjectList.size()<=0)
			{
				if(ged.allCorrect)
				{
					if(allOrderCorrect==false)//如果第一次全對了，第二次全對了，但第二次順序不對，改原來的狀況
					{
						addScore(-ged.score,ged);
						ged.allCorrect=false;
					}
					
				}
				else
				{
                    if(allOrderCorrect)
                    {
                        addScore(ged.score,ged);
                        ged.allCorrect=true;
                    }
					
				}
			}
			else
			{
				ged.allCorrect=false;
			}
		}
		else{

			// After a removal, a group that had scored loses its score. An unscored group with no
			// wrong connections scores if the remaining connections pass the check. Removing the
			// last connection resets the group.
			if(ged.correctObjectList.size()>0)
			{
				if(ged.allCorrect)
				{
					addScore(-ged.score,ged);
					ged.allCorrect=false;
				}
				else 
				{
					if(ged.wrongObjectList.size()<=0){
						 if(allOrderCorrect)
	                        {
	                            addScore(ged.score,ged);
	                            ged.allCorrect=true;
	                        }
					}
				}
			}
			else//刪完歸零
			{
				if(ged.allCorrect)
					addScore(-ged.score,ged);
				ged.allCorrect=false;
			}
			
				
		}			 		
	}
	
	/**
	 * A touch-rectangle selection clears the wrong list and scores the group once if it holds any
	 * correct selection, or withdraws the score when it holds none. Any other object clears the
	 * correct list and subtracts ged.score whenever that list was non-empty.
	 */
	public static void calculateSingleChoiceExamScore(GroupExamData ged,InteractionObject io){
		if(io instanceof InteractiveTouchRectangleObject)
		{
			ged.wrongObjectList.clear();
			if(ged.correctObjectList.size() > 0)
			{
				if(!ged.allCorrect)
					addScore(ged.score,ged);
				ged.allCorrect=true;
			}
			else
			{
				if(ged.allCorrect)
					addScore(-ged.score,ged);
				ged.allCorrect=false;
			}			
		}
		else
		{			
			if(ged.correctObjectList.size() > 0)
			{
				addScore(-ged.score,ged);
				ged.allCorrect=false;
			}
			ged.correctObjectList.clear();			
		}
	}
	
	/**
	 * Scores a multiple-selection group using the same order check as calculateConnectScore. A
	 * touch-rectangle io follows the connection-added rules, and any other io follows the
	 * list-non-empty rules below.
	 */
	public static void calculateMultiScore(List<InteractionObject> ios,GroupExamData ged,InteractionObject io){

		boolean allOrderCorrect = false;
		
		if(ged.correctObjectList.size()==ged.correctRectIDList.size())
		{
			if(ged.isOrderEnabled){
				allOrderCorrect =false;
				
				for (int i = 0; i < ged.correctRectIDList.size(); i ++) {
					if(getInteractionObject(ios, ged.correctObjectList.get(i)).getOrderIndex() == i+1){
						allOrderCorrect=true;	
					}
					else {
						allOrderCorrect = false;
						break;
					}
				}
			}
			else{
				allOrderCorrect = true;
			}	
		}
		
		
		if(io instanceof InteractiveTouchRectangleObject)
		{
			if(ged.wrongObjectList.size()<=0)
			{
				if(ged.allCorrect)
				{
					if(allOrderCorrect==false)//如果第一次全對了，第二次全對了，但第二次順序不對，改原來的狀況
					{
						addScore(-ged.score,ged);
						ged.allCorrect=false;
					}
					
				}
				else
				{
                    if(allOrderCorrect)
                    {
                        addScore(ged.score,ged);
                        ged.allCorrect=true;
                    }
					
				}
			}
			else
			{
				ged.allCorrect=false;
			}
		}
		else
		{			
			if(ged.correctObjectList.size() > 0)
			{
				if(ged.allCorrect)
				{
					if(allOrderCorrect)
                    {
						addScore(-ged.score,ged);
						ged.allCorrect=false;
                    }
					
				}
				else 
				{
                    if(allOrderCorrect)
                    {
                        addScore(ged.score,ged);
                        ged.allCorrect=true;
                    }
					
					
				}
			}
			else//刪完歸零
			{
				if(ged.allCorrect)
					addScore(-ged.score,ged);
				ged.allCorrect=false;
			}
			
				
		}
	
		// When the group is complete, the listed object for each expected target is marked
		// correct; otherwise only the object just handled is marked incorrect.
		if(ged.allCorrect){
			for(int i=0;i<ged.correctRectIDList.size();i++){
				getInteractionObject(ios, ged.correctObjectList.get(i)).setCorrect(true);
			}
		}
		else{
			if(io instanceof InteractiveTouchRectangleObject)
				((InteractiveTouchRectangleObject)io).setCorrect(false);
			else
				io.setCorrect(false);
		}
	
	}
	
	/**
	 * Linear search by identifier that returns the first match, or null when no object has it.
	 */
	public static InteractionObject getInteractionObject(List<InteractionObject> ios, String identifier){

		for (int i = 0; i < ios.size(); i++) {
			if(ios.get(i).getIdentifier().equals(identifier))
				return ios.get(i);
		}
		
		return null;		 		
	}
	
	/**
	 * Returns the stored state for the group containing the identifier on this page, creating it
	 * with empty lists on first use, or null when the identifier is in no group. With GroupCount
	 * the key is the group identifier. Without it the key is the page index, so a page already
	 * mapped keeps one state object for all its groups.
	 */
	public static GroupExamData bindGroupList(int pageIndex,ArrayList<Object> g,String identifier){
		GroupExamData ged = findGroupList(pageIndex, g, identifier);
		if (ged != null) 
		{
		  if(allProcduresliceGroups.containsKey(""+pageIndex))
		  {
			  LinkedHashMap<String, GroupExamData> pageGroups = allProcduresliceGroups.get(""+pageIndex);
			  
			  if(getGroupCount()>0){
				  if(pageGroups.containsKey(""+ged.identifier))
                  {                     
					  return pageGroups.get(""+ged.identifier);
                  }
                  else
                  {
                	  ged.correctObjectList = new ArrayList<String>();
                      ged.wrongObjectList = new ArrayList<String>();
                      ged.objectConnectionHashMap = new HashMap<String, String[]>();                                     
                      ged.allCorrect=false;
                      pageGroups.put(""+ged.identifier, ged);
  					  allProcduresliceGroups.put(""+pageIndex, pageGroups);
				       
  					  return ged;
                  }
			  }
			  else
			  {
				  if(pageGroups.containsKey(""+pageIndex))
                  {                     
					  return pageGroups.get(""+pageIndex);
                  }
                  else
                  {
                	  ged.correctObjectList = new ArrayList<String>();
                      ged.wrongObjectList = new ArrayList<String>();
                      ged.objectConnectionHashMap = new HashMap<String, String[]>();                                     
                      ged.allCorrect=false;
                      pageGroups.put(""+pageIndex, ged);
  					  allProcduresliceGroups.put(""+pageIndex, pageGroups);
				       
  					  return ged;
                  }
			  }	
			 
		  }
		  else{
			  // The first visit to a page creates entries for all of its groups at once, so the
			  // map holds every group even before it is answered. The answered group goes under
			  // the key that later visits look up: its identifier, or the page index without
			  // GroupCount.
			  LinkedHashMap<String, GroupExamData> gp = new LinkedHashMap<String, GroupExamData>();
	

			  for(int i=0;i<g.size();i++){
				 HashMap<String, Object> group =  (HashMap<String, Object>)g.get(i);
				 if(ged.identifier.equals((String) group.get(GroupIdentifier)))
	                {
					  ged.correctObjectList = new ArrayList<String>();
                      ged.wrongObjectList = new ArrayList<String>();
                      ged.objectConnectionHashMap = new HashMap<String, String[]>();                                     
                      ged.allCorrect=false;
                      gp.put(getGroupCount()>0 ? ""+ged.identifier : ""+pageIndex, ged);
	                }
	                else
	                {
	                     GroupExamData ged2 = new GroupExamData();
	                             
	                     ged2.name = (String) group.get(GroupName);
	                     ged2.identifier = (String) group.get(GroupIdentifier);
	                     ged2.score = (int) Float.parseFloat((String) group.get(GroupScore));
	                     ged2.correctObjectList = new ArrayList<String>();
	                     ged2.wrongObjectList = new ArrayList<String>();
	                     ged2.objectConnectionHashMap = new HashMap<String, String[]>();
	                     
	                     ged2.allCorrect=false;
	                     gp.put(""+ged2.identifier, ged2);
	                }
				 
			  }
			  
			 
			  
			  allProcduresliceGroups.put(""+pageIndex, gp);
			  return ged;
		  }
		  
		 
			
		}
		else
		{			
			// An ungrouped identifier registers a zero-score placeholder under the page index when
			// the page has no map yet. The method still returns null;
			// generateGroupExamDataForNotGroup returns that placeholder.
			GroupExamData ged2 = new GroupExamData();
			
			ged2.name = "";
			ged2.identifier = ""+pageIndex;
			ged2.score = 0;
			ged2.correctObjectList = new ArrayList<String>();
            ged2.wrongObjectList = new ArrayList<String>();
            ged2.objectConnectionHashMap = new HashMap<String, String[]>();
            
            ged2.allCorrect=false;
			
			LinkedHashMap<String, GroupExamData> pageGroups = new LinkedHashMap<String, GroupExamData>();
			pageGroups.put(""+ged2.identifier, ged2);
			
			if(allProcduresliceGroups.containsKey(""+pageIndex)==false){			
				allProcduresliceGroups.put(""+pageIndex, pageGroups);				
			}
			else{
				pageGroups = allProcduresliceGroups.get(""+pageIndex);
				ged2 = pageGroups.get(""+pageIndex);
			}
			
			ged = null;
		}
		
		
		return ged;
		
	}

	/**
	 * Returns the page's state for objects outside any group: a new zero-score entry keyed by page
	 * index when the page has no map. Otherwise it returns whatever the existing map holds under
	 * that key, which is null when the map is keyed by group identifiers.
	 */
	public static GroupExamData generateGroupExamDataForNotGroup(int pageIndex){
		GroupExamData ged2 = new GroupExamData();
		
		ged2.name = "";
		ged2.identifier = ""+pageIndex;
		ged2.score = 0;
		ged2.correctObjectList = new ArrayList<String>();
        ged2.wrongObjectList = new ArrayList<String>();
        ged2.objectConnectionHashMap = new HashMap<String, String[]>();
        
        ged2.allCorrect=false;
		
		LinkedHashMap<String, GroupExamData> pageGroups = new LinkedHashMap<String, GroupExamData>();
		pageGroups.put(""+ged2.identifier, ged2);
		
		if(allProcduresliceGroups.containsKey(""+pageIndex)==false){			
			allProcduresliceGroups.put(""+pageIndex, pageGroups);				
		}
		else{
			pageGroups = allProcduresliceGroups.get(""+pageIndex);
			ged2 = pageGroups.get(""+pageIndex);
		}
		
		return ged2;
	}
	
	/**
	 * Builds a fresh GroupExamData with only the name, identifier and score of the group whose
	 * members include the identifier; bindGroupList creates the lists. The break leaves only the
	 * member loop, so the last matching group wins. Returns null when there are no groups or no
	 * match.
	 */
	public static GroupExamData findGroupList(int pageIndex,ArrayList<Object> g, String identifier){
		DebugMessage.functionLog(TAG, "findGroupList");
		if (g == null || g.size() == 0) {
			DebugMessage.informationLog(TAG, "findGroupList", "page: " + pageIndex +", 沒有題組");
			return null;
		}
		
		GroupExamData ged = null;
		
		 for(int i=0;i<g.size();i++){

			HashMap<String, Object> group =  (HashMap<String, Object>)g.get(i);
			
			List<HashMap<String, Object>> members = (List<HashMap<String, Object>>)group.get("groupList");
			
			for(int j=0;j<members.size();j++){
				
				HashMap<String, Object> member = members.get(j);
				
				if(member.get("Identifier").toString().equals(identifier))
				{
					ged = new GroupExamData();
					
					ged.name = (String) group.get(GroupName);
					ged.identifier = (String) group.get(GroupIdentifier);
					ged.score = (int) Float.parseFloat((String) group.get(GroupScore));					
					
					
					break;
				}
			}
        }
					
		return ged;		
	}
		
	/**找出同一題組內質詢物件ID的所有list**/
	public static ArrayList<String> findGroupArrayList(ArrayList<Object> g,String identifier){
		// Returns the identifiers of all members of the group containing the identifier, in member
		// order, with the last matching group winning. Returns null when the page has no groups.
		DebugMessage.functionLog(TAG, "findGroupArrayList");
		if (g == null || g.size() == 0) {
			DebugMessage.informationLog(TAG, "findGroupArrayList", "identifier: "+identifier+", 沒有題組");
			return null;
		}
		
		List<HashMap<String, Object>> foundMembers=null;
				
		for(int i=0;i<g.size();i++){

			HashMap<String, Object> group =  (HashMap<String, Object>)g.get(i);			
			List<HashMap<String, Object>> members = (List<HashMap<String, Object>>)group.get("groupList");
			
			for(int j=0;j<members.size();j++){
				
				HashMap<String, Object> member = members.get(j);
				if(member.get("Identifier").toString().equals(identifier))
				{	
					foundMembers = members;
					break;
				}
		}       
	}
		
		ArrayList<String> gal = new ArrayList<String>();
		
		// Throws NullPointerException when identifier is in no group, since foundMembers stays null.
		for(int j=0;j<foundMembers.size();j++){
			
			HashMap<String, Object> member = foundMembers.get(j);
			
			gal.add(member.get("Identifier").toString());			
			
		}       
		
		return gal;
		
	}
		
	
	/**
	 * Returns the raw member list of the last group containing the identifier, or null when there
	 * are no groups or no match.
	 */
	public static List<HashMap<String, Object>> findGroupList(ArrayList<Object> g,String identifier){
		if (g == null || g.size() == 0) {
			return null;
		}
		
		List<HashMap<String,Object>> foundMembers=null;
		
		 for(int i=0;i<g.size();i++){

			HashMap<String, Object> group =  (HashMap<String, Object>)g.get(i);			
			List<HashMap<String,Object>> members = (List<HashMap<String, Object>>)group.get("groupList");
			
			for(int j=0;j<members.size();j++){
				
				HashMap<String, Object> member = members.get(j);
				if(member.get("Identifier").toString().equals(identifier))
				{
					foundMembers = members;
					break;
				}
			}
       }	
		
		return foundMembers;
		
	}
	
	/**
	 * Stops the timer, zeroes the score and time counters, clears the exam flags, and empties and
	 * nulls the shared maps, so initial must run before the next exam uses them. groupCount,
	 * startDateTime and isEnterExamReviseMode keep their values. Drag, line and wrong-answer state
	 * is cleared only on the current page.
	 */
	public static void release() {
		if(timer!=null){
			timer.cancel();
			timer.purge();
		}
		if(task!=null)
			task.cancel();
		
		count=0;
		totalScore = 0;
		timeCount=0;
		isExam=false;
		isExamReviseMode=false;
		isUploadPlatform=false;
		
		if(allProcduresliceInteractionObjectList!=null)
		{
			allProcduresliceInteractionObjectList.clear();
			allProcduresliceInteractionObjectList=null;
		}
		
		if(allProcduresliceGroups!=null)
		{
			allProcduresliceGroups.clear();
			allProcduresliceGroups=null;
		}
		
		if(picLoc!=null)
		{
			picLoc.clear();
			picLoc=null;
		}
		
		if(revisedDataList!=null)
		{
			revisedDataList.clear();
			revisedDataList=null;
		}
		
		if(notGroupWrongList!=null)
		{
			notGroupWrongList.clear();
			notGroupWrongList=null;
		}		
		
		if(Main.controller!=null&&Main.controller.currentProcedureSlice()!=null){
			if(Main.controller.currentProcedureSlice().draggedObjectLocation!=null){
				Main.controller.currentProcedureSlice().draggedObjectLocation.clear();
				Main.controller.currentProcedureSlice().draggedObjectLocation=null;
			}
			if(Main.controller.currentProcedureSlice().draggedObjectInformation!=null){
				Main.controller.currentProcedureSlice().draggedObjectInformation.clear();
				Main.controller.currentProcedureSlice().draggedObjectInformation=null;
			}
			if(Main.controller.currentProcedureSlice().drawLineRelativeHashMap!=null){
				Main.controller.currentProcedureSlice().drawLineRelativeHashMap.clear();
				Main.controller.currentProcedureSlice().drawLineRelativeHashMap=null;
			}
			
			if(Main.controller.currentProcedureSlice().objectIDListWithWrongAnswer!=null){
				Main.controller.currentProcedureSlice().objectIDListWithWrongAnswer.clear();
				Main.controller.currentProcedureSlice().objectIDListWithWrongAnswer=null;
			}
		}
	}

	/**
	 * JSON entry for one review item; the constructor stores its values under the JSONObject keys
	 * groupName and pageIndex.
	 */
	public static class examTincanData extends JSONObject {
		
		public int pageIndex;
		public String groupName;
		
		public examTincanData(int pageIndex, String groupName) {
			try {				
				put("groupName", groupName);
				put("pageIndex", pageIndex);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	} 
}
