/*
 * Builds the scene objects for every connected player: disconnected entries are first dropped from
 * GlobalData.playerList, then each remaining player gets a setup task queued on the jME
 * application. Each task creates the body node if needed, places it at the camera position of the
 * current scene's first storyboard, and loads handset models. The local player gets one right
 * controller from the scene's file or a bundled default, while other players get a default left
 * and right pair. A shared counter tracks finished tasks, and isPlayerCreated is set once it
 * reaches the list size.
 */
package jalsanor.hamastars.magicvr.ModelCreation;

import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.io.File;

import jalsanor.hamastars.magicvr.Object.Player.HandsetNode;
import jalsanor.hamastars.magicvr.Object.Player.PlayerNode;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.FileUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Object.CameraObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.StoryboardObject;

public class PlayerCreation {
	/**
	 * Becomes true once every player in playerList has finished its setup task, or at once when
	 * there is no jME application; createAllPlayers resets it.
	 */
	public static boolean isPlayerCreated = false;
	/**
	 * Counts finished setup tasks and is compared with playerList's size, so it must be reset
	 * before a new round of createPlayer calls.
	 */
	private static int loadedPlayerNumber = 0;
	
	public static void createAllPlayers(){
		isPlayerCreated = false;
		loadedPlayerNumber = 0;
		// Disconnected players are removed in place, and the i-- keeps the index on the element
		// that shifted into slot i, so two disconnected players in a row are both removed. With an
		// empty list no task is queued and isPlayerCreated stays false.
		for(int i=0;i<GlobalData.playerList.size();i++){
			if(!GlobalData.playerList.get(i).getIsConnected()){
				GlobalData.playerList.get(i).remove();
				GlobalData.playerList.remove(i);
				i--;
			}
		}
		for(final PlayerObject playerObject : GlobalData.playerList){
			createPlayer(playerObject);
		}
	}
	
	public static void createPlayer(final PlayerObject playerObject){
		if(GlobalData.jmonkeyApp!=null){
			// Scene-graph changes are queued to the jME application's update thread rather than
			// run on the caller's thread.
			GlobalData.jmonkeyApp.enqueue(new Runnable() {//OpenGL
				public void run() {
					if(playerObject.getPlayerNode()==null) {
			    		PlayerNode playerModel = new PlayerNode(playerObject);
			    		GlobalData.playerObjectNode.attachChild(playerModel);
			    		playerObject.setPlayerNode(playerModel);
			    	}
					// The start position comes from the camera defined for the current scene and
					// its first storyboard, so the scene needs at least one storyboard.
					CameraObject cameraObj = playerObject.getCamera(GlobalData.currentScenes.scenesObj.getIdentifier(), GlobalData.currentScenes.scenesObj.getStoryboardObjList().get(0).getIdentifier());
					playerObject.setLocation(cameraObj.getLocationX(),cameraObj.getLocationY(),cameraObj.getLocationZ());		
					// A handset counts as missing when the array is null or its right slot (index
					// 1) is empty; the local player gets its own controller, and others get the
					// default pair.
					if(playerObject.getHandsetNode()==null || playerObject.getHandsetNode()[1]==null) {
						if(playerObject.equals(GlobalData.selfPlayer))
							createSelfHandsetObject(playerObject);
						else 
							createOtherHandsetObject(playerObject);
						}
					
					// The flag flips only when the counter reaches the list size; for example,
					// with three players the third finished task sets it.
					loadedPlayerNumber++;
					if(loadedPlayerNumber==GlobalData.playerList.size())		
						isPlayerCreated = true;
			    } 
			});
		} else isPlayerCreated = true;
	}
	
