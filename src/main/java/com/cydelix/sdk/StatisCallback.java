package com.cydelix.sdk;

import android.view.View;

import org.json.JSONObject;

/**
 * Host-implemented statistics hooks: tracked events with their parameters, and ids for views.
 */
public interface StatisCallback {
    /**
     * Called by the SDK for each tracked event; the host decides where it goes.
     */
    void onTrackEvent(String event, JSONObject params);

    void setViewID(View view, String id);
}
