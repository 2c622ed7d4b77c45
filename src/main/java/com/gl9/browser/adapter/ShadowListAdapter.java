/*
 * Supplies the rows of the address bar's suggestion list from a history data source that the
 * constructor opens and keeps for the adapter's whole life. changeList and changeToTopHistories
 * each replace the whole backing list, and getCount, getItem and getView then read it by position.
 * Neither of them calls notifyDataSetChanged, so the caller has to do that after each change.
 */
package com.gl9.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gl9.browser.history.HistoryDataSource;
import com.gl9.browser.history.SiteHistory;
import com.gl9.cloudBrowser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * History rows for the address bar's suggestion panel. Each row shows title and url, and its tag
 * is the url string.
 */
public class ShadowListAdapter extends BaseAdapter {

    private final Context context;
    private final HistoryDataSource dataSource;
    private List<SiteHistory> list = new ArrayList<>();

    public ShadowListAdapter(Context context) {
        this.context = context;
        this.dataSource = new HistoryDataSource(context);
        this.dataSource.open();
    }

    /**
     * History rows whose url contains the keyword, most-visited first.
     */
    public void changeList(String keyword) {
        setList(dataSource.getHistoriesByKeyword(keyword));
    }

    public void changeToTopHistories() {
        setList(dataSource.getTopHistories());
    }

    // The data source gives null when nothing matches.
    private void setList(List<SiteHistory> histories) {
        // Keeping list non-null lets getCount report 0 for an empty result instead of throwing.
        list = histories != null ? histories : new ArrayList<SiteHistory>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A convertView handed back by the list is reused; only a missing row is inflated from
            // suggestion_site.
            view = LayoutInflater.from(context).inflate(R.layout.suggestion_site, parent, false);
        }
        SiteHistory history = list.get(position);
        ((TextView) view.findViewById(R.id.textTitle)).setText(history.getTitle());
        ((TextView) view.findViewById(R.id.textURL)).setText(history.getUrl());
        // With the url in the tag, a click handler can get it from the row view alone.
        view.setTag(history.getUrl());
        return view;
    }
}
