package com.gl9.browser.homepage.item;

/**
 * Card for hot-videos, reported as TYPE_HOT_VIDEOS. Its view loads the data itself.
 */
public class HomeListItemHotVideos extends HomeListItem {
    @Override
    public int getViewType() {
        return HomeListItem.TYPE_HOT_VIDEOS;
    }
}
