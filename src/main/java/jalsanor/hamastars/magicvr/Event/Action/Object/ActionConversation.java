/*
 * Shows a text bubble for an object. The first object reference is resolved to a scene node, and
 * the URL-decoded context text is rendered to an image using the action's text and background
 * colors. That image becomes a picture node. When the resolved node is a ModelNode, a Conversation
 * updater is set up with that node, the background color and a duration, and is then started with
 * the picture.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import android.graphics.Color;

import com.jme3.math.ColorRGBA;
import com.jme3.scene.Node;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.Conversation;
import jalsanor.hamastars.magicvr.Utility.ImageUtility;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

public class ActionConversation {
    private static final String TAG = "ActionConversation";

    public static void act(ActionObject anActionObject, ModelNode aModelNode) {
        //Play conversation
        //<object><string>conversationName</string></object>
        //<color></color>
        //<string>contextgoeshere</string>
        //<number>10</number>

        ObjectObject anObjectObject = anActionObject.getObjectList().get(0);
        if (anObjectObject != null) {

            Node targetNode = ObjectAttr.getObject(anObjectObject, aModelNode);

            if(targetNode != null) {
                try {
                    //conversation text color
                    ColorRGBA anColor = ColorRGBA.White;
                    // An empty text color string keeps white; any other string is parsed by
                    // Utility.stringToColor. getTextColor must not return null, because equals is
                    // called on it.
                    if (!anActionObject.getTextColor().equals("")) {
                        anColor = Utility.stringToColor(anActionObject.getTextColor());
                    }

                    //conversation background color
                    ColorRGBA backgroundColor = new ColorRGBA(0.13f, 0.39f, 0.49f, 0.8f);
                    if (!anActionObject.getBgColor().equals("")) {
                        backgroundColor = Utility.stringToColor(anActionObject.getBgColor());
                    }

                    //create text image
                    HashMap<String, Object> aMap = ImageUtility.createTextImage(
                            URLDecoder.decode(anActionObject.getContext(),"UTF-8"),
                            30,
                            -1.0f,
                            -1.0f,
                            4,
                            -1.0f,
                            Color.argb((int) (anColor.a * 255), (int) (anColor.r * 255), (int) (anColor.g * 255), (int) (anColor.b * 255)),
                            String.format("#%08X", Color.argb((int)(backgroundColor.a * 255), (int)(backgroundColor.r * 255), (int)(backgroundColor.g * 255), (int)(backgroundColor.b * 255))),
                            "#000000");
                    // The map comes from rendering the decoded text, where escapes and '+' become
                    // characters. Each color channel is scaled from 0..1 by 255 and truncated.
                    // Text color goes in as a packed ARGB int and background as an #AARRGGBB
                    // string, so the default background becomes #CC21637C. A null map skips
                    // everything else.
                    if (aMap != null) {
                        //convert conversation to picture
                        Node displayNode = Model.createPicture(
                                aMap.get("filePath").toString(),
                                Integer.parseInt(aMap.get("width").toString()) * 0.0025f,
                                Integer.parseInt(aMap.get("height").toString()) * 0.0025f,
                                0,
                                false,
                                false);

                        // The picture uses 0.0025 units per image pixel, so a 400 by 120 image
                        // becomes 1.0 by 0.3. The picture is built even when this check fails.
                        if(targetNode instanceof ModelNode ){
                            ModelNode targetModelNode = (ModelNode)targetNode;

                            Conversation conversation = new Conversation();
                            conversation.setModelNode(targetModelNode);
                            conversation.setBgColor(backgroundColor);
                            // Duration is the first entry of the action's number list. Node,
                            // background and duration are all set before startConversation
                            // receives the picture.
                            conversation.setDuration(anActionObject.getNumberList().get(0));

                            conversation.startConversation(displayNode);
                        }
                    }
                }
                catch(UnsupportedEncodingException anException){
                    // URLDecoder.decode declares this exception, but UTF-8 is a charset every Java
                    // platform must support, so this branch only logs.
                    LogUtility.errorLog(TAG, "act", "UnsupportedEncodingException: " + anException.toString());
                }
            }
        }
    }
}
