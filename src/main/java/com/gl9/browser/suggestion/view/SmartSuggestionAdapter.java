/*
 * Shows the items from SmartSuggestionManager in a RecyclerView. getItemViewType maps each item's
 * subclass to a view type, and onCreateViewHolder inflates the matching layout for a holder that
 * finds its views and wires row clicks. onBindViewHolder fills in texts, or up to five hot tiles
 * with icons loaded by Picasso. Row and tile clicks open a URL through mainActivity and do nothing
 * while it is null. reload re-reads the suggestion file and redraws the list.
 */
package com.gl9.browser.suggestion.view;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.suggestion.data.SmartSuggestionManager;
import com.gl9.browser.util.StatisticsHelper;
import com.gl9.cloudBrowser.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SmartSuggestionAdapter extends RecyclerView.Adapter<SmartSuggestionAdapter.SmartSuggestionItemHolder> {

    private MainActivity mainActivity;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Replaced as a whole by reload; adapter positions index into it directly.
     */
    private List<SuggestionItem> dataList;

    public SmartSuggestionAdapter() {
        // Loads at construction, so the list has its items before it is attached.
        reload();
    }

    public void reload() {
        // getItems re-reads the file each time, so this picks up data written by fetchData.
        dataList = SmartSuggestionManager.sharedInstance().getItems();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SmartSuggestionItemHolder holder, int position) {
        // Holder fields that were not found for this type stay null, hence the checks before each
        // set.
        SuggestionItem item = dataList.get(position);
        if (item instanceof SearchSuggestionItem) {
            if (holder.textSearch != null) {
                holder.textSearch.setText(((SearchSuggestionItem) item).keyword);
            }
        } else if (item instanceof SiteSuggestionItem) {
            if (holder.textTitle != null) {
                holder.textTitle.setText(((SiteSuggestionItem) item).title);
            }
            if (holder.textURL != null) {
                holder.textURL.setText(((SiteSuggestionItem) item).url);
            }
        } else if (item instanceof HotSuggestionItem) {
            final List<HotSuggestionNodeItem> list = ((HotSuggestionItem) item).list;
            if (holder.btnList != null && list != null) {
                // Nodes beyond the holder's buttons are dropped: with 7 nodes and 5 buttons, nodes
                // 6 and 7 are not shown.
                for (int i = 0; i < list.size(); i++) {
                    if (i >= holder.btnList.size()) {
                        break;
                    }
                    final HotSuggestionNodeItem node = list.get(i);
                    final SuggestionHotItemButton btn = holder.btnList.get(i);
                    btn.setVisibility(View.VISIBLE);
                    btn.getTextTitle().setText(node.title);
                    // Light gray marks the tile until an icon loads; the background then turns
                    // transparent.
                    btn.getBtnHot().setBackgroundColor(Color.LTGRAY);
                    // try the cached icon first, then fall back to loading it from the network
                    Picasso.with(mainActivity).load(node.icon).noFade().fit()
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .into(btn.getBtnHot(), new Callback() {
                                @Override
                                public void onSuccess() {
                                    btn.getBtnHot().setBackgroundColor(Color.TRANSPARENT);
                                }

                                @Override
                                public void onError() {
                                    // Without the offline policy this load may go to the network;
                                    // if it also fails, the gray background stays.
                                    Picasso.with(mainActivity).load(node.icon).noFade().fit()
                                            .into(btn.getBtnHot(), new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    btn.getBtnHot().setBackgroundColor(Color.TRANSPARENT);
                                                }

                                                @Override
                                                public void onError() {

                                                }
                                            });
                                }
                            });
                    // The listener is set on every bind, so a recycled button opens the node it
                    // now shows.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsHelper.sendEvent("4.4 智能 Suggestion", "热门推荐", node.url);
                            if (mainActivity != null) {
                                mainActivity.loadURL(node.url, true);
                            }
                        }
                    });
                }
                // Buttons past the item's nodes are hidden, so a recycled row shows nothing of
                // its previous item.
                for (int i = list.size(); i < holder.btnList.size(); i++) {
                    holder.btnList.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public SmartSuggestionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other type, including TYPE_UNKNOWN, gets the unknown layout and a holder with no
        // views looked up, which bind leaves as it is.
        if (viewType == TYPE_SEARCH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_search, parent, false);
            return new SmartSuggestionItemHolder(view, viewType);
        } else if (viewType == TYPE_SITE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_site, parent, false);
            return new SmartSuggestionItemHolder(view, viewType);
        } else if (viewType == TYPE_HOT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_hot, parent, false);
            return new SmartSuggestionItemHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_unknown, parent, false);
            return new SmartSuggestionItemHolder(view, viewType);
        }
    }

    /**
     * The values only need to differ from each other; the holder uses the same constants to decide
     * which views to look up.
     */
    private static int TYPE_HOT = 1;
    private static int TYPE_SEARCH = 2;
    private static int TYPE_SITE = 3;
    private static int TYPE_UNKNOWN = -1;

    @Override
    public int getItemViewType(int position) {
        // A null list or an out-of-range position gives TYPE_UNKNOWN rather than an exception.
        if (dataList != null && position >= 0 && position < dataList.size()) {
            SuggestionItem item = dataList.get(position);
            if (item instanceof HotSuggestionItem) {
                return TYPE_HOT;
            } else if (item instanceof SearchSuggestionItem) {
                return TYPE_SEARCH;
            } else if (item instanceof SiteSuggestionItem) {
                return TYPE_SITE;
            } else {
                return TYPE_UNKNOWN;
            }
        } else {
            return TYPE_UNKNOWN;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (dataList == null) {
            return 0;
        } else {
            return dataList.size();
        }
    }

    /**
     * An inner class, so its click listeners read the adapter's mainActivity at click time. It
     * looks up only the views of its own type, and the other fields stay null.
     */
    public class SmartSuggestionItemHolder extends RecyclerView.ViewHolder {
        private TextView textTitle;
        private TextView textURL;
        private TextView textSearch;

        private List<SuggestionHotItemButton> btnList;

        public SmartSuggestionItemHolder(View itemView, int type) {
            super(itemView);
            if (type == TYPE_SEARCH) {
                View textView = itemView.findViewById(R.id.textSearch);
                // instanceof already fails on null, so a missing or non-text view leaves the field
                // null.
                if (textView != null && textView instanceof TextView) {
                    textSearch = (TextView) textView;
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The query is read from the TextView at click time, so it is the keyword
                        // last bound to this row.
                        if (mainActivity != null && textSearch != null) {
                            StatisticsHelper.sendEvent("4.4 智能 Suggestion", "搜索", textSearch.getText().toString());
                            // The search URL is the fixed prefix followed by the keyword as shown.
                            String url = "https://www.baidu.com/s?wd=" + textSearch.getText();
                            mainActivity.loadURL(url, true);
                        }
                    }
                });


            } else if (type == TYPE_SITE) {
                View title = itemView.findViewById(R.id.textTitle);
                if (title != null && title instanceof TextView) {
                    textTitle = (TextView) title;
                }
                View url = itemView.findViewById(R.id.textURL);
                if (url != null && url instanceof TextView) {
                    textURL = (TextView) url;
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mainActivity != null && textURL != null) {
                            StatisticsHelper.sendEvent("4.4 智能 Suggestion", "网址", textURL.getText().toString());
                            // The URL text shown in the row is loaded as it is.
                            mainActivity.loadURL(textURL.getText().toString(), true);
                        }
                    }
                });
            } else if (type == TYPE_HOT) {
                // Five buttons in the order btn_1 to btn_5; their count caps how many nodes a hot
                // row shows.
                btnList = new ArrayList<>();
                btnList.add((SuggestionHotItemButton) itemView.findViewById(R.id.btn_1));
                btnList.add((SuggestionHotItemButton) itemView.findViewById(R.id.btn_2));
                btnList.add((SuggestionHotItemButton) itemView.findViewById(R.id.btn_3));
                btnList.add((SuggestionHotItemButton) itemView.findViewById(R.id.btn_4));
                btnList.add((SuggestionHotItemButton) itemView.findViewById(R.id.btn_5));
            }

        }
    }
}
