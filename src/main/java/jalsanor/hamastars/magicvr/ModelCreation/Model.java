/*
 * Builds jMonkeyEngine scene nodes for simple shapes and textured pictures, and loads project
 * models into the shared scene. Each shape helper wraps one or two Geometry objects in a new Node
 * and picks an Unshaded or Lighting material with alpha blending. createModel works out a file
 * from the object type, loads a picture or .j3o model on a background thread and raises zero alpha
 * colours to 1. It then queues createModelNode on the jME thread, which wraps the node in a typed
 * ModelNode and registers it in the GlobalData lists, scene nodes and physics space.
 * createModelNode then records the result in createdModelNodeList under modelID and signals the
 * handler. Every helper reads GlobalData.assetManager, so it must be set before any call.
 */
package jalsanor.hamastars.magicvr.ModelCreation;

import android.os.Handler;

import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.material.MatParam;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Line;
import com.jme3.scene.shape.Sphere;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.magicvr.ModifiedCore.RigidBodyControl;
import jalsanor.hamastars.magicvr.Object.CustomCharNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Touch.ButtonNode;
import jalsanor.hamastars.magicvr.Object.WallNode;
import jalsanor.hamastars.magicvr.Object.WearOn.Weapon.HandGunNode;
import jalsanor.hamastars.magicvr.Object.WearOn.Weapon.LaserGunNode;
import jalsanor.hamastars.magicvr.Object.WearOn.Weapon.SwordNode;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.FileUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;

public class Model {

	/**
	 * Log tag passed to LogUtility.errorLog by both createModel and createModelNode.
	 */
	private static final String TAG = "Model";

	/**
	 * Builds a single line segment between the two points, drawn unshaded in the given colour and
	 * width.
	 */
	public static Node createLine(Vector3f point1, Vector3f point2, ColorRGBA color, float width, boolean alwaysDraw) {

		Line line = new Line(point1, point2);
		line.setLineWidth(width);
		Geometry geometry = new Geometry("geo", line);

		Material mat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		mat.getAdditionalRenderState().setDepthTest(alwaysDraw);
		mat.setColor("Color", color);

		geometry.setMaterial(mat);

		Node node = new Node();
		node.attachChild(geometry);

		return node;
	}

	public static Node createLineNode(Vector3f point1, Vector3f point2, ColorRGBA color, float width, boolean alwaysDraw) {

		// A unit box stretched along the segment between the two points
		Node node = Model.createBox(Vector3f.ZERO, 1, 1, 1, color, false, true);
		// Box sides are 1, so x and y scale to width and z to the segment length; points (0,0,0)
		// and (0,0,4) with width 0.1 give a 0.1 by 0.1 by 4 box centred at (0,0,2), and lookAt
		// then turns its local z axis toward point2.
		node.setLocalScale(width, width, (float) MathUtility.getDistance(point1, point2));
		node.setLocalTranslation(point1.add(point2).divide(2));
		node.lookAt(point2, Vector3f.UNIT_Y);

		return node;
	}

	/**
	 * quality is used for both the z and radial sample counts, so higher values give a smoother
	 * but heavier mesh.
	 */
	public static Node createSphere(Vector3f location, int quality, float radius, ColorRGBA color, boolean lit, boolean alwaysDraw) {

		Sphere sphere = new Sphere(quality, quality, radius);
		Geometry geometry = new Geometry("geo", sphere);

		Material mat;
		if (lit) {
			mat = new Material(GlobalData.assetManager, "Common/MatDefs/Light/Lighting.j3md");
			mat.setBoolean("UseMaterialColors", true);
			mat.setColor("Diffuse", color);
			mat.setColor("Specular", ColorRGBA.White);
			mat.setFloat("Shininess", 64f);
		} else {
			mat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
			mat.setColor("Color", color);
		}

		// Spheres always go to the Transparent bucket, whatever their alpha, unlike createBox,
		// which chooses by alpha.
		geometry.setQueueBucket(RenderQueue.Bucket.Transparent);
		mat.getAdditionalRenderState().setDepthTest(alwaysDraw);
		mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
		geometry.setMaterial(mat);

		Node node = new Node();
		node.setLocalTranslation(location);
		node.attachChild(geometry);

		return node;
	}
	
