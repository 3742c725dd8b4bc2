/*
 * Sends SOAP 1.2 requests to a web service and returns the reply as a string, choosing HTTP or
 * HTTPS from the URL's scheme. A caller builds an instance with the two-argument constructor, may
 * set a timeout and a retry count, then calls one of the two public getWebServiceReportString
 * overloads. One overload sends a single named parameter and the other sends every entry of a map.
 * Each private sender decrements a shared retry counter and calls itself again on failure until
 * the counter drops below zero, then returns an error string instead of throwing. Before each
 * HTTPS request, the inner trust manager rebuilds a TLS context from a bundled certificate or the
 * platform trust store and installs it as the process-wide default socket factory.
 */
package jalsanor.hamastars.ebook.utility;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.X509TrustManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * 呼叫webservice用
 */

public class WebService {
    private final String DEV = "WebService";
    private final String TEMP_NAMESPACE = "http://tempuri.org/";
    private final String EY_NAMESPACE = "http://meeting.example/";
    private final String EY_NAMESPACE2 = "http://meeting-mgr.example/";
    /**
     * Passed to the ksoap2 transports, which take it in milliseconds, so the default is 100
     * seconds.
     */
    private int Timeout = 100000;
    /**
     * Retries left. Each send decrements it before trying and retries while it stays above -1, so
     * 0 means one attempt and 2 means up to three. It is never reset, so retries used by one call
     * are gone for later calls on the same instance.
     */
    private int Repeat = 0;
    private String URL, SoapAction, Method, Host, DescriptionFile;
    /**
     * Rebuilt on every attempt, so properties from an earlier call never carry over.
     */
    private SoapObject Request;

    /**
     * Only installs the default TLS socket factory. URL stays null, so the request methods need
     * the two-argument constructor.
     */
    public WebService() {
        new FakeX509TrustManager().allowAllVerify();
    }

    public WebService(String url, String soapAction) {
        URL = url;
        SoapAction = soapAction;
        // The SOAP action string also serves as the operation name of the request element.
        Method = soapAction;

        Host = url.replace("http://", "").replace("https://", "");
        Host = Host.substring(0, Host.indexOf('/'));

        DescriptionFile = URL.replace("http://", "").replace("https://", "");
        DescriptionFile = DescriptionFile.substring(DescriptionFile.indexOf('/'));
    }

    public void setTimeout(int timeout) {
        this.Timeout = timeout;
    }

    public void setRepeatTimes(int times) {
        Repeat = times;
    }

    /**
     * Returns the service's primitive reply as text, or "Error" once retries run out. A null
     * methodName sends the operation with no parameters.
     */
    private String getPlainWebServiceReportString(String methodName, String params) {
        DebugMessage.informationLog(DEV, "getPlainWebServiceReportString", "Web Service on plain mode.");
        Repeat--;
        // The namespace depends on Config.isExecutiveYuan, so that flag must be set before any
        // call.
        Request = new SoapObject((Config.isExecutiveYuan) ? EY_NAMESPACE2 : TEMP_NAMESPACE, Method);
        if (methodName != null)
            Request.addProperty(methodName, params);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = Request;
        // Turns on ksoap2's .NET compatibility mode for how the parameters are encoded.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(Request);
        DebugMessage.informationLog(DEV, "getPlainWebServiceReportString", "Web Service URL = " + URL);
        DebugMessage.informationLog(DEV, "getPlainWebServiceReportString", "Web Service Method = " + Method);

        HttpTransportSE httpTrans = new HttpTransportSE(URL, Timeout);
        SoapPrimitive response;
        try {
            httpTrans.call(SoapAction, envelope);
            // A reply that is not a SoapPrimitive throws ClassCastException here and is handled
            // like any other failure.
            response = (SoapPrimitive) envelope.getResponse();
        } catch (Exception e) {
            DebugMessage.errorLog(DEV, "getPlainWebServiceReportString", "Exception = " + e.toString());
            // Repeat was already decremented at the top, so this recursion ends after the
            // configured number of retries.
            if (Repeat > -1) {
                return getPlainWebServiceReportString(methodName, params);
            } else {
                return "Error";
            }
        }

        // An empty body counts as a failure and uses the same retry budget as an exception.
        if (response != null) {
            return response.toString();
        } else {
            if (Repeat > -1)
                return getPlainWebServiceReportString(methodName, params);
            else
                return "Error";
        }

    }

