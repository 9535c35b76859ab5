/*
 * Tests the analytics Engine end to end under Robolectric by reading what the backends write to
 * android.util.Log, as captured by ShadowLog, rather than their internal state. Each test first
 * waits until the app's own Engine setup has made a GA tracker. It then takes counts of existing
 * log lines, so only lines the test adds are checked. The GTM part also reads values back from the
 * Tag Manager DataLayer after each send.
 */
package fi.fenravo.kit.sanomakit_analytics_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.ApplyJobEvent;
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContactSellerEvent;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.CustomContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.SearchView;
import fi.fenravo.kit.sanomakit_analytics_comscore.ComScore;
import fi.fenravo.kit.sanomakit_analytics_comscore.StreamSenseEventType;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.ActivityEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.NotifyEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.SetClipEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.SetLabelsEvent;
import fi.fenravo.kit.sanomakit_analytics_comscore.events.SetPlaylistEvent;
import fi.fenravo.kit.sanomakit_analytics_google.GTM;
import fi.fenravo.kit.sanomakit_analytics_google.events.GTMEvent;
import fi.fenravo.kit.sanomakit_analytics_google.events.TimingEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /** The install referrer goes to GA (receiver, campaign hit) or, with GTM registered, to GTM's receiver; GTM pushes views and events. */
    @Test
    public void campaignReceiverAndGtmDataLayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This must come first, because the GA tracker it waits for is made asynchronously after
        // the kit init.
        awaitEngine();
        // Baseline count: hits logged during app start-up are excluded from the check.
        int hits = logs("GAv4", "Hit: ").size();
        app.sendBroadcast(referrer().putExtra("referrer", "utm_source=news&utm_campaign=winter"));
        // The second broadcast has no referrer extra. Both broadcasts log an install-referrer
        // line, but only the first makes a hit, so two referrer lines go with just one new hit.
        app.sendBroadcast(referrer());
        // Broadcasts are delivered on the main looper, so nothing is logged until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logs("GAv4", "Install referrer: ").size());
        assertEquals(hits + 1, logs("GAv4", "Hit: ").size());
        String hit = last(logs("GAv4", "Hit: "));
        // utm_source becomes &cs and utm_campaign becomes &cn in the campaign hit.
        assertTrue(hit, hit.contains("&cs=news") && hit.contains("&cn=winter"));

        GTM gtm = new GTM.Builder(app).setContainerId("GTM-TEST").setDomain("example.com").build();
        // before any event has made the tag manager and loaded a container
        gtm.dispatch();
        // refresh is also called with no container loaded, and it must not throw.
        gtm.refresh();
        // Once GTM is registered, the referrer goes to GTM's receiver, so the check reads the
        // GoogleTagManager log instead of GA.
        Engine.getInstance().registerBackendInEngine(gtm);
        app.sendBroadcast(referrer().putExtra("referrer", "utm_source=gtm"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("install referrer: utm_source=gtm", last(logs("GoogleTagManager", "install referrer: ")));

        // The Tag Manager's data layer that the GTM backend pushes into, read back after each
        // send.
        DataLayer dataLayer = TagManager.getInstance(app).getDataLayer();
        ArticleView article = new ArticleView("Fire", "a-1", null, null, 0, ContentView.ViewEventType.Appear, "News", "Local Life");
        Engine.send(article);
        assertEquals(article.getGTMString(), dataLayer.get("screenName"));
        // The path comes from section and subsection, lower-cased with spaces removed: "News" and
        // "Local Life" give /news/locallife.
        assertEquals("/news/locallife", dataLayer.get("page.pageInfo.pageURL"));
        assertEquals("a-1", dataLayer.get("page.pageInfo.pageID"));
        // The overrides replace the default URL and title. The host passed in is the domain given
        // to the GTM builder, example.com.
        Engine.send(new CustomContentView("Own", null, null, null, "own-1", "page", 0, ContentView.ViewEventType.Appear) {
            @Override
            public String constructUrl(String host) {
                return "https://" + host + "/Own Päge";
            }

            @Override
            public String constructTitle(String host) {
                return "own - " + host;
            }
        });
        assertEquals("own - example.com", dataLayer.get("screenName"));
        assertEquals("/ownpage", dataLayer.get("page.pageInfo.pageURL"));
        assertEquals("own-1", dataLayer.get("page.pageInfo.pageID"));

        Engine.send(new GTMEvent("Video", "Play", "clip-1"));
        String event = last(logs("GoogleTagManager", "event eventInfo "));
        // The screenName for an event joins category, action and domain with " - ".
        assertTrue(event, event.contains("{screenName=Video - Play - example.com}") && event.contains("eventLabel=clip-1"));
        // The event label is not left behind in the data layer after the event is pushed.
        assertNull(dataLayer.get("eventLabel"));
    }

    /** Krux page attributes of article, search, contact-seller and apply-job events; an event allowed only for Krux skips GA. */
    @Test
    public void kruxTransformersAndBackendFilter() throws Exception {
        awaitEngine();
        int hits = logs("GAv4", "Hit: ").size();
        ArticleView article = new ArticleView("Fire", "a-2", null, null, 5, ContentView.ViewEventType.Appear, "News", "Local");
        // A Krux-only custom parameter; it comes out in the page attributes as cp_foo=bar.
        article.addCustomParameter(BackendType.KRUX, "foo", "bar");
        article.setAllowedBackendTypes(BackendType.KRUX);
        // Because it is allowed only for KRUX, the article makes no GA hit. The other three events
        // make none either, as the hit count below stays at the baseline.
        Engine.send(article);
        Engine.send(new SearchView("winter coat", "Jassen"));
        Engine.send(new ContactSellerEvent("c-1", "Cars", "Used"));
        Engine.send(new ApplyJobEvent("j-1", "Jobs", "IT"));
        assertEquals(hits, logs("GAv4", "Hit: ").size());

        // Categories are lower-cased and joined with commas in cat and slashes in fullcat; time is
        // the view's time argument, 5.
        assertPage("news", "type=article", "cid=a-2", "cat=news,local", "fullcat=news/local", "time=5", "cp_foo=bar");
        // The search category keeps its case: "Jassen" stays as given in both cat and fullcat.
        assertPage("search", "type=search", "terms=winter coat", "cat=Jassen", "fullcat=Jassen");
        assertPage("contact_seller", "type=contact_seller", "cid=c-1", "cat=cars,used", "fullcat=cars/used");
        assertPage("apply_job", "type=apply_job", "cid=j-1", "cat=jobs,it", "fullcat=jobs/it");
    }

    /** comScore activity, label, clip, playlist and notify events; a TimingEvent is a GA timing hit. */
    @Test
    public void comScoreEventsAndTiming() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        awaitEngine();
        // Built from the app's config file. The events below go straight to this backend through
        // sendEventToBackend.
        ComScore comScore = (ComScore) new ComScore().initializeFromConfigFile(app);
        Engine.sendEventToBackend(new ActivityEvent(ActivityEvent.ActivityEventType.Resume), comScore);
        Engine.sendEventToBackend(new ActivityEvent(ActivityEvent.ActivityEventType.Pause), comScore);
        assertEquals(1, logs("comScore", "Enter foreground").size());
        // One Resume and one Pause give exactly one enter-foreground line and one exit-foreground
        // line.
        assertEquals(1, logs("comScore", "Exit foreground").size());

        SetLabelsEvent labels = new SetLabelsEvent();
        labels.setMediaPlayerName("wtw-player");
        SetPlaylistEvent playlist = new SetPlaylistEvent();
        playlist.setPlaylistTitle("winter");
        HashMap<String, String> notifyLabels = new HashMap<>();
        notifyLabels.put("scene", "1");
        Engine.sendEventToBackend(labels, comScore);
        Engine.sendEventToBackend(new SetClipEvent(2, "clip-9", 90, 1, 3), comScore);
        Engine.sendEventToBackend(playlist, comScore);
        // Labels, clip and playlist are set before notify, so the notify line carries all three.
        Engine.sendEventToBackend(new NotifyEvent(StreamSenseEventType.PLAY, 1500, notifyLabels), comScore);
        assertEquals("Labels: {ns_st_mp=wtw-player}", last(logs("comScore.StreamSense", "Labels: ")));
        String notify = last(logs("comScore.StreamSense", "Notify "));
        // SetClipEvent's first two arguments show up as ns_st_cn=2 and ns_st_ci=clip-9. The notify
        // labels come first, after the event type and position.
        assertTrue(notify, notify.startsWith("Notify PLAY at 1500 ms: {scene=1}") && notify.contains("ns_st_ci=clip-9")
                && notify.contains("ns_st_cn=2") && notify.contains("playlist {ns_st_pl=winter}"));

        // Stopping the timer sends the event right away. The hit has type timing, with utc, utv
        // and utl from the three strings and a utt duration.
        new TimingEvent("load", "feed", "home", true).stopTimerAndSendEvent();
        String hit = last(logs("GAv4", "Hit: "));
        assertTrue(hit, hit.contains("&t=timing") && hit.contains("&utc=load") && hit.contains("&utv=feed")
                && hit.contains("&utl=home") && hit.contains("&utt="));
    }

    /**
     * The install-referrer broadcast action that the registered referrer receivers listen for.
     */
    private static Intent referrer() {
        return new Intent("com.android.vending.INSTALL_REFERRER");
    }

    private static void assertPage(String pageName, String... attributes) {
        // The trailing space in the prefix keeps "news" from matching the line of a longer page
        // name that starts the same way.
        String page = last(logs("Krux", "trackPageView " + pageName + " "));
        for (String attribute : attributes) {
            assertTrue(page, page.contains(attribute));
        }
    }

    /** Waits for the Engine the app sets up after the kit init (Engine.init makes a GA tracker). */
    private static void awaitEngine() throws InterruptedException {
        // Polls at most 500 rounds with 20 ms sleeps, about 10 s, idling the main looper each
        // round so posted init work can run.
        for (int i = 0; i < 500 && logs("GAv4", "New tracker: ").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // last asserts that a tracker line exists, so a timeout fails here rather than later in
        // the test body.
        last(logs("GAv4", "New tracker: "));
    }

    /** The messages logged under tag that start with prefix, oldest first. */
    public static List<String> logs(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        // The tag must match exactly; messages are filtered by their start only.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    public static String last(List<String> messages) {
        assertTrue("nothing logged", !messages.isEmpty());
        return messages.get(messages.size() - 1);
    }
}