	/**
	 * The extents are full sizes and Box takes half extents, so xExtend 2 gives a box spanning -1
	 * to 1 on x around location.
	 */
	public static Node createBox(Vector3f location, float xExtend, float yExtend, float zExtend, ColorRGBA color, boolean lit, boolean alwaysDraw) {

		Box box = new Box(xExtend / 2, yExtend / 2, zExtend / 2);
		Geometry geometry = new Geometry("geo", box);

		Material mat;
		if (lit) {
			mat = new Material(GlobalData.assetManager, "Common/MatDefs/Light/Lighting.j3md");
			mat.setBoolean("UseMaterialColors", true);
			mat.setColor("Diffuse", color);
			mat.setColor("Specular", ColorRGBA.White);
			mat.setFloat("Shininess", 64f);
		} else {
			mat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
			mat.setColor("Color", color);
		}

		// Colours with alpha below 1 go to the Transparent bucket so they are drawn after opaque
		// geometry and blended; alpha exactly 1 stays Opaque.
		if (color.a < 1) {
			geometry.setQueueBucket(RenderQueue.Bucket.Transparent);
		} else {
			geometry.setQueueBucket(RenderQueue.Bucket.Opaque);
		}

		mat.getAdditionalRenderState().setDepthTest(alwaysDraw);
		mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

		geometry.setMaterial(mat);

		Node node = new Node();
		node.setLocalTranslation(location);
		node.attachChild(geometry);

		return node;
	}

	/**
	 * Loads the texture at path, which holds root, relative to the folder that holds root's last
	 * folder, so two files with the same name in different folders get different keys and a folder
	 * whose name only starts with root's last folder name still loads.
	 */
	public static Texture loadTextureBelow(String root, String path) {
		// The prefix is cut right after the first occurrence of root in path, and FileUtility
		// turns it into the folder registered as the locator root.
		String rootPath = FileUtility.getFilePath(path.substring(0, path.indexOf(root) + root.length()));
		GlobalData.assetManager.registerLocator(rootPath, FileLocator.class);
		// The key is what follows rootPath, with leading slashes or backslashes removed; if
		// rootPath is "/p", "/p/proj/Resources/a.png" gives "proj/Resources/a.png", and true asks
		// for the image to be flipped on Y.
		return GlobalData.assetManager.loadTexture(new TextureKey(path.substring(rootPath.length()).replaceFirst("^[/\\\\]+", ""), true));
	}

	/**
	 * width and height are halved for the Box, but depth is passed as the z half extent itself, so
	 * depth 0 gives a flat panel.
	 */
	public static Node createPicture(String filePath, float width, float height, float depth, boolean alwaysDraw, boolean lit) {

		Box box = new Box(width / 2, height / 2, depth);
		Geometry geometry = new Geometry("geo", box);

		Texture texture;

		// Absolute project paths load relative to the folder that holds the project, and
		// "Resources/..." paths relative to the project, so two pictures with the same name in
		// different folders get different keys. Any other path is read from Android assets.
		if (filePath.contains(GlobalData.projectPath)) {
			texture = loadTextureBelow(GlobalData.projectPath, filePath);
		} else if (filePath.startsWith("Resources" + File.separator)) {
			// Registers the project folder so the relative key "Resources/..." resolves under it.
			GlobalData.assetManager.registerLocator(GlobalData.projectPath, FileLocator.class);

			texture = GlobalData.assetManager.loadTexture(new TextureKey(filePath, true));
		} else {
			GlobalData.assetManager.registerLocator("", AndroidLocator.class);

			texture = GlobalData.assetManager.loadTexture(new TextureKey(filePath, true));
		}

		if (texture != null) {
			texture.setMinFilter(ConstantValue.TEXTURE_MIN_FILTER);
			// Same min filter and anisotropy level 5 that createModelNode applies to DiffuseMap
			// textures of loaded models.
			texture.setAnisotropicFilter(5);
		}

		Material material;
		if (lit) {
			material = new Material(GlobalData.assetManager, "Common/MatDefs/Light/Lighting.j3md");
			material.setTexture("DiffuseMap", texture);
		} else {
			material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
			material.setTexture("ColorMap", texture);
		}

		geometry.setQueueBucket(RenderQueue.Bucket.Transparent);

		material.getAdditionalRenderState().setDepthTest(alwaysDraw);
		// Depth writes follow the same flag as the depth test, so with false a picture neither
		// tests against nor hides other transparent objects.
		material.getAdditionalRenderState().setDepthWrite(alwaysDraw);
		material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

		geometry.setMaterial(material);

		Node node = new Node();
		node.attachChild(geometry);

		return node;
	}

