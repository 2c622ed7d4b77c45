package com.gl9.browser.suggestion.view;

/**
 * One icon of a "hot" row: its title under the icon, the icon's image URL and the site it opens.
 */
public class HotSuggestionNodeItem {
    public String title;
    public String icon;
    public String url;
}
