/*
 * Represents one answer tile of a two-column matching exam and handles the touches that pair
 * tiles. The first touch marks the tile as the exam's selected choice and shows a translucent red
 * cover. A second touch on a tile in the other column links the two both ways and draws a blue
 * line between their connection dots. It then asks the owning ExamConnectObject whether that pair,
 * and then the whole exam, is right. Links, selection and lines are shared between two tiles and
 * the exam object, so change them only through these methods to keep both sides consistent.
 */
package jalsanor.hamastars.magicvr.Object.Exam.Connect;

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

public class ExamConnectChoiceNode extends ModelNode {
    private static final String TAG = "ExamChoiceChoice";

    /**
     * Owning exam, which holds the single selected choice and judges each link.
     */
    private ExamConnectObject examConnectObject = null;
    private ChoiceXmlObject choiceXml = null;
    /**
     * Path relative to GlobalData.projectPath, with that prefix stripped so onTouched can rebuild
     * it; an empty string means the tile plays no sound.
     */
    private String triggeredSoundFilePath = "";
    /**
     * Half-transparent red box the size of the tile, attached only while the tile is selected.
     */
    private Node maskCoverBox = null;
    private boolean isSelected = false;
    private boolean isConnecting = false;
    /**
     * Small sphere at the tile's inner edge where lines start and end. The exam sets it after
     * construction, and onTouched needs it before a link is drawn.
     */
    private Node connectedPoint = null;
    /**
     * Line this tile drew; it hangs under GlobalData.supportedNode, not under this tile.
     */
    private Node connectingLine = null;
    private ExamConnectChoiceNode connectedChoice = null;
    /**
     * Column index, 0 for left and 1 for right; only tiles with different groups can be linked.
     */
    private short group = 0;

    public ExamConnectChoiceNode(Node node, ChoiceXmlObject choiceXml,
                                 MaterialObject materialObject,
                                 ExamConnectObject examConnectObject,
                                 float imageWidth, float imageHeight) {
        super(node);

        this.examConnectObject = examConnectObject;
        this.choiceXml = choiceXml;
        this.triggeredSoundFilePath = materialObject.getTriggeredSound().replace(GlobalData.projectPath, "");
        maskCoverBox = Model.createBox(Vector3f.ZERO, imageWidth, imageHeight, 0.006f, new ColorRGBA(1.0f, 0.0f, 0.0f, 0.5f), false, true);

    }

    public ChoiceXmlObject getChoiceXmlObject() {
        return choiceXml;
    }

    public void setConnectedPoint(Node point) {
        this.connectedPoint = point;
    }

    public Node getConnectedPoint() {
        return this.connectedPoint;
    }

    public void setGroup(short group) {
        this.group = group;
    }

    public short getGroup() {
        return this.group;
    }

    /**
     * Breaks this tile's old link on both sides before forming the new one, but sets only this
     * side of the new link, so onTouched calls it on both tiles. The field is cleared before the
     * old partner is told, so that partner's call back finds nothing to undo and the recursion
     * stops after one step.
     */
    public void setConnectedChoice(ExamConnectChoiceNode choice) {
        ExamConnectChoiceNode lastChoice = this.connectedChoice;
        this.connectedChoice = null;
        this.removeConnectedLine();

        if(lastChoice != null) {
            lastChoice.setConnectedChoice(null);
        }

        if(choice != null) {
            // A tile already linked elsewhere is freed first, which also unlinks its former
            // partner and removes its line.
            if(choice.getConnectedChoice() != null && !choice.getConnectedChoice().equals(this)) {
                choice.setConnectedChoice(null);
            }
            this.connectedChoice = choice;
        }
    }

    public ExamConnectChoiceNode getConnectedChoice() {
        return this.connectedChoice;
    }

    /**
     * Keeps the exam's selectedChoice in step: selecting registers this tile, and deselecting sets
     * it to null even if another tile holds it.
     */
    public void setIsSelected(boolean isSelected) {

        try {

            this.isSelected = isSelected;

            if (maskCoverBox != null) {

                if (isSelected) {

                    this.getModel().attachChild(this.maskCoverBox);
                    examConnectObject.setSelectedChoice(this);
                } else {

                    if (this.maskCoverBox.getParent() != null) {

                        this.maskCoverBox.removeFromParent();
                    }

                    examConnectObject.setSelectedChoice(null);
                }
            }
        }
        catch(Exception e) {

            LogUtility.errorLog(TAG, "setIsSelected", "Exception: " + e.toString());
        }
    }

    public boolean getIsSelect() {
        return this.isSelected;
    }

    @Override
    public void onTouched() {

        super.onTouched();

        // The sound plays on every touch when its file exists. The player releases itself on
        // completion, and a failure is only logged, so the pairing logic below still runs.
        if (!triggeredSoundFilePath.equals("")) {
            try {

                if (new File(GlobalData.projectPath + File.separator + triggeredSoundFilePath).exists()) {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(GlobalData.projectPath + File.separator + triggeredSoundFilePath);
                    mediaPlayer.setVolume(2.0f, 2.0f);
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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

        // No tile is waiting, so this touch starts a pair; hint lines on unlinked tiles are
        // cleared even when this tile is inactive.
        if (examConnectObject.getSelectedChoice() == null) {

            if(isActive) {
                this.setIsSelected(true);
            }

            examConnectObject.hideAllHint();
        }
        else {
            // Touching the selected tile again, or another tile in the same column, skips linking
            // and falls through to the deselect below, which acts as a cancel.
            if (!examConnectObject.getSelectedChoice().equals(this) && examConnectObject.getSelectedChoice().getGroup() != this.group) {
                this.setConnectedChoice(examConnectObject.getSelectedChoice());
                examConnectObject.getSelectedChoice().setConnectedChoice(this);

                // World translations are used because the line is attached to
                // GlobalData.supportedNode rather than to the exam model.
                createConnectedLine(connectedPoint.getWorldTranslation(),
                        connectedChoice.getConnectedPoint().getWorldTranslation(),
                        new ColorRGBA(0.0f, 0.0f, 1.0f, 1.0f));

                // isCorrect may reset every link and draw yellow hint lines, which removes the
                // blue line just drawn.
                if (!examConnectObject.isCorrect(this)) {
                    ExamUtility.showImageFeedback(examConnectObject.getErrorFeedbackNode(), examConnectObject.getErrorImageWidth(),
                            examConnectObject.getErrorImageHeight(), 3000);
                } else if (examConnectObject.isAllCorrect()) { // 全部配對成功才會彈窗
                    ExamUtility.showImageFeedback(examConnectObject.getCorrectFeedbackNode(), examConnectObject.getCorrectImageWidth(),
                            examConnectObject.getCorrectImageHeight(), 3000);

                    examConnectObject.remove();
                }
            }
            // 顯示提示時已清除選取狀態
            if (examConnectObject.getSelectedChoice() != null) {
                examConnectObject.getSelectedChoice().setIsSelected(false);
            }
        }
    }

    /**
     * Replaces any earlier line, so each tile owns at most one.
     */
    public void createConnectedLine(Vector3f startPoint, Vector3f endPoint, ColorRGBA lineColor) {
        this.removeConnectedLine();

        connectingLine = Model.createLine(startPoint,
                endPoint,
                lineColor, 3f, true);
        GlobalData.supportedNode.attachChild(connectingLine);
    }

    /**
     * Only detaches the line and keeps the reference; a second call does nothing because the
     * parent is then null.
     */
    public void removeConnectedLine() {

        if(connectingLine != null && connectingLine.getParent() != null) {
            connectingLine.removeFromParent();
        }
    }
}
