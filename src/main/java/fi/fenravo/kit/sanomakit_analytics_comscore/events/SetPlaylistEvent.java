/*
 * Holds playlist labels in one map read through getPlayListLabels: title, length in seconds and
 * clip count. Empty strings are skipped, while int values are always written as decimal text.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore.events;

import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import java.util.HashMap;

public class SetPlaylistEvent extends Event {

    public static final String LABEL_PLAYLIST_TITLE = "ns_st_pl";
    public static final String LABEL_PLAYLIST_LENGTH = "ns_st_ca";
    public static final String LABEL_TOTAL_NUMBER_OF_CLIPS = "ns_st_cp";

    private static final long serialVersionUID = -7986519769771421083L;

    private HashMap<String, String> playListLabels = new HashMap<>();

    public HashMap<String, String> getPlayListLabels() {
        return playListLabels;
    }

    public void setPlaylistTitle(String playlistTitle) {
        if (!TextUtils.isEmpty(playlistTitle)) {
            playListLabels.put(LABEL_PLAYLIST_TITLE, playlistTitle);
        }
    }

    /**
     * Seconds are stored unconverted, so a 90-minute playlist is passed as 5400 and stored as
     * "5400".
     */
    public void setPlaylistLength(int durationInSeconds) {
        playListLabels.put(LABEL_PLAYLIST_LENGTH, Integer.toString(durationInSeconds));
    }

    public void setTotalNumberOfClips(int totalClips) {
        playListLabels.put(LABEL_TOTAL_NUMBER_OF_CLIPS, Integer.toString(totalClips));
    }

    /**
     * Requires a non-empty key and value; otherwise the call changes nothing.
     */
    public void setCustomLabel(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            playListLabels.put(key, value);
        }
    }
}
