/*
 * Voice variant of the choice exam: it builds the usual layout in voice mode, then adds a
 * microphone button below the topic text.
 */
package jalsanor.hamastars.magicvr.Object.Exam.Choice;

import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class ExamVoiceChoiceObject extends ExamChoiceObject
{
    private static final String TAG = "ExamVoiceChoiceObject";

    private ExamVoiceChoicePlayButton choicePlayButton = null;

    public ExamVoiceChoiceObject(MaterialObject materialObject)
    {
        super(materialObject, ExamType.VOICE);

        //选项播放按钮
        choicePlayButton = new ExamVoiceChoicePlayButton(materialObject, this);
        // Placed after super() so that the heights are final, at the top of the choice area on the
        // left edge.
        choicePlayButton.setLocalTranslation(-0.54f, objectHeight / 2 - barHeight - topicHeight - 0.04f, 0f);
        getModel().attachChild(choicePlayButton);
    }
}
