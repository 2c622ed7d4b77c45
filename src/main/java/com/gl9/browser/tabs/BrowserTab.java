package com.gl9.browser.tabs;

import android.graphics.Bitmap;

/**
 * One open tab: the page it shows (or the home page) and the thumbnail the tab manager lists.
 */
public class BrowserTab {

    private String title;
    private String url;
    private Bitmap screenShot;
    private boolean isHomePage = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getScreenShot() {
        return screenShot;
    }

    public void setScreenShot(Bitmap screenShot) {
        this.screenShot = screenShot;
    }

    public boolean isHomePage() {
        return isHomePage;
    }

    public void setIsHomePage(boolean isHomePage) {
        this.isHomePage = isHomePage;
    }
}
