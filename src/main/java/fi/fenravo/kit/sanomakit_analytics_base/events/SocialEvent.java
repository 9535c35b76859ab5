/*
 * Event for a social interaction (share, like or comment) on a network, with the content id and
 * section hierarchy; it turns the action and network enums into lowercase strings for sending.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

public class SocialEvent extends Event {

    private static final long serialVersionUID = -6360144379321354817L;
    private SocialEventAction action;
    private SocialEventNetwork network;
    private String id;
    private String[] sectionHierarchy;

    /**
     * The hierarchy array is kept as passed, not copied.
     */
    public SocialEvent(String id, SocialEventAction action, SocialEventNetwork network, String... hierarchy) {
        this.id = id;
        this.action = action;
        this.network = network;
        sectionHierarchy = hierarchy;
    }

    public SocialEventAction getAction() {
        return action;
    }

    public void setAction(SocialEventAction action) {
        this.action = action;
    }

    public SocialEventNetwork getNetwork() {
        return network;
    }

    public void setNetwork(SocialEventNetwork network) {
        this.network = network;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String[] getSectionHierarchy() {
        return sectionHierarchy;
    }

    public void setSectionHierarchy(String[] sectionHierarchy) {
        this.sectionHierarchy = sectionHierarchy;
    }

    /**
     * Share, Like and Comment each have a case; the final empty string is needed only because the
     * compiler does not treat an enum switch as exhaustive.
     */
    public String getSocialActionString() {
        switch (action) {
            case Share:
                return "share";
            case Like:
                return "like";
            case Comment:
                return "comment";
        }
        return "";
    }

    /**
     * Other has no case and reaches default, which returns "other"; every other network maps to
     * its own lowercase name.
     */
    public String getSocialNetworkString() {
        switch (network) {
            case Mail:
                return "mail";
            case Sms:
                return "sms";
            case Facebook:
                return "facebook";
            case GooglePlus:
                return "googleplus";
            case LinkedIn:
                return "linkedin";
            case Twitter:
                return "twitter";
            case Unknown:
                return "unknown";
            default:
                return "other";
        }
    }

    public enum SocialEventAction {
        Share, Like, Comment
    }

    public enum SocialEventNetwork {
        Unknown, Facebook, Twitter, GooglePlus, LinkedIn, Mail, Sms, Other
    }
}
