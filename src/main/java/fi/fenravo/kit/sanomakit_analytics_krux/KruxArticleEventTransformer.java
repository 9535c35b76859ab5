/*
 * Builds on the content-view transformer for ArticleView events, adding the article id as cid and
 * the fixed type "article" to the base page attributes. The page name stays the lower-cased main
 * section.
 */
package fi.fenravo.kit.sanomakit_analytics_krux;

import android.os.Bundle;
import android.support.annotation.NonNull;

import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;

/**
 * Krux event transformer class for transforming {@link ArticleView} event
 * into {@link KruxAnalyticsEvent} POJO
 */

class KruxArticleEventTransformer extends KruxBaseContentEventTransformer<ArticleView> {

    private static final String PARAM_TYPE_ARTICLE = "article";

    KruxArticleEventTransformer(boolean isStrict) {
        super(isStrict);
    }

    @Override
    Bundle getPageAttributesFromEvent(@NonNull ArticleView event) {
        Bundle pageAttributes = super.getPageAttributesFromEvent(event);

        pageAttributes.putString("cid", event.getId());
        // The type is fixed, so every article maps to the same Krux type.
        pageAttributes.putString("type", PARAM_TYPE_ARTICLE);
        return pageAttributes;
    }
}
