/*
 * Custom event whose referer and anonymous username are always null.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

public class SKAnalyticsEventCustom extends CustomEvent {

    @Override
    public String getReferer(String currentId) {
        return null;
    }

    @Override
    public String getUsername() {
        return null;
    }
}
