/*
 * Stops the sound resource that GlobalData.soundResourceList gives for the action's target sound;
 * when the lookup yields no resource, nothing happens.
 */
package jalsanor.hamastars.magicvr.Event.Action.File;

import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionStopSound {
    private static final String TAG = "ActionStopSound";

    public static void act(ActionObject action){
        //取音訊物件
        SoundResource soundResource = GlobalData.soundResourceList.get(action.getTargetSound());

        if(soundResource != null){
            //停止音訊
            soundResource.stop();
        }
    }
}
