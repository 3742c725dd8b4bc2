/*
 * Builds a multiple-choice exam panel one unit wide from a MaterialObject: a title bar rendered
 * from the material name, a topic picture that also backs the choice area, and the choices laid
 * out in two columns, each wrapped as an ExamChoiceChoiceNode. The tiles call back into isCorrect
 * when picked, into isAllCorrect on every selection change and into hideAllHint before each
 * toggle, and these methods share choiceList and the errorCount of wrong picks. Correct and error
 * feedback images are loaded once at the end of the constructor and handed to the tiles through
 * the getters. When errorCount reaches the material's threshold, the panel clears every selection
 * and reveals the hint boxes of the answers.
 */
package jalsanor.hamastars.magicvr.Object.Exam;

import android.graphics.Color;

import com.jme3.math.Vector2f;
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
 * 選擇題類別
 */
public class ExamChoiceObject extends ModelNode {

    // 提示圖的最大寬高
    private static final float MAX_FEEDBACK_IMAGE_SIZE = 300.0F;

    // debug 用的 Tag
    private static final String TAG = "ExamChoiceObject";

    /**
     * 該選擇題屬性資料
     */
    private MaterialObject materialObject = null;

    /**
     * 錯誤答案時提示的圖
     */
    private Node errorFeedbackNode = null;

    /**
     * 成功解答時提示的圖
     */
    private Node correctFeedbackNode = null;

    /**
     * 成功解答時提示的圖的寬與高
     */
    private float correctImageWidth = MAX_FEEDBACK_IMAGE_SIZE, correctImageHeight = MAX_FEEDBACK_IMAGE_SIZE;

    /**
     * 錯誤時提示的圖的寬與高
     */
    private float errorImageWidth = MAX_FEEDBACK_IMAGE_SIZE, errorImageHeight = MAX_FEEDBACK_IMAGE_SIZE;

    /**
     * 所有選項的 list
     */
    private List<ExamChoiceChoiceNode> choiceList = null;

    /**
     * 目前累積答錯題數
     */
    private int errorCount = 0;

