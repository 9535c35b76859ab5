/*
 * Builds the label map that describes one clip, keyed by the ns_st_* constants below. The
 * constructor fills in clip number, content id, clip length, part number and total parts, and the
 * other setters add optional labels one at a time. Int setters always write their decimal text.
 * String setters skip null or empty input, so an earlier value stays in place. Writing the same
 * label twice keeps only the last value, and getClipLabels hands out the live map.
 */
package fi.fenravo.kit.sanomakit_analytics_comscore.events;

import android.text.TextUtils;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import java.util.HashMap;

public class SetClipEvent extends Event {

    public static final String LABEL_PUBLISHER_BRAND_NAME = "ns_st_pu";
    public static final String LABEL_CONTENT_ID = "ns_st_ci";
    public static final String LABEL_CLIP_LENGTH = "ns_st_cl";
    public static final String LABEL_CLIP_NUMBER = "ns_st_cn";
    public static final String LABEL_PART_NUMBER = "ns_st_pn";
    public static final String LABEL_TOTAL_PARTS = "ns_st_tp";
    public static final String LABEL_EPISODE_LENGTH = "ns_st_el";
    public static final String LABEL_PROGRAM_TITLE = "ns_st_pr";
    public static final String LABEL_EPISODE_TITLE = "ns_st_ep";
    public static final String LABEL_STREAM_TYPE = "ns_st_ty";
    public static final String LABEL_CONTENT_GENRE = "ns_st_ge";
    public static final String LABEL_PRODUCTION_DATE = "ns_st_dt";
    public static final String LABEL_STATION_TITLE = "ns_st_st";
    public static final String LABEL_MONETARY_VALUE = "ns_st_fee";
    public static final String LABEL_ADVERTISEMENT_FLAG = "ns_st_ad";
    public static final String LABEL_LIVE_FLAG = "ns_st_li";
    public static final String LABEL_VIDEO_DIMENSIONS = "ns_st_cs";
    public static final String LABEL_CLIP_URL = "ns_st_cu";

    /**
     * Owned by this event and returned without copying, so changes made through getClipLabels show
     * up here.
     */
    private HashMap<String, String> clipLabels = new HashMap<>();

    /**
     * All four int values are stored even when zero or negative, but an empty contentId leaves
     * LABEL_CONTENT_ID absent; for example (3, "", 120, 1, 2) yields only ns_st_cn "3", ns_st_cl
     * "120", ns_st_pn "1" and ns_st_tp "2".
     */
    public SetClipEvent(int clipNumber, String contentId, int clipLength, int partNumber, int totalParts) {
        super();
        setClipNumber(clipNumber);
        setContentId(contentId);
        setClipLength(clipLength);
        setPartNumber(partNumber);
        setTotalParts(totalParts);
    }

    public HashMap<String, String> getClipLabels() {
        return clipLabels;
    }

    /**
     * Integer.toString gives decimal text, so 7 is stored as "7", replacing any earlier clip
     * number.
     */
    public void setClipNumber(int clipNumber) {
        clipLabels.put(LABEL_CLIP_NUMBER, Integer.toString(clipNumber));
    }

    public void setContentId(String contentId) {
        if (!TextUtils.isEmpty(contentId)) {
            clipLabels.put(LABEL_CONTENT_ID, contentId);
        }
    }

    public void setClipLength(int clipLength) {
        clipLabels.put(LABEL_CLIP_LENGTH, Integer.toString(clipLength));
    }

    public void setPartNumber(int partNumber) {
        clipLabels.put(LABEL_PART_NUMBER, Integer.toString(partNumber));
    }

    public void setTotalParts(int totalParts) {
        clipLabels.put(LABEL_TOTAL_PARTS, Integer.toString(totalParts));
    }

    /**
     * Stores the seconds value unchanged as text, so 1800 becomes "1800".
     */
    public void setEpisodeLength(int durationInSeconds) {
        clipLabels.put(LABEL_EPISODE_LENGTH, Integer.toString(durationInSeconds));
    }

    /**
     * Null or empty names are ignored rather than clearing a brand name already stored.
     */
    public void setPublisherBrandName(String publisherBrandName) {
        if (!TextUtils.isEmpty(publisherBrandName)) {
            clipLabels.put(LABEL_PUBLISHER_BRAND_NAME, publisherBrandName);
        }
    }

    public void setProgramTitle(String programTitle) {
        if (!TextUtils.isEmpty(programTitle)) {
            clipLabels.put(LABEL_PROGRAM_TITLE, programTitle);
        }
    }

    public void setEpisodeTitle(String episodeTitle) {
        if (!TextUtils.isEmpty(episodeTitle)) {
            clipLabels.put(LABEL_EPISODE_TITLE, episodeTitle);
        }
    }

    public void setStreamType(String streamType) {
        if (!TextUtils.isEmpty(streamType)) {
            clipLabels.put(LABEL_STREAM_TYPE, streamType);
        }
    }

    public void setContentGenre(String contentGenre) {
        if (!TextUtils.isEmpty(contentGenre)) {
            clipLabels.put(LABEL_CONTENT_GENRE, contentGenre);
        }
    }

    public void setProductionDate(String productionDate) {
        if (!TextUtils.isEmpty(productionDate)) {
            clipLabels.put(LABEL_PRODUCTION_DATE, productionDate);
        }
    }

    public void setStationTitle(String stationTitle) {
        if (!TextUtils.isEmpty(stationTitle)) {
            clipLabels.put(LABEL_STATION_TITLE, stationTitle);
        }
    }

    /**
     * The value is stored exactly as given, with no numeric parsing.
     */
    public void setMonetaryValue(String monetaryValue) {
        if (!TextUtils.isEmpty(monetaryValue)) {
            clipLabels.put(LABEL_MONETARY_VALUE, monetaryValue);
        }
    }

    /**
     * Sets the advertisement flag.
     * The flag is "1" when true; passing false leaves the labels unchanged.
     * @param isAdvertisement The boolean to be set.
     */

    public void setAdvertisementFlag(boolean isAdvertisement) {
        if (isAdvertisement) {
            clipLabels.put(LABEL_ADVERTISEMENT_FLAG, "1");
        }
    }

    /**
     * Sets the live flag.
     * The flag is "1" when true; passing false leaves the labels unchanged.
     * @param isLive The boolean to be set.
     */
    public void setLiveFlag(boolean isLive) {
        if (isLive) {
            clipLabels.put(LABEL_LIVE_FLAG, "1");
        }
    }

    /**
     * Uses the same null-or-empty test as TextUtils.isEmpty, written out directly.
     */
    public void setVideoDimensions(String videoDimensions) {
        if (videoDimensions != null && !videoDimensions.isEmpty()) {
            clipLabels.put(LABEL_VIDEO_DIMENSIONS, videoDimensions);
        }
    }

    /**
     * The URL text is stored unaltered; no format check is done.
     */
    public void setClipUrl(String clipUrl) {
        if (clipUrl != null && !clipUrl.isEmpty()) {
            clipLabels.put(LABEL_CLIP_URL, clipUrl);
        }
    }

    /**
     * Unlike the other setters, this one accepts an empty but non-null key; a null key or a null
     * or empty value is ignored. A custom key equal to one of the constants overwrites that label.
     */
    public void setCustomLabel(String key, String value) {
        if (key != null && value != null && !value.isEmpty()) {
            clipLabels.put(key, value);
        }
    }
}
