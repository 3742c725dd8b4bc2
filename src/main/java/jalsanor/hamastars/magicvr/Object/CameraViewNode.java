/*
 * Shows a live picture from a second camera on a flat square in the scene. The constructor builds
 * a 512×512 offscreen camera whose pre-view renders GlobalData.rootNode into a colour texture,
 * then maps that texture onto a quad under this node's model. On each update after resources are
 * loaded, the object named by the camera body ID is looked up a single time. From then on,
 * whenever that object is visible, the camera moves to it and looks along its forward axis.
 */
package jalsanor.hamastars.magicvr.Object;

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
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class CameraViewNode extends ModelNode {
    private static final String TAG = "CameraViewNode";

    private String targetNodeID = null;
    private ModelNode targetNode = null;
    private boolean isObjectBound = false;
    private Camera camera = null;
    private final int[] CAMERA_SIZE = {512, 512};
    private ViewPort viewPort = null;

    public CameraViewNode(MaterialObject materialObj) {
        super();
        // An empty ID leaves targetNodeID null, so no object matches and the camera keeps the pose
        // set here.
        if (!materialObj.getCameraBodyID().equals("")) {
            targetNodeID = materialObj.getCameraBodyID();
        }

        camera = new Camera(CAMERA_SIZE[0], CAMERA_SIZE[1]);

        // A pre-view renders before the main views, so the texture is filled before the quad
        // showing it is drawn in the same frame. Clearing colour, depth and stencil stops the
        // previous image from showing through.
        viewPort = GlobalData.renderManager.createPreView("OffscreenView", camera);
        viewPort.setClearFlags(true, true, true);

        FrameBuffer offBuffer = new FrameBuffer(CAMERA_SIZE[0], CAMERA_SIZE[1], 1);

        //setting the direction to the camera
        camera.setFrustumPerspective( 45f, 1f,  0.01f, 1000f );
        camera.setLocation( new Vector3f( 0, 0, 0 ) );
        camera.lookAt( new Vector3f( 0, 0, 0 ), Vector3f.UNIT_Y );
        //setting the render image to a texture
        Texture2D colorTexture = new Texture2D(CAMERA_SIZE[0], CAMERA_SIZE[1], Image.Format.RGBA8);
        colorTexture.setMinFilter(Texture.MinFilter.Trilinear);
        colorTexture.setMagFilter(Texture.MagFilter.Bilinear);
        offBuffer.setDepthBuffer( Image.Format.Depth );
        offBuffer.setColorTexture(colorTexture);
        viewPort.setOutputFrameBuffer( offBuffer );

        viewPort.attachScene( GlobalData.rootNode );

        //creating the geometry and attach the material with the render to texture material
        Geometry teapot = new Geometry( "geo",  new Box(0.5f, 0.5f, 0));
        Node screen = new Node();
        screen.setName("view");
        screen.attachChild(teapot);
        //creating the material using Unshaded.j3md for render to texture
        Material debugMat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        debugMat.setTexture("ColorMap", colorTexture);

        screen.setMaterial(debugMat);
        getModel().attachChild(screen);

        Utility.addModelIntoRequireUpdateObjectList(this);
    }

    @Override
    public void update(float tpf) {
        super.update(tpf, false);

        if (EnvironmentCreation.isResourcesLoaded) {

            if (!isObjectBound) {
                // This flag is set before the search, so the lookup is tried only once. An ID that
                // is not in objectList at that moment leaves targetNode null for good.
                isObjectBound = true;

                for (int i = 0; i< GlobalData.objectList.size(); i++) {
                    if (GlobalData.objectList.get(i).getIdentifier().equals(targetNodeID)) {
                        targetNode = GlobalData.objectList.get(i);
                        break;
                    }
                }
            }

            if (targetNode != null) {
                // While the target is hidden, the camera keeps its last pose.
                if (ModelUtility.isModelVisible(targetNode)) {
                    //setting the direction to the camera
                    camera.setLocation(targetNode.getWorldTranslation());
                    // The target's rotation turns +Z into its facing, so an unrotated target makes
                    // the camera look along (0, 0, 1).
                    camera.lookAtDirection(targetNode.getModel().getWorldRotation().mult(Vector3f.UNIT_Z), Vector3f.UNIT_Y);
                }
            }
        }
    }
}
