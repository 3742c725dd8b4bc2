/*
 * Writes messages to the Android log or appends them to a text file. showLog and errorLog behave
 * the same, both logging at error level under the tag "tag.function".
 */
package jalsanor.hamastars.magicvr.Utility;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class LogUtility {
    private static final String TAG = "LogUtility";
    public static void showLog(String tag,String function,String message){
        Log.e(tag + "." + function, message);
    }

    public static void errorLog(String tag,String function,String message){
        Log.e(tag + "." + function, message);
    }

    public static void writeLog(String message){
        try {
            // Appends one line per call to log.txt in GlobalData.projectPath, as "<date>
            // [message]" followed by CRLF. An IOException is reported through DebugMessage and not
            // rethrown.
            String fp = GlobalData.projectPath + File.separator + "log.txt";
            FileWriter fw = new FileWriter(fp, true);
            fw.write("<" + new Date(System.currentTimeMillis()) + "> [" + message + "]\r\n");
            fw.close();
        }catch (IOException err){
            DebugMessage.errorLog(TAG,"writeLog","IOException: "+err.toString());
        }
    }
}
