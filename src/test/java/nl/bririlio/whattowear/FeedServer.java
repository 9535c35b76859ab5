package nl.bririlio.whattowear;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nl.bririlio.whattowear.model.Outfit;

import org.json.JSONArray;

/**
 * Test helper: runs the stand-in feed and shortener server of stubs/server on a free port of this machine, serving
 * the given data folder, and points the app's settings at it.
 */
final class FeedServer implements AutoCloseable {
    private final Process process;
    final String base;

    FeedServer(File dataDir) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        process = new ProcessBuilder(java, "stubs/server/StandInServer.java", "0", dataDir.getPath())
                .redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = reader.readLine();
        while (line != null && !line.startsWith("stand-in server on ")) {
            line = reader.readLine();
        }
        if (line == null) {
            throw new IllegalStateException("stand-in server did not start");
        }
        base = line.substring("stand-in server on ".length()).trim();
        Thread drain = new Thread(() -> {
            try {
                while (reader.readLine() != null) {
                    // the server's request log is not needed
                }
            } catch (IOException closed) {
                // the server was stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
        System.setProperty("whattowear.feed.url", base + "/api/weathersuggestions");
        System.setProperty("whattowear.shortener.url", base + "/v3/shorten?longUrl=");
    }

    /**
     * Writes into dir a data folder of n outfits (n at most 7) taken from stubs/data, the newest dated today minus
     * daysBack and each older one a day before, with stubs/data's images.
     */
    static File dataDir(File dir, int n, int daysBack) throws IOException {
        Files.createDirectories(dir.toPath().resolve("outfits"));
        Path images = Files.createDirectories(dir.toPath().resolve("images"));
        List<Path> sources;
        try (Stream<Path> files = Files.list(Paths.get("stubs/data/outfits"))) {
            sources = files.sorted().collect(Collectors.toList());
        }
        for (int i = 0; i < n; i++) {
            writeOutfit(dir, sources.get(sources.size() - n + i), LocalDate.now().minusDays(daysBack + n - 1 - i));
        }
        try (Stream<Path> files = Files.list(Paths.get("stubs/data/images"))) {
            for (Path image : (Iterable<Path>) files::iterator) {
                Files.copy(image, images.resolve(image.getFileName()));
            }
        }
        return dir;
    }

    /** Writes the outfit file source into dir's outfits folder, dated date. */
    static void writeOutfit(File dir, Path source, LocalDate date) throws IOException {
        String json = new String(Files.readAllBytes(source), StandardCharsets.UTF_8)
                .replaceFirst("\"date\": \"[0-9-]+\"", "\"date\": \"" + date + "\"");
        Files.write(dir.toPath().resolve("outfits/" + date + ".json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The outfits the feed serves now, read as the app reads them (for a Home intent's "outfits" extra). */
    ArrayList<Outfit> outfits() throws Exception {
        try (InputStream in = new URL(base + "/api/weathersuggestions").openStream()) {
            JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            ArrayList<Outfit> outfits = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                outfits.add(new Outfit(items.getJSONObject(i)));
            }
            return outfits;
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
