/*
 * Holds the program's shared state as public static fields that any class reads and writes
 * directly, with no accessors or locking. Most fields have no initializer, so they stay null until
 * other code assigns them. initial() only allocates the two-slot handset array and a fresh score
 * object, and empties or creates the voice conversation map. The handset helpers read the handset
 * slots and the held and worn objects from here, and text image generation writes its temporary
 * PNG files under projectPath.
 */
package jalsanor.hamastars.magicvr.Utility;

import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.ControllerManager;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.font.BitmapFont;
import com.jme3.math.Vector3f;
import com.jme3.post.FilterPostProcessor;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.system.AppSettings;
import com.jme3.water.WaterFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jalsanor.hamastars.magicvr.Network.Client.Client;
import jalsanor.hamastars.magicvr.Network.MultiPlayerRoom;
import jalsanor.hamastars.magicvr.Object.Control.ControlNode;
import jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.LightNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.ModelView.ModelViewNode;
import jalsanor.hamastars.magicvr.Object.Player.HandsetNode;
import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Object.UI.FocusLoadingNode;
import jalsanor.hamastars.magicvr.Object.Video.EquirectangularVideo;
import jalsanor.hamastars.magicvr.Object.Video.Half3DVideo.MediaLoader;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ProjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ScenesObject;
import jalsanor.hamastars.magicvr.XmlParser.Scenes;

/**
 * Utility class to store global data for the program.
 *
 */

public class GlobalData
{
    //Core element
    public static Node rootNode = null;
    public static Node guiNode = null;
    public static Node normalViewNode = null;
    public static ModelViewNode modelViewNode = null;
    public static AppSettings settings;
    public static AssetManager assetManager;
    public static ViewPort viewPort;
    public static Camera cam;
    public static BulletAppState bulletAppState;
    public static RenderManager renderManager;
    public static FilterPostProcessor filterPostProcessor;

    public static PhysicsSpace physicsSpace;

    //Player data
    public static String account = "guest" + UUID.randomUUID().toString().substring(0, 5);
    public static String password = "";
    /**
     * A random UUID is made once when the class loads, so the value stays fixed for the life of
     * the process unless code reassigns it.
     */
    public static String userID = UUID.randomUUID().toString();
    public static String playerID = "";
    public static PlayerObject selfPlayer = null;
    /**
     * This list and the three player update lists below have no initializer, and initial() does
     * not create them, so they are null until assigned elsewhere.
     */
    public static List<PlayerObject> playerList;
    public static List<PlayerObject> requireUpdatePlayerList;
    public static List<PlayerObject> newRequireUpdatePlayerList;
    public static List<PlayerObject> removeUpdatePlayerList;
    public static boolean isPlayerGravityEnabled = true;

    //Counter
    public static long previousElapsedTime = 0;
    public static long elapsedTime = 0;
    public static Vector3f previousCamLocation = null;
    /**
     * Starts at 9999 rather than zero until code assigns a real value.
     */
    public static float tpf = 9999f;

    //Object data
    public static List<ModelNode> objectList;
    /**
     * Has no initializer and is not created by initial(), so it is null until some other code
     * assigns a map.
     */
    public static HashMap<String, ModelNode> createdModelNodeList;
    public static ModelNode latestCreatedObject;
    public static VariableObject score = null;

    public static Node terrainNode = null;
    public static ControlNode controlNode = null;
    public static Node skyNode = null;
    public static Node modelNode = null;
    public static Node normalNode = null;
    public static Node physicalNode = null;
    public static HashMap<ModelNode, Object> physicsRigidBodylMap;
    public static Node nonPhysicalNode = null;
    public static List<ModelNode> physicalObjectList;
    public static List<ModelNode> nonPhysicalObjectList;
    public static List<ModelNode> requireUpdateObjectList;
    public static List<ModelNode> newRequireUpdateObjectList;
    public static List<ModelNode> removeUpdateObjectList;
    public static List<ModelNode> invisibleObjectList;
    public static Node supportedNode = null;
    public static Node environmentNode = null;

