// Stand-in for the Google VR SDK's GvrActivity (com.google.vr:sdk-base, not served): an Activity
// that keeps its GvrView running while it is resumed and passes the Cardboard trigger on.
package com.google.vr.sdk.base;

import android.app.Activity;

public class GvrActivity extends Activity {
    private GvrView gvrView;
    private boolean resumed = false;

    /** The view whose frames this activity drives (resumed, paused and shut down with it). */
    public void setGvrView(GvrView gvrView) {
        this.gvrView = gvrView;
        gvrView.setCardboardTriggerListener(new Runnable() {
            @Override
            public void run() {
                onCardboardTrigger();
            }
        });
        if (resumed) {
            gvrView.onResume();
        }
    }

    public GvrView getGvrView() {
        return gvrView;
    }

    /** Called when the viewer's trigger (a touch on the view) is pressed. */
    public void onCardboardTrigger() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (gvrView != null) {
            gvrView.onResume();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        if (gvrView != null) {
            gvrView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (gvrView != null) {
            gvrView.shutdown();
        }
        super.onDestroy();
    }
}
