/*
 * Pauses the shared equirectangular video only when it exists and is playing, and logs any
 * exception from pause instead of passing it on. It then pauses the stereo media loader when the
 * current scene's stereo-video flag is "Y" and a loader exists. The two checks are independent, so
 * one call can pause both players.
 */
package jalsanor.hamastars.magicvr.Event.Action.World;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionPauseVideo
{
    private static final String TAG = "ActionPauseVideo";

    public static void act (ActionObject actionObj)
    {
        if(GlobalData.equirectangularVideo != null && GlobalData.equirectangularVideo.getIsPlaying())
        {
            try
            {
                GlobalData.equirectangularVideo.pause();
            }
            catch (Exception e)
            {
                LogUtility.errorLog(TAG, "act", "Exception: " + e.toString());
            }
        }

        ///////////////////////////////////////////////////3D VIDEO///////////////////////////////////////////////////
        if(GlobalData.currentScenes.scenesObj.getIsStereoVideo().equals("Y"))
        {
            if(GlobalData.stereoMediaLoader != null)
            {
                GlobalData.stereoMediaLoader.pause();
            }
        }
    }
}
