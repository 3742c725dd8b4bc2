/*
 * Hosts the lobby as a full-screen activity whose single RelativeLayout holds a ViewFlipper with a
 * LobbyController's lobby and console views. onCreate builds the controller and stores it in the
 * static lobbyController field that LobbyBroadcastReceiver reads. It then registers that receiver
 * for the PackageName + "MAIN_RECEIVER" action and applies intent extras that choose the room-list
 * source and the first view shown. onResume and onPause keep GlobalSetting's current-activity and
 * background flags current. The back key is swallowed during a sync that cannot be interrupted;
 * otherwise it unregisters the receiver and closes the activity.
 */
package jalsanor.hamastars.ebook.synchronism.lobby;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;

public class LobbyActivity extends Activity {

    /**
     * Static so the broadcast receiver can reach the views; each onCreate replaces it, so it
     * refers to the most recently created lobby.
     */
    public static LobbyController lobbyController;
    private final String DEV ="LobbyActivity";
    private RelativeLayout mainLayout;
    private Context context;
    /**
     * Stays true when the intent has no extras or lacks the key, and is passed to the
     * LobbyController constructor.
     */
    private boolean isConsoleViewBackToLobby = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a global reset the app is restarted and all remaining setup is skipped.
        if (GlobalSetting.valueHasBeenReseted) {
            Utility.restartApp(this);
            return;
        }

        this.context = this;
        // Requesting the window feature must happen before setContentView, which is why it
        // precedes creating the layout below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if(Config.screenKeepOnEnable){
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mainLayout = new RelativeLayout(LobbyActivity.this);
        setContentView(mainLayout);

        // Each call queries the screen again; index 0 is the width and index 1 the height.
        Config.ScreenWidth = Utility.getScreenSize(this)[0];
        Config.ScreenHeight = Utility.getScreenSize(this)[1];

        if(this.getIntent().getExtras()!=null) {
            isConsoleViewBackToLobby = this.getIntent().getExtras().getBoolean("isConsoleViewBackToLobby", true);
        }

        lobbyController = new LobbyController(context, isConsoleViewBackToLobby);
        lobbyController.lobbyBroadcastReceiver = new LobbyBroadcastReceiver(this);
        // Register broadcast receiver.
        try {
            // A registration failure is logged rather than thrown, so the activity still builds
            // its views.
            registerReceiver(lobbyController.lobbyBroadcastReceiver,
                    new IntentFilter(Config.PackageName + "MAIN_RECEIVER"));
        }catch (Exception e){
            Log.e(DEV, e.toString());
        }

        lobbyController.viewFlipper = new ViewFlipper(context);
        // initial() runs before the views are added to the flipper; lobbyView becomes child 0 and
        // consoleView child 1.
        lobbyController.initial();
        lobbyController.viewFlipper.addView(lobbyController.lobbyView);
        lobbyController.viewFlipper.addView(lobbyController.consoleView);
        // Called only after both views are attached, because it writes lobbyView's text and may
        // switch the flipper to another view.
        getIntentInfo();
        mainLayout.addView(lobbyController.viewFlipper, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

    }

    protected void onResume() {
        super.onResume();
        if (GlobalSetting.valueHasBeenReseted) {
            Utility.restartApp(this);
            return;
        }

        // The receiver checks currentActivity to decide whether to show its retry dialog.
        GlobalSetting.currentActivity = this;
        GlobalSetting.isAppGoBackground = false;

        // Registers again only when the controller holds no receiver, so an existing registration
        // is not duplicated.
        if(lobbyController.lobbyBroadcastReceiver == null) {
            lobbyController.lobbyBroadcastReceiver = new LobbyBroadcastReceiver(this);
            // Register broadcast receiver
            registerReceiver(lobbyController.lobbyBroadcastReceiver, new IntentFilter(
                    Config.PackageName+"MAIN_RECEIVER"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalSetting.isAppGoBackground = true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event == null) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                // While sync cannot be interrupted and this device is not the host, back is passed
                // on as DPAD_CENTER, so the activity stays open.
                if (Config.isCanNotInterruptSync
                        && GlobalSetting.screenSynHostState == GlobalSetting.ScreenSynHostState.screenSyncStateNonHost) {
                    return super.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, event);
                } else {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException, which is ignored here.
                    if(lobbyController.lobbyBroadcastReceiver != null) {
                        try {
                            context.unregisterReceiver(lobbyController.lobbyBroadcastReceiver);
                        } catch (IllegalArgumentException e) {
                        }

                    }
                    finish();
                    LobbyActivity.this.overridePendingTransition(
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                }
            }

            // Reached for every non-null event, including after finish() for the back key.
            return super.onKeyDown(keyCode, event);
        }
    }

    private void getIntentInfo(){
        Bundle bundle =this.getIntent().getExtras();
        if( bundle != null ) {
            // Only an explicit false switches to the web-service room list; a missing key keeps
            // the sync server as the source.
            if (bundle.containsKey("isGetRoomListFromSyncServerEnabled") && bundle.getBoolean("isGetRoomListFromSyncServerEnabled") == false ){
                if(bundle.containsKey("getRoomListWebServiceUrl")){
                    lobbyController.getRoomListWebServiceUrl = bundle.getString("getRoomListWebServiceUrl");
                }
                if(bundle.containsKey("getRoomListWebServiceMethod")){
                    lobbyController.getRoomListWebServiceMethod = bundle.getString("getRoomListWebServiceMethod");
                }
                lobbyController.isGetRoomListFromSyncServerEnabled = false;
                // In this mode the people count text is cleared.
                lobbyController.lobbyView.peopleCountText.setText("");

            }

            // Any other ShowWhich value leaves the flipper on its current view.
            if (bundle.containsKey("ShowWhich")) {
                String which = bundle.getString("ShowWhich");
                if (which.equals("LobbyView")) {
                    lobbyController.showLobbyView(true);

                } else if (which.equals("ConsoleView")) {
                    lobbyController.showConsoleView();

                } else if (which.equals("VideoSenderView")) {
                    lobbyController.showVideoSenderView();

                } else if (which.equals("AudioSenderView")) {
                    lobbyController.showAudioSenderView();

                }

            }
        }
    }

}
