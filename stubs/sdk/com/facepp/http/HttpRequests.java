// Stand-in for the Face++ SDK (not served): posts each call as a multipart form to the Face++ v2
// endpoint under the base address in the system property "facepp.server" and returns the JSON
// answer. An HTTP error throws.
package com.facepp.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequests {
    private static final String BOUNDARY = "----facepp-form-boundary";
    private final String apiKey;
    private final String apiSecret;

    /**
     * isCN and isDebug are ignored in this stub, and the address always comes from the
     * facepp.server property. The Face++ SDK instead uses isCN to choose between its China and
     * international servers.
     */
    public HttpRequests(String apiKey, String apiSecret, boolean isCN, boolean isDebug) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    public JSONObject detectionDetect(PostParameters params) throws Exception {
        return request("/detection/detect", params);
    }

    public JSONObject trainSearch(PostParameters params) throws Exception {
        return request("/train/search", params);
    }

    public JSONObject recognitionSearch(PostParameters params) throws Exception {
        return request("/recognition/search", params);
    }

    public JSONObject infoGetFace(PostParameters params) throws Exception {
        return request("/info/get_face", params);
    }

    private JSONObject request(String path, PostParameters params) throws Exception {
        String base = System.getProperty("facepp.server");
        if (base == null) {
            throw new IOException("facepp.server is not set");
        }
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        field(form, "api_key", apiKey);
        field(form, "api_secret", apiSecret);
        for (Map.Entry<String, String> attribute : params.attributes.entrySet()) {
            field(form, attribute.getKey(), attribute.getValue());
        }
        if (params.img != null) {
            form.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"img\"; filename=\"img.jpg\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            form.write(params.img);
            form.write("\r\n".getBytes("UTF-8"));
        }
        form.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        conn.getOutputStream().write(form.toByteArray());
        conn.getOutputStream().close();
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
        conn.disconnect();
        if (status != 200) {
            throw new IOException("Face++ " + path + " failed, HTTP status " + status + ": " + body);
        }
        return new JSONObject(body);
    }

    private static void field(ByteArrayOutputStream form, String name, String value) throws IOException {
        form.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n")
                .getBytes("UTF-8"));
    }
}
