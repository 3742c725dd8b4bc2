/*
 * Switches the running VR project from one scene to another and reports loading progress to the
 * loading screen and over the network. `loadScenes` starts a daemon thread that calls
 * `cleanScenes` and then loads the following in a fixed order: players, light, sky, floor,
 * resource, variable and event data, and scene objects. It polls static "done" flags every 50 ms
 * between stages. Work that touches the scene graph is handed to the jMonkeyEngine app with
 * `enqueue`, so it runs on the engine's update thread while the loader thread waits. At 100 %
 * `scenseLoadingFinished` marks the local player loaded. `checkIsEnteringScenesEnabled` then
 * starts physics, BGM and the storyboard-enter trigger, but only once every player in
 * `GlobalData.playerList` reports loaded. All state is shared through `GlobalData` and the trigger
 * objects held by `Singleton`.
 */
package jalsanor.hamastars.magicvr.Utility;

import com.jme3.asset.plugins.FileLocator;
import com.jme3.scene.Spatial;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.ModelCreation.EnvironmentCreation;
import jalsanor.hamastars.magicvr.ModelCreation.PlayerCreation;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Loading.LoadingFinished;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Loading.LoadingProgress;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Object.UI.PlayerLoading;
import jalsanor.hamastars.magicvr.Object.Video.VideoNode;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.XmlParser.EventXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.Object.CameraObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ScenesObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.StoryboardObject;
import jalsanor.hamastars.magicvr.XmlParser.ResourceXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.VariableXmlParser;
import jalsanor.hamastars.magicvr.XmlParser.XmlReader;

/**
 * 各種場景參數
 * 
 */
public class ScenesUtility {

	/** tagこのクラスのtag*/
	private final static String TAG = "ScenesUtility";
	/** 場景整理完了したかどうかの状態*/
	private static boolean isScenesCleaned = false;
	
