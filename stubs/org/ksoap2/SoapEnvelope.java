// Stub (replacement for the ksoap2 library, not served): the SOAP envelope with its version
// constants and the request/answer bodies. Only the members the app calls, plus what the
// transport needs to write the request and read the answer.
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1: text/xml, SOAPAction header, namespace http://schemas.xmlsoap.org/soap/envelope/ */
    public static final int VER11 = 110;
    /** SOAP 1.2: application/soap+xml, namespace http://www.w3.org/2003/05/soap-envelope */
    public static final int VER12 = 120;

    public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public int version;
    /** The request body (a SoapObject). */
    public Object bodyOut;
    /** The answer body: the response SoapObject, or a SoapFault. */
    public Object bodyIn;
    public String env;

    public SoapEnvelope(int version) {
        this.version = version;
        this.env = (version == VER12) ? ENV12 : ENV11;
    }
}
