/*
 * Collects player-level labels into one map keyed by the ns_st_* constants: player name, version,
 * implementation type, bit rate, window state and volume. String setters ignore null or empty
 * input. Int setters always store decimal text, overwriting any earlier value.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore.events;

import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import java.util.HashMap;

public class SetLabelsEvent extends Event {

    private static final long serialVersionUID = -4421298110386930545L;

    public static final String LABEL_MEDIA_PLAYER_NAME = "ns_st_mp";
    public static final String LABEL_MEDIA_PLAYER_VERSION = "ns_st_mv";
    public static final String LABEL_IMPLEMENTATION_TYPE = "ns_st_it";
    public static final String LABEL_PLAYBACK_BIT_RATE = "ns_st_br";
    public static final String LABEL_PLAYER_WINDOW_STATE = "ns_st_ws";
    public static final String LABEL_PLAYER_VOLUME_LEVEL = "ns_st_vo";

    /**
     * Starts empty and is returned directly by getLabels, so callers see and can change the live
     * map.
     */
    private HashMap<String, String> labels = new HashMap<>();

    public HashMap<String, String> getLabels() {
        return labels;
    }

    public void setMediaPlayerName(String mediaPlayerName) {
        if (!TextUtils.isEmpty(mediaPlayerName)) {
            labels.put(LABEL_MEDIA_PLAYER_NAME, mediaPlayerName);
        }
    }

    public void setMediaPlayerVersion(String mediaPlayerVersion) {
        if (!TextUtils.isEmpty(mediaPlayerVersion)) {
            labels.put(LABEL_MEDIA_PLAYER_VERSION, mediaPlayerVersion);
        }
    }

    public void setImplementationType(String implementationType) {
        if (!TextUtils.isEmpty(implementationType)) {
            labels.put(LABEL_IMPLEMENTATION_TYPE, implementationType);
        }
    }

    /**
     * No range check is made, so a bit rate of 0 or -1 is stored as "0" or "-1".
     */
    public void setPlaybackBitRate(int playbackBitRate) {
        labels.put(LABEL_PLAYBACK_BIT_RATE, Integer.toString(playbackBitRate));
    }

    public void setWindowState(String windowState) {
        if (!TextUtils.isEmpty(windowState)) {
            labels.put(LABEL_PLAYER_WINDOW_STATE, windowState);
        }
    }

    /**
     * The level goes in as given, so 75 becomes "75" whatever scale the caller uses.
     */
    public void setPlayerVolumeLevel(int level) {
        labels.put(LABEL_PLAYER_VOLUME_LEVEL, Integer.toString(level));
    }

    /**
     * Both key and value must be non-empty; a key matching a constant above replaces that label.
     */
    public void setCustomLabel(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            labels.put(key, value);
        }
    }
}