    /**
     * 建構式
     */
    public ExamChoiceObject(MaterialObject materialObject) {
        this.materialObject = materialObject;

        //創建 material name 的文字圖檔大小
        Vector2f titleImageSize = new Vector2f();
        // These stay empty and null when the title image cannot be generated; the positioning step
        // near the end checks topBarNode for null.
        String topBarPath = "";
        Node topBarNode = null;

        // Every URLDecoder.decode below uses UTF-8; an UnsupportedEncodingException from any of
        // them skips the rest of the layout and keeps what was attached so far, while the feedback
        // images after the catch still load.
        try {
            //創建 title 的圖檔
            HashMap imageTitleFileInfo = ImageUtility.createTextImage(URLDecoder.decode(materialObject.getName(), "UTF-8") , 32, 1f, -1, 1f, -1, Color.WHITE, "#38b9ea", "");

            //檢查產生圖片是否完整
            if (imageTitleFileInfo != null) {
                topBarPath = imageTitleFileInfo.get("filePath").toString();

                //計算圖檔大小
                float[] size = ImageUtility.getImageDimension(new File(topBarPath));
                // The title picture is scaled to width 1 with its aspect ratio kept, so y becomes
                // height/width: a 400×50 image gives a bar 1 wide and 0.125 tall.
                titleImageSize.x = size[0];
                titleImageSize.y = size[1];
                titleImageSize.y /= titleImageSize.x;
                titleImageSize.x = 1f;

                //創建 top bar node
                topBarNode = Model.createPicture(topBarPath, titleImageSize.x, titleImageSize.y, 0, true, false);
                topBarNode.setName("topBarNode");
                getModel().attachChild(topBarNode);

                // The generated title file is deleted once the picture node has been built from
                // it.
                new File(topBarPath).delete();
            }

            //檢查 choice list 是否為空
            if (materialObject.getChoiceList() != null) {

                // 寬度為排版後格子的寬度
                float choiceWidth = (1.0f - 0.05f * 3.0f) / 2.0f;

                // 計算 text image 尺寸，決定 row 的高度，也就是排版每個 text 選項的高度
                float choiceHeight = 0;
                // Any image choice sets a base row height of 0.3; text choices may raise it in the
                // next loop, and every row then uses this one height.
                for (ChoiceXmlObject cxo: materialObject.getChoiceList()) {
                    if (cxo.getIsText().equals("N")) {
                        choiceHeight = 0.3f;
                        break;
                    }
                }

                // Text is measured wrapped to choiceWidth = (1 − 3×0.05)/2 = 0.425, which leaves
                // two columns with 0.05 gaps at both edges and between them; pixel heights are
                // scaled by 0.0025, so a text 160 pixels tall gives 0.4.
                for (ChoiceXmlObject cxo: materialObject.getChoiceList()) {
                    if (cxo.getIsText().equals("Y")) {
                        float[] textSize =
                                ImageUtility.getTextImageSize(URLDecoder.decode(cxo.getContext(), "UTF-8"), 24, choiceWidth, 9999);
                        if (textSize[1] * 0.0025f > choiceHeight) {
                            choiceHeight = textSize[1] * 0.0025f;
                        }
                    }
                }

                // 列數 = 選擇物件個數 ÷ 2.0 後向上取整數
                int row = (int) Math.ceil(materialObject.getChoiceList().size() / 2.0f);
                // Each row takes choiceHeight plus a 0.05 gap, with one extra gap at the end: five
                // choices give 3 rows, and with height 0.3 the block is 3 × 0.35 + 0.05 = 1.1.
                float totalChoiceHeight = row * (choiceHeight + 0.05f) + 0.05f;

                //根據主題文字與寬度計算其文字圖片長寬
                float[] length = ImageUtility.getTextImageSize(URLDecoder.decode(materialObject.getExamTopic(), "UTF-8"), 28, 1, 9999);
                float topicHeight = length[1] * 0.0025f;

                // totalHeight is title plus topic plus choice block; every part is later
                // positioned relative to half of it, so the whole panel is centred on this node's
                // origin.
                float totalHeight = titleImageSize.y + totalChoiceHeight + topicHeight;

                //創建 topic 的圖檔
                HashMap imageFileInfo = ImageUtility.createTextImage(URLDecoder.decode(materialObject.getExamTopic(), "UTF-8"), 28, 1f, totalChoiceHeight + topicHeight, -1f, -1, Color.BLACK, "#FFD9D9D9", "");

                //檢查產生圖片是否完整
                Node topicNode = null;
                if (imageFileInfo != null) {
                    // The topic picture is given the height totalChoiceHeight + topicHeight, so it
                    // spans both the topic text and the area where the tiles are placed on top of
                    // it at depth 0.002.
                    topicNode = Model.createPicture(imageFileInfo.get("filePath").toString(), 1f, totalChoiceHeight + topicHeight, 0, true, false);
                    topicNode.setName("topicNode");
                    getModel().attachChild(topicNode);
                }

                // 創建選項並且加入 choiceList
                choiceList = new ArrayList<ExamChoiceChoiceNode>();

                for (int i = 0; i < materialObject.getChoiceList().size(); i++) {
                    ChoiceXmlObject choiceXml = materialObject.getChoiceList().get(i);
                    ExamChoiceChoiceNode choiceNode = null;
                    // Choice i goes to row ceil((i+1)/2) − 1 and column i % 2: indices 0 and 1
                    // fill row 0, 2 and 3 fill row 1, and index 4 sits alone in column 0 of row 2.
                    int tempRow = (int) Math.ceil((i + 1.0f) / 2.0f) - 1;
                    int col = (i) % 2;
                    // Only "Y" marks a text choice; any other value treats the content as an image
                    // path relative to the project.
                    if (choiceXml.getIsText().equals("Y")) {
                        HashMap choiceFileInfo =
                                ImageUtility.createTextImage(URLDecoder.decode(choiceXml.getContext(), "UTF-8"), 24, choiceWidth, choiceHeight, -1, -1, Color.WHITE, "#1591c1", "");
                        //檢查產生圖片是否完整
                        if (choiceFileInfo != null) {
                            Node choiceTextNode =
                                    Model.createPicture(choiceFileInfo.get("filePath").toString(), choiceWidth, choiceHeight, 0.002f, true,
                                            false);
                            choiceTextNode.setName("textChoice" + i);
                            choiceNode =
                                    new ExamChoiceChoiceNode(choiceTextNode, choiceXml, materialObject, this, choiceWidth, choiceHeight);
                            // The rendered text image is a temporary file deleted after its
                            // picture is built, whereas image choices use the project file
                            // directly.
                            new File(choiceFileInfo.get("filePath").toString()).delete();
                        }
                    } else {
                        // Backslashes in the stored path become the platform separator before
                        // decoding; a missing file or a null size leaves choiceNode null, so the
                        // choice is skipped.
                        File choiceFile =
                                new File(GlobalData.projectPath + File.separator + URLDecoder.decode(choiceXml.getContext().replace("\\", File.separator), "UTF-8"));
                        if (choiceFile.exists()) {
                            float[] imageSize = ImageUtility.getImageDimension(choiceFile);
                            if (imageSize != null) {
                                // The image is fitted inside the cell with its aspect ratio kept:
                                // a 200×100 image in a 0.425×0.3 cell scales by min(0.002125,
                                // 0.003) to 0.425×0.2125, and the tile's mask uses that same size.
                                float autoScale = Math.min(choiceWidth / imageSize[0], choiceHeight / imageSize[1]);
                                Node choiceImageNode =
                                        Model.createPicture(choiceFile.getAbsolutePath(), imageSize[0] * autoScale, imageSize[1] * autoScale,
                                                0.002f, true, false);
                                choiceImageNode.setName("picChoice" + i);
                                choiceNode =
                                        new ExamChoiceChoiceNode(choiceImageNode, choiceXml,
                                                materialObject, this, imageSize[0] * autoScale, imageSize[1] * autoScale);
                            }
                        }
                    }
                    if (choiceNode != null) {
                        // x puts the cell centre at −0.45 + col × 0.475 + 0.2125, that is ±0.2375;
                        // y counts rows down from the top, so row 0 is highest and the last row's
                        // centre sits 0.05 + choiceHeight/2 above −totalHeight/2.
                        choiceNode.setLocalTranslation(-0.45f + col * (choiceWidth + 0.05f) + choiceWidth / 2.0f,
                                ((row - tempRow) * (choiceHeight + 0.05f)) - totalHeight / 2.0f - choiceHeight / 2.0f, 0);
                        choiceNode.setName("examChoiceChoiceNode" + i);
                        // Choices that failed to build are never added, so choiceList can be
                        // shorter than the XML list, and its positions need not match i.
                        getModel().attachChild(choiceNode);

                        // add into list
                        choiceList.add(choiceNode);
                    }
                }

                //top bar location
                if (topBarNode != null) {
                    // A centre at (totalHeight − titleHeight)/2 puts the bar's top edge at
                    // totalHeight/2, the top of the panel.
                    topBarNode.setLocalTranslation(0, (totalHeight - titleImageSize.y) / 2.0f, 0);
                }

                // topic location
                if (topicNode != null) {
                    // This works out to −titleHeight/2, so the topic picture's top edge lands just
                    // under the title bar and its bottom at −totalHeight/2.
                    topicNode.setLocalTranslation(0, (totalHeight - (totalChoiceHeight + topicHeight)) / 2.0f - titleImageSize.y, 0);
                }
            }
        } catch (UnsupportedEncodingException e) {
            LogUtility.errorLog(TAG, "ExamChoiceObject", "UnsupportedEncodingException: " + e.toString());
        }

        // With no feedback setting, or a missing file, the node stays null and the size keeps the
        // 300 default; the tiles pass these straight to showImageFeedback.
        if (!materialObject.getExamCorrectFeedback().equals("")) {
            File correctFeedback = new File(GlobalData.projectPath + File.separator + materialObject.getExamCorrectFeedback());
            if (correctFeedback.exists()) {
                // load correct feedback image
                float[] imageSize = ImageUtility.getImageDimension(correctFeedback);
                // The image is fitted into a 300×300 square with its aspect ratio kept: 600×400
                // gets factor 0.5 and becomes 300×200; the error image below is scaled the same
                // way.
                float autoScale = Math.min(MAX_FEEDBACK_IMAGE_SIZE / imageSize[0], MAX_FEEDBACK_IMAGE_SIZE / imageSize[1]);
                correctImageWidth = imageSize[0] * autoScale;
                correctImageHeight = imageSize[1] * autoScale;
                correctFeedbackNode =
                        GUICreation.createPicture(correctFeedback.getAbsolutePath(), correctImageWidth, correctImageHeight, false);
            }
        }

        if (!materialObject.getExamErrorFeedback().equals("")) {
            File errorFeedback = new File(GlobalData.projectPath + File.separator + materialObject.getExamErrorFeedback());
            if (errorFeedback.exists()) {
                // load error feedback image
                float[] imageSize = ImageUtility.getImageDimension(errorFeedback);
                float autoScale = Math.min(MAX_FEEDBACK_IMAGE_SIZE / imageSize[0], MAX_FEEDBACK_IMAGE_SIZE / imageSize[1]);
                errorImageWidth = imageSize[0] * autoScale;
                errorImageHeight = imageSize[1] * autoScale;
                errorFeedbackNode =
                        GUICreation.createPicture(errorFeedback.getAbsolutePath(), errorImageWidth, errorImageHeight, false);
            }
        }
    }

