/*
 * Lists the stream event kinds that a NotifyEvent carries as its event type.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore;

public enum StreamSenseEventType {

    BUFFER, PLAY, PAUSE, END, CUSTOM
}
