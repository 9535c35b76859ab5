/*
 * Measures elapsed wall-clock milliseconds between startTimer and one of the stop methods, and
 * carries the category, name and label that describe the timing. startTime is the state the
 * methods share: a stop call before any start throws TimerInitializationException, and calling
 * startTimer again simply moves the start point. stopTimerAndSendEvent computes the interval the
 * same way as stopTimer and then hands this event to Engine.send.
 */
package fi.fenravo.kit.sanomakit_analytics_google.events;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_base.TimerInitializationException;

import java.util.Calendar;
import java.util.Date;

public class TimingEvent extends Event {

    /**
     * Null means the timer was never started; both stop methods check it before computing.
     */
    private Date startTime;
    /**
     * Milliseconds; stays 0 until a stop method runs or setTimingInterval is called, and
     * startTimer does not reset it.
     */
    private long timingInterval;

    private String timingCategory;
    private String timingName;
    private String timingLabel;

    public TimingEvent(String timingCategory, String timingName, String timingLabel) {
        this.timingCategory = timingCategory;
        this.timingName = timingName;
        this.timingLabel = timingLabel;
    }

    public TimingEvent(String timingCategory, String timingName,
                       String timingLabel, boolean startNow) {
        this.timingCategory = timingCategory;
        this.timingName = timingName;
        this.timingLabel = timingLabel;
        // With startNow false the timer stays unset, so startTimer must be called before either
        // stop method.
        if (startNow)  startTimer();
    }

    public void startTimer() {
        startTime = Calendar.getInstance().getTime();
    }

    public void stopTimer() throws TimerInitializationException {
        if (startTime == null) {
            throw new TimerInitializationException("Timer has not been started.");
        }

        // Example: started at 1000 ms since the epoch and stopped at 1750 gives an interval of
        // 750.
        timingInterval = Calendar.getInstance().getTime().getTime() - startTime.getTime();
    }

    public void stopTimerAndSendEvent() throws TimerInitializationException {
        if (startTime == null) {
            throw new TimerInitializationException("Timer has not been started.");
        }

        timingInterval = Calendar.getInstance().getTime().getTime() - startTime.getTime();
        // The interval is set before sending, so backends read the finished value.
        Engine.send(this);
    }

    public String getTimingCategory() {
        return timingCategory;
    }

    public void setTimingCategory(String timingCategory) {
        this.timingCategory = timingCategory;
    }

    public String getTimingName() {
        return timingName;
    }

    public void setTimingName(String timingName) {
        this.timingName = timingName;
    }

    public String getTimingLabel() {
        return timingLabel;
    }

    public void setTimingLabel(String timingLabel) {
        this.timingLabel = timingLabel;
    }

    public long getTimingInterval() {
        return timingInterval;
    }

    public void setTimingInterval(long timingInterval) {
        this.timingInterval = timingInterval;
    }
}
