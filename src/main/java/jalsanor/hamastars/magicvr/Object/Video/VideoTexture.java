package jalsanor.hamastars.magicvr.Object.Video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.jme3.texture.Image;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;
import com.jme3.texture.image.ColorSpace;
import com.jme3.util.BufferUtils;

import java.nio.ByteBuffer;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * A video file shown as a jME texture: MediaPlayer plays it (sound and clock) and, while it plays,
 * the frame at the current position is copied into the texture about ten times a second on the
 * engine thread. Shared by VideoNode and EquirectangularVideo.
 */
public class VideoTexture implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "VideoTexture";
    private static final long FRAME_INTERVAL_MS = 100;

    /** Told when playback starts from the beginning and when it ends. */
    public interface Listener {
        void onVideoStart();

        void onVideoFinish();
    }

    private final String filePath;
    private MediaPlayer mediaPlayer = null;
    private MediaMetadataRetriever retriever = null;
    private Texture2D texture = null;
    private int videoWidth = 16;
    private int videoHeight = 9;
    private boolean isPrepared = false;
    private boolean isPlaying = false;
    private boolean isPaused = false;
    private boolean isReleased = false;
    private Thread frameThread = null;
    private Listener listener = null;

    public VideoTexture(String filePath) {
        this.filePath = filePath;
        Bitmap firstFrame = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                videoWidth = Integer.parseInt(width);
                videoHeight = Integer.parseInt(height);
            }
            firstFrame = retriever.getFrameAtTime(0);
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "VideoTexture", "Exception: " + e.toString());
        }
        Image image = firstFrame != null ? toImage(firstFrame)
                : new Image(Image.Format.RGBA8, 1, 1, BufferUtils.createByteBuffer(new byte[]{0, 0, 0, (byte) 255}), ColorSpace.sRGB);
        texture = new Texture2D(image);
        texture.setMinFilter(Texture.MinFilter.BilinearNoMipMaps);
        texture.setMagFilter(Texture.MagFilter.Bilinear);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Texture2D getTexture() {
        return texture;
    }

    /** Width / height of the video picture. */
    public float getAspectRatio() {
        return videoHeight > 0 ? (float) videoWidth / (float) videoHeight : 16f / 9f;
    }

    public boolean getIsPlaying() {
        return isPlaying;
    }

    /**
     * Plays (or resumes) the video.
     * @param isLoop repeat at the end
     * @param volume 0..100
     */
    public synchronized void play(boolean isLoop, int volume) {
        if (isReleased) {
            return;
        }
        volume = Math.max(0, Math.min(100, volume));
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setDataSource(filePath);
            }
            if (!isPrepared) {
                mediaPlayer.prepare();
                isPrepared = true;
            }
            mediaPlayer.setLooping(isLoop);
            mediaPlayer.setVolume(volume / 100f, volume / 100f);
            boolean isResuming = isPaused;
            mediaPlayer.start();
            isPlaying = true;
            isPaused = false;
            startFrameThread();
            if (!isResuming && listener != null) {
                listener.onVideoStart();
            }
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "play", "Exception: " + e.toString());
        }
    }

    public synchronized void pause() {
        try {
            if (mediaPlayer != null && isPlaying) {
                mediaPlayer.pause();
                isPlaying = false;
                isPaused = true;
            }
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "pause", "Exception: " + e.toString());
        }
    }

    /** Stops and rewinds; the next play starts from the beginning. */
    public synchronized void stop() {
        try {
            if (mediaPlayer != null && isPrepared) {
                boolean wasRunning = isPlaying || isPaused;
                mediaPlayer.stop();
                isPrepared = false;
                isPlaying = false;
                isPaused = false;
                if (wasRunning && listener != null) {
                    listener.onVideoFinish();
                }
            }
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "stop", "Exception: " + e.toString());
        }
    }

    public synchronized void release() {
        isPlaying = false;
        isReleased = true;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtility.errorLog(TAG, "release", "Exception: " + e.toString());
            }
            retriever = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!mp.isLooping()) {
            stop();
        }
    }

    private void startFrameThread() {
        if (frameThread != null && frameThread.isAlive()) {
            return;
        }
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isPlaying && !isReleased) {
                    copyCurrentFrame();
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "VideoTexture frames");
        frameThread.start();
    }

    private void copyCurrentFrame() {
        Bitmap frame = null;
        try {
            long positionUs;
            synchronized (this) {
                if (mediaPlayer == null || retriever == null) {
                    return;
                }
                positionUs = mediaPlayer.getCurrentPosition() * 1000L;
                frame = retriever.getFrameAtTime(positionUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "copyCurrentFrame", "Exception: " + e.toString());
        }
        if (frame == null || GlobalData.jmonkeyApp == null) {
            return;
        }
        final Image image = toImage(frame);
        frame.recycle();
        GlobalData.jmonkeyApp.enqueue(new Runnable() {
            @Override
            public void run() {
                texture.setImage(image);
            }
        });
    }

    /** An RGBA8 image of the bitmap, bottom row first as jME expects. */
    public static Image toImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer data = BufferUtils.createByteBuffer(width * height * 4);
        for (int y = height - 1; y >= 0; y--) {
            for (int x = 0; x < width; x++) {
                int argb = pixels[y * width + x];
                data.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
        data.flip();
        return new Image(Image.Format.RGBA8, width, height, data, ColorSpace.sRGB);
    }
}
