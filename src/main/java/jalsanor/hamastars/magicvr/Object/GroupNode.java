/*
 * Holds a group node whose overridden property setters first apply the value to itself through the
 * superclass and then forward it to every member that GlobalData.groupObjectList stores under this
 * node, but only while the combine flag is on. The member list is read from that shared map on
 * each call, so a group with no entry forwards nothing. setIsCombineAll pushes a true flag down
 * through nested GroupNode members, so later setter calls cascade through the whole nested tree.
 */
package jalsanor.hamastars.magicvr.Object;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * Node that groups other model nodes. When combined, property changes are passed on to its group members.
 */
public class GroupNode extends ModelNode {
    /**
     * Starts false, so a new group changes only its own properties until combining is switched on.
     */
    private boolean isCombineAll = false;

    public GroupNode() {

    }

    public GroupNode(Node node){
        super(node);
    }

    /**
     * Only a true value is pushed down, recursively: if group A holds B and B holds C,
     * setIsCombineAll(true) on A sets it on B and then C. Passing false clears only this node, and
     * nested groups keep their own flag.
     */
    public void setIsCombineAll(boolean isCombineAll) {
        this.isCombineAll = isCombineAll;
        if (isCombineAll && GlobalData.groupObjectList.containsKey(this)) {
            for (int i = 0; i < GlobalData.groupObjectList.get(this).size(); i++) {
                ModelNode modelNode = GlobalData.groupObjectList.get(this).get(i);
                if (modelNode instanceof GroupNode) {
                    ((GroupNode) modelNode).setIsCombineAll(isCombineAll);
                }
            }
        }
    }

    public boolean getIsCombineAll() {
        return this.isCombineAll;
    }

    @Override
    public void setIsVisible(boolean is) {
        // The group updates itself before its members; a member that is itself a combined
        // GroupNode forwards the value again to its own members.
        super.setIsVisible(is);

        if (isCombineAll && GlobalData.groupObjectList.containsKey(this)) {
            for (ModelNode modelNode : GlobalData.groupObjectList.get(this)) {
                modelNode.setIsVisible(is);
            }
        }
    }

    @Override
    public void setIsDestructible(boolean b) {
        super.setIsDestructible(b);

        if (this.isCombineAll && GlobalData.groupObjectList.containsKey(this)) {
            for (ModelNode modelNode : GlobalData.groupObjectList.get(this)) {
                modelNode.setIsDestructible(b);
            }
        }
    }

    @Override
    public void setIsEnvironmentObject(boolean isEnvironmentObject) {
        super.setIsEnvironmentObject(isEnvironmentObject);

        if (isCombineAll && GlobalData.groupObjectList.containsKey(this)) {
            for (ModelNode modelNode : GlobalData.groupObjectList.get(this)) {
                modelNode.setIsEnvironmentObject(isEnvironmentObject);
            }
        }
    }

    @Override
    public void setIsBackgroundObject(boolean isBackgroundObject) {
        super.setIsBackgroundObject(isBackgroundObject);

        if (isCombineAll && GlobalData.groupObjectList.containsKey(this)) {
            for (ModelNode modelNode : GlobalData.groupObjectList.get(this)) {
                modelNode.setIsBackgroundObject(isBackgroundObject);
            }
        }
    }

    @Override
    public void setCanBePicked(boolean canBePicked) {
        super.setCanBePicked(canBePicked);

        if (isCombineAll && GlobalData.groupObjectList.containsKey(this)) {
            for (ModelNode modelNode : GlobalData.groupObjectList.get(this)) {
                modelNode.setCanBePicked(canBePicked);
            }
        }
    }

    @Override
    public void setCanBeScaled(boolean canBeScaled) {
        super.setCanBeScaled(canBeScaled);

        if (isCombineAll && GlobalData.groupObjectList.containsKey(this)) {
            for (ModelNode modelNode : GlobalData.groupObjectList.get(this)) {
                modelNode.setCanBeScaled(canBeScaled);
            }
        }
    }

    @Override
    public void setIsPhysicalEnabled(boolean isPhysicalEnabled) {
        super.setIsPhysicalEnabled(isPhysicalEnabled);

        if (isCombineAll && GlobalData.groupObjectList.containsKey(this)) {
            for (ModelNode modelNode : GlobalData.groupObjectList.get(this)) {
                modelNode.setIsPhysicalEnabled(isPhysicalEnabled);
            }
        }
    }
}
