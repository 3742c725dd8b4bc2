/*
 * Wraps a loaded scene model in a jME Node that carries game-object settings, per-vertex UV and
 * triangle caches, an animation lookup and a per-frame list of repeated behaviours. A constructed
 * node holds two children: modelGroup, which wraps the model and takes rotation and scale, and
 * conversationNode. Translation is set on this outer node itself. Callers queue behaviours with
 * addRepeatedlyUpdateObject or removeRepeatedlyUpdateObject; update runs the active ones, then
 * applies the queued removals and additions, and removes the node once its life in seconds has
 * passed. remove fires triggers, plays any disappear effect, detaches the node, clears its state
 * and drops it from the shared GlobalData lists, after which the isRemoved flag makes the queueing
 * and update methods do nothing.
 */
package jalsanor.hamastars.magicvr.Object;

import com.jme3.animation.AnimChannel;
import com.jme3.animation.AnimControl;
import com.jme3.animation.AnimEventListener;
import com.jme3.bounding.BoundingBox;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.VertexBuffer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.ModifiedCore.CustomSixDofJoint;
import jalsanor.hamastars.magicvr.Object.Effect.BasedEffectNode;
import jalsanor.hamastars.magicvr.Object.Effect.ExplosionNode;
import jalsanor.hamastars.magicvr.Object.Effect.FlashNode;
import jalsanor.hamastars.magicvr.Object.Player.HandsetNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.MathUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;

public class ModelNode extends Node implements AnimEventListener {
    protected final static String TAG = "ModelNode";

    /**
     * Self reference set in initial and passed to the Utility update-list calls in
     * addRepeatedlyUpdateObject and update.
     */
    protected ModelNode modelNode = null;       // Node 本身

    /**
     * Holds the loaded model as its first child; the rotation and scale setters act on this node,
     * not on the outer one.
     */
    protected Node modelGroup = null;           // 模型 Node
    protected Node conversationNode = null;     // Conversation 存在的 Node
    protected GroupNode groupNode = null;

    protected String filePath = "";             // 模型的文件地址
    protected String objectType = "";           // 模型的类型
    protected String name = "";                 // 模型的名称
    protected String identifier = "";           // 模型的 ID
    protected String scenesID = "";             // 模型拥有的 SceneID
    protected boolean canBePicked = false;      // 拖放标志
    protected boolean canBeScaled = false;      // 是否可缩放
    protected boolean isPhysicalEnabled = true; // 是否启用物理
    protected boolean isVisible = true;         // 是否可见
    protected boolean isDestructible = false;   // 是否可以破坏
    protected boolean isEnvironmentObject = true; // 是否为环境物体
    protected boolean isBackgroundObject = false;
    protected Node parentNode = null;           // 模型的父 Node
    protected boolean isGroupNode = false;      // 是否为 groupNode
    protected String groupNodeID = "";          // 模型的父 GroupNode ID
    /**
     * Lifetime in seconds; -1 means update never expires the node. Example: 2.5 removes it once
     * 2500 ms have passed since createdTime.
     */
    protected float life = -1;                  // 模型的寿命
    /**
     * Milliseconds since the epoch, stamped in initial and compared with the current time in
     * update.
     */
    protected long createdTime = 0;             // 模型的创建时间
    public ColorRGBA objectColor = null;        // 专用于保存物体颜色
    protected float weight = 2;                 // 物体的重量
    protected float friction = 0.5f;            // 物体的摩擦力
    protected float gravity = 9.8f;             // 模型的重力
    protected String collisionShape= "Box";     // 模型的碰撞体
    protected String disappearEffect = "";      // 模型消失时的 effect
    protected String variableID = "";

