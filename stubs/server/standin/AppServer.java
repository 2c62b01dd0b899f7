// Stand-in for the app's own SOAP server (not available): answers CheckAppUpdate_B and
// GetShareContent_B in SOAP 1.2 from the data file stubs/server/app-server.json, and serves the
// APK it names under /download/.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Rereads app-server.json on each request, so edits apply without a restart. A GET for /download/
 * plus the named APK returns its bytes; any other request is parsed as a SOAP envelope, and the
 * first element in its Body picks the method. CheckAppUpdate_B reports Result true only when the
 * file's version is numerically newer than localVersion; GetShareContent_B returns the share
 * object; anything else, including an unparsable body, gets a 400 fault.
 */
public class AppServer extends StandInServer {
    public AppServer(int port) throws IOException {
        super(port);
    }

    /** The SOAP endpoint, for the app's setting "yanzhi.server". */
    public String endpoint() {
        return url() + "/Service.asmx";
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "app-server.json").toPath()), "UTF-8"));
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.equals("/download/" + data.getString("apk"))) {
            send(exchange, 200, Files.readAllBytes(new File(DIR, data.getString("apk")).toPath()), "application/vnd.android.package-archive");
            return;
        }
        Element method;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
            method = child(child(envelope, "Body"), null);
        } catch (Exception e) {
            method = null;
        }
        String name = method == null ? "" : method.getLocalName();
        JSONObject answer;
        if (name.equals("CheckAppUpdate_B")) {
            String localVersion = child(method, "localVersion").getTextContent();
            answer = new JSONObject()
                    .put("Result", compareVersions(data.getString("version"), localVersion) > 0)
                    .put("url", url() + "/download/" + data.getString("apk"))
                    .put("fileName", data.getString("apk"))
                    .put("memo", data.getString("memo"))
                    .put("verName", data.getString("verName"));
        } else if (name.equals("GetShareContent_B")) {
            answer = data.getJSONObject("share");
        } else {
            send(exchange, 400, envelope("<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code>"
                    + "<soap:Reason><soap:Text xml:lang=\"en\">Unknown method " + escape(name) + "</soap:Text></soap:Reason></soap:Fault>"),
                    "application/soap+xml; charset=utf-8");
            return;
        }
        String ns = method.getNamespaceURI();
        send(exchange, 200, envelope("<" + name + "Response xmlns=\"" + ns + "\"><" + name + "Result>"
                + escape(answer.toString()) + "</" + name + "Result></" + name + "Response>"), "application/soap+xml; charset=utf-8");
    }

    /** Compares dotted versions part by part as numbers: 1.10 is newer than 1.9. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static byte[] envelope(String body) throws IOException {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element child(Element parent, String localName) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }
}