	/**
	 * Clears the flag first, so the wait loop in `loadScenes` blocks on this call's cleanup and
	 * not on a `true` left over from an earlier one. On the stereo-video path cleanup runs at once
	 * on the calling thread. Otherwise the flag turns true only after the enqueued task has
	 * finished on the engine thread.
	 */
	public static void cleanScenes(){
		isScenesCleaned = false;
		
		// Reads the outgoing scene's stereo flag, which is why `loadScenes` assigns the new scene
		// object only after cleanup. Stereo-video scenes have no scene-graph teardown: only the
		// media loader (if a video is loaded) and the triggers are reset.
		if(GlobalData.currentScenes.scenesObj.getIsStereoVideo().equals("Y")) {
			if(GlobalData.stereoMediaLoader.getIsVideoLoaded()) {
				GlobalData.stereoMediaLoader.destroy();
			}
			/** イベントをリセット*/
			Singleton.Instance().triggerTimeElapsed.clean();
			Singleton.Instance().triggerTimeRepeated.clean();
			Singleton.Instance().triggerCollidedWith.clean();
			Singleton.Instance().triggerAnObjCollidedWith.clean();
			Singleton.Instance().triggerCollidedWithType.clean();
			Singleton.Instance().triggerCollidedWithObj.clean();
			isScenesCleaned = true;
		} else {
			// Detaching nodes, removing physics bodies and stopping videos all change engine
			// state, so they are queued to run on the engine's update thread.
			GlobalData.jmonkeyApp.enqueue(new Runnable() {
				@Override
				public void run() {
					// Objects are reset to their starting state while they are still attached,
					// before the nodes below are emptied.
					if(GlobalData.objectList != null) {
						for (int i = 0; i < GlobalData.objectList.size(); i++) {
							/** もとの場所に戻す*/
							ModelUtility.resetState(GlobalData.objectList.get(i));
						}
					}
					// Removes the physics controls of every child of the three physics-bearing
					// nodes. Detaching a spatial from its parent does not take its bodies out of
					// the physics space, so this must happen before the detaches below.
					if(GlobalData.physicsSpace != null) {
						for(Spatial object : GlobalData.environmentNode.getChildren()) {
							GlobalData.physicsSpace.removeAll(object);
						}
						for(Spatial object : GlobalData.physicalNode.getChildren()) {
							GlobalData.physicsSpace.removeAll(object);
						}
						for(Spatial object : GlobalData.normalNode.getChildren()) {
							GlobalData.physicsSpace.removeAll(object);
						}
					}
					
					if(GlobalData.lightList != null) {
						/** ライト消す*/
						for(int i = 0; i < GlobalData.lightList.size(); i++) {
							GlobalData.lightList.get(i).remove();
						}
						GlobalData.lightList.clear();
					}
					// Runs even when `lightList` is null, so any light nodes attached outside that
					// list are dropped too.
					GlobalData.lightNode.detachAllChildren();
				
					if(GlobalData.objectList != null && GlobalData.objectList.size() > 0) {
						// The inner try handles one object at a time, so a failing `stop` is
						// logged and the rest of the videos are still stopped. The outer try logs
						// any failure in walking the list itself.
						try {
							// Every object is checked for a video to stop.
							for (int i = 0; i < GlobalData.objectList.size(); i++) {
								try {
									if(GlobalData.objectList.get(i) instanceof VideoNode) {
										((VideoNode)GlobalData.objectList.get(i)).stop();
									}
								} catch (Exception e) {
									LogUtility.errorLog(ScenesUtility.TAG, "cleanScenes.stopMovie", "Exception: "+e.toString());
								}
							}
						} catch (Exception e) {
							LogUtility.errorLog(ScenesUtility.TAG, "cleanScenes.stopMovie", "Exception: "+e.toString());
						}
					}
					if(GlobalData.equirectangularVideo != null) {
						GlobalData.equirectangularVideo.release();
						GlobalData.equirectangularVideo = null;
					}
					
					GlobalData.normalNode.detachAllChildren();
					GlobalData.terrainNode.detachAllChildren();
					GlobalData.environmentNode.detachAllChildren();
					GlobalData.nonPhysicalNode.detachAllChildren();
					GlobalData.supportedNode.detachAllChildren();
					
					GlobalData.handsetWoreObject = null;
					GlobalData.handsetRayTouchedObject = null;
					GlobalData.handsetTakedObject = null;
					
					GlobalData.filterPostProcessor.removeAllFilters();
					
					// Makes sure the three container nodes, now empty, hang under `physicalNode`
					// for the next scene. Attaching a node that is already a child leaves it in
					// place.
					GlobalData.physicalNode.attachChild(GlobalData.environmentNode);
					GlobalData.physicalNode.attachChild(GlobalData.terrainNode);
					GlobalData.physicalNode.attachChild(GlobalData.normalNode);
					
					// The per-scene collections are cleared and set to null here; `loadScenes`
					// creates new ones. `objectMapModelNode` is only cleared and keeps its
					// instance.
					if(GlobalData.physicsRigidBodylMap != null) {
						GlobalData.physicsRigidBodylMap.clear();
						GlobalData.physicsRigidBodylMap = null;
					}
					
					if(GlobalData.objectList != null){
						GlobalData.objectList.clear();
						GlobalData.objectList = null;
					}
					
					if(GlobalData.objectMapModelNode != null) {
						GlobalData.objectMapModelNode.clear();
					}
					
					if(GlobalData.destructibleList != null){
						GlobalData.destructibleList.clear();
						GlobalData.destructibleList = null;
					}
					if(GlobalData.physicalObjectList != null){
						GlobalData.physicalObjectList.clear();
						GlobalData.physicalObjectList = null;
					}
					if(GlobalData.nonPhysicalObjectList != null){
						GlobalData.nonPhysicalObjectList.clear();
						GlobalData.nonPhysicalObjectList = null;
					}
					if(GlobalData.invisibleObjectList != null){
						GlobalData.invisibleObjectList.clear();
						GlobalData.invisibleObjectList = null;
					}
					if(GlobalData.effectNodeList != null){
						for(int i = 0; i < GlobalData.effectNodeList.size(); i++){
							GlobalData.effectNodeList.get(i).stop();
						}
						GlobalData.effectNodeList.clear();
						GlobalData.effectNodeList = null;
					}
					// Each entry goes through `Utility.removeModelFromRequireUpdateObjectList`
					// instead of a plain clear. The list reference itself stays until `loadScenes`
					// replaces it.
					if(GlobalData.requireUpdateObjectList != null){
						for(ModelNode modelNode : GlobalData.requireUpdateObjectList) {
							Utility.removeModelFromRequireUpdateObjectList(modelNode);
						}
					}
					if(GlobalData.newRequireUpdateObjectList != null){
						GlobalData.newRequireUpdateObjectList.clear();
						GlobalData.newRequireUpdateObjectList = null;
					}
					if(GlobalData.groupObjectList != null){
						GlobalData.groupObjectList.clear();
						GlobalData.groupObjectList = null;
					}
					
					if(GlobalData.waterList != null) {
						GlobalData.waterList.clear();
						GlobalData.waterList = null;
					}
					
					/** イベントをリセット*/
					Singleton.Instance().triggerTimeElapsed.clean();
					Singleton.Instance().triggerTimeRepeated.clean();
					Singleton.Instance().triggerCollidedWith.clean();
					Singleton.Instance().triggerAnObjCollidedWith.clean();
					Singleton.Instance().triggerCollidedWithType.clean();
					Singleton.Instance().triggerCollidedWithObj.clean();
					// Set last, after the triggers are cleared, so the loader thread resumes only
					// when the whole teardown is done.
					isScenesCleaned = true;
				}
			});
		}
	}
	
