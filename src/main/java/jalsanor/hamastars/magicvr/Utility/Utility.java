package jalsanor.hamastars.magicvr.Utility;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Player.PlayerObject;

/**
 * Common helpers of the VR part: per-frame update lists, strings, colours and axis locks.
 */
public class Utility {

    /**
     * Queues a model for the per-frame update; JMonkeyApp adds it to the update list next frame.
     */
    public static void addModelIntoRequireUpdateObjectList(ModelNode modelNode) {
        if (GlobalData.newRequireUpdateObjectList != null && modelNode != null) {
            GlobalData.newRequireUpdateObjectList.add(modelNode);
        }
    }

    /**
     * Queues a model to leave the per-frame update; JMonkeyApp removes it next frame.
     */
    public static void removeModelFromRequireUpdateObjectList(ModelNode modelNode) {
        if (GlobalData.removeUpdateObjectList != null && modelNode != null) {
            GlobalData.removeUpdateObjectList.add(modelNode);
        }
    }

    public static void addPlayerIntoRequireUpdatePlayerList(PlayerObject playerObject) {
        if (GlobalData.newRequireUpdatePlayerList != null && playerObject != null) {
            GlobalData.newRequireUpdatePlayerList.add(playerObject);
        }
    }

    public static void removePlayerFromRequireUpdatePlayerList(PlayerObject playerObject) {
        if (GlobalData.removeUpdatePlayerList != null && playerObject != null) {
            GlobalData.removeUpdatePlayerList.add(playerObject);
        }
    }

    /**
     * Text of the app's string table, or def when the key is not there.
     */
    public static String getString(String key, String def) {
        return jalsanor.hamastars.ebook.utility.Utility.getString(key, def);
    }

    /**
     * "r,g,b,a" (floats 0..1) to a colour; a missing alpha is 1, an unreadable text is white.
     */
    public static ColorRGBA stringToColor(String colorString) {
        ColorRGBA color = new ColorRGBA(1f, 1f, 1f, 1f);
        if (colorString == null || colorString.trim().equals("")) {
            return color;
        }
        String[] parts = colorString.split(",");
        try {
            if (parts.length >= 3) {
                color.r = Float.parseFloat(parts[0].trim());
                color.g = Float.parseFloat(parts[1].trim());
                color.b = Float.parseFloat(parts[2].trim());
                if (parts.length >= 4) {
                    color.a = Float.parseFloat(parts[3].trim());
                }
            }
        } catch (NumberFormatException e) {
            LogUtility.errorLog("Utility", "stringToColor", "NumberFormatException: " + colorString);
        }
        return color;
    }

    /**
     * Keeps the node's own coordinate on every locked axis (the axis letters X, Y, Z in
     * lockedAxis), so a move or look-at only changes the free axes.
     */
    public static Vector3f lockedAxisResult(Vector3f target, String lockedAxis, ModelNode node) {
        if (target == null || lockedAxis == null || node == null) {
            return target;
        }
        Vector3f result = target.clone();
        Vector3f current = node.getLocation();
        String axis = lockedAxis.toUpperCase();
        if (axis.contains("X")) {
            result.x = current.x;
        }
        if (axis.contains("Y")) {
            result.y = current.y;
        }
        if (axis.contains("Z")) {
            result.z = current.z;
        }
        return result;
    }

    /**
     * A stable non-negative number for an identifier, so the same identifier always gives the
     * same number (used to pick one node among several).
     */
    public static int uuidToInt(String uuid) {
        if (uuid == null) {
            return 0;
        }
        return Math.abs(uuid.hashCode() % 9999);
    }
}
