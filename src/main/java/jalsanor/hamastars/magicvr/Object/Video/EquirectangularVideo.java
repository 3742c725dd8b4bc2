package jalsanor.hamastars.magicvr.Object.Video;

import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Sphere;

import java.io.File;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

/**
 * A 360 degree (equirectangular) video on the inside of a sphere: the scene's video sky
 * (constructor with the file path) or a panorama video object (Component.Panorama.Video).
 */
public class EquirectangularVideo extends ModelNode implements VideoTexture.Listener {
    private static final float SKY_RADIUS = 500f;
    private VideoTexture videoTexture;

    /** Video sky of a scene. */
    public EquirectangularVideo(String absoluteFilePath) {
        super(new Node("model"));
        createSphere(absoluteFilePath, SKY_RADIUS);
        setName("EquirectangularVideoSky");
        setQueueBucket(RenderQueue.Bucket.Sky);
        setCullHint(Spatial.CullHint.Never);
    }

    /** Panorama video object; its size comes from the object's scale. */
    public EquirectangularVideo(MaterialObject materialObject) {
        super(new Node("model"));
        String path = materialObject.getPanoramaFilePath();
        if (path == null || path.equals("")) {
            path = materialObject.getResourceObject().getFilePath();
        }
        createSphere(GlobalData.projectPath + File.separator + path.replace("/", File.separator), 1f);
    }

    private void createSphere(String filePath, float radius) {
        videoTexture = new VideoTexture(filePath);
        videoTexture.setListener(this);
        // Seen from inside: the sphere's inner faces carry the picture.
        Sphere sphere = new Sphere(32, 64, radius, false, true);
        sphere.setTextureMode(Sphere.TextureMode.Projected);
        Geometry geometry = new Geometry("videoSphere", sphere);
        Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        material.setTexture("ColorMap", videoTexture.getTexture());
        material.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);
        geometry.setMaterial(material);
        // The sphere's poles lie on Z; turn them onto Y so the horizon is level.
        geometry.setLocalRotation(new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_X));
        Node model = (Node) getModel().getChild("model");
        (model != null ? model : getModel()).attachChild(geometry);
    }

    public boolean getIsPlaying() {
        return videoTexture != null && videoTexture.getIsPlaying();
    }

    public void play(boolean isLoop, int volume) {
        if (videoTexture != null) {
            videoTexture.play(isLoop, volume);
        }
    }

    public void pause() {
        if (videoTexture != null) {
            videoTexture.pause();
        }
    }

    public void stop() {
        if (videoTexture != null) {
            videoTexture.stop();
        }
    }

    public void release() {
        if (videoTexture != null) {
            videoTexture.release();
            videoTexture = null;
        }
    }

    @Override
    public void remove() {
        release();
        super.remove();
    }

    @Override
    public void onVideoStart() {
        TriggerEventBased.checkTriggerWithNode("Event.Trigger.File.VideoStart", this);
    }

    @Override
    public void onVideoFinish() {
        TriggerEventBased.checkTriggerWithNode("Event.Trigger.File.VideoFinish", this);
    }
}
