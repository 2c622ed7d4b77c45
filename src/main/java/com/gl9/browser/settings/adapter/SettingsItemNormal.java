/*
 * Builds a settings item whose title is looked up in the string resources by its item ID, and
 * which reports SETTING_ITEM_TYPE_NORMAL as its view type.
 */
package com.gl9.browser.settings.adapter;

import android.content.Context;

import com.gl9.cloudBrowser.R;

/**
 * Type of common settings view item.
 */
public class SettingsItemNormal extends SettingsItem {

    public SettingsItemNormal(Context context, int itemID) {
        super(context, itemID);
        // With a null context, or an ID other than the three handled below, title stays null.
        if (context != null) {
            switch (itemID) {
                case SETTING_ITEM_ID_GO_USER_DATA:
                    this.title = context.getString(R.string.settings_user_data);
                    break;
                case SETTING_ITEM_ID_FEEDBACK:
                    this.title = context.getString(R.string.settings_feedback);
                    break;
                case SETTING_ITEM_ID_GO_BROWSE_MODE:
                    this.title = context.getString(R.string.settings_browse_mode);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getViewType() {
        return SETTING_ITEM_TYPE_NORMAL;
    }

}
