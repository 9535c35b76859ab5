/*
 * Defines how one event becomes a KruxAnalyticsEvent: transform takes the page name and page
 * attributes from subclass methods and builds the user attributes from the ids the backend set
 * beforehand. The section helpers lower-case, pick or join an event's section hierarchy so
 * subclasses can place them in the bundles.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import java.util.Locale;

/**
 * Turns one event into a KruxAnalyticsEvent. userId and fenravoAdId are instance state, set by the
 * backend before each transform.
 */
abstract class KruxEventTransformer<E extends Event> {

    /**
     * Package-visible so subclasses can pass it when asking the event for custom parameters.
     */
    boolean isStrictMode;
    private String userId;
    private String fenravoAdId;
    private static final CharSequence FULL_CATEGORY_DELIMITER = "/";


    KruxEventTransformer(boolean isStrictMode) {
        this.isStrictMode = isStrictMode;
    }

    @NonNull
    KruxAnalyticsEvent transform(@NonNull E event) {

        // A new result is built on each call, so nothing is shared between page views.
        final KruxAnalyticsEvent targetEvent = new KruxAnalyticsEvent();
        targetEvent.setPageName(getPageNameFromEvent(event));
        targetEvent.setPageAttributes(getPageAttributesFromEvent(event));
        targetEvent.setUserAttributes(getUserAttributesFromEvent(event));

        return targetEvent;
    }

    abstract String getPageNameFromEvent(@NonNull E event);

    abstract Bundle getPageAttributesFromEvent(@NonNull E event);

    private Bundle getUserAttributesFromEvent(@NonNull E event) {
        Bundle bundle = new Bundle();
        addUserAttributes(bundle);
        return bundle;
    }

    /**
     * Empty or null ids are left out rather than sent as empty strings; for example, userId "u1"
     * with no ad id gives only userID=u1.
     */
    private void addUserAttributes(Bundle bundle) {
        if (!TextUtils.isEmpty(userId)) {
            bundle.putString("userID", userId);
        }
        if (!TextUtils.isEmpty(fenravoAdId)) {
            bundle.putString("saID", fenravoAdId);
        }
    }

    String[] getPreparedCategoriesFromEvent(@Nullable String... sections) {

        if (sections == null || sections.length == 0) {
            return new String[0];
        }

        String[] result = new String[sections.length];

        for (int i = 0; i < sections.length; i++) {
            // Each entry must be non-null; Locale.ROOT keeps the lower-casing independent of the
            // device language.
            result[i] = sections[i].toLowerCase(Locale.ROOT);
        }

        return result;
    }

    String getMainSectionFromEvent(@Nullable String... sections) {

        if (sections == null || sections.length == 0) {
            return "";
        }

        // Only the first entry is used, and it is lower-cased here itself, so callers can pass the
        // raw hierarchy.
        return sections[0].toLowerCase(Locale.ROOT);
    }

    String concatenateSections(@Nullable String... sections) {

        if (sections == null || sections.length == 0) {
            return "";
        }

        // Joins entries as given without lower-casing; callers pass prepared sections, for example
        // {"news", "sports"} becomes "news/sports".
        return TextUtils.join(FULL_CATEGORY_DELIMITER, sections);
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    void setFenravoAdId(String fenravoAdId) {
        this.fenravoAdId = fenravoAdId;
    }
}
