// Stand-in for the Google VR SDK's Daydream ControllerManager (com.google.vr:sdk-controller, not
// served). There is no controller service here: start() reports the API as unavailable and the
// controller stays disconnected.
package com.google.vr.sdk.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ControllerManager {

    public interface EventListener {
        void onApiStatusChanged(int state);

        void onRecentered();
    }

    public static abstract class ApiStatus {
        public static final int OK = 0;
        public static final int UNSUPPORTED = 1;
        public static final int NOT_AUTHORIZED = 2;
        public static final int UNAVAILABLE = 3;

        public static String toString(int status) {
            switch (status) {
                case OK:
                    return "OK";
                case UNSUPPORTED:
                    return "UNSUPPORTED";
                case NOT_AUTHORIZED:
                    return "NOT_AUTHORIZED";
                case UNAVAILABLE:
                    return "UNAVAILABLE";
                default:
                    return "[Unknown ApiStatus " + status + "]";
            }
        }
    }

    private final Context context;
    private final EventListener listener;
    private final Controller controller = new Controller();
    private boolean started = false;

    public ControllerManager(Context context, EventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Controller getController() {
        return controller;
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onApiStatusChanged(ApiStatus.UNAVAILABLE);
                }
                controller.setConnectionState(Controller.ConnectionStates.DISCONNECTED);
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
