package com.gl9.browser.homepage;

/**
 * A native ad entry of the remote configuration.
 */
public class HomePageNativeAd {
    public int position;
    public String title;
    public String desc;
    public String link;
    public String icon;
}
