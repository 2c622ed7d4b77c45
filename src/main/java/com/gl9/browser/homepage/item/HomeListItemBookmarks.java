package com.gl9.browser.homepage.item;

/**
 * Card for bookmarks, reported as TYPE_BOOKMARKS. Its view loads the data itself.
 */
public class HomeListItemBookmarks extends HomeListItem {
    @Override
    public int getViewType() {
        return HomeListItem.TYPE_BOOKMARKS;
    }
}
