/*
 * Keeps two static values filled by init. jsonObject packs them with the device model and OS
 * release into a new JSON object on each call.
 */
package com.gl9.browser.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * Describes this device and install to the app's servers. rid is made once per install and kept
 * in preferences.
 */
public class DeviceInfo {

    public static String countryCode;
    public static String rid;

    /**
     * Must run after PreferenceManager.preloadLocalData. Before that, the stored rid reads as
     * null, so a new one is generated and putString has no preferences to write to.
     */
    public static void init(Context context) {
        countryCode = Locale.getDefault().getCountry();
        rid = PreferenceManager.getSharedInstance().getString("rid", null);
        if (rid == null) {
            rid = UUID.randomUUID().toString();
            PreferenceManager.getSharedInstance().putString("rid", rid);
        }
    }

    public static JSONObject jsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("model", Build.MODEL);
            object.put("os", Build.VERSION.RELEASE);
            object.put("countryCode", countryCode);
            object.put("rid", rid);
        } catch (JSONException e) {
            LogHelper.log(e.getMessage());
        }
        return object;
    }
}
