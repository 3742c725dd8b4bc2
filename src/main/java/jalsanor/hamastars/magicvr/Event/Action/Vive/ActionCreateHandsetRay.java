package jalsanor.hamastars.magicvr.Event.Action.Vive;

import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.HandsetUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * This action will create a Ray from the right handset and try to hit objects under the model node.
 * If nothing is hit, the ray end point is placed far along the handset direction. If the collision
 * happened, a point will be shown at the collision position. Meanwhile, if the hit object belongs to a
 * touchable model node, a collision event will be triggered immediately.
 */
public class ActionCreateHandsetRay {

    /**
     * Main process for create ray
     */
    public static void act(ActionObject actionObject) {

        // Nothing is drawn when no controller is connected, and any ray or mark left from an
        // earlier call stays in place.
        if(GlobalData.hasController) {
            // The old hit mark is removed first so each call shows at most one mark, and a miss
            // leaves none.
            if (GlobalData.supportedNode.getChild("rightHandsetRayMark") != null)
                GlobalData.supportedNode.detachChildNamed("rightHandsetRayMark");

            /*
             * Variable initialization.
             * Ray's origin is the tip of laser
             * */
            Vector3f tip = new Vector3f();

            // The ray starts 0.02 units along the handset model's local z axis, converted to world
            // space, so it begins at the laser tip and not at the model's origin.
            GlobalData.handsetModelNode[1].getModel().localToWorld(new Vector3f(0f, 0f, 0.02f), tip);
            Ray ray = new Ray(tip, HandsetUtility.getHandsetDirection(GlobalData.handsetModelNode[1]));
            CollisionResults results = new CollisionResults();
            // Only the model node's subtree is tested, so the mark and line under the supported
            // node can never be hit by the ray.
            GlobalData.modelNode.collideWith(ray, results);

            Vector3f laserContact = null;

            /*
             * If there is some objects near to ray
             * */
            if(results.size() > 0){
                // Only the nearest hit counts; objects further along the ray are ignored.
                CollisionResult collisionResult = results.getClosestCollision();

                laserContact = collisionResult.getContactPoint();
                Node marker = Model.createSphere(laserContact, 20, 0.06f, ColorRGBA.Red,true,true);
                marker.setName("rightHandsetRayMark");
                marker.setLocalTranslation(collisionResult.getContactPoint());
                GlobalData.supportedNode.attachChild(marker);

                Node ancestor =  collisionResult.getGeometry().getParent();

                // This is cleared before the walk so a hit on a non-touchable object doesn't keep
                // the previous target.
                GlobalData.handsetRayTouchedObject = null;
                // The walk checks at most 11 ancestors (depth 10 down to 0), so a ModelNode nested
                // deeper than that is never found.
                int depth = 10;

                /*
                * This loop walks up from the hit geometry's parent to the nearest ModelNode
                * (limited depth). For example, the ray could first hit the button's cube, then the
                * loop goes up to the ModelNode of the button, which is checked for being touchable.
                * */
                while(depth >= 0 && ancestor!=null){

                    if(ancestor instanceof ModelNode){
                        ModelNode item = (ModelNode) ancestor;
                        if (ModelUtility.isTouchable(item)) {
                            GlobalData.handsetRayTouchedObject = item;
                            TriggerEventBased.checkTriggerWithNodeAndHandset("Event.Trigger.Vive.RayCollideAnObj", item);
                        }
                        // The walk stops at the first ModelNode even if it isn't touchable, so a
                        // touchable ModelNode higher up is never reached.
                        break;
                    }

                    ancestor = ancestor.getParent();
                    depth--;
                }

            }else{
            /*
            *   If there's no collision object, we create a fake point just like it hit the location which lies
            *   999 units away from the handset location along the ray direction
            * */
            laserContact = GlobalData.handsetModelNode[1].getLocation().add(ray.getDirection().mult(999));
            GlobalData.handsetRayTouchedObject = null;
        }

            // The line is rebuilt on every call, so the old one is removed before the new one is
            // attached under the same name.
            if (GlobalData.supportedNode.getChild("rightHandsetRay") != null)
                GlobalData.supportedNode.detachChildNamed("rightHandsetRay");

            /**
             * create the ray line
             *  */
            Node laser = Model.createLine(tip,laserContact, ColorRGBA.Red, 3.0f, true);
            laser.setName("rightHandsetRay");
            GlobalData.supportedNode.attachChild(laser);
        }
    }
}
