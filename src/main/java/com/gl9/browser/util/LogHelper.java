/*
 * Writes messages to Android's debug log under the tag Browser.
 */
package com.gl9.browser.util;

import android.util.Log;

public class LogHelper {

    public static void log(String message) {
        Log.d("Browser", message);
    }
}
