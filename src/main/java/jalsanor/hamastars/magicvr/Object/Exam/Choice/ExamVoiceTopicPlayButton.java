/*
 * A play button that, when touched, plays the exam topic's sound file from the project folder
 * through Android MediaPlayer. Each touch starts a new player, which is released when playback
 * completes, and any failure is logged instead of being thrown.
 */
package jalsanor.hamastars.magicvr.Object.Exam.Choice;

import android.media.MediaPlayer;

import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.material.Material;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.texture.Texture;

import java.io.File;

import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.Utility.LogUtility;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class ExamVoiceTopicPlayButton extends ModelNode
{
    private MaterialObject materialObject = null;

    private boolean isTopicSoundFinished = true;

    public ExamVoiceTopicPlayButton(MaterialObject materialObject)
    {
        this.materialObject = materialObject;

        //红色播放按钮
        Geometry buttonGeo = new Geometry("button", new Box(0.04f, 0.04f, 0));
        // The locator must be registered before the button texture can be loaded from Android
        // assets.
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        Texture buttonTex = GlobalData.assetManager.loadTexture(new TextureKey("VR/Models/Exam/RedPlayButton.png", true));
        Material matIcon = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        matIcon.setTexture("ColorMap", buttonTex);
        buttonGeo.setMaterial(matIcon);
        getModel().attachChild(buttonGeo);
    }

    @Override
    public void onTouched()
    {
        super.onTouched();

        String examSound = materialObject.getExamTopicSound();

        if (examSound.equals("") == false)
        {
            try
            {
                // The path is taken relative to the project folder, and a missing file makes the
                // touch do nothing.
                if (new File(GlobalData.projectPath + File.separator + examSound).exists())
                {
                    //使用MediaPlayer播放
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(GlobalData.projectPath + File.separator + examSound);

                    //调节播放参数
                    mediaPlayer.setVolume(2f, 2f);

                    //准备并开始播放
                    mediaPlayer.prepare();
                    // prepare() runs on the calling thread before playback starts.
                    mediaPlayer.start();

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer)
                        {
                            mediaPlayer.release();
                        }
                    });
                }
            }
            catch (Exception e)
            {
                // Covers data source, prepare and start failures alike; the touch then just logs
                // the error.
                LogUtility.errorLog("ModelNode", "onTouched", "Exception: " + e.toString());
            }
        }
    }
}
