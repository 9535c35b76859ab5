/*
 * Checks in Robolectric that WebActivity loads its intent's URL in a JavaScript-enabled WebView
 * under a header title, and that leaving it with back restarts the app-review countdown. The
 * second test drives two activity controllers by hand, in the lifecycle order Android uses when
 * one screen opens over another and then closes. It relies on AppreviewTest's static helpers to
 * reset and prime the review state before any screen starts.
 */
package nl.bririlio.whattowear;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import nl.bririlio.whattowear.util.AppreviewTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Web screen: a page under a title, and the app-review timer around it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String URL = "https://www.examplestyle.example/privacy";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The given URL loads in the WebView under the given title, or under the app name without one. */
    @Test
    public void showsUrlUnderTitle() {
        // The title extra is set on the header, not on the WebView; the URL goes in the intent's
        // data.
        WebActivity activity = start(new Intent(app, WebActivity.class).setData(Uri.parse(URL))
                .putExtra(WebActivity.INTENT_EXTRA_WINDOW_TITLE, "Privacyverklaring")).get();
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("Privacyverklaring", ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString());

        // With no title extra, the header falls back to the app's name.
        activity = start(new Intent(app, WebActivity.class).setData(Uri.parse(URL))).get();
        assertEquals("What to wear", ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString());
    }

    /** Opening Web stops a pending app-review timer; back starts it again, 10 s to the dialog. */
    @Test
    public void backRestartsAppReviewTimer() throws Exception {
        // Reset first, so a flow helper or timer left by an earlier test cannot show the dialog
        // early.
        AppreviewTest.freshProcess(app);
        AppreviewTest.makeDue(app);
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // Five of the ten seconds pass on About before Web opens, so a timer that merely paused
        // would fire 5 s after back.
        AppreviewTest.idle(5000);

        // About pauses, Web is created and resumed, then About stops: the order Android uses when
        // one activity opens over another.
        about.pause();
        ActivityController<WebActivity> web = start(new Intent(app, WebActivity.class).setData(Uri.parse(URL)));
        about.stop();
        // 20 s is twice the 10 s delay, so any timer still running would have shown its dialog by
        // now.
        AppreviewTest.idle(20000);
        assertNull("no dialog while the page shows", ShadowDialog.getLatestDialog());

        web.get().onBackPressed();
        assertTrue(web.get().isFinishing());
        // Web pauses, About restarts and resumes, then Web stops and is destroyed, as happens when
        // a finishing activity reveals the one below.
        web.pause();
        about.restart().resume();
        web.stop().destroy();
        // At 9.9 s there is still no dialog, which shows the countdown began again at About's
        // resume rather than carrying over the 5 s already spent.
        AppreviewTest.idle(9900);
        assertNull(ShadowDialog.getLatestDialog());
        // 9900 + 200 = 10100 ms, just past the 10 s delay.
        AppreviewTest.idle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("dialog 10 s after back", dialog != null && dialog.isShowing());
    }

    private ActivityController<WebActivity> start(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }
}
