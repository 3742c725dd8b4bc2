/*
 * Builds a player's head. For anyone but the local player it loads a head model, fits it to a
 * fixed size and gives it lit shading in the player's colour. The local player's head stays empty.
 */
package jalsanor.hamastars.magicvr.Object.Player;

import com.jme3.bounding.BoundingBox;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Player.PlayerObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class HeadNode extends ModelNode {
    public HeadNode(PlayerObject playerObject){
        if(!GlobalData.selfPlayer.equals((playerObject))){
            Spatial headSpatial = GlobalData.assetManager.loadModel("VR/Models/Player/Head/Head.j3o");
            BoundingBox boundingBox = (BoundingBox)headSpatial.getWorldBound();
            // Uniform scale makes the largest dimension 0.3: with extents 0.5, 0.75 and 0.5 the
            // largest size is 1.5, so the scale is 0.2.
            headSpatial.setLocalScale(0.3f/(2*Math.max(boundingBox.getXExtent(),Math.max(boundingBox.getYExtent(),boundingBox.getZExtent()))));
            headSpatial.setLocalTranslation(0,0.15f,0);
            Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Light/Lighting.j3md");
            material.setBoolean("UseMaterialColors", true);
            material.setColor("Diffuse", playerObject.getColor());
            material.setColor("Specular", ColorRGBA.White);
            material.setFloat("Shininess", 64f);

            headSpatial.setMaterial(material);

            getModel().attachChild(headSpatial);
        }
    }
    /**
     * Turns only the inner model toward position with Y up, not this node itself.
     */
    public void lookAt(Vector3f position){
        getModel().lookAt(position, Vector3f.UNIT_Y);
    }

}
