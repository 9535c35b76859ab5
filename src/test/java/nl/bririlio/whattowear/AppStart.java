/*
 * Runs the whole app inside Robolectric for a fixed time and saves what each screen looks like. A
 * deque of activity controllers works as a back stack: launch() pushes each activity the app
 * starts and pauses and stops the one below it, and the main loop pops finished activities and
 * brings back the one underneath. pump() sleeps in real time, then idles the main looper for the
 * time that really passed, so the looper clock keeps pace with the wall clock. Each shown screen
 * is drawn from its decor view into a bitmap.
 */
package nl.bririlio.whattowear;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric from the manifest's launcher intent and does only the host's part. It
 * creates the manifest's content providers, pumps the main looper in real time, launches each activity that the
 * app starts, and saves a PNG of each screen it shows under target/start/. Run by the README's start command, not
 * by a plain `mvn test` (its name does not end in Test). Seconds to run: -Dstart.seconds (default 20).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Back stack whose head is the foreground activity: launch() pushes onto the head and peek()
     * reads it, and the main loop removes finishing entries.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Wall-clock time in nanoseconds at the last pump, starting when the instance is built, so the
     * first pump also covers the time spent creating providers and launching.
     */
    private long lastPump = System.nanoTime();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each provider the manifest declares is built from its class name and created with its
        // ProviderInfo, so its authority comes from the manifest.
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        // Deadline in wall-clock milliseconds; for example -Dstart.seconds=5 gives now plus 5000.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
        while (System.currentTimeMillis() < end) {
            pump(50);
            // getNextStartedActivity consumes one intent, so if several are queued, one is
            // launched per 50 ms pass.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next);
            }
            // The top is read before removal so that the loop can tell afterwards whether the
            // foreground activity itself finished.
            ActivityController<? extends Activity> top = stack.peek();
            // The predicate destroys as a side effect. The resumed top is paused and stopped
            // first, while the others were stopped at launch and are only destroyed. destroy()
            // returns its controller, so the predicate is true exactly when the activity is
            // finishing.
            stack.removeIf(controller -> controller.get().isFinishing()
                    && (controller == top ? controller.pause().stop() : controller).destroy() != null);
            // This acts as a back navigation: the new head, stopped when it was covered, is
            // restarted and resumed, given 500 ms to redraw, and saved with the "-back" suffix.
            if (top != null && top.get().isFinishing() && !stack.isEmpty()) {
                stack.peek().restart().resume();
                pump(500);
                screenshot(stack.peek().get(), "-back");
            }
        }
        // The deque iterates from the head, so the screens still open are saved from the
        // foreground one down.
        for (ActivityController<? extends Activity> controller : stack) {
            screenshot(controller.get(), "-end");
        }
    }

    private void launch(Intent intent) throws Exception {
        // Only explicit intents carry a component, so implicit ones such as a chooser or a view
        // intent give null here.
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        // Any class name that does not start with the app's package name, and every implicit
        // intent, is printed and not launched.
        if (name == null || !name.startsWith(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("start: the app asked the host for " + intent);
            return;
        }
        // The order follows Android's: the old activity is paused before the new one is created
        // and resumed by setup(), and stopped only after that.
        ActivityController<? extends Activity> previous = stack.peek();
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        if (previous != null) {
            previous.stop();
        }
        stack.push(controller);
        // lets the screen lay out and load its images before it is saved
        pump(1500);
        screenshot(controller.get(), "");
    }

    /**
     * The real sleep lets background threads such as network and image loading make progress. The
     * idle then runs every main-looper task that fell due in the measured time.
     */
    private void pump(long millis) throws InterruptedException {
        Thread.sleep(millis);
        long now = System.nanoTime();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastPump));
        lastPump = now;
    }

    private static void screenshot(Activity activity, String suffix) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A decor view that has not yet been laid out is skipped, because a bitmap with zero width
        // or height cannot be created.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        // The bitmap matches the decor view in pixels. With the class's w360dp-h640dp-xhdpi
        // qualifiers, a full-screen decor is 720 by 1280.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file name is the activity's simple name plus the suffix, so a later screenshot of
        // the same activity with the same suffix overwrites the earlier one.
        File file = new File("target/start/" + activity.getClass().getSimpleName() + suffix + ".png");
        // Creates target/start, relative to the working directory, on the first save.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: saved screen " + activity.getClass().getSimpleName() + " to " + file);
    }
}
