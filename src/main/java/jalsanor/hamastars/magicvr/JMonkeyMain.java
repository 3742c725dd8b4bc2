/*
 * Runs a Google VR activity that hosts a jMonkeyEngine application through AndroidGvrHarness,
 * loads the lowest-sorted scene at startup and drives the per-frame VR loop. onCreate stores the
 * activity and screen size in shared static settings, then startLoading builds the GvrView, the
 * stereo media loader and the controller manager before choosing the first scene. The inner
 * Renderer passes each frame to the harness context, but draws the stereo video scene itself when
 * the current scene is marked stereo. While the game state is IN_GAME, each new frame advances the
 * shared elapsed time, polls the controller and checks repeating triggers. Lifecycle callbacks
 * pause, resume, start and stop the audio engine, media loader and controller manager that these
 * steps create.
 */
package jalsanor.hamastars.magicvr;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;

import com.google.vr.sdk.audio.GvrAudioEngine;
import com.google.vr.sdk.base.AndroidCompat;
import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;
import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.ControllerManager;
import com.jme3.app.AndroidGvrHarness;

import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Connection.PlayerLeave;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.Video.Half3DVideo.MediaLoader;
import jalsanor.hamastars.magicvr.Object.Video.Half3DVideo.SceneRenderer;
import jalsanor.hamastars.magicvr.Player.VRController.ControllerAction;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ScenesUtility;
import jalsanor.hamastars.magicvr.XmlParser.Object.ScenesObject;
import jalsanor.hamastars.magicvr.XmlParser.Scenes;

public class JMonkeyMain extends AndroidGvrHarness {
    private static final String TAG = "Main";
    private GvrAudioEngine gvrAudioEngine;

    public JMonkeyMain() {
        // Fully qualified name of the jME application class handed to the harness, with the exit
        // dialog texts and mouse-event setting it uses.
        appClass = "jalsanor.hamastars.magicvr.JMonkeyApp";
        exitDialogTitle = "Exit?";
        exitDialogMessage = "Are you sure you want to quit?";
        mouseEventsEnabled = true;
    }

    /**
     * Static handle to the running activity, assigned in onCreate, so other code can reach it; a
     * later instance replaces it.
     */
    public static JMonkeyMain main;
    public RelativeLayout textureLayout = null;
    private GvrView gvrView = null;
    /**
     * Wall-clock milliseconds of the previous IN_GAME frame; 0 means no frame yet, so the first
     * frame adds no elapsed time.
     */
    private long previousRenderTime = 0;

    private Renderer renderer;
    private Vibrator vibrator;

    @Override
    public void onCreate(Bundle intent) {
        super.onCreate(intent);
        main = this;
        GlobalSetting.currentActivity = this;
        // Screen size is stored globally before any loading, since other code reads
        // Config.ScreenWidth and ScreenHeight.
        int[] screenSize = Utility.getScreenSize(this);
        Config.ScreenWidth = screenSize[0];
        Config.ScreenHeight = screenSize[1];
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        gvrAudioEngine = new GvrAudioEngine(this, GvrAudioEngine.RenderingMode.BINAURAL_HIGH_QUALITY);
        // Expects GlobalData.scenesList to be filled already; an empty list makes the get call in
        // startLoading throw.
        this.startLoading();
    }

