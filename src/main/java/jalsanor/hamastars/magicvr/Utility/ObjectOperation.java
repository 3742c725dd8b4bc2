/*
 * Saves and restores the materials of a jME scene graph. getMaterialArrayOfSpatial walks the tree
 * depth first and records a clone of each geometry's material, keyed by that geometry.
 * resetMaterialOfSpatial walks the same tree and puts the saved materials back.
 */
package jalsanor.hamastars.magicvr.Utility;

import com.jme3.material.Material;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.HashMap;

import jalsanor.hamastars.magicvr.Object.ModelNode;

public class ObjectOperation {
    public static void getMaterialArrayOfSpatial(Spatial currentSpatial,HashMap<Geometry,Material> geoMatArray){
        if(currentSpatial instanceof Node){
            for(Spatial spatial : ((Node) currentSpatial).getChildren()){
                getMaterialArrayOfSpatial(spatial, geoMatArray);
            }
        }else if(currentSpatial instanceof Geometry){
            Geometry geometry = (Geometry) currentSpatial;
            geoMatArray.put(geometry,geometry.getMaterial().clone());
        }
    }

    public static void resetMaterialOfSpatial(Spatial currentSpatial,HashMap<Geometry,Material> geoMatArray){
        if(currentSpatial instanceof ModelNode){
            ModelNode modelNode = (ModelNode) currentSpatial;
            // A group ModelNode ignores the map it was given. Each child is cast to ModelNode and
            // restored from its own getMaterialHashMap(), and the plain walk below is skipped.
            if(modelNode.getIsGroupNode()){
                for(int i = 0;i<modelNode.getModel().getChildren().size();i++){
                    ModelNode childModel = (ModelNode)modelNode.getModel().getChild(i);
                    resetMaterialOfSpatial(childModel,childModel.getMaterialHashMap());
                }
                return;
            }
        }
        if(currentSpatial instanceof Node){
            for(Spatial spatial : ((Node) currentSpatial).getChildren()){
                resetMaterialOfSpatial(spatial, geoMatArray);
            }
        }else if(currentSpatial instanceof Geometry){
            Geometry geometry = (Geometry) currentSpatial;
            Material material = geoMatArray.get(geometry);
            // Geometries with no saved entry keep their current material.
            if(null != material) geometry.setMaterial(material);
        }
    }
}
