/*
 * A pressable button node. click pushes it along its facing direction and flattens it, plays an
 * optional sound, and starts a background thread that restores it after 200 ms by enqueuing the
 * restore on the jMonkey app thread. isPressed blocks new clicks while the button is down. The
 * original scale and location are saved before the press so the release can put them back exactly.
 */
package jalsanor.hamastars.magicvr.Object.Touch;

import android.media.MediaPlayer;

import com.jme3.bounding.BoundingBox;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.io.File;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * 按鍵的node
 */
public class ButtonNode extends ModelNode {
    private static final String TAG = "ButtonNode";
    /**
     * Self reference through which the nested Runnables reach this node.
     */
    private ButtonNode buttonNode = null;
    private Vector3f originalScale = null;
    private Vector3f originalLocation = null;
    private boolean isPressed = false;
    private String triggeredSoundFilePath = "";

    public ButtonNode(Node node, String triggeredSoundFilePath) {
        super(node);
        buttonNode = this;
        // Every occurrence of the project path is removed so setIsPressed can rebuild the full
        // path under GlobalData.projectPath.
        this.triggeredSoundFilePath = triggeredSoundFilePath.replace(GlobalData.projectPath, "");
    }

    public void setOriginalScale(Vector3f originalScale) {
        // Cloned so later edits to the node's own vector do not change the saved value.
        this.originalScale = originalScale.clone();
    }
    public Vector3f getOriginalScale() {
        return originalScale;
    }
    public void setOriginalLocation(Vector3f originalLocation) {
        this.originalLocation = originalLocation.clone();
    }
    public Vector3f getOriginalLocation() {
        return originalLocation;
    }

    public void setIsPressed(boolean isClick) {
        this.isPressed = isClick;
        // Only a press with a non-empty sound path plays audio; a release just clears the flag.
        if(isClick && !triggeredSoundFilePath.equals("")) {
            try {
                File soundFile = new File(GlobalData.projectPath + File.separator + triggeredSoundFilePath);
                if(soundFile.exists()) {
                    // Each press gets its own player, released in its completion callback, so
                    // overlapping presses can sound together; a missing file is skipped without
                    // logging.
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(GlobalData.projectPath + File.separator + triggeredSoundFilePath);
                    mediaPlayer.setVolume(2F, 2F);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer createdSound) {
                            createdSound.release();
                        }
                    });
                }
            } catch (Exception e) {
                LogUtility.errorLog(TAG, "onTouched", "Exception: " + e.toString());
            }
        }
    }
    public boolean getIsPressed() {
        return isPressed;
    }

    public void click(){
        // Ignored while the button is already down or the node is inactive.
        if(!getIsPressed() && isActive) {
            // Saved before anything moves, since the release restores exactly these values.
            setOriginalScale(getScale());
            setIsPressed(true);
            setOriginalLocation(getLocation());
            // Local +Z rotated into world space gives the push direction.
            Vector3f goVec = getRotation().mult(new Vector3f(0,0,1)).normalize();
            BoundingBox nodeBox = (BoundingBox) getWorldBound();
            // Push depth scales with the world bound's Z half-extent: an extent of 0.5 moves the
            // button about 0.1.
            float dis = 0.19999999f * nodeBox.getZExtent();
            setLocation(getLocation().add(goVec.mult(dis)));
            // Depth is squashed to 0.8 of the saved scale while X and Y keep theirs.
            setScale(getOriginalScale().mult(new Vector3f(1f, 1f, 0.8f)));

            // Release the button after a short delay
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interruption is ignored and the release still happens.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {

                    }
                    // The restore is enqueued onto the app's update thread rather than changing
                    // the scene from this background thread.
                    GlobalData.jmonkeyApp.enqueue(new Runnable() {
                        public void run() {
                            // Restores only if still pressed, so the same press is never undone
                            // twice.
                            if (buttonNode.getIsPressed()) {
                                buttonNode.setIsPressed(false);

                                buttonNode.setLocation(buttonNode.getOriginalLocation());
                                buttonNode.setScale(buttonNode.getOriginalScale());
                            }

                        }
                    });
                }
            });
            thread.start();
        }
    }

}
