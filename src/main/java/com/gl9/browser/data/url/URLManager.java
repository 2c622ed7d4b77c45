/*
 * Builds API endpoint URLs through a lazily created shared instance by appending an API name to
 * one fixed base domain. For example, API_RECOMMEND_SITE gives the domain followed by
 * recommendSites.
 */
package com.gl9.browser.data.url;

public class URLManager {

    private static URLManager _sharedInstance;

    private final String domain;

    public static final String API_RECOMMEND_SITE = "recommendSites";

    public URLManager() {
        domain = "http://api.example/";
    }

    public static URLManager sharedInstance() {

        if(_sharedInstance == null) _sharedInstance = new URLManager();

        return _sharedInstance;
    }

    public String getURLFor(String apiName){

        return domain + apiName;
    }
}
