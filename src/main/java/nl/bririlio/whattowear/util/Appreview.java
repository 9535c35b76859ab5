/*
 * Singleton that schedules a three-page app review popup built by a helper library and handles its
 * four button callbacks. init does its setup once per instance: it updates the helper's limits
 * and, when the helper reports that a rating request is due, posts showDialog with a 10 second
 * delay. startIfNeeded can queue it again while dialogShown is false. showDialog builds the page
 * configs from the current activity's resources, shows a non-cancelable, untitled dialog and sets
 * dialogShown. Each callback logs an analytics event and dismisses the dialog; feedback yes then
 * opens an email chooser and rate yes opens the store listing.
 */
package nl.bririlio.whattowear.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Window;

import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowConfigSet;
import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowHelper;
import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewFlowViewConfigSet;
import fi.fenravo.kit.sanomakit_appreviewflow.AppReviewView;

import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.WhatToWearApplication;

public class Appreview implements AppReviewView.AppReviewFlowListener {

    /**
     * Milliseconds for postDelayed, so 10 seconds.
     */
    private static final int DIALOG_SHOW_DELAY = 10 * 1000;

    private AlertDialog appReviewDialog;

    /**
     * Passed with DIALOG_MAXSHOW to the helper's update; how the helper counts them is decided
     * inside the helper.
     */
    private static final int DIALOG_SHOW_NUMBER = 3;

    private static final int DIALOG_MAXSHOW = 3;

    /**
     * Static, so it spans all instances for the process; once true, startIfNeeded schedules
     * nothing more.
     */
    private static boolean dialogShown;

    private boolean initialized = false;

