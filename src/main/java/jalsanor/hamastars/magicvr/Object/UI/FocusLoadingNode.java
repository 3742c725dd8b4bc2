/*
 * Shows a gaze-focus progress indicator: a 55x55 quad at the screen centre whose texture steps
 * through seven frames while one node stays focused. Each frame, doFocus is given the currently
 * focused node. It restarts the timer whenever that node changes, and setProgress turns the
 * elapsed time into a frame. While the indicator is attached to the GUI node,
 * GlobalData.focusMarkNode is detached. Passing null hides the indicator, resets its state and
 * re-attaches the focus mark, so the two take turns on screen.
 */
package jalsanor.hamastars.magicvr.Object.UI;

import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Quad;
import com.jme3.texture.Texture;

import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.magicvr.Utility.GlobalData;

public class FocusLoadingNode extends Node
{
    private final float LOADING_TIME = 2f;

    private Geometry progressBar = null;
    private Material progressBarMaterial = null;
    private float progress = 0f;
    private long startFocusTime = 0;
    private Node focusNode = null;
    private List<Texture> textureList = null;

    public FocusLoadingNode()
    {
        setName("focusLoadingNode");
        setLocalTranslation(GlobalData.settings.getWidth() / 2, GlobalData.settings.getHeight() / 2, 0);
        progressBar = new Geometry("progressBar", new Quad(55,55));
        // Shifts the quad back by half its size, so its centre sits on the node origin at the
        // screen centre.
        progressBar.setLocalTranslation(-27.5f, -27.5f, 0);
        progressBarMaterial = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        // Alpha blending lets transparent pixels of each frame texture show what lies behind.
        progressBarMaterial.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        progressBar.setMaterial(progressBarMaterial);
        attachChild(progressBar);

        GlobalData.assetManager.registerLocator("", AndroidLocator.class);

        // Frame order matters: setProgress picks entries by index, so 01 is the empty state and 07
        // is the full one.
        textureList = new ArrayList<>();
        textureList.add(GlobalData.assetManager.loadTexture(new TextureKey("VR/Focus/01.png", true)));
        textureList.add(GlobalData.assetManager.loadTexture(new TextureKey("VR/Focus/02.png", true)));
        textureList.add(GlobalData.assetManager.loadTexture(new TextureKey("VR/Focus/03.png", true)));
        textureList.add(GlobalData.assetManager.loadTexture(new TextureKey("VR/Focus/04.png", true)));
        textureList.add(GlobalData.assetManager.loadTexture(new TextureKey("VR/Focus/05.png", true)));
        textureList.add(GlobalData.assetManager.loadTexture(new TextureKey("VR/Focus/06.png", true)));
        textureList.add(GlobalData.assetManager.loadTexture(new TextureKey("VR/Focus/07.png", true)));
    }

    public void show()
    {
        if(this.getParent() == null)
        {
            GlobalData.guiNode.attachChild(this);
        }
        if(GlobalData.focusMarkNode.getParent() != null)
        {
            GlobalData.focusMarkNode.removeFromParent();
        }
    }
    public void hide()
    {
        removeFromParent();
        // Clearing focusNode means the next non-null doFocus counts as a new focus and restarts
        // the timer from zero.
        progress = 0f;
        focusNode = null;
        if(GlobalData.focusMarkNode.getParent() == null)
        {
            GlobalData.guiNode.attachChild(GlobalData.focusMarkNode);
        }
    }
    public void doFocus(Node focusedNode)
    {
        if(focusedNode != null)
        {
            //第一次聚焦
            if(focusNode == null || !focusNode.equals(focusedNode))
            {
                // A different node, or the first node after a hide, resets the start time; the
                // same node keeps its running start time.
                focusNode = focusedNode;
                startFocusTime = GlobalData.elapsedTime;
            }
            //更新聚焦進度圖
            float progress = ((float) GlobalData.elapsedTime - startFocusTime) / 1000f / LOADING_TIME;
            // elapsedTime is divided by 1000 here, so it is taken as milliseconds; for example,
            // 1500 ms after focusing gives 1.5 / 2 = 0.75.
            setProgress(progress);
        }
        else
        {
            // Losing focus hides the indicator instead of freezing it at partial progress.
            hide();
        }
    }
    public void setProgress(float progress)
    {
        // Calling show on every update keeps the indicator attached and the focus mark detached,
        // even on the first frame of a focus.
        show();
        this.progress = Math.min(progress, 1f);
        // Progress is clamped at 1, then mapped onto indices 0..6 by truncation; for example, 0.75
        // * 6 = 4.5 gives index 4 (05.png), and only progress 1 reaches 07.png.
        int index = (int) (this.progress * (textureList.size() - 1));
        progressBarMaterial.setTexture("ColorMap", textureList.get(index));
    }
    /**
     * Returns the clamped value, which is never above 1 and is 0 after hide.
     */
    public float getProgress()
    {
        return progress;
    }
    public Node getFocusNode()
    {
        return focusNode;
    }
}
