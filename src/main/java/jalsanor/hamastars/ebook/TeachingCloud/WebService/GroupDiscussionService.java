/*
 * Wraps calls to the group discussion web service at one fixed address. Each public method builds
 * a parameter map and starts a new thread that shows a waiting message and calls one named service
 * method through a fresh WebService instance. It then posts a Message to the caller's Handler:
 * what is 1 with the returned string in obj on success, and 0 with no obj on failure. The waiting
 * message is dismissed on both paths. Methods differ in what counts as failure: some reject an
 * empty or Error reply, one rejects only Error, and two treat any reply that arrives without an
 * exception as success.
 */
package jalsanor.hamastars.ebook.TeachingCloud.WebService;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.utility.WebService;

public class GroupDiscussionService {

	private static final String TAG = "GroupDiscussionService";
	
	private static final String url = Config.HOST_URL + "webservice/GroupDiscussionService.asmx";
	/**
	 * Used only to show and hide the waiting message from the worker threads.
	 */
	private Context context = null;
	/**
	 * Not used by the calls; each call creates its own local WebService instance.
	 */
	private WebService webservice;	
	
	public GroupDiscussionService(Context con) {
		context = con;
	}
	
	public void getUserGroupDataByString(String UserID ,String teacherID ,final Handler resultHandler){
		
		// Raw HashMap filled on the calling thread; its two string entries are the service
		// parameters, under these exact keys.
		final HashMap finalDictionary = new HashMap();
		finalDictionary.put("UserID", UserID);
		finalDictionary.put("teacherID", teacherID);
		
		new Thread(new Runnable(){
			public void run(){	
				try{
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"), false);
					
					WebService webservice=new WebService(url, "GetUserGroupDataByTeacherIDByString"); //建立 WebService 物件
					
					Message message = new Message();
					String reportString = webservice.getWebServiceReportString(finalDictionary); //接收執行webservice中的方法執行後回傳的字串
					
					// A null reply would throw here and be reported through the catch as what 0;
					// an empty string and the literal Error are both treated as failure.
					if (reportString.equals("") || reportString.equals("Error")){
						DebugMessage.errorLog(TAG, "getUserGroupDataByString", "reportString: " + reportString);
						message.what = 0;
					} else{
						message.what = 1;
						message.obj = reportString; //將回傳值放到message的obj之中						
					}
					resultHandler.sendMessage(message);
				}catch (Exception ex){
					DebugMessage.errorLog(TAG, "getUserGroupDataByString", ex.toString());
					Message message = new Message();	
					message.what = 0;
					resultHandler.sendMessage(message);
				}
				// Outside the try, so the waiting message is hidden after the result message is
				// posted on both the success and failure paths.
				Utility.showWaitingMessage(context, 0, "", false);
			}		
		}).start();
	}
	
	public void TeacherUploadDiscussionPic(String UID, String PWD,
            String FileName, 
            byte[] Pic,
            Handler handler){
		// The picture is Base64 encoded on the calling thread before the request thread starts;
		// the two public overloads differ only in whether ClassID is sent.
		String PicString = Base64.encodeToString(Pic, Base64.DEFAULT);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UID", UID);
		map.put("PWD",PWD);
		map.put("FileName", FileName);
		map.put("Pic" , PicString);
		
		TeacherUploadDiscussionPic(map, handler);
	}	
	
	public void TeacherUploadDiscussionPic(String UID, String PWD,
            String FileName, 
            byte[] Pic,int ClassID,
            Handler handler){
		String PicString = Base64.encodeToString(Pic, Base64.DEFAULT);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UID", UID);
		map.put("PWD",PWD);
		map.put("FileName", FileName);
		map.put("Pic" , PicString);
		// The int is autoboxed to an Integer in the parameter map.
		map.put("ClassID", ClassID);
		
		TeacherUploadDiscussionPic(map, handler);
	}	
	