	/**
	 * Builds a flat single colour triangle from three world points, drawn as two meshes that share
	 * one material.
	 */
	public static Node createTriangle(Vector3f location1, Vector3f location2, Vector3f location3, ColorRGBA color, boolean alwaysDraw) {

		float[] borderPoints = new float[9];
		Material material;
		Node node = new Node();

		Mesh mapMesh = new Mesh();
		mapMesh.setMode(Mesh.Mode.Triangles);

		borderPoints[0] = location1.x;
		borderPoints[1] = location1.y;
		borderPoints[2] = location1.z;

		borderPoints[3] = location2.x;
		borderPoints[4] = location2.y;
		borderPoints[5] = location2.z;

		borderPoints[6] = location3.x;
		borderPoints[7] = location3.y;
		borderPoints[8] = location3.z;

		mapMesh.setBuffer(VertexBuffer.Type.Position, 3, borderPoints);
		// Index order 0,1,2 makes the winding of the given points the front face; the second mesh
		// below uses 0,2,1 for the back.
		mapMesh.setBuffer(VertexBuffer.Type.Index, 3, new short[]{0, 1, 2});

		Geometry mapGeometry = new Geometry("geo1", mapMesh);
		mapGeometry.setQueueBucket(RenderQueue.Bucket.Transparent);

		// Second mesh with reversed winding so the triangle is visible from both sides
		Mesh mapMesh1 = new Mesh();
		mapMesh1.setMode(Mesh.Mode.Triangles);

		borderPoints[0] = location1.x;
		borderPoints[1] = location1.y;
		borderPoints[2] = location1.z;

		borderPoints[3] = location2.x;
		borderPoints[4] = location2.y;
		borderPoints[5] = location2.z;

		borderPoints[6] = location3.x;
		borderPoints[7] = location3.y;
		borderPoints[8] = location3.z;

		// Same positions as the first mesh; only the index order below differs.
		mapMesh1.setBuffer(VertexBuffer.Type.Position, 3, borderPoints);
		mapMesh1.setBuffer(VertexBuffer.Type.Index, 3, new short[]{0, 2, 1});

		Geometry mapGeometry1 = new Geometry("geo2", mapMesh1);
		mapGeometry1.setQueueBucket(RenderQueue.Bucket.Transparent);

		material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");

		material.getAdditionalRenderState().setDepthTest(alwaysDraw);
		material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

		material.setColor("Color", color);

		mapGeometry.setMaterial(material);
		mapGeometry1.setMaterial(material);

		node.attachChild(mapGeometry);
		node.attachChild(mapGeometry1);

		return node;
	}