    public void startLoading() {
        initializeGvrView();
        GlobalData.stereoMediaLoader = new MediaLoader(this);

        EventListener testEventListener = new EventListener();
        GlobalData.controllerManager = new ControllerManager(this, testEventListener);
        GlobalData.controller = GlobalData.controllerManager.getController();
        GlobalData.controller.setEventListener(testEventListener);

        // Picks the scene with the smallest sort value; the strict less-than keeps the earliest
        // index on ties, so sorts 5, 2, 2 select index 1, and if every sort is 9999 or more, index
        // 0 stays.
        int nowloading = 0;
        int sort = 9999;
        for(int i=0; i<GlobalData.scenesList.size(); i++)
        {
            ScenesObject sobj = GlobalData.scenesList.get(i);
            if(sobj.getSort()<sort)
            {
                sort = sobj.getSort();
                nowloading = i;
            }
        }
        // Only a stereo-video scene ("Y") is loaded here and set as the current scene; any other
        // first scene leaves currentScenes untouched.
        if(GlobalData.scenesList.get(nowloading).getIsStereoVideo().equals("Y"))
        {
            GlobalData.currentScenes = new Scenes();
            GlobalData.currentScenes.scenesObj = GlobalData.scenesList.get(nowloading);
            ScenesUtility.loadScenes(GlobalData.scenesList.get(nowloading), null);
        }
    }
    public void initializeGvrView() {
        setContentView(R.layout.common_ui);
        textureLayout = (RelativeLayout)findViewById(R.id.textureLayout);
        gvrView = (GvrView) findViewById(R.id.gvr_view);
        // Requests 8-bit red, green, blue and alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        gvrView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);

        renderer = new Renderer();
        gvrView.setRenderer(renderer);
        gvrView.setTransitionViewEnabled(false);

        // Sustained performance mode is turned on only when the view accepts async reprojection.
        if (gvrView.setAsyncReprojectionEnabled(true)) {
            AndroidCompat.setSustainedPerformanceMode(this, true);
        }
        AndroidCompat.setVrModeEnabled(this, true);
        // Hands the configured view to the harness so its context renders into it.
        setGvrView(gvrView);
    }

    /**
     * Check glError and throw exception.
     *
     * @param op {@code String} Operation description.
     */
    private static void checkGLError(String op) {
        int error;
        // Throws on the first error pulled from the GL error queue, so the loop body runs at most
        // once and any further queued errors stay unread.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    @Override
    public void onBackPressed() {
        // The leave message goes out first; the disconnect runs on a separate thread after a
        // one-second sleep so the UI thread is not blocked, and an interrupted sleep still
        // disconnects.
        SendMessage.sendTCPMessage(new PlayerLeave().toEncodedString());
        new Thread(new Runnable(){

            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                if(GlobalData.client != null && GlobalData.client.tcpClient != null) {
                    GlobalData.client.tcpClient.disconnect();
                }

            }}).start();
        // Destroys the harness context at once, without waiting for the disconnect thread.
        ctx.destroy(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the volume directly with a sound, and the event is still passed to
        // the superclass afterwards.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
        } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The manager is created in startLoading, so the null check covers a start before it
        // exists.
        if (GlobalData.controllerManager != null) {
            GlobalData.controllerManager.start();
        }
    }

    @Override
    protected void onStop() {
        if (GlobalData.controllerManager != null) {
            GlobalData.controllerManager.stop();
        }
        super.onStop();
    }
    @Override
    public void onPause() {
        // Pauses spatial audio and marks the app as backgrounded before the superclass pause.
        gvrAudioEngine.pause();
        GlobalSetting.isAppGoBackground = true;
        if(GlobalData.stereoMediaLoader!=null)
            GlobalData.stereoMediaLoader.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops every registered sound and releases the stereo media loader before the activity is
        // destroyed.
        if(GlobalData.soundResourceList!=null)
            for(String key : GlobalData.soundResourceList.keySet()) GlobalData.soundResourceList.get(key).stop();
        if(GlobalData.stereoMediaLoader!=null) GlobalData.stereoMediaLoader.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reclaims currentActivity and clears the background flag, mirroring onPause.
        GlobalSetting.currentActivity = this;
        GlobalSetting.isAppGoBackground = false;
        if(GlobalData.stereoMediaLoader!=null)
            GlobalData.stereoMediaLoader.resume();
        gvrAudioEngine.resume();
        if(gvrView!=null) gvrView.setVisibility(View.VISIBLE);
    }
    @Override
    public void onCardboardTrigger() {
        // A Cardboard trigger press gives 50 ms of vibration feedback.
        vibrator.vibrate(50);
    }

