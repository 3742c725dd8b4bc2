/*
 * Attaches a group of models under the local player's head node so that it moves with the headset.
 * act resolves the action's location, rotation and scale against the given model node, then
 * resets, detaches and rebuilds the group. It picks as reference the member whose identifier gives
 * the smallest Utility.uuidToInt value. That member's world rotation and scale are undone on the
 * group, the action's offset, scale and rotation are applied, every member is reparented to the
 * group, and the group joins the head node.
 */
package jalsanor.hamastars.magicvr.Event.Action.Group;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.Iterator;
import java.util.List;

import jalsanor.hamastars.magicvr.Event.Attributes.LocationAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.RotateAttr;
import jalsanor.hamastars.magicvr.Event.Attributes.ScaleAttr;
import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.LocationObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.RotateObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ScaleObject;

public class ActionFollowHelmet {
    public static void act(ActionObject action, ModelNode modelNode) {
        LocationObject location = action.getLocationList().get(0);
        ScaleObject scaleObject = action.getScale();
        RotateObject rotateObject = action.getRotate();
        Vector3f loo;           //取得的位置
        Quaternion rotation;    //取得的旋轉
        Vector3f scale;
        Quaternion tempRotation;
        Vector3f tempScale;

        // All three transform entries are required; if any is null the action does nothing.
        if(location != null && scaleObject != null && rotateObject != null) {
            //找出該群組物件，並使其跟隨頭盔
            for(GroupNode groupNode : GlobalData.groupObjectList.keySet()) {
                if (groupNode.getIdentifier().equals(action.getTargetGroupID())) {
                    // A combine-all group that is already combined is left as it is.
                    if(groupNode.getIsCombineAll() && groupNode.getIsCombined())
                        //若為全部合併，且已被合併，即結束程式
                        return;

                    //取得位置、旋轉、縮放資訊
                    loo = LocationAttr.getLocation(location, modelNode);
                    rotation = RotateAttr.getRotation(rotateObject, modelNode);
                    scale = ScaleAttr.getScale(scaleObject, groupNode, modelNode);

                    //重置群組狀態
                    ModelUtility.resetState(groupNode);
                    //移除群組上的原有物理模型
                    ModelUtility.removeModelPhysics(groupNode);
                    //重設群組的可視狀態
                    groupNode.setIsVisible(true);
                    //先由之前的父物件身上分離
                    groupNode.removeFromParent();
                    //提取出該群組中所有的物件
                    List<ModelNode> modelNodeList = GlobalData.groupObjectList.get(groupNode);
                    //創建群組
                    CommonGroupActionEventFunction.createGroup(groupNode);
                    //目前設定是先屬於第一個被綁定的頭盔物件，直接尋找最小的uuid后讓其實體頭盔物件，綁定此群組物件
                    int minUuid = 9999;
                    ModelNode targetNode = null;
                    int uuid;
                    // The scan keeps the member with the smallest converted identifier, e.g.
                    // values 12, 5 and 9 select the member giving 5.
                    for(Iterator<ModelNode> modelIter = modelNodeList.iterator(); modelIter.hasNext();){
                        ModelNode node = modelIter.next();
                        uuid = Utility.uuidToInt(node.getIdentifier());
                        if(minUuid == -1 || minUuid > uuid) {
                            targetNode = node;
                            minUuid = uuid;
                        }
                    }
                    // With no member chosen, e.g. an empty group, the group stays detached from
                    // its former parent.
                    if(targetNode != null) {
                        /*
                            如在實體模型中取得的copy的幾何模型，是左右顛倒或有旋轉的，這些資訊必須取得
                            並設定給模型的上層，才能使模型如預期顯示出正確樣式
                         */
                        tempRotation = targetNode.getModel().getChild("model").getWorldRotation().inverse();
                        // Multiplying by the identity quaternion (0,0,0,1) leaves the inverse
                        // rotation unchanged.
                        tempRotation = tempRotation.mult(new Quaternion(0, 0, 0, 1));

                        // Dividing the unit vector by the model's world scale gives its
                        // reciprocal, e.g. (2, 2, -1) yields (0.5, 0.5, -1), which cancels an
                        // enlarged or mirrored copy.
                        tempScale = Vector3f.UNIT_XYZ.divide(targetNode.getModel().getChild("model").getWorldScale());

                        // These corrections go onto the group's current rotation and scale first;
                        // then the offset is shortened to 90 percent, e.g. (0, 0, -1) becomes (0,
                        // 0, -0.9), and the action's scale and rotation are added.
                        groupNode.setRotation(groupNode.getRotation().mult(tempRotation));
                        groupNode.setScale(groupNode.getScale().mult(tempScale));

                        //設定位移
                        groupNode.setLocation(loo.mult(0.9f));
                        //設定放大後的大小
                        groupNode.addScale(scale);
                        //設定旋轉
                        groupNode.setRotation(groupNode.getRotation().mult(rotation));

                        //將群組掛到選手的頭部節點下
                        groupNode.setParentNode(GlobalData.selfPlayer.getPlayerNode().getHeadNode().getModel());

                        // Members are made visible and parented to the group's model before the
                        // group itself is attached to the head node.
                        for(Iterator<ModelNode> modelIterLast = modelNodeList.iterator(); modelIterLast.hasNext();) {
                            ModelNode node = modelIterLast.next();
                            node.setIsVisible(true);
                            node.setParentNode(groupNode.getModel());
                        }

                        GlobalData.selfPlayer.getPlayerNode().getHeadNode().getModel().attachChild(groupNode);
                    }
                    break;
                }
            }
        }
    }
}
