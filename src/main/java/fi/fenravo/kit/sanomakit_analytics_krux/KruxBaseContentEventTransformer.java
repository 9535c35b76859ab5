/*
 * Shared transformer for ContentView events: the page name is the first section in lower case.
 * Page attributes add the visibility time, cat and fullcat to the base info, keyword and
 * custom-parameter attributes, and article views reuse this through a subclass.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.support.annotation.NonNull;

import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;

import java.util.Arrays;

/**
 * Krux event transformer class for transforming {@link ContentView} events
 * into {@link KruxAnalyticsEvent} POJO
 */

class KruxBaseContentEventTransformer<E extends ContentView> extends KruxBaseEventTransformer<E> {

    KruxBaseContentEventTransformer(boolean isStrict) {
        super(isStrict);
    }

    @Override
    String getPageNameFromEvent(@NonNull E event) {
        // Example: hierarchy {"News", "Sports"} gives page name "news"; an empty or null hierarchy
        // gives "".
        return getMainSectionFromEvent(event.getSectionHierarchy());
    }

    @Override
    Bundle getPageAttributesFromEvent(@NonNull E event) {
        Bundle bundle = super.getPageAttributesFromEvent(event);
        bundle.putLong("time", event.getVisibilityTime());

        // Lower-cased first, so cat and fullcat never keep the original capitals.
        String[] sectionHierarchy = getPreparedCategoriesFromEvent(event.getSectionHierarchy());

        addItemToBundle(bundle, "cat", Arrays.asList(sectionHierarchy));
        // Joined with "/", so {"news", "sports"} gives "news/sports"; with no sections this stays
        // "" while cat is left out.
        bundle.putString("fullcat", concatenateSections(sectionHierarchy));
        return bundle;
    }
}
