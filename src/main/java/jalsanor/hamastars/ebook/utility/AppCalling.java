/*
 * Opens another installed app by its package name, or sends the user to that package's store page
 * when the app is not installed. startApp first checks with the package manager whether the
 * package is installed. If it is, startApp fires the app's launch intent; if not, it opens a
 * market URI. A failed lookup counts as not installed and is logged.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 啟動其他 App，若未安裝則前往 Google Play
 */
public class AppCalling {
	
	
	@SuppressWarnings("unused")
	private static final String DEV = AppCalling.class.getSimpleName();
	
	/**
	 * 若存在，直接啟動其他 App , App不存在，則到 Google Market 載入
	 * 
	 * @param activity
	 * @param packname 目標 App 的 package 名稱
	 */
	public static void startApp(Activity activity, String packname)
	{
		if (isAppClientInstalled(activity, packname))//若存在，直接啟動連接該 App
		{
		    PackageManager pm = activity.getPackageManager();
		    Intent intent = pm.getLaunchIntentForPackage(packname);
		    // FLAG_ACTIVITY_NO_HISTORY keeps the launched activity out of the history stack once
		    // the user leaves it.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    activity.startActivity(intent);
		}
		else
		{
			//App 不存在，則到 Google Market 載入
			goToGooglePlay(activity, packname);
		}

		return;
	}

	private static void goToGooglePlay(Context context, String packname)
	{
		Uri uri = Uri.parse("market://details?id=" + packname); 
		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		// NEW_TASK is needed because this method takes a plain Context, which need not be an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(intent); 
		return;
	}

	private static boolean isAppClientInstalled(Context context, String packname)
	{
		try {
			// Only whether getPackageInfo throws matters here; the returned info is discarded.
			context.getPackageManager().getPackageInfo(packname, PackageManager.GET_ACTIVITIES); 
			
		} catch (PackageManager.NameNotFoundException e) {
			DebugMessage.errorLog(DEV, "isAppClientInstalled", "PackageManager.NameNotFoundException = " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