    /**
     * Same flow as the plain sender but over HTTPS. On final failure it returns a multi-line
     * message naming the SOAP action, the method and the cause, instead of a bare error word.
     */
    private String getSecureWebServiceReportString(String methodName, String params) {
        DebugMessage.informationLog(DEV, "getSecureWebServiceReportString", "Web Service on secure mode.");
        Repeat--;
        Request = new SoapObject((Config.isExecutiveYuan) ? EY_NAMESPACE2 : TEMP_NAMESPACE, Method);
        if (methodName != null)
            Request.addProperty(methodName, params);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = Request;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(Request);
        DebugMessage.informationLog(DEV, "getSecureWebServiceReportString", "Web Service HOST = " + Host);
        DebugMessage.informationLog(DEV, "getSecureWebServiceReportString", "Web Service Method = " + Method);
        DebugMessage.informationLog(DEV, "getSecureWebServiceReportString", "Web Service DescriptionFile = " + DescriptionFile);

        // Reinstalls the default TLS socket factory before every attempt, so a change to
        // Config.isUseSSLCrt or to the bundled certificate applies from the next attempt.
        new FakeX509TrustManager().allowAllVerify();
        // The port is fixed at 443, and the host and path come from the split done in the
        // constructor.
        HttpsTransportSE httpTrans = new HttpsTransportSE(Host, 443, DescriptionFile, Timeout);
        SoapPrimitive response;
        try {
            httpTrans.call(SoapAction, envelope);
            response = (SoapPrimitive) envelope.getResponse();
        } catch (Exception e) {
            DebugMessage.errorLog(DEV, "getSecureWebServiceReportString", "Exception = " + e.toString());
            if (Repeat > -1)
                return getSecureWebServiceReportString(methodName, params);
            else
                return "Error!!"+"  \nWebservice URL = "+SoapAction+" \nMethod = "+Method + "  \nErrorMessage = "+e.toString();
        }

        if (response != null)
            return response.toString();
        else {
            if (Repeat > -1)
                return getSecureWebServiceReportString(methodName, params);
            else
                return "Error!!"+"  \nWebservice URL = "+SoapAction+" \nMethod = "+Method+"\u3000"+"\nErrorMessage == "+"return null";
        }
    }

    /**
     * Any URL starting with https goes to the TLS sender; all others go over plain HTTP.
     */
    public String getWebServiceReportString(String methodName, String params) {
        return (URL.startsWith("https") ? getSecureWebServiceReportString(methodName, params) : getPlainWebServiceReportString(methodName, params));
    }

    /**
     * Sends each map entry as a request parameter named by its key. Keys must be Strings or the
     * cast below throws. HashMap iteration order is unspecified, so parameters may not follow
     * insertion order.
     */
    private String getSecureWebServiceReportString(HashMap<String, ?> data) {
        DebugMessage.informationLog(DEV, "getSecureWebServiceReportString", "Web Service on secure mode.");
        Repeat--;
        Request = new SoapObject((Config.isExecutiveYuan) ? EY_NAMESPACE2 : TEMP_NAMESPACE, Method);

        String key;
        for (Iterator it = data.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            Request.addProperty(key, data.get(key));
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = Request;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(Request);
        DebugMessage.informationLog(DEV, "getSecureWebServiceReportString", "Web Service HOST = " + Host);
        DebugMessage.informationLog(DEV, "getSecureWebServiceReportString", "Web Service Method = " + Method);
        DebugMessage.informationLog(DEV, "getSecureWebServiceReportString", "Web Service DescriptionFile = " + DescriptionFile);

        new FakeX509TrustManager().allowAllVerify();
        HttpsTransportSE httpTrans = new HttpsTransportSE(Host, 443, DescriptionFile, Timeout);
        SoapPrimitive response;
        try {
            httpTrans.call(SoapAction, envelope);
            response = (SoapPrimitive) envelope.getResponse();
        } catch (IOException e) {
            response = null;
            DebugMessage.errorLog(DEV, "getSecureWebServiceReportString", "IOException = " + e.toString());
        } catch (XmlPullParserException e) {
            response = null;
            DebugMessage.errorLog(DEV, "getSecureWebServiceReportString", "XmlPullParserException = " + e.toString());
        } catch (Throwable e) {
            response = null;
            DebugMessage.errorLog(DEV, "getSecureWebServiceReportString", "Throwable = " + e.toString());
        }

        if (response != null)
            return response.toString();
        else {
            if (Repeat > -1)
                return getSecureWebServiceReportString(data);
            else
                return "Error";
        }
    }

    /**
     * Map-based plain HTTP sender. It follows the same loop and retry rules as its HTTPS
     * counterpart and returns "Error" when attempts run out.
     */
    private String getPlainWebServiceReportString(HashMap<String, ?> data) {
        DebugMessage.informationLog(DEV, "getPlainWebServiceReportString", "Web Service on plain mode.");
        Repeat--;
        Request = new SoapObject((Config.isExecutiveYuan) ? EY_NAMESPACE2 : TEMP_NAMESPACE, Method);

        String key;
        for (Iterator it = data.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            Request.addProperty(key, data.get(key));
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.bodyOut = Request;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(Request);
        DebugMessage.informationLog(DEV, "getPlainWebServiceReportString", "Web Service URL = " + URL);
        DebugMessage.informationLog(DEV, "getPlainWebServiceReportString", "Web Service Method = " + Method);

        HttpTransportSE httpTrans = new HttpTransportSE(URL, Timeout);
        SoapPrimitive response;
        try {
            httpTrans.call(SoapAction, envelope);
            response = (SoapPrimitive) envelope.getResponse();
        } catch (IOException e) {
            response = null;
            DebugMessage.errorLog(DEV, "getPlainWebServiceReportString", "IOException = " + e.toString());
        } catch (XmlPullParserException e) {
            response = null;
            DebugMessage.errorLog(DEV, "getPlainWebServiceReportString", "XmlPullParserException = " + e.toString());
        } catch (Throwable e) {
            response = null;
            DebugMessage.errorLog(DEV, "getPlainWebServiceReportString", "Throwable = " + e.toString());
        }

        if (response != null)
            return response.toString();
        else {
            if (Repeat > -1)
                return getPlainWebServiceReportString(data);
            else
                return "Error";
        }
    }

    /**
     * Picks the transport from the URL scheme in the same way as the single-parameter overload.
     */
    public String getWebServiceReportString(HashMap<String, ?> data) {
        return (URL.startsWith("https") ? getSecureWebServiceReportString(data) : getPlainWebServiceReportString(data));
    }

    /**
     * Trust manager that checks server chains against the device's default trust store. It is a
     * non-static inner class, so it is created through a WebService instance, and allowAllVerify
     * uses it to set up the process-wide TLS context.
     */
    public class FakeX509TrustManager implements X509TrustManager {
        private final String DEV = "FakeX509TrustManager";
        private javax.net.ssl.TrustManager[] trustManagers;

        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
        }

        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
            // Throws CertificateException when the platform rejects the chain, which aborts the
            // handshake.
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (java.security.cert.CertificateException e) {
                // Reports no accepted issuers if the platform trust manager cannot be obtained.
                return new java.security.cert.X509Certificate[0];
            }
        }

        /**
         * Builds a new factory on every call. Initialising with a null KeyStore loads the system's
         * default trusted certificates, and the first X509TrustManager the factory offers is
         * returned.
         */
        private X509TrustManager platformTrustManager() throws java.security.cert.CertificateException {
            try {
                javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (javax.net.ssl.TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager)
                        return (X509TrustManager) tm;
                }
            } catch (java.security.GeneralSecurityException e) {
                // Wrapped so that callers only have to handle CertificateException.
                throw new java.security.cert.CertificateException(e);
            }
            throw new java.security.cert.CertificateException("No X509TrustManager available.");
        }

