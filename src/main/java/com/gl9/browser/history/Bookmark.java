/*
 * Realm-persisted bookmark record keyed by id, holding title, url, view count and creation time.
 */
package com.gl9.browser.history;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Bookmark extends RealmObject {
    @PrimaryKey
    public long id;
    public String title;
    public String url;
    public int views;
    public Date created;
}
