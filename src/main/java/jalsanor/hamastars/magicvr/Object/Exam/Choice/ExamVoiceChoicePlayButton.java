/*
 * On touch, records the learner's speech, sends it to speech-to-text and selects the choice whose
 * text matches, showing a microphone icon on the GUI while this runs. The global voice flag lets
 * only one session run at a time. Recording and recognition run on a background thread, and every
 * scene change is passed back through the jME app queue. The exam object, icon and material are
 * static, so all buttons share them, and the most recently built button sets which exam is
 * matched.
 */
package jalsanor.hamastars.magicvr.Object.Exam.Choice;

import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Quad;
import com.jme3.texture.Texture;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.Utility.Speech.MicroPhoneUtility;
import jalsanor.hamastars.magicvr.Utility.Speech.SpeechToText;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class ExamVoiceChoicePlayButton extends ModelNode
{
    private static ExamVoiceChoiceObject examVoiceChoiceObject = null;
    private static Geometry microphoneIcon = null;
    private static Material microphoneMaterial = null;

    public ExamVoiceChoicePlayButton(MaterialObject materialObject, ExamVoiceChoiceObject examVoiceChoiceObject)
    {
        // Static, so a later button replaces this exam for every instance.
        ExamVoiceChoicePlayButton.examVoiceChoiceObject = examVoiceChoiceObject;

        //播放按钮
        Geometry buttonGeo = new Geometry("button", new Box(0.04f, 0.04f, 0));
        // Registers the Android asset locator before the button texture is loaded from assets.
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        Texture buttonTex = GlobalData.assetManager.loadTexture(new TextureKey("VR/Models/Exam/VoiceChoicePlayButton.png", true));
        Material matIcon = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        matIcon.setTexture("ColorMap", buttonTex);
        buttonGeo.setMaterial(matIcon);
        getModel().attachChild(buttonGeo);
    }

    @Override
    public void onTouched()
    {
        super.onTouched();

        // The flag is set before the thread starts, so further touches are ignored until the
        // thread clears it at its end.
        if (GlobalData.isVoiceConversationEnabled == false)
        {
            //打开语音输入标志位
            GlobalData.isVoiceConversationEnabled = true;

            //监听语音输入
            final Thread backgroundThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    //生成temp文件路径
                    final String audioFilePath = GlobalData.projectPath + File.separator + ConstantValue.TEMP_AUDIO_FOLDER_PATH
                            + File.separator
                            + "voiceExamChoice"
                            + ".wav";

                    //显示话筒状态
                    GlobalData.jmonkeyApp.enqueue(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            //生成话筒材质
                            if (microphoneIcon == null)
                            {
                                microphoneMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
                                microphoneMaterial.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

                                //生成话筒
                                microphoneIcon = new Geometry("microphoneIcon", new Quad(50, 50));
                                microphoneIcon.setMaterial(microphoneMaterial);
                                microphoneIcon.setLocalTranslation((GlobalData.settings.getWidth() - 50) / 2.0f - 200, (GlobalData.settings.getHeight() - 50) / 2 - 200, 0);
                            }

                            if (microphoneIcon.getParent() == null)
                                GlobalData.guiNode.attachChild(microphoneIcon);

                            if (microphoneMaterial != null)
                            {
                                microphoneMaterial.setTexture("ColorMap", GlobalData.assetManager.loadTexture(new TextureKey("VR/Image/Microphone/Microphone.png", true)));
                            }
                        }
                    });

                    //读入通话数据流
                    MicroPhoneUtility.startRecord(audioFilePath, 6000);

                    //取得声音文件
                    File audioFile = new File(audioFilePath);
                    audioFile.deleteOnExit();

                    //如果在倾听结束时依然处在语音输入状态就进行后续动作
                    if (GlobalData.isVoiceConversationEnabled && audioFile.exists())
                    {
                        //通知结束录制
                        GlobalData.jmonkeyApp.enqueue(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (microphoneMaterial != null)
                                {
                                    // Switches to the disabled microphone image while recognition
                                    // runs.
                                    microphoneMaterial.setTexture("ColorMap", GlobalData.assetManager.loadTexture(new TextureKey("VR/Image/Microphone/MicrophoneDisabled.png", true)));
                                }
                            }
                        });

                        String result = SpeechToText.postSpeech(audioFile);
                        audioFile.delete();

                        //触发选择
                        final String speechToTextResult = result;
                        GlobalData.jmonkeyApp.enqueue(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (examVoiceChoiceObject.choiceList != null)
                                {
                                    for (ExamChoiceChoiceNode examChoiceChoiceNode : examVoiceChoiceObject.choiceList)
                                    {
                                        if (examChoiceChoiceNode instanceof ExamVoiceChoiceChoiceNode)
                                        {
                                            ExamVoiceChoiceChoiceNode examVoiceChoiceChoiceNode = (ExamVoiceChoiceChoiceNode) examChoiceChoiceNode;

                                            try
                                            {
                                                String choiceText = URLDecoder.decode(examVoiceChoiceChoiceNode.getChoiceXmlObject().getContext(), "UTF-8");
                                                // Match is exact apart from letter case against the
                                                // decoded choice text; the first match is touched as
                                                // if tapped, and the loop stops there.
                                                if (speechToTextResult.toLowerCase().equals(choiceText.toLowerCase()))
                                                {
                                                    examVoiceChoiceChoiceNode.onTouched();
                                                    break;
                                                }
                                            }
                                            catch (UnsupportedEncodingException e)
                                            {
                                                LogUtility.errorLog("ModelNode", "ExamVoiceChoicePlayButton", "UnsupportedEncodingException: " + e.toString());
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }

                    //关闭语音输入标志位
                    GlobalData.isVoiceConversationEnabled = false;

                    GlobalData.jmonkeyApp.enqueue(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            microphoneIcon.removeFromParent();
                        }
                    });
                }
            });
            backgroundThread.start();
        }
    }
}
