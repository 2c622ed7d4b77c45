package com.gl9.browser.settings.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * One settings page: its sections in display order.
 */
public class SettingsPage {
    public List<SettingsSection> sections = new ArrayList<>();
}
