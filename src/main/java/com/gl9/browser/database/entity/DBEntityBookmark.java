package com.gl9.browser.database.entity;

import java.util.Date;

/**
 * One row of browser.db's bookmarks table (DBSourceBookmarks).
 */
public class DBEntityBookmark {
    public String id;
    public String title;
    public String url;
    public Date createdDate;
    public int views;
}
