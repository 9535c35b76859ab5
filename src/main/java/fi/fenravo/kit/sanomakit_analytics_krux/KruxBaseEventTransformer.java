package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_base.SKLogger;

import java.util.List;
import java.util.Map;

/**
 * Base class for KIT to Krux translations
 * Handles the translation from INFO object and Leiki object to Krux
 * @param <E> Child classes should implement this
 */

abstract class KruxBaseEventTransformer<E extends Event> extends KruxEventTransformer<E> {

    /**
     * Keeps custom keys apart from the fixed keys, e.g. the custom key "foo" is sent as "cp_foo".
     */
    private static final String PREFIX_CUSTOM_PARAMETER = "cp_";

    KruxBaseEventTransformer(boolean isStrict) {
        super(isStrict);
    }

    /**
     * This class adds info-object and leiki information from event into the bundle.
     * The bundle will be provided to Krux which will handle it.
     *
     * @param event to parse for information.
     * @return bundle of handled information.
     */
    @Override
    Bundle getPageAttributesFromEvent(@NonNull E event) {
        Bundle bundle = new Bundle();

        if (event.getInfo() != null) {
            // The enum ordinal is sent, so reordering the enum constants changes the values Krux
            // receives.
            bundle.putInt("info", event.getInfo().ordinal());
        }

        // Each Leiki list is comma-joined under its own key. A null or empty list leaves that key
        // out.
        if (event.getLeikiInformation() != null) {
            addItemToBundle(bundle, "kwLoc", event.getLeikiInformation().getLeikiLocation());
            addItemToBundle(bundle, "kwComp", event.getLeikiInformation().getLeikiCompany());
            addItemToBundle(bundle, "kwInd", event.getLeikiInformation().getLeikiIndustry());
            addItemToBundle(bundle, "kwCont", event.getLeikiInformation().getLeikiContent());
            addItemToBundle(bundle, "kwIab2", event.getLeikiInformation().getLeikiIAB());
            addItemToBundle(bundle, "brandsf", event.getLeikiInformation().getLeikiSmartSegments());
        }

        // Strict mode is passed to the event, which decides which custom parameters it returns for
        // Krux.
        Map<String, String> customParameters = event.getCustomParameters(BackendType.KRUX, isStrictMode);

        if (customParameters != null && !customParameters.isEmpty()) {
            for (Map.Entry<String, String> entry : customParameters.entrySet()) {
                // Pairs with an empty key or an empty value are skipped.
                addCustomItemToBundle(bundle, entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    /**
     * This class adds items to bundle. This is for handling multiple cases where
     * Krux requires multiple data points into one bundle key.
     *
     * @param bundle to add data to.
     * @param key information key which data to add.
     * @param values to add.
     */
    void addItemToBundle(Bundle bundle, String key, List<String> values) {
        // Null or empty values log a warning and leave the bundle untouched, so the key is absent
        // rather than holding "".
        if (values == null || values.isEmpty()) {
            SKLogger.log(SKLogger.LogType.WARNING, "Values are null or empty for " + key);
            return;
        }

        // e.g. ["a","b"] becomes "a,b".
        String joinedString = TextUtils.join(",", values);
        bundle.putString(key, joinedString);
    }

    /**
     * This method checks to make sure key is not empty and adds the key, value pair
     * to bundle. This is for use when an event provides custom parameters for Krux
     * backend instead of the default key value pairs defined by the Krux library.
     *
     * @param bundle to add data to.
     * @param key information key, which data to add.
     * @param value to add.
     */
    private void addCustomItemToBundle(Bundle bundle, String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            bundle.putString(PREFIX_CUSTOM_PARAMETER + key, value);
        }
    }
}
