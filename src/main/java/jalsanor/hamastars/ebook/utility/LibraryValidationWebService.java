/*
 * Asks a remote web service whether a given app package may use this library, then acts on the
 * answer. doVerify makes the call on a new background thread and posts message 1 for an accepted
 * reply or 2 otherwise to handler. Handler runs on the Looper of the thread that built the object
 * and either records success in shared preferences and notifies verifyFinishHandler, or shows a
 * toast and closes the Activity.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;

public class LibraryValidationWebService {
	Context context;
	final String DEV="LibraryValidationWebService";
	public Handler verifyFinishHandler;
	public LibraryValidationWebService(Context context){
		this.context=context;
	}
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			// 1代表認證成功 ， 2代表認證失敗
			switch(msg.what){
				case 1:DebugMessage.informationLog(DEV, "handler", "verify success");
				SharedPreferences.Editor settings = context.getSharedPreferences(
						Config.sharedPreferenceName, Context.MODE_PRIVATE).edit();
				// Failure never writes this key, so it keeps whatever value an earlier run stored.
				settings.putString("VALIDATION", "true");
				// commit writes synchronously, so the flag is saved before verifyFinishHandler is
				// told with message 0.
				settings.commit();
				if(verifyFinishHandler!=null){
					verifyFinishHandler.sendEmptyMessage(0);
				}
					break;
				case 2:DebugMessage.informationLog(DEV, "handler", "verify failed");
				// The failure path casts context to Activity, so the constructor must receive an
				// Activity for this branch to finish it.
				new ToastMsg(context, "Library驗證失敗",
						30);
				((Activity) context).finish();
					break;
			}			
		}
	};
	public void doVerify(final String packageName){

		new Thread(new Runnable() {
			@Override
			public void run() {
				 WebService ws=new WebService(Config.VERIFY_URL+"webservice/LibraryValidation.asmx","Validation");
				 HashMap<String, Object> map=new HashMap<String , Object>();
				 // The device code sent depends only on the configured platform: tablet gives
				 // "apa", any other platform "aph".
				 if(Config.platForm==GlobalSetting.PlatForm.Tablet){
					 map.put("Device","apa");
				 }else{
					 map.put("Device","aph");
				 }
				 
				 map.put("AppID",packageName);
				 String isValidation=ws.getWebServiceReportString(map);
				 // Only "True", "true" or "1" count as success; a null reply or any other text,
				 // such as "false", sends message 2.
				 if(isValidation!=null&&(isValidation.equals("True")||
						 isValidation.equals("true")||isValidation.equals("1"))){
					 handler.sendEmptyMessage(1);
				 }else{
					 handler.sendEmptyMessage(2);					
				 }
			}
			}).start();

		
	}
	
}
