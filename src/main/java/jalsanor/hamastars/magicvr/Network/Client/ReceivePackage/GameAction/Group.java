/*
 * Reveals a group of scene models when the server sends a groupShow message. The lookup and
 * display are queued on the jMonkey application rather than run on the receiving thread. Inside
 * that task, the group whose identifier equals GroupID is found among the keys of
 * GlobalData.groupObjectList, and either the combined group node or each of its child models is
 * shown.
 */
package jalsanor.hamastars.magicvr.Network.Client.ReceivePackage.GameAction;

import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.magicvr.Object.GroupNode;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.ModelUtility;

public class Group {
    private static final String TAG = "Group";

    /*
    *   groupShow(server to client)
    *   description: server依據Server端設定的ID傳遞資料
    */
    public static void groupShow(JSONObject content) throws JSONException {
        if(content.has("GroupID")){
            // GroupID was checked before queuing, so the getString inside the task is expected to
            // succeed; a JSONException there is logged instead of propagating.
            GlobalData.jmonkeyApp.enqueue(new Runnable() {
                @Override
                public void run() {
                    try{

                        for(GroupNode groupNode : GlobalData.groupObjectList.keySet()){
                            if(groupNode.getIdentifier().equals(content.getString("GroupID"))){
                                if(groupNode.getIsCombineAll()){
                                    ModelUtility.show(groupNode);
                                }
                                else {
                                    for(ModelNode childModelNode : GlobalData.groupObjectList.get(groupNode)){
                                        ModelUtility.show(childModelNode);
                                    }
                                }
                                // Only the first group with a matching ID is shown; an unknown ID
                                // shows nothing.
                                break;
                            }
                        }
                    }
                    catch (JSONException e) {
                        LogUtility.errorLog(TAG, "objectShow", "JSONException: " + e.toString());
                    }
                }
            });
        }
    }
}
