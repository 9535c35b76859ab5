package fi.fenravo.kit.sanomakit_analytics_base.events;

/**
 * The user applied for a job: the job id and its section hierarchy.
 */
public class ApplyJobEvent extends ContactSellerEvent {

    private static final long serialVersionUID = -1843046675523980153L;

    public ApplyJobEvent(String id, String... sectionHierarchy) {
        super(id, sectionHierarchy);
    }
}
