/*
 * Builds page attributes for a section view event by taking the parent content transformer's
 * bundle and adding a "type". The type is "frontpage" when the event is the front page and
 * "category" for any other section.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.support.annotation.NonNull;

import fi.fenravo.kit.sanomakit_analytics_base.events.SectionView;

class KruxSectionEventTransformer extends KruxBaseContentEventTransformer<SectionView> {

    private static final String PARAM_TYPE_FRONTPAGE = "frontpage";
    private static final String PARAM_TYPE_CATEGORY = "category";

    KruxSectionEventTransformer(boolean isStrict) {
        super(isStrict);
    }

    @Override
    Bundle getPageAttributesFromEvent(@NonNull SectionView event) {
        Bundle bundle = super.getPageAttributesFromEvent(event);
        bundle.putString("type",
                event.isFrontPage() ? PARAM_TYPE_FRONTPAGE : PARAM_TYPE_CATEGORY);
        return bundle;
    }
}
