package jalsanor.hamastars.magicvr.Object.Combination.Camera;

import jalsanor.hamastars.magicvr.Object.ModelNode;

/**
 * Description
 * camera body object
 */
public class CameraBodyNode extends ModelNode {
    // -- Log Tag -- //
    private static final String TAG = "CameraBodyNode";

}// -- End of class CameraBodyNode -- //