    protected HashMap<Geometry, Material> modelMaterialHashMap = null;   // 模型的材质，给予模型颜色时用
    /**
     * Per Geometry, one {x, y, z, u, v} array per vertex, filled by getMeshInfo; it stays null
     * when the no-argument constructor is used.
     */
    protected HashMap<Geometry, List <float []>> uvMappingHashMap = null;   // 保存模型的顶点与 uv
    /**
     * Per Geometry, a triangle index mapped to its three vertex indices; also null for the
     * no-argument constructor.
     */
    protected HashMap<Geometry, HashMap <Integer, int []>> meshTriangleHashMap = null; // 保存 Geometry 的 Mesh 的 triangle
    protected boolean isCombined = false;
    protected List<VariableObject> variableList = null;
    protected boolean isActive = true;
    /**
     * Behaviours acted on in each update; changes arrive through the two staging lists below, so
     * this list is not modified while it is being iterated.
     */
    protected List<RepeatedlyUpdateBasedObject> repeatedlyUpdateList = null;    // 保存模型的 repeatedlyUpdate
    protected List<RepeatedlyUpdateBasedObject> newRepeatedlyUpdateList = null;
    protected List<RepeatedlyUpdateBasedObject> deletedRepeatedlyUpdateList = null;

    protected AnimChannel animChannel = null;
    protected AnimControl animControl = null;
    protected Node animNode = null;

    protected HandsetNode touchedHandsetNode = null; // 保存当前触碰的 HandsetNode
    protected boolean isRemoved = false;

    /**
     * Recent world positions, oldest at index 0 and newest at index 5; slots stay null until
     * enough recordLocation calls have been made.
     */
    protected Vector3f[] locationList = new Vector3f[6]; // 保存最近 6 次记录的位置

    protected CustomSixDofJoint sixDofJoint = null; // 保存程序使用的 6dofJoint

    /**
     * Builds an empty modelGroup; no mesh caches or animation lookup are made, so
     * getUVMappingHashMap and getMeshTriangleHashMap return null.
     */
    public ModelNode() {
        this.modelGroup = new Node();
        initial();
    }

    public ModelNode(Node model) {
        this.modelGroup = new Node();
        modelGroup.attachChild(model);
        // The model was just attached as the only child, so index 0 is the model itself.
        modelGroup.getChild(0).setName("model");
        try {
            // center 失败时忽略
            model.center();
        } catch (Exception e) {
        }
        // Animation lookup and mesh caching run on the model before initial, which then attaches
        // modelGroup and conversationNode under this node.
        setAnimControlAndChannel(model);
        uvMappingHashMap = new HashMap<>();
        meshTriangleHashMap = new HashMap<>();
        getMeshInfo(model);
        initial();
    }

    // isNeedCenter 为 false 时不改名也不 center
    public ModelNode(Node model, boolean isNeedCenter) {
        this.modelGroup = new Node();
        modelGroup.attachChild(model);
        if (isNeedCenter) {
            model.setName("model");
            try {
                model.center();
            } catch (Exception e) {
            }
        }
        // Both branches still search for animation and build the mesh caches.
        setAnimControlAndChannel(model);
        uvMappingHashMap = new HashMap<>();
        meshTriangleHashMap = new HashMap<>();
        getMeshInfo(model);
        initial();
    }

    /**
     * Shared tail of every constructor; modelGroup must already be set, since it is named and
     * attached here, and the three repeated-update lists start empty.
     */
    private void initial() {
        modelNode = this;
        createdTime = new Date().getTime();

        modelGroup.setName("modelGroup");
        this.attachChild(modelGroup);

        conversationNode = new Node("conversationNode");
        repeatedlyUpdateList = new ArrayList<>();
        newRepeatedlyUpdateList = new ArrayList<>();
        deletedRepeatedlyUpdateList = new ArrayList<>();
        this.attachChild(conversationNode);
    }

    /**
     * Moves this outer node, so both modelGroup and conversationNode follow.
     */
    public void setLocation(float x, float y, float z) {
        this.setLocalTranslation(x, y, z);
    }
    public void setLocation(Vector3f position) {
        this.setLocation(position.x, position.y, position.z);
    }
    public void setLocation(Transform transform) {
        this.setLocation(transform.getTranslation().x, transform.getTranslation().y, transform.getTranslation().z);
    }
    /**
     * Returns the world translation, which matches the value given to setLocation only when the
     * parent chain adds no offset.
     */
    public Vector3f getLocation() {
        return this.getWorldTranslation();
    }


