/*
 * Checks the data rules under the home cards without starting an activity. The recommended-site
 * DAO prefers a stored recommend_sites.json over its bundled list, and weather and video JSON
 * parse to items or end in empty lists or null. Weather status codes map to images, and
 * DBSourceHomeCards keeps one card per type in insertion order. Singletons.reset after each test
 * gives every test a fresh card table.
 */
package com.gl9.browser.home;

import static org.junit.Assert.*;

import android.content.Context;

import com.gl9.browser.Singletons;
import com.gl9.browser.data.dao.imp.RecommendSiteDAO;
import com.gl9.browser.data.dao.imp.VideoDAO;
import com.gl9.browser.data.dao.imp.WeatherDAO;
import com.gl9.browser.data.entity.EntityWeather;
import com.gl9.browser.data.entity.RecommendSite;
import com.gl9.browser.data.entity.VideoItem;
import com.gl9.browser.database.DBSourceHomeCards;
import com.gl9.browser.database.entity.DBEntityHomeCard;
import com.gl9.browser.homepage.view.HomeListAdapter;
import com.gl9.cloudBrowser.R;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/** The rules the home cards rest on: their data formats and the homecards table. */
@RunWith(RobolectricTestRunner.class)
public class HomeDataRulesTest {

    @After
    public void tearDown() throws Exception {
        Singletons.reset();
    }

    @Test
    public void recommendedSitesPreferTheNewerCopyAndNeedAllKeys() throws Exception {
        List<RecommendSite> bundled = new ArrayList<>();
        // getData hands its list to a callback; with no stored file the bundled list of ten comes
        // back.
        new RecommendSiteDAO().getData(bundled::addAll);
        assertEquals(10, bundled.size());
        assertEquals("https://m.baidu.com/", bundled.get(0).getUrl());

        // A file written under this name in internal storage replaces the bundled list on the next
        // read.
        try (FileOutputStream out = RuntimeEnvironment.getApplication()
                .openFileOutput("recommend_sites.json", Context.MODE_PRIVATE)) {
            out.write("[{\"title\":\"A\",\"url\":\"https://a.example/\",\"logo\":\"x\"},\n{\"title\":\"B\",\"url\":\"https://b.example/\",\"logo\":\"y\"}]".getBytes());
        }
        List<RecommendSite> sites = new ArrayList<>();
        new RecommendSiteDAO().getData(sites::addAll);
        assertEquals(2, sites.size());
        // Stored order is kept: the second object parses to index 1 with its own URL and logo.
        assertEquals("https://b.example/", sites.get(1).getUrl());
        assertEquals("y", sites.get(1).getLogo());

        // parseFromJSON throws JSONException for a site missing any key, here the logo;
        // parseJSONString on a JSON object instead of an array returns null rather than throwing.
        try {
            RecommendSite.parseFromJSON("[{\"title\":\"A\",\"url\":\"https://a.example/\"}]");
            fail("a site without a logo parsed");
        } catch (JSONException expected) {
        }
        assertNull(new RecommendSiteDAO().parseJSONString("{\"title\":\"A\"}"));
    }

