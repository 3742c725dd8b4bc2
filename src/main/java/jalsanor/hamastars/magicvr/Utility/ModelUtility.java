/*
 * Static helpers for the models of a jMonkeyEngine VR scene: physics bodies, contact tests between
 * models and handsets, material capture and texture reloading, recoloring, showing and hiding,
 * animation, and removal of the updaters that move, rotate or scale a model. Shared state lives in
 * GlobalData: the physics space with physicsRigidBodylMap recording each model's control, the
 * visibility and physics object lists, group membership in groupObjectList, and the handset's
 * taken and worn objects. setColor, setGeometryColor and resetMaterialOfSpatial read materials
 * captured into a Geometry-to-Material map, so capture comes first. Groups act either as one
 * combined unit or through their members.
 */
package jalsanor.hamastars.magicvr.Utility;

import android.util.Log;

import com.jme3.animation.LoopMode;
import com.jme3.animation.SkeletonControl;
import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.bounding.BoundingBox;
import com.jme3.bounding.BoundingVolume;
import com.jme3.collision.CollisionResults;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.material.MatParam;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;
import com.jme3.util.TangentBinormalGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.magicvr.Event.Action.Vive.ActionWearOnHand;
import jalsanor.hamastars.magicvr.ModifiedCore.CustomBetterCharacterControl;
import jalsanor.hamastars.magicvr.ModifiedCore.RigidBodyControl;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Object.Player.HandsetNode;
import jalsanor.hamastars.magicvr.Object.TextNode;
import jalsanor.hamastars.magicvr.Object.CounterNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelReverseAnimation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelRotation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.ModelScale;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.SurroundLocation;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WalkWithVector;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.WoreObject;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.RepeatedlyUpdateBasedObject;

/**
 * Holds no state of its own; every method is static and works on the scene objects passed in
 * together with the GlobalData fields.
 */
public class ModelUtility {

    /**
     * Tag given to LogUtility.errorLog by the catch blocks below, so logged failures are
     * attributed to this class.
     */
    private static final String TAG = "ModelUtility";

    /**
     * Rebuilds the model's rigid body from scratch. Any control recorded for it is removed first
     * through removeModelPhysics, so the map and the physics space do not end up holding two
     * bodies for one model. Environment objects are given mass 0 and all others their getWeight()
     * value. Without a physics space the call does nothing.
     */
    public static void resetModelCollisionBody(ModelNode model) {
        if (GlobalData.physicsSpace != null) {
            ModelUtility.removeModelPhysics(model);
            RigidBodyControl physicsControl;
            if (model.getIsEnvironmentObject()) {
                physicsControl = new RigidBodyControl(0);
            } else {
                physicsControl = new RigidBodyControl(model.getWeight());
            }
            // The conversation node is taken off the model while the control is added and put back
            // right after, so it is not among the model's children at the moment the control
            // attaches.
            model.getConversationNode().removeFromParent();
            model.addControl(physicsControl);
            model.attachChild(model.getConversationNode());
            // Both registrations are needed: the space simulates the body, and the map entry is
            // how removeModelPhysics later finds the control to take it off again.
            GlobalData.physicsSpace.add(physicsControl);
            GlobalData.physicsRigidBodylMap.put(model, physicsControl);
        }
    }

    /**
     * Undoes the registration made by resetModelCollisionBody or show. The control is detached
     * from the spatial, removed from the physics space and dropped from physicsRigidBodylMap.
     * Models with no map entry are left alone, so a second call finds nothing and does nothing.
     */
    public static void removeModelPhysics(ModelNode model) {
        if (GlobalData.physicsSpace != null) {
            if (model instanceof GroupNode) {
                GroupNode groupNode = (GroupNode)model;
                // A combine-all group owns one body for all its members. A combined group is
                // skipped entirely, and an uncombined one has its own entry removed. Groups that
                // are not combine-all have no body of their own, so each member listed in
                // groupObjectList is processed instead, recursing into nested groups.
                if (groupNode.getIsCombineAll()) {
                    if (groupNode.getIsCombined()) {
                        
                    } else {
                        if (GlobalData.physicsRigidBodylMap.get(groupNode) != null) {
                            groupNode.removeControl((RigidBodyControl)GlobalData.physicsRigidBodylMap.get(groupNode));
                            GlobalData.physicsSpace.remove(GlobalData.physicsRigidBodylMap.get(groupNode));
                            GlobalData.physicsRigidBodylMap.remove(groupNode);
                        }
                    }
                } else {
                    List<ModelNode> modelList = GlobalData.groupObjectList.get(groupNode);
                    for (ModelNode groupModel : modelList) {
                        ModelUtility.removeModelPhysics(groupModel);
                    }
                }
            } else {
                if (GlobalData.physicsRigidBodylMap.get(model) != null) {
                    // The map may hold either a rigid body or a character control, and the cast
                    // picks the matching removeControl call. Removal from the space and from the
                    // map happens for any stored type.
                    if (GlobalData.physicsRigidBodylMap.get(model) instanceof RigidBodyControl) {
                        model.removeControl((RigidBodyControl)GlobalData.physicsRigidBodylMap.get(model));    
                    } else if (GlobalData.physicsRigidBodylMap.get(model) instanceof CustomBetterCharacterControl) {
                        model.removeControl((CustomBetterCharacterControl)GlobalData.physicsRigidBodylMap.get(model));    
                    }
                    GlobalData.physicsSpace.remove(GlobalData.physicsRigidBodylMap.get(model));
                    GlobalData.physicsRigidBodylMap.remove(model);
                }
            }
        }
    }

    /**
     * Tests whether two nodes touch and returns jME's CollisionResults, stopping at the first test
     * that adds a result. It returns null when either node or its world bound is null or when
     * anything throws; an empty result means no contact. Despite the parameter name, handsetNode
     * may be any node, and each side is turned into bounding volumes the same way.
     */
    public static CollisionResults getObjAndObjCollideResults (Node thisNode, Node handsetNode, boolean isUseAABBCollide) {
        // 接觸碰撞判斷
        try {
            if (thisNode != null && handsetNode != null && thisNode.getWorldBound() != null && handsetNode.getWorldBound() != null) {
                // Volumes per side: a HandsetNode contributes its contact bounds from
                // HandsetUtility, a ModelNode the world bound of its inner model rather than of
                // the whole node with its extra children, and any other node its own world bound.
                List<BoundingVolume> thisVolumes = new ArrayList<BoundingVolume>();
                if (thisNode instanceof HandsetNode) {
                    thisVolumes = HandsetUtility.getHandsetContactBound((HandsetNode)thisNode);
                } else if (thisNode instanceof ModelNode) {
                    thisVolumes.add(((ModelNode)thisNode).getModel().getWorldBound());
                } else {
                    thisVolumes.add(thisNode.getWorldBound());
                }
                // Drops null volumes and volumes whose center is NaN or infinite. The index steps
                // back after a removal so the element that slid into slot i is checked too: for
                // [A, null, B] the null is removed at i = 1, i returns to 0, and B is then checked
                // at i = 1.
                for (int i = 0; i < thisVolumes.size(); i++) {
                    if (thisVolumes.get(i) == null || !Vector3f.isValidVector(thisVolumes.get(i).getCenter())) {
                        thisVolumes.remove(i);
                        i--;
                    }
                }
                List<BoundingVolume> handsetVolumes = new ArrayList<BoundingVolume>();
                if (handsetNode instanceof HandsetNode) {
                    handsetVolumes = HandsetUtility.getHandsetContactBound((HandsetNode)handsetNode);
                } else if (handsetNode instanceof ModelNode) {
                    handsetVolumes.add(((ModelNode)handsetNode).getModel().getWorldBound());
                } else {
                    handsetVolumes.add(handsetNode.getWorldBound());
                }
                for (int i = 0; i < handsetVolumes.size(); i++) {
                    if (handsetVolumes.get(i) == null || !Vector3f.isValidVector(handsetVolumes.get(i).getCenter())) {
                        handsetVolumes.remove(i);
                        i--;
                    }
                }
                CollisionResults results = new CollisionResults();
                // With the flag set, thisNode's own collideWith runs against each of the other
                // side's volumes, so the test reaches the geometry under thisNode instead of its
                // volumes. Otherwise the volumes are tested pairwise. Either way the loops end at
                // the first test that adds a result.
                if (isUseAABBCollide) {
                    for (BoundingVolume handsetVolume : handsetVolumes) {
                        thisNode.collideWith(handsetVolume, results);
                        if (results.size() > 0) {
                            break;
                        }
                    }
                } else {
                    for (BoundingVolume thisVolume : thisVolumes) {
                        for (BoundingVolume handsetVolume : handsetVolumes) {
                            thisVolume.collideWith(handsetVolume, results);
                            if (results.size() > 0) {
                                break;
                            }
                        }
                        if (results.size() > 0) {
                            break;
                        }
                    }
                }
                return results;
            }
        } catch (Exception ex) {
            LogUtility.errorLog(TAG, "getObjAndObjCollideResults", "Exception: " + ex.toString());
        }
        return null;
    }
    
