/*
 * Moves a model through a list of states, each with a location, rotation, scale, optional color
 * and duration. The model is first taken off the handset. A state with duration 0 is applied at
 * once, and the loop goes on to the next state. The first state with a non-zero duration starts or
 * restarts ModelScale, WalkWithVector, ModelRotation and, if a color is given, ModelChangeColor
 * updaters, and then ends the call. A worker thread waits for that duration and re-enters
 * ActionEventBased with the later states placed in front of the remaining actions. Every usable
 * state is broadcast to the other players as an ObjectState.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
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
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.StateObject;

public class ActionContinuousState {
    
    /**
     * The inputs are final because the continuation thread reads the event, action, owner node and
     * remaining action list after this method returns.
     */
    public static void act(final EventsObject eventsObject, final ActionObject actionObject, final ModelNode ownerNode, final List<ActionObject> remainingActionList) {
        // Getting input data
        final List stateList = actionObject.getStateList();        
        ObjectObject objectObj = actionObject.getObjectList().get(0);  
        if (stateList != null && objectObj != null) {
            Node owner = ObjectAttr.getObject(objectObj, ownerNode);
            if (owner != null && owner instanceof ModelNode) {
                final ModelNode obj = (ModelNode) owner;
                // Remove object from handset                
                ModelUtility.removeFromHandset(obj);
                // States are handled in order. Instant states run inside this loop, and the loop
                // stops at the first timed state.
                for (int i = 0; i < stateList.size(); i++) {
                    StateObject stateObject = (StateObject) stateList.get(i);                    
                    // Getting input data
                    final Vector3f finalLocation = LocationAttr.getLocation(stateObject.getLocationList().get(0), ownerNode);
                    // For "axisRotate", the parsed rotation is multiplied onto the current
                    // rotation, making it relative to the present orientation. Other types keep
                    // the parsed value as a target rotation.
                    Quaternion finalRotate = RotateAttr.getRotation(stateObject.getRotate(), ownerNode);
                    if (stateObject.getRotate().getType().equals("axisRotate")) {
                        finalRotate = obj.getRotation().mult(finalRotate);
                    }
                    final Quaternion finalReverseRotate = finalRotate;
                    // The scale read here is a factor that is later multiplied onto the model's
                    // current scale.
                    final Vector3f finalScale = ScaleAttr.getScale(stateObject.getScale(), owner, ownerNode);
                    // Color
                    ColorRGBA newValue = null;
                    // The color must be text of at least four comma-separated floats, read as r,
                    // g, b, a; any extra parts are ignored. For example, "1,0,0,1" gives opaque
                    // red. Text with no comma or fewer parts leaves the color null, so the color
                    // is not changed.
                    String currentColorValue = stateObject.getColor();
                    if (currentColorValue.contains(",")) {
                        final String[] values = currentColorValue.split(",");
                        if (values.length >= 4) {
                            newValue = new ColorRGBA(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]));
                        } 
                    }
                    final ColorRGBA finalColor = newValue;
                    // Duration
                    final float finalDuration;
                    // Only the first number is the duration in seconds. With no numbers the
                    // duration is 0 and the state is applied instantly.
                    if (stateObject.getNumberList() != null) {
                        finalDuration = stateObject.getNumberList().get(0).getNumberValue();  
                    } else {
                        finalDuration = 0;
                    }                    
                    // A state whose location, rotation or scale cannot be resolved is skipped
                    // without being sent or applied.
                    if (finalLocation != null && finalRotate != null && finalScale != null) {
                        // This is the offset from the current world position to the target. For
                        // example, a target of (5,0,0) from (2,0,0) gives (3,0,0). Only the
                        // instant path uses it.
                        Vector3f finalTranslate = finalLocation.add(owner.getWorldTranslation().mult(-1)); 
                        // The multiplication is per component. For example, a current scale of
                        // (1,2,1) with a factor of (2,2,2) gives (2,4,2).
                        final Vector3f finalNewScale = obj.getScale().mult(finalScale); 
                        // Send current object state to all players
                        SendMessage.sendTCPMessage(new ObjectState(obj, finalDuration, finalLocation, finalReverseRotate, finalScale, finalColor, true).toEncodedString());
                        // On the timed path, each property gets one updater, found in the active
                        // list, then the pending list, or else created. A found updater is reset
                        // and timed from previousElapsedTime, so it restarts instead of a new one
                        // being stacked.
                        if (finalDuration != 0) {
                            ModelScale scale = null;
                            // stopScaleBehavior is called with the class name before the lookup
                            // for a ModelScale to reuse.
                            ModelUtility.stopScaleBehavior(obj, ModelScale.class.getName());
                            if (obj.getRepeatedlyUpdateList() != null) {
                                for (int k = 0; k < obj.getRepeatedlyUpdateList().size(); k++) {
                                    if (obj.getRepeatedlyUpdateList().get(k) instanceof ModelScale) {
                                        scale = (ModelScale) obj.getRepeatedlyUpdateList().get(k);
                                        break;
                                    }
                                }   
                            }
                            if (scale == null && obj.getNewRepeatedlyUpdateList() != null) {
                                for (int k = 0; k < obj.getNewRepeatedlyUpdateList().size(); k++) {
                                    if (obj.getNewRepeatedlyUpdateList().get(k) instanceof ModelScale) {
                                        scale = (ModelScale) obj.getNewRepeatedlyUpdateList().get(k);
                                        break;
                                    }
                                }   
                            }
                            // A new updater is registered through addRepeatedlyUpdateObject. A
                            // reused one further down is instead re-registered with
                            // addModelIntoRequireUpdateObjectList.
                            if (scale == null) {
                                scale = new ModelScale();
                                scale.setDuration(finalDuration);
                                scale.setModelNode(obj);
                                scale.setScaleVector(finalNewScale);
                                obj.addRepeatedlyUpdateObject(scale);
                            } else {
                                scale.reset();
                                scale.setDuration(finalDuration);
                                scale.setModelNode(obj);
                                scale.setScaleVector(finalNewScale);
                                scale.setStartTime(GlobalData.previousElapsedTime);
                                Utility.addModelIntoRequireUpdateObjectList(obj);
                            }
                            // Speed is the straight-line distance divided by the duration, which
                            // is non-zero on this path. For example, 6 units over 2 seconds gives
                            // 3 units per second. If the model is already at the target, the speed
                            // is 0.
                            float speed = (float) MathUtility.getDistance(owner.getWorldTranslation(), finalLocation) / finalDuration;
                            // The direction points from the current world position toward the
                            // target. It is normalized so that the speed alone sets how far the
                            // model moves.
                            Vector3f finalMovingDirection = new Vector3f(finalLocation.add(owner.getWorldTranslation().mult(-1))).normalize();                      
                            WalkWithVector walk = null;
                            // stopMovingBehavior is given the WalkWithVector class name before the
                            // lookup for a walker to reuse.
                            ModelUtility.stopMovingBehavior(obj, WalkWithVector.class.getName());
                            if (obj.getRepeatedlyUpdateList() != null) {
                                for (int k = 0; k < obj.getRepeatedlyUpdateList().size(); k++) {
                                    if (obj.getRepeatedlyUpdateList().get(k) instanceof WalkWithVector) {
                                        walk = (WalkWithVector) obj.getRepeatedlyUpdateList().get(k);
                                        break;
                                    }
                                }    
                            }
                            if (walk == null && obj.getNewRepeatedlyUpdateList() != null) {
                                for (int k = 0; k < obj.getNewRepeatedlyUpdateList().size(); k++) {
                                    if (obj.getNewRepeatedlyUpdateList().get(k) instanceof WalkWithVector) {
                                        walk = (WalkWithVector) obj.getNewRepeatedlyUpdateList().get(k);
                                        break;
                                    }
                                } 
                            }
                            if (walk == null) {
                                walk = new WalkWithVector();
                                walk.setDuration(finalDuration);
                                walk.setModelNode(obj);
                                walk.setMovingDirection(finalMovingDirection);
                                walk.setSpeed(speed);
                                obj.addRepeatedlyUpdateObject(walk);
                            } else {
                                walk.reset();
                                walk.setDuration(finalDuration);
                                walk.setModelNode(obj);
                                walk.setMovingDirection(finalMovingDirection);
                                walk.setSpeed(speed);
                                walk.setStartTime(GlobalData.previousElapsedTime);
                                Utility.addModelIntoRequireUpdateObjectList(obj);
                            }
                            ModelRotation rotation = null;
                            // stopRotateBehavior is given the ModelRotation class name before the
                            // lookup for a rotation updater to reuse.
                            ModelUtility.stopRotateBehavior(obj, ModelRotation.class.getName());
                            if (obj.getRepeatedlyUpdateList() != null) {
                                for (int k = 0; k < obj.getRepeatedlyUpdateList().size(); k++) {
                                    if (obj.getRepeatedlyUpdateList().get(k) instanceof ModelRotation) {
                                        rotation = (ModelRotation) obj.getRepeatedlyUpdateList().get(k);
                                        break;
                                    }
                                }
                            }
                            if (rotation == null && obj.getNewRepeatedlyUpdateList() != null) {
                                for (int k = 0; k < obj.getNewRepeatedlyUpdateList().size(); k++) {
                                    if (obj.getNewRepeatedlyUpdateList().get(k) instanceof ModelRotation) {
                                        rotation = (ModelRotation) obj.getNewRepeatedlyUpdateList().get(k);
                                        break;
                                    }
                                }     
                            }
                            if (rotation == null) {
                                rotation = new ModelRotation();
                                rotation.setDuration(finalDuration);
                                rotation.setModelNode(obj);
                                // Calculate rotation
                                rotation.setRotateQuaternion(finalReverseRotate);
                                obj.addRepeatedlyUpdateObject(rotation);
                            } else {
                                rotation.reset();
                                rotation.setDuration(finalDuration);
                                rotation.setModelNode(obj);
                                // Calculate rotation
                                rotation.setRotateQuaternion(finalReverseRotate);
                                obj.addRepeatedlyUpdateObject(rotation);
                                rotation.setStartTime(GlobalData.previousElapsedTime);
                                Utility.addModelIntoRequireUpdateObjectList(obj);
                            }  
                            // A color updater is set up only when the state's color text could be
                            // parsed. Otherwise the current color is left to whatever is already
                            // running.
                            if (finalColor != null) {
                                ModelChangeColor colorChange = null;
                                if (obj.getRepeatedlyUpdateList() != null) {
                                    for (int k = 0; k < obj.getRepeatedlyUpdateList().size(); k++) {
                                        if (obj.getRepeatedlyUpdateList().get(k) instanceof ModelChangeColor) {
                                            colorChange = (ModelChangeColor) obj.getRepeatedlyUpdateList().get(k);
                                            break;
                                        }
                                    }
                                }
                                if (colorChange == null && obj.getNewRepeatedlyUpdateList() != null) {
                                    for (int k = 0; k < obj.getNewRepeatedlyUpdateList().size(); k++) {
                                        if (obj.getNewRepeatedlyUpdateList().get(k) instanceof ModelChangeColor) {
                                            colorChange = (ModelChangeColor) obj.getNewRepeatedlyUpdateList().get(k);
                                            break;
                                        }
                                    }  
                                }
                                if (colorChange == null) {
                                    colorChange = new ModelChangeColor();
                                    colorChange.setDuration(finalDuration);
                                    colorChange.setModelNode(obj);
                                    colorChange.setColor(finalColor);
                                    obj.addRepeatedlyUpdateObject(colorChange);
                                } else {
                                    colorChange.reset();
                                    colorChange.setDuration(finalDuration);
                                    colorChange.setModelNode(obj);
                                    colorChange.setColor(finalColor);
                                    colorChange.setStartTime(GlobalData.previousElapsedTime);
                                    Utility.addModelIntoRequireUpdateObjectList(obj);
                                }                           
                            }                                            
                            // This is the index of the first state not yet handled. Later states
                            // run only through the continuation thread.
                            final int nextState = i + 1;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The states after this one go on as a copy of the action, so
                                    // the parsed list stays whole for the next run of the event
                                    if (nextState < stateList.size()) {
                                        ActionObject remainingStates = new ActionObject();
                                        remainingStates.setType(actionObject.getType());
                                        remainingStates.setObjectList(actionObject.getObjectList());
                                        remainingStates.setStateList(new ArrayList<StateObject>(stateList.subList(nextState, stateList.size())));
                                        // The remaining states go to the front of the list, so
                                        // they run before any action that followed this one.
                                        remainingActionList.add(0, remainingStates);
                                    }
                                    // If no states or actions remain, the thread ends without
                                    // sleeping or re-entering the event chain.
                                    if (remainingActionList.size() > 0) {
                                        // The new event keeps the previous and next event links
                                        // and carries only the remaining actions.
                                        final EventsObject newEvents = new EventsObject();
                                        newEvents.setPreviousEvent(eventsObject.getPreviousEvent());
                                        newEvents.setNextEvent(eventsObject.getNextEvent());
                                        newEvents.setActionXmlList(remainingActionList);
                                        try {
                                            // The wait is the duration plus four frames, so the
                                            // updaters have time to finish. For example, a
                                            // 2-second duration with a tpf of 0.016 sleeps about
                                            // 2064 ms.
                                            Thread.sleep((long) ((finalDuration + (GlobalData.tpf * 4)) * 1000));
                                        } catch (InterruptedException e) {
                                            LogUtility.errorLog("ActionWait", "act", "InterruptedException: " + e.toString());
                                        }
                                        // The remaining actions are handed back to the render
                                        // thread, so ActionEventBased runs where scene changes are
                                        // made.
                                        GlobalData.jmonkeyApp.enqueue(new Runnable() {
                                            @Override
                                            public void run() {
                                                ActionEventBased.act(newEvents, ownerNode);
                                            }
                                        });
                                    }                                    
                                }
                            }).start();
                            // Returning here leaves any later states to the continuation thread
                            // instead of this loop.
                            return;
                        } else {
                            // On the instant path the model's state is reset, then the world
                            // offset is added to the location and the combined scale is set.
                            ModelUtility.resetState(obj);
                            obj.setLocation(obj.getLocation().add(finalTranslate));
                            obj.setScale(finalNewScale);
                            // Calculate rotation
                            if (stateObject.getRotate().getType().equals("axisRotate")) {
                                // For "axisRotate", the composed rotation already includes the
                                // current one, so it is set directly.
                                obj.setRotation(finalReverseRotate);
                            } else {
                                // Otherwise, inverse(world rotation of the child named "model") ×
                                // target gives the turn from that child's present world rotation
                                // to the target, and it is appended to the node's own rotation.
                                Quaternion newTransformQuaternion = obj.getModel().getChild("model").getWorldRotation().inverse().mult(finalReverseRotate);
                                obj.setRotation(obj.getRotation().mult(newTransformQuaternion));                                
                            }
                            // The collision body is reset only for models with physics enabled
                            // that are also in the rigid body map, after the transform has
                            // changed.
                            if (obj.getIsPhysicalEnabled() && GlobalData.physicsRigidBodylMap.containsKey(obj)) {
                                ModelUtility.resetModelCollisionBody(obj);
                            }                            
                            // The color is set only when one was parsed. An instant state with no
                            // color keeps the current one.
                            if (finalColor != null) {
                                obj.setObjectColor(finalColor);
                            }
                        }
                    }
                }
            }
        }
    }    
}
