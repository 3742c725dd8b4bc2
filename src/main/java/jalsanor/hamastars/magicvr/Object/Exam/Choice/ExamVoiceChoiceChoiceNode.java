/*
 * Choice node type that ExamChoiceObject creates for text choices in voice mode, which lets the
 * voice play button pick out the choices that speech can select.
 */
package jalsanor.hamastars.magicvr.Object.Exam.Choice;

import com.jme3.scene.Node;

import jalsanor.hamastars.magicvr.XmlParser.Object.ChoiceXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class ExamVoiceChoiceChoiceNode extends ExamChoiceChoiceNode
{
    private static final String TAG = "ExamVoiceChoiceChoiceNode";

    public ExamVoiceChoiceChoiceNode(Node node, ChoiceXmlObject choiceXmlObject, MaterialObject materialObject, ExamChoiceObject examChoiceObject, float width, float height)
    {
        super(node, choiceXmlObject, materialObject, examChoiceObject, width, height);
    }
}
