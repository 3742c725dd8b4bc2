package jalsanor.hamastars.magicvr.Event.Action.Storyboard;

import java.util.Iterator;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ScenesUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.ScenesObject;
import jalsanor.hamastars.magicvr.XmlParser.Object.StoryboardObject;

/**
 * This is used for the storyboard change, either within the same scene or other scene.
 */
public class ActionChange {
    /**
     * Action act based on the action object, which contains the information about the storyboard changed to.
     * @param actionObject action object which contains information about the storyboard for changing
     */
    public static void act(ActionObject actionObject) {
        // The scene is matched by identifier; if no scene or storyboard matches, nothing happens.
        for (ScenesObject scenes : GlobalData.scenesList) {
            if (actionObject.getTargetScenes().equals(scenes.getIdentifier())) {
                Iterator<StoryboardObject> storyboardIterator = scenes.getStoryboardObjList().iterator();

                while (storyboardIterator.hasNext()) {
                    StoryboardObject storyboard = storyboardIterator.next();
                    if (actionObject.getTargetStoryboard().equals(storyboard.getIdentifier())) {
                        //load the scene only if it is not the current one
                        if (!GlobalData.currentScenes.scenesObj.getIdentifier().equals(actionObject.getTargetScenes())) {
                            ScenesUtility.loadScenes(scenes, storyboard);
                        } else {
                            ScenesUtility.setPlayerInToStoryboard(scenes.getIdentifier(), storyboard.getIdentifier());
                            ScenesUtility.scenseLoadingFinished();
                        }

                        // Stops at the first storyboard with that identifier.
                        break;
                    }
                }

                // Stops at the first matching scene even if it has no matching storyboard.
                break;
            }
        }
    }
}
