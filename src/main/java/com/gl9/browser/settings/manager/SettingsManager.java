/*
 * Parses the settings pages once, when the shared instance is first requested. The private
 * constructor reads the asset text, and loadPages turns each top-level key into a SettingsPage of
 * SettingsSections, each holding the items SettingsItem.parseJSON builds. Callers then look pages
 * up by page name. A null asset string leaves pages empty.
 */
package com.gl9.browser.settings.manager;

import com.gl9.browser.settings.adapter.SettingsItem;
import com.gl9.browser.util.AssetsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the settings pages, read once from the settings_pages.json asset: an object of page name
 * to {"sections": [{"header": string resource name, "items": [item, ...]}]}, each item read by
 * SettingsItem.parseJSON.
 */
public class SettingsManager {

    public static final String PAGES_ASSET = "settings_pages.json";

    private static SettingsManager _sharedInstance;

    public Map<String, SettingsPage> pages = new HashMap<>();

    public static SettingsManager getSharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new SettingsManager();
        }
        return _sharedInstance;
    }

    private SettingsManager() {
        loadPages(AssetsHelper.sharedInstance().loadStringFromAssets(PAGES_ASSET));
    }

    private void loadPages(String json) {
        if (json == null) {
            return;
        }
        // A JSONException anywhere ends parsing. Pages already put stay in the map, while the page
        // being built and all later ones are dropped. For example, if the second page read has no
        // "sections" array, only the first page is kept.
        try {
            JSONObject pagesJson = new JSONObject(json);
            Iterator<String> names = pagesJson.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONArray sectionsJson = pagesJson.getJSONObject(name).getJSONArray("sections");
                SettingsPage page = new SettingsPage();
                for (int i = 0; i < sectionsJson.length(); i++) {
                    JSONObject sectionJson = sectionsJson.getJSONObject(i);
                    SettingsSection section = new SettingsSection();
                    // optString gives "" when the header is absent, and that empty value means no
                    // header.
                    section.header = sectionJson.optString("header");
                    JSONArray itemsJson = sectionJson.getJSONArray("items");
                    for (int j = 0; j < itemsJson.length(); j++) {
                        section.items.add(SettingsItem.parseJSON(itemsJson.getJSONObject(j)));
                    }
                    page.sections.add(section);
                }
                pages.put(name, page);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
