/*
 * One view serves two lists. show reads history from a HistoryDataSource that the constructor
 * opens, and showBookmarks reads the shared bookmark source. Both turn their records into Row
 * values and pass them to showRows, which sets the header and empty text, swaps the adapter's rows
 * and makes the view visible. History rows carry a formatted date; bookmark rows carry null, and
 * the adapter hides the date field for them. A tap reads the url from the adapter's current rows,
 * hides the view and asks the activity to load the url, so setMainActivity must be called before
 * the first tap.
 */
package com.gl9.browser.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.database.DBSourceBookmarks;
import com.gl9.browser.database.entity.DBEntityBookmark;
import com.gl9.browser.history.HistoryDataSource;
import com.gl9.browser.history.SiteHistory;
import com.gl9.cloudBrowser.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen list over the browser: the history, newest visit first (show), or the bookmarks,
 * most-viewed first (showBookmarks). A tapped row opens its url in a new web view and hides the
 * list. Starts hidden.
 */
public class SiteHistoryView extends LinearLayout {

    private MainActivity mainActivity;
    private final HistoryDataSource dataSource;

    private final TextView textTitle;
    private final TextView textEmpty;
    private final RowAdapter adapter = new RowAdapter();

    public SiteHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Touches on the empty area stop here instead of reaching the page underneath.
        setClickable(true);
        // Passing true attaches the layout's children to this view, so the findViewById calls
        // below search them.
        LayoutInflater.from(context).inflate(R.layout.site_history_view, this, true);

        dataSource = new HistoryDataSource(context);
        dataSource.open();

        textTitle = (TextView) findViewById(R.id.historyTitle);
        textEmpty = (TextView) findViewById(R.id.historyEmpty);

        ListView list = (ListView) findViewById(R.id.historyList);
        list.setAdapter(adapter);
        // While the adapter has no rows, the list shows textEmpty in its place; showRows sets that
        // text for each mode.
        list.setEmptyView(textEmpty);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = adapter.rows.get(position).url;
                hide();
                mainActivity.loadURL(url, true);
            }
        });

        findViewById(R.id.historyClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // Only show or showBookmarks makes the view visible again.
        setVisibility(GONE);
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void show() {
        // HH is the 24-hour clock, so a visit at 9:05 pm shows its date followed by 21:05.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<Row> rows = new ArrayList<>();
        // The data source gives null when the table is empty.
        List<SiteHistory> histories = dataSource.getHistoriesOrderByDate();
        if (histories != null) {
            for (SiteHistory history : histories) {
                rows.add(new Row(history.getTitle(), history.getUrl(),
                        dateFormat.format(history.getLastUpdate())));
            }
        }
        showRows(R.string.history_title, R.string.history_empty, rows);
    }

    public void showBookmarks() {
        List<Row> rows = new ArrayList<>();
        // Checked for null below, just as the history list is.
        List<DBEntityBookmark> bookmarks = DBSourceBookmarks.sharedInstance().getTopBookmarks();
        if (bookmarks != null) {
            for (DBEntityBookmark bookmark : bookmarks) {
                rows.add(new Row(bookmark.title, bookmark.url, null));
            }
        }
        showRows(R.string.bookmarks_title, R.string.bookmarks_empty, rows);
    }

    private void showRows(int title, int empty, List<Row> rows) {
        textTitle.setText(title);
        textEmpty.setText(empty);
        // Replacing the list and then notifying makes the ListView rebuild its rows from the new
        // data.
        adapter.rows = rows;
        adapter.notifyDataSetChanged();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Only this view's own visibility counts, whatever its parents show.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    private static class Row {
        final String title;
        final String url;
        final String date;

        Row(String title, String url, String date) {
            this.title = title;
            this.url = url;
            this.date = date;
        }
    }

    private class RowAdapter extends BaseAdapter {
        /**
         * Starts empty, so the list can be drawn before the first showRows.
         */
        List<Row> rows = new ArrayList<>();

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.site_history_item, parent, false);
            }
            Row row = rows.get(position);
            ((TextView) view.findViewById(R.id.textTitle)).setText(row.title);
            ((TextView) view.findViewById(R.id.textURL)).setText(row.url);
            TextView textDate = (TextView) view.findViewById(R.id.textDate);
            textDate.setText(row.date);
            // A recycled row view may come from the other mode, so visibility is set both ways on
            // every bind.
            textDate.setVisibility(row.date != null ? VISIBLE : GONE);
            // As in the suggestion list, the row's url is kept as its tag.
            view.setTag(row.url);
            return view;
        }
    }
}
