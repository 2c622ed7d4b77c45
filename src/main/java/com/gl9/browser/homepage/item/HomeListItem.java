/*
 * Base model for home-screen list cards. Each subclass reports an integer view type that the list
 * uses to choose its layout. initByType maps a type constant back to a new card instance. Each
 * item can carry the database card entity it was built from.
 */
package com.gl9.browser.homepage.item;

import com.gl9.browser.database.entity.DBEntityHomeCard;

public abstract class HomeListItem {
    /**
     * These values double as RecyclerView view-type ids.
     */
    public final static int TYPE_UNKNOWN = -1;
    public final static int TYPE_RECOMMEND_SITE = 1;
    public final static int TYPE_TOP_VISIT = 2;
    public final static int TYPE_BOOKMARKS = 3;
    public final static int TYPE_HOT_VIDEOS = 4;
    public final static int ITEM_TYPE_WEATHER = 6;
    public final static int TYPE_HOT_SETTING = 40;

    private DBEntityHomeCard dbCard;

    abstract public int getViewType();
    public void setDbCard(DBEntityHomeCard dbCard) {
        this.dbCard = dbCard;
    }
    public DBEntityHomeCard getDbCard() {
        return this.dbCard;
    }

    /**
     * Unknown, hot-setting and any unlisted values return null, e.g. 40 yields null, so callers
     * must handle that.
     */
    public static HomeListItem initByType(int type) {
        switch(type) {
            case TYPE_RECOMMEND_SITE:
                return new HomeListItemRecommendSites();
            case TYPE_TOP_VISIT:
                return new HomeListItemTopVisit();
            case TYPE_BOOKMARKS:
                return new HomeListItemBookmarks();
            case TYPE_HOT_VIDEOS:
                return new HomeListItemHotVideos();
            case ITEM_TYPE_WEATHER:
                return new HomeListItemWeather();
            default:
                return null;
        }
    }
}