        /**
         * Builds a TLS SSLContext and sets it as the HttpsURLConnection default, which affects
         * every later connection in the process that uses the default factory. With
         * Config.isUseSSLCrt set, trust rests only on the certificate in the asset named
         * Config.crtName plus .crt. Otherwise it rests on this class's platform-backed checks.
         */
        public void allowAllVerify() {
            javax.net.ssl.TrustManagerFactory tmf = null;
            if (Config.isUseSSLCrt) {
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    // Config.assetManager and Config.crtName must be set before this runs, because
                    // the asset is opened through them.
                    InputStream caInput = Config.assetManager.open(Config.crtName + ".crt");
                    Certificate ca;
                    try {
                        ca = cf.generateCertificate(caInput);
                    } catch (Exception e) {
                        Log.e("error", e.toString());
                        ca = null;
                    } finally {
                        caInput.close();
                    }

                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // Loading with null creates an empty key store, so the bundled certificate,
                    // stored under alias ca, is its only entry.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);

                    tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(keyStore);
                } catch (java.security.cert.CertificateException e) {
                    DebugMessage.errorLog(DEV, "allowAllVerify", "CertificateException: " + e.toString());
                } catch (KeyStoreException e) {
                    DebugMessage.errorLog(DEV, "allowAllVerify", "KeyStoreException: " + e.toString());
                } catch (java.security.NoSuchAlgorithmException e) {
                    DebugMessage.errorLog(DEV, "allowAllVerify", "NoSuchAlgorithmException: " + e.toString());
                } catch (IOException e) {
                    DebugMessage.errorLog(DEV, "allowAllVerify", "IOException: " + e.toString());
                }
            } else {
                // Cached per instance. Callers create a fresh instance each time, so it is rebuilt
                // on every call.
                if (trustManagers == null)
                    trustManagers = new javax.net.ssl.TrustManager[]{new FakeX509TrustManager()};
            }


            javax.net.ssl.SSLContext context = null;
            boolean initialised = false;
            try {
                context = javax.net.ssl.SSLContext.getInstance("TLS");

                if (Config.isUseSSLCrt) {
                    // If the certificate setup above failed, tmf is still null and this throws
                    // NullPointerException. The generic catch below handles it, so the default
                    // factory is left unchanged.
                    context.init(null, tmf.getTrustManagers(), new SecureRandom());
                } else {
                    context.init(null, trustManagers, new SecureRandom());
                }
                initialised = true;
            } catch (java.security.NoSuchAlgorithmException e) {
                DebugMessage.errorLog(DEV, "allowAllVerify", "NoSuchAlgorithmException = " + e.getMessage());
            } catch (java.security.KeyManagementException e) {
                DebugMessage.errorLog(DEV, "allowAllVerify", "KeyManagementException = " + e.getMessage());
            } catch (Exception e) {
                DebugMessage.errorLog(DEV, "allowAllVerify", "Exception = " + e.getMessage());
            }
            // Skipped when init failed, leaving the current default socket factory in place.
            if (initialised)
                javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
    }
}
