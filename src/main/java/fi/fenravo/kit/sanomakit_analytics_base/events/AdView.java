/*
 * Models an ad view event as a ContentView that also carries ad metadata (campaign, test group,
 * creative, size and the product items shown), and maps its view event type to an ad-specific type
 * string.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

import fi.fenravo.kit.sanomakit_analytics_base.ActionRef;

import java.util.ArrayList;
import java.util.List;

public class AdView extends ContentView {

    public static final String TYPE_APPEAR = "ad_view_appear";
    public static final String TYPE_DISAPPEAR = "ad_view_disappear";
    public static final String TYPE_CLICK = "ad_click";

    private static final long serialVersionUID = 3946155230240038075L;

    private AdInfo adInfo;

    /**
     * Shorthand for an Appear event with zero visibility time and no navigation position; the id
     * goes into the inherited protected field after the super call.
     */
    public AdView(AdInfo adInfo, String id, String name, ContentView ref, ActionRef actionRef, String... hierarchy) {
        super(name, ref, actionRef, null, 0, ViewEventType.Appear, hierarchy);
        this.adInfo = adInfo;
        this.id = id;
    }

    public AdView(AdInfo adInfo, String id, String name, ContentView ref, ActionRef actionRef, long visibilityTime, ViewEventType viewEventType, String... hierarchy) {
        super(name, ref, actionRef, null, visibilityTime, viewEventType, hierarchy);
        this.adInfo = adInfo;
        this.id = id;
    }

    /**
     * Only Appear, Disappear and Click have ad type strings; Save, Fav and ScrollDepth fall
     * through to the empty string.
     */
    public String getEventTypeString() {
        ViewEventType type = getEventType();
        switch (type) {
            case Appear:
                return TYPE_APPEAR;
            case Disappear:
                return TYPE_DISAPPEAR;
            case Click:
                return TYPE_CLICK;
        }
        return "";
    }

    public AdInfo getAd() {
        return adInfo;
    }

    public void setAd(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public static class AdInfo {
        public String campaignId;
        public String testGroup;
        public String creativeVersionId;
        public int width = 0;
        public int height = 0;
        /**
         * Starts as an empty list rather than null, so items can be added straight away.
         */
        public List<AdItem> items = new ArrayList<>();
    }

    public static class AdItem {
        public String shopId;
        public String sku;
        public String category;
        public boolean clicked = false;
    }
}
