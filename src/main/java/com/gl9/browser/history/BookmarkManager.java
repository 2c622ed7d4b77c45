/*
 * Stores, lists and clears Realm bookmarks. Each write opens the default Realm, runs a transaction
 * and closes it again. The listing keeps its Realm open in a field so that the returned live
 * results stay usable until the next listing call.
 */
package com.gl9.browser.history;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;

public class BookmarkManager {
    private Realm listRealm;
    private static BookmarkManager sharedInstance;

    /**
     * Created lazily on the first call, then the same instance is returned.
     */
    public static BookmarkManager sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new BookmarkManager();
        }
        return sharedInstance;
    }

    public boolean addBookmark(final String title, final String url) {
        Realm realm = Realm.getDefaultInstance();
        // A bookmark counts as a duplicate only by exact url match, and then false is returned
        // with nothing written.
        final Bookmark bookmark = realm.where(Bookmark.class).equalTo("url", url).findFirst();
        if (bookmark == null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The new id is the current maximum plus one, e.g. a max of 7 gives 8. An
                    // empty table yields null, so the first id is 1.
                    Number currentIdNum = realm.where(Bookmark.class).max("id");
                    int newid = 1;
                    if (currentIdNum != null) {
                        newid = currentIdNum.intValue() + 1;
                    }

                    Bookmark bookmark = realm.createObject(Bookmark.class, newid);
                    bookmark.title = title;
                    bookmark.url = url;
                    bookmark.views = 0;
                    bookmark.created = new Date();
                }
            });
            realm.close();
            return true;
        }
        else {
            realm.close();
            return false;
        }
    }

    public RealmResults<Bookmark> listBookmarks() {
        // Closing the previous Realm invalidates results from an earlier call, so only the most
        // recent list stays usable.
        if (listRealm != null) {
            listRealm.close();
        }

        listRealm = Realm.getDefaultInstance();
        return listRealm.where(Bookmark.class).findAllSorted("created", Sort.DESCENDING);
    }

    public void clearBookmarks() {
        final Realm realm = Realm.getDefaultInstance();

        // The query runs before the transaction, and its rows are deleted inside it.
        final RealmResults<Bookmark> resultList = realm.where(Bookmark.class).findAll();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                resultList.deleteAllFromRealm();
            }
        });

        realm.close();
    }
}
