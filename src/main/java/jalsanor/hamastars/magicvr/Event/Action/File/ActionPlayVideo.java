/*
 * Plays the video object in GlobalData.objectList whose identifier matches the action's target
 * video, looping when isLoop is "Y" and using the volume carried by the action.
 */
package jalsanor.hamastars.magicvr.Event.Action.File;

import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.magicvr.Object.Video.VideoNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;

public class ActionPlayVideo {
    private static final String TAG = "ActionPlayVideo";

    /**
     * Volume falls back to 50 without a number entry; a value such as 80.6 is cast down to 80.
     */
    public static void act(ActionObject action){
        //取聲音
        int auioVolume = 50;

        //取得聲音(0~100)
        if(action.getNumberList() != null && action.getNumberList().size() > 0)
            auioVolume = (int)action.getNumberList().get(0).getNumberValue();

        //由objectList中找出影片物件，找到就執行動作、離開離圈
        for(int i = 0; i < GlobalData.objectList.size(); i++){
            if(GlobalData.objectList.get(i).getIdentifier().equals(action.getTargetVideo())) {
                // A failed cast or an error from play is logged rather than thrown, and the break
                // still stops the scan after the first match.
                try {
                    //播放影片
                    VideoNode videoNode = (VideoNode) GlobalData.objectList.get(i);

                    if(action.getIsLoop().equals("Y"))
                        videoNode.play(true, auioVolume);
                    else
                        videoNode.play(false, auioVolume);
                }
                catch (Exception ex){
                    DebugMessage.errorLog(TAG, "act", "Exception: " + ex.toString());
                }
                break;
            }
        }
    }
}
