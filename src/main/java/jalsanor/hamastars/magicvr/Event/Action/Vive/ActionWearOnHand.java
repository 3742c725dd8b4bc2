/*
 * Toggles an object worn on the right handset. If one is already worn it is taken off; otherwise,
 * when nothing is held, the target object, if its type contains "Component.WearOn", loses its
 * rigid body and is attached to the handset model at a type-specific offset while the handset's
 * own model and collision area are shrunk.
 */
package jalsanor.hamastars.magicvr.Event.Action.Vive;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.ModifiedCore.RigidBodyControl;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionWearOnHand {
    public static void act(ActionObject actionObject, ModelNode passedInHandWearObject) {
        // A worn object takes priority: it is taken off, the gun aim node is removed if present,
        // and nothing new is worn in this call.
        if(GlobalData.handsetWoreObject != null){
            ModelUtility.removeFromHandset(GlobalData.handsetWoreObject);
            if(GlobalData.gunAimNode != null) GlobalData.gunAimNode.removeFromParent();
        }else if(GlobalData.handsetTakedObject == null){

            ModelNode handWearObject = passedInHandWearObject;

            // When an action object is given, its first object entry, resolved through ObjectAttr,
            // replaces the passed node; a null entry or a result that is not a ModelNode leaves
            // nothing to wear.
            if (actionObject != null) {
                ObjectObject objectEntry = null;
                objectEntry = actionObject.getObjectList().get(0);
                if (objectEntry != null) {
                    Node resolvedNode = ObjectAttr.getObject(objectEntry, passedInHandWearObject);
                    if (resolvedNode instanceof ModelNode) {
                        handWearObject = (ModelNode) resolvedNode;
                    } else {
                        handWearObject = null;
                    }
                } else {
                    handWearObject = null;
                }
            }

            if(handWearObject != null){
                // The substring test admits any wearable type; the prefix tests below only choose
                // the offset, with unmatched types placed at the origin.
                if(handWearObject.getObjectType().contains("Component.WearOn")){
                    GlobalData.handsetWoreObject = handWearObject;

                    // The rigid body from the map is removed from both the space and the node
                    // before reparenting.
                    if(GlobalData.physicsSpace != null){
                        GlobalData.physicsSpace.remove(GlobalData.physicsRigidBodylMap.get(handWearObject));
                        handWearObject.removeControl(
                                (RigidBodyControl) GlobalData.physicsRigidBodylMap.get(handWearObject));
                    }

                    handWearObject.removeFromParent();

                    if(handWearObject.getObjectType().startsWith("Component.WearOn.Medical.Endoscopy")){
                        handWearObject.setLocation(new Vector3f(0f, 0f, 0.4f));
                    }else if(handWearObject.getObjectType().startsWith("Component.WearOn.Weapon.Sword")){
                        handWearObject.setLocation(new Vector3f(0f, 0f, 0.5f));
                    }else if(handWearObject.getObjectType().startsWith("Component.WearOn.Weapon.GunB")){
                        handWearObject.setLocation(new Vector3f(0f, -0.16f, 0.07f));
                    }else if(handWearObject.getObjectType().startsWith("Component.WearOn.Interactive.Stick")){
                        handWearObject.setLocation(new Vector3f(0f, 0f, 0.07f));
                    }else{
                        handWearObject.setLocation(new Vector3f(0f, 0f, 0f));
                    }

                    // Identity world and local rotation align the object with the handset axes.
                    handWearObject.setRotation(new Quaternion(0, 0, 0, 1));
                    handWearObject.setLocalRotation(new Quaternion(0, 0, 0, 1));

                    GlobalData.handsetModelNode[1].getModel().attachChild(handWearObject);

                    // Scaling the handset's "model" child and collision area to 0.0001 keeps them
                    // in the scene but shrunk while the object is worn.
                    GlobalData.handsetModelNode[1].getModel().getChild("model").setLocalScale(0.0001f);
                    GlobalData.handsetModelNode[1].getCollisionAreaNode().setLocalScale(0.0001f);
                }
            }
        }
    }
}
