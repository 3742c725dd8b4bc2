/*
 * Detaches a named group from its current parent and reattaches it under one of the global scene
 * nodes, keeping the world rotation and scale of its inner model as the group's own. The new
 * parent depends on flags: physical environment objects go to environmentNode, other physical ones
 * to normalNode, and non-physical ones to nonPhysicalNode. Physical groups then have their
 * collision body reset. Only the first group with a matching identifier is handled.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Quaternion;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionStopFollowHelmet
{

    /**
     * This function is called when calling ActionStopFollowHelmet action.
     * @param action 
     */
    public static void act(ActionObject action, ModelNode triggerModel)
    {
        for (GroupNode node : GlobalData.groupObjectList.keySet())
        {
            if (!node.getIdentifier().equals(action.getTargetGroupID())){
                continue;
            }
            
            CommonGroupActionEventFunction.createGroup(node);
            node.setLocation(node.getLocation());
            // Rotation and scale are copied from the inner model's world values before
            // removeFromParent, and the local rotation is set to identity.
            node.setRotation(node.getModel().getWorldRotation());
            node.setLocalRotation(new Quaternion(0, 0, 0, 1));
            
            node.setScale(node.getModel().getWorldScale());
            
            
            node.removeFromParent();
            if (node.getIsPhysicalEnabled())
            {
                if (node.getIsEnvironmentObject())
                {
                    node.setParentNode(GlobalData.environmentNode);
                } else
                {
                    node.setParentNode(GlobalData.normalNode);
                }
            } else
            {
                node.setParentNode(GlobalData.nonPhysicalNode);
            }
            // The parent chosen above is stored on the node first and then read back here to
            // attach it.
            node.getParentNode().attachChild(node);
            
            if(node.getIsPhysicalEnabled()){
                ModelUtility.resetModelCollisionBody(node);
            }
            
            break;
        }
    }
}
