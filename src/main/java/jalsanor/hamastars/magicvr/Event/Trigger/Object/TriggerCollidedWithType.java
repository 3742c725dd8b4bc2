/*
 * Fires collision-based events. Each check() first prunes recorded collision pairs that no longer
 * touch, then runs each active, unpaused registered event whose collision trigger finds a new
 * touching pair, and finally drops the events queued by clean(). Pairs are remembered per trigger
 * only for "single" events, so such an event fires once per contact and can fire again after the
 * pair separates and is pruned. The partner node found by checkCondition is kept in a field and
 * handed to that event's condition check and action.
 */
package jalsanor.hamastars.magicvr.Event.Trigger.Object;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

public class TriggerCollidedWithType
{
	/**
	 * Per trigger, maps each watched node to the nodes it was last seen touching; filled by
	 * checkCondition and pruned at the start of check().
	 */
	private HashMap<TriggerObject, HashMap<ModelNode, List<ModelNode>>> collidedObjectList = null;
	/**
	 * Triggers registered for each event, so that removing the event can also drop their collision
	 * records.
	 */
	private HashMap<EventsObject, List<TriggerObject>> triggerEventMap = null;
	private List<EventsObject> eventObjectList = null;
	/**
	 * Events queued by clean(); their removal is deferred to the end of check(), after the event
	 * loop has finished.
	 */
	private List<EventsObject> removeddEventObjectList = null;
	/**
	 * Partner node of the most recent new collision found by checkCondition; passed to the
	 * condition check and the action right after it.
	 */
	private ModelNode anObject = null;
	
	/**
	 * The fields are still null when the constructor runs, so each collection is newly created
	 * here.
	 */
	public TriggerCollidedWithType()
	{
		if (eventObjectList != null)
		{
			eventObjectList.clear();
		}
		else
		{
			eventObjectList = new ArrayList<EventsObject>();
		}
		
		if (collidedObjectList != null)
		{
			collidedObjectList.clear();
		}
		else
		{
			collidedObjectList = new HashMap<TriggerObject, HashMap<ModelNode, List<ModelNode>>>();
		}
		
		if (triggerEventMap != null)
		{
			triggerEventMap.clear();
		}
		else
		{
			triggerEventMap = new HashMap<EventsObject, List<TriggerObject>>();
		}
		
		if (removeddEventObjectList != null)
		{
			removeddEventObjectList.clear();
		}
		else
		{
			removeddEventObjectList = new ArrayList<EventsObject>();
		}
	}
	
	public void addToEventList(EventsObject anEventObject)
	{
		eventObjectList.add(anEventObject);
	}
	
	/**
	 * Only queues every registered event for removal; the lists themselves change at the end of
	 * the next check().
	 */
	public void clean()
	{
		Iterator<EventsObject> itr = eventObjectList.iterator();
		while (itr.hasNext())
		{
			removeddEventObjectList.add(itr.next());
		}
	}
	
	public void check()
	{
		Iterator<TriggerObject> itr = collidedObjectList.keySet().iterator();
		while (itr.hasNext())
		{
			TriggerObject aTriggerObject = itr.next();
			List<ModelNode> removedSubObjectList = new ArrayList<ModelNode>();
			
			// Nodes left with no partners are collected and removed after this loop, because
			// removing keys while iterating the key set would throw
			// ConcurrentModificationException.
			Iterator<ModelNode> itr1 = collidedObjectList.get(aTriggerObject).keySet().iterator();
			while (itr1.hasNext())
			{
				ModelNode aNode = itr1.next();
				
				if (ModelUtility.isTouchable(aNode))
				{
					// Re-tests each recorded partner. When one no longer collides it is removed,
					// and i and the size step back: with [A, B, C] and B gone at i = 1, i returns
					// to 1 and now points at C, with size 2.
					int subItemSize = collidedObjectList.get(aTriggerObject).get(aNode).size();
					for (int i = 0; i < subItemSize; i++)
					{
						ModelNode anotherNode = collidedObjectList.get(aTriggerObject).get(aNode).get(i);
						Vector3f collidePoint = null;
						
						// The mesh test is used when either node asks for it, with the mesh node
						// passed first; otherwise the plain test is used.
						if (ModelUtility.checkIfNodeIsUseMeshCollide(aNode))
						{
							collidePoint = ModelUtility.getObjAndObjCollidePoint(aNode, anotherNode, true);
						}
						else
						{
							if (ModelUtility.checkIfNodeIsUseMeshCollide(anotherNode))
							{
								collidePoint = ModelUtility.getObjAndObjCollidePoint(anotherNode, aNode, true);
							}
							else
							{
								collidePoint = ModelUtility.getObjAndObjCollidePoint(aNode, anotherNode, false);
							}
						}
						
						if (collidePoint == null)
						{
							collidedObjectList.get(aTriggerObject).get(aNode).remove(anotherNode);
							i--;
							subItemSize--;
						}
					}
				}
				
				// A node with no partners left is dropped, while a node that is not touchable
				// keeps its list unchanged.
				if (collidedObjectList.get(aTriggerObject).get(aNode).size() <= 0)
				{
					removedSubObjectList.add(aNode);
				}
			}
			
			for (int i = 0; i < removedSubObjectList.size(); i++)
			{
				collidedObjectList.get(aTriggerObject).remove(removedSubObjectList.get(i));
			}
		}
		
		for (int i = 0; i < eventObjectList.size(); i++)
		{
			EventsObject anEventObject = eventObjectList.get(i);
			
			// Only events marked "Y" and absent from the global paused list are tested;
			// checkCondition also sets anObject for the two calls below.
			if(anEventObject.getIsActive().equals("Y") && !(GlobalData.pausedEventList != null && GlobalData.pausedEventList.contains(anEventObject.getIdentifier())))
			{
				if (checkCondition(anEventObject))
				{
					if (ConditionEventBased.checkCondition(anEventObject, anObject))
					{
						ActionEventBased.act(anEventObject, anObject);
					}
				}
			}
		}
		
		// Removing an event also forgets its triggers' collision records, so an event that is
		// re-added starts with no known pairs.
		Iterator<EventsObject> removedItr = removeddEventObjectList.iterator();
		while (removedItr.hasNext())
		{
			EventsObject anEventObject = removedItr.next();
			
			if (eventObjectList.contains(anEventObject))
			{
				eventObjectList.remove(anEventObject);
				
				if (triggerEventMap.containsKey(anEventObject))
				{
					List<TriggerObject> triggerList = triggerEventMap.get(anEventObject);
					for (int i = 0; i < triggerList.size(); i++)
					{
						collidedObjectList.remove(triggerList.get(i));
					}
					
					triggerEventMap.remove(anEventObject);
				}
			}
		}
		
		removeddEventObjectList.clear();
	}
	
