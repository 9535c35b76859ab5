/*
 * Holds an ad view and starts loading an ad as soon as it is built, allowing either of two sizes,
 * 300×100 or 320×100. attached and detached forward window attach state to the ad view's resume
 * and pause. If the layout has no ad view, the constructor returns early and attached and detached
 * do nothing. fillData ignores its outfit, so binding never changes the row.
 */
package nl.bririlio.whattowear.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.appnexus.opensdk.AdSize;

import fi.fenravo.kit.sanomakit_advertisement.SKAdException;
import fi.fenravo.kit.sanomakit_advertisement.providers.SKAdProviderAppNexus;

import java.util.ArrayList;

import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.component.CustomSKAdView;
import nl.bririlio.whattowear.model.Outfit;

/**
 * The ViewHolder used for Advertisement
 */
public class GarmentFooterHolder extends RecyclerView.ViewHolder {
    private CustomSKAdView detailsAdBottom;

    public GarmentFooterHolder(View itemView) {
        super(itemView);
        detailsAdBottom = itemView.findViewById(R.id.advertisement);

        if (detailsAdBottom == null)
            return;

        try {
            // Offering two sizes lets the provider fill the slot with whichever fits, instead of
            // the single size used elsewhere.
            ArrayList<AdSize> adSizes = new ArrayList<>();
            AdSize add1 = new AdSize(300, 100);
            AdSize add2 = new AdSize(320, 100);
            adSizes.add(add1);
            adSizes.add(add2);

            detailsAdBottom.loadAdWithAdProvider(new SKAdProviderAppNexus(7463,"whattowear-nl_asc_ros_h2")
                    .setAdSizes(adSizes)
                    .setEnableCustomMacro(true));
        } catch (SKAdException e) {
            // A failed load is only printed, so the row is still shown without an ad.
            e.printStackTrace();
        }

    }

    void attached(){
        if(detailsAdBottom != null)
            detailsAdBottom.onActivityResume();
    }

    void detached(){
        if(detailsAdBottom != null)
            detailsAdBottom.onActivityPause();
    }

    public void fillData(Outfit outfit) {

    }
}
