/*
 * Fires registered events once per colliding target. For each trigger it finds touchable objects
 * from a configured list that touch any other touchable object in the shared object list. It then
 * runs the event's conditions and actions with that target as the context object. For "single"
 * events each source-target pair is recorded per trigger, so a contact fires only once. check
 * first re-tests recorded pairs and forgets those that separated, which makes the pair eligible
 * again. Queued removals are applied last, together with the collision records of the removed
 * events' triggers.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Action.ActionEventBased;
import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.Event.Condition.ConditionEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.EventsObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.TriggerObject;

public class TriggerAnObjCollidedWith
{
    /**
     * Per trigger, the targets each source object is known to be touching. Only single events add
     * to it, and the expiry pass in check shrinks it.
     */
    private HashMap<TriggerObject, HashMap<ModelNode, List<ModelNode>>> collidedObjectList = null;
    /**
     * Triggers registered per event, used at removal time to discard those triggers' collision
     * records.
     */
    private HashMap<EventsObject, List<TriggerObject>> triggerEventMap = null;
    /**
     * Events evaluated on every check until removed; they stay here after firing, and single
     * behaviour comes from collidedObjectList instead.
     */
    private List<EventsObject> eventObjectList = null;
    /**
     * Events queued by clean, removed at the end of the next check.
     */
    private List<EventsObject> removedEventObjectList = null;
    /**
     * Scratch list of new targets for the event being checked; check creates it lazily and
     * checkCondition fills it.
     */
    private List<ModelNode> anObjectList = null;

    /**
     * The fields start null, so each branch here creates an empty map or list; anObjectList is
     * left for check to create.
     */
    public TriggerAnObjCollidedWith()
    {
        if(collidedObjectList != null)
        {
            collidedObjectList.clear();
        }
        else
        {
            collidedObjectList = new HashMap<>();
        }

        if(eventObjectList != null)
        {
            eventObjectList.clear();
        }
        else
        {
            eventObjectList = new ArrayList<>();
        }

        if(triggerEventMap != null)
        {
            triggerEventMap.clear();
        }
        else
        {
            triggerEventMap = new HashMap<>();
        }

        if(removedEventObjectList != null)
        {
            removedEventObjectList.clear();
        }
        else
        {
            removedEventObjectList = new ArrayList<>();
        }
    }

    public void addToEventList(EventsObject eventObject)
    {
        eventObjectList.add(eventObject);
    }

    /**
     * Removal is deferred: queued events are still evaluated in the next check and then dropped.
     */
    public void clean()
    {
        for(EventsObject eventObject : eventObjectList)
        {
            removedEventObjectList.add(eventObject);
        }
    }

    public void check()
    {
        // Expire Previous Collided List
        for(TriggerObject tempTriggerObject : collidedObjectList.keySet())
        {
            // Parents whose lists become empty are collected here and removed after the loop.
            // Removing keys from a HashMap while iterating its key set would throw a
            // ConcurrentModificationException.
            List<ModelNode> removedObjectList = new ArrayList<>();
            for(ModelNode parentObject : collidedObjectList.get(tempTriggerObject).keySet())
            {
                // Pairs are re-tested only while the parent is touchable. A non-touchable parent
                // keeps its recorded targets and is dropped only if its list is already empty.
                if(ModelUtility.isTouchable(parentObject))
                {
                    for(int j = 0 ; j < collidedObjectList.get(tempTriggerObject).get(parentObject).size() ; j++)
                    {
                        ModelNode targetObject = collidedObjectList.get(tempTriggerObject).get(parentObject).get(j);
                        Vector3f collidePoint;
                        // The node that uses mesh collision goes first with the flag set, and the
                        // parent takes precedence; if neither does, the pair is tested with the
                        // flag cleared.
                        if(ModelUtility.checkIfNodeIsUseMeshCollide(parentObject))
                        {
                            collidePoint = ModelUtility.getObjAndObjCollidePoint(parentObject, targetObject, true);
                        }
                        else
                        {
                            if(ModelUtility.checkIfNodeIsUseMeshCollide(targetObject))
                            {
                                collidePoint = ModelUtility.getObjAndObjCollidePoint(targetObject, parentObject, true);
                            }
                            else
                            {
                                collidePoint = ModelUtility.getObjAndObjCollidePoint(parentObject, targetObject, false);
                            }
                        }
                        // A separated target is forgotten so the pair may fire again. Stepping j
                        // back keeps the next target from being skipped after the removal shifts
                        // the list.
                        if (collidePoint == null)
                        {
                            collidedObjectList.get(tempTriggerObject).get(parentObject).remove(targetObject);
                            j--;
                        }
                    }
                }
                // Example: a parent touching targets B and C, where only C has moved away, keeps
                // [B]; once B also separates, its list is empty and the parent entry is removed.
                if(collidedObjectList.get(tempTriggerObject).get(parentObject).size() <= 0)
                {
                    removedObjectList.add(parentObject);
                }
            }

            for(int j = 0; j < removedObjectList.size(); j++)
            {
                collidedObjectList.get(tempTriggerObject).remove(removedObjectList.get(j));
            }
        }

        // Firing pass over events that are active ("Y") and not in the shared paused list; a null
        // paused list means nothing is paused.
        for(int i=0 ; i < eventObjectList.size() ; i++)
        {
            EventsObject eventObject = eventObjectList.get(i);

            if(
                    eventObject.getIsActive().equals("Y") &&
                    (GlobalData.pausedEventList==null || !GlobalData.pausedEventList.contains(eventObject.getIdentifier()))
               )
            {
                // The scratch list is reset for each event so targets found for one event are not
                // acted on for another.
                if(anObjectList==null)
                {
                    anObjectList = new ArrayList<>();
                }
                else
                {
                    anObjectList.clear();
                }
                // checkCondition returns nothing and reports the new targets through anObjectList.
                checkCondition(eventObject);

                for( int j=0 ; j < anObjectList.size() ; j++ )
                {
                    // Each new target gets its own condition check and action, with the target as
                    // the context object. A target added twice, through two triggers or two
                    // sources, is handled twice.
                    if(ConditionEventBased.checkCondition(eventObject, anObjectList.get(j)))
                    {
                        ActionEventBased.act(eventObject,anObjectList.get(j));
                    }
                }
            }
        }

        for(EventsObject eventObject : removedEventObjectList)
        {
            // Only events still registered are processed. Their triggers' records are discarded,
            // so registering the same triggers again starts with no remembered contacts.
            if(eventObjectList.contains(eventObject))
            {
                eventObjectList.remove(eventObject);
                if(triggerEventMap.containsKey(eventObject))
                {
                    List<TriggerObject> triggerObjectList = triggerEventMap.get(eventObject);
                    for(TriggerObject triggerObject : triggerObjectList)
                    {
                        collidedObjectList.remove(triggerObject);
                    }
                    triggerEventMap.remove(eventObject);
                }
            }
        }
        removedEventObjectList.clear();
    }

    /**
     * Registers each trigger of the object-collision type on first sight. It then adds to
     * anObjectList every touchable object in the shared object list that a touchable source from
     * the trigger's first object entry is touching. The source itself is skipped, and so are
     * targets already recorded for that source.
     */
    private void checkCondition(EventsObject eventObject)
    {
        List<TriggerObject> triggerEventXmlList = eventObject.getTriggerEventXmlList();

        for(int i = 0 ; i < triggerEventXmlList.size() ; i++)
        {
            TriggerObject triggerObject = triggerEventXmlList.get(i);
            if(triggerObject.getType().equals("Event.Trigger.Object.AnObjCollidedWith"))
            {
                // First sight of a trigger creates its empty record and links it to the event for
                // removal later.
                if(!collidedObjectList.containsKey(triggerObject))
                {
                    collidedObjectList.put(triggerObject,new HashMap<>());
                    if(!triggerEventMap.containsKey(eventObject))
                    {
                        triggerEventMap.put(eventObject,new ArrayList<>());
                    }
                    triggerEventMap.get(eventObject).add(triggerObject);
                }

                // Only the first object entry of the trigger names the source objects.
                List<Node> objectNodeList = ObjectAttr.getObjectList(triggerObject.getObjectList().get(0),null);
                for(Node objectNode : objectNodeList)
                {
                    if(objectNode != null && objectNode instanceof ModelNode)
                    {
                        if(ModelUtility.isTouchable((ModelNode)objectNode))
                        {
                            // A null shared object list yields no targets.
                            if(GlobalData.objectList != null)
                            {
                                for(int j=0 ; j < GlobalData.objectList.size() ; j++)
                                {
                                    ModelNode targetObject = GlobalData.objectList.get(j);
                                    if(ModelUtility.isTouchable(targetObject))
                                    {
                                        if(!targetObject.equals(objectNode))
                                        {
                                            Vector3f collidePoint;
                                            // Same argument order and flag choice as in the expiry
                                            // pass, so both passes test a pair the same way.
                                            if(ModelUtility.checkIfNodeIsUseMeshCollide(objectNode))
                                            {
                                                collidePoint = ModelUtility.getObjAndObjCollidePoint((ModelNode)objectNode, targetObject, true);
                                            }
                                            else
                                            {
                                                if(ModelUtility.checkIfNodeIsUseMeshCollide(targetObject))
                                                {
                                                    collidePoint = ModelUtility.getObjAndObjCollidePoint(targetObject, (ModelNode)objectNode,true);
                                                }
                                                else
                                                {
                                                    collidePoint = ModelUtility.getObjAndObjCollidePoint((ModelNode)objectNode, targetObject, false);
                                                }
                                            }

                                            if(collidePoint != null)
                                            {
                                                // Check Previous Collided List
                                                boolean bNeedToAdd = true;
                                                // Known targets are matched by identifier, not by
                                                // object identity.
                                                if(collidedObjectList.get(triggerObject).containsKey((ModelNode)objectNode))
                                                {
                                                    for(ModelNode collidedObjectID : collidedObjectList.get(triggerObject).get((ModelNode)objectNode))
                                                    {
                                                        if(collidedObjectID.getIdentifier().equals(targetObject.getIdentifier()))
                                                        {
                                                            bNeedToAdd = false;
                                                            break;
                                                        }
                                                    }
                                                }

                                                if(bNeedToAdd)
                                                {
                                                    // Only single events record the pair, so other
                                                    // events re-add the target on every check while the
                                                    // contact lasts. Example: if a source touches B for
                                                    // three checks, a single event fires for B on the
                                                    // first only, while a repeating event fires on all
                                                    // three.
                                                    if(eventObject.getTriggerType().equals("single"))
                                                    {
                                                        if (!collidedObjectList.get(triggerObject).containsKey((ModelNode)objectNode))
                                                        {
                                                            collidedObjectList.get(triggerObject).put((ModelNode)objectNode, new ArrayList<>());
                                                        }
                                                        collidedObjectList.get(triggerObject).get((ModelNode)objectNode).add(targetObject);
                                                    }
                                                    anObjectList.add(targetObject);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
