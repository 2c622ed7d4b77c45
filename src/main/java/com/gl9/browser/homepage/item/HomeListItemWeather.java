/*
 * Weather card model whose view type is ITEM_TYPE_WEATHER, 6.
 */
package com.gl9.browser.homepage.item;

public class HomeListItemWeather extends HomeListItem {
    @Override
    public int getViewType() {
        return HomeListItem.ITEM_TYPE_WEATHER;
    }
}
