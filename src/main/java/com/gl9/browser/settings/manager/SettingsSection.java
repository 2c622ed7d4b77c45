package com.gl9.browser.settings.manager;

import com.gl9.browser.settings.adapter.SettingsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a settings page: a header (string resource name, empty for none) and its items.
 */
public class SettingsSection {
    public String header;
    public List<SettingsItem> items = new ArrayList<>();
}
