package com.gl9.browser.homepage.item;

/**
 * Card for most-visited, reported as TYPE_TOP_VISIT. Its view loads the data itself.
 */
public class HomeListItemTopVisit extends HomeListItem {
    @Override
    public int getViewType() {
        return HomeListItem.TYPE_TOP_VISIT;
    }
}