    /**
     * Kept in one field so removeCallbacks can cancel the same runnable that postDelayed queued.
     */
    private Runnable showDialog = new Runnable() {
        @Override
        public void run() {
            final Activity currentActivity = WhatToWearApplication.getCurrentActivity();
            // The activity may have closed or changed during the delay; with none, or one that is
            // finishing, nothing is shown and dialogShown stays false.
            if (currentActivity == null || currentActivity.isFinishing()) {
                return;
            }

            // First page: both buttons are filled with the button color and have white text, with
            // no border around the page.
            final AppReviewFlowViewConfigSet firstPageConfigSet =
                    new AppReviewFlowViewConfigSet(currentActivity.getResources().getString(R.string.appreview_first_message),
                            currentActivity.getResources().getString(R.string.appreview_first_yes),
                            currentActivity.getResources().getString(R.string.appreview_first_no));
            firstPageConfigSet.setNoButtonBackgroundColor(currentActivity.getResources().getColor(R.color.fc_appreview_button_color));
            firstPageConfigSet.setNoButtonBorderColor(currentActivity.getResources().getColor(R.color.fc_appreview_button_color));
            firstPageConfigSet.setNoButtonTextColor(currentActivity.getResources().getColor(R.color.ww_white));
            firstPageConfigSet.setYesButtonBackgroundColor(currentActivity.getResources().getColor(R.color.fc_appreview_button_color));
            firstPageConfigSet.setYesButtonBorderColor(currentActivity.getResources().getColor(R.color.fc_appreview_button_color));
            firstPageConfigSet.setYesButtonTextColor(currentActivity.getResources().getColor(R.color.ww_white));
            firstPageConfigSet.setRequestTextTextColor(currentActivity.getResources().getColor(R.color.ww_black));
            firstPageConfigSet.setRootViewBackgroundColor(currentActivity.getResources().getColor(R.color.ww_white));
            firstPageConfigSet.setRootBorderType(AppReviewFlowViewConfigSet.BorderType.NONE);


            // Second page: the no button is white with colored border and text, and the yes button
            // is filled.
            final AppReviewFlowViewConfigSet secondPageConfigSet =
                    new AppReviewFlowViewConfigSet(currentActivity.getResources().getString(R.string.appreview_second_message),
                            currentActivity.getResources().getString(R.string.appreview_second_yes),
                            currentActivity.getResources().getString(R.string.appreview_second_no));
            secondPageConfigSet.setNoButtonBackgroundColor(currentActivity.getResources().getColor(R.color.ww_white));
            secondPageConfigSet.setNoButtonBorderColor(currentActivity.getResources().getColor(R.color.fc_appreview_button_color));
            secondPageConfigSet.setNoButtonTextColor(currentActivity.getResources().getColor(R.color.fc_appreview_button_color));
            secondPageConfigSet.setYesButtonBackgroundColor(currentActivity.getResources().getColor(R.color.fc_appreview_button_color));
            secondPageConfigSet.setYesButtonBorderColor(currentActivity.getResources().getColor(R.color.fc_appreview_button_color));
            secondPageConfigSet.setYesButtonTextColor(currentActivity.getResources().getColor(R.color.ww_white));
            secondPageConfigSet.setRequestTextTextColor(currentActivity.getResources().getColor(R.color.ww_black));
            secondPageConfigSet.setRootViewBackgroundColor(currentActivity.getResources().getColor(R.color.ww_white));
            firstPageConfigSet.setRootBorderType(AppReviewFlowViewConfigSet.BorderType.NONE);

            // The third page repeats the second page's color scheme.
            final AppReviewFlowViewConfigSet thirdPageConfigSet =
                    new AppReviewFlowViewConfigSet(currentActivity.getResources().getString(R.string.appreview_third_message),
                            currentActivity.getResources().getString(R.string.appreview_third_yes),
                            currentActivity.getResources().getString(R.string.appreview_third_no));
            thirdPageConfigSet.setNoButtonBackgroundColor(currentActivity.getResources().getColor(R.color.ww_white));
            thirdPageConfigSet.setNoButtonBorderColor(currentActivity.getResources().getColor(R.color.fc_appreview_button_color));
            thirdPageConfigSet.setNoButtonTextColor(currentActivity.getResources().getColor(R.color.fc_appreview_button_color));
            thirdPageConfigSet.setYesButtonBackgroundColor(currentActivity.getResources().getColor(R.color.fc_appreview_button_color));
            thirdPageConfigSet.setYesButtonBorderColor(currentActivity.getResources().getColor(R.color.fc_appreview_button_color));
            thirdPageConfigSet.setYesButtonTextColor(currentActivity.getResources().getColor(R.color.ww_white));
            thirdPageConfigSet.setRequestTextTextColor(currentActivity.getResources().getColor(R.color.ww_black));
            thirdPageConfigSet.setRootViewBackgroundColor(currentActivity.getResources().getColor(R.color.ww_white));


            // The pages are passed to the helper as first, second, third.
            final AppReviewFlowConfigSet appReviewFlowConfigSet = new AppReviewFlowConfigSet(firstPageConfigSet, secondPageConfigSet, thirdPageConfigSet);
            // This instance is the listener, so the four button callbacks below receive the
            // clicks.
            appReviewDialog = AppReviewFlowHelper.getInstance(currentActivity).getAppReviewPopup(currentActivity, appReviewFlowConfigSet, Appreview.this);
            // Back presses and outside taps can't close it; the callbacks below dismiss it.
            appReviewDialog.setCancelable(false);
            // A transparent window background lets the pages' own root colors define the look.
            appReviewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Requested before show(), since a window feature can't be requested after content is
            // added.
            appReviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            appReviewDialog.show();
            // Set after showing, so later startIfNeeded calls don't queue a second dialog.
            dialogShown = true;
        }
    };

    /**
     * Created with the no-argument constructor, so getInstance must first run on a thread with a
     * looper, and showDialog runs on that thread.
     */
    private final Handler handler = new Handler();

    private static class AppreviewHolder {
        private static final Appreview INSTANCE = new Appreview();
    }

    protected Appreview() {    }

    public static Appreview getInstance() {
        return AppreviewHolder.INSTANCE;
    }

