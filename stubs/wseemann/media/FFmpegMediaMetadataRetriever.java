/*
 * Stub replacement for wseemann.media.FFmpegMediaMetadataRetriever (FFmpeg-based retriever, not
 * served on Maven). Only the members the app calls, handed on to the platform's
 * android.media.MediaMetadataRetriever.
 */
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class FFmpegMediaMetadataRetriever {
	public static final int OPTION_PREVIOUS_SYNC = MediaMetadataRetriever.OPTION_PREVIOUS_SYNC;
	public static final int OPTION_NEXT_SYNC = MediaMetadataRetriever.OPTION_NEXT_SYNC;
	public static final int OPTION_CLOSEST_SYNC = MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
	public static final int OPTION_CLOSEST = MediaMetadataRetriever.OPTION_CLOSEST;

	private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

	/** A local path is opened directly; a network URL (http/rtsp) goes through the header form. */
	public void setDataSource(String path) throws IllegalArgumentException {
		if (path == null) {
			throw new IllegalArgumentException("path is null");
		}
		if (path.contains("://") && !path.startsWith("file://")) {
			retriever.setDataSource(path, new HashMap<String, String>());
		} else {
			retriever.setDataSource(path.startsWith("file://") ? path.substring(7) : path);
		}
	}

	/** Frame at timeUs microseconds, chosen by option (OPTION_*). */
	public Bitmap getFrameAtTime(long timeUs, int option) {
		return retriever.getFrameAtTime(timeUs, option);
	}

	public Bitmap getFrameAtTime() {
		return retriever.getFrameAtTime();
	}

	public void release() {
		try {
			retriever.release();
		} catch (Exception e) {
			// the platform's release may throw IOException on newer APIs
		}
	}
}
