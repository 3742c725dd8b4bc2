/*
 * Encodes passwords according to Config.passwordEncodeMode. It also fetches the book AES key from
 * a web service on a background thread. The key is decoded with XCoder.XDecode, installed through
 * CipherInit.setCipherKey and saved under "cipherKey" in preferences.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.WebService;

public class CipherUtility {
	/**
	 * 加密password
	 */
	public static String getEncodePassword(String password) {
		// A null password throws here. The mode match ignores case, and an unknown mode returns
		// the password unchanged.
		if (password.equals(""))
			return password;

		if (Config.passwordEncodeMode.equalsIgnoreCase("MD5")) {
			password = MD5.md5(password);
		} else if (Config.passwordEncodeMode.equalsIgnoreCase("XEncode")) {
			password = XCoder.XEncode(password);
		}
		for (int i = 0; i < password.length(); i++) {
		}
		return password;
	}
	

	public void setAESKeyRunnable(final Handler progressHandler,
			final SharedPreferences settings) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends message 2 before the request and message 3 once the reply is handled. If
				// the URL or method is empty, neither message is sent.
				if (Config.GetBookAESKeyServiceURL.length() != 0
						&& Config.GetBookAESKeyServiceMethod.length() != 0) {
					// Get AES Key
					HashMap<String, Object> attachedSoapParams = new HashMap<String, Object>();
			    	attachedSoapParams.put("UID", "example_user");
			    	attachedSoapParams.put("PWD", getEncodePassword("YOUR_PASSWORD"));
		    		WebService webService = null;
		    		
			    	progressHandler.sendEmptyMessage(2);
					String result = "";
					// Any exception from the service is swallowed, which leaves result empty, so
					// message 3 is sent and the key is left unchanged.
					try {
						webService = new WebService(Config.GetBookAESKeyServiceURL, Config.GetBookAESKeyServiceMethod);
						result = webService.getWebServiceReportString(attachedSoapParams);
					} catch (Exception e) {
					}

					if (result.length() != 0 && !result.equalsIgnoreCase("Error")) {
						try {
							result = XCoder.XDecode(result); 
							SharedPreferences.Editor editor = settings.edit();
			    			CipherInit.setCipherKey(result);
			    			editor.putString("cipherKey", result);
			    			editor.commit();
							Log.i("CipherUtility", "getAESKeyRunnable success.");
						} catch (Exception e) {
							Log.e("CipherUtility", "getAESKeyRunnable failed.");
						} finally {
							progressHandler.sendEmptyMessage(3);
						}
					} else {
						progressHandler.sendEmptyMessage(3);
					}
				}
			}
		});
		thread.start();
	}
	
	
	

}