    public void init(Context context) {
        if (!initialized) {
            // update runs before shouldRatingRequestBeShown, so the check uses the limits just
            // set.
            AppReviewFlowHelper.getInstance(WhatToWearApplication.getCurrentActivity()).update(DIALOG_SHOW_NUMBER, DIALOG_MAXSHOW);
            if (AppReviewFlowHelper.getInstance(WhatToWearApplication.getCurrentActivity()).shouldRatingRequestBeShown()) {
                handler.postDelayed(showDialog, DIALOG_SHOW_DELAY);
            } else {
                // When no request is due, the dialog is marked as shown so startIfNeeded won't
                // schedule it during this process.
                dialogShown = true;
            }
            initialized = true;
        }
    }

    public void stopAppreviewHandler() {
        // Cancels only a pending show; a dialog already on screen stays.
        if (handler != null)
            handler.removeCallbacks(showDialog);
    }

    public void startIfNeeded() {
        // Any failed condition, including no current activity, sets dialogShown, so every later
        // call does nothing for the rest of the process.
        if (!dialogShown && WhatToWearApplication.getCurrentActivity() != null && AppReviewFlowHelper.getInstance(WhatToWearApplication.getCurrentActivity()).shouldRatingRequestBeShown()) {
            handler.postDelayed(showDialog, DIALOG_SHOW_DELAY);
        } else {
            dialogShown = true;
        }
    }

    @Override
    public void feedBackClicked() {
        final Activity currentActivity = WhatToWearApplication.getCurrentActivity();
        AnalyticsUtil.getInstance().trackEvent(AnalyticsUtil.SCREEN_APP_RATING, AnalyticsUtil.ACTION_CLICK, AnalyticsUtil.EVENT_FEEDBACK_YES);
        // Nulling the reference after dismiss makes later callbacks skip the dismissal.
        if (appReviewDialog != null && appReviewDialog.isShowing()) {
            appReviewDialog.dismiss();
            appReviewDialog = null;
        }
        // SENDTO with a mailto URI limits the chooser to email apps; subject and body are preset.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","contact@examplestyle.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");
        currentActivity.startActivity(Intent.createChooser(emailIntent, "Send feedback..."));
    }

    @Override
    public void rateClicked() {
        final Activity currentActivity = WhatToWearApplication.getCurrentActivity();
        AnalyticsUtil.getInstance().trackEvent(AnalyticsUtil.SCREEN_APP_RATING, AnalyticsUtil.ACTION_CLICK, AnalyticsUtil.EVENT_RATE_YES);
        if (appReviewDialog != null && appReviewDialog.isShowing()) {
            appReviewDialog.dismiss();
            appReviewDialog = null;
        }
        // The market: scheme opens a store app; if none handles it, ActivityNotFoundException
        // falls back to the store's web page.
        try {
            currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nl.bririlio.whattowear")));
        } catch (ActivityNotFoundException anfe) {
            currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=nl.bririlio.whattowear")));
        }
    }

    @Override
    public void feedbackNoClicked() {
        // The decline paths only log the event and close the dialog.
        AnalyticsUtil.getInstance().trackEvent(AnalyticsUtil.SCREEN_APP_RATING, AnalyticsUtil.ACTION_CLICK, AnalyticsUtil.EVENT_FEEDBACK_NO);
        if (appReviewDialog != null && appReviewDialog.isShowing()) {
            appReviewDialog.dismiss();
            appReviewDialog = null;
        }
    }

    @Override
    public void rateNoClicked() {
        AnalyticsUtil.getInstance().trackEvent(AnalyticsUtil.SCREEN_APP_RATING, AnalyticsUtil.ACTION_CLICK, AnalyticsUtil.EVENT_RATE_NO);
        if (appReviewDialog != null && appReviewDialog.isShowing()) {
            appReviewDialog.dismiss();
            appReviewDialog = null;
        }
    }
}
