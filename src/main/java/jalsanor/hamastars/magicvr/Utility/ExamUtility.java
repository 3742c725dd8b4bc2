package jalsanor.hamastars.magicvr.Utility;

import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

/**
 * Exam helpers: the correct / wrong feedback picture in the middle of the view.
 */
public class ExamUtility {
    public static final String FEEDBACK_NAME = "ExamFeedbackPicture";

    /**
     * Shows the picture centred on the GUI for the given time (the app button also closes it).
     */
    public static void showImageFeedback(final Node picture, final float width, final float height, final int ms) {
        if (picture == null || GlobalData.jmonkeyApp == null) {
            return;
        }
        GlobalData.jmonkeyApp.enqueue(new Runnable() {
            @Override
            public void run() {
                GlobalData.guiNode.detachChildNamed(FEEDBACK_NAME);
                picture.setName(FEEDBACK_NAME);
                picture.setLocalTranslation(new Vector3f(
                        (GlobalData.settings.getWidth() - width) / 2.0f,
                        (GlobalData.settings.getHeight() - height) / 2.0f, 98f));
                GlobalData.guiNode.attachChild(picture);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                }
                GlobalData.jmonkeyApp.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        picture.removeFromParent();
                    }
                });
            }
        }).start();
    }
}
