/*
 * Assembles a player's avatar from a HeadNode and a BodyNode and refreshes it on each update. For
 * the local player, the head and an extra headPlayerNode hang under GlobalData.playerObjectNode
 * rather than this node and follow the camera. With a controller, update also places and turns the
 * second handset, and while a gun is worn it casts a muzzle ray to place a red aim marker.
 */
package jalsanor.hamastars.magicvr.Object.Player;

import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.ModifiedCore.CustomBetterCharacterControl;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameState.Player.PlayerState;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;

public class PlayerNode extends ModelNode {
    public PlayerNode(PlayerObject playerObject){
        this.playerObject = playerObject;

        setName("playerNode");

        headNode = new HeadNode(playerObject);
        headNode.setName("headNode");
        // The local head goes under playerObjectNode, where update sets its local translation
        // straight from the camera location; other players' heads sit 0.53 above this node's
        // model.
        if(GlobalData.selfPlayer.equals(playerObject))
            GlobalData.playerObjectNode.attachChild(headNode);
        else {
            headNode.setLocalTranslation(0, 0.53174126f, 0);
            getModel().attachChild(headNode);
        }

        // Only the local player gets headPlayerNode; for others it stays null and the last block
        // of update is skipped.
        if(GlobalData.selfPlayer.equals(playerObject)){
            headPlayerNode = new Node("headPlayerNode");
            GlobalData.playerObjectNode.attachChild(headPlayerNode);
        }
        bodyNode = new BodyNode(playerObject);
        bodyNode.setName("bodyNode");
        getModel().attachChild(bodyNode);

        Utility.addModelIntoRequireUpdateObjectList(this);
    }
    @Override
    public void setLocation(float x, float y, float z){
        super.setLocation(x,y,z);
        if(GlobalData.selfPlayer.equals(playerObject)){
        }
    }
    public HeadNode getHeadNode(){return headNode;}
    public Node getHeadPlayerNode(){return headPlayerNode;}
    public CustomBetterCharacterControl getCharacterControl(){return characterControl;}

    private HeadNode headNode = null;
    private Node headPlayerNode = null;
    private BodyNode bodyNode = null;
    private PlayerObject playerObject = null;

    private CustomBetterCharacterControl characterControl = null;

