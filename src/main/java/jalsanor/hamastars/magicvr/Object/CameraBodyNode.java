/*
 * Marker ModelNode subtype that adds nothing beyond its TAG constant.
 */
package jalsanor.hamastars.magicvr.Object;

public class CameraBodyNode extends ModelNode {
    private static final String TAG = "CameraBodyNode";
}
