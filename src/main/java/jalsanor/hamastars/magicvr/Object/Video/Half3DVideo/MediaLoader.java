package jalsanor.hamastars.magicvr.Object.Video.Half3DVideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * Plays the stereo video of a scene (IsStereoVideo="Y") into the SceneRenderer: the video is
 * shown once both the GL scene is ready and the video is loaded, whichever comes last.
 */
public class MediaLoader {
    private static final String TAG = "MediaLoader";
    private final Context context;
    private SceneRenderer sceneRenderer = null;
    private MediaPlayer mediaPlayer = null;
    private Surface displaySurface = null;
    private boolean isVideoLoaded = false;
    private boolean isPaused = false;

    public MediaLoader(Context context) {
        this.context = context;
    }

    /** The GL scene exists; a loaded video starts showing. */
    public synchronized void onGlSceneReady(SceneRenderer sceneRenderer) {
        this.sceneRenderer = sceneRenderer;
        displayWhenReady();
    }

    /** Loads (and, once the scene is ready, plays in a loop) the video file. */
    public synchronized void loadVideo(String path) {
        destroy();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            isVideoLoaded = true;
            displayWhenReady();
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "loadVideo", "Exception: " + e.toString());
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            isVideoLoaded = false;
        }
    }

    private void displayWhenReady() {
        if (sceneRenderer == null || mediaPlayer == null || !isVideoLoaded || displaySurface != null) {
            return;
        }
        int width = Math.max(1, mediaPlayer.getVideoWidth());
        int height = Math.max(1, mediaPlayer.getVideoHeight());
        displaySurface = sceneRenderer.createDisplay(width, height);
        mediaPlayer.setSurface(displaySurface);
        if (!isPaused) {
            mediaPlayer.start();
        }
    }

    public synchronized boolean getIsVideoLoaded() {
        return isVideoLoaded;
    }

    public synchronized void pause() {
        isPaused = true;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public synchronized void resume() {
        isPaused = false;
        if (mediaPlayer != null && displaySurface != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /** Stops the video and goes back to its start. */
    public synchronized void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(0);
            isPaused = true;
        }
    }

    /** Releases the video; a new one can be loaded afterwards. */
    public synchronized void destroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (displaySurface != null) {
            displaySurface.release();
            displaySurface = null;
            if (sceneRenderer != null) {
                sceneRenderer.releaseDisplay();
            }
        }
        isVideoLoaded = false;
    }
}
