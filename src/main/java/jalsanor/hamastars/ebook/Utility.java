/*
 * Helpers that read a whole file or stream into a byte array, rescale stored layout margins and
 * cancel any held animations. Both readers copy in 1000-byte chunks and return null instead of
 * throwing on failure.
 */
package jalsanor.hamastars.ebook;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;

public class Utility
{
    private String DEV = "Utility";
    private List<HashMap<String, Object>> animationList;
    private AlphaAnimation alphaAnimation;
    private TranslateAnimation translateAnimation;
    private ScaleAnimation scaleAnimation;
    private AnimationSet animationSet;
    private Object theAnimationObject;

    private float currentScaleX;
    private float currentScaleY;
    private RelativeLayout.LayoutParams layoutParams = null;

    /**
     * Returns null for a null file and on FileNotFoundException, IOException or OutOfMemoryError.
     * With Config.isTellaraCipher set, the bytes come from the stream Config.lcde returns for the
     * absolute path rather than from the file directly.
     */
    public byte[] getBytesFromFile(File file)
    {
        if (file == null)
            return null;
        Log.d(DEV, "getBytesFromFile=" + file.getAbsolutePath());
        try
        {
            InputStream is;
            if (Config.isTellaraCipher)
                is = (FileInputStream) Config.lcde.get_path_content_inputstream(file.getAbsolutePath());
            else
                is = new FileInputStream(file);
            // ByteArrayOutputStream grows as needed, so 1000 only sets the first allocation, not a
            // size limit.
            ByteArrayOutputStream output = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int n;
            // read 二進位  檔案
            // read bytes from input file into buffer
            while ((n = is.read(buffer)) != -1)
            {
                // write buffer to output
                output.write(buffer, 0, n);
            }
            is.close();
            output.close();

            return output.toByteArray();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError error)
        {
            Log.e(DEV, error.toString());
        }
        return null;
    }

    /**
     * Reads the stream to its end and closes it on success, so the caller cannot read it again; a
     * null stream gives null.
     */
    public byte[] getBytesFromInputStream(InputStream is)
    {
        if (is == null)
            return null;
        try
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int n;
            // read 二進位  檔案
            // read bytes from input file into buffer
            while ((n = is.read(buffer)) != -1)
            {
                // write buffer to output
                output.write(buffer, 0, n);
            }
            is.close();
            output.close();

            return output.toByteArray();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Multiplies the given margins by the current scale factors and stores them in the held layout
     * params, truncating toward zero: scale 0.5 and leftMargin 101 give 50. Does nothing while
     * layoutParams is null.
     */
    public void reScaling(int leftMargin, int topMargin)
    {

        if (layoutParams != null)
        {
            layoutParams.leftMargin = (int) (currentScaleX * leftMargin);
            layoutParams.topMargin = (int) (currentScaleY * topMargin);

            Log.d(DEV, "currentScaleX=" + currentScaleX + "  currentScaleY=" + currentScaleY + "   width=" + leftMargin + "  height=" + topMargin);

            Log.d(DEV, "layoutParams.leftMargin=" + layoutParams.leftMargin + "  layoutParams.topMargin=" + layoutParams.topMargin);

        }
    }

    /**
     * Cancels and drops each animation that is held. Before the set is cancelled it is detached
     * from theAnimationObject, which is cast to View and so must be one whenever animationSet is
     * non-null.
     */
    public void release()
    {
        if (animationSet != null)
        {
            ((View) theAnimationObject).setAnimation(null);
            ((View) theAnimationObject).clearAnimation();
            animationSet.cancel();
            animationSet = null;
        }
        if (alphaAnimation != null)
        {
            alphaAnimation.cancel();
            alphaAnimation = null;
        }
        if (translateAnimation != null)
        {
            translateAnimation.cancel();
            translateAnimation = null;
        }
        if (scaleAnimation != null)
        {
            scaleAnimation.cancel();
            scaleAnimation = null;
        }
    }
}
