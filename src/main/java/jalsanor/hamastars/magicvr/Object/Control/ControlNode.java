/*
 * Each frame, pins this node to the camera and shows a walk icon only while the camera looks down
 * within a fixed band. update attaches, places or removes the MoveNode child. checkCameraCollision
 * then casts the gaze ray against it, so update must have attached the icon before a hit can
 * register.
 */
package jalsanor.hamastars.magicvr.Object.Control;

import com.jme3.collision.CollisionResults;
import com.jme3.math.Ray;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Player.PlayerControl;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ScenesUtility;

public class ControlNode extends Node {

	private MoveNode moveNode = null;

	public ControlNode(String name) {
		super(name);

		moveNode = new MoveNode();
	}

	public void update(float tpf) {
		this.setLocalTranslation(GlobalData.cam.getLocation());

		// While a controller is present or the scene is fixed, nothing here runs, so the icon
		// keeps whatever state it had.
		if (!ScenesUtility.isFixedScenes() && !GlobalData.hasController) {
			if (-0.45f < GlobalData.cam.getDirection().normalize().y && GlobalData.cam.getDirection().normalize().y < -0.32f)
			{
				if (moveNode.getParent() == null)
					this.attachChild(moveNode);

				moveNode.update(tpf);
			} else {
				if (moveNode.getParent() != null) {
					moveNode.removeFromParent();
					moveNode.setOn(false);
				}
			}
		}
	}

	public boolean checkCameraCollision(float tpf) {
		Ray ray = new Ray(GlobalData.cam.getLocation(), GlobalData.cam.getDirection());
		CollisionResults results = new CollisionResults();

		// A detached icon never collides, so the player moves only while the icon is shown and
		// gazed at.
		if (moveNode.getParent() != null) {
			moveNode.collideWith(ray, results);
			if (results.size() > 0) {
				moveNode.setOn(true);
				PlayerControl.moveForward(tpf);
				return true;
			} else
				moveNode.setOn(false);
		}

		return false;
	}
}
