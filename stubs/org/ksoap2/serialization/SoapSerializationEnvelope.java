// Stub (replacement for the ksoap2 library, not served): writes the request SoapObject as a
// SOAP 1.1/1.2 envelope and reads the answer envelope back into SoapObject/SoapPrimitive
// values (a .NET answer <XResponse><XResult>text</XResult></XResponse> gives getResponse() =
// SoapPrimitive "text"). A Fault in the answer becomes a SoapFault thrown by getResponse().
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the parameters are written in the method's namespace (default xmlns). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first value in the answer's response element: a SoapPrimitive for text, a SoapObject
     * for a complex value, null when the response carries no value.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        if (!(bodyIn instanceof SoapObject))
            return null;
        SoapObject response = (SoapObject) bodyIn;
        return response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    // ---------------------------------------------------------------- writing the request

    /** The whole request document. */
    public String writeRequest() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:v=\"").append(env).append("\">");
        sb.append("<v:Header />");
        sb.append("<v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject request = (SoapObject) bodyOut;
            if (dotNet) {
                sb.append('<').append(request.getName());
                if (request.getNamespace() != null)
                    sb.append(" xmlns=\"").append(escape(request.getNamespace())).append('"');
                sb.append('>');
                writeProperties(sb, request);
                sb.append("</").append(request.getName()).append('>');
            } else {
                sb.append("<n0:").append(request.getName()).append(" xmlns:n0=\"")
                        .append(escape(request.getNamespace() == null ? "" : request.getNamespace())).append("\">");
                writeProperties(sb, request);
                sb.append("</n0:").append(request.getName()).append('>');
            }
        }
        sb.append("</v:Body>");
        sb.append("</v:Envelope>");
        return sb.toString();
    }

    private void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\" />");
            } else if (value instanceof SoapObject) {
                SoapObject child = (SoapObject) value;
                sb.append('<').append(name);
                if (child.getNamespace() != null && dotNet)
                    sb.append(" xmlns=\"").append(escape(child.getNamespace())).append('"');
                sb.append('>');
                writeProperties(sb, child);
                sb.append("</").append(name).append('>');
            } else {
                sb.append('<').append(name).append('>').append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- reading the answer

    /** Reads the answer envelope into bodyIn. */
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        bodyIn = null;
        int type = parser.nextTag();
        if (type != XmlPullParser.START_TAG || !"Envelope".equals(parser.getName()))
            throw new XmlPullParserException("expected SOAP Envelope, found " + parser.getName(), parser, null);
        // Skip to Body (a Header may come first).
        while (true) {
            type = parser.nextTag();
            if (type == XmlPullParser.END_TAG)
                throw new XmlPullParserException("SOAP Envelope without Body", parser, null);
            if ("Body".equals(parser.getName()))
                break;
            skip(parser);
        }
        type = parser.nextTag();
        if (type == XmlPullParser.END_TAG) {   // empty Body
            bodyIn = null;
            return;
        }
        if ("Fault".equals(parser.getName())) {
            bodyIn = readFault(parser);
            return;
        }
        Object response = readNode(parser);
        if (!(response instanceof SoapObject)) {
            // A response element without children: an empty response object.
            SoapObject empty = new SoapObject(parser.getNamespace(), parser.getName());
            if (response != null)
                empty.addProperty("value", response);
            response = empty;
        }
        bodyIn = response;
    }

    /** At a START_TAG: reads the element into a SoapPrimitive (text), a SoapObject (children) or null (nil). */
    private Object readNode(XmlPullParser parser) throws IOException, XmlPullParserException {
        String ns = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                if (object == null)
                    object = new SoapObject(ns, name);
                String childName = parser.getName();
                object.addProperty(childName, readNode(parser));
            } else if (type == XmlPullParser.TEXT || type == XmlPullParser.CDSECT || type == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_TAG) {
                break;
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of SOAP answer", parser, null);
            }
        }
        if (object != null)
            return object;
        if (nil)
            return null;
        return new SoapPrimitive(ns, name, text.toString());
    }

    /** SOAP 1.1 faultcode/faultstring, SOAP 1.2 Code/Value and Reason/Text. */
    private SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        Object node = readNode(parser);
        String code = "", reason = "";
        if (node instanceof SoapObject) {
            SoapObject fault = (SoapObject) node;
            for (int i = 0; i < fault.getPropertyCount(); i++) {
                String n = fault.getPropertyName(i);
                Object v = fault.getProperty(i);
                if (n.equals("faultcode") || n.equals("Code"))
                    code = firstText(v);
                else if (n.equals("faultstring") || n.equals("Reason"))
                    reason = firstText(v);
            }
        }
        return new SoapFault(code, reason);
    }

    private static String firstText(Object v) {
        while (v instanceof SoapObject && ((SoapObject) v).getPropertyCount() > 0)
            v = ((SoapObject) v).getProperty(0);
        return v == null || v instanceof SoapObject ? "" : v.toString();
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) depth++;
            else if (type == XmlPullParser.END_TAG) depth--;
            else if (type == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end of SOAP answer", parser, null);
        }
    }
}
