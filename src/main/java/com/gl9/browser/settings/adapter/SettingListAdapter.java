/*
 * Turns one named settings page from the shared SettingsManager into a flat RecyclerView list and
 * binds each row by its item type. reloadList flattens the page's sections into itemList and
 * inserts a synthetic header row before each section that has a non-empty header. getItemViewType
 * and onCreateViewHolder turn each item's string type into an int view type and back again to pick
 * a layout. SettingItemHolder sets text and click listeners, and it hands clicks to a
 * SettingsActionDispatcher and state display to a SettingsViewBinder. The constructor creates both
 * helpers and gives them this adapter's context and settings view.
 */
package com.gl9.browser.settings.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.settings.manager.SettingsActionDispatcher;
import com.gl9.browser.settings.manager.SettingsManager;
import com.gl9.browser.settings.manager.SettingsPage;
import com.gl9.browser.settings.manager.SettingsSection;
import com.gl9.browser.settings.manager.SettingsViewBinder;
import com.gl9.browser.settings.view.SettingsView;
import com.gl9.cloudBrowser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of settings.
 */

public class SettingListAdapter extends RecyclerView.Adapter<SettingListAdapter.SettingItemHolder> {

    /**
     * Page last fetched by reloadList; null when the manager has no page under pageName.
     */
    SettingsPage page;
    /**
     * Flattened rows. The clean-data action walks this list to find checked items. It stays null
     * until a reload finds the page, and while it is null getItemCount returns 0.
     */
    public List<SettingsItem> itemList;
    private int listType;
    private String pageName;
    /**
     * Used to resolve item titles as string resource names. It comes from the settings view, so a
     * null view leaves it null and reloadList then does nothing.
     */
    private Context context;
    /**
     * Passed to the dispatcher as its last argument on every click. While it is unset, the actions
     * that refresh the user agent or clear the cache skip that step.
     */
    private MainActivity mainActivity;
    private SettingsView settingsView;
    private SettingsActionDispatcher actionDispatcher;
    private SettingsViewBinder viewBinder;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Non-static inner class, so the listeners read the outer adapter's dispatcher, activity and
     * context when clicked rather than when bound.
     */
    public class SettingItemHolder extends RecyclerView.ViewHolder{
        /**
         * Passed to the dispatcher so that actions can reach itemList and call
         * notifyDataSetChanged.
         */
        private SettingListAdapter adapter;
        public SettingItemHolder(View itemView, SettingListAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }
        /**
         * Runs on every bind, including for recycled rows, so each listener is replaced here
         * rather than set once. Because item is final, the listeners keep the item the row
         * currently shows.
         */
        public void bindItem(final SettingsItem item) {
            // Every row gets a row-level click, headers included. Synthetic headers have a null
            // action, so the dispatcher ignores them.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionDispatcher != null && adapter != null) {
                        actionDispatcher.dispatchAction(item.action, adapter, itemView, item, mainActivity);
                    }
                }
            });
            switch (item.type) {
                case SettingsItem.TYPE_HEADER: {
                    TextView headerTextView = (TextView) itemView.findViewById(R.id.text_title);
                    // item.title is a string resource name, not display text. getIdentifier
                    // returns 0 when no resource has that name, and the layout's text is then left
                    // as it was.
                    int resId = context.getResources().getIdentifier(item.title, "string", context.getPackageName());
                    if (resId != 0) {
                        headerTextView.setText(resId);
                    }
                    break;
                }
                case SettingsItem.TYPE_NORMAL: {
                    TextView normalTextView = (TextView) itemView.findViewById(R.id.text_title);
                    int resId = context.getResources().getIdentifier(item.title, "string", context.getPackageName());
                    if (resId != 0) {
                        normalTextView.setText(resId);
                    }
                    // Normal rows are passed to the binder only when they name a binder, which
                    // fills in parts such as the current browse-mode subtitle.
                    if (item.binder != null && viewBinder != null) {
                        viewBinder.bindView(itemView, item);
                    }
                    break;
                }
                case SettingsItem.TYPE_FEEDBACK: {
                    // The feedback row also dispatches from its submit button, so the action reads
                    // the form fields from this itemView.
                    Button submitButton = (Button) itemView.findViewById(R.id.btn_submit);
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionDispatcher != null && adapter != null) {
                                actionDispatcher.dispatchAction(item.action, adapter, itemView, item, mainActivity);
                            }
                        }
                    });
                    break;
                }
                // Selection rows get both their title and their checkmark from the binder; no
                // title lookup happens here.
                case SettingsItem.TYPE_SELECTION: {
                    if (viewBinder != null) {
                        viewBinder.bindView(itemView, item);
                    }
                    break;
                }
                case SettingsItem.TYPE_CHECKBOX: {
                    // The box shows the item's tag, which outlives this row view.
                    ((ImageView) itemView.findViewById(R.id.image_checkbox)).setImageResource("checked".equals(item.tag)
                            ? R.drawable.setting_checkbox_checked : R.drawable.setting_checkbox_unchecked);
                    if (viewBinder != null) {
                        viewBinder.bindView(itemView, item);
                    }
                    break;
                }
                case SettingsItem.TYPE_BUTTON: {
                    // A button row shows its title on the button itself and dispatches the same
                    // action from both the row and the button.
                    Button settingsButton = (Button) itemView.findViewById(R.id.button);
                    int resId = context.getResources().getIdentifier(item.title, "string", context.getPackageName());
                    if (resId != 0) {
                        settingsButton.setText(resId);
                    }
                    settingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionDispatcher != null && adapter != null) {
                                actionDispatcher.dispatchAction(item.action, adapter, itemView, item, mainActivity);
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * The dispatcher and binder are created before reloadList so that the first bind finds them. A
     * null settingsView leaves context null, so the list stays empty.
     */
    public SettingListAdapter(SettingsView settingsView, String pageName) {
        if (settingsView != null) {
            this.context = settingsView.getContext();
            this.settingsView = settingsView;
        }
        this.pageName = pageName;
        this.actionDispatcher = new SettingsActionDispatcher();
        this.actionDispatcher.setSettingsView(settingsView);
        this.viewBinder = new SettingsViewBinder();
        this.viewBinder.setContext(context);
        reloadList();
    }

    /**
     * Example: sections [{header "a", items [x, y]}, {header "", items [z]}, {header "b", items
     * null}] give [header a, x, y, z]. A section with null items adds no header either.
     */
    public void reloadList() {
        if (context == null) {
            return;
        }
        // If the page is missing, itemList keeps its previous contents, yet observers are still
        // notified below.
        page = SettingsManager.getSharedInstance().pages.get(pageName);
        if (page != null && page.sections != null) {
            // A fresh list is built on each reload, so items from the previous load are not
            // carried over.
            itemList = new ArrayList<>();
            for (SettingsSection section : page.sections) {
                if (section.items != null) {
                    if (section.header != null && section.header.length() > 0) {
                        SettingsItem headerItem = new SettingsItem();
                        headerItem.title = section.header;
                        headerItem.type = SettingsItem.TYPE_HEADER;
                        itemList.add(headerItem);
                    }
                    for (SettingsItem item : section.items) {
                        itemList.add(item);
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside itemList map to SETTING_ITEM_TYPE_UNKNOWN (-1).
        if (itemList == null || position < 0 || position >= itemList.size()) {
            return SettingsItem.SETTING_ITEM_TYPE_UNKNOWN;
        }
        SettingsItem item = itemList.get(position);
        // For example, "checkbox" maps to 5, and onCreateViewHolder turns 5 back into "checkbox"
        // to pick settings_item_checkbox.
        return SettingsItem.parseType(item.type);
    }

    @Override
    public SettingItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // convertType is the inverse of parseType. A code it doesn't know yields null, so no
        // layout is inflated and this returns null.
        String type = SettingsItem.convertType(viewType);
        View view = null;
        if (type != null) {
            switch (type) {
                case SettingsItem.TYPE_HEADER:
                    // Passing false for attachToRoot lets RecyclerView attach the row itself while
                    // the row still gets the parent's layout params.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_header, parent, false);
                    return new SettingItemHolder(view, this);
                case SettingsItem.TYPE_NORMAL:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_normal, parent, false);
                    return new SettingItemHolder(view, this);
                case SettingsItem.TYPE_SELECTION:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_selection, parent, false);
                    return new SettingItemHolder(view, this);
                case SettingsItem.TYPE_CHECKBOX:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_checkbox, parent, false);
                    return new SettingItemHolder(view, this);
                case SettingsItem.TYPE_FEEDBACK:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_view_feedback, parent, false);
                    return new SettingItemHolder(view, this);
                case SettingsItem.TYPE_BUTTON:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_button, parent, false);
                    return new SettingItemHolder(view, this);
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final SettingItemHolder holder, int position) {
        // Same bounds guard as getItemViewType; a position outside itemList leaves the holder
        // untouched.
        if (itemList == null || position < 0 || position >= itemList.size()) {
            return;
        }
        SettingsItem item = itemList.get(position);
        holder.bindItem(item);
    }

    @Override
    public int getItemCount() {
        if (itemList == null) {
            return 0;
        } else {
            return itemList.size();
        }
    }
}