    /**
     * 檢查此選項的選取狀態是否正確，錯誤時累計錯誤次數，達到設定值則顯示提示
     */
    public boolean isCorrect(ExamChoiceChoiceNode examChoiceChoiceNode) {
        // 不一樣-> 錯誤
        if ((examChoiceChoiceNode.getIsSelected() && !examChoiceChoiceNode.getIsAnswer())
                || (!examChoiceChoiceNode.getIsSelected() && examChoiceChoiceNode.getIsAnswer())) {
            // A mismatch is a selected non-answer or an unselected answer; because tiles call this
            // only right after being selected, in practice it counts picks of non-answers.
            errorCount++;

            // 若錯誤題數超過設定值則顯示提示
            if (materialObject.getExamErrorCountForHint() > -1
                    && errorCount >= materialObject.getExamErrorCountForHint()) {
                // A threshold of −1 or lower disables hints and 0 fires on every error; with 3,
                // the third wrong pick resets the count, deselects every tile, including the one
                // just picked, and shows the answers' hint boxes.
                errorCount = 0;
                for (ExamChoiceChoiceNode choice : choiceList) {
                    // Each deselect runs that tile's own completion check through isAllCorrect,
                    // which stays false while any answer tile is unselected.
                    choice.setIsSelected(false);
                    if (choice.getIsAnswer()) {
                        choice.showHint();
                    }
                }
            }

            // trigger error
            TriggerEventBased.checkTriggerWithNode("Event.Trigger.Exam.Error", this);

            // The error trigger fires on every wrong pick, after any hint reset.
            return false;
        }

        return true;
    }

