package com.gl9.browser.util;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Encodes the "dinfo" form field that the app's servers read: Base64 of the JSON text.
 */
public class CryptoHelper {

    private static CryptoHelper _sharedInstance;

    public static CryptoHelper sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new CryptoHelper();
        }
        return _sharedInstance;
    }

    public String encodeJSONObj(JSONObject object) {
        return Base64.encodeToString(object.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
