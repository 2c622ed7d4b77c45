/*
 * Launches the browser through StartApp in Robolectric and checks the first screen in two cases.
 * With no URL, the home page is visible with three cards in a fixed order, and the
 * recommended-sites card has one tile per entry in the bundled recommend_sites.json. Exactly one
 * shortcut is pinned, and a second launch does not add another. With a URL, the home page is
 * hidden, the first web view loads that URL, the address field shows it, and the single open tab
 * is not the home page.
 */
package com.gl9.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ShortcutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.webkit.WebView;

import com.gl9.browser.component.HomePage;
import com.gl9.browser.component.TextAddressBar;
import com.gl9.browser.homepage.item.HomeListItem;
import com.gl9.browser.util.AssetsHelper;
import com.gl9.cloudBrowser.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        // Resets the shared singleton instances after each test so state built by one launch does
        // not carry over into the next.
        Singletons.reset();
    }

    @Test
    public void startReachesHomePageWithDefaultCardsAndAsksForOneShortcut() throws Exception {
        MainActivity activity = (MainActivity) StartApp.startApp(null);

        HomePage homePage = activity.findViewById(R.id.homepage);
        assertEquals(View.VISIBLE, homePage.getVisibility());
        RecyclerView cards = homePage.findViewById(R.id.homeListView);
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals(HomeListItem.TYPE_RECOMMEND_SITE, cards.getAdapter().getItemViewType(0));
        assertEquals(HomeListItem.TYPE_TOP_VISIT, cards.getAdapter().getItemViewType(1));
        assertEquals(HomeListItem.TYPE_BOOKMARKS, cards.getAdapter().getItemViewType(2));

        // The expected tile count is read from the same asset the app bundles, so editing that
        // list of sites needs no change here.
        int bundledSites = new JSONArray(AssetsHelper.sharedInstance().loadStringFromAssets("recommend_sites.json")).length();
        ViewGroup siteGrid = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.siteGrid);
        assertEquals(bundledSites, siteGrid.getChildCount());

        // One shortcut is pinned after the first start; StartApp.launch then runs again, and the
        // count must still be 1, so a repeated launch pins nothing new.
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        StartApp.launch(null);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
    }

    @Test
    public void startWithUrlOpensItInTheCurrentTab() throws Exception {
        MainActivity activity = (MainActivity) StartApp.startApp("http://example.com/page");

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.homepage).getVisibility());
        FrameLayout webContainer = activity.findViewById(R.id.frameLayout);
        // The current page's web view is the first child of the frame container; shadowOf exposes
        // the last URL Robolectric recorded for it.
        WebView webView = (WebView) webContainer.getChildAt(0);
        assertEquals("http://example.com/page", shadowOf(webView).getLastLoadedUrl());
        TextAddressBar addressBar = activity.findViewById(R.id.txtAddressBar);
        EditText address = findEditText(addressBar);
        assertEquals("http://example.com/page", address.getText().toString());
        assertFalse(com.gl9.browser.tabs.TabManager.getSharedInstance().getCurrentTab().isHomePage());
        assertEquals(1, com.gl9.browser.tabs.TabManager.getSharedInstance().getTabCount());
    }

    /**
     * Returns the first direct child of the group that is an EditText, or null if there is none;
     * nested descendants are not searched.
     */
    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText) {
                return (EditText) group.getChildAt(i);
            }
        }
        return null;
    }
}
