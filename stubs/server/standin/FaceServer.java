// Plain stand-in for the Face++ v2 service (face matching can't be had here). detect takes the
// mean colour of the uploaded image as its "face"; the faceset "starlib" is the placeholder
// images in stubs/server/starlib, each named after a star, and search ranks them by how close
// their mean colour is.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceServer extends StandInServer {
    private static final File STARLIB = new File(DIR, "starlib");
    private final Map<String, double[]> faces = new ConcurrentHashMap<String, double[]>();
    private final AtomicInteger nextFace = new AtomicInteger();

    public FaceServer(int port) throws IOException {
        super(port);
        for (File star : STARLIB.listFiles()) {
            faces.put("star-" + star.getName().replace(".png", ""), meanColour(Files.readAllBytes(star.toPath())));
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/starlib/") && "GET".equals(exchange.getRequestMethod())) {
            File star = new File(STARLIB, path.substring("/starlib/".length()));
            if (star.getParentFile().equals(STARLIB) && star.isFile()) {
                send(exchange, 200, Files.readAllBytes(star.toPath()), "image/png");
            } else {
                error(exchange, 404, "NOT_FOUND");
            }
            return;
        }
        // The form's api_key and api_secret are never read, so any keys pass, where Face++ rejects
        // a request without valid ones.
        Map<String, String> form = new HashMap<String, String>();
        byte[] img = parseForm(exchange, form);
        JSONObject answer = new JSONObject();
        if (path.equals("/detection/detect")) {
            double[] colour = img == null ? null : meanColour(img);
            JSONArray found = new JSONArray();
            if (colour != null) {
                String faceId = "face-" + nextFace.incrementAndGet();
                faces.put(faceId, colour);
                // Each face carries only its face_id, where Face++ also gives the face's position
                // and attributes and the image's id and size.
                found.put(new JSONObject().put("face_id", faceId));
            }
            answer.put("face", found);
        } else if (path.equals("/train/search") && "starlib".equals(form.get("faceset_name"))) {
            // Nothing is trained and the session id is only a counter value, where Face++ trains
            // the faceset and lets that id be polled for the result.
            answer.put("session_id", "session-" + nextFace.incrementAndGet());
        } else if (path.equals("/recognition/search") && "starlib".equals(form.get("faceset_name"))
                && faces.containsKey(String.valueOf(form.get("key_face_id")))) {
            double[] key = faces.get(form.get("key_face_id"));
            List<JSONObject> candidates = new ArrayList<JSONObject>();
            for (Map.Entry<String, double[]> star : faces.entrySet()) {
                if (star.getKey().startsWith("star-")) {
                    double[] c = star.getValue();
                    double distance = Math.sqrt(Math.pow(key[0] - c[0], 2) + Math.pow(key[1] - c[1], 2) + Math.pow(key[2] - c[2], 2));
                    candidates.add(new JSONObject().put("face_id", star.getKey()).put("tag", tag(star.getKey()))
                            .put("similarity", Math.round(10000 * (1 - distance / (255 * Math.sqrt(3)))) / 100.0));
                }
            }
            candidates.sort((a, b) -> Double.compare(b.optDouble("similarity"), a.optDouble("similarity")));
            // Every star is returned, best first, and the count field is ignored, where Face++
            // returns at most count candidates, 3 by default.
            answer.put("candidate", new JSONArray(candidates));
        } else if (path.equals("/info/get_face") && String.valueOf(form.get("face_id")).startsWith("star-")
                && faces.containsKey(form.get("face_id"))) {
            String faceId = form.get("face_id");
            // Only face_id, tag and a link to the star's image are given, where Face++ also gives
            // the face's position and attributes.
            answer.put("face_info", new JSONArray().put(new JSONObject().put("face_id", faceId).put("tag", tag(faceId))
                    .put("url", url() + "/starlib/" + tag(faceId) + ".png")));
        } else {
            error(exchange, 400, "INVALID_ARGUMENTS");
            return;
        }
        send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json");
    }

    private static String tag(String starFaceId) {
        return starFaceId.substring("star-".length());
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, ("{\"error\":\"" + message + "\",\"error_code\":" + status + "}").getBytes("UTF-8"), "application/json");
    }

    /** The mean red, green and blue of an image, or null when it doesn't decode. */
    private static double[] meanColour(byte[] data) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            return null;
        }
        double[] sum = new double[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                sum[0] += (rgb >> 16) & 0xff;
                sum[1] += (rgb >> 8) & 0xff;
                sum[2] += rgb & 0xff;
            }
        }
        int pixels = image.getWidth() * image.getHeight();
        return new double[]{sum[0] / pixels, sum[1] / pixels, sum[2] / pixels};
    }

    /** Puts a multipart form's text fields into form and returns its "img" file, or null. */
    private static byte[] parseForm(HttpExchange exchange, Map<String, String> form) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        // ISO-8859-1 keeps every byte as one char, so the image bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        byte[] img = null;
        for (String part : body.split("--" + type.substring(at + "boundary=".length()))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headEnd + 4, part.lastIndexOf("\r\n"));
            if (name.equals("img")) {
                img = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return img;
    }
}