    @Override
    public void update(float tpf){
        // The PlayerState is sent before the local-player check, so it goes out on each update of
        // every PlayerNode.
        SendMessage.sendUDPMessage((new PlayerState()).toEncodedString());
        if (playerObject.equals(GlobalData.selfPlayer)) {
            headNode.setLocalTranslation(GlobalData.cam.getLocation());
            // This two-argument lookAt aims the whole headNode along the camera direction, unlike
            // HeadNode.lookAt(Vector3f), which turns only the inner model.
            headNode.lookAt(GlobalData.cam.getLocation().add(GlobalData.cam.getDirection()), Vector3f.UNIT_Y);
        if(GlobalData.hasController) {

            // Index 1 of getHandsetNode() is the handset driven here; it is attached to
            // playerObjectNode on first use or after being detached.
            if(playerObject.getHandsetNode()[1].getParent() == null)
                GlobalData.playerObjectNode.attachChild(playerObject.getHandsetNode()[1]);
            Vector3f forward = GlobalData.cam.getDirection();
            forward.y = 0;
            forward = forward.normalize();
            // Rotating the flattened forward vector a quarter turn about Y gives the horizontal
            // right direction: forward (0, 0, -1) gives (1, 0, 0).
            Vector3f rightward = new Vector3f(-forward.z, 0, forward.x).normalize();

            Vector3f translation = GlobalData.cam.getLocation().add(forward.mult(0.45f)).add(rightward.mult(0.12f));
            // A camera at (0, 1.6, 0) facing (0, 0, -1) puts the handset at (0.12, 1.43, -0.45).
            translation.y -= 0.17f;
            playerObject.getHandsetNode()[1].setLocalTranslation(translation);


            Quaternion quat = new Quaternion(GlobalData.controller.orientation.x, GlobalData.controller.orientation.y, GlobalData.controller.orientation.z, GlobalData.controller.orientation.w);

            float[] yawPitchRoll = new float[3];
            GlobalData.controller.orientation.toYawPitchRollDegrees(yawPitchRoll);


                // Order matters because quaternion products do not commute: inverse of current
                // world rotation, then controller orientation, then a half turn about Y.
                playerObject.getHandsetNode()[1].setRotation(playerObject.getHandsetNode()[1].getWorldRotation().inverse());
                playerObject.getHandsetNode()[1].setRotation(playerObject.getHandsetNode()[1].getRotation().mult(quat));
                playerObject.getHandsetNode()[1].setRotation(playerObject.getHandsetNode()[1].getRotation().mult(MathUtility.angleToQuaternion(180,0,1,0)));

            // Aiming runs only for a worn object whose type starts with the Gun or LaserGun
            // prefix; GunA, GunB and GunC types match the first.
            if (GlobalData.handsetWoreObject != null && ((GlobalData.handsetWoreObject.getObjectType().startsWith("Component.WearOn.Weapon.Gun")) || (GlobalData.handsetWoreObject.getObjectType().startsWith("Component.WearOn.Weapon.LaserGun")))) {
                Vector3f gunDirection = GlobalData.handsetWoreObject.getModel().getChild("model").getWorldRotation().mult(new Vector3f(0, 0, 1));
                // The muzzle offset is in the gun model's local space; a Gun type other than GunA,
                // GunB or GunC gets zero, so the ray starts at the model's origin.
                Vector3f translationForRealGun = GlobalData.handsetWoreObject.getObjectType().startsWith("Component.WearOn.Weapon.GunA") ? new Vector3f(0, 0.07f, 0.115f) :
                                                 GlobalData.handsetWoreObject.getObjectType().startsWith("Component.WearOn.Weapon.GunB") ? new Vector3f(0, 0.07f, 0.52f)  :
                                                 GlobalData.handsetWoreObject.getObjectType().startsWith("Component.WearOn.Weapon.GunC") ? new Vector3f(0, 0.03f, 0.4f)   :
                                                 GlobalData.handsetWoreObject.getObjectType().startsWith("Component.WearOn.Weapon.LaserGun") ? new Vector3f(0, 0.03f, 0.14f)   :Vector3f.ZERO;
                Vector3f muzzlePosition = new Vector3f();
                GlobalData.handsetWoreObject.getModel().getChild("model").localToWorld(translationForRealGun, muzzlePosition);
                Ray ray = new Ray(muzzlePosition, gunDirection);
                CollisionResults results = new CollisionResults();
                GlobalData.physicalNode.collideWith(ray, results);
                if (results.size() > 0) {
                    CollisionResult result = results.getClosestCollision();
                    // The red marker is created once and reused: a hit reattaches it to
                    // supportedNode if detached and moves it to the closest contact point, and a
                    // miss only detaches it.
                    if (GlobalData.gunAimNode == null)
                        GlobalData.gunAimNode = Model.createSphere(Vector3f.ZERO, 20, 0.035f, ColorRGBA.Red, false, true);
                    if(GlobalData.gunAimNode.getParent() == null)
                        GlobalData.supportedNode.attachChild(GlobalData.gunAimNode);
                    GlobalData.gunAimNode.setLocalTranslation(result.getContactPoint());
                } else {
                    if(GlobalData.gunAimNode != null)
                        GlobalData.gunAimNode.removeFromParent();
                }
            }
            }
        }

        if(headPlayerNode != null) {
            // Takes the head's world X and Z with the player's own Y, then faces one unit ahead
            // along the camera's horizontal heading, so the node turns only about Y.
            Vector3f headPosition = new Vector3f(headNode.getWorldTranslation().x, playerObject.getLocation().y, headNode.getWorldTranslation().z);
            headPlayerNode.setLocalTranslation(headPosition);
            Vector3f direction = GlobalData.cam.getRotation().mult(Vector3f.UNIT_Z);
            direction.y = 0;
            direction = direction.normalize().add(headPosition);
            headPlayerNode.lookAt(direction, Vector3f.UNIT_Y);
        }
    }
}
