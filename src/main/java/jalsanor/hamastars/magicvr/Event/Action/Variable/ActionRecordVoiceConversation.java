/*
 * Looks up the target variable, then does all further work on a new thread so that the caller is
 * not held up. If no voice conversation is already running, it sets the shared GlobalData flag and
 * queues the microphone icon onto the GUI node. It then records to a fixed file and, if that file
 * exists, sends it to SpeechToText. A non-empty result is stored in the variable and a
 * variable-equal trigger check is queued. The text can also be shown as a picture that a timer
 * thread hides after about four seconds. The static fields keep the icon, its material, the text
 * node and the seconds counter across calls.
 */
package jalsanor.hamastars.magicvr.Event.Action.Variable;

import android.graphics.Color;

import com.jme3.asset.TextureKey;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Quad;

import java.io.File;
import java.util.HashMap;

import jalsanor.hamastars.magicvr.Event.Trigger.TriggerEventBased;
import jalsanor.hamastars.magicvr.ModelCreation.GUICreation;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ImageUtility;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.Speech.MicroPhoneUtility;
import jalsanor.hamastars.magicvr.Utility.Speech.SpeechToText;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.Variable.VariableObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;

/**
 * This is the action to record a voice conversation and store its text in a variable
 */
public class ActionRecordVoiceConversation {
    /**
     * The tag for the class name
     */
    private static final String TAG = "Variable.TriggerRecordVoiceConversation";

    /**
     * The image icon for microphone
     */
    private static Geometry microphoneIcon;
    /**
     * The material for the microphone icon
     */
    private static Material microphoneMaterial;

    /**
     * textNode of the user speech to text result
     */
    private static Node textNode;
    /**
     * Max duration for the text node to appear
     */
    private static int maxTextAppearDuration = 4;
    /**
     * Current duration of the text node to be appeared
     */
    private static int textAppearDuration;

