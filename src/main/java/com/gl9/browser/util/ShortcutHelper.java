/*
 * Builds a pin-shortcut request for MainActivity with the given icon and label resources. It
 * records in preferences that the request was made, so later calls return at the first check.
 */
package com.gl9.browser.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.gl9.browser.MainActivity;

/**
 * Asks the launcher once for a home-screen shortcut to the browser.
 */
public class ShortcutHelper {

    public static void create(Activity activity, int icon, int name) {
        if (PreferenceManager.getSharedInstance().getInt("shortcutCreated", 0) == 1) {
            return;
        }

        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);

        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, "browser")
                .setIcon(IconCompat.createWithResource(activity, icon))
                .setShortLabel(activity.getString(name))
                .setIntent(intent)
                .build();
        // The flag below is stored once the request is made, whatever the launcher or user does
        // with it, so later calls do not repeat the request.
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);

        PreferenceManager.getSharedInstance().putInt("shortcutCreated", 1);
    }
}
