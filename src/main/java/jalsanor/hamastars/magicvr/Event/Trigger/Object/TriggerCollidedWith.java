/*
 * Fires registered events while any touchable object from a trigger's first object entry collides
 * with any touchable object from its second. Armed events and fired "single" events are kept in
 * separate lists. A fired single event returns to the armed list only once it is inactive, paused
 * or no longer colliding. addToEventList registers events and clean queues all of them for
 * removal. Each call to check evaluates events, re-arms them and then applies the queued removals.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.ArrayList;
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

public class TriggerCollidedWith
{
    /**
     * Armed events tested on each check; events whose trigger type is not single stay here after
     * firing.
     */
    private List<EventsObject> eventObjectList = null;
    /**
     * Single events that have fired and wait here for re-arming.
     */
    private List<EventsObject> triggeredEventObjectList = null;
    /**
     * Events queued by clean, dropped from either list at the end of the next check.
     */
    private List<EventsObject> removeddEventObjectList = null;

    /**
     * The fields start null, so each branch creates an empty list.
     */
    public TriggerCollidedWith()
    {
        if(eventObjectList != null)
        {
            eventObjectList.clear();
        }
        else
        {
            eventObjectList = new ArrayList<>();
        }

        if(triggeredEventObjectList != null)
        {
            triggeredEventObjectList.clear();
        }
        else
        {
            triggeredEventObjectList = new ArrayList<>();
        }

        if(removeddEventObjectList != null)
        {
            removeddEventObjectList.clear();
        }
        else
        {
            removeddEventObjectList = new ArrayList<>();
        }
    }

    public void addToEventList(EventsObject eventObject)
    {
        eventObjectList.add(eventObject);
    }

    /**
     * Queuing instead of clearing means the next check still evaluates these events before they
     * are dropped.
     */
    public void clean()
    {
        for(EventsObject eventObject : triggeredEventObjectList)
        {
            removeddEventObjectList.add(eventObject);
        }

        for(EventsObject eventObject : eventObjectList)
        {
            removeddEventObjectList.add(eventObject);
        }
    }

    public void check()
    {
        List<EventsObject> tempEventList = new ArrayList<>();
        int i, j;

        // Re-arming pass: removing at i and then stepping i back keeps the next event from being
        // skipped.
        for( i=0 ; i < triggeredEventObjectList.size() ; i++ )
        {
            EventsObject eventObject = triggeredEventObjectList.get(i);
            if(
                    (!eventObject.getIsActive().equals("Y") ||
                    (GlobalData.pausedEventList!=null && GlobalData.pausedEventList.contains(eventObject.getIdentifier()))) ||
                    !checkCondition(eventObject)
                )
            {
                // Re-armed events are appended to the armed list only after the firing pass, so
                // they cannot fire in the same check. Example: a single event fires on check 1 and
                // stays triggered while colliding. It is re-armed on the first check where the
                // objects are apart and can fire on the check after.
                tempEventList.add(eventObject);
                triggeredEventObjectList.remove(i);
                i--;
            }
        }

        // Only active ("Y") events not in the shared paused list are tested; a null paused list
        // means none are paused.
        for( i=0 ; i < eventObjectList.size() ; i++ )
        {
            EventsObject eventObject = eventObjectList.get(i);
            if(
                    eventObject.getIsActive().equals("Y") &&
                    (GlobalData.pausedEventList==null || !GlobalData.pausedEventList.contains(eventObject.getIdentifier()))
               )
            {
                // The collision test runs before the event's own conditions, and the action gets
                // no context object.
                if(checkCondition(eventObject))
                {
                    if(ConditionEventBased.checkCondition(eventObject,null))
                    {
                        // Do Action
                        ActionEventBased.act(eventObject,null);

                        // Single Trigger
                        if(eventObject.getTriggerType().equals("single"))
                        {
                            // Moving the event out and stepping i back keeps the loop on the next
                            // armed event.
                            triggeredEventObjectList.add(eventObject);
                            eventObjectList.remove(i);
                            i--;
                        }
                    }
                }
            }
        }

        for(j = 0; j < tempEventList.size(); j++)
        {
            eventObjectList.add(tempEventList.get(j));
        }
        tempEventList.clear();

        // Each queued event is removed from the triggered list if it is there, otherwise from the
        // armed list.
        for(EventsObject eventObject : removeddEventObjectList)
        {
            if(triggeredEventObjectList.contains(eventObject))
            {
                triggeredEventObjectList.remove(eventObject);
            }
            else if(eventObjectList.contains(eventObject))
            {
                eventObjectList.remove(eventObject);
            }
        }
        removeddEventObjectList.clear();
    }

    /**
     * Returns true at the first collision between a source from object entry 0 and a target from
     * object entry 1 of any trigger of the object-collision type. Other trigger types are ignored.
     * Each such trigger needs at least two object entries.
     */
    private boolean checkCondition(EventsObject eventObject)
    {
        boolean result = false;
        List<TriggerObject> triggerEventXmlList = eventObject.getTriggerEventXmlList();

        for(int i = 0 ; i < triggerEventXmlList.size() ; i++)
        {
            TriggerObject triggerEventObject = triggerEventXmlList.get(i);
            if(triggerEventObject.getType().equals("Event.Trigger.Object.CollidedWith"))
            {
                List<Node> objectNodeList = ObjectAttr.getObjectList(triggerEventObject.getObjectList().get(0),null);
                List<Node> targetNodeList = ObjectAttr.getObjectList(triggerEventObject.getObjectList().get(1),null);
                for(Node objectNode : objectNodeList)
                {
                    if(objectNode != null && objectNode instanceof ModelNode)
                    {
                        for(Node targetNode : targetNodeList)
                        {
                            if(targetNode != null && targetNode instanceof ModelNode)
                            {
                                // A pair is tested only when both nodes are touchable.
                                if(ModelUtility.isTouchable((ModelNode)objectNode) && ModelUtility.isTouchable((ModelNode)targetNode))
                                {
                                    Vector3f collidePoint;
                                    // The node that uses mesh collision is passed first with the
                                    // flag set, and the source takes precedence; if neither does,
                                    // the flag is cleared.
                                    if(ModelUtility.checkIfNodeIsUseMeshCollide(objectNode))
                                    {
                                        collidePoint = ModelUtility.getObjAndObjCollidePoint(objectNode, targetNode, true);
                                    }
                                    else
                                    {
                                        if(ModelUtility.checkIfNodeIsUseMeshCollide(targetNode))
                                        {
                                            collidePoint = ModelUtility.getObjAndObjCollidePoint(targetNode, objectNode, true);
                                        }
                                        else
                                        {
                                            collidePoint = ModelUtility.getObjAndObjCollidePoint(objectNode, targetNode, false);
                                        }
                                    }

                                    // The break leaves the target loop; the result checks below
                                    // leave the source and trigger loops.
                                    if(collidePoint != null)
                                    {
                                        result = true;
                                        break;
                                    }
                                }
                            }

                        }
                        if(result)
                        {
                            break;
                        }
                    }
                }
            }

            if(result)
            {
                break;
            }
        }
        return result;
    }
}
