/*
 * Wraps a loaded character model, records each geometry's default material, then recolours the
 * body parts named Hair, Skin, Clothes, Pants and Shoes from the colour strings in the material
 * object.
 */
package jalsanor.hamastars.magicvr.Object;

import com.jme3.material.Material;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;

import java.util.HashMap;

import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class CustomCharNode extends ModelNode {
    public CustomCharNode(Node model, MaterialObject materialObj) {
        super(model);

        // setting default material
        final HashMap<Geometry, Material> geoMatMap = new HashMap<>();
        ModelUtility.getMaterialArrayOfSpatial(modelNode.getFilePath(), modelNode, geoMatMap,
                true, null);
        setMaterialHashMap(geoMatMap);

        // Any exception ends the whole loop silently, so a bad colour string leaves every geometry
        // not yet visited at its default. HashMap iteration order decides which geometries those
        // are.
        try {
            if (materialObj != null) {

                // Geometries are matched by exact, case-sensitive name. An empty colour string
                // keeps that part's default material, and other names are left untouched.
                for (Geometry geo:geoMatMap.keySet()) {
                    if (geo.getName().equals("Hair") && !materialObj.getHairColor().equals("")) {
                        ModelUtility.setGeometryColor(this, geo,
                                Utility.stringToColor(materialObj.getHairColor()), true);
                    } else if (geo.getName().equals("Skin") && !materialObj.getSkinColor().equals("")) {
                        ModelUtility.setGeometryColor(this, geo,
                                Utility.stringToColor(materialObj.getSkinColor()), true);
                    } else if (geo.getName().equals("Clothes") && !materialObj.getClothesColor().equals("")) {
                        ModelUtility.setGeometryColor(this, geo,
                                Utility.stringToColor(materialObj.getClothesColor()), true);
                    } else if (geo.getName().equals("Pants") && !materialObj.getPantsColor().equals("")) {
                        ModelUtility.setGeometryColor(this, geo,
                                Utility.stringToColor(materialObj.getPantsColor()), true);
                    } else if (geo.getName().equals("Shoes") && !materialObj.getShoesColor().equals("")) {
                        ModelUtility.setGeometryColor(this, geo,
                                Utility.stringToColor(materialObj.getShoesColor()), true);
                    }
                }
            }
        } catch (Exception e) {}
    }
}
