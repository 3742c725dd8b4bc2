/*
 * Sends JSON or WAV audio to an HTTP endpoint by POST and returns the response body as one string.
 * The map and timeout overloads all lead into the string-and-timeout post. For those,
 * hashMapToJsonObject first turns a nested map into a JSONObject. postSpeech streams a file
 * instead. Both senders return an empty string in three cases: the status is not 200, the file is
 * missing, or an IOException is caught and logged through LogUtility.
 */
package jalsanor.hamastars.magicvr.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtility {
    private static final String TAG = "JSONUtility";
    /**
     * Post Methods, Default timeout : 20000 ms
     */

    public static String post(String urlString, final HashMap<String, Object> hashMap) {
        return post(urlString,hashMap,20000);
    }

    public static String post(String urlString, final HashMap<String, Object> hashMap,int timeout) {
        // A null map sends an empty body rather than "{}". A non-null map is serialized through
        // hashMapToJsonObject.
        return post(urlString,hashMap != null ? hashMapToJsonObject(hashMap).toString() : "",timeout);
    }

    public static String post(String urlString, final String jsonString) {
        return post(urlString,jsonString,20000);
    }

    public static String post(String urlString, final String jsonString,int timeout) {
        String result = "";
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-type", "application/json");

            // The whole body must be written and the stream closed before getResponseCode, which
            // sends the request and waits for the reply.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonString == null ? "" : jsonString);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();
            // Only a 200 reply is read. Any other status, including other 2xx codes, leaves result
            // empty.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    // Lines are joined with no separator, so line breaks in the reply are dropped.
                    result += line;
                }
            }
        } catch (IOException e) {
            LogUtility.errorLog(TAG, "post", "IOException: " + e.toString());
        }
        return result;
    }

    /**
     * Converts each entry recursively. Nested HashMap values become JSONObjects, ArrayList values
     * become JSONArrays of each element's toString(), and anything else is passed on as is. For
     * example, {"ids": [1, 2]} becomes {"ids":["1","2"]}. Nested maps are cast to HashMap<String,
     * Object>, so their keys are assumed to be strings.
     */
    public static JSONObject hashMapToJsonObject(HashMap<String, Object> hashMap) {
        JSONObject json = new JSONObject();
        for (String key : hashMap.keySet()) {
            Object value;
            if (hashMap.get(key) instanceof HashMap) {
                value = hashMapToJsonObject((HashMap<String, Object>) hashMap.get(key));
            } else if (hashMap.get(key) instanceof ArrayList) {
                ArrayList<Object> list = (ArrayList<Object>) hashMap.get(key);
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    jsonArray.put(list.get(i).toString());
                }
                value = jsonArray;
            } else {
                value = hashMap.get(key);
            }

            try {
                // Map keys are unique, so accumulate stores each key once as a plain value here. A
                // JSONException is logged, that key is skipped, and the remaining keys are still
                // added.
                json.accumulate(key, value);
            } catch (JSONException e) {
                LogUtility.errorLog(TAG, "post", "JSONException: " + e.toString());
            }

        }
        return json;
    }

    /**
     * Sends the file at filePath as the request body with audio and subscription headers. A
     * missing file returns an empty string without opening a connection.
     */
    public static String postSpeech(String urlString, String filePath, int timeout){
        String result = "";
        try {
            File file = new File(filePath);
            if(file.exists()){
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(timeout);
                conn.setConnectTimeout(timeout);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept", "application/json;text/xml");
                conn.setRequestProperty("Content-type", "audio/wav; codec=audio/pcm; samplerate=16000");
                conn.setRequestProperty("Host", "speech.platform.bing.com");
                conn.setRequestProperty("Transfer-Encoding", "chunked");
                conn.setRequestProperty("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY");


                // The file is copied in blocks of at most 1024 bytes. The finally closes the file
                // even if a write throws.
                byte[] buffer = new byte[1024];
                int bytesRead;
                OutputStream os = conn.getOutputStream();
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, bytesRead);
                    }
                } finally {
                    inputStream.close();
                }

                // The response code is read only after the copy loop has reached end of file, so
                // the full body has been written by then.
                int responseCode = conn.getResponseCode();
                if(os != null) {
                    os.close();
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                }
            }
        } catch (IOException e) {
            LogUtility.errorLog(TAG, "post", "IOException: " + e.toString());
        }
        return result;
    }
}
