package jalsanor.hamastars.magicvr.Event.Action.Storyboard;

import java.util.Iterator;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ScenesUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ScenesObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.StoryboardObject;

/**
 * This is used for the storyboard reset of current scene
 */
public class ActionReset {
    /**
     * Action act based on the action object, which contains the information about the storyboard to reset.
     * @param actionObject action object which contains information about the storyboard to reset
     */
    public static void act(ActionObject actionObject) {
        // Only storyboards of the current scene are searched, so the target is looked up there.
        ScenesObject currentScenes = GlobalData.currentScenes.scenesObj;
        Iterator<StoryboardObject> storyboardIterator = currentScenes.getStoryboardObjList().iterator();

        while (storyboardIterator.hasNext()) {
            StoryboardObject storyboard = storyboardIterator.next();
            if (actionObject.getTargetStoryboard().equals(storyboard.getIdentifier())) {
                //reload
                ScenesUtility.loadScenes(currentScenes, storyboard);

                // Stops at the first match; with no match nothing is reset.
                break;
            }
        }
    }
}
