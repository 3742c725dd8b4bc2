/*
 * Builds a sky backdrop from the panorama image named by a MaterialObject. The file is read from
 * the project folder, converted to 16-bit RGB565 and mirrored left to right. It is then wrapped as
 * a jME texture on an unshaded material and applied to a loaded sky model, which is attached to
 * modelGroup. With no panorama path, nothing is added.
 */
package jalsanor.hamastars.magicvr.Object.Panorama;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.jme3.asset.plugins.AndroidLocator;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.scene.Spatial;
import com.jme3.texture.Image;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;
import com.jme3.texture.image.ColorSpace;

import java.io.File;
import java.nio.ByteBuffer;

import jalsanor.hamastars.ebook.utility.BitmapOperation;
import jalsanor.hamastars.magicvr.Object.ModelNode;
import jalsanor.hamastars.magicvr.Utility.ConstantValue;
import jalsanor.hamastars.magicvr.Utility.GlobalData;
import jalsanor.hamastars.magicvr.XmlParser.Object.MaterialObject;

public class PanoramaImage extends ModelNode {
    public PanoramaImage(MaterialObject materialObject){
        if(materialObject.getPanoramaFilePath()!=null) {
            String imagePath = GlobalData.projectPath + File.separator + materialObject.getPanoramaFilePath();
            // Forward slashes in the stored relative path become the platform separator before the
            // bitmap is read.
            imagePath = imagePath.replace("/", File.separator);
            Bitmap bitmap = BitmapOperation.getBitMap(imagePath);
            Bitmap bitmap2 = bitmap.copy(Bitmap.Config.RGB_565,false);
            // Flip horizontally
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1,0.5f,0.5f);
            Bitmap bitmap3 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
            // RGB_565 stores two bytes per pixel, so a 4096 by 2048 panorama needs 16,777,216
            // bytes, laid out as Image.Format.RGB565 expects.
            ByteBuffer buffer = ByteBuffer.allocate(bitmap3.getByteCount());
            bitmap3.copyPixelsToBuffer(buffer);
            Image imagex = new Image(Image.Format.RGB565, bitmap3.getWidth(),
                    bitmap3.getHeight(), buffer, ColorSpace.sRGB);
            Texture texture = new Texture2D(imagex);
            texture.setMinFilter(ConstantValue.TEXTURE_MIN_FILTER);
            texture.setAnisotropicFilter(5);


            Material material = new Material(GlobalData.assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
            material.setTexture("ColorMap", texture);
            // Culling front faces draws only the back faces, the ones seen from inside the sky
            // model.
            material.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Front);
            GlobalData.assetManager.registerLocator("", AndroidLocator.class);
            Spatial sky = GlobalData.assetManager.loadModel("VR/Models/System/Sky/Sky.j3o");

            sky.setMaterial(material);
            sky.center();
            modelGroup.attachChild(sky);
            // The bitmaps are recycled only after copyPixelsToBuffer has copied their pixels into
            // the buffer the texture uses.
            bitmap.recycle();
            bitmap2.recycle();
            bitmap3.recycle();
        }
    }

}
