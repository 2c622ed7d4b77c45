package com.gl9.browser.component;

/**
 * Told by CommonAdView when its ad has loaded.
 */
public interface CommonAdViewListener {

    void adLoaded();
}
