/*
 * Builds the current scene from the scene data in GlobalData: the floor terrain, the sky sphere or
 * 360 video, the lights, and every resource object, including models, sounds, effects, GUI items
 * and groups. Each public entry point clears its loaded flag, does file or bitmap work on the
 * calling thread where needed, and hands scene-graph changes to the engine update thread through
 * enqueue. The flag is set when that task ends, so loading code can poll it. loadResources handles
 * one entry at a time: it loads or clones the model, queues node creation, then waits until that
 * task sets isAResourceLoaded, moving loading progress from 17% to 97%. A final queued task links
 * group members and combines groups, using static fields to pass models between the two threads.
 */
package jalsanor.hamastars.magicvr.ModelCreation;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.bounding.BoundingBox;
import com.jme3.material.MatParam;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.Image;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;
import com.jme3.texture.image.ColorSpace;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.magicvr.Event.Action.Group.CommonGroupActionEventFunction;
import jalsanor.hamastars.magicvr.ModifiedCore.RigidBodyControl;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.Loading.LoadingProgress;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.Combination.Camera.CameraBodyNode;
import jalsanor.hamastars.magicvr.Object.Combination.Camera.CameraViewNode;
import jalsanor.hamastars.magicvr.Object.CustomCharNode;
import jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode;
import jalsanor.hamastars.magicvr.Object.Effect.ExplosionNode;
import jalsanor.hamastars.magicvr.Object.Effect.FallingLeavesNode;
import jalsanor.hamastars.magicvr.Object.Effect.FlashNode;
import jalsanor.hamastars.magicvr.Object.Effect.SmokeNode;
import jalsanor.hamastars.magicvr.Object.Effect.SpurtingLiquidNode;
import jalsanor.hamastars.magicvr.Object.Effect.TorchFlameNode;
import jalsanor.hamastars.magicvr.Object.Exam.Choice.ExamChoiceObject;
import jalsanor.hamastars.magicvr.Object.Exam.Choice.ExamVoiceChoiceObject;
import jalsanor.hamastars.magicvr.Object.Exam.Connect.ExamConnectObject;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.HotspotNode;
import jalsanor.hamastars.magicvr.Object.LightNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Panorama.PanoramaImage;
import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Object.SlideshowNode;
import jalsanor.hamastars.magicvr.Object.TextNode;
import jalsanor.hamastars.magicvr.Object.Touch.ButtonNode;
import jalsanor.hamastars.magicvr.Object.Trigger.ObjectCreator;
import jalsanor.hamastars.magicvr.Object.UI.PlayerLoading;
import jalsanor.hamastars.magicvr.Object.UI.TimerNode;
import jalsanor.hamastars.magicvr.Object.CounterNode;
import jalsanor.hamastars.magicvr.Object.Video.EquirectangularVideo;
import jalsanor.hamastars.magicvr.Object.Video.VideoNode;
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
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.LightObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ScenesObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.VariableXMLObject;

/**
 * All members are static, and their state lives in static fields that every call shares.
 */
public class EnvironmentCreation {
    private static final String TAG = "EnvironmentCreation";
    /**
     * Materials keyed by geometry, replaced with a new map before each use, so nothing carries
     * over from one resource to the next.
     */
    private static HashMap<Geometry, Material> materialHashMap;

    private static ModelNode modelNode;
    /**
     * Model handed from the loading thread to the queued task for the same entry. It stays valid
     * because the loading thread waits for that task before the next iteration overwrites it. It
     * is null when nothing was loaded for the entry.
     */
    private static Spatial loadedModel;

    /**
     * Sky spatial chosen by createSky: either the video object or the textured sphere. When the
     * sky file is missing or is a stereo video, it keeps the value from the previous call, and the
     * queued task reattaches that one.
     */
    public static Spatial currentSkyNode;

    /**
     * Each flag is cleared when its create method starts. It is set once the matching scene work
     * has finished, or at once when no engine app exists, so loading code can poll these flags.
     */
    public static boolean isSkyLoaded = false, isFloorLoaded = false, isLightLoaded = false, isResourcesLoaded = false,
            isPlayerLoaded = false;

    /**
     * Share of the 80-point progress range given to each resource, and the running value that
     * starts at 17.
     */
    private static float progressInterval;
    private static float currentProgress;
    private static boolean isAResourceLoaded; // Set when the current resource has been created in the OpenGL thread
    /**
     * Label of the current loading step, added to error logs to show where an exception arose.
     */
    private static String modelLoadingState = "";

    // Create a floor of the current scene
    public static void createFloor() {
        // Cleared first so that callers polling it wait until the queued task below has finished,
        // even when no floor gets built.
        isFloorLoaded = false;

        // Run in the OpenGL thread
        if (GlobalData.jmonkeyApp != null) {
            // Asset, scene-graph and physics changes go through enqueue so they run on the engine
            // update thread; this method itself returns at once.
            GlobalData.jmonkeyApp.enqueue(new Runnable() {
                public void run() {
                    ScenesObject currentScenes = GlobalData.currentScenes.scenesObj;

                    // A ground path of exactly "water" means no floor model is loaded, though the
                    // flag is still set below.
                    if (!currentScenes.getGroundFilePath().equals("water")) { // Floor
                        // For identifier 7 this resolves to the folder Resources/Terrain/7 under
                        // the project, holding Scenes-7.j3o. A missing file leaves the scene
                        // without a floor and logs nothing.
                        String floorPath = GlobalData.projectPath + File.separator + "Resources" +
                                File.separator + "Terrain" + File.separator + currentScenes.getIdentifier();
                        String fileName = "Scenes-" + currentScenes.getIdentifier() + ".j3o";

                        if (new File(floorPath + File.separator + fileName).exists()) {
                            // Registering the terrain folder lets loadModel resolve the bare file
                            // name.
                            GlobalData.assetManager.registerLocator(floorPath, FileLocator.class);
                            Spatial floorModel = GlobalData.assetManager.loadModel(fileName);

                            // Collects the floor's materials through the shared utility. The map
                            // is local and is not kept afterwards.
                            HashMap<Geometry, Material> materialHashMap = new HashMap<>();
                            ModelUtility.getMaterialArrayOfSpatial(floorPath + File.separator + fileName,
                                    floorModel, materialHashMap, false, null);

                            // Wrapping the model in a parent node gives ModelNode a single child
                            // to manage, as loadResources does for its models.
                            Node floorParentNode = new Node();
                            floorParentNode.attachChild(floorModel);
                            // The second constructor argument is false here, while loadResources
                            // uses the one-argument form for plain models.
                            ModelNode floorNode = new ModelNode(floorParentNode, false);

                            floorNode.setName("ground");
                            floorNode.setShadowMode(RenderQueue.ShadowMode.CastAndReceive);

                            if (GlobalData.physicsSpace != null) {
                                // Mass 0 makes the terrain a static body in the physics space. The
                                // body is only made when physics is active, but the floor is added
                                // to the physical list either way.
                                RigidBodyControl terrainPhysics = new RigidBodyControl(0f);
                                floorNode.addControl(terrainPhysics);
                                GlobalData.physicsSpace.add(terrainPhysics);
                            }

                            // Add to the physical object list
                            GlobalData.physicalObjectList.add(floorNode);

                            // For storing and editing object
                            GlobalData.objectList.add(floorNode);

                            // The terrain-specific ambient light from createLight is scoped to
                            // terrainNode, so the floor receives that reduced ambient.
                            GlobalData.terrainNode.attachChild(floorNode);
                        }
                    }

                    isFloorLoaded = true;
                }
            });
        } else {
            isFloorLoaded = true;
        }
    }

