/*
 * Checks in Robolectric that AnalyticsUtil and the custom ad view reach the analytics backends,
 * judged from the log lines the GAv4, Krux and comScore backends write and from a recording
 * backend registered with the Engine. Each test first waits for the GAv4 tracker's log, then
 * triggers screens, events or ad views and matches log lines by tag and prefix through
 * EngineTest's logs and last. Work that finishes later, such as the comScore views, is awaited by
 * pumping the main looper with a bounded retry loop.
 */
package nl.bririlio.whattowear.util;

import static fi.fenravo.kit.sanomakit_analytics_base.EngineTest.last;
import static fi.fenravo.kit.sanomakit_analytics_base.EngineTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.AdView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.whattowear.AboutActivity;
import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.component.CustomSKAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilTest {

    /** About's screen view and a click reach Google Analytics and Krux; the view sends comScore's nobo labels. */
    @Test
    public void screenViewAndClickReachTheBackends() throws Exception {
        // Waits for the tracker's setup log before the About screen starts, so the screen view
        // checked below has a tracker to go to.
        await("GAv4", "New tracker: ", 1);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String screen = about.getString(R.string.nl_bririlio_whattowear_AboutActivity);
        String hit = last(logs("GAv4", "Hit: "));
        // The custom dimension repeats the screen name around " - ": a screen string "About" must
        // give "&cd=About - About".
        assertTrue(hit, hit.contains("&t=screenview") && hit.contains("&cd=" + screen + " - " + screen));
        // The space after the screen name keeps a longer screen name that starts with the same
        // text from matching.
        String page = last(logs("Krux", "trackPageView " + screen + " "));
        assertTrue(page, page.contains("type=category") && page.contains("cp_appVersion=1.0"));
        // The comScore view comes later than the GA hit, so it is awaited instead of read at once.
        String nobo = await("comScore", "View (", 1);
        assertTrue(nobo, nobo.contains("nb_28=article") && nobo.contains("nb_01=Examplemedia|Examplecast")
                && nobo.contains("nb_idfa="));

        about.findViewById(R.id.about_button_copyright).performClick();
        hit = last(logs("GAv4", "Hit: "));
        assertTrue(hit, hit.contains("&t=event") && hit.contains("&ec=settings") && hit.contains("&ea=tap")
                && hit.contains("&el=copyright"));
        assertTrue(last(logs("Krux", "trackPageView /settings ")).contains("cp_eventLabel=copyright"));
    }

    /** A null title or category sends nothing; an empty comScore measure type sends no nobo view. */
    @Test
    public void nullsAndEmptyMeasureTypeAreLeftOut() throws Exception {
        await("GAv4", "New tracker: ", 1);
        // Counting before the calls makes the check below independent of hits already sent by the
        // app's own screens.
        int hits = logs("GAv4", "Hit: ").size();
        // Of the four calls, the null title and the null category send nothing; "/first" and
        // "/second" each send a GA hit, so the count grows by exactly 2.
        AnalyticsUtil.getInstance().trackScreen(null, "index");
        AnalyticsUtil.getInstance().trackEvent(null, "tap", "x");
        AnalyticsUtil.getInstance().trackScreen("/first", "");
        AnalyticsUtil.getInstance().trackScreen("/second", "index");
        assertEquals(hits + 2, logs("GAv4", "Hit: ").size());
        // The nobo views go out in order, after an advertising id lookup each.
        await("comScore", "View (", 1);
        // Only "/second" gives a nobo view: "/first" has an empty measure type, and the call with
        // "index" had a null title.
        assertEquals(1, logs("comScore", "View (").size());
        assertTrue(logs("comScore", "View (").get(0).contains("nb_28=index"));
    }

    /** An ad view sends Appear once laid out on screen and Disappear when it leaves after being drawn. */
    @Test
    public void adViewSendsAppearAndDisappear() throws Exception {
        await("GAv4", "New tracker: ", 1);
        final List<AdView> events = new ArrayList<>();
        // A backend reporting itself as COMSCORE that records only AdView events;
        // initializeFromConfigFile returns itself, so it needs no config file.
        Engine.getInstance().registerBackendInEngine(new BackendBase(null) {
            @Override
            public BackendType getBackendType() {
                return BackendType.COMSCORE;
            }

            @Override
            public Backend initializeFromConfigFile(Context context) {
                return this;
            }

            @Override
            public void sendData(Event event) {
                if (event instanceof AdView) {
                    events.add((AdView) event);
                }
            }
        });
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        FrameLayout content = about.findViewById(android.R.id.content);
        CustomSKAdView ad = new CustomSKAdView(about);
        ad.setContentId("detail-ad");
        // The 150 set here is the height the Appear event must report below.
        content.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        // Idling runs the layout pass; being laid out on screen is enough for exactly one event,
        // the Appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());

        // Robolectric draws no frames by itself: draw the window once, as a frame would.
        View decor = about.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Disappear is checked right after removal with no idling, so it must be sent during
        // removeView itself.
        content.removeView(ad);
        assertEquals(2, events.size());
        assertEquals(ContentView.ViewEventType.Appear, events.get(0).getEventType());
        assertEquals(150, events.get(0).getAd().height);
        assertEquals(ContentView.ViewEventType.Disappear, events.get(1).getEventType());
        assertEquals("detail-ad", events.get(1).getId());
    }

    /** Pumps the main looper until count logs of the tag start with the prefix; returns the latest. */
    private static String await(String tag, String prefix, int count) throws InterruptedException {
        // At most 500 rounds of idling plus a 20 ms sleep, at least 10 s in all; the latest
        // matching log is returned even if fewer than count were seen.
        for (int i = 0; i < 500 && logs(tag, prefix).size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return last(logs(tag, prefix));
    }
}
