package jalsanor.hamastars.magicvr.Object;

import com.jme3.material.MatParam;
import com.jme3.material.Material;
import com.jme3.math.Vector2f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;

import java.util.HashMap;

import jalsanor.hamastars.magicvr.Utility.ModelUtility;

/**
 * Description
 * wall object
 */
public class WallNode extends ModelNode {

    // texture will be repeated in unit: times / length unit
    private final float TEXTURE_REPEATED_NUM_FOR_SCALE = 1.0f;

    // original material's texture path
    private String texturePath = "";

    // texture coordinate factor currently applied to the meshes
    private final Vector2f appliedTextureScale = new Vector2f(1f, 1f);
    private boolean hasOwnMeshes = false;

    /**
     * WallNode
     * constructor for WallNode
     *
     * @param shadowNode  object's Node
     */
    public WallNode(Node shadowNode, HashMap<String, Object> importModel) {
        super(shadowNode);

        // Any failure while reading textures is ignored and texturePath stays empty.
        HashMap<Geometry, Material> materialMap = new HashMap<Geometry, Material>();
        // Fills materialMap with every geometry under shadowNode mapped to its material.
        ModelUtility.getMaterialArrayOfSpatial(modelNode.getFilePath(), shadowNode, materialMap, true, null);

        try {
            Geometry key = null;

            for (Object keyObj : materialMap.keySet().toArray()) {
                key = (Geometry) keyObj;

                // Only the first texture found is kept; once texturePath is set the loop stops.
                if (texturePath.equals("")) {
                    for (MatParam param : materialMap.get(key).getParams()) {
                        if (param.getName().equals("DiffuseMap") || param.getName().equals("ColorMap")) {
                            texturePath = param.getValueAsString();
                            // Keeps the text between the first and last double quote of the value
                            // string.
                            texturePath = texturePath.substring(texturePath.indexOf("\"") + 1, texturePath.lastIndexOf("\""));
                            ((Texture2D) param.getValue()).setWrap(Texture.WrapMode.Repeat);
                            // Repeat wrap lets texture coordinates above 1 tile the image instead
                            // of stretching it.
                            break;
                        }
                    }
                } else {
                    // A texture has already been found, so the rest of the geometries are skipped.
                    break;
                }
            }
        } catch (Exception e) {

        }
    }// -- End of WallNode() -- //

    /**
     * setScale
     * override function
     * include set texture scale
     * @param sx x scale
     * @param sy y scale
     * @param sz z scale
     */
    @Override
    public void setScale(float sx, float sy, float sz) {
        super.setScale(sx, sy, sz);
        // Texture scaling follows the model scale so the texture tiles instead of stretching.
        setScaleTextureCoordinates(getModel().getChild("model"));
        hasOwnMeshes = true;
        appliedTextureScale.set(getScale().x * TEXTURE_REPEATED_NUM_FOR_SCALE, getScale().y * TEXTURE_REPEATED_NUM_FOR_SCALE);
    }// -- End of setScale() -- //

    /**
     * setScaleTextureCoordinates
     * set texture scale
     * using Mesh's scaleTextureCoordinates()
     * @param spatial object's node
     */
    private void setScaleTextureCoordinates(Spatial spatial) {
        if (spatial instanceof Node) {
            Node node = (Node) spatial;
            for (int i = 0; i < node.getChildren().size(); i++) {
                setScaleTextureCoordinates(node.getChild(i));
            }
        } else if (spatial instanceof Geometry) {
            Geometry geometry = (Geometry) spatial;
            // Placements of one resource share their meshes, so the first scaling gives this wall
            // its own copy before its coordinates change.
            if (!hasOwnMeshes) geometry.setMesh(geometry.getMesh().deepClone());
            // The factor applied last time is undone first, then the new scale times the repeat
            // count is applied. A zero scale would give an infinite factor.
            geometry.getMesh().scaleTextureCoordinates(new Vector2f(1 / appliedTextureScale.x, 1 / appliedTextureScale.y));
            geometry.getMesh().scaleTextureCoordinates(new Vector2f(getScale().x * TEXTURE_REPEATED_NUM_FOR_SCALE, getScale().y * TEXTURE_REPEATED_NUM_FOR_SCALE));
        }
    }// -- End of setScaleTextureCoordinates() -- //
}// -- End of class WallNode -- //
