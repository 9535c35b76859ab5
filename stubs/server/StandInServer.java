/*
 * Stand-in for the two servers the app talks to and that can't be reached here: the
 * weather-suggestions feed (OutfitsProvider.FEED_URL, path /api/weathersuggestions) with its
 * images, and the Bitly v3 URL shortener (UrlShortener.BITLY_URL, path /v3/shorten).
 * JDK only, bound to 127.0.0.1. Start: java stubs/server/StandInServer.java [port] [dataDir]
 * (defaults 8089 and stubs/data); point the app at it with the system properties
 * whattowear.feed.url and whattowear.shortener.url.
 *
 * Feed: the outfits of <dataDir>/outfits (one JSON object a file), read again on every request,
 * dated up to today, oldest first, as one JSON array. Relative image names in "image" and
 * "image_thumb" are written as http://127.0.0.1:<port>/images/<name>, served from
 * <dataDir>/images.
 * Shortener: /v3/shorten?longUrl=<url> answers {"status_code":200,"status_txt":"OK",
 * "data":{"url":...}}, giving each long URL its own short URL /s/<code>, which redirects (302) to it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class StandInServer {
    static final String FEED_PATH = "/api/weathersuggestions";
    static final String SHORTEN_PATH = "/v3/shorten";

    private final Path outfitsDir;
    private final Path imagesDir;
    private String base;
    /**
     * Both maps live only in memory, so every short URL handed out stops resolving once the server
     * restarts, unlike Bitly's lasting links.
     */
    private final Map<String, String> shortByLong = new HashMap<>();
    private final Map<String, String> longByCode = new HashMap<>();

    StandInServer(Path dataDir) {
        outfitsDir = dataDir.resolve("outfits");
        imagesDir = dataDir.resolve("images").toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        StandInServer stand = new StandInServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stand.base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", stand::handle);
        server.start();
        System.out.println("stand-in server on " + stand.base);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status;
        try {
            if (path.equals(FEED_PATH)) {
                status = feed(exchange);
            } else if (path.startsWith("/images/")) {
                status = image(exchange, path.substring("/images/".length()));
            } else if (path.equals(SHORTEN_PATH)) {
                status = shorten(exchange);
            } else if (path.startsWith("/s/")) {
                status = redirect(exchange, path.substring("/s/".length()));
            } else {
                status = send(exchange, 404, "text/plain; charset=utf-8", "not found\n");
            }
        } catch (RuntimeException | IOException e) {
            status = send(exchange, 500, "text/plain; charset=utf-8", e + "\n");
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }

    private int feed(HttpExchange exchange) throws IOException {
        List<Map<String, Object>> outfits = new ArrayList<>();
        LocalDate today = LocalDate.now();
        if (Files.isDirectory(outfitsDir)) {
            try (Stream<Path> files = Files.list(outfitsDir)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> outfit = (Map<String, Object>) new Json(Files.readString(file)).value();
                    if (LocalDate.parse((String) outfit.get("date")).isAfter(today)) {
                        continue;
                    }
                    outfit.put("image", imageUrl(outfit.get("image")));
                    Object garments = outfit.get("garments");
                    if (garments instanceof List) {
                        for (Object garment : (List<?>) garments) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> g = (Map<String, Object>) garment;
                            g.put("image_thumb", imageUrl(g.get("image_thumb")));
                        }
                    }
                    outfits.add(outfit);
                }
            }
        }
        outfits.sort((a, b) -> LocalDate.parse((String) a.get("date")).compareTo(LocalDate.parse((String) b.get("date"))));
        return send(exchange, 200, "application/json; charset=utf-8", Json.write(outfits));
    }

    /** A relative image name becomes a URL on this server; absolute and "//" URLs stay as they are. */
    private Object imageUrl(Object name) {
        if (name instanceof String && !((String) name).contains("://") && !((String) name).startsWith("//")) {
            return base + "/images/" + name;
        }
        return name;
    }

    private int image(HttpExchange exchange, String name) throws IOException {
        Path file = imagesDir.resolve(name).normalize();
        if (!file.startsWith(imagesDir) || !Files.isRegularFile(file)) {
            return send(exchange, 404, "text/plain; charset=utf-8", "no such image\n");
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        return send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }

    /**
     * Every query parameter but longUrl is ignored, so a request passes without the access_token,
     * or login and apiKey, that the Bitly v3 API requires, and the answer is always JSON even
     * where Bitly's format parameter would ask for txt or xml.
     */
    private synchronized int shorten(HttpExchange exchange) throws IOException {
        String longUrl = queryParameter(exchange.getRequestURI().getRawQuery(), "longUrl");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (longUrl == null || longUrl.isEmpty()) {
            // Like Bitly v3: the HTTP status stays 200, the error is in status_code/status_txt.
            answer.put("status_code", 500);
            answer.put("status_txt", "MISSING_ARG_LONGURL");
            answer.put("data", new ArrayList<>());
        } else {
            String shortUrl = shortByLong.get(longUrl);
            if (shortUrl == null) {
                // Codes count up in base 36 from 1, so the first three new long URLs get /s/1,
                // /s/2 and /s/3 and the 36th gets /s/10; Bitly's links carry its own hash on its
                // own domain instead.
                String code = Integer.toString(longByCode.size() + 1, 36);
                shortUrl = base + "/s/" + code;
                shortByLong.put(longUrl, shortUrl);
                longByCode.put(code, longUrl);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            // The data object holds only url here, while Bitly's v3 answer also carries fields
            // such as hash, long_url and new_hash.
            data.put("url", shortUrl);
            answer.put("status_code", 200);
            answer.put("status_txt", "OK");
            answer.put("data", data);
        }
        return send(exchange, 200, "application/json; charset=utf-8", Json.write(answer));
    }

    private synchronized int redirect(HttpExchange exchange, String code) throws IOException {
        String longUrl = longByCode.get(code);
        if (longUrl == null) {
            return send(exchange, 404, "text/plain; charset=utf-8", "unknown short URL\n");
        }
        exchange.getResponseHeaders().set("Location", longUrl);
        return send(exchange, 302, "text/plain; charset=utf-8", longUrl + "\n");
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static int send(HttpExchange exchange, int status, String type, String body) throws IOException {
        return send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
        return status;
    }

    /** Just enough JSON for the data files: objects keep their key order, numbers stay exact. */
    static final class Json {
        private final String text;
        private int pos;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            Object value = parse();
            skipSpace();
            if (pos != text.length()) {
                throw error("trailing text");
            }
            return value;
        }

        private Object parse() {
            skipSpace();
            if (pos >= text.length()) {
                throw error("unexpected end");
            }
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                skipSpace();
                if (peek('}')) {
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    map.put(key, parse());
                    skipSpace();
                } while (peek(','));
                expect('}');
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                skipSpace();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(parse());
                    skipSpace();
                } while (peek(','));
                expect(']');
                return list;
            } else if (c == '"') {
                return string();
            } else if (text.startsWith("true", pos)) {
                pos += 4;
                return Boolean.TRUE;
            } else if (text.startsWith("false", pos)) {
                pos += 5;
                return Boolean.FALSE;
            } else if (text.startsWith("null", pos)) {
                pos += 4;
                return null;
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            try {
                return new BigDecimal(text.substring(start, pos));
            } catch (NumberFormatException e) {
                throw error("bad value");
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= text.length()) {
                    throw error("unterminated string");
                }
                char c = text.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                } else if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = text.charAt(pos++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u': sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
                    default: sb.append(e);
                }
            }
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private boolean peek(char c) {
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + pos);
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object value) {
            if (value instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sep);
                    write(sb, entry.getKey().toString());
                    sb.append(':');
                    write(sb, entry.getValue());
                    sep = ",";
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                String sep = "";
                for (Object item : (List<?>) value) {
                    sb.append(sep);
                    write(sb, item);
                    sep = ",";
                }
                sb.append(']');
            } else if (value instanceof String) {
                sb.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            } else if (value instanceof BigDecimal) {
                sb.append(((BigDecimal) value).toPlainString());
            } else {
                sb.append(value);
            }
        }
    }
}
