/*
 * Builds the JSON body for a video event as a JSONObject subclass, so it can be passed straight to
 * TinCanUpLoader.upLoadRecode. The field initialisers read the actor account, e-mail and host URL
 * from GlobalSetting and Config when the object is created, and the constructor puts every key.
 */
package jalsanor.hamastars.ebook.TinCan;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class VideoJsonObject extends JSONObject{
	
	// a bucket of variables
	private String actor_name = GlobalSetting.Account;
	private int actor_idType = 1;
	private String actor_idValue = GlobalSetting.EMail;
	private String object_id = Config.HOST_URL;
	private String object_name = "";
	private String object_description = "";
	private String book_ID = "";
	private String timestamp = "";
	private String platform = "Android";
	private int book_page;
	private int video_totalTime;
	private int video_startTime;
	private SimpleDateFormat time = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss'Z'");
	
	
	/**
	 * Initial JSONObject for data format
	 * @param statue
	 */
	public VideoJsonObject(String statue, int totalTime, int startTime, int pageIndex){
		
		// The pattern appends a literal Z, so the formatter is switched to GMT to make that suffix
		// true.
		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		this.object_name = GlobalSetting.newBookName;
		
		this.object_description = "Video " + statue;
		
		// book_ID is the last path segment of the target directory: "/books/abc" gives "abc", and
		// a path with no slash gives the whole string, since lastIndexOf returns -1.
		this.book_ID = Config.getTargetDirectoryPath().substring(Config.getTargetDirectoryPath().lastIndexOf("/")+1);
		try {
			this.put("actor_name", this.actor_name);
			this.put("actor_idType", this.actor_idType);
			this.put("actor_idValue", this.actor_idValue);	
			this.put("object_id", this.object_id);
			this.put("object_name", this.object_name);
			// Converts the zero-based page index to a one-based page number, e.g. index 0 is sent
			// as 1.
			this.put("book_page", pageIndex+1);
			this.put("book_ID", this.book_ID);
			this.put("object_description", this.object_description);
			this.put("video_totalTime", totalTime);
			this.put("video_startTime", startTime);
			this.put("platform", this.platform);
			this.put("timestamp", time.format(new Date(System.currentTimeMillis())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
