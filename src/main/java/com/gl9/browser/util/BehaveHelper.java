/*
 * Formats behaviour events into debug log lines. The convenience overloads wrap their key-value
 * pairs in a Hashtable and delegate to the map form, so sendEvent("recommendsite", "url", "a")
 * logs "behave recommendsite {url=a}".
 */
package com.gl9.browser.util;

import java.util.Hashtable;

/**
 * Records user behaviour events to the log.
 */
public class BehaveHelper {

    public static final String BH_RECOMMEND_SITE = "recommendsite";

    private static BehaveHelper _sharedInstance;

    public static BehaveHelper sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new BehaveHelper();
        }
        return _sharedInstance;
    }

    public void sendEvent(String event, Hashtable<String, String> params) {
        LogHelper.log("behave " + event + " " + params);
    }

    public void sendEvent(String event, String key, String value) {
        Hashtable<String, String> params = new Hashtable<>();
        // Hashtable rejects null values, so valueOf turns a null value into the text "null"
        // instead of throwing.
        params.put(key, String.valueOf(value));
        sendEvent(event, params);
    }

    public void sendEvent(String event, String key1, String value1, String key2, String value2) {
        Hashtable<String, String> params = new Hashtable<>();
        params.put(key1, String.valueOf(value1));
        params.put(key2, String.valueOf(value2));
        sendEvent(event, params);
    }
}
