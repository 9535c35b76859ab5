/*
 * Stand-in for com.comscore.streaming.StreamSenseEventType of the comScore Android SDK, which is
 * not served here: the playback events a StreamSense is notified of.
 */
package com.comscore.streaming;

public enum StreamSenseEventType {

    BUFFER, PLAY, PAUSE, END, CUSTOM
}