    /**
     * Rotation goes on modelGroup only, so conversationNode keeps its orientation while the model
     * turns.
     */
    public void setRotation(float angle, float x, float y, float z) {
        this.getModel().setLocalRotation(MathUtility.angleToQuaternion(angle, x, y, z));
    }
    public void setRotation(Quaternion quaternion) {
        this.getModel().setLocalRotation(quaternion);
    }
    public Quaternion getRotation() {
        return this.getModel().getLocalRotation();
    }
    /**
     * A unit quaternion stores w = cos(angle/2), so acos gives the half angle. Example: 90 degrees
     * about Y stores w ≈ 0.7071, acos gives 45 degrees, and doubling gives 90.
     */
    public float getRotationAngle() {
        return (float) Math.toDegrees(Math.acos(this.getModel().getLocalRotation().getW())) * 2;
    }
    /**
     * Each axis component is the quaternion's x, y or z divided by sin(angle/2). Example: for the
     * 90 degree Y rotation, y ≈ 0.7071 divided by sin 45 ≈ 0.7071 gives the axis (0, 1, 0).
     */
    public Vector3f getRotationVector() {
        float sin = (float) Math.sin(Math.toRadians(this.getRotationAngle() / 2));
        float x = this.getModel().getLocalRotation().getX() / sin;
        float y = this.getModel().getLocalRotation().getY() / sin;
        float z = this.getModel().getLocalRotation().getZ() / sin;
        return new Vector3f(x, y, z);
    }


    public void setScale(float size) {
        this.setScale(size, size, size);
    }
    public void setScale(Vector3f scale) {
        this.setScale(scale.x, scale.y, scale.z);
    }
    /**
     * Scale applies to modelGroup, so conversationNode keeps its size.
     */
    public void setScale(float x, float y, float z) {
        getModel().setLocalScale(x, y, z);
    }
    public void addScale(float size) {
        this.addScale(size, size, size);
    }
    public void addScale(Vector3f scale) {
        this.addScale(scale.x, scale.y, scale.z);
    }
    /**
     * Multiplies the current scale per axis rather than adding to it. Example: a scale of 2 on x
     * followed by addScale(1.5) gives 3.
     */
    public void addScale(float x, float y, float z) {
        this.setScale(getModel().getLocalScale().x * x, getModel().getLocalScale().y * y, getModel().getLocalScale().z * z);
    }
    public Vector3f getScale() {
        return getModel().getLocalScale();
    }