    /**
     * Finds an approximate world-space contact point between two nodes. It returns null when they
     * do not touch, when an argument is unusable, or when something throws. Volumes are gathered
     * and filtered as in getObjAndObjCollideResults, and the pair that first collides is
     * remembered so its centers can seed the point estimate below.
     */
    public static Vector3f getObjAndObjCollidePoint (Node thisNode, Node handsetNode, boolean isUseAABBCollide) {
        // 接觸碰撞判斷
        try {
            if (thisNode != null && handsetNode != null && thisNode.getWorldBound() != null && handsetNode.getWorldBound() != null) {
                List<BoundingVolume> thisVolumes = new ArrayList<BoundingVolume>();
                if (thisNode instanceof HandsetNode) {
                    thisVolumes = HandsetUtility.getHandsetContactBound((HandsetNode)thisNode);
                } else if (thisNode instanceof ModelNode) {
                    thisVolumes.add(((ModelNode)thisNode).getModel().getWorldBound());
                } else {
                    thisVolumes.add(thisNode.getWorldBound());
                }
                for (int i = 0; i < thisVolumes.size(); i++) {
                    if (thisVolumes.get(i) == null || !Vector3f.isValidVector(thisVolumes.get(i).getCenter())) {
                        thisVolumes.remove(i);
                        i--;
                    }
                }
                List<BoundingVolume> handsetVolumes = new ArrayList<BoundingVolume>();
                if (handsetNode instanceof HandsetNode) {
                    handsetVolumes = HandsetUtility.getHandsetContactBound((HandsetNode)handsetNode);
                } else if (handsetNode instanceof ModelNode) {
                    handsetVolumes.add(((ModelNode)handsetNode).getModel().getWorldBound());
                } else {
                    handsetVolumes.add(handsetNode.getWorldBound());
                }
                for (int i = 0; i < handsetVolumes.size(); i++) {
                    if (handsetVolumes.get(i) == null || !Vector3f.isValidVector(handsetVolumes.get(i).getCenter())) {
                        handsetVolumes.remove(i);
                        i--;
                    }
                }
                CollisionResults results = new CollisionResults();
                BoundingVolume closestThisVolume = null, closestHandsetVolume = null;
                if (isUseAABBCollide) {
                    for (BoundingVolume handsetVolume : handsetVolumes) {
                        thisNode.collideWith(handsetVolume, results);
                        if (results.size() > 0) {
                            closestHandsetVolume = handsetVolume;
                            break;
                        }
                    }
                } else {
                    for (BoundingVolume thisVolume : thisVolumes) {
                        for (BoundingVolume handsetVolume : handsetVolumes) {
                            thisVolume.collideWith(handsetVolume, results);
                            if (results.size() > 0) {
                                closestThisVolume = thisVolume;
                                closestHandsetVolume = handsetVolume;
                                break;
                            }
                        }
                        if (results.size() > 0) {
                            break;
                        }
                    }
                }
                // Two reference points are chosen. The first is the center of the other side's
                // volume that hit. The second is the world translation of the geometry named in
                // the closest collision or, when none is named, the center of thisNode's volume
                // that hit.
                if (results.size() > 0) {
                    Vector3f contactPoint1, contactPoint2;
                    if (results.getClosestCollision().getGeometry() != null) {
                        contactPoint1 = closestHandsetVolume.getCenter();
                        contactPoint2 = results.getClosestCollision().getGeometry().getWorldTranslation();
                    } else {
                        contactPoint1 = closestHandsetVolume.getCenter();
                        contactPoint2 = closestThisVolume.getCenter();
                    }
                    // Equal points give a zero direction that cannot aim a ray, so the shared
                    // point is returned as it is.
                    if (contactPoint2.subtract(contactPoint1).x == 0 && contactPoint2.subtract(contactPoint1).y == 0 && contactPoint2.subtract(contactPoint1).z == 0) {
                        return contactPoint1;
                    } else {
                        // A ray from the first point toward the second is cast at thisNode. Its
                        // nearest hit is accepted only when it is closer to each point than the
                        // points are to each other. For points (0,0,0) and (2,0,0), a hit at
                        // (1,0,0) passes (1 < 2 twice), while a hit at (3,0,0) fails because it
                        // lies 3 from the first point.
                        Ray ray = new Ray(contactPoint1, contactPoint2.subtract(contactPoint1).normalize());
                        CollisionResults results2 = new CollisionResults();
                        thisNode.collideWith(ray, results2);
                        if (results2.size() > 0) {
                            Vector3f collidePoint = results2.getClosestCollision().getContactPoint();
                            if (MathUtility.getDistance(contactPoint1, collidePoint) < MathUtility.getDistance(contactPoint1, contactPoint2) && MathUtility.getDistance(contactPoint2, collidePoint) < MathUtility.getDistance(contactPoint1, contactPoint2)) {
                                return collidePoint;
                            } else {
                                // Fallback when the ray hit lies outside: every volume pair is
                                // cast to BoundingBox and ordered so vol1 has the smaller extent
                                // sum, with ties also swapping the pair. A volume of another type
                                // throws, and the catch turns that into a null return.
                                for (BoundingVolume thisVolume : thisVolumes) {
                                    for (BoundingVolume handsetVolume : handsetVolumes) {
                                        BoundingBox vol1 = (BoundingBox)thisVolume;
                                        BoundingBox vol2 = (BoundingBox)handsetVolume;
                                        if (!(vol1.getXExtent() + vol1.getYExtent() + vol1.getZExtent() < vol2.getXExtent() + vol2.getYExtent() + vol2.getZExtent())) {
                                            BoundingBox vol0 = vol1;
                                            vol1 = vol2;
                                            vol2 = vol0;
                                        }
                                        // The larger box's half-diagonal serves as its reach:
                                        // extents (1, 2, 2) give sqrt(1 + 4 + 4) = 3. A smaller
                                        // box whose center lies within 3 of that box's center has
                                        // its own center returned. If no pair qualifies, the
                                        // method falls through to null.
                                        float overlay = (float)Math.sqrt(vol2.getXExtent() * vol2.getXExtent() + vol2.getYExtent() * vol2.getYExtent() + vol2.getZExtent() * vol2.getZExtent());
                                        float distance = (float) MathUtility.getDistance(vol1.getCenter(), vol2.getCenter());
                                        if (overlay >= distance) {
                                            return vol1.getCenter();
                                        }
                                    }
                                }
                            }
                        } else {
                            // When the ray misses thisNode altogether, the midpoint of the two
                            // reference points is returned; (0,0,0) and (2,0,0) give (1,0,0).
                            return contactPoint1.add(contactPoint2).mult(0.5f);
                        }
                    }
                } else {
                    // With no collision reported, the same center-distance test still runs over
                    // all pairs, so boxes whose centers are close enough still yield a point;
                    // otherwise the result is null.
                    for (BoundingVolume thisVolume : thisVolumes) {
                        for (BoundingVolume handsetVolume : handsetVolumes) {
                            BoundingBox vol1 = (BoundingBox)thisVolume;
                            BoundingBox vol2 = (BoundingBox)handsetVolume;
                            if (!(vol1.getXExtent() + vol1.getYExtent() + vol1.getZExtent() < vol2.getXExtent() + vol2.getYExtent() + vol2.getZExtent())) {
                                BoundingBox vol0 = vol1;
                                vol1 = vol2;
                                vol2 = vol0;
                            }
                            float overlay = (float)Math.sqrt(vol2.getXExtent() * vol2.getXExtent() + vol2.getYExtent() * vol2.getYExtent() + vol2.getZExtent() * vol2.getZExtent());
                            float distance = (float) MathUtility.getDistance(vol1.getCenter(), vol2.getCenter());
                            if (overlay >= distance) {
                                return vol1.getCenter();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtility.errorLog(TAG, "getObjAndObjCollidePoint", "Exception: " + ex.toString());
        }
        return null;
    }

    /**
     * Checks a single box against a node, through the node's collideWith when the flag is set and
     * through the node's world bound otherwise. On contact it returns the midpoint of the two
     * centers: a bound centered at (0,0,0) and a box at (0,2,0) give (0,1,0). Null means no
     * contact, a null argument or a caught exception.
     */
    public static Vector3f getBoundingBoxAndObjCollidePoint (Node thisNode, BoundingBox boundingBox, boolean isUseAABBCollide) {
        // 接觸碰撞判斷
        try {
            if (boundingBox != null && thisNode != null && thisNode.getWorldBound() != null) {
                CollisionResults results = new CollisionResults();
                if (isUseAABBCollide) {
                    thisNode.collideWith(boundingBox, results);
                } else {
                    thisNode.getWorldBound().collideWith(boundingBox, results);
                }
                if (results.size() > 0) {
                    return thisNode.getWorldBound().getCenter().add(boundingBox.getCenter()).mult(0.5f);
                }
            }
        } catch (Exception ex) {
            LogUtility.errorLog(TAG, "getBoundingBoxAndObjCollidePoint", "Exception: " + ex.toString());
        }
        return null;
    }

    /**
     * Snapshots the current material of every geometry under the spatial into materialArray, keyed
     * by geometry. For a ModelNode only its inner model subtree is walked, so other children of
     * the node are not captured. Clones are stored so that later edits to a geometry's live
     * material leave the snapshot as it was. Existing keys are overwritten, and a failing clone is
     * logged and skipped.
     */
    public static void getCurrentMaterialArrayOfSpatial(Spatial spatial, HashMap<Geometry,Material> materialArray) {
        if (spatial instanceof ModelNode) {
            getCurrentMaterialArrayOfSpatial(((ModelNode)spatial).getModel(), materialArray);
        } else if (spatial instanceof Node) {
            Node node = (Node)spatial;
            List<Spatial> children = node.getChildren();
            for (Spatial child : children) {
                if (child.getName() != null && child.getName().equals("model")) {
                    getCurrentMaterialArrayOfSpatial(child, materialArray);
                } else {
                    getCurrentMaterialArrayOfSpatial(child, materialArray);
                }
            }
        } else if (spatial instanceof Geometry) {
            Geometry geometry = (Geometry)spatial;
            try {
                materialArray.put(geometry, geometry.getMaterial().clone());
            } catch (Exception ex) {
                LogUtility.errorLog(TAG, "getCurrentMaterialArrayOfSpatial", "Exception: " + ex.toString());
            }
        }
    }

    /**
     * Walks the spatial like getCurrentMaterialArrayOfSpatial. For each geometry it first applies
     * textures and settings from materialJSONArray or from files in the folder given by
     * FileOperation.getFilePath(txtFullPath), then stores the resulting material in materialArray.
     * Recursive calls pass false for isConvertToTransparent, so the Transparent bucket is applied
     * only when the method is called directly on a Geometry.
     */
    public static void getMaterialArrayOfSpatial(String txtFullPath, Spatial spatial, HashMap<Geometry,Material> materialArray, boolean isConvertToTransparent, JSONArray materialJSONArray) {
        boolean isMaterialPresetted = false;
        if (spatial instanceof ModelNode) {
            getMaterialArrayOfSpatial(txtFullPath, ((ModelNode)spatial).getModel(), materialArray, false, materialJSONArray);
        } else if (spatial instanceof Node) {
            Node node = (Node)spatial;
            List<Spatial> children = node.getChildren();
            for (Spatial child : children) {
                if (child.getName() != null && child.getName().equals("model")) {
                    getMaterialArrayOfSpatial(txtFullPath, child, materialArray, false, materialJSONArray);
                } else {
                    getMaterialArrayOfSpatial(txtFullPath, child, materialArray, false, materialJSONArray);
                }
            }
        } else if (spatial instanceof Geometry) {
            Geometry geometry = (Geometry)spatial;
            if (isConvertToTransparent) {
                geometry.setQueueBucket(RenderQueue.Bucket.Transparent);
            }
            try {
                if (materialJSONArray != null) {
                    // With a preset array, only a missing preset texture file enables the folder-based lookup below
                    isMaterialPresetted = true;
                    for (int i = 0; i < materialJSONArray.length(); i++) {
                        JSONObject materialPreset = materialJSONArray.getJSONObject(i);
                        // Presets are matched by parent name, then '->', then geometry name, so a
                        // geometry 'Mesh1' under a node 'Body' needs GeoName 'Body->Mesh1'. Only
                        // the first matching entry is used. A geometry with no matching entry
                        // keeps the flag true, so the folder lookup below is skipped for it as
                        // well.
                        if (materialPreset.getString("GeoName").equals(geometry.getParent().getName() + "->" + geometry.getName())) {
                            Material material = null;
                            // MaterialType 'Normal', or no type at all, edits the geometry's
                            // current material. 'Metal' starts a new PBRLighting material. Any
                            // other value leaves material null, so the matched entry has no
                            // effect.
                            if (materialPreset.has("MaterialType")) {
                                if (materialPreset.getString("MaterialType").equals("Normal")) {
                                    material = geometry.getMaterial();
                                } else if (materialPreset.getString("MaterialType").equals("Metal")) {
                                    material = new Material(GlobalData.assetManager, "Common/MatDefs/Light/PBRLighting.j3md");
                                }
                            } else {
                                material = geometry.getMaterial();
                            }
                            if (material != null) {
                                if (materialPreset.has("TextureArray")) {
                                    // Tangent data is generated for the mesh before any preset
                                    // maps are applied.
                                    TangentBinormalGenerator.generate(geometry.getMesh());
                                    JSONArray texturePreset = materialPreset.getJSONArray("TextureArray");
                                    // Each entry's MapType gets 'Map' appended to form the
                                    // material parameter, so 'Normal' becomes NormalMap. Flip goes
                                    // into the TextureKey, and the WrapSRepeat and WrapTRepeat
                                    // flags are optional. A file missing from the folder clears
                                    // the flag and stops the loop: maps set before it stay on the
                                    // material, but the geometry is not given that material, and
                                    // the folder lookup runs instead.
                                    for (int j = 0; j < texturePreset.length(); j++) {
                                        JSONObject textureJSON = texturePreset.getJSONObject(j);
                                        if (new File(FileOperation.getFilePath(txtFullPath) + File.separator + textureJSON.getString("FileName")).exists() == true) {
                                            Texture texture = GlobalData.assetManager.loadTexture(new TextureKey(FileOperation.getFilePath(txtFullPath) + File.separator + textureJSON.getString("FileName"), textureJSON.getBoolean("Flip")));
                                            if (textureJSON.has("WrapSRepeat") && textureJSON.getBoolean("WrapSRepeat") == true) {
                                                texture.setWrap(Texture.WrapAxis.S, Texture.WrapMode.Repeat);
                                            }
                                            if (textureJSON.has("WrapTRepeat") && textureJSON.getBoolean("WrapTRepeat") == true) {
                                                texture.setWrap(Texture.WrapAxis.T, Texture.WrapMode.Repeat);
                                            }
                                            texture.setMinFilter(ConstantValue.TEXTURE_MIN_FILTER);
                                            texture.setAnisotropicFilter(5);
                                            material.setTexture(textureJSON.getString("MapType") + "Map", texture);
                                        } else {
                                            isMaterialPresetted = false;
                                            break;
                                        }
                                    }
                                    if (isMaterialPresetted == true) {
                                        geometry.setMaterial(material);
                                        materialArray.put(geometry, material);
                                    }
                                }
                                // Shininess and Specular are applied only while the preset still
                                // holds, and each also turns on UseMaterialColors. Specular is a
                                // single number used for red, green and blue, with alpha 1.
                                // Without a TextureArray these values land on the chosen material,
                                // but that material is neither assigned to the geometry nor stored
                                // here.
                                if (isMaterialPresetted == true) {
                                    if (materialPreset.has("Shininess")) {
                                        material.setBoolean("UseMaterialColors", true);
                                        material.setFloat("Shininess", (float)materialPreset.getDouble("Shininess"));
                                    }
                                    if (materialPreset.has("Specular")) {
                                        material.setBoolean("UseMaterialColors", true);
                                        float specular = (float)materialPreset.getDouble("Specular");
                                        material.setColor("Specular", new ColorRGBA(specular, specular, specular, 1));
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                // Folder lookup: only the first DiffuseMap or ColorMap parameter is handled,
                // because the loop breaks after it. A FileLocator is registered on the project
                // path so keys relative to that path resolve. Flip is set when the parameter's
                // string form contains Flip.
                if (isMaterialPresetted == false) {
                    Material material = geometry.getMaterial();
                    for (MatParam param : material.getParams()) {
                        if (param.getName().equals("DiffuseMap") || param.getName().equals("ColorMap")) {
                            GlobalData.assetManager.registerLocator(GlobalData.projectPath, FileLocator.class);
                            boolean flip = false;
                            if (param.getValueAsString().contains("Flip")) {
                                flip = true;
                            }
                            Texture txt = (Texture2D)param.getValue();
                            if (txt != null) {
                                // A texture whose name already contains the model folder is left
                                // as loaded, and the companion-map scan below is skipped for it.
                                if (!txt.getName().contains(FileOperation.getFilePath(txtFullPath))) {
                                    // Separators are turned into the platform separator, the folder prefix is
                                    // cut and added back once, and the project-path prefix is
                                    // stripped so the key resolves through the FileLocator
                                    // registered on the project path.
                                    String textureFullPath = txt.getName().replace("\\", "/").replace("/", File.separator);
                                    textureFullPath = textureFullPath.replace(FileOperation.getFilePath(txtFullPath), "");
                                    // Worked example with folder P/m and project path P on a '/'
                                    // system: the name tex\a.png becomes tex/a.png, the folder is
                                    // prepended to give P/m/tex/a.png, and stripping 'P/' leaves
                                    // the key m/tex/a.png.
                                    textureFullPath = FileOperation.getFilePath(txtFullPath) + File.separator + textureFullPath;
                                    textureFullPath = textureFullPath.replace("\\", "/").replace("//", "/").replace("/", File.separator);
                                    textureFullPath = textureFullPath.replace(GlobalData.projectPath + File.separator, "");
                                    Texture txt_new = GlobalData.assetManager.loadTexture(new TextureKey(textureFullPath, flip));

                                    // Wrap modes are copied axis by axis, each in its own try. An
                                    // axis the texture type rejects stays as loaded, and the other
                                    // two are still copied.
                                    try {
                                        txt_new.setWrap(Texture.WrapAxis.S, txt.getWrap(Texture.WrapAxis.S));
                                    } catch (Exception ex) {

                                    }
                                    try {
                                        txt_new.setWrap(Texture.WrapAxis.R, txt.getWrap(Texture.WrapAxis.R));
                                    } catch (Exception ex) {

                                    }
                                    try {
                                        txt_new.setWrap(Texture.WrapAxis.T, txt.getWrap(Texture.WrapAxis.T));
                                    } catch (Exception ex) {

                                    }
                                    // Every reloaded texture gets the shared minification filter
                                    // from ConstantValue and anisotropic level 5.
                                    txt_new.setMinFilter(ConstantValue.TEXTURE_MIN_FILTER);
                                    txt_new.setAnisotropicFilter(5);
                                    material.setTexture(param.getName(), txt_new);
                                    // Companion maps are found by file name in the model folder. A
                                    // png or jpg whose lower-cased name contains 'normal' becomes
                                    // NormalMap, one containing 'specular' or 'gloss' becomes
                                    // SpecularMap, and one containing 'opacity' becomes AlphaMap.
                                    // Checks run in that order, so a name matching several kinds
                                    // counts as the first. With several files of one kind, the
                                    // last one listed wins, and listFiles gives no fixed order.
                                    File[] listFile = new File(FileOperation.getFilePath(txtFullPath)).listFiles();
                                    if (listFile != null) {
                                        boolean isTangentBinormalGenerateComplete = false;
                                        for (File file : listFile) {
                                            String extension = ImportingBookOperation.getExtension(file.getAbsolutePath());
                                            if (file.isFile() && (extension.equals("png") || extension.equals("jpg"))) {
                                                if (file.getName().toLowerCase().contains("normal")) {
                                                    textureFullPath = file.getAbsolutePath().replace(GlobalData.projectPath + File.separator, "");
                                                    Texture txtNormal = GlobalData.assetManager.loadTexture(new TextureKey(textureFullPath, flip));
                                                    // Tangent generation runs at most once per geometry
                                                    // in this scan, on the first companion map found.
                                                    if (isTangentBinormalGenerateComplete == false) {
                                                        TangentBinormalGenerator.generate(geometry.getMesh());
                                                        isTangentBinormalGenerateComplete = true;
                                                    }
                                                    material.setTexture("NormalMap", txtNormal);

                                                } else if (file.getName().toLowerCase().contains("specular") || file.getName().toLowerCase().contains("gloss")) {
                                                    textureFullPath = file.getAbsolutePath().replace(GlobalData.projectPath + File.separator, "");
                                                    Texture txtSpecular = GlobalData.assetManager.loadTexture(new TextureKey(textureFullPath, flip));
                                                    if (isTangentBinormalGenerateComplete == false) {
                                                        TangentBinormalGenerator.generate(geometry.getMesh());
                                                        isTangentBinormalGenerateComplete = true;
                                                    }
                                                    material.setTexture("SpecularMap", txtSpecular);

                                                } else if (file.getName().toLowerCase().contains("opacity")) {
                                                    textureFullPath = file.getAbsolutePath().replace(GlobalData.projectPath + File.separator, "");
                                                    Texture txtOpacity = GlobalData.assetManager.loadTexture(new TextureKey(textureFullPath, flip));
                                                    if (isTangentBinormalGenerateComplete == false) {
                                                        TangentBinormalGenerator.generate(geometry.getMesh());
                                                        isTangentBinormalGenerateComplete = true;
                                                    }
                                                    material.setTexture("AlphaMap", txtOpacity);

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                    materialArray.put(geometry, material.clone());
                }
            } catch (Exception ex) {
                LogUtility.errorLog(TAG, "getMaterialArrayOfSpatial", "Exception: " + ex.toString());
            }
            // A second pass runs for every geometry, whatever happened above. The first DiffuseMap
            // or ColorMap whose texture name lacks the FileUtility folder path is reloaded with
            // that folder prefixed to its name. The put that follows replaces any entry stored
            // above, so the map ends with a clone of the material as it stands after this pass.
            Material material = geometry.getMaterial();
            try {
                for (MatParam param : material.getParams()) {
                    if (param.getName().equals("DiffuseMap") || param.getName().equals("ColorMap")) {
                        GlobalData.assetManager.registerLocator(GlobalData.projectPath, FileLocator.class);
                        boolean flip = false;
                        if (param.getValueAsString().contains("Flip")) {
                            flip = true;
                        }
                        Texture txt = (Texture2D)param.getValue();

                        if (txt != null && !txt.getName().contains(FileUtility.getFilePath(txtFullPath))) {
                            Texture txt_new = GlobalData.assetManager.loadTexture (new TextureKey(FileUtility.getFilePath(txtFullPath) + File.separator + txt.getName(), flip));
                            try {
                                txt_new.setWrap(Texture.WrapAxis.S, txt.getWrap(Texture.WrapAxis.S));
                            } catch (Exception ex) {

                            }
                            try {
                                txt_new.setWrap(Texture.WrapAxis.R, txt.getWrap(Texture.WrapAxis.R));
                            } catch (Exception ex) {

                            }
                            try {
                                txt_new.setWrap(Texture.WrapAxis.T, txt.getWrap(Texture.WrapAxis.T));
                            } catch (Exception ex) {

                            }
                            txt_new.setMinFilter(ConstantValue.TEXTURE_MIN_FILTER);
                            txt_new.setAnisotropicFilter(5);
                            material.setTexture(param.getName(), txt_new);
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
                LogUtility.errorLog(TAG, "getMaterialArrayOfSpatial", "Exception: " + ex.toString());
            }
            materialArray.put(geometry, material.clone());
        }
    }

    /**
     * Reloads the first DiffuseMap or ColorMap texture of every geometry under the spatial through
     * an AndroidLocator, keeping the flip setting, wrap modes and filters. Nothing is stored. The
     * key is the folder string and the texture name joined with no separator added, so 'a/' and
     * 'b.png' give 'a/b.png'.
     */
    public static void loadAssetsSpatialTexture(String txtFullPath, Spatial spatial) {
        if (spatial instanceof ModelNode) {
            loadAssetsSpatialTexture(txtFullPath, ((ModelNode)spatial).getModel());
        } else if (spatial instanceof Node) {
            Node node = (Node)spatial;
            List<Spatial> children = node.getChildren();
            for (Spatial child : children) {
                if (child.getName() != null && child.getName().equals("model")) {
                    loadAssetsSpatialTexture(txtFullPath, child);
                } else {
                    loadAssetsSpatialTexture(txtFullPath, child);
                }
            }
        } else if (spatial instanceof Geometry) {
            Geometry geometry = (Geometry)spatial;
            // Every visited geometry goes into the Transparent bucket before the try, so the
            // bucket changes even when the reload throws.
            geometry.setQueueBucket(RenderQueue.Bucket.Transparent);
            try {
                Material material = geometry.getMaterial();
                for (MatParam param : material.getParams()) {
                    if (param.getName().equals("DiffuseMap") || param.getName().equals("ColorMap")) {
                        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
                        boolean flip = false;
                        if (param.getValueAsString().contains("Flip")) {
                            flip = true;
                        }
                        Texture txt = (Texture2D)param.getValue();
                        if (txt != null) {
                            String txtName = txt.getName();
                            String filePath = FileOperation.getFilePath(txtFullPath);
                            Texture txt_new = GlobalData.assetManager.loadTexture (new TextureKey(filePath + txtName, flip));
                            try {
                                txt_new.setWrap(Texture.WrapAxis.S, txt.getWrap(Texture.WrapAxis.S));
                            } catch (Exception ex) {

                            }
                            try {
                                txt_new.setWrap(Texture.WrapAxis.R, txt.getWrap(Texture.WrapAxis.R));
                            } catch (Exception ex) {

                            }
                            try {
                                txt_new.setWrap(Texture.WrapAxis.T, txt.getWrap(Texture.WrapAxis.T));
                            } catch (Exception ex) {

                            }
                            txt_new.setMinFilter(ConstantValue.TEXTURE_MIN_FILTER);
                            txt_new.setAnisotropicFilter(5);
                            material.setTexture(param.getName(), txt_new);
                        }
                        break;
                    }
                }
            } catch (Exception ex) {
                LogUtility.errorLog(TAG, "getMaterialArrayOfSpatial", "Exception: " + ex.toString());
            }
        }
    }

    /**
     * Recolors a model from the materials captured in its material map, so a capture must already
     * exist; with a null map nothing is changed. Text nodes recolor only geometries under
     * frontText or backText, counters use their own changeColor, and groups recurse into the
     * members listed in groupObjectList. Changes go to clones of the stored materials, so the
     * stored ones stay what later recolors and resets start from.
     */
    public static void setColor(Node node, ColorRGBA color) {
        boolean finish = false;
        if (node instanceof ModelNode) {
            ModelNode modelNode = (ModelNode)node;
            if (modelNode instanceof TextNode) {
                        if (modelNode.getMaterialHashMap() == null) {
                            finish = false;
                        } else {
                        for (Geometry geometry : modelNode.getMaterialHashMap().keySet()) {
                            if (geometry.getParent().getName().equals("frontText") || geometry.getParent().getName().equals("backText")) {
                                Material material = modelNode.getMaterialHashMap().get(geometry).clone();
                                if (material.getParam("Color") != null || material.getParam("ColorMap") != null) {
                                    material.setColor("Color", color);
                                } else if (material.getParam("Diffuse") != null || material.getParam("DiffuseMap") != null) {
                                    material.setColor("Diffuse", color);
                                    material.setColor("Specular", color);
                                    material.setColor("Ambient", color);
                                    material.setBoolean("UseMaterialColors", true);
                                }
                                geometry.setMaterial(material);
                            }
                        }
                                finish = true;
                }
            } else if (modelNode instanceof CounterNode) {
                        ((CounterNode)modelNode).changeColor(color);
                                finish = true;
            } else if (modelNode instanceof GroupNode) {
                finish = true;
                List<ModelNode> modelList = GlobalData.groupObjectList.get((GroupNode)modelNode);
                for (ModelNode groupModel : modelList) {
                    ModelUtility.setColor(groupModel, color);
                }
            }
            
            // Reached by plain models and by text nodes whose map is null, which the null check
            // then skips. Alpha below 1 moves each geometry into the Transparent bucket. Full
            // alpha moves it back to Opaque, except for objects whose type starts with Image.,
            // whose bucket is left as it is.
            if (!finish && modelNode.getMaterialHashMap() != null) {
                for (Geometry geometry : modelNode.getMaterialHashMap().keySet()) {
                    // 改顏色時把alpha值也改了
                    if (color.a < 1) {
                        geometry.setQueueBucket(RenderQueue.Bucket.Transparent);
                    } else if (!(modelNode.getObjectType().startsWith("Image."))) {
                        geometry.setQueueBucket(RenderQueue.Bucket.Opaque);
                    }
                    Material material = modelNode.getMaterialHashMap().get(geometry).clone();
                    if (material.getParam("Diffuse") != null || material.getParam("DiffuseMap") != null) {
                        // A lighting material with only a DiffuseMap gets Specular and Ambient set
                        // straight to the color.
                        if (material.getParam("Diffuse") == null) {
                            material.setColor("Specular", color);
                            material.setColor("Ambient", color);
                        } else {
                            // With a Diffuse color present, Specular and Ambient are shifted by
                            // how far the new color moves from the stored Diffuse. Values are read
                            // from each parameter's space-separated r g b a string and clamped to
                            // [0, 1]. Example: stored Diffuse (0.5, 0.5, 0.5, 1) and new color
                            // (0.8, 0.2, 0.5, 1) give deltas (0.3, -0.3, 0, 0), so Specular (0.9,
                            // 0.1, 0.4, 1) becomes (1, 0, 0.4, 1).
                            String diffuse = material.getParam("Diffuse").getValueAsString();
                            float gearValueDiffuseR, gearValueDiffuseG, gearValueDiffuseB, gearValueDiffuseA;
                            String specular = material.getParam("Specular").getValueAsString();
                            String ambient = material.getParam("Ambient").getValueAsString();
                            String[] diffuseArray = diffuse.split(" ");
                            String[] specularArray = specular.split(" ");
                            String[] ambientArray = ambient.split(" ");
                            gearValueDiffuseR = color.r - Float.parseFloat(diffuseArray[0]);
                            gearValueDiffuseG = color.g - Float.parseFloat(diffuseArray[1]);
                            gearValueDiffuseB = color.b - Float.parseFloat(diffuseArray[2]);
                            gearValueDiffuseA = color.a - Float.parseFloat(diffuseArray[3]);
                            // RGB值調整（校正）
                            ColorRGBA specularColor = new ColorRGBA(
                                Math.min(1, Math.max(0, Float.parseFloat(specularArray[0]) + gearValueDiffuseR)),
                                Math.min(1, Math.max(0, Float.parseFloat(specularArray[1]) + gearValueDiffuseG)),
                                Math.min(1, Math.max(0, Float.parseFloat(specularArray[2]) + gearValueDiffuseB)),
                                Math.min(1, Math.max(0, Float.parseFloat(specularArray[3]) + gearValueDiffuseA))
                            );
                            ColorRGBA ambientColor = new ColorRGBA(
                                Math.min(1, Math.max(0, Float.parseFloat(ambientArray[0]) + gearValueDiffuseR)),
                                Math.min(1, Math.max(0, Float.parseFloat(ambientArray[1]) + gearValueDiffuseG)),
                                Math.min(1, Math.max(0, Float.parseFloat(ambientArray[2]) + gearValueDiffuseB)),
                                Math.min(1, Math.max(0, Float.parseFloat(ambientArray[3]) + gearValueDiffuseA))
                            );
                            material.setColor("Specular", specularColor);
                            material.setColor("Ambient", ambientColor);
                        }
                        material.setColor("Diffuse", color);
                        material.setBoolean("UseMaterialColors", true);
                        // Alpha blending is turned on so the alpha of the new color shows.
                        material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
                        geometry.setMaterial(material);
                    } else if (material.getParam("Color") != null || material.getParam("ColorMap") != null) {
                        material.setColor("Color", color);
                        material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
                        geometry.setMaterial(material);
                    }
                }
            }
        }
    }

    /**
     * Recolors one geometry of the model; geometries missing from the model's material map are
     * ignored. With isRestoreValue the change persists, because the stored material is edited
     * directly or replaced, and later resets and recolors start from it. Without that flag a clone
     * is edited and the stored material stays as it was.
     */
    public static void setGeometryColor (ModelNode modelNode, Geometry geometry, ColorRGBA color, boolean isRestoreValue) {
        if (modelNode.getMaterialHashMap() != null && modelNode.getMaterialHashMap().containsKey(geometry)) {
            // A fully transparent color swaps in a new Unshaded material holding only that color,
            // with alpha blending, so the old material's textures are no longer on the geometry.
            if (color.a == 0f) {
                Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
                material.setColor("Color", color);
                material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
                geometry.setMaterial(material);
                if (isRestoreValue) {
                    modelNode.getMaterialHashMap().put(geometry, material);
                }
            } else {
                Material material;
                if (isRestoreValue) {
                    material = modelNode.getMaterialHashMap().get(geometry);
                } else {
                    material = modelNode.getMaterialHashMap().get(geometry).clone();
                }
                // Materials with Color or ColorMap only get their Color set; bucket and blend mode
                // are left unchanged.
                if (material.getParam("Color") != null || material.getParam("ColorMap") != null) {
                    material.setColor("Color", color);
                    geometry.setMaterial(material);
                } else if (material.getParam("Diffuse") != null || material.getParam("DiffuseMap") != null) {
                    material.setColor("Diffuse", color);
                    material.setColor("Specular", color);
                    material.setColor("Ambient", color);
                    material.setBoolean("UseMaterialColors", true);
                    geometry.setQueueBucket(RenderQueue.Bucket.Transparent);
                    float gearValueDiffuseR, gearValueDiffuseG, gearValueDiffuseB, gearValueDiffuseA;
                    String diffuse = material.getParam("Diffuse").getValueAsString();
                    String specular = material.getParam("Specular").getValueAsString();
                    String ambient = material.getParam("Ambient").getValueAsString();
                    String[] diffuseArray = diffuse.split(" ");
                    String[] specularArray = specular.split(" ");
                    String[] ambientArray = ambient.split(" ");
                    gearValueDiffuseR = color.r - Float.parseFloat(diffuseArray[0]);
                    gearValueDiffuseG = color.g - Float.parseFloat(diffuseArray[1]);
                    gearValueDiffuseB = color.b - Float.parseFloat(diffuseArray[2]);
                    gearValueDiffuseA = color.a - Float.parseFloat(diffuseArray[3]);
                    // RGB值調整（校正）
                    ColorRGBA specularColor = new ColorRGBA(
                        Math.min(1, Math.max(0, Float.parseFloat(specularArray[0]) + gearValueDiffuseR)),
                        Math.min(1, Math.max(0, Float.parseFloat(specularArray[1]) + gearValueDiffuseG)),
                        Math.min(1, Math.max(0, Float.parseFloat(specularArray[2]) + gearValueDiffuseB)),
                        Math.min(1, Math.max(0, Float.parseFloat(specularArray[3]) + gearValueDiffuseA))
                    );
                    ColorRGBA ambientColor = new ColorRGBA(
                        Math.min(1, Math.max(0, Float.parseFloat(ambientArray[0]) + gearValueDiffuseR)),
                        Math.min(1, Math.max(0, Float.parseFloat(ambientArray[1]) + gearValueDiffuseG)),
                        Math.min(1, Math.max(0, Float.parseFloat(ambientArray[2]) + gearValueDiffuseB)),
                        Math.min(1, Math.max(0, Float.parseFloat(ambientArray[3]) + gearValueDiffuseA))
                    );
                    material.setBoolean("UseMaterialColors", true);
                    material.setColor("Diffuse", color);
                    material.setColor("Specular", specularColor);
                    material.setColor("Ambient", ambientColor);
                    material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
                    geometry.setMaterial(material);
                }
            }
        }
    }

    /**
     * Puts back the materials stored in materialArray. A group ModelNode ignores the passed map:
     * each child of its inner model is cast to ModelNode and restored from its own material map.
     * Other ModelNodes and plain nodes pass the same map down to all children, and geometries
     * without an entry keep their current material. The stored object itself is assigned, so later
     * direct edits to it reach the geometry.
     */
    public static void resetMaterialOfSpatial(Spatial spatial, HashMap<Geometry,Material> materialArray) {
        if (spatial instanceof ModelNode) {
            ModelNode modelNode = (ModelNode)spatial;
            if (modelNode.getIsGroupNode()) {
                for (int i = 0; i < modelNode.getModel().getChildren().size(); i++) {
                    ModelNode child = (ModelNode)modelNode.getModel().getChild(i);
                    resetMaterialOfSpatial(child, child.getMaterialHashMap());
                }
            } else {
                List<Spatial> children = modelNode.getChildren();
                for (Spatial child : children) {
                    resetMaterialOfSpatial(child, materialArray);
                }
            }
        } else if (spatial instanceof Node) {
            Node node = (Node)spatial;
            List<Spatial> children = node.getChildren();
            for (Spatial child : children) {
                resetMaterialOfSpatial(child, materialArray);
            }
        } else if (spatial instanceof Geometry) {
            Geometry geometry = (Geometry)spatial;
            if (materialArray != null) {
                Material material = materialArray.get(geometry);
                if (material != null) {
                    geometry.setMaterial(material);
                }
            }
        }
    }

    /**
     * Plays a one-shot debris burst at the model's inner model, then removes the model from the
     * world; models with no parent are left untouched. The node's world bound must be a
     * BoundingBox. The emitter stays on GlobalData.supportedNode after the model is gone.
     */
    public static void destroyModel(ModelNode node) {
        Log.e("1", " ");
        if (node.getParent() != null) {
            Log.e("2", " ");
            BoundingBox bb = (BoundingBox)node.getWorldBound();
            ParticleEmitter debris = new ParticleEmitter("Debris", ParticleMesh.Type.Triangle, 5);
            debris.setSelectRandomImage(true);
            debris.setRandomAngle(true);        
            debris.setRotateSpeed(25.132742f);   
            debris.setStartColor(new ColorRGBA(1f, 0.59f, 0.28f, (1.0f)));
            debris.setEndColor(new ColorRGBA(0.5f, 0.5f, 0.5f, 0.5f));
            // Particle size and launch speed scale with two thirds of the summed half-extents.
            // Extents (1, 1, 1) give 2, so particles grow from 2/6 ≈ 0.33 to 2/3 ≈ 0.67 and start
            // upward at 2 × 2 + 1 = 5.
            float worldExtent = (bb.getXExtent() + bb.getYExtent() + bb.getZExtent()) * 2 / 3;
            debris.setStartSize(worldExtent / 6);
            debris.setEndSize(worldExtent / 3);
            // Zero particles per second plus the single emitAllParticles call make the five
            // particles fire once, each drawing a random tile of the 3×3 image.
            debris.setParticlesPerSec(0);
            debris.setGravity(0, 7, 0);
            debris.setLowLife(.6f);
            debris.setHighLife(.9f);
            debris.setInitialVelocity(new Vector3f(0, worldExtent * 2 + 1, 0));
            debris.setVelocityVariation(.60f);
            debris.setImagesX(3);
            debris.setImagesY(3); // 3x3 texture animation
            Log.e("3", " ");
            Material debrisMateral = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Particle.j3md");
            debrisMateral.setTexture("Texture", GlobalData.assetManager.loadTexture("VR/Effects/Explosion/Debris.png"));
            debris.setMaterial(debrisMateral);
            GlobalData.supportedNode.attachChild(debris);
            debris.setLocalTranslation(node.getModel().getWorldTranslation());
            debris.emitAllParticles();
            Log.e("4", " ");
            removeFromWorld(node);
            Log.e("5", " ");
        }
    }
    
    /**
     * ModelNodes are removed through their own remove(), while other nodes are only detached from
     * their parent. Null is ignored.
     */
    public static void removeFromWorld(Node model) {
        if (model != null) {
            if (model instanceof ModelNode) {
                ((ModelNode)model).remove();
            } else {
                model.removeFromParent();
            }
        }
    }

    /**
     * Starts the named animation from time 0 with the given loop mode. The channel is created and
     * the node registered as listener only on the first call, since later calls find the channel
     * already set. A negative speed plays nothing through the channel, whose speed is clamped to
     * 0, and instead adds a ModelReverseAnimation carrying that speed: -1.5 gives channel speed 0
     * and a reverse updater at -1.5. Errors such as an unknown animation name are logged under
     * playAnimation.
     */
    public static void changeAction(ModelNode node, String actionName, boolean isLoop, float speed) {
        try {
            if (node.getAnimControl() != null) {
                if (node.getAnimChannel() == null) {
                    node.setAnimChannel(node.getAnimControl().createChannel());
                    node.getAnimControl().addListener(node);
                }
                node.getAnimControl().setEnabled(true);
                if (node.getAnimControl() != null) {
                    node.getAnimChannel().setAnim(actionName);
                    node.getAnimChannel().setSpeed(Math.max(0, speed));
                    if (isLoop) {
                        node.getAnimChannel().setLoopMode(LoopMode.Loop);
                    } else {
                        node.getAnimChannel().setLoopMode(LoopMode.DontLoop);
                    }
                }
                node.getAnimChannel().setTime(0);
                if (speed < 0) {
                    ModelReverseAnimation modelReverseAnimation = new ModelReverseAnimation();
                    modelReverseAnimation.setModelNode(node);
                    modelReverseAnimation.setSpeed(speed);
                    node.addRepeatedlyUpdateObject(modelReverseAnimation);
                }
            }
        } catch (Exception ex) {
            LogUtility.errorLog(TAG, "playAnimation", "Exception: " + ex.toString());
        }
    }

    /**
     * Makes a hidden model visible and returns true, or returns false when the model is already
     * visible or its type starts with Component.Hotspot. Physical models go under environmentNode
     * with a mass-0 body, or under normalNode with their weight as mass, and are listed in
     * physicalObjectList. Other models go under nonPhysicalNode and into nonPhysicalObjectList. A
     * body is created only when a physics space exists.
     */
    public static boolean show(ModelNode model) {
        if (!model.getIsVisible() && !(model.getObjectType().startsWith("Component.Hotspot."))) {
            model.setIsVisible(true);
            if (model.getIsPhysicalEnabled()) {
                RigidBodyControl physicsControl = null;
                if (model.getIsEnvironmentObject()) {
                    GlobalData.environmentNode.attachChild(model);
                    if (GlobalData.physicsSpace != null) {
                        physicsControl = new RigidBodyControl(0);
                    }
                } else {
                    GlobalData.normalNode.attachChild(model);
                    if (GlobalData.physicsSpace != null) {
                        physicsControl = new RigidBodyControl(model.getWeight());
                    }
                }
                if (GlobalData.physicsSpace != null) {
                    model.addControl(physicsControl);
                    GlobalData.physicsSpace.add(physicsControl);
                    GlobalData.physicsRigidBodylMap.put(model, physicsControl);
                }
                GlobalData.physicalObjectList.add(model);
            } else {
                GlobalData.nonPhysicalObjectList.add(model);
                GlobalData.nonPhysicalNode.attachChild(model);
            }
            // The new parent is recorded as the model's parent node, which removeFromHandset uses
            // to put the model back after releasing it.
            model.setParentNode(model.getParent());
            // Shadows are switched on for the whole inner model, and the model leaves the
            // invisible list, mirroring what hide adds.
            ModelUtility.setShadowMode(model, RenderQueue.ShadowMode.CastAndReceive);
            if (GlobalData.invisibleObjectList.contains(model) == true) {
                GlobalData.invisibleObjectList.remove(model);
            }
            return true;
        }
        return false;
    }

    /**
     * Reverses show: the model is marked invisible, detached, stripped of its physics body, added
     * to invisibleObjectList and taken out of both visible lists. Models already hidden are left
     * alone. A combine-all group is hidden as one unit, while other groups hide each member from
     * groupObjectList, recursing into nested groups.
     */
    public static void hide(ModelNode model) {
        if (model instanceof GroupNode) {
            GroupNode groupNode = (GroupNode)model;
            if (groupNode.getIsCombineAll()) {
                if (groupNode.getIsVisible()) {
                    groupNode.setIsVisible(false);
                    groupNode.removeFromParent();
                    ModelUtility.removeModelPhysics(groupNode);
                    if (GlobalData.invisibleObjectList.contains(groupNode) == false) {
                        GlobalData.invisibleObjectList.add(groupNode);
                    }
                    if (GlobalData.physicalObjectList.contains(groupNode) == true) {
                        GlobalData.physicalObjectList.remove(groupNode);
                    }
                    if (GlobalData.nonPhysicalObjectList.contains(groupNode) == true) {
                        GlobalData.nonPhysicalObjectList.remove(groupNode);
                    }
                }
            } else {
                List<ModelNode> modelList = GlobalData.groupObjectList.get(groupNode);
                for (ModelNode groupModel : modelList) {
                    ModelUtility.hide(groupModel);
                }
            }
            // The group itself is flagged invisible in both cases, so a later show treats it as
            // hidden.
            groupNode.setIsVisible(false);
        } else {
            if (model.getIsVisible()) {
                model.setIsVisible(false);
                model.removeFromParent();
                ModelUtility.removeModelPhysics(model);
                if (GlobalData.invisibleObjectList.contains(model) == false) {
                    GlobalData.invisibleObjectList.add(model);
                }
                if (GlobalData.physicalObjectList.contains(model) == true) {
                    GlobalData.physicalObjectList.remove(model);
                }
                if (GlobalData.nonPhysicalObjectList.contains(model) == true) {
                    GlobalData.nonPhysicalObjectList.remove(model);
                }
            }
        }
    }

    /**
     * A group is touchable when any child of its inner model is. A model whose type starts with
     * Component.Hotspot always is. Any other ModelNode must hang under the root or GUI node, lie
     * outside the terrain and sky subtrees, and be neither a background object nor a group node.
     * Spatials that are not ModelNodes are never touchable.
     */
    public static boolean isTouchable(Spatial model) {
        if (model instanceof GroupNode) {
            GroupNode groupNode = (GroupNode)model;
            List<Spatial> children = groupNode.getModel().getChildren();
            for (Spatial child : children) {
                if (isTouchable(child) == true) {
                    return true;
                }
            }
            return false;
        } else {
            if (model instanceof ModelNode) {
                ModelNode modelNode = (ModelNode)model;
                if (modelNode.getObjectType().startsWith("Component.Hotspot")) {
                    return true;
                } else {
                    if (isModelVisible(modelNode) == true && isTerrainModel(modelNode) == false && ModelUtility.isSkyModel(modelNode) == false && modelNode.getIsBackgroundObject() == false && modelNode.getIsGroupNode() == false) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Visible here means attached: the node is the root or GUI node, or has one of them among its
     * ancestors. Null gives false. The walk stops after 21 ancestors, so a node nested deeper than
     * that is reported as not visible.
     */
    public static boolean isModelVisible(Node model) {
        boolean visible = false;
        if (model == null) {

        } else if (model.equals(GlobalData.rootNode)) {
            visible = true;
        } else if (model.equals(GlobalData.guiNode)) {
            visible = true;
        } else {
            int depth = 0;
            while(model.getParent() != null) {
                model = model.getParent();
                if (model.equals(GlobalData.rootNode)) {
                    visible = true;
                    break;
                } else if (model.equals(GlobalData.guiNode)) {
                    visible = true;
                    break;
                }
                depth = depth + 1;
                if (depth > 20) {
                    break;
                }
            }
        }
        return visible;
    }

    /**
     * Same bounded ancestor walk as isModelVisible, looking for GlobalData.terrainNode. It returns
     * true for the terrain node itself and for anything within 21 levels below it.
     */
    public static boolean isTerrainModel(Node model) {
        boolean terrain = false;
        if (model == null) {

        } else if (model.equals(GlobalData.terrainNode)) {
            terrain = true;
        } else {
            int depth = 0;
            while(model.getParent() != null) {
                model = model.getParent();
                if (model.equals(GlobalData.terrainNode)) {
                    terrain = true;
                    break;
                }
                depth = depth + 1;
                if (depth > 20) {
                    break;
                }
            }
        }
        return terrain;
    }

    /**
     * Same bounded walk, looking for GlobalData.skyNode and returning as soon as it is found.
     */
    public static boolean isSkyModel(Node model) {
        if (model == null) {
            return false;
        } else if (model.equals(GlobalData.skyNode)) {
            return true;
        } else {
            int depth = 0;
            while(model.getParent() != null) {
                model = model.getParent();
                if (model.equals(GlobalData.skyNode)) {
                    return true;
                }
                depth = depth + 1;
                if (depth > 20) {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Removes every moving updater, with no class excluded.
     */
    public static void stopMovingBehavior(ModelNode currentModel) {
        stopMovingBehavior(currentModel, null);
    }

    /**
     * Removes WalkWithVector and SurroundLocation updaters from the model's repeatedly-update
     * list. excludeClassName is compared with Class.getName(), so passing
     * SurroundLocation.class.getName() keeps orbiting and stops only walking. Combined groups are
     * left alone, an uncombined combine-all group clears its own list, and other groups clear each
     * member's list.
     */
    public static void stopMovingBehavior(ModelNode currentModel, String excludeClassName) {
        if (currentModel instanceof GroupNode) {
            GroupNode groupNode = (GroupNode)currentModel;
            if (groupNode.getIsCombineAll()) {
                if (groupNode.getIsCombined()) {
                    
                } else {
                    if (groupNode.getRepeatedlyUpdateList() != null) {
                        for (RepeatedlyUpdateBasedObject updateClass : groupNode.getRepeatedlyUpdateList()) {
                            if (updateClass instanceof WalkWithVector) {
                                if (excludeClassName == null || !excludeClassName.equals(WalkWithVector.class.getName())) {
                                    groupNode.removeRepeatedlyUpdateObject(updateClass);
                                }
                            }
                            if (updateClass instanceof SurroundLocation) {
                                if (excludeClassName == null || !excludeClassName.equals(SurroundLocation.class.getName())) {
                                    groupNode.removeRepeatedlyUpdateObject(updateClass);
                                }
                            }
                        }
                    }
                }
            } else {
                List<ModelNode> modelList = GlobalData.groupObjectList.get(groupNode);
                for (ModelNode groupModel : modelList) {
                    if (groupModel.getRepeatedlyUpdateList() != null) {
                        for (RepeatedlyUpdateBasedObject updateClass : groupModel.getRepeatedlyUpdateList()) {
                            if (updateClass instanceof WalkWithVector) {
                                if (excludeClassName == null || !excludeClassName.equals(WalkWithVector.class.getName())) {
                                    groupModel.removeRepeatedlyUpdateObject(updateClass);
                                }
                            }
                            if (updateClass instanceof SurroundLocation) {
                                if (excludeClassName == null || !excludeClassName.equals(SurroundLocation.class.getName())) {
                                    groupModel.removeRepeatedlyUpdateObject(updateClass);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            for (RepeatedlyUpdateBasedObject updateClass : currentModel.getRepeatedlyUpdateList()) {
                if (updateClass instanceof WalkWithVector) {
                    if (excludeClassName == null || !excludeClassName.equals(WalkWithVector.class.getName())) {
                        currentModel.removeRepeatedlyUpdateObject(updateClass);
                    }
                }
                if (updateClass instanceof SurroundLocation) {
                    if (excludeClassName == null || !excludeClassName.equals(SurroundLocation.class.getName())) {
                        currentModel.removeRepeatedlyUpdateObject(updateClass);
                    }
                }
            }
        }
    }

    /**
     * Takes down the model's six-degree-of-freedom joint. The joint and then its body A leave the
     * physics space, the holder node is detached, the joint is destroyed and cleared from the
     * model, and resetModelCollisionBody gives the model a fresh body. Nothing happens without a
     * physics space or a joint.
     */
    public static void removeSwing(ModelNode model) {
        if (GlobalData.physicsSpace != null) {
            if (model.getSixDofJoint() != null) {
                GlobalData.physicsSpace.remove(model.getSixDofJoint());
                GlobalData.physicsSpace.remove(model.getSixDofJoint().getBodyA());
                model.getSixDofJoint().getHolderNode().removeFromParent();
                model.getSixDofJoint().destroy();
                model.setSixDofJoint(null);
                ModelUtility.resetModelCollisionBody(model);
            }
        }
    }

    /**
     * Removes every ModelRotation updater, with no class excluded.
     */
    public static void stopRotateBehavior (ModelNode currentModel) {
        stopRotateBehavior(currentModel, null);
    }

    /**
     * Same group handling as stopMovingBehavior, but only for ModelRotation updaters. An
     * excludeClassName equal to ModelRotation.class.getName() leaves them all in place, so the
     * call changes nothing.
     */
    public static void stopRotateBehavior (ModelNode currentModel, String excludeClassName) {
        if (currentModel instanceof GroupNode) {
            GroupNode groupNode = (GroupNode)currentModel;
            if (groupNode.getIsCombineAll()) {
                if (groupNode.getIsCombined()) {
                    
                } else {
                    if (groupNode.getRepeatedlyUpdateList() != null) {
                        for (RepeatedlyUpdateBasedObject updateClass : groupNode.getRepeatedlyUpdateList()) {
                            if (updateClass instanceof ModelRotation) {
                                if (excludeClassName == null || !excludeClassName.equals(ModelRotation.class.getName())) {
                                    groupNode.removeRepeatedlyUpdateObject(updateClass);
                                }
                            }
                        }
                    }
                }
            } else {
                List<ModelNode> modelList = GlobalData.groupObjectList.get(groupNode);
                for (ModelNode groupModel : modelList) {
                    if (groupModel.getRepeatedlyUpdateList() != null) {
                        for (RepeatedlyUpdateBasedObject updateClass : groupModel.getRepeatedlyUpdateList()) {
                            if (updateClass instanceof ModelRotation) {
                                if (excludeClassName == null || !excludeClassName.equals(ModelRotation.class.getName())) {
                                    groupModel.removeRepeatedlyUpdateObject(updateClass);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            for (RepeatedlyUpdateBasedObject updateClass : currentModel.getRepeatedlyUpdateList()) {
                if (updateClass instanceof ModelRotation) {
                    if (excludeClassName == null || !excludeClassName.equals(ModelRotation.class.getName())) {
                        currentModel.removeRepeatedlyUpdateObject(updateClass);
                    }
                }
            }
        }
    }

    /**
     * Removes every ModelScale updater, with no class excluded.
     */
    public static void stopScaleBehavior (ModelNode currentModel) {
        stopScaleBehavior(currentModel, null);
    }

    /**
     * Same group handling as stopMovingBehavior, limited to ModelScale updaters.
     */
    public static void stopScaleBehavior (ModelNode currentModel, String excludeClassName) {
        if (currentModel instanceof GroupNode) {
            GroupNode groupNode = (GroupNode)currentModel;
            if (groupNode.getIsCombineAll()) {
                if (groupNode.getIsCombined()) {
                    
                } else {
                    if (groupNode.getRepeatedlyUpdateList() != null) {
                        for (RepeatedlyUpdateBasedObject updateClass : groupNode.getRepeatedlyUpdateList()) {
                            if (updateClass instanceof ModelScale) {
                                if (excludeClassName == null || !excludeClassName.equals(ModelScale.class.getName())) {
                                    groupNode.removeRepeatedlyUpdateObject(updateClass);
                                }
                            }
                        }
                    }
                }
            } else {
                List<ModelNode> modelList = GlobalData.groupObjectList.get(groupNode);
                for (ModelNode groupModel : modelList) {
                    if (groupModel.getRepeatedlyUpdateList() != null) {
                        for (RepeatedlyUpdateBasedObject updateClass : groupModel.getRepeatedlyUpdateList()) {
                            if (updateClass instanceof ModelScale) {
                                if (excludeClassName == null || !excludeClassName.equals(ModelScale.class.getName())) {
                                    groupModel.removeRepeatedlyUpdateObject(updateClass);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            for (RepeatedlyUpdateBasedObject updateClass : currentModel.getRepeatedlyUpdateList()) {
                if (updateClass instanceof ModelScale) {
                    if (excludeClassName == null || !excludeClassName.equals(ModelScale.class.getName())) {
                        currentModel.removeRepeatedlyUpdateObject(updateClass);
                    }
                }
            }
        }
    }

    /**
     * Stops moving, rotating and scaling with no exclusions. Other updater kinds on the model,
     * such as ModelReverseAnimation or WoreObject, remain.
     */
    public static void resetState(ModelNode model) {
        ModelUtility.stopMovingBehavior(model);
        ModelUtility.stopRotateBehavior(model);
        ModelUtility.stopScaleBehavior(model);
    }

    /**
     * For a ModelNode only the inner model subtree is changed, and the outer node keeps its own
     * mode. A Node is set along with every descendant.
     */
    public static void setShadowMode(Spatial model, RenderQueue.ShadowMode shadowMode) {
        if (model instanceof ModelNode) {
            setShadowMode(((ModelNode)model).getModel(), shadowMode);
        } else if (model instanceof Node) {
            Node node = (Node)model;
            node.setShadowMode(shadowMode);
            List<Spatial> children = node.getChildren();
            for (Spatial child : children) {
                setShadowMode(child, shadowMode);
            }
        } else if (model instanceof Geometry) {
            ((Geometry)model).setShadowMode(shadowMode);
        }
    }

    /**
     * Releases a model held or worn by the handset and puts it back under its recorded parent
     * node. Models that are neither the taken nor the worn object are ignored. Releasing the worn
     * object also resets the scale of handsetModelNode[1]'s model child and collision area to 1.
     */
    static public void removeFromHandset(ModelNode model) {
        boolean isRemoved = false;
        if (model.equals(GlobalData.handsetTakedObject)) {
            GlobalData.handsetTakedObject = null;
            isRemoved = true;
        } else if (model.equals(GlobalData.handsetWoreObject)) {
            GlobalData.handsetWoreObject = null;
            GlobalData.handsetModelNode[1].getModel().getChild("model").setLocalScale(1);
            GlobalData.handsetModelNode[1].getCollisionAreaNode().setLocalScale(1);
            isRemoved = true;
        }
        if (isRemoved) {
            // Position and world rotation are saved before detaching, since after detaching the
            // model's world values no longer describe where it was.
            Vector3f oldPosition = model.getLocation().clone();
            Quaternion oldRotation = model.getModel().getWorldRotation().clone();
            model.removeFromParent();
            if (model.getParentNode() != null) {
                model.getParentNode().attachChild(model);
                // The new local position is the saved one minus the parent's world translation: a
                // model at (3, 1, 2) under a parent at (1, 0, 0) gets (2, 1, 2). Only the
                // translation is subtracted. The local rotation is the inverse of the parent's
                // world rotation times the saved one, and a ModelNode parent uses its inner
                // model's rotation.
                model.setLocation(oldPosition.subtract(model.getParentNode().getWorldTranslation()));
                if (model.getParentNode() instanceof ModelNode) {
                    model.setRotation(((ModelNode)model.getParentNode()).getModel().getWorldRotation().inverse().mult(oldRotation));
                } else {
                    model.setRotation(model.getParentNode().getWorldRotation().inverse().mult(oldRotation));
                }
            }
            if (model.getIsPhysicalEnabled()) {
                ModelUtility.resetModelCollisionBody(model);
            }
            // handsetModelNode[1]'s rotation becomes its group node's local rotation times its
            // current rotation, and the group node's rotation is then reset to identity.
            if (GlobalData.handsetModelNode != null) {
                GlobalData.handsetModelNode[1].setRotation(GlobalData.handsetModelNode[1].getGroupNode().getLocalRotation().mult(GlobalData.handsetModelNode[1].getRotation()));
                GlobalData.handsetModelNode[1].getGroupNode().setLocalRotation(new Quaternion(0, 0, 0, 1));
            }
        }
    }

    /**
     * With a controller, wearing is delegated to ActionWearOnHand. Without one, any previously
     * worn object is released first, so only one object is worn at a time; the model then becomes
     * the worn object and receives a new WoreObject updater.
     */
    public static void wearOn(ModelNode model) {
        if (GlobalData.hasController) {
            ActionWearOnHand.act(null, model);
        } else {
            if (GlobalData.handsetWoreObject != null) {
                ModelUtility.removeFromHandset(GlobalData.handsetWoreObject);
            }
            GlobalData.handsetWoreObject = model;
            WoreObject woreObject = new WoreObject();
            GlobalData.handsetWoreObject.addRepeatedlyUpdateObject(woreObject);
        }
    }
    
    /**
     * Sets the hardware-skinning preference to false on the first SkeletonControl met along each
     * branch, without descending below a spatial that has one. A spatial with no control is
     * treated as a Node. A Geometry child without a control fails that cast inside the parent's
     * try and is skipped, while a direct call on such a geometry throws to the caller.
     */
    public static void setSkeletonHardwareSkinning(Spatial spatial) {
        if (spatial.getControl(SkeletonControl.class) != null) {
            spatial.getControl(SkeletonControl.class).setHardwareSkinningPreferred(false);
        } else {
            List<Spatial> children = ((Node)spatial).getChildren();
            for (Spatial child : children) {
                try {
                    ModelUtility.setSkeletonHardwareSkinning(child);
                } catch (Exception ex) {
                    
                }
            }
        }
    }

    /**
     * Only the object currently worn on the handset is reported as using mesh collision; any other
     * node gives false.
     */
    static public boolean checkIfNodeIsUseMeshCollide(Node node) {
        boolean isUseMeshCollide = false;
        if (node.equals(GlobalData.handsetWoreObject)) {
            isUseMeshCollide = true;
        }
        return isUseMeshCollide;
    }

    /**
     * Linear search of GlobalData.objectList. It returns the first model whose identifier equals
     * objectID, or null when none matches or the list is null.
     */
    static public ModelNode getModelNodeByID(String objectID) {
        ModelNode target = null;
        if (GlobalData.objectList != null) {
            for (ModelNode model : GlobalData.objectList) {
                if (model.getIdentifier().equals(objectID)) {
                    target = model;
                    break;
                }
            }
        }
        return target;
    }

}