	/**
	 * ストーリーボードVIEWに出る
	 * @param scenesID
	 * @param storyboardID
	 */
	public static void setPlayerInToStoryboard(final String scenesID, final String storyboardID){
		// With an engine app, all the steps run together on the update thread. Without one, only
		// the storyboard ID is recorded, with no exit trigger and no player moves.
		if(GlobalData.jmonkeyApp != null){
			GlobalData.jmonkeyApp.enqueue(new Runnable() {
				@Override
				public void run() {
					// The exit trigger fires before the ID changes, so it runs while the old
					// storyboard is still current. It is skipped while a project is opening, when
					// there is no storyboard to leave.
					if(!GlobalData.isOpeningProject) {
						TriggerEventBased.checkTrigger("Event.Trigger.Storyboard.Exit");
					}
					
					// Every player is placed at the position and view direction of its camera for
					// this scene and storyboard pair.
					for(PlayerObject player : GlobalData.playerList) {
						CameraObject camera = player.getCamera(scenesID, storyboardID);
						player.setLocation(camera.getLocationX(), camera.getLocationY(), camera.getLocationZ());
						player.setDirection(camera.getVectorX(), camera.getVectorY(), camera.getVectorZ(), true);
					}
					GlobalData.currentScenes.setCurrentStoryboardID(storyboardID);
				}
			});	
		} else {
			GlobalData.currentScenes.setCurrentStoryboardID(storyboardID);
		}
	}
	
