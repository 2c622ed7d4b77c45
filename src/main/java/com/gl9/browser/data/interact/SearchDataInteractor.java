/*
 * Posts a searched keyword with its country code and rid as parameters to the "searchData" URL,
 * with no callback.
 */
package com.gl9.browser.data.interact;

import com.gl9.browser.data.url.URLManager;
import com.gl9.browser.network.CommonNetwork;

import java.util.Hashtable;

/**
 * Reports searched keywords to the app's server.
 */
public class SearchDataInteractor {

    public static void recordData(String keyword, String countryCode, String rid) {
        Hashtable<String, String> params = new Hashtable<>();
        // Hashtable throws NullPointerException on a null value, so all three arguments must be
        // non-null.
        params.put("keyword", keyword);
        params.put("countryCode", countryCode);
        params.put("rid", rid);

        CommonNetwork.getSharedInstance().post(URLManager.sharedInstance().getURLFor("searchData"), params, null);
    }
}
