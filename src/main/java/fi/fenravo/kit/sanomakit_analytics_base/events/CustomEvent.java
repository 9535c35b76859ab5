package fi.fenravo.kit.sanomakit_analytics_base.events;

/**
 * Extend this class to provide custom analytics data for your backend.
 *
 */

public abstract class CustomEvent extends Event {

    /**
     * Implement this if your backend supports it
     * Referer is the URL the user was on
     *
     * @param currentId The ID of the current content
     * @return the previous content id (or null)
     */
    public abstract String getReferer(String currentId);

    /**
     * Implement this if your backend supports it
     *
     * @return the anonymous username
     */
    public abstract String getUsername();
}
