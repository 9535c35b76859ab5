/*
 * Carries a campaign referrer string as an Event; the installation receiver builds one from a
 * non-empty "referrer" extra and passes it to Engine.send.
 */
package fi.fenravo.kit.sanomakit_analytics_google.events;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

public class CampaignEvent extends Event {

    private String campaignData;

    public CampaignEvent(String campaignData) {
        this.campaignData = campaignData;
    }

    public String getCampaignData() {
        return campaignData;
    }

    public void setCampaignData(String campaignData) {
        this.campaignData = campaignData;
    }
}
