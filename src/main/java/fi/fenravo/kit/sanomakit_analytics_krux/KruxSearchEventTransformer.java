/*
 * Turns a search view event into page attributes. It takes the parent's bundle and adds a fixed
 * "search" type, the search terms and, when present, the category under two keys. The page name is
 * always "search", whatever the event holds.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.events.SearchView;

class KruxSearchEventTransformer extends KruxBaseEventTransformer<SearchView> {

    private static final String PARAM_TYPE_SEARCH = "search";

    KruxSearchEventTransformer(boolean isStrict) {
        super(isStrict);
    }

    @Override
    Bundle getPageAttributesFromEvent(@NonNull SearchView event) {
        Bundle bundle = super.getPageAttributesFromEvent(event);
        bundle.putString("type", PARAM_TYPE_SEARCH);
        bundle.putString("terms", event.getTerms());
        // A null or empty category leaves both "cat" and "fullcat" absent rather than stored
        // blank.
        if (!TextUtils.isEmpty(event.getCategory())) {
            bundle.putString("cat", event.getCategory());
            bundle.putString("fullcat", event.getCategory());
        }
        return bundle;
    }

    @Override
    String getPageNameFromEvent(@NonNull SearchView event) {
        return PARAM_TYPE_SEARCH;
    }

}
