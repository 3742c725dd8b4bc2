package jalsanor.hamastars.magicvr.Object.WearOn.Weapon;

import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Sphere;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;

/**
 * A bullet fired by a gun: a small coloured shape that, once started, flies along its model's
 * forward (+Z) direction, hits the first physical object in its way (trigger
 * Object.AnObjectGotHit with the gun's type, destroying a destructible object) and removes
 * itself when it hits or its life runs out.
 */
public class BulletNode extends ModelNode {
    private float speed = 10f;
    private boolean isFlying = false;

    /**
     * @param shape "Box" or "Sphere"
     * @param color bullet colour
     * @param isPhysicalEnabled whether the bullet itself counts as a physical object
     * @param objectType type of the weapon that fired it
     */
    public BulletNode(String shape, ColorRGBA color, boolean isPhysicalEnabled, String objectType) {
        super(createBulletModel(shape, color));
        this.objectType = objectType;
        setIsPhysicalEnabled(isPhysicalEnabled);
        setCanBePicked(false);
    }

    private static Node createBulletModel(String shape, ColorRGBA color) {
        Mesh mesh = "Sphere".equals(shape) ? new Sphere(8, 8, 0.5f) : new Box(0.5f, 0.5f, 0.5f);
        Geometry geometry = new Geometry("bullet", mesh);
        Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        material.setColor("Color", color);
        geometry.setMaterial(material);
        Node model = new Node("bulletModel");
        model.attachChild(geometry);
        return model;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    /** Starts moving; the bullet is updated every frame from now on. */
    public void startFlying() {
        isFlying = true;
        Utility.addModelIntoRequireUpdateObjectList(this);
    }

    @Override
    public void update(float tpf) {
        super.update(tpf, false);
        if (!isFlying || getParent() == null) {
            return;
        }
        Vector3f direction = getModel().getWorldRotation().mult(Vector3f.UNIT_Z).normalizeLocal();
        float step = speed * tpf;
        Vector3f from = getWorldTranslation().clone();

        // The path of this frame, from the bullet's front end.
        Ray ray = new Ray(from.add(direction.mult(getScale().z / 2f)), direction);
        ray.setLimit(step);
        CollisionResults results = new CollisionResults();
        if (GlobalData.physicalNode != null) {
            GlobalData.physicalNode.collideWith(ray, results);
        }
        for (int i = 0; i < results.size(); i++) {
            CollisionResult result = results.getCollision(i);
            Spatial contactObject = result.getGeometry();
            while (contactObject != null && !(contactObject instanceof ModelNode) && !contactObject.equals(GlobalData.physicalNode)) {
                contactObject = contactObject.getParent();
            }
            if (contactObject instanceof ModelNode && contactObject != this) {
                ModelNode objectNode = (ModelNode) contactObject;
                TriggerEventBased.checkTrigger("Event.Trigger.Object.AnObjectGotHit", objectNode, objectType);
                if (objectNode.getIsDestructible()) {
                    ModelUtility.destroyModel(objectNode);
                }
                isFlying = false;
                Utility.removeModelFromRequireUpdateObjectList(this);
                this.removeFromParent();
                return;
            }
        }
        setLocation(getLocalTranslation().add(direction.mult(step)));
    }
}
