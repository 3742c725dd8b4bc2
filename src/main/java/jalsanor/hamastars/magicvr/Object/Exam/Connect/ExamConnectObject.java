/*
 * Builds a matching exam panel from a MaterialObject and judges its answers. The constructor lays
 * out a title image, a topic background and the choices in two columns, and gives each
 * ExamConnectChoiceNode a group and a connection dot. It then loads optional correct and error
 * feedback images, scaled to fit a 300 by 300 box. Tiles call setSelectedChoice, isCorrect,
 * isAllCorrect and hideAllHint as the user touches them. isCorrect counts wrong links and can swap
 * every link for yellow hint lines, while isAllCorrect checks only left-column tiles.
 */
package jalsanor.hamastars.magicvr.Object.Exam.Connect;

import android.graphics.Color;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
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

public class ExamConnectObject extends ModelNode {
    /**
     * Upper bound for either side of a feedback image, and the size kept when no image is loaded.
     */
    private static final float MAX_FEEDBACK_IMAGE_SIZE = 300;
    private static final String TAG = "ExamConnectObject";

    private MaterialObject materialObject = null;
    private Node errorFeedbackNode = null;
    private Node correctFeedbackNode = null;
    private float correctImageWidth = MAX_FEEDBACK_IMAGE_SIZE;
    private float correctImageHeight = MAX_FEEDBACK_IMAGE_SIZE;
    private float errorImageWidth = MAX_FEEDBACK_IMAGE_SIZE;
    private float errorImageHeight = MAX_FEEDBACK_IMAGE_SIZE;
    /**
     * Created only when the material has a choice list.
     */
    private List<ExamConnectChoiceNode> choiceList = null;
    /**
     * Wrong links since the last hint; reset to 0 each time a hint is shown.
     */
    private int errorCount = 0;
    /**
     * Tile waiting for a partner, or null; written by ExamConnectChoiceNode.setIsSelected.
     */
    private ExamConnectChoiceNode selectedChoice = null;

