// Stand-in for the Google VR SDK's GvrView (not served): a FrameLayout that, once resumed, runs
// its StereoRenderer on a frame thread the way the SDK's GL thread does (surface created and
// changed once, then per frame: new frame, left eye, right eye, finish), without a GL surface.
package com.google.vr.sdk.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;

public class GvrView extends FrameLayout {

    /** Callbacks of the stereo renderer, called on the frame thread. */
    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private static final long FRAME_TIME_MS = 16;

    private StereoRenderer renderer;
    private int[] eglConfig = null;
    private boolean transitionViewEnabled = true;
    private boolean asyncReprojectionEnabled = false;
    private Runnable cardboardTriggerListener;

    private Thread frameThread;
    private final Object lock = new Object();
    private boolean paused = true;
    private boolean exit = false;

    public GvrView(Context context) {
        super(context);
    }

    public GvrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
        eglConfig = new int[]{red, green, blue, alpha, depth, stencil};
    }

    public int[] getEGLConfig() {
        return eglConfig;
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
    }

    public void setTransitionViewEnabled(boolean enabled) {
        this.transitionViewEnabled = enabled;
    }

    public boolean getTransitionViewEnabled() {
        return transitionViewEnabled;
    }

    /**
     * Asynchronous reprojection needs the VR compositor of a Daydream device; there is none
     * here, so it stays off and false is returned.
     */
    public boolean setAsyncReprojectionEnabled(boolean enabled) {
        asyncReprojectionEnabled = false;
        return asyncReprojectionEnabled;
    }

    void setCardboardTriggerListener(Runnable listener) {
        this.cardboardTriggerListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && cardboardTriggerListener != null) {
            cardboardTriggerListener.run();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Starts (first time) or resumes the frames. */
    public void onResume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
            if (frameThread == null && renderer != null) {
                exit = false;
                frameThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runFrames();
                    }
                }, "GvrView frames");
                frameThread.start();
            }
        }
    }

    /** Holds the frames until onResume. */
    public void onPause() {
        synchronized (lock) {
            paused = true;
        }
    }

    /** Ends the frames; the renderer gets onRendererShutdown on the frame thread. */
    public void shutdown() {
        Thread thread;
        synchronized (lock) {
            exit = true;
            lock.notifyAll();
            thread = frameThread;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void runFrames() {
        final StereoRenderer r = renderer;
        r.onSurfaceCreated(null);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        r.onSurfaceChanged(width, height);
        Viewport viewport = new Viewport();
        viewport.setViewport(0, 0, width, height);
        Eye left = new Eye(Eye.Type.LEFT, width / 2, height);
        Eye right = new Eye(Eye.Type.RIGHT, width / 2, height);
        HeadTransform headTransform = new HeadTransform();
        try {
            while (true) {
                synchronized (lock) {
                    while (paused && !exit) {
                        lock.wait();
                    }
                    if (exit) {
                        break;
                    }
                }
                long start = System.currentTimeMillis();
                r.onNewFrame(headTransform);
                r.onDrawEye(left);
                r.onDrawEye(right);
                r.onFinishFrame(viewport);
                long rest = FRAME_TIME_MS - (System.currentTimeMillis() - start);
                if (rest > 0) {
                    Thread.sleep(rest);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            r.onRendererShutdown();
            synchronized (lock) {
                frameThread = null;
            }
        }
    }
}
