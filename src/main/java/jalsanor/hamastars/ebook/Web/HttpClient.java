/*
 * Wraps OkHttp for one request per instance: the constructor fixes the URL and headers, a
 * setDelete or setPost call picks the method and body, the timeout setters adjust the client, and
 * getResult sends the request. getResult enqueues the call asynchronously and then blocks the
 * calling thread, polling the shared result field every 100 ms until the callback fills it or the
 * wait limit passes. It returns the response body with one pair of surrounding quotes removed, an
 * empty string for a finished file download, or null on failure or timeout.
 */
package jalsanor.hamastars.ebook.Web;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class HttpClient {

    private static final String TAG = "HttpClient";
    private OkHttpClient.Builder okHttpClientBuilder = null;
    private String requestUrl = "";
    private HashMap<String, String> headerParams = null;
    private String result = "";
    private Request.Builder requestBuilder = null;

    /**
     * These values only bound the polling wait in getResult, except for file downloads, which wait
     * for the call to finish. The OkHttp builder itself starts at
     * 10 s until the setters below are called.
     */
    int readTimeout = 15;
    int connectTimeout = 15;

    public HttpClient(String url) {
        initial(url, null);
    }

    public HttpClient(String url, HashMap<String, String> headers) {
        initial(url, headers);
    }

    private void initial(String url, HashMap<String, String> headers) {
        requestUrl = url;
        headerParams = headers;
        okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(10, TimeUnit.SECONDS);
        requestBuilder = new Request.Builder();
        // An invalid URL makes OkHttp throw here, so construction fails.
        requestBuilder.url(url);
        if (headers != null) {
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
    }

    //Delete
    public void setDelete() {
        FormBody.Builder formBody = new FormBody.Builder();
        RequestBody formBodyObject = formBody.build();

        requestBuilder.delete(formBodyObject);
    }

    //Post
    public void setPost() {
        // Posts an empty form body; when several set methods are called, the last one's method and
        // body are used.
        FormBody.Builder formBody = new FormBody.Builder();
        RequestBody formBodyObject = formBody.build();

        requestBuilder.post(formBodyObject);
    }

    public void setPost(String jsonObject) {
        // The string is sent with content type text/xml and UTF-8 charset whatever its contents.
        final MediaType JSON
                = MediaType.parse("text/xml; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, jsonObject);
        requestBuilder.post(body);
    }

    public void setPost(String content, String contentType) {
        final MediaType JSON
                = MediaType.parse(contentType);
        RequestBody body = RequestBody.create(JSON, content);
        requestBuilder.post(body);
    }

    public void setPost(HashMap<String, String> key_value_datas) {
        FormBody.Builder formBody = new FormBody.Builder();
        if (key_value_datas != null) {
            for (String key : key_value_datas.keySet()) {
                formBody.add(key, key_value_datas.get(key).toString());
            }
        }
        RequestBody formBodyObject = formBody.build();

        requestBuilder.post(formBodyObject);
    }

    public void setPost(HashMap<String, String> key_value_datas, String name, File file, String contentType) {
        MultipartBody.Builder multiBody = new MultipartBody.Builder();
        multiBody.setType(MultipartBody.FORM);
        // When file is null, only the key/value fields are added.
        if (file != null) {
            RequestBody fileBody =
                    RequestBody.create(MediaType.parse(contentType), file);
            multiBody.addFormDataPart(name, file.getName(), fileBody);
        }
        if (key_value_datas != null) {
            for (String key : key_value_datas.keySet()) {
                multiBody.addFormDataPart(key, key_value_datas.get(key).toString());
            }
        }
        RequestBody multiBodyObject = multiBody.build();
        requestBuilder.post(multiBodyObject);
    }

    //Set
    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
        // Stores the value for getResult's wait limit and applies it to the builder, which takes
        // effect only if called before getResult builds the client.
        okHttpClientBuilder.connectTimeout(timeout, TimeUnit.SECONDS);
    }

    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
        okHttpClientBuilder.readTimeout(timeout, TimeUnit.SECONDS);
    }

    public String getResult() {
        return getResult(false, "");
    }

    //Get
    public String getResult(boolean isDownloadFile, String filePath) {

        String returnValue = null;
        try {
            // A fresh client and request are built on every call, so setters called earlier all
            // apply.
            OkHttpClient client = okHttpClientBuilder.build();
            Request request = requestBuilder.build();

            // Reset so the loop below waits for this call's callback rather than an earlier
            // outcome.
            result = "";
            // Callbacks run on an OkHttp dispatcher thread and report only through the result
            // field: error, success, or success followed by the body.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    result = "error";
                    DebugMessage.errorLog(TAG, "getResult", "IOException: " + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        result = "error";
                    } else if (isDownloadFile) {
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                            // Reads the whole body into memory before writing it to filePath,
                            // replacing any existing file.
                            fileOutputStream.write(response.body().bytes());
                            fileOutputStream.close();
                            result = "success";
                        } catch (IOException e) {
                            result = "error";
                        }
                    } else {
                        result = "success" + response.body().string();
                    }
                    DebugMessage.informationLog(TAG, "getResult", "Response: " + response.code() + " " + response.message());
                    response.close();
                }
            });
            float waitTime = 0.0f;
            // With both timeouts at 15 the loop quits once waitTime exceeds 15000, after 151
            // sleeps of 100 ms; for file downloads there is no limit and it waits until the
            // callback reports.
            while (result.equals("")) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                waitTime += 100.0f;
                if (!isDownloadFile && waitTime / 1000.0f > (float) Math.max(readTimeout, connectTimeout)) {
                    break;
                }
            }
            // After a timeout the result is still empty, so this test fails and null is returned.
            if (result != null && result.contains("success")) {
                // Drops the seven-character success marker, so success"abc" becomes "abc" and,
                // after the trims below, abc.
                result = result.substring(7);
                if (result.startsWith("\"")) {
                    result = result.substring(1);
                }
                if (result.endsWith("\"")) {
                    result = result.substring(0, result.length() - 1);
                }
                returnValue = result;
            }
        } catch (Exception e) {
            DebugMessage.errorLog(TAG, "getResult", "Exception: " + e.toString());
        }
        return returnValue;
    }
}