	private boolean checkCondition(EventsObject anEventsObject)
	{
		// Returns true at the first new collision, so an event fires at most once per check().
		for (int i = 0; i < anEventsObject.getTriggerEventXmlList().size(); i++)
		{
			TriggerObject anObject = anEventsObject.getTriggerEventXmlList().get(i);
			if (anObject.getType().equals("Event.Trigger.Object.CollidedWithType"))
			{
				// The first time a trigger is seen, it gets an empty collision map and is recorded
				// under its event.
				if (!collidedObjectList.containsKey(anObject))
				{
					collidedObjectList.put(anObject, new HashMap<ModelNode, List<ModelNode>>());
					
					if (!triggerEventMap.containsKey(anEventsObject))
					{
						triggerEventMap.put(anEventsObject, new ArrayList<TriggerObject>());
					}
					
					triggerEventMap.get(anEventsObject).add(anObject);
				}
				
				// Only the trigger's first object entry selects the watched nodes.
				List<Node> objectList = ObjectAttr.getObjectList(anObject.getObjectList().get(0), null);
				for (int j = 0; j < objectList.size(); j++)
				{
					Node aNode = objectList.get(j);
					if (aNode != null && aNode instanceof ModelNode && ModelUtility.isTouchable(aNode))
					{
						if (GlobalData.objectList != null)
						{
							for (int k = 0; k < GlobalData.objectList.size(); k++)
							{
								ModelNode anotherNode = GlobalData.objectList.get(k);
								
								if (!anotherNode.equals(aNode) && ModelUtility.isTouchable(anotherNode))
								{
									// The object type may list several types separated by
									// semicolons; for example, "Wall;Door" matches a partner whose
									// type is "Door".
									String[] objectTypeArray = anObject.getObjectType().split(";");
									for (int l = 0; l < objectTypeArray.length;l++)
									{
										if (anotherNode.getObjectType().equals(objectTypeArray[l]))
										{
											Vector3f collidePoint = null;

											if (ModelUtility.checkIfNodeIsUseMeshCollide(aNode))
											{
												collidePoint = ModelUtility.getObjAndObjCollidePoint(aNode, anotherNode, true);
											}
											else
											{
												if (ModelUtility.checkIfNodeIsUseMeshCollide(anotherNode))
												{
													collidePoint = ModelUtility.getObjAndObjCollidePoint(anotherNode, aNode, true);
												}
												else
												{
													collidePoint = ModelUtility.getObjAndObjCollidePoint(aNode, anotherNode, false);
												}
											}

											if (collidePoint != null)
											{
												boolean isNewCollidedObject = false;

												// A partner counts as new unless a node with the
												// same identifier is already recorded for this
												// watched node.
												if (collidedObjectList.get(anObject).containsKey((ModelNode)aNode))
												{
													Iterator<ModelNode> itr = collidedObjectList.get(anObject).get((ModelNode)aNode).iterator();
													isNewCollidedObject = true;

													while (itr.hasNext())
													{
														ModelNode checkingObject = itr.next();
														if (checkingObject.getIdentifier().equals(anotherNode.getIdentifier()))
														{
															isNewCollidedObject = false;
															break;
														}
													}
												}
												else
												{
													isNewCollidedObject = true;
												}

												if (isNewCollidedObject)
												{
													// Only "single" events record the pair, so other
													// trigger types find it new and fire on every
													// check() while the nodes keep touching.
													if (anEventsObject.getTriggerType().equals("single"))
													{
														if (!collidedObjectList.get(anObject).containsKey((ModelNode)aNode))
														{
															collidedObjectList.get(anObject).put(((ModelNode)aNode), new ArrayList<ModelNode>());
														}

														collidedObjectList.get(anObject).get(((ModelNode)aNode)).add(anotherNode);
													}
													
													this.anObject = anotherNode;
													
													return true;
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
		
		return false;
	}
}