	/**
	 * Loads a model or picture off the render thread, then builds the scene object on the jME
	 * thread. Results of earlier calls stay in createdModelNodeList, so each handler can still read
	 * its own; each modelID ends up mapped to a ModelNode, or to null when loading or building failed.
	 */
	public static void createModel(final String targetScenesID, final String objectType, final String objectFilePath, final String modelID, final Vector3f location, final Handler handler) {
		// Created lazily on first use; entries from earlier calls are kept, and a repeated modelID
		// overwrites its entry.
		if (GlobalData.createdModelNodeList == null) {
			GlobalData.createdModelNodeList = new HashMap<String, ModelNode>();
		}

		// Runs file lookup and model loading on a new thread so the caller returns at once; the
		// result comes back through the handler.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String modelFilePath = "";
				String path = "";
				Node tempModel = null;
				try {
					if (objectType.startsWith("Image.")) {
						// For "Image." types an explicit objectFilePath is taken relative to the
						// project folder.
						path = GlobalData.projectPath + File.separator;
						if (!objectFilePath.equals("")) {
							modelFilePath = path + objectFilePath;
						} else {
							// With no file path, each type segment but the last becomes a folder
							// and the last is the file name: "Image.Animals.Cat" looks for
							// Resources/Image/Animals/Cat.png, then Cat.jpg.
							modelFilePath = GlobalData.projectPath + File.separator + "Resources" + File.separator;
							String[] objectTypeArray = objectType.split("[.]");
							for (int i = 0; i < objectTypeArray.length - 1; i++) {
								modelFilePath += objectTypeArray[i] + File.separator;
							}
							// Prefer a .png picture, fall back to .jpg
							String pngFilePath = modelFilePath + objectTypeArray[objectTypeArray.length - 1] + ".png";
							if (new File(pngFilePath).exists()) {
								modelFilePath = pngFilePath;
							} else {
								modelFilePath += objectTypeArray[objectTypeArray.length - 1] + ".jpg";
							}
						}
						if (new File(modelFilePath).exists()) {
							// Pictures are built 1 by 1, flat, with the depth test on and lighting
							// on.
							tempModel = Model.createPicture(modelFilePath, 1, 1, 0, true, true);
						} else {
							tempModel = null;
						}
						// For pictures the material lookup below gets the picture file itself; for
						// models path is the searched folder, or stays empty when objectFilePath
						// was given.
						path = modelFilePath;
					} else {
						if (!objectFilePath.equals("")) {
							modelFilePath = GlobalData.projectPath + File.separator + objectFilePath;
						} else {
							modelFilePath = "";
							// Here every type segment becomes a folder: "Object.Wall" searches
							// Resources/Object/Wall/ for a .j3o file.
							path = GlobalData.projectPath + File.separator + "Resources" + File.separator;
							String[] objectTypeArray = objectType.split("[.]");
							for (int i = 0; i < objectTypeArray.length; i++) {
								path += objectTypeArray[i] + File.separator;
							}
							File file = new File(path);
							// If the folder is missing, listFiles returns null and the loop
							// throws; the outer catch below then leaves tempModel null, so modelID
							// maps to null.
							File[] fileA = file.listFiles();
							for (File temp : fileA) {
								// The first .j3o in listing order wins, and File.listFiles gives
								// no order guarantee when several exist.
								if (ImportingBookOperation.getExtension(temp.getAbsolutePath()).equals("j3o")) {
									modelFilePath = temp.getAbsolutePath();
									break;
								}
							}
						}
						// When no .j3o was found modelFilePath stays empty, the file check fails
						// and tempModel stays null.
						if (new File(modelFilePath).exists()) {
							tempModel = null;
							try {
								// Registering the model's own folder lets loadModel take the bare
								// file name and lets files the model refers to resolve beside it.
								GlobalData.assetManager.registerLocator(FileOperation.getFilePath(modelFilePath), FileLocator.class);

								Spatial tempSpatial = GlobalData.assetManager.loadModel(FileUtility.getFileName(modelFilePath));
								tempSpatial.setName("model");
								// center moves the loaded spatial so its bounds centre sits at the
								// wrapper node's origin, so location later places the model's
								// middle.
								tempSpatial.center();

								tempModel = new Node();
								tempModel.attachChild(tempSpatial);
							} catch (Exception e) {
								LogUtility.errorLog(TAG, "createModel.loadModel", "Exception: " + e.toString());
							}
						}
					}
				} catch (Exception e) {
					tempModel = null;
					LogUtility.errorLog(TAG, "createModel", "Exception: " + e.toString());
				}

				if (tempModel != null) {
					final Node finalModel = tempModel;
					final HashMap<Geometry, Material> newMaterialHashMap = new HashMap<Geometry, Material>();
					ModelUtility.getMaterialArrayOfSpatial(path, finalModel, newMaterialHashMap, true, null);
					Iterator iter = newMaterialHashMap.keySet().iterator();
					while (iter.hasNext()) {
						Geometry key = (Geometry)iter.next();
						Material value = newMaterialHashMap.get(key);

						// Parameters are copied to an array before the loop, so setValue is not
						// called on the list being walked.
						MatParam[] matParamList = value.getParams().toArray(new MatParam[0]);
						for (MatParam p : matParamList) {
							// Fully transparent colours are made opaque
							if (p.getName().equals("Diffuse")) {
								ColorRGBA diffuseColor = (ColorRGBA)p.getValue();
								if (diffuseColor.a == 0) {
									// A zero alpha becomes 1 and the other channels keep their
									// values, so a Diffuse of (1,0,0,0) becomes (1,0,0,1); any
									// other alpha is kept.
									diffuseColor.a = 1;
								}
								p.setValue(diffuseColor);
							} else if (p.getName().equals("Ambient")) {
								ColorRGBA ambientColor = (ColorRGBA)p.getValue();
								if (ambientColor.a == 0) {
									ambientColor.a = 1;
								}
								p.setValue(ambientColor);
							} else if (p.getName().equals("Specular")) {
								ColorRGBA specularColor = (ColorRGBA)p.getValue();
								if (specularColor.a == 0) {
									specularColor.a = 1;
								}
								p.setValue(specularColor);
							}
						}
					}

					// Scene graph and physics changes are handed to the jME update thread instead
					// of being made from this worker thread.
					GlobalData.jmonkeyApp.enqueue(new Runnable() {
						public void run() {
							// If the user has moved to another scene while loading, the result is
							// dropped: no entry is stored and the handler gets no message.
							if (GlobalData.currentScenes.scenesObj.getIdentifier().equals(targetScenesID)) {
								createModelNode(objectType, objectFilePath, finalModel, newMaterialHashMap, modelID, location, handler);
							}
						}
					});

				} else {
					// Failure path: modelID maps to null and message 0 is sent from the worker
					// thread.
					GlobalData.createdModelNodeList.put(modelID, null);
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		});
		thread.start();

	}

	private static void createModelNode(String objectType, String objectFilePath, Node modelNode, HashMap<Geometry, Material> newMaterialHashMap, String modelID, Vector3f location, Handler handler) {
		try {
			ModelNode model = null;
			// Type is chosen by prefix; a later matching check replaces an earlier one, and a type
			// matching none stays a plain ModelNode.
			if (objectType.startsWith("Component.TouchedObject.Button")) {
				// Constructed for its side effects; the object itself becomes a plain ModelNode below
				new ButtonNode(modelNode, FileUtility.getFilePath(objectFilePath) + File.separator + "touched.wav");
			}

			if (objectType.startsWith("Component.WearOn.Weapon.Gun")) {
				// Default weapon settings: damage 1, attack rate 1, no trigger sound; only the
				// hand gun also gets the type string.
				HashMap<String, Object> weaponVariable = new HashMap<String, Object>();
				weaponVariable.put("damage", 1);
				weaponVariable.put("attackRate", 1);
				weaponVariable.put("type", objectType);
				weaponVariable.put("triggerSound", "");

				model = new HandGunNode(modelNode, weaponVariable);
			} else if (objectType.startsWith("Component.WearOn.Weapon.LaserGun")) {
				HashMap<String, Object> weaponVariable = new HashMap<String, Object>();
				weaponVariable.put("damage", 1);
				weaponVariable.put("attackRate", 1);
				weaponVariable.put("triggerSound", "");

				model = new LaserGunNode(modelNode, weaponVariable);
			} else if (objectType.startsWith("Component.WearOn.Weapon.Sword")) {
				model = new SwordNode(modelNode);
			}

			if (objectType.startsWith("Object.Wall")) {
				HashMap<String, Object> variable = new HashMap<String, Object>();
				variable.put("FilePath", objectFilePath);
				model = new WallNode(modelNode, variable);
			}

			if (objectType.startsWith("Object.Custom Character")) {
				model = new CustomCharNode(modelNode, null);
			}

			if (model == null) {
				model = new ModelNode(modelNode);
			}

			// Skinning is set up before the node is attached to any scene node.
			ModelUtility.setSkeletonHardwareSkinning(model);

			model.setObjectType(objectType);
			model.setName(modelID);
			model.setIdentifier(modelID);

			// These fixed flags feed the getters below, which choose the scene node, the rigid
			// body mass and the lists the model joins.
			model.setIsEnvironmentObject(true);
			model.setIsPhysicalEnabled(true);
			model.setCanBePicked(false);
			model.setCanBeScaled(false);
			model.setIsDestructible(false);
			model.setIsVisible(true);
			model.setWeight(2);
			model.setLocation(location);

			List<VariableObject> variableList = new ArrayList<VariableObject>();
			// Every created model gets four Float variables, each starting at "0" with its own
			// random UUID as id.
			for (int i = 0; i < 4; i++) {
				VariableObject mv = new VariableObject();
				mv.setType("Float");
				mv.setValue("0");
				mv.setVariableID(UUID.randomUUID().toString());
				variableList.add(mv);
			}
			model.setVariableList(variableList);

			// Loaded DiffuseMap textures get the same filtering as pictures; any exception, such
			// as a DiffuseMap that is not a Texture2D, ends this pass and is ignored.
			try {
				Iterator iter = newMaterialHashMap.keySet().iterator();
				while (iter.hasNext()) {
					Geometry key = (Geometry)iter.next();
					Material value = newMaterialHashMap.get(key);

					MatParam[] matParamList = value.getParams().toArray(new MatParam[0]);
					for (MatParam p : matParamList) {
						if (p.getName().equals("DiffuseMap")) {
							Texture2D texture = (Texture2D) p.getValue();
							if (texture != null) {
								texture.setMinFilter(ConstantValue.TEXTURE_MIN_FILTER);
								texture.setAnisotropicFilter(5);
							}
						}
					}
				}
			} catch (Exception e) {}

			model.setMaterialHashMap(newMaterialHashMap);
			if (model.getIsVisible()) {
				RigidBodyControl tempRigidBody = null;

				if (model.getIsPhysicalEnabled()) {
					if (model.getIsEnvironmentObject()) {
						GlobalData.environmentNode.attachChild(model);
						if (GlobalData.physicsSpace != null) {
							// Environment objects get mass 0, which Bullet treats as a static body
							// that other bodies collide with but cannot move.
							tempRigidBody = new RigidBodyControl(0.0f);
						}
					} else {
						GlobalData.normalNode.attachChild(model);
						if (GlobalData.physicsSpace != null) {
							// Other physical objects use their weight as mass, so the value 2 set
							// above makes them dynamic.
							tempRigidBody = new RigidBodyControl(model.getWeight());
						}
					}

					// Without a physics space no control is added, yet the model still joins
					// physicalObjectList.
					if (GlobalData.physicsSpace != null) {
						model.addControl(tempRigidBody);
						GlobalData.physicsSpace.add(tempRigidBody);
						GlobalData.physicsRigidBodylMap.put(model, tempRigidBody);
					}
					GlobalData.physicalObjectList.add(model);
				} else {
					GlobalData.nonPhysicalObjectList.add(model);
					GlobalData.nonPhysicalNode.attachChild(model);
				}

				// Recorded after attaching so the model keeps the scene node it was put under.
				model.setParentNode(model.getParent());
				ModelUtility.setShadowMode(model, RenderQueue.ShadowMode.CastAndReceive);
			} else {
				GlobalData.invisibleObjectList.add(model);
			}

			GlobalData.objectList.add(model);
			GlobalData.latestCreatedObject = model;

			// Stored only after every step above succeeded; any exception instead maps modelID to
			// null.
			GlobalData.createdModelNodeList.put(modelID, model);

		} catch (Exception e) {
			LogUtility.errorLog(TAG, "createModelNode", "Exception: " + e.toString());
			GlobalData.createdModelNodeList.put(modelID, null);
		}

		// Sent once per call, on the jME thread, whether the build succeeded or failed, so a
		// handler that reads createdModelNodeList[modelID] sees either the model or null.
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

}
