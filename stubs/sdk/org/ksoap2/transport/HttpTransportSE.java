// Stand-in for the ksoap2 library (not served by Maven Central): SOAP 1.2 over HTTP. call() POSTs
// the envelope and reads the answer; an HTTP error or a SOAP fault throws.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        byte[] request = envelope.write().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        OutputStream out = conn.getOutputStream();
        out.write(request);
        out.close();
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        byte[] answer = in == null ? new byte[0] : in.readAllBytes();
        conn.disconnect();
        Element result = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(answer)).getDocumentElement();
            result = firstChild(firstChild(root, "Body"), null);
        } catch (Exception e) {
            // Not a SOAP answer: the HTTP status below tells what went wrong.
        }
        // A fault throws an IOException carrying only the fault's text, where ksoap2 throws a
        // SoapFault12 that holds the fault's parts.
        if (result != null && "Fault".equals(result.getLocalName()) && SoapEnvelope.ENV12.equals(result.getNamespaceURI())) {
            throw new IOException("SOAP fault: " + result.getTextContent().trim());
        }
        if (status != 200 || result == null) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        Element value = firstChild(result, null);
        // The response is the result element's first child as a plain String, or null when there
        // is no child element, where ksoap2 gives a SoapPrimitive or SoapObject.
        envelope.response = value == null ? null : value.getTextContent();
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }
}