    @Test
    public void weatherParsingAndStatusImages() {
        WeatherDAO dao = new WeatherDAO();
        EntityWeather weather = dao.parseJSONString("{\"results\":[{\"location\":{\"name\":\"上海\"},"
                + "\"now\":{\"text\":\"多云\",\"code\":\"4\",\"temperature\":\"12\"}}]}").get(0);
        assertEquals("上海", weather.city);
        assertEquals("多云", weather.statusText);
        assertEquals("12", weather.temp);
        assertEquals(4, weather.statusCode);

        // An empty results array, an error status object and text that isn't JSON all give empty
        // lists; a result lacking "now" still gives an item, with a null temp.
        assertTrue(dao.parseJSONString("{\"results\":[]}").isEmpty());
        assertTrue(dao.parseJSONString("{\"status\":\"The location can not found.\"}").isEmpty());
        assertTrue(dao.parseJSONString("not json").isEmpty());
        assertNull(dao.parseJSONString("{\"results\":[{\"location\":{\"name\":\"X\"}}]}").get(0).temp);

        // Each pair is a status code and its expected image; codes 37 and -1 fall back to the
        // sunny image, and codes between the listed ones are not checked.
        int[][] codeToImage = {{3, R.drawable.weather_sunny}, {4, R.drawable.weather_cloudy},
                {20, R.drawable.weather_rain}, {21, R.drawable.weather_snow}, {29, R.drawable.weather_dust},
                {31, R.drawable.weather_fog}, {36, R.drawable.weather_wind}, {37, R.drawable.weather_sunny},
                {-1, R.drawable.weather_sunny}};
        // statusCode is a public field, so one parsed entity is reused for every code.
        for (int[] pair : codeToImage) {
            weather.statusCode = pair[0];
            assertEquals("code " + pair[0], pair[1], weather.statusImageResID());
        }
    }

    @Test
    public void videosParseInOrderAndNeedAllKeys() {
        VideoDAO dao = VideoDAO.getSharedInstance();
        // A duration may be a JSON string or number; the number 95 comes back as the string "95".
        List<VideoItem> videos = dao.parseJSONString("[{\"title\":\"T1\",\"url\":\"u1\",\"imgURL\":\"i1\",\"duration\":\"01:02\"},"
                + "{\"title\":\"T2\",\"url\":\"u2\",\"imgURL\":\"i2\",\"duration\":95}]");
        assertEquals(2, videos.size());
        assertEquals("i1", videos.get(0).imgURL);
        assertEquals("95", videos.get(1).duration);

        // An item missing imgURL makes the whole parse null, and so does a top-level object.
        assertNull(dao.parseJSONString("[{\"title\":\"T1\",\"url\":\"u1\",\"duration\":\"01:02\"}]"));
        assertNull(dao.parseJSONString("{}"));
    }

    @Test
    public void cardTableKeepsOneCardPerTypeInOrder() {
        DBSourceHomeCards cards = DBSourceHomeCards.sharedInstance();
        // A fresh table starts with card types 1, 2 and 3.
        assertEquals(List.of(1, 2, 3), types(cards.getCards()));

        // A second card of an existing type is refused.
        assertFalse(cards.addHomeCard(2));
        DBEntityHomeCard placed = new DBEntityHomeCard();
        placed.cardType = 7;
        placed.order_in_list = 10;
        placed.createdDate = new GregorianCalendar(2020, 0, 1, 15, 30).getTime();
        // An entity carrying its own order and creation date is accepted; it stays ahead of type
        // 4, which is added after it.
        assertTrue(cards.addHomeCard(placed));
        assertTrue(cards.addHomeCard(4));
        // Type 4 is refused the second time.
        assertFalse(cards.addHomeCard(4));
        assertEquals(List.of(1, 2, 3, 7, 4), types(cards.getCards()));
        assertEquals(placed.createdDate, cards.getCards().get(3).createdDate); // an afternoon time stays

        // Removes by the id of the item at index 1, which is type 2; the others keep their order.
        assertTrue(cards.removeCard(cards.getCards().get(1).id));
        assertEquals(List.of(1, 3, 7, 4), types(cards.getCards()));

        // Once every row is removed, getCards returns null rather than an empty list, and an
        // adapter given null reports zero items.
        for (DBEntityHomeCard card : cards.getCards()) cards.removeCard(card.id);
        assertNull(cards.getCards());
        assertEquals(0, new HomeListAdapter(null).getItemCount());
    }

    static List<Integer> types(List<DBEntityHomeCard> cards) {
        List<Integer> types = new ArrayList<>();
        for (DBEntityHomeCard card : cards) types.add(card.cardType);
        return types;
    }
}
