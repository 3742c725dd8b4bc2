/*
 * Sends TinCan learning records to the server and keeps failed ones in a local database. Each
 * upload method posts a JSON body to the xAPI.aspx page under Config.HOST_URL on its own new
 * thread. When the reply is not exactly "success", or an IOException occurs, queueRecord hands the
 * action and body to the insertData Handler, which writes a row through TinCanDataOperator.insert
 * on the thread that built this uploader. The constructor must therefore run on a thread with a
 * Looper, and it creates the open helper before any record can be queued.
 */
package jalsanor.hamastars.ebook.TinCan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Locale;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.TinCan.DataBase.TinCanData;
import jalsanor.hamastars.ebook.TinCan.DataBase.TinCanDataOpenHelper;
import jalsanor.hamastars.ebook.TinCan.DataBase.TinCanDataOperator;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class TinCanUpLoader {

	private final String
		dataBaseName = "TinCan";
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the constructing thread's
	 * Looper, and database inserts run there rather than on the upload threads.
	 */
	private Handler
		insertData;
	
	public TinCanDataOpenHelper
		tinCanDataOpenHelper = null;
	
	public TinCanUpLoader(Context context)
	{
		insertData = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String action = msg.getData().getString("Action"), 
					   content = msg.getData().getString("Content");
				
				final TinCanData data = new TinCanData(action, content);
				
				TinCanDataOperator.insert(tinCanDataOpenHelper, data);
			}
		};
		
		if(tinCanDataOpenHelper == null)
		{
			tinCanDataOpenHelper = new TinCanDataOpenHelper(
					context, dataBaseName);		
			
			// Opening the database once here runs onCreate on first use, so the TinCan table
			// exists before any insert, and it sets the database locale.
			SQLiteDatabase db = tinCanDataOpenHelper.getWritableDatabase();
			db.setLocale(Locale.TAIWAN);
			db.close();
		}
	}
	
	/**
	 * 上傳測驗紀錄
	 * @param action
	 * @param jsonString
	 */
	public void uploadExamRecord(final String action, final String jsonString)
	{
		// Runs on a new thread per call, so several uploads may be in flight at once and the
		// caller never waits for the network.
		Thread upLoadRecodeThread = new Thread(new Runnable()
		{
			public void run()
			{
				String upLoadUrl = Config.HOST_URL + "xAPI.aspx?action=" + action;
				
				try
				{
					DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode", "upLoadUrl = " + upLoadUrl);
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(upLoadUrl);
					
					StringEntity se = new StringEntity(jsonString, "UTF-8");
					se.setContentType("application/json;charset=UTF-8");
					
					DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode", "TinCan infomation = " + jsonString);
					
					httpPost.setEntity(se);
					httpPost.setHeader("Content-Type",
							"application/x-www-form-urlencoded; charset=utf-8");
					
					String
						uploadFeedback = "";
					
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					
					// BasicResponseHandler throws an IOException for status codes of 300 and
					// above, so such replies are logged and queued in the catch block below.
					uploadFeedback = httpClient.execute(httpPost, responseHandler).toString();
					
					// Only a body that equals "success" exactly counts as delivered; any other
					// text, including an empty body, is stored in the database through
					// queueRecord.
					if(uploadFeedback.equals("success"))
						DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode", "TinCan 『" + action + "』 upload SUCCESS!!");
					else
					{
						DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode", "TinCan 『" + action + "』 upload UNSUCCESS!!");
						
						//若無成功上傳加入需短期儲存中此筆資料至DB
						queueRecord(action, jsonString);
					}
				}
				catch (MalformedURLException ex)
				{
					// MalformedURLException is an IOException subclass caught first, so a bad URL
					// is logged but not queued, unlike the other I/O failures below.
					DebugMessage.errorLog("TinCanUpLoader", "upLoadRecode", ex.toString());
				}
				catch (IOException e)
				{
					DebugMessage.errorLog("TinCanUpLoader", "upLoadRecode", e.toString());
					queueRecord(action, jsonString);
				}
			}
		});
		
		upLoadRecodeThread.start();
	}
	
	
	/**
	 * Same flow as uploadExamRecord, but the body is the JSONObject's string form, which is also
	 * what gets queued on failure.
	 */
	public void upLoadRecode(final String action, final JSONObject json)
	{
		Thread upLoadRecodeThread = new Thread(new Runnable()
		{
			public void run()
			{
				String upLoadUrl = Config.HOST_URL + "xAPI.aspx?action=" + action;
				
				try
				{
					DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode", "upLoadUrl = " + upLoadUrl);
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(upLoadUrl);
					StringEntity se = new StringEntity(json.toString(), "UTF-8");
					
					se.setContentType("application/json;charset=UTF-8");
					
					DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode", "TinCan infomation = " + json.toString());
					
					httpPost.setEntity(se);
					httpPost.setHeader("Content-Type",
							"application/x-www-form-urlencoded; charset=utf-8");
					
					String
						uploadFeedback = "";
					
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					
					uploadFeedback = httpClient.execute(httpPost, responseHandler).toString();
					
					if(uploadFeedback.equals("success"))
						DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode", "TinCan 『" + action + "』 upload SUCCESS!!");
					else
					{
						DebugMessage.informationLog("TinCanUpLoader", "upLoadRecode", "TinCan 『" + action + "』 upload UNSUCCESS!!");
						
						//若無成功上傳加入需短期儲存中此筆資料至DB
						queueRecord(action, json.toString());
					}
				}
				catch (MalformedURLException ex)
				{
					DebugMessage.errorLog("TinCanUpLoader", "upLoadRecode", ex.toString());
				}
				catch (IOException e)
				{
					DebugMessage.errorLog("TinCanUpLoader", "upLoadRecode", e.toString());
					queueRecord(action, json.toString());
				}
			}
		});
		upLoadRecodeThread.start();
	}
	
	/**
	 * Queues only when GlobalSetting.Account is neither empty nor a single space, so records made
	 * without an account are dropped. The Message carries Action and Content in a Bundle under the
	 * same keys that handleMessage reads back.
	 */
	private void queueRecord(String action, String content)
	{
		if(!GlobalSetting.Account.equals("") && 
				!GlobalSetting.Account.equals(" "))
		{
			Message addData = new Message();
			Bundle bundle = new Bundle();
			
			bundle.putString("Action", action);
			bundle.putString("Content", content);
			
			addData.setData(bundle);
			
			insertData.sendMessage(addData);
		}
	}
}
