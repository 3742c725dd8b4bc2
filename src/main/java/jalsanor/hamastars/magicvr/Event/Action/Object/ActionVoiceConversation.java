/*
 * Runs a voice conversation for event objects: registered nodes are kept in
 * GlobalData.voiceConversationObjectList, and the first call starts one worker thread that loops
 * while GlobalData.isVoiceConversationEnabled is set. Each pass records microphone audio to a
 * file, converts it to text, posts the text with the action's topic ID and reads an answer from
 * the JSON reply. Scene changes (the microphone icon and answer pictures) are enqueued onto the
 * jME application thread, while recording and network calls stay on the worker thread. The icon,
 * material, answer text and duration are static, so every call shares them.
 */
package jalsanor.hamastars.magicvr.Event.Action.Object;

import android.graphics.Color;

import com.jme3.asset.TextureKey;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Quad;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.magicvr.Event.Attributes.ObjectAttr;
import jalsanor.hamastars.magicvr.ModelCreation.Model;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.RepeatedlyUpdate.Object.Conversation;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.ImageUtility;
import jalsanor.hamastars.magicvr.Utility.JSONUtility;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.Speech.MicroPhoneUtility;
import jalsanor.hamastars.magicvr.Utility.Speech.SpeechToText;
import jalsanor.hamastars.magicvr.Utility.Utility;
import jalsanor.hamastars.magicvr.XmlParser.Event.ActionObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.NumberObject;
import jalsanor.hamastars.magicvr.XmlParser.Event.ObjectObject;

/**
 * All state is static, so every call shares the same icon, answer buffer and duration.
 */
public class ActionVoiceConversation {

	/** *
	 * <p>Define the tag.</p>
     */
	private static final String TAG = "ActionVoiceConversation";

	/** *
	 * <p>The microphone icon and material.</p>
     */
	private static Geometry microphoneIcon;
	/**
	 * The icon and material are created lazily on the render thread during the first loop pass and
	 * are kept for later runs; only the material's texture switches between the enabled and
	 * disabled images.
	 */
	private static Material microphoneMaterial;

	/** *
	 * <p>The display duration of the answer.</p>
     */
	private static float soundDuration = 0;

	/** *
	 * <p>The response of the server after posting the recognized text.</p>
     */
	private static String apiResponse = "";
	
