/*
 * Exercises the config, recommended-site and suggestion downloads and the ad banner against the
 * StubServer, which answers with files from the directory named by the stubs.data system property.
 * The server starts once per class. Before each test, waitForStartConfig waits until the app's own
 * start has cached config.json as settings.json, so every test begins from that cache.
 * restartSettings clears SettingManager's static instance and reloads the cache, which lets tests
 * check what a following start would apply.
 */
package com.gl9.browser.remote;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.gl9.browser.MainActivity;
import com.gl9.browser.Singletons;
import com.gl9.browser.component.CommonAdView;
import com.gl9.browser.data.dao.imp.RecommendSiteDAO;
import com.gl9.browser.data.entity.RecommendSite;
import com.gl9.browser.suggestion.data.SmartSuggestionManager;
import com.gl9.browser.suggestion.view.HotSuggestionItem;
import com.gl9.browser.suggestion.view.SearchSuggestionItem;
import com.gl9.browser.suggestion.view.SuggestionItem;
import com.gl9.browser.util.DeviceInfo;
import com.gl9.browser.util.HomePageRecommendsHelper;
import com.gl9.browser.util.SettingManager;
import com.gl9.cloudBrowser.R;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** The app's remote data and ads against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * settings.json in the app's files directory is the config cache that SettingManager reads.
     */
    private final File cache = new File(app.getFilesDir(), "settings.json");

    @BeforeClass
    public static void startServer() {
        StubServer.start(); // before each test's app start, whose updateSetting reaches it
    }

    @Before
    public void waitForStartConfig() throws Exception {
        String config = data("config.json");
        // Each test gets a new application whose start posts to /config; the test waits until the
        // cached file matches the server's copy byte for byte.
        await(() -> config.equals(stored("settings.json")));
    }

    @After
    public void reset() throws Exception {
        Singletons.reset();
    }

    @Test
    public void startPostsDeviceInfoAndCachesConfigThatTheNextStartApplies() throws Exception {
        boolean posted = false;
        // Posts from earlier tests stay in the received list, so any /config post whose dinfo JSON
        // carries this device's rid counts.
        for (Map<String, String> post : StubServer.start().received("/config")) {
            posted |= DeviceInfo.rid.equals(new JSONObject(post.get("dinfo")).optString("rid"));
        }
        assertTrue(posted);
        // From the cached server config, the next start gives AD_ADMOB and a first native ad at
        // position 2.
        SettingManager next = restartSettings();
        assertEquals(SettingManager.AD_ADMOB, next.getAdType());
        assertEquals("Shortcut Cycle", next.nativeAdList.get(0).title);
        assertEquals(2, next.nativeAdList.get(0).position);
    }

    @Test
    public void configParsingRules() throws Exception {
        // With no cache file, a fresh instance has NO_AD.
        assertTrue(cache.delete());
        assertEquals(SettingManager.NO_AD, restartSettings().getAdType());
        // The adType string "1" gives AD_INMOBI and "-1" gives NO_AD.
        assertEquals(SettingManager.AD_INMOBI, settingsFrom("{'adType':'1','nativeAD':[]}").getAdType());
        SettingManager settings = settingsFrom("{'adType':'-1','nativeAD':[]}");
        assertEquals(SettingManager.NO_AD, settings.getAdType());

        // loadSettingFile on the same instance re-reads the file, so each write is followed by a
        // reload.
        write("{'adType':'0','nativeAD':[{'pos':1,'title':'t','desc':'d','link':'l','icon':'i'}]}");
        settings.loadSettingFile();
        assertEquals(SettingManager.AD_ADMOB, settings.getAdType());
        assertEquals(1, settings.nativeAdList.size());
        write("{'adType':'1'}"); // no nativeAD: the type applies, with the one fallback ad
        settings.loadSettingFile();
        assertEquals(SettingManager.AD_INMOBI, settings.getAdType());
        assertEquals(1, settings.nativeAdList.size());
        assertEquals("Shortcut Cycle", settings.nativeAdList.get(0).title);
        write("{'adType':'7','nativeAD':[]}"); // an unknown value keeps the current one
        settings.loadSettingFile();
        assertEquals(SettingManager.AD_INMOBI, settings.getAdType());
        write("{'nativeAD':[{'pos':1,'title':'t','desc':'d','link':'l','icon':'i'}]}"); // no adType: nothing changes
        settings.loadSettingFile();
        assertTrue(settings.nativeAdList.isEmpty());
    }

    @Test
    public void withAdTypeZeroTheBannerLoadsWhenAPageShowsAndCloses() throws Exception {
        // The cache from the @Before wait holds the server config, whose adType gives an AdView
        // inside the banner.
        restartSettings();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommonAdView banner = (CommonAdView) ((LinearLayout) activity.findViewById(R.id.adContainer)).getChildAt(0);
        View close = activity.findViewById(R.id.adCloseButton);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, close.getVisibility());

        // Loading a page and running the looper shows the close button; closeAd then hides both
        // the banner and the button.
        activity.loadURL("http://example.com/", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, close.getVisibility());
        activity.closeAd(close);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, close.getVisibility());

        assertTrue(cache.delete()); // a start with no config: no banner
        restartSettings();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        banner = (CommonAdView) ((LinearLayout) activity.findViewById(R.id.adContainer)).getChildAt(0);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void updatesStoreTheServersListsAndTheNextLoadShowsThem() throws Exception {
        // Before any update, the bundled list is what the DAO returns.
        assertFalse(siteTitles().contains("IMDb"));
        Robolectric.buildActivity(MainActivity.class).setup(); // home card and suggestion panel update
        String sites = data("recommend_sites.json");
        String suggestions = data("smart_suggestion.json");
        // Both background updates are done once each stored file equals the server's copy.
        await(() -> sites.equals(stored("recommend_sites.json")) && suggestions.equals(stored("smart_suggestion.json")));

        assertEquals(Arrays.asList("Wikipedia", "YouTube", "Amazon", "BBC News", "GitHub", "IMDb"), siteTitles());
        // Item 0 is the hot-suggestion group and item 1 a search keyword.
        List<SuggestionItem> items = SmartSuggestionManager.sharedInstance().getItems();
        assertEquals("Maps", ((HotSuggestionItem) items.get(0)).list.get(0).title);
        assertEquals("weather tomorrow", ((SearchSuggestionItem) items.get(1)).keyword);

        // A server answering an unreadable site list and no suggestions (404): both copies stay.
        String dataDir = System.getProperty("stubs.data");
        // A directory holding only an unreadable recommend_sites.json means the server answers the
        // suggestion request with 404.
        File failing = Files.createTempDirectory("failing").toFile();
        Files.write(new File(failing, "recommend_sites.json").toPath(), "<html>busy</html>".getBytes(UTF_8));
        // The server is stopped before the property changes and started again after, so it serves
        // from the new directory.
        StubServer.start().stop();
        System.setProperty("stubs.data", failing.getPath());
        try {
            StubServer server = StubServer.start();
            HomePageRecommendsHelper.startUpdate(app);
            SmartSuggestionManager.sharedInstance().fetchData(app);
            // Waits for both requests to reach the server, then one more second for the app's
            // handlers to finish writing or declining.
            await(() -> !server.received("/recommendSites").isEmpty() && !server.received("/smartSuggestion").isEmpty());
            Thread.sleep(1000);
        } finally {
            // Restored in finally, so later tests get the normal server and data even if this
            // block fails.
            StubServer.start().stop();
            System.setProperty("stubs.data", dataDir);
            StubServer.start();
        }
        // Neither stored copy changed, because both bad answers were ignored.
        assertEquals(sites, stored("recommend_sites.json"));
        assertEquals(suggestions, stored("smart_suggestion.json"));
    }

    private List<String> siteTitles() {
        List<String> titles = new ArrayList<>();
        // The titles are read as soon as getData returns.
        new RecommendSiteDAO().getData(sites -> sites.forEach(site -> titles.add(site.getTitle())));
        return titles;
    }

    /** What BrowserApplication does with the config cache at the start of a new process. */
    private SettingManager restartSettings() throws Exception {
        // Setting the private static sharedInstance to null makes getSharedInstance build a new
        // object; the context is set before the cache is loaded.
        Field instance = SettingManager.class.getDeclaredField("sharedInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        SettingManager settings = SettingManager.getSharedInstance();
        settings.setContext(app);
        settings.loadSettingFile();
        return settings;
    }

    private SettingManager settingsFrom(String json) throws Exception {
        write(json);
        return restartSettings();
    }

    private void write(String json) throws Exception {
        // Single quotes become double quotes so the tests can write JSON inline; an apostrophe
        // inside a value would change too.
        Files.write(cache.toPath(), json.replace('\'', '"').getBytes(UTF_8));
    }

    private static String data(String name) throws Exception {
        // Reads the file the server answers with, for comparison with the stored copy.
        return new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.data"), name)), UTF_8);
    }

    /**
     * Returns null when the file is missing or unreadable, so await conditions using equals read
     * false rather than throwing.
     */
    private String stored(String name) {
        try {
            return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs only the looper tasks due now, then sleeps, giving background threads time; 150
        // rounds of 100 ms.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
