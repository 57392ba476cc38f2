/*
 * Stand-in for the IPTV provider's panel, for tests and the start command. It answers the
 * app-info and MOTD documents, player_api.php, xmltv.php, the stream paths, images and the movie
 * genre file from the plain-text files in its data folder, read afresh on every request, and
 * checks the account on every call. It listens on the loopback address only.
 */
package stubs.provider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ProviderServer {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGMwSJgARwzEcQDOQxIBteeicgAAAABJRU5ErkJggg==");
    private static final DateTimeFormatter XMLTV_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z");
    private static final DateTimeFormatter TABLE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String NO_AUTH = "{\"user_info\":{\"auth\":0}}";
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private volatile File dataDir;

    /** JSON text written as it is, not quoted. */
    private record J(String s) {
        public String toString() {
            return s;
        }
    }

    private record Reply(int code, String type, byte[] body) {
        Reply(int code, String type, String body) {
            this(code, type, body.getBytes(UTF_8));
        }
    }

    private ProviderServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ProviderServer start(int port, File dataDir) throws IOException {
        return new ProviderServer(port, dataDir);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public void setDataDir(File dir) {
        dataDir = dir;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 1 ? args[1] : "stubs/provider/data");
        ProviderServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, dir);
        System.out.println("Provider stand-in listening on http://localhost:" + server.getPort() + "/, data in " + dir);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (Exception e) {
            r = new Reply(500, "text/plain", "error: " + e);
        }
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, head || r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(head ? new byte[0] : r.body);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "localhost" : host.replaceAll(":\\d+$", "");
        String[] seg = path.substring(1).split("/");
        Reply notFound = new Reply(404, "text/plain", "not found");
        return switch (seg[0]) {
            case "home.php" -> "appinfo".equals(q.get("action")) ? new Reply(200, JSON, appInfo()) : notFound;
            case "motd.php" -> new Reply(200, JSON, obj(kv("motd.txt")).s);
            case "player_api.php" -> new Reply(200, JSON, playerApi(q, host));
            case "xmltv.php" -> usable(account(q.get("username"), q.get("password")))
                    ? new Reply(200, "application/xml; charset=utf-8", xmltv(host)) : new Reply(200, JSON, NO_AUTH);
            case "live", "movie", "series", "timeshift" -> stream(seg);
            case "mp4" -> seg.length == 2 && seg[1].endsWith(".mp4") && new File(dataDir, seg[1]).isFile()
                    ? new Reply(200, "video/mp4", file(seg[1])) : notFound;
            // Any name under /images gets the same embedded image, whichever channel, movie,
            // series or episode it names.
            case "images" -> new Reply(200, "image/png", PNG);
            default -> path.equals("/dev/title.basics.movies.tsv.gz")
                    ? new Reply(200, "application/gzip", gzip(file("title.basics.tsv"))) : notFound;
        };
    }

    private String playerApi(Map<String, String> q, String host) {
        String[] acc = account(q.get("username"), q.get("password"));
        String action = q.getOrDefault("action", "");
        if (action.isEmpty()) {
            return acc == null ? NO_AUTH : userInfo(acc, host);
        } else if (!usable(acc)) {
            return NO_AUTH;
        }
        String img = "http://" + host + ":" + getPort() + "/images/";
        String cat = q.getOrDefault("category_id", "").isEmpty() ? null : q.get("category_id");
        return switch (action) {
            case "get_live_categories" -> categories("live_categories.tsv");
            case "get_vod_categories" -> categories("vod_categories.tsv");
            case "get_series_categories" -> categories("series_categories.tsv");
            case "get_live_streams" -> liveStreams(img, cat);
            case "get_vod_streams" -> vodStreams(img, cat);
            case "get_vod_info" -> vodInfo(img, String.valueOf(q.get("vod_id")));
            case "get_series" -> arr(rows("series.tsv", 2, cat).stream().map(r -> seriesHeader(img, r)).toList());
            case "get_series_info" -> seriesInfo(img, String.valueOf(q.get("series_id")));
            case "get_simple_data_table" -> dataTable(String.valueOf(q.get("stream_id")));
            default -> "[]";
        };
    }

    private String userInfo(String[] a, String host) {
        J user = obj("username", a[0], "password", a[1], "message", "", "auth", a[6], "status", a[2],
                "exp_date", String.valueOf(expiry(a)), "is_trial", "0", "active_cons", a[4],
                "created_at", ago("400"), "max_connections", a[5]);
        J server = obj("url", host, "port", String.valueOf(getPort()), "https_port", String.valueOf(getPort() + 1),
                "server_protocol", "http", "rtmp_port", String.valueOf(getPort() + 2),
                "timestamp_now", now(), "timezone", TimeZone.getDefault().getID());
        return obj("user_info", user, "server_info", server).s;
    }

    /** A stream path: /movie, /series or /live + /user/password/id.ext, /timeshift + /user/password/minutes/start/id.ext. */
    private Reply stream(String[] seg) throws IOException {
        String[] acc = seg.length >= 4 ? account(seg[1], seg[2]) : null;
        if (!usable(acc) || Integer.parseInt(acc[4]) >= Integer.parseInt(acc[5])) {
            return new Reply(401, "text/plain", "unauthorised");
        }
        String name = seg[seg.length - 1];
        String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        boolean vod = seg[0].equals("movie") || seg[0].equals("series");
        boolean listed = switch (seg[0]) {
            case "movie" -> seg.length == 4 && name.equals(id + ".mp4") && !rows("movies.tsv", 0, id).isEmpty();
            case "series" -> seg.length == 4 && name.equals(id + ".mp4") && !rows("episodes.tsv", 0, id).isEmpty();
            case "live" -> seg.length == 4 && !rows("live_streams.tsv", 0, id).isEmpty();
            default -> seg.length == 6 && rows("live_streams.tsv", 0, id).stream().anyMatch(r -> r[4].equals("1"));
        };
        // Every listed movie, episode, live or timeshift stream is answered with the same
        // stream.mp4 file; only the content type differs (video/mp4 for movies and series,
        // video/mp2t otherwise).
        return listed ? new Reply(200, vod ? "video/mp4" : "video/mp2t", file("stream.mp4"))
                : new Reply(404, "text/plain", "not found");
    }

    private String appInfo() {
        Map<String, Object> m = new LinkedHashMap<>();
        kv("appinfo.txt").forEach((k, v) -> m.put(k, k.matches("domain\\d+show\\w+") ? new J(v) : v));
        return obj(m).s;
    }

    private String categories(String name) {
        return arr(rows(name, 0, null).stream()
                .map(r -> obj("category_id", r[0], "category_name", r[1], "parent_id", new J(r[2]))).toList());
    }

    private String liveStreams(String img, String cat) {
        return arr(rows("live_streams.tsv", 3, cat).stream().map(r -> obj("name", r[1], "stream_type", "live",
                "stream_id", r[0], "stream_icon", img + "channel" + r[0] + ".png", "epg_channel_id", r[2],
                "added", ago(r[6]), "category_id", r[3], "custom_sid", "", "tv_archive", r[4],
                "direct_source", "", "tv_archive_duration", r[5])).toList());
    }

    private String vodStreams(String img, String cat) {
        return arr(rows("movies.tsv", 2, cat).stream().map(r -> obj("name", r[1], "stream_type", "movie",
                "stream_id", r[0], "stream_icon", img + "movie" + r[0] + ".png", "rating", r[3], "added", ago(r[4]),
                "category_id", r[2], "container_extension", "mp4", "custom_sid", "", "direct_source", "")).toList());
    }

    private String vodInfo(String img, String id) {
        for (String[] r : rows("movies.tsv", 0, id)) {
            String image = img + "movie" + r[0] + ".png";
            J info = obj("name", r[1], "movie_image", image, "backdrop_path", image, "releasedate", r[5],
                    "duration", r[6], "age", r[7], "mpaa_rating", r[7], "director", r[8], "cast", r[9],
                    "genre", r[10], "Genre", r[10], "youtube_trailer", r[11], "plot", r[12], "description", r[12],
                    "rating", r[3]);
            J data = obj("stream_id", r[0], "name", r[1], "added", ago(r[4]), "category_id", r[2],
                    "container_extension", "mp4", "custom_sid", "", "direct_source", "");
            return obj("info", info, "movie_data", data).s;
        }
        return "{\"info\":[],\"movie_data\":[]}";
    }

    private J seriesHeader(String img, String[] r) {
        String image = img + "series" + r[0] + ".png";
        return obj("name", r[1], "series_id", r[0], "cover", image, "plot", r[9], "cast", r[7], "director", r[6],
                "genre", r[3], "releaseDate", r[4], "rating", r[5], "backdrop_path", image, "youtube_trailer", r[8],
                "category_id", r[2]);
    }

    private String seriesInfo(String img, String id) {
        for (String[] s : rows("series.tsv", 0, id)) {
            Map<String, List<Object>> episodes = new LinkedHashMap<>();
            Map<String, String> airDates = new HashMap<>();
            for (String[] e : rows("episodes.tsv", 1, s[0])) {
                airDates.putIfAbsent(e[2], e[5]);
                J info = obj("movie_image", img + "episode" + e[0] + ".png", "releaseDate", e[5], "plot", e[7],
                        "duration", e[6]);
                episodes.computeIfAbsent(e[2], k -> new ArrayList<>()).add(obj("id", e[0], "episode_num", e[3],
                        "title", e[4], "container_extension", "mp4", "info", info, "season", e[2],
                        "custom_sid", "", "direct_source", ""));
            }
            List<Object> seasons = new ArrayList<>();
            Map<String, Object> byNumber = new LinkedHashMap<>();
            episodes.forEach((n, list) -> {
                seasons.add(obj("name", "Season " + n, "air_date", airDates.get(n), "episode_count",
                        String.valueOf(list.size()), "season_number", n, "cover", img + "series" + s[0] + ".png",
                        "id", s[0] + "0" + n));
                byNumber.put(n, new J(arr(list)));
            });
            return obj("seasons", new J(arr(seasons)), "info", seriesHeader(img, s), "episodes", obj(byNumber)).s;
        }
        return "{\"seasons\":[],\"info\":[],\"episodes\":[]}";
    }

    /** The guide of one channel as rows of start and stop (epoch seconds), title and desc, by start. */
    private List<String[]> programmes(String channel) {
        long hour = ZonedDateTime.now().truncatedTo(ChronoUnit.HOURS).toEpochSecond();
        List<String[]> out = new ArrayList<>();
        for (String[] r : rows("programmes.tsv", 0, null)) {
            if (r[0].equals("*") || r[0].equals(channel)) {
                long start = hour + Long.parseLong(r[1]) * 60;
                long stop = start + Long.parseLong(r[2]) * 60;
                out.add(new String[] {String.valueOf(start), String.valueOf(stop), r[3], r[4]});
            }
        }
        out.sort((a, b) -> Long.compare(Long.parseLong(a[0]), Long.parseLong(b[0])));
        return out;
    }

    private String dataTable(String streamId) {
        List<Object> out = new ArrayList<>();
        Base64.Encoder b64 = Base64.getEncoder();
        for (String[] ch : rows("live_streams.tsv", 0, streamId)) {
            for (String[] p : programmes(ch[2])) {
                boolean archived = ch[4].equals("1") && Long.parseLong(p[1]) <= now();
                out.add(obj("id", ch[0] + String.format("%03d", out.size() + 1), "epg_id", ch[0],
                        "title", b64.encodeToString(p[2].getBytes(UTF_8)), "lang", "en",
                        "start", time(p[0], TABLE_TIME), "end", time(p[1], TABLE_TIME),
                        "description", b64.encodeToString(p[3].getBytes(UTF_8)), "channel_id", ch[2],
                        "start_timestamp", p[0], "stop_timestamp", p[1], "has_archive", archived ? "1" : "0"));
            }
        }
        return obj("epg_listings", new J(arr(out))).s;
    }

    private String xmltv(String host) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        List<String[]> channels = rows("live_streams.tsv", 0, null);
        for (String[] ch : channels) {
            x.append("<channel id=\"").append(xml(ch[2])).append("\"><display-name>").append(xml(ch[1]))
                    .append("</display-name><icon src=\"http://").append(xml(host)).append(':').append(getPort())
                    .append("/images/channel").append(ch[0]).append(".png\"/></channel>\n");
        }
        for (String[] ch : channels) {
            for (String[] p : programmes(ch[2])) {
                x.append("<programme start=\"").append(time(p[0], XMLTV_TIME)).append("\" stop=\"")
                        .append(time(p[1], XMLTV_TIME)).append("\" channel=\"").append(xml(ch[2]))
                        .append("\"><title>").append(xml(p[2])).append("</title><desc>").append(xml(p[3]))
                        .append("</desc></programme>\n");
            }
        }
        return x.append("</tv>\n").toString();
    }

    /** The account row for a correct user name and password, or null. */
    private String[] account(String user, String pass) {
        for (String[] a : rows("accounts.tsv", 0, String.valueOf(user))) {
            if (pass != null && !pass.isEmpty() && a[1].equals(pass)) {
                return a;
            }
        }
        return null;
    }

    private static boolean usable(String[] a) {
        return a != null && a[6].equals("1") && a[2].equals("Active") && expiry(a) > now();
    }

    /**
     * The expiry is counted from the current time on each call, so an account with a day count
     * above 0 never runs out while the server runs. A count of 0 gives exactly now, which fails
     * usable's strict "> now" test.
     */
    private static long expiry(String[] a) {
        return now() + Long.parseLong(a[3]) * 86400;
    }

    private byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File(dataDir, name).toPath());
    }

    private List<String> lines(String name) {
        try {
            return Files.readAllLines(new File(dataDir, name).toPath(), UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
    }

    /** The rows of a TSV data file whose column col equals value (all rows if value is null). */
    private List<String[]> rows(String name, int col, String value) {
        List<String[]> rows = new ArrayList<>();
        for (String line : lines(name)) {
            String[] r = line.split("\t", -1);
            if (!line.isBlank() && !line.startsWith("#") && (value == null || r[col].equals(value))) {
                rows.add(r);
            }
        }
        return rows;
    }

    private Map<String, String> kv(String name) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : lines(name)) {
            int eq = line.indexOf('=');
            if (!line.startsWith("#") && eq > 0) {
                m.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return m;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String ago(String days) {
        return String.valueOf(now() - Long.parseLong(days) * 86400);
    }

    private static String time(String epochSeconds, DateTimeFormatter f) {
        return f.format(Instant.ofEpochSecond(Long.parseLong(epochSeconds)).atZone(ZoneId.systemDefault()));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            m.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return m;
    }

    private static J obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return obj(m);
    }

    private static J obj(Map<String, ?> m) {
        StringBuilder b = new StringBuilder("{");
        m.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(quote(k)).append(':').append(value(v)));
        return new J(b.append('}').toString());
    }

    private static String arr(List<?> items) {
        StringBuilder b = new StringBuilder("[");
        items.forEach(o -> b.append(b.length() > 1 ? "," : "").append(value(o)));
        return b.append(']').toString();
    }

    private static String value(Object v) {
        return v instanceof String s ? quote(s) : String.valueOf(v);
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
        }
        return b.append('"').toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(bytes)) {
            z.write(data);
        }
        return bytes.toByteArray();
    }
}
