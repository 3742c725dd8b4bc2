/*
 * Gives each player other than the local one a skin-toned box body; for the local player the node
 * stays empty.
 */
package jalsanor.hamastars.magicvr.Object.Player;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class BodyNode extends ModelNode {
    public BodyNode(PlayerObject playerObject){
        if(!GlobalData.selfPlayer.equals((playerObject))) {
            Node node = Model.createBox(new Vector3f(0, 0.19174126f, 0), 1, 1, 1, new ColorRGBA(1, 0.78f, 0.64f, 1), true, true);
            // Scales the box by about 0.24 on X and Z and 0.6 on Y, making it tall and narrow.
            node.setLocalScale(0.24278493f, 0.6f, 0.24278493f);
            getModel().attachChild(node);
        }
    }
}
