package jalsanor.hamastars.magicvr.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.UUID;

/**
 * Utility class to handle the image.
 *
 */

public class ImageUtility
{
    /**
     * Used as the log tag for errors reported by this class.
     */
    private static final String TAG = "ImageUtility";

    /**
     * Generate a text as the image for the display.
     * @param text
     * @param textSize
     * @param textColor
     * @param backgroundColor
     * @param outlineColor
     * @return
     */
    public static HashMap<String, Object> createTextImage(String text, int textSize,
                                                          int textColor, String backgroundColor, String outlineColor)
    {
        // Passing -1 for width, height and both maxima turns off every size limit, so only the
        // text decides the image size.
        return createTextImage(text, textSize, -1, -1, -1, -1,
                textColor, backgroundColor, outlineColor);
    }

    /**
     * Generate a text as the image for the display.
     * @param text
     * @param textSize
     * @param width
     * @param height
     * @param maxWidth
     * @param maxHeight
     * @param textColor
     * @param backgroundColor
     * @param outlineColor
     * @return
     */
    public static HashMap<String, Object> createTextImage(String text, int textSize, float width, float height,
                                                          float maxWidth, float maxHeight, int textColor,
                                                          String backgroundColor, String outlineColor)
    {
        Paint tempPaint = new Paint();
        tempPaint.setColor(textColor);
        tempPaint.setTextSize(textSize);
        tempPaint.setStyle(Paint.Style.FILL);

        //Linebreak adjust
        String [] containedLines = text.split("\n");
        String adjustedText = "";
        float eachStringSize = 0;
        String eachString = "";
        // Sizes are in scene units, where one pixel is 0.0025 units; 9999 stands for no limit, and
        // the smaller of the given width and maxWidth wins. For example, width 1 and maxWidth 2
        // give a limit of 1, which is 400 pixels.
        float maxSize = maxWidth > -1 ? maxWidth : 9999;
        maxSize = width > -1 && width < maxSize ? width : maxSize;
        float maxHeightSize = maxHeight > -1 ? maxHeight : 9999;
        maxHeightSize = height > -1 && height < maxHeightSize ? height : maxHeightSize;
        // Caps the break search at 101 passes per line; past that the rest of the line is appended
        // unbroken.
        int countingLoopLimit = 100;//Avoid the stuck

        for(int i = 0; i < containedLines.length; i++)
        {
            //Get the string length
            eachStringSize = tempPaint.measureText(containedLines[i]) * 0.0025f;

            if(eachStringSize > maxSize) //If the text size is bigger than the maximum size, replace to the new line
            {
                int currentStartStringIndex = 0;
                int currentEndStringIndex = 0;
                String tempAdjustedText = "";
                int countingLoop = 0;
                // The line grows four characters at a time and then shrinks one at a time until it
                // fits.
                int offsetWordNumber = 4;
                boolean isLatestAlphabet = false;
                boolean isReducing = false;
                eachString = "";
                eachStringSize = 0;

                //Find the right point to break the line
                while (true)
                {
                    boolean breakTheLoop = false;
                    // After growing too far, or while the cut still ends on an ASCII letter, the
                    // end moves back one character so breaks tend to fall on word edges.
                    if(eachStringSize > maxSize || isLatestAlphabet)
                    {
                        //Too big, reduce the word
                        currentEndStringIndex = currentEndStringIndex - 1 > currentStartStringIndex ?
                                currentEndStringIndex - 1 :
                                Math.max(currentStartStringIndex, 1);
                        // The end index never drops below the start (nor below 1), so each piece
                        // keeps at least one character.
                        eachString = containedLines[i].substring(currentStartStringIndex, currentEndStringIndex + 1);
                        //Check the string whether stop by a whole word
                        isLatestAlphabet = eachString.substring(
                                eachString.length() - 1, eachString.length()).matches("[a-zA-Z]");
                        isReducing = true;
                        eachStringSize = tempPaint.measureText(eachString) * 0.0025f;
                    }
                    else if(eachStringSize < maxSize && !isReducing)
                    {
                        //There is left space for the string size
                        if(currentEndStringIndex < containedLines[i].length() - 1)
                        {
                            //Keep adjust for text length
                            currentEndStringIndex += offsetWordNumber;
                            currentEndStringIndex = Math.min(currentEndStringIndex,
                                    containedLines[i].length() - 1);
                            eachString = containedLines[i].substring(currentStartStringIndex, currentEndStringIndex + 1);
                            eachStringSize = tempPaint.measureText(eachString) * 0.0025f;
                        }
                        else
                        {
                            // Handles a remainder short enough to be a single character that was
                            // never measured.
                            if(currentEndStringIndex == containedLines[i].length() - 1 && eachString.equals(""))
                            {
                                eachString = containedLines[i].substring(currentEndStringIndex, currentEndStringIndex + 1);
                            }
                            breakTheLoop = true;
                        }
                    }
                    else
                    {
                        //The string fits, take it as a line
                        breakTheLoop = true;
                    }

                    //Add the string into the final string container.
                    if(breakTheLoop)
                    {
                        tempAdjustedText += eachString;
                        // A piece that reaches the end of the source line finishes it; only
                        // non-final source lines get a newline.
                        if(currentEndStringIndex >= containedLines[i].length() - 1)
                        {
                            //Move to the next list value
                            if(i < containedLines.length - 1)
                            {
                                //It is not the last line, add the line break
                                tempAdjustedText += "\n";
                            }
                            break;
                        }
                        else
                        {
                            //Continue the string for multiple lines
                            tempAdjustedText += "\n";
                            // The next piece starts right after the last character taken, so no
                            // characters are lost or repeated.
                            currentEndStringIndex++;//Start by the next one
                            currentStartStringIndex = currentEndStringIndex;

                            //Reset for next loop
                            eachString = "";
                            eachStringSize = 0;
                            isLatestAlphabet = false;
                            isReducing = false;
                        }
                    }

                    //Avoid to stuck at the system
                    countingLoop++;
                    if(countingLoop > countingLoopLimit)
                    {
                        //Take all the string when the counting is bigger than the limit
                        tempAdjustedText += containedLines[i].substring(currentStartStringIndex);
                        // On overflow the rest of the source line, from the current start, is
                        // added after any pieces already taken.
                        if(i < containedLines.length - 1)
                        {
                            //It is not the last line, add the line break
                            tempAdjustedText += "\n";
                        }
                        break;
                    }
                }
                adjustedText += tempAdjustedText;
            }
            else
            {
                //Using the same line
                adjustedText += containedLines[i];
                if(i < containedLines.length - 1)
                {
                    //It is not the last line, add the line break
                    adjustedText += "\n";
                }
            }
        }
        // The wrapped lines are measured again in pixels to size the bitmap.
        String [] containLines = adjustedText.split("\n");
        float lineSize = 0;
        float maxLineSize = 0;
        for (int i = 0; i < containLines.length; i++)
        {
            //Get the string length
            lineSize = tempPaint.measureText(containLines[i]);
            maxLineSize = Math.max(maxLineSize, lineSize);
        }
        Rect bounds = new Rect();
        // Uses the height of "yY" as a fixed line height, which covers an ascender and a
        // descender, so every line takes the same height whatever its glyphs.
        tempPaint.getTextBounds("yY", 0, 2, bounds);
        int height2 = bounds.height() * containLines.length;
        int width2 = (int) maxLineSize;

        //Set the maximum generate size limit within the maximum width
        if(maxSize != 9999)
        {
            //Get the original size of max size
            maxSize = maxSize / 0.0025f;
            if(width2 > maxSize)
            {
                width2 = (int) maxSize;
            }
            else if(width > -1)
            {
                width2 = (int)(width / 0.0025f);
            }
        }

        //Set the maximum generate size limit within the maximum height
        if(maxHeightSize != 9999)
        {
            //Get the original size of max height size
            maxHeightSize = maxHeightSize / 0.0025f;
            if(height2 > maxHeightSize)
            {
                height2 = (int) maxHeightSize;
            }
            else if(height > -1)
            {
                height2 = (int)(height / 0.0025f);
            }
        }

        // Ten pixels of padding leave room for the plus or minus one pixel outline and the
        // descenders.
        height2 += 10;
        width2 += 10;

        // ARGB_4444 keeps alpha so a transparent background stays see-through, at reduced colour
        // depth.
        Bitmap bitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        //Set the background
        if (backgroundColor != null && !backgroundColor.equals(""))
        {
            // Color.parseColor throws IllegalArgumentException on an unknown colour string, and
            // that exception is not caught here.
            canvas.drawColor(Color.parseColor(backgroundColor));
        }
        else
        {
            canvas.drawColor(Color.TRANSPARENT);
        }

        // Draws the bitmap onto its own canvas; the pixels stay unchanged.
        canvas.drawBitmap(bitmap, 0, 0, tempPaint);
        int startingHeight = bounds.height();
        for (int i = 0; i < containLines.length; i++)
        {
            //Set the outline
            if (outlineColor != null && !outlineColor.equals(""))
            {
                tempPaint.setColor(Color.parseColor(outlineColor));
                // The outline is four copies offset by one pixel on each diagonal, drawn before
                // the fill so the fill stays on top.
                canvas.drawText(containLines[i], -1, (i + 1) * startingHeight - 1, tempPaint);
                canvas.drawText(containLines[i], -1, (i + 1) * startingHeight + 1, tempPaint);
                canvas.drawText(containLines[i], 1, (i + 1) * startingHeight - 1, tempPaint);
                canvas.drawText(containLines[i], 1, (i + 1) * startingHeight + 1, tempPaint);
            }
            //Set the text color
            tempPaint.setColor(textColor);
            //Each line
            canvas.drawText(containLines[i], 0, (i + 1) * startingHeight, tempPaint);
        }
        try
        {
            // Each call writes a new uniquely named PNG under the project's temp folder; files are
            // not reused.
            File folder = new File(GlobalData.projectPath + File.separator + ConstantValue.TEMP_IMAGE_FOLDER_PATH);
            if(!folder.exists())
            {
                folder.mkdirs();
            }

            String newFilePath = folder.getAbsolutePath()
                    + File.separator + UUID.randomUUID()
                    + ".png";

            FileOutputStream fOut = new FileOutputStream(new File(newFilePath));
            // The returned map holds the file path and the bitmap's pixel width and height, both
            // including the padding.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            HashMap<String, Object> result = new HashMap<>();
            result.put("filePath", newFilePath);
            result.put("width", bitmap.getWidth());
            result.put("height", bitmap.getHeight());

            return result;
        }
        catch (FileNotFoundException e)
        {
            LogUtility.errorLog(TAG, "createTextImage", "IOException: " + e.toString());
            // Callers get null when the file cannot be opened, so they must check for it.
            return null;
        }
    }

