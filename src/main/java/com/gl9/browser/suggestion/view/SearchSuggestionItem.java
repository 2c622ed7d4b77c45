/*
 * A keyword suggestion that the adapter shows and searches on click.
 */
package com.gl9.browser.suggestion.view;

public class SearchSuggestionItem extends SuggestionItem {
    public String keyword;
}
