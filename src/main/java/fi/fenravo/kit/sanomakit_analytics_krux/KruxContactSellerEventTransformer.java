/*
 * Turns a ContactSellerEvent into a Krux page view whose type and page name are both
 * "contact_seller". It adds the event id as cid plus cat and fullcat from the section hierarchy on
 * top of the base info, keyword and custom-parameter attributes. Only the type string differs from
 * the apply-job transformer.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.support.annotation.NonNull;

import fi.fenravo.kit.sanomakit_analytics_base.events.ContactSellerEvent;

import java.util.Arrays;

class KruxContactSellerEventTransformer extends KruxBaseEventTransformer<ContactSellerEvent> {

    private static final String PARAM_TYPE_CONTACT_SELLER = "contact_seller";

    KruxContactSellerEventTransformer(boolean isStrict) {
        super(isStrict);
    }

    @Override
    Bundle getPageAttributesFromEvent(@NonNull ContactSellerEvent event) {
        Bundle pageAttributes = super.getPageAttributesFromEvent(event);

        pageAttributes.putString("type", PARAM_TYPE_CONTACT_SELLER);
        pageAttributes.putString("cid", event.getId());

        // Example: hierarchy {"Cars", "Used"} becomes {"cars", "used"}, giving cat "cars,used" and
        // fullcat "cars/used".
        String[] sectionHierarchy = getPreparedCategoriesFromEvent(event.getSectionHierarchy());

        addItemToBundle(pageAttributes, "cat", Arrays.asList(sectionHierarchy));
        // Put even when there are no sections, then as an empty string, while cat is skipped.
        pageAttributes.putString("fullcat", concatenateSections(sectionHierarchy));

        return pageAttributes;
    }

    @Override
    String getPageNameFromEvent(@NonNull ContactSellerEvent event) {
        // Fixed name, so the section hierarchy does not affect the page name for these events.
        return PARAM_TYPE_CONTACT_SELLER;
    }
}
