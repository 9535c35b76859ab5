package nl.bririlio.whattowear;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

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
        Thread drain = new Thread(() -> reader.lines().forEach(l -> { }));
        drain.setDaemon(true);
        drain.start();
        System.setProperty("whattowear.feed.url", base + "/api/weathersuggestions");
        System.setProperty("whattowear.shortener.url", base + "/v3/shorten?longUrl=");
    }

    @Override
    public void close() {
        process.destroy();
    }
}
