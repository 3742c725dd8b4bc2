/*
 * Represents one item of a connect-the-pairs exam. Tapping one item and then an item of a
 * different group links the two, draws a blue line between their connection points and asks the
 * owning ExamConnectObject whether the pairing is right. The parent holds the single currently
 * selected item: setIsSelected shows a red mask and sets or clears that selection, and onTouched
 * reads it to decide whether to start a selection or finish a link. setConnectedChoice keeps each
 * item to one partner and breaks old links on both sides. Every touch plays the material's
 * triggered sound when its file exists.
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
 * 連連看的選項類別
 */
public class ExamConnectChoiceNode extends ModelNode {
    
    // debug 用的 Tag
    private static final String TAG = "ExamChoiceChoice";
    
    /**
     * 此選項所屬的 ExamConnectObject 類別
     */
    private ExamConnectObject examConnectObject = null;
    
    /**
     * 此選項所含的 ChoiceXmlObject 類別
     */
    private ChoiceXmlObject choiceXml = null;
    
    /**
     * 被點到時所播放聲音的相對路徑
     */
    private String triggeredSoundFilePath = "";
    
    /**
     * 被點到時顯示的遮罩
     */
    private Node maskCoverBox = null;
    
    /**
     * 是否此選項是被選取的
     */
    private boolean isSelected = false;
    
    /**
     * 是否此選項有連結其他選項
     */
    private boolean isConnecting = false;
    
    /**
     * 此選項的連結點
     */
    private Node connectedPoint = null;
    
    /**
     * 此選項與其他選項的連結線
     */
    private Node connectingLine = null;
    
    /**
     * this node 所連結的另一個 node
     */
    private ExamConnectChoiceNode connectedChoice = null;
    
    /**
     * 此選項對應的組別
     */
    private short group = 0;

    /**
     * 建構式
     */
    public ExamConnectChoiceNode(Node model, ChoiceXmlObject choiceXml, MaterialObject materialObject,
            ExamConnectObject parent, float width, float height) {
        super(model);
        examConnectObject = parent;
        this.choiceXml = choiceXml;

        // 將音效檔路徑的絕對路徑改為相對路徑
        triggeredSoundFilePath = materialObject.getTriggeredSound().replace(GlobalData.projectPath, "");
        
        // create mask cover box
        maskCoverBox =
                Model.createBox(Vector3f.ZERO, width, height, 0.006f, new ColorRGBA(1, 0, 0, 0.5f), false, true);
    }

    /**
     * 取得 ChoiceXmlObject
     */
    public ChoiceXmlObject getChoiceXmlObject() {
        return choiceXml;
    }

    /**
     * 設定連連看連結點物件
     */
    public void setConnectedPoint(Node connectedPoint) {
        this.connectedPoint = connectedPoint;
    }

    /**
     * 取得此選項的連連看連結點物件
     */
    public Node getConnectedPoint() {
        return connectedPoint;
    }

    /**
     * 設定此選項對應的組別，連連看同一組無法互相連結
     */
    public void setGroup(short group) {
        this.group = group;
    }

    /**
     * 取得此選項對應的組別
     */
    public short getGroup() {
        return group;
    }

    /**
     * 設定連結的選項，並清除舊的連結與連線
     */
    public void setConnectedChoice(ExamConnectChoiceNode choice) {
        // clear old connected
        ExamConnectChoiceNode oldChoice = connectedChoice;
        // The field is cleared before the old partner is told to clear, so the partner's call back
        // into this node finds no old link and the mutual clearing ends after one round;
        // removeConnectedLine drops any line this node drew.
        connectedChoice = null;
        removeConnectedLine();
        if (oldChoice != null) {
            oldChoice.setConnectedChoice(null);
        }
        if (choice != null) {
            // clear new choice's old connection, if it is connected to another node
            if (choice.getConnectedChoice() != null && !choice.getConnectedChoice().equals(this)) {
                choice.setConnectedChoice(null);
            }
            connectedChoice = choice;
        }
    }

    /**
     * 取得連連看連結選項物件
     */
    public ExamConnectChoiceNode getConnectedChoice() {
        return connectedChoice;
    }

