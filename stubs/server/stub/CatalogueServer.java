// Stand-in for the app's catalogue server: a small local HTTP server that computes
// its list, search and track answers from stubs/server/catalogue.json (re-read per request).
package stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

public final class CatalogueServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;

    private CatalogueServer() {}

    public static synchronized void start() {
        if (server != null) return;
        try {
            // Binds to the loopback address only, at the port given by the stub.port property, so
            // only this machine can reach it, unlike a server the app reaches over the network.
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("stub.port")), 0);
            s.createContext("/", new HttpHandler() {
                public void handle(HttpExchange ex) throws IOException {
                    try { serve(ex); } finally { ex.close(); }
                }
            });
            s.setExecutor(null);
            s.start();
            server = s;
        } catch (BindException e) {
            // already running in this JVM (e.g. started from another class loader)
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) { server.stop(0); server = null; }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(
                Paths.get(System.getProperty("stub.data", "stubs/server/catalogue.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        if ("POST".equals(method)) {
            Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            JsonObject answer = "/".equals(path) ? list(data, form, base) : playlist(data, path.substring(1), form, base);
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            JsonObject out = new JsonObject();
            out.addProperty("data", Base64.getEncoder().encodeToString(GSON.toJson(answer).getBytes(StandardCharsets.UTF_8)));
            send(ex, 200, "application/json", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(method) && "/search".equals(path)) {
            String q = parseForm(ex.getRequestURI().getRawQuery()).get("q");
            q = q == null ? "" : q.toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("tracks")) {
                JsonObject t = e.getAsJsonObject();
                if (q.isEmpty() || !(lower(t, "title").contains(q) || lower(t, "artist").contains(q))) continue;
                JsonObject r = new JsonObject();
                r.add("id", t.get("id"));
                r.add("title", t.get("title"));
                r.add("artist", t.get("artist"));
                r.addProperty("downloadable", t.get("downloadable").getAsBoolean());
                r.add("playback_count", t.get("playback_count"));
                r.add("likes_count", t.get("favoritings_count"));
                found.add(r);
            }
            JsonObject out = new JsonObject();
            out.add("collection", found);
            send(ex, 200, "application/json", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(method) && path.startsWith("/track/") && path.endsWith(".wav")) {
            String id = path.substring("/track/".length(), path.length() - ".wav".length());
            JsonArray tracks = data.getAsJsonArray("tracks");
            for (int i = 0; i < tracks.size(); i++) {
                JsonObject t = tracks.get(i).getAsJsonObject();
                if (id.equals(t.get("id").getAsString())) {
                    // In place of a recorded track, each track answers with a generated tone
                    // pitched by its index in the tracks array: the first at 220 Hz, the second at
                    // 330 Hz, and so on.
                    send(ex, 200, "audio/wav", wav(t.get("seconds").getAsDouble(), 220 + 110 * i));
                    return;
                }
            }
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(404, -1);
        }
    }

    private static JsonObject list(JsonObject data, Map<String, String> form, String base) {
        int page = Math.max(1, intOr(form.get("page"), 1)), limit = Math.max(1, intOr(form.get("limit"), 10));
        List<JsonObject> lists = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("playlists")) lists.add(e.getAsJsonObject());
        if ("hot".equals(form.get("short"))) {
            Collections.sort(lists, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(b.get("playback_count").getAsLong(), a.get("playback_count").getAsLong());
                }
            });
        }
        String status = System.getProperty("stub.status");
        JsonObject out = new JsonObject();
        out.addProperty("service_status", status != null ? Integer.parseInt(status) : data.get("service_status").getAsInt());
        out.add("default_icon", data.get("default_icon"));
        out.addProperty("url_search", base + "/search?q=");
        out.addProperty("search_next", "");
        out.addProperty("url_search_play", base + "/track/{TRACK_ID}.wav");
        out.addProperty("total_page", (lists.size() + limit - 1) / limit);
        out.addProperty("current_page", page);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(lists.size(), page * limit); i++) {
            items.add(pick(lists.get(i), "name", "thumb", "play_list_id", "get_data", "playback_count", "is_download"));
        }
        out.add("list_items", items);
        if (page == 1) {
            JsonArray top = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("tracks")) top.add(trackItem(e.getAsJsonObject()));
            JsonObject topPlay = new JsonObject();
            topPlay.addProperty("view_now", base + "/track/{VIEWID}.wav");
            topPlay.add("list_items_top", top);
            out.add("top_play", topPlay);
        }
        return out;
    }

    /** The tracks of the playlist whose get_data is the path, in its order and paged; null if none has it. */
    private static JsonObject playlist(JsonObject data, String path, Map<String, String> form, String base) {
        int page = Math.max(1, intOr(form.get("page"), 1)), limit = Math.max(1, intOr(form.get("limit"), 10));
        for (JsonElement e : data.getAsJsonArray("playlists")) {
            if (!path.equals(e.getAsJsonObject().get("get_data").getAsString())) continue;
            JsonArray ids = e.getAsJsonObject().getAsJsonArray("tracks"), items = new JsonArray();
            for (int i = (page - 1) * limit; i < Math.min(ids.size(), page * limit); i++) {
                for (JsonElement t : data.getAsJsonArray("tracks")) {
                    if (ids.get(i).getAsString().equals(t.getAsJsonObject().get("id").getAsString())) items.add(trackItem(t.getAsJsonObject()));
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("view_now", base + "/track/{VIEWID}.wav");
            out.addProperty("total_page", (ids.size() + limit - 1) / limit);
            out.addProperty("current_page", page);
            out.add("list_items", items);
            return out;
        }
        return null;
    }

    private static JsonObject trackItem(JsonObject t) {
        JsonObject r = pick(t, "title", "artist", "thumb");
        r.add("view_id", t.get("id"));
        r.add("playback_count", t.get("playback_count"));
        r.add("favoritings_count", t.get("favoritings_count"));
        r.add("item_id", t.get("item_id"));
        r.addProperty("is_download", t.get("downloadable").getAsBoolean() ? 1 : 0);
        return r;
    }

    /**
     * Builds a standard 44-byte RIFF/WAVE header for 16-bit mono PCM at 8000 samples a second,
     * followed by a sine wave of the given length. For example, 2.5 seconds gives 20000 samples
     * and a 40044-byte file.
     */
    private static byte[] wav(double seconds, double freq) {
        int rate = 8000, n = (int) (rate * seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000));
        return b.array();
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.add(k, src.get(k));
        return r;
    }

    private static String lower(JsonObject t, String key) {
        return t.get(key).getAsString().toLowerCase(Locale.ROOT);
    }

    private static int intOr(String s, int dflt) {
        try { return s == null ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
