package jalsanor.hamastars.ebook.Youtube;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

/**
 * Listener of the reader's shared YouTube player fragment: once the player is ready it becomes
 * Main.youtubePlayer, and its full-screen changes are kept in Main.isVideoFullScreen so that the
 * back key can leave full screen first.
 */
public class YoutubeEventFunction implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {
	private static final String DEV = "YoutubeEventFunction";

	public YoutubeEventFunction() {
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		DebugMessage.informationLog(DEV, "onInitializationSuccess", "wasRestored=" + wasRestored);
		Main.youtubePlayer = player;
		Main.isVideoFullScreen = false;
		player.setOnFullscreenListener(this);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		DebugMessage.errorLog(DEV, "onInitializationFailure", "result=" + result);
		Main.youtubePlayer = null;
	}

	@Override
	public void onFullscreen(boolean isFullscreen) {
		Main.isVideoFullScreen = isFullscreen;
	}
}
