/*
 * Tests the GDPR notice and its links. HomeActivity starts the notice, which ignores back and
 * finishes only on approval, storing a preference flag that makes later launches finish at once.
 * The notice body holds GDPRUrlSpan links without underline: one opens its URL, and two open
 * settings screens. When no activity can handle a link, the click starts nothing and writes one
 * log line.
 */
package nl.bririlio.whattowear;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

import java.util.ArrayList;

import nl.bririlio.whattowear.util.GDPRUrlSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GDPRActivityTest {

    /** Home opens the notice on top; back does nothing; approve stores the flag and closes it, so it shows no more. */
    @Test
    public void noticeStaysUntilApprovedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Home is given the splash result extra as an empty outfit list; setup then starts the
        // notice, because the flag is not set in a fresh application.
        Intent intent = new Intent(app, HomeActivity.class).putExtra(SplashActivity.RESULT, new ArrayList<>());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        Intent notice = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(GDPRActivity.class.getName(), notice.getComponent().getClassName());
        // Home is paused as it would be once the notice covers it.
        home.pause();

        GDPRActivity gdpr = Robolectric.buildActivity(GDPRActivity.class, notice).setup().get();
        assertFalse(gdpr.isFinishing());
        // Back is ignored, so the notice can only be left by approving it.
        gdpr.onBackPressed();
        assertFalse(gdpr.isFinishing());
        gdpr.findViewById(R.id.main_button).performClick();
        assertTrue(gdpr.isFinishing());
        // Approval stores true under "pref_gdpr_shown" in the "pref_gdpr" preferences.
        assertTrue(app.getSharedPreferences("pref_gdpr", 0).getBoolean("pref_gdpr_shown", false));

        // With the flag stored, the same intent makes the notice finish during setup.
        assertTrue(Robolectric.buildActivity(GDPRActivity.class, notice).setup().get().isFinishing());
    }

    /** The notice's links are GDPRUrlSpans without underline; settings:// links open that settings screen. */
    @Test
    public void linksOpenTheirSettingsScreens() {
        GDPRActivity gdpr = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        TextView text = gdpr.findViewById(R.id.text);
        Spanned body = (Spanned) text.getText();
        GDPRUrlSpan[] links = body.getSpans(0, body.length(), GDPRUrlSpan.class);
        assertEquals(3, links.length);
        for (GDPRUrlSpan link : links) {
            // The paint starts with underline on, so the check proves that updateDrawState turns
            // it off.
            TextPaint paint = new TextPaint();
            paint.setUnderlineText(true);
            link.updateDrawState(paint);
            assertFalse(paint.isUnderlineText());
        }

        // The first link is an ordinary URL and opens as ACTION_VIEW on that URI.
        links[0].onClick(text);
        Intent privacy = shadowOf(gdpr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(links[0].getURL()), privacy.getData());

        links[1].onClick(text);
        Intent ads = shadowOf(gdpr).getNextStartedActivity();
        // The second link opens the ads privacy settings of Google Play services, bound to that
        // package.
        assertEquals("com.google.android.gms.settings.ADS_PRIVACY", ads.getAction());
        assertEquals("com.google.android.gms", ads.getPackage());
        assertTrue(ads.hasCategory(Intent.CATEGORY_DEFAULT));

        links[2].onClick(text);
        Intent app = shadowOf(gdpr).getNextStartedActivity();
        // The third link opens the app details screen for the app's own package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", app.getAction());
        assertEquals(Uri.parse("package:nl.bririlio.whattowear"), app.getData());

        // a settings screen the device lacks is not found: the click does nothing and does not crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With the check on, no activity resolves the Play services action, so no intent is
        // recorded and the span logs the failure exactly once.
        links[1].onClick(text);
        assertNull(shadowOf(gdpr).getNextStartedActivity());
        assertEquals(1, ShadowLog.getLogsForTag("GDPRUrlSpan").size());
    }
}
