/*
 * Builds the login activity record as this JSONObject's own keys: the caller's login string as
 * actor_name, the current GlobalSetting e-mail, fixed object and platform values, and two GMT
 * timestamps.
 */
package jalsanor.hamastars.ebook.TinCan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class LoginJsonObject extends JSONObject {

	private String actor_name = "";
	private int actor_idType = 1;
	private String actor_idValue = "";
	private String object_id = Config.HOST_URL;
	private String object_name = "Mail";
	private String object_description = "一般登入";
	private String platform = "Android";
	private String result_time = "";
	private String timestamp = "";
	
	/**
	 * GMT time
	 * */
	private SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	public LoginJsonObject (String login_S) {

		time.setTimeZone(TimeZone.getTimeZone("GMT"));
		actor_idValue = GlobalSetting.EMail;
		try {
			// 寫入上面設定好的資料
			put("actor_name", login_S);
			put("actor_idType", actor_idType);
			put("actor_idValue", actor_idValue);
			put("object_id", object_id);
			put("object_name", object_name);
			put("object_description", object_description);
			put("platform", platform);
			put("result_time",time.format(new Date(System.currentTimeMillis())));
			put("timestamp", time.format(new Date(System.currentTimeMillis())));
		} catch (JSONException e) {
			// Unlike the book and quiz records, a failed put is logged through DebugMessage under
			// this tag rather than printed as a stack trace.
			DebugMessage.errorLog("LoginJsonNode", "Create JSONObject Error = ", e.toString());
		}
	}

}
