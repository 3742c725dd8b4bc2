package jalsanor.hamastars.ebook.Youtube;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.youtube.YouTubeScopes;

import java.util.Collections;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * The Google account used for YouTube uploads. The chosen account name is kept in the app's
 * shared preferences; choosing one opens the system account picker, whose answer comes back to
 * Main.onActivityResult with request code 300.
 */
public class GoogleAccount {
	private static final String DEV = "GoogleAccount";
	/** Request code Main.onActivityResult waits for. */
	public static final int REQUEST_ACCOUNT_PICKER = 300;
	private static final String PREF_ACCOUNT_NAME = "googleAccountName";

	private static GoogleAccount self = null;
	public static String googleAccountName = null;
	public static GoogleAccountCredential googleCredential = null;

	private GoogleAccount() {
	}

	public static GoogleAccount getSelf() {
		if (self == null)
			self = new GoogleAccount();
		if (googleCredential == null && GlobalSetting.currentActivity != null) {
			googleCredential = GoogleAccountCredential.usingOAuth2(GlobalSetting.currentActivity,
					Collections.singleton(YouTubeScopes.YOUTUBE_UPLOAD));
			self.loadGoogleAccount();
		}
		return self;
	}

	/** Reads the saved account name, if any, into googleAccountName and the credential. */
	public void loadGoogleAccount() {
		Activity activity = GlobalSetting.currentActivity;
		if (activity == null)
			return;
		SharedPreferences sp = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		String name = sp.getString(PREF_ACCOUNT_NAME, null);
		if (name != null) {
			googleAccountName = name;
			if (googleCredential != null)
				googleCredential.setSelectedAccountName(name);
		}
	}

	public void saveGoogleAccount() {
		Activity activity = GlobalSetting.currentActivity;
		if (activity == null || googleAccountName == null)
			return;
		SharedPreferences sp = activity.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		sp.edit().putString(PREF_ACCOUNT_NAME, googleAccountName).commit();
		DebugMessage.informationLog(DEV, "saveGoogleAccount", googleAccountName);
	}

	/** Opens the account picker; the answer arrives in Main with REQUEST_ACCOUNT_PICKER. */
	public void chooseGoogleAccount() {
		Activity activity = GlobalSetting.currentActivity;
		if (activity == null || googleCredential == null)
			return;
		activity.startActivityForResult(googleCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
	}
}