	public static void act(final ActionObject actObj, ModelNode modelNode) 
	{
		// Only the first object of the action is used.
		ObjectObject voiceConversationObject = actObj.getObjectList().get(0);

		if(voiceConversationObject != null)
		{
			Node node = ObjectAttr.getObject(voiceConversationObject, modelNode);

			if(node != null)
			{
				// Nodes registered with "Y" get answer pictures; nodes registered with any other
				// value stay listed but are skipped when answers are drawn.
				boolean voiceConversationIsShown = actObj.getIsShown().equals("Y");

				// The first registration wins, so a later call with a different shown flag does
				// not change an existing entry.
				if(!GlobalData.voiceConversationObjectList.containsKey(node))
				{
					GlobalData.voiceConversationObjectList.put(node, voiceConversationIsShown);
				}

				// The flag keeps the loop to one worker thread; later calls only register their
				// nodes, and the loop ends when the flag is cleared.
				if(!GlobalData.isVoiceConversationEnabled)
				{
					GlobalData.isVoiceConversationEnabled = true;

					new Thread(new Runnable() {
						@Override
						public void run() {

							// The same path is reused on each pass, so each recording replaces the
							// previous one.
							String devicePath = GlobalData.projectPath + File.separator + ConstantValue.TEMP_AUDIO_FOLDER_PATH + File.separator + "voiceRecord.dat";

							while(GlobalData.isVoiceConversationEnabled)
							{
								GlobalData.jmonkeyApp.enqueue(new Runnable() {
									@Override
									public void run()
									{
										if (microphoneIcon == null) {
											microphoneMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded" + ".j3md");
											microphoneMaterial.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
											microphoneIcon = new Geometry("microphoneIcon", new Quad(50, 50));
											microphoneIcon.setMaterial(microphoneMaterial);
											// Places the 50x50 quad 200 pixels left of and below
											// the screen centre, e.g. width 1920 gives (1870)/2 -
											// 200 = 735.
											microphoneIcon.setLocalTranslation((GlobalData.settings.getWidth() - 50)/2f - 200, (GlobalData.settings.getHeight() - 50)/2 - 200, 0);
										}

										// Reattaches the icon because it is detached when the loop
										// ends.
										if (microphoneIcon.getParent() == null) {
											GlobalData.guiNode.attachChild(microphoneIcon);
										}

										if(microphoneMaterial != null) {
											microphoneMaterial.setTexture("ColorMap", GlobalData.assetManager.loadTexture(new TextureKey("VR/Image/Microphone/Microphone.png", true)));
										}
									}
								});

								MicroPhoneUtility.startRecord(devicePath, 6000);

								File saveFile = new File(devicePath);

								// Rechecking the flag drops a recording made after the loop was
								// disabled; a missing file makes the loop simply record again.
								if(GlobalData.isVoiceConversationEnabled && saveFile.exists()) // If the file is saved.
								{
									GlobalData.jmonkeyApp.enqueue(new Runnable() {
										@Override
										public void run()
										{
											if(microphoneMaterial != null) {
												microphoneMaterial.setTexture("ColorMap", GlobalData.assetManager.loadTexture(new TextureKey("VR/Image/Microphone/MicrophoneDisabled.png", true)));
											}
										}
									});

									// Convert the recorded voice to text.
									String speech = SpeechToText.postSpeech(saveFile);

									try {
										// Sends the recognised text as a quoted JSON string with a
										// 5000 timeout.
										apiResponse = JSONUtility.post("http://voice-service.example/api/TextSeg/GetTxtEvent?eventId="+actObj.getTopicID(), JSONObject.quote(speech), 5000);

										JSONArray apiResponseArray = new JSONArray(apiResponse);

										// Only the first element's Answer is used; an empty array
										// skips display for this pass.
										if(apiResponseArray.length() > 0 && apiResponseArray.getJSONObject(0).getString("Answer") != null)
										{
											apiResponse = apiResponseArray.getJSONObject(0).getString("Answer");

											if(apiResponse != null && !apiResponse.equals("") && GlobalData.isVoiceConversationEnabled)
											{
												// Default display duration.
												if(soundDuration <= 0)
												{
													soundDuration = 5f;
												}

												GlobalData.jmonkeyApp.enqueue(new Runnable() {
													@Override
													public void run()
													{
														// Each node registered as shown and being a
														// ModelNode gets its own picture.
														for (Node voiceConversationNode : GlobalData.voiceConversationObjectList.keySet()) {
															Object processObj = GlobalData.voiceConversationObjectList.get(voiceConversationNode);

															if(processObj.equals(true) && voiceConversationNode instanceof ModelNode) {
																// If the object is a model.
																ModelNode voiceConversationModelNode = (ModelNode) voiceConversationNode;

																try {
																	ColorRGBA textColorRGBA = ColorRGBA.White;

																	if(!actObj.getTextColor().equals(""))
																	{
																		textColorRGBA = Utility.stringToColor(actObj.getTextColor());
																	}

																	// Default background; scaled to 0–255 below it
																	// becomes "#CC21637C" (0.8 → 204 → CC, 0.13 → 33 →
																	// 21).
																	ColorRGBA bgColorRGBA = new ColorRGBA(0.13f, 0.39f, 0.49f, 0.8f);

																	if(!actObj.getBgColor().equals(""))
																	{
																		bgColorRGBA = Utility.stringToColor(actObj.getBgColor());
																	}

																	// Create the conversation texture.
																	HashMap<String, Object> outputImg = ImageUtility.createTextImage(URLDecoder.decode(apiResponse, "UTF-8"), 30, -1f, -1f, 4f, -1f, Color.argb((int)(textColorRGBA.a * 255), (int)(textColorRGBA.r * 255), (int)(textColorRGBA.g * 255), (int)(textColorRGBA.b * 255)), String.format("#%08X", Color.argb((int)(bgColorRGBA.a * 255), (int)(bgColorRGBA.r * 255), (int)(bgColorRGBA.g * 255), (int)(bgColorRGBA.b * 255))), "#000000");

																	// Pictures use 0.0025 world units per pixel, e.g. a
																	// 400x120 image becomes 1.0 x 0.3.
																	if(outputImg != null) {
																		Node outputImgNode = Model.createPicture(outputImg.get("filePath").toString(), Integer.parseInt(outputImg.get("width").toString()) * 0.0025f, Integer.parseInt(outputImg.get("height").toString()) * 0.0025f, 0, false, false);

																		// The position is fixed in world space on the root
																		// node, not relative to the model, so several shown
																		// models get pictures at the same spot.
																		outputImgNode.setLocalTranslation(0, 2, 0);

																		GlobalData.rootNode.attachChild(outputImgNode);

																		// Add to object's list.
																		Conversation conversation = new Conversation();
																		// Updating the Conversation is driven by the model's
																		// repeatedly-update list, which runs it for
																		// soundDuration.
																		conversation.setModelNode(voiceConversationModelNode);

																		NumberObject duration = new NumberObject();
																		duration.setType("value");
																		duration.setValue(soundDuration);

																		conversation.setDuration(duration);
																		conversation.setBgColor(bgColorRGBA);
																		conversation.startConversation(outputImgNode);

																		voiceConversationModelNode.addRepeatedlyUpdateObject(conversation);
																	}
																}
																catch(UnsupportedEncodingException e)
																{
																	// A decoding failure skips only this node; other
																	// nodes and the loop continue.
																	LogUtility.errorLog("ActionVoiceConversation", "act", "UnsupportedEncodingException: "+e.toString());
																}
															}
														}
													}
												});
											}
										}
									}
									catch(JSONException e)
									{
										// A malformed reply is logged and the loop goes on to the
										// next recording.
										LogUtility.errorLog("ActionVoiceConversation", "act.apiResponse", "JSONException: "+e.toString());
									}
								}
							}

							// Reached only after the flag is cleared; the icon object stays for
							// the next start, which reattaches it.
							microphoneIcon.removeFromParent();
						}
					}).start();
				}
			}
		}
	}
}