    public ExamConnectObject(MaterialObject materialObject) {
        this.materialObject = materialObject;
        try {
            float fullTitleHeight = 0.0f;
            float enTitleHeight = 0.0f;
            Node enTitlePicture = null;
            // Renders the URL-decoded material name to an image file, whose path comes back under
            // the key filePath.
            HashMap titleImageData = ImageUtility.createTextImage(URLDecoder.decode(materialObject.getName(), "UTF-8"), 32, 1.0f,-1.0f, -1.0f, -1.0f, Color.WHITE, "#38b9ea", "");

            if (titleImageData != null) {
                String enTitleFilePath = titleImageData.get("filePath").toString();
                float[] enDimen = ImageUtility.getImageDimension(new File(enTitleFilePath));

                if(enDimen != null && enDimen.length >= 2) {
                    // The title is drawn 1.0 wide, so its height is the image's aspect ratio: a
                    // 400 by 100 image gives 0.25.
                    enTitleHeight = enDimen[1] / enDimen[0];
                    enTitlePicture = Model.createPicture(enTitleFilePath, 1.0f, enTitleHeight, 0f, true, false);
                    getModel().attachChild(enTitlePicture);
                    fullTitleHeight += enTitleHeight;
                }
            }

            float fullExamHeight = 0.0f;
            Node examNode = null;
            // 各選項以矩形顯示
            if (materialObject.getChoiceList() != null) {
                int column = 2;
                // Two columns share 0.75 of width, giving tiles 0.375 wide.
                float blockWidth = 0.75f / column;
                float blockHeight = 0;
                float topicZoomWidth = 1f;

                // 選項文字高度
                float examTempWidth = 0.0f;

                // 有圖片選項時，block高度至少為0.3
                for (ChoiceXmlObject choiceXmlObject : materialObject.getChoiceList()) {
                    // Any image choice sets a minimum tile height of 0.3.
                    if (choiceXmlObject.getIsText().equals("N")) {
                        blockHeight = 0.3f;
                        break;
                    }
                }

                // 以第一個文字選項的文字高度調整block高度
                for (ChoiceXmlObject choiceXmlObject : materialObject.getChoiceList()) {
                    // Only the first text choice is measured. Its text height times 0.0025 raises
                    // the tile height when larger, so a measured 160 gives 0.4; longer text in
                    // later choices is not considered.
                    if (choiceXmlObject.getIsText().equals("Y")) {
                        float textLength = ImageUtility.getTextImageSize(URLDecoder.decode(choiceXmlObject.getContext(), "UTF-8"),
                                24, blockWidth, 9999)[1];
                        examTempWidth = textLength * 0.0025f;

                        if (examTempWidth > blockHeight) {
                            blockHeight = examTempWidth;
                        }
                        break;
                    }
                }

                // 選項區的上下間距
                float blockMarginY = 0.05f;
                float examBlockMarginY = 0.05f;

                float rowHeight = blockHeight + examBlockMarginY; // 為了預留選項與選項之間的空間

                int row = materialObject.getChoiceList().size();
                // Rows round up: 5 choices in 2 columns give 3 rows.
                row = (int)Math.ceil(row / (float)column);
                // Every row plus one extra margin; with a tile height of 0.3 and 3 rows this is
                // 0.35 × 3 + 0.05 = 1.1.
                float choiceAreaHeight = rowHeight * row + blockMarginY;
                fullExamHeight += choiceAreaHeight;

                // 題目區
                float examTopicHeight = ImageUtility.getTextImageSize(URLDecoder.decode(materialObject.getExamTopic(), "UTF-8"),
                        28, 1.0f * topicZoomWidth, 9999)[1] * 0.0025f;

                // The full height stacks the choice area, the title and the topic; it is used
                // below to centre everything vertically on the origin.
                fullExamHeight += fullTitleHeight;
                // 題目背景涵蓋題目與選項區
                float fullTopicHeight = examTopicHeight + choiceAreaHeight;
                fullExamHeight += examTopicHeight;

                // The topic image is stretched over both the topic and the choice area, so it also
                // serves as the background behind the tiles.
                HashMap examImageData = ImageUtility.createTextImage(URLDecoder.decode(materialObject.getExamTopic(), "UTF-8"),
                        28, 1.0f, fullTopicHeight, -1f, -1f, Color.BLACK, "#FFD9D9D9", "");
                if (examImageData != null) {
                    String examImageFilePath = examImageData.get("filePath").toString();
                    examNode = Model.createPicture(examImageFilePath, 1.0f, fullTopicHeight, 0f, true, false);
                    getModel().attachChild(examNode);
                }

                choiceList = new ArrayList<>();

                for (int i = 0; i < materialObject.getChoiceList().size(); i++) {
                    ChoiceXmlObject choiceXmlObject = materialObject.getChoiceList().get(i);

                    int group = 0;
                    ExamConnectChoiceNode examChoiceNode = null;
                    Node choiceObject = null;

                    // Row counted from 1: i of 0 and 1 give row 1, and i of 2 and 3 give row 2.
                    int row1 = (int)Math.ceil((i + 1f) / (float)column);

                    // Even indices go to group 0 (left) and odd ones to group 1 (right), so list
                    // order decides both the column and which tiles may be linked.
                    group = i % 2;

                    // 是否為文字
                    if (choiceXmlObject.getIsText().equals("Y")) {
                        HashMap imageData = ImageUtility.createTextImage(URLDecoder.decode(choiceXmlObject.getContext(), "UTF-8"),
                                24, blockWidth, blockHeight, -1f, -1f, Color.WHITE, "#1591c1", "");
                        if (imageData != null) {
                            choiceObject = Model.createPicture(imageData.get("filePath").toString(), blockWidth, blockHeight, 0.002f, true, false);
                            examChoiceNode = new ExamConnectChoiceNode(choiceObject, choiceXmlObject, materialObject, this, blockWidth, blockHeight);
                        }
                    } else {
                        // Image path is relative to the project folder; backslashes become the
                        // platform separator before decoding.
                        File choiceImageFile = new File(GlobalData.projectPath + File.separator +
                                URLDecoder.decode(choiceXmlObject.getContext().replace("\\", File.separator), "UTF-8"));

                        if (choiceImageFile.exists()) {
                            float[] dimension = ImageUtility.getImageDimension(choiceImageFile);

                            if (dimension != null && dimension.length >= 2) {
                                // Fits the image inside the tile, keeping its aspect. A 200 by 100
                                // image in a 0.375 by 0.3 tile gets a rate of 0.001875 and becomes
                                // 0.375 by 0.1875.
                                float rate = Math.min(blockWidth / dimension[0], blockHeight / dimension[1]);

                                choiceObject = Model.createPicture(choiceImageFile.getAbsolutePath(), dimension[0] * rate, dimension[1] * rate, 0.002f, true, false);
                                examChoiceNode = new ExamConnectChoiceNode(choiceObject, choiceXmlObject, materialObject, this, dimension[0] * rate, dimension[1] * rate);
                            }
                        }
                    }

                    // A choice whose image could not be made is skipped, but later choices keep
                    // their index-based slot, leaving a gap.
                    if (examChoiceNode != null) {

                        // 兩欄排列，第一欄在左、第二欄在右，由上往下逐列排列
                        examChoiceNode.setLocalTranslation(-0.45f + group * (blockWidth + 0.15f) + blockWidth/2,
                                (row - row1 + 1) * rowHeight - fullExamHeight/2 - blockHeight/2, 0.0f);

                        // With 0.375 tiles, the position set above puts centres at x = -0.2625 for
                        // group 0 and 0.2625 for group 1. Row 1 gets the largest y, and each later
                        // row sits one rowHeight lower.
                        getModel().attachChild(examChoiceNode);
                        choiceList.add(examChoiceNode);

                        // Connected Point
                        Node connectedPoint = Model.createSphere(Vector3f.ZERO, 10, 0.008f, ColorRGBA.Black, false, true);
                        // The dot sits 0.02 past the tile's inner edge, so the two columns' dots
                        // face each other. The offset uses blockWidth even for image tiles that
                        // were scaled narrower.
                        if(group == 0) {
                            connectedPoint.setLocalTranslation(examChoiceNode.getLocalTranslation().add(new Vector3f(blockWidth/2 + 0.02f, 0.0f, 0.0f)));
                        }
                        else {
                            connectedPoint.setLocalTranslation(examChoiceNode.getLocalTranslation().add(new Vector3f(-blockWidth/2 - 0.02f, 0.0f, 0.0f)));
                        }
                        getModel().attachChild(connectedPoint);
                        examChoiceNode.setConnectedPoint(connectedPoint);
                        examChoiceNode.setGroup((short)group);
                    }
                }

                // Title sits flush with the top of the full height.
                if (enTitlePicture != null) {
                    enTitlePicture.setLocalTranslation(0,
                            (fullExamHeight - enTitleHeight) / 2 , 0.0f);
                }

                if (examNode != null) {
                    // Background sits directly below the title.
                    examNode.setLocalTranslation(0, (fullExamHeight - fullTopicHeight) / 2 - enTitleHeight, 0.0f);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure abandons the rest of the layout, but the feedback images below
            // still load.
            LogUtility.errorLog(TAG, "ExamChoiceObject", "UnsupportedEncodingException: " + e.toString());
        }

        // 正確回饋
        if (!materialObject.getExamCorrectFeedback().equals("")) {
            File correctFile = new File(GlobalData.projectPath + File.separator + materialObject.getExamCorrectFeedback());
            if (correctFile.exists()) {
                float[] dimension = ImageUtility.getImageDimension(correctFile);

                if (dimension != null && dimension.length >= 2) {

                    // Fits the image within 300 by 300, keeping its aspect: 600 by 400 gives a
                    // rate of 0.5 and becomes 300 by 200. If the file is missing, the node stays
                    // null and both sizes stay 300.
                    float rate = Math.min(MAX_FEEDBACK_IMAGE_SIZE / dimension[0], MAX_FEEDBACK_IMAGE_SIZE / dimension[1]);
                    this.correctImageWidth = dimension[0] * rate;
                    this.correctImageHeight = dimension[1] * rate;
                    this.correctFeedbackNode = GUICreation.createPicture(correctFile.getAbsolutePath(), this.correctImageWidth, this.correctImageHeight, false);
                }
            }
        }

        // 錯誤回饋
        if (!materialObject.getExamErrorFeedback().equals("")) {
            File errorFile = new File(GlobalData.projectPath + File.separator + materialObject.getExamErrorFeedback());
            if (errorFile.exists()) {
                float[] dimension = ImageUtility.getImageDimension(errorFile);

                if (dimension != null && dimension.length >= 2) {

                    float rate = Math.min(MAX_FEEDBACK_IMAGE_SIZE / dimension[0], MAX_FEEDBACK_IMAGE_SIZE / dimension[1]);
                    this.errorImageWidth = dimension[0] * rate;
                    this.errorImageHeight = dimension[1] * rate;
                    this.errorFeedbackNode = GUICreation.createPicture(errorFile.getAbsolutePath(), this.errorImageWidth, this.errorImageHeight, false);
                }
            }
        }
    }

    /**
     * Compares the touched tile's own target with its partner's identifier, so a partner must
     * already be set, and the target is read from whichever column the touched tile is in. Every
     * mismatch fires the exam error trigger.
     */
    public boolean isCorrect(ExamConnectChoiceNode choiceNode) {
        if (!choiceNode.getChoiceXmlObject().getTargetChoice().equals(choiceNode.getConnectedChoice().getChoiceXmlObject().getIdentifier())) {
            this.errorCount++;

            // A threshold of -1 turns hints off; 0 or 1 shows a hint on every mistake, and 3 shows
            // one on the third mistake since the last hint.
            if(materialObject.getExamErrorCountForHint() > -1 &&
                    errorCount >= materialObject.getExamErrorCountForHint()) {
                errorCount = 0;
                // 清除所有連線並以黃線顯示正確配對
                for (ExamConnectChoiceNode examConnectChoiceNode : choiceList) {
                    // Unlinking also removes each tile's own line, including the blue one just
                    // drawn, before yellow lines run from each left tile to every tile whose
                    // identifier equals its target.
                    examConnectChoiceNode.setIsSelected(false);
                    examConnectChoiceNode.setConnectedChoice(null);

                    if (examConnectChoiceNode.getGroup() == 0) {
                        for (ExamConnectChoiceNode targetConnectChoiceNode : choiceList) {
                            if (examConnectChoiceNode.getChoiceXmlObject().getTargetChoice().equals(targetConnectChoiceNode.getChoiceXmlObject().getIdentifier())) {
                                examConnectChoiceNode.createConnectedLine(examConnectChoiceNode.getConnectedPoint().getWorldTranslation(),
                                                                  targetConnectChoiceNode.getConnectedPoint().getWorldTranslation(),
                                                                  new ColorRGBA(1.0f, 1.0f, 0.0f, 1.0f));
                            }
                        }
                    } else {
                        // Right-column tiles keep no line, so the hint shows only the lines drawn
                        // from left tiles.
                        examConnectChoiceNode.removeConnectedLine();
                    }
                }
            }

            TriggerEventBased.checkTriggerWithNode("Event.Trigger.Exam.Error", this);
            return false;
        }

        return true;
    }

    /**
     * Each left-column tile needs a partner that matches its target. The correct trigger fires
     * only when all of them pass, and an empty list passes at once.
     */
    public boolean isAllCorrect() {
        for(ExamConnectChoiceNode examConnectChoiceNode : choiceList) {
            if(examConnectChoiceNode.getGroup() == 0) {
                if(examConnectChoiceNode.getConnectedChoice() == null)
                    return false;
                else if(!examConnectChoiceNode.getChoiceXmlObject().getTargetChoice().
                        equals(examConnectChoiceNode.getConnectedChoice().getChoiceXmlObject().getIdentifier())) {
                    return false;
                }
            }
        }

        TriggerEventBased.checkTriggerWithNode("Event.Trigger.Exam.Correct", this);
        return true;
    }

    /**
     * Linking removes a tile's own line, so lines left on unlinked tiles are the yellow hints;
     * onTouched calls this when a new selection starts.
     */
    public void hideAllHint() {
        for(ExamConnectChoiceNode examConnectChoiceNode : choiceList) {
            if(examConnectChoiceNode.getConnectedChoice() == null) {
                examConnectChoiceNode.removeConnectedLine();
            }
        }
    }

    @Override
    public void remove() {
        // Lines hang off GlobalData.supportedNode, so removing the model alone would leave them on
        // screen; the list is then emptied.
        super.remove();

        for(ExamConnectChoiceNode examConnectChoiceNode : choiceList) {
            examConnectChoiceNode.removeConnectedLine();
        }
        choiceList.clear();
    }

    public List<ExamConnectChoiceNode> getChoiceList() {
        return this.choiceList;
    }

    public Node getCorrectFeedbackNode() {
        return this.correctFeedbackNode;
    }

    public Node getErrorFeedbackNode() {
        return this.errorFeedbackNode;
    }

    public float getCorrectImageWidth() {
        return this.correctImageWidth;
    }

    public float getCorrectImageHeight() {
        return this.correctImageHeight;
    }

    public float getErrorImageWidth() {
        return this.errorImageWidth;
    }

    public float getErrorImageHeight() {
        return this.errorImageHeight;
    }

    public ExamConnectChoiceNode getSelectedChoice() {
        return this.selectedChoice;
    }

    /**
     * Holds a single tile; a new value replaces the old one without deselecting it.
     */
    public void setSelectedChoice(ExamConnectChoiceNode examConnectChoiceNode) {
        this.selectedChoice = examConnectChoiceNode;
    }
}
