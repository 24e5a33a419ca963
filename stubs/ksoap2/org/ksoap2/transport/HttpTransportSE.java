// Stand-in for ksoap2-android, written for this app: POSTs the envelope over HTTP and reads the answer.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] body = envelope.write().getBytes("UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // A null soapAction is sent as given here, while ksoap2 replaces it with an empty
            // quoted string before setting the header.
            c.setRequestProperty("SOAPAction", soapAction);
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            int status = c.getResponseCode();
            if (status != 200 && status != 500) throw new IOException("HTTP " + status);
            try (InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream()) {
                envelope.parse(in);
            }
        } finally {
            c.disconnect();
        }
    }
}
