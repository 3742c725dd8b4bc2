/*
 * Shows a walk icon as one of two pictures, off or on. One of them is attached at a time: setOn
 * swaps them, and update keeps the icon in front of and below the camera, facing it.
 */
package jalsanor.hamastars.magicvr.Object.Control;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class MoveNode extends Node {

	private Node moveOffNode = null;
	private Node moveOnNode = null;

	private boolean isOn = false;

	public MoveNode() {

		moveOffNode = Model.createPicture("VR/Operating/moveOff.png", 0.085f, 0.085f, 0f, false, false);
		moveOffNode.setName("moveOff");
		this.attachChild(moveOffNode);
		moveOnNode = Model.createPicture("VR/Operating/moveOn.png", 0.085f, 0.085f, 0f, false, false);
		moveOnNode.setName("moveOnNode");
	}

	public void setOn(boolean isOn) {
		this.isOn = isOn;

		if (isOn) {
			if (moveOnNode.getParent() == null)
				this.attachChild(moveOnNode);

			if (moveOffNode.getParent() != null)
				moveOffNode.removeFromParent();

		} else {
			if (moveOffNode.getParent() == null)
				this.attachChild(moveOffNode);

			if (moveOnNode.getParent() != null)
				moveOnNode.removeFromParent();

		}
	}

	public void update(float tpf) {

		this.lookAt(GlobalData.cam.getLocation(), Vector3f.UNIT_Y);
		// Only the horizontal part of the gaze is kept and normalized, so the icon sits one unit
		// out from the parent toward where the camera faces and 0.415 below it; ControlNode calls
		// this only while the gaze y lies between -0.45 and -0.32, so that part is never zero.
		Vector3f cameraDirection = new Vector3f(GlobalData.cam.getDirection().x, 0, GlobalData.cam.getDirection().z).normalize();
		this.setLocalTranslation(cameraDirection.x, -0.415f , cameraDirection.z);
	}
}