    /**
     * 檢查是否全部的選項都設定完成且正確
     */
    public boolean isAllCorrect() {
        // Returns on the first tile whose selection differs from its answer flag; an empty
        // choiceList counts as all correct.
        for (ExamChoiceChoiceNode choice : choiceList) {
            // 不一樣: 被選取但不是答案或沒被選取但是答案-> 錯誤
            if ((choice.getIsSelected() && !choice.getIsAnswer()) || (!choice.getIsSelected() && choice.getIsAnswer())) {
                return false;
            }
        }

        // trigger correct
        TriggerEventBased.checkTriggerWithNode("Event.Trigger.Exam.Correct", this);

        // The correct trigger fires each time this returns true, and the tiles call it on every
        // selection change.
        return true;
    }

    /**
     * 將所有顯示解答的遮罩隱藏 (hide correct hint)
     */
    public void hideAllHint() {
        for (ExamChoiceChoiceNode choice : choiceList) {
            choice.hideHint();
        }
    }

    /**
     * 取得正確提示的圖 (correct hint image else null)
     */
    public Node getCorrectFeedbackNode() {
        return correctFeedbackNode;
    }

    /**
     * 取得錯誤提示的圖 (error hint image else null)
     */
    public Node getErrorFeedbackNode() {
        return errorFeedbackNode;
    }

    /**
     * 取得顯示提示圖的寬度 (correct image width)
     */
    public float getCorrectImageWidth() {
        return correctImageWidth;
    }

    /**
     * 取得顯示提示圖的高度 (correct image height)
     */
    public float getCorrectImageHeight() {
        return correctImageHeight;
    }

    /**
     * 取得顯示提示圖的寬度 (error image width)
     */
    public float getErrorImageWidth() {
        return errorImageWidth;
    }

    /**
     * 取得顯示提示圖的高度 (error image height)
     */
    public float getErrorImageHeight() {
        return errorImageHeight;
    }
}
