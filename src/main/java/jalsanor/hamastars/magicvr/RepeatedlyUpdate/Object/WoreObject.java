package jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object;

import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Event.Action.Vive.ActionWearOnHand;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;

/**
 * A MagicVR inner class. Keep this model in front of your eyes.
 */
public class WoreObject extends RepeatedlyUpdateBasedObject {
    
    public WoreObject() {
        GlobalData.woreNode.attachChild(GlobalData.handsetWoreObject);
        // This is the offset from the wore node, in its local space.
        GlobalData.handsetWoreObject.setLocation(0.0f, -0.2f, 0.45f);
    }

    @Override
    public void act() {
        super.act();
        // When a controller is present, the object is moved from the headset onto the hand once,
        // and this updater removes itself.
        if (GlobalData.hasController) {
            ModelNode handsetObject = GlobalData.handsetWoreObject;
            //stop this object from keeping repeatedly update
            handsetObject.removeRepeatedlyUpdateObject(this);
            //remove it from the handset
            ModelUtility.removeFromHandset(handsetObject);
            handsetObject.removeFromParent();
            handsetObject.setLocalTranslation(Vector3f.ZERO);
            //wear the object on the hand
            ActionWearOnHand.act(null, handsetObject);
        } else {
            //move GlobalData.woreNode and the handsetWoreObject at the same time in one frame
            GlobalData.woreNode.setLocalTranslation(GlobalData.cam.getLocation());
            GlobalData.woreNode.lookAt(GlobalData.cam.getLocation().add(GlobalData.cam.getDirection()), Vector3f.UNIT_Y);
        }
    }
}
