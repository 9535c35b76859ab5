/*
 * Robolectric tests for HomeActivity, run against a FeedServer that serves a data directory
 * generated in a temporary folder. Each test builds a feed and starts Home through startHome,
 * which passes the outfits the way the splash does and waits until every outfit image is drawn.
 * Background downloads and countdown ticks reach the UI only through pump and pumpFor, which sleep
 * in real time and then idle the main looper. Pages are found through the outfit set as tag on
 * their images. The indicator's selection is read by drawing it onto a recording canvas. Every
 * controller startHome builds is kept in homes so that pauseHomes can pause it after the test.
 */
package nl.bririlio.whattowear;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.LinePageIndicator;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import nl.bririlio.whattowear.model.Outfit;
import nl.bririlio.whattowear.ui.WTWTypefaceSpan;
import nl.bririlio.whattowear.util.CountdownTicker;
import nl.bririlio.whattowear.util.LocalPush;
import nl.bririlio.whattowear.util.Util;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static nl.bririlio.whattowear.DetailActivityTest.restartFavoritesStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Gives each test fresh folders for FeedServer data directories, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only startHome adds to this list, so a Home built directly with Robolectric is not paused by
     * pauseHomes.
     */
    private final List<ActivityController<HomeActivity>> homes = new ArrayList<>();

    /** Stops each Home's minute check. */
    @After
    public void pauseHomes() {
        homes.forEach(ActivityController::pause);
    }

    /** One page per outfit then the countdown, newest selected; header, indicator and Detail follow the page. */
    @Test
    public void pagerShowsTheOutfitsOldestFirstAndTheHeaderFollows() throws Exception {
        // Three outfits give three outfit pages plus the countdown, so the count is 4 and index 2
        // is the newest outfit.
        try (FeedServer server = new FeedServer(FeedServer.dataDir(tmp.newFolder(), 3, 0))) {
            List<Outfit> outfits = server.outfits();
            HomeActivity home = startHome(outfits).get();
            ViewPager pager = home.findViewById(R.id.outfitpager);
            assertEquals(4, pager.getAdapter().getCount());
            assertEquals(2, pager.getCurrentItem());
            // Comparing left edges checks the page order on screen: oldest at the left, countdown
            // at the far right.
            assertTrue(pageOf(home, outfits.get(0)).getLeft() < pageOf(home, outfits.get(1)).getLeft());
            assertTrue(pageOf(home, outfits.get(1)).getLeft() < pageOf(home, outfits.get(2)).getLeft());
            assertTrue(pageOf(home, outfits.get(2)).getLeft() < counterPage(home).getLeft());

            // Going from the newest page back to the oldest checks that the header, weather and
            // indicator follow each move, not only the first page; idle runs the page-change work
            // posted to the main looper.
            for (int i : new int[]{2, 0}) {
                Outfit outfit = outfits.get(i);
                pager.setCurrentItem(i);
                idle();
                TextView date = home.findViewById(R.id.date);
                String day = ActivityAdapter.getDay(outfit.getDate()).toUpperCase();
                assertEquals(ActivityAdapter.formatDate(outfit.getDate()).toUpperCase(), date.getText().toString());
                Spanned text = (Spanned) date.getText();
                // Exactly one typeface span is expected, and it must cover just the day name
                // inside the formatted date.
                WTWTypefaceSpan[] bold = text.getSpans(0, text.length(), WTWTypefaceSpan.class);
                assertEquals(1, bold.length);
                assertEquals(day, text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0])).toString());
                assertEquals(outfit.getWeather().getTemp() + "°C", ((TextView) home.findViewById(R.id.weathertemp)).getText().toString());
                assertEquals(outfit.getWeather().getIconResource(),
                        shadowOf(((ImageView) home.findViewById(R.id.weathericon)).getDrawable()).getCreatedFromResId());
                // The indicator line drawn in its own colour must sit at the same index as the
                // page.
                assertEquals(i, selectedLine(home));
            }

            // Index 3 is the countdown page, which has no weather of its own, so the temperature
            // is hidden.
            pager.setCurrentItem(3);
            idle();
            assertEquals(View.INVISIBLE, home.findViewById(R.id.weathertemp).getVisibility());

            pager.setCurrentItem(0);
            idle();
            // Both the image and the detail button must open DetailActivity with the same outfit
            // in the "outfit" extra.
            pageOf(home, outfits.get(0)).findViewById(R.id.galleryitemimage).performClick();
            Intent detail = shadowOf(home).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(outfits.get(0), detail.getSerializableExtra("outfit"));
            pageOf(home, outfits.get(0)).findViewById(R.id.home_detail).performClick();
            detail = shadowOf(home).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(outfits.get(0), detail.getSerializableExtra("outfit"));
        }
    }

    /** The heart and label follow the stored favourite state, which a restarted app reads back from its file. */
    @Test
    public void favouriteToggleIsStoredAndSurvivesARestart() throws Exception {
        try (FeedServer server = new FeedServer(FeedServer.dataDir(tmp.newFolder(), 2, 0))) {
            // Called before every startHome so that Home reads the favourite state back from the
            // stored file, as a restarted app would.
            restartFavoritesStore();
            List<Outfit> outfits = server.outfits();
            HomeActivity home = startHome(outfits).get();
            // With two outfits, index 1 is the newest outfit.
            TextView heart = pageOf(home, outfits.get(1)).findViewById(R.id.home_favorite);
            assertFavourite(heart, false);
            heart.performClick();
            assertFavourite(heart, true);

            restartFavoritesStore();
            home = startHome(server.outfits()).get();
            heart = pageOf(home, outfits.get(1)).findViewById(R.id.home_favorite);
            assertFavourite(heart, true);
            // Only the toggled outfit is a favourite; the other one's stored state is untouched.
            assertFavourite(pageOf(home, outfits.get(0)).findViewById(R.id.home_favorite), false);
            heart.performClick();
            assertFavourite(heart, false);

            // A third start checks that removing the favourite was stored as well.
            restartFavoritesStore();
            home = startHome(server.outfits()).get();
            assertFavourite(pageOf(home, outfits.get(1)).findViewById(R.id.home_favorite), false);
        }
    }

    /** Sharing after a swipe writes THAT outfit's image, opens the chooser and tracks the share. */
    @Test
    public void shareWritesTheShownOutfitsImageAndOpensTheChooser() throws Exception {
        File data = FeedServer.dataDir(tmp.newFolder(), 3, 0);
        try (FeedServer server = new FeedServer(data)) {
            List<Outfit> outfits = server.outfits();
            Outfit older = outfits.get(0);
            // the older outfit's image gets a size of its own, so the written PNG tells which image was shared
            File image = new File(data, "images/" + older.getThumbnailUrl().substring(older.getThumbnailUrl().lastIndexOf('/') + 1));
            // Crops the top-left 120 by 160 pixels and overwrites the file in place, so the source
            // image must be at least that large.
            ImageIO.write(ImageIO.read(image).getSubimage(0, 0, 120, 160), "png", image);
            HomeActivity home = startHome(outfits).get();
            ViewPager pager = home.findViewById(R.id.outfitpager);
            // The older page is selected so that sharing must use the page in view, not the newest
            // outfit that Home opens on.
            pager.setCurrentItem(0);
            idle();
            // FileProvider keeps its roots statically: each test has its own cache directory, a process has one
            ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
            pageOf(home, older).findViewById(R.id.btnShare).performClick();
            // Polls while pumping the looper until an activity is started, because the share does
            // not start the chooser in the same main-looper pass as the click.
            Intent chooser = awaitStartedActivity(home);

            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/png", send.getType());
            // The content URI must point to the same file that is read back below from the cache
            // directory's documents folder.
            assertEquals(Uri.parse("content://nl.bririlio.whattowear/documents/outfit.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(home.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
            // The share text names the outfit's day and short month in the Dutch locale.
            String day = new SimpleDateFormat("d MMM", new Locale("nl")).format(older.getDate());
            assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Bekijk de look van " + day + " "));

            BufferedImage written = ImageIO.read(new File(home.getCacheDir(), "documents/outfit.png"));
            // A written size of 120 by 160 can only come from the cropped older image, so it
            // proves which outfit was shared.
            assertEquals(120, written.getWidth());
            assertEquals(160, written.getHeight());

            // All analytics log messages are joined so one contains check can search every hit.
            String hits = ShadowLog.getLogsForTag("GAv4").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
            // The event category is "home_" followed by the outfit date as yyyyMMdd digits.
            String event = "home_" + new SimpleDateFormat("yyyyMMdd").format(older.getDate());
            assertTrue(hits, hits.contains("&ec=" + event) && hits.contains("&ea=share"));
        }
    }

    /** The countdown page counts down to 19:00; its box stores the setting, sets or cancels the alarm and recolours the last line. */
    @Test
    public void countdownPageCountsDownAndKeepMeInformedSetsTheAlarm() throws Exception {
        // One outfit, so the countdown page is at index 1.
        try (FeedServer server = new FeedServer(FeedServer.dataDir(tmp.newFolder(), 1, 0))) {
            HomeActivity home = startHome(server.outfits()).get();
            ViewPager pager = home.findViewById(R.id.outfitpager);
            pager.setCurrentItem(1);
            // One second lets at least one tick run on the countdown page.
            pumpFor(1000);
            // the header shows the day the countdown leads to
            assertTrue(((TextView) home.findViewById(R.id.date)).getText().length() > 0);
            View counter = counterPage(home);
            // between ticks both flaps of the seconds are down again
            for (int i = 0; i < 100 && (counter.findViewById(R.id.counter_flap_1_seconds).getVisibility() == View.VISIBLE
                    || counter.findViewById(R.id.counter_flap_2_seconds).getVisibility() == View.VISIBLE); i++) {
                pump(10);
            }
            assertEquals(View.INVISIBLE, counter.findViewById(R.id.counter_flap_1_seconds).getVisibility());
            assertEquals(View.INVISIBLE, counter.findViewById(R.id.counter_flap_2_seconds).getVisibility());
            // Turns the six digits into seconds; for example 01:02:03 gives 3600 + 120 + 3 = 3723.
            long shown = 3600L * digits(counter, R.id.counter_digit_hour_1, R.id.counter_digit_hour_2)
                    + 60L * digits(counter, R.id.counter_digit_minute_1, R.id.counter_digit_minute_2)
                    + digits(counter, R.id.counter_digit_second_1, R.id.counter_digit_second_2);
            long left = (HomeActivity.getTargetTime().getTimeInMillis() - System.currentTimeMillis()) / 1000;
            // shown at the last tick, up to a second ago (a day more if 19:00 passed in between)
            assertTrue(shown + " vs " + left, Math.floorMod(shown - left + 1, 24 * 3600) <= 3);

            CheckBox box = counter.findViewById(R.id.keepMeInformedSwitch);
            AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
            // The box starts unchecked, so no alarm may be stored before the test runs.
            assertFalse(box.isChecked());
            assertFalse(lastLineSelected(home));
            box.performClick();
            assertTrue(Util.isAlarmed(home));
            assertEquals(home.getString(R.string.keep_me_informed_on), box.getText().toString());
            // The alarm must be a daily RTC_WAKEUP at 19:00 whose PendingIntent targets LocalPush.
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
            assertEquals(LocalPush.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // While the alarm is on, the countdown's indicator line takes a colour different from
            // the outfit lines.
            assertTrue(lastLineSelected(home));

            box.performClick();
            assertFalse(Util.isAlarmed(home));
            assertEquals(home.getString(R.string.keep_me_informed_off), box.getText().toString());
            // Unchecking must cancel the alarm, leaving none scheduled.
            assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
            assertFalse(lastLineSelected(home));

            // a countdown page that the pager drops stops ticking
            pager.getAdapter().notifyDataSetChanged();
            pump(300);
            TextView second = counter.findViewById(R.id.counter_digit_second_2);
            // A marker that any further tick on this detached view would overwrite within the next
            // 1.5 s.
            second.setText("x");
            pumpFor(1500);
            assertEquals("x", second.getText().toString());

            // at zero the ticker shows 00:00:00 and runs its action (Home's: download the feed) once
            View zero = home.getLayoutInflater().inflate(R.layout.counter, null);
            AtomicInteger downloads = new AtomicInteger();
            Calendar past = Calendar.getInstance();
            past.add(Calendar.SECOND, -1);
            new CountdownTicker(new Handler(Looper.getMainLooper()), zero, past, downloads::incrementAndGet);
            // Waits up to 100 steps of 20 ms for the action to run.
            for (int i = 0; i < 100 && downloads.get() == 0; i++) {
                pump(20);
            }
            assertEquals(0, digits(zero, R.id.counter_digit_hour_1, R.id.counter_digit_hour_2)
                    + digits(zero, R.id.counter_digit_minute_1, R.id.counter_digit_minute_2)
                    + digits(zero, R.id.counter_digit_second_1, R.id.counter_digit_second_2));
            // Further ticks after zero must not run the action again, so the count stays at 1.
            pumpFor(1500);
            assertEquals(1, downloads.get());
        }
    }

    /** Back on Home, a newer feed is downloaded and shown (more pages, no crash, the outfit in view stays in view); a failed one toasts and keeps the pages. */
    @Test
    public void refreshShowsANewerFeed() throws Exception {
        // Three outfits are served at first, so Home starts with 4 pages.
        File data = FeedServer.dataDir(tmp.newFolder(), 3, 1);
        try (FeedServer server = new FeedServer(data)) {
            List<Outfit> outfits = server.outfits();
            ActivityController<HomeActivity> controller = startHome(outfits);
            HomeActivity home = controller.get();
            ViewPager pager = home.findViewById(R.id.outfitpager);

            File broken = new File(data, "outfits/broken.json");
            // A file holding only "{" makes the feed fail; the pause, stop, restart and resume
            // cycle brings Home back to the front, which starts the download.
            Files.write(broken.toPath(), "{".getBytes());
            controller.pause().stop().restart().resume();
            // Polls up to 10 s for the error toast.
            for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
                pump(50);
            }
            assertEquals(home.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            // After the failure the old pages must remain.
            assertEquals(4, pager.getAdapter().getCount());

            broken.delete();
            // Index 1 is kept in view to check that the same outfit stays shown after an older one
            // is inserted before it.
            pager.setCurrentItem(1);
            idle();
            // the new feed has today's outfit and, before the others, an older one
            FeedServer.writeOutfit(data, new File("stubs/data/outfits/2026-12-10.json").toPath(), LocalDate.now());
            FeedServer.writeOutfit(data, new File("stubs/data/outfits/2026-12-10.json").toPath(), LocalDate.now().minusDays(4));
            controller.pause().stop().restart().resume();
            for (int i = 0; i < 200 && pager.getAdapter().getCount() == 4; i++) {
                pump(50);
            }
            assertEquals(6, pager.getAdapter().getCount());
            // The outfit that was at index 1 moves to index 2 behind the inserted older one, and
            // the pager must move with it.
            assertEquals(outfits.get(1), server.outfits().get(2));
            assertEquals(2, pager.getCurrentItem());
            pager.setCurrentItem(4);
            idle();
            // The fifth outfit, just before the countdown at index 5, is today's.
            Outfit today = server.outfits().get(4);
            assertEquals(ActivityAdapter.formatDate(today.getDate()).toUpperCase(),
                    ((TextView) home.findViewById(R.id.date)).getText().toString());
            assertNotNull(pageOf(home, today));
        }
    }

    /** On the countdown page, a newer feed puts today's outfit under the pager, and the header shows its weather. */
    @Test
    public void refreshOnTheCountdownPageShowsTheNewOutfitsHeader() throws Exception {
        // Two outfits plus the countdown give 3 pages; index 2 is the countdown.
        File data = FeedServer.dataDir(tmp.newFolder(), 2, 1);
        try (FeedServer server = new FeedServer(data)) {
            ActivityController<HomeActivity> controller = startHome(server.outfits());
            HomeActivity home = controller.get();
            ViewPager pager = home.findViewById(R.id.outfitpager);
            pager.setCurrentItem(2);
            idle();

            FeedServer.writeOutfit(data, new File("stubs/data/outfits/2026-12-13.json").toPath(), LocalDate.now());
            controller.pause().stop().restart().resume();
            for (int i = 0; i < 200 && pager.getAdapter().getCount() == 3; i++) {
                pump(50);
            }
            assertEquals(4, pager.getAdapter().getCount());
            // The index stays 2, but with today's outfit inserted that index now holds the new
            // outfit, so its weather must reappear in the header.
            assertEquals(2, pager.getCurrentItem());
            TextView temperature = home.findViewById(R.id.weathertemp);
            ImageView icon = home.findViewById(R.id.weathericon);
            assertEquals(View.VISIBLE, temperature.getVisibility());
            assertEquals(server.outfits().get(2).getWeather().getTemp() + "°C", temperature.getText().toString());
            assertEquals(View.VISIBLE, icon.getVisibility());
            assertEquals(R.drawable.ic_weather_sunny, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /** Starts Home as the splash does, with the outfits extra, and waits for the outfit images. */
    private ActivityController<HomeActivity> startHome(List<Outfit> outfits) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // Wrapped in an ArrayList because the extra is passed as a Serializable.
        intent.putExtra(SplashActivity.RESULT, new ArrayList<>(outfits));
        // setup drives the activity through create, start, resume and visible.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        homes.add(controller);
        HomeActivity home = controller.get();
        for (Outfit outfit : outfits) {
            ImageView image = home.findViewById(R.id.outfitpager).findViewWithTag(outfit);
            // Waits up to 200 steps of 50 ms, 10 s, for each outfit's image to load.
            for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
                pump(50);
            }
            assertNotNull(image.getDrawable());
        }
        // Home starts GDPRActivity on its first start; consuming that intent here means later
        // getNextStartedActivity calls see only activities the test itself triggers.
        assertEquals(GDPRActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        return controller;
    }

    /** The pager page showing the outfit: its image carries the outfit as tag. */
    private static View pageOf(HomeActivity home, Outfit outfit) {
        // The outfit's image is the direct child of its page, so its parent is the page.
        return (View) home.findViewById(R.id.outfitpager).findViewWithTag(outfit).getParent();
    }

    private static View counterPage(HomeActivity home) {
        // The keep-me-informed box is a direct child of the countdown page.
        return (View) home.findViewById(R.id.outfitpager).findViewById(R.id.keepMeInformedSwitch).getParent();
    }

    private static void assertFavourite(TextView heart, boolean favourite) {
        // Both the label and the left compound drawable must match the favourite state.
        assertEquals(heart.getContext().getString(favourite ? R.string.already_favorites_button : R.string.add_to_favorites_button),
                heart.getText().toString());
        assertEquals(favourite ? R.drawable.ic_heart_black_filled : R.drawable.ic_heart_black,
                shadowOf(heart.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // setAccessible allows a private static field to be read through get(null).
        field.setAccessible(true);
        return field;
    }

    /**
     * Reads two one-digit TextViews as tens and units; "0" and "7" give 7. Any non-numeric text,
     * such as a marker, throws NumberFormatException.
     */
    private static int digits(View counter, int tens, int units) {
        return Integer.parseInt(((TextView) counter.findViewById(tens)).getText().toString()) * 10
                + Integer.parseInt(((TextView) counter.findViewById(units)).getText().toString());
    }

    /** Draws the page indicator and returns the paint colours of its lines, left to right. */
    private static List<Integer> lineColours(HomeActivity home) {
        LinePageIndicator indicator = home.findViewById(R.id.pageindicator);
        List<Integer> colours = new ArrayList<>();
        // The Canvas subclass replaces drawLine so nothing is rendered and each line's paint
        // colour is recorded in draw order.
        indicator.draw(new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        return colours;
    }

    /** The index of the one line in a colour of its own (the selection), -1 if all lines look alike. */
    private static int selectedLine(HomeActivity home) {
        List<Integer> colours = lineColours(home);
        for (int i = 0; i < colours.size(); i++) {
            int colour = colours.get(i);
            // A colour seen exactly once marks the selection, but only with more than two lines:
            // with two lines of different colours both are unique, so the result would be
            // ambiguous. For example, colours [a, a, b, a] give index 2.
            if (colours.stream().filter(c -> c == colour).count() == 1 && colours.size() > 2) {
                return i;
            }
        }
        return -1;
    }

    /** With the countdown page shown: whether its (last) line differs from the first, an outfit's. */
    private static boolean lastLineSelected(HomeActivity home) {
        List<Integer> colours = lineColours(home);
        // Assumes the first line, an outfit's, is never the selected one while the countdown is
        // shown.
        return !colours.get(colours.size() - 1).equals(colours.get(0));
    }

    private static Intent awaitStartedActivity(HomeActivity home) throws InterruptedException {
        // At most 200 steps of 50 ms, 10 s.
        for (int i = 0; i < 200; i++) {
            pump(50);
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("no activity started");
    }

    private static void pumpFor(long millis) throws InterruptedException {
        // Pumps in 50 ms steps, so 1000 gives 20 pumps and 1500 gives 30.
        for (long t = 0; t < millis; t += 50) {
            pump(50);
        }
    }

    private static void pump(long millis) throws InterruptedException {
        // The real sleep lets background threads make progress; idle then runs whatever they
        // posted to the main looper.
        Thread.sleep(millis);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
