package jalsanor.hamastars.magicvr.Object.Video;

import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;

import java.io.File;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

/**
 * A video screen: a flat picture (1 unit wide, the video's aspect) showing a video file of the
 * project. makeVideo builds the screen once the scene is loaded; play / pause / stop come from
 * the File.*Video actions and fire the File.VideoStart / VideoFinish triggers.
 */
public class VideoNode extends ModelNode implements VideoTexture.Listener {
    private static final String TAG = "VideoNode";
    private final String videoFilePath;
    private VideoTexture videoTexture = null;

    public VideoNode(MaterialObject materialObject) {
        super(new Node("model"));
        videoFilePath = GlobalData.projectPath + File.separator
                + materialObject.getResourceObject().getFilePath().replace("/", File.separator);
    }

    /** Builds the screen with the video's first frame (called on the engine thread). */
    public void makeVideo() {
        if (videoTexture != null) {
            return;
        }
        try {
            videoTexture = new VideoTexture(videoFilePath);
            videoTexture.setListener(this);
            float width = 1f;
            float height = width / videoTexture.getAspectRatio();
            Geometry screen = new Geometry("videoScreen", new Box(width / 2f, height / 2f, 0f));
            Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
            material.setTexture("ColorMap", videoTexture.getTexture());
            material.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);
            screen.setMaterial(material);
            Node model = (Node) getModel().getChild("model");
            if (model == null) {
                model = getModel();
            }
            model.attachChild(screen);
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "makeVideo", "Exception: " + e.toString());
        }
    }

    public void play(boolean isLoop, int volume) {
        makeVideo();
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

    public boolean getIsPlaying() {
        return videoTexture != null && videoTexture.getIsPlaying();
    }

    @Override
    public void remove() {
        if (videoTexture != null) {
            videoTexture.release();
        }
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
