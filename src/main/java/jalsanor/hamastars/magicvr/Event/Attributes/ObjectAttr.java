/*
 * Maps an ObjectObject's type string to a scene Node taken from global state: the world, a model
 * found by ID, the handset, the object worn on the hand, the last created object, the node running
 * the event, or entries held in named variables. getObject returns a single node or null.
 * getObjectList returns a list that is never null but may be empty. The two methods differ for
 * some types: "world" gives GlobalData.modelNode in one and GlobalData.physicalNode in the other,
 * and "normalObject" is cached in getObject but searched fresh in GlobalData.objectList by
 * getObjectList.
 */
package jalsanor.hamastars.magicvr.Event.Attributes;

import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ObjectAttr
{
    private static final String TAG = "ObjectAttr";

    /**
     * Defaults returnModelNode to true, so "handset" yields the ModelNode itself rather than its
     * inner model.
     */
    public static Node getObject (ObjectObject object, ModelNode executeObject)
    {
        return getObject(object, executeObject, true);
    }

    public static Node getObject (ObjectObject object, ModelNode executeObject, boolean returnModelNode)
    {
        if(object == null)
        {
            return null;
        }

        switch(object.getType())
        {
            case "world":
                return GlobalData.modelNode;
            case "normalObject":
            {
                // The cache map is created on first use, so it can start out null.
                if(GlobalData.objectMapModelNode == null)
                {
                    GlobalData.objectMapModelNode = new HashMap<>();
                }

                ModelNode target;

                // Results are cached per ObjectObject key, including a null from getModelNodeByID.
                // A later call with the same key gets that cached null without searching again.
                if(GlobalData.objectMapModelNode.containsKey(object))
                {
                    target = GlobalData.objectMapModelNode.get(object);
                }
                else
                {
                    target = ModelUtility.getModelNodeByID(object.getID());

                    GlobalData.objectMapModelNode.put(object, target);
                }

                return target;
            }
            case "handset":
            // Only element 1 of the handset array is used. If the array is null, the case breaks
            // to the null return.
            if(GlobalData.handsetModelNode != null)
            {
                // With returnModelNode false, the handset's inner model node is returned instead
                // of its wrapper.
                if(returnModelNode)
                {
                    return GlobalData.handsetModelNode[1];
                }
                else
                {
                    return GlobalData.handsetModelNode[1].getModel();
                }

            }
            break;
            case "handWoreObject":
                return GlobalData.handsetWoreObject;
            case "latestCreatedObject":
                return GlobalData.latestCreatedObject;
            // This type always resolves to null here, and to an empty list in getObjectList.
            case "touchedObject":
                return null;
            case "eventObject":
                return executeObject;
            // Linear search by variable ID. The first match is returned, and no match breaks to
            // null.
            case "variable":
                for(int i = 0; i < GlobalData.variableObjList.size(); i++)
                {
                    if(GlobalData.variableObjList.get(i).getVariableID().equals(object.getID()))
                    {
                        return GlobalData.variableObjList.get(i).getNode();
                    }
                }
                break;
            case "array":
            {
                for(int i = 0; i < GlobalData.variableObjList.size(); i++)
                {
                    if(GlobalData.variableObjList.get(i).getVariableID().equals(object.getID()))
                    {
                        try
                        {
                            // The index is the object's first number, cut to an int toward zero,
                            // so 2.9 selects element 2. A bad index or a missing number is logged,
                            // and the search goes on to later variables with the same ID. If none
                            // succeeds, the result is null.
                            return GlobalData.variableObjList.get(i).getNodeList().get((int)object.getNumberList().get(0).getNumberValue());
                        }
                        catch(Exception e)
                        {
                            LogUtility.errorLog(TAG, "getObject", "Exception: " + e.toString());
                        }
                    }
                }
                break;
            }
        }
        return null;
    }

    public static List<Node> getObjectList (ObjectObject object, ModelNode executeObject)
    {
        // Created up front so that every path, including a null object, returns a list rather than
        // null.
        List<Node> returnObjectList = new ArrayList<>();

        if(object == null)
        {
            return returnObjectList;
        }

        switch(object.getType())
        {
            case "world":
                // Unlike getObject, the world here is the physical node, not the model node.
                returnObjectList.add(GlobalData.physicalNode);
                break;
            case "normalObject":
            {
                if(GlobalData.objectList != null)
                {
                    // Searches the live object list by identifier on every call. There is no
                    // cache, and only the first match is added.
                    for(ModelNode target : GlobalData.objectList)
                    {
                        if(target.getIdentifier().equals(object.getID()))
                        {
                            returnObjectList.add(target);
                            break;
                        }
                    }
                }
                break;
            }
            case "handset":
                if(GlobalData.handsetModelNode != null)
                {
                    returnObjectList.add(GlobalData.handsetModelNode[1]);
                }
                break;
            case "handWoreObject":
                // This node and the latest created object are added even when null, so the list
                // can hold a single null element.
                returnObjectList.add(GlobalData.handsetWoreObject);
                break;
            case "latestCreatedObject":
                returnObjectList.add(GlobalData.latestCreatedObject);
                break;
            case "touchedObject":
                // Leaves the list empty.
                break;
            case "eventObject":
                returnObjectList.add(executeObject);
                break;
            case "variable":
                for(int i = 0; i < GlobalData.variableObjList.size(); i++)
                {
                    if(GlobalData.variableObjList.get(i).getVariableID().equals(object.getID()))
                    {
                        returnObjectList.add(GlobalData.variableObjList.get(i).getNode());
                        // Only the first variable with a matching ID is added.
                        break;
                    }
                }
                break;
            case "array":
            {
                for(int i = 0; i < GlobalData.variableObjList.size(); i++)
                {
                    // With no break after a match, every variable with this ID adds one element.
                    // Entries whose index fails are logged and skipped.
                    if(GlobalData.variableObjList.get(i).getVariableID().equals(object.getID()))
                    {
                        try
                        {
                            returnObjectList.add(GlobalData.variableObjList.get(i).getNodeList().get((int)object.getNumberList().get(0).getNumberValue()));
                        }
                        catch(Exception e)
                        {
                            LogUtility.errorLog(TAG, "getObjectList", "Exception: " + e.toString());
                        }
                    }
                }
                break;
            }
        }
        return returnObjectList;
    }
}
