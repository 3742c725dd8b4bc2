package jalsanor.hamastars.magicvr.Utility.Speech;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.magicvr.Utility.JSONUtility;
import jalsanor.hamastars.magicvr.Utility.LogUtility;

/**
 * Sends a recorded WAV to the speech recognition service (simple format) and returns the text.
 * The service lives under the app's server address (Config.HOST_URL).
 */
public class SpeechToText {
    private static final String TAG = "SpeechToText";
    public static final String SPEECH_PATH = "speech/recognition/interactive/cognitiveservices/v1?language=zh-TW&format=simple";
    public static final int TIMEOUT = 15000;

    /**
     * @return the recognised text, "" when nothing was recognised or the service failed
     */
    public static String postSpeech(File wavFile) {
        if (wavFile == null || !wavFile.exists()) {
            return "";
        }
        String response = JSONUtility.postSpeech(Config.HOST_URL + SPEECH_PATH, wavFile.getAbsolutePath(), TIMEOUT);
        if (response == null || response.equals("")) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(response);
            if (!json.optString("RecognitionStatus", "").equals("Success")) {
                return "";
            }
            return json.optString("DisplayText", "");
        } catch (JSONException e) {
            LogUtility.errorLog(TAG, "postSpeech", "JSONException: " + e.toString());
            return "";
        }
    }
}
