/*
 * A melee weapon that destroys what it touches. Each update, while it is active and is the object
 * worn on the handset, it tests its world bounds against GlobalData.physicalNode. From the closest
 * hit it climbs to the owning ModelNode and raises the "got hit" trigger. If that target is
 * destructible, it destroys the target and removes itself.
 */
package jalsanor.hamastars.magicvr.Object.WearOn.Weapon;

import com.jme3.collision.CollisionResults;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;

public class SwordNode extends ModelNode {
	private static final String TAG = "SwordNode";
	
    public SwordNode(Node model) {
        super(model);
        // update() relies on being called repeatedly; this call adds the sword to the list of
        // objects that need updating.
        Utility.addModelIntoRequireUpdateObjectList(this);
    }

    @Override
    public void update(float tpf) {
        super.update(tpf, false);
        
        // Only the sword currently held counts. Active swords that are not the handset's worn
        // object never test for hits.
        if (isActive == true && (GlobalData.handsetWoreObject != null) && GlobalData.handsetWoreObject.equals(this)
        	) {
            CollisionResults results = new CollisionResults();
            GlobalData.physicalNode.collideWith(this.getWorldBound(), results);
            
            if (results.size() > 0) {
                Spatial contactObject = results.getClosestCollision().getGeometry();
                
                // Climbs from the hit geometry to its nearest ModelNode ancestor, stopping at
                // physicalNode if there is none.
                while (!(contactObject instanceof ModelNode) && ! contactObject.equals(GlobalData.physicalNode)) {
                	contactObject = contactObject.getParent();
                }               
                
                if (contactObject instanceof ModelNode) {

					ModelNode objectNode = (ModelNode)contactObject;
					// Check trigger : An object got hit
					TriggerEventBased.checkTrigger("Event.Trigger.Object.AnObjectGotHit", objectNode, objectType);
					
					// The trigger fires for every hit, but only a destructible target ends the
					// sword's life. A non-destructible one can be hit again on later frames.
					if (objectNode.getIsDestructible()) {

						ModelUtility.destroyModel(objectNode);
						
						this.remove();
					}
                }
            }
        }
    }
}
