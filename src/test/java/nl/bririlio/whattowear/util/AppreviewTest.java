/*
 * Checks in Robolectric the app-review flow: how app starts are counted, when a review request is
 * due, the dialog that appears 10 s after a screen resumes, and where each answer leads. The
 * public static helpers freshProcess, makeDue and idle also serve other test classes. freshProcess
 * resets the helper singleton and the Appreview state through reflection, and makeDue then sets
 * the counters through the helper's own API, so a test calls them in that order before any screen
 * starts. The dialog tests then move the main looper's clock forward with idle and follow the
 * steps by clicking the yes and no buttons, checking the started intents and the GAv4 hits.
 */
package nl.bririlio.whattowear.util;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowConfigSet;
import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowHelper;
import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowViewConfigSet;
import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewView;
import fi.fenravo.kit.sanomakit_appreviewflow.R;
import fi.fenravo.kit.sanomakit_base.FenravoKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import nl.bririlio.whattowear.AboutActivity;
import nl.bririlio.whattowear.WhatToWearApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app-review flow: start counting, when it is due, the three-step dialog and its choices.
 */
@RunWith(RobolectricTestRunner.class)
public class AppreviewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Every kit init adds one app start to the helper's counter. */
    @Test
    public void kitInitCountsAppStart() throws Exception {
        // Lets any init still running finish first, so "before" is not read in the middle of a
        // count.
        awaitBackgroundTasks();
        AppReviewFlowHelper helper = AppReviewFlowHelper.getInstance(app);
        int before = helper.getAppStartCount();

        FenravoKit.init(app, null);
        // The count is compared only after the init's background work has run.
        awaitBackgroundTasks();
        assertTrue(helper.getAppStartCount() > before);
    }

    /** Due on every third start, at most three shows. */
    @Test
    public void dueOnEveryThirdStartUntilShownThrice() throws Exception {
        freshProcess(app);
        AppReviewFlowHelper helper = AppReviewFlowHelper.getInstance(app);
        // Sets the two values this test relies on to 3; the table below checks the start interval
        // and the show cap that follow.
        helper.update(3, 3);
        helper.resetCounter();
        // The check comes before each increase, so the counter reads 0 through 6: due at 3 and 6,
        // the non-zero multiples of 3.
        boolean[] expected = {false, false, false, true, false, false, true};
        for (int start = 0; start < expected.length; start++) {
            assertEquals("start " + start, expected[start], helper.shouldRatingRequestBeShown());
            helper.increaseCounter();
        }
        makeDue(app);
        // After makeDue the request stays due for three shows; the fourth check is false even
        // though the counter is still 3.
        for (int shown = 0; shown < 3; shown++) {
            assertTrue(helper.shouldRatingRequestBeShown());
            helper.increaseCurrentNumberOfAppReviewShown();
        }
        assertFalse("limit of three shows", helper.shouldRatingRequestBeShown());
    }

    /** When due, the dialog shows 10 s after a screen resumes; rate opens the store, stores "rated" and is tracked. */
    @Test
    public void dueDialogShowsAfterTenSecondsAndRateOpensStore() throws Exception {
        freshProcess(app);
        makeDue(app);
        Robolectric.buildActivity(AboutActivity.class).setup();
        // 9.9 s after About resumes nothing has shown; another 200 ms passes the 10 s delay.
        idle(9900);
        assertNull(ShadowDialog.getLatestDialog());
        idle(200);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertText(dialog, "Vind je What to wear leuk?");
        // The first yes leads to the store step, and the second yes opens the store.
        dialog.findViewById(R.id.yesButton).performClick();
        assertText(dialog, "Wil je de app een beoordeling geven in de Play Store?");
        dialog.findViewById(R.id.yesButton).performClick();

        assertFalse(dialog.isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market URI carries the app's package name.
        assertEquals("market://details?id=nl.bririlio.whattowear", store.getDataString());
        AppReviewFlowHelper helper = AppReviewFlowHelper.getInstance(app);
        assertTrue(helper.isRated());
        assertEquals(1, helper.getCurrentNumberOfAppReviewShown());
        // Once rated, the flow is no longer due, even though only one of the three shows was used.
        assertFalse(helper.shouldRatingRequestBeShown());
        assertTracked("rate yes");
    }

    /** "no" leads to the feedback step, whose yes opens a mail and whose no closes the dialog; both tracked. */
    @Test
    public void feedbackOpensMailAndNoCloses() throws Exception {
        freshProcess(app);
        makeDue(app);
        Dialog dialog = showDialog();
        // No on the first step leads to the feedback step instead of the store step.
        dialog.findViewById(R.id.noButton).performClick();
        assertText(dialog, "Wil je ons vertellen wat er beter kan?");
        dialog.findViewById(R.id.yesButton).performClick();

        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // For a mailto URI the scheme-specific part is the address itself.
        assertEquals("contact@examplestyle.example", mail.getData().getSchemeSpecificPart());
        assertTracked("feedback yes");

        // The second path needs a fresh, due state, because the first path has already counted one
        // show.
        freshProcess(app);
        makeDue(app);
        dialog = showDialog();
        dialog.findViewById(R.id.noButton).performClick();
        // The second no closes the dialog, starts nothing and leaves the app unrated.
        dialog.findViewById(R.id.noButton).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(AppReviewFlowHelper.getInstance(app).isRated());
        assertTracked("feedback no");
    }

    /** A bordered button with no background colour stays transparent when pressed. */
    @Test
    public void borderedButtonWithoutBackgroundStaysTransparentWhenPressed() {
        // One page config serves as all three steps; only the yes button gets an edge border and a
        // border colour, with no background colour.
        AppReviewFlowViewConfigSet page = new AppReviewFlowViewConfigSet("?", "yes", "no");
        page.setYesButtonBorderType(AppReviewFlowViewConfigSet.BorderType.EDGE);
        page.setYesButtonBorderColor(Color.BLUE);
        AppReviewView view = AppReviewFlowHelper.getInstance(app).getAppReviewView(app, new AppReviewFlowConfigSet(page, page, page), null);
        View yes = view.findViewById(R.id.yesButton);
        yes.setPressed(true);
        // getCurrent gives the drawable for the pressed state, whose fill must still be
        // transparent.
        assertEquals(Color.TRANSPARENT, ((GradientDrawable) yes.getBackground().getCurrent()).getColor().getDefaultColor());
    }

    private Dialog showDialog() throws Exception {
        Robolectric.buildActivity(AboutActivity.class).setup();
        // 10000 ms reaches exactly the 10 s delay, which is enough for the posted show to run.
        idle(10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return dialog;
    }

    private static void assertText(Dialog dialog, String text) {
        assertEquals(text, ((TextView) dialog.findViewById(R.id.requestText)).getText().toString());
    }

    /** The click reaches the Google Analytics backend (its stand-in logs each hit). */
    private static void assertTracked(String label) {
        // The comma after the label keeps one label from matching a longer label that begins with
        // it.
        assertTrue(label, ShadowLog.getLogsForTag("GAv4").stream()
                .anyMatch(log -> log.msg.contains("&ec=/app rating, &el=" + label + ",")));
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the background part of the AsyncTasks started so far, such as the kit's init. */
    static void awaitBackgroundTasks() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were queued, so when the
        // marker completes, every background part queued before it has finished; the get gives up
        // with a TimeoutException after 10 s.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        // Idling the main looper then runs the results those tasks posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app-review state of a new process: a flow helper on this test's app, Appreview not yet initialised. */
    public static void freshProcess(Application app) throws Exception {
        awaitBackgroundTasks();
        set(AppReviewFlowHelper.class, null, "instance", null);
        AppReviewFlowHelper.getInstance(app);
        // Any pending timer is stopped before initialized is cleared, so a timer from an earlier
        // screen cannot show a dialog later.
        Appreview.getInstance().stopAppreviewHandler();
        set(Appreview.class, Appreview.getInstance(), "initialized", false);
        set(Appreview.class, null, "dialogShown", false);
        WhatToWearApplication.setCurrentActivity(null);
    }

    /** Through the helper's own API: the third app start, nothing shown or rated yet. */
    public static void makeDue(Application app) {
        AppReviewFlowHelper helper = AppReviewFlowHelper.getInstance(app);
        // Three increases from zero put the counter on the first due start traced in
        // dueOnEveryThirdStartUntilShownThrice.
        helper.resetCounter();
        helper.resetCurrentNumberOfAppReviewShown();
        for (int i = 0; i < 3; i++) {
            helper.increaseCounter();
        }
    }

    /**
     * Sets a possibly private field by reflection; pass a null target for a static field.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
