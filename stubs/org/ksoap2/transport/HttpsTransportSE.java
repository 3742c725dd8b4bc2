// Stub (replacement for the ksoap2 library, not served): the HTTPS transport, built from host,
// port and path; the connection uses the process-wide HTTPS socket factory.
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {
    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }
}
