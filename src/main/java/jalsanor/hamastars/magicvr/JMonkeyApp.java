/*
 * Runs a jMonkeyEngine application. Initialisation copies the engine's camera, asset manager,
 * managers, viewport, settings and root and GUI nodes into static GlobalData fields. It then
 * builds a fixed tree of grouping nodes, adds the focus cross and an optional watermark, and loads
 * the scene with the lowest sort value. Each frame, only while the game state is IN_GAME, it
 * updates the control node, camera collision and the registered model and player objects. It then
 * applies queued additions to and removals from those update lists. The action, analog and touch
 * callbacks are empty.
 */
package jalsanor.hamastars.magicvr;

import android.graphics.Color;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.bullet.BulletAppState;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.AnalogListener;
import com.jme3.input.controls.TouchListener;
import com.jme3.input.event.TouchEvent;
import com.jme3.math.Vector3f;
import com.jme3.post.FilterPostProcessor;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.magicvr.ModelCreation.GUICreation;
import jalsanor.hamastars.magicvr.Object.Control.ControlNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.ModelView.ModelViewNode;
import jalsanor.hamastars.magicvr.Object.UI.FocusLoadingNode;
import jalsanor.hamastars.magicvr.Player.Focus;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.CipherUtility;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ImageUtility;
import jalsanor.hamastars.magicvr.Utility.ScenesUtility;
import jalsanor.hamastars.magicvr.XmlParser.Object.ScenesObject;
import jalsanor.hamastars.magicvr.XmlParser.Scenes;

