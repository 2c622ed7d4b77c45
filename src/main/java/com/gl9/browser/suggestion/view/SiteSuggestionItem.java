/*
 * A site suggestion whose title and url the adapter shows and opens.
 */
package com.gl9.browser.suggestion.view;

public class SiteSuggestionItem extends SuggestionItem {
    public String title;
    public String url;
}
