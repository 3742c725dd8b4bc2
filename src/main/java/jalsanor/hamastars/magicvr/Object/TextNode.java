/*
 * Builds a text panel from one image file, shown as a front copy and a back copy on either side of
 * a flat 1 by 1 background box. The box colour comes from an "r,g,b,a" string and is fully
 * transparent when none is given. The two copies are pushed 0.001 in front of and behind z = 0, or
 * only 0.0001 when the background is fully transparent.
 */
package jalsanor.hamastars.magicvr.Object;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

/**
 * Description
 * text show object
 */
public class TextNode extends ModelNode {
    // -- Log Tag -- //
    private static final String TAG = "TextNode";

    // -- text node -- //
    private Node frontTextNode = null;
    private Node backTextNode = null;

    /**
     * TextNode
     * constructor for TextNode
     *
     * @param object material object
     */
    public TextNode(MaterialObject object) {
        // -- create model -- //
        Node mainNode = new Node();
        mainNode.setName("model");
        getModel().attachChild(mainNode);

        // -- front text -- //
        frontTextNode = Model.createPicture(object.getResourceObject().getFilePath(), 1, 1, 0, true, false);
        mainNode.attachChild(frontTextNode);
        frontTextNode.setName("frontText");

        // -- back text -- //
        backTextNode = Model.createPicture(object.getResourceObject().getFilePath(), 1, 1, 0, true, false);
        mainNode.attachChild(backTextNode);
        backTextNode.setName("backText");

        // If centring throws, the exception is ignored and the nodes keep the placement that
        // createPicture gave them.
        try {
            frontTextNode.center();
            backTextNode.center();
        } catch (Exception e) {
        }

        // x and y are kept from centring, and only z is moved, so each copy sits off the
        // background plane at z = 0 instead of sharing its depth.
        frontTextNode.setLocalTranslation(frontTextNode.getLocalTranslation().x, frontTextNode.getLocalTranslation().y, 0.001f);
        backTextNode.setLocalTranslation(backTextNode.getLocalTranslation().x, backTextNode.getLocalTranslation().y, -0.001f);

        // -- background -- //
        ColorRGBA color = new ColorRGBA(0, 0, 0, 0);
        // With an empty string the background stays fully transparent black.
        if (!object.getBackgroundColor().equals("")) {
            try {
                String colorStringArr[] = object.getBackgroundColor().split(",");
                // Four comma-separated floats are needed; for example, "1,0,0,0.5" gives
                // half-transparent red. Fewer parts or a bad number throws, the error is logged,
                // and the colour stays transparent.
                color = new ColorRGBA(Float.parseFloat(colorStringArr[0]), Float.parseFloat(colorStringArr[1]), Float.parseFloat(colorStringArr[2]), Float.parseFloat(colorStringArr[3]));
            } catch (Exception e) {
                LogUtility.errorLog(TAG, "TextNode", "Exception: " + e.toString());
            }
        }

        // A zero-depth box at the origin makes the flat 1 by 1 background plane.
        Node bgNode = Model.createBox(Vector3f.ZERO, 1, 1, 0, color, false, true);
        mainNode.attachChild(bgNode);
        bgNode.setName("background");
        try {
            bgNode.center();
        } catch (Exception ex) {
        }

        // -- make sure the front text will in front of background and back text will behind background -- //
        if (color.a == 0) {
            // A fully transparent background, including one whose string failed to parse, brings
            // both copies ten times closer to the plane.
            frontTextNode.setLocalTranslation(frontTextNode.getLocalTranslation().x, frontTextNode.getLocalTranslation().y, 0.0001f);
            backTextNode.setLocalTranslation(backTextNode.getLocalTranslation().x, backTextNode.getLocalTranslation().y, -0.0001f);
        }
    }// -- End of TextNode() -- //
}// -- End of class TextNode -- //
