/*
 * Builds and runs a matching exam in which options sit in two columns, and each left option is
 * answered by connecting it to the option named as its target. The constructor stacks a question
 * text image, a grey topic box and the option grid vertically. It gives each option a connection
 * sphere on its inner side with its column as its group, and prepares optional correct and error
 * feedback images. Choice nodes call isCorrect and isAllCorrect as connections are made. Those
 * methods count errors, reveal the answer after a configured number of mistakes and fire the
 * exam's error and correct triggers.
 */
package jalsanor.hamastars.magicvr.Object.Exam;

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

/**
 * 連連看題目
 */
public class ExamConnectObject extends ModelNode {
    private static final String TAG = "ExamConnectObject";
    /**
     * Bound in each direction for feedback images, which are scaled down or up to fit a 300 by 300
     * box while keeping their aspect ratio.
     */
    private static final float MAX_FEEDBACK_IMAGE_SIZE = 300;

    private MaterialObject materialObject = null;
    //選錯提示圖
    private Node errorFeedbackNode = null;
    //答對提示圖
    private Node correctFeedbackNode = null;
    /**
     * These sizes default to the full bound and are replaced only when a feedback image file is
     * found.
     */
    private float correctImageWidth = MAX_FEEDBACK_IMAGE_SIZE;
    private float correctImageHeight = MAX_FEEDBACK_IMAGE_SIZE;
    private float errorImageWidth = MAX_FEEDBACK_IMAGE_SIZE;
    private float errorImageHeight = MAX_FEEDBACK_IMAGE_SIZE;
    //選項列表
    private List<ExamConnectChoiceNode> choiceList = null;
    //錯誤次數
    private int errorCount = 0;
    //被選的選項
    private ExamConnectChoiceNode selectedChoice = null;

