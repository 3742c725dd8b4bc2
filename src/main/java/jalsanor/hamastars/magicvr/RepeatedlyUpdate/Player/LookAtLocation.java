package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * A MagicVR inner class. Turns a player's view toward a location over some time.
 * Set the player first (setPlayerObject), then the target and the duration.
 */
public class LookAtLocation extends RepeatedlyUpdateBasedObject {
    private PlayerObject playerObject = null;
    private Vector3f targetLocation = null;
    private Vector3f startDirection = null;
    private float duration = 0.0f;
    private long startTime = 0l;

    public LookAtLocation() {
        this.startTime = GlobalData.elapsedTime;
    }

    @Override
    public void act() {
        super.act();
        if (this.playerObject == null || this.targetLocation == null) return;
        if (this.playerObject.getDeletedRepeatedlyUpdateList().contains(this)) return;

        Vector3f eye = GlobalData.cam != null ? GlobalData.cam.getLocation() : this.playerObject.getLocation();
        Vector3f targetDirection = this.targetLocation.subtract(eye);
        if (targetDirection.lengthSquared() == 0f) {
            this.playerObject.removeRepeatedlyUpdateObject(this);
            return;
        }
        targetDirection.normalizeLocal();
        if (this.startDirection == null) {
            this.startDirection = GlobalData.cam != null ? GlobalData.cam.getDirection().clone() : targetDirection.clone();
        }

        float rate = 1f;
        if (this.duration > 0f) {
            rate = FastMath.clamp((GlobalData.elapsedTime - this.startTime) / (this.duration * 1000.0f), 0f, 1f);
        }
        Vector3f direction = new Vector3f().interpolateLocal(this.startDirection, targetDirection, rate);
        if (direction.lengthSquared() == 0f) {
            direction = targetDirection;
        }
        this.playerObject.setDirection(direction.normalizeLocal(), false);

        if (rate >= 1f) {
            this.playerObject.removeRepeatedlyUpdateObject(this);
        }
    }

    public void setPlayerObject(PlayerObject playerObject) {
        this.playerObject = playerObject;
    }

    public void setTargetLocation(Vector3f targetLocation) {
        this.targetLocation = targetLocation.clone();
    }

    public void setDuration(float duration) {
        this.duration = duration;
        this.startTime = GlobalData.elapsedTime;
    }
}
