/*
 * Model for the recommended-sites card, reporting TYPE_RECOMMEND_SITE as its view type.
 */
package com.gl9.browser.homepage.item;

import com.gl9.browser.data.entity.RecommendSite;

import java.util.List;

public class HomeListItemRecommendSites extends HomeListItem {
    List<RecommendSite> siteList;

    @Override
    public int getViewType() {
        return HomeListItem.TYPE_RECOMMEND_SITE;
    }
}
