/*
 * Moves the player forward along the camera's horizontal heading. With a character control, it
 * sets a walk direction scaled by MOVEMENT_SPEED and faces that way. Without one, it moves the
 * player a step of tpf × 2.1 from the camera position.
 */
package jalsanor.hamastars.magicvr.Player;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class PlayerControl {

    public static final float MOVEMENT_SPEED = 5;
    /**
     * Reused on every call and reset before use, so results from earlier calls do not accumulate.
     */
    private static Vector3f walkDirection = new Vector3f();

    public static void moveForward(float tpf) {
        // Horizontal camera direction
        Vector3f newLoc = new Vector3f(GlobalData.cam.getDirection().x, 0, GlobalData.cam.getDirection().z).normalize();

        if (GlobalData.selfPlayer.getPlayerNode().getCharacterControl() != null) {
            // Player Body
            walkDirection.set(0, 0, 0);
            // The walk vector always has length MOVEMENT_SPEED; for example, heading (1, 0, 0)
            // gives (5, 0, 0).
            walkDirection.addLocal(newLoc.mult(MOVEMENT_SPEED));
            
            GlobalData.selfPlayer.getPlayerNode().getCharacterControl().setWalkDirection(walkDirection);
            GlobalData.selfPlayer.getPlayerNode().getCharacterControl().setViewDirection(newLoc);
        } else {
            // New location = current + (direction vector * tpf)
            newLoc = GlobalData.cam.getLocation().add(newLoc.mult(tpf * 2.1f));
            // The player is placed 1.5892663 below the moved camera point. For example, tpf 0.02
            // moves it 0.042 units forward.
            GlobalData.selfPlayer.setLocation(new Vector3f(newLoc.x, newLoc.y - 1.5892663f, newLoc.z));
        }
    }
}