	/**
	 * 場景はもうロードしました
	 */
	public static void scenseLoadingFinished() {
		// With an engine app this marks the local player loaded, builds any video objects, sends
		// `LoadingFinished` over TCP and then asks whether the scene may be entered. Without one
		// there is nothing to wait for: the enter trigger fires directly, and a stereo-video scene
		// starts loading its sky file as the video.
		if(GlobalData.jmonkeyApp != null) {
			GlobalData.jmonkeyApp.enqueue(new Runnable() {
				@Override
				public void run() {
					GlobalData.selfPlayer.setIsLoaded(true);
					if(GlobalData.objectList != null) {
						for (int i = 0; i < GlobalData.objectList.size(); i++) {
							if(GlobalData.objectList.get(i) instanceof VideoNode) {
								((VideoNode)GlobalData.objectList.get(i)).makeVideo();
							}
						}
					}
					/** ロード完了を送信*/
					SendMessage.sendTCPMessage(new LoadingFinished(GlobalData.playerID).toEncodedString());
					
					/** 入場OK？*/
					checkIsEnteringScenesEnabled();
				}
			});
		} else {
			if(GlobalData.isOpeningProject) {
				GlobalData.isOpeningProject = false;
			}
			TriggerEventBased.checkTrigger("Event.Trigger.Storyboard.Enter");
			if(GlobalData.currentScenes.scenesObj.getIsStereoVideo().equals("Y")) {
				// Builds the video path from the project folder and the scene's sky file path,
				// joined by the platform separator.
				File file = new File(GlobalData.projectPath+java.io.File.separator+GlobalData.currentScenes.scenesObj.getSkyFilePath());
				GlobalData.stereoMediaLoader.loadVideo(file.getAbsolutePath());
			}
		}
	}
	
	/**
	 * 入場OK？
	 */
	public static void checkIsEnteringScenesEnabled() {
		// Does nothing until `checkAllPlayerLoaded` is true; that call also hides the loading
		// screen.
		GlobalData.jmonkeyApp.enqueue(new Runnable() {
			@Override
			public void run() {
				if(checkAllPlayerLoaded()){
					if(GlobalData.physicsSpace != null) {
						GlobalData.bulletAppState.setEnabled(true);
					}
				 
					/** BGMを再生*/
					if(GlobalData.currentScenes.scenesObj.getBGMFilePath().equals("none")) {
						for(String bgmKey : GlobalData.bgmList.keySet()) {
							GlobalData.bgmList.get(bgmKey).stop();
						}
					} else if(!GlobalData.currentScenes.scenesObj.getBGMFilePath().equals("previous")){
						for(String bgmKey : GlobalData.bgmList.keySet()) {
							GlobalData.bgmList.get(bgmKey).stop();
						}
						if(GlobalData.bgmList.containsKey(GlobalData.currentScenes.scenesObj.getIdentifier())) {
							GlobalData.bgmList.get(GlobalData.currentScenes.scenesObj.getIdentifier()).play(true, 50);
						}
					}
					if(GlobalData.isOpeningProject) {
						GlobalData.isOpeningProject = false;
					}
				 
					TriggerEventBased.checkTrigger("Event.Trigger.Storyboard.Enter");
				}
			}
		});
	}
	
	/**
	 * 選択した場景のオブジェをロード
	 * @param scenesObject
	 * @param storyboardObject
	 */
	public static void loadScenes(final ScenesObject scenesObject, final StoryboardObject storyboardObject){
		// The loading screen is shown on the calling thread; everything else runs on a new daemon
		// thread.
		PlayerLoading.show();
		PlayerLoading.setProgress(0.0f);
		PlayerLoading.setProgressText(Utility.getString("scenesInitial", "場景初始化"));
		// Each stage below is started and then polled every 50 ms until its static flag is true.
		// Interrupts are swallowed and the wait goes on. Progress goes 2, 3, 4, 6, 9, 13, 14, 17,
		// 98, 100; every step is sent over UDP except the final 100, which goes over TCP.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//前のシナリオをリセット
				ScenesUtility.cleanScenes();
				//場景のクリア完了まで待ち
				while(!ScenesUtility.isScenesCleaned) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}
				/** 進捗報告*/
				PlayerLoading.setProgress(2);
				SendMessage.sendUDPMessage(new LoadingProgress(GlobalData.playerID, 2).toEncodedString());
				