    // Create a sky of the current scene
    public static void createSky() {
        // Cleared first. Unlike the floor and lights, the file and bitmap work below runs on the
        // calling thread, and only the attach step is queued.
        isSkyLoaded = false;

        ScenesObject currentScenes = GlobalData.currentScenes.scenesObj;

        File skyFile = new File(GlobalData.projectPath + File.separator + currentScenes.getSkyFilePath());
        if (skyFile.exists()) {
            // A flag of "Y" turns the sky into an equirectangular video object that starts playing
            // here, and that object becomes the sky node.
            if (currentScenes.getIsVideo().equals("Y")) { // video
                GlobalData.equirectangularVideo = new EquirectangularVideo(skyFile.getAbsolutePath());
                GlobalData.equirectangularVideo.play(true, 50);

                currentSkyNode = GlobalData.equirectangularVideo;
            } else if (!currentScenes.getIsStereoVideo().equals("Y")) { // image
                Bitmap leftBitmap = BitmapOperation.getBitMap(GlobalData.projectPath + File.separator +
                        currentScenes.getSkyFilePath());

                // Convert to RGB_565
                Bitmap leftBitmapCopy = leftBitmap.copy(Bitmap.Config.RGB_565,false);

                // Flip the bitmap horizontally to read sky correctly
                Matrix matrix = new Matrix();
                // Scale -1 on X, pivoting at the bitmap centre, mirrors the image left to right.
                // The sphere is viewed from inside, where an unflipped texture would read
                // reversed.
                matrix.postScale(-1f, 1f, 0.5f, 0.5f);

                // Create a new flipped bitmap
                Bitmap flippedBitmap = Bitmap.createBitmap(leftBitmapCopy, 0, 0, leftBitmapCopy.getWidth(),
                        leftBitmapCopy.getHeight(), matrix, true);
                // getByteCount is width times height times two for RGB_565, so the buffer holds
                // exactly the copied pixels.
                ByteBuffer byteBuffer = ByteBuffer.allocate(flippedBitmap.getByteCount());
                flippedBitmap.copyPixelsToBuffer(byteBuffer);
                // The engine image wraps that buffer at the bitmap's own size and marks it as sRGB
                // color data.
                Image rightEyeImage = new Image(Image.Format.RGB565, flippedBitmap.getWidth(),
                        flippedBitmap.getHeight(), byteBuffer, ColorSpace.sRGB);

                // create sphere
                Material skyMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
                // The minification filter comes from the shared constant, and anisotropic
                // filtering of 5 keeps the texture sharper at glancing angles.
                Texture rightEyeTexture = new Texture2D(rightEyeImage);

                rightEyeTexture.setMinFilter(ConstantValue.TEXTURE_MIN_FILTER);
                rightEyeTexture.setAnisotropicFilter(5);

                skyMaterial.setTexture("ColorMap", rightEyeTexture);
                // Culling front faces lets the inside of the sphere render, since the camera sits
                // within it.
                skyMaterial.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Front);

                // The Android locator with an empty root lets the built-in sky models below load
                // from the app's bundled assets.
                GlobalData.assetManager.registerLocator("", AndroidLocator.class);

                // Choose a proper sphere according to the width and height of the image
                float imageWidth = (float) rightEyeImage.getWidth();
                float imageHeight = (float) rightEyeImage.getHeight();
                // The aspect ratio picks the sphere model. A 4096x2048 panorama gives 2.0 and uses
                // the full sphere, while a 2048x2048 image gives 1.0 and uses the half sphere. A
                // ratio of exactly 1.5 also takes the half sphere.
                float aspectRatio = imageWidth / imageHeight;

                Spatial skyGeomerty;
                if (aspectRatio > 1.5) {
                    skyGeomerty = GlobalData.assetManager.loadModel("VR/Models/System/Sky/Sky.j3o");
                } else {
                    skyGeomerty = GlobalData.assetManager.loadModel("VR/Models/System/Sky/HalfSky.j3o");
                }

                skyGeomerty.setMaterial(skyMaterial);
                // Scale 1000 makes the sphere surround the scene content.
                skyGeomerty.setLocalScale(1000f);

                if (aspectRatio <= 1.5) { // Sphere which is segmented horizontally, move to the center
                    // The half sphere is shifted along negative X by its bounding-box half width,
                    // after scaling, so that it sits centred on the viewer.
                    skyGeomerty.setLocalTranslation(-((BoundingBox) skyGeomerty.getWorldBound()).getXExtent(),0,0);
                }

                currentSkyNode = skyGeomerty;

                // The pixels now live in byteBuffer, so all three bitmaps can be recycled to free
                // their native memory at once.
                leftBitmap.recycle();
                leftBitmapCopy.recycle();
                flippedBitmap.recycle();
            }
        }

