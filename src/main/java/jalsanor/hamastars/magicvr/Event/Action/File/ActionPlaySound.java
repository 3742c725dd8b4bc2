/*
 * Starts the sound resource named by the action's target sound, looping when isLoop is "Y", at the
 * volume carried by the action.
 */
package jalsanor.hamastars.magicvr.Event.Action.File;

import jalsanor.hamastars.magicvr.Object.Resource.SoundResource;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class ActionPlaySound {
    private static final String TAG = "ActionPlaySound";

    /**
     * Volume defaults to 50 when the number list is null or empty; otherwise the first number is
     * cast to int, so 72.9 becomes 72.
     */
    public static void act(ActionObject action){
        //取聲音
        int auioVolume = 50;

        //取得聲音(0~100)
        if(action.getNumberList() != null && action.getNumberList().size() > 0)
            auioVolume = (int)action.getNumberList().get(0).getNumberValue();

        //取音訊物件
        SoundResource soundResource = GlobalData.soundResourceList.get(action.getTargetSound());

        if(soundResource != null){
            //播放音訊
            if(action.getIsLoop().equals("Y"))
                soundResource.play(true, auioVolume);
            else
                soundResource.play(false, auioVolume);
        }
    }
}