						// Assigned only after cleanup, because `cleanScenes` reads the old scene's
						// stereo flag to pick its path.
						GlobalData.currentScenes.scenesObj = scenesObject;
						
						// Fresh containers for the new scene, replacing those `cleanScenes` set to
						// null.
						GlobalData.objectList = new ArrayList<>();
						GlobalData.physicalObjectList = new ArrayList<>();
						GlobalData.nonPhysicalObjectList = new ArrayList<>();
						GlobalData.invisibleObjectList = new ArrayList<>();
						GlobalData.requireUpdateObjectList = new ArrayList<>();
						GlobalData.newRequireUpdateObjectList = new ArrayList<>();
						GlobalData.removeUpdateObjectList = new ArrayList<>();
						GlobalData.destructibleList = new ArrayList<>();
						GlobalData.lightList = new ArrayList<>();
						GlobalData.physicsRigidBodylMap = new HashMap<>();
						GlobalData.soundResourceList = new HashMap<>();
						GlobalData.requireUpdatePlayerList = new ArrayList<>();
						GlobalData.newRequireUpdatePlayerList = new ArrayList<>();
						GlobalData.removeUpdatePlayerList = new ArrayList<>();
						
						if(GlobalData.assetManager != null) {
							// Registers the project folder as a file locator, so asset paths in
							// the scene files resolve relative to it.
							GlobalData.assetManager.registerLocator(GlobalData.projectPath, com.jme3.asset.plugins.FileLocator.class);
						}
						
