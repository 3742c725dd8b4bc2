/*
 * Runs the VR game screen on top of the jME GVR harness. onCreate first requests any missing
 * permissions; once they are held, initial clears the temp folders and parses the index, scenes
 * and player data files into static GlobalData. It then builds the GvrView with Renderer, attaches
 * the Daydream controller, and loads the lowest-sorted scene when that scene is stereo video. Each
 * frame, Renderer forwards to the jME context and, only in IN_GAME, advances elapsed time, polls
 * the controller and checks repeated triggers. Each eye is drawn either by the stereo video
 * SceneRenderer or by jME. Lifecycle callbacks start and stop the controller manager and pause and
 * resume audio and the media loader.
 */
package jalsanor.hamastars.magicvr;

import android.Manifest;
import android.content.pm.PackageManager;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.vr.sdk.audio.GvrAudioEngine;
import com.google.vr.sdk.base.AndroidCompat;
import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;
import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.ControllerManager;
import com.jme3.app.AndroidGvrHarness;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;

import jalsanor.hamastars.R;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.Video.Half3DVideo.MediaLoader;
import jalsanor.hamastars.magicvr.Object.Video.Half3DVideo.SceneRenderer;
import jalsanor.hamastars.magicvr.Player.VRController.ControllerAction;
import jalsanor.hamastars.magicvr.Utility.AlertUtility;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ScenesUtility;
import jalsanor.hamastars.magicvr.XmlParser.IndexXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.Object.ScenesObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.StoryboardObject;
import jalsanor.hamastars.magicvr.XmlParser.PlayerXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.Scenes;
import jalsanor.hamastars.magicvr.XmlParser.ScenesXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.XmlReader;

public class Main extends AndroidGvrHarness {
  private static final String TAG = "StarTravelActivity";

  /**
   * Wall-clock milliseconds of the last IN_GAME frame; 0 means no frame yet, so the first frame
   * adds no elapsed time.
   */
  private long previousRenderTime = 0;

  /**
   * Assigned in onCreate, so it refers to the most recently created instance.
   */
  public static Main main;

  /**
   * Sets fields inherited from AndroidGvrHarness before onCreate runs: the jME application class
   * to start, the exit dialog text, and mouse event support.
   */
  public Main() {
    appClass = JMonkeyApp.class.getName();
    exitDialogTitle = "Exit?";
    exitDialogMessage = "Are you sure you want to quit?";
    mouseEventsEnabled = true;
  }

  /**
   * Filled by initializeGvrView; it stays null until initial has run.
   */
  public RelativeLayout textureLayout = null;
  private GvrView gvrView = null;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    main = this;

    // Used only by onCardboardTrigger.
    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

    // Binaural engine created here and paused and resumed with the activity in onPause and
    // onResume.
    gvrAudioEngine = new GvrAudioEngine(this, GvrAudioEngine.RenderingMode.BINAURAL_HIGH_QUALITY);