public class JMonkeyApp extends SimpleApplication implements
		AnalogListener, ActionListener, TouchListener {

	public JMonkeyApp() {
		super();
		
		this.setDisplayFps(false);
		this.setDisplayStatView(false);
		// With pausing on lost focus turned off, simpleUpdate keeps running while the app is not
		// focused.
		this.setPauseOnLostFocus(false);
	}

	@Override
	public void simpleInitApp () {

		GlobalData.initial();

		GlobalData.jmonkeyApp = this;
		/** Init parameter. */
		GlobalData.jmonkeyApp.setDisplayStatView(false);

		GlobalData.guiFont = this.guiFont;
		GlobalData.cam = this.cam;
		GlobalData.assetManager = this.assetManager;
		// Registers the project folder with the asset manager, so assets can be loaded by paths
		// relative to GlobalData.projectPath.
		GlobalData.assetManager.registerLocator(
				GlobalData.projectPath, FileLocator.class);

		GlobalData.stateManager = this.stateManager;
		GlobalData.renderManager = this.renderManager;
		GlobalData.viewPort = this.viewPort;
		GlobalData.filterPostProcessor = new FilterPostProcessor(assetManager);
		GlobalData.settings = this.settings;
		GlobalData.guiNode = this.guiNode;
		GlobalData.rootNode = this.rootNode;
		// CullHint.Never stops frustum culling from dropping anything under the root, so every
		// child is always sent to render.
		GlobalData.rootNode.setCullHint(Spatial.CullHint.Never);

		/**
		 * Attach Node.
		 */
		GlobalData.modelViewNode = new ModelViewNode("modelViewNode");

		GlobalData.normalViewNode = new Node("normalViewNode");
		GlobalData.controlNode = new ControlNode("controlNode");
		GlobalData.physicalNode = new Node("physicalNode");
		GlobalData.nonPhysicalNode = new Node("nonPhysicalNode");
		GlobalData.environmentNode = new Node("environmentNode");
		GlobalData.supportedNode = new Node("supportedNode");
		GlobalData.terrainNode = new Node("terrainNode");
		GlobalData.skyNode = new Node("skyNode");
		GlobalData.modelNode = new Node("modelNode");
		GlobalData.lightNode = new Node("lightNode");
		GlobalData.normalNode = new Node("normalNode");
		GlobalData.woreNode = new Node("woreNode");
		GlobalData.playerObjectNode = new Node("playerObjectNode");

		/**
		 * Attach Child.
		 */
		GlobalData.rootNode.attachChild(GlobalData.normalViewNode);
		// Resulting tree: rootNode holds normalViewNode, which holds sky, control, model,
		// supported, light, wore and playerObject nodes; modelNode holds physicalNode and
		// nonPhysicalNode; physicalNode holds environment, terrain and normal nodes.
		GlobalData.normalViewNode.attachChild(GlobalData.skyNode);
		GlobalData.normalViewNode.attachChild(GlobalData.controlNode);
		GlobalData.normalViewNode.attachChild(GlobalData.modelNode);
		GlobalData.normalViewNode.attachChild(GlobalData.supportedNode);
		GlobalData.normalViewNode.attachChild(GlobalData.lightNode);
		GlobalData.normalViewNode.attachChild(GlobalData.woreNode);
		GlobalData.normalViewNode.attachChild(GlobalData.playerObjectNode);
		GlobalData.modelNode.attachChild(GlobalData.physicalNode);
		GlobalData.modelNode.attachChild(GlobalData.nonPhysicalNode);
		GlobalData.physicalNode.attachChild(GlobalData.environmentNode);
		GlobalData.physicalNode.attachChild(GlobalData.terrainNode);
		GlobalData.physicalNode.attachChild(GlobalData.normalNode);

		/** Focus Loading Node. */
		GlobalData.focusLoadingNode = new FocusLoadingNode();

		/**
		 * Create the Focus Cross image and add it to our UI.
		 */
		GUICreation.createFocusCross();

		/**
		 * Show Watermark
		 */
		this.showWatermark();

		/**
		 * Initial the Bullet physics.
		 */
		GlobalData.bulletAppState = new BulletAppState();

		/** Scan And Find The Minimum Sort in ScenesList */
		int sort = 9999;
		// The strict less-than keeps the first scene with the smallest sort; sorts 3, 1, 1 give
		// index 1. If no sort is below 9999, sortIndex stays 0 and the first scene is loaded.
		int sortIndex = 0;
		for (int i = 0; i < GlobalData.scenesList.size(); i++) {
			ScenesObject scenesObject = GlobalData.scenesList.get(i);
			int tmpSort = scenesObject.getSort();
			if (tmpSort < sort) {
				sort = tmpSort;
				sortIndex = i;
			}
		}

		/** Load First Scene */
		GlobalData.currentScenes = new Scenes();
		ScenesUtility.loadScenes(GlobalData.scenesList.get(sortIndex), null);

		viewPort.addProcessor(GlobalData.filterPostProcessor);
	}

	@Override
	public void simpleUpdate(float tpf) {

		// tpf is stored before the state check, so the latest frame time is available even when
		// the rest of the update is skipped.
		GlobalData.tpf = tpf;

		// Outside IN_GAME no object is updated, and queued additions and removals wait until the
		// state returns to IN_GAME.
		if (!GlobalData.currentGameState.equals(
				ConstantValue.GameState.IN_GAME)) {
			return;
		}

		/** Update Control */
		GlobalData.controlNode.update(tpf);

		/** Check Cam */
		Focus.checkCameraCollision(tpf);

		/** Update Alive Object */
		if (GlobalData.requireUpdateObjectList != null) {
			// The live list is iterated first and only changed afterwards from the queues, so it
			// is never modified while being iterated; newly queued objects get their first update
			// next frame.
			for (ModelNode mn : GlobalData.requireUpdateObjectList) {
				mn.update(tpf);
			}
		}
		/** Remove Object Update List */
		if (GlobalData.removeUpdateObjectList != null) {
			// Removals are applied before additions, so an object queued in both lists during one
			// frame stays registered.
			for (ModelNode mn : GlobalData.removeUpdateObjectList) {
				GlobalData.requireUpdateObjectList.remove(mn);
			}
			GlobalData.removeUpdateObjectList.clear();
		}
		/** Add New Update Object List */
		if (GlobalData.newRequireUpdateObjectList != null) {
			for (ModelNode mn : GlobalData.newRequireUpdateObjectList) {
				// The contains check keeps an object from being registered twice, so it is updated
				// at most once per frame.
				if (GlobalData.requireUpdateObjectList.contains(mn) == false) {
					GlobalData.requireUpdateObjectList.add(mn);
				}
			}
			GlobalData.newRequireUpdateObjectList.clear();
		}
		/** Remove Player Update List */
		if (GlobalData.removeUpdatePlayerList != null) {
			// For players, removals come before the update loop, so a player queued for removal is
			// not updated this frame, while new players are added only after the loop.
			for (PlayerObject mn : GlobalData.removeUpdatePlayerList) {
				GlobalData.requireUpdatePlayerList.remove(mn);
			}
			GlobalData.removeUpdatePlayerList.clear();
		}
		/** Update Alive PlayerList */
		if (GlobalData.requireUpdatePlayerList != null) {
			for (PlayerObject mn : GlobalData.requireUpdatePlayerList) {
				mn.update(tpf);
			}
		}
		/** Add New Player Update List */
		if (GlobalData.newRequireUpdatePlayerList != null) {
			for (PlayerObject po : GlobalData.newRequireUpdatePlayerList) {
				if (GlobalData.requireUpdatePlayerList.contains(po) == false) {
					GlobalData.requireUpdatePlayerList.add(po);
				}
			}
			GlobalData.newRequireUpdatePlayerList.clear();
		}
	}

	private void showWatermark () {
		new File(GlobalData.projectPath + File.separator +
				ConstantValue.TEMP_IMAGE_FOLDER_PATH);
		/** Decode the watermark setting */
		String configString = GlobalData.projectObject.getWatermark();
		String key = "CHANGE_ME_KEY_16";
		String resultString = CipherUtility.decode(configString, key);
		// The project's watermark setting is decoded with the key; any result containing
		// "nowatermark" skips the watermark entirely.
		if (resultString.contains("nowatermark")) {
			return;
		}

		//	這是浮水印
		String watermarkString = "Example Studio";
		/** Create Watermark Image */
		int fontSize = 20;
		// White text at alpha 180 of 255; the outline string #B4000000 is black with alpha 0xB4,
		// also 180.
		int color = Color.argb(180, 255, 255, 255);
		String outlineColor = "#B4000000";
		HashMap result = ImageUtility.createTextImage(
				watermarkString, fontSize, color, null, outlineColor);
		// Width, height and file path are read from the returned map through toString, so either
		// numeric or string values parse.
		float picW = Float.parseFloat(result.get("width").toString());
		float picH = Float.parseFloat(result.get("height").toString());

		Node waterMarkNode = GUICreation.createPicture(
				result.get("filePath").toString(), picW, picH, false);

		/** 設定位置 */
		Vector3f setPosition = new Vector3f(
				(GlobalData.settings.getWidth() - picW) / 2.0f + 200.0f - picW / 2.0f,
				(GlobalData.settings.getHeight() - picH) / 2.0f + 280.0f - picH / 2.0f, 99f);
		// On a 1280x720 screen with a 200x40 image: x = (1280-200)/2 + 200 - 100 = 640 and y =
		// (720-40)/2 + 280 - 20 = 600. A z of 99 draws it over GUI items with smaller z.
		waterMarkNode.setLocalTranslation(setPosition);

		GlobalData.guiNode.attachChild(waterMarkNode);
	}

	/**
	 * Required by ActionListener, AnalogListener and TouchListener; all three handlers do nothing.
	 */
	@Override
	public void onAction(String name, boolean isPressed, float tpf) {
		
	}

	@Override
	public void onAnalog(String name, float value, float tpf) {
		
	}

	@Override
	public void onTouch(String name, TouchEvent event, float tpf) {
		
	}

}