						PlayerLoading.setProgressText(Utility.getString("loadPlayer", "載入玩家"));
						//プレイヤーロード
						PlayerCreation.createAllPlayers();
						//プレイヤーロード完了まで待ち
						while(!PlayerCreation.isPlayerCreated) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						}
						/** 進捗報告*/
						PlayerLoading.setProgress(3);
						SendMessage.sendUDPMessage(new LoadingProgress(GlobalData.playerID, 3).toEncodedString());
						
						PlayerLoading.setProgressText(Utility.getString("loadLight", "載入光源"));
						//光源ロード
						EnvironmentCreation.createLight();
						while(!EnvironmentCreation.isLightLoaded) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						}
						/** 進捗報告*/
						PlayerLoading.setProgress(4);
						SendMessage.sendUDPMessage(new LoadingProgress(GlobalData.playerID, 4).toEncodedString());
						
						PlayerLoading.setProgressText(Utility.getString("loadBackground", "載入背景"));
						//空ロード
						EnvironmentCreation.createSky();
						while(!EnvironmentCreation.isSkyLoaded) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						}
						/** 進捗報告*/
						PlayerLoading.setProgress(6);
						SendMessage.sendUDPMessage(new LoadingProgress(GlobalData.playerID, 6).toEncodedString());
						
						PlayerLoading.setProgressText(Utility.getString("loadTerrain", "載入地型"));
						//地形ロード
						EnvironmentCreation.createFloor();
						while(!EnvironmentCreation.isFloorLoaded) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						}
						/** 進捗報告*/
						PlayerLoading.setProgress(9);
						SendMessage.sendUDPMessage(new LoadingProgress(GlobalData.playerID, 9).toEncodedString());
						
						PlayerLoading.setProgressText(Utility.getString("loadResourceInfo", "載入物件資訊"));
						// Each data file path swaps every "xml" for "dat". For example,
						// "data/event.xml" becomes "data/event.dat", and "xmlset/a.xml" becomes
						// "datset/a.dat". These three parses run synchronously on this thread, so
						// they need no polling.
						XmlReader xmlReader = new XmlReader();
						//リソースロード
						xmlReader.parseXml(GlobalData.projectPath+java.io.File.separator+GlobalData.projectObject.getResourceFilePath().replace("xml", "dat"), new ResourceXmlParser());
						/** 進捗報告*/
						PlayerLoading.setProgress(13);
						SendMessage.sendUDPMessage(new LoadingProgress(GlobalData.playerID, 13).toEncodedString());
						
						PlayerLoading.setProgressText(Utility.getString("loadVariable", "載入變數"));
						//変数ロード
						xmlReader.parseXml(GlobalData.projectPath+java.io.File.separator+GlobalData.projectObject.getVariableFilePath().replace("xml", "dat"), new VariableXmlParser());
						/** 進捗報告*/
						PlayerLoading.setProgress(14);
						SendMessage.sendUDPMessage(new LoadingProgress(GlobalData.playerID, 14).toEncodedString());
						
						PlayerLoading.setProgressText(Utility.getString("loadEvent", "載入事件"));
						//事件ロード
						xmlReader.parseXml(GlobalData.projectPath+java.io.File.separator+GlobalData.projectObject.getEventFilePath().replace("xml", "dat"), new EventXmlParser());
						/** 進捗報告*/
						PlayerLoading.setProgress(17);
						SendMessage.sendUDPMessage(new LoadingProgress(GlobalData.playerID, 17).toEncodedString());
						
						PlayerLoading.setProgressText(Utility.getString("loadObject", "載入場景物件"));
						/** リソースロードを開始*/
						EnvironmentCreation.loadResources();
						/**  もうロードまで待ち*/
						while(!EnvironmentCreation.isResourcesLoaded){
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						}
						/** 進捗報告*/
						PlayerLoading.setProgress(98);
						SendMessage.sendUDPMessage(new LoadingProgress(GlobalData.playerID, 98).toEncodedString());
						//デフォルトストーリーボードへ
						if(storyboardObject == null) {
							// A null storyboard means the scene's first one, so the scene's
							// storyboard list must not be empty.
							ScenesUtility.setPlayerInToStoryboard(scenesObject.getIdentifier(), scenesObject.getStoryboardObjList().get(0).getIdentifier());
						} else {
							ScenesUtility.setPlayerInToStoryboard(scenesObject.getIdentifier(), storyboardObject.getIdentifier());
						}
						/** BGMを生成*/
						if(GlobalData.bgmList == null) {
							GlobalData.bgmList = new HashMap<>();
						}
						if(!GlobalData.bgmList.containsKey(scenesObject.getIdentifier())) {
							SoundResource sound = new SoundResource();
						    sound.setFilePath(scenesObject.getBGMFilePath());
						    GlobalData.bgmList.put(scenesObject.getIdentifier(), sound);
						}
						
						PlayerLoading.setProgressText(Utility.getString("renderScenes", "渲染場景"));
						/** 進捗報告*/
						PlayerLoading.setProgress(100);
						SendMessage.sendTCPMessage(new LoadingProgress(GlobalData.playerID, 100).toEncodedString());
						
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						
						scenseLoadingFinished();
			}
		});
		// Daemon, so an unfinished load does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * 観戦モードか？
	 * @return
	 */
	public static boolean isFixedScenes(){
		// True when any one of the fixed, video or stereo-video flags equals "Y".
		return (GlobalData.currentScenes.scenesObj.getIsFixed().equals("Y") || 
				GlobalData.currentScenes.scenesObj.getIsVideo().equals("Y") ||
				GlobalData.currentScenes.scenesObj.getIsStereoVideo().equals("Y"));
	}
	
	
	/**
	 * すべてのプレイヤーが載荷されたかどうかを確認
	 * @return
	 */
	public static boolean checkAllPlayerLoaded(){
		// An empty `playerList` counts as all loaded. When the result is true, the loading screen
		// is hidden as a side effect.
		boolean isAllPlayerLoaded = true;
		for(PlayerObject player : GlobalData.playerList) {
			if(!player.getIsLoaded()) {
				isAllPlayerLoaded = false;
				break;
			}
		}
		if(isAllPlayerLoaded) {
			PlayerLoading.hide();
		}
		return isAllPlayerLoaded;
	}
}
