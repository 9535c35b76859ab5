// Stand-in for the AppNexus Mobile SDK's InterstitialAdView (com.appnexus.opensdk), which no
// registry serves. Only the members the kit calls: once loaded, showWithAutoDismissDelay shows
// the placeholder drawn by AdView full screen in a dialog and closes it after the delay.
package com.appnexus.opensdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class InterstitialAdView extends AdView {

    private ArrayList<AdSize> allowedSizes;
    private int closeButtonDelay;
    private boolean dismissOnClick;

    public InterstitialAdView(Context context) {
        super(context);
    }

    public void setAllowedSizes(ArrayList<AdSize> allowedSizes) {
        this.allowedSizes = allowedSizes;
    }

    public void setCloseButtonDelay(int closeButtonDelay) {
        this.closeButtonDelay = closeButtonDelay;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    @Override
    String describe() {
        return "InterstitialAdView[sizes=" + allowedSizes + " closeButtonDelay=" + closeButtonDelay
                + " dismissOnClick=" + dismissOnClick + "]";
    }

    /**
     * Shows the loaded placeholder; a delay of 0 or less keeps it until it is dismissed.
     *
     * @return false when nothing is loaded or the view has no activity to show in
     */
    public boolean showWithAutoDismissDelay(int delayMillis) {
        if (!isLoaded() || !(getContext() instanceof Activity)) {
            Log.w(TAG, "InterstitialAdView: nothing to show (loaded=" + isLoaded() + ")");
            return false;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(this);
        if (dismissOnClick) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
        if (delayMillis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, delayMillis);
        }
        return true;
    }
}
