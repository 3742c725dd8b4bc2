/*
 * Displays a number or text value as a textured picture that is rebuilt whenever the value
 * changes. The constructor links the counter to a variable in GlobalData.variableObjList by ID and
 * falls back to the global score when none matches. Each update compares the formatted value with
 * the text last shown. On a change, it deletes the previous image file, detaches the old picture,
 * renders a new text image, attaches it and reapplies the stored colour. changeColor tints the
 * picture's geometry and records the colour for later rebuilds.
 */
package jalsanor.hamastars.magicvr.Object;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.SceneGraphVisitorAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ImageUtility;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class CounterNode extends ModelNode {
    private static final String TAG = "CounterNode";

    private VariableObject targetVariable = null;
    private String currentText = "";
    private HashMap<String, Object> textImageParams = null;
    private final int FONT_SIZE = 80;

    public CounterNode(MaterialObject characterTextObj) {
        super();

        // An empty or unknown ID leaves targetVariable null, which makes update show
        // GlobalData.score instead.
        if (!characterTextObj.getCounterVariableID().equals("")) {
            for (int i=0; i< GlobalData.variableObjList.size(); i++) {
                if (GlobalData.variableObjList.get(i).getVariableID().equals(
                        characterTextObj.getCounterVariableID())) {
                    targetVariable = GlobalData.variableObjList.get(i);
                    break;
                }
            }
        }

        // A placeholder child named "model"; update detaches it as soon as the shown text first
        // changes.
        Node textNode = new Node();
        textNode.setName("model");
        modelNode.getModel().attachChild(textNode);

        Utility.addModelIntoRequireUpdateObjectList(this);
    }

    @Override
    public void update(float tpf) {
        super.update(tpf, false);

        // Becomes true only when the text to show differs from currentText, which triggers the
        // rebuild below.
        boolean isFontSizeChanged = false;

        if (targetVariable == null) {
            // The score must be an integer string. Integer.parseInt("42") shows "42", while "4.5"
            // would throw NumberFormatException; Math.round receives the int widened to float.
            if (!currentText.equals(Integer.toString(Math.round(Integer.parseInt(GlobalData.score.getValue()))))) {
                currentText = Integer.toString(Math.round(Integer.parseInt(GlobalData.score.getValue())));
                isFontSizeChanged = true;
            }
        } else {
            // Float variables are shown rounded to whole numbers: "3.6" shows "4" and "2.5" shows
            // "3". Any other type is shown as its raw value.
            if (targetVariable.getType().equals("Float")) {
                if (!currentText.equals(Integer.toString(Math.round(Float.parseFloat(targetVariable.getValue()))))) {
                    currentText = Integer.toString(Math.round(Float.parseFloat(targetVariable.getValue())));
                    isFontSizeChanged = true;
                }
            } else {
                if (!currentText.equals(targetVariable.getValue())) {
                    currentText = targetVariable.getValue();
                    isFontSizeChanged = true;
                }
            }
        }

        if (isFontSizeChanged) {
            // delete the old image, remove it from modelNode and build a new one
            if (this.textImageParams != null) {
                String oldImagePath = this.textImageParams.get("filePath").toString();
                if (new File(oldImagePath).exists()) {
                    new File(oldImagePath).delete();
                }
            }

            // Detaching every child removes the old picture even when the new text is empty, so an
            // empty value shows nothing.
            modelNode.getModel().detachAllChildren();

            // create a new image and set it as the child of model node
            if (!currentText.equals("")) {
                try {
                    // The text is URL-decoded first, so "%25" shows as "%" and "+" as a space. It
                    // is drawn at the fixed FONT_SIZE in black.
                    this.textImageParams = ImageUtility.createTextImage(URLDecoder.decode(currentText, "UTF-8"),
                            FONT_SIZE, -1, "", "#000000");
                    if (textImageParams != null) {
                        // The picture's size follows the image pixels at 0.0025 units per pixel;
                        // for example, a 400×100 image becomes 1.0 × 0.25.
                        Node textModel = Model.createPicture(textImageParams.get("filePath").
                                        toString(), Integer.parseInt(textImageParams.get("width").toString()) *
                                        0.0025f,
                                0.0025f *
                                        Integer.parseInt(textImageParams.get("height").toString()), 0, true,
                                true);
                        modelNode.getModel().attachChild(textModel);
                        textModel.setName("model");

                        // The colour is reapplied after the new picture is attached, so the stored
                        // colour reaches its fresh geometry.
                        modelNode.setObjectColor(modelNode.getObjectColor());

                        try {
                            // A failure to centre is ignored, and the picture then keeps its own
                            // origin.
                            textModel.center();
                        } catch (Exception e) {}
                    }
                }
                catch (UnsupportedEncodingException e) {
                    LogUtility.errorLog(TAG, "CounterNode", "UnsupportedEncodingException: " + e.toString());
                }
            }
        }
    }

    /**
     * Tints the counter's text geometry and keeps the colour, so a text rebuilt on a later
     * change gets it again (update reapplies getObjectColor()).
     */
    public void changeColor(final ColorRGBA color) {
        // The colour is stored before the null check, so passing null clears the remembered colour
        // without touching the current geometry.
        this.objectColor = color;
        if (color == null) {
            return;
        }
        modelNode.getModel().depthFirstTraversal(new SceneGraphVisitorAdapter() {
            @Override
            public void visit(Geometry geometry) {
                Material material = geometry.getMaterial();
                if (material == null) {
                    return;
                }
                // Materials exposing Color, such as Unshaded.j3md, take the colour directly.
                // Materials with neither Color nor Diffuse are left as they are.
                if (material.getMaterialDef().getMaterialParam("Color") != null) {
                    material.setColor("Color", color);
                } else if (material.getMaterialDef().getMaterialParam("Diffuse") != null) {
                    // lit text (Lighting.j3md), as ModelUtility.setColor tints it
                    material.setColor("Diffuse", color);
                    material.setColor("Specular", color);
                    material.setColor("Ambient", color);
                    material.setBoolean("UseMaterialColors", true);
                }
            }
        });
    }
}
