/*
 * Feeds the home page RecyclerView with one card per row from the home-cards database. refresh
 * reads the cards, wraps each in a HomeListItem chosen by its card type and notifies the view.
 * getItemViewType reports each item's view type. onCreateViewHolder builds a matching card view
 * and holder and hands mainActivity to the ones that open pages. onBindViewHolder passes the item
 * to holders of type HomeItemHolderBase.
 */
package com.gl9.browser.homepage.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gl9.browser.MainActivity;
import com.gl9.browser.database.DBSourceHomeCards;
import com.gl9.browser.database.entity.DBEntityHomeCard;
import com.gl9.browser.homepage.item.HomeListItem;
import com.gl9.browser.homepage.itemholder.HomeItemHolderBase;
import com.gl9.browser.homepage.itemholder.HomeItemHolderRecommendSites;
import com.gl9.browser.homepage.itemholder.HomeItemHolderWeather;
import com.gl9.cloudBrowser.R;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter {
    private List<HomeListItem> listItems;
    private MainActivity mainActivity;

    public HomeListAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // Set before refresh runs; refresh then replaces it with a new list.
        this.listItems = new ArrayList<>();
        refresh();
    }

    public void refresh() {
        List<DBEntityHomeCard> cards = new DBSourceHomeCards().getCards();
        // getCards gives null for an empty table.
        if (cards == null) cards = new ArrayList<>();

        // A new list is built and swapped in, and notifyDataSetChanged rebinds every row, since no
        // changes are tracked per item.
        listItems = new ArrayList<>();
        for (DBEntityHomeCard card : cards) {
            HomeListItem item = HomeListItem.initByType(card.cardType);
            // Types without an item class show the unknown-card layout.
            if (item == null) item = new HomeListItem() { public int getViewType() { return TYPE_UNKNOWN; } };
            // Real and fallback items both get their card, so each item keeps its database row.
            item.setDbCard(card);
            listItems.add(item);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (listItems == null) {
            return 0;
        }
        return listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions give TYPE_UNKNOWN instead of throwing; with three items, position
        // 3 does.
        if (listItems == null || position < 0 || position >= listItems.size()) {
            return HomeListItem.TYPE_UNKNOWN;
        }
        return listItems.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder gets a new card view; the recommend-sites and hot-videos views start their
        // data requests inside their constructors, so creating them begins loading.
        if (viewType == HomeListItem.TYPE_RECOMMEND_SITE) {
            HomeItemViewRecommendSites homeItemView = new HomeItemViewRecommendSites(parent.getContext());
            homeItemView.setMainActivity(mainActivity);
            HomeItemHolderRecommendSites holder = new HomeItemHolderRecommendSites(homeItemView);
            // The recommend-sites holder also gets mainActivity, separately from its view.
            holder.setMainActivity(mainActivity);
            return holder;
        } else if (viewType == HomeListItem.TYPE_TOP_VISIT) {
            HomeItemViewTopVisit homeItemView = new HomeItemViewTopVisit(parent.getContext());
            homeItemView.setMainActivity(mainActivity);
            return new HomeItemHolderBase(homeItemView);
        } else if (viewType == HomeListItem.TYPE_BOOKMARKS) {
            HomeItemViewBookmarks homeItemView = new HomeItemViewBookmarks(parent.getContext());
            homeItemView.setMainActivity(mainActivity);
            return new HomeItemHolderBase(homeItemView);
        } else if (viewType == HomeListItem.TYPE_HOT_VIDEOS) {
            HomeItemViewHotVideos homeItemView = new HomeItemViewHotVideos(parent.getContext());
            homeItemView.setMainActivity(mainActivity);
            return new HomeItemHolderBase(homeItemView);
        } else if (viewType == HomeListItem.ITEM_TYPE_WEATHER) {
            // Inflated with no parent, so the layout's root params are not resolved against the
            // RecyclerView at inflation time.
            View inflated = View.inflate(parent.getContext(), R.layout.home_page_card_weather, null);
            return new HomeItemHolderWeather(inflated);
        } else {
            // Passing parent with attachToRoot false keeps the layout params; RecyclerView
            // attaches the view itself.
            View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_unknown, parent, false);
            return new HomeItemHolderBase(inflated);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders not derived from HomeItemHolderBase are not given the item.
        HomeListItem listItem = listItems.get(position);
        if (holder instanceof HomeItemHolderBase) {
            ((HomeItemHolderBase) holder).bindItem(listItem);
        }
    }
}
