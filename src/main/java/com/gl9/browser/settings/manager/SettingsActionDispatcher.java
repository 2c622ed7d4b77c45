/*
 * Carries out a settings row's action string. The actions switch the stored browse mode, push
 * another settings page, submit feedback, toggle a checkbox row or clear checked data. Rows call
 * dispatchAction from their click listeners with the adapter, the clicked row view and its item,
 * plus an object that is used only when it is a MainActivity. Navigation goes through the
 * SettingsView given to setSettingsView. The browse-mode and submit actions use that view
 * unconditionally.
 */
package com.gl9.browser.settings.manager;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gl9.browser.MainActivity;
import com.gl9.browser.history.HistoryDataSource;
import com.gl9.browser.network.CommonNetwork;
import com.gl9.browser.settings.adapter.SettingListAdapter;
import com.gl9.browser.settings.adapter.SettingsItem;
import com.gl9.browser.settings.view.SettingsView;
import com.gl9.browser.util.PreferenceManager;
import com.gl9.cloudBrowser.R;

import java.util.Hashtable;

/**
 * Action dispatcher of setting page.
 */

public class SettingsActionDispatcher {
    public static final String ACTION_GO_FEEDBACK = "go_feedback";
    public static final String ACTION_GO_USER_DATA = "go_user_data";
    public static final String ACTION_GO_BROWSE_MODE = "go_browse_mode";
    public static final String ACTION_SWITCH_DESKTOP = "switch_to_desktop";
    public static final String ACTION_SWITCH_MOBILE = "switch_to_mobile";
    public static final String ACTION_SUBMIT_FEEDBACK = "submit_feedback";
    public static final String ACTION_SWITCH_CHECKBOX = "switch_checkbox";
    public static final String ACTION_CLEAN_DATA = "clean_data";
    /**
     * Set by the adapter constructor right after it creates this dispatcher.
     */
    private SettingsView settingsView;

    public void setSettingsView(SettingsView settingsView) {
        this.settingsView = settingsView;
    }

    /**
     * A null action, as on synthetic header rows, does nothing. Unknown actions fall through to
     * default.
     */
    public void dispatchAction(String action, SettingListAdapter adapter, View itemView, SettingsItem item, Object object) {
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_SWITCH_DESKTOP:
                // The stored browseMode is 1 for desktop and 2 for mobile, the same values the
                // view binder reads to place its checkmarks.
                PreferenceManager.getSharedInstance().putInt("browseMode", 1);
                // Without a MainActivity the preference still changes, but updateUA is not called.
                if (object != null && object instanceof MainActivity) {
                    ((MainActivity) object).updateUA();
                }
                settingsView.goBack();
                break;
            case ACTION_SWITCH_MOBILE:
                PreferenceManager.getSharedInstance().putInt("browseMode", 2);
                if (object != null && object instanceof MainActivity) {
                    ((MainActivity) object).updateUA();
                }
                settingsView.goBack();
                break;
            case ACTION_GO_FEEDBACK:
                if (settingsView != null) {
                    settingsView.pushNext("settings_feedback", true);
                }
                break;
            case ACTION_SUBMIT_FEEDBACK:
                // The fields are looked up in the clicked row, so this action needs the feedback
                // layout's row view.
                EditText contentEditText = (EditText) itemView.findViewById(R.id.text_content);
                EditText contactEditText = (EditText) itemView.findViewById(R.id.text_contact);
                String content = contentEditText.getText().toString();
                String contact = contactEditText.getText().toString();
                // Empty content shows a prompt and returns without posting or going back. An empty
                // contact is sent as it is.
                if (content == null || content.length() == 0) {
                    Toast.makeText(itemView.getContext(), R.string.settings_feedback_fill_content, Toast.LENGTH_SHORT).show();
                    return;
                }
                Hashtable<String, String> postParam = new Hashtable<>();
                postParam.put("content", content);
                postParam.put("contact", contact);
                // The success toast and goBack follow this call directly, without checking any
                // result from it.
                CommonNetwork.getSharedInstance().post("https://feedback-service.example/feedback", postParam, null);
                Toast.makeText(itemView.getContext(), R.string.settings_feedback_success, Toast.LENGTH_SHORT).show();
                settingsView.goBack();
                break;
            case ACTION_GO_BROWSE_MODE:
                if (settingsView != null) {
                    settingsView.pushNext("settings_browse_mode", false);
                }
                break;
            case ACTION_GO_USER_DATA:
                if (settingsView != null) {
                    settingsView.pushNext("settings_user_data", true);
                }
                break;
            case ACTION_SWITCH_CHECKBOX:
                ImageView checkboxImageView = (ImageView) itemView.findViewById(R.id.image_checkbox);
                // Toggle rule: null or "unchecked" becomes "checked", and any other value becomes
                // "unchecked". Keeping the state in the item's tag lets it survive row recycling.
                if (item.tag != null && !item.tag.equals("unchecked")) {
                    item.tag = "unchecked";
                    checkboxImageView.setImageResource(R.drawable.setting_checkbox_unchecked);
                } else {
                    item.tag = "checked";
                    checkboxImageView.setImageResource(R.drawable.setting_checkbox_checked);
                }
                break;
            case ACTION_CLEAN_DATA:
                // Walks every row of the current page and acts on each checked one by its binder
                // name, so one click clears both cache and history when both are ticked.
                for (SettingsItem settingsItem : adapter.itemList) {
                    if (settingsItem.tag != null && settingsItem.tag.equals("checked")) {
                        // binder must not be null for checked rows, because switching on a null
                        // String throws.
                        switch (settingsItem.binder) {
                            case SettingsViewBinder.BINDER_DATA_CACHE: {
                                if (object != null && object instanceof MainActivity) {
                                    MainActivity mainActivity = (MainActivity) object;
                                    mainActivity.cleanCache();
                                }
                                break;
                            }
                            case SettingsViewBinder.BINDER_DATA_HISTORY: {
                                // The history store is opened and closed around the clear. The
                                // rebind afterwards lets the history row refresh its count.
                                HistoryDataSource dataSource = new HistoryDataSource(itemView.getContext());
                                dataSource.open();
                                dataSource.clearAllHistory();
                                dataSource.close();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            default:
                break;
        }
    }
}
