/*
 * Turns a named group, or each of its members, to face along a direction vector rather than toward
 * a point. act resolves the first vector through VectorAttr against the event node, finds the
 * group by identifier and, for each affected node, aims lookAt at a point one unit away from that
 * node along the normalized direction. The turn is one-off, with no locking or updater.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Attributes.VectorAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.VectorObject;

public class ActionLookTo {
    public static void act(ActionObject action, ModelNode event) {
        // Only the first vector entry is used; a null entry or a null resolved direction ends the
        // action with no effect.
        VectorObject vector = action.getVectorList().get(0);
        GroupNode groupNode = null;
        if (vector != null) {
            Vector3f direction = VectorAttr.getVector(vector, event);
            if (direction != null) {
                for (GroupNode _obj : GlobalData.groupObjectList.keySet()) {
                    if (_obj.getIdentifier().equals(action.getTargetGroupID())) {
                        groupNode = _obj;
                        break;
                    }
                }
                if (groupNode == null) {
                    return;
                }
                if (groupNode.getIsCombineAll()) {
                    // Example: group at (3,0,0) and direction (0,0,4) normalized to (0,0,1) gives
                    // target (3,0,1); only the direction counts, not its length.
                    Vector3f target = groupNode.getLocation().add(direction.normalize());
                    if (!action.getLockedAxis().equals("")) {
                        target = Utility.lockedAxisResult(target, action.getLockedAxis(), groupNode);
                    }

                    groupNode.getModel().lookAt(target, Vector3f.UNIT_Y);
                } else {
                    // Each member builds its target from its own location, so members end up
                    // facing parallel directions instead of converging on one point.
                    for (ModelNode gameObject : GlobalData.groupObjectList.get(groupNode)) {
                        Vector3f target = gameObject.getLocation().add(direction.normalize());
                        if (!action.getLockedAxis().equals("")) {
                            target = Utility.lockedAxisResult(target, action.getLockedAxis(), gameObject);
                        }
                        //doing looking at rotation;
                        gameObject.getModel().lookAt(target, Vector3f.UNIT_Y);
                    }
                }
            }
        }
    }
}
