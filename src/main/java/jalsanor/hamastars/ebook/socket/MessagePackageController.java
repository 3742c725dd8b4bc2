/*
 * Sends a MessagePackage to the service side as an app broadcast. The serialized frame goes into
 * the extra "MessagePackgaeByte" of an intent whose action is Config.PackageName plus
 * "SERVICE_RECEIVER".
 */
package jalsanor.hamastars.ebook.socket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

public class MessagePackageController {

	public static void sendMessageToServer(Context c,MessagePackage messagePackage){

		// A send made while Main is the current activity resets the confirm counter in
		// GlobalSetting before broadcasting.
		if(GlobalSetting.currentActivity instanceof Main) {
			GlobalSetting.bookStateRepeatlyConfirmCount = 0 ;
		}
		Intent i = new Intent(Config.PackageName+"SERVICE_RECEIVER");
		Bundle bundle = new Bundle();
		bundle.putByteArray("MessagePackgaeByte", messagePackage.ToBytes());
		i.putExtras(bundle);
		c.sendBroadcast(i);
	}
	
	/**
	 * Same broadcast, but with no counter reset and with a boolean extra "Extra" set to true,
	 * which the plain path never sets.
	 */
	public static void sendMessageToServerSpecialCase(Context c,MessagePackage messagePackage){
		Intent i = new Intent(Config.PackageName+"SERVICE_RECEIVER");
		Bundle bundle = new Bundle();
		bundle.putByteArray("MessagePackgaeByte", messagePackage.ToBytes());
		bundle.putBoolean("Extra", true);
		i.putExtras(bundle);
		c.sendBroadcast(i);
	}

}
