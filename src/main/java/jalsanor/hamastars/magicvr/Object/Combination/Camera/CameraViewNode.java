/*
 * Shows a live picture from an offscreen camera on a flat square panel. The constructor sets up a
 * 512 by 512 camera, a pre-view viewport that renders the scene root into a framebuffer, and a
 * colour texture that is both the framebuffer's output and the panel's texture. Each frame, update
 * waits until resources are loaded and then finds the body object by identifier, once only. While
 * that body is visible, update moves the camera to the body's world position and turns it the way
 * the body's model faces.
 */
package jalsanor.hamastars.magicvr.Object.Combination.Camera;

import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;
import com.jme3.texture.FrameBuffer;
import com.jme3.texture.Image;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;

import jalsanor.hamastars.magicvr.ModelCreation.EnvironmentCreation;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

/**
 * Description
 * camera view object
 */
public class CameraViewNode extends ModelNode {
    // -- Log Tag -- //
    private static final String TAG = "CameraViewNode";

    // -- CameraViewNode's attributes -- //
    // -- body object identifier -- //
    private String targetNodeID = null;
    // -- body object -- //
    private ModelNode targetNode = null;
    // -- has the body object been looked up -- //
    private boolean isObjectBound = false;

    // -- offscreen camera -- //
    private Camera camera = null;
    // -- camera view size -- //
    private final int CAMERA_SIZE[] = {512, 512};
    // -- camera render viewport -- //
    private ViewPort viewPort = null;

    /**
     * CameraViewNode
     * constructor for CameraViewNode
     *
     * @param object material object
     */
    public CameraViewNode(MaterialObject object) {
        // With an empty body ID, targetNodeID stays null, so no identifier matches in update and
        // the camera never moves.
        if (!object.getCameraBodyID().equals("")) {
            targetNodeID = object.getCameraBodyID();
        }

        // Camera
        camera = new Camera(CAMERA_SIZE[0], CAMERA_SIZE[1]);

        // Preview View
        viewPort = GlobalData.renderManager.createPreView("OffscreenView", camera);
        // Colour, depth and stencil are cleared before each offscreen render, so old frames do not
        // show through.
        viewPort.setClearFlags(true, true, true);

        // Offscreen buffer
        FrameBuffer offBuffer = new FrameBuffer(CAMERA_SIZE[0], CAMERA_SIZE[1], 1);

        //setup framebuffer's camera
        camera.setFrustumPerspective(45f, 1f, 0.01f, 1000f);
        camera.setLocation(new Vector3f(0f, 0f, 0f));
        camera.lookAt(new Vector3f(0f, 0f, 0f), Vector3f.UNIT_Y);

        //setup framebuffer's texture
        Texture2D colorTexture = new Texture2D(CAMERA_SIZE[0], CAMERA_SIZE[1],
                Image.Format.RGBA8);
        colorTexture.setMinFilter(Texture.MinFilter.Trilinear);
        colorTexture.setMagFilter(Texture.MagFilter.Bilinear);

        // setup framebuffer to use texture
        offBuffer.setDepthBuffer(Image.Format.Depth);
        // The same texture is set as ColorMap on the panel below, so the panel shows whatever this
        // framebuffer last rendered.
        offBuffer.setColorTexture(colorTexture);

        //set viewport to render to offscreen framebuffer
        viewPort.setOutputFrameBuffer(offBuffer);
        // The whole scene root is rendered from this camera.
        viewPort.attachScene(GlobalData.rootNode);

        // -- create model -- //

        // -- view -- //
        Geometry standardView = new Geometry("geo", new Box(0.5f, 0.5f, 0f));
        // A box with zero z extent and half-extents of 0.5 gives a flat 1 by 1 square.
        Node viewNode = new Node();
        viewNode.setName("view");
        viewNode.attachChild(standardView);
        Material viewMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        viewMaterial.setTexture("ColorMap", colorTexture);
        viewNode.setMaterial(viewMaterial);
        getModel().attachChild(viewNode);

        // update below only does its work when it is called each frame.
        Utility.addModelIntoRequireUpdateObjectList(this);
    }// -- End of CameraViewNode() -- //

    @Override
    public void update(float tpf) {
        super.update(tpf, false);

        if (!isActive) {
            return;
        }

        if (EnvironmentCreation.isResourcesLoaded) {
            // The flag is set before searching, so an ID with no match is not searched again and
            // later-added objects are never bound.
            if (!isObjectBound) {
                isObjectBound = true;
                for (int i = 0; i < GlobalData.objectList.size(); i++) {
                    // The first object with a matching identifier wins.
                    if (GlobalData.objectList.get(i).getIdentifier().equals(targetNodeID)) {
                        targetNode = GlobalData.objectList.get(i);
                        break;
                    }
                }

            }

            if (targetNode != null && ModelUtility.isModelVisible(targetNode)) {
                // targeting
                camera.setLocation(targetNode.getWorldTranslation());
                // The camera looks along the model's local +Z turned into world space, with world
                // Y as up; a body turned 90 degrees about Y makes the camera look along +X.
                camera.lookAtDirection(targetNode.getModel().getWorldRotation().mult(Vector3f.UNIT_Z), Vector3f.UNIT_Y);
            }
        }
    }// -- End of update() -- //
}// -- End of class CameraViewNode -- //
