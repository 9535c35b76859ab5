/*
 * Holds the ad row that GarmentAdapter places at position 4. The constructor looks up the ad view
 * and starts loading one 320×100 ad with an empty list of custom key-values. The adapter calls
 * attached and detached as the row enters and leaves the window, which resume and pause the ad
 * view. If the layout has no ad view, every later call does nothing.
 */
package nl.bririlio.whattowear.util;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import fi.fenravo.kit.sanomakit_advertisement.SKAdException;
import fi.fenravo.kit.sanomakit_advertisement.providers.SKAdProviderAppNexus;

import java.util.ArrayList;

import nl.bririlio.whattowear.R;
import nl.bririlio.whattowear.component.CustomSKAdView;
import nl.bririlio.whattowear.model.Outfit;

/**
 * The ViewHolder used for Advertisement
 */
class GarmentAdvertisementHolder extends RecyclerView.ViewHolder {
    private CustomSKAdView advertisement;

    GarmentAdvertisementHolder(View itemView) {
        super(itemView);
        advertisement = itemView.findViewById(R.id.advertisement);

        // Without an ad view there is nothing to load or to resume and pause later.
        if (advertisement == null)
            return;

        try {
            ArrayList<Pair<String, String>> keyValues = new ArrayList<>();
            advertisement.loadAdWithAdProvider(new SKAdProviderAppNexus(7463,"whattowear-nl_asc_ros_h2")
                .setAdSize(320,100)
                .setCustomKeyValues(keyValues)
                .setEnableCustomMacro(true)
            );
        } catch (SKAdException e) {
            // A failed ad load is logged and the row stays in the list without an ad.
            Log.e("WTW", "Faield to load ad.", e);
        }

    }

    void attached(){
        if(advertisement != null)
            advertisement.onActivityResume();
    }

    void detached(){
        if(advertisement != null)
            advertisement.onActivityPause();
    }

    void fillData(Outfit outfit) {
    }


}
