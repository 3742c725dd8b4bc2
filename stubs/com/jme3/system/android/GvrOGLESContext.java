// Stand-in for the jME context of a GVR harness (jme3-android + GVR, not served). The GvrView's
// frame thread drives it: surface created -> application initialize (simpleInitApp), each new
// frame -> one application update (simpleUpdate, app states, scene graph), surface changed ->
// reshape, renderer shutdown or destroy -> application destroy. Rendering goes to jME's null
// renderer, since there is no GL surface.
package com.jme3.system.android;

import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;

import javax.microedition.khronos.egl.EGLConfig;

public class GvrOGLESContext extends OGLESContext implements GvrView.StereoRenderer {
    private final float[] headRotation = {0f, 0f, 0f, 1f};
    private long frameCount = 0;
    private int lastEyeType = Eye.Type.MONOCULAR;
    private boolean deinitialized = false;

    /** The GvrView's frame thread runs this context; no thread of its own is started. */
    @Override
    public void create(boolean waitFor) {
        needClose.set(false);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        if (!created.get() && !deinitialized) {
            initInThread();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        settings.setResolution(width, height);
        if (created.get() && listener != null) {
            listener.reshape(width, height);
        }
    }

    @Override
    public void onNewFrame(HeadTransform headTransform) {
        if (!created.get()) {
            return;
        }
        if (needClose.get()) {
            close();
            return;
        }
        if (headTransform != null) {
            headTransform.getQuaternion(headRotation, 0);
        }
        listener.update();
        frameCount++;
    }

    @Override
    public void onDrawEye(Eye eye) {
        // The null renderer draws nothing; the eye is only recorded.
        lastEyeType = eye.getType();
    }

    @Override
    public void onFinishFrame(Viewport viewport) {
        if (created.get() && needClose.get()) {
            close();
        }
    }

    @Override
    public void onRendererShutdown() {
        close();
    }

    @Override
    public void destroy(boolean waitFor) {
        needClose.set(true);
        if (waitFor) {
            // The frame thread closes on its next frame; a paused view has none, so wait briefly.
            synchronized (createdLock) {
                long end = System.currentTimeMillis() + 2000;
                while (created.get() && System.currentTimeMillis() < end) {
                    try {
                        createdLock.wait(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    private synchronized void close() {
        if (created.get() && !deinitialized) {
            deinitialized = true;
            deinitInThread();
        }
    }

    public long getFrameCount() {
        return frameCount;
    }

    public float[] getHeadRotation() {
        return headRotation.clone();
    }

    public int getLastEyeType() {
        return lastEyeType;
    }
}
