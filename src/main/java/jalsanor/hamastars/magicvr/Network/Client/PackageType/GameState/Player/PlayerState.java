/*
 * Builds the "playerState" UDP package that snapshots the local player from GlobalData. It holds
 * the player's location, the world rotation of the head model, and for each hand a location, a
 * group-node world rotation and a handset rotation. Handset values are used only when the handset
 * array and both of its entries are set. Otherwise fixed placeholder values are written under the
 * same keys, so the package always has the same key set.
 */
package jalsanor.hamastars.magicvr.Network.Client.PackageType.GameState.Player;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Network.UDPPackage;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.HandsetUtility;

public class PlayerState extends UDPPackage
{

    /**
     * GlobalData.selfPlayer, its player node and the head node's model are dereferenced without
     * checks, so they must be initialised before a state package is built.
     */
    public PlayerState()
    {
        super("playerState");
        this.addContent("PlayerID", GlobalData.playerID);
        Vector3f location = GlobalData.selfPlayer.getLocation();
        this.addContent("LocationX", location.x);
        this.addContent("LocationY", location.y);
        this.addContent("LocationZ", location.z);
        // The head rotation is the head model's world rotation, sent as four quaternion components
        // under the HR keys.
        Quaternion playerRotation = GlobalData.selfPlayer.getPlayerNode().getHeadNode().getModel().getWorldRotation();
        this.addContent("HRX", playerRotation.getX());
        this.addContent("HRY", playerRotation.getY());
        this.addContent("HRZ", playerRotation.getZ());
        this.addContent("HRW", playerRotation.getW());
        // The condition needs the array and both its entries to be non-null. If only one handset
        // exists, both hands fall back to the placeholder values.
        if (GlobalData.handsetModelNode != null && GlobalData.handsetModelNode[0] != null && GlobalData.handsetModelNode[1] != null)
        {
            // Index 1 fills the right-hand (RH) keys, and index 0 fills the left-hand (LH) keys
            // further down.
            this.addContent("RHLX", HandsetUtility.getHandsetLocation(GlobalData.handsetModelNode[1]).x);
            this.addContent("RHLY", HandsetUtility.getHandsetLocation(GlobalData.handsetModelNode[1]).y);
            this.addContent("RHLZ", HandsetUtility.getHandsetLocation(GlobalData.handsetModelNode[1]).z);
            // Each hand sends two rotations: the world rotation of its group node under the GR
            // keys, and HandsetUtility's handset rotation under the R keys.
            this.addContent("RHGRX", GlobalData.handsetModelNode[1].getGroupNode().getWorldRotation().getX());
            this.addContent("RHGRY", GlobalData.handsetModelNode[1].getGroupNode().getWorldRotation().getY());
            this.addContent("RHGRZ", GlobalData.handsetModelNode[1].getGroupNode().getWorldRotation().getZ());
            this.addContent("RHGRW", GlobalData.handsetModelNode[1].getGroupNode().getWorldRotation().getW());
            this.addContent("RHRX", HandsetUtility.getHandsetRotation(GlobalData.handsetModelNode[1]).getX());
            this.addContent("RHRY", HandsetUtility.getHandsetRotation(GlobalData.handsetModelNode[1]).getY());
            this.addContent("RHRZ", HandsetUtility.getHandsetRotation(GlobalData.handsetModelNode[1]).getZ());
            this.addContent("RHRW", HandsetUtility.getHandsetRotation(GlobalData.handsetModelNode[1]).getW());
            // The left hand repeats the right-hand sequence of location, group rotation and
            // handset rotation, using handsetModelNode[0].
            this.addContent("LHLX", HandsetUtility.getHandsetLocation(GlobalData.handsetModelNode[0]).x);
            this.addContent("LHLY", HandsetUtility.getHandsetLocation(GlobalData.handsetModelNode[0]).y);
            this.addContent("LHLZ", HandsetUtility.getHandsetLocation(GlobalData.handsetModelNode[0]).z);
            this.addContent("LHGRX", GlobalData.handsetModelNode[0].getGroupNode().getWorldRotation().getX());
            this.addContent("LHGRY", GlobalData.handsetModelNode[0].getGroupNode().getWorldRotation().getY());
            this.addContent("LHGRZ", GlobalData.handsetModelNode[0].getGroupNode().getWorldRotation().getZ());
            this.addContent("LHGRW", GlobalData.handsetModelNode[0].getGroupNode().getWorldRotation().getW());
            this.addContent("LHRX", HandsetUtility.getHandsetRotation(GlobalData.handsetModelNode[0]).getX());
            this.addContent("LHRY", HandsetUtility.getHandsetRotation(GlobalData.handsetModelNode[0]).getY());
            this.addContent("LHRZ", HandsetUtility.getHandsetRotation(GlobalData.handsetModelNode[0]).getZ());
            this.addContent("LHRW", HandsetUtility.getHandsetRotation(GlobalData.handsetModelNode[0]).getW());
        } else
        {
            // no handsets: park both hands far below the scene
            this.addContent("RHLX", 0);
            this.addContent("RHLY", -9000);
            this.addContent("RHLZ", 0);
            // A quaternion with x, y and z at 0 and w at -1 is the negated identity, which is the
            // same no-rotation as w = 1. The fallback values of -1 and 1 below therefore both mean
            // unrotated.
            this.addContent("RHGRX", 0);
            this.addContent("RHGRY", 0);
            this.addContent("RHGRZ", 0);
            this.addContent("RHGRW", -1);
            this.addContent("RHRX", 0);
            this.addContent("RHRY", 0);
            this.addContent("RHRZ", 0);
            this.addContent("RHRW", 1);
            // The left-hand fallback uses the same values as the right hand: x and z at 0 and y at
            // -9000.
            this.addContent("LHLX", 0);
            this.addContent("LHLY", -9000);
            this.addContent("LHLZ", 0);
            this.addContent("LHGRX", 0);
            this.addContent("LHGRY", 0);
            this.addContent("LHGRZ", 0);
            this.addContent("LHGRW", -1);
            this.addContent("LHRX", 0);
            this.addContent("LHRY", 0);
            this.addContent("LHRZ", 0);
            this.addContent("LHRW", -1);
        }
    }

}
