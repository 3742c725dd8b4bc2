// Stand-in for the Google VR SDK's spatial audio engine (com.google.vr:sdk-audio, not served).
// The app plays no sound through it; it keeps its paused/resumed state.
package com.google.vr.sdk.audio;

import android.content.Context;

public class GvrAudioEngine {
    public static abstract class RenderingMode {
        public static final int STEREO_PANNING = 0;
        public static final int BINAURAL_LOW_QUALITY = 1;
        public static final int BINAURAL_HIGH_QUALITY = 2;
    }

    private final Context context;
    private final int renderingMode;
    private boolean paused = false;

    public GvrAudioEngine(Context context, int renderingMode) {
        this.context = context;
        this.renderingMode = renderingMode;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getRenderingMode() {
        return renderingMode;
    }
}
