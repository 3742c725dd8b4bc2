// Stand-in for jME's Android image loader (jme3-android, not served): decodes png/jpg/bmp/gif
// with Android's BitmapFactory into an RGBA8 jME image (flipped when the texture key asks).
package com.jme3.texture.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;
import com.jme3.asset.TextureKey;
import com.jme3.texture.Image;
import com.jme3.texture.image.ColorSpace;
import com.jme3.util.BufferUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class AndroidBufferImageLoader implements AssetLoader {

    @Override
    public Object load(AssetInfo info) throws IOException {
        boolean flipY = false;
        if (info.getKey() instanceof TextureKey) {
            flipY = ((TextureKey) info.getKey()).isFlipY();
        }
        Bitmap bitmap;
        InputStream in = info.openStream();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Failed to decode image " + info.getKey().getName());
        }
        Image image = toImage(bitmap, flipY);
        bitmap.recycle();
        return image;
    }

    /** An RGBA8 image of the bitmap; jME rows go bottom-up, so flipY keeps the picture upright. */
    public static Image toImage(Bitmap bitmap, boolean flipY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer data = BufferUtils.createByteBuffer(width * height * 4);
        for (int y = 0; y < height; y++) {
            int row = flipY ? height - 1 - y : y;
            for (int x = 0; x < width; x++) {
                int argb = pixels[row * width + x];
                data.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
            }
        }
        data.flip();
        return new Image(Image.Format.RGBA8, width, height, data, ColorSpace.sRGB);
    }
}
