// Stand-in for the analytics SDK's event builder (obfuscated class Q of Google Analytics for
// Android), which cannot be had here. It builds the event map that the stand-in tracker o logs.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Q {
    private final Map<String, String> event = new HashMap<String, String>();

    private Q() {
    }

    public static Q a(String category, String action, String label) {
        Q builder = new Q();
        builder.event.put("category", category);
        builder.event.put("action", action);
        builder.event.put("label", label);
        return builder;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(event);
    }
}
