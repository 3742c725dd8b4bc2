/*
 * Builds one book-reading activity record per instance and stores it as this object's own
 * key/value pairs, since the class extends JSONObject. The constructors read shared global state
 * when the instance is made: account, e-mail, book name and purpose from GlobalSetting, the host
 * URL and book folder from Config, and page data from Main.controller.ProcedureSliceList. They
 * differ only in which extra fields they add: read action, media, whole-book totals, operating ID,
 * or practice-exam results. Timestamps are formatted in GMT with a literal trailing Z, so each
 * constructor sets the formatter's time zone before any format call.
 */
package jalsanor.hamastars.ebook.TinCan;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class BooksJsonObject extends JSONObject {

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
	 * book name
	 * */
	private String object_name = GlobalSetting.newBookName;
	/**
	 * 描述
	 * */
	private String object_description = GlobalSetting.newBookPurpose;
	/**
	 * object:book_Pages
	 * */
	private int book_page;
	/**
	 * result:start_Time
	 * */
	private String result_startTime = "";
	/**
	 * 时间戳
	 * */
	private String timestamp = "";
	/**
	 * Title
	 * */
	private String page_title = "";
	
	/**
	 * book_ID
	 * */
	private String book_ID = "";
	/**
	 * book_totalPages
	 * */
	private int object_totalPages;
	/**
	 * book_page_ID
	 * */
	private String page_ID = "";
	/**
	 * Type
	 * */
	private int media_type;
	/**
	 * Media_ID
	 * */
	private String media_ID = "";
	/**
	 * class_ID
	 * */
	private String class_ID = "";
	/**
	 * Operating Types
	 * */
	private int result_readAction = 0;
	/**
	 * Operating ID
	 * */
	private String operating_ID;
	/**
	 * platform
	 * */
	private String platform = "Android";
	
	/**
	 * GMT time
	 * */
	private SimpleDateFormat time = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'Z'");

	/***************************************************************************
	 * new BooksJsonObject format
	 * 
	 **************************************************************************/
	@SuppressWarnings("deprecation")
	public BooksJsonObject(int i) {

		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		// the last src folder of book ID
		book_ID = Config.getTargetDirectoryPath().substring(
				Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
		// Import class ID
		class_ID = String.valueOf(GlobalSetting.teachingCloudClassID);
		// Page ID
		page_ID = Main.controller.ProcedureSliceList.get(i).sliceIdentifier;
		// 總頁數
		object_totalPages = Main.controller.ProcedureSliceList.size();

		// Here i is a zero-based index into ProcedureSliceList. The slice at i supplies the page
		// ID and title, and the list size is sent as the total page count.
		page_title = Main.controller.ProcedureSliceList.get(i).Description;
		try {
			// 寫入上面設定好的資料
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			// The page number that is sent is one-based: i = 0 gives book_page 1, and in a
			// 12-slice list the last index, i = 11, gives 12.
			put("book_page", i + 1);
			put("result_startTime",
					time.format(new Date(System.currentTimeMillis())));
			put("book_ID", book_ID);
			put("page_ID", page_ID);
			put("object_totalPages", object_totalPages);
			put("object_description", object_description);
			put("page_title", page_title);
			put("class_ID", class_ID);
			put("platform", platform);
			// result_startTime and timestamp each read System.currentTimeMillis separately, so
			// they can differ by a second if a second boundary falls between the two puts.
			put("timestamp", time.format(new Date(System.currentTimeMillis())));
		} catch (JSONException e) {
			// A JSONException is only printed. The object keeps the keys put before the failing
			// put, and the caller still gets the instance.
			e.printStackTrace();
		}
	}

	/***************************************************************************
	 * new BooksJsonObject format with read action
	 * 
	 **************************************************************************/
	@SuppressWarnings("deprecation")
	public BooksJsonObject(int i, int readAction) {

		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		// readAction is sent as result_readAction. The one-argument constructor never writes that
		// key, even though the field defaults to 0.
		result_readAction = readAction;

		// book_ID is the text after the last slash of the target directory path, so
		// "/sdcard/books/B102" gives "B102". A path with no slash has lastIndexOf -1, so the whole
		// path is used, and a trailing slash gives an empty ID.
		book_ID = Config.getTargetDirectoryPath().substring(
				Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
		// Import class ID
		class_ID = String.valueOf(GlobalSetting.teachingCloudClassID);
		// Page ID
		page_ID = Main.controller.ProcedureSliceList.get(i).sliceIdentifier;
		// 總頁數
		object_totalPages = Main.controller.ProcedureSliceList.size();

		page_title = Main.controller.ProcedureSliceList.get(i).Description;

		try {
			// 寫入上面設定好的資料
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			put("book_page", i + 1);
			put("result_startTime",
					time.format(new Date(System.currentTimeMillis())));
			put("book_ID", book_ID);
			put("page_ID", page_ID);
			put("object_totalPages", object_totalPages);
			put("object_description", object_description);
			put("result_readAction", result_readAction);
			put("page_title", page_title);
			put("class_ID", class_ID);
			put("platform", platform);
			put("timestamp", time.format(new Date(System.currentTimeMillis())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/***************************************************************************
	 * new BooksJsonObject format for Media
	 * 
	 **************************************************************************/
	@SuppressWarnings("deprecation")
	public BooksJsonObject(int i, int mediaType, String MediaID) {

		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));

		// the last src folder of book ID
		book_ID = Config.getTargetDirectoryPath().substring(
				Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
		// Import class ID
		class_ID = String.valueOf(GlobalSetting.teachingCloudClassID);
		// Page ID
		page_ID = Main.controller.ProcedureSliceList.get(i).sliceIdentifier;
		// 總頁數
		object_totalPages = Main.controller.ProcedureSliceList.size();

		try {
			// 寫入上面設定好的資料
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			put("object_description", object_description);
			put("book_page", i + 1);
			put("result_startTime",time.format(new Date(System.currentTimeMillis())));
			put("book_ID", book_ID);
			put("page_ID", page_ID);
			put("object_totalPages", object_totalPages);
			// Unlike the page constructors, this one sends no page_title. The media type and ID
			// come straight from the arguments.
			put("media_type", mediaType);
			put("media_ID", MediaID);
			put("class_ID", class_ID);
			put("platform", platform);
			put("timestamp", time.format(new Date(System.currentTimeMillis())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***************************************************************************
	 * new BooksJsonObject format for a whole book
	 * 
	 **************************************************************************/
	public BooksJsonObject(int totalPage_S, String bookID_S) {

		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));

		// Import class ID
		class_ID = String.valueOf(GlobalSetting.teachingCloudClassID);

		try {
			// 寫入上面設定好的資料
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			put("result_startTime",time.format(new Date(System.currentTimeMillis())));
			// This overload does not read ProcedureSliceList or the target directory. The book ID
			// and page count come from the arguments, and no book_page or page_ID is sent.
			put("book_ID", bookID_S);
			put("object_totalPages", totalPage_S);
			put("object_description", object_description);
			put("class_ID", class_ID);
			put("platform", platform);
			put("timestamp", time.format(new Date(System.currentTimeMillis())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/***************************************************************************
	 * new BooksJsonObject format with operating ID
	 * 
	 **************************************************************************/
	@SuppressWarnings("deprecation")
	public BooksJsonObject(String ID, int i) {

		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/") + 1);
		// Import class ID
		class_ID = String.valueOf(GlobalSetting.teachingCloudClassID);
		page_ID = Main.controller.ProcedureSliceList.get(i).sliceIdentifier;
		// 總頁數
		object_totalPages = Main.controller.ProcedureSliceList.size();

		page_title = Main.controller.ProcedureSliceList.get(i).Description;
		
		try {
			// 寫入上面設定好的資料
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			put("book_page", i + 1);
			put("result_startTime",time.format(new Date(System.currentTimeMillis())));
			put("book_ID", book_ID);
			put("page_ID", page_ID);
			put("object_totalPages", object_totalPages);
			put("object_description", object_description);
			put("page_title", page_title);
			put("class_ID", class_ID);
			// ID is sent as operating_ID. Because both (String, int) and (int, String) overloads
			// exist, the order of the arguments decides whether this record or the whole-book
			// record is built.
			put("operating_ID",ID);
			put("platform", platform);
			put("timestamp", time.format(new Date(System.currentTimeMillis())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
}
	
	/***************************************************************************
	 * new BooksJsonObject format for Practice Exam
	 * 
	 **************************************************************************/
	public BooksJsonObject(String startPEtime_S,String endPEtime_S,int score_I,int totalScore_I,int totalPage,List errorList_S){
		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			// object_description is sent empty here, not the book purpose held in the field.
			put("object_description", "");
			put("timestamp", time.format(new Date(System.currentTimeMillis())));
			put("platform", platform);
			
			// The exam start and end times are the caller's strings, sent without formatting, so
			// their layout is whatever the caller built.
			put("examStartTime",startPEtime_S);
			put("examEndTime",endPEtime_S);
			// score, totalScore and totalPages are sent exactly as given, with nothing tying score
			// to totalScore.
			put("score",score_I);
			put("totalScore",totalScore_I);
			put("totalPages",totalPage);
			// errorList_S is copied into a JSONArray so it is sent as a JSON array.
			put("errorList",new JSONArray(errorList_S));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