    public ExamConnectObject(MaterialObject m) {
        materialObject = m;

        // qstPicture stays null and its height stays zero when the text image cannot be made, so
        // the layout then starts directly with the topic box.
        Node qstPicture = null;
        float qstPic_h = 0;

        try {
            //問題文字圖
            HashMap textImageData = ImageUtility.createTextImage(URLDecoder.decode(m.getName(), "UTF-8"), 32, 1f, -1f, -1f, -1f, Color.WHITE, "#38b9ea", "");
            if (null != textImageData) {
                String filePath = textImageData.get("filePath").toString();
                float[] imgSize = ImageUtility.getImageDimension(new File(filePath));
                // The question image is one unit wide, so its height equals its height-to-width
                // ratio; a 400 by 100 image gives 0.25.
                float h_ratio = imgSize[1] / imgSize[0];
                qstPicture = Model.createPicture(filePath, 1f, h_ratio, 0f, true, false);
                getModel().attachChild(qstPicture);

                //問題圖片高度
                qstPic_h = h_ratio;
            }

            if (materialObject.getChoiceList() != null) {
                //算出選項圖高度
                float maxChoiceImgHeight = 0f;
                // Options are 0.375 wide, so two columns plus their gaps fit the one-unit width of
                // the question.
                float maxChoiceImgWidth = 0.75f / 2;
                //是否有圖片型的選項
                boolean isImgChoice = false;
                for (ChoiceXmlObject choice:materialObject.getChoiceList()){
                    if (choice.getIsText().equals("N")) {
                        isImgChoice = true;
                        break;
                    }
                }
                // Any image option fixes the row height at 0.3; otherwise the height starts at
                // zero and is set from text.
                if (isImgChoice){
                    maxChoiceImgHeight = 0.3f;
                }
                //第一個文字選項的高度較高時以其為準
                for (ChoiceXmlObject choice:materialObject.getChoiceList()){
                    if (choice.getIsText().equals("Y")) {
                        // Only the first text option is measured, at 0.0025 units per pixel, and
                        // it raises the row height only when taller; for example, 80 pixels of
                        // text give 0.2. Later text options are squeezed into that height.
                        float[] textSize = ImageUtility.getTextImageSize(URLDecoder.decode(choice.getContext(), "UTF-8"), 24, maxChoiceImgWidth, 9999f);
                        if (textSize[1] * 0.0025f > maxChoiceImgHeight) {
                            maxChoiceImgHeight = textSize[1] * 0.0025f;
                        }
                        break;
                    }
                }

                //選項列
                int rowCount = (int)Math.ceil((double) materialObject.getChoiceList().size() / (double) 2);
                //選項間格
                float space = maxChoiceImgHeight + 0.05f;

                //題目圖高度
                float qDesText_h = 0f;

                //題目圖
                float[] imgSize = ImageUtility.getTextImageSize(URLDecoder.decode(materialObject.getExamTopic(), "UTF-8"), 28, 1f, 9999f);
                // Rows number ceil(count / 2), and each row is space = option height + 0.05 tall.
                // total_h adds 0.05, this topic text height and the question image height. With 5
                // options of height 0.3, rowCount is 3, space is 0.35 and the grid takes 1.05.
                qDesText_h = imgSize[1] * 0.0025f;

                //整題高度
                float total_h = rowCount * space + 0.05f + qDesText_h + qstPic_h;

                //題目說明格高度
                float qDesBox_h = rowCount * space + 0.05f + qDesText_h;

                //題目說明
                String qdesc_ans = URLDecoder.decode(materialObject.getExamTopic(), "UTF-8");
                // The topic box is made as tall as the whole grid plus the topic text, so it forms
                // the background the options are placed over.
                textImageData = ImageUtility.createTextImage(qdesc_ans, 28, 1f, qDesBox_h, -1f, -1f, Color.BLACK, "#FFD9D9D9", "");
                Node qdesc_box = null;
                if (null != textImageData) {
                    String filePath = textImageData.get("filePath").toString();
                    qdesc_box = Model.createPicture(filePath, 1f, qDesBox_h, 0f, true, false);
                    getModel().attachChild(qdesc_box);
                }

                // choiceList is created only when the material has an option list; otherwise it
                // stays null.
                choiceList = new ArrayList<ExamConnectChoiceNode>();

                for (int i = 0; i < materialObject.getChoiceList().size(); i++) {
                    ChoiceXmlObject choice = materialObject.getChoiceList().get(i);

                    // Options fill rows left to right: i = 3 gives row ceil(4 / 2) - 1 = 1 and
                    // column 1, the right half of the second row.
                    int row = (int)Math.ceil(((1.0f * (i + 1)) / (1.0f * 2))) - 1;
                    int col = i % 2;

                    ExamConnectChoiceNode choiceObj = null;
                    // An option whose text image cannot be made, or whose picture file is missing,
                    // gets no node and no entry in choiceList, though rowCount still counts it.
                    if (choice.getIsText().equals("Y")) {
                        //選項文字
                        HashMap choiceImageData = ImageUtility.createTextImage(URLDecoder.decode(choice.getContext(), "UTF-8"), 24, maxChoiceImgWidth, maxChoiceImgHeight, -1f, -1f, Color.WHITE, "#1591c1", "");
                        if (null != choiceImageData) {
                            String filePath = choiceImageData.get("filePath").toString();
                            Node choicePicture = Model.createPicture(filePath, maxChoiceImgWidth, maxChoiceImgHeight, 0.002f, true, false);
                            choiceObj = new ExamConnectChoiceNode(choicePicture, choice, materialObject, this, maxChoiceImgWidth, maxChoiceImgHeight);
                        }
                    } else {
                        //圖片
                        File file = new File(GlobalData.projectPath + File.separator + URLDecoder.decode(choice.getContext().replace("\\", File.separator), "UTF-8"));
                        if (file.exists()) {
                            float[] imgSize2 = ImageUtility.getImageDimension(file);
                            if (null != imgSize2) {
                                // Image options are scaled uniformly to fit the option box. A 200
                                // by 100 image in a 0.375 by 0.3 box gets scale min(0.001875,
                                // 0.003) and becomes 0.375 by 0.1875.
                                float scale = Math.min(maxChoiceImgWidth / imgSize2[0], maxChoiceImgHeight / imgSize2[1]);
                                Node picture = Model.createPicture(file.getAbsolutePath(), imgSize2[0] * scale, imgSize2[1] * scale, 0.002f, true, false);
                                choiceObj = new ExamConnectChoiceNode(picture, choice, materialObject, this, imgSize2[0] * scale, imgSize2[1] * scale);
                            }
                        }
                    }

                    //選項實體
                    if (null != choiceObj) {
                        // With width 0.375, column centres fall at x = -0.2625 and 0.2625. y
                        // counts rows down from the top, so row 0 is highest and the bottom row's
                        // lower edge sits 0.05 above -total_h / 2.
                        choiceObj.setLocalTranslation(new Vector3f(-0.45f + (col * (maxChoiceImgWidth + 0.15f)) + (maxChoiceImgWidth / 2f),
                                ((rowCount - row) * space) - (total_h/2f) - (maxChoiceImgHeight/2f), 0f));
                        getModel().attachChild(choiceObj);
                        choiceList.add(choiceObj);

                        //連線點實體
                        Node connectPoint = Model.createSphere(Vector3f.ZERO, 10, 0.008f, ColorRGBA.Black, false, true);
                        // Each connection sphere sits 0.02 beyond the option's inner edge, using
                        // the full option width even for narrower images, so left and right points
                        // face each other across the gap.
                        if (col == 0) {
                            Vector3f connectPosition = choiceObj.getLocalTranslation().add(new Vector3f((maxChoiceImgWidth/2f) + 0.02f, 0f, 0f));
                            connectPoint.setLocalTranslation(connectPosition);
                        } else {
                            Vector3f connectPosition = choiceObj.getLocalTranslation().add(new Vector3f(-(maxChoiceImgWidth/2f) - 0.02f, 0f, 0f));
                            connectPoint.setLocalTranslation(connectPosition);
                        }

                        getModel().attachChild(connectPoint);
                        choiceObj.setConnectedPoint(connectPoint);
                        // The column becomes the group: group 0 options are checked against their
                        // targets, while group 1 options serve only as targets.
                        choiceObj.setGroup((short)col);
                    }
                }

                //排列圖
                if (null != qstPicture) {
                    // The question image is lifted by (total_h - qstPic_h) / 2 and the topic box
                    // by the same formula for its own height, minus qstPic_h. For total_h 1.5 and
                    // qstPic_h 0.25, the image moves up by 0.625.
                    qstPicture.setLocalTranslation(0f, (total_h - qstPic_h) / 2f, 0f);
                }
                //排列說明
                if (null != qdesc_box) {
                    qdesc_box.setLocalTranslation(0f, ((total_h - qDesBox_h) / 2f) - qstPic_h, 0f);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // A decoding failure stops the layout at that point, but the feedback images below are
            // still prepared.
            LogUtility.errorLog(TAG, "ExamChoiceObject", "UnsupportedEncodingException: " + e.toString());
        }

        //答對提示圖
        if (!materialObject.getExamCorrectFeedback().equals("")) {
            File imgFile = new File(GlobalData.projectPath + File.separator + materialObject.getExamCorrectFeedback());
            if (imgFile.exists()) {
                float[] imgSize = ImageUtility.getImageDimension(imgFile);
                // For example, a 600 by 300 image gives scale min(0.5, 1) = 0.5 and a 300 by 150
                // feedback picture.
                float scale = Math.min(MAX_FEEDBACK_IMAGE_SIZE / imgSize[0], MAX_FEEDBACK_IMAGE_SIZE / imgSize[1]);
                correctImageWidth = imgSize[0] * scale;
                correctImageHeight = imgSize[1] * scale;
                correctFeedbackNode = GUICreation.createPicture(imgFile.getAbsolutePath(), correctImageWidth, correctImageHeight, false);
            }
        }
        //選錯提示圖
        if (!materialObject.getExamErrorFeedback().equals("")) {
            File imgFile = new File(GlobalData.projectPath + File.separator + materialObject.getExamErrorFeedback());
            if (imgFile.exists()) {
                float[] imgSize = ImageUtility.getImageDimension(imgFile);
                float scale = Math.min(MAX_FEEDBACK_IMAGE_SIZE / imgSize[0], MAX_FEEDBACK_IMAGE_SIZE / imgSize[1]);
                errorImageWidth = imgSize[0] * scale;
                errorImageHeight = imgSize[1] * scale;
                errorFeedbackNode = GUICreation.createPicture(imgFile.getAbsolutePath(), errorImageWidth, errorImageHeight, false);
            }
        }
    }

    /**
     * 是否選擇正確
     * @param choiceNode 被選的選項
     * @return 是否正確
     */
    public boolean isCorrect(ExamConnectChoiceNode choiceNode) {
        //連線的選項是否為目標選項
        if (!choiceNode.getChoiceXmlObject().getTargetChoice().equals(choiceNode.getConnectedChoice().getChoiceXmlObject().getIdentifier())) {
            // The option must already have a connected choice; a mismatch between its target and
            // that choice's identifier counts as one error.
            errorCount ++;

            //如果錯誤次數達到限制，且已設定顯示答案，則進行提示
            if (materialObject.getExamErrorCountForHint() > -1 && errorCount >= materialObject.getExamErrorCountForHint()) {
                // A negative hint count disables the reveal, while 0 or 1 reveals on every error.
                // Otherwise, after that many wrong connections the count resets, every selection
                // and connection is cleared, each left option gets a yellow line to its target and
                // right options lose their lines.
                errorCount = 0;
                //顯示答案
                for (ExamConnectChoiceNode startNode:choiceList){
                    startNode.setIsSelected(false);
                    startNode.setConnectedChoice(null);

                    if (startNode.getGroup() == 0) {
                        for (ExamConnectChoiceNode endNode:choiceList) {
                            if (startNode.getChoiceXmlObject().getTargetChoice().equals(endNode.getChoiceXmlObject().getIdentifier())) {
                                // Lines use the world positions of the connection spheres, so they
                                // match wherever the exam node has been placed; a left option
                                // whose target matches several identifiers gets a line to each.
                                startNode.createConnectedLine(startNode.getConnectedPoint().getWorldTranslation(), endNode.getConnectedPoint().getWorldTranslation(), new ColorRGBA(1f, 1f, 0f, 1f));
                            }
                        }
                    } else {
                        startNode.removeConnectedLine();
                    }
                }
            }

            //有選擇錯誤答案則觸發錯誤事件
            TriggerEventBased.checkTriggerWithNode("Event.Trigger.Exam.Error", this);
            // The error trigger fires on every wrong connection, after any reveal.
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否全部選擇正確
     * @return 是否全部正確
     */
    public boolean isAllCorrect() {
        //左側選項是否全部連到目標選項
        for (ExamConnectChoiceNode startNode:choiceList){
            // Only group 0 options are checked, and a missing connection fails at once; with no
            // left options the loop passes and the exam counts as correct.
            if (startNode.getGroup() == 0) {
                if (startNode.getConnectedChoice() == null) {
                    return false;
                } else {
                    if (!startNode.getChoiceXmlObject().getTargetChoice().equals(startNode.getConnectedChoice().getChoiceXmlObject().getIdentifier())) {
                        return false;
                    }
                }
            }
        }

        //答對觸發事件
        TriggerEventBased.checkTriggerWithNode("Event.Trigger.Exam.Correct", this);
        // The correct trigger fires on each call that reaches this point, so repeated checks after
        // completion fire it again.
        return true;
    }

    /**
     * 隱藏全部Hint框
     */
    public void hideAllHint() {
        for (ExamConnectChoiceNode choiceNode:choiceList) {
            // Lines of options without a connected choice are removed, which clears the yellow
            // answer lines because the reveal resets every connection; lines of connected options
            // stay.
            if (choiceNode.getConnectedChoice() == null) {
                choiceNode.removeConnectedLine();
            }
        }
    }

    /**
     * 移除自己做清理
     */
    @Override
    public void remove() {
        // After the node itself is removed, each option's connection line is removed separately,
        // and the list is then emptied so later loops over it do nothing.
        super.remove();

        //移除連線
        for (ExamConnectChoiceNode choiceNode:choiceList) {
            choiceNode.removeConnectedLine();
        }
        choiceList.clear();
    }

    public List<ExamConnectChoiceNode> getChoiceList() {
        return choiceList;
    }

    public Node getCorrectFeedbackNode() {
        return correctFeedbackNode;
    }

    public Node getErrorFeedbackNode() {
        return errorFeedbackNode;
    }

    public float getCorrectImageWidth() {
        return correctImageWidth;
    }

    public float getCorrectImageHeight() {
        return correctImageHeight;
    }

    public float getErrorImageWidth() {
        return errorImageWidth;
    }

    public float getErrorImageHeight() {
        return errorImageHeight;
    }

    /**
     * Holds whichever choice node was last passed to setSelectedChoice, and is null until then;
     * this class only stores it.
     */
    public ExamConnectChoiceNode getSelectedChoice() {
        return selectedChoice;
    }

    public void setSelectedChoice(ExamConnectChoiceNode selectedChoice) {
        this.selectedChoice = selectedChoice;
    }
}
