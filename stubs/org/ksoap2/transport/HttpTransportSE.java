// Stub (replacement for the ksoap2 library, not served): posts the envelope over HTTP(S) with
// HttpURLConnection and reads the answer envelope. SOAP 1.1 sends text/xml and a SOAPAction
// header; SOAP 1.2 sends application/soap+xml with the action in the content type.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    protected String url;
    protected int timeout = 20000;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** timeout in milliseconds, for connecting and for reading. */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        if (!(envelope instanceof SoapSerializationEnvelope))
            throw new IOException("unsupported envelope " + envelope);
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        byte[] request = env.writeRequest().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            if (env.version == SoapEnvelope.VER12) {
                connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8"
                        + (soapAction == null ? "" : ";action=\"" + soapAction + "\""));
            } else {
                connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
                connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            }
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream os = connection.getOutputStream();
            os.write(request);
            os.close();

            int status = connection.getResponseCode();
            InputStream is = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] answer = readAll(is);
            if (status >= 400) {
                // A server error may still carry a SOAP Fault; anything else is an HTTP failure.
                try {
                    env.parseResponse(new ByteArrayInputStream(answer));
                } catch (XmlPullParserException e) {
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
                if (!(env.bodyIn instanceof org.ksoap2.SoapFault))
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                return;
            }
            env.parseResponse(new ByteArrayInputStream(answer));
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (is == null)
            return bos.toByteArray();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = is.read(buf)) != -1)
                bos.write(buf, 0, n);
        } finally {
            is.close();
        }
        return bos.toByteArray();
    }
}
