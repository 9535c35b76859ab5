/*
 * Stand-in for com.comscore.streaming.StreamSense of the comScore Android SDK (streaming tag),
 * which is not served here. It keeps the labels, clip and playlist it is handed and logs each call
 * with android.util.Log.
 */
package com.comscore.streaming;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StreamSense {

    private static final String TAG = "comScore.StreamSense";

    private final Map<String, String> labels = new HashMap<>();
    private Map<String, String> clip = new HashMap<>();
    private Map<String, String> playlist = new HashMap<>();

    public void setLabels(Map<String, String> labels) {
        this.labels.putAll(labels);
        Log.i(TAG, "Labels: " + this.labels);
    }

    public void setClip(Map<String, String> clipLabels) {
        clip = new HashMap<>(clipLabels);
        Log.i(TAG, "Clip: " + clip);
    }

    public void setPlaylist(Map<String, String> playlistLabels) {
        playlist = new HashMap<>(playlistLabels);
        Log.i(TAG, "Playlist: " + playlist);
    }

    public void notify(StreamSenseEventType eventType, Map<String, String> eventLabels, long position) {
        Log.i(TAG, "Notify " + eventType + " at " + position + " ms: " + eventLabels + ", clip " + clip + ", playlist " + playlist);
    }
}