    /**
     * Get the generated image size.
     * @param text
     * @param textSize
     * @return
     */
    public static float [] getTextImageSize(String text, int textSize)
    {
        // 9999 here means no limit, which matches the sentinel the method checks for.
        return getTextImageSize(text, textSize, 9999, 9999);
    }

    /**
     * Get the generated image size.
     * @param text
     * @param textSize
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static float [] getTextImageSize(String text, int textSize, float maxWidth, float maxHeight)
    {
        // Repeats createTextImage's wrapping, but without the word-edge backtracking and without
        // the width and height arguments, so sizes can differ slightly from the image that is
        // actually generated.
        Paint tempPaint = new Paint();
        tempPaint.setColor(Color.BLACK);
        tempPaint.setTextSize(textSize);
        tempPaint.setStyle(Paint.Style.FILL);

        //Linebreak adjust
        String [] containedLines = text.split("\n");
        String adjustedText = "";
        float eachStringSize = 0;
        String eachString = "";
        float maxSize = maxWidth > -1 ? maxWidth : 9999;
        float maxHeightSize = maxHeight > -1 ? maxHeight : 9999;
        int countingLoopLimit = 100;//Avoid the stuck

        for(int i = 0; i < containedLines.length; i++)
        {
            //Get the string length
            eachStringSize = tempPaint.measureText(containedLines[i]) * 0.0025f;

            if(eachStringSize > maxSize) //If the text size is bigger than the maximum size, replace to the new line
            {
                int currentStartStringIndex = 0;
                int currentEndStringIndex = 0;
                String tempAdjustedText = "";
                int countingLoop = 0;
                int offsetWordNumber = 4;
                boolean isReducing = false;
                eachString = "";
                eachStringSize = 0;

                //Find the right point to break the line
                while (true)
                {
                    boolean breakTheLoop = false;
                    if(eachStringSize > maxSize)
                    {
                        //Too big, reduce the word
                        currentEndStringIndex = currentEndStringIndex - 1 > 0 ? currentEndStringIndex - 1 : Math.max(currentEndStringIndex - 1, 1);
                        eachString = containedLines[i].substring(currentStartStringIndex, currentEndStringIndex + 1);
                        isReducing = true;
                        eachStringSize = tempPaint.measureText(eachString) * 0.0025f;
                    }
                    else if(eachStringSize < maxSize && !isReducing)
                    {
                        //There is left space for the string size
                        if(currentEndStringIndex < containedLines[i].length() - 1)
                        {
                            //Keep adjust for text length
                            currentEndStringIndex += offsetWordNumber;
                            currentEndStringIndex = Math.min(currentEndStringIndex, containedLines[i].length() - 1);
                            eachString = containedLines[i].substring(currentStartStringIndex, currentEndStringIndex + 1);
                            eachStringSize = tempPaint.measureText(eachString) * 0.0025f;
                        }
                        else
                        {
                            if(currentEndStringIndex == containedLines[i].length() - 1 && eachString.equals(""))
                            {
                                eachString = containedLines[i].substring(currentEndStringIndex, currentEndStringIndex + 1);
                            }
                            breakTheLoop = true;
                        }
                    }
                    else
                    {
                        //The string fits, take it as a line
                        breakTheLoop = true;
                    }

                    //Add the string into the final string container.
                    if(breakTheLoop)
                    {
                        tempAdjustedText += eachString;
                        if(currentEndStringIndex >= containedLines[i].length() - 1)
                        {
                            //Move to the next list value
                            if(i < containedLines.length - 1)
                            {
                                //It is not the last line, add the line break
                                tempAdjustedText += "\n";
                            }
                            break;
                        }
                        else
                        {
                            //Continue the string for multiple lines
                            tempAdjustedText += "\n";
                            currentEndStringIndex++;//Start by the next one
                            currentStartStringIndex = currentEndStringIndex;

                            //Reset for next loop
                            eachString = "";
                            eachStringSize = 0;
                            isReducing = false;
                        }
                    }

                    //Avoid to stuck at the system
                    countingLoop++;
                    if(countingLoop > countingLoopLimit)
                    {
                        //Take all the string when the counting is bigger than the limit
                        tempAdjustedText += containedLines[i].substring(currentStartStringIndex);
                        if(i < containedLines.length - 1)
                        {
                            //It is not the last line, add the line break
                            tempAdjustedText += "\n";
                        }
                        break;
                    }
                }
                adjustedText += tempAdjustedText;
            }
            else
            {
                //Using the same line
                adjustedText += containedLines[i];
                if(i < containedLines.length - 1)
                {
                    //It is not the last line, add the line break
                    adjustedText += "\n";
                }
            }
        }
        String [] containLines = adjustedText.split("\n");
        float lineSize = 0;
        float maxLineSize = 0;
        for (int i = 0; i < containLines.length; i++)
        {
            //Get the string length
            lineSize = tempPaint.measureText(containLines[i]);
            maxLineSize = Math.max(maxLineSize, lineSize);
        }
        Rect bounds = new Rect();
        tempPaint.getTextBounds("yY", 0, 2, bounds);
        int height2 = bounds.height() * containLines.length;
        int width2 = (int) maxLineSize;

        //Set the maximum generate size limit within the maximum width
        if(maxSize != 9999)
        {
            maxSize = maxSize / 0.0025f;
            if(width2 > maxSize)
            {
                width2 = (int) maxSize;
            }
        }

        //Set the maximum generate size limit within the maximum height
        if(maxHeightSize != 9999)
        {
            maxHeightSize = maxHeightSize / 0.0025f;
            if(height2 > maxHeightSize)
            {
                height2 = (int) maxHeightSize;
            }
        }

        height2 += 10;
        width2 += 10;

        // Returns pixels, including the ten pixels of padding, not scene units.
        return new float[] { width2, height2 };
    }

    /**
     * Get the image size from local
     * @param file
     * @return
     */
    public static float [] getImageDimension(File file)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header to get the size, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        InputStream stream;
        try
        {
            stream = new FileInputStream(file.getAbsolutePath());
            BitmapFactory.decodeStream(stream, null, options);
            int w = options.outWidth;
            int h = options.outHeight;
            // The stream is closed only on success; if decoding throws, it stays open.
            stream.close();
            return new float[] { w, h };
        }
        catch (FileNotFoundException e)
        {
            LogUtility.errorLog(TAG, "getImageDimension", "FileNotFoundException: " + e.toString());
        }
        catch (IOException e)
        {
            LogUtility.errorLog(TAG, "getImageDimension", "IOException: " + e.toString());
        }
        // Returns null when the file is missing or cannot be read. An undecodable file instead
        // gives -1 by -1, since BitmapFactory leaves the out fields at -1.
        return null;
    }
}
