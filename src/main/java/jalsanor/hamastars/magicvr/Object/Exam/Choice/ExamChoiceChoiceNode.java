/*
 * Represents one option of a multiple-choice exam as a scene node, and shows its selection by
 * attaching a translucent red cover box over its model. A touch clears every hint on the parent
 * exam, toggles selection and plays an optional sound. Each selection change asks the parent
 * whether this pick was right and whether the whole exam is now answered; it shows image feedback,
 * and removes the parent once the exam is complete. Answer options also carry a yellow hint box
 * that the parent can show or hide.
 */
package jalsanor.hamastars.magicvr.Object.Exam.Choice;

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
 * 選擇題選項
 */
public class ExamChoiceChoiceNode extends ModelNode {
    private static final String TAG = "ExamChoiceChoice";

    //ExamChoiceObject父實體
    private ExamChoiceObject examChoiceObject = null;

    //對應的ChoiceXmlObject
    private ChoiceXmlObject choiceXml = null;
    //點選時播放的音效檔路徑
    private String triggeredSoundFilePath = "";

    //是否被選擇
    private boolean isSelected = false;
    //遮罩蓋
    private Node maskCoverBox = null;
    //提示框
    private Node hintCoverBox = null;

    /**
     * 建構子
     * @param model 圖片實體
     * @param c 對應的ChoiceXml物件
     * @param m 對應的Material物件
     * @param eo 父實體
     * @param sizeX x
     * @param sizeY y
     */
    public ExamChoiceChoiceNode(Node model, ChoiceXmlObject c, MaterialObject m, ExamChoiceObject eo, float sizeX, float sizeY) {
        //初始化
        super(model);

        examChoiceObject = eo;
        choiceXml = c;

        // The sound path is stored with the project path prefix removed and is rebuilt from
        // GlobalData.projectPath on each touch; an empty result means no sound is played.
        triggeredSoundFilePath = m.getTriggeredSound().replace(GlobalData.projectPath, "");

        //遮罩蓋
        maskCoverBox = Model.createBox(Vector3f.ZERO, sizeX, sizeY, 0.003f * 2f,new ColorRGBA(1f, 0f, 0f, 0.5f), false, true);
        // Both cover boxes match the option's size, are 0.006 thick and use half alpha. They are
        // built once here and later only attached or detached.
        maskCoverBox.setName("maskCoverBox");

        //提示框
        if (getIsAnswer()){
            // Only options whose XML marks them as an answer get a hint box, so showHint and
            // hideHint do nothing for the others.
            hintCoverBox = Model.createBox(Vector3f.ZERO, sizeX, sizeY, 0.003f * 2f,new ColorRGBA(1f, 1f, 0f, 0.5f), false, true);
            hintCoverBox.setName("hintCoverBox");
        }
    }

    /**
     * 取得對應的ChoiceXml物件
     * @return 對應的ChoiceXml物件
     */
    public ChoiceXmlObject getChoiceXmlObject() {
        return choiceXml;
    }

    /**
     * 點選事件
     */
    @Override
    public void onTouched() {
        // Hints on the parent are cleared on every touch, even one that leaves the selection
        // unchanged.
        super.onTouched();

        //隱藏提示框
        examChoiceObject.hideAllHint();

        //被選狀態切換
        if (getIsSelected()) {
            //取消選取
            setIsSelected(false);
        } else {
            // An unselected option becomes selected only while the inherited isActive flag is set,
            // but deselecting is always allowed, so an inactive option can still be cleared.
            if (isActive) {
                //被選
                setIsSelected(true);
            }
        }

        //播放音效
        if (!triggeredSoundFilePath.equals("")) {
            // The file is checked before playing, so a missing sound is skipped silently; any
            // player error is caught and logged so the touch still completes.
            try {
                if (new File( GlobalData.projectPath + File.separator + triggeredSoundFilePath).exists()) {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(GlobalData.projectPath + File.separator + triggeredSoundFilePath);
                    mediaPlayer.setVolume(2, 2);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // Each touch creates its own MediaPlayer that releases itself when playback
                    // ends, so quick repeated touches can play overlapping sounds.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                }
            } catch (Exception e) {
                LogUtility.errorLog(TAG, "onTouched", "Exception: " + e.toString());
            }
        }
    }

    /**
     * 設定被選狀態
     * @param s boolean
     */
    public void setIsSelected(boolean s) {
        // The flag is stored before any scene change, so it stays updated even if attaching the
        // mask or showing feedback throws and is only logged.
        isSelected = s;
        try {
            if (s) {
                //被選中
                if (maskCoverBox.getParent() != null) {
                    // Detaching first means an option selected again while already selected ends
                    // up with a single mask under its model.
                    maskCoverBox.removeFromParent();
                }
                getModel().attachChild(maskCoverBox);

                // The parent judges this option only when it becomes selected, so deselecting
                // never shows error feedback.
                if (!examChoiceObject.isCorrect(this)) {
                    //選擇錯誤則顯示錯誤提示
                    ExamUtility.showImageFeedback(examChoiceObject.getErrorFeedbackNode(), examChoiceObject.getErrorImageWidth(), examChoiceObject.getErrorImageHeight(), 3000);
                }
            } else {
                //取消被選
                maskCoverBox.removeFromParent();
            }

            // The whole-exam check runs after selecting and after deselecting, so clearing a wrong
            // pick can complete the exam; completion shows the correct feedback with a duration
            // argument of 3000 and then removes the parent.
            if (examChoiceObject.isAllCorrect()) {
                //答對的話則顯示答對提示
                ExamUtility.showImageFeedback(examChoiceObject.getCorrectFeedbackNode(), examChoiceObject.getCorrectImageWidth(), examChoiceObject.getCorrectImageHeight(), 3000);

                //移除ExamChoiceObject
                examChoiceObject.remove();
            }
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "setIsSelected", "Exception: " + e.toString());
        }
    }

    /**
     * 是否被選中
     * @return boolean
     */
    public boolean getIsSelected() {
        return isSelected;
    }

    /**
     * 是否為答案
     * @return boolean
     */
    public boolean getIsAnswer() {
        // Only the exact string "Y" marks an answer; any other value, including lowercase "y",
        // does not.
        return (choiceXml.getIsAnswer().equals("Y"));
    }

    /**
     * 顯示提示
     */
    public void showHint() {
        if (null != hintCoverBox) {
            // As with the mask, the box is detached before attaching, so repeated calls leave a
            // single copy under the model.
            if (hintCoverBox.getParent() != null) {
                hintCoverBox.removeFromParent();
            }
            getModel().attachChild(hintCoverBox);
        }
    }

    /**
     * 隱藏提示
     */
    public void hideHint() {
        if (null != hintCoverBox) {
            hintCoverBox.removeFromParent();
        }
    }
}