    public Node getModel() {
        return modelGroup;
    }
    public Node getConversationNode() {
        return conversationNode;
    }
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    } // 设置模型的 identifier
    public String getScenesID() {
        return scenesID;
    } // 取得模型拥有的 SceneID
    public void setScenesID(String scenesID) {
        this.scenesID = scenesID;
    } // 设置模型拥有的 SceneID
    public String getIdentifier() {
        return identifier;
    } // 取得模型的 identifier
    public void setWeight(float weight) {
        this.weight = weight;
    } // 设置物件的重量
    public float getWeight() {
        return weight;
    } // 取得物件的重量
    public void setGravity(float gravity) {
        this.gravity = gravity;
    } // 设置模型的重力
    public float getGravity() {
        return gravity;
    } // 取得模型的重力
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    } // 设置模型的文件地址
    public String getFilePath() {
        return filePath;
    } // 取得模型的文件地址
    public void setSixDofJoint(CustomSixDofJoint sixDofJoint) {
        this.sixDofJoint = sixDofJoint;
    } // 设置模型的 SixDofJoint
    public CustomSixDofJoint getSixDofJoint() {
        return sixDofJoint;
    } // 取得模型的 SixDofJoint
    public void setDisappearEffect(String disappearEffect) {
        this.disappearEffect = disappearEffect;
    } // 设置模型消失时的 Effect
    public String getDisappearEffect() {
        return disappearEffect;
    } // 取得模型消失时的 Effect
    public void setIsGroupNode(boolean isGroupNode) {
        this.isGroupNode = isGroupNode;
    }
    public boolean getIsGroupNode() {
        return isGroupNode;
    }
    public String getObjectType() {
        return objectType;
    } // 取得模型的 objectType
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    } // 设置模型的 objectType
    /**
     * Returns the name field declared in this class, which only setName below writes.
     */
    @Override
    public String getName() {
        return name;
    } // 取得模型的 name
    @Override
    public void setName(String name) {
        this.name = name;
    } // 设置模型的 name
    public boolean getCanBePicked() {
        return canBePicked;
    } // 取得模型是否可以被拿起
    public void setCanBePicked(boolean canBePicked) {
        this.canBePicked = canBePicked;
    } // 设置模型是否可以被拿起
    public boolean getCanBeScaled() {
        return canBeScaled;
    } // 取得模型是否可缩放
    public void setCanBeScaled(boolean canBeScaled) {
        this.canBeScaled = canBeScaled;
    } // 设置模型是否可缩放
    public boolean getIsPhysicalEnabled() {
        return isPhysicalEnabled;
    } // 取得模型是否使用物理
    public void setIsPhysicalEnabled(boolean isPhysicalEnabled) {
        this.isPhysicalEnabled = isPhysicalEnabled;
    } // 设置模型是否使用物理
    public boolean getIsVisible() {
        return isVisible;
    } // 取得模型是否可见
    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    } // 设置模型是否可见
    public boolean getIsDestructible() {
        return isDestructible;
    } // 取得模型是否可以破坏
    public void setIsDestructible(boolean isDestructible) {
        this.isDestructible = isDestructible;
    } // 设置模型是否可以破坏
    public String getVariableID() {
        return this.variableID;
    }
    public void setVariableID(String variableID) {
        this.variableID = variableID;
    }
    public boolean getIsEnvironmentObject() {
        return isEnvironmentObject;
    } // 取得模型是否为环境物体
    public void setIsEnvironmentObject(boolean isEnvironmentObject) {
        this.isEnvironmentObject = isEnvironmentObject;
    } // 设置模型是否为环境物体
    public float getFriction() {
        return this.friction;
    } // 取得模型的摩擦力
    public void setFriction(float friction) {
        this.friction = friction;
    } // 设置模型的摩擦力
    public String getCollisionShape() {
        return this.collisionShape;
    } // 取得模型的碰撞体
    public void setCollisionShape(String collisionShape) {
        this.collisionShape = collisionShape;
    } // 设置模型的碰撞体
    public boolean getIsBackgroundObject() {
        return isBackgroundObject;
    }//取得是否为背景动画物件
    public void setIsBackgroundObject(boolean isBackgroundObject) {
        this.isBackgroundObject = isBackgroundObject;
    }//设置是否为背景动画物件
    public Node getParentNode() {
        return parentNode;
    }
    public void setParentNode(Node parentNode) {
        this.parentNode = parentNode;
    } //设置模型的父 node
    public String getGroupNodeID() { return groupNodeID; }
    public void setGroupNodeID(String groupNodeID) { this.groupNodeID = groupNodeID; }
    public GroupNode getGroupNode() { return groupNode; }
    public void setGroupNode(GroupNode groupNode) { this.groupNode = groupNode; }

    public ColorRGBA getObjectColor() {
        return this.objectColor;
    }
    /**
     * A non-null colour is applied through ModelUtility.setColor, while null restores the
     * materials saved in modelMaterialHashMap. The colour is stored after either branch, so
     * getObjectColor returns null after a reset.
     */
    public void setObjectColor(ColorRGBA color) {
        if (color != null) {
            ModelUtility.setColor(this,  color);
        } else {
            ModelUtility.resetMaterialOfSpatial(this, this.getMaterialHashMap());
        }
        this.objectColor = color;
    }
    public float getLife() {
        return this.life;
    }
    public void setLife(float life) {
        this.life = life;
    }
    public boolean getIsActive() {
        return this.isActive;
    }
    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }
    public boolean getIsCombined() {
        return this.isCombined;
    }
    public void setIsCombined(boolean isCombined) {
        this.isCombined = isCombined;
    }

    public void setVariableList(List<VariableObject> variableList) {
        this.variableList = variableList;
    }
    public List<VariableObject> getVariableList() {
        return variableList;
    }

    public void setMaterialHashMap(HashMap<Geometry, Material> materialHashMap) {
        this.modelMaterialHashMap = materialHashMap;
    } // 设置初始化的材质
    public HashMap<Geometry, Material> getMaterialHashMap() {
        return modelMaterialHashMap;
    } // 取得初始化的材质

    // Animation
    public AnimControl getAnimControl() {
        return this.animControl;
    }
    public void setAnimControl(AnimControl animControl) {
        this.animControl = animControl;
    }
    public AnimChannel getAnimChannel() {
        return this.animChannel;
    }
    public void setAnimChannel(AnimChannel animChannel) {
        this.animChannel = animChannel;
    }

    public Vector3f[] getLocationList() {
        return locationList;
    }

    // 旧位置前移一格，最后一格记录当前位置
    public void recordLocation() {
        // Each slot takes a copy of the next one, and a null next slot leaves the current one
        // unchanged. Example: after the first call only index 5 holds a position; after the
        // second, index 4 holds the first position and index 5 the new one.
        for (int i = 0; i < locationList.length - 1; i ++) {
            if (locationList[i + 1] != null) {
                locationList[i] = locationList[i + 1].clone();
            }
        }
        // Stores a clone of the world translation, so later moves do not change recorded entries.
        locationList[locationList.length - 1] = this.getLocation().clone();
    }

    public Node getAnimNode() {
        return animNode;
    }

    /**
     * Walks the whole subtree; for every Geometry it caches vertex positions paired with UVs, plus
     * the triangle index table.
     */
    private void getMeshInfo(Spatial spatial) {
        if (spatial instanceof Node) {
            for (Spatial child: ((Node) spatial).getChildren()) {
                getMeshInfo(child);
            }
        } else if (spatial instanceof Geometry) {
            Geometry geometry = (Geometry) spatial;
            try {
                FloatBuffer uvBuffer = (FloatBuffer) geometry.getMesh().getBuffer(VertexBuffer.Type.TexCoord).getData();
                FloatBuffer vertexBuffer = (FloatBuffer) geometry.getMesh().getBuffer(VertexBuffer.Type.Position).getData();
                // Pairs only as many vertices as both buffers cover. Example: 24 position floats
                // (8 vertices) and 12 texture floats (6 pairs) give 6 entries.
                int minAmount = Math.min(vertexBuffer.capacity() / 3, uvBuffer.capacity() / 2);
                List<float[]> vertexAndUV = new ArrayList<>();
                for (int i = 0; i < minAmount; ++i) {
                    // x, y, z, u, v
                    float[] vertexUV = new float[5];
                    vertexUV[0] = vertexBuffer.get(i * 3);
                    vertexUV[1] = vertexBuffer.get(i * 3 + 1);
                    vertexUV[2] = vertexBuffer.get(i * 3 + 2);
                    vertexUV[3] = uvBuffer.get(i * 2);
                    vertexUV[4] = uvBuffer.get(i * 2 + 1);
                    vertexAndUV.add(vertexUV);
                }
                uvMappingHashMap.put(geometry, vertexAndUV);

                // Keys are triangle indices 0 to getTriangleCount() - 1, each mapped to a fresh
                // three-element array filled by getTriangle.
                HashMap <Integer, int []> triangleHashMap = new HashMap<>();
                for (int i = 0; i < geometry.getMesh().getTriangleCount(); i ++) {
                    int [] indices = new int [3];
                    geometry.getMesh().getTriangle(i, indices);
                    triangleHashMap.put(i, indices);
                }
                meshTriangleHashMap.put(geometry, triangleHashMap);

            } catch (Exception e) {
                // A failure before the first put leaves this geometry out of both maps, while one
                // in the triangle loop leaves it with only its UV entry.
                LogUtility.errorLog(TAG, "getMeshInfo", "Exception: " + e.toString());
            }
        }
    }

    public HashMap<Geometry, List <float []>> getUVMappingHashMap() {
        return uvMappingHashMap;
    }

    public HashMap<Geometry, HashMap <Integer, int []>> getMeshTriangleHashMap() {
        return meshTriangleHashMap;
    }

    /**
     * Order matters: isRemoved is set first so the update loop and the queueing calls stop, and
     * the triggers run while the node is still attached and its lists still exist.
     */
    public void remove() {
        isRemoved = true;
        // 检查 remove 这个物体的时候有没有 trigger
        TriggerEventBased.checkTriggerWithNode("Event.Trigger.Object.Remove", this);
        TriggerEventBased.checkTriggerWithNode("Event.Trigger.Object.AnObjectRemoved", this);

        // 将含有此 model 的 handsetNode 移除
        ModelUtility.removeFromHandset(this);

        // 检查有没有 disappear effect，有的话播放该 effect
        switch (disappearEffect) {
            case "explosion":
                // The world bound is cast to BoundingBox, so this path needs box bounds. Size is
                // twice the mean half extent: half extents 1, 2 and 3 give 6 * 2 / 3 = 4, so the
                // explosion gets 1.6.
                BoundingBox explosionBox = (BoundingBox) this.getWorldBound();
                float explodeBoxSize = (explosionBox.getXExtent() + explosionBox.getYExtent() + explosionBox.getZExtent()) * 2 / 3;

                BasedEffectNode explosionNode = new ExplosionNode(explodeBoxSize * 0.4f);
                explosionNode.setLocalTranslation(this.getWorldTranslation());
                // The effect hangs from GlobalData.supportedNode at this node's world position, so
                // the detach below does not take it away.
                GlobalData.supportedNode.attachChild(explosionNode);
                explosionNode.play();
                break;
            case "flash":
                BoundingBox flashBox = (BoundingBox) this.getWorldBound();
                // Uses the largest half extent doubled: half extents 1, 2 and 3 give 6, so the
                // flash gets 27. An empty or unmatched disappearEffect plays nothing.
                float flashBoxSize = Math.max(Math.max(flashBox.getXExtent(), flashBox.getYExtent()), flashBox.getZExtent()) * 2;

                BasedEffectNode flashNode = new FlashNode(flashBoxSize * 4.5f);
                flashNode.setLocalTranslation(this.getWorldTranslation());
                GlobalData.supportedNode.attachChild(flashNode);
                flashNode.play();
                break;
        }

        // Detaching comes after both effect cases have read getWorldBound and getWorldTranslation.
        this.removeFromParent();
        this.setParentNode(null);

        // The animation and behaviour lists are set to null here; the isRemoved checks in the
        // queueing methods and in update keep them from being touched afterwards.
        if (animControl != null) {
            animControl.clearChannels();
            animControl.clearListeners();
            animControl = null;
        }
        animChannel = null;
        if (modelMaterialHashMap != null) {
            modelMaterialHashMap.clear();
            modelMaterialHashMap = null;
        }
        if (repeatedlyUpdateList != null) {
            repeatedlyUpdateList.clear();
            repeatedlyUpdateList = null;
        }
        if (newRepeatedlyUpdateList != null) {
            newRepeatedlyUpdateList.clear();
            newRepeatedlyUpdateList = null;
        }
        if (deletedRepeatedlyUpdateList != null) {
            deletedRepeatedlyUpdateList.clear();
            deletedRepeatedlyUpdateList = null;
        }
        ModelUtility.removeModelPhysics(this);

        // Each shared list is checked with contains before remove, so a node missing from a list
        // is passed over.
        if (GlobalData.physicalObjectList.contains(this)) {
            GlobalData.physicalObjectList.remove(this);
        }

        if (GlobalData.nonPhysicalObjectList.contains(this)) {
            GlobalData.nonPhysicalObjectList.remove(this);
        }

        if (GlobalData.newRequireUpdateObjectList.contains(this)) {
            GlobalData.newRequireUpdateObjectList.remove(this);
        }

        if (GlobalData.objectList.contains(this)) {
            GlobalData.objectList.remove(this);
        }

        if (GlobalData.destructibleList.contains(this)) {
            GlobalData.destructibleList.remove(this);
        }

        // Only nodes with a group ID search groupObjectList, and each group whose identifier
        // matches drops this node from its list.
        if (!getGroupNodeID().equals("")) {
            for (GroupNode groupNode: GlobalData.groupObjectList.keySet()) {
                if (groupNode.getIdentifier().equals(getGroupNodeID())) {
                    GlobalData.groupObjectList.get(groupNode).remove(this);
                }
            }
        }

        Utility.removeModelFromRequireUpdateObjectList(this);
    }

    /**
     * Ignored after remove. The object is staged, not added, and joins repeatedlyUpdateList at the
     * end of the next update; every call also passes the node to
     * Utility.addModelIntoRequireUpdateObjectList.
     */
    public void addRepeatedlyUpdateObject(RepeatedlyUpdateBasedObject object) {
        if (!isRemoved) {
            if (!newRepeatedlyUpdateList.contains(object)) {
                newRepeatedlyUpdateList.add(object);
            }
            Utility.addModelIntoRequireUpdateObjectList(modelNode);
        }
    }

    /**
     * Staged in the same way as additions, so the removal takes effect at the end of the next
     * update; ignored after remove.
     */
    public void removeRepeatedlyUpdateObject(RepeatedlyUpdateBasedObject object) {
        if (!isRemoved) {
            if (!deletedRepeatedlyUpdateList.contains(object)) {
                deletedRepeatedlyUpdateList.add(object);
            }
        }
    }

    public List<RepeatedlyUpdateBasedObject> getRepeatedlyUpdateList() { return repeatedlyUpdateList; }
    public List<RepeatedlyUpdateBasedObject> getNewRepeatedlyUpdateList() { return newRepeatedlyUpdateList; }
    public List<RepeatedlyUpdateBasedObject> getDeletedRepeatedlyUpdateList() { return deletedRepeatedlyUpdateList; }

    /**
     * act and deAct have empty bodies here, so calling them on a plain ModelNode changes nothing.
     */
    public void act() {

    }

    public void deAct() {

    }

    /**
     * Same as update(tpf, true), so a node with no behaviours and no life limit passes itself to
     * the removal call at the end.
     */
    public void update(float tpf) {
        update(tpf, true);
    }

    public void update(float tpf, boolean removeWhenLastListRemoved) {
        if (!isRemoved) {
            // life is in seconds and the clock in milliseconds. Example: life 3 with createdTime T
            // removes the node once now - T reaches 3000.
            if (life != -1 && new Date().getTime() - createdTime >= (life * 1000)) {
                this.remove();
            } else {
                // The !isRemoved test stops the loop if a behaviour's act calls remove, which sets
                // the lists to null; the return below then skips the merge.
                for (int i = 0; !isRemoved && i < repeatedlyUpdateList.size(); i++) {
                    repeatedlyUpdateList.get(i).act();
                }
                if (isRemoved) {
                    return;
                }
                // Removals are applied before additions, so an object that is both removed and
                // re-added in one frame stays in the list.
                for (int i = 0; i < deletedRepeatedlyUpdateList.size(); i ++) {
                    if (repeatedlyUpdateList.contains(deletedRepeatedlyUpdateList.get(i))) {
                        repeatedlyUpdateList.remove(deletedRepeatedlyUpdateList.get(i));
                    }
                }
                deletedRepeatedlyUpdateList.clear();
                for (int i = 0; i < newRepeatedlyUpdateList.size(); i++) {
                    repeatedlyUpdateList.add(newRepeatedlyUpdateList.get(i));
                }
                newRepeatedlyUpdateList.clear();
                // Pairs with addModelIntoRequireUpdateObjectList in addRepeatedlyUpdateObject.
                // Nodes with a finite life skip this call, so the expiry check above can still be
                // reached, and passing false keeps the node listed.
                if (life == -1 && repeatedlyUpdateList.size() <= 0 && removeWhenLastListRemoved) {
                    Utility.removeModelFromRequireUpdateObjectList(modelNode);
                }
            }
        }
    }

    public void onTouched() {

    } // 当此物体被触碰时调用

    public void onNoTouched() {

    } // 当此物体不再被触碰时调用

    // 查找带有 AnimControl 的 Node
    private void setAnimControlAndChannel(Node model) {
        // Checks this node, then descends only through the first child while it is a Node, so
        // siblings are never searched. On a match animNode records the owning node; no channel is
        // created here, so animChannel stays null until setAnimChannel.
        try {
            animControl = model.getControl(AnimControl.class);
            if (animControl != null) {
                animNode = model;
            } else {
                if (model.getChildren().size() > 0 && model.getChild(0) instanceof Node) {
                    setAnimControlAndChannel((Node) model.getChild(0));
                }
            }
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "playAnimation", "Exception: " + e.toString());
        }
    }

    /**
     * Both listener callbacks have empty bodies, so animation change and cycle-done events do
     * nothing in this class.
     */
    @Override
    public void onAnimChange(AnimControl control, AnimChannel channel, String animName) {

    }

    @Override
    public void onAnimCycleDone(AnimControl control, AnimChannel channel, String animName) {

    }
}
