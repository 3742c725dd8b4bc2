/*
 * Builds a 3D multiple-choice exam panel from a parsed material and checks the learner's answers.
 * build() lays out a title bar, a topic text image and a two-column grid of text or picture
 * choices, all one unit wide. The total height, objectHeight, must be fully summed before any
 * child is positioned. The choice nodes call back into isCorrect and isAllCorrect, which compare
 * each node's selected flag with its answer flag, count errors and fire the exam error or correct
 * trigger events. The voice subclass reuses the same layout, and the feedback image nodes are
 * built here for other code to show.
 */
package jalsanor.hamastars.magicvr.Object.Exam.Choice;

import android.graphics.Color;

import com.jme3.scene.Node;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.ModelCreation.GUICreation;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ImageUtility;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Object.ChoiceXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class ExamChoiceObject extends ModelNode
{
    private static final String TAG = "ExamChoiceObject";

    protected enum ExamType
    {
        NORMAL,
        VOICE
    }

    /**
     * Feedback images are scaled to fit inside a square of this size with their aspect ratio kept;
     * the width and height fields keep this value when no image was loaded.
     */
    private static final float MAX_FEEDBACK_IMAGE_SIZE = 300;

    protected MaterialObject materialObject = null;

    /**
     * Heights are in panel units, where the panel is 1 wide; objectHeight ends as bar plus topic
     * plus choice area, and subclasses read these fields after build() returns.
     */
    protected float barHeight = 0;
    protected float objectHeight = 0;
    protected float topicHeight = 0;

    private Node errorFeedbackNode = null;
    private Node correctFeedbackNode = null;

    protected ExamVoiceTopicPlayButton topicPlayButton = null;

    private float correctImageWidth = MAX_FEEDBACK_IMAGE_SIZE;
    private float correctImageHeight = MAX_FEEDBACK_IMAGE_SIZE;
    private float errorImageWidth = MAX_FEEDBACK_IMAGE_SIZE;
    private float errorImageHeight = MAX_FEEDBACK_IMAGE_SIZE;

    /**
     * Filled in choice order, but choices whose node could not be built are skipped, so indexes
     * need not match the material's list; stays null when the material has no choice list, and
     * isAllCorrect and hideAllHint iterate it directly.
     */
    protected List<ExamChoiceChoiceNode> choiceList = null;

    /**
     * Counts mismatches since hints were last shown, and is reset to zero each time the hint
     * threshold is reached.
     */
    private int errorCount = 0;

    public ExamChoiceObject(MaterialObject materialObject)
    {
        build(materialObject, ExamType.NORMAL);
    }

    public ExamChoiceObject(MaterialObject materialObject, ExamType examType)
    {
        build(materialObject, examType);
    }

    /**
     * Order matters: every height is added to objectHeight before the loop that positions choices,
     * because each position subtracts objectHeight / 2.
     */
    private void build(final MaterialObject materialObject, ExamType examType)
    {
        this.materialObject = materialObject;

        //顶部文字
        int topBarHeight = 32;
        Node topBarNode = null;
        try
        {
            HashMap textObject = ImageUtility.createTextImage(
                    URLDecoder.decode(materialObject.getName(), "UTF-8"),
                    topBarHeight,
                    1.0f,
                    -1,
                    1.0f,
                    -1,
                    Color.WHITE,
                    "#38b9ea",
                    "");
            if (textObject != null)
            {
                String path = textObject.get("filePath").toString();
                float[] dimension = ImageUtility.getImageDimension(new File(path));
                if (dimension != null && dimension.length >= 2)
                {
                    // Height-to-width ratio of the rendered title, so at unit width the bar keeps
                    // its aspect, e.g. an 800 by 32 image gives 0.04.
                    barHeight = dimension[1] / dimension[0];
                    topBarNode = Model.createPicture(path, 1.0f, barHeight, 0, true, false);
                    topBarNode.setName("topBarNode");
                    getModel().attachChild(topBarNode);
                    objectHeight += barHeight;

                    // The generated title image is removed once its picture node exists.
                    new File(path).getAbsoluteFile().delete();
                }
            }

            // Without a choice list, no topic, choices or topic play button are made, and only the
            // title bar and feedback images exist.
            if (materialObject.getChoiceList() != null)
            {
                //选项前移距离
                float choiceOffsetZ = 0.002f;

                //横向选项个数&宽度
                float horizontalCount = 2f;
                float horizontalGap = 0.05f;
                // Two columns with three 0.05 gaps across the unit width: (1 - 3 * 0.05) / 2 =
                // 0.425.
                float choiceWidth = (1 - (horizontalCount + 1) * horizontalGap) / horizontalCount;

                //选项高度
                float choiceHeight = 0f;
                // Any picture choice sets a minimum row height of 0.3; text choices below may
                // raise it.
                for (ChoiceXmlObject choiceObject : materialObject.getChoiceList())
                    if (choiceObject.getIsText().equals("N"))
                    {
                        choiceHeight = 0.3f;
                        break;
                    }

                //若有文字选项，统计文字选项高度
                for (ChoiceXmlObject choiceObject : materialObject.getChoiceList())
                {
                    if (choiceObject.getIsText().equals("Y"))
                    {
                        float[] choiceTextSize = ImageUtility.getTextImageSize(
                                URLDecoder.decode(choiceObject.getContext(), "UTF-8"),
                                24,
                                choiceWidth,
                                9999f);
                        // Text height is scaled by 0.0025, e.g. 160 becomes 0.4, and the tallest
                        // text choice sets one shared row height.
                        if (choiceTextSize[1] * 0.0025f > choiceHeight)
                            choiceHeight = choiceTextSize[1] * 0.0025f;
                    }
                }

                //选项区高度
                int verticalCount = (int) Math.ceil(materialObject.getChoiceList().size() / horizontalCount);
                float verticalGap = 0.05f;
                float verticalOuterGap = 0.05f;
                // For example 3 rows of 0.3 give 3 * 0.35 + 0.05 = 1.1.
                float choiceAreaHeight = verticalCount * (horizontalGap + choiceHeight) + verticalOuterGap;

                //总高度
                objectHeight += choiceAreaHeight;

                //试题文字
                int topicTextSize = 28;
                float[] topicTextImageSize = ImageUtility.getTextImageSize(URLDecoder.decode(materialObject.getExamTopic(), "UTF-8"), topicTextSize, 1f, 9999f);
                topicHeight = topicTextImageSize[1] * 0.0025f;
                objectHeight += topicHeight;

                //生成试题顶部图片
                Node topicNode = null;
                // The grey topic image is made as tall as topic plus choice area, so it also
                // serves as the backdrop behind the choices.
                textObject = ImageUtility.createTextImage(
                        URLDecoder.decode(materialObject.getExamTopic(), "UTF-8"),
                        topicTextSize,
                        1f,
                        choiceAreaHeight + topicHeight,
                        -1,
                        -1,
                        Color.BLACK,
                        "#FFD9D9D9",
                        "");
                if (textObject != null)
                {
                    String path = textObject.get("filePath").toString();
                    topicNode = Model.createPicture(path, 1.0f, choiceAreaHeight + topicHeight, 0, true, false);
                    topicNode.setName("topicNode");
                    getModel().attachChild(topicNode);
                }

                //生成选项
                choiceList = new ArrayList<>();
                for (int i = 0; i < materialObject.getChoiceList().size(); i++)
                {
                    ExamChoiceChoiceNode choiceNode = null;

                    ChoiceXmlObject choiceObject = materialObject.getChoiceList().get(i);

                    // Row for two columns, e.g. i = 2 gives ceil(1.5) - 1 = 1 and i = 1 gives 0.
                    int rowIndex = (int) Math.ceil((i + 1) / horizontalCount) - 1;
                    // The column comes from a fixed modulus of 2, which matches horizontalCount
                    // only while that stays 2.
                    int columnIndex = i % 2;

                    if (choiceObject.getIsText().equals("Y"))
                    {
                        textObject = ImageUtility.createTextImage(
                                URLDecoder.decode(choiceObject.getContext(), "UTF-8"),
                                24,
                                choiceWidth,
                                choiceHeight,
                                -1,
                                -1,
                                Color.WHITE,
                                "#1591c1",
                                "");

                        if (textObject != null)
                        {
                            String path = textObject.get("filePath").toString();
                            Node textNode = Model.createPicture(path, choiceWidth, choiceHeight, choiceOffsetZ, true, false);
                            textNode.setName("textChoice" + i);

                            // Only text choices get the voice node type; picture choices are
                            // always plain nodes, so speech matching never selects them.
                            if (examType.equals(ExamType.VOICE))
                                choiceNode = new ExamVoiceChoiceChoiceNode(textNode, choiceObject, materialObject, this, choiceWidth, choiceHeight);
                            else
                                choiceNode = new ExamChoiceChoiceNode(textNode, choiceObject, materialObject, this, choiceWidth, choiceHeight);

                            new File(path).getAbsoluteFile().delete();
                        }
                    }
                    else
                    {
                        // Backslashes in the stored path become the platform separator before
                        // decoding, and the path is taken relative to the project folder.
                        File file = new File(GlobalData.projectPath + File.separator + URLDecoder.decode(choiceObject.getContext().replace("\\", File.separator), "UTF-8"));
                        if (file.exists())
                        {
                            float[] dimension = ImageUtility.getImageDimension(file);
                            if (dimension != null && dimension.length >= 2)
                            {
                                // Fits the picture inside the cell, e.g. 800 by 600 gives
                                // min(0.000531, 0.0005) = 0.0005, so 0.4 by 0.3.
                                float scale = Math.min((choiceWidth / dimension[0]), choiceHeight / dimension[1]);

                                Node pictureNode = Model.createPicture(file.getAbsolutePath(), dimension[0] * scale, dimension[1] * scale, choiceOffsetZ, true, false);
                                pictureNode.setName("picChoice" + i);
                                choiceNode = new ExamChoiceChoiceNode(pictureNode, choiceObject, materialObject, this, dimension[0] * scale, dimension[1] * scale);
                            }
                        }
                    }

                    if (choiceNode != null)
                    {
                        // Column 0 centres at -0.45 + 0.2125 = -0.2375 and column 1 at 0.2375; row
                        // 0 sits highest, and each row below drops by verticalGap plus
                        // choiceHeight.
                        choiceNode.setLocalTranslation(
                                -0.45f + columnIndex * (horizontalGap + choiceWidth) + choiceWidth / 2,
                                (verticalCount - rowIndex) * (verticalGap + choiceHeight) - objectHeight / 2 - choiceHeight / 2,
                                0);
                        choiceNode.setName("examChoiceChoiceNode" + i);
                        getModel().attachChild(choiceNode);

                        choiceList.add(choiceNode);
                    }
                }

                // Placed last, once objectHeight is final, so the bar takes the top slice and the
                // topic backdrop sits directly under it.
                if (topBarNode != null)
                    topBarNode.setLocalTranslation(0, (objectHeight - barHeight) / 2, 0);
                if (topicNode != null)
                    topicNode.setLocalTranslation(0, (objectHeight - (topicHeight + choiceAreaHeight)) / 2 - barHeight, 0);

                if (!materialObject.getExamTopicSound().equals(""))
                {
                    //试题播放按钮
                    topicPlayButton = new ExamVoiceTopicPlayButton(materialObject);
                    // Sits just left of the panel edge at -0.5, level with the top of the topic
                    // text.
                    topicPlayButton.setLocalTranslation(-0.54f, objectHeight / 2 - barHeight - 0.04f, 0f);
                    getModel().attachChild(topicPlayButton);
                }
            }
        }
        catch (UnsupportedEncodingException ex)
        {
            // On a decoding failure the rest of the layout is skipped, but the feedback images
            // below are still built.
            LogUtility.errorLog(TAG, "ExamChoiceObject", "UnsupportedEncodingException: " + ex.toString());
        }

        //若需生成反馈文件
        if (!materialObject.getExamCorrectFeedback().equals(""))
        {
            // The correct and error feedback images are built as GUI pictures, not scene pictures;
            // when the file is missing or unreadable the node stays null.
            File file = new File(GlobalData.projectPath + File.separator + materialObject.getExamCorrectFeedback());
            if (file.exists())
            {
                float[] dimension = ImageUtility.getImageDimension(file);

                if (dimension != null && dimension.length >= 2)
                {
                    // For example 600 by 400 gives min(0.5, 0.75) = 0.5, so 300 by 200.
                    float scale = Math.min((MAX_FEEDBACK_IMAGE_SIZE / dimension[0]), (MAX_FEEDBACK_IMAGE_SIZE / dimension[1]));

                    correctImageWidth = dimension[0] * scale;
                    correctImageHeight = dimension[1] * scale;

                    correctFeedbackNode = GUICreation.createPicture(file.getAbsolutePath(), correctImageWidth, correctImageHeight, false);
                }
            }
        }
        if (!materialObject.getExamErrorFeedback().equals(""))
        {
            File file = new File(GlobalData.projectPath + File.separator + materialObject.getExamErrorFeedback());
            if (file.exists())
            {
                float[] dimension = ImageUtility.getImageDimension(file);

                if (dimension != null && dimension.length >= 2)
                {
                    float scale = Math.min((MAX_FEEDBACK_IMAGE_SIZE / dimension[0]), (MAX_FEEDBACK_IMAGE_SIZE / dimension[1]));

                    errorImageWidth = dimension[0] * scale;
                    errorImageHeight = dimension[1] * scale;

                    errorFeedbackNode = GUICreation.createPicture(file.getAbsolutePath(), errorImageWidth, errorImageHeight, false);
                }
            }
        }
    }

    /**
     * A choice is wrong when its selected flag differs from its answer flag; only a wrong choice
     * counts an error and fires the error trigger, and a right one just returns true.
     */
    public boolean isCorrect(ExamChoiceChoiceNode choiceNode)
    {
        if ((choiceNode.getIsSelected() && choiceNode.getIsAnswer() == false)
                || (choiceNode.getIsSelected() == false && choiceNode.getIsAnswer()))
        {
            //统计考试出错次数
            errorCount++;

            //显示答案
            if (materialObject.getExamErrorCountForHint() > -1 && errorCount >= materialObject.getExamErrorCountForHint())
            {
                // A threshold of -1 turns hints off; with threshold 3, the third error clears
                // every selection, marks each answer with its hint and restarts the count.
                errorCount = 0;
                for (ExamChoiceChoiceNode choiceNode_l : choiceList)
                {
                    choiceNode_l.setIsSelected(false);
                    if (choiceNode_l.getIsAnswer())
                        choiceNode_l.showHint();
                }
            }

            TriggerEventBased.checkTriggerWithNode("Event.Trigger.Exam.Error", this);
            return false;
        }

        return true;
    }

    /**
     * Fires the correct trigger only when every choice's selection matches its answer flag; an
     * empty list returns true and fires it as well.
     */
    public boolean isAllCorrect()
    {
        for (ExamChoiceChoiceNode choiceNode : choiceList)
            if ((choiceNode.getIsSelected() && choiceNode.getIsAnswer() == false)
                    || (choiceNode.getIsSelected() == false && choiceNode.getIsAnswer()))
                return false;

        TriggerEventBased.checkTriggerWithNode("Event.Trigger.Exam.Correct", this);
        return true;
    }

    public void hideAllHint()
    {
        for (ExamChoiceChoiceNode choiceNode : choiceList)
            choiceNode.hideHint();
    }

    /**
     * The feedback nodes are null when no feedback image was loaded.
     */
    public Node getCorrectFeedbackNode()
    {
        return correctFeedbackNode;
    }

    public Node getErrorFeedbackNode()
    {
        return errorFeedbackNode;
    }

    public float getCorrectImageWidth()
    {
        return correctImageWidth;
    }

    public float getCorrectImageHeight()
    {
        return correctImageHeight;
    }

    public float getErrorImageWidth()
    {
        return errorImageWidth;
    }

    public float getErrorImageHeight()
    {
        return errorImageHeight;
    }
}
