/*
 * Applies a scripted object-state change: it resolves a target model, a location, a scale, a
 * rotation, a colour and a duration from an action description, applies them to the model,
 * broadcasts the new state over TCP, and can make the surrounding event wait. act parses and
 * checks the inputs, then hands the resolved values to changeObjectState. That method either sets
 * everything at once when the duration is zero, or schedules per-frame update objects for scale,
 * movement, rotation and colour on the model. For each timed property it first looks for an
 * existing update object of the same class, in the model's current update list and then in its
 * pending list, resets it and re-times it, and creates a new one only when none is found. Any
 * value passed as null leaves that property unchanged.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Network.Client.PackageType.GameAction.Object.ObjectState;
import jalsanor.hamastars.magicvr.Network.Client.SendMessage;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelChangeColor;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelScale;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.EventUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

public class ActionState {
    /**
     * Returns true only when the change was applied and the action is marked as waiting, after the
     * event has been handed to EventUtility.eventWaiting. Every other path returns false,
     * including rejected input, a non-model target and a non-waiting success.
     */
    public static boolean act(ActionObject actionObject,EventsObject thisEvent,ModelNode anObjectNode, List<ActionObject> completeEventList){
        // Only the first location entry and the first object entry are used, and any further
        // entries are ignored.
        LocationObject locationObject=actionObject.getLocationList().get(0);
        ScaleObject scaleObject= actionObject.getScale();
        RotateObject rotateObject=actionObject.getRotate();
        ObjectObject objectObject=actionObject.getObjectList().get(0);

        // A missing location, object, scale or rotation description aborts the action before
        // anything is resolved.
        if(locationObject==null || objectObject==null || scaleObject==null ||rotateObject==null){
            return false;
        }

        Node object=ObjectAttr.getObject(objectObject,anObjectNode);
        Vector3f location = LocationAttr.getLocation(locationObject,anObjectNode);
        // The resolved scale is a multiplier applied to the model's current scale in
        // changeObjectState, not an absolute size.
        Vector3f scale=ScaleAttr.getScale(scaleObject,object,anObjectNode);
        ColorRGBA colorRGBA=null;
        // Colour is read as comma-separated "r,g,b,a" floats, so "1,0,0,1" gives opaque red. With
        // no comma, or with fewer than four parts, colorRGBA stays null and the colour is left
        // alone. Parts beyond the fourth are ignored, and a non-numeric part makes
        // Float.parseFloat throw NumberFormatException.
        if(actionObject.getColor().contains(",")){
            String[] colorRGBAList=actionObject.getColor().split(",");
            if(colorRGBAList.length>=4){
                float r=Float.parseFloat(colorRGBAList[0]);
                float g=Float.parseFloat(colorRGBAList[1]);
                float b=Float.parseFloat(colorRGBAList[2]);
                float a=Float.parseFloat(colorRGBAList[3]);
                colorRGBA=new ColorRGBA(r,g,b,a);
            }
        }

        // The duration defaults to 0, which makes changeObjectState apply everything instantly.
        // Only the first number entry is read.
        float time=0;
        if(actionObject.getNumberList()!=null){
            time=actionObject.getNumberList().get(0).getNumberValue();
        }

        // Only a ModelNode target can be changed. Any other node, or an unresolved location or
        // scale, falls through to return false.
        if(location!=null && object !=null && scale!=null && object instanceof ModelNode) {
            ModelNode modelNode = (ModelNode) object;
            // Detaches the model from the handset through ModelUtility before its state is
            // changed.
            ModelUtility.removeFromHandset(modelNode);

            Quaternion rotation=RotateAttr.getRotation(rotateObject,anObjectNode,modelNode);
            // An unresolvable rotation aborts after the handset detach but before any state change
            // or message.
            if(rotation==null){
                return false;
            }

            // For "axisRotate" the resolved rotation counts as relative: it is composed onto the
            // current rotation (current * delta), giving an absolute target. For any other type
            // the resolved rotation is used directly as the absolute target.
            if(rotateObject.getType().equals("axisRotate")){
                rotation=modelNode.getRotation().mult(rotation);
            }

            // The local change is made first. The TCP message then carries the same time,
            // location, rotation, scale and colour, with true as its final flag.
            changeObjectState(modelNode,time,location,scale,rotation,colorRGBA);

            ObjectState objectState=new ObjectState(modelNode,time,location,rotation,scale,colorRGBA,true);
            SendMessage.sendTCPMessage(objectState.toEncodedString());

            // Waiting is arranged only when isWaiting is exactly "Y", and the event waits for this
            // action's duration.
            if(actionObject.getIsWaiting().equals("Y")){
                EventUtility.eventWaiting(thisEvent,time,anObjectNode,completeEventList);
                return true;
            }
        }
        return false;
    }



    /**
     * finalLocation is a world-space target, deltaScale is a multiplier, and rotation and
     * colorRGBA are absolute targets; passing null for any of them leaves that property alone. A
     * time of 0 applies the values at once, and any other time drives timed update objects over
     * that duration.
     */
    public static void changeObjectState(ModelNode modelNode,float time, Vector3f finalLocation,Vector3f deltaScale,Quaternion rotation,ColorRGBA colorRGBA){
        Vector3f realDeltaLocation=null;
        Vector3f finalScale=null;

        // Turns the world-space target into an offset from the current world translation. For
        // example, target (5,0,0) with world position (2,0,0) gives (3,0,0), and this offset is
        // added to the model's own location.
        if(finalLocation!=null){
            realDeltaLocation=new Vector3f(finalLocation.add(modelNode.getWorldTranslation().mult(-1.0f)));
        }

        if(deltaScale!=null){
            // Multiplies the current scale by the multiplier component by component: current
            // (2,2,2) times (0.5,1,1) gives (1,2,2).
            finalScale=modelNode.getScale().mult(deltaScale);
        }

        if(time==0){
            // ModelUtility.resetState runs before the new values are set, so they are applied on
            // top of the reset state.
            ModelUtility.resetState(modelNode);
            if(finalLocation!=null){
                modelNode.setLocation(modelNode.getLocation().add(realDeltaLocation));
            }

            if(deltaScale!=null){
                modelNode.setScale(finalScale);
            }

            if(rotation!=null){
                modelNode.setRotation(rotation);
            }

            // The collision body is rebuilt only for a physics-enabled model already registered in
            // the rigid-body map, so that it follows the new transform.
            if(modelNode.getIsPhysicalEnabled()) {
                if (GlobalData.physicsRigidBodylMap.containsKey(modelNode)) {
                    ModelUtility.resetModelCollisionBody(modelNode);
                }
            }

            if(colorRGBA!=null){
                modelNode.setObjectColor(colorRGBA);
            }

        }else{
            // In the timed branch each property is driven by its own update object, all sharing
            // the same duration.
            if(deltaScale!=null){
                ModelScale needUpdateModelScaleObject=null;
                // Stops the running scale behaviour before the search. Any object found is then
                // reset and reused, so no second scale object is added.
                ModelUtility.stopScaleBehavior(modelNode,ModelScale.class.getName());
                if(modelNode.getRepeatedlyUpdateList()!=null) {
                    for (int i = 0; i < modelNode.getRepeatedlyUpdateList().size(); i++) {
                        if (modelNode.getRepeatedlyUpdateList().get(i) instanceof ModelScale) {
                            needUpdateModelScaleObject = (ModelScale) modelNode.getRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }

                // The pending list is searched only when the current list has no match, so an
                // object queued but not yet active is reused as well.
                if(needUpdateModelScaleObject==null && modelNode.getNewRepeatedlyUpdateList() != null){
                    for (int i = 0; i < modelNode.getNewRepeatedlyUpdateList().size(); i++) {
                        if (modelNode.getNewRepeatedlyUpdateList().get(i) instanceof ModelScale) {
                            needUpdateModelScaleObject = (ModelScale) modelNode.getNewRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }

                // The comment below is the original one. A new object is attached through
                // addRepeatedlyUpdateObject and receives no explicit start time here.
                if(needUpdateModelScaleObject==null){
                    //model resize
                    ModelScale modelResize=new ModelScale();
                    modelResize.setDuration(time);
                    modelResize.setModelNode(modelNode);
                    modelResize.setScaleVector(finalScale);
                    modelNode.addRepeatedlyUpdateObject(modelResize);
                }else{
                    needUpdateModelScaleObject.reset();
                    needUpdateModelScaleObject.setDuration(time);
                    needUpdateModelScaleObject.setModelNode(modelNode);
                    needUpdateModelScaleObject.setScaleVector(finalScale);
                    // A reused object restarts from the previous frame's elapsed time, and the
                    // model is queued through Utility so the updated object is processed again.
                    needUpdateModelScaleObject.setStartTime(GlobalData.previousElapsedTime);
                    Utility.addModelIntoRequireUpdateObjectList(modelNode);
                }
            }

            if(finalLocation!=null){
                float speed=0;
                float distance=(float) MathUtility.getDistance(modelNode.getWorldTranslation(),finalLocation);
                // Speed is constant and covers the straight-line distance within the duration: 6
                // units over 2 gives a speed of 3. time is non-zero here because a zero duration
                // took the instant branch.
                speed=distance/time;

                // The direction points from the current world position to the target and is
                // normalised, so speed times duration yields the full distance.
                Vector3f direction=new Vector3f(finalLocation.add(modelNode.getWorldTranslation().mult(-1.0f)));
                direction.normalizeLocal();

                WalkWithVector needUpdateMoveObject=null;
                // Stops the running movement before a WalkWithVector is reused or created, and the
                // new direction and speed replace the old ones.
                ModelUtility.stopMovingBehavior(modelNode,WalkWithVector.class.getName());
                if(modelNode.getRepeatedlyUpdateList()!=null) {
                    for (int i = 0; i < modelNode.getRepeatedlyUpdateList().size(); i++) {
                        if (modelNode.getRepeatedlyUpdateList().get(i) instanceof WalkWithVector) {
                            needUpdateMoveObject = (WalkWithVector) modelNode.getRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }

                if(needUpdateMoveObject==null && modelNode.getNewRepeatedlyUpdateList() != null){
                    for (int i = 0; i < modelNode.getNewRepeatedlyUpdateList().size(); i++) {
                        if (modelNode.getNewRepeatedlyUpdateList().get(i) instanceof WalkWithVector) {
                            needUpdateMoveObject = (WalkWithVector) modelNode.getNewRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }

                if(needUpdateMoveObject==null){
                    WalkWithVector modelMove=new WalkWithVector();
                    modelMove.setDuration(time);
                    modelMove.setModelNode(modelNode);
                    modelMove.setMovingDirection(direction);
                    modelMove.setSpeed(speed);
                    modelNode.addRepeatedlyUpdateObject(modelMove);
                }else{
                    needUpdateMoveObject.reset();
                    needUpdateMoveObject.setDuration(time);
                    needUpdateMoveObject.setModelNode(modelNode);
                    needUpdateMoveObject.setMovingDirection(direction);
                    needUpdateMoveObject.setSpeed(speed);
                    needUpdateMoveObject.setStartTime(GlobalData.previousElapsedTime);
                    Utility.addModelIntoRequireUpdateObjectList(modelNode);
                }
            }

            if(rotation!=null){
                ModelRotation needUpdateModelRotation=null;
                // ModelRotation receives the absolute target quaternion, and any running rotation
                // behaviour is stopped first.
                ModelUtility.stopRotateBehavior(modelNode,ModelRotation.class.getName());
                if(modelNode.getRepeatedlyUpdateList()!=null) {
                    for (int i = 0; i < modelNode.getRepeatedlyUpdateList().size(); i++) {
                        if (modelNode.getRepeatedlyUpdateList().get(i) instanceof ModelRotation) {
                            needUpdateModelRotation = (ModelRotation) modelNode.getRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }

                if(needUpdateModelRotation==null && modelNode.getNewRepeatedlyUpdateList() != null){
                    for (int i = 0; i < modelNode.getNewRepeatedlyUpdateList().size(); i++) {
                        if (modelNode.getNewRepeatedlyUpdateList().get(i) instanceof ModelRotation) {
                            needUpdateModelRotation = (ModelRotation) modelNode.getNewRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }

                if(needUpdateModelRotation==null){
                    ModelRotation modelRotate=new ModelRotation();
                    modelRotate.setDuration(time);
                    modelRotate.setModelNode(modelNode);
                    modelRotate.setRotateQuaternion(rotation);
                    modelNode.addRepeatedlyUpdateObject(modelRotate);
                }else{
                    needUpdateModelRotation.reset();
                    needUpdateModelRotation.setDuration(time);
                    needUpdateModelRotation.setModelNode(modelNode);
                    needUpdateModelRotation.setRotateQuaternion(rotation);
                    modelNode.addRepeatedlyUpdateObject(needUpdateModelRotation);
                    needUpdateModelRotation.setStartTime(GlobalData.previousElapsedTime);
                    Utility.addModelIntoRequireUpdateObjectList(modelNode);
                }
            }

            // Colour has no stop call before its search. An existing ModelChangeColor is
            // retargeted to the new colour and duration.
            if(colorRGBA!=null){
                ModelChangeColor needUpdateModelChangeColorObject=null;
                if(modelNode.getRepeatedlyUpdateList()!=null) {
                    for (int i = 0; i < modelNode.getRepeatedlyUpdateList().size(); i++) {
                        if (modelNode.getRepeatedlyUpdateList().get(i) instanceof ModelChangeColor) {
                            needUpdateModelChangeColorObject = (ModelChangeColor) modelNode.getRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }

                if(needUpdateModelChangeColorObject==null && modelNode.getNewRepeatedlyUpdateList() != null){
                    for (int i = 0; i < modelNode.getNewRepeatedlyUpdateList().size(); i++) {
                        if (modelNode.getNewRepeatedlyUpdateList().get(i) instanceof ModelChangeColor) {
                            needUpdateModelChangeColorObject = (ModelChangeColor) modelNode.getNewRepeatedlyUpdateList().get(i);
                            break;
                        }
                    }
                }

                if(needUpdateModelChangeColorObject==null){
                    ModelChangeColor modelChangeColorObject=new ModelChangeColor();
                    modelChangeColorObject.setDuration(time);
                    modelChangeColorObject.setModelNode(modelNode);
                    modelChangeColorObject.setColor(colorRGBA);
                    modelNode.addRepeatedlyUpdateObject(modelChangeColorObject);
                }else{
                    needUpdateModelChangeColorObject.reset();
                    needUpdateModelChangeColorObject.setDuration(time);
                    needUpdateModelChangeColorObject.setModelNode(modelNode);
                    needUpdateModelChangeColorObject.setColor(colorRGBA);
                    needUpdateModelChangeColorObject.setStartTime(GlobalData.previousElapsedTime);
                    Utility.addModelIntoRequireUpdateObjectList(modelNode);
                }
            }
        }
    }
}