    // Collects only the permissions not yet granted, so the request below asks for nothing already
    // held.
    List<String> permissionList = new ArrayList<String>();

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);

    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      //尚未授權
      permissionList.add(Manifest.permission.INTERNET);
    }

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      permissionList.add(Manifest.permission.GET_ACCOUNTS);
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      permissionList.add(Manifest.permission.RECORD_AUDIO);
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { //判斷是否已具有該權限
      permissionList.add(Manifest.permission.CAMERA);
    }

    // Example: if only CAMERA is missing, ps is {CAMERA}. The request is asynchronous, so initial
    // then runs from onRequestPermissionsResult instead of here.
    if(permissionList.size() > 0){ //有缺少的權限，回調結果
      String[] ps = new String[permissionList.size()];
      for(int i = 0; i < permissionList.size(); ++i){
        ps[i] = permissionList.get(i);
      }
      ActivityCompat.requestPermissions(this, ps, 0x0);
    }
    else{
      initial();
    }
  }

  /**
   * Prepares data and views for play; it runs either directly from onCreate or after the
   * permission result.
   */
  private void initial(){
    // The temp image and temp audio folders are created when absent and emptied when present, so
    // each start begins with empty folders.
    if (!new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_IMAGE_FOLDER_PATH).exists()) {
      new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_IMAGE_FOLDER_PATH).mkdirs();
    }
    else{
      FileOperation.delAllFileFromFolder(GlobalData.projectPath + File.separator + ConstantValue.TEMP_IMAGE_FOLDER_PATH);
    }

    if (!new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_AUDIO_FOLDER_PATH).exists()) {
      new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_AUDIO_FOLDER_PATH).mkdirs();
    }
    else{
      FileOperation.delAllFileFromFolder(GlobalData.projectPath + File.separator + ConstantValue.TEMP_AUDIO_FOLDER_PATH);
    }

    // The index file is read first; the next two paths come from GlobalData.projectObject.
    // String.replace swaps every "xml" in the path, e.g. "Scenes.xml" becomes "Scenes.dat".
    XmlReader xmlReader = new XmlReader();
    xmlReader.parseXml(GlobalData.projectPath + File.separator + "Index.dat", new IndexXmlParser());
    xmlReader.parseXml(GlobalData.projectPath + File.separator + GlobalData.projectObject.getScenesFilePath().replace("xml", "dat") , new ScenesXmlParser());
    xmlReader.parseXml(GlobalData.projectPath + File.separator + GlobalData.projectObject.getPlayerFilePath().replace("xml", "dat") , new PlayerXmlParser());
    // Only a list of exactly one player sets selfPlayer here, marking it connected and giving it
    // the signed-in account. A null or empty list shows an error instead.
    if(GlobalData.playerList != null && GlobalData.playerList.size() > 0){
      if(GlobalData.playerList.size() == 1) {
        GlobalData.selfPlayer = GlobalData.playerList.get(0);
        GlobalData.playerID = GlobalData.selfPlayer.getIdentifier();
        GlobalData.selfPlayer.setIsConnected(true);
        GlobalData.selfPlayer.setAccount(GlobalSetting.Account);
      }
    }
    else{
      AlertUtility.showErrorMessage(true, Utility.getString("playerDeserializeFailed" , "玩家人數解析失敗"));
    }

    // stereoMediaLoader is read by Renderer.onSurfaceCreated, so it is assigned right after the
    // renderer is installed.
    initializeGvrView();
    GlobalData.stereoMediaLoader = new MediaLoader(this);

    // One listener serves both the controller manager and the controller events.
    EventListener listener = new EventListener();

    GlobalData.controllerManager = new ControllerManager(this, listener);
    GlobalData.controller = GlobalData.controllerManager.getController();
    GlobalData.controller.setEventListener(listener);

    // Finds the scene with the smallest sort value. Example: sorts {3, 1, 2} give index 1. The
    // strict < keeps the earliest of tied scenes, and sorts of 9999 or more never replace index 0.
    // An empty scenesList makes the get below throw.
    int minSort = 9999;
    int minSortIndex = 0;
    for(int i = 0 ; i < GlobalData.scenesList.size(); i++){
      ScenesObject scenesObject = GlobalData.scenesList.get(i);
      if(scenesObject.getSort() < minSort){
        minSort = scenesObject.getSort();
        minSortIndex = i;
      }
    }

    // Only a stereo video scene ("Y") is loaded here, starting at its first storyboard; otherwise
    // currentScenes is left as it was.
    if(GlobalData.scenesList.get(minSortIndex).getIsStereoVideo().equals("Y")){
      GlobalData.currentScenes = new Scenes();
      GlobalData.currentScenes.scenesObj = GlobalData.scenesList.get(minSortIndex);

      ScenesUtility.loadScenes(GlobalData.scenesList.get(minSortIndex), GlobalData.currentScenes.scenesObj.getStoryboardObjList().get(0));

    }
  }

  /**
   * Replaces the content view with common_ui and hands the configured GvrView to the harness
   * through setGvrView.
   */
  public void initializeGvrView() {
    setContentView(R.layout.common_ui);

    textureLayout = findViewById(R.id.textureLayout);

    gvrView = findViewById(R.id.gvr_view);


    // 8-bit RGBA colour, 16-bit depth and 8-bit stencil buffers.
    gvrView.setEGLConfigChooser(8,8,8,8,16,8);

    renderer = new Renderer();
    gvrView.setRenderer(renderer);
    gvrView.setTransitionViewEnabled(false);

    // Sustained performance mode is turned on only when async reprojection was accepted.
    if (gvrView.setAsyncReprojectionEnabled(true)) {
      AndroidCompat.setSustainedPerformanceMode(this, true);
    }

    AndroidCompat.setVrModeEnabled(this, true);

    setGvrView(gvrView);
  }
  /**
   * Checks if we've had an error inside of OpenGL ES, and if so what that error is.
   *
   * @param label Label to report in case of error.
   * @throws RuntimeException If an OpenGL error is detected.
   */
  private static void checkGLError(String label) {
    // Throws on the first pending error, so the loop body runs at most once.
    int error;
    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
      Log.e(TAG, label + ": glError " + error);
      throw new RuntimeException(label + ": glError " + error);
    }
  }
  /**
   * Draws stereo video scenes itself and hands every other frame to the jME context.
   */
  private class Renderer implements GvrView.StereoRenderer {
    /**
     * Reused for every eye instead of allocating a matrix per draw.
     */
    private final float[] viewProjectionMatrix = new float[16];
    public final SceneRenderer scene = SceneRenderer.createForVR();

    @MainThread
    public Renderer() {
    };

    @Override
    public void onNewFrame(HeadTransform headTransform) {
      // Texture unit 0 is made active before jME sees the frame. The jME context gets every frame;
      // the game logic below runs only in IN_GAME.
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      ctx.onNewFrame(headTransform);
      if(!GlobalData.currentGameState.equals(ConstantValue.GameState.IN_GAME)){
        return;
      }

      long currentTime = new Date().getTime();
      // Example: frames at 1000 and 1016 ms add 16 to elapsedTime, and previousElapsedTime keeps
      // the value before the add. previousRenderTime changes only in IN_GAME, so the first frame
      // back in IN_GAME adds the whole gap since the last IN_GAME frame.
      if(previousRenderTime != 0) {
        GlobalData.previousElapsedTime = GlobalData.elapsedTime;
        GlobalData.elapsedTime += (currentTime - previousRenderTime);
      }
      previousRenderTime = currentTime;


      GlobalData.controller.update();

      // The controller counts as present once its orientation differs from the identity quaternion
      // (0,0,0,1). Nothing here sets the flag back to false.
      if(!GlobalData.hasController && (GlobalData.controller.orientation.x != 0 || GlobalData.controller.orientation.y != 0 || GlobalData.controller.orientation.z != 0 || GlobalData.controller.orientation.w != 1) ) {
        GlobalData.hasController = true;
      }

      if(GlobalData.hasController) {
        ControllerAction.check();
      }

      TriggerEventBased.checkRepeatedlyTrigger();


    }

    @Override
    public void onDrawEye(Eye eye) {
      // A stereo video scene is drawn by SceneRenderer with near 0.01 and far 1000 clip planes;
      // every other case goes to jME.
      if(GlobalData.currentScenes != null && GlobalData.currentScenes.scenesObj != null && GlobalData.currentScenes.scenesObj.getIsStereoVideo().equals("Y")){
        Matrix.multiplyMM(viewProjectionMatrix, 0, eye.getPerspective(0.01f, 1000.0f), 0, eye.getEyeView(), 0);
        scene.glDrawFrame(viewProjectionMatrix, eye.getType());
      }
      else {
        ctx.onDrawEye(eye);
      }
    }

    @Override
    public void onFinishFrame(Viewport viewport) {
      ctx.onFinishFrame(viewport);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
      ctx.onSurfaceChanged(width,height);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
      // SceneRenderer GL setup must finish before the media loader is told the scene is ready.
      // checkGLError then throws if any GL error is left from this setup.
      scene.glInit();
      GlobalData.stereoMediaLoader.onGlSceneReady(scene);

      ctx.onSurfaceCreated(config);
      GLES20.glClearColor(0, 0, 0, 0);
      checkGLError("onSurfaceCreated");
    }

    @Override
    public void onRendererShutdown() {
      // jME is shut down before the video scene.
      ctx.onRendererShutdown();
      scene.glShutdown();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Runs initial whatever grantResults holds.
    initial();
  }

  @Override
  public void onBackPressed() {
    ctx.destroy(true);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Volume keys change the volume and are still passed on to super.
    if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
      AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
      audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
    }
    if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
      AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
      audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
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
    // Listen to the controller when we're visible.
    if (GlobalData.controllerManager != null) {
      GlobalData.controllerManager.start();
    }
  }

  @Override
  protected void onStop() {
    // Stop listening to the controller when not in the foreground.
    if (GlobalData.controllerManager != null) {
      GlobalData.controllerManager.stop();
    }

    super.onStop();
  }

  @Override
  public void onPause() {
    gvrAudioEngine.pause();
    // The media loader exists only after initial, hence the null checks here and in onDestroy and
    // onResume.
    if(GlobalData.stereoMediaLoader != null){
      GlobalData.stereoMediaLoader.pause();

    }

    super.onPause();
  }

  @Override
  public void onDestroy() {
    // Stops every sound in soundResourceList before the activity is destroyed.
    if(GlobalData.soundResourceList != null){
      Iterator<String> it = GlobalData.soundResourceList.keySet().iterator();
      while(it.hasNext()){
        GlobalData.soundResourceList.get(it.next()).stop();
      }
    }
    if(GlobalData.stereoMediaLoader != null){
      GlobalData.stereoMediaLoader.destroy();
    }

    super.onDestroy();

  }

  @Override
  public void onResume() {
    super.onResume();
    GlobalSetting.currentActivity = this;

    if(GlobalData.stereoMediaLoader != null){
      GlobalData.stereoMediaLoader.resume();
    }

    gvrAudioEngine.resume();

    if(gvrView != null) {
      gvrView.setVisibility(View.VISIBLE);
    }
  }


  private class EventListener extends Controller.EventListener
      implements ControllerManager.EventListener {
    /**
     * Starts DISCONNECTED and then follows onConnectionStateChanged; apiStatus keeps the text form
     * of the latest API status.
     */
    private int controllerState = Controller.ConnectionStates.DISCONNECTED;
    @Override
    public void onConnectionStateChanged(int state) {
      controllerState = state;
    }
    private String apiStatus;
    /* Handler for API status changes: */
    @Override
    public void onApiStatusChanged(int status) {
      /* Save the status text for later UX update: */
      apiStatus =
          ControllerManager.ApiStatus.toString(status);
    }

    @Override
    public void onRecentered() {
    }
  }

  private Vibrator vibrator;
  private GvrAudioEngine gvrAudioEngine;
  private Renderer renderer;

  @Override
  public void onCardboardTrigger() {
    // Each Cardboard trigger press gives a 50 ms vibration.
    vibrator.vibrate(50);
  }
}
