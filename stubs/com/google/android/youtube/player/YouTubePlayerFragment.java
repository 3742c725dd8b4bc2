// Stand-in for the YouTube Android Player API (not served): a plain fragment whose player
// keeps the loaded video id, the play state and the playing position (counted by the clock),
// and shows the video id in a black box instead of streaming. initialize() reports success
// on the main thread, as the real fragment does once it is ready.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private final StandInPlayer player = new StandInPlayer();
    private TextView screen;

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerFragment.this, player, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(getActivity());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        player.showState();
        return screen;
    }

    private class StandInPlayer implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private long startedAt;
        private int positionMillis;
        private OnFullscreenListener fullscreenListener;

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            this.videoId = videoId;
            positionMillis = timeMillis;
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            showState();
        }

        @Override
        public void play() {
            if (videoId != null && !playing) {
                playing = true;
                startedAt = SystemClock.uptimeMillis();
            }
            showState();
        }

        @Override
        public void pause() {
            positionMillis = getCurrentTimeMillis();
            playing = false;
            showState();
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (fullscreenListener != null)
                fullscreenListener.onFullscreen(fullscreen);
        }

        @Override
        public int getCurrentTimeMillis() {
            return playing ? positionMillis + (int) (SystemClock.uptimeMillis() - startedAt) : positionMillis;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        void showState() {
            if (screen != null)
                screen.setText(videoId == null ? "YouTube" : "YouTube " + videoId + (playing ? " \u25B6" : " \u275A\u275A"));
        }
    }
}
