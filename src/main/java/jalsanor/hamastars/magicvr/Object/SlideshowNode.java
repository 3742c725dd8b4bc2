package jalsanor.hamastars.magicvr.Object;

import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Object.FileObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

/**
 * SlideshowNode
 * slideshow's node
 */
public class SlideshowNode extends ModelNode {

    // image path list
    private List<String> imagePathList = null;
    // picture index show on current
    private int currentPictureIndex = 0;
    // object's geometry
    private Geometry geometry = null;

    /**
     * SlideshowNode
     * constructor for Slideshow
     *
     * @param object Slideshow object
     */
    public SlideshowNode(MaterialObject object) {
        // The file list is optional; when it is null imagePathList stays null and
        // changeToNext/changeToPrevious have nothing to index.
        if (object.getResourceObject().getFileList() != null) {
            imagePathList = new ArrayList<>();
            List<FileObject> fileList = object.getResourceObject().getFileList();
            for (int i = 0; i < fileList.size(); i++) {
                // Backslashes in stored paths are turned into the platform separator so the same
                // list loads on any file system.
                imagePathList.add(fileList.get(i).getPath().replace("\\", File.separator));
            }
        }

        // -- create model -- //
        if (imagePathList != null && imagePathList.size() > 0) {
            // Only the first image is built here; later slides swap the material on this same
            // geometry instead of rebuilding the node.
            Node node = Model.createPicture(imagePathList.get(currentPictureIndex), 1, 1, 0, true, true);
            modelGroup.attachChild(node);
            // changeTexture finds this node by the name "model", so the name must not change.
            node.setName("model");

            try {
                node.center();
            } catch (Exception e) {
            }
        }


        // Runs even with no images; geometry then stays null.
        getGeometry(modelGroup);
    }// -- End of SlideshowNode() -- //

    /**
     * changeToNext
     * change texture to next view slide
     */
    public void changeToNext() {
        // Wraps forward with modulo: with 3 images, index 2 goes to 0.
        currentPictureIndex = (currentPictureIndex + 1) % imagePathList.size();
        changeTexture();
    }// -- End of changeToNext() -- //

    /**
     * changeToPrevious
     * change texture to previous slide
     */
    public void changeToPrevious() {
        // Wraps backward by hand because Java's % can return a negative value: index 0 goes to
        // size - 1.
        currentPictureIndex = ((currentPictureIndex - 1) < 0) ? imagePathList.size() - 1 : currentPictureIndex - 1;
        changeTexture();
    }// -- End of changeToPrevious() -- //

    /**
     * changeTexture
     * change texture during slide show
     */
    private void changeTexture() {
        // Relies on the picture node built in the constructor holding a child named "geo".
        Geometry gm = (Geometry) ((Node) modelGroup.getChild("model")).getChild("geo");
        Material mat = new Material(GlobalData.assetManager, "Common/MatDefs/Light/Lighting.j3md");
        // The project path is registered before loading so image paths resolve relative to it.
        GlobalData.assetManager.registerLocator(GlobalData.projectPath, FileLocator.class);
        mat.setTexture("DiffuseMap", GlobalData.assetManager.loadTexture(new TextureKey(imagePathList.get(currentPictureIndex), true)));
        // Alpha blending keeps transparent parts of the image see-through.
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        gm.setMaterial(mat);
    }// -- End of changeTexture() -- //

    /**
     * getGeometry
     * get object's geometry
     *
     * @param spatial object
     */
    private void getGeometry(Spatial spatial) {
        Node node = (Node) spatial;
        for (Spatial s : node.getChildren()) {
            if (s instanceof Geometry) {
                // -- if spatial is Geometry -- //
                geometry = (Geometry) s;
            } else {
                // -- if spatial is Node, keep search for Geometry -- //
                if (geometry == null) {
                    // Only recurses while nothing is found, but a later direct Geometry child
                    // still overwrites an earlier match.
                    getGeometry(s);
                }
            }
        }
    }// -- End of getGeometry() -- //
}// -- End of class SlideshowNode -- //
