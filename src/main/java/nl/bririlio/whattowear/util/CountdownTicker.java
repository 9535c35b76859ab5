package nl.bririlio.whattowear.util;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import nl.bririlio.whattowear.HomeActivity;
import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.component.WWTextView;

/**
 * Code for the animation, timing and such for counting down to the next image.
 */
public class CountdownTicker implements Runnable {

    /**
     * Duration of the flap animation in milliseconds.
     */
    private static final int frameLength = 75;

    /**
     * Starts true so the first tick redraws all three flap sets, because no digits have been shown
     * yet.
     */
    private boolean firstRun = true;


    // The view we're updating (through our handler)
    private View view;

    // The handler to pass execution to the UI thread
    private Handler handler;

    // Time that the action should be executed
    private Calendar targetTime;

    // The action to run after reaching the target time
    private Runnable targetAction;


    /**
     * The ticker starts at once (delay 0) on its own single-thread scheduler and runs every 1000
     * ms, until the view is detached from its window. Each run sleeps about two frames (2 × 75 =
     * 150 ms), well inside the period. A fixed-rate task never overlaps itself.
     */
    public CountdownTicker(Handler handler, View view, Calendar targetTime, Runnable targetAction) {
        this.handler = handler;
        this.view = view;
        this.targetTime = targetTime;
        this.targetAction = targetAction;

        // Execute this .run() every second
        final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(this, 0, 1000, TimeUnit.MILLISECONDS);
        // A page that is removed, or whose activity is destroyed, leaves the window for good.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                scheduler.shutdown();
            }
        });
    }


    /**
     * Update the timer to tick down.
     *
     * The timer has 6 digits arranged in 3 pairs:
     * * Hours
     * * Minutes (00 to 59)
     * * Seconds (00 to 59)
     *
     * The tick animation of the timer is this:
     * * The top half of the last number flips down
     *   (the top of the next number remains showing in the background)
     * * The top half of the next number is now showing
     * * The bottom half of the previous number flips down
     *   (the bottom of the next number gets revealed in the background)
     * * The last is revealed (all animations are now finished)
     */
    @Override
    public void run() {
        Calendar currentTime = Calendar.getInstance();

        long unixTime         = targetTime.getTimeInMillis() / 1000;
        long unixTimeNow      = currentTime.getTimeInMillis() / 1000;

        // Clamped at zero, so a target time in the past shows 00:00:00 and fires the target action
        // instead of showing negative digits.
        long unixDifference = Math.max(0, unixTime - unixTimeNow);

        // Split the remaining seconds into hours, minutes and seconds
        final int hours   = (int) (unixDifference / 3600);
        // Example: 3725 seconds left gives 1 hour, 2 minutes and 5 seconds.
        final int minutes = (int) ((unixDifference % 3600) / 60);
        final int seconds = (int) (unixDifference % 60);

        // Should we update the minutes/hours flaps?
        final boolean minutesChanged = (seconds == 59 || firstRun);
        // Seconds reading 59 means the minute just rolled over, so the minutes flap turns. Hours
        // turn only when minutes roll on that same tick. Example: 01:00:00 to 00:59:59 turns all
        // three.
        final boolean hoursChanged   = (minutesChanged && minutes == 59) || firstRun;

        // Mark any next ticks after this one.
        firstRun = false;

        // Transfer execution back to the UI thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Show the current top flap of every changed set
                updateFlap(R.id.counter_flap_1_seconds, View.VISIBLE);

                if (minutesChanged) {
                    updateFlap(R.id.counter_flap_1_minutes, View.VISIBLE);
                }

                if (hoursChanged) {
                    updateFlap(R.id.counter_flap_1_hours, View.VISIBLE);
                }
            }
        });

        // This sleeps on the scheduler thread, not the UI thread, so the three posted phases reach
        // the UI about 75 ms apart.
        waitForFrame();

        // Transfer execution back to the UI thread again
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Hide the flap that has been replaced previously
                updateFlap(R.id.counter_flap_1_seconds, View.INVISIBLE);

                // Show the top flap of the final set (which is now behind the current top flap)
                updateFlap(R.id.counter_flap_2_seconds, View.VISIBLE);

                // Update the seconds digits
                updateDigit(R.id.counter_digit_second_1, seconds / 10);
                updateDigit(R.id.counter_digit_second_2, seconds % 10);

                if (minutesChanged) {
                    updateFlap(R.id.counter_flap_1_minutes, View.INVISIBLE);
                    updateFlap(R.id.counter_flap_2_minutes, View.VISIBLE);
                }

                // Minute and hour digits are rewritten every tick, even when their flaps don't
                // move. The text only differs on a rollover.
                updateDigit(R.id.counter_digit_minute_1, minutes / 10);
                updateDigit(R.id.counter_digit_minute_2, minutes % 10);

                if (hoursChanged) {
                    updateFlap(R.id.counter_flap_1_hours, View.INVISIBLE);
                    updateFlap(R.id.counter_flap_2_hours, View.VISIBLE);
                }

                // Each hour digit view gets one character only while hours stay below 100.
                updateDigit(R.id.counter_digit_hour_1, hours / 10);
                updateDigit(R.id.counter_digit_hour_2, hours % 10);
            }
        });

        waitForFrame();

        // Transfer execution back to the UI thread one last time
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Hide the last top flaps, revealing the bottom
                updateFlap(R.id.counter_flap_2_seconds, View.INVISIBLE);

                if (minutesChanged) {
                    updateFlap(R.id.counter_flap_2_minutes, View.INVISIBLE);
                }

                if (hoursChanged) {
                    updateFlap(R.id.counter_flap_2_hours, View.INVISIBLE);
                }
            }
        });

        // Execute the action on the target time
        if (unixDifference == 0) {
            // Once the count reaches zero, the action is posted and a new target is taken. If the
            // new target is not in the future, the difference stays 0, so the action is posted
            // again on the next tick.
            handler.post(targetAction);
            targetTime = HomeActivity.getTargetTime(); // set the new target time
        }
    }


    /**
     * Wait one frame for the previous animation.
     */
    private static void waitForFrame() {
        try {
            Thread.sleep(frameLength);
        } catch (InterruptedException ex) {
        }
    }


    /**
     * Update the specified digit to the specified digit.
     */
    private void updateDigit(final int digitId, int digit) {
        View digitView = view.findViewById(digitId);

        // Ids that are missing or aren't a WWTextView are skipped without error.
        if (digitView instanceof WWTextView) {
            WWTextView digitTextView = (WWTextView) digitView;

            digitTextView.setText(String.valueOf(digit));
        }
    }

    /**
     * Change the flap of the specified id to the specified visibility.
     */
    private void updateFlap(final int flapId, final int visibility) {
        // Get the flap view
        ImageView flapImageView = (ImageView) view.findViewById(flapId);

        // Apply the requested visibility
        flapImageView.setVisibility(visibility);
    }
}
