/*
 * Wraps one 0.25 by 0.25 picture as a child placed at the unit-length direction of the given
 * position and turned to face the parent's origin.
 */
package jalsanor.hamastars.magicvr.Object.ModelView;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.ModelCreation.Model;

public class ControlButtonNode extends Node {
	public ControlButtonNode(String path, String name,Vector3f position) {
		Node node = Model.createPicture(path, 0.25f, 0.25f, 0f, false, false);
		node.setName(name);
		node.setLocalTranslation(position.subtract(Vector3f.ZERO).normalize());
		node.lookAt(Vector3f.ZERO, Vector3f.UNIT_Y);
		attachChild(node);
	}
}
