/*
 * Sends JSON over HttpURLConnection with blocking POST helpers and converts nested hash maps into
 * org.json objects for them. Each helper writes its body as UTF-8, reads the reply only when the
 * status is 200, and joins the reply lines without separators; any other status gives an empty
 * string, and an exception gives whatever was read before it. A private nested trust manager
 * checks a server certificate's dates and then defers to the platform's default trust manager,
 * while its allowVerify method builds a TLS context that trusts a certificate bundled in the app
 * assets and installs it as the default HTTPS socket factory.
 */
package jalsanor.hamastars.ebook.Web;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class JSONOperation {
    private static final String TAG = "JSONOperation";

    public JSONOperation() {
    }

    /**
     * Blocks the calling thread for the whole exchange; the string is sent unchanged, with
     * 20-second connect and read timeouts.
     */
    public static String post(String url, String input_jsonString) {

        String resultString = "";

        HttpURLConnection httpURLConnection = null;
        try {
            URL postURL = new URL(url);
            httpURLConnection = (HttpURLConnection) postURL.openConnection();
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestProperty("Content-type", "application/json");
            // Request properties must all be set before this, since opening the output stream
            // connects.
            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(input_jsonString);
            writer.flush();
            writer.close();
            os.close();
            // Reading the status completes the request; any code other than 200, including 201 or
            // 404, returns normally and leaves the result empty.
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                // Uses the platform default charset to decode the reply.
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String trunk = null;
                while (true) {
                    trunk = reader.readLine();
                    if (trunk == null) break;
                    // readLine drops line breaks, so a reply of {, "a":1 and } on three lines
                    // comes back as {"a":1}.
                    resultString += trunk;
                }
            }
        } catch (Exception e) {
            // Malformed URLs, timeouts and I/O errors all end here and are only logged; the caller
            // sees an empty or partial string.
            DebugMessage.errorLog(TAG, "post", "Exception: " + e.toString());
        }
        return resultString;
    }

    /**
     * Same exchange as the string variant but with 30-second timeouts, serializing the map with
     * hashMapToJsonObject.
     */
    public static String post(String url, HashMap<String, Object> input_jsonObject) {

        String resultString = "";

        HttpURLConnection httpURLConnection = null;
        try {
            URL postURL = new URL(url);
            httpURLConnection = (HttpURLConnection) postURL.openConnection();
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestProperty("Content-type", "application/json");
            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            String jsonString = "";
            // A null map sends an empty body rather than {}.
            if (input_jsonObject != null) {
                jsonString = JSONOperation.hashMapToJsonObject(input_jsonObject).toString();
            }
            writer.write(jsonString);
            writer.flush();
            writer.close();
            os.close();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String trunk = null;
                while (true) {
                    trunk = reader.readLine();
                    if (trunk == null) break;
                    resultString += trunk;
                }
            }
        } catch (Exception e) {
            DebugMessage.errorLog(TAG, "post", "Exception: " + e.toString());
        }
        return resultString;
    }

    public static String postArray(String url, List<HashMap<String, Object>> input_jsonObject) {

        String resultString = "";

        HttpURLConnection httpURLConnection = null;
        try {
            URL postURL = new URL(url);
            httpURLConnection = (HttpURLConnection) postURL.openConnection();
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestProperty("Content-type", "application/json");
            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            String jsonString = "";
            if (input_jsonObject != null) {
                for (int index = 0; index < input_jsonObject.size(); ++index) {
                    // Joins each element's JSON with commas and wraps the whole in brackets below:
                    // two maps give [{...},{...}], and a null or empty list gives [].
                    jsonString += JSONOperation.hashMapToJsonObject(input_jsonObject.get(index)).toString();
                    if (index < input_jsonObject.size() - 1) jsonString += ",";
                }
            }
            writer.write("[" + jsonString + "]");
            writer.flush();
            writer.close();
            os.close();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String trunk = null;
                while (true) {
                    trunk = reader.readLine();
                    if (trunk == null) break;
                    resultString += trunk;
                }
            }
        } catch (Exception e) {
            DebugMessage.errorLog(TAG, "post", "Exception: " + e.toString());
        }
        return resultString;
    }

    /**
     * Nested HashMap values, including LinkedHashMap, become JSONObjects recursively, ArrayList
     * values become JSONArrays of strings, and anything else is passed to accumulate as it is.
     */
    public static JSONObject hashMapToJsonObject(HashMap<String, Object> map) {
        JSONObject resultObject = new JSONObject();
        for (String key : map.keySet()) {
            Object value = map.get(key);
            if (map.get(key) instanceof HashMap) {
                value = hashMapToJsonObject((HashMap<String, Object>) map.get(key));
            } else if (map.get(key) instanceof ArrayList) {
                ArrayList valueArray = (ArrayList) map.get(key);
                JSONArray objectArray = new JSONArray();
                for (int index = 0; index < valueArray.size(); ++index) {
                    // Each element is stored through toString, so a list of 1 and 2 serializes as
                    // ["1","2"], not [1,2].
                    objectArray.put(valueArray.get(index).toString());
                }
                value = objectArray;
            }
            try {
                resultObject.accumulate(key, value);
            } catch (JSONException e) {
                DebugMessage.errorLog(TAG, "hashMapToJsonObject", "JSONException: " + e.toString());
            }
        }
        return resultObject;
    }

    /**
     * Joins all lines without separators and closes the stream once the last line has been read;
     * an I/O error is logged and the text read so far is returned.
     */
    private static String convertInputStreamToString(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while ((line = bufferedReader.readLine()) != null)
                result += line;

            inputStream.close();
        } catch (IOException e) {
            DebugMessage.errorLog(TAG, "convertInputStreamToString", "IOException: " + e.toString());
        }

        return result;

    }

    /**
     * Trust manager that adds a date check in front of the platform's own server-certificate
     * check.
     */
    private static class CustomX509TrustManager implements X509TrustManager {

        private final String DEV = "CustomX509TrustManager";
        private TrustManager[] trustManagers;

        private CustomX509TrustManager() {
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] chain,
                                       final String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain,
                                       final String authType) throws CertificateException {
            try {
                // chain[0] is the server's own certificate; an expired or not-yet-valid one, or an
                // empty chain, ends in the catch below.
                chain[0].checkValidity();
                // validity alone is not enough; the chain must also be trusted by the system
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initializing with a null KeyStore loads the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                // Only the first X509TrustManager the factory offers is asked; its exception, if
                // any, goes to the catch.
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                        return;
                    }
                }
                // This exception is also caught below, so every failure reaches the caller with
                // the same generic message and no cause.
                throw new CertificateException("No default trust manager.");
            } catch (Exception e) {
                throw new CertificateException("Certificate not valid or trusted.");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        /**
         * Builds a key store holding just the bundled certificate, so the resulting TLS context
         * accepts only servers whose chain leads to it.
         */
        public void allowVerify() {
            SSLContext sslContext = null;

            TrustManagerFactory tmf = null;
            try {
                KeyStore keyStore = null;
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with a null stream and password creates an empty key store.
                keyStore.load(null, null);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                Certificate ca = null;
                // get certificate from assets
                InputStream in = Config.assetManager.open("73484912repl_1.crt");
                try {
                    ca = cf.generateCertificate(in);
                } finally {
                    in.close();
                }

                keyStore.setCertificateEntry("73484912repl_1", ca);
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
            } catch (CertificateException e) {
                DebugMessage.errorLog(DEV, "allowAllVerify", "CertificateException: " + e.toString());
            } catch (KeyStoreException e) {
                DebugMessage.errorLog(DEV, "allowAllVerify", "KeyStoreException: " + e.toString());
            } catch (NoSuchAlgorithmException e) {
                DebugMessage.errorLog(DEV, "allowAllVerify", "NoSuchAlgorithmException: " + e.toString());
            } catch (IOException e) {
                DebugMessage.errorLog(DEV, "allowAllVerify", "IOException: " + e.toString());
            }

            // With tmf null, tmf.getTrustManagers() throws NullPointerException, which the last
            // catch logs.
            try {
                sslContext = SSLContext.getInstance("TLS");
                // Passing null key managers means no client certificate is offered.
                sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
                // Changes the default for every later HttpsURLConnection in the process, not just
                // this class's calls. Skipped when init failed.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                DebugMessage.errorLog(DEV, "allowAllVerify", "NoSuchAlgorithmException = " + e.getMessage());
            } catch (KeyManagementException e) {
                DebugMessage.errorLog(DEV, "allowAllVerify", "KeyManagementException = " + e.getMessage());
            } catch (Exception e) {
                DebugMessage.errorLog(DEV, "allowAllVerify", "Exception = " + e.getMessage());
            }
        }
    }
}
