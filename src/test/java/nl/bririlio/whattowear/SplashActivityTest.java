/*
 * Robolectric tests for SplashActivity. Run against a FeedServer, or offline, they check that
 * after a delay the splash starts Home with either the parsed outfits or an error extra. They also
 * check that thumbnails are prefetched into the HTTP cache, that a broken-off download is not
 * cached, and that three consent requests are logged in order with the right flags. The splash
 * timer runs on its own thread, so timing is measured in wall-clock time and the main looper is
 * pumped with real sleeps.
 */
package nl.bririlio.whattowear;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import hu.bririlio.net.HttpCache;
import hu.bririlio.net.ImageCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import nl.bririlio.whattowear.model.Outfit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** After at least 3 s the splash opens Home with the feed's outfits, oldest first, thumbnails prefetched. */
    @Test
    public void opensHomeWithTheFeedAfterThreeSeconds() throws Exception {
        try (FeedServer server = new FeedServer(FeedServer.dataDir(tmp.newFolder(), 3, 0))) {
            // Only create runs first so that the timestamp below is taken right after onCreate,
            // where the timer starts.
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
            // the splash timer starts in onCreate
            long created = System.currentTimeMillis();
            SplashActivity splash = controller.start().postCreate(null).resume().visible().get();
            Intent home = awaitStartedActivity();
            // Uses 2800 ms rather than 3000, leaving slack for when the timestamp was taken.
            assertTrue(System.currentTimeMillis() - created >= 2800);
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            // the timer thread may start Home a moment before it finishes the splash
            for (int i = 0; i < 20 && !splash.isFinishing(); i++) {
                pump(50);
            }
            assertTrue(splash.isFinishing());
            assertFalse(home.hasExtra(SplashActivity.ERROR));

            @SuppressWarnings("unchecked")
            List<Outfit> outfits = (List<Outfit>) home.getSerializableExtra(SplashActivity.RESULT);
            // yyyy-MM-dd matches LocalDate.toString, so the two lists of dates compare as strings.
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            // The three outfits are the last three days, oldest first.
            assertEquals(List.of(LocalDate.now().minusDays(2).toString(), LocalDate.now().minusDays(1).toString(),
                    LocalDate.now().toString()), outfits.stream().map(o -> day.format(o.getDate())).collect(Collectors.toList()));

            HttpCache cache = HttpCache.getInstance(splash);
            for (Outfit outfit : outfits) {
                // Prefetching may finish after Home is started, so each thumbnail is awaited for
                // up to 5 s.
                for (int i = 0; i < 100 && !cache.isCached(outfit.getThumbnailUrl()); i++) {
                    pump(50);
                }
                assertTrue(outfit.getThumbnailUrl(), cache.isCached(outfit.getThumbnailUrl()));
            }
        }

        // a thumbnail whose download breaks off (the connection is reset) is not kept
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = dropping.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads request lines until the blank line that ends the headers.
                    while (!request.readLine().isEmpty()) {
                        // the request's headers
                    }
                    // Announces a 1000-byte body but sends only seven bytes.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\npartial".getBytes());
                    Thread.sleep(500);
                    // A linger time of 0 makes close reset the connection, so the client sees a
                    // broken transfer rather than a normal end of stream.
                    socket.setSoLinger(true, 0);
                } catch (Exception ignored) {
                    // the test fails on the cache
                }
            }).start();
            String url = "http://127.0.0.1:" + dropping.getLocalPort() + "/thumbnail.png";
            AtomicBoolean done = new AtomicBoolean();
            // The callback only marks that the request finished, whatever image it received.
            ImageCache.getInstance(RuntimeEnvironment.getApplication()).obtainImage(url, (u, image) -> done.set(true));
            for (int i = 0; i < 100 && !done.get(); i++) {
                pump(50);
            }
            assertTrue(done.get());
            assertFalse(HttpCache.getInstance(RuntimeEnvironment.getApplication()).isCached(url));
        }
    }

    /** A feed the server cannot read, an outfit the app cannot parse, no outfits, or no network: Home gets and toasts the error. */
    @Test
    public void opensHomeWithTheErrorWhenTheFeedIsBadOrEmptyOrOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String error = app.getString(R.string.network_error);

        // A normal one-outfit directory plus a file holding truncated JSON.
        File broken = FeedServer.dataDir(tmp.newFolder(), 1, 0);
        Files.write(new File(broken, "outfits/broken.json").toPath(), "{\"date\": ".getBytes(StandardCharsets.UTF_8));
        File unparsable = tmp.newFolder();
        new File(unparsable, "outfits").mkdir();
        // An outfit holding only a date, which the app cannot parse.
        Files.write(new File(unparsable, "outfits/today.json").toPath(),
                ("{\"date\": \"" + LocalDate.now() + "\"}").getBytes(StandardCharsets.UTF_8));
        File empty = tmp.newFolder();

        // Each bad feed in turn must give Home the error text and no outfits; the data directory
        // is the assertion message.
        for (File data : new File[]{broken, unparsable, empty}) {
            try (FeedServer server = new FeedServer(data)) {
                Robolectric.buildActivity(SplashActivity.class).setup();
                Intent home = awaitStartedActivity();
                assertEquals(data.toString(), error, home.getStringExtra(SplashActivity.ERROR));
                assertFalse(home.hasExtra(SplashActivity.RESULT));
            }
        }

        // With the shadow ConnectivityManager reporting a disconnected network, no server is
        // needed.
        goOffline(app);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent home = awaitStartedActivity();
        assertEquals(error, home.getStringExtra(SplashActivity.ERROR));
        // Starts Home with the splash's intent to check that it shows the error as a toast.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    /** 3 s after the splash starts, the consent set, consent get and portability requests reach Krux. */
    @Test
    public void sendsTheKruxConsentRequestsAfterThreeSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Offline, so no feed server is needed; the consent requests are still logged.
        goOffline(app);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        long created = System.currentTimeMillis();
        controller.start().postCreate(null).resume().visible();
        long firstRequest = 0;
        Intent home = null;
        // Up to 600 steps of 50 ms, 30 s, noting when the first consent request appears in the
        // log.
        for (int i = 0; i < 600 && home == null; i++) {
            pump(50);
            // read before the log: the timer thread logs the requests before it starts Home
            home = shadowOf(app).getNextStartedActivity();
            if (firstRequest == 0 && kruxLog().contains("setConsentRequest")) {
                firstRequest = System.currentTimeMillis();
            }
        }
        // The first request must come at least about 3 s after creation, with 200 ms of slack.
        assertTrue(firstRequest - created >= 2800);

        String log = kruxLog();
        int set = log.indexOf("setConsentRequest {");
        int get = log.indexOf("getConsentRequest {");
        int portability = log.indexOf("portabilityConsumerRequest {");
        // The three requests must appear in the order set, get, portability.
        assertTrue(log, set >= 0 && get > set && portability > get);
        // The set request's own line runs up to the newline that kruxLog adds after each message.
        String setLine = log.substring(set, log.indexOf('\n', set));
        for (String flag : new String[]{"dc=1", "cd=1", "tg=1", "al=1", "sh=1", "re=1", "pr=gdpr"}) {
            assertTrue(setLine, setLine.contains(flag));
        }
        assertTrue(log.substring(get, portability).contains("pr=gdpr"));
        // Only the get request carries pr=gdpr after the set; the portability request must not.
        assertFalse(log.substring(portability).contains("pr=gdpr"));
    }

    private static String kruxLog() {
        // Appends a newline after each message so that single messages can be cut out by line.
        return ShadowLog.getLogsForTag("Krux").stream().map(l -> l.msg + "\n").collect(Collectors.joining());
    }

    private static void goOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a DISCONNECTED Wi-Fi NetworkInfo as the active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Pumps the main looper in real time until the app starts an activity (at most 30 s). */
    private static Intent awaitStartedActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 600; i++) {
            pump(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("no activity started");
    }

    private static void pump(long millis) throws InterruptedException {
        Thread.sleep(millis);
        // The sleep lets the splash timer and download threads run; idle then runs what they
        // posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
