// Stand-in for the Google VR SDK's Daydream Controller (not served): the last state of the
// controller (buttons, orientation). No controller is connected here, so it stays at rest with
// the identity orientation.
package com.google.vr.sdk.controller;

public class Controller {

    public static abstract class EventListener {
        public void onConnectionStateChanged(int state) {
        }

        public void onUpdate() {
        }
    }

    public static abstract class ConnectionStates {
        public static final int DISCONNECTED = 0;
        public static final int SCANNING = 1;
        public static final int CONNECTING = 2;
        public static final int CONNECTED = 3;
    }

    public boolean clickButtonState = false;
    public boolean appButtonState = false;
    public boolean homeButtonState = false;
    public final Orientation orientation = new Orientation();

    private EventListener eventListener;
    private int connectionState = ConnectionStates.DISCONNECTED;

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    /** Takes over the latest state; without a connected controller nothing changes. */
    public void update() {
        if (connectionState != ConnectionStates.CONNECTED) {
            clickButtonState = false;
            appButtonState = false;
            homeButtonState = false;
            orientation.set(0f, 0f, 0f, 1f);
        }
    }

    void setConnectionState(int state) {
        if (state != connectionState) {
            connectionState = state;
            if (eventListener != null) {
                eventListener.onConnectionStateChanged(state);
            }
        }
    }

    public int getConnectionState() {
        return connectionState;
    }
}
