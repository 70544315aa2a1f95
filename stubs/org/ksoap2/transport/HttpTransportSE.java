// Stand-in for ksoap2 (not served by any registry here): the members the app calls, written from its callers.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

// Posts a SOAP 1.1 envelope over HTTP and reads the method's result
public class HttpTransportSE {
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;
    private final int timeout;
    /**
     * Never read in this stub; in ksoap2 a true debug makes call keep the request and response
     * text for inspection.
     */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    // throws on an HTTP error, a SOAP fault or an answer without the method's result
    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        SoapObject rpc = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(SOAP).append("\"><soap:Body><").append(rpc.name).append(" xmlns=\"")
                .append(escape(rpc.namespace)).append("\">");
        for (Map.Entry<String, Object> p : rpc.properties.entrySet()) {
            xml.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getKey()).append('>');
        }
        xml.append("</").append(rpc.name).append("></soap:Body></soap:Envelope>");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            OutputStream out = conn.getOutputStream();
            out.write(xml.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            InputStream in = conn.getInputStream();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document answer = factory.newDocumentBuilder().parse(in);
            in.close();
            if (answer.getElementsByTagNameNS(SOAP, "Fault").getLength() > 0) {
                throw new IOException("SOAP fault from " + url);
            }
            NodeList result = answer.getElementsByTagNameNS("*", rpc.name + "Result");
            if (result.getLength() == 0) {
                throw new IOException("no " + rpc.name + "Result from " + url);
            }
            // Only the text of the first element named <method>Result is kept, as a String; ksoap2
            // instead parses the body into objects, so getResponse there gives a parsed value.
            envelope.bodyIn = result.item(0).getTextContent();
        } finally {
            conn.disconnect();
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
