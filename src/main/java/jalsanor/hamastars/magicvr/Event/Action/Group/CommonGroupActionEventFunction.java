/*
 * Turns a group's recorded member list into real scene-graph children of the group's model,
 * placing the group at the members' average world position, and can later detach members again.
 * createGroup reads membership from GlobalData.groupObjectList and re-parents each visible member
 * while keeping its world rotation and scale. It then resets the group's own transform and
 * recurses into visible members that are themselves groups. cancelGroup works on a member list
 * passed in, such as the one createGroup returns, and moves each member to the parent of its group
 * node.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.List;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class CommonGroupActionEventFunction {

    public static List<ModelNode> createGroup(GroupNode group){
        List<ModelNode> child = GlobalData.groupObjectList.get(group);
        Vector3f groupVector = new Vector3f(0,0,0);
        if(!child.isEmpty()){
            for(int i = 0; i < child.size(); i++){
                groupVector.x += child.get(i).getWorldTranslation().x;
                groupVector.y += child.get(i).getWorldTranslation().y;
                groupVector.z += child.get(i).getWorldTranslation().z;
            }

            // The average includes every member, visible or not; for example, members at world x 0
            // and 4 give a group x of 2.
            groupVector = groupVector.divide(child.size());

            for(ModelNode aChild : child){
                if(aChild.getIsVisible()){
                    // Rigid-body components keep their stored location as it is rather than being
                    // offset by the average.
                    if(aChild.getObjectType().startsWith("Component.RigidBody")){
                        aChild.setLocation(aChild.getLocation());
                    }else{
                        // Other members get a position relative to the average, so they stay in
                        // place once the group sits there; for example, world x 4 with an average
                        // of 2 becomes local x 2.
                        aChild.setLocation(aChild.getWorldTranslation().add(groupVector.mult(-1)));
                    }
                    // World rotation and scale are copied to local because the group model is
                    // reset below to identity rotation and scale 1.
                    aChild.setLocalRotation(aChild.getWorldRotation());
                    aChild.setLocalScale(aChild.getWorldScale());
                    aChild.removeFromParent();
                    group.getModel().attachChild(aChild);
                    aChild.setParentNode(group.getModel());
                }

            }

            group.setLocation(groupVector);
            group.setRotation(new Quaternion(0,0,0,1));
            group.setScale(1.0f);

            // Nested groups are built only after this group's transform is final, so their
            // members' world positions are read under that final parent.
            for(ModelNode aChild : child){
                if(aChild.getIsVisible()){
                    if(aChild.getIsGroupNode()){
                        createGroup((GroupNode) aChild);
                    }
                }
            }
        }

        // The list returned is the one held in GlobalData.groupObjectList, not a copy.
        return child;
    }

    public static void cancelGroup(List<ModelNode> child){
        for(ModelNode aChild : child){
            // World values are captured before removeFromParent, while they still include the
            // group's transform.
            aChild.setLocation(aChild.getWorldTranslation());
            aChild.setScale(aChild.getModel().getWorldScale());
            aChild.setRotation(aChild.getModel().getWorldRotation());
            aChild.removeFromParent();
            // A member whose group node, or that node's parent, is null stays detached from the
            // scene.
            if(aChild.getGroupNode()!=null && aChild.getGroupNode().getParent()!=null){
                aChild.getGroupNode().getParent().attachChild(aChild);
            }

        }
    }
}
