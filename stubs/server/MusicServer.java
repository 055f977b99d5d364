/*
 * Stand-in for the app's server (Constants.BASE_URL + index.php): a JDK-only HTTP server that
 * answers the form posts of RetrofitInterface (field "case") from its data files.
 * Run from the repo root:  java stubs/server/MusicServer.java PORT
 * The app reaches it through the proxy properties (http.proxyHost/http.proxyPort), so requests
 * arrive in absolute form for www.music-server.example; contexts match on the URI's path.
 * Data, read from stubs/server/ (or the working directory when that folder is absent):
 *   songs.tsv, channels.tsv (columns named in their first line), settings.properties.
 * Song images are HOST/img/<video_id>_s.png;HOST/img/<video_id>_m.png and download urls
 * HOST/files/<video_id>.<format>; any GET of a .png answers a tiny generated PNG, other paths 404.
 * Requests, devices, searches and view counts live in memory only.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class MusicServer {

    static final String HOST = "http://www.music-server.example/app/videos/";
    static final int PAGE = 30;

    static class Song {
        int pkid;
        String videoId, type, name, channel, time;
        long views, likes;
        String[] formats;
    }

    static class Request {
        String name, url, description, deviceId, uploadedId = "";
        int status;
    }

    /**
     * Loaded once at start from the data files and never reloaded; after that only view counts
     * change, and that change is lost when the process ends.
     */
    static final List<Song> songs = new ArrayList<>();
    static final Map<String, String[]> channels = new LinkedHashMap<>(); // id -> {name, image}
    static final List<Request> requests = new ArrayList<>();
    static final Map<String, String> devices = new HashMap<>(); // device id -> app version
    static final Map<String, Object[]> searches = new HashMap<>(); // device id -> {type and text, next hit}
    static final Properties settings = new Properties();
    static byte[] png;

    public static void main(String[] args) throws Exception {
        Path dir = Files.isDirectory(Paths.get("stubs/server")) ? Paths.get("stubs/server") : Paths.get(".");
        for (String[] c : rows(dir.resolve("channels.tsv"))) channels.put(c[0], new String[]{c[1], c[2]});
        for (String[] c : rows(dir.resolve("songs.tsv"))) {
            Song s = new Song();
            s.pkid = Integer.parseInt(c[0]);
            s.videoId = c[1];
            s.type = c[2];
            s.name = c[3];
            s.channel = c[4];
            s.views = Long.parseLong(c[5]);
            s.likes = Long.parseLong(c[6]);
            s.time = c[7];
            s.formats = c[8].split(",");
            songs.add(s);
        }
        try (Reader r = Files.newBufferedReader(dir.resolve("settings.properties"))) {
            settings.load(r);
        }
        System.setProperty("java.awt.headless", "true");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();

        // Bound to the loopback address only, so nothing off this machine can reach it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/app/videos/index.php", MusicServer::api);
        // Every GET ending in .png gets the same 4x4 black image whatever the path, so all song
        // images look alike; the download urls from download_video fall through to 404 here unless
        // their format is png.
        server.createContext("/", ex -> {
            boolean image = ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().endsWith(".png");
            send(ex, image ? 200 : 404, "image/png", image ? png : new byte[0]);
        });
        server.start();
        System.out.println("MusicServer on 127.0.0.1:" + args[0] + ", " + songs.size() + " songs");
    }

    static List<String[]> rows(Path file) throws IOException {
        return Files.readAllLines(file, StandardCharsets.UTF_8).stream()
                .filter(l -> !l.isEmpty() && !l.startsWith("#"))
                .map(l -> l.split("\t", -1)).collect(Collectors.toList());
    }

    /**
     * Only the urlencoded body is read: method and query string are not looked at, and an empty
     * body or pairs with no name before '=' end in the default Invalid request reply.
     */
    static void api(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String json;
        synchronized (MusicServer.class) {
            json = answer(form);
        }
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    static String answer(Map<String, String> form) {
        String id = form.getOrDefault("id", "");
        Song byId = songs.stream().filter(s -> s.videoId.equals(id)).findFirst().orElse(null);
        switch (form.getOrDefault("case", "")) {
            case "get_videos":
                return reply(true, "Songs fetched successfully.", "data", songList(page(newest(s -> true), form)));
            case "get_videos_by_id":
                return byId == null ? reply(false, "Song not found.", "data", "[]")
                        : reply(true, "Data fetched successfully.", "data", songList(List.of(byId)));
            case "get_videos_by_type": {
                String type = form.getOrDefault("type", "");
                List<Song> list = type.equals("most_viewed") ? top(Comparator.comparingLong(s -> s.views), 0)
                        : type.equals("most_liked") ? top(Comparator.comparingLong(s -> s.likes), 0)
                        : newest(s -> s.type.equalsIgnoreCase(type));
                return reply(true, "Songs fetched successfully.", "data", songList(page(list, form)));
            }
            case "get_top_5_videos":
                return reply(true, "Top songs fetched successfully.",
                        "most_liked", songList(top(Comparator.comparingLong(s -> s.likes), 5)),
                        "most_viewed", songList(top(Comparator.comparingLong(s -> s.views), 5)),
                        "bollywood", songList(first5(newest(s -> s.type.equals("bollywood")))),
                        "hollywood", songList(first5(newest(s -> s.type.equals("hollywood")))),
                        "lollywood", songList(first5(newest(s -> s.type.equals("lollywood")))));
            case "get_channels":
                return reply(true, "Albums fetched successfully !!", "data", channelList(c -> true));
            case "get_videos_by_channel": {
                String channel = form.getOrDefault("owner_channel", "");
                int cursor = number(form.get("page"), -1);
                List<Song> list = newest(s -> s.channel.equals(channel) && (cursor == -1 || s.pkid < cursor));
                return reply(true, "Songs fetched successfully.", "data", songList(first(list, PAGE)));
            }
            case "search": {
                String text = form.getOrDefault("text", "").trim().toLowerCase(Locale.ROOT);
                if (!form.getOrDefault("type", "").equalsIgnoreCase("songs")) {
                    List<String> sent = nextHits(form, text, channels.keySet().stream()
                            .filter(c -> channels.get(c)[0].toLowerCase(Locale.ROOT).contains(text)).collect(Collectors.toList()));
                    return reply(true, "Channels data fetched successfully.", "channels", channelList(sent::contains));
                }
                StringJoiner hits = new StringJoiner(",", "[", "]");
                for (Song s : nextHits(form, text, newest(s -> s.name.toLowerCase(Locale.ROOT).contains(text))))
                    hits.add(object("video_id", quote(s.videoId), "name", quote(s.name), "images", quote(images(s)),
                            "owner_name", quote(channels.get(s.channel)[0])));
                return reply(true, "Songs search done.", "songs", hits.toString());
            }
            case "send_video_request": {
                String name = form.getOrDefault("name", "").trim();
                if (name.isEmpty()) return reply(false, "Please enter song title.");
                Request r = new Request();
                r.name = name;
                r.url = form.getOrDefault("url", "");
                r.description = form.getOrDefault("description", "");
                r.deviceId = form.getOrDefault("device_id", "");
                songs.stream().filter(s -> s.name.equalsIgnoreCase(name)).findFirst().ifPresent(s -> {
                    r.status = 1;
                    r.uploadedId = s.videoId;
                });
                // Nothing here uploads songs, so a request that matched no song keeps status 0 for
                // as long as the process runs.
                requests.add(0, r);
                return reply(true, r.status == 1 ? "This song is already uploaded. Tap it in your requests to listen."
                        : "Request sent. You'll be notified when your song is uploaded.");
            }
            case "get_my_requests": {
                StringJoiner list = new StringJoiner(",", "[", "]");
                for (Request r : requests)
                    if (r.deviceId.equals(form.getOrDefault("device_id", "")))
                        list.add(object("video_name", quote(r.name), "video_url", quote(r.url),
                                "video_description", quote(r.description), "status", String.valueOf(r.status),
                                "uploaded_video_id", quote(r.uploadedId)));
                return reply(true, "Requests fetched successfully.", "data", list.toString());
            }
            case "get_version": {
                String version = form.getOrDefault("name", "0");
                String latest = settings.getProperty("latest_version");
                int status = compare(version, latest) >= 0 ? 1
                        : compare(version, settings.getProperty("minimum_version")) >= 0 ? 0 : 2;
                String message = status == 1 ? "You are using the latest version."
                        : status == 0 ? "Version " + latest + " is available with new songs and fixes. Update now?"
                        : "This version is no longer supported. Please update to version " + latest + " to continue.";
                return reply(true, "Version fetched successfully", "data", "[" + object("status", String.valueOf(status),
                        "ads", settings.getProperty("ads", "0").trim(), "message", quote(message)) + "]");
            }
            case "upload_device_id": {
                String device = form.getOrDefault("device_id", "");
                devices.put(device, form.getOrDefault("version", ""));
                // Pro status comes only from the comma list pro_devices in settings.properties,
                // matched on device_id or unique_id; an empty value never matches.
                List<String> pro = Arrays.asList(settings.getProperty("pro_devices", "").split("\\s*,\\s*"));
                boolean isPro = (!device.isEmpty() && pro.contains(device))
                        || (!form.getOrDefault("unique_id", "").isEmpty() && pro.contains(form.get("unique_id")));
                return reply(true, "Device registered successfully.", "pro", String.valueOf(isPro));
            }
            case "update_view":
                if (byId == null) return reply(false, "Song not found.");
                byId.views++;
                return reply(true, "Views updated successfully.");
            case "download_video": {
                if (byId == null) return reply(false, "Song not found.", "data", "[]");
                StringJoiner list = new StringJoiner(",", "[", "]");
                for (String formatQuality : byId.formats) {
                    String[] parts = formatQuality.split(":");
                    list.add(object("format", quote(parts[0]), "quality", quote(parts[1]),
                            "url", quote(HOST + "files/" + byId.videoId + "." + parts[0])));
                }
                return reply(true, "Download links fetched successfully.", "data", list.toString());
            }
            default:
                return reply(false, "Invalid request.");
        }
    }

    /** Songs matching the filter, newest (highest 8d_pkid) first. */
    static List<Song> newest(Predicate<Song> filter) {
        return songs.stream().filter(filter).sorted(Comparator.comparingInt((Song s) -> s.pkid).reversed())
                .collect(Collectors.toList());
    }

    /** All songs by the given count, highest first; limit 0 keeps all. */
    static List<Song> top(Comparator<Song> by, int limit) {
        List<Song> list = songs.stream().sorted(by.reversed()).collect(Collectors.toList());
        return limit > 0 ? first(list, limit) : list;
    }

    static List<Song> first5(List<Song> list) {
        return first(list, 5);
    }

    static List<Song> first(List<Song> list, int n) {
        return list.subList(0, Math.min(n, list.size()));
    }

    /**
     * The next 30 hits of a search: the same search (text and type) again from the same device
     * goes on where its last answer stopped; once all were sent, one empty answer, then the first
     * hits again. Any other search starts from the first hit.
     */
    static <T> List<T> nextHits(Map<String, String> form, String text, List<T> all) {
        String key = form.getOrDefault("type", "").toLowerCase(Locale.ROOT) + "\t" + text;
        Object[] last = searches.get(form.getOrDefault("device_id", ""));
        int from = last != null && last[0].equals(key) ? (int) last[1] : 0;
        searches.put(form.getOrDefault("device_id", ""), new Object[]{key, from >= all.size() ? 0 : from + PAGE});
        return from >= all.size() ? List.of() : all.subList(from, Math.min(from + PAGE, all.size()));
    }

    /** Page N (from 1) of 30. */
    static List<Song> page(List<Song> list, Map<String, String> form) {
        int from = (Math.max(number(form.get("page"), 1), 1) - 1) * PAGE;
        return from >= list.size() ? List.of() : list.subList(from, Math.min(from + PAGE, list.size()));
    }

    static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Compares dotted versions numerically: 3.10 > 3.9, 3.3 == 3.3.0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? number(x[i].replaceAll("\\D.*", ""), 0) : 0,
                    i < y.length ? number(y[i].replaceAll("\\D.*", ""), 0) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    static String images(Song s) {
        return HOST + "img/" + s.videoId + "_s.png;" + HOST + "img/" + s.videoId + "_m.png";
    }

    static String songList(List<Song> list) {
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (Song s : list) {
            String[] c = channels.get(s.channel);
            out.add(object("8d_pkid", String.valueOf(s.pkid), "video_id", quote(s.videoId), "name", quote(s.name),
                    "images", quote(images(s)), "time", quote(s.time), "views", quote(String.valueOf(s.views)),
                    "likes", quote(String.valueOf(s.likes)), "owner_name", quote(c[0]), "owner_channel", quote(s.channel),
                    "owner_image", quote(c[1])));
        }
        return out.toString();
    }

    static String channelList(Predicate<String> filter) {
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (Map.Entry<String, String[]> c : channels.entrySet())
            if (filter.test(c.getKey()))
                out.add(object("owner_name", quote(c.getValue()[0]), "owner_channel", quote(c.getKey()),
                        "owner_image", quote(c.getValue()[1]),
                        "videos_count", String.valueOf(songs.stream().filter(s -> s.channel.equals(c.getKey())).count())));
        return out.toString();
    }

    /** {"success":..,"message":..} followed by the given key / raw JSON pairs. */
    static String reply(boolean success, String message, String... more) {
        String[] all = new String[more.length + 4];
        all[0] = "success";
        all[1] = String.valueOf(success);
        all[2] = "message";
        all[3] = quote(message);
        System.arraycopy(more, 0, all, 4, more.length);
        return object(all);
    }

    static String object(String... keyValues) {
        StringJoiner out = new StringJoiner(",", "{", "}");
        for (int i = 0; i < keyValues.length; i += 2) out.add(quote(keyValues[i]) + ":" + keyValues[i + 1]);
        return out.toString();
    }

    /** A JSON string literal. */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }
}
