/*
 * Works out where and which way a player looks, using the camera for the local player and the
 * scene node for others. The right and left helpers build on getPlayerViewDirection. removePlayer
 * finds players in GlobalData.playerList by identifier.
 */
package jalsanor.hamastars.magicvr.Utility;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Player.PlayerObject;

public class PlayerUtility {
    public static Vector3f getPlayerViewLocation(PlayerObject player){
        // In a fixed scene every view is at the origin. Vector3f.ZERO is a shared constant, so
        // callers must not modify the result in place.
        if(ScenesUtility.isFixedScenes()){
            return Vector3f.ZERO;
        }
        // view height above the player node's location
        if(player.equals(GlobalData.selfPlayer)){
            return player.getPlayerNode().getLocation().add(new Vector3f(0,0.79463315f,0));
        }else {
            return player.getPlayerNode().getLocation().add(new Vector3f(0,0.79463315f,0));
        }
    }

    public static Vector3f getPlayerViewDirection(PlayerObject player){
        if(player.equals(GlobalData.selfPlayer)){
            return GlobalData.cam.getDirection().normalize();
        }else {
            // Other players face their node's local +Z axis turned by the node's rotation.
            return player.getPlayerNode().getRotation().mult(Vector3f.UNIT_Z).normalize();
        }
    }

    public static Vector3f getPlayerViewRightDirection(PlayerObject player){
        Vector3f direction = getPlayerViewDirection(player);
        // Drops the vertical part so the side direction stays horizontal. Rotating by −90° in the
        // x–z plane maps (x, z) to (z, −x), so facing (0, 0, 1) gives right (1, 0, 0).
        Vector3f constDirection = new Vector3f(direction.x,0,direction.z).normalize();
        Vector3f rightDirection = new Vector3f(
                (float)(constDirection.x * Math.cos(Math.toRadians(-90)) - constDirection.z * Math.sin(Math.toRadians(-90))),
                0,
                (float)(constDirection.x * Math.sin(Math.toRadians(-90)) + constDirection.z * Math.cos(Math.toRadians(-90)))
        );
        return rightDirection.normalize();
    }

    public static Vector3f getPlayerViewLeftDirection(PlayerObject player){
        Vector3f direction = getPlayerViewDirection(player);
        // Same flattening, rotated by +90°: (x, z) maps to (−z, x), so facing (0, 0, 1) gives (−1,
        // 0, 0).
        Vector3f constDirection = new Vector3f(direction.x,0,direction.z).normalize();
        Vector3f rightDirection = new Vector3f(
                (float)(constDirection.x * Math.cos(Math.toRadians(90)) - constDirection.z * Math.sin(Math.toRadians(90))),
                0,
                (float)(constDirection.x * Math.sin(Math.toRadians(90)) + constDirection.z * Math.cos(Math.toRadians(90)))
        );
        return rightDirection.normalize();
    }

    public static void removePlayer(String identifier){
        for(int i=0;i<GlobalData.playerList.size();i++){
            // Only the first player with a matching identifier is handled. No match does nothing.
            if(GlobalData.playerList.get(i).getIdentifier().equals(identifier)){
                GlobalData.playerList.get(i).remove();
                break;
            }
        }
    }
}
