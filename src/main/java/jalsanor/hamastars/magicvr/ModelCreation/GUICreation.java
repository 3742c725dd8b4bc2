/*
 * Builds GUI nodes from quads drawn with the unshaded material and alpha blending.
 * createFocusCross loads a fixed texture, centers it on screen, stores the node in
 * GlobalData.focusMarkNode and attaches it to GlobalData.guiNode. createPicture and createRect
 * return a new unattached node holding a textured or colored quad, for the caller to place and
 * attach. All three rely on GlobalData.assetManager being set, and createFocusCross also needs
 * GlobalData.settings and GlobalData.guiNode.
 */
package jalsanor.hamastars.magicvr.ModelCreation;

import com.jme3.asset.TextureKey;
import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Quad;
import com.jme3.texture.Texture;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.magicvr.Utility.GlobalData;

/**
 * create gui elements: the focus cross and textured or colored quads
 *
 */
public class GUICreation {

	public static void createFocusCross()
	{
		// focus mark
        Quad progressQuad = new Quad(14, 14);
        Geometry progressGeo = new Geometry("progressBar", progressQuad);
        Material progressMat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        progressMat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        // The Android locator is registered with an empty root so the texture path resolves
        // against the app's packaged assets.
        GlobalData.assetManager.registerLocator("", AndroidLocator.class);
        // The true argument of TextureKey flips the image vertically on load.
        progressMat.setTexture("ColorMap", GlobalData.assetManager.loadTexture(new TextureKey("VR/Operating/focusMarkOff.png", true)));
        progressGeo.setMaterial(progressMat);
        GlobalData.focusMarkNode = new Node();
        GlobalData.focusMarkNode.attachChild(progressGeo);
        // A quad's origin is its lower-left corner, so subtracting half its 14 pixel size centers
        // it; a 1280 by 720 screen puts it at 633, 353.
        GlobalData.focusMarkNode.setLocalTranslation(GlobalData.settings.getWidth()/2-7,GlobalData.settings.getHeight()/2-7, 0);
        GlobalData.guiNode.attachChild(GlobalData.focusMarkNode);
        
	}
	public static Node createPicture(String path,float width,float height,boolean isAndroid)
	{
        Quad quad = new Quad(width, height);
        Geometry geo = new Geometry("geo", quad);
        Material mat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        
        Texture texture;
        // Files under the root directory are keyed by their path below it (Model.loadTextureBelow),
        // so two files with the same name in different folders get different keys.
        if(path.contains(Config.RootDirectoryPath))
        {
        	texture=Model.loadTextureBelow(Config.RootDirectoryPath, path);
        }
        else 
        {
            // Paths outside the root directory are loaded either from packaged assets on Android
            // or from the project folder through a file locator.
            if (isAndroid) {
                GlobalData.assetManager.registerLocator("", AndroidLocator.class);
                texture = GlobalData.assetManager.loadTexture(new TextureKey(path, true));
            } else {
            	GlobalData.assetManager.registerLocator(GlobalData.projectPath, FileLocator.class);
            	// projectPath is stripped so the key is relative to the locator root; with
            	// projectPath base/ the path base/img/a.png is loaded as img/a.png.
            	texture = GlobalData.assetManager.loadTexture(new TextureKey(path.replace(GlobalData.projectPath, ""), true));
            }
        }
        mat.setTexture("ColorMap", texture);
        // Alpha blending lets transparent pixels of the texture show what lies behind the quad.
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        geo.setMaterial(mat);
        Node node = new Node();
        node.attachChild(geo);
        return node;
        
	}
	public static Node createRect(ColorRGBA color,float width,float height)
	{
        Quad quad = new Quad(width, height);
        Geometry geo = new Geometry("geo", quad);
        Material mat = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        // With alpha blending, the alpha of the given color sets how see-through the rectangle is.
        mat.setColor("Color",color);
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        geo.setMaterial(mat);
        Node node = new Node();
        node.attachChild(geo);
        return node;
        
	}

}
