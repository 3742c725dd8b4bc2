/*
 * Spawns models around its own model at timed intervals, using settings taken from a
 * MaterialObject. The constructor copies the settings, orders each min/max pair, draws the first
 * interval and registers the node for updates. Each active update checks the timer on a background
 * thread and calls Model.createModel, passing a CreatedHandler on the main looper. When that
 * handler is signalled, it takes the new node out of GlobalData.createdModelNodeList and enqueues
 * its setup on the jMonkey thread: scale, life, and then either physics or straight-line walking.
 * "Y" and "N" strings serve as flags throughout.
 */
package jalsanor.hamastars.magicvr.Object.Trigger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jme3.math.Vector3f;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.ModifiedCore.RigidBodyControl;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

/**
 * 生成物件的觸發物件
 */
public class ObjectCreator extends ModelNode {
    private static final String TAG = "ObjectCreator";

    /**
     * Split on ';' into parallel lists: the same random index picks from both, so "box;ball" must
     * line up with "a.obj;b.obj".
     */
    private String [] createObjectTypeList = null;
    private String [] createObjectFilePathList = null;
    private int quantity = 1;
    private String repeatedRandom = "N";
    private float repeatedTime = 3;
    private float minRepeatedTime = 2;
    private float maxRepeatedTime = 3;
    private String life = "Y";
    private float minLifeTime = 3;
    private float maxLifeTime = 4;
    private float minScale = 1;
    private float maxScale = 1;
    private String disappearEffect = "";
    private String isGravitational = "N";
    private float weight = 0;
    private float gravity = 0;
    private float thrust = 0;
    private float speed = 1;


    /**
     * Milliseconds from Date, while createObjectInterval is in seconds and is multiplied by 1000
     * when compared.
     */
    private long latestActTime = -1;
    private float createObjectInterval = 0;

    public ObjectCreator(MaterialObject materialObject) {

        createObjectTypeList = materialObject.getCreateObjectType().split(";");
        createObjectFilePathList = materialObject.getCreateObjectFilePath().split(";");
        quantity = materialObject.getQuantity();
        repeatedRandom = materialObject.getRepeatedRandom();
        repeatedTime = materialObject.getRepeatedTime();
        minRepeatedTime = materialObject.getMinRepeatedTime();
        maxRepeatedTime = materialObject.getMaxRepeatedTime();
        // Swapping keeps the random range from min to max non-negative, so min 5 and max 2 become
        // 2..5.
        if(minRepeatedTime > maxRepeatedTime) {
            float temp = maxRepeatedTime;
            maxRepeatedTime = minRepeatedTime;
            minRepeatedTime = temp;
        }
        life = materialObject.getLife();
        minLifeTime = materialObject.getMinLifeTime();
        maxLifeTime = materialObject.getMaxLifeTime();
        if(minLifeTime > maxLifeTime) {
            float temp = maxLifeTime;
            maxLifeTime = minLifeTime;
            minLifeTime = temp;
        }
        minScale = materialObject.getMinScale();
        maxScale = materialObject.getMaxScale();
        if(minScale > maxScale) {
            float temp = maxScale;
            maxScale = minScale;
            minScale = temp;
        }
        disappearEffect = materialObject.getDisappearEffect();
        isGravitational = materialObject.getIsGravitational();
        weight = materialObject.getTriggerWeight();
        gravity = materialObject.getTriggerGravity();
        thrust = materialObject.getThrust();
        speed = materialObject.getSpeed();

        // The timer starts at construction, so the first spawn comes one full interval later.
        latestActTime = (new Date()).getTime();
        if(repeatedRandom.equals("Y")) {
            // With min 2, max 3 and a random draw of 0.4, the interval is 2.4 seconds.
            createObjectInterval = (float) (minRepeatedTime + (Math.random() * (maxRepeatedTime - minRepeatedTime)));
        } else {
            createObjectInterval = repeatedTime;
        }
        // Only exactly "Y" enables the creator; any other value leaves it inactive.
        if(materialObject.getTriggerIsEnabled().equals("Y")) {
            isActive = true;
        } else {
            isActive = false;
        }

        // With an empty type string the node is not added to the update list here.
        if (!materialObject.getCreateObjectType().equals("")) {
            Utility.addModelIntoRequireUpdateObjectList(this);
        }
    }