	/**
	 * Shared by the two public overloads. Any string returned by the service is posted as success,
	 * even an empty one or Error; only a thrown exception yields what 0.
	 */
	private void TeacherUploadDiscussionPic(final HashMap<String, Object> map ,
			final Handler resulthandler){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"), false);
					WebService webservice=new WebService(url ,"TeacherUploadDiscussionPic");
					String reportString = webservice.getWebServiceReportString(map);
					
					Message message = new Message();
					message.what = 1;
					message.obj = reportString;
					
					// On this path the waiting message is hidden before the result is posted,
					// while the catch path posts first and hides after.
					Utility.showWaitingMessage(context, 0, "", false);
					resulthandler.sendMessage(message);
					
				}catch(Exception ex){
		    		 Log.e("Qaservice", "Error: " + ex.toString());
		    		 Message message = new Message();	
		    		 message.what = 0;
		    		 resulthandler.sendMessage(message);
		    		 Utility.showWaitingMessage(context, 0, "", false);
		    	}	
			}
		}).start();
	}
	
	public void UploadGroupDiscussionPic(final String UID, 
			final String PWD,
			final String FileName,
			final String Leader,
			final String GroupID,
			final byte[] Pic, 			
			final Handler resultHandler){
		
		new Thread(new Runnable(){
			public void run(){	
				try{
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"), false);
					
					WebService webservice=new WebService(url, "UploadGroupDiscussionPic"); //建立 WebService 物件
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("UID", UID);
					map.put("PWD" , PWD);
					map.put("FileName", FileName);
					map.put("Leader", Leader);
					map.put("GroupID", GroupID);
					// Encoding happens inside the try on the worker thread, so a failure while
					// encoding is reported as what 0 rather than thrown to the caller.
					map.put("Pic", Base64.encodeToString(Pic, Base64.DEFAULT));
					
					Message message = new Message();
					String reportString = webservice.getWebServiceReportString(map); //接收執行webservice中的方法執行後回傳的字串
					
					if (reportString.equals("") || reportString.equals("Error")){					
						message.what = 0;
					} else{
						message.what = 1;
						message.obj = reportString; //將回傳值放到message的obj之中						
					}
					resultHandler.sendMessage(message);
				}catch (Exception ex){
					Message message = new Message();	
					message.what = 0;
					resultHandler.sendMessage(message);
				}
				Utility.showWaitingMessage(context, 0, "", false);
			}		
		}).start();
	}
	
	public void GetCurrentDiscussID(final String UID, 
			final String PWD,
			final String FileName,
			final int ClassID,
			final Handler resultHandler){
		
		new Thread(new Runnable(){
			public void run(){	
				try{
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"), false);
					
					WebService webservice=new WebService(url, "GetCurrentDiscussID"); //建立 WebService 物件
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("UID", UID);
					map.put("PWD" , PWD);
					map.put("FileName", FileName);
					map.put("ClassID", ClassID);
					
					String reportString = webservice.getWebServiceReportString(map); //接收執行webservice中的方法執行後回傳的字串
					
					// The reply content is not checked: any returned string is delivered as
					// success.
					Message message = new Message();					
					message.what = 1;
					message.obj = reportString; //將回傳值放到message的obj之中						
				
					Utility.showWaitingMessage(context, 0, "", false);
					resultHandler.sendMessage(message);
					
				}catch (Exception ex){
					 Log.e("Qaservice", "Error: " + ex.toString());
					 Message message = new Message();	
 		    		 message.what = 0;
 		    		 resultHandler.sendMessage(message);
 		    		 Utility.showWaitingMessage(context, 0, "", false);
				}				
			}		
		}).start();
	}
	
	public void GetCurrentDiscussDataByString(String UID ,String PWD ,String FileName ,int ClassID ,final Handler resultHandler){
		final HashMap finalDictionary = new HashMap();
		finalDictionary.put("UID", UID);
		finalDictionary.put("PWD", PWD);
		finalDictionary.put("FileName", FileName);
		finalDictionary.put("ClassID", ClassID);
		
		
		new Thread(new Runnable(){
			public void run(){	
				try{
					Utility.showWaitingMessage(context, 1, Utility.getString("onProcessing", "處理中"), false);
					
					WebService webservice=new WebService(url, "GetCurrentDiscussDataByString"); //建立 WebService 物件
					
					Message message = new Message();
					String reportString = webservice.getWebServiceReportString(finalDictionary); //接收執行webservice中的方法執行後回傳的字串
					
					// Only the literal Error is a failure here; an empty reply is delivered as
					// success with an empty obj.
					if (reportString.equals("Error")){
						Log.e(TAG, "Get Error ");
						message.what = 0;
						
						resultHandler.sendMessage(message);
						Utility.showWaitingMessage(context, 0, "", false);
					}else{
						message.what = 1;
						message.obj = reportString; //將回傳值放到message的obj之中						
						
						Utility.showWaitingMessage(context, 0, "", false);
						resultHandler.sendMessage(message);
					}
				}catch (Exception ex){
					 Log.e(TAG, "Error: " + ex.toString());
					 Message message = new Message();	
		    		 message.what = 0;
		    		 resultHandler.sendMessage(message);
		    		 Utility.showWaitingMessage(context, 0, "", false);
				}				
			}		
		}).start();		
	}
}