    /**
     * 設定是否被選中 (true: 顯示遮罩; false: 不顯示遮罩)
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;

        try {
            if (maskCoverBox != null) {
                if (isSelected) {
                    // Selecting makes this the parent's selected item; deselecting clears the
                    // parent's selection to null whichever item it held.
                    getModel().attachChild(maskCoverBox);
                    examConnectObject.setSelectedChoice(this);
                } else {
                    if (maskCoverBox.getParent() != null) {
                        maskCoverBox.removeFromParent();
                    }
                    examConnectObject.setSelectedChoice(null);
                }
            }
        } catch (Exception e) {
            LogUtility.errorLog(TAG, "setIsSelected", "Exception: " + e.toString());
        }
    }

    /**
     * 取得是否被選中
     */
    public boolean getIsSelect() {
        return isSelected;
    }

    /**
     * Override, when object be touched.
     */
    @Override
    public void onTouched() {
        // The branch below either starts a selection or, when another item is already selected,
        // always ends by deselecting that earlier item, so touching the same item or one of the
        // same group only cancels the selection.
        super.onTouched();

        // play sound
        if (!triggeredSoundFilePath.equals("")) {
            try {
                // A fresh MediaPlayer per touch is released when playback completes; failures are
                // only logged, and the selection logic below still runs.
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
        
        // 判斷目前是否沒有被選取的選項
        if (examConnectObject.getSelectedChoice() == null) {
            // With nothing selected, the touch starts a pair, and hints are hidden only after the
            // selection is made.
            setIsSelected(true);

            // hide all correct hint
            examConnectObject.hideAllHint();
            
        } else {
            // 前一次被選取的點不是此點且兩點的組別不同時，建立連線
            if (!examConnectObject.getSelectedChoice().equals(this)
                    && examConnectObject.getSelectedChoice().getGroup() != group) {
                // set connected choice
                setConnectedChoice(examConnectObject.getSelectedChoice());
                // The second call finds the partner already pointing here and does not clear it,
                // so the pair ends up linked both ways; the line then needs connectedPoint set on
                // both items through setConnectedPoint.
                examConnectObject.getSelectedChoice().setConnectedChoice(this);

                // 創造兩選項連接線並且顯示在牆上
                createConnectedLine(connectedPoint.getWorldTranslation(), connectedChoice.getConnectedPoint()
                        .getWorldTranslation(), new ColorRGBA(0, 0, 1, 1));

                // 驗證此配對是否正確
                if (!examConnectObject.isCorrect(this)) {
                    // 顯示錯誤時的資訊圖
                    ExamUtility.showImageFeedback(examConnectObject.getErrorFeedbackNode(),
                            examConnectObject.getCorrectImageWidth(), examConnectObject.getCorrectImageHeight(), 3000);
                } else {
                    // 驗證是否全部的配對皆正確
                    if (examConnectObject.isAllCorrect()) {
                        // 顯示正確時的資訊圖
                        ExamUtility.showImageFeedback(examConnectObject.getCorrectFeedbackNode(),
                                examConnectObject.getCorrectImageWidth(), examConnectObject.getCorrectImageHeight(), 3000);

                        // 從世界中移除此類別
                        examConnectObject.remove();
                    }
                }
            }

            // 清空先前的選項
            examConnectObject.getSelectedChoice().setIsSelected(false);
        }
    }

    /**
     * 創建連接線 (start: 起始點, end: 結束點, color: 顏色)
     */
    public void createConnectedLine(Vector3f start, Vector3f end, ColorRGBA color) {
        // Any earlier line is detached first, so an item shows at most one line of its own; the
        // new line hangs under GlobalData.supportedNode rather than this item, and its ends are
        // world positions.
        removeConnectedLine();

        connectingLine = Model.createLine(start, end, color, 3, true);
        GlobalData.supportedNode.attachChild(connectingLine);
    }

    /**
     * 移除連接線
     */
    public void removeConnectedLine() {
        // The line is only detached; connectingLine keeps its reference until createConnectedLine
        // replaces it.
        if (connectingLine != null && connectingLine.getParent() != null) {
            connectingLine.removeFromParent();
        }
    }
}
