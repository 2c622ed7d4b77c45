package com.gl9.browser.data.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A site on the home page's recommended-sites card.
 */
public class RecommendSite {

    private String title;
    private String url;
    private String logo;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * Reads a JSON array of {"title", "url", "logo"} objects, in order. Throws when the text is
     * not such an array or an entry lacks one of the three keys.
     */
    public static List<RecommendSite> parseFromJSON(String jsonString) throws JSONException {

        JSONArray jsonArray = new JSONArray(jsonString);
        List<RecommendSite> sites = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject siteObj = jsonArray.getJSONObject(i);

            RecommendSite site = new RecommendSite();
            site.title = siteObj.getString("title");
            site.url = siteObj.getString("url");
            site.logo = siteObj.getString("logo");
            sites.add(site);
        }

        return sites;
    }
}
