/*
 * Funnels analytics events through the four-argument sendEvent. The shorter overloads call it with
 * null for a missing label or value. Each event is built both as a string key map and as a Google
 * Analytics event builder, filling in only the parts that are not null. The builder is made only
 * after setApplication has stored the application.
 */
package com.gl9.browser.util;

import com.gl9.browser.application.BrowserApplication;
import com.google.android.gms.analytics.HitBuilders;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class StatisticsHelper {

    private static BrowserApplication application;

    public static BrowserApplication getApplication() {
        return application;
    }

    public static void setApplication(BrowserApplication application) {
        StatisticsHelper.application = application;
    }

    public static String getDomain(String urlStr) {
        try {
            URL url = new URL(urlStr);
            return url.getHost();
        } catch (Exception e) {
            return urlStr;
        }
    }

    public static void sendEvent(String category, String action) {
        sendEvent(category, action, null, null);
    }

    public static void sendEvent(String category, String action, String label) {
        sendEvent(category, action, label, null);
    }

    public static void sendEvent(String category, String action, String label, Long value) {
        sendFlurry(category, action, label, value);
        sendGoogleAnalytics(category, action, label, value);
    }

    private static void sendFlurry(String category, String action, String label, Long value) {
        Map<String, String> data = new HashMap<String, String>();
        if(category != null) {
            data.put("category", category);
        }
        if(action != null) {
            data.put("action", action);
        }
        if(label != null) {
            data.put("label", label);
        }
        if(value != null) {
            // The value is stored as a decimal string, so 42L becomes "42".
            data.put("value", value + "");
        }
    }

    private static void sendGoogleAnalytics(String category, String action, String label, Long value) {
        // Without a stored application, no builder is created.
        if (getApplication() != null) {
            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
            if(category != null) {
                hitBuilder.setCategory(category);
            }
            if(action != null) {
                hitBuilder.setAction(action);
            }
            if(label != null) {
                hitBuilder.setLabel(label);
            }
            if (value != null) {
                hitBuilder.setValue(value);
            }
        }
    }
}