    public static Node lightNode = null;
    public static Node playerObjectNode = null;
    public static Node woreNode = null;

    //Variable object
    public static List<VariableObject> variableObjList;

    //Multiplayer
    public static boolean isVoiceConversationEnabled = false;
    public static boolean isConnectingError;
    /**
     * Is null until initial() runs, which creates it or clears it.
     */
    public static HashMap<Node, Boolean> voiceConversationObjectList;

    //Handset
    public static ControllerManager controllerManager = null;
    public static Controller controller = null;
    /**
     * Is null until initial() replaces it with a two-element array.
     * HandsetUtility.getTargetHandsetIndex compares the handset it is given against slot 0 for
     * left and slot 1 for right when the target is "event". That path therefore needs initial() to
     * have run first.
     */
    public static HandsetNode [] handsetModelNode = null;
    public static boolean hasController = false;
    public static boolean isTouchpadButtonDown = false;
    public static boolean isAppButtonDown = false;
    public static boolean isHomeButtonDown = false;
    /**
     * HandsetUtility.isEmpty returns true only when both this field and handsetWoreObject are
     * null.
     */
    public static ModelNode handsetTakedObject = null;
    /**
     * When this is non-null, HandsetUtility.getHandsetContactBound returns the handset's whole
     * world bound. When it is null, it briefly attaches the handset's collision area node to the
     * model to read that node's bound instead.
     */
    public static ModelNode handsetWoreObject = null;
    public static ModelNode handsetRayTouchedObject = null;

    //Light
    public static List<LightNode> lightList;
    public static LightNode sunLight = null;

    //GUI
    public static SimpleApplication jmonkeyApp;
    public static FocusLoadingNode focusLoadingNode = null;
    public static Node focusMarkNode = null;
    public static Node gunAimNode = null;
    public static Node currentFocusNode;
    public static Node previousFocusNode;
    public static BitmapFont guiFont = null;
    public static boolean isOpeningProject = false;

    //Project
    public static String projectPath = "";
    public static Scenes currentScenes = null;
    public static boolean isLogin = false;
    public static ArrayList<ScenesObject> scenesList;

    //Statics
    public static boolean isProjectOpenedByZip = false;
    public static String statisticFolderPath = "";

    /**
     * Starts at NONE before any game state has been set.
     */
    public static ConstantValue.GameState currentGameState = ConstantValue.GameState.NONE;

    //Stereographic
    public static EquirectangularVideo equirectangularVideo;
    public static MediaLoader stereoMediaLoader = null;

    //Sound
    public static HashMap<String, SoundResource> bgmList;
    public static HashMap<String, SoundResource> soundResourceList;

    //Effect
    public static List<BasedEffectNode> effectNodeList;

    //Faction
    public static List<ModelNode> destructibleList;

    //Event
    public static List<EventsObject> eventObjList;
    public static HashMap<EventsObject, List<EventsObject>> sequenceGroupEventList;
    public static HashMap<EventsObject, List<EventsObject>> groupEventList;

    public static List<String> pausedEventList;

    public static List<WaterFilter> waterList;

    //Group
    public static HashMap<GroupNode, List<ModelNode>> groupObjectList;

    public static ProjectObject projectObject;

    public static HashMap<ObjectObject, ModelNode> objectMapModelNode;

    public static MultiPlayerRoom multiPlayerRoom;

    public static boolean isShadowEnabled = false;

    public static Client client;

    public static AppStateManager stateManager;

    /**
     * Initial the reference of the object
     */
    public static void initial()
    {
        // Each call installs a new array with both slots empty, so any handset nodes stored before
        // are dropped and must be assigned again.
        handsetModelNode = new HandsetNode[2];
        // Each call replaces the score with a new VariableObject. Code that kept a reference to
        // the old one will not see the new score.
        score = new VariableObject();
        // An existing map is cleared in place rather than replaced, so code holding the same map
        // sees it emptied. A new map is created only on the first call, while the field is still
        // null.
        if(voiceConversationObjectList != null)
            voiceConversationObjectList.clear();
        else
            voiceConversationObjectList = new HashMap<>();
    }
}
