package jalsanor.hamastars.ebook.Youtube;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.InputStream;
import java.util.Arrays;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * Uploads a recorded video to the chosen Google account's YouTube channel through the YouTube
 * Data API. Without an account the picker is opened first (Main resumes the upload from its
 * answer); when Google asks for consent, its screen is opened and a "RequestAuth" broadcast
 * makes Main ask for the account again.
 */
public class UploadVideoToYoutube {
	private static final String DEV = "UploadVideoToYoutube";
	private static UploadVideoToYoutube self = null;

	private UploadVideoToYoutube() {
	}

	public static UploadVideoToYoutube getSelf() {
		if (self == null)
			self = new UploadVideoToYoutube();
		return self;
	}

	/** Uploads at once when an account is known, otherwise asks for one first. */
	public void prepareForVideoUploading(Uri videoUri, String title, String description) {
		GoogleAccount account = GoogleAccount.getSelf();
		if (GoogleAccount.googleAccountName == null) {
			account.chooseGoogleAccount();
		} else {
			startUploadingVideoToYoutube(videoUri, title, description);
		}
	}

	public void startUploadingVideoToYoutube(final Uri videoUri, final String title, final String description) {
		final Activity activity = GlobalSetting.currentActivity;
		if (activity == null || videoUri == null || GoogleAccount.googleCredential == null)
			return;
		Utility.showWaitingMessage(activity, 1, "", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String message;
				try {
					YouTube youtube = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
							GoogleAccount.googleCredential).setApplicationName(activity.getPackageName()).setRootUrl(Config.HOST_URL).build();

					VideoSnippet snippet = new VideoSnippet();
					snippet.setTitle(title);
					snippet.setDescription(description);
					VideoStatus status = new VideoStatus();
					status.setPrivacyStatus("unlisted");
					Video video = new Video();
					video.setSnippet(snippet);
					video.setStatus(status);

					InputStream in = activity.getContentResolver().openInputStream(videoUri);
					InputStreamContent content = new InputStreamContent("video/*", in);
					Video uploaded = youtube.videos().insert(Arrays.asList("snippet", "status"), video, content).execute();
					in.close();
					DebugMessage.informationLog(DEV, "startUploadingVideoToYoutube", "uploaded id=" + uploaded.getId());
					message = Utility.getString("uploadSuccess", "上傳成功");
				} catch (final UserRecoverableAuthIOException e) {
					// Google needs the user's consent: show it, then ask Main to choose the account again.
					activity.startActivity(e.getIntent());
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("RequestAuth"));
					message = null;
				} catch (Exception e) {
					DebugMessage.errorLog(DEV, "startUploadingVideoToYoutube", e.toString());
					message = Utility.getString("uploadFail", "上傳失敗");
				}
				Utility.showWaitingMessage(activity, 0, "", false);
				final String toast = message;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (toast != null) {
							Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
							if (Main.controller != null && Main.controller.youtubeUploadInputView != null)
								Main.controller.youtubeUploadInputView.close();
						}
					}
				});
			}
		}).start();
	}
}
