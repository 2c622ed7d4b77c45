/*
 * The common base type that the manager returns and the adapter dispatches on by subclass.
 */
package com.gl9.browser.suggestion.view;

public class SuggestionItem {

    public SuggestionItem() {

    }
}
