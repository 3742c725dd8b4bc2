/*
 * Starts the shared equirectangular video only when it exists and is not already playing, and logs
 * any exception from play instead of passing it on. It then resumes the stereo media loader when
 * the current scene's stereo-video flag is "Y" and a loader exists. The two checks are
 * independent, so one call can act on both players.
 */
package jalsanor.hamastars.magicvr.Event.Action.World;

import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionPlayVideo
{
    private static final String TAG = "ActionPlayVideo";

    public static void act (ActionObject actionObj)
    {
        if(GlobalData.equirectangularVideo != null && !GlobalData.equirectangularVideo.getIsPlaying())
        {
            try
            {
                GlobalData.equirectangularVideo.play(true, 50);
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
                GlobalData.stereoMediaLoader.resume();
            }
        }
    }
}
