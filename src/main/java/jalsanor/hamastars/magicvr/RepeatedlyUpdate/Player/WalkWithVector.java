package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Player;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * A MagicVR inner class. Moves a player along a direction with a speed for some time, the way
 * RepeatedlyUpdate.Object.WalkWithVector moves a model.
 * Set the player first (setPlayerObject), then the direction, duration and speed.
 */
public class WalkWithVector extends RepeatedlyUpdateBasedObject {
    private PlayerObject playerObject = null;
    private Vector3f movingDirection = null;
    public float duration = 0.0f;
    private float speed = 0.0f;
    private long startTime = 0l;
    private Vector3f originalLocation = null;

    public WalkWithVector() {
        reset();
    }

    public void reset() {
        this.startTime = GlobalData.elapsedTime;
        this.playerObject = null;
        this.movingDirection = null;
        this.duration = 0.0f;
        this.speed = 0.0f;
        this.originalLocation = null;
    }

    @Override
    public void act() {
        super.act();
        if (this.playerObject == null || this.movingDirection == null) return;
        if (this.playerObject.getDeletedRepeatedlyUpdateList().contains(this)) return;
        // A duration of -1 means the walk never ends; duration is in seconds, elapsedTime in ms.
        if (this.duration == -1.0f || GlobalData.elapsedTime <= this.startTime + this.duration * 1000.0f) {
            long timePeriod = GlobalData.elapsedTime - this.startTime;
            float distance = timePeriod / 1000.0f * this.speed;
            this.playerObject.setLocation(this.originalLocation.add(this.movingDirection.mult(distance)));
        } else {
            // The walk ends exactly at its end point.
            float distance = this.duration * this.speed;
            this.playerObject.setLocation(this.originalLocation.add(this.movingDirection.mult(distance)));
            this.playerObject.removeRepeatedlyUpdateObject(this);
        }
    }

    public void setPlayerObject(PlayerObject playerObject) {
        this.playerObject = playerObject;
        this.originalLocation = playerObject.getLocation().clone();
    }

    public void setMovingDirection(Vector3f v) {
        this.movingDirection = v.normalize().clone();
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStartTime(long t) {
        this.startTime = t;
    }
}
