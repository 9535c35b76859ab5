/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders of the Google Analytics SDK for
 * Android (v4), which is not served here. The builders collect Measurement Protocol parameters
 * into the map that Tracker.send takes.
 */
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a map of Measurement Protocol parameters for Tracker.send, with &t set to the builder's
 * hit type. Each setter stores its value under a fixed key and returns the builder for chaining,
 * and build() returns a copy, so later setters don't alter a built hit.
 */
public class HitBuilders {

    @SuppressWarnings("unchecked")
    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> params = new HashMap<>();

        protected HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        /**
         * A null value leaves the parameter out.
         */
        protected T set(String name, String value) {
            if (value == null) {
                params.remove(name);
            } else {
                params.put(name, value);
            }
            return (T) this;
        }

        /**
         * Takes the utm_* campaign parameters and gclid from a URL or from a bare query string
         * such as an install referrer.
         */
        public T setCampaignParamsFromUrl(String utmParams) {
            String query = utmParams.contains("?") ? utmParams.substring(utmParams.indexOf('?') + 1) : utmParams;
            Uri uri = new Uri.Builder().encodedQuery(query).build();
            set("&cn", uri.getQueryParameter("utm_campaign"));
            set("&cs", uri.getQueryParameter("utm_source"));
            set("&cm", uri.getQueryParameter("utm_medium"));
            set("&ck", uri.getQueryParameter("utm_term"));
            set("&cc", uri.getQueryParameter("utm_content"));
            set("&gclid", uri.getQueryParameter("gclid"));
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {

        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("&utc", category);
        }

        public TimingBuilder setVariable(String variable) {
            return set("&utv", variable);
        }

        public TimingBuilder setLabel(String label) {
            return set("&utl", label);
        }

        /**
         * Milliseconds.
         */
        public TimingBuilder setValue(long value) {
            return set("&utt", Long.toString(value));
        }
    }
}
