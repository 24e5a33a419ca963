// Stand-in for ksoap2-android, written for this app: writes the SOAP 1.1 request, reads the answer.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    public Element[] headerOut;
    private SoapObject bodyOut;
    private SoapObject bodyIn;
    private SoapFault fault;

    /**
     * The version argument is ignored and write always uses the SOAP 1.1 namespaces, whereas
     * ksoap2 picks them from the version.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    public Object getResponse() throws SoapFault {
        if (fault != null) throw fault;
        if (bodyIn == null || bodyIn.values.isEmpty()) return null;
        return bodyIn.values.size() == 1 ? bodyIn.values.get(0) : new Vector<>(bodyIn.values);
    }

    public String write() {
        StringBuilder sb = new StringBuilder("<v:Envelope xmlns:i=\"" + XSI + "\" xmlns:d=\"" + XSD
                + "\" xmlns:c=\"" + ENC + "\" xmlns:v=\"" + ENV + "\">");
        if (headerOut != null) {
            sb.append("<v:Header>");
            for (Element e : headerOut) writeElement(sb, e, "");
            sb.append("</v:Header>");
        }
        String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        sb.append("<v:Body><").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(esc(bodyOut.namespace)).append("\">");
        for (int i = 0; i < bodyOut.values.size(); i++) {
            String n = bodyOut.names.get(i);
            Object v = bodyOut.values.get(i);
            sb.append('<').append(n);
            if (v == null) {
                sb.append(" i:null=\"true\" />");
                continue;
            }
            String type = v instanceof Integer ? "d:int" : v instanceof Boolean ? "d:boolean" : "d:string";
            sb.append(" i:type=\"").append(type).append("\">").append(esc(v.toString())).append("</").append(n).append('>');
        }
        return sb.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    private static void writeElement(StringBuilder sb, Element e, String defaultNs) {
        String ns = e.getNamespace() == null ? "" : e.getNamespace();
        sb.append('<').append(e.getName());
        if (!ns.equals(defaultNs)) sb.append(" xmlns=\"").append(esc(ns)).append('"');
        sb.append('>');
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.getType(i) == Node.ELEMENT) writeElement(sb, e.getElement(i), ns);
            else if (e.getText(i) != null) sb.append(esc(e.getText(i)));
        }
        sb.append("</").append(e.getName()).append('>');
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser p = new KXmlParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        // Everything before the Body, including any Header, is skipped and not kept, unlike
        // ksoap2, which reads the Header into headerIn.
        while (p.next() != XmlPullParser.START_TAG || !p.getName().equals("Body")) {
            if (p.getEventType() == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("no SOAP Body");
        }
        if (p.nextTag() != XmlPullParser.START_TAG) throw new XmlPullParserException("empty SOAP Body");
        boolean isFault = p.getName().equals("Fault") && ENV.equals(p.getNamespace());
        SoapObject body = (SoapObject) read(p);
        if (isFault) {
            // Only the faultstring survives, as the exception message; ksoap2's SoapFault also
            // keeps faultcode, faultactor and detail.
            fault = new SoapFault(body.hasProperty("faultstring") ? body.getProperty("faultstring").toString() : "SOAP Fault");
        } else {
            bodyIn = body;
        }
    }

    private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapObject o = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                String name = p.getName();
                o.addProperty(name, read(p));
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        return o.values.isEmpty() && text.length() > 0 ? new SoapPrimitive(text.toString()) : o;
    }
}