        // Run in the OpenGL thread
        if (GlobalData.jmonkeyApp != null) {
            GlobalData.jmonkeyApp.enqueue(new Runnable() {
                public void run() {
                    // Attaching the new sky first and then removing every other child leaves
                    // exactly one sky under skyNode, also after a scene switch.
                    if (currentSkyNode != null) {
                        GlobalData.skyNode.attachChild(currentSkyNode);

                        for (Spatial spatial : GlobalData.skyNode.getChildren()) {
                            if (!spatial.equals(currentSkyNode)) {
                                spatial.removeFromParent();
                            }
                        }
                    }

                    isSkyLoaded = true;
                }
            });
        } else {
            isSkyLoaded = true;
        }
    }

    // Creating lights for the current scene
    public static void createLight() {
        // Cleared first; all light creation happens inside the queued task.
        isLightLoaded = false;

        // Run in the OpenGL thread
        if (GlobalData.jmonkeyApp != null) {
            GlobalData.jmonkeyApp.enqueue(new Runnable() {
                @Override
                public void run() {
                    ScenesObject currentScenes = GlobalData.currentScenes.scenesObj;

                    // Each entry has its own try block, so a bad entry is logged and skipped while
                    // the remaining lights still load.
                    for (int i = 0; i < currentScenes.getLightObjList().size(); i++) {
                        try {
                            // The color string holds four comma-separated floats. For example,
                            // "1,0.9,0.8,1" gives red 1, green 0.9, blue 0.8 and alpha 1. Fewer
                            // than four parts, or a part that is not a number, throws before any
                            // node is created.
                            LightObject lightObject = currentScenes.getLightObjList().get(i);

                            // Lights
                            String[] listValue = lightObject.getColor().split(",");

                            // RGBA Color
                            ColorRGBA lightColor = new ColorRGBA(Float.parseFloat(listValue[0]),
                                    Float.parseFloat(listValue[1]), Float.parseFloat(listValue[2]),
                                    Float.parseFloat(listValue[3]));

                            // The light node is attached and listed before its type is checked.
                            LightNode newLightNode = new LightNode(lightObject.getLightID());
                            GlobalData.lightNode.attachChild(newLightNode);
                            GlobalData.lightList.add(newLightNode);

                            if (lightObject.getType().equals("Directional")) {
                                // The directional light is also kept as the global sun light; when
                                // several are listed, the last one wins.
                                GlobalData.sunLight = newLightNode;

                                newLightNode.setObjectType("Directional");
                                newLightNode.directionalLight(lightColor, lightObject.getStrength(),
                                        new Vector3f(lightObject.getLocationX(), lightObject.getLocationY(),
                                                lightObject.getLocationZ()), new Vector3f(0, 0, 0)); // directional
                            } else if (lightObject.getType().equals("Point")) {
                                newLightNode.setObjectType("Point");
                                newLightNode.pointLight(lightColor, lightObject.getStrength(), lightObject.getRadius(),
                                        new Vector3f(lightObject.getLocationX(), lightObject.getLocationY(),
                                                lightObject.getLocationZ()));
                            } else if (lightObject.getType().equals("Spot")) {
                                // The spot direction is the forward axis (0,0,1) rotated by the
                                // stored angle around the stored axis vector.
                                Quaternion rotation = MathUtility.angleToQuaternion(lightObject.getDegree(),
                                        lightObject.getVectorX(), lightObject.getVectorY(), lightObject.getVectorZ()); // Spot light

                                newLightNode.setObjectType("Spot");
                                newLightNode.spotLight(lightColor, lightObject.getStrength(), lightObject.getRadius(),
                                        new Vector3f(lightObject.getLocationX(), lightObject.getLocationY(),
                                                lightObject.getLocationZ()), rotation.mult(new Vector3f(0, 0, 1)),
                                        lightObject.getInnerAngle(), lightObject.getOuterAngle());
                            } else if (lightObject.getType().equals("Ambient")) {
                                // Reduce the ambient of terrain
                                newLightNode.setIdentifier("TerrainAmbient");
                                // One ambient entry produces five ambient lights, each scoped to
                                // one node. The terrain copy gets strength minus 0.8, so a
                                // strength of 1.3 gives 0.5 on terrain and 1.3 everywhere else.
                                newLightNode.setObjectType("Ambient");
                                newLightNode.ambientLight(lightColor, lightObject.getStrength() - 0.8f,
                                        GlobalData.terrainNode);

                                // The four other copies keep full strength and cover the normal,
                                // environment, non-physical and player-object nodes.
                                LightNode normalNodeAmbient = new LightNode("NormalAmbient");
                                normalNodeAmbient.setObjectType("Ambient");
                                GlobalData.lightNode.attachChild(normalNodeAmbient);
                                normalNodeAmbient.ambientLight(lightColor, lightObject.getStrength(),
                                        GlobalData.normalNode);
                                GlobalData.lightList.add(normalNodeAmbient);

                                LightNode environmentNodeAmbient = new LightNode("EnvironmentAmbient");
                                environmentNodeAmbient.setObjectType("Ambient");
                                GlobalData.lightNode.attachChild(environmentNodeAmbient);
                                environmentNodeAmbient.ambientLight(lightColor, lightObject.getStrength(),
                                        GlobalData.environmentNode);
                                GlobalData.lightList.add(environmentNodeAmbient);

                                LightNode nonPhysicalNodeAmbient = new LightNode("NonPhysicalAmbient");
                                nonPhysicalNodeAmbient.setObjectType("Ambient");
                                GlobalData.lightNode.attachChild(nonPhysicalNodeAmbient);
                                nonPhysicalNodeAmbient.ambientLight(lightColor, lightObject.getStrength(),
                                        GlobalData.nonPhysicalNode);
                                GlobalData.lightList.add(nonPhysicalNodeAmbient);

                                LightNode playerObjectAmbient = new LightNode("PlayerObjectAmbient");
                                playerObjectAmbient.setObjectType("Ambient");
                                GlobalData.lightNode.attachChild(playerObjectAmbient);
                                playerObjectAmbient.ambientLight(lightColor, lightObject.getStrength(),
                                        GlobalData.playerObjectNode);
                                GlobalData.lightList.add(playerObjectAmbient);
                            }

                        } catch (Exception ex) {
                            // The log shows the method and the exception text, and the loop moves
                            // on to the next light.
                            LogUtility.errorLog(TAG, "createLight", "Exception: " + ex.toString());
                        }
                    }

                    isLightLoaded = true;
                }
            });
        } else {
            isLightLoaded = true;
        }
    }

    // Creating the resources
    public static void loadResources() {
        // Load model
        if (GlobalData.currentScenes.materialObjHashMap.size() > 0) {
            // Collects every node that names a group, so the final task can link it once all
            // groups exist.
            List<ModelNode> groupChildren = new ArrayList<>();

            // The group map is reused across loads and emptied here, so groups from an earlier
            // scene do not remain.
            if (GlobalData.groupObjectList != null) {
                GlobalData.groupObjectList.clear();
            } else {
                GlobalData.groupObjectList = new HashMap<>();
            }

            // Resource loading covers the progress from 17% to 97%
            progressInterval = 80f / (float) GlobalData.currentScenes.materialObjHashMap.size();
            // With 20 resources, each one adds 4 points: 21, 25, 29 and so on, reaching 97 after
            // the last.
            currentProgress = 17f;

            // Cleared only when there is work, so callers wait for the final group task.
            isResourcesLoaded = false;

            // Preload
            HashMap<Object, Spatial> loadedResourceHashMap = new HashMap<>();
            // loadedResourceHashMap caches a clone of each model by its resource object, so scene
            // entries that share one resource load the file only once. The list holds the
            // resources loaded since the last pause.
            List<Object> preloadResourceList = new ArrayList<>();

            // Loop through the objects
            for (String key : GlobalData.currentScenes.materialObjHashMap.keySet()) {
                // Cleared before the task is queued. The wait loop below depends on it, and the
                // queued task sets it whether it succeeds or fails.
                isAResourceLoaded = false;

                MaterialObject materialObject = GlobalData.currentScenes.materialObjHashMap.get(key);
                String modelFilePath = materialObject.getResourceObject().getFilePath();
                String objectType = materialObject.getResourceObject().getType();

                // A cached resource is cloned instead of loaded. The cache keeps its own copy that
                // never enters the scene, so every reuse starts from the same template.
                if (loadedResourceHashMap.containsKey(materialObject.getResourceObject())) {
                    // Pause before reusing a model that was just loaded
                    if (preloadResourceList.contains(materialObject.getResourceObject())) {
                        // Reusing a model loaded since the last pause first waits 400 ms, then
                        // clears the list. Later reuses skip the wait until another new model has
                        // been loaded.
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            // do nothing
                        }

                        preloadResourceList.clear();
                    }

                    // Cloned models get the same name and centring as freshly loaded ones.
                    loadedModel = loadedResourceHashMap.get(materialObject.getResourceObject()).clone();
                    loadedModel.setName("model");
                    loadedModel.center();

                    modelNode = null;
                } else {
                    loadedModel = null;
                    modelNode = null;

                    // Sounds and effects are created in the OpenGL thread
                    if (!objectType.startsWith("Sound.") && !objectType.startsWith("Effect.")) {
                        // Change file path for specific objects
                        if (objectType.startsWith("Effect.") || objectType.startsWith("Component.Origami.")) {
                            // Origami components are built without a model file: clearing the path
                            // means nothing is loaded for them.
                            modelFilePath = "";
                        }

                        // With an empty path, loadedModel stays null and the node-type branch in
                        // the queued task builds the content.
                        if (!modelFilePath.equals("")) { // Model class
                            // Load model from the file path
                            try {
                                modelLoadingState = "preloadModel";

                                // The project folder is registered so that relative resource paths
                                // resolve against it.
                                GlobalData.assetManager.registerLocator(GlobalData.projectPath, FileLocator.class);

                                // j3o and obj paths are rebuilt from folder and file name through
                                // FileUtility; any other path goes to loadModel unchanged.
                                if (modelFilePath.endsWith("j3o") || modelFilePath.endsWith("obj")) {
                                    loadedModel = GlobalData.assetManager.loadModel(
                                            FileUtility.getFilePath(modelFilePath) + File.separator +
                                                    FileUtility.getFileName(modelFilePath));
                                } else {
                                    loadedModel = GlobalData.assetManager.loadModel(modelFilePath);
                                }

                                loadedModel.setName("model");
                                // center moves the model so its bounding volume is centred on its
                                // origin, giving each object the same pivot.
                                loadedModel.center();

                                materialHashMap = new HashMap<>();

                                // Not for GUI or group objects
                                if (!objectType.startsWith("GUI.") && !objectType.startsWith("Object.Group")) {
                                    // GUI and group resources skip the material reading below.
                                    modelLoadingState = "preloadModelTexture";

                                    // Material.txt is looked up in the folder that
                                    // FileUtility.getFilePath returns for the model's full path.
                                    String materialFilePath = FileUtility.getFilePath(GlobalData.projectPath +
                                            File.separator + modelFilePath) + File.separator + "Material.txt";
                                    File materialFile = new File(materialFilePath);

                                    if (materialFile.exists()) { // If there is material file
                                        try {
                                            // The file is read as a JSON array and passed to the
                                            // utility. If reading or parsing fails, the error is
                                            // logged and the utility is not called for this model.
                                            String materialJsonString = new String(Files.readAllBytes(materialFile.toPath()));
                                            JSONArray materialJsonArray = new JSONArray(materialJsonString);

                                            ModelUtility.getMaterialArrayOfSpatial(modelFilePath, loadedModel, materialHashMap,
                                                    false, materialJsonArray);
                                        } catch (IOException | JSONException e) {
                                            LogUtility.errorLog(TAG, "loadResources." + modelLoadingState,
                                                    "Exception: " + e.toString());
                                        }
                                    } else {
                                        ModelUtility.getMaterialArrayOfSpatial(modelFilePath, loadedModel, materialHashMap,
                                                false, null);
                                    }

                                    // Diffuse, Ambient and Specular colors with alpha 0 are raised
                                    // to alpha 1, so (0.8, 0.8, 0.8, 0) becomes (0.8, 0.8, 0.8,
                                    // 1). Other alphas stay as they are, and each of these
                                    // parameters is cast to ColorRGBA.
                                    for (Geometry mat : materialHashMap.keySet()) {
                                        for (MatParam param : materialHashMap.get(mat).getParams()) {
                                            if (param.getName().equals("Diffuse")) {
                                                ColorRGBA color = (ColorRGBA) param.getValue();

                                                if (color.a == 0f) {
                                                    color.a = 1f;
                                                }
                                                param.setValue(color);
                                            } else if (param.getName().equals("Ambient")) {
                                                ColorRGBA color = (ColorRGBA) param.getValue();

                                                if (color.a == 0f) {
                                                    color.a = 1f;
                                                }
                                                param.setValue(color);
                                            } else if (param.getName().equals("Specular")) {
                                                ColorRGBA color = (ColorRGBA) param.getValue();

                                                if (color.a == 0f) {
                                                    color.a = 1f;
                                                }
                                                param.setValue(color);
                                            }
                                        }
                                    }
                                }

                                // The cache stores a separate clone while loadedModel itself goes
                                // into the scene. The resource is also noted as freshly loaded for
                                // the pause rule above.
                                loadedResourceHashMap.put(materialObject.getResourceObject(), loadedModel.clone());
                                preloadResourceList.add(materialObject.getResourceObject());
                            } catch (Exception ex) {
                                // A failure is logged with the current step label, and the task
                                // below is still queued.
                                LogUtility.errorLog(TAG, "loadResources." + modelLoadingState, "Exception: "
                                        + ex.toString());
                            }
                        } // End if
                    }
                }

                // Run in the OpenGL thread
                GlobalData.jmonkeyApp.enqueue(new Runnable() {
                    // Runs on the update thread and turns one scene entry into engine objects. The
                    // loop key is captured and the entry looked up again, while loadedModel is
                    // read from the static field set for this same entry.
                    public void run() {
                        try {
                            MaterialObject materialObject = GlobalData.currentScenes.materialObjHashMap.get(key);

                            LogUtility.showLog(TAG, "loadResources", materialObject.getName() + ": "
                                    + materialObject.getResourceID());

                            // parentNode wraps the loaded model for the node types that take it;
                            // types built from the entry alone do not use it.
                            Node parentNode = new Node();

                            modelLoadingState = "getModelFilePath";

                            String modelFilePath = materialObject.getResourceObject().getFilePath();
                            String objectType = materialObject.getResourceObject().getType();

                            // A sound only registers a SoundResource keyed by resource ID. No
                            // scene node is built, and nothing is added to objectList.
                            if (objectType.startsWith("Sound.")) { // Audio
                                modelLoadingState = "loadingSound";

                                // Add sound resource to the initial map
                                SoundResource soundResource = new SoundResource();
                                soundResource.setFilePath(modelFilePath);
                                soundResource.setIdentifier(materialObject.getResourceID());

                                GlobalData.soundResourceList.put(materialObject.getResourceID(), soundResource);
                            } else if (objectType.startsWith("Effect.")) { // Effect
                                modelLoadingState = "loadingEffect";

                                // The effect list is created on first use and is not cleared here.
                                if (GlobalData.effectNodeList == null) {
                                    GlobalData.effectNodeList = new ArrayList<>();
                                }

                                BasedEffectNode effectNode = null;

                                // The first matching prefix picks the effect class.
                                if (objectType.startsWith("Effect.Fire.TorchFire")) {
                                    effectNode = new TorchFlameNode();
                                } else if (objectType.startsWith("Effect.Smoke.Smoke")) {
                                    effectNode = new SmokeNode();
                                } else if (objectType.startsWith("Effect.Explosion.Explosion")) {
                                    effectNode = new ExplosionNode();
                                } else if (objectType.startsWith("Effect.Flash.Flash")) {
                                    effectNode = new FlashNode();
                                } else if (objectType.startsWith("Effect.Liquid.Spurting")) {
                                    effectNode = new SpurtingLiquidNode();

                                    // An empty force string keeps the liquid node's own default;
                                    // any other value must parse as a float.
                                    if (!materialObject.getEffectForce().equals("")) {
                                        float force = Float.parseFloat(materialObject.getEffectForce());
                                        ((SpurtingLiquidNode) effectNode).setForce(force);
                                    }
                                } else if (objectType.startsWith("Effect.Plant.FallingLeaves")) {
                                    effectNode = new FallingLeavesNode();
                                }

                                // Effects take position, scale and rotation from the same entry
                                // fields as models, with rotation given as an angle around an
                                // axis.
                                effectNode.setIdentifier(materialObject.getResourceID());
                                effectNode.setLocation(materialObject.getLocationX(),
                                        materialObject.getLocationY(),
                                        materialObject.getLocationZ());
                                effectNode.setObjectType(objectType);
                                effectNode.setScale(materialObject.getSizeScaleX(),
                                        materialObject.getSizeScaleY(),
                                        materialObject.getSizeScaleZ());
                                effectNode.setRotation(MathUtility.angleToQuaternion(materialObject.getRotationAngle(),
                                        materialObject.getRotationVectorX(),
                                        materialObject.getRotationVectorY(),
                                        materialObject.getRotationVectorZ()));

                                if (!materialObject.getColor().equals("")) {
                                    effectNode.setColor(Utility.stringToColor(materialObject.getColor()));
                                }

                                // Only visible effects start playing and join supportedNode;
                                // hidden ones are kept only in effectNodeList.
                                if (materialObject.getIsVisible().equals("Y")) {
                                    effectNode.setIsVisible(true);
                                    effectNode.play();
                                    GlobalData.supportedNode.attachChild(effectNode);
                                } else {
                                    effectNode.setIsVisible(false);
                                }

                                // Every effect, shown or hidden, goes into the list so it can be
                                // found later.
                                GlobalData.effectNodeList.add(effectNode);
                            } else {
                                // Model class
                                ModelNode newNode = null;

                                // When nothing was loaded for this entry, parentNode stays empty.
                                if (loadedModel != null) {
                                    parentNode.attachChild(loadedModel);
                                }

                                // Non-GUI types are chosen by the first matching prefix in this
                                // chain. A new type whose prefix extends an earlier one must come
                                // before that one. "Text" matches any type that starts with those
                                // four letters.
                                if (!objectType.startsWith("GUI.")) { // 3D model
                                    modelLoadingState = "creatingModelNode";

                                    if (objectType.startsWith("Component.TouchedObject.Button")) {
                                        // Buttons wrap the loaded model and take the entry's
                                        // triggered sound.
                                        newNode = new ButtonNode(parentNode, materialObject.getTriggeredSound());
                                    } else if (objectType.startsWith("Component.Hotspot.")) {
                                        newNode = new HotspotNode(materialObject);
                                    } else if (objectType.startsWith("Component.WearOn.Weapon.Gun")) {
                                        // Gun settings are passed as a map with the keys damage,
                                        // attackRate, type and triggerSound; the laser gun map
                                        // below has no type key.
                                        HashMap<String, Object> objectHashMap = new HashMap<>();
                                        objectHashMap.put("damage", materialObject.getDamage());
                                        objectHashMap.put("attackRate", materialObject.getAttackRate());
                                        objectHashMap.put("type", materialObject.getResourceObject().getType());
                                        objectHashMap.put("triggerSound", materialObject.getTriggeredSound());

                                        newNode = new HandGunNode(parentNode, objectHashMap);
                                    } else if (objectType.startsWith("Component.WearOn.Weapon.LaserGun")) {
                                        HashMap<String, Object> objectHashMap = new HashMap<>();
                                        objectHashMap.put("damage", materialObject.getDamage());
                                        objectHashMap.put("attackRate", materialObject.getAttackRate());
                                        objectHashMap.put("triggerSound", materialObject.getTriggeredSound());

                                        newNode = new LaserGunNode(parentNode, objectHashMap);
                                    } else if (objectType.startsWith("Component.WearOn.Weapon.Sword")) {
                                        newNode = new SwordNode(parentNode);
                                    } else if (objectType.startsWith("Component.Slideshow")) {
                                        newNode = new SlideshowNode(materialObject);
                                    } else if (objectType.startsWith("Component.Exam.Choice")) {
                                        newNode = new ExamChoiceObject(materialObject);
                                    } else if (objectType.startsWith("Component.Exam.VoiceChoice")) {
                                        newNode = new ExamVoiceChoiceObject(materialObject);
                                    } else if (objectType.startsWith("Component.Exam.Connect")) {
                                        newNode = new ExamConnectObject(materialObject);
                                    } else if (objectType.startsWith("Component.Trigger.ObjectCreator")) {
                                        newNode = new ObjectCreator(materialObject);
                                    } else if (objectType.startsWith("Component.Other.Counter") ||
                                                    objectType.startsWith("Component.Variable.Counter")) {
                                        newNode = new CounterNode(materialObject);
                                    } else if (objectType.startsWith("Component.Combination.Camera.Body")) {
                                        newNode = new CameraBodyNode();
                                    } else if (objectType.startsWith("Component.Combination.Camera.View")) {
                                        newNode = new CameraViewNode(materialObject);
                                    } else if (objectType.startsWith("Video.")) {
                                        // Video, panorama, exam, slideshow and text types are
                                        // built from the entry itself rather than from parentNode.
                                        newNode = new VideoNode(materialObject);
                                    } else if (objectType.startsWith("Component.Panorama.Image")) {
                                        newNode = new PanoramaImage(materialObject);
                                    } else if (objectType.startsWith("Component.Panorama.Video")) {
                                        newNode = new EquirectangularVideo(materialObject);
                                    } else if (objectType.startsWith("Image.")) {
                                        // Images get a new picture node made from the file path,
                                        // not the model held in parentNode.
                                        Node picNode = Model.createPicture(modelFilePath, 1.0f,
                                                1.0f, 0f, true, true);
                                        newNode = new ModelNode(picNode);
                                    } else if (objectType.startsWith("Text")) {
                                        newNode = new TextNode(materialObject);
                                    } else if (objectType.startsWith("Object.Wall")) {
                                        HashMap<String, Object> objectHashMap = new HashMap<>();
                                        objectHashMap.put("FilePath", materialObject.getResourceObject().getFilePath());

                                        newNode = new WallNode(parentNode, objectHashMap);
                                    } else if (objectType.startsWith("Object.Custom Character")) {
                                        newNode = new CustomCharNode(parentNode, materialObject);
                                    } else if (objectType.startsWith("Object.Group")) { // Model group
                                        // A group starts with an empty member list in
                                        // groupObjectList. The final task fills that list once
                                        // every entry exists.
                                        newNode = new GroupNode(parentNode);

                                        newNode.setIsGroupNode(true);

                                        if (materialObject.getIsCombineAll().equals("Y")) {
                                            ((GroupNode) newNode).setIsCombineAll(true);
                                        } else {
                                            ((GroupNode) newNode).setIsCombineAll(false);
                                        }

                                        GlobalData.groupObjectList.put(((GroupNode) newNode),
                                                new ArrayList<>());
                                    } else {
                                        newNode = new ModelNode(parentNode);
                                    }

                                    ModelUtility.setSkeletonHardwareSkinning(newNode);

                                    modelLoadingState = "settingModelAttribute";

                                    // File path, type, name and the scene, variable and group IDs
                                    // are copied first, since the group ID is checked right after.
                                    newNode.setFilePath(modelFilePath);
                                    newNode.setObjectType(objectType);
                                    newNode.setName(materialObject.getName());
                                    newNode.setIdentifier(materialObject.getResourceID());
                                    newNode.setScenesID(materialObject.getScenesID());
                                    newNode.setVariableID(materialObject.getVariableID());
                                    newNode.setGroupNodeID(materialObject.getGroupNodeID());

                                    // Any non-empty group ID marks the node for linking in the
                                    // final task.
                                    if (!materialObject.getGroupNodeID().equals("")) {
                                        groupChildren.add(newNode);
                                    }

                                    // Each flag maps "Y" to true and any other value, including an
                                    // empty string, to false.
                                    if (materialObject.getIsEnvironmentObject().equals("Y")) {
                                        newNode.setIsEnvironmentObject(true);
                                    } else {
                                        newNode.setIsEnvironmentObject(false);
                                    }

                                    if (materialObject.getIsBackgroundObject().equals("Y")) {
                                        newNode.setIsBackgroundObject(true);
                                    } else {
                                        newNode.setIsBackgroundObject(false);
                                    }

                                    if (materialObject.getIsPhysicalEnabled().equals("Y")) {
                                        newNode.setIsPhysicalEnabled(true);
                                    } else {
                                        newNode.setIsPhysicalEnabled(false);
                                    }

                                    // Origami components never get physics, whatever their flag
                                    // says.
                                    if (objectType.startsWith("Component.Origami")) {
                                        newNode.setIsPhysicalEnabled(false);
                                    }

                                    // Weight, friction, gravity and collision shape are stored
                                    // even when physics is off; the rigid body setup below reads
                                    // weight, friction and gravity.
                                    newNode.setWeight(materialObject.getWeight());
                                    newNode.setFriction(materialObject.getFriction());
                                    newNode.setGravity(materialObject.getGravity());
                                    newNode.setCollisionShape(materialObject.getCollisionShape());

                                    if (materialObject.getCanBePicked().equals("Y")) {
                                        newNode.setCanBePicked(true);
                                    } else {
                                        newNode.setCanBePicked(false);
                                    }

                                    if (materialObject.getCanBeScaled().equals("Y")) {
                                        newNode.setCanBeScaled(true);
                                    } else {
                                        newNode.setCanBeScaled(false);
                                    }

                                    // Destructible nodes are also tracked in destructibleList.
                                    if (materialObject.getIsDestructible().equals("Y")) {
                                        newNode.setIsDestructible(true);
                                        GlobalData.destructibleList.add(newNode);
                                    } else {
                                        newNode.setIsDestructible(false);
                                    }

                                    if (materialObject.getIsVisible().equals("Y")) { // Visible
                                        newNode.setIsVisible(true);
                                    } else {
                                        newNode.setIsVisible(false);
                                    }

                                    // Location, scale and rotation apply to the wrapper node, so
                                    // the centred model keeps its pivot in the middle.
                                    newNode.setLocation(materialObject.getLocationX(),
                                            materialObject.getLocationY(),
                                            materialObject.getLocationZ());
                                    newNode.setScale(materialObject.getSizeScaleX(),
                                            materialObject.getSizeScaleY(),
                                            materialObject.getSizeScaleZ());
                                    newNode.setRotation(MathUtility.angleToQuaternion(materialObject.getRotationAngle(),
                                            materialObject.getRotationVectorX(),
                                            materialObject.getRotationVectorY(),
                                            materialObject.getRotationVectorZ()));

                                    // Each XML variable is copied field by field into a runtime
                                    // VariableObject. A null list leaves the node's variables
                                    // unset.
                                    if (materialObject.getVariableList() != null) {
                                        List<VariableObject> variableList = new ArrayList<>();

                                        for (VariableXMLObject xmlVarObj : materialObject.getVariableList()) {
                                            VariableObject variableObject = new VariableObject();
                                            variableObject.setName(xmlVarObj.getName());
                                            variableObject.setScenesID(xmlVarObj.getScenesID());
                                            variableObject.setType(xmlVarObj.getType());
                                            variableObject.setValue(xmlVarObj.getValue());
                                            variableObject.setVariableID(xmlVarObj.getVariableID());

                                            variableList.add(variableObject);
                                        }

                                        newNode.setVariableList(variableList);
                                    }

                                    if (!newNode.getIsGroupNode()) {
                                        modelLoadingState = "settingNonGroupMaterial";

                                        // Any entry that got a model on the loading thread has its
                                        // resource in the cache, so its materials are read from
                                        // the node as it stands. Entries without a model read them
                                        // through the file path, with the flag set to true.
                                        materialHashMap = new HashMap<>();
                                        if (loadedResourceHashMap.get(materialObject.getResourceObject()) != null &&
                                                loadedModel != null) {
                                            ModelUtility.getCurrentMaterialArrayOfSpatial(newNode, materialHashMap);
                                        } else {
                                            ModelUtility.getMaterialArrayOfSpatial(modelFilePath, newNode,
                                                    materialHashMap, true, null);
                                        }

                                        // The node keeps this map instance, since the static field
                                        // is replaced for the next entry.
                                        newNode.setMaterialHashMap(materialHashMap);

                                        modelLoadingState = "settingNonGroupColor";

                                        // Object color
                                        try {
                                            // Color errors are caught separately, so a bad color
                                            // string does not stop the node from being placed.
                                            if (!materialObject.getColor().equals("")) {
                                                newNode.setObjectColor(Utility.stringToColor(materialObject.getColor()));
                                            }
                                        } catch (Exception ex) {
                                            LogUtility.errorLog(TAG, "loadResources.setColor",
                                                    "Exception: " + ex.toString());
                                        }

                                        // A non-empty animation name starts that action on the
                                        // node.
                                        if (!materialObject.getAnim().equals("")) {
                                            modelLoadingState = "settingNonGroupAnim";
                                            ModelUtility.changeAction(newNode, materialObject.getAnim(), true, 1f);
                                        }

                                        // Placement: visible physical objects go under
                                        // environmentNode or normalNode, and visible non-physical
                                        // ones under nonPhysicalNode. Hidden ones are not attached
                                        // but are listed in invisibleObjectList.
                                        if (newNode.getIsVisible()) {
                                            // Add to the specific Node
                                            if (newNode.getIsPhysicalEnabled()) {
                                                modelLoadingState = "settingNonGroupPhysical";

                                                RigidBodyControl rigidBodyControl = null;

                                                // Environment objects get mass 0, which keeps them
                                                // static in the physics space, while other objects
                                                // use their weight as mass.
                                                if (newNode.getIsEnvironmentObject()) {
                                                    GlobalData.environmentNode.attachChild(newNode);

                                                    if (GlobalData.physicsSpace != null) {
                                                        rigidBodyControl = new RigidBodyControl(0f);
                                                    }
                                                } else {
                                                    GlobalData.normalNode.attachChild(newNode);

                                                    if (GlobalData.physicsSpace != null) {
                                                        rigidBodyControl = new RigidBodyControl(newNode.getWeight());
                                                    }
                                                }

                                                // Gravity is set per body and points down, so a
                                                // gravity of 9.8 gives (0, -9.8, 0). The body is
                                                // also recorded in physicsRigidBodylMap, keyed by
                                                // the node.
                                                if (GlobalData.physicsSpace != null) {
                                                    newNode.addControl(rigidBodyControl);
                                                    rigidBodyControl.setFriction(newNode.getFriction());
                                                    // Continuous collision detection with a 0.5 swept
                                                    // sphere starts once a body moves more than 1 unit
                                                    // in a step, which helps fast bodies not pass
                                                    // through thin objects.
                                                    rigidBodyControl.setAngularSleepingThreshold(3f);
                                                    rigidBodyControl.setCcdSweptSphereRadius(0.5f);
                                                    rigidBodyControl.setCcdMotionThreshold(1f);

                                                    rigidBodyControl.setGravity(new Vector3f(0f,
                                                            -newNode.getGravity(), 0f));

                                                    GlobalData.physicsSpace.add(rigidBodyControl);
                                                    GlobalData.physicsRigidBodylMap.put(newNode, rigidBodyControl);
                                                }

                                                // Add to the physical object list
                                                GlobalData.physicalObjectList.add(newNode);
                                            } else {
                                                GlobalData.nonPhysicalNode.attachChild(newNode);
                                            }

                                            ModelUtility.setShadowMode(newNode, RenderQueue.ShadowMode.CastAndReceive);
                                        } else { // Invisible node
                                            GlobalData.invisibleObjectList.add(newNode);
                                        }
                                    } else {
                                        // For 'Group' objects and under
                                        if (newNode.getIsVisible()) {
                                            // Groups follow the same placement rules but get no
                                            // rigid body here; a combined group receives one in
                                            // the final task.
                                            if (newNode.getIsPhysicalEnabled()) {
                                                modelLoadingState = "settingGroupPhysical";

                                                if (newNode.getIsEnvironmentObject()) {
                                                    GlobalData.environmentNode.attachChild(newNode);
                                                } else {
                                                    GlobalData.normalNode.attachChild(newNode);
                                                }

                                                // Add to the physical object list
                                                GlobalData.physicalObjectList.add(newNode);
                                            } else {
                                                GlobalData.nonPhysicalNode.attachChild(newNode);
                                            }
                                        } else { // Invisible node
                                            GlobalData.invisibleObjectList.add(newNode);
                                        }
                                    }
                                } else { // For GUI object
                                    modelLoadingState = "loadingGUI";

                                    if (objectType.startsWith("GUI.Timer")) {
                                        newNode = new TimerNode(materialObject);
                                    }

                                    // GUI nodes get only type, name, IDs and visibility, and
                                    // visible ones go straight under guiNode.
                                    newNode.setObjectType(objectType);
                                    newNode.setName(materialObject.getName());
                                    newNode.setIdentifier(materialObject.getResourceID());
                                    newNode.setGroupNodeID(materialObject.getGroupNodeID());

                                    if (materialObject.getIsVisible().equals("Y")) {
                                        newNode.setIsVisible(true);
                                    } else {
                                        newNode.setIsVisible(false);
                                    }

                                    if (newNode.getIsVisible()) {
                                        GlobalData.guiNode.attachChild(newNode);
                                    }
                                }

                                // Settings for visibility
                                newNode.setParentNode(newNode.getParent());

                                // A visible node records the parent it was just attached to. A
                                // hidden node records the parent the placement rules would give
                                // it, so it can be attached there when shown.
                                if (!newNode.getIsVisible()) {
                                    if (newNode.getIsPhysicalEnabled()) { // Has physics
                                        if (newNode.getIsEnvironmentObject()) { // environment
                                            newNode.setParentNode(GlobalData.environmentNode);
                                        } else {
                                            newNode.setParentNode(GlobalData.normalNode);
                                        }
                                    } else {
                                        newNode.setParentNode(GlobalData.nonPhysicalNode);
                                    }
                                }

                                // For storing and editing object
                                GlobalData.objectList.add(newNode);
                            }

                            // Recomputes world transforms and bounds for the whole scene after
                            // each entry, before the loading thread moves on.
                            GlobalData.rootNode.updateGeometricState();

                            // Set on success and also in the catch below, so the waiting loop ends
                            // even when an entry fails.
                            isAResourceLoaded = true;
                        } catch (Exception ex) {
                            LogUtility.errorLog(TAG, "loadResources." + modelLoadingState,
                                    "Exception: " + ex.toString());
                            isAResourceLoaded = true;
                        }
                    }
                });

                // Waits in 50 ms steps until the task is done. This method must therefore run off
                // the update thread, since that thread is the one that runs the task.
                while (!isAResourceLoaded) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }

                // Math.min caps the sum at 97, so float rounding over many steps cannot overshoot.
                currentProgress = currentProgress + progressInterval;
                currentProgress = Math.min(currentProgress, 97f);
                PlayerLoading.setProgress(currentProgress);

                // A UDP progress message goes out when the truncated value is a multiple of 5.
                // With 20 resources that happens at 25, 45, 65 and 85. With 16 resources every
                // value ends in 2 or 7, so none is sent.
                if (((int) currentProgress) % 5 == 0) {
                    // Send progress package for each 5% progress
                    SendMessage.sendUDPMessage(new LoadingProgress(GlobalData.playerID,
                            (int) currentProgress).toEncodedString());
                }
            }

            // Run in the OpenGL thread
            GlobalData.jmonkeyApp.enqueue(new Runnable() {
                // Queued after every entry's task has finished, so all groups and their members
                // exist when this runs.
                public void run() {
                    List<GroupNode> pulleyList = new ArrayList<>();
                    List<GroupNode> seesawList = new ArrayList<>();

                    // Build the group structure
                    for (int i = 0; i < groupChildren.size(); i++) {
                        // Each collected child is matched against group identifiers and added to
                        // the first match only. A child whose group ID matches no group stays
                        // unlinked.
                        for (GroupNode group : GlobalData.groupObjectList.keySet()) {
                            if (groupChildren.get(i).getGroupNodeID().equals(group.getIdentifier())) {
                                GlobalData.groupObjectList.get(group).add(groupChildren.get(i));

                                groupChildren.get(i).setGroupNode(group);

                                // In a combine-all group the child leaves its current parent, goes
                                // under the group's model node and records the group as its
                                // parent.
                                if (group.getIsCombineAll()) {
                                    groupChildren.get(i).setParentNode(group);
                                    groupChildren.get(i).removeFromParent();
                                    group.getModel().attachChild(groupChildren.get(i));
                                }

                                // Groups holding a fixed pulley or balance part are collected,
                                // each group once.
                                if (groupChildren.get(i).getObjectType().startsWith("Component.Instrument" +
                                        ".FixedPulley") && !pulleyList.contains(group)) {
                                    pulleyList.add(group);
                                }

                                if (groupChildren.get(i).getObjectType().startsWith("Component.Instrument.Balance") &&
                                        !seesawList.contains(group)) {
                                    seesawList.add(group);
                                }

                                break;
                            }
                        }
                    }

                    List<GroupNode> combineGroupList = new ArrayList<>();

                    for (GroupNode group : GlobalData.groupObjectList.keySet()) {
                        if (group.getIsCombineAll()) {
                            combineGroupList.add(group);
                        }
                    }

                    // Loop through combine group list to get combined groups
                    List<GroupNode> combinedList = new ArrayList<>();

                    // Loop and combine the groups
                    while (combineGroupList.size() > 0) {
                        // Combines the innermost groups first: a group waits while any of its
                        // member groups is still pending. If A contains B and both combine all,
                        // the first pass combines B only, B is removed, and the second pass
                        // combines A.
                        for (GroupNode group : combineGroupList) {
                            boolean allJObjectAdded = true;

                            for (ModelNode object : GlobalData.groupObjectList.get(group)) {
                                if (object.getIsGroupNode()) {
                                    if (combineGroupList.contains(((GroupNode) object))) {
                                        allJObjectAdded = false;
                                        break;
                                    }
                                }
                            }

                            if (allJObjectAdded) {
                                combinedList.add(group);

                                // Members returned by createGroup are marked combined. Any that
                                // had physics lose their body and leave physicalObjectList, since
                                // the group will carry one body for all of them.
                                List<ModelNode> modelList = CommonGroupActionEventFunction.createGroup(group);

                                for (ModelNode object : modelList) {
                                    object.setIsCombined(true);

                                    // Remove physics
                                    if (object.getIsPhysicalEnabled()) {
                                        ModelUtility.removeModelPhysics(object);

                                        if (GlobalData.physicalObjectList.contains(object)) {
                                            GlobalData.physicalObjectList.remove(object);
                                        }
                                    }
                                }

                                // Add physics
                                if (group.getIsPhysicalEnabled()) {
                                    // The group body uses mass 0 for environment groups and the
                                    // group weight otherwise. It gets the same sleeping, CCD and
                                    // gravity settings as single models, but no friction setting.
                                    RigidBodyControl rigidBodyControl = null;

                                    if (group.getIsEnvironmentObject()) {
                                        if (GlobalData.physicsSpace != null) {
                                            // 0 mass
                                            rigidBodyControl = new RigidBodyControl(0f);
                                        }
                                    } else {
                                        if (GlobalData.physicsSpace != null) {
                                            rigidBodyControl = new RigidBodyControl(group.getWeight());
                                        }
                                    }

                                    // The body is made only when a physics space exists; without
                                    // one, the group stays marked physical but has no body.
                                    if (GlobalData.physicsSpace != null) {
                                        group.addControl(rigidBodyControl);
                                        rigidBodyControl.setAngularSleepingThreshold(3f);
                                        rigidBodyControl.setCcdSweptSphereRadius(0.5f);
                                        rigidBodyControl.setCcdMotionThreshold(1f);

                                        rigidBodyControl.setGravity(new Vector3f(0f, -group.getGravity(), 0f));

                                        GlobalData.physicsSpace.add(rigidBodyControl);
                                        GlobalData.physicsRigidBodylMap.put(group, rigidBodyControl);
                                    }
                                }
                            }
                        }

                        // Removal happens after the pass, because removing from the list inside
                        // the for loop over it would throw ConcurrentModificationException.
                        for (GroupNode group : combinedList) {
                            combineGroupList.remove(group);
                        }

                        combinedList.clear();
                    }

                    // groupChildren and the scene's material map are emptied, so a repeated call
                    // finds no entries and only sets the loaded flag.
                    groupChildren.clear();

                    // Clear
                    GlobalData.currentScenes.materialObjHashMap.clear();

                    // Set last, so callers polling it see the groups already linked and combined.
                    isResourcesLoaded = true;
                }
            });
        } else {
            isResourcesLoaded = true;
        }
    }
}
