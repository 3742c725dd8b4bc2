/*
 * Stops the video object whose identifier matches the action's target video, found by a linear
 * scan of GlobalData.objectList.
 */
package jalsanor.hamastars.magicvr.Event.Action.File;

import jalsanor.hamastars.ebook.utility.DebugMessage;
import jalsanor.hamastars.magicvr.Object.Video.VideoNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

public class ActionStopVideo {
    private static final String TAG = "ActionStopVideo";

    public static void act(ActionObject action){
        //由objectList中找出影片物件，找到就執行動作、離開離圈
        for(int i = 0; i < GlobalData.objectList.size(); i++){
            if(GlobalData.objectList.get(i).getIdentifier().equals(action.getTargetVideo())) {
                // The cast to VideoNode fails if the matching object is another kind of node; any
                // exception is logged, and the loop still ends at the first match.
                try {
                    //將影片物件停止
                    VideoNode videoNode = (VideoNode) GlobalData.objectList.get(i);
                    videoNode.stop();
                }
                catch (Exception ex){
                    DebugMessage.errorLog(TAG, "act", "Exception: " + ex.toString());
                }
                break;
            }
        }
    }
}