	/**
	 * Loads the local player's right controller from the scene's configured file, or falls back to
	 * the bundled Daydream model with its texture on an unlit material. The node goes into
	 * selfPlayer's slot 1 and into GlobalData.handsetModelNode[1], and is attached under
	 * playerObjectNode only when hasController is true. createPlayer calls this only when
	 * playerObject equals selfPlayer, so both references name the same player.
	 */
	public static void createSelfHandsetObject(final PlayerObject playerObject){
		Spatial model = null;
		String path_right = "";
		boolean isPathEmpty = GlobalData.currentScenes.scenesObj.getRightHandsetFilePath().equals("");
		try{
			if(isPathEmpty){
				// Throwing sends the empty-path case through the same fallback as a failed load.
				throw new Exception();
			}else{
				path_right = GlobalData.currentScenes.scenesObj.getRightHandsetFilePath().replace("\\", "/");
				// The locator is rooted at the file's folder inside projectPath, so the model is
				// then loaded by bare file name; backslashes were replaced with slashes just
				// before.
				GlobalData.assetManager.registerLocator(GlobalData.projectPath+File.separator+FileUtility.getFilePath(path_right),FileLocator.class);
				model = GlobalData.assetManager.loadModel(FileUtility.getFileName(path_right));
			}	
		}catch(Exception e){
			// An empty path marks the handset as using the default model.
			path_right = "";
		}finally{
			if(model==null){//Try to load default Controller model
				GlobalData.assetManager.registerLocator("",AndroidLocator.class);
				model = GlobalData.assetManager.loadModel("VR/Models/DaydreamController/DaydreamController.j3o");
				Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
				material.setTexture("ColorMap", GlobalData.assetManager.loadTexture(new TextureKey("VR/Models/DaydreamController/DaydreamController.png", false)));
				model.setMaterial(material);
				path_right = "";
			}	
			// The cast requires the loaded model, custom or default, to be a Node.
			GlobalData.selfPlayer.getHandsetNode()[1] = new HandsetNode((Node)model, path_right,true);
			if(GlobalData.selfPlayer.getHandsetNode()[1]!=null) {
				if(GlobalData.hasController){
					GlobalData.playerObjectNode.attachChild(playerObject.getHandsetNode()[1]);
				}
				GlobalData.handsetModelNode[1] = playerObject.getHandsetNode()[1];
				GlobalData.handsetModelNode[1].setName("rightHandsetModel");;
			}
		}	
	}
	
	public static void createOtherHandsetObject(PlayerObject playerObject){
		//Register default handset.
		GlobalData.assetManager.registerLocator("",AndroidLocator.class);
		String path_left = "";
		String path_right = "";
		Spatial model_left = null;
		Spatial model_right = null;
		model_left = GlobalData.assetManager.loadModel("VR/Models/ViveController/LeftViveController/LeftViveController.j3o");
		// One lit dark-gray material with white highlights is shared by both controller models.
		Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Light/Lighting.j3md");
        material.setBoolean("UseMaterialColors", true);
        material.setColor("Diffuse", ColorRGBA.DarkGray);
        material.setColor("Specular", ColorRGBA.White);
        material.setFloat("Shininess", 64);
        model_left.setMaterial(material);
        model_right = GlobalData.assetManager.loadModel("VR/Models/ViveController/RightViveController/RightViveController.j3o");
        model_right.setMaterial(material);
		// Both handsets keep empty paths, the marker for default models.
		playerObject.getHandsetNode()[0] = new HandsetNode((Node)model_left, path_left,true);
		playerObject.getHandsetNode()[1] = new HandsetNode((Node)model_right, path_right,true);
		//Add each handset object on own local hand position.
		playerObject.getHandsetNode()[0].setLocation(0.22f, 0.3f, 0.34f);
		// Mirrored offsets in the player model's local space: left at x 0.22 and right at x -0.22,
		// both at y 0.3 and z 0.34. Attaching them to the model makes them follow the player.
		playerObject.getHandsetNode()[1].setLocation(-0.22f, 0.3f, 0.34f);
		if(playerObject.getHandsetNode()[0]!=null) {
			// The player node is set earlier in the same createPlayer task, so it is present here.
			playerObject.getPlayerNode().getModel().attachChild(playerObject.getHandsetNode()[0]);
		}
		if(playerObject.getHandsetNode()[1]!=null) {
			playerObject.getPlayerNode().getModel().attachChild(playerObject.getHandsetNode()[1]);
		}
	}
}
