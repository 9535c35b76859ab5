/*
 * Turns a ContactSellerEvent into a Krux page view whose type and page name are both "apply_job".
 * It adds the event id as cid plus cat and fullcat from the section hierarchy on top of the base
 * info, keyword and custom-parameter attributes. Krux registers it for ApplyJobEvent.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.support.annotation.NonNull;

import fi.fenravo.kit.sanomakit_analytics_base.events.ContactSellerEvent;

import java.util.Arrays;

class KruxApplyJobEventTransformer extends KruxBaseEventTransformer<ContactSellerEvent> {

    private static final String PARAM_TYPE_APPLY_JOB = "apply_job";

    KruxApplyJobEventTransformer(boolean isStrict) {
        super(isStrict);
    }

    @Override
    Bundle getPageAttributesFromEvent(@NonNull ContactSellerEvent event) {
        Bundle pageAttributes = super.getPageAttributesFromEvent(event);

        pageAttributes.putString("type", PARAM_TYPE_APPLY_JOB);
        pageAttributes.putString("cid", event.getId());

        // Example: hierarchy {"Jobs", "IT"} becomes {"jobs", "it"}, giving cat "jobs,it" and
        // fullcat "jobs/it".
        String[] sectionHierarchy = getPreparedCategoriesFromEvent(event.getSectionHierarchy());

        addItemToBundle(pageAttributes, "cat", Arrays.asList(sectionHierarchy));
        // With no sections cat is left out, but fullcat is still put as an empty string.
        pageAttributes.putString("fullcat", concatenateSections(sectionHierarchy));

        return pageAttributes;
    }

    @Override
    String getPageNameFromEvent(@NonNull ContactSellerEvent event) {
        return PARAM_TYPE_APPLY_JOB;
    }
}
