/*
 * Describes one settings row in two parallel schemes. The adapter uses string types, titles,
 * actions and binder names read from JSON, while the hand-built subclasses use int view types and
 * item IDs. parseType and convertType translate between the string types and the int codes and
 * invert each other over the six known types. A round trip such as "normal" to 2 and back returns
 * the same string.
 */
package com.gl9.browser.settings.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class of setting item.
 */

public class SettingsItem {

    public static final String TYPE_HEADER = "header";
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_SELECTION = "selection";
    public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_BUTTON = "button";
    public static final String TYPE_FEEDBACK = "feedback";
    /**
     * View type codes. Their names differ from the string types they pair with: "selection" maps
     * to BROWSE_MODE and "checkbox" to SELECTION. Go through parseType and convertType rather than
     * matching by name.
     */
    public static final int SETTING_ITEM_TYPE_UNKNOWN = -1;
    public static final int SETTING_ITEM_TYPE_HEADER = 1;
    public static final int SETTING_ITEM_TYPE_USER_DATA = 2;
    public static final int SETTING_ITEM_TYPE_BROWSE_MODE = 3;
    public static final int SETTING_ITEM_TYPE_FEEDBACK = 4;
    public static final int SETTING_ITEM_TYPE_SELECTION = 5;
    public static final int SETTING_ITEM_TYPE_NORMAL = 6;
    /**
     * Item IDs, read by the subclass constructors to choose a title.
     */
    public static final int SETTING_ITEM_ID_UNKNOWN = -1;
    public static final int SETTING_ITEM_ID_BROWSE_MODE_MOBILE = 1;
    public static final int SETTING_ITEM_ID_BROWSE_MODE_DESKTOP = 2;
    public static final int SETTING_ITEM_ID_FEEDBACK = 3;
    public static final int SETTING_ITEM_ID_GO_BROWSE_MODE = 4;
    public static final int SETTING_ITEM_ID_GO_USER_DATA = 5;
    protected int itemID;
    private int viewType;
    private Context context;
    public String title;
    public String type;
    public String action;
    public String binder;
    /**
     * Checkbox state, either "checked" or "unchecked". The switch_checkbox action writes it, and
     * the adapter and clean_data read it. parseJSON never sets it, so it starts null.
     */
    public String tag;
    public String id;

    /**
     * type must not be null, because switching on a null String throws NullPointerException.
     * Unknown strings give SETTING_ITEM_TYPE_UNKNOWN.
     */
    public static int parseType(String type) {
        switch(type) {
            case TYPE_BUTTON:
                return SettingsItem.SETTING_ITEM_TYPE_NORMAL;
            case TYPE_CHECKBOX:
                return SettingsItem.SETTING_ITEM_TYPE_SELECTION;
            case TYPE_FEEDBACK:
                return SettingsItem.SETTING_ITEM_TYPE_FEEDBACK;
            case TYPE_HEADER:
                return SettingsItem.SETTING_ITEM_TYPE_HEADER;
            case TYPE_NORMAL:
                return SettingsItem.SETTING_ITEM_TYPE_USER_DATA;
            case TYPE_SELECTION:
                return SettingsItem.SETTING_ITEM_TYPE_BROWSE_MODE;
            default:
                break;
        }
        return SettingsItem.SETTING_ITEM_TYPE_UNKNOWN;
    }

    /**
     * Base items report unknown; the subclasses override this with their own code.
     */
    public int getViewType() {
        return SETTING_ITEM_TYPE_UNKNOWN;
    }

    public int getItemID() {
        return itemID;
    }

    /**
     * Used by the subclasses, which derive the title from itemID.
     */
    public SettingsItem(Context context, int itemID) {
        this.context = context;
        this.itemID = itemID;
    }

    public SettingsItem() {

    }

    /**
     * Only title, type, action and binder are read; tag and id stay null. optString yields an
     * empty string for a missing key, so an item without a type parses to
     * SETTING_ITEM_TYPE_UNKNOWN.
     */
    public static SettingsItem parseJSON(JSONObject itemJson) throws JSONException {
        SettingsItem item = new SettingsItem();
        item.title = itemJson.optString("title");
        item.type = itemJson.optString("type");
        item.action = itemJson.optString("action");
        item.binder = itemJson.optString("binder");
        return item;
    }

    /**
     * Returns null for any code outside the six known ones, including SETTING_ITEM_TYPE_UNKNOWN.
     */
    @Nullable
    public static String convertType(int viewType) {
        switch (viewType) {
            case SETTING_ITEM_TYPE_BROWSE_MODE:
                return SettingsItem.TYPE_SELECTION;
            case SETTING_ITEM_TYPE_HEADER:
                return SettingsItem.TYPE_HEADER;
            case SETTING_ITEM_TYPE_USER_DATA:
                return SettingsItem.TYPE_NORMAL;
            case SETTING_ITEM_TYPE_FEEDBACK:
                return SettingsItem.TYPE_FEEDBACK;
            case SETTING_ITEM_TYPE_SELECTION:
                return SettingsItem.TYPE_CHECKBOX;
            case SETTING_ITEM_TYPE_NORMAL:
                return SettingsItem.TYPE_BUTTON;
            default:
                break;
        }
        return null;
    }

}
