/*
 * Builds quiz activity records as this JSONObject's own keys: actor, host, quiz title, quiz and
 * question IDs, book ID and page, and GMT times. In every overload the page number comes from
 * Main.controller.CurrentSlice and the book ID from the target directory path, both read at
 * construction, so they describe the page showing when the record is made. One overload takes an
 * action count and derives both IDs from the current slice. The other four take the IDs from the
 * caller and differ only in whether they add a user response and a start time supplied by the
 * caller.
 */
package jalsanor.hamastars.ebook.TinCan;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class QuizzeJsonObject extends JSONObject {

	/**
	 * name
	 * */
	private String actor_name = GlobalSetting.Account;
	/**
	 * type
	 * */
	private int actor_idType = 1;
	/**
	 * value
	 * */
	private String actor_idValue = GlobalSetting.EMail;
	/**
	 * id
	 * */
	private String object_id = Config.HOST_URL;
	/**
	 * quiz title
	 * */
	private String object_name = "Quiz title: ";
	/**
	 * 描述
	 * */
	private String object_description = "";
	/**
	 * quiz_ID
	 * */
	private String quiz_ID = "";
	/**
	 * question_ID
	 * */
	private String question_ID = "";
	/**
	 * book_ID
	 * */
	private String book_ID = "";
	/**
	 * platform
	 * */
	private String platform = "Android";
	/**
	 * quiz_type
	 * */
	private int object_quizType = 1;
	/**
	 * 时间戳
	 * */
	private String timestamp = "";
	/**
	 * time
	 * */
	private String result_startTime = "";
	/**
	 * user Response
	 * */
	private String user_response = "";
	/**
	 * Quiz interactionType
	 * */
	private int object_interactionType;
	/**
	 * result Action Types
	 * */
	private int result_actionTimes;
	/**
	 * object:book_Pages
	 * */
	private int book_page;
	
	/**
	 * GMT time
	 * */
	private SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	/***************************************************************************
	 * new QuizzeJsonObject format with action
	 * 
	 **************************************************************************/
	@SuppressWarnings("deprecation")
	public QuizzeJsonObject( String title, int actionTimes) {

		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Quiz Title
		object_name = object_name + title;
		// the last src folder of book ID
		book_ID = Config.getTargetDirectoryPath().substring(
				Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
		// CurrentSlice is zero-based and must be a valid index into ProcedureSliceList for the
		// lookup that follows. It is sent as book_page + 1, so slice 0 becomes page 1.
		book_page = Main.controller.CurrentSlice;
		// Page ID
		quiz_ID = Main.controller.ProcedureSliceList.get(book_page).sliceIdentifier;
		// With no IDs passed in, the quiz and the question share the current slice's identifier.
		question_ID = quiz_ID;

		try {
			// 寫入上面設定好的資料
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			// object_name is the fixed prefix followed by the title, so the title "Unit 3" gives
			// "Quiz title: Unit 3".
			put("object_name", object_name);
			// This overload sends the raw title as object_description and puts neither
			// object_quizType nor result_endTime.
			put("object_description", title);
			put("result_startTime",time.format(new Date(System.currentTimeMillis())));
			put("result_actionTimes", actionTimes);
			put("book_page", (book_page +1 ));
			put("book_ID", book_ID);
			put("quiz_ID", quiz_ID);
			put("question_ID", question_ID);
			put("platform", platform);
			put("timestamp", time.format(new Date(System.currentTimeMillis())));
		} catch (JSONException e) {
			// A JSONException is only printed. The keys put before the failure stay in the object,
			// which is still returned to the caller.
			e.printStackTrace();
		}
	}

	/***************************************************************************
	 * new QuizzeJsonObject format with interaction type
	 * 
	 **************************************************************************/
	@SuppressWarnings("deprecation")
	public QuizzeJsonObject( String title, int type, String quizID, String questionID) {

		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The title is used twice: unchanged as object_description and with the prefix as
		// object_name.
		object_description = title;
		// Quiz title
		object_name = object_name + title;
		// quiz ID
		quiz_ID = quizID;
		question_ID = questionID;
		
		book_ID = Config.getTargetDirectoryPath().substring(
				Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
		// CurrentSlice is read only for the page number. No slice lookup happens, so quizID and
		// questionID are sent exactly as passed.
		book_page = Main.controller.CurrentSlice;
		try {
			// 寫入上面設定好的資料
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			put("object_description", object_description);
			put("object_interactionType", type);
			put("result_startTime",time.format(new Date(System.currentTimeMillis())));
			// Start and end are both stamped now, so they match unless a second boundary passes
			// between the calls. This overload records a single instant, not a span.
			put("result_endTime",time.format(new Date(System.currentTimeMillis())));
			put("quiz_ID", quiz_ID);
			put("question_ID", question_ID);
			put("book_page", (book_page +1 ));
			put("book_ID", book_ID);
			// object_quizType is the field's fixed value 1 in this overload and the three after
			// it.
			put("object_quizType", object_quizType);
			put("platform", platform);
			put("timestamp", time.format(new Date(System.currentTimeMillis())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/***************************************************************************
	 * new QuizzeJsonObject format with interaction type and start time
	 * 
	 **************************************************************************/
	@SuppressWarnings("deprecation")
	public QuizzeJsonObject( String title, int type, String quizID, String questionID, String startTime) {

		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		object_description = title;
		// Quiz title
		object_name = object_name + title;
		// quiz ID
		quiz_ID = quizID;
		question_ID = questionID;
		
		book_ID = Config.getTargetDirectoryPath().substring(
				Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
		book_page = Main.controller.CurrentSlice;
		try {
			// 寫入上面設定好的資料
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			put("object_description", object_description);
			put("object_interactionType", type);
			// startTime is sent as given, so the record spans from the caller's start to now. It
			// matches the other timestamps only if the caller used the same
			// yyyy-MM-dd'T'HH:mm:ss'Z' GMT pattern.
			put("result_startTime", startTime);
			put("result_endTime",time.format(new Date(System.currentTimeMillis())));
			put("quiz_ID", quiz_ID);
			put("question_ID", question_ID);
			put("book_page", (book_page +1 ));
			put("book_ID", book_ID);
			put("object_quizType", object_quizType);
			put("platform", platform);
			put("timestamp", time.format(new Date(System.currentTimeMillis())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/***************************************************************************
	 * new QuizzeJsonObject format with user response
	 * 
	 **************************************************************************/
	@SuppressWarnings("deprecation")
	public QuizzeJsonObject( String title, int type, ArrayList<String> userData, String quizID, String questionID) {

		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		object_description = title;
		// Quiz title
		object_name = object_name + title;
		// quiz ID
		quiz_ID = quizID;
		question_ID = questionID;
		
		book_ID = Config.getTargetDirectoryPath().substring(
				Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
		// As in every overload here, the page is the slice current at construction, so a record
		// built after the reader has moved on is tagged with the new page.
		book_page = Main.controller.CurrentSlice;
		
		try {
			// 寫入上面設定好的資料
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			put("object_description", object_description);
			put("object_interactionType", type);
			// userData is wrapped in a JSONArray, so org.json sends the responses as a JSON array in list
			// order.
			put("user_response", new JSONArray(userData));
			// With no start time passed in, result_startTime and result_endTime are both stamped
			// now, so this response record carries no duration.
			put("result_startTime",time.format(new Date(System.currentTimeMillis())));
			put("result_endTime",time.format(new Date(System.currentTimeMillis())));
			put("quiz_ID", quiz_ID);
			put("question_ID", question_ID);
			put("book_page", (book_page +1 ));
			put("book_ID", book_ID);
			put("object_quizType", object_quizType);
			put("platform", platform);
			put("timestamp", time.format(new Date(System.currentTimeMillis())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/***************************************************************************
	 * new QuizzeJsonObject format with user response and start time
	 * 
	 **************************************************************************/
	@SuppressWarnings("deprecation")
	public QuizzeJsonObject( String title, int type, ArrayList<String> userData, String quizID, String questionID, String startTime) {

		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		object_description = title;
		// Quiz title
		object_name = object_name + title;
		// quiz ID
		quiz_ID = quizID;
		question_ID = questionID;
		
		book_ID = Config.getTargetDirectoryPath().substring(
				Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
		book_page = Main.controller.CurrentSlice;
		
		try {
			// 寫入上面設定好的資料
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			put("object_description", object_description);
			put("object_interactionType", type);
			// An empty userData list gives an empty JSON array.
			put("user_response", new JSONArray(userData));
			// The caller's start time is sent unchanged, and only the end time is stamped now.
			put("result_startTime", startTime);
			put("result_endTime",time.format(new Date(System.currentTimeMillis())));
			put("quiz_ID", quiz_ID);
			put("question_ID", question_ID);
			put("book_page", (book_page +1 ));
			put("book_ID", book_ID);
			put("object_quizType", object_quizType);
			put("platform", platform);
			put("timestamp", time.format(new Date(System.currentTimeMillis())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
