/*
 * Holds one view configuration for each of the three screens of the review flow: the first prompt,
 * the feedback screen and the rate screen. It is a plain mutable holder. The constructor takes all
 * three, and setters can replace any one later, with no null checks.
 */
package fi.fenravo.kit.sanomakit_appreviewflow;

/**
 * This class consists an AppReviewFlowViewConfigSet for each view in the app review flow.
 */
public class AppReviewFlowConfigSet {
    private AppReviewFlowViewConfigSet firstView;
    private AppReviewFlowViewConfigSet feedbackView;
    private AppReviewFlowViewConfigSet rateView;

    /**
     * All three parameters share one type, so swapping the argument order compiles but wires each
     * screen to another screen's configuration.
     */
    public AppReviewFlowConfigSet(AppReviewFlowViewConfigSet firstView,
                                  AppReviewFlowViewConfigSet feedbackView,
                                  AppReviewFlowViewConfigSet rateView) {
        this.firstView = firstView;
        this.feedbackView = feedbackView;
        this.rateView = rateView;
    }

    public AppReviewFlowViewConfigSet getFirstView() {
        return firstView;
    }

    public void setFirstView(AppReviewFlowViewConfigSet firstView) {
        this.firstView = firstView;
    }

    public AppReviewFlowViewConfigSet getFeedbackView() {
        return feedbackView;
    }

    public void setFeedbackView(AppReviewFlowViewConfigSet feedbackView) {
        this.feedbackView = feedbackView;
    }

    public AppReviewFlowViewConfigSet getRateView() {
        return rateView;
    }

    public void setRateView(AppReviewFlowViewConfigSet rateView) {
        this.rateView = rateView;
    }
}
