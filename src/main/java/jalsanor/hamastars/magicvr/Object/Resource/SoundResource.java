/*
 * Wraps an Android MediaPlayer as a scene node that plays one sound file from the project folder.
 * setFilePath hands the resolved path to the player, and it must be called before play. play
 * prepares and starts the player, or only resumes it after a pause. pause, stop and onCompletion
 * update a state field, and play reads that field to decide whether the player must be prepared
 * again. A real start and every stop fire trigger events keyed by this node's identifier through
 * TriggerEventBased.
 */
package jalsanor.hamastars.magicvr.Object.Resource;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * 聲音資源的封裝
 */
public class SoundResource  extends ModelNode implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "SoundResource";
    private MediaPlayer mediaPlayer = null;
    private String filePath = "";
    private boolean isLoop = false;
    private int volume = 50;
    private enum State {stopped, playing, pause, initialized, completed}
    /**
     * Tracked alongside the player so play can tell a paused player, which resumes with start
     * alone, from a fresh, stopped or completed one, which must be prepared first.
     */
    private State state = State.initialized;

    public SoundResource() {
        mediaPlayer = new MediaPlayer();
        // Registering this node as listener routes the natural end of playback to onCompletion.
        mediaPlayer.setOnCompletionListener(this);
    }
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        try {
            // Backslashes in the stored path become the platform separator, so "snd\\a.mp3" turns
            // into "snd/a.mp3" on Android, joined under GlobalData.projectPath; a failure is only
            // logged and filePath stays set.
            mediaPlayer.setDataSource(GlobalData.projectPath + File.separator + filePath.replace("\\", File.separator));
        } catch (IOException e) {
            DebugMessage.errorLog(TAG, "setFilePath", "IOException: " + e.toString());
        }
    }

    public void play(boolean isLoop, int vol) {
        // Clamped to 0..100 and later divided by 100 for MediaPlayer's 0..1 scale: 150 becomes 1.0
        // and -5 becomes 0.0.
        vol = Math.max(0, Math.min(100, vol));
        this.volume = vol;
        try {
            mediaPlayer.setLooping(isLoop);
            mediaPlayer.setVolume((float)volume / 100.0f, (float)volume / 100.0f);
            // When already playing, only the looping flag and volume change.
            if(!mediaPlayer.isPlaying()) {
                // A paused player is still prepared, so it resumes without prepare and without a
                // second SoundStart trigger.
                if(!state.equals(State.pause)) {
                    mediaPlayer.prepare();
                    TriggerEventBased.checkTriggerWithString("Event.Trigger.File.SoundStart", identifier);
                }
                mediaPlayer.start();
                state = State.playing;
            }
        } catch (Exception e) {
            // Any failure, such as prepare without a data source, is logged and leaves state
            // unchanged.
            DebugMessage.errorLog(TAG, "play", "Exception: " + e.toString());
        }
    }
    public void pause() {
        try {
            if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                state = State.pause;
            }
        } catch (Exception e) {
            DebugMessage.errorLog(TAG, "pause", "Exception: " + e.toString());
        }
    }
    public void stop() {
        try {
            if(mediaPlayer != null) {
                // The player is stopped only if it was started; from initialized or stopped only
                // the state and trigger change, and SoundFinish fires on every call, repeated ones
                // included.
                if(state.equals(State.pause) || state.equals(State.playing) || state.equals(State.completed)) {
                    mediaPlayer.stop();
                }
                state = State.stopped;
                TriggerEventBased.checkTriggerWithString("Event.Trigger.File.SoundFinish", identifier);
            }
        } catch (Exception e) {
            DebugMessage.errorLog(TAG, "stop", "Exception: " + e.toString());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A non-looping end is marked completed so stop() stops the player and fires SoundFinish,
        // and the next play prepares again.
        if(!mediaPlayer.isLooping()) {
            state = State.completed;
            stop();
        }
    }
}
