/*
 * Drives the home page's cards end to end under Robolectric. Each test seeds data first: files,
 * databases, preferences or rows in the home-card table. It then starts MainActivity with the
 * StubServer running and finds a card among the home RecyclerView's children by its view class.
 * Finally it checks what the card shows and which URL a click loads. The start, idle and await
 * helpers run the paused main looper, so that background fetches and their main-thread callbacks
 * land before assertions.
 */
package com.gl9.browser.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import com.gl9.browser.MainActivity;
import com.gl9.browser.Singletons;
import com.gl9.browser.component.HomePage;
import com.gl9.browser.component.RecommendSiteButton;
import com.gl9.browser.data.entity.RecommendSite;
import com.gl9.browser.database.DBSourceBookmarks;
import com.gl9.browser.database.DBSourceHomeCards;
import com.gl9.browser.homepage.view.HomeItemViewBookmarks;
import com.gl9.browser.homepage.view.HomeItemViewHotVideos;
import com.gl9.browser.homepage.view.HomeItemViewRecommendSites;
import com.gl9.browser.homepage.view.HomeItemViewTopVisit;
import com.gl9.browser.history.HistoryDataSource;
import com.gl9.browser.history.SiteHistory;
import com.gl9.browser.util.HomePageRecommendsHelper;
import com.gl9.browser.util.LocationHelper;
import com.gl9.browser.util.PreferenceManager;
import com.gl9.cloudBrowser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** The home cards' jobs, through HomePage as MainActivity joins it. A tall screen lays out every card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeCardsTest {

    /**
     * Shared singletons keep databases and managers alive across tests in one JVM; resetting them
     * stops one test's seeded cards, bookmarks and history from reaching the next.
     */
    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    /**
     * The server is started before the activity is built, because the activity's setup starts
     * network fetches; the looper is then idled so that posted layout and callbacks run.
     */
    static MainActivity start() {
        StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Advances the paused main looper's clock by 500 ms and runs every task due in that window,
     * delayed ones included.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Polls up to 200 rounds of a 25 ms sleep plus 500 ms of looper time. This gives background
     * threads about 5 s of wall time to finish and their results time to be posted, and the test
     * fails with "timed out" if the condition still doesn't hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Only attached children of the RecyclerView are searched, so the card must be laid out on
     * screen; the tall screen qualifier leaves room for all of them. The first match wins.
     */
    static <T extends View> T card(MainActivity activity, Class<T> type) {
        RecyclerView list = activity.findViewById(R.id.homeListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildAt(i))) return type.cast(list.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Asserting that the home page went INVISIBLE first makes a click that didn't navigate fail
     * here, rather than returning a stale URL; the web view is taken as the frame layout's first
     * child.
     */
    static String loaded(MainActivity activity) {
        HomePage home = activity.findViewById(R.id.homepage);
        assertEquals(View.INVISIBLE, home.getVisibility());
        ViewGroup container = activity.findViewById(R.id.frameLayout);
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void recommendedSitesTileFiveToARowAndOpen() throws Exception {
        // The card's own update stores the server's copy; once it has landed, the card shows it.
        Context app = RuntimeEnvironment.getApplication();
        // startUpdate writes the server's list to recommend_sites.json off the main thread; the
        // wait requires both a non-empty file and one that parses, so a half-written file isn't
        // read.
        HomePageRecommendsHelper.startUpdate(app);
        await(() -> app.getFileStreamPath("recommend_sites.json").length() > 0
                && HomePageRecommendsHelper.openRecommendFromInternalStorage(app) != null);
        List<RecommendSite> sites = HomePageRecommendsHelper.openRecommendFromInternalStorage(app);

        MainActivity activity = start();
        GridLayout grid = card(activity, HomeItemViewRecommendSites.class).findViewById(R.id.siteGrid);

        // There is one button per site; the first row holds children 0 to 4, so child 0 and child
        // 4 share a top and child 5 starts lower.
        assertEquals(sites.size(), grid.getChildCount());
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(4).getTop());
        assertTrue(grid.getChildAt(5).getTop() > grid.getChildAt(4).getTop());
        RecommendSiteButton first = (RecommendSiteButton) grid.getChildAt(0);
        assertEquals("Wikipedia", ((TextView) first.getChildAt(1)).getText().toString());

        // The click goes to the button's first child, the icon, and must load that site's URL.
        first.getChildAt(0).performClick();
        assertEquals(sites.get(0).getUrl(), loaded(activity));

        // Started in landscape: one row of ten.
        RuntimeEnvironment.setQualifiers("+land");
        // The qualifier change only reaches activities started after it, so a second activity is
        // built to pick up the landscape layout.
        grid = card(start(), HomeItemViewRecommendSites.class).findViewById(R.id.siteGrid);
        assertEquals(10, grid.getColumnCount());
        // With ten columns, child 5 still sits on the first row beside child 0.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(5).getTop());
    }

    @Test
    public void mostVisitedListsTopHistoryByCount() throws Exception {
        // A visit before browser.db exists: its seeding then counts m.58.com a second time.
        HistoryDataSource history = new HistoryDataSource(RuntimeEnvironment.getApplication());
        // The history source is opened and written to directly, before any activity exists.
        history.open();
        SiteHistory visit = new SiteHistory();
        visit.setUrl("https://m.58.com");
        visit.setTitle("58");
        visit.setAccessCount(1);
        visit.setLastUpdate(new java.sql.Date(System.currentTimeMillis()));
        history.addHistory(visit);

        MainActivity activity = start();
        ViewGroup rows = card(activity, HomeItemViewTopVisit.class).findViewById(R.id.siteList);

        // The card lists five rows, and the extra recorded visit puts this site first.
        assertEquals(5, rows.getChildCount());
        assertEquals("58 同城", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("https://m.58.com", loaded(activity));
    }

    @Test
    public void bookmarksCardListsAndOpens() {
        // The bookmark goes in through the shared source before start, so the card reads it when
        // it is first bound.
        DBSourceBookmarks.sharedInstance().addBookmark("Example", "https://example.com/");

        MainActivity activity = start();
        ViewGroup rows = card(activity, HomeItemViewBookmarks.class).findViewById(R.id.siteList);

        assertEquals(1, rows.getChildCount());
        assertEquals("Example", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("https://example.com/", loaded(activity));
    }

    @Test
    public void hotVideosCardShowsFiveFromServer() throws Exception {
        // Adds a card of type 4 after the default ones; true means no card of that type existed
        // yet.
        assertTrue(DBSourceHomeCards.sharedInstance().addHomeCard(4));

        MainActivity activity = start();
        ViewGroup videos = card(activity, HomeItemViewHotVideos.class).findViewById(R.id.videoList);
        // Rows appear only after the server's answer arrives, so counting waits for the first
        // child.
        await(() -> videos.getChildCount() > 0);

        assertEquals(5, videos.getChildCount());
        View first = videos.getChildAt(0);
        assertEquals("Sunrise over the mountains", text(first, R.id.text_title));
        assertEquals("03:25", text(first, R.id.textDuration));
        // The thumbnail loads on its own after the text is set, so the test waits for a drawable
        // before clicking.
        await(() -> ((ImageView) first.findViewById(R.id.video_image)).getDrawable() != null);
        first.performClick();
        assertEquals("https://videos.example.org/watch/sunrise", loaded(activity));
    }

    @Test
    public void weatherCardShowsSavedLocationsWeather() throws Exception {
        // Type 6 is the weather card; the saved latitude and longitude strings are loaded into
        // LocationHelper before start, so the weather request can use them.
        assertTrue(DBSourceHomeCards.sharedInstance().addHomeCard(6));
        PreferenceManager.getSharedInstance().putString("loc_lat", "31.2");
        PreferenceManager.getSharedInstance().putString("loc_long", "121.5");
        LocationHelper.sharedInstance().loadLocation();

        MainActivity activity = start();
        // Temperature text is empty until the weather answer lands, so its length marks arrival.
        await(() -> text(activity, R.id.textTemp).length() > 0);

        // The temperature is the server's number followed by the degree Celsius sign.
        assertEquals("12\u2103", text(activity.getWindow().getDecorView(), R.id.textTemp));
        assertEquals("多云 | 上海", text(activity.getWindow().getDecorView(), R.id.textStatus));
        ImageView image = activity.findViewById(R.id.ic_weather);
        // getCreatedFromResId tells which drawable resource the image was inflated from.
        assertEquals(R.drawable.weather_cloudy, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /**
     * Overload that searches the whole window from its decor view.
     */
    static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void weatherCardShowsErrorWhenServiceFails() throws Exception {
        // No saved location: the weather service answers with its error.
        DBSourceHomeCards.sharedInstance().addHomeCard(6);

        MainActivity activity = start();
        // Waits on the status line, because on error the temperature stays empty.
        await(() -> text(activity, R.id.textStatus).length() > 0);

        // On failure the status line holds the error text and the temperature stays blank.
        assertEquals("天气数据获取异常", text(activity, R.id.textStatus));
        assertEquals("", text(activity, R.id.textTemp));
    }

    @Test
    public void cardOfOtherTypeShowsUnknownLayout() {
        // Type 9 has no card view of its own, but it still counts as an item.
        assertTrue(DBSourceHomeCards.sharedInstance().addHomeCard(9));

        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.homeListView);

        // The three default cards plus the new one make four items; the fourth is a plain
        // TextView.
        assertEquals(4, list.getAdapter().getItemCount());
        TextView last = (TextView) list.getChildAt(3);
        assertEquals(activity.getString(R.string.homeCardUnknown), last.getText().toString());
    }

    @Test
    public void homeSearchBoxSearchesKeywordsAndOpensGoogleWhenEmpty() throws Exception {
        MainActivity activity = start();
        ViewGroup bar = activity.findViewById(R.id.homeSearchBar);
        // The field and button are reached by position in the search bar: field at 0, button at 1.
        EditText field = (EditText) bar.getChildAt(0);
        Button search = (Button) bar.getChildAt(1);

        field.setText("two words");
        search.performClick();
        // A keyword search URL-encodes the space as %20, and the field is cleared afterwards.
        assertEquals("https://www.baidu.com/s?wd=two%20words", loaded(activity));
        assertEquals("", field.getText().toString());
        // The keyword is posted to /searchData off the main thread; the wait finds it among every
        // post the server has received.
        await(() -> StubServer.start().received("/searchData").stream()
                .anyMatch(f -> "two words".equals(f.get("keyword"))));

        // Clicking with an empty field loads the default page instead of a search.
        search.performClick();
        assertEquals("https://www.google.com", loaded(activity));
    }
}
