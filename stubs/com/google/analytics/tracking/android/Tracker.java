/*
 * Stand-in for Google Analytics v2's Tracker, an analytics service that is not rebuilt here:
 * it writes each event to the log and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(EasyTracker.TAG, "sendEvent " + category + " " + action + " " + label + " " + value);
    }
}
