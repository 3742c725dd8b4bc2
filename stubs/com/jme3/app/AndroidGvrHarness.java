// Stand-in for jME's GVR harness (jme3-android with the Google VR SDK, not served): a GvrActivity
// that creates the application class named by appClass by reflection and runs it on a
// GvrOGLESContext, which the activity's GvrView drives frame by frame through the
// StereoRenderer callbacks (no GL surface here). Destroying the context finishes the activity.
package com.jme3.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.vr.sdk.base.GvrActivity;
import com.jme3.system.AppSettings;
import com.jme3.system.android.GvrOGLESContext;
import com.jme3.system.android.JmeAndroidSystem;

public class AndroidGvrHarness extends GvrActivity {
    private static final String TAG = "AndroidGvrHarness";

    /** Fully qualified class name of the LegacyApplication to run. */
    protected String appClass = "jme3test.android.Test";
    protected String exitDialogTitle = "Do you want to exit?";
    protected String exitDialogMessage = "Use your home key to bring this app into the background or exit to terminate it.";
    protected boolean mouseEventsEnabled = true;

    protected LegacyApplication app = null;
    protected GvrOGLESContext ctx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JmeAndroidSystem.setActivity(this);
        app = createApplication(appClass, this);
        app.start();
        ctx = (GvrOGLESContext) app.getContext();
        ctx.setCloseListener(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                });
            }
        });
        Log.i(TAG, "Started " + appClass);
    }

    public LegacyApplication getJmeApplication() {
        return app;
    }

    @Override
    protected void onResume() {
        super.onResume();
        JmeAndroidSystem.setActivity(this);
        if (app != null) {
            app.gainFocus();
        }
    }

    @Override
    protected void onPause() {
        if (app != null) {
            app.loseFocus();
        }
        super.onPause();
    }

    static LegacyApplication createApplication(String appClass, Activity activity) {
        try {
            LegacyApplication application = (LegacyApplication) Class.forName(appClass).getDeclaredConstructor().newInstance();
            AppSettings settings = AndroidHarness.createSettings(activity);
            application.setSettings(settings);
            return application;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create application " + appClass, e);
        }
    }
}
