/*
 * A hot suggestion row holding its tile nodes in display order.
 */
package com.gl9.browser.suggestion.view;

import java.util.ArrayList;
import java.util.List;

public class HotSuggestionItem extends SuggestionItem {
    public List<HotSuggestionNodeItem> list = new ArrayList<>();
}