    private class Renderer implements GvrView.StereoRenderer {
        /**
         * Renderer used only for stereo video scenes; its GL resources follow the surface
         * lifecycle below.
         */
        public final SceneRenderer scene = SceneRenderer.createForVR();
        private final float[] viewProjectionMatrix = new float[16];

        @MainThread
        public Renderer() {
        }

        @Override
        public void onNewFrame(HeadTransform headTransform) {
            // Texture unit 0 is made active before the harness processes the frame.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            ctx.onNewFrame(headTransform);

            // Time and input advance only during IN_GAME; previousRenderTime is kept while outside
            // it, so the first frame back adds the whole gap.
            if(!GlobalData.currentGameState.equals(ConstantValue.GameState.IN_GAME)) return;

            long now = new Date().getTime();


            if(previousRenderTime != 0)
            {
                GlobalData.previousElapsedTime = GlobalData.elapsedTime;
                // For example, a previous frame at 1000 ms and now at 1016 ms adds 16 ms, while
                // previousElapsedTime keeps the value before the addition.
                GlobalData.elapsedTime = GlobalData.elapsedTime + now - previousRenderTime;
            }
            previousRenderTime = now;

            GlobalData.controller.update();
            // A controller counts as present once its orientation differs from the identity
            // quaternion (0, 0, 0, 1); the flag is never cleared here.
            if(!GlobalData.hasController) {
                if (GlobalData.controller.orientation.x != 0 ||
                        GlobalData.controller.orientation.y != 0 ||
                        GlobalData.controller.orientation.z != 0 ||
                        GlobalData.controller.orientation.w != 1) {
                    GlobalData.hasController = true;
                }
            }
            if(GlobalData.hasController) {
                ControllerAction.check();
            }

            TriggerEventBased.checkRepeatedlyTrigger();
        }

        @Override
        public void onDrawEye(Eye eye) {
            // Uses the harness drawing when no scene is set or the scene is not stereo video;
            // otherwise it skips the harness and draws the video for this eye.
            if(GlobalData.currentScenes==null || GlobalData.currentScenes.scenesObj == null || !GlobalData.currentScenes.scenesObj.getIsStereoVideo().equals("Y"))
            {
                ctx.onDrawEye(eye);
                return;
            }

            // Apply the eye transformation to the camera.
            Matrix.multiplyMM(
                    viewProjectionMatrix, 0, eye.getPerspective(0.01f, 1000f), 0, eye.getEyeView(), 0);

            // Draw the scene.
            scene.glDrawFrame(viewProjectionMatrix, eye.getType());
        }

        @Override
        public void onFinishFrame(Viewport viewport) {
            ctx.onFinishFrame(viewport);
        }

        @Override
        public void onSurfaceCreated(EGLConfig eglConfig) {
            // GL init of the video scene comes first so the media loader receives a ready scene,
            // then the harness sets up its own surface; checkGLError throws if any call left an
            // error.
            scene.glInit();
            GlobalData.stereoMediaLoader.onGlSceneReady(scene);
            ctx.onSurfaceCreated(eglConfig);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            checkGLError("onSurfaceCreated");


        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            ctx.onSurfaceChanged(width, height);
        }

        @Override
        public void onRendererShutdown() {
            // Shuts the harness down before releasing the video scene's GL resources.
            ctx.onRendererShutdown();
            scene.glShutdown();
        }
    }

    /**
     * Receives both controller-manager and controller callbacks and records the latest API status
     * and connection state.
     */
    private class EventListener extends Controller.EventListener implements ControllerManager.EventListener {
        /** The most recently received API status. */

        private String apiStatus;

        /** The most recently received connection state. */
        private int controllerState = Controller.ConnectionStates.DISCONNECTED;

        // ControllerManager.EventListener
        @Override
        public void onApiStatusChanged(int state) {
            // Keeps the status as readable text rather than the raw code.
            apiStatus = ControllerManager.ApiStatus.toString(state);
        }

        @Override
        public void onRecentered() {

        }

        @Override
        public void onConnectionStateChanged(int state) {
            // Stores the raw connection state reported by the controller, which starts as
            // DISCONNECTED.
            controllerState = state;
        }
    }

}
