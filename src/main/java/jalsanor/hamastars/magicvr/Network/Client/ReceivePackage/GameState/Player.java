/*
 * Applies another player's pose from a network game-state packet to that player's avatar in the
 * jMonkeyEngine scene. playerState checks that all thirty keys are present and parses every value
 * into a float. It then skips packets about the local player and finds the matching PlayerObject
 * in GlobalData.playerList. The scene changes themselves are handed to the render thread through
 * jmonkeyApp.enqueue. That task sets the body location and facing first, then the head, then each
 * handset's position and rotations, converted from world space into the avatar's local frames.
 */
package jalsanor.hamastars.magicvr.Network.Client.ReceivePackage.GameState;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class Player {

    /**
     * Applies another player's location, head rotation and both handset poses
     * from a player state packet.
     *
     * @param   eventObject
     */
    public static void playerState(JSONObject eventObject)
            throws JSONException {
        // If any one key is missing, the whole packet is dropped silently, so a sender must always
        // include every field. A key that holds JSON null still passes has() and then fails in
        // Float.parseFloat.
        if (!eventObject.has("PlayerID") || !eventObject.has("LocationX") || !eventObject.has("LocationY") ||
            !eventObject.has("LocationZ") || !eventObject.has("HRX") || !eventObject.has("HRY") ||
            !eventObject.has("HRZ") || !eventObject.has("HRW") || !eventObject.has("RHLX") ||
            !eventObject.has("RHLY") || !eventObject.has("RHLZ") || !eventObject.has("RHGRX") ||
            !eventObject.has("RHGRY") || !eventObject.has("RHGRZ") || !eventObject.has("RHGRW") ||
            !eventObject.has("RHRX") || !eventObject.has("RHRY") || !eventObject.has("RHRZ") || !eventObject.has("RHRW") ||
            !eventObject.has("LHLX") || !eventObject.has("LHLY") || !eventObject.has("LHLZ") || !eventObject.has("LHGRX") ||
            !eventObject.has("LHGRY") || !eventObject.has("LHGRZ") || !eventObject.has("LHGRW") ||
            !eventObject.has("LHRX") || !eventObject.has("LHRY") || !eventObject.has("LHRZ") || !eventObject.has("LHRW")) {
            return;
        }

        final String playerID = eventObject.get("PlayerID").toString();
        // Values go through toString, so JSON numbers and numeric strings both work: 1.5 and "1.5"
        // each give 1.5f. Parsing runs before the local-player check, so a non-numeric value
        // throws NumberFormatException even in the local player's own packet.
        final float locX = Float.parseFloat(eventObject.get("LocationX").toString());
        final float locY = Float.parseFloat(eventObject.get("LocationY").toString());
        final float locZ = Float.parseFloat(eventObject.get("LocationZ").toString());
        final float headX = Float.parseFloat(eventObject.get("HRX").toString());
        final float headY = Float.parseFloat(eventObject.get("HRY").toString());
        final float headZ = Float.parseFloat(eventObject.get("HRZ").toString());
        final float headW = Float.parseFloat(eventObject.get("HRW").toString());
        final float rhLX = Float.parseFloat(eventObject.get("RHLX").toString());
        final float rhLY = Float.parseFloat(eventObject.get("RHLY").toString());
        final float rhLZ = Float.parseFloat(eventObject.get("RHLZ").toString());
        final float rhRX = Float.parseFloat(eventObject.get("RHRX").toString());
        final float rhRY = Float.parseFloat(eventObject.get("RHRY").toString());
        final float rhRZ = Float.parseFloat(eventObject.get("RHRZ").toString());
        final float rhRW = Float.parseFloat(eventObject.get("RHRW").toString());
        final float rhGRX = Float.parseFloat(eventObject.get("RHGRX").toString());
        final float rhGRY = Float.parseFloat(eventObject.get("RHGRY").toString());
        final float rhGRZ = Float.parseFloat(eventObject.get("RHGRZ").toString());
        final float rhGRW = Float.parseFloat(eventObject.get("RHGRW").toString());
        final float lhLX = Float.parseFloat(eventObject.get("LHLX").toString());
        final float lhLY = Float.parseFloat(eventObject.get("LHLY").toString());
        final float lhLZ = Float.parseFloat(eventObject.get("LHLZ").toString());
        final float lhRX = Float.parseFloat(eventObject.get("LHRX").toString());
        final float lhRY = Float.parseFloat(eventObject.get("LHRY").toString());
        final float lhRZ = Float.parseFloat(eventObject.get("LHRZ").toString());
        final float lhRW = Float.parseFloat(eventObject.get("LHRW").toString());
        final float lhGRX = Float.parseFloat(eventObject.get("LHGRX").toString());
        final float lhGRY = Float.parseFloat(eventObject.get("LHGRY").toString());
        final float lhGRZ = Float.parseFloat(eventObject.get("LHGRZ").toString());
        final float lhGRW = Float.parseFloat(eventObject.get("LHGRW").toString());

        // Packets about the local player, GlobalData.playerID, are ignored, so only other avatars
        // are moved here.
        if (playerID.equals(GlobalData.playerID)) {
            return;
        }

        // A linear search by identifier where the first match wins. A player not yet in the list
        // causes the packet to be dropped; no avatar is created for it.
        int playerListIndex = -1;
        for (int i = 0; i < GlobalData.playerList.size(); i++) {
            PlayerObject playerObject = GlobalData.playerList.get(i);
            if (playerObject.getIdentifier().equals(playerID)) {
                playerListIndex = i;
                break;
            }
        }

        if (playerListIndex == -1) {
            return;
        }

        final PlayerObject targetPlayer = GlobalData.playerList.get(playerListIndex);
        // Scene-graph changes must run on jME's render thread, so the work is queued with enqueue
        // and runs on a later update. The parsed values reach the anonymous Runnable through the
        // captured final locals. If jmonkeyApp is null, this update is simply lost.
        if (GlobalData.jmonkeyApp != null) GlobalData.jmonkeyApp.enqueue(new Runnable() {
            @Override
            public void run() {
                Quaternion headRotationQuaternion = new Quaternion(
                        headX, headY, headZ, headW);
                Quaternion rHRotationQuaternion = new Quaternion(
                        rhRX, rhRY, rhRZ, rhRW);
                Quaternion rHGRotationQuaternion = new Quaternion(
                        rhGRX, rhGRY, rhGRZ, rhGRW);

                Quaternion lHRotationQuaternion = new Quaternion(
                        lhRX, lhRY, lhRZ, lhRW);
                Quaternion lHGRotationQuaternion = new Quaternion(
                        lhGRX, lhGRY, lhGRZ, lhGRW);
                Vector3f rHLocationVector = new Vector3f(
                        rhLX, rhLY, rhLZ);
                Vector3f lHLocationVector = new Vector3f(
                        lhLX, lhLY, lhLZ);

                targetPlayer.setLocation(
                        locX, locY, locZ);

                // The head quaternion rotates the forward axis into a facing vector; for example,
                // the identity (0, 0, 0, 1) gives (0, 0, 1).
                targetPlayer.setDirection(
                        headRotationQuaternion.mult(Vector3f.UNIT_Z), true);

                // The model rotation is read after setDirection, so any turn that call applies is
                // already included. Multiplying its inverse by the head's world rotation leaves
                // the head rotation relative to the model.
                Quaternion modelRotation = targetPlayer.getPlayerNode().getModel().getWorldRotation();
                targetPlayer.getPlayerNode().getHeadNode()
                        .setRotation(modelRotation.inverse().mult(headRotationQuaternion));

                // worldToLocal writes the model-space position into tempVec. Each hand gets a
                // fresh vector so the two results stay separate.
                Vector3f tempVec = new Vector3f();
                targetPlayer.getPlayerNode().
                        getModel().worldToLocal(rHLocationVector, tempVec);
                rHLocationVector = tempVec;

                tempVec = new Vector3f();
                targetPlayer.getPlayerNode().
                        getModel().worldToLocal(lHLocationVector, tempVec);
                lHLocationVector = tempVec;

                // Handset index 1 holds the right hand and index 0 the left, matching the rh and
                // lh values.
                targetPlayer.getHandsetNode()[1].setLocation(rHLocationVector);

                // 右手
                targetPlayer.getHandsetNode()[1].getGroupNode().setLocalRotation(
                        targetPlayer.getHandsetNode()[1].getWorldRotation().inverse().mult(rHGRotationQuaternion));
                // This runs after the group node's rotation is set, so the group world rotation
                // read here already contains that change. Its inverse is removed, leaving the
                // handset rotation relative to its group. Swapping the two steps would compose
                // against the group's previous rotation.
                targetPlayer.getHandsetNode()[1].setRotation(
                        targetPlayer.getHandsetNode()[1].getGroupNode().getWorldRotation().inverse().mult(rHRotationQuaternion));

                // 左手
                targetPlayer.getHandsetNode()[0].setLocation(lHLocationVector);
                // The grip rotation goes to the group node relative to the handset's current world
                // rotation, mirroring the right-hand steps.
                targetPlayer.getHandsetNode()[0].getGroupNode().setLocalRotation(
                        targetPlayer.getHandsetNode()[0].getWorldRotation().inverse().mult(lHGRotationQuaternion));
                targetPlayer.getHandsetNode()[0].setRotation(
                        targetPlayer.getHandsetNode()[0].getGroupNode().getWorldRotation().inverse().mult(lHRotationQuaternion));
            }
        });
    }
}
