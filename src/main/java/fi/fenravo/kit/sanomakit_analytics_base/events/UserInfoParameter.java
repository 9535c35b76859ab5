/*
 * Login and subscription state of the user, attached to events.
 */
package fi.fenravo.kit.sanomakit_analytics_base.events;

public enum UserInfoParameter {
    NOT_LOGGED_IN,
    LOGGED_IN,
    LOGGED_IN_AND_SUBSCRIBED,
    LOGGED_IN_AND_SUBSCRIBED_EXTRA,
    LOGGED_IN_AND_SUBSCRIBED_COMBO
}
