package jalsanor.hamastars.ebook.TinCan;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * A note record; object_name is the file extension of the note path and book_page is one-based.
 */
public class NoteJsonObject extends JSONObject {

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
	 * note file extension
	 * */
	private String object_name = "";
	/**
	 * 描述
	 * */
	private String object_description = "";
	/**
	 * note_type
	 * */
	private int note_type;
	/**
	 * result:start_Time
	 * */
	private String result_startTime = "";
	/**
	 * object:book_Pages
	 * */
	private int book_page;
	/**
	 * book_ID
	 * */
	private String book_ID = "";
	/**
	 * Platform
	 * */
	private String platform = "Android";
	/**
	 * 时间戳
	 * */
	private String timestamp = "";
	/**
	 * note_ID
	 * */
	private String note_ID = "";
	
	/**
	 * GMT time
	 * */
	private SimpleDateFormat time = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'Z'");

	/**
	 * new NoteJsonObject format with note type
	 **/	
	public NoteJsonObject(String identifier, String jsPath, int id, int playMode) {

		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		// note format is the file extension
		object_name = jsPath.substring(jsPath.lastIndexOf(".") + 1);
		
		// The full path is kept as the description, while object_name holds only its extension.
		object_description = jsPath;
		// the last src folder of book ID
		book_ID = Config.getTargetDirectoryPath().substring(
				Config.getTargetDirectoryPath().lastIndexOf("/") + 1);

		// If the path has no dot, lastIndexOf gives -1 and object_name becomes the whole path.
		try {
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			put("object_description", object_description);
			// Both time sources give the current instant; either way it is printed in GMT.
			put("result_startTime",time.format(Calendar.getInstance().getTime()));
			
			// The playMode argument is what goes out as note_type.
			put("note_type", playMode);
			put("book_page", id +1 );
			put("book_ID", book_ID);
			put("platform", platform);
			put("timestamp", time.format(new Date(System.currentTimeMillis())));

		} catch (JSONException e) {
			// A JSONException is only printed, leaving the object partly filled.
			e.printStackTrace();
		}
	}
	
	/**
	 * new NoteJsonObject format with note ID
	 **/	
	public NoteJsonObject(String text, String Ytext, int id, String noteID) {

		// Make the Time become GMT time
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		// note format is the file extension
		object_name = Ytext.substring(Ytext.lastIndexOf(".") + 1);
		
		// The description joins the path and the note text with one space, e.g. "a/b.txt hello".
		object_description = Ytext + " "+ text;
		// the last src folder of book ID
		book_ID = Config.getTargetDirectoryPath().substring(
				Config.getTargetDirectoryPath().lastIndexOf("/") + 1);

		// Each form writes only its own keys: note_ID appears here, note_type only in the other
		// constructor.
		try {
			put("actor_name", actor_name);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			put("object_description", object_description);
			put("result_startTime",time.format(new Date(System.currentTimeMillis())));
			
			put("note_ID", noteID);
			put("book_page", id +1 );
			put("book_ID", book_ID);
			put("platform", platform);
			put("timestamp", time.format(new Date(System.currentTimeMillis())));

		} catch (JSONException e) {
			// A JSONException is only printed, leaving the object partly filled.
			e.printStackTrace();
		}
	}
	
}
