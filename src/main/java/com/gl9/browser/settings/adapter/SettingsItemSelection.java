/*
 * A settings item for the two browse-mode choices. Its title is taken from string resources by
 * item ID, and it reports SETTING_ITEM_TYPE_SELECTION as its view type.
 */
package com.gl9.browser.settings.adapter;

import android.content.Context;

import com.gl9.cloudBrowser.R;

/**
 * Type of conditional settings view item.
 */

public class SettingsItemSelection extends SettingsItem {
    public SettingsItemSelection(Context context, int itemID) {
        super(context, itemID);
        // Only the mobile and desktop IDs get a title; other IDs or a null context leave it null.
        if (context != null) {
            switch (itemID) {
                case SETTING_ITEM_ID_BROWSE_MODE_MOBILE:
                    this.title = context.getString(R.string.settings_browse_mode_mobile);
                    break;
                case SETTING_ITEM_ID_BROWSE_MODE_DESKTOP:
                    this.title = context.getString(R.string.settings_browse_mode_desktop);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getViewType() {
        return SETTING_ITEM_TYPE_SELECTION;
    }
}