    /**
     * Records the voice, converts it to text, stores the text in the target variable and optionally shows it.
     *
     * @param actionObject action object which contains the target variable and display settings
     */
    public static void act(ActionObject actionObject) {
        // Stays null if no variable has the target identifier; the speech result is then not
        // stored.
        VariableObject variableObject = null;

        //find the target variable
        for (int i = 0; i < GlobalData.variableObjList.size(); i++) {
            if (GlobalData.variableObjList.get(i).getVariableID().equals(actionObject.getVariableID())) {
                variableObject = GlobalData.variableObjList.get(i);

                // The loop stops at the first match, so if two variables share an ID only the
                // earlier one in the list receives the text.
                break;
            }
        }

        // Anonymous Runnable classes can only capture final or effectively final locals, and
        // variableObject is reassigned in the loop above.
        final VariableObject finalVariableObject = variableObject;

        // Recording and speech conversion run off the calling thread; every scene-graph change is
        // handed back to the engine through jmonkeyApp.enqueue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every call records to the same file name under the project's temp audio folder.
                String recordedPath = GlobalData.projectPath + File.separator + ConstantValue.TEMP_AUDIO_FOLDER_PATH + File.separator + "voiceRecord.dat";

                //only one recording at a time
                if (!GlobalData.isVoiceConversationEnabled) {
                    // The flag is set first so that calls made while this one runs skip the whole
                    // body; both the found and not-found branches below reset it.
                    GlobalData.isVoiceConversationEnabled = true;

                    //load dynamic resource
                    GlobalData.jmonkeyApp.enqueue(new Runnable() {
                        @Override
                        public void run() {
                            // The icon and material are built once and kept in static fields, so
                            // later recordings reuse them.
                            if (microphoneIcon == null) {
                                microphoneMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
                                microphoneMaterial.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
                                microphoneIcon = new Geometry("microphoneIcon", new Quad(50, 50));
                                microphoneIcon.setMaterial(microphoneMaterial);
                                // Places the 50x50 quad left of and below centre. On a 1280x720
                                // screen, x = (1280-50)/2-200 = 415 and y = (720-50)/2-200 = 135;
                                // the y term uses integer division.
                                microphoneIcon.setLocalTranslation(((float) GlobalData.settings.getWidth() - 50) / 2 - 200, (GlobalData.settings.getHeight() - 50) / 2 - 200, 0);
                            }
                            // The icon is detached at the end of every recording, so it is
                            // re-attached here on the next one.
                            if (microphoneIcon.getParent() == null) {
                                GlobalData.guiNode.attachChild(microphoneIcon);
                            }
                            if (microphoneMaterial != null) {
                                // The enabled image is set on every start, because the previous
                                // recording left the disabled image on the material.
                                microphoneMaterial.setTexture("ColorMap", GlobalData.assetManager.loadTexture(new TextureKey("VR/Image/Microphone/Microphone.png", true)));
                            }
                        }
                    });

                    //record the voice
                    MicroPhoneUtility.startRecord(recordedPath, 6000);

                    //get the recorded result
                    File recordedFile = new File(recordedPath);
                    // If no file was written, the flag is cleared and the icon is hidden.
                    if (recordedFile.exists()) {
                        //change icon
                        GlobalData.jmonkeyApp.enqueue(new Runnable() {
                            @Override
                            public void run() {
                                if (microphoneMaterial != null) {
                                    // Once recording returns and a file exists, the icon switches
                                    // to the disabled image while the speech is being converted.
                                    microphoneMaterial.setTexture("ColorMap", GlobalData.assetManager.loadTexture(new TextureKey("VR/Image/Microphone/MicrophoneDisabled.png", true)));
                                }
                            }
                        });

                        //get the string content from the speech
                        String speechToText = SpeechToText.postSpeech(recordedFile);
                        // Text is stored only when it is non-null and non-empty and a variable was
                        // found. Whitespace-only text is still stored, but the display check below
                        // trims it and does not show it.
                        if (speechToText != null && !speechToText.equals("") && finalVariableObject != null) {
                            // The value is set on this worker thread, while the trigger check that
                            // reads it is queued for the engine thread.
                            finalVariableObject.setValue(speechToText);

                            //trigger event-based, on the engine thread as the actions change the scene graph
                            GlobalData.jmonkeyApp.enqueue(new Runnable() {
                                @Override
                                public void run() {
                                    // Only Variable.Equal triggers tied to this variable's ID are
                                    // checked.
                                    TriggerEventBased.checkTriggerWithString("Event.Trigger.Variable.Equal", finalVariableObject.getVariableID());
                                }
                            });
                        }

                        //set the string to the text node
                        GlobalData.jmonkeyApp.enqueue(new Runnable() {
                            @Override
                            public void run() {
                                //remove previous text node
                                if (textNode != null) {
                                    // Any text still showing from an earlier call is removed, and
                                    // the counter goes back to 0 so that a hide countdown is
                                    // started for the new text.
                                    textNode.removeFromParent();
                                    textAppearDuration = 0;
                                }

                                // The text is displayed only when the action's shown setting is
                                // exactly "Y".
                                if (speechToText != null && !speechToText.trim().equals("") && actionObject.getIsShown().equals("Y")) {
                                    try {
                                        //get content text color
                                        ColorRGBA colorRGBA = ColorRGBA.White;
                                        // An empty colour string keeps the white default; the
                                        // background likewise keeps its default when empty.
                                        if (!actionObject.getTextColor().equals("")) {
                                            colorRGBA = Utility.stringToColor(actionObject.getTextColor());
                                        }

                                        //get background color
                                        ColorRGBA bgColorRgba = new ColorRGBA(0.13f, 0.39f, 0.49f, 0.8f);
                                        if (!actionObject.getBgColor().equals("")) {
                                            bgColorRgba = Utility.stringToColor(actionObject.getBgColor());
                                        }

                                        // Colour components go from 0..1 floats to 0..255 ints.
                                        // The default background gives alpha (int)(0.8*255) = 204
                                        // and red (int)(0.13*255) = 33, so it is passed as the hex
                                        // string "#CC21637C", while the text colour is passed as a
                                        // packed int.
                                        HashMap<String, Object> imageMap = ImageUtility.createTextImage(speechToText, 30, -1, -1, 4, -1, Color.argb((int) (colorRGBA.a * 255), (int) (colorRGBA.r * 255), (int) (colorRGBA.g * 255),
                                                (int) (colorRGBA.b * 255)), String.format("#%08X", Color.argb((int) (bgColorRgba.a * 255), (int) (bgColorRgba.r * 255), (int) (bgColorRgba.g * 255), (int) (bgColorRgba.b * 255))), "#000000");
                                        if (imageMap != null) {
                                            // The map must hold filePath, width and height. A
                                            // missing key or a non-numeric size throws and is
                                            // logged below.
                                            String filePath = imageMap.get("filePath").toString();
                                            int textImageWidth = Integer.parseInt(imageMap.get("width").toString());
                                            int textImageHeight = Integer.parseInt(imageMap.get("height").toString());

                                            textNode = GUICreation.createPicture(filePath, textImageWidth * 1f, textImageHeight * 1f, false);
                                            // The text is centred horizontally and lowered by 24%
                                            // of the screen height. On a 720-high screen with a
                                            // 60-high image, y = (720-60)/2 - 172.8 = 157.2; GUI y
                                            // grows upward, so subtracting moves the text down.
                                            textNode.setLocalTranslation(((float) GlobalData.settings.getWidth() - textImageWidth * 1f) / 2, ((float) GlobalData.settings.getHeight() - textImageHeight * 1f) / 2 - ((float) GlobalData.settings.getHeight() * 0.24f), 0);
                                            GlobalData.guiNode.attachChild(textNode);

                                            // A countdown thread is started only when the counter
                                            // is 0. On the first display textNode is null and the
                                            // counter holds its default 0.
                                            if (textAppearDuration == 0) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Counts whole seconds up to maxTextAppearDuration,
                                                        // 4 by default. An interrupted sleep is ignored and
                                                        // still counts as one second.
                                                        while (textAppearDuration < maxTextAppearDuration) {
                                                            try {
                                                                Thread.sleep(1000);
                                                            } catch (InterruptedException ie) {
                                                            }
                                                            textAppearDuration += 1;
                                                        }

                                                        GlobalData.jmonkeyApp.enqueue(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Removes the text node only if it is still
                                                                // attached, and resets the counter so that the next
                                                                // display starts a new countdown.
                                                                if (textNode.getParent() != null) {
                                                                    textNode.removeFromParent();
                                                                    textAppearDuration = 0;
                                                                }
                                                            }
                                                        });
                                                    }
                                                }).start();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failure while building or placing the text image is
                                        // only logged, so the recording flow still goes on to
                                        // clear the flag.
                                        LogUtility.errorLog(TAG, "act", "Exception: " + e.toString());
                                    }
                                }
                            }
                        });

                        // The flag is cleared on the worker thread right after the display task is
                        // queued, so a new recording can begin while the text is still visible.
                        GlobalData.isVoiceConversationEnabled = false;
                        GlobalData.jmonkeyApp.enqueue(new Runnable() {
                            @Override
                            public void run() {
                                microphoneIcon.removeFromParent();
                            }
                        });
                    } else {
                        // Without a recorded file nothing is converted or stored; the flag is
                        // cleared and the icon is hidden.
                        GlobalData.isVoiceConversationEnabled = false;
                        GlobalData.jmonkeyApp.enqueue(new Runnable() {
                            @Override
                            public void run() {
                                microphoneIcon.removeFromParent();
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
