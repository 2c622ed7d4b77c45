/*
 * Robolectric tests that drive the settings panel of MainActivity through its rows and the back
 * key, and check the stored preference, the web view's user agent, cleared history and cache, the
 * posted feedback and the page data behind the list. The @Before method fills the shared activity
 * and settings fields that every helper reads. Each click is followed by idle() so that work
 * posted to the main looper has run before any assertion. The row helper always reads the page on
 * top of the stack of lists, so positions refer to the visible page.
 */
package com.gl9.browser.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.history.HistoryDataSource;
import com.gl9.browser.history.SiteHistory;
import com.gl9.browser.settings.adapter.SettingListAdapter;
import com.gl9.browser.settings.adapter.SettingsItem;
import com.gl9.browser.settings.manager.SettingsManager;
import com.gl9.browser.settings.view.SettingsView;
import com.gl9.browser.util.PreferenceManager;
import com.gl9.cloudBrowser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.sql.Date;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsViewTest {
    private MainActivity activity;
    private SettingsView settings;

    @Before
    public void openSettings() {
        // The first idle lets posted start-up work finish before the settings view is looked up
        // and shown.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        settings = activity.findViewById(R.id.settingsView);
        activity.showSettings();
        idle();
    }

    /**
     * Runs every main-looper task due within the next second, delayed posts included; without it,
     * page changes triggered by a click would not yet be visible.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String s(int id) {
        return activity.getString(id);
    }

    private ViewGroup container() {
        return settings.findViewById(R.id.list_container);
    }

    private View row(int position) {
        // Each opened sub-page adds a RecyclerView to list_container, so the last child is the
        // page on top; a row not yet laid out yields a null holder and the call fails.
        RecyclerView top = (RecyclerView) container().getChildAt(container().getChildCount() - 1);
        return top.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        // The shadow reports the resource the drawable was created from, so it can be compared
        // with R.drawable ids, or with android.R.color.transparent when no mark is shown.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void back() {
        // Calls onKeyDown directly with a back event, then idles so the page pop or hide has run.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private WebView webView() {
        ViewGroup frame = activity.findViewById(R.id.frameLayout);
        // Returns the first WebView among frameLayout's children; with none, the test fails.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof WebView) {
                return (WebView) frame.getChildAt(i);
            }
        }
        throw new AssertionError("no web view");
    }

    private String uaOfNextNavigation() {
        WebView web = webView();
        // The user agent is read after the web view client has handled a navigation, since the
        // browse mode is expected to take effect there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/next");
        return web.getSettings().getUserAgentString();
    }

    @Test
    public void mainPageOpensSubPagesAndBackClimbsThenHides() {
        assertTrue(settings.isShown());
        assertEquals(s(R.string.settings_main), text(settings, R.id.nav_text));
        assertEquals(s(R.string.settings_browse_mode), text(row(1), R.id.text_title));
        assertEquals(s(R.string.settings_browse_mode_mobile), text(row(1), R.id.text_subtitle));
        assertEquals(s(R.string.settings_user_data), text(row(2), R.id.text_title));
        assertEquals(s(R.string.settings_feedback), text(row(4), R.id.text_title));

        // Row 2 of the main page opens the user data page; back pops it, leaving one list, and a
        // second back hides the whole panel.
        row(2).performClick();
        idle();
        assertEquals(s(R.string.settings_user_data), text(settings, R.id.nav_text));
        back();
        assertEquals(s(R.string.settings_main), text(settings, R.id.nav_text));
        assertEquals(1, container().getChildCount());
        assertTrue(settings.isShown());
        back();
        assertEquals(View.GONE, settings.getVisibility());
    }

    @Test
    public void browseModeStoresModeMovesCheckmarkAndSwitchesUserAgent() {
        row(1).performClick();
        idle();
        // Row 1 of the main page opens the browse mode page, where row 1 is mobile and row 2 is
        // desktop; mobile starts ticked.
        assertEquals(R.drawable.setting_checkmark, image(row(1), R.id.image_select));
        row(2).performClick();
        idle();
        // Choosing desktop stores 1 under browseMode and returns to the main page, whose subtitle
        // then names desktop; -1 would mean nothing was stored.
        assertEquals(1, PreferenceManager.getSharedInstance().getInt("browseMode", -1));
        assertEquals(s(R.string.settings_browse_mode_desktop), text(row(1), R.id.text_subtitle));
        assertTrue(uaOfNextNavigation().contains("Macintosh"));

        row(1).performClick();
        idle();
        assertEquals(android.R.color.transparent, image(row(1), R.id.image_select));
        assertEquals(R.drawable.setting_checkmark, image(row(2), R.id.image_select));
        row(1).performClick();
        idle();
        // Mobile is stored as 2 and switches the agent back to a mobile one.
        assertEquals(2, PreferenceManager.getSharedInstance().getInt("browseMode", -1));
        assertTrue(uaOfNextNavigation().contains("Mobile Safari"));
    }

    @Test
    public void cleanClearsOnlyTickedData() {
        HistoryDataSource history = new HistoryDataSource(activity);
        history.open();
        SiteHistory visit = new SiteHistory();
        visit.setUrl("http://example.com/visited");
        visit.setTitle("Visited");
        visit.setAccessCount(1);
        visit.setLastUpdate(new Date(System.currentTimeMillis()));
        history.addHistory(visit);
        row(2).performClick();
        idle();
        String count = s(R.string.settings_history_count);
        // The subtitle is the count format filled with the live database count, not a fixed
        // number.
        assertEquals(String.format(count, history.getHistoriesCount()), text(row(2), R.id.text_subtitle));

        // Ticking only the history row, then pressing row 3's button, empties history but leaves
        // the cache alone and shows no toast.
        row(2).performClick();
        assertEquals(R.drawable.setting_checkbox_checked, image(row(2), R.id.image_checkbox));
        row(3).findViewById(R.id.button).performClick();
        idle();
        assertEquals(0, history.getHistoriesCount());
        assertEquals(String.format(count, 0), text(row(2), R.id.text_subtitle));
        assertFalse(shadowOf(webView()).wasClearCacheCalled());
        assertNull(ShadowToast.getLatestToast());

        // Leaving and coming back keeps each row's tick as shown.
        back();
        row(2).performClick();
        idle();
        assertEquals(R.drawable.setting_checkbox_unchecked, image(row(1), R.id.image_checkbox));
        assertEquals(R.drawable.setting_checkbox_checked, image(row(2), R.id.image_checkbox));

        // One entry is added again; this time only the cache row is ticked, so the cache is
        // cleared with a toast while the entry stays, giving a count of 1.
        history.addHistory(visit);
        row(2).performClick();
        row(1).performClick();
        row(3).findViewById(R.id.button).performClick();
        idle();
        assertTrue(shadowOf(webView()).wasClearCacheCalled());
        assertEquals(s(R.string.cacheCleaned), ShadowToast.getTextOfLatestToast());
        assertEquals(1, history.getHistoriesCount());
    }

    @Test
    public void feedbackIsPostedOnlyWithContent() throws InterruptedException {
        StubServer server = StubServer.start();
        // Counting earlier /feedback posts first makes the check depend only on the post made
        // here.
        int before = server.received("/feedback").size();
        row(4).performClick();
        idle();
        View form = row(1);
        // Submitting with empty fields only shows the fill-content toast and stays on the feedback
        // page.
        form.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(s(R.string.settings_feedback_fill_content), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.settings_feedback), text(settings, R.id.nav_text));

        ((EditText) form.findViewById(R.id.text_content)).setText("Pages load slowly");
        ((EditText) form.findViewById(R.id.text_contact)).setText("me@example.com");
        // With content filled in, a success toast appears and the panel returns to the main page.
        form.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(s(R.string.settings_feedback_success), ShadowToast.getTextOfLatestToast());
        assertEquals(s(R.string.settings_main), text(settings, R.id.nav_text));
        List<Map<String, String>> received = server.received("/feedback");
        // The post arrives off the main thread, so this polls up to 100 times at 50 ms, about 5
        // seconds, until a new entry appears.
        for (int i = 0; i < 100 && received.size() == before; i++) {
            Thread.sleep(50);
            received = server.received("/feedback");
        }
        assertEquals(before + 1, received.size());
        // Each received entry maps the form field names to the values sent.
        assertEquals("Pages load slowly", received.get(before).get("content"));
        assertEquals("me@example.com", received.get(before).get("contact"));
    }

    @Test
    public void pageDataGivesHeadersOnlyForTitledSectionsAndMatchingRowViews() {
        // Exactly the four named pages are loaded.
        assertEquals(new HashSet<>(Arrays.asList("settings_main", "settings_browse_mode",
                "settings_user_data", "settings_feedback")), SettingsManager.getSharedInstance().pages.keySet());
        SettingListAdapter userData = new SettingListAdapter(settings, "settings_user_data");
        String[] types = new String[userData.getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = userData.itemList.get(i).type;
        }
        // The user data page yields a header first because its section has a title, then two
        // checkboxes and the clean button.
        assertArrayEquals(new String[]{"header", "checkbox", "checkbox", "button"}, types);

        int[] rowViewIds = {R.id.text_title, R.id.image_checkbox, R.id.image_checkbox, R.id.button};
        for (int i = 0; i < types.length; i++) {
            // Each view type converts back to the item's type string, and the holder created for
            // it contains the view that type needs.
            int viewType = userData.getItemViewType(i);
            assertEquals(types[i], SettingsItem.convertType(viewType));
            assertNotNull(userData.onCreateViewHolder(container(), viewType).itemView.findViewById(rowViewIds[i]));
        }
        // An unrecognised type string parses to UNKNOWN, which converts back to null; an unknown
        // page name gives an empty list.
        assertEquals(SettingsItem.SETTING_ITEM_TYPE_UNKNOWN, SettingsItem.parseType("slider"));
        assertNull(SettingsItem.convertType(SettingsItem.SETTING_ITEM_TYPE_UNKNOWN));
        assertEquals(0, new SettingListAdapter(settings, "no_such_page").getItemCount());
    }
}
