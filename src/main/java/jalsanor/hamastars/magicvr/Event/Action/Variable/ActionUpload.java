package jalsanor.hamastars.magicvr.Event.Action.Variable;

/**
 * This is used to handle upload variable action
 */
public class ActionUpload {
}
