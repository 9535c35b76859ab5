package nl.bririlio.whattowear;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hu.bririlio.net.UrlShortener;

import java.io.File;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlShortenerTest {

    /** A shortener error (status_code 500) gives no short URL and is not cached; then getShortUrl returns the shortener's short URL. */
    @Test
    public void shortUrlFromTheShortener() throws Exception {
        URL longUrl = new URL("https://shop.example/outfit?item=" + System.nanoTime() + "&size=M");
        try (FeedServer server = new FeedServer(new File("stubs/data"))) {
            String shortener = System.getProperty("whattowear.shortener.url");
            // The long URL lands in a second parameter, so the shortener answers status_code 500.
            System.setProperty("whattowear.shortener.url", server.base + "/v3/shorten?longUrl=&other=");
            assertSame(longUrl, UrlShortener.getShortUrl(longUrl));
            // AsyncTasks run one after another: once this one answers, the request above has failed too.
            final AtomicReference<URL> failed = new AtomicReference<>(longUrl);
            UrlShortener.fetchShortUrl(longUrl, failed::set);
            for (int i = 0; i < 500 && failed.get() == longUrl; i++) {
                pump();
            }
            assertNull(failed.get());
            assertSame(longUrl, UrlShortener.getShortUrl(longUrl));

            System.setProperty("whattowear.shortener.url", shortener);
            URL shortUrl = longUrl;
            for (int i = 0; i < 500 && shortUrl == longUrl; i++) {
                pump();
                shortUrl = UrlShortener.getShortUrl(longUrl);
            }
            assertNotSame(longUrl, shortUrl);
            assertTrue(shortUrl.toString(), shortUrl.toString().startsWith(server.base + "/s/"));
        }
    }

    private static void pump() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
