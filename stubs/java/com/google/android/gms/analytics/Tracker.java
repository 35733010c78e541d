// Stand-in for Google Analytics' Tracker (no registry serves a usable build): it keeps each hit it
// is sent, with the screen name set at that time, in memory, and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker() {
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        // Not in the real Tracker; returns a copy, which later sends leave unchanged.
        return new ArrayList<Map<String, String>>(hits);
    }
}
