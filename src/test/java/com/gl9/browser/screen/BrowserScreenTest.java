/*
 * Drives MainActivity's browser screen: the address bar, toolbar, tab manager, menu, back key,
 * view intents, full-screen video, image saving and the ad container. The helpers build the
 * activity from an intent and run a second of looper time. They reach the current MainWebView as
 * the frame layout's first child and read its last loaded URL through Robolectric's shadow. Page
 * start, progress and finish are simulated by calling the shadow's WebViewClient and
 * WebChromeClient directly.
 */
package com.gl9.browser.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.gl9.browser.MainActivity;
import com.gl9.browser.Singletons;
import com.gl9.browser.component.CommonAdView;
import com.gl9.browser.component.MainWebView;
import com.gl9.browser.database.DBSourceBookmarks;
import com.gl9.browser.database.entity.DBEntityBookmark;
import com.gl9.browser.download.BrowserDownloadManager;
import com.gl9.browser.download.view.DownloadCenterActivity;
import com.gl9.browser.tabs.TabManager;
import com.gl9.browser.util.DeviceInfo;
import com.gl9.browser.util.RateHelper;
import com.gl9.cloudBrowser.R;
import com.golshadi.majid.report.ReportStructure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/** The browser screen's jobs, driven through MainActivity as the app's start joins it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {

    /**
     * Set by start; every view helper reads it, so each test calls start first.
     */
    private MainActivity activity;

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    private void start() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void reset() throws Exception {
        Singletons.reset();
    }

    private static void idle() {
        // One second of looper time covers delayed tasks posted by clicks and loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private MainWebView web() {
        return (MainWebView) ((ViewGroup) view(R.id.frameLayout)).getChildAt(0);
    }

    private String loaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /**
     * The address bar's children are scanned by type, because the field's position isn't fixed
     * here.
     */
    private EditText field() {
        ViewGroup bar = view(R.id.txtAddressBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) return (EditText) bar.getChildAt(i);
        }
        throw new AssertionError("no address field");
    }

    /**
     * The bar's image buttons are told apart by the drawable resource each was created from.
     */
    private ImageButton barButton(int drawable) {
        ViewGroup bar = view(R.id.txtAddressBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof ImageButton
                    && shadowOf(((ImageButton) child).getDrawable()).getCreatedFromResId() == drawable) {
                return (ImageButton) child;
            }
        }
        throw new AssertionError("no button");
    }

    /**
     * Focuses the field, sets the text and fires IME_ACTION_GO as the keyboard's Go key would,
     * then idles so the load runs.
     */
    private void go(String text) {
        field().requestFocus();
        field().setText(text);
        field().onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    /** Back as the window delivers it: the focused view's pre-IME handling first, then the activity. */
    private void back() {
        // When pre-IME handling consumes the key, as the focused field does by dropping focus, the
        // activity never sees it; otherwise the activity must report it as handled.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        if (!activity.getWindow().getDecorView().dispatchKeyEventPreIme(event)) {
            assertTrue(activity.dispatchKeyEvent(event));
        }
        idle();
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view(id).performClick());
        idle();
    }

    /** The server is shared by the whole run, so the post is looked up by its keyword. */
    private static Map<String, String> awaitPost(String path, String keyword) throws InterruptedException {
        // Tries up to 50 times, 100 ms apart; on timeout it returns null, and the caller's get
        // then throws.
        for (int i = 0; i < 50; i++) {
            for (Map<String, String> post : StubServer.start().received(path)) {
                if (keyword.equals(post.get("keyword"))) return post;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void addressBarOpensUrlOrSearchesKeywordAndClearRestores() throws Exception {
        // The server is running before the activity, so the search post reaches it.
        StubServer.start();
        start();
        go("example.com");
        assertEquals("http://example.com", loaded());
        assertFalse(shown(R.id.homepage));
        // Page start and 50% progress hide the refresh button; page finish shows it and writes the
        // finished URL into the field.
        shadowOf(web()).getWebViewClient().onPageStarted(web(), "http://example.com/", null);
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 50);
        ImageButton refresh = barButton(R.drawable.address_btn_refresh);
        assertNotEquals(View.VISIBLE, refresh.getVisibility());
        shadowOf(web()).getWebViewClient().onPageFinished(web(), "http://example.com/");
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals("http://example.com/", field().getText().toString());

        // While the field has focus and typed text, a progress callback leaves the text alone; the
        // close button puts the page URL back.
        field().requestFocus();
        field().setText("typed");
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 60); // typing goes on
        assertEquals(View.VISIBLE, barButton(R.drawable.address_btn_close).getVisibility());
        barButton(R.drawable.address_btn_close).performClick();
        assertEquals("http://example.com/", field().getText().toString());

        go("two words");
        assertEquals("https://www.baidu.com/s?wd=two%20words", loaded());
        // The search post carries the device's country code and rid next to the keyword.
        Map<String, String> post = awaitPost("/searchData", "two words");
        assertEquals(DeviceInfo.countryCode, post.get("countryCode"));
        assertEquals(DeviceInfo.rid, post.get("rid"));
    }

    @Test
    public void urlOrKeywordRule() {
        start();
        go("https://secure.example/a?b=1");
        assertEquals("https://secure.example/a?b=1", loaded());
        go("m.example.org/path");
        assertEquals("http://m.example.org/path", loaded());
        go("a&b c");
        assertEquals("https://www.baidu.com/s?wd=a%26b%20c", loaded());
    }

    @Test
    public void toolbarButtonsFollowPageAndHomePage() {
        start();
        View back = view(R.id.btnBack), forward = view(R.id.btnForward), home = view(R.id.btnHome);
        // On the home page at start, back, forward and home are disabled, while tabs and menu are
        // not.
        assertFalse(back.isEnabled() || forward.isEnabled() || home.isEnabled());
        assertTrue(view(R.id.btnTabs).isEnabled() && view(R.id.btnMenu).isEnabled());

        activity.loadURL("http://a.example/", false);
        idle();
        // After a load, back and home enable and forward stays disabled.
        assertTrue(back.isEnabled() && home.isEnabled());
        assertFalse(forward.isEnabled());

        // Going home enables forward, and forward hides the home page and returns to the loaded
        // URL.
        click(R.id.btnHome);
        assertTrue(shown(R.id.homepage));
        assertTrue(forward.isEnabled());
        click(R.id.btnForward);
        assertFalse(shown(R.id.homepage));
        assertEquals("http://a.example/", loaded());

        // With history, back calls goBack once; without it, back shows the home page.
        shadowOf(web()).setCanGoBack(true);
        click(R.id.btnBack);
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        shadowOf(web()).setCanGoBack(false);
        click(R.id.btnBack);
        assertTrue(shown(R.id.homepage));

        // The menu button toggles the menu, and the tabs button hides the browser container.
        click(R.id.btnMenu);
        assertTrue(shown(R.id.menuView));
        click(R.id.btnMenu);
        assertFalse(shown(R.id.menuView));
        click(R.id.btnTabs);
        assertFalse(shown(R.id.browserContainer));
    }

    /**
     * Opens the tab manager. Robolectric's WebView hands setFrame to its provider and so never
     * takes a size; it is given the size a real one has here, so its screenshot can be taken.
     */
    private void openTabs() {
        // mRight and mBottom are View's bounds fields; setting them gives the web view the frame
        // layout's size.
        ReflectionHelpers.setField(web(), "mRight", view(R.id.frameLayout).getWidth());
        ReflectionHelpers.setField(web(), "mBottom", view(R.id.frameLayout).getHeight());
        click(R.id.btnTabs);
    }

    private LinearLayout tabRows() {
        return view(R.id.tabList);
    }

    private static String rowTitle(View row) {
        return ((TextView) row.findViewById(R.id.tabTitle)).getText().toString();
    }

    @Test
    public void tabManagerListsOpensClosesAndAddsTabs() {
        start();
        activity.loadURL("http://a.example/", false);
        idle();
        openTabs();
        // There is one row per tab, titled here with the page URL.
        assertEquals(1, tabRows().getChildCount());
        View row = tabRows().getChildAt(0);
        assertEquals("http://a.example/", rowTitle(row));
        ImageView thumb = row.findViewById(R.id.tabThumb);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
        float[] m = new float[9];
        thumb.getImageMatrix().getValues(m);
        // The thumbnail is a bitmap scaled equally on both axes, so its aspect ratio is kept.
        assertTrue(m[Matrix.MSCALE_Y] > 0 && m[Matrix.MSCALE_X] == m[Matrix.MSCALE_Y]);

        MainWebView first = web();
        click(R.id.btnNewTab);
        // A new tab destroys the previous tab's web view, adds a second tab and slides the browser
        // back to translationX 0 on a home page.
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertEquals(2, TabManager.getSharedInstance().getTabCount());
        assertTrue(shown(R.id.browserContainer));
        assertEquals(0f, view(R.id.browserContainer).getTranslationX(), 0);
        assertTrue(shown(R.id.homepage));

        openTabs();
        // Rows follow tab order: the page tab, then the new home tab with its home title.
        assertEquals("http://a.example/", rowTitle(tabRows().getChildAt(0)));
        assertEquals(activity.getString(R.string.tabs_home), rowTitle(tabRows().getChildAt(1)));
        // Tapping a row brings its tab back with its URL reloaded into the web view.
        tabRows().getChildAt(0).performClick();
        idle();
        assertTrue(shown(R.id.browserContainer));
        assertFalse(shown(R.id.homepage));
        assertEquals("http://a.example/", loaded());

        openTabs();
        // Closing the home tab's row removes both the tab and the row; the return button slides
        // the browser back into place.
        tabRows().getChildAt(1).findViewById(R.id.btnCloseTab).performClick();
        assertEquals(1, TabManager.getSharedInstance().getTabCount());
        assertEquals(1, tabRows().getChildCount());
        click(R.id.btnReturnToBrowser);
        assertTrue(shown(R.id.browserContainer));
        assertEquals(0f, view(R.id.browserContainer).getTranslationX(), 0);

        // Closing the current, last tab leaves one new home-page tab.
        openTabs();
        // Closing the only tab from the manager still leaves one tab, and that tab shows the home
        // page.
        tabRows().getChildAt(0).findViewById(R.id.btnCloseTab).performClick();
        assertEquals(1, TabManager.getSharedInstance().getTabCount());
        click(R.id.btnReturnToBrowser);
        assertTrue(shown(R.id.homepage));
    }

    @Test
    public void menuEntries() {
        start();
        activity.loadURL("http://a.example/page", false);
        idle();
        activity.showMenu();
        // An entry click closes the menu it was chosen from.
        click(R.id.menuAddBookmark);
        assertFalse(shown(R.id.menuView));
        click(R.id.menuAddBookmark);
        // The page URL is counted among the top bookmarks after both clicks.
        int found = 0;
        for (DBEntityBookmark b : DBSourceBookmarks.sharedInstance().getTopBookmarks()) {
            if (b.url.equals("http://a.example/page")) found++;
        }
        assertEquals(1, found);

        // Bookmarks and history both open historyView; back closes it each time, and settings
        // likewise.
        click(R.id.menuBookmarks);
        assertTrue(shown(R.id.historyView));
        back();
        click(R.id.menuHistory);
        assertTrue(shown(R.id.historyView));
        back();
        click(R.id.menuSettings);
        assertTrue(shown(R.id.settingsView));
        back();
        click(R.id.menuDownloads);
        // Downloads starts DownloadCenterActivity rather than showing a view.
        assertEquals(DownloadCenterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(R.id.menuExit);
        // Exit asks first: the negative button only closes the dialog, and the positive one
        // finishes the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing() || activity.isFinishing());
        click(R.id.menuExit);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyOrder() {
        start();
        activity.loadURL("http://a.example/", false);
        idle();
        // A no-op callback; only the container's visibility matters here.
        WebChromeClient.CustomViewCallback callback = () -> { };
        shadowOf(web()).getWebChromeClient().onShowCustomView(new View(activity), callback);
        activity.showHistoryView();
        activity.showSettings();
        activity.showMenu();
        // Five layers are stacked: full-screen video, history, settings, menu and a hidden address
        // bar.
        view(R.id.txtAddressBar).setVisibility(View.INVISIBLE);
        idle();

        // Back unwinds them in this order: video, history, settings, then showing the hidden bar.
        back();
        assertFalse(shown(R.id.videoContainer));
        assertTrue(shown(R.id.historyView));
        back();
        assertFalse(shown(R.id.historyView));
        assertTrue(shown(R.id.settingsView));
        back();
        assertFalse(shown(R.id.settingsView));
        assertFalse(shown(R.id.txtAddressBar));
        back();
        assertTrue(shown(R.id.txtAddressBar));
        // When the bars are hidden, back shows them again before anything else.
        activity.hideAddressAndTool();
        back();
        assertTrue(shown(R.id.txtAddressBar));
        // A focused field gives up focus through pre-IME handling while the menu stays open; the
        // next back closes the menu.
        field().requestFocus();
        back();
        assertFalse(field().isFocused());
        assertTrue(shown(R.id.menuView));
        back();
        assertFalse(shown(R.id.menuView));

        // Next, back goes to the web view's history if there is any, otherwise to the home page.
        shadowOf(web()).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        assertFalse(shown(R.id.homepage));
        shadowOf(web()).setCanGoBack(false);
        back();
        assertTrue(shown(R.id.homepage));
        // No dialog has been shown so far in this test.
        assertNull(ShadowDialog.getLatestDialog());
        // Back on the home page with nothing else left opens the exit dialog without finishing.
        back();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void viewIntentOpensInCurrentTabAndMarketLinkLeavesPage() {
        // A VIEW intent loads its URL into the single tab instead of opening a home tab.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/page")));
        assertEquals("http://example.org/page", loaded());
        assertFalse(shown(R.id.homepage));
        assertEquals(1, TabManager.getSharedInstance().getTabCount());
        assertFalse(TabManager.getSharedInstance().getCurrentTab().isHomePage());

        MainWebView before = web();
        activity.loadURL("https://play.google.com/store/apps/details?id=com.some.app", false);
        idle();
        assertEquals("market://details?id=com.some.app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertSame(before, web());
        assertEquals("http://example.org/page", loaded());
        assertFalse(shown(R.id.homepage));

        // A store URL without a details path is started unchanged.
        RateHelper.getSharedInstance().openMarketURL("https://play.google.com/store/apps", activity);
        assertEquals("https://play.google.com/store/apps", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fullScreenVideoFillsContainerUntilHidden() {
        start();
        activity.loadURL("http://a.example/", false);
        idle();
        WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
        boolean[] hidden = new boolean[2];
        View video = new View(activity);
        // The custom view fills the video container, and the window is set to FLAG_FULLSCREEN.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup container = view(R.id.videoContainer);
        assertTrue(shown(R.id.videoContainer));
        assertSame(video, container.getChildAt(0));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // A second show while one is up is declined by calling its own callback at once; the
        // container keeps one child.
        chrome.onShowCustomView(new View(activity), () -> hidden[1] = true);
        assertTrue(hidden[1]);
        assertEquals(1, container.getChildCount());

        // Hiding calls the first view's callback, empties the container and clears the fullscreen
        // flag.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertFalse(shown(R.id.videoContainer));
        assertEquals(0, container.getChildCount());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void saveImageStartsDownloadAndShowsNotice() {
        start();
        activity.loadURL("http://a.example/", false);
        idle();
        // An image hit test makes the context menu offer item 1, Save Image.
        shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, "http://api.example/images/cat.png"));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        web().createContextMenu(menu);
        assertEquals("Save Image", menu.findItem(1).getTitle().toString());
        assertTrue(menu.performIdentifierAction(1, 0));

        // Saving queues one download named after the file without its extension and shows the
        // notice; three seconds of looper time hide it again.
        List<ReportStructure> tasks = BrowserDownloadManager.getSharedInstance().getTasks();
        assertEquals(1, tasks.size());
        assertEquals("cat", tasks.get(0).name);
        assertTrue(shown(R.id.downloadToast));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shown(R.id.downloadToast));

        // A text link is no image: Save Image is not offered.
        shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://a.example/next"));
        menu = new ContextMenuBuilder(activity);
        web().createContextMenu(menu);
        assertNull(menu.findItem(1));
    }

    @Test
    public void adContainerHoldsTheAdViewAndCloseHidesIt() {
        start();
        ViewGroup ads = view(R.id.adContainer);
        // The container holds exactly one CommonAdView; the close button hides both it and itself.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof CommonAdView);
        view(R.id.adCloseButton).performClick();
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
        assertFalse(shown(R.id.adCloseButton));
    }
}
