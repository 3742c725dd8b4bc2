/*
 * Fires registered events whose trigger sees any touchable object from a configured list colliding
 * with a touchable object of a target group. Events start in the armed list. A "single" event that
 * fires moves to the triggered list and returns to the armed list only once it is inactive, paused
 * or no longer colliding. addToEventList registers events and clean queues every event for
 * removal. Each call to check evaluates events, re-arms them and then applies the queued removals.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Group;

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

public class TriggerCollidedWithObj
{
    /**
     * Armed events, tested on each check; events whose trigger type is not single stay here after
     * firing.
     */
    private List<EventsObject> eventObjectList = null;
    /**
     * Single events that have fired and wait here until they may fire again.
     */
    private List<EventsObject> triggeredEventObjectList = null;
    /**
     * Events queued by clean, dropped from either list at the end of the next check.
     */
    private List<EventsObject> removedEventObjectList = null;

    /**
     * The fields start null, so each branch here creates an empty list.
     */
    public TriggerCollidedWithObj()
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
     * Removal is deferred: the queued events are still evaluated in the next check before being
     * dropped.
     */
    public void clean()
    {
        for(EventsObject eventObject : triggeredEventObjectList)
        {
            removedEventObjectList.add(eventObject);
        }

        for(EventsObject eventObject : eventObjectList)
        {
            removedEventObjectList.add(eventObject);
        }
    }

    public void check()
    {
        List<EventsObject> tempEventList = new ArrayList<>();
        int i, j;

        // Re-arming pass: a triggered event leaves this list when it is inactive, paused or no
        // longer colliding. Removing at i and stepping i back keeps the next element from being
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
                // Re-armed events are held aside and appended to the armed list only after the
                // firing pass, so they cannot fire in the same check that re-armed them.
                tempEventList.add(eventObject);
                triggeredEventObjectList.remove(i);
                i--;
            }
        }

        // Firing pass over armed events that are active ("Y") and not in the shared paused list; a
        // null paused list counts as nothing paused.
        for( i=0 ; i < eventObjectList.size() ; i++ )
        {
            EventsObject eventObject = eventObjectList.get(i);
            if(
                    eventObject.getIsActive().equals("Y") &&
                    (GlobalData.pausedEventList==null || !GlobalData.pausedEventList.contains(eventObject.getIdentifier()))
               )
            {
                if(checkCondition(eventObject))
                {
                    // The collision test comes first; only then are the event's own conditions
                    // evaluated and its actions run with no context object.
                    if(ConditionEventBased.checkCondition(eventObject,null))
                    {
                        // Do Action
                        ActionEventBased.act(eventObject,null);

                        // Single Trigger
                        if(eventObject.getTriggerType().equals("single"))
                        {
                            // Example: a single event colliding on checks 1 to 3 and apart on
                            // check 4 fires on check 1 and waits in the triggered list. It is
                            // re-armed on check 4 and can fire again on check 5.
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

        // Each queued event is removed from whichever list holds it, the triggered list first.
        for(EventsObject eventObject : removedEventObjectList)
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
        removedEventObjectList.clear();
    }

    /**
     * Returns true at the first trigger of the group-collision type where a touchable ModelNode
     * from its first object entry touches a different touchable object in the shared object list.
     * That object's group node ID must equal the trigger's target group. Other trigger types are
     * ignored.
     */
    private boolean checkCondition(EventsObject eventObject)
    {
        boolean result = false;
        List<TriggerObject> triggerEventXmlList = eventObject.getTriggerEventXmlList();

        for(int i = 0 ; i < triggerEventXmlList.size() ; i++)
        {
            TriggerObject triggerEventObject = triggerEventXmlList.get(i);
            if(triggerEventObject.getType().equals("Event.Trigger.Group.CollidedWithObj"))
            {
                // Only the first object entry of the trigger names the source objects.
                List<Node> objectNodeList = ObjectAttr.getObjectList(triggerEventObject.getObjectList().get(0),null);
                for(Node objectNode : objectNodeList)
                {
                    if(objectNode != null && objectNode instanceof ModelNode)
                    {
                        if(ModelUtility.isTouchable((ModelNode)objectNode))
                        {
                            for(int j=0 ; j < GlobalData.objectList.size() ; j++)
                            {
                                ModelNode targetObject = GlobalData.objectList.get(j);
                                if(ModelUtility.isTouchable(targetObject))
                                {
                                    if(!targetObject.equals(objectNode) && targetObject.getGroupNodeID().equals(triggerEventObject.getTargetGroupID()))
                                    {
                                        Vector3f collidePoint;
                                        // The mesh collision flag here depends only on the source
                                        // node, not on the target.
                                        if(ModelUtility.checkIfNodeIsUseMeshCollide(objectNode))
                                        {
                                            collidePoint = ModelUtility.getObjAndObjCollidePoint((ModelNode)objectNode, targetObject, true);
                                        }
                                        else
                                        {
                                            collidePoint = ModelUtility.getObjAndObjCollidePoint((ModelNode)objectNode, targetObject, false);
                                        }

                                        // A non-null collision point counts as a hit. The break
                                        // leaves the target loop, and the result checks below
                                        // leave the outer loops.
                                        if(collidePoint != null)
                                        {
                                            result = true;
                                            break;
                                        }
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
