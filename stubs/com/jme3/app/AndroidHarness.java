// Stand-in for jME's AndroidHarness (jme3-android, not served): the activity that creates the
// application class named by appClass by reflection and runs it on an Android jME context
// (OGLESContext, here without a GL surface: the application's frames run on the context's own
// thread). Focus follows the activity; destroying the context finishes the activity.
package com.jme3.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jme3.system.AppSettings;
import com.jme3.system.android.JmeAndroidSystem;
import com.jme3.system.android.OGLESContext;

public class AndroidHarness extends Activity {
    private static final String TAG = "AndroidHarness";

    /** Fully qualified class name of the LegacyApplication to run. */
    protected String appClass = "jme3test.android.Test";
    protected String exitDialogTitle = "Do you want to exit?";
    protected String exitDialogMessage = "Use your home key to bring this app into the background or exit to terminate it.";
    protected boolean mouseEventsEnabled = true;

    protected LegacyApplication app = null;
    protected OGLESContext ctx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JmeAndroidSystem.setActivity(this);
        app = AndroidGvrHarness.createApplication(appClass, this);
        app.start();
        ctx = (OGLESContext) app.getContext();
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

    @Override
    protected void onDestroy() {
        if (app != null) {
            app.stop(false);
        }
        super.onDestroy();
    }

    static AppSettings createSettings(Activity activity) {
        AppSettings settings = new AppSettings(true);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        settings.setResolution(dm.widthPixels, dm.heightPixels);
        settings.setAudioRenderer(null);
        settings.setFrameRate(60);
        return settings;
    }
}
