package fi.fenravo.kit.sanomakit_analytics_base.events;

/**
 * The user contacted the seller of an item: the item id and its section hierarchy.
 */
public class ContactSellerEvent extends Event {

    private static final long serialVersionUID = 6412187790151640524L;
    private String id;
    private String[] sectionHierarchy;

    public ContactSellerEvent(String id, String... sectionHierarchy) {
        this.id = id;
        this.sectionHierarchy = sectionHierarchy;
    }

    public String getId() {
        return id;
    }

    public String[] getSectionHierarchy() {
        return sectionHierarchy;
    }
}
