// Stand-in for the app's API server (its host is not reachable here): a small working server on
// 127.0.0.1, built on OkHttp's MockWebServer, that computes the answers of common/init,
// check-version and common/upload and serves the files it holds. One server per JVM, started on
// demand; start() puts its base URL in the system property "dning.base_url", which Config reads.
package com.cyvadex.dning.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class ApiServer {

    /** An ad the start request hands out. */
    public static final class Ad {
        final String id;
        final String imgUrl;
        final String jumpUrl;

        public Ad(String id, String imgUrl, String jumpUrl) {
            this.id = id;
            this.imgUrl = imgUrl;
            this.jumpUrl = jumpUrl;
        }
    }

    public static final String BASE_URL_PROPERTY = "dning.base_url";

    private static final Pattern PART_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    // Kept so that the level set on it stays: MockWebServer logs every request at INFO.
    private static final Logger serverLog = Logger.getLogger(MockWebServer.class.getName());

    private static MockWebServer server;
    private static String baseUrl;

    private static final List<Ad> ads = new ArrayList<>();
    /** {version_no, content, download url}, or null */
    private static String[] newestVersion;
    private static String[] forceVersion;
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, String> devices = new HashMap<>();
    private static int deviceCount;
    private static int uploadCount;

    private ApiServer() {
    }

    /** Starts the server if it isn't running yet; returns its base URL "http://127.0.0.1:PORT/". */
    public static synchronized String start() {
        if (server == null) {
            serverLog.setLevel(Level.WARNING);
            MockWebServer s = new MockWebServer();
            s.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return answer(request);
                }
            });
            try {
                s.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server = s;
            baseUrl = "http://127.0.0.1:" + s.getPort() + "/";
        }
        System.setProperty(BASE_URL_PROPERTY, baseUrl);
        return baseUrl;
    }

    /** The ads common/init answers with, in this order (none: an empty list). */
    public static synchronized void setAds(Ad... list) {
        ads.clear();
        ads.addAll(Arrays.asList(list));
    }

    /**
     * The newest version answered (version.newest: version_no, content, down_content[0].url);
     * a null versionNo: no newest version; a null downUrl: an empty down_content.
     */
    public static synchronized void setNewestVersion(String versionNo, String content, String downUrl) {
        newestVersion = versionNo == null ? null : new String[]{versionNo, content, downUrl};
    }

    /** The force version answered (version.force), as setNewestVersion. */
    public static synchronized void setForceVersion(String versionNo, String content, String downUrl) {
        forceVersion = versionNo == null ? null : new String[]{versionNo, content, downUrl};
    }

    /** Holds a file to serve at files/name (starting the server if needed); returns its URL. */
    public static synchronized String put(String name, byte[] bytes) {
        files.put(name, bytes);
        return start() + "files/" + name;
    }

    /** Forgets the ads, the versions, the files and the devices (new ids are never reused). */
    public static synchronized void reset() {
        ads.clear();
        newestVersion = null;
        forceVersion = null;
        files.clear();
        devices.clear();
    }

    private static synchronized MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String method = request.getMethod();
        if ("GET".equals(method) && "/common/init".equals(path)) {
            return init(request);
        }
        if ("GET".equals(method) && "/check-version".equals(path)) {
            JsonObject data = new JsonObject();
            data.add("version", version());
            return envelope(200, data, "ok");
        }
        if ("POST".equals(method) && "/common/upload".equals(path)) {
            return upload(request);
        }
        if ("GET".equals(method) && path.startsWith("/files/")) {
            byte[] bytes = files.get(request.getRequestUrl().pathSegments().get(1));
            if (bytes != null) {
                return new MockResponse()
                        .setHeader("Content-Type", contentType(path))
                        .setBody(new Buffer().write(bytes));
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    // A device is told apart by the User-Agent it sends; each new one gets the next id.
    private static MockResponse init(RecordedRequest request) {
        String client = String.valueOf(request.getHeader("User-Agent"));
        String device = devices.get(client);
        if (device == null) {
            device = "dev-" + (++deviceCount);
            devices.put(client, device);
        }
        JsonArray adList = new JsonArray();
        for (Ad ad : ads) {
            JsonObject item = new JsonObject();
            item.addProperty("id", ad.id);
            item.addProperty("img_url", ad.imgUrl);
            item.addProperty("jump_url", ad.jumpUrl);
            adList.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("device", device);
        data.add("ads", adList);
        data.add("version", version());
        return envelope(200, data, "ok");
    }

    private static JsonElement version() {
        if (newestVersion == null && forceVersion == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject version = new JsonObject();
        version.add("newest", versionInfo(newestVersion));
        version.add("force", versionInfo(forceVersion));
        return version;
    }

    private static JsonElement versionInfo(String[] info) {
        if (info == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject json = new JsonObject();
        json.addProperty("version_no", info[0]);
        json.addProperty("content", info[1]);
        JsonArray down = new JsonArray();
        if (info[2] != null) {
            JsonObject item = new JsonObject();
            item.addProperty("url", info[2]);
            down.add(item);
        }
        json.add("down_content", down);
        return json;
    }

    // Stores the "img" part under a name of its own and answers the URL it is served at.
    private static MockResponse upload(RecordedRequest request) {
        String type = String.valueOf(request.getHeader("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at >= 0) {
            String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
            byte[] body = request.getBody().readByteArray();
            for (Object[] part : parseMultipart(body, boundary)) {
                String disposition = (String) part[0];
                Matcher name = PART_NAME.matcher(disposition);
                if (!name.find() || !"img".equals(name.group(1))) {
                    continue;
                }
                String ext = "";
                Matcher filename = PART_FILENAME.matcher(disposition);
                if (filename.find() && filename.group(1).lastIndexOf('.') >= 0) {
                    String fileExt = filename.group(1).substring(filename.group(1).lastIndexOf('.'));
                    ext = fileExt.matches("\\.[A-Za-z0-9]+") ? fileExt : "";
                }
                String stored = "upload-" + (++uploadCount) + ext;
                files.put(stored, (byte[]) part[1]);
                JsonObject inner = new JsonObject();
                inner.addProperty("imgurl", baseUrl + "files/" + stored);
                JsonObject data = new JsonObject();
                data.add("data", inner);
                return envelope(200, data, "ok");
            }
        }
        return envelope(400, JsonNull.INSTANCE, "no img part");
    }

    // Each part as {Content-Disposition header value (or ""), body bytes}.
    private static List<Object[]> parseMultipart(byte[] body, String boundary) {
        List<Object[]> parts = new ArrayList<>();
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return parts;
        }
        pos += first.length;
        // After a delimiter: "--" closes the body, CRLF opens a part.
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            pos += 2;
            int end = indexOf(body, next, pos);
            if (end < 0) {
                break;
            }
            int headersEnd = indexOf(body, headerEnd, pos);
            if (headersEnd >= 0 && headersEnd <= end) {
                String disposition = "";
                String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
                for (String line : headers.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                        disposition = line.substring(colon + 1).trim();
                    }
                }
                parts.add(new Object[]{disposition, Arrays.copyOfRange(body, headersEnd + headerEnd.length, end)});
            }
            pos = end + next.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String contentType(String path) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    // The app's envelope (network.Response): code, data, ServerTime (now, in seconds), success,
    // message.
    private static MockResponse envelope(int code, JsonElement data, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.add("data", data);
        body.addProperty("ServerTime", System.currentTimeMillis() / 1000);
        body.addProperty("success", code == 200);
        body.addProperty("message", message);
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
