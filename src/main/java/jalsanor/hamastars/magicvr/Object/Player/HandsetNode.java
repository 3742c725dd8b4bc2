/*
 * Wraps a hand controller model as a ModelNode and sets up three helper nodes. takenNodeNode sits
 * between this node and modelGroup, and followNode hangs under the model, tilted 35 degrees about
 * X. A small sphere is kept as collisionAreaNode, and a flag records whether an object is held.
 */
package jalsanor.hamastars.magicvr.Object.Player;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;

public class HandsetNode extends ModelNode {
    /**
     * Leaves all three helper nodes null, so their getters return null for nodes built this way.
     */
    public HandsetNode(){
    }
    public HandsetNode(Node modelNode, String sing, boolean hasLeftHandController){
        super(modelNode, hasLeftHandController);
        ModelUtility.setShadowMode(modelNode, RenderQueue.ShadowMode.CastAndReceive);

        takenNodeNode = new Node("takenNodeNode");
        // With modelGroup under takenNodeNode, any transform on takenNodeNode also moves and turns
        // the model.
        modelGroup.removeFromParent();
        takenNodeNode.attachChild(modelGroup);
        attachChild(takenNodeNode);

        followNode = new Node("followNode");
        getModel().attachChild(followNode);
        followNode.setLocalRotation(MathUtility.angleToQuaternion(35, 1, 0, 0));

        collisionAreaNode = Model.createSphere(Vector3f.ZERO, 10, 0.02f, new ColorRGBA(1,0,0,0.5f), false, true);
        collisionAreaNode.setName("collisionAreaNode");
        // An empty sing pushes the sphere 0.035 along local Z, any other value keeps it at the
        // origin, and a null sing throws here.
        if(sing.equals(""))
            collisionAreaNode.setLocalTranslation(0, 0, 0.035f);
        else
            collisionAreaNode.setLocalTranslation(0, 0, 0);
    }
    public Node getTakenNode(){return takenNodeNode;}
    public Node getFollowNode(){return followNode;}
    public Node getCollisionAreaNode(){return collisionAreaNode;}
    private Node takenNodeNode = null;
    private Node followNode = null;
    private Node collisionAreaNode = null;
    public boolean getHasTakeObject(){return hasTakeObject;}
    public void setHasTakeObject(boolean hasTakeObject){this.hasTakeObject = hasTakeObject;}
    private boolean hasTakeObject = false;
}