    @Override
    public void update(final float tpf) {
        super.update(tpf, false);
        if(isActive) {
            // Every update while active starts a new thread that does the timing check and
            // creation requests off the render thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long currentTime = (new Date()).getTime();
                    // Spawning happens only while the current scene is the one this node belongs
                    // to.
                    if(GlobalData.currentScenes.scenesObj.getIdentifier().equals(scenesID)) {
                        boolean isCreate = false;
                        // With an interval of 2.4 s and 2500 ms elapsed, one batch spawns, the
                        // clock resets and a fresh interval is drawn.
                        if(currentTime - latestActTime >= createObjectInterval*1000) {
                            isCreate = true;
                            latestActTime = currentTime;
                            if(repeatedRandom.equals("Y")) {
                                createObjectInterval = (float) (minRepeatedTime + (Math.random() * (maxRepeatedTime - minRepeatedTime)));
                            } else {
                                createObjectInterval = repeatedTime;
                            }
                        }

                        if(isCreate) {
                            for(int i=0; i<quantity; i++) {
                                // Each axis gets an offset in [-0.5, 0.5) in the creator model's
                                // local space, and localToWorld converts it, so spawns land in a
                                // unit cube around the model, shaped by its transform.
                                float x = (float)Math.random() + (-0.5f);
                                float y = (float)Math.random() + (-0.5f);
                                float z = (float)Math.random() + (-0.5f);
                                Vector3f location = new Vector3f();
                                modelNode.getModel().localToWorld(new Vector3f(x, y, z), location);
                                // Flooring random times length gives an index from 0 to length-1;
                                // with two types, a draw of 0.7 picks index 1.
                                int randomIndex = (int) Math.floor((Math.random() * createObjectTypeList.length)); //隨機[0, length-1]的數字
                                String objectType = createObjectTypeList[randomIndex];
                                String objectFilePath = createObjectFilePathList[randomIndex];
                                // The shared created-node map is created on first use.
                                if(GlobalData.createdModelNodeList == null) {
                                    GlobalData.createdModelNodeList = new HashMap<String, ModelNode>();
                                }
                                // The random id links the created node in the shared map to the
                                // handler that will set it up.
                                String modelID = UUID.randomUUID().toString();
                                // Bound to the main looper, so handleMessage runs on the Android
                                // main thread.
                                CreatedHandler createdHandler = new CreatedHandler(Looper.getMainLooper());
                                createdHandler.modelID = modelID;
                                Model.createModel(scenesID, objectType, objectFilePath, modelID, location, createdHandler);
                            }
                        }
                    }
                }
            });
            thread.start();
        }
    }

    public class CreatedHandler extends Handler {
        private String modelID = "";
        private CreatedHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message message) {
            ModelNode createdModelNode = null;
            // Finds this handler's id and removes the entry, so each created node is set up once;
            // if the id is absent nothing happens.
            Iterator<String> iterator = GlobalData.createdModelNodeList.keySet().iterator();
            while(iterator.hasNext()) {
                String nodeID = iterator.next();
                if(nodeID.equals(modelID)) {
                    createdModelNode = GlobalData.createdModelNodeList.get(nodeID);
                    GlobalData.createdModelNodeList.remove(nodeID);
                    break;
                }
            }
            if(createdModelNode != null) {
                final ModelNode newModelNode = createdModelNode;
                // Node changes are enqueued onto the jMonkey thread rather than made from the
                // Android main thread.
                GlobalData.jmonkeyApp.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        // The scene is checked again because it may have changed between the
                        // creation request and this callback.
                        if(GlobalData.currentScenes.scenesObj.getIdentifier().equals(scenesID)) {
                            // With min 1, max 2 and a draw of 0.5, the scale is 1.5.
                            float randomScale = (float)(minScale + ((maxScale - minScale) * Math.random()));
                            newModelNode.setScale(randomScale);
                            newModelNode.setDisappearEffect(disappearEffect);
                            if(life.equals("Y")) {
                                // A finite life is drawn between min and max, and only such nodes
                                // are added to the update list; -1 marks no life limit.
                                float randomLife = (float) (minLifeTime + (Math.random() * (maxLifeTime - minLifeTime)));
                                newModelNode.setLife(randomLife);
                                Utility.addModelIntoRequireUpdateObjectList(newModelNode);
                            } else {
                                newModelNode.setLife(-1);
                            }

                            // Any physics the model came with is removed first, so a body exists
                            // only if the gravitational branch adds one.
                            newModelNode.setIsPhysicalEnabled(false);
                            ModelUtility.removeModelPhysics(newModelNode);

                            if(isGravitational.equals("Y")) {
                                newModelNode.setIsPhysicalEnabled(true);
                                // The new body's mass is the configured weight, and gravity acts
                                // straight down with the configured strength.
                                RigidBodyControl groundRigid = new RigidBodyControl(weight);
                                newModelNode.addControl(groundRigid);
                                GlobalData.physicsSpace.add(groundRigid);
                                groundRigid.setGravity(new Vector3f(0, -gravity, 0));
                                // The node is launched along the creator's world +Z at thrust
                                // minus weight, floored at 0: thrust 5 and weight 2 give 3, while
                                // thrust 1 and weight 2 give 0, so it just falls.
                                groundRigid.setLinearVelocity(modelNode.getModel().getWorldRotation().
                                        mult(Vector3f.UNIT_Z).
                                        mult(Math.max(0, (thrust - weight))));//若向下就不飛
                                GlobalData.physicsRigidBodylMap.put(newModelNode, groundRigid);
                                // The node is moved under normalNode and kept only in
                                // physicalObjectList among the shared object lists.
                                newModelNode.removeFromParent();
                                GlobalData.normalNode.attachChild(newModelNode);
                                if (GlobalData.destructibleList.contains(newModelNode)) {
                                    GlobalData.destructibleList.remove(newModelNode);
                                }
                                if (GlobalData.nonPhysicalObjectList.contains(newModelNode)) {
                                    GlobalData.nonPhysicalObjectList.remove(newModelNode);
                                }
                                if (GlobalData.invisibleObjectList.contains(newModelNode)) {
                                    GlobalData.invisibleObjectList.remove(newModelNode);
                                }
                                if (!GlobalData.physicalObjectList.contains(newModelNode)) {
                                    GlobalData.physicalObjectList.add(newModelNode);
                                }
                            } else {
                                // Without physics, a node with positive speed and either a
                                // positive life or no limit walks along the creator's facing
                                // without end, because the duration is -1.
                                if(speed > 0 && (newModelNode.getLife() > 0 || newModelNode.getLife() == -1)) {
                                    WalkWithVector walkWithVector = new WalkWithVector();
                                    walkWithVector.setDuration(-1);
                                    walkWithVector.setModelNode(newModelNode);
                                    walkWithVector.setMovingDirection(modelNode.getModel().getWorldRotation().mult(Vector3f.UNIT_Z));
                                    walkWithVector.setSpeed(speed);
                                    newModelNode.addRepeatedlyUpdateObject(walkWithVector);
                                }
                            }
                        }
                    }
                });
            }
        }
    }


}
