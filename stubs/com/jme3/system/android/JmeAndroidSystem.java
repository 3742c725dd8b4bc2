// Stand-in for jME's Android system delegate (jme3-android, not served). JmeSystem looks this
// class up by name; it gives jME the Android asset config (app assets and a BitmapFactory image
// loader on top of the general loaders) and contexts without a GL surface (OGLESContext, and
// GvrOGLESContext when the running activity is a GvrActivity).
package com.jme3.system.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.vr.sdk.base.GvrActivity;
import com.jme3.audio.AudioRenderer;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import com.jme3.system.JmeSystemDelegate;
import com.jme3.system.NullContext;
import com.jme3.system.Platform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class JmeAndroidSystem extends JmeSystemDelegate {
    private static final String TAG = "JmeAndroidSystem";

    /** Asset configuration of the Android platform. */
    public static final String ANDROID_CFG =
            "INCLUDE com/jme3/asset/General.cfg\n"
            + "LOCATOR / com.jme3.asset.plugins.AndroidLocator\n"
            + "LOADER com.jme3.texture.plugins.AndroidBufferImageLoader : jpg, bmp, gif, png, jpeg\n";

    private static Activity activity;

    /** The activity hosting jME (set by the harness). */
    public static void setActivity(Activity act) {
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }

    /** The Android assets of the running app, or null before a harness started. */
    public static android.content.res.AssetManager getAssets() {
        return activity != null ? activity.getAssets() : null;
    }

    @Override
    public void writeImageFile(OutputStream outStream, String format, ByteBuffer imageData, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        imageData.rewind();
        // jME images are bottom-up RGBA; Android bitmaps are top-down ARGB.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = ((height - 1 - y) * width + x) * 4;
                int r = imageData.get(i) & 0xff, g = imageData.get(i + 1) & 0xff, b = imageData.get(i + 2) & 0xff, a = imageData.get(i + 3) & 0xff;
                pixels[y * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap.CompressFormat compressFormat = format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        bitmap.compress(compressFormat, 95, outStream);
        bitmap.recycle();
    }

    @Override
    public URL getPlatformAssetConfigURL() {
        try {
            return new URL(null, "jme-android:com/jme3/asset/Android.cfg", new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) {
                    return new URLConnection(u) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public InputStream getInputStream() {
                            return new ByteArrayInputStream(ANDROID_CFG.getBytes(StandardCharsets.UTF_8));
                        }
                    };
                }
            });
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public JmeContext newContext(AppSettings settings, JmeContext.Type contextType) {
        initialize(settings);
        JmeContext context;
        if (contextType == JmeContext.Type.Headless || contextType == JmeContext.Type.OffscreenSurface) {
            context = new NullContext();
        } else if (activity instanceof GvrActivity) {
            context = new GvrOGLESContext();
        } else {
            context = new OGLESContext();
        }
        context.setSettings(settings);
        return context;
    }

    @Override
    public AudioRenderer newAudioRenderer(AppSettings settings) {
        // No OpenAL here; the app plays its sounds through Android's MediaPlayer.
        throw new UnsupportedOperationException("No OpenAL audio renderer on Android in this build; use AppSettings.setAudioRenderer(null)");
    }

    @Override
    public void initialize(AppSettings settings) {
        if (initialized) {
            return;
        }
        initialized = true;
    }

    @Override
    public Platform getPlatform() {
        return Platform.Android_ARM8;
    }

    @Override
    public void showSoftKeyboard(final boolean show) {
        final Activity act = activity;
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = act.getWindow().getDecorView();
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (show) {
                    imm.showSoftInput(view, 0);
                } else {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public void handleErrorMessage(final String message) {
        Log.e(TAG, message);
        final Activity act = activity;
        if (act == null || act.isFinishing()) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!act.isFinishing()) {
                    new AlertDialog.Builder(act).setTitle("Error").setMessage(message)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }
}
