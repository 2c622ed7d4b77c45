/*
 * Fills in the state-dependent parts of a settings row, chosen by the item's binder name. These
 * are the current browse mode as a subtitle, checkmarks on the two browse-mode choices, and titles
 * plus a stored-history count for the data rows. The adapter calls bindView when binding normal,
 * selection and checkbox rows. The context set through setContext is needed for each title lookup
 * and for the history count. Browse mode is read from the shared PreferenceManager under
 * "browseMode", which the action dispatcher writes.
 */
package com.gl9.browser.settings.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl9.browser.history.HistoryDataSource;
import com.gl9.browser.settings.adapter.SettingsItem;
import com.gl9.browser.util.PreferenceManager;
import com.gl9.cloudBrowser.R;

/**
 * Binder of setting item.
 */

public class SettingsViewBinder {
    public static final String BINDER_BROWSE_MODE = "browse_mode";
    public static final String BINDER_MODE_MOBILE = "browse_mode_mobile";
    public static final String BINDER_MODE_DESKTOP = "browse_mode_desktop";
    public static final String BINDER_DATA_CACHE = "data_cache";
    public static final String BINDER_DATA_HISTORY = "data_history";
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Unknown binder names leave the row as the adapter bound it.
     */
    public void bindView(View itemView, SettingsItem item) {
        if (item.binder == null) {
            return;
        }
        switch (item.binder) {
            case BINDER_BROWSE_MODE: {
                TextView contentTextView = (TextView) itemView.findViewById(R.id.text_subtitle);
                if (contentTextView != null) {
                    // -1 means no choice has been stored yet. Any value other than 1 shows mobile,
                    // so an unset preference reads as mobile.
                    int browseMode = PreferenceManager.getSharedInstance().getInt("browseMode", -1);
                    if (browseMode == 1) {
                        contentTextView.setText(R.string.settings_browse_mode_desktop);
                    } else {
                        contentTextView.setText(R.string.settings_browse_mode_mobile);
                    }
                }
                break;
            }
            case BINDER_MODE_MOBILE: {
                TextView titleTextView = (TextView) itemView.findViewById(R.id.text_title);
                if (context != null) {
                    int resId = context.getResources().getIdentifier(item.title, "string", context.getPackageName());
                    if (resId != 0) {
                        titleTextView.setText(resId);
                    }
                }
                int browseMode = PreferenceManager.getSharedInstance().getInt("browseMode", -1);
                ImageView checkmarkImage = (ImageView) itemView.findViewById(R.id.image_select);
                // Unset (-1) counts as mobile here too, matching the subtitle. With browseMode 1,
                // only the desktop row gets the mark.
                if (browseMode == 2 || browseMode == -1) {
                    checkmarkImage.setImageResource(R.drawable.setting_checkmark);
                } else {
                    // The transparent color replaces any checkmark left over from a recycled row
                    // view.
                    checkmarkImage.setImageResource(android.R.color.transparent);
                }
                break;
            }
            case BINDER_MODE_DESKTOP: {
                TextView titleTextView = (TextView) itemView.findViewById(R.id.text_title);
                if (context != null) {
                    int resId = context.getResources().getIdentifier(item.title, "string", context.getPackageName());
                    if (resId != 0) {
                        titleTextView.setText(resId);
                    }
                }
                int browseMode = PreferenceManager.getSharedInstance().getInt("browseMode", -1);
                ImageView checkmarkImage = (ImageView) itemView.findViewById(R.id.image_select);
                // Only the value 1 marks desktop; an unset preference leaves this row unmarked.
                if (browseMode == 1) {
                    checkmarkImage.setImageResource(R.drawable.setting_checkmark);
                } else {
                    checkmarkImage.setImageResource(android.R.color.transparent);
                }
                break;
            }
            case BINDER_DATA_CACHE: {
                // With a null context the title is not resolved, and the row keeps its layout
                // text.
                if (context != null) {
                    TextView titleTextView = (TextView) itemView.findViewById(R.id.text_title);
                    int resId = context.getResources().getIdentifier(item.title, "string", context.getPackageName());
                    if (resId != 0) {
                        titleTextView.setText(resId);
                    }
                }
                break;
            }
            case BINDER_DATA_HISTORY: {
                if (context != null) {
                    TextView titleTextView = (TextView) itemView.findViewById(R.id.text_title);
                    int resId = context.getResources().getIdentifier(item.title, "string", context.getPackageName());
                    if (resId != 0) {
                        titleTextView.setText(resId);
                    }
                    // The history store is opened and closed here on every bind just to read the
                    // count. The count is passed as the only argument to the
                    // settings_history_count format string.
                    HistoryDataSource dataSource = new HistoryDataSource(context);
                    dataSource.open();
                    TextView contentTextView = (TextView) itemView.findViewById(R.id.text_subtitle);
                    contentTextView.setText(String.format(context.getString(R.string.settings_history_count), dataSource.getHistoriesCount()));
                    dataSource.close();
                }
                break;
            }
            default:
                break;
        }
    }
}
