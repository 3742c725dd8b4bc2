/*
 * Represents one answer tile of a multiple-choice exam as a touchable model. Each touch toggles a
 * translucent red selection box and, on answer tiles, works with a yellow hint box that the owning
 * exam can show. A touch first asks the owning ExamChoiceObject to hide all hints, then flips the
 * selection, then plays the material's triggered sound if its file exists. Selecting a tile asks
 * the parent whether the pick is wrong, and every selection change asks it whether all tiles now
 * match their answers, which shows the correct feedback and removes the whole exam.
 */
package jalsanor.hamastars.magicvr.Object.Exam;

import android.media.MediaPlayer;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

import java.io.File;

import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ExamUtility;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Object.ChoiceXmlObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

/**
 * 選擇題的選項類別，被選取之後就會出現紅色遮罩。
 */
public class ExamChoiceChoiceNode extends ModelNode {

    // debug 用的 Tag
    private static final String TAG = "ExamChoiceChoice";

    /**
     * 此選項所屬的 ExamChoiceObject 類別
     */
    private ExamChoiceObject examChoiceObject = null;

    /**
     * 此選項所含的 ChoiceXMLObject 類別
     */
    private ChoiceXmlObject choiceXml = null;

    /**
     * 被點到時所播放聲音的相對路徑
     */
    private String triggeredSoundFilePath = "";

    /**
     * 是否此選項是被選取的
     */
    private boolean isSelected = false;

    /**
     * 被選取時遮罩的圖
     */
    private Node maskCoverBox = null;

    /**
     * 為解答時，顯示答案的遮罩
     */
    private Node hintCoverBox = null;

    /**
     * 建構式
     */
    public ExamChoiceChoiceNode(Node model, ChoiceXmlObject choiceXml, MaterialObject materialObject,
                                ExamChoiceObject parent, float width, float height) {
        super(model);
        examChoiceObject = parent;
        this.choiceXml = choiceXml;

        // 將音效檔路徑的絕對路徑改為相對路徑
        triggeredSoundFilePath = materialObject.getTriggeredSound().replace(GlobalData.projectPath, "");

        // create mask cover box
        maskCoverBox =
                Model.createBox(Vector3f.ZERO, width, height, 0.006f, new ColorRGBA(1, 0, 0, 0.5f), false, true);
        // The red box matches the tile size passed in, with a thin depth of 0.006; it is only
        // built here, and setIsSelected attaches and detaches it.
        maskCoverBox.setName("maskCoverBox");

        // create hint cover box (for answer hint)
        if (getIsAnswer()) {
            // Only tiles whose XML marks them as the answer get a hint box; for the rest
            // hintCoverBox stays null, which is why showHint and hideHint check for null.
            hintCoverBox =
                    Model.createBox(Vector3f.ZERO, width, height, 0.006f, new ColorRGBA(1, 1, 0, 0.5f), false, true);
            hintCoverBox.setName("hintCoverBox");
        }
    }

    /**
     * 取得 ChoiceXmlObject
     */
    public ChoiceXmlObject getChoiceXmlObject() {
        return choiceXml;
    }

    /**
     * Override, when object be touched.
     */
    @Override
    public void onTouched() {
        super.onTouched();

        // hide hint for answer
        examChoiceObject.hideAllHint();

        // reverse isSelected state
        if (getIsSelected()) {
            // The toggle goes through setIsSelected rather than the field, so the mask, the error
            // check and the completion check all run on every touch.
            setIsSelected(false);
        } else {
            setIsSelected(true);
        }

        // play sound
        if (!triggeredSoundFilePath.equals("")) {
            try {
                // A new MediaPlayer is made per touch and released by its completion listener; a
                // missing file plays nothing, and failures are only logged after the selection has
                // already changed.
                if (new File(GlobalData.projectPath + File.separator + triggeredSoundFilePath).exists()) {
                    MediaPlayer mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(GlobalData.projectPath + File.separator + triggeredSoundFilePath);
                    mMediaPlayer.setVolume(2.0f, 2.0f);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                        }
                    });
                }
            } catch (Exception e) {
                LogUtility.errorLog(TAG, "onTouched", "Exception: " + e.toString());
            }
        }
    }

    /**
     * 設定是否被選中 (true: 顯示遮罩; false: 不顯示遮罩)
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;

        try {
            if (isSelected) {
                // The mask is detached before it is attached again, so a repeated select leaves it
                // under this tile's model once.
                if (maskCoverBox.getParent() != null) {
                    maskCoverBox.removeFromParent();
                }
                getModel().attachChild(maskCoverBox);

                // 錯誤題數 +1
                if (!examChoiceObject.isCorrect(this)) {
                    // 出現錯誤資訊圖
                    ExamUtility.showImageFeedback(examChoiceObject.getErrorFeedbackNode(),
                            examChoiceObject.getErrorImageWidth(), examChoiceObject.getErrorImageHeight(), 3000);
                }
            } else {
                // Deselecting never calls isCorrect, so only picking a tile can count an error,
                // but the all-correct check below still runs.
                maskCoverBox.removeFromParent();
            }

            // 檢查所有答案是否都正確了
            if (examChoiceObject.isAllCorrect()) {
                // 出現正確資訊圖
                ExamUtility.showImageFeedback(examChoiceObject.getCorrectFeedbackNode(),
                        examChoiceObject.getCorrectImageWidth(), examChoiceObject.getCorrectImageHeight(), 3000);

                // 移除選擇題
                examChoiceObject.remove();
            }
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "setIsSelected", "Exception: " + e.toString());
        }
    }

    /**
     * 取得是否被選中
     */
    public boolean getIsSelected() {
        return isSelected;
    }

    /**
     * 取得此選項是否為正解
     *
     * @return 正解為 true, 否則為 false
     */
    public boolean getIsAnswer() {
        // Only the exact string "Y" marks an answer; any other value counts as a wrong option.
        return choiceXml.getIsAnswer().equals("Y");
    }

    /**
     * 顯示正確答案的遮罩
     */
    public void showHint() {
        if (hintCoverBox != null) {
            if (hintCoverBox.getParent() != null) {
                hintCoverBox.removeFromParent();
            }
            getModel().attachChild(hintCoverBox);
        }
    }

    /**
     * 將正確答案的遮罩隱藏
     */
    public void hideHint() {
        if (hintCoverBox != null) {
            hintCoverBox.removeFromParent();
        }
    }
}
