// Stand-in for jME's Android GL context (jme3-android, not served). There is no GL surface here:
// it is jME's NullContext (null renderer, dummy input) running the application's frames on its
// own thread, reporting itself as a display context, and telling its close listener when the
// application has been destroyed.
package com.jme3.system.android;

import com.jme3.system.NullContext;

public class OGLESContext extends NullContext {
    private Runnable closeListener;

    @Override
    public Type getType() {
        return Type.Display;
    }

    /** Run (on the frame thread) after the application was destroyed, e.g. to finish the activity. */
    public void setCloseListener(Runnable closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    protected void deinitInThread() {
        super.deinitInThread();
        if (closeListener != null) {
            closeListener.run();
        }
    }
}
